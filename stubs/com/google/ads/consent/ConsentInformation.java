// Stand-in for com.google.ads.consent.ConsentInformation (Google's EU consent SDK), which is not served here. It keeps
// the user's last choice in its own preferences file; the status is UNKNOWN until the user has chosen.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String PREFS = "standin_consent";
    private static final String KEY_STATUS = "consent_status";
    private static ConsentInformation instance;

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation(context);
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        try {
            return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, (status != null ? status : ConsentStatus.UNKNOWN).name()).commit();
    }
}
