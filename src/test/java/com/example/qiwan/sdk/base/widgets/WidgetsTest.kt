/*
 * Checks two SDK widgets inside the shared test activity: a SmartTableFrame fed rows through
 * upTableData and addTableData, and a ViewHolderPanelView that stacks AbsViewHolder layers. The
 * table test checks the row order after rows are added in front and behind, and checks that the
 * frame's layout height grows. The panel test stacks one layer over another and checks visibility
 * and which content view the panel reports as last. It then removes the layers in order until the
 * host proxy is told to close. Fade animations run on the main looper, so settle advances it
 * between steps.
 */
package com.example.qiwan.sdk.base.widgets

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.bin.david.form.core.SmartTable
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.SdkTest
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ContentViewProxy
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class WidgetsTest : SdkTest() {

    class Row(val name: String, val level: Int)

    @Test
    fun tableShowsTheRowsItWasGiven() {
        val frame = SmartTableFrame<Row>(game).also { game.setContentView(it) }
        frame.upTableData(listOf(Row("alice", 3), Row("bob", 5)))
        /**
         * Height with two rows, kept so it can be compared after two more rows are added.
         */
        val twoRows = frame.layoutParams.height
        /**
         * Passing true puts rows after the current ones and false puts them in front, which is why
         * dave comes first in the expected order.
         */
        frame.addTableData(listOf(Row("carol", 7)), true)
        frame.addTableData(listOf(Row("dave", 1)), false)
        val rows = frame.findViewById<SmartTable<Row>>(R.id.table).tableData.rows
        assertEquals(listOf("dave", "alice", "bob", "carol"), rows.map { it.name })
        assertTrue("the frame grows to fit the rows", twoRows > 0 && frame.layoutParams.height > twoRows)
    }

    /**
     * Minimal holder that inflates album_panel_item and exposes its content view; the !! means the
     * content view must exist before view is read.
     */
    class Layer(panel: ViewGroup) : AbsViewHolder(panel.context, panel) {
        override fun getLayoutId() = R.layout.album_panel_item
        override fun initView() {}
        val view get() = getMContentView()!!
    }

    @Test
    fun stackedHolderHidesTheOneBelowUntilRemoved() {
        val panel = ViewHolderPanelView(game).also { game.setContentView(it) }
        var hostClosed = false
        val bottom = Layer(panel)
        val top = Layer(panel)
        panel.addViewHolder(object : ContentViewProxy {
            override fun removeAllFromParent() { hostClosed = true }
        }, bottom)
        // Stacking top on bottom's content view hides bottom (GONE) while top stays visible.
        top.addToParent(bottom.view)
        settle()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(bottom.view.visibility, top.view.visibility))
        assertSame(top.view, panel.lastViewHolderContentView)
        // Removing the top layer brings back the one below and leaves the host proxy untouched.
        top.removeFromParent()
        settle()
        assertEquals(View.VISIBLE, bottom.view.visibility)
        assertSame(bottom.view, panel.lastViewHolderContentView)
        assertFalse(hostClosed)
        // Only when the last layer goes does the proxy's removeAllFromParent run, and the panel is
        // then left with no children.
        bottom.removeFromParent()
        assertTrue(hostClosed)
        assertEquals(0, panel.childCount)
        val lone = Layer(panel) // stacked over nothing: its own proxy
        // The cast decides which addToParent overload a null argument resolves to.
        lone.addToParent(null as ViewHolderContentView?)
        lone.removeFromParent()
        assertEquals(0, panel.childCount)
    }

    /** Lets the fade animations end. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
