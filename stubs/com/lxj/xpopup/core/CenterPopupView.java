// Stand-in for the XPopup library (not served here): a popup whose content sits in the centre of
// the screen, which is where BasePopupView places it.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * Unlike the library's CenterPopupView, this one sets no default maximum width: getMaxWidth()
 * stays 0, so the content is not capped to a share of the screen width.
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
