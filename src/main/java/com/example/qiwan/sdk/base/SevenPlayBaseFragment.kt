/*
 * Gives each SDK page a fixed lifecycle order: onCreateView inflates getLayoutId, onViewCreated
 * passes the view to onInitView, and Fragmentation's onLazyInitView triggers lazyInit. Subclasses
 * that override onInitView must call super to keep the clickable root.
 */
package com.example.qiwan.sdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of the SDK's fragments: inflates [getLayoutId], hands the view to [onInitView] and runs
 * [lazyInit] once, the first time the fragment becomes visible.
 */
abstract class SevenPlayBaseFragment : SupportFragment() {

    /**
     * While true, a pushed page (one on its FragmentManager's back stack) pops itself on Back. Tab
     * roots, which cannot pop, set it to false so that Back goes on to the host.
     */
    var mSuperBackPressedSupport = true

    abstract fun getLayoutId(): Int

    /**
     * attachToRoot is false because the FragmentManager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(view, savedInstanceState)
    }

    /**
     * Binds the views. The root is made clickable so touches do not reach a fragment below it.
     */
    open fun onInitView(view: View, savedInstanceState: Bundle?) {
        view.isClickable = true
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        lazyInit()
    }

    /**
     * Runs once, when the fragment is first visible; pages send their first request here.
     */
    open fun lazyInit() {}

    override fun onBackPressedSupport(): Boolean {
        // With one entry on the parent's back stack, this page pops and consumes Back. With none,
        // or with the flag off, Fragmentation's default handling runs.
        if (mSuperBackPressedSupport && parentFragmentManager.backStackEntryCount > 0) {
            pop()
            return true
        }
        return super.onBackPressedSupport()
    }
}
