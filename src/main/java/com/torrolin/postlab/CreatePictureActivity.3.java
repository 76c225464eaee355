package com.torrolin.postlab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import app.font.TextBackgroundAdapter;
import app.font.StickerPagerAdapter;
import app.font.TextGridAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.postlab.utility.GuidelineImageView;

import app.layout.PickCallback;
import app.layout.ActionCallback;
import app.layout.LayoutHandler;

import app.common.EditorListener;
import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.StickerView;
import app.component.TextInfo;
import app.component.TouchHandler;
import app.image.ErrorLogger;
import app.util.DisplayUtils;
import java.util.HashMap;

import uz.shift.colorpicker.LineColorPicker;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTextSelectedListener, View.OnDragListener, PickCallback, ActionCallback, ComponentRepository.OnTextActionListener, StickerView.StickerListener, EditorListener {
    /**
     * Static, so the bitmap stays reachable after this activity is destroyed and is shared by
     * every instance of it.
     */
    public static Bitmap pictureBitmap;
    private View selectedView;
    private Bitmap layoutBitmap;
    RelativeLayout canvasContainer;
    TextGridAdapter dataHelper;
    RelativeLayout textPanel;
    private int savedTextProgress;
    RelativeLayout imageLayout;
    private int selectedImageIndex;
    RelativeLayout backgroundToolsPanel;
    TextBackgroundAdapter controller;
    RelativeLayout backgroundTab;
    public LayoutHandler layoutHandler;
    RelativeLayout bgPanel;
    ColorPickerAdapter colorPickerAdapter;
    RelativeLayout artTabView;
    BackgroundImageAdapter leftTool;
    private int canvasWidth;
    RelativeLayout bgTab;
    BackgroundImageAdapter rightTool;
    private int canvasHeight;
    private Animation slideInAnimation2;
    private Animation slideOutAnimation;
    private Animation fadeAnimation;
    private SeekBar alphaSeekBar;
    private Typeface boldTypeface;
    private SeekBar borderSeekBar;
    private SeekBar alphaSeekBar2;
    private SeekBar alphaSeekBar3;
    private SeekBar shadowSeekBar;
    private ViewPager viewPager;
    private SeekBar backgroundAlphaSeekBar;
    private StickerPagerAdapter pagerAdapter;
    PagerSlidingTabStrip tabStrip;
    RelativeLayout canvasLayout;
    TextView hintText;
    private RelativeLayout bgOptionsPanel;
    private LinearLayout bottomBar2;
    private LinearLayout textOptionsBar;
    private ActivityResultLauncher cameraLauncher;
    private RelativeLayout bottomBarLayout;
    private LinearLayout backgroundOptionsBar;
    private ActivityResultLauncher galleryLauncher;
    private RelativeLayout colorPanel2;
    ImageButton stickerButton;
    ImageButton textButton;
    ImageButton bgButton;
    ImageButton alignButton;
    GuidelineImageView guidelineView;
    private RelativeLayout mainLayout;
    LinearLayout toolStrip;
    private LineColorPicker textColorPicker;
    private RelativeLayout canvasLayout2;
    private LineColorPicker stickerColorPicker;
    ImageView previewImage;
    private LineColorPicker shadowColorPicker;
    ImageView selectedImage;
    private LineColorPicker bgColorPicker;
    SeekBar progressSeekBar = null;
    HashMap imgMap = new HashMap();
    HashMap layerMap = new HashMap();
    int currentPage = 0;
    private View lastSelectedView = null;
    boolean isUpdated = false;
    String textBgDrawable = "0";
    int textColor = -1;
    /**
     * -16777216 is 0xFF000000, opaque black. The text colour default of -1 above is 0xFFFFFFFF,
     * opaque white.
     */
    int shadowColor = -16777216;
    int textBgColor = 0;
    int currentTextColor = Color.parseColor("#ffffff");
    int stickerColor = Color.parseColor("#ffffff");
    /**
     * The default aspect ratio is 3:4, width to height.
     */
    int aspectWidth = 3;
    int aspectHeight = 4;
    int selectedRatio = 0;
    private View draggedView = null;
    /**
     * Any view given this listener must be an ImageView, or the cast throws ClassCastException.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            CreatePictureActivity.this.selectedImage = (ImageView)view;
            CreatePictureActivity.this.showImageSourceDialog(1);
        }
    };

    private void selectView(View view, String mode) {
        this.backgroundTab.setBackgroundResource(R.drawable.trans);
        this.bgPanel.setBackgroundResource(R.drawable.trans);
        this.artTabView.setBackgroundResource(R.drawable.trans);
        this.bgTab.setBackgroundResource(R.drawable.trans);
        this.selectedView = view;
        // Only the exact mode string "hideboder" triggers onBitmapChanged(). Any other string
        // skips it.
        if (mode.equals("hideboder")) {
            this.onBitmapChanged();
        }

        ComponentRepository textComponent;
        TextInfo textInfo;
        StickerView sticker;
        if (view instanceof StickerView) {
            // 8 is View.GONE and 0 is View.VISIBLE, here and throughout this class.
            this.textPanel.setVisibility(8);
            this.imageLayout.setVisibility(8);
            sticker = (StickerView)view;
            this.stickerColor = sticker.getImgColor();
            this.stickerColorPicker.setSelectedColor(sticker.getImgColor());
            this.alphaSeekBar.setProgress(sticker.getOpecitySticker());
        }

        if (view instanceof ComponentRepository) {
            textComponent = (ComponentRepository)view;
            textInfo = textComponent.getTextInfo();
            this.imageLayout.setVisibility(8);
            this.textPanel.setVisibility(8);
            this.dataHelper.selectByName(textInfo.getFontName());
            this.currentTextColor = textComponent.getTextColor();
            this.textColorPicker.setSelectedColor(this.currentTextColor);
            this.shadowColorPicker.setSelectedColor(textInfo.getShadowColor());
            // A hex other than "0" clears the colour picker. "0" resets the background adapter
            // selection and shows the stored background colour instead.
            if (!textInfo.getBgColorHex().equals("0")) {
                this.bgColorPicker.setSelectedColor(0);
            } else {
                this.controller.setSelectedIndex(500);
                this.bgColorPicker.setSelectedColor(textInfo.getBackgroundColor());
            }

            this.progressSeekBar.setProgress(textInfo.getProgress());
            this.shadowSeekBar.setProgress(textInfo.getShadowProgress());
            this.backgroundAlphaSeekBar.setProgress(textInfo.getBackgroundAlpha());
        }

        // Selecting a view brings the guideline overlay back. showPanelsForView hides it again.
        if (this.guidelineView.getVisibility() == 8) {
            this.guidelineView.setVisibility(0);
        }

    }

    private GestureDetector createGestureDetector() {
        return new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }

            // Returning true from onDown lets the detector receive the rest of the touch stream,
            // which double-tap detection needs.
            public boolean onDoubleTap(MotionEvent event) {
                CreatePictureActivity.this.showImageSourceDialog(1);
                return true;
            }

            public boolean onDoubleTapEvent(MotionEvent event) {
                return true;
            }

            public boolean onDown(MotionEvent event) {
                return true;
            }
        });
    }

    private void hidePanelsForView(View view) {
        if (view instanceof StickerView) {
            this.textPanel.setVisibility(8);
            this.imageLayout.setVisibility(8);
        }

        if (view instanceof ComponentRepository) {
            this.textPanel.setVisibility(8);
            this.imageLayout.setVisibility(8);
        }

    }

    /**
     * Returns the info of the last ComponentRepository child in child order, or null when the
     * canvas has none.
     */
    private TextInfo findTextInfo() {
        int childCount = this.canvasLayout.getChildCount();
        TextInfo textInfo = null;

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            if (child instanceof ComponentRepository) {
                ComponentRepository textComponent = (ComponentRepository)child;
                textInfo = textComponent.getTextInfo();
            }
        }

        return textInfo;
    }

    private void showPanelsForView(View view) {
        // The bars and button backgrounds are reset only when the selection has changed since
        // lastSelectedView.
        if (this.lastSelectedView != this.selectedView) {
            this.bottomBar2.setVisibility(0);
            this.stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
            this.textButton.setBackgroundResource(R.drawable.textlib_decdwn);
            this.alignButton.setBackgroundResource(R.drawable.textlib_decdwn);
            this.textOptionsBar.setVisibility(0);
        }

        if (view instanceof ComponentRepository) {
            if (this.textPanel.getVisibility() == 8) {
                this.textPanel.setVisibility(0);
                this.textPanel.startAnimation(this.slideInAnimation2);
                this.artTabView.setBackgroundResource(R.drawable.overlay);
                // Posted so the scroll runs after the panel that was just made visible has been
                // laid out.
                this.textPanel.post(new Runnable() {
                    public void run() {
                        CreatePictureActivity.this.stickerScrollView(view);
                    }
                });
            }

            // A saved progress of 0 is treated as "nothing saved", so the seek bar keeps its
            // value.
            if (this.savedTextProgress != 0) {
                this.progressSeekBar.setProgress(this.savedTextProgress);
            }
        }

        if (view instanceof StickerView && this.imageLayout.getVisibility() == 8) {
            this.imageLayout.setVisibility(0);
            this.imageLayout.startAnimation(this.slideInAnimation2);
            this.bgPanel.setBackgroundResource(R.drawable.overlay);
            this.imageLayout.post(new Runnable() {
                public void run() {
                    CreatePictureActivity.this.stickerScrollView(view);
                }
            });
        }

        if (this.backgroundToolsPanel.getVisibility() == 0) {
            // The slide-out animation is started before the panel is set GONE, so the exit is
            // animated.
            this.backgroundToolsPanel.startAnimation(this.slideOutAnimation);
            this.backgroundToolsPanel.setVisibility(8);
        }

        this.colorPanel2.setVisibility(8);
        if (this.guidelineView.getVisibility() == 0) {
            this.guidelineView.setVisibility(8);
        }

    }

    /**
     * Every ComponentRepository with a visible border gets the colour, so several selected texts
     * all change.
     */
    private void applyBackgroundColor(int color) {
        int childCount = this.canvasLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            if (child instanceof ComponentRepository) {
                ComponentRepository textComponent = (ComponentRepository)child;
                if (textComponent.getBorderVisbilty()) {
                    // A zero alpha is raised to 127 before applying, so picking a colour never
                    // leaves the background at zero alpha.
                    if (this.backgroundAlphaSeekBar.getProgress() == 0) {
                        this.backgroundAlphaSeekBar.setProgress(127);
                    }

                    textComponent.setBgAlpha(this.backgroundAlphaSeekBar.getProgress());
                    textComponent.setBgColor(color);
                    this.textBgColor = color;
                    // "0" records that a plain colour, not a drawable, is now the text background.
                    // selectView checks this value.
                    this.textBgDrawable = "0";
                }
            }
        }

    }

    private TouchHandler.TouchCallback createTouchListener() {
        return new TouchHandler.TouchCallback() {
            boolean enabled = true;

            public void onTouchMove(final View view, final MotionEvent event) {
                // Keeps the parent from intercepting the rest of this gesture while the view may
                // be dragged.
                view.getParent().requestDisallowInterceptTouchEvent(true);

                try {
                    int pointerCount = event.getPointerCount();
                    // Only single-finger moves can start a drag. Multi-finger moves never start
                    // one.
                    if (pointerCount == 1) {
                        int[] location = new int[2];
                        CreatePictureActivity.this.canvasLayout2.getLocationOnScreen(location);
                        int left = location[0];
                        int top = location[1];
                        // Raw screen coordinates are made local to canvasLayout2. For example, a
                        // raw x of 500 with the layout at screen x 100 gives x = 400.
                        int x = (int) (event.getRawX() - (float)left);
                        int y = (int) (event.getRawY() - (float)top);
                        // drag only when the touch lands on a non-transparent pixel of the layout
                        if (x >= 0 && y >= 0 && x <= CreatePictureActivity.this.canvasWidth && y <= CreatePictureActivity.this.canvasHeight && CreatePictureActivity.this.layoutBitmap.getPixel(x, y) != 0) {
                            // The view is stored before startDrag so the drag listener can tell
                            // which view is moving. The view is also passed as the drag's local
                            // state.
                            CreatePictureActivity.this.draggedView = view;
                            view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorLogger().log(e, "Exception");
                }

            }

            public boolean onLongPress(View view, MotionEvent event) {
                // Existing bitmaps are reset with "remove" before the new selection is handled.
                CreatePictureActivity.this.resetBitmaps("remove");
                ImageView imageView;
                if (CreatePictureActivity.this.colorPanel2.getVisibility() == 0) {
                    CreatePictureActivity.this.bgOptionsPanel.setVisibility(8);
                    CreatePictureActivity.this.bottomBarLayout.setVisibility(8);
                    CreatePictureActivity.this.canvasContainer.setVisibility(8);
                    CreatePictureActivity.this.colorPanel2.setVisibility(8);
                }

                if (view instanceof ImageView) {
                    imageView = (ImageView)view;
                    CreatePictureActivity.this.selectedImage = imageView;
                    // The tag must be a non-null Integer. It is also the key into imgMap, and an
                    // absent key leaves pictureBitmap null.
                    int imageIndex = (Integer)imageView.getTag();
                    CreatePictureActivity.this.selectedImageIndex = imageIndex;
                    CreatePictureActivity.pictureBitmap = (Bitmap)CreatePictureActivity.this.imgMap.get(imageIndex);
                    CreatePictureActivity.this.backgroundTab.setBackgroundResource(R.drawable.trans);
                    CreatePictureActivity.this.bgPanel.setBackgroundResource(R.drawable.trans);
                    CreatePictureActivity.this.artTabView.setBackgroundResource(R.drawable.trans);
                    CreatePictureActivity.this.bgTab.setBackgroundResource(R.drawable.trans);
                    // Scrolling and refreshing happen only while the sticker or text panel is
                    // open.
                    if (CreatePictureActivity.this.imageLayout.getVisibility() == 0 || CreatePictureActivity.this.textPanel.getVisibility() == 0) {
                        CreatePictureActivity.this.scrollToTop();
                        CreatePictureActivity.this.onBitmapChanged();
                    }

                    ((ComponentView)view.getParent()).selected = true;
                    ((ComponentView)view.getParent()).invalidate();
                }

                // Returns false in every case.
                return false;
            }
        };
    }

    private void applyTextColor(int color) {
        int childCount = this.canvasLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            StickerView sticker;
            if (child instanceof StickerView) {
                sticker = (StickerView)child;
                if (sticker.getBorderVisbilty()) {
                    // Recolouring a sticker sets the border seek bar to 1 and the colour type to
                    // "white".
                    this.borderSeekBar.setProgress(1);
                    sticker.setColor(color);
                    sticker.setColorType("white");
                    this.stickerColor = color;
                    this.stickerColorPicker.setSelectedColor(color);
                }
            } else if (child instanceof ComponentRepository) {
                ComponentRepository textComponent = (ComponentRepository)child;
                if (textComponent.getBorderVisbilty()) {
                    textComponent.setTextColor(color);
                    this.textColor = color;
                    this.currentTextColor = color;
                    this.textColorPicker.setSelectedColor(color);
                }
            }
        }

    }

    /**
     * Scales fromValue by toSize/fromSize. For example, sizes 1000→500 with value 200 give 100. A
     * fromSize of 0 yields Infinity or NaN, not an exception.
     */
    private float proportionalPart(int fromSize, int toSize, float fromValue, float toValue) {
        return (float)toSize * fromValue / (float)fromSize;
    }

    /**
     * Recognised directions are "incrX", "decX", "incrY" and "decY". Any other string moves
     * nothing.
     */
    private void nudgeSelected(String direction) {
        int childCount = this.canvasLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            ComponentRepository textComponent;
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView)child;
                if (sticker.getBorderVisbilty()) {
                    if (direction.equals("incrX")) {
                        sticker.moveRight();
                    }

                    if (direction.equals("decX")) {
                        sticker.moveLeft();
                    }

                    if (direction.equals("incrY")) {
                        sticker.moveDown();
                    }

                    if (direction.equals("decY")) {
                        sticker.moveUp();
                    }
                }
            } else {
                if (child instanceof ComponentRepository) {
                    textComponent = (ComponentRepository)child;
                    if (textComponent.getBorderVisbilty()) {
                        if (direction.equals("incrX")) {
                            textComponent.moveRight();
                        }

                        if (direction.equals("decX")) {
                            textComponent.moveLeft();
                        }

                        if (direction.equals("incrY")) {
                            textComponent.moveDown();
                        }

                        if (direction.equals("decY")) {
                            textComponent.moveUp();
                        }
                    }
                }

                // show the centre guidelines when the child's centre is within one pixel of the canvas centre
                float canvasW = (float)this.canvasLayout2.getWidth();
                float canvasH = (float)this.canvasLayout2.getHeight();
                float childX = child.getX();
                float childY = child.getY();
                int childWidth = child.getWidth();
                int childHeight = child.getHeight();
                // childWidth / 2 is integer division, so a width of 101 adds 50, not 50.5.
                int centerX = (int)(childX + (float)(childWidth / 2));
                int centerY = (int)(childY + (float)(childHeight / 2));
                boolean centeredX = false;
                boolean centeredY = false;
                // With strict comparisons and a tolerance of 1, an even canvas width of 1080
                // matches only centerX 540. An odd width of 1081 (half 540.5) matches both 540 and
                // 541.
                int tolerance = 1;
                float halfWidth = canvasW / 2.0F;
                if ((float)centerX > halfWidth - (float)tolerance && (float)centerX < halfWidth + (float)tolerance) {
                    centeredX = true;
                }

                float halfHeight = canvasH / 2.0F;
                if ((float)centerY > halfHeight - (float)tolerance && (float)centerY < halfHeight + (float)tolerance) {
                    centeredY = true;
                }

                // This runs for every non-sticker child, so the last such child examined decides
                // the final guide state.
                if (centeredX && centeredY) {
                    this.guidelineView.setGuideVisible(true, true);
                } else if (centeredX) {
                    this.guidelineView.setGuideVisible(true, false);
                } else if (centeredY) {
                    this.guidelineView.setGuideVisible(false, true);
                } else {
                    this.guidelineView.setGuideVisible(false, false);
                }
            }
        }

    }

    /**
     * The inverse of proportionalPart: scales toValue by fromSize/toSize. For example, sizes
     * 1000→500 with value 100 give 200.
     */
    private float proportionalPartInverse(int fromSize, int toSize, float fromValue, float toValue) {
        return (float)fromSize * toValue / (float)toSize;
    }

    private void applyTextShadow(int color) {
        int childCount = this.canvasLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            if (child instanceof ComponentRepository) {
                ComponentRepository textComponent = (ComponentRepository)child;
                if (textComponent.getBorderVisbilty()) {
                    // A zero shadow progress is raised to 5 so the new shadow colour has some
                    // shadow to apply to.
                    if (this.shadowSeekBar.getProgress() == 0) {
                        this.shadowSeekBar.setProgress(5);
                    }

                    textComponent.setTextShadowColor(color);
                    this.shadowColor = color;
                }
            }
        }

    }

    private void hideFontPanel() {
        this.alignButton.setBackgroundResource(R.drawable.textlib_incup);
        this.colorPanel2.startAnimation(this.slideOutAnimation);
        this.canvasContainer.setVisibility(8);
    }

    /**
     * The view must already be laid out. A width or height of 0 makes createBitmap throw
     * IllegalArgumentException, and the finally block still runs. ARGB_8888 uses 4 bytes per
     * pixel, so 1080x1440 takes about 6.2 MB.
     */
    private Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } finally {
            view.destroyDrawingCache();
        }

        return bitmap;
    }

    private void hideStickerPanel() {
        this.stickerButton.setBackgroundResource(R.drawable.textlib_incup);
        this.imageLayout.startAnimation(this.slideOutAnimation);
        this.bottomBar2.setVisibility(8);
        // Relayout is requested and the scroll is posted, so stickerScrollView sees the panel's
        // new layout.
        this.imageLayout.requestLayout();
        this.imageLayout.postInvalidate();
        this.imageLayout.post(new Runnable() {
            public void run() {
                CreatePictureActivity.this.stickerScrollView(CreatePictureActivity.this.selectedView);
            }
        });
    }

    private void hideFontTools() {
        this.bgButton.setBackgroundResource(R.drawable.textlib_incup);
        this.backgroundToolsPanel.startAnimation(this.slideOutAnimation);
        this.backgroundOptionsBar.setVisibility(8);
    }

    private void hideTextPanel() {
        this.textButton.setBackgroundResource(R.drawable.textlib_incup);
        this.textPanel.startAnimation(this.slideOutAnimation);
        this.textOptionsBar.setVisibility(8);
        this.textPanel.requestLayout();
        this.textPanel.postInvalidate();
        this.textPanel.post(new Runnable() {
            public void run() {
                CreatePictureActivity.this.stickerScrollView(CreatePictureActivity.this.selectedView);
            }
        });
    }

    private void hideStatusText() {
        this.hintText.setVisibility(8);
    }

    /**
     * boldTypeface must be set before this runs, because the tab strip takes it here.
     */
    private void setupViewPager() {
        this.tabStrip = (PagerSlidingTabStrip)this.findViewById(R.id.tabs);
        this.viewPager = (ViewPager)this.findViewById(R.id.imageviewPager);
        this.pagerAdapter = new StickerPagerAdapter(this, this.getFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabStrip.setViewPager(this.viewPager);
        this.tabStrip.setAllCaps(false);
        // The value 15 goes through DisplayUtils.toPixels before it is used as the tab text size.
        this.tabStrip.setTextSize(DisplayUtils.toPixels(this, 15.0F));
        this.tabStrip.setTypeface(this.boldTypeface, 0);
        this.viewPager.setCurrentItem(0);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // currentPage follows the selected pager page. It starts at 0 to match
            // setCurrentItem(0).
            public void onPageSelected(int position) {
                CreatePictureActivity.this.currentPage = position;
            }
        });
    }

}
