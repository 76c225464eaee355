/*
 * Builds an on-canvas sticker: a RelativeLayout holding the sticker ImageView plus border, flip,
 * rotate, edit, delete and resize icons, loaded from and saved back to a ComponentInfo.
 * setComponentInfo sizes the view as the image plus a padding band on each side and places it so
 * the image lands at the stored position, and getComponentInfo reads the same values back.
 * Dragging the whole view goes through a TouchHandler2 whose callbacks are forwarded to the
 * StickerListener. The rotate and resize icons have their own touch listeners that change the
 * view's rotation and layout params and report down, move and up events. setMainSize should run
 * before setComponentInfo, which reads the main area size for overflow placement.
 */
package app.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.image.ErrorLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.postlab.JniUtils;
import com.torrolin.postlab.R;

/**
 * Implements TouchHandler2.TouchCallback so the handler installed by setTouchEnabled can report
 * drags of the whole sticker back to this view.
 */
public class StickerView extends RelativeLayout implements TouchHandler2.TouchCallback {

    /**
     * Width and height at ACTION_DOWN of a resize gesture; each move computes the new size from
     * these rather than from the current size, so rounding doesn't build up over many move events.
     */
    int originalHeight;
    int originalWidth;
    int currentHeight;
    int currentWidth;
    /**
     * Parent size, taken by scaleTouchListener at ACTION_DOWN and used as the bound for its margin
     * pull-back during moves.
     */
    int parentHeight;
    int parentWidth;

    /**
     * Raw screen coordinates where the resize gesture began; every drag vector is measured from
     * this point.
     */
    int touchStartX;
    int touchStartY;
    /**
     * Margins at the start of a resize; the resize listener shifts the margins from these, and
     * getComponentInfo reports them as the saved left and top margins.
     */
    int startLeftMargin;
    int startTopMargin;
    private String drawableId;
    private float rotation;
    private float rotationY;
    private int stickerWidth;
    private int stickerHeight;
    /**
     * Margins and the "left,top" position string written when a resize gesture ends.
     */
    private int savedLeftMargin = 0;
    private int savedTopMargin = 0;
    private String position = "0,0";
    private float scale = 0;
    private int imgColor = 0;
    /**
     * Opacity in percent, 0 to 100, which setOpacitySticker maps to alpha.
     */
    private int opacitySticker = 100;
    /**
     * "white" makes setComponentInfo tint the image with imgColor; any other value makes it apply
     * hueProg instead.
     */
    private String colorType = "colored";
    /**
     * Toggled between "Edit" and "NotEdit" by the edit icon and saved with the component.
     */
    private String editState = "Edit";
    private int hueProg = 1;
    private boolean touchable = false;
    public ImageView image;
    private String type;
    /**
     * Decides whether setBorderVisibility shows the flip icon; setComponentInfo sets it from the
     * component type.
     */
    private boolean flippable = true;
    public boolean touchEnabled = true;
    private ImageView borderView;
    private ImageView scaleIcon;
    private ImageView flipIcon;
    private ImageView rotateIcon;
    private ImageView editIcon;
    private ImageView deleteIcon;
    private boolean borderVisible = false;
    /**
     * 1 when the whole view accepts drags, 0 once setTouchEnabled(false) has removed its touch
     * listener; saved with the component.
     */
    private int unlocked = 1;
    /**
     * Overwritten by init with 25dp in pixels; it is the band between the view's edge and the
     * image, where the corner icons sit.
     */
    private int padding = 35;
    /**
     * Size of the main area, set by setMainSize; setComponentInfo compares the sticker against it,
     * and at the 0 default any sticker counts as larger.
     */
    float mainWidth = 0;
    float mainHeight = 0;
    private ComponentInfo componentInfo;
    Animation scaleAnimation, zoomOutAnimation, zoomInAnimation;
    private Context context;
    /**
     * Smallest size in pixels the resize icon lets either side reach; a move that would reach this
     * value or go below it leaves that side and its margin unchanged.
     */
    private int minSize;
    private int iconSize;
    private StickerListener listener = null;

    /**
     * Returns this so the call can be chained after construction; with a null listener every
     * forwarding call below does nothing.
     */
    public StickerView setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each TouchHandler2 callback is passed straight to the listener under the matching name, with
     * touch-down becoming onTouchDown and touch-up becoming onTouchUp.
     */
    @Override
    public void onTouchCallback(View view) {
        if (this.listener != null)
            this.listener.onTouchDown(view);
    }

    @Override
    public void onTouchUpCallback(View view) {
        if (this.listener != null)
            this.listener.onTouchUp(view);
    }

    @Override
    public void onCenterX(View view) {
        if (this.listener != null)
            this.listener.onCenterX(view);
    }

    @Override
    public void onCenterY(View view) {
        if (this.listener != null)
            this.listener.onCenterY(view);
    }

    @Override
    public void onCenterXY(View view) {

        if (this.listener != null)
            this.listener.onCenterXY(view);

    }

    @Override
    public void onOtherXY(View view) {

        if (this.listener != null)
            this.listener.onOtherXY(view);

    }

    @Override
    public void onTouchMove(View view) {

        if (this.listener != null)
            this.listener.onTouchMove(view);
    }

    /**
     * Receives this sticker's gesture events: drags of the whole view, resize and rotate gestures
     * on the icons, centring callbacks from TouchHandler2, and onDelete once the delete animation
     * has ended and the view has left its parent.
     */
    public interface StickerListener {
        void onTouchDown(View v);

        void onTouchUp(View v);

        void onTouchMove(View v);

        void onScaleDown(View v);

        void onScaleMove(View v);

        void onScaleUp(View v);

        void onRotateDown(View v);

        void onRotateMove(View v);

        void onRotateUp(View v);

        void onDelete();

        void onCenterX(View v);

        void onCenterY(View v);

        void onCenterXY(View v);

        void onOtherXY(View v);
    }

    /**
     * Builds the children and listeners through init; ComponentInfo values are applied later by
     * setComponentInfo.
     */
    public StickerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Maps percent to alpha, so 40 gives 0.4 and 100 gives fully opaque; the field is updated only
     * after setAlpha returns, and a failure is logged instead of thrown.
     */
    public void setOpacitySticker(int opacity) {
        try {
            image.setAlpha((float) (opacity) / 100);
            opacitySticker = opacity;
        } catch (Exception e) {
            new ErrorLogger().log(e, "Exception");

        }
    }

    public void setDimensions(float width, float height) {

    }

    /**
     * Installs a fresh TouchHandler2 wired to this view's callbacks, or removes the touch
     * listener, keeps unlocked in step as 1 or 0, and returns the flag it was given so init can
     * store it in touchEnabled.
     */
    public boolean setTouchEnabled(boolean touchable) {
        if (touchable) {
            unlocked = 1;
            setOnTouchListener(new TouchHandler2(context).setEnabled(true).setCallback(this));
            return true;
        } else {
            unlocked = 0;
            setOnTouchListener(null);
            return false;
        }

    }

    /**
     * Must run before setComponentInfo, because placement there compares the sticker size against
     * these values.
     */
    public void setMainSize(float width, float height) {
        mainWidth = width;
        mainHeight = height;
    }


    public boolean getBorderVisbilty() {
        return this.borderVisible;
    }


    public String getColorType() {
        return colorType;
    }


    /**
     * The position adds the image's offset inside the view to the view's own X and Y, so it names
     * where the image sits, matching the padding that setComponentInfo subtracts when placing.
     * Rotation comes from the whole view and Y rotation from the image, which is where the flip
     * icon writes it. The four extra fields are always written as zero or empty.
     */
    public ComponentInfo getComponentInfo() {
        ComponentInfo componentInfo = new ComponentInfo();
        componentInfo.setPosX(getX() + image.getX());
        componentInfo.setPosY(getY() + image.getY());
        componentInfo.setWidth(image.getWidth());
        componentInfo.setHeight(image.getHeight());
        componentInfo.setResId(this.drawableId);
        componentInfo.setType(this.type);
        componentInfo.setStcColor(this.imgColor);
        componentInfo.setStcOpacity(this.opacitySticker);
        componentInfo.setRotation(getRotation());
        componentInfo.setYRotation(image.getRotationY());
        componentInfo.setIsUnlocked(this.unlocked);
        componentInfo.setLeftMargin(this.startLeftMargin);
        componentInfo.setTopMargin(this.startTopMargin);
        componentInfo.setColorType(this.colorType);
        componentInfo.setStcHue(this.hueProg);
        componentInfo.setEditable(this.editState);
        componentInfo.setScaleXY(this.scale);
        componentInfo.setFieldOne(0);
        componentInfo.setFieldTwo(0);
        componentInfo.setFieldThree("");
        componentInfo.setFieldFour("");

        return componentInfo;
    }


    public String getDrawableId() {
        return drawableId;
    }


    public int getHueProg() {
        return hueProg;
    }


    public int getImgColor() {
        return imgColor;
    }


    public float getMainHeight() {
        return mainHeight;
    }


    public float getMainWidth() {
        return mainWidth;
    }


    public int getOpecitySticker() {
        return opacitySticker;
    }

    /**
     * Nudges the view one pixel through its X position without touching its layout params; moveUp,
     * moveRight and moveDown do the same on their own axes.
     */
    public void moveLeft() {
        setX(getX() - 1);
    }

    /**
     * An empty id skips loading and keeps the old drawableId, but the zoom-out animation still
     * runs. Otherwise the id is passed through JniUtils.decryptResourceJNI, and Glide loads the
     * result at 300 by 300 with no disk or memory caching, showing no_image while loading or on
     * error. A null id throws inside the try and is logged, and an OutOfMemoryError is caught and
     * logged as well.
     */
    public void setBgDrawable(String drawableId) {
        try {
            if (!drawableId.equals("")) {
                Glide.with(this.context).load(JniUtils.decryptResourceJNI(this.context, drawableId)).dontAnimate().override(300, 300).placeholder(R.drawable.no_image).error(R.drawable.no_image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.image);
                this.drawableId = drawableId;
            }
            image.startAnimation(zoomOutAnimation);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }

    }

    /**
     * Sets the bitmap directly, leaving drawableId, tint and opacity as they are.
     */
    public void setBitmap(Bitmap bitmap) {
        try {
            this.image.setImageBitmap(bitmap);
        } catch (Exception e) {
            new ErrorLogger().log(e, "Exception");

        }
    }

    /**
     * Showing acts only when the border view isn't already VISIBLE, so repeated calls don't
     * restart the scale animation. init leaves the children VISIBLE, so until a false call has
     * hidden them, a true call changes only the flag. The flip icon appears only for flippable
     * stickers, and the edit icon stays GONE on both paths. Hiding clears the gray background by
     * passing resource 0.
     */
    public void setBorderVisibility(boolean visibility) {
        this.borderVisible = visibility;
        if (visibility) {
            if (borderView.getVisibility() != VISIBLE) {
                this.borderView.setVisibility(VISIBLE);
                this.scaleIcon.setVisibility(VISIBLE);
                if (this.flippable) {
                    this.flipIcon.setVisibility(VISIBLE);
                    this.editIcon.setVisibility(GONE);
                } else {
                    this.editIcon.setVisibility(GONE);
                }
                this.deleteIcon.setVisibility(VISIBLE);
                this.rotateIcon.setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.border_gray);
                image.startAnimation(scaleAnimation);
            }

        } else {
            this.borderView.setVisibility(GONE);
            this.scaleIcon.setVisibility(GONE);
            this.flipIcon.setVisibility(GONE);
            this.rotateIcon.setVisibility(GONE);
            this.editIcon.setVisibility(GONE);
            this.deleteIcon.setVisibility(GONE);
            setBackgroundResource(0);
        }
    }

    /**
     * Tints the image with a color filter and keeps the color for getComponentInfo;
     * setComponentInfo uses it for the "white" color type.
     */
    public void setColor(int color) {
        try {
            image.setColorFilter(color);
            this.imgColor = color;
        } catch (Exception e) {
            new ErrorLogger().log(e, "Exception");
        }
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    /**
     * Applies a saved component: it stores the fields, reloads the drawable, reapplies tint or
     * hue, opacity, rotation, flip and lock state, then sizes and places the view. An exception in
     * any step is logged, and the steps after it are skipped.
     */
    public void setComponentInfo(ComponentInfo componentInfo) {
        try {
            this.componentInfo = componentInfo;
            RelativeLayout.LayoutParams imageparam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Insets the image by padding on every side, leaving room for the corner icons.
            imageparam.setMargins(this.padding, this.padding, this.padding, this.padding);
            imageparam.addRule(END_OF);
            this.image.setLayoutParams(imageparam);
            // The view size is the component size plus a padding band on each side; with 25dp at
            // density 2, a 300 px wide component gives a 400 px wide view.
            this.stickerWidth = componentInfo.getWidth() + (this.padding * 2);
            this.stickerHeight = componentInfo.getHeight() + (this.padding * 2);
            this.drawableId = componentInfo.getResId();
            this.rotation = componentInfo.getRotation();
            this.rotationY = componentInfo.getYRotation();
            imgColor = componentInfo.getStcColor();
            opacitySticker = componentInfo.getStcOpacity();
            unlocked = componentInfo.getIsUnlocked();
            startLeftMargin = componentInfo.getLeftMargin();
            startTopMargin = componentInfo.getTopMargin();
            this.colorType = componentInfo.getColorType();
            this.hueProg = componentInfo.getStcHue();
            this.editState = componentInfo.getEditable();
            setBgDrawable(this.drawableId);
            // A "white" color type is tinted with the stored color, and every other type gets the
            // hue filter.
            if (this.colorType.equals("white")) {
                setColor(imgColor);
            } else {
                setHueProg(hueProg);
            }
            setOpacitySticker(opacitySticker);
            setRotation(rotation);
            this.type = componentInfo.getType();
            // SHAPE hides the flip and edit icons and marks the sticker not flippable, while
            // STICKER allows flipping; any other type keeps the current flippable value.
            if ("SHAPE".equals(componentInfo.getType())) {
                this.flipIcon.setVisibility(GONE);
                this.editIcon.setVisibility(GONE);
                this.flippable = false;
            }
            if ("STICKER".equals(componentInfo.getType())) {
                this.flipIcon.setVisibility(VISIBLE);
                this.editIcon.setVisibility(GONE);
                this.flippable = true;
            }

            // Any unlocked value other than 1 disables dragging.
            if (unlocked == 1) {
                {
                    setTouchEnabled(true);
                }
            } else {
                setTouchEnabled(false);
            }

            this.image.setRotationY(rotationY);

            // When the view is wider than the main area, the left margin becomes the negative
            // overflow and setX is shifted by the overflow: mainWidth 1000 and stickerWidth 1200
            // give leftMargin -200 and setX(posX - padding + 200). Otherwise, subtracting padding
            // puts the image's left edge at posX.
            if (stickerWidth > this.mainWidth) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.leftMargin = (int) (mainWidth - stickerWidth);
                setX((componentInfo.getPosX() - padding) + ((mainWidth - stickerWidth) * (-1)));
            } else {
                setX(componentInfo.getPosX() - padding);
            }
            // Applies the same overflow rule vertically, using topMargin and mainHeight.
            if (stickerHeight > this.mainHeight) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.topMargin = (int) (mainHeight - stickerHeight);
                setY((componentInfo.getPosY() - padding) + ((mainHeight - stickerHeight) * (-1)));

            } else {
                setY(componentInfo.getPosY() - padding);
            }

            // Writes the size into the existing layout params object without calling
            // setLayoutParams.
            getLayoutParams().width = stickerWidth;
            getLayoutParams().height = stickerHeight;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }
    }

    /**
     * Maps the hue slider to a filter: 0 gives white, 360 black, 1 to 5 a transparent colour that
     * leaves the image's own colours, and every other value, including negatives and values above
     * 360, goes to ColorFilters.colorForHue.
     */
    public void setHueProg(int hueProg) {
        // Stored before filtering, so getComponentInfo reports the slider value even when it maps
        // to white, black or transparent.
        this.hueProg = hueProg;
        if (hueProg == 0) {
            this.image.setColorFilter(Color.WHITE);
        } else if (hueProg == 360) {
            this.image.setColorFilter(Color.BLACK);
        } else if (hueProg >= 1 && hueProg <= 5) {
            this.image.setColorFilter(Color.TRANSPARENT);
        } else {
            image.setColorFilter(ColorFilters.colorForHue(hueProg));
        }
    }

    /**
     * Changes only the saved flag; unlike setTouchEnabled, it doesn't add or remove the touch
     * listener.
     */
    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void moveUp() {
        setY(getY() - 1);
    }

    /**
     * Converts with the system display metrics rather than the passed context's, and truncates:
     * 25dp at density 2.625 gives 65.625, returned as 65.
     */
    public int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void moveRight() {
        setX(getX() + 1);
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void moveDown() {
        setY(getY() + 1);
    }

    /**
     * Creates the seven ImageViews, converts sizes from dp and adds the children in order, image
     * first, so the border and icons added after it draw on top. It ends by loading the three
     * animations and enabling drag handling, so a new sticker can be dragged before any
     * ComponentInfo is applied.
     */
    public void init(final Context context) {
        this.context = context;
        this.image = new ImageView(this.context);
        this.scaleIcon = new ImageView(this.context);
        this.borderView = new ImageView(this.context);
        this.flipIcon = new ImageView(this.context);
        this.rotateIcon = new ImageView(this.context);
        this.editIcon = new ImageView(this.context);
        this.deleteIcon = new ImageView(this.context);
        // Replaces the field default of 35 with 25dp in pixels; the icons are the same size as the
        // padding band, so each one fits in a corner.
        this.padding = dpToPx(this.context, 25);
        this.iconSize = dpToPx(this.context, 25);
        this.minSize = dpToPx(this.context, 55);
        // Default view size of 200dp square, kept until setComponentInfo or a resize replaces it.
        this.stickerWidth = dpToPx(this.context, 200);
        this.stickerHeight = dpToPx(this.context, 200);

        this.scaleIcon.setImageResource(R.drawable.scale);
        this.borderView.setImageResource(R.drawable.border);
        this.flipIcon.setImageResource(R.drawable.flip);
        this.rotateIcon.setImageResource(R.drawable.rotate);
        this.editIcon.setImageResource(R.drawable.edit);
        this.deleteIcon.setImageResource(R.drawable.delete);

        LayoutParams mainparam = new LayoutParams(stickerWidth, stickerHeight);
        LayoutParams imageparam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Resize sits bottom-right, flip top-right, rotate bottom-left, edit top-centre, delete
        // top-left.
        LayoutParams resizeparam = new LayoutParams(this.iconSize, this.iconSize);
        resizeparam.addRule(ALIGN_PARENT_BOTTOM);
        resizeparam.addRule(ALIGN_PARENT_RIGHT);
        LayoutParams flipparam = new LayoutParams(this.iconSize, this.iconSize);
        flipparam.addRule(ALIGN_PARENT_TOP);
        flipparam.addRule(ALIGN_PARENT_RIGHT);
        LayoutParams rotateparam = new LayoutParams(this.iconSize, this.iconSize);
        rotateparam.addRule(ALIGN_PARENT_BOTTOM);
        rotateparam.addRule(ALIGN_PARENT_LEFT);
        LayoutParams editparam = new LayoutParams(this.iconSize, this.iconSize);
        editparam.addRule(ALIGN_PARENT_TOP);
        editparam.addRule(CENTER_HORIZONTAL);

        LayoutParams deleteparam = new LayoutParams(this.iconSize, this.iconSize);
        deleteparam.addRule(ALIGN_PARENT_TOP);
        deleteparam.addRule(ALIGN_PARENT_LEFT);
        LayoutParams borderparam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // Layout params are set on the view itself here, so later code can read getLayoutParams
        // and cast it to RelativeLayout.LayoutParams.
        setLayoutParams(mainparam);
        setBackgroundResource(R.drawable.border_gray);
        addView(image);
        image.setLayoutParams(imageparam);
        addView(borderView);
        borderView.setLayoutParams(borderparam);
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView.setTag("border_iv");
        addView(flipIcon);
        flipIcon.setLayoutParams(flipparam);
        flipIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the image, not the whole view, so the icons stay put: -180 goes to 0,
                // and any other value, including 180 loaded from a component, goes to -180.
                image.setRotationY((image.getRotationY() == -180) ? 0 : -180);
                image.invalidate();
                requestLayout();
            }
        });
        addView(rotateIcon);
        rotateIcon.setLayoutParams(rotateparam);
        rotateIcon.setOnTouchListener(rotateTouchListener);
        addView(editIcon);
        editIcon.setLayoutParams(editparam);

        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between "Edit" and "NotEdit" with the matching icon; any other stored
                // value becomes "Edit".
                if (editState.equals("Edit")) {
                    editState = "NotEdit";
                    editIcon.setImageResource(R.drawable.notedit);

                } else {
                    editState = "Edit";
                    editIcon.setImageResource(R.drawable.edit);
                }
            }
        });
        addView(deleteIcon);
        deleteIcon.setLayoutParams(deleteparam);
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is captured now because the removal runs later, in the animation
                // callback. The listener is set on the shared zoom-in animation on each click,
                // replacing any earlier one, and the controls are hidden right away while the
                // image shrinks.
                final ViewGroup parentView = (ViewGroup) getParent();
                zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal happens before onDelete, so the listener sees the view already
                        // gone from its parent.
                        parentView.removeView(StickerView.this);
                        if (listener != null)
                            listener.onDelete();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                image.startAnimation(zoomInAnimation);
                setBorderVisibility(false);

            }
        });
        addView(scaleIcon);
        scaleIcon.setLayoutParams(resizeparam);
        scaleIcon.setOnTouchListener(resizeTouchListener);
        scaleIcon.setTag("scale_iv");
        // Starts at the view's current rotation, 0 for a new view; setComponentInfo overwrites it.
        rotation = getRotation();

        scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
        zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_out);
        zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_in);
        // Always true here, since enabling returns the flag it was given.
        touchEnabled = setTouchEnabled(true);

    }

    /**
     * Resizes by dragging with the same projection as resizeTouchListener, but with a lower limit
     * of iconSize instead of minSize and no margin shift while inside the parent; the margin is
     * pulled back only when the new size is wider or taller than the parent. The parent size read
     * at ACTION_DOWN needs a RelativeLayout parent.
     */
    private View.OnTouchListener scaleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) getLayoutParams();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onScaleDown(StickerView.this);
                    }

                    invalidate();
                    touchStartX = X;
                    touchStartY = Y;
                    originalWidth = getWidth();
                    originalHeight = getHeight();
                    parentWidth = ((RelativeLayout) getParent()).getWidth();
                    parentHeight = ((RelativeLayout) getParent()).getHeight();
                    final int[] viewOriginLocation = {0, 0};
                    getLocationOnScreen(viewOriginLocation);
                    startLeftMargin = parms.leftMargin;
                    startTopMargin = parms.topMargin;
                    break;

                // Stores the final size and margins, reports onScaleUp, then falls through to the
                // empty pointer case's break.
                case MotionEvent.ACTION_UP:
                    stickerWidth = getLayoutParams().width;
                    stickerHeight = getLayoutParams().height;
                    startLeftMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
                    startTopMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onScaleUp(StickerView.this);
                    }
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    break;

                case MotionEvent.ACTION_MOVE:

                    currentWidth = getWidth();
                    currentHeight = getHeight();
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onScaleMove(StickerView.this);
                    }

                    // Project the drag onto the view's rotated axes
                    float angle = (float) Math.toDegrees(Math.atan2(Y - touchStartY, X - touchStartX));
                    // atan2 gives -180 to 180; adding 360 to negative values maps the angle to 0
                    // to 360, which leaves the cosine and sine below unchanged.
                    if (angle < 0) {
                        angle += 360;
                    }
                    int diffX = X - touchStartX;
                    int diffY = Y - touchStartY;

                    int nw = (int) (Math.sqrt((diffX * diffX) + (diffY * diffY)) * (Math.cos(Math.toRadians(angle - getRotation()))));
                    // The height part uses the length of (nw, diffY) rather than the full drag. At
                    // rotation 0, a drag straight down by 40 gives angle 90, nw 0 and nh 40, so
                    // the height grows by 80.
                    int nh = (int) (Math.sqrt((nw * nw) + (diffY * diffY)) * (Math.sin(Math.toRadians(angle - getRotation()))));
                    int calculatedWidth = originalWidth + (2 * nw);
                    int calculatedHeight = originalHeight + (2 * nh);

                    if (calculatedWidth > iconSize) {
                        parms.width = calculatedWidth;
                        // When the new width exceeds the parent, the left margin becomes the
                        // negative excess: parent 1000 and width 1100 give leftMargin -100.
                        if (calculatedWidth > parentWidth) {
                            parms.leftMargin = parentWidth - calculatedWidth;
                        }
                    }
                    if (calculatedHeight > iconSize) {
                        parms.height = calculatedHeight;
                        if (calculatedHeight > parentHeight) {
                            parms.topMargin = parentHeight - calculatedHeight;
                        }
                    }
                    setLayoutParams(parms);
                    // Triggers the view's long-click handling on every move step.
                    performLongClick();
                    break;

            }
            return true;
        }
    };
    /**
     * State of one rotate gesture: the centre in screen coordinates and the offset between the
     * view's rotation and the finger's angle at ACTION_DOWN, both read on each move.
     */
    double initialRotation = 0;
    double startAngle = 0;
    double rotationOffset = 0;
    float centerX = 0;
    float centerY = 0;
    double currentAngle = 0;
    /**
     * Turns the whole sticker about its centre as the rotate icon is dragged, keeping the rotation
     * it had at touch-down and adding the change in the finger's angle around the centre.
     */
    private View.OnTouchListener rotateTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The icon's parent is this sticker; asking it to disallow interception keeps ancestor
            // views from taking over the drag.
            ViewGroup stickerView = (StickerView) view.getParent();
            // Masking drops the pointer index bits, so the cases match whichever pointer caused
            // the event.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {

                    if (stickerView != null) {
                        stickerView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onRotateDown(StickerView.this);
                    }
                    final int[] parentOnScreen = new int[2];

                    ((View) stickerView.getParent()).getLocationOnScreen(parentOnScreen);

                    // The centre is the sticker's own, whole and unclipped, in the same screen
                    // coordinates as getRawX/getRawY; the rotation turns about it.
                    centerX = parentOnScreen[0] + stickerView.getX() + stickerView.getWidth() / 2f;

                    centerY = parentOnScreen[1] + stickerView.getY() + stickerView.getHeight() / 2f;

                    initialRotation = ((View) view.getParent()).getRotation();

                    // atan2 of the vector from the finger to the centre, converted to degrees in
                    // the range -180 to 180.
                    startAngle = (Math.atan2((centerY - motionEvent.getRawY()), (centerX - motionEvent.getRawX())) * 180 / Math.PI);

                    // Example: a rotation of 30 at touch-down with the finger at 45 degrees gives
                    // an offset of -15, so when the finger reaches 60 degrees the view is set to
                    // 45.
                    rotationOffset = initialRotation - startAngle;


                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (stickerView != null) {
                        stickerView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onRotateMove(StickerView.this);
                    }

                    currentAngle = 180 * (Math.atan2((centerY - motionEvent.getRawY()), centerX - motionEvent.getRawX())) / Math.PI;

                    // Because of the offset, the sum can fall outside -180 to 180. The unsnapped
                    // value is applied first and then replaced by the snapped one below, so the
                    // last call decides what is drawn.
                    float finalRotation = (float) (currentAngle + rotationOffset);

                    ((View) view.getParent()).setRotation(finalRotation);

                    ((View) view.getParent()).invalidate();

                    ((View) view.getParent()).requestLayout();

                    // Snap to 0, 90 and 180 degrees when within 5 degrees
                    if (Math.abs(90 - Math.abs(finalRotation)) <= 5) {

                        // The sign picks the side: 87 becomes 90 and -93 becomes -90.
                        if (finalRotation > 0) {
                            finalRotation = 90;

                        } else {
                            finalRotation = -90;
                        }
                    }
                    if (Math.abs(0 - Math.abs(finalRotation)) <= 5) {

                        // Within 5 of zero, positive values become 0 and the rest become -0.0, so
                        // -3 gives -0.0.
                        if (finalRotation > 0) {
                            finalRotation = 0;

                        } else {
                            finalRotation = -0.0F;
                        }
                    }
                    if (Math.abs(180 - Math.abs(finalRotation)) <= 5) {

                        // 176 becomes 180 and -177 becomes -180.
                        if (finalRotation > 0) {
                            finalRotation = 180;

                        } else {
                            finalRotation = -180;
                        }
                    }

                    ((View) view.getParent()).setRotation(finalRotation);
                    break;
                }
                // Only reports the end; the rotation set during the last move stays on the view
                // and is what getComponentInfo reads back.
                case MotionEvent.ACTION_UP: {
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onRotateUp(StickerView.this);
                    }
                    break;

                }
            }

            return true;
        }
    };

    /**
     * Resizes the sticker from the resize icon while keeping its centre fixed: each move projects
     * the drag onto the view's rotated axes, grows each side by twice the projected amount and
     * pulls the matching margin back by that amount.
     */
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener resizeTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The icon's parent is the sticker itself; the disallow request keeps ancestors from
            // taking over the drag.
            ViewGroup view = (StickerView) v.getParent();
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) getLayoutParams();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view != null) {
                        view.requestDisallowInterceptTouchEvent(true);
                    }
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onScaleDown(StickerView.this);
                    }

                    invalidate();
                    touchStartX = X;
                    touchStartY = Y;
                    originalWidth = getWidth();
                    originalHeight = getHeight();

                    final int[] viewOriginLocation = {0, 0};
                    getLocationOnScreen(viewOriginLocation);
                    startLeftMargin = parms.leftMargin;
                    startTopMargin = parms.topMargin;
                    break;

                // Stores the final size, the saved margins and the "left,top" string, reports
                // onScaleUp, then falls through to the empty pointer case's break. startLeftMargin
                // and startTopMargin keep their touch-down values, which getComponentInfo reports.
                case MotionEvent.ACTION_UP:
                    stickerWidth = getLayoutParams().width;
                    stickerHeight = getLayoutParams().height;
                    savedLeftMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
                    savedTopMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
                    position = String.valueOf(savedLeftMargin) + "," + String.valueOf(savedTopMargin);
                    if (listener != null) {
                        listener.onScaleUp(StickerView.this);
                    }
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (view != null) {
                        view.requestDisallowInterceptTouchEvent(true);
                    }
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onScaleMove(StickerView.this);
                    }

                    // Project the drag onto the view's rotated axes
                    float angle = (float) Math.toDegrees(Math.atan2(Y - touchStartY, X - touchStartX));
                    // Normalizes to 0 to 360 as in the other listener; the sign of the cosine and
                    // sine is unaffected.
                    if (angle < 0) {
                        angle += 360;
                    }
                    int diffX = X - touchStartX;
                    int diffY = Y - touchStartY;

                    // Example at rotation 0: a start size of 400 by 400 and a drag of 30 right and
                    // 0 down give angle 0, nw 30 and nh 0, so the width becomes 460 and the left
                    // margin moves 30 left, keeping the centre in place. Dragging left or up makes
                    // nw or nh negative and shrinks the view.
                    int nw = (int) (Math.sqrt((diffX * diffX) + (diffY * diffY)) * (Math.cos(Math.toRadians(angle - getRotation()))));
                    // The same drag length times the sine of that relative angle gives the
                    // component along the height axis, so a purely horizontal drag at rotation 0
                    // leaves the height unchanged, and at rotation 90 changes only the height.
                    int nh = (int) (Math.sqrt((diffX * diffX) + (diffY * diffY)) * (Math.sin(Math.toRadians(angle - getRotation()))));

                    int calculatedWidth = originalWidth + (2 * nw);
                    int calculatedHeight = originalHeight + (2 * nh);
                    // A side changes only while its new size exceeds minSize; otherwise its size
                    // and margin keep their previous values, and the other side can still change.
                    if (calculatedWidth > minSize) {
                        parms.width = calculatedWidth;
                        parms.leftMargin = startLeftMargin - nw;
                    }
                    if (calculatedHeight > minSize) {
                        parms.height = calculatedHeight;
                        parms.topMargin = startTopMargin - nh;
                    }
                    setLayoutParams(parms);
                    // Triggers the view's long-click handling on every move step, as the other
                    // resize listener does.
                    performLongClick();
                    break;
            }

            return true;
        }
    };

}
