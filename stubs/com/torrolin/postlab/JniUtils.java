// Offline stand-in for the app's native decryptor (its .so is not part of the project): the bundled
// images are plain files in assets/, returned as they are. No native library is loaded and nothing
// is decrypted.
package com.torrolin.postlab;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JniUtils {

    /** The bytes of asset name, name.png or name.jpg (the first that exists); empty if none does. */
    public static byte[] decryptResourceJNI(Context context, String name) {
        for (String file : new String[]{name, name + ".png", name + ".jpg"}) {
            try (InputStream in = context.getAssets().open(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                // try the next spelling
            }
        }
        Log.e("JniUtils", "No bundled image named " + name);
        return new byte[0];
    }
}
