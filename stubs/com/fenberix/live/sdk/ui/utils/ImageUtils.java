/*
 * Stand-in for the live-video SDK's image helper (the SDK is not part of this project): file paths
 * of picked images, URL clean-up and a round crop of a bitmap.
 */
package com.fenberix.live.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /** The file path of an image Uri: a file Uri's path, or the media store's path of a content Uri. */
    public static String getPath(Context context, Uri uri) {
        String path = getAbsolutePathFromNoStandardUri(uri);
        if (path == null && uri != null && "content".equals(uri.getScheme())) {
            path = queryPath(context, uri);
        }
        return path;
    }

    /** The path of a file Uri, null for any other Uri. */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** The media store's path of the image, null when it has none. */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        return queryPath(activity, uri);
    }

    private static String queryPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no such content
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The URL without surrounding blanks and with spaces escaped; null stays null. */
    public static String ConvertUrl(String url) {
        if (url == null) {
            return null;
        }
        return url.trim().replace(" ", "%20");
    }

    /** A round copy of the bitmap, the circle's diameter being its shorter side. */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = Math.min(w, h);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - w) / 2f, (size - h) / 2f, paint);
        return out;
    }
}
