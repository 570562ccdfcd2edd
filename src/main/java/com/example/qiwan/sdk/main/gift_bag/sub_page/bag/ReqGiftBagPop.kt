/*
 * A popup that sends the claim request as soon as it is created, so the id must be set before the
 * popup is shown. The reply then fills the message line and, on success, reveals the copy button.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.uitl.ToastView
import com.lxj.xpopup.core.CenterPopupView
import org.json.JSONObject

/**
 * Claims the gift package [setGiftId] names (`/packageReceive`) and shows its code, which the copy
 * button puts on the clipboard; a refusal shows the server's message instead.
 */
class ReqGiftBagPop(context: Context) : CenterPopupView(context) {

    private var mGiftId = ""

    fun setGiftId(id: String): ReqGiftBagPop {
        mGiftId = id
        return this
    }

    override fun getImplLayoutId() = R.layout.main_req_gift_bag_pop

    override fun onCreate() {
        super.onCreate()
        // Both views are looked up before the request so the callbacks can write to them.
        val mMsg = findViewById<TextView>(R.id.mGiftMsg)
        val mCopy = findViewById<View>(R.id.mGiftCopy)
        RestClient.builder(DataConvert())
            .url("/packageReceive")
            .params("id", mGiftId)
            .successJsonRaw { response ->
                val code = JSONObject(response ?: "{}").optString("code")
                // A null reply parses as an empty object, so the code is "" and the copy button
                // still appears.
                mMsg.text = code
                mCopy.visibility = View.VISIBLE
                mCopy.setOnClickListener {
                    // Copies the same code shown above, captured when the reply arrived.
                    ClipboardUtils.copyText(code)
                    ToastView.toastInfo(context, context.getString(R.string.seven_play_copy))
                }
            }
            .error { _, msg -> mMsg.text = msg }
            .failure { mMsg.setText(R.string.str_not_network) }
            .build()
            .post()
    }
}
