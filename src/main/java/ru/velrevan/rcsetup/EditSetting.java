/*
 * A labelled text-field setting row: the base class inflates and attaches the row, and this code
 * fills the field and lets callers read, lock or hide it.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class EditSetting extends SettingItem {

    private EditText valueField;

    public EditSetting(Context context, int nameId, ViewGroup container, String value) {
        super(context, R.layout.item_settings, nameId, container);

        valueField = (EditText)rootView.findViewById(R.id.settingValue);
        if (value!=null)
            valueField.setText(value);
    }

    public String getValue() {
        return valueField.getText().toString();
    }

    /**
     * Ignored while the row is hidden, so a hidden field keeps the empty text that setShown(false)
     * put there.
     */
    public void setValue(String value) {
        if (value!=null && rootView.getVisibility()==View.VISIBLE)
            valueField.setText(value);
    }

    public void setEditable(boolean isEditable) {
        valueField.setFocusable(isEditable);
        valueField.setFocusableInTouchMode(isEditable);
        valueField.setLongClickable(isEditable);
    }

    public void setShown(boolean isShown) {
        if (isShown)
            rootView.setVisibility(View.VISIBLE);
        else {
            rootView.setVisibility(View.GONE);
            // Clearing on hide means getValue returns an empty string for a hidden row.
            valueField.setText("");
        }
    }

}
