/*
 * Robolectric test of a versus game against a bot. It plays one block of three rounds, skips to
 * player one's last block, and checks that the winner and round are stored and that a cleared game
 * lets a new one start with no winner.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.valtetor.hangman2.util.SoodexApp;

import app.progress.GameStats;
import app.util.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersusGameStateTest {

    /**
     * Parses the results into a new nine-int array; any slot the string does not set stays 0.
     */
    private static int[] slots(String results) {
        int[] values = new int[9];
        MiscUtils.parseIntArray(results, values);
        return values;
    }

    @Test
    public void botBlockIsPlayedAndTheWinnerDecided() {
        // Sets the signed-in account whose id becomes player one's profile.
        GameStats.setAccount("g100", "Alex", Uri.parse("content://standin/player.png"));
        VersusGameState game = new VersusGameState();
        // Player two gets a profile starting with "bot".
        assertTrue(game.startNewGame(null));
        assertEquals("g100", game.player1Profile);
        assertTrue(game.player2Profile.startsWith("bot"));

        // player 1's first block; the bot answers each round
        for (int round = 1; round <= 3; round++) game.playRound(100, 40);
        assertEquals(4, game.round);
        assertTrue(SoodexApp.getBool("sp140", false)); // the block is over
        assertArrayEquals(new int[]{100, 100, 100, 0, 0, 0, 0, 0, 0}, slots(game.player1Results));
        assertArrayEquals(new int[]{40, 40, 40, 0, 0, 0, 0, 0, 0}, slots(game.player2Results));
        // One block decides nothing, so the winner stays null.
        assertNull(game.winner);

        // player 1's last block decides a game against a bot
        game.round = 13;
        game.saveGame();
        for (int round = 13; round <= 15; round++) game.playRound(100, 40);

        assertEquals("g100", game.winner);
        // A fresh object loads the stored game, which proves the winner and round 16 were written.
        VersusGameState saved = new VersusGameState();
        assertTrue(saved.loadGame());
        assertEquals("g100", saved.winner);
        assertEquals(16, saved.round);

        // the finished game is cleared; the next one has no winner yet
        SoodexApp.removePref("sp140");
        assertTrue(saved.clearSavedGame());
        // After the game is cleared a new one can start, and loading it shows no winner yet.
        assertTrue(new VersusGameState().startNewGame(null));
        VersusGameState next = new VersusGameState();
        assertTrue(next.loadGame());
        assertNull(next.winner);
    }
}
