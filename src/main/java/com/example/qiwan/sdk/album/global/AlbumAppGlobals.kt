/*
 * Returns the Application that Utils.getApp holds, so album code needs no Context passed in.
 */
package com.example.qiwan.sdk.album.global

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * The application context the album's media readers query MediaStore with.
 */
object AlbumAppGlobals {

    @JvmStatic
    fun getContext(): Context = Utils.getApp()
}
