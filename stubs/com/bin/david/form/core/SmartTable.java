// Stand-in for SmartTable (com.bin.david.form, not served here): a View that draws its rows as a
// table. Columns are the row class's instance fields (read by reflection; a java.* row type or one
// without fields gives one column of toString()), titled by field name unless a ColumnsHandler
// changes them.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;
import com.bin.david.form.data.table.PageTableData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * There is no touch handling, so the table neither scrolls nor zooms, whereas the library's
 * SmartTable can do both (setZoom).
 */
public class SmartTable<T> extends View {

    /**
     * Sees each column once when the columns are built, with the name it was built from (field
     * name, or the row class's simple name for a toString() column); may retitle or hide it.
     */
    public interface ColumnsHandler {
        void onIntercept(Column column, String fieldName);
    }

    /** Told the table's drawn size in px whenever it changes. */
    public interface OnViewSizeChange {
        void onSizeChange(int width, int height);
    }

    /** One column: its title and whether it is drawn. */
    public static class Column {
        public String title;
        public boolean visible = true;
        private final Field field;

        Column(String title, Field field) {
            this.title = title;
            this.field = field;
        }
    }

    private final TableConfig config = new TableConfig();
    private final PageTableData<T> tableData = new PageTableData<>();
    private final List<Column> columns = new ArrayList<>();
    private final List<String[]> lines = new ArrayList<>();
    private final List<Boolean> titleLines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private ColumnsHandler columnsHandler;
    private OnViewSizeChange viewSizeChange;
    private String tableTitle;
    private int[] columnWidths = new int[0];
    private int tableWidth;
    private int tableHeight;

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableConfig getConfig() {
        return config;
    }

    public PageTableData<T> getTableData() {
        return tableData;
    }

    public void setColumnsHandler(ColumnsHandler handler) {
        columnsHandler = handler;
    }

    public void setViewSizeChange(OnViewSizeChange listener) {
        viewSizeChange = listener;
    }

    /** Replaces the rows; the columns are built again from the first row. */
    public void setData(List<T> data) {
        tableData.getRows().clear();
        tableData.getRows().addAll(data);
        columns.clear();
        notifyDataChanged();
    }

    /** Adds rows at the end (isFoot) or at the start. */
    public void addData(List<T> data, boolean isFoot) {
        List<T> rows = tableData.getRows();
        rows.addAll(isFoot ? rows.size() : 0, data);
        notifyDataChanged();
    }

    /** Lays the table out again from the rows and the config, then redraws it. */
    public void notifyDataChanged() {
        List<T> rows = tableData.getRows();
        if (columns.isEmpty() && !rows.isEmpty()) {
            buildColumns(rows.get(0).getClass());
        }
        lines.clear();
        titleLines.clear();
        List<Column> shown = new ArrayList<>();
        for (Column column : columns) {
            if (column.visible) {
                shown.add(column);
            }
        }
        int first = config.isShowYSequence ? 1 : 0;
        if (config.isShowXSequence) {
            String[] letters = newLine(shown.size(), "");
            for (int i = 0; i < shown.size(); i++) {
                letters[first + i] = letter(i);
            }
            addLine(letters, true);
        }
        String[] titles = newLine(shown.size(), "");
        for (int i = 0; i < shown.size(); i++) {
            titles[first + i] = shown.get(i).title;
        }
        addLine(titles, true);
        for (int r = 0; r < rows.size(); r++) {
            String[] cells = newLine(shown.size(), String.valueOf(r + 1));
            for (int i = 0; i < shown.size(); i++) {
                cells[first + i] = value(rows.get(r), shown.get(i));
            }
            addLine(cells, false);
        }
        tableTitle = config.isShowTableTitle && !rows.isEmpty() ? rows.get(0).getClass().getSimpleName() : null;
        measureTable(first + shown.size());
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(tableWidth, widthMeasureSpec), resolveSize(tableHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = 0;
        if (tableTitle != null) {
            y += drawCell(canvas, tableTitle, 0, y, tableWidth, true);
        }
        for (int l = 0; l < lines.size(); l++) {
            int x = 0;
            int height = 0;
            for (int c = 0; c < columnWidths.length; c++) {
                height = drawCell(canvas, lines.get(l)[c], x, y, columnWidths[c], titleLines.get(l));
                x += columnWidths[c];
            }
            y += height;
        }
    }

    private void buildColumns(Class<?> type) {
        if (!type.getName().startsWith("java.")) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    columns.add(new Column(field.getName(), field));
                }
            }
        }
        if (columns.isEmpty()) {
            columns.add(new Column(type.getSimpleName(), null));
        }
        if (columnsHandler != null) {
            for (Column column : columns) {
                columnsHandler.onIntercept(column, column.title);
            }
        }
    }

    private String value(T row, Column column) {
        if (column.field == null) {
            return String.valueOf(row);
        }
        try {
            Object value = column.field.get(row);
            return value == null ? "" : String.valueOf(value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Column widths fit the widest text; extra room up to minTableWidth is shared evenly. */
    private void measureTable(int columnCount) {
        columnWidths = new int[columnCount];
        int height = tableTitle == null ? 0 : lineHeight(true);
        for (int l = 0; l < lines.size(); l++) {
            boolean title = titleLines.get(l);
            (title ? config.columnTitleStyle : config.contentStyle).fillPaint(paint);
            int padding = 2 * (title ? config.columnTitleHorizontalPadding : config.horizontalPadding);
            for (int c = 0; c < columnCount; c++) {
                columnWidths[c] = Math.max(columnWidths[c], (int) Math.ceil(paint.measureText(lines.get(l)[c])) + padding);
            }
            height += lineHeight(title);
        }
        int width = 0;
        for (int w : columnWidths) {
            width += w;
        }
        int wanted = config.minTableWidth;
        if (tableTitle != null) {
            config.columnTitleStyle.fillPaint(paint);
            wanted = Math.max(wanted, (int) Math.ceil(paint.measureText(tableTitle)) + 2 * config.columnTitleHorizontalPadding);
        }
        if (width < wanted && columnCount > 0) {
            for (int c = 0; c < columnCount; c++) {
                columnWidths[c] += (wanted - width) / columnCount + (c < (wanted - width) % columnCount ? 1 : 0);
            }
            width = wanted;
        }
        if (width != tableWidth || height != tableHeight) {
            tableWidth = width;
            tableHeight = height;
            if (viewSizeChange != null) {
                viewSizeChange.onSizeChange(width, height);
            }
        }
    }

    private int lineHeight(boolean title) {
        (title ? config.columnTitleStyle : config.contentStyle).fillPaint(paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int padding = 2 * (title ? config.columnTitleVerticalPadding : config.verticalPadding);
        return (int) Math.ceil(metrics.descent - metrics.ascent) + padding;
    }

    /** Draws one cell (background, grid, centred text); returns its height. */
    private int drawCell(Canvas canvas, String text, int x, int y, int width, boolean title) {
        int height = lineHeight(title);
        rect.set(x, y, x + width, y + height);
        if (title && config.columnTitleBackground != null) {
            config.columnTitleBackground.drawBackground(canvas, rect, paint);
        }
        LineStyle grid = title ? config.columnTitleGridStyle : config.contentGridStyle;
        if (grid.isVisible()) {
            grid.fillPaint(paint);
            canvas.drawRect(rect, paint);
        }
        FontStyle style = title ? config.columnTitleStyle : config.contentStyle;
        style.fillPaint(paint);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, rect.exactCenterX(), rect.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
        return height;
    }

    private String[] newLine(int columnCount, String sequence) {
        String[] line = new String[columnCount + (config.isShowYSequence ? 1 : 0)];
        if (config.isShowYSequence) {
            line[0] = sequence;
        }
        return line;
    }

    private void addLine(String[] cells, boolean title) {
        lines.add(cells);
        titleLines.add(title);
    }

    /** Spreadsheet column name: 0 -> A, 25 -> Z, 26 -> AA. */
    private static String letter(int index) {
        StringBuilder name = new StringBuilder();
        for (int i = index + 1; i > 0; i = (i - 1) / 26) {
            name.insert(0, (char) ('A' + (i - 1) % 26));
        }
        return name.toString();
    }
}
