// Stand-in for com.google.ads.consent.ConsentFormListener (Google's EU consent SDK), which is not served here.
package com.google.ads.consent;

/**
 * The SDK listener also has onConsentFormOpened and onConsentFormError; these are missing here.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {}

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {}
}
