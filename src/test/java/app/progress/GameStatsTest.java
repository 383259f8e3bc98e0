/*
 * Plays one won and one lost easy game and checks the totals, losses, win percentage, streaks and
 * best score GameStats keeps, then that a new GameStats reads the same totals back from storage.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtetor.hangman2.util.SoodexApp;

import app.game.Games;
import app.game.HangmanGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStatsTest {

    @Test
    public void wonAndLostGamesMakeTheStatistics() {
        HangmanGame won = Games.play(1, "GARDEN", true);
        HangmanGame lost = Games.play(1, "GARDEN", false);
        // A won game ends at stage 3 and a lost one at stage 4.
        assertEquals(3, won.getStage());
        assertEquals(4, lost.getStage());

        GameStats stats = SoodexApp.getGameStats();
        assertEquals(2, stats.getTotalGames());
        assertEquals(1, stats.getTotalWins());
        assertEquals(1, stats.getMode1Losses());
        // One win in two games gives 50, formatted with the percent sign.
        assertEquals("50%", stats.getMode1WinPercentText());
        assertEquals(0, stats.getStatValue(1, 2)); // current streak, ended by the loss
        assertEquals(1, stats.getStatValue(1, 3)); // best streak
        assertEquals(won.getScore(), stats.getStatValue(1, 4)); // best score
        // Checked with >= rather than equality against the single won score.
        assertTrue(stats.getTotalScore() >= won.getScore());

        // saved: a fresh load shows the same figures
        GameStats reloaded = new GameStats();
        assertEquals(2, reloaded.getTotalGames());
        assertEquals(1, reloaded.getTotalWins());
    }
}
