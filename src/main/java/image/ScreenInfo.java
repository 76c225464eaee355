package image;

/** Screen size in pixels, recorded when the database is first created. */
public class ScreenInfo {
    public static int screenWidth, screenHeight;
}
