/*
 * Groups small app-wide helpers: text cleanup, keyboard and Snackbar handling, and string storage
 * in a single private SharedPreferences file that every key shares. Callers store values with
 * setSPF, read them with getSPF, and wipe every key at once with clearSPF.
 */
package com.solmetia.smplayer.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.solmetia.smplayer.R;

public class Config {
    private static final String SPF_FILE_NAME = "MS_APP_SPF";
    public static final String NOT_FOUND = "No Data";
    public static final String FOLDER_VIDEO_CACHE_KEY = "SPF_FOLDER_VIDEO_LIST_CACHE";
    public static final String ALL_VIDEO_CACHE_KEY = "SPF_VIDEO_LIST_CACHE";
    public static final String FAVORITE_VIDEO_CACHE_KEY = "SPF_FAVORITE_VIDEO_LIST_CACHE";
    public static final String TAG = "mytag";
    public static final int SPLASH_TIME_OUT = 1000;
    /**
     * These are reassigned on every preference call rather than set up once.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * Returns replaceText when value is null or reads "null" in any letter case with surrounding
     * spaces, so " NULL " becomes replaceText. Any other value is returned unchanged and
     * untrimmed.
     */
    public String removeNullString(String value, String replaceText) {
        if (value == null || value.trim().toLowerCase().equals("null")) {
            value = replaceText;
        }
        return value;
    }

    /**
     * Does nothing when the input service is unavailable, and any exception thrown while hiding is
     * logged and swallowed.
     */
    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Log.v(TAG, "Keyboard Hide Error");
        }
    }

    public static void showSnackbar(View rootRelativeLayout, String msg) {
        Snackbar snackbar = Snackbar.make(rootRelativeLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getSPF right after this sees the new value.
     */
    public void setSPF(Context context, String key, String value) {
        pref = context.getSharedPreferences(SPF_FILE_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void clearSPF(Context context) {
        pref = context.getSharedPreferences(SPF_FILE_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.clear();
        editor.apply();
        Log.d(TAG, "SPF Cleared");
    }

    public String getSPF(Context context, String key) {
        pref = context.getSharedPreferences(SPF_FILE_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        // A missing key yields NOT_FOUND instead of null, so a caller can't tell it apart from a
        // stored "No Data" string.
        if (pref.getString(key, null) == null) {
            return NOT_FOUND;
        }
        return pref.getString(key, null);
    }

    public String replaceSpace(String str) {
        // Only spaces are encoded: "my clip.mp4" becomes "my%20clip.mp4", and every other
        // character passes through unchanged.
        return str.replace(" ", "%20");
    }
}
