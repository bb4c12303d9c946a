/*
 * Image view that fills the width it is given and takes its height from the drawable's aspect
 * ratio. FIT_XY stretches the image to fill exactly that box.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度自适应的图片：按给定宽度铺满，高度按图片宽高比计算。
 */
public class AdaptiveImageView extends ImageView {

    public AdaptiveImageView(Context context) {
        super(context);
        init();
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Normal measuring is used when there is no drawable, the drawable has no intrinsic size
        // (a color drawable reports -1), or the parent leaves the width unspecified.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // Integer maths truncates, and the height ignores heightMeasureSpec. For example, width
        // 1000 with no padding and a 400x300 drawable gives 1000*300/400 = 750.
        int height = contentWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
}
