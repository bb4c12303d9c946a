/*
 * Text field that shows a clear icon in the right compound-drawable slot while it has focus and
 * non-empty text, and empties the text when a touch is released over that icon. Every text change
 * and focus change reruns updateClearIcon. isClearIconVisible reads the right slot back, so the
 * touch handler acts only while the icon is showing.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A right drawable given in the layout is used as the clear icon; otherwise the system one.
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot. The order is left, top, right, bottom.
        mClearDrawable = drawables[2];
        if (mClearDrawable == null) {
            // setCompoundDrawables draws with the drawable's own bounds, so the system icon needs
            // them set here or it would have zero size. For example, a text size of 20px gives a
            // 30px square.
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (getTextSize() * 1.5f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        updateClearIcon();
    }

    /** True when the clear icon is showing. */
    public boolean isClearIconVisible() {
        return getCompoundDrawables()[2] != null;
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            // Called from the super constructor, before init.
            return;
        }
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // switched.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconVisible()) {
            // The hit area spans the icon's width up to the right padding, at any height. For
            // example, width 300, right padding 10 and a 30px icon accept x from 260 to 290.
            int iconLeft = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                // Clearing the text triggers onTextChanged, which hides the icon. Returning true
                // consumes the release.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
