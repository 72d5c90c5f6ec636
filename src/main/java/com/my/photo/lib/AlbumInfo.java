/*
 * Holds one album's name, cover image path and folder path, plus a count set after construction;
 * the adapters read the name and paths.
 */
package com.my.photo.lib;

public class AlbumInfo {

    String coverPath;
    String name;
    String folderPath;
    int count;

    public AlbumInfo(String name, String coverPath, String folderPath) {
        this.name = name;
        this.coverPath = coverPath;
        this.folderPath = folderPath;
    }


    public String getCoverPath() {
        return coverPath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getFolderPath() {
        return folderPath;
    }

}
