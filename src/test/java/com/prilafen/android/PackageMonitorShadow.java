package com.prilafen.android;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Host set-up: Robolectric's package manager cannot register the PackageMonitor that
// ShareActionProvider's model asks for.
@Implements(className = "com.android.internal.content.PackageMonitor")
public class PackageMonitorShadow {
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
