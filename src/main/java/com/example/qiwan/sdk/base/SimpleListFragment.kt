/*
 * Drives a paged list through one page counter. The first load and a pull refresh reset it to
 * pageIndexPri, load more increments it, and onNetRequest reads it through getPageIndex. The
 * subclass must answer each request with loadListData. That method compares the counter with the
 * first page to choose between replacing and appending rows, and it re-enables the gestures the
 * first load turned off.
 */
package com.example.qiwan.sdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.recycler.JssBaseQuickAdapter
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.base.widgets.loading_layout.LoadingLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * A paged list page: a RecyclerView with pull to refresh and load more inside a [LoadingLayout],
 * under an optional fixed header and over an optional background layer. The subclass requests page
 * [getPageIndex] in [onNetRequest] and hands the rows to [loadListData].
 */
abstract class SimpleListFragment<T> : SevenPlayBaseFragment() {

    private var pageIndex = pageIndexPri
    private var mLoading: LoadingLayout? = null
    private var refreshLayout: TwinklingRefreshLayout? = null
    private var mAdapter: JssBaseQuickAdapter<T>? = null
    private var mHeaderContainer: ViewGroup? = null
    private var mBagContainer: ViewGroup? = null
    private var headerFixed: View? = null
    private var listEmptyView: View? = null

    override fun getLayoutId(): Int = R.layout.base_simple_list_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        mHeaderContainer = view.findViewById(R.id.mHeaderFixed)
        mBagContainer = view.findViewById(R.id.mBagContainer)
        val list = view.findViewById<RecyclerView>(R.id.mList)
        list.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        // The adapter is built here because getItemLayout is a subclass hook. Each row runs the
        // base convert before convertItem.
        mAdapter = object : JssBaseQuickAdapter<T>(getItemLayout()) {
            override fun convert(helper: JssBaseViewHolder?, item: T) {
                super.convert(helper, item)
                convertItem(helper, item)
            }
        }
        if (getListEmptyLayout() != 0) {
            // Inflated against the list for its layout params but not attached; the adapter shows
            // it when it has no rows.
            listEmptyView = LayoutInflater.from(view.context).inflate(getListEmptyLayout(), list, false)
            listEmptyView?.let { mAdapter?.setEmptyView(it) }
        }
        list.adapter = mAdapter
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Resetting to the first page makes the reply replace the rows instead of
                // appending.
                pageIndex = pageIndexPri
                onNetRequest()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The counter moves before the request: after page 1, load more asks for page 2
                // and loadListData appends it.
                pageIndex++
                onNetRequest()
            }
        })
        // Retry repeats the whole first load behind the loading view.
        mLoading?.setMRetryListener { onFirstLoading() }
        // The one-argument hook runs after the containers are found, so addFixedHeader and
        // addBagLayout called from it have a parent.
        onInitView(savedInstanceState)
    }

    /** Runs once the list views are bound; add the header and background here. */
    open fun onInitView(savedInstanceState: Bundle?) {}

    override fun lazyInit() {
        super.lazyInit()
        onFirstLoading()
    }

    /** Loads the first page behind the loading view, with both gestures off until it arrives. */
    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Both gestures stay off so nothing can change the counter while the first page is
        // pending. loadListData or onEmpty turns them back on.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        onNetRequest()
    }

    /** Inflates a header fixed above the list. */
    fun addFixedHeader(@LayoutRes layoutId: Int) {
        // Before the container is found, this inflates nothing and headerFixed stays null.
        headerFixed = inflateInto(layoutId, mHeaderContainer)
    }

    /** Inflates a background layer behind the list. */
    fun addBagLayout(@LayoutRes layoutId: Int) {
        inflateInto(layoutId, mBagContainer)
    }

    /**
     * Inflated with the parent for its layout params, then added once by addView; a null parent
     * returns null.
     */
    private fun inflateInto(@LayoutRes layoutId: Int, parent: ViewGroup?): View? = parent?.let {
        LayoutInflater.from(it.context).inflate(layoutId, it, false).also { view -> it.addView(view) }
    }

    fun getHeaderFixed(): View? = headerFixed

    fun getPageIndex(): Int = pageIndex

    fun getMLoading(): LoadingLayout? = mLoading

    /** The inflated [getListEmptyLayout] layout, or null when there is none. */
    fun getListEmptyView(): View? = listEmptyView

    /** Layout of the view shown in the list when it is empty; 0 for the loading layout's empty state. */
    open fun getListEmptyLayout(): Int = 0

    /** Runs before the empty list is shown (e.g. to set the empty view's text). */
    open fun preEmptyView() {}

    /** Runs before a failed first page is shown in the empty list, with the failure text. */
    open fun preFailedView(str: String?) {}

    abstract fun getItemLayout(): Int

    abstract fun convertItem(holder: JssBaseViewHolder?, item: T)

    /** Requests page [getPageIndex]; called for the first load, refresh and load more. */
    abstract fun onNetRequest()

    /**
     * Shows a received page: the first page replaces the rows, later ones are appended. An empty
     * first page shows the empty state; an empty later page ends loading more.
     */
    fun loadListData(list: List<T>) {
        // Emptiness is checked before the page number, so an empty page of either kind goes to
        // onEmpty.
        if (list.isEmpty()) {
            onEmpty()
        } else if (isFirstPage()) {
            mAdapter?.setList(list)
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)
            refreshLayout?.setEnableRefresh(true)
        } else {
            // Load more stays enabled after a non-empty page, so the next gesture asks for the
            // following page.
            mAdapter?.addData(list)
            refreshLayout?.finishLoadmore()
        }
    }

    /**
     * The counter is not rolled back. With pages 1 and 2 shown, an empty page 3 turns load more
     * off and leaves the counter at 3 until a refresh resets it to 1.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            preEmptyView()
            if (listEmptyView != null) showEmptyList() else mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            // Refresh stays available after an empty first page, so the user can pull to try
            // again.
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
        }
        refreshLayout?.setEnableLoadmore(false)
    }

    /** Clears the rows so the adapter shows the list's empty view. */
    private fun showEmptyList() {
        mAdapter?.setList(emptyList())
        // showContent is needed because the first load left the loading view in front of the list.
        mLoading?.showContent()
    }

    private fun isFirstPage(): Boolean = pageIndex == pageIndexPri

    companion object {
        /** First page number sent to the server. */
        const val pageIndexPri = 1
    }
}
