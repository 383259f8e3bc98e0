// Stand-in for com.google.android.gms.games.AchievementsClient (Google Play Games Services v2), not served here.
// Nothing here shows achievements, so an unlock is accepted and dropped.
package com.google.android.gms.games;

public class AchievementsClient {
    AchievementsClient() {}

    public void unlock(String achievementId) {}
}
