/*
 * String constants naming which media an album request covers: all, image or video.
 */
package com.example.qiwan.sdk.album.constant;

public class AlbumMedia {

    public static final String MEDIA_FOR_ALL = "all";
    public static final String MEDIA_FOR_IMAGE = "image";
    public static final String MEDIA_FOR_VIDEO = "video";

}
