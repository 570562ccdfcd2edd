// Stand-in for SmartTable (com.bin.david.form, not served here): text style of table cells.
package com.bin.david.form.data.style;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FontStyle {
    private int textSize = 28;
    private int textColor = Color.DKGRAY;
    private boolean isBold;

    public FontStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontStyle setIsBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    /** Sets paint up to draw text in this style. */
    public void fillPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
