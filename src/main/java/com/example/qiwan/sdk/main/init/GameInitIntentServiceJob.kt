/*
 * Runs the same SDK init intents on Android 8.0 and later, queued through JobIntentService instead
 * of startService.
 */
package com.example.qiwan.sdk.main.init

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

class GameInitIntentServiceJob : JobIntentService() {

    companion object{
        @JvmStatic
        fun onStart(context: Context,intent:Intent){
            JobIntentService.enqueueWork(context,GameInitIntentServiceJob::class.java, JOB_ID, intent)
        }
        /**
         * Every enqueueWork call for this class must use this one job ID.
         */
        private const val JOB_ID=100000
    }

    override fun onHandleWork(intent: Intent) {
        onHandleWork(this@GameInitIntentServiceJob, intent)
    }
}
