package com.torrolin.postlab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: running the main looper, making photos, starting screens as the app does. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper while background work (AsyncTask, Glide) finishes, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) pump();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs the main looper for a while, for work that has no visible end. */
    static void settle() {
        for (int i = 0; i < 25; i++) pump();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a PNG photo of one colour into the device's public folder (e.g. DIRECTORY_PICTURES + "/Trip"). */
    static File writePhoto(String folder, String name, int width, int height, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void grantImagePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Builds and shows the activity an intent starts, as the system would. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started; fails if there is none. */
    static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        return next;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item at a position of a RecyclerView list, as a finger would. */
    static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * The editor as SelectDesignActivity opens it: a built-in design and the picked photos. The app
     * starts first, as its launcher creates the template database.
     */
    static CreatePictureActivity openEditor(int templateId, File... photos) {
        start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ArrayList<Uri> uris = new ArrayList<>();
        for (File photo : photos) uris.add(Uri.fromFile(photo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePictureActivity.class);
        intent.putParcelableArrayListExtra("arrayListUri", uris);
        intent.putExtra("categoryName", "selectTemplate");
        intent.putExtra("template_id", templateId);
        intent.putExtra("ratio", "3:4");
        intent.putExtra("positionTemp", 0);
        return start(CreatePictureActivity.class, intent);
    }

    /** Counts the direct children of a group that are of the given type. */
    static int countChildren(ViewGroup group, Class<?> type) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) n++;
        }
        return n;
    }
}
