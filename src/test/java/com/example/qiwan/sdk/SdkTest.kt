/*
 * Base class for the Robolectric tests. Before each test it starts the shared BackendServer once
 * per process and clears the recorded jobs. It also resets AppMonitor, sets a new game Activity on
 * ActivityManager, and creates MainAgent with a listener that records "name:data". After each test
 * it waits for RestClient's OkHttp calls to end and tears Glide down. The helpers run init jobs,
 * open the activity the SDK started, click or type in views, and post to the server directly.
 */
package com.example.qiwan.sdk

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.main.app_monitor.AppMonitor
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.init.GameInitIntentServiceJob
import com.nirvana.android.ActivityManager
import com.rensarix.game.MainAgent
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import standin.backend.BackendServer

/**
 * The host's part for every test: the server stand-in on this machine, a game activity made
 * current in the `com.nirvana` stand-in, and a `MainAgent` whose events land in [events].
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SdkTest.RecordingJobScheduler::class])
abstract class SdkTest {

    /** Keeps the work that JobIntentService hands to the JobScheduler, which Robolectric does not run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class RecordingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        /**
         * Each work intent is recorded before the shadow's own enqueue, so jobs keeps them in the
         * order they arrived.
         */
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            jobs += work.intent
            return super.enqueue(job, work)
        }
    }

    companion object {
        /**
         * Shared by every test in the process; startHost clears it and runJobs empties it.
         */
        val jobs = mutableListOf<Intent>()
        /** The server address the SDK's settings name, on this machine. */
        val serverUrl: String by lazy { SevenPlaySDK.getContext().getString(R.string.seven_play_server_url) }
        /**
         * Started on serverUrl's port the first time any test touches it, and kept for the rest of
         * the process.
         */
        val server: BackendServer by lazy { BackendServer.start(Uri.parse(serverUrl).port) }
    }

    protected lateinit var game: Activity
    protected val agent = MainAgent()
    protected val events = mutableListOf<String>()

    @Before
    fun startHost() {
        // Reading the lazy value starts the server, but only on the first test.
        server
        jobs.clear()
        // AppMonitor registers once per process; Robolectric gives every test a new Application.
        AppMonitor::class.java.getDeclaredField("isInit").apply { isAccessible = true }.set(AppMonitor.get(), false)
        AppMonitor.get().initialize()
        // setup takes the activity through create, start and resume.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityManager.setActivity(game)
        agent.setEventListener { name, data -> events += "$name:$data" }
        // The listener is set before onCreate, so events raised during onCreate are recorded too.
        agent.onCreate(null)
    }

    /** Lets this test's requests end and their replies run, so none reaches the next test. */
    @After
    fun drainRequests() {
        // Reads the Lazy behind RestClient's client by reflection, so checking it does not create
        // a client when no request ran.
        val client = RestClient::class.java.getDeclaredField("client\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        // Waits only when the client exists, and stops once OkHttp's dispatcher has no running
        // calls.
        if (client.isInitialized()) waitUntil("requests to end") { (client.value as OkHttpClient).dispatcher.runningCallsCount() == 0 }
        // Runs the replies that finished calls posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Glide keeps one instance (and disk cache folder) per process; Robolectric gives every test a new app.
        Glide.tearDown()
    }

    /** Runs the main looper until [done] holds, for at most ten seconds. */
    protected fun waitUntil(what: String, done: () -> Boolean) {
        // Ten seconds of wall time. Each round idles the main looper and tests done, then sleeps
        // 10 ms so background requests can move on.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Throws IllegalStateException naming what, which fails the test.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Runs the recorded init jobs through the SDK's own JobIntentService. */
    protected fun runJobs() {
        // A fresh service instance; onHandleWork is called through reflection with its access
        // opened.
        val service = Robolectric.buildService(GameInitIntentServiceJob::class.java).create().get()
        val handle = GameInitIntentServiceJob::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }
        // Jobs run in arrival order, and work a job enqueues is appended and run in the same loop.
        while (jobs.isNotEmpty()) handle.invoke(service, jobs.removeAt(0))
    }

    /** The activity the SDK started last, created and resumed. */
    protected fun <T : Activity> started(type: Class<T>): T {
        // Takes the next started-activity intent off the application's shadow, so each call uses
        // up one.
        val intent = shadowOf(SevenPlaySDK.getContext()).nextStartedActivity
        // Fails when nothing was started, or when a different activity class was started.
        check(intent?.component?.className == type.name) { "started ${intent?.component}, not $type" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * check fails when the view has no click listener, because performClick then returns false.
     */
    protected fun click(root: View, id: Int) = check(root.findViewById<View>(id).performClick())

    protected fun type(root: View, id: Int, text: String) = root.findViewById<EditTextWithDeleteV2>(id).setText(text)

    protected fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** Posts to the server stand-in directly, as another client would; answers its `data`. */
    protected fun serverPost(path: String, vararg params: Pair<String, String>): JSONObject? {
        // A form-encoded body with one field per pair.
        val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("$serverUrl$path").post(body).build()
        OkHttpClient().newCall(request).execute().use {
            // Returns the reply's data object, or null when it has none; use closes the response.
            return JSONObject(it.body!!.string()).optJSONObject("data")
        }
    }
}
