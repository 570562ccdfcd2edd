/*
 * Shows a list of gift packages with an optional banner header above it, as one page of the
 * gift-bag screen. onInitView looks up the views, shows or hides the announcement text, and builds
 * the list adapter over mLsMap with a GiftBagFragmentHeader as the list header. lazyInit shows the
 * loading state and posts to "/package". Whatever that request's outcome, it then requests
 * "/packageGameBanner". On success loadData appends package rows to mLsMap and switches the
 * StateLayout to content or empty. Tapping a row's get button opens ReqGiftBagPop for that
 * package's id, and the page-opened flag is stored and returned through GiftBagSubPageIdeal.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.uitl.goneAlphaAnimation
import com.example.qiwan.sdk.base.uitl.netUrl
import com.example.qiwan.sdk.base.uitl.visibleAlphaAnimation
import com.example.qiwan.sdk.base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.chanel.common_util.AnalyticsEventUtil
import com.example.qiwan.sdk.gift_bag.sub_page.bag.bean.GiftBannerBeanLs
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.floating.SevenPlayXF
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean.GiftBagEntity
import com.lxj.xpopup.XPopup

class GiftBagFragment: SevenPlayBaseFragment(),GiftBagSubPageIdeal {

    companion object {

        /**
         * Keys of each row map: the SimpleAdapter binds icon, title and info to the item's three
         * views, and mData holds the whole GiftBagPackage so the click handler can read its id.
         */
        private const val mData: String = "mData"
        private const val icon: String = "icon"
        private const val title: String = "title"
        private const val info: String = "info"

        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): GiftBagFragment {

            val args = Bundle()

            val fragment = GiftBagFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mAdapter: SimpleAdapter? = null
    /**
     * Backing list shared by mAdapter and loadData, with one map per package row, in the order the
     * server returned them.
     */
    private val mLsMap: MutableList<MutableMap<String, Any?>> = ArrayList()
    private var mListView: ListView? = null
    private var mLoading: StateLayout? = null
    private var mHeader: GiftBagFragmentHeader? = null
    /**
     * Written by onPageOpenedStatus and read back unchanged by isPageOpened.
     */
    private var onViewOpened: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.main_gift_bag_fragment
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_gift_bag
    }

    override fun title(): Int {
        return R.string.gift_floating_gift_bag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mListView = view.findViewById(R.id.mListView)
        mLoading = view.findViewById(R.id.mLoading)

        val mTitle: TextView? = view.findViewById(R.id.mTitle)
        mTitle?.let {
            it.setText(title())
        }

        // 礼包公告
        val gameBackground = SevenPlaySDK.getConfigurator().getGameBackground()
        val mGiftBagBroadHorn: TextView? = view.findViewById(R.id.mGiftBagBroadHorn)
        // The announcement shows only when the game background config exists and its
        // gamePackageDes is non-empty; a null config or an empty text hides it.
        if (gameBackground != null && !gameBackground.gamePackageDes.isNullOrEmpty()) {
            mGiftBagBroadHorn?.let {
                it.text = gameBackground.gamePackageDes
            }
            mGiftBagBroadHorn.visibleAlphaAnimation()
        } else {
            mGiftBagBroadHorn.goneAlphaAnimation()
        }

        // Builds the adapter and header before any data arrives, so mLsMap starts empty and the
        // banner starts hidden.
        initListView()

        mLoading?.let {
            // Retry reruns only the package request; unlike lazyInit, it does not switch to the
            // loading state first.
            it.setMRetryAction {
                getGiftPackage()
            }
        }
    }

    override fun lazyInit() {
        super.lazyInit()
        mLoading?.let {
            it.showLoading()
        }
        getGiftPackage()
    }

    /**
     * requireView throws IllegalStateException if the fragment has no view at the time of the
     * call.
     */
    override fun onRootView(): View {
        return requireView()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return this.onViewOpened
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Forwards the visibility change to the GiftBagSubPageIdeal page hook.
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    private fun initListView() {
        // SimpleAdapter pairs keys and ids by position: icon goes to the icon ImageView, title to
        // the title TextView and info to the info TextView.
        mAdapter = object : SimpleAdapter(context, mLsMap, R.layout.main_gift_bag_fragment_list_item,
            arrayOf(icon, title, info),
                intArrayOf(R.id.seven_play_gb_item_icon, R.id.seven_play_gb_item_title, R.id.seven_play_gb_item_info)
                ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view: View = super.getView(position, convertView, parent)
                val mGet: View = view.findViewById(R.id.seven_play_gb_item_get)
                // The listener is set again on every getView because rows are recycled; the lambda
                // captures this call's position, so a tap reads the package of the row currently
                // shown.
                mGet.setOnClickListener {

                    // The cast holds because loadData is the only code that adds rows, and it
                    // always stores a GiftBagPackage under mData.
                    val gbp: GiftBagEntity.GiftBagPackage = mLsMap.get(position).get(mData) as GiftBagEntity.GiftBagPackage;
                    val id = gbp.id
                    getGift(id)

                    // 平台礼包统计
                    AnalyticsEventUtil.getInstance().platformPackageEvent(id)
                }
                return view
            }

            override fun setViewImage(v: ImageView?, value: String?) {
                // Super first applies the string to the ImageView itself; the lines below then set
                // visibility and start the network load.
                super.setViewImage(v, value)
                // A null or empty icon value hides the image; any other value shows it again (the
                // row may be recycled) and is loaded from the network.
                if (value.isNullOrEmpty()) v?.visibility = View.GONE
                else { v?.visibility = View.VISIBLE; v.netUrl(value) }
            }
        }
        mListView?.let {
            it.adapter = mAdapter
        }
        // The header is built with the host activity and added once, when the list is set up.
        _mActivity.let {
            mHeader = GiftBagFragmentHeader(it)
            mListView?.addHeaderView(mHeader)
        }
        mHeader?.setBannerVisibility(View.GONE)
    }

    private fun getGift(id: String?) {
        var activity = context
        activity?.let {
            // A null id is sent to the popup as an empty string, and no popup is shown when the
            // fragment has no context.
            val reqGiftBagPop = XPopup.Builder(activity).asCustom(ReqGiftBagPop(it).setGiftId(id ?: ""))
            reqGiftBagPop.show()
        }
    }

    /**
     * 获取礼包广告
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        // A non-empty list shows the banner and replaces its items, since addAll clears first. A
        // null response, a null or empty list, an error or a failure all hide it.
        RestClient.builder(DataConvert(GiftBannerBeanLs::class.java))
            .url("/packageGameBanner")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken()).success(object : ISuccess<GiftBannerBeanLs> {
                override fun onSuccess(response: GiftBannerBeanLs?) {
                    val list = response?.list
                    if (response == null || list == null || list.isEmpty()) {
                        mHeader?.setBannerVisibility(View.GONE)
                    } else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        mHeader?.adapter?.addAll(list)
                    }
                }
            }).error(object : IError{
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }).build().post()
    }

    /**
     * Every outcome ends by calling getGiftBanner, so the banner request is only sent after the
     * package request completes.
     */
    private fun getGiftPackage() {
        RestClient.builder(DataConvert(GiftBagEntity::class.java)).params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken()).url("/package").success(object : ISuccess<GiftBagEntity> {
                override fun onSuccess(response: GiftBagEntity?) {

                    // This runs before loadData, so the banner request is already sent by the time
                    // the rows change.
                    getGiftBanner()

                    // 设置浮窗的显示
                    SevenPlayXF.getInstance().setFloat(response?.user?.yz ?: 0, response?.user?.vip ?: 0)

                    // The floating window gets yz and vip, each 0 when the response or its user is
                    // null.
                    loadData(response)
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {

                    getGiftBanner()

                    mLoading?.let {
                        // On a server error the StateLayout shows the server's message; on a
                        // transport failure it shows the no-network string.
                        it.setErrorTextEx(msg)
                    }
                    mLoading?.let {
                        it.showError()
                    }
                }
            }).failure(object : IFailure {
                override fun onFailure() {

                    getGiftBanner()

                    mLoading?.let {
                        it.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    }
                    mLoading?.let {
                        it.showError()
                    }
                }
            }).build().post()
    }

    /**
     * A null response or null gift list adds no rows. Rows are appended after any already in
     * mLsMap. Example: three gifts on a first load give three rows and showContent; a null gift
     * list with mLsMap still empty sets the no-gift text and calls showEmpty.
     */
    private fun loadData(response: GiftBagEntity?) {
        response?.let {

            it.gift?.let {
                for (gbp in it) {
                    mLsMap.add(mutableMapOf(mData to gbp, icon to gbp.icon,
                        title to gbp.name, info to gbp.info))
                }
            }
        }

        mAdapter?.let {
            it.notifyDataSetChanged()
        }

        if (mLsMap.isEmpty()) {
            mLoading?.let {
                it.emptyText = SevenPlaySDK.getContext().getString(R.string.str_not_gift_bag)
            }
            mLoading?.let {
                it.showEmpty()
            }
        } else {
            mLoading?.showContent()
        }
    }

    override fun pageId(): Int {
        return 1
    }
}
