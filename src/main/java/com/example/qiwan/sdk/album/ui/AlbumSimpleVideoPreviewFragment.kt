/*
 * Plays one local video in a VideoView. setFunctionBean must be called before the view is created,
 * since onInitView reads the bean once.
 */
package com.example.qiwan.sdk.album.ui

import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.FunctionVideoBean
import com.example.qiwan.sdk.base.SevenPlayBaseFragment

/**
 * Plays the first video handed to `Album.onPlayVideo`; the back button closes the page.
 */
class AlbumSimpleVideoPreviewFragment : SevenPlayBaseFragment() {

    private var mFunctionBean: FunctionVideoBean? = null

    fun setFunctionBean(functionBean: FunctionVideoBean) {
        mFunctionBean = functionBean
    }

    override fun getLayoutId(): Int = R.layout.album_simple_video_preview_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Back is wired before the early return, so the page can still close when there is nothing
        // to play.
        view.findViewById<View>(R.id.mVideoBack).setOnClickListener { pop() }
        // A missing bean, an empty list or a null path leaves the player idle.
        val path = mFunctionBean?.videoList?.firstOrNull()?.path ?: return
        view.findViewById<VideoView>(R.id.mVideoView).apply {
            setMediaController(MediaController(context))
            setVideoPath(path)
            start()
        }
    }
}
