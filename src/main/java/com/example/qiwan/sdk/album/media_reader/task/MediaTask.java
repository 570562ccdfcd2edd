/*
 * Scans the device's media off the main thread and hands the folders back on it. The constructor
 * fixes the FunctionBean, and setCallback must be called before execute for the result to be
 * delivered. doInBackground picks a reader by the bean's media type and restores previously
 * checked files. onPostExecute then passes the folder list to the callback.
 */
package com.example.qiwan.sdk.album.media_reader.task;

import android.os.AsyncTask;

import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.AlbumFolder;
import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.constant.AlbumMedia;
import com.example.qiwan.sdk.album.media_reader.AlbumMediaReader;
import com.example.qiwan.sdk.album.media_reader.AllMediaReader;
import com.example.qiwan.sdk.album.media_reader.ImageMediaReader;
import com.example.qiwan.sdk.album.media_reader.VideoMediaReader;

import java.util.List;
import java.util.Set;

public class MediaTask extends AsyncTask<Void, Void, ResultWrapper> {

    private final FunctionBean functionBean;
    private Callback mCallback;

    public MediaTask(FunctionBean functionBean) {
        this.functionBean = functionBean;

    }

    public MediaTask setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }


    @Override
    protected ResultWrapper doInBackground(Void... aVoid) {
        ResultWrapper result = new ResultWrapper();

        // A null bean, or later an unknown media type, yields an empty folder list rather than an
        // error.
        if (functionBean == null) {
            return result;
        }

        AlbumMediaReader mediaReader = null;
        switch (functionBean.getMediaType()) {
            case AlbumMedia.MEDIA_FOR_IMAGE:
                mediaReader = new ImageMediaReader();
                break;
            case AlbumMedia.MEDIA_FOR_VIDEO:
                // Only the video reader receives the bean, so only it applies filters.
                mediaReader = new VideoMediaReader().withFunctionBean(functionBean);
                break;
            case AlbumMedia.MEDIA_FOR_ALL:
                mediaReader = new AllMediaReader();
                break;
        }
        if (mediaReader == null) {
            return result;
        }
        List<AlbumFolder> folderList = mediaReader.getAllMediaFile();

        final Set<AlbumFile> checkedList = functionBean.getCheckedFiles();

        // restore checked status
        List<AlbumFile> albumFiles = folderList.get(0).getAlbumFiles();
        // Index 0 is the "all" folder, and bucket folders share its AlbumFile objects, so checking
        // them here also checks them in their buckets. Matching uses AlbumFile.equals.
        for (AlbumFile album : checkedList) {
            for (int i = 0; i < albumFiles.size(); i++) {
                AlbumFile albumFile = albumFiles.get(i);
                if (album.equals(albumFile)) {
                    albumFile.setChecked(true);
                }
            }
        }
        result.getAlbumFolders().addAll(folderList);
        return result;
    }

    @Override
    protected void onPostExecute(ResultWrapper resultWrapper) {
        super.onPostExecute(resultWrapper);
        // Without a callback the result is dropped.
        if (mCallback != null) {
            mCallback.onScanCallback(resultWrapper.getAlbumFolders());
        }
    }
}
