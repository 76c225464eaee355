/*
 * Builds a frame: a background bitmap sized to the screen, with text and sticker layers stacked in
 * textStickerLayout, saved at the end as a user template. onCreate reads the W:H ratio, sizes the
 * canvas and loads a random asset background. The color, texture, asset and photo paths replace
 * currentBitmap and resize the layer views on posted runnables, and toggleRatio swaps in a square
 * alternateBitmap. A layer counts as selected while its border shows, and the pickers, seekbars
 * and arrows act on bordered layers. Text and color edits come back from other activities through
 * onActivityResult, and saveFrame writes images and rows on a worker thread.
 */
package com.torrolin.postlab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.font.BackgroundAdapter;
import app.font.BackgroundImageAdapter;
import app.font.ColorAdapter;
import app.font.StickerPagerAdapter;
import app.font.TextBackgroundAdapter;
import app.font.TextGridAdapter;

import app.image.ErrorLogger;
import app.image.FontUtils;

import app.component.BitmapEffects;
import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.RepeatTouchListener;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TextInfo;

import app.layout.ControlsFragment;
import app.layout.PickCallback;

import bottomBar.RecyclerTouchListener;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.postlab.utility.GuidelineImageView;
import com.torrolin.postlab.utility.HorizontalListView;
import com.torrolin.postlab.utility.TextActivity;

import util.BitmapUtils;
import util.DisplayUtils;
import util.ImageSaver;

import com.torrolin.postlab.utility.BitmapLoadCallback;

import uz.shift.colorpicker.OnColorChangedListener;

import java.io.IOException;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CreateFrameActivity extends AppCompatActivity implements
        View.OnClickListener, ComponentRepository.OnTextActionListener,
        StickerView.StickerListener, SeekBar.OnSeekBarChangeListener,
        PickCallback, BitmapLoadCallback {

    /**
     * Holds a capture of mainLayout taken with all borders cleared. Each color-pick button and the
     * canvas color picker refresh it before opening PickColorImageActivity. Because it is public
     * and static, other classes can read it without the bitmap going through the Intent.
     */
    public static Bitmap capturedBitmap;

    /**
     * Set only by editLastText, just before it opens TextActivity. For request 9082,
     * onActivityResult reads it to choose between replacing the last child of textStickerLayout
     * and adding a new text layer. It is cleared on both the OK and the cancelled result.
     */
    private boolean editingText = false;
    /**
     * True while the canvas shows the square alternateBitmap instead of currentBitmap. toggleRatio
     * flips it, the asset and texture setters use it to rebuild the square after a change, and
     * saveFrame stores it as the template's isSquare flag, 1 or 0.
     */
    private boolean ratioFit = false;
    /**
     * Set by the texture and asset list clicks so that applyTexture or applyAssetBackground plays
     * scaleAnim once on frameImage, then cleared. The random background chosen in onCreate leaves
     * it false, so the first background appears without the animation.
     */
    private boolean pendingAnimation = false;
    /**
     * Written by the save worker thread, true only when both images were saved and insertTemplate
     * returned an id other than -1. The progress dialog's dismiss listener reads it on the main
     * thread to choose between the success dialog and the error toast. saveFrame resets it first,
     * so an earlier success can't carry over.
     */
    private boolean frameSaved = false;

    /**
     * Last text background color chosen for a bordered text layer. It is reset to 0 when a
     * background drawable or None is chosen, and it is the starting color for the background color
     * dialog and for PickColorImageActivity with the txtBg way.
     */
    private int bgColorValue = 0;
    /**
     * Canvas color from the last color choice. toggleRatio needs it to redraw a square color
     * bitmap, since the color can't be read back from currentBitmap, and showColorDialog opens
     * with it.
     */
    private int selectedBgColor = Color.WHITE;

    /**
     * An empty currentTexture means no texture is active: applyTexture returns at once and
     * touching the tile seekbar shows a warning toast. currentTab is "Bg" or "Shape" and picks
     * which container the shape up/down button shows or hides.
     */
    String currentTexture = "", currentTab = "";
    /**
     * Stored as the template's resource address. It holds a texture or asset name, or for a color
     * the int written in decimal, so Color.WHITE gives "-1". onBitmapLoaded sets it to null, and
     * saveFrame then stores the saved photo's path instead.
     */
    private String currentBgName = "";
    private Uri imageUri = null;

    /**
     * Target aspect ratio for asset backgrounds. It defaults to 3:4, onCreate replaces it from the
     * "ratio" extra, and cropToRatio receives both values.
     */
    int ratioWidth = 3, ratioHeight = 4;
    /**
     * 1 is a picked photo, 2 a color, 3 a texture and 4 an asset background. saveFrame maps these
     * to the template's background type.
     */
    private int bgType = 4;
    /**
     * Raw "ratio" extra; onCreate splits it on the colon.
     */
    String ratioString;

    /**
     * Bounds for every background bitmap, set once in onCreate: the screen width, and the screen
     * height less 100dp. On a 1080x1920 screen with density 3 that is 1080 by 1620.
     */
    private float canvasWidth, canvasHeight;

    /**
     * Loaded in onCreate. The slide animations open and close the edit panels, and scaleAnim marks
     * a newly picked texture or asset background.
     */
    private Animation slideUpAnim, slideDownAnim, scaleAnim;

    /**
     * mainLayout is the canvas that saveFrame and the color pickers capture. shapeLayout,
     * textStickerLayout, guideLines and frameImage are sized to the background together in
     * resizeLayers. The children of textStickerLayout are the layers, and each child's index
     * becomes its saved order.
     */
    private RelativeLayout parentLayout, mainLayout, tabBasic, tabDecorative,
            tabFlower, tabLeaves, shapeLayout, textStickerLayout;
    ImageButton stickerUpDownButton, textUpDownButton, shapeUpDownButton, ratioButton,
            scrollBackButton;
    RelativeLayout controlStickerTab;
    private RelativeLayout tabCamGalLayout, tabColorLayout, tabTextureLayout,
            tabBgLayout, colorListContainer, textureListContainer,
            bgListContainer, camGalContainer;
    private RecyclerView basicShapeList, decorativeShapeList, flowerShapeList,
            leavesShapeList;
    /**
     * Holds the tile seekbar. It is shown only while a texture background is active; the color,
     * asset and photo paths hide it again, as do the Bg, Shape, Art and Text buttons.
     */
    private RelativeLayout tileSeekBarLayout;
    LinearLayout fontsShowLayout, colorShowLayout, shadowShowLayout,
            bgShowLayout, controlsShowLayout;
    Button layControlsButton;

    /**
     * Their visibility doubles as the expanded or collapsed state of the text and sticker edit
     * panels. The up/down buttons test it, and hideEditTools, onDelete and onViewReleased set both
     * back to VISIBLE.
     */
    private LinearLayout textEditLayout, seekBarContainer;

    LinearLayout leftAlignLayout, rightAlignLayout, centerAlignLayout;
    LinearLayout editLayout, duplicateTextLayout, duplicateStickerLayout;
    /**
     * The canvas sits in this scroll view. onCreate consumes every touch on it, so it moves only
     * through setY, height changes and smoothScrollTo.
     */
    ScrollView scrollContainer;
    private ImageView frameImage;
    ImageView selectBgView, selectShapeView, addStickerView, addTextView;
    private LineColorPicker textColorPicker, stickerColorPicker,
            shadowColorPicker, bgColorPicker;
    RelativeLayout stickerPanel;
    FrameLayout controlsContainer;

    /**
     * Twenty-four palette entries. The canvas color list and all four LineColorPicker palettes are
     * built from this array, and a color list click parses the entry at the clicked position.
     */
    String[] colorHexes = { "#ffffff", "#000000", "#4182b6", "#4149b6",
            "#7641b6", "#b741a7", "#c54657", "#d1694a", "#24352a", "#b8c847",
            "#67bb43", "#41b691", "#293b2f", "#1c0101", "#420a09", "#b4794b",
            "#4b86b4", "#93b6d2", "#72aa52", "#67aa59", "#fa7916", "#16a1fa",
            "#165efa", "#1697fa" };

    /**
     * Positions in the basic shape list index into this array, and the chosen name becomes the new
     * shape layer's resource id. The decorative, flower and leaves arrays work the same way for
     * their own lists.
     */
    String[] basicShapeNames = { "sh_38", "sh_39", "sh_40", "sh_41", "sh_42",
            "sh_43", "sh_44", "sh_45", "sh_46", "sh_47", "sh_48", "sh_49",
            "sh_50", "sh_51", "sh_52", "sh_53", "sh_54", "sh_55", "sh_1",
            "sh_37", "sh_2", "sh_3", "sh_4", "sh_5", "sh_6", "sh_7" };

    String[] decorativeShapeNames = { "sh_23", "sh_9", "sh_10", "sh_11",
            "sh_12", "sh_13", "sh_14", "sh_15", "sh_16", "sh_20", "sh_21" };

    String[] flowerShapeNames = { "sh_26", "sh_27", "sh_28", "sh_29", "sh_30",
            "sh_31", "sh_32", "sh_33" };

    String[] leavesShapeNames = { "sh_34", "sh_35", "sh_36", "sh_17", "sh_18",
            "sh_19", "sh_22", "sh_24", "sh_25" };

    /**
     * Names handed to TextBackgroundAdapter. A click at a position applies the name at that same
     * index through setTextBackground.
     */
    String[] textBgNames = { "btxt0", "btxt1", "btxt2", "btxt3", "btxt4",
            "btxt5", "btxt6", "btxt7", "btxt8", "btxt9", "btxt10", "btxt11",
            "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17",
            "btxt18", "btxt19", "btxt20", "btxt21", "btxt22", "btxt23",
            "btxt24" };

    /**
     * Last text color. It is the starting color of the text color dialog and is sent to
     * PickColorImageActivity; setLayerColor, handleColorResult and onViewSelected update it.
     */
    int textColor = Color.parseColor("#ffffff");
    /**
     * Last sticker color, used the same way by the sticker color dialog and the sticker color
     * pick.
     */
    int stickerColor = Color.parseColor("#ffffff");

    private SeekBar tileSeekBar;
    /**
     * The five text-panel tab views, filled in bindViews. highlightTab walks all of them, so every
     * slot must be set before its first call.
     */
    private View[] tabViews = new View[5];
    SeekBar textAlphaSeekBar = null;
    private SeekBar alphaSeekBar, hueSeekBar, shadowSeekBar, bgAlphaSeekBar;
    TextGridAdapter fontAdapter;
    TextBackgroundAdapter bgAdapter;
    /**
     * In currentBgDrawable, "0" means no background drawable. It is the same marker onViewSelected
     * checks on a layer's TextInfo.
     */
    String currentFontName = "", currentBgDrawable = "0";

    /**
     * Gravity sent with new text to TextActivity. setTextGravity writes "C", "L" or "R" straight
     * to the layers and leaves this field unchanged.
     */
    String textGravity = "C";
    int lastTextColor = -1, textShadowColor = Color.BLACK,
            textShadowProgress = 0, textOpacity = 100, bgAlphaValue = 0;
    float rotationValue = 0;
    private int selectedPosition = 0;
    int shadowBlur = 80;
    /**
     * Last progress of the text alpha seekbar. onViewReleased applies it again to a text layer
     * when it is not 0.
     */
    private int textAlphaProgress;

    /**
     * Drawn over the canvas. showCenterLines switches its vertical and horizontal center lines on
     * or off, and it is shown only while a layer is held.
     */
    GuidelineImageView guideLines;
    public ControlsFragment controlsFragment;
    /**
     * currentBitmap is the background at the chosen ratio and is kept while ratioFit is true.
     * alternateBitmap is the square version shown in that state, so switching back needs no
     * reload.
     */
    private Bitmap currentBitmap, alternateBitmap;
    private Typeface typeface;

    /**
     * lastSelectedView is set when an up/down button is pressed. onViewReleased restores the
     * expanded panel state only when the released layer is a different one. selectedView is the
     * layer last touched, rotated or scaled.
     */
    private View lastSelectedView = null, selectedView;
    /**
     * screenOffsetY is the scroll view's top on screen, recorded after each background layout;
     * resetCanvasPosition returns the canvas to that value less 50dp. stickerScrollView refreshes
     * screenY and scrollLimit on each call.
     */
    float screenOffsetY = -1, screenY, scrollLimit;
    /**
     * scrollOffset is how far stickerScrollView moved the canvas up. The back-scroll button
     * smooth-scrolls to it, and stickerRemoveScrollViewPosition resets it to 0.
     */
    int lastScrollOffset, scrollOffset;
    /**
     * autoScrollRunnable posts itself again every scrollInterval milliseconds. autoScrolling keeps
     * onTouchDown from starting a second chain, and onTouchUp clears the flag and removes the
     * callback.
     */
    Runnable autoScrollRunnable;
    boolean autoScrolling = false;
    private Handler autoScrollHandler;
    private int scrollInterval = 50;

    /**
     * Stays null when the Application is not a PostLabApplication; it is passed as is to the four
     * shape adapters.
     */
    private PostLabApplication appInstance = null;

    /**
     * Fills the background with one color. The color bitmap is made at the current bitmap's size
     * and passed through scaleBitmap with the canvas bounds, so currentBitmap must already exist;
     * the asset background loaded in onCreate provides it. While the square view is on, a
     * canvasWidth square of the same color is shown instead. currentBitmap still changes, so
     * toggling back shows the new color at the full ratio.
     */
    private void applyColorBackground(int color) {
        currentBgName = color + "";
        bgType = 2;
        currentTexture = "";
        tileSeekBarLayout.setVisibility(View.GONE);
        selectedBgColor = color;
        ratioButton.setVisibility(View.VISIBLE);
        currentBitmap = BitmapUtils.createColorBitmap(color,
                currentBitmap.getWidth(), currentBitmap.getHeight());
        currentBitmap = BitmapUtils.scaleBitmap(currentBitmap, (int) canvasWidth,
                (int) canvasHeight, new ErrorLogger());
        if (!ratioFit) {
            // Resizing runs in two posted steps. The first sets mainLayout's size and requests
            // layout. The second runs after that layout pass, so the layer views and frameImage
            // match the new size. A last post on scrollContainer records its on-screen top once it
            // has moved.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    mainLayout.getLayoutParams().height = currentBitmap.getHeight();
                    mainLayout.getLayoutParams().width = currentBitmap.getWidth();
                    mainLayout.postInvalidate();
                    mainLayout.requestLayout();
                    mainLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            resizeLayers(currentBitmap);
                            frameImage.setImageBitmap(currentBitmap);
                            mainLayout.setBackgroundColor(Color.TRANSPARENT);

                            scrollContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    int[] location = new int[2];
                                    scrollContainer
                                            .getLocationOnScreen(location);
                                    // Both fields get the new top. resetCanvasPosition later uses
                                    // screenOffsetY as the home position of the canvas.
                                    screenOffsetY = screenY = location[1];
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Both sides use canvasWidth, so on a 1080-wide canvas the square is 1080 by 1080.
            alternateBitmap = BitmapUtils.createColorBitmap(color,
                    (int) canvasWidth, (int) canvasWidth);
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    mainLayout.getLayoutParams().height = alternateBitmap.getHeight();
                    mainLayout.getLayoutParams().width = alternateBitmap.getWidth();
                    mainLayout.postInvalidate();
                    mainLayout.requestLayout();
                    mainLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            resizeLayers(alternateBitmap);
                            frameImage.setImageBitmap(alternateBitmap);
                            mainLayout.setBackgroundColor(Color.TRANSPARENT);

                            scrollContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    int[] location = new int[2];
                                    scrollContainer
                                            .getLocationOnScreen(location);
                                    screenOffsetY = screenY = location[1];
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads a packaged background by name. Decoding runs twice over the same bytes: a bounds-only
     * pass reads the size, then the full decode uses a sample size computed from that size and the
     * shorter canvas side. The result is center-cropped to ratioWidth:ratioHeight, passed to
     * scaleBitmap with the canvas bounds, and shown through a posted layout step.
     */
    private void applyAssetBackground(String name) {
        currentTexture = "";
        tileSeekBarLayout.setVisibility(View.GONE);
        ratioButton.setVisibility(View.VISIBLE);
        BitmapFactory.Options boundOptions = new BitmapFactory.Options();
        boundOptions.inJustDecodeBounds = true;
        // JniUtils supplies the encoded image bytes for the name, and both decode passes read this
        // one array.
        byte[] imageBytes = JniUtils.decryptResourceJNI(this, name);
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,
                boundOptions);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The shorter canvas side: 1080 on a 1080x1620 canvas.
        int targetSize = canvasWidth < canvasHeight ? (int) canvasWidth
                : (int) canvasHeight;
        // BitmapFactory reads inSampleSize as a downsampling factor and rounds it down to a power
        // of two. Only decodeOptions carries it; boundOptions serves only to fill outWidth and
        // outHeight.
        decodeOptions.inSampleSize = BitmapUtils.calculateInSampleSize(
                boundOptions.outWidth, boundOptions.outHeight, targetSize);
        boundOptions.inJustDecodeBounds = false;
        // With inScaled false, BitmapFactory applies no density scaling to the decoded bitmap.
        decodeOptions.inScaled = false;
        currentBitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                imageBytes.length, decodeOptions);
        // At 3:4, a 1000x1000 decode becomes a 750x1000 center strip; cropToRatio traces the
        // cases.
        currentBitmap = cropToRatio(currentBitmap, ratioWidth, ratioHeight);
        currentBitmap = BitmapUtils.scaleBitmap(currentBitmap, (int) canvasWidth,
                (int) canvasHeight, new ErrorLogger());
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayout.getLayoutParams().height = currentBitmap.getHeight();
                mainLayout.getLayoutParams().width = currentBitmap.getWidth();
                mainLayout.postInvalidate();
                mainLayout.requestLayout();
                resizeLayers(currentBitmap);
                frameImage.setImageBitmap(currentBitmap);
                mainLayout.setBackgroundColor(Color.TRANSPARENT);

                scrollContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        scrollContainer.getLocationOnScreen(location);
                        screenOffsetY = screenY = location[1];
                    }
                });
            }
        });
        // Re-apply the square ratio to the new background
        if (ratioFit) {
            // ratioFit is cleared first because toggleRatio builds a square only when it is false.
            // toggleRatio then rebuilds alternateBitmap from the new currentBitmap and sets
            // ratioFit back to true. If the new bitmap is already square, toggleRatio does nothing
            // and ratioFit stays false.
            ratioFit = false;
            toggleRatio();
        }
        // The flag is cleared whether or not the animation ran, so only the click that set it
        // animates.
        if (pendingAnimation)
            frameImage.startAnimation(scaleAnim);
        pendingAnimation = false;
    }

    /**
     * Adds a shape layer: a 200dp square centered on the canvas, gray, touchable, typed SHAPE and
     * not editable. Its origin is the canvas center less 100dp, so at density 3 on a 1080-wide
     * canvas x is 540 - 300 = 240. Added last, it draws above the other layers. Its order of 0 is
     * replaced by its child index when saveLayers runs.
     */
    private void addShapeSticker(String shapeName) {
        ComponentInfo componentInfo = new ComponentInfo();
        componentInfo.setPosX(mainLayout.getWidth() / 2 - dpToPx(this, 100));
        componentInfo.setPosY(mainLayout.getHeight() / 2 - dpToPx(this, 100));
        componentInfo.setWidth(dpToPx(this, 200));
        componentInfo.setHeight(dpToPx(this, 200));
        componentInfo.setRotation(0);
        componentInfo.setResId(shapeName);
        componentInfo.setOrder(0);
        componentInfo.setStcOpacity(100);
        componentInfo.setType("SHAPE");
        componentInfo.setColorType("white");
        componentInfo.setIsUnlocked(1);
        componentInfo.setEditable("NotEdit");
        componentInfo.setYRotation(0);
        StickerView stickerView = new StickerView(this);
        stickerView.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
        stickerView.setComponentInfo(componentInfo);
        stickerView.setColor(Color.GRAY);
        textStickerLayout.addView(stickerView);
        stickerView.setListener(this);
        stickerView.setTouchable(true);
        stickerView.setBorderVisibility(true);
    }

    /**
     * Adds a sticker chosen in the sticker pager, using the same centered 200dp square as shapes.
     * It is typed STICKER and editable, with the given color type and a hue of 1, and the sticker
     * panel is hidden afterwards. Unlike addShapeSticker, it sets no color and does not call
     * setTouchable.
     */
    private void addStickerWithColor(String shapeName, String colorType) {
        ComponentInfo componentInfo = new ComponentInfo();
        componentInfo.setPosX(mainLayout.getWidth() / 2 - dpToPx(this, 100));
        componentInfo.setPosY(mainLayout.getHeight() / 2 - dpToPx(this, 100));
        componentInfo.setWidth(dpToPx(this, 200));
        componentInfo.setHeight(dpToPx(this, 200));
        componentInfo.setRotation(0);
        componentInfo.setResId(shapeName);
        componentInfo.setOrder(0);
        componentInfo.setStcOpacity(100);
        componentInfo.setType("STICKER");
        componentInfo.setColorType(colorType);
        componentInfo.setStcHue(1);
        componentInfo.setIsUnlocked(1);
        componentInfo.setEditable("Edit");
        componentInfo.setYRotation(0);
        StickerView stickerView = new StickerView(this);
        stickerView.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
        stickerView.setComponentInfo(componentInfo);
        textStickerLayout.addView(stickerView);
        stickerView.setListener(this);
        stickerView.setBorderVisibility(true);
        stickerPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts TextActivity for a new layer with default values: a 200dp box centered on
     * textStickerLayout, the hint text, white text, a black shadow, no background drawable and the
     * current gravity. editingText stays false, so the result for request 9082 adds a new layer
     * instead of replacing one.
     */
    private void openTextEditor() {
        Intent textIntent = new Intent(this, TextActivity.class);
        Bundle textBundle = new Bundle();
        textBundle.putFloat("X", textStickerLayout.getWidth() / 2
                - dpToPx(this, 100));
        textBundle.putFloat("Y", textStickerLayout.getHeight() / 2
                - dpToPx(this, 100));
        textBundle.putInt("wi", dpToPx(this, 200));
        textBundle.putInt("he", dpToPx(this, 200));
        textBundle.putString("text",
                this.getResources().getString(R.string.hint_text));
        textBundle.putString("fontName", "");
        textBundle.putInt("tColor", Color.WHITE);
        textBundle.putInt("tAlpha", 100);
        textBundle.putInt("shadowColor", Color.BLACK);
        textBundle.putInt("shadowProg", 0);
        textBundle.putString("bgDrawable", "0");
        textBundle.putInt("bgColor", 0);
        textBundle.putInt("bgAlpha", 255);
        textBundle.putFloat("rotation", 0);
        textBundle.putString("gravity", textGravity);
        textIntent.putExtras(textBundle);
        startActivityForResult(textIntent, 9082);
    }

    /**
     * Rebuilds the background from the named texture at the current bitmap's size, handing the
     * tile seekbar itself to BitmapEffects.loadTexture. The tile seekbar calls this with
     * currentTexture on every progress change, so dragging the bar regenerates the whole
     * background at each step. The caller sets bgType and currentBgName; this method records only
     * the texture name.
     */
    private void applyTexture(String textureName) {
        if (textureName.equals(""))
            return;
        // Shows the tile seekbar, whose progress is passed to BitmapEffects.loadTexture.
        tileSeekBarLayout.setVisibility(View.VISIBLE);
        currentTexture = textureName;
        currentBitmap = BitmapEffects.loadTexture(this, textureName,
                currentBitmap.getWidth(), currentBitmap.getHeight(),
                tileSeekBar);
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayout.getLayoutParams().height = currentBitmap.getHeight();
                mainLayout.getLayoutParams().width = currentBitmap.getWidth();
                mainLayout.postInvalidate();
                mainLayout.requestLayout();
                resizeLayers(currentBitmap);
                frameImage.setImageBitmap(currentBitmap);
                mainLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Same as in applyAssetBackground: clearing ratioFit lets toggleRatio rebuild the square
        // from the new texture.
        if (ratioFit) {
            ratioFit = false;
            toggleRatio();
        }
        if (pendingAnimation)
            frameImage.startAnimation(scaleAnim);
        pendingAnimation = false;
    }

    RelativeLayout handleTailsLayout;
    RelativeLayout stickerMainLayout, textMainLayout;
    RelativeLayout stickerShapeLayout;
    RelativeLayout colorOpacityTab;

    /**
     * Saves the canvas as a user template. The image files and database rows are written on a
     * worker thread. The progress dialog blocks input until the worker dismisses it. The dismiss
     * listener then shows a dialog whose button finishes the activity, or, when nothing was saved,
     * an error toast.
     */
    private void saveFrame() {
        // Reset before the worker starts, so the dismiss listener reports only this attempt.
        frameSaved = false;
        // Selection borders are hidden so they are not drawn into the capture. The capture itself
        // is taken here on the main thread, where the views are drawn.
        clearBorders();
        final Bitmap frameBitmap = captureLayout(mainLayout);
        // Indeterminate and not cancelable. The worker dismisses it whether or not the save
        // worked, and that dismissal is the only thing that ends the wait.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                DisplayUtils.getStyledText(this, typeface, R.string.plzwait),
                true);
        progressDialog.setCancelable(false);
        Thread saveThread = new Thread(new Runnable() {
            public void run() {
                PostlabDbHelper postlabDbHelper = null;
                try {
                    // Both file names carry the current time in milliseconds, so repeated saves
                    // get separate files.
                    String filename = "Thumb_" + System.currentTimeMillis()
                            + ".png";
                    // The full-size capture becomes the template's thumb. The copy resized by
                    // BitmapEffects.resizeBitmap with 200 and 200 becomes its frame URI.
                    String thumbPath = ImageSaver.saveImage(
                            CreateFrameActivity.this, frameBitmap, filename,
                            "Thumbnail", new ErrorLogger());
                    Bitmap bitmapPreview = BitmapEffects.resizeBitmap(frameBitmap, 200, 200);
                    String previewPath = ImageSaver.saveImage(
                            CreateFrameActivity.this, bitmapPreview,
                            "Preview_" + System.currentTimeMillis() + ".png",
                            "Thumbnail", new ErrorLogger());
                    // A null path from either save skips all database work, so frameSaved stays
                    // false and the error toast appears.
                    if (thumbPath != null && previewPath != null) {
                        TemplateItem templateItem = new TemplateItem();
                        templateItem.setThumbUri(thumbPath);
                        templateItem.setFrameUri(previewPath);
                        templateItem.setType("USER");
                        if (ratioFit) {
                            templateItem.setIsSquare(1);
                        } else {
                            templateItem.setIsSquare(0);
                        }
                        // The stored size is the canvas view's current size, which is the square
                        // size while ratioFit is on.
                        templateItem.setWidth(mainLayout.getWidth());
                        templateItem.setHeight(mainLayout.getHeight());
                        // The tile progress is stored whatever the background type.
                        templateItem.setTextureProgress(tileSeekBar.getProgress());
                        // currentBgName is null only after a photo background, and that case is
                        // handled just below.
                        if (currentBgName != null) {
                            templateItem.setResAddress(currentBgName);
                        }
                        // A photo background has no name, so currentBitmap itself is written to a
                        // Background file and its path replaces the resource address. If that save
                        // throws, the address becomes null.
                        if (bgType == 1) {
                            String bgPath = null;
                            String bgFilename = "Background_"
                                    + System.currentTimeMillis() + ".png";
                            try {
                                bgPath = ImageSaver.saveImage(
                                        CreateFrameActivity.this,
                                        currentBitmap, bgFilename, "Background",
                                        new ErrorLogger());
                            } catch (IOException e) {
                                e.printStackTrace();
                                new ErrorLogger().log(e, "Exception");
                            }

                            templateItem.setResAddress(bgPath);
                            templateItem.setBgType("USER_IMAGE");
                            Log.i("testing", "Copy Path : " + bgPath);
                        }
                        // For colors, textures and assets the resource address set above stays,
                        // and only the type label differs.
                        if (bgType == 2) {
                            templateItem.setBgType("COLOR");
                        }
                        if (bgType == 3) {
                            templateItem.setBgType("TEXTURE");
                        }
                        if (bgType == 4) {
                            templateItem.setBgType("BG_IMAGE");
                        }
                        templateItem.setFieldOne(0);
                        templateItem.setFieldTwo(0);
                        templateItem.setFieldThree("");
                        templateItem.setFieldFour("");

                        postlabDbHelper = PostlabDbHelper
                                .getInstance(getApplicationContext());
                        // The returned id links every text and sticker row that saveLayers writes
                        // to this template. An id of -1 counts as failure when frameSaved is set
                        // below.
                        long id = postlabDbHelper.insertTemplate(templateItem,
                                null);
                        saveLayers(id, postlabDbHelper);
                        // TemplatesActivity rebuilds its pages on return, so the user tab shows
                        // the new frame.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .edit().putBoolean("isChanged", true).commit();
                        frameSaved = id != -1;
                    }
                } catch (Exception e) {
                    Log.i("testing", "Exception " + e.getMessage());
                    e.printStackTrace();
                    new ErrorLogger().log(e, "Exception");
                } finally {
                    // The helper is closed on every way out of the try, including after an
                    // exception.
                    if (postlabDbHelper != null) {
                        postlabDbHelper.close();
                    }
                }
                // This is reached after the catch, so the dialog is dismissed whether or not an
                // Exception was caught.
                progressDialog.dismiss();
            }
        });
        saveThread.start();
        // Runs on the main thread after the worker's dismiss call, and the worker writes
        // frameSaved before making that call.
        progressDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!frameSaved) {
                            Toast.makeText(CreateFrameActivity.this, getString(R.string.save_err), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final AlertDialog savedDialog = new AlertDialog.Builder(
                                CreateFrameActivity.this,
                                android.R.style.Theme_DeviceDefault_Dialog)
                                .setTitle(
                                        DisplayUtils.getStyledText(
                                                CreateFrameActivity.this,
                                                typeface, R.string.save_title))
                                .setIcon(R.drawable.icon)
                                .setMessage(
                                        DisplayUtils.getStyledText(
                                                CreateFrameActivity.this,
                                                typeface, R.string.save_msg))
                                .setNegativeButton(
                                        DisplayUtils.getStyledText(
                                                CreateFrameActivity.this,
                                                typeface, R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The single button of the saved dialog closes the
                                                // editor.
                                                finish();
                                            }
                                        }).create();
                        // The window animation is set on the created dialog before show, so it
                        // applies when the dialog opens.
                        savedDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                        savedDialog.show();
                    }
                });
    }

    /**
     * Opens TextActivity for the last child of textStickerLayout. That child must be a
     * ComponentRepository; otherwise the cast throws, the error is logged and the edit tools are
     * hidden, with editingText still false. editingText makes onActivityResult replace that child
     * instead of adding a new one.
     */
    private void editLastText() {
        try {
            // The layer read is the last child, the topmost one, whichever layer is bordered.
            TextInfo textInfo = ((ComponentRepository) textStickerLayout
                    .getChildAt(textStickerLayout.getChildCount() - 1)).getTextInfo();
            editingText = true;
            Intent textIntent = new Intent(this, TextActivity.class);
            Bundle textBundle = new Bundle();
            // Every current value of the layer goes into the bundle under the same keys
            // openTextEditor uses, so TextActivity starts from this layer's state.
            textBundle.putFloat("X", textInfo.getPosX());
            textBundle.putFloat("Y", textInfo.getPosY());
            textBundle.putInt("wi", textInfo.getWidth());
            textBundle.putInt("he", textInfo.getHeight());
            textBundle.putString("text", textInfo.getText());
            textBundle.putString("fontName", textInfo.getFontName());
            textBundle.putInt("tColor", textInfo.getTextColor());
            textBundle.putInt("tAlpha", textInfo.getTextAlpha());
            textBundle.putInt("shadowColor", textInfo.getShadowColor());
            textBundle.putInt("shadowProg", textInfo.getShadowProg());
            textBundle.putString("bgDrawable", textInfo.getBgDrawable());
            textBundle.putInt("bgColor", textInfo.getBgColor());
            textBundle.putInt("bgAlpha", textInfo.getBgAlpha());
            textBundle.putFloat("rotation", textInfo.getRotation());
            textBundle.putString("gravity", textInfo.getGravity());
            textIntent.putExtras(textBundle);
            startActivityForResult(textIntent, 9082);
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
            hideEditTools();
        }
    }

    /**
     * Height that keeps srcWidth at the target ratio. For 3:4 and a width of 1080 it is 4 * 1080 /
     * 3 = 1440.
     */
    private float computeHeightForWidth(int targetRatioW, int targetRatioH,
            float srcWidth, float srcHeight) {
        return (targetRatioH * srcWidth) / targetRatioW;
    }

    /**
     * Width that keeps srcHeight at the target ratio. For 3:4 and a height of 1620 it is 3 * 1620
     * / 4 = 1215.
     */
    private float computeWidthForHeight(int targetRatioW, int targetRatioH,
            float srcWidth, float srcHeight) {
        return (targetRatioW * srcHeight) / targetRatioH;
    }

    /**
     * Hides the shape and background lists under the shape panel with a slide-down. Both branches
     * hide both containers, and the shape up/down button reads the hidden container as the
     * collapsed state.
     */
    private void collapseShapeList() {
        shapeUpDownButton.setBackgroundResource(R.drawable.textlib_incup);
        stickerShapeLayout.startAnimation(slideDownAnim);
        if (currentTab.equals("Bg")) {
            shapeContainer.setVisibility(View.GONE);
            bgContainer.setVisibility(View.GONE);
        } else {
            bgContainer.setVisibility(View.GONE);
            shapeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the sticker controls to their header. A hidden seekBarContainer is the collapsed
     * state that btn_up_down tests. The scroll adjustment is posted so stickerScrollView measures
     * the panel after the new layout.
     */
    private void collapseStickerPanel() {
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_incup);
        stickerMainLayout.startAnimation(slideDownAnim);
        seekBarContainer.setVisibility(View.GONE);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
        stickerMainLayout.post(new Runnable() {
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Same as collapseStickerPanel, for the text panel and textEditLayout.
     */
    private void collapseTextPanel() {
        textUpDownButton.setBackgroundResource(R.drawable.textlib_incup);
        textMainLayout.startAnimation(slideDownAnim);
        textEditLayout.setVisibility(View.GONE);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
        textMainLayout.post(new Runnable() {
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;

    /**
     * Connects the sticker pages to the tab strip and opens the first page. The page listener does
     * nothing, and reselecting a tab shows its position in a toast.
     */
    private void setupViewPager() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.imageviewPager);
        pagerAdapter = new StickerPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                            float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }
                });
        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                Toast.makeText(CreateFrameActivity.this,
                        "Tab reselected: " + position, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Looks up the text and sticker panel controls and attaches their listeners. onCreate calls it
     * after setContentView and after assigning mainLayout, and before wiring the shape lists.
     * highlightTab needs tabViews filled first, which happens just above that call.
     */
    private void bindViews() {
        controlsContainer = (FrameLayout) findViewById(R.id.lay_container);
        layControlsButton = (Button) findViewById(R.id.btn_layControls);
        layControlsButton.setOnClickListener(this);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_rel);
        textStickerLayout = (RelativeLayout) findViewById(R.id.txt_stkr_rel);

        handleTailsLayout = (RelativeLayout) findViewById(R.id.lay_handletails);
        seekBarContainer = (LinearLayout) findViewById(R.id.seekbar_container);
        shapeLayout = (RelativeLayout) findViewById(R.id.shape_rel);

        alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekBar);
        bgAlphaSeekBar = (SeekBar) findViewById(R.id.seekBar3);
        shadowSeekBar = (SeekBar) findViewById(R.id.seekBar_shadow);
        hueSeekBar = (SeekBar) findViewById(R.id.hue_seekBar);

        alphaSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);

        duplicateTextLayout = (LinearLayout) findViewById(R.id.lay_dupliText);
        duplicateStickerLayout = (LinearLayout) findViewById(R.id.lay_dupliStkr);
        editLayout = (LinearLayout) findViewById(R.id.lay_edit);

        duplicateTextLayout.setOnClickListener(this);
        duplicateStickerLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        stickerUpDownButton = (ImageButton) findViewById(R.id.btn_up_down);
        textUpDownButton = (ImageButton) findViewById(R.id.btn_up_down1);
        shapeUpDownButton = (ImageButton) findViewById(R.id.btn_up_down2);
        scrollBackButton = (ImageButton) findViewById(R.id.btn_bck1);
        scrollBackButton.setOnClickListener(this);

        // This activity is already the listener of these bars, so each setProgress can run
        // onProgressChanged. No layers exist yet, so nothing changes.
        hueSeekBar.setProgress(1);
        shadowSeekBar.setProgress(0);
        bgAlphaSeekBar.setProgress(0);

        textEditLayout = (LinearLayout) findViewById(R.id.lay_textEdit);
        textMainLayout = (RelativeLayout) findViewById(R.id.lay_TextMain);
        stickerMainLayout = (RelativeLayout) findViewById(R.id.lay_StkrMain);
        stickerShapeLayout = (RelativeLayout) findViewById(R.id.lay_stickerShape);
        textAlphaSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        textAlphaSeekBar.setOnSeekBarChangeListener(this);

        textColorPicker = (LineColorPicker) findViewById(R.id.picker);
        stickerColorPicker = (LineColorPicker) findViewById(R.id.picker1);
        shadowColorPicker = (LineColorPicker) findViewById(R.id.pickerShadow);
        bgColorPicker = (LineColorPicker) findViewById(R.id.pickerBg);

        // Swallow clicks so they don't reach the canvas below
        textEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        seekBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        fontsShowLayout = (LinearLayout) findViewById(R.id.fontsShow);
        colorShowLayout = (LinearLayout) findViewById(R.id.colorShow);
        shadowShowLayout = (LinearLayout) findViewById(R.id.sadowShow);
        bgShowLayout = (LinearLayout) findViewById(R.id.bgShow);
        controlsShowLayout = (LinearLayout) findViewById(R.id.controlsShow);

        tabViews[0] = findViewById(R.id.lay_controls);
        tabViews[1] = findViewById(R.id.lay_fonts);
        tabViews[2] = findViewById(R.id.lay_colors);
        tabViews[3] = findViewById(R.id.lay_shadow);
        tabViews[4] = findViewById(R.id.lay_backgnd);

        highlightTab(R.id.lay_controls);

        // Font list from the fonts_array resource. A click applies the font to bordered text
        // layers and marks that font as selected in the grid.
        fontAdapter = new TextGridAdapter(this,
                getResources().getStringArray(R.array.fonts_array));
        GridView fontGrid = (GridView) findViewById(R.id.font_gridview);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String font = (String) fontAdapter.getItem(position);
                setTextFont(font);
                fontAdapter.setSelectedIndex(position);
            }
        });

        bgAdapter = new TextBackgroundAdapter(this, textBgNames);
        RecyclerView bgRecycler = (RecyclerView) findViewById(R.id.txtBg_recylr);
        bgRecycler.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        bgRecycler.setHasFixedSize(true);
        bgRecycler.setAdapter(bgAdapter);
        bgRecycler
                .addOnItemTouchListener(new RecyclerTouchListener(this,
                        new RecyclerTouchListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View childView, int position) {
                                setTextBackground(textBgNames[position]);
                            }
                        }));
        colorOpacityTab = (RelativeLayout) findViewById(R.id.lay_colorOpacity);
        controlStickerTab = (RelativeLayout) findViewById(R.id.lay_controlStkr);

        colorOpacityLayout = (LinearLayout) findViewById(R.id.lay_colorOacity);
        stickerControlsLayout = (LinearLayout) findViewById(R.id.controlsShowStkr);

        colorOpacityTab.setOnClickListener(this);
        controlStickerTab.setOnClickListener(this);

        // setupViews gives the fragment the container, the button that opens it and the layer
        // parent. showFragment then puts the fragment into lay_container.
        controlsFragment = new ControlsFragment();
        controlsFragment.setupViews(controlsContainer, layControlsButton,
                textStickerLayout);
        showFragment(controlsFragment);
    }

    /**
     * Gives the shape layer, the text and sticker layer, the guidelines and the background image
     * the bitmap's size, so layer coordinates and guideline centers match the background. Callers
     * run it after mainLayout's size is set.
     */
    private void resizeLayers(Bitmap bmp) {
        shapeLayout.getLayoutParams().height = bmp.getHeight();
        shapeLayout.getLayoutParams().width = bmp.getWidth();
        shapeLayout.postInvalidate();
        shapeLayout.requestLayout();
        textStickerLayout.getLayoutParams().height = bmp.getHeight();
        textStickerLayout.getLayoutParams().width = bmp.getWidth();
        textStickerLayout.postInvalidate();
        textStickerLayout.requestLayout();
        guideLines.getLayoutParams().height = bmp.getHeight();
        guideLines.getLayoutParams().width = bmp.getWidth();
        guideLines.postInvalidate();
        guideLines.requestLayout();
        frameImage.getLayoutParams().height = bmp.getHeight();
        frameImage.getLayoutParams().width = bmp.getWidth();
        frameImage.postInvalidate();
        frameImage.requestLayout();
    }

    /**
     * Puts the canvas back where it was before the edit panels pushed it up. When the scroll
     * view's top is not at 50dp, Y is set to screenOffsetY less 50dp; with screenOffsetY 300 and
     * density 3 that is 150. The layout params go back to MATCH_PARENT by WRAP_CONTENT, centered,
     * which drops any height the scroll helpers set. Y is set again after the layout pass those
     * params trigger.
     */
    private void resetCanvasPosition() {
        int[] location = new int[2];
        scrollContainer.getLocationOnScreen(location);
        final float top = location[1];
        final float offset = DisplayUtils.dpToPx(this, 50.0F);
        if (top != offset)
            scrollContainer.setY(screenOffsetY
                    - DisplayUtils.dpToPx(this, 50.0F));
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollContainer.setLayoutParams(layParams);
        scrollContainer.postInvalidate();
        scrollContainer.requestLayout();
        scrollContainer.post(new Runnable() {
            public void run() {
                if (top != offset)
                    scrollContainer.setY(screenOffsetY
                            - DisplayUtils.dpToPx(CreateFrameActivity.this, 50.0F));
            }
        });
    }

    /**
     * Writes each layer as a row for the template, in child order, so the child index becomes the
     * stored order. Text layers go through insertText with type TEXT. Any other child goes to
     * saveStickerLayer, which casts it to StickerView.
     */
    private void saveLayers(long id, PostlabDbHelper dataSource) {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof ComponentRepository) {
                TextInfo textInfo = ((ComponentRepository) tempView)
                        .getTextInfo();
                textInfo.setTemplateId((int) id);
                textInfo.setOrder(i);
                textInfo.setType("TEXT");

                dataSource.insertText(textInfo, null);
            } else {
                saveStickerLayer(id, i, dataSource);
            }
        }
    }

    /**
     * The sticker name comes from the static lastStickerName, which onSelected sets just before
     * calling this.
     */
    private void addStickerOfType(String colorType) {
        addStickerWithColor(lastStickerName, colorType);
    }

    /**
     * Applies only to bordered text layers. textGravity, which seeds new text, is left unchanged.
     */
    private void setTextGravity(String gravity) {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof ComponentRepository) {
                ComponentRepository textSticker = (ComponentRepository) tempView;
                if (textSticker.getBorderVisbilty()) {
                    textSticker.setTextGravity(gravity);
                }
            }
        }
    }

    /**
     * Closes each open edit panel with a slide-down, puts the canvas back and deselects all
     * layers. seekBarContainer, textEditLayout and the up/down icons are set to their expanded
     * state, so the next panel opens expanded.
     */
    private void hideEditTools() {
        seekBarContainer.setVisibility(View.VISIBLE);
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        shapeUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textEditLayout.setVisibility(View.VISIBLE);
        resetCanvasPosition();
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(slideDownAnim);
            textMainLayout.setVisibility(View.GONE);
        }
        if (stickerShapeLayout.getVisibility() == View.VISIBLE) {
            stickerShapeLayout.startAnimation(slideDownAnim);
            stickerShapeLayout.setVisibility(View.GONE);
        }
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(slideDownAnim);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (bgContainer.getVisibility() == View.VISIBLE) {
            bgContainer.startAnimation(slideDownAnim);
            bgContainer.setVisibility(View.GONE);
        }
        if (shapeContainer.getVisibility() == View.VISIBLE) {
            shapeContainer.startAnimation(slideDownAnim);
            shapeContainer.setVisibility(View.GONE);
        }
        clearBorders();
    }

    /**
     * Applies a background drawable to each bordered text layer. A background alpha progress of 0
     * is first raised to 127. That setProgress runs onProgressChanged for seekBar3, which sets the
     * alpha on the bordered layers and records bgAlphaValue. bgColorValue goes back to 0 because
     * the drawable takes the place of a color.
     */
    private void setTextBackground(String bgName) {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof ComponentRepository) {
                ComponentRepository textSticker = (ComponentRepository) tempView;
                if (textSticker.getBorderVisbilty()) {
                    if (bgAlphaSeekBar.getProgress() == 0)
                        bgAlphaSeekBar.setProgress(127);
                    textSticker.setBgDrawable(bgName);
                    textSticker.setBgAlpha(bgAlphaSeekBar.getProgress());
                    bgColorValue = 0;
                    ((ComponentRepository) textStickerLayout.getChildAt(i))
                            .getTextInfo().setBgDrawable(bgName);
                    currentBgDrawable = textSticker.getBgDrawable();
                    bgAlphaValue = bgAlphaSeekBar.getProgress();
                }
            }
        }
    }

    /**
     * Records the font name and applies it to bordered text layers only.
     */
    private void setTextFont(String fontName) {
        currentFontName = fontName;
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof ComponentRepository) {
                ComponentRepository textSticker = (ComponentRepository) tempView;
                if (textSticker.getBorderVisbilty()) {
                    textSticker.setTextFont(fontName);
                }
            }
        }
    }

    /**
     * Asks before leaving. The Yes label sits on the negative button and finishes the activity; No
     * is the positive button and only cancels the dialog.
     */
    private void confirmExit() {
        Dialog exitDialog = new AlertDialog.Builder(
                this,
                android.R.style.Theme_DeviceDefault_Dialog)
                .setTitle(
                        DisplayUtils.getStyledText(this, typeface,
                                R.string.alert))
                .setIcon(R.drawable.icon)
                .setMessage(
                        DisplayUtils.getStyledText(this, typeface,
                                R.string.exitAddquotePage))
                .setNegativeButton(
                        DisplayUtils.getStyledText(this, typeface, R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        })
                .setPositiveButton(
                        DisplayUtils.getStyledText(this, typeface, R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).create();
        exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        exitDialog.show();
    }

    /**
     * Shows the list that matches currentTab, backgrounds for "Bg" and shapes otherwise, and
     * slides the shape panel up.
     */
    private void expandShapeList() {
        shapeUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        if (currentTab.equals("Bg")) {
            shapeContainer.setVisibility(View.GONE);
            bgContainer.setVisibility(View.VISIBLE);
        } else {
            bgContainer.setVisibility(View.GONE);
            shapeContainer.setVisibility(View.VISIBLE);
        }
        stickerShapeLayout.startAnimation(slideUpAnim);
    }

    /**
     * Replaces whatever lay_container holds with the fragment, under the tag "fragment".
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lay_container, fragment, "fragment").commit();
    }

    /**
     * The reverse of collapseStickerPanel. It shows seekBarContainer and slides the panel up, then
     * posts stickerScrollView so the selected layer is moved clear of the taller panel.
     */
    private void expandStickerPanel() {
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        seekBarContainer.setVisibility(View.VISIBLE);
        stickerMainLayout.startAnimation(slideUpAnim);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
        stickerMainLayout.post(new Runnable() {
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Same as expandStickerPanel, for the text panel and textEditLayout.
     */
    private void expandTextPanel() {
        textUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textEditLayout.setVisibility(View.VISIBLE);
        textMainLayout.startAnimation(slideUpAnim);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
        textMainLayout.post(new Runnable() {
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    // Switches the canvas between the chosen ratio and a square
    private void toggleRatio() {
        // Nothing happens when currentBitmap is already square, so ratioFit can't turn on for a
        // square background.
        int bmpW = currentBitmap.getWidth();
        int bmpH = currentBitmap.getHeight();
        if (bmpH != bmpW) {
            if (!ratioFit) {
                // Portrait background: the square side is canvasWidth. A texture is reloaded and a
                // color redrawn at that size, while a photo or asset is center-cropped to a bmpW
                // square and passed through scaleBitmap with the canvas bounds. A 1080x1440 color
                // background on a 1080-wide canvas becomes a 1080x1080 square.
                if (bmpH > bmpW) {
                    if (bgType == 3) {
                        alternateBitmap = BitmapEffects.loadTexture(
                                this,
                                currentTexture, (int) canvasWidth,
                                (int) canvasWidth, tileSeekBar);
                    } else if (bgType == 2) {
                        alternateBitmap = BitmapUtils.createColorBitmap(
                                selectedBgColor, (int) canvasWidth,
                                (int) canvasWidth);
                    } else {
                        alternateBitmap = BitmapEffects.cropToSquare(
                                currentBitmap, bmpW, bmpW);
                        alternateBitmap = BitmapUtils.scaleBitmap(
                                alternateBitmap, (int) canvasWidth,
                                (int) canvasHeight, new ErrorLogger());
                    }
                } else {
                    // For a landscape background the square side is the shorter canvas side, so
                    // the square still fits the screen's width.
                    if (bgType == 3) {
                        alternateBitmap = BitmapEffects.loadTexture(
                                this,
                                currentTexture, (int) Math.min(canvasWidth, canvasHeight),
                                (int) Math.min(canvasWidth, canvasHeight), tileSeekBar);
                    } else if (bgType == 2) {
                        alternateBitmap = BitmapUtils.createColorBitmap(
                                selectedBgColor, (int) Math.min(canvasWidth, canvasHeight),
                                (int) Math.min(canvasWidth, canvasHeight));
                    } else {
                        alternateBitmap = BitmapEffects.cropToSquare(
                                currentBitmap, bmpH, bmpH);
                        alternateBitmap = BitmapUtils.scaleBitmap(
                                alternateBitmap, (int) canvasWidth,
                                (int) canvasHeight, new ErrorLogger());
                    }
                }
                // Only alternateBitmap was replaced; currentBitmap keeps the full-ratio background
                // for switching back.
                ratioFit = true;
                ratioButton.animate().setDuration(800).rotation(360).start();
                ratioButton.setBackgroundResource(R.drawable.ratio_fit);

                mainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.getLayoutParams().height = alternateBitmap
                                .getHeight();
                        mainLayout.getLayoutParams().width = alternateBitmap.getWidth();

                        mainLayout.postInvalidate();
                        mainLayout.requestLayout();
                        frameImage.setImageBitmap(alternateBitmap);
                        resizeLayers(alternateBitmap);
                        scrollContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                int[] location = new int[2];
                                scrollContainer.getLocationOnScreen(location);
                                screenOffsetY = screenY = location[1];
                            }
                        });
                    }
                });
            } else {
                // Switching back shows the kept currentBitmap, and no bitmap is rebuilt.
                ratioFit = false;
                ratioButton.animate().setDuration(800).rotation(-360).start();
                ratioButton.setBackgroundResource(R.drawable.ratio_square);

                mainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.getLayoutParams().height = currentBitmap.getHeight();
                        mainLayout.getLayoutParams().width = currentBitmap.getWidth();
                        mainLayout.postInvalidate();
                        mainLayout.requestLayout();
                        frameImage.setImageBitmap(currentBitmap);
                        resizeLayers(currentBitmap);
                        scrollContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                int[] location = new int[2];
                                scrollContainer.getLocationOnScreen(location);
                                screenOffsetY = screenY = location[1];
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Marks a layer as selected and syncs the edit controls to it. Touch down passes "hideboder",
     * which clears the other borders so that only this layer is selected. Rotate and scale pass
     * "viewboder" and leave the other borders as they are. Setting the seekbars here runs
     * onProgressChanged, which writes those values to every bordered layer.
     */
    private void onViewSelected(View view, String action) {
        selectedView = view;
        if (action.equals("hideboder"))
            clearBorders();
        if (view instanceof StickerView) {
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            StickerView stickerView = (StickerView) view;
            // The touched layer is the selected one; the setters act on bordered layers only.
            stickerView.setBorderVisibility(true);
            stickerColor = stickerView.getImgColor();
            stickerColorPicker.setSelectedColor(stickerView.getImgColor());
            alphaSeekBar.setProgress(stickerView.getOpecitySticker());
        }
        if (view instanceof ComponentRepository) {
            ComponentRepository textSticker = (ComponentRepository) view;
            textSticker.setBorderVisibility(true);
            TextInfo textInfo = textSticker.getTextInfo();
            stickerMainLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            fontAdapter.selectByName(textInfo.getFontName());
            textColor = textSticker.getTextColor();
            textColorPicker.setSelectedColor(textColor);
            shadowColorPicker.setSelectedColor(textInfo.getShadowColor());
            // Only a layer with no drawable ("0") clears the drawable selection and loads its
            // color into the background picker. A layer with a drawable leaves both unchanged.
            if (textInfo.getBgDrawable().equals("0")) {
                bgAdapter.setSelectedIndex(500);
                bgColorPicker.setSelectedColor(textInfo.getBgColor());
            }
            textAlphaSeekBar.setProgress(textInfo.getTextAlpha());
            shadowSeekBar.setProgress(textInfo.getShadowProg());
            bgAlphaSeekBar.setProgress(textInfo.getBgAlpha());
        }
        // The guidelines show while a layer is held, and onViewReleased hides them again.
        if (guideLines.getVisibility() == View.GONE)
            guideLines.setVisibility(View.VISIBLE);
        stickerShapeLayout.setVisibility(View.GONE);
    }

    /**
     * Hides both edit panels while a layer is dragged, rotated or scaled; both branches do the
     * same.
     */
    private void onViewMoved(View view) {
        if (view instanceof StickerView) {
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (view instanceof ComponentRepository) {
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when a touch, rotate or scale ends. If the released layer is not the one recorded at
     * the last up/down press, the panels go back to expanded. The panel for the layer's kind
     * slides up if it is hidden, and the scroll adjustment is posted so it measures the panel
     * after layout.
     */
    private void onViewReleased(final View tempView) {
        if (lastSelectedView != selectedView) {
            seekBarContainer.setVisibility(View.VISIBLE);
            stickerUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
            textUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
            textEditLayout.setVisibility(View.VISIBLE);
        }
        if (tempView instanceof ComponentRepository) {
            if (textMainLayout.getVisibility() == View.GONE) {
                textMainLayout.setVisibility(View.VISIBLE);
                textMainLayout.startAnimation(slideUpAnim);
                textMainLayout.post(new Runnable() {
                    public void run() {
                        stickerScrollView(tempView);
                    }
                });
            }
            if (textAlphaProgress != 0)
                textAlphaSeekBar.setProgress(textAlphaProgress);
        }
        if (tempView instanceof StickerView) {
            if (stickerMainLayout.getVisibility() == View.GONE) {
                stickerMainLayout.setVisibility(View.VISIBLE);
                stickerMainLayout.startAnimation(slideUpAnim);
                stickerMainLayout.post(new Runnable() {
                    public void run() {
                        stickerScrollView(tempView);
                    }
                });
            }
        }
        if (guideLines.getVisibility() == View.VISIBLE)
            guideLines.setVisibility(View.GONE);
    }

    /**
     * Applies a background color to bordered text layers, first raising a 0 alpha progress to 127
     * as setTextBackground does. currentBgDrawable becomes "0" because the color replaces any
     * drawable.
     */
    private void setTextBgColor(int color) {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof ComponentRepository) {
                ComponentRepository textSticker = (ComponentRepository) tempView;
                if (textSticker.getBorderVisbilty()) {
                    if (bgAlphaSeekBar.getProgress() == 0)
                        bgAlphaSeekBar.setProgress(127);
                    textSticker.setBgAlpha(bgAlphaSeekBar.getProgress());
                    textSticker.setBgColor(color);
                    bgColorValue = color;
                    currentBgDrawable = "0";
                }
            }
        }
    }

    /**
     * Colors every bordered child, sticker or text. The text and sticker
     * color pickers both use it.
     */
    private void setLayerColor(int color) {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof StickerView) {
                StickerView stickerView = (StickerView) tempView;
                if (stickerView.getBorderVisbilty()) {
                    stickerView.setColor(color);
                    // Setting the hue to 1 can run onProgressChanged, which marks bordered
                    // stickers "colored". The "white" color type is set on the next line, so it
                    // overrides that and the flat color is used.
                    hueSeekBar.setProgress(1);
                    stickerView.setColorType("white");
                    stickerColor = color;
                    stickerColorPicker.setSelectedColor(color);
                }
            } else if (tempView instanceof ComponentRepository) {
                ComponentRepository textSticker = (ComponentRepository) tempView;
                if (textSticker.getBorderVisbilty()) {
                    textSticker.setTextColor(color);
                    lastTextColor = color;
                    textColor = color;
                    textColorPicker.setSelectedColor(color);
                }
            }
        }
    }

    /**
     * Moves each bordered layer one step for the arrow buttons and checks each moved layer's
     * center against the canvas center. The test allows less than 1px either side: on a 1080x1620
     * canvas, centerX must be 540 and centerY 810 after truncation. When several layers move, the
     * guidelines show the result for the last one checked.
     */
    private void moveSelectedView(String moveTo) {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            boolean moved = false;
            if (tempView instanceof StickerView) {
                StickerView sticker = (StickerView) tempView;
                if (sticker.getBorderVisbilty()) {
                    moved = true;
                    if (moveTo.equals("incrX"))
                        sticker.moveRight();
                    if (moveTo.equals("decX"))
                        sticker.moveLeft();
                    if (moveTo.equals("incrY"))
                        sticker.moveDown();
                    if (moveTo.equals("decY"))
                        sticker.moveUp();
                }
            } else {
                if (tempView instanceof ComponentRepository) {
                    ComponentRepository textSticker = (ComponentRepository) tempView;
                    if (textSticker.getBorderVisbilty()) {
                        moved = true;
                        if (moveTo.equals("incrX"))
                            textSticker.moveRight();
                        if (moveTo.equals("decX"))
                            textSticker.moveLeft();
                        if (moveTo.equals("incrY"))
                            textSticker.moveDown();
                        if (moveTo.equals("decY"))
                            textSticker.moveUp();
                    }
                }
            }
            if (moved) {
                // Show guidelines when the view's center is on the canvas center
                final float fullWidth = mainLayout.getWidth(), fullHeight = mainLayout.getHeight();
                final float viewWidth = tempView.getWidth();
                final float viewHeight = tempView.getHeight();
                final int centerX = (int) (tempView.getX() + (int) (viewWidth / 2));
                final int centerY = (int) (tempView.getY() + (int) (viewHeight / 2));

                final boolean midVerticalMatch = centerX > fullWidth / 2 - 1
                        && centerX < fullWidth / 2 + 1;
                final boolean midHorizontalMatch = centerY > fullHeight / 2 - 1
                        && centerY < fullHeight / 2 + 1;

                if (midVerticalMatch && midHorizontalMatch) {
                    guideLines.showCenterLines(true, true);
                } else if (midVerticalMatch) {
                    guideLines.showCenterLines(true, false);
                } else if (midHorizontalMatch) {
                    guideLines.showCenterLines(false, true);
                } else {
                    guideLines.showCenterLines(false, false);
                }
            }
        }
    }

    /**
     * Applies a shadow color to bordered text layers. A shadow progress of 0 is raised to 5 first,
     * and that setProgress runs onProgressChanged, which gives the bordered layers that shadow
     * progress.
     */
    private void setTextShadowColor(int color) {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof ComponentRepository) {
                ComponentRepository textSticker = (ComponentRepository) tempView;
                if (textSticker.getBorderVisbilty()) {
                    if (shadowSeekBar.getProgress() == 0)
                        shadowSeekBar.setProgress(5);
                    textSticker.setTextShadowColor(color);
                    textShadowColor = color;
                }
            }
        }
    }

    /**
     * Draws the layout as it is now into a new ARGB_8888 bitmap of its current size.
     * Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, and the
     * exception leaves through the finally block.
     */
    private Bitmap captureLayout(RelativeLayout layout) {
        Bitmap returnedBitmap = null;
        try {
            returnedBitmap = Bitmap.createBitmap(layout.getWidth(),
                    layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            layout.draw(canvas);
        } finally {
            layout.destroyDrawingCache();
        }
        return returnedBitmap;
    }

    /**
     * Static, so it outlives this activity instance. onSelected sets it and addStickerOfType reads
     * it.
     */
    static String lastStickerName = "";

    // Center-crops the bitmap to the requested aspect ratio
    public Bitmap cropToRatio(Bitmap bitmap, int targetRatioW, int targetRatioH) {
        Bitmap widthCrop = null;
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();
        // reqHeight fits the ratio to the full width, and reqWidth fits it to the full height;
        // only the one smaller than the source is used. At 3:4, a 600x1000 source gives reqHeight
        // 800, so a 600x800 strip from y 100 is returned. A 1000x1000 source gives reqWidth 750,
        // so a 750x1000 strip from x 125 is returned.
        float reqHeight = computeHeightForWidth(targetRatioW, targetRatioH,
                srcWidth, srcHeight);
        float reqWidth = computeWidthForHeight(targetRatioW, targetRatioH,
                srcWidth, srcHeight);
        if (reqWidth <= srcWidth) {
            if (reqWidth < srcWidth) {
                widthCrop = Bitmap.createBitmap(bitmap, (int) ((srcWidth - reqWidth) / 2),
                        0, (int) reqWidth, (int) srcHeight);
            }
        }
        Bitmap cropped;
        if (reqHeight < srcHeight) {
            cropped = Bitmap.createBitmap(bitmap, 0,
                    (int) ((srcHeight - reqHeight) / 2), (int) srcWidth,
                    (int) reqHeight);
        } else {
            cropped = widthCrop;
        }
        // A source already at the ratio comes back as the same object.
        if (reqWidth == srcWidth && reqHeight == srcHeight) {
            return bitmap;
        }
        return cropped;
    }

    /**
     * Converts with the system display density and truncates: 200dp at density 2.625 gives 525.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Index of the first bordered layer. The color-pick buttons read it before clearing all
     * borders and send it as visiPosition. When no layer is bordered, the result is also 0.
     */
    public int findSelectedIndex() {
        int selectedPos = 0;
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof StickerView) {
                StickerView sticker = (StickerView) tempView;
                if (sticker.getBorderVisbilty()) {
                    selectedPos = i;
                    break;
                }
            } else if (tempView instanceof ComponentRepository) {
                ComponentRepository textSticker = (ComponentRepository) tempView;
                if (textSticker.getBorderVisbilty()) {
                    selectedPos = i;
                    break;
                }
            }
        }
        return selectedPos;
    }

    /**
     * Applies a color returned by PickColorImageActivity to the layer at position. The way picks
     * which property changes: txtShadow, txtBg, txtColor or stkr. A child of the wrong type for
     * the way is left alone. A color of 0 takes the other branch, which resets the canvas and
     * closes the open panels.
     */
    public void handleColorResult(int color, String way, int position) {
        if (color != 0) {
            if (way.equals("txtShadow")) {
                // The color goes to the child at position when it has the right type. That child
                // gets its border back, because the buttons cleared all borders before capturing
                // the canvas for the picker.
                View tempView = textStickerLayout.getChildAt(position);
                if (tempView instanceof ComponentRepository) {
                    ((ComponentRepository) textStickerLayout.getChildAt(position))
                            .setBorderVisibility(true);
                    if (shadowSeekBar.getProgress() == 0)
                        shadowSeekBar.setProgress(5);
                    textShadowColor = color;
                    ((ComponentRepository) tempView)
                            .setTextShadowColor(color);
                }
            } else if (way.equals("txtBg")) {
                // Same pattern for the text background: a 0 alpha progress is raised to 127, and
                // the drawable marker is reset to "0" because a color replaces it.
                View tempView = textStickerLayout.getChildAt(position);
                if (tempView instanceof ComponentRepository) {
                    ((ComponentRepository) textStickerLayout.getChildAt(position))
                            .setBorderVisibility(true);
                    if (bgAlphaSeekBar.getProgress() == 0)
                        bgAlphaSeekBar.setProgress(127);
                    ComponentRepository textSticker = (ComponentRepository) tempView;
                    bgColorValue = color;
                    currentBgDrawable = "0";
                    textSticker.setBgColor(color);
                    textSticker.setBgAlpha(bgAlphaSeekBar.getProgress());
                }
            } else if (way.equals("txtColor")) {
                View tempView = textStickerLayout.getChildAt(position);
                if (tempView instanceof ComponentRepository) {
                    ((ComponentRepository) textStickerLayout.getChildAt(position))
                            .setBorderVisibility(true);
                    textColor = color;
                    ComponentRepository textSticker = (ComponentRepository) tempView;
                    textSticker.setTextColor(color);
                }
            } else if (way.equals("stkr")) {
                // Stickers get a flat color: the hue goes back to 1 and the color type to white,
                // as in setLayerColor.
                View tempView = textStickerLayout.getChildAt(position);
                if (tempView instanceof StickerView) {
                    ((StickerView) textStickerLayout.getChildAt(position))
                            .setBorderVisibility(true);
                    stickerColor = color;
                    StickerView stickerView = (StickerView) tempView;
                    stickerView.setColor(color);
                    hueSeekBar.setProgress(1);
                    stickerView.setColorType("white");
                }
            }
        } else {
            resetCanvasPosition();
            if (textMainLayout.getVisibility() == View.VISIBLE) {
                textMainLayout.startAnimation(slideDownAnim);
                textMainLayout.setVisibility(View.GONE);
            }
            if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                stickerMainLayout.startAnimation(slideDownAnim);
                stickerMainLayout.setVisibility(View.GONE);
            }
            if (stickerShapeLayout.getVisibility() == View.VISIBLE) {
                stickerShapeLayout.startAnimation(slideDownAnim);
                stickerShapeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deselects every layer. The setters act only on bordered layers, so they change nothing until
     * a layer is selected again.
     */
    public void clearBorders() {
        int layerCount = textStickerLayout.getChildCount();
        for (int i = 0; i < layerCount; i++) {
            View tempView = textStickerLayout.getChildAt(i);
            if (tempView instanceof ComponentRepository) {
                ((ComponentRepository) tempView).setBorderVisibility(false);
            }
            if (tempView instanceof StickerView) {
                ((StickerView) tempView).setBorderVisibility(false);
            }
        }
    }

    /**
     * The stickerName argument becomes the sticker's image id and colorType becomes its color type.
     */
    @Override
    public void onSelected(String stickerName, String colorType,
            boolean alwaysVisible) {
        // Borders are cleared before the new sticker is added, and addStickerWithColor gives the
        // sticker a border, so it becomes the only selected layer.
        clearBorders();
        stickerPanel.setVisibility(View.GONE);
        stickerShapeLayout.setVisibility(View.GONE);
        lastStickerName = stickerName;
        addStickerOfType(colorType);
    }

    private RelativeLayout bgContainer, shapeContainer;

    /**
     * Receives a photo from the camera or gallery helpers; a null bitmap is ignored. The photo is
     * passed to scaleBitmap with the canvas bounds and shown. The ratio button is hidden, and the
     * color and asset paths show it again. bgType 1 with a null name makes saveFrame write the
     * bitmap to a file.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            currentTexture = "";
            tileSeekBarLayout.setVisibility(View.GONE);
            currentBitmap = BitmapUtils.scaleBitmap(bitmap, (int) canvasWidth,
                    (int) canvasHeight, new ErrorLogger());
            ratioButton.setVisibility(View.GONE);
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    mainLayout.getLayoutParams().height = currentBitmap.getHeight();
                    mainLayout.getLayoutParams().width = currentBitmap.getWidth();
                    mainLayout.setBackgroundColor(Color.TRANSPARENT);

                    mainLayout.postInvalidate();
                    mainLayout.requestLayout();
                    mainLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            resizeLayers(currentBitmap);
                            frameImage.setImageBitmap(currentBitmap);
                            mainLayout.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
                }
            });
            currentBgName = null;
            bgType = 1;
        }
    }

    /**
     * Writes the StickerView at index i as a component row for the template id, with i as its
     * order. The child must be a StickerView; saveLayers sends every child that is not a text
     * layer here.
     */
    public void saveStickerLayer(long id, int i, PostlabDbHelper dataSource) {
        StickerView sticker = (StickerView) textStickerLayout.getChildAt(i);
        ComponentInfo componentInfo = sticker.getComponentInfo();
        componentInfo.setTemplateId((int) id);
        componentInfo.setOrder(i);
        dataSource.insertComponent(componentInfo, null);
    }

    /**
     * Colors the tab whose id matches selectedId as selected and the other four as normal.
     */
    public void highlightTab(int selectedId) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == selectedId) {
                tabViews[i].setBackgroundColor(ContextCompat.getColor(this,
                        R.color.tab_selected));
            } else {
                tabViews[i].setBackgroundColor(ContextCompat.getColor(this,
                        R.color.tab_normal));
            }
        }
    }

    /**
     * Every result goes first to BitmapUtils' camera and gallery handlers, whatever its request
     * code, with this activity as the load callback. After that, request 9082 is a text edit,
     * 45670 a layer color from PickColorImageActivity, and 8624 a canvas color. A cancelled 9082
     * only clears editingText.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BitmapUtils.handleCameraResult(this, requestCode, resultCode,
                this, new ErrorLogger());

        BitmapUtils.handleGalleryResult(this, requestCode, resultCode, data,
                this, new ErrorLogger());
        if (resultCode == RESULT_OK) {
            if (requestCode == 9082) {
                stickerPanel.setVisibility(View.GONE);
                stickerShapeLayout.setVisibility(View.GONE);
                // On RESULT_OK the data and its extras are read directly. The defaults below fill
                // in any key that is missing.
                Bundle extras = data.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setPosX(extras.getFloat("X", 0));
                textInfo.setPosY(extras.getFloat("Y", 0));
                textInfo.setWidth(extras.getInt("wi", dpToPx(this, 200)));
                textInfo.setHeight(extras.getInt("he", dpToPx(this, 200)));
                textInfo.setText(extras.getString("text", ""));
                textInfo.setFontName(extras.getString("fontName", ""));
                textInfo.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(extras.getInt("tAlpha", 100));
                textInfo.setShadowColor(extras.getInt("shadowColor",
                        Color.parseColor("#7641b6")));
                textInfo.setShadowProg(extras.getInt("shadowProg", 5));
                textInfo.setBgColor(extras.getInt("bgColor", 0));
                textInfo.setBgDrawable(extras.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(extras.getInt("bgAlpha", 255));
                textInfo.setRotation(extras.getFloat("rotation", 0));
                textInfo.setGravity(extras.getString("gravity", ""));
                // Editing replaces the TextInfo of the last child, the same layer editLastText
                // read.
                if (editingText) {
                    ((ComponentRepository) textStickerLayout.getChildAt(textStickerLayout
                            .getChildCount() - 1)).setTextInfo(textInfo,
                            false);
                    editingText = false;
                } else {
                    // A new text layer gets the canvas size, goes on top of the stack and starts
                    // selected.
                    ComponentRepository textSticker = new ComponentRepository(
                            this);
                    textSticker.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
                    textStickerLayout.addView(textSticker);
                    textSticker.setTextInfo(textInfo, false);
                    textSticker.setListener(this);
                    textSticker.setBorderVisibility(true);
                }
            }
            if (requestCode == 45670) {
                handleColorResult(data.getIntExtra("color", Color.WHITE),
                        data.getStringExtra("way"),
                        data.getIntExtra("position", 0));
            }
            // Canvas color from PickColorImageActivity, white if the extra is missing.
            if (requestCode == 8624) {
                applyColorBackground(data.getIntExtra("color",
                        Color.WHITE));
            }
        } else if (requestCode == 9082) {
            editingText = false;
        }
    }

    LinearLayout colorOpacityLayout, stickerControlsLayout;

    /**
     * Closes the topmost open UI in a fixed order: sticker panel, sticker controls, text controls,
     * shape panel, then the controls drawer. The two layer panels also reset the canvas and clear
     * borders. Only when none of them is open does it ask to exit.
     */
    @Override
    public void onBackPressed() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        } else if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(slideDownAnim);
            stickerMainLayout.setVisibility(View.GONE);
            resetCanvasPosition();
            clearBorders();
        } else if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(slideDownAnim);
            textMainLayout.setVisibility(View.GONE);
            resetCanvasPosition();
            clearBorders();
        } else if (stickerShapeLayout.getVisibility() == View.VISIBLE) {
            stickerShapeLayout.startAnimation(slideDownAnim);
            stickerShapeLayout.setVisibility(View.GONE);
        } else if (controlsContainer.getVisibility() == View.VISIBLE) {
            // The drawer slides left by its right edge over 200ms. Hiding it and showing the open
            // button wait the same 200ms, so the slide finishes first.
            controlsContainer.animate()
                    .translationX(-controlsContainer.getRight())
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlsContainer.setVisibility(View.GONE);
                    layControlsButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            confirmExit();
        }
    }

    /**
     * Guideline callbacks from a dragged layer. These three and onOtherXY show the vertical center
     * line, both lines, the horizontal line, or neither.
     */
    @Override
    public void onCenterX(View view) {
        guideLines.showCenterLines(true, false);
    }

    @Override
    public void onCenterXY(View view) {
        guideLines.showCenterLines(true, true);
    }

    @Override
    public void onCenterY(View view) {
        guideLines.showCenterLines(false, true);
    }

    /**
     * Single click handler for every view that registers this activity, dispatched on the view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Opens a color dialog starting at 0 and colors the bordered layers.
        case R.id.btnColor:
            new AmbilWarnaDialog(this, 0,
                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setLayerColor(color);
                            return;
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
            break;
        case R.id.btn_bck:
            confirmExit();
            break;
        case R.id.btn_bck1:
            // Scrolls the canvas to the offset stickerScrollView computed; stickerScrollView also
            // triggers this itself through performClick.
            scrollContainer.smoothScrollTo(0, scrollOffset);
            break;
        // Closes the tools and the drawer, then saves. saveFrame clears the borders again before
        // capturing the canvas.
        case R.id.btn_done:
            hideEditTools();
            if (controlsContainer.getVisibility() == View.VISIBLE) {
                controlsContainer.animate()
                        .translationX(-controlsContainer.getRight())
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlsContainer.setVisibility(View.GONE);
                        layControlsButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
            saveFrame();
            break;
        // Toggles the controls drawer. Opening slides it back to its left position with
        // deceleration, and closing works as in onBackPressed.
        case R.id.btn_layControls:
            clearBorders();
            hideEditTools();
            if (controlsContainer.getVisibility() == View.GONE) {
                layControlsButton.setVisibility(View.GONE);
                controlsFragment.setVisible(true);
                controlsContainer.setVisibility(View.VISIBLE);
                layControlsButton.setVisibility(View.GONE);
                controlsContainer
                        .animate()
                        .translationX(controlsContainer.getLeft())
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            } else {
                controlsContainer.setVisibility(View.VISIBLE);
                controlsContainer
                        .animate()
                        .translationX(-controlsContainer.getRight())
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlsContainer.setVisibility(View.GONE);
                        layControlsButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
            break;
        case R.id.btn_piclColor:
            // The selected index must be read before clearBorders, because findSelectedIndex works
            // from the borders. The capture is taken without borders for PickColorImageActivity,
            // and handleColorResult later restores the border at the returned position.
            int visiPosition = findSelectedIndex();
            clearBorders();
            capturedBitmap = captureLayout(mainLayout);
            Intent textColorIntent = new Intent(this,
                    PickColorImageActivity.class);
            textColorIntent.putExtra("way", "txtColor");
            textColorIntent.putExtra("from", "createFrame");
            textColorIntent.putExtra("visiPosition", visiPosition);
            textColorIntent.putExtra("color", textColor);
            startActivityForResult(textColorIntent, 45670);
            break;
        // The shadow, text background and sticker color picks follow the same steps and differ
        // only in the way sent and the starting color.
        case R.id.btn_piclColor2:
            visiPosition = findSelectedIndex();
            clearBorders();
            capturedBitmap = captureLayout(mainLayout);
            Intent shadowIntent = new Intent(this,
                    PickColorImageActivity.class);
            shadowIntent.putExtra("way", "txtShadow");
            shadowIntent.putExtra("from", "createFrame");
            shadowIntent.putExtra("visiPosition", visiPosition);
            shadowIntent.putExtra("color", textShadowColor);
            startActivityForResult(shadowIntent, 45670);
            break;
        case R.id.btn_piclColor3:
            visiPosition = findSelectedIndex();
            clearBorders();
            capturedBitmap = captureLayout(mainLayout);
            Intent bgIntent = new Intent(this,
                    PickColorImageActivity.class);
            bgIntent.putExtra("way", "txtBg");
            bgIntent.putExtra("from", "createFrame");
            bgIntent.putExtra("visiPosition", visiPosition);
            bgIntent.putExtra("color", bgColorValue);
            startActivityForResult(bgIntent, 45670);
            break;
        case R.id.btn_piclColorS:
            visiPosition = findSelectedIndex();
            clearBorders();
            capturedBitmap = captureLayout(mainLayout);
            Intent stickerColorIntent = new Intent(this,
                    PickColorImageActivity.class);
            stickerColorIntent.putExtra("way", "stkr");
            stickerColorIntent.putExtra("from", "createFrame");
            stickerColorIntent.putExtra("visiPosition", visiPosition);
            stickerColorIntent.putExtra("color", stickerColor);
            startActivityForResult(stickerColorIntent, 45670);
            break;
        case R.id.btn_textlib_dec:
            // Steps the shadow by 2. SeekBar.setProgress clamps to the bar's range, and the change
            // reaches the layers through onProgressChanged.
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);
            break;
        case R.id.btn_textlib_inc:
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
            break;
        case R.id.btn_txtColor:
            new AmbilWarnaDialog(this, textColor,
                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setLayerColor(color);
                            return;
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
            break;
        case R.id.btn_txtColor1:
            new AmbilWarnaDialog(this, stickerColor,
                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setLayerColor(color);
                            return;
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
            break;
        case R.id.btn_txtColor2:
            new AmbilWarnaDialog(this, textShadowColor,
                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setTextShadowColor(color);
                            return;
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
            break;
        case R.id.btn_txtColor3:
            new AmbilWarnaDialog(this, bgColorValue,
                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setTextBgColor(color);
                            return;
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
            break;
        // Records the selection so the next release of the same layer leaves the collapsed state
        // alone, resets the canvas, then toggles the sticker panel using seekBarContainer's
        // visibility as its state.
        case R.id.btn_up_down:
            lastSelectedView = selectedView;
            resetCanvasPosition();
            stickerMainLayout.requestLayout();
            stickerMainLayout.postInvalidate();
            if (seekBarContainer.getVisibility() == View.VISIBLE) {
                collapseStickerPanel();
            } else {
                expandStickerPanel();
            }
            break;
        case R.id.btn_up_down1:
            lastSelectedView = selectedView;
            resetCanvasPosition();
            textMainLayout.requestLayout();
            textMainLayout.postInvalidate();
            if (textEditLayout.getVisibility() == View.VISIBLE) {
                collapseTextPanel();
            } else {
                expandTextPanel();
            }
            break;
        // The state tested is the visibility of the container that belongs to currentTab.
        case R.id.btn_up_down2:
            stickerShapeLayout.requestLayout();
            stickerShapeLayout.postInvalidate();
            if ((currentTab.equals("Bg")) ? bgContainer.getVisibility() == View.VISIBLE
                    : shapeContainer.getVisibility() == View.VISIBLE) {
                collapseShapeList();
            } else {
                expandShapeList();
            }
            break;
        case R.id.cam:
            BitmapUtils.launchCamera(this, new ErrorLogger());
            break;
        // Canvas color picked from the captured image. The result arrives as request 8624 and goes
        // to applyColorBackground.
        case R.id.color_picker_bg:
            clearBorders();
            capturedBitmap = captureLayout(mainLayout);
            Intent bgColorIntent = new Intent(this,
                    PickColorImageActivity.class);
            bgColorIntent.putExtra("way", "framebg");
            bgColorIntent.putExtra("from", "createFrame");
            bgColorIntent.putExtra("visiPosition", 0);
            bgColorIntent.putExtra("color", Color.WHITE);
            startActivityForResult(bgColorIntent, 8624);
            break;
        case R.id.frame_img:
        case R.id.main_rel:
        case R.id.parent_rel:
            hideEditTools();
            break;
        case R.id.gal:
            BitmapUtils.launchGallery(this,
                    getResources().getString(R.string.select_picture),
                    new ErrorLogger());
            break;
        // Opens the sticker panel only if it isn't already open, closing the tile bar and the
        // shape lists.
        case R.id.lay_art:
            hideEditTools();
            if (stickerPanel.getVisibility() != View.VISIBLE) {
                tileSeekBarLayout.setVisibility(View.GONE);
                bgContainer.setVisibility(View.GONE);
                shapeContainer.setVisibility(View.GONE);
                stickerShapeLayout.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.lay_backgnd:
            fontsShowLayout.setVisibility(View.GONE);
            colorShowLayout.setVisibility(View.GONE);
            shadowShowLayout.setVisibility(View.GONE);
            bgShowLayout.setVisibility(View.VISIBLE);
            controlsShowLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_backgnd);
            break;
        // Switches the shape panel to the background lists, after closing any open layer panel and
        // deselecting all layers.
        case R.id.lay_bg:
            currentTab = "Bg";
            shapeUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
            resetCanvasPosition();
            clearBorders();
            if (textMainLayout.getVisibility() == View.VISIBLE) {
                textMainLayout.startAnimation(slideDownAnim);
                textMainLayout.setVisibility(View.GONE);
            }
            if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                stickerMainLayout.startAnimation(slideDownAnim);
                stickerMainLayout.setVisibility(View.GONE);
            }
            tileSeekBarLayout.setVisibility(View.GONE);
            shapeContainer.setVisibility(View.GONE);
            bgContainer.setVisibility(View.VISIBLE);
            stickerShapeLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.lay_colorOpacity:
            colorOpacityLayout.setVisibility(View.VISIBLE);
            stickerControlsLayout.setVisibility(View.GONE);
            colorOpacityTab.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.tab_selected));
            controlStickerTab.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.tab_normal));
            break;
        case R.id.lay_colors:
            fontsShowLayout.setVisibility(View.GONE);
            colorShowLayout.setVisibility(View.VISIBLE);
            shadowShowLayout.setVisibility(View.GONE);
            bgShowLayout.setVisibility(View.GONE);
            controlsShowLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_colors);
            break;
        case R.id.lay_controlStkr:
            colorOpacityLayout.setVisibility(View.GONE);
            stickerControlsLayout.setVisibility(View.VISIBLE);
            controlStickerTab.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.tab_selected));
            colorOpacityTab.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.tab_normal));
            break;
        case R.id.lay_controls:
            fontsShowLayout.setVisibility(View.GONE);
            colorShowLayout.setVisibility(View.GONE);
            shadowShowLayout.setVisibility(View.GONE);
            bgShowLayout.setVisibility(View.GONE);
            controlsShowLayout.setVisibility(View.VISIBLE);
            highlightTab(R.id.lay_controls);
            break;
        // Duplicates each bordered sticker. countSticker is fixed before the loop, so copies added
        // during it are not visited. Borders are cleared before each copy is added, which leaves
        // the copy as the selected layer. onViewReleased is posted so the sticker panel opens for
        // the copy after layout. Ids are the time in milliseconds cast to int, plus the child
        // index.
        case R.id.lay_dupliStkr:
            final int countSticker = textStickerLayout.getChildCount();
            final int stickerId = (int) System.currentTimeMillis();
            for (int i = 0; i < countSticker; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof StickerView) {
                    final StickerView sticker = (StickerView) tempView;
                    if (sticker.getBorderVisbilty()) {
                        final StickerView stickerCopy = new StickerView(this);
                        stickerCopy.setMainSize(mainLayout.getWidth(),
                                mainLayout.getHeight());
                        clearBorders();
                        stickerCopy.setComponentInfo(sticker
                                .getComponentInfo());
                        stickerCopy.setId(stickerId + i);
                        textStickerLayout.addView(stickerCopy);
                        stickerCopy.setListener(this);
                        stickerCopy.setBorderVisibility(true);
                        stickerCopy.post(new Runnable() {
                            public void run() {
                                onViewReleased(stickerCopy);
                            }
                        });
                    }
                }
            }
            break;
        // Same as the sticker case, for bordered text layers; here the copy is added before
        // setTextInfo gives it the source layer's values.
        case R.id.lay_dupliText:
            final int countText = textStickerLayout.getChildCount();
            final int textId = (int) System.currentTimeMillis();
            for (int i = 0; i < countText; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof ComponentRepository) {
                    final ComponentRepository textSticker = (ComponentRepository) tempView;
                    if (textSticker.getBorderVisbilty()) {
                        clearBorders();
                        final ComponentRepository txtItemCopy = new ComponentRepository(
                                this);
                        txtItemCopy.setMainSize(mainLayout.getWidth(),
                                mainLayout.getHeight());
                        textStickerLayout.addView(txtItemCopy);
                        txtItemCopy.setTextInfo(textSticker.getTextInfo(),
                                false);
                        txtItemCopy.setId(textId + i);
                        txtItemCopy.setListener(this);
                        txtItemCopy.setBorderVisibility(true);
                        txtItemCopy.post(new Runnable() {
                            @Override
                            public void run() {
                                onViewReleased(txtItemCopy);
                            }
                        });
                    }
                }
            }
            break;
        // Edits the last child of textStickerLayout through editLastText.
        case R.id.lay_edit:
            editLastText();
            break;
        case R.id.lay_fonts:
            fontsShowLayout.setVisibility(View.VISIBLE);
            colorShowLayout.setVisibility(View.GONE);
            shadowShowLayout.setVisibility(View.GONE);
            bgShowLayout.setVisibility(View.GONE);
            controlsShowLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_fonts);
            break;
        case R.id.lay_shadow:
            fontsShowLayout.setVisibility(View.GONE);
            colorShowLayout.setVisibility(View.GONE);
            shadowShowLayout.setVisibility(View.VISIBLE);
            bgShowLayout.setVisibility(View.GONE);
            controlsShowLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_shadow);
            break;
        case R.id.lay_shape:
            currentTab = "Shape";
            shapeUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
            resetCanvasPosition();
            clearBorders();
            if (textMainLayout.getVisibility() == View.VISIBLE) {
                textMainLayout.startAnimation(slideDownAnim);
                textMainLayout.setVisibility(View.GONE);
            }
            if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                stickerMainLayout.startAnimation(slideDownAnim);
                stickerMainLayout.setVisibility(View.GONE);
            }
            tileSeekBarLayout.setVisibility(View.GONE);
            shapeContainer.setVisibility(View.VISIBLE);
            bgContainer.setVisibility(View.GONE);
            stickerShapeLayout.setVisibility(View.VISIBLE);
            break;
        // Deselects all layers and opens TextActivity for a new text layer.
        case R.id.lay_text:
            hideEditTools();
            tileSeekBarLayout.setVisibility(View.GONE);
            clearBorders();
            openTextEditor();
            break;
        case R.id.lay_txtcenter:
            setTextGravity("C");
            break;
        case R.id.lay_txtleft:
            setTextGravity("L");
            break;
        case R.id.lay_txtright:
            setTextGravity("R");
            break;
        // Closes the panels, then switches between the chosen ratio and a square.
        case R.id.ratio:
            hideEditTools();

            toggleRatio();
            break;

        // Each of the four shape tabs marks its own strip as active and shows only its own list;
        // the four background tabs below do the same for their containers.
        case R.id.tabbasic:
            tabBasic.setBackgroundResource(R.drawable.act_strip);
            tabDecorative.setBackgroundResource(R.drawable.inact_strip);
            tabFlower.setBackgroundResource(R.drawable.inact_strip);
            tabLeaves.setBackgroundResource(R.drawable.inact_strip);
            basicShapeList.setVisibility(View.VISIBLE);
            decorativeShapeList.setVisibility(View.GONE);
            flowerShapeList.setVisibility(View.GONE);
            leavesShapeList.setVisibility(View.GONE);
            break;
        case R.id.tabbg:
            tabCamGalLayout.setBackgroundResource(R.drawable.inact_strip);
            tabColorLayout.setBackgroundResource(R.drawable.inact_strip);
            tabTextureLayout.setBackgroundResource(R.drawable.inact_strip);
            tabBgLayout.setBackgroundResource(R.drawable.act_strip);
            colorListContainer.setVisibility(View.GONE);
            textureListContainer.setVisibility(View.GONE);
            bgListContainer.setVisibility(View.VISIBLE);
            camGalContainer.setVisibility(View.GONE);
            break;
        case R.id.tabcamgal:
            tabCamGalLayout.setBackgroundResource(R.drawable.act_strip);
            tabColorLayout.setBackgroundResource(R.drawable.inact_strip);
            tabTextureLayout.setBackgroundResource(R.drawable.inact_strip);
            tabBgLayout.setBackgroundResource(R.drawable.inact_strip);
            colorListContainer.setVisibility(View.GONE);
            textureListContainer.setVisibility(View.GONE);
            bgListContainer.setVisibility(View.GONE);
            camGalContainer.setVisibility(View.VISIBLE);
            break;
        case R.id.tabcolor:
            tabCamGalLayout.setBackgroundResource(R.drawable.inact_strip);
            tabColorLayout.setBackgroundResource(R.drawable.act_strip);
            tabTextureLayout.setBackgroundResource(R.drawable.inact_strip);
            tabBgLayout.setBackgroundResource(R.drawable.inact_strip);
            colorListContainer.setVisibility(View.VISIBLE);
            textureListContainer.setVisibility(View.GONE);
            bgListContainer.setVisibility(View.GONE);
            camGalContainer.setVisibility(View.GONE);
            break;
        case R.id.tabdecorative:
            tabBasic.setBackgroundResource(R.drawable.inact_strip);
            tabDecorative.setBackgroundResource(R.drawable.act_strip);
            tabFlower.setBackgroundResource(R.drawable.inact_strip);
            tabLeaves.setBackgroundResource(R.drawable.inact_strip);
            basicShapeList.setVisibility(View.GONE);
            decorativeShapeList.setVisibility(View.VISIBLE);
            flowerShapeList.setVisibility(View.GONE);
            leavesShapeList.setVisibility(View.GONE);
            break;
        case R.id.tabflower:
            tabBasic.setBackgroundResource(R.drawable.inact_strip);
            tabDecorative.setBackgroundResource(R.drawable.inact_strip);
            tabFlower.setBackgroundResource(R.drawable.act_strip);
            tabLeaves.setBackgroundResource(R.drawable.inact_strip);
            basicShapeList.setVisibility(View.GONE);
            decorativeShapeList.setVisibility(View.GONE);
            flowerShapeList.setVisibility(View.VISIBLE);
            leavesShapeList.setVisibility(View.GONE);
            break;
        case R.id.tableaves:
            tabBasic.setBackgroundResource(R.drawable.inact_strip);
            tabDecorative.setBackgroundResource(R.drawable.inact_strip);
            tabFlower.setBackgroundResource(R.drawable.inact_strip);
            tabLeaves.setBackgroundResource(R.drawable.act_strip);
            basicShapeList.setVisibility(View.GONE);
            decorativeShapeList.setVisibility(View.GONE);
            flowerShapeList.setVisibility(View.GONE);
            leavesShapeList.setVisibility(View.VISIBLE);
            break;
        case R.id.tabtexture:
            tabCamGalLayout.setBackgroundResource(R.drawable.inact_strip);
            tabColorLayout.setBackgroundResource(R.drawable.inact_strip);
            tabTextureLayout.setBackgroundResource(R.drawable.act_strip);
            tabBgLayout.setBackgroundResource(R.drawable.inact_strip);
            colorListContainer.setVisibility(View.GONE);
            textureListContainer.setVisibility(View.VISIBLE);
            bgListContainer.setVisibility(View.GONE);
            camGalContainer.setVisibility(View.GONE);
            break;
        // Removes the background from bordered text layers. Progress 0 runs onProgressChanged,
        // which sets their background alpha to 0. The color then becomes 0 and the drawable marker
        // "0".
        case R.id.txt_bg_none:
            bgAlphaSeekBar.setProgress(0);
            bgAdapter.setSelectedIndex(500);
            int layerCount = textStickerLayout.getChildCount();
            for (int i = 0; i < layerCount; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof ComponentRepository) {
                    ComponentRepository textSticker = (ComponentRepository) tempView;
                    if (textSticker.getBorderVisbilty()) {
                        textSticker.setBgColor(0);
                        currentBgDrawable = "0";
                        bgColorValue = 0;
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets up the editor. Window flags are set before setContentView. The ratio extra and the
     * canvas bounds are read before any background is built. Views are found, bindViews runs, and
     * the lists and pickers are wired. A random asset background becomes the first currentBitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.activity_create_frame);
        if (getApplication() instanceof PostLabApplication)
            appInstance = (PostLabApplication) getApplication();
        typeface = Typeface.createFromAsset(getAssets(), "Daiichi.ttf");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is expected as W:H, so "4:5" gives ratioWidth 4 and ratioHeight 5. With no
            // extras, the 3:4 default stays.
            ratioString = extras.getString("ratio");
            String ratioArray[] = ratioString.split(":");
            ratioWidth = Integer.parseInt(ratioArray[0]);
            ratioHeight = Integer.parseInt(ratioArray[1]);
        }
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_anim1);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        canvasWidth = displayMetrics.widthPixels;
        // 100dp of the screen height is kept out of the canvas.
        canvasHeight = displayMetrics.heightPixels - DisplayUtils.dpToPx(this, 100.0F);
        stickerPanel = (RelativeLayout) findViewById(R.id.lay_sticker);
        bgContainer = (RelativeLayout) findViewById(R.id.bg_container);
        shapeContainer = (RelativeLayout) findViewById(R.id.shape_container);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_rel);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        mainLayout.setOnClickListener(this);
        shapeLayout = (RelativeLayout) findViewById(R.id.shape_rel);
        textStickerLayout = (RelativeLayout) findViewById(R.id.txt_stkr_rel);
        tabCamGalLayout = (RelativeLayout) findViewById(R.id.tabcamgal);
        tabColorLayout = (RelativeLayout) findViewById(R.id.tabcolor);
        tabTextureLayout = (RelativeLayout) findViewById(R.id.tabtexture);
        tabBgLayout = (RelativeLayout) findViewById(R.id.tabbg);
        colorListContainer = (RelativeLayout) findViewById(R.id.color_list_container);
        textureListContainer = (RelativeLayout) findViewById(R.id.texture_list_container);
        bgListContainer = (RelativeLayout) findViewById(R.id.bg_list_container);
        camGalContainer = (RelativeLayout) findViewById(R.id.camgal_container);
        tabBasic = (RelativeLayout) findViewById(R.id.tabbasic);
        tabDecorative = (RelativeLayout) findViewById(R.id.tabdecorative);
        tabFlower = (RelativeLayout) findViewById(R.id.tabflower);
        tabLeaves = (RelativeLayout) findViewById(R.id.tableaves);

        bindViews();

        basicShapeList = (RecyclerView) findViewById(R.id.basic_shape);
        LinearLayoutManager basicLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        basicShapeList.setLayoutManager(basicLayoutManager);
        basicShapeList.setHasFixedSize(true);
        // Each shape list gets its own adapter over its name array, and a click at a position adds
        // that shape as a layer.
        BackgroundImageAdapter basicShapeAdapter = new BackgroundImageAdapter(
                this, basicShapeNames, null, appInstance);
        basicShapeList.setAdapter(basicShapeAdapter);
        basicShapeList.addOnItemTouchListener(new RecyclerTouchListener(this,
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        addShapeSticker(basicShapeNames[position]);
                    }
                }));
        decorativeShapeList = (RecyclerView) findViewById(R.id.decorative_shape);
        LinearLayoutManager decorativeLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        decorativeShapeList.setLayoutManager(decorativeLayoutManager);
        decorativeShapeList.setHasFixedSize(true);
        BackgroundImageAdapter decorativeShapeAdapter = new BackgroundImageAdapter(
                this, decorativeShapeNames, null, appInstance);
        decorativeShapeList.setAdapter(decorativeShapeAdapter);
        decorativeShapeList.addOnItemTouchListener(new RecyclerTouchListener(this,
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        addShapeSticker(decorativeShapeNames[position]);
                    }
                }));
        flowerShapeList = (RecyclerView) findViewById(R.id.flower_shape);
        LinearLayoutManager flowerLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        flowerShapeList.setLayoutManager(flowerLayoutManager);
        flowerShapeList.setHasFixedSize(true);
        BackgroundImageAdapter flowerShapeAdapter = new BackgroundImageAdapter(
                this, flowerShapeNames, null, appInstance);
        flowerShapeList.setAdapter(flowerShapeAdapter);
        flowerShapeList.addOnItemTouchListener(new RecyclerTouchListener(this,
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        addShapeSticker(flowerShapeNames[position]);
                    }
                }));
        leavesShapeList = (RecyclerView) findViewById(R.id.leaves_shape);
        LinearLayoutManager leavesLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        leavesShapeList.setLayoutManager(leavesLayoutManager);
        leavesShapeList.setHasFixedSize(true);
        BackgroundImageAdapter leavesShapeAdapter = new BackgroundImageAdapter(
                this, leavesShapeNames, null, appInstance);
        leavesShapeList.setAdapter(leavesShapeAdapter);
        leavesShapeList.addOnItemTouchListener(new RecyclerTouchListener(this,
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        addShapeSticker(leavesShapeNames[position]);
                    }
                }));
        guideLines = (GuidelineImageView) findViewById(R.id.guidelines);
        tileSeekBarLayout = (RelativeLayout) findViewById(R.id.seekBarContainer);
        frameImage = (ImageView) findViewById(R.id.frame_img);
        frameImage.setOnClickListener(this);
        findViewById(R.id.lay_bg).setOnClickListener(this);
        findViewById(R.id.lay_art).setOnClickListener(this);
        findViewById(R.id.lay_shape).setOnClickListener(this);
        findViewById(R.id.lay_text).setOnClickListener(this);
        ratioButton = (ImageButton) findViewById(R.id.ratio);
        selectBgView = (ImageView) findViewById(R.id.select_bg);
        selectShapeView = (ImageView) findViewById(R.id.select_shape);
        addStickerView = (ImageView) findViewById(R.id.add_sticker);
        addTextView = (ImageView) findViewById(R.id.add_text);
        tileSeekBar = (SeekBar) findViewById(R.id.tile_seekbar);
        // The tile seekbar's range is 70% of the canvas width and it starts at half of that: 756
        // and 378 on a 1080-wide canvas. Its listener is attached after this setProgress, so the
        // start value doesn't call applyTexture.
        tileSeekBar.setMax((int) (canvasWidth * 0.7));
        tileSeekBar.setProgress((int) (tileSeekBar.getMax() * 0.5));
        tileSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Every change redraws the current texture; with no texture set,
                        // applyTexture returns at once.
                        applyTexture(currentTexture);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (currentTexture.equals("")) {
                            Toast.makeText(
                                    CreateFrameActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.select_tile_warn),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        HorizontalListView colorListView = (HorizontalListView) findViewById(R.id.color_listview);
        colorListView.setAdapter(new ColorAdapter(this, colorHexes));
        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View listItem,
                    int position, long id) {
                // The hex at the clicked position becomes the canvas color.
                applyColorBackground(Color.parseColor(colorHexes[position]));
            }
        });
        HorizontalListView textureListView = (HorizontalListView) findViewById(R.id.texture_listview);
        BackgroundAdapter textureAdapter = new BackgroundAdapter(this,
                FontUtils.textureNames);
        textureListView.setAdapter(textureAdapter);
        textureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View listItem,
                    int position, long id) {
                // Name and type are set before applyTexture, which records only the texture.
                // pendingAnimation makes that call animate the new background.
                currentBgName = FontUtils.textureNames[position];
                bgType = 3;
                pendingAnimation = true;
                applyTexture(FontUtils.textureNames[position]);
            }
        });
        HorizontalListView assetBgListView = (HorizontalListView) findViewById(R.id.bg_listview);
        BackgroundAdapter assetBgAdapter = new BackgroundAdapter(this,
                FontUtils.backgroundNames);
        assetBgListView.setAdapter(assetBgAdapter);
        assetBgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View listItem,
                    int position, long id) {
                // Same for packaged backgrounds: name and type first, then applyAssetBackground
                // with the animation flag set.
                currentBgName = FontUtils.backgroundNames[position];
                bgType = 4;
                pendingAnimation = true;
                applyAssetBackground(FontUtils.backgroundNames[position]);
            }
        });
        scrollContainer = (ScrollView) findViewById(R.id.lay_scroll);
        // The canvas scroll view is moved only from code
        scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The scroll view starts at full width and wrapped height, centered, which are the same
        // params resetCanvasPosition restores.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollContainer.setLayoutParams(layoutParams);
        scrollContainer.postInvalidate();
        scrollContainer.requestLayout();
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down that reaches the parent clears all borders. Returning false leaves
                // the event to the parent's own handling.
                return (event.getAction() == MotionEvent.ACTION_DOWN) ? onTouchDown(event)
                        : false;
            }

            private boolean onTouchDown(MotionEvent event) {
                clearBorders();
                return false;
            }
        });
        tabBgLayout.performClick();
        // Math.random() * 65 truncates to 0..64, so the first background is one of the names "b1"
        // to "b65".
        currentBgName = "b" + ((int) (Math.random() * 65) + 1);
        bgType = 4;
        // This sets the first currentBitmap, which the color, texture and ratio code read for its
        // size. pendingAnimation is false, so it appears without the scale animation.
        applyAssetBackground(currentBgName);
        setupViewPager();
        TextView app_name = (TextView) findViewById(R.id.appname);
        TextView txtCamgal = (TextView) findViewById(R.id.txtcamgal);
        TextView txtColors = (TextView) findViewById(R.id.txtcolors);
        TextView txtTexture = (TextView) findViewById(R.id.txttextures);
        TextView txtBg = (TextView) findViewById(R.id.txtbg);
        TextView txt_basic = (TextView) findViewById(R.id.txtbasic);
        TextView txt_fancy = (TextView) findViewById(R.id.txtfancy);
        TextView txt_flower = (TextView) findViewById(R.id.txtflower);
        TextView txt_mix_shape = (TextView) findViewById(R.id.txtmixshape);
        TextView txt_select_bg = (TextView) findViewById(R.id.txt_select_bg);
        TextView txt_select_shape = (TextView) findViewById(R.id.txt_select_shape);
        TextView txt_add_sticker = (TextView) findViewById(R.id.txt_add_sticker);
        TextView txt_add_text = (TextView) findViewById(R.id.txt_add_text);
        app_name.setTypeface(typeface, Typeface.BOLD);
        txtCamgal.setTypeface(typeface, Typeface.BOLD);
        txtColors.setTypeface(typeface, Typeface.BOLD);
        txtTexture.setTypeface(typeface, Typeface.BOLD);
        txtBg.setTypeface(typeface, Typeface.BOLD);
        txt_basic.setTypeface(typeface, Typeface.BOLD);
        txt_fancy.setTypeface(typeface, Typeface.BOLD);
        txt_flower.setTypeface(typeface, Typeface.BOLD);
        txt_mix_shape.setTypeface(typeface, Typeface.BOLD);
        txt_select_bg.setTypeface(typeface, Typeface.BOLD);
        txt_select_shape.setTypeface(typeface, Typeface.BOLD);
        txt_add_sticker.setTypeface(typeface, Typeface.BOLD);
        txt_add_text.setTypeface(typeface, Typeface.BOLD);
        leftAlignLayout = (LinearLayout) findViewById(R.id.lay_txtleft);
        rightAlignLayout = (LinearLayout) findViewById(R.id.lay_txtright);
        centerAlignLayout = (LinearLayout) findViewById(R.id.lay_txtcenter);
        leftAlignLayout.setOnClickListener(this);
        rightAlignLayout.setOnClickListener(this);
        centerAlignLayout.setOnClickListener(this);
        // All four pickers share the colorHexes palette. Text and sticker start at white, shadow
        // and background at palette index 5.
        int[] colors = new int[colorHexes.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(colorHexes[i]);
        }
        textColorPicker.setColors(colors);
        stickerColorPicker.setColors(colors);
        shadowColorPicker.setColors(colors);
        bgColorPicker.setColors(colors);
        textColorPicker.setSelectedColor(textColor);
        stickerColorPicker.setSelectedColor(stickerColor);
        shadowColorPicker.setSelectedColor(colors[5]);
        bgColorPicker.setSelectedColor(colors[5]);
        int colorText = textColorPicker.getColor();
        int colorSticker = stickerColorPicker.getColor();
        int colorShadow = shadowColorPicker.getColor();
        int colorBg = bgColorPicker.getColor();
        setLayerColor(colorText);
        setLayerColor(colorSticker);
        setTextShadowColor(colorShadow);
        setTextBgColor(colorBg);
        OnColorChangedListener colorSelected = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setLayerColor(color);
            }
        };
        OnColorChangedListener shadowSelected = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setTextShadowColor(color);
            }
        };
        OnColorChangedListener bgSelected = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setTextBgColor(color);
            }
        };
        // The sticker picker shares the text listener, because setLayerColor handles both kinds
        // of layer.
        textColorPicker.setOnColorChangedListener(colorSelected);
        stickerColorPicker.setOnColorChangedListener(colorSelected);
        shadowColorPicker.setOnColorChangedListener(shadowSelected);
        bgColorPicker.setOnColorChangedListener(bgSelected);
        ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
        ImageButton btnUp = (ImageButton) findViewById(R.id.btnUp);
        ImageButton btnDown = (ImageButton) findViewById(R.id.btnDown);
        ImageButton btnLeftS = (ImageButton) findViewById(R.id.btnLeftS);
        ImageButton btnRightS = (ImageButton) findViewById(R.id.btnRightS);
        ImageButton btnUpS = (ImageButton) findViewById(R.id.btnUpS);
        ImageButton btnDownS = (ImageButton) findViewById(R.id.btnDownS);
        // The text-panel and sticker-panel arrows both call moveSelectedView, which moves
        // whichever layers are bordered. Each listener also gets guideLines along with the move
        // action.
        btnLeft.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("decX");
                    }
                }));
        btnRight.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("incrX");
                    }
                }));
        btnUp.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("decY");
                    }
                }));
        btnDown.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("incrY");
                    }
                }));
        btnLeftS.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("decX");
                    }
                }));
        btnRightS.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("incrX");
                    }
                }));
        btnUpS.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("decY");
                    }
                }));
        btnDownS.setOnTouchListener(new RepeatTouchListener(200, 100, guideLines,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelectedView("incrY");
                    }
                }));
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, and the auto-scroll runnable posts to it.
        autoScrollHandler = new Handler();
        // Repeatedly keeps the touched view visible while it is dragged
        autoScrollRunnable = new Runnable() {
            // Each run checks the held layer against the top of the scroll view and posts itself
            // again after scrollInterval ms, 50, until onTouchUp removes it.
            public void run() {
                if (scrollContainer != null)
                    stickerRemoveScrollViewPosition(selectedView);
                autoScrollHandler.postDelayed(this, scrollInterval);
            }
        };
    }

    /**
     * Runs when a layer is deleted. It restores the expanded panel state, resets the canvas,
     * closes open panels and hides the guidelines. Borders are not cleared here.
     */
    @Override
    public void onDelete() {
        seekBarContainer.setVisibility(View.VISIBLE);
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textEditLayout.setVisibility(View.VISIBLE);
        resetCanvasPosition();
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(slideDownAnim);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(slideDownAnim);
            textMainLayout.setVisibility(View.GONE);
        }
        if (stickerShapeLayout.getVisibility() == View.VISIBLE) {
            stickerShapeLayout.startAnimation(slideDownAnim);
            stickerShapeLayout.setVisibility(View.GONE);
        }
        guideLines.setVisibility(View.GONE);
    }

    /**
     * A double tap opens the editor for the last child of textStickerLayout through editLastText.
     */
    @Override
    public void onDoubleTap() {
        editLastText();
    }

    @Override
    public void onOtherXY(View view) {
        guideLines.showCenterLines(false, false);
    }

    /**
     * Shared listener of the five layer seekbars. It applies the value to every bordered layer of
     * the matching kind. fromUser is not checked, so setProgress calls from code reach the layers
     * the same way. A hue change also marks the sticker "colored", and the text alpha, background
     * alpha and shadow values are recorded in fields.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        switch (seekBar.getId()) {
        case R.id.alpha_seekBar:
            int opacityLayerCount = textStickerLayout.getChildCount();
            for (int i = 0; i < opacityLayerCount; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof StickerView) {
                    StickerView sticker = (StickerView) tempView;
                    if (sticker.getBorderVisbilty()) {
                        sticker.setOpacitySticker(progress);
                    }
                }
            }
            break;
        case R.id.hue_seekBar:
            int hueLayerCount = textStickerLayout.getChildCount();
            for (int i = 0; i < hueLayerCount; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof StickerView) {
                    StickerView sticker = (StickerView) tempView;
                    if (sticker.getBorderVisbilty()) {
                        sticker.setHueProg(progress);
                        sticker.setColorType("colored");
                    }
                }
            }
            break;
        case R.id.seekBar2:
            textAlphaProgress = progress;
            int textAlphaLayerCount = textStickerLayout.getChildCount();
            for (int i = 0; i < textAlphaLayerCount; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof ComponentRepository) {
                    ComponentRepository textSticker = (ComponentRepository) tempView;
                    if (textSticker.getBorderVisbilty()) {
                        textSticker.setTextAlpha(progress);
                    }
                }
            }
            break;
        case R.id.seekBar3:
            int bgAlphaLayerCount = textStickerLayout.getChildCount();
            for (int i = 0; i < bgAlphaLayerCount; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof ComponentRepository) {
                    ComponentRepository textSticker = (ComponentRepository) tempView;
                    if (textSticker.getBorderVisbilty()) {
                        textSticker.setBgAlpha(progress);
                        bgAlphaValue = progress;
                    }
                }
            }
            break;
        case R.id.seekBar_shadow:
            int shadowLayerCount = textStickerLayout.getChildCount();
            for (int i = 0; i < shadowLayerCount; i++) {
                View tempView = textStickerLayout.getChildAt(i);
                if (tempView instanceof ComponentRepository) {
                    ComponentRepository textSticker = (ComponentRepository) tempView;
                    if (textSticker.getBorderVisbilty()) {
                        textSticker.setTextShadowProg(progress);
                        textShadowProgress = progress;
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * The rotate and scale handles select with "viewboder", so other borders stay. As with touch,
     * panels are hidden while moving and reopened on release.
     */
    @Override
    public void onRotateDown(View view) {
        onViewSelected(view, "viewboder");
    }

    @Override
    public void onRotateMove(View view) {
        onViewMoved(view);
    }

    @Override
    public void onRotateUp(View view) {
        onViewReleased(view);
    }

    @Override
    public void onScaleDown(View view) {
        onViewSelected(view, "viewboder");
    }

    @Override
    public void onScaleMove(View view) {
        onViewMoved(view);
    }

    @Override
    public void onScaleUp(View view) {
        onViewReleased(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Selects the touched layer alone and starts the auto-scroll chain once. The start is posted,
     * and autoScrolling blocks a second chain while one runs.
     */
    @Override
    public void onTouchDown(View view) {
        onViewSelected(view, "hideboder");
        if (!autoScrolling)
            stickerMainLayout.post(new Runnable() {
                @Override
                public void run() {
                    autoScrolling = true;
                    autoScrollHandler.post(autoScrollRunnable);
                }
            });
    }

    @Override
    public void onTouchMove(View view) {
        onViewMoved(view);
    }

    /**
     * Auto-scroll stops before the release logic reopens the panel.
     */
    @Override
    public void onTouchUp(View view) {
        autoScrolling = false;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        onViewReleased(view);
    }

    /**
     * Opens a color dialog at the current canvas color and applies the choice as the background.
     */
    public void showColorDialog(final View v) {
        new AmbilWarnaDialog(
                CreateFrameActivity.this,
                selectedBgColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyColorBackground(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
    }

    // Scrolls the canvas back down when a dragged view moves above the visible area
    public void stickerRemoveScrollViewPosition(View tempView) {
        // Works in screen coordinates: the layer's top is the scroll view's top plus the layer's
        // Y, less scrollOffset. A non-sticker, non-text view is read as an ImageView for its
        // rotation.
        int[] location = new int[2];
        scrollContainer.getLocationOnScreen(location);
        final float screenTop = location[1];
        final float stickerWidth = tempView.getWidth();
        final float stickerHeight = tempView.getHeight();
        final float stickerLeft = tempView.getX();
        float stickerTop = screenTop + tempView.getY() - scrollOffset;
        float rotationDegrees = (tempView instanceof StickerView) ? ((StickerView) tempView)
                .getRotation()
                : (tempView instanceof ComponentRepository) ? ((ComponentRepository) tempView)
                        .getRotation()
                        : ((ImageView) tempView).getRotation();
        // postRotate around the layer's center followed by mapRect gives the axis-aligned box
        // around the rotated corners, so a tilted layer's highest corner sets the top.
        Matrix matrix = new Matrix();
        RectF rotatedBounds = new RectF(stickerLeft, stickerTop, stickerLeft
                + stickerWidth, stickerTop + stickerHeight);
        matrix.postRotate(rotationDegrees, stickerLeft + stickerWidth
                / 2.0f, stickerTop + stickerHeight / 2.0f);
        matrix.mapRect(rotatedBounds);
        float stickerYTopPoint = Math.min(rotatedBounds.top, rotatedBounds.bottom);
        // Acts only while the layer is above the scroll view's top and the content is scrolled.
        // Each call scrolls back a quarter of the overshoot and grows the view by the same amount,
        // so an overshoot of 40px scrolls back 10px. When that would pass 0, scrollOffset and the
        // layout params are reset instead.
        if (screenTop > stickerYTopPoint) {
            float difference = (int) (screenTop - stickerYTopPoint);
            try {
                float initialOffset = scrollContainer.getScrollY();
                if (initialOffset > 0) {
                    float nextY = initialOffset
                            - ((int) difference / 4);
                    if (nextY >= 0) {
                        scrollContainer.smoothScrollTo(0, (int) nextY);
                        float newHeight = scrollContainer.getHeight()
                                + difference / 4.0f;
                        scrollContainer.getLayoutParams().height = (int) newHeight;
                        scrollContainer.postInvalidate();
                        scrollContainer.requestLayout();
                    } else {
                        scrollOffset = 0;
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        scrollContainer.setLayoutParams(layParams);
                        scrollContainer.postInvalidate();
                        scrollContainer.requestLayout();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
            }
        }
    }

    // Moves the canvas up so the selected view is not hidden by the edit panel
    public void stickerScrollView(View tempView) {
        if (tempView != null) {
            // Finds the lowest point of the rotated layer on screen, less any current scroll and
            // capped at the scroll view's bottom. It compares that point with the top of the open
            // panel: seekBarContainer for stickers, textEditLayout for text. A non-sticker is cast
            // to ComponentRepository.
            int[] location = new int[2];
            tempView.getLocationOnScreen(location);
            float width = tempView.getWidth(), height = tempView.getHeight();
            boolean isSticker = tempView instanceof StickerView;
            float angle = 0.0f;
            if (isSticker)
                angle = ((StickerView) tempView).getRotation();
            else
                angle = ((ComponentRepository) tempView).getRotation();

            int[] locationLayContainer = new int[2];
            scrollContainer.getLocationOnScreen(locationLayContainer);
            screenY = locationLayContainer[1];
            float stickerLeft = tempView.getX();
            float stickerTop = tempView.getY() + screenY;
            scrollLimit = screenY - DisplayUtils.dpToPx(this, 50.0F);
            Matrix matrix = new Matrix();
            RectF rotatedBounds = new RectF(stickerLeft, stickerTop, stickerLeft
                    + width, stickerTop + height);
            matrix.postRotate(angle, stickerLeft + width / 2.0f, stickerTop
                    + height / 2.0f);
            matrix.mapRect(rotatedBounds);
            float stickerYBottomPoint = Math.max(rotatedBounds.top, rotatedBounds.bottom);
            float scrollDiff = scrollContainer.getScrollY();
            if (scrollDiff > 0) {
                stickerYBottomPoint -= scrollDiff;
            }
            int[] panelLocation = new int[2];
            if (isSticker) {
                seekBarContainer.getLocationOnScreen(panelLocation);
            } else {
                textEditLayout.getLocationOnScreen(panelLocation);
            }
            float lowerY = panelLocation[1];
            if (screenY + scrollContainer.getHeight() < stickerYBottomPoint) {
                stickerYBottomPoint = screenY + scrollContainer.getHeight();
            }
            // When the layer reaches below the panel top, the overlap becomes scrollOffset. If the
            // overlap is under scrollLimit, the scroll view's top less 50dp, the whole container
            // moves up. With screenY 400 and density 3 the limit is 250, and an overlap of 200
            // puts Y at 250 - 200 = 50.
            if (stickerYBottomPoint > lowerY) {
                float scrollOffsetFloat = stickerYBottomPoint - lowerY;
                scrollOffset = (int) scrollOffsetFloat;
                lastScrollOffset = scrollOffset;
                if (scrollOffset < scrollLimit) {
                    float layContainerStartPosition = (screenY - DisplayUtils
                            .dpToPx(this, 50.0F));
                    scrollContainer.setY(layContainerStartPosition
                            - scrollOffset);
                } else {
                    // For a larger overlap, the layout params are reset and the height shrinks by
                    // the part past the limit. A bottom of 1700, a panel top of 1300 and a limit
                    // of 250 give 150, and scrollOffset becomes the old scroll plus 150.
                    int oldScrollY = scrollContainer.getScrollY();
                    RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    scrollContainer.setLayoutParams(layParams);
                    scrollContainer.postInvalidate();
                    scrollContainer.requestLayout();
                    int diff = (int) (stickerYBottomPoint - scrollLimit - lowerY);
                    int newH = scrollContainer.getHeight() - diff;
                    scrollOffset = oldScrollY + diff;
                    scrollContainer.getLayoutParams().height = newH;
                    scrollContainer.postInvalidate();
                    scrollContainer.requestLayout();
                }
                // After layout, a negative Y is clamped to 0 and the back-scroll button is
                // clicked, so the content scrolls to scrollOffset.
                scrollContainer.post(new Runnable() {
                    public void run() {
                        if (scrollContainer.getY() < 0) {
                            scrollContainer.setY(0);
                        }
                        scrollBackButton.performClick();
                    }
                });
            }
        }
    }

}
