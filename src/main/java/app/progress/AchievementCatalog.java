/*
 * Decides whether a finished HangmanGame earns each of 22 numbered achievements and supplies the
 * texts shown for them. checkAchievement stores the game in the game field and dispatches by id to
 * one check method. Each check then reads that game, the shared GameStats from SoodexApp, or
 * string preferences, so the checks only work once checkAchievement has set the game. Texts live
 * in five static arrays indexed by achievement id, filled from string resources by loadTexts and
 * read back by getDescription and getDetailForMedal. Static helpers zero counters kept in
 * preferences, give the highest usable list index, and map a list position to an achievement id.
 */
package app.progress;

import android.content.Context;

import app.game.HangmanGame;
import app.hangman.store.LanguageManager;
import app.util.MiscUtils;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import java.util.Locale;

/**
 * Achievement catalog and evaluators; stats and play counts persist via app preferences.
 */
public class AchievementCatalog {

	/**
	 * Indexed by achievement id 1..22. Slot 0 is never filled by loadTexts, so it stays null. The
	 * same layout holds for the other four text arrays below.
	 */
	private static String[] descriptions = new String[23];
	private static String[] details = new String[23];
    private static String[] goldDetails = new String[23];
    private static String[] silverDetails = new String[23];
    private static String[] bronzeDetails = new String[23];
    /**
     * Set by checkAchievement before each evaluation and read by every check method, so it holds
     * the last game checked.
     */
    private HangmanGame game;
	private Boolean loaded = false;
	/**
	 * Maps display position to achievement id as a permutation of 0..22, so position 5 shows
	 * achievement 17 and position 14 shows achievement 18. getOrderIndex reads it, and any
	 * position outside 0..22 throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] order = {0,1,2,3,4,17,5,6,7,8,9,10,11,12,18,19,13,14,16,22,15,20,21};

	/**
	 * Stores the same joined form of five zeros under each of sp108, sp109 and sp110, replacing
	 * whatever they held.
	 */
	public static void resetLevelCounters() {
		int[] zero = new int[5];
		SoodexApp.putPref("sp108", MiscUtils.joinIntArray(zero));
		SoodexApp.putPref("sp109", MiscUtils.joinIntArray(zero));
		SoodexApp.putPref("sp110", MiscUtils.joinIntArray(zero));
	}

    /**
     * Same pattern under sp050, sp051 and sp052, with 23 zeros, the length of the per-achievement
     * arrays.
     */
    public static void resetPlayCounters() {
		int[] zero = new int[23];
		SoodexApp.putPref("sp050", MiscUtils.joinIntArray(zero));
		SoodexApp.putPref("sp051", MiscUtils.joinIntArray(zero));
		SoodexApp.putPref("sp052", MiscUtils.joinIntArray(zero));
    }

	/**
	 * Starts at 19 for the language at LanguageManager.LANG_SPANISH and 18 otherwise, then
	 * drops by one when the dictionary URL is empty. Spanish without a URL gives 18,
	 * as does another language with one.
	 */
	public static int getMaxIndex() {
		int max;
		if (SoodexApp.getLanguageManager().getLanguageIndex() == LanguageManager.LANG_SPANISH) {
			max = 19;
		} else {
			max = 18;
		}
		String dictionaryUrl = SoodexApp.getAppContext().getString(R.string.url_diccionario);
		if (dictionaryUrl == null || dictionaryUrl.length() == 0) {
			return max - 1;
		} else {
			return max;
		}
	}

	public static int getOrderIndex(int index) {
		return order[index];
	}

	/**
	 * Always false, so achievement 19 can never be earned through checkAchievement.
	 */
	protected Boolean disabledCondition() {
		return false;
	}

	/**
	 * Picks the preference for the game's difficulty: sp025 for 1, sp026 for 2, sp027 for 3. It
	 * requires the stored string to be at least six characters long. A missing preference reads as
	 * the empty string and gives false, as do any other difficulty and any exception thrown while
	 * reading.
	 */
	protected Boolean checkWonInTwoLanguages() {
		try {
			int difficulty = game.getDifficulty();
			if (difficulty == 1) {
				if (SoodexApp.getPref("sp025", "").length() >= 6) {
					return true;
				} else {
					return false;
				}
			} else if (difficulty == 2) {
				if (SoodexApp.getPref("sp026", "").length() >= 6) {
					return true;
				} else {
					return false;
				}
			} else if (difficulty == 3) {
				if (SoodexApp.getPref("sp027", "").length() >= 6) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	/**
	 * Reports the game's dictionaryOpened flag as it stands.
	 */
	protected Boolean checkDictionaryOpened() {
		if (game.dictionaryOpened) {
			return true;				
		} else {
			return false;
		}
	}

	/**
	 * For the current difficulty d in 1..3, requires getStatValue(d, 0) to be at least 50 and that
	 * mode's win percentage to be at least 50. For example, 60 and 55 at difficulty 2 gives true,
	 * while 60 and 49 gives false. Other difficulties give false.
	 */
	protected Boolean checkHalfWinRate() {
		if (game.getDifficulty() == 1 && SoodexApp.getGameStats().getStatValue(1, 0) >= 50 && SoodexApp.getGameStats().getMode1WinPercent() >= 50) {
			return true;
		} else if (game.getDifficulty() == 2 && SoodexApp.getGameStats().getStatValue(2, 0) >= 50 && SoodexApp.getGameStats().getMode2WinPercent() >= 50) {
			return true;
		} else if (game.getDifficulty() == 3 && SoodexApp.getGameStats().getStatValue(3, 0) >= 50 && SoodexApp.getGameStats().getMode3WinPercent() >= 50) {
			return true;
		} else {
			return false;
		}
	}

	// Evaluates whether the given game meets the condition of the achievement
	public boolean checkAchievement(HangmanGame finishedGame, int achievementId) {
		// Must come first, because every check below reads this field rather than taking the game
		// as a parameter.
		game = finishedGame;
		// Ids 12, 18 and 19 lead to methods that always return false, and ids outside 1..22 take
		// the default branch, so none of these can be earned.
		switch (achievementId) {
			case 1:
				return checkWonWithoutHint();
			case 2:
				return checkWonWithoutErrors();
			case 3:
				return checkLastChanceHits();
			case 4:
				return checkWonWithin15Seconds();
			case 5:
				return checkWinStreak7();
			case 6:
				return checkWinStreak14();
			case 7:
				return checkWinStreak21();
			case 8:
				return checkHitRun10();
			case 9:
				return checkHitRun15();
			case 10:
				return checkScore();
			case 11:
				return checkTotalScoreAndMedals();
			case 12:
				return unusedCondition();	
			case 13:
				return checkEnye();
			case 14:
				return checkGamesPlayed();

			case 15:
				return checkHighWinRate();
			case 16:
				return checkHundredWins();
			case 17:
				return checkWonWithin10Seconds();
			case 18:
				return reservedCondition();
			case 19:
				return disabledCondition();
			case 20:
				return checkWonInTwoLanguages();
			case 21:
				return checkDictionaryOpened();
			case 22:
				return checkHalfWinRate();
			default:
				return false;
		}
	}

	/**
	 * Fills the five text arrays for ids 1..22 from string resources. Any exception is passed to
	 * SoodexApp.reportError and stops the fill, so entries after the failing one keep their
	 * previous contents, which are null on the first load.
	 */
	public void loadTexts() {
		try {
			Context appContext = SoodexApp.getAppContext();
		    descriptions[1] = appContext.getString(R.string.logro_01_Descripcion);
		    descriptions[2] = appContext.getString(R.string.logro_02_Descripcion);
		    descriptions[3] = appContext.getString(R.string.logro_03_Descripcion);
		    descriptions[4] = appContext.getString(R.string.logro_04_Descripcion);
		    descriptions[5] = appContext.getString(R.string.logro_05_Descripcion);
		    descriptions[6] = appContext.getString(R.string.logro_06_Descripcion);
		    descriptions[7] = appContext.getString(R.string.logro_07_Descripcion);
		    descriptions[8] = appContext.getString(R.string.logro_08_Descripcion);
		    descriptions[9] = appContext.getString(R.string.logro_09_Descripcion);
		    descriptions[10] = appContext.getString(R.string.logro_10_Descripcion);
		    descriptions[11] = appContext.getString(R.string.logro_11_Descripcion);
		    descriptions[12] = appContext.getString(R.string.logro_12_Descripcion);
		    descriptions[13] = appContext.getString(R.string.logro_13_Descripcion);
		    descriptions[14] = appContext.getString(R.string.logro_14_Descripcion);
		    descriptions[15] = appContext.getString(R.string.logro_15_Descripcion);
		    descriptions[16] = appContext.getString(R.string.logro_16_Descripcion);
		    descriptions[17] = appContext.getString(R.string.logro_17_Descripcion);
		    descriptions[18] = appContext.getString(R.string.logro_18_Descripcion);
		    descriptions[19] = appContext.getString(R.string.logro_19_Descripcion);
		    descriptions[20] = appContext.getString(R.string.logro_20_Descripcion);
		    descriptions[21] = appContext.getString(R.string.logro_21_Descripcion);				
		    descriptions[22] = appContext.getString(R.string.logro_22_Descripcion);				
		    
		    details[1] = appContext.getString(R.string.logro_01_Detalle);
		    details[2] = appContext.getString(R.string.logro_02_Detalle);
		    details[3] = appContext.getString(R.string.logro_03_Detalle);
		    details[4] = appContext.getString(R.string.logro_04_Detalle);
		    details[5] = appContext.getString(R.string.logro_05_Detalle);
		    details[6] = appContext.getString(R.string.logro_06_Detalle);
		    details[7] = appContext.getString(R.string.logro_07_Detalle);
		    details[8] = appContext.getString(R.string.logro_08_Detalle);
		    details[9] = appContext.getString(R.string.logro_09_Detalle);
		    details[10] = appContext.getString(R.string.logro_10_Detalle);
		    details[11] = appContext.getString(R.string.logro_11_Detalle);
			details[12] = appContext.getString(R.string.logro_12_Detalle);
		    details[13] = appContext.getString(R.string.logro_13_Detalle);
		    details[14] = appContext.getString(R.string.logro_14_Detalle);
		    details[15] = appContext.getString(R.string.logro_15_Detalle);
		    details[16] = appContext.getString(R.string.logro_16_Detalle);
		    details[17] = appContext.getString(R.string.logro_17_Detalle);
		    details[18] = appContext.getString(R.string.logro_18_Detalle);
		    details[19] = appContext.getString(R.string.logro_19_Detalle);
		    details[20] = appContext.getString(R.string.logro_20_Detalle);
		    details[21] = appContext.getString(R.string.logro_21_Detalle);
		    details[22] = appContext.getString(R.string.logro_22_Detalle);
		    
			goldDetails[1] = appContext.getString(R.string.logro_01_DetalleOro);
			goldDetails[2] = appContext.getString(R.string.logro_02_DetalleOro);
			goldDetails[3] = appContext.getString(R.string.logro_03_DetalleOro);
			goldDetails[4] = appContext.getString(R.string.logro_04_DetalleOro);
			goldDetails[5] = appContext.getString(R.string.logro_05_DetalleOro);
			goldDetails[6] = appContext.getString(R.string.logro_06_DetalleOro);
			goldDetails[7] = appContext.getString(R.string.logro_07_DetalleOro);
			goldDetails[8] = appContext.getString(R.string.logro_08_DetalleOro);
			goldDetails[9] = appContext.getString(R.string.logro_09_DetalleOro);
			goldDetails[10] = appContext.getString(R.string.logro_10_DetalleOro);
			goldDetails[11] = appContext.getString(R.string.logro_11_DetalleOro);
			goldDetails[12] = appContext.getString(R.string.logro_12_DetalleOro);
			goldDetails[13] = appContext.getString(R.string.logro_13_DetalleOro);
			goldDetails[14] = appContext.getString(R.string.logro_14_DetalleOro);
			goldDetails[15] = appContext.getString(R.string.logro_15_DetalleOro);
			goldDetails[16] = appContext.getString(R.string.logro_16_DetalleOro);
			goldDetails[17] = appContext.getString(R.string.logro_17_DetalleOro);
			goldDetails[18] = appContext.getString(R.string.logro_18_DetalleOro);
			goldDetails[19] = appContext.getString(R.string.logro_19_DetalleOro);
			goldDetails[20] = appContext.getString(R.string.logro_20_DetalleOro);
			goldDetails[21] = appContext.getString(R.string.logro_21_DetalleOro);
			goldDetails[22] = appContext.getString(R.string.logro_22_DetalleOro);
			
			silverDetails[1] = appContext.getString(R.string.logro_01_DetallePlata);
			silverDetails[2] = appContext.getString(R.string.logro_02_DetallePlata);
			silverDetails[3] = appContext.getString(R.string.logro_03_DetallePlata);
			silverDetails[4] = appContext.getString(R.string.logro_04_DetallePlata);
			silverDetails[5] = appContext.getString(R.string.logro_05_DetallePlata);
			silverDetails[6] = appContext.getString(R.string.logro_06_DetallePlata);
			silverDetails[7] = appContext.getString(R.string.logro_07_DetallePlata);
			silverDetails[8] = appContext.getString(R.string.logro_08_DetallePlata);
			silverDetails[9] = appContext.getString(R.string.logro_09_DetallePlata);
			silverDetails[10] = appContext.getString(R.string.logro_10_DetallePlata);
			silverDetails[11] = appContext.getString(R.string.logro_11_DetallePlata);
			silverDetails[12] = appContext.getString(R.string.logro_12_DetallePlata);
			silverDetails[13] = appContext.getString(R.string.logro_13_DetallePlata);
			silverDetails[14] = appContext.getString(R.string.logro_14_DetallePlata);
			silverDetails[15] = appContext.getString(R.string.logro_15_DetallePlata);
			silverDetails[16] = appContext.getString(R.string.logro_16_DetallePlata);
			silverDetails[17] = appContext.getString(R.string.logro_17_DetallePlata);
			silverDetails[18] = appContext.getString(R.string.logro_18_DetallePlata);
			silverDetails[19] = appContext.getString(R.string.logro_19_DetallePlata);
			silverDetails[20] = appContext.getString(R.string.logro_20_DetallePlata);
			silverDetails[21] = appContext.getString(R.string.logro_21_DetallePlata);
			silverDetails[22] = appContext.getString(R.string.logro_22_DetallePlata);

			bronzeDetails[1] = appContext.getString(R.string.logro_01_DetalleBronce);
			bronzeDetails[2] = appContext.getString(R.string.logro_02_DetalleBronce);
			bronzeDetails[3] = appContext.getString(R.string.logro_03_DetalleBronce);
			bronzeDetails[4] = appContext.getString(R.string.logro_04_DetalleBronce);
			bronzeDetails[5] = appContext.getString(R.string.logro_05_DetalleBronce);
			bronzeDetails[6] = appContext.getString(R.string.logro_06_DetalleBronce);
			bronzeDetails[7] = appContext.getString(R.string.logro_07_DetalleBronce);
			bronzeDetails[8] = appContext.getString(R.string.logro_08_DetalleBronce);
			bronzeDetails[9] = appContext.getString(R.string.logro_09_DetalleBronce);
			bronzeDetails[10] = appContext.getString(R.string.logro_10_DetalleBronce);
			bronzeDetails[11] = appContext.getString(R.string.logro_11_DetalleBronce);
			bronzeDetails[12] = appContext.getString(R.string.logro_12_DetalleBronce);
			bronzeDetails[13] = appContext.getString(R.string.logro_13_DetalleBronce);
			bronzeDetails[14] = appContext.getString(R.string.logro_14_DetalleBronce);
			bronzeDetails[15] = appContext.getString(R.string.logro_15_DetalleBronce);
			bronzeDetails[16] = appContext.getString(R.string.logro_16_DetalleBronce);
			bronzeDetails[17] = appContext.getString(R.string.logro_17_DetalleBronce);
			bronzeDetails[18] = appContext.getString(R.string.logro_18_DetalleBronce);
			bronzeDetails[19] = appContext.getString(R.string.logro_19_DetalleBronce);
			bronzeDetails[20] = appContext.getString(R.string.logro_20_DetalleBronce);
			bronzeDetails[21] = appContext.getString(R.string.logro_21_DetalleBronce);
			bronzeDetails[22] = appContext.getString(R.string.logro_22_DetalleBronce);
		} catch (Exception ex) {
			SoodexApp.reportError(ex);
		}
	}

	/**
	 * Reloads the texts whenever loaded is false, then returns the entry for the id. Id 0 gives
	 * null, and ids outside 0..22 throw ArrayIndexOutOfBoundsException.
	 */
	public String getDescription(int achievementId) {
		if (!loaded) {
			loadTexts();
		}		
		return descriptions[achievementId];
	}

	/**
	 * Medal 0 takes the default branch of getDetailForMedal, giving the plain details text.
	 */
	public String getDefaultDetail(int achievementId) {
		return getDetailForMedal(achievementId, 0);
	}

	/**
	 * Medal 3 selects the gold text, 2 the silver and 1 the bronze. Any other value, including 0
	 * or a negative, selects the plain details text. For example, getDetailForMedal(7, 2) returns
	 * silverDetails[7].
	 */
	public String getDetailForMedal(int achievementId, int medal) {
		if (!loaded) {
			loadTexts();
		}
		switch (medal) {
		case 3:
			return goldDetails[achievementId];
		case 2:
			return silverDetails[achievementId];
		case 1:
			return bronzeDetails[achievementId];
		default:
			return details[achievementId];
		}		
	}

	/**
	 * True only when the stage is 3 and the game's hintUsed flag is clear.
	 */
	protected Boolean checkWonWithoutHint() {
		if (game.getStage() == 3 && !game.hintUsed) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs stage 3 with a wrongCount of exactly 0.
	 */
	protected Boolean checkWonWithoutErrors() {
		if (game.getStage() == 3 && game.wrongCount == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs stage 3 with lastChanceHits of at least 4, so 3 gives false.
	 */
	protected Boolean checkLastChanceHits() {
		if (game.getStage() == 3 && game.lastChanceHits >= 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stage 3 must be reached within 15 seconds.
	 */
	protected Boolean checkWonWithin15Seconds() {
		// The bound is inclusive, so 15 seconds still counts and 16 does not.
		if (game.elapsedSeconds() <= 15 && game.getStage() == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads column 2 of the stats for the game's difficulty. The three streak checks differ only
	 * in the threshold (7, 14 or 21), so a value of 15 passes this one and checkWinStreak14 but
	 * not checkWinStreak21.
	 */
	protected Boolean checkWinStreak7() {
		if (SoodexApp.getGameStats().getStatValue(game.getDifficulty(), 2) >= 7) {
			return true;
		} else {
			return false;
		}
	}
	protected Boolean checkWinStreak14() {
		if (SoodexApp.getGameStats().getStatValue(game.getDifficulty(), 2) >= 14) {
			return true;
		} else {
			return false;
		}
	}

	protected Boolean checkWinStreak21() {
		if (SoodexApp.getGameStats().getStatValue(game.getDifficulty(), 2) >= 21) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the static GameStats.bestHitRun, which is shared by all difficulties. The threshold
	 * is 10 here and 15 in the next method.
	 */
	protected Boolean checkHitRun10() {
		SoodexApp.getGameStats();
		if (GameStats.bestHitRun >= 10) {
			return true;
		} else {
			return false;
		}
	}

	protected Boolean checkHitRun15() {
		SoodexApp.getGameStats();
		if (GameStats.bestHitRun >= 15) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The score threshold depends on difficulty: 250 at 1, 650 at 2 and 1050 at 3. A score of 700
	 * passes at difficulty 2 but not at 3, and any other difficulty gives false.
	 */
	protected Boolean checkScore() {
		if (game.getScore() >= 250 && game.getDifficulty() == 1) {
			return true;
		} else if (game.getScore() >= 650 && game.getDifficulty() == 2) {
			return true;
		} else if (game.getScore() >= 1050 && game.getDifficulty() == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both totals must reach the bar for the game's difficulty: 5000 score and 10 solved at 1,
	 * 50000 and 25 at 2, 120000 and 40 at 3. The totals are read without a difficulty argument, so
	 * 60000 score with 30 solved passes at 1 and 2 but not at 3.
	 */
	protected Boolean checkTotalScoreAndMedals() {
		if (SoodexApp.getGameStats().getTotalScore() >= 5000 && SoodexApp.getGameStats().getTotalSolvedCount() >= 10 && game.getDifficulty() == 1) {
			return true;
		} else if (SoodexApp.getGameStats().getTotalScore() >= 50000 && SoodexApp.getGameStats().getTotalSolvedCount() >= 25 && game.getDifficulty() == 2) {
			return true;
		} else if (SoodexApp.getGameStats().getTotalScore() >= 120000 && SoodexApp.getGameStats().getTotalSolvedCount() >= 40 && game.getDifficulty() == 3) {
			return true;
		} else {
			return false;
		}
	}		

	/**
	 * Always false, so achievement 12 is never earned.
	 */
	protected Boolean unusedCondition() {
		return false;
	}

	/**
	 * Upper-casing with Locale.US turns a lowercase ñ into Ñ, so an answer such as "niño" matches.
	 * The locale is fixed, so the result does not depend on the device's default locale.
	 */
	protected Boolean checkEnye() {
		if (game.getStage() == 3 && game.getAnswer().toUpperCase(Locale.US).contains("Ñ") ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The threshold on column 0 grows with difficulty: 100 at 1, 125 at 2, 150 at 3. For example,
	 * a value of 120 passes at difficulty 1 only.
	 */
	protected Boolean checkGamesPlayed() {
		if ((game.getDifficulty() == 1 && SoodexApp.getGameStats().getStatValue(1, 0) >= 100) 
				|| (game.getDifficulty() == 2 && SoodexApp.getGameStats().getStatValue(2, 0) >= 125) 
				|| (game.getDifficulty() == 3 && SoodexApp.getGameStats().getStatValue(3, 0) >= 150)) 
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs at least 100 in column 0 and a win percentage of 75 or more for the game's difficulty.
	 * For example, 100 at 80% passes, while 99 at 90% does not.
	 */
	protected Boolean checkHighWinRate() {
		if (game.getDifficulty() == 1 && SoodexApp.getGameStats().getStatValue(1, 0) >= 100 
				&& SoodexApp.getGameStats().getMode1WinPercent() >= 75) 
		{
			return true;
		} else if (game.getDifficulty() == 2 && SoodexApp.getGameStats().getStatValue(2, 0) >= 100 
				&& SoodexApp.getGameStats().getMode2WinPercent() >= 75) 
		{
			return true;			
		} else if (game.getDifficulty() == 3 && SoodexApp.getGameStats().getStatValue(3, 0) >= 100 
				&& SoodexApp.getGameStats().getMode3WinPercent() >= 75) 
		{
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * Column 1 of the stats must reach 100 for the game's difficulty, and the threshold is the
	 * same for all three difficulties.
	 */
	protected Boolean checkHundredWins() {
		if ((game.getDifficulty() == 1 && SoodexApp.getGameStats().getStatValue(1, 1) >= 100) 
				|| (game.getDifficulty() == 2 && SoodexApp.getGameStats().getStatValue(2, 1) >= 100) 
				|| (game.getDifficulty() == 3 && SoodexApp.getGameStats().getStatValue(3, 1) >= 100)) 
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * unlockedAchievements must have at least five entries. Slot 4 must still be null, with stage 3 reached
	 * within 10 seconds.
	 */
	protected Boolean checkWonWithin10Seconds() {
		if (game.unlockedAchievements[4] == null && game.elapsedSeconds() <= 10 && game.getStage() == 3) {
			return true;				
		} else {
			return false;
		}
	}

	/**
	 * Always false, so achievement 18 is never earned.
	 */
	protected Boolean reservedCondition() {
		return false;		
	}

}
