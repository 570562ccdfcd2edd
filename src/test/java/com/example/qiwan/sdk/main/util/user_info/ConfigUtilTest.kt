/*
 * Checks that a string and an int written through ConfigUtil.ins(game) read back, including
 * through a second ins(game) call. It also checks that a removed or missing key falls back to an
 * empty string or the given default.
 */
package com.example.qiwan.sdk.main.util.user_info

import com.example.qiwan.sdk.SdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigUtilTest : SdkTest() {

    @Test
    fun valuesAreStoredAndReadBack() {
        val store = ConfigUtil.ins(game)
        assertTrue(store.storeShareDataWithCommit("nick", "alice") && store.storeIntShareData("level", 7))
        assertEquals("alice", ConfigUtil.ins(game).getStringShareData("nick"))
        assertEquals(7, store.getIntShareData("level", 0))
        assertTrue(store.hasShareData("nick"))
        store.removeShareData("nick")
        assertFalse(store.hasShareData("nick"))
        // A removed string key reads back as an empty string, not null.
        assertEquals("", store.getStringShareData("nick"))
        assertEquals(3, store.getIntShareData("missing", 3))
    }
}
