/*
 * Backs a list view with SetupItem objects. Items are added or inserted by position, and each
 * row's view comes from the item's own createView, so each item keeps and reuses one view.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SetupListAdapter extends BaseAdapter {                                                     // класс, связывающий с листвью setup

    private ArrayList<SetupItem> items = new ArrayList<>();
    private Context context;

    public SetupListAdapter(Context context) {
        this.context = context;
    }

    public String getItemName(int position) {
        return items.get(position).getName();
    }

    public void insertItem(int position, SetupItem item) {
        items.add(position, item);
    }

    public void addItem(SetupItem item) {
        items.add(item);
    }

    public String getItemDate(int position) {
        return items.get(position).getFormattedDate();
    }

    public int getSetupId(int position)     {
        return items.get(position).getId();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's name string rather than the SetupItem.
        return getItemName(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The recycled view is ignored; the item returns its cached view, built on first request
        // with this position.
        return items.get(position).createView(context, parent, position);
    }

}
