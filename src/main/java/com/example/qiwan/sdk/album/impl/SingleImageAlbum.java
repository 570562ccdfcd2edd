/*
 * Image request: the constructor creates an image settings bean, and the chained setters set
 * camera use and the maximum selection count.
 */
package com.example.qiwan.sdk.album.impl;

import androidx.fragment.app.FragmentManager;

import com.example.qiwan.sdk.album.bean.FunctionImageBean;

/**
 * 拍照、照片选择功能接口
 */
public class SingleImageAlbum extends AnAlbumSource<FunctionImageBean> {

    public SingleImageAlbum useCamera2() {
        super.useCamera();
        return this;
    }

    /**
     * Passes the count through unchecked, so values below 1 are stored as given.
     */
    public SingleImageAlbum setMaxSelectCount(int maxSelect) {
        functionBean.setSelectCount(maxSelect);
        return this;
    }

    public SingleImageAlbum(boolean useCamera) {
        functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }

    @Override
    public void execute(FragmentManager fm) {
    }
}
