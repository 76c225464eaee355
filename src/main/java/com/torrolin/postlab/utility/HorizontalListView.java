/*
 * Holds as children only the adapter items that cover the view. firstPosition and offset anchor
 * the row, and drags and flings add to pendingDx through scrollContent. Each layout pass applies
 * that shift, drops children that moved past either edge, adds items at both ends through obtain,
 * and then places the children side by side. Dropped views wait in one queue per view type and are
 * offered back to getView. A data change, a new adapter or setSelection goes through reset, which
 * clears the children and queues and starts again from a position.
 */
package com.torrolin.postlab.utility;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that runs sideways: lays out the adapter's views from left to right, scrolls them with
 * drag and fling, reuses views that left the screen and reports taps through OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the first child, and that child's left edge (0 or less). */
    private int firstPosition, offset;
    /** Pixels the content moves to the left at the next layout. */
    private int pendingDx;
    private int lastFlingX;
    /**
     * Indexed by getItemViewType and rebuilt by reset, so a type outside the adapter's type count
     * is never queued.
     */
    private final List<ArrayDeque<View>> recycled = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps the current first item, clamped to the new count, so a changed list stays
            // where it was scrolled. An empty adapter gives max(0, -1) = 0.
            reset(Math.max(0, Math.min(firstPosition, adapter.getCount() - 1)), offset);
        }

        @Override
        public void onInvalidated() {
            reset(0, 0);
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Each frame moves the content by how far the scroller advanced since the last frame,
            // with lastFlingX holding the previous reading. The loop ends once the scroller
            // finishes or is forced to finish.
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                scrollContent(x - lastFlingX);
                lastFlingX = x;
                postOnAnimation(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                removeCallbacks(flingStep);
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once the finger drags, parents such as a vertical scroller can no longer take
                // over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the new x, so dragging left gives a positive
                // value, and that moves the content left.
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingX = 0;
                // The scroller starts at 0 with the velocity inverted, so a leftward swipe
                // (negative velocityX) gives rising x steps that move content left. The half-range
                // bounds leave room without int overflow.
                scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                removeCallbacks(flingStep);
                postOnAnimation(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children sit in position order from the left, so child i is adapter position
                    // firstPosition + i.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves to the new adapter, so changes in the old one no longer reset this
        // list.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        reset(0, 0);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position is the first one shown. */
    @Override
    public void setSelection(int position) {
        reset(Math.max(0, position), 0);
    }

    private void reset(int position, int left) {
        // Queued views are discarded too, since a new adapter may have different view types.
        removeAllViewsInLayout();
        recycled.clear();
        if (adapter != null) {
            for (int i = 0; i < adapter.getViewTypeCount(); i++) recycled.add(new ArrayDeque<View>());
        }
        firstPosition = position;
        offset = left;
        pendingDx = 0;
        scroller.forceFinished(true);
        requestLayout();
        invalidate();
    }

    private void scrollContent(int dx) {
        // Drags add up until the next layout applies them, so several events in one frame cost one
        // pass.
        pendingDx += dx;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the detector sees every event as well. The list
        // reports it handled if either side did, so taps reach row views while drags still scroll.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestures.onTouchEvent(ev) || handled;
    }

    /** Without an exact height the list is as tall as its first item. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Made only to measure; it is neither added nor queued for reuse.
            View probe = adapter.getView(0, null, this);
            LayoutParams lp = probe.getLayoutParams();
            probe.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), resolveSize(probe.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) return;
        // On a size change every child goes to the queues and is fetched again by the fill steps,
        // so each one is measured against the new box.
        if (changed) {
            // new size: measure every child again
            while (getChildCount() > 0) recycle(getChildCount() - 1);
        }
        int width = getWidth();
        offset -= pendingDx;
        pendingDx = 0;
        // Children whose right edge is at 0 or further left are recycled, and the anchor moves on
        // one item. Example: offset -10, a first child 100 wide, and pendingDx 95 give offset
        // -105. The child is dropped, offset becomes -5, and firstPosition rises by one.
        while (getChildCount() > 0 && offset + getChildAt(0).getMeasuredWidth() <= 0) {
            offset += getChildAt(0).getMeasuredWidth();
            recycle(0);
            firstPosition++;
        }
        fillLeft();
        int end = fillRight();
        // Only when the content is scrolled: items that never filled the width stay at the left.
        if (end < width && (firstPosition > 0 || offset < 0)) {
            // the last item is in view: close the gap after it
            offset += width - end;
            scroller.forceFinished(true);
            fillLeft();
        }
        // Children still past the right edge after a rightward scroll are recycled here, from the
        // end.
        int x = offset;
        for (int i = 0; i < getChildCount(); i++) {
            if (x >= width) {
                while (getChildCount() > i) recycle(getChildCount() - 1);
                break;
            }
            View child = getChildAt(i);
            // Each child starts at top 0 with its measured height; nothing centres it vertically.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    private void fillLeft() {
        // Inserts items at index 0 before the first one until the left edge is covered or position
        // 0 is reached.
        while (offset > 0 && firstPosition > 0) {
            offset -= obtain(--firstPosition, 0).getMeasuredWidth();
        }
        if (offset > 0) {
            // the first item is in view: no gap before it
            offset = 0;
            scroller.forceFinished(true);
        }
    }

    /** Adds items at the right until the view is full or the adapter ends; returns the right edge. */
    private int fillRight() {
        int end = offset;
        for (int i = 0; i < getChildCount(); i++) end += getChildAt(i).getMeasuredWidth();
        // Stops at the adapter's end even when the items are narrower than the view.
        while (end < getWidth() && firstPosition + getChildCount() < adapter.getCount()) {
            end += obtain(firstPosition + getChildCount(), -1).getMeasuredWidth();
        }
        return end;
    }

    private View obtain(int position, int index) {
        int type = adapter.getItemViewType(position);
        // A queued view of the same type is offered to getView; an out-of-range type gets no
        // reuse.
        View convertView = type >= 0 && type < recycled.size() ? recycled.get(type).poll() : null;
        View child = adapter.getView(position, convertView, this);
        LayoutParams lp = child.getLayoutParams();
        // Without params, a child takes its own width and the list's full height.
        if (lp == null) lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addViewInLayout(child, index, lp, true);
        // The width is capped at the list's width but otherwise follows the child's params. The
        // height is measured against the list's exact height, so MATCH_PARENT fills it.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, lp.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, lp.height));
        return child;
    }

    private void recycle(int index) {
        View child = getChildAt(index);
        // The type comes from the child's current position, so callers recycle index 0 before they
        // increment firstPosition.
        int type = adapter.getItemViewType(firstPosition + index);
        if (type >= 0 && type < recycled.size()) recycled.get(type).add(child);
        removeViewInLayout(child);
    }
}
