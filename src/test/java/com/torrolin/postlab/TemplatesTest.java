/*
 * Drives the Templates screen through Robolectric, opened from the main screen's Design tile, and
 * checks it against rows written straight into the app database. insertUser seeds user templates
 * the way the editor stores them, with real PNG files on disk. openTemplates reaches the screen as
 * the app does. page waits for the pager fragment's grid to fill, because loading happens off the
 * main thread. Clicks and long presses are then checked through the intents the screen starts, the
 * dialogs it shows, and what is left in the database and on disk afterwards.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.yanzm.mth.MaterialTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.component.ComponentInfo;
import app.component.TemplateItem;
import app.component.TextInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the Templates screen from the Design tile: tabs, built-in and user templates, delete, refresh. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Shared with insertUser; setUp obtains the singleton before any test seeds rows.
     */
    private PostlabDbHelper db;
    /**
     * Set by openTemplates; fragment, hint and nextForResult all read it, so each must run after
     * it.
     */
    private TemplatesActivity templates;
    /**
     * Numbers each insertUser call so that every template gets its own file names.
     */
    private int counter;

    @Before
    public void setUp() {
        // A bare Activity is started only as a context for getting the database singleton.
        db = PostlabDbHelper.getInstance(TestSupport.start(Activity.class, new Intent()));
    }

    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 30 by 40 pixel bitmap filled with one colour; any decodable PNG is enough for these
        // tests.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF8040C0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A template as the editor saves it: thumbnail, photo background, one frame with a photo, one text. */
    private int insertUser(List<File> files) throws Exception {
        // With the counter at 1, the files are Thumb_1, Background_1 and Sticker_1.
        counter++;
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File thumb = png(new File(pictures, "Thumbnail/Thumb_" + counter + ".png"));
        File background = png(new File(pictures, "Background/Background_" + counter + ".png"));
        File photo = png(new File(pictures, "Sticker/Sticker_" + counter + ".png"));
        // The caller's list receives all three files, so the delete test can check which of them
        // still exist afterwards.
        files.addAll(Arrays.asList(thumb, background, photo));
        TemplateItem template = new TemplateItem();
        template.setThumbUri(thumb.getAbsolutePath());
        template.setFrameUri("");
        template.setType("USER");
        template.setBgType("USER_IMAGE");
        template.setResAddress(background.getAbsolutePath());
        // insertTemplate returns a long row id, which is narrowed to int because the activity and
        // the other DAO calls use int ids.
        int id = (int) db.insertTemplate(template, null);
        ComponentInfo shape = new ComponentInfo();
        shape.setTemplateId(id);
        shape.setType("SHAPE");
        shape.setResId("sh_3");
        shape.setEditable("NotEdit");
        ComponentInfo image = new ComponentInfo();
        // The photo component is keyed to the frame's component id, not the template id, so the
        // delete test can check that it goes with its frame.
        image.setTemplateId((int) db.insertComponent(shape, null));
        image.setType("IMAGE");
        image.setResId(photo.getAbsolutePath());
        db.insertComponent(image, null);
        TextInfo text = new TextInfo();
        text.setTemplateId(id);
        text.setText("Hi");
        text.setEditable("Edit");
        text.setType("TEXT");
        db.insertText(text, null);
        return id;
    }

    private TemplatesActivity openTemplates() {
        // The screen is reached as a user would reach it: start the main screen, then tap Design.
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        TestSupport.click(main, R.id.lay_Design);
        // Robolectric only records the intent Design starts, so the activity is built by hand from
        // that same intent.
        templates = TestSupport.start(TemplatesActivity.class, TestSupport.nextStarted(main));
        return templates;
    }

    private Fragment fragment(int position) {
        // FragmentPagerAdapter tags each page as "android:switcher:" + pager id + ":" + position,
        // so only pages it has already created are found.
        return templates.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The grid of a page once it lists count templates. */
    private GridView page(int position, int count) {
        // The fragment and its view can appear after the pager settles, so the test waits for
        // both.
        TestSupport.waitFor(() -> fragment(position) != null && fragment(position).getView() != null);
        GridView grid = fragment(position).getView().findViewById(R.id.gridview);
        // The adapter may be set before the rows load, so the test waits for the exact count and
        // for at least one laid-out child, because callers click getChildAt.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() > 0);
        return grid;
    }

    private static int idAt(GridView grid, int position) {
        return ((TemplateItem) grid.getAdapter().getItem(position)).getTemplateId();
    }

    private static List<Integer> ids(GridView grid) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(idAt(grid, i));
        return ids;
    }

    private static List<Integer> ids(List<?> items) {
        List<Integer> ids = new ArrayList<>();
        for (Object item : items) ids.add(((TemplateItem) item).getTemplateId());
        return ids;
    }

    private String hint(int position) {
        View root = fragment(position).getView();
        // Returns null while the hint layout is hidden, so null means that no hint is shown.
        return root.findViewById(R.id.lay_dialog).getVisibility() == View.VISIBLE
                ? ((TextView) root.findViewById(R.id.txt_dialog)).getText().toString() : null;
    }

    private ShadowActivity.IntentForResult nextForResult() {
        // Peek does not consume the intent, so waiting leaves it for the get on the next line,
        // which removes it.
        TestSupport.waitFor(() -> shadowOf(templates).peekNextStartedActivityForResult() != null);
        return shadowOf(templates).getNextStartedActivityForResult();
    }

    /** Runs the picker the request opened: picks as many photos of the first folder as it asks for, then Done. */
    private List<Uri> pick(ShadowActivity.IntentForResult request) {
        ImagePickerActivity picker = TestSupport.start(ImagePickerActivity.class, request.intent);
        ListView folders = picker.findViewById(R.id.folder_grid);
        TestSupport.waitFor(() -> folders.getChildCount() > 0);
        // Opens the first folder listed, so the photos the test wrote must be the ones listed
        // there.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        GridView grid = picker.findViewById(R.id.gallery_grid);
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        // Clicks the first max photos, where max is the frame count the screen asked for. The
        // folder therefore needs at least that many, and a missing extra means none are clicked.
        for (int i = 0; i < request.intent.getIntExtra("max", 0); i++) grid.performItemClick(grid.getChildAt(i), i, 0);
        TestSupport.click(picker, R.id.picker_done);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker ran as a separate activity, so its OK result is fed back to the Templates
        // screen by hand, with no data intent.
        shadowOf(templates).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The static list the picker filled is returned, so the caller can compare it with what
        // the editor receives.
        return ImagePickerActivity.selectedImageUris;
    }

    @Test
    public void tabsAndPagesStayInStep() throws Exception {
        // The second insert gets the higher id, and the user page lists newest first, which makes
        // the expected order newer, older.
        int older = insertUser(new ArrayList<>());
        int newer = insertUser(new ArrayList<>());
        openTemplates();
        MaterialTabHost tabs = templates.findViewById(R.id.tabHost);
        ViewPager pager = templates.findViewById(R.id.pager);
        // The tab host is expected to hold exactly one child per page, in the same order as the
        // titles.
        assertEquals(3, tabs.getChildCount());
        int[] titles = {R.string.temp1, R.string.temp2, R.string.temp3};
        for (int i = 0; i < 3; i++) assertEquals(templates.getString(titles[i]), ((TextView) tabs.getChildAt(i)).getText().toString());

        GridView user = page(0, 2);
        assertEquals(Arrays.asList(newer, older), ids(user));
        assertEquals(templates.getString(R.string.DesignOptionsInstruction), hint(0));
        // Thumbnails load in the background, so the test waits for the first drawable rather than
        // checking it at once.
        TestSupport.waitFor(() -> ((ImageView) user.getChildAt(0).findViewById(R.id.thumbnail_image)).getDrawable() != null);

        // Clicking a tab must move the pager; setCurrentItem below checks the opposite direction.
        tabs.getChildAt(2).performClick();
        TestSupport.settle();
        assertEquals(2, pager.getCurrentItem());
        // Built-in pages must show the database's ascending order, matched id by id.
        List<?> defaults = db.getTemplatesByTypeAsc("DEFAULT");
        GridView def = page(2, defaults.size());
        assertEquals(ids(defaults), ids(def));
        TestSupport.waitFor(() -> ((ImageView) def.getChildAt(0).findViewById(R.id.thumbnail_image)).getDrawable() != null);

        pager.setCurrentItem(1);
        TestSupport.settle();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
        List<?> magazine = db.getTemplatesByTypeAsc("MAGAZINE");
        assertEquals(ids(magazine), ids(page(1, magazine.size())));
    }

    @Test
    public void emptyUserPageSaysSo() {
        openTemplates();
        // With no user templates the fragment still shows a hint, but with different text.
        TestSupport.waitFor(() -> fragment(0) != null && hint(0) != null);
        assertEquals(templates.getString(R.string.NoDesigns), hint(0));
        // No adapter is set when the list is empty, which is why page() cannot be used here.
        assertNull(((GridView) fragment(0).getView().findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void builtInTemplatesAskForOnePhotoPerFrame() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three photos in a public Pictures subfolder give the picker a folder to list. The
            // chosen built-in design must have at most three frames.
            png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip/" + i + ".png"));
        }
        openTemplates();
        ViewPager pager = templates.findViewById(R.id.pager);
        String[] categories = {"magazineTemplate", "defaultTemplate"};
        // Both arrays are indexed by tab - 1: tab 1 holds magazine designs and tab 2 default ones.
        String[] types = {"MAGAZINE", "DEFAULT"};
        for (int tab = 1; tab <= 2; tab++) {
            pager.setCurrentItem(tab);
            TestSupport.settle();
            GridView grid = page(tab, db.getTemplatesByTypeAsc(types[tab - 1]).size());
            // The second item is used, so position 1 must exist on both built-in pages.
            int id = idAt(grid, 1);
            grid.performItemClick(grid.getChildAt(1), 1, 0);

            ShadowActivity.IntentForResult picker = nextForResult();
            assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals(1056, picker.requestCode);
            // The picker is asked for exactly one photo per SHAPE component, meaning one per frame
            // of the design.
            assertEquals(db.countComponents(id, "SHAPE"), picker.intent.getIntExtra("max", 0));
            assertEquals("yes", picker.intent.getStringExtra("handleButton"));
            List<Uri> photos = pick(picker);

            ShadowActivity.IntentForResult editor = nextForResult();
            assertEquals(CreatePictureActivity.class.getName(), editor.intent.getComponent().getClassName());
            assertEquals(1124, editor.requestCode);
            assertEquals(categories[tab - 1], editor.intent.getStringExtra("categoryName"));
            assertEquals(id, editor.intent.getIntExtra("template_id", 0));
            assertEquals(photos, editor.intent.getParcelableArrayListExtra("arrayListUri"));
            // The number of photos picked must equal the frame count, which confirms the picker
            // honoured max.
            assertEquals(db.countComponents(id, "SHAPE"), photos.size());
        }
    }

    @Test
    public void userTemplateOpensAndDeletes() throws Exception {
        List<File> olderFiles = new ArrayList<>(), newerFiles = new ArrayList<>();
        int older = insertUser(olderFiles);
        int newer = insertUser(newerFiles);
        // The id of the newer template's frame component is kept so the test can later check that
        // the photo attached to it is deleted.
        int shape = ((ComponentInfo) db.getComponentsByType(newer, "SHAPE").get(0)).getCompId();
        openTemplates();
        GridView user = page(0, 2);

        // Position 0 is the newer template because the user page lists newest first.
        user.performItemClick(user.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult editor = nextForResult();
        assertEquals(CreatePictureActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1124, editor.requestCode);
        assertEquals("userTemplate", editor.intent.getStringExtra("categoryName"));
        assertEquals(newer, editor.intent.getIntExtra("template_id", 0));
        assertEquals("3:4", editor.intent.getStringExtra("ratio"));

        // The long-press dialog offers Open, Cancel and Delete. Open must start the same editor
        // request as a tap and close the dialog.
        Dialog options = longPress(user, 0);
        options.findViewById(R.id.open).performClick();
        ShadowActivity.IntentForResult opened = nextForResult();
        assertEquals(1124, opened.requestCode);
        assertEquals("userTemplate", opened.intent.getStringExtra("categoryName"));
        assertEquals(newer, opened.intent.getIntExtra("template_id", 0));
        assertFalse(options.isShowing());

        options = longPress(user, 0);
        options.findViewById(R.id.cancel).performClick();
        assertFalse(options.isShowing());

        longPress(user, 0).findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // On the confirm dialog, btn_ok carries the "no" text and btn_conti the "yes" text, so
        // clicking btn_ok must delete nothing.
        assertEquals(templates.getString(R.string.no), ((TextView) confirm.findViewById(R.id.btn_ok)).getText().toString());
        assertEquals(templates.getString(R.string.yes), ((TextView) confirm.findViewById(R.id.btn_conti)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList(newer, older), ids(db.getTemplatesByTypeDesc("USER")));

        // a built-in design's frame whose number equals the deleted template's keeps its photo
        assertEquals(1, db.getComponentsByType(newer, "IMAGE").size());
        longPress(user, 0).findViewById(R.id.delete).performClick();
        View yes = ShadowDialog.getLatestDialog().findViewById(R.id.btn_conti);
        assertTrue(yes.isShown());
        yes.performClick();
        assertEquals(Arrays.asList(older), ids(db.getTemplatesByTypeDesc("USER")));
        // Confirming with yes must remove the template row, its frames, the frames' photos and its
        // editable texts, while the older template is untouched.
        assertEquals(0, db.countComponents(newer, "SHAPE"));
        assertEquals(0, db.getComponentsByType(shape, "IMAGE").size());
        assertEquals(1, db.getComponentsByType(newer, "IMAGE").size());
        assertEquals(0, db.getTextsByEditable(newer, "Edit").size());
        // Only the deleted template's thumbnail, background and photo files are removed.
        for (File file : newerFiles) assertFalse(file.getName(), file.exists());
        for (File file : olderFiles) assertTrue(file.getName(), file.exists());
        // The grid reloads after a delete without the screen being reopened.
        assertEquals(Arrays.asList(older), ids(page(0, 1)));

        // deleting the last one empties the grid
        longPress(user, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_conti).performClick();
        // The grid empties and the hint returns only after a reload, so the test waits for both.
        TestSupport.waitFor(() -> user.getChildCount() == 0 && hint(0) != null);
        assertEquals(templates.getString(R.string.NoDesigns), hint(0));
    }

    private static Dialog longPress(GridView grid, int position) {
        // The listener is called directly instead of through a touch, and the dialog it opens is
        // then read back as the latest one shown.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        TestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void savedTemplateShowsFirstOnReturn() throws Exception {
        int older = insertUser(new ArrayList<>());
        openTemplates();
        ViewPager pager = templates.findViewById(R.id.pager);
        GridView user = page(0, 1);
        user.performItemClick(user.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult editor = nextForResult();
        // The test leaves page 0 so that returning from the editor must switch the pager back to
        // it.
        pager.setCurrentItem(2);
        TestSupport.settle();

        // The editor saves the design as a new template and flags the change.
        int saved = insertUser(new ArrayList<>());
        // commit writes the flag synchronously, so the screen sees it when the result arrives.
        PreferenceManager.getDefaultSharedPreferences(templates).edit().putBoolean("isChanged", true).commit();
        shadowOf(templates).receiveResult(editor.intent, Activity.RESULT_OK, null);
        TestSupport.settle();

        assertEquals(0, pager.getCurrentItem());
        assertTrue(((MaterialTabHost) templates.findViewById(R.id.tabHost)).getChildAt(0).isSelected());
        // The saved template has the highest id and is listed first.
        assertEquals(Arrays.asList(saved, older), ids(page(0, 2)));
        // The default of true makes this check fail if the key was only removed, so it proves the
        // screen wrote false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(templates).getBoolean("isChanged", true));
    }
}
