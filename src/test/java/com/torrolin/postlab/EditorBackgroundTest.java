/*
 * Robolectric tests for the editor's background drawer, run with native graphics on a fixed xxhdpi
 * 411×891 dp screen. They cover a plain colour from the list, the dialog or the eyedropper, tiled
 * textures, bundled images, the user's own photo through the ratio crop, the blur overlay, drawer
 * visibility and premium results. Each test opens CreatePictureActivity through TestSupport on
 * template 1 with a red photo, then waits for the frame ImageView to hold a bitmap. Changes are
 * detected by bitmap identity: awaitNewBackground waits for the frame's bitmap object to be
 * replaced, and assertSame shows that nothing was redrawn. After each test the subscription is
 * switched off again, so a purchase never carries into the next test.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postlab.edit_image.CropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.component.BitmapEffects;
import app.image.FontUtils;
import util.BitmapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the background drawer of the editor (colour, texture, bundled image, own photo, blur). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorBackgroundTest {

    /** Template 1: COLOR background #ea98b0, a sh_1 hole at 140,300 (800 px) and a ribbon sticker at 440,1120 (200 px), in 1080-wide units. */
    private static final int TEMPLATE_COLOR = 1;
    /**
     * The opaque colour of template 1's background, which is the first pixel checked before
     * anything changes.
     */
    private static final int TEMPLATE_COLOR_BG = 0xffea98b0;

    private CreatePictureActivity editor;
    private ImageView frame;

    @Before
    public void openEditor() throws Exception {
        // The image permission is granted before the editor starts, so gallery reads work.
        TestSupport.grantImagePermission();
        // A 400×300 red photo that fills the design's frame; the own-photo test later checks that
        // it is still there.
        File photo = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "a.png", 400, 300, Color.RED);
        editor = TestSupport.openEditor(TEMPLATE_COLOR, photo);
        frame = editor.findViewById(R.id.frame);
        // Loading happens off the test's thread, so the test polls until the frame has a drawable.
        TestSupport.waitFor(() -> frame.getDrawable() != null);
    }

    @After
    public void unsubscribe() {
        billing(false);
    }

    @Test
    public void colourListDialogAndEyedropperRepaintTheBackground() {
        RecyclerView colours = editor.findViewById(R.id.color_listview);
        Bitmap loaded = background();
        // Pixel (5, 5) lies outside the design, so it shows the bare background colour.
        assertEquals(TEMPLATE_COLOR_BG, loaded.getPixel(5, 5));
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabcolor);

        // "+" opens the AmbilWarna dialog on the current colour (white); OK applies it
        ViewGroup row = (ViewGroup) editor.findViewById(R.id.color_picker_bg).getParent();
        row.getChildAt(0).performClick();
        // The dialog is taken as the latest alert shown, so no other dialog may open between the
        // click and this line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPlainColourWithDesign(awaitNewBackground(loaded), Color.WHITE, loaded);

        Bitmap before = background();
        // The fourth entry in the colour list is #666666.
        TestSupport.tapItem(colours, 3);
        assertPlainColourWithDesign(awaitNewBackground(before), Color.parseColor("#666666"), loaded);
        assertSame("the list keeps its id once it shows rows", colours, editor.findViewById(R.id.color_listview));

        before = background();
        TestSupport.click(editor, R.id.color_picker_bg);
        // The eyedropper starts the colour-picker activity for a result, with way "framebg";
        // returning blue as that result repaints the background.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickColorImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("framebg", pick.intent.getStringExtra("way"));
        assertEquals(8624, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("color", Color.BLUE));
        assertPlainColourWithDesign(awaitNewBackground(before), Color.BLUE, loaded);
    }

    @Test
    public void textureListTilesTheTextureAndTheTileBarRetilesIt() {
        RecyclerView textures = editor.findViewById(R.id.texture_listview);
        RecyclerView colours = editor.findViewById(R.id.color_listview);
        SeekBar tiles = editor.findViewById(R.id.seek_tailys);
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabtexture);

        Bitmap loaded = background();
        TestSupport.tapItem(textures, 0);
        // A texture keeps the template's size and repeats with the tile bar's value as the tile
        // width.
        Bitmap tiled = awaitNewBackground(loaded);
        assertEquals(loaded.getWidth(), tiled.getWidth());
        assertEquals(loaded.getHeight(), tiled.getHeight());
        assertTiled(tiled, tiles.getProgress());

        Bitmap current = background();
        // Item 10 is locked: the tap opens the texture premium screen, and the background stays
        // the same bitmap object.
        TestSupport.tapItem(textures, 10);
        assertPremium(PremiumActivity.RewardVideoDialogType.TEXTURE);
        TestSupport.settle();
        assertSame(current, background());

        // a tap on the canvas closes the drawer and shows the tile size bar
        TestSupport.click(editor, R.id.main_rel);
        int before = tiles.getProgress();
        // A press at 10% of the bar changes the tile size, and the texture is redrawn at the new
        // size.
        drag(tiles, 0.1f);
        assertNotEquals(before, tiles.getProgress());
        assertTiled(awaitNewBackground(tiled), tiles.getProgress());

        // after a colour no texture is chosen: the bar (hidden again by the colour) only warns
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabcolor);
        current = background();
        TestSupport.tapItem(colours, 0);
        current = awaitNewBackground(current);
        TestSupport.click(editor, R.id.main_rel);
        drag(tiles, 0.5f);
        assertEquals(editor.getString(R.string.select_tile_warn), ShadowToast.getTextOfLatestToast());
        // The warning toast is shown and the bitmap object is unchanged.
        assertSame(current, background());
    }

    @Test
    public void bundledImageIsCroppedToTheDesignRatioAndLockedOnesOpenPremium() {
        RecyclerView images = editor.findViewById(R.id.bg_listview);
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabbg);

        Bitmap loaded = background();
        TestSupport.tapItem(images, 0);
        Bitmap bg = awaitNewBackground(loaded);
        assertEquals(loaded.getWidth(), bg.getWidth());
        // A bundled image is cropped to the design's 3:4 ratio at the template's width, and the
        // design's hole and ribbon are drawn on top of it.
        assertEquals(3f / 4f, bg.getWidth() / (float) bg.getHeight(), 0.01f);
        assertEquals(0xff7b70cc, bg.getPixel(5, 5)); // b1's outer colour
        assertDesignDrawn(bg, 0xff7b70cc);
        assertSame("the list keeps its id once it shows rows", images, editor.findViewById(R.id.bg_listview));

        // Item 11 is locked, so the tap opens premium for backgrounds and leaves the bitmap alone.
        TestSupport.tapItem(images, 11);
        assertPremium(PremiumActivity.RewardVideoDialogType.BACKGROUND);
        TestSupport.settle();
        assertSame(bg, background());
    }

    @Test
    public void ownPhotoFromTheBackgroundTabGoesThroughTheRatioCrop() throws Exception {
        File wide = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "wide.png", 800, 400, Color.GREEN);
        RecyclerView textures = editor.findViewById(R.id.texture_listview);
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabtexture);
        Bitmap loaded = background();
        TestSupport.tapItem(textures, 0);
        // loaded becomes the textured background, the baseline for both crop attempts below.
        loaded = awaitNewBackground(loaded);
        TestSupport.click(editor, R.id.tabcamgal);

        // backing out of the crop leaves the background
        Intent crop = pickFromBackgroundTab(wide);
        CropActivity cropper = TestSupport.start(CropActivity.class, crop);
        TestSupport.click(cropper, R.id.btn_bck);
        // The cropper's own result code and intent are handed back to the editor, which must keep
        // the same bitmap.
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestSupport.settle();
        assertSame(loaded, background());

        crop = pickFromBackgroundTab(wide);
        cropper = TestSupport.start(CropActivity.class, crop);
        TestSupport.click(cropper, R.id.done);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Done reports RESULT_OK. The 800×400 green photo is cropped to 3:4 and scaled to within
        // 1% of the template's width, so its corner is green.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Bitmap bg = awaitNewBackground(loaded);
        assertEquals(loaded.getWidth(), bg.getWidth(), loaded.getWidth() / 100f);
        assertEquals(3f / 4f, bg.getWidth() / (float) bg.getHeight(), 0.01f);
        assertEquals(Color.GREEN, bg.getPixel(5, 5));
        assertDesignDrawn(bg, Color.GREEN);
        // The tile-size bar stays hidden, since the background is no longer a texture.
        assertEquals(View.GONE, editor.findViewById(R.id.lay_handletails).getVisibility());
        // the photo did not go into the design's frame
        ViewGroup shapes = editor.findViewById(R.id.shape_rel);
        // Child 0 of shape_rel holds the frame and its child 0 the photo view; red means the
        // editor's first photo is still in place.
        Bitmap framePhoto = ((BitmapDrawable) ((ImageView) ((ViewGroup) shapes.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.RED, framePhoto.getPixel(1, 1));
    }

    @Test
    public void blurBarSetsTheBlurredOverlaysAlpha() {
        SeekBar blur = editor.findViewById(R.id.seek_blur);
        ImageView overlay = editor.findViewById(R.id.frame_blur);
        // The blurred copy exists from the start, matches the background's size and is fully
        // transparent.
        assertEquals(0, overlay.getImageAlpha());
        Bitmap blurred = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertEquals(background().getWidth(), blurred.getWidth());
        assertEquals(background().getHeight(), blurred.getHeight());

        drag(blur, 0.5f);
        // The range allows for padding and rounding around the middle of the bar, and the progress
        // is used as the overlay's image alpha unchanged.
        assertTrue(blur.getProgress() > 100 && blur.getProgress() < 155);
        assertEquals(blur.getProgress(), overlay.getImageAlpha());
        drag(blur, 0.9f);
        assertEquals(blur.getProgress(), overlay.getImageAlpha());
    }

    @Test
    public void drawerCollapsesExpandsAndSwitchesItsTabs() {
        View drawer = editor.findViewById(R.id.res_container);
        View lists = editor.findViewById(R.id.container_handle);
        View tools = editor.findViewById(R.id.seekbar_handle);
        // The drawer starts hidden. The background button shows it with the background section and
        // hides the frames section.
        assertEquals(View.GONE, drawer.getVisibility());
        TestSupport.click(editor, R.id.lay_bg);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bg_container).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.frames_container).getVisibility());

        // Each Up button toggles its own area: the lists on one, the tool bars on the other.
        TestSupport.click(editor, R.id.btn_UpContainer);
        assertEquals(View.GONE, lists.getVisibility());
        TestSupport.click(editor, R.id.btn_UpContainer);
        assertEquals(View.VISIBLE, lists.getVisibility());
        TestSupport.click(editor, R.id.btn_Up);
        assertEquals(View.GONE, tools.getVisibility());
        TestSupport.click(editor, R.id.btn_Up);
        assertEquals(View.VISIBLE, tools.getVisibility());

        // Tabs and panes are paired by index, so both arrays must keep the same order; each tab
        // shows only its own pane.
        int[] tabs = {R.id.tabcamgal, R.id.tabcolor, R.id.tabtexture, R.id.tabbg};
        int[] panes = {R.id.camgal_container, R.id.color_list_container, R.id.texture_list_container, R.id.bg_list_container};
        for (int t = 0; t < tabs.length; t++) {
            TestSupport.click(editor, tabs[t]);
            for (int p = 0; p < panes.length; p++) {
                assertEquals("tab " + t + " pane " + p, p == t ? View.VISIBLE : View.GONE, editor.findViewById(panes[p]).getVisibility());
            }
        }

        // The frames button swaps which section the drawer shows.
        TestSupport.click(editor, R.id.lay_frame);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.frames_container).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.bg_container).getVisibility());
    }

    /** Premium results: nothing without reward or subscription; a watermark subscription keeps the background; the texture one applies the tapped item. */
    @Test
    public void premiumReturnAppliesOnlyTheTappedLockedTexture() {
        RecyclerView textures = editor.findViewById(R.id.texture_listview);
        SeekBar tiles = editor.findViewById(R.id.seek_tailys);
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabtexture);
        Bitmap loaded = background();

        // Locked texture 12 opens premium. A result with no reward and no subscription applies
        // nothing.
        TestSupport.tapItem(textures, 12);
        Intent texturePremium = assertPremium(PremiumActivity.RewardVideoDialogType.TEXTURE);
        shadowOf(editor).receiveResult(texturePremium, Activity.RESULT_OK, premiumResult(PremiumActivity.RewardVideoDialogType.TEXTURE));
        TestSupport.settle();
        assertSame(loaded, background());

        // The watermark starts its own premium request. With the subscription now owned, its
        // result hides the watermark but leaves the background alone.
        editor.findViewById(R.id.watermark).performClick();
        Intent watermarkPremium = assertPremium(PremiumActivity.RewardVideoDialogType.WATERMARK);
        billing(true);
        shadowOf(editor).receiveResult(watermarkPremium, Activity.RESULT_OK, premiumResult(PremiumActivity.RewardVideoDialogType.WATERMARK));
        TestSupport.settle();
        assertSame(loaded, background());
        assertEquals(View.GONE, editor.findViewById(R.id.watermark).getVisibility());

        // The same texture result, replayed while subscribed, applies texture 12, the item that
        // was tapped.
        shadowOf(editor).receiveResult(texturePremium, Activity.RESULT_OK, premiumResult(PremiumActivity.RewardVideoDialogType.TEXTURE));
        Bitmap bg = awaitNewBackground(loaded);
        // Both textures are rendered at the background's size using the same tile bar. Row 20 must
        // match texture 12 at every 7th px and differ from texture 0 somewhere, which rules out
        // simply falling back to the first texture.
        Bitmap tapped = BitmapEffects.loadTexture(editor, FontUtils.textureNames[12], bg.getWidth(), bg.getHeight(), tiles);
        Bitmap first = BitmapEffects.loadTexture(editor, FontUtils.textureNames[0], bg.getWidth(), bg.getHeight(), tiles);
        boolean differs = false;
        for (int x = 0; x < bg.getWidth(); x += 7) {
            assertEquals("x " + x, tapped.getPixel(x, 20), bg.getPixel(x, 20));
            differs |= tapped.getPixel(x, 20) != first.getPixel(x, 20);
        }
        assertTrue(differs);
    }

    // ---- helpers

    private Bitmap background() {
        // The cast holds only while the frame shows a BitmapDrawable.
        return ((BitmapDrawable) frame.getDrawable()).getBitmap();
    }

    private Bitmap awaitNewBackground(Bitmap old) {
        // Compares by identity, so any new bitmap object counts, even one with equal pixels.
        TestSupport.waitFor(() -> background() != old);
        return background();
    }

    private static void billing(boolean owned) {
        PostLabApplication app = (PostLabApplication) RuntimeEnvironment.getApplication();
        // Sets the monthly subscription, named by its string resource, directly in the app's
        // billing data source.
        app.billingDataSource.setPurchased(app.getString(R.string.monthly_subs), owned);
    }

    private static Intent premiumResult(PremiumActivity.RewardVideoDialogType type) {
        // The result the premium screen returns when no reward was earned.
        return new Intent().putExtra("isGetRewarded", false).putExtra("rewardVideoDialogType", type);
    }

    private Intent assertPremium(PremiumActivity.RewardVideoDialogType type) {
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
        // Every premium launch checked here uses request code 1111 and asks for the reward-video
        // dialog of the given type.
        assertEquals(1111, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(type, started.intent.getSerializableExtra("rewardVideoDialogType"));
        return started.intent;
    }

    /** Gallery in the background tab: the picked photo must lead to the ratio crop (9083). */
    private Intent pickFromBackgroundTab(File photo) {
        TestSupport.click(editor, R.id.gal);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BitmapUtils.REQUEST_GALLERY, gallery.requestCode);
        // The gallery result is fed back as a file URI, after which the editor must start the
        // cropper in ratio mode with the design's 3:4.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(9083, crop.requestCode);
        assertTrue(crop.intent.getBooleanExtra("forRatioCrop", false));
        assertEquals("3:4", crop.intent.getStringExtra("ratio"));
        return crop.intent;
    }

    /** Plain colour outside the design, a hole where the frame is, the fixed ribbon sticker drawn. */
    private static void assertPlainColourWithDesign(Bitmap bg, int colour, Bitmap template) {
        assertEquals(template.getWidth(), bg.getWidth());
        assertEquals(template.getHeight(), bg.getHeight());
        assertEquals(colour, bg.getPixel(5, 5));
        // Opposite corners both show the colour, so the fill covers the whole bitmap.
        assertEquals(colour, bg.getPixel(bg.getWidth() - 5, bg.getHeight() - 5));
        assertDesignDrawn(bg, colour);
    }

    private static void assertDesignDrawn(Bitmap bg, int colour) {
        // Points are in 1080-wide design units scaled to the bitmap. (540, 700) is the centre of
        // the sh_1 hole, which spans x 140–940 and y 300–1100, and it must be fully transparent.
        float unit = bg.getWidth() / 1080f;
        assertEquals(0, Color.alpha(bg.getPixel((int) (540 * unit), (int) (700 * unit))));
        boolean sticker = false;
        // The ribbon at (440, 1120) with size 200 spans x 440–640 and y 1120–1320. Across row 1220
        // at least one pixel must differ from the fill.
        for (int x = 450; x < 630; x += 10) {
            sticker |= bg.getPixel((int) (x * unit), (int) (1220 * unit)) != colour;
        }
        assertTrue("ribbon sticker drawn", sticker);
    }

    /** Same pixels one tile further right; not one flat colour. */
    private static void assertTiled(Bitmap bg, int tile) {
        // The checked row is half a tile down and must stay below 300.
        int y = tile / 2;
        assertTrue(y < 300);
        boolean pattern = false;
        // Each pixel, sampled every 3 px, must equal the one a tile to its right, and at least one
        // must differ from x 0, so a flat fill fails.
        for (int x = 0; x + tile < bg.getWidth(); x += 3) {
            assertEquals("x " + x, bg.getPixel(x, y), bg.getPixel(x + tile, y));
            pattern |= bg.getPixel(x, y) != bg.getPixel(0, y);
        }
        assertTrue("texture pattern", pattern);
    }


    /** Presses the bar at the given fraction of its width and releases it there. */
    private static void drag(SeekBar bar, float at) {
        // Settles first so that a bar which has only just been shown has a width.
        TestSupport.settle();
        assertTrue("bar laid out", bar.getWidth() > 0);
        // The position counts only the track inside the padding. For example, at 0.5 on a 300 px
        // bar with 20 px padding on each side, x = 20 + 0.5 × 260 = 150.
        float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // Press and release 50 ms apart on the same spot, so the bar jumps there and reports the
        // release.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.settle();
    }
}
