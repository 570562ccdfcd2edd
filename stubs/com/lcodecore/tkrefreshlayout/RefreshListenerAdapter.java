// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served here): refresh
// listener; override what you need.
package com.lcodecore.tkrefreshlayout;

/**
 * Only onRefresh and onLoadMore exist here; the library's adapter also reports pulling, releasing
 * and finish events.
 */
public abstract class RefreshListenerAdapter {

    /** A refresh started (pull down, or TwinklingRefreshLayout.startRefresh()). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Loading more started (pull up, or TwinklingRefreshLayout.startLoadMore()). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
