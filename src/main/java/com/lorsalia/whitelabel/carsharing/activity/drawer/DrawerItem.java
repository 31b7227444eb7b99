package com.lorsalia.whitelabel.carsharing.activity.drawer;

/**
 * A drawer row as RentalAppState keeps it; NavigationItem is the implementation.
 */
public interface DrawerItem {

    String getTitle();

    int getIconRes();
}
