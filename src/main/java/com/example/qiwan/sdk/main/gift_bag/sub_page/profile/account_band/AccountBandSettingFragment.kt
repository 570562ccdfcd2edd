/*
 * Shows which third-party and mobile accounts are bound to the current user, along with a list of
 * titled questions, and lets the user bind or unbind each account. After lazy initialization it
 * posts to "/accountList" and fills two grid adapters from the response. Tapping a grid item
 * dispatches by its id to a provider login flow (Facebook, LINE, Google, Twitter) or to a
 * mobile-binding popup. A provider login result is posted to "/accountThird" as a bind or unbind,
 * and a successful change or a finished mobile bind triggers a new "/accountList" request so the
 * grid shows the new state. Views and adapters are set in onInitView, and the request callbacks
 * reach them only through nullable fields.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.IFailure
import com.example.qiwan.sdk.base.net_work.callback.ISuccess
import com.example.qiwan.sdk.base.net_work.callback.ISuccessJsonRaw
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.uitl.otherlogin.LoginData
import com.example.qiwan.sdk.base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.base.widgets.xview.adapter.CommAdapter
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.SevenPlayTwitterManager
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean.AccountBandSettingData
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean.AccountBandSettingList
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.example.qiwan_sdk_base.widgets.xview.adapter.XQuickViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class AccountBandSettingFragment : SevenPlayBaseFragment(), View.OnClickListener {
    /**
     * Grid of bindable accounts; like the other view fields it stays null until onInitView runs,
     * so the safe calls in fillData do nothing before then.
     */
    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null

    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    /**
     * Switches between loading, content and error for the "/accountList" request only;
     * "/accountThird" uses the request builder's loader instead.
     */
    private var mLoading: StateLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.main_account_band_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The single-id array lets more views share this click listener by adding ids; only
        // mNavBack is handled in onClick.
        for (id in intArrayOf(R.id.mNavBack)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        // Each row's icon follows isLogin(): "1" means bound and shows the logIn image, anything
        // else shows noLogin, falling back to an empty string when it is null.
        funListAdapter =
            object : CommAdapter<AccountBandSettingList>(_mActivity, R.layout.main_account_band_setting_fun_list) {
                override fun convert(helper: XQuickViewHolder?, item: AccountBandSettingList?, position: Int) {
                    // The whole chain is skipped when helper is null.
                    helper?.setText(R.id.mTxt, item?.name)
                        ?.setImgNet(
                            R.id.mImg,
                            if (item?.isLogin() == "1") {
                                item?.logIn
                            } else {
                                item?.noLogin ?: ""
                            }
                        )
                        ?.setOnClickListener { view ->
                            // Ignore rapid repeated taps
                            if (DebouncingUtils.isValid(view)) {
                                onFunEvent(item)
                            }
                        }
                }
            }
        funList?.setAdapter(funListAdapter)


        questionListAdapter =
            object : CommAdapter<AccountBandSettingQuestion>(_mActivity, R.layout.main_account_band_setting_question_list) {
                override fun convert(helper: XQuickViewHolder?, item: AccountBandSettingQuestion?, position: Int) {
                    helper?.setText(R.id.mTitle, item?.title)
                        ?.setText(R.id.mDesTv, item?.description)
                }
            }
        questionList?.setAdapter(questionListAdapter)
    }

    /**
     * Dispatches on the item's id string: "1", "2", "3" and "5" run a provider login and pass its
     * LoginData to accountThird, while "4" opens the mobile popup and only reloads the list. A
     * null item or any other id does nothing.
     */
    fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        when (item?.id) {
            "1" -> {
                onFaceBook {
                    accountThird(item, it)
                }
            }

            "2" -> {
                onLine {
                    accountThird(item, it)
                }
            }

            "3" -> {
                onGoogle {
                    accountThird(item, it)
                }
            }

            "4" -> {
                onMobile {
                    requestBandSetting()
                }
            }

            "5" -> {
                onTwitter {
                    accountThird(item, it)
                }
            }
        }
    }

    private fun onTwitter(result: (LoginData) -> Unit) {
        // Only success is overridden here, so result runs only after a successful Twitter login.
        SevenPlayTwitterManager.getInstance().logIn(_mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback {
            override fun success(loginData: LoginData) {
                result(loginData)
            }
        })
    }

    /**
     * The popup reports its outcome through isBindOver, read on dismiss. result runs only when
     * binding finished, so closing the popup early skips the reload.
     */
    private fun onMobile(result: () -> Unit) {
        val pop = AccountBandWithMobilePop(_mActivity)
        XPopup.Builder(_mActivity)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (pop.isBindOver) {
                        result()
                    }
                }
            })
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .moveUpToKeyboard(false)
            .asCustom(pop).show()
    }

    /**
     * The request type follows the item's current state: an item with isLogin() == "1" sends
     * "unbind", any other sends "bind", so tapping the same row toggles it. login_type is the
     * item's name lowercased, for example "Google" becomes "google". On success the body is
     * ignored and the list is reloaded. An API error toasts the server message, and a transport
     * failure toasts the no-network string.
     */
    private fun accountThird(item: AccountBandSettingList, loginData: LoginData) {
        RestClient.builder(DataConvert<String>(String::class.java))
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("type", item.let { if (it.isLogin() == "1") "unbind" else "bind" })
            .params("login_type", item.let { it.name.lowercase() })
            .params("openid_login_type", loginData.mOpenID)
            .params("nickname", loginData.mNickName)
            .url("/accountThird")
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    requestBandSetting()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(_mActivity, msg)
                }

            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                }
            }).loader(_mActivity)
            .build()
            .post()
    }

    private fun onGoogle(result: (LoginData) -> Unit) {
        // The LoginData produced by the Google flow is passed straight to result.
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onLine(result: (LoginData) -> Unit) {
        // Same pass-through as onGoogle, for the LINE flow.
        LineSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onFaceBook(result: (LoginData) -> Unit) {
        // The Facebook result is registered against _mActivity and forwarded unchanged to result.
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result(it)
        }
    }

    /**
     * The first list request is made here rather than in onInitView, so the views and adapters
     * already exist when the response arrives.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    /**
     * Shared by the first load and every reload after a bind change. It always starts in the
     * loading state and ends in content or error.
     */
    private fun requestBandSetting() {
        mLoading?.showLoading()
        RestClient.builder(DataConvert<AccountBandSettingData>(AccountBandSettingData::class.java))
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .url("/accountList")
            .success(object : ISuccess<AccountBandSettingData> {
                override fun onSuccess(response: AccountBandSettingData?) {
                    mLoading?.showContent()
                    fillData(response)
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    // The message comes from SevenPlaySDK's context rather than _mActivity, unlike
                    // the toasts in accountThird.
                    mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }

            }).build().post()
    }

    /**
     * setMaxItem uses the list size, or 10 when the list is null; for example, a three-item list
     * sets a maximum of 3.
     */
    private fun fillData(response: AccountBandSettingData?) {
        funListAdapter?.replaceAll(response?.list)
        funList?.setMaxItem(response?.list?.size ?: 10)
        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.setMaxItem(response?.questionList?.size ?: 10)
    }


    /**
     * Only the back button is handled, and pop() leaves this fragment.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.mNavBack) {
            pop()
        }
    }

    companion object {
        /**
         * Kept at 23 characters, the length limit that older Android versions place on log tags.
         */
        private const val TAG = "AccountBandSettingFragm"

        /**
         * Attaches an empty Bundle as arguments, so nothing is read from it in this class.
         */
        fun newInstance(): AccountBandSettingFragment {
            val args = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
