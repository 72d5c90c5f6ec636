/*
 * Pairs a drawable resource id with a title string, which FeatureAdapter reads when it binds each
 * grid cell.
 */
package com.melneria.photogifmaker;

public class FeatureItem {
    private int iconRes;
    private String title;
    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
