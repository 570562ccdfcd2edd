/*
 * Robolectric tests of the album picker. A ContentProvider registered under MediaStore's authority
 * supplies the media. Each test opens the picker over a host fragment and waits until the list is
 * bound. It then checks what onSuccess hands back, which toast appears, and whether the picker
 * closed.
 */
package com.example.qiwan.sdk.album

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.album.impl.AnAlbumSource
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AlbumJobsTest : SdkTest() {

    /** The device's MediaStore: three files of 100, 200 and 300 bytes, img3 added last (as images and as videos). */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, for any uri, returns the same three rows. Each row is cut to the number of
         * requested columns, so a projection must be given, and the order of its columns decides
         * where each value lands.
         */
        override fun query(uri: Uri, cols: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(cols).apply {
                // For i = 2 the row starts with "/sdcard/DCIM/img2.jpg" and holds 200 in its
                // seventh place.
                for (i in 1..3) addRow(listOf<Any>("/sdcard/DCIM/img$i.jpg", "DCIM", "image/jpeg", i, 0f, 0f, 100 * i, 1000).take(cols!!.size))
            }
        override fun getType(uri: Uri): String? = null
        /**
         * All writes are ignored; the picker only reads.
         */
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** The caller's page the picker starts over. */
    class Host : SevenPlayBaseFragment() {
        override fun getLayoutId() = 0
        /**
         * An empty FrameLayout, since the host has no layout resource of its own.
         */
        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View = FrameLayout(requireContext())
    }

    /**
     * JUnit makes a new test object for each test, so each test gets its own Host.
     */
    private val host = Host()
    private lateinit var activity: FragmentActivity
    /**
     * Stays null until onSuccess runs, so null means no result came back.
     */
    private var picked: List<String>? = null

    /** Opens the picker (by default for up to two images) and waits for [listed] files to be listed. */
    private fun openPicker(album: AnAlbumSource<*> = Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(2),
                           permission: String = Manifest.permission.READ_MEDIA_IMAGES, listed: Int = 3): View {
        // Registered before the picker opens so that its media query reaches Media.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        // Granted on the application ahead of time, so reading media needs no prompt.
        shadowOf(SevenPlaySDK.getContext()).grantPermissions(permission)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // The picker fragment is added on top of host, which makes it the last fragment in the
        // manager.
        album.onSuccess { files -> picked = files.map { it.path } }.execute(host)
        val panel = activity.supportFragmentManager.fragments.last().requireView()
        // Waits until the cell at position listed - 1 is bound, for example the third cell when
        // listed is 3.
        waitUntil("media listed") { cell(panel, listed - 1) != null }
        return panel
    }

    /**
     * Null until the RecyclerView has bound a holder at that position.
     */
    private fun cell(panel: View, position: Int) =
        panel.findViewById<RecyclerView>(R.id.mAlbumList).findViewHolderForAdapterPosition(position)?.itemView

    /**
     * Fails when a cell is not bound yet or ignores the click.
     */
    private fun tick(panel: View, vararg positions: Int) = positions.forEach { check(cell(panel, it)!!.performClick()) }

    /**
     * Closed means that only host is left in the manager and host is showing again.
     */
    private fun pickerClosed() = activity.supportFragmentManager.fragments == listOf(host) && !host.isHidden

    @Test
    fun pickTwoImagesAndGetThemBack() {
        val panel = openPicker()
        // The third tick goes past the limit of two, which is what raises the max-count toast.
        tick(panel, 0, 1, 2)
        assertEquals(activity.getString(R.string.album_select_max, 2), ShadowToast.getTextOfLatestToast())
        click(panel, R.id.mAlbumConfirm)
        // The list shows img3 first, so positions 0 and 1 (the two ticks the limit accepted) are
        // img3 and img2.
        assertEquals(listOf("/sdcard/DCIM/img3.jpg", "/sdcard/DCIM/img2.jpg"), picked)
        assertTrue(pickerClosed())
    }

    @Test
    fun videoFiltersLeaveOutTheVideosTheyMatch() {
        // The size filter with it > 200 matches the 300-byte file, so only 2 of the 3 items reach
        // the list.
        val album = Album.getInstance().multipleVideo().videoMaxSizeFilter { it > 200 }.filterVisibility(false)
        // listed is 2 because only two cells will ever be bound.
        val panel = openPicker(album, Manifest.permission.READ_MEDIA_VIDEO, 2)
        assertEquals(2, panel.findViewById<RecyclerView>(R.id.mAlbumList).adapter!!.itemCount)
    }

    @Test
    fun cancelClosesThePickerWithoutAResult() {
        val panel = openPicker()
        tick(panel, 0)
        // Cancel after a tick still gives no result, and the panel leaves the window.
        click(panel, R.id.mAlbumCancel)
        assertTrue(pickerClosed())
        assertNull(picked)
        assertFalse(panel.isAttachedToWindow)
    }
}
