/*
 * Reads raw strings from the default shared preferences; each constructor call resets the static
 * handle that all instances share for lookups.
 */
package com.valtetor.hangman2.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsReader {
    private static SharedPreferences prefs;

    public PrefsReader(){
        prefs = PreferenceManager.getDefaultSharedPreferences(SoodexApp.getAppContext());
        prefs.edit();
    }

    public String getStringOrDefault(String key, String defaultVal){
        return prefs.getString(key, defaultVal);
    }

}
