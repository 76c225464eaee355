/*
 * Starts the app the way a launcher would, inside a single Robolectric test run from a plain main
 * method. main runs the nested Launch test with JUnitCore, prints each failure's trace and exits
 * with 0 on success and 1 otherwise. Launch resolves the launcher activity from the manifest, lets
 * pending main-thread work run, draws the decor view into a PNG and then walks the view tree
 * printing visible texts.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, under Robolectric: builds the manifest's LAUNCHER activity,
 * writes a screenshot to target/start-screen.png and prints the texts on the screen.
 * Run with: mvn -q -ntp test-compile exec:exec
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code lets a build tool tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public static class Launch {
        @Test
        public void start() throws Exception {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            // Takes the first match; if no activity declares a launcher filter, get(0) throws.
            Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
            // Fifty rounds of a 20 ms sleep followed by idling the main looper give background
            // work about a second to post its results.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap has the decor view's laid-out size.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Started " + launcher.getName() + "; screenshot: " + out.getAbsolutePath());
            printTexts(root);
        }

        private static void printTexts(View view) {
            // Hidden views are skipped together with their whole subtree.
            if (!view.isShown()) return;
            // Only non-empty texts are printed, in tree order.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
