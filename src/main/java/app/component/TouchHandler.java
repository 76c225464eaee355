/*
 * Gesture state lives in fields shared across calls: the active pointer id, the last drag point in
 * parent coordinates, and the last two-finger span and angle. ACTION_DOWN and ACTION_POINTER_DOWN
 * seed that state. ACTION_MOVE applies the difference since the last event and then stores the new
 * values. ACTION_POINTER_UP re-seeds the drag point from the finger that stays. The setters return
 * this, so they can be chained.
 */
package app.component;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves, pinch-scales and twists the photo inside its frame. One finger drags, two fingers scale
 * and rotate. The positions are taken in the parent's coordinates, so the gestures follow the
 * finger also when the frame itself is rotated. Every event also goes to the caller's
 * GestureDetector (double tap), and a long press is reported to the move listener.
 */
public class TouchHandler implements View.OnTouchListener {

    /**
     * DOWN and UP of every gesture on the photo.
     */
    public interface OnTouchDownUpListener {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);
    }

    /**
     * onTouchMove comes with every move event, after the photo has been moved.
     */
    public interface TouchCallback {
        void onTouchMove(View v, MotionEvent e);

        boolean onLongPress(View v, MotionEvent e);
    }

    /**
     * The three flags only gate changes to the view; the stored points update either way, so
     * turning a flag back on causes no jump.
     */
    private boolean draggable = true;
    private boolean scalable = true;
    private boolean rotatable = true;
    private GestureDetector gestureDetector;
    /**
     * Built on the first touch because it needs the view's Context; its listener reports the long
     * press for currentView, the view of the latest event.
     */
    private GestureDetector longPressDetector;
    private OnTouchDownUpListener downUpListener;
    private TouchCallback moveListener;
    private View currentView;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastX, lastY;
    private float lastSpan, lastAngle;

    public TouchHandler() {
    }

    public TouchHandler setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public TouchHandler setScalable(boolean scalable) {
        this.scalable = scalable;
        return this;
    }

    public TouchHandler setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
        return this;
    }

    public TouchHandler setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        return this;
    }

    public TouchHandler setDownUpListener(OnTouchDownUpListener downUpListener) {
        this.downUpListener = downUpListener;
        return this;
    }

    public TouchHandler setMoveListener(TouchCallback moveListener) {
        this.moveListener = moveListener;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        currentView = view;
        if (longPressDetector == null) {
            longPressDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (moveListener != null)
                        moveListener.onLongPress(currentView, e);
                }
            });
        }
        longPressDetector.onTouchEvent(event);
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                // Points are kept in parent coordinates because the view's own coordinates shift
                // with every translation, scale and rotation applied below, so deltas taken there
                // would not follow the finger.
                float[] p = toParent(view, event.getX(), event.getY());
                lastX = p[0];
                lastY = p[1];
                if (downUpListener != null)
                    downUpListener.onTouchCallback(view);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Span and angle are re-seeded only when the second finger lands; they always use
                // pointer indices 0 and 1.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(view, event);
                    lastAngle = angle(view, event);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() >= 2) {
                    float newSpan = span(view, event);
                    float newAngle = angle(view, event);
                    // Both spans must be positive to avoid dividing by zero. Scaling multiplies,
                    // so a span going from 200 to 250 px turns a scale of 2.0 into 2.5, with no
                    // minimum or maximum.
                    if (scalable && lastSpan > 0 && newSpan > 0) {
                        float factor = newSpan / lastSpan;
                        view.setScaleX(view.getScaleX() * factor);
                        view.setScaleY(view.getScaleY() * factor);
                    }
                    // The angle difference is in degrees; across the atan2 wrap, a step from 179
                    // to -179 adds -358, which draws the same as +2.
                    if (rotatable)
                        view.setRotation(view.getRotation() + newAngle - lastAngle);
                    lastSpan = newSpan;
                    lastAngle = newAngle;
                } else {
                    // findPointerIndex gives -1 once the active finger is no longer in the event,
                    // and that step then moves nothing.
                    int index = event.findPointerIndex(activePointerId);
                    if (index >= 0) {
                        float[] p = toParent(view, event.getX(index), event.getY(index));
                        if (draggable) {
                            // Example: lastX 100 and a new parent x of 112 add 12 to translationX.
                            view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                            view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                        }
                        lastX = p[0];
                        lastY = p[1];
                    }
                }
                if (moveListener != null)
                    moveListener.onTouchMove(view, event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger left on the photo takes over the drag from where it is now.
                int upIndex = event.getActionIndex();
                // With two fingers the other one is kept: lifting index 0 keeps 1, and lifting
                // index 1 keeps 0.
                int keep = upIndex == 0 ? 1 : 0;
                activePointerId = event.getPointerId(keep);
                float[] p = toParent(view, event.getX(keep), event.getY(keep));
                lastX = p[0];
                lastY = p[1];
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (downUpListener != null)
                    downUpListener.onTouchUpCallback(view);
                break;
        }
        return true;
    }

    /**
     * Maps a point in the view's own coordinates (scaled, rotated, translated) to its parent's.
     */
    private static float[] toParent(View view, float x, float y) {
        float[] p = {x, y};
        // getMatrix applies the view's scale, rotation and translation about its pivot, and adding
        // left and top moves the point into the parent; with an identity matrix and left 50, x 10
        // maps to 60.
        view.getMatrix().mapPoints(p);
        p[0] += view.getLeft();
        p[1] += view.getTop();
        return p;
    }

    private static float span(View view, MotionEvent event) {
        float[] a = toParent(view, event.getX(0), event.getY(0));
        float[] b = toParent(view, event.getX(1), event.getY(1));
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(View view, MotionEvent event) {
        float[] a = toParent(view, event.getX(0), event.getY(0));
        float[] b = toParent(view, event.getX(1), event.getY(1));
        // Angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
