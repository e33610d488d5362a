/*
 * Collapsible section whose header click toggles the body. The body expands when it is GONE and
 * collapses otherwise, and the arrow points up while expanded and down while collapsed.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class PropertySection extends Section {

    public PropertySection(Context context, int title, ViewGroup parent) {
        super(context, title, parent);

        // Starts pointing up before any toggle, matching the expanded arrow.
        arrow.setImageResource(R.drawable.ic_chevron_up);

        view.findViewById(R.id.containerHeader).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        setExpanded(body.getVisibility() == View.GONE);
                    }
                });
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        arrow.setImageResource(expanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down);
    }

}
