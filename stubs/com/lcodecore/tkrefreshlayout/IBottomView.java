// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served here): the footer
// shown at the bottom of the layout while it loads more.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * The library's footer interface also has pull-progress and finish callbacks, which this one
 * lacks.
 */
public interface IBottomView {

    /** The view placed at the bottom of the layout. */
    View getView();

    /** Loading more started: the footer is shown and should animate. */
    void startAnim();

    /** Loading more finished: the footer is hidden and goes back to its idle state. */
    void reset();
}
