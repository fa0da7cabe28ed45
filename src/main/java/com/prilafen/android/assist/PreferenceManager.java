/*
 * Static helpers that read and write single typed values in one app-private preferences file. Each
 * getter returns the caller's default when the key is absent. Each setter opens an editor, writes
 * one key and commits synchronously on the calling thread. It returns the result of that commit,
 * or false when anything throws. HomePageBackgroundHelper uses this class to keep its rotation
 * index across launches.
 */
package com.prilafen.android.assist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers around one private SharedPreferences file, "PrilaFenPreferences". The getters
 * throw a NullPointerException on a null context because getSharedPreferences returns null. The
 * setters catch that and return false.
 */
public class PreferenceManager {
    /**
     * Renaming this opens a different file, so values stored under the old name would no longer be
     * read.
     */
    public static final String SharedPreferencesName = "PrilaFenPreferences";
    /**
     * Holds the index of the last home background shown.
     */
    public static final String KEY_CURRENT_HOME_BACKGROUND = "key_current_home_background";

    public static final String KEY_READABILITY_TOKEN = "KEY_READABILITY_TOKEN";
    public static final String KEY_READABILITY_SECRET = "KEY_READABILITY_SECRET";
    public static final String KEY_READABILITY_EXPIRE = "KEY_READABILITY_EXPIRE";

    /**
     * MODE_PRIVATE keeps the file readable only by this app; every wrapper fetches the instance
     * again on each call.
     */
    private static SharedPreferences getSharedPreferences(Context pContext) {
        return pContext == null ? null : pContext.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException from
     * SharedPreferences.
     */
    public static float getFloat(Context pContext, String pKey, float pDefaultValue) {
        return getSharedPreferences(pContext).getFloat(pKey, pDefaultValue);
    }

    public static boolean putFloat(Context pContext, String pKey, float pValue) {
        boolean suc = false;
        try {
            SharedPreferences.Editor edit = getSharedPreferences(pContext).edit();
            edit.putFloat(pKey, pValue);
            // commit finishes the write before it returns, which lets these methods report success
            // but puts disk work on the caller's thread.
            suc = edit.commit();
        } catch (Exception pE) {
            pE.printStackTrace();
        }

        return suc;
    }

    /**
     * HomePageBackgroundHelper calls this with a -1 default, which it treats as no background
     * shown yet.
     */
    public static int getInt(Context pContext, String pKey, int pDefaultValue) {
        return getSharedPreferences(pContext).getInt(pKey, pDefaultValue);
    }

    public static boolean putInt(Context pContext, String pKey, int pValue) {
        boolean suc = false;
        try {
            SharedPreferences.Editor edit = getSharedPreferences(pContext).edit();
            edit.putInt(pKey, pValue);
            suc = edit.commit();
        } catch (Exception pE) {
            pE.printStackTrace();
        }

        return suc;
    }

    public static long getLong(Context pContext, String pKey, long pDefaultValue) {
        return getSharedPreferences(pContext).getLong(pKey, pDefaultValue);
    }

    public static boolean putLong(Context pContext, String pKey, long pValue) {
        boolean suc = false;
        try {
            SharedPreferences.Editor edit = getSharedPreferences(pContext).edit();
            edit.putLong(pKey, pValue);
            suc = edit.commit();
        } catch (Exception pE) {
            pE.printStackTrace();
        }

        return suc;
    }

    public static boolean getBoolean(Context pContext, String pKey, boolean pDefaultValue) {
        return getSharedPreferences(pContext).getBoolean(pKey, pDefaultValue);
    }

    public static boolean putBoolean(Context pContext, String pKey, boolean pValue) {
        boolean suc = false;
        try {
            SharedPreferences.Editor edit = getSharedPreferences(pContext).edit();
            edit.putBoolean(pKey, pValue);
            suc = edit.commit();
        } catch (Exception pE) {
            pE.printStackTrace();
        }

        return suc;
    }

    public static String getString(Context pContext, String pKey, String pDefaultValue) {
        return getSharedPreferences(pContext).getString(pKey, pDefaultValue);
    }

    /**
     * Per SharedPreferences.Editor, putting a null value removes the key.
     */
    public static boolean putString(Context pContext, String pKey, String pValue) {
        boolean suc = false;
        try {
            SharedPreferences.Editor edit = getSharedPreferences(pContext).edit();
            edit.putString(pKey, pValue);
            suc = edit.commit();
        } catch (Exception pE) {
            pE.printStackTrace();
        }

        return suc;
    }

    /**
     * Removes one key using the same commit-and-report pattern as the setters.
     */
    public static boolean remove(Context context, String key) {
        boolean suc = false;
        try {
            SharedPreferences.Editor edit = getSharedPreferences(context).edit();
            edit.remove(key);
            suc = edit.commit();
        } catch (Exception pE) {
            pE.printStackTrace();
        }
        return suc;
    }
}
