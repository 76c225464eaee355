package com.torrolin.postlab;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import app.font.StickerPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.postlab.utility.GuidelineImageView;

import app.layout.ActionCallback;
import app.layout.PickCallback;

import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TextInfo;
import component.TextSelector;

import edit.EditCallback;

import app.image.ErrorLogger;
import app.image.FontUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import common.BitmapUtils;
import common.DisplayUtils;
import common.ImageSaver;
import common.PermissionHelper;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen for a picture: it loads a template's texts and stickers from the database, lets
 * the user edit them, renders the canvas to a bitmap and saves both the image and the layers.
 */
public class CreatePictureActivity extends AppCompatActivity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        TextSelector.OnTextSelectedListener,
        View.OnDragListener,
        PickCallback,
        ActionCallback,
        ComponentRepository.OnTextActionListener,
        StickerView.StickerListener, EditCallback {

    ScrollView scrollView;

    RelativeLayout bgTab, artTabView;
    RelativeLayout backgroundPanel, colorPanel;
    private LinearLayout bottomBar2;
    private LinearLayout editLayout;
    RelativeLayout canvasLayout;
    RelativeLayout bottomLayout;
    RelativeLayout textPanel;
    RelativeLayout extraPanel;
    RelativeLayout bgImageLayout;
    RelativeLayout stickerContainer;
    ImageButton stickerButton;
    ImageButton textButton;
    ImageButton bgButton;
    ImageButton closeButton;
    PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    private Bitmap previewBitmap;
    BackgroundImageAdapter bgOption, leftTool;
    ColorPickerAdapter bgAdapter;
    private RecyclerView stickerList, fontList, colorList;
    private RelativeLayout canvasLayout2;
    private LineColorPicker textColorPicker;
    GuidelineImageView guidelineView;
    private boolean isDirty;
    private LineColorPicker shadowColorPicker;
    private SeekBar alphaSeekBar3;
    private LineColorPicker bgColorPicker;
    private SeekBar backgroundAlphaSeekBar;
    LinearLayout toolStrip;
    private RelativeLayout colorPanel2;
    ImageButton alignButton;
    private Typeface boldTypeface;
    Typeface bodyFont;
    private String bgName = "";
    /**
     * Same value applyBackground sets when a background is applied.
     */
    private int actionType = 4;
    /**
     * Maps an image index to the picked Bitmap; keys are autoboxed ints taken from ImageView tags.
     */
    HashMap bitmapCache = new HashMap();
    HashMap cacheKeys = new HashMap();
    private TemplateItem canvasSizeHelper = null;
    private View activeView = null;
    private View[] tabViews = new View[5];
    private Animation slideInAnimation2;
    private Animation slideOutAnimation;
    float canvasWidth2;
    float canvasHeight2;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private RelativeLayout bgOptionsPanel;
    private LineColorPicker bgColorPicker2;
    String textAlignment = "";
    String bgColorHex = "0";
    /**
     * Opaque black as an ARGB int.
     */
    int shadowColor = -16777216;
    int shadowColor2 = 0;
    int bgAlphaProgress = 0;
    int backgroundColor = 0;
    int scrollOffset;
    private int currentIndex;
    int bgIndex = 0;
    PostLabApplication appInstance = null;
    boolean isEditing = false;
    private boolean isRestored = false;
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembers the tapped image so onBitmapChanged can put the picked picture into it.
            selectedView = (ImageView) v;
            showImageSourceDialog(1);
        }
    };
    SharedPreferences prefs;
    /**
     * Shared across instances; cleared by resetBitmaps("remove") and restoreStickers.
     */
    public static Bitmap pictureBitmap;
    boolean hasTextSelected;
    ImageView selectedView, previewImage;
    private ImageSaver.SaveResult colorListener;
    private ActivityResultLauncher cameraLauncher, galleryLauncher;
    private RelativeLayout bottomBarLayout;

    private void loadComponents(int templateId) {
        PostlabDbHelper dbHelper = PostlabDbHelper.getInstance(getApplicationContext());

        ArrayList shapes = dbHelper.getComponentsByType(templateId, "SHAPE");
        ArrayList texts = dbHelper.getTextsByEditable(templateId, "Edit");
        ArrayList components = dbHelper.getEditableComponents(templateId, "Edit");

        dbHelper.close();

        HashMap elements = new HashMap();
        for (TextInfo text : (ArrayList<TextInfo>) texts) {
            // Texts and components share one map keyed by their order, so a component with the
            // same order as a text replaces it, and only one view is built for that slot.
            elements.put(text.getOrder(), text);
        }
        for (ComponentInfo component : (ArrayList<ComponentInfo>) components) {
            elements.put(component.getOrder(), component);
        }

        List<Integer> keys = new ArrayList<>(elements.keySet());
        // Keys are sorted ascending and added in that order, so a higher order is added later and
        // draws above the lower ones.
        Collections.sort(keys);

        int count = keys.size();

        canvasLayout.removeAllViews();

        for (int i = 0; i < count; i++) {
            Object item = elements.get(keys.get(i));

            if (item instanceof ComponentInfo) {
                ComponentInfo componentInfo = (ComponentInfo) item;
                // Only STICKER components get a view here; components of any other type are
                // skipped.
                if (componentInfo.getType().equals("STICKER")) {
                    StickerView sticker = new StickerView(this);

                    // getWidth and getHeight return 0 until canvasLayout2 has been laid out, so
                    // the sticker gets a zero main size if this runs before layout.
                    sticker.setMainSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());

                    canvasLayout.addView(sticker);
                    sticker.setComponentInfo(componentInfo);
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
            addComponentOption((ComponentInfo) shapes.get(j), dbHelper, j, shapes.size());
        }
    }


    private void showImageSourceDialog(final int index) {
        final Dialog dialog = new Dialog(this);
        // Feature 1 is Window.FEATURE_NO_TITLE; requestFeature must run before setContentView.
        dialog.getWindow().requestFeature(1);
        dialog.setContentView(R.layout.camgal_dialog);

        TextView title = dialog.findViewById(R.id.headertext);
        title.setTypeface(bodyFont);

        Button cameraButton = dialog.findViewById(R.id.cam);
        cameraButton.setTypeface(boldTypeface);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRestored = false;
                // With permission granted the picker opens at once; otherwise the rationale is
                // shown first if the platform asks for it, or the permission is requested
                // directly. The dialog closes in every case.
                if (PermissionHelper.hasPermission(CreatePictureActivity.this, PermissionHelper.PermissionType.CAMERA)) {
                    openCamera();
                } else if (PermissionHelper.shouldShowRationale(CreatePictureActivity.this, PermissionHelper.PermissionType.CAMERA)) {
                    PermissionHelper.showRationale(CreatePictureActivity.this, getResources().getString(R.string.app_name), isDirty, PermissionHelper.PermissionType.CAMERA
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
                isRestored = false;
                if (PermissionHelper.hasPermission(CreatePictureActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                    openGallery();
                } else if (PermissionHelper.shouldShowRationale(CreatePictureActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                    PermissionHelper.showRationale(CreatePictureActivity.this, getResources().getString(R.string.app_name), isDirty, PermissionHelper.PermissionType.IMAGE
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
        BitmapUtils.launchCamera(this, new ErrorLogger());
    }

    private void openGallery() {
        BitmapUtils.launchGallery(this, this.getResources().getString(R.string.select_picture), new ErrorLogger());
    }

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

    private void renderBitmap() {
        int childCount = stickerContainer.getChildCount();
        // Children are switched to software layers while canvasLayout2 is captured and back to
        // hardware afterwards; every child of stickerContainer must be a ComponentView or the cast
        // fails.
        for (int i = 0; i < childCount; i++) {
            ComponentView child = (ComponentView) stickerContainer.getChildAt(i);
            child.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        previewBitmap = captureViewBitmap(canvasLayout2);

        // The capture is rescaled to the canvas size, with both floats truncated to int.
        previewBitmap = BitmapUtils.resizeBitmap(
                previewBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());

        for (int i = 0; i < childCount; i++) {
            ComponentView child = (ComponentView) stickerContainer.getChildAt(i);
            child.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // true selects a PNG file name in saveImage.
        saveImage(true);
    }

    private void initAdapters() {
        bgOption = new BackgroundImageAdapter(this, FontUtils.backgroundNames, prefs, appInstance);

        stickerList.setAdapter(bgOption);

        leftTool = new BackgroundImageAdapter(this, FontUtils.alternateBackgroundNames, prefs, appInstance);

        fontList.setAdapter(leftTool);

        hideStatusText();

        pagerAdapter = new StickerPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
    }

    private void resizeCanvas(Bitmap bitmap) {
        // The three layers are sized to the bitmap's pixel size; the layout params are changed in
        // place, so requestLayout is needed for the new size to take effect.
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
        scrollView.smoothScrollTo(0, 0);
    }

    private void resetBitmaps(String mode) {
        // Only "remove" clears the shared picture bitmap; any other mode keeps it.
        if (mode.equals("remove")) {
            pictureBitmap = null;
        }
        int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {

            // Assumes every child of stickerContainer is a ComponentView and that an ImageView
            // inside it carries an Integer tag keyed into bitmapCache.
            View child = ((ComponentView) stickerContainer.getChildAt(i)).getChildAt(0);
            if (child instanceof ImageView) {
                Bitmap bitmap = (Bitmap) bitmapCache.get(((Integer) child.getTag()).intValue());
                // Borders are hidden only for images that already have a cached bitmap.
                if (bitmap != null) {

                    ((ComponentView) child.getParent()).drawBorder = false;
                    ((ComponentView) child.getParent()).invalidate();
                }
            }
        }
    }

    private void saveImage(final boolean asPng) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", DisplayUtils.getStyledString(this, boldTypeface, R.string.save_image_), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is "Photo_" plus the current millisecond count, then ".png" or
                    // ".jpg".
                    String fileName = "Photo_" + System.currentTimeMillis();
                    fileName = asPng ? fileName + ".png" : fileName + ".jpg";
                    colorListener = ImageSaver.saveToGallery(CreatePictureActivity.this, previewBitmap, fileName, "PostLab", new ErrorLogger());
                    // Keeps the progress dialog up for at least a second after the save returns,
                    // including after a failure.
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    new ErrorLogger().log(e, "Exception");
                }

                progressDialog.dismiss();
            }
        }).start();

        // Runs once the worker thread dismisses the dialog: a null savedFile shows the error,
        // otherwise the ad is shown when an application instance exists and sharing opens when it
        // does not.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (colorListener.savedFile == null) {
                    showSendErrorDialog(colorListener.error);
                } else if (appInstance != null) {
                    appInstance.adManager.showAd(CreatePictureActivity.this, CreatePictureActivity.this);
                } else {
                    openShare();
                }
            }
        });
    }

    private int saveStickers(long timestamp, PostlabDbHelper dbHelper) {
        int elementCount = 0;

        ArrayList components = dbHelper.getComponentsByEditable(canvasSizeHelper.getTemplateId(), "NotEdit");

        for (int i = 0; i < components.size(); i++) {
            Object item = components.get(i);

            if (item instanceof ComponentInfo) {
                if (((ComponentInfo) item).getType().equals("STICKER")) {
                    ((ComponentInfo) components.get(i)).setOrder(i);
                    ((ComponentInfo) components.get(i)).setParentId((int) timestamp);
                    dbHelper.insertComponent((ComponentInfo) components.get(i), null);
                } else {
                    // Each non-STICKER component is paired by position with the next
                    // stickerContainer child, so the container's children must be in the same
                    // order as these components; elementCount advances only on this branch.
                    ComponentView stickerView = (ComponentView) stickerContainer.getChildAt(elementCount);

                    ComponentInfo stickerInfo = stickerView.getmComponentInfo();
                    stickerInfo.setOrder(i);
                    stickerInfo.setParentId((int) timestamp);
                    long componentId = dbHelper.insertComponent(stickerInfo, null);
                    elementCount++;

                    ImageView stickerImage = (ImageView) stickerView.getChildAt(0);

                    Bitmap bitmap = (Bitmap) bitmapCache.get(((Integer) stickerImage.getTag()).intValue());

                    if (bitmap != null) {
                        String fileName = "Sticker_" + System.currentTimeMillis() + ".png";
                        String s_path = null;
                        try {
                            // keeps the IOException catch below valid for the compiler
                            if (false) {
                                throw (IOException) null;
                            }
                            // If the save throws, s_path stays null and the IMAGE row is still
                            // inserted with a null path.
                            s_path = ImageSaver.saveToFile(this, bitmap, fileName, "Sticker", new ErrorLogger());
                        } catch (IOException e) {
                            e.printStackTrace();
                            new ErrorLogger().log(e, "Exception");
                        }

                        ComponentInfo componentInfo = new ComponentInfo();
                        // The IMAGE row hangs off the row just inserted by using that row's id as
                        // its parent.
                        componentInfo.setParentId((int) componentId);
                        componentInfo.setPosX(stickerImage.getX());
                        componentInfo.setPosY(stickerImage.getY());
                        // The stored size is the on-screen size, e.g. a 200 px wide view at scaleX
                        // 1.5 is saved as 300.
                        componentInfo.setWidth((int) (stickerImage.getWidth() * stickerImage.getScaleX()));
                        componentInfo.setHeight((int) (stickerImage.getHeight() * stickerImage.getScaleY()));
                        componentInfo.setImagePath(s_path);
                        componentInfo.setType("IMAGE");
                        componentInfo.setColorType("colored");
                        componentInfo.setColor(0);
                        componentInfo.setOpacity(100);
                        componentInfo.setRotation(stickerImage.getRotation());
                        componentInfo.setRotationY(stickerImage.getRotationY());
                        componentInfo.setEditability("Edit");
                        componentInfo.setFlag(1);
                        componentInfo.setLeftMargin(((FrameLayout.LayoutParams) stickerImage.getLayoutParams()).leftMargin);
                        componentInfo.setTopMargin(((FrameLayout.LayoutParams) stickerImage.getLayoutParams()).topMargin);
                        componentInfo.setScale(stickerImage.getScaleX());

                        componentInfo.setExtraValue(0);
                        componentInfo.setExtraAmount(0);

                        componentInfo.setExtraText("");
                        componentInfo.setExtraLabel("");
                        dbHelper.insertComponent(componentInfo, null);
                        Log.e("scale is picture", stickerImage.getScaleX() + " ," + stickerImage.getScaleY());
                    }
                }
            }
        }

        // All fetched items used orders 0 to size-1, so the returned count is the first order
        // still free for later layers.
        return components.size();
    }

    private void saveTextLayers(long timestamp, PostlabDbHelper dbHelper, int offset) {
        int totalChildren = canvasLayout.getChildCount();

        for (int i = 0; i < totalChildren; i++) {
            View childView = canvasLayout.getChildAt(i);
            if (childView instanceof ComponentRepository) {
                ComponentRepository textView = (ComponentRepository) childView;
                TextInfo textInfo = textView.getTextInfo();
                textInfo.setParentId((int) timestamp);
                // The order follows the child index in canvasLayout, shifted by offset, so the
                // saved stacking matches the screen.
                textInfo.setOrder(offset + i);
                textInfo.setType("TEXT");
                dbHelper.insertText(textInfo, null);
            } else {
                applyComponentInfo(timestamp, i, 2018, dbHelper, offset + i);
            }
        }
    }

    private void applyBackground() {
        resetBitmaps("remove");

        // bgIndex must be a valid index into FontUtils.backgroundNames.
        bgName = FontUtils.backgroundNames[bgIndex];

        actionType = 4;

        // An empty name clears the selection in both adapters.
        bgAdapter.selectItem("");
        leftTool.selectItem("");

        new ImageApplyTask(FontUtils.backgroundNames[bgIndex], previewImage, "bg", 0).execute(new String[]{""});
    }

    private void maybeApply(String mode, String path, boolean flag) {
        // The sticker is added only when flag is true.
        if (flag) {
            addSticker(path, mode);
        }
    }

    private void alignAllText(String align) {
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = canvasLayout.getChildAt(i);
            if (child instanceof ComponentRepository) {
                ComponentRepository textView = (ComponentRepository) child;
                // Only texts showing their border, that is the selected ones, are realigned.
                if (textView.getBorderVisbilty()) {
                    textView.setTextGravity(align);
                }
            }
        }
    }

    private void resetToolbar() {
        backgroundPanel.setBackgroundResource(R.drawable.trans);
        colorPanel.setBackgroundResource(R.drawable.trans);
        artTabView.setBackgroundResource(R.drawable.trans);
        bgTab.setBackgroundResource(R.drawable.trans);
        bottomBar2.setVisibility(View.VISIBLE);

        stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textButton.setBackgroundResource(R.drawable.textlib_decdwn);
        alignButton.setBackgroundResource(R.drawable.textlib_decdwn);

        editLayout.setVisibility(View.VISIBLE);
        scrollToTop();

        // Each panel is only animated out if it is currently shown, and the background image panel
        // only slides in if it is hidden.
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
        // Selection and cached borders are cleared after the panels change.
        clearSelection();
        resetBitmaps("remove");
    }

    private void restoreStickers(boolean forcePoor) {
        int total = stickerContainer.getChildCount();
        for (int i = 0; i < total; i++) {
            View stickerView = ((ComponentView) stickerContainer.getChildAt(i)).getChildAt(0);
            // With forcePoor set, every sticker is shown; otherwise images without a cached bitmap
            // are hidden (8 is GONE, 0 is VISIBLE).
            if (stickerView instanceof ImageView && !forcePoor) {
                Bitmap bitmap = (Bitmap) bitmapCache.get(((Integer) stickerView.getTag()).intValue());
                if (bitmap == null) {
                    stickerView.setVisibility(8);
                } else {
                    stickerView.setVisibility(0);
                    ((ComponentView) stickerView.getParent()).drawBorder = false;
                    ((ComponentView) stickerView.getParent()).invalidate();
                }
            } else {
                stickerView.setVisibility(0);
                ((ComponentView) stickerView.getParent()).drawBorder = false;
                ((ComponentView) stickerView.getParent()).invalidate();
            }
        }
        // The shared picture bitmap is always cleared after restoring.
        pictureBitmap = null;
    }

    private void applyBackgroundDrawable(String name) {
        int total = canvasLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            View child = canvasLayout.getChildAt(i);
            if (child instanceof ComponentRepository) {
                ComponentRepository textView = (ComponentRepository) child;
                if (textView.getBorderVisbilty()) {
                    // A progress of 0 would leave the new drawable fully transparent, so it starts
                    // at 127 on the seek bar.
                    if (backgroundAlphaSeekBar.getProgress() == 0) {
                        backgroundAlphaSeekBar.setProgress(127);
                    }
                    textView.setBgDrawable(name);
                    textView.setBgAlpha(backgroundAlphaSeekBar.getProgress());
                    // The drawable replaces any solid background colour, so the colour is reset to
                    // 0.
                    backgroundColor = 0;
                    ((ComponentRepository)
                            canvasLayout.getChildAt(i)).getTextInfo().setBgDrawable(name);

                    // Records the last applied drawable and alpha for the selected text.
                    bgColorHex = textView.getBgDrawable();
                    bgAlphaProgress = backgroundAlphaSeekBar.getProgress();
                }
            }
        }
    }

    public Bitmap cropToSize(Bitmap src, int cropWidth, int cropHeight) {
        float srcWidth = src.getWidth();
        float srcHeight = src.getHeight();

        float scaledHeight = proportionalPart(cropWidth, cropHeight, srcWidth, srcHeight);
        float scaledWidth = proportionalPartInverse(cropWidth, cropHeight, srcWidth, srcHeight);

        // centre-crop the width when the target proportions are narrower
        Bitmap resized = null;
        // Centre-crops the width: with a 1000 x 500 source and a scaled width of 800, x starts at
        // (1000 - 800) / 2 = 100 and the result is 800 x 500.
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
            // Centre-crops the height the same way: with a 500 px high source and a scaled height
            // of 300, y starts at 100 and the result keeps the full width.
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

    public int findSelectedIndex() {

        int childCount = canvasLayout.getChildCount();
        // Returns 0 both when the first child is selected and when nothing is selected; the first
        // bordered child wins.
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
            // The picture is stored under currentIndex, not under the index argument.
            bitmapCache.put(currentIndex, pictureBitmap);

            // selectedView is set by imageClickListener; until an image has been tapped this
            // throws and is only logged.
            selectedView.setImageBitmap(pictureBitmap);

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }
    }

}
