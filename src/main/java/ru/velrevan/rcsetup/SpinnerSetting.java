/*
 * A settings row with a drop-down filled from a string-array resource; it starts on the entry
 * equal to the given value, or on the first entry when the value is null or not in the array.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerSetting extends SettingItem {

    private Spinner spinner;

    public SpinnerSetting(Context context, int nameId, ViewGroup container, int settingValuesId, String value) {
        super(context, R.layout.item_settingssp, nameId, container);

        spinner = (Spinner)rootView.findViewById(R.id.settingSpinner);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, R.layout.item_spinner, context.getResources().getStringArray(settingValuesId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (value!=null) {
            // getPosition gives -1 when no entry equals value.
            int pos = adapter.getPosition(value);
            if (pos>=0)
                spinner.setSelection(pos);
            else
                spinner.setSelection(0);
        }
        else
            spinner.setSelection(0);
    }

    public String getSelectedValue() {
        // The entries come from getStringArray, so the selected item is a String; this is null if
        // nothing is selected.
        return (String)spinner.getSelectedItem();
    }

    public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public int getSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

}
