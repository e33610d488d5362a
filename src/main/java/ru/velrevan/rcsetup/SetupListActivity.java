/*
 * Lists the setups of one chassis, whose id and name come from intent extras. The hosting fragment
 * passes its list to bindListView, and onResume refills it from SetupDatabase, so changes made in
 * SetupActivity show on return. A tap opens the setup. A long press shows an options dialog whose
 * choice opens a rename or a delete dialog, and either one calls reloadList once the database
 * reports success. The add menu action opens SetupActivity with no setup id, to start a new setup.
 */
package ru.velrevan.rcsetup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

public class SetupListActivity extends SetupBaseActivity {

    /**
     * Taken from EXTRA_CHASSISID, 0 when absent; it selects which setups reloadList loads.
     */
    private int chassisId;
    private ListView listView;

    /**
     * Edits a setup's title in a text field prefilled with the current name; the id and name
     * travel in the Bundle built by newInstance.
     */
    public static class SetupRenameDialog extends DialogFragment {

        public static SetupRenameDialog newInstance(int id, String name) {
            SetupRenameDialog fragment = new SetupRenameDialog();
            Bundle args = new Bundle();
            args.putInt("itemid", id);
            args.putString("itemname", name);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reuses the add-chassis dialog layout, whose chassisname field holds the new setup
            // name here.
            View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_addchassis, null);
            final EditText nameField = (EditText) layout.findViewById(R.id.chassisname);
            nameField.setText(getArguments().getString("itemname"));
            // Declared final so the focus listener below can reach the built dialog's window.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(layout)
                    .setTitle(R.string.editsetupname)
                    .setMessage(getResources().getString(R.string.editsetupnamemessage,
                    getArguments().getString("itemname")))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            String name = nameField.getText().toString();
                            // The field's text is read at the moment OK is pressed and stored as
                            // the new title; the list refreshes only on success, with the host
                            // cast to SetupListActivity.
                            if (SetupDatabase.getDatabase(getActivity())
                                    .updateSetupTitle(getArguments().getInt("itemid"), name)) {
                                SetupListActivity activity = (SetupListActivity) getActivity();
                                activity.reloadList();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            nameField.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // keep the keyboard shown while the name field has focus
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            return dialog;
        }
    }

    /**
     * Confirms removal of a setup, naming it in the message formatted from deletesetupmessage with
     * the stored name.
     */
    public static class SetupDeleteDialog extends DialogFragment {

        public static SetupDeleteDialog newInstance(int id, String name) {
            SetupDeleteDialog fragment = new SetupDeleteDialog();
            Bundle args = new Bundle();
            args.putInt("itemid", id);
            args.putString("itemname", name);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.deletesetup)
                    .setMessage(getResources().getString(R.string.deletesetupmessage,
                    getArguments().getString("itemname")))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            if (SetupDatabase.getDatabase(getActivity())
                                    .deleteSetup(getArguments().getInt("itemid"))) {
                                SetupListActivity activity = (SetupListActivity) getActivity();
                                activity.reloadList();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();

        }
    }

    /**
     * Long-press menu that holds the setup's id and name and forwards them unchanged to whichever
     * follow-up dialog is chosen.
     */
    public static class SetupOptionsDialog extends DialogFragment {

        public static SetupOptionsDialog newInstance(int id, String name) {
            SetupOptionsDialog fragment = new SetupOptionsDialog();
            Bundle args = new Bundle();
            args.putInt("itemid", id);
            args.putString("itemname", name);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setItems(R.array.editsetup, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int id = getArguments().getInt("itemid");
                            String name = getArguments().getString("itemname");
                            // Entry 0 of the editsetup array means rename and every other entry
                            // means delete, so reordering that array changes which dialog opens.
                            if (which == 0) {
                                SetupRenameDialog.newInstance(id, name).show(getActivity().getSupportFragmentManager(), null);
                            } else {
                                SetupDeleteDialog.newInstance(id, name).show(getActivity().getSupportFragmentManager(), null);
                            }
                        }
                    }).create();

        }
    }

    /**
     * A non-negative id opens that existing setup. A negative id, such as the -1 passed by the add
     * action, starts a new one: no setup id is sent, and instead the chassis id and name this
     * screen received are forwarded so the new setup is tied to the same chassis.
     */
    public void openSetup(int id) {
        Intent intent = new Intent(this, SetupActivity.class);
        if (id >= 0) {
            intent.putExtra("EXTRA_SETUP", id);
        } else {
            intent.putExtra("EXTRA_CHASSISID", getIntent().getIntExtra("EXTRA_CHASSISID", 0));
            intent.putExtra("EXTRA_CHASSISNAME", getIntent().getStringExtra("EXTRA_CHASSISNAME"));
        }
        startActivity(intent);
    }

    /**
     * Only wires the listeners; unlike the history screen it loads nothing here and relies on
     * onResume to fill the list.
     */
    public void bindListView(ListView lv) {
        listView = lv;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                SetupListAdapter adapter = (SetupListAdapter) listView.getAdapter();
                openSetup(adapter.getSetupId(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> adapterView,
                    View view, int position, long id) {
                SetupListAdapter adapter = (SetupListAdapter) listView.getAdapter();
                // Returning true marks the long press as handled, so no tap is delivered for the
                // same touch.
                SetupOptionsDialog.newInstance(adapter.getSetupId(position), adapter.getItemName(position))
                        .show(SetupListActivity.this.getSupportFragmentManager(), null);
                return true;
            }
        });
    }

    public void reloadList() {
        // Skips the load when no list has been bound yet; a call after bindListView fills it.
        if (listView != null) {
            listView.setAdapter(SetupDatabase.getDatabase(this).getSetupsForChassis(this, chassisId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setuplist);
        setTitle(getResources()
                .getString(R.string.setupsfor,
                getIntent().getStringExtra("EXTRA_CHASSISNAME")));
        chassisId = getIntent().getIntExtra("EXTRA_CHASSISID", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setuplist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_addsetup) {
            openSetup(-1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, so a setup added, renamed or deleted elsewhere
        // appears without further action.
        reloadList();
    }
}
