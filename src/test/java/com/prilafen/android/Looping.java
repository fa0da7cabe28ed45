package com.prilafen.android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public class Looping {
    // Runs the main looper and its clock until the condition holds: network and image callbacks
    // come from other threads.
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
