/*
 * Builds its children in code: a borderless single-line EditText that takes the remaining width,
 * and a 24 dp clear button at the end. One TextWatcher drives both the button's visibility and the
 * optional OnAfterTextChanged listener, so typing, setText and the clear button all pass through
 * it. Hint, input type and IME action are read from the layout once, in the constructor.
 */
package com.example.qiwan.sdk.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An input box with a delete button that clears it; the button shows only while there is text.
 * {@code android:hint}, {@code android:inputType} and {@code android:imeOptions} from the layout
 * go to the inner EditText. Java because callers use both {@code getTextString()} and the property
 * form {@code textString}.
 */
public class EditTextWithDeleteV2 extends LinearLayout {

    /** Called after each change of the text. */
    public interface OnAfterTextChanged {
        void afterTextChanged(Editable s);
    }

    // Sorted ascending, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType, android.R.attr.imeOptions};

    private final EditText mEditor;
    private final ImageView mDelete;
    private OnAfterTextChanged mOnAfterTextChanged;

    public EditTextWithDeleteV2(Context context) {
        this(context, null);
    }

    public EditTextWithDeleteV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextWithDeleteV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditor = new EditText(context);
        // A null background drops the EditText's default underline, so the row looks like one
        // field.
        mEditor.setBackground(null);
        mEditor.setSingleLine(true);
        // With attrs null, as from the one-argument constructor, every value falls back to its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // getText returns null when the layout has no hint, leaving the hint empty.
        mEditor.setHint(a.getText(0));
        mEditor.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        mEditor.setImeOptions(a.getInt(2, EditorInfo.IME_ACTION_DONE));
        a.recycle();
        // Width 0 with weight 1 gives the editor all the width left after the clear button.
        addView(mEditor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mDelete = new ImageView(context);
        mDelete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mDelete.setVisibility(GONE);
        // Clearing fires the watcher below, which hides this button and notifies the listener.
        mDelete.setOnClickListener(v -> mEditor.setText(""));
        // 24 dp in pixels; at density 3 that is 72 px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(mDelete, new LayoutParams(size, size));

        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for user edits and setText alike; empty text hides the button.
                mDelete.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (mOnAfterTextChanged != null) {
                    mOnAfterTextChanged.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * The inner EditText, for focus, IME handling or listeners that this wrapper does not expose.
     */
    public EditText getEditor() {
        return mEditor;
    }

    public Editable getText() {
        return mEditor.getText();
    }

    public String getTextString() {
        return mEditor.getText().toString();
    }

    public void setText(CharSequence text) {
        mEditor.setText(text);
    }

    /**
     * Holds one listener only: a new one replaces the old, and null removes it.
     */
    public void setOnAfterTextChanged(OnAfterTextChanged listener) {
        mOnAfterTextChanged = listener;
    }
}
