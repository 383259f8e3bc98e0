/*
 * Shows the player's online challenges in three lists (their turn, opponent's turn, finished), the
 * coin count, and up to three rope images that a countdown fills in over time. A loaded response
 * arrives through onChallengesLoaded, which clears the lists through resetView, stores stats in
 * SoodexApp preferences, builds a row per challenge and resumes a saved game if one is found.
 * Tapping a row starts ChallengeLoadTask through fetchChallenge, which opens either the game
 * screen or a finished-game fragment. setLoading, setBlockingVisible and the fields hasActiveGame,
 * timer and syncAnimation are shared across lifecycle callbacks, list building and the background
 * task.
 */
package com.valtetor.hangman2.game.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.common.gui.MainActivity;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;
import app.progress.GameStats;
import app.progress.TrophyDialog;
import app.game.VersusGameState;
import app.hangman.store.ChallengeClient;
import app.hangman.store.LanguageManager;
import app.util.MiscUtils;

public class ChallengeFragment extends Fragment {
	/**
	 * At most one load runs at a time; fetchChallenge only replaces this task once it is null or
	 * FINISHED, and onDestroy cancels it if still running.
	 */
	private ChallengeLoadTask loadTask;
	/**
	 * Countdown to the next rope; cancelTimer nulls it, and startNextRopeTimer creates a new one
	 * only while it is null.
	 */
	private CountDownTimer timer;
	/**
	 * secondsToNextRope is the total time left until all three ropes are available; tierSeconds is
	 * the part left within the current one-hour tier, which is what the label shows.
	 */
	private int secondsToNextRope, tierSeconds;
	/**
	 * Kept so onPause and setLoading(false) can stop the sync frame animation and reset it to its
	 * first frame.
	 */
	private AnimationDrawable syncAnimation;
	/**
	 * hasActiveGame is set while building the lists when a saved game is found; it blocks row taps
	 * and keeps the loading indicator up until the game screen opens.
	 */
	private boolean hasActiveGame = false, challengeStarted;
	/**
	 * Language and difficulty of the game to resume, read by startGame.
	 */
	private int idiomaId, dificultad;

	/**
	 * Row tap: opens the challenge whose id was stored as the tag of the row's profile layout,
	 * unless a game is about to be resumed.
	 */
	View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            SoodexApp.playClick();
        	if (hasActiveGame)
        		return;
        	
    		Integer challengeId = (Integer) arg0.getTag();        				
        	fetchChallenge(challengeId);
        }
    };

    /**
     * Given to rows whose challenge needs a newer app version code than the one installed; it only
     * asks MainActivity to show the update dialog.
     */
    View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            SoodexApp.playClick();
        	((MainActivity) getActivity()).showUpdateDialog(getActivity().getString(R.string.desafioOnline_txtNeedUpgrade));
        }
    };

    View.OnClickListener rematchListener = new View.OnClickListener() {
        @Override
        public void onClick(View rematchButton) {
            SoodexApp.playClick();
            // The tag is the opponent profile string set on the rematch button when a finished row
            // was built.
            final String challengeId = rematchButton.getTag().toString();
            // The main new-challenge button is enabled only while at least one rope is available,
            // so rematches follow the same limit.
            final boolean rematchEnabled = getView().findViewById(R.id.desafioMain_btnShowNuevo).isEnabled();

            if (challengeId != null && rematchEnabled) {
                challengeStarted = true;
                setLoading(true);
                VersusGameState newGame = new VersusGameState();
                // A new versus game is created locally against the tagged opponent, and its
                // language and round then choose the launch extras.
                newGame.startNewGame(challengeId);

                Intent intent = new Intent(getActivity(), PantallaJuego.class);
                intent.putExtra("idiomaID", newGame.languageId);
                intent.putExtra("dificultad", VersusGameState.getDifficultyForRound(newGame.round));
                // Every launch of the game screen in this class passes 4 as tipoPartida.
                intent.putExtra("tipoPartida", 4);

                startActivity(intent);
            }
        }
    };
    
	/**
	 * Trophy 5 is shown only when it is still locked and both of its requirements 1 and 2 are met.
	 */
	private void checkAchievements() {
		TrophyDialog trophyDialog = new TrophyDialog();

		if (!trophyDialog.isUnlocked(5)) {
			if (trophyDialog.isRequirementMet(5, 1)
					&& trophyDialog.isRequirementMet(5, 2)) {
				trophyDialog.isUnlocked(5);
				trophyDialog.show(getActivity(), 5);						
			}			
		}
	}
	
    /**
     * Must run after the view exists, since every listener is looked up through getView();
     * onViewCreated calls it before resetView.
     */
    private void setupButtons() {
		getView().findViewById(R.id.desafioMain_btnShowNuevo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SoodexApp.playClick();
                
				// A visible login panel or no-internet panel means no list was loaded, so the tap
				// only shakes the buttons that panel offers instead of opening the selector.
				if (getView().findViewById(R.id.desafioMain_layFBLogin).getVisibility()==View.VISIBLE) {
			   		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_shake);
			   		getView().findViewById(R.id.desafioMain_btnFBLogin).startAnimation(animation);
                    getView().findViewById(R.id.desafioMain_btnSetup).startAnimation(animation);
                    getView().findViewById(R.id.desafioMain_btnGPLogin).startAnimation(animation);
				} else
					if (getView().findViewById(R.id.desafioMain_layNoInternet).getVisibility()==View.VISIBLE) {
				   		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_shake);
				   		getView().findViewById(R.id.desafioMain_btnRetry).startAnimation(animation);
					} else {
		    			// The blocking overlay stays up while the selector is shown. onResume restores
		    			// it if the selector is still present.
		    			setBlockingVisible(true);
			   			// Counts how many times the selector has been opened, in preference sp149.
			   			SoodexApp.putInt("sp149", SoodexApp.getInt("sp149", 0) + 1);

			   			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			   			
			   			// Remove previous instance of selector
			   			Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("VsSelector");
			   	        // Removing any earlier selector tagged VsSelector keeps only one on
			   	        // screen; onResume looks for that tag to decide whether to keep the screen
			   	        // blocked.
			   	        if (prev != null)
                            ft.remove(prev);
			   	        ft.addToBackStack(null);

			   	        // Open new instance of selector
			   	    	androidx.fragment.app.DialogFragment mDesafioNuevoDialogFragment = new VsSelectorFragment();
		       	    
			   	    	// Any exception from showing the selector is dropped, and the blocking
			   	    	// overlay set above stays visible.
			   	    	try {
			   	    		mDesafioNuevoDialogFragment.show(ft, "VsSelector");
			   	    		ft.commit();
			   	    	} catch (final Exception ignored) {}
					}
			}
		});

		getView().findViewById(R.id.desafioMain_btnRetry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry clears the lists and shows the loading state, then asks MainActivity to
				// fetch the challenges again.
				resetView();
				((MainActivity) getActivity()).startChallengesFetch();
			}
		});
		
		getView().findViewById(R.id.desafioMain_btnFBLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).btnFacebookLogin_onClick(null);
			}
		});
		
		 ((Button_Soodex) getView().findViewById(R.id.desafioMain_btnGPLogin)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		
		 ((Button_Soodex) getView().findViewById(R.id.desafioMain_btnSetup)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).btnSetupMas_onClick(null);
				}
			});

    }

    /**
     * Resumes the saved game with the language and difficulty picked in onChallengesLoaded.
     */
    private void startGame()
    {
        Intent intent = new Intent(getActivity(), PantallaJuego.class);

        intent.putExtra("idiomaID", idiomaId);
        intent.putExtra("dificultad", dificultad);
        intent.putExtra("tipoPartida", 4);

        startActivity(intent);
    }

    /**
     * Chooses login buttons from the provider stored in sp058c: with provider 1 the second login
     * button shows only when no account key exists, with provider 2 the first shows only when no
     * Facebook id exists, and the setup button shows in their place otherwise.
     */
    private void updateLoginButtons() {
    	int loginProvider = SoodexApp.getInt("sp058c", 0);
    	
    	switch (loginProvider) {
    	case 1:
        	getView().findViewById(R.id.desafioMain_layBtnFB).setVisibility(View.VISIBLE);

        	if (GameStats.getAccountKey() != null) {
        		getView().findViewById(R.id.desafioMain_layBtnGP).setVisibility(View.GONE);
        		getView().findViewById(R.id.desafioMain_layBtnSetup).setVisibility(View.VISIBLE);
        	} else {
        		getView().findViewById(R.id.desafioMain_layBtnGP).setVisibility(View.VISIBLE);
        		getView().findViewById(R.id.desafioMain_layBtnSetup).setVisibility(View.GONE);
        	}
        	break;
    	case 2:
    		getView().findViewById(R.id.desafioMain_layBtnGP).setVisibility(View.VISIBLE);
    		
    		if (SoodexApp.getGameStats().getFacebookId() != null) {
            	getView().findViewById(R.id.desafioMain_layBtnFB).setVisibility(View.GONE);
        		getView().findViewById(R.id.desafioMain_layBtnSetup).setVisibility(View.VISIBLE);    			
    		} else {
            	getView().findViewById(R.id.desafioMain_layBtnFB).setVisibility(View.VISIBLE);
        		getView().findViewById(R.id.desafioMain_layBtnSetup).setVisibility(View.GONE);
    		}
    		
    		break;
    	// Any other value, including the default 0, shows both login buttons and hides setup.
    	default:
        	getView().findViewById(R.id.desafioMain_layBtnFB).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.desafioMain_layBtnGP).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.desafioMain_layBtnSetup).setVisibility(View.GONE);
    	}
    	
    	// The login panel is shown last in every case; the new-challenge button checks its
    	// visibility to decide whether to shake the login buttons.
    	getView().findViewById(R.id.desafioMain_layFBLogin).setVisibility(View.VISIBLE);
	}
	    
    /**
     * Does nothing for zero or negative seconds or while a timer already runs. Time is split into
     * hour tiers: 9000 s gives a first label of 1800 s (30:00), 5000 s gives 1400 s, and 2000 s
     * shows as is.
     */
    private void startNextRopeTimer(long seconds) {
		if (seconds > 0 && timer==null) {
        	getView().findViewById(R.id.desafioMain_layTimeNextRope).setVisibility(View.VISIBLE);
        	secondsToNextRope = (int) seconds;
        	if (secondsToNextRope>7200) tierSeconds = secondsToNextRope - 7200;
        	else if (secondsToNextRope>3600) tierSeconds = secondsToNextRope - 3600;
        	else tierSeconds = secondsToNextRope;
        	((TextView_Soodex) getView().findViewById(R.id.desafioMain_tvTimeNextRope)).setText(MiscUtils.formatMinutesSeconds(tierSeconds*1000));
        	
        	// Ticks once a second for the whole remaining time; the tick handler ends it early
        	// once secondsToNextRope reaches zero.
        	timer = new CountDownTimer(seconds*1000, 1000) {

				@Override
				public void onFinish() {
					getView().findViewById(R.id.desafioMain_layTimeNextRope).setVisibility(View.GONE);
					cancelTimer();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Both counters step down together; when the tier count goes below zero it is
					// recomputed from the total. Example: from 7201 and 1, the next tick gives
					// 7200 and 0, and the one after gives 7199 and -1, so the tier becomes 7199 -
					// 3600 = 3599.
					secondsToNextRope--;
					tierSeconds--;
					
					if (tierSeconds < 0) {
			        	if (secondsToNextRope > 7200) tierSeconds = secondsToNextRope - 7200;
			        	else if (secondsToNextRope > 3600) tierSeconds = secondsToNextRope - 3600;
			        	else tierSeconds = secondsToNextRope;
					}
					
					if (secondsToNextRope>0) {
			        	((TextView_Soodex) getView().findViewById(R.id.desafioMain_tvTimeNextRope)).setText(MiscUtils.formatMinutesSeconds(tierSeconds*1000));
			        	
			        	// Crossing below 7200 s makes the first rope available, so the
			        	// new-challenge and rematch buttons are enabled then, once.
			        	if (secondsToNextRope < 7200 && !getView().findViewById(R.id.desafioMain_btnShowNuevo).isEnabled() ) {
					    	getView().findViewById(R.id.desafioMain_btnShowNuevo).setEnabled(true);
					    	setNuevoButtonsEnabled(true);
			        	}

			        	if (secondsToNextRope < 7200
			        			&& getView().findViewById(R.id.desafioMain_ivRope1).getVisibility() != View.VISIBLE) {
				        	getView().findViewById(R.id.desafioMain_ivRope1).setVisibility(View.VISIBLE);
			        		getView().findViewById(R.id.desafioMain_ivRope1).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.ani_top_in));
			        	}

			        	// Below 3600 s the second rope appears; each rope is animated in only if
			        	// it is not yet visible, so it does not replay on every tick.
			        	if (secondsToNextRope < 3600
			        			&& getView().findViewById(R.id.desafioMain_ivRope2).getVisibility() != View.VISIBLE) {
				        	getView().findViewById(R.id.desafioMain_ivRope2).setVisibility(View.VISIBLE);
			        		getView().findViewById(R.id.desafioMain_ivRope2).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.ani_top_in));
			        	}
			        	
					} else {
			        	// At zero the third rope appears and onFinish hides the countdown and
			        	// cancels the timer.
			        	if (getView().findViewById(R.id.desafioMain_ivRope3).getVisibility() != View.VISIBLE) {
				        	getView().findViewById(R.id.desafioMain_ivRope3).setVisibility(View.VISIBLE);
			        		getView().findViewById(R.id.desafioMain_ivRope3).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.ani_top_in));
			        	}
			        	onFinish();
					}					
				}
        		
        	};
        	
        	timer.start();
        }		
	}
	
	/**
	 * Enables or disables the rematch button of each row in the finished list, assuming each child
	 * is a RelativeLayout holding that button.
	 */
	private void setNuevoButtonsEnabled(boolean btnEnabled) {
		int i = 0;

		try {
			LinearLayout mHostLayout = (LinearLayout) getView().findViewById(R.id.desafioMain_layFinished);
	        if (mHostLayout != null && mHostLayout.getChildCount()>0) {
	            for (i=0;i<mHostLayout.getChildCount();i++) {
	            	RelativeLayout vwRow = (RelativeLayout) mHostLayout.getChildAt(i);
	            	vwRow.findViewById(R.id.desafioItem_btnNuevo).setEnabled(btnEnabled);
	            }
	        }
		} catch (final Exception e) {
			// The report includes the flag and the index reached, to show which row failed.
			SoodexApp.reportErrorWithTag(e, "btnEnabled: " + String.valueOf(btnEnabled) 
					+ "\n" 
					+"i: " + String.valueOf(i));
		}
	}

    private void updateCoins() {
    	((TextView_Soodex) getView().findViewById(R.id.desafioMain_tvCoins))
    		.setText(SoodexApp.formatNumber(SoodexApp.getInt("sp162", 0)));
    }

    /**
     * Hides all ropes, disables the new-challenge buttons and stops any countdown, then shows
     * ropes for the given seconds. Example: 5000 s shows rope 1 and enables the buttons, then
     * starts a countdown for the rest; 0 shows all three and starts none.
     */
    private void updateRopes(int seconds) {
    	// Ocultar todo
    	getView().findViewById(R.id.desafioMain_pbStatusBar).setVisibility(View.INVISIBLE);
    	getView().findViewById(R.id.desafioMain_ivRope1).setVisibility(View.GONE);
    	getView().findViewById(R.id.desafioMain_ivRope2).setVisibility(View.GONE);
    	getView().findViewById(R.id.desafioMain_ivRope3).setVisibility(View.GONE);

    	getView().findViewById(R.id.desafioMain_btnShowNuevo).setEnabled(false);
    	setNuevoButtonsEnabled(false);
    	getView().findViewById(R.id.desafioMain_layTimeNextRope).setVisibility(View.GONE);
    	// Cancelling first lets startNextRopeTimer build a new timer, as it only does so while
    	// timer is null.
    	cancelTimer();
    	
    	Animation ropeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_top_in);
    	
    	if (seconds < 7200) {
	    	getView().findViewById(R.id.desafioMain_btnShowNuevo).setEnabled(true);
	    	setNuevoButtonsEnabled(true);
	    	getView().findViewById(R.id.desafioMain_ivRope1).setVisibility(View.VISIBLE);
	    	getView().findViewById(R.id.desafioMain_ivRope1).startAnimation(ropeAnimation);

	    	if (seconds < 3600) {
		    	getView().findViewById(R.id.desafioMain_ivRope2).setVisibility(View.VISIBLE);
		    	getView().findViewById(R.id.desafioMain_ivRope2).startAnimation(ropeAnimation);
		    	
		    	// Exactly 0 means all three ropes are ready; any other value below 3600 still
		    	// counts down toward the third.
		    	if (seconds == 0) {
		    		getView().findViewById(R.id.desafioMain_ivRope3).setVisibility(View.VISIBLE);
		    		getView().findViewById(R.id.desafioMain_ivRope3).startAnimation(ropeAnimation);
		    	} else
		    		startNextRopeTimer(seconds);
	    	} else
	    		startNextRopeTimer(seconds);		    		    	
    	} else
    		startNextRopeTimer(seconds);
    }
    
    @Override
    public void onPause() {
        super.onPause();

        try {
        	// The sync animation is stopped and reset to frame 0 so it does not run while paused.
        	if (syncAnimation != null && syncAnimation.isRunning()) {
	        	syncAnimation.stop();
	        	syncAnimation.selectDrawable(0);
	        	syncAnimation = null;
        	}
        } catch (final Exception e) {SoodexApp.reportError(e);}
        
        // The countdown is not kept across a pause; only a later updateRopes call starts a new
        // one.
        cancelTimer();
    }

    @Override
    public void onResume() {
    	super.onResume();
        updateCoins();

        // When sp087 is 2 or 3 and sp085 is 2, the Desafio activity opens instead and nothing else
        // here runs.
        if (SoodexApp.getInt("sp087", -1)==2 
        		|| SoodexApp.getInt("sp087", -1)==3)
    		if (SoodexApp.getInt("sp085", -1)==2) {
        		startActivity(new Intent(getActivity(), Desafio.class));
        		return;
    		}

		// With the selector still present the screen stays blocked and no fetch starts; otherwise
		// the lists are cleared and MainActivity starts a new fetch.
		if (getActivity().getSupportFragmentManager().findFragmentByTag("VsSelector")!=null) {
			// Selector se esta mostrando, debe bloquearse la pantalla.
			setBlockingVisible(true);
		} else {
			resetView();
			((MainActivity) getActivity()).startChallengesFetch();
		}
    }

	/**
	 * Does nothing once the view is gone. Success needs errorCode 0, a non-null result with
	 * resultCode 0 and a first section; that section carries ropes, coins and stats, and the
	 * second section carries the challenge list.
	 */
	public void onChallengesLoaded(ChallengeClient.ChallengeResponse result, int errorCode) {
		if (getView() !=null) {
	        if (errorCode == 0 && result != null && result.resultCode==0 && result.sections[0] != null) {
	        	resetView();
	        	
	        	// Ropes are set before any rows are built, so the enabled state of the
	        	// new-challenge button read for rematch buttons below is current.
	        	updateRopes(result.sections[0].ropeSeconds);

	        	SoodexApp.putInt("sp162", result.sections[0].coins);
	    		updateCoins();
	    		
	    		SoodexApp.putInt("sp126", result.sections[0].gamesPlayed);
	    		SoodexApp.putInt("sp127", result.sections[0].gamesWon);
	    		SoodexApp.putInt("sp128", result.sections[0].gamesLost);
	    		SoodexApp.putInt("sp129", result.sections[0].winStreak);

	    		// sp046 is set once 100 games are won and sp04a once the win streak reaches 15;
	    		// neither is ever cleared here.
	    		if (result.sections[0].gamesWon >= 100)
	    			SoodexApp.putBool("sp046", true);

	    		if (result.sections[0].winStreak >= 15)
	    			SoodexApp.putBool("sp04a", true);
	        			        		
	        	ChallengeClient.ChallengeEntry [] challenges = result.sections[1].challenges;
	        		        			        		  		        	
	        	LinearLayout mHostLayoutMyTurn = (LinearLayout) getView().findViewById(R.id.desafioMain_layMyTurn);
	            LinearLayout mHostLayoutTheirTurn = (LinearLayout) getView().findViewById(R.id.desafioMain_layTheirTurn);
	            LinearLayout mHostLayoutFinished = (LinearLayout) getView().findViewById(R.id.desafioMain_layFinished);

	            LayoutInflater inflater = LayoutInflater.from(getActivity());
	            
	            // Counters appended to the section titles, e.g. three of my-turn rows give the
	            // my-turn title followed by "(3)".
	            int mychallenges = 0;
	            int opponentchallenges = 0;
	            int closedChallenges = 0;	            
	            
	            VersusGameState mGame = new VersusGameState();
	            
	            // A saved game whose id is 0 is resumed at once with its own language and round,
	            // whatever the list holds.
	            if (mGame.loadGame() && mGame.gameId==0) {
            		hasActiveGame = true;
	            	idiomaId = mGame.languageId;
	            	dificultad = VersusGameState.getDifficultyForRound(mGame.round);
	            }
	        	
	            // Procesar partidas
	            for (int i=0;i<challenges.length;i++)
	            {
	            	ChallengeClient.ChallengeEntry challenge = challenges[i];
	                RelativeLayout vwRow = (RelativeLayout) inflater.inflate(R.layout.desafio_item, null, false);
	                vwRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
	                
	                // ImageView
	                ImageView ivIdioma = (ImageView) vwRow.findViewById(R.id.desafioItem_ivIdioma);
	                ivIdioma.setImageResource(LanguageManager.getFlagResId(challenge.languageId));

	                String userProfile = null;
	                
	                // Non-bot profiles are used as they are. A profile starting with "bot" has
	                // that prefix stripped when the round is above 4 or the profile is longer than
	                // 6 characters, e.g. "bot12345" gives "12345"; otherwise no profile id is set.
	                if (!challenge.opponentProfile.startsWith("bot"))
	                	userProfile = challenge.opponentProfile;
	                else if (challenge.round>4 || challenge.opponentProfile.length()>6)
	                	userProfile = challenge.opponentProfile.substring(3);
	                
	                ProfilePictureView picView = (ProfilePictureView) vwRow.findViewById(R.id.desafioItem_profilePic);
	        		picView.setProfileId(userProfile);
	        		
	        		ProgressBar pb = (ProgressBar) vwRow.findViewById(R.id.desafioItem_progressbar);
		            pb.setProgress(challenge.round);
		            
		            LinearLayout layProfile = (LinearLayout) vwRow.findViewById(R.id.desafioItem_layProfile);

		            layProfile.setTag(challenge.id);
	                
		            // Challenges that need a newer version code get the upgrade prompt instead of
		            // opening.
		            if (SoodexApp.getVersionCode() < challenge.minVersion)
		            	layProfile.setOnClickListener(upgradeListener);
		            else
		            	layProfile.setOnClickListener(playListener);
		            
	                // Status 10 with myTurn 1 is a game waiting for the player. If it matches the
	                // saved game id, the game is resumed and the loop ends, so later entries are
	                // not listed.
	                if (challenge.status==10 && challenge.myTurn==1) {
	                	if (challenge.id==mGame.gameId) {
	                		hasActiveGame = true;
	                		idiomaId = challenge.languageId;
	                		dificultad = VersusGameState.getDifficultyForRound(challenge.round);
	                		break;
	                	} else {
		            		layProfile.setBackgroundResource(R.drawable.frame_game_playing);
		                	mHostLayoutMyTurn.addView(vwRow);
		    	            mychallenges++;	                		
	                	}
	                } else
	                if (challenge.status==10 && challenge.myTurn==0) {
	                	layProfile.setBackgroundResource(R.drawable.frame_game_playing);
	                	mHostLayoutTheirTurn.addView(vwRow);
	    	            opponentchallenges++;
	                }
	                
	                // Status 20 gets a won or lost frame from the won flag; any higher status gets
	                // the closed frame. Rows with a status that is neither 10 nor 20 or above are
	                // inflated but never added.
	                if (challenge.status>=20) {
		                if (challenge.status==20) {
		                	if (challenge.won==1)
			                	layProfile.setBackgroundResource(R.drawable.frame_game_won);
		                	else
			                	layProfile.setBackgroundResource(R.drawable.frame_game_lost);
		                } else
		                	layProfile.setBackgroundResource(R.drawable.frame_game_closed);
		                
		                Button_Soodex btnNuevo = (Button_Soodex) vwRow.findViewById(R.id.desafioItem_btnNuevo);
		                if (btnNuevo != null)
		                {
		                    // Rematch button
		                    btnNuevo.setVisibility(View.VISIBLE);
	                    	// The rematch button starts disabled when no rope is available; the
	                    	// rope timer enables it later through setNuevoButtonsEnabled.
	                    	if (!getView().findViewById(R.id.desafioMain_btnShowNuevo).isEnabled())
			                    btnNuevo.setEnabled(false);
		                    btnNuevo.setTag(challenge.opponentProfile.toString());
		                    btnNuevo.setOnClickListener(rematchListener);
		                }
		                mHostLayoutFinished.addView(vwRow);
		                closedChallenges++;
	                }
	            }
	            
	            // Actualizar contadores
	        	String tvTitleMyTurn = "", tvTitleTheirTurn = "", tvTitleFinished = "";
	        	
	        	// Titles get a count only when their list is not empty.
	        	tvTitleMyTurn = getString(R.string.desafioOnline_txtMiTurno);
	        	if (mychallenges>0)
	        		tvTitleMyTurn += "(" + String.valueOf(mychallenges) + ")";
	            ((TextView_Soodex) getView().findViewById(R.id.desafioMain_tvTitleMyTurn)).setText(tvTitleMyTurn);

	            tvTitleTheirTurn = getString(R.string.desafioOnline_txtTurnoOponente);
	            if (opponentchallenges>0)
	        		tvTitleTheirTurn += "(" + String.valueOf(opponentchallenges) + ")";
	            ((TextView_Soodex) getView().findViewById(R.id.desafioMain_tvTitleTheirTurn)).setText(tvTitleTheirTurn);

	            tvTitleFinished = getString(R.string.desafioOnline_txtCerradas);
	            if (closedChallenges>0)
	        		tvTitleFinished += "(" + String.valueOf(closedChallenges) + ")";
	            ((TextView_Soodex) getView().findViewById(R.id.desafioMain_tvTitleFinished)).setText(tvTitleFinished);
	        	           
	            // Arrancar partida si existe
			    if (hasActiveGame)
			    	startGame();
			    else
			    	mGame.clearSavedGame();
	        } else {
	        	// Error code -2 shows the login options; any other failure shows the no-internet
	        	// panel with its retry button.
	        	if (errorCode != -2)
	        		getView().findViewById(R.id.desafioMain_layNoInternet).setVisibility(View.VISIBLE);
	        	else
	        		updateLoginButtons();
	        	
	        	getView().findViewById(R.id.desafioMain_pbStatusBar).setVisibility(View.INVISIBLE);
	        }
	        
	        // When a game is being resumed the loading indicator stays up and achievements are not
	        // checked, since the game screen is opening.
	        if (!hasActiveGame) {
	            setLoading(false);
	        	
	            checkAchievements();
	        }
		}
    }

	/**
	 * Returns the screen to its loading state: empty lists, no active game, no overlay, all ropes
	 * and panels hidden. If the view is missing, MainActivity handles the error and it is
	 * reported.
	 */
	public void resetView() {
		try {
			((LinearLayout) getView().findViewById(R.id.desafioMain_layMyTurn)).removeAllViews();
			((LinearLayout) getView().findViewById(R.id.desafioMain_layTheirTurn)).removeAllViews();
			((LinearLayout) getView().findViewById(R.id.desafioMain_layFinished)).removeAllViews();
			hasActiveGame = false;
			setBlockingVisible(false);
			setLoading(true);
			getView().findViewById(R.id.desafioMain_pbStatusBar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.desafioMain_ivRope1).setVisibility(View.GONE);
			getView().findViewById(R.id.desafioMain_ivRope2).setVisibility(View.GONE);
			getView().findViewById(R.id.desafioMain_ivRope3).setVisibility(View.GONE);
			getView().findViewById(R.id.desafioMain_layTimeNextRope).setVisibility(View.GONE);
			getView().findViewById(R.id.desafioMain_layNoInternet).setVisibility(View.GONE);
			getView().findViewById(R.id.desafioMain_layFBLogin).setVisibility(View.GONE);
		} catch (final Exception e) {
			((MainActivity) getActivity()).handleViewError();
			SoodexApp.reportError(e);
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// Listeners are attached first, then the screen starts in the loading state until
		// challenges arrive.
		super.onViewCreated(v, savedInstanceState);
        setupButtons();
        resetView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Facebook SDK is set up once, before the profile picture views in the challenge rows
		// are used.
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        
        // remove the notification bar to use all the space
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The locale is applied before the layout is inflated.
        SoodexApp.getLanguageManager().applyLocale(null);
		return inflater.inflate(R.layout.fragment_desafio_main, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimer();
		
        try {
            // A running load is cancelled with interruption so its result does not arrive after
            // the fragment is destroyed.
            if(loadTask!=null && loadTask.getStatus()!=AsyncTask.Status.FINISHED)
            {
                loadTask.cancel(true);
            }
        } catch (final Exception ignored) {}

        try {
                // Exceptions are dropped here because the view may already be gone.
                SoodexApp.recycleView(getView().findViewById(R.id.desafioMain_rootView));
        } catch (final Exception ignored) {}
        System.gc();                	
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Shows or hides the blocking overlay.
     *
     * @param visible Whether the blocking view is shown.
     */
    public void setBlockingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the overlay takes no space when hidden.
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.desafioMain_layBlocking).setVisibility(visibility);
    }

    public void setLoading(final boolean loading) {
    	// When isDetached() or isRemoving() is true, only the no-internet panel is shown and the indicator is left
    	// as it is.
    	if (isDetached() || isRemoving()) {
        	// Only the no-internet panel is shown in this case; the loading indicator is left as
        	// it is.
        	try {
        		getView().findViewById(R.id.desafioMain_layNoInternet).setVisibility(View.VISIBLE);
        	} catch (final Exception ignored) {
        	}
    	} else
    		try {
    			ImageView sync = (ImageView) getView().findViewById(R.id.desafioMain_ivSync);

    			int visibility = View.INVISIBLE;
    			Animation animation;
    			// Loading slides the sync icon in and starts its frame animation, which requires
    			// the icon's drawable to be an AnimationDrawable; not loading slides it out and
    			// stops the animation at frame 0.
    			if (loading) {
    				visibility = View.VISIBLE;
            		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_right_in);
            		syncAnimation = (AnimationDrawable) sync.getDrawable();
            		syncAnimation.start();
            	} else {
            		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_right_out);
                	if (syncAnimation != null && syncAnimation.isRunning())
                	try {
                		syncAnimation.stop();
                		syncAnimation.selectDrawable(0);
                		syncAnimation = null;
                	} catch (Exception e) {SoodexApp.reportError(e);}
            	}
            	getView().findViewById(R.id.desafioMain_layLoading).setVisibility(visibility);
    			sync.startAnimation(animation);
            	sync.setVisibility(visibility);
    		} catch (final Exception e) {SoodexApp.reportError(e);}
    }

    /**
     * Safe to call repeatedly; setting timer to null lets startNextRopeTimer create a new
     * countdown.
     */
    public void cancelTimer() {
    	try {
		    if (timer!=null) {
		    	timer.cancel();
		    	timer = null;
		    }		
    	} catch (final Exception ignored){}
    }
    
	/**
	 * Loads one challenge by the id given to execute, off the main thread, and routes the player
	 * to the game screen or the result screen.
	 */
	private class ChallengeLoadTask extends AsyncTask<Integer, Void, VersusGameState> {

        @Override
        protected VersusGameState doInBackground(Integer... params) {
        	VersusGameState result;

        	// With no network the result is null, and onPostExecute then only hides the loading
        	// indicator.
        	if (SoodexApp.isNetworkAvailable()) {
        		ChallengeClient challengeUtils = new ChallengeClient(getActivity());
        		result = challengeUtils.loadChallenge(getString(R.string.MY_APP_ID), getString(R.string.MY_APP_HASH), params[0]);
        	} else
        		result = null;

            return result;
        }

        @Override
        protected void onPostExecute(VersusGameState result) {
            super.onPostExecute(result);

            // Nothing is opened if the activity is gone or finishing, or if the load failed; the
            // indicator is still hidden below.
            if (getActivity() != null && !getActivity().isFinishing()
                    && result!=null && result.errorCode==0) {
            	
            	SoodexApp.putPref("sp162", result.onlineCoins);
            	
            	// An active game (status 10) whose last move was not by the current account is the
            	// player's turn: it is saved and the game screen opens. The early return leaves
            	// the loading indicator showing.
            	if (result.status==10 && !result.lastPlayer.equals(SoodexApp.getGameStats().getCurrentAccountId())) {
        			result.saveGame();
    	            
    	            Intent intent = new Intent(getActivity(), PantallaJuego.class);

    	            intent.putExtra("idiomaID", result.languageId);
    	            intent.putExtra("dificultad", VersusGameState.getDifficultyForRound(result.round));
    	            intent.putExtra("tipoPartida", 4);

    	            startActivity(intent);
    	            return;
            	} else {
        			// Otherwise the challenge state is passed in arguments to a fragment that
        			// shows the finished game.
        			FinPartidaOnlineFragment mFinish = new FinPartidaOnlineFragment();
        			Bundle args = new Bundle();
        			
        			args.putInt("desafioID", result.gameId);
        			args.putInt("idiomaID", result.languageId);
        			args.putString("wordList", result.wordList);
        			args.putInt("round", result.round);
        			args.putInt("estado", result.status);
        			args.putString("j1Profile", result.player1Profile);
        			args.putString("j1Results", result.player1Results);
        			args.putString("j2Profile", result.player2Profile);
        			args.putString("j2Results", result.player2Results);
        			args.putString("winner", result.winner);

        			mFinish.setArguments(args);

    	    		((MainActivity) getActivity()).addFragment(mFinish, "FinDesafioOnline", true, true);
            	}
            }
    		
    		setLoading(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The indicator shows before the background work starts.
            setLoading(true);
        }
    }
	
    @SuppressLint("NewApi")
    public void fetchChallenge(Integer challengeId) {
        @SuppressWarnings("unused")
        String errMsg = getString(
                R.string.errmsg_network_error);
        // A tap while a load is still running is ignored rather than queued.
        if (loadTask == null
            || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new ChallengeLoadTask();
            // On API 12 and lower execute() is used; on later versions the task is sent to the
            // thread pool explicitly, since execute() there runs tasks one after another on a
            // shared serial executor.
            if(Build.VERSION.SDK_INT <= 12)
                loadTask.execute(challengeId);
            else
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, challengeId);
        }
    }    
}
