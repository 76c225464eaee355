package util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.exifinterface.media.ExifInterface;

import app.image.ErrorLogger;

import com.torrolin.postlab.utility.BitmapLoadCallback;

import java.io.InputStream;

/** Bitmap decoding and sizing, plus the camera / gallery pick and the share sheet. */
public class BitmapUtils {

    /** Request code of launchCamera; handleCameraResult ignores every other code. */
    public static final int REQUEST_CAMERA = 7301;
    /** Request code of launchGallery; handleGalleryResult ignores every other code. */
    public static final int REQUEST_GALLERY = 7302;

    /** MediaStore entry the camera writes the photo into (no FileProvider is declared). */
    private static Uri cameraUri;

    /** Largest power of two that keeps both sides at least reqSize. */
    public static int calculateInSampleSize(int outWidth, int outHeight, int reqSize) {
        int inSampleSize = 1;
        if (reqSize > 0) {
            while ((outWidth / 2) / inSampleSize >= reqSize && (outHeight / 2) / inSampleSize >= reqSize) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Scales src up or down to the largest size inside maxWidth x maxHeight, keeping its aspect. */
    public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight, ErrorLogger log) {
        try {
            float[] size = fitBitmapSize(src.getWidth(), src.getHeight(), maxWidth, maxHeight, log);
            return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(size[0])), Math.max(1, Math.round(size[1])), true);
        } catch (Exception | OutOfMemoryError e) {
            log.log(e, "BitmapUtils");
            return null;
        }
    }

    /** {width, height} of a width x height image fitted inside the area, aspect kept. */
    public static float[] fitBitmapSize(int width, int height, int areaWidth, int areaHeight, ErrorLogger log) {
        if (width <= 0 || height <= 0) {
            log.log(new IllegalArgumentException("Empty size " + width + "x" + height), "BitmapUtils");
            return new float[]{areaWidth, areaHeight};
        }
        float ratio = Math.min((float) areaWidth / width, (float) areaHeight / height);
        return new float[]{width * ratio, height * ratio};
    }

    public static Bitmap decodeBitmapFromPath(String path, int inSampleSize, ErrorLogger log) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception | OutOfMemoryError e) {
            log.log(e, "BitmapUtils");
            return null;
        }
    }

    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, int inSampleSize, ErrorLogger log) {
        try {
            return decodeUri(context, uri, inSampleSize);
        } catch (Exception | OutOfMemoryError e) {
            log.log(e, "BitmapUtils");
            return null;
        }
    }

    /** Decodes a file sampled down to about reqWidth x reqHeight. */
    public static Bitmap loadBitmap(String path, float reqWidth, float reqHeight, ErrorLogger log) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, (int) Math.min(reqWidth, reqHeight));
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception | OutOfMemoryError e) {
            log.log(e, "BitmapUtils");
            return null;
        }
    }

    /** Starts the camera app; the photo goes into a new MediaStore image (DCIM/Camera) read back by handleCameraResult. */
    public static void launchCamera(Activity activity, ErrorLogger log) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            }
            cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (cameraUri == null) {
                throw new IllegalStateException("MediaStore gave no entry for the camera photo");
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            log.log(e, "BitmapUtils");
        }
    }

    public static void launchGallery(Activity activity, String chooserTitle, ErrorLogger log) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), REQUEST_GALLERY);
        } catch (Exception e) {
            log.log(e, "BitmapUtils");
        }
    }

    /** For REQUEST_CAMERA only: hands the photo (about screen size, null if unreadable) to cb; a cancelled shot is dropped. */
    public static void handleCameraResult(Activity activity, int requestCode, int resultCode, BitmapLoadCallback cb, ErrorLogger log) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        Uri uri = cameraUri;
        cameraUri = null;
        if (resultCode != Activity.RESULT_OK) {
            if (uri != null) {
                try {
                    activity.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    log.log(e, "BitmapUtils");
                }
            }
            return;
        }
        cb.onBitmapLoaded(uri == null ? null : decodeToScreen(activity, uri, log));
    }

    /** For REQUEST_GALLERY only: hands the picked image (about screen size, null if unreadable) to cb. */
    public static void handleGalleryResult(Activity activity, int requestCode, int resultCode, Intent data, BitmapLoadCallback cb, ErrorLogger log) {
        if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        cb.onBitmapLoaded(uri == null ? null : decodeToScreen(activity, uri, log));
    }

    /** Opens the share sheet for the image with the text; title is the chooser's title. */
    public static void shareImage(Activity activity, Uri image, String title, String text, boolean adFree,
                                  ImageSaver.ShareMediaType type, ErrorLogger log) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type == ImageSaver.ShareMediaType.IMAGE ? "image/*" : "*/*");
            share.putExtra(Intent.EXTRA_STREAM, contentUriOf(activity, image));
            share.putExtra(Intent.EXTRA_TEXT, text);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, title));
        } catch (Exception e) {
            log.log(e, "BitmapUtils");
        }
    }

    /** Other apps cannot open file:// Uris: a file known to MediaStore is shared by its content Uri. */
    private static Uri contentUriOf(Context context, Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri;
        }
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{uri.getPath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            }
        } catch (Exception e) {
            // not indexed: share the file Uri itself
        }
        return uri;
    }

    private static Bitmap decodeToScreen(Context context, Uri uri, ErrorLogger log) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int reqSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            return decodeUri(context, uri, calculateInSampleSize(bounds.outWidth, bounds.outHeight, reqSize));
        } catch (Exception | OutOfMemoryError e) {
            log.log(e, "BitmapUtils");
            return null;
        }
    }

    /** Decodes with the sample size and turns the image upright after its EXIF orientation. */
    private static Bitmap decodeUri(Context context, Uri uri, int inSampleSize) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try (InputStream in = resolver.openInputStream(uri)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            // no EXIF data: keep the image as decoded
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
