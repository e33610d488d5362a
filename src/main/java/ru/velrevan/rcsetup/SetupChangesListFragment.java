/*
 * Inflates the shared setup list layout and, when its d callback runs, hands its list to the host
 * only if that host is a SetupChangesListActivity; any other host is left without a bound list.
 */
package ru.velrevan.rcsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SetupChangesListFragment extends android.support.v4.a.q {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setuplist, container, false);
        return v;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if ((h() instanceof SetupChangesListActivity)) {
            ((SetupChangesListActivity) h()).bindListView(a());
        }
    }
}
