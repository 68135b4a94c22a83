/*
 * Resizes a bitmap to a given width, keeping its aspect ratio.
 */
package app.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    /** The bitmap scaled to the given width, its height in proportion. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // A 200 by 100 bitmap scaled to 384 gets 192 rows; the max keeps a very wide image at
        // least one row tall.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
