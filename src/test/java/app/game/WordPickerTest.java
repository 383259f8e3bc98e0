/*
 * Robolectric tests of WordPicker against a new copy of the word store for each test. Picked words
 * and their cat_id are checked against the source word lists, no id repeats within 75 picks, a
 * ten-word table gives the oldest word again, and a dropped table sets sp015 so the next start
 * copies the store again. freshWordStore also runs mid-test to stand for the next app start.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.valtetor.hangman2.util.SoodexApp;

import app.hangman.store.GameDatabase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Words come from the gamedata asset, built from src/build/words/*.txt. */
@RunWith(RobolectricTestRunner.class)
public class WordPickerTest {
    /**
     * Table suffixes for difficulties 1-3, and also the section names read by wordList.
     */
    private static final String[] DIFFICULTIES = {"facil", "normal", "dificil"};
    /**
     * Language indices as WordPicker takes them.
     */
    private static final int GERMAN = 1, ENGLISH = 2, SPANISH = 3, RUSSIAN = 9;

    @Before
    public void freshWordStore() throws Exception {
        // GameDatabase keeps one static connection; each test gets its own copy of the asset.
        Field instance = GameDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The connection is closed before both static fields are cleared, so no open handle stays
        // on the file that is copied again.
        if (instance.get(null) != null) ((GameDatabase) instance.get(null)).close();
        setStatic("instance", null);
        setStatic("database", null);
    }

    @Test
    public void pickedWordsAreWordsOfTheLanguage() throws IOException {
        for (int language : new int[]{SPANISH, RUSSIAN}) {
            String code = language == SPANISH ? "es" : "ru";
            for (int difficulty = 1; difficulty <= 3; difficulty++) {
                Map<String, Integer> list = wordList(code, DIFFICULTIES[difficulty - 1]);
                // Three picks per table; entry[1] is the word and entry[2] its cat_id as text.
                for (int i = 0; i < 3; i++) {
                    String[] entry = new WordPicker().getWordEntry(difficulty, language, 0);
                    assertNotNull(entry);
                    assertTrue(code + " " + entry[1], list.containsKey(entry[1]));
                    assertEquals(String.valueOf(list.get(entry[1])), entry[2]);
                }
            }
        }
    }

    @Test
    public void noWordIdComesBackWithin75Picks() {
        WordPicker picker = new WordPicker();
        int[] ids = new int[200];
        // Each of 200 easy English picks is compared with up to the 75 before it: pick 100 is
        // checked against picks 25 to 99.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = picker.pickWordId(1, ENGLISH);
            assertTrue(ids[i] >= 1);
            for (int j = Math.max(0, i - 75); j < i; j++) {
                assertTrue("id " + ids[i] + " repeated after " + (i - j) + " picks", ids[i] != ids[j]);
            }
        }
    }

    @Test
    public void aTableOfTenWordsGivesEachOnceThenTheOldestAgain() throws Exception {
        GameDatabase.getInstance();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("gamedata").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Leaves only ids 1 to 10 in the easy English table.
        db.execSQL("DELETE FROM pal_en_facil WHERE _id > 10");
        db.close();

        WordPicker picker = new WordPicker();
        Set<Integer> ids = new HashSet<>();
        int first = picker.pickWordId(1, ENGLISH);
        ids.add(first);
        for (int i = 1; i < 10; i++) ids.add(picker.pickWordId(1, ENGLISH));
        // Ten distinct ids mean the table has been used up.
        assertEquals(10, ids.size());
        // every id is now among the recent ones; the pick runs apart so a hang fails the test
        FutureTask<Integer> next = new FutureTask<>(() -> picker.pickWordId(1, ENGLISH));
        // A daemon thread does not keep the test JVM alive if the pick never returns; the
        // 30-second get then fails the test.
        Thread thread = new Thread(next);
        thread.setDaemon(true);
        thread.start();
        assertEquals(first, (int) next.get(30, TimeUnit.SECONDS));
    }

    @Test
    public void missingTableFlagsTheStoreAndTheNextStartRebuildsIt() throws Exception {
        GameDatabase.getInstance();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("gamedata").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Without this table, German normal words cannot be read.
        db.execSQL("DROP TABLE pal_de_normal");
        db.close();

        // The pick returns null instead of throwing, and sets sp015.
        assertNull(new WordPicker().getWordEntry(2, GERMAN, 5));
        assertTrue(SoodexApp.getBool("sp015", false));

        // next start: a new GameDatabase sees the flag and copies the asset again
        freshWordStore();
        // Reads from the store copied again after the flag was seen.
        String[] entry = new WordPicker().getWordEntry(2, GERMAN, 5);
        assertNotNull(entry);
        assertTrue(wordList("de", "normal").containsKey(entry[1]));
        // A successful copy clears the flag again.
        assertFalse(SoodexApp.getBool("sp015", false));

        // a file of an older helper version is replaced by the asset too
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE pal_de_normal");
        // The table is dropped again, so a non-null pick shows that the version alone made the
        // store copy again.
        db.setVersion(6);
        db.close();
        freshWordStore();
        assertNotNull(new WordPicker().getWordEntry(2, GERMAN, 5));
    }

    /** Word (in capitals, as stored) to cat_id for one table of src/build/words/<code>.txt. */
    private static Map<String, Integer> wordList(String code, String table) throws IOException {
        // Read from the source tree relative to the working directory, not from the app's assets.
        List<String> lines = Files.readAllLines(Paths.get("src/build/words", code + ".txt"), StandardCharsets.UTF_8);
        Map<String, Integer> words = new HashMap<>();
        String current = null;
        for (String line : lines) {
            line = line.trim();
            // Blank lines and # comments are skipped, and a [name] line selects the table that the
            // lines after it belong to.
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                current = line.substring(1, line.length() - 1);
            } else if (table.equals(current)) {
                // Splits only at the first colon: "12: apple pear" under the selected table maps
                // APPLE and PEAR to 12.
                String[] parts = line.split(":", 2);
                for (String w : parts[1].trim().split("\\s+")) {
                    // Upper-cased with Locale.ROOT, so the result does not depend on the machine's
                    // locale.
                    words.put(w.toUpperCase(Locale.ROOT), Integer.valueOf(parts[0].trim()));
                }
            }
        }
        return words;
    }

    private static void setStatic(String name, Object value) throws Exception {
        // Reaches GameDatabase's private static fields by reflection so freshWordStore can reset
        // them.
        Field field = GameDatabase.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
