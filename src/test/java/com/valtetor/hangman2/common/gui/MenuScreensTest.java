/*
 * Checks the screens and notices reached from the menu, reusing start and idle from
 * MainActivityTest. The statistics screen fills in after a delay, so openStatistics waits for its
 * loading panel to vanish, sleeping and idling in turn, before any field is read. State is set up
 * by playing games through Games.play or by writing preference keys through SoodexApp, and checked
 * by reading the same keys back. The last test swaps in an application subclass that writes an
 * older-scheme preference before the app starts.
 */
package com.valtetor.hangman2.common.gui;

import static com.valtetor.hangman2.common.gui.MainActivityTest.idle;
import static com.valtetor.hangman2.common.gui.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import app.game.Games;
import app.util.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Screens and notices reached from the menu: statistics, trophies, settings, rating prompt, migration notice. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /** Waits (at most 5 s) until a view leaves the screen, idling the main looper meanwhile. */
    private static void waitGone(View view) throws InterruptedException {
        // 100 tries of 50 ms give the 5 s limit. Sleeping lets work on other threads finish, and
        // idle runs whatever that work posts back to the main looper.
        for (int i = 0; i < 100 && view.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            idle();
        }
        // Asserted again so that a timeout fails with the visibility left at the end.
        assertEquals(View.GONE, view.getVisibility());
    }

    private static Estadisticas openStatistics(MainActivity menu) throws InterruptedException {
        menu.findViewById(R.id.Main_btnEstadisticas).performClick();
        // Callers only get the screen after waitGone returns, so they read finished figures.
        Estadisticas screen = Robolectric.buildActivity(Estadisticas.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        waitGone(screen.findViewById(R.id.Estadisticas_loadingPanel));
        return screen;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsShowTheGamesPlayedAndTheMedalsWon() throws Exception {
        // Five wins and one loss on easy make 6 played, 5 won and 1 lost.
        for (int i = 0; i < 5; i++) Games.play(1, "HOUSE", true);
        Games.play(1, "HOUSE", false);
        Estadisticas screen = openStatistics(start());
        assertEquals("6", text(screen, R.id.estadisticas_tv_FacilJugados));
        assertEquals("5", text(screen, R.id.estadisticas_tv_FacilGanados));
        assertEquals("1", text(screen, R.id.estadisticas_tv_FacilPerdidos));
        // The medal total agrees with the easy column (nothing won on normal or hard).
        String easy = text(screen, R.id.estadisticas_tv_FacilLogros);
        // The easy text is cut at its slash, so a text like 3/20 gives 3, and that must equal the
        // overall medal count.
        assertEquals(easy.substring(0, easy.indexOf('/')), text(screen, R.id.Estad_textView_Logros));
        // "No help needed" (first row) has its easy, bronze medal.
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.layout_logros)).getChildAt(0);
        // getCreatedFromResId tells which drawable resource the row's first image was made from.
        assertEquals(R.drawable.medalla_bronce, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void medalRowTitlesKeepTheScreensTextSizeOnADenseScreen() throws Exception {
        // Under the xhdpi qualifier, the first medal row's title must be no larger than the points
        // label.
        Estadisticas screen = openStatistics(start());
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.layout_logros)).getChildAt(0);
        float points = ((TextView) screen.findViewById(R.id.Estad_textView_Puntos)).getTextSize();
        assertTrue(((TextView) row.getChildAt(3)).getTextSize() <= points);
    }

    @Test
    public void trophyDialogInvitesAndRates() throws Exception {
        Estadisticas screen = openStatistics(start());
        screen.findViewById(R.id.estadisticas_btnTrofeos).performClick();
        // Each trophy click shows a dialog, reached through ShadowDialog's latest dialog.
        screen.findViewById(R.id.estadisticas_iv_trofeo1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogTrofeo_btnInvite).performClick();
        // Invite opens a chooser for sharing.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.estadisticas_iv_trofeo4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogTrofeo_btnRate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        // Rating from the trophy dialog stores 4 under sp001, while the rating prompt's No stores
        // 3 in a later test.
        assertEquals(4, SoodexApp.getInt("sp001", 0));
    }

    @Test
    public void turningTipsOffInSettingsHidesTheTipOfTheDay() {
        MainActivity menu = start();
        // Tips show by default.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.Main_tvTip).getVisibility());
        menu.findViewById(R.id.Main_btnSetup).performClick();
        idle();
        View settings = menu.getSupportFragmentManager().findFragmentByTag("Configuracion").getView();
        settings.findViewById(R.id.config_btnConsejo).performClick();
        settings.findViewById(R.id.config_btnCerrar).performClick();
        idle();
        // A new menu reads the saved setting, so the tip stays hidden on the next start.
        assertEquals(View.GONE, start().findViewById(R.id.Main_tvTip).getVisibility());
    }

    @Test
    public void changingTheSyncAccountToGoogleInSettingsKeepsIt() {
        SoodexApp.putInt("sp058c", 1); // progress synced with Facebook so far
        MainActivity menu = start();
        menu.findViewById(R.id.Main_btnSetup).performClick();
        idle();
        View settings = menu.getSupportFragmentManager().findFragmentByTag("Configuracion").getView();
        settings.findViewById(R.id.config_chkSyncGoogle).performClick();
        settings.findViewById(R.id.configuracion_btnChangeSync).performClick();
        // The change is stored only after the confirmation dialog's yes.
        ShadowDialog.getLatestDialog().findViewById(R.id.DW_btnYes).performClick();
        idle();
        // sp058c moves from 1 to 2 once the change is confirmed.
        assertEquals(2, SoodexApp.getInt("sp058c", 0));
    }

    @Test
    public void ratingPromptComesAfterThreeSessionsAndADayAndItsAnswerIsKept() {
        start();
        start();
        // sp003 is set 25 hours back, one hour past a day, before the third start.
        SoodexApp.putLong("sp003", System.currentTimeMillis() - 25 * 3600000L);
        start();
        Dialog prompt = null;
        // Several dialogs may be shown, so the prompt is picked as the one holding the No button,
        // and the last match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.dialogVotar_btn_VotoNo) != null) prompt = dialog;
        assertNotNull(prompt);
        prompt.findViewById(R.id.dialogVotar_btn_VotoNo).performClick();
        assertEquals(3, SoodexApp.getInt("sp001", 0));
        start();
        // After the answer, a fourth start leaves sp004a at 1.
        assertEquals(1, SoodexApp.getInt("sp004a", 0));
    }

    /** The app as an update finds it: preferences of the older version, kept under the older key scheme. */
    public static class UpdatedApp extends SoodexApp {
        @Override
        public void onCreate() {
            try {
                // The older key is the key name encrypted with MY_APP_HASH, with any newlines
                // removed.
                String olderKey = MiscUtils.encryptString(getString(R.string.MY_APP_HASH), "sp009").replace("\n", "");
                // commit writes synchronously, so the value is stored before super.onCreate runs.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(olderKey, "1").commit();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // super.onCreate comes last so the app starts with the older preference already
            // present.
            super.onCreate();
        }
    }

    @Test
    @Config(application = UpdatedApp.class)
    public void migrationNoticeIsShownOnceThenHidden() throws Exception {
        // Config swaps in UpdatedApp as the application for this test only.
        MainActivity menu = start();
        View notice = menu.findViewById(R.id.Main_layMigration);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Sleeping 5 s first, then up to 5 s more in waitGone, gives the notice time to hide
        // itself.
        Thread.sleep(5000);
        waitGone(notice);
        // A second start must not show the notice again.
        assertEquals(View.GONE, start().findViewById(R.id.Main_layMigration).getVisibility());
    }
}
