/*
 * Opens PantallaJuego on Robolectric with the intent extras idiomaID, dificultad and tipoPartida,
 * plus palabraEscondida when a word is typed, and drives it by clicking keyboard buttons found by
 * their text. Which letter to press is chosen from the answer that HangmanGame holds: a hidden
 * letter to win, or letters absent from the word to lose. After clicks, the main looper is idled
 * so the end fragment the game posts (FinPartida, FinDesafioOffline or FinDesafioOnline) can be
 * looked up. The tests also cover hint prices, a typed word reaching the challenge screen, a
 * versus block and a saved game being resumed.
 */
package com.valtetor.hangman2.game.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import app.game.CostCalculator;
import app.game.HangmanGame;
import app.game.VersusGameState;
import app.hangman.store.LanguageManager;
import app.progress.GameStats;

import java.text.Normalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PantallaJuegoTest {

    /**
     * Every intent and HangmanGame in these tests uses English.
     */
    private static final int ENGLISH = LanguageManager.LANG_ENGLISH;

    private static Intent intent(int mode, int difficulty, String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PantallaJuego.class)
                .putExtra("idiomaID", ENGLISH).putExtra("dificultad", difficulty).putExtra("tipoPartida", mode);
        // palabraEscondida is added only for a typed word; otherwise the game picks its own word.
        return word == null ? intent : intent.putExtra("palabraEscondida", word);
    }

    private static PantallaJuego open(Intent intent) {
        return Robolectric.buildActivity(PantallaJuego.class, intent).setup().get();
    }

    private static String base(String letter) {
        // NFD plus the first character gives the base letter, uppercased to match the keys. For
        // example, "é" becomes "E".
        return Normalizer.normalize(letter, Normalizer.Form.NFD).substring(0, 1).toUpperCase();
    }

    private static Button key(PantallaJuego screen, String letter) {
        ViewGroup keyboard = screen.findViewById(R.id.juego_layTeclado);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                Button key = (Button) row.getChildAt(k);
                // The first key whose text is exactly the letter is returned; if no key has it, an
                // AssertionError is thrown.
                if (key.getText().toString().equals(letter)) return key;
            }
        }
        throw new AssertionError("no key " + letter);
    }

    /** Presses the letter of the first hidden position of the mask. */
    private static void pressHiddenLetter(PantallaJuego screen) {
        HangmanGame game = screen.getGame();
        // The mask puts a space after each letter, so the index of the first '_' divided by two is
        // its letter position.
        int pos = game.maskedWord.indexOf('_') / 2;
        key(screen, base(game.getAnswer().substring(pos, pos + 1))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int hidden(HangmanGame game) {
        // Counts the underscores by removing them. For example, "G _ _ _ _ _ " is 12 characters
        // long and 7 without underscores, so 5 letters are hidden.
        return game.maskedWord.length() - game.maskedWord.replace("_", "").length();
    }

    @Test
    public void wordWonByItsLettersShowsEndScreenWithWordAndScore() {
        PantallaJuego screen = open(intent(1, 1, null));
        HangmanGame game = screen.getGame();
        while (game.getStage() < 3) pressHiddenLetter(screen);

        // Stage 3 is the won end here; sixWrongLettersLose ends at stage 4.
        assertEquals(3, game.getStage());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("FinPartida"));
        assertEquals(game.getAnswer(), ((TextView) screen.findViewById(R.id.finPartida_tv_palabraEscondida)).getText().toString());
        assertTrue(game.getScore() > 0);
        assertEquals(String.valueOf(game.getScore()), ((TextView) screen.findViewById(R.id.finPartida_tv_Puntaje)).getText().toString());
    }

    @Test
    public void sixWrongLettersLose() {
        PantallaJuego screen = open(intent(1, 2, null));
        HangmanGame game = screen.getGame();
        // The answer is NFD-normalized so that a base letter which occurs only under an accent
        // still counts as in the word and is not pressed as a miss.
        String answer = Normalizer.normalize(game.getAnswer(), Normalizer.Form.NFD);
        String alphabet = game.getAlphabet();
        int misses = 0;
        // The loop walks the alphabet, skipping letters in the answer, and relies on at least six
        // letters being absent from the word.
        for (int i = 0; misses < 6; i++) {
            String letter = alphabet.substring(i, i + 1);
            if (answer.contains(letter)) continue;
            key(screen, letter).performClick();
            misses++;
            // The sixth miss ends the game, so the count and the disabled key are checked only for
            // the first five.
            if (misses < 6) {
                assertEquals(misses, game.wrongCount);
                assertFalse(key(screen, letter).isEnabled());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, game.getStage());
        // The gallows image must be the one created from juego_stage6.
        assertEquals(R.drawable.juego_stage6,
                shadowOf(((ImageView) screen.findViewById(R.id.juego_ivAhorcado)).getDrawable()).getCreatedFromResId());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("FinPartida"));
    }

    @Test
    public void eachHintChargesItsPriceAndDoesItsWork() {
        // sp161 is set before the screen opens, since the game reads it when it starts.
        SoodexApp.putInt("sp161", 1000);
        SoodexApp.getGameStats().setStatValue(1, 0, 3); // past the free letters of the first games
        PantallaJuego screen = open(intent(1, 1, null));
        HangmanGame game = screen.getGame();

        // Bomb: four letters not hidden in the word are tried and their keys disabled
        String stillHidden = "";
        // Collects the base letters at positions still masked, reading '_' at twice the letter
        // position.
        for (int pos = 0; pos < game.getAnswer().length(); pos++) {
            if (game.maskedWord.charAt(pos * 2) == '_') stillHidden += base(game.getAnswer().substring(pos, pos + 1));
        }
        int coins = game.getCoins();
        screen.findViewById(R.id.juego_btnBomba).performClick();
        // Each hint's price comes from getHintPrice with its own second argument: 0 for the bomb,
        // 1 for the category and 2 for the letter.
        assertEquals(coins - CostCalculator.getHintPrice(1, 0, 1), game.getCoins());
        // No key was pressed and no free letters are given, so the guessed letters are exactly the
        // bomb's four.
        assertEquals(4, game.getGuessedLetters().length());
        for (char c : game.getGuessedLetters().toCharArray()) {
            assertTrue(stillHidden.indexOf(c) < 0);
            assertFalse(key(screen, String.valueOf(c)).isEnabled());
        }
        // The bomb's letters are not counted as wrong guesses.
        assertEquals(0, game.wrongCount);

        // Category: the word's category name is shown
        coins = game.getCoins();
        screen.findViewById(R.id.juego_btnCategoria).performClick();
        assertEquals(coins - CostCalculator.getHintPrice(1, 1, 1), game.getCoins());
        // The category's name is looked up as the string resource "categoria_" followed by
        // categoryId, and 0 means no such string exists.
        int name = screen.getResources().getIdentifier("categoria_" + game.categoryId, "string", screen.getPackageName());
        assertTrue(name != 0);
        assertTrue(((TextView) screen.findViewById(R.id.juego_tvCategoria)).getText().toString().contains(screen.getString(name)));
        // The category hint can be used only once.
        assertFalse(screen.findViewById(R.id.juego_btnCategoria).isEnabled());

        // Letter: one more letter of the word is shown
        coins = game.getCoins();
        int before = hidden(game);
        screen.findViewById(R.id.juego_btnLetra).performClick();
        assertEquals(coins - CostCalculator.getHintPrice(1, 2, 1), game.getCoins());
        assertEquals(before - 1, hidden(game));
        assertEquals(game.maskedWord, ((TextView) screen.findViewById(R.id.juego_tvPalabra)).getText().toString());
    }

    @Test
    public void typedWordIsPlayedAndItsResultReachesTheChallengeScreen() {
        // With a round limit of 1, this single word ends the challenge.
        SoodexApp.getChallengeData().setRoundLimit(1);
        PantallaJuego screen = open(intent(3, 2, "GARDEN"));
        HangmanGame game = screen.getGame();
        assertEquals("GARDEN", game.getAnswer());
        assertEquals("_ _ _ _ _ _ ", game.maskedWord);
        // The six letters of GARDEN are all different and all in the word, so no guess is wrong.
        for (String letter : new String[]{"G", "A", "R", "D", "E", "N"}) {
            key(screen, letter).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, game.getStage());
        Fragment end = screen.getSupportFragmentManager().findFragmentByTag("FinDesafioOffline");
        assertNotNull(end);
        // wordlistJ1 and scoreJ1 are '|'-separated lists that begin with this round.
        assertTrue(end.getArguments().getString("wordlistJ1").startsWith("GARDEN|"));
        assertTrue(end.getArguments().getString("scoreJ1").startsWith(game.getScore() + "|"));
        assertEquals("GARDEN", ((TextView) screen.findViewById(R.id.finDesafioOffline_word_r1)).getText().toString());
        assertEquals(String.valueOf(game.getScore()), ((TextView) screen.findViewById(R.id.finDesafioOffline_j1_r1)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.juego_layJuego).getVisibility());
    }

    @Test
    public void versusBlockBeforeAnOpponentHasJoinedShowsItsResults() {
        GameStats.setAccount("g1", "Ann", Uri.parse("x:y"));
        new VersusGameState().startNewGame(null);
        SoodexApp.removePref("sp137"); // a game still waiting for its opponent (valid up to round 4)
        PantallaJuego screen = open(intent(4, 1, null));
        Fragment end;
        while ((end = screen.getSupportFragmentManager().findFragmentByTag("FinDesafioOnline")) == null) pressHiddenLetter(screen);
        int total = 0;
        // j1Results is split on '|' and its parts summed, and the sum must equal the shown final.
        for (String score : end.getArguments().getString("j1Results").split("\\|")) total += Integer.parseInt(score);
        assertEquals(String.valueOf(total), ((TextView) screen.findViewById(R.id.finDesafioOnline_j1_final)).getText().toString());
    }

    @Test
    public void gameLeftAndReopenedResumesWithTheSameMask() {
        SoodexApp.getGameStats().setStatValue(1, 0, 3); // no free letters, so one guess leaves the word open
        // Robolectric's clock starts near 0, and a saved start time of 0 reads as no saved game
        SystemClock.setCurrentTimeMillis(1700000000000L);
        // a typed word, which has no category, is kept too
        HangmanGame typed = new HangmanGame(3, 2, ENGLISH);
        // No activity sets the alphabet for a bare HangmanGame, so it is taken from the abecedario
        // string.
        typed.setAlphabet(RuntimeEnvironment.getApplication().getString(R.string.abecedario));
        typed.startWithWord("GARDEN");
        typed.guessLetter("G");
        typed.updateStage();
        typed.saveGame();
        // A new HangmanGame for mode 3 picks up the typed game's save, including the revealed G.
        assertEquals("G _ _ _ _ _ ", new HangmanGame(3, 2, ENGLISH).maskedWord);

        // The same intent opens both screens, so the second asks for the same mode and difficulty
        // as the saved game.
        Intent intent = intent(1, 2, null);
        ActivityController<PantallaJuego> first = Robolectric.buildActivity(PantallaJuego.class, intent).setup();
        pressHiddenLetter(first.get());
        String mask = first.get().getGame().maskedWord;
        String tried = first.get().getGame().getGuessedLetters();
        // Destroying the first screen leaves the game saved for the next open.
        first.pause().stop().destroy();

        PantallaJuego again = open(intent);
        assertEquals(mask, again.getGame().maskedWord);
        assertEquals(mask, ((TextView) again.findViewById(R.id.juego_tvPalabra)).getText().toString());
        // With no free letters, one press leaves a single tried letter, so its key can be looked
        // up and must stay disabled.
        assertFalse(key(again, tried).isEnabled());
    }
}
