/*
 * Checks that trophy 5 unlocks only once both preference flags sp046b and sp046c are set. The
 * unlock is stored, so a new TrophyDialog still reports it after one flag is removed.
 */
package app.progress;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtetor.hangman2.util.SoodexApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrophyDialogTest {

    @Test
    public void trophyUnlocksOnceBothRequirementsHold() {
        TrophyDialog trophies = new TrophyDialog();
        // Locked while neither flag is set.
        assertFalse(trophies.isUnlocked(5));

        SoodexApp.putBool("sp046b", true); // coins reached the cap
        // One flag alone is not enough.
        assertFalse(trophies.isUnlocked(5));

        SoodexApp.putBool("sp046c", true);
        assertTrue(trophies.isUnlocked(5));

        // the unlock is saved and outlives its requirements
        SoodexApp.removePref("sp046b");
        assertTrue(new TrophyDialog().isUnlocked(5));
    }
}
