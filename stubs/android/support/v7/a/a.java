/*
 * Stand-in for the support library's action bar (shortened name a): hands on to
 * android.app.ActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;
import android.content.Context;

public class a {

    private final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void c(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void a(int titleRes) {
        actionBar.setTitle(titleRes);
    }

    public void b(int navigationMode) {
        actionBar.setNavigationMode(navigationMode);
    }

    public Context b() {
        return actionBar.getThemedContext();
    }
}
