/*
 * Activity that shows the player's totals, per-difficulty statistics, trophy badges and
 * achievement medals in three panels switched by tab buttons. onCreate fills in the numbers and
 * trophies from SoodexApp's game stats and stored values, hides the data area and selects the
 * achievements panel. onResume slides the data area back in and, before the first load, starts
 * LoadRowsTask, which builds one row per achievement in the background and adds each row on the UI
 * thread. The disabled tab button marks the shown panel, and onResume and the task read it to
 * choose which pointing-hand hint to show. Each hint appears until its dialog is first opened,
 * which is recorded under a stored boolean key.
 */
package com.valtetor.hangman2.common.gui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import app.progress.AchievementCatalog;
import app.progress.TrophyDialog;

public class Estadisticas extends FragmentActivity implements TrophyDialog.TrophyActionListener {

    private LinearLayout trophiesPanel;
    private LinearLayout achievementsPanel;
    private ScrollView statsScroll;
    private Button achievementsButton;
    private Button trofeosButton;
    private Button statsButton;
    private LinearLayout dataLayout;
    private LinearLayout buttonsLayout;
    /**
     * Set by LoadRowsTask.onPostExecute. Until then, onResume starts the task instead of
     * refreshing trophies, and the achievements hint is withheld.
     */
    private boolean loaded = false;
    private LinearLayout achievementsLayout;
    /**
     * Kept so that onResume does not start a second task while one is running, and so that
     * onDestroy can cancel it.
     */
    private LoadRowsTask loadTask;
    /**
     * Pixel size of the score text view, copied into every achievement row built by createRow.
     */
    private Float textSize;

    /**
     * Cleared once the achievements dialog has been opened, or once the stored "sp016" flag is
     * found set; after that, showHandHint skips hint 1 for the rest of this activity's life.
     */
    private boolean achievementHintPending = true;
    /**
     * Same role as achievementHintPending, for the trophy hint and the "sp017" key.
     */
    private boolean trophyHintPending = true;
    /**
     * The hand animation currently playing; it is stopped in onPause and when the statistics tab
     * is chosen.
     */
    private AnimationDrawable handAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The SDK is initialized only when it reports that it is not yet initialized.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        // Runs before setContentView, so any locale change it makes reaches the inflated layout.
        SoodexApp.getLanguageManager().applyLocale(null);

        setContentView(R.layout.activity_estadisticas);

        this.textSize = ((TextView_Soodex) findViewById(R.id.Estad_textView_Puntos)).getTextSize();

        populateStats();
        populateTrophies();
        populateTotals();

        // hideDataPanels also binds the view fields, so setPanelVisibility below finds them set;
        // onResume later slides the panels in.
        hideDataPanels();

        // Starts on the achievements tab, which disables its button; onResume reads that state to
        // choose hint 1.
        setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {
            // Only an unfinished task is cancelled; after cancel, AsyncTask does not call
            // onPostExecute, so loaded stays false.
            if (loadTask != null &&
                    loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
        } catch (final Exception e) {

        }

        releaseViews();

        try {
            // A failure while recycling the root view is ignored so the rest of the teardown still
            // runs.
            SoodexApp.recycleView(findViewById(R.id.estadisticas_rootView));
        } catch (final Exception ex) {
        }

        System.gc();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Resets the animation to frame 0 and drops the reference, so showHandHint later starts a
        // new drawable; the hand view's visibility is not changed here.
        if (handAnimation != null && handAnimation.isRunning()) {
            try {
                handAnimation.stop();
                handAnimation.selectDrawable(0);
                handAnimation = null;
            } catch (final Exception e) {

            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, so the data and button areas slide in again each time the activity
        // comes back.
        showDataPanels();

        // After the first load, only the trophy badges are re-read; achievement rows are built
        // once per activity.
        if (loaded) {
            SoodexApp.trackScreen(Estadisticas.class.getSimpleName());
            populateTrophies();
        } else {
            ((SoodexApp) this.getApplication()).getCurrentContext();

            // A new task is created only when none exists or the last one finished, since an
            // AsyncTask instance can run only once.
            if (loadTask == null
                    || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new LoadRowsTask();
                // At API 12 and below, execute() is used; newer levels ask for the thread pool
                // explicitly, because there execute() runs tasks one after another.
                if (Build.VERSION.SDK_INT <= 12) {
                    loadTask.execute();
                } else {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        // A disabled tab button marks the panel that is currently shown
        final Button btn = (Button_Soodex) findViewById(R.id.estadisticas_btnLogros);
        // Hint 1 needs the rows in place, so before loading it is left to onPostExecute.
        if (btn != null && !btn.isEnabled()) {
            if (loaded) {
                showHandHint(1);
            }
        } else {
            final Button btnTrph = (Button_Soodex) findViewById(R.id.estadisticas_btnTrofeos);
            if (btnTrph != null && !btnTrph.isEnabled()) {
                showHandHint(2);
            } else {
                // With neither of those buttons disabled, the statistics panel is the one shown,
                // and tag 3 hides the hand.
                showHandHint(3);
            }
        }
    }

    /**
     * Handles the hand hint per tab: 1 points at an achievement row, 2 at the fourth trophy, and
     * any other value stops the animation and hides the hand. Hints 1 and 2 appear only while
     * their pending flag is set and their stored key is false; finding the key true clears the
     * flag, so later calls skip it. Hint 1 also requires loaded and a bound statistics scroll
     * view.
     */
    private void showHandHint(final int tag) {

        if (tag != 1) {
            if (tag != 2) {
                if (handAnimation != null) {
                    handAnimation.stop();
                    findViewById(R.id.estadisticas_iv_hand).setVisibility(View.GONE);
                }
            } else if (trophyHintPending && trophiesPanel != null) {
                if (!SoodexApp.getBool("sp017", false)) {
                    positionHand(tag);

                    final ImageView iv = (ImageView) findViewById(R.id.estadisticas_iv_hand);
                    // Hidden first so the slide-in animation starts on an invisible view, then
                    // shown once the animation has begun.
                    iv.setVisibility(View.GONE);
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ani_hand));
                    // The cast requires ani_hand to be an animation-list drawable.
                    handAnimation = (AnimationDrawable) iv.getDrawable();
                    handAnimation.start();

                    // The trophy hint slides in from the left, and the achievements hint below
                    // slides in from the right.
                    final Animation animation = AnimationUtils.loadAnimation(this, R.anim.ani_left_in);
                    iv.startAnimation(animation);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    trophyHintPending = false;
                }
            }
        } else if (achievementHintPending
                && loaded && statsScroll != null) {
            // Same gating as the trophy branch, with the "sp016" key.
            if (!SoodexApp.getBool("sp016", false)) {
                positionHand(tag);

                final ImageView iv = (ImageView) findViewById(R.id.estadisticas_iv_hand);
                iv.setVisibility(View.GONE);
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ani_hand));
                handAnimation = (AnimationDrawable) iv.getDrawable();
                handAnimation.start();

                final Animation animation = AnimationUtils.loadAnimation(Estadisticas.this, R.anim.ani_right_in);
                iv.startAnimation(animation);
                iv.setVisibility(View.VISIBLE);
            } else {
                achievementHintPending = false;
            }
        }
    }

    /**
     * Places the hand's top-left corner at the center of the target: the view tagged "logro4"
     * inside the achievements panel for tag 1, or the fourth trophy image for tag 2. Screen
     * coordinates are used directly as RelativeLayout margins. If the location stays at (0,0), for
     * example because the target is missing and the lookup throws, the hand keeps its old
     * position; every exception is swallowed.
     */
    private void positionHand(final int tag) {
        try {
            final ImageView iv = (ImageView) findViewById(R.id.estadisticas_iv_hand);
            final int x[] = new int[2];

            if (tag == 1) {
                final TextView_Soodex tv = (TextView_Soodex) findViewById(R.id.estadisticas_ly_logros)
                        .findViewWithTag("logro4");
                try {
                    tv.getLocationOnScreen(x);
                } catch (Exception ex) {
                }

                // Example: a row text at screen position (100, 400) with size 200x60 gives margins
                // of 200 and 430.
                if (x[0] > 0 || x[1] > 0) {
                    final RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = x[0] + tv.getWidth() / 2;
                    layoutParams.topMargin = x[1] + tv.getHeight() / 2;

                    iv.setLayoutParams(layoutParams);
                }
            } else if (tag == 2) {
                final ImageView iv2 = (ImageView) findViewById(R.id.estadisticas_iv_trofeo4);
                try {
                    iv2.getLocationOnScreen(x);
                } catch (Exception ex) {
                }

                if (x[0] > 0 || x[1] > 0) {
                    final RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = x[0] + iv2.getWidth() / 2;
                    layoutParams.topMargin = x[1] + iv2.getHeight() / 2;

                    iv.setLayoutParams(layoutParams);
                }

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only the panel and layout fields are cleared; the null checks in hideDataPanels,
     * showDataPanels and setPanelVisibility rebind them if they are used again.
     */
    private void releaseViews() {
        dataLayout = null;
        buttonsLayout = null;
        statsScroll = null;
        achievementsPanel = null;
        trophiesPanel = null;
    }

    /**
     * Fills the per-difficulty table and the online counters. recount() is called on the stats
     * object before any value is read from it.
     */
    private void populateTotals() {

        SoodexApp.getGameStats().recount();

        TextView_Soodex tv;

        final String idioma = SoodexApp.getLanguageManager().getLanguageCode();
        final String suffix;
        // For French, the streak cells get a trailing newline; for every other language they get
        // nothing extra.
        if (idioma.equalsIgnoreCase("fr")) {
            suffix = "\n";
        } else {
            suffix = "";
        }

        // The first argument of getStatValue selects the row (1 Facil, 2 Normal, 3 Dificil) and the
        // second the column, matching the view ids.
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilJugados);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(1, 0)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilGanados);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(1, 1)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilPerdidos);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getMode1Losses()));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilEfectividad);
        tv.setText(SoodexApp.getGameStats().getMode1WinPercentText());

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilRacha);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(1, 2)) + suffix);
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilRachaMax);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(1, 3)) + suffix);

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilPuntosMax);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(1, 4)));

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_FacilLogros);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getMode1Progress()));

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalJugados);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(2, 0)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalGanados);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(2, 1)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalPerdidos);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getMode2Losses()));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalEfectividad);
        tv.setText(SoodexApp.getGameStats().getMode2WinPercentText());

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalRacha);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(2, 2)) + suffix);
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalRachaMax);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(2, 3)) + suffix);

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalPuntosMax);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(2, 4)));

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_NormalLogros);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getMode2Progress()));

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilJugados);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(3, 0)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilGanados);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(3, 1)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilPerdidos);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getMode3Losses()));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilEfectividad);
        tv.setText(SoodexApp.getGameStats().getMode3WinPercentText());

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilRacha);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(3, 2)) + suffix);
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilRachaMax);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(3, 3)) + suffix);

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilPuntosMax);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getStatValue(3, 4)));

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tv_DificilLogros);
        tv.setText(String.valueOf(SoodexApp.getGameStats().getMode3Progress()));

        // The online counters come straight from stored integers, defaulting to 0 when absent, and
        // go through formatNumber, while the table cells above use plain String.valueOf.
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tvInternetPlayed);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getInt("sp126", 0)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tvInternetWon);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getInt("sp127", 0)));
        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tvInternetLost);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getInt("sp128", 0)));

        tv = (TextView_Soodex) findViewById(R.id.estadisticas_tvInternetStreak);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getInt("sp129", 0)));
    }

    /**
     * Sets each of the six trophy images to the badge resource that TrophyDialog returns for
     * trophy numbers 1 to 6. Called from onCreate and again on every resume after loading.
     */
    private void populateTrophies() {

        final TrophyDialog tropheya = new TrophyDialog();

        ((ImageView) findViewById(R.id.estadisticas_iv_trofeo1))
                .setImageResource(tropheya.getTrophyBadge(1));
        ((ImageView) findViewById(R.id.estadisticas_iv_trofeo2))
                .setImageResource(tropheya.getTrophyBadge(2));
        ((ImageView) findViewById(R.id.estadisticas_iv_trofeo3))
                .setImageResource(tropheya.getTrophyBadge(3));
        ((ImageView) findViewById(R.id.estadisticas_iv_trofeo4))
                .setImageResource(tropheya.getTrophyBadge(4));
        ((ImageView) findViewById(R.id.estadisticas_iv_trofeo5))
                .setImageResource(tropheya.getTrophyBadge(5));
        ((ImageView) findViewById(R.id.estadisticas_iv_trofeo6))
                .setImageResource(tropheya.getTrophyBadge(6));
    }

    /**
     * Binds the views first if either field is null; INVISIBLE keeps both areas' space in the
     * layout while they are hidden.
     */
    private void hideDataPanels() {

        if (dataLayout == null
                || buttonsLayout == null) {
            bindViews();
        }

        dataLayout.setVisibility(View.INVISIBLE);
        buttonsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides the data area in from the top and the button row from the bottom, each with its own
     * loaded Animation instance.
     */
    private void showDataPanels() {
        if (dataLayout == null
                || buttonsLayout == null) {
            bindViews();
        }

        Animation in = AnimationUtils.loadAnimation(this, R.anim.ani_top_in);
        dataLayout.startAnimation(in);
        dataLayout.setVisibility(View.VISIBLE);

        in = AnimationUtils.loadAnimation(this, R.anim.ani_bottom_in);
        buttonsLayout.startAnimation(in);
        buttonsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every panel, tab button and layout field at once; every lazy null check in this
     * class calls it.
     */
    private void bindViews() {
        achievementsPanel = (LinearLayout) findViewById(R.id.estadisticas_ly_logros);
        trophiesPanel = (LinearLayout) findViewById(R.id.estadisticas_ly_trofeos);
        statsScroll = (ScrollView) findViewById(R.id.estadisticas_ly_estadisticas);
        achievementsButton = (Button) findViewById(R.id.estadisticas_btnLogros);
        trofeosButton = (Button) findViewById(R.id.estadisticas_btnTrofeos);
        statsButton = (Button) findViewById(R.id.estadisticas_btnEstad);

        dataLayout = (LinearLayout) findViewById(R.id.estadisticas_lay_Datos);
        buttonsLayout = (LinearLayout) findViewById(R.id.estadisticas_lay_Botones);
    }

    /**
     * Opens a dialog for achievement number logro with its description, its default detail, and
     * the text for each medal level (3 gold, 2 silver, 1 bronze, as the view ids show). A failed
     * show is reported instead of thrown. The first call stores "sp016" as true and hides the
     * hand, so the achievements hint does not return.
     */
    public void showAchievementDialog(final int logro) {

        final Dialog dialog = new Dialog(this);
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
        dialog.setContentView(R.layout.dialog_detalle_logro);

        TextView_Soodex tv =
                (TextView_Soodex) dialog.findViewById(R.id.dialogTrofeo_tvTitulo);
        tv.setText(SoodexApp.getAchievementCatalog().getDescription(logro));

        tv =
                (TextView_Soodex) dialog.findViewById(R.id.dialogTrofeo_Descripcion);
        tv.setText(SoodexApp.getAchievementCatalog().getDefaultDetail(logro));

        tv =
                (TextView_Soodex) dialog.findViewById(R.id.dialogLogro_descOro);
        tv.setText(SoodexApp.getAchievementCatalog().getDetailForMedal(logro, 3));

        tv =
                (TextView_Soodex) dialog.findViewById(R.id.dialogLogro_descPlata);
        tv.setText(SoodexApp.getAchievementCatalog().getDetailForMedal(logro, 2));

        tv =
                (TextView_Soodex) dialog.findViewById(R.id.dialogLogro_descBronce);
        tv.setText(SoodexApp.getAchievementCatalog().getDetailForMedal(logro, 1));

        final Button_Soodex btnCerrar =
                ((Button_Soodex) dialog.findViewById(R.id.dialog_btnCerrar));
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SoodexApp.playClick();
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (final Exception ex) {
            SoodexApp.reportError(ex);
        }

        // Runs even when show failed, so the hint counts as seen either way.
        if (achievementHintPending) {
            SoodexApp.putBool("sp016", true);
            achievementHintPending = false;
            findViewById(R.id.estadisticas_iv_hand).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the trophy through a new TrophyDialog. The first call stores "sp017" and hides the
     * hand, as the achievement dialog does for its hint.
     */
    public void showTrophyDialog(final int trophy) {
        final TrophyDialog tropheya = new TrophyDialog();
        tropheya.show(this, trophy);

        if (trophyHintPending) {
            SoodexApp.putBool("sp017", true);
            trophyHintPending = false;
            findViewById(R.id.estadisticas_iv_hand).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header: total score and solved count from the game stats, and the two coin counts
     * from stored integers that default to 0.
     */
    protected void populateStats() {

        TextView_Soodex tv =
                (TextView_Soodex) findViewById(R.id.Estad_textView_Puntos);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getGameStats().getTotalScore()));

        tv =
                (TextView_Soodex) findViewById(R.id.Estad_textView_Logros);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getGameStats().getTotalSolvedCount()));

        tv =
                (TextView_Soodex) findViewById(R.id.estad_tvSilverCoins);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getInt("sp161", 0)));

        tv =
                (TextView_Soodex) findViewById(R.id.estad_tvGoldCoins);
        tv.setText(SoodexApp.formatNumber(SoodexApp.getInt("sp162", 0)));
    }

    /**
     * Each tab handler plays the click, switches panels and then asks for the new tab's hint; tag
     * 3 here stops and hides the hand.
     */
    public void btnEstad_onClick(@SuppressWarnings("UnusedParameters") final View view) {
        SoodexApp.playClick();

        setPanelVisibility(View.GONE, View.GONE, View.VISIBLE);

        showHandHint(3);
    }

    /**
     * Selects the achievements panel; hint 1 still waits until rows are loaded.
     */
    public void btnLogros_onClick(@SuppressWarnings("UnusedParameters") final View view) {
        SoodexApp.playClick();

        setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);

        showHandHint(1);
    }

    /**
     * Selects the trophies panel and asks for hint 2, which positionHand aims at the fourth
     * trophy.
     */
    public void btnTrofeos_onClick(@SuppressWarnings("UnusedParameters") final View view) {
        SoodexApp.playClick();

        setPanelVisibility(
                View.GONE,
                View.VISIBLE,
                View.GONE);

        showHandHint(2);
    }

    /**
     * Takes a visibility for each of the three panels; every caller passes VISIBLE for exactly
     * one. Only the newly visible panel is animated. Its button is disabled, and onResume and
     * onPostExecute later read that back as the current tab.
     */
    private void setPanelVisibility(final int achievements, final int trophies, final int statistics) {

        Animation in;

        if (achievementsPanel == null
                || trophiesPanel == null
                || statsScroll == null
                || achievementsButton == null
                || trofeosButton == null
                || statsButton == null) {
            bindViews();
        }

        // Achievements always slide in from the left, and so do trophies coming from statistics;
        // trophies coming from achievements, and statistics, slide in from the right.
        // statsScroll's visibility is read before it is changed below, so it tells the previous
        // panel.
        if (achievements == View.VISIBLE
                || (trophies == View.VISIBLE && statsScroll.getVisibility() == View.VISIBLE)) {
            in = AnimationUtils.loadAnimation(this, R.anim.ani_left_in2);
        } else {
            in = AnimationUtils.loadAnimation(this, R.anim.ani_right_in2);
        }
        // Overrides whatever duration the animation resources define.
        in.setDuration(500);

        if (achievements == View.VISIBLE) {
            achievementsPanel.startAnimation(in);
        } else if (trophies == View.VISIBLE) {
            trophiesPanel.startAnimation(in);
        } else {
            statsScroll.startAnimation(in);
        }

        achievementsPanel.setVisibility(achievements);
        trophiesPanel.setVisibility(trophies);
        statsScroll.setVisibility(statistics);

        // The button of the visible panel is disabled
        achievementsButton.setEnabled(toEnabled(achievements));
        trofeosButton.setEnabled(toEnabled(trophies));
        statsButton.setEnabled(toEnabled(statistics));
    }

    /**
     * A button is enabled exactly when its panel is not VISIBLE, so both GONE and INVISIBLE enable
     * it.
     */
    private boolean toEnabled(final int visibility0) {
        return visibility0 != View.VISIBLE;
    }

    /**
     * The action value is never read; every call shares the game.
     */
    @Override
    public void onAction(final int action) {
        // Invite (2) and share (1) both hand the game's link to the system share sheet.
        MainActivity.shareGame(this);
    }

    /**
     * The clicked view's tag must be an integer string naming the trophy. A view without a tag
     * does nothing, and a non-numeric tag makes parseInt throw NumberFormatException.
     */
    public void trofeo_OnClick(final View w) {
        SoodexApp.playClick();

        if (w.getTag() != null) {
            final int logro = Integer.parseInt(w.getTag().toString());

            showTrophyDialog(logro);
        }
    }

    /**
     * Builds the achievement rows off the UI thread and publishes each as soon as it is made, so
     * rows appear one at a time; the Integer result is returned as null and not used.
     */
    private class LoadRowsTask extends AsyncTask<Void, LinearLayout, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after every row has been published, so onResume sees loaded
            // set from here on.
            loaded = true;

            findViewById(R.id.Estadisticas_loadingPanel).setVisibility(View.GONE);

            // Rows are now in place, so the achievements hint can find its target, if its panel
            // is still the one shown (its button is disabled).
            if (!achievementsButton.isEnabled()) {
                showHandHint(1);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Read once before the loop; a null or empty string removes achievement 21 from the
            // list.
            final String dictionaryURL = getString(R.string.url_diccionario);

            // Display positions 1 to 22 are mapped to achievement numbers through getOrderIndex;
            // the number, not the position, drives the filtering, the tags and the stats arrays.
            for (int achv = 1; achv <= 22; achv++) {

                // Number 13 is kept only for Spanish, 21 only with a non-empty dictionary URL, and
                // 12, 18 and 19 are always skipped.
                final int ach = AchievementCatalog.getOrderIndex(achv);

                // Skip achievements that do not apply to the current language or setup
                if (!SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("es")
                        && ach == 13) {
                    continue;
                } else if (ach == 21) {
                    if (dictionaryURL == null || dictionaryURL.length() == 0) {
                        continue;
                    }
                } else if (ach == 12) {
                    continue;
                } else if (ach == 18 || ach == 19) {
                    continue;
                }

                // The solved arrays are indexed by achievement number: mode 1 sets the bronze
                // medal, mode 2 silver and mode 3 gold.
                final LinearLayout row =
                        createRow(
                                ach,
                                SoodexApp.getAchievementCatalog().getDescription(ach),
                                SoodexApp.getGameStats().mode1Solved[ach],
                                SoodexApp.getGameStats().mode2Solved[ach],
                                SoodexApp.getGameStats().mode3Solved[ach]);

                // The row is created on the background thread but is added to the view hierarchy
                // only in onProgressUpdate, on the UI thread.
                publishProgress(row);
            }

            return null;
        }

        /**
         * Builds a LinearLayout, horizontal by default, holding three medal images and the title.
         * A value of 0 shows the empty medal, and any other value shows the earned one. The row's
         * tag is the achievement number, which rowClickListener reads back, and the text's tag
         * "logro" plus the number lets positionHand find achievement 4.
         */
        protected LinearLayout createRow(final int ach,
                                         final String title,
                                         final int hasBronce,
                                         final int hasPlata,
                                         final int hasOro) {

            // Every view in the row is built with the app's current context rather than the
            // activity.
            final LinearLayout row = new LinearLayout(((SoodexApp) Estadisticas.this.getApplication()).getCurrentContext());
            row.setTag(ach);
            row.setOnClickListener(rowClickListener);

            final ImageView iv1 = new ImageView(((SoodexApp) Estadisticas.this.getApplication()).getCurrentContext());
            final ImageView iv2 = new ImageView(((SoodexApp) Estadisticas.this.getApplication()).getCurrentContext());
            final ImageView iv3 = new ImageView(((SoodexApp) Estadisticas.this.getApplication()).getCurrentContext());

            final TextView_Soodex tv = new TextView_Soodex(((SoodexApp) Estadisticas.this.getApplication()).getCurrentContext(), "fonts/Texto.ttf");
            tv.setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
            tv.setGravity(android.view.Gravity.CENTER_VERTICAL);
            tv.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            tv.setForceTextFit(true);
            // Uses the size read in onCreate, in pixels, so onCreate must set textSize before
            // this task starts.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setText(title);
            tv.setTag("logro" + String.valueOf(ach));

            if (hasBronce != 0) {
                iv1.setImageResource(R.drawable.medalla_bronce);
            } else {
                iv1.setImageResource(R.drawable.medalla_vacia);
            }
            if (hasPlata != 0) {
                iv2.setImageResource(R.drawable.medalla_plata);
            } else {
                iv2.setImageResource(R.drawable.medalla_vacia);
            }
            if (hasOro != 0) {
                iv3.setImageResource(R.drawable.medalla_oro);
            } else {
                iv3.setImageResource(R.drawable.medalla_vacia);
            }

            row.addView(iv1);
            row.addView(iv2);
            row.addView(iv3);
            row.addView(tv);

            row.setGravity(android.view.Gravity.CENTER_VERTICAL);

            return row;
        }

        @Override
        protected void onProgressUpdate(LinearLayout... values) {

            // The target layout is looked up on the first published row and cached. A failing
            // addView is reported and that row dropped, while later rows are still tried.
            if (achievementsLayout == null) {
                achievementsLayout =
                        (LinearLayout) findViewById(
                                R.id.layout_logros);
            }

            try {
                achievementsLayout.addView(values[0]);
            } catch (final Exception ex) {
                SoodexApp.reportError(ex);
            }

        }

    }

    /**
     * Opens the detail dialog for the achievement number stored in the clicked row's tag. It is
     * set when the activity is constructed, so it exists before any LoadRowsTask can call
     * createRow.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                final int ach =
                        Integer.parseInt(view.getTag().toString());
                SoodexApp.playClick();
                showAchievementDialog(ach);

            }

        }
    };
}
