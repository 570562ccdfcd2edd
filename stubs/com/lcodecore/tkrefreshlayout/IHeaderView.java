// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served here): the header
// shown at the top of the layout while it refreshes.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * The library's header interface also has pull-progress and finish callbacks, which this one
 * lacks.
 */
public interface IHeaderView {

    /** The view placed at the top of the layout. */
    View getView();

    /** A refresh started: the header is shown and should animate. */
    void startAnim();

    /** The refresh finished: the header is hidden and goes back to its idle state. */
    void reset();
}
