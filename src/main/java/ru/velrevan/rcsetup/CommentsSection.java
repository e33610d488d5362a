/*
 * Section marked with a plus icon and given no header click handler, so it never toggles itself.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.ViewGroup;

public class CommentsSection extends Section {

    public CommentsSection(Context context, int title, ViewGroup parent) {
        super(context, title, parent);

        arrow.setImageResource(R.drawable.ic_plus_grey);
    }


}
