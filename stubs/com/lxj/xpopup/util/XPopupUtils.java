// Stand-in for the XPopup library (not served here): the helpers the SDK's popups call.
package com.lxj.xpopup.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;

public class XPopupUtils {

    /** Slides the popup content back to its resting place (after the keyboard closed). */
    public static void moveDown(BasePopupView popupView) {
        popupView.getPopupContentView().animate().translationY(0).setDuration(180).start();
    }

    /** Adds every EditText under group, depth first, to list. */
    public static void findAllEditText(ArrayList<EditText> list, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                list.add((EditText) child);
            } else if (child instanceof ViewGroup) {
                findAllEditText(list, (ViewGroup) child);
            }
        }
    }
}
