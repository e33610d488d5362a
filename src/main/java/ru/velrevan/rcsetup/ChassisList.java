/*
 * List adapter over ChassisItem rows, kept in the order addItem was called. Each row draws its own
 * view, and getRecordId reads the chassis id by position.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ChassisList extends BaseAdapter {

    private Context context;
    private ArrayList<ChassisItem> items = new ArrayList<ChassisItem>();

    public ChassisList(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Yields the row's name rather than the ChassisItem itself.
        return getItemName(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so callers that need the chassis id use getRecordId instead.
        return 0;
    }

    public String getItemName(int position) {
        return items.get(position).getName();
    }

    public void addItem(int id, String name, int setupCount) {
        items.add(new ChassisItem(id, name, setupCount));
    }

    public int getRecordId(int position) {
        return items.get(position).getChassisId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).createView(context, parent);
    }

}
