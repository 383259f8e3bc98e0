/*
 * Checks that achievement NO_ERRORS is recorded in one counter array per difficulty (mode1Solved,
 * mode2Solved, mode3Solved) for won games, and that a lost game records nothing.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtetor.hangman2.util.SoodexApp;

import app.game.Games;
import app.game.HangmanGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementCatalogTest {
    /** Achievement 2: the word is won without a miss. */
    private static final int NO_ERRORS = 2;

    @Test
    public void gameMeetingAnAchievementGrantsTheMedalOfItsDifficulty() {
        GameStats stats = SoodexApp.getGameStats();

        HangmanGame easy = Games.play(1, "GARDEN", true);
        // awardAchievements returns whether the game earned the achievement, and both the easy and
        // the normal win do.
        assertTrue(stats.awardAchievements(easy, NO_ERRORS));
        HangmanGame normal = Games.play(2, "GARDEN", true);
        assertTrue(stats.awardAchievements(normal, NO_ERRORS));
        HangmanGame lostHard = Games.play(3, "GARDEN", false);
        assertFalse(stats.awardAchievements(lostHard, NO_ERRORS));
        // The lost hard game leaves the gold counter at zero.
        assertEquals(0, stats.mode3Solved[NO_ERRORS]);

        // from the fourth game on, finishing a word tries every achievement by itself
        HangmanGame hard = Games.play(3, "GARDEN", true);

        // Each difficulty counts one grant. The hard one came only from the automatic check, since
        // that game was never passed to awardAchievements.
        assertEquals(1, stats.mode1Solved[NO_ERRORS]); // bronze
        assertEquals(1, stats.mode2Solved[NO_ERRORS]); // silver
        assertEquals(1, stats.mode3Solved[NO_ERRORS]); // gold
        // The games also flag the unlock in a Boolean array, compared against Boolean.TRUE.
        assertEquals(Boolean.TRUE, easy.unlockedAchievements[NO_ERRORS]);
        assertEquals(Boolean.TRUE, hard.unlockedAchievements[NO_ERRORS]);
    }
}
