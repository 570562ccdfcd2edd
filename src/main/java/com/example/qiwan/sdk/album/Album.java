/*
 * Entry point for album requests: one shared instance hands out a new request object on each call,
 * for images or videos. Callers chain options on that object and then launch it.
 */
package com.example.qiwan.sdk.album;

import com.example.qiwan.sdk.album.bean.AlbumFile;
import com.example.qiwan.sdk.album.impl.MultipleImageAlbum;
import com.example.qiwan.sdk.album.impl.SingleImageAlbum;
import com.example.qiwan.sdk.album.impl.VideoAlbum;

import java.util.List;

public class Album {
    /**
     * The JVM loads this holder only on the first getInstance call, so the instance is built
     * lazily and once, without explicit locking.
     */
    private static final class AlbumHolder {
        private static final Album INSTANCE = new Album();
    }

    private Album() {

    }

    public static Album getInstance() {
        return AlbumHolder.INSTANCE;
    }

    public SingleImageAlbum singleImage() {
        return new SingleImageAlbum(false);
    }

    public SingleImageAlbum singleImage(boolean showCamera) {
        return new SingleImageAlbum(showCamera);
    }

    /**
     * The return type is SingleImageAlbum so the same chained setters apply, but the object is a
     * MultipleImageAlbum.
     */
    public SingleImageAlbum multipleImageAlbum() {
        return new MultipleImageAlbum(false);
    }

    public SingleImageAlbum multipleImageAlbum(boolean showCamera) {
        return new MultipleImageAlbum(showCamera) ;
    }

    public VideoAlbum singleVideo() {
        return new VideoAlbum(false);
    }

    public VideoAlbum multipleVideo() {
        return new VideoAlbum(true) ;
    }

    public VideoAlbum onPlayVideo(List<AlbumFile> videoList) {
         return new VideoAlbum(videoList) ;
    }
}
