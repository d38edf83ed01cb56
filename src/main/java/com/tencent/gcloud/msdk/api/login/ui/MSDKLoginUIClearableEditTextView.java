/*
 * Watches its own text and swaps the end compound drawable between mClearIcon and null, so the
 * icon appears only while the field is non-empty. onTouchEvent turns a finger lift over that
 * icon's area into a clear.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The account field of the login UI forms: while it holds text it shows a clear icon at its end,
 * and a tap on that icon empties the field.
 */
public class MSDKLoginUIClearableEditTextView extends MSDKLoginUIEditTextView implements TextWatcher {
    private Drawable mClearIcon;

    public MSDKLoginUIClearableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setCompoundDrawables draws a drawable with the bounds it already has, so the icon is
        // sized here to the text size in pixels; a 42px text size gives a 42x42 icon.
        mClearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        int size = (int) getTextSize();
        mClearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        showClearIcon(false);
    }

    private void showClearIcon(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the end (right) drawable; the start, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lift counts, and only while the icon is shown. With width 500, right padding 20
        // and a 42px icon, any x of 438 or more clears; returning true consumes the event.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showClearIcon(s.length() > 0);
    }
}
