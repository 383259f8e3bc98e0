// Stand-in for com.google.ads.consent.ConsentStatus (Google's EU consent SDK), which is not served here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
