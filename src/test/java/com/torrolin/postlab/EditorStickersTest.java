/*
 * Robolectric tests that open the editor on template 2 and exercise the sticker picker, a sticker
 * on the txt_stkr_rel canvas, and the sticker panel's controls. The picker is a pager of category
 * pages with lock icons; tapping a grid item either appends a StickerView as the canvas's last
 * child or, for a locked item, starts the premium screen. Tests read results back from each
 * sticker's ComponentInfo and from the visibility of panel views, while static package-visible
 * helpers open the editor, wait for the shown pager page, add stickers, send single-pointer
 * touches, and drive the colour stripe, colour dialog and eyedropper screen.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import app.component.ComponentInfo;
import app.component.ComponentView;
import app.component.StickerView;
import yuku.ambilwarna.AmbilWarnaSquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the sticker picker and a sticker on the canvas of the editor, opened as the New poster flow opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorStickersTest {

    /**
     * Opened fresh before each test by openTemplate2.
     */
    private CreatePictureActivity editor;
    /**
     * Layer container for texts and stickers; a newly added sticker is always its last child.
     */
    private RelativeLayout canvas;

    @Before
    public void openEditor() throws Exception {
        editor = openTemplate2();
        canvas = editor.findViewById(R.id.txt_stkr_rel);
    }

    /** First start (database made), then the editor with template 2: two photos, texts "Weekend Trip" and "Best friends, best views". */
    static CreatePictureActivity openTemplate2() throws Exception {
        // Small 40x30 photos are enough, since these tests only need the frames filled.
        File a = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "a.png", 40, 30, Color.RED);
        File b = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "b.png", 40, 30, Color.BLUE);
        CreatePictureActivity editor = TestSupport.openEditor(2, a, b);
        RelativeLayout frames = editor.findViewById(R.id.shape_rel);
        // Waits until both photo frames exist, then lets pending work finish before any test
        // touches the editor.
        TestSupport.waitFor(() -> TestSupport.countChildren(frames, ComponentView.class) == 2);
        TestSupport.settle();
        return editor;
    }

    /** The page the pager shows once it has settled on its current item. */
    static GridView page(Activity editor) {
        ViewPager pager = editor.findViewById(R.id.imageviewPager);
        // Polls up to 50 times, 100 ms of main-looper time each, for the child whose left edge
        // equals currentItem * width, e.g. item 21 at width 1000 sits at left 21000; if none
        // settles, an AssertionError is thrown.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return (GridView) page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Opens the picker and taps a sticker of the page shown (offer at first). */
    static StickerView addSticker(Activity editor, int position) {
        TestSupport.click(editor, R.id.lay_art);
        GridView grid = page(editor);
        // The position serves both as child index and adapter position, so it works only for items
        // already laid out in an unscrolled grid.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        TestSupport.settle();
        ViewGroup canvas = editor.findViewById(R.id.txt_stkr_rel);
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private StickerView addSticker(int position) {
        return addSticker(editor, position);
    }

    private static int lock(GridView grid, int position) {
        // Visibility of the lock icon on that grid item: GONE for free stickers, VISIBLE for
        // locked ones.
        return grid.getChildAt(position).findViewById(R.id.img_lock).getVisibility();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time equals its event time, in coordinates local to
        // the given view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Two moves, halfway and then the full distance, before lifting at the end point.
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        TestSupport.settle();
    }

    /** Taps the middle of stripe i of the 34 preset colours. */
    static void pickStripe(View picker, int i) {
        // For stripe 27 the tap lands at width * 27.5 / 34, near the top of the picker.
        tap(picker, picker.getWidth() * (i + 0.5f) / 34, 5);
    }

    /** Opens the colour dialog of a "More" button and picks the black bottom of its square. */
    static void dialogBlack(Activity editor, int button) {
        TestSupport.click(editor, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AmbilWarnaSquare square = find(dialog.getWindow().getDecorView(), AmbilWarnaSquare.class);
        // Taps the left end of the square's bottom edge.
        tap(square, 0, square.getHeight());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the snapshot pixel (x, y) in the eyedropper screen. */
    static void tapPixel(PickColorImageActivity pick, int x, int y) {
        ImageView image = pick.findViewById(R.id.pick_image);
        float[] at = {x + 0.5f, y + 0.5f};
        // Maps the centre of the snapshot pixel through the image matrix into view coordinates;
        // padding is added afterwards because the matrix does not include it.
        new Matrix(image.getImageMatrix()).mapPoints(at);
        tap(image, at[0] + image.getPaddingLeft(), at[1] + image.getPaddingTop());
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    @Test
    public void pickerHasOnePageTitledPerCategoryWithLocksAfterTheNinth() {
        TestSupport.click(editor, R.id.lay_art);

        assertEquals(View.VISIBLE, visibility(R.id.lay_sticker));
        assertEquals(editor.getString(R.string.sticker), ((TextView) editor.findViewById(R.id.txtheader)).getText().toString());
        ViewPager pager = editor.findViewById(R.id.imageviewPager);
        // One page per category, matched by one tab each.
        assertEquals(22, pager.getAdapter().getCount());
        // The tab views sit inside the tab strip's first child, not directly in tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(22, tabs.getChildCount());
        assertEquals("Offer", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Halloween", ((TextView) tabs.getChildAt(17)).getText().toString());
        GridView offer = page(editor);
        assertEquals(10, offer.getAdapter().getCount());
        // Items 0 to 8 are free and the tenth item (index 9) is locked.
        assertEquals(View.GONE, lock(offer, 8));
        assertEquals(View.VISIBLE, lock(offer, 9));
        ImageView thumbnail = offer.getChildAt(0).findViewById(R.id.thumbnail_image);
        // Thumbnails load after layout, so the test waits until the first one has a drawable.
        TestSupport.waitFor(() -> thumbnail.getDrawable() != null);

        // The last tab shows the "white" category.
        tabs.getChildAt(21).performClick();
        GridView white = page(editor);
        assertEquals(21, pager.getCurrentItem());
        assertEquals(View.GONE, lock(white, 0));
        assertEquals(View.VISIBLE, lock(white, 9));
        white.performItemClick(white.getChildAt(0), 0, 0);
        TestSupport.settle();
        ComponentInfo info = ((StickerView) canvas.getChildAt(canvas.getChildCount() - 1)).getComponentInfo();
        assertEquals("white_1", info.getResId());
        assertEquals("white", info.getColorType());
    }

    @Test
    public void freeStickerIsAddedCentredAndSelectedLockedOneOpensPremium() {
        int layers = canvas.getChildCount();
        StickerView sticker = addSticker(2);

        assertEquals(layers + 1, canvas.getChildCount());
        ComponentInfo info = sticker.getComponentInfo();
        // 200 dp in pixels; at xxhdpi density 3 this is 600, so the centred position is half the
        // canvas minus 300.
        int size = Math.round(200 * editor.getResources().getDisplayMetrics().density);
        assertEquals("offer_3", info.getResId());
        assertEquals("STICKER", info.getType());
        assertEquals(size, info.getWidth());
        assertEquals(size, info.getHeight());
        assertEquals(canvas.getWidth() / 2 - size / 2, info.getPosX(), 0.5);
        assertEquals(canvas.getHeight() / 2 - size / 2, info.getPosY(), 0.5);
        assertEquals(100, info.getStcOpacity());
        // hue 1 keeps the sticker's own colours (0 would paint it white)
        assertEquals(1, info.getStcHue());
        assertEquals("colored", info.getColorType());
        // A new sticker is selected at once: the picker closes and the sticker panel opens.
        assertTrue(sticker.getBorderVisbilty());
        assertEquals(View.GONE, visibility(R.id.lay_sticker));
        assertEquals(View.VISIBLE, visibility(R.id.lay_StkrMain));

        TestSupport.click(editor, R.id.lay_art);
        GridView grid = page(editor);
        // Item 9 is locked, so the tap starts the premium screen for a result with request code
        // 1111 and the sticker reward extras, and adds no layer.
        grid.performItemClick(grid.getChildAt(9), 9, 0);
        TestSupport.settle();
        ShadowActivity.IntentForResult premium = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(1111, premium.requestCode);
        assertTrue(premium.intent.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardVideoDialogType.STICKER, premium.intent.getSerializableExtra("rewardVideoDialogType"));
        assertEquals(layers + 1, canvas.getChildCount());
    }

    @Test
    public void selectedStickerDragsScalesRotatesFlipsAndDeletes() {
        StickerView sticker = addSticker(0);
        ComponentInfo start = sticker.getComponentInfo();

        // Dragging from the sticker's centre by (100, 40) moves its stored position by the same
        // amounts and keeps it selected.
        drag(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f, 100, 40);
        ComponentInfo moved = sticker.getComponentInfo();
        assertEquals(start.getPosX() + 100, moved.getPosX(), 0.5);
        assertEquals(start.getPosY() + 40, moved.getPosY(), 0.5);
        assertTrue(sticker.getBorderVisbilty());
        assertEquals(View.VISIBLE, visibility(R.id.lay_StkrMain));

        View scale = sticker.findViewWithTag("scale_iv");
        // A 60 px drag of the scale handle widens the sticker by 120 and shifts posX left by 60,
        // so the width grows evenly about the centre while the height stays the same.
        drag(scale, 0, 0, 60, 0);
        ComponentInfo scaled = sticker.getComponentInfo();
        assertEquals(start.getWidth() + 120, scaled.getWidth());
        assertEquals(start.getHeight(), scaled.getHeight());
        assertEquals(moved.getPosX() - 60, scaled.getPosX(), 0.5);

        // The rotate icon turns the sticker with the finger around its centre; 87 degrees snaps to 90.
        Rect box = new Rect();
        // The box centre is the pivot; the finger starts 100 px left of it and ends on the same
        // 100 px circle, swept by 87 degrees.
        sticker.getGlobalVisibleRect(box);
        float cx = box.exactCenterX(), cy = box.exactCenterY();
        double angle = Math.toRadians(87);
        drag(sticker.getChildAt(3), cx - 100, cy, (float) (100 - 100 * Math.cos(angle)), (float) (-100 * Math.sin(angle)));
        assertEquals(90f, sticker.getComponentInfo().getRotation(), 0f);

        // Child 2 flips the sticker horizontally, stored as a Y rotation of -180.
        sticker.getChildAt(2).performClick();
        assertEquals(-180f, sticker.getComponentInfo().getYRotation(), 0f);

        int layers = canvas.getChildCount();
        // Child 5 deletes the sticker; its removal is only seen after a second of main-looper time
        // plus settle.
        sticker.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.settle();
        assertEquals(layers - 1, canvas.getChildCount());
        assertEquals(-1, canvas.indexOfChild(sticker));
        assertEquals(View.GONE, visibility(R.id.lay_StkrMain));
    }

    @Test
    public void stickerPanelColoursOpacityHueDuplicateTabsAndCollapse() {
        StickerView other = addSticker(1);
        StickerView sticker = addSticker(0);
        // Adding the second sticker moved the selection off the first.
        assertFalse(other.getBorderVisbilty());

        // Stripe 27 is #ff3333; picking a colour switches the selected sticker to the "white"
        // colour type and leaves the other at 0.
        pickStripe(editor.findViewById(R.id.picker1), 27);
        assertEquals(Color.parseColor("#ff3333"), sticker.getComponentInfo().getStcColor());
        assertEquals("white", sticker.getComponentInfo().getColorType());
        assertEquals(0, other.getComponentInfo().getStcColor());

        // "More" opens the colour dialog
        dialogBlack(editor, R.id.btn_txtColor1);
        assertEquals(Color.BLACK, sticker.getComponentInfo().getStcColor());

        // The eyedropper shows the canvas snapshot and returns the touched pixel (request 45670, "stkr").
        TestSupport.click(editor, R.id.btn_piclColorS);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(45670, request.requestCode);
        assertEquals("stkr", request.intent.getStringExtra("way"));
        // The eyedropper is told which layer to colour through the sticker's index on the canvas.
        assertEquals(canvas.indexOfChild(sticker), request.intent.getIntExtra("visiPosition", -1));
        // Read before the eyedropper opens, so the expected colour is the pixel of the snapshot it
        // is given.
        Bitmap snapshot = CreatePictureActivity.backgroundSnapshot;
        int known = snapshot.getPixel(10, 10);
        PickColorImageActivity pick = TestSupport.start(PickColorImageActivity.class, request.intent);
        tapPixel(pick, 10, 10);
        // The eyedropper's own result intent is handed back to the editor as the answer to its
        // request.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        TestSupport.settle();
        assertEquals(known, sticker.getComponentInfo().getStcColor());
        assertTrue(sticker.getBorderVisbilty());

        ((SeekBar) editor.findViewById(R.id.alpha_seekBar)).setProgress(40);
        ((SeekBar) editor.findViewById(R.id.hue_seekBar)).setProgress(200);
        // Opacity 40 sets the image alpha to 0.4, and a hue change turns the colour type back to
        // "colored"; the unselected sticker keeps 100.
        ComponentInfo info = sticker.getComponentInfo();
        assertEquals(40, info.getStcOpacity());
        assertEquals(0.4f, sticker.image.getAlpha(), 0.001f);
        assertEquals(200, info.getStcHue());
        assertEquals("colored", info.getColorType());
        assertEquals(100, other.getComponentInfo().getStcOpacity());

        // The controls and colour tabs switch between two containers, one VISIBLE and the other
        // GONE, and btn_up_down toggles the seekbar container each time it is clicked.
        TestSupport.click(editor, R.id.lay_controlStkr);
        assertEquals(View.GONE, visibility(R.id.lay_colorOacity));
        assertEquals(View.VISIBLE, visibility(R.id.controlsShowStkr));
        TestSupport.click(editor, R.id.lay_colorOpacity);
        assertEquals(View.VISIBLE, visibility(R.id.lay_colorOacity));
        assertEquals(View.GONE, visibility(R.id.controlsShowStkr));
        TestSupport.click(editor, R.id.btn_up_down);
        assertEquals(View.GONE, visibility(R.id.seekbar_container));
        TestSupport.click(editor, R.id.btn_up_down);
        assertEquals(View.VISIBLE, visibility(R.id.seekbar_container));

        int layers = canvas.getChildCount();
        // The duplicate is appended at index layers with the same position, sticker and settings;
        // it takes the selection from the original.
        TestSupport.click(editor, R.id.lay_dupliStkr);
        TestSupport.settle();
        assertEquals(layers + 1, canvas.getChildCount());
        StickerView copy = (StickerView) canvas.getChildAt(layers);
        ComponentInfo copied = copy.getComponentInfo();
        assertEquals(info.getPosX(), copied.getPosX(), 0.5);
        assertEquals(info.getResId(), copied.getResId());
        assertEquals(40, copied.getStcOpacity());
        assertEquals(200, copied.getStcHue());
        assertTrue(copy.getBorderVisbilty());
        assertFalse(sticker.getBorderVisbilty());
    }

    @Test
    public void tappingEmptyCanvasDeselectsAndClosesThePanels() {
        StickerView sticker = addSticker(0);
        assertEquals(View.VISIBLE, visibility(R.id.lay_StkrMain));

        View board = editor.findViewById(R.id.main_rel);
        // (5, 5) is a corner of the board with no layer under it.
        touch(board, MotionEvent.ACTION_DOWN, 5, 5);
        touch(board, MotionEvent.ACTION_UP, 5, 5);
        TestSupport.settle();

        assertFalse(sticker.getBorderVisbilty());
        assertEquals(View.GONE, sticker.findViewWithTag("scale_iv").getVisibility());
        assertEquals(View.GONE, visibility(R.id.lay_StkrMain));
        assertEquals(View.GONE, visibility(R.id.lay_TextMain));
    }

    /** Touching another sticker moves the selection there, and the bars act on it alone. */
    @Test
    public void touchingAStickerSelectsItAlone() {
        StickerView first = addSticker(0);
        StickerView second = addSticker(1);
        // A zero-length drag is a plain touch that selects the first sticker.
        drag(first, first.getWidth() / 2f, first.getHeight() / 2f, 0, 0);
        assertTrue(first.getBorderVisbilty());
        assertFalse(second.getBorderVisbilty());
        assertEquals(View.VISIBLE, visibility(R.id.lay_StkrMain));

        ((SeekBar) editor.findViewById(R.id.alpha_seekBar)).setProgress(30);
        assertEquals(30, first.getComponentInfo().getStcOpacity());
        assertEquals(100, second.getComponentInfo().getStcOpacity());

        // The eyedropper button must be on screen for the click to reach it, which shows the panel
        // stayed open for the newly selected sticker.
        assertTrue(editor.findViewById(R.id.btn_piclColorS).isShown());
        TestSupport.click(editor, R.id.btn_piclColorS);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        PickColorImageActivity pick = TestSupport.start(PickColorImageActivity.class, request.intent);
        tapPixel(pick, 10, 10);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The picked colour lands on the selected first sticker only.
        assertEquals(CreatePictureActivity.backgroundSnapshot.getPixel(10, 10), first.getComponentInfo().getStcColor());
    }

    /**
     * Depth-first search returning the first view of the type, the root included, or null when
     * none is found.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
