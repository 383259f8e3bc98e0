/*
 * Shows the end-of-round screen as a dialog: the result banner and emoticon, the hidden answer,
 * score and coins, the unlocked achievements, a win or lose sound, and buttons for menu, play
 * again and a dictionary lookup. The host activity supplies the game in onViewCreated and receives
 * the user's choice through EndGameListener. Lifecycle order matters: onAttach stores the
 * listener, onCreateView inflates rootView, onViewCreated wires buttons and prepares the
 * achievement panel, and onStart animates the views in. The first onResume then adds the bonus
 * achievement and fills the results. onStop drops the cached view references, and findViews
 * fetches them again on the next start.
 */
package com.valtetor.hangman2.game.gui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import app.game.HangmanGame;
import app.game.CostCalculator;
import app.hangman.store.AchievementTracker;
import app.progress.GameStats;

import com.facebook.FacebookSdk;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.common.gui.RatingPrompt;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import java.util.ArrayList;

public class EndGameFragment extends androidx.fragment.app.DialogFragment {
    private LinearLayout buttonsLayout;
    private LinearLayout dataLayout;
    private ImageView emoticonView;
    private boolean firstResume;
    /**
     * Host activity cast in onAttach; onViewCreated and chooseOption call it without a null check.
     */
    private EndGameListener listener;
    private View rootView;
    private LinearLayout achievementsLayout;
    private LinearLayout achievementsPanel;
    private TextView_Soodex resultBanner;
    /**
     * Achievement text size in pixels; 0 means "not measured yet" and makes refreshAchievements
     * compute it from the score view.
     */
    private Float achievementTextSize;
    /**
     * Player for the result sound; it stays null when sound is off or creation fails, and every
     * release of it is wrapped in a catch.
     */
    private MediaPlayer resultSound;
    private HangmanGame game;

    public EndGameFragment() {
        new ArrayList<>();
        achievementTextSize = 0.0f;
        firstResume = true;
    }

    private void fillResultTexts() {
        TextView_Soodex bannerView = (TextView_Soodex) this.rootView.findViewById(R.id.finPartida_ts_cartelFin);
        ImageView emoticon = (ImageView) this.rootView.findViewById(R.id.finPartida_iv_emoticon);
        // Stage 3 is the only case that picks the win texts; every other stage shows the losing
        // ones.
        if (this.game.getStage() == 3) {
            bannerView.setText(getText(R.string.finPartida_Gano));
            emoticon.setImageResource(R.drawable.ic_gano);
        } else {
            bannerView.setText(getText(R.string.finPartida_Perdio));
            emoticon.setImageResource(R.drawable.ic_perdio);
        }
        ((TextView_Soodex) this.rootView.findViewById(R.id.finPartida_tv_palabraEscondida)).setText(this.game.getAnswer());
        ((TextView_Soodex) this.rootView.findViewById(R.id.finPartida_tv_Puntaje)).setText(String.valueOf(this.game.getScore()));
        ((TextView_Soodex) this.rootView.findViewById(R.id.finPartida_tvCoins)).setText(String.valueOf(this.game.getBonusPoints()));
    }

    private void addAchievementView(int achievementId, String title) {
        // Lazily prepares the layout and text size when a row is added before refreshAchievements
        // has run or after onStop has cleared the references.
        if (this.achievementsLayout == null || this.achievementTextSize.floatValue() == 0.0f) {
            refreshAchievements();
        }
        LinearLayout row = new LinearLayout(((SoodexApp) getActivity().getApplication()).getAppContext());
        // Gravity 16 is center-vertical, so the medal, title and coin group line up in the row.
        row.setGravity(16);
        LinearLayout coinLayout = new LinearLayout(((SoodexApp) getActivity().getApplication()).getAppContext());
        coinLayout.setGravity(16);
        // Tagged with the achievement id so the coin group of a given row can be found later with
        // findViewWithTag.
        coinLayout.setTag("layFBPost_" + String.valueOf(achievementId));
        ImageView medalView = new ImageView(((SoodexApp) getActivity().getApplication()).getAppContext());
        int difficulty = this.game.getDifficulty();
        // Difficulty 1, 2 and 3 map to bronze, silver and gold medals; any other value sets
        // resource 0, which leaves the image empty.
        medalView.setImageResource(difficulty != 1 ? difficulty != 2 ? difficulty != 3 ? 0 : R.drawable.medalla_oro : R.drawable.medalla_plata : R.drawable.medalla_bronce);
        TextView_Soodex titleView = new TextView_Soodex(((SoodexApp) getActivity().getApplication()).getAppContext(), "fonts/Texto.ttf");
        titleView.setForceTextFit(true);
        titleView.setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
        titleView.setGravity(16);
        titleView.setLayoutParams(new TableLayout.LayoutParams(-2, -1, 1.0f));
        titleView.setPadding(3, 0, 3, 0);
        // Unit 0 is pixels, matching how achievementTextSize was measured with getTextSize.
        titleView.setTextSize(0, this.achievementTextSize.floatValue());
        titleView.setText(title);
        ImageView coinView = new ImageView(((SoodexApp) getActivity().getApplication()).getAppContext());
        coinView.setImageResource(R.drawable.ic_coin_silver);
        coinView.setLayoutParams(new TableLayout.LayoutParams(-2, -2, 1.0f));
        coinLayout.addView(coinView);
        TextView_Soodex pointsView = new TextView_Soodex(((SoodexApp) getActivity().getApplication()).getAppContext(), "fonts/Texto.ttf");
        pointsView.setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
        pointsView.setLayoutParams(new TableLayout.LayoutParams(-2, -2));
        pointsView.setPadding(3, 0, 3, 0);
        pointsView.setTextSize(0, this.achievementTextSize.floatValue());
        pointsView.setText(String.valueOf(medalPoints()));
        coinLayout.addView(pointsView);
        row.addView(medalView);
        row.addView(titleView);
        row.addView(coinLayout);
        this.achievementsLayout.addView(row);
    }

    /**
     * Coin reward shown on each achievement row, scaled by difficulty: the difficulty-1 hint price
     * times 2, difficulty 2 times 3, difficulty 3 times 4, and 0 otherwise.
     */
    private int medalPoints() {
        int difficulty = this.game.getDifficulty();
        if (difficulty != 1) {
            if (difficulty != 2) {
                return difficulty != 3 ? 0 : CostCalculator.getHintPrice(3, 2, 1) * 4;
            }
            return CostCalculator.getHintPrice(2, 2, 1) * 3;
        }
        return CostCalculator.getHintPrice(1, 2, 1) * 2;
    }

    /**
     * Resets the achievement area: it measures the text size once, hides the panel, clears old
     * rows and runs the tracker's unlockAll. It also decides whether to offer the sign-in panel.
     * It returns false only when there is no root view yet or the rows cannot be removed.
     */
    private boolean refreshAchievements() {
        if (this.rootView == null) {
            return false;
        }
        if (this.achievementTextSize.floatValue() == 0.0f) {
            // Five pixels larger than the score text, for example a 40px score gives 45px rows;
            // this runs only while the size is still 0.
            this.achievementTextSize = Float.valueOf(((TextView_Soodex) this.rootView.findViewById(R.id.finPartida_tv_Puntaje)).getTextSize() + 5.0f);
        }
        if (this.achievementsPanel == null) {
            this.achievementsPanel = (LinearLayout) this.rootView.findViewById(R.id.finpartida_lay_PanelLogros);
        }
        // The panel stays hidden (8 is GONE) until showUnlockedAchievements finds at least one
        // unlocked entry.
        this.achievementsPanel.setVisibility(8);
        if (this.achievementsLayout == null) {
            this.achievementsLayout = (LinearLayout) this.rootView.findViewById(R.id.finpartida_lay_Logros);
        }
        if (this.achievementsLayout.getChildCount() > 0) {
            try {
                this.achievementsLayout.removeAllViews();
            } catch (Exception ignored) {
                return false;
            }
        }
        int unlockedCount = new AchievementTracker(getActivity()).unlockAll();
        // The sign-in panel appears only when there is no account key and the tracker unlocked one
        // or more achievements; its button just plays a click and hides the panel again.
        if (GameStats.getAccountKey() == null && unlockedCount > 0) {
            this.rootView.findViewById(R.id.finpartida_lay_PanelGooglePlayLogin).setVisibility(0);
            this.rootView.findViewById(R.id.finPartida_btnSignIn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SoodexApp.playClick();
                    EndGameFragment.this.getView().findViewById(R.id.finpartida_lay_PanelGooglePlayLogin).setVisibility(8);
                }
            });
            return true;
        }
        this.rootView.findViewById(R.id.finpartida_lay_PanelGooglePlayLogin).setVisibility(8);
        return true;
    }

    /**
     * Called from onStop; findViews and refreshAchievements fetch these views again, so they must
     * not be used in between without one of those calls.
     */
    private void clearViewReferences() {
        this.achievementsLayout = null;
        this.achievementsPanel = null;
        this.buttonsLayout = null;
        this.dataLayout = null;
        this.resultBanner = null;
        this.emoticonView = null;
    }

    /**
     * INVISIBLE (4) keeps each view's space in the layout, so revealing them during the animation
     * does not shift the dialog.
     */
    private void hideResultViews() {
        findViews();
        this.buttonsLayout.setVisibility(4);
        this.dataLayout.setVisibility(4);
        this.emoticonView.setVisibility(4);
        this.resultBanner.setVisibility(4);
    }

    /**
     * MediaPlayer.create returns null on failure, and the resulting exception is swallowed, so a
     * missing sound never breaks the result screen.
     */
    private void playResultSound() {
        try {
            if (SoodexApp.isSoundOn()) {
                if (this.game.getStage() == 3) {
                    this.resultSound = MediaPlayer.create(((SoodexApp) getActivity().getApplication()).getAppContext(), R.raw.won);
                } else {
                    this.resultSound = MediaPlayer.create(((SoodexApp) getActivity().getApplication()).getAppContext(), R.raw.lost);
                }
                this.resultSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        try {
                            // The player frees itself after playing once; releasePlayer and
                            // onDestroy may release it again, and any exception from that is
                            // absorbed.
                            mediaPlayer.release();
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.resultSound.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sound first, then the texts, then the achievement rows; all three rely on game having been
     * set in onViewCreated.
     */
    private void showResults() {
        playResultSound();
        fillResultTexts();
        showUnlockedAchievements();
    }

    private Boolean showUnlockedAchievements() {
        boolean found = false;
        int count = 0;
        // Indices 1 to 22 inclusive are read, so unlockedAchievements needs at least 23 entries; index 0 is
        // never read and null entries count as not unlocked.
        for (int index = 1; index <= 22; index++) {
            Boolean[] flags = this.game.unlockedAchievements;
            if (flags[index] != null && flags[index].booleanValue()) {
                addAchievementView(index, SoodexApp.getAchievementCatalog().getDescription(index));
                count++;
                found = true;
            }
        }
        if (found) {
            if (this.achievementsPanel == null) {
                refreshAchievements();
            }
            this.achievementsPanel.setVisibility(0);
            // With fewer than three rows, for example two unlocked achievements, the scroll view
            // shrinks to wrap its content instead of keeping the layout's fixed height.
            if (count < 3) {
                ((ScrollView) this.rootView.findViewById(R.id.finPartida_scr_logros)).setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            }
        }
        return Boolean.valueOf(found);
    }

    private void animateResultViews() {
        // Views are first made invisible, then each one gets its enter animation and is set
        // visible, so each appears from its own side.
        hideResultViews();
        Animation topIn = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_top_in_50);
        Animation bottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_bottom_in_50);
        Animation rightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_right_in2);
        Animation leftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_left_in2);
        try {
            this.resultBanner.startAnimation(topIn);
        } catch (Exception ignored) {
        }
        this.resultBanner.setVisibility(0);
        try {
            this.emoticonView.startAnimation(leftIn);
        } catch (Exception ignored) {
        }
        this.emoticonView.setVisibility(0);
        try {
            this.dataLayout.startAnimation(rightIn);
        } catch (Exception ignored) {
        }
        this.dataLayout.setVisibility(0);
        try {
            this.buttonsLayout.startAnimation(bottomIn);
        } catch (Exception ignored) {
        }
        this.buttonsLayout.setVisibility(0);
        try {
            // The achievement panel is animated only when it exists and is currently visible;
            // rightIn is shared with the data layout.
            if (this.achievementsPanel != null && this.achievementsPanel.getVisibility() == 0) {
                this.achievementsPanel.startAnimation(rightIn);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only attempted when sound is on, the only case where playResultSound creates a player; a
     * null player is absorbed by the catch.
     */
    private void releasePlayer() {
        if (SoodexApp.isSoundOn()) {
            try {
                this.resultSound.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void showBonusAchievement() {
        // Flagged, so showUnlockedAchievements lists it once with the others and shows the panel.
        if (!isRemoving() && isVisible() && SoodexApp.getAchievementCatalog().checkAchievement(this.game, 21)) {
            this.game.unlockedAchievements[21] = Boolean.TRUE;
        }
    }

    private void setupButtons() {
        ((Button_Soodex) this.rootView.findViewById(R.id.finPartida_btnMenu)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SoodexApp.playClick();
                // true means the menu button and false means play again; both go through
                // chooseOption so the rating prompt check runs first.
                EndGameFragment.this.chooseOption(true);
            }
        });
        ((Button_Soodex) this.rootView.findViewById(R.id.finPartida_btnJugar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SoodexApp.playClick();
                EndGameFragment.this.chooseOption(false);
            }
        });
        ImageView dictionaryButton = (ImageView) this.rootView.findViewById(R.id.finPartida_btnDicc);
        String url = getString(R.string.url_diccionario);
        // Category 28 uses the countries dictionary URL
        if (this.game.categoryId == 28) {
            url = getString(R.string.url_dicc_paises);
        }
        // Without a dictionary URL for this language the button is hidden (GONE) rather than left
        // inactive.
        if (url == null || url.length() <= 0) {
            dictionaryButton.setVisibility(8);
        } else {
            dictionaryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The URL is resolved again at click time with the same category rule as
                    // above.
                    String url = EndGameFragment.this.getString(R.string.url_diccionario);
                    if (EndGameFragment.this.game.categoryId == 28) {
                        url = EndGameFragment.this.getString(R.string.url_dicc_paises);
                    }
                    SoodexApp.playClick();
                    if (SoodexApp.isNetworkAvailable()) {
                        // dictionaryOpened is set before the browser is opened.
                        EndGameFragment.this.game.dictionaryOpened = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String lowerCase = EndGameFragment.this.game.getAnswer().toLowerCase(SoodexApp.getLanguageManager().getLocale());
                        String fullUrl;
                        if (EndGameFragment.this.game.categoryId == 28) {
                            String replace = lowerCase.replace(" ", "_");
                            // The answer must be non-empty. For example, "New Zealand" becomes
                            // "new_zealand" and then "New_zealand": the first letter is upper case
                            // and the rest lower case.
                            fullUrl = url + replace.substring(0, 1).toUpperCase(SoodexApp.getLanguageManager().getLocale()) + replace.substring(1).toLowerCase(SoodexApp.getLanguageManager().getLocale());
                        } else {
                            String encoded;
                            if (SoodexApp.getLanguageManager().isLanguage("es")) {
                                // Spanish lookups encode spaces as %20; every other language uses
                                // +.
                                encoded = lowerCase.replace(" ", "%20");
                            } else {
                                encoded = lowerCase.replace(" ", "+");
                            }
                            if (SoodexApp.getLanguageManager().isLanguage("it")) {
                                // Italian dictionary pages are grouped by first letter, without accents
                                String plain = encoded.replace("\u00f9", "u").replace("\u00ec", "i");
                                // For example, "più" becomes "piu" and the URL ends in
                                // "P/piu.php".
                                fullUrl = url + plain.substring(0, 1).toUpperCase(SoodexApp.getLanguageManager().getLocale()) + "/" + plain + ".php";
                            } else {
                                fullUrl = url + encoded;
                            }
                        }
                        intent.setData(Uri.parse(fullUrl));
                        try {
                            EndGameFragment.this.startActivity(intent);
                        } catch (Exception e) {
                            SoodexApp.reportError(e);
                            // A failed browser launch is reported and shows the same no-internet
                            // message as the offline case.
                            Toast.makeText(((SoodexApp) EndGameFragment.this.getActivity().getApplication()).getAppContext(), EndGameFragment.this.getString(R.string.errmsg_SinInternet), 1).show();
                        }
                    } else {
                        Toast.makeText(((SoodexApp) EndGameFragment.this.getActivity().getApplication()).getAppContext(), EndGameFragment.this.getString(R.string.errmsg_SinInternet), 1).show();
                    }
                }
            });
        }
    }

    /**
     * Re-fetches the four animated views from rootView; needed after onStop has cleared them.
     */
    private void findViews() {
        this.buttonsLayout = (LinearLayout) this.rootView.findViewById(R.id.finPartida_lay_Botones);
        this.dataLayout = (LinearLayout) this.rootView.findViewById(R.id.finPartida_lay_Datos);
        this.resultBanner = (TextView_Soodex) this.rootView.findViewById(R.id.finPartida_ts_cartelFin);
        this.emoticonView = (ImageView) this.rootView.findViewById(R.id.finPartida_iv_emoticon);
    }

    public interface EndGameListener {
        /**
         * Receives true from the menu button and false from the play button.
         */
        void onOptionChosen(boolean z);

        /**
         * Called at the end of onViewCreated, once buttons are wired and the achievement panel is
         * prepared.
         */
        void onViewReady2();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        SoodexApp.trackScreen(EndGameFragment.class.getSimpleName());
        // Results, sound and achievement rows are produced only on the first resume of this
        // instance, so returning to the dialog does not replay the sound or duplicate rows.
        if (this.firstResume) {
            showBonusAchievement();
            showResults();
            this.firstResume = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        animateResultViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearViewReferences();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The host must be a PantallaJuego; game has to be set here because setupButtons reads its
        // categoryId.
        this.game = ((PantallaJuego) getActivity()).getGame();
        setupButtons();
        refreshAchievements();
        this.listener.onViewReady2();
    }

    public void chooseOption(Boolean bool) {
        try {
            int stage = this.game.getStage();
            // The rating prompt needs more than four games in total (so at least five), a won
            // round and a stored "sp001" value of 0; setting debugMode afterwards blocks it for
            // the rest of the process.
            if (!SoodexApp.debugMode && SoodexApp.getGameStats().getTotalGames() > 4 && stage == 3 && SoodexApp.getInt("sp001", 0) == 0) {
                RatingPrompt.showRatingDialog(getActivity());
                SoodexApp.debugMode = true;
            }
        } catch (Exception e) {
            SoodexApp.reportError(e);
        }
        try {
            // Errors from the host are reported instead of thrown, so a failing listener does not
            // crash the button handler.
            this.listener.onOptionChosen(bool.booleanValue());
        } catch (Exception e2) {
            SoodexApp.reportError(e2);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (EndGameListener) activity;
        } catch (ClassCastException ignored) {
            // The host activity must implement EndGameListener; otherwise attaching fails right
            // away rather than later in onViewCreated.
            throw new ClassCastException(activity.toString() + " must implement FinPartida_Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreate(bundle);
        // The Facebook SDK is initialized at most once, with the application context, before the
        // layout is inflated.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        SoodexApp.getLanguageManager().applyLocale(null);
        this.rootView = layoutInflater.inflate(R.layout.fragment_fin_partida, viewGroup, false);
        // Full-screen window
        getActivity().getWindow().setFlags(1024, 1024);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A null or already released player is absorbed by the catch.
            this.resultSound.release();
        } catch (Exception ignored) {
        }
        try {
            SoodexApp.recycleView(this.rootView.findViewById(R.id.finPartida_rootView));
        } catch (Exception ignored) {
        }
        System.gc();
    }

    /**
     * Nothing is written to the bundle and super is not called, so this fragment saves no instance
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }
}
