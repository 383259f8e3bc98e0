/*
 * Returns the text of a tip for the current app language, stepping through tips 1..max in order
 * and then choosing at random. nextTip keeps its position in the integer preference sp008, so the
 * sequence carries across launches. pickRandomTip takes over once that counter reaches the
 * language's tip count, and loadTip turns a tip number into its string resource.
 */
package app.progress;

import android.content.Context;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import java.util.Random;

/**
 * Picks tips so the player sees each tip once before any repeats; persisted via prefs.
 */
public class TipProvider {

    /**
     * Holds the last number drawn by pickRandomTip. nextTip uses that method's return value
     * instead.
     */
    private int tipIndex = 1;

    /**
     * Maps tip numbers 1..49 to the consejo_01..consejo_49 resources. Any other number, and any
     * exception while reading one, falls back to tip 1.
     */
    private String loadTip(int index) {
        Context context = SoodexApp.getAppContext();
        String tip;
        try {
            switch (index) {
                case 1:
                    tip = context.getString(R.string.consejo_01);
                    break;
                case 2:
                    tip = context.getString(R.string.consejo_02);
                    break;
                case 3:
                    tip = context.getString(R.string.consejo_03);
                    break;
                case 4:
                    tip = context.getString(R.string.consejo_04);
                    break;
                case 5:
                    tip = context.getString(R.string.consejo_05);
                    break;
                case 6:
                    tip = context.getString(R.string.consejo_06);
                    break;
                case 7:
                    tip = context.getString(R.string.consejo_07);
                    break;
                case 8:
                    tip = context.getString(R.string.consejo_08);
                    break;
                case 9:
                    tip = context.getString(R.string.consejo_09);
                    break;
                case 10:
                    tip = context.getString(R.string.consejo_10);
                    break;
                case 11:
                    tip = context.getString(R.string.consejo_11);
                    break;
                case 12:
                    tip = context.getString(R.string.consejo_12);
                    break;
                case 13:
                    tip = context.getString(R.string.consejo_13);
                    break;
                case 14:
                    tip = context.getString(R.string.consejo_14);
                    break;
                case 15:
                    tip = context.getString(R.string.consejo_15);
                    break;
                case 16:
                    tip = context.getString(R.string.consejo_16);
                    break;
                case 17:
                    tip = context.getString(R.string.consejo_17);
                    break;
                case 18:
                    tip = context.getString(R.string.consejo_18);
                    break;
                case 19:
                    tip = context.getString(R.string.consejo_19);
                    break;
                case 20:
                    tip = context.getString(R.string.consejo_20);
                    break;
                case 21:
                    tip = context.getString(R.string.consejo_21);
                    break;
                case 22:
                    tip = context.getString(R.string.consejo_22);
                    break;
                case 23:
                    tip = context.getString(R.string.consejo_23);
                    break;
                case 24:
                    tip = context.getString(R.string.consejo_24);
                    break;
                case 25:
                    tip = context.getString(R.string.consejo_25);
                    break;
                case 26:
                    tip = context.getString(R.string.consejo_26);
                    break;
                case 27:
                    tip = context.getString(R.string.consejo_27);
                    break;
                case 28:
                    tip = context.getString(R.string.consejo_28);
                    break;
                case 29:
                    tip = context.getString(R.string.consejo_29);
                    break;
                case 30:
                    tip = context.getString(R.string.consejo_30);
                    break;
                case 31:
                    tip = context.getString(R.string.consejo_31);
                    break;
                case 32:
                    tip = context.getString(R.string.consejo_32);
                    break;
                case 33:
                    tip = context.getString(R.string.consejo_33);
                    break;
                case 34:
                    tip = context.getString(R.string.consejo_34);
                    break;
                case 35:
                    tip = context.getString(R.string.consejo_35);
                    break;
                case 36:
                    tip = context.getString(R.string.consejo_36);
                    break;
                case 37:
                    tip = context.getString(R.string.consejo_37);
                    break;
                case 38:
                    tip = context.getString(R.string.consejo_38);
                    break;
                case 39:
                    tip = context.getString(R.string.consejo_39);
                    break;
                case 40:
                    tip = context.getString(R.string.consejo_40);
                    break;
                case 41:
                    tip = context.getString(R.string.consejo_41);
                    break;
                case 42:
                    tip = context.getString(R.string.consejo_42);
                    break;
                case 43:
                    tip = context.getString(R.string.consejo_43);
                    break;
                case 44:
                    tip = context.getString(R.string.consejo_44);
                    break;
                case 45:
                    tip = context.getString(R.string.consejo_45);
                    break;
                case 46:
                    tip = context.getString(R.string.consejo_46);
                    break;
                case 47:
                    tip = context.getString(R.string.consejo_47);
                    break;
                case 48:
                    tip = context.getString(R.string.consejo_48);
                    break;
                case 49:
                    tip = context.getString(R.string.consejo_49);
                    break;
                default:
                    tip = context.getString(R.string.consejo_01);
                    break;
            }
        } catch (Exception ignored) {
            tip = context.getString(R.string.consejo_01);
        }
        return tip;
    }

    /**
     * Uses the same per-language counts as nextTip. nextTip returns null for codes other than es,
     * en, fr and pt before calling here, so max is positive whenever it is reached that way.
     */
    private int pickRandomTip() {
        int max;
        // The code comparisons ignore case, so "EN" and "en" select the same count.
        if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("es")) {
            max = 49;
        } else if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("en")) {
            max = 36;
        } else if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("fr")) {
            max = 31;
        } else if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("pt")) {
            max = 20;
        } else {
            max = 0;
        }
        // The result is in 1..max, e.g. 1..36 for "en", as loadTip numbers the tips. The counter in
        // sp008 is left alone, so later calls keep drawing at random.
        tipIndex = new Random().nextInt(max) + 1;
        return tipIndex;
    }

    /**
     * Returns null when the language code is not es, en, fr or pt, leaving sp008 untouched.
     * Otherwise the counter starts at 0 and is incremented and saved, and the new value picks the
     * tip. For "en", the first call shows tip 1 and stores 1, the 36th shows tip 36 and stores 36,
     * and every later call draws at random.
     */
    public String nextTip() {
        int index = SoodexApp.getInt("sp008", 0);
        int max;
        // These counts must match those in pickRandomTip and stay within loadTip's 49 cases; a
        // larger count would show tip 1 for every number past 49.
        if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("es")) {
            max = 49;
        } else if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("en")) {
            max = 36;
        } else if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("fr")) {
            max = 31;
        } else if (SoodexApp.getLanguageManager().getLanguageCode().equalsIgnoreCase("pt")) {
            max = 20;
        } else {
            return null;
        }
        // The comparison uses the count for the current language. Switching from es with sp008 at
        // 40 to en (36) goes straight to random picks, while switching from en at 36 to es resumes
        // at tip 37.
        if (index < max) {
            index++;
            SoodexApp.putInt("sp008", index);
        } else {
            index = pickRandomTip();
        }
        // Both the sequential and the random index fall in 1..max, the range loadTip names.
        return loadTip(index);
    }


}
