/*
 * Image settings; the constructor only fixes the media type to the image constant.
 */
package com.example.qiwan.sdk.album.bean;

import static com.example.qiwan.sdk.album.constant.AlbumMedia.MEDIA_FOR_IMAGE;

/**
 @des 可选择的图片数量，是否使用相机
 */
public class FunctionImageBean extends FunctionBean {
    public FunctionImageBean() {
        MediaType = MEDIA_FOR_IMAGE;
    }
}
