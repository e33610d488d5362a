/*
 * One revision in a setup's change history, built as a list row. Its view shows the revision name,
 * description and date, the field-by-field differences to the prior revision when a base id is
 * set, and either the latest comment or a button that opens the comment screen.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SetupHistoryItem extends SetupItem {
    private int baseId;
    private String description;

    /**
     * Uses the no-argument base constructor, so the base class's changesCount and compareId stay
     * 0; only id, name and date are filled in.
     */
    public SetupHistoryItem(int setupId, String name, long timestamp, int baseId, String description) {
        super();
        this.id = setupId;
        this.name = name;
        this.date = timestamp;
        this.baseId = baseId;
        this.description = description;
    }

    @Override
    public View createView(Context context, ViewGroup parent, final int position) {

        // Built once and cached; later calls return the same view whatever parent or position they
        // are given.
        if (this.view==null) {
            if (this.id>=0) {

                this.view = LayoutInflater.from(context).inflate(R.layout.item_setup, parent, false);

                ViewGroup dataLayout = (ViewGroup) view.findViewById(R.id.dataLayout);

                addDataRow(context, this.name, description, dataLayout);
                addDataRow(context, context.getResources().getString(R.string.date), getFormattedDate(), dataLayout);

                // baseId of -1 means no diff; otherwise the revision is looked up and compared
                // with the one before it, and a missing previous revision shows no diff.
                if (this.baseId!=-1) {
                    Setup currentSetup = SetupDatabase.getDatabase(context).findSetup(this.baseId, id, true);
                    Setup lastSetup = currentSetup.getPreviousSetup();
                    addSetupDiffRows(context, currentSetup, lastSetup);
                }

                // bindComment returns false when the revision has no comment, and only then does
                // the add-comment button appear.
                if (!bindComment(context, id))
                    addButtonRow(context, R.string.addcommenttochanges, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), CommentActivity.class);
                            intent.putExtra("EXTRA_SETUP", id);
                            v.getContext().startActivity(intent);

                            // Saves the position passed when this view was first built, since the
                            // view is cached and not rebuilt.
                            SetupDatabase.setPendingPosition(position);
                        }
                    }, dataLayout);
            }
            else {

                this.view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
                ((TextView)view.findViewById(android.R.id.text1)).setText(name);

            }
        }
        return view;
    }
}
