package app.game;

import app.hangman.store.LanguageManager;
import app.util.MiscUtils;
import com.google.gson.annotations.SerializedName;
import com.valtetor.hangman2.util.SoodexApp;

import java.util.Random;

/**
 * A saved versus match of 18 turns split into three-turn blocks. Player 1 plays turns 1-3, 7-9 and
 * 13-15, and player 2 plays the rest. Each player's results are 9 slots kept as one joined string.
 */
public class VersusGameState {

    /**
     * Index 0-2 is difficulty 1, 3-5 is difficulty 2, and 6-8 is difficulty 3. For example, round 10 gives index
     * 3, which is difficulty 2.
     */
    public static int getDifficultyForRound(int round) {
        int index = roundToIndex(round);
        // A hangman match is divided in 3 blocks
        if (index < 3)
            return 1;
        else if (index >= 3 && index < 6)
            return 2;
        else
            return 3;
    }

    private String generateBotName() {
        Random r = new Random();
        // nextInt(899) + 100 gives 100 to 998. The "bot" prefix is what getPlayer2Score and
        // playRound test for.
        int i1 = r.nextInt(999 - 100) + 100;
        return "bot" + String.valueOf(i1);
    }

    /**
     * Sums slots 0 to index - 1. For example, index 3 sums slots 0, 1 and 2.
     */
    private int sumResultsUpTo(String results, int index) {
        int[] roundResults = new int[9];
        MiscUtils.parseIntArray(results, roundResults);

        int points = 0;

        for (int i = 0; i < index; i++) {
            points += roundResults[i];
        }

        return points;
    }

    /**
     * Totals all 9 slots of each player. A tie returns null.
     */
    private String decideRoundWinner() {
        int[] results1 = new int[9];
        MiscUtils.parseIntArray(this.player1Results, results1);
        int[] results2 = new int[9];
        MiscUtils.parseIntArray(this.player2Results, results2);

        int total1 = 0;
        int total2 = 0;

        for (int i = 0; i < 9; i++) {
            total1 += results1[i];
            total2 += results2[i];
        }

        if (total1 > total2)
            return this.player1Profile;
        else if (total2 > total1)
            return this.player2Profile;

        return null;
    }

    /**
     * Round 19 is accepted as the value left after the last turn. Player 2 data is only required
     * from round 5, once player 2's first turn (round 4) has been saved.
     */
    private boolean isValid() {
        // Check that we have all the data fields we need to start
        // and that they are *usually* in the correct format
        // return true if the data is probably ok
        if (gameId < 0)
            return false;
        else if (languageId < 0 || languageId >= LanguageManager.languageCount)
            return false;
        else if (round < 1 || round > 19) { //Un juego vs requiere 18 turnos mas un turno 19 para siguiente partida
            return false;
        } else if (wordList == null || wordList.length() == 0) {
            // Each round needs words
            return false;
        } else if (player1Profile == null || player1Profile.length() == 0) {
            // Each player needs a profile
            return false;
        } else if (round > 1 && (player1Results == null || player1Results.length() == 0)) {
            // Start checking results after first round
            return false;
        }
        // From round 5 on player 2 needs a profile
        else if (round > 4 && (player2Profile == null || player2Profile.length() == 0)) {
            return false;
        }
        // and results as well
        else if (round > 4 && (player2Results == null || player2Results.length() == 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * While flag sp140 is set, nothing is removed and the method returns false.
     */
    public boolean clearSavedGame() {
        // Checks if there is a game, if so removes it and returns true
        // if nothing to clear or couldnt remove return false
        if (!SoodexApp.getBool("sp140", false)) {
            try {
                SoodexApp.removePref("sp132");
                SoodexApp.removePref("sp133");
                SoodexApp.removePref("sp134");
                SoodexApp.removePref("sp135");
                SoodexApp.removePref("sp136");
                SoodexApp.removePref("sp138");
                SoodexApp.removePref("sp137");
                SoodexApp.removePref("sp139");
                SoodexApp.removePref("sp141");

                return true;
            } catch (Exception e) {
                SoodexApp.reportError(e);
                return false;
            }
        }

        return false;
    }

    /**
     * Returns false only when no word list could be built. The result of saveGame is not checked.
     */
    public boolean startNewGame(String envProfile) {
        // set the values for the beginning of the new game
        // envProfile is the opponent's profile, a bot name is generated when it is null
        this.gameId = 0;
        this.languageId = SoodexApp.getLanguageManager().getLanguageIndex();
        this.round = 1;
        this.player1Profile = SoodexApp.getGameStats().getCurrentAccountId();

        if (envProfile != null)
            this.player2Profile = envProfile;
        else
            this.player2Profile = generateBotName();

        this.wordList = new WordPicker().buildIdSequence(this.languageId);

        if (this.wordList == null)
            return false;

        this.saveGame();
        return true;
    }

    public String getCurrentProfile() {
        // Rounds outside 1 to 18 have no current player, so they return null.
        if (round > 0 && round < 19) {
            // Player 1 plays rounds 1-3, 7-9 and 13-15
            if (round >= 1 && round <= 3)
                return this.player1Profile;

            if (round >= 7 && round <= 9)
                return this.player1Profile;

            if (round >= 13 && round <= 15)
                return this.player1Profile;

            // Player 2 plays the rest of the rounds
            return this.player2Profile;
        }

        return null;
    }

    public int getIndexForRound() {
        return roundToIndex(round);
    }

    public int getPlayer1Score() {
        int index = this.getIndexForRound();
        return this.sumResultsUpTo(this.player1Results, index);
    }

    /**
     * Against a bot, the bot's score only counts its finished blocks. Before round 4 it counts
     * nothing. In rounds 5 to 9 it counts up to roundToIndex(10) = 3, which is slots 0 to 2. In
     * rounds 11 to 15 it counts slots 0 to 5.
     */
    public int getPlayer2Score() {
        int index = this.getIndexForRound();

        // Adjust the counted rounds for bots
        if (player2Profile.startsWith("bot")) {
            // Before round 4 the bot has no points
            if (round < 4)
                index = 0;
                // Rounds 5 to 9 count up to round 10
            else if (round > 4 && round < 10)
                index = this.roundToIndex(10);
                // Rounds 11 to 15 count up to round 16
            else if (round > 10 && round < 16)
                index = this.roundToIndex(16);
        }

        return this.sumResultsUpTo(this.player2Results, index);
    }

    /**
     * Keys that are missing load as -1 or null, so isValid rejects them.
     */
    public boolean loadGame() {
        this.gameId = SoodexApp.getInt("sp132", -1);

        this.languageId = SoodexApp.getInt("sp133", -1);

        this.wordList = SoodexApp.getPref("sp134", null);

        this.round = SoodexApp.getInt("sp135", -1);

        this.player1Profile = SoodexApp.getPref("sp136", null);

        this.player1Results = SoodexApp.getPref("sp138", null);
        this.player2Profile = SoodexApp.getPref("sp137", null);
        this.player2Results = SoodexApp.getPref("sp139", null);

        this.winner = SoodexApp.getPref("sp141", null);

        if (!this.isValid()) {
            // sp140 must be removed first, because clearSavedGame refuses to clear anything while
            // it is set.
            SoodexApp.removePref("sp140");
            this.clearSavedGame();
            return false;
        }

        return true;
    }

    /**
     * The round number is read from storage, not from the field, so it must be saved before each
     * call.
     */
    public void playRound(int result1, int result2) {
        int[] currentArray = new int[9];
        int[] tmpResArray = new int[9];
        String currentResultString;
        this.round = SoodexApp.getInt("sp135", 0);

        // Play simulated round assigning bots results
        if (this.player2Profile != null && this.player2Profile.startsWith("bot")) {
            MiscUtils.parseIntArray(SoodexApp.getPref("sp139", null), tmpResArray);
            // The bot's result goes into the slot of the round player 1 is playing now. In rounds
            // 13 to 15 these are slots 6 to 8, which are the bot's slots for rounds 16 to 18.
            tmpResArray[roundToIndex(this.round)] = result2;
            this.player2Results = MiscUtils.joinIntArray(tmpResArray);
        }

        if (round >= 1 && round <= 3)
            // Player 1's results in their rounds, player 2's otherwise
            currentResultString = SoodexApp.getPref("sp138", null);


        else if (round >= 7 && round <= 9)
            currentResultString = SoodexApp.getPref("sp138", null);
        else if (round >= 13 && round <= 15)
            currentResultString = SoodexApp.getPref("sp138", null);
        else
            currentResultString = SoodexApp.getPref("sp139", null);

        MiscUtils.parseIntArray(currentResultString, currentArray);
        // roundToIndex maps rounds r and r + 3 to the same slot, but in different players' arrays.
        // For example, round 1 and round 4 both use slot 0.
        currentArray[this.roundToIndex(this.round)] = result1;

        // Store the updated results back for the player who played the round
        if (round >= 1 && round <= 3) {
            this.player1Results = MiscUtils.joinIntArray(currentArray);
        } else if (round >= 7 && round <= 9) {
            this.player1Results = MiscUtils.joinIntArray(currentArray);
        } else if (round >= 13 && round <= 15) {
            this.player1Results = MiscUtils.joinIntArray(currentArray);
        } else {
            this.player2Results = MiscUtils.joinIntArray(currentArray);
        }

        // Set flag sp140 at the end of every three-round block
        if (round == 3 || round == 6 || round == 9 || round == 12 || round == 15 || round == 18)
            SoodexApp.putBool("sp140", true);

        // Clamped to 18 so that the increment below leaves 19, the highest round isValid accepts.
        if (this.round >= 18) {
            this.round = 18;
            this.status = 20;
            this.winner = decideRoundWinner();
        } else if (this.player2Profile != null && this.player2Profile.startsWith("bot") && round == 15) {
            this.winner = decideRoundWinner();
        }

        this.round++;
        this.saveGame();
    }

    public boolean saveGame() {
        // if saved ok return true, saved with errors or not save return false
        if (this.isValid()) {
            try {
                SoodexApp.putInt("sp132", this.gameId);
                SoodexApp.putInt("sp133", this.languageId);
                SoodexApp.putPref("sp134", this.wordList);
                SoodexApp.putInt("sp135", this.round);
                SoodexApp.putPref("sp136", this.player1Profile);
                SoodexApp.putPref("sp138", this.player1Results);
                SoodexApp.putPref("sp137", this.player2Profile);
                SoodexApp.putPref("sp139", this.player2Results);
                // A null winner writes nothing, so a winner stored earlier stays in place.
                if (this.winner != null)
                    SoodexApp.putPref("sp141", this.winner);
            } catch (Exception e) {
                SoodexApp.reportError(e);
                this.clearSavedGame();//propagate deletion if internal failure corrupted data
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Maps the 18 rounds onto 9 slots per player. Round 18 and any value outside 1 to 17 map to
     * slot 8.
     */
    private static int roundToIndex(int round) {
        switch (round) {
            case 1:
            case 4:
                return 0;
            case 2:
            case 5:
                return 1;
            case 3:
            case 6:
                return 2;
            case 7:
            case 10:
                return 3;
            case 8:
            case 11:
                return 4;
            case 9:
            case 12:
                return 5;
            case 13:
            case 16:
                return 6;
            case 14:
            case 17:
                return 7;
            default:
                return 8;
        }
    }

    @SerializedName("vsGameID")
    public int gameId;
    @SerializedName("languageID")
    public int languageId;
    @SerializedName("round")
    public int round;
    @SerializedName("j1Profile")
    public String player1Profile;
    @SerializedName("j2Profile")
    public String player2Profile;
    @SerializedName("j1Results")
    public String player1Results;
    @SerializedName("j2Results")
    public String player2Results;
    @SerializedName("wordList")
    public String wordList;
    @SerializedName("status")
    public int status;
    @SerializedName("online_coins")
    public String onlineCoins;
    @SerializedName("error")
    public int errorCode;
    @SerializedName("errorMsg")
    public String errorMessage;
    @SerializedName("lastPlayer")
    public String lastPlayer;
    @SerializedName("versionCode")
    public int versionCode;
    @SerializedName("winner")
    public String winner;
}
