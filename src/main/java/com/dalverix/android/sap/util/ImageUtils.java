package com.dalverix.android.sap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import com.dalverix.android.sap.logging.Logger;

import java.io.IOException;

/**
 * Bitmap helpers for downscaled thumbnails and EXIF orientation.
 */
public class ImageUtils {
    private static final String LOG_TAG = "ImageUtils"; //$NON-NLS-1$

    private ImageUtils() {
    }

    public static Bitmap createThumbnail(String path, int maxLongestSide, boolean applyExifRotation) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);

        // unscaled dimensions
        int originalWidth = bitmapOptions.outWidth;
        int originalHeight = bitmapOptions.outHeight;

        int originalLongestSide = Math.max(originalWidth, originalHeight);
        // An unreadable file reports -1 sizes, so no sampling is applied.
        if (originalLongestSide > maxLongestSide) {
            // evaluate power of two sample size for scaling image according to desired longest side: e.g. 3000px -> maxLongestSide: 1000 -> sample size 4
            int scaledLongestSide = maxLongestSide;
            int direction = originalLongestSide == originalWidth ? originalWidth : originalHeight;
            double sampleSize = (double) direction / scaledLongestSide;
            int powerOfTwo = 1;
            // The sample size is the smallest power of two that is at least the ratio. For
            // example, 3000 / 1000 = 3 gives 4, so the result is 750 px. The result never exceeds
            // maxLongestSide but can fall to just over half of it.
            while (powerOfTwo < sampleSize) {
                powerOfTwo *= 2;
            }

            bitmapOptions.inSampleSize = powerOfTwo;
            Logger.d(LOG_TAG, "creating bitmap, longest side: " + maxLongestSide + " px (max size)");
        } else {
            Logger.d(LOG_TAG, "creating bitmap, longest side: " + originalLongestSide + " px");
        }
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        // Returns null if the file cannot be decoded.
        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        if (applyExifRotation) {
            scaledBitmap = applyExifRotation(scaledBitmap, path);
        }
        return scaledBitmap;
    }

    /**
     * Returns the same bitmap when EXIF data cannot be read or the orientation is not a pure
     * rotation. Flipped orientations are ignored.
     */
    public static Bitmap applyExifRotation(Bitmap bitmap, String path) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Logger.e(LOG_TAG, "unable to apply EXIF rotation", e); //$NON-NLS-1$
            return bitmap;
        }

        // A missing tag defaults to 1, which means normal orientation.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        int angle = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            default:
                // no rotation
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        Logger.d(LOG_TAG, "rotating bitmap by "
                + angle + " degree according to exif data, longest side: "
                + Math.max(bitmap.getWidth(), bitmap.getHeight()) + " px");

        // Returns a new bitmap. The input bitmap is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Adjust bounds of bitmap so that its height matches the given value, keeping the aspect ratio.
     *
     * @param drawable       the drawable of the bitmap whose bounds should be adjusted
     * @param maxLongestSide the target height of the bitmap
     */
    public static void setScaledBounds(BitmapDrawable drawable, double maxLongestSide) {
        // Scales by height only, so a wide image can end up wider than maxLongestSide.
        int originalWidth = drawable.getIntrinsicWidth();
        double originalHeight = drawable.getIntrinsicHeight();

        double ratio = maxLongestSide / originalHeight;
        // Adding 0.5 rounds to the nearest pixel. For example, 400x300 with a target of 150 gives
        // a ratio of 0.5 and bounds of 200x150.
        drawable.setBounds(0, 0, (int) (0.5 + originalWidth * ratio), (int) (0.5 + originalHeight * ratio));
    }
}
