/*
 * Drawer row holding a title and icon resource; the no-argument constructor leaves title null and
 * icon 0, and only the title has a setter.
 */
package com.lorsalia.whitelabel.carsharing.activity.drawer;

public class NavigationItem implements DrawerItem {


    private String title;


    private int iconRes;

    public NavigationItem() {
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public NavigationItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
