package com.valtetor.hangman2.common.gui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.hangman.store.AchievementTracker;
import app.game.CostCalculator;
import app.progress.TrophyDialog;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.TextView_Soodex;

/**
 * Fragment that displays the popup with daily prize details.
 */

public class DailyPrizeFragment extends DialogFragment {

	/**
	 * Cached per process and shared by every instance; a zero in day1Coins is read as "not loaded
	 * yet".
	 */
	private static int day1Coins, day2Coins, day3Coins, day4Coins;
	
	/**
	 * If the price resolves to 0, the zero check below reloads the values on every call.
	 */
	private void populateViews(){
		
		// Coins to win
		if (day1Coins == 0) loadCoinValues();
		((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay1Coins)).setText(String.valueOf(day1Coins));
		((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay2Coins)).setText(String.valueOf(day2Coins));
		((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay3Coins)).setText(String.valueOf(day3Coins));
		((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay4Coins)).setText(String.valueOf(day4Coins));
		if (SoodexApp.getGameStats().getCurrentAccountId() == null ) {
			// Hide the gold coin icons
			getView().findViewById(R.id.dailyPrize_ivGoldCoinD1).setVisibility(View.GONE);
			getView().findViewById(R.id.dailyPrize_ivGoldCoinD2).setVisibility(View.GONE);
			getView().findViewById(R.id.dailyPrize_ivGoldCoinD3).setVisibility(View.GONE);
			getView().findViewById(R.id.dailyPrize_ivGoldCoinD4).setVisibility(View.GONE);
		}
		
		// Highlight the earned one
		int streakDay = SoodexApp.getInt("sp012", 1);
		// The default branch covers day 1 and any stored value outside 2..4, so one day is always
		// highlighted.
		switch(streakDay){
		default: 
			SoodexApp.applyBackgroundPadded(R.drawable.grad_daily_enabled, getView().findViewById(R.id.dailyPrize_layDay1));
			// Change the text color so it is readable on the highlighted background
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay1)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay1Coins)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			break;
		case 2:
			SoodexApp.applyBackgroundPadded(R.drawable.grad_daily_enabled, getView().findViewById(R.id.dailyPrize_layDay2));
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay2)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay2Coins)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			break;
		case 3:
			SoodexApp.applyBackgroundPadded(R.drawable.grad_daily_enabled, getView().findViewById(R.id.dailyPrize_layDay3));
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay3)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay3Coins)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			break;
		case 4:
			SoodexApp.applyBackgroundPadded(R.drawable.grad_daily_enabled, getView().findViewById(R.id.dailyPrize_layDay4));
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay4)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvDay4Coins)).setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
			break;
	    }
		
		// Text
		((TextView_Soodex) getView().findViewById(R.id.dailyPrize_tvMessage)).setText(getString(R.string.DP_message).replace("%d", String.valueOf(coinsForDay(streakDay))));
	}
	
	/**
	 * Days outside 1..4 give 0 coins.
	 */
	private static int coinsForDay(int day){
		switch(day){
		case 1: return day1Coins;
		case 2: return day2Coins;
		case 3: return day3Coins;
		case 4: return day4Coins;
		}
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setRetainInstance(true);
	    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // Window features must be requested before the dialog content is added, which is why this
	    // runs here ahead of inflation.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_in);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    SoodexApp.getLanguageManager().applyLocale(null);

	    return inflater.inflate(R.layout.fragment_daily_prize, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Intentionally does not call super.
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A failure while recycling is swallowed so the following gc call still runs.
		try {
			SoodexApp.recycleView(getView().findViewById(R.id.dailyPrize_rootView));
		} catch (Exception e) {}
		System.gc();
	}
	
	private void setupClickListeners(){
		// Close Button
		getView().findViewById(R.id.dailyPrize_btnClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				dismiss();
			}
		});
		
		// Dismiss when the root view is clicked
		getView().findViewById(R.id.dailyPrize_rootView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				dismiss();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Initialize the views
		populateViews();

		// ClickListeners
		setupClickListeners();

		// Achievement
		new AchievementTracker(getActivity()).unlock(9);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadCoinValues();
		
	}
	
	/**
	 * Day N pays N times the tier's hint price, e.g. price 10 gives 10, 20, 30, 40. An unknown
	 * tier leaves the price at 0, so every day pays 0.
	 */
	private static void loadCoinValues(){
		// Coins to win
				int tier = SoodexApp.getInt("sp056", 1);
				int price = 0;
				switch (tier){
				case 1: price = CostCalculator.getHintPrice(1, 1, 1); break;
				case 2: price = CostCalculator.getHintPrice(2, 1, 1); break;
				case 3: price = CostCalculator.getHintPrice(3, 1, 1); break;
				}
				day1Coins = 1 * price;
				day2Coins = 2 * price;
				day3Coins = 3 * price;
				day4Coins = 4 * price;
	}

	/**
	 * Claims the daily prize for the user and adds coins to his/her account.
	 * @return true if successful.
	 */
	public static boolean claimDailyPrize(boolean twiceDay4Prize){
		// Values are reloaded first so the reward matches the current tier, not a stale cache.
		try{
			// Coins to win
			loadCoinValues();
			// Calculate days
			int streakDay = calculateStreakDay();
			// Store new pref values
			SoodexApp.putInt("sp012", streakDay);
			// Must run after calculateStreakDay, which reads the old sp011. The stored timestamp
			// becomes the base for the next claim's delta.
			SoodexApp.putLong("sp011", SoodexApp.getLong("sp013", 0L));
			// Add coins and track
			CostCalculator.addReward(1, true, coinsForDay(streakDay));
			// Doubled prize: add the same amount again
			if (twiceDay4Prize) {
				// The doubled prize is a second reward of the same amount under a different first
				// argument, not a doubled single reward.
				CostCalculator.addReward(4, true, coinsForDay(streakDay));
			}
			
			// On day 4, set the flag if the requirement is not met yet.
			if (streakDay == 4 && !new TrophyDialog().isRequirementMet(5, 2))
				SoodexApp.putBool("sp046c", true);
				
			return true;
		} catch(Exception e){
			SoodexApp.reportError(e);
			// Preferences written before the failure are not rolled back.
			return false;
		}
	}
	
	/**
	 * Checks the time between the last claim and the current timestamp and returns the matching day.
	 * @return
	 * same day under 23 hours -- next day (max 4) in 23 to 46 hours -- day 1 over 46 hours
	 */
	public static int calculateStreakDay(){
		// 46 hours in minutes: past this the streak resets.
		long deadLimitMinutes = 60 * 46;
		// 23 hours in minutes: from this the streak goes on.
		long startLimitMinutes = 60 * 23;

		// Are we inside the limits?
		try{
			// Last time the prize was claimed
			long lastClaim = SoodexApp.getLong("sp011", 0L);
			// Timestamp compared against the last claim
			long rerunTimestamp = SoodexApp.getLong("sp013", 0L);
			// Current streak day
			int streakDay = SoodexApp.getInt("sp012", 0);
			// How much time between the previous claim and the new rerun?
			long deltaMinutes = (rerunTimestamp - lastClaim) / 60000L;
			// First claim: treat it as inside the limits, so it will add the +1
			if (lastClaim == 0 && rerunTimestamp > 0) deltaMinutes = startLimitMinutes;
			
			// Inside limits, everything is normal.
			if (deltaMinutes >= startLimitMinutes && deltaMinutes <= deadLimitMinutes){
				// Only a gap of 1380 to 2760 minutes advances the streak. For example, 1500
				// minutes after a day-2 claim gives day 3.
				streakDay++;
				// Limit this to four
				if (streakDay > 4) streakDay = 4;
			}
			// Outside limits, we restart next time.
			else if (deltaMinutes < startLimitMinutes){
				// do nothing, no coins and same countdown.
			}
			else if (deltaMinutes > deadLimitMinutes){
				// Start from day 1
				streakDay = 1;
			}
			// Under 23 hours, including a negative gap, the stored day comes back unchanged. With
			// nothing stored, that is 0, not 1.
			return streakDay;
		}
		catch(Exception e){
			SoodexApp.reportError(e);
		}
		// Any failure falls back to day 1.
		return 1;
	}
}
