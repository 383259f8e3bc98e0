package app.hangman.store;

import android.content.Context;

import app.game.VersusGameState;
import app.progress.GameStats;
import app.progress.TrophyDialog;

import com.google.gson.Gson;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the game's server at SoodexApp.getServiceUrl(): online versus games, the rankings and
 * the progress sync. Every call is a form POST answered with JSON, and every call blocks, so run
 * it off the UI thread. After each call getLastError() is 0, ERROR_NOT_SIGNED_IN (no account id)
 * or ERROR_NO_CONNECTION (server unreachable or a bad answer).
 */
public class ChallengeClient {

    public static final int ERROR_NOT_SIGNED_IN = -2;
    public static final int ERROR_NO_CONNECTION = -1;

    private final Context context;
    private final Gson gson = new Gson();
    private int lastError;

    public ChallengeClient(Context context) {
        this.context = (context != null) ? context : SoodexApp.getAppContext();
    }

    public int getLastError() {
        return lastError;
    }

    /**
     * Joins a game that waits for a random opponent. When none waits, the answer has a non-zero
     * errorCode and the caller starts a new game of its own. Null when the call failed.
     */
    public VersusGameState findOpponent(String appId, String appHash, Integer gender) {
        return post("vs/find", VersusGameState.class, appId, appHash, getPlayerId(),
                "gender", gender == null ? "" : String.valueOf(gender));
    }

    /** Loads one of the player's games by its id. Null when the call failed. */
    public VersusGameState loadChallenge(String appId, String appHash, int challengeId) {
        return post("vs/game", VersusGameState.class, appId, appHash, getPlayerId(),
                "id", String.valueOf(challengeId));
    }

    /**
     * Sends a finished block still kept in the saved game first (see sendPendingBlock), then lists
     * the player's games with the ropes, the online coins and the counters. Null when not signed in
     * or when the server could not be reached; the error is in getLastError().
     */
    public ChallengeResponse loadChallenges() {
        if (sendPendingBlock() != 0)
            return null;
        ChallengeResponse result = post("vs/list", ChallengeResponse.class, appId(), appHash(), getPlayerId(),
                "coins", String.valueOf(SoodexApp.getInt("sp160", 0)));
        if (result != null && result.resultCode == 0)
            SoodexApp.putInt("sp160", 0);
        return result;
    }

    /**
     * VersusGameState sets sp140 when a three-round block ends and keeps the saved game; this sends
     * that block (with the online coins earned or spent since the last call, sp160) so the opponent
     * can play the next one, then clears sp140 and the saved game. Returns 0 when it was sent or
     * nothing was pending, otherwise the error code (the game stays saved for a later try).
     */
    public int sendPendingBlock() {
        lastError = 0;
        if (!SoodexApp.getBool("sp140", false))
            return 0;
        VersusGameState game = new VersusGameState();
        // loadGame drops sp140 itself when the saved game is not valid.
        if (!game.loadGame() || game.round < 4 || (game.round - 1) % 3 != 0)
            return 0;
        game.versionCode = SoodexApp.getVersionCode();
        VersusGameState sent = post("vs/block", VersusGameState.class, appId(), appHash(), getPlayerId(),
                "game", gson.toJson(game), "coins", String.valueOf(SoodexApp.getInt("sp160", 0)));
        if (sent == null)
            return lastError;
        if (sent.errorCode == 0)
            SoodexApp.putInt("sp160", 0);
        // A block the server refuses (errorCode != 0) cannot be sent later either, so it is dropped.
        SoodexApp.removePref("sp140");
        game.clearSavedGame();
        return 0;
    }

    /** The world ranking around the player, sending the player's total score. Null on failure. */
    public WorldRanking loadWorldRanking() {
        return postScore("ranking/world", WorldRanking.class);
    }

    /** The current tournament's ranking, sending the player's total score. Null on failure. */
    public TournamentRanking loadTournamentRanking() {
        return postScore("ranking/tournament", TournamentRanking.class);
    }

    /**
     * The player and the friends of the sign-in service (SoodexApp.jsonData) by score, the player's
     * row under the profile id the friends table matches. Null on failure.
     */
    public WorldRanking loadFriendsRanking() {
        GameStats stats = SoodexApp.getGameStats();
        StringBuilder friends = new StringBuilder();
        for (int i = 0; SoodexApp.jsonData != null && i < SoodexApp.jsonData.length(); i++)
            friends.append(SoodexApp.jsonData.optJSONObject(i).optString("id")).append(',');
        return post("ranking/friends", WorldRanking.class, appId(), appHash(), stats.getFacebookId(),
                "name", stats.getPlayerName(), "score", String.valueOf(stats.getTotalScore()), "friends", friends.toString());
    }

    /**
     * Sends the solved flags of the three difficulties and the trophies, and imports what the
     * server keeps for this account (both merged) through GameStats.importProgress. Returns the
     * error code.
     */
    public int syncProgress() {
        GameStats stats = SoodexApp.getGameStats();
        Progress answer = post("progress/sync", Progress.class, appId(), appHash(), stats.getCurrentAccountId(),
                "mode1", flags(stats.mode1Solved), "mode2", flags(stats.mode2Solved),
                "mode3", flags(stats.mode3Solved), "trophies", new TrophyDialog().serialize());
        if (answer == null)
            return lastError;
        stats.importProgress(answer.mode1, answer.mode2, answer.mode3, answer.trophies);
        stats.recount();
        return 0;
    }

    // The id FBRanking matches its own row with: the prefixed account key, else the profile.
    private <T> T postScore(String action, Class<T> type) {
        GameStats stats = SoodexApp.getGameStats();
        String accountKey = GameStats.getAccountKey();
        String rankingId = (accountKey != null) ? GameStats.getAccountKeyPrefixed() : stats.getFacebookId();
        // The picture is looked up by the account key (FBRanking's account_uri).
        return post(action, type, appId(), appHash(), rankingId, "name", stats.getPlayerName(),
                "picture", accountKey, "score", String.valueOf(stats.getTotalScore()));
    }

    private static String flags(int[] solved) {
        StringBuilder sb = new StringBuilder();
        for (int value : solved)
            sb.append(value == 1 ? '1' : '0');
        return sb.toString();
    }

    private String getPlayerId() {
        return SoodexApp.getGameStats().getCurrentAccountId();
    }

    private String appId() {
        return context.getString(R.string.MY_APP_ID);
    }

    private String appHash() {
        return context.getString(R.string.MY_APP_HASH);
    }

    private <T> T post(String action, Class<T> type, String appId, String appHash, String player, String... params) {
        if (player == null) {
            lastError = ERROR_NOT_SIGNED_IN;
            return null;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            body.append("app=").append(URLEncoder.encode(appId, "UTF-8"))
                    .append("&hash=").append(URLEncoder.encode(appHash, "UTF-8"))
                    .append("&player=").append(URLEncoder.encode(player, "UTF-8"));
            for (int i = 0; i + 1 < params.length; i += 2)
                body.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));

            conn = (HttpURLConnection) new URL(SoodexApp.getServiceUrl() + action).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IllegalStateException("HTTP " + conn.getResponseCode() + " for " + action);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; )
                buffer.write(chunk, 0, n);
            in.close();
            T result = gson.fromJson(buffer.toString("UTF-8"), type);
            lastError = (result != null) ? 0 : ERROR_NO_CONNECTION;
            return result;
        } catch (Exception e) {
            SoodexApp.reportError(e);
            lastError = ERROR_NO_CONNECTION;
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** The games list: sections[0] holds the counters, sections[1].challenges the games. */
    public static class ChallengeResponse {
        public int resultCode;
        public ChallengeSection[] sections;
    }

    public static class ChallengeSection {
        public int ropeSeconds;
        public int coins;
        public int gamesPlayed;
        public int gamesWon;
        public int gamesLost;
        public int winStreak;
        public ChallengeEntry[] challenges;
    }

    /** One game of the list. status 10 is running (myTurn 1 or 0), 20 finished (won 1 or 0). */
    public static class ChallengeEntry {
        public int id;
        public int languageId;
        public String opponentProfile;
        public int round;
        public int status;
        public int myTurn;
        public int won;
        public int minVersion;
    }

    private static class Progress {
        String mode1;
        String mode2;
        String mode3;
        String trophies;
    }
}
