/*
 * Runs the picture-template editor. It loads a stored template from PostlabDbHelper, lets the user
 * fill its frames with camera or gallery pictures, lets them add and style texts and stickers and
 * change the background, then saves the result to the gallery or as a new user template. Loading
 * happens in three steps that must run in order: LoadDesignTask builds a plain background bitmap,
 * loadTemplate draws the fixed items on it and sets scaleX and scaleY, and loadComponents uses
 * those factors to add editable layers to canvasLayout and frames to stickerContainer.
 * ImageApplyTask redraws the background later when a color, texture or background image is picked.
 * Each layer's border flag marks it as selected, most tools act on every bordered layer, and
 * several fields are aliases for the same view, assigned at the end of onCreate.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.component.BitmapEffects;
import app.component.ColorFilters;
import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.RepeatTouchListener;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TextInfo;
import app.component.TouchHandler;
import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import app.font.StickerPagerAdapter;
import app.font.TemplateListAdapter;
import app.font.TextBackgroundAdapter;
import app.font.TextGridAdapter;
import app.image.ErrorLogger;
import app.image.FontUtils;
import app.layout.ActionCallback;
import app.layout.ControlsFragment;
import app.layout.PickCallback;
import bottomBar.RecyclerTouchListener;
import listener.ActionListener;
import util.BitmapUtils;
import util.DisplayUtils;
import util.ImageSaver;
import util.PermissionHelper;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.torrolin.postlab.edit_image.CropActivity;
import com.torrolin.postlab.edit_image.PhotoEditor;
import com.torrolin.postlab.utility.BitmapLoadCallback;
import com.torrolin.postlab.utility.GuidelineImageView;
import com.torrolin.postlab.utility.TextActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is its own listener for clicks, seek bars, frame drag-and-drop, layer touch, rotate
 * and scale callbacks, sticker picks and ad actions. Most behaviour therefore enters through the
 * overridden methods near the end and through the anonymous listeners built in onCreate and
 * initViews. State is kept in fields shared by all these entry points, so a field written in one
 * callback is often read in a different one.
 */
public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTouchDownUpListener, View.OnDragListener, PickCallback, ActionCallback, ComponentRepository.OnTextActionListener, StickerView.StickerListener, ActionListener {
    /**
     * Static, so it outlives this instance and any class can read it. onCreate stores the current
     * instance here.
     */
    public static Activity sourceActivity;
    /**
     * Static picture slot shared across instances. backgroundLoadCallback fills it before the crop
     * screen opens, the 9083 result reads and scales it, and a long press on a frame picture loads
     * it from bitmapCache. resetBitmaps("remove"), restoreStickers, pictureLoadCallback and a
     * template-list click set it back to null. The lay_editBottom button opens PhotoEditor only
     * while it is not null, and onDestroy recycles it.
     */
    public static Bitmap pictureBitmap;
    public static Bitmap thumbnailBitmap;
    private View overlayView;
    LinearLayout mainMenuLayout;
    RelativeLayout stickerPanel;
    RelativeLayout shapePanel;
    private Bitmap backgroundBitmap;
    RelativeLayout textPanel;
    private Bitmap textureBitmap;
    RelativeLayout effectsPanel;
    ImageButton closeButton;
    RelativeLayout extraPanel;
    private Animation fadeAnimation;
    RelativeLayout stickerContainer;
    private Animation slideInAnimation;
    RelativeLayout fontPanel;
    Button doneButton;
    RelativeLayout colorPanel;
    private int screenWidth;
    RelativeLayout shadowPanel;
    private int screenHeight;
    RelativeLayout borderPanel;
    public ControlsFragment colorTool;
    RelativeLayout spacingPanel;
    TextBackgroundAdapter textBgAdapter;
    RelativeLayout alignmentPanel;
    BackgroundImageAdapter bgImageAdapter;
    private int viewWidth;
    RelativeLayout rotationPanel;
    BackgroundImageAdapter bgOption;
    private int viewHeight;
    private Animation panelDownAnimation;
    private Animation slideOutAnimation;
    private SeekBar opacitySeekBar;
    ProgressDialog progressDialog;
    private Typeface boldTypeface;
    private SeekBar shadowSeekBar;
    Typeface bodyFont;
    private SeekBar spacingSeekBar;
    /**
     * Canvas size in pixels. onCreate starts from the screen width and the reduced screen height,
     * and initRatioSize then replaces both with the size fitted to the ratio extra. Backgrounds
     * are scaled to this size, and its smaller side is the target when decode sample sizes are
     * chosen.
     */
    float canvasWidth2;
    float canvasHeight2;
    private SeekBar blurSeekBar;
    private SeekBar cornerSeekBar;
    private SeekBar rotationSeekBar;
    View topSpacer;
    PagerSlidingTabStrip tabStrip;
    View bottomSpacer;
    ScrollView scrollView;
    RelativeLayout canvasLayout;
    TextView titleText;
    private RelativeLayout mainLayout;
    private LinearLayout bottomMenu;
    /**
     * Permission launcher registered in onCreate. Its result goes to checkGalleryPermission, which
     * opens the gallery once IMAGE access is held.
     */
    private ActivityResultLauncher galleryLauncher;
    TextView subtitleText;
    private LinearLayout textMenu;
    /**
     * Permission launcher whose result goes to checkCameraPermission, which opens the camera once
     * CAMERA access is held.
     */
    private ActivityResultLauncher cameraLauncher;
    private RelativeLayout editorLayout;
    private LinearLayout stickerMenu;
    private ActivityResultLauncher cropLauncher;
    ImageButton undoButton;
    private boolean permissionRequested;
    ImageButton redoButton;
    private RelativeLayout layersPanel;
    ImageButton layersButton;
    private RelativeLayout backgroundPanel;
    private RelativeLayout texturePanel;
    LinearLayout colorOptionsLayout;
    GuidelineImageView guidelineView;
    private RelativeLayout gradientPanel;
    LinearLayout fontOptionsLayout;
    String templateName;
    private RelativeLayout framePanel;
    LinearLayout shadowOptionsLayout;
    private RelativeLayout filterPanel;
    Button applyButton;
    private RelativeLayout adjustPanel;
    FrameLayout contentFrame;
    boolean isTextSelected;
    private RelativeLayout cropPanel;
    private RelativeLayout workspaceLayout;
    private LineColorPicker textColorPicker;
    private RelativeLayout canvasLayout2;
    private LineColorPicker shadowColorPicker;
    ImageView mainImage;
    ImageView previewImage;
    LinearLayout opacityOptionsLayout;
    private LineColorPicker bgColorPicker;
    ImageView selectedView;
    LinearLayout spacingOptionsLayout;
    private LineColorPicker borderColorPicker;
    private RecyclerView fontRecycler;
    LinearLayout alignOptionsLayout;
    private RecyclerView bgRecycler;
    LinearLayout rotationOptionsLayout;
    private RecyclerView textureRecycler;
    LinearLayout borderOptionsLayout;
    private RecyclerView textBgRecycler;
    LinearLayout blurOptionsLayout;
    LinearLayout cornerOptionsLayout;
    LinearLayout effectOptionsLayout;
    LinearLayout layerOptionsLayout;
    /**
     * True while TextActivity is open to edit an existing text. editLastText sets it, and the 908
     * result then replaces the TextInfo of the top child of canvasLayout instead of adding a new
     * text view. Both an OK result and a cancelled result clear it again.
     */
    private boolean changed = false;
    SeekBar activeSeekBar = null;
    private Bitmap croppedBitmap = null;
    /**
     * Ratio of the drawn bitmap's width to the template design width. drawStickersOnBitmap and
     * drawAllItemsOnBitmap write it; drawSticker, addComponentView and loadComponents read it. For
     * a design 1080 px wide drawn on a 540 px bitmap it is 0.5. It only fits the current template
     * after one of the two draw methods has run for it.
     */
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Frame pictures, keyed by the Integer tag of each frame's picture view. addComponentView sets
     * that tag to the frame's component id. resetBitmaps, restoreStickers and saveStickers treat a
     * missing or null entry as an empty frame.
     */
    HashMap bitmapCache = new HashMap<>();
    HashMap stickerCache = new HashMap<>();
    /**
     * Frame ids, in the order their pictures came from indexBitmapCache or pictureUris.
     * LoadDesignTask reads it by position to carry those pictures to the same frame indexes of the
     * next template.
     */
    private ArrayList cacheKeys = new ArrayList<>();
    int selectedPosition = 0;
    /**
     * Hex swatches used by the color list and all four LineColorPickers. The color list click
     * indexes this array by position, so order and length decide which color each position gives.
     */
    String[] presetColors = new String[]{"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700", "#daa520", "#e1aa24", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333", "#ff0033", "#cc0033", "#0084bd", "#1094cc", "#21a8d9", "#4ecbde"};
    /**
     * Name or value of the current background, as it will be saved with a template: a background
     * or texture name, or for a color its decimal int from String.valueOf. LoadDesignTask reads a
     * color back with Integer.parseInt, so white is stored as "-1". saveAsTemplate replaces it
     * with a file path for user pictures.
     */
    private String bgName = "";
    /**
     * Texture in use, or empty when the background is not a texture. The texture size bar redraws
     * only while this is set and shows a warning toast otherwise.
     */
    private String currentTextureName = "";
    /**
     * Start color of showColorDialog. applyColor(int) updates it each time a background color is
     * applied.
     */
    private int selectedColor = -1;
    /**
     * Kind of background, read by saveAsTemplate: 1 is a user picture, 2 a color, 3 a texture and
     * 4 a background image. They are saved as USER_IMAGE, COLOR, TEXTURE and BG_IMAGE, and
     * LoadDesignTask maps them back the same way.
     */
    private int actionType = 4;
    /**
     * Template currently loaded, set by LoadDesignTask. Its width and height are the design size
     * the scale factors divide by, and its IS_SQUARE flag, type and id steer background drawing
     * and saving. It is null until the first load, and onDestroy clears it.
     */
    private TemplateItem canvasSizeHelper = null;
    /**
     * Alpha from 0 to 255 for previewImage, which shows the BitmapEffects.applyBlur copy of the
     * background. It is loaded from the template and changed by blurSeekBar.
     */
    private int blurProgress = 0;
    /**
     * Third argument of every BitmapEffects.applyBlur call in this class.
     */
    private int imageCorner = 100;
    int currentAlpha = 80;
    /**
     * Picture view that started the current drag. onDrag reads this field on drop rather than the
     * drag event's local state.
     */
    private View draggedView = null;
    boolean isEditing = false;
    /**
     * The five text tool tab headers, filled in initViews. highlightTab walks all five, so it must
     * not run before initViews has set them.
     */
    private View[] tabViews = new View[5];
    String selectedFont = "";
    String bgColorHex = "0";
    /**
     * Gravity code that openTextEditor sends with every new text. alignAllText uses the same L, R
     * and C codes.
     */
    String textGravity = "C";
    int lastTextColor = -1;
    int shadowColor = Color.BLACK;
    int shadowProgress = 0;
    int textAlpha = 100;
    int bgDrawableIndex = 0;
    int bgColor = 0;
    float textRotation = 0.0F;
    String[] textBgNames = {"btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5", "btxt6", "btxt7", "btxt8", "btxt9", "btxt10",
            "btxt11", "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17", "btxt18", "btxt19", "btxt20",
            "btxt21", "btxt22", "btxt23", "btxt24"};
    /**
     * Color last given to a text through the txtColor branch of applyColor. It seeds the text
     * color picker and the btn_txtColor dialog, and it is sent to the pick-color screen.
     */
    int currentTextColor = Color.parseColor("#ffffff");
    /**
     * Color last given to a sticker through the stkr branch of applyColor. It seeds the
     * btn_txtColor1 dialog, the stkr pick-color request and the first shadowColorPicker selection.
     */
    int backgroundColorValue = Color.parseColor("#ffffff");
    /**
     * Position, in FontUtils.backgroundNames or textureNames, of a locked item the user tapped. It
     * survives the PremiumActivity round trip so that the 1111 result can apply that item through
     * applyBackground or removeTexture.
     */
    int bgIndex = 0;
    /**
     * Picture Uris from the arrayListUri extra. addComponentView reads them by frame index when a
     * frame has no saved path and no carried-over picture. Their count also picks the templates
     * that have that many SHAPE components.
     */
    ArrayList pictureUris = new ArrayList();
    private View lastSelectedView = null;
    PostLabApplication appInstance = null;
    /**
     * True between onTouchMove and the next onTouchUp or onTouchDown. stickerScrollView does not
     * scroll down while it is set.
     */
    private boolean isMoving = false;
    /**
     * Chooses the bitmap callback in onActivityResult: true sends camera and gallery results to
     * backgroundLoadCallback, false sends them to pictureLoadCallback. The background tab's camera
     * and gallery buttons set it true, and the frame source dialog sets it false.
     */
    private boolean pickingBackground = false;
    float pictureRotation = 0.0F;
    /**
     * Click on an empty frame placeholder. It stores the view so pictureLoadCallback knows which
     * frame to fill, then opens the camera-or-gallery choice.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            CreatePictureActivity.this.selectedView = (ImageView) v;
            CreatePictureActivity.this.showImageSourceDialog(1);
        }
    };
    /**
     * When a frame picture is pressed, stores it in selectedView so that later double taps and
     * picked pictures target that frame. Release does nothing.
     */
    TouchHandler.OnTouchDownUpListener touchCallback = new TouchHandler.OnTouchDownUpListener() {
        public void onTouchCallback(View v) {
            CreatePictureActivity.this.selectedView = (ImageView) v;
        }

        public void onTouchUpCallback(View v) {
        }
    };
    boolean isPendingSave = false;
    /**
     * Set by the save-as-template worker once the template row is written.
     */
    private boolean templateSaved = false;
	RelativeLayout stickerLayer;
	RelativeLayout bgOptionsPanel;
	
	RelativeLayout bgImageLayout;
	private LinearLayout bottomBar2;
	private RelativeLayout galleryTab;
	private RelativeLayout backgroundTab;
	private LinearLayout bgPicker;
	RelativeLayout imageLayout;
	ImageButton textButton, stickerButton, bgButton, resourceButton;
	LinearLayout toolStrip;
	private LinearLayout editLayout;
	private RecyclerView textureList, colorList, templateList;
	
	TextGridAdapter fontAdapter;
	/**
	 * Text alpha bar (seekBar2). syncBorderedViewProgress, selectView and showPanelsForView set it
	 * from the selected layer, and each change also runs the seekBar2 branch of onProgressChanged,
	 * which updates savedSeekProgress.
	 */
	SeekBar progressSeekBar=null;
	private RelativeLayout backgroundLayout;
	private Bitmap previewBitmap;
	private Bitmap canvasBitmap;
	private Animation animationOut;
	/**
	 * Size of the scaled canvas bitmap, set in loadTemplate. The drag check in createTouchListener
	 * limits touch coordinates by it.
	 */
	private int canvasWidth, canvasHeight;
	/**
	 * Flag passed to PermissionHelper.showPermissionDialog. It is set true after the first such
	 * dialog, from the permission callbacks or from the save-as-picture branch.
	 */
	private boolean isDirty;
	ImageView backgroundView;
	private RelativeLayout canvasArea;
	HashMap componentMap = new HashMap<>();
	private RelativeLayout layerPanel;
	private RelativeLayout toolPanel;
	TextView hintText;
		
	private Animation slideInAnimation2;
	/**
	 * Permission launcher for saving as a picture. Its result goes to checkImagePermission, which
	 * renders and saves once IMAGE access is held.
	 */
	private ActivityResultLauncher cameraLauncher2;
	private SeekBar alphaSeekBar2,alphaSeekBar3;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * Scroll target used by btn_bck1. stickerRemoveScrollViewPosition resets it to 0.
	 */
	int scrollOffset;
    RelativeLayout canvasContainer;
    /**
     * Tag of the frame picture that was last long-pressed. onBitmapChanged stores the edited
     * pictureBitmap under this key.
     */
    private int selectedImageIndex;
    RelativeLayout backgroundToolsPanel;
    RelativeLayout bgPanel;
    RelativeLayout artTabView;
    BackgroundImageAdapter textureAdapter;
    RelativeLayout bgTab;
    BackgroundImageAdapter rightTool;
    private SeekBar alphaSeekBar;
    private SeekBar borderSeekBar;
    private ViewPager viewPager;
    private SeekBar backgroundAlphaSeekBar;
    private StickerPagerAdapter pagerAdapter;
    private LinearLayout textOptionsBar;
    private RelativeLayout bottomBarLayout;
    private LinearLayout backgroundOptionsBar;
    /**
     * Assigned at the end of onCreate to the same view as backgroundPanel2 and resContainer, so
     * showing or hiding it under any of the three names affects one panel.
     */
    private RelativeLayout colorPanel2;
    HashMap layerMap = new HashMap();
    int currentPage = 0;
    boolean isUpdated = false;
    String textBgDrawable = "0";
    int textColor = -1;
    int textBgColor = 0;
    int stickerColor = Color.parseColor("#ffffff");
    int aspectWidth = 3;
    int aspectHeight = 4;
    int selectedRatio = 0;
    LinearLayout bottomBar;
    RelativeLayout colorOpacityLayout;
    RelativeLayout bottomLayout;
    RelativeLayout stickerLayerE;
    RelativeLayout stickerTabStub;
    String pendingName;
    LinearLayout editLayoutStub;
    Button doneButton2;
    FrameLayout frameContainer;
    LinearLayout fontsPanel;
    LinearLayout colorsPanel;
    private LineColorPicker bgColorPicker2;
    LinearLayout opacityLayout;
    LinearLayout backgroundOptionsPanel;
    LinearLayout alignLayout;
    LinearLayout opacityPanel;
    LinearLayout shadowLayout;
    LinearLayout bgLayout;
    String templateMode;
    LinearLayout fontLayout;
    /**
     * Pictures from the previous template, keyed by frame index 0, 1, 2 and so on. LoadDesignTask
     * fills it, addComponentView uses an entry for the frame at the same index, and the last frame
     * of a batch clears it.
     */
    HashMap indexBitmapCache = new HashMap<>();
    int selectedIndex = -1;
    int backgroundColor = 0;
    ColorPickerAdapter bgAdapter;
    private View activeView = null;
    int bgAlphaProgress = 0;
    boolean hasTextSelected;
    /**
     * Result of the last gallery save. It is written on the save thread and read in the dismiss
     * listener and in onShareRequested.
     */
    private ImageSaver.SaveResult saveResult;
    String aspectRatio;
    private RelativeLayout cropLayout;
    private RelativeLayout tabTexture;
    private RelativeLayout backgroundPanel2;
    private RelativeLayout colorLayer;
    /**
     * Picked background picture scaled to the canvas, before the fixed items are drawn over it.
     * onDestroy recycles it.
     */
    private Bitmap backgroundBitmap2 = null;
    /**
     * Set in onCreate. It receives pictures meant for a frame.
     */
    private BitmapLoadCallback pictureLoadCallback;
    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    /**
     * Set in onCreate. It receives pictures meant for the background and sends them on to
     * CropActivity.
     */
    private BitmapLoadCallback backgroundLoadCallback;
    RelativeLayout stickerTab, containerLayout;
    private RelativeLayout colorPanel3, colorTab, textureTab;
    float bgOpacity = 0;
    private RelativeLayout bgLayer;
    /**
     * Capture of canvasLayout2 taken just before PickColorImageActivity opens. It is static, so
     * any class can reach it, and onDestroy recycles it.
     */
    public static Bitmap backgroundSnapshot;
    RelativeLayout canvasLayout4;
    RelativeLayout canvasLayout3;
    RelativeLayout textTabLayout;
    private RelativeLayout resContainer;
    LinearLayout toolsLayout;
    LinearLayout shapesLayout;
    boolean isPremium;
    ImageView backgroundImage;
    LinearLayout textToolsLayout;
    private RecyclerView bgTabList;
    private TemplateListAdapter adapter;
    /**
     * Templates in the template list. onCreate loads them according to templateMode,
     * saveAsTemplate reloads the user list after a save, and list clicks index it by position.
     */
    private List<TemplateItem> items = new ArrayList<TemplateItem>();
    private RelativeLayout optionLayout, toolLayout, menuLayout;
    private SeekBar seekBar;
    /**
     * When true, onResume skips the subscription check.
     */
    boolean skipResumeCheck;
    /**
     * Last text alpha set through seekBar2. A non-zero value is put back into the bar when a text
     * panel opens or a frame picture is touched.
     */
    private int savedSeekProgress;
    /**
     * Working bitmap of ImageApplyTask's bg branch: decoded, cropped to the ratio and scaled
     * before the fixed items are drawn on it.
     */
    private Bitmap sourceBitmap;
    private RelativeLayout effectPanel;
    private RelativeLayout optionsPanel;
    private ActivityResultLauncher pickerLauncher;

    private boolean isModified = false;
    private boolean isLoaded = false;

    /**
     * Switches the background to a flat color. It records the color as bgName with actionType 2,
     * clears the texture name, hides the texture panel, and lets ImageApplyTask redraw. The color
     * branch of that task ignores the name argument and takes its size from the current
     * backgroundBitmap, so a background must already be loaded.
     */
    private void applyColor(int color) {
        this.bgName = String.valueOf(color);
        this.actionType = 2;
        this.currentTextureName = "";
        extraPanel.setVisibility(View.GONE);
        this.selectedColor = color;
        // bgIndex must be a valid index into FontUtils.textureNames.
        new ImageApplyTask(FontUtils.textureNames[this.bgIndex], this.previewImage, "color", color).execute(new String[]{""});
    }

    /**
     * The chosen font is kept in selectedFont. It is applied only to text views whose border is
     * showing, so with none showing nothing on the canvas changes.
     */
    private void applyTextFont(String fontName) {
        this.selectedFont = fontName;
        // Only children of canvasLayout are searched, so stickers and frame pictures are never
        // given a font.
        int childCount = canvasLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = canvasLayout.getChildAt(i);
            if (view instanceof ComponentRepository) {
                ComponentRepository textView = (ComponentRepository) view;
                if (textView.getBorderVisbilty()) {
                    textView.setTextFont(fontName);
                }
            }
        }
    }

    /**
     * Adds a new sticker in a 200 dp square centred on canvasLayout2. Its top-left corner is half
     * the canvas size minus 100 dp on each axis; with a 1080 px wide canvas and 100 dp equal to
     * 300 px, x is 240. It starts at full opacity with hue 1, which drawSticker treats as no color
     * filter, and with its border shown so it becomes the selection.
     */
    private void addSticker(String path, String colorScheme) {
        final ComponentInfo stickerInfo = new ComponentInfo();
        stickerInfo.setPosX((float) ((this.canvasLayout2.getWidth() / 2) - DisplayUtils.dpToPx(this, 100.0f)));
        stickerInfo.setPosY((float) ((this.canvasLayout2.getHeight() / 2) - DisplayUtils.dpToPx(this, 100.0f)));
        stickerInfo.setWidth(DisplayUtils.dpToPx(this, 200.0f));
        stickerInfo.setHeight(DisplayUtils.dpToPx(this, 200.0f));
        stickerInfo.setRotation(0.0f);
        stickerInfo.setResId(path);
        stickerInfo.setOrder(0);
        stickerInfo.setStcOpacity(100);
        stickerInfo.setStcHue(1);
        stickerInfo.setType("STICKER");
        stickerInfo.setColorType(colorScheme);
        stickerInfo.setIsUnlocked(1);
        stickerInfo.setEditable("Edit");
        stickerInfo.setScaleXY(0.0f);
        final StickerView imageView = new StickerView(this);
        // The color scheme is kept both as the view tag and as the stored color type. drawSticker
        // later reads the color type to pick white tinting or hue filtering.
        imageView.setTag(colorScheme);
        imageView.setMainSize(this.canvasLayout2.getWidth(), this.canvasLayout2.getHeight());
        imageView.setComponentInfo(stickerInfo);
        canvasLayout.addView(imageView);
        imageView.setListener(this);
        imageView.setBorderVisibility(true);
        // Posted so the panels open after the new view has been measured; stickerScrollView needs
        // its real size.
        imageView.post(new Runnable() {
            public void run() {
                CreatePictureActivity.this.showPanelsForView(imageView);
            }
        });
    }

    /**
     * Despite the name, applies the texture at bgIndex. It clears frame borders and pictureBitmap,
     * sets actionType 3, clears the color and background list highlights, stores the texture as
     * the current one and redraws through ImageApplyTask. The 1111 result calls it once a locked
     * texture is unlocked or rewarded.
     */
    private void removeTexture() {
        resetBitmaps("remove");
        this.bgName = FontUtils.textureNames[this.bgIndex];
        this.actionType = 3;
        this.bgAdapter.selectItem("");
        this.bgOption.selectItem("");
        this.currentTextureName = FontUtils.textureNames[this.bgIndex];
        new ImageApplyTask(FontUtils.textureNames[this.bgIndex], this.previewImage, "texture", 0).execute(new String[]{""});
    }

    /**
     * Opens TextActivity for a new text with request code 908. The box is a 200 dp square centred
     * on canvasLayout, the text is empty and rotation is 0. The style fields come from the last
     * text on the canvas found by findTextInfo, so a new text starts with the previous text's
     * font, colors, shadow and background.
     */
    private void openTextEditor() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        TextInfo info = findTextInfo();
        bundle.putFloat("X", (float) ((this.canvasLayout.getWidth() / 2) - DisplayUtils.dpToPx(this, 100.0f)));
        bundle.putFloat("Y", (float) ((this.canvasLayout.getHeight() / 2) - DisplayUtils.dpToPx(this, 100.0f)));
        bundle.putInt("wi", DisplayUtils.dpToPx(this, 200.0f));
        bundle.putInt("he", DisplayUtils.dpToPx(this, 200.0f));
        bundle.putString("text", "");
        // With no existing text info, the defaults are white text (-1), full alpha 100, an opaque
        // black shadow with no spread, and no background.
        if (info == null) {
            bundle.putString("fontName", "");
            bundle.putInt("tColor", -1);
            bundle.putInt("tAlpha", 100);
            bundle.putInt("shadowColor", Color.BLACK);
            bundle.putInt("shadowProg", 0);
            bundle.putString("bgDrawable", "0");
            bundle.putInt("bgColor", 0);
            bundle.putInt("bgAlpha", 255);
            bundle.putFloat("rotation", 0.0f);
        } else {
            bundle.putString("fontName", info.getFontName());
            bundle.putInt("tColor", info.getTextColor());
            bundle.putInt("tAlpha", info.getTextAlpha());
            bundle.putInt("shadowColor", info.getShadowColor());
            bundle.putInt("shadowProg", info.getShadowProg());
            bundle.putString("bgDrawable", info.getBgDrawable());
            bundle.putInt("bgColor", info.getBgColor());
            bundle.putInt("bgAlpha", info.getBgAlpha());
            bundle.putFloat("rotation", 0.0f);
        }
        bundle.putString("gravity", this.textGravity);
        intent.putExtras(bundle);
        startActivityForResult(intent, 908);
    }

    /**
     * Confirms leaving the screen. The view with id yes is labelled with the no string and only
     * dismisses. The view with id no is labelled yes; it hides both layer containers and finishes
     * the activity.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView headerView = dialog.findViewById(R.id.header_text);
        headerView.setTypeface(this.bodyFont);
        TextView messageView = dialog.findViewById(R.id.msg);
        messageView.setTypeface(this.boldTypeface);
        final TextView stayButton = dialog.findViewById(R.id.yes);
        stayButton.setTypeface(this.boldTypeface);
        TextView leaveButton = dialog.findViewById(R.id.no);
        leaveButton.setTypeface(this.boldTypeface);
        Resources resources = getResources();
        headerView.setText(resources.getString(R.string.alert));
        messageView.setText(resources.getString(R.string.exitAddquotePage));
        leaveButton.setText(resources.getString(R.string.yes));
        stayButton.setText(resources.getString(R.string.no));
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 23)
            public void onClick(View v) {
                dialog.dismiss();
                CreatePictureActivity.this.stickerContainer.setVisibility(View.INVISIBLE);
                CreatePictureActivity.this.canvasLayout.setVisibility(View.INVISIBLE);
                CreatePictureActivity.this.finish();
            }
        });
        stayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }


    /**
     * Returns a copy of snapshotBitmap with the template's non-editable stickers and shapes drawn
     * on it in ascending order. It also sets scaleX and scaleY from the bitmap size against
     * canvasSizeHelper, which must already hold the template. Items are keyed by getOrder(), so of
     * two with the same order only the later one is drawn. Any Exception or Error returns null,
     * and every caller treats null as a failed background.
     */
    private Bitmap drawStickersOnBitmap(Bitmap snapshotBitmap, int backgroundId) {
        try {
            PostlabDbHelper postlabDbHelper = PostlabDbHelper.getInstance(getApplicationContext());
            ArrayList allComponents = postlabDbHelper.getComponentsByEditable(backgroundId, "NotEdit");
            // The helper is closed as soon as both lists are read; everything after this works on
            // the in-memory lists.
            postlabDbHelper.close();
            HashMap componentMap = new HashMap();
            for (int i = 0; i < allComponents.size(); i++) {
                ComponentInfo componentInfo = (ComponentInfo) allComponents.get(i);
                componentMap.put(componentInfo.getOrder(), componentInfo);
            }
            // Components are drawn in the order of their keys, scaled from the design size to the bitmap size
            List keysList = new ArrayList(componentMap.keySet());
            Collections.sort(keysList);
            int totalComponentsCount = keysList.size();
            float originalWidth = this.canvasSizeHelper.getWidth();
            float originalHeight = this.canvasSizeHelper.getHeight();
            float scaledWidth = (float) snapshotBitmap.getWidth();
            float scaledHeight = (float) snapshotBitmap.getHeight();
            // For a design 1080 px wide drawn on a 720 px bitmap, scaleX is 720 / 1080 = 0.667,
            // and every stored position and size is multiplied by it in drawSticker.
            this.scaleX = scaledWidth / originalWidth;
            this.scaleY = scaledHeight / originalHeight;
            // A new bitmap of the same size and config is drawn on, so snapshotBitmap itself stays
            // unchanged for its owner.
            Bitmap resultBitmap = Bitmap.createBitmap(snapshotBitmap.getWidth(), snapshotBitmap.getHeight(), snapshotBitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(snapshotBitmap, 0.0f, 0.0f, null);
            // Keys were sorted above, so lower orders are drawn first and higher orders land on
            // top of them.
            for (int i2 = 0; i2 < totalComponentsCount; i2++) {
                Object itemObject = componentMap.get(keysList.get(i2));
                if (itemObject instanceof ComponentInfo) {
                    if (((ComponentInfo) itemObject).getType().equals("STICKER")) {
                        drawSticker(canvas, (ComponentInfo) itemObject, "STICKER");
                    } else {
                        drawSticker(canvas, (ComponentInfo) itemObject, "SHAPE");
                    }
                }
            }
            return resultBitmap;
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            new ErrorLogger().log(ex, "Exception");
            return null;
        }
    }

    /**
     * Shows the resource container and slides in colorPanel2, which is the same view as
     * resContainer after onCreate's aliasing.
     */
    private void showResourcePanel() {
        resourceButton.setBackgroundResource(R.drawable.textlib_decdwn);
        canvasContainer.setVisibility(View.VISIBLE);
        colorPanel2.startAnimation(slideInAnimation2);
    }

    /**
     * Builds the final picture from the stored items of one background. Texts and components share
     * one map keyed by getOrder(), so a component whose key equals a text's key replaces that text,
     * and of two items with the same key the one loaded later wins. Only ComponentInfo entries
     * reach drawSticker; TextInfo entries only take part in the key ordering. Returns null on any
     * Exception or Error, including an OutOfMemoryError from createBitmap, so callers must handle
     * null.
     */
    private Bitmap drawAllItemsOnBitmap(Bitmap snapshotBitmap, int backgroundId) {
        try {
            PostlabDbHelper postlabDbHelper = PostlabDbHelper.getInstance(getApplicationContext());
            ArrayList allTexts = postlabDbHelper.getTextsByEditable(backgroundId, "NotEdit");
            ArrayList allComponents = postlabDbHelper.getComponentsByEditable(backgroundId, "NotEdit");
            postlabDbHelper.close();
            HashMap textMap = new HashMap();
            for (int i = 0; i < allTexts.size(); i++) {
                TextInfo textInfo = (TextInfo) allTexts.get(i);
                textMap.put(textInfo.getOrder(), textInfo);
            }
            for (int i2 = 0; i2 < allComponents.size(); i2++) {
                ComponentInfo componentInfo = (ComponentInfo) allComponents.get(i2);
                textMap.put(componentInfo.getOrder(), componentInfo);
            }
            List keysList = new ArrayList(textMap.keySet());
            Collections.sort(keysList);
            int totalItemsCount = keysList.size();
            float originalWidth = this.canvasSizeHelper.getWidth();
            float originalHeight = this.canvasSizeHelper.getHeight();
            float scaledWidth = (float) snapshotBitmap.getWidth();
            float scaledHeight = (float) snapshotBitmap.getHeight();
            // These factors are read again when loadComponents runs after the out animation, so
            // editable layers line up with the items drawn here.
            this.scaleX = scaledWidth / originalWidth;
            this.scaleY = scaledHeight / originalHeight;
            Bitmap resultBitmap = Bitmap.createBitmap(snapshotBitmap.getWidth(), snapshotBitmap.getHeight(), snapshotBitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(snapshotBitmap, 0.0f, 0.0f, null);
            for (int i3 = 0; i3 < totalItemsCount; i3++) {
                Object itemObject = textMap.get(keysList.get(i3));
                if (itemObject instanceof ComponentInfo) {
                    if (((ComponentInfo) itemObject).getType().equals("STICKER")) {
                        drawSticker(canvas, (ComponentInfo) itemObject, "STICKER");
                    } else {
                        drawSticker(canvas, (ComponentInfo) itemObject, "SHAPE");
                    }
                }
            }
            return resultBitmap;
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            new ErrorLogger().log(ex, "Exception");
            return null;
        }
    }

    /**
     * Shown when saving to the gallery failed; msg is the error text from ImageSaver. The report
     * button opens a mail app through a mailto SENDTO intent addressed to the app's email string.
     * The body holds the error, a do-not-edit notice and DisplayUtils device info. When no app can
     * handle the intent, the exception is only logged.
     */
    private void showSendErrorDialog(String msg) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView headerView = dialog.findViewById(R.id.header_text);
        headerView.setTypeface(this.bodyFont);
        TextView messageView = dialog.findViewById(R.id.msg);
        messageView.setTypeface(this.boldTypeface);
        final TextView reportButton = dialog.findViewById(R.id.yes);
        reportButton.setTypeface(this.boldTypeface);
        TextView dismissButton = dialog.findViewById(R.id.no);
        dismissButton.setTypeface(this.boldTypeface);
        Resources resources = getResources();
        headerView.setText(resources.getString(R.string.no_internet));
        messageView.setText(new StringBuilder().append(getResources().getString(R.string.save_err)).append(" ").append(getResources().getString(R.string.bg)).append(". ").append(getResources().getString(R.string.report_msg)).toString());
        dismissButton.setText(resources.getString(R.string.no1));
        reportButton.setText(resources.getString(R.string.report));
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 23)
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", new String[]{CreatePictureActivity.this.getResources().getString(R.string.email_id)});
                intent.putExtra("android.intent.extra.SUBJECT", new StringBuilder().append(CreatePictureActivity.this.getResources().getString(R.string.app_name)).append(" V1.5 8").toString());
                intent.putExtra("android.intent.extra.TEXT", new StringBuilder().append(CreatePictureActivity.this.getResources().getString(R.string.save_err)).append(" ").append(CreatePictureActivity.this.getResources().getString(R.string.bg)).append(".\n\n").append(msg).append("\n\n").append(CreatePictureActivity.this.getResources().getString(R.string.do_not_edit_info)).append("\n").append(DisplayUtils.getDeviceInfo(CreatePictureActivity.this)).toString());
                try {
                    CreatePictureActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    new ErrorLogger().log(ex, "Exception");
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

	/**
	 * Saves the current design as a new USER template on a worker thread. It writes a thumbnail
	 * file and a template row, then the non-editable components and frame pictures through
	 * saveStickers, then texts and stickers through saveLayers. The outcome is recorded in
	 * templateSaved, which the progress dialog's dismiss listener reads on the UI thread to show
	 * an error toast or a confirmation.
	 */
	private void saveAsTemplate() {
		// The square flag is copied from canvasSizeHelper, so nothing is saved until a template
		// has been loaded.
		if (canvasSizeHelper == null)
			return;
		templateSaved = false;

		// For the thumbnail only, the watermark is hidden and restoreStickers(false) hides frame
		// images that have no picture. Afterwards the watermark gets its previous visibility and
		// restoreStickers(true) shows every frame image again.
		int prevHintVisibility = hintText.getVisibility();
		hintText.setVisibility(View.GONE);
		restoreStickers(false);
		Bitmap thumbBitmap = captureViewBitmap(canvasLayout2);
		restoreStickers(true);
		hintText.setVisibility(prevHintVisibility);

		ProgressDialog progressDialog = ProgressDialog.show(this, "",
				DisplayUtils.getStyledText(this, boldTypeface, R.string.plzwait), true);
		progressDialog.setCancelable(false);

		new Thread(new Runnable() {
			@Override public void run() {
				// The name is made unique with the current time in milliseconds.
				String thumbName = "Thumb_" + System.currentTimeMillis() + ".png";
				String thumbPath = null;

				try {
					thumbPath = ImageSaver.saveImage(CreatePictureActivity.this, thumbBitmap, thumbName, "Thumbnail", new ErrorLogger());
				} catch (IOException e) {
					e.printStackTrace();
					new ErrorLogger().log(e, "Exception");
				}
				// If the thumbnail write fails, no record is inserted. The dialog is still
				// dismissed, and the dismiss listener below then shows the error.
				if (thumbPath != null) {
					TemplateItem t = new TemplateItem();
					t.setFrameUri("");
					t.setThumbUri(thumbPath);
					t.setType("USER");
					t.setIsSquare(canvasSizeHelper.getIsSquare());

					// The saved design size is the on-screen canvas size, so a later load of this
					// template computes scaleX and scaleY against these values.
					t.setWidth(canvasLayout2.getWidth());
					t.setHeight(canvasLayout2.getHeight());

					// Texture size comes from alphaSeekBar2 and the blur alpha from alphaSeekBar3,
					// which is blurSeekBar after the onCreate aliases.
					t.setTextureProgress(alphaSeekBar2.getProgress());
					t.setResAddress(bgName);
					t.setBlurProgress(alphaSeekBar3.getProgress());

					if (actionType == 1) {
						// For a user picture, the current backgroundBitmap is written to its own
						// file, and that path replaces bgName as the resource address
						// LoadDesignTask will load.
						String bgFileName = "Background_" + System.currentTimeMillis() + ".png";
						String bgPath = null;
						try {
							bgPath = ImageSaver.saveImage(CreatePictureActivity.this, backgroundBitmap, bgFileName, "Background", new ErrorLogger());
						} catch (IOException e) {
							e.printStackTrace();
							new ErrorLogger().log(e, "Exception");
						}
						t.setResAddress(bgPath);
						t.setBgType("USER_IMAGE");
						Log.i("testing","Copy Path : "+bgPath);
					}
					if (actionType == 2) t.setBgType("COLOR");
					if (actionType == 3) t.setBgType("TEXTURE");
					if (actionType == 4) t.setBgType("BG_IMAGE");

					t.setFieldOne(0);
					t.setFieldTwo(0);

					t.setFieldThree("");
					t.setFieldFour("");
					PostlabDbHelper db = PostlabDbHelper.getInstance(getApplicationContext());
					// The returned id becomes the template id of every component and text row
					// written below. templateSaved is set true only when it is not -1.
					long templateId = db.insertTemplate(t, null);

					// saveStickers returns how many non-editable components it read. saveLayers
					// starts text and sticker orders at that count, so no two saved items share an
					// order key and none overwrites another when they are loaded into one map.
					int ret=saveStickers(templateId, db);
					saveLayers(templateId, db, ret);

					// In user template mode the list is read again inside the worker, so the new
					// template appears when the adapter is rebuilt on the UI thread.
					if (templateMode.equals("userTemplate")) {
						items = db.getTemplatesByTypeDesc("USER");
					}
					db.close();
					thumbBitmap.recycle();
					templateSaved = templateId != -1;
				}
				// The dialog is dismissed on every path, including a failed thumbnail write, so
				// the listener below always runs.
				progressDialog.dismiss();
			}
		}).start();

		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface ddd) {
				if (!templateSaved) {
					Toast.makeText(CreatePictureActivity.this, getResources().getString(R.string.save_err), Toast.LENGTH_SHORT).show();
					return;
				}
				// The template list gets a new adapter over the reloaded items, with the first
				// position selected.
				if (templateMode.equals("userTemplate")) {
					adapter = new TemplateListAdapter(CreatePictureActivity.this, items);
					fontRecycler.setAdapter(adapter);
					adapter.setSelectedIndex(0);
				}
				final Dialog dialog = new Dialog(CreatePictureActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
				dialog.setContentView(R.layout.exitalert_dialog);
				dialog.setCancelable(true);
				TextView header_textView = (TextView) dialog.findViewById(R.id.header_text);
				header_textView.setTypeface(bodyFont);
				TextView msgView = (TextView) dialog.findViewById(R.id.msg);
				msgView.setTypeface(boldTypeface);
				TextView yesBtn = (TextView) dialog.findViewById(R.id.yes);
				yesBtn.setTypeface(boldTypeface);
				TextView noBtn = (TextView) dialog.findViewById(R.id.no);
				noBtn.setTypeface(boldTypeface);
				Resources res = getResources();
				header_textView.setText(res.getString(R.string.save_title));
				msgView.setText(res.getString(R.string.save_msg));
				noBtn.setText(res.getString(R.string.ok));
				yesBtn.setVisibility(View.GONE);
				noBtn.setOnClickListener(new View.OnClickListener() {
					@RequiresApi(api = Build.VERSION_CODES.M)
					@Override public void onClick(View view) {
						// Outside selectTemplate mode, pressing OK sets isChanged in the default
						// shared preferences and commits it synchronously.
						if (!templateMode.equals("selectTemplate")) {
							prefsEditor.putBoolean("isChanged", true);
							prefsEditor.commit();
						}
						dialog.dismiss();
					}
				});
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
				dialog.show();
			}
		});
	}
	
	private void showFragment(Fragment fragment) {
		// The fragment replaces whatever lay_container held and is registered under the tag
		// "fragment".
		getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, fragment, "fragment").commit();
	}
	
	/**
	 * Offers three choices: save as picture, save as template, or cancel. Saving as a picture
	 * needs IMAGE access. When it is held the canvas is rendered at once; otherwise a rationale
	 * dialog is shown or the permission is requested, and checkImagePermission renders once access
	 * comes back.
	 */
	private void showSaveOptionsDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.options_dialog);
		
		TextView openTitle = (TextView) dialog.findViewById(R.id.open);
		openTitle.setText(getResources().getString(R.string.save_as_pic));
		openTitle.setTypeface(boldTypeface);
		openTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(PermissionHelper.hasPermission(CreatePictureActivity.this,PermissionHelper.PermissionType.IMAGE))
					renderBitmap();
				else{
					if(PermissionHelper.shouldShowRationale(CreatePictureActivity.this,PermissionHelper.PermissionType.IMAGE)) {
						PermissionHelper.showPermissionDialog(CreatePictureActivity.this,getResources().getString(R.string.app_name),isDirty, PermissionHelper.PermissionType.IMAGE,cameraLauncher2);
						isDirty=true;
					}
					else {
						PermissionHelper.requestPermission(cameraLauncher2,PermissionHelper.PermissionType.IMAGE);
					}
				}
			}
		});
		
		TextView deleteTitle = (TextView) dialog.findViewById(R.id.delete);
		deleteTitle.setText(getResources().getString(R.string.save_as_temp));
		deleteTitle.setTypeface(boldTypeface);
		deleteTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveAsTemplate();
			}
		});
		
		TextView cancelTitle = (TextView) dialog.findViewById(R.id.cancel);
		cancelTitle.setTypeface(boldTypeface);
		cancelTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

	/**
	 * Opens TextActivity to edit the top child of canvasLayout, sending all its TextInfo fields,
	 * including position, size, rotation and gravity, which openTextEditor resets for new texts.
	 * It sets changed so the 908 result updates that child in place.
	 */
	private void editLastText() {
		try {
			// This assumes the top child of canvasLayout is a ComponentRepository. Any other child,
			// or an empty layout, throws and ends in resetToolbar with changed still false.
			ComponentRepository component = (ComponentRepository)canvasLayout.getChildAt(canvasLayout.getChildCount()-1);
			TextInfo textInfo=component.getTextInfo();
			changed=true;
			Intent tintent=new Intent(this, TextActivity.class);
			Bundle bundle=new Bundle();
			bundle.putFloat("X", textInfo.getPosX());
			bundle.putFloat("Y", textInfo.getPosY());
			bundle.putInt("wi", textInfo.getWidth());
			bundle.putInt("he", textInfo.getHeight());
			bundle.putString("text", textInfo.getText());
			bundle.putString("fontName",textInfo.getFontName());
			bundle.putInt("tColor", textInfo.getTextColor());
			bundle.putInt("tAlpha",textInfo.getTextAlpha());
			bundle.putInt("shadowColor", textInfo.getShadowColor());
			bundle.putInt("shadowProg",textInfo.getShadowProg());
			
			bundle.putString("bgDrawable", textInfo.getBgDrawable());
			bundle.putInt("bgColor", textInfo.getBgColor());
			bundle.putInt("bgAlpha", textInfo.getBgAlpha());
			bundle.putFloat("rotation", textInfo.getRotation());
			bundle.putString("gravity",textInfo.getGravity());
			
			tintent.putExtras(bundle);
			// The result comes back with request code 908.
			startActivityForResult(tintent, 908);
		}
		catch(Exception e) {
			e.printStackTrace();
			new ErrorLogger().log(e, "Exception");
			resetToolbar();
		}
	}

	/**
	 * Shows the sticker option bar and plays the fade animation. After layout it scrolls so that
	 * overlayView stays above the bar.
	 */
	private void showStickerPanel() {
		
		stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
		
		bottomBar2.setVisibility(View.VISIBLE);
		imageLayout.startAnimation(fadeAnimation);
		imageLayout.requestLayout();
		imageLayout.postInvalidate();
		imageLayout.post(new Runnable() {
    		@Override
    		public void run() {
    			stickerScrollView(overlayView);
    		}
    	});
	}

	/**
	 * Draws one stored sticker or shape onto canvas at the current scale. The stored box is first
	 * made square around its centre: a 300 by 200 box at x 40 becomes 200 by 200 at x 90. Position
	 * and size are then multiplied by scaleX and scaleY, so one of the draw methods must have set
	 * them for this bitmap.
	 */
	private void drawSticker(Canvas canvas, ComponentInfo layer, String category) {
		float posX = layer.getPosX(), posY = layer.getPosY();
		float bmpWidth = layer.getWidth(), bmpHeight = layer.getHeight();
		if (bmpWidth > bmpHeight) {
			posX += (bmpWidth - bmpHeight) / 2;
			bmpWidth = bmpHeight;
		} else if (bmpHeight > bmpWidth) {
			posY += (bmpHeight - bmpWidth) / 2;
			bmpHeight = bmpWidth;
		}
		float centerX, centerY;
		float dstLeft,dstTop;  float rotation;
		dstLeft = posX * scaleX;
		dstTop = posY * scaleY;
		int dstWidth = (int)(bmpWidth * scaleX);
		int dstHeight = (int)(bmpHeight * scaleY);
		// Integer division: an odd width of 201 gives a pivot of 100.
		centerX = dstWidth / 2;
		centerY = dstHeight / 2;
		rotation = layer.getRotation();

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A bounds-only decode reads the image size first. The sample size is then worked out by
		// BitmapUtils.calculateInSampleSize against the smaller canvas side.
		opt.inJustDecodeBounds = true;
		byte[] resData = JniUtils.decryptResourceJNI(this, layer.getResId());
		BitmapFactory.decodeByteArray(resData, 0, resData.length, opt);
		
		float cW = canvasWidth2, cH = canvasHeight2;
		int maxWH;
		if (cW < cH) maxWH = (int) cW; else maxWH = (int) cH;
		opt.inSampleSize = BitmapUtils.calculateInSampleSize(opt.outWidth, opt.outHeight, maxWH);
		
		opt.inJustDecodeBounds = false;
		opt.inScaled = false;
		// Full decode with that sample size. inScaled false keeps the pixels from being rescaled
		// for screen density.
		Bitmap bmp = BitmapFactory.decodeByteArray(resData, 0, resData.length, opt);
		// Resized to the destination size here, so the matrix below only rotates, flips and moves
		// the bitmap.
		bmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Shapes are drawn with DST_OUT, so their opaque pixels erase what is already on the
		// canvas instead of adding color.
		if (category.equals("SHAPE")) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		} else {
			// Opacity 0 to 100 maps to paint alpha 0 to 255: 60 gives round(0.6 * 255) = 153.
			paint.setAlpha(Math.round((layer.getStcOpacity() / 100.0f) * 255));
			ColorFilter filter;
			// White stickers are tinted to their stored color, or plain white when that color is
			// 0. Other stickers go by hue: 0 forces white, 360 black, 1 to 5 keep the drawn
			// colors, and any other value goes to ColorFilters.createFilter. A LightingColorFilter
			// with multiply 0 drops the source RGB and adds the given color, so the alpha shape
			// stays and becomes one solid color.
			if (layer.getColorType().equals("white")) {
				if (layer.getStcColor() == 0)
					filter = new LightingColorFilter(Color.TRANSPARENT, Color.WHITE);
				else
					filter = new LightingColorFilter(Color.TRANSPARENT, layer.getStcColor());
			}
			else if (layer.getStcHue() == 0)
				filter = new LightingColorFilter(Color.TRANSPARENT, Color.WHITE);
			else if (layer.getStcHue() == 360)
				filter = new LightingColorFilter(Color.TRANSPARENT, Color.BLACK);
			else if (layer.getStcHue() >= 1 && layer.getStcHue() <= 5)
				filter = null;
			else
				filter = ColorFilters.createFilter(layer.getStcHue());
			paint.setColorFilter(filter);
		}
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Matrix matrix = new Matrix();
		// Pre-concatenation applies the flip first and the rotation second, both about the
		// destination centre. postTranslate then moves the result to its corner on the canvas.
		matrix.preRotate(rotation, centerX, centerY);
		if(layer.getYRotation()!=0)
            matrix.preScale(-1, 1, centerX, centerY);
		matrix.postTranslate(dstLeft, dstTop);
		canvas.drawBitmap(bmp, matrix, paint);
		// The temporary bitmap is recycled once drawn; the canvas keeps its own copy of the
		// pixels.
		bmp.recycle();
	}

	private void showBackgroundPanel() {
		// Marks the background button as open and slides in the background tools panel.
		bgButton.setBackgroundResource(R.drawable.textlib_decdwn);
		bgPicker.setVisibility(View.VISIBLE);
		bgImageLayout.startAnimation(slideInAnimation2);
	}

	/**
	 * Second loading step, on the UI thread after LoadDesignTask has built background. It draws
	 * the non-editable items, scales the result to the canvas, and uses it as backgroundBitmap, as
	 * the visible background and, blurred, as the preview behind it. The editable layers are
	 * loaded only after the out animation ends. When drawing fails, it dismisses the loading
	 * dialog, shows an error and finishes.
	 */
	private void loadTemplate(Bitmap background, TemplateItem item) {
		canvasBitmap = drawAllItemsOnBitmap(background, item.getTemplateId());
		if (canvasBitmap != null) {
		    canvasBitmap = BitmapUtils.scaleBitmap(this.canvasBitmap, (int) canvasWidth2, (int) canvasHeight2,new ErrorLogger());
		    backgroundBitmap = canvasBitmap;
		    
			// The source is recycled because the draw step made a new bitmap from it; callers must
			// not use background after this call.
			background.recycle();
			backgroundView.setImageBitmap(canvasBitmap);
			previewImage.setImageBitmap(BitmapEffects.applyBlur(this, canvasBitmap, imageCorner));
			previewImage.setImageAlpha(blurProgress);
			
    		canvasWidth=canvasBitmap.getWidth();
    		canvasHeight=canvasBitmap.getHeight();
    		// Posted so canvasArea has its laid-out height. topSpacer takes the full area height,
    		// and bottomSpacer takes half of what the canvas leaves free: an area of 1600 and a
    		// bitmap of 1200 give 200.
    		canvasLayout2.post(new Runnable() {
                @Override
                public void run() {
                    canvasLayout2.getLayoutParams().width=canvasWidth;
                    canvasLayout2.getLayoutParams().height=canvasHeight;
                	
                	canvasLayout2.postInvalidate();
            	    canvasLayout2.requestLayout();
                	resizeCanvas(canvasBitmap);
                	   
                	topSpacer.getLayoutParams().height=canvasArea.getHeight();
                	topSpacer.requestLayout();
                	topSpacer.postInvalidate();
                	
                	bottomSpacer.getLayoutParams().height=(canvasArea.getHeight()-canvasBitmap.getHeight())/2;
                	bottomSpacer.requestLayout();
                	bottomSpacer.postInvalidate();
                }
            });
    		
    		// Old layers and frames are removed now. The new ones are added only when animationOut
    		// ends, through loadComponents, so nothing from the previous template stays visible
    		// during the animation.
    		canvasLayout.removeAllViews();
        	stickerContainer.removeAllViews();
			animationOut.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(android.view.animation.Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationRepeat(android.view.animation.Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(android.view.animation.Animation animation) {
    				// Runs after drawAllItemsOnBitmap has set scaleX and scaleY, which
    				// loadComponents and addComponentView depend on.
    				loadComponents(item.getTemplateId());
    			}
    		});
    		canvasLayout2.startAnimation(animationOut);
		}
		else {
			loadingDialog.dismiss();
			Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			finish();
		}
		
		
 	}

	private void showTextPanel() {
		// Marks the text button as open and shows the text option bar. After layout it scrolls so
		// that overlayView stays above it.
		textButton.setBackgroundResource(R.drawable.textlib_decdwn);
		
		editLayout.setVisibility(View.VISIBLE);
		textPanel.startAnimation(fadeAnimation);
		textPanel.requestLayout();
		textPanel.postInvalidate();
		textPanel.post(new Runnable() {
    		@Override
    		public void run() {
    			stickerScrollView(overlayView);
    		}
    	});
	}

	/**
	 * Progress dialog for template loading, created by whichever code starts LoadDesignTask.
	 * addComponentView dismisses it after the last frame, and the error paths dismiss it too.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Offered when LoadDesignTask produced no background. Cancel finishes the activity. Continue
	 * shows a new loading dialog and runs loadTemplate on a plain white bitmap of the design size.
	 * When that bitmap cannot be created, it falls back to a 3:4 size fitted inside canvasArea.
	 */
	private void showErrorDialog(TemplateItem data) {
		final Dialog dialog=new Dialog(CreatePictureActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(true);
    	dialog.setContentView(R.layout.error_dialog);
    	
    	TextView mHeading=(TextView)dialog.findViewById(R.id.header_text);
    	mHeading.setTypeface(bodyFont);
    	
    	TextView msg=(TextView)dialog.findViewById(R.id.msg);
    	msg.setTypeface(boldTypeface);
    	
    	Button cancel=(Button)dialog.findViewById(R.id.btn_ok);
    	cancel.setTypeface(boldTypeface);
    	cancel.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
    			dialog.dismiss();
    			finish();
    		}
    	});
    	
    	Button ok=(Button)dialog.findViewById(R.id.btn_conti);
    	ok.setTypeface(boldTypeface);
    	ok.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
    			dialog.dismiss();
    			loadingDialog = new ProgressDialog(CreatePictureActivity.this);
				loadingDialog.setMessage(getResources().getString(R.string.plzwait));
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				
				Log.i("WidthHeight",""+canvasArea.getWidth()+""+canvasArea.getHeight());
    			try {
	    			previewBitmap = BitmapUtils.createColorBitmap(Color.parseColor("#ffffff"), data.getWidth(), data.getHeight());
	    		}
				catch(Exception e) {
					e.printStackTrace();
					new ErrorLogger().log(e, "Exception");
					float size[]=BitmapUtils.fitBitmapSize(3,4,canvasArea.getWidth(),canvasArea.getHeight(),new ErrorLogger());
		    		previewBitmap = BitmapUtils.createColorBitmap(Color.parseColor("#ffffff"), (int)size[0], (int)size[1]);
				}
				
				if (previewBitmap!=null) {
					loadTemplate(previewBitmap, data);
				}
				else {
					loadingDialog.dismiss();
					Toast.makeText(CreatePictureActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					finish();
				}
    		}
    	});
    	dialog.show();
	}

    /**
     * Makes view the current selection. It clears the bottom tab highlights and stores view as
     * overlayView; the mode hideboder first clears every other border. Pickers and seek bars are
     * then set from the view's own values. Because setProgress runs onProgressChanged, those same
     * values are written back to the bordered layers.
     */
    private void selectView(View view, String mode) {
        this.backgroundPanel.setBackgroundResource(R.drawable.trans);
        this.bgPanel.setBackgroundResource(R.drawable.trans);
        this.artTabView.setBackgroundResource(R.drawable.trans);
        this.bgTab.setBackgroundResource(R.drawable.trans);
        this.overlayView = view;
        // Only the exact mode string "hideboder" triggers clearBorders(). Any other string
        // skips it.
        if (mode.equals("hideboder")) {
            this.clearBorders();
        }

        ComponentRepository textComponent;
        TextInfo textInfo;
        StickerView sticker;
        // A sticker shows its color in the sticker picker and its opacity in the alpha bar; the
        // option panels are hidden while it is being handled.
        if (view instanceof StickerView) {
            this.textPanel.setVisibility(View.GONE);
            this.imageLayout.setVisibility(View.GONE);
            sticker = (StickerView)view;
            sticker.setBorderVisibility(true);
            this.stickerColor = sticker.getImgColor();
            this.shadowColorPicker.setSelectedColor(sticker.getImgColor());
            this.alphaSeekBar.setProgress(sticker.getOpecitySticker());
        }

        if (view instanceof ComponentRepository) {
            textComponent = (ComponentRepository)view;
            textComponent.setBorderVisibility(true);
            textInfo = textComponent.getTextInfo();
            this.imageLayout.setVisibility(View.GONE);
            this.textPanel.setVisibility(View.GONE);
            this.fontAdapter.selectByName(textInfo.getFontName());
            this.currentTextColor = textComponent.getTextColor();
            this.textColorPicker.setSelectedColor(this.currentTextColor);
            this.bgColorPicker.setSelectedColor(textInfo.getShadowColor());
            // A text with a drawable background shows color 0 in the background color picker. A
            // text with a plain color shows that color and sets the drawable list's selection
            // index to 500.
            if (!textInfo.getBgDrawable().equals("0")) {
                this.bgColorPicker2.setSelectedColor(0);
            } else {
                this.textBgAdapter.setSelectedIndex(500);
                this.bgColorPicker2.setSelectedColor(textInfo.getBgColor());
            }

            this.progressSeekBar.setProgress(textInfo.getTextAlpha());
            this.shadowSeekBar.setProgress(textInfo.getShadowProg());
            this.backgroundAlphaSeekBar.setProgress(textInfo.getBgAlpha());
        }

        // The centre guides are visible while a layer is being handled; showPanelsForView hides
        // them again.
        if (this.guidelineView.getVisibility() == View.GONE) {
            this.guidelineView.setVisibility(View.VISIBLE);
        }

    }

    private GestureDetector createGestureDetector() {
        // Double-tapping a frame picture opens the camera-or-gallery choice for selectedView,
        // which the touch-down callback has just set. onDown and onDoubleTapEvent return true so
        // every event is reported as handled.
        return new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }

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

    /**
     * Hides both option panels while a sticker or text is being moved, rotated or scaled. Views of
     * other types leave the panels as they are.
     */
    private void hidePanelsForView(View view) {
        if (view instanceof StickerView) {
            this.textPanel.setVisibility(View.GONE);
            this.imageLayout.setVisibility(View.GONE);
        }

        if (view instanceof ComponentRepository) {
            this.textPanel.setVisibility(View.GONE);
            this.imageLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the TextInfo of the last text view in canvasLayout's child order, or null when there
     * is none. Earlier texts are overwritten on each pass of the loop.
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

    /**
     * Reopens the option panel that fits view after a gesture ends or a layer is added. A
     * ComponentRepository gets the text panel and a StickerView the sticker panel; each slides in
     * only when hidden and then scrolls so view stays visible. The background tools and resource
     * panel are closed and the guides hidden.
     */
    private void showPanelsForView(View view) {
        // When overlayView differs from lastSelectedView, the bottom bars and button states go
        // back to their open look.
        if (this.lastSelectedView != this.overlayView) {
            this.bottomBar2.setVisibility(View.VISIBLE);
            this.stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
            this.textButton.setBackgroundResource(R.drawable.textlib_decdwn);
            this.resourceButton.setBackgroundResource(R.drawable.textlib_decdwn);
            this.textOptionsBar.setVisibility(View.VISIBLE);
        }

        if (view instanceof ComponentRepository) {
            if (this.textPanel.getVisibility() == View.GONE) {
                this.textPanel.setVisibility(View.VISIBLE);
                this.textPanel.startAnimation(this.slideInAnimation2);
                this.artTabView.setBackgroundResource(R.drawable.overlay);
                this.textPanel.post(new Runnable() {
                    public void run() {
                        CreatePictureActivity.this.stickerScrollView(view);
                    }
                });
            }

            // A remembered non-zero text alpha is put back into the alpha bar.
            if (this.savedSeekProgress != 0) {
                this.progressSeekBar.setProgress(this.savedSeekProgress);
            }
        }

        if (view instanceof StickerView && this.imageLayout.getVisibility() == View.GONE) {
            this.imageLayout.setVisibility(View.VISIBLE);
            this.imageLayout.startAnimation(this.slideInAnimation2);
            this.bgPanel.setBackgroundResource(R.drawable.overlay);
            this.imageLayout.post(new Runnable() {
                public void run() {
                    CreatePictureActivity.this.stickerScrollView(view);
                }
            });
        }

        if (this.backgroundToolsPanel.getVisibility() == View.VISIBLE) {
            this.backgroundToolsPanel.startAnimation(this.slideOutAnimation);
            this.backgroundToolsPanel.setVisibility(View.GONE);
        }

        this.colorPanel2.setVisibility(View.GONE);
        if (this.guidelineView.getVisibility() == View.VISIBLE) {
            this.guidelineView.setVisibility(View.GONE);
        }

    }

    /**
     * Gives every bordered text a solid background color and clears its drawable name. If the
     * background alpha bar is at 0 it is first raised to 127; that setProgress also runs the
     * seekBar3 branch of onProgressChanged, which applies the alpha to the same texts.
     */
    private void applyBackgroundColor(int color) {
        int childCount = this.canvasLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            if (child instanceof ComponentRepository) {
                ComponentRepository textComponent = (ComponentRepository)child;
                if (textComponent.getBorderVisbilty()) {
                    if (this.backgroundAlphaSeekBar.getProgress() == 0) {
                        this.backgroundAlphaSeekBar.setProgress(127);
                    }

                    textComponent.setBgAlpha(this.backgroundAlphaSeekBar.getProgress());
                    textComponent.setBgColor(color);
                    this.textBgColor = color;
                    this.textBgDrawable = "0";
                }
            }
        }

    }

    /**
     * Handles moves and long presses on frame pictures. A one-finger move that lands inside the
     * canvas on a non-transparent background pixel starts a platform drag carrying the picture
     * view, and onDrag finishes the swap on drop. A long press selects the picture's frame, loads
     * its bitmap into pictureBitmap and draws the frame border.
     */
    private TouchHandler.TouchCallback createTouchListener() {
        return new TouchHandler.TouchCallback() {
            boolean enabled = true;

            public void onTouchMove(final View view, final MotionEvent event) {
                // Stops the ScrollView and other parents from taking over the gesture while a
                // picture is being moved.
                view.getParent().requestDisallowInterceptTouchEvent(true);

                try {
                    int pointerCount = event.getPointerCount();
                    if (pointerCount == 1) {
                        int[] location = new int[2];
                        CreatePictureActivity.this.canvasLayout2.getLocationOnScreen(location);
                        int left = location[0];
                        int top = location[1];
                        // The raw screen position minus the canvas's screen origin gives canvas
                        // pixels: a touch at screen x 300 with the canvas at 60 gives x 240, which
                        // then indexes backgroundBitmap.
                        int x = (int) (event.getRawX() - (float)left);
                        int y = (int) (event.getRawY() - (float)top);
                        // drag only when the touch lands on a non-transparent pixel of the layout
                        if (x >= 0 && y >= 0 && x <= CreatePictureActivity.this.canvasWidth && y <= CreatePictureActivity.this.canvasHeight && CreatePictureActivity.this.backgroundBitmap.getPixel(x, y) != 0) {
                            CreatePictureActivity.this.draggedView = view;
                            // The view itself is the drag's local state. onDrag reads draggedView
                            // instead, which is set on the line above.
                            view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorLogger().log(e, "Exception");
                }

            }

            public boolean onLongPress(View view, MotionEvent event) {
                CreatePictureActivity.this.resetBitmaps("remove");
                ImageView imageView;
                // A long press first closes the resource panel and the frame and background lists,
                // since they are the same view or share its space.
                if (CreatePictureActivity.this.colorPanel2.getVisibility() == View.VISIBLE) {
                    CreatePictureActivity.this.bgOptionsPanel.setVisibility(View.GONE);
                    CreatePictureActivity.this.bottomBarLayout.setVisibility(View.GONE);
                    CreatePictureActivity.this.canvasContainer.setVisibility(View.GONE);
                    CreatePictureActivity.this.colorPanel2.setVisibility(View.GONE);
                }

                if (view instanceof ImageView) {
                    imageView = (ImageView)view;
                    CreatePictureActivity.this.selectedView = imageView;
                    // The tag must be a non-null Integer. It is also the key into bitmapCache, and
                    // an absent key leaves pictureBitmap null.
                    int imageIndex = (Integer)imageView.getTag();
                    CreatePictureActivity.this.selectedImageIndex = imageIndex;
                    CreatePictureActivity.pictureBitmap = (Bitmap)CreatePictureActivity.this.bitmapCache.get(imageIndex);
                    CreatePictureActivity.this.backgroundPanel.setBackgroundResource(R.drawable.trans);
                    CreatePictureActivity.this.bgPanel.setBackgroundResource(R.drawable.trans);
                    CreatePictureActivity.this.artTabView.setBackgroundResource(R.drawable.trans);
                    CreatePictureActivity.this.bgTab.setBackgroundResource(R.drawable.trans);
                    // When a text or sticker panel is open, it scrolls to the top and clears layer
                    // borders, so only the frame stays selected.
                    if (CreatePictureActivity.this.imageLayout.getVisibility() == View.VISIBLE || CreatePictureActivity.this.textPanel.getVisibility() == View.VISIBLE) {
                        CreatePictureActivity.this.scrollToTop();
                        CreatePictureActivity.this.clearBorders();
                    }

                    ((ComponentView)view.getParent()).drawBorder = true;
                    ((ComponentView)view.getParent()).invalidate();
                }

                return false;
            }
        };
    }

    /**
     * Applies one color to every bordered layer. Stickers become white-type stickers in that
     * color, and texts get it as their text color. The field and picker for each kind follow.
     */
    private void setLayerColor(int color) {
        int childCount = this.canvasLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            StickerView sticker;
            if (child instanceof StickerView) {
                sticker = (StickerView)child;
                if (sticker.getBorderVisbilty()) {
                    // The hue bar is set before setColorType("white"). setProgress(1) can run the
                    // hue_seekBar branch of onProgressChanged, which marks the sticker colored,
                    // and the later call turns it back to white.
                    this.borderSeekBar.setProgress(1);
                    sticker.setColor(color);
                    sticker.setColorType("white");
                    this.stickerColor = color;
                    this.shadowColorPicker.setSelectedColor(color);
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
     * Returns toSize * fromValue / fromSize. cropToSize uses it for the source height that matches
     * the target ratio at the source width: for 3:4 and width 1000 that is 4 * 1000 / 3 = 1333.3.
     */
    private float proportionalPart(int fromSize, int toSize, float fromValue, float toValue) {
        return (float)toSize * fromValue / (float)fromSize;
    }

    /**
     * Moves every bordered sticker or text one step through its move methods, for the codes incrX,
     * decX, incrY and decY; any other code moves nothing. After each moved child it updates the
     * centre guides.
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
            }

            // Only the moved (selected) layer decides the guides.
            boolean moved = child instanceof StickerView ? ((StickerView) child).getBorderVisbilty()
                    : child instanceof ComponentRepository && ((ComponentRepository) child).getBorderVisbilty();
            if (moved) {
                // show the centre guidelines when the child's centre is within one pixel of the canvas centre
                float canvasW = (float)this.canvasLayout2.getWidth();
                float canvasH = (float)this.canvasLayout2.getHeight();
                float childX = child.getX();
                float childY = child.getY();
                int childWidth = child.getWidth();
                int childHeight = child.getHeight();
                // Integer division on the size: a 301 px wide child adds 150.
                int centerX = (int)(childX + (float)(childWidth / 2));
                int centerY = (int)(childY + (float)(childHeight / 2));
                boolean centeredX = false;
                boolean centeredY = false;
                int tolerance = 1;
                float halfWidth = canvasW / 2.0F;
                // The window is strict on both sides. With a 1080 px wide canvas, whose half is
                // 540, only an integer centre of exactly 540 counts.
                if ((float)centerX > halfWidth - (float)tolerance && (float)centerX < halfWidth + (float)tolerance) {
                    centeredX = true;
                }

                float halfHeight = canvasH / 2.0F;
                if ((float)centerY > halfHeight - (float)tolerance && (float)centerY < halfHeight + (float)tolerance) {
                    centeredY = true;
                }

                // The same four-way choice as the onCenterX, onCenterY, onCenterXY and onOtherXY
                // callbacks, made here because a button nudge does not go through the layer's own
                // touch code.
                if (centeredX && centeredY) {
                    this.guidelineView.showCenterLines(true, true);
                } else if (centeredX) {
                    this.guidelineView.showCenterLines(true, false);
                } else if (centeredY) {
                    this.guidelineView.showCenterLines(false, true);
                } else {
                    this.guidelineView.showCenterLines(false, false);
                }
            }
        }

    }

    /**
     * Returns fromSize * toValue / toSize, the source width that matches the target ratio at the
     * source height: for 3:4 and height 1000 that is 3 * 1000 / 4 = 750.
     */
    private float proportionalPartInverse(int fromSize, int toSize, float fromValue, float toValue) {
        return (float)fromSize * toValue / (float)toSize;
    }

    /**
     * Sets the shadow color on every bordered text. If the shadow bar is at 0 it is raised to 5
     * first, and that setProgress applies the spread through onProgressChanged.
     */
    private void applyTextShadow(int color) {
        int childCount = this.canvasLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.canvasLayout.getChildAt(index);
            if (child instanceof ComponentRepository) {
                ComponentRepository textComponent = (ComponentRepository)child;
                if (textComponent.getBorderVisbilty()) {
                    if (this.shadowSeekBar.getProgress() == 0) {
                        this.shadowSeekBar.setProgress(5);
                    }

                    textComponent.setTextShadowColor(color);
                    this.shadowColor = color;
                }
            }
        }

    }

    private void hideResourcePanel() {
        // Marks the resource button as closed, slides out colorPanel2 and hides the resource
        // container.
        this.resourceButton.setBackgroundResource(R.drawable.textlib_incup);
        this.colorPanel2.startAnimation(this.slideOutAnimation);
        this.canvasContainer.setVisibility(View.GONE);
    }

    /**
     * Draws view into a new ARGB_8888 bitmap of its current size, children included. The view must
     * be laid out, because Bitmap.createBitmap rejects a zero width or height; in that case the
     * finally block still runs and the exception goes on to the caller.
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
        // Marks the sticker button as closed, slides out the sticker panel and hides its bar.
        // After layout it scrolls for overlayView.
        this.stickerButton.setBackgroundResource(R.drawable.textlib_incup);
        this.imageLayout.startAnimation(this.slideOutAnimation);
        this.bottomBar2.setVisibility(View.GONE);
        this.imageLayout.requestLayout();
        this.imageLayout.postInvalidate();
        this.imageLayout.post(new Runnable() {
            public void run() {
                CreatePictureActivity.this.stickerScrollView(CreatePictureActivity.this.overlayView);
            }
        });
    }

    private void hideBackgroundPanel() {
        // Marks the background button as closed, slides out the background tools and hides their
        // bar.
        this.bgButton.setBackgroundResource(R.drawable.textlib_incup);
        this.backgroundToolsPanel.startAnimation(this.slideOutAnimation);
        this.backgroundOptionsBar.setVisibility(View.GONE);
    }

    private void hideTextPanel() {
        // Marks the text button as closed, slides out the text panel and hides its bar. After
        // layout it scrolls for overlayView.
        this.textButton.setBackgroundResource(R.drawable.textlib_incup);
        this.textPanel.startAnimation(this.slideOutAnimation);
        this.textOptionsBar.setVisibility(View.GONE);
        this.textPanel.requestLayout();
        this.textPanel.postInvalidate();
        this.textPanel.post(new Runnable() {
            public void run() {
                CreatePictureActivity.this.stickerScrollView(CreatePictureActivity.this.overlayView);
            }
        });
    }

    private void hideWatermark() {
        // Hides the watermark view. Once hidden it is also left out of template thumbnails and
        // saved pictures.
        this.hintText.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        // Joins the sticker pages to the tab strip and keeps currentPage equal to the selected
        // page.
        this.tabStrip = (PagerSlidingTabStrip)this.findViewById(R.id.tabs);
        this.viewPager = (ViewPager)this.findViewById(R.id.imageviewPager);
        this.pagerAdapter = new StickerPagerAdapter(this, this.getFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabStrip.setViewPager(this.viewPager);
        this.tabStrip.setAllCaps(false);
        // The value 15 goes through DisplayUtils.dpToPx before it is used as the tab text size.
        this.tabStrip.setTextSize(DisplayUtils.dpToPx(this, 15.0F));
        this.tabStrip.setTypeface(this.boldTypeface, Typeface.NORMAL);
        this.viewPager.setCurrentItem(0);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                CreatePictureActivity.this.currentPage = position;
            }
        });
    }

    /**
     * Binds the editor controls. It must run after initRatioSize, because the texture size bar's
     * range comes from canvasWidth2. It also registers this activity as click and seek listener,
     * loads the panel animations, sets up the font grid and text background list, and shows
     * ControlsFragment in lay_container.
     */
    private void initViews() {

        frameContainer = findViewById(R.id.lay_container);
        doneButton2 = (Button) findViewById(R.id.btn_layControls);
        doneButton2.setOnClickListener(this);

        canvasArea = findViewById(R.id.lay_touchremove);
        canvasLayout2 = findViewById(R.id.main_rel);
        canvasLayout = findViewById(R.id.txt_stkr_rel);
        stickerLayerE = findViewById(R.id.lay_sticker);
        extraPanel = findViewById(R.id.lay_handletails);


        bottomBar2 = findViewById(R.id.seekbar_container);
        bgPicker = findViewById(R.id.seekbar_handle);
        canvasContainer = findViewById(R.id.container_handle);
        stickerContainer = findViewById(R.id.shape_rel);
        alphaSeekBar2 = findViewById(R.id.seek_tailys);
        alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekBar);

        backgroundAlphaSeekBar = findViewById(R.id.seekBar3);
        shadowSeekBar = findViewById(R.id.seekBar_shadow);

        borderSeekBar = findViewById(R.id.hue_seekBar);
        topSpacer = findViewById(R.id.scroll_child);
        bottomSpacer = findViewById(R.id.scroll_child1);

        alphaSeekBar.setOnSeekBarChangeListener(this);
        backgroundAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        borderSeekBar.setOnSeekBarChangeListener(this);

        bgLayout = findViewById(R.id.lay_dupliText);
        bottomBar = findViewById(R.id.lay_dupliStkr);
        fontLayout = findViewById(R.id.lay_edit);

        bgLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        fontLayout.setOnClickListener(this);

        stickerButton = findViewById(R.id.btn_up_down);
        textButton = findViewById(R.id.btn_up_down1);
        resourceButton = findViewById(R.id.btn_UpContainer);
        closeButton = findViewById(R.id.btn_bck1);
        closeButton.setOnClickListener(this);
        bgButton = findViewById(R.id.btn_Up);

        blurSeekBar = findViewById(R.id.seek_blur);
        // borderSeekBar is the hue bar. It starts at 1, a hue that drawSticker treats as no color
        // filter.
        borderSeekBar.setProgress(1);
        // 255 matches the 0 to 255 range of ImageView.setImageAlpha, which this bar drives through
        // onProgressChanged.
        blurSeekBar.setMax(255);

        shadowSeekBar.setProgress(0);
        backgroundAlphaSeekBar.setProgress(0);
        blurSeekBar.setProgress(blurProgress);
        blurSeekBar.setOnSeekBarChangeListener(this);


        // The texture size bar runs up to 70 percent of the canvas width and starts at half of
        // that: a 1000 px canvas gives a max of 700 and a start of 350.
        int maxTail = (int) (canvasWidth2 * .7);
        alphaSeekBar2.setMax(maxTail);
        int midTail = (int) (maxTail * .5);
        alphaSeekBar2.setProgress(midTail);

        alphaSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar before choosing a texture only shows a warning toast.
                if (currentTextureName.equals("")) {
                    Toast.makeText(CreatePictureActivity.this, getResources().getString(R.string.select_tile_warn), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release with a texture chosen, the texture panel shows and ImageApplyTask
                // redraws the texture; loadTexture reads the bar's new value.
                if (!currentTextureName.equals("")) {
                    extraPanel.setVisibility(View.VISIBLE);
                    actionType = 3;

                    new ImageApplyTask(currentTextureName, previewImage, "texture", 0).execute(new String[]{""});
                }
            }
        });

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        canvasArea.setOnClickListener(this);
        canvasLayout2.setOnClickListener(this);
        editLayout = findViewById(R.id.lay_textEdit);
        textPanel = findViewById(R.id.lay_TextMain);
        imageLayout = findViewById(R.id.lay_StkrMain);
        bgImageLayout = findViewById(R.id.lay_SeekbarMain);
        slideInAnimation2 = AnimationUtils.loadAnimation(CreatePictureActivity.this,
                R.anim.slide_up);
        slideOutAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this,
                R.anim.slide_down);
        fadeAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this,
                R.anim.slide_down_up);


        progressSeekBar = findViewById(R.id.seekBar2);
        progressSeekBar.setOnSeekBarChangeListener(this);

        textColorPicker = (LineColorPicker) findViewById(R.id.picker);
        shadowColorPicker = (LineColorPicker) findViewById(R.id.picker1);
        bgColorPicker = (LineColorPicker) findViewById(R.id.pickerShadow);
        bgColorPicker2 = (LineColorPicker) findViewById(R.id.pickerBg);

        // An empty click listener makes this bar clickable, so taps on it stop here instead of
        // reaching the canvas below, whose click resets the toolbar.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });


        bottomBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });
        bgPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });
        canvasContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });


        fontsPanel = findViewById(R.id.fontsShow);
        colorsPanel = findViewById(R.id.colorShow);
        opacityLayout = findViewById(R.id.sadowShow);
        backgroundOptionsPanel = findViewById(R.id.bgShow);
        alignLayout = findViewById(R.id.controlsShow);

        // Must be filled before highlightTab runs on the next lines.
        tabViews[0] = (RelativeLayout) findViewById(R.id.lay_controls);
        tabViews[1] = (RelativeLayout) findViewById(R.id.lay_fonts);
        tabViews[2] = (RelativeLayout) findViewById(R.id.lay_colors);
        tabViews[3] = (RelativeLayout) findViewById(R.id.lay_shadow);
        tabViews[4] = (RelativeLayout) findViewById(R.id.lay_backgnd);

        highlightTab(R.id.lay_controls);
        fontAdapter = new TextGridAdapter(this, getResources().getStringArray(R.array.fonts_array));

        GridView gridView = (GridView) findViewById(R.id.font_gridview);

        gridView.setAdapter(this.fontAdapter);

        // A grid click sends the font name at that position to every bordered text and highlights
        // that cell.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String id2 = (String) fontAdapter.getItem(position);
                applyTextFont(id2);
                fontAdapter.setSelectedIndex(position);
            }
        });
        // textBgNames is both the adapter's data and the lookup for clicks by position, so the two
        // must stay the same array.
        textBgAdapter = new TextBackgroundAdapter(this, textBgNames);
        RecyclerView recyclerView = findViewById(R.id.txtBg_recylr);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(textBgAdapter);
        // The position indexes textBgNames directly, so it must match the adapter's order.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyBackgroundDrawable(textBgNames[position]);
            }
        }));

        colorOpacityLayout = findViewById(R.id.lay_colorOpacity);
        bottomLayout = findViewById(R.id.lay_controlStkr);
        opacityPanel = findViewById(R.id.lay_colorOacity);
        shadowLayout = findViewById(R.id.controlsShowStkr);
        colorOpacityLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        // ControlsFragment is given the container, its toggle button and canvasLayout, then shown
        // in lay_container.
        colorTool = new ControlsFragment();
        colorTool.setupViews(frameContainer, doneButton2, canvasLayout);
        showFragment(colorTool);

    }


    /**
     * Result of galleryLauncher. It opens the gallery if IMAGE access is now held; otherwise it
     * shows the app's permission dialog and sets isDirty.
     */
    private void checkGalleryPermission(Map<String, Boolean> map) {

        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;
        if (PermissionHelper.hasPermission(this, permissionType)) {
            openGallery();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.app_name), isDirty, permissionType, galleryLauncher);
            isDirty = true;
        }
    }


    /**
     * Result of cameraLauncher. It opens the camera if CAMERA access is now held; otherwise it
     * shows the app's permission dialog and sets isDirty.
     */
    private void checkCameraPermission(Map<String, Boolean> map) {

        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.CAMERA;
        if (PermissionHelper.hasPermission(this, permissionType)) {
            openCamera();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.app_name), isDirty, permissionType, cameraLauncher);
            isDirty = true;
        }
    }


    /**
     * Result of cameraLauncher2. It renders and saves the picture if IMAGE access is now held;
     * otherwise it shows the app's permission dialog and sets isDirty.
     */
    private void checkImagePermission(Map<String, Boolean> map) {

        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;
        if (PermissionHelper.hasPermission(this, permissionType)) {
            renderBitmap();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.app_name), isDirty, permissionType, cameraLauncher2);
            isDirty = true;
        }
    }


    /**
     * Builds the on-screen frame for one SHAPE component: a ComponentView masked by the shape
     * image that holds one ImageView with a picture or a placeholder. The stored box is squared
     * and scaled the same way as in drawSticker, so the factors from the last draw apply. A frame
     * larger than stickerContainer gets a negative margin that setX and setY add back: width 1100
     * in a 1000 px container gives a left margin of -100 and x + 100.
     */
    private void addComponentView(ComponentInfo callback, PostlabDbHelper postlabDbHelper, int index, int total) {
        float x = callback.getPosX();
        float y = callback.getPosY();
        float width = callback.getWidth(), height = callback.getHeight();
        // make the frame square, keeping it centered on the longer side
        if (width > height) {
            x += (width - height) / 2;
            width = height;
        } else if (height > width) {
            y += (height - width) / 2;
            height = width;
        }

        // With scaleX 0.5, a squared x of 90 becomes 45.
        x = x * scaleX;
        y = y * scaleY;
        // The cast drops the fraction before the size is stored, so 301 * 0.5 gives 150.
        width = (int) (width * scaleX);
        height = (int) (height * scaleY);

        callback.setPosX(x);
        callback.setPosY(y);
        callback.setWidth(Math.round(width));
        callback.setHeight(Math.round(height));


        float textureRotation = callback.getRotation();

        // The shape image decoded from the resource bytes becomes the frame's mask.
        byte[] me = JniUtils.decryptResourceJNI(this, callback.getResId());
        BitmapDrawable maskDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(me, 0, me.length));
        ComponentView componentView = new ComponentView(this, canvasWidth2, canvasHeight2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(width), Math.round(height));
        int lmarg = 0;
        int tmarg = 0;
        float measuredWidth = stickerContainer.getWidth();
        float measuredHeight = stickerContainer.getHeight();
        if (width > measuredWidth) {
            lmarg = (int) (measuredWidth - width);
            layoutParams.leftMargin = lmarg;
        }
        if (height > measuredHeight) {
            tmarg = (int) (measuredHeight - height);
            layoutParams.topMargin = tmarg;
        }

        componentView.setLayoutParams(layoutParams);
        componentView.setMask(maskDrawable);
        componentView.setTag(callback.getResId());
        // Every frame is a drop target, so onDrag can swap pictures between frames.
        componentView.setOnDragListener(this);
        componentView.setComponentInfo(callback);
        int pictureHeight = DisplayUtils.dpToPx(this, 50.0F);
        ImageView previewimageView = new ImageView(this);
        FrameLayout.LayoutParams pictureParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pictureParams.gravity = Gravity.CENTER;
        previewimageView.setLayoutParams(pictureParams);
        float x2;
        float y2;
        float scaleX1;

        // Looks up the IMAGE row for this frame. saveStickers writes such rows with the frame
        // row's id as their template id, and the lookup passes getCompId().
        ArrayList<ComponentInfo> check = postlabDbHelper.getComponentsByType(callback.getCompId(), "IMAGE");
        if (check.size() > 0) {
            ComponentInfo componentInfo = check.get(0);
            x2 = componentInfo.getPosX();
            y2 = componentInfo.getPosY();
            // The picture's rotation is kept in pictureRotation. It is not reset in the else branch
            // below, so it keeps the value from an earlier call.
            pictureRotation = componentInfo.getRotation();
            scaleX1 = componentInfo.getScaleXY();
            // picture of the frame: from its saved path, from an already picked bitmap or from the picked Uri
            try {

                String path = componentInfo.getResId();

                // Picture source in order: decode from the saved path (also for USER templates),
                // else a bitmap already held for this index, else the Uri at pictureUris[index].
                // cacheKeys records ids only for the last two cases.
                if (!path.equals("") || canvasSizeHelper.getType().equals("USER")) {

                    // Decoded at sample size 1 from the saved file path.
                    bitmapCache.put(callback.getCompId(), BitmapUtils.decodeBitmapFromPath(componentInfo.getResId(), 1, new ErrorLogger()));

                } else if (indexBitmapCache.get(index) != null) {

                    bitmapCache.put(callback.getCompId(), indexBitmapCache.get(index));
                    cacheKeys.add(callback.getCompId());
                } else {

                    bitmapCache.put(callback.getCompId(), BitmapUtils.decodeBitmapFromUri(this, (Uri) pictureUris.get(index), 1, new ErrorLogger()));
                    cacheKeys.add(callback.getCompId());
                }

            } catch (Exception | OutOfMemoryError e) {
                // An exception while decoding leaves no bitmapCache entry for this frame, so the
                // placeholder branch below is used.
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
            }


        } else {
            // No saved picture row: the offsets and scale are 0, and only a carried-over or newly
            // picked picture can fill the frame later.
            x2 = 0.0F;
            scaleX1 = 0.0F;
            y2 = 0.0F;
        }


        stickerContainer.addView(componentView);

        componentView.addView(previewimageView);

        componentView.setX(x + (lmarg * -1));
        componentView.setY(y + (tmarg * -1));
        componentView.setRotation(textureRotation);
        componentView.requestLayout();
        componentView.postInvalidate();

        if (this.bitmapCache.containsKey(callback.getCompId())) {

            // The component id is the picture's tag and the key used by bitmapCache, resetBitmaps,
            // restoreStickers and saveStickers.
            previewimageView.setTag(callback.getCompId());
            previewimageView.setImageBitmap((Bitmap) this.bitmapCache.get(callback.getCompId()));
            // With a picture in place, the placeholder click is removed and a touch handler gives
            // dragging, scaling, the double-tap detector and the move callbacks.
            previewimageView.setOnClickListener(null);

            TouchHandler touchHandler = new TouchHandler();
            previewimageView.setOnTouchListener(touchHandler.setDraggable(true).setScalable(true).setDownUpListener(touchCallback).setGestureDetector(createGestureDetector()).setMoveListener(createTouchListener()));
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap cachedBitmap = (Bitmap) bitmapCache.get(callback.getCompId());
            float[] scaled = BitmapUtils.fitBitmapSize(cachedBitmap.getWidth(), cachedBitmap.getHeight(), (int) width, (int) height, new ErrorLogger());

            previewimageView.setLayoutParams(layoutParams2);
            previewimageView.getLayoutParams().width = (int) scaled[0];
            previewimageView.getLayoutParams().height = (int) scaled[1];


            // Cover scale: the larger of the two ratios, so the picture fills the frame on both
            // axes. A 400 by 300 frame and a fitted 400 by 225 picture give ratios 1 and 1.33, so
            // the scale is 1.33.
            float scalingRatio;
            if (width / scaled[0] > height / scaled[1]) {
                scalingRatio = width / scaled[0];
            } else {
                scalingRatio = height / scaled[1];
            }

            // User templates restore the saved offset, scale and rotation. Other templates centre
            // the picture and apply the cover scale.
            if (templateMode.equals("userTemplate")) {
                previewimageView.setX(x2);
                previewimageView.setY(y2);
                previewimageView.setPivotX(scaled[0] / 2);
                previewimageView.setPivotY(scaled[1] / 2);
                previewimageView.setScaleX(scaleX1);
                previewimageView.setScaleY(scaleX1);
                previewimageView.setRotation(pictureRotation);

            } else {

                previewimageView.setX((int) (width / 2) - (scaled[0] / 2));
                previewimageView.setY((int) (height / 2) - (scaled[1] / 2));
                previewimageView.setPivotX(scaled[0] / 2);
                previewimageView.setPivotY(scaled[1] / 2);
                previewimageView.setScaleX(scalingRatio);
                previewimageView.setScaleY(scalingRatio);
                previewimageView.setRotation(pictureRotation);
            }


        } else {
            // Placeholder: a 50 dp camera/gallery icon centred in the frame and counter-rotated so
            // it stands upright. If 50 dp is 150 px in a 300 px frame, it sits at 150 - 75 = 75.
            // Tapping it opens the picture source choice.
            int add = pictureHeight / 2;
            previewimageView.setLayoutParams(new FrameLayout.LayoutParams(pictureHeight, pictureHeight));
            previewimageView.setImageResource(R.drawable.cam_gal);
            previewimageView.setTag(callback.getCompId());
            previewimageView.setRotation(-textureRotation);
            previewimageView.setX(width / 2 - (add));
            previewimageView.setY(height / 2 - (add));
            previewimageView.setOnClickListener(imageClickListener);
        }
        if (!templateMode.equals("userTemplate")) {

            // For non-user templates, after 500 ms the preview is counter-rotated again whenever
            // the frame's rotation is 0, 90, 180 or 360 degrees, in either direction.
            previewimageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float rotation1 = Math.abs(textureRotation);
                    if (rotation1 == 90 || rotation1 == 180 || rotation1 == 0 || rotation1 == 360) {

                        previewimageView.setRotation(-textureRotation);
                    }
                }
            }, 500);
        }
        // This call must be the last of a batch numbered 0 to total - 1, with loadingDialog
        // already showing. It closes the dialog and empties indexBitmapCache, so later calls take
        // the picture from pictureUris instead.
        if (index == total - 1) {
            indexBitmapCache.clear();
            loadingDialog.dismiss();
        }
    }

    /**
     * Last loading step, run when animationOut ends. Editable texts and components share one map
     * keyed by getOrder(), so of two equal orders the later one is kept. They are added to
     * canvasLayout in ascending order, so higher orders sit on top. Only STICKER components become
     * views here. Each SHAPE component then becomes a frame in stickerContainer through
     * addComponentView, and the call for the last shape closes loadingDialog.
     */
    private void loadComponents(int templateId) {
        PostlabDbHelper dbHelper = PostlabDbHelper.getInstance(getApplicationContext());

        ArrayList shapes = dbHelper.getComponentsByType(templateId, "SHAPE");
        ArrayList texts = dbHelper.getTextsByEditable(templateId, "Edit");
        ArrayList components = dbHelper.getEditableComponents(templateId, "Edit");

        dbHelper.close();

        HashMap elements = new HashMap();
        for (TextInfo text : (ArrayList<TextInfo>) texts) {
            elements.put(text.getOrder(), text);
        }
        for (ComponentInfo component : (ArrayList<ComponentInfo>) components) {
            elements.put(component.getOrder(), component);
        }

        List<Integer> keys = new ArrayList<>(elements.keySet());
        Collections.sort(keys);

        int count = keys.size();

        canvasLayout.removeAllViews();

        for (int i = 0; i < count; i++) {
            Object item = elements.get(keys.get(i));

            if (item instanceof ComponentInfo) {
                ComponentInfo componentInfo = (ComponentInfo) item;
                if (componentInfo.getType().equals("STICKER")) {
                    StickerView sticker = new StickerView(this);

                    sticker.setMainSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());

                    canvasLayout.addView(sticker);
                    sticker.setComponentInfo(componentInfo);
                    // The scale factors were set by drawAllItemsOnBitmap during loadTemplate, so
                    // the stored sizes are mapped to this canvas.
                    sticker.setDimensions(scaleX, scaleY);
                    sticker.setListener(this);
                    sticker.setBorderVisibility(false);
                }
            } else {
                ComponentRepository textRepository = new ComponentRepository(this);
                textRepository.setMainSize(canvasLayout2.getWidth(),
                        canvasLayout2.getHeight());
                canvasLayout.addView(textRepository);
                textRepository.setTextInfo((TextInfo) item, false);
                textRepository.setDimensions(this.scaleX, this.scaleY);
                textRepository.setListener(this);
                textRepository.setBorderVisibility(false);
            }
        }

        stickerContainer.removeAllViews();

        for (int j = 0; j < shapes.size(); j++) {
            // Passes the frame's index and the total count, so addComponentView can pick
            // carried-over pictures by index and close the dialog on the last one.
            addComponentView((ComponentInfo) shapes.get(j), dbHelper, j, shapes.size());
        }
    }


    /**
     * Lets the user fill the frame in selectedView from the camera or the gallery. Both buttons
     * set pickingBackground false so the result reaches pictureLoadCallback. Each then opens its
     * source when permission is held, shows a rationale dialog when the platform suggests one, or
     * requests the permission, and the launcher callback opens the source once access is given.
     */
    private void showImageSourceDialog(final int index) {
        final Dialog dialog = new Dialog(this);
        // requestFeature must run before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camgal_dialog);

        TextView title = dialog.findViewById(R.id.headertext);
        title.setTypeface(bodyFont);

        Button cameraButton = dialog.findViewById(R.id.cam);
        cameraButton.setTypeface(boldTypeface);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingBackground = false;
                if (PermissionHelper.hasPermission(CreatePictureActivity.this, PermissionHelper.PermissionType.CAMERA)) {
                    openCamera();
                } else if (PermissionHelper.shouldShowRationale(CreatePictureActivity.this, PermissionHelper.PermissionType.CAMERA)) {
                    PermissionHelper.showPermissionDialog(CreatePictureActivity.this, getResources().getString(R.string.app_name), isDirty, PermissionHelper.PermissionType.CAMERA
                            , cameraLauncher);
                } else {
                    PermissionHelper.requestPermission(cameraLauncher, PermissionHelper.PermissionType.CAMERA);
                }
                dialog.dismiss();
            }
        });

        Button galleryButton = dialog.findViewById(R.id.gal);
        galleryButton.setTypeface(boldTypeface);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingBackground = false;
                if (PermissionHelper.hasPermission(CreatePictureActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                    openGallery();
                } else if (PermissionHelper.shouldShowRationale(CreatePictureActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                    PermissionHelper.showPermissionDialog(CreatePictureActivity.this, getResources().getString(R.string.app_name), isDirty, PermissionHelper.PermissionType.IMAGE
                            , galleryLauncher);
                } else {
                    PermissionHelper.requestPermission(galleryLauncher, PermissionHelper.PermissionType.IMAGE);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openCamera() {
        // The picture comes back through onActivityResult, where BitmapUtils.handleCameraResult
        // passes it to the callback chosen by pickingBackground.
        BitmapUtils.launchCamera(this, new ErrorLogger());
    }

    private void openGallery() {
        // The choice comes back through onActivityResult, where BitmapUtils.handleGalleryResult
        // passes the picture to the callback chosen by pickingBackground.
        BitmapUtils.launchGallery(this, this.getResources().getString(R.string.select_picture), new ErrorLogger());
    }

    /**
     * Shown when a picked picture could not be loaded. Only the OK view is visible, and it just
     * dismisses.
     */
    private void showErrorDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        TextView title = dialog.findViewById(R.id.header_text);
        title.setTypeface(bodyFont);

        TextView message = dialog.findViewById(R.id.msg);
        message.setTypeface(boldTypeface);

        TextView positiveBtn = dialog.findViewById(R.id.yes);
        positiveBtn.setTypeface(boldTypeface);

        TextView negativeBtn = dialog.findViewById(R.id.no);
        negativeBtn.setTypeface(boldTypeface);

        Resources resources = getResources();
        title.setText(resources.getString(R.string.try_again));
        message.setText(resources.getString(R.string.error_NotImage));
        negativeBtn.setText(resources.getString(R.string.ok));
        positiveBtn.setVisibility(View.GONE);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 23)
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Captures canvasLayout2 with its frames, scales the capture to the canvas size and saves it
     * as PNG. Each frame view is put on a software layer for the capture and back on a hardware
     * layer afterwards. Every child of stickerContainer must be a ComponentView for the casts to
     * hold.
     */
    private void renderBitmap() {
        int childCount = stickerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ComponentView child = (ComponentView) stickerContainer.getChildAt(i);
            child.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        previewBitmap = captureViewBitmap(canvasLayout2);

        previewBitmap = BitmapUtils.scaleBitmap(
                previewBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());

        for (int i = 0; i < childCount; i++) {
            ComponentView child = (ComponentView) stickerContainer.getChildAt(i);
            child.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        saveImage(true);
    }

    /**
     * Rebuilds the background and texture lists with the current prefs and appInstance after a
     * subscription change, hides the watermark, and resets the sticker pager to its first page.
     */
    private void initAdapters() {
        bgOption = new BackgroundImageAdapter(this, FontUtils.backgroundNames, prefs, appInstance);

        bgTabList.setAdapter(bgOption);

        textureAdapter = new BackgroundImageAdapter(this, FontUtils.textureNames, prefs, appInstance);

        textureList.setAdapter(textureAdapter);

        hideWatermark();

        pagerAdapter = new StickerPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
    }

    /**
     * Gives the frame container, the layer container and the guides the bitmap's size, so all
     * three line up with the background.
     */
    private void resizeCanvas(Bitmap bitmap) {
        ViewGroup.LayoutParams layoutParams = stickerContainer.getLayoutParams();
        layoutParams.height = bitmap.getHeight();
        layoutParams.width = bitmap.getWidth();

        stickerContainer.postInvalidate();
        stickerContainer.requestLayout();

        canvasLayout.getLayoutParams().height = bitmap.getHeight();
        canvasLayout.getLayoutParams().width = bitmap.getWidth();

        canvasLayout.postInvalidate();
        canvasLayout.requestLayout();

        guidelineView.getLayoutParams().height = bitmap.getHeight();
        guidelineView.getLayoutParams().width = bitmap.getWidth();

        guidelineView.postInvalidate();
        guidelineView.requestLayout();
    }

    private void scrollToTop() {
        // Scrolls the canvas back to the top. scrollView ignores user touches, so all its
        // scrolling is done from code.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Clears the selection border of every frame that holds a picture; with mode remove it also
     * drops the static pictureBitmap. Frames without a bitmapCache entry keep their border. Each
     * child of stickerContainer must be a ComponentView whose first child, when it is an
     * ImageView, has an Integer tag.
     */
    private void resetBitmaps(String mode) {
        if (mode.equals("remove")) {
            pictureBitmap = null;
        }
        int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {

            View child = ((ComponentView) stickerContainer.getChildAt(i)).getChildAt(0);
            if (child instanceof ImageView) {
                Bitmap bitmap = (Bitmap) bitmapCache.get(((Integer) child.getTag()).intValue());
                if (bitmap != null) {

                    ((ComponentView) child.getParent()).drawBorder = false;
                    ((ComponentView) child.getParent()).invalidate();
                }
            }
        }
    }

    /**
     * Writes previewBitmap to the gallery on a worker thread, named Photo_ plus the time in
     * milliseconds and ending in .png when asPng is set or .jpg otherwise. It waits one second
     * before closing the progress dialog. The dismiss listener runs on the UI thread: a null
     * savedFile shows the report dialog with the error text; otherwise the ad manager may show an
     * interstitial with this activity as listener, or without an application instance the share
     * screen opens at once.
     */
    private void saveImage(final boolean asPng) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", DisplayUtils.getStyledText(this, boldTypeface, R.string.save_image_), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = "Photo_" + System.currentTimeMillis();
                    fileName = asPng ? fileName + ".png" : fileName + ".jpg";
                    saveResult = ImageSaver.saveToGallery(CreatePictureActivity.this, previewBitmap, fileName, "PostLab", new ErrorLogger());
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    new ErrorLogger().log(e, "Exception");
                }

                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (saveResult.savedFile == null) {
                    showSendErrorDialog(saveResult.error);
                } else if (appInstance != null) {
                    appInstance.adManager.showInterstitial(CreatePictureActivity.this, CreatePictureActivity.this);
                } else {
                    onShareRequested();
                }
            }
        });
    }

    /**
     * Copies the loaded template's non-editable components to the new template id timestamp, each
     * with its list position as its order. Stickers are copied unchanged. Every other entry is
     * paired with the next frame in stickerContainer, whose current ComponentInfo is saved; when
     * that frame holds a picture, the picture is written to a file and stored as an IMAGE row that
     * points at the frame's new row id. Returns the number of components read.
     */
    private int saveStickers(long timestamp, PostlabDbHelper dbHelper) {
        int elementCount = 0;

        ArrayList components = dbHelper.getComponentsByEditable(canvasSizeHelper.getTemplateId(), "NotEdit");

        for (int i = 0; i < components.size(); i++) {
            Object item = components.get(i);

            if (item instanceof ComponentInfo) {
                if (((ComponentInfo) item).getType().equals("STICKER")) {
                    ((ComponentInfo) components.get(i)).setOrder(i);
                    ((ComponentInfo) components.get(i)).setTemplateId((int) timestamp);
                    dbHelper.insertComponent((ComponentInfo) components.get(i), null);
                } else {
                    // Assumes the non-sticker entries come in the same order as the frames in
                    // stickerContainer: the n-th such entry takes the n-th frame.
                    ComponentView stickerView = (ComponentView) stickerContainer.getChildAt(elementCount);

                    ComponentInfo stickerInfo = stickerView.getComponentInfo();
                    stickerInfo.setOrder(i);
                    stickerInfo.setTemplateId((int) timestamp);
                    long componentId = dbHelper.insertComponent(stickerInfo, null);
                    elementCount++;

                    ImageView stickerImage = (ImageView) stickerView.getChildAt(0);

                    Bitmap bitmap = (Bitmap) bitmapCache.get(((Integer) stickerImage.getTag()).intValue());

                    if (bitmap != null) {
                        String fileName = "Sticker_" + System.currentTimeMillis() + ".png";
                        String s_path = null;
                        try {
                            s_path = ImageSaver.saveImage(this, bitmap, fileName, "Sticker", new ErrorLogger());
                        } catch (IOException e) {
                            e.printStackTrace();
                            new ErrorLogger().log(e, "Exception");
                        }

                        ComponentInfo componentInfo = new ComponentInfo();
                        componentInfo.setTemplateId((int) componentId);
                        componentInfo.setPosX(stickerImage.getX());
                        componentInfo.setPosY(stickerImage.getY());
                        // The saved size includes the on-screen scale: a 400 px wide picture at
                        // scale 1.33 is stored as 532.
                        componentInfo.setWidth((int) (stickerImage.getWidth() * stickerImage.getScaleX()));
                        componentInfo.setHeight((int) (stickerImage.getHeight() * stickerImage.getScaleY()));
                        componentInfo.setResId(s_path);
                        componentInfo.setType("IMAGE");
                        componentInfo.setColorType("colored");
                        componentInfo.setStcColor(0);
                        componentInfo.setStcOpacity(100);
                        componentInfo.setRotation(stickerImage.getRotation());
                        componentInfo.setYRotation(stickerImage.getRotationY());
                        componentInfo.setEditable("Edit");
                        componentInfo.setIsUnlocked(1);
                        // The margins are read from the picture's FrameLayout params, so the
                        // picture view must still be inside its ComponentView here.
                        componentInfo.setLeftMargin(((FrameLayout.LayoutParams) stickerImage.getLayoutParams()).leftMargin);
                        componentInfo.setTopMargin(((FrameLayout.LayoutParams) stickerImage.getLayoutParams()).topMargin);
                        componentInfo.setScaleXY(stickerImage.getScaleX());

                        componentInfo.setFieldOne(0);
                        componentInfo.setFieldTwo(0);

                        componentInfo.setFieldThree("");
                        componentInfo.setFieldFour("");
                        dbHelper.insertComponent(componentInfo, null);
                        Log.e("scale is picture", stickerImage.getScaleX() + " ," + stickerImage.getScaleY());
                    }
                }
            }
        }

        // Counts stickers and frames together, so the texts and stickers saved by saveLayers get
        // orders after all of them.
        return components.size();
    }

    /**
     * Saves each child of canvasLayout in its current stacking order, with order offset + i: texts
     * as TEXT rows from their TextInfo, and every other child through applyComponentInfo with tag
     * 2018, which reads it as a StickerView. With 3 components copied earlier, the first layer
     * gets order 3.
     */
    private void saveLayers(long timestamp, PostlabDbHelper dbHelper, int offset) {
        int totalChildren = canvasLayout.getChildCount();

        for (int i = 0; i < totalChildren; i++) {
            View childView = canvasLayout.getChildAt(i);
            if (childView instanceof ComponentRepository) {
                ComponentRepository textView = (ComponentRepository) childView;
                TextInfo textInfo = textView.getTextInfo();
                textInfo.setTemplateId((int) timestamp);
                textInfo.setOrder(offset + i);
                textInfo.setType("TEXT");
                dbHelper.insertText(textInfo, null);
            } else {
                applyComponentInfo(timestamp, i, 2018, dbHelper, offset + i);
            }
        }
    }

    /**
     * Applies the background image at bgIndex after a premium or reward result. It records bgName
     * and actionType 4, clears the color and texture list highlights, and redraws through
     * ImageApplyTask.
     */
    private void applyBackground() {
        resetBitmaps("remove");

        bgName = FontUtils.backgroundNames[bgIndex];

        actionType = 4;

        bgAdapter.selectItem("");
        textureAdapter.selectItem("");

        new ImageApplyTask(FontUtils.backgroundNames[bgIndex], previewImage, "bg", 0).execute(new String[]{""});
    }

    /**
     * Adds a sticker only when flag is true. onSelected always passes true.
     */
    private void maybeApply(String mode, String path, boolean flag) {
        if (flag) {
            addSticker(path, mode);
        }
    }

    /**
     * Despite the name, only bordered texts get the gravity code L, R or C.
     */
    private void alignAllText(String align) {
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = canvasLayout.getChildAt(i);
            if (child instanceof ComponentRepository) {
                ComponentRepository textView = (ComponentRepository) child;
                if (textView.getBorderVisbilty()) {
                    textView.setTextGravity(align);
                }
            }
        }
    }

    /**
     * Puts the bottom area back to its resting state after a tap on the canvas. It clears tab
     * highlights, shows the sticker and text bars, closes the text and resource panels, brings
     * back the background tools panel if it was gone, deselects every layer and drops
     * pictureBitmap.
     */
    private void resetToolbar() {
        backgroundPanel.setBackgroundResource(R.drawable.trans);
        colorPanel.setBackgroundResource(R.drawable.trans);
        artTabView.setBackgroundResource(R.drawable.trans);
        bgTab.setBackgroundResource(R.drawable.trans);
        bottomBar2.setVisibility(View.VISIBLE);

        stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textButton.setBackgroundResource(R.drawable.textlib_decdwn);
        resourceButton.setBackgroundResource(R.drawable.textlib_decdwn);

        editLayout.setVisibility(View.VISIBLE);
        scrollToTop();

        if (textPanel.getVisibility() == View.VISIBLE) {
            textPanel.startAnimation(slideOutAnimation);
            textPanel.setVisibility(View.GONE);
        }
        if (isEditing) {
            extraPanel.setVisibility(View.VISIBLE);
        }

        if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(slideOutAnimation);
            colorPanel2.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
            bgOptionsPanel.setVisibility(View.GONE);
        }
        if (bgImageLayout.getVisibility() == View.GONE) {
            bgImageLayout.setVisibility(View.VISIBLE);
            bgImageLayout.startAnimation(slideInAnimation2);
        }
        clearSelection();
        resetBitmaps("remove");
    }

    private void restoreStickers(boolean forcePoor) {
        // Prepares frames for a capture or resets them after one. Every frame that is shown loses
        // its border, and pictureBitmap is dropped at the end.
        int total = stickerContainer.getChildCount();
        for (int i = 0; i < total; i++) {
            View stickerView = ((ComponentView) stickerContainer.getChildAt(i)).getChildAt(0);
            // With forcePoor set, every sticker is shown; otherwise images without a cached bitmap
            // are hidden.
            if (stickerView instanceof ImageView && !forcePoor) {
                Bitmap bitmap = (Bitmap) bitmapCache.get(((Integer) stickerView.getTag()).intValue());
                if (bitmap == null) {
                    stickerView.setVisibility(View.GONE);
                } else {
                    stickerView.setVisibility(View.VISIBLE);
                    ((ComponentView) stickerView.getParent()).drawBorder = false;
                    ((ComponentView) stickerView.getParent()).invalidate();
                }
            } else {
                stickerView.setVisibility(View.VISIBLE);
                ((ComponentView) stickerView.getParent()).drawBorder = false;
                ((ComponentView) stickerView.getParent()).invalidate();
            }
        }
        pictureBitmap = null;
    }

    /**
     * Gives every bordered text the named background drawable, first raising the alpha to 127 when
     * it is 0, and resets the color. The name goes to the view and again into its TextInfo, and
     * bgColorHex takes back what the view reports.
     */
    private void applyBackgroundDrawable(String name) {
        int total = canvasLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            View child = canvasLayout.getChildAt(i);
            if (child instanceof ComponentRepository) {
                ComponentRepository textView = (ComponentRepository) child;
                if (textView.getBorderVisbilty()) {
                    if (backgroundAlphaSeekBar.getProgress() == 0) {
                        backgroundAlphaSeekBar.setProgress(127);
                    }
                    textView.setBgDrawable(name);
                    textView.setBgAlpha(backgroundAlphaSeekBar.getProgress());
                    backgroundColor = 0;
                    ((ComponentRepository)
                            canvasLayout.getChildAt(i)).getTextInfo().setBgDrawable(name);

                    bgColorHex = textView.getBgDrawable();
                    bgAlphaProgress = backgroundAlphaSeekBar.getProgress();
                }
            }
        }
    }

    /**
     * Centre-crops src to the cropWidth:cropHeight ratio. A 1000 by 1000 source at 3:4 needs width
     * 750, so 125 px go from each side and 750 by 1000 comes back. A 600 by 1000 source at 3:4
     * needs height 800, so 100 px go from top and bottom. At most one crop runs, because a
     * narrower and a shorter match cannot both hold.
     */
    public Bitmap cropToSize(Bitmap src, int cropWidth, int cropHeight) {
        float srcWidth = src.getWidth();
        float srcHeight = src.getHeight();

        float scaledHeight = proportionalPart(cropWidth, cropHeight, srcWidth, srcHeight);
        float scaledWidth = proportionalPartInverse(cropWidth, cropHeight, srcWidth, srcHeight);

        // centre-crop the width when the target proportions are narrower
        Bitmap resized = null;
        if (scaledWidth <= srcWidth) {
            if (scaledWidth < srcWidth) {
                resized = Bitmap.createBitmap(
                        src,
                        (int) ((srcWidth - scaledWidth) / 2),
                        0,
                        (int) scaledWidth,
                        (int) srcHeight
                );
            }
        }

        // centre-crop the height when the target proportions are shorter
        if (scaledHeight <= srcHeight) {
            if (scaledHeight < srcHeight) {
                resized = Bitmap.createBitmap(
                        src,
                        0,
                        (int) ((srcHeight - scaledHeight) / 2),
                        (int) srcWidth,
                        (int) scaledHeight
                );
            }
        }

        // the proportions already match, so the source is returned unchanged
        if(scaledWidth == srcWidth && scaledHeight == srcHeight) {
            return src;
        }

        return resized;
    }

    /**
     * Index in canvasLayout of the first bordered sticker or text, or 0 when none is bordered. The
     * pick-color buttons read it before clearBorders, since after that call nothing would be
     * found.
     */
    public int findSelectedIndex() {

        int childCount = canvasLayout.getChildCount();
        int selectedIndex = 0;
        View childAt;
        for (int i = 0; i < childCount; i++) {
            childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof StickerView && ((StickerView) childAt).getBorderVisbilty()) {
                selectedIndex = i;
                break;
            }
            if (childAt instanceof ComponentRepository && ((ComponentRepository) childAt).getBorderVisbilty()) {
                selectedIndex = i;
                break;
            }
        }

        return selectedIndex;
    }


    @Override
    public void onBitmapChanged(int index) {
        try {
            // The picture is stored under selectedImageIndex, not under the index argument.
            bitmapCache.put(selectedImageIndex, pictureBitmap);

            // selectedView must still be the long-pressed frame picture, or a different view will
            // show the edit.
            selectedView.setImageBitmap(pictureBitmap);

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }
    }


    @Override
    public void onSelected(String path, String colorScheme, boolean unlockedNow) {

        stickerLayerE.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.app_name));
        doneButton.setVisibility(View.VISIBLE);
        if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(slideOutAnimation);
            colorPanel2.setVisibility(View.GONE);
        }

        // When a subscription unlocked the sticker just now, both lists get new adapters and the
        // watermark is removed before the sticker is added.
        if (unlockedNow) {
            bgOption = new BackgroundImageAdapter(this, FontUtils.backgroundNames, prefs, appInstance);
            bgTabList.setAdapter(bgOption);
            textureAdapter = new BackgroundImageAdapter(this, FontUtils.textureNames, prefs, appInstance);
            textureList.setAdapter(textureAdapter);
            hideWatermark();
        }

        maybeApply(colorScheme, path, true);
    }

    @Override
    public void onShareRequested() {
        // Shares the uri from the last save, so saveResult must be set before this is called.
        Intent intent = new Intent(CreatePictureActivity.this, ShareActivity.class);
        intent.setData(saveResult.uri);
        intent.putExtra("from","CreatePicture");
        startActivity(intent);
    }

    @Override
    public void onCenterX(View view) {
        guidelineView.showCenterLines(true, false);
    }

    @Override
    public void onCenterXY(View view) {
        guidelineView.showCenterLines(true, true);
    }

    @Override
    public void onCenterY(View view) {
        guidelineView.showCenterLines(false, true);
    }

    /**
     * A color of 0 is not applied: it only scrolls back up and closes the text and image panels.
     * Any non-zero color goes to the branch named by way. The color goes to the child of
     * canvasLayout at position, which also gets its border back.
     */
    public void applyColor(int color,String way,int position) {
        if (color != 0) {

            if (way.equals("txtShadow")) {
                View childAt1 = canvasLayout.getChildAt(position);
                if (childAt1 instanceof ComponentRepository) {
                    ((ComponentRepository) canvasLayout.getChildAt(position)).setBorderVisibility(true);

                    // A shadow color with no spread would not be visible, so a shadow bar at 0 is
                    // raised to 5, and that also applies the spread.
                    if (shadowSeekBar.getProgress() == 0)
                        shadowSeekBar.setProgress(5);
                    shadowColor = color;
                    ((ComponentRepository) childAt1).setTextShadowColor(color);
                }
            } else if (way.equals("txtBg")) {
                View childAt1 = canvasLayout.getChildAt(position);
                if (childAt1 instanceof ComponentRepository) {
                    ((ComponentRepository) canvasLayout.getChildAt(position)).setBorderVisibility(true);
                    // A bar at 0 is raised to 127 before the color is set, as in
                    // applyBackgroundColor.
                    if (backgroundAlphaSeekBar.getProgress() == 0)
                        backgroundAlphaSeekBar.setProgress(127);

                    backgroundColor = color;
                    bgColorHex = "0";
                    ((ComponentRepository) childAt1).setBgColor(color);
                    ((ComponentRepository) childAt1).setBgAlpha(backgroundAlphaSeekBar.getProgress());
                }
            } else if (way.equals("txtColor")) {
                View childAt1 = canvasLayout.getChildAt(position);
                if (childAt1 instanceof ComponentRepository) {
                    ((ComponentRepository) canvasLayout.getChildAt(position)).setBorderVisibility(true);

                    currentTextColor = color;
                    ((ComponentRepository) childAt1).setTextColor(color);
                }
            }else if (way.equals("stkr")){
                View childAt1 = canvasLayout.getChildAt(position);
                if (childAt1 instanceof StickerView) {
                    ((StickerView) canvasLayout.getChildAt(position)).setBorderVisibility(true);

                    backgroundColorValue = color;
                    ((StickerView) childAt1).setColor(color);
                    // The hue bar is reset before setColorType("white"), so the colored type set
                    // by the hue branch of onProgressChanged is overridden.
                    borderSeekBar.setProgress(1);
                    ((StickerView) childAt1).setColorType("white");
                }
            }

        } else {
            // A color of 0 only scrolls to the top and closes the two option panels.
            scrollToTop();
            if (textPanel.getVisibility() == View.VISIBLE) {
                textPanel.startAnimation(slideOutAnimation);
                textPanel.setVisibility(View.GONE);
            }
            if (imageLayout.getVisibility() == View.VISIBLE) {
                imageLayout.startAnimation(slideOutAnimation);
                imageLayout.setVisibility(View.GONE);
            }
        }
    }

    public void clearSelection() {
        // Hides every layer border and closes the sticker and text panels.
        int childCount = canvasLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).setBorderVisibility(false);
            }
            if (childAt instanceof ComponentRepository) {
                ((ComponentRepository) childAt).setBorderVisibility(false);
            }
        }
        imageLayout.setVisibility(View.GONE);
        textPanel.setVisibility(View.GONE);
    }
    public void clearBorders() {
        // Same as clearSelection but leaves the panels open, so the color-pick buttons can capture
        // the canvas with no borders while the panels stay.
        int childCount = canvasLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).setBorderVisibility(false);
            }
            if (childAt instanceof ComponentRepository) {
                ((ComponentRepository) childAt).setBorderVisibility(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both helpers are called for every result; each one only acts on its own request code.
        // pickingBackground decides which callback gets the loaded bitmap.
        BitmapUtils.handleCameraResult(this, requestCode, resultCode, pickingBackground?backgroundLoadCallback:pictureLoadCallback, new ErrorLogger());
        // The camera helper runs first and the gallery helper second; each ignores request codes
        // that are not its own.
        BitmapUtils.handleGalleryResult(this, requestCode, resultCode, intent, pickingBackground?backgroundLoadCallback:pictureLoadCallback, new ErrorLogger());
        if (resultCode == RESULT_OK) {
            // Crop result for a background picture. pictureBitmap, set by backgroundLoadCallback
            // before the crop screen opened, is scaled to the canvas, the fixed items are drawn
            // over it and the result becomes the background. If drawing fails, the activity
            // finishes.
            if (requestCode == 9083) {
                actionType = 1;
                currentTextureName = "";
                extraPanel.setVisibility(View.GONE);
                backgroundBitmap2 = BitmapUtils.scaleBitmap(pictureBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());
                backgroundBitmap = drawStickersOnBitmap(backgroundBitmap2, canvasSizeHelper.getTemplateId());
                if (backgroundBitmap == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                backgroundView.setImageBitmap(backgroundBitmap);
                previewImage.setImageAlpha(blurProgress);
                previewImage.setImageBitmap(BitmapEffects.applyBlur(this, backgroundBitmap, imageCorner));

                canvasLayout2.getLayoutParams().height = backgroundBitmap.getHeight();
                canvasLayout2.getLayoutParams().width = backgroundBitmap.getWidth();
                canvasLayout2.postInvalidate();
                canvasLayout2.requestLayout();
                // The canvas becomes transparent, so only the new bitmap in backgroundView shows
                // behind the layers.
                canvasLayout2.setBackgroundColor(Color.TRANSPARENT);


                canvasLayout2.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so canvasArea is measured; the spacers are sized as in
                        // loadTemplate.
                        topSpacer.getLayoutParams().height = canvasArea.getHeight();
                        topSpacer.requestLayout();
                        topSpacer.postInvalidate();

                        bottomSpacer.getLayoutParams().height = (canvasArea.getHeight() - backgroundBitmap.getHeight()) / 2;
                        bottomSpacer.requestLayout();
                        bottomSpacer.postInvalidate();
                    }
                });
                // No list item matches a user picture, so all three background lists lose their
                // highlight.
                bgAdapter.selectItem("");
                textureAdapter.selectItem("");
                bgOption.selectItem("");

                // The crop input has been used and is dropped.
                pictureBitmap = null;
            }
            if (requestCode == 908) {
                // Text editor result; the intent must carry extras. Missing keys fall back to the
                // defaults given here.
                Bundle extras = intent.getExtras();

                TextInfo info = new TextInfo();
                info.setPosX(extras.getFloat("X", 0.0F));
                info.setPosY(extras.getFloat("Y", 0.0F));
                info.setWidth(extras.getInt("wi", DisplayUtils.dpToPx(this, 200.0F)));
                info.setHeight(extras.getInt("he", DisplayUtils.dpToPx(this, 200.0F)));
                info.setText(extras.getString("text", ""));
                info.setFontName(extras.getString("fontName", ""));
                info.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                info.setTextAlpha(extras.getInt("tAlpha", 100));
                info.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                info.setShadowProg(extras.getInt("shadowProg", 5));
                info.setBgColor(extras.getInt("bgColor", 0));
                info.setBgDrawable(extras.getString("bgDrawable", "0"));
                info.setBgAlpha(extras.getInt("bgAlpha", 255));
                info.setRotation(extras.getFloat("rotation", 0.0F));
                info.setGravity(extras.getString("gravity", ""));
                // An edit started by editLastText replaces the top child's TextInfo; the true
                // argument marks an update of an existing view.
                if (changed) {
                    View childAt = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                    ((ComponentRepository) childAt).setTextInfo(info, true);
                    changed = false;
                } else {
                    // A new text is added on top and selected. Its panels open in a posted
                    // runnable, after the view has a size.
                    ComponentRepository componentRepository = new ComponentRepository(this);
                    componentRepository.setMainSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
                    canvasLayout.addView(componentRepository);
                    componentRepository.setTextInfo(info, false);
                    componentRepository.setListener(this);
                    componentRepository.setBorderVisibility(true);
                    // An empty mode clears frame borders but keeps pictureBitmap.
                    resetBitmaps("");
                    if (colorPanel2.getVisibility() == View.VISIBLE) {
                        colorPanel2.startAnimation(slideOutAnimation);
                        colorPanel2.setVisibility(View.GONE);
                    }
                    // Copies the new text's alpha into the alpha bar, since it is now bordered.
                    syncBorderedViewProgress();
                    componentRepository.post(new Runnable() {
                        @Override
                        public void run() {
                            showPanelsForView(componentRepository);
                        }
                    });

                }
            }
            if (requestCode == 45670) {
                // Pick-color screen result: the color goes to the layer at position along the path
                // named by way.
                applyColor(intent.getIntExtra("color", -1),intent.getStringExtra("way"),intent.getIntExtra("position",0));
            }
            if (requestCode == 8624) {
                // Background color picked from the canvas snapshot; -1 is used when the extra is
                // missing.
                applyColor(intent.getIntExtra("color", -1));
            }
            // Result of the premium / reward video screen
            if (requestCode == 1111) {
                // The type tells which locked item to apply: BACKGROUND and TEXTURE use bgIndex,
                // and WATERMARK removes the watermark.
                Serializable rewardType = intent.getSerializableExtra("rewardVideoDialogType");
                PremiumActivity.RewardVideoDialogType rewardVideoDialogType = null;
                if (rewardType instanceof PremiumActivity.RewardVideoDialogType) {
                    rewardVideoDialogType = (PremiumActivity.RewardVideoDialogType) rewardType;
                }
                // A subscription counts first: the ad manager learns the premium state, the lists
                // are rebuilt, and the pending background or texture is applied.
                if (appInstance!=null && appInstance.hasActiveSubscription()) {
                    appInstance.adManager.setPremium(appInstance.hasActiveSubscription());
                    initAdapters();
                    if (rewardVideoDialogType != null) {

                        if (rewardVideoDialogType==PremiumActivity.RewardVideoDialogType.BACKGROUND) {
                            applyBackground();
                        }else if (rewardVideoDialogType == PremiumActivity.RewardVideoDialogType.TEXTURE) {
                            removeTexture();
                        }
                    }
                } else {
                    // Without a subscription only a granted reward applies the item; types other
                    // than WATERMARK and BACKGROUND fall to removeTexture.
                    if (intent.getBooleanExtra("isGetRewarded", false) && rewardVideoDialogType != null) {
                        if (rewardVideoDialogType == PremiumActivity.RewardVideoDialogType.WATERMARK) {
                            hideWatermark();
                        } else if (rewardVideoDialogType == PremiumActivity.RewardVideoDialogType.BACKGROUND) {
                            applyBackground();
                        } else {
                            removeTexture();
                        }
                    }
                }

            }
        } else if (requestCode == 908) {
            // A cancelled edit still clears changed, so the next text result adds a new text.
            changed = false;
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the topmost open panel, checked in this order: sticker picker, resource
        // panel, sticker options, text options, controls fragment. The exit dialog appears only
        // when none of them is open.
        if (stickerLayerE.getVisibility() == View.VISIBLE) {
            stickerLayerE.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.app_name));
            doneButton.setVisibility(View.VISIBLE);
            colorPanel.setBackgroundResource(R.drawable.trans);
        } else if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(slideOutAnimation);
            colorPanel2.setVisibility(View.GONE);
            backgroundPanel.setBackgroundResource(R.drawable.trans);
        } else if (imageLayout.getVisibility() == View.VISIBLE) {
            imageLayout.startAnimation(slideOutAnimation);
            imageLayout.setVisibility(View.GONE);
            colorPanel.setBackgroundResource(R.drawable.trans);
            scrollToTop();
            clearSelection();
        } else if (textPanel.getVisibility() == View.VISIBLE) {
            textPanel.startAnimation(slideOutAnimation);
            textPanel.setVisibility(View.GONE);
            artTabView.setBackgroundResource(R.drawable.trans);
            scrollToTop();
            clearSelection();
        } else if (frameContainer.getVisibility() == View.VISIBLE) {
            // The fragment slides left by its right edge over 200 ms and is hidden when the same
            // delay ends.
            frameContainer.animate().translationX(-frameContainer.getRight()).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    frameContainer.setVisibility(View.GONE);
                    doneButton2.setVisibility(View.VISIBLE);
                }
            }, 200L);

        } else {
            showExitDialog();
        }
    }


    @Override
    public void onClick(View v) {
        // Routes clicks by view id for every view whose click listener is this activity.
        if (v.getId() == R.id.btn_layControls) {
            // btn_layControls toggles ControlsFragment's container. When it is hidden, the panels
            // and selection are reset and it slides in; when it is shown, it slides left and is
            // hidden after 200 ms.
            bottomBar2.setVisibility(View.VISIBLE);
            stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
            textButton.setBackgroundResource(R.drawable.textlib_decdwn);
            resourceButton.setBackgroundResource(R.drawable.textlib_decdwn);
            editLayout.setVisibility(View.VISIBLE);
            scrollToTop();
            clearSelection();
            resetBitmaps("remove");
            if(textPanel.getVisibility() == View.VISIBLE){
                textPanel.startAnimation(slideOutAnimation);
                textPanel.setVisibility(View.GONE);
            }
            if (bgImageLayout.getVisibility() == View.VISIBLE) {
                bgImageLayout.startAnimation(slideOutAnimation);
                bgImageLayout.setVisibility(View.GONE);
            }
            if (imageLayout.getVisibility() == View.VISIBLE) {
                imageLayout.startAnimation(slideOutAnimation);
                imageLayout.setVisibility(View.GONE);
            }
            if (frameContainer.getVisibility() == View.GONE) {
                doneButton2.setVisibility(View.GONE);
                colorTool.setVisible(true);
                frameContainer.setVisibility(View.VISIBLE);
                doneButton2.setVisibility(View.GONE);
                frameContainer.animate().translationX(frameContainer.getLeft()).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            } else {
                frameContainer.setVisibility(View.VISIBLE);
                frameContainer.animate().translationX(-frameContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameContainer.setVisibility(View.GONE);
                        doneButton2.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (v.getId() == R.id.btn_bck) {
            // Drops pictureBitmap before taking the same path as the back key.
            resetBitmaps("remove");
            onBackPressed();
        } else if (v.getId() == R.id.btn_bck1) {
            // Scrolls the canvas to scrollOffset.
            scrollView.smoothScrollTo(0, scrollOffset);

        } else if (v.getId() == R.id.lay_txtleft) {
            // Alignment buttons apply L, R or C to the bordered texts.
            alignAllText("L");
        } else if (v.getId() == R.id.lay_txtright) {
            alignAllText("R");
        } else if (v.getId() == R.id.lay_txtcenter) {
            alignAllText("C");
        } else if (v.getId() == R.id.btn_done) {
            // Clears selection, frame borders and open panels so they are not part of the capture,
            // then offers the save choices.
            resetBitmaps("remove");
            scrollToTop();
            clearSelection();
            if (frameContainer.getVisibility() == View.VISIBLE) {
                frameContainer.animate().translationX(-frameContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameContainer.setVisibility(View.GONE);
                        doneButton2.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
            if (backgroundPanel2.getVisibility() == View.VISIBLE) {
                backgroundPanel2.startAnimation(slideOutAnimation);
                backgroundPanel2.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.GONE);
                bgOptionsPanel.setVisibility(View.GONE);
            }
            backgroundPanel.setBackgroundResource(R.drawable.trans);
            colorPanel.setBackgroundResource(R.drawable.trans);
            artTabView.setBackgroundResource(R.drawable.trans);
            bgTab.setBackgroundResource(R.drawable.trans);
            showSaveOptionsDialog();
        } else if (v.getId() == R.id.lay_editBottom) {
            // Opens PhotoEditor for the long-pressed frame picture held in pictureBitmap; with no
            // picture held, a toast asks the user to add one.
            backgroundPanel.setBackgroundResource(R.drawable.trans);
            colorPanel.setBackgroundResource(R.drawable.trans);
            artTabView.setBackgroundResource(R.drawable.trans);
            bgTab.setBackgroundResource(R.drawable.trans);
            scrollToTop();
            clearSelection();
            if (backgroundPanel2.getVisibility() == View.VISIBLE) {
                bottomBarLayout.startAnimation(slideOutAnimation);
                bottomBarLayout.setVisibility(View.GONE);
                backgroundPanel2.setVisibility(View.GONE);
                bgOptionsPanel.setVisibility(View.GONE);
            }
            if (pictureBitmap != null) {
                Intent editSticker = new Intent(this, PhotoEditor.class);
                editSticker.setAction(Intent.ACTION_MAIN);
                startActivity(editSticker);
            } else {
                Toast.makeText(this, getResources().getString(R.string.add_phpto), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.lay_frame) {
            // Opens the frames list in the resource panel. A second tap while that list is already
            // open does nothing.
            resetBitmaps("remove");
            scrollToTop();
            clearSelection();
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                if (backgroundPanel2.getVisibility() == View.VISIBLE) {
                    return;
                }
            }
            bottomBarLayout.setVisibility(View.VISIBLE);
            bgOptionsPanel.setVisibility(View.GONE);
            bgImageLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
            resourceButton.setBackgroundResource(R.drawable.textlib_decdwn);
            backgroundPanel.setBackgroundResource(R.drawable.overlay);
            colorPanel.setBackgroundResource(R.drawable.trans);
            artTabView.setBackgroundResource(R.drawable.trans);
            bgTab.setBackgroundResource(R.drawable.trans);
            backgroundPanel2.setVisibility(View.VISIBLE);
            backgroundPanel2.startAnimation(slideInAnimation);
        } else if (v.getId() == R.id.lay_art) {
            // Opens the sticker picker, building the pager adapter first if onDestroy or an
            // earlier step left it null.
            if (pagerAdapter == null) {
                pagerAdapter = new StickerPagerAdapter(this, getFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);
                viewPager.setCurrentItem(0);
            }
            resetBitmaps("remove");
            bottomBarLayout.setVisibility(View.GONE);
            backgroundPanel.setBackgroundResource(R.drawable.trans);
            colorPanel.setBackgroundResource(R.drawable.trans);
            artTabView.setBackgroundResource(R.drawable.trans);
            bgTab.setBackgroundResource(R.drawable.trans);
            doneButton.setVisibility(View.GONE);
            scrollToTop();
            clearSelection();
            if (backgroundPanel2.getVisibility() == View.VISIBLE) {
                backgroundPanel2.startAnimation(slideOutAnimation);
                backgroundPanel2.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.GONE);
                bgOptionsPanel.setVisibility(View.GONE);
            }
            stickerLayer.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.sticker));
        } else if (v.getId() == R.id.lay_text) {
            // Clears selection and panels, then opens TextActivity for a new text.
            resetBitmaps("remove");
            scrollToTop();
            clearSelection();
            if (backgroundPanel2.getVisibility() == View.VISIBLE) {
                backgroundPanel2.startAnimation(slideOutAnimation);
                backgroundPanel2.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.GONE);
                bgOptionsPanel.setVisibility(View.GONE);
            }
            backgroundPanel.setBackgroundResource(R.drawable.trans);
            colorPanel.setBackgroundResource(R.drawable.trans);
            artTabView.setBackgroundResource(R.drawable.trans);
            bgTab.setBackgroundResource(R.drawable.trans);
            openTextEditor();
        } else if (v.getId() == R.id.lay_bg) {
            // Opens the background options in the resource panel. A second tap while they are
            // already open does nothing.
            resetBitmaps("remove");
            scrollToTop();
            clearSelection();
            if (bgOptionsPanel.getVisibility() == View.VISIBLE) {
                if (backgroundPanel2.getVisibility() == View.VISIBLE) {
                    return;
                }
            }
            bgOptionsPanel.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
            bgImageLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            textPanel.setVisibility(View.GONE);
            backgroundPanel.setBackgroundResource(R.drawable.trans);
            colorPanel.setBackgroundResource(R.drawable.trans);
            artTabView.setBackgroundResource(R.drawable.trans);
            bgTab.setBackgroundResource(R.drawable.overlay);
            backgroundPanel2.setVisibility(View.VISIBLE);
            backgroundPanel2.startAnimation(slideInAnimation);
            resourceButton.setBackgroundResource(R.drawable.textlib_decdwn);
        } else if (v.getId() == R.id.tabcamgal) {
            // The four background tabs each mark their own header and show one list: tabcamgal the
            // camera and gallery buttons, tabcolor the colors, tabtexture the textures in
            // cropLayout, and tabbg the background images.
            galleryTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            colorTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            textureTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            backgroundTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            colorPanel3.setVisibility(View.GONE);
            cropLayout.setVisibility(View.GONE);
            bgLayer.setVisibility(View.GONE);
            colorLayer.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tabcolor) {
            galleryTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            colorTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            textureTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            backgroundTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            colorPanel3.setVisibility(View.VISIBLE);
            cropLayout.setVisibility(View.GONE);
            bgLayer.setVisibility(View.GONE);
            colorLayer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tabtexture) {
            galleryTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            colorTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            textureTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            backgroundTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            colorPanel3.setVisibility(View.GONE);
            cropLayout.setVisibility(View.VISIBLE);
            bgLayer.setVisibility(View.GONE);
            colorLayer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tabbg) {
            galleryTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            colorTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            textureTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
            backgroundTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            colorPanel3.setVisibility(View.GONE);
            cropLayout.setVisibility(View.GONE);
            bgLayer.setVisibility(View.VISIBLE);
            colorLayer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.cam) {
            // Marks the photo for the background (pickingBackground) before the permission check, so
            // this holds even if access is then refused.
            pickingBackground = true;
            if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.CAMERA)) {
                openCamera();
            } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.CAMERA)) {
                PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.app_name), isDirty, PermissionHelper.PermissionType.CAMERA, cameraLauncher);
            } else {
                PermissionHelper.requestPermission(cameraLauncher, PermissionHelper.PermissionType.CAMERA);
            }
        } else if (v.getId() == R.id.gal) {
            // Same as the camera button above, but for the gallery and IMAGE access.
            pickingBackground = true;
            if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.IMAGE)) {
                openGallery();
            } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.IMAGE)) {
                PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.app_name), isDirty, PermissionHelper.PermissionType.IMAGE, galleryLauncher);
            } else {
                PermissionHelper.requestPermission(galleryLauncher, PermissionHelper.PermissionType.IMAGE);
            }
        } else if (v.getId() == R.id.lay_touchremove || v.getId() == R.id.main_rel) {
            // A tap on the empty canvas area closes the option lists and resets the toolbar.
            imageLayout.setVisibility(View.GONE);
            backgroundPanel2.setVisibility(View.GONE);
            bgOptionsPanel.setVisibility(View.GONE);
            resetToolbar();
        } else if (v.getId() == R.id.lay_colorOpacity) {
            // The two sticker tabs switch between the opacity panel and the position controls.
            opacityPanel.setVisibility(View.VISIBLE);
            shadowLayout.setVisibility(View.GONE);
            colorOpacityLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
        } else if (v.getId() == R.id.lay_controlStkr) {
            opacityPanel.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            colorOpacityLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
        } else if (v.getId() == R.id.btn_up_down) {
            // Toggles the sticker bar according to whether it is visible.
            activeView = overlayView;
            scrollToTop();
            imageLayout.requestLayout();
            imageLayout.postInvalidate();
            if (bottomBar2.getVisibility() == View.VISIBLE) {
                hideStickerPanel();
            } else {
                showStickerPanel();
            }
        } else if (v.getId() == R.id.btn_up_down1) {
            activeView = overlayView;
            scrollToTop();
            textPanel.requestLayout();
            textPanel.postInvalidate();
            if (editLayout.getVisibility() == View.VISIBLE) {
                hideTextPanel();
            } else {
                showTextPanel();
            }
        } else if (v.getId() == R.id.btnColor) {
            // The dialog starts at color 0, and its result colors every bordered layer through
            // setLayerColor.
            new AmbilWarnaDialog(CreatePictureActivity.this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    setLayerColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            }).show();
        } else if (v.getId() == R.id.color_picker_bg) {
            // Borders are cleared before the snapshot so it shows no selection. The chosen color
            // comes back as request 8624 and becomes the background color.
            clearBorders();
            resetBitmaps("remove");
            backgroundSnapshot = captureViewBitmap(canvasLayout2);
            Intent intent = new Intent(this, PickColorImageActivity.class);
            intent.putExtra("way", "framebg");
            intent.putExtra("from", "createPhoto");
            intent.putExtra("visiPosition", 0);
            intent.putExtra("color", Color.WHITE);
            startActivityForResult(intent, 8624);
        } else if (v.getId() == R.id.btn_piclColorS) {
            // visiPosition carries the selected layer's index, read before clearBorders. The 45670
            // result applies the color to the child at that index along the path named by way.
            int selected = findSelectedIndex();
            clearBorders();
            resetBitmaps("remove");
            backgroundSnapshot = captureViewBitmap(canvasLayout2);
            Intent intent2 = new Intent(this, PickColorImageActivity.class);
            intent2.putExtra("way", "stkr");
            intent2.putExtra("from", "createPhoto");
            intent2.putExtra("visiPosition", selected);
            intent2.putExtra("color", backgroundColorValue);
            startActivityForResult(intent2, 45670);

        } else if (v.getId() == R.id.btn_piclColor) {
            // Text color variant of the pick-color request.
            int selected = findSelectedIndex();
            clearBorders();
            resetBitmaps("remove");
            backgroundSnapshot = captureViewBitmap(canvasLayout2);
            Intent intent2 = new Intent(this, PickColorImageActivity.class);
            intent2.putExtra("way", "txtColor");
            intent2.putExtra("from", "createPhoto");
            intent2.putExtra("visiPosition", selected);
            intent2.putExtra("color", currentTextColor);
            startActivityForResult(intent2, 45670);
        } else if (v.getId() == R.id.btn_piclColor2) {
            // Text shadow variant of the pick-color request; it also scrolls to the top first.
            int selected = findSelectedIndex();
            scrollToTop();
            clearBorders();
            resetBitmaps("remove");
            backgroundSnapshot = captureViewBitmap(canvasLayout2);
            Intent intent2 = new Intent(this, PickColorImageActivity.class);
            intent2.putExtra("way", "txtShadow");
            intent2.putExtra("from", "createPhoto");
            intent2.putExtra("visiPosition", selected);
            intent2.putExtra("color", shadowColor);
            startActivityForResult(intent2, 45670);
        } else if (v.getId() == R.id.btn_piclColor3) {
            // Text background variant of the pick-color request.
            int selected = findSelectedIndex();
            clearBorders();
            resetBitmaps("remove");
            backgroundSnapshot = captureViewBitmap(canvasLayout2);
            Intent intent2 = new Intent(this, PickColorImageActivity.class);
            intent2.putExtra("way", "txtBg");
            intent2.putExtra("from", "createPhoto");
            intent2.putExtra("visiPosition", selected);
            intent2.putExtra("color", backgroundColor);
            startActivityForResult(intent2, 45670);

        } else if (v.getId() == R.id.txt_bg_none) {
            // "None" sets the background alpha bar to 0, then sets the text background list's
            // selected index to 500.
            backgroundAlphaSeekBar.setProgress(0);
            textBgAdapter.setSelectedIndex(500);
            // Every bordered text loses its background color, and the shared background fields are
            // reset to 0.
            int count = canvasLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = canvasLayout.getChildAt(i);
                if (child instanceof ComponentRepository) {
                    ComponentRepository component = (ComponentRepository) child;
                    if (component.getBorderVisbilty()) {
                        component.setBgColor(0);
                        bgColorHex = "0";
                        backgroundColor = 0;
                    }
                }
            }
        } else if (v.getId() == R.id.btn_txtColor) {
            // The dialog starts at the current text color and colors every bordered layer through
            // setLayerColor.
            new AmbilWarnaDialog(CreatePictureActivity.this, currentTextColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    setLayerColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            }).show();
        } else if (v.getId() == R.id.btn_txtColor1) {
            // The dialog starts at the last sticker color and also goes through setLayerColor, so
            // bordered texts change too.
            new AmbilWarnaDialog(CreatePictureActivity.this, backgroundColorValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    setLayerColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            }).show();
        } else if (v.getId() == R.id.btn_txtColor2) {
            new AmbilWarnaDialog(CreatePictureActivity.this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextShadow(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            }).show();
        } else if (v.getId() == R.id.btn_txtColor3) {
            // The text background picker writes through applyBackgroundColor, not setLayerColor.
            new AmbilWarnaDialog(CreatePictureActivity.this, backgroundColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyBackgroundColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            }).show();
        } else if (v.getId() == R.id.lay_fonts) {
            // The five text tool tabs show one panel each and highlight their own header.
            fontsPanel.setVisibility(View.VISIBLE);
            colorsPanel.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.GONE);
            backgroundOptionsPanel.setVisibility(View.GONE);
            alignLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_fonts);
        } else if (v.getId() == R.id.lay_colors) {
            fontsPanel.setVisibility(View.GONE);
            colorsPanel.setVisibility(View.VISIBLE);
            opacityLayout.setVisibility(View.GONE);
            backgroundOptionsPanel.setVisibility(View.GONE);
            alignLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_colors);
        } else if (v.getId() == R.id.lay_shadow) {
            fontsPanel.setVisibility(View.GONE);
            colorsPanel.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.VISIBLE);
            backgroundOptionsPanel.setVisibility(View.GONE);
            alignLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_shadow);
        } else if (v.getId() == R.id.lay_backgnd) {
            fontsPanel.setVisibility(View.GONE);
            colorsPanel.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.GONE);
            backgroundOptionsPanel.setVisibility(View.VISIBLE);
            alignLayout.setVisibility(View.GONE);
            highlightTab(R.id.lay_backgnd);
        } else if (v.getId() == R.id.lay_controls) {
            fontsPanel.setVisibility(View.GONE);
            colorsPanel.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.GONE);
            backgroundOptionsPanel.setVisibility(View.GONE);
            alignLayout.setVisibility(View.VISIBLE);
            highlightTab(R.id.lay_controls);
        } else if (v.getId() == R.id.lay_dupliText) {
            // Duplicates the bordered text. count is read before the loop, so appended copies are
            // not visited, and clearSelection clears every border, so at most one copy is made per
            // click. The copy gets the original's TextInfo and an id of the truncated time plus
            // its index.
            int count = canvasLayout.getChildCount();
            int nextId = (int) System.currentTimeMillis(); // Base ID using timestamp
            for (int i = 0; i < count; i++) {
                View child = canvasLayout.getChildAt(i);
                if (child instanceof ComponentRepository) {
                    ComponentRepository returnedText = (ComponentRepository) child;
                    if (returnedText.getBorderVisbilty()) {
                        clearSelection();
                        ComponentRepository newText = new ComponentRepository(this);
                        newText.setMainSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
                        canvasLayout.addView(newText);
                        newText.setTextInfo(returnedText.getTextInfo(), false);
                        newText.setId(nextId + i);
                        newText.setListener(this);
                        newText.setBorderVisibility(true);
                        newText.post(new Runnable() {
                            @Override
                            public void run() {
                                showPanelsForView(newText);
                            }
                        });
                    }
                }
            }
        } else if (v.getId() == R.id.lay_dupliStkr) {
            // Duplicates the bordered sticker the same way as the text duplicate: at most one copy
            // per click, selected, with its panels opened after layout.
            int count = canvasLayout.getChildCount();
            int nextId = (int) System.currentTimeMillis(); // Base ID using timestamp
            for (int i = 0; i < count; i++) {
                View child = canvasLayout.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView returnedStkr = (StickerView) child;
                    if (returnedStkr.getBorderVisbilty()) {
                        clearSelection();
                        final StickerView newStkr = new StickerView(this);
                        newStkr.setMainSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
                        newStkr.setComponentInfo(returnedStkr.getComponentInfo());
                        newStkr.setId(nextId + i);
                        canvasLayout.addView(newStkr);
                        newStkr.setListener(this);
                        newStkr.setBorderVisibility(true);
                        newStkr.post(new Runnable() {
                            @Override
                            public void run() {
                                showPanelsForView(newStkr);
                            }
                        });
                    }
                }
            }

        } else if (v.getId() == R.id.lay_edit) {
            // Edits the top child of canvasLayout in TextActivity.
            editLastText();
        } else if (v.getId() == R.id.btn_Up) {
            // Toggles the background tools panel according to bgPicker's visibility.
            if (bgPicker.getVisibility() == View.VISIBLE) {
                hideBackgroundPanel();
            } else {
                showBackgroundPanel();
            }
        } else if (v.getId() == R.id.btn_UpContainer) {
            // Toggles the resource panel according to containerLayout, which is canvasContainer
            // after onCreate's aliasing.
            if (containerLayout.getVisibility() == View.VISIBLE) {
                hideResourcePanel();
            } else {
                showResourcePanel();
            }
        } else if (v.getId() == R.id.btn_textlib_dec) {
            // Shadow spread steps of 2; SeekBar limits the value to its range, so the buttons stop
            // at the ends.
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);
        } else if (v.getId() == R.id.btn_textlib_inc) {
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_create_picture);

        //get the premium status
        if (getApplication() instanceof PostLabApplication) {
            appInstance = (PostLabApplication) getApplication();
        }


        // Initialize permission launchers
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> checkGalleryPermission(permissions)
        );
        cameraLauncher2 = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> checkImagePermission(permissions)
        );
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> checkCameraPermission(permissions)
        );


        //set canvas height and width
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = getWindowManager();
        w.getDefaultDisplay().getMetrics(dm);
        canvasWidth2 = dm.widthPixels;
        // The usable canvas height is the screen height minus DisplayUtils.dpToPx(this, 100.0F).
        // The width is the full screen width.
        canvasHeight2 = dm.heightPixels - DisplayUtils.dpToPx(this, 100.0F);
        Bundle bundle = getIntent().getExtras();
        aspectRatio = bundle.getString("ratio");
        // The launching intent must carry a "ratio" extra of the form "a:b" with two integers,
        // such as "4:5", giving aspectWidth 4 and aspectHeight 5. A missing extra, a missing
        // colon or a non-integer part throws here.
        String[] ratioBits = aspectRatio.split(":");
        aspectWidth = Integer.parseInt(ratioBits[0]);
        aspectHeight = Integer.parseInt(ratioBits[1]);
        initRatioSize();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //sets boolen of content purchase
        isPremium = appInstance != null && appInstance.hasActiveSubscription();
        Log.i("CreatePictureActivity", "onCreate");
        hintText = (TextView) this.findViewById(R.id.watermark);
        if (appInstance != null && appInstance.hasActiveSubscription()) {
            hideWatermark();
        }
        pictureLoadCallback = new BitmapLoadCallback() {
            @Override

            public void onBitmapLoaded(final Bitmap b) {
                if (b != null) {
                    bitmapCache.put((Integer) selectedView.getTag(), b);
                    pictureBitmap = null;
                    selectedView.setColorFilter(0);
                    selectedView.setTranslationX(0);
                    selectedView.setTranslationY(0);
                    selectedView.setImageBitmap(b);
                    selectedView.setOnClickListener(null);
                    selectedView.setOnTouchListener(new TouchHandler().setScalable(true).setRotatable(true).setDownUpListener(touchCallback).setGestureDetector(createGestureDetector()).setMoveListener(createTouchListener()));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(b.getWidth(), b.getHeight());
                    selectedView.setLayoutParams(lp);

                    //fit the image into the container
                    FrameLayout parent = ((FrameLayout) selectedView.getParent());
                    int pw = parent.getWidth();
                    int ph = parent.getHeight();
                    float[] fitresult = BitmapUtils.fitBitmapSize(b.getWidth(), b.getHeight(), pw, ph, new ErrorLogger());

                    selectedView.getLayoutParams().width = (int) fitresult[0];
                    selectedView.getLayoutParams().height = (int) fitresult[1];

                    float sx = 1.0f;
                    if (pw / fitresult[0] > ph / fitresult[1]) {
                        sx = pw / fitresult[0];
                    } else sx = ph / fitresult[1];
                    selectedView.setX(pw / 2 - fitresult[0] / 2);
                    selectedView.setY(ph / 2 - fitresult[1] / 2);

                    selectedView.setPivotX(fitresult[0] / 2);
                    selectedView.setPivotY(fitresult[1] / 2);
                    selectedView.setScaleX(sx);
                    selectedView.setScaleY(sx);

                } else {
                    showErrorDialog();
                }
            }

        };

        backgroundLoadCallback = new BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {

                if (bitmap != null) {
                    if (canvasWidth2 > bitmap.getWidth() && canvasHeight2 > bitmap.getHeight()) {
                        pictureBitmap = BitmapUtils.scaleBitmap(bitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());
                    } else
                        pictureBitmap = bitmap;

                    Intent intent = new Intent(CreatePictureActivity.this, CropActivity.class);
                    intent.putExtra("forRatioCrop", true);
                    intent.putExtra("ratio", aspectRatio);
                    startActivityForResult(intent, 9083);
                } else {
                    showErrorDialog();
                }
            }
        };

        prefsEditor = prefs.edit();

        //store current activity
        sourceActivity = this;

        //initialize all fonts
        bodyFont = FontUtils.getTypeface(this);
        boldTypeface = FontUtils.getBoldTypeface(this);


        //initialize all transition effects and animations
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        // animationOut plays before each template's editable layers are loaded; loadTemplate
        // attaches the listener that continues the load.
        animationOut = AnimationUtils.loadAnimation(this, R.anim.scale_anim1);
        // Keeps BitmapFactory from rescaling decoded pixels for screen density.
        decodeOptions.inScaled = false;
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Replaces the empty default list with the picked picture Uris.
            pictureUris = extras.getParcelableArrayList("arrayListUri");
        }

        //prepare Scroll view for tab; it consumes all touches so the user cannot scroll it
        scrollView = (ScrollView) findViewById(R.id.lay_scroll);
        // Every touch is consumed, so the user cannot scroll; all scrolling comes from
        // stickerScrollView and scrollToTop.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout.LayoutParams scL = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scL.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(scL);
        scrollView.postInvalidate();
        scrollView.requestLayout();


        //containers for background, frames and resources
        bgOptionsPanel = (RelativeLayout) findViewById(R.id.bg_container);
        // The frames list container. onClick uses its visibility to tell the frames list from the
        // background list.
        bottomBarLayout = (RelativeLayout) findViewById(R.id.frames_container);
        resContainer = (RelativeLayout) findViewById(R.id.res_container);
        ((RelativeLayout) findViewById(R.id.lay_editBottom)).setOnClickListener(this);


        backgroundPanel = (RelativeLayout) findViewById(R.id.lay_frame);
        backgroundPanel.setOnClickListener(this);
        artTabView = (RelativeLayout) findViewById(R.id.lay_text);
        artTabView.setOnClickListener(this);
        textTabLayout = (RelativeLayout) findViewById(R.id.lay_art);
        textTabLayout.setOnClickListener(this);
        bgTab = (RelativeLayout) findViewById(R.id.lay_bg);
        bgTab.setOnClickListener(this);

        //get layout variables of all headers

        galleryTab = (RelativeLayout) findViewById(R.id.tabcamgal);
        colorTab = (RelativeLayout) findViewById(R.id.tabcolor);
        textureTab = (RelativeLayout) findViewById(R.id.tabtexture);
        backgroundTab = (RelativeLayout) findViewById(R.id.tabbg);

        colorPanel3 = (RelativeLayout) findViewById(R.id.color_list_container);
        cropLayout = (RelativeLayout) findViewById(R.id.texture_list_container);
        bgLayer = (RelativeLayout) findViewById(R.id.bg_list_container);
        colorLayer = (RelativeLayout) findViewById(R.id.camgal_container);

        bgAdapter = new ColorPickerAdapter(CreatePictureActivity.this, presetColors);
        colorList = (RecyclerView) findViewById(R.id.color_listview);
        LinearLayoutManager bgLayoutManager
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(bgLayoutManager);
        colorList.setHasFixedSize(true);
        colorList.setAdapter(bgAdapter);
        // A color click drops pictureBitmap, applies the preset color at that position as the
        // background, and clears the other two lists' highlights.
        colorList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                resetBitmaps("remove");
                applyColor(Color.parseColor(presetColors[position]));
                textureAdapter.selectItem("");
                bgOption.selectItem("");
            }
        }));

        //create texture adapter
        textureAdapter = new BackgroundImageAdapter(CreatePictureActivity.this, FontUtils.textureNames, prefs, appInstance);
        textureList = (RecyclerView) findViewById(R.id.texture_listview);
        LinearLayoutManager bglm
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        textureList.setLayoutManager(bglm);
        textureList.setHasFixedSize(true);
        textureList.setAdapter(textureAdapter);
        // A texture click: positions above 9 need an active subscription. Without one, the
        // position is kept in bgIndex and PremiumActivity opens with request 1111. Otherwise the
        // texture is applied at once with actionType 3.
        textureList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position > 9) {
                    if (!(appInstance != null && appInstance.hasActiveSubscription())) {

                        bgIndex = position;
                        //launch PremiumActivity
                        Intent intent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.TEXTURE);
                        startActivityForResult(intent, 1111);

                        return;
                    }

                }

                resetBitmaps("remove");
                bgName = FontUtils.textureNames[position];
                actionType = 3;
                currentTextureName = FontUtils.textureNames[position];
                bgAdapter.selectItem("");
                bgOption.selectItem("");
                CreatePictureActivity.this.new ImageApplyTask(FontUtils.textureNames[position], previewImage, "texture", 0).execute(new String[]{""});
            }
        }));

        bgOption = new BackgroundImageAdapter(CreatePictureActivity.this, FontUtils.backgroundNames, prefs, appInstance);
        bgTabList = (RecyclerView) findViewById(R.id.bg_listview);
        LinearLayoutManager bgtabl
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        bgTabList.setLayoutManager(bgtabl);
        bgTabList.setHasFixedSize(true);
        bgTabList.setAdapter(bgOption);
        // Same gate as the texture list, but for background images: the click applies the image at
        // once with actionType 4, or keeps the position for the 1111 result.
        bgTabList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position > 9) {
                    if (!(appInstance != null && appInstance.hasActiveSubscription())) {

                        bgIndex = position;
                        //launch PremiumActivity
                        Intent intent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.BACKGROUND);
                        startActivityForResult(intent, 1111);

                        return;
                    }
                }
                resetBitmaps("remove");
                bgName = FontUtils.backgroundNames[position];
                actionType = 4;
                bgAdapter.selectItem("");
                textureAdapter.selectItem("");
                CreatePictureActivity.this.new ImageApplyTask(FontUtils.backgroundNames[position], previewImage, "bg", 0).execute(new String[]{""});
            }
        }));

        //done button
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        backgroundImage = (ImageView) findViewById(R.id.frame);
        // previewImage shows the blurred copy behind the canvas, with its alpha driven by
        // blurSeekBar.
        previewImage = (ImageView) findViewById(R.id.frame_blur);
        titleText = (TextView) findViewById(R.id.txtheader);
        titleText.setTypeface(bodyFont);
        ((TextView) findViewById(R.id.txt1)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt2)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt3)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt4)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt5)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt6)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt7)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt8)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt9)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt10)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt11)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt12)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt13)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt14)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt15)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt16)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt17)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt18)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt19)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt20)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt21)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt22)).setTypeface(boldTypeface);
        setupViewPager();


        //update intent variables
        templateMode = getIntent().getStringExtra("categoryName");
        // In modes other than defaultTemplate, the positionTemp extra is the list position
        // selected at start.
        int temp = getIntent().getIntExtra("positionTemp", 0);

        PostlabDbHelper helper = PostlabDbHelper.getInstance(getApplicationContext());

        if (templateMode == null) {
            // Without a categoryName extra the screen cannot pick its template list, so it
            // finishes before any template load is posted.
            Toast.makeText(CreatePictureActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        if (templateMode.equals("userTemplate")) {
            // User mode lists saved user templates; every other mode lists templates whose SHAPE
            // count matches the number of picked pictures.
            items = helper.getTemplatesByTypeDesc("USER");
        } else {
            items = helper.getTemplatesWithComponentCount("SHAPE", pictureUris.size());
        }

        helper.close();

        // Posted so that canvasLayout2 has its size before the loading dialog and LoadDesignTask
        // start.
        final int templateId = getIntent().getIntExtra("template_id", 0);
        canvasLayout2.post(new Runnable() {
            @Override
            public void run() {

                loadingDialog = new ProgressDialog(CreatePictureActivity.this); //show loading progress
                loadingDialog.setMessage(getResources().getString(R.string.plzwait));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                new LoadDesignTask().execute(templateId + ""); //load the existing template
            }
        });


        adapter = new TemplateListAdapter(this, items); //create adapter for templates
        templateList = (RecyclerView) findViewById(R.id.design_recyclerview); //template list
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        templateList.setLayoutManager(horizontalLayoutManagaer);
        templateList.setHasFixedSize(true);
        templateList.setAdapter(adapter);


        if (templateMode.equals("defaultTemplate")) {      //if the default template is selected
            // In defaultTemplate mode, the selected position is found by matching template_id in
            // the list.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTemplateId() == templateId) {
                    temp = i;
                    break;
                }
            }
        }
        adapter.setSelectedIndex(temp); //selects the choosen template

        templateList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {

            public void onItemClick(View view, int position) {

                // Each click shows a new loading dialog, drops pictureBitmap and loads the clicked
                // template. Pictures already placed carry over by frame index through
                // LoadDesignTask.
                loadingDialog = new ProgressDialog(CreatePictureActivity.this);
                loadingDialog.setMessage(getResources().getString(R.string.plzwait));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                pictureBitmap = null;
                adapter.setSelectedIndex(position);
                new LoadDesignTask().execute(items.get(position).getTemplateId() + "");
            }
        }));

        templateList.scrollToPosition(temp);

        toolsLayout = (LinearLayout) findViewById(R.id.lay_txtleft);
        shapesLayout = (LinearLayout) findViewById(R.id.lay_txtright);
        toolStrip = (LinearLayout) findViewById(R.id.lay_txtcenter);
        toolsLayout.setOnClickListener(this);
        shapesLayout.setOnClickListener(this);
        toolStrip.setOnClickListener(this);

        // Set colours into the color pickers
        int[] colourArray = new int[presetColors.length];
        // The same preset list feeds all four pickers.
        for (int i = 0; i < colourArray.length; i++) {
            colourArray[i] = Color.parseColor(presetColors[i]);
        }

        textColorPicker.setColors(colourArray);
        shadowColorPicker.setColors(colourArray);
        bgColorPicker.setColors(colourArray);
        bgColorPicker2.setColors(colourArray);
        textColorPicker.setSelectedColor(currentTextColor);
        shadowColorPicker.setSelectedColor(backgroundColorValue);
        // Index 5 of presetColors is "#000000", so the shadow and background pickers start on
        // black.
        bgColorPicker.setSelectedColor(colourArray[5]);
        bgColorPicker2.setSelectedColor(colourArray[5]);

        int color = textColorPicker.getColor();
        int color1 = shadowColorPicker.getColor();
        int color2 = bgColorPicker.getColor();
        int color3 = bgColorPicker2.getColor();

        // These calls only touch bordered children of canvasLayout, so they change nothing unless
        // a layer is already selected.
        setLayerColor(color);
        setLayerColor(color1);
        applyTextShadow(color2);
        applyBackgroundColor(color3);

        // Create listeners
        OnColorChangedListener colorListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setLayerColor(color);
            }
        };

        OnColorChangedListener shadowListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextShadow(color);
            }
        };

        OnColorChangedListener bgColorListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyBackgroundColor(color);
            }
        };

        // Both the text and sticker pickers go to setLayerColor, which colors every bordered layer
        // of either kind. bgColorPicker sets the text shadow and bgColorPicker2 the text
        // background.
        textColorPicker.setOnColorChangedListener(colorListener);
        shadowColorPicker.setOnColorChangedListener(colorListener);
        bgColorPicker.setOnColorChangedListener(shadowListener);
        bgColorPicker2.setOnColorChangedListener(bgColorListener);


        //nudge buttons: UP Down Left Right
        ImageButton leftButton = (ImageButton) findViewById(R.id.btnLeft);
        ImageButton rightButton = (ImageButton) findViewById(R.id.btnRight);
        ImageButton upButton = (ImageButton) findViewById(R.id.btnUp);
        ImageButton downButton = (ImageButton) findViewById(R.id.btnDown);

        ImageButton scaleLeftButton = (ImageButton) findViewById(R.id.btnLeftS);
        ImageButton scaleRightButton = (ImageButton) findViewById(R.id.btnRightS);
        ImageButton scaleUpButton = (ImageButton) findViewById(R.id.btnUpS);
        ImageButton scaleDownButton = (ImageButton) findViewById(R.id.btnDownS);

        guidelineView = (GuidelineImageView) findViewById(R.id.guidelines);

        // Each nudge button repeats its move through RepeatTouchListener. The four buttons with
        // the S suffix do exactly the same moves as the first four.
        leftButton.setOnTouchListener(new RepeatTouchListener(200, 100
                , guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("decX");
            }
        }));      //Left

        rightButton.setOnTouchListener(new RepeatTouchListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrX");
            }
        }));   //Right

        upButton.setOnTouchListener(new RepeatTouchListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("decY");
            }
        }));        //UP

        downButton.setOnTouchListener(new RepeatTouchListener(200, 100,
                guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrY");
            }
        }));     //Down

        scaleLeftButton.setOnTouchListener(new RepeatTouchListener(200, 100
                , guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("decX");
            }
        }));      //Left

        scaleRightButton.setOnTouchListener(new RepeatTouchListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrX");
            }
        }));   //Right

        scaleUpButton.setOnTouchListener(new RepeatTouchListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("decY");
            }
        }));        //UP

        scaleDownButton.setOnTouchListener(new RepeatTouchListener(200, 100,
                guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrY");
            }
        }));     //Down


        RelativeLayout topHeader = (RelativeLayout) findViewById(R.id.header);

        // Any press on the canvas resets the toolbar. Returning false lets the view's own touch
        // handling and its click listener still run.
        canvasLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()== MotionEvent.ACTION_DOWN) {
                    resetToolbar();

                }
                return false;
            }
        });

        // Tapping the watermark opens PremiumActivity with the WATERMARK reward type, first
        // closing any open option panel. canvasLayout3 and canvasLayout4 are assigned at the end
        // of onCreate, which has finished before any click arrives.
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (canvasLayout3.getVisibility() == View.VISIBLE
                        || canvasLayout4.getVisibility() == View.VISIBLE) {

                    backgroundPanel.setBackgroundResource(R.drawable.trans);
                    artTabView.setBackgroundResource(R.drawable.trans);
                    textTabLayout.setBackgroundResource(R.drawable.trans);
                    bgTab.setBackgroundResource(R.drawable.trans);
                    scrollToTop();
                    clearSelection();


                }

                //launch PremiumActivity
                Intent intent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                intent.putExtra("showRewardVideoDialog", true);
                intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
                startActivityForResult(intent, 1111);
            }
        });


        // Tapping the header closes any open option panel and drops pictureBitmap.
        topHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canvasLayout3.getVisibility() == View.VISIBLE
                        || canvasLayout4.getVisibility() == View.VISIBLE) {

                    backgroundPanel.setBackgroundResource(R.drawable.trans);
                    artTabView.setBackgroundResource(R.drawable.trans);
                    textTabLayout.setBackgroundResource(R.drawable.trans);
                    bgTab.setBackgroundResource(R.drawable.trans);
                    scrollToTop();
                    clearSelection();


                }
                resetBitmaps("remove");
            }
        });

        // Views that other code reaches under a second name
        colorPanel2 = backgroundPanel2 = resContainer;
        // From here on, each pair of names refers to one view, so a visibility change under either
        // name is seen under both.
        containerLayout = canvasContainer;
        stickerLayer = stickerLayerE;
        backgroundView = backgroundImage;
        fontRecycler = templateList;
        alphaSeekBar3 = blurSeekBar;
        backgroundToolsPanel = bgImageLayout;
        backgroundOptionsBar = bgPicker;
        textOptionsBar = editLayout;
        canvasLayout3 = textPanel;
        canvasLayout4 = imageLayout;
        // colorPanel and bgPanel both refer to the lay_art tab, so highlighting or clearing either
        // one changes that tab.
        colorPanel = bgPanel = textTabLayout;

    }

    /**
     * Fits an aspectWidth:aspectHeight rectangle into the free screen area and keeps it as the
     * canvas size.
     */
    private void initRatioSize() {
        // canvasWidth2 and canvasHeight2 must still hold the free screen area when this runs; it
        // overwrites them with the fitted size.
        float[] size = BitmapUtils.fitBitmapSize(aspectWidth, aspectHeight, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());
        canvasWidth2 = size[0];
        canvasHeight2 = size[1];
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        int dragAction = dragEvent.getAction();
        switch (dragAction) {
            case DragEvent.ACTION_DROP:
                View draggedView = this.draggedView;
                ViewGroup oldParent = (ViewGroup) draggedView.getParent();
                ViewGroup newParent = (ComponentView) view;

                if (oldParent != newParent) {
                    oldParent.removeView(draggedView);

                    // The target frame's current picture; the frame must have a child at index 0.
                    View child = newParent.getChildAt(0);
                    float angle1 = draggedView.getRotation();
                    float angle2 = child.getRotation();

                    // The target is emptied before the dragged picture is added, so each frame
                    // holds exactly one picture again.
                    newParent.removeAllViews();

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
        editLastText();
    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.showCenterLines(false, false);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int id = bar.getId();
        switch (id) {
            case R.id.alpha_seekBar: {
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = canvasLayout.getChildAt(i);
                    if (childView instanceof StickerView) {
                        StickerView stickerView = (StickerView) childView;
                        if (stickerView.getBorderVisbilty()) {
                            stickerView.setOpacitySticker(progress);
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
                // Stores the seek bar's alpha in currentAlpha; nothing else is redrawn here.
                currentAlpha = progress;
                break;
            case R.id.seekBar2: {
                // Remembered so a non-zero alpha can be put back when a text's panel reopens.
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
                            shadowProgress = progress;
                        }
                    }
                }
                break;
            }
            case R.id.seek_blur:
                blurProgress = progress;
                // A progress of 0 leaves the preview alpha as it was.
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
        // Re-checks the subscription on each resume once the application reports it is ready.
        if (!skipResumeCheck) {
            PostLabApplication application = appInstance;
            if (application != null && application.isReady()) {
                handleResume();
            }
        }
    }

    /**
     * Hides the watermark once the user has an active subscription.
     */
    private void handleResume() {
        if (appInstance != null && appInstance.hasActiveSubscription()) {
            hideWatermark();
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
        // Each bitmap is recycled only when not null and then cleared, so a second pass over these
        // fields finds nothing to recycle.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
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
        resourceButton=null;
        bgButton=null;
        guidelineView=null;
        textColorPicker=null;
        shadowColorPicker=null;
        bgColorPicker=null;
        bgColorPicker2=null;
        closeButton=null;
        fontAdapter=null;
        textBgAdapter=null;
        colorTool=null;
        bgAdapter=null;
        textureAdapter=null;
        bgOption=null;
        loadingDialog=null;
        FontUtils.clearCache();
    }

    /**
     * Saves the StickerView at viewId as a component row of template componentId with the given
     * order. Tag 2017 reads it from stickerContainer and saves it as SHAPE; any other tag reads
     * canvasLayout and saves it as STICKER. The child at viewId must be a StickerView for the cast
     * to hold.
     */
    public void applyComponentInfo(long componentId,int viewId,int tag,PostlabDbHelper dbHelper,int sortOrder) {
        ComponentInfo CI;
        // tag 2017 marks a shape, which lives in the sticker container
        if (tag == 2017) {
            CI = ((StickerView) stickerContainer.getChildAt(viewId)).getComponentInfo();
        } else {
            CI = ((StickerView) canvasLayout.getChildAt(viewId)).getComponentInfo();
        }

        CI.setTemplateId((int) componentId);
        if (tag == 2017) {
            CI.setType("SHAPE");
        } else {
            CI.setType("STICKER");
        }
        CI.setOrder(sortOrder);
        dbHelper.insertComponent(CI,null);
    }

    /**
     * Opens a color dialog at selectedColor; OK applies the color as the background.
     */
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
     * If the rotated top of childView is above the ScrollView's top while the view is scrolled
     * down, it scrolls back by a quarter of the gap and grows the ScrollView by the same amount.
     * diff is an int, so a gap of 10 scrolls back 2 and adds 2.5 to the height. When that would
     * pass 0, scrollOffset is reset and the ScrollView returns to wrap-content height.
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
            angle = ((ImageView) childView).getRotation();
        }

        Matrix mMatrix = new Matrix();
        RectF rect = new RectF(x, y, x + w, y + h);
        // Rotating the box about its centre and mapping it gives the area the rotated layer
        // covers, so corners that stick out are counted.
        mMatrix.postRotate(angle, x + w / 2f, y + h / 2f);
        mMatrix.mapRect(rect);

        float childTopAfterRotation = Math.min(rect.top, rect.bottom);
        if(scrollViewTop > childTopAfterRotation) {
            int diff = (int)(scrollViewTop - childTopAfterRotation);
            try {
                float currentScrollY = scrollView.getScrollY();
                if (currentScrollY > 0) {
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
     * Scrolls the canvas so childView's rotated bounds stay between the ScrollView's top and the
     * top of the open option bar: bottomBar2 for stickers, editLayout for texts. A bottom edge at
     * 1500 under a bar at 1200 wants 300 more scroll; with topSpacer at 1400 the move is capped at
     * 1400 - 1200 = 200. Nothing happens when both edges are out of view, and downward scrolls are
     * skipped while isMoving is set.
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
        float y = childView.getY()+scrollViewTop+bottomSpacer.getHeight()-scrollView.getScrollY();
        float angle = childView.getRotation();

        Matrix mMatrix = new Matrix();
        RectF rect = new RectF(x, y, x + w, y + h);
        mMatrix.postRotate(angle, x + w / 2f, y + h / 2f);
        mMatrix.mapRect(rect);

        int childBottomAfterRotation = (int) Math.max(rect.top, rect.bottom);
        int[] bottomBarLocation = new int[2];
        if(childView instanceof StickerView){
            bottomBar2.getLocationOnScreen(bottomBarLocation);
        }else{
            editLayout.getLocationOnScreen(bottomBarLocation);
        }
        int bottomBarTop = bottomBarLocation[1];

        int spacerTopAfterRotation = (int) Math.min(rect.top, rect.bottom);
        int screenHeightAfterRotation;

        // Screen position of the canvas top worked out from topSpacer; it limits how far the
        // upward scroll may go.
        screenHeightAfterRotation = topSpacerTop - canvasLayout2.getHeight();

        boolean childBottomNeedsScroll = childBottomAfterRotation > bottomBarTop && topSpacerTop >= bottomBarTop;
        boolean childTopNeedsScroll = spacerTopAfterRotation < scrollViewTop && screenHeightAfterRotation <= scrollViewTop;
        if (childBottomNeedsScroll && childTopNeedsScroll) return;
        if (childBottomNeedsScroll && !isMoving) {
            int diff = childBottomAfterRotation - bottomBarTop;
            int targetScrollY = scrollView.getScrollY() + diff;
            int childTopAfterMovingDown = topSpacerTop - diff;
            if (childTopAfterMovingDown < bottomBarTop) {
                targetScrollY = topSpacerTop - bottomBarTop + scrollView.getScrollY();
            }
            scrollView.smoothScrollTo(0, targetScrollY);
        }
        // The upward scroll is limited so the canvas top does not drop below the ScrollView's top.
        if (childTopNeedsScroll) {
            int diff = scrollViewTop - spacerTopAfterRotation;
            int maxMove = scrollViewTop - screenHeightAfterRotation;
            if (diff > maxMove) diff = maxMove;
            scrollView.smoothScrollTo(0, scrollView.getScrollY() - diff);
        }
    }
    /**
     * Puts the bordered layer's alpha into progressSeekBar: a sticker's opacity or a text's alpha.
     * With several bordered layers the last one in the loop sets the final value, and each
     * setProgress also runs onProgressChanged for the bordered texts.
     */
    public void syncBorderedViewProgress() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View childView = canvasLayout.getChildAt(i);
            if (childView instanceof StickerView && ((StickerView) childView).getBorderVisbilty()) {
                progressSeekBar.setProgress(((StickerView) childView).getComponentInfo().getStcOpacity());
            } else if (childView instanceof ComponentRepository && ((ComponentRepository) childView).getBorderVisbilty()) {
                progressSeekBar.setProgress(((ComponentRepository) childView).getTextInfo().getTextAlpha());
            }
        }
    }

    /**
     * Highlights the tab whose id matches and resets the other four.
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

    /**
     * Redraws the background in the background for one of three types, bg, texture or color, then
     * shows it and resizes the canvas on the UI thread. Any other type string leaves
     * backgroundBitmap as it was. A non-cancelable progress dialog covers the screen while it
     * runs.
     */
    public class ImageApplyTask extends AsyncTask<String, Object, String> {
        String resourceName;
        ImageView target;
        String type;
        int color;
        Bitmap previewBitmap = null;
        private ProgressDialog progressDialog;

        public ImageApplyTask(String n, ImageView iv, String type, int color) {

            this.resourceName = n;
            this.target = iv;
            this.type = type;
            this.color = color;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CreatePictureActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... params) {
            if (this.type.equals("bg")) {
                // A background image replaces any texture, so the texture name is cleared.
                currentTextureName = "";
                // Read only the image bounds first to pick a sample size
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inJustDecodeBounds = true;

                byte[] byteArrray = JniUtils.decryptResourceJNI(CreatePictureActivity.this, this.resourceName);
                BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, o2);

                BitmapFactory.Options options = new BitmapFactory.Options();
                int reqSize = (int) (canvasWidth2 < canvasHeight2 ? canvasWidth2 : canvasHeight2);
                options.inSampleSize = BitmapUtils.calculateInSampleSize(o2.outWidth, o2.outHeight, reqSize);

                o2.inJustDecodeBounds = false;
                options.inScaled = false;

                // Same decode as LoadDesignTask's BG_IMAGE branch: sampled against the smaller
                // canvas side, cropped to the ratio and scaled to the canvas.
                sourceBitmap = BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, options);
                sourceBitmap = cropToSize(sourceBitmap, aspectWidth, aspectHeight);
                sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());

                // With IS_SQUARE 1 the cropped square is rescaled to the template's target size,
                // not the canvas size.
                if (canvasSizeHelper.getIsSquare() == 1) {
                    sourceBitmap = BitmapEffects.cropToSquare(sourceBitmap);
                    sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, canvasSizeHelper.getWidth(), canvasSizeHelper.getHeight(), new ErrorLogger());
                }

                // The fixed stickers and shapes are drawn over the new background; a null result
                // closes the screen in onPostExecute.
                backgroundBitmap = drawStickersOnBitmap(sourceBitmap, canvasSizeHelper.getTemplateId());

            } else if (this.type.equals("texture")) {

                // The texture is sized from the current backgroundBitmap, so a background must
                // already exist. The texture size bar is passed in to be read.
                backgroundBitmap = BitmapEffects.loadTexture(CreatePictureActivity.this, resourceName, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), alphaSeekBar2);
                backgroundBitmap = drawStickersOnBitmap(backgroundBitmap, canvasSizeHelper.getTemplateId());

            } else if (this.type.equals("color")) {
                // The color bitmap takes the current background's size, and square templates crop
                // it to a square before the fixed items are drawn.
                Bitmap b = BitmapUtils.createColorBitmap(this.color, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                if (canvasSizeHelper.getIsSquare() == 1) {
                    b = BitmapEffects.cropToSquare(b);
                }

                backgroundBitmap = drawStickersOnBitmap(b, canvasSizeHelper.getTemplateId());

                if (backgroundBitmap != null) {
                    // Scaled to the canvas only after drawing, so the fixed items stay in place
                    // relative to the color bitmap.
                    backgroundBitmap = BitmapUtils.scaleBitmap(backgroundBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());
                }
            }

            if (backgroundBitmap != null) {
                // The blurred copy is made only when the background exists; onPostExecute skips
                // the preview otherwise.
                previewBitmap = BitmapEffects.applyBlur(CreatePictureActivity.this, backgroundBitmap, imageCorner);
            }


            // The returned string is not used to decide anything; onPostExecute checks
            // backgroundBitmap instead.
            return "yes";
        }

        protected void onPostExecute(String result) {

            // The texture panel shows after a texture and hides after a background image; a color
            // keeps its current state, since applyColor has already hidden it.
            progressDialog.dismiss();
            if (this.type.equals("bg")) {
                extraPanel.setVisibility(View.GONE);
            } else if (this.type.equals("texture")) {
                extraPanel.setVisibility(View.VISIBLE);
            }

            if (backgroundBitmap == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                // A failed redraw closes the editor rather than leaving the canvas without a
                // background.
                finish();
            }
            else {
                backgroundView.setImageBitmap(backgroundBitmap);

                if (previewBitmap != null) {
                    previewImage.setImageAlpha(blurProgress);
                    previewImage.setImageBitmap(previewBitmap);
                }

                canvasLayout2.getLayoutParams().height = backgroundBitmap.getHeight();
                canvasLayout2.getLayoutParams().width = backgroundBitmap.getWidth();

                canvasLayout2.postInvalidate();
                canvasLayout2.requestLayout();

                // Resize the spacers once the canvas has been laid out
                canvasLayout2.post(new Runnable() {
                    @Override
                    public void run() {
                        topSpacer.getLayoutParams().height = canvasArea.getHeight();
                        topSpacer.requestLayout();
                        topSpacer.postInvalidate();

                        bottomSpacer.getLayoutParams().height = (canvasArea.getHeight() - backgroundBitmap.getHeight()) / 2;
                        bottomSpacer.requestLayout();
                        bottomSpacer.postInvalidate();

                    }
                });

            }
        }
    }


    /**
     * First loading step. It reads the TemplateItem for the id passed as a string, stores it as
     * canvasSizeHelper, carries frame pictures over, and builds the plain background bitmap b for
     * its USER_IMAGE, COLOR, TEXTURE or BG_IMAGE type. onPostExecute gives b to loadTemplate, or
     * offers showErrorDialog when b is null. Any exception is only logged, so success is judged by
     * b, not by the returned Boolean.
     */
    private class LoadDesignTask extends AsyncTask<String, Object, Boolean> {
        TemplateItem design;
        Bitmap b = null;

        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected Boolean doInBackground(String... params) {
            Boolean ok = Boolean.TRUE;
            try {
                int idTemp = Integer.parseInt(params[0]);

                PostlabDbHelper tdb = PostlabDbHelper.getInstance(CreatePictureActivity.this);
                this.design = tdb.getTemplate(idTemp);

                tdb.close();

                canvasSizeHelper = design;
                // The template's blur alpha goes into blurProgress; onPostExecute puts it into
                // blurSeekBar.
                blurProgress = design.getBlurProgress();

                // For templates outside the USER category, cached bitmaps are copied into
                // indexBitmapCache by index, in the order of cacheKeys. This needs one key for each
                // index below bitmapCache.size(). The copy must happen before the clear below.
                if (!design.getType().equals("USER")) {
                    if (bitmapCache.size() != 0) {
                        for (int i = 0; i < bitmapCache.size(); i++) {
                            indexBitmapCache.put(i, bitmapCache.get(cacheKeys.get(i)));
                        }
                    }
                }

                // Cleared for every template, so frames of the new one start empty apart from
                // carried-over pictures.
                bitmapCache.clear();
                cacheKeys.clear();


                if (design.getBgType().equals("USER_IMAGE")) {

                    actionType = 1;
                    // User pictures load from their saved file, bounded by the canvas size, and
                    // are then scaled to it.
                    b = BitmapUtils.loadBitmap(design.getResAddress(), canvasWidth2, canvasHeight2, new ErrorLogger());
                    b = BitmapUtils.scaleBitmap(b, (int) canvasWidth2, (int)canvasHeight2, new ErrorLogger());

                }

                if (design.getBgType().equals("COLOR")) {
                    actionType = 2;
                    bgName = design.getResAddress();

                    bgAdapter.selectItem(bgName);

                    textureAdapter.selectItem("");
                    bgOption.selectItem("");

                    // The stored resource address holds the color as a decimal int, as written by
                    // applyColor through bgName.
                    b = BitmapUtils.createColorBitmap(Integer.parseInt(design.getResAddress()), design.getWidth(), design.getHeight());

                }
                if (design.getBgType().equals("TEXTURE")) {

                    actionType = 3;
                    bgName = design.getResAddress();



                    textureAdapter.selectItem(bgName);
                    bgAdapter.selectItem("");
                    bgOption.selectItem("");

                    // The saved texture size is restored into the bar before loadTexture reads it.
                    alphaSeekBar2.setProgress(design.getTextureProgress());

                    currentTextureName = design.getResAddress();

                    if (design.getIsSquare() == 1) {
                        // Square templates load the texture as a canvas-width square; others use
                        // the design size.
                        b = BitmapEffects.loadTexture(CreatePictureActivity.this, design.getResAddress(), (int)canvasWidth2, (int)canvasWidth2, alphaSeekBar2);
                    } else {
                        b = BitmapEffects.loadTexture(CreatePictureActivity.this, design.getResAddress(), design.getWidth(), design.getHeight(), alphaSeekBar2);
                    }
                }

                if (design.getBgType().equals("BG_IMAGE")) {

                    actionType = 4;
                    bgName = design.getResAddress();

                    bgOption.selectItem(bgName);
                    bgAdapter.selectItem("");
                    textureAdapter.selectItem("");


                    // Read only the image bounds first to pick a sample size
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inJustDecodeBounds = true;

                    byte[] byteArrray = JniUtils.decryptResourceJNI(CreatePictureActivity.this, design.getResAddress());
                    BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, o2);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int reqSize = (int) (canvasWidth2 < canvasHeight2 ? canvasWidth2 : canvasHeight2);
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(o2.outWidth, o2.outHeight, reqSize);

                    o2.inJustDecodeBounds = false;
                    options.inScaled = false;

                    b = BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, options);
                    b = cropToSize(b, aspectWidth, aspectHeight);
                    b = BitmapUtils.scaleBitmap(b, (int) canvasWidth2, (int)canvasHeight2, new ErrorLogger());

                    // Square templates crop the canvas-sized image to a square and scale it to the
                    // design size.
                    if (design.getIsSquare() == 1) {
                        b = BitmapEffects.cropToSquare(b);
                        b = BitmapUtils.scaleBitmap(b, design.getWidth(), design.getHeight(), new ErrorLogger());

                    }
                }


            } catch (Exception|Error e) {
                e.printStackTrace();
                ErrorLogger eLogger = new ErrorLogger();
                eLogger.log(e, "Exception");
            }




            return ok;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The texture panel shows only for texture backgrounds; design can be null when the
            // lookup failed.
            if (design != null && "TEXTURE".equals(design.getBgType())) {
                extraPanel.setVisibility(View.VISIBLE);
            } else {
                extraPanel.setVisibility(View.GONE);
            }

            // Setting the bar also runs the seek_blur branch of onProgressChanged, so a non-zero
            // value updates the preview alpha at once.
            blurSeekBar.setProgress(blurProgress);

            if (b != null) {
                loadTemplate(b, design);

            } else {
                // No background could be built, so the loading dialog closes and the user can
                // retry with a plain white canvas or leave.
                loadingDialog.dismiss();

                showErrorDialog(design);
            }
        }
    }
}
