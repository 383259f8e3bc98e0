package com.valtetor.hangman2.common.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import app.hangman.store.LanguageManager;
import app.progress.GameStats;

import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.ads.consent.ConsentStatus;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.EditText_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import java.util.Locale;

public class ConfigurationFragment extends DialogFragment {

	private View rootView;
	private boolean pendingScrollToSelectedLanguage = false;
	Dialog wDialog = null;
	public boolean cambiarSincronizacion = false;

	View.OnClickListener languageClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			//Check if click is valid
			if (v.getTag() == null)
				return;
			
			SoodexApp.playClick();
			SoodexApp.getLanguageManager().setLanguage(null, v.getTag().toString());
			SoodexApp.getLanguageManager().setLanguage(getActivity(), v.getTag().toString());

			//Refresh languages
			updateLanguageSelection(false);
			
			//Close
			dismiss();
	 	}
	};

	private void initAdviceToggle() {
		ToggleButton btnConsejos = (ToggleButton) rootView
				.findViewById(R.id.config_btnConsejo);
		if (SoodexApp.getLanguageManager().isAdviceEnabled()) {
			btnConsejos.setChecked(SoodexApp.isTipsOn());
		} else {
			LinearLayout layConsejos = (LinearLayout) rootView
					.findViewById(R.id.config_layConsejo);
			layConsejos.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows are found by the code tag set in populateLanguageList, compared without case. If the
	 * list was never populated, findViewWithTag returns null and the row is skipped by the catch.
	 * Scrolling uses row.getTop(), which is only meaningful after layout; onViewCreated posts the call for
	 * that reason.
	 */
	private void updateLanguageSelection(boolean scrollToSelectedLanguage) {
		TableLayout tblLanguages = (TableLayout) rootView
				.findViewById(R.id.config_tblIdiomas);
		for (int i = 0; i < LanguageManager.languageCount; i++) {
			TableRow row;
			try {
				row = (TableRow) tblLanguages.findViewWithTag(LanguageManager.getCodeByIndex(i));
				if (SoodexApp.getLanguageManager().getLanguageCode()
						.equalsIgnoreCase(row.getTag().toString())) {
					SoodexApp.applyBackgroundPadded(R.drawable.frame_pink, row);
					((TextView_Soodex) row.findViewById(R.id.rowLanguage_tvDescription))
							.setTextColor(getResources().getColor(R.color.txtCargando_TextColor));
					if (scrollToSelectedLanguage) {
						rootView.findViewById(R.id.config_sv_idiomas)
								.scrollTo(0, row.getTop());
					}
				} else {
					SoodexApp.applyBackgroundPadded(R.drawable.frame_gray, row);
					((TextView_Soodex) row.findViewById(R.id.rowLanguage_tvDescription))
							.setTextColor(getResources().getColor(R.color.txtTexto_TextColor));
				}
			} catch (Exception ignored) {
			}
		}
		
		//Change UI language 
		Configuration conf = new Configuration(getResources().getConfiguration());
		conf.locale=new Locale(SoodexApp.getLanguageManager().getLanguageCode());
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Resources res = new Resources(getActivity().getAssets(), dm, conf);
		//Setting Language Title
		TextView_Soodex tv = (TextView_Soodex)rootView.findViewById(R.id.config_tv_IdiomaTitulo);
		tv.setText(res.getString(R.string.config_txtTituloIdioma));
		tv = (TextView_Soodex)rootView.findViewById(R.id.config_tv_IdiomaSeleccion);
		tv.setText(res.getString(R.string.config_txtSelIdioma));
	}
	
	private void updateNameDisplay()
	{
		//Player name
		EditText_Soodex etNombre = (EditText_Soodex) rootView.findViewById(R.id.configuracion_et_Nombre);
		TextView_Soodex tvNombre = (TextView_Soodex) rootView.findViewById(R.id.configuracion_tv_nombre);		
		// With an active identity the name is shown as read-only text instead of the editable
		// field.
		if (SoodexApp.getGameStats().getCurrentAccountId() != null)
		{
			//Show the name as read-only text
			etNombre.setVisibility(View.GONE);			
			tvNombre.setVisibility(View.VISIBLE);
		}
		else
		{
			etNombre.setVisibility(View.VISIBLE);			
			tvNombre.setVisibility(View.GONE);
		}
		if (SoodexApp.getGameStats().getFacebookId() == null)
		{
			rootView.findViewById(R.id.configuracion_btnLogin).setVisibility(View.GONE);
		}

		if (SoodexApp.getGameStats().hasPlayerName())
		{
			etNombre.setText(SoodexApp.getGameStats().getPlayerName());
			tvNombre.setText(SoodexApp.getGameStats().getPlayerName());
		}
	}

	private void initNotificationsCheckbox()
	{
		CheckBox chkNotifications = (CheckBox)rootView.findViewById(R.id.config_chkNotifications);
		// Default true: the click handler removes sp059 when checked instead of storing true, so a
		// missing key means enabled.
		chkNotifications.setChecked(SoodexApp.getBool("sp059", true));
	}

	private void showSyncChangeDialog()
	{
		try
		{
			wDialog = new Dialog(getActivity());
			SoodexApp.getLanguageManager().applyLocale(null);
			wDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			wDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			wDialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
			wDialog.setContentView(R.layout.dialog_warning);
			
			// The string must take exactly one format argument; a mismatch throws and ends in the
			// catch without showing the dialog. sp058c is 1 for Facebook and 2 for Google (see
			// updateSyncCheckboxes), so the text names the other provider, and Google when nothing
			// is set.
			String msg = getString(R.string.config_changeSyncAccount);
			int syncType = SoodexApp.getInt("sp058c", 0);
			if (syncType == 2)
			{
				msg = String.format(msg, getString(R.string.config_txtSyncFacebook));				
			}
			else
			{
				msg = String.format(msg, getString(R.string.config_txtSyncGoogle));				
			}
			TextView_Soodex Nick = (TextView_Soodex)wDialog.findViewById(R.id.DW_tvDescription);
			Nick.setText(msg);
			
			Button_Soodex btnYes = (Button_Soodex) wDialog.findViewById(R.id.DW_btnYes);
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					SoodexApp.playClick();
					
					//If switching to Facebook, reset the stats
					int syncType = SoodexApp.getInt("sp058c", 0);
					CheckBox chkSyncFB = (CheckBox) rootView.findViewById(R.id.config_chkSyncFacebook);
					CheckBox chkSyncGP = (CheckBox) rootView.findViewById(R.id.config_chkSyncGoogle);
					// The switch writes sp058c (1 Facebook, 2 Google). Only the switch to Facebook
					// resets the stats, before the Facebook name replaces the player name; the
					// refresh and sync below run for either provider.
					if (chkSyncFB.isChecked() && syncType != 1)
					{
						//Indicate we should synchronize to Facebook
						SoodexApp.putInt("sp058c", 1);
						SoodexApp.getGameStats().resetStats();
						
						//Take the player name from Facebook
						SoodexApp.getGameStats().setPlayerName(Profile.getCurrentProfile().getName());						
					}
					else if (chkSyncGP.isChecked() && syncType != 2)
					{
						//Indicate we should synchronize to Google
						SoodexApp.putInt("sp058c", 2);
					}
					
					//Refresh options menu
					((MainActivity)getActivity()).refreshMainContent();
					
					//Start synchronization
					((MainActivity)getActivity()).startSyncTask(true);
					
					//Close configuration dialog
					dismiss();
				}
			});
			
			Button_Soodex btnNo = (Button_Soodex) wDialog.findViewById(R.id.DW_btnNo);
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					SoodexApp.playClick();	
					// Clearing the flag lets the change button open the dialog again.
					cambiarSincronizacion = false;
					wDialog.dismiss();
				}
			});
			// Closed by the back key as well: the change button opens it again.
			wDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cambiarSincronizacion = false;
				}
			});
			
			wDialog.show();
		}
		catch (Exception exc1)
		{
			cambiarSincronizacion = false;
			SoodexApp.reportError(exc1);
		}
	}
	
	private void populateLanguageList() {
		//Write the languages structure
		TableLayout tblLanguages = (TableLayout) rootView
				.findViewById(R.id.config_tblIdiomas);
		// Cleared first so repeated calls do not add a second set of rows.
		tblLanguages.removeAllViewsInLayout();
		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		for (int i = 0; i < LanguageManager.languageCount; i++) {
			TableRow row = (TableRow) inflater.inflate(R.layout.row_language,
					tblLanguages, false);
			// A missing flag is ignored so the row is still added.
			try {
				ImageView ivbandera = (ImageView) row.findViewById(R.id.rowLanguage_ivFlag);
				ivbandera.setImageResource(LanguageManager.getFlagResId(i));
			} catch (Exception ignored) {
			}
			// This tag is what updateLanguageSelection and the click listener look rows up by.
			row.setTag(LanguageManager.getCodeByIndex(i));
			row.setOnClickListener(languageClickListener);
			
			//Change UI language 
			Configuration conf = new Configuration(getResources().getConfiguration());
			// Each row reads its name through Resources built for that row's locale, so every
			// language is listed in its own language.
			conf.locale = new Locale(LanguageManager.getCodeByIndex(i));
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			Resources res = new Resources(getActivity().getAssets(), dm, conf);
			//Setting Language Name
			TextView_Soodex tv = (TextView_Soodex)row.findViewById(R.id.rowLanguage_tvDescription);
			tv.setText(res.getString(R.string.config_txtIdiomaNombre));
			tv.setTag(LanguageManager.getCodeByIndex(i));
			
			tblLanguages.addView(row);
		}
	}
	
	private void setupListeners()
	{
		ToggleButton btnConsejos = (ToggleButton) rootView .findViewById(R.id.config_btnConsejo);
		btnConsejos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoodexApp.playClick();
				SoodexApp.setTipsOn(!SoodexApp.isTipsOn());
			}
		});
		
		
		Button_Soodex btnCerrar = (Button_Soodex) rootView.findViewById(R.id.config_btnCerrar);
		btnCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoodexApp.playClick();
				dismiss();
			}
		});
		
		//Logout
		Button_Soodex btnLogin = (Button_Soodex) rootView.findViewById(R.id.configuracion_btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoodexApp.playClick();
				((MainActivity)getActivity()).signOut();
			}
		});
		
		CheckBox chkNotifications = (CheckBox) rootView .findViewById(R.id.config_chkNotifications);
		chkNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoodexApp.playClick();
				CheckBox chk = (CheckBox) v;
				if (chk.isChecked())
				{
					//Default true, remove preference entry
					SoodexApp.removePref("sp059");
				}
				else
				{
					SoodexApp.putBool("sp059", false);
				}
			}
		});
		
		//Keyboard
		View etNombre = rootView.findViewById(R.id.configuracion_et_Nombre);
		// Returning false leaves the touch unconsumed, so the field still handles it normally
		// after becoming focusable.
		etNombre.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    v.setFocusable(true);
			    v.setFocusableInTouchMode(true);
			    return false;
			}
		});
		View chkFacebook = rootView.findViewById(R.id.config_chkSyncFacebook);
		chkFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoodexApp.playClick();
				CheckBox chkSyncFB = (CheckBox) v;
				// The two sync boxes act as a pair: checking one unchecks the other, and
				// unchecking the checked one re-checks it, so one always stays selected.
				if (chkSyncFB.isChecked())
				{
					//Uncheck Google
					((CheckBox) rootView.findViewById(R.id.config_chkSyncGoogle)).setChecked(false);

					//Enable option to change player accounts
					rootView.findViewById(R.id.configuracion_btnChangeSync).setEnabled(true);				
				}
				else
				{
					//At least one should be chosen
					((CheckBox) rootView.findViewById(R.id.config_chkSyncFacebook)).setChecked(true);
				}
			}
		});

		View chkGoogle = rootView.findViewById(R.id.config_chkSyncGoogle);
		chkGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoodexApp.playClick();
				CheckBox chkSync = (CheckBox) v;
				if (chkSync.isChecked())
				{
					//Uncheck Facebook
					((CheckBox) rootView.findViewById(R.id.config_chkSyncFacebook)).setChecked(false);

					//Enable option to change player accounts
					rootView.findViewById(R.id.configuracion_btnChangeSync).setEnabled(true);				
				}
				else
				{
					//At least one should be chosen
					((CheckBox) rootView.findViewById(R.id.config_chkSyncGoogle)).setChecked(true);
				}
			}
		});
		
		View btnChangeSync = rootView.findViewById(R.id.configuracion_btnChangeSync);
		btnChangeSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against opening a second confirmation on repeated taps; closing it with
				// No or the back key, or failing to open it, clears it.
				if (cambiarSincronizacion == false)
				{
					cambiarSincronizacion = true;
					SoodexApp.playClick();

					//Show dialog for confirming sync account change
					showSyncChangeDialog();
				}
			}
		});		
		
		// The consent section appears only once a consent timestamp has been stored.
		String sConsentTimestamp = SoodexApp.getPref("sp_cg014", null);
		if (sConsentTimestamp != null)
		{
			//Allow changing GDPR consent
			rootView.findViewById(R.id.config_layGPDR).setVisibility(View.VISIBLE);

			//Show the previous user consent
			int cValue = SoodexApp.getInt("sp_cg015", ConsentStatus.PERSONALIZED.ordinal());
			if (cValue == ConsentStatus.PERSONALIZED.ordinal())
			{
				//Personalized Ads
				((TextView_Soodex)rootView.findViewById(R.id.config_tvGPDRStatus)).setText(getString(R.string.GDPR_personalizedAds));
			}
			else
			{
				//Non-personalized Ads
				((TextView_Soodex)rootView.findViewById(R.id.config_tvGPDRStatus)).setText(getString(R.string.GDPR_nonPersonalizedAds));
			}

			//Show the previous consent timestamp
			((TextView_Soodex)rootView.findViewById(R.id.config_tvGPDRTimestamp)).setText(sConsentTimestamp);

			//Open again the consent form
			View btnConsent = rootView.findViewById(R.id.config_btnGPDRConsent);
			btnConsent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoodexApp.playClick();
					((MainActivity)getActivity()).reopenConsentForm();

					//Close configuration window
					dismiss();
				}
			});			
		}
		else
		{
			//Dont allow changing the consent
			rootView.findViewById(R.id.config_layGPDR).setVisibility(View.GONE);			
		}
	}
	
	private void updateSyncCheckboxes()
	{
		//Sync
		int syncType = SoodexApp.getInt("sp058c", 0);
		// A provider box is enabled only with a non-empty Facebook id or account key. A provider
		// that is selected but unavailable keeps its checked state and has its label painted red.
		if (SoodexApp.getGameStats().getFacebookId() != null && SoodexApp.getGameStats().getFacebookId().length() > 0)
		{
			rootView.findViewById(R.id.config_chkSyncFacebook).setEnabled(true);			
		}
		else
		{
			rootView.findViewById(R.id.config_chkSyncFacebook).setEnabled(false);			
			if (syncType == 1)
			{
				//Provider Facebook was selected, but it will not sync
				//Show in red so the player knows what is happening
				TextView tvFB = (TextView_Soodex) rootView.findViewById(R.id.config_tvSyncFacebook);
				tvFB.setTextColor(Color.RED);
			}
		}
		if (syncType == 1)
		{
			((CheckBox) rootView.findViewById(R.id.config_chkSyncFacebook)).setChecked(true);			
		}
		else
		{
			((CheckBox) rootView.findViewById(R.id.config_chkSyncFacebook)).setChecked(false);			
		}
		
		if (GameStats.getAccountKey() != null && GameStats.getAccountKey().length() > 0)
		{
			rootView.findViewById(R.id.config_chkSyncGoogle).setEnabled(true);
		}
		else
		{
			rootView.findViewById(R.id.config_chkSyncGoogle).setEnabled(false);			
			if (syncType == 2)
			{
				//Provider Google was selected, but it will not sync
				//Paint in red so the player knows what is happening
				TextView tvGP = (TextView_Soodex) rootView.findViewById(R.id.config_tvSyncGoogle);
				tvGP.setTextColor(Color.RED);
			}
		}
		if (syncType == 2)
		{
			((CheckBox) rootView.findViewById(R.id.config_chkSyncGoogle)).setChecked(true);			
		}
		else
		{
			((CheckBox) rootView.findViewById(R.id.config_chkSyncGoogle)).setChecked(false);			
		}
		
	}

	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When geometry has layed out, safe to scroll.
        if (pendingScrollToSelectedLanguage) {
            // Post a runnable to ensure geometry is done.
            view.post(new Runnable() {
                @Override
                public void run() {
                    updateLanguageSelection(true);
                }
            });
        }
    }

	public void showLayer(int layerID, boolean animate) {
		// Hide everything
		((LinearLayout) rootView.findViewById(R.id.configuracion_lay_idioma))
				.setVisibility(View.INVISIBLE);
		((LinearLayout) rootView.findViewById(R.id.configuracion_lay_principal))
				.setVisibility(View.INVISIBLE);
		LinearLayout laySelected;
		
		Animation ani = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ani_right_in2);
		// 2 selects the language layer; any other value selects the main layer with the left-in
		// animation.
		if (layerID == 2) {
			laySelected = (LinearLayout) rootView
					.findViewById(R.id.configuracion_lay_idioma);
		} else {
			ani = AnimationUtils.loadAnimation(getActivity(),
					R.anim.ani_left_in2);
			laySelected = (LinearLayout) rootView
					.findViewById(R.id.configuracion_lay_principal);
		}
		if (animate) {
			// The 500 ms duration replaces whatever the animation resource defines.
			ani.setDuration(500);
			laySelected.startAnimation(ani);
		}
		laySelected.setVisibility(View.VISIBLE);

		// Force update language selection
		if (layerID == 2)
			updateLanguageSelection(true);
	}

	public void refreshSettingsViews()
	{
		//Advice Toggle
		initAdviceToggle();

		//Notifications
		initNotificationsCheckbox();
		
		//Update name display
		updateNameDisplay();
		
		//Update Sync Checkboxes
		updateSyncCheckboxes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize the SDK before executing any other operations.
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		
		SoodexApp.getLanguageManager().applyLocale(null);

		rootView = inflater.inflate(R.layout.fragment_configuracion,
				container, false);
				
		//Initially show the main layer
		showLayer(0, false);
		
		//Setup listeners	
		setupListeners();
		
		refreshSettingsViews();

		//Check the menu layer to use
		SoodexApp.getLanguageManager().getLanguageCode();
		try {
			Bundle args = this.getArguments();
			if (args != null) {
				// A missing key unboxes null and throws; that error is reported and the main layer
				// stays. The list is filled before showLayer(2), because showLayer looks rows up
				// by tag. Values outside 0..2 are ignored.
				int layer = (int) args.get("layerID");
				if (layer == 2) {
					// Load the Languages Menu
					populateLanguageList();
					// Signal onViewCreated to scroll to selected language
					pendingScrollToSelectedLanguage = true;
				}
				if (layer >= 0 && layer <= 2) {
					showLayer(layer, false);
				}
			}
		} catch (Exception exc) {
			SoodexApp.reportError(exc);
		}

		//Remove title and show full screen
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_in);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//Save player name
		EditText etNombre = (EditText_Soodex) rootView .findViewById(R.id.configuracion_et_Nombre);
		// With an existing name the field is saved even when empty. Otherwise it is saved only
		// when non-empty and different from the usuario_sinNombre text.
		if (SoodexApp.getGameStats().hasPlayerName() || 
				(etNombre.getText().toString().length() > 0 && 
				!getText(R.string.usuario_sinNombre).toString().equals(etNombre.getText().toString())))
		{
			SoodexApp.getGameStats().setPlayerName(etNombre.getText().toString());
		}
		((MainActivity)getActivity()).restartForLanguage();
		
		//Release Memory
		try {
			// Dismisses a confirmation still open, and errors here are ignored so teardown
			// continues.
			if (wDialog != null)
				wDialog.dismiss();
		} catch (Exception ignored) {
		}
		try {
			SoodexApp.recycleView(rootView.findViewById(R.id.configuracion_rootView));
		} catch (Exception ex) {
		}
		System.gc();
	}
}
