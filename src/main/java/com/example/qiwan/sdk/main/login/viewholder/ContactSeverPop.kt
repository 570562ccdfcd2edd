/*
 * Shows a centered popup listing customer-contact channels in a grid, each with a
 * copy-to-clipboard action. onCreate wires the adapter and retry listener, then calls getInfo. If
 * the game API configuration is not loaded yet, getInfo shows loading and registers a "GameApi"
 * callback that re-enters getInfo or shows the error state. Once the configuration is present,
 * fillData builds rows from it. System UI is hidden again when the popup dismisses.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.uitl.hideSysUI
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.base.widgets.xview.adapter.CommAdapter
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.util.callback.CallbackManager
import com.example.qiwan_sdk_base.widgets.xview.adapter.XQuickViewHolder
import com.lxj.xpopup.core.CenterPopupView
import kotlin.math.max

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    private var mLoadingLayout: LoadingLayout? = null
    private var mXGridLayout: XGridLayout? = null


    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)

        // The anonymous adapter forwards binding to onConvert so row binding can use this popup's
        // members.
        mAdapter = object :
            CommAdapter<ContactSeverBean>(context, R.layout.main_login_contact_sever_item_pop) {
            override fun convert(
                holder: XQuickViewHolder?,
                item: ContactSeverBean?,
                position: Int
            ) {
                onConvert(holder, item, position)
            }
        }

        mXGridLayout?.apply {
            adapter = mAdapter
        }

        // The retry button runs the same getInfo path as the first load, including re-registering
        // the wait callback.
        mLoadingLayout?.setMRetryListener {
          this.getInfo()
        }
        getInfo()
        findViewById<View>(R.id.onDismiss)?.setOnClickListener(this)
    }

    private fun onConvert(
        holder: XQuickViewHolder?,
        item: ContactSeverBean?,
        position: Int
    ) {
        holder?.apply {
            // A null item binds resource 0 and an empty title rather than skipping the row.
            setImgRes(R.id.mIcon, item?.icon ?: 0)
                ?.setText(R.id.mTitle, item?.mTitle ?: "")
                ?.setOnClickListener(R.id.mCopy, {
                    // The copied text is the contact value shown as the row title, not a label.
                    ClipboardUtils.copyText(item?.mTitle ?: "")
                    ToastView.toastInfo(
                        this@ContactSeverPop.context,
                        SevenPlaySDK.getContext().getString(R.string.seven_play_copy)
                    )
                })
        }
    }

    private fun getInfo() {
        if (SevenPlaySDK.getConfigurator().getGameApiUrl() == null) {
            mLoadingLayout?.showLoading()
            // Each pass through this branch adds a new callback. True calls getInfo again, which
            // shows content if the configuration now exists or waits again. False shows the error
            // view. Null or non-Boolean arguments are ignored, leaving the loading view up.
            CallbackManager.getInstance().addCallback("GameApi") { args ->
                args?.let {
                    if (it is Boolean) {
                        if (it) {
                            this@ContactSeverPop.getInfo()
                        } else {
                            mLoadingLayout?.showError()
                        }
                    }
                }
            }
        } else {
            mLoadingLayout?.showContent()
            fillData()
        }

    }

    /**
     * Takes only the first entry of each list, in email, line, wechat order, and skips null or
     * empty lists. For example, email ["a@b"], line null and wechat ["w1","w2"] give two rows,
     * email then "w1", and a max item count of 2.
     */
    private fun fillData() {
        val apiEntity = SevenPlaySDK.getConfigurator().getGameApiUrl()
        val datas: MutableList<ContactSeverBean> = ArrayList()
        apiEntity?.email?.let {
            if (it.isNotEmpty()) {
                datas.add(ContactSeverBean(R.mipmap.main_email_icon, it[0]))
            }
        }
        apiEntity?.line?.let {
            if (it.isNotEmpty()) {
                datas.add(ContactSeverBean(R.mipmap.main_line_icon, it[0]))
            }
        }
        apiEntity?.wechat?.let {
            if (it.isNotEmpty()) {
                datas.add(ContactSeverBean(R.mipmap.main_weichat_icon, it[0]))
            }
        }
        mAdapter?.replaceAll(datas)
        mXGridLayout?.setMaxItem(datas.size)
    }


    override fun getImplLayoutId(): Int {
        return R.layout.main_login_contact_sever_pop
    }

    override fun getMaxWidth(): Int {
        // Uses the longer screen side, so the limit does not change with orientation. For example,
        // 1080x1920 gives 1920 * 0.6 = 1152 px.
        val screenSize = max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        return (screenSize * 0.6f).toInt()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.onDismiss -> {
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // hideSysUI is called on the popup's context each time it closes, after the base dismissal
        // work.
        context.hideSysUI()
    }
}
