/*
 * Receives the list of album files produced by a successful run.
 */
package com.example.qiwan.sdk.album.interfaces;

import com.example.qiwan.sdk.album.bean.AlbumFile;

import java.util.List;

public interface SuccessCallback {
    void onSuccess(List<AlbumFile> result);
}
