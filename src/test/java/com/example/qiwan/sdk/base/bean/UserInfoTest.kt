/*
 * Checks UserInfo's saved-account list. Saving a userid again replaces its record and moves it
 * last, setAccounts keeps the signed-in account's newer record over an older one, and logging out
 * leaves the list as it was.
 */
package com.example.qiwan.sdk.base.bean

import com.example.qiwan.sdk.SdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UserInfoTest : SdkTest() {

    private fun user(id: String, token: String) = LogInUser().apply { userid = id; user = "u$id"; this.token = token }

    private fun saved() = UserInfo.getAccountList().map { "${it.userid}:${it.token}" }

    @Test
    fun savedAccountsKeepOneRecordPerAccountAndOutliveLogout() {
        UserInfo.saveLogInUser(user("1", "a"))
        UserInfo.saveLogInUser(user("2", "b"))
        UserInfo.saveLogInUser(user("1", "c"))
        // Saving user 1 again with token c replaces "1:a" and moves the record after user 2.
        assertEquals(listOf("2:b", "1:c"), saved())
        assertEquals("1" to "c", UserInfo.getUserid() to UserInfo.getToken())

        UserInfo.setAccounts(listOf(user("1", "old"), user("3", "d")))
        assertEquals("the signed-in account keeps its latest record", listOf("1:c", "3:d"), saved())

        // This only ends the session; the saved-account list stays as it was.
        UserInfo.exitLogin()
        assertTrue(UserInfo.isLoginOut())
        assertEquals(listOf("1:c", "3:d"), saved())
    }
}
