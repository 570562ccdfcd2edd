/*
 * Drives the SDK entry points as a game would, through agent calls and activity lifecycles against
 * the test server. It covers init and config fetch, the floating ball, the welcome toast, update
 * prompts, token expiry, role reports, exit, logout, login reuse and crash reporting. logIn
 * creates a guest through /tourist and stores it as the current user. resume sets up a fresh
 * Activity, which the SDK sees as the game coming to the front. Results are checked through the
 * events the game receives, the toasts, dialogs and started activities that Robolectric shadows,
 * and the server's state.
 */
package com.example.qiwan.sdk.main.entry

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class EntryJobsTest : SdkTest() {

    private val app get() = SevenPlaySDK.getContext()
    private val config get() = SevenPlaySDK.getConfigurator()

    /** A new guest account on the server, stored as the logged-in user after [edit]. */
    private fun logIn(edit: (JSONObject) -> Unit = {}): LogInUser {
        // edit changes the server's reply before it is parsed and stored, for example a version, a
        // force flag or a stale token, while the server's own record stays as it was.
        val json = serverPost("/tourist")!!.apply(edit)
        return Gson().fromJson(json.toString(), LogInUser::class.java).also { UserInfo.saveLogInUser(it) }
    }

    /** The game comes (back) to the front. */
    private fun resume(): Activity =
        Robolectric.buildActivity(Activity::class.java).setup().get().also { waitUntil("idle") { true } }

    /**
     * Flattens a view tree depth-first, parent before children, so dialogs can be searched by
     * their text.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The floating ball: a label put straight on the decor view. */
    private fun ball(a: Activity): TextView? =
        (a.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) } }
            .filterIsInstance<TextView>().firstOrNull()

    /**
     * Role JSON as the game passes it to the report calls; only RoleLevel varies, and the server
     * record is later looked up by user, zone s1 and role r1.
     */
    private fun role(level: String) = """{"RoleID":"r1","RoleLevel":"$level","RoleName":"Hero","ZoneID":"s1",
        "ZoneName":"One","VIP":"0","CreateTime":1,"GuildName":"","UserID":"u","Diamond":0,"roleCapability":"9"}"""

    @Test
    fun initializeTellsTheGameAndFetchesApiAndConfig() {
        agent.initialize()
        assertEquals(listOf("initialized:true"), events)
        config.withGameApiUrl(null).withGameBackground(null) // the Configurator outlives each test
        resume()
        runJobs()
        waitUntil("/api reply") { config.getGameApiUrl() != null }
        runJobs()
        waitUntil("/config reply") { config.getGameBackground() != null }
        assertEquals(listOf("support@sevenplay.example"), config.getGameApiUrl().email)
        assertEquals("$serverUrl/art/game_background.png", config.getGameBackground().gameBackground)
    }

    @Test
    fun floatingBallShowsWhileLoggedInAndOpensTheUserCenter() {
        // With no stored user, resuming shows no ball; after logIn the next resume adds it, and
        // clicking it opens GiftBagV2Activity.
        assertNull(ball(resume()))
        logIn()
        ball(resume())!!.performClick()
        started(GiftBagV2Activity::class.java)
    }

    @Test
    fun floatingBallLeavesWhenTheGamePauses() {
        logIn()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertNotNull(ball(screen.get()))
        // Pausing the same activity removes the ball, so the ball lives only while the game is in
        // front.
        screen.pause()
        assertNull(ball(screen.get()))
    }

    @Test
    fun welcomeHintShowsOnceAfterALogin() {
        // The account must exist on the server so the login form can sign into it; with no stored
        // user, agent.login opens UserLoginActivity.
        serverPost("/register", "user" to "hint_user", "pass" to "secret1")
        agent.login("")
        val root = started(UserLoginActivity::class.java).window.decorView
        root.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        root.findViewById<RadioGroup>(R.id.seven_play_login).check(R.id.seven_play_account_login_btn)
        type(root, R.id.seven_play_account, "hint_user")
        type(root, R.id.seven_play_pass, "secret1")
        click(root, R.id.btn_login)
        waitUntil("login event") { events.any { it.startsWith("login:") } }
        // The hint shows on the first resume after the login event; after ShadowToast.reset clears
        // the record, the second resume must not show it again.
        resume()
        assertEquals("Welcome back, hint_user", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        resume()
        assertNotEquals("Welcome back, hint_user", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updatePromptOnlyForANewerServerVersion() {
        // The stored user carries the SDK's own update number, so no prompt is expected; the next
        // logIn keeps the server's version, which must be newer for the dialog to appear.
        logIn { it.put("version", app.getString(R.string.seven_play_sdk_update_num).toInt()) }
        resume()
        assertNull(ShadowDialog.getLatestDialog())
        val user = logIn()
        resume()
        val popup = ShadowDialog.getLatestDialog().window!!.decorView
        views(popup).first { (it as? TextView)?.text == "Update now" }.performClick()
        val open = shadowOf(app).nextStartedActivity
        // Update now opens the user's download URL with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to user.download, open.action to open.dataString)
    }

    @Test
    fun forcedUpdateCannotBeDeclined() {
        // With force set to 1, Later is hidden and pressing back leaves the dialog showing.
        logIn { it.put("force", 1) }
        resume()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, views(dialog.window!!.decorView).first { (it as? TextView)?.text == "Later" }.visibility)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun expiredTokenLogsTheUserOut() {
        // Only the local copy gets the stale token, so the server rejects the next request; that
        // logs the user out, removes the ball and shows a toast.
        logIn { it.put("token", "stale") }
        val screen = resume()
        runJobs()
        waitUntil("logout event") { "logout:" in events }
        assertTrue(UserInfo.isLoginOut())
        assertNull(ball(screen))
        assertEquals("token expired", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun roleReportsReachTheServer() {
        val user = logIn()
        // Each call reports the level as state plus "0", that is 10, 20 and 30, and the loop waits
        // for the server's state to become 1, 2 and 3 in turn; the final level, 30, comes from the
        // level-up report.
        val reports = listOf(agent::reportCreateRole to "1", agent::reportLoginRole to "2", agent::reportLevelUp to "3")
        for ((report, state) in reports) {
            report(role(state + "0"))
            waitUntil("role state $state") { server.role(user.userid, "s1", "r1")?.get("state") == state }
        }
        assertEquals("30", server.role(user.userid, "s1", "r1")!!["level"])
    }

    @Test
    fun exitTellsTheGame() {
        agent.onExit()
        assertEquals(listOf("exit:"), events)
    }

    @Test
    fun logoutClearsTheSessionAndTellsTheGameOnce() {
        logIn()
        agent.logout("")
        // An always-true condition gives pending work one turn before the checks.
        waitUntil("idle") { true }
        assertTrue(UserInfo.isLoginOut())
        assertEquals(listOf("logout:"), events)
    }

    @Test
    fun loginWhileLoggedInReportsTheStoredUser() {
        val user = logIn()
        // With a user stored, login reports that user to the game and starts no login activity.
        agent.login("")
        waitUntil("login event") { events.isNotEmpty() }
        assertEquals(user.userid, JSONObject(events.single().removePrefix("login:")).getString("userid"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun recordedCrashIsSentOnTheNextConfigRound() {
        logIn()
        // The exception is thrown on a separate thread and joined, so the crash is recorded before
        // the resume; the following config round sends it to /error.
        Thread { throw IllegalStateException("boom in game") }.apply { start(); join() }
        resume()
        runJobs()
        waitUntil("/error report") { server.errorReports().any { "boom in game" in it } }
    }
}
