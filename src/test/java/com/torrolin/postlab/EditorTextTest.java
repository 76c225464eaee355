/*
 * Robolectric tests that drive the poster editor, CreatePictureActivity, through its text tools:
 * adding and editing text layers through TextActivity, the text panel's pages, the eyedropper
 * through PickColorImageActivity, nudging with the arrow buttons and its centre guides, and the
 * layers drawer. openEditor runs before every test, so each test starts from a freshly opened
 * template. A start-for-result round trip goes the same way each time. The intent the editor
 * started is taken from its shadow, the target activity is started with that intent, and its
 * result is handed back with receiveResult. TestSupport.settle then lets the editor lay out and
 * run posted work. Taps, touches, stripe picks and the black dialog choice come from helpers in
 * EditorStickersTest.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postlab.utility.TextActivity;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.component.ComponentRepository;
import app.component.StickerView;
import app.component.TextInfo;

import static com.torrolin.postlab.EditorStickersTest.addSticker;
import static com.torrolin.postlab.EditorStickersTest.dialogBlack;
import static com.torrolin.postlab.EditorStickersTest.pickStripe;
import static com.torrolin.postlab.EditorStickersTest.tap;
import static com.torrolin.postlab.EditorStickersTest.tapPixel;
import static com.torrolin.postlab.EditorStickersTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: text layers, the eyedropper, nudging and the layers drawer of the editor, opened as the New poster flow opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorTextTest {

    /**
     * The exact colour the guide overlay is expected to paint its centre lines in. guideLines
     * compares sampled pixels against it with ==, so a blended or changed line colour makes both
     * checks false.
     */
    private static final int GUIDE = Color.rgb(255, 64, 129);
    /**
     * The colour the tests expect from pickStripe at stripe 27 on the text and background pickers.
     */
    private static final int RED = Color.parseColor("#ff3333");

    private CreatePictureActivity editor;
    private RelativeLayout canvas;

    @Before
    public void openEditor() throws Exception {
        // canvas holds the layers as children in stacking order. Index 0 is the lowest, which is
        // why the drawer test reads the new order through getChildAt.
        editor = EditorStickersTest.openTemplate2();
        canvas = editor.findViewById(R.id.txt_stkr_rel);
    }

    /**
     * Takes the next recorded start-for-result from the shadow, so each call consumes one request.
     * If a click started nothing, the helper fails with "nothing started". It also fails when the
     * request code differs from the one expected.
     */
    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("nothing started", request);
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /** TextActivity on the editor's request: types the text, taps Done, hands the result back. */
    private void typeAndDone(ShadowActivity.IntentForResult request, String text) {
        // TextActivity is started with the editor's own intent, so every extra the editor sent
        // reaches it.
        TextActivity screen = TestSupport.start(TextActivity.class, request.intent);
        ((EditText) screen.findViewById(R.id.text_edit)).setText(text);
        screen.findViewById(R.id.text_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result goes back on request.intent, the same intent the editor started. This lets
        // the editor's shadow match it to the recorded request.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        TestSupport.settle();
    }

    /**
     * Returns the last child of canvas, so it assumes a Done that adds a layer appends it on top.
     * After an edit, the last child need not be the edited layer.
     */
    private ComponentRepository addText(String text) {
        TestSupport.click(editor, R.id.lay_text);
        typeAndDone(started(908), text);
        return (ComponentRepository) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static TextView textView(ComponentRepository layer) {
        // A layer is expected to hold its TextView at child index 2. The background test reads the
        // background ImageView at index 0.
        return (TextView) layer.getChildAt(2);
    }

    /** Opens a tool page of the text panel and lets it lay out. */
    private void page(int tab) {
        // Settling after the click lets the newly shown page measure, so its children have sizes
        // before the test taps them.
        TestSupport.click(editor, tab);
        TestSupport.settle();
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    /** The centre lines the guide overlay draws: {vertical, horizontal}. */
    private boolean[] guideLines() {
        // Renders the overlay into an offscreen ARGB bitmap. It samples 5 px below the top at the
        // horizontal centre for the vertical line, and 5 px from the left at the vertical middle
        // for the horizontal line. For example, an overlay 1200 px wide is sampled at x = 600.
        View guides = editor.findViewById(R.id.guidelines);
        // The overlay must already be laid out: Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap drawn = Bitmap.createBitmap(guides.getWidth(), guides.getHeight(), Bitmap.Config.ARGB_8888);
        guides.draw(new Canvas(drawn));
        return new boolean[]{drawn.getPixel(guides.getWidth() / 2, 5) == GUIDE, drawn.getPixel(5, guides.getHeight() / 2) == GUIDE};
    }

    @Test
    public void addTextOpensTheEditorAndAddsASelectedLayer() {
        int layers = canvas.getChildCount();
        TestSupport.click(editor, R.id.lay_text);
        ShadowActivity.IntentForResult request = started(908);
        assertEquals(TextActivity.class.getName(), request.intent.getComponent().getClassName());
        Bundle sent = request.intent.getExtras();
        // 200 dp converted to pixels. At xxhdpi the density is 3, so size is 600. With a 1200 px
        // canvas, the expected X is 600 - 300 = 300. The 0.5 tolerance allows for the float
        // position against the integer division.
        int size = Math.round(200 * editor.getResources().getDisplayMetrics().density);
        assertEquals(canvas.getWidth() / 2 - size / 2, sent.getFloat("X"), 0.5);
        assertEquals(size, sent.getInt("wi"));
        // A new text starts with an empty string and the background drawable "0". A colour pick
        // also sets the drawable back to "0".
        assertEquals("", sent.getString("text"));
        assertEquals("0", sent.getString("bgDrawable"));

        TextActivity screen = TestSupport.start(TextActivity.class, request.intent);
        EditText field = screen.findViewById(R.id.text_edit);
        // Done with an empty field must show the text_empty toast and leave the screen open. Only
        // the second Done, after "Hello" is typed, produces the result.
        screen.findViewById(R.id.text_done).performClick();
        assertEquals(screen.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        field.setText("Hello");
        screen.findViewById(R.id.text_done).performClick();
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        TestSupport.settle();

        // Exactly one child is added, and it lands at the old count, i.e. on top.
        assertEquals(layers + 1, canvas.getChildCount());
        ComponentRepository layer = (ComponentRepository) canvas.getChildAt(layers);
        TextInfo info = layer.getTextInfo();
        assertEquals("Hello", info.getText());
        assertEquals("Hello", textView(layer).getText().toString());
        assertEquals(sent.getFloat("X"), info.getPosX(), 0f);
        assertEquals(sent.getFloat("Y"), info.getPosY(), 0f);
        assertEquals(size, info.getWidth());
        // The new layer comes out selected, with its border shown, and the text panel is shown for
        // it.
        assertTrue(layer.getBorderVisbilty());
        assertEquals(View.VISIBLE, visibility(R.id.lay_TextMain));
    }

    @Test
    public void editAndDoubleTapReopenTheTextDoneReplacesCancelKeeps() {
        ComponentRepository layer = addText("Hello");
        page(R.id.lay_colors);
        // Colour and alignment are set before the edit, so the test can check that the edit
        // request carries tColor and that Done keeps colour, gravity and position.
        pickStripe(editor.findViewById(R.id.picker), 27);
        page(R.id.lay_controls);
        TestSupport.click(editor, R.id.lay_txtleft);
        assertTrue(editor.findViewById(R.id.lay_edit).isShown());
        float x = layer.getTextInfo().getPosX();
        int layers = canvas.getChildCount();

        TestSupport.click(editor, R.id.lay_edit);
        ShadowActivity.IntentForResult edit = started(908);
        assertEquals("Hello", edit.intent.getStringExtra("text"));
        assertEquals(RED, edit.intent.getIntExtra("tColor", 0));
        typeAndDone(edit, "Bye");
        // Done on an edit replaces the text in place: the child count is unchanged.
        assertEquals(layers, canvas.getChildCount());
        assertEquals("Bye", layer.getTextInfo().getText());
        assertEquals("Bye", textView(layer).getText().toString());
        assertEquals(RED, textView(layer).getCurrentTextColor());
        assertEquals("L", layer.getTextInfo().getGravity());
        assertEquals(x, layer.getTextInfo().getPosX(), 0f);

        // A double tap, fast enough that no frame runs in between (frames advance the test clock).
        long now = SystemClock.uptimeMillis();
        // Four events 60 ms apart, at now, +60, +120 and +180, all at (300, 300) in the layer's
        // own coordinates.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(now + 60 * i, now + 60 * i, actions[i], 300, 300, 0));
        }
        // Settling only after all four events keeps the test clock from advancing between the
        // taps.
        TestSupport.settle();
        ShadowActivity.IntentForResult again = started(908);
        assertEquals("Bye", again.intent.getStringExtra("text"));
        TextActivity screen = TestSupport.start(TextActivity.class, again.intent);
        ((EditText) screen.findViewById(R.id.text_edit)).setText("Lost");
        screen.findViewById(R.id.text_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // A cancelled result arrives with null data, and the editor must leave the layer's text as
        // it was.
        shadowOf(editor).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        assertEquals("Bye", layer.getTextInfo().getText());

        // After a cancelled edit the next Done adds a layer again.
        addText("New");
        assertEquals(layers + 1, canvas.getChildCount());
        // The earlier layer still reads "Bye", so the new Done added a layer rather than replacing
        // this one.
        assertEquals("Bye", layer.getTextInfo().getText());

        // With a sticker on top, Edit on the selected text opens nothing; the next text is still added.
        addSticker(editor, 0);
        // The tap at the layer's centre reselects the text after addSticker put the sticker on
        // top.
        tap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        page(R.id.lay_controls);
        assertTrue(editor.findViewById(R.id.lay_edit).isShown());
        TestSupport.click(editor, R.id.lay_edit);
        // If the Edit click had started an activity, addText's started(908) would take that
        // request instead of the one for the new text.
        assertEquals("Next", addText("Next").getTextInfo().getText());
    }

    @Test
    public void textPanelSetsFontColoursOpacityAndShadow() {
        ComponentRepository layer = addText("Hello");
        TextInfo info = layer.getTextInfo();
        TextView text = textView(layer);

        page(R.id.lay_fonts);
        assertEquals(View.VISIBLE, visibility(R.id.fontsShow));
        GridView fonts = editor.findViewById(R.id.font_gridview);
        assertEquals(editor.getResources().getStringArray(R.array.fonts_array).length, fonts.getAdapter().getCount());
        Typeface before = text.getTypeface();
        // Clicks grid item 1. The test expects this to set the layer's font name and give the
        // TextView a different Typeface object.
        fonts.performItemClick(fonts.getChildAt(1), 1, 0);
        assertEquals("PICOWA_.TTF", info.getFontName());
        assertNotSame(before, text.getTypeface());

        page(R.id.lay_colors);
        assertEquals(View.VISIBLE, visibility(R.id.colorShow));
        pickStripe(editor.findViewById(R.id.picker), 27);
        assertEquals(RED, info.getTextColor());
        assertEquals(RED, text.getCurrentTextColor());
        dialogBlack(editor, R.id.btn_txtColor);
        assertEquals(Color.BLACK, info.getTextColor());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        ((SeekBar) editor.findViewById(R.id.seekBar2)).setProgress(60);
        assertEquals(60, info.getTextAlpha());
        assertEquals(0.6f, text.getAlpha(), 0.001f);

        page(R.id.lay_shadow);
        assertEquals(View.VISIBLE, visibility(R.id.sadowShow));
        pickStripe(editor.findViewById(R.id.pickerShadow), 30);
        assertEquals(Color.parseColor("#0084bd"), info.getShadowColor());
        assertEquals(Color.parseColor("#0084bd"), text.getShadowColor());
        dialogBlack(editor, R.id.btn_txtColor2);
        assertEquals(Color.BLACK, text.getShadowColor());
        ((SeekBar) editor.findViewById(R.id.seekBar_shadow)).setProgress(10);
        // Starting from progress 10, one increase gives 12 and two decreases give 8, so each
        // button step is 2. The shadow radius takes the same number as a float.
        TestSupport.click(editor, R.id.btn_textlib_inc);
        assertEquals(12, info.getShadowProg());
        TestSupport.click(editor, R.id.btn_textlib_dec);
        TestSupport.click(editor, R.id.btn_textlib_dec);
        assertEquals(8, info.getShadowProg());
        assertEquals(8f, text.getShadowRadius(), 0f);
    }

    @Test
    public void textPanelSetsBackgroundAlignmentDuplicatesAndCollapses() {
        ComponentRepository layer = addText("Hello");
        TextInfo info = layer.getTextInfo();
        ImageView background = (ImageView) layer.getChildAt(0);

        page(R.id.lay_backgnd);
        assertEquals(View.VISIBLE, visibility(R.id.bgShow));
        // The first child of bgShow is the RecyclerView of background drawables. The test taps
        // item 2 at its centre.
        RecyclerView drawables = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.bgShow)).getChildAt(0);
        View item = drawables.getChildAt(2);
        tap(drawables, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        assertEquals("btxt2", info.getBgDrawable());
        // Picking a drawable sets the background alpha to 127.
        assertEquals(127, info.getBgAlpha());
        assertNotNull(background.getDrawable());
        pickStripe(editor.findViewById(R.id.pickerBg), 27);
        assertEquals(RED, info.getBgColor());
        assertEquals("0", info.getBgDrawable());
        // Only the RGB bits are compared, via 0xffffff, so the drawable's alpha cannot affect the
        // check.
        assertEquals(RED & 0xffffff, ((ColorDrawable) background.getDrawable()).getColor() & 0xffffff);
        dialogBlack(editor, R.id.btn_txtColor3);
        assertEquals(Color.BLACK, info.getBgColor());
        ((SeekBar) editor.findViewById(R.id.seekBar3)).setProgress(200);
        assertEquals(200, info.getBgAlpha());
        // Progress on seekBar3 goes one to one into bgAlpha and into the ImageView's image alpha:
        // 200 gives 200.
        assertEquals(200, background.getImageAlpha());
        TestSupport.click(editor, R.id.txt_bg_none);
        assertEquals(0, info.getBgColor());
        // "None" sets the colour to 0 and removes the background drawable altogether.
        assertNull(background.getDrawable());

        page(R.id.lay_controls);
        assertEquals(View.VISIBLE, visibility(R.id.controlsShow));
        // Opening the controls page hides the background page, so only one tool page is shown at a
        // time.
        assertEquals(View.GONE, visibility(R.id.bgShow));
        TestSupport.click(editor, R.id.lay_txtleft);
        assertEquals("L", info.getGravity());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, textView(layer).getGravity());
        TestSupport.click(editor, R.id.lay_txtright);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, textView(layer).getGravity());
        TestSupport.click(editor, R.id.lay_txtcenter);
        assertEquals(Gravity.CENTER, textView(layer).getGravity());

        int layers = canvas.getChildCount();
        TestSupport.click(editor, R.id.lay_dupliText);
        TestSupport.settle();
        // The duplicate is appended on top at the old count, with the same position. Selection
        // moves to the copy.
        ComponentRepository copy = (ComponentRepository) canvas.getChildAt(layers);
        assertEquals("Hello", textView(copy).getText().toString());
        assertEquals(info.getPosX(), copy.getTextInfo().getPosX(), 0f);
        assertTrue(copy.getBorderVisbilty());
        assertFalse(layer.getBorderVisbilty());
        float x = info.getPosX();
        assertTrue(editor.findViewById(R.id.btnRight).isShown());
        tap(editor.findViewById(R.id.btnRight), 5, 5);
        // The arrow moves the selected copy, so the original's x is left unchanged.
        assertEquals(x, layer.getTextInfo().getPosX(), 0f);

        // The same button hides lay_textEdit and then shows it again.
        TestSupport.click(editor, R.id.btn_up_down1);
        assertEquals(View.GONE, visibility(R.id.lay_textEdit));
        TestSupport.click(editor, R.id.btn_up_down1);
        assertEquals(View.VISIBLE, visibility(R.id.lay_textEdit));
    }

    @Test
    public void eyedropperReturnsTheTouchedPixelOfTheCanvasSnapshot() {
        ComponentRepository layer = addText("Hello");
        TestSupport.click(editor, R.id.btn_piclColor);
        // The eyedropper request names the property to set ("way"), the calling screen and the
        // layer's index on the canvas.
        ShadowActivity.IntentForResult request = started(45670);
        assertEquals(PickColorImageActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("txtColor", request.intent.getStringExtra("way"));
        assertEquals("createPhoto", request.intent.getStringExtra("from"));
        assertEquals(canvas.indexOfChild(layer), request.intent.getIntExtra("visiPosition", -1));

        // The snapshot is the canvas; its corner shows the template's background.
        Bitmap snapshot = CreatePictureActivity.backgroundSnapshot;
        // backgroundSnapshot is a static field on CreatePictureActivity, filled when the
        // eyedropper opens. It has the canvas's size.
        assertEquals(canvas.getWidth(), snapshot.getWidth());
        assertEquals(canvas.getHeight(), snapshot.getHeight());
        Bitmap background = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frame)).getDrawable()).getBitmap();
        int known = background.getPixel(10, 10);
        assertEquals(known, snapshot.getPixel(10, 10));

        PickColorImageActivity pick = TestSupport.start(PickColorImageActivity.class, request.intent);
        ImageView image = pick.findViewById(R.id.pick_image);
        // The picker shows that very Bitmap object, so pixel coordinates in it match canvas
        // coordinates.
        assertSame(snapshot, ((BitmapDrawable) image.getDrawable()).getBitmap());
        tap(image, 30, 30); // beside the picture, which is fitted into a taller view: nothing picked
        assertFalse(pick.isFinishing());
        // tapPixel targets bitmap pixel (10, 10). The result echoes "way" so the editor knows
        // which property to set.
        tapPixel(pick, 10, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent picked = shadowOf(pick).getResultIntent();
        assertEquals(known, picked.getIntExtra("color", 0));
        assertEquals("txtColor", picked.getStringExtra("way"));

        // The editor applies the colour to the layer's text and keeps the layer selected.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, picked);
        TestSupport.settle();
        assertEquals(known, layer.getTextInfo().getTextColor());
        assertEquals(known, textView(layer).getCurrentTextColor());
        assertTrue(layer.getBorderVisbilty());
    }

    @Test
    public void heldArrowNudgesOnePixelPerStepAndShowsTheCentreGuides() {
        ComponentRepository layer = addText("Hello");
        float x = layer.getTextInfo().getPosX(), y = layer.getTextInfo().getPosY();
        View right = editor.findViewById(R.id.btnRight);

        // The new text is centred: one step right keeps its centre within a pixel of the canvas centre.
        touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        // A single ACTION_DOWN moves the layer by exactly one pixel.
        assertEquals(x + 1, layer.getTextInfo().getPosX(), 0f);
        assertEquals(View.VISIBLE, visibility(R.id.guidelines));
        // Right after the first step, both guides are drawn.
        assertArrayEquals(new boolean[]{true, true}, guideLines());
        // repeats after 200 ms, then every 100 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        // 450 ms covers repeats at 200, 300 and 400 ms. That is three more steps after the first,
        // giving x + 4.
        assertEquals(x + 4, layer.getTextInfo().getPosX(), 0f);
        // At 4 px off centre the vertical guide is gone. The horizontal one stays because y has
        // not changed.
        assertArrayEquals(new boolean[]{false, true}, guideLines());
        touch(right, MotionEvent.ACTION_UP, 5, 5);
        // No step runs after ACTION_UP. The view's x matches the stored position, and the overlay
        // is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(x + 4, layer.getTextInfo().getPosX(), 0f);
        assertEquals(x + 4, layer.getX(), 0f);
        assertEquals(View.GONE, visibility(R.id.guidelines));

        tap(editor.findViewById(R.id.btnUp), 5, 5);
        // Up lowers y by one, since screen y grows downwards.
        assertEquals(y - 1, layer.getTextInfo().getPosY(), 0f);
    }

    @Test
    public void layersDrawerListsLayersReordersByDragLocksAndCloses() {
        View sticker = addSticker(editor, 0);
        // Before the sticker, the template's two text layers sit at indices 0 and 1. The sticker
        // is added above them at index 2.
        ComponentRepository weekend = (ComponentRepository) canvas.getChildAt(0);
        ComponentRepository best = (ComponentRepository) canvas.getChildAt(1);

        TestSupport.click(editor, R.id.btn_layControls);
        TestSupport.settle();
        assertEquals(View.VISIBLE, visibility(R.id.lay_container));
        assertEquals(View.GONE, visibility(R.id.btn_layControls));
        DragListView drawer = editor.findViewById(R.id.layer_list);
        RecyclerView rows = drawer.getRecyclerView();
        // The rows list the top layer first. Row 0 is the sticker, shown as an image; rows 1 and 2
        // are the texts in reverse canvas order.
        assertEquals(3, rows.getChildCount());
        assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.image1)).getDrawable());
        assertEquals("Best friends, best views", caption(rows.getChildAt(1)));
        assertEquals("Weekend Trip", caption(rows.getChildAt(2)));

        // Drag the top row (the sticker) by its handle to the bottom: it becomes the lowest layer.
        View handle = rows.getChildAt(0).findViewById(R.id.drag_handle);
        int[] h = new int[2], d = new int[2];
        handle.getLocationInWindow(h);
        drawer.getLocationInWindow(d);
        // Subtracting the drawer's window location turns the handle's centre into drawer
        // coordinates.
        float hx = h[0] - d[0] + handle.getWidth() / 2f, hy = h[1] - d[1] + handle.getHeight() / 2f;
        float rowHeight = rows.getChildAt(0).getHeight();
        touch(drawer, MotionEvent.ACTION_DOWN, hx, hy);
        // The handle moves 2.2 row heights in ten moves, with 20 ms of looper time after each.
        // With a 150 px row that is 33 px per move and 330 px in all.
        for (int step = 1; step <= 10; step++) {
            touch(drawer, MotionEvent.ACTION_MOVE, hx, hy + rowHeight * 2.2f * step / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(drawer, MotionEvent.ACTION_UP, hx, hy + rowHeight * 2.2f);
        // A second of idle time lets the drop finish before the canvas order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sticker goes from index 2 to 0, and both texts move up one.
        assertSame(sticker, canvas.getChildAt(0));
        assertSame(weekend, canvas.getChildAt(1));
        assertSame(best, canvas.getChildAt(2));

        // The lock of a text row: the text no longer moves, and the drawer closes.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (caption(rows.getChildAt(i)).equals("Best friends, best views")) rows.getChildAt(i).findViewById(R.id.img_lock).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the lock, getUnlocked reads 0, and 300 ms later the drawer has closed and its
        // button is back.
        assertEquals(0, best.getUnlocked());
        assertEquals(View.GONE, visibility(R.id.lay_container));
        assertEquals(View.VISIBLE, visibility(R.id.btn_layControls));
        float x = best.getTextInfo().getPosX();
        touch(best, MotionEvent.ACTION_DOWN, 200, 60);
        touch(best, MotionEvent.ACTION_MOVE, 300, 60);
        touch(best, MotionEvent.ACTION_UP, 300, 60);
        // Dragging a locked layer 100 px to the right leaves its stored x unchanged.
        assertEquals(x, best.getTextInfo().getPosX(), 0f);

        // The button opens the drawer and closes it again.
        TestSupport.click(editor, R.id.btn_layControls);
        assertEquals(View.VISIBLE, visibility(R.id.lay_container));
        TestSupport.click(editor, R.id.btn_layControls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, visibility(R.id.lay_container));
        assertEquals(View.VISIBLE, visibility(R.id.btn_layControls));
    }

    /** Picked shadow and background colours go to their own property (raising a zero size/alpha); a transparent pick only closes the panel. */
    @Test
    public void eyedropperWaysApplyShadowAndBackgroundAndTransparentClosesThePanel() {
        ComponentRepository layer = addText("Hello");
        int index = canvas.indexOfChild(layer);

        TestSupport.click(editor, R.id.btn_piclColor2);
        ShadowActivity.IntentForResult shadow = started(45670);
        assertEquals("txtShadow", shadow.intent.getStringExtra("way"));
        // The result intent is built with picked() rather than by running the picker, and it is
        // checked at once without settling.
        shadowOf(editor).receiveResult(shadow.intent, Activity.RESULT_OK, picked(0xff123456, "txtShadow", index));
        assertEquals(0xff123456, layer.getTextInfo().getShadowColor());
        // The shadow size rises to 5 along with the picked shadow colour.
        assertEquals(5, layer.getTextInfo().getShadowProg());
        assertEquals(0xff123456, textView(layer).getShadowColor());

        TestSupport.click(editor, R.id.btn_piclColor3);
        ShadowActivity.IntentForResult bg = started(45670);
        assertEquals("txtBg", bg.intent.getStringExtra("way"));
        shadowOf(editor).receiveResult(bg.intent, Activity.RESULT_OK, picked(0xff654321, "txtBg", index));
        assertEquals(0xff654321, layer.getTextInfo().getBgColor());
        assertEquals(127, layer.getTextInfo().getBgAlpha());
        assertTrue(layer.getBorderVisbilty());

        TestSupport.click(editor, R.id.btn_piclColor);
        ShadowActivity.IntentForResult none = started(45670);
        shadowOf(editor).receiveResult(none.intent, Activity.RESULT_OK, picked(0, "txtColor", index));
        TestSupport.settle();
        assertEquals(View.GONE, visibility(R.id.lay_TextMain));
        // The text colour stays white, as a new layer has it.
        assertEquals(Color.WHITE, layer.getTextInfo().getTextColor());
    }

    /** The guides follow the nudged sticker, not the template's texts. */
    @Test
    public void stickerNudgeShowsTheStickersOwnCentreGuides() {
        StickerView sticker = addSticker(editor, 0);
        float y = sticker.getComponentInfo().getPosY();

        // Opens the sticker controls page, which holds the sticker's own arrow buttons.
        TestSupport.click(editor, R.id.lay_controlStkr);
        View up = editor.findViewById(R.id.btnUpS);
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(y - 1, sticker.getComponentInfo().getPosY(), 0f);
        // After one step up, only the vertical guide is expected, through the sticker's centre x.
        assertArrayEquals(new boolean[]{true, false}, guideLines());
        touch(up, MotionEvent.ACTION_UP, 5, 5);
    }

    /**
     * Builds a result like the one the picker returns, with colour, way and the layer position.
     */
    private static Intent picked(int color, String way, int position) {
        return new Intent().putExtra("color", color).putExtra("way", way).putExtra("position", position);
    }

    /**
     * Reads a drawer row's caption from its auto_fit_edit_text view.
     */
    private static String caption(View row) {
        return ((TextView) row.findViewById(R.id.auto_fit_edit_text)).getText().toString();
    }
}
