/*
 * Holds a drawer entry's title and icon resource id, both set at construction.
 */
package com.elnevex.android;

public class NavDrawerItem {
    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
