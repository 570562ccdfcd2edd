/*
 * Lint annotation that limits an annotated String to the three AlbumMedia constants. Source
 * retention drops it at compile time.
 */
package com.example.qiwan.sdk.album.constant;

import androidx.annotation.StringDef;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
@StringDef({AlbumMedia.MEDIA_FOR_ALL, AlbumMedia.MEDIA_FOR_IMAGE, AlbumMedia.MEDIA_FOR_VIDEO})
public @interface AlbumMediaMode {
}
