// Stand-in for the XPopup library (not served here): confirm-button listener of asConfirm().
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
