/*
 * Runs end-to-end Robolectric tests of MainActivity's online games and rankings against a
 * GameServer that each test starts on the loopback address. Before any activity exists,
 * SoodexApp's private static serviceUrl is pointed at that server through reflection, so every
 * client call from the menu goes there. Server calls finish off the main thread and post their
 * results to the main looper, so the helpers idle the looper and poll with waitFor rather than
 * reading views at once. startMenu must run before onlineList and playBlock, which use the shared
 * main and controller fields. playBlock takes the intent the menu started, runs PantallaJuego in
 * its own controller, then restarts the menu.
 */
package com.valtetor.hangman2.common.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.game.gui.FBRanking;
import com.valtetor.hangman2.game.gui.PantallaJuego;
import com.valtetor.hangman2.util.SoodexApp;

import app.game.HangmanGame;
import app.hangman.store.ChallengeClient;
import app.progress.GameStats;
import app.progress.TrophyDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.GameServer;

/** The online games and rankings as a user starts them from the menu, against the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFlowTest {

    /**
     * The account id the sign-in reports; startMenu waits for it, and postScore uses it both as a
     * player id and as a picture id.
     */
    private static final String PLAY_GAMES_ID = "g10000000000000000001"; // assets/standin_playgames.json

    /**
     * A new server for every test, started in startServer and stopped in stopServer.
     */
    private GameServer server;
    /**
     * Kept so playBlock can pause and stop the menu while the game screen runs, and then restart
     * and resume it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        // The bot plays its blocks at once.
        server = new GameServer(0, 0);
        // The server is started before serviceUrl is set because the URL is built from the port
        // that getPort returns.
        server.start();
        // serviceUrl is a private static field, so set takes null as its target. It must be set
        // before startMenu so that the menu's first requests already reach this server.
        Field url = SoodexApp.class.getDeclaredField("serviceUrl");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:" + server.getPort() + "/");
        // The result sounds (Robolectric plays no media unless told what it is).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Each test starts signed out of the sign-in service; tests that need it click
        // Main_btnFacebook.
        LoginManager.getInstance().logOut();
        // SoodexApp.jsonData is static and is cleared here so no test starts with data an earlier
        // test left.
        SoodexApp.jsonData = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (server calls post their results to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop makes at most 500 passes with a 10 ms sleep in each, about five seconds in all.
        // idle runs any posted callbacks before each check, so a result that is already posted is
        // seen on the first pass.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void click(View root, int id) {
        // The click is followed by idle so that fragment transactions and runnables the click
        // posted have run before the caller reads views.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Each game in a list section is one child row, so the count is the number of games in that
     * section.
     */
    private static int rows(View list, int id) {
        return ((ViewGroup) list.findViewById(id)).getChildCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the menu and waits until the Play Games stand-in has signed in and the first sync is back. */
    private void startMenu() throws InterruptedException {
        // setup drives the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The account id changing to PLAY_GAMES_ID marks the end of sign-in.
        waitFor(() -> PLAY_GAMES_ID.equals(SoodexApp.getGameStats().getCurrentAccountId()));
        // The first sync gives no state to poll, so a fixed 300 ms gives it time to return, and
        // the idle that follows runs what it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The online list after it (re)loaded. */
    private View onlineList() throws InterruptedException {
        // This expects the DesafioMain fragment to be shown already; the progress bar being hidden
        // marks the end of a load.
        View list = main.getSupportFragmentManager().findFragmentByTag("DesafioMain").getView();
        waitFor(() -> !visible(list, R.id.desafioMain_pbStatusBar));
        return list;
    }

    /** Plays the game the menu started, word by word with the right letters, up to the block's results; back to the list. */
    private View playBlock() throws InterruptedException {
        // Robolectric does not launch started activities, so the game's intent is taken from the
        // menu's shadow.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second null proves the menu started
        // exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Every online block here is started with tipoPartida 4. A missing extra would read as the
        // default 0 and fail this check.
        assertEquals(4, intent.getIntExtra("tipoPartida", 0));
        // The menu is paused and stopped as it would be when covered by the game screen; the
        // restart and resume below undo this.
        controller.pause().stop();
        PantallaJuego screen = Robolectric.buildActivity(PantallaJuego.class, intent).setup().get();
        // The loop ends when the online end screen appears or after 100 letter presses, whichever
        // comes first.
        for (int guard = 0; guard < 100 && screen.getSupportFragmentManager().findFragmentByTag("FinDesafioOnline") == null; guard++) {
            HangmanGame game = screen.getGame();
            // The mask puts a space after each letter, so dividing the character index by two
            // gives the letter position. For example, in "G _ _ " the first '_' is at index 2,
            // which is position 1.
            int pos = game.maskedWord.indexOf('_') / 2;
            // NFD splits an accented letter into its base and a combining mark, so the first
            // character is the base letter the keyboard shows. For example, "É" becomes "E".
            String letter = Normalizer.normalize(game.getAnswer().substring(pos, pos + 1), Normalizer.Form.NFD).substring(0, 1);
            ViewGroup keyboard = screen.findViewById(R.id.juego_layTeclado);
            // Every row of the keyboard is searched, and every key whose text equals the letter is
            // clicked.
            for (int r = 0; r < keyboard.getChildCount(); r++)
                for (int k = 0; k < ((ViewGroup) keyboard.getChildAt(r)).getChildCount(); k++) {
                    Button key = (Button) ((ViewGroup) keyboard.getChildAt(r)).getChildAt(k);
                    if (key.getText().toString().equals(letter)) key.performClick();
                }
            // Idling after each press lets the game post its next word or its end screen before
            // the loop checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Next on the end screen must finish PantallaJuego; only then is the menu brought back and
        // the list reloaded.
        click(screen.getSupportFragmentManager().findFragmentByTag("FinDesafioOnline").getView(), R.id.finDesafioOnline_btnNext);
        assertTrue(screen.isFinishing());
        controller.restart().resume();
        return onlineList();
    }

    @Test
    public void onlineGamesFromTheMenu() throws Exception {
        startMenu();
        click(main.getWindow().getDecorView(), R.id.Main_btnOnline);
        View list = onlineList();
        // With no game started, desafioMain_ivRope3 is visible; once the first block is played it
        // is hidden.
        assertTrue(visible(list, R.id.desafioMain_ivRope3));

        // A random opponent: nobody waits, so a bot; the block is sent when the list comes back.
        click(list, R.id.desafioMain_btnShowNuevo);
        // The selector opens with a random opponent chosen, so Jugar alone starts a game against a
        // bot.
        click(main.getSupportFragmentManager().findFragmentByTag("VsSelector").getView(), R.id.dialogVsSelector_btnJugar);
        list = playBlock();
        assertFalse(visible(list, R.id.desafioMain_ivRope3));
        // Only the first three characters are compared, so the seconds of the countdown text do
        // not matter.
        assertEquals("59:", text(list, R.id.desafioMain_tvTimeNextRope).substring(0, 3));
        // The bot has played its block: the game is my turn again; two more blocks finish it.
        for (int block = 2; block <= 3; block++) {
            assertEquals(1, rows(list, R.id.desafioMain_layMyTurn));
            // Tapping a row's profile area on a my-turn game starts that game's next block.
            click(((ViewGroup) list.findViewById(R.id.desafioMain_layMyTurn)).getChildAt(0), R.id.desafioItem_layProfile);
            list = playBlock();
        }
        assertEquals(1, rows(list, R.id.desafioMain_layFinished));
        // The coin count is read as text once the won game has been settled.
        assertEquals("200", text(list, R.id.desafioMain_tvCoins));
        View finished = ((ViewGroup) list.findViewById(R.id.desafioMain_layFinished)).getChildAt(0);
        click(finished, R.id.desafioItem_layProfile);
        // A finished game's results open as a fragment in the menu itself, not in PantallaJuego,
        // so the test waits on main's fragment manager.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FinDesafioOnline") != null);
        Fragment end = main.getSupportFragmentManager().findFragmentByTag("FinDesafioOnline");
        // The opponent's profile id is kept for checking the rematch below.
        String bot = end.getArguments().getString("j2Profile");
        assertTrue(bot.startsWith("bot"));
        View results = end.getView();
        assertEquals(main.getString(R.string.finPartida_Gano), text(results, R.id.finDesafioOnline_tvFinalResult));
        // The bot's nine rounds, its last block included, add up to the total the winner was decided on.
        int botTotal = 0;
        // Each of the nine round fields is parsed as an integer; a field that is not a number
        // fails the test.
        for (int id : new int[]{R.id.finDesafioOnline_j2_r1, R.id.finDesafioOnline_j2_r2, R.id.finDesafioOnline_j2_r3, R.id.finDesafioOnline_j2_r4,
                R.id.finDesafioOnline_j2_r5, R.id.finDesafioOnline_j2_r6, R.id.finDesafioOnline_j2_r7, R.id.finDesafioOnline_j2_r8, R.id.finDesafioOnline_j2_r9})
            botTotal += Integer.parseInt(text(results, id));
        assertEquals(botTotal, Integer.parseInt(text(results, R.id.finDesafioOnline_j2_final)));
        // The player's total must be above the bot's, which matches the finPartida_Gano text
        // checked above.
        assertTrue(Integer.parseInt(text(results, R.id.finDesafioOnline_j1_final)) > botTotal);
        click(results, R.id.finDesafioOnline_btnNext);
        list = onlineList();

        // Rematch against the same bot.
        View rematch = ((ViewGroup) list.findViewById(R.id.desafioMain_layFinished)).getChildAt(0);
        // btnNuevo on a finished row starts a rematch, which must keep the bot's profile under
        // sp137.
        click(rematch, R.id.desafioItem_btnNuevo);
        assertEquals(bot, SoodexApp.getPref("sp137", null));
        list = playBlock();

        // A friend of the sign-in service: after the block it is their turn.
        click(main.getWindow().getDecorView(), R.id.Main_btnFacebook);
        click(list, R.id.desafioMain_btnShowNuevo);
        View selector = main.getSupportFragmentManager().findFragmentByTag("VsSelector").getView();
        click(selector, R.id.dialogVsSelector_btnOpponentFriend);
        // Friend rows are found by the tag "HF1" on a child view, so the row itself is that
        // child's parent.
        View friends = main.getSupportFragmentManager().findFragmentByTag("fsm").getView();
        View john = (View) friends.findViewWithTag("HF1").getParent();
        assertEquals("John", text(john, R.id.friendItem_tvName));
        // Clicking selects the friend, and Ok carries the friend's name back to the selector.
        john.performClick();
        click(friends, R.id.friendManager_btnOk);
        assertEquals("John", text(selector, R.id.dialogVsSelector_tvJugador2));
        click(selector, R.id.dialogVsSelector_btnJugar);
        list = playBlock();
        // After the block, the game waits on the friend, so it appears under their turn, and the
        // section title ends with the count "(1)".
        assertEquals(1, rows(list, R.id.desafioMain_layTheirTurn));
        assertEquals(main.getString(R.string.desafioOnline_txtTurnoOponente) + "(1)", text(list, R.id.desafioMain_tvTitleTheirTurn));

        // Trophy 1: a game started against a friend, then an invite from the trophy's dialog.
        assertFalse(new TrophyDialog().isUnlocked(1));
        click(main.getWindow().getDecorView(), R.id.Main_btnEstadisticas);
        // Estadisticas is built from the intent the menu started, in the same way playBlock builds
        // the game screen.
        Estadisticas statistics = Robolectric.buildActivity(Estadisticas.class, shadowOf(main).getNextStartedActivity()).setup().get();
        statistics.findViewById(R.id.estadisticas_iv_trofeo1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogTrofeo_btnInvite).performClick();
        assertTrue(new TrophyDialog().isUnlocked(1));

        // A game the opponent plays with a newer version asks for the upgrade.
        Field games = GameServer.class.getDeclaredField("games");
        games.setAccessible(true);
        for (Object game : ((Map<?, ?>) games.get(server)).values()) {
            Field versionCode = game.getClass().getDeclaredField("versionCode");
            versionCode.setAccessible(true);
            versionCode.set(game, SoodexApp.getVersionCode() + 1);
        }
        // Retry reloads the list from the server so the changed versionCode is read.
        click(list, R.id.desafioMain_btnRetry);
        list = onlineList();
        click(((ViewGroup) list.findViewById(R.id.desafioMain_layTheirTurn)).getChildAt(0), R.id.desafioItem_layProfile);
        // Tapping the game now shows the upgrade dialog instead of opening the game.
        assertEquals(main.getString(R.string.desafioOnline_txtNeedUpgrade),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogSiNo_tvDescripcion));

        // Server gone: the no-internet panel.
        server.stop();
        click(list, R.id.desafioMain_btnRetry);
        assertTrue(visible(onlineList(), R.id.desafioMain_layNoInternet));
    }

    /**
     * setDoOutput makes this a POST of a form body. The values are joined without URL encoding, so
     * the names and ids passed must hold no '&' or '='. getResponseCode sends the request and
     * waits for the answer, and only 200 passes.
     */
    private void postScore(String player, String name, int score, String picture) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/ranking/world").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("app=a&hash=h&player=" + player + "&name=" + name + "&score=" + score + "&picture=" + picture).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Position, name and score of each row; a crown or permission icon adds a mark. */
    private static String table(View root, int id) {
        // Builds one string per table, such as "1 Maria 900; 2 Alex Tester 0 permission; ". A mark
        // is added only when its view is VISIBLE, so INVISIBLE and GONE both count as no mark.
        TableLayout table = root.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            sb.append(text(row, R.id.ranking_tvPosition)).append(' ').append(text(row, R.id.ranking_tvName)).append(' ')
                    .append(text(row, R.id.ranking_tvScore)).append(visible(row, R.id.ranking_ivCrown) ? " crown" : "")
                    .append(visible(row, R.id.ranking_ivPermissions) ? " permission" : "").append("; ");
        }
        return sb.toString();
    }

    @Test
    public void rankingsFromTheMenu() throws Exception {
        // The score is posted before startMenu so the first ranking load already includes Maria.
        postScore("100000000000002", "Maria", 900, ""); // a friend who plays with the sign-in service's id
        startMenu();
        View ranking = main.getSupportFragmentManager().findFragmentByTag("FBRanking").getView();

        // The tournament tab opens first: crowns for the podium, the welcome dialog, the countdown.
        waitFor(() -> !visible(ranking, R.id.FBRanking_loadingPanel));
        assertFalse(visible(ranking, R.id.FBRanking_layLoginMessage));
        // Both tournament rows score "+0", and the first two rows carry the crown.
        assertEquals("1 Maria +0 crown; 2 Alex Tester +0 crown; ", table(ranking, R.id.FBRanking_tblRankingTournament));
        assertEquals(main.getString(R.string.tournament_description),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogSiNo_tvDescripcion));
        String countdown = text(ranking, R.id.FBRanking_tvTimeLeft);
        // idleFor advances Robolectric's clock by two seconds and runs the timer's posted ticks,
        // so the countdown text must change.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(countdown.equals(text(ranking, R.id.FBRanking_tvTimeLeft)));
        // Paused and resumed: the countdown goes on.
        controller.pause().resume();
        countdown = text(ranking, R.id.FBRanking_tvTimeLeft);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(countdown.equals(text(ranking, R.id.FBRanking_tvTimeLeft)));

        click(ranking, R.id.FBRanking_btn_world);
        waitFor(() -> !visible(ranking, R.id.FBRanking_loadingPanel));
        // In the world table Maria's 900 ranks above the signed-in player's 0, and neither row has
        // a mark.
        assertEquals("1 Maria 900; 2 Alex Tester 0; ", table(ranking, R.id.FBRanking_tblRankingWorld));

        // Friends need the sign-in service; the own row asks for the missing permission.
        click(main.getWindow().getDecorView(), R.id.Main_btnFacebook);
        click(ranking, R.id.FBRanking_btn_friends);
        waitFor(() -> !visible(ranking, R.id.FBRanking_loadingPanel));
        // Only the signed-in player's own row shows the permission mark, since sign-in did not
        // grant publishPermissions.
        assertEquals("1 Maria 900; 2 Alex Tester 0 permission; ", table(ranking, R.id.FBRanking_tblRanking));
        // The own row is the second row, at index 1, as in the table string above.
        click(((TableLayout) ranking.findViewById(R.id.FBRanking_tblRanking)).getChildAt(1), R.id.ranking_ivPermissions);
        // Yes in the dialog asks for publishPermissions. The table then reloads without the mark,
        // and the test polls for this because the reload is asynchronous.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_btnSi);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().containsAll(SoodexApp.publishPermissions));
        waitFor(() -> !table(ranking, R.id.FBRanking_tblRanking).contains("permission"));
    }

    @Test
    public void aPictureThatArrivesAfterTheRankingWasLeftIsDropped() throws Exception {
        // Bob's picture id is PLAY_GAMES_ID, so a picture has to be fetched for his row.
        postScore("gBOB", "Bob", 700, PLAY_GAMES_ID); // a Play Games player with a picture the stand-in serves
        startMenu();
        FBRanking ranking = (FBRanking) main.getSupportFragmentManager().findFragmentByTag("FBRanking");
        // loadWorldRanking returns its result to the test thread, and showWorldRanking then starts
        // fetching the pictures.
        ranking.showWorldRanking(new ChallengeClient(main).loadWorldRanking());
        // The player leaves the menu before Bob's picture comes.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ranking.getView());
    }

    @Test
    public void progressIsSyncedAndAChangedAccountStartsAfresh() throws Exception {
        // The server keeps word 3 solved for the Play Games player; this device last played as another account.
        GameStats stats = SoodexApp.getGameStats();
        // The progress is pushed to the server under PLAY_GAMES_ID; syncProgress must return 0.
        GameStats.setAccount(PLAY_GAMES_ID, "Alex", Uri.parse("x:y"));
        stats.markSolved(3, 1);
        assertEquals(0, new ChallengeClient(RuntimeEnvironment.getApplication()).syncProgress());
        // The device then switches to another account with fresh stats and only word 5 solved.
        GameStats.setAccount("gOTHER", "Bob", Uri.parse("x:y"));
        stats.resetStats();
        stats.markSolved(5, 1);

        // Signing in as PLAY_GAMES_ID differs from the last account, so the local stats must be
        // dropped and the server's progress loaded.
        startMenu();
        waitFor(() -> SoodexApp.getGameStats().mode1Solved[3] == 1);
        assertEquals(0, SoodexApp.getGameStats().mode1Solved[5]);
        // A new GameStats shows the same values, so the result is not held only by SoodexApp's
        // instance.
        assertEquals(0, new GameStats().mode1Solved[5]);
        assertEquals(1, new GameStats().mode1Solved[3]);
    }
}
