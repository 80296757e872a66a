/*
 * Static helpers for the live wallpaper. One picks a random image from the media store whose path
 * contains a folder string. The other decodes an image Uri and scales and crops it to fill a
 * target size. WallpaperService uses both, and the receiver uses only the picker.
 */
package com.zenriro.rawhdwallpapersdownload.live;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class WallpaperImageUtils {

    /**
     * Decodes the whole image as RGB_565, which uses 2 bytes per pixel and has no alpha, then
     * crops it to the requested size. Returns null if the image cannot be decoded. Throws
     * FileNotFoundException if the Uri cannot be opened.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = true;
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        // The crop scales up or down as needed, so maxWidth and maxHeight end up as the output
        // size, give or take rounding, rather than upper limits.
        return bitmap == null ? null : centerCropBitmap(bitmap, maxWidth, maxHeight);
    }

    public static Bitmap centerCropBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return centerCropBitmap(bitmap, newWidth, newHeight, 0.5f, 0.5f);
    }

    /**
     * Scales by the larger of the two ratios so the image covers the target in both directions,
     * then cuts the overflow around the given centre. Example: 2000x1000 to 1080x1920 gives ratios
     * 0.54 and 1.92, so the scale is 1.92. The pre-scale crop is 563x1000, taken from x = 1000 -
     * 281 = 719 and y = 0, and it scales to about 1081x1920.
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int newWidth, int newHeight,
                                          float horizontalCenterPercent, float verticalCenterPercent) {
        if (horizontalCenterPercent < 0f || horizontalCenterPercent > 1f || verticalCenterPercent < 0f
                || verticalCenterPercent > 1f) {
            throw new IllegalArgumentException(
                    "horizontalCenterPercent and verticalCenterPercent must be between 0.0f and "
                            + "1.0f, inclusive.");
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // If the bitmap already has the specified dimensions,
        // we shouldn't do anything
        if (width != newWidth || height != newHeight) {

            // scale the image so that the shorter edge fits in the view
            Matrix matrix = new Matrix();
            float widthRatio = (float) newWidth / width;
            float heightRatio = (float) newHeight / height;
            float scaleRatio = Math.max(widthRatio, heightRatio);
            matrix.setScale(scaleRatio, scaleRatio);

            // figure out crop bounds (pre-scaled)
            int scaledCropWidth = Math.round(newWidth / scaleRatio);
            int scaledCropHeight = Math.round(newHeight / scaleRatio);

            // Clamping: min keeps the crop inside the right edge, then max keeps it from starting
            // left of 0.
            int x = (int) (width * horizontalCenterPercent - (scaledCropWidth / 2));
            x = Math.min(x, width - scaledCropWidth);
            x = Math.max(x, 0);

            int y = (int) (height * verticalCenterPercent - (scaledCropHeight / 2));
            y = Math.min(y, height - scaledCropHeight);
            y = Math.max(y, 0);

            // scale and crop
            bitmap = Bitmap.createBitmap(bitmap, x, y, scaledCropWidth, scaledCropHeight, matrix,
                    true);
        }

        // Returns the input itself when it already has the target size.
        return bitmap;
    }

    /**
     * Matches any image whose file path contains imageDir anywhere, so subfolders match too, and %
     * or _ in imageDir act as LIKE wildcards. After moveToFirst the cursor sits on row 0 and is
     * moved by a random 0 to count - 1, e.g. count 5 and a draw of 3 lands on row 3. Returns null
     * when the query gives no cursor or no rows.
     */
    public static Uri findImageUri(Context context, String imageDir) {
        //Get Images From Phone
        final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Images.ImageColumns.DATA + " LIKE ?",
                new String[]{"%" + imageDir + "%"}, null);
        Uri imageUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            cursor.move(new Random().nextInt(cursor.getCount()));
            // colIndex is reused: first it holds the _ID column position, then that row's id,
            // which becomes the last path segment of the returned content Uri.
            int colIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            colIndex = cursor.getInt(colIndex);
            cursor.close();
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + colIndex);
        } else if (cursor != null) {
            cursor.close();
        }

        return imageUri;
    }

}
