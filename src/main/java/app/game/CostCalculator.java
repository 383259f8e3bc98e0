/*
 * Keeps coin balances per game mode in preferences and prices hints. Modes 2 and 3 share a pair of
 * keys split by player, and mode 4 also moves a running total in sp160 by the same amounts.
 * addReward reads the balance through getStoredCoins and writes it back capped at 10000.
 * chargeHint subtracts a getHintPrice result from the coins the game object reports.
 */
package app.game;

import app.progress.TrophyDialog;
import com.valtetor.hangman2.util.SoodexApp;

public class CostCalculator {

    /**
     * Each array is indexed by hint button 0 to 2 and chosen by difficulty in getHintPrice.
     */
    private static final int[] easyHintPrices = new int[]{3, 10, 16};
    private static final int[] mediumHintPrices = new int[]{4, 15, 23};
    private static final int[] hardHintPrices = new int[]{5, 20, 30};

    /**
     * Works out to 3 + 100 + 10 + 16 = 129.
     */
    public static final int basePrice = easyHintPrices[0] + 100 + easyHintPrices[1] + easyHintPrices[2];

    public static void addReward(int gameMode, boolean isPlayer1, int reward) {
        int storedCoins = getStoredCoins(gameMode, isPlayer1);
        int coins = storedCoins + reward;
        // The part of the reward that fits under the cap; modes 2, 3 and 4 add this, while mode 1
        // writes the capped total.
        int rewardAllowed = reward;

        // Do not let the stored coins go above 10000
        if (coins > 10000) {
            // For example, 9950 stored plus a reward of 100 gives 10050, so rewardAllowed becomes
            // 50 and coins 10000. A negative reward meets no lower bound.
            if (storedCoins < 10000)
                rewardAllowed = 10000 - storedCoins;
            else
                rewardAllowed = 0;
            coins = 10000;
        }

        // Modes outside 1 to 4 match no case, so nothing is stored.
        switch (gameMode) {
            case 1: {
                SoodexApp.putInt("sp161", coins);

                // Set flag sp046b once the cap is reached, unless trophy requirement 5/1 is already met
                if (coins >= 10000) {
                    TrophyDialog user = new TrophyDialog();
                    if (!user.isRequirementMet(5, 1))
                        SoodexApp.putBool("sp046b", true);
                }
            }
            break;

            case 2:
            case 3: {
                // This equals the capped total unless the balance was already above 10000; then
                // rewardAllowed is 0 and the balance stays as it was.
                if (isPlayer1)
                    SoodexApp.putInt("sp071", storedCoins + rewardAllowed);
                else
                    SoodexApp.putInt("sp072", storedCoins + rewardAllowed);
            }
            break;
            case 4: {
                SoodexApp.putInt("sp162", coins);
                SoodexApp.putInt("sp160", SoodexApp.getInt("sp160", 0) + rewardAllowed);
            }
            break;
        }
    }

    /**
     * Stores getCoins() minus the hint price rather than reading the stored coins. Mode 4 also
     * takes the same price back out of sp160, mirroring addReward.
     */
    public static void chargeHint(HangmanGame game, int buttonId, int recompensas) {
        int scoreRestada = 0;
        // The stored balance is replaced by this value minus the price, not decremented from what
        // is stored.
        int coins = game.getCoins();

        switch (game.getMode()) {
            case 1: {
                // For example, difficulty 2, button 1 and recompensas 2 cost 15 * 2 = 30, so 100
                // coins are stored as 70.
                SoodexApp.putInt("sp161", (coins - getHintPrice(game.getDifficulty(), buttonId, recompensas)));
            }
            break;

            case 2:
            case 3:
                // The player key comes from the shared challenge data's turn, not from a parameter
                // as in addReward.
                if (SoodexApp.getChallengeData().isPlayerOneTurn())
                    SoodexApp.putInt("sp071", (coins - getHintPrice(game.getDifficulty(), buttonId, recompensas)));
                else
                    SoodexApp.putInt("sp072", (coins - getHintPrice(game.getDifficulty(), buttonId, recompensas)));
                break;
            case 4: {
                SoodexApp.putInt("sp162", (coins - getHintPrice(game.getDifficulty(), buttonId, recompensas)));
                scoreRestada = getHintPrice(game.getDifficulty(), buttonId, recompensas);
                SoodexApp.putInt("sp160", SoodexApp.getInt("sp160", 0) - scoreRestada);
            }
        }
    }

    public static int getStoredCoins(int gameMode, boolean isPlayer1) {
        // Unknown modes and missing keys both read as 0.
        int coins = 0;

        switch (gameMode) {
            case 1: {
                coins = SoodexApp.getInt("sp161", 0);
            }
            break;

            case 2:
            case 3: {
                if (isPlayer1)
                    coins = SoodexApp.getInt("sp071", 0);
                else
                    coins = SoodexApp.getInt("sp072", 0);
            }
            break;
            case 4: {
                coins = SoodexApp.getInt("sp162", 0);
            }
            break;
        }

        return coins;
    }

    public static int getHintPrice(int difficulty, int hint, int recompensas) {
        // get the price of an action, pick price array according to game difficulty
        if (recompensas < 1) recompensas = 1;
        switch (difficulty) {
            case 1: {
                return easyHintPrices[hint] * recompensas;
            }
            case 2: {
                return mediumHintPrices[hint] * recompensas;
            }
            case 3: {
                return hardHintPrices[hint] * recompensas;
            }
            default: {
                SoodexApp.reportError(new Exception("getHintPrice: Dificultad>".concat(String.valueOf(difficulty)).concat(" buttonID>").concat(String.valueOf(hint))));
                // An unknown difficulty is reported, and 99999 is returned, which chargeHint
                // subtracts like any price.
                return 99999;
            }
        }
    }
}
