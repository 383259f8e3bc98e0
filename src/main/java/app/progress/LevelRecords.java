/*
 * Keeps the best score for each of three level ids and a matching unlock flag, both persisted as
 * joined int arrays in preferences. LEVELS maps ids 1, 3 and 4 to slots 0, 1 and 2.
 */
package app.progress;

import com.valtetor.hangman2.util.SoodexApp;

import app.util.MiscUtils;

public class LevelRecords {

    public static final int[] LEVELS = { 1, 3, 4 };
    String defaultValue = "1|1|0";
    private int[] bestScores = new int[LEVELS.length];
    private int[] unlocks;

    public LevelRecords() {
        unlocks = new int[LEVELS.length];
        MiscUtils.parseIntArray(SoodexApp.getPref("sp163", defaultValue), bestScores);
        MiscUtils.parseIntArray(SoodexApp.getPref("sp165", null), unlocks);
    }

    /**
     * Saves only a strictly higher score for a known id. Any other id changes nothing.
     */
    public void recordBest(int levelId, int score) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i] == levelId) {
                if (bestScores[i] < score) {
                    bestScores[i] = score;
                    SoodexApp.putPref("sp163", MiscUtils.joinIntArray(bestScores));
                    SoodexApp.putBool("sp164", true);
                    if (bestScores[i] != 0) {
                        unlocks[i] = 1;
                        SoodexApp.putPref("sp165", MiscUtils.joinIntArray(unlocks));
                    }
                }
                return;
            }
        }
    }

}
