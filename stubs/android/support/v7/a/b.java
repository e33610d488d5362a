/*
 * Stand-in for the support library's activity base class (shortened name b): hands on to
 * android.app.Activity and its framework fragment manager and action bar.
 */
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.a.FragmentManager;

public class b extends Activity {

    /** The fragment manager. */
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }

    /** The action bar. */
    public a g() {
        return new a(getActionBar());
    }

    /** Rebuilds the options menu. */
    public void d() {
        invalidateOptionsMenu();
    }
}
