/*
 * Keeps a TextView's text at the largest size between a lower and an upper bound at which it fits
 * its content box. setTextSize records the upper bound and setMinTextSize the lower one. Each
 * change of text, typeface, size or bound runs fitText, which binary-searches the size with
 * fits(). The result is applied through super.setTextSize in pixels, so the stored maximum is left
 * as requested.
 */
package com.torrolin.postlab.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks to fit its box. The size given with setTextSize is the largest
 * one used; the text is made smaller until every line fits the height and every word the width,
 * but never below the minimum text size.
 */
public class AutoResizeTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts from the size given by XML or the style. The default minimum is 8sp in pixels.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    /** In sp, as setTextSize(float). */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics());
        fitText(getWidth(), getHeight());
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Kept in pixels, so it compares directly with getTextSize and the paint sizes in fitText.
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        fitText(getWidth(), getHeight());
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // Called from the TextView constructor too, before the fields are set.
        if (maxTextSize > 0)
            fitText(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (maxTextSize > 0)
            fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            fitText(w, h);
    }

    /**
     * Binary search between the minimum and the maximum size for the largest size that fits.
     */
    private void fitText(int width, int height) {
        int availWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Before the first layout the box is 0, so nothing is computed; onSizeChanged runs the fit
        // once a size exists.
        if (availWidth <= 0 || availHeight <= 0 || text == null)
            return;
        // If the minimum is above the maximum, lo equals hi, the loop never runs, and the maximum
        // is used.
        float lo = Math.min(minTextSize, maxTextSize);
        float hi = maxTextSize;
        // A copy, so trying sizes does not change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        if (!fits(paint, text, hi, availWidth, availHeight)) {
            // Example with min 20, max 60, and text that fits up to 37: 40 fails, 30 and 35 fit,
            // 37.5 fails, 36.25 and 36.875 fit, 37.1875 fails, and the loop stops with lo 36.875.
            // If nothing fits, lo stays at the minimum.
            while (hi - lo > 0.5f) {
                float mid = (lo + hi) / 2;
                if (fits(paint, text, mid, availWidth, availHeight))
                    lo = mid;
                else
                    hi = mid;
            }
        } else {
            lo = hi;
        }
        // The px unit goes past the override above, so maxTextSize is not replaced by the fitted
        // size.
        if (lo != getTextSize())
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    private boolean fits(TextPaint paint, CharSequence text, float size, int availWidth, int availHeight) {
        paint.setTextSize(size);
        // Each word alone must fit the width, because the layout would otherwise break it mid-word
        // and could still pass the height test.
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > availWidth)
                return false;
        }
        StaticLayout layout = new StaticLayout(text, paint, availWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= availHeight;
    }
}
