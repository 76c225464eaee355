package app.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * A photo frame of a template: child 0 is the photo ImageView (added by the caller), shown only
 * where the mask image is opaque. The mask is stretched over the whole frame. drawBorder draws a
 * selection border around the frame; the caller invalidates after changing it.
 */
public class ComponentView extends FrameLayout {

    public boolean drawBorder = false;
    private Drawable mask;
    private ComponentInfo componentInfo;
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The canvas size sets the border width, so the border looks alike on every canvas size.
     */
    public ComponentView(Context context, float canvasWidth, float canvasHeight) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(255, 64, 129));
        borderPaint.setStrokeWidth(Math.max(2f, Math.min(canvasWidth, canvasHeight) / 150f));
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        invalidate();
    }

    public void setComponentInfo(ComponentInfo componentInfo) {
        this.componentInfo = componentInfo;
    }

    public ComponentInfo getComponentInfo() {
        return componentInfo;
    }

    /**
     * The children are drawn into a layer, and the mask is composited over it with DST_IN, which
     * keeps the photo only where the mask has alpha.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (mask == null || w == 0 || h == 0) {
            super.dispatchDraw(canvas);
        } else {
            int count = canvas.saveLayer(0, 0, w, h, null);
            super.dispatchDraw(canvas);
            canvas.saveLayer(0, 0, w, h, maskPaint);
            mask.setBounds(0, 0, w, h);
            mask.draw(canvas);
            canvas.restoreToCount(count);
        }
        if (drawBorder) {
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, w - inset, h - inset, borderPaint);
        }
    }
}
