/*
 * Tests RestClient against the BackendServer. A success hands on the parsed data, and another
 * server code reaches error as code and message. An unreadable reply or an unreachable host
 * reaches failure, and an expired token signs the user out.
 */
package com.example.qiwan.sdk.base.net_work

import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.bean.UserInfo
import com.example.qiwan.sdk.base.config.Configurator
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress

class RestClientTest : SdkTest() {

    /** Posts [path] and waits for the outcome: the parsed data, "code:message" or "failure". */
    private fun <T> post(path: String, type: Class<T>, vararg params: Pair<String, String>): Any? {
        // Stays null until one of the three callbacks runs, which is what waitUntil waits for.
        var out: Any? = null
        RestClient.builder(DataConvert(type)).url(path).params(mapOf(*params))
            .success { out = it }.error { code, msg -> out = "$code:$msg" }.failure { out = "failure" }
            .build().post()
        waitUntil(path) { out != null }
        return out
    }

    @Test
    fun successHandsOnTheDataAndRequestsCarryTheStoredLogin() {
        // The guest reply carries a token; once it is saved, /menuRed succeeds with it.
        val guest = post("/tourist", LogInUser::class.java) as LogInUser
        assertTrue(guest.token.isNotEmpty())
        UserInfo.saveLogInUser(guest)
        assertTrue(post("/menuRed", JsonObject::class.java) is JsonObject)
    }

    @Test
    fun otherCodesGiveTheServerMessageAndBadRepliesFail() {
        assertEquals("201:No account named nobody_rc", post("/login", Any::class.java, "user" to "nobody_rc", "pass" to "x"))
        // A local HttpServer on a free loopback port that answers every path with status 200 and
        // an HTML body.
        val html = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write("<html/>".toByteArray()) } }
            start()
        }
        // Points the API host at it, so the next /api reply cannot be parsed and ends in failure.
        Configurator.getInstance().withApiHost("http://localhost:${html.address.port}")
        assertEquals("failure", post("/api", Any::class.java))
        // Once stopped, the same host refuses connections, which also ends in failure.
        html.stop(0)
        assertEquals("failure", post("/api", Any::class.java))
    }

    @Test
    fun expiredTokenLogsOut() {
        UserInfo.saveLogInUser(LogInUser().apply { userid = "expired_rc"; token = "stale" })
        // Code 400 reaches error. The SDK then signs the user out, records a logout event through
        // MainAgent and toasts the message.
        assertEquals("400:token expired", post("/menuRed", Any::class.java))
        // The listener records events as "name:data", so a logout without data appears as
        // "logout:".
        waitUntil("logout") { "logout:" in events }
        assertTrue(UserInfo.isLoginOut())
        assertEquals("token expired", ShadowToast.getTextOfLatestToast())
    }
}
