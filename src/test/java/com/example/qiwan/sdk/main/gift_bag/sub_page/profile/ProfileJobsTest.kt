/*
 * Tests the profile page of the user center and the pages its rows open. It covers balance and
 * message badge, paged system messages, account name and password settings, third-party and mobile
 * binding, cache clearing, account switching and token expiry. logIn stores an account the server
 * created. openCenter resumes the game, waits for the config, taps the floating ball and waits
 * until the profile shows the user's id. root resolves the visible page inside the center's first
 * fragment on every read, so it follows navigation. rowText and tapRow find profile rows by the
 * mTitle key of their adapter maps.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.uitl.netUrl
import com.example.qiwan.sdk.base.widgets.badge_view.QBadgeView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.google.gson.Gson
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.signin.SignInStandIn
import java.time.Duration

class ProfileJobsTest : SdkTest() {

    private lateinit var user: LogInUser
    private lateinit var center: GiftBagV2Activity
    /** The page on top in the center's frame. */
    private val root: View
        get() = center.supportFragmentManager.fragments[0].childFragmentManager.fragments.last { it.isVisible }.requireView()

    /** Signs in an account the server made through [path], as a finished login stores it. */
    private fun logIn(path: String, vararg params: Pair<String, String>) {
        // The server's JSON is parsed as LogInUser and saved as a finished login would save it, so
        // the SDK treats the user as signed in.
        user = Gson().fromJson(serverPost(path, *params).toString(), LogInUser::class.java)
        UserInfo.saveLogInUser(user)
    }

    /** Pauses and resumes the game (config fetched, floating ball shown), taps the ball and waits for the profile page. */
    private fun openCenter() {
        resumeGame()
        runJobs()
        waitUntil("config") { SevenPlaySDK.configurator.gameBackground != null }
        val decor = game.window.decorView as ViewGroup
        check(decor.getChildAt(decor.childCount - 1).performClick())
        center = started(GiftBagV2Activity::class.java)
        // The profile counts as ready once mInfoUserAccount shows the user's id.
        waitUntil("profile") { text(root, R.id.mInfoUserAccount) == user.userid }
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Lets the debounce window of a second tap on the same view pass. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun rowText(title: String): String {
        val list = root.findViewById<ListView>(R.id.mListView)
        // Rows are the adapter's Map items; other items are skipped, and mTitleEx holds the value
        // shown beside the title.
        return (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) as? Map<*, *> }
            .first { it["mTitle"] == title }["mTitleEx"].toString()
    }

    private fun tapRow(title: String) {
        val list = root.findViewById<ListView>(R.id.mListView)
        val at = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Map<*, *>)?.get("mTitle") == title }
        // getChildAt takes an index relative to the first visible row, hence the subtraction; 0 is
        // passed as the item id.
        list.performItemClick(list.getChildAt(at - list.firstVisiblePosition), at, 0)
    }

    /**
     * Searches the whole view tree from mNotify's root for an attached QBadgeView and reads its
     * private mNumber by reflection; null means no badge is attached.
     */
    private fun badge(): Int? = root.findViewById<View>(R.id.mNotify).rootView.let { findBadge(it) }
        ?.let { b -> QBadgeView::class.java.getDeclaredField("mNumber").apply { isAccessible = true }.getInt(b) }

    private fun findBadge(v: View): QBadgeView? = when (v) {
        is QBadgeView -> v.takeIf { it.parent != null }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findBadge(v.getChildAt(it)) }
        else -> null
    }

    private fun bound(row: String): Boolean {
        // Asks the server for this user's linked accounts; a row whose login is "1" is bound.
        val list = serverPost("/accountList", "uid" to user.userid!!, "token" to user.token)!!.getJSONArray("list")
        return (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("name") == row }
            .getString("login") == "1"
    }

    /** Resuming the game puts it on top of utilcode's activity list. */
    @Before
    fun trackActivities() = resumeGame()

    private fun resumeGame() =
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(game); callActivityOnResume(game) }

    @Test
    fun headerShowsBalanceAndMessageBadge() {
        logIn("/tourist")
        // A card order of 12.5 that is marked paid gives a balance of 12.50, shown with USD.
        val order = serverPost("/pay", "uid" to user.userid!!, "token" to user.token, "payType" to "card",
            "money" to "12.5")!!.getString("order")
        server.markPaid(order)
        openCenter()
        assertEquals("Balance: 12.50USD", text(root, R.id.mInfoWage))
        assertEquals(user.user, text(root, R.id.mInfoUserName))
        assertEquals(4, badge()) // three seed messages and the payment's
    }

    @Test
    fun systemMessagesArePagedAndClearTheBadge() {
        logIn("/tourist")
        // Eight bind messages plus the three seed messages make 11: a first page of 10 and one
        // more when more is loaded.
        repeat(8) {
            serverPost("/accountThird", "uid" to user.userid!!, "token" to user.token, "type" to "bind",
                "login_type" to "line", "openid_login_type" to "o1", "nickname" to "n$it")
        }
        openCenter()
        click(root, R.id.mNotify)
        val list = root.findViewById<RecyclerView>(R.id.mList)
        waitUntil("first page") { (list.adapter?.itemCount ?: 0) >= 10 }
        assertEquals(10, list.adapter!!.itemCount)
        root.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startLoadMore()
        waitUntil("second page") { list.adapter!!.itemCount == 11 }
        // Leaving the message list clears the badge, so no attached QBadgeView remains.
        center.onBackPressedDispatcher.onBackPressed()
        waitUntil("badge cleared") { badge() == null }
    }

    @Test
    fun guestSetsAccountNameAndPasswordThenLogsInWithThem() {
        logIn("/tourist")
        openCenter()
        tapRow("Account settings")
        val name = "named${user.userid}"
        type(root, R.id.password_setting_new_pw, "pw12345")
        type(root, R.id.password_setting_confirm_pw, "pw12345")
        click(root, R.id.mSubmit)
        assertEquals("Please fill in this field", toast()) // no name yet
        // The next tap on mSubmit would fall inside the debounce without this.
        later()
        root.findViewById<EditText>(R.id.mAccountInput).setText(name)
        click(root, R.id.mSubmit)
        waitUntil("saved") { toast() == "Submitted" }
        // The server accepts the new name and password for the same user id.
        assertEquals(user.userid, serverPost("/login", "user" to name, "pass" to "pw12345")!!.getString("userid"))
        click(root, R.id.mAccountSwitch)
        agent.login("") // the quick login offers the account under its new name
        assertEquals(name, text(started(UserLoginActivity::class.java).window.decorView, R.id.tv_username))
    }

    @Test
    fun passwordChangeRefusesUnequalNewPasswordsAndAWrongOldOne() {
        val name = "pw${System.nanoTime()}"
        logIn("/register", "user" to name, "pass" to "old111")
        openCenter()
        tapRow("Change password")
        type(root, R.id.password_setting_primary_pw, "nope")
        type(root, R.id.password_setting_new_pw, "new222")
        type(root, R.id.password_setting_confirm_pw, "new333")
        click(root, R.id.mSubmit)
        // The mismatch toast is checked without waiting, so it appears at once; the wrong old
        // password needs a server reply and is awaited.
        assertEquals("The two passwords do not match", toast())
        later()
        type(root, R.id.password_setting_confirm_pw, "new222")
        click(root, R.id.mSubmit)
        waitUntil("refused") { toast() == "The old password is wrong" }
        later()
        type(root, R.id.password_setting_primary_pw, "old111")
        click(root, R.id.mSubmit)
        waitUntil("changed") { toast() == "Submitted" }
        assertEquals(user.userid, serverPost("/login", "user" to name, "pass" to "new222")!!.getString("userid"))
    }

    private fun tapBindRow(name: String) {
        val rows = root.findViewById<ViewGroup>(R.id.funList)
        // Binding rows load asynchronously, so the code waits until the list is shown and has
        // children.
        waitUntil("binding rows") { rows.isShown && rows.childCount > 0 }
        (0 until rows.childCount).map(rows::getChildAt)
            .first { it.findViewById<TextView>(R.id.mTxt).text == name }.performClick()
    }

    /** Waits until the request behind the loader has answered and the reloaded rows are shown. */
    private fun reloaded() {
        // The latest dialog is the loader opened by the tap; the reload is done once it hides and
        // the rows show again.
        val loader = ShadowDialog.getLatestDialog()
        waitUntil("reload") { !loader.isShowing && root.findViewById<View>(R.id.funList).isShown }
    }

    @Test
    fun bindAndUnbindThirdPartyAccount() {
        logIn("/tourist")
        openCenter()
        tapRow("Account binding")
        // The same row toggles: the first tap binds and the later tap unbinds.
        tapBindRow("Facebook")
        reloaded()
        assertTrue(bound("Facebook"))
        later()
        tapBindRow("Facebook")
        reloaded()
        assertFalse(bound("Facebook"))
    }

    @Test
    fun providerAccountHeldByAnotherUserIsRefusedWithTheServerMessage() {
        // Another guest binds the facebook id that SignInStandIn.signIn returns, so the new user's
        // bind of the same id collides.
        val other = serverPost("/tourist")!!
        serverPost("/accountThird", "uid" to other.getString("userid"), "token" to other.getString("token"),
            "type" to "bind", "login_type" to "facebook", "openid_login_type" to SignInStandIn.signIn(game, "facebook").id)
        logIn("/tourist")
        openCenter()
        tapRow("Account binding")
        tapBindRow("Facebook")
        waitUntil("refused") { toast() == "This facebook account is bound to another user" }
        assertFalse(bound("Facebook"))
    }

    @Test
    fun bindMobileBySmsCode() {
        logIn("/tourist")
        openCenter()
        tapRow("Account binding")
        tapBindRow("Mobile")
        val pop = ShadowDialog.getLatestDialog()
        // nanoTime modulo 100000000 gives up to eight digits after the 5, keeping each run's
        // number distinct.
        val mobile = "5${System.nanoTime() % 100000000}"
        type(pop.window!!.decorView, R.id.mobileTv, mobile)
        click(pop.window!!.decorView, R.id.seven_play_mobile_reg_code)
        // server.smsCode returns the code once one has been sent to that number.
        waitUntil("code sent") { server.smsCode(mobile) != null }
        type(pop.window!!.decorView, R.id.seven_play_mobile_reg_et, "x")
        click(pop.window!!.decorView, R.id.seven_play_mobile_banding)
        waitUntil("refused") { toast() == "Wrong verification code" }
        later()
        // A wrong code keeps the popup open for another try.
        assertTrue(pop.isShowing)
        type(pop.window!!.decorView, R.id.seven_play_mobile_reg_et, server.smsCode(mobile))
        click(pop.window!!.decorView, R.id.seven_play_mobile_banding)
        waitUntil("bound") { toast() == "Bound successfully" && !pop.isShowing }
        assertTrue(bound("Mobile"))
    }

    /** Whether [url] is in the image disk cache (looked up there only, as Glide answers it). */
    private fun onDisk(url: String): Boolean {
        // With onlyRetrieveFromCache, Glide fails instead of downloading when the url is not
        // cached, so the success of get tells whether it is on disk.
        val lookup = Glide.with(SevenPlaySDK.getContext()).downloadOnly().load(url).onlyRetrieveFromCache(true).submit()
        waitUntil("disk lookup") { lookup.isDone }
        return runCatching { lookup.get() }.isSuccess
    }

    @Test
    fun clearCacheShowsTheSizeAndEmptiesIt() {
        val art = "$serverUrl/art/cache_probe.png"
        val image = ImageView(game).apply { layoutParams = ViewGroup.LayoutParams(8, 8) }
        // Showing the probe image first fills the disk cache, so the Clear cache row shows a
        // nonzero size.
        image.netUrl(art)
        waitUntil("image shown") { image.drawable != null }
        logIn("/tourist")
        openCenter()
        val shown = rowText("Clear cache")
        assertNotEquals(Formatter.formatFileSize(center, 0), shown)
        assertTrue(onDisk(art))
        tapRow("Clear cache")
        // The row's text changes once the cache has been emptied, and after that the url is gone
        // from disk.
        waitUntil("emptied") { rowText("Clear cache") != shown }
        assertFalse(onDisk(art))
    }

    @Test
    fun switchAccountLogsOutOnceAndClosesTheCenter() {
        logIn("/tourist")
        openCenter()
        click(root, R.id.mAccountSwitch)
        waitUntil("closed") { center.isFinishing }
        // Exactly one logout event is allowed among all events.
        assertEquals(listOf("logout:"), events.filter { it.startsWith("logout") })
        assertTrue(UserInfo.isLoginOut())
    }

    @Test
    fun expiredTokenClosesTheCenterAndLogsOut() {
        val name = "tk${System.nanoTime()}"
        logIn("/register", "user" to name, "pass" to "p1")
        openCenter()
        serverPost("/login", "user" to name, "pass" to "p1") // a login elsewhere makes this token stale
        // Opening Account binding sends a request with the stale token, and that closes the
        // center.
        tapRow("Account binding")
        waitUntil("closed") { center.isFinishing }
        assertEquals(listOf("logout:"), events.filter { it.startsWith("logout") })
    }
}
