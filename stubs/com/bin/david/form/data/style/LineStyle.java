// Stand-in for SmartTable (com.bin.david.form, not served here): grid line style (width 0 = none).
package com.bin.david.form.data.style;

import android.graphics.Paint;

public class LineStyle {
    private final float width;
    private final int color;

    public LineStyle(float width, int color) {
        this.width = width;
        this.color = color;
    }

    /** False when the style draws nothing (no width or a fully transparent colour). */
    public boolean isVisible() {
        return width > 0 && (color >>> 24) != 0;
    }

    public void fillPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
    }
}
