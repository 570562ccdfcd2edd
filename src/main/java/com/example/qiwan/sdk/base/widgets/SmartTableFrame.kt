/*
 * Wraps a SmartTable, inflated from a layout, inside a FrameLayout and styles it: no title, no
 * sequence columns, 5dp padding, white 12sp text, and invisible grid lines and header background.
 * Callers can set optional callbacks at any time, because each one is read only when the table
 * calls back. The init-extra hook runs before every full reload through upTableData. When the
 * table reports its drawn size, a custom size callback takes over if one is set. Otherwise the
 * inner container and this frame grow to fit the table. onMeasure keeps the table's minimum width
 * at least as wide as the width this frame is offered.
 */
package com.example.qiwan.sdk.base.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R

class SmartTableFrame<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val mTableLs: MutableList<T> = ArrayList()

    private var mTableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)? = null

    private var mTableInitExtra: ((SmartTable<T>) -> Unit)? = null

    private val mTable: SmartTable<T>

    private val mTabLay: FrameLayout

    private var mViewSizeChange: ((Int, Int) -> Unit)? = null

    private var mColumnsHandler: SmartTable.ColumnsHandler? = null

    private var mTableData: PageTableData<T>? = null

    init {
        // The layout is attached to this frame, and both views are looked up before initTable
        // runs, because initTable uses mTable and mTabLay.
        View.inflate(context, R.layout.base_seven_play_smart_table_frame, this)
        mTable = findViewById(R.id.table)
        mTabLay = findViewById(R.id.mTabLay)
        initTable()
    }

    /**
     * The hook runs before each setData in upTableData, so it can reconfigure the table on every
     * reload; addTableData does not run it.
     */
    fun setTableInitExtra(mTableInitExtra: ((SmartTable<T>) -> Unit)?) {
        this.mTableInitExtra = mTableInitExtra
    }

    fun setViewSizeChange(mViewSizeChange: ((Int, Int) -> Unit)?) {
        this.mViewSizeChange = mViewSizeChange
    }

    fun setTableSetData(mTableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)?) {
        this.mTableSetData = mTableSetData
    }

    fun setColumnsHandler(mColumnsHandler: SmartTable.ColumnsHandler?) {
        this.mColumnsHandler = mColumnsHandler
    }

    private fun initTable() {
        mTable.config?.isShowTableTitle = false
        mTable.config?.isShowXSequence = false
        mTable.config?.isShowYSequence = false

        mTable.config?.columnTitleVerticalPadding = SizeUtils.dp2px(5f)
        mTable.config?.columnTitleHorizontalPadding = SizeUtils.dp2px(5f)

        mTable.config?.verticalPadding = SizeUtils.dp2px(5f)
        mTable.config?.horizontalPadding = SizeUtils.dp2px(5f)

        mTable.config?.columnTitleStyle = FontStyle()
            .setTextSize(SizeUtils.sp2px(12f))
            .setTextColor(Color.WHITE)
            .setIsBold(true)

        mTable.config?.contentStyle = FontStyle()
            .setTextSize(SizeUtils.sp2px(12f))
            .setTextColor(Color.WHITE)

        // A width of 0 and a transparent colour keep grid lines and header
        // backgrounds from showing.
        mTable.config?.contentGridStyle = LineStyle(0f, Color.TRANSPARENT)
        mTable.config?.columnTitleGridStyle = LineStyle(0f, Color.TRANSPARENT)
        mTable.config?.columnTitleBackground = BaseBackgroundFormat(Color.TRANSPARENT)

        // The handler field is read on each call, so a handler set after construction still takes
        // effect.
        mTable.setColumnsHandler { column, s ->
            mColumnsHandler?.onIntercept(column, s)
        }
        mTable.setViewSizeChange { tableWidth, tableHeight ->
            if (mViewSizeChange != null) {
                mViewSizeChange?.invoke(tableWidth, tableHeight)
            } else {
                // Without a custom handler, grow the container so the whole table fits
                if (mTabLay.layoutParams.height < tableHeight) {
                    val newHeight = tableHeight + SizeUtils.dp2px(10f)
                    mTabLay.layoutParams = mTabLay.layoutParams.apply {
                        this.height = newHeight
                    }

                    // The frame's own params get the same height so its parent lays it out tall
                    // enough, and reassigning layoutParams requests a new layout.
                    this.layoutParams = this.layoutParams.apply {
                        this.height = newHeight
                    }
                    // The table redraws against the enlarged container.
                    mTable.notifyDataChanged()
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val specWidth: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        // The minimum width only ever rises. With a minimum of 0 and a 1080px spec it becomes
        // 1080, and a later 720px spec leaves it at 1080. Each raise triggers a redraw.
        if ((mTable.config?.minTableWidth ?: 0) < specWidth) {
            mTable.config?.minTableWidth = specWidth
            mTable.notifyDataChanged()
        }
    }

    /**
     * Replaces the whole data set, whereas addTableData appends and passes isFoot straight through
     * to SmartTable.addData.
     */
    fun upTableData(mLs: List<T>) {
        mTableInitExtra?.invoke(mTable)
        mTable.setData(mLs)
    }

    fun addTableData(mLs: List<T>, isFoot: Boolean) {
        mTable.addData(mLs, isFoot)
    }

}
