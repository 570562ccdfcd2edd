/*
 * Reads every video, including its duration, from the external MediaStore and groups the videos
 * like the image reader does, into an "all" folder plus one folder per bucket. An optional
 * FunctionVideoBean, set through withFunctionBean before scanning, supplies size, MIME type and
 * duration filters. A video matched by any filter is marked disabled and, unless the bean's filter
 * visibility is on, left out of every folder. getAllMediaFile returns the checked "all" folder
 * first, then the bucket folders, each sorted.
 */
package com.example.qiwan.sdk.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;

import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.AlbumFolder;
import com.example.qiwan.sdk.album.bean.Filter;
import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.bean.FunctionVideoBean;
import com.example.qiwan.sdk.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for generating video collection
 *
 * 负责生成视频集合
 */

public class VideoMediaReader implements AlbumMediaReader {
    /**
     * Positional projection: indexes 0 to 7 in scanMediaFile depend on this order, with duration
     * last.
     */
    private static final String[] VIDEOS = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION
    };
    /**
     * Null means no filtering; it is set only through withFunctionBean.
     */
    private FunctionVideoBean mVideoBean;


    @Override
    public void scanMediaFile(Map<String, AlbumFolder> mediaFolder, AlbumFolder fresh) {
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS, null, null, null);
        // Without a cursor no videos are added.
        if (cursor == null) {
            return;
        }

        AlbumFile videoFile;
        while (cursor.moveToNext()) {
            String videoPath = cursor.getString(0);
            String bucketName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long size = cursor.getLong(6);
            long duration = cursor.getLong(7);

            videoFile = new AlbumFile();
            // 2 = video
            videoFile.setMediaType(2);
            videoFile.setPath(videoPath);
            videoFile.setBucketName(bucketName);
            videoFile.setMimeType(mimeType);
            videoFile.setAddDate(addDate);
            videoFile.setLatitude(latitude);
            videoFile.setLongitude(longitude);
            videoFile.setSize(size);
            videoFile.setDuration(duration);

            // disable decides whether the row is dropped, while setDisable only marks it for
            // display. Example: with visibility off, a video matched only by the duration filter
            // gets disable = true and is skipped; with visibility on, it stays in the folders but
            // is marked disabled. Every matching filter writes the same value, so a later filter
            // never clears an earlier match.
            boolean disable = false;
            if (mVideoBean != null) {
                Filter<Long> videoSizeFilter = mVideoBean.getVideoSizeFilter();
                boolean filterVisibility = mVideoBean.getFilterVisibility();
                if (videoSizeFilter != null) {
                    // A filter returning true marks the video as excluded, not as passing.
                    if (videoSizeFilter.filter(size)) {
                        disable = !filterVisibility;
                        videoFile.setDisable(true);
                    }
                }

                Filter<String> videoTypeFilter = mVideoBean.getVideoTypeFilter();
                if (videoTypeFilter != null) {
                    if (videoTypeFilter.filter(mimeType)) {
                        disable = !filterVisibility;
                        videoFile.setDisable(true);
                    }
                }

                Filter<Long> videoDurationFilter = mVideoBean.getVideoDurationFilter();
                if (videoDurationFilter != null) {
                    if (videoDurationFilter.filter(duration)) {
                        disable = !filterVisibility;
                        videoFile.setDisable(true);
                    }
                }
            }

            if (disable) {
                continue;
            }

            // Kept videos go into both folders as one shared object.
            fresh.addAlbumFile(videoFile);

            AlbumFolder bucketFolder = mediaFolder.get(bucketName);
            if (bucketFolder != null) {
                bucketFolder.addAlbumFile(videoFile);
            } else {
                AlbumFolder albumFolder = new AlbumFolder();
                albumFolder.setName(bucketName);
                albumFolder.addAlbumFile(videoFile);
                mediaFolder.put(bucketName, albumFolder);
            }
        }
        cursor.close();
    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // The cast throws ClassCastException if the bean is not a FunctionVideoBean; a null bean
        // turns filtering off.
        this.mVideoBean = (FunctionVideoBean) functionBean;
        return this;
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> mediaFolder = new HashMap<>();
        AlbumFolder all = new AlbumFolder();
        all.setChecked(true);
        all.setName(AlbumAppGlobals.getContext().getString(R.string.album_all_videos));
        scanMediaFile(mediaFolder, all);

        ArrayList<AlbumFolder> result = new ArrayList<>();
        // getAllFolder
        Collections.sort(all.getAlbumFiles());
        // Index 0 of the result is always this "all" folder, which MediaTask relies on.
        result.add(all);
        for (Map.Entry<String, AlbumFolder> item : mediaFolder.entrySet()) {
            AlbumFolder folder = item.getValue();
            Collections.sort(folder.getAlbumFiles());
            result.add(folder);
        }

        return result;
    }
}
