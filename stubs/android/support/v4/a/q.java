/*
 * Stand-in for the support library's list fragment (shortened name q): a fragment whose view holds
 * the ListView @android:id/list.
 */
package android.support.v4.a;

import android.widget.ListView;

public class q extends h {

    public ListView a() {
        return (ListView) getView().findViewById(android.R.id.list);
    }
}
