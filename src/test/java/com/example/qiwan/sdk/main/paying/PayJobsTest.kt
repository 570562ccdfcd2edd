/*
 * Drives the SDK's payment flow under Robolectric. payScreen signs a new user in and gives the SDK
 * a dollar table through reserveCallback. It calls agent.pay and wraps the listener PayingDelegate
 * holds so results are recorded in heard. It then builds PayingActivity from the intent the game
 * started. choose taps a channel button and captures the pay page launched for a result;
 * finishPage runs that page and hands its result back through receiveResult. Tests check heard,
 * toasts, isFinishing and the order's state on the server, and closeScreens resets
 * PaymentProviderStandIn and destroys every built pay screen after each test.
 */
package com.example.qiwan.sdk.main.paying

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.chanel.extra.ByAndroidPayingActivity
import com.example.qiwan.sdk.chanel.paying.ui.PayWebViewActivity
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import standin.pay.PaymentProviderStandIn

class PayJobsTest : SdkTest() {

    /** What the game's listener heard, recorded by a wrapper that delegates to MainAgent's. */
    private val heard = mutableListOf<String>()
    private val screens = mutableListOf<ActivityController<PayingActivity>>()
    /**
     * Unique per test instance; it is both the account name and part of the game order id "G" +
     * name.
     */
    private val name = "payer" + System.nanoTime()
    private val role = JSONObject(mapOf("ProductDesc" to "60 gems", "ZoneID" to "s1", "RoleLevel" to "3",
        "RoleName" to "Hero", "ZoneName" to "Zone 1", "ProductName" to "gems", "GuildName" to "", "RoleID" to "r1",
        "CreateTime" to 1, "VIP" to "0", "UserID" to "u1", "Ratio" to 10, "Diamond" to 0)).toString()

    @After
    fun closeScreens() {
        // Resets a paid answer set by one test so it cannot carry into the next.
        PaymentProviderStandIn.answerPaid(false)
        screens.forEach { it.destroy() }
    }

    /** The game pays [price] for a signed-in user; answers the pay screen once its channels show. */
    private fun payScreen(price: Double = 6.99, withChannels: Boolean = true): PayingActivity {
        // The registration response is parsed as a LogInUser and saved, so the payment runs for a
        // signed-in user.
        val user = serverPost("/register", "user" to name, "pass" to "secret1", "verify" to "secret1")
        UserInfo.saveLogInUser(Gson().fromJson(user.toString(), LogInUser::class.java))
        // The table maps "6" to "4.99" and "1" to "0". With the default price 6.99 the order info
        // shows 4.99, and with 1.0 the server refuses an amount of 0.00.
        agent.reserveCallback("""{"y_type":"dollar_json","data":"{\"6\":\"4.99\",\"1\":\"0\"}"}""")
        agent.pay(role, "G$name", "gems60", price)
        // The listener is read after agent.pay and replaced by a wrapper that calls the original
        // first and then records the result.
        val theirs = PayingDelegate.getInstance().getIPayListener()!!
        PayingDelegate.getInstance().onPlayingParam(object : IPayListener {
            override fun success() = theirs.success().also { heard += "success" }
            override fun error() = theirs.error().also { heard += "error" }
        })
        val intent = shadowOf(game).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(PayingActivity::class.java, intent).setup().also { screens += it }.get()
        // Skipped when the server refuses the amount, since no channel buttons ever appear then.
        if (withChannels) waitUntil("pay channels") { channels(screen).childCount > 0 }
        return screen
    }

    private fun channels(screen: Activity) = screen.findViewById<LinearLayout>(R.id.mPayChannels)

    /**
     * Finds the button whose text equals the channel name; first throws if none does.
     */
    private fun tap(screen: Activity, channel: String) = channels(screen).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as Button }.first { it.text == channel }.performClick()
    }

    /** Taps the channel named [channel]; answers the pay page PayHelper launched for its result. */
    private fun choose(screen: Activity, channel: String): ShadowActivity.IntentForResult {
        tap(screen, channel)
        var page: ShadowActivity.IntentForResult? = null
        // Polls until the pay screen has started a page for its result, and keeps that request.
        waitUntil("pay page") { shadowOf(screen).nextStartedActivityForResult?.also { page = it } != null }
        return page!!
    }

    /** Runs the pay page and hands its result back to the pay screen. */
    private fun <T : Activity> finishPage(screen: Activity, page: ShadowActivity.IntentForResult, type: Class<T>,
                                          act: (T) -> Unit = {}) {
        // The page is built from the captured intent; act lets a test press done or back before
        // the page must finish.
        val activity = Robolectric.buildActivity(type, page.intent).setup().get()
        act(activity)
        waitUntil("pay page result") { activity.isFinishing }
        // The page's result code and intent are fed to the pay screen as the result of the
        // captured request.
        shadowOf(screen).receiveResult(page.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        waitUntil("result handled") { true }
    }

    /**
     * The order id is the "order" query parameter of the page URL.
     */
    private fun order(page: ShadowActivity.IntentForResult) =
        Uri.parse(page.intent.getStringExtra("url")).getQueryParameter("order")!!

    private fun done(page: PayWebViewActivity) = click(page.window.decorView, R.id.mPayWebDone)

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    fun unpaidWebviewOrderTellsTheGameError() {
        val screen = payScreen()
        assertTrue(text(screen.window.decorView, R.id.mPayOrderInfo).contains("4.99"))
        val panel = screen.findViewById<View>(R.id.mPayOrderInfo).parent as View
        screen.window.decorView.run {
            // Measured and laid out at the 800 by 400 landscape size from @Config, so the panel
            // width can be compared with pay_panel_width.
            measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            layout(0, 0, 800, 400)
        }
        assertEquals(screen.resources.getDimensionPixelSize(R.dimen.pay_panel_width), panel.width)
        val page = choose(screen, "Bank card")
        finishPage(screen, page, PayWebViewActivity::class.java, ::done)
        // Done pressed on an unpaid order gives exactly one error, the fail toast, a closed
        // screen, and paid false on the server.
        assertEquals(listOf("error"), heard)
        assertEquals(screen.getString(R.string.str_pay_fail_hint), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertEquals(false, serverPost("/payState", "order" to order(page))!!.getBoolean("paid"))
    }

    @Test
    fun webviewOrderMarkedPaidTellsTheGameSuccess() {
        val screen = payScreen()
        val page = choose(screen, "Bank card")
        // The order is marked paid on the server before done is pressed, which turns the same flow
        // into success.
        assertTrue(server.markPaid(order(page)))
        finishPage(screen, page, PayWebViewActivity::class.java, ::done)
        assertEquals(listOf("success"), heard)
        assertEquals(screen.getString(R.string.str_pay_success_hint), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun providerOrderThroughByAndroidPayingActivity() {
        val screen = payScreen()
        // The provider is told to answer paid before Alipay is chosen, so its page finishes with
        // success.
        PaymentProviderStandIn.answerPaid(true)
        finishPage(screen, choose(screen, "Alipay"), ByAndroidPayingActivity::class.java)
        assertEquals(listOf("success"), heard)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backingOutOfThePayPageKeepsTheChannelList() {
        val screen = payScreen()
        finishPage(screen, choose(screen, "Bank card"), PayWebViewActivity::class.java) {
            it.onBackPressedDispatcher.onBackPressed()
        }
        // Backing out reports nothing and keeps the screen open with all three channels.
        assertEquals(emptyList<String>(), heard)
        assertFalse(screen.isFinishing)
        assertEquals(3, channels(screen).childCount)
    }

    @Test
    fun priceWithoutDollarEntryOpensNothing() {
        // The table has no entry that the price 7.0 matches, so no activity is started on the app
        // context.
        agent.reserveCallback("""{"y_type":"dollar_json","data":"{\"6\":\"4.99\"}"}""")
        agent.pay(role, "G$name", "gems60", 7.0)
        assertNull(shadowOf(SevenPlaySDK.getContext()).nextStartedActivity)
    }

    @Test
    fun serverErrorFromPayToastsAndTheScreenStays() {
        val screen = payScreen()
        // The account signs in elsewhere, so the server refuses this session's order.
        serverPost("/login", "user" to name, "pass" to "secret1")
        tap(screen, "Bank card")
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "token expired" }
        // After the refusal no pay page opens, the progress view is hidden and the game hears
        // nothing.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mPayProgress).visibility)
        assertFalse(screen.isFinishing)
        assertEquals(emptyList<String>(), heard)
    }

    @Test
    fun nextPaymentAfterClosingAPayScreenGetsItsResult() {
        val first = payScreen()
        finishPage(first, choose(first, "Bank card"), PayWebViewActivity::class.java) {
            it.onBackPressedDispatcher.onBackPressed()
        }
        // Destroyed and dropped from screens before the second payment, so @After does not destroy
        // it again.
        screens.removeAt(0).destroy()
        val screen = payScreen()
        finishPage(screen, choose(screen, "Bank card"), PayWebViewActivity::class.java, ::done)
        // Only the second screen's result reaches the game; backing out of the first adds nothing.
        assertEquals(listOf("error"), heard)
    }

    @Test
    fun storeExchangePageMakesTheOrderItReports() {
        val screen = payScreen()
        val page = choose(screen, "Store exchange")
        // Robolectric's WebView loads nothing: fetch the page as the WebView would.
        val html = OkHttpClient().newCall(Request.Builder().url(page.intent.getStringExtra("url")!!).build())
            .execute().use { it.body!!.string() }
        // The store page must show the signed-in user's id as a whole element text.
        assertTrue(html.contains(">${UserInfo.getUserid()}<"))
        finishPage(screen, page, PayWebViewActivity::class.java, ::done)
        assertEquals(listOf("error"), heard)
    }

    @Test
    fun amountTheServerRefusesShowsItsMessageAndNoChannels() {
        val screen = payScreen(1.0, withChannels = false)
        // The price 1.0 maps to "0" in the table, which the server refuses with this message.
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "Invalid amount 0.00" }
        assertEquals(0, channels(screen).childCount)
        assertFalse(screen.isFinishing)
    }
}
