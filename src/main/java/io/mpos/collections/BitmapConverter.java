package io.mpos.collections;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;

/**
 * Turns a signature bitmap into bytes for the backend.
 */
public final class BitmapConverter {

    private BitmapConverter() {
    }

    /**
     * The bitmap as PNG; null for a null bitmap.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
