package app.component;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press-and-hold repeater for the nudge buttons: one click on touch down, then one every
 * repeatMs after initialDelayMs while the button is held. The guide view is shown while the
 * button is held, so the centre lines the nudges report can be seen.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialDelayMs;
    private final int repeatMs;
    private final View guideView;
    private final View.OnClickListener onClick;
    private View pressedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (pressedView == null)
                return;
            onClick.onClick(pressedView);
            handler.postDelayed(this, repeatMs);
        }
    };

    public RepeatTouchListener(int initialDelayMs, int repeatMs, View guideView, View.OnClickListener onClick) {
        this.initialDelayMs = initialDelayMs;
        this.repeatMs = repeatMs;
        this.guideView = guideView;
        this.onClick = onClick;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeater);
                pressedView = view;
                view.setPressed(true);
                if (guideView != null)
                    guideView.setVisibility(View.VISIBLE);
                onClick.onClick(view);
                handler.postDelayed(repeater, initialDelayMs);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                pressedView = null;
                view.setPressed(false);
                if (guideView != null)
                    guideView.setVisibility(View.GONE);
                break;
        }
        return true;
    }
}
