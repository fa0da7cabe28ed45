package com.prilafen.android.activity;

import android.app.Activity;

/**
 * The Activity base of both screens.
 */
public class BaseActivity extends Activity {
}
