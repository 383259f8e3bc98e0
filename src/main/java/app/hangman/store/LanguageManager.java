/*
 * Resolves and applies the app's display language from a fixed list of two-letter codes, with a
 * flag drawable table kept at matching indexes. The static helpers map between index, code and
 * flag. Each instance holds one languageCode that most getters fill lazily through applyLocale.
 * applyLocale picks the code from stored preferences or the system locale, then sets it as the JVM
 * default locale and pushes it into the Android resource configuration. setLanguage is the only
 * way to replace a code that is already resolved.
 */
package app.hangman.store;

import android.content.Context;
import android.content.res.Configuration;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.PrefsReader;
import com.valtetor.hangman2.util.SoodexApp;

import java.util.Locale;

public class LanguageManager {
    public static final int languageCount;
    private static String[] languageCodes = new String[]{"cs", "de", "en", "es", "fr", "hu", "it", "nl", "pt", "ru", "sk", "uk"};

    /**
     * Read with the same index as languageCodes, so both arrays must keep the same order and
     * length.
     */
    private static int[] flagResIds = new int[]{R.drawable.icb_flag_cs, R.drawable.icb_flag_de, R.drawable.icb_flag_en, R.drawable.icb_flag_es, R.drawable.icb_flag_fr, R.drawable.icb_flag_hu, R.drawable.icb_flag_it, R.drawable.icb_flag_nl, R.drawable.icb_flag_pt, R.drawable.icb_flag_ru, R.drawable.icb_flag_sk, R.drawable.icb_flag_uk};

    public static String defaultLanguage;
    public static int LANG_SPANISH;
    public static int LANG_ENGLISH;

    static {
    // Static initializers run in textual order, so languageCodes is already set here; with this
    // list the count is 12.
    languageCount = languageCodes.length;
    defaultLanguage = "en";
    // These equal the positions of "es" (3) and "en" (2) in languageCodes and go stale if that
    // list is reordered.
    LANG_SPANISH = 3;
    LANG_ENGLISH = 2;
    }



    private String languageCode;


    public static int getFlagResId(int languageIndex) {
        // Valid indexes run from 0 to languageCount - 1; -1 or 12 yields 0 instead of throwing.
        if (languageIndex >= 0 && languageIndex <= languageCount - 1) {
            return flagResIds[languageIndex];
        }
        return 0;
    }


    public static int getFlagResIdByCode(String languageCode) {
        int i = 0;
        while (i < languageCodes.length) {
            if (languageCodes[i].equalsIgnoreCase(languageCode)) {
                return getFlagResId(i);
            }
            i++;
        }
        // Unknown or null codes fall back to the flag at index 0, "cs", because
        // equalsIgnoreCase(null) is false for every entry.
        return getFlagResId(0);
    }

    public static String getCodeByIndex(int languageIndex) {
        if (languageIndex >= 0 && languageIndex <= languageCount - 1) {
            return languageCodes[languageIndex];
        }
        return null;
   }



    public String getLanguageCode() {
        if (this.languageCode == null) {
            applyLocale(null);
        }
        return this.languageCode;
    }


    public int getLanguageIndex() {
        if (this.languageCode == null) {
            applyLocale(null);
        }
        for (int i = 0; i < languageCodes.length; i++) {
           if (languageCodes[i].equalsIgnoreCase(getLanguageCode())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Reads languageCode without resolving it, so a call that resolves the code must come first.
     * The remaining codes, cs, de, fr, hu, ru and uk, get a space.
     */
    public String getGroupingSeparator() {
        if (languageCode.equalsIgnoreCase("es") ||
                languageCode.equalsIgnoreCase("pt") ||
                languageCode.equalsIgnoreCase("it") ||
                languageCode.equalsIgnoreCase("sk")) {
            return ".";
        } else if (languageCode.equalsIgnoreCase("en") ||
                languageCode.equalsIgnoreCase("nl")) {
            return ",";
        }
        return " ";
    }

    public Locale getLocale() {
        if (this.languageCode == null || this.languageCode.length() == 0) {
            applyLocale(null);
        }
        return new Locale(this.languageCode);
    }

    public int getMaxUngroupedDigits() {
        if (languageCode.equalsIgnoreCase("ru") || languageCode.equalsIgnoreCase("uk")) {
            return 4;
        } else {
            return 3;
        }
    }

    public boolean isAdviceEnabled() {
        if (languageCode == null) {
            applyLocale(null);
        }
        if (languageCode.equalsIgnoreCase("es") ||
                languageCode.equalsIgnoreCase("en") ||
                languageCode.equalsIgnoreCase("fr") ||
                languageCode.equalsIgnoreCase("pt")) {
            return true;
        }
        return false;
    }


    public boolean isLanguage(String code) {
        if (languageCode == null) {
            applyLocale(null);
        }
        if (languageCode.equalsIgnoreCase(code)) {
            return true;
        }
        return false;
    }

    public String applyLocale(Context context) {
        try {
            if (languageCode == null) {
                // Lookup order is the "sp009" preference, then the "Idioma" value from
                // PrefsReader, then the system locale; only the last result is written back to
                // "sp009".
                languageCode = SoodexApp.getPref("sp009", null);
                if(languageCode == null){
                    languageCode = new PrefsReader().getStringOrDefault("Idioma", null);
                }
                 if (languageCode == null) {
                     String language = Locale.getDefault().getLanguage(); //idioma del sistema (tablet)

                     languageCode = defaultLanguage;
                     for (int i = 0; i < languageCodes.length; i++) { //si el idioma del sistema (las dos primeras letras) esta en nuestro array usamos ese
                         // Both sides are two letters, so contains acts as equality: system
                         // language "pt" selects "pt", while "ja" matches nothing and leaves "en".
                         if (language.substring(0, 2).contains(languageCodes[i])) {
                             languageCode = languageCodes[i];
                             break;
                         }
                     }
                     SoodexApp.putPref("sp009", languageCode);
                }
            }
        } catch (Exception e) {
            // Any exception during lookup, such as substring failing on a system language shorter
            // than two letters, ends with "en".
            languageCode = defaultLanguage;
        }

        // This part runs on every call, even when the code was already resolved, so calling again
        // reapplies the current language to the given context or, for null, the app context.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        if (context == null) {
            context = SoodexApp.getAppContext();
        }
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
         return languageCode;
     }




    public void setLanguage(Context context, String lang) {
        // Only listed codes are accepted, case-insensitively, and the caller's casing is stored;
        // an unknown code changes nothing and a null lang throws NullPointerException.
        for (int i = 0; i < languageCodes.length; i++) {
             if (lang.equalsIgnoreCase(languageCodes[i])) {
                languageCode = lang;
                SoodexApp.putPref("sp009", languageCode);
                applyLocale(context);
                return;
            }
        }
    }
}
