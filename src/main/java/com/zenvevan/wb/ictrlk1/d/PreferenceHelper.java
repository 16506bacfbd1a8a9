/*
 * Stores one boolean in a private preferences file; reading it also flips it.
 */
package com.zenvevan.wb.ictrlk1.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's shared preferences.
 */
public class PreferenceHelper {
    private static final String PREFS = "ictrl_prefs";
    private static final String KEY_FIRST_RUN = "first_run";

    /**
     * True until the first time it is asked; the stored flag is cleared by that first call.
     */
    public static boolean isFirstRun(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install or cleared data counts as a first run.
        boolean firstRun = preferences.getBoolean(KEY_FIRST_RUN, true);
        if (firstRun) {
            // apply writes to disk later, but the in-memory value is false at once, so a second
            // call returns false.
            preferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
        }
        return firstRun;
    }
}
