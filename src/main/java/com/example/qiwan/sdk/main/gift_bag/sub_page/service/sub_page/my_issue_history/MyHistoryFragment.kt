/*
 * Shows the user's work orders from the /serviceWorkOrderList endpoint as two lists, split by each
 * item's state, with pull-to-refresh and load-more paging plus a StateLayout for the loading,
 * error and empty screens. The first load, error retry, pull-down, pull-up, the "To_Refresh" event
 * and the send page's notify callback all set pageIndex and then call getWorkOrderList. Its
 * success goes through handingList to onDataFill or onEmpty. pageIndex is the shared state: while
 * it equals pageIndexPri, a response replaces both adapters and errors or empty results show on
 * the StateLayout. On any other page, rows are appended and only the load-more footer reacts.
 * Tapping a row opens OnLineFragment for its work_id, and the header buttons either pop back or
 * open MyIssueSendFragment.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf

import com.blankj.utilcode.util.DebouncingUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.uitl.EventNotify
import com.example.qiwan.sdk.base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.base.widgets.xview.adapter.CommAdapter
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlayLoadingView
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenPlaySinaRefreshView
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.OnLineFragment
import com.example.qiwan_sdk_base.widgets.xview.adapter.XQuickViewHolder
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import java.util.regex.Pattern

/**
 * Views are looked up in onInitView, so every view field stays null until then and is reached with
 * ?.; the fragment itself handles both header clicks through onClick.
 */
class MyHistoryFragment : SevenPlayBaseFragment(), View.OnClickListener {

    private var refreshLayout: TwinklingRefreshLayout? = null
    /**
     * Switches between the loading, error, empty and content screens; its retry action restarts
     * from the first page.
     */
    private var mLoading: StateLayout? = null

    // 处理中 已完成
    private var handingFrame: View? = null
    /**
     * Each frame wraps one list and is set GONE in onDataFill whenever its adapter holds no rows.
     */
    private var handingOverFrame: View? = null
    private var handingList: XGridLayout? = null
    private var handingOverList: XGridLayout? = null

    // 处理中 已完成
    private var handingListAdapter: CommAdapter<MyHistoryBean>? = null
    /**
     * Rows whose state is "2" go to handingOverListAdapter and all other rows go to
     * handingListAdapter; see onDataFill.
     */
    private var handingOverListAdapter: CommAdapter<MyHistoryBean>? = null
    /**
     * Page number sent as "page"; every reload resets it to pageIndexPri and each load-more raises
     * it by one.
     */
    private var pageIndex: Int = pageIndexPri

    /**
     * Shown in the header and handed on to every page opened from here.
     */
    private var mTitle: String = ""
    /**
     * Index of the last row in each adapter, recomputed in onDataFill; the row at that index hides
     * its divider, and -1 means the list has no rows.
     */
    var handingOverListLastPos = -1
    var handingListLastPos = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty title when the fragment was created without newInstance.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.main_my_history_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        refreshLayout = view.findViewById(R.id.refreshLayout)
        mLoading = view.findViewById(R.id.mLoading)
        handingFrame = view.findViewById(R.id.handingFrame)
        handingOverFrame = view.findViewById(R.id.handingOverFrame)
        handingList = view.findViewById(R.id.handingList)
        handingOverList = view.findViewById(R.id.handingOverList)

        mLoading?.setNoBackground(true)

        // Retrying after an error restarts exactly like the first load, clearing both lists.
        mLoading?.setMRetryAction {
            onFirstLoading()
        }

        handingListAdapter = object : CommAdapter<MyHistoryBean>(_mActivity, R.layout.main_my_history_fragment_item_list) {
            override fun convert(holder: XQuickViewHolder?, item: MyHistoryBean?, position: Int) {
                // Binds one row: the order number is trimmed, the description has all whitespace
                // removed, the unread badge gets its text and visibility from onReadNum, and the
                // divider is hidden on the last row.
                holder?.setText(R.id.orderNumTv, item?.orderNum?.trim())
                        ?.setText(R.id.dateTv, item?.date)
                        ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                        ?.setText(R.id.stateName, item?.stateName)
                        ?.setText(R.id.unReading, item?.onReadNum())
                        ?.setVisible(R.id.unReading, !item?.onReadNum().isNullOrEmpty())
                        ?.setVisible(R.id.mLine, handingListLastPos != position)
                        ?.setImgNet(R.id.mUserAvatar
                                , item?.avatarImages ?: ""
                                , R.mipmap.main_seven_play_service_icon_true)
                        ?.setOnClickListener {
                            enterMsg(item, it)
                        }

            }

        }
        handingList?.setAdapter(handingListAdapter)
        handingList?.setMaxItem(Int.MAX_VALUE)

        handingOverListAdapter = object : CommAdapter<MyHistoryBean>(_mActivity, R.layout.main_my_history_fragment_item_list) {
            override fun convert(holder: XQuickViewHolder?, item: MyHistoryBean?, position: Int) {
                // Same row layout as above, but the order number is not trimmed, the unread badge
                // only gets its visibility set, and setImgNet receives the placeholder and the URL
                // in the opposite order.
                holder?.setText(R.id.orderNumTv, item?.orderNum)
                        ?.setText(R.id.dateTv, item?.date)
                        ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                        ?.setText(R.id.stateName, item?.stateName)
                        ?.setVisible(R.id.unReading, !item?.onReadNum().isNullOrEmpty())

                        ?.setImgNet(R.id.mUserAvatar, R.mipmap.main_seven_play_service_icon_false, item?.avatarImages
                                ?: "")

                        ?.setVisible(R.id.mLine, handingOverListLastPos != position)

                        ?.setOnClickListener {
                            enterMsg(item, it)
                        }

            }

        }
        handingOverList?.setAdapter(handingOverListAdapter)
        handingOverList?.setMaxItem(Int.MAX_VALUE)

        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle

        // Both ids must exist in the layout, because the lookups below are not null-checked.
        val ids = intArrayOf(R.id.mNavBack, R.id.history_hand_over)
        for (id in ids) {
            view.findViewById<View>(id).setOnClickListener(this)
        }

        // Any "To_Refresh" event fetches the first page again, which replaces the lists.
        EventNotify.getInstance().with<String>("To_Refresh").observerSticky<String>(this, true) { e ->
            pageIndex = pageIndexPri
            getWorkOrderList()
        }

        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))

        // Pull-down maps to doRefresh and pull-up to doLoadMore; both stay disabled until a first
        // page arrives with rows.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }
        })

        onFirstLoading()
    }

    private fun doLoadMore() {
        // Raised before the request, so getWorkOrderList sends the next page and isFirstPage is
        // false in its callbacks.
        pageIndex++
        getWorkOrderList()
    }

    private fun doRefresh() {
        // Clearing here matters when the first page comes back empty, since onEmpty leaves the
        // adapters untouched.
        handingOverListAdapter?.clear()
        handingListAdapter?.clear()
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    /**
     * Removes every whitespace character, so "fix\n my  order" becomes "fixmyorder"; a null input
     * gives an empty string.
     */
    fun replaceBlank(str: String?): String {
        if (str == null) return ""
        // \s* also matches the empty string between characters, and replacing that with nothing
        // changes nothing, so only whitespace is removed.
        val spa = "\\s*|\t|\r|\n"
        val p = Pattern.compile(spa)
        val m = p.matcher(str)
        return m.replaceAll("")
    }

    fun enterMsg(item: MyHistoryBean?, view: View) {
        // Repeated taps on the same view inside the debounce window are ignored, so one tap opens
        // one OnLineFragment; a missing work_id is passed on as an empty string.
        if (DebouncingUtils.isValid(view)) {
            start(OnLineFragment.newInstance(mTitle, item?.work_id
                    ?: ""))
        }
    }

    /**
     * Clears both lists, shows the loading screen and turns off refresh and load-more, so no other
     * paging request can start until a successful first page turns them back on.
     */
    private fun onFirstLoading() {
        handingOverListAdapter?.clear()
        handingListAdapter?.clear()
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }


    private fun getWorkOrderList() {
        // Posts a page size of 10 and the current pageIndex, and DataConvert parses the reply into
        // MyHistoryListBean. The callbacks read pageIndex when they run, not when the request was
        // sent.
        RestClient.builder(DataConvert(MyHistoryListBean::class.java))
                .params("pagesize", 10)
                .params("page", pageIndex)
                .url("/serviceWorkOrderList")
                .success(object : ISuccess<MyHistoryListBean> {
                    override fun onSuccess(response: MyHistoryListBean?) {
                        handingList(response)
                    }

                }).error(object : IError {
                    // On the first page the server message goes on the error screen; on later
                    // pages the footer is closed and load-more is turned off, and the rows already
                    // loaded are kept.
                    override fun onError(code: Int, msg: String) {
                        if (isFirstPage()) {
                            mLoading?.setErrorText(msg)
                            mLoading?.showError()
                            refreshLayout?.finishRefreshing()
                        } else {
                            refreshLayout?.finishLoadmore()
                            refreshLayout?.setEnableLoadmore(false)
                        }
                        Log.d("IError", "onError: $msg")
                    }
                }).failure(object : IFailure {
                    // No message is available here, so the first-page error screen shows the
                    // no-network string.
                    override fun onFailure() {
                        if (isFirstPage()) {
                            mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                            mLoading?.showError()
                            refreshLayout?.finishRefreshing()
                        } else {
                            refreshLayout?.finishLoadmore()
                            refreshLayout?.setEnableLoadmore(false)
                        }
                    }

                })
                .build()
                .post()
    }

    private fun handingList(response: MyHistoryListBean?) {
        // A null response or an empty list goes to onEmpty.
        if (!response?.list.isNullOrEmpty()) {
            mLoading?.showContent()
            onDataFill(response)
            if (isFirstPage()) {
                refreshLayout?.finishRefreshing()
                // Only a first page that has rows turns refresh and load-more back on after
                // onFirstLoading turned them off.
                refreshLayout?.setEnableLoadmore(true)
                refreshLayout?.setEnableRefresh(true)
            } else {
                // Later pages only close the footer; load-more stays enabled until a page comes
                // back empty or fails.
                refreshLayout?.finishLoadmore()
            }
        } else {
            onEmpty()
        }

    }


    /**
     * Example: a first page of 10 rows, 3 of them with state "2", gives handingOverList 3 rows
     * (last index 2) and handingList 7 rows (last index 6). A second page of 4 rows, 1 with state
     * "2", appends to make 4 and 10 rows, with last indexes 3 and 9.
     */
    private fun onDataFill(response: MyHistoryListBean?) {
        val listHang = arrayListOf<MyHistoryBean>()
        val listOver = arrayListOf<MyHistoryBean>()
        // Only the exact value "2" selects listHang; any other state, null included, goes to
        // listOver.
        response?.list?.forEach { listBean ->
            if (listBean.state == "2")
                listHang.add(listBean)
            else
                listOver.add(listBean)
        }
        // The first page replaces each adapter's rows; later pages append to them.
        if (isFirstPage()) {
            handingOverListAdapter?.changeAll(listHang)
        } else {
            handingOverListAdapter?.addData(listHang)
        }

        if (isFirstPage()) {
            handingListAdapter?.changeAll(listOver)
        } else {
            handingListAdapter?.addData(listOver)
        }
        // Computed from the full adapter data after the append, so it points at the new last row.
        handingOverListLastPos = (handingOverListAdapter?.data?.size ?: 0) - 1
        handingListLastPos = (handingListAdapter?.data?.size ?: 0) - 1

        // A full rebind is needed because the previous last row must show its divider again now
        // that it is no longer last.
        handingListAdapter?.notifyDataSetChanged()
        handingOverListAdapter?.notifyDataSetChanged()

        handingFrame?.visibility = if (handingListAdapter?.data?.isEmpty() == true) View.GONE else View.VISIBLE
        handingOverFrame?.visibility = if (handingOverListAdapter?.data?.isEmpty() == true) View.GONE else View.VISIBLE

    }

    private fun onEmpty() {
        // On the first page the empty screen shows and refresh stays on so the user can pull
        // again. On a later page the empty result counts as the end of data, so load-more is
        // closed and disabled.
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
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

    private fun isFirstPage(): Boolean {
        // Every reload resets pageIndex to pageIndexPri, so replies to any reload count as
        // first-page replies.
        return pageIndex == pageIndexPri
    }

    companion object {
        /**
         * Page numbers start at 1.
         */
        const val pageIndexPri = 1

        fun newInstance(mTitle: String) =
                MyHistoryFragment().apply {
                    // Stored under "mTitle", the key that onCreate reads.
                    arguments = bundleOf("mTitle" to mTitle)
                }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.history_hand_over -> {
                // Debounced like row taps, so one tap opens one MyIssueSendFragment.
                if (DebouncingUtils.isValid(v)) {
                    start(MyIssueSendFragment.newInstance(mTitle).apply {
                        // When the send page notifies, the first page is fetched again and replaces
                        // the lists.
                        setOnNotify {
                            pageIndex = pageIndexPri
                            getWorkOrderList()
                        }
                    })
                }
            }
        }
    }
}
