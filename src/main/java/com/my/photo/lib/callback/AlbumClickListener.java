/*
 * Callback that gets the AlbumInfo of a clicked photo grid cell.
 */
package com.my.photo.lib.callback;

import com.my.photo.lib.AlbumInfo;

public interface AlbumClickListener {

    public void onAlbumClick(AlbumInfo album);
}
