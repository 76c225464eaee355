package com.torrolin.postlab;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import app.font.StickerPagerAdapter;
import app.font.TemplateListAdapter;
import app.font.TextBackgroundAdapter;
import app.font.TextGridAdapter;

import app.image.ErrorLogger;
import app.image.FontUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.torrolin.postlab.utility.GuidelineImageView;

import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TouchHandler;

import app.layout.ActionCallback;
import layout.BitmapUtils;
import app.layout.PickCallback;

import action.ActionListener;

import java.util.HashMap;

import uz.shift.colorpicker.LineColorPicker;
import yuku.ambilwarna.AmbilWarnaDialog;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,TouchHandler.OnTextSelectedListener, View.OnDragListener, PickCallback,ActionCallback,ComponentRepository.OnTextActionListener,StickerView.StickerListener, ActionListener   {
    TextGridAdapter dataHelper;
    TextBackgroundAdapter controller;
    ColorPickerAdapter bgAdapter;
    BackgroundImageAdapter leftTool;
    BackgroundImageAdapter bgOption;
    public BitmapUtils colorTool;
    ProgressDialog loadingDialog;

    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;

    PagerSlidingTabStrip tabStrip;
    ImageView backgroundView,previewImage,selectedView;
    LinearLayout toolsLayout,shapesLayout,toolStrip,fontsPanel,colorsPanel,opacityLayout,backgroundOptionsPanel,alignLayout,opacityPanel,shadowLayout,fontLayout,bgLayout,bottomBar;
    private LinearLayout bottomBar2,editLayout,bgPicker;
    ScrollView scrollView;
    TextView hintText,titleText;
    RelativeLayout canvasLayout;
    private RelativeLayout bgOptionsPanel,bottomBarLayout,colorPanel2,galleryTab,colorTab,optionLayout,toolLayout,menuLayout,backgroundTab,colorPanel3,cropLayout,canvasArea,canvasLayout2;
    private TemplateListAdapter adapter;
    ImageButton stickerButton, textButton, alignButton, bgButton, closeButton;
    View topSpacer,bottomSpacer;
    Button doneButton,doneButton2;
    FrameLayout frameContainer;
    private RecyclerView fontRecycler;
    private RecyclerView stickerList;
    GuidelineImageView guidelineView;
    private ActivityResultLauncher galleryLauncher;

    public static Bitmap pictureBitmap;
    public static Bitmap backgroundSnapshot;
    private Bitmap backgroundBitmap;
    private Bitmap previewBitmap;
    SeekBar progressSeekBar = null;
    private Bitmap backgroundBitmap2 = null;
    HashMap bitmapCache = new HashMap();
    private LineColorPicker textColorPicker;
    private LineColorPicker shadowColorPicker, bgColorPicker, bgColorPicker2;
    private int selectedColor = Color.WHITE;
    private TemplateItem canvasSizeHelper = null;
    private int blurProgress = 0;
    RelativeLayout stickerLayer,extraPanel,stickerContainer, backgroundLayout, textPanel, imageLayout, bgImageLayout, backgroundPanel,colorPanel,artTabView, stickerTab, bgTab, bottomLayout;
    private SeekBar alphaSeekBar;
    private SeekBar borderSeekBar;
    private SeekBar alphaSeekBar2;
    private SeekBar alphaSeekBar3;
    private SeekBar seekBar,backgroundAlphaSeekBar;

    int currentAlpha = 80;
    private View activeView = null;
    boolean isEditing = false;
    boolean skipResumeCheck;
    private View[] tabViews = new View[5];
    private Animation slideInAnimation, animationOut, slideInAnimation2, slideOutAnimation, fadeAnimation;
    private int savedSeekProgress;
    int scrollOffset;
    String currentTab = "C";
    int lastTextColor = Color.WHITE;
    int shadowColor2=0,bgAlphaProgress=0;
    private View draggedView = null;
    PostLabApplication appInstance = null;
    private boolean isMoving = false;

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedView = (ImageView) view;
            openImagePicker(1);
        }
    };

    /**
     * On drop, the dragged view trades places with the first child of the target ComponentView.
     * Every event returns true so this listener keeps getting the events of the drag. A drop onto
     * the view's own parent changes nothing.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        int dragAction = dragEvent.getAction();
        switch (dragAction) {
            case DragEvent.ACTION_DROP:
                View draggedView = this.draggedView;
                ViewGroup oldParent = (ViewGroup) draggedView.getParent();
                // The target view must be a ComponentView and must already hold at least one
                // child, because getChildAt(0) is read below.
                ViewGroup newParent = (ComponentView) view;

                if (oldParent != newParent) {
                    // A view can have only one parent, so each view is removed before it is added
                    // elsewhere. Otherwise addView would throw IllegalStateException.
                    oldParent.removeView(draggedView);

                    View child = newParent.getChildAt(0);
                    float angle1 = draggedView.getRotation();
                    float angle2 = child.getRotation();

                    newParent.removeAllViews();

                    // Scale and translation are reset so neither view keeps the offset it had in
                    // its old container. Only the rotation carries over.
                    draggedView.setScaleX(1);
                    draggedView.setScaleY(1);
                    child.setScaleX(1);
                    child.setScaleY(1);

                    draggedView.setTranslationX(0);
                    draggedView.setTranslationY(0);
                    child.setTranslationX(0);
                    child.setTranslationY(0);

                    // the dropped view and the one it replaces swap their rotations
                    draggedView.setRotation(angle2);
                    child.setRotation(angle1);

                    // Each view gets its own params object. The same instance is not shared
                    // between two views.
                    FrameLayout.LayoutParams draggedParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    draggedParams.gravity = Gravity.CENTER;

                    FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    childParams.gravity = Gravity.CENTER;

                    draggedView.setLayoutParams(draggedParams);
                    child.setLayoutParams(childParams);

                    newParent.addView(draggedView);
                    oldParent.addView(child);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDoubleTap() {
        handleDoubleTap();
    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.showGuidelines(false, false);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int id = bar.getId();
        switch (id) {
            // This case and the cases below change only children whose border is visible, which
            // means the selected ones.
            case R.id.alpha_seekBar: {
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = canvasLayout.getChildAt(i);
                    if (childView instanceof StickerView) {
                        StickerView stickerView = (StickerView) childView;
                        if (stickerView.getBorderVisbilty()) {
                            stickerView.setAlphaProgress(progress);
                        }
                    }
                }
                break;
            }
            case R.id.hue_seekBar: {
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = canvasLayout.getChildAt(i);
                    if (childView instanceof StickerView) {
                        StickerView stickerView = (StickerView) childView;
                        if (stickerView.getBorderVisbilty()) {
                            stickerView.setHueProg(progress);
                            stickerView.setColorType("colored");
                        }
                    }
                }
                break;
            }
            case R.id.seek:
                currentAlpha = progress;
                break;
            case R.id.seekBar2: {
                savedSeekProgress = progress;
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = canvasLayout.getChildAt(i);
                    if (childView instanceof ComponentRepository) {
                        ComponentRepository textView = (ComponentRepository) childView;
                        if (textView.getBorderVisbilty()) {
                            textView.setTextAlpha(progress);
                        }
                    }
                }
                break;
            }
            case R.id.seekBar3: {
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = canvasLayout.getChildAt(i);
                    if (childView instanceof ComponentRepository) {
                        ComponentRepository textView = (ComponentRepository) childView;
                        if (textView.getBorderVisbilty()) {
                            textView.setBgAlpha(progress);
                            // bgAlphaProgress is recorded only when a bordered text view exists.
                            // With no selection the old value stays.
                            bgAlphaProgress = progress;
                        }
                    }
                }
                break;
            }
            case R.id.seekBar_shadow: {
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = canvasLayout.getChildAt(i);
                    if (childView instanceof ComponentRepository) {
                        ComponentRepository textView = (ComponentRepository) childView;
                        if (textView.getBorderVisbilty()) {
                            textView.setTextShadowProg(progress);
                            shadowColor2 = progress;
                        }
                    }
                }
                break;
            }
            case R.id.seek_blur:
                blurProgress = progress;
                // A progress of 0 leaves the image alpha at its last nonzero value, but
                // blurProgress still records the 0.
                if (progress != 0) {
                    previewImage.setImageAlpha(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When skipResumeCheck is set, handleResume is skipped even if the application is ready.
        if (!skipResumeCheck) {
            PostLabApplication application = appInstance;
            if (application != null && application.isReady()) {
                handleResume();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onTouchDown(View view) {
        isMoving = false;
        resetBitmaps("remove");
        selectView(view,"hideboder");
    }

    @Override
    public void onTouchMove(View view) {
        // isMoving stops stickerScrollView from scrolling down while a finger is still dragging.
        isMoving = true;
        hidePanelsForView(view);
        stickerScrollView(view);
    }

    @Override
    public void onTouchUp(View view) {
        isMoving = false;
        showPanelsForView(view);
    }

    @Override
    public void onTouchCallback(View element) {
        resetBitmaps("");
        clearSelection();
        if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(slideOutAnimation);
            colorPanel2.setVisibility(View.GONE);
            backgroundPanel.setBackgroundResource(R.drawable.trans);
        }
        // A saved progress of 0 counts as "nothing saved", so the seek bar keeps its current
        // value.
        if(savedSeekProgress!=0) {
            progressSeekBar.setProgress(savedSeekProgress);
        }
        syncBorderedViewProgress();
    }

    @Override
    public void onTouchUpCallback(View view) {
    }

    @Override
    public void onRotateDown(View view) { selectView(view,"viewboder"); }

    @Override
    public void onRotateMove(View view) {
        hidePanelsForView(view);
    }

    @Override
    public void onRotateUp(View view) {
        showPanelsForView(view);
    }

    @Override
    public void onScaleDown(View view) { selectView(view,"viewboder"); }

    @Override
    public void onScaleMove(View view) {
        hidePanelsForView(view);
    }

    @Override
    public void onScaleUp(View view) {
        showPanelsForView(view);
    }

    @Override
    public void onDelete() {
        bottomBar2.setVisibility(View.VISIBLE);
        stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textButton.setBackgroundResource(R.drawable.textlib_decdwn);
        editLayout.setVisibility(View.VISIBLE);
        scrollToTop();
        if (imageLayout.getVisibility() == View.VISIBLE) {
            imageLayout.startAnimation(slideOutAnimation);
            imageLayout.setVisibility(View.GONE);
        }
        if (textPanel.getVisibility() == View.VISIBLE) {
            textPanel.startAnimation(slideOutAnimation);
            textPanel.setVisibility(View.GONE);
        }
        guidelineView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide allows clearDiskCache only off the main thread and clearMemory only on it, so the
        // two are split here.
        final Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(CreatePictureActivity.this).clearDiskCache();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    new ErrorLogger().log(e, "Exception");

                }
            }
        });
        thread1.start();
        Glide.get(this).clearMemory();
        canvasLayout=null;
        bgOptionsPanel=null;
        bottomBarLayout=null;
        colorPanel2=null;
        galleryTab=null;
        colorTab=null;
        optionLayout=null;
        toolLayout=null;
        menuLayout=null;
        backgroundTab=null;
        colorPanel3=null;
        cropLayout=null;
        backgroundView=null;
        previewImage=null;
        selectedView=null;
        fontRecycler=null;
        adapter=null;
        progressSeekBar=null;
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        // pictureBitmap and backgroundSnapshot are static. After they are recycled here, nothing
        // else may draw them.
        if (pictureBitmap  != null) {
            pictureBitmap.recycle();
            pictureBitmap= null;
        }
        if (backgroundSnapshot != null) {
            backgroundSnapshot.recycle();
            backgroundSnapshot = null;
        }
        if (backgroundBitmap2 != null) {
            backgroundBitmap2.recycle();
            backgroundBitmap2 = null;
        }
        slideInAnimation =null;
        animationOut=null;
        doneButton=null;
        bitmapCache=null;
        viewPager=null;
        pagerAdapter=null;
        tabStrip=null;
        hintText=null;
        titleText=null;
        canvasSizeHelper=null;
        toolsLayout=null;
        shapesLayout=null;
        toolStrip=null;
        frameContainer=null;
        doneButton2=null;
        canvasArea=null;
        canvasLayout2=null;
        fontsPanel=null;
        colorsPanel=null;
        opacityLayout=null;
        backgroundOptionsPanel=null;
        alignLayout=null;
        opacityPanel=null;
        shadowLayout=null;
        bottomLayout=null;
        stickerTab=null;
        bgLayout=null;
        fontLayout=null;
        bottomBar=null;
        stickerLayer=null;
        extraPanel=null;
        stickerContainer=null;
        backgroundLayout=null;
        textPanel=null;
        imageLayout=null;
        bgImageLayout=null;
        backgroundPanel=null;
        colorPanel=null;
        artTabView=null;
        bgTab=null;
        slideInAnimation2=null;
        slideOutAnimation=null;
        fadeAnimation=null;
        alphaSeekBar=null;
        borderSeekBar=null;
        alphaSeekBar2=null;
        alphaSeekBar3=null;
        seekBar=null;
        backgroundAlphaSeekBar=null;
        scrollView=null;
        bottomBar2=null;
        editLayout=null;
        bgPicker=null;
        stickerButton=null;
        textButton=null;
        alignButton=null;
        bgButton=null;
        guidelineView=null;
        textColorPicker=null;
        shadowColorPicker=null;
        bgColorPicker=null;
        bgColorPicker2=null;
        closeButton=null;
        dataHelper=null;
        controller=null;
        colorTool=null;
        bgAdapter=null;
        leftTool=null;
        bgOption=null;
        loadingDialog=null;
        FontUtils.clear();
    }

    /**
     * viewId is a child index, not a view id. The child at that index must be a StickerView in the
     * container picked by tag.
     */
    public void applyComponentInfo(long componentId,int viewId,int tag,PostlabDbHelper dbHelper,int sortOrder) {
        ComponentInfo CI;
        // tag 2017 marks a shape, which lives in the sticker container
        if (tag == 2017) {
            CI = ((StickerView) stickerContainer.getChildAt(viewId)).getComponentInfo();
        } else {
            CI = ((StickerView) canvasLayout.getChildAt(viewId)).getComponentInfo();
        }

        // componentId is narrowed to int. A value outside the int range wraps.
        CI.setComponentId((int) componentId);
        if (tag == 2017) {
            CI.setType("SHAPE");
        } else {
            CI.setType("STICKER");
        }
        CI.setSortOrder(sortOrder);
        dbHelper.insertComponent(CI,null);
    }

    public void showColorDialog(View View) {
        AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(this, selectedColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                applyColor(color);
            }
        });
        colorPickerDialog.show();
    }

    /**
     * This uses the screen bounds of the child after rotation. When its top rises above the scroll
     * view, the view scrolls up by a quarter of the overshoot and grows taller by the same
     * quarter.
     */
    public void stickerRemoveScrollViewPosition(View childView) {
        int[] scrollViewLocation = new int[2];
        scrollView.getLocationOnScreen(scrollViewLocation);
        float scrollViewTop = scrollViewLocation[1];

        float w = childView.getWidth();
        float h = childView.getHeight();
        float x = childView.getX();
        float y = childView.getY() + scrollViewTop - scrollOffset;
        float angle;
        if(childView instanceof StickerView){
            angle = ((StickerView) childView).getRotation();
        }else if(childView instanceof ComponentRepository){
            angle = ((ComponentRepository) childView).getRotation();
        }else{
            // Any child that is neither a StickerView nor a ComponentRepository must be an
            // ImageView.
            angle = ((ImageView) childView).getRotation();
        }

        Matrix mMatrix = new Matrix();
        // mapRect gives the axis-aligned box around the rotated rectangle. For example, a 100x50
        // box turned 90° about its centre becomes 50x100, so its top moves up by 25.
        RectF rect = new RectF(x, y, x + w, y + h);
        mMatrix.postRotate(angle, x + w / 2f, y + h / 2f);
        mMatrix.mapRect(rect);

        float childTopAfterRotation = Math.min(rect.top, rect.bottom);
        if(scrollViewTop > childTopAfterRotation) {
            int diff = (int)(scrollViewTop - childTopAfterRotation);
            try {
                float currentScrollY = scrollView.getScrollY();
                if (currentScrollY > 0) {
                    // (diff)/4 is integer division while the height uses diff/4f. For diff=202 the
                    // scroll moves 50 and the height grows by 50.5, which is truncated to 50.
                    float targetScrollY = currentScrollY - (diff) / 4;
                    if (targetScrollY >= 0) {
                        scrollView.smoothScrollTo(0, (int) targetScrollY);
                        float reducedHeight = scrollView.getHeight() + (diff / 4f);
                        scrollView.getLayoutParams().height = (int) reducedHeight;
                        scrollView.postInvalidate();
                        scrollView.requestLayout();
                    } else {
                        scrollOffset = 0;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                        scrollView.setLayoutParams(params);
                        scrollView.postInvalidate();
                        scrollView.requestLayout();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");

            }
        }
    }

    /**
     * This keeps the touched child between the top of the scroll view and the bottom bar by
     * scrolling the scroll view. A null child is ignored.
     */
    public void stickerScrollView(View childView) {
        if (childView == null) return;

        int[] scrollViewLocation = new int[2];
        scrollView.getLocationOnScreen(scrollViewLocation);
        int scrollViewTop = scrollViewLocation[1];

        int[] topSpacerLocation = new int[2];
        topSpacer.getLocationOnScreen(topSpacerLocation);
        int topSpacerTop = topSpacerLocation[1];

        float w = childView.getWidth();
        float h = childView.getHeight();
        float x = childView.getX();
        // The child's top is converted to screen coordinates. The bottomSpacer height is added and
        // the current scroll is subtracted.
        float y = childView.getY()+scrollViewTop+bottomSpacer.getHeight()-scrollView.getScrollY();
        float angle = childView.getRotation();

        Matrix mMatrix = new Matrix();
        RectF rect = new RectF(x, y, x + w, y + h);
        mMatrix.postRotate(angle, x + w / 2f, y + h / 2f);
        mMatrix.mapRect(rect);

        int childBottomAfterRotation = (int) Math.max(rect.top, rect.bottom);
        int[] bottomBarLocation = new int[2];
        // Stickers are checked against bottomBar2 and every other view against editLayout, because
        // those are the bars that cover the canvas for each type.
        if(childView instanceof StickerView){
            bottomBar2.getLocationOnScreen(bottomBarLocation);
        }else{
            editLayout.getLocationOnScreen(bottomBarLocation);
        }
        int bottomBarTop = bottomBarLocation[1];

        int spacerTopAfterRotation = (int) Math.min(rect.top, rect.bottom);
        int screenHeightAfterRotation;

        // This is the highest screen position the canvas top can reach. It limits how far the view
        // may scroll up.
        screenHeightAfterRotation = topSpacerTop - canvasLayout2.getHeight();

        boolean childBottomNeedsScroll = childBottomAfterRotation > bottomBarTop && topSpacerTop >= bottomBarTop;
        boolean childTopNeedsScroll = spacerTopAfterRotation < scrollViewTop && screenHeightAfterRotation <= scrollViewTop;
        // When the child overflows at both ends, it is larger than the visible band, so no scroll
        // is made.
        if (childBottomNeedsScroll && childTopNeedsScroll) return;
        if (childBottomNeedsScroll && !isMoving) {
            int diff = childBottomAfterRotation - bottomBarTop;
            int targetScrollY = scrollView.getScrollY() + diff;
            int childTopAfterMovingDown = topSpacerTop - diff;
            // The scroll is capped so the top spacer stops at the bottom bar's top. For example,
            // with scrollY 300, topSpacerTop 1500, bottomBarTop 1400 and child bottom 1600, diff
            // is 200. The spacer would reach 1300, so the target becomes 1500-1400+300=400, a move
            // of only 100.
            if (childTopAfterMovingDown < bottomBarTop) {
                targetScrollY = topSpacerTop - bottomBarTop + scrollView.getScrollY();
            }
            scrollView.smoothScrollTo(0, targetScrollY);
        }
        // Upward scrolling also runs while moving. The move is capped at scrollViewTop minus the
        // canvas limit.
        if (childTopNeedsScroll) {
            int diff = scrollViewTop - spacerTopAfterRotation;
            int maxMove = scrollViewTop - screenHeightAfterRotation;
            if (diff > maxMove) diff = maxMove;
            scrollView.smoothScrollTo(0, scrollView.getScrollY() - diff);
        }
    }
    /**
     * Every bordered child sets the progress in turn, so the last selected child in drawing order
     * decides the value.
     */
    public void syncBorderedViewProgress() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View childView = canvasLayout.getChildAt(i);
            if (childView instanceof StickerView && ((StickerView) childView).getBorderVisbilty()) {
                progressSeekBar.setProgress(((StickerView) childView).getComponentInfo().getOpacity());
            } else if (childView instanceof ComponentRepository && ((ComponentRepository) childView).getBorderVisbilty()) {
                progressSeekBar.setProgress(((ComponentRepository) childView).getTextInfo().getOpacity());
            }
        }
    }

    /**
     * All five tabViews slots must be filled before this is called. An id that matches no tab
     * leaves every tab in the normal colour.
     */
    public void highlightTab(int selectedTabId) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == selectedTabId) {
                tabViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            } else {
                tabViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            }
        }
    }
}
