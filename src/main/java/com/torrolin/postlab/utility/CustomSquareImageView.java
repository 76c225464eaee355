/*
 * Measures as an ordinary ImageView, then replaces the height with the measured width. The view is
 * therefore square whatever height its parent offered.
 */
package com.torrolin.postlab.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that is always as tall as it is wide (square sticker thumbnails). */
public class CustomSquareImageView extends ImageView {

    public CustomSquareImageView(Context context) {
        super(context);
    }

    public CustomSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec only shapes the first pass, so the final height may exceed what the
        // parent allowed.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
