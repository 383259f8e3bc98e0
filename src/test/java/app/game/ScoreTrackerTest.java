/*
 * Robolectric tests of ScoreTracker, the challenge score kept through the app. They cover turns
 * alternating, a round limit ending the challenge, head-to-head wins stored per pair of ids
 * whatever the seats, survival of that history when the store is reopened without its info table,
 * and player one's name taken at reset.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtetor.hangman2.util.SoodexApp;

import app.hangman.store.UserDatabase;
import app.progress.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScoreTrackerTest {

    @Test
    public void turnsAlternateBetweenThePlayers() {
        ScoreTracker tracker = SoodexApp.getChallengeData();
        // With a limit of 3, two turns do not end the challenge, so only the turn order and the
        // totals are checked.
        tracker.setRoundLimit(3);

        assertTrue(tracker.isPlayerOneTurn());
        // The first score always goes to player one, and each save passes the turn on.
        tracker.saveScore(100);
        assertFalse(tracker.isPlayerOneTurn());
        tracker.saveScore(80);
        assertTrue(tracker.isPlayerOneTurn());
        assertEquals(100, tracker.getPlayerOneTotal());
        assertEquals(80, tracker.getPlayerTwoTotal());
    }

    @Test
    public void headToHeadScoreIsKeptPerPairInUserdata() {
        ScoreTracker tracker = SoodexApp.getChallengeData();
        tracker.setPlayerId("alice", false);
        tracker.setPlayerId("bob", true);
        // With a limit of 1, the two saves below are the whole challenge.
        tracker.setRoundLimit(1);
        tracker.saveScore(120); // alice
        tracker.saveScore(90);  // bob; the round ends and alice wins it
        assertTrue(tracker.isChallengeOver());
        // Seat one's head-to-head count becomes 1 after winning the only round.
        assertEquals(1, tracker.getScore(false));

        // the same pair in the other seats finds the stored score
        ScoreTracker later = new ScoreTracker();
        later.setPlayerId("bob", false);
        later.setPlayerId("alice", true);
        assertEquals(0, later.getScore(false));
        assertEquals(1, later.getScore(true));

        // a store whose info table is missing is brought up to date and keeps its history
        UserDatabase.getInstance().execute("DROP TABLE info");
        UserDatabase.getInstance().close();
        ReflectionHelpers.setStaticField(UserDatabase.class, "instance", null);
        ScoreTracker reopened = new ScoreTracker();
        reopened.setPlayerId("alice", false);
        reopened.setPlayerId("bob", true);
        assertEquals(1, reopened.getScore(false));
    }

    @Test
    public void resetTakesTheSignedInNameForPlayerOneAndKeepsIt() {
        ScoreTracker tracker = SoodexApp.getChallengeData();
        // With no name set, reset gives player one the default name.
        tracker.resetPlayers(); // nobody has a name yet: player one is the default
        GameStats.setPlayerName("Alex");
        tracker.resetPlayers();
        // A new tracker reads the name, so reset stored it and did not just set a field.
        assertEquals("Alex", new ScoreTracker().getPlayerName(false));
    }
}
