/*
 * Opens MainActivity under Robolectric with native graphics and checks the menu's buttons, the
 * screens and fragments they open, the daily prize, sign-in and sign-out, and switching language.
 * idle and start are package-level helpers that LocalGameFlowTest and MenuScreensTest also use.
 * Clicks that post work are followed by idle so the main looper runs that work before the
 * assertions.
 */
package com.valtetor.hangman2.common.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.game.gui.Desafio;
import com.valtetor.hangman2.game.gui.PantallaJuego;
import com.valtetor.hangman2.util.SoodexApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    static void idle() {
        // Runs everything queued on the main looper, since work that clicks post only takes effect
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu as the launcher does. */
    static MainActivity start() {
        // setup takes the activity through create, start and resume before it is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The README's start command: the menu with its buttons, drawn to target/main-screen.png. */
    @Test
    public void startsToTheMenuAndDrawsIt() throws Exception {
        MainActivity activity = start();
        for (int id : new int[]{R.id.Main_btnOnline, R.id.Main_btnDesafio, R.id.Main_btnEstadisticas, R.id.Main_btnSetup,
                R.id.Main_btnFacebook, R.id.Main_btnSound, R.id.FBRanking_btnFacil, R.id.FBRanking_btnNormal, R.id.FBRanking_btnDificil})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.Main_btnEstadisticas).performClick();
        // Building each started screen checks that it sets up without throwing.
        Robolectric.buildActivity(Estadisticas.class, shadowOf(activity).getNextStartedActivity()).setup();
        activity.findViewById(R.id.Main_btnDesafio).performClick();
        Robolectric.buildActivity(Desafio.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        activity.findViewById(R.id.FBRanking_btnFacil).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PantallaJuego.class.getName(), game.getComponent().getClassName());
        // Both extras default to 0 here, so reading 1 shows the easy button set them.
        assertEquals(1, game.getIntExtra("dificultad", 0));
        assertEquals(1, game.getIntExtra("tipoPartida", 0));
        // Hard stays locked before any point is scored.
        activity.findViewById(R.id.FBRanking_btnDificil).performClick();
        // A locked button starts nothing, so no intent is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.Main_btnSetup).performClick();
        idle();
        // Settings and online open as fragments inside the menu, found by tag, not as new
        // activities.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Configuracion"));
        activity.findViewById(R.id.Main_btnOnline).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DesafioMain"));
    }

    @Test
    public void aNewDayShowsTheDailyPrizeAndAddsItsCoins() {
        MainActivity activity = start();
        // The first start of the day shows the prize fragment and sets sp161 to 10.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DailyPrize"));
        assertEquals(10, SoodexApp.getInt("sp161", 0));
        // Started again the same day: no second prize.
        MainActivity again = start();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("DailyPrize"));
        assertEquals(10, SoodexApp.getInt("sp161", 0));
    }

    @Test
    public void signingInShowsTheLoggedInPanelAndSigningOutRemovesIt() {
        MainActivity activity = start();
        activity.findViewById(R.id.Main_btnFacebook).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FBLoggedInHome"));
        // Signing in fills jsonData with three entries and sets the player's name.
        assertEquals(3, SoodexApp.jsonData.length());
        assertEquals("Alex Tester", SoodexApp.getGameStats().getPlayerName());
        // The same button signs out when a player is signed in.
        activity.findViewById(R.id.Main_btnFacebook).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FBLoggedInHome"));
    }

    @Test
    public void choosingSpanishInSettingsRestartsTheMenuInSpanish() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        // Main_btnIdioma opens the same Configuracion fragment as the setup button.
        activity.findViewById(R.id.Main_btnIdioma).performClick();
        idle();
        ConfigurationFragment settings = (ConfigurationFragment) activity.getSupportFragmentManager().findFragmentByTag("Configuracion");
        TableLayout languages = settings.getView().findViewById(R.id.config_tblIdiomas);
        // Language rows are tagged by their language code.
        languages.findViewWithTag("es").performClick();
        idle();
        assertEquals("es", SoodexApp.getLanguageManager().getLanguageCode());
        // The label is read through controller.get() after the change, rather than through the
        // activity reference taken before it.
        assertEquals("En línea", ((Button) controller.get().findViewById(R.id.Main_btnOnline)).getText().toString());
    }
}
