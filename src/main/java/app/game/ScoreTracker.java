/*
 * Holds one local challenge in memory and mirrors it to preferences, keeping head-to-head tallies
 * in a database table when both players have ids. The constructor loads names, ids, settings and
 * saved progress. currentRound then counts turns: its parity decides whose turn it is, and
 * slotIndex maps each pair of turns to one of nine round slots. recordWord and saveScore write
 * into the current slot, and saveScore then advances the turn and settles the tally once the limit
 * is passed. savePreferences ends its writes by calling resetRound, and resetPlayers and
 * resetScores both go through savePreferences.
 */
package app.game;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import app.hangman.store.UserDatabase;
import app.util.MiscUtils;

/**
 * Tracks a local two-player challenge where turns alternate between players. Points and words
 * live in 9-slot arrays per player, progress is kept in preferences, and head-to-head scores per
 * id pair are kept in desafio_historial.
 */
public class ScoreTracker {

    /**
     * Set only by buildHistoryKey once both ids are non-empty; it is the _id of the row in
     * desafio_historial.
     */
    private String historyKey;

    private String player1Name;
    private String player2Name;

    /**
     * True while the seat uses the generated name; in that case the stored name and id are neither
     * read nor written.
     */
    private boolean player1Default = false;
    private boolean player2Default = false;

    private boolean manualChallenge;
    /**
     * Boxed so that null can mean not read yet.
     */
    private Boolean firstLetter = null;

    /**
     * Two turns per round, one per player, so the default 9 rounds gives 18.
     */
    private int roundLimitDoubled;
    /**
     * At -1, saveProgress writes nothing. resetRound and setRoundLimit set it to 1.
     */
    private int currentRound = -1;
    /**
     * Coins par player at start of game
     */
    private int startingCoins;

    /**
     * One slot per round, shared by both players' turns of that round.
     */
    private int[] player1Points = new int[9];
    private int[] player2Points = new int[9];
    private String[] player1Words = new String[9];
    private String[] player2Words = new String[9];

    /**
     * Turns 5 and 6 both give slot 2. Every value outside 1 to 16, including -1, 0, 17 and 18,
     * lands in slot 8.
     */
    private static int slotIndex(int round) {
        int result;

        switch (round) {
            case 1:
            case 2:
                result = 0;
                break;
            case 3:
            case 4:
                result = 1;
                break;
            case 5:
            case 6:
                result = 2;
                break;
            case 7:
            case 8:
                result = 3;
                break;
            case 9:
            case 10:
                result = 4;
                break;
            case 11:
            case 12:
                result = 5;
                break;
            case 13:
            case 14:
                result = 6;
                break;
            case 15:
            case 16:
                result = 7;
                break;
            default:
                result = 8;
                break;
        }
        return result;
    }

    /**
     * Java's % keeps the sign of the dividend, so -1 % 2 is -1; adding the modulus turns it into
     * 1.
     */
    private int positiveModulo(int number, int modulo) {
        int r = number % modulo;
        return r < 0 ? (r + modulo) : r;
    }

    private boolean loadPreferences() {

        try {
            // The default names are built first, so they stand whenever the seat is flagged
            // default or the stored name is missing.
            player1Name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 1";
            player2Name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 2";

            player1Default = SoodexApp.getBool("sp060", true);
            if (!player1Default) {
                // Player has a stored name
                player1Name = SoodexApp.getPref("sp061", player1Name);
                player1Id = SoodexApp.getPref("sp062", null);
            }

            player2Default = SoodexApp.getBool("sp064", true);
            if (!player2Default) {
                player2Name = SoodexApp.getPref("sp065", player2Name);
                player2Id = SoodexApp.getPref("sp066", null);
            }
            // The table tally is only usable with both ids; otherwise it falls back to the
            // preference counters that saveScore also writes.
            if (player1Id == null || player1Id.length() <= 0 ||
                    player2Id == null || player2Id.length() <= 0) {
                player1Score = SoodexApp.getInt("sp063", 0);
                player2Score = SoodexApp.getInt("sp067", 0);
            } else {
                loadScores();
            }

            // Defaults when nothing is stored: manual on, first letter on, 100 starting coins and
            // 9 rounds.
            manualChallenge = SoodexApp.getBool("sp070", true);
            firstLetter = SoodexApp.getBool("sp070b", true);
            startingCoins = SoodexApp.getInt("sp069", 100);
            roundLimitDoubled = SoodexApp.getInt("sp068", 9) * 2;

            // Recover progress in case of interruptions
            MiscUtils.parseIntArray(SoodexApp.getPref("sp076", "0|0|0|0|0|0|0|0|0"),
                    player1Points);

            MiscUtils.parseIntArray(SoodexApp.getPref("sp077", "0|0|0|0|0|0|0|0|0"),
                    player2Points);

            MiscUtils.parseStringArray(SoodexApp.getPref("sp073", null),
                    player1Words);

            MiscUtils.parseStringArray(SoodexApp.getPref("sp074", null),
                    player2Words);

            // This reads the progress that saveProgress wrote; after clearProgress, points fall
            // back to nine zeros and the turn to -1.
            currentRound = SoodexApp.getInt("sp075", -1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * These are declared below loadPreferences, but field initializers such as loaded = false run
     * before the constructor body, so the value assigned there stands.
     */
    private String player1Id;
    private String player2Id;
    private int player1Score;
    private int player2Score;
    private UserDatabase database;
    private boolean loaded = false;

    public ScoreTracker() {
        // Marked loaded, so a later ensureLoaded does not overwrite in-memory changes (e.g. the
        // round reset by savePreferences) with older stored progress.
        loaded = loadPreferences();
    }

    /**
     * Returns false only if building the key throws. With an id missing it returns true without
     * touching historyKey, so every caller checks both ids first.
     */
    private boolean buildHistoryKey() {
        // Scores are saved per player combination
        // a common historyKey is built from this

        if (player1Id != null && player1Id.length() > 0)
            if (player2Id != null && player2Id.length() > 0) {
                // Keys can only be used if both are set
                try {
                    // Sort ids to use same key regardless of play order
                    if (player1Id.compareTo(player2Id) > 0) {
                        // The id that compares greater always comes first: ids "b" and "a" give
                        // "ba" in either seat. Equal ids make both branches agree.
                        historyKey = player1Id + player2Id;
                    } else {
                        historyKey = player2Id + player1Id;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

        return true;
    }

    private Boolean loadScores() {
        if (buildHistoryKey()) {
            Cursor cursor = null;

            try {
                database = UserDatabase.getInstance();
            } catch (Exception e) {
                // Error is not an Exception, so catch (Exception) blocks in callers such as
                // setPlayerId do not stop it.
                throw new Error(e.getMessage());
            }

            // Escape quotes so the key stays inside the SQL literal
            String escapedKey = String.valueOf(historyKey).replace("'", "''");
            try {
                cursor = database.rawQuery("SELECT " +
                        "lowID_score, highID_score FROM desafio_historial WHERE _id LIKE '" + escapedKey + "';");
            } catch (Exception e) {
                SoodexApp.reportError(e);
            }

            // A failed query is reported and leaves cursor null, which falls to the 0 to 0 branch.
            if (cursor != null && cursor.moveToFirst()) {
                //verficar orden de ids
                if ((player1Id + player2Id).equals(historyKey)) {
                    // player1Id + player2Id equals the key when player 1 holds the greater id, and
                    // that id's tally sits in lowID_score. With the seats swapped, player 1 reads
                    // highID_score.
                    player1Score = cursor.getInt(cursor.getColumnIndex("lowID_score"));
                    player2Score = cursor.getInt(cursor.getColumnIndex("highID_score"));
                } else {
                    player1Score = cursor.getInt(cursor.getColumnIndex("highID_score"));
                    player2Score = cursor.getInt(cursor.getColumnIndex("lowID_score"));
                }
            } else {
                player1Score = 0;
                player2Score = 0;
            }

            try {
                // With a null cursor, close throws NullPointerException, which the empty catch
                // absorbs.
                cursor.close();
            } catch (Exception e) {
            }

            // Returns true even when the query failed and the tallies fell back to 0.
            return true;
        }

        return false;
    }

    private Boolean saveScores() {
        if (buildHistoryKey()) {
            Cursor cursor;
            ContentValues values = new ContentValues();

            // This uses the same seat-to-column mapping as loadScores, so a tally saved from
            // either seating reads back to the right players.
            if ((player1Id + player2Id).equals(historyKey)) {
                values.put("lowID_score", player1Score);
                values.put("highID_score", player2Score);
            } else {
                values.put("lowID_score", player2Score);
                values.put("highID_score", player1Score);
            }

            try {
                database = UserDatabase.getInstance();
            } catch (Exception e) {
                return false;
            }

            // Escape quotes so the key stays inside the SQL literal
            String escapedKey = String.valueOf(historyKey).replace("'", "''");
            cursor = null;
            try {
                cursor = database.rawQuery("SELECT * " +
                        "FROM desafio_historial WHERE _id LIKE '" + escapedKey + "';");
            } catch (SQLiteException e) {
                // Table doesnt exists so lets create it and ignore the error
                try {
                    // After the table is created, cursor stays null, so the insert branch below
                    // adds the first row.
                    database.execute("CREATE TABLE desafio_historial " +
                            "(_id TEXT, lowID_score NUMERIC, highID_score NUMERIC);");
                } catch (Exception ex) {
                    SoodexApp.reportError(e);
                }
            }


            // If there's a score for this key update it
            if (cursor != null && cursor.moveToFirst()) {
                // A row found under the key is updated rather than a second one inserted.
                try {
                    database.updateRows("desafio_historial", values,
                            " _id LIKE '" + escapedKey + "'");
                } catch (Exception ex) {
                    SoodexApp.reportError(ex);
                }
            } else {
                // Otherwise add a new score
                values.put("_id", historyKey);

                try {
                    // Only new rows carry _id; updates leave it unchanged.
                    database.insertRow("desafio_historial", values);
                } catch (SQLException ex) {
                    SoodexApp.reportError(ex);
                }
            }

            try {
                cursor.close();
            } catch (Exception e) {
            }
            // Returns true once a key exists, even when the update or insert failed and was only
            // reported.
            return true;
        } else {
            return false;
        }
    }

    private Boolean reloadPreferences() {
        // Load values again
        loaded = false;
        // The flag is cleared first, so a failed load leaves it false.
        return loaded = loadPreferences();
    }

    public boolean isPlayerOneTurn() {
        // Odd turns belong to player 1 and even turns to player 2: turn 3 gives 1 and turn 4 gives
        // 0. The reset value -1 also gives 1.
        return this.positiveModulo(currentRound, 2) != 0;
    }

    public boolean saveProgress() {
        // persist progress so it can be recovered if close early
        try {
            // Counters of -1 or below skip the writes but still return true.
            if (currentRound > -1) {
                SoodexApp.putPref("sp073", MiscUtils.joinStringArray(player1Words));
                SoodexApp.putPref("sp074", MiscUtils.joinStringArray(player2Words));
                SoodexApp.putPref("sp076", MiscUtils.joinIntArray(player1Points));
                SoodexApp.putPref("sp077", MiscUtils.joinIntArray(player2Points));
                SoodexApp.putInt("sp075", currentRound);
            }
            return true;
        } catch (Exception e) {
            SoodexApp.reportError(e);
            return false;
        }
    }

    /**
     * Reload the preferences if they have not been loaded yet.
     *
     * @return always true
     */
    public boolean ensureLoaded() {
        if (!loaded)
            reloadPreferences();

        return true;
    }

    /**
     * Store last score internally and increase score if round has been won
     */
    public void saveScore(int score) {
        // The score is stored under the current turn before the counter advances. With an 18-turn
        // limit, recording turn 18 leaves 19, which ends the game.
        if (isPlayerOneTurn())
            player1Points[slotIndex(currentRound)] = score;
        else
            player2Points[slotIndex(currentRound)] = score;

        // The slot was taken from the turn just played. recordWord for that turn must run before
        // this line to land in the same slot.
        currentRound++;

        if (isChallengeOver()) {
            int t1 = getPlayerOneTotal();
            int t2 = getPlayerTwoTotal();

            // A tie adds to neither tally. Each total covers all nine slots.
            if (t1 > t2) {
                player1Score++;
            } else if (t2 > t1) {
                player2Score++;
            }

            // The preference counters are always updated; the table row is updated only when both
            // ids are set.
            SoodexApp.putInt("sp063", player1Score);
            SoodexApp.putInt("sp067", player2Score);

            if (player1Id != null && player1Id.length() > 0)
                if (player2Id != null && player2Id.length() > 0)
                    saveScores();
        }
    }

    /**
     * Reset names if used default and restore scores to 0
     */
    public void resetPlayers() {
        // Starting from "" keeps the length check below working if the name lookup fails.
        String tmpName = "";

        try {
            // getPlayerName falls back to the localized default, so only a stored name counts.
            if (SoodexApp.getGameStats().hasPlayerName())
                tmpName = SoodexApp.getGameStats().getPlayerName();
        } catch (Exception e) {
        }
        // tmpName only signals that a stored name exists; the name and account id are then read
        // again from the game stats.
        if (tmpName.length() > 0) {
            player1Name = SoodexApp.getGameStats().getPlayerName();
            player1Default = false;
            player1Id = SoodexApp.getGameStats().getCurrentAccountId();
        } else {
            player1Name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 1";
            player1Default = true;
            player1Id = null;
        }

        // Player 2 always returns to the default with no id, so the savePreferences call below
        // skips the table.
        player2Name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 2";
        player2Default = true;
        player2Id = null;

        player1Score = 0;
        player2Score = 0;
        clearProgress();
        savePreferences();
    }

    /**
     * Restart new game
     */
    public void resetRound() {
        // Starts a new challenge at turn 1 with empty arrays and gives both players startingCoins
        // under sp071 and sp072, the keys CostCalculator uses for modes 2 and 3.
        currentRound = 1;
        player1Words = new String[9];
        player2Words = new String[9];
        player1Points = new int[9];
        player2Points = new int[9];
        SoodexApp.putInt("sp071", startingCoins);
        SoodexApp.putInt("sp072", startingCoins);
        // Only the saved progress is removed; the fresh state is stored at the next saveProgress.
        clearProgress();
    }

    public void setManualChallenge(boolean value) {
        // Kept in memory until savePreferences writes sp070.
        manualChallenge = value;
    }

    public void setFirstLetter(boolean value) {
        firstLetter = value;
        // Written at once, unlike manualChallenge.
        SoodexApp.putBool("sp070b", value);
    }

    public void setPlayerName(String name, boolean playerTwo) {
        boolean _default = true;

        // A null or empty name selects the numbered default and marks the seat as default.
        if (name != null && name.length() > 0) {
            _default = false;
        } else {
            if (playerTwo)
                name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 2";
            else
                name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 1";
        }

        if (playerTwo) {
            {
                player2Name = name;
                player2Default = _default;
            }
        } else {
            player1Name = name;
            player1Default = _default;
        }
        // Any name change zeroes both tallies in memory without persisting them.
        player1Score = 0;
        player2Score = 0;
    }

    public void setPlayerId(String id, boolean playerTwo) {
        if (playerTwo) {
            player2Id = id;
            if (id != null) {
                SoodexApp.putPref("sp066", id);
            } else {
                // A null id removes the stored id and resets the seat to its default name, which
                // also zeroes the tallies.
                SoodexApp.removePref("sp066");
                setPlayerName(null, playerTwo); //restore default player name if null id received
            }
        } else {
            player1Id = id;
            if (id != null) {
                SoodexApp.putPref("sp062", id);
            } else {
                SoodexApp.removePref("sp062");
                setPlayerName(null, playerTwo);
            }
        }
        // When current player ids are set, attempt to load scores
        if (player1Id != null && player1Id.length() > 0)
            if (player2Id != null && player2Id.length() > 0)
                try {
                    // With both ids present, the tally is reloaded from the table, replacing the
                    // zeroes set by setPlayerName.
                    loadScores();
                } catch (Exception e) {
                }
    }

    public void setStartingCoins(int coins) {
        // Takes effect at the next resetRound.
        startingCoins = coins;
        SoodexApp.putInt("sp069", coins);
    }

    public void setRoundLimit(int rounds) {
        // For example, 5 rounds gives 10 turns. The counter restarts at 1, but the points and
        // words arrays are kept.
        roundLimitDoubled = rounds * 2;
        SoodexApp.putInt("sp068", rounds);
        currentRound = 1;
    }

    public void recordWord(String word) {
        if (isPlayerOneTurn())
            player1Words[slotIndex(currentRound)] = word;
        else
            player2Words[slotIndex(currentRound)] = word;
    }

    /**
     * Refresh the default player names once the preferences are loaded
     */
    public void restoreDefaultNames() {
        // Does nothing while the preferences could not be loaded.
        if (!loaded)
            return;

        // Only seats still marked default are rebuilt from the localized text.
        if (this.player1Default) {
            player1Name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 1";
        }
        if (this.player2Default) {
            player2Name = SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString() + " 2";
        }
    }

    /**
     * Reset current round counter to -1 and clear persisted values to restart scene without restoring already guessed words
     */
    public void resetRoundCounter() {
        // The words and points arrays are left as they are.
        currentRound = -1;
        clearProgress();
    }

    /**
     * Clear persisted progress
     */
    public void clearProgress() {
        // Removes exactly the keys saveProgress writes, so the next load uses the defaults in
        // loadPreferences.
        SoodexApp.removePref("sp075");
        SoodexApp.removePref("sp076");
        SoodexApp.removePref("sp073");
        SoodexApp.removePref("sp077");
        SoodexApp.removePref("sp074");
    }

    public void resetScores() {
        player1Score = 0;
        player2Score = 0;
        // Through savePreferences this also restarts the round and refills both coin balances.
        savePreferences();
    }

    public int getRoundLimit() {
        return roundLimitDoubled / 2;
    }

    public int getDifficulty() {
        // Turns up to 6 (rounds 1 to 3, plus -1 and 0) give 1, turns 7 to 12 give 2, and later
        // turns give 3; for example, turn 7 gives 2.
        if (currentRound <= 6)
            return 1;
        else if (currentRound > 6 && currentRound <= 12)
            return 2;
        else
            return 3;
    }

    public int getScore(boolean playerTwo) {
        return playerTwo ? player2Score : player1Score;
    }

    public String getPlayerName(boolean playerTwo) {
        return playerTwo ? player2Name : player1Name;
    }

    public String getPlayerId(boolean playerTwo) {
        return playerTwo ? player2Id : player1Id;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public int[] getPlayerOnePoints() {
        // Returns the live array, so a caller's changes alter the tracked points and what
        // saveProgress writes.
        return player1Points;
    }

    public int[] getPlayerTwoPoints() {
        return player2Points;
    }

    /**
     * True when the player's slot holds the id of the signed-in user.
     */
    public boolean isConnected(boolean playerTwo) {
        String id = getPlayerId(playerTwo);
        return id != null && id.equals(SoodexApp.getGameStats().getCurrentAccountId());
    }

    public boolean isPlayerDefault(boolean playerTwo) {
        return playerTwo ? player2Default : player1Default;
    }

    public int getStartingCoins() {
        return startingCoins;
    }

    public int getRoundLimitDoubled() {
        return roundLimitDoubled;
    }

    public int getPlayerOneTotal() {
        int t1 = 0;
        // Sums all nine slots, including slot 8, which also takes turns outside 1 to 16.
        for (int i = 0; i < player1Points.length; i++) {
            t1 += player1Points[i];
        }
        return t1;
    }

    public int getPlayerTwoTotal() {
        int t2 = 0;
        for (int i = 0; i < player2Points.length; i++) {
            t2 += player2Points[i];
        }
        return t2;
    }

    public String[] getPlayerOneWords() {
        return player1Words;
    }

    public String[] getPlayerTwoWords() {
        return player2Words;
    }

    public boolean savePreferences() {
        try {
            // The flag is always written, but the name and id only for a named seat, so a default
            // seat leaves any earlier stored name and id in place.
            SoodexApp.putBool("sp060", player1Default);

            if (!player1Default) {
                SoodexApp.putPref("sp061", player1Name);
                if (player1Id != null) {
                    SoodexApp.putPref("sp062", player1Id);
                } else {
                    SoodexApp.removePref("sp062");
                }
            }
            SoodexApp.putBool("sp064", player2Default);

            if (!player2Default) {
                SoodexApp.putPref("sp065", player2Name);

                if (player2Id != null) {
                    SoodexApp.putPref("sp066", player2Id);
                } else {
                    SoodexApp.removePref("sp066");
                }
            }

            SoodexApp.putInt("sp063", player1Score);
            SoodexApp.putInt("sp067", player2Score);
            SoodexApp.putBool("sp070", manualChallenge);
            // Inside the try, so a failed write above returns false before the round restarts and
            // before the table is touched.
            resetRound();
        } catch (Exception e) {
            return false;
        }

        if (player1Id != null && player1Id.length() > 0)
            if (player2Id != null && player2Id.length() > 0)
                saveScores();

        return true;
    }

    public boolean isChallengeOver() {
        // Strictly greater, so the turn equal to the limit is still played.
        return currentRound > roundLimitDoubled;
    }

    public boolean isFirstLetter() {
        // Read lazily, because firstLetter stays null until it is first loaded or set.
        if (firstLetter == null) {
            firstLetter = SoodexApp.getBool("sp070b", true);
        }

        return firstLetter;
    }

    public boolean isManualChallenge() {

        return manualChallenge;
    }
}
