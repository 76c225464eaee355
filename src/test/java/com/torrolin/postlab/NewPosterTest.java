/*
 * Robolectric tests drive the new-poster flow. The main screen's tile starts the image picker for
 * a result, and the picker's folder list and photo grid build a selection in the static
 * ImagePickerActivity.selectedImageUris. MainActivity forwards that list to SelectDesignActivity,
 * and a tapped design opens CreatePictureActivity. Before each test, photos are written into the
 * public storage folders with staggered modification times, so folder and photo order is
 * predictable. The fields main and pickerRequest are set by clickNewPoster and reused by
 * selectDesign, so one test can open the design screen several times from the same main screen and
 * picker request.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.TemplateItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: New poster from the main screen: pick photos, choose a design, open it in the editor. */
@RunWith(RobolectricTestRunner.class)
public class NewPosterTest {

    /**
     * Set only by clickNewPoster; selectDesign clicks the tile just when this is null, so later
     * calls in one test reuse this screen and its queue of started activities.
     */
    private MainActivity main;
    /**
     * Recorded from the tile click; its intent both starts the picker and is the key that
     * receiveResult must match to deliver a result back to main.
     */
    private ShadowActivity.IntentForResult pickerRequest;

    /** Two folders: Party (newest, 2 photos) and Trip (3 photos). */
    private File[] writePhotos() throws Exception {
        File trip1 = photo(Environment.DIRECTORY_PICTURES, "Trip/a.png", 40, 30);
        File trip2 = photo(Environment.DIRECTORY_PICTURES, "Trip/b.png", 30, 40);
        File trip3 = photo(Environment.DIRECTORY_PICTURES, "Trip/c.jpg", 50, 50);
        // The Party photos sit under DCIM and the Trip photos under Pictures, yet the picker is
        // expected to list both folders by their own names.
        File party1 = photo(Environment.DIRECTORY_DCIM, "Party/p1.png", 64, 64);
        File party2 = photo(Environment.DIRECTORY_DCIM, "Party/p2.png", 60, 20);
        long now = System.currentTimeMillis();
        File[] all = {trip1, trip2, trip3, party1, party2};
        // Times rise by one second in array order, starting 100 s ago: trip1 at now-100000 up to
        // party2 at now-96000. So Party holds the newest photo and is listed first, and p2 (60*20)
        // comes before p1 (64*64) in its grid, which pickerListsFoldersAndTogglesPhotos relies on.
        for (int i = 0; i < all.length; i++) all[i].setLastModified(now - 100000 + i * 1000);
        return all;
    }

    /** A photo in the device's public folder of that type (where the gallery looks). */
    private static File photo(String type, String path, int width, int height) throws Exception {
        // Under Robolectric this resolves to an emulated public folder; mkdirs creates the
        // subfolder named in path, such as Trip.
        File file = new File(Environment.getExternalStoragePublicDirectory(type), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension, so the .png files are PNG and c.jpg is JPEG; PNG
            // ignores the quality argument.
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * The permission is granted after the main screen starts and before the click, so the click
     * starts the picker, whose request is captured at once.
     */
    private void clickNewPoster() {
        main = TestSupport.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        TestSupport.grantImagePermission();
        TestSupport.click(main, R.id.lay_NewPoster);
        pickerRequest = shadowOf(main).getNextStartedActivityForResult();
    }

    /** The picker as the New poster tile opens it. */
    private ImagePickerActivity openPicker() {
        clickNewPoster();
        // The picker gets exactly the intent main issued, so any extras the tile set reach it;
        // folder rows fill in asynchronously, hence the wait.
        ImagePickerActivity picker = TestSupport.start(ImagePickerActivity.class, pickerRequest.intent);
        ListView folders = picker.findViewById(R.id.folder_grid);
        TestSupport.waitFor(() -> folders.getChildCount() > 0);
        return picker;
    }

    /**
     * Uses the child at index position, which matches the adapter position only while the list is
     * scrolled to its top; settle runs work the click posted.
     */
    private static void tap(android.widget.AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        TestSupport.settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** SelectDesignActivity as MainActivity starts it once the picker returned these photos. */
    private SelectDesignActivity selectDesign(File... photos) {
        // Null result data stands for a finished picker, because MainActivity reads the photos
        // from the static list; the forwarded intent is then started as the design screen.
        if (main == null) clickNewPoster();
        // A fresh list replaces what an earlier call or test left in the shared static field.
        ImagePickerActivity.selectedImageUris = new ArrayList<>();
        for (File photo : photos) ImagePickerActivity.selectedImageUris.add(Uri.fromFile(photo));
        shadowOf(main).receiveResult(pickerRequest.intent, Activity.RESULT_OK, null);
        Intent next = TestSupport.nextStarted(main);
        assertEquals(SelectDesignActivity.class.getName(), next.getComponent().getClassName());
        return TestSupport.start(SelectDesignActivity.class, next);
    }

    @Test
    public void pickerListsFoldersAndTogglesPhotos() throws Exception {
        File[] photos = writePhotos();
        ImagePickerActivity picker = openPicker();
        ListView folders = picker.findViewById(R.id.folder_grid);
        // Two folders, Party first because its photos are newest; each row shows its photo count.
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("Party", text(folders.getChildAt(0), R.id.grid_text));
        assertEquals("2", text(folders.getChildAt(0), R.id.grid_text_count));
        assertEquals("Trip", text(folders.getChildAt(1), R.id.grid_text));
        assertEquals("3", text(folders.getChildAt(1), R.id.grid_text_count));

        tap(folders, 0);
        GridView grid = picker.findViewById(R.id.gallery_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, folders.getVisibility());
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        // Cell 0 is the newest photo, p2; the size label reads width*height in px, then an
        // approximate size in KB.
        assertTrue(text(grid.getChildAt(0), R.id.txt_Size).matches("60\\*20px \\(~[0-9.]+KB\\)"));
        assertTrue(text(grid.getChildAt(1), R.id.txt_Size).matches("64\\*64px \\(~[0-9.]+KB\\)"));

        RecyclerView strip = picker.findViewById(R.id.picker_selected_list);
        tap(grid, 0);
        tap(grid, 1);
        // The selection keeps tap order: p2 (photos[4]) then p1 (photos[3]).
        assertEquals(Arrays.asList(Uri.fromFile(photos[4]), Uri.fromFile(photos[3])), ImagePickerActivity.selectedImageUris);
        assertNotNull(((FrameLayout) grid.getChildAt(0)).getForeground());
        assertEquals("2/5", ((TextView) picker.findViewById(R.id.picker_count)).getText().toString());
        TestSupport.waitFor(() -> strip.getChildCount() == 2
                && ((ImageView) strip.getChildAt(0).findViewById(R.id.selected_photo)).getDrawable() != null);

        // Tapping a selected cell deselects it: the list goes [p2, p1] to [p1] and the cell loses
        // its foreground. The next tap re-adds p2 at the end, giving [p1, p2], so closing strip
        // row 0 removes p1 and leaves [p2].
        tap(grid, 0);
        assertNull(((FrameLayout) grid.getChildAt(0)).getForeground());
        tap(grid, 0);
        TestSupport.waitFor(() -> strip.getChildCount() == 2);
        strip.getChildAt(0).findViewById(R.id.iv_close).performClick();
        TestSupport.settle();
        assertEquals(Arrays.asList(Uri.fromFile(photos[4])), ImagePickerActivity.selectedImageUris);
        TestSupport.waitFor(() -> strip.getChildCount() == 1);
        assertEquals("1/5", ((TextView) picker.findViewById(R.id.picker_count)).getText().toString());

        // Back from the photo grid returns to the folder list instead of finishing the picker.
        picker.onBackPressed();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertFalse(picker.isFinishing());

        // Done finishes with RESULT_OK and leaves the static list as it was; main then forwards it
        // as the arrayListUri extra.
        TestSupport.click(picker, R.id.picker_done);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(Uri.fromFile(photos[4])), ImagePickerActivity.selectedImageUris);

        shadowOf(main).receiveResult(pickerRequest.intent, Activity.RESULT_OK, null);
        Intent next = TestSupport.nextStarted(main);
        assertEquals(SelectDesignActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(Uri.fromFile(photos[4])), next.getParcelableArrayListExtra("arrayListUri"));
    }

    @Test
    public void pickerKeepsToMaxAndExactCounts() throws Exception {
        writePhotos();
        ImagePickerActivity loose = openPicker();
        // With nothing selected, Done shows the picker_none toast and the picker stays open.
        TestSupport.click(loose, R.id.picker_done);
        assertEquals(loose.getString(R.string.picker_none), ShadowToast.getTextOfLatestToast());
        assertFalse(loose.isFinishing());

        // As the Templates screen opens it for a design with two photo frames.
        Intent exact = new Intent(loose, ImagePickerActivity.class).putExtra("max", 2).putExtra("handleButton", "yes");
        ImagePickerActivity picker = TestSupport.start(ImagePickerActivity.class, exact);
        ListView folders = picker.findViewById(R.id.folder_grid);
        TestSupport.waitFor(() -> folders.getChildCount() > 0);
        // Row 1 is Trip, the older folder, with three photos.
        tap(folders, 1);
        GridView grid = picker.findViewById(R.id.gallery_grid);
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        tap(grid, 0);
        // A picker started with max 2 and handleButton needs exactly two photos: with one
        // selected, Done shows picker_exact and keeps the screen open.
        TestSupport.click(picker, R.id.picker_done);
        assertEquals(picker.getString(R.string.picker_exact, 2), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // A third selection is refused with the picker_max toast: the list stays at two and cell 2
        // gets no foreground.
        tap(grid, 1);
        tap(grid, 2);
        assertEquals(picker.getString(R.string.picker_max, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ImagePickerActivity.selectedImageUris.size());
        assertNull(((FrameLayout) grid.getChildAt(2)).getForeground());
        TestSupport.click(picker, R.id.picker_done);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void designsMatchTheNumberOfPhotos() throws Exception {
        File[] photos = writePhotos();
        // Any started Activity serves as the Context for the database helper.
        PostlabDbHelper db = PostlabDbHelper.getInstance(TestSupport.start(Activity.class, new Intent()));
        // For 1, 2 and 3 photos, the grid must list exactly the templates with that many SHAPE
        // components, in the order the query returns them, with at least one match. The first
        // thumbnail must load as a BitmapDrawable.
        for (int n = 1; n <= 3; n++) {
            // Rounds after the first reuse main and pickerRequest, since selectDesign clicks the
            // tile only while main is null.
            SelectDesignActivity screen = selectDesign(Arrays.copyOf(photos, n));
            GridView grid = screen.findViewById(R.id.gridview);
            ArrayList<TemplateItem> expected = db.getTemplatesWithComponentCount("SHAPE", n);
            assertTrue(expected.size() > 0);
            assertEquals(expected.size(), grid.getAdapter().getCount());
            for (int i = 0; i < expected.size(); i++) {
                TemplateItem item = (TemplateItem) grid.getAdapter().getItem(i);
                assertEquals(expected.get(i).getTemplateId(), item.getTemplateId());
                assertEquals(n, db.countComponents(item.getTemplateId(), "SHAPE"));
            }
            assertEquals(View.GONE, screen.findViewById(R.id.no_design).getVisibility());
            TestSupport.waitFor(() -> grid.getChildCount() > 0
                    && ((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail_image)).getDrawable() instanceof BitmapDrawable);
        }

        SelectDesignActivity screen = selectDesign(photos[0], photos[1]);
        GridView grid = screen.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getChildCount() > 1);
        // Tapping design 1 with two photos sends the editor the photos in order, categoryName
        // "selectTemplate", that design's template id, ratio "3:4" and the tapped position 1.
        tap(grid, 1);
        Intent editor = TestSupport.nextStarted(screen);
        assertEquals(CreatePictureActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList(Uri.fromFile(photos[0]), Uri.fromFile(photos[1])), editor.getParcelableArrayListExtra("arrayListUri"));
        assertEquals("selectTemplate", editor.getStringExtra("categoryName"));
        assertEquals(((TemplateItem) grid.getAdapter().getItem(1)).getTemplateId(), editor.getIntExtra("template_id", 0));
        assertEquals("3:4", editor.getStringExtra("ratio"));
        assertEquals(1, editor.getIntExtra("positionTemp", -1));
    }

    @Test
    public void noDesignForSixPhotos() throws Exception {
        File[] photos = writePhotos();
        // Six URIs, photos[0] counted twice, so duplicates add to the count; no design is expected
        // for six, so the no_design view shows and the grid is empty.
        SelectDesignActivity screen = selectDesign(photos[0], photos[1], photos[2], photos[3], photos[4], photos[0]);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_design).getVisibility());
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    /**
     * Polls up to 300 rounds until shape_rel holds count ComponentViews. Each round advances the
     * main looper 50 ms and sleeps 20 ms of real time so background loaders can post their
     * results; the final assert reports the count if it never matched.
     */
    private static void waitForFrames(CreatePictureActivity editor, int count) {
        ViewGroup frames = editor.findViewById(R.id.shape_rel);
        for (int i = 0; i < 300 && TestSupport.countChildren(frames, ComponentView.class) != count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        TestSupport.settle();
        assertEquals(count, TestSupport.countChildren(frames, ComponentView.class));
    }

    /**
     * Takes the frame's first child as an ImageView holding a BitmapDrawable; any other content
     * throws ClassCastException.
     */
    private static Bitmap framePhoto(CreatePictureActivity editor, int index) {
        ViewGroup frame = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.shape_rel)).getChildAt(index);
        return ((BitmapDrawable) ((ImageView) frame.getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void editorFillsTheFramesAndSwitchesDesigns() throws Exception {
        File[] photos = writePhotos();
        SelectDesignActivity screen = selectDesign(photos[0], photos[1]);
        GridView grid = screen.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        tap(grid, 0);
        Intent intent = TestSupport.nextStarted(screen);
        CreatePictureActivity editor = TestSupport.start(CreatePictureActivity.class, intent);
        waitForFrames(editor, 2);
        // The frames hold the photos at their file size and in selection order: photos[0] 40x30,
        // then photos[1] 30x40.
        assertEquals(40, framePhoto(editor, 0).getWidth());
        assertEquals(30, framePhoto(editor, 0).getHeight());
        assertEquals(30, framePhoto(editor, 1).getWidth());
        assertEquals(40, framePhoto(editor, 1).getHeight());
        assertNotNull(((ImageView) editor.findViewById(R.id.frame)).getDrawable());
        PostlabDbHelper db = PostlabDbHelper.getInstance(editor);
        // One ComponentRepository child is expected per editable text of the template.
        assertEquals(db.getTextsByEditable(intent.getIntExtra("template_id", 0), "Edit").size(),
                TestSupport.countChildren(editor.findViewById(R.id.txt_stkr_rel), ComponentRepository.class));

        RecyclerView strip = editor.findViewById(R.id.design_recyclerview);
        TestSupport.click(editor, R.id.lay_frame);
        int designs = grid.getAdapter().getCount();
        // The design strip opened by lay_frame lists as many designs as the selection screen did.
        assertEquals(designs, strip.getAdapter().getItemCount());
        TestSupport.waitFor(() -> strip.getChildCount() > 1);
        View second = strip.getChildAt(1);
        // The tap is sent as a raw down/up pair at the centre of row 1, in the strip's own
        // coordinates.
        float x = second.getX() + second.getWidth() / 2f, y = second.getY() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ViewGroup frames = editor.findViewById(R.id.shape_rel);
        View before = frames.getChildAt(0);
        // Waits until the first frame view is replaced, which marks the switch to the new design,
        // then waits for its two frames; the photos keep their order across designs.
        for (int i = 0; i < 300 && frames.getChildAt(0) == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        waitForFrames(editor, 2);
        assertTrue(frames.getChildAt(0) != before);
        assertEquals(40, framePhoto(editor, 0).getWidth());
        assertEquals(30, framePhoto(editor, 1).getWidth());
    }
}
