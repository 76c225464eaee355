package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replaces ShiftColorPicker's LineColorPicker, which no registry serves: a row of equal-width
 * colour stripes. A tap selects the stripe under the finger and calls onColorChanged; the
 * selected stripe is drawn full height with an outline, the others are inset.
 */
public class LineColorPicker extends View {

    private int[] colors = new int[0];
    private int selectedColor;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineColorPicker(Context context) {
        this(context, null);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** Marks the stripe of this colour; a colour not in the list marks no stripe. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** The selected colour. */
    public int getColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors.length == 0) return;
        float stripe = (float) getWidth() / colors.length;
        float inset = getHeight() / 6f;
        for (int i = 0; i < colors.length; i++) {
            boolean selected = colors[i] == selectedColor;
            paint.setColor(colors[i]);
            float top = selected ? 0 : inset;
            float bottom = selected ? getHeight() : getHeight() - inset;
            canvas.drawRect(i * stripe, top, (i + 1) * stripe, bottom, paint);
            if (selected) {
                // white outline on dark colours, black on light ones
                boolean dark = Color.red(colors[i]) * 299 + Color.green(colors[i]) * 587 + Color.blue(colors[i]) * 114 < 128000;
                markPaint.setColor(dark ? Color.WHITE : Color.BLACK);
                float half = markPaint.getStrokeWidth() / 2;
                canvas.drawRect(i * stripe + half, half, (i + 1) * stripe - half, getHeight() - half, markPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * colors.length / getWidth());
            selectedColor = colors[Math.max(0, Math.min(colors.length - 1, index))];
            invalidate();
            performClick();
            if (listener != null) listener.onColorChanged(selectedColor);
        }
        return true;
    }
}
