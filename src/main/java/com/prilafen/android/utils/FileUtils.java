package com.prilafen.android.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folder on external storage, which keeps the picture to share and the downloaded
 * audio.
 */
public class FileUtils {
    private static File getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Prilafen");
        dir.mkdirs();
        return dir;
    }

    // Writes the bitmap as name.jpg and returns that file.
    public static File saveBitmap(String name, Bitmap bitmap) {
        File file = new File(getAppDir(), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Debug.e("saveBitmap " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Debug.e("saveBitmap " + e);
                }
            }
        }
        return file;
    }

    // Where the audio at this address is kept: the address's last path part in the app's folder.
    public static File getAudioFile(String audioUrl) {
        return new File(getAppDir(), audioUrl.substring(audioUrl.lastIndexOf('/') + 1));
    }
}
