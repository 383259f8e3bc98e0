/*
 * Robolectric tests of the stored coin balance. Coins saturate at 10000, and a first category hint
 * costs more at each difficulty.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtetor.hangman2.util.SoodexApp;

import app.progress.TrophyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CostCalculatorTest {
    @Test
    public void coinsAreCappedAt10000() {
        // 9950 + 100 = 10050, so only the cap explains the result of 10000.
        CostCalculator.addReward(1, true, 9950);
        CostCalculator.addReward(1, true, 100);

        assertEquals(10000, CostCalculator.getStoredCoins(1, true));
        // reaching the cap meets trophy 5's first requirement
        assertTrue(new TrophyDialog().isRequirementMet(5, 1));
    }

    @Test
    public void hintIsChargedByDifficulty() {
        int[] categoryHintPrice = {10, 15, 20};
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            // Resets sp161 to 100 before each start, and the coins are expected at 100 minus the
            // price afterwards: 90, 85 and 80.
            SoodexApp.putInt("sp161", 100);
            HangmanGame game = Games.start(difficulty, "GARDEN");
            // The word must be in play (stage 1) before the hint is bought.
            assertEquals(1, game.getStage());

            game.useHint(1); // the category hint

            assertEquals(100 - categoryHintPrice[difficulty - 1], CostCalculator.getStoredCoins(1, true));
        }
    }
}
