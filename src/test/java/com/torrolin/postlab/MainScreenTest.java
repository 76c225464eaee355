/*
 * Robolectric tests for the launcher screen: a first start imports the bundled templates, a start
 * over a seeded database migrates old files or reports the files it cannot find, and the back
 * dialog, the tiles and the image permission flow launch the expected intents and dialogs. Each
 * test calls launch, which blocks until the loading text is gone and the bottom bar shows, so all
 * startup work has finished before any check. The migration tests seed state through
 * existingDatabase and insertUser before launching.
 */
package com.torrolin.postlab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import app.component.ComponentInfo;
import app.component.TemplateItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the launcher screen, from an empty install and from installs with files to migrate. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Starts the activity with the launcher intent and waits until the loading text is gone and
     * the bottom bar is visible, which marks the end of startup.
     */
    private static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.txt_load).getVisibility() == View.GONE);
        return activity;
    }

    private static PostlabDbHelper existingDatabase() {
        // A plain activity only provides a context for the preferences and the database helper.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // Marks the import as already done, the value the first-start test finds after launch, so
        // the launch treats the install as an existing one.
        PreferenceManager.getDefaultSharedPreferences(any).edit().putBoolean("PerformDBOpration", true).commit();
        return PostlabDbHelper.getInstance(any);
    }

    /**
     * Inserts a USER template with an empty frame path and returns its row id, narrowed from the
     * insert's long.
     */
    private static int insertUser(PostlabDbHelper db, String thumb, String bgType, String background) {
        TemplateItem template = new TemplateItem();
        template.setThumbUri(thumb);
        template.setFrameUri("");
        template.setType("USER");
        template.setBgType(bgType);
        template.setResAddress(background);
        return (int) db.insertTemplate(template, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartImportsTemplatesAndShowsTheTiles() {
        PostLabApplication app = (PostLabApplication) RuntimeEnvironment.getApplication();
        // The application object creates the billing and ad fields before any activity starts.
        assertNotNull(app.billingDataSource);
        assertNotNull(app.adManager);

        MainActivity activity = launch();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PerformDBOpration", false));
        PostlabDbHelper db = PostlabDbHelper.getInstance(activity);
        // A first start imports six MAGAZINE and six DEFAULT templates.
        assertEquals(6, db.getTemplatesByTypeAsc("MAGAZINE").size());
        assertEquals(6, db.getTemplatesByTypeAsc("DEFAULT").size());
        View icon = activity.findViewById(R.id.appicon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The app icon is sized to a positive square.
        assertTrue(icon.getLayoutParams().width > 0);
        assertEquals(icon.getLayoutParams().width, icon.getLayoutParams().height);
        // The app name and tiles show only after two seconds on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_appName).getVisibility());
        for (int id : new int[]{R.id.lay_NewPoster, R.id.lay_Design, R.id.lay_picture, R.id.lay_More}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("V 1.5", text(activity, R.id.version_name_tv));
        assertEquals(activity.getString(R.string.inapp_tittle), text(activity, R.id.txtgo_peremium));
    }

    @Test
    public void oldFilesAreCopiedRewrittenAndRemoved() throws Exception {
        PostlabDbHelper db = existingDatabase();
        // The old thumbnail lives under DCIM/PostLab/.data; the background file next to it is
        // never written.
        File old = TestSupport.writePhoto(Environment.DIRECTORY_DCIM + "/PostLab/.data", "Thumb_1.png", 20, 10, 0xFF00FF00);
        File gone = new File(old.getParentFile(), "Background_1.png");
        int id = insertUser(db, old.getAbsolutePath(), "USER_IMAGE", gone.getAbsolutePath());

        MainActivity activity = launch();

        // The copy goes to the app's own pictures folder under Thumbnail, with the same file name.
        File copy = new File(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Thumbnail"), "Thumb_1.png");
        assertTrue(copy.exists());
        TemplateItem row = db.getTemplate(id);
        assertEquals(copy.getAbsolutePath(), row.getThumbUri());
        // The background path, whose file never existed, is stored as empty.
        assertEquals("", row.getResAddress());
        assertFalse(old.exists());
        // The progress text ends at 100%, and no report dialog is shown.
        assertTrue(text(activity, R.id.txt_load).endsWith("100%"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMissingFileKeepsTheOriginalsAndReportsByMail() throws Exception {
        PostlabDbHelper db = existingDatabase();
        // This template's background is a colour, so its only file is the thumbnail.
        File old = TestSupport.writePhoto(Environment.DIRECTORY_DCIM + "/PostLab/.data", "Thumb_1.png", 20, 10, 0xFF00FF00);
        insertUser(db, old.getAbsolutePath(), "COLOR", "");
        ComponentInfo sticker = new ComponentInfo();
        sticker.setType("IMAGE");
        // The sticker's file is never created, which makes the migration fail.
        String missing = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PostLab/1data/Sticker_1.png").getAbsolutePath();
        sticker.setResId(missing);
        db.insertComponent(sticker, null);

        MainActivity activity = launch();

        // After the failure the original thumbnail is kept.
        assertTrue(old.exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.migrate_message), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals(activity.getString(R.string.report_issue_file), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertEquals(activity.getString(R.string.report), ((TextView) dialog.findViewById(R.id.btn_conti)).getText().toString());

        assertTrue(dialog.findViewById(R.id.btn_conti).isShown());
        // The report button opens a mail draft to the configured address.
        dialog.findViewById(R.id.btn_conti).performClick();
        Intent mail = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.email_id)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body gives the count of failed files, 1 here, and the missing file's path.
        assertTrue(body, body.contains("Files Migrating UnSuccessful 1"));
        assertTrue(body, body.contains(missing));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // yes closes the dialog and keeps the activity.
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        // no ends the process with System.exit(0); a security manager turns that exit into an
        // exception the test can catch.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            again.findViewById(R.id.no).performClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored even when no exit happened.
            System.setSecurityManager(before);
        }
        // The activity is already finishing before the exit call.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAndPrivacyOpenTheirPages() {
        MainActivity activity = launch();
        TestSupport.click(activity, R.id.lay_More);
        Intent store = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The More tile opens the store's developer page for the name in dev_name.
        assertEquals("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.dev_name), store.getDataString());

        TestSupport.click(activity, R.id.privacypolicy);
        Intent privacy = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy), privacy.getDataString());
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        TestSupport.click(activity, R.id.lay_Design);
        Intent templates = TestSupport.nextStarted(activity);
        assertEquals(TemplatesActivity.class.getName(), templates.getComponent().getClassName());
        // Design opens the templates screen with no extras, the same state the frame maker tests
        // start from.
        assertNull(templates.getExtras());

        TestSupport.click(activity, R.id.go_peremium);
        ShadowActivity.IntentForResult premium = shadow.getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // Premium is started with request code 1111 and showRewardVideoDialog set to false.
        assertEquals(1111, premium.requestCode);
        assertFalse(premium.intent.getBooleanExtra("showRewardVideoDialog", true));
    }

    @Test
    public void newPosterAsksForPhotosThenOpensThePicker() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        TestSupport.click(activity, R.id.lay_NewPoster);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        // The permission request itself is recorded as a started activity with the
        // REQUEST_PERMISSIONS action; nothing else is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        TestSupport.grantImagePermission();
        // A result of 0 is PERMISSION_GRANTED, so the picker opens next.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1024, picker.requestCode);
        // The picker allows up to five images and gets handleButton set to no.
        assertEquals(5, picker.intent.getIntExtra("max", 0));
        assertEquals("no", picker.intent.getStringExtra("handleButton"));

        // With the permission now granted, the saved-pictures tile opens the history screen at
        // once.
        TestSupport.click(activity, R.id.lay_picture);
        assertEquals(SavedHistoryActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void rationaleDialogComesBeforeTheRequest() {
        MainActivity activity = launch();
        // With a rationale required, the tap shows an explanation dialog before any request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);

        TestSupport.click(activity, R.id.lay_picture);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Its positive button makes the actual permission request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);

        TestSupport.grantImagePermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        // After the grant, the history screen opens.
        assertEquals(SavedHistoryActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
    }
}
