// Stand-in for com.google.android.gms.games.GamesSignInClient (Google Play Games Services v2), which is not served
// here. signIn() signs in the player of assets/standin_playgames.json; nothing else signs anyone in.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> signIn() {
        // The task is complete on return; the SDK's completes later, after the sign-in flow.
        try {
            PlayGames.signIn(context);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new AuthenticationResult(PlayGames.getSignedInPlayer() != null));
    }
}
