/*
 * Static helpers for screen measures and text display. dpToPx converts density-independent pixels
 * to whole pixels with the device's display metrics, and createTabView uses it for the 12dp
 * padding of a white, single-line, centred tab label. getStyledText wraps a string resource in the
 * private TypefaceSpan, which sets the given Typeface on the paint for both measuring and drawing.
 * getDeviceInfo builds a four-line text from Build, the display metrics and the package's own
 * version.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Screen measures, styled texts and device details. */
public class DisplayUtils {

    /**
     * The result is rounded to the nearest pixel: at 420 dpi the density is 2.625, so 12dp gives
     * 31.5, which Math.round turns into 32.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The string resource drawn in the given typeface, e.g. for progress dialogs. */
    public static CharSequence getStyledText(Context context, Typeface typeface, int stringResId) {
        SpannableString text = new SpannableString(context.getString(stringResId));
        // The span covers the whole string, from 0 to its length; EXCLUSIVE_EXCLUSIVE means text
        // inserted later at either end would not take the typeface.
        text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** Device, Android and app version lines for report mails. */
    public static String getDeviceInfo(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Gives the name followed by the code in brackets, for example "1.2 (12)".
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // A failed package lookup only replaces the version part, so the rest of the report is
            // still built.
            version = "unknown";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Screen: " + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.densityDpi + "dpi\n"
                + "App version: " + version;
    }

    /** Label view for one tab of a MaterialTabHost. */
    public static View createTabView(Context context, Typeface typeface, String title) {
        TextView tab = new TextView(context);
        tab.setText(title);
        tab.setTypeface(typeface);
        tab.setTextColor(Color.WHITE);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        int padding = dpToPx(context, 12);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }

    /** Applies a Typeface object to a text range (android.text.style.TypefaceSpan takes one only from API 28). */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * updateDrawState sets the font used to paint the text, and updateMeasureState sets the
         * one used to measure it; with only one of them, widths would be measured for one font and
         * drawn in another.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
