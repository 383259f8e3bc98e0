/*
 * Drives the real activities through Robolectric as a player would. Each click that starts a
 * screen is followed by building the started intent into a new activity, and the main looper is
 * idled after each step so posted work runs. Letters are entered by clicking on-screen keyboard
 * buttons, chosen from the hidden answer so a word can be won or lost on purpose. The tests cover
 * an automatic two-player challenge and its stored history, friends picked after signing in, the
 * menu unlocking a difficulty after a win, and resuming a word left open.
 */
package com.valtetor.hangman2.common.gui;

import static com.valtetor.hangman2.common.gui.MainActivityTest.idle;
import static com.valtetor.hangman2.common.gui.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.game.gui.Desafio;
import com.valtetor.hangman2.game.gui.PantallaJuego;
import com.valtetor.hangman2.util.SoodexApp;

import app.game.HangmanGame;

import java.text.Normalizer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Games started from the menu the way a player starts them: a local challenge and a resumed word. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameFlowTest {

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent the last click started from the queue, so
        // follow must come right after that click and follows each start once.
        T next = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return next;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Button key(PantallaJuego screen, String letter) {
        // Keys are nested one level deep: rows inside juego_layTeclado, buttons inside each row,
        // matched by their exact label.
        ViewGroup keyboard = screen.findViewById(R.id.juego_layTeclado);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                if (((Button) row.getChildAt(k)).getText().toString().equals(letter)) return (Button) row.getChildAt(k);
            }
        }
        // Failing here tells a missing key apart from a wrong game result.
        throw new AssertionError("no key " + letter);
    }

    private static void pressHiddenLetter(PantallaJuego screen) {
        HangmanGame game = screen.getGame();
        // maskedWord holds two characters per letter, so the first '_' at index 4 maps to answer
        // position 2.
        int pos = game.maskedWord.indexOf('_') / 2;
        // NFD splits an accented letter into its base letter plus a mark, and keeping the first
        // char gives the base letter the keyboard shows, as É gives E.
        String letter = Normalizer.normalize(game.getAnswer().substring(pos, pos + 1), Normalizer.Form.NFD).substring(0, 1);
        key(screen, letter.toUpperCase()).performClick();
        idle();
    }

    /**
     * Guesses one hidden letter at a time until the stage reaches 3, where a won word ends.
     */
    private static void win(PantallaJuego screen) {
        while (screen.getGame().getStage() < 3) pressHiddenLetter(screen);
    }

    /**
     * Presses alphabet letters absent from the answer until the stage reaches at least 3, so the
     * loop ends once the word is lost.
     */
    private static void lose(PantallaJuego screen) {
        HangmanGame game = screen.getGame();
        String answer = Normalizer.normalize(game.getAnswer(), Normalizer.Form.NFD);
        for (int i = 0; game.getStage() < 3; i++) {
            String letter = game.getAlphabet().substring(i, i + 1);
            // Comparing against the NFD answer means a letter that appears only accented counts as
            // present and is never pressed as a miss.
            if (!answer.contains(letter)) key(screen, letter).performClick();
        }
        // The loop reads the stage after each click without idling, so it relies on each click
        // updating the game at once.
        idle();
    }

    @Test
    public void automaticChallengeIsPlayedThroughItsRoundsToTheFinalResultAndItsHistory() {
        MainActivity menu = start();
        menu.findViewById(R.id.Main_btnDesafio).performClick();
        Desafio setup = follow(menu, Desafio.class);
        ((EditText) setup.findViewById(R.id.desafio_et_Jugador1)).setText("Ann");
        ((EditText) setup.findViewById(R.id.desafio_et_Jugador2)).setText("Bob");
        setup.findViewById(R.id.desafio_tb_DesafioAutomatico).performClick();
        ((android.widget.SeekBar) setup.findViewById(R.id.desafio_sbRounds)).setProgress(0); // one round: two turns
        setup.findViewById(R.id.desafio_btn_Jugar).performClick();
        PantallaJuego game = follow(setup, PantallaJuego.class);
        assertEquals(2, game.getGame().getMode());

        win(game); // Ann's turn
        assertEquals("Ann", text(game, R.id.finDesafioOffline_tvJugador1));
        // After the first of the two turns, the final-round row is still hidden.
        assertEquals(View.GONE, game.findViewById(R.id.finDesafioOffline_rowFinalRound).getVisibility());
        game.findViewById(R.id.finDesafioOffline_btnNext).performClick();
        idle();
        lose(game); // Bob's turn ends the challenge
        assertEquals("Bob", text(game, R.id.finDesafioOffline_tvJugador2));
        // Bob's lost word leaves 0 in his final column.
        assertEquals("0", text(game, R.id.finDesafioOffline_j2_final));
        // Ann won her word and Bob lost his, so player one's winner marker shows.
        assertEquals(View.VISIBLE, game.findViewById(R.id.finDesafioOffline_tvWinnerJ1).getVisibility());
        game.findViewById(R.id.finDesafioOffline_btnNext).performClick();
        idle();
        // The last Next closes the game screen instead of starting another turn.
        assertTrue(game.isFinishing());

        // A new setup screen, built directly rather than through a click, shows the last names and
        // the pair's win count of 1 to 0.
        Desafio again = Robolectric.buildActivity(Desafio.class, new Intent(menu, Desafio.class)).setup().get();
        assertEquals("Ann", text(again, R.id.desafio_et_Jugador1));
        assertEquals("1", text(again, R.id.desafio_tv_ganoJ1));
        assertEquals("0", text(again, R.id.desafio_tv_ganoJ2));
    }

    /** Picks a friend of the sign-in service for a player's slot ("1" or "2") in the friend picker. */
    private static void pickFriend(Desafio setup, String slot, String friendTag) {
        // The slot button is found by its tag anywhere in the window and opens the picker fragment
        // tagged fsm. The friend's row is the parent of the view tagged with the friend tag, and
        // OK confirms the choice.
        setup.getWindow().getDecorView().findViewWithTag(slot).performClick();
        idle();
        View picker = setup.getSupportFragmentManager().findFragmentByTag("fsm").getView();
        ((View) picker.findViewWithTag(friendTag).getParent()).performClick();
        picker.findViewById(R.id.friendManager_btnOk).performClick();
        idle();
    }

    @Test
    public void aFriendPickedAgainKeepsThePairsHistory() {
        MainActivity menu = start();
        // Signing in first fills SoodexApp.jsonData, the friend data the picker reads.
        menu.findViewById(R.id.Main_btnFacebook).performClick();
        idle();
        menu.findViewById(R.id.Main_btnDesafio).performClick();
        Desafio setup = follow(menu, Desafio.class);
        // HF0 and HF1 tag the rows of the first and second friend entries.
        pickFriend(setup, "1", "HF0");
        pickFriend(setup, "2", "HF1");
        setup.findViewById(R.id.desafio_tb_DesafioAutomatico).performClick();
        ((android.widget.SeekBar) setup.findViewById(R.id.desafio_sbRounds)).setProgress(0);
        setup.findViewById(R.id.desafio_btn_Jugar).performClick();
        PantallaJuego game = follow(setup, PantallaJuego.class);
        win(game);
        game.findViewById(R.id.finDesafioOffline_btnNext).performClick();
        idle();
        lose(game);
        game.findViewById(R.id.finDesafioOffline_btnNext).performClick();
        idle();

        Desafio again = Robolectric.buildActivity(Desafio.class, new Intent(menu, Desafio.class)).setup().get();
        // Only slot 2 is picked again, and the history shown is still the pair's 1 to 0.
        pickFriend(again, "2", "HF1");
        assertEquals("1", text(again, R.id.desafio_tv_ganoJ1));
        assertEquals("0", text(again, R.id.desafio_tv_ganoJ2));
    }

    @Test
    public void friendPickedForPlayerOneAfterAnEntryWithNoNameOrIdShowsTheirPicture() throws Exception {
        // Logging out first makes the menu's sign-in click start from a signed-out state.
        LoginManager.getInstance().logOut();
        MainActivity menu = start();
        menu.findViewById(R.id.Main_btnFacebook).performClick();
        idle();
        // Replaces the friend data after sign-in. The first entry has neither id nor name, so the
        // friend with both must still be picked as HF1.
        SoodexApp.jsonData = new JSONArray("[{}, {\"id\": \"100000000000003\", \"first_name\": \"John\"}]");
        menu.findViewById(R.id.Main_btnDesafio).performClick();
        Desafio setup = follow(menu, Desafio.class);
        pickFriend(setup, "1", "HF1");
        assertEquals("John", text(setup, R.id.desafio_et_Jugador1));
        // The picture view is given the friend's id, not the name.
        assertEquals("100000000000003", ((ProfilePictureView) setup.findViewById(R.id.desafio_FBPic_J1)).getProfileId());
    }

    @Test
    public void aWonWordOpensNormalOnTheMenuWithoutARestart() {
        // Kept as a controller so the menu can be paused, stopped and restarted around the game.
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TextView normal = menu.get().findViewById(R.id.FBRanking_btnNormal);
        // Normal starts locked, shown by a left compound drawable.
        assertNotNull(normal.getCompoundDrawables()[0]); // the lock
        menu.get().findViewById(R.id.FBRanking_btnFacil).performClick();
        // The menu is stopped while the game runs, so its refresh on restart is what must clear
        // the lock.
        menu.pause().stop();
        PantallaJuego game = follow(menu.get(), PantallaJuego.class);
        win(game);
        game.findViewById(R.id.finPartida_btnMenu).performClick();
        idle();
        assertTrue(game.isFinishing());
        // The same activity instance comes back through restart and resume, so the view taken
        // before still belongs to the menu.
        menu.restart().resume();
        idle();
        assertNull(normal.getCompoundDrawables()[0]);
    }

    @Test
    public void menuResumeButtonReopensTheLeftWordWithTheSameMask() {
        SoodexApp.getGameStats().setStatValue(1, 0, 3); // no free letters, so one guess leaves the word open
        SystemClock.setCurrentTimeMillis(1700000000000L); // a saved start time of 0 reads as no saved game
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // No saved game yet, so the resume button is hidden.
        assertEquals(View.GONE, menu.get().findViewById(R.id.Main_btnResume).getVisibility());
        menu.get().findViewById(R.id.FBRanking_btnFacil).performClick();
        menu.pause();
        ActivityController<PantallaJuego> left = Robolectric.buildActivity(PantallaJuego.class,
                shadowOf(menu.get()).getNextStartedActivity()).setup();
        pressHiddenLetter(left.get());
        // The mask is taken before the screen is destroyed so it can be compared after resuming.
        String mask = left.get().getGame().maskedWord;
        // Destroying the game screen leaves the word saved, and the resumed menu then shows the
        // resume button.
        left.pause().stop().destroy();
        menu.resume();
        idle();

        menu.get().findViewById(R.id.Main_btnResume).performClick();
        PantallaJuego resumed = follow(menu.get(), PantallaJuego.class);
        // Both the game state and the on-screen word must show the same mask, so the word comes
        // back as it was left.
        assertEquals(mask, resumed.getGame().maskedWord);
        assertEquals(mask, text(resumed, R.id.juego_tvPalabra));
    }
}
