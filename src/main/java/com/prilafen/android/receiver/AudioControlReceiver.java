package com.prilafen.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilafen.android.activity.InnerPageActivity;

/**
 * Hands the audio notification's action (1002 pause, 1003 resume) to the news page's handler.
 */
public class AudioControlReceiver extends BroadcastReceiver {
    public static final String EXTRA_WHAT = "what";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (InnerPageActivity.handler != null) {
            InnerPageActivity.handler.sendEmptyMessage(intent.getIntExtra(EXTRA_WHAT, 0));
        }
    }
}
