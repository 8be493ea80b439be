package com.yx.basic.common.album.data;

import java.util.ArrayList;

/**
 * A folder of the device's pictures: its name and its files, newest first.
 */
public class AlbumFolder {
    private final String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }
}
