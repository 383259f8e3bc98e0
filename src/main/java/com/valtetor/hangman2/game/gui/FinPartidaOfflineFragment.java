/*
 * Shows the end-of-round score table for an offline two-player challenge and lets the players go
 * on to the next round. Match state comes in as a Bundle (the arguments on first creation, the
 * saved state after recreation) and is loaded into a RoundState in onCreate; onSaveInstanceState
 * writes the same keys back. onResume draws the table once, guarded by resultsShown, then animates
 * the score cells and, when the challenge is over, marks the winner or a tie and plays a sound.
 * The next button either calls the host activity's listener directly or, in a manual challenge
 * still in progress, opens a dialog where the next word is typed, filtered and validated before it
 * is passed on.
 */
package com.valtetor.hangman2.game.gui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.EditText_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import app.game.RoundState;
import app.util.MiscUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinPartidaOfflineFragment extends Fragment {

	/**
	 * Set from the host activity in onAttach; onCreateView calls onReady on it, so attachment must
	 * come first.
	 */
	FinPartidaOfflineListener listener;
	/**
	 * A new player is created for each win; its completion listener releases it, and onDestroyView
	 * releases it again with errors ignored.
	 */
	private MediaPlayer wonSound;
	/**
	 * Created on first use and reused for every click until onDestroyView releases and nulls it.
	 */
	private MediaPlayer clickSound;

	private View rootView;
	/**
	 * Ten entries: nine round cells and the final total at index 9. The showResults loop stops at
	 * length - 1, so index 9 only ever receives the sum. The word and row arrays have nine
	 * entries, one per round row.
	 */
	private final int player1ScoreIds[] = {R.id.finDesafioOffline_j1_r1, R.id.finDesafioOffline_j1_r2, R.id.finDesafioOffline_j1_r3, R.id.finDesafioOffline_j1_r4, R.id.finDesafioOffline_j1_r5, R.id.finDesafioOffline_j1_r6, R.id.finDesafioOffline_j1_r7, R.id.finDesafioOffline_j1_r8, R.id.finDesafioOffline_j1_r9, R.id.finDesafioOffline_j1_final};
	private final int player1WordIds[] = {R.id.finDesafioOffline_word_r1, R.id.finDesafioOffline_word_r2, R.id.finDesafioOffline_word_r3, R.id.finDesafioOffline_word_r4, R.id.finDesafioOffline_word_r5, R.id.finDesafioOffline_word_r6, R.id.finDesafioOffline_word_r7, R.id.finDesafioOffline_word_r8, R.id.finDesafioOffline_word_r9};
	private final int player2WordIds[] = {R.id.finDesafioOffline_word_r1b, R.id.finDesafioOffline_word_r2b, R.id.finDesafioOffline_word_r3b, R.id.finDesafioOffline_word_r4b, R.id.finDesafioOffline_word_r5b, R.id.finDesafioOffline_word_r6b, R.id.finDesafioOffline_word_r7b, R.id.finDesafioOffline_word_r8b, R.id.finDesafioOffline_word_r9b};
	private final int player2ScoreIds[] = {R.id.finDesafioOffline_j2_r1, R.id.finDesafioOffline_j2_r2, R.id.finDesafioOffline_j2_r3, R.id.finDesafioOffline_j2_r4, R.id.finDesafioOffline_j2_r5, R.id.finDesafioOffline_j2_r6, R.id.finDesafioOffline_j2_r7, R.id.finDesafioOffline_j2_r8, R.id.finDesafioOffline_j2_r9, R.id.finDesafioOffline_j2_final};
	private final int rowIds[] = {R.id.finDesafioOffline_row1, R.id.finDesafioOffline_row2, R.id.finDesafioOffline_row3, R.id.finDesafioOffline_row4, R.id.finDesafioOffline_row5, R.id.finDesafioOffline_row6, R.id.finDesafioOffline_row7, R.id.finDesafioOffline_row8, R.id.finDesafioOffline_row9};
	/**
	 * Stays false until showResults copies it from match, so before that the next button acts as
	 * if the challenge is still running.
	 */
	private boolean isChallengeOver = false;
	private RoundState match = new RoundState();
	/**
	 * Stops showResults from running again on every onResume once the table has been drawn.
	 */
	private boolean resultsShown = false;

	/**
	 * Returning "" discards the whole inserted chunk as soon as one character fails the pattern,
	 * so a pasted string with one bad character is dropped entirely; returning null keeps the
	 * input as typed. When the fragment is detached or the pattern string is empty, nothing is
	 * filtered.
	 */
	InputFilter wordFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String checkMe;
			if (isAdded()) {
				String patternString = getString(R.string.patternWord);
				if (patternString != null && patternString.length() > 0) {
					for (int i = start; i < end; i++) {
						checkMe = String.valueOf(source.charAt(i));
						Pattern pattern = Pattern.compile(patternString);
						Matcher matcher = pattern.matcher(checkMe);
						if (!matcher.matches())
							return "";
					}
		
				}
			}
			return null;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement the listener; otherwise the cast fails and is
			// rethrown with a clearer message.
			listener = (FinPartidaOfflineListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FinPartidaOffline_Listener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialized here, before onCreateView inflates the layout that holds the
		// ProfilePictureView widgets.
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

		// Both sources use the keys that onSaveInstanceState writes.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();
		match.setPlayerOneName(savedInstanceState.getString("nombreJ1"));
		match.setPlayerTwoName(savedInstanceState.getString("nombreJ2"));

		match.setPlayerOneId(savedInstanceState.getString("profileIdJ1"));

		match.setPlayerTwoId(savedInstanceState.getString("profileIdJ2"));

		match.setRound(savedInstanceState.getInt("round"));

		match.setTotalRounds(savedInstanceState.getInt("totalRounds"));

		// Scores and word lists travel as single strings, in the joined form MiscUtils builds in
		// onSaveInstanceState.
		match.setPlayerTwoPoints(savedInstanceState.getString("scoreJ2"));
		match.setPlayerOnePoints(savedInstanceState.getString("scoreJ1"));
		match.setPlayerOneWords(savedInstanceState.getString("wordlistJ1"));
		match.setPlayerTwoWords(savedInstanceState.getString("wordlistJ2"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoodexApp.getLanguageManager().applyLocale(null);

		rootView = inflater.inflate(R.layout.fragment_fin_partida_offline,
				container, false);

		// Needs rootView, so it must come after inflation.
		setupNextButton();


		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The view now exists, but the table is not filled yet; that happens in onResume.
		listener.onReady();

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			wonSound.release();
		} catch (Exception e) {
		}
		// Nulled, so a new view creates a new click player.
		try {
			clickSound.release();
			clickSound = null;
		} catch (Exception e) {
		}
		try {
			SoodexApp.recycleView(rootView.findViewById(R.id.finDesafioOffline_rootView));
		} catch (Exception e) {
		}
		System.gc();
	}

	private void setupNextButton() {
		((Button_Soodex) rootView.findViewById(R.id.finDesafioOffline_btnNext))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playClickSound();

						// Only a manual challenge that is not over asks for the next word; every
						// other case reports straight to the listener with a null word, and any
						// listener failure is reported rather than thrown.
						if (SoodexApp.getChallengeData().isManualChallenge() && !isChallengeOver)
							showWordDialog();
						else
						try {
							listener.onNextRound(isChallengeOver, null);
						} catch (Exception e) {
							SoodexApp.reportError(e);
						}
					}
				});
	}

	/**
	 * Plays only when sound is on; the player uses the application context, and failures to start
	 * are ignored.
	 */
	private void playClickSound() {
		if (SoodexApp.isSoundOn()) {
			if (clickSound == null)
				clickSound = MediaPlayer.create(
						((SoodexApp) getActivity().getApplication()).getAppContext(),
						R.raw.btn_click);
			try {
				clickSound.start();
			} catch (Exception e) {
			}
		}
	}

	private void playWonSound() {
		if (SoodexApp.isSoundOn()) {
			// If create returns null, the start call below throws and the exception is swallowed.
			wonSound = MediaPlayer.create(((SoodexApp) getActivity()
					.getApplication()).getAppContext(), R.raw.won);
			if (wonSound != null)
			wonSound.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();

				}
			});
			try {
				wonSound.start();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Fills both players' avatar or name, the round rows and the totals from match, then animates
	 * the cells and, if the challenge is over, shows the result row.
	 */
	private void showResults() {
		int totalPlayer1 = 0;
		int totalPlayer2 = 0;
		String word;
		String score;
		String unknownWord = getString(R.string.finPartidaOnline_wordUnknown);
		String unknownScore = getString(R.string.finPartidaOnline_scoreUnknown);
		int txtColor = getResources().getColor(R.color.txtTexto_TextColor_light);
		
		// The final-result row stays hidden unless the challenge turns out to be over further
		// down.
		getView().findViewById(R.id.finDesafioOffline_rowFinalRound).setVisibility(View.GONE);
		
		// With an id, the picture widget is shown and the name text hidden; an id starting with
		// "g" sets the picture to null instead of using the id. With no id, the picture frame is
		// hidden and the name is shown as text.
		String clue = match.getPlayerOneId();
		if (clue != null) {
			if (clue != null && clue.startsWith("g"))
				((ProfilePictureView) rootView
						.findViewById(R.id.finDesafioOffline_fbj1))
						.setProfileId(null);
			else
				((ProfilePictureView) rootView
						.findViewById(R.id.finDesafioOffline_fbj1))
						.setProfileId(clue);
			rootView.findViewById(R.id.finDesafioOffline_tvJugador1)
					.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.finDesafioOffline_fraj1).setVisibility(
					View.GONE);
			((TextView_Soodex) rootView
					.findViewById(R.id.finDesafioOffline_tvJugador1))
					.setText(match.getPlayerOneName());
			rootView.findViewById(R.id.finDesafioOffline_tvJugador1)
					.setVisibility(View.VISIBLE);

		}
		// The same rule as for player one, applied to player two's widgets.
		String translation = match.getPlayerTwoId();
		if (translation != null) {
			if (translation != null && translation.startsWith("g"))
				((ProfilePictureView) rootView
						.findViewById(R.id.finDesafioOffline_fbj2))
						.setProfileId(null);
			else
				((ProfilePictureView) rootView
						.findViewById(R.id.finDesafioOffline_fbj2))
						.setProfileId(translation);
			rootView.findViewById(R.id.finDesafioOffline_tvJugador2)
					.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.finDesafioOffline_fraj2).setVisibility(
					View.GONE);
			((TextView_Soodex) rootView
					.findViewById(R.id.finDesafioOffline_tvJugador2))
					.setText(match.getPlayerTwoName());
			rootView.findViewById(R.id.finDesafioOffline_tvJugador2)
					.setVisibility(View.VISIBLE);
		}

		isChallengeOver = match.isChallengeOver();
		// Number of rows shown, for example totalRounds 6 gives until 2, so rows 0 to 2 are filled and
		// rows 3 to 8 are hidden.
		int until = match.getTotalRounds() / 2 - 1;
		// The loop covers the nine round rows only. Integer division means totalRounds 7 also
		// gives until 2, and totalRounds 0 gives until -1, which hides all nine rows.
		for (int i=0; i < player1ScoreIds.length - 1; i++) {
			if (i <= until) {
				word = match.getPlayerOneWord(i);
				// A null word marks a round not yet played: it shows the placeholder strings,
				// keeps the default text colour and adds nothing to the total.
				if (word != null) {
					score = String.valueOf(match.getPlayerOnePoints(i));
					totalPlayer1 += match.getPlayerOnePoints(i);
					((TextView_Soodex) rootView
							.findViewById(player1ScoreIds[i]))
							.setTextColor(txtColor);
					((TextView_Soodex) rootView.findViewById(player1WordIds[i]))
							.setTextColor(txtColor);

				} else {
					word = unknownWord;
					score = unknownScore;

				}
				((TextView_Soodex) rootView.findViewById(player1ScoreIds[i]))
						.setText(score);
				((TextView_Soodex) rootView.findViewById(player1WordIds[i]))
						.setText(word);

				// The second column reads player two's words and points, where the first column read
				// player one's.
				word = match.getPlayerTwoWord(i);
				if (word != null) {
					score = String.valueOf(match.getPlayerTwoPoints(i));
					totalPlayer2 += match.getPlayerTwoPoints(i);
					((TextView_Soodex) rootView
							.findViewById(player2ScoreIds[i]))
							.setTextColor(txtColor);
					((TextView_Soodex) rootView.findViewById(player2WordIds[i]))
							.setTextColor(txtColor);

				} else {
					word = unknownWord;
					score = unknownScore;

				}
				((TextView_Soodex) rootView.findViewById(player2ScoreIds[i]))
						.setText(score);
				((TextView_Soodex) rootView.findViewById(player2WordIds[i]))
						.setText(word);
			} else {
				// Rows past until are hidden; their cells are left as the layout defines them.
				rootView.findViewById(rowIds[i]).setVisibility(View.GONE);
			}

		}
		((TextView_Soodex) rootView
				.findViewById(player1ScoreIds[9]))
				.setText(String.valueOf(totalPlayer1));
		((TextView_Soodex) rootView.findViewById(player2ScoreIds[9]))
				.setText(String.valueOf(totalPlayer2));

		// Runs after the values are set, so the cells slide in already filled.
		animateRows(false);
		if (isChallengeOver) {
			getView().findViewById(R.id.finDesafioOffline_rowFinalRound).setVisibility(View.VISIBLE);
			// Equal totals, including 0 to 0, show the tie text.
			if (totalPlayer1 > totalPlayer2)
				getView().findViewById(R.id.finDesafioOffline_tvWinnerJ1).setVisibility(View.VISIBLE);
			else if (totalPlayer2 > totalPlayer1)
				getView().findViewById(R.id.finDesafioOffline_tvWinnerJ2).setVisibility(View.VISIBLE);
			else
				getView().findViewById(R.id.finDesafioOffline_tvTiedGame).setVisibility(View.VISIBLE);
			// The win sound plays for a tie as well.
			playWonSound();
		}
	
		resultsShown = true;

	}

	private void showWordDialog() {

		if (!getActivity().isFinishing()) {
			// Any failure while building the dialog is reported and the method returns without
			// showing it.
			final Dialog dialog = new Dialog(getActivity());
			try {
				// Android requires requestFeature before setContentView, so this order cannot
				// change.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setWindowAnimations(
						R.style.dialog_animation_in);
				dialog.setContentView(R.layout.dialog_ingreso_palabra);

				// The dialog names the player whose turn it is, as reported by the challenge data.
				if (SoodexApp.getChallengeData().isPlayerOneTurn())
					((TextView_Soodex) dialog
							.findViewById(R.id.ingresoPalabra_tv_jugadorTurno))
							.setText(SoodexApp.getChallengeData().getPlayerName(true));
				else
					((TextView_Soodex) dialog
							.findViewById(R.id.ingresoPalabra_tv_jugadorTurno))
							.setText(SoodexApp.getChallengeData().getPlayerName(false));

				((Button_Soodex) dialog
						.findViewById(R.id.ingresoPalabra_btnCerrar))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								playClickSound();
								dialog.dismiss();
							}
						});

				((Button_Soodex) dialog
						.findViewById(R.id.ingresoPalabra_btnJugar))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								playClickSound();

								// The word goes to the listener and the dialog closes only when
								// validation passes; otherwise the dialog stays open with the
								// error set on the field.
								if (validateWord(((EditText_Soodex) dialog
										.findViewById(R.id.ingresoPalabra_ets_PalabraAdivinar)))) {
									listener.onNextRound(
											isChallengeOver,
											((EditText_Soodex) dialog
													.findViewById(R.id.ingresoPalabra_ets_PalabraAdivinar))
													.getText().toString());
									dialog.dismiss();
								}

							}
						});

				EditText text = ((EditText_Soodex) dialog
						.findViewById(R.id.ingresoPalabra_ets_PalabraAdivinar));
				// The check icon is visible only while the field has focus.
				text.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasfocus) {
						ImageView view = ((ImageView) dialog
								.findViewById(R.id.ingresoPalabra_iv_textoChecked));
						if (hasfocus)
							view.setVisibility(View.VISIBLE);
						else
							view.setVisibility(View.GONE);

					}
				});

				// Characters first go through wordFilter, then the text is cut at 20, the same
				// upper bound validateWord checks.
				text.setFilters(new InputFilter[] { wordFilter,
						new InputFilter.LengthFilter(20) });

			} catch (Exception e) {
				SoodexApp.reportError(e);
				return;
			}
			// If the dialog cannot be shown, the listener is told the game ended, with no word.
			try {
				dialog.show();
			} catch (Exception e) {
				SoodexApp.reportError(e);
				listener.onNextRound(true, null);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Uses the same keys that onCreate reads; scores and words are joined into single strings.
		outState.putString("nombreJ1", match.getPlayerOneName());
		outState.putString("nombreJ2", match.getPlayerTwoName());
		outState.putString("profileIdJ1", match.getPlayerOneId());
		outState.putString("profileIdJ2", match.getPlayerTwoId());
		outState.putInt("round", match.getRound());
		outState.putInt("totalRounds", match.getTotalRounds());
		outState.putString("scoreJ1", MiscUtils.joinIntArray(match
				.getPlayerOnePointsList()));
		outState.putString("scoreJ2", MiscUtils.joinIntArray(match
				.getPlayerTwoPointsList()));
		outState.putString("wordlistJ1", MiscUtils.joinStringArray(match
				.getPlayerOneWordList()));
		outState.putString("wordlistJ2", MiscUtils.joinStringArray(match
				.getPlayerTwoWordList()));
	}

	/**
	 * Every score cell of both columns, the totals included, is hidden, animated and made visible
	 * again: player one's cells use the left animation and player two's the right. One Animation
	 * instance is shared by each column, and any error is ignored.
	 */
	private void animateRows(boolean winnerAnimation) {

		Animation right = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ani_right_in2);
		Animation left = AnimationUtils
				.loadAnimation(getActivity(), R.anim.ani_left_in2);
		try {
			for (int i = 0; i < player1ScoreIds.length; i++) {
				rootView.findViewById(player1ScoreIds[i]).setVisibility(
						View.INVISIBLE);
				rootView.findViewById(player1ScoreIds[i]).startAnimation(left);
				rootView.findViewById(player1ScoreIds[i]).setVisibility(
						View.VISIBLE);
				rootView.findViewById(player2ScoreIds[i]).setVisibility(
						View.INVISIBLE);
				rootView.findViewById(player2ScoreIds[i]).startAnimation(right);
				rootView.findViewById(player2ScoreIds[i]).setVisibility(
						View.VISIBLE);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only for 4 to 20 characters with no leading space, no trailing space and no
	 * double space. For example, "abc" fails on length, "abc " on the trailing space, and "ab c"
	 * passes. On failure the error is set on the field and focus returns to it; when the fragment
	 * is not attached, the result is false.
	 */
	private boolean validateWord(EditText_Soodex word) {
		boolean ok = false;

		try {
			if (getActivity() != null && isAdded()) {
				String jugador = word.getText().toString();
				if (jugador.length() < 4 || jugador.length() > 20)
					word.setError(getString(R.string.errmsg_LongitudIncorrecta));
				else if (jugador.substring(0, 1).equalsIgnoreCase(" ")) {
					word.setError(getString(R.string.errmsg_PalabraInicioEspacio));
				} else if (jugador.substring(jugador.length() - 1,
						jugador.length()).equalsIgnoreCase(" ")) {
					word.setError(getString(R.string.errmsg_PalabraFinEspacio));
				} else if (jugador.contains("  ")) {
					word.setError(getString(R.string.errmsg_PalabraEspacioDoble));
				} else
					ok = true;
				if (!ok)
					word.requestFocus();
			}
		} catch (Exception e) {
			SoodexApp.reportError(e);
		}
		return ok;
	}

	/**
	 * Pauses a playing win sound; if none was created or it was already released, the exception is
	 * ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			wonSound.pause();
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs here rather than in onCreateView because showResults uses getView, which is set
		// only after onCreateView returns.
		if (!resultsShown)
			showResults();
	}

	/**
	 * Implemented by the host activity: onReady is called once the view is inflated, and
	 * onNextRound gets the game-ended flag and either the typed word or null.
	 */
	public interface FinPartidaOfflineListener {
		void onReady();

		void onNextRound(boolean gameEnded, String newWord);
	}

}
