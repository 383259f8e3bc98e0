package com.valtetor.hangman2.common.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;

public class RatingPrompt {

	/**
	 * Runs once per session. Offline sessions, and sessions after any answer, are not counted.
	 */
	public static void checkRatingPrompt(final Context context)
	{
		//Rating dialog prompt.
		//If the device has no network connection, we do nothing
		if (SoodexApp.isNetworkAvailable())
		{
			//If the player already answered the prompt, we do nothing
			int promptID = SoodexApp.getInt("sp001", 0);
			// sp001 holds the dialog answer: 1 later, 2 dislike, 3 declined, 4 rated. Any of them
			// stops all further counting and prompting.
			if (promptID > 0)
			{
				return;
			}

			//Register the session counter and the time of the first session
			long todayCount = SoodexApp.getLong("sp002", 0);
			todayCount++;
			SoodexApp.putLong("sp002", todayCount);

			// Written only while still 0, so the one-day window is measured from the first counted
			// session. 86400000 ms is 24 h: with the first session at T, a third session at T+23h
			// waits and one at T+24h shows the prompt.
			Long todayTime = SoodexApp.getLong("sp003", 0);
			if (todayTime == 0)
			{
				todayTime = System.currentTimeMillis();
				SoodexApp.putLong("sp003", todayTime);
			}

			//Should the dialog be displayed?
			//Condition is at least three sessions and one day passed since the first one.
			if (todayCount >= 3 &&
					System.currentTimeMillis() >= todayTime + 86400000L)
			{
				//All is ready to display the rating dialog
				boolean displayed = showRatingDialog(context);
				if (displayed == true)
				{
					//Remember that the dialog was displayed
					SoodexApp.ratingDialogShown = true;
				}
			}
		}
	}

	//Display a dialog prompting the player to rate the app.
	//It includes some logic to skip or delay the prompt.
	public static boolean showRatingDialog(final Context context)
	{
		//Returns true if the dialog is displayed, false otherwise.
		final Dialog dialog = new Dialog(context);
		SoodexApp.getLanguageManager().applyLocale(null);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title feature must be requested before setContentView adds content, or the window
		// rejects the request.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
		dialog.setContentView(R.layout.dialog_votar);

		Button_Soodex btno = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_GustaNo);
		btno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoodexApp.putInt("sp001", 2);
				dialog.dismiss();
			}
		});
		btno = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_GustaSi);
		btno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				//Show the step asking to vote
				LinearLayout layStep1 = (LinearLayout) dialog.findViewById(R.id.dialogVotar_lay_Step1);
				layStep1.setVisibility(View.GONE);
				LinearLayout layStep2 = (LinearLayout) dialog.findViewById(R.id.dialogVotar_lay_Step2);
				Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_left_in);
				layStep2.startAnimation(ani);
				layStep2.setVisibility(View.VISIBLE);
			}
		});
		btno = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_VotoSi);
		btno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				//Vote the app
				try
				{
					// The store app is tried first, then the web page. If both fail, the first
					// error is reported and sp001 keeps its value, so the prompt can come back.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SoodexApp.getAppPackage())));
				}
				catch (Exception anfe)
				{
					try
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://play.google.com/store/apps/details?id=" + SoodexApp.getAppPackage())));
					}
					catch (Exception exc)
					{
						SoodexApp.reportError(anfe);
						dialog.dismiss();
						return;
					}
				}

				//Mark the app as rated
				SoodexApp.putInt("sp001", 4);
				SoodexApp.putInt("sp004", 1);
				dialog.dismiss();
			}
		});
		btno = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_VotoLuego);
		btno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				//Postpone voting
				SoodexApp.putInt("sp001", 1);
				//Reset the session counter
				SoodexApp.putLong("sp002", 2);
				dialog.dismiss();
			}
		});
		btno = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_VotoNo);
		btno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				//Decline to vote
				SoodexApp.putInt("sp001", 3);
				dialog.dismiss();
			}
		});

		//Show the dialog
		try
		{
			// The count is raised before show(), so an attempt that throws is still counted. A
			// false return leaves SoodexApp.ratingDialogShown unchanged.
			int timesDisplayed = SoodexApp.getInt("sp004a", 0);
			timesDisplayed++;
			SoodexApp.putInt("sp004a", timesDisplayed);
			dialog.show();
			return true;
		}
		catch (Exception exc)
		{
			//Could not show the dialog
			SoodexApp.reportError(exc);
			return false;
		}
	}
}
