package app.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One-finger drag of a canvas layer (StickerView, ComponentRepository) inside its parent. A move
 * shorter than the touch slop is not a drag, so taps and double taps leave the layer in place.
 * Every drag step reports where the layer's centre lies against the parent's centre.
 */
public class TouchHandler2 implements View.OnTouchListener {

    /**
     * onTouchMove comes with every drag step, followed by exactly one of the centre callbacks.
     */
    public interface TouchCallback {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);

        void onTouchMove(View v);

        void onCenterX(View v);

        void onCenterY(View v);

        void onCenterXY(View v);

        void onOtherXY(View v);
    }

    private final int touchSlop;
    private boolean enabled = true;
    private TouchCallback callback;
    private float downRawX, downRawY, startX, startY;
    private boolean dragging;

    public TouchHandler2(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouchHandler2 setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TouchHandler2 setCallback(TouchCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = view.getX();
                startY = view.getY();
                dragging = false;
                if (view.getParent() != null)
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                if (callback != null)
                    callback.onTouchCallback(view);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen deltas, so the finger keeps its place on the layer while it moves.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) < touchSlop)
                    break;
                dragging = true;
                view.setX(startX + dx);
                view.setY(startY + dy);
                if (callback != null) {
                    callback.onTouchMove(view);
                    reportCenter(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null)
                    callback.onTouchUpCallback(view);
                break;
        }
        return true;
    }

    /**
     * The centre counts as matched strictly within one pixel of the parent's middle, as the
     * nudge buttons of the editors test it.
     */
    private void reportCenter(View view) {
        View parent = (View) view.getParent();
        if (parent == null) {
            callback.onOtherXY(view);
            return;
        }
        int centerX = (int) (view.getX() + view.getWidth() / 2);
        int centerY = (int) (view.getY() + view.getHeight() / 2);
        float halfWidth = parent.getWidth() / 2f;
        float halfHeight = parent.getHeight() / 2f;
        boolean matchX = centerX > halfWidth - 1 && centerX < halfWidth + 1;
        boolean matchY = centerY > halfHeight - 1 && centerY < halfHeight + 1;
        if (matchX && matchY) {
            callback.onCenterXY(view);
        } else if (matchX) {
            callback.onCenterX(view);
        } else if (matchY) {
            callback.onCenterY(view);
        } else {
            callback.onOtherXY(view);
        }
    }
}
