// Stand-in for the Getui push SDK, which cannot be had here: initialize only logs.
package com.igexin.slavesdk;

import android.content.Context;
import android.util.Log;

public class MessageManager {
    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Log.i("MessageManager", "initialize " + context.getPackageName());
    }
}
