/*
 * Maps a need for photos or for the camera to the matching Android runtime permission, checks
 * whether it is granted, asks for it through an ActivityResultLauncher, and shows a dialog that
 * explains why it is needed. permissionsOf is the single place that builds the permission array,
 * so the check, the rationale test, the request and the dialog all work on the same permission.
 * The dialog uses two inputs to choose between asking again and opening the system settings
 * screen: whether the caller has asked before, and whether the platform still offers a rationale.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permissions for photos and the camera: checks, rationale dialog and requests. */
public class PermissionHelper {

    public enum PermissionType { IMAGE, CAMERA }

    /**
     * For CAMERA the array holds the camera permission. For IMAGE it holds READ_MEDIA_IMAGES on
     * Android 13 (TIRAMISU) and later, where media permissions replace storage reads, and
     * READ_EXTERNAL_STORAGE on earlier versions. Each call builds a fresh array with one element.
     */
    private static String[] permissionsOf(PermissionType type) {
        if (type == PermissionType.CAMERA) {
            return new String[]{Manifest.permission.CAMERA};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Every permission in the array must be granted; the first denied one ends the loop with
     * false.
     */
    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : permissionsOf(type)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any permission still has a rationale to show. The platform answers
     * false both before the first request and after a permanent denial.
     */
    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : permissionsOf(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(permissionsOf(type));
    }

    /**
     * Explains why the permission is needed. The positive button asks again through the launcher;
     * once asked before and denied for good (no rationale to show), it opens the app's settings.
     */
    public static void showPermissionDialog(final Activity activity, String appName, boolean askedBefore,
                                            final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        // A false rationale alone cannot tell "never asked" apart from "denied for good", so the
        // caller's askedBefore flag settles it. Only the two together lead to the settings screen,
        // which also changes the message and the button label below.
        final boolean openSettings = askedBefore && !shouldShowRationale(activity, type);
        String what = type == PermissionType.CAMERA ? "the camera to take photos" : "your photos to use them in your designs";
        String message = appName + " needs access to " + what + ".";
        if (openSettings) {
            message += "\n\nPlease allow it in the app settings (Permissions).";
        }
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton(openSettings ? "Settings" : "Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (openSettings) {
                            // The package URI opens this app's own details page in system
                            // settings, where its permissions can be switched on.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        } else {
                            // The user's answer arrives in the callback the caller registered with
                            // the launcher, not here.
                            requestPermission(launcher, type);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
