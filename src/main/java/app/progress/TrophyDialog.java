/*
 * Tracks six trophies and shows a detail dialog for one of them. Each trophy unlocks when its two
 * requirements are both met; the requirements are read from app preferences and game stats. The
 * unlocked flags live in an in-memory array that is loaded from a preference at construction and
 * rewritten whenever a trophy unlocks or restore runs. isUnlocked checks requirements lazily
 * through tryUnlock, so countUnlocked only sees a trophy once isUnlocked or restore has set its
 * flag. serialize and restore exchange the flags as a 0/1 string, and show needs a Context that
 * implements TrophyActionListener, to which it forwards invite and share taps as action codes.
 */
package app.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import app.hangman.store.LanguageManager;
import app.util.MiscUtils;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

public class TrophyDialog {

    /**
     * Preference key holding the persisted unlocked flags, written by tryUnlock and restore and
     * read once in the constructor.
     */
    private final static String PREF_TROPHY_STATUS = "sp045";
    /**
     * Sizes the unlocked array and sets trophy 2's second requirement, which needs TROPHY_COUNT -
     * 1, that is 5, other trophies unlocked.
     */
    private final static int TROPHY_COUNT = 6;

    /**
     * Full-colour icons in trophy order, so trophy n is at index n - 1; getTrophyIcon relies on
     * this ordering.
     */
    private final int[] trophyIcons = { R.drawable.lay_trofeo1, R.drawable.lay_trofeo2, R.drawable.lay_trofeo3, R.drawable.lay_trofeo4, R.drawable.lay_trofeo5, R.drawable.lay_trofeo6 };

    /**
     * Implemented by the Context passed to show; receives 1 for the share button and 2 for the
     * invite button.
     */
    public interface TrophyActionListener {
        public void onAction(int actionCode);
    }

    /**
     * Both fields are set by show and read later by the click handlers, so they refer to the most
     * recent show call.
     */
    private Context context;
    private TrophyActionListener listener;

    /**
     * Index i holds trophy i + 1; a true entry is never cleared except by restore.
     */
    private boolean[] unlocked;

    /**
     * Trophy flags come from the stored preference, falling back to six false values when nothing
     * is stored yet.
     */
    public TrophyDialog() {
        unlocked = new boolean[TROPHY_COUNT];
        String data = SoodexApp.getPref(PREF_TROPHY_STATUS, "false|false|false|false|false|false");
        MiscUtils.parseBooleanArray(data, unlocked);
    }

    /**
     * Clears stored trophy flags and the requirement preferences that restore can set. An existing
     * TrophyDialog keeps its in-memory flags until a new one is constructed.
     */
    public static void resetProgress() {
        // Trophy data
        SoodexApp.removePref(PREF_TROPHY_STATUS);
        // Trophy requirement flags
        SoodexApp.removePref("sp022");
        SoodexApp.removePref("sp024");
        SoodexApp.removePref("sp127");
        SoodexApp.removePref("sp04a");
        SoodexApp.removePref("sp046b");
        SoodexApp.removePref("sp046c");
        SoodexApp.removePref("sp046d");
        SoodexApp.removePref("sp046e");
        SoodexApp.removePref(PREF_TROPHY_STATUS);
    }

    /**
     * Unlocks only when both requirements hold, and persists the whole array at once so the stored
     * flags match memory. Expects trophy in 1..6.
     */
    private void tryUnlock(int trophy) {
        if (isRequirementMet(trophy, 1) && isRequirementMet(trophy, 2)) {
            unlocked[trophy - 1] = true;
            SoodexApp.putPref(PREF_TROPHY_STATUS, MiscUtils.joinBooleanArray(unlocked));
        }
    }

    /**
     * Out-of-range ids land in the catch, so trophy 0 (index -1) or 7 (index 6) returns 0 instead
     * of throwing.
     */
    public int getTrophyIcon(int trophy) {
        try {
            return trophyIcons[trophy - 1];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Emits one character per trophy in order. For example, with trophies 1 and 3 unlocked it
     * gives "101000", the format restore reads.
     */
    public String serialize() {
        String response = "";
        for (int i=0; i<unlocked.length; i++) {
            if (unlocked[i]) response += "1";
            else response += "0";
        }
        return response;
    }

    /**
     * Ids outside 1..6 match no case and return an empty string.
     */
    public String getTrophyName(int id) {
        String desc = "";
        Context ctx = SoodexApp.getAppContext();
        switch (id) {
            case 1:
                desc = ctx.getString(R.string.trofeo_01_Nombre);
                break;
            case 2:
                desc = ctx.getString(R.string.trofeo_02_Nombre);
                break;
            case 3:
                desc = ctx.getString(R.string.trofeo_03_Nombre);
                break;
            case 4:
                desc = ctx.getString(R.string.trofeo_04_Nombre);
                break;
            case 5:
                desc = ctx.getString(R.string.trofeo_05_Nombre);
                break;
            case 6:
                desc = ctx.getString(R.string.trofeo_06_Nombre);
                break;
        }
        return desc;
    }

    /**
     * Both texts are loaded for the trophy and one is picked at the end. An unknown trophy yields
     * an empty string for either requirement.
     */
    public String getRequirementText(int trophy, int requirement) {
        String descR1 = "";
        String descR2 = "";
        Context ctx = SoodexApp.getAppContext();
        switch (trophy) {
            case 1:
                descR1 = ctx.getString(R.string.trofeo_01_Req1);
                descR2 = ctx.getString(R.string.trofeo_01_Req2);
                break;
            case 2:
                descR1 = ctx.getString(R.string.trofeo_02_Req1);
                descR2 = ctx.getString(R.string.trofeo_02_Req2);
                break;
            case 3:
                descR1 = ctx.getString(R.string.trofeo_03_Req1);
                descR2 = ctx.getString(R.string.trofeo_03_Req2);
                break;
            case 4:
                descR1 = ctx.getString(R.string.trofeo_04_Req1);
                descR2 = ctx.getString(R.string.trofeo_04_Req2);
                break;
            case 5:
                descR1 = ctx.getString(R.string.trofeo_05_Req1);
                descR2 = ctx.getString(R.string.trofeo_05_Req2);
                break;
            case 6:
                descR1 = ctx.getString(R.string.trofeo_06_Req1);
                descR2 = ctx.getString(R.string.trofeo_06_Req2);
                break;
        }

        // Any requirement value other than 1 is treated as the second requirement.
        if (requirement == 1) return descR1;
        else return descR2;
    }

    /**
     * Evaluates the requirement live on every call, so results can change between calls as
     * preferences and stats change. An unknown trophy returns false, and any requirement other
     * than 1 selects the second check.
     */
    public boolean isRequirementMet(int trophy, int requirement) {
        boolean conditionMet = false;
        switch (trophy) {
            case 1:
                if (requirement == 1) conditionMet = SoodexApp.getBool("sp022", false);
                else conditionMet = SoodexApp.getBool("sp024", false);
                break;
            case 2:
                if (requirement == 1) {
                    // Sums the counts from all three modes and compares the total with three times
                    // the catalogue size. For example, if getMaxIndex returns 20, the three counts
                    // must total at least 60.
                    int totalUnlocked = SoodexApp.getGameStats().getMode1Count() + SoodexApp.getGameStats().getMode2Count() + SoodexApp.getGameStats().getMode3Count();
                    int totalAvailable = AchievementCatalog.getMaxIndex() * 3;
                    conditionMet = totalUnlocked >= totalAvailable;
                } else {
                    // countUnlocked reads only the in-memory flags and does not call isUnlocked,
                    // so other trophies count here only after they have been checked or restored;
                    // this also avoids recursing back into trophy 2.
                    conditionMet = countUnlocked() >= TROPHY_COUNT-1; // Requiere que todos los trofeos sean desbloqueados, excepto este.
                }
                break;
            case 3:
                // Needs a stored count of at least 100; restore writes exactly 100 so that the
                // restored state passes.
                if (requirement == 1) conditionMet = SoodexApp.getInt("sp127", 0) >= 100;
                else conditionMet = SoodexApp.getBool("sp04a", false);
                break;
            case 4:
                // The second check needs the stored value to be exactly 4, which both restore and
                // the rate button write.
                if (requirement == 1) conditionMet = SoodexApp.getInt("sp058c", 0) != 0;
                else conditionMet = SoodexApp.getInt("sp001", 0) == 4;
                break;
            case 5:
                if (requirement == 1) conditionMet = SoodexApp.getBool("sp046b", false);
                else conditionMet = SoodexApp.getBool("sp046c", false);
                break;
            case 6:
                if (requirement == 1) conditionMet = SoodexApp.getBool("sp046d", false);
                else conditionMet = SoodexApp.getBool("sp046e", false);
                break;
        }
        return conditionMet;
    }

    /**
     * Picks the checked or unchecked box image from the live requirement state rather than from
     * the unlocked flag.
     */
    public int getRequirementIcon(int trophy, int requirement) {
        if (isRequirementMet(trophy, requirement)) return R.drawable.checkbox_hot2;
        else return R.drawable.checkbox_cold;
    }

    /**
     * Returns the full-colour badge when unlocked and the dimmed variant otherwise. Calling
     * isUnlocked here can unlock the trophy and persist it as a side effect.
     */
    public int getTrophyBadge(int trophy) {
        int imgRsc;
        switch (trophy) {
            case 1:
                if (isUnlocked(trophy)) imgRsc = R.drawable.lay_trofeo1;
                else imgRsc = R.drawable.lay_trofeo1d;
                break;
            case 2:
                if (isUnlocked(trophy)) imgRsc = R.drawable.lay_trofeo2;
                else imgRsc = R.drawable.lay_trofeo2d;
                break;
            case 3:
                if (isUnlocked(trophy)) imgRsc = R.drawable.lay_trofeo3;
                else imgRsc = R.drawable.lay_trofeo3d;
                break;
            case 4:
                if (isUnlocked(trophy)) imgRsc = R.drawable.lay_trofeo4;
                else imgRsc = R.drawable.lay_trofeo4d;
                break;
            case 5:
                if (isUnlocked(trophy)) imgRsc = R.drawable.lay_trofeo5;
                else imgRsc = R.drawable.lay_trofeo5d;
                break;
            case 6:
                if (isUnlocked(trophy)) imgRsc = R.drawable.lay_trofeo6;
                else imgRsc = R.drawable.lay_trofeo6d;
                break;
            // Out-of-range ids come here without calling isUnlocked, which would otherwise index
            // past the array.
            default:
                imgRsc = R.drawable.ic_trofeo_fondo_off;
                break;
        }
        return imgRsc;
    }

    /**
     * Counts only flags already set in memory; it never triggers tryUnlock.
     */
    public int countUnlocked() {
        int total = 0;
        for (int i=0; i<unlocked.length; i++) {
            if (unlocked[i]) total++;
        }
        return total;
    }

    /**
     * Reads the 0/1 string from serialize, one character per trophy. Any character other than "1"
     * locks that slot, and data longer than six characters would index past the array. Slots
     * beyond a shorter string keep their current value.
     */
    public void restore(String data) {
        for (int i=0; i<data.length(); i++) {
            if (data.substring(i, i+1).equals("1")) {
                // Besides the flag, each restored trophy writes the preferences its requirement
                // checks read, so later live checks still pass. Index 1 (trophy 2) writes nothing
                // because its requirements come from stats and trophy counts.
                unlocked[i] = true;

                // Check for prefs assigned to force unlocks
                if (i == 0) {
                    SoodexApp.putBool("sp022", true);
                    SoodexApp.putBool("sp024", true);
                }
                if (i == 2) {
                    SoodexApp.putInt("sp127", 100);
                    SoodexApp.putBool("sp04a", true);
                }
                if (i == 3) {
                    SoodexApp.putInt("sp001", 4);
                }
                if (i == 4) {
                    SoodexApp.putBool("sp046b", true);
                    SoodexApp.putBool("sp046c", true);
                }
                if (i == 5) {
                    SoodexApp.putBool("sp046d", true);
                    SoodexApp.putBool("sp046e", true);
                }
            }
            else unlocked[i] = false;
        }
        // Persists in the joined preference form, which differs from the 0/1 string that serialize
        // returns.
        SoodexApp.putPref(PREF_TROPHY_STATUS, MiscUtils.joinBooleanArray(unlocked));
    }

    /**
     * Builds and shows a one-off dialog for trophyCode, filling in its name, icon, requirement
     * texts and check images, then adds trophy-specific buttons for trophies 1 and 4.
     */
    public void show(Context ctx, int trophyCode) {
        // Validacion
        try {
            // A Context that does not implement the listener makes show return without displaying
            // anything.
            listener = (TrophyActionListener) ctx;
        } catch (ClassCastException e) {
            return;
        }

        context = ctx;
        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView adds content, otherwise
        // Android rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
        dialog.setContentView(R.layout.dialog_detalle_trofeo);

        TextView_Soodex tvDesc = dialog.findViewById(R.id.dialogTrofeo_Descripcion);
        tvDesc.setText(getTrophyName(trophyCode));

        ImageView ivBadge = dialog.findViewById(R.id.dialogTrofeo_ivTrofeo);
        ivBadge.setImageResource(getTrophyIcon(trophyCode));

        // The obtained label follows the live requirement checks, not the unlocked array, so it
        // can show before isUnlocked has persisted the unlock.
        if (isRequirementMet(trophyCode, 1) && isRequirementMet(trophyCode, 2)) {
            TextView_Soodex tvObtener = dialog.findViewById(R.id.dialogTrofeo_tvObtener);
            tvObtener.setText(context.getString(R.string.trofeo_Obtenido));
        }

        // Set requirement 1
        TextView_Soodex tvReq = dialog.findViewById(R.id.dialogTrofeo_Req1_Desc);
        tvReq.setText(getRequirementText(trophyCode, 1));

        ImageView ivReq = dialog.findViewById(R.id.dialogTrofeo_Req1_Img);
        ivReq.setImageResource(getRequirementIcon(trophyCode, 1));

        // Set requirement 2
        tvReq = dialog.findViewById(R.id.dialogTrofeo_Req2_Desc);
        tvReq.setText(getRequirementText(trophyCode, 2));

        ivReq = dialog.findViewById(R.id.dialogTrofeo_Req2_Img);
        ivReq.setImageResource(getRequirementIcon(trophyCode, 2));

        Button_Soodex btnClose = dialog.findViewById(R.id.dialog_btnCerrar);
        // Close only plays the click sound and dismisses; it sends no action to the listener.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoodexApp.playClick();
                dialog.dismiss();
            }
        });

        // Button to invite friends via facebook, shown for the first trophy
        if (trophyCode == 1) {
            dialog.findViewById(R.id.dialogTrofeo_layFBInvite).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dialogTrofeo_btnInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 2 means invite. The listener receives it before the dialog
                    // closes.
                    // The invite meets trophy 1's first requirement.
                    SoodexApp.putBool("sp022", true);
                    // The flag is written before notifying, so the listener already sees
                    // requirement 1 of trophy 1 as met.
                    listener.onAction(2);
                    dialog.dismiss();
                }
            });
        }

        // The share option appears only once requirement 1 of trophy 4 is met; the follow and rate
        // options do not depend on it.
        if (trophyCode == 4) {
            // If the first requirement is met, show share button
            if (isRequirementMet(trophyCode, 1)) {
                dialog.findViewById(R.id.dialogTrofeo_layFBShare).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.dialogTrofeo_btnShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Action code 1 means share; the listener receives it before the dialog
                        // closes.
                        listener.onAction(1);
                        dialog.dismiss();
                    }
                });
            }

            // Follow button is only shown for some languages
            if (SoodexApp.getLanguageManager().getLanguageIndex() == LanguageManager.LANG_SPANISH || SoodexApp.getLanguageManager().getLanguageIndex() == LanguageManager.LANG_ENGLISH ) {
                dialog.findViewById(R.id.dialogTrofeo_layFBFollow).setVisibility(View.VISIBLE);
                Button_Soodex btnFollow = dialog.findViewById(R.id.dialogTrofeo_btnFollow);
                btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cuando se da click al botón de "Follow" en facebook
                        if (SoodexApp.isNetworkAvailable()) {
                            Intent intent = null;
                            try {
                                // The app URI is tried first. If launching it throws, the same
                                // intent is reused with the web page URL as its data.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + context.getString(R.string.FACEBOOK_PAGE_ID)));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Lanzar app facebook
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // En caso de no tener fb instalado, usar el url de la página
                                try {
                                    intent.setData(Uri.parse(context.getString(R.string.FACEBOOK_URL)));
                                    // Lanzar la intención
                                    context.startActivity(intent);
                                } catch (Exception e2) {

                                    // Reached only when both launches fail; the dialog closes
                                    // without further retries.
                                    SoodexApp.reportError(e);
                                    dialog.dismiss();
                                    return;
                                }
                            }
                            dialog.dismiss();
                        } else {
                            // With no network, the dialog stays open and only a toast is shown.
                            Toast.makeText(context, context.getString(R.string.errmsg_SinInternet), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // Button to rate app on google play
            dialog.findViewById(R.id.dialogTrofeo_layGPRate).setVisibility(View.VISIBLE);
            Button_Soodex btnRate = dialog.findViewById(R.id.dialogTrofeo_btnRate);
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cuando se da click en calificar en google play
                    if (SoodexApp.isNetworkAvailable()) {
                        Intent intent = null;
                        try {
                            // The store app link is tried first, and the https store page is the
                            // fallback for the same intent.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SoodexApp.getAppPackage()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Lanzar app google play
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // En caso de no tener playstore, usar playstore web
                            try {
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + SoodexApp.getAppPackage()));
                                // Lanzar la intención
                                context.startActivity(intent);
                            } catch (Exception e2) {

                                SoodexApp.reportError(e);
                                dialog.dismiss();
                                return;
                            }
                        }
                        try {
                            // Runs only after one of the launches succeeded. Writing 4 meets
                            // requirement 2 of trophy 4, and the second key is raised from 0 to 1
                            // but left alone if it is already non-zero.
                            SoodexApp.putInt("sp001", 4);
                            if (SoodexApp.getInt("sp004", 0) == 0) SoodexApp.putInt("sp004", 1);
                        } catch (Exception e) {
                            SoodexApp.reportError(e);
                        }

                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, context.getString(R.string.errmsg_SinInternet), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // A failure to show the dialog is reported instead of propagating to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            SoodexApp.reportError(e);
        }
    }

    /**
     * Trophy must be in 1..6, because the array is indexed directly.
     */
    public boolean isUnlocked(int trophy) {
        // An already unlocked trophy skips the requirement checks, so an unlock sticks even if the
        // requirements later stop holding.
        if (!unlocked[trophy - 1]) tryUnlock(trophy);
        return unlocked[trophy - 1];
    }
}
