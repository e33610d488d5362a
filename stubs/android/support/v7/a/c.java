/*
 * Stand-in for the support library's drawer toggle (shortened name c): the DrawerLayout's drawer
 * listener, which the home button of the action bar opens and closes.
 */
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class c {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescriptionRes;
    private final int closeDescriptionRes;

    public c(Activity activity, DrawerLayout drawerLayout, int openDescriptionRes, int closeDescriptionRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescriptionRes = openDescriptionRes;
        this.closeDescriptionRes = closeDescriptionRes;
    }

    /** Called when the drawer has opened. */
    public void a(View drawerView) {
        a();
    }

    /** Called when the drawer has closed. */
    public void b(View drawerView) {
        a();
    }

    /** Syncs the home button's description with the drawer state. */
    public void a() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(
                    drawerLayout.j(drawerLayout.getDrawer()) ? closeDescriptionRes : openDescriptionRes);
        }
    }

    /** The home button opens a closed drawer and closes an open one. */
    public boolean a(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = drawerLayout.getDrawer();
        if (drawerLayout.j(drawer)) {
            drawerLayout.i(drawer);
        } else {
            drawerLayout.h(drawer);
        }
        return true;
    }

    public void a(Configuration newConfig) {
        a();
    }
}
