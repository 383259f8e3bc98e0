/*
 * Shows a versus-mode setup dialog with the local player on one side and the opponent on the
 * other, a random opponent by default. The friend button or opponent picture opens
 * FriendManagerFragment, and setOpponentFriend records a chosen friend id; the random button
 * clears it. Play shows the loading layout and then either starts a friend game directly or runs
 * OpponentSearchTask in the background. That task's result decides whether a matched game or a new
 * one is launched in PantallaJuego. Tearing down the view notifies the listener and cancels any
 * running search.
 */
package com.valtetor.hangman2.game.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import app.game.VersusGameState;
import app.hangman.store.ChallengeClient;

public class VsSelectorFragment extends DialogFragment {
	/**
	 * At most one search runs at a time; a new task is created only once the previous one has
	 * finished.
	 */
	private OpponentSearchTask opponentSearchTask;
	private VsSelectorListener listener;
	/**
	 * Null means a random opponent. It is set by setOpponentFriend and cleared by the random
	 * button.
	 */
	private String opponentFriendId = null;
	
	public interface VsSelectorListener {
		public void onSelectorClosed();
	}

	/**
	 * Requires the host activity to implement VsSelectorListener; otherwise it throws a
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
            listener = (VsSelectorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement VsSelector_Listener");
        }
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK if needed before profile picture views are inflated. The
        // window is then made fullscreen, untitled, animated and transparent, with requestFeature
        // called before the content is returned.
        if (!FacebookSdk.isInitialized()) {
        	FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		}
        SoodexApp.getLanguageManager().applyLocale(null);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_in);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
        
        View view = inflater.inflate(R.layout.dialog_vs_selector, container, false);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// Both helpers call getView(), so they must run here and not in onCreateView.
    	bindButtons();
    	populateLocalPlayer();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	try {
    		// The host is told the selector closed on every view teardown, and errors there are
    		// ignored.
    		listener.onSelectorClosed();
    	} catch (Exception e) {}
    	
		try {
			// Cancelling keeps onPostExecute from running, so a late result cannot start a game
			// after the dialog is gone.
			if (opponentSearchTask != null && opponentSearchTask.getStatus() != Status.FINISHED)
				opponentSearchTask.cancel(true);
		} catch (Exception e) {}
		
    	try {
    		SoodexApp.recycleView(getView().findViewById(R.id.dialogVsSelector_rootView));
			} catch (Exception e) {}
    	System.gc();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    
    private void populateLocalPlayer() {
    	// The Facebook picture is set only with a player id, the stored flag equal to 1 and the
    	// app connected to Facebook. The name is always set.
    	if (SoodexApp.getGameStats().getCurrentAccountId() != null && SoodexApp.getInt("sp058c", 0) == 1
    			&& ((SoodexApp) getActivity().getApplication()).isFacebookConnected())
    		((ProfilePictureView) getView().findViewById(R.id.dialogVsSelector_FBPic_J1)).setProfileId(SoodexApp.getGameStats().getFacebookId());
    	((TextView_Soodex) getView().findViewById(R.id.dialogVsSelector_tvJugador1)).setText(SoodexApp.getGameStats().getPlayerName());
    }
    
    private void bindButtons(){
    	((Button_Soodex) getView().findViewById(R.id.dialogVsSelector_btnClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				dismiss();
			}
		});
    	
    	// An empty listener makes the root consume taps so they do nothing.
    	getView().findViewById(R.id.dialogVsSelector_rootView).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {}
		});
    	
    	((Button_Soodex) getView().findViewById(R.id.dialogVsSelector_btnOpponentRandom)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				// Clears the friend and resets the opponent slot to the random-opponent display.
				opponentFriendId = null;
                ((ProfilePictureView) getView().findViewById(R.id.dialogVsSelector_FBPic_J2)).setProfileId(null);
                ((TextView_Soodex) getView().findViewById(R.id.dialogVsSelector_tvJugador2)).setText(getString(R.string.dialogVsSelector_txtRandomOpponent));
			}
		});
    	
    	 ((Button_Soodex) getView().findViewById(R.id.dialogVsSelector_btnOpponentFriend)).setOnClickListener(friendClickListener);
         ((ProfilePictureView) getView().findViewById(R.id.dialogVsSelector_FBPic_J2)).setOnClickListener(friendClickListener);
         getView().findViewById(R.id.dialogVsSelector_btnJugar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				setLoading(true);
				// Without a friend, the search runs with a null gender. With a friend, a stored
				// flag is set and a new game is started against that friend.
				if (opponentFriendId == null)
					startOpponentSearch(null);
				else{
					SoodexApp.putBool("sp024", true);
					startGame(null);
				}
			}
		});
    }
    
    /**
     * Opens FriendManagerFragment only when the app is connected to Facebook. Any earlier "fsm" dialog is
     * removed first so only one is shown.
     */
    View.OnClickListener friendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoodexApp.playClick();
			if (((SoodexApp) getActivity().getApplication()).isFacebookConnected()) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("fsm");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				FriendManagerFragment fsm = new FriendManagerFragment();
				Bundle args = new Bundle();
				args.putInt("listType", FriendManagerFragment.FRIENDS_LIST_TYPE);
				fsm.setArguments(args);
				try{
				fsm.show(ft, "fsm");
				ft.commit();
				}
				catch (Exception e) {}
			}
		}
	};
    
    /**
     * Swaps the loading layout and the play layout so exactly one of them is visible.
     */
    private void setLoading(boolean isLoading) {
    	if (isLoading) {
    		getView().findViewById(R.id.dialogVsSelector_layLoading).setVisibility(View.VISIBLE);
    		getView().findViewById(R.id.dialogVsSelector_layPlay).setVisibility(View.GONE);
		}
    	else {
    		getView().findViewById(R.id.dialogVsSelector_layLoading).setVisibility(View.GONE);
    		getView().findViewById(R.id.dialogVsSelector_layPlay).setVisibility(View.VISIBLE); 
		}
    }
    
    @SuppressLint("NewApi")
	public void startOpponentSearch(Integer opponentGender) {
		getString(R.string.errmsg_network_error);
    	// Calls made while a search is pending or running are ignored.
    	if (opponentSearchTask == null || opponentSearchTask.getStatus() == Status.FINISHED) {
    		opponentSearchTask = new OpponentSearchTask();
			// On API level 12 and below the task uses plain execute. Later levels use the thread
			// pool executor so the search runs alongside other AsyncTasks.
			if (Build.VERSION.SDK_INT <= 12) 
				opponentSearchTask.execute(opponentGender);
			else
				opponentSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, opponentGender);
		}
    }
    
	/**
	 * With null, a new VersusGameState is started against opponentFriendId, which is null for a
	 * random opponent. The intent carries its language, a difficulty derived from its round, and
	 * game type 4.
	 */
	private void startGame(VersusGameState gameData) {
		if (gameData == null) {
			gameData = new VersusGameState();
			gameData.startNewGame(opponentFriendId);
		}
		
		Intent intent = new Intent(getActivity(), PantallaJuego.class);
        intent.putExtra("idiomaID", gameData.languageId);
        intent.putExtra("dificultad", VersusGameState.getDifficultyForRound(gameData.round));
        intent.putExtra("tipoPartida", 4);
        startActivity(intent);
        
        // If a "DesafioMain" fragment exists, it is switched into its loading state while the game
        // activity opens.
        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag("DesafioMain");
        if (dialog != null) {
        	((ChallengeFragment) dialog).setLoading(true);
		}
        
        dismiss();
	}
    
    /**
     * The id is stored even when the display falls back to the random-opponent text, which happens
     * unless both id and name are non-null.
     */
    public void setOpponentFriend(String friendId, String friendName) {
		this.opponentFriendId = friendId;

        if (friendId != null && friendName != null) {
            ((ProfilePictureView) getView().findViewById(R.id.dialogVsSelector_FBPic_J2)).setProfileId(opponentFriendId);
            ((TextView_Soodex) getView().findViewById(R.id.dialogVsSelector_tvJugador2)).setText(friendName);
        }
        else {
            ((ProfilePictureView) getView().findViewById(R.id.dialogVsSelector_FBPic_J2)).setProfileId(null);
            ((TextView_Soodex) getView().findViewById(R.id.dialogVsSelector_tvJugador2)).setText(getString(R.string.dialogVsSelector_txtRandomOpponent));
        }
	}
    
    private class OpponentSearchTask extends AsyncTask<Integer, Void, VersusGameState> {

    	@Override
    	protected VersusGameState doInBackground(Integer... genders) {
			VersusGameState opponentData = null;
			if (SoodexApp.isNetworkAvailable() && SoodexApp.getGameStats().getCurrentAccountId() != null) {
				ChallengeClient challengeClient = new ChallengeClient(getActivity());
				opponentData = challengeClient.findOpponent(getString(R.string.MY_APP_ID), getString(R.string.MY_APP_HASH), genders[0]);
			}
			return opponentData;
		}
		
		@Override
		protected void onPostExecute(VersusGameState gameData) {
			super.onPostExecute(gameData);
			// A found game is used only if the task was not cancelled, the result has error code 0
			// and status 10, and its last player is not the current account; any other result
			// starts a fresh game. Without network or an account, the loading layout is hidden and
			// the play layout shows again.
			if (SoodexApp.isNetworkAvailable() && SoodexApp.getGameStats().getCurrentAccountId() != null) {
				if (!isCancelled() && gameData != null && gameData.errorCode == 0 
						&& gameData.status == 10 
						&& !gameData.lastPlayer.equals(SoodexApp.getGameStats().getCurrentAccountId())) {
					gameData.saveGame();
					startGame(gameData);
				}
				else
					startGame(null);
			}
			else {
				setLoading(false);
			}
		}
    }
    
}
