/*
 * One row of the chassis list, holding the chassis id, name and setup count, and building its row
 * view on first request.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChassisItem {

    private int chassisId;
    private String name;
    private int setupCount;
    private View view;

    public ChassisItem(int id, String name, int setupCount) {
        this.chassisId = id;
        this.name = name;
        this.setupCount = setupCount;
    }

    public int getChassisId() {
        return chassisId;
    }

    public View createView(Context context, ViewGroup parent) {
        // The view is built once and returned on every later call, ignoring any later parent. A
        // negative id gets the plain list layout showing only the name; otherwise the row shows
        // both the name and the setup count.
        if (view == null) {
            if (chassisId >= 0) {
                view = LayoutInflater.from(context).inflate(R.layout.item_chassis, parent, false);
                ((TextView)view.findViewById(R.id.chassisName)).setText(name);
                ((TextView)view.findViewById(R.id.chassisSetups)).setText(String.valueOf(setupCount));
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
                ((TextView)view.findViewById(android.R.id.text1)).setText(name);
            }
        }
        return view;
    }

    public String getName() {
        return name;
    }
}
