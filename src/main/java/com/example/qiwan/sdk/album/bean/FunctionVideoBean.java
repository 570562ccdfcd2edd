/*
 * Video settings: the media type is fixed to video, with optional predicates for file size,
 * duration and type. It also keeps a list of videos supplied for playback.
 */
package com.example.qiwan.sdk.album.bean;

import static com.example.qiwan.sdk.album.constant.AlbumMedia.MEDIA_FOR_VIDEO;

import java.util.ArrayList;
import java.util.List;

public class FunctionVideoBean extends FunctionBean {

    /**
     * Final and refilled in place by withVideoList; getVideoList returns this live list.
     */
    private final List<AlbumFile> mVideoList = new ArrayList<>();

    /**
     * Each filter stays null until its setter is called.
     */
    private Filter<Long> mVideoMaxSizeFilter;
    private Filter<Long> mVideoDurationFilter;
    private Filter<String> mVideoTypeFilter;

    //可过滤，可显示的最大数量，是否是使用相机
    public FunctionVideoBean() {
        MediaType = MEDIA_FOR_VIDEO;
    }

    public void videoDurationFilter(Filter<Long> filter) {
        this.mVideoDurationFilter = filter;
    }

    public void videoMaxSizeFilter(Filter<Long> filter) {
        this.mVideoMaxSizeFilter = filter;
    }


    public void withVideoList(List<AlbumFile> videoList) {
        // Clearing first means a repeated call replaces the list rather than appending. A null
        // argument throws when it is iterated.
        mVideoList.clear();
        for (AlbumFile data : videoList) {
            // The caller's own objects are stored, so this media type change also shows on the
            // caller's list.
            data.setMediaType(2);
            mVideoList.add(data);
        }
    }

    public void videoTypeFilter(Filter<String> filter) {
        this.mVideoTypeFilter = filter;
    }

    public Filter<Long> getVideoSizeFilter() {
        return mVideoMaxSizeFilter;
    }

    public Filter<Long> getVideoDurationFilter() {
        return mVideoDurationFilter;
    }

    public Filter<String> getVideoTypeFilter() {
        return mVideoTypeFilter;
    }

    public List<AlbumFile> getVideoList() {
        return mVideoList;
    }
}
