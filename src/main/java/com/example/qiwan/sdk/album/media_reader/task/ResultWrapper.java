/*
 * Holds the scan's folder list, created empty and filled in place, for passing to the callback.
 */
package com.example.qiwan.sdk.album.media_reader.task;

import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

class ResultWrapper {
    private final List<AlbumFolder> mAlbumFolders = new ArrayList<>();

    public List<AlbumFolder> getAlbumFolders() {
        return mAlbumFolders;
    }
}
