/*
 * Hosts the payment panel. entry() passes a PlayingParam as the "mParam" extra, and onCreate hands
 * it to a PayingViewHolder attached to the ViewHolderPanelView container. Tapping mPayingZone or a
 * holder call to removeAllFromParent finishes the activity, and onDestroy calls payingEnd on
 * SevenPlaySDK.onPaying().
 */
package com.example.qiwan.sdk.main.paying

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.SevenPlayBaseActivity
import com.example.qiwan.sdk.base.bean.play_param.PlayingParam
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ContentViewProxy
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.paying.view_holder.PayingViewHolder

class PayingActivity : SevenPlayBaseActivity(),ContentViewProxy {
    private var mRootContainer: ViewHolderPanelView?=null
    companion object{
        @JvmStatic
        fun entry(mActivity: Activity, mParam: PlayingParam){
            val mIntent=Intent(mActivity, PayingActivity::class.java).apply {
                putExtra("mParam",mParam)
            }
            mActivity.startActivity(mIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_seven_play_pay_activity_frame)
       // The cast throws if the extra is missing, so the activity must be started through entry().
       val mParam= intent.getSerializableExtra("mParam") as PlayingParam
        mRootContainer= findViewById(R.id.mPayingContainer)
        mRootContainer?.let {
           val mPayingViewHolder=PayingViewHolder(this, it)
            mPayingViewHolder.setParam(mParam)
            // The activity itself is passed as the ContentViewProxy, which lets the holder close
            // it through removeAllFromParent.
            mPayingViewHolder.addToParent(this)
        }
        findViewById<View>(R.id.mPayingZone).setOnClickListener {   finish()        }
    }
    override fun onBackPressedSupport() {
        // 当前内容页有上一级页面时不处理返回
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }
    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, whether from finish, back or the system.
        SevenPlaySDK.onPaying().payingEnd()
    }
}
