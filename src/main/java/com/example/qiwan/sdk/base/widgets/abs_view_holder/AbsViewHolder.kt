/*
 * Base class for layered views built from a layout resource. The constructor wraps the inflated
 * layout in a clickable, hidden ViewHolderContentView. addToParent inserts that wrapper into
 * mParentView, plays the enter fade, registers with the activity lifecycle, and calls initView on
 * the first attach only. Layers chain through mPreView: attaching with a previous view fades that
 * view out, and removeFromParent fades it back in. removeAllFromParent walks the chain backward so
 * the whole stack leaves its parents. getLayoutId is called from the superclass constructor,
 * before subclass fields are initialised, so it must not depend on them.
 */
package com.example.qiwan.sdk.base.widgets.abs_view_holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.example.qiwan.sdk.base.uitl.goneAlphaAnimation
import com.example.qiwan.sdk.base.uitl.visibleAlphaAnimation

/**
 * <pre>
 * desc   : 定制 View 对象
 * </pre>
 */
abstract class AbsViewHolder(
    val mContext: Context,
    protected val mParentView: ViewGroup
) : ContentViewProxy {

    private var mTag: String = ""

    @JvmField
    protected var mContentView: ViewHolderContentView? = null

    fun getMContentView(): ViewHolderContentView? = mContentView

    private var isInitView = false

    init {
        mTag = this::class.java.simpleName
        mContentView = ViewHolderContentView(mContext).apply {
            // A clickable view consumes touches, so taps on this layer don't reach views beneath
            // it.
            this.isClickable = true
        }
        // Inflated without attaching, using the parent only for layout params, then added to fill
        // the wrapper.
        LayoutInflater.from(mContext)
            .inflate(getLayoutId(), mParentView, false)
            .let {
                mContentView?.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(owner, event)
    }

    /**
     * The given proxy becomes the one removal delegates to. With no previous view, the enter fade
     * hides nothing.
     */
    override fun addToParent(mProxy: ContentViewProxy?) {
        mContentView?.mCurrentProxy = mProxy
        mContentView?.let {
            mParentView.addView(it, layoutParams())
        }
        enterInAnim(null)
        // initView runs once, after the first attach; the observer is registered on every attach.
        addObserver()
        if (!isInitView) {
            initView()
            isInitView = true
        }
    }

    /**
     * The layer records the view it covers and makes itself the current proxy. The parent check
     * lets a detached wrapper be added again without being added twice.
     */
    override fun addToParent(mPreView: ViewHolderContentView?) {
        mContentView?.mPreView = mPreView
        mContentView?.mCurrentProxy = this

        if (mContentView != null && mContentView?.parent == null) {
            mParentView.addView(mContentView, layoutParams())
        }
        enterInAnim(mPreView)
        addObserver()
        if (!isInitView) {
            initView()

            isInitView = true
        }
    }

    private fun addObserver() {
        // Lifecycle events arrive only when the context is an AppCompatActivity; any other context
        // gets none.
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.addObserver(this)
        }
    }

    private fun removeObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.removeObserver(this)
        }
    }

    /**
     * The default is wrap-content; override it to size the wrapper differently.
     */
    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun removeFromParent() {
        removeObserver()
        val parent: ViewParent? = mContentView?.parent

        // Without a previous view, removal hands off to the current proxy's full teardown. With
        // one, the previous view is faded back in first. mPreView itself is left set.
        if (mContentView?.mPreView == null) {
            mContentView?.mCurrentProxy?.removeAllFromParent()
            (parent as? ViewGroup)?.removeView(mContentView)
            mContentView?.mCurrentProxy = null
        } else {
            exitAnim()
            parent?.let {
                (it as ViewGroup).removeView(mContentView)
            }
            mContentView?.mCurrentProxy = null
        }
    }

    protected open fun exitAnim() {
        mContentView?.mPreView?.visibleAlphaAnimation()
        mContentView?.goneAlphaAnimation()
    }

    protected open fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleAlphaAnimation()
    }

    override fun removeAllFromParent() {
        removeObserver()
        // Walks back through each previous layer until it reaches one with no mPreView, and
        // takes each layer's view out of its parent.
        if (mContentView?.mPreView != null) {
            // If A was added with no previous view and B was added over A's view, B's call reaches
            // A here. A has no previous view and is its own proxy, so it only removes its view; B
            // then removes its own.
            mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
        } else if (mContentView?.mCurrentProxy !== this) {
            mContentView?.mCurrentProxy?.removeAllFromParent()
        }
        (mContentView?.parent as? ViewGroup)?.removeView(mContentView)
    }

}
