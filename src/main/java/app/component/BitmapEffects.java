package app.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.SeekBar;

import com.torrolin.postlab.JniUtils;

/** Background effects: blur, tiled textures, crops and resizes. */
public class BitmapEffects {

    /** Blur radius in pixels of the shrunken copy that applyBlur box-blurs. */
    private static final int SMALL_RADIUS = 8;
    /** Smallest texture tile side in dp (tile size bar at 0). */
    private static final int MIN_TILE_DP = 16;

    /**
     * A blurred copy of src, same size: src is shrunk so that radius becomes SMALL_RADIUS, box
     * blurred three times (close to a Gaussian) and scaled back up.
     */
    public static Bitmap applyBlur(Context context, Bitmap src, int radius) {
        float scale = Math.max(1.0f, radius / (float) SMALL_RADIUS);
        int w = Math.max(1, Math.round(src.getWidth() / scale));
        int h = Math.max(1, Math.round(src.getHeight() / scale));
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.min(radius, SMALL_RADIUS);
        if (r > 0) {
            int[] pixels = new int[w * h];
            int[] buffer = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, w, h, r, true);
                boxBlur(buffer, pixels, w, h, r, false);
            }
            small.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
    }

    /** One running-sum box blur pass along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int alpha = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                alpha += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((alpha / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                int add = in[start + Math.min(i + r + 1, length - 1) * step];
                int remove = in[start + Math.max(i - r, 0) * step];
                alpha += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                blue += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    /**
     * A width x height bitmap tiled with the named bundled texture, each tile tileSize.getProgress()
     * pixels wide (at least MIN_TILE_DP).
     */
    public static Bitmap loadTexture(Context context, String textureName, int width, int height, SeekBar tileSize) {
        byte[] bytes = JniUtils.decryptResourceJNI(context, textureName);
        Bitmap texture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int minTile = Math.round(MIN_TILE_DP * context.getResources().getDisplayMetrics().density);
        int tileWidth = Math.max(tileSize.getProgress(), minTile);
        int tileHeight = Math.max(1, Math.round(tileWidth * texture.getHeight() / (float) texture.getWidth()));
        Bitmap tile = Bitmap.createScaledBitmap(texture, tileWidth, tileHeight, true);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(result).drawRect(0, 0, width, height, paint);
        return result;
    }

    /** The centre width x height part of src (each side at most src's). */
    public static Bitmap cropToSquare(Bitmap src, int width, int height) {
        int w = Math.min(width, src.getWidth());
        int h = Math.min(height, src.getHeight());
        return Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
    }

    /** The centre square of src, its side the shorter side of src. */
    public static Bitmap cropToSquare(Bitmap src) {
        int side = Math.min(src.getWidth(), src.getHeight());
        return cropToSquare(src, side, side);
    }

    public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int inSampleSize = 1;
        while ((options.outWidth / 2) / inSampleSize >= reqWidth && (options.outHeight / 2) / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
