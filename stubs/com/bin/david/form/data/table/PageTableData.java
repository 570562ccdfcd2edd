// Stand-in for SmartTable (com.bin.david.form, not served here): the rows a SmartTable shows.
package com.bin.david.form.data.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Here this is only a row list with no paging, whereas the library's PageTableData extends
 * TableData and adds a page size and a current page.
 */
public class PageTableData<T> {
    private final List<T> rows = new ArrayList<>();

    public List<T> getRows() {
        return rows;
    }
}
