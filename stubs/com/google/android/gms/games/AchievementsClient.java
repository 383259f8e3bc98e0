// Stand-in for com.google.android.gms.games.AchievementsClient (Google Play Games Services v2), not served here.
// Unlocks are kept in memory for the signed-in player and ignored while nobody is signed in.
package com.google.android.gms.games;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    private static final Set<String> unlocked = new LinkedHashSet<>();

    AchievementsClient() {}

    public void unlock(String achievementId) {
        if (PlayGames.getSignedInPlayer() == null || achievementId == null) return;
        synchronized (unlocked) {
            unlocked.add(achievementId);
        }
    }

    /** Stand-in only (not in the real API): the achievement ids unlocked so far in this process. */
    public static Set<String> standInUnlocked() {
        synchronized (unlocked) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(unlocked));
        }
    }
}
