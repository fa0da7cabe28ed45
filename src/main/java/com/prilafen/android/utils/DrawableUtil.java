package com.prilafen.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class DrawableUtil {
    /**
     * Cuts the middle of the picture to the home page's picture area, the full screen width and
     * half of it in height, and scales that part to the area's size.
     */
    public static Bitmap cutHomePageMorningPic(Context context, Bitmap source) {
        int width = ScreenUtil.getScreenWidth(context);
        int height = width / 2;
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cutWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cutHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / cutWidth, (float) height / cutHeight);
        return Bitmap.createBitmap(source, (source.getWidth() - cutWidth) / 2,
                (source.getHeight() - cutHeight) / 2, cutWidth, cutHeight, matrix, true);
    }
}
