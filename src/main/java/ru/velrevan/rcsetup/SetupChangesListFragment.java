/*
 * Inflates the shared setup list layout and, when its onActivityCreated callback runs, hands its
 * list to the host only if that host is a SetupChangesListActivity; any other host is left without
 * a bound list.
 */
package ru.velrevan.rcsetup;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SetupChangesListFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setuplist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof SetupChangesListActivity) {
            ((SetupChangesListActivity) getActivity()).bindListView(getListView());
        }
    }
}
