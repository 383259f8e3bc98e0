package com.valtetor.hangman2.common.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.game.HangmanGame;
import app.hangman.store.ChallengeClient;
import app.hangman.store.LanguageManager;
import app.progress.GameStats;
import app.progress.TipProvider;
import app.progress.TrophyDialog;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.games.PlayGames;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.game.gui.ChallengeFragment;
import com.valtetor.hangman2.game.gui.Desafio;
import com.valtetor.hangman2.game.gui.FBRanking;
import com.valtetor.hangman2.game.gui.FinPartidaOnlineFragment;
import com.valtetor.hangman2.game.gui.FriendManagerFragment;
import com.valtetor.hangman2.game.gui.PantallaJuego;
import com.valtetor.hangman2.game.gui.VsSelectorFragment;
import com.valtetor.hangman2.util.MigrationHelper;
import com.valtetor.hangman2.util.SoodexApp;

import java.net.URL;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Launcher: the main menu. Hosts the ranking / play panel (FBRanking), the online games
 * (ChallengeFragment) and the logged-in panel, and opens every other screen.
 */
public class MainActivity extends FragmentActivity implements VsSelectorFragment.VsSelectorListener,
		FriendManagerFragment.FriendManagerListener, FinPartidaOnlineFragment.FinPartidaOnlineListener,
		FBRanking.PermissionRequestListener, TrophyDialog.TrophyActionListener {

	private static final long DAY_MINUTES = 60 * 23;
	private String languageCode;

	private interface Job<T> { T run(ChallengeClient client); }
	private interface Done<T> { void show(T result, int errorCode); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale goes first so the menu inflates in the chosen language.
		languageCode = SoodexApp.getLanguageManager().applyLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
				if (f instanceof FBRanking) {
					((FBRanking) f).setupDifficultyButtons();
					((FBRanking) f).refreshRanking();
					((FBRanking) f).showButtons();
				} else if (f instanceof FBLoggedInHomeFragment) {
					((FBLoggedInHomeFragment) f).animateDataLayout();
				}
			}
		}, false);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.Main_layContent, new FBRanking(), "FBRanking").commit();
			showStartNotices();
		}
		signInGames();
	}

	/**
	 * Migration notice, daily prize, rating prompt and tip of the day.
	 */
	private void showStartNotices() {
		if (SoodexApp.getPref(MigrationHelper.PREF_MIGRATION_STATUS, null) != null) {
			findViewById(R.id.Main_layMigration).setVisibility(View.VISIBLE);
			MigrationHelper.clearMigrationFlag();
			new Timer().schedule(new MigrationHideTask(this), 5000);
		}

		long now = System.currentTimeMillis();
		SoodexApp.putLong("sp013", now);
		long lastClaim = SoodexApp.getLong("sp011", 0L);
		if (lastClaim == 0 || (now - lastClaim) / 60000L >= DAY_MINUTES) {
			DailyPrizeFragment.claimDailyPrize(SoodexApp.getGameStats().getCurrentAccountId() != null);
			new DailyPrizeFragment().show(getSupportFragmentManager(), "DailyPrize");
		}

		RatingPrompt.checkRatingPrompt(this);

		String tip = SoodexApp.isTipsOn() ? new TipProvider().nextTip() : null;
		if (tip != null) {
			TextView tvTip = (TextView) findViewById(R.id.Main_tvTip);
			tvTip.setText(tip);
			tvTip.setVisibility(View.VISIBLE);
		}

		if (SoodexApp.getPref("sp_cg014", null) == null)
			reopenConsentForm();
	}

	private void signInGames() {
		PlayGames.getGamesSignInClient(this).signIn().addOnSuccessListener(auth -> {
			if (auth.isAuthenticated())
				PlayGames.getPlayersClient(this).getCurrentPlayer().addOnSuccessListener(player -> {
					String previous = GameStats.getAccountKey();
					GameStats.setAccount(player.getPlayerId(), player.getDisplayName(), player.getIconImageUri());
					// setAccount wipes the stored progress of another account, not the loaded one the sync would send.
					if (previous != null && !previous.equals(player.getPlayerId()) && SoodexApp.getInt("sp058c", 0) == 2)
						SoodexApp.getGameStats().resetStats();
					// The ranking panel was set up before the account existed: load it for the account now.
					Fragment ranking = getSupportFragmentManager().findFragmentByTag("FBRanking");
					if (ranking != null && ranking.getView() != null)
						((FBRanking) ranking).refreshRanking();
					startSyncTask(false);
				});
		});
	}

	public void refreshMainContent() {
		((ImageView) findViewById(R.id.Main_btnSound)).setImageResource(SoodexApp.getSoundIcon());
		((ImageView) findViewById(R.id.Main_btnIdioma)).setImageResource(
				LanguageManager.getFlagResIdByCode(SoodexApp.getLanguageManager().getLanguageCode()));
		boolean loggedIn = Profile.getCurrentProfile() != null;
		((Button) findViewById(R.id.Main_btnFacebook)).setText(loggedIn ? R.string.main_btnLogout : R.string.main_btnLogin);
		boolean savedGame = SoodexApp.getInt("sp087", 0) == 1 && savedGame().hasSavedProgress();
		findViewById(R.id.Main_btnResume).setVisibility(savedGame ? View.VISIBLE : View.GONE);

		FragmentManager fm = getSupportFragmentManager();
		Fragment home = fm.findFragmentByTag("FBLoggedInHome");
		if (loggedIn && home == null)
			fm.beginTransaction().add(R.id.Main_layHome, new FBLoggedInHomeFragment(), "FBLoggedInHome").commitNow();
		else if (!loggedIn && home != null)
			fm.beginTransaction().remove(home).commitNow();
	}

	private HangmanGame savedGame() {
		return new HangmanGame(1, 1, SoodexApp.getLanguageManager().getLanguageIndex());
	}

	public void startGame(int languageId, int difficulty, int mode) {
		Intent intent = new Intent(this, PantallaJuego.class);
		intent.putExtra("idiomaID", languageId);
		intent.putExtra("dificultad", difficulty);
		intent.putExtra("tipoPartida", mode);
		startActivity(intent);
	}

	public void btnResume_onClick(View v) {
		SoodexApp.playClick();
		HangmanGame game = savedGame();
		startGame(game.getLanguageId(), game.getDifficulty(), 1);
	}

	public void btnOnline_onClick(View v) {
		SoodexApp.playClick();
		addFragment(new ChallengeFragment(), "DesafioMain", true, true);
	}

	public void btnDesafio_onClick(View v) {
		SoodexApp.playClick();
		startActivity(new Intent(this, Desafio.class));
	}

	public void btnEstadisticas_onClick(View v) {
		SoodexApp.playClick();
		startActivity(new Intent(this, Estadisticas.class));
	}

	public void btnSound_onClick(View v) {
		SoodexApp.toggleSound();
		SoodexApp.playClick();
		((ImageView) v).setImageResource(SoodexApp.getSoundIcon());
	}

	/**
	 * A view tagged "2" opens the language list; anything else the main settings.
	 */
	public void btnSetupMas_onClick(View v) {
		SoodexApp.playClick();
		Bundle args = new Bundle();
		args.putInt("layerID", v != null && v.getTag() != null ? Integer.parseInt(v.getTag().toString()) : 0);
		ConfigurationFragment configuration = new ConfigurationFragment();
		configuration.setArguments(args);
		configuration.show(getSupportFragmentManager(), "Configuracion");
	}

	/**
	 * Logs in with the profile and friends of the sign-in service, or logs out when logged in.
	 */
	public void btnFacebookLogin_onClick(View v) {
		SoodexApp.playClick();
		if (Profile.getCurrentProfile() != null) {
			signOut();
			return;
		}
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
		Profile profile = Profile.getCurrentProfile();
		if (profile == null)
			return;
		((SoodexApp) getApplication()).setGrantedPermissions(AccessToken.getCurrentAccessToken().getPermissions());
		SoodexApp.getGameStats().setFacebookId(profile.getId());
		GameStats.setPlayerName(profile.getName());
		((SoodexApp) getApplication()).setFacebookConnected(true);
		GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
				(friends, response) -> SoodexApp.jsonData = friends).executeAndWait();
		refreshMainContent();
		startSyncTask(true);
	}

	public void signOut() {
		LoginManager.getInstance().logOut();
		SoodexApp.getGameStats().setFacebookId(null);
		SoodexApp.removePref("sp058");
		SoodexApp.jsonData = null;
		((SoodexApp) getApplication()).setFacebookConnected(false);
		((SoodexApp) getApplication()).setGrantedPermissions(null);
		refreshMainContent();
	}

	@Override
	public void requestPermissions(List<String> permissions) {
		LoginManager.getInstance().logInWithPublishPermissions(this, permissions);
		((SoodexApp) getApplication()).setGrantedPermissions(AccessToken.getCurrentAccessToken().getPermissions());
		startFriendsFetch();
	}

	public void reopenConsentForm() {
		final ConsentForm[] form = new ConsentForm[1];
		try {
			form[0] = new ConsentForm.Builder(this, new URL(getString(R.string.GP_URL))).withListener(new ConsentFormListener() {
				@Override
				public void onConsentFormLoaded() {
					form[0].show();
				}

				@Override
				public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
					SoodexApp.putPref("sp_cg014", DateFormat.getDateTimeInstance().format(new Date()));
					SoodexApp.putInt("sp_cg015", status.ordinal());
				}
			}).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
			form[0].load();
		} catch (Exception e) {
			SoodexApp.reportError(e);
		}
	}

	/**
	 * Called when the settings close: a changed language rebuilds the menu in it.
	 */
	public void restartForLanguage() {
		if (!languageCode.equalsIgnoreCase(SoodexApp.getLanguageManager().getLanguageCode()))
			new Handler(Looper.getMainLooper()).post(this::recreate);
	}

	public void showSyncMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showUpdateDialog(String message) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok);
		((TextView) dialog.findViewById(R.id.dialogSiNo_tvDescripcion)).setText(message);
		dialog.findViewById(R.id.dialog_btnCerrar).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
	}

	/**
	 * A screen that could not set up its views is closed, back to the previous one.
	 */
	public void handleViewError() {
		getSupportFragmentManager().popBackStack();
	}

	public void addFragment(Fragment fragment, String tag, boolean addToBackStack, boolean animate) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (animate)
			ft.setCustomAnimations(R.anim.ani_right_in, R.anim.ani_right_out, R.anim.ani_left_in, R.anim.ani_right_out);
		ft.replace(R.id.Main_layContent, fragment, tag);
		if (addToBackStack)
			ft.addToBackStack(tag);
		ft.commit();
	}

	/**
	 * The fragment under the tag while it is added to this activity, else null.
	 */
	private Fragment added(String tag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isAdded() ? fragment : null;
	}

	/**
	 * Runs a server call off the UI thread and hands its result to the UI thread.
	 */
	private <T> void fetch(final Job<T> job, final Done<T> done) {
		new Thread(() -> {
			ChallengeClient client = new ChallengeClient(this);
			T result = job.run(client);
			int errorCode = client.getLastError();
			runOnUiThread(() -> done.show(result, errorCode));
		}).start();
	}

	public void startChallengesFetch() {
		fetch(ChallengeClient::loadChallenges, (result, errorCode) -> {
			ChallengeFragment challenges = (ChallengeFragment) added("DesafioMain");
			if (challenges != null)
				challenges.onChallengesLoaded(result, errorCode);
		});
	}

	public void startScoresFetch() {
		fetch(ChallengeClient::loadWorldRanking, (result, errorCode) -> {
			FBRanking ranking = (FBRanking) added("FBRanking");
			if (ranking != null)
				ranking.showWorldRanking(result);
		});
	}

	public void startFriendsFetch() {
		fetch(ChallengeClient::loadFriendsRanking, (result, errorCode) -> {
			FBRanking ranking = (FBRanking) added("FBRanking");
			if (ranking != null)
				ranking.showFriendsRanking(result);
		});
	}

	public void startTournamentFetch() {
		fetch(ChallengeClient::loadTournamentRanking, (result, errorCode) -> {
			FBRanking ranking = (FBRanking) added("FBRanking");
			if (ranking != null)
				ranking.showTournamentRanking(result);
		});
	}

	/**
	 * Sends the local progress to the server and imports what it keeps for the account.
	 */
	public void startSyncTask(boolean force) {
		fetch(ChallengeClient::syncProgress, (result, errorCode) -> refreshMainContent());
	}

	@Override
	public void onSelectorClosed() {
		ChallengeFragment challenges = (ChallengeFragment) added("DesafioMain");
		// No reload here: a game the selector started is saved with id 0, and a list loaded now would
		// start it a second time; the list reloads when the player comes back (ChallengeFragment.onResume).
		if (challenges != null)
			challenges.setBlockingVisible(false);
	}

	@Override
	public void onFriendSelected(String friendId, String friendName) {
		Fragment selector = getSupportFragmentManager().findFragmentByTag("VsSelector");
		if (selector != null)
			((VsSelectorFragment) selector).setOpponentFriend(friendId, friendName);
	}

	@Override
	public void onNextRequested(boolean isWaitingForOpponent) {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onViewReady() {
		ChallengeFragment challenges = (ChallengeFragment) added("DesafioMain");
		if (challenges != null)
			challenges.setLoading(false);
	}

	/**
	 * Trophy dialog buttons: 1 shares the game, 2 invites friends to it.
	 */
	@Override
	public void onAction(int actionCode) {
		shareGame(this);
	}

	/**
	 * Hands the game's link to the system share sheet (trophy invite and share, here and in Estadisticas).
	 */
	static void shareGame(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.main_txtShare, SoodexApp.getGpUrl()));
		activity.startActivity(Intent.createChooser(intent, null));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMainContent();
	}

	/**
	 * Back from a game or another screen: the levels a won word unlocked and the new score.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		FBRanking ranking = (FBRanking) added("FBRanking");
		if (ranking != null && ranking.getView() != null) {
			ranking.setupDifficultyButtons();
			ranking.refreshRanking();
		}
	}
}
