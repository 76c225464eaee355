/*
 * Static name tables are built once at class load by names, and three typefaces are loaded lazily
 * and cached in static fields. The getters are synchronized on the class, so concurrent first
 * calls load a font only once. clearCache drops all three, so the next getter call loads again
 * from the assets.
 */
package app.image;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Names of the bundled images (read through JniUtils.decryptResourceJNI, no extension) and the
 * app's cached typefaces.
 */
public class FontUtils {

    public static String[] backgroundNames = names("b", 65);
    public static String[] textureNames = names("texture_", 15);

    /**
     * Each sticker array holds ten names, and its prefix is one of the category keys
     * StickerPagerAdapter uses, with an underscore added.
     */
    public static String[] offerStickers = names("offer_", 10);
    public static String[] saleStickers = names("sale_", 10);
    public static String[] bannerStickers = names("banner_", 10);
    public static String[] sportsStickers = names("sports_", 10);
    public static String[] ribbonStickers = names("ribbon_", 10);
    public static String[] birthdayStickers = names("birth_", 10);
    public static String[] decorationStickers = names("decorat_", 10);
    public static String[] partyStickers = names("party_", 10);
    public static String[] musicStickers = names("music_", 10);
    public static String[] festivalStickers = names("festival_", 10);
    public static String[] loveStickers = names("love_", 10);
    public static String[] collegeStickers = names("college_", 10);
    public static String[] circleStickers = names("circle_", 10);
    public static String[] coffeeStickers = names("coffee_", 10);
    public static String[] caresStickers = names("cares_", 10);
    public static String[] natureStickers = names("nature_", 10);
    public static String[] wordStickers = names("word_", 10);
    public static String[] halloweenStickers = names("hallow_", 10);
    public static String[] animalStickers = names("animal_", 10);
    public static String[] cartoonStickers = names("cartoon_", 10);
    public static String[] shapeStickers = names("shape_", 10);
    public static String[] whiteStickers = names("white_", 10);

    private static final String TITLE_FONT = "PICOWA_.TTF";
    private static final String BODY_FONT = "OpenSans-Regular.ttf";

    private static Typeface titleFont;
    private static Typeface typeface;
    private static Typeface boldTypeface;

    /**
     * Numbering starts at 1: names("b", 65) gives "b1" to "b65", and a count of 0 yields an empty
     * array.
     */
    private static String[] names(String prefix, int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = prefix + (i + 1);
        }
        return names;
    }

    /**
     * The Context is read only on the first call after class load or clearCache; later calls
     * return the cached face and ignore it.
     */
    public static synchronized Typeface getTitleFont(Context context) {
        if (titleFont == null) {
            titleFont = Typeface.createFromAsset(context.getAssets(), TITLE_FONT);
        }
        return titleFont;
    }

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), BODY_FONT);
        }
        return typeface;
    }

    public static synchronized Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            // The bold face is derived from the body font rather than read from its own file;
            // getTypeface re-enters the same class lock, which Java allows.
            boldTypeface = Typeface.create(getTypeface(context), Typeface.BOLD);
        }
        return boldTypeface;
    }

    /**
     * Bold is cleared together with the body font, so it is rebuilt from the freshly loaded face.
     */
    public static synchronized void clearCache() {
        titleFont = null;
        typeface = null;
        boldTypeface = null;
    }
}
