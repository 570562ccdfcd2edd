// Stand-in for the XPopup library (not served here): the options a popup is shown with.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public SimpleCallback xPopupCallback;
    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    public boolean isMoveUpToKeyboard = true;
    /** Colour behind the popup content (XPopup's default half-transparent black). */
    public int shadowBgColor = 0x7F000000;
    public boolean hasBlurBg = false;
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
}
