/*
 * Runs the setup screen for a two-player challenge: player names and pictures, win counts, round
 * limit, starting coins, manual or automatic mode and the first-letter option. All of these values
 * are read from and written to the shared object returned by SoodexApp.getChallengeData().
 * onCreate inflates the layout, hides the main groups and wires the listeners; each onResume
 * reloads every widget through refreshSetup and animates the groups back in. The play button
 * validates and saves the form, then either opens a dialog where a secret word is typed (manual)
 * or launches PantallaJuego directly. A friend picker writes a name and id into whichever player
 * slot was last tapped.
 */
package com.valtetor.hangman2.game.gui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.common.images.ImageManager;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.EditText_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import app.progress.GameStats;

import java.util.regex.Pattern;

/**
 * Implements the friend-manager listener so a pick made in FriendManagerFragment comes back
 * through onFriendSelected.
 */
public class Desafio extends FragmentActivity implements FriendManagerFragment.FriendManagerListener {

    /**
     * Set by fbFriendPick_onClick from the tapped view's tag. onFriendSelected and
     * onActivityResult read it to choose which player slot receives the picked friend.
     */
    private boolean isPlayer2 = false;
    /**
     * These cached views are filled together by findViews and nulled by clearViews in onDestroy,
     * so callers check for null and look them up again.
     */
    private LinearLayout player1Layout;
    private LinearLayout player2Layout;
    private LinearLayout optionsLayout;
    private TextView_Soodex vsText;
    private Button_Soodex playButton;

    /**
     * Refreshes the picture of only the given player but both win counters. An id starting with
     * "g" is passed as a null profile id, so that player's picture view gets no id.
     */
    private void refreshPlayerInfo(boolean isPlayer2) {
        if (isPlayer2) {
			//Imagen Jugador 2
			String profilePic2 = SoodexApp.getChallengeData().getPlayerId(true);
			if (profilePic2 != null && profilePic2.startsWith("g"))
				((ProfilePictureView) findViewById(R.id.desafio_FBPic_J2)).setProfileId(null);
			else
				((ProfilePictureView) findViewById(R.id.desafio_FBPic_J2)).setProfileId(profilePic2);
		
		}
		else {
			//Imagen Jugador 1
			String profilePic1 = SoodexApp.getChallengeData().getPlayerId(false);
			if (profilePic1 != null && profilePic1.startsWith("g"))
				((ProfilePictureView) findViewById(R.id.desafio_FBPic_J1)).setProfileId(null);
			else
				((ProfilePictureView) findViewById(R.id.desafio_FBPic_J1)).setProfileId(profilePic1);
			
		}
		((TextView_Soodex) findViewById(R.id.desafio_tv_ganoJ1)).setText(String.valueOf(SoodexApp.getChallengeData().getScore(false)));
		((TextView_Soodex) findViewById(R.id.desafio_tv_ganoJ2)).setText(String.valueOf(SoodexApp.getChallengeData().getScore(true)));
	}

	/**
	 * The stored id is cleared before the name is set, so a typed name no longer keeps the picture
	 * of a friend picked earlier.
	 */
	private void savePlayerName(String name, boolean isPlayer2) {
		SoodexApp.getChallengeData().setPlayerId(null,isPlayer2);
		SoodexApp.getChallengeData().setPlayerName(name,isPlayer2);
		refreshPlayerInfo(isPlayer2);
	}

	private void clearViews() {
		player1Layout = null;
        player2Layout = null;
        optionsLayout =null;
        vsText = null;
        playButton= null;
	}
	
	private void hideViews() {
		
		// On the first call from onCreate the fields are still null, so the views are looked up
		// here. findViews assigns all five fields at once.
		if (player1Layout == null || player2Layout == null || vsText == null || playButton==null){
			findViews();
		}
		
		player1Layout.setVisibility(View.INVISIBLE);
		player2Layout.setVisibility(View.INVISIBLE);
		optionsLayout.setVisibility(View.INVISIBLE);
		vsText.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rounds the value only for the label. Progress 37 shows "30" and progress 9 shows "0".
	 * validateAndSave later parses this label, so the saved starting coins are the rounded value.
	 */
	private SeekBar.OnSeekBarChangeListener coinsListener = new SeekBar.OnSeekBarChangeListener() {		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			//Deja solo multiplos de 10
			int multipleOfTen = (10 * (progress/10));	
			((TextView_Soodex)findViewById(R.id.desafio_tvCoins)).setText(String.valueOf(multipleOfTen));
		}
	};
	
	/**
	 * The label is one more than the progress, so progress 0 shows 1 round. refreshSetup and
	 * setupListeners set progress to the round limit minus one to match.
	 */
	private SeekBar.OnSeekBarChangeListener roundsListener = new SeekBar.OnSeekBarChangeListener() {		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			((TextView_Soodex)findViewById(R.id.desafio_tvRounds)).setText(String.valueOf(progress+1));
		}
	};
	
	/**
	 * Checks each inserted character on its own against the pattern from resources. One failing
	 * character rejects the whole inserted chunk by returning an empty replacement. Returning null
	 * keeps the input as typed.
	 */
	InputFilter wordFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			String regexPattern = getString(R.string.patternWord);
			
			// A missing or empty pattern turns the filter off and accepts any input.
			if (regexPattern != null && regexPattern.length() >0 ){		
				for (int i = start; i < end; i++) {
				    String checkString = String.valueOf(source.charAt(i));
		            if (!Pattern.compile(regexPattern).matcher(checkString).matches()) {
				        return "";
				    }
				}
			}
			return null;
		}
	};	

	/**
	 * Every group is made VISIBLE right after its animation starts, so it stays shown once the
	 * animation ends. The options layout and the play button share one Animation instance and
	 * therefore move in together.
	 */
	private void animateViewsIn() {
		if (player1Layout == null || player2Layout == null || vsText == null || playButton==null){
			findViews();
		}
		
		Animation animJ1 = AnimationUtils.loadAnimation(this, R.anim.ani_left_in);		
		player1Layout.startAnimation(animJ1);
		player1Layout.setVisibility(View.VISIBLE);		

		Animation animJ2 = AnimationUtils.loadAnimation(this, R.anim.ani_right_in);		
		player2Layout.startAnimation(animJ2);
		player2Layout.setVisibility(View.VISIBLE);	
	
		Animation animVs = AnimationUtils.loadAnimation(this, R.anim.ani_scale_up);		
		vsText.startAnimation(animVs);
		vsText.setVisibility(View.VISIBLE);	
		
		Animation animOpts = AnimationUtils.loadAnimation(this, R.anim.ani_bottom_in);		
		optionsLayout.startAnimation(animOpts);
		optionsLayout.setVisibility(View.VISIBLE);
		
		playButton.startAnimation(animOpts);
		playButton.setVisibility(View.VISIBLE);
		
		Animation animStatus = AnimationUtils.loadAnimation(this, R.anim.ani_top_in);
    }
	

    
    /**
     * Builds the secret-word dialog. The label shows player 2's name. A failure while building the
     * dialog is reported and nothing is shown. A failure in show() is reported and the activity is
     * closed.
     */
    private void showWordDialog(){
    	
    	// Building and showing a dialog on an activity that is finishing is skipped.
    	if (isFinishing()){return;}
    	final Dialog dialog = new Dialog(this);

    	try {
	    	// Android requires requestFeature to be called before setContentView, so the no-title
	    	// flag is set first.
	    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			        
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
			
			dialog.setContentView(R.layout.dialog_ingreso_palabra);
	
			((TextView_Soodex) dialog.findViewById(R.id.ingresoPalabra_tv_jugadorTurno)).setText(SoodexApp.getChallengeData().getPlayerName(true));
			
			((Button_Soodex) dialog.findViewById(R.id.ingresoPalabra_btnCerrar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SoodexApp.playClick();
					dialog.dismiss();
				}
			});	
	
			((Button_Soodex) dialog.findViewById(R.id.ingresoPalabra_btnJugar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SoodexApp.playClick();
					if (validateWord((EditText_Soodex)dialog.findViewById(R.id.ingresoPalabra_ets_PalabraAdivinar))){
						// First-letter on gives difficulty 1 and off gives 2. The word is sent as
						// mode 3.
						int gamedifficulty = (SoodexApp.getChallengeData().isFirstLetter()==false)? 2 : 1;
						startGame(gamedifficulty,3,((EditText_Soodex)dialog.findViewById(R.id.ingresoPalabra_ets_PalabraAdivinar)).getText().toString());
						dialog.dismiss();
					}
				}
			});				
			
			final EditText wordInput = (EditText_Soodex) dialog.findViewById(R.id.ingresoPalabra_ets_PalabraAdivinar);
			// The check-mark image is shown only while the word field has focus.
			wordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					ImageView indicador = (ImageView) dialog.findViewById(R.id.ingresoPalabra_iv_textoChecked); 
					if (hasFocus){
						indicador.setVisibility(View.VISIBLE);
					} else {
						indicador.setVisibility(View.GONE);
					}						
				}
			});

			// The 20-character cap matches the upper bound in validateWord, while the character
			// check happens as the user types.
			wordInput.setFilters(new InputFilter[] { wordFilter ,new InputFilter.LengthFilter(20)});
			
    	} catch (Exception exw) {
    		SoodexApp.reportError(exw);
    		return;
    	}
    	
    	try {
    		dialog.show();
    	} catch (Exception exd ) {
    		SoodexApp.reportError(exd);
    		Desafio.this.finish();
    	}		
    }
    
	/**
	 * Checks run in order, and the first failure puts its error on the field, focuses it and
	 * returns false. The rules are a length of 4 to 20, no leading or trailing space, and no
	 * double space. For example "ab  cd" passes the length and edge checks but fails on the double
	 * space.
	 */
	private boolean validateWord(EditText_Soodex editword){
		
		String palabra = editword.getText().toString();		
		if (palabra.length()<4 || palabra.length()>20 ){
			editword.setError(getString(R.string.errmsg_LongitudIncorrecta));
			editword.requestFocus();
			return false;
		}
		
		// The length check above guarantees at least 4 characters, so taking the first and last
		// characters cannot go out of range.
		if (palabra.substring(0, 1).equalsIgnoreCase(" ")){
			editword.setError(getString(R.string.errmsg_PalabraInicioEspacio));
			editword.requestFocus();
			return false;
		}
		
		if (palabra.substring(palabra.length()-1, palabra.length()).equalsIgnoreCase(" ")){
			editword.setError(getString(R.string.errmsg_PalabraFinEspacio));
			editword.requestFocus();
			return false;
		}
		
		if (palabra.contains("  ")){
			editword.setError(getString(R.string.errmsg_PalabraEspacioDoble));
			editword.requestFocus();
			return false;
		}

		return true;
	}
	
	/**
	 * Looks up all five cached views at once. The other methods depend on this so that no field is
	 * left null.
	 */
	private void findViews() {
		player1Layout = (LinearLayout) this.findViewById(R.id.desafio_lay_DatosJ1);
        player2Layout = (LinearLayout) this.findViewById(R.id.desafio_lay_DatosJ2);
        optionsLayout = (LinearLayout) this.findViewById(R.id.desafio_lay_Opciones);
        vsText = (TextView_Soodex) this.findViewById(R.id.desafio_txt_Vs);
        playButton = (Button_Soodex) this.findViewById(R.id.desafio_btn_Jugar);		
	}
	
    /**
     * Redraws every setup widget from the challenge data. The whole body is inside one try, so any
     * exception is reported and the remaining widgets keep their old state.
     */
    protected void refreshSetup(){
    	try {
	    	//Imagen Jugador 1
	    	String profilePic1 = SoodexApp.getChallengeData().getPlayerId(false);
	    	if (profilePic1 != null ){
	    		// The player 1 id is compared with the GameStats account key. On a match, that
	    		// account's image is loaded into the other image view; otherwise the picture view
	    		// shows the id.
	    		if (profilePic1.equalsIgnoreCase(GameStats.getAccountKey()))
	    			ImageManager.create(this).loadImage((ImageView) findViewById(R.id.desafio_GPPic_J1), GameStats.getAccountUri());
	    		else
	    			((ProfilePictureView) findViewById(R.id.desafio_FBPic_J1)).setProfileId(profilePic1);
	    	
	    	} else {
	    		((ProfilePictureView) findViewById(R.id.desafio_FBPic_J1)).setProfileId(profilePic1);
	    	}
			
			//Imagen Jugador 2
			String profilePic2 = SoodexApp.getChallengeData().getPlayerId(true);
			if (profilePic2 != null && profilePic2.startsWith("g"))
				((ProfilePictureView) findViewById(R.id.desafio_FBPic_J2)).setProfileId(null);
			else
				((ProfilePictureView) findViewById(R.id.desafio_FBPic_J2)).setProfileId(profilePic2);
			
			((EditText_Soodex) findViewById(R.id.desafio_et_Jugador1)).setText(SoodexApp.getChallengeData().getPlayerName(false));
			((EditText_Soodex) findViewById(R.id.desafio_et_Jugador2)).setText(SoodexApp.getChallengeData().getPlayerName(true));
			((TextView_Soodex) findViewById(R.id.desafio_tv_ganoJ1)).setText(String.valueOf(SoodexApp.getChallengeData().getScore(false)));
			((TextView_Soodex) findViewById(R.id.desafio_tv_ganoJ2)).setText(String.valueOf(SoodexApp.getChallengeData().getScore(true)));
	
			//Setup Rondas
			int rondas = SoodexApp.getChallengeData().getRoundLimit();
			((TextView_Soodex) findViewById(R.id.desafio_tvRounds)).setText(String.valueOf(rondas));
			((SeekBar) findViewById(R.id.desafio_sbRounds)).setProgress(rondas-1);
			
			//Setup Fichas
			int fichas = SoodexApp.getChallengeData().getStartingCoins();
			((TextView_Soodex) findViewById(R.id.desafio_tvCoins)).setText(String.valueOf(fichas));			
			((SeekBar) findViewById(R.id.desafio_sbCoins)).setProgress(fichas);			
			
			//Setup Desafio / Manual
			((ToggleButton) findViewById(R.id.desafio_tb_DesafioManual)).setChecked(SoodexApp.getChallengeData().isManualChallenge());
			((ToggleButton) findViewById(R.id.desafio_tb_DesafioAutomatico)).setChecked(!SoodexApp.getChallengeData().isManualChallenge());
			((ToggleButton) findViewById(R.id.desafio_tb_FirstLetter)).setChecked(SoodexApp.getChallengeData().isFirstLetter());
			
			// In automatic mode the first-letter option is locked on, and that value is written
			// back to the challenge data as well as shown. Manual mode leaves the user's choice
			// editable.
			if (SoodexApp.getChallengeData().isManualChallenge()){
				findViewById(R.id.desafio_tb_FirstLetter).setEnabled(true);
			} else {
				findViewById(R.id.desafio_tb_FirstLetter).setEnabled(false);
				((ToggleButton) findViewById(R.id.desafio_tb_FirstLetter)).setChecked(true);
				SoodexApp.getChallengeData().setFirstLetter(true);
			}
							
		} catch (Exception ex){
			SoodexApp.reportError(ex);
		}
    }
    
	/**
	 * Asks before clearing the win history. Only the yes button resets the scores. It then calls
	 * refreshSetup so the counters redraw before the dialog closes.
	 */
	protected void showEraseConfirm() {
    	final Dialog confirm = new Dialog(this);

    	confirm.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		        
		confirm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		confirm.getWindow().setWindowAnimations(R.style.dialog_animation_in);
		
		confirm.setContentView(R.layout.dialog_si_no);

		((TextView) confirm.findViewById(R.id.dialogSiNo_tvDescripcion)).setText(getString(R.string.desafio_msgEliminarHistorial));
		((Button_Soodex) confirm.findViewById(R.id.dialog_btnSi)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				SoodexApp.getChallengeData().resetScores();
				refreshSetup();
				confirm.dismiss();	
			}
		});	
		
		((Button_Soodex) confirm.findViewById(R.id.dialog_btnNo)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				confirm.dismiss();
			}
		});
		
		confirm.show();

	}
	
    /**
     * Only a non-null word is added as "palabraEscondida". The language index, difficulty and mode
     * are added in every case. Mode 3 carries a typed word and mode 2 is the automatic game.
     */
    public void startGame(int gameDificulty, int mode, String customWord){
    	Intent juego = new Intent(Desafio.this, PantallaJuego.class);			

		if (customWord != null){
			juego.putExtra("palabraEscondida", customWord);
		}
		
		juego.putExtra("idiomaID", SoodexApp.getLanguageManager().getLanguageIndex());
		juego.putExtra("dificultad", gameDificulty);
		juego.putExtra("tipoPartida", mode);
		startActivity(juego);
    }
    
    @SuppressLint("NewApi")
	protected void setupListeners() {

    	//Jugador 1
    	EditText playerInputJ1 = (EditText) findViewById(R.id.desafio_et_Jugador1);
    	// Names are capped at 15 characters, the same limit validateAndSave enforces.
    	playerInputJ1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
		// A name is saved only when focus leaves the field and the text differs from the stored
		// name. This avoids clearing a picked friend's id when nothing was edited.
		playerInputJ1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String newName = ((EditText_Soodex)v).getText().toString();
					if (!newName.equals(SoodexApp.getChallengeData().getPlayerName(false)) )
						savePlayerName(newName,false);
				}
			}
		});

		//Jugador2
		EditText playerInputJ2 = (EditText) findViewById(R.id.desafio_et_Jugador2);
		playerInputJ2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
		playerInputJ2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String newName = ((EditText_Soodex)v).getText().toString();
					if (!newName.equals(SoodexApp.getChallengeData().getPlayerName(true)) )
						savePlayerName(newName,true);
				}
			}
		});

		//Seek bars
		SeekBar roundsSeek = ((SeekBar) findViewById(R.id.desafio_sbRounds));
		// Progress is set before the listener is attached, so this does not rewrite the label.
		// refreshSetup in onResume fills the labels afterwards.
		roundsSeek.setProgress(SoodexApp.getChallengeData().getRoundLimit()-1);
		roundsSeek.setOnSeekBarChangeListener(roundsListener);
		
		SeekBar coinsSeek = ((SeekBar) findViewById(R.id.desafio_sbCoins));
		coinsSeek.setProgress(SoodexApp.getChallengeData().getStartingCoins());
		coinsSeek.incrementProgressBy(10);
		// The coins listener is attached after the initial progress changes, so those changes do
		// not update the label here.
		coinsSeek.setOnSeekBarChangeListener(coinsListener);

		// The toggle writes its state straight to the challenge data, with no separate save step.
		findViewById(R.id.desafio_tb_FirstLetter).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				SoodexApp.getChallengeData().setFirstLetter(((ToggleButton)v).isChecked());
			}
		});
    }
    
    /**
     * Validates player 1 and then player 2: each name must be 1 to 15 characters. A changed name
     * is saved as soon as it passes. As a result, player 1 may already be saved when player 2
     * fails and false is returned.
     */
    protected boolean  validateAndSave() {
    	EditText_Soodex playerInputJ1 = (EditText_Soodex) findViewById(R.id.desafio_et_Jugador1);
		String newName = playerInputJ1.getText().toString();
		if (newName.length() == 0) {
			playerInputJ1.setError(getString(R.string.errmsg_TextoVacio));
			playerInputJ1.requestFocus();
			return false;
		}
		
		if (newName.length() > 15) {
			playerInputJ1.setError(getString(R.string.errmsg_LongitudNombreMax));
			playerInputJ1.requestFocus();
			return false;
		} else if (!newName.equals(SoodexApp.getChallengeData().getPlayerName(false)) ){
			savePlayerName(newName,false);
		}

		EditText_Soodex playerInputJ2 = (EditText_Soodex) findViewById(R.id.desafio_et_Jugador2);
		newName = playerInputJ2.getText().toString();

		if (newName.length() == 0) {
			playerInputJ2.setError(getString(R.string.errmsg_TextoVacio));
			playerInputJ2.requestFocus();
			return false;
		}
		
		if (newName.length() > 15) {
			playerInputJ2.setError(getString(R.string.errmsg_LongitudNombreMax));
			playerInputJ2.requestFocus();
			return false;
		} else if (!newName.equals(SoodexApp.getChallengeData().getPlayerName(true)) )
			savePlayerName(newName,true);

		//Guarda configuración
		SoodexApp.getChallengeData().setRoundLimit(Integer.valueOf(((TextView_Soodex)findViewById(R.id.desafio_tvRounds)).getText().toString()));
		// Round limit and coins are parsed from the labels rather than the seek bars, so the coins
		// value is the one already rounded to a multiple of ten. savePreferences then stores the
		// whole configuration.
		SoodexApp.getChallengeData().setStartingCoins(Integer.valueOf(((TextView_Soodex)findViewById(R.id.desafio_tvCoins)).getText().toString()));
		SoodexApp.getChallengeData().savePreferences();
		return true;
	}
	
    //Click Handlers
    public void layout_onClick(View view) {}
	public void dummy_onClick(View view) {}
    /**
     * The mode toggle is stored before validation, so it is kept even if the form is rejected. A
     * valid form then opens the word dialog in manual mode, or starts an automatic game with
     * difficulty 1, mode 2 and no word.
     */
    public void btnJugar_onClick (View view) {
    	boolean isChallenge = false;
    	SoodexApp.playClick();
    	isChallenge = ((ToggleButton) findViewById(R.id.desafio_tb_DesafioManual)).isChecked();
    	SoodexApp.getChallengeData().setManualChallenge(isChallenge);
    	
    	if (validateAndSave()){
    		if (isChallenge) {
    			showWordDialog();
    		} else {
    			startGame(1, 2, null);
    	    }
    	}    	
    }
	public void btnSetupErase_onClick (View view) {
		SoodexApp.playClick();
		showEraseConfirm();
	}
	/**
	 * Resets both players and redraws the form from the reset data.
	 */
	public void btnSetupRecycle_onClick (View view) {
		SoodexApp.playClick();
		SoodexApp.getChallengeData().resetPlayers();
		refreshSetup();
	}
	
	/**
	 * Writes the picked friend into the slot chosen by the last fbFriendPick_onClick, then redraws
	 * everything.
	 */
	@Override
	public void onFriendSelected(String id, String name) {
		SoodexApp.getChallengeData().setPlayerName(name,isPlayer2);
		SoodexApp.getChallengeData().setPlayerId(id,isPlayer2);
		refreshSetup();
	}
	
	//Para recibir la selección del boton FriendPick
	public void fbFriendPick_onClick(View view) {
		// A tag of "2" selects player 2, and any other tag selects player 1.
		isPlayer2 = false;
		if (view.getTag().equals("2")){
			isPlayer2 = true;
		}
		SoodexApp.playClick();
        // The picker opens only when Facebook is connected. Any existing fragment tagged "fsm" is
        // removed in the same transaction, so two pickers are not stacked.
        if (((SoodexApp) getApplication()).isFacebookConnected()) {
			FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("fsm");
			if (prev != null) {
				fm.remove(prev);
			}

			fm.addToBackStack(null);
			FriendManagerFragment friendFragment = new FriendManagerFragment();
			Bundle args = new Bundle();
			args.putInt("listType", FriendManagerFragment.ALL_FRIENDS_LIST_TYPE);					
			friendFragment.setArguments(args);
			try {
				friendFragment.show(fm, "fsm");
				fm.commit();
			} catch (Exception fragException){}			
		}
	}
	
	//Recibe respuesta de FriendManager
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled here. Other codes go to the superclass.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null ) {

				String id = null, name = null;
		    	try {
		    		id = data.getExtras().getString("id");
		    		name = data.getExtras().getString("name");
		    	} catch (Exception exc) {
		    		return;
		    	}
		    	// The slot is updated only when both id and name are non-empty. No redraw happens
		    	// here because onResume runs next and calls refreshSetup.
		    	if (id != null && id.length() >0 && name!=null && name.length() >0 ){
		    		SoodexApp.getChallengeData().setPlayerName(name,isPlayer2);
		    		SoodexApp.getChallengeData().setPlayerId(id,isPlayer2);
		    	}
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The Facebook SDK is initialized before the layout containing the profile picture views
		// is inflated. The locale is applied before setContentView so the inflated text uses it.
		// hideViews leaves the groups invisible for the animation in onResume.
		super.onCreate(savedInstanceState);

		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(getApplicationContext());

		SoodexApp.getLanguageManager().applyLocale(null);
		setContentView(R.layout.activity_desafio);

		hideViews();
		setupListeners();
    }
      
	@Override
	protected void onDestroy() {
		// Drops the cached view references and recycles the root view. Any failure while recycling
		// is ignored.
		super.onDestroy();
		clearViews();
		try {
			SoodexApp.recycleView(findViewById(R.id.desafio_rootView));
		} catch (Exception ex){}
		System.gc();
	}	
    
    @Override
  	public void onResume() {
  		// Reloads the form every time the screen returns, for example after a game or the friend
  		// picker, and then replays the entrance animations.
  		super.onResume();  		
		SoodexApp.trackScreen(Desafio.class.getSimpleName());
		refreshSetup();
		animateViewsIn();
  	}

	/**
	 * Makes the manual and automatic toggles act as a pair: the tapped one is forced checked and
	 * the other is unchecked. Tag "M" unlocks the first-letter option. Any other tag locks it on
	 * and stores true. The mode itself is saved only when play is pressed.
	 */
	public void tipoDesafio_onClick(View view) {
		SoodexApp.playClick();
		ToggleButton selected;
		((ToggleButton)view).setChecked(true);
		if (view.getTag().equals("M")){
			selected = (ToggleButton) findViewById(R.id.desafio_tb_DesafioAutomatico);
			findViewById(R.id.desafio_tb_FirstLetter).setEnabled(true);
		}
		else {
			selected = (ToggleButton) findViewById(R.id.desafio_tb_DesafioManual);
			findViewById(R.id.desafio_tb_FirstLetter).setEnabled(false);
			((ToggleButton) findViewById(R.id.desafio_tb_FirstLetter)).setChecked(true);
			SoodexApp.getChallengeData().setFirstLetter(true);
		}
	
		selected.setChecked(false);
	}

}
