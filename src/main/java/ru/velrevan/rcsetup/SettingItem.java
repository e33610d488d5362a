/*
 * Base for a settings row: the constructor inflates the given layout, attaches it to the container
 * at once and sets its name label, so subclass layouts need a settingName text view.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class SettingItem {

    protected View rootView;

    public SettingItem(Context context, int layoutId, int nameId, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(layoutId, container, false);
        container.addView(rootView);
        ((TextView) rootView.findViewById(R.id.settingName)).setText(nameId);
    }

    public void setNameAction(View.OnClickListener listener, int iconId) {
        TextView nameField = (TextView) rootView.findViewById(R.id.settingName);
        // The icon goes in the right-hand drawable slot; 0 for the other slots leaves them empty.
        nameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        nameField.setOnClickListener(listener);
    }

}
