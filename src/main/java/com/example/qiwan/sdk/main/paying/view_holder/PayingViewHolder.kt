/*
 * setParam must come before initView; without a param, initView returns at once and registers
 * nothing. initView makes this holder PayHelper's listener, shows the progress view and requests
 * the channels. A channel click sets payType and starts the payment, and the outcome arrives in
 * onResult. Both onResult and the lifecycle's destroy call release, which detaches PayHelper only
 * while PayHelper still points at this holder.
 */
package com.example.qiwan.sdk.main.paying.view_holder

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.play_param.PlayingParam
import com.example.qiwan.sdk.base.paying.OnPlayResultListener
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.chanel.paying.PayHelper
import com.example.qiwan.sdk.chanel.paying.model.PayBeanList
import com.example.qiwan.sdk.main.paying.PayingDelegate

/**
 * The pay screen's panel: the order, then one button per pay channel from `/payments`. It is
 * PayHelper's result listener and hands the result on to the game's IPayListener, then closes the
 * screen (this is the bottom layer, so removing it finishes PayingActivity).
 */
class PayingViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), OnPlayResultListener {

    private var mParam: PlayingParam? = null
    private var mChannels: LinearLayout? = null
    private var mProgress: View? = null

    override fun getLayoutId(): Int = R.layout.main_paying_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            // Width comes from a dimension resource, and the gravity centres the panel in its
            // parent.
            it.width = mContext.resources.getDimensionPixelSize(R.dimen.pay_panel_width)
        }
    }

    fun setParam(param: PlayingParam) {
        mParam = param
    }

    override fun initView() {
        val param = mParam ?: return
        mContentView?.findViewById<TextView>(R.id.mPayOrderInfo)?.text =
            mContext.getString(R.string.pay_order_info, param.info, param.money)
        mChannels = mContentView?.findViewById(R.id.mPayChannels)
        mProgress = mContentView?.findViewById(R.id.mPayProgress)

        PayHelper.getInstance().setPlayResultListener(this)
        onShowDialog(true)
        // On success the channels become buttons. On error the progress is hidden and the message
        // toasted, and the list stays empty.
        PayHelper.getInstance().getPayListChanel(param, { onChannels(it) }, { _, msg ->
            onShowDialog(false)
            ToastView.toastInfo(mContext, msg)
        })
    }

    /**
     * A null reply or a null list only hides the progress. Each call appends, so buttons from an
     * earlier reply are kept.
     */
    private fun onChannels(response: PayBeanList?) {
        onShowDialog(false)
        response?.list?.forEach { channel ->
            mChannels?.addView(Button(mContext).apply {
                text = channel.name
                setOnClickListener { onChoose(channel.payType) }
            })
        }
    }

    private fun onChoose(payType: String?) {
        val param = mParam ?: return
        // A channel without a payType is sent as "".
        param.payType = payType ?: ""
        onShowDialog(true)
        // PayHelper registers its result launcher on this context, the PayingActivity.
        PayHelper.getInstance().toPay(mContext, param)
    }

    /**
     * Hides the progress, toasts msg and tells the game's listener if one is set. It releases
     * PayHelper before removing the panel.
     */
    override fun onResult(success: Boolean, msg: String) {
        onShowDialog(false)
        ToastView.toastInfo(mContext, msg)
        val listener = PayingDelegate.getInstance().getIPayListener()
        if (success) listener?.success() else listener?.error()
        release()
        removeFromParent()
    }

    /**
     * The user backed out of the pay page: stay on the channel list.
     */
    override fun onVanish() {
        onShowDialog(false)
    }

    override fun onShowDialog(show: Boolean) {
        mProgress?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Other events only reach the base class.
     */
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(owner, event)
        // Closed by Back or a tap outside: no result for this order.
        if (event == Lifecycle.Event.ON_DESTROY) {
            release()
        }
    }

    /**
     * PayHelper keeps its result launcher on the activity it first saw; drop it (and this
     * listener) so the next payment registers on its own PayingActivity.
     */
    private fun release() {
        val helper = PayHelper.getInstance()
        // This identity check stops a holder that has since been replaced from clearing or
        // destroying PayHelper while another holder still uses it.
        if (helper.getPlayResultListener() === this) {
            helper.setPlayResultListener(null)
            helper.onDestroy()
        }
    }
}
