/*
 * Shows the change history of one setup as a list, opening a change on tap and offering to delete
 * it on long press. The setup id and name come from intent extras in onCreate. The hosting
 * fragment hands over the list through bindListView, which wires the listeners and does the first
 * load. Afterwards onResume calls reloadList(true), which reloads only when SetupDatabase has
 * flagged a pending reload, and then restores the row remembered when a change was opened.
 */
package ru.velrevan.rcsetup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SetupChangesListActivity extends SetupBaseActivity {

    /**
     * Taken from EXTRA_SETUP, 0 when the extra is absent; it is forwarded to every opened change
     * and selects which history getSetupHistory loads.
     */
    private int setupId;
    private String setupName;
    private ListView listView;

    /**
     * Confirmation dialog for removing one change; newInstance packs the id and message into a
     * Bundle under the keys read back when the dialog is built.
     */
    public static class ChangeDeleteDialog extends DialogFragment {

        public static ChangeDeleteDialog newInstance(int id, String message) {
            ChangeDeleteDialog fragment = new ChangeDeleteDialog();
            Bundle args = new Bundle();
            args.putInt("itemid", id);
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.deletesetupchange)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            // The list reloads only when the database call reports success, and
                            // the host is cast to this activity, so the dialog must be shown from
                            // it.
                            if (SetupDatabase.getDatabase(getActivity())
                                    .deleteSetup(getArguments().getInt("itemid"))) {
                                SetupChangesListActivity activity = (SetupChangesListActivity) getActivity();
                                activity.reloadList(false);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();

        }
    }

    public void openSetupChange(int id, String name) {
        Intent intent = new Intent(this, SetupChangesActivity.class);
        intent.putExtra("EXTRA_SETUP", setupId);
        intent.putExtra("EXTRA_SETUPCHANGE", id);
        intent.putExtra("EXTRA_SETUPNAME", name);
        startActivity(intent);
    }

    public void bindListView(ListView lv) {
        listView = lv;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                SetupListAdapter adapter = (SetupListAdapter) listView.getAdapter();
                openSetupChange(adapter.getSetupId(position), adapter.getItemName(position));
                // Remembers the tapped row so that, if a reload is pending when this screen
                // resumes, the new list scrolls back to it.
                SetupDatabase.setPendingPosition(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> adapterView,
                    View view, int position, long id) {
                SetupListAdapter adapter = (SetupListAdapter) listView.getAdapter();
                ChangeDeleteDialog.newInstance(adapter.getSetupId(position),
                        getResources().getString(R.string.deletesetupchangemessage,
                        adapter.getItemDate(position))).show(SetupChangesListActivity.this.getSupportFragmentManager(), null);
                return true;
            }
        });
        reloadList(false);
    }

    /**
     * With usePending false the list always reloads and nothing is selected. With true it reloads
     * only if the reload flag is set, and selects only if a nonzero position was stored: after
     * tapping row 3 and a flagged reload, the new list is positioned at row 3; with position 0 no
     * selection is made, since a fresh list already starts at the top.
     */
    public void reloadList(boolean usePending) {
        boolean doLoad = true;
        boolean doSelect = false;
        if (usePending) {
            doLoad = SetupDatabase.isReloadPending();
            doSelect = (SetupDatabase.getPendingPosition() != 0);
        }
        if (doLoad && listView != null) {
            listView.setAdapter(SetupDatabase.getDatabase(this).getSetupHistory(this, setupId, setupName));
            if (doSelect) {
                listView.setSelection(SetupDatabase.getPendingPosition());
            }
        }
        // Both flags are cleared on every path, even when nothing loaded or no list is bound yet,
        // so a stale position is never applied on a later resume.
        SetupDatabase.setReloadPending(false);
        SetupDatabase.setPendingPosition(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupchangeslist);
        setTitle(getResources().getString(R.string.action_history));
        setupId = getIntent().getIntExtra("EXTRA_SETUP", 0);
        setupName = getIntent().getStringExtra("EXTRA_SETUPNAME");
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadList(true);
    }
}
