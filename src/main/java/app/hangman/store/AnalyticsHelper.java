/*
 * Logs events to Firebase Analytics through one lazily created shared instance, prefixing event
 * names with sdx_.
 */
package app.hangman.store;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtetor.hangman2.util.SoodexApp;

public class AnalyticsHelper {
	private static FirebaseAnalytics analytics;

	public static FirebaseAnalytics getAnalytics() {
		if (analytics == null) {
			analytics = FirebaseAnalytics.getInstance(SoodexApp.getAppContext());
		}

		return analytics;
	}

	public static void logEvent(String eventName, Bundle parameters) {
		// Case-insensitive: level_up becomes sdx_level_up while SDX_win stays; names under four
		// characters throw StringIndexOutOfBoundsException.
		if (!eventName.substring(0, 4).equalsIgnoreCase("sdx_")) {
			eventName = "sdx_" + eventName;
		}

		if (analytics == null) {
			getAnalytics();
		}

		if (analytics != null) {
			try {
				analytics.logEvent(eventName, parameters);
			} catch (Exception e) {
				SoodexApp.reportError(e);
				// Unable to log an event
			}
		}
	}
}
