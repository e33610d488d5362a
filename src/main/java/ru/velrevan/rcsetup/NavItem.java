/*
 * One entry of the navigation drawer: an icon and a title, both resource ids.
 */
package ru.velrevan.rcsetup;

public class NavItem {

    private int icon;
    private int title;

    public NavItem(int iconRes, int titleRes) {
        this.icon = iconRes;
        this.title = titleRes;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
