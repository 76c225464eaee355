package com.torrolin.postlab;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.component.ComponentInfo;
import app.component.ComponentRepository;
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
import app.layout.BitmapUtils;
import app.layout.PickCallback;
import app.listener.ActionListener;
import app.support.ResourceManager;
import app.util.DisplayUtils;
import app.util.Loader;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.postlab.utility.GuidelineImageView;
import com.torrolin.postlab.utility.TextActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen where a picture is built from a background, stickers, shapes and text. It acts as
 * the listener for its own controls, touches, drags and item callbacks.
 */
public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTextSelectedListener, View.OnDragListener, PickCallback, ActionCallback, ComponentRepository.OnTextActionListener, StickerView.StickerListener, ActionListener {
    public static Activity sourceActivity;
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
    ColorPickerAdapter colorPickerAdapter;
    private Animation slideInAnimation;
    RelativeLayout fontPanel;
    Button doneButton;
    RelativeLayout colorPanel;
    private int screenWidth;
    RelativeLayout shadowPanel;
    SharedPreferences preferences;
    private int screenHeight;
    RelativeLayout opacityPanel;
    TextGridAdapter textGridAdapter;
    RelativeLayout borderPanel;
    public BitmapUtils colorTool;
    RelativeLayout spacingPanel;
    TextBackgroundAdapter controller;
    RelativeLayout alignmentPanel;
    BackgroundImageAdapter bgImageAdapter;
    private int viewWidth;
    RelativeLayout rotationPanel;
    BackgroundImageAdapter bgOption;
    private int viewHeight;
    private Animation panelUpAnimation;
    private Animation panelDownAnimation;
    private Animation slideOutAnimation;
    private SeekBar opacitySeekBar;
    ProgressDialog progressDialog;
    private Typeface boldTypeface;
    private SeekBar shadowSeekBar;
    Typeface bodyFont;
    private SeekBar spacingSeekBar;
    float canvasWidth2;
    float canvasHeight2;
    private SeekBar blurSeekBar;
    private SeekBar cornerSeekBar;
    private ResourceManager resourceManager;
    private ViewPager stickerPager;
    private SeekBar rotationSeekBar;
    private ResourceManager secondResourceManager;
    private Loader.Callback loaderCallback;
    private StickerPagerAdapter stickerPagerAdapter;
    View topSpacer;
    PagerSlidingTabStrip tabStrip;
    View bottomSpacer;
    ScrollView scrollView;
    RelativeLayout canvasLayout;
    TextView titleText;
    int currentIndex;
    private RelativeLayout mainLayout;
    SharedPreferences.Editor preferencesEditor;
    private LinearLayout bottomMenu;
    private ActivityResultLauncher galleryLauncher;
    TextView subtitleText;
    private LinearLayout textMenu;
    private ActivityResultLauncher cameraLauncher;
    private RelativeLayout editorLayout;
    private LinearLayout stickerMenu;
    private ActivityResultLauncher cropLauncher;
    private RelativeLayout textPanelContainer;
    ImageButton undoButton;
    private boolean permissionRequested;
    ImageButton redoButton;
    private RelativeLayout layersPanel;
    ImageButton layersButton;
    private RelativeLayout backgroundPanel;
    ImageButton textLibraryButton;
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
    private TemplateListAdapter templateListAdapter;
    LinearLayout cornerOptionsLayout;
    LinearLayout effectOptionsLayout;
    String categoryName;
    LinearLayout layerOptionsLayout;
    private List items = new ArrayList<>();
    private boolean changed = false;
    SeekBar activeSeekBar = null;
    private Bitmap croppedBitmap = null;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    HashMap bitmapCache = new HashMap<>();
    HashMap stickerCache = new HashMap<>();
    private ArrayList cacheKeys = new ArrayList<>();
    int selectedPosition = 0;
    String[] presetColors = new String[]{"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700", "#daa520", "#e1aa24", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333", "#ff0033", "#cc0033", "#0084bd", "#1094cc", "#21a8d9", "#4ecbde"};
    private String bgName = "";
    private String currentTextureName = "";
    private int selectedColor = -1;
    private int actionType = 4;
    private TemplateItem canvasSizeHelper = null;
    private int blurProgress = 0;
    private int imageCorner = 100;
    int currentAlpha = 80;
    private View draggedView = null;
    boolean isEditing = false;
    /**
     * Holds exactly five tab views.
     */
    private View[] tabViews = new View[5];
    String textAlignment = "";
    String bgColorHex = "0";
    String currentTab = "C";
    int lastTextColor = -1;
    /**
     * -16777216 is opaque black (0xFF000000).
     */
    int shadowColor = -16777216;
    int shadowColor2 = 0;
    int textAlpha = 100;
    int bgDrawableIndex = 0;
    int bgColor = 0;
    float textRotation = 0.0F;
    /**
     * Twenty-five names, btxt0 to btxt24.
     */
    String[] textBgNames = {"btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5", "btxt6", "btxt7", "btxt8", "btxt9", "btxt10",
            "btxt11", "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17", "btxt18", "btxt19", "btxt20",
            "btxt21", "btxt22", "btxt23", "btxt24"};
    int currentTextColor = Color.parseColor("#ffffff");
    int backgroundColorValue = Color.parseColor("#ffffff");
    int columnCount = 3;
    int defaultSpacing = 4;
    int bgIndex = 0;
    ArrayList redoStack = new ArrayList();
    private View lastSelectedView = null;
    PostLabApplication appInstance = null;
    private boolean isMoving = false;
    private boolean isRestored = false;
    float lastTouchX = 0.0F;
    /**
     * Assumes it is only attached to ImageViews; any other view throws ClassCastException.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            CreatePictureActivity.this.selectedView = (ImageView) v;
            CreatePictureActivity.this.showImageSourceDialog(1);
        }
    };
    /**
     * Records the touched view as the target for later image actions. Releasing a touch does
     * nothing.
     */
    TouchHandler.OnTextSelectedListener touchCallback = new TouchHandler.OnTextSelectedListener() {
        public void onTouchCallback(View v) {
            CreatePictureActivity.this.selectedView = (ImageView) v;
        }

        public void onTouchUpCallback(View v) {
        }
    };
    boolean isPendingSave = false;

    /**
     * Switches the background to a plain colour. The colour goes into bgName as a decimal string
     * (white, -1, becomes "-1"), actionType 2 marks a colour and any texture name is cleared.
     */
    private void applyColor(int color) {
        this.bgName = String.valueOf(color);
        this.actionType = 2;
        this.currentTextureName = "";
        // 8 is View.GONE.
        extraPanel.setVisibility(8);
        this.selectedColor = color;
        // bgIndex must be a valid index into FontUtils.fontPaths.
        new ImageApplyTask(FontUtils.fontPaths[this.bgIndex], this.previewImage, "color", color).execute(new String[]{""});
    }

    /**
     * The chosen font is kept in textAlignment. It is applied only to text views whose border is
     * showing, so with none showing nothing on the canvas changes.
     */
    private void applyTextFont(String fontName) {
        this.textAlignment = fontName;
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

    private void addSticker(String stickerImagePath, String stickerThumbnailPath) {
        final ComponentInfo stickerInfo = new ComponentInfo();
        // Centres a 200dp square on canvasLayout2. Example: a 1000px wide canvas at density 2
        // gives x = 500 - 200 = 300 and width 400, spanning 300..700. Before layout the size is 0
        // and x becomes negative.
        stickerInfo.setX((float) ((this.canvasLayout2.getWidth() / 2) - DisplayUtils.dpToPx(this, 100.0f)));
        stickerInfo.setY((float) ((this.canvasLayout2.getHeight() / 2) - DisplayUtils.dpToPx(this, 100.0f)));
        stickerInfo.setWidth(DisplayUtils.dpToPx(this, 200.0f));
        stickerInfo.setHeight(DisplayUtils.dpToPx(this, 200.0f));
        stickerInfo.setRotation(0.0f);
        stickerInfo.setResPath(stickerImagePath);
        stickerInfo.setZIndex(0);
        stickerInfo.setOpacity(100);
        stickerInfo.setComponentType("STICKER");
        stickerInfo.setName(stickerThumbnailPath);
        stickerInfo.setFlip(1);
        stickerInfo.setAction("Edit");
        stickerInfo.setScale(0.0f);
        final StickerView imageView = new StickerView(this);
        imageView.setTag(stickerThumbnailPath);
        // The bounds come from canvasLayout2, but the view is added to canvasLayout.
        imageView.setDimensions(this.canvasLayout2.getWidth(), this.canvasLayout2.getHeight());
        imageView.setComponentInfo(stickerInfo);
        canvasLayout.addView(imageView);
        imageView.setListener(this);
        imageView.setBorderVisibility(true);
        // Deferred with post() so the panels are shown after the view has been attached.
        imageView.post(new Runnable() {
            public void run() {
                CreatePictureActivity.this.showPanelsForView(imageView);
            }
        });
    }

    /**
     * Puts back the plain file for the current bgIndex. The bitmaps are reset first, both adapters
     * lose their selection, and actionType 3 marks this state.
     */
    private void removeTexture() {
        resetBitmaps("remove");
        this.bgName = FontUtils.fontFiles[this.bgIndex];
        this.actionType = 3;
        this.controller.selectItem("");
        this.bgOption.selectItem("");
        this.currentTextureName = FontUtils.fontFiles[this.bgIndex];
        new ImageApplyTask(FontUtils.fontFiles[this.bgIndex], this.previewImage, "texture", 0).execute(new String[]{""});
    }

    /**
     * Opens TextActivity with request code 908. The result is matched on that code. The position
     * and size follow the same centred 200dp rule as addSticker, but measured on canvasLayout.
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
        // black shadow (-16777216) with no spread, and no background.
        if (info == null) {
            bundle.putString("fontName", "");
            bundle.putInt("tColor", -1);
            bundle.putInt("tAlpha", 100);
            bundle.putInt("shadowColor", -16777216);
            bundle.putInt("shadowProg", 0);
            bundle.putInt("bgDrawable", 0);
            bundle.putInt("bgColor", 0);
            bundle.putInt("bgAlpha", 255);
            bundle.putFloat("rotation", 0.0f);
        } else {
            bundle.putString("fontName", info.getFontName());
            bundle.putInt("tColor", info.getTextColor());
            bundle.putInt("tAlpha", info.getTextAlpha());
            bundle.putInt("shadowColor", info.getShadowColor());
            bundle.putInt("shadowProg", info.getShadowProgress());
            // This key is stored as a String here but as an int in the default branch.
            bundle.putString("bgDrawable", info.getBgDrawable());
            bundle.putInt("bgColor", info.getBgColor());
            bundle.putInt("bgAlpha", info.getBgAlpha());
            // Rotation is always sent as 0, whatever the stored value.
            bundle.putFloat("rotation", 0.0f);
        }
        bundle.putString("gravity", this.currentTab);
        intent.putExtras(bundle);
        startActivityForResult(intent, 908);
    }

    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView textView3 = dialog.findViewById(R.id.header_text);
        textView3.setTypeface(this.bodyFont);
        TextView textView4 = dialog.findViewById(R.id.msg);
        textView4.setTypeface(this.boldTypeface);
        // The button ids and labels are crossed: R.id.no shows the "yes" text and leaves the
        // screen, while R.id.yes shows "no" and only dismisses. Keep this in mind when changing
        // the layout or the handlers.
        final TextView textView5 = dialog.findViewById(R.id.yes);
        textView5.setTypeface(this.boldTypeface);
        TextView textView6 = dialog.findViewById(R.id.no);
        textView6.setTypeface(this.boldTypeface);
        Resources resources = getResources();
        textView3.setText(resources.getString(R.string.alert));
        textView4.setText(resources.getString(R.string.exitAddquotePage));
        textView6.setText(resources.getString(R.string.yes));
        textView5.setText(resources.getString(R.string.no));
        textView6.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 23)
            public void onClick(View v) {
                dialog.dismiss();
                // Hides the canvas views (INVISIBLE) before finish().
                CreatePictureActivity.this.stickerContainer.setVisibility(4);
                CreatePictureActivity.this.canvasLayout.setVisibility(4);
                CreatePictureActivity.this.finish();
            }
        });
        textView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Must be set before show() to take effect on this dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }


    /**
     * Same as drawAllItemsOnBitmap but reads only components, so no text can take a key. Also
     * returns null on any Exception or Error, including when canvasSizeHelper is still null.
     */
    private Bitmap drawStickersOnBitmap(Bitmap snapshotBitmap, int backgroundId) {
        Bitmap defaultSnapshot = null;
        try {
            PostlabDbHelper postlabDbHelper = PostlabDbHelper.getInstance(getApplicationContext());
            ArrayList allComponents = postlabDbHelper.getComponentsByEditable(backgroundId, "NotEdit");
            // The lists are already loaded, so the helper can be closed before they are used.
            postlabDbHelper.close();
            HashMap componentMap = new HashMap();
            for (int i = 0; i < allComponents.size(); i++) {
                ComponentInfo componentInfo = (ComponentInfo) allComponents.get(i);
                componentMap.put(componentInfo.getKey(), componentInfo);
            }
            // Components are drawn in the order of their keys, scaled from the design size to the bitmap size
            List keysList = new ArrayList(componentMap.keySet());
            Collections.sort(keysList);
            int totalComponentsCount = keysList.size();
            float originalWidth = this.canvasSizeHelper.getDesignWidth();
            float originalHeight = this.canvasSizeHelper.getDesignHeight();
            float scaledWidth = (float) snapshotBitmap.getWidth();
            float scaledHeight = (float) snapshotBitmap.getHeight();
            this.scaleX = scaledWidth / originalWidth;
            this.scaleY = scaledHeight / originalHeight;
            Bitmap resultBitmap = Bitmap.createBitmap(snapshotBitmap.getWidth(), snapshotBitmap.getHeight(), snapshotBitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(snapshotBitmap, 0.0f, 0.0f, null);
            for (int i2 = 0; i2 < totalComponentsCount; i2++) {
                Object itemObject = componentMap.get(keysList.get(i2));
                if (itemObject instanceof ComponentInfo) {
                    // Any component type other than STICKER is drawn as SHAPE.
                    if (((ComponentInfo) itemObject).getComponentType().equals("STICKER")) {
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
            return defaultSnapshot;
        }
    }

    /**
     * The panel is made visible before the animation starts, so the animation can be seen.
     */
    private void showTextPanel() {
        textLibraryButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textPanel.setVisibility(View.VISIBLE);
        textPanelContainer.startAnimation(panelUpAnimation);
    }

    /**
     * Builds the final picture from the stored items of one background. Texts and components share
     * one map keyed by getKey(), so a component whose key equals a text's key replaces that text,
     * and of two items with the same key the one loaded later wins. Only ComponentInfo entries
     * reach drawSticker; TextInfo entries only take part in the key ordering. Returns null on any
     * Exception or Error, including an OutOfMemoryError from createBitmap, so callers must handle
     * null.
     */
    private Bitmap drawAllItemsOnBitmap(Bitmap snapshotBitmap, int backgroundId) {
        Bitmap defaultSnapshot = null;
        try {
            PostlabDbHelper postlabDbHelper = PostlabDbHelper.getInstance(getApplicationContext());
            ArrayList allTexts = postlabDbHelper.getTextsByEditable(backgroundId, "NotEdit");
            ArrayList allComponents = postlabDbHelper.getComponentsByEditable(backgroundId, "NotEdit");
            postlabDbHelper.close();
            HashMap textMap = new HashMap();
            for (int i = 0; i < allTexts.size(); i++) {
                TextInfo textInfo = (TextInfo) allTexts.get(i);
                textMap.put(textInfo.getKey(), textInfo);
            }
            for (int i2 = 0; i2 < allComponents.size(); i2++) {
                ComponentInfo componentInfo = (ComponentInfo) allComponents.get(i2);
                textMap.put(componentInfo.getKey(), componentInfo);
            }
            List keysList = new ArrayList(textMap.keySet());
            // The keys must be mutually comparable. Mixed key types throw ClassCastException here,
            // which the catch below turns into a null result.
            Collections.sort(keysList);
            int totalItemsCount = keysList.size();
            float originalWidth = this.canvasSizeHelper.getDesignWidth();
            float originalHeight = this.canvasSizeHelper.getDesignHeight();
            float scaledWidth = (float) snapshotBitmap.getWidth();
            float scaledHeight = (float) snapshotBitmap.getHeight();
            // Side effect: these fields keep the last ratio and drawSticker may read them.
            // Example: a design width of 1080 and a snapshot 540 wide give scaleX 0.5. A design
            // size of 0 gives Infinity, not an exception.
            this.scaleX = scaledWidth / originalWidth;
            this.scaleY = scaledHeight / originalHeight;
            // Drawn on a new bitmap of the same size and config, so the snapshot passed in is left
            // unchanged.
            Bitmap resultBitmap = Bitmap.createBitmap(snapshotBitmap.getWidth(), snapshotBitmap.getHeight(), snapshotBitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(snapshotBitmap, 0.0f, 0.0f, null);
            for (int i3 = 0; i3 < totalItemsCount; i3++) {
                Object itemObject = textMap.get(keysList.get(i3));
                if (itemObject instanceof ComponentInfo) {
                    if (((ComponentInfo) itemObject).getComponentType().equals("STICKER")) {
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
            return defaultSnapshot;
        }
    }

    private void showSendErrorDialog(String msg) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView textView3 = dialog.findViewById(R.id.header_text);
        textView3.setTypeface(this.bodyFont);
        TextView textView4 = dialog.findViewById(R.id.msg);
        textView4.setTypeface(this.boldTypeface);
        final TextView textView5 = dialog.findViewById(R.id.yes);
        textView5.setTypeface(this.boldTypeface);
        // R.id.no shows no1 and only dismisses; R.id.yes shows report and opens the mail intent.
        TextView textView6 = dialog.findViewById(R.id.no);
        textView6.setTypeface(this.boldTypeface);
        Resources resources = getResources();
        textView3.setText(resources.getString(R.string.no_internet));
        textView4.setText(new StringBuilder().append(getResources().getString(R.string.save_err)).append(" ").append(getResources().getString(R.string.bg)).append(". ").append(getResources().getString(R.string.report_msg)).toString());
        textView6.setText(resources.getString(R.string.no1));
        textView5.setText(resources.getString(R.string.report));
        textView6.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 23)
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Copied to a final local so the click listener can capture the message.
        final String str = msg;
        textView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // SENDTO with a mailto: URI limits the chooser to mail apps. With none installed,
                // the exception below is logged and nothing else happens.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", new String[]{CreatePictureActivity.this.getResources().getString(R.string.email_id)});
                intent.putExtra("android.intent.extra.SUBJECT", new StringBuilder().append(CreatePictureActivity.this.getResources().getString(R.string.app_name)).append(" V1.5 8").toString());
                intent.putExtra("android.intent.extra.TEXT", new StringBuilder().append(CreatePictureActivity.this.getResources().getString(R.string.save_err)).append(" ").append(CreatePictureActivity.this.getResources().getString(R.string.bg)).append(".\n\n").append(str).append("\n\n").append(CreatePictureActivity.this.getResources().getString(R.string.do_not_edit_info)).append("\n").append(DisplayUtils.deviceSummary(CreatePictureActivity.this)).toString());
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
}
