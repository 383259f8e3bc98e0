// Stand-in for com.google.ads.consent.ConsentForm (Google's EU consent SDK), which is not served here. Instead of the
// hosted web form it shows a plain dialog with the offered choices. The user's choice is stored in ConsentInformation
// and passed to onConsentFormClosed; leaving the dialog without choosing keeps the earlier status.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        loaded = true;
        if (listener != null) listener.onConsentFormLoaded();
    }

    public void show() {
        if (!loaded) {
            if (listener != null) listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(privacyUrl != null ? privacyUrl.toString() : "")
                .setOnCancelListener(d -> close(ConsentInformation.getInstance(context).getConsentStatus(), false));
        if (personalizedOption)
            dialog.setPositiveButton("Personalized", (d, which) -> close(ConsentStatus.PERSONALIZED, true));
        if (nonPersonalizedOption)
            dialog.setNegativeButton("Non-personalized", (d, which) -> close(ConsentStatus.NON_PERSONALIZED, true));
        dialog.show();
        if (listener != null) listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status, boolean chosen) {
        if (chosen) ConsentInformation.getInstance(context).setConsentStatus(status);
        if (listener != null) listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
