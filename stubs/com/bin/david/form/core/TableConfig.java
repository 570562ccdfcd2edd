// Stand-in for SmartTable (com.bin.david.form, not served here): how a SmartTable draws (sizes in px).
package com.bin.david.form.core;

import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

import android.graphics.Color;

/**
 * The library sets these options through chained setters such as setShowXSequence(false); this
 * stub has only public fields and no setters.
 */
public class TableConfig {
    /** A first line with the table's name (the row class's simple name). */
    public boolean isShowTableTitle = true;
    /** A line of column letters (A, B, ...) above the column titles. */
    public boolean isShowXSequence = true;
    /** A first column of row numbers. */
    public boolean isShowYSequence = true;
    public int columnTitleVerticalPadding = 10;
    public int columnTitleHorizontalPadding = 10;
    public int verticalPadding = 10;
    public int horizontalPadding = 10;
    public FontStyle columnTitleStyle = new FontStyle().setIsBold(true);
    public FontStyle contentStyle = new FontStyle();
    public LineStyle contentGridStyle = new LineStyle(1f, Color.LTGRAY);
    public LineStyle columnTitleGridStyle = new LineStyle(1f, Color.LTGRAY);
    /** Background of the title lines; null draws none. */
    public BaseBackgroundFormat columnTitleBackground;
    /** Columns are widened evenly until the table is at least this wide. */
    public int minTableWidth;
}
