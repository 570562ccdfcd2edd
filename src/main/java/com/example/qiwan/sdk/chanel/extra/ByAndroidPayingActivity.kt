/*
 * Has no screen of its own: onCreate hands the order JSON to the payment provider, stores the
 * provider's answer as the result and finishes at once.
 */
package com.example.qiwan.sdk.chanel.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.example.qiwan.sdk.chanel.paying.model.Constants
import standin.pay.PaymentProviderStandIn

/**
 * Pays an order through the app payment provider (modes zfypay, alipay, miniprogram, pribetra) and
 * returns its answer as [Constants.PAY_WEB_VIEW_RESULT], which PayHelper's result launcher reads.
 */
class ByAndroidPayingActivity : Activity() {

    companion object {
        private const val EXTRA_ORDER = "order"

        /**
         * [json] is `{payType, dataJson}`, dataJson being the whole `/pay` reply.
         */
        @JvmStatic
        fun createIntent(context: Context, json: String): Intent {
            return Intent(context, ByAndroidPayingActivity::class.java).putExtra(EXTRA_ORDER, json)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra is passed on as an empty string.
        val paid = PaymentProviderStandIn.pay(intent.getStringExtra(EXTRA_ORDER) ?: "")
        // RESULT_OK is set whatever the answer is, so the caller must read PAY_WEB_VIEW_RESULT to
        // know whether the order was paid.
        setResult(RESULT_OK, Intent().putExtra(Constants.PAY_WEB_VIEW_RESULT, paid))
        finish()
    }
}
