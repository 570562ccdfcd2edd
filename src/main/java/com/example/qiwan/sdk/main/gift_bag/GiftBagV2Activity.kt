/*
 * Starts with the frame fragment and listens through the local broadcast manager; when the
 * receiver fires, the activity finishes. The receiver's listener and registration last exactly as
 * long as the activity, from onCreate to onDestroy.
 */
package com.example.qiwan.sdk.main.gift_bag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.qiwan.sdk.base.SevenPlayBaseActivity
import com.example.qiwan.sdk.main.gift_bag.receiver.GiftBagV2Receiver
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagV2FrameFragment

/**
 * The user center: the page frame started on the profile page. It closes when the token expires.
 */
class GiftBagV2Activity : SevenPlayBaseActivity() {

    companion object {
        /**
         * Takes an Activity so that startActivity needs no FLAG_ACTIVITY_NEW_TASK.
         */
        fun entryUserCenter(activity: Activity) {
            activity.startActivity(Intent(activity, GiftBagV2Activity::class.java))
        }
    }

    private val mReceiver = GiftBagV2Receiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity gets its fragments back from the FragmentManager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, GiftBagV2FrameFragment.newInstance(true))
                .commit()
        }
        mReceiver.setListenerReceiver { finish() }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mReceiver, GiftBagV2Receiver.getIntentFilter())
    }

    override fun onDestroy() {
        // These two calls undo the two steps in onCreate, so the receiver no longer reaches this
        // activity once it is destroyed.
        mReceiver.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
        super.onDestroy()
    }
}
