/*
 * Receives a view's new and old scroll offsets, as MyWebView forwards them.
 */
package com.prilafen.android.interfaces;

public interface MyScrollChangedListener {
    void onScrollChange(int l, int t, int oldl, int oldt);
}
