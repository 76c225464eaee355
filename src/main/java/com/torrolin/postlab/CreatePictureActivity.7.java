package com.torrolin.postlab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import app.font.StickerPagerAdapter;
import app.font.TextBackgroundAdapter;
import app.font.TextGridAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.postlab.edit_image.PhotoEditor;
import com.torrolin.postlab.utility.GuidelineImageView;

import app.component.ComponentRepository;
import app.component.StickerView;
import app.component.TouchHandler;
import app.layout.ActionCallback;
import layout.BitmapUtils;
import app.layout.PickCallback;

import permission.PermissionHelper;

import action.ActionListener;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.util.HashMap;

/**
 * Main editing screen. It implements every listener its child views and pickers report to, and
 * onClick routes all button taps by view id.
 */
public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTextSelectedListener, View.OnDragListener, PickCallback, ActionCallback, ComponentRepository.OnTextActionListener, StickerView.ImageChangeListener, ActionListener {


    RelativeLayout textPanel, backgroundPanel, colorPanel, artTabView, bgTab, backgroundLayout;
    /**
     * Static so other screens can reach it. Null means no photo has been added, which is why the
     * edit button checks it before opening PhotoEditor.
     */
    public static Bitmap pictureBitmap;
    private Bitmap backgroundBitmap2 = null;
    /**
     * Raw HashMap: keys and values are not type-checked.
     */
    HashMap componentMap = new HashMap();
    RelativeLayout imageLayout, stickerLayer, bgImageLayout, stickerTab, bottomLayout, containerLayout;
    private RelativeLayout backgroundPanel2, colorPanel3, galleryTab, colorTab, textureTab, backgroundTab, cropLayout, bottomBarLayout, colorLayer;
    LinearLayout alignLayout, shadowLayout, opacityLayout, opacityPanel, fontsPanel, colorsPanel, toolStrip, backgroundOptionsPanel;
    FrameLayout frameContainer;
    GuidelineImageView guidelineView;
    RelativeLayout canvasLayout;
    private RelativeLayout canvasLayout2;
    private View activeView = null;
    Button doneButton, doneButton2;
    boolean isEditing = false;
    String textAlignment = "";
    ScrollView scrollView;
    /**
     * Kept in step with backgroundColor. The "none" background button resets both together.
     */
    String bgColorHex = "0";
    /**
     * A backgroundColor of 0 is fully transparent, the same value the "none" button writes to the
     * selected text.
     */
    int scrollOffset, lastTextColor = -1, shadowColor = Color.BLACK, backgroundColor = 0;
    float bgOpacity = 0;
    private ViewPager viewPager;
    SharedPreferences prefs;
    ColorPickerAdapter controller;
    TextView titleText;
    TextBackgroundAdapter dataHelper;
    TextGridAdapter gridAdapter;
    ImageButton textButton, alignButton, stickerButton;
    int currentTextColor = Color.parseColor("#ffffff"), backgroundColorValue = Color.parseColor("#ffffff"), defaultSpacing = 4;
    String backgroundName;
    private RelativeLayout bgOptionsPanel;
    private LinearLayout editLayout, bottomBar2;
    public BitmapUtils colorTool;
    PagerSlidingTabStrip tabStrip;
    private StickerPagerAdapter pagerAdapter;
    private View overlayView;
    private ActivityResultLauncher galleryLauncher, cameraLauncher;
    private Animation slideInAnimation, slideOutAnimation, fadeAnimation; // Declare animations
    private boolean isRestored;
    private boolean isDirty = false;
    private SeekBar alphaSeekBar, borderSeekBar, alphaSeekBar2, shadowSeekBar, backgroundAlphaSeekBar;
    int bgIndex = 0;
    private RecyclerView stickerList;
    private Bitmap previewBitmap, backgroundBitmap;
    private LinearLayout bgPicker;
    private RelativeLayout bgLayer;
    BackgroundImageAdapter leftTool, bgOption;
    /**
     * Filled with a capture of canvasLayout2 just before each PickColorImageActivity launch. It is
     * static so that activity can read it.
     */
    public static Bitmap backgroundSnapshot;


    /**
     * One chain of id checks; only the first matching branch runs. Most tool buttons first clear
     * bitmaps, scroll to the top and drop the selection, so no selection border leaks into the
     * next tool.
     */
    @Override
    public void onClick(View v) {
        // Toggles the controls drawer: it slides in when gone, otherwise it slides out and is
        // hidden afterwards.
        if (v.getId() == R.id.btn_layControls) {
            bottomBar2.setVisibility(View.VISIBLE);
            stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
            textButton.setBackgroundResource(R.drawable.textlib_decdwn);
            alignButton.setBackgroundResource(R.drawable.textlib_decdwn);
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
            // Shown first, then animated to its left edge. Without VISIBLE first, the slide-in
            // would not be seen.
            if (frameContainer.getVisibility() == View.GONE) {
                doneButton2.setVisibility(View.GONE);
                colorTool.setActive(true);
                frameContainer.setVisibility(View.VISIBLE);
                doneButton2.setVisibility(View.GONE);
                frameContainer.animate().translationX(frameContainer.getLeft()).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            } else {
                frameContainer.setVisibility(View.VISIBLE);
                // Slides fully off the left by its right edge. It stays VISIBLE until the
                // animation ends.
                frameContainer.animate().translationX(-frameContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                // The 200 ms delay matches the animation duration. Setting GONE at once would cut
                // the slide short. The no-arg Handler posts back to the thread that created it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameContainer.setVisibility(View.GONE);
                        doneButton2.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (v.getId() == R.id.btn_bck) {
            // Bitmaps are released before the back navigation runs.
            resetBitmaps("remove");
            onBackPressed();
        } else if (v.getId() == R.id.btn_bck1) {
            // Returns the scroll view to the offset stored in scrollOffset, not to the top.
            scrollView.smoothScrollTo(0, scrollOffset);

        } else if (v.getId() == R.id.lay_txtleft) {
            // Alignment codes are single letters: "L", "R" and "C".
            alignAllText("L");
        } else if (v.getId() == R.id.lay_txtright) {
            alignAllText("R");
        } else if (v.getId() == R.id.lay_txtcenter) {
            alignAllText("C");
        } else if (v.getId() == R.id.btn_done) {
            resetBitmaps("remove");
            scrollToTop();
            clearSelection();
            // Only slides the drawer out if it is showing; the same 200 ms delayed hide as above.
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
            // Panel highlights are cleared before the save dialog opens.
            showSaveOptionsDialog();
        } else if (v.getId() == R.id.lay_editBottom) {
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
            // A null static bitmap means there is nothing to edit, so a toast is shown instead of
            // starting PhotoEditor.
            if (pictureBitmap != null) {
                Intent editSticker = new Intent(this, PhotoEditor.class);
                editSticker.setAction(Intent.ACTION_MAIN);
                startActivity(editSticker);
            } else {
                Toast.makeText(this, getResources().getString(R.string.add_phpto), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.lay_frame) {
            resetBitmaps("remove");
            scrollToTop();
            clearSelection();
            // If the frame panel is already open, this returns early so the slide-in is not
            // replayed. The reset calls above still run in that case.
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                if (backgroundPanel2.getVisibility() == View.VISIBLE) {
                    return;
                }
            }
            bottomBarLayout.setVisibility(View.VISIBLE);
            bgOptionsPanel.setVisibility(View.GONE);
            bgImageLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
            alignButton.setBackgroundResource(R.drawable.textlib_decdwn);
            backgroundPanel.setBackgroundResource(R.drawable.overlay);
            colorPanel.setBackgroundResource(R.drawable.trans);
            artTabView.setBackgroundResource(R.drawable.trans);
            bgTab.setBackgroundResource(R.drawable.trans);
            backgroundPanel2.setVisibility(View.VISIBLE);
            backgroundPanel2.startAnimation(slideInAnimation);
        } else if (v.getId() == R.id.lay_art) {
            // The sticker pager is built on first use only. Later opens reuse it and keep
            // whichever tab was last shown.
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
            resetBitmaps("remove");
            scrollToTop();
            clearSelection();
            // Same early return as the frame button, for the background panel.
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
            alignButton.setBackgroundResource(R.drawable.textlib_decdwn);
        } else if (v.getId() == R.id.tabcamgal) {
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
            // Marked dirty before the permission check, so this holds even if access is then
            // refused.
            isDirty = true;
            // Granted: open at once. Rationale due: explain first, then request through the same
            // launcher. Otherwise: request directly.
            if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.CAMERA)) {
                openCamera();
            } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.CAMERA)) {
                PermissionHelper.showPermissionRationale(this, getResources().getString(R.string.app_name), isRestored, PermissionHelper.PermissionType.CAMERA, cameraLauncher);
            } else {
                PermissionHelper.requestPermission(cameraLauncher, PermissionHelper.PermissionType.CAMERA);
            }
        } else if (v.getId() == R.id.gal) {
            isDirty = true;
            if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.IMAGE)) {
                openGallery();
            } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.IMAGE)) {
                PermissionHelper.showPermissionRationale(this, getResources().getString(R.string.app_name), isRestored, PermissionHelper.PermissionType.IMAGE, galleryLauncher);
            } else {
                PermissionHelper.requestPermission(galleryLauncher, PermissionHelper.PermissionType.IMAGE);
            }
        } else if (v.getId() == R.id.lay_touchremove || v.getId() == R.id.main_rel) {
            imageLayout.setVisibility(View.GONE);
            backgroundPanel2.setVisibility(View.GONE);
            bgOptionsPanel.setVisibility(View.GONE);
            resetToolbar();
        } else if (v.getId() == R.id.lay_colorOpacity) {
            opacityPanel.setVisibility(View.VISIBLE);
            shadowLayout.setVisibility(View.GONE);
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            stickerTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
        } else if (v.getId() == R.id.lay_controlStkr) {
            opacityPanel.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.VISIBLE);
            stickerTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_selected));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_normal));
        } else if (v.getId() == R.id.btn_up_down) {
            // overlayView becomes the active view before the panel is toggled.
            activeView = overlayView;
            scrollToTop();
            // Layout is requested and a redraw posted so the panel is measured fresh before it is
            // shown or hidden.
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
                showTextPanel2();
            }
        } else if (v.getId() == R.id.btnColor) {
            // This picker starts from 0 (transparent) rather than from the current text color.
            new AmbilWarnaDialog(CreatePictureActivity.this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            }).show();
        } else if (v.getId() == R.id.color_picker_bg) {
            // Borders and bitmaps are cleared before the capture, so no selection frame is baked
            // into the snapshot the picker shows.
            clearBorders();
            resetBitmaps("remove");
            backgroundSnapshot = captureViewBitmap(canvasLayout2);
            Intent intent = new Intent(this, PickColorImageActivity.class);
            intent.putExtra("way", "framebg");
            intent.putExtra("from", "createPhoto");
            intent.putExtra("visiPosition", 0);
            intent.putExtra("color", Color.WHITE);
            // Frame background uses request code 8624. The sticker and text color buttons below
            // all share 45670 and differ only in the "way" extra.
            startActivityForResult(intent, 8624);
        } else if (v.getId() == R.id.btn_piclColorS) {
            // Read before clearBorders() and resetBitmaps(), so it reflects the selection as it
            // stood when the button was pressed.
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
            // "None" sets the background alpha bar to 0, then sets the color list's selected
            // position to 500.
            backgroundAlphaSeekBar.setProgress(0);
            controller.setSelectedPosition(500);
            // Applies to every text whose border is visible, meaning every selected one. The
            // stored color fields reset only if at least one such text exists.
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
            // Each picker below opens on the value its branch passes, so the dialog starts from
            // the current setting.
            new AmbilWarnaDialog(CreatePictureActivity.this, currentTextColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            }).show();
        } else if (v.getId() == R.id.btn_txtColor1) {
            new AmbilWarnaDialog(CreatePictureActivity.this, backgroundColorValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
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
            // The text background picker writes through applyBackgroundColor, not applyTextColor.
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
            // The count is taken before the loop. Copies are appended at the end, past the last
            // visited index, so a copy is never itself copied.
            int count = canvasLayout.getChildCount();
            // The cast to int keeps only the low 32 bits of the millisecond time, so the base may
            // be negative. Adding the child index keeps ids from one pass distinct. Example: base
            // 1000 and a selected child at index 3 give id 1003.
            int nextId = (int) System.currentTimeMillis(); // Base ID using timestamp
            for (int i = 0; i < count; i++) {
                View child = canvasLayout.getChildAt(i);
                if (child instanceof ComponentRepository) {
                    ComponentRepository returnedText = (ComponentRepository) child;
                    if (returnedText.getBorderVisbilty()) {
                        // The selection is cleared before the copy is added, so the new copy is
                        // the one left with a visible border.
                        clearSelection();
                        ComponentRepository newText = new ComponentRepository(this);
                        // The copy gets the container size before its content is set, the same
                        // order the sticker copy uses.
                        newText.setContainerSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
                        canvasLayout.addView(newText);
                        newText.setTextInfo(returnedText.getTextInfo(), false);
                        newText.setId(nextId + i);
                        newText.setOnTextActionListener(this);
                        newText.setBorderVisibility(true);
                        // Posted so showPanelsForView runs after the new view has been attached
                        // and laid out.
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
            // Same duplication scheme as text: count fixed up front, time-based id plus index,
            // selection moved to the copy.
            int count = canvasLayout.getChildCount();
            int nextId = (int) System.currentTimeMillis(); // Base ID using timestamp
            for (int i = 0; i < count; i++) {
                View child = canvasLayout.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView returnedStkr = (StickerView) child;
                    if (returnedStkr.getBorderVisbilty()) {
                        clearSelection();
                        final StickerView newStkr = new StickerView(this);
                        newStkr.setContainerSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
                        // For stickers the content is set before addView; the text copy sets it
                        // after.
                        newStkr.setComponentInfo(returnedStkr.getComponentInfo());
                        newStkr.setId(nextId + i);
                        canvasLayout.addView(newStkr);
                        newStkr.setOnImageChangeListener(this);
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
            openTextEditor2();
        } else if (v.getId() == R.id.btn_Up) {
            // Toggles on bgPicker's current visibility.
            if (bgPicker.getVisibility() == View.VISIBLE) {
                hideFontTools();
            } else {
                showBackgroundPanel();
            }
        } else if (v.getId() == R.id.btn_UpContainer) {
            // Toggles on containerLayout's current visibility.
            if (containerLayout.getVisibility() == View.VISIBLE) {
                hideFontPanel();
            } else {
                showTextPanel();
            }
        } else if (v.getId() == R.id.btn_textlib_dec) {
            // Steps of 2. setProgress clamps to the bar's range, so presses at either end change
            // nothing.
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);
        } else if (v.getId() == R.id.btn_textlib_inc) {
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
        }
    }

}
