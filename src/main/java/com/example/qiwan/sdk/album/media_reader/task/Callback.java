/*
 * Receives the scanned album folders once a media scan has finished.
 */
package com.example.qiwan.sdk.album.media_reader.task;

import com.example.qiwan.sdk.album.bean.AlbumFolder;

import java.util.Collection;

public interface Callback {
    void onScanCallback(Collection<AlbumFolder> albumFolders);
}
