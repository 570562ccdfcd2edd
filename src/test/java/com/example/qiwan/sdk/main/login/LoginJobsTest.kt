/*
 * Drives the SDK's login screen end to end under Robolectric, against the server that serverPost
 * and server reach. Each test creates accounts through serverPost and opens UserLoginActivity
 * through agent.login. It then types into and clicks views on the top page of the stacked
 * ViewHolderPanelView, waits for the game's "login:" event and checks UserInfo. The helpers build
 * on each other: loginScreen opens the screen, loginPage reaches the login form with its terms box
 * ticked, and accountLogin fills that form. loginEvent consumes the event, so a test can wait for
 * a second login.
 */
package com.example.qiwan.sdk.main.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RadioGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.SevenPlayWebViewActivity
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.signin.SignInStandIn

class LoginJobsTest : SdkTest() {

    /**
     * Getters rather than stored values, so every use reads the SDK's current context and
     * configurator instead of one captured when the test object was built.
     */
    private val app get() = SevenPlaySDK.getContext()
    private val config get() = SevenPlaySDK.getConfigurator()

    /** The first-launch agreement has been accepted, except in the test of that dialog. */
    @Before
    fun agreed() = config.firstLaunched(false)

    /**
     * Returns the activity rather than a page so callers can check isFinishing and look up later
     * pages through top.
     */
    private fun loginScreen(): UserLoginActivity {
        agent.login("")
        return started(UserLoginActivity::class.java)
    }

    /** The top layer of the login screen's stacked pages. */
    private fun top(screen: Activity): View =
        screen.findViewById<ViewHolderPanelView>(R.id.mRootContainer).lastViewHolderContentView!!

    /** The login page (reached through "other login" when accounts are saved) with the terms box ticked. */
    private fun loginPage(screen: Activity): View {
        // With saved accounts the screen first shows the saved-account page (tv_username and its
        // own btn_login), so rl_other_login must be clicked to reach the form; with none saved,
        // the form is already on top.
        if (UserInfo.getAccountList().isNotEmpty()) click(top(screen), R.id.rl_other_login)
        return top(screen).apply { findViewById<CheckBox>(R.id.checkbox).isChecked = true }
    }

    /**
     * Picks the account tab before typing; the mobile test fills mobileTv without switching tabs.
     */
    private fun accountLogin(user: String, pass: String): UserLoginActivity = loginScreen().also {
        val page = loginPage(it)
        page.findViewById<RadioGroup>(R.id.seven_play_login).check(R.id.seven_play_account_login_btn)
        type(page, R.id.seven_play_account, user)
        type(page, R.id.seven_play_pass, pass)
        click(page, R.id.btn_login)
    }

    /** The game's login event: exactly userid, time, sign and msg, for the signed-in user. */
    private fun loginEvent(): JSONObject {
        // Waits for any event with the "login:" prefix, then parses the JSON after the prefix of
        // the latest one. Sorting the keys makes the check independent of their order, while a
        // missing or extra key still fails it.
        waitUntil("login event") { events.any { it.startsWith("login:") } }
        val info = JSONObject(events.last { it.startsWith("login:") }.removePrefix("login:"))
        assertEquals(listOf("msg", "sign", "time", "userid"), info.keys().asSequence().sorted().toList())
        assertEquals(UserInfo.getUserid(), info.getString("userid"))
        // Cleared so that a later call in the same test, as in the provider loop or the
        // second-start test, cannot return this event again.
        events.clear()
        return info
    }

    private fun logout() {
        agent.logout("")
        waitUntil("logout event") { "logout:" in events }
    }

    /**
     * Appends the last eight decimal digits of nanoTime, e.g. "alice" + 12345678 gives
     * "alice12345678"; with the prefix "90" the result serves as a mobile number. A small
     * remainder gives fewer digits, since no zero padding is added.
     */
    private fun fresh(prefix: String) = prefix + System.nanoTime() % 100_000_000

    /**
     * Every account gets the password "pw1234", which the tests that call accountLogin repeat.
     */
    private fun register(user: String) = serverPost("/register", "user" to user, "pass" to "pw1234")

    private fun popup(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Reads the list from the latest PopupWindow recorded on the application's shadow, which is
     * where the country and account lists open.
     */
    private fun popupList(id: Int): ListView =
        shadowOf(app).latestPopupWindow.contentView.findViewById(id)

    private fun pickCountry(page: View, region: String) {
        click(page, R.id.mCountryCode)
        val list = popupList(R.id.rv_country)
        // Matches rows by the CountryCodingV2 stored under "data" in each adapter item; first
        // throws if no row has that locale.
        val row = (0 until list.adapter.count)
            .first { ((list.adapter.getItem(it) as Map<*, *>)["data"] as CountryCodingV2).locale == region }
        list.performItemClick(null, row, 0)
        // Picking a row must also close the popup.
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    /** Settings the SDK fetches at start (/api, /config). */
    private fun loadSettings() = waitUntil("settings") {
        runJobs()
        config.gameApiUrl != null && config.gameBackground != null
    }

    @Test
    fun accountAndPasswordLoginReachesTheGame() {
        val user = fresh("alice")
        register(user)
        val screen = accountLogin(user, "pw1234")
        loginEvent()
        assertEquals(user, UserInfo.getLogInUser()!!.user)
        assertTrue(screen.isFinishing)
        val token = UserInfo.getLogInUser()!!.token
        // Scans every captured log message, so the token must not appear in any tag or level.
        assertTrue("the session token stays out of the log", ShadowLog.getLogs().none { it.msg.contains(token) })
    }

    @Test
    fun mobileCodeLoginWithCountryPicker() {
        val mobile = fresh("90")
        val page = loginPage(loginScreen())
        // Picking JP must show "+81" before the number is typed; the code is then read back from
        // the server for that exact number.
        pickCountry(page, "JP")
        assertEquals("+81", text(page, R.id.tvCountryCode))
        type(page, R.id.mobileTv, mobile)
        click(page, R.id.seven_play_mobile_reg_code)
        waitUntil("sms code") { server.smsCode(mobile) != null }
        type(page, R.id.seven_play_mobile_reg_et, server.smsCode(mobile))
        click(page, R.id.seven_play_mobile_verify_next)
        loginEvent()
        assertEquals(mobile, UserInfo.getLogInUser()!!.user)
    }

    @Test
    fun registerLogsTheNewAccountIn() {
        val user = fresh("reg")
        val screen = loginScreen()
        loginPage(screen).findViewById<RadioGroup>(R.id.seven_play_login).check(R.id.seven_play_account_login_btn)
        click(top(screen), R.id.ll_register)
        val page = top(screen)
        // The register page opens with its terms box already ticked, carried over from the login
        // page.
        assertTrue(page.findViewById<CheckBox>(R.id.checkbox).isChecked)
        type(page, R.id.mAccountTv, user)
        type(page, R.id.seven_play_pass, "pw1234")
        type(page, R.id.seven_play_confirm_pass, "pw1234")
        click(page, R.id.seven_play_login)
        loginEvent()
        assertTrue(screen.isFinishing)
        // A direct server login with the typed password proves the account was created with it.
        assertEquals(user, serverPost("/login", "user" to user, "pass" to "pw1234")!!.getString("user"))
    }

    @Test
    fun forgottenPasswordIsResetAndTheNewOneLogsIn() {
        val mobile = fresh("91")
        // Creates the mobile account straight on the server, through a login code and /mobile,
        // before the screen opens.
        serverPost("/sms", "user" to mobile, "type" to "login")
        serverPost("/mobile", "user" to mobile, "code" to server.smsCode(mobile))
        val screen = loginScreen()
        val login = loginPage(screen)
        login.findViewById<RadioGroup>(R.id.seven_play_login).check(R.id.seven_play_account_login_btn)
        click(login, R.id.ll_forget)
        val page = top(screen)
        type(page, R.id.mobileTv, mobile)
        click(page, R.id.seven_play_auth_code_btn)
        // The send button stops being clickable once the request goes out, so that is the signal
        // to read the code.
        waitUntil("reset code sent") { !page.findViewById<View>(R.id.seven_play_auth_code_btn).isClickable }
        type(page, R.id.seven_play_auth_code, server.smsCode(mobile))
        type(page, R.id.seven_play_pass, "newpw1")
        page.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        click(page, R.id.seven_play_login)
        waitUntil("reset") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.str_reset_password_success_hint) }
        // After the success toast the reset page is gone and the very same login View instance is
        // on top again.
        assertSame(login, top(screen))
        type(login, R.id.seven_play_account, mobile)
        type(login, R.id.seven_play_pass, "newpw1")
        click(login, R.id.btn_login)
        loginEvent()
    }

    @Test
    fun quickLoginGivesATouristAccount() {
        loadSettings()
        val page = top(loginScreen())
        // The tourist entry is visible only because loadSettings ran first.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_other_login).visibility)
        click(page, R.id.tv_other_login)
        val dialog = popup()
        dialog.findViewById<CheckBox>(R.id.main_seven_play_mobile_reg_rb).isChecked = true
        click(dialog, R.id.seven_play_dialog_btn2)
        loginEvent()
        // Tourist accounts are recognised by the "guest_" name prefix.
        assertTrue(UserInfo.getLogInUser()!!.user!!.startsWith("guest_"))
        assertTrue(page.findViewById<CheckBox>(R.id.checkbox).isChecked)
    }

    @Test
    fun thirdPartyLoginsReachTheGameAndLogoutSignsOut() {
        // Each round opens a fresh screen; the expected mLogInType is the map value exactly,
        // including the capitalised "TikTok".
        mapOf(
            R.id.seven_play_google to "google", R.id.seven_play_facebook to "facebook",
            R.id.seven_play_line to "line", R.id.seven_play_twitter to "twitter", R.id.seven_play_tiktok to "TikTok"
        ).forEach { (button, type) ->
            click(loginPage(loginScreen()), button)
            loginEvent()
            assertEquals(type, UserInfo.getLogInUser()!!.mLogInType)
            // The provider account id is taken before logout; after logout a new sign-in must give
            // a different id, so logging out of the SDK also signed out of the provider.
            val account = SignInStandIn.signIn(app, type).id
            logout()
            assertNotEquals(type, account, SignInStandIn.signIn(app, type).id)
        }
    }

    @Test
    fun secondStartLogsTheSavedAccountInWithItsToken() {
        val user = fresh("saved")
        register(user)
        accountLogin(user, "pw1234")
        val first = loginEvent()
        val token = UserInfo.getToken()
        logout()
        val page = top(loginScreen())
        // After logout the screen opens on the saved-account page showing this user.
        assertEquals(user, text(page, R.id.tv_username))
        click(page, R.id.btn_login)
        // The saved-account login keeps both the userid and the session token of the first login.
        assertEquals(first.getString("userid"), loginEvent().getString("userid"))
        assertEquals(token, UserInfo.getToken())
    }

    /** Logs each account in once and out again, so they are saved on this device (the last one newest). */
    private fun savedAccounts(vararg users: String) = users.forEach {
        register(it)
        accountLogin(it, "pw1234")
        loginEvent()
        logout()
    }

    /**
     * Builds the row's view straight from the adapter and clicks its delete button; row 0 is the
     * newest saved account.
     */
    private fun deleteSaved(row: Int) {
        val list = popupList(R.id.mListView)
        list.adapter.getView(row, null, list).findViewById<View>(R.id.seven_play_login_delete).performClick()
    }

    @Test
    fun accountListChoosesAndDeletesSavedAccounts() {
        val (old, new) = fresh("old") to fresh("new")
        savedAccounts(old, new)
        val page = top(loginScreen())
        // The newest account (new) is preselected; row 1 of the list is the older one.
        assertEquals(new, text(page, R.id.tv_username))
        click(page, R.id.tv_username)
        popupList(R.id.mListView).performItemClick(null, 1, 0)
        assertEquals(old, text(page, R.id.tv_username))
        click(page, R.id.tv_username)
        // Deleting row 0 removes new, which leaves only old in both the popup list and UserInfo
        // after the login.
        deleteSaved(0)
        val list = popupList(R.id.mListView)
        assertEquals(listOf(old), (0 until list.adapter.count).map { (list.adapter.getItem(it) as LogInUser).user })
        click(page, R.id.btn_login)
        loginEvent()
        assertEquals(old, UserInfo.getLogInUser()!!.user)
        assertEquals(listOf(old), UserInfo.getAccountList().map { it.user })
    }

    @Test
    fun deletedAccountStaysDeletedWhenTheScreenIsClosed() {
        val (old, new) = fresh("old") to fresh("new")
        savedAccounts(old, new)
        val screen = loginScreen()
        click(top(screen), R.id.tv_username)
        // Row 1 is old, so closing the screen with back must leave only new saved.
        deleteSaved(1)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        assertEquals(listOf(new), UserInfo.getAccountList().map { it.user })
    }

    @Test
    fun firstLaunchAgreementComesBeforeTheFirstLogin() {
        loadSettings()
        // Set after loadSettings so the agreement text from /api is available when the dialog
        // opens.
        config.firstLaunched(true)
        click(loginPage(loginScreen()), R.id.seven_play_tiktok)
        val dialog = popup()
        // The /api protocol holds literal backslash-n pairs; the dialog shows them as line breaks,
        // so the expected text is converted the same way.
        val protocol = serverPost("/api")!!.getString("protocol").replace("\\n", "\n")
        assertTrue(text(dialog, R.id.tv_message_content).startsWith(protocol))
        assertFalse(events.any { it.startsWith("login:") })
        // The first button declines; the dialog then shows a second layout, and only its btn_agree
        // lets the login go on and clears the first-launch flag.
        click(dialog, R.id.btn_nu_agree)
        assertTrue(dialog.findViewById<View>(R.id.mSecondLayout).isShown && dialog.findViewById<View>(R.id.btn_agree).isShown)
        click(dialog, R.id.btn_agree)
        loginEvent()
        assertFalse(config.isFirstLaunched())
    }

    private fun assertServerPage(root: View, path: String) {
        val url = shadowOf(root.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl
        assertEquals(serverUrl + path, url)
        // Beyond the URL, the page must really be served; use closes the response.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { assertEquals(200, it.code) }
    }

    @Test
    fun policyAndTermsPagesLoadTheServersPages() {
        loadSettings()
        val screen = loginScreen()
        val page = top(screen)
        click(page, R.id.tv_policy)
        assertServerPage(top(screen), "/policy.html")
        click(top(screen), R.id.mWebBack)
        // The policy page stacks on the login page, and mWebBack returns to the same page
        // instance, still visible.
        assertSame(page, top(screen))
        assertEquals(View.VISIBLE, page.visibility)
        click(page, R.id.tv_other_login)
        // The clause link in the tourist dialog opens a separate SevenPlayWebViewActivity rather
        // than a stacked page.
        click(popup(), R.id.seven_play_mobile_reg_clause)
        val terms = started(SevenPlayWebViewActivity::class.java).window.decorView
        assertEquals(app.getString(R.string.str_service_terms), text(terms, R.id.mWebTitle))
        assertServerPage(terms, "/service.html")
    }

    @Test
    fun contactServicePopupShowsTheContactLists() {
        loadSettings()
        click(top(loginScreen()), R.id.contact_sever)
        val grid = popup().findViewById<ViewGroup>(R.id.mXGridLayout)
        val api = serverPost("/api")!!
        // The grid must show the first entry of the email, line and wechat arrays from /api, one
        // child each, in that order.
        assertEquals(
            listOf("email", "line", "wechat").map { api.getJSONArray(it).getString(0) },
            (0 until grid.childCount).map { text(grid.getChildAt(it), R.id.mTitle) }
        )
    }

    @Test
    fun refusedLoginsShowTheReasonAndStayOnTheScreen() {
        loadSettings()
        val user = fresh("refused")
        register(user)
        val screen = accountLogin(user, "wrong")
        // The server's own refusal text is shown as the toast.
        waitUntil("server message") { ShadowToast.getTextOfLatestToast() == "Wrong password" }
        val page = top(screen)
        // With the terms box unticked, each of the three login routes must show R.string.tip
        // instead of logging in.
        page.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        type(page, R.id.seven_play_pass, "pw1234")
        val tip = app.getString(R.string.tip)
        for (action in listOf<() -> Unit>(
            { click(page, R.id.btn_login) },
            { click(page, R.id.seven_play_google) },
            { click(page, R.id.tv_other_login); click(popup(), R.id.seven_play_dialog_btn2) }
        )) {
            // Reset before each action so a tip left by the previous one cannot satisfy the wait.
            ShadowToast.reset()
            action()
            waitUntil("tip") { ShadowToast.getTextOfLatestToast() == tip }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
        // The tourist dialog stays open and no one is logged in.
        assertTrue(UserInfo.isLoginOut())
    }

    @Test
    fun finishBroadcastsCloseTheLoginScreen() {
        // Both broadcast actions must close the screen; each round opens a new one.
        for (action in listOf("LogInFinishReceiver", "user_out_of_token")) {
            val screen = loginScreen()
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(action))
            waitUntil("$action closes the screen") { screen.isFinishing }
        }
    }

    @Test
    fun chinaIsShownAsPlus86AndOnlyChinaChecksTheNumberForm() {
        val page = top(loginScreen())
        // A number like "512345678" fails China's number-form check, so a toast appears and no
        // code is sent; after switching to DE the same number gets a code.
        val number = fresh("5")
        pickCountry(page, "CN")
        assertEquals("+86", text(page, R.id.tvCountryCode))
        type(page, R.id.mobileTv, number)
        click(page, R.id.seven_play_mobile_reg_code)
        assertEquals(app.getString(R.string.str_illegal_phone_number_hint), ShadowToast.getTextOfLatestToast())
        assertNull(server.smsCode(number))
        pickCountry(page, "DE")
        click(page, R.id.seven_play_mobile_reg_code)
        waitUntil("sms code") { server.smsCode(number) != null }
    }
}
