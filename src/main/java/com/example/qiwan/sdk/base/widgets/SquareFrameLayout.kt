/*
 * Makes a FrameLayout square by measuring it with the width spec in both directions, then using
 * the smaller measured side for both dimensions.
 */
package com.example.qiwan.sdk.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 保证子节点的宽度和高度自己是一样，所以下面代码传入的 widthMeasureSpec 两次的（这里把测量模式是不一样的）
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)

        layoutParams.apply {
            // With an AT_MOST spec the measured sides can differ, so the minimum keeps the result
            // within both.
            val minSize = Math.min(measuredWidth, measuredHeight)

            setMeasuredDimension(minSize, minSize)
        }

    }
}
