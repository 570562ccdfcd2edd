// Stand-in for the youth Banner library (not served in a fitting version): what Banner needs from
// its page indicator.
package com.youth.banner.indicator;

import android.view.View;

import com.youth.banner.constant.IndicatorConfig;

/**
 * youth Banner's Indicator also receives the banner's page scroll and selection callbacks, but
 * this one receives only onPageChanged.
 */
public interface Indicator {

    View getIndicatorView();

    IndicatorConfig getIndicatorConfig();

    /** The page count or the current page changed. */
    void onPageChanged(int count, int currentPosition);
}
