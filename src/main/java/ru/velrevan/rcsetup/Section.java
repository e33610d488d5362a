/*
 * Base for titled boxes. The constructor inflates the container, appends it to parent, sets the
 * title, and keeps the body and arrow for subclasses. Content goes into getContainer, and
 * setExpanded(false) hides it with GONE, so it takes no space in the layout.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class Section {

    protected ImageView arrow;
    protected View view;
    protected LinearLayout body;

    public Section(Context context, int title, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.item_container, parent, false);
        parent.addView(view);
        ((TextView) view.findViewById(R.id.containerTitle)).setText(title);
        body = (LinearLayout) view.findViewById(R.id.containerBox);
        arrow = (ImageView) view.findViewById(R.id.containerArrow);
    }

    public View getView() {
        return view;
    }

    public void setExpanded(boolean expanded) {
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public ViewGroup getContainer() {
        return body;
    }

}
