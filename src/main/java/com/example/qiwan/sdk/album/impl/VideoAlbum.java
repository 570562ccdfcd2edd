/*
 * Video request. One constructor takes a camera flag; the other preloads a list of videos. The
 * filter setters chain onto the video settings bean. toVideoWithView opens a simple preview
 * fragment with that bean instead of the album panel.
 */
package com.example.qiwan.sdk.album.impl;

import androidx.fragment.app.FragmentManager;

import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.bean.Filter;
import com.example.qiwan.sdk.album.bean.FunctionVideoBean;
import com.example.qiwan.sdk.album.ui.AlbumSimpleVideoPreviewFragment;
import com.example.qiwan.sdk.base.SevenPlayBaseFragment;

import java.util.List;

public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {

    /**
     * The preview fragment opened last, kept so toVideoWithView can pop it before opening another.
     */
    private AlbumSimpleVideoPreviewFragment mPreviewFragment;

    public VideoAlbum(boolean useCamera) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(useCamera);
    }

    public VideoAlbum(List<AlbumFile> videoList) {
        functionBean = new FunctionVideoBean();
        // The list constructor always turns the camera off, and withVideoList sets media type 2 on
        // each supplied file.
        functionBean.setUseCamera(false);
        functionBean.withVideoList(videoList);
    }

    public VideoAlbum videoDurationFilter(Filter<Long> filter) {
        functionBean.videoDurationFilter(filter);
        return this;
    }

    public VideoAlbum videoMaxSizeFilter(Filter<Long> filter) {
        functionBean.videoMaxSizeFilter(filter);
        return this;
    }

    public VideoAlbum videoTypeFilter(Filter<String> filter) {
        functionBean.videoTypeFilter(filter);
        return this;
    }

    public VideoAlbum filterVisibility(boolean visibility) {
        functionBean.filterVisibility(visibility);
        return this;
    }

    public void toVideoWithView(SevenPlayBaseFragment fragment) {
        // Finishes any album panel and pops the previous preview before starting a new preview
        // with the same settings bean.
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        if (mPreviewFragment != null) {
            mPreviewFragment.pop();
        }
        mPreviewFragment = new AlbumSimpleVideoPreviewFragment();
        mPreviewFragment.setFunctionBean(functionBean);
        fragment.start(mPreviewFragment);
    }

    @Override
    public void execute(FragmentManager fm) { }
}
