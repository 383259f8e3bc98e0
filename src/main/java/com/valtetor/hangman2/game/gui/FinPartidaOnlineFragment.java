package com.valtetor.hangman2.game.gui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import app.game.VersusGameState;
import app.game.WordPicker;
import app.util.MiscUtils;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

public class FinPartidaOnlineFragment extends Fragment {

	// Media
	private MediaPlayer mediaPlayer;	
	
	// Fragment stuff
	private View rootView;
	FinPartidaOnlineListener listener;
	private final int[] j1ResultIds = { R.id.finDesafioOnline_j1_r1, R.id.finDesafioOnline_j1_r2, 
										R.id.finDesafioOnline_j1_r3, R.id.finDesafioOnline_j1_r4, R.id.finDesafioOnline_j1_r5, 
										R.id.finDesafioOnline_j1_r6, R.id.finDesafioOnline_j1_r7, R.id.finDesafioOnline_j1_r8, 
										R.id.finDesafioOnline_j1_r9, R.id.finDesafioOnline_j1_final };
	private final int[] wordResultIds = {R.id.finDesafioOnline_word_r1, R.id.finDesafioOnline_word_r2, R.id.finDesafioOnline_word_r3, 
										R.id.finDesafioOnline_word_r4, R.id.finDesafioOnline_word_r5, R.id.finDesafioOnline_word_r6, 
										R.id.finDesafioOnline_word_r7, R.id.finDesafioOnline_word_r8, R.id.finDesafioOnline_word_r9 };
	private final int[] j2ResultIds = { R.id.finDesafioOnline_j2_r1, R.id.finDesafioOnline_j2_r2, 
										R.id.finDesafioOnline_j2_r3, R.id.finDesafioOnline_j2_r4, R.id.finDesafioOnline_j2_r5, 
										R.id.finDesafioOnline_j2_r6, R.id.finDesafioOnline_j2_r7, R.id.finDesafioOnline_j2_r8, 
										R.id.finDesafioOnline_j2_r9, R.id.finDesafioOnline_j2_final };
	// Others       
    private boolean waitingForOpponent = false;
	private VersusGameState match = new VersusGameState();
	/**
	 * Makes onResume render the results only once per fragment instance, so the sound and
	 * animation do not repeat after a pause.
	 */
	private boolean resultsShown = false;									
	// =================================================================================================================
	// Activity implementation (listener to notify hosting activity)
	// =================================================================================================================
	public interface FinPartidaOnlineListener {
		public void onNextRequested(boolean isWaitingForOpponent);
		public void onViewReady();
	}
	// =================================================================================================================
	// Fragment BUTTONS SELECTION. Here it's setup what to do when a button is selected, calling
	// the onNextRequested method of the hosting activity.
	// =================================================================================================================
	private void setupNextButton() {
		final Button_Soodex button1 = (Button_Soodex) rootView.findViewById(R.id.finDesafioOnline_btnNext);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoodexApp.playClick();
				try {
					listener.onNextRequested(waitingForOpponent);
				} catch (Exception e){
					SoodexApp.reportError(e);
				}
			}
		});
	}
	// =================================================================================================================
	// OTHER UTILITY METHODS.
	// =================================================================================================================
	//
	// Plays win/lose sound according to match result.
	//
    private void playResultSound() {
    	if (SoodexApp.isSoundOn() && match!=null && match.winner!=null) {
			// Picks the sound by comparing the winner with this device's own profile id.
			if ( SoodexApp.getGameStats().getCurrentAccountId().equals(match.winner) ) mediaPlayer = MediaPlayer.create(((SoodexApp)getActivity().getApplication()).getCurrentContext(), R.raw.won);
			else mediaPlayer = MediaPlayer.create(((SoodexApp)getActivity().getApplication()).getCurrentContext(), R.raw.lost);
			// Releases the player once playback finishes. onDestroyView releases it again, inside
			// a try.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			try {mediaPlayer.start();} catch (Exception e) {}
		}
    }
    //
	// Render match results.
	//
	private void showResults() {
    	// Local vars
		int i; 
		// Running totals shown in the final cell of each column.
		int jgadorTotal = 0;
		int jdesafTotal = 0;
		int[] jgadorRes = new int[9];
		int[] wordList = new int[9];
		int[] jdesafRes = new int[9];
		// Round number in which player one plays result slot i. Rounds come in blocks of six:
		// three for player one, then the same three words for player two.
		int[] jugandoJgadores = {1,2,3,7,8,9,13,14,15}; 
		// Round number in which player two plays result slot i. It is always three rounds after
		// player one's round for the same slot.
		int[] jugandoJdesafio = {4,5,6,10,11,12,16,17,18}; 
		WordPicker wordPicker = new WordPicker();
		String[] palabra = new String[3];
		String ww = getString(R.string.finPartidaOnline_wordUnknown);
		String sc = getString(R.string.finPartidaOnline_scoreUnknown);
		int color = getResources().getColor(R.color.txtTexto_TextColor_light);
		String texto;
		// Prepare data
		if (match == null){
			// Used only if match was cleared. It reloads the stored game before the result strings
			// are parsed.
			match = new VersusGameState();
			match.loadGame();
		}
		// Si , llenamos el arreglo de resultados con los resultados de c/u de las rondas
		MiscUtils.parseIntArray(match.player1Results, jgadorRes);
		MiscUtils.parseIntArray(match.wordList, wordList);
		MiscUtils.parseIntArray(match.player2Results, jdesafRes);
		// Maximum round played
		int maxRnd = match.round - 1;
		// Llenar nombres en resultados 
		String p1Id = match.player1Profile;
		// Ids starting with "g" get a null profile id, so the view shows its default picture.
		if (p1Id!=null && p1Id.startsWith("g")){
			((ProfilePictureView)rootView.findViewById(R.id.finDesafioOnline_fbj1)).setProfileId(null);
		} else {
			((ProfilePictureView)rootView.findViewById(R.id.finDesafioOnline_fbj1)).setProfileId(p1Id); 
		}		
		String p2Id = match.player2Profile;
		// A "bot" profile keeps its picture id, with the "bot" prefix removed, only after round 4
		// or when the id is longer than six characters. Otherwise it gets no picture.
		if (p2Id!=null && p2Id.startsWith("bot") && (match.round>4 || match.player2Profile.length()>6)){
			p2Id = match.player2Profile.substring(3);
		} else if (p2Id!=null && p2Id.startsWith("bot")){
			p2Id = null;
		}
		if (p2Id!=null && p2Id.startsWith("g")){
			((ProfilePictureView)rootView.findViewById(R.id.finDesafioOnline_fbj2)).setProfileId(null);
		} else {
			((ProfilePictureView)rootView.findViewById(R.id.finDesafioOnline_fbj2)).setProfileId(p2Id);
		}
		// Determine if I am player one.
		boolean imPlayerOne = match.player1Profile.equals(SoodexApp.getGameStats().getCurrentAccountId());
		// If it is not my turn, I am waiting for the opponent.
		String myTurn = match.getCurrentProfile();
		// The next button forwards this flag. It is only ever set to true here and never cleared.
		if (myTurn==null || !myTurn.equals(SoodexApp.getGameStats().getCurrentAccountId())) waitingForOpponent = true;
		// Stops before the last element, because index 9 of j1ResultIds and j2ResultIds holds the
		// totals, not a round.
		for ( i = 0 ; i < j1ResultIds.length-1 ; i++) {
			//
			// Track if current player plays this round
			//
			if ( (imPlayerOne && maxRnd >= jugandoJgadores[i]) || (!imPlayerOne && maxRnd >= jugandoJdesafio[i]) ){
				//
				// *** YES player plays this round ***
				// ===================================
				// Extract word score
				texto = String.valueOf(jgadorRes[i]);
				if (texto == null) texto = sc;
				// Track total score
				jgadorTotal += jgadorRes[i];
				// Word entry for this round
				palabra = wordPicker.getWordEntry(getRoundSlot(i), match.languageId, wordList[i]);
				if (palabra[1] == null) palabra[1]=null;
			//
			// Track if current opponent plays this round
			//
			} else if ( !imPlayerOne && maxRnd >= jugandoJgadores[i] ){
				// *** YES opponent plays this round ***
				// =====================================
				// Set word promise
				palabra[1] = ww; 
				// Set score promise
				texto = sc;
			} else {
				// *** NONE of the players play this round ***
				// ===========================================
				texto = null;
				palabra[1] = null;
			}
			// Set score
			if (texto != null){
				((TextView_Soodex)rootView.findViewById(j1ResultIds[i])).setText(texto);
				((TextView_Soodex)rootView.findViewById(j1ResultIds[i])).setTextColor(color);
			}
			//
			// Word
			//
			if (palabra[1] != null){
				((TextView_Soodex)rootView.findViewById(wordResultIds[i])).setText(palabra[1]);
				((TextView_Soodex)rootView.findViewById(wordResultIds[i])).setTextColor(color);
			}
			//
			// JUGADOR 2
			//
			texto = null;
			// Player two's score is shown as soon as that round is played, whichever side the
			// viewer is on.
			if ( maxRnd >= jugandoJdesafio[i] ) {
				//Extract word score
				texto = String.valueOf(jdesafRes[i]);
				jdesafTotal += jdesafRes[i]; 
				((TextView_Soodex)rootView.findViewById(j2ResultIds[i])).setTextColor(color);
			}
			if (texto != null) ((TextView_Soodex)rootView.findViewById(j2ResultIds[i])).setText(texto);
		}
		// Set player totals 
		((TextView_Soodex)rootView.findViewById(j1ResultIds[9])).setText(String.valueOf(jgadorTotal));
		((TextView_Soodex)rootView.findViewById(j2ResultIds[9])).setText(String.valueOf(jdesafTotal));		
		// Animate results
		animateResults(false); 
		// Match completed... then present final result and earned coins...
		if (match.status==20) {
			// Mostrar score final final .. y ganador...
			String r="";
			String c1=r;
			String c2=r;
			if (match.winner!=null){
				r = (match.winner.equals(SoodexApp.getGameStats().getCurrentAccountId()) ? getString(R.string.finPartida_Gano) : getString(R.string.finPartida_Perdio) );
				// The winner earns 200 coins and the loser 50. c1 always belongs to the player-one
				// column.
				if ( match.player1Profile.equals(match.winner) ){
					c1="+"+String.valueOf(200);
					c2="+"+String.valueOf(50);
				} else {
					c1="+"+String.valueOf(50);
					c2="+"+String.valueOf(200);
				}
			} else {
				r=getString(R.string.finPartidaOnline_draw);
				// A null winner means a draw, and both players earn 100.
				c1="+"+String.valueOf(100);
				c2=c1; // in case of draw, player one and two earn same points
			}
			// Set player1 & player2 layouts
			getView().findViewById(R.id.finDesafioOnline_tvVs).setVisibility(View.GONE);
			getView().findViewById(R.id.finDesafioOnline_tvFinalResult).setVisibility(View.VISIBLE);
			((TextView_Soodex)getView().findViewById(R.id.finDesafioOnline_tvFinalResult)).setText(r);
			((TextView_Soodex)getView().findViewById(R.id.finDesafioOnline_j1_coins)).setText(c1);
			((TextView_Soodex)getView().findViewById(R.id.finDesafioOnline_j2_coins)).setText(c2);
			// Make this layouts visible
			getView().findViewById(R.id.finDesafioOnline_layCoinsJ1).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.finDesafioOnline_layCoinsJ2).setVisibility(View.VISIBLE);
			// Sound
			playResultSound();
		}
		// Show results only once
		resultsShown = true;
	}
	//
	// Apply a transition animation to results table: player one's column from the left, player two's column from the right.
	//
	private void animateResults(boolean in){
		Animation animation_right = null;
		Animation animation_left = null;
		animation_right = AnimationUtils.loadAnimation(getActivity(), in ? R.anim.ani_right_in2 : R.anim.ani_right_in2);
		animation_left = AnimationUtils.loadAnimation(getActivity(), in ? R.anim.ani_left_in2 : R.anim.ani_left_in2);
		
		try{
			// Covers all ten cells, including the totals. Each cell is hidden, animated and then
			// made visible again.
			for (int i = 0 ; i < j1ResultIds.length ; i++){
				rootView.findViewById(j1ResultIds[i]).setVisibility(View.INVISIBLE);
				rootView.findViewById(j1ResultIds[i]).startAnimation(animation_left);
				rootView.findViewById(j1ResultIds[i]).setVisibility(View.VISIBLE);		
				rootView.findViewById(j2ResultIds[i]).setVisibility(View.INVISIBLE);
				rootView.findViewById(j2ResultIds[i]).startAnimation(animation_right);
				rootView.findViewById(j2ResultIds[i]).setVisibility(View.VISIBLE);
			}
		} catch (Exception e){}
	}
    //
    // Pause mediaPlayer while removed from forefront
    //
	@Override
    public void onPause() {
    	super.onPause();
		// Throws if no sound was ever created, because mediaPlayer is still null. The exception is
		// swallowed.
		try {mediaPlayer.pause();} catch (Exception e) {}
    }
    //
    // Show results when the fragment is resumed.
    //
    @Override
    public void onResume() {
    	super.onResume();
		// Only perform if not previously shown
		if ( !resultsShown ) showResults();
    }
	//
	// Save the match state.
	//
	@Override 
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreate, or a restored fragment loses match
		// data.
		outState.putInt("desafioID", match.gameId);
		outState.putInt("idiomaID", match.languageId);
		outState.putString("wordList", match.wordList);
		outState.putInt("round", match.round);
		outState.putInt("estado", match.status);
		outState.putString("j1Profile", match.player1Profile);
		outState.putString("j1Results", match.player1Results);
		outState.putString("j2Profile", match.player2Profile);
		outState.putString("j2Results", match.player2Results);
		outState.putString("winner", match.winner);
	}
	//
	// Hosting activity must implement Listener. This method executes when fragment is attached. Needed to initialize the listener interface.
	//
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement FinPartidaOnlineListener. Any other host fails with
			// a descriptive ClassCastException.
			listener = (FinPartidaOnlineListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FinPartidaOnline_Listener");
		}
	}
	//
	// Fragment onCreate initializes the Facebook SDK and loads the match details. Do NOT set content here.
	//
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//
		// Prepare environment
		//
        if (!FacebookSdk.isInitialized()){
        	// Make sure the Facebook SDK is initialized.
        	FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
		//
		// Load match details either from the saved state or from the fragment arguments
		//
        Bundle args = savedInstanceState;
        // Saved state takes precedence over the fragment arguments. Both use the same keys.
        if (args == null) args = getArguments();
		match.gameId = args.getInt("desafioID");
		match.languageId = args.getInt("idiomaID");
		match.wordList = args.getString("wordList");
		match.round = args.getInt("round");
		match.status = args.getInt("estado");
		match.player1Profile = args.getString("j1Profile");
		match.player1Results = args.getString("j1Results");
		match.player2Profile = args.getString("j2Profile");
		match.player2Results = args.getString("j2Results");
		match.winner = args.getString("winner");
	}
	//
	// Fragment onCreateView to inflate layout and return it. Executed when fragment manager needs to create the fragment's UI
	//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoodexApp.getLanguageManager().applyLocale(null);
		//
		// Inflate the main layout for this fragment
		//
		rootView = inflater.inflate(R.layout.fragment_fin_partida_online, container, false);
		//
		// Setup buttons listeners
		//
		setupNextButton();
		// 
		// Prevent notifications bar to show. 
		//
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//
		// Notify the hosting activity that the view is ready. 
		//
		listener.onViewReady();
		//
		// Return GUI
		//
		return rootView;
	}
    //
    // Release media
    //
	@Override
    public void onDestroyView() {
		super.onDestroyView();
		// mediaPlayer is null when no result sound was played, and the try absorbs that case.
		try {mediaPlayer.release();} catch (Exception e) {}
		try {SoodexApp.recycleView( rootView.findViewById(R.id.finDesafioOnline_rootView) );} catch (Exception e) {}
		java.lang.System.gc();
	}
    //
	// Get round SLOT from round number
	//
	private int getRoundSlot(int i) {
		// Maps result index to word slot: indexes 0 to 2 give 1, 3 to 5 give 2, and 6 to 8 give 3.
		return (i<=2) ? 1 : ( (i>2 && i<6) ? 2 : 3 );
	}	
}
