/*
 * Tests the user center (GiftBagV2Activity) opened from the floating ball. It covers gift packs
 * and the banner, service work orders with paging, chat and image attachments, store exchange
 * applications, the bottom bar and token expiry. openCenter registers a fresh user, stores it as
 * logged in and lets the test seed server data. It then resumes the game until the config arrives
 * and clicks the last decor child, the ball. tab and shown navigate to the deepest visible
 * fragment, layOut gives the window a fixed size so list rows exist, and fillAlbum with pickImages
 * feeds the album picker through a media provider.
 */
package com.example.qiwan.sdk.main.gift_bag

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.google.gson.Gson
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UserCenterJobsTest : SdkTest() {

    private lateinit var user: JSONObject
    private lateinit var center: FragmentActivity

    /**
     * Pausing and then resuming the existing game activity replays the lifecycle the SDK reacts
     * to, without building a new activity.
     */
    private fun resumeGame() = InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(game); callActivityOnResume(game) }

    /** Logs a fresh user in, runs [before] (server state), lets the resumed game show the floating ball and taps it. */
    private fun openCenter(before: () -> Unit = {}) {
        resumeGame()
        // System.nanoTime keeps each run's account name unique on the shared server.
        user = serverPost("/register", "user" to "c${System.nanoTime()}", "pass" to "secret1")!!
        UserInfo.saveLogInUser(Gson().fromJson(user.toString(), LogInUser::class.java))
        before()
        resumeGame()
        // runJobs is repeated on every poll until the configurator holds a game background, that
        // is, until the config reply has been applied.
        waitUntil("config") { runJobs(); SevenPlaySDK.getConfigurator().getGameBackground() != null }
        val decor = game.window.decorView as ViewGroup
        // The ball is taken to be the last child of the decor view; check fails the test if the
        // click found no listener.
        check(decor.getChildAt(decor.childCount - 1).performClick())
        center = started(GiftBagV2Activity::class.java)
    }

    /** Posts as the logged-in user. */
    private fun api(path: String, vararg params: Pair<String, String>) =
        serverPost(path, "uid" to user.getString("userid"), "token" to user.getString("token"), *params)

    /** Taps the bottom bar's tab [index] and answers the page it shows. */
    private fun tab(index: Int): View {
        check(center.findViewById<ViewGroup>(R.id.mBottomBar).getChildAt(index).performClick())
        return shown()
    }

    /** The view of the deepest fragment shown. */
    private fun shown(fm: FragmentManager = center.supportFragmentManager): View {
        val f = fm.fragments.last { it.isVisible }
        // Recurses into the child fragment manager while that manager shows a visible fragment, so
        // nested pages resolve to their innermost view.
        return if (f.childFragmentManager.fragments.any { it.isVisible }) shown(f.childFragmentManager) else f.requireView()
    }

    /**
     * Measures and lays out the window at exactly 1920x1080, so RecyclerView and ListView create
     * child views that getChildAt can reach.
     */
    private fun layOut() = center.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1920, 1080)
    }

    /** Album contents: [count] image files in MediaStore, newest first, and the read permission. */
    private fun fillAlbum(count: Int) {
        // The last byte differs per file, so every file is distinct while all have the same size.
        val files = (1..count).map { File(SevenPlaySDK.getContext().cacheDir, "shot$it.png").apply { writeBytes(byteArrayOf(1, 2, it.toByte())) } }
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
                MatrixCursor(p).apply { files.forEachIndexed { i, f -> addRow(arrayOf(f.path, "Camera", "image/png", 100L - i, 0f, 0f, f.length())) } }
            override fun getType(uri: Uri) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        })
        // Granting READ_MEDIA_IMAGES lets the album query run without a permission request.
        shadowOf(SevenPlaySDK.getContext()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** Taps the image strip's add slot, checks the album's first [count] images and confirms. */
    private fun pickImages(strip: RecyclerView, count: Int) {
        // Layout first so the strip's last child, the add slot, exists as a view.
        layOut()
        strip.getChildAt(strip.childCount - 1).findViewById<View>(R.id.my_send_issue_pic).performClick()
        val album = shown().findViewById<RecyclerView>(R.id.mAlbumList)
        // The album loads asynchronously; the second layout after it has items creates the cells
        // that are tapped.
        waitUntil("album") { album.adapter!!.itemCount > 0 }
        layOut()
        // Taps the first count cells in order; asking for more than the limit triggers the limit
        // toast.
        for (i in 0 until count) album.getChildAt(i).performClick()
        click(shown(), R.id.mAlbumConfirm)
    }

    /**
     * Each row's order number text; tests match its ending against work ids from the server.
     */
    private fun rows(list: ViewGroup) = (0 until list.childCount).map { text(list.getChildAt(it), R.id.orderNumTv) }

    /**
     * Content view of the latest dialog, where gift messages appear.
     */
    private fun popup() = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)

    @Test
    fun giftBagsListBannerAndClaimACodeOnce() {
        openCenter()
        val page = tab(0)
        val list = page.findViewById<ListView>(R.id.mListView)
        waitUntil("gift list") { list.adapter.count == 4 }
        val banner = page.findViewById<ViewGroup>(R.id.mBanner)
        waitUntil("banner") { banner.visibility == View.VISIBLE } // asked for once the list came
        assertEquals(2, (banner.getChildAt(0) as RecyclerView).adapter!!.itemCount)
        layOut()
        // Child 1 is the first pack because child 0 is the list header; the wrapped adapter's
        // position 0 maps to it.
        val icon = list.getChildAt(1).findViewById<View>(R.id.seven_play_gb_item_icon)
        icon.visibility = View.GONE // as a row of a pack without an icon, given back for this pack
        (list.adapter as HeaderViewListAdapter).wrappedAdapter.getView(0, list.getChildAt(1), list)
        assertEquals(View.VISIBLE, icon.visibility)
        list.getChildAt(1).findViewById<View>(R.id.seven_play_gb_item_get).performClick()
        var pop = popup()
        // The message is polled until it holds a code, which starts with NEW.
        waitUntil("gift code") { text(pop, R.id.mGiftMsg).startsWith("NEW") }
        val code = text(pop, R.id.mGiftMsg)
        click(pop, R.id.mGiftCopy)
        val clipboard = center.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        ShadowDialog.getLatestDialog().dismiss()
        // A second claim of the same pack shows the server's refusal in the dialog instead of a
        // code.
        list.getChildAt(1).findViewById<View>(R.id.seven_play_gb_item_get).performClick()
        pop = popup()
        waitUntil("refusal") { text(pop, R.id.mGiftMsg) == "You have already claimed this gift package" }
    }

    @Test
    fun serviceHistoryRefreshesAndPages() {
        // Eleven orders make one full page of 10 and a second page of 1.
        openCenter { repeat(11) { api("/serviceWorkOrderAdd", "description" to "issue $it") } }
        val page = tab(1)
        val list = page.findViewById<ViewGroup>(R.id.handingList)
        val refresh = page.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        waitUntil("first page") { list.childCount == 10 }
        refresh.startLoadMore()
        waitUntil("second page") { list.childCount == 11 }
        // The order added after loading is the newest, so a refresh drops back to 10 rows with it
        // first, and loading more then shows all 12 orders.
        val id = api("/serviceWorkOrderAdd", "description" to "late issue")!!.getString("work_id")
        refresh.startRefresh()
        waitUntil("refresh") { list.childCount == 10 }
        assertTrue(rows(list)[0].endsWith(id))
        refresh.startLoadMore()
        waitUntil("second page again") { list.childCount == 12 }
        click(page, R.id.history_hand_over)
        val form = shown()
        form.findViewById<EditText>(R.id.mIssueInput).setText("Sent from the form")
        click(form, R.id.mIssueSubmit)
        // Submitting from the form returns to the history and reloads page one, so the count
        // resets to 10 with the submitted order on top.
        waitUntil("history reloaded from its first page") { list.childCount == 10 }
        assertTrue(rows(list)[0].endsWith(api("/serviceWorkOrderList")!!.getJSONArray("list").getJSONObject(0).getString("work_id")))
    }

    @Test
    fun workOrderChatShowsAndSendsMessages() {
        openCenter { api("/serviceWorkOrderAdd", "description" to "The shop is empty") }
        val history = tab(1)
        val list = history.findViewById<ViewGroup>(R.id.handingList)
        waitUntil("history") { list.childCount == 1 }
        check(list.getChildAt(0).performClick())
        val chat = shown()
        val messages = chat.findViewById<RecyclerView>(R.id.mMsgList)
        // The chat opens with two items from the server for this order; sending adds a third.
        waitUntil("chat") { messages.adapter!!.itemCount == 2 }
        chat.findViewById<EditText>(R.id.mMsgInput).setText("Still empty")
        click(chat, R.id.mMsgSend)
        waitUntil("sent") { messages.adapter!!.itemCount == 3 }
        layOut()
        assertEquals("Still empty", text(messages.getChildAt(2), R.id.mMsgContent))
        // The service's answer waits unread in the history, which the send refreshed.
        click(chat, R.id.mNavBack)
        // After going back, the history row's unread count reads 1.
        waitUntil("unread answer") { text(list.getChildAt(0), R.id.unReading) == "1" }
    }

    @Test
    fun newIssueSendsUpToThreeAlbumImages() {
        openCenter()
        fillAlbum(4)
        val history = tab(1)
        click(history, R.id.history_hand_over)
        val form = shown()
        form.findViewById<EditText>(R.id.mIssueInput).setText("Login fails")
        val strip = form.findViewById<RecyclerView>(R.id.mImageLs)
        // Four picks against a limit of three: the fourth is refused with a toast.
        pickImages(strip, 4)
        assertEquals("You can choose up to 3 files", ShadowToast.getTextOfLatestToast())
        assertEquals(3, strip.adapter!!.itemCount) // three images, no add slot left
        click(form, R.id.mIssueSubmit)
        val list = history.findViewById<ViewGroup>(R.id.handingList)
        waitUntil("new issue listed") { list.childCount == 1 }
        val id = api("/serviceWorkOrderList")!!.getJSONArray("list").getJSONObject(0).getString("work_id")
        val chat = api("/serviceWorkOrderChat", "work_id" to id)!!.getJSONArray("list")
        // The server's chat for the new order holds exactly three img entries, one per uploaded
        // image.
        assertEquals(3, (0 until chat.length()).count { chat.getJSONObject(it).getString("type") == "img" })
    }

    @Test
    fun storeExchangeListsPagesAndAppliesWithReceipts() {
        // Eleven applications, with money 1 to 11, fill a page of 10 and a page of 1.
        openCenter { repeat(11) { api("/transferPayApply", "money" to "${it + 1}", "images" to "x") } }
        fillAlbum(2)
        val page = tab(2)
        val list = page.findViewById<RecyclerView>(R.id.mList)
        waitUntil("first page") { list.adapter!!.itemCount == 10 }
        page.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startLoadMore()
        waitUntil("second page") { list.adapter!!.itemCount == 11 }
        assertEquals("Apply for exchange", text(page, R.id.mApply))
        click(page, R.id.mApply)
        page.findViewById<EditText>(R.id.mMoney).setText("88")
        val strip = page.findViewById<View>(R.id.mImagePanel).findViewById<RecyclerView>(R.id.mImageLs)
        pickImages(strip, 2)
        click(page, R.id.mApplySubmit)
        waitUntil("applied") { ShadowToast.getTextOfLatestToast() == "Submitted" }
        // After submitting, the list reloads from page one: 10 items, with the new application
        // first and its money shown with two decimals as 88.00.
        waitUntil("listed") { list.adapter!!.itemCount == 10 }
        layOut()
        assertEquals("88.00", text(list.getChildAt(0), R.id.main_money))
        val images = api("/transferPayList")!!.getJSONArray("list").getJSONObject(0).getString("images")
        // The stored images field is comma-separated; both picked receipts appear as uploaded
        // /images/ paths.
        assertEquals(2, images.split(",").count { it.contains("/images/") })
        click(page, R.id.mApply)
        pickImages(strip, 1) // a receipt of the last application, for the next one
        // One picked image plus the add slot makes 2 items.
        assertEquals(2, strip.adapter!!.itemCount)
        val signedIn = UserInfo.getLogInUser()!!
        // Storing the same user with a stale token makes the next page request fail; the refresh
        // footer, the layout's last child, must still hide.
        UserInfo.saveLogInUser(LogInUser().apply { userid = signedIn.userid; token = "stale" })
        val refresh = page.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        refresh.startLoadMore()
        waitUntil("refused page ends loading") { refresh.getChildAt(refresh.childCount - 1).visibility == View.GONE }
        // Once the real session is back, loading more fetches the page that failed and reaches all
        // 12 applications.
        UserInfo.saveLogInUser(signedIn)
        refresh.startLoadMore()
        waitUntil("the same page again") { list.adapter!!.itemCount == 12 }
    }

    @Test
    fun issueIsNotSentWhenAnImageFailsToUpload() {
        openCenter()
        fillAlbum(1)
        click(tab(1), R.id.history_hand_over)
        val form = shown()
        form.findViewById<EditText>(R.id.mIssueInput).setText("Crash on start")
        pickImages(form.findViewById(R.id.mImageLs), 1)
        // Deleting the picked file before submitting makes its upload fail, and then no work order
        // may be created.
        File(SevenPlaySDK.getContext().cacheDir, "shot1.png").delete()
        click(form, R.id.mIssueSubmit)
        waitUntil("upload failure") { ShadowToast.getTextOfLatestToast() == "Image upload failed, please try again" }
        assertEquals(0, api("/serviceWorkOrderList")!!.getJSONArray("list").length())
    }

    @Test
    fun storeApplicationWithoutReceiptsIsRefused() {
        openCenter()
        val page = tab(2)
        click(page, R.id.mApply)
        page.findViewById<EditText>(R.id.mMoney).setText("5")
        click(page, R.id.mApplySubmit)
        // Money without any receipt is refused, and no application reaches the server's list.
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Attach at least one receipt image" }
        assertEquals(0, api("/transferPayList")!!.getJSONArray("list").length())
    }

    @Test
    fun frameTabsFollowTheConfigAndShowTheSquare() {
        openCenter()
        val bar = center.findViewById<ViewGroup>(R.id.mBottomBar)
        // Each tab's second child is its title; the order must follow the config.
        val titles = (0 until bar.childCount).map { ((bar.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString() }
        assertEquals(listOf("Gift packs", "Service", "Store exchange", "Square", "Me"), titles)
        layOut()
        for (i in 0 until bar.childCount) {
            val tab = bar.getChildAt(i) as ViewGroup
            val frame = tab.getChildAt(0) as ViewGroup
            val icon = frame.getChildAt(0)
            // In the tab's coordinates, the frame's left plus the icon's midpoint inside the frame
            // must equal half the tab's width.
            assertEquals(tab.width / 2, frame.left + (icon.left + icon.right) / 2) // centred in its tab
            assertEquals(icon.width, frame.width) // so the unread dot, at the frame's end, is on the icon's corner
        }
        assertTrue(bar.getChildAt(4).isSelected) // the center opens on the profile
        // Tab 3 opens the Square page, whose mTitle carries the name.
        assertEquals("Square", text(tab(3), R.id.mTitle))
    }

    @Test
    fun anExpiredTokenClosesTheCenter() {
        openCenter()
        val page = tab(0)
        val list = page.findViewById<ListView>(R.id.mListView)
        // Every request so far is answered before the token goes stale: a late 400 would log out the next test's user.
        waitUntil("gift page") { page.findViewById<View>(R.id.mBanner).visibility == View.VISIBLE }
        serverPost("/login", "user" to user.getString("user"), "pass" to "secret1") // a login elsewhere: new token
        layOut()
        list.getChildAt(1).findViewById<View>(R.id.seven_play_gb_item_get).performClick()
        // Claiming a gift with the replaced token gets an expired reply, which finishes the
        // center.
        waitUntil("center closed") { center.isFinishing }
    }
}
