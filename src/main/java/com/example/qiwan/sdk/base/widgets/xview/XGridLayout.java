/*
 * Arranges adapter views in a fixed number of equal columns. Every adapter change, new adapter or
 * new limit goes through rebuild(), which removes all child views and asks the adapter for fresh
 * ones. onMeasure and onLayout walk the children in order with the same column arithmetic. A
 * cell's column is its index modulo the column count, and each row is as tall as its tallest cell.
 */
package com.example.qiwan.sdk.base.widgets.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.qiwan.sdk.base.widgets.xview.adapter.XBaseAdapter;

/**
 * Lays out the views of an {@link XBaseAdapter} as a grid of equal-width cells, row by row
 * ({@code android:columnCount}, default 1), showing at most {@link #setMaxItem} items. The views
 * are rebuilt whenever the adapter notifies a change. Java because callers use both
 * {@code setAdapter(...)} and the property form {@code adapter = ...}.
 */
public class XGridLayout extends ViewGroup {

    private final int mColumns;
    private XBaseAdapter mAdapter;
    private int mMaxItem = Integer.MAX_VALUE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnCount});
        // A missing, zero or negative columnCount becomes one column, so the modulo and the
        // division in cellWidth never see zero.
        mColumns = Math.max(1, a.getInt(0, 1));
        a.recycle();
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        // Detaching from the old adapter first keeps its later changes from rebuilding this grid.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public void setMaxItem(int max) {
        mMaxItem = max;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // The limit caps the views made, not the adapter's data: with 10 items and setMaxItem(4),
        // only positions 0 to 3 are requested.
        int count = Math.min(mAdapter.getCount(), mMaxItem);
        for (int i = 0; i < count; i++) {
            addView(mAdapter.getView(i, this));
        }
    }

    private int cellWidth(int width) {
        // Integer division drops the remainder: a width of 1001 px with 20 px padding on each side
        // and 3 columns gives 320 px cells and leaves 1 px unused on the right.
        return (width - getPaddingLeft() - getPaddingRight()) / mColumns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth(width), MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A fixed height in the child's params is used exactly; MATCH_PARENT and WRAP_CONTENT
            // are negative, so those children are measured unspecified and take the height they
            // want.
            int childHeight = child.getLayoutParams().height;
            child.measure(cellSpec, childHeight >= 0
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row ends at its last column or at the last child: 5 children in 2 columns close
            // rows after indexes 1, 3 and 4, so a short last row still adds its height.
            if (i % mColumns == mColumns - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellWidth(r - l);
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % mColumns) * cell;
            child.layout(left, top, left + cell, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // Only a full row moves top down; a short last row needs no advance because nothing
            // follows it.
            if (i % mColumns == mColumns - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
