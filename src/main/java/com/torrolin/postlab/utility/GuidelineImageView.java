/*
 * Draws the image it holds and, above it, thin lines through its centre. showCenterLines sets two
 * flags that onDraw reads, and invalidate makes the change show on the next frame.
 */
package com.torrolin.postlab.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/** Overlay over the canvas that draws its vertical and/or horizontal centre line. */
public class GuidelineImageView extends ImageView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean vertical = false;
    private boolean horizontal = false;

    public GuidelineImageView(Context context) {
        super(context);
        init();
    }

    public GuidelineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuidelineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setColor(Color.rgb(255, 64, 129));
        // A 1dp stroke converted to pixels, so the line looks equally thin at any screen density.
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    /**
     * vertical is the line through the middle of the width, horizontal the one through the
     * middle of the height.
     */
    public void showCenterLines(boolean vertical, boolean horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the lines stay on top of it.
        super.onDraw(canvas);
        // Float halves put the line at the true middle: a width of 101 gives x = 50.5.
        float w = getWidth(), h = getHeight();
        if (vertical)
            canvas.drawLine(w / 2, 0, w / 2, h, linePaint);
        if (horizontal)
            canvas.drawLine(0, h / 2, w, h / 2, linePaint);
    }
}
