// Stand-in for the XPopup library (not served here): popup callback; override what you need.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Has only onDismiss, unlike XPopup's SimpleCallback, which also has create, show, dismiss and
 * back-press hooks.
 */
public class SimpleCallback {

    /** Called after the popup has closed (after the popup's own onDismiss()). */
    public void onDismiss(BasePopupView popupView) {
    }
}
