// Stand-in for com.google.android.gms.games.PlayGames (Google Play Games Services v2), which is not served here.
// It is a sign-in service stand-in: nobody is signed in until GamesSignInClient.signIn() is called; the signed-in
// player comes from the stand-in settings file assets/standin_playgames.json ({"id": .., "name": .., "icon": ..}).
// Unlocked achievements are accepted and dropped (see AchievementsClient).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.InputStream;

public final class PlayGames {
    private static Player signedInPlayer;

    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    /**
     * getSignedInPlayer and signIn are not in the SDK's PlayGames; they hold the one signed-in
     * player shared by the clients here.
     */
    static synchronized Player getSignedInPlayer() {
        return signedInPlayer;
    }

    static synchronized void signIn(Context context) throws Exception {
        JSONObject settings;
        try (InputStream in = context.getAssets().open("standin_playgames.json")) {
            settings = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
        String icon = settings.optString("icon", null);
        signedInPlayer = new Player(settings.getString("id"), settings.optString("name", null),
                icon != null ? Uri.parse(icon) : null);
    }
}
