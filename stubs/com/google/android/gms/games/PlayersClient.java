// Stand-in for com.google.android.gms.games.PlayersClient (Google Play Games Services v2), not served here. Only the
// signed-in player of the stand-in is known; any other player fails to load.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    PlayersClient() {}

    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.getSignedInPlayer();
        if (player == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(player);
    }

    public Task<AnnotatedData<Player>> loadPlayer(String playerId) {
        Player player = PlayGames.getSignedInPlayer();
        if (player == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        if (playerId == null || !playerId.equals(player.getPlayerId()))
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR)));
        return Tasks.forResult(new AnnotatedData<>(player));
    }
}
