/*
 * Callback that gets the list position of a clicked album row.
 */
package com.my.photo.lib.callback;

public interface ItemClickListener {

    public void onItemClick(int position);
}
