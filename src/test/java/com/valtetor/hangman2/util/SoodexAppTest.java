/*
 * Checks SoodexApp's preference helpers against the raw default SharedPreferences. Values are
 * written encrypted under their plain keys, and values found under older derived keys are read
 * after onCreate, then moved to the plain key by the next put.
 */
package com.valtetor.hangman2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtetor.hangman2.R;

import app.util.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoodexAppTest {

    private static SharedPreferences raw() {
        // Reads the same store as SoodexApp but without its encryption, so the tests can see what
        // is actually kept.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedPreferencesReadBack() {
        SoodexApp.putPref("sp057", "Alex");
        SoodexApp.putInt("sp161", 250);
        SoodexApp.putBool("sp043", false);

        assertEquals("Alex", SoodexApp.getPref("sp057", null));
        assertEquals(250, SoodexApp.getInt("sp161", 0));
        assertFalse(SoodexApp.getBool("sp043", true));
        // kept encrypted, not as plain text
        assertNotEquals("Alex", raw().getString("sp057", null));
    }

    @Test
    public void valueUnderOlderDerivedKeyIsReadThenReplacedByPut() throws Exception {
        SoodexApp app = (SoodexApp) RuntimeEnvironment.getApplication();
        String hash = app.getString(R.string.MY_APP_HASH);
        // preferences as the older version left them: derived keys only, no first-run marker
        raw().edit().clear()
                .putString(legacyKey(hash, "sp009"), legacyValue(hash, "en"))
                .putString(legacyKey(hash, "sp161"), legacyValue(hash, "420"))
                .commit();
        // Robolectric already ran onCreate when the test started; it is run again so it sees the
        // seeded derived keys.
        app.onCreate();

        assertEquals(420, SoodexApp.getInt("sp161", 0));

        SoodexApp.putInt("sp161", 500);
        // The put drops the derived key and writes the value under the plain key "sp161".
        assertFalse(raw().contains(legacyKey(hash, "sp161")));
        assertTrue(raw().contains("sp161"));
        assertEquals(500, SoodexApp.getInt("sp161", 0));
    }

    private static String legacyKey(String hash, String key) throws Exception {
        // Every line break is removed from the derived key, while legacyValue trims only the ends.
        return MiscUtils.encryptString(hash, key).replace("\n", "");
    }

    private static String legacyValue(String hash, String value) throws Exception {
        // stored without its final line break
        return MiscUtils.encryptString(hash, value).trim();
    }
}
