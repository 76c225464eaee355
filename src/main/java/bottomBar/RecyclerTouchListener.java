/*
 * Turns raw touches on a RecyclerView into row taps. Every event is fed to a GestureDetector. When
 * it reports a finished single tap, the row under the finger is looked up and its adapter position
 * is passed to the listener. The method returns false, so scrolling and the rows' own handlers
 * still get the events.
 */
package bottomBar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Reports a single tap on a RecyclerView row as onItemClick(row view, adapter position). */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes the detector's onTouchEvent report true at the
                // ACTION_UP of a short press.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Every event goes to the detector, so it sees whole gestures; a drag is not a tap.
        if (gestureDetector.onTouchEvent(e) && listener != null) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // A tap between rows, or on a row whose adapter position is gone, gives NO_POSITION
            // and is dropped.
            int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position);
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
