/*
 * Shows the signed-in user's profile as a header view above a list of function rows, reloaded from
 * "/userMainCenter" each time the page becomes visible. getUserProfile posts uid and token, and on
 * success passes the bean to upData. upData stores the bean, refreshes the header and rebuilds
 * mLsMap, the row maps that the SimpleAdapter reads through the key constants. onItemClick maps a
 * tapped row back to its stored entry, then opens a sub-page by entry id or clears the cache and
 * reloads. The loading and error states appear only while mProfileBean is null, so a failed
 * refresh keeps the content already shown.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter

import com.blankj.utilcode.util.DebouncingUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.acache.ACache
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.uitl.netUrl
import com.example.qiwan.sdk.base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.AccountBandSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting.AccountSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.PasswordSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg.SysMsgFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment

/**
 * Serves as a gift-bag sub-page through the icon, title and pageId overrides, and is also its own
 * list click listener.
 */
class ProfileFragment : SevenPlayBaseFragment(), GiftBagSubPageIdeal, AdapterView.OnItemClickListener {

    companion object {
        private val TAG = ProfileFragment::class.java.simpleName

        /**
         * Map keys for each row; the first three are bound to views through mFrom and mTo.
         */
        private const val mAvatar = "mAvatar"
        private const val mTitle = "mTitle"
        private const val mTitleEx = "mTitleEx"

        /**
         * Not bound to any view; it carries the row's UserProfileFun so that onItemClick can
         * recover it.
         */
        private const val mData = "mData"

        fun newInstance(): ProfileFragment {
            val bundle = Bundle().apply {

            }
            val fragment = ProfileFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mLoading: StateLayout? = null
    private var mProfileHeaderView: ProfileHeaderView? = null
    private var mListView: ListView? = null
    private var mAdapter: SimpleAdapter? = null

    private val mLsMap by lazy {
        arrayListOf<Map<String, Any?>>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int {
        return R.layout.main_profile_fragment
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_profile
    }

    override fun title(): Int {
        return R.string.gift_floating_profile
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        // Needs an Activity context because ProfileHeaderView.switchAccount casts its context to
        // Activity; the !! throws if the fragment is not attached.
        mProfileHeaderView = ProfileHeaderView(_mActivity!!)
        mLoading?.setNoBackground(true)
        val layoutResource = R.layout.main_profile_fragment_item_list
        val mFrom = arrayOf(mAvatar, mTitle, mTitleEx)
        val mTo = intArrayOf(R.id.mAvatar, R.id.mTitle, R.id.mTitleEx)
        // The adapter is built over the same mLsMap instance, so upData mutates that list and then
        // calls notifyDataSetChanged instead of creating a new adapter.
        mAdapter = object : SimpleAdapter(_mActivity, mLsMap, layoutResource, mFrom, mTo) {
            override fun setViewImage(v: ImageView?, value: String?) {
                super.setViewImage(v, value)
                // After the default handling, the value is also loaded as a network image; a null
                // value becomes an empty string.
                v?.netUrl(value ?: "")
            }
        }
        mListView?.adapter = mAdapter
        // The header takes list position 0, which is why onItemClick subtracts headerViewsCount.
        mListView?.addHeaderView(mProfileHeaderView)

        mProfileHeaderView?.apply {
            // Debounced on the fragment's root view, so quick repeated taps on the notification
            // icon open at most one message page.
            mIntoSysMsg = {
                if (DebouncingUtils.isValid(requireView()))
                    start(SysMsgFragment.newInstance())
            }
        }

        mListView?.onItemClickListener = this
    }

    override fun onRootView(): View {
        return requireView()
    }

    private var onViewOpened = false  //是否呈现状态
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    /**
     * Every time the page becomes visible it fetches again, so returning from a sub-page refreshes
     * the header and rows.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()

        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    private var mProfileBean: UserProfileBean? = null
    private fun getUserProfile() {
        // The spinner shows only on the first load; later refreshes update silently over the
        // existing content.
        if (mProfileBean == null) {
            mLoading?.showLoading()
        }
        RestClient.builder(DataConvert(UserProfileBean::class.java))
            .url("/userMainCenter")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<UserProfileBean> {
                override fun onSuccess(response: UserProfileBean?) {
                    mLoading?.showContent()
                    upData(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    // The error text and error state replace content only when no profile has
                    // arrived yet; otherwise the failure is only logged.
                    if (mProfileBean == null) {
                        mLoading?.apply {
                            setErrorTextEx(msg)
                        }
                        mLoading?.showError()
                    }
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    if (mProfileBean == null) {
                        mLoading?.apply {
                            setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                        }
                        mLoading?.showError()
                    }
                }
            })
            .build()
            .post()
    }

    private fun upData(response: UserProfileBean?) {
        // A null response also clears mProfileBean, so the next error would show the error state
        // again.
        mProfileBean = response
        mProfileHeaderView?.upData(response)
        mLsMap.clear()
        mProfileBean?.list?.forEach {
            // The row with id "5" has its description replaced by the current ACache size as a
            // human-readable string, so the value shown comes from the device and not from the
            // server.
            if(it.id == "5"){
                it.description = Formatter.formatFileSize(SevenPlaySDK.getContext(),ACache.get().cacheSize())
            }
            mLsMap.add(
                mapOf(
                    mAvatar to it.images,
                    mTitle to it.name,
                    mTitleEx to it.description,
                    mData to it
                )
            )
        }
        mAdapter?.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // For example, with one header a tap at position 1 maps to index 0, and a tap on the
        // header gives -1, which returns early.
        val mPosition = position - (mListView?.headerViewsCount ?: 0)
        if(mPosition < 0){
            return
        }
        val mItem = mLsMap[mPosition][mData] as UserProfileFun
        //Profile列表详情跳转入口
        Log.d("ProfileFragment", "onItemClick: mItem.id ${mItem.id}")
        Log.d("ProfileFragment", "onItemClick: mItem.name ${mItem.name}")
        // Ids "1" to "4" open a sub-page, debounced on the tapped row or else on the root view;
        // ids not listed here do nothing.
        when (mItem.id) {
            "4" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(MyHistoryFragment.newInstance(SevenPlaySDK.getContext().getString(R.string.m_on_line_issue)))
                }
            }
            "1" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountSettingFragment.newInstance(mItem.name))
                }
            }
            "2" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(PasswordSettingFragment.newInstance())
                }
            }
            "3" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountBandSettingFragment.newInstance())
                }
            }
            "5" -> {
                // Clearing first and then refetching makes upData recompute the size shown in the
                // "5" row.
                ACache.get().clear()
                getUserProfile()
            }
        }
    }

    override fun pageId(): Int {
        return 4
    }
}
