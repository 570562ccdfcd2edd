/*
 * Runs SDK init intents below Android 8.0 through a plain IntentService started with startService.
 */
package com.example.qiwan.sdk.main.init

import android.app.IntentService
import android.content.Context
import android.content.Intent

class GameInitIntentService : IntentService("GameInitIntentService") {
    @Deprecated("Deprecated in Java")
    override fun onHandleIntent(intent: Intent?) {
        // Passes this service as the Context to the two-argument onHandleWork that the job variant
        // also calls.
        onHandleWork(this@GameInitIntentService, intent)
    }

    companion object {
        @JvmStatic
        fun onStart(context: Context,intent:Intent){
            context.startService(intent)
        }
    }


}
