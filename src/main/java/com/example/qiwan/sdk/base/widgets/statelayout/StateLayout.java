/*
 * Wraps a page's own children and swaps them with one of three built-in state views. The
 * constructor builds a single frame holding a spinner, an error text and an empty text, and hides
 * it. It adds the frame before the XML children are inflated, so all of those children count as
 * content. Each show method goes through show(), which hides or reveals the content children and
 * the frame together and leaves exactly one state view visible. The retry action is read only when
 * the error text is tapped, so it can be set or replaced at any time.
 */
package com.example.qiwan.sdk.base.widgets.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.qiwan.sdk.R;

/**
 * State container: its layout children are the content; the loading (a spinner), error (a message,
 * tap to retry) and empty (a message) states are built in code and shown in place of the content.
 * Java so that {@code emptyText} works both as a property and, in {@code LoadingLayout}, as
 * {@code setEmptyText(...)}.
 */
public class StateLayout extends FrameLayout {

    /**
     * Holds the three state views; it is the only child that show() never treats as content.
     */
    private final FrameLayout mStateFrame;
    private final ProgressBar mProgress;
    private final TextView mErrorView;
    private final TextView mEmptyView;
    /**
     * Null until setMRetryAction runs; until then a tap on the error view does nothing.
     */
    private Runnable mRetryAction;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStateFrame = new FrameLayout(context);
        mProgress = new ProgressBar(context);
        mErrorView = stateText(context);
        mEmptyView = stateText(context);
        mEmptyView.setText(R.string.base_state_empty);
        // Goes through setErrorText so the default message also gets the retry line below it.
        setErrorText(context.getString(R.string.base_state_error));
        mErrorView.setOnClickListener(v -> {
            if (mRetryAction != null) {
                mRetryAction.run();
            }
        });
        mStateFrame.addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStateFrame.addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStateFrame.addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden at first, so a new layout shows its content until a show method is called.
        mStateFrame.setVisibility(GONE);
        setNoBackground(false);
        addView(mStateFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView stateText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ContextCompat.getColor(context, R.color.base_text));
        text.setTextSize(14);
        return text;
    }

    public void showLoading() {
        show(mProgress);
    }

    public void showError() {
        show(mErrorView);
    }

    public void showEmpty() {
        show(mEmptyView);
    }

    public void showContent() {
        show(null);
    }

    /** Shows {@code state} (null: the content) and hides everything else. */
    private void show(View state) {
        // Every child but the state frame counts as content, including children added in code
        // later; showContent makes all of them VISIBLE, even one the page had hidden itself.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStateFrame) {
                child.setVisibility(state == null ? VISIBLE : GONE);
            }
        }
        mStateFrame.setVisibility(state == null ? GONE : VISIBLE);
        // Exactly one state view stays visible, or none when state is null.
        for (View view : new View[]{mProgress, mErrorView, mEmptyView}) {
            view.setVisibility(view == state ? VISIBLE : GONE);
        }
    }

    /** The error message, shown above the retry hint. */
    public void setErrorText(String text) {
        // Always rebuilds the whole text, so each call replaces the earlier message rather than
        // adding to it; for "Timeout" the view shows "Timeout", a line break and then the retry
        // string.
        mErrorView.setText(text + "\n" + getContext().getString(R.string.base_state_retry));
    }

    /** Same as {@link #setErrorText}: the pages use either name for the error message. */
    public void setErrorTextEx(String text) {
        setErrorText(text);
    }

    public String getEmptyText() {
        return mEmptyView.getText().toString();
    }

    public void setEmptyText(String text) {
        mEmptyView.setText(text);
    }

    /** Run when the error view is tapped. */
    public void setMRetryAction(Runnable action) {
        mRetryAction = action;
    }

    /** With true the state views are transparent over the page; otherwise they have their own backdrop. */
    public void setNoBackground(boolean noBackground) {
        if (noBackground) {
            mStateFrame.setBackground(null);
        } else {
            mStateFrame.setBackgroundResource(R.color.base_state_bg);
        }
    }
}
