/*
 * Shows a toast with the given text and duration in the centre of the screen, not at its default
 * place.
 */
package com.prilafen.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ActivityUtils {
    public static void showCenterToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
