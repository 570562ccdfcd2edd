/*
 * Checks that IdProvider.getCachedId gives the same non-empty id whether it gets the activity or
 * its application context and whichever flag it gets. It also checks that UserInfo.getUuid reports
 * that same id.
 */
package com.pribetra.plugin.identity

import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.bean.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IdProviderTest : SdkTest() {

    @Test
    fun deviceIdStaysTheSameAcrossCalls() {
        val id = IdProvider.getCachedId(game, false)
        assertTrue(id.isNotEmpty())
        assertEquals(id, IdProvider.getCachedId(game.applicationContext, true))
        assertEquals(id, UserInfo.getUuid())
        // Each source answers the same again, so a new process (empty cache) finds the same id.
        IdSource.getSources().forEach { assertEquals(it.name, it.getId(game), it.getId(game)) }
    }
}
