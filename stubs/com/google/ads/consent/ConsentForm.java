// Stand-in for com.google.ads.consent.ConsentForm (Google's EU consent SDK), which is not served here. Instead of the
// hosted web form it shows a plain dialog with the two choices. The choice is kept in the stand-in's own preferences
// file and passed to onConsentFormClosed; leaving the dialog without choosing passes the last choice (UNKNOWN before
// any).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
    }

    public void load() {
        // Calls onConsentFormLoaded before returning and never calls onConsentFormError; the SDK
        // loads the form over the network first.
        listener.onConsentFormLoaded();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(privacyUrl.toString())
                .setOnCancelListener(d -> listener.onConsentFormClosed(
                        ConsentStatus.valueOf(choice().getString("consent_status", "UNKNOWN")), false))
                .setPositiveButton("Personalized", (d, which) -> close(ConsentStatus.PERSONALIZED))
                .setNegativeButton("Non-personalized", (d, which) -> close(ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    private SharedPreferences choice() {
        return context.getApplicationContext().getSharedPreferences("standin_consent", Context.MODE_PRIVATE);
    }

    private void close(ConsentStatus status) {
        choice().edit().putString("consent_status", status.name()).commit();
        // userPrefersAdFree is always false: this builder has no withAdFreeOption, which the SDK's
        // builder offers.
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** The dialog always offers both choices. */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
