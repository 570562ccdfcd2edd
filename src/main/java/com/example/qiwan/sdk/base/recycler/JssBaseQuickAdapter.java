/*
 * Base for lists whose items use JssBaseViewHolder, so convert receives its chaining helpers.
 */
package com.example.qiwan.sdk.base.recycler;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * BRVAH adapter bound with {@link JssBaseViewHolder}. Java on purpose: without nullability
 * annotations Kotlin subclasses may override {@code convert} with a nullable or a non-null holder,
 * and null items (e.g. an "add" button) can be added.
 */
public abstract class JssBaseQuickAdapter<T> extends BaseQuickAdapter<T, JssBaseViewHolder> {

    public JssBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Binds nothing itself: subclasses call super and then bind their item.
     */
    @Override
    protected void convert(JssBaseViewHolder helper, T item) {
    }

    /**
     * Removes every item, null ones included, and refreshes the list.
     */
    public void clears() {
        // getData() is the adapter's own list, and clearing it directly sends no change event, so
        // the whole list is refreshed.
        getData().clear();
        notifyDataSetChanged();
    }
}
