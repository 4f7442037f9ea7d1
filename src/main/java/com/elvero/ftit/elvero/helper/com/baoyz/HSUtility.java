/*
 * Bitmap helpers: one writes a bitmap to a file as a JPEG, the other cuts a bitmap to a centred
 * square.
 */
package com.elvero.ftit.elvero.helper.com.baoyz;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class HSUtility {
    public static boolean saveBmpToLocation(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality is 90. The result is false when compress fails or when opening or writing
            // the file throws, and the stream is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap MakeSquare(Bitmap bitmap) {
        // Centred crop: a 400x300 bitmap gives size 300 and offsets (50, 0).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
    }
}
