/*
 * Starts the backend server on the port of the SDK's seven_play_server_url resource and makes a
 * Robolectric activity current. It then calls MainAgent's onCreate, initialize, reserveCallback
 * and login in turn and prints each event the listener receives.
 */
package com.rensarix.game

import android.app.Activity
import android.os.Looper
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.nirvana.android.ActivityManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

/**
 * A short host example: it does the channel framework's part (a game activity made current,
 * MainAgent created and called) under Robolectric against the server stand-in, and prints the
 * events the SDK hands back. Run: `mvn test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        val app = SevenPlaySDK.getContext()
        val server = BackendServer.start(android.net.Uri.parse(app.getString(R.string.seven_play_server_url)).port)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityManager.setActivity(game)
        val agent = MainAgent()
        agent.setEventListener { name, data -> println("event $name: $data") }
        agent.onCreate(null)
        agent.initialize()
        // The data field holds a second JSON object, escaped as a string inside the outer one,
        // that maps keys to price strings.
        agent.reserveCallback("""{"y_type":"dollar_json","data":"{\"30\":\"4.99\",\"68\":\"9.99\"}"}""")
        agent.login("")
        // Idling the main looper runs the tasks queued on it, so anything that login posted there
        // has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity is null when no activity was started, so the safe calls print null
        // in that case.
        println("the SDK opened: " + shadowOf(app).nextStartedActivity?.component?.className)
        server.stop()
    }
}
