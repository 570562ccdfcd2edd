package com.example.qiwan.sdk.main.login

import android.widget.CheckBox
import android.widget.RadioGroup
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.UserInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginJobsTest : SdkTest() {

    private fun loginScreen(): UserLoginActivity {
        agent.login("")
        return started(UserLoginActivity::class.java)
    }

    @Test
    fun accountAndPasswordLoginReachesTheGame() {
        serverPost("/register", "user" to "alice", "pass" to "secret1", "verify" to "secret1")
        val screen = loginScreen()
        val root = screen.window.decorView
        root.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        root.findViewById<RadioGroup>(R.id.seven_play_login).check(R.id.seven_play_account_login_btn)
        type(root, R.id.seven_play_account, "alice")
        type(root, R.id.seven_play_pass, "secret1")
        click(root, R.id.btn_login)
        waitUntil("login event") { events.any { it.startsWith("login:") } }
        val info = JSONObject(events.first { it.startsWith("login:") }.removePrefix("login:"))
        assertEquals(UserInfo.getUserid(), info.getString("userid"))
    }
}
