/*
 * Forwards every change in the web view's scroll offset to one optional listener, after the
 * WebView has handled the change itself. Setting a new listener replaces the old one, and null
 * stops the calls.
 */
package com.prilafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.prilafen.android.interfaces.MyScrollChangedListener;

/**
 * A WebView that hands each scroll change to its listener.
 */
public class MyWebView extends WebView {
    private MyScrollChangedListener myScrollChangeListener;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScrollChangeListener(MyScrollChangedListener listener) {
        myScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (myScrollChangeListener != null) {
            myScrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }
}
