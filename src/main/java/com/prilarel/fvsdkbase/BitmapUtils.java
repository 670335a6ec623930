/*
 * Static helpers that turn a content URI into a Bitmap, shrink a Bitmap to fit a box, and encode
 * it as a one-line Base64 JPEG string. Each one takes or returns a Bitmap, so they chain in that
 * order.
 */
package com.prilarel.fvsdkbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import timber.log.Timber;

public class BitmapUtils {

    /**
     * Returns null when the image cannot be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // Try-with-resources closes the stream whether decoding returns or throws. Any exception,
        // including one for an unreadable or missing URI, ends in the catch below.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Timber.e("read bitmap %s failed: %s", uri, e.getMessage());
            return null;
        }
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, until it fits maxWidth x maxHeight; a
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap photoZoom(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio wins so that both sides fit: 2000x1000 into 500x500 gives min(0.25,
        // 0.5) = 0.25, which makes a 500x250 result.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max stops a very thin image from rounding to a zero side, which createScaledBitmap
        // rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * JPEG bytes of the bitmap in Base64 without line breaks.
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
