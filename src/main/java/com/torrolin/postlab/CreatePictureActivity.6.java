package com.torrolin.postlab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.component.BitmapEffects;
import app.component.ComponentRepository;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TextInfo;
import app.component.TouchHandler;
import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import guide.CenterListener;
import app.image.ErrorLogger;
import app.image.FontUtils;
import app.layout.ActionCallback;
import app.layout.PickCallback;
import loader.BitmapLoadCallback;
import util.BitmapUtils;
import util.DisplayUtils;
import util.ImageSaver;
import com.torrolin.postlab.utility.GuidelineImageView;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import uz.shift.colorpicker.LineColorPicker;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTextSelectedListener, View.OnDragListener, PickCallback, ActionCallback, ComponentRepository.OnTextActionListener, StickerView.StickerListener, CenterListener {

    PostLabApplication appInstance = null;
    String backgroundName;
    ImageView backgroundView;

    View topSpacer;
    View bottomSpacer;
    private int canvasHeight;
    private int canvasWidth;
    private RelativeLayout canvasArea;
    RelativeLayout canvasLayout;
    float canvasWidth2;
    float canvasHeight2;
    RelativeLayout backgroundPanel;
    RelativeLayout artTabView;
    RelativeLayout colorPanel;
    private RelativeLayout cropLayout;
    private RelativeLayout tabTexture;
    private RelativeLayout canvasLayout2;
    RelativeLayout canvasContainer;
    RelativeLayout textPanel;
    RelativeLayout imageLayout;
    FrameLayout frameContainer;
    private RelativeLayout backgroundPanel2;
    private RelativeLayout colorLayer;
    private RelativeLayout colorPanel2;
    RelativeLayout stickerLayerE;
    private boolean changed = false;
    private RecyclerView fontList;
    private RecyclerView stickerList;
    private LineColorPicker bgColorPicker2;

    Button doneButton;
    Button doneButton2;
    private Bitmap backgroundBitmap2 = null;

    ImageView previewImage;
    private float scaleY = 1.0F;

    SharedPreferences prefs;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();


    GuidelineImageView guidelineView;


    LinearLayout bottomBar;
    LinearLayout toolStrip;


    HashMap bitmapCache = new HashMap<>();
    HashMap cacheIndex = new HashMap<>();
    private ArrayList cacheKeys = new ArrayList<>();
    BackgroundImageAdapter bgOption;
    BackgroundImageAdapter leftTool;
    int currentPage = 0;
    ColorPickerAdapter bgAdapter;

    private int actionType = 4;
    private TemplateItem canvasSizeHelper = null;
    private int blurProgress = 0;
    private int imageCorner = 100;
    TextView titleText;
    String currentTextValue;
    private View activeView = null;
    ImageButton bgButton;
    boolean isEditing = false;
    private View selectedView;
    public static Bitmap pictureBitmap;
    private View[] tabViews = new View[5];
    String bgColorHex = "0";
    String textGravity = "C";

    private SeekBar borderSeekBar;
    private SeekBar backgroundAlphaSeekBar;
    private BitmapLoadCallback fontLoader;

    /**
     * -16777216 is 0xFF000000, opaque black.
     */
    int shadowColor = -16777216;
    int selectedIndex = 0;
    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private Animation slideOutAnimation;

    private ImageSaver.SaveResult colorListener;
    private BitmapLoadCallback premiumRewardCallback;
    private Typeface boldTypeface;

    private Bitmap previewBitmap;
    private Bitmap backgroundBitmap;

    private SeekBar shadowSeekBar;
    private SeekBar blurSeekBar;

    int backgroundColor = 0;
    /**
     * Stickers start colored white until a color is picked.
     */
    int backgroundColorValue = Color.parseColor("#ffffff");

    private boolean isRestored = false;

    Typeface bodyFont;

    // Keeps the tapped image as the current selection before opening its options
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CreatePictureActivity activity = CreatePictureActivity.this;
            activity.selectedImage = (ImageView) view;
            activity.showImageOptions(1);
        }
    };


    @Override
    public void onSelected(String category, String item, boolean fromDialog) {

        stickerLayerE.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.app_name));
        doneButton.setVisibility(View.VISIBLE);
        if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(slideOutAnimation);
            colorPanel2.setVisibility(View.GONE);
        }

        // When the pick came from a dialog, both lists get new adapters and the watermark is
        // removed before the item is applied.
        if (fromDialog) {
            bgOption = new BackgroundImageAdapter(this, FontUtils.stickerItems, prefs, appInstance);
            stickerList.setAdapter(bgOption);
            leftTool = new BackgroundImageAdapter(this, FontUtils.fontItems, prefs, appInstance);
            fontList.setAdapter(leftTool);
            removeWatermark();
        }

        maybeApply(item, category, true);
    }

    @Override
    public void openShare() {
        // Shares the uri from the last save, so colorListener must be set before this is called.
        Intent intent = new Intent(CreatePictureActivity.this, ShareActivity.class);
        intent.setData(colorListener.uri);
        intent.putExtra("from","CreatePicture");
        startActivity(intent);
    }

    @Override
    public void onCenterX(View view) {
        guidelineView.c(true, false);
    }

    @Override
    public void onCenterXY(View view) {
        guidelineView.c(true, true);
    }

    @Override
    public void onCenterY(View view) {
        guidelineView.c(false, true);
    }

    /**
     * A color of 0 is not applied: it only scrolls back up and closes the text and image panels.
     * Any non-zero color goes to the branch named by way. The color goes to the last child of
     * canvasLayout, while the border is shown on the child at position.
     */
    public void applyColor(int color,String way,int position) {
        if (color != 0) {

            if (way.equals("txtShadow")) {
                View childAt1 = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                if (childAt1 instanceof ComponentRepository) {
                    ((ComponentRepository) canvasLayout.getChildAt(position)).setBorderVisibility(true);

                    // A shadow color with zero strength would not show, so the strength is raised
                    // to 5 the first time.
                    if (shadowSeekBar.getProgress() == 0)
                        shadowSeekBar.setProgress(5);
                    shadowColor = color;
                    ((ComponentRepository) childAt1).setTextShadowColor(color);
                }
            } else if (way.equals("txtBg")) {
                View childAt1 = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                if (childAt1 instanceof ComponentRepository) {
                    ((ComponentRepository) canvasLayout.getChildAt(position)).setBorderVisibility(true);
                    // The background alpha is raised to half of 255 when it is 0, so a picked
                    // background color is visible at once.
                    if (backgroundAlphaSeekBar.getProgress() == 0)
                        backgroundAlphaSeekBar.setProgress(127);

                    backgroundColor = color;
                    // Picking a solid color resets the drawable background marker to "0".
                    bgColorHex = "0";
                    ((ComponentRepository) childAt1).setBgColor(color);
                    ((ComponentRepository) childAt1).setBgAlpha(backgroundAlphaSeekBar.getProgress());
                }
            } else if (way.equals("txtColor")) {
                View childAt1 = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                if (childAt1 instanceof ComponentRepository) {
                    ((ComponentRepository) canvasLayout.getChildAt(position)).setBorderVisibility(true);

                    if (backgroundAlphaSeekBar.getProgress() == 0)
                        backgroundAlphaSeekBar.setProgress(127);
                    backgroundColor = color;
                    bgColorHex = "0";
                    ((ComponentRepository) childAt1).setTextColor(color);
                }
            }else if (way.equals("stkr")){
                View childAt1 = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                if (childAt1 instanceof StickerView) {
                    ((StickerView) canvasLayout.getChildAt(position)).setBorderVisibility(true);

                    backgroundColorValue = color;
                    ((StickerView) childAt1).setColor(color);
                    borderSeekBar.setProgress(1);
                    ((StickerView) childAt1).setColorType("white");
                }
            }

        } else {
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

    /**
     * Unlike clearBorders, this also hides the image and text panels.
     */
    public void clearSelection() {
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
    /**
     * Removes the selection borders from stickers and text only, leaving the panels as they are.
     */
    public void clearBorders() {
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
        // isRestored decides which callback gets the loaded bitmap.
        BitmapUtils.handleCameraResult(this, requestCode, resultCode, isRestored?premiumRewardCallback:fontLoader, new ErrorLogger());
        BitmapUtils.handleGalleryResult(this, requestCode, resultCode, intent, isRestored?premiumRewardCallback:fontLoader, new ErrorLogger());
        if (resultCode == RESULT_OK) {
            if (requestCode == 9083) {
                actionType = 1;
                // Scales the picked picture to the canvas size. A null result stops the activity
                // with an error toast, because every later step reads backgroundBitmap.
                backgroundBitmap2 = BitmapUtils.resizeBitmap(pictureBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());
                Bitmap b = drawStickersOnBitmap(backgroundBitmap2, canvasSizeHelper.getType());
                backgroundBitmap=b;
                if (backgroundBitmap == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                backgroundView.setImageBitmap(backgroundBitmap);
                previewImage.setImageAlpha(blurProgress);
                previewImage.setImageBitmap(BitmapEffects.apply(this, backgroundBitmap, imageCorner));

                canvasLayout2.getLayoutParams().height = backgroundBitmap.getHeight();
                canvasLayout2.getLayoutParams().width = backgroundBitmap.getWidth();
                canvasLayout2.postInvalidate();
                canvasLayout2.requestLayout();
                // A transparent background keeps earlier colors from showing around the new
                // bitmap.
                canvasLayout2.setBackgroundColor(0);


                // Posted so that canvasArea has been laid out with the new canvas size before its
                // height is read for the spacers.
                canvasLayout2.post(new Runnable() {
                    @Override
                    public void run() {
                        topSpacer.getLayoutParams().height = canvasArea.getHeight();
                        topSpacer.requestLayout();
                        topSpacer.postInvalidate();

                        // Centres the canvas vertically with half of the free height. For example,
                        // an area 1200 px high and a bitmap 800 px high give a spacer of (1200 -
                        // 800) / 2 = 200 px.
                        bottomSpacer.getLayoutParams().height = (canvasArea.getHeight() - backgroundBitmap.getHeight()) / 2;
                        bottomSpacer.requestLayout();
                        bottomSpacer.postInvalidate();
                    }
                });
                // An empty string clears the highlighted item in each list, since the background
                // is now a picked photo.
                bgAdapter.setSelection("");
                leftTool.setSelection("");
                bgOption.setSelection("");

                // Clears the static picture once it has been copied into the canvas, so it is not
                // held between screens.
                pictureBitmap = null;
            }
            if (requestCode == 908) {
                Bundle extras = intent.getExtras();

                TextInfo info = new TextInfo();
                // Every field has a default, so a result with missing extras still builds a
                // complete TextInfo. Width and height default to 200 dp.
                info.setX(extras.getFloat("X", 0.0F));
                info.setY(extras.getFloat("Y", 0.0F));
                info.setWidth(extras.getInt("wi", DisplayUtils.dpToPx(this, 200.0F)));
                info.setHeight(extras.getInt("he", DisplayUtils.dpToPx(this, 200.0F)));
                info.setText(extras.getString("text", ""));
                info.setFontName(extras.getString("fontName", ""));
                info.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                info.setTextAlpha(extras.getInt("tAlpha", 100));
                info.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                info.setShadowProgress(extras.getInt("shadowProg", 5));
                info.setBgColor(extras.getInt("bgColor", 0));
                info.setBgDrawable(extras.getString("bgDrawable", "0"));
                info.setBgAlpha(extras.getInt("bgAlpha", 255));
                info.setRotation(extras.getFloat("rotation", 0.0F));
                info.setGravity(extras.getString("gravity", ""));
                // When changed is set, the edited text replaces the info of the last child, which
                // is expected to be a ComponentRepository. Otherwise a new text view is added, and
                // the flag is cleared on both paths.
                if (changed) {
                    View childAt = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                    ((ComponentRepository) childAt).setTextInfo(info, true);
                    changed = false;
                } else {
                    ComponentRepository componentRepository = new ComponentRepository(this);
                    // The canvas size is set before the view is added and before setTextInfo, so
                    // the text can be placed inside the current canvas bounds.
                    componentRepository.setCanvasSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
                    canvasLayout.addView(componentRepository);
                    componentRepository.setTextInfo(info, false);
                    componentRepository.setTextActionListener(this);
                    componentRepository.setBorderVisibility(true);
                    resetBitmaps("");
                    if (colorPanel2.getVisibility() == View.VISIBLE) {
                        colorPanel2.startAnimation(slideOutAnimation);
                        colorPanel2.setVisibility(View.GONE);
                    }
                    syncBorderedViewProgress();
                    // Posted so the panels open only after the new text view has been laid out.
                    componentRepository.post(new Runnable() {
                        @Override
                        public void run() {
                            showPanelsForView(componentRepository);
                        }
                    });

                }
            }
            if (requestCode == 45670) {
                // The fallback color -1 is opaque white and non-zero, so a missing extra still
                // applies a color instead of closing the panels.
                applyColor(intent.getIntExtra("color", -1),intent.getStringExtra("way"),intent.getIntExtra("position",0));
            }
            if (requestCode == 8624) {
                applyPickedColor(intent.getIntExtra("color", -1));
            }
            // Result of the premium / reward video screen
            if (requestCode == 1111) {
                Serializable rewardType = intent.getSerializableExtra("rewardVideoDialogType");
                PremiumActivity.RewardVideoDialogType rewardVideoDialogType = null;
                // An extra of any other type leaves the dialog type null, and then nothing is
                // unlocked.
                if (rewardType instanceof PremiumActivity.RewardVideoDialogType) {
                    rewardVideoDialogType = (PremiumActivity.RewardVideoDialogType) rewardType;
                }
                // A subscriber is marked as purchased and the adapters are rebuilt before the
                // requested item is applied. Without a subscription, the item is only applied when
                // the reward flag came back true.
                if (appInstance!=null && appInstance.hasActiveSubscription()) {
                    appInstance.adManager.setPurchased(appInstance.hasActiveSubscription());
                    initAdapters();
                    if (rewardVideoDialogType != null) {

                        if (rewardVideoDialogType==PremiumActivity.RewardVideoDialogType.BACKGROUND) {
                            applyBackground();
                        }else {
                            removeTexture();
                        }
                    }
                } else {
                    if (intent.getBooleanExtra("isGetRewarded", false) && rewardVideoDialogType != null) {
                        if (rewardVideoDialogType == PremiumActivity.RewardVideoDialogType.WATERMARK) {
                            removeWatermark();
                        } else if (rewardVideoDialogType == PremiumActivity.RewardVideoDialogType.BACKGROUND) {
                            applyBackground();
                        } else {
                            removeTexture();
                        }
                    }
                }

            }
        } else if (requestCode == 908) {
            // A cancelled text edit must clear changed; otherwise the next new text would
            // overwrite the last child instead of being added.
            changed = false;
        }
    }

    @Override
    public void onBackPressed() {

        // The checks run from the topmost overlay down, so each back press closes one panel. The
        // exit dialog appears only when nothing is open.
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
            // Slides the frame panel off to the left. It is hidden only after the same 200 ms, so
            // the animation is not cut short.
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

}
