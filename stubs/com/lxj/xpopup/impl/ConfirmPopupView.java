// Stand-in for the XPopup library (not served here): the confirm popup of XPopup.Builder.asConfirm,
// built in code (title, content, cancel and confirm buttons).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {

    /** When true the cancel button is not shown (read when the popup is first shown). */
    public boolean isHideCancel = false;

    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener confirmListener;
    private CharSequence confirmText;
    private CharSequence cancelText;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, OnConfirmListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = listener;
        confirmText = context.getString(android.R.string.ok);
        cancelText = context.getString(android.R.string.cancel);
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        confirmText = text;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        cancelText = text;
        return this;
    }

    /**
     * Builds the title, content and buttons in code, while XPopup's own ConfirmPopupView inflates
     * them from its layout resource.
     */
    @Override
    protected View createImplView(ViewGroup container) {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(cancelText);
        cancel.setVisibility(isHideCancel ? GONE : VISIBLE);
        // Cancel only dismisses here, because this popup takes no cancel listener. XPopup's
        // confirm popup also calls an OnCancelListener passed to asConfirm.
        cancel.setOnClickListener(v -> dismiss());
        buttons.addView(cancel);
        Button confirm = new Button(context);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dismiss();
        });
        buttons.addView(confirm);
        root.addView(buttons);
        return root;
    }
}
