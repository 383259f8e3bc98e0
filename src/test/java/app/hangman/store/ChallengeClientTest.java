/*
 * Exercises ChallengeClient against a GameServer started on a local port for each test.
 * startServer points SoodexApp's serviceUrl at that port by reflection before the client is built,
 * then reads the app id and hash that findOpponent and loadChallenge take. The player is just the
 * profile id kept in the shared GameStats, so signIn switches players between steps of one test.
 * playBlock and onlyGame wrap the save-play-send cycle and the challenge list lookup, and assert
 * success codes along the way.
 */
package app.hangman.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.game.VersusGameState;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ChallengeClientTest {

    private GameServer server;
    private ChallengeClient client;
    private String appId;
    private String appHash;

    @Before
    public void startServer() throws Exception {
        // The bot waits an hour, so a random game stays open for a real opponent.
        server = new GameServer(0, 3600);
        server.start();
        // The app reads the server's address once from URL_SOODEX_SERVICE; point it at the stand-in.
        Field url = SoodexApp.class.getDeclaredField("serviceUrl");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:" + server.getPort() + "/");
        Context context = RuntimeEnvironment.getApplication();
        client = new ChallengeClient(context);
        appId = context.getString(R.string.MY_APP_ID);
        appHash = context.getString(R.string.MY_APP_HASH);
    }

    @After
    public void stopServer() {
        // Runs after every test, including the one that already stops the server partway through.
        server.stop();
    }

    /**
     * Switching players only changes the profile id kept in the shared GameStats; nothing else is
     * reset between them.
     */
    private static void signIn(String profile) {
        SoodexApp.getGameStats().setFacebookId(profile);
    }

    /** Plays the three rounds of the saved game's block as HangmanGame does after each word, and sends it. */
    private void playBlock(int score) {
        VersusGameState game = new VersusGameState();
        assertTrue(game.loadGame());
        for (int i = 0; i < 3; i++)
            game.playRound(score, score / 2);
        // sendPendingBlock returns 0 on success, so any other value fails the test here.
        assertEquals(0, client.sendPendingBlock());
    }

    /**
     * Loads the list for the signed-in player and expects exactly one challenge in section 1,
     * returning it.
     */
    private ChallengeClient.ChallengeEntry onlyGame() {
        ChallengeClient.ChallengeResponse list = client.loadChallenges();
        assertEquals(0, client.getLastError());
        assertEquals(1, list.sections[1].challenges.length);
        return list.sections[1].challenges[0];
    }

    @Test
    public void finishedGameShowsWonAndLostAndAllowsRematch() {
        // p1 opens a random game, p2 joins it, then each plays the block of its turn from the list.
        for (int block = 0; block < 6; block++) {
            signIn(block % 2 == 0 ? "p1" : "p2");
            if (block == 0) {
                assertTrue(new VersusGameState().startNewGame(null));
            } else {
                VersusGameState game;
                if (block == 1) {
                    game = client.findOpponent(appId, appHash, null);
                } else {
                    ChallengeClient.ChallengeEntry entry = onlyGame();
                    assertEquals(1, entry.myTurn);
                    game = client.loadChallenge(appId, appHash, entry.id);
                }
                assertEquals(0, game.errorCode);
                // Each joined or loaded game must come back without error and with status 10
                // before it is saved for playBlock.
                assertEquals(10, game.status);
                game.saveGame();
            }
            // Even blocks score 100 a round and odd ones 50, so p1 ends ahead, which the won flags
            // below check.
            playBlock(block % 2 == 0 ? 100 : 50);
        }

        // Still signed in as p2 after block 5, so this is the losing side's view.
        ChallengeClient.ChallengeEntry lost = onlyGame();
        assertEquals(20, lost.status);
        assertEquals(0, lost.won);
        signIn("p1");
        ChallengeClient.ChallengeEntry won = onlyGame();
        assertEquals(20, won.status);
        assertEquals(1, won.won);

        // p2 asks for a rematch against the opponent of the finished game.
        signIn("p2");
        // Passing a profile starts a game against that player, unlike block 0, which passed null.
        assertTrue(new VersusGameState().startNewGame(lost.opponentProfile));
        playBlock(80);
        signIn("p1");
        ChallengeClient.ChallengeResponse list = client.loadChallenges();
        // p1 now sees the finished game plus the rematch, and the rematch comes first with p1 to
        // move.
        assertEquals(2, list.sections[1].challenges.length);
        assertEquals(1, list.sections[1].challenges[0].myTurn);
        assertEquals("p2", list.sections[1].challenges[0].opponentProfile);
    }

    @Test
    public void notSignedInOrServerStoppedGivesTheErrorCodes() {
        assertNull(client.loadChallenges());
        assertEquals(ChallengeClient.ERROR_NOT_SIGNED_IN, client.getLastError());

        signIn("p1");
        server.stop();
        assertNull(client.loadChallenges());
        assertEquals(ChallengeClient.ERROR_NO_CONNECTION, client.getLastError());
    }
}
