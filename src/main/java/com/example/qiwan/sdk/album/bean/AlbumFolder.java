/*
 * Groups album files under a folder name and tracks whether the folder is checked.
 */
package com.example.qiwan.sdk.album.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumFolder implements Serializable {

    private String name;
    /**
     * Created once in the constructor and returned directly by getAlbumFiles, so callers edit this
     * same list. addAlbumFile appends without checking for duplicates or null.
     */
    private final List<AlbumFile> mAlbumFiles;
    private boolean isChecked;
    public AlbumFolder() {
        mAlbumFiles = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AlbumFile> getAlbumFiles() {
        return mAlbumFiles;
    }

    public void addAlbumFile(AlbumFile file) {
        mAlbumFiles.add(file);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
