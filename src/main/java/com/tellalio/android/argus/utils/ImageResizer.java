package com.tellalio.android.argus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes a smaller JPEG copy of a photo file, e.g. before it is uploaded for recognition.
 */
public class ImageResizer {

    private static final String LOG_TAG = "ImageResizer";
    private static final int JPEG_QUALITY = 90;

    public enum ScaleType {
        /**
         * Scales the image so it covers the target size, then crops the middle to exactly that
         * size.
         */
        RESIZE_AND_CROP
    }

    /**
     * Writes the resized copy of source to target.
     *
     * @param applyExifOrientation turn the image upright as its EXIF orientation says
     * @return false when the source cannot be decoded or the target cannot be written
     */
    public boolean resizeBitmapFile(File source, File target, int width, int height, ScaleType scaleType,
                                    boolean applyExifOrientation) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        // Decode at the largest power-of-two reduction that still covers the target size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        if (applyExifOrientation) {
            bitmap = rotate(bitmap, readRotation(source));
        }
        final Bitmap result = resizeAndCrop(bitmap, width, height);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not write " + target, e);
            return false;
        } finally {
            FileUtils.quietCloseStream(out);
        }
    }

    private static Bitmap resizeAndCrop(Bitmap bitmap, int width, int height) {
        final float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        final int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        final int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }

    private static int readRotation(File file) {
        try {
            final int orientation = new ExifInterface(file.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
