/*
 * Runs one hangman word on screen and hands each result to a result fragment. onCreate reads the
 * mode, difficulty and language from the intent, then either resumes a stored game in progress or
 * calls newWord. showGame builds a key for each letter of the alphabet. Every key press and hint
 * goes through afterMove, which asks the game for its stage, redraws, and calls endWord on stage 3
 * or 4. endWord puts a fragment into juego_layFin, and that fragment calls back here to hide the
 * board and then to finish or start the next word. The single game field is replaced on each new
 * word and saved on every pause.
 */
package com.valtetor.hangman2.game.gui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import app.game.CostCalculator;
import app.game.HangmanGame;
import app.game.ScoreTracker;
import app.game.VersusGameState;
import app.progress.LevelRecords;
import app.util.MiscUtils;

/**
 * The game screen: the masked word, the hangman, a keyboard of the alphabet and three paid hints.
 * Extras: idiomaID (language index), dificultad (1-3), tipoPartida (1 alone, 2 automatic
 * challenge, 3 manual challenge, 4 online) and, in mode 3, palabraEscondida. The end of a word is
 * shown by EndGameFragment (mode 1), FinPartidaOfflineFragment (modes 2-3) or, at the end of a
 * three-round block, FinPartidaOnlineFragment (mode 4).
 */
public class PantallaJuego extends FragmentActivity implements EndGameFragment.EndGameListener,
        FinPartidaOfflineFragment.FinPartidaOfflineListener, FinPartidaOnlineFragment.FinPartidaOnlineListener {

    /**
     * Indexed by wrong guesses, which refresh caps at 6, so this array needs exactly seven images.
     */
    private static final int[] STAGE_IMAGES = {R.drawable.juego_stage0, R.drawable.juego_stage1, R.drawable.juego_stage2,
            R.drawable.juego_stage3, R.drawable.juego_stage4, R.drawable.juego_stage5, R.drawable.juego_stage6};
    /**
     * Position 0-2 gives each hint button its price and label in refresh, but btnPista_onClick
     * takes the hint number from the button's view tag, so the two have to agree.
     */
    private static final int[] HINT_BUTTONS = {R.id.juego_btnBomba, R.id.juego_btnCategoria, R.id.juego_btnLetra};
    private static final int[] HINT_TEXTS = {R.string.juego_pistaBomba, R.string.juego_pistaCategoria, R.string.juego_pistaLetra};

    /**
     * Replaced by newWord, and the listeners read it only when clicked, so they always act on the
     * current word's game.
     */
    private HangmanGame game;
    private int mode;
    private int difficulty;
    private int idiomaID;

    /**
     * One listener serves every key; the guessed letter is the key's own label, so the labels must
     * be exactly the alphabet characters the game compares against.
     */
    private final View.OnClickListener letterListener = new View.OnClickListener() {
        @Override
        public void onClick(View key) {
            SoodexApp.playClick();
            // Guessing only changes the game; afterMove then settles the stage and may end the
            // word.
            game.guessLetter(((Button) key).getText().toString());
            afterMove();
        }
    };

    /**
     * Returns whichever game is current; newWord swaps it, so a held reference goes stale after
     * the next word.
     */
    public HangmanGame getGame() {
        return game;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated and before the alphabet string is read below.
        SoodexApp.getLanguageManager().applyLocale(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pantalla_juego);

        // Missing extras fall back to mode 1, difficulty 1 and the language manager's current
        // index.
        mode = getIntent().getIntExtra("tipoPartida", 1);
        difficulty = getIntent().getIntExtra("dificultad", 1);
        idiomaID = getIntent().getIntExtra("idiomaID", SoodexApp.getLanguageManager().getLanguageIndex());
        // Null unless a word was typed; a non-null value forces a new game even when one could be
        // resumed.
        String word = getIntent().getStringExtra("palabraEscondida");

        // The constructor restores a stored game; one of this mode in progress is resumed, unless
        // a new word was typed.
        game = new HangmanGame(mode, difficulty, idiomaID);
        game.setAlphabet(getString(R.string.abecedario));
        // A stored mode-1 game does not resume when mode 2 opens: the modes differ, so newWord
        // clears it and starts over.
        if (game.getStage() == 2 && game.getMode() == mode && word == null) {
            showGame();
        } else {
            newWord(word);
        }
    }

    /**
     * Drops any stored game and starts a new word: the typed one in mode 3, the next word of the
     * versus match in mode 4, a picked one otherwise. Closes the screen when no word can be had.
     */
    private void newWord(String word) {
        // The stored game is dropped first; otherwise the constructor on the next line would
        // restore it again.
        game.clearAll();
        game = new HangmanGame(mode, difficulty, idiomaID);
        // Set again because the new instance does not have the alphabet.
        game.setAlphabet(getString(R.string.abecedario));
        // Mode 4 ignores the typed word. Other modes upper-case it in the app's locale to match
        // the upper-case keys, while null passes through so a word is picked. A false result
        // closes the screen.
        if (mode == 4 ? game.startNewGame()
                : game.startWithWord(word == null ? null : word.toUpperCase(SoodexApp.getLanguageManager().getLocale()))) {
            showGame();
        } else {
            finish();
        }
    }

    private void showGame() {
        // A result fragment from the previous word can still be in juego_layFin; it is removed and
        // the board made visible again, since hideGame set it to GONE.
        Fragment end = getSupportFragmentManager().findFragmentById(R.id.juego_layFin);
        if (end != null) {
            getSupportFragmentManager().beginTransaction().remove(end).commit();
        }
        findViewById(R.id.juego_layJuego).setVisibility(View.VISIBLE);

        // Seven keys a row
        LinearLayout keyboard = (LinearLayout) findViewById(R.id.juego_layTeclado);
        // showGame runs once per word, so the old keys are cleared before new ones are added.
        keyboard.removeAllViews();
        String alphabet = game.getAlphabet();
        LinearLayout row = null;
        for (int i = 0; i < alphabet.length(); i++) {
            // With 27 letters the rows hold 7, 7, 7 and 6 keys; each key has weight 1 of a weight
            // sum of 7, so the short last row keeps the same key width and leaves a gap.
            if (i % 7 == 0) {
                row = new LinearLayout(this);
                row.setWeightSum(7);
                keyboard.addView(row);
            }
            Button key = new Button(this);
            key.setText(alphabet.substring(i, i + 1));
            key.setOnClickListener(letterListener);
            row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    /**
     * Redraws everything from the game's state; it reads no state of its own, so it can run at any
     * time.
     */
    private void refresh() {
        // Read once, then used both for the coin label and to decide which hints can be bought.
        int coins = game.getCoins();
        ((TextView) findViewById(R.id.juego_tvPalabra)).setText(game.maskedWord);
        ((TextView) findViewById(R.id.juego_tvLetras)).setText(getString(R.string.juego_letras, game.getGuessedLetters()));
        ((ImageView) findViewById(R.id.juego_ivAhorcado)).setImageResource(STAGE_IMAGES[Math.min(game.wrongCount, 6)]);
        ((TextView) findViewById(R.id.juego_tvPuntaje)).setText(getString(R.string.juego_puntaje, game.getScore()));
        ((TextView) findViewById(R.id.juego_tvMonedas)).setText(getString(R.string.juego_monedas, coins));

        // The category shows once bought; a typed word has none to buy.
        int category = getResources().getIdentifier("categoria_" + game.categoryId, "string", getPackageName());
        ((TextView) findViewById(R.id.juego_tvCategoria)).setText(
                game.hintsUsed[1] > 0 && category != 0 ? getString(R.string.juego_categoria, getString(category)) : "");
        // The price depends on difficulty, hint and how many times that hint has been bought. In
        // the tests a first category hint costs 10, 15 or 20 at difficulties 1-3.
        for (int hint = 0; hint < 3; hint++) {
            int price = CostCalculator.getHintPrice(game.getDifficulty(), hint, game.nextHintNumber(hint));
            Button button = (Button) findViewById(HINT_BUTTONS[hint]);
            button.setText(getString(HINT_TEXTS[hint], price));
            // A button is enabled only when the player can afford it. The category hint (1) also
            // needs a categoria_ string resource for the word and must not have been bought
            // already.
            button.setEnabled(price <= coins && (hint != 1 || (category != 0 && game.hintsUsed[1] == 0)));
        }

        // A key is disabled once its letter appears in the guessed letters, so a letter cannot be
        // guessed twice.
        ViewGroup keyboard = (ViewGroup) findViewById(R.id.juego_layTeclado);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                Button key = (Button) row.getChildAt(k);
                key.setEnabled(!game.getGuessedLetters().contains(key.getText()));
            }
        }
    }

    /**
     * The board is redrawn before the result, so the final word and hangman show under the
     * fragment.
     */
    private void afterMove() {
        int stage = game.updateStage();
        refresh();
        // Stages 3 and 4 end a word; only stage 3 records a best score in mode 1.
        if (stage == 3 || stage == 4) {
            endWord();
        }
    }

    /**
     * HangmanGame.updateStage has already passed the result on (stats, challenge turn, versus
     * round); here the best score is kept and the result screen shown.
     */
    private void endWord() {
        // Removes the stored game before any result shows; the stage and score this object holds
        // in memory are still read below.
        game.clearAll();
        Fragment end;
        String tag;
        Bundle args = new Bundle();
        if (mode == 1) {
            if (game.getStage() == 3) {
                new LevelRecords().recordBest(mode, game.getScore());
            }
            end = new EndGameFragment();
            tag = "FinPartida";
        } else if (mode == 4) {
            VersusGameState match = game.getSavedGame();
            // Rounds 1-3, 4-6, ... form a block; a finished block leaves round 4, 7, ... or 19.
            if ((match.round - 1) % 3 != 0) {
                newWord(null);
                return;
            }
            // The whole match state travels in the arguments, so the fragment does not need to
            // load it.
            args.putInt("desafioID", match.gameId);
            args.putInt("idiomaID", match.languageId);
            args.putString("wordList", match.wordList);
            args.putInt("round", match.round);
            args.putInt("estado", match.status);
            args.putString("j1Profile", match.player1Profile);
            args.putString("j1Results", match.player1Results);
            args.putString("j2Profile", match.player2Profile);
            args.putString("j2Results", match.player2Results);
            args.putString("winner", match.winner);
            end = new FinPartidaOnlineFragment();
            tag = "FinDesafioOnline";
        } else {
            ScoreTracker challenge = SoodexApp.getChallengeData();
            args.putString("nombreJ1", challenge.getPlayerName(false));
            args.putString("nombreJ2", challenge.getPlayerName(true));
            args.putString("profileIdJ1", challenge.getPlayerId(false));
            args.putString("profileIdJ2", challenge.getPlayerId(true));
            // The fragment ends the challenge when round exceeds totalRounds (turns, two a round).
            args.putInt("round", challenge.getCurrentRound());
            args.putInt("totalRounds", challenge.getRoundLimitDoubled());
            // The Bundle holds these arrays as joined strings.
            args.putString("scoreJ1", MiscUtils.joinIntArray(challenge.getPlayerOnePoints()));
            args.putString("scoreJ2", MiscUtils.joinIntArray(challenge.getPlayerTwoPoints()));
            args.putString("wordlistJ1", MiscUtils.joinStringArray(challenge.getPlayerOneWords()));
            args.putString("wordlistJ2", MiscUtils.joinStringArray(challenge.getPlayerTwoWords()));
            end = new FinPartidaOfflineFragment();
            tag = "FinDesafioOffline";
        }
        end.setArguments(args);
        // Replaces any fragment already in that container; the fragment's ready callback then
        // hides the board.
        getSupportFragmentManager().beginTransaction().replace(R.id.juego_layFin, end, tag).commit();
    }

    /**
     * The view tag must parse as a hint number 0-2. A hint that completes the word ends it through
     * the same afterMove path as a letter.
     */
    public void btnPista_onClick(View view) {
        SoodexApp.playClick();
        game.useHint(Integer.parseInt(view.getTag().toString()));
        afterMove();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, which lets onCreate resume a stage-2 game of the same mode.
        game.saveGame();
    }

    @Override
    public void onBackPressed() {
        // Leaving a word in play gives it up.
        if (game.getStage() == 1 || game.getStage() == 2) {
            // Only a word at stage 1 or 2 is given up; a finished word (3 or 4) is left as it is.
            game.cancel();
        }
        super.onBackPressed();
    }

    // The result screens cover the game.
    private void hideGame() {
        findViewById(R.id.juego_layJuego).setVisibility(View.GONE);
    }

    /**
     * Each result fragment signals it is ready through its own callback, and all three hide the
     * board.
     */
    @Override
    public void onViewReady2() {
        hideGame();
    }

    @Override
    public void onReady() {
        hideGame();
    }

    @Override
    public void onViewReady() {
        hideGame();
    }

    @Override
    public void onOptionChosen(boolean menu) {
        if (menu) {
            finish();
        } else {
            newWord(null);
        }
    }

    @Override
    public void onNextRound(boolean gameEnded, String newWord) {
        if (gameEnded) {
            finish();
        } else {
            newWord(newWord);
        }
    }

    @Override
    public void onNextRequested(boolean isWaitingForOpponent) {
        finish();
    }
}
