/*
 * Runs the app's launch menu. On creation it sets up ad consent and a banner unless a subscription
 * is active, registers the permission launchers and checks for the app's database file. If the
 * file exists, MigrateTask copies each asset file the database lists into the app's external
 * Pictures folder on a background thread and rewrites the stored paths. It deletes the originals
 * only when every item succeeded, and reports failures in a dialog that can send an email report.
 * After migration, or straight away when no database file exists, the four menu tiles slide in.
 * Tile clicks check the image permission first, and a picked image list flows through
 * onActivityResult into SelectDesignActivity.
 */
package com.torrolin.postlab;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ads.AdBannerHolder;

import app.image.ErrorLogger;
import app.image.FontUtils;
import app.image.MigrationResult;
import util.DisplayUtils;
import util.PermissionHelper;

/**
 * Serves as the click listener for the four menu tiles and the privacy entry; onClick dispatches
 * on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Typeface regularFont, boldFont;
    /**
     * Default shared preferences; here they only hold the one-time "PerformDBOpration" flag read
     * in onCreate.
     */
    SharedPreferences prefs;

    private RelativeLayout posterLayout, designLayout, pictureLayout, moreLayout, parentLayout,
            bottomLayout;
    private TextView loadText, versionText;
    ProgressBar progressBar;
    RelativeLayout topLayout, logoLayout;
    ImageView appIcon;
    TextView appNameText, premiumText;
    /**
     * Starts false and turns true once a permission result or the picture tile has shown the
     * custom permission dialog; it is passed to PermissionHelper.showPermissionDialog on each
     * later call.
     */
    private boolean permissionRequested;
    /**
     * Both launchers deliver their results to handleGalleryPermission and handlePicturePermission,
     * which decide between opening the target screen and asking again.
     */
    private ActivityResultLauncher<String[]> galleryLauncher, pictureLauncher;
    /**
     * Matched in onActivityResult to refresh the ad manager's premium state after PremiumActivity
     * returns; 1024 is used for the image picker.
     */
    private final int premiumRequestCode = 1111;
    /**
     * After a pick this refers to the same list object as ImagePickerActivity.selectedImageUris,
     * not a copy.
     */
    ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Stays null when the Application object is not a PostLabApplication; every ad and
     * subscription call below checks for null before using it.
     */
    private PostLabApplication application = null;
    /**
     * Null when there is no application, and set back to null in onResume once a subscription is
     * active, so onPause and onDestroy then skip it.
     */
    private AdBannerHolder adHelper = null;

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so back never closes the activity directly;
        // only the exit dialog's "no" button does.
        showExitDialog();
    }

    /**
     * The result map is ignored; the permission is checked again through PermissionHelper. Access
     * opens the picker, while a denial shows the custom dialog, which can relaunch galleryLauncher
     * and so come back here.
     */
    private void handleGalleryPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.IMAGE)) {
            openImagePicker();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, galleryLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Same flow as handleGalleryPermission, but a grant opens SavedHistoryActivity and a retry
     * goes through pictureLauncher.
     */
    private void handlePicturePermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.IMAGE)) {
            openSavedHistory();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, pictureLauncher);
            permissionRequested = true;
        }
    }

    private void openImagePicker() {
        final Intent imagePickerIntent = new Intent(this, ImagePickerActivity.class);
        imagePickerIntent.putExtra("max", 5); // maximum number of photos to pick
        imagePickerIntent.putExtra("handleButton", "no");
        // Request code 1024 is the one onActivityResult matches to read the selection and open
        // SelectDesignActivity.
        startActivityForResult(imagePickerIntent, 1024);
    }

    private void openSavedHistory() {
        final Intent savedHistoryIntent = new Intent(this, SavedHistoryActivity.class);
        startActivity(savedHistoryIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        if (getApplication() instanceof PostLabApplication) {
            application = (PostLabApplication) getApplication();
        }

        if (application != null) {
            // Sets the premium flag before the consent request and banner creation below, which
            // use the same ad manager.
            application.adManager.setPremium(application.hasActiveSubscription());
        }
        // Consent is requested only for users without an active subscription. When the consent SDK
        // says privacy options are required, the privacy entry is relabelled, and onClick then
        // opens the options form instead of the policy page.
        if (application != null && !application.hasActiveSubscription()) {
            application.adManager.requestConsent(this);
            if (application.adManager.isPrivacyOptionsRequired()) {
                TextView privacyButton = (TextView) findViewById(R.id.privacypolicy);
                privacyButton.setText(R.string.privacy_settings);
            }
        }

        if (application != null) {
            adHelper = application.adManager.createBanner((ViewGroup) findViewById(R.id.ad_container));
        }
        // Activity result launchers must be registered before the activity reaches STARTED, so
        // both are created here and not inside the click handlers.
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> handleGalleryPermission(result)
        );

        pictureLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> handlePicturePermission(result)
        );
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boldFont = FontUtils.getBoldTypeface(this);
        regularFont = FontUtils.getTypeface(this);

        posterLayout = findViewById(R.id.lay_NewPoster);
        designLayout = findViewById(R.id.lay_Design);
        pictureLayout = findViewById(R.id.lay_picture);
        moreLayout = findViewById(R.id.lay_More);
        parentLayout = findViewById(R.id.parent_lay);
        bottomLayout = findViewById(R.id.bottom_layout);

        loadText = findViewById(R.id.txt_load);
        versionText = findViewById(R.id.version_name_tv);
        loadText.setTypeface(regularFont);
        versionText.setTypeface(regularFont);

        String versionName = "1.5";
        // Shows as "V 1.5".
        versionText.setText(String.format("V %s", versionName));

        progressBar = findViewById(R.id.progressBar2);

        posterLayout.setOnClickListener(this);
        designLayout.setOnClickListener(this);
        pictureLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        findViewById(R.id.privacypolicy).setOnClickListener(this);

        topLayout = findViewById(R.id.topLayout);
        logoLayout = findViewById(R.id.layoutlogo);
        appIcon = findViewById(R.id.appicon);
        appNameText = findViewById(R.id.txt_appName);
        premiumText = findViewById(R.id.txtgo_peremium);
        premiumText.setTypeface(regularFont);
        appNameText.setTypeface(FontUtils.getTitleFont(this));
        // One-time step guarded by a preference flag. The flag is written with commit,
        // synchronously, only after the template query succeeds. An exception leaves it false, so
        // the query is tried again on the next launch.
        if (!prefs.getBoolean("PerformDBOpration", false)) {
            try {
                PostlabDbHelper dbHelper = PostlabDbHelper.getInstance(this);
                final ArrayList templateIds = dbHelper.getTemplatesByTypeDesc("USER");
                // The helper is closed straight after the single query it serves.
                dbHelper.close();
                Log.e("DB Opration", "No. of TEMPLATES: " + templateIds.size());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("PerformDBOpration", true);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
                Log.e("DB Opration", "Unsuccessful");
            }
        }
        // initLayout ends by calling checkDatabase, which either starts the migration or reveals
        // the menu at once.
        initLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or premium screen changes nothing here.
        if (resultCode == RESULT_OK) {
            if (data != null || requestCode == 1024)
                if (requestCode == 1024) {
                    // The picker hands back its selection through the static
                    // ImagePickerActivity.selectedImageUris, not the result intent. That is why
                    // request 1024 proceeds even when data is null.
                    selectedUris = ImagePickerActivity.selectedImageUris;
                    final Intent selectDesignIntent = new Intent(MainActivity.this, SelectDesignActivity.class);
                    // SelectDesignActivity receives the Uri list as a parcelable array list under
                    // "arrayListUri".
                    selectDesignIntent.putParcelableArrayListExtra("arrayListUri", selectedUris);
                    startActivity(selectDesignIntent);
                }
            // Only switches premium on when a subscription is now active; a missing subscription
            // leaves the ad manager as it was.
            if (requestCode == premiumRequestCode) {
                if (application != null && application.hasActiveSubscription()) {
                    application.adManager.setPremium(application.hasActiveSubscription());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null after a premium removal in onResume or when there is no application, hence the
        // check.
        if (adHelper != null) {
            adHelper.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an image pick, selectedUris is the same list object as
        // ImagePickerActivity.selectedImageUris, so this also empties that static list.
        selectedUris.clear();
        FontUtils.clearCache();
        // With an active subscription the banner is removed and the reference dropped for good in
        // this activity, so later pause, resume and destroy calls skip it; otherwise the existing
        // banner resumes.
        if (application != null && application.hasActiveSubscription()) {
            if (adHelper != null) {
                adHelper.remove();
                adHelper = null;
            }
        } else {
            if (adHelper != null) {
                adHelper.resume();
            }
        }
        // The premium entry reads as purchase management for subscribers and as the in-app offer
        // otherwise, refreshed on every resume.
        if (application != null && application.hasActiveSubscription()) {
            premiumText.setText(getResources().getString(R.string.manage_purchase));
        } else {
            premiumText.setText(getResources().getString(R.string.inapp_tittle));
        }
    }

    private void initLayout() {
        // Posted so it runs after layout, when topLayout has a real height; read during onCreate,
        // the height would still be 0.
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                // The icon becomes a square half the top area's height; a 400 px tall topLayout
                // gives a 200 x 200 px icon.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(topLayout.getHeight() / 2, topLayout.getHeight() / 2);
                appIcon.setLayoutParams(layoutParams);
                appIcon.setVisibility(View.VISIBLE);
                // Posted again so the icon is laid out at its new size before showAppIcon starts
                // the scale animation on it.
                appIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        showAppIcon();
                    }
                });
            }
        });

        View premiumButton = findViewById(R.id.go_peremium);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent premiumSettingsIntent = new Intent(MainActivity.this, PremiumActivity.class);
                premiumSettingsIntent.putExtra("showRewardVideoDialog", false);
                // Started for a result with premiumRequestCode, so onActivityResult can pick up a
                // purchase made there.
                startActivityForResult(premiumSettingsIntent, premiumRequestCode);
            }
        });

        // Runs during onCreate, so the database check and any migration happen on every creation
        // of this activity.
        checkDatabase();
    }

    private void showAppIcon() {
        // The name text becomes visible here together with the icon, and both then scale in at
        // once.
        appIcon.setVisibility(View.VISIBLE);
        appNameText.setVisibility(View.VISIBLE);
        scaleInView(appIcon);
        scaleInView(appNameText);
    }

    /**
     * Raw AsyncTask that moves asset files out of their old storage paths. onPreExecute hides the
     * menu on the UI thread, migrateFiles runs in the background, and onPostExecute shows the
     * summary and then reveals the menu.
     */
    public class MigrateTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            // The menu and bottom bar stay hidden until showMigrationResult brings them back.
            parentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadText.setVisibility(View.VISIBLE);
            loadText.setText(String.format("%s..", getResources().getString(R.string.migrate_complete)));
        }

        /**
         * Gathers the three asset lists from the database and migrates them one by one. It
         * collects one MigrationResult per item, or a single entry when there is nothing to move
         * or the whole pass throws. The params are not read.
         */
        protected ArrayList migrateFiles(String... params) {
            ArrayList<MigrationResult> results = new ArrayList<>();
            try {
                PostlabDbHelper databaseHelper = PostlabDbHelper.getInstance(MainActivity.this);
                ArrayList<AssetInfo> thumbItems = databaseHelper.getThumbPaths();
                ArrayList<AssetInfo> templateResItems = databaseHelper.getTemplateResPaths();
                ArrayList<AssetInfo> stickerItems = databaseHelper.getStickerPaths();
                int totalItems = (thumbItems.size() + templateResItems.size()) + stickerItems.size();
                // Each item adds an equal share of 100; with 4 items each adds 25, so the label
                // reads 25, 50, 75 and then 100 percent.
                float percentPerItem = totalItems > 0 ? 100f / totalItems : 100f;
                if (totalItems == 0) {
                    // An empty database yields one successful entry, so no error dialog appears
                    // and the menu simply slides in.
                    results.add(new MigrationResult("", true, getString(R.string.no_transfer_found), ""));
                } else {
                    int itemsMigrated = 0;
                    int successfulItems = 0;
                    MigrationResult migrationResult;
                    // Items are processed in this order: thumbnails, then template resources, then
                    // stickers.
                    ArrayList<AssetInfo> allAssets = new ArrayList();
                    allAssets.addAll(thumbItems);
                    allAssets.addAll(templateResItems);
                    allAssets.addAll(stickerItems);
                    for (AssetInfo assetInfo : allAssets) {
                        migrationResult = migrateItem(assetInfo);
                        itemsMigrated++;
                        // Copied into a final local so the Runnable below can capture this item's
                        // value.
                        final int loadPercent = (int) (itemsMigrated * percentPerItem);
                        // migrateFiles runs on the background thread, so the label is updated
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadText.setText(String.format("%s.. " + loadPercent + "%%", getResources().getString(R.string.migrate_complete)));
                            }
                        });
                        if (migrationResult.success) {
                            successfulItems++;
                        }
                        results.add(migrationResult);
                    }
                    // Originals are deleted only when every item reported success. A single
                    // failure leaves all old files in place, so a later launch can migrate them
                    // again.
                    if (successfulItems == allAssets.size()) {
                        for (AssetInfo item : allAssets) {
                            deleteOldFile(item.getPath());
                        }
                    }
                    databaseHelper.close();
                }
            } catch (Exception | Error ex) {
                ex.printStackTrace();
                new ErrorLogger().log(ex, "Exception");
                results.add(new MigrationResult("", false, ex.getMessage(), ""));
            }
            return results;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // checkDatabase calls execute(new String[0]); that String[] becomes the varargs array
            // itself, so this cast succeeds.
            return migrateFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so the dialog and layout changes in showMigrationResult are
            // allowed here.
            showMigrationResult((ArrayList) result);
        }

        /**
         * Counts successes and failures. Only the first failure of each of four asset kinds is
         * written out in detail, so the report stays short even when hundreds of files fail.
         */
        protected void showMigrationResult(ArrayList results) {
            boolean isMasterThumbLogged = false,
                    isTemplateThumbLogged = false, isTemplatePathLogged = false, isStickerPathLogged = false;
            StringBuilder migrationResultMessage = new StringBuilder();
            int successfulMigrations = 0, failedMigrations = 0;
            for (Iterator i = results.iterator(); i.hasNext(); ) {
                MigrationResult migrationResult = (MigrationResult) i.next();
                if (migrationResult.success) {
                    successfulMigrations++;
                } else {
                    failedMigrations++;
                    if (migrationResult.type.equals(AssetInfo.AssetKind.TEMPLATE_MASTER_THUMB.name()) && !isMasterThumbLogged) {
                        migrationResultMessage.append("\n");
                        migrationResultMessage.append(" DataPath ");
                        migrationResultMessage.append(migrationResult.path);
                        migrationResultMessage.append(" MigrateSuccessful ");
                        migrationResultMessage.append(migrationResult.success);
                        migrationResultMessage.append(" Message ");
                        migrationResultMessage.append(migrationResult.message);
                        migrationResultMessage.append(" Type ");
                        migrationResultMessage.append(migrationResult.type);
                        isMasterThumbLogged = true;
                    } else if (migrationResult.type.equals(AssetInfo.AssetKind.TEMPLATE_INFO_THUMB.name()) && !isTemplateThumbLogged) {
                        migrationResultMessage.append("\n");
                        migrationResultMessage.append(" DataPath ");
                        migrationResultMessage.append(migrationResult.path);
                        migrationResultMessage.append(" MigrateSuccessful ");
                        migrationResultMessage.append(migrationResult.success);
                        migrationResultMessage.append(" Message ");
                        migrationResultMessage.append(migrationResult.message);
                        migrationResultMessage.append(" Type ");
                        migrationResultMessage.append(migrationResult.type);
                        isTemplateThumbLogged = true;
                    } else if (migrationResult.type.equals(AssetInfo.AssetKind.TEMPLATE_INFO_TEMP_PATH.name()) && !isTemplatePathLogged) {
                        migrationResultMessage.append("\n");
                        migrationResultMessage.append(" DataPath ");
                        migrationResultMessage.append(migrationResult.path);
                        migrationResultMessage.append(" MigrateSuccessful ");
                        migrationResultMessage.append(migrationResult.success);
                        migrationResultMessage.append(" Message ");
                        migrationResultMessage.append(migrationResult.message);
                        migrationResultMessage.append(" Type ");
                        migrationResultMessage.append(migrationResult.type);
                        isTemplatePathLogged = true;
                    } else if (migrationResult.type.equals(AssetInfo.AssetKind.COMPONENT_INFO_STICKER_PATH.name()) && !isStickerPathLogged) {
                        migrationResultMessage.append("\n");
                        migrationResultMessage.append(" DataPath ");
                        migrationResultMessage.append(migrationResult.path);
                        migrationResultMessage.append(" MigrateSuccessful ");
                        migrationResultMessage.append(migrationResult.success);
                        migrationResultMessage.append(" Message ");
                        migrationResultMessage.append(migrationResult.message);
                        migrationResultMessage.append(" Type ");
                        migrationResultMessage.append(migrationResult.type);
                        isStickerPathLogged = true;
                    }
                }
            }
            // A failure count above zero is all that decides whether the report dialog appears.
            boolean hasFailures = false;
            if (failedMigrations > 0) {
                hasFailures = true;
            }
            if (hasFailures) {
                // The DCIM scan only runs when there is a failure to report.
                String diagnosticsInfo = collectDiagnostics();
                // For example, 10 successes and 2 failures start the text with "Files Migrating
                // Successful =  10 Files Migrating UnSuccessful 2", followed by the detail lines
                // and the diagnostics.
                String result = "Files Migrating Successful =  " + successfulMigrations
                        + " Files Migrating UnSuccessful " + failedMigrations + migrationResultMessage.toString() + "\n\n" + diagnosticsInfo;
                // The same migrate_message string serves as the dialog header and as the email
                // title passed to showErrorDialog.
                showErrorDialog(getResources().getString(R.string.migrate_message), getResources().getString(R.string.report_issue_file),
                        getResources().getString(R.string.migrate_message), result);
            }
            // Runs whether or not the error dialog was shown, so the menu always appears after
            // migration.
            animateLayoutsIn();
            bottomLayout.setVisibility(View.VISIBLE);
            loadText.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses what to do with one asset from its stored path and whether the file exists and can
     * be read. Readable files go to migrateFile. Other cases either update the database in place
     * or return a failure with a message from string resources.
     */
    public MigrationResult migrateItem(AssetInfo asset) {
        String dataPath = asset.getPath();
        File file = new File(dataPath);
        boolean updateRes = false;
        MigrationResult result = null;
        String assetFilePath;
        PostlabDbHelper postlabDBHelper;
        // Paths containing "/." are handled first.
        if (dataPath.contains("/.")) {
            // A missing file has its database path set to an empty string and is still reported as
            // a success, so it does not stop the other originals from being deleted.
            if (!file.exists()) {
                postlabDBHelper = PostlabDbHelper.getInstance(MainActivity.this);
                if (asset.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_THUMB) {
                    updateRes = postlabDBHelper.updateTemplateThumb("", asset.getPosition());
                } else if (asset.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_TEMP_PATH) {
                    updateRes = postlabDBHelper.updateTemplateResPath("", asset.getPosition());
                } else if (asset.getKind() == AssetInfo.AssetKind.COMPONENT_INFO_STICKER_PATH) {
                    updateRes = postlabDBHelper.updateComponentResPath("", asset.getPosition());
                }
                postlabDBHelper.close();
                String message = getResources().getString(R.string.file_exists_error);
                message = updateRes ? getResources().getString(R.string.file_update_db) + " " + message : getResources().getString(R.string.file_update_db_error) + " " + message;
                return new MigrationResult(file.getAbsolutePath(), true, message, asset.getKind().name());
            } else if (!file.canRead()) {
                // file exists but can't be read
                assetFilePath = dataPath.replace("/.", "/1");
                postlabDBHelper = PostlabDbHelper.getInstance(MainActivity.this);
                if (asset.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_THUMB) {
                    updateRes = postlabDBHelper.updateTemplateThumb(assetFilePath, asset.getPosition());
                } else if (asset.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_TEMP_PATH) {
                    updateRes = postlabDBHelper.updateTemplateResPath(assetFilePath, asset.getPosition());
                } else if (asset.getKind() == AssetInfo.AssetKind.COMPONENT_INFO_STICKER_PATH) {
                    updateRes = postlabDBHelper.updateComponentResPath(assetFilePath, asset.getPosition());
                }
                postlabDBHelper.close();
                String message = updateRes ? getResources().getString(R.string.file_update_db) : getResources().getString(R.string.file_update_db_error);
                message += " " + getResources().getString(R.string.path) + " " + assetFilePath + " " + getResources().getString(R.string.file_access_error) + " " + file.getAbsolutePath();
                return new MigrationResult(asset.getPath(), false, message, asset.getKind().name());
            } else { // file exists and can be read
                result = migrateFile(file, asset);
            }
        }

        // Checked after the "/." block, so for a path containing both substrings the result set
        // here replaces the earlier one.
        if (dataPath.contains("/1")) {
            // Here a missing file counts as a failure, unlike the "/." branch above.
            if (!file.exists()) { // check if file exists
                result = new MigrationResult(file.getAbsolutePath(), false, getResources().getString(R.string.file_exists_error) + " " + file.getAbsolutePath(), asset.getKind().name());
            } else if (!file.canRead()) { // file exists but can't be read
                result = new MigrationResult(file.getAbsolutePath(), false, getResources().getString(R.string.file_access_error) + " " + file.getAbsolutePath(), asset.getKind().name());
            } else { // file exists and can be read
                result = migrateFile(file, asset);
            }
        }

        // A path containing neither substring is not migrated and is reported as a failure.
        if (result == null) {
            result = new MigrationResult(file.getAbsolutePath(), false, getResources().getString(R.string.file_found_error) + " " + file.getAbsolutePath(), asset.getKind().name());
        }
        return result;
    }

    /**
     * Copies one readable asset into a per-kind subfolder of the app's external Pictures directory
     * and stores the new absolute path in the database. Any exception or Error becomes a failed
     * result carrying its message.
     */
    private MigrationResult migrateFile(File file, AssetInfo assetInfo) {
        String subFolderName = "";
        // Any other kind keeps the empty folder name, so its file goes straight into the Pictures
        // directory.
        if (assetInfo.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_THUMB) {
            subFolderName = "Thumbnail";
        } else if (assetInfo.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_TEMP_PATH) {
            subFolderName = "Background";
        } else if (assetInfo.getKind() == AssetInfo.AssetKind.COMPONENT_INFO_STICKER_PATH) {
            subFolderName = "Sticker";
        }

        MigrationResult migrationResult;
        try {
            // An app-specific external directory, separate from the public DCIM folders scanned in
            // collectDiagnostics.
            File picturesFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File targetDir = new File(picturesFolder, subFolderName);
            if (!targetDir.exists()) {
                // A failed mkdirs throws, and the catch below turns that into a failed result with
                // the create_dir_err text.
                if (!targetDir.mkdirs()) {
                    throw new RuntimeException(getResources().getString(R.string.create_dir_err));
                }
            }
            // The original file name is kept, so two sources with the same name and kind map to
            // the same target, and the later copy overwrites the earlier one.
            File targetFile = new File(targetDir.getPath() + File.separator + file.getName());
            if (!targetFile.exists()) {
                if (!targetFile.createNewFile()) {
                    return new MigrationResult(file.getAbsolutePath(), false, getResources().getString(R.string.output_file_error) + " " + targetFile.getAbsolutePath(), assetInfo.getKind().name());
                }
            }

            // copyFile opens the target with FileOutputStream, which truncates it, so a target
            // left by an earlier run is fully replaced.
            boolean transferSuccessful = copyFile(file, targetFile);
            if (transferSuccessful) {
                boolean updateRes = false;
                String newDataPath = targetFile.getAbsolutePath();
                PostlabDbHelper postlabDBHelper = PostlabDbHelper.getInstance(MainActivity.this);
                if (assetInfo.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_THUMB) {
                    updateRes = postlabDBHelper.updateTemplateThumb(newDataPath, assetInfo.getPosition());
                } else if (assetInfo.getKind() == AssetInfo.AssetKind.TEMPLATE_INFO_TEMP_PATH) {
                    updateRes = postlabDBHelper.updateTemplateResPath(newDataPath, assetInfo.getPosition());
                } else if (assetInfo.getKind() == AssetInfo.AssetKind.COMPONENT_INFO_STICKER_PATH) {
                    updateRes = postlabDBHelper.updateComponentResPath(newDataPath, assetInfo.getPosition());
                }
                postlabDBHelper.close();

                // Because of operator precedence, the new path is appended only to the error text;
                // a successful update yields just the file_update_db string.
                String message = updateRes ? getResources().getString(R.string.file_update_db) : getResources().getString(R.string.file_update_db_error) + " " + newDataPath;

                // Success here follows the database update and not the copy. A copied file whose
                // new path could not be stored counts as a failure and keeps every original from
                // being deleted.
                migrationResult = new MigrationResult(file.getAbsolutePath(), updateRes, message, assetInfo.getKind().name());
            } else {
                String message = getResources().getString(R.string.transfer_error);
                message += "\n" + getResources().getString(R.string.input_file) + " " + file.getAbsolutePath()
                        + "\n" + getResources().getString(R.string.output_file) + " " + targetFile.getAbsolutePath();
                return new MigrationResult(file.getAbsolutePath(), false, message, assetInfo.getKind().name());
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            new ErrorLogger().log(ex, "Exception");
            return new MigrationResult(file.getAbsolutePath(), false, ex.getMessage(), assetInfo.getKind().name());
        }
        return migrationResult;
    }

    /**
     * Streams one file into another through a 1 KB buffer. It returns false and logs the exception
     * when either stream fails to open, read, write or close.
     */
    public static boolean copyFile(File fromFile, File toFile) {
        try (InputStream in = new FileInputStream(fromFile)) {
            try (OutputStream out = new FileOutputStream(toFile)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; with a 1024-byte buffer it
                // never returns 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
                return false;
            }
            // Reached only after the output stream has closed; a failure while closing the input
            // stream still goes to the outer catch and returns false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
            return false;
        }
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file or any exception
     * yields false.
     */
    private boolean deleteOldFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                boolean deleted = file.delete();
                // Sent after every delete attempt so the media index can drop the removed file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                return deleted;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }
        return false;
    }

    /**
     * Builds the text appended to the error report: for each DCIM entry whose absolute path
     * contains "PostLab", either an item count or, when it cannot be listed or is not a directory,
     * whether it is readable.
     */
    private String collectDiagnostics() {
        StringBuilder diagnosticsInfo = new StringBuilder();
        try {
            final File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            final File[] dcimFileList = dcimFolder.listFiles();
            // listFiles returns null when DCIM cannot be listed, and then the report gets no lines
            // from this loop.
            if (dcimFileList != null) {
                for (File file : dcimFileList) {
                    Log.i("file1", "" + file.getAbsolutePath());
                    String folderPath = file.getAbsolutePath();
                    if (folderPath.contains("PostLab")) {
                        File postlabFolder = new File(folderPath);
                        if (postlabFolder.isDirectory()) {
                            // A ".data" subfolder is reported in place of its parent, for example
                            // "<folder>/.data No. of Items 12".
                            File dataFolder = new File(folderPath + File.separator + ".data");
                            if (dataFolder.exists() && dataFolder.isDirectory()) {
                                File[] dataFolderList = dataFolder.listFiles();
                                if (dataFolderList != null) {
                                    int numItemsInPostlabDataFolder = dataFolderList.length;
                                    diagnosticsInfo.append(dataFolder.getAbsolutePath()).append(" No. of Items ").append(numItemsInPostlabDataFolder).append("\n");
                                } else {
                                    diagnosticsInfo.append(dataFolder.getAbsolutePath()).append(" File Readable ").append(dataFolder.canRead()).append("\n");
                                }
                            } else {
                                File[] postlabFolderList = postlabFolder.listFiles();
                                if (postlabFolderList != null) {
                                    int numItemsInPostlabFolder = postlabFolderList.length;
                                    diagnosticsInfo.append(folderPath).append(" No. of Items ").append(numItemsInPostlabFolder).append("\n");
                                } else {
                                    diagnosticsInfo.append(folderPath).append(" File Readable ").append(postlabFolder.canRead()).append("\n");
                                }
                            }
                        } else {
                            diagnosticsInfo.append(folderPath).append(" File Readable ").append(postlabFolder.canRead()).append("\n");
                        }
                    }
                }
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            new ErrorLogger().log(ex, "Exception");
            // A failure part-way through keeps the lines already written and adds the error
            // message.
            diagnosticsInfo.append(" Error ").append(ex.getMessage());
        }

        return diagnosticsInfo.toString();
    }

    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle1);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        try {
            // The native ad is loaded only for non-subscribers and inside a try, so a failure
            // while loading it still lets the dialog open.
            if (application != null && !application.hasActiveSubscription()) {
                application.adManager.loadNativeAd((FrameLayout) dialog.findViewById(R.id.frameLayout), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }
        ((TextView) dialog.findViewById(R.id.header_text)).setTypeface(boldFont);
        ((TextView) dialog.findViewById(R.id.msg)).setTypeface(regularFont);
        ((TextView) dialog.findViewById(R.id.yes)).setTypeface(regularFont);
        ((TextView) dialog.findViewById(R.id.no)).setTypeface(regularFont);

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "yes" only cancels the dialog and the user stays on the menu.
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "no" finishes the activity, and System.exit then ends the whole process.
                finish();
                System.exit(0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a two-button error dialog. The report button opens an email app with title and
     * errorMessage in the body, followed by a do-not-edit note and device info from DisplayUtils.
     */
    private void showErrorDialog(String headerText, String dialogMessage, final String title, final String errorMessage) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);

        TextView headerTextView = dialog.findViewById(R.id.header_text);
        headerTextView.setTypeface(regularFont);
        headerTextView.setText(headerText);

        TextView messageTextView = dialog.findViewById(R.id.msg);
        messageTextView.setTypeface(regularFont);
        messageTextView.setText(dialogMessage);

        Button okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setTypeface(regularFont);
        // The first button is labelled with no1 and only dismisses the dialog.
        okButton.setText(getResources().getString(R.string.no1));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button continueButton = dialog.findViewById(R.id.btn_conti);
        continueButton.setTypeface(regularFont);
        continueButton.setText(getResources().getString(R.string.report));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // ACTION_SENDTO with a "mailto:" Uri limits the choice to email apps; the
                // recipient comes from the email_id resource.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{MainActivity.this.getResources().getString(R.string.email_id)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getResources().getString(R.string.app_name) + " V1.5 8");
                emailIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + errorMessage + "\n\n" + MainActivity.this.getResources().getString(R.string.do_not_edit_info) + "\n" + DisplayUtils.getDeviceInfo(MainActivity.this));
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    new ErrorLogger().log(ex, "Exception");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lay_NewPoster) {
            // Three-way permission check. With access granted the picker opens at once; when the
            // platform wants a rationale the custom dialog is shown; otherwise the system request
            // is launched directly, and its answer arrives in handleGalleryPermission.
            if (PermissionHelper.hasPermission(MainActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                openImagePicker();
            } else if (PermissionHelper.shouldShowRationale(MainActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                PermissionHelper.showPermissionDialog(MainActivity.this, getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, galleryLauncher);
            } else {
                PermissionHelper.requestPermission(galleryLauncher, PermissionHelper.PermissionType.IMAGE);
            }
        } else if (id == R.id.lay_Design) {
            Intent templatesIntent = new Intent(MainActivity.this, TemplatesActivity.class);
            startActivity(templatesIntent);
        } else if (id == R.id.lay_picture) {
            // Same check as the poster tile, routed to saved history and pictureLauncher; here
            // permissionRequested is set after the rationale dialog.
            if (PermissionHelper.hasPermission(MainActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                openSavedHistory();
            } else if (PermissionHelper.shouldShowRationale(MainActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                PermissionHelper.showPermissionDialog(MainActivity.this, getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, pictureLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.requestPermission(pictureLauncher, PermissionHelper.PermissionType.IMAGE);
            }
        } else if (id == R.id.lay_More) {
            // Opens the store's developer page, built from the dev_name resource, through
            // ACTION_VIEW.
            String developerPageUrl = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
            Intent storePage = new Intent(Intent.ACTION_VIEW);
            storePage.setData(Uri.parse(developerPageUrl));
            startActivity(storePage);
        } else if (id == R.id.privacypolicy) {
            // Matches the relabelling in onCreate: when privacy options are required the consent
            // form opens, otherwise the policy address from resources opens in a viewer.
            if (application != null && application.adManager.isPrivacyOptionsRequired()) {
                application.adManager.showPrivacyOptionsForm(this);
            } else {
                String privacyPolicyURL = getResources().getString(R.string.privacy_policy);
                Intent privacyPolicy = new Intent(Intent.ACTION_VIEW);
                privacyPolicy.setData(Uri.parse(privacyPolicyURL));
                startActivity(privacyPolicy);
            }
        }
    }

    /**
     * Slides a layout from the given offsets to the given end offsets over time milliseconds, with
     * deceleration. time is a boxed Long that setDuration unboxes, so it must not be null.
     */
    public void translateLayout(final RelativeLayout toLayout, float fromXDelta,
                                float toXDelta, float fromYDelta, float toYDelta, Long time) {
        // -1 is not a defined dimension type, so the deltas are taken as absolute pixels
        TranslateAnimation layoutTranslate = new TranslateAnimation(-1,
                fromXDelta, -1, toXDelta, -1,
                fromYDelta, -1, toYDelta);
        layoutTranslate.setDuration(time);

        // Keeps the final transform after the animation ends, until the listener clears it.
        layoutTranslate.setFillAfter(true);

        layoutTranslate.setFillEnabled(true);
        DecelerateInterpolator animationInterpolator = new DecelerateInterpolator();
        layoutTranslate.setInterpolator(animationInterpolator);
        toLayout.startAnimation(layoutTranslate);
        // The view becomes visible as the animation starts and the shared progress bar hides when
        // it ends. Every caller ends at offset 0, so clearing the animation leaves each view
        // exactly where its layout puts it.
        layoutTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                toLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.GONE);
                toLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The existence of the helper's database file decides whether this launch migrates. Without
     * the file the menu is revealed at once, with the same three steps that end
     * showMigrationResult.
     */
    private void checkDatabase() {
        PostlabDbHelper dbHelper = PostlabDbHelper.getInstance(MainActivity.this);
        String dbFilePath = dbHelper.getDatabaseName();
        File databaseFile = new File(dbFilePath);
        Log.i("dbFilePath", "" + dbFilePath + " exists " + databaseFile.exists());
        if (databaseFile.exists()) {
            // Runs MigrateTask on AsyncTask's default executor; the empty String[] becomes the
            // params that doInBackground casts.
            new MigrateTask().execute(new String[0]);
        } else {
            animateLayoutsIn();
            bottomLayout.setVisibility(View.VISIBLE);
            loadText.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the tile container visible, then posts the slide-ins so each tile has been measured.
     * The first tile drops in from above, the second comes from the left, the third from the right
     * and the fourth rises from below, each over 500 ms.
     */
    private void animateLayoutsIn() {
        parentLayout.setVisibility(View.VISIBLE);
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                posterLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The start offset puts the tile fully above the container's top; with y =
                        // 100 and height = 300 it starts 400 px higher.
                        translateLayout(posterLayout, 0, 0, -(posterLayout.getY() + posterLayout.getHeight()), 0, 500L);
                    }
                });
                designLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts one full tile width to the left; the next tile starts one width
                        // to the right.
                        translateLayout(designLayout, -designLayout.getWidth(), 0, 0, 0, 500L);
                    }
                });
                pictureLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        translateLayout(pictureLayout, pictureLayout.getWidth(), 0, 0, 0, 500L);
                    }
                });
                moreLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts the tile at the container's bottom edge; with a 1600 px container
                        // and y = 1200 it begins 400 px lower.
                        translateLayout(moreLayout, 0, 0, parentLayout.getHeight() - moreLayout.getY(), 0, 500L);
                    }
                });
            }
        });
    }

    /**
     * Plays the scale_zoom_out resource on the view. The listener only clears the animation when
     * it repeats, so a one-shot animation is left on the view.
     */
    private void scaleInView(final View view) {
        final Animation scaleZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
        view.startAnimation(scaleZoomOutAnimation);
        scaleZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                view.clearAnimation();
            }
        });
    }

}
