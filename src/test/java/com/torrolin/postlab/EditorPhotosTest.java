/*
 * Robolectric tests that drive the poster editor with synthetic touches, two-finger gestures and
 * drag events to check how photos fill the design's shape frames, how they move between frames,
 * and how they pass through the photo editor's crop and frames screens. Setup writes two photos to
 * the pictures folder before each test, and open() then starts the editor and sets the editor and
 * shapes fields that every helper reads, so each test calls open first. Helpers treat child 0 of
 * each frame in shapes as that frame's photo view and give frame centres in window coordinates for
 * events sent through the editor.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postlab.edit_image.CropActivity;
import com.torrolin.postlab.edit_image.FramesActivity;
import com.torrolin.postlab.edit_image.PhotoEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import app.component.ComponentView;
import app.component.TemplateItem;
import util.BitmapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: photos in the design's frames, the photo editor, crop and frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorPhotosTest {

    /**
     * Passed to openEditor in this order, so frame 0 starts with red (400x300, landscape) and
     * frame 1 with blue (300x400, portrait).
     */
    private File red;
    private File blue;
    /**
     * Null until open() runs, so helpers cannot be used before a test opens a template.
     */
    private CreatePictureActivity editor;
    /**
     * Each child is a frame view whose own child 0 is the ImageView holding the photo.
     */
    private ViewGroup shapes;

    @Before
    public void startApp() throws Exception {
        TestSupport.grantImagePermission();
        // Clears the static selected photo so a value left by an earlier test cannot satisfy the
        // assertSame on the long-pressed frame.
        CreatePictureActivity.pictureBitmap = null;
        red = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "red.png", 400, 300, Color.RED);
        blue = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "blue.png", 300, 400, Color.BLUE);
    }

    /**
     * Returns only once the frame count matches, so tests never read frames of a half-built
     * design.
     */
    private void open(int templateId, int frames) {
        editor = TestSupport.openEditor(templateId, red, blue);
        shapes = editor.findViewById(R.id.shape_rel);
        TestSupport.waitFor(() -> shapes.getChildCount() == frames);
    }

    @Test
    public void emptyFrameTakesAGalleryPhotoThatCanBeMovedScaledAndTurned() throws Exception {
        // Only two photos are supplied, so the third frame shows the cam_gal placeholder checked
        // below.
        open(3, 3); // three frames, two photos
        assertEquals(Color.RED, photo(0).getPixel(1, 1));
        assertEquals(Color.BLUE, photo(1).getPixel(1, 1));
        ImageView empty = photoView(2);
        assertTrue(photo(2).sameAs(((BitmapDrawable) editor.getDrawable(R.drawable.cam_gal)).getBitmap()));

        // A single tap on the empty frame opens the camera/gallery dialog that pickFromDialog
        // answers.
        tap(frameCentre(2), 0);
        File green = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "green.png", 200, 500, Color.GREEN);
        pickFromDialog(green);
        Bitmap picked = photo(2);
        assertEquals(200, picked.getWidth());
        assertEquals(500, picked.getHeight());
        assertEquals(Color.GREEN, picked.getPixel(1, 1));
        // The picked photo goes into the existing ImageView rather than a new one.
        assertSame(empty, photoView(2));
        View frame = shapes.getChildAt(2);
        // The photo is fitted to the frame's height and its width follows the photo's aspect
        // ratio; for a 600 px frame, the 200x500 photo gets 600 * 200 / 500 = 240 px (integer
        // division).
        assertEquals(frame.getHeight(), empty.getLayoutParams().height);
        assertEquals(frame.getHeight() * 200 / 500, empty.getLayoutParams().width);
        // pickFromDialog already consumed the gallery request, so nothing else may have been
        // started.
        assertNull(shadowOf(editor).getNextStartedActivity());

        float[] c = frameCentre(2);
        float x = empty.getTranslationX(), y = empty.getTranslationY();
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, c);
        // The steps add up to 40 px from the down point, which is the translation expected; y
        // never changes, so translationY must stay put.
        touch(down, MotionEvent.ACTION_MOVE, new float[]{c[0] + 3, c[1]});
        touch(down, MotionEvent.ACTION_MOVE, new float[]{c[0] + 40, c[1]});
        touch(down, MotionEvent.ACTION_UP, new float[]{c[0] + 40, c[1]});
        assertEquals(x + 40, empty.getTranslationX(), 0.5f);
        assertEquals(y, empty.getTranslationY(), 0.5f);

        float scale = empty.getScaleX();
        // Fingers 50 px apart spread to 100 px, doubling their distance and so the scale.
        twoFingers(2, 50, 100, 0);
        assertEquals(2 * scale, empty.getScaleX(), 0.01f);
        // Same 100 px spacing before and after, turned 90 degrees: the scale must not change while
        // the rotation becomes 90.
        twoFingers(2, 100, 100, 90);
        assertEquals(2 * scale, empty.getScaleX(), 0.01f);
        assertEquals(90, empty.getRotation(), 0.5f);
    }

    @Test
    public void draggingAPhotoOntoAnotherFrameSwapsPhotosAndRotations() throws Exception {
        open(2, 2);
        Bitmap first = photo(0);
        Bitmap second = photo(1);
        // 60 to 60 px apart turns frame 0's photo by 30 degrees without scaling it.
        twoFingers(0, 60, 60, 30);
        float[] c = frameCentre(0);
        assertEquals(30, photoView(0).getRotation(), 0.5f);

        // out of the frame onto the design's background, then dropped on the other frame
        int[] canvas = new int[2];
        // The canvas's left edge in window coordinates; 10 px inside it lies outside frame 0, so
        // the move below drags the photo off its frame.
        editor.findViewById(R.id.main_rel).getLocationInWindow(canvas);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, c);
        touch(down, MotionEvent.ACTION_MOVE, new float[]{c[0] - 3, c[1]});
        touch(down, MotionEvent.ACTION_MOVE, new float[]{canvas[0] + 10, c[1]});
        touch(down, MotionEvent.ACTION_UP, new float[]{canvas[0] + 10, c[1]});
        View root = editor.getWindow().getDecorView();
        float[] target = frameCentre(1);
        // The drop is dispatched to the decor view by hand as STARTED, DROP at frame 1's centre,
        // then ENDED.
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0));
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, target[0], target[1]));
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0));
        TestSupport.settle();

        // each photo takes the rotation of the one it changed places with
        assertSame(second, photo(0));
        assertSame(first, photo(1));
        assertEquals(30, photoView(0).getRotation(), 0.5f);
        assertEquals(0, photoView(1).getRotation(), 0.5f);
    }

    @Test
    public void photoEditorCropsAndFramesTheSelectedPhotoAndHandsItBack() {
        open(2, 2);
        Bitmap other = photo(0);
        // With no frame selected, the edit button only shows the add-photo toast and starts no
        // activity.
        TestSupport.click(editor, R.id.lay_editBottom);
        assertEquals(editor.getString(R.string.add_phpto), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Without this the canvas scroller would take the long press below.
        finishScroll();

        float[] c = frameCentre(1);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, c);
        // Holding the finger for a second makes this a long press, which selects frame 1: its
        // bitmap becomes pictureBitmap and its border is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(down, MotionEvent.ACTION_UP, c);
        assertSame(photo(1), CreatePictureActivity.pictureBitmap);
        assertTrue(((ComponentView) shapes.getChildAt(1)).drawBorder);

        TestSupport.click(editor, R.id.lay_editBottom);
        Intent open = TestSupport.nextStarted(editor);
        assertEquals(PhotoEditor.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        PhotoEditor photoEditor = TestSupport.start(PhotoEditor.class, open);

        TestSupport.click(photoEditor, R.id.editor_crop);
        CropActivity crop = TestSupport.start(CropActivity.class, TestSupport.nextStarted(photoEditor));
        // The square preset makes the crop's width equal its height; the > 100 check shows the
        // crop did not shrink to a sliver.
        TestSupport.click(crop, R.id.square);
        TestSupport.click(crop, R.id.done);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = PhotoEditor.currentBitmap;
        assertTrue(cropped.getWidth() > 100);
        assertEquals(cropped.getWidth(), cropped.getHeight());

        TestSupport.click(photoEditor, R.id.editor_frames);
        FramesActivity frames = TestSupport.start(FramesActivity.class, TestSupport.nextStarted(photoEditor));
        TestSupport.click(frames, R.id.f1);
        TestSupport.click(frames, R.id.done);
        Bitmap framed = PhotoEditor.currentBitmap;
        // Framing keeps the crop's size: the centre pixel still comes from the crop, while the
        // corner pixel at (2, 2) comes from the f1 drawable.
        assertEquals(cropped.getWidth(), framed.getWidth());
        int w = framed.getWidth();
        assertEquals(cropped.getPixel(w / 2, w / 2), framed.getPixel(w / 2, w / 2));
        int border = BitmapFactory.decodeResource(editor.getResources(), R.drawable.f1).getPixel(2, 2);
        assertEquals(border, framed.getPixel(2, 2));
        // Proves the corner really changed, so the equality above cannot pass merely because crop
        // and frame agree.
        assertTrue(border != cropped.getPixel(2, 2));

        // Done finishes the photo editor and writes the result into frame 1 only; frame 0 keeps
        // its bitmap.
        TestSupport.click(photoEditor, R.id.editor_done);
        assertTrue(photoEditor.isFinishing());
        assertSame(framed, photo(1));
        assertSame(other, photo(0));
    }

    @Test
    public void aReplacedPhotoIsCarriedOverToAnotherDesign() throws Exception {
        open(2, 2);
        Bitmap second = photo(1);
        float[] c = frameCentre(0);
        tap(c, 0);
        // The second tap starts 100 ms after the first, which the editor reads as a double tap and
        // answers with the camera/gallery dialog.
        tap(c, 100); // double tap on a photo
        File green = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "green.png", 200, 500, Color.GREEN);
        pickFromDialog(green);
        Bitmap replaced = photo(0);
        assertEquals(Color.GREEN, replaced.getPixel(1, 1));

        RecyclerView designs = editor.findViewById(R.id.design_recyclerview);
        TestSupport.click(editor, R.id.lay_frame);
        TestSupport.settle();
        List<TemplateItem> listed = PostlabDbHelper.getInstance(editor).getTemplatesWithComponentCount("SHAPE", 2);
        // Lists the two-frame designs and taps one that is not template 2: if template 2 is listed
        // first, position 1 is taken, otherwise position 0.
        int position = listed.get(0).getTemplateId() == 2 ? 1 : 0;
        // Kept so the wait below ends only once the new design has rebuilt its frames, not while
        // the old ones remain.
        View oldFrame = shapes.getChildAt(0);
        TestSupport.tapItem(designs, position);
        TestSupport.waitFor(() -> shapes.getChildCount() == 2 && shapes.getChildAt(0) != oldFrame);
        assertSame(replaced, photo(0));
        assertSame(second, photo(1));
    }

    // ---- helpers

    private ImageView photoView(int frame) {
        return (ImageView) ((ViewGroup) shapes.getChildAt(frame)).getChildAt(0);
    }

    private Bitmap photo(int frame) {
        // Assumes the photo is a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) photoView(frame).getDrawable()).getBitmap();
    }

    private float[] frameCentre(int frame) {
        View view = shapes.getChildAt(frame);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, the same space used by events dispatched through the editor.
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** The camera/gallery dialog is showing: gallery, and the photo delivered as the pick's result. */
    private void pickFromDialog(File photo) {
        ShadowDialog.getLatestDialog().findViewById(R.id.gal).performClick();
        // The gallery pick must be the next activity started for a result with REQUEST_GALLERY;
        // the following assertSame also takes it off the started-activity queue, so later checks
        // for "nothing started" see an empty queue.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BitmapUtils.REQUEST_GALLERY, gallery.requestCode);
        assertSame(gallery.intent, shadowOf(editor).getNextStartedActivity());
        // Answers the pick with a file Uri of the given photo, as the gallery would return it.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.settle();
    }

    /** The tab's scrollToTop starts a smooth scroll that only a drawn frame ends; until then the canvas scroller takes every touch. */
    private void finishScroll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Calling computeScroll by hand stands in for the drawn frame that ends the smooth scroll.
        editor.findViewById(R.id.lay_scroll).computeScroll();
    }

    private void tap(float[] at, long offset) {
        // The offset moves the whole tap later, so two taps from tap(c, 0) and tap(c, 100) are 100
        // ms apart; the finger stays down for 20 ms.
        long down = SystemClock.uptimeMillis() + offset;
        editor.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, at));
        editor.dispatchTouchEvent(event(down, down + 20, MotionEvent.ACTION_UP, at));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long down, int action, float[]... pointers) {
        // Each event of a gesture shares the caller's down time and uses it as its event time too.
        editor.dispatchTouchEvent(event(down, down, action, pointers));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two fingers put down on the frame across its centre, `from` apart, then spread to `to` apart
     * and turned by degrees. Sent to the frame itself: dispatched from the window, Robolectric's
     * offsets put the second finger on a text view above the frame.
     */
    private void twoFingers(int frame, float from, float to, double degrees) {
        View view = shapes.getChildAt(frame);
        // Coordinates are local to the frame, since events go straight to the frame view.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        float[] a = {cx - from / 2, cy};
        float[] b = {cx + from / 2, cy};
        double r = Math.toRadians(degrees);
        // Half the final spread along the turned direction; for to = 100 and 90 degrees, dx is
        // about 0 and dy is 50, so the fingers end vertically at cy - 50 and cy + 50.
        float dx = (float) (Math.cos(r) * to / 2), dy = (float) (Math.sin(r) * to / 2);
        float[] a2 = {cx - dx, cy - dy};
        float[] b2 = {cx + dx, cy + dy};
        long down = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action bits marks the second finger in POINTER_DOWN and
        // POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, a));
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_POINTER_DOWN | second, a, b));
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_MOVE, a2, b2));
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_POINTER_UP | second, a2, b2));
        // The last UP carries only the first finger, the second having already been lifted.
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_UP, a2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(long down, long time, int action, float[]... pointers) {
        int n = pointers.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal pointer indexes, 0 to n - 1, so the pointer index encoded in the action
            // refers to the same finger.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Remaining fields: meta and button state 0, x and y precision 1, device id 0, edge flags
        // 0, touchscreen source, flags 0.
        return MotionEvent.obtain(down, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** DragEvent has no public factory: the system's own obtain(action, x, y, ...) is used. */
    private static DragEvent dragEvent(int action, float x, float y) throws Exception {
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            // Takes the obtain overload with the most parameters.
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) obtain = m;
        }
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        int floats = 0;
        // The first int parameter gets the action and later ints get 0; floats++ is tested before
        // it increments, so the first float gets x (count becomes 1), the second gets y (count is
        // then 2), and later floats get 0; booleans get false and object parameters stay null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) args[i] = i == 0 ? action : 0;
            else if (types[i] == float.class) args[i] = floats++ == 0 ? x : floats == 2 ? y : 0f;
            else if (types[i] == boolean.class) args[i] = false;
        }
        // Needed because the chosen obtain may not be public.
        obtain.setAccessible(true);
        return (DragEvent) obtain.invoke(null, args);
    }

}
