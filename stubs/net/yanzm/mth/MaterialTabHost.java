package net.yanzm.mth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Replaces net.yanzm:mth's MaterialTabHost, which no registry serves: a row of tab views with a line
 * under the current tab. A tab tap selects it and tells the OnTabChangeListener; as the pager's
 * OnPageChangeListener it follows the pages.
 */
public class MaterialTabHost extends LinearLayout implements ViewPager.OnPageChangeListener {

    public enum Type { FullScreenWidth }

    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }

    private Type type;
    private OnTabChangeListener listener;
    private int currentTab;
    /** Where the line is drawn, in tabs (moves between tabs while the pager scrolls). */
    private float indicatorPosition;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        indicatorPaint.setColor(Color.WHITE);
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
    }

    /** FullScreenWidth: the tabs share the whole width equally. */
    public void setType(Type type) {
        this.type = type;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setLayoutParams(tabParams());
    }

    private LayoutParams tabParams() {
        return type == Type.FullScreenWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void addTab(View tab) {
        final int position = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(position);
                if (listener != null) listener.onTabSelected(position);
            }
        });
        addView(tab, tabParams());
        tab.setSelected(position == currentTab);
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        indicatorPosition = position;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
        invalidate();
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int index = (int) indicatorPosition;
        if (index < 0 || index >= getChildCount()) return;
        View tab = getChildAt(index);
        float left = tab.getLeft(), right = tab.getRight();
        float fraction = indicatorPosition - index;
        if (fraction > 0 && index + 1 < getChildCount()) {
            View next = getChildAt(index + 1);
            left += (next.getLeft() - left) * fraction;
            right += (next.getRight() - right) * fraction;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicatorPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            indicatorPosition = currentTab;
            invalidate();
        }
    }
}
