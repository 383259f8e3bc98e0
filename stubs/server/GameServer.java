/*
 * Stand-in for the game's server (the real one is not part of this project). A small HTTP service
 * on this machine only (127.0.0.1) that keeps games, players, scores and synced progress in memory
 * and answers what app.hangman.store.ChallengeClient asks: form POSTs answered with JSON.
 *
 *   vs/find            join a game waiting for a random opponent, or {"error":1} when none waits
 *   vs/game   id       one of the player's games
 *   vs/block  game     a finished three-round block (game = the VersusGameState JSON; id 0 opens
 *                      the game); the bot of a "bot..." opponent plays its blocks right after, except
 *                      the first, which waits botWait seconds for a real player to join first
 *   vs/list            the player's games, ropes, online coins and counters
 *                      (a finished game adds 200 coins to the winner and 50 to the loser, 100 each on a draw)
 *   ranking/world, ranking/tournament   name, picture, score: stores the score, answers the ranking
 *   ranking/friends    name, score, friends (ids, comma-separated): the player and the friends' stored scores
 *   progress/sync      mode1, mode2, mode3, trophies: merged with what the account has, answered back
 * Every call carries app, hash and player; vs/block and vs/list also carry coins, the online coins
 * the player earned or spent since the last call.
 *
 * Manual run: java -cp target/classes:<gson jar> server.GameServer [port [botWaitSeconds]]
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    private static final long ROPE_MILLIS = 3600 * 1000L;
    private static final long TOURNAMENT_MILLIS = 7 * 24 * 3600 * 1000L;

    private final HttpServer http;
    private final long botWaitMillis;
    private final Gson gson = new Gson();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private final Map<String, String[]> progress = new HashMap<>();
    private int lastGameId;
    private int finishCount;

    /** Port 0 takes a free port (see getPort). */
    public GameServer(int port, int botWaitSeconds) throws IOException {
        botWaitMillis = botWaitSeconds * 1000L;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int botWait = args.length > 1 ? Integer.parseInt(args[1]) : 60;
        GameServer server = new GameServer(port, botWait);
        server.start();
        System.out.println("Game server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String json;
        try {
            Map<String, String> p = readForm(exchange.getRequestBody());
            Object answer;
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), p, System.currentTimeMillis());
            }
            if (answer == null) {
                status = 400;
                json = "{}";
            } else
                json = gson.toJson(answer);
        } catch (Exception e) {
            status = 500;
            json = "{}";
        }
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object answer(String path, Map<String, String> p, long now) {
        String player = p.get("player");
        if (isEmpty(p.get("app")) || isEmpty(p.get("hash")) || isEmpty(player))
            return null;
        switch (path) {
            case "/vs/find":
                return find(player, now);
            case "/vs/game":
                return load(player, Integer.parseInt(p.get("id")), now);
            case "/vs/block":
                addCoins(player, p.get("coins"));
                return block(player, gson.fromJson(p.get("game"), Game.class), now);
            case "/vs/list":
                addCoins(player, p.get("coins"));
                return list(player, now);
            case "/ranking/world":
                return ranking(player, p, false, now);
            case "/ranking/tournament":
                return ranking(player, p, true, now);
            case "/ranking/friends":
                return friends(player, p);
            case "/progress/sync":
                return syncProgress(player, p);
        }
        return null;
    }

    // ---- versus games ----

    private Object find(String player, long now) {
        for (Game g : games.values()) {
            advance(g, now);
            if (g.status == 10 && g.round == 4 && isBot(g.j2Profile) && !player.equals(g.j1Profile)) {
                g.j2Profile = player;
                g.j2Results = "0|0|0|0|0|0|0|0|0";
                useRope(player, now);
                return withCoins(g, player);
            }
        }
        return error(1, "no game waiting");
    }

    private Object load(String player, int id, long now) {
        Game g = games.get(id);
        if (g == null || !(player.equals(g.j1Profile) || player.equals(g.j2Profile)))
            return error(3, "no such game");
        advance(g, now);
        return withCoins(g, player);
    }

    private Object block(String player, Game in, long now) {
        Game g;
        if (in.vsGameID == 0) {
            if (in.round != 4 || !player.equals(in.j1Profile) || isEmpty(in.j2Profile) || isEmpty(in.wordList))
                return error(2, "not a first block");
            g = new Game();
            g.vsGameID = ++lastGameId;
            g.languageID = in.languageID;
            g.wordList = in.wordList;
            g.j1Profile = player;
            g.j2Profile = in.j2Profile;
            g.j2Results = in.j2Results;
            g.status = 10;
            games.put(g.vsGameID, g);
            useRope(player, now);
        } else {
            g = games.get(in.vsGameID);
            if (g == null || g.status != 10 || !player.equals(currentPlayer(g)) || in.round != g.round + 3)
                return error(2, "not this player's block");
        }
        // The bot's results come from the client that plays against it.
        if (player.equals(g.j1Profile))
            g.j1Results = in.j1Results;
        if (!player.equals(g.j1Profile) || isBot(g.j2Profile))
            g.j2Results = in.j2Results;
        g.round = in.round;
        g.lastPlayer = player;
        g.waitingSince = now;
        g.versionCode = Math.max(g.versionCode, in.versionCode);
        advance(g, now);
        return withCoins(g, player);
    }

    private Object list(String player, long now) {
        List<Map<String, Object>> challenges = new ArrayList<>();
        List<Game> finished = new ArrayList<>();
        for (Game g : games.values()) {
            if (!player.equals(g.j1Profile) && !player.equals(g.j2Profile))
                continue;
            advance(g, now);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", g.vsGameID);
            c.put("languageId", g.languageID);
            c.put("opponentProfile", player.equals(g.j1Profile) ? g.j2Profile : g.j1Profile);
            c.put("round", g.round);
            c.put("status", g.status);
            c.put("myTurn", g.status == 10 && player.equals(currentPlayer(g)) ? 1 : 0);
            c.put("won", g.status == 20 && player.equals(g.winner) ? 1 : 0);
            c.put("minVersion", g.versionCode);
            challenges.add(0, c);
            if (g.status == 20)
                finished.add(g);
        }
        finished.sort((a, b) -> a.finishOrder - b.finishOrder);
        int won = 0, streak = 0;
        for (Game g : finished) {
            boolean win = player.equals(g.winner);
            won += win ? 1 : 0;
            streak = win ? streak + 1 : 0;
        }
        Player p = player(player);
        Map<String, Object> counters = new LinkedHashMap<>();
        counters.put("ropeSeconds", (int) Math.max(0, (p.ropesFullAt - now) / 1000));
        counters.put("coins", p.coins);
        counters.put("gamesPlayed", finished.size());
        counters.put("gamesWon", won);
        counters.put("gamesLost", finished.size() - won);
        counters.put("winStreak", streak);
        Map<String, Object> games = new LinkedHashMap<>();
        games.put("challenges", challenges);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("resultCode", 0);
        result.put("sections", new Object[] {counters, games});
        return result;
    }

    /** Lets the bot play its block, and closes games whose last block is in. */
    private void advance(Game g, long now) {
        if (g.status != 10)
            return;
        if (isBot(g.j2Profile) && (g.round == 10 || g.round == 16 || (g.round == 4 && now - g.waitingSince >= botWaitMillis))) {
            g.round += 3;
            g.lastPlayer = g.j2Profile;
        }
        if (g.round >= 19) {
            int[] total = {sum(g.j1Results), sum(g.j2Results)};
            g.winner = total[0] > total[1] ? g.j1Profile : total[1] > total[0] ? g.j2Profile : null;
            g.status = 20;
            g.finishOrder = ++finishCount;
            // The prize FinPartidaOnlineFragment shows: 200 to the winner and 50 to the loser, 100 each on a draw.
            player(g.j1Profile).coins += g.winner == null ? 100 : g.winner.equals(g.j1Profile) ? 200 : 50;
            player(g.j2Profile).coins += g.winner == null ? 100 : g.winner.equals(g.j2Profile) ? 200 : 50;
        }
    }

    // Player 1 plays rounds 1-3, 7-9 and 13-15, player 2 the others.
    private static String currentPlayer(Game g) {
        if (g.round < 1 || g.round > 18)
            return null;
        return ((g.round - 1) / 3) % 2 == 0 ? g.j1Profile : g.j2Profile;
    }

    private Game withCoins(Game g, String player) {
        g.online_coins = String.valueOf(player(player).coins);
        return g;
    }

    private void useRope(String player, long now) {
        Player p = player(player);
        p.ropesFullAt = Math.max(now, p.ropesFullAt) + ROPE_MILLIS;
    }

    private void addCoins(String player, String delta) {
        Player p = player(player);
        p.coins = Math.max(0, p.coins + (isEmpty(delta) ? 0 : Integer.parseInt(delta)));
    }

    private Player player(String id) {
        Player p = players.get(id);
        if (p == null)
            players.put(id, p = new Player());
        return p;
    }

    // ---- rankings ----

    private Object ranking(String player, Map<String, String> p, boolean tournament, long now) {
        long period = now / TOURNAMENT_MILLIS;
        int score = Integer.parseInt(p.get("score"));
        Score s = scores.get(player);
        if (s == null)
            scores.put(player, s = new Score());
        s.name = p.get("name");
        s.picture = p.get("picture");
        s.total = score;
        if (s.period != period) {
            s.period = period;
            s.periodStart = score;
        }
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Score> e : scores.entrySet())
            if (!tournament || e.getValue().period == period)
                ids.add(e.getKey());
        ids.sort((a, b) -> value(scores.get(b), tournament) - value(scores.get(a), tournament));

        // The first 15, or the first 3 and the players around this one.
        int position = ids.indexOf(player) + 1;
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++)
            if (position <= 15 ? i < 15 : (i < 3 || (i >= position - 6 && i < position + 4)))
                shown.add(i);
        List<Map<String, Object>> entries = new ArrayList<>();
        for (int i : shown) {
            Score e = scores.get(ids.get(i));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("playerId", ids.get(i));
            row.put("playerName", e.name);
            row.put("score", String.valueOf(value(e, tournament)));
            if (tournament)
                row.put("crown", i < 3 ? i + 1 : 4);
            row.put("pictureUrl", e.picture);
            entries.add(row);
        }
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("rank", shown.get(shown.size() - 1) + 1);
        if (tournament) {
            head.put("position", position);
            head.put("timeLeft", ((period + 1) * TOURNAMENT_MILLIS - now) / 1000);
            head.put("tournament", (int) period);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("entries", entries);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("sections", new Object[] {head, list});
        return result;
    }

    // The player (with the score sent, not stored) and the friends who have a score, best first.
    private Object friends(String player, Map<String, String> p) {
        Map<String, Score> shown = new HashMap<>();
        Score own = new Score();
        own.name = p.get("name");
        own.total = Integer.parseInt(p.get("score"));
        shown.put(player, own);
        for (String id : p.get("friends").split(","))
            if (scores.containsKey(id))
                shown.put(id, scores.get(id));
        List<String> ids = new ArrayList<>(shown.keySet());
        ids.sort((a, b) -> shown.get(b).total - shown.get(a).total);
        List<Map<String, Object>> entries = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("playerId", id);
            row.put("playerName", shown.get(id).name);
            row.put("score", String.valueOf(shown.get(id).total));
            entries.add(row);
        }
        Map<String, Object> head = new LinkedHashMap<>();
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("entries", entries);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("sections", new Object[] {head, list});
        return result;
    }

    private static int value(Score s, boolean tournament) {
        return tournament ? s.total - s.periodStart : s.total;
    }

    // ---- progress ----

    private Object syncProgress(String player, Map<String, String> p) {
        String[] keys = {"mode1", "mode2", "mode3", "trophies"};
        String[] kept = progress.get(player);
        if (kept == null)
            kept = new String[] {"", "", "", ""};
        Map<String, Object> result = new LinkedHashMap<>();
        for (int k = 0; k < keys.length; k++) {
            kept[k] = merge(kept[k], p.get(keys[k]));
            result.put(keys[k], kept[k]);
        }
        progress.put(player, kept);
        return result;
    }

    // A flag is set when either side has it set.
    private static String merge(String a, String b) {
        if (b == null)
            b = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(a.length(), b.length()); i++)
            sb.append((i < a.length() && a.charAt(i) == '1') || (i < b.length() && b.charAt(i) == '1') ? '1' : '0');
        return sb.toString();
    }

    // ---- helpers ----

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("error", code);
        result.put("errorMsg", message);
        return result;
    }

    private static boolean isBot(String profile) {
        return profile != null && profile.startsWith("bot");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static int sum(String results) {
        int total = 0;
        if (results != null)
            for (String r : results.split("\\|"))
                if (r.length() > 0)
                    total += Integer.parseInt(r);
        return total;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** A game, with the JSON names of app.game.VersusGameState. */
    static class Game {
        int vsGameID;
        int languageID;
        int round;
        String j1Profile;
        String j2Profile;
        String j1Results;
        String j2Results;
        String wordList;
        int status;
        String online_coins;
        String lastPlayer;
        int versionCode;
        String winner;
        transient long waitingSince;
        transient int finishOrder;
    }

    static class Player {
        int coins;
        long ropesFullAt;
    }

    static class Score {
        String name;
        String picture;
        int total;
        long period = -1;
        int periodStart;
    }
}
