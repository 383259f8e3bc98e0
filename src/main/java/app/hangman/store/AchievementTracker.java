/*
 * Tracks nineteen achievement slots by index, checks each against game stats, coin balance or
 * streak day, and reports met ones to Play Games. Each slot's status lives in one int array saved
 * as the sp_cg006 preference. unlock and unlockAll move slots from 0 to 1, submitUnlocked sends
 * every slot at 1 and marks sent ones 2, and then the caller saves the array.
 */
package app.hangman.store;

import com.google.android.gms.games.PlayGames;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.common.gui.DailyPrizeFragment;
import com.valtetor.hangman2.util.SoodexApp;

import app.util.MiscUtils;

public class AchievementTracker {
	/**
	 * Index-aligned with thresholds and achievementStatus; slots 10 to 14 hold 0 instead of a
	 * resource.
	 */
	private static final int[] achievementNames = {
		R.string.achievement_rookie,
		R.string.achievement_professional,
		R.string.achievement_veteran,
		R.string.achievement_expert,
		R.string.achievement_master,
		R.string.achievement_a_living_legend,
		R.string.achievement_piggy_bank_full,
		R.string.achievement_safe_full,
		R.string.achievement_bank_full,
		R.string.achievement_gold_fever,
		0,
		0,
		0,
		0,
		0,
		R.string.achievement_easy_champion,
		R.string.achievement_normal_champion,
		R.string.achievement_hard_champion,
		R.string.achievement_very_hard_champion
	};
	
	private static final int[] thresholds = {
		10,
		50,
		100,
		500,
		1000,
		10000,
		1000,
		5000,
		10000,
		4,
		50,
		100,
		150,
		200,
		250,
		999,
		999,
		999,
		999
	};
	
	private int[] achievementOrder = {
		0,1,2,3,4,5,6,7,8,9,15,16,17,18
	};
	
	private int[] achievementStatus = new int[19];
	private androidx.fragment.app.FragmentActivity context;
	
	public AchievementTracker(androidx.fragment.app.FragmentActivity ctx) {
		context = ctx;
		// Cargar el historial de logros
		// 2 = ENVIADO, 1 = DISPONIBLE, 0 = NO DISPONIBLE
		MiscUtils.parseIntArray(SoodexApp.getPref("sp_cg006", null), achievementStatus);
		
		if (achievementStatus.length != 19) {
			try {
				SoodexApp.reportError(new Throwable("vecAchievementStatus LENGTH:" + String.valueOf(achievementStatus.length)));
			} catch (Exception e) { }
			achievementStatus = new int[19];
			SoodexApp.removePref("sp_cg006");
 		}
	}
	
	/**
	 * Compares the sp161 integer with the slot's threshold: a balance of 5000 meets slots 6 and 7
	 * but not 8.
	 */
	private boolean isMoneyThresholdMet(int achievement) {		
		return (SoodexApp.getInt("sp161", 0) >= thresholds[achievement]);
	}
	
	private boolean isGoldFeverMet() {
		// The streak day must equal 4 exactly, so a day of 5 does not meet it.
		return (DailyPrizeFragment.calculateStreakDay() == thresholds[9]);
	}
	
	private boolean isLevelRequirementMet(int ach) {
		boolean reached = false;
		// Total score and solved count must both reach their limits, which are written here rather
		// than read from thresholds.
		switch(ach) {
		case 15:
			reached = (SoodexApp.getGameStats().getTotalScore() >= 5000 && SoodexApp.getGameStats().getTotalSolvedCount() >= 10);
			break;
		case 16:
			reached = (SoodexApp.getGameStats().getTotalScore() >= 50000 && SoodexApp.getGameStats().getTotalSolvedCount() >= 25);			
			break;
		case 17:
			reached = (SoodexApp.getGameStats().getTotalScore() >= 120000 && SoodexApp.getGameStats().getTotalSolvedCount() >= 40);
			break;
		case 18:
			reached = (SoodexApp.getGameStats().getTotalScore() >= 1000000 && SoodexApp.getGameStats().getTotalSolvedCount() >= 50);
			break;
		}
		
		return reached;
	}
	
	private boolean isWordsSolvedThresholdMet(int achievement) {
		// Compares total wins with the threshold, so 100 wins meet slots 0 to 2.
		if (SoodexApp.getGameStats().getTotalWins() >= thresholds[achievement])
			return true;
		else
			return false;
	}
	
	
	private boolean isDisabled(int achievement) {
		return false;
	}
	
	/**
	 * Routes a slot to its check by index; an index outside 0 to 18 matches no case and gives
	 * false.
	 */
	private boolean checkAchievement(int it) {
		boolean unlockedNow = false;
		switch (it) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: unlockedNow = isWordsSolvedThresholdMet(it); break;
		case 6:
		case 7:
		case 8: unlockedNow = isMoneyThresholdMet(it); break;
		case 9: unlockedNow = isGoldFeverMet(); break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14: unlockedNow = isDisabled(it); break;
		case 15:
		case 16:
		case 17:
		case 18: unlockedNow = isLevelRequirementMet(it); break;
	
		}
		return unlockedNow;
	}
	
	public boolean unlock(int achievement) {
		// Only a slot at 0 is checked; one pending or already sent returns false, and an index
		// outside 0 to 18 throws.
		if (achievementStatus[achievement] == 0) {
			if (checkAchievement(achievement)) { 
				// Marcar como disponible para enviarlo
				achievementStatus[achievement] = 1;
				// The slot is set to 1 first, so this sends it along with any earlier slots still
				// at 1 before the array is saved.
				submitUnlocked();
				SoodexApp.putPref("sp_cg006", MiscUtils.joinIntArray(achievementStatus));
			return true;
			}
		}
		
		// In any other case!
		// we did not unlock anything.
		
		return false;
	}
	
	public int unlockAll() {
		int unlocked = 0;
		for (int it=0; it < achievementOrder.length; it++) {
			if (achievementStatus[achievementOrder[it]] == 0) {
				if (checkAchievement(achievementOrder[it])) { 
						achievementStatus[achievementOrder[it]] = 1;
					unlocked++;
				}
			}
		}
		
		// Sends and saves once after the loop, even when nothing new unlocked; the count covers
		// only slots moved from 0 to 1.
		submitUnlocked();
		
		SoodexApp.putPref("sp_cg006", MiscUtils.joinIntArray(achievementStatus));
		
		return unlocked;
	}
	
	public void submitUnlocked()	 {
		try {
		String achievementName;

		for (int it = 0; it < achievementStatus.length; it++) {
			if (achievementStatus[it] == 1) {
					try {
						// Unlocks by the resource string; a failure leaves the slot at 1 for a
						// later retry, and the loop goes on with the rest.
						achievementName = context.getString(achievementNames[it]);
						PlayGames.getAchievementsClient(context).unlock(achievementName);
						achievementStatus[it] = 2; // Enviado
					} catch (Exception e) {
						SoodexApp.reportError(e);
					}
			}
		}
		} catch (Exception e) {
			SoodexApp.reportError(e);
		}
	}
		
}
