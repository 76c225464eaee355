/*
 * Robolectric tests drive the frame maker through synthetic clicks, touches and activity results,
 * and check the background bitmap, the layer views, the saved database rows and the dialogs it
 * produces. Each test begins with openFrameMaker, which sets the templates and frame fields that
 * every helper reads. Clicks, taps and presses are each followed by a short idle of the paused
 * main looper, so posted work has run before the next assertion. Activities started for a result
 * (eyedropper, text entry, gallery) are started for real where their output matters, and their
 * result intents are fed back into the frame maker.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.torrolin.postlab.utility.TextActivity;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TextInfo;
import util.BitmapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: the frame maker, started from the Templates screen's new-frame button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FrameMakerTest {

    /**
     * Colour of the guide lines; guidesWhileHeld draws the guide view and its pixels are compared
     * with this value.
     */
    private static final int GUIDE = Color.rgb(255, 64, 129);
    /**
     * Kept as a controller rather than an activity so the save test can pause and resume the
     * templates screen and make it reload its user tab.
     */
    private ActivityController<TemplatesActivity> templates;
    private CreateFrameActivity frame;

    // ---- jobs ----

    @Test
    public void backgroundTabAppliesColourCustomColourEyedropperTextureAndBundledImage() {
        openFrameMaker();
        click(R.id.lay_bg);
        assertEquals(View.VISIBLE, view(R.id.bg_container).getVisibility());
        click(R.id.tabcolor);
        // Colour list item 2 is expected to be #4182b6; the whole background bitmap is checked to
        // be that colour.
        tapItem(R.id.color_listview, 2);
        assertUniform(Color.parseColor("#4182b6"), background());
        // 411dp wide at xxhdpi (3 px per dp) gives 411 × 3 = 1233 pixels, the screen width.
        assertEquals(1233, background().getWidth());
        // 1233 × 4 / 3 = 1644: the default canvas is 3:4 portrait until the ratio button switches
        // it to square.
        assertEquals(1644, background().getHeight());

        // "+" opens the colour dialog on the current colour; OK applies it over a bundled image
        click(R.id.tabbg);
        tapItem(R.id.bg_listview, 0);
        // The "+" button is found as the first child of the colour picker button's parent, since
        // it is reached by position rather than id.
        View plus = ((ViewGroup) view(R.id.color_picker_bg).getParent()).getChildAt(0);
        plus.performClick();
        // OK on the colour dialog applies the colour it opened with, so the background goes back
        // to a uniform #4182b6 over the bundled image chosen just before.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertUniform(Color.parseColor("#4182b6"), background());

        click(R.id.tabbg);
        tapItem(R.id.bg_listview, 1);
        click(R.id.color_picker_bg);
        // The eyedropper is started for a result with request code 8624 and "way" set to framebg;
        // both must match what the result handler expects.
        ShadowActivity.IntentForResult pick = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(8624, pick.requestCode);
        assertEquals("framebg", pick.intent.getStringExtra("way"));
        // The snapshot handed to the eyedropper is held in a static field and must be as tall as
        // the 1644-pixel background.
        assertEquals(1644, CreateFrameActivity.capturedBitmap.getHeight());
        Intent picked = pickColour(pick.intent);
        shadowOf(frame).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The result is applied through posted work, so the looper is idled before the background
        // is read.
        idle(100);
        assertUniform(picked.getIntExtra("color", 0), background());

        click(R.id.tabtexture);
        tapItem(R.id.texture_listview, 0);
        assertEquals(View.VISIBLE, view(R.id.seekBarContainer).getVisibility());
        // The seek bar's progress is read as the tile size in pixels.
        int tile = ((SeekBar) view(R.id.tile_seekbar)).getProgress();
        assertEquals(1644, background().getHeight());
        // A tiled texture repeats every tile pixels, so the pixel one tile to the right of (3, 3)
        // must match it.
        assertEquals(background().getPixel(3, 3), background().getPixel(3 + tile, 3));
    }

    @Test
    public void shapeTabAddsGreyCentredShapeThatMovesScalesRotatesAndDeletes() {
        openFrameMaker();
        click(R.id.lay_shape);
        assertEquals(View.VISIBLE, view(R.id.shape_container).getVisibility());
        click(R.id.tabflower);
        // Tab order is basic, decorative, flower, leaves; choosing flower hides the basic list,
        // and list 2 is the flower list.
        assertEquals(View.GONE, shapeList(0).getVisibility());
        tapItem(shapeList(2), 0);
        StickerView shape = (StickerView) layers().getChildAt(0);
        ComponentInfo info = shape.getComponentInfo();
        assertEquals("SHAPE", info.getType());
        assertEquals("sh_26", info.getResId());
        assertEquals(Color.GRAY, info.getStcColor());
        assertEquals(600, info.getWidth());
        // The new shape is centred horizontally; its centre x, truncated to an int, equals half
        // the layer width.
        assertEquals(layers().getWidth() / 2, (int) (shape.getX() + shape.getWidth() / 2));

        float x = shape.getX();
        // Dragging the shape body by (100, 50) moves its X by 100, within half a pixel.
        touch(shape, 400, 400, 100, 50);
        assertEquals(x + 100, shape.getX(), 0.5f);
        assertTrue("the moved shape stays selected", shape.getBorderVisbilty());
        // The scale handle is found by its tag, and dragging it 60 pixels to the right enlarges
        // the view.
        touch(shape.findViewWithTag("scale_iv"), 10, 10, 60, 0);
        // The expected width adds twice the 60-pixel drag to a starting width of 750, so the view
        // grows on both sides.
        assertEquals(750 + 120, shape.getLayoutParams().width);
        Rect box = new Rect();
        shape.getGlobalVisibleRect(box);
        // The rotate handle is given centre-relative positions, so the shape's on-screen centre is
        // computed first.
        float cx = box.exactCenterX(), cy = box.exactCenterY();
        // The drag goes from 100 px right of the centre to 100 px above it; with y growing
        // downward that is a turn from 0 to −90 degrees.
        rawTouch(shape.getChildAt(3), cx + 100, cy, cx, cy - 100);
        idle(50);
        assertEquals(-90f, shape.getRotation(), 0.01f);
        // The child at index 5 removes the shape; after 300 ms no layer is left.
        shape.getChildAt(5).performClick();
        idle(300);
        assertEquals(0, layers().getChildCount());
    }

    @Test
    public void stickerAndTextTabsAddLayersWithTheirPanelsNudgeAndLayerList() {
        openFrameMaker();
        ComponentRepository text = addText("Big sale");
        assertEquals("Big sale", text.getTextInfo().getText());
        click(R.id.lay_art);
        assertEquals(View.VISIBLE, view(R.id.lay_sticker).getVisibility());
        List<GridView> grids = new ArrayList<>();
        // The sticker pager's grids are collected and sorted by their left edge, so index 0 is the
        // first page whatever order the views are in.
        collect(view(R.id.imageviewPager), GridView.class, grids);
        grids.sort((a, b) -> Integer.compare(a.getLeft(), b.getLeft()));
        grids.get(0).performItemClick(null, 0, 0); // the first page: offer stickers
        idle(100);
        // The text added first is child 0, so the sticker appended after it is child 1.
        StickerView sticker = (StickerView) layers().getChildAt(1);
        assertEquals("offer_1", sticker.getComponentInfo().getResId());
        assertEquals("STICKER", sticker.getComponentInfo().getType());
        assertNotEquals(View.VISIBLE, view(R.id.lay_sticker).getVisibility());

        // the text under the sticker is selected; the eyedropper colours it
        touch(text, 300, 300, 0, 0);
        assertEquals(View.VISIBLE, view(R.id.lay_TextMain).getVisibility());
        click(R.id.lay_colors);
        click(R.id.btn_piclColor);
        ShadowActivity.IntentForResult pick = shadowOf(frame).getNextStartedActivityForResult();
        // The text eyedropper uses request code 45670 and "way" set to txtColor, unlike the
        // background one.
        assertEquals(45670, pick.requestCode);
        assertEquals("txtColor", pick.intent.getStringExtra("way"));
        Intent picked = pickColour(pick.intent);
        shadowOf(frame).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(picked.getIntExtra("color", 0), text.getTextColor());

        click(R.id.lay_controls);
        float x = text.getX();
        // One press on the right nudge button moves the selected text by exactly one pixel.
        touch(view(R.id.btnRight), 5, 5, 0, 0);
        assertEquals(x + 1, text.getX(), 0.01f);

        // Edit with the sticker on top opens nothing; the next text is still added
        assertTrue(view(R.id.lay_edit).isShown());
        click(R.id.lay_edit);
        assertEquals("Next", addText("Next").getTextInfo().getText());

        click(R.id.btn_layControls);
        assertEquals(View.VISIBLE, view(R.id.lay_container).getVisibility());
        idle(300);
        DragListView rows = frame.controlsFragment.getView().findViewById(R.id.layer_list);
        // Three rows: the first text, the sticker and the "Next" text.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void saveWritesFilesAndRowsAndTheFrameOpensInTheEditorWithAPhotoInEachShape() throws Exception {
        openFrameMaker();
        click(R.id.lay_bg);
        click(R.id.tabcolor);
        // Colour list item 3 is #4149b6; its int value is saved as a decimal string in the
        // resource address.
        tapItem(R.id.color_listview, 3);
        click(R.id.lay_shape);
        // Two shapes from the basic list; the second is then dragged 400 px down before the text
        // is added.
        tapItem(shapeList(0), 0);
        tapItem(shapeList(0), 1);
        touch(layers().getChildAt(1), 400, 400, 0, 400);
        addText("Hello");
        // The layer size is read before saving, because the thumbnail must be exactly this size.
        int w = layers().getWidth(), h = layers().getHeight();
        click(R.id.btn_done);
        AlertDialog savedDialog = waitForSaved();

        PostlabDbHelper db = PostlabDbHelper.getInstance(frame);
        TemplateItem saved = (TemplateItem) db.getTemplatesByTypeDesc("USER").get(0);
        assertEquals("COLOR", saved.getBgType());
        assertEquals(String.valueOf(Color.parseColor("#4149b6")), saved.getResAddress());
        // The thumbnail and the frame image are written to different files.
        assertNotEquals(saved.getThumbUri(), saved.getFrameUri());
        Bitmap thumb = BitmapFactory.decodeFile(saved.getThumbUri());
        assertEquals(w, thumb.getWidth());
        assertEquals(h, thumb.getHeight());
        // The frame image is expected to be 200 pixels wide, whatever the canvas size.
        assertEquals(200, BitmapFactory.decodeFile(saved.getFrameUri()).getWidth());
        List<?> shapes = db.getComponentsByType(saved.getTemplateId(), "SHAPE");
        assertEquals(2, shapes.size());
        // Basic list item 0 is saved with resource id sh_38.
        assertEquals("sh_38", ((ComponentInfo) shapes.get(0)).getResId());
        TextInfo text = (TextInfo) db.getTextsByEditable(saved.getTemplateId(), "Edit").get(0);
        assertEquals("Hello", text.getText());
        // The two shapes take orders 0 and 1, so the text saved after them has order 2.
        assertEquals(2, text.getOrder());

        // The negative button of the saved dialog closes the frame maker.
        press(savedDialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(frame.isFinishing());
        // Pausing and resuming the templates screen makes it reload, so the new template appears
        // in its user tab.
        templates.pause().resume();
        GridView userTab = waitForUserTab();
        assertEquals(saved.getTemplateId(), ((TemplateItem) userTab.getAdapter().getItem(0)).getTemplateId());
        userTab.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(templates.get()).getNextStartedActivityForResult();
        // The template opens with request code 1124, category userTemplate and the saved template
        // id.
        assertEquals(1124, open.requestCode);
        assertEquals("userTemplate", open.intent.getStringExtra("categoryName"));
        assertEquals(saved.getTemplateId(), open.intent.getIntExtra("template_id", 0));

        // The editor loads photos from storage, so the permission is granted before it starts.
        TestSupport.grantImagePermission();
        CreatePictureActivity editor = TestSupport.start(CreatePictureActivity.class, open.intent);
        List<ComponentView> frames = new ArrayList<>();
        // Waits until the editor has built one ComponentView for each of the two saved shapes; the
        // list is cleared each time because collect appends.
        TestSupport.waitFor(() -> {
            frames.clear();
            return collect(editor.getWindow().getDecorView(), ComponentView.class, frames) == 2;
        });
        int[] colours = {Color.RED, Color.GREEN};
        for (int i = 0; i < 2; i++) {
            // Each slot gets its own 300 × 400 photo in a different colour, so the check below
            // tells the two slots apart.
            File photo = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "p" + i + ".png", 300, 400, colours[i]);
            ImageView slot = (ImageView) frames.get(i).getChildAt(0);
            assertTrue(slot.performClick());
            // Tapping a slot opens a chooser dialog, and its gal button starts the gallery
            // request.
            ShadowDialog.getLatestDialog().findViewById(R.id.gal).performClick();
            ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(BitmapUtils.REQUEST_GALLERY, gallery.requestCode);
            shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            TestSupport.settle();
            Bitmap shown = ((BitmapDrawable) slot.getDrawable()).getBitmap();
            // The slot's centre pixel must show the photo's colour.
            assertEquals(colours[i], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeLeaving() {
        openFrameMaker();
        click(R.id.lay_bg);
        // The first back closes the open panel and shows no dialog.
        frame.onBackPressed();
        assertEquals(View.GONE, view(R.id.lay_stickerShape).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        frame.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(frame.getString(R.string.exitAddquotePage), shadowOf(exit).getMessage().toString());
        // The positive button of the exit dialog keeps the frame maker open.
        press(exit, DialogInterface.BUTTON_POSITIVE);
        assertFalse(frame.isFinishing());
        frame.onBackPressed();
        // The negative button leaves.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(frame.isFinishing());
    }

    // ---- rules and branches ----

    @Test
    public void ratioButtonSwitchesBetweenRatioAndSquareAndAPhotoHidesIt() throws Exception {
        openFrameMaker();
        click(R.id.ratio);
        // The ratio button switches the canvas to a 1233 × 1233 square.
        idle(100);
        assertEquals(1233, background().getHeight());
        assertEquals(1233, view(R.id.main_rel).getHeight());
        click(R.id.lay_bg);
        click(R.id.tabtexture);
        // Choosing a texture keeps the square height.
        tapItem(R.id.texture_listview, 1);
        assertEquals(1233, background().getHeight());
        click(R.id.ratio);
        idle(100);
        // A second press goes back to the 1644-pixel 3:4 canvas.
        assertEquals(1644, view(R.id.main_rel).getHeight());

        click(R.id.lay_bg);
        widePhotoBackground();
        // With a photo background the ratio button is hidden.
        assertEquals(View.GONE, view(R.id.ratio).getVisibility());
        // An 800 × 400 photo is fitted to the width: 1233 × 400 / 800 = 616.5, which becomes 617.
        assertEquals(1233, background().getWidth());
        assertEquals(617, background().getHeight());
        assertUniform(Color.BLUE, background());

        click(R.id.btn_done);
        waitForSaved();
        TemplateItem saved = (TemplateItem) PostlabDbHelper.getInstance(frame).getTemplatesByTypeDesc("USER").get(0);
        assertEquals("USER", saved.getType());
        // A photo background is saved as USER_IMAGE, and its resource address is a file path that
        // decodes to the blue image.
        assertEquals("USER_IMAGE", saved.getBgType());
        assertUniform(Color.BLUE, BitmapFactory.decodeFile(saved.getResAddress()));
    }

    @Test
    public void squareOfALandscapeColourFitsTheScreenWidth() throws Exception {
        openFrameMaker();
        click(R.id.lay_bg);
        widePhotoBackground();
        assertTrue(view(R.id.tabcolor).isShown());
        click(R.id.tabcolor);
        tapItem(R.id.color_listview, 3);
        idle(100);
        // A colour picked after the landscape photo keeps the 617-pixel height, and the ratio
        // button shows again.
        assertEquals(617, background().getHeight());
        assertTrue(view(R.id.ratio).isShown());
        click(R.id.ratio);
        idle(100);
        // The square is the full screen width, 1233 × 1233.
        assertEquals(1233, background().getWidth());
        assertEquals(1233, background().getHeight());
        assertEquals(1233, view(R.id.main_rel).getWidth());
    }

    @Test
    public void aFailedSaveSaysSoAndStaysOpen() throws Exception {
        openFrameMaker();
        // a file where the thumbnail folder goes, so the thumbnail cannot be written
        File pictures = frame.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A plain file named Thumbnail takes the place of the folder the thumbnails go in.
        pictures.mkdirs();
        assertTrue(new File(pictures, "Thumbnail").createNewFile());
        assertTrue(view(R.id.btn_done).isShown());
        click(R.id.btn_done);
        // Waits for the save_err toast, since the save runs off the main thread.
        TestSupport.waitFor(() -> frame.getString(R.string.save_err).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is still the progress dialog; no saved dialog followed it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(0, PostlabDbHelper.getInstance(frame).getTemplatesByTypeDesc("USER").size());
        assertFalse(frame.isFinishing());
    }

    @Test
    public void scaleAnimationPlaysOnTheBackgroundChangeNotOnTheNextTileChange() {
        openFrameMaker();
        click(R.id.lay_bg);
        click(R.id.tabtexture);
        SeekBar tiles = (SeekBar) view(R.id.tile_seekbar);
        // No animation before any background change.
        assertNull(view(R.id.frame_img).getAnimation());
        ViewGroup textures = (ViewGroup) view(R.id.texture_listview);
        View item = textures.getChildAt(2);
        // The texture item is tapped by its position inside the list, as a finger would.
        rawTouch(textures, item.getLeft() + 5, item.getTop() + 5, item.getLeft() + 5, item.getTop() + 5);
        assertNotNull("animated on the change itself", view(R.id.frame_img).getAnimation());
        // Waits 300 ms so the change's animation has ended before the tile change is made.
        idle(300);
        Bitmap old = background();
        tiles.setProgress(tiles.getMax());
        assertNull("not again on the tile change", view(R.id.frame_img).getAnimation());
        idle(100);
        // Changing the tile count renders a different bitmap.
        assertFalse(old.sameAs(background()));
    }

    @Test
    public void nudgeGuideLinesFollowTheMovedLayer() {
        openFrameMaker();
        click(R.id.lay_shape);
        tapItem(shapeList(0), 0);
        StickerView shape = (StickerView) layers().getChildAt(0);
        ComponentRepository text = addText("Off centre");
        // The text is dragged off centre, so only the shape can line up with the canvas centre.
        touch(text, 300, 300, -150, -200);
        // Touching the shape selects it and clears the text's selection.
        touch(shape, 300, 300, 0, 0);
        assertTrue(shape.getBorderVisbilty());
        assertFalse(text.getBorderVisbilty());
        // the shape's centre is on the canvas centre: one step right keeps it within a pixel, two do not
        Bitmap lines = guidesWhileHeld(R.id.btnRightS);
        // The vertical guide runs through the canvas's middle column; it is sampled near the top.
        assertEquals(GUIDE, lines.getPixel(lines.getWidth() / 2, 10));
        // The horizontal guide runs through the middle row; it is sampled near the left edge.
        assertEquals(GUIDE, lines.getPixel(10, lines.getHeight() / 2));
        lines = guidesWhileHeld(R.id.btnRightS);
        // After a second step right the vertical guide is gone, while the vertical position is
        // unchanged, so the horizontal guide stays.
        assertNotEquals(GUIDE, lines.getPixel(lines.getWidth() / 2, 10));
        assertEquals(GUIDE, lines.getPixel(10, lines.getHeight() / 2));
    }

    private void openFrameMaker() {
        // Runs the templates screen through its lifecycle, then taps its new-frame button.
        templates = Robolectric.buildActivity(TemplatesActivity.class).setup();
        TestSupport.click(templates.get(), R.id.btn_newFrame);
        Intent intent = TestSupport.nextStarted(templates.get());
        assertEquals(CreateFrameActivity.class.getName(), intent.getComponent().getClassName());
        // A new frame starts with no extras, unlike opening a saved template, which sends the
        // category name and template id.
        assertNull(intent.getExtras());
        frame = TestSupport.start(CreateFrameActivity.class, intent);
        // Waits 300 ms so the frame maker's layout and posted setup have finished.
        idle(300);
    }

    /** Gallery tab of the open background panel -> an 800x400 blue photo picked there. */
    private void widePhotoBackground() throws Exception {
        // The 800 × 400 blue photo is written before the gallery intent is answered with its file
        // URI.
        File photo = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES, "wide.png", 800, 400, Color.BLUE);
        click(R.id.tabcamgal);
        click(R.id.gal);
        ShadowActivity.IntentForResult gallery = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(BitmapUtils.REQUEST_GALLERY, gallery.requestCode);
        shadowOf(frame).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(100);
    }

    /** Text tab -> TextActivity (typed and done) -> its result back in the frame maker. */
    private ComponentRepository addText(String words) {
        click(R.id.lay_text);
        ShadowActivity.IntentForResult started = shadowOf(frame).getNextStartedActivityForResult();
        // Text entry is started with request code 9082.
        assertEquals(9082, started.requestCode);
        TextActivity typing = TestSupport.start(TextActivity.class, started.intent);
        ((EditText) typing.findViewById(R.id.text_edit)).setText(words);
        typing.findViewById(R.id.text_done).performClick();
        // The text screen's own result code and intent are forwarded, so the frame maker gets
        // exactly what that screen set.
        shadowOf(frame).receiveResult(started.intent, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        idle(100);
        // The new text is appended as the last child of the layer container.
        return (ComponentRepository) layers().getChildAt(layers().getChildCount() - 1);
    }

    /** Runs the eyedropper on the snapshot, tapping the middle of the picture; returns its result. */
    private Intent pickColour(Intent intent) {
        PickColorImageActivity picker = TestSupport.start(PickColorImageActivity.class, intent);
        View image = picker.findViewById(R.id.pick_image);
        // One tap in the middle of the picture picks the colour and finishes the picker at once.
        touch(image, image.getWidth() / 2f, image.getHeight() / 2f, 0, 0);
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    private GridView waitForUserTab() {
        List<GridView> grids = new ArrayList<>();
        TestSupport.waitFor(() -> {
            grids.clear();
            collect(templates.get().getWindow().getDecorView(), GridView.class, grids);
            // Keeps only grids whose first item is a USER template; empty grids and those without
            // an adapter are dropped.
            grids.removeIf(g -> g.getAdapter() == null || g.getAdapter().isEmpty()
                    || !"USER".equals(((TemplateItem) g.getAdapter().getItem(0)).getType()));
            // Done when exactly one such grid, the user tab, is found.
            return grids.size() == 1;
        });
        return grids.get(0);
    }

    /**
     * Depth-first search that includes the root view itself; it appends to found and returns its
     * total size, so callers clear the list before a new search.
     */
    private static <T> int collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found.size();
    }

    private void click(int id) {
        TestSupport.click(frame, id);
        // Idles 50 ms so work posted by the click has run.
        idle(50);
    }

    private View view(int id) {
        return frame.findViewById(id);
    }

    private RelativeLayout layers() {
        return frame.findViewById(R.id.txt_stkr_rel);
    }

    private Bitmap background() {
        return ((BitmapDrawable) ((ImageView) view(R.id.frame_img)).getDrawable()).getBitmap();
    }

    private void tapItem(int listId, int position) {
        tapItem((ViewGroup) view(listId), position);
    }

    /** Taps an item of a HorizontalListView or RecyclerView as a finger does. */
    private void tapItem(ViewGroup list, int position) {
        // Idles first so the list has laid out its children.
        idle(50);
        // The position is a child index among the laid-out children, not an adapter position.
        View child = list.getChildAt(position);
        // The touch goes to the list, which turns it into an item selection, at the child's centre
        // in the list's coordinates.
        touch(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0, 0);
    }

    /** Shape lists in tab order (basic, decorative, flower, leaves), found by their ids once they show rows. */
    private ViewGroup shapeList(int tab) {
        return (ViewGroup) view(new int[]{R.id.basic_shape, R.id.decorative_shape, R.id.flower_shape, R.id.leaves_shape}[tab]);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(50);
    }

    /** The "saved" dialog that follows the progress dialog. */
    private static AlertDialog waitForSaved() {
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog shows first, so it is skipped until a showing dialog of another
            // kind appears.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Down at (x, y) in the view, a move by (dx, dy) unless zero, and up there. */
    private void touch(View view, float x, float y, float dx, float dy) {
        rawTouch(view, x, y, x + dx, y + dy);
        idle(50);
    }

    private void rawTouch(View view, float x, float y, float toX, float toY) {
        // Down, move and up share one down time and are spaced 30 ms apart; coordinates are in the
        // receiving view's space.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is sent only when the end point differs from the start, so a pure tap stays a
        // tap.
        if (toX != x || toY != y) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void idle(long ms) {
        // Robolectric's main looper is paused, so posted and delayed work runs only when the clock
        // is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses a nudge button and draws the guide lines shown while it is held. */
    private Bitmap guidesWhileHeld(int button) {
        // The guides are drawn between down and up because they show only while the button is
        // held; the 20 ms idle lets the first step run.
        long t = SystemClock.uptimeMillis();
        view(button).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(20);
        View guides = view(R.id.guidelines);
        Bitmap bitmap = Bitmap.createBitmap(guides.getWidth(), guides.getHeight(), Bitmap.Config.ARGB_8888);
        guides.draw(new Canvas(bitmap));
        view(button).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return bitmap;
    }

    /**
     * Samples three pixels: the top-left corner, the centre and the bottom-right corner.
     */
    private static void assertUniform(int colour, Bitmap bitmap) {
        assertEquals(colour, bitmap.getPixel(0, 0));
        assertEquals(colour, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals(colour, bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
    }
}
