/*
 * Robolectric tests that drive the poster editor through its Done dialog and the screens after it.
 * They cover saving the canvas as a PNG and opening the share screen, the rating panels on that
 * screen, the saved-pictures list, saving a design as a user template and reopening it, and a
 * template save that fails. Most tests get an editor from fill, which writes solid-colour photos
 * and opens a template with them. Helpers then click Done and pick an option from the latest
 * dialog. The share intent's data URI is decoded back to a bitmap by read, so pixel checks compare
 * the written file with the views on screen. setUp makes sure the database exists and grants image
 * permission, and tearDown clears the subscription flag that one test sets on the shared
 * application.
 */
package com.torrolin.postlab;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.StickerView;
import app.component.TemplateItem;
import app.image.ErrorLogger;
import util.ImageSaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: save as picture and share, the saved pictures, save as template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SaveAndShareTest {

    /**
     * Photo i is filled with PHOTO_COLORS[i], so fill and photo take at most four photos; a fifth
     * index would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] PHOTO_COLORS = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN};
    /**
     * Expected pixel wherever no frame, sticker or watermark covers the canvas; it is also the
     * base value for the watermark darkening check.
     */
    private static final int TEMPLATE1_BG = 0xFFEA98B0; // template 1: COLOR -1402704

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The main screen creates the database on first start (the import needs an Activity).
        PostlabDbHelper.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).getTemplatesByTypeDesc("USER");
        // Granted before every test so a save goes straight through; the permission test denies it
        // again itself to see the request.
        TestSupport.grantImagePermission();
    }

    /**
     * The paid test sets the purchase on the shared application object, and the other tests expect
     * the unpaid watermark, so it is reset after each test.
     */
    @After
    public void tearDown() {
        ((PostLabApplication) app).billingDataSource.setPurchased(app.getString(R.string.monthly_subs), false);
    }

    @Test
    public void saveAsPictureWritesTheCanvasAsPngAndOpensShare() throws Exception {
        CreatePictureActivity editor = fill(1, 1);
        View canvas = editor.findViewById(R.id.main_rel);
        // The first frame of template 1; its centre must show the blue photo that photo(0) writes.
        View frame = ((ViewGroup) editor.findViewById(R.id.shape_rel)).getChildAt(0);
        View mark = editor.findViewById(R.id.watermark);

        // Done, then the picture option; returns the intent the editor started once the save
        // finishes.
        Intent share = savePicture(editor);

        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("CreatePicture", share.getStringExtra("from"));
        Bitmap png = read(editor, share.getData());
        // The PNG has the canvas's laid-out size, not a scaled size.
        assertEquals(canvas.getWidth(), png.getWidth());
        assertEquals(canvas.getHeight(), png.getHeight());
        // Compares the products within 4 px, e.g. a 1200 px wide canvas needs a height near 1600,
        // giving 4800 on both sides.
        assertEquals(4 * png.getWidth(), 3 * png.getHeight(), 4f); // 3:4
        assertEquals(TEMPLATE1_BG, png.getPixel(5, 5));
        // Frame coordinates are relative to the canvas, so getX plus half the width hits the
        // photo's centre in the PNG.
        assertEquals(Color.BLUE, png.getPixel((int) (frame.getX() + frame.getWidth() / 2), (int) (frame.getY() + frame.getHeight() / 2)));
        // unpaid: the watermark's #66000000 box darkens the background in the picture
        int marked = png.getPixel(mark.getLeft() + 3, mark.getTop() + 3);
        // A #66000000 overlay has alpha 0x66/0xFF = 0.4, so each channel keeps 0.6 of its value;
        // the tolerance of 2 absorbs rounding.
        assertEquals(Color.red(TEMPLATE1_BG) * 0.6, Color.red(marked), 2);
    }

    @Test
    public void pictureIsSavedOnlyAfterThePermissionAndWithoutWatermarkWhenPaid() throws Exception {
        ((PostLabApplication) app).billingDataSource.setPurchased(app.getString(R.string.monthly_subs), true);
        CreatePictureActivity editor = fill(1, 1);
        View mark = editor.findViewById(R.id.watermark);
        // Denied so that choosing the picture option has to ask first.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        TestSupport.click(editor, R.id.btn_done);
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        // Lets the option's click handler run and issue the permission request.
        TestSupport.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        // Robolectric also records the request as a started activity with this action; nextStarted
        // consumes it, so the peek below sees only later starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStarted(editor).getAction());
        assertNull(shadowOf(editor).peekNextStartedActivity()); // nothing saved yet

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Delivers the grant the way the system dialog would, and the pending save then runs and
        // starts the share screen.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Bitmap png = read(editor, shadowOf(editor).getNextStartedActivity().getData());
        // The same spot that the watermark darkens when unpaid now holds the plain background.
        assertEquals(TEMPLATE1_BG, png.getPixel(mark.getLeft() + 3, mark.getTop() + 3));
    }

    @Test
    public void shareScreenPreviewsTheSavedPictureAndSharesIt() throws Exception {
        CreatePictureActivity editor = fill(1, 1);
        Intent intent = savePicture(editor);
        Bitmap png = read(editor, intent.getData());
        // Opened with the editor's own intent, including the "from" extra that triggers the saved
        // notice.
        ShareActivity share = TestSupport.start(ShareActivity.class, intent);

        SubsamplingScaleImageView preview = share.findViewById(R.id.image);
        // The preview decodes in the background, so its source width stays 0 until loading ends.
        TestSupport.waitFor(() -> preview.getSWidth() > 0);
        assertEquals(png.getWidth(), preview.getSWidth());
        assertEquals(png.getHeight(), preview.getSHeight());

        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Your picture was saved to Pictures -> PostLab", ((TextView) notice.findViewById(R.id.msg)).getText().toString());
        // The notice only offers dismissal.
        assertEquals(View.GONE, notice.findViewById(R.id.yes).getVisibility());
        notice.findViewById(R.id.no).performClick();
        assertFalse(notice.isShowing());

        // Sharing goes through a chooser that wraps an ACTION_SEND carrying the saved URI as its
        // stream.
        TestSupport.click(share, R.id.share);
        Intent chooser = TestSupport.nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("PostLab", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(intent.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Made with PostLab. Create your own posters with it.", send.getStringExtra(Intent.EXTRA_TEXT));

        // The more button opens a store page as a plain view intent.
        TestSupport.click(share, R.id.more);
        assertEquals("https://play.google.com/store/apps/developer?id=Torrolin", TestSupport.nextStarted(share).getDataString());

        TestSupport.click(share, R.id.home);
        Intent home = TestSupport.nextStarted(share);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masked, so any other flags on the intent do not fail the check.
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(share.isFinishing());
    }

    @Test
    public void ratingPanelMarksTheChoiceLeadsToMailOrStoreAndThenShowsTheOtherPanel() throws Exception {
        // A file URI without "from", which is how the history screen opens a picture.
        Intent open = new Intent(app, ShareActivity.class).setData(Uri.fromFile(photo(0)));
        ShareActivity share = TestSupport.start(ShareActivity.class, open);
        assertNull(ShadowDialog.getLatestDialog()); // no "from": no saved notice
        assertEquals(View.GONE, share.findViewById(R.id.moreAppAd_rel).getVisibility());

        // Picking bad hides the instructions, swaps its icon and text colour and shows the bad
        // panel.
        TestSupport.click(share, R.id.lay_bad);
        assertEquals(View.GONE, share.findViewById(R.id.lay_instructions).getVisibility());
        assertIcon(share, R.id.img_b, R.drawable.bad_2);
        assertEquals(ContextCompat.getColor(share, R.color.green1), ((TextView) share.findViewById(R.id.txt_b)).getCurrentTextColor());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseBad).getVisibility());
        // A later excellent choice restores bad's icon and swaps which panel is visible.
        TestSupport.click(share, R.id.lay_excellent_Hide);
        assertIcon(share, R.id.img_b, R.drawable.bad);
        assertIcon(share, R.id.img_e, R.drawable.excellent_2);
        assertEquals(View.GONE, share.findViewById(R.id.lay_UseBad).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseExcellent).getVisibility());

        TestSupport.click(share, R.id.lay_TabBad);
        // The mail app is started for a result with request code 2299.
        ShadowActivity.IntentForResult mail = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(2299, mail.requestCode);
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        // The SENDTO URI's scheme-specific part holds the recipient, an empty cc, a subject with
        // the version, and the email_msg text as body.
        assertEquals("support@example.com?cc=&subject=PostLab V 1.5 8&body=" + app.getString(R.string.email_msg),
                mail.intent.getData().getSchemeSpecificPart());
        // The feedBack preference is written when the mail is launched, before any result comes
        // back.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feedBack", false));
        // Even a cancelled result hides the help panel and shows the other-apps panel.
        shadowOf(share).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, share.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.moreAppAd_rel).getVisibility());

        // The excellent tab opens the store listing for a result with the same code as the mail.
        TestSupport.click(share, R.id.lay_TabExcelent);
        ShadowActivity.IntentForResult store = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(2299, store.requestCode);
        assertEquals("https://play.google.com/store/apps/details?id=com.torrolin.postlab", store.intent.getDataString());

        // feedBack set: the next share screen starts with the other panel; without a mail app a toast
        ShareActivity again = TestSupport.start(ShareActivity.class, open);
        assertEquals(View.GONE, again.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.moreAppAd_rel).getVisibility());
        // From here startActivity fails for intents no activity resolves, so the mail intent
        // cannot start and the toast appears instead.
        shadowOf(app).checkActivities(true);
        TestSupport.click(again, R.id.lay_TabGood);
        assertEquals("No e-mail app found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPicturesAreListedNewestFirstAndOpenInShare() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class));
        TestSupport.click(main, R.id.lay_picture);
        // Built with a controller so the test can pause and resume it, which reloads the list.
        ActivityController<SavedHistoryActivity> controller =
                Robolectric.buildActivity(SavedHistoryActivity.class, TestSupport.nextStarted(main)).setup();
        SavedHistoryActivity history = controller.get();
        GridView grid = history.findViewById(R.id.history_grid);
        // Nothing saved yet: empty adapter and the empty view shown.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_empty).getVisibility());

        // what "Save as picture" writes (ImageSaver.saveToGallery), twice
        ImageSaver.SaveResult older = saveToGallery(Color.RED);
        // Backdated by a minute, so ordering by modification time is fixed even if both saves land
        // within the same millisecond.
        assertTrue(older.savedFile.setLastModified(System.currentTimeMillis() - 60000));
        ImageSaver.SaveResult newer = saveToGallery(Color.GREEN);
        // The list is read again on resume and loaded off the main thread, hence the settle.
        controller.pause().resume();
        TestSupport.settle();

        assertEquals(View.GONE, history.findViewById(R.id.history_empty).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Adapter items are file URIs, newest first.
        assertEquals(Uri.fromFile(newer.savedFile), grid.getAdapter().getItem(0));
        assertEquals(Uri.fromFile(older.savedFile), grid.getAdapter().getItem(1));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = TestSupport.nextStarted(history);
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(newer.savedFile), open.getData());
        // No "from", so the share screen shows no saved notice.
        assertFalse(open.hasExtra("from"));
    }

    @Test
    public void saveAsTemplateWritesTheDesignAndReopeningItRestoresTheLayers() throws Exception {
        // Template 4 with four photos, one per frame.
        CreatePictureActivity editor = fill(4, 4);
        View canvas = editor.findViewById(R.id.main_rel);
        ViewGroup frames = editor.findViewById(R.id.shape_rel);

        Dialog saved = saveAsTemplate(editor);
        assertEquals(app.getString(R.string.save_msg), ((TextView) saved.findViewById(R.id.msg)).getText().toString());
        saved.findViewById(R.id.no).performClick();
        // After the first save of a freshly opened template, isChanged stays false; the second
        // save at the end of this test sets it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isChanged", false)); // "selectTemplate"

        PostlabDbHelper db = PostlabDbHelper.getInstance(app);
        ArrayList<?> users = db.getTemplatesByTypeDesc("USER");
        assertEquals(1, users.size());
        TemplateItem design = (TemplateItem) users.get(0);
        assertEquals("COLOR", design.getBgType());
        // The background colour is stored as a decimal int string.
        assertEquals("-2320150", design.getResAddress());
        assertEquals(canvas.getWidth(), design.getWidth());
        // The thumbnail is written at the canvas's full height.
        Bitmap thumb = BitmapFactory.decodeFile(design.getThumbUri());
        assertEquals(canvas.getHeight(), thumb.getHeight());
        // Shapes hang off the template id, and each shape's image hangs off that shape's component
        // id.
        ArrayList<?> shapes = db.getComponentsByType(design.getTemplateId(), "SHAPE");
        assertEquals(4, shapes.size());
        for (int i = 0; i < 4; i++) {
            ComponentInfo shape = (ComponentInfo) shapes.get(i);
            assertEquals("sh_3", shape.getResId());
            // Stored positions match the on-screen frames within half a pixel.
            assertEquals(frames.getChildAt(i).getX(), shape.getPosX(), 0.5f);
            ArrayList<?> images = db.getComponentsByType(shape.getCompId(), "IMAGE");
            assertEquals(1, images.size());
            // The image's resId is a file path; its colour shows each frame kept its own photo in
            // order.
            Bitmap photo = BitmapFactory.decodeFile(((ComponentInfo) images.get(0)).getResId());
            assertEquals(PHOTO_COLORS[i], photo.getPixel(10, 10));
        }
        ArrayList<?> stickers = db.getComponentsByType(design.getTemplateId(), "STICKER");
        assertEquals(1, stickers.size());
        assertEquals("love_3", ((ComponentInfo) stickers.get(0)).getResId());
        // Both texts of the design are stored as editable.
        assertEquals(2, db.getTextsByEditable(design.getTemplateId(), "Edit").size());

        // reopened from the user tab of the templates screen
        TemplatesActivity templates = TestSupport.start(TemplatesActivity.class, new Intent(app, TemplatesActivity.class));
        ViewPager pager = templates.findViewById(R.id.pager);
        // The user page loads in the background; wait until its grid shows exactly the one saved
        // design.
        TestSupport.waitFor(() -> userGrid(pager) != null);
        GridView grid = userGrid(pager);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Opening a design starts the editor for a result with request code 1124.
        ShadowActivity.IntentForResult open = shadowOf(templates).getNextStartedActivityForResult();
        assertEquals(1124, open.requestCode);
        assertEquals("userTemplate", open.intent.getStringExtra("categoryName"));
        CreatePictureActivity reopened = TestSupport.start(CreatePictureActivity.class, open.intent);
        ViewGroup restored = reopened.findViewById(R.id.shape_rel);
        // Frames are rebuilt in the background from the stored components.
        TestSupport.waitFor(() -> TestSupport.countChildren(restored, ComponentView.class) == 4);
        TestSupport.settle();
        for (int i = 0; i < 4; i++) {
            View frame = restored.getChildAt(i);
            // Restored positions match the originals within one pixel.
            assertEquals(frames.getChildAt(i).getX(), frame.getX(), 1f);
            assertEquals(frames.getChildAt(i).getY(), frame.getY(), 1f);
            ImageView photo = (ImageView) ((ViewGroup) frame).getChildAt(0);
            assertEquals(PHOTO_COLORS[i], ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10));
        }
        // Layer order is sticker first, then the two texts.
        ViewGroup layers = reopened.findViewById(R.id.txt_stkr_rel);
        assertEquals("love_3", ((StickerView) layers.getChildAt(0)).getComponentInfo().getResId());
        assertEquals("Best Moments", ((ComponentRepository) layers.getChildAt(1)).getTextInfo().getText());
        assertEquals("2024", ((ComponentRepository) layers.getChildAt(2)).getTextInfo().getText());

        // saving the reopened design again: a second user design, the list refreshed, isChanged set
        saveAsTemplate(reopened).findViewById(R.id.no).performClick();
        assertEquals(2, db.getTemplatesByTypeDesc("USER").size());
        // The editor's own design list is refreshed to include both saves.
        assertEquals(2, ((RecyclerView) reopened.findViewById(R.id.design_recyclerview)).getAdapter().getItemCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isChanged", false));
    }

    @Test
    public void aFailedTemplateSaveSaysSo() throws Exception {
        CreatePictureActivity editor = fill(1, 1);
        // a file where the thumbnail folder goes, so the thumbnail cannot be written
        File pictures = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        assertTrue(new File(pictures, "Thumbnail").createNewFile());
        // Checked so the click lands on a button that is really on screen.
        assertTrue(editor.findViewById(R.id.btn_done).isShown());
        TestSupport.click(editor, R.id.btn_done);
        // In the Done options dialog, the view with id delete is the save-as-template option.
        View asTemplate = ShadowDialog.getLatestDialog().findViewById(R.id.delete);
        assertTrue(asTemplate.isShown());
        asTemplate.performClick();
        // The error toast comes from background work, so the test waits for it.
        TestSupport.waitFor(() -> app.getString(R.string.save_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed save stores no design.
        assertEquals(0, PostlabDbHelper.getInstance(app).getTemplatesByTypeDesc("USER").size());
    }

    /** The editor as New poster opens it, each frame filled with a photo of its own colour. */
    private CreatePictureActivity fill(int templateId, int photos) throws Exception {
        File[] files = new File[photos];
        for (int i = 0; i < photos; i++) files[i] = photo(i);
        CreatePictureActivity editor = TestSupport.openEditor(templateId, files);
        ViewGroup frames = editor.findViewById(R.id.shape_rel);
        // Frames are added in the background; wait until one exists per photo.
        TestSupport.waitFor(() -> TestSupport.countChildren(frames, ComponentView.class) == photos);
        TestSupport.settle();
        return editor;
    }

    private static File photo(int i) throws Exception {
        // A 400×300 PNG named p0.png, p1.png and so on under Pictures/Trip, in colour
        // PHOTO_COLORS[i].
        return TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "p" + i + ".png", 400, 300, PHOTO_COLORS[i]);
    }

    private static Intent savePicture(CreatePictureActivity editor) {
        TestSupport.click(editor, R.id.btn_done);
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        // The save runs in the background, and the share intent is the next activity started.
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Done → "save as template"; returns the "saved" dialog once it shows. */
    private static Dialog saveAsTemplate(CreatePictureActivity editor) {
        TestSupport.click(editor, R.id.btn_done);
        Dialog options = ShadowDialog.getLatestDialog();
        // The option with id delete saves as template.
        options.findViewById(R.id.delete).performClick();
        // Waits for a new dialog that is showing and has a msg view, so the options dialog, or any
        // other dialog shown in between without that view, is not returned.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != options && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    private ImageSaver.SaveResult saveToGallery(int color) {
        // A small solid bitmap, enough to tell the two saves apart by colour.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // nanoTime keeps the two file names distinct.
        return ImageSaver.saveToGallery(app, bitmap, "Photo_" + System.nanoTime() + ".png", "PostLab", new ErrorLogger());
    }

    private static Bitmap read(Context context, Uri uri) throws Exception {
        // The stream is closed after decoding; decodeStream returns null if the data is not an
        // image.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The grid of the first (user) page once it lists one design. */
    private static GridView userGrid(ViewPager pager) {
        // The pager's first child is the user page.
        GridView grid = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.gridview);
        // Returns null until the adapter is set, holds one item and has laid out one child view,
        // so performItemClick has a view to click.
        return grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1 ? grid : null;
    }

    private static void assertIcon(Activity activity, int viewId, int drawableId) {
        // Drawables from the same resource share a constant state, so this checks the background
        // came from that resource.
        assertEquals(ContextCompat.getDrawable(activity, drawableId).getConstantState(),
                activity.findViewById(viewId).getBackground().getConstantState());
    }
}
