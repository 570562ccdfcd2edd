/*
 * Shows a paged list of exchange records that the user can pull to refresh, fetched from
 * "/transferPayList" one page at a time. initView looks up every view and wires the adapter and
 * the refresh layout, so it has to run before onFirstLoading starts the first request. Pulling
 * down resets pageIndex, loading more advances it, and both then call onNetRequest. The result
 * goes to loadListData, onEmpty or onPageFailed, and each of these branches on isFirstPage to
 * either replace the whole screen state or append rows and end load-more. A successful response
 * also passes its submitName to the optional mApplyOrderText callback.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.recycler.JssBaseQuickAdapter
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.StoreExChangeBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlayLoadingView
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlaySinaRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class StoreExChangeV2ContentViewHolder(context: Context, mParentView: ViewGroup): AbsViewHolder(context, mParentView) {
    /**
     * Page number of the request in flight or last made, shared by every request path; it starts
     * at pageIndexPri, so the first request is a first-page request.
     */
    private var pageIndex = pageIndexPri
    private var isFirstLoading = true

    private var mLoading : LoadingLayout? = null
    private var refreshLayout : TwinklingRefreshLayout? = null
    private var mList : RecyclerView? = null
    private var mAdapter : JssBaseQuickAdapter<StoreExChangeBean>? = null
    /**
     * Set by the owner; after each successful response it receives submitName, or "" when the
     * response or that field is null.
     */
    var mApplyOrderText: ((text: String) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.main_store_exchange_v2_content_view_holder
    }

    /**
     * Fills the parent in both directions instead of using the base sizes.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.width = FrameLayout.LayoutParams.MATCH_PARENT
            this.height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mList = mContentView?.findViewById(R.id.mList)
        mList?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mList?.setHasFixedSize(true)
        // Each row is bound by the base convert first, then by onConvertItem, which fills the
        // row's text fields.
        mAdapter = object : JssBaseQuickAdapter<StoreExChangeBean>(R.layout.main_store_exchange_fragment_item) {
            override fun convert(holder: JssBaseViewHolder?, item: StoreExChangeBean?) {
                super.convert(holder, item)
                onConvertItem(holder, item)
            }
        }
        mList?.adapter = mAdapter
        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(context = mContext))
        refreshLayout?.setBottomView(SevenPlayLoadingView(context = mContext))
        // Pull-down maps to doRefresh and pull-up to doLoadMore, so the gesture alone decides
        // whether the next request is for page 1 or the next page.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }
        })
    }

    private fun doLoadMore() {
        // The page advances before the request, so 1 becomes 2; if page 2 fails, onPageFailed
        // steps it back to 1 and the next pull-up asks for 2 again.
        pageIndex ++

        onNetRequest()
    }

    private fun doRefresh() {
        // Going back to page 1 makes isFirstPage true, so the reply replaces the rows instead of
        // appending.
        pageIndex = pageIndexPri

        onNetRequest()
    }

    fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Both gestures stay off until a reply arrives. A non-empty first page turns both back on,
        // and an empty first page turns on only refresh.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)

        onNetRequest()
        isFirstLoading = false
    }

    private fun onNetRequest() {
        // Posts the current pageIndex as "page" and parses the reply into
        // StoreExChangeBeanWrapper. A server error shows its message, and a failure shows the
        // no-network string, both through onPageFailed.
        RestClient.builder(DataConvert(StoreExChangeBeanWrapper::class.java))
            .params("page", pageIndex)
            .url("/transferPayList")
            .success(object : ISuccess<StoreExChangeBeanWrapper> {
                override fun onSuccess(response: StoreExChangeBeanWrapper?) {
                    loadListData(response?.list)
                    mApplyOrderText?.invoke(response?.submitName?:"")
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    onPageFailed(msg)
                    Log.d("IError", "onError: " + msg)
                }

            })
            .failure(object : IFailure {
                override fun onFailure() {
                    onPageFailed(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                }
            })
            .build()
            .post()
    }

    // Only a first-page failure replaces the content with the error view. A later-page failure
    // keeps the rows, ends loading more and steps the page back for the next try.
    private fun onPageFailed(errorText: String) {
        if (isFirstPage()) {
            mLoading?.setMErrorText(errorText)
            mLoading?.showError()
            refreshLayout?.finishRefreshing()
        } else {
            pageIndex--
            refreshLayout?.finishLoadmore()
        }
    }

    private fun loadListData(list: List<StoreExChangeBean>?) {
        // Content is shown before the branch; onEmpty then switches the first-page case to the
        // empty view.
        mLoading?.showContent()
        // A null list is handled the same as an empty one.
        if (list.isNullOrEmpty()) {
            onEmpty()
        } else {
            if (isFirstPage()) {
                // setList drops any earlier rows, so a refresh never mixes old and new pages.
                mAdapter?.setList(list)
                refreshLayout?.finishRefreshing()
                refreshLayout?.setEnableLoadmore(true)
                refreshLayout?.setEnableRefresh(true)
            } else {
                mAdapter?.addData(list)
                refreshLayout?.finishLoadmore()
            }
        }
    }

    /**
     * On a later page an empty reply is treated as the end of the data: load-more is turned off,
     * refresh stays available, and pageIndex keeps the empty page's number until a refresh resets
     * it.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            mLoading?.setEmptyText(SevenPlaySDK.getContext().getString(R.string.seven_play_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * The first-page test is just an equality check against pageIndexPri, so every handler's
     * branch depends on doRefresh, onFirstLoading and onPageFailed keeping pageIndex in step.
     */
    private fun isFirstPage(): Boolean {
        return pageIndex == pageIndexPri
    }

    private fun onConvertItem(holder: JssBaseViewHolder?, item: StoreExChangeBean?) {
        // Each setText returns the holder, so the calls chain. The status color comes from the
        // state code: "1" uses the line color, "3" uses red, and "2", any other code or null uses
        // white.
        holder?.setText(R.id.main_order_num, item?.orders_num)
            ?.setText(R.id.main_money, item?.coinMoney)
            ?.setText(R.id.main_to_account_money, item?.coinMoneyUsd)
            ?.setText(R.id.main_apply_date, item?.date)
            ?.setText(R.id.main_order_status, item?.stateName)
            // status text color depends on the order state code
            ?.setTextColorRes(R.id.main_order_status, when(item?.state) {
                "1" -> {
                    R.color.seven_play_line
                }
                "2" -> {
                    R.color.white
                }
                "3" -> {
                    R.color.seven_play_red_F16262
                }
                else -> {
                    R.color.white
                }
            })
    }

    companion object {
        /**
         * First page number; pageIndex starts at this value and is reset to it on every refresh.
         */
        const val pageIndexPri = 1
    }
}
