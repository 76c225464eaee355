package app.component;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** Sticker tint from the hue slider value (STC_HUE). */
public class ColorFilters {

    /** The fully saturated, full-brightness colour of the hue (degrees). */
    public static int colorForHue(int hue) {
        return Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
    }

    /** Paints the sticker's pixels in the hue's colour, keeping their alpha. */
    public static ColorFilter createFilter(int hue) {
        return new PorterDuffColorFilter(colorForHue(hue), PorterDuff.Mode.SRC_ATOP);
    }
}
