/*
 * Test helper that drives HangmanGame in mode 1, in English, without the activity. start mirrors
 * how the game screen sets the alphabet, and play makes guesses and then calls updateStage once,
 * as afterMove does.
 */
package app.game;

import com.valtetor.hangman2.R;

import org.robolectric.RuntimeEnvironment;

/** Plays mode-1 words through HangmanGame the way the game screen does. */
public final class Games {
    public static final int ENGLISH = 2;

    private Games() {}

    /** A new mode-1 game on the given word, with the keyboard's alphabet as the game screen sets it. */
    public static HangmanGame start(int difficulty, String word) {
        HangmanGame game = new HangmanGame(1, difficulty, ENGLISH);
        game.setAlphabet(RuntimeEnvironment.getApplication().getString(R.string.abecedario));
        game.startWithWord(word);
        return game;
    }

    /** Guesses every hidden letter (a win with no miss), or six letters the word lacks (a loss). */
    public static HangmanGame play(int difficulty, String word, boolean win) {
        HangmanGame game = start(difficulty, word);
        if (win) {
            int i;
            // The index is halved to find the answer position, so the masked word carries two
            // characters per letter: a '_' at index 4 is answer letter 2.
            while ((i = game.maskedWord.indexOf('_')) >= 0) {
                game.guessLetter(game.getAnswer().substring(i / 2, i / 2 + 1));
            }
        } else {
            // A loss relies on the word containing none of these six letters.
            for (String letter : new String[]{"Q", "X", "Z", "J", "K", "V"}) {
                game.guessLetter(letter);
            }
        }
        // Called once after all guesses, so the stage reflects the whole word.
        game.updateStage();
        return game;
    }
}
