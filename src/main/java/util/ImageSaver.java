/*
 * Saves bitmaps to storage and gathers existing images by folder. saveImage writes a PNG under the
 * app-specific external pictures directory; a folder that cannot be made throws, and a failed
 * encoding returns null. saveToGallery first tries a pending MediaStore entry on Android 10 and
 * later and publishes it only after the bytes are written. When that path fails, or on older
 * platforms, it writes the file directly and asks the media scanner to index it. getImageFolders
 * merges MediaStore paths with a recursive scan of the public Pictures and DCIM folders, keeps
 * files with the given extensions, sorts them and groups them by parent folder name.
 */
package util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.image.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Writes bitmaps to the app's own pictures folder or to the public gallery, and lists photo folders. */
public class ImageSaver {

    /**
     * getImageFolders sorts only when it is given DATE_DESC; any other order, including null,
     * keeps MediaStore rows first and scanned files after them.
     */
    public enum SortOrder { DATE_DESC }

    public enum ShareMediaType { IMAGE }

    /** Outcome of saveToGallery: savedFile is null when the save failed, error then says why. */
    public static class SaveResult {
        /**
         * A content Uri of the MediaStore entry on the MediaStore path, or a file Uri of the
         * written file on the fallback path.
         */
        public Uri uri;
        /**
         * On the MediaStore path, this is the file named by the DATA column, or the expected
         * Pictures/folder/fileName when that column yields nothing.
         */
        public File savedFile;
        /**
         * Set only by the fallback path; a failure on the MediaStore path is logged and the save
         * is then retried as a plain file write.
         */
        public String error;
    }

    /** Saves a PNG to getExternalFilesDir(Pictures)/folder/fileName and returns its absolute path (null if it could not be written). */
    public static String saveImage(Context context, Bitmap bitmap, String fileName, String folder, ErrorLogger log) throws IOException {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
        // An existing folder is reused; mkdirs also creates missing parents, and an error is
        // raised only when no folder exists afterwards.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder " + dir.getAbsolutePath());
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless; a false return is
            // logged and yields null instead of an exception.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                log.log(new IOException("Cannot encode " + file.getAbsolutePath()), "ImageSaver");
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Saves into the public Pictures/folder (PNG or JPEG after the name's extension): through
     * MediaStore on Android 10 and later, else as a file there that the media scanner then indexes.
     */
    public static SaveResult saveToGallery(Context context, Bitmap bitmap, String fileName, String folder, ErrorLogger log) {
        SaveResult result = new SaveResult();
        // Only a name ending in .png, in any case, selects PNG; every other name, including .jpg
        // and names with no extension, is written as JPEG at quality 100.
        boolean png = fileName.toLowerCase().endsWith(".png");
        Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        String mimeType = png ? "image/png" : "image/jpeg";
        // Built before the branch because both the fallback write and the MediaStore result use
        // it, the latter when the DATA column gives no path.
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder), fileName);
        ContentResolver resolver = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
                // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are written;
                // it is set back to 0 only after compress succeeds.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore refused " + fileName);
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // A null stream and a failed compress both reach the catch below, which
                    // deletes the half-written entry.
                    if (out == null || !bitmap.compress(format, 100, out)) {
                        throw new IOException("Cannot write " + uri);
                    }
                }
                // The values are cleared so that the update changes only IS_PENDING and does not
                // send the name, type and path again.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                result.uri = uri;
                File stored = fileOf(resolver, uri);
                result.savedFile = stored != null ? stored : file;
                return result;
            } catch (Exception | OutOfMemoryError e) {
                log.log(e, "ImageSaver");
                // There is no return after the delete: control falls through to the direct file
                // write below, so a MediaStore failure on Android 10 and later still tries that
                // path.
                if (uri != null) {
                    try {
                        resolver.delete(uri, null, null);
                    } catch (Exception ignored) {
                        // the entry stays pending and is dropped by the system later
                    }
                }
            }
        }

        // Before Android 10, or when MediaStore could not take the image: write the file itself.
        try {
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dir.getAbsolutePath());
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(format, 100, out)) {
                    throw new IOException("Cannot encode " + file.getAbsolutePath());
                }
            }
            // The scan runs asynchronously with no callback, so the method can return before the
            // gallery has indexed the file.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
            result.uri = Uri.fromFile(file);
            result.savedFile = file;
        } catch (Exception | OutOfMemoryError e) {
            log.log(e, "ImageSaver");
            // error holds the exception's class and message, while uri and savedFile stay null.
            result.error = e.toString();
        }
        return result;
    }

    private static File fileOf(ContentResolver resolver, Uri uri) {
        // The DATA column holds an absolute path; no row, a null value or a failed query gives
        // null.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        } catch (Exception e) {
            // no path column: the caller falls back to the expected location
        }
        return null;
    }

    /**
     * Folder name → file:// Uris of the images with one of the extensions, newest first; folders
     * ordered by their newest image. Images come from MediaStore and from a scan of the public
     * Pictures and DCIM folders (MediaStore may not have indexed everything yet).
     */
    public static HashMap<String, List<Uri>> getImageFolders(Context context, String[] extensions, SortOrder order, ErrorLogger log) {
        Set<File> files = new LinkedHashSet<>();
        // The query has no selection, so it reads every image row MediaStore knows. The
        // LinkedHashSet keeps MediaStore paths ahead of scanned ones, and a file the scan finds
        // again with an equal path is not added twice.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    files.add(new File(path));
                }
            }
        } catch (Exception e) {
            log.log(e, "ImageSaver");
        }
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);

        List<File> images = new ArrayList<>();
        for (File file : files) {
            // isFile drops rows whose file is gone or is a directory.
            if (file.isFile() && hasExtension(file.getName(), extensions)) {
                images.add(file);
            }
        }
        if (order == SortOrder.DATE_DESC) {
            Collections.sort(images, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped to compare b with a, so the larger lastModified,
                    // the newer file, comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        // A LinkedHashMap keeps insertion order. Because the images are already sorted newest
        // first, each folder enters at its newest image, and that gives the folder order. Folders
        // with the same name in different places, such as two named "Camera", share one list.
        HashMap<String, List<Uri>> folders = new LinkedHashMap<>();
        for (File image : images) {
            String name = image.getParentFile().getName();
            List<Uri> uris = folders.get(name);
            if (uris == null) {
                uris = new ArrayList<>();
                folders.put(name, uris);
            }
            uris.add(Uri.fromFile(image));
        }
        return folders;
    }

    private static void scan(File dir, Set<File> files) {
        // listFiles gives null for a missing or unreadable path or for one that is not a
        // directory, so such a folder adds nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A name starting with a dot is skipped, and for a folder that skips everything inside
            // it.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                // The recursion goes into subfolders at any depth.
                scan(child, files);
            } else {
                files.add(child.getAbsoluteFile());
            }
        }
    }

    private static boolean hasExtension(String name, String[] extensions) {
        // The match is case-sensitive and needs the dot: with {"jpg"}, a.jpg passes while a.JPG
        // and ajpg do not. An empty array matches nothing, which leaves getImageFolders with an
        // empty map.
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
