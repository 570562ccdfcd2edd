// Stand-in for the XPopup library (com.lxj.xpopup, not served here): a popup shown in a full-screen
// Dialog over the current activity. The popup view is the Dialog's content: it holds the content
// container (getPopupContentView(), centred) and in it the layout inflated from getImplLayoutId()
// (getPopupImplView()), so findViewById on the popup finds the layout's views.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.util.XPopupUtils;

public abstract class BasePopupView extends FrameLayout {

    /** Options from XPopup.Builder (defaults when the popup is shown without one). */
    public PopupInfo popupInfo = new PopupInfo();

    private Dialog dialog;
    private FrameLayout contentView;
    private int keyboardHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = () -> {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int height = Math.max(0, getRootView().getHeight() - visible.bottom);
        if (height != keyboardHeight) {
            keyboardHeight = height;
            onKeyboardHeightChange(height);
        }
    };

    public BasePopupView(Context context) {
        super(context);
    }

    /** Layout inflated into the content container on the first show. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Builds the content view; by default inflates getImplLayoutId() with the popup's context. */
    protected View createImplView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, false);
    }

    /** Called once, when the popup is first shown and its layout has been inflated. */
    protected void onCreate() {
    }

    /** Called when the popup has closed, before the Builder's SimpleCallback.onDismiss. */
    protected void onDismiss() {
    }

    /** Upper limit of the content width in px; 0 means no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** The soft keyboard's height changed (0 when closed): lifts the content above it if allowed. */
    protected void onKeyboardHeightChange(int height) {
        if (!popupInfo.isMoveUpToKeyboard) {
            return;
        }
        if (height <= 0) {
            XPopupUtils.moveDown(this);
        } else {
            int dy = Math.max(0, (contentView.getHeight() + getHeight()) / 2 + height - getHeight());
            contentView.animate().translationY(-dy).setDuration(180).start();
        }
    }

    public View getPopupContentView() {
        return contentView;
    }

    public View getPopupImplView() {
        return contentView == null ? null : contentView.getChildAt(0);
    }

    public BasePopupView show() {
        if (dialog == null) {
            create();
        }
        dialog.setCancelable(popupInfo.isDismissOnBackPressed);
        setBackgroundColor(popupInfo.shadowBgColor);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (!popupInfo.hasStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!popupInfo.hasNavigationBar) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        if (popupInfo.hasBlurBg) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        // The popup appears with no show animation, and the Builder's callback never gets
        // onCreated or onShow, whereas the library animates the popup in and reports both.
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Builds the view tree, runs onCreate() and makes the Dialog that shows it. */
    private void create() {
        contentView = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int max = BasePopupView.this.getMaxWidth();
                if (max > 0 && (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                        || MeasureSpec.getSize(widthSpec) > max)) {
                    widthSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        contentView.setClickable(true);
        contentView.addView(createImplView(contentView));
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
        onCreate();

        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void dismiss() {
                boolean wasShowing = isShowing();
                super.dismiss();
                if (wasShowing) {
                    BasePopupView.this.onDismiss();
                    if (popupInfo.xPopupCallback != null) {
                        popupInfo.xPopupCallback.onDismiss(BasePopupView.this);
                    }
                }
            }
        };
        dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
