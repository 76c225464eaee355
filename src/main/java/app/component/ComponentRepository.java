package app.component;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.image.ErrorLogger;

import com.torrolin.postlab.R;
import com.torrolin.postlab.utility.AutoResizeTextView;

/**
 * A text layer on the canvas, built like StickerView: children are 0 the text background, 1 the
 * selection border, 2 the text (an AutoResizeTextView, so the text fills the box and shrinks to
 * fit it), 3 the delete icon, 4 the rotate icon and 5 the scale icon. The body drags with one
 * finger through TouchHandler2; a double tap asks the listener to edit the text.
 *
 * A copy of the TextInfo given to setTextInfo is kept and returned by getTextInfo: every setter,
 * drag, resize and rotation writes into it, so it always describes the layer. Position and size
 * are the whole layer box, rotation is the layer's.
 */
public class ComponentRepository extends RelativeLayout implements TouchHandler2.TouchCallback {

    /**
     * The text layer fires the StickerListener callbacks with itself as the View, and onDoubleTap
     * on a double tap.
     */
    public interface OnTextActionListener extends StickerView.StickerListener {
        void onDoubleTap();
    }

    public boolean touchEnabled = true;
    private TextInfo textInfo = new TextInfo();
    private ImageView bgView;
    private ImageView borderView;
    private AutoResizeTextView textView;
    private ImageView deleteIcon;
    private ImageView rotateIcon;
    private ImageView scaleIcon;
    private GestureDetector gestureDetector;
    private OnTextActionListener listener = null;
    private boolean borderVisible = false;
    private int unlocked = 1;
    private float mainWidth = 0;
    private float mainHeight = 0;
    private int padding;
    private int minSize;

    public ComponentRepository(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        padding = dpToPx(25);
        int iconSize = dpToPx(25);
        minSize = dpToPx(55);

        bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView = new ImageView(context);
        borderView.setImageResource(R.drawable.border);
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        textView = new AutoResizeTextView(context);
        textView.setTextSize(400f);
        textView.setMinTextSize(10f);
        deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(R.drawable.delete);
        rotateIcon = new ImageView(context);
        rotateIcon.setImageResource(R.drawable.rotate);
        scaleIcon = new ImageView(context);
        scaleIcon.setImageResource(R.drawable.scale);

        LayoutParams bgParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgParams.setMargins(padding, padding, padding, padding);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textParams.setMargins(padding, padding, padding, padding);
        LayoutParams deleteParams = new LayoutParams(iconSize, iconSize);
        deleteParams.addRule(ALIGN_PARENT_TOP);
        deleteParams.addRule(ALIGN_PARENT_LEFT);
        LayoutParams rotateParams = new LayoutParams(iconSize, iconSize);
        rotateParams.addRule(ALIGN_PARENT_BOTTOM);
        rotateParams.addRule(ALIGN_PARENT_LEFT);
        LayoutParams scaleParams = new LayoutParams(iconSize, iconSize);
        scaleParams.addRule(ALIGN_PARENT_BOTTOM);
        scaleParams.addRule(ALIGN_PARENT_RIGHT);

        addView(bgView, bgParams);
        addView(borderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(textView, textParams);
        addView(deleteIcon, deleteParams);
        addView(rotateIcon, rotateParams);
        addView(scaleIcon, scaleParams);

        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parentView = (ViewGroup) getParent();
                setBorderVisibility(false);
                if (parentView != null)
                    parentView.removeView(ComponentRepository.this);
                if (listener != null)
                    listener.onDelete();
            }
        });
        rotateIcon.setOnTouchListener(rotateTouchListener);
        scaleIcon.setOnTouchListener(resizeTouchListener);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null)
                    listener.onDoubleTap();
                return true;
            }
        });

        // A fresh layer: an empty 200 dp box with no background, until setTextInfo.
        textInfo.setText("");
        textInfo.setFontName("");
        textInfo.setTextAlpha(100);
        textInfo.setBgDrawable("0");
        textInfo.setBgAlpha(255);
        textInfo.setWidth(dpToPx(200));
        textInfo.setHeight(dpToPx(200));
        textInfo.setType("TEXT");
        textInfo.setEditable("Edit");
        textInfo.setGravity("C");
        setTextInfo(textInfo, false);
        setBorderVisibility(false);
        touchEnabled = setTouchEnabled(true);
    }

    public void setListener(OnTextActionListener listener) {
        this.listener = listener;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    /**
     * Applies every field of given and keeps a copy of it as the layer's live TextInfo, so two
     * layers never share one. With editing, the layer keeps its current place, size and rotation
     * (only the content was edited); otherwise the layer is placed as given says. The lock state
     * stays the layer's own (a new layer is unlocked), and a missing EDITABLE becomes "Edit", so
     * the saved text is loaded again with the template.
     */
    public void setTextInfo(TextInfo given, boolean editing) {
        TextInfo info = new TextInfo();
        TextInfo place = editing ? textInfo : given;
        info.setPosX(place.getPosX());
        info.setPosY(place.getPosY());
        info.setWidth(place.getWidth());
        info.setHeight(place.getHeight());
        info.setRotation(place.getRotation());
        info.setTextId(given.getTextId());
        info.setTemplateId(given.getTemplateId());
        info.setText(given.getText());
        info.setFontName(given.getFontName());
        info.setTextColor(given.getTextColor());
        info.setTextAlpha(given.getTextAlpha());
        info.setShadowColor(given.getShadowColor());
        info.setShadowProg(given.getShadowProg());
        info.setBgDrawable(given.getBgDrawable());
        info.setBgColor(given.getBgColor());
        info.setBgAlpha(given.getBgAlpha());
        info.setType(given.getType());
        info.setOrder(given.getOrder());
        info.setInternalMargin(given.getInternalMargin());
        info.setEditable(given.getEditable());
        info.setGravity(given.getGravity());
        info.setFieldOne(given.getFieldOne());
        info.setFieldTwo(given.getFieldTwo());
        info.setFieldThree(given.getFieldThree());
        info.setFieldFour(given.getFieldFour());
        textInfo = info;
        if (info.getText() == null)
            info.setText("");
        if (info.getBgDrawable() == null)
            info.setBgDrawable("0");
        if (info.getEditable() == null)
            info.setEditable("Edit");
        info.setIsUnlocked(unlocked);

        textView.setText(info.getText());
        applyFont();
        textView.setTextColor(info.getTextColor());
        textView.setAlpha(info.getTextAlpha() / 100f);
        applyShadow();
        applyBackground();
        applyGravity();
        setRotation(info.getRotation());
        setGeometry(info.getPosX(), info.getPosY(), info.getWidth(), info.getHeight());
    }

    public void setMainSize(float width, float height) {
        mainWidth = width;
        mainHeight = height;
    }

    /**
     * Kept as StickerView's: templates place their texts, like their stickers, at the saved
     * position and size, not scaled.
     */
    public void setDimensions(float scaleX, float scaleY) {

    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    public void setBorderVisibility(boolean visibility) {
        borderVisible = visibility;
        int state = visibility ? VISIBLE : GONE;
        borderView.setVisibility(state);
        deleteIcon.setVisibility(state);
        rotateIcon.setVisibility(state);
        scaleIcon.setVisibility(state);
        setBackgroundResource(visibility ? R.drawable.border_gray : 0);
    }

    /** "L", "C" or "R"; anything else centres the text. */
    public void setTextGravity(String gravity) {
        textInfo.setGravity(gravity);
        applyGravity();
    }

    /** An asset path from R.array.fonts_array; "" is the default font. */
    public void setTextFont(String fontName) {
        textInfo.setFontName(fontName);
        applyFont();
    }

    public int getTextColor() {
        return textInfo.getTextColor();
    }

    public void setTextColor(int color) {
        textInfo.setTextColor(color);
        textView.setTextColor(color);
    }

    /** 0-100. */
    public void setTextAlpha(int alpha) {
        textInfo.setTextAlpha(alpha);
        textView.setAlpha(alpha / 100f);
    }

    public void setTextShadowColor(int color) {
        textInfo.setShadowColor(color);
        applyShadow();
    }

    /** 0 removes the shadow. */
    public void setTextShadowProg(int progress) {
        textInfo.setShadowProg(progress);
        applyShadow();
    }

    /** A drawable name replaces a background colour; "0" removes the background. */
    public void setBgDrawable(String name) {
        textInfo.setBgDrawable(name);
        textInfo.setBgColor(0);
        applyBackground();
    }

    public String getBgDrawable() {
        return textInfo.getBgDrawable();
    }

    /** A colour replaces a background drawable; 0 removes the background. */
    public void setBgColor(int color) {
        textInfo.setBgColor(color);
        textInfo.setBgDrawable("0");
        applyBackground();
    }

    /** 0-255. */
    public void setBgAlpha(int alpha) {
        textInfo.setBgAlpha(alpha);
        bgView.setImageAlpha(alpha);
    }

    public void moveLeft() {
        setTranslationX(getTranslationX() - 1);
        syncGeometry();
    }

    public void moveRight() {
        setTranslationX(getTranslationX() + 1);
        syncGeometry();
    }

    public void moveUp() {
        setTranslationY(getTranslationY() - 1);
        syncGeometry();
    }

    public void moveDown() {
        setTranslationY(getTranslationY() + 1);
        syncGeometry();
    }

    public int getUnlocked() {
        return unlocked;
    }

    /**
     * As StickerView's: enabling installs a fresh TouchHandler2 (plus the double-tap detector),
     * disabling removes it, so a locked layer neither drags nor opens the editor; the icons keep
     * their own listeners. Returns the new state.
     */
    public boolean setTouchEnabled(boolean touchable) {
        if (touchable) {
            unlocked = 1;
            final TouchHandler2 touchHandler = new TouchHandler2(getContext()).setEnabled(true).setCallback(this);
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return touchHandler.onTouch(v, event);
                }
            });
        } else {
            unlocked = 0;
            setOnTouchListener(null);
        }
        textInfo.setIsUnlocked(unlocked);
        return touchable;
    }

    @Override
    public void onTouchCallback(View view) {
        if (listener != null)
            listener.onTouchDown(this);
    }

    @Override
    public void onTouchUpCallback(View view) {
        syncGeometry();
        if (listener != null)
            listener.onTouchUp(this);
    }

    @Override
    public void onTouchMove(View view) {
        syncGeometry();
        if (listener != null)
            listener.onTouchMove(this);
    }

    @Override
    public void onCenterX(View view) {
        if (listener != null)
            listener.onCenterX(this);
    }

    @Override
    public void onCenterY(View view) {
        if (listener != null)
            listener.onCenterY(this);
    }

    @Override
    public void onCenterXY(View view) {
        if (listener != null)
            listener.onCenterXY(this);
    }

    @Override
    public void onOtherXY(View view) {
        if (listener != null)
            listener.onOtherXY(this);
    }

    /**
     * As in StickerView, a layer larger than the canvas gets a negative margin, so its parent
     * does not shrink it to the canvas; the translation makes up for the margin, so the layer's
     * left edge is at x either way.
     */
    private void setGeometry(float x, float y, int width, int height) {
        LayoutParams params = getLayoutParams() instanceof LayoutParams ? (LayoutParams) getLayoutParams() : new LayoutParams(width, height);
        params.width = width;
        params.height = height;
        params.leftMargin = width > mainWidth ? (int) (mainWidth - width) : 0;
        params.topMargin = height > mainHeight ? (int) (mainHeight - height) : 0;
        setLayoutParams(params);
        setTranslationX(x - params.leftMargin);
        setTranslationY(y - params.topMargin);
        syncGeometry();
    }

    /** Reads from the layout params and the translation, so it is right before layout too. */
    private void syncGeometry() {
        if (!(getLayoutParams() instanceof MarginLayoutParams))
            return;
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        textInfo.setPosX(params.leftMargin + getTranslationX());
        textInfo.setPosY(params.topMargin + getTranslationY());
        textInfo.setWidth(params.width);
        textInfo.setHeight(params.height);
        textInfo.setRotation(getRotation());
    }

    private void applyFont() {
        Typeface typeface = Typeface.DEFAULT;
        String fontName = textInfo.getFontName();
        if (fontName != null && !fontName.equals("")) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
            } catch (Exception e) {
                new ErrorLogger().log(e, "Exception");
            }
        }
        textView.setTypeface(typeface);
    }

    private void applyShadow() {
        float radius = Math.max(0, textInfo.getShadowProg());
        textView.setShadowLayer(radius, radius / 2, radius / 2, textInfo.getShadowColor());
    }

    /**
     * A nonzero colour wins over a drawable, as the layer list reads it; the drawable name is
     * looked up among the app's drawables (btxt0 … btxt24).
     */
    private void applyBackground() {
        if (textInfo.getBgColor() != 0) {
            bgView.setImageDrawable(new ColorDrawable(textInfo.getBgColor()));
        } else if (!"0".equals(textInfo.getBgDrawable())) {
            int id = getResources().getIdentifier(textInfo.getBgDrawable(), "drawable", getContext().getPackageName());
            if (id != 0)
                bgView.setImageResource(id);
            else
                bgView.setImageDrawable(null);
        } else {
            bgView.setImageDrawable(null);
        }
        bgView.setImageAlpha(textInfo.getBgAlpha());
    }

    private void applyGravity() {
        String gravity = textInfo.getGravity();
        if ("L".equals(gravity)) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("R".equals(gravity)) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The drag is projected on the layer's own axes; the box grows on both sides around its
     * centre, and neither side goes below 55 dp.
     */
    private final OnTouchListener resizeTouchListener = new OnTouchListener() {
        float startRawX, startRawY, startX, startY;
        int startWidth, startHeight;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    syncGeometry();
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    startX = textInfo.getPosX();
                    startY = textInfo.getPosY();
                    startWidth = textInfo.getWidth();
                    startHeight = textInfo.getHeight();
                    if (listener != null)
                        listener.onScaleDown(ComponentRepository.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    double angle = Math.toRadians(getRotation());
                    float diffX = event.getRawX() - startRawX;
                    float diffY = event.getRawY() - startRawY;
                    float alongWidth = (float) (diffX * Math.cos(angle) + diffY * Math.sin(angle));
                    float alongHeight = (float) (diffY * Math.cos(angle) - diffX * Math.sin(angle));
                    int width = Math.max(minSize, Math.round(startWidth + 2 * alongWidth));
                    int height = Math.max(minSize, Math.round(startHeight + 2 * alongHeight));
                    setGeometry(startX - (width - startWidth) / 2f, startY - (height - startHeight) / 2f, width, height);
                    if (listener != null)
                        listener.onScaleMove(ComponentRepository.this);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    syncGeometry();
                    if (listener != null)
                        listener.onScaleUp(ComponentRepository.this);
                    break;
            }
            return true;
        }
    };

    /**
     * Turns the layer around its centre with the finger; within 5 degrees of a multiple of 90 it
     * snaps to it.
     */
    private final OnTouchListener rotateTouchListener = new OnTouchListener() {
        float centerX, centerY;
        double rotationOffset;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    int[] location = {0, 0};
                    if (getParent() instanceof View)
                        ((View) getParent()).getLocationOnScreen(location);
                    centerX = location[0] + getX() + getWidth() / 2f;
                    centerY = location[1] + getY() + getHeight() / 2f;
                    rotationOffset = getRotation() - touchAngle(event);
                    if (listener != null)
                        listener.onRotateDown(ComponentRepository.this);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    float rotation = (float) ((touchAngle(event) + rotationOffset) % 360);
                    float nearest = Math.round(rotation / 90f) * 90f;
                    if (Math.abs(rotation - nearest) <= 5)
                        rotation = nearest;
                    setRotation(rotation);
                    textInfo.setRotation(rotation);
                    if (listener != null)
                        listener.onRotateMove(ComponentRepository.this);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null)
                        listener.onRotateUp(ComponentRepository.this);
                    break;
            }
            return true;
        }

        private double touchAngle(MotionEvent event) {
            return Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));
        }
    };
}
