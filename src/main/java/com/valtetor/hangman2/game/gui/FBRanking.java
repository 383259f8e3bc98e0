/*
 * Shows three ranking tables (friends, world, tournament) in one fragment and lets the player
 * switch between them and start games by difficulty. The host MainActivity fetches the data and
 * passes it back through showFriendsRanking, showWorldRanking and showTournamentRanking. Each of
 * these rebuilds one TableLayout row by row through addRankingRow and sets that table's loaded
 * flag. showTab switches the visible scroll view and asks the host for a new fetch when a table is
 * not loaded yet or more games have been played since it loaded. A tournament countdown starts
 * when tournament data arrives, is cancelled in onPause and restarted in onResume. The host
 * activity must implement PermissionRequestListener, and rootView must exist (after onCreateView)
 * before any other method runs.
 */
package com.valtetor.hangman2.game.gui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.PlayGames;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.common.gui.MainActivity;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;
import app.progress.GameStats;
import app.util.MiscUtils;
import app.hangman.store.TournamentRanking;
import app.hangman.store.WorldRanking;

import java.util.List;

public class FBRanking extends Fragment {

	/**
	 * Layout inflated and stored in onCreateView; nearly every method looks its views up through
	 * it.
	 */
	private View rootView;
	/**
	 * Set true once the matching table has been filled. refreshRanking clears all three, and
	 * starting a game clears friendsLoaded. showTab fetches again only while a flag is false.
	 */
	private boolean friendsLoaded = false;
	private boolean worldLoaded = false;
	private boolean tournamentLoaded = false;
	/**
	 * Total games at the moment a table loaded. For example, if it loaded at 40 games and the
	 * player then finishes one more (41), the next switch to that tab fetches again.
	 */
	private int lastWorldCount = 0;
	private int lastTournamentCount = 0;
	/**
	 * Null until setHandVisible first reads preference sp018, then cached. Clicking the world tab
	 * sets it true.
	 */
	private Boolean handHintSeen = null;
	/**
	 * Non-null only while a countdown runs; cancelTimer nulls it so startTournamentTimer can
	 * create a new one.
	 */
	private CountDownTimer tournamentTimer;
	/**
	 * Remaining tournament time in seconds; the timer multiplies it by 1000 and decrements it once
	 * per tick.
	 */
	private long timeLeft;
	/**
	 * Its top edge is the vertical offset that scrollToView scrolls to.
	 */
	private LinearLayout scrollAnchor;

	/**
	 * Frame animation of the hint hand; onPause stops it and resets it to frame 0.
	 */
	private AnimationDrawable handAnimation;
	/**
	 * Looked up lazily by initButtonsLayout, through hideButtons.
	 */
	private LinearLayout bottomButtonsLayout;
	/**
	 * The host activity, cast in onAttach; the Yes button of the permission dialog forwards to it.
	 */
	PermissionRequestListener permissionListener;
	/**
	 * Created on the first click sound and released in onDestroy.
	 */
	private MediaPlayer clickPlayer;
	
	/**
	 * Crown icons on tournament rows open a dialog explaining crowns. Errors from show are
	 * reported instead of thrown.
	 */
	View.OnClickListener crownClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoodexApp.playClick();
			final Dialog dialog = new Dialog(getActivity());
			// requestFeature has to run before setContentView, because Android rejects window
			// features once content is set.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
			dialog.setContentView(R.layout.dialog_detalle_crowns);

			((Button_Soodex) dialog.findViewById(R.id.dialog_btnCerrar))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SoodexApp.playClick();
							dialog.dismiss();
						}
					});

			try {
				dialog.show();
			} catch (Exception ex) {
				SoodexApp.reportError(ex);
			}
		}
	};

	/**
	 * The permission icon on the player's own friends row opens the publish-permission request.
	 */
	View.OnClickListener permissionsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SoodexApp.playClick();
			showPermissionRequest(SoodexApp.publishPermissions);
		}
	};

	/**
	 * Builds one row for the table chosen by rankingType (0 friends, 1 world, 2 tournament) and
	 * appends it. pos is the text shown as the position; rank drives the podium trophies;
	 * crownType is used only by tournament rows. The passed isCurrentUser_fb is recomputed below
	 * from acctKey.
	 */
	private void addRankingRow(String acctKey, final String fbName, String score,
			int rank, String pos, int consecutive, boolean isCurrentUser_fb, int rankingType, int crownType, String account_uri) {
		boolean consecutiveVisible = false;

		TableRow row = null;
		int p;
		// A non-numeric position such as "?" from refreshRanking falls back to 1, so that row
		// counts as odd and gets no stripe.
		try {
			p = Integer.valueOf(pos);
		} catch (NumberFormatException nfe) {
			p = 1;
		}

		try {
			// On world and tournament rows, either the Facebook id or the prefixed account key
			// marks the player's own row; on friends rows only the Facebook id does. Any exception
			// here, such as a null acctKey, is swallowed and the passed value is kept.
			isCurrentUser_fb = ((rankingType != 0 && acctKey.equalsIgnoreCase(SoodexApp.getGameStats()
					.getFacebookId())) || (rankingType != 0 && acctKey
					.equalsIgnoreCase(GameStats.getAccountKeyPrefixed())))
					|| (rankingType == 0 && acctKey.equalsIgnoreCase(SoodexApp.getGameStats()
							.getFacebookId()));

			if (isCurrentUser_fb) {
				try {
					// Without an account key, the player name is taken from this Facebook row.
					if (GameStats.getAccountKey() == null) {
						GameStats.setPlayerName(fbName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}

		// A trophy needs a streak scaled to the rank: rank 1 needs 4 or more, rank 2 needs 7, rank
		// 3 needs 10. For example, rank 2 with 7 qualifies and rank 3 with 7 does not. Only the
		// friends branch reads this flag.
		if ((rank <= 3 && consecutive >= 10) || (rank <= 2 && consecutive >= 7)
				|| (rank <= 1 && consecutive >= 4))
			consecutiveVisible = true;

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		switch (rankingType) {
		case 2:
			TableLayout tTrn = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingTournament);
			// The parent is passed only to get table layout params; attachToRoot is false because
			// the row is added at the end, after it is filled.
			row = (TableRow) inflater.inflate(R.layout.row_ranking, tTrn, false);
			ImageView ivCrown = (ImageView) row.findViewById(R.id.ranking_ivCrown);
			ivCrown.setOnClickListener(crownClickListener);
			// Crown types 1 to 3 pick an icon. Any other value, such as the 4 that the other
			// callers pass, hides it.
			switch (crownType) {
			case 1:
				ivCrown.setImageResource(R.drawable.ic_crown1);
				ivCrown.setVisibility(View.VISIBLE);
				break;
			case 2:
				ivCrown.setImageResource(R.drawable.ic_crown2);
				ivCrown.setVisibility(View.VISIBLE);
				break;
			case 3:
				ivCrown.setImageResource(R.drawable.ic_crown3);
				ivCrown.setVisibility(View.VISIBLE);
				break;
			default:
				ivCrown.setVisibility(View.GONE);
				break;
			}

			break;
		case 1:
			TableLayout tblW = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingWorld);
			row = (TableRow) inflater.inflate(R.layout.row_ranking, tblW, false);

			break;
		case 0:
			TableLayout tblD = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRanking);
			row = (TableRow) inflater.inflate(R.layout.row_ranking, tblD, false);

			// The trophy image follows the rank 1 to 3; any other rank hides the icon.
			if (consecutiveVisible) {
				ImageView ivC = (ImageView) row.findViewById(R.id.ranking_ivCrown);
				switch (rank) {
				case 1:
					ivC.setImageResource(R.drawable.ic_trofeo_podio);
					ivC.setVisibility(View.VISIBLE);
					break;
				case 2:
					ivC.setImageResource(R.drawable.ic_trofeo_podio2);
					ivC.setVisibility(View.VISIBLE);
					break;
				case 3:
					ivC.setImageResource(R.drawable.ic_trofeo_podio3);
					ivC.setVisibility(View.VISIBLE);
					break;
				default:
					ivC.setVisibility(View.GONE);
					break;
				}
			}
			break;
		}

		// Even positions get the alternate background: position "4" is striped, "3" is not.
		boolean pos2 = p % 2 == 0;
		if (pos2) {
			SoodexApp.applyBackgroundPadded(R.drawable.table_row2, row);
		}

		// The permission icon appears only on the player's own friends row, and only while some
		// publish permission is still missing.
		if (isCurrentUser_fb && rankingType == 0
				&& !((SoodexApp) getActivity().getApplication())
						.hasAllPermissions(SoodexApp.publishPermissions)) {
			row.findViewById(R.id.ranking_ivPermissions).setVisibility(View.VISIBLE);
			row.findViewById(R.id.ranking_ivPermissions).setOnClickListener(permissionsClickListener);
		}

		try {
			// World and tournament keys starting with "g" get a Google Play picture. All other
			// rows pass acctKey as the Facebook profile id.
			if (rankingType != 0 && acctKey != null && acctKey.startsWith("g")) {

				// Google Play picture
				if (isCurrentUser_fb) {

					// The player's own picture loads straight from the stored account URI, with no
					// player lookup.
					ImageManager im = ImageManager.create(getActivity());
					ImageView ivPPGP = (ImageView) row.findViewById(R.id.ranking_ivPictureGP);
					im.loadImage(ivPPGP, GameStats.getAccountUri());
				} else if (account_uri != null) {
					// The tag lets the async result find its row again
					row.setTag(account_uri);
					// account_uri is sent to loadPlayer as the player id. The callback finds the
					// row again by matching the returned player id against the tag. The row has
					// already been appended by then, because this method adds it before returning.
					PlayGames.getPlayersClient(getActivity()).loadPlayer(account_uri).addOnCompleteListener(peopleData -> {
						// The screen was left meanwhile: there is no row to set the picture on.
						if (getView() == null)
							return;
						ImageManager im = ImageManager.create(getActivity());
						if (peopleData != null && peopleData.isSuccessful()
								&& peopleData.getResult().get().getIconImageUri() != null) {
							View v = getView().findViewWithTag(peopleData.getResult()
									.get().getPlayerId());
							if (v != null) {
								ImageView ivPPGP = (ImageView) v
										.findViewById(R.id.ranking_ivPictureGP);
								im.loadImage(ivPPGP, peopleData.getResult().get().getIconImageUri());
							}
						}
					});
				}
			} else {
				ProfilePictureView ivPP = (ProfilePictureView) row.findViewById(R.id.ranking_ppPicture);
				ivPP.setProfileId(acctKey); 
			}

		} catch (Exception e) {
		}

		// The position text is shown as given, so a placeholder "?" stays "?".
		TextView_Soodex tv = (TextView_Soodex) row.findViewById(R.id.ranking_tvPosition);
		tv.setText(pos);

		// The player's own name and score are drawn in the rowSeparator color.
		if (isCurrentUser_fb) {
			tv = (TextView_Soodex) row.findViewById(R.id.ranking_tvName);
			tv.setTextColor(getResources().getColor(R.color.rowSeparator));
		}
		tv = (TextView_Soodex) row.findViewById(R.id.ranking_tvName);
		tv.setText(fbName);

		if (isCurrentUser_fb) {
			tv = (TextView_Soodex) row.findViewById(R.id.ranking_tvScore);
			tv.setTextColor(getResources().getColor(R.color.rowSeparator));
		}
		// Tournament scores get a leading "+"; friends and world scores show the formatted number
		// only.
		switch (rankingType) {
		case 0:
		case 1:
			tv = (TextView_Soodex) row.findViewById(R.id.ranking_tvScore);
			tv.setText(SoodexApp.formatNumberString(score));
			break;
		case 2:
			tv = (TextView_Soodex) row.findViewById(R.id.ranking_tvScore);
			tv.setText("+" + SoodexApp.formatNumberString(score));
			break;
		}

		// Appends the finished row to the same table it was inflated for; failures are swallowed.
		switch (rankingType) {
		case 0:
			try {
				TableLayout tl = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRanking);
				tl.addView(row);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				TableLayout tl = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingWorld);
				tl.addView(row);
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				TableLayout tl = (TableLayout) rootView
						.findViewById(R.id.FBRanking_tblRankingTournament);
				tl.addView(row);
			} catch (Exception e) {
			}
			break;
		}

	}

	/**
	 * Appends a separator row between the podium and the rows around the player, using the same
	 * type-to-table mapping as addRankingRow.
	 */
	private void addSeparatorRow(int rankingType) {

		TableRow row = null;
		TableLayout tl = null;

		switch (rankingType) {
		case 0:
			tl = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRanking);
			break;
		case 1:
			tl = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingWorld);
			break;
		case 2:
			tl = (TableLayout) rootView
					.findViewById(R.id.FBRanking_tblRankingTournament);
			break;
		}

		LayoutInflater l = LayoutInflater.from(getActivity());
		// Inflated with a null parent, so the table supplies its default row layout params when
		// the row is added.
		row = (TableRow) l.inflate(R.layout.row_separator, null);
		tl.addView(row);

	}

	/**
	 * Chooses which login prompts to show for a tab. The friends tab depends only on the Facebook
	 * id. The other tabs read the stored mode sp058c: mode 1 checks the Facebook id, mode 2 checks
	 * the account key, and any other value shows both login options.
	 */
	private void updateLoginViews(int panelToShow) {
		if (panelToShow == 0) {
			if (SoodexApp.getGameStats().getFacebookId() != null) {
				rootView.findViewById(R.id.FBRanking_layLoginMessage).setVisibility(View.GONE);
				if (!friendsLoaded)
					rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.FBRanking_layLoginMessage).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.FBRanking_layFBLogin).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.FBRanking_laySetup).setVisibility(View.GONE);
				rootView.findViewById(R.id.FBRanking_layGPLogin).setVisibility(View.GONE);
			}
		} else {

			// When the mode's own login is missing, the other login's panel gives way to the setup
			// panel if that other account already exists.
			int loginMode = SoodexApp.getInt("sp058c", 0);
			switch (loginMode) {
			case 1:
				if (SoodexApp.getGameStats().getFacebookId() != null)
					rootView.findViewById(R.id.FBRanking_layLoginMessage).setVisibility(View.GONE);
				else {
					rootView.findViewById(R.id.FBRanking_layLoginMessage).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.FBRanking_layFBLogin).setVisibility(View.VISIBLE);
					if (GameStats.getAccountKey() != null) {
						rootView.findViewById(R.id.FBRanking_layGPLogin).setVisibility(View.GONE);
						rootView.findViewById(R.id.FBRanking_laySetup).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.FBRanking_layGPLogin).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.FBRanking_laySetup).setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				if (GameStats.getAccountKey() != null) {
					rootView.findViewById(R.id.FBRanking_layLoginMessage).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.FBRanking_layLoginMessage).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.FBRanking_layGPLogin).setVisibility(View.VISIBLE);

					if (SoodexApp.getGameStats().getFacebookId() != null) {
						rootView.findViewById(R.id.FBRanking_layFBLogin).setVisibility(View.GONE);
						rootView.findViewById(R.id.FBRanking_laySetup).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.FBRanking_layFBLogin).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.FBRanking_laySetup).setVisibility(View.GONE);
					}
				}
				break;
			default:
				rootView.findViewById(R.id.FBRanking_layLoginMessage).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.FBRanking_layFBLogin).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.FBRanking_laySetup).setVisibility(View.GONE);
				rootView.findViewById(R.id.FBRanking_layGPLogin).setVisibility(View.VISIBLE);
				break;
			}
		}

		// World and tournament count as logged in with any current account id; friends needs a
		// Facebook id. While logged in, loading shows only for a table not yet loaded.
		if ((panelToShow != 0 && SoodexApp.getGameStats().getCurrentAccountId() != null)
				|| (panelToShow == 0 && SoodexApp.getGameStats().getFacebookId() != null)) {
			rootView.findViewById(R.id.FBRanking_tv_logIn).setVisibility(View.GONE);
			rootView.findViewById(R.id.FBRanking_btnFBLogin).setVisibility(View.GONE);
			if ((panelToShow == 2 && !tournamentLoaded)
					|| (panelToShow == 1 && !worldLoaded))
				rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.FBRanking_tv_logIn).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.FBRanking_btnFBLogin).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.GONE);
		}
	}

	/**
	 * Posting defers the scroll to after the pending layout pass, because rows just added have no
	 * position until then. Exceptions, such as a missing view, are swallowed.
	 */
	private final void scrollToView(final int svId) {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					rootView.findViewById(svId).scrollTo(0, scrollAnchor.getTop());
				} catch (Exception ex) {
				}
			}
		});
	}

	/**
	 * Yes forwards the permission list to the host listener and No only closes; both buttons play
	 * the click sound first.
	 */
	private void showPermissionRequest(final List<String> permissions) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_si_no);

		TextView tv = (TextView) dialog
				.findViewById(R.id.dialogSiNo_tvDescripcion);
		tv.setText(getString(R.string.msg_FB_PermissionRequest));

		((Button_Soodex) dialog.findViewById(R.id.dialog_btnSi))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						playClickSound();
						permissionListener.requestPermissions(permissions);
						dialog.dismiss();
					}
				});

		((Button_Soodex) dialog.findViewById(R.id.dialog_btnNo))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						playClickSound();
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout's space, so the later slide-in does not shift
	 * other views.
	 */
	private void hideButtons() {
		if (bottomButtonsLayout == null)
			initButtonsLayout();
		bottomButtonsLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Places the hint hand at the center of the friends button, using its screen position as
	 * margins. For example, a button at (100, 400) of size 80x60 gives margins 140 and 430.
	 * Returns false while the button has no positive position yet, or on any error, so the caller
	 * does not show the hand.
	 */
	private boolean placeHandOverFriends() {
		try {
			ImageView btnFriends = (ImageView) rootView.findViewById(R.id.FBRanking_btn_friends);
			ImageView iv = (ImageView) rootView.findViewById(R.id.FBRanking_iv_hand);
			int[] aL = new int[2];
			btnFriends.getLocationOnScreen(aL);
			if (aL[0] > 0 && aL[1] > 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = aL[0] + (btnFriends.getWidth() / 2);
				params.topMargin = aL[1] + (btnFriends.getHeight() / 2);
				iv.setLayoutParams(params);
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the animated hand only while the sp018 hint preference is false and placement
	 * succeeds. Hiding it also drops the drawable.
	 */
	private void setHandVisible(boolean visible) {

		ImageView iv = (ImageView) rootView.findViewById(R.id.FBRanking_iv_hand);
		if (visible) {
			if (handHintSeen == null) {
				handHintSeen = SoodexApp.getBool("sp018", false);
			}
			if (!handHintSeen && placeHandOverFriends()) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ani_hand));
				handAnimation = (AnimationDrawable) iv.getDrawable();
				handAnimation.start();
				iv.setVisibility(View.VISIBLE);
			}
		} else {
			iv.setImageDrawable(null);
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Welcome dialog for the tournament. It adds a last-position line when preference sp047 is
	 * positive: for example, 7 replaces "%d" in the text with "7". Closing removes preference
	 * sp166, which showTournamentRanking checks, so the dialog is not shown again. It is not shown
	 * while the fragment is being removed.
	 */
	private void showTournamentWelcome() {
		final Dialog dialog = new Dialog(getActivity());
		try {
			SoodexApp.getLanguageManager().applyLocale(null);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
			dialog.setContentView(R.layout.dialog_ok);
		} catch (Exception ex) {
			SoodexApp.reportError(ex);
		}

		dialog.findViewById(R.id.dialog_lay_titulo).setVisibility(View.VISIBLE);
		((TextView_Soodex) dialog.findViewById(R.id.dialog_tv_titulo)).setText(getString(R.string.tournament_title));
		dialog.findViewById(R.id.dialog_laySubTitle).setVisibility(View.VISIBLE);
		((TextView_Soodex) dialog.findViewById(R.id.dialog_tvSubTitle)).setText(getString(R.string.tournament_welcome));
		
		((TextView_Soodex) dialog.findViewById(R.id.dialogSiNo_tvDescripcion)).setText(getString(R.string.tournament_description));

		int lastRank = SoodexApp.getInt("sp047", 0);
		if (lastRank > 0) {
			dialog.findViewById(R.id.dialog_layLastPosition).setVisibility(View.VISIBLE);
			((TextView_Soodex) dialog.findViewById(R.id.dialog_tvLastPosition))
					.setText(getString(R.string.tournament_lastPosition).replace("%d", String.valueOf(lastRank)));
		}
		((Button) dialog.findViewById(R.id.dialog_btnCerrar)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoodexApp.playClick();
				SoodexApp.removePref("sp166");
				dialog.dismiss();
			}
		});

		if (!isRemoving()) {
			try {
				dialog.show();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Starts only with time remaining and no timer already running. cancelTimer nulls the field so
	 * a later load or onResume can start a new one.
	 */
	private void startTournamentTimer() {
		if (timeLeft > 0 && tournamentTimer == null) {
			getView().findViewById(R.id.FBRanking_tvTimeLeft).setVisibility(
					View.VISIBLE);
			// CountDownTimer works in milliseconds and timeLeft is in seconds, so 90 s becomes
			// 90000 ms with one tick per second.
			tournamentTimer = new CountDownTimer(timeLeft * 1000, 1000) {

				@Override
				public void onFinish() {
					// Shows an all-zero time of "0", the day letter, then "00:00:00". It also runs
					// from onTick when formatDuration returns nothing.
					String duration = "0" + getString(R.string.tournament_dayLetter) + "00:00:00";
					((TextView_Soodex) getView().findViewById(R.id.FBRanking_tvTimeLeft)).setText(duration);
					cancel();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					try {
						if (isAdded()) {
							// The shown time comes from decrementing timeLeft once per tick, and
							// only while isAdded() holds. It is not read from millisUntilFinished.
							--timeLeft;

							String duration = MiscUtils.formatDuration(timeLeft, getString(R.string.tournament_dayLetter));
							if (duration == null || duration.length() <= 0) {
								onFinish();
								return;
							}
							((TextView_Soodex) getView().findViewById(R.id.FBRanking_tvTimeLeft)).setText(duration);
						}
					} catch (Exception ex) {
						SoodexApp.reportError(ex);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Caches the bottom difficulty-button layout for hideButtons and showButtons.
	 */
	private void initButtonsLayout() {
		 bottomButtonsLayout = (LinearLayout) rootView.findViewById(R.id.fbRanking_lay_Botones);
	}
	
	private void resetRanking() {
		
	}
	
	/**
	 * Hides loading, marks the world table loaded and records the game count that showTab compares
	 * against. Then it scrolls once layout is done.
	 */
	private void onWorldLoaded() {
		rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.GONE);
		// Denote it is loaded
		worldLoaded = true;
		// Remember the count at load time
		lastWorldCount = SoodexApp.getGameStats().getTotalGames();
		scrollToView(R.id.FBRanking_scrollViewWorld);
	}
	
	/**
	 * Same steps as onWorldLoaded, for the tournament table and its own count.
	 */
	private void onTournamentLoaded() {
		rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.GONE);
		// Denote it is loaded
		tournamentLoaded = true;
		// Remember the count at load time
		lastTournamentCount = SoodexApp.getGameStats().getTotalGames();
		scrollToView(R.id.FBRanking_scrollViewTournament);
	}

	/**
	 * Stops the hint animation and hides the hand, and cancels the countdown. cancelTimer also
	 * nulls the timer so onResume can start it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (handAnimation != null && handAnimation.isRunning()) {
			try {
				handAnimation.stop();
				handAnimation.selectDrawable(0);
				handAnimation = null;
			} catch (Exception ex) {
			}
			setHandVisible(false);
		}
		cancelTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		setHandVisible(true);
		// The countdown cancelled in onPause goes on; the shown tab keeps its own time display.
		if (tournamentLoaded) {
			// startTournamentTimer forces the time label visible. Restoring the saved visibility
			// keeps it hidden when the friends or world tab is showing.
			int timeVisibility = rootView.findViewById(R.id.FBRanking_tvTimeLeft).getVisibility();
			startTournamentTimer();
			rootView.findViewById(R.id.FBRanking_tvTimeLeft).setVisibility(timeVisibility);
		}
	}
	
	/**
	 * A null result only hides loading. Otherwise the table is rebuilt from sections[1].entries,
	 * with sections[0].rank as the player's own rank. onWorldLoaded runs even if filling threw, so
	 * a partial table still counts as loaded.
	 */
	public void showWorldRanking(WorldRanking result) {
		if (result == null) {
    		rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.GONE);
    	} else {
    		rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.VISIBLE);
			if (result == null)
				return;
			try {
				// Display the world ranking
				int count = result.sections[1].entries.length;
				int startIndex = result.sections[0].rank;
				if (count > 0) {
					((TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingWorld)).removeAllViews();
					int innerIdx = 0;
					for (int i = 0; i < count; ++i) {
						// The first three rows are always numbered 1 to 3. When the player's rank
						// is 15 or better, every row is numbered in order. Otherwise the rest
						// count up to the player's rank: with 8 entries and rank 40, rows 4 to 8
						// show 36 to 40, and a separator goes before the row showing 36.
						if (i < 3 || startIndex <= 15)
							innerIdx = i + 1;
						else
							innerIdx = startIndex - (count - 1 - i);

						// Separate the podium from the player's surroundings
						if (i == 3 && innerIdx != 4)
							addSeparatorRow(1);

						// World rows pass streak 15, type 1 and crown 4, so they never show a
						// crown.
						addRankingRow(result.sections[1].entries[i].playerId,
								result.sections[1].entries[i].playerName,
								result.sections[1].entries[i].score, i + 1,
								String.valueOf(innerIdx), 15, false, 1, 4,
								result.sections[1].entries[i].pictureUrl);
					}
				}

			} catch (Exception ex) {
				SoodexApp.reportError(ex);
			}
			onWorldLoaded();
    	}
        
	}
	
	/**
	 * Loading is hidden first. A null result leaves the table and friendsLoaded untouched, so the
	 * next switch to the friends tab fetches again. Positions are plain 1 to n.
	 */
	public void showFriendsRanking(WorldRanking result) {
		rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.GONE);
		if (result == null)
			return;
		((TableLayout) rootView.findViewById(R.id.FBRanking_tblRanking)).removeAllViews();
		for (int i = 0; i < result.sections[1].entries.length; ++i)
			addRankingRow(result.sections[1].entries[i].playerId, result.sections[1].entries[i].playerName,
					result.sections[1].entries[i].score, i + 1, String.valueOf(i + 1), 0, false, 0, 4, null);
		friendsLoaded = true;
	}

	/**
	 * Besides rebuilding the table the same way as the world ranking, this stores the player's
	 * tournament position. It sets preference sp046e for any position of 1 or more and sp046d for
	 * the top 10 as well. It shows the welcome dialog while sp166 is set and starts the countdown
	 * from sections[0].timeLeft.
	 */
	public void showTournamentRanking(TournamentRanking result) {
    	if (result == null) {
    		rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.GONE);
    	} else {
    		rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.VISIBLE);
			if (result == null)
				return;
			try {
				SoodexApp.getGameStats().setTournamentPosition(result.sections[0].position);

				if (SoodexApp.getGameStats().getTournamentPosition() >= 1) {
					SoodexApp.putBool("sp046e", true);
					if (SoodexApp.getGameStats().getTournamentPosition() <= 10)
						SoodexApp.putBool("sp046d", true);
				}

				SoodexApp.getGameStats().ensureTournamentNumber(result.sections[0].tournament);
				if (SoodexApp.getBool("sp166", false))
					showTournamentWelcome();

				try {
					// If reading the time fails, 0 makes startTournamentTimer do nothing.
					timeLeft = result.sections[0].timeLeft;
				} catch (Exception ex) {
					timeLeft = 0;
				}

				// Starts only if no countdown is already running, so a refetch does not reset a
				// running timer to the new value.
				startTournamentTimer();

				int count = result.sections[1].entries.length;
				int startIndex = result.sections[0].rank;
				if (count > 0) {
					((TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingTournament)).removeAllViews();

					int innerIdx = 0;
					for (int i = 0; i < count; ++i) {
						if (i < 3 || startIndex <= 15)
							innerIdx = i + 1;
						else
							innerIdx = startIndex - (count - 1 - i);

						// Separate the podium from the player's surroundings
						if (i == 3 && innerIdx != 4)
							addSeparatorRow(2);

						// Tournament rows pass type 2 and the entry's own crown value.
						addRankingRow(result.sections[1].entries[i].playerId,
								result.sections[1].entries[i].playerName,
								result.sections[1].entries[i].score, i + 1,
								String.valueOf(innerIdx), 15, false, 2,
								result.sections[1].entries[i].crown,
								result.sections[1].entries[i].pictureUrl);
					}
				}

			} catch (Exception ex) {
				SoodexApp.reportError(ex);
			}
			onTournamentLoaded();
    	}
    } 
	
	/**
	 * Public, so the host can stop the countdown too. Nulling the field lets the next start create
	 * a fresh timer.
	 */
	public void cancelTimer() {
		try {
			if (tournamentTimer != null) {
				tournamentTimer.cancel();
				tournamentTimer = null;
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Wires the tab, login and setup buttons. The world tab also persists sp018 and hides the hint
	 * hand the first time it is clicked. It needs the view created, because it reads through both
	 * rootView and getView().
	 */
	public void setupListeners() {
		// Friends Button
		((ImageView) rootView.findViewById(R.id.FBRanking_btn_friends))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showTab(0, false);
					}
				});

		// World Button
		((ImageView) rootView.findViewById(R.id.FBRanking_btn_world))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showTab(1, false);
						
						if (!handHintSeen) {
							SoodexApp.putBool("sp018", true);
							handHintSeen = true;
							setHandVisible(false);
						}
					}
				});

		// Tournament Button
		((ImageView) rootView.findViewById(R.id.FBRanking_btn_tournament))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showTab(2, false);
					}
				});

		// Log In button
		((Button_Soodex) getView().findViewById(R.id.FBRanking_btnFBLogin))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((MainActivity) getActivity()).btnFacebookLogin_onClick(null);
					}
				});
		
		// Google Play log in button, does nothing here
		((Button_Soodex) getView().findViewById(R.id.FBRanking_btnGPLogin))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

		// Setup button
		((Button_Soodex) getView().findViewById(R.id.FBRanking_btnSetup))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((MainActivity) getActivity()).btnSetupMas_onClick(null);
					}
				});
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (clickPlayer != null) {
			clickPlayer.release();
			clickPlayer = null;
		}
	}
	
	/**
	 * Ensures the Facebook SDK is initialized before rows use ProfilePictureView. It keeps this
	 * instance across configuration changes and goes fullscreen. It applies the locale before
	 * inflating and stores the root view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		// The retained instance keeps fields such as the loaded flags and timer when the activity
		// is recreated; only the views are inflated again.
		setRetainInstance(true);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SoodexApp.getLanguageManager().applyLocale(null);
		return rootView = inflater.inflate(R.layout.fragment_fb_ranking,
				container, false);
	}

	public void onHardClick(View v) {
		playClickSound();
		// Hard needs a total score of 3 and normal needs 2; easy is always open. Each start clears
		// the session counters and friendsLoaded so the friends list reloads.
		if (SoodexApp.getGameStats().getTotalScore() >= 3) {
			resetGameState();
			friendsLoaded = false;
			((MainActivity) getActivity()).startGame(SoodexApp.getLanguageManager().getLanguageIndex(),
					3, 1);
		} else {
			((MainActivity) getActivity()).showSyncMessage(getString(R.string.desbloquear_dificultadDificil));
		}

	}

	/**
	 * Easy has no score requirement. The difficulty reaches startGame as 1, 2 or 3 for easy,
	 * normal and hard.
	 */
	public void onEasyClick(View v) {
		playClickSound();
		resetGameState();
		friendsLoaded = false;
		((MainActivity) getActivity()).startGame(SoodexApp.getLanguageManager().getLanguageIndex(),
				1, 1);

	}

	public void onNormalClick(View v) {
		playClickSound();
		if (SoodexApp.getGameStats().getTotalScore() >= 2) {
			resetGameState();
			friendsLoaded = false;
			((MainActivity) getActivity()).startGame(SoodexApp.getLanguageManager().getLanguageIndex(),
					2, 1);
		} else {
			((MainActivity) getActivity()).showSyncMessage(getString(R.string.desbloquear_dificultadNormal));
		}

	}

	/**
	 * Mostrar tabs: 0 = Amigos 1 = Ranking mundial 2 = Ranking Torneo
	 * 
	 * @param tabToShow tab to show
	 */
	public void showTab(int tabToShow, boolean tournamentOnly) {
		
		// Passing true only silences the click; refreshRanking uses it to switch tabs without
		// sound.
		if (!tournamentOnly)
			playClickSound();
		
		updateLoginViews(tabToShow);
		ScrollView svFriends = (ScrollView) rootView.findViewById(R.id.FBRanking_scrollView);
		ScrollView svWorld = (ScrollView) rootView.findViewById(R.id.FBRanking_scrollViewWorld);
		ScrollView svTournament = (ScrollView) rootView
				.findViewById(R.id.FBRanking_scrollViewTournament);
		Animation a = null;

		switch (tabToShow) {
		case 0: // Friends
			rootView.findViewById(R.id.FBRanking_btn_friends).setEnabled(false);
			rootView.findViewById(R.id.FBRanking_btn_world).setEnabled(true);
			rootView.findViewById(R.id.FBRanking_btn_tournament).setEnabled(true);
			((TextView_Soodex) rootView.findViewById(R.id.FBRanking_tv_titulo))
					.setText(getString(R.string.fbRanking_titulo));
			rootView.findViewById(R.id.FBRanking_tvTimeLeft).setVisibility(
					View.GONE);
			
			svFriends.setVisibility(View.VISIBLE);
			svWorld.setVisibility(View.GONE);
			svTournament.setVisibility(View.GONE);
			a = AnimationUtils.loadAnimation(getActivity(),
					R.anim.ani_left_in2);

			a.setDuration(500);
			svFriends.startAnimation(a);
			// Friends are fetched only with a Facebook id and only until the list has loaded.
			if (SoodexApp.getGameStats().getFacebookId() != null && !friendsLoaded)
				((MainActivity) getActivity()).startFriendsFetch();

			break;
		case 1: // World ranking
			// An enabled friends button means friends was not the current tab, so the world table
			// slides in from the left; coming from friends it slides from the right.
			if (rootView.findViewById(R.id.FBRanking_btn_friends).isEnabled())
				a = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_left_in2);
			else
				a = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_right_in2);

			rootView.findViewById(R.id.FBRanking_btn_friends).setEnabled(true);
			rootView.findViewById(R.id.FBRanking_btn_world).setEnabled(false);
			rootView.findViewById(R.id.FBRanking_btn_tournament).setEnabled(true);
			((TextView_Soodex) rootView.findViewById(R.id.FBRanking_tv_titulo))
					.setText(getString(R.string.fbRanking_titulo));
			rootView.findViewById(R.id.FBRanking_tvTimeLeft).setVisibility(
					View.GONE);
			svFriends.setVisibility(View.GONE);
			svWorld.setVisibility(View.VISIBLE);
			svTournament.setVisibility(View.GONE);
			a.setDuration(500);
			svWorld.startAnimation(a);
			
			// Refetches when an account exists and the table either never loaded or more games
			// were played since it loaded.
			if (SoodexApp.getGameStats().getCurrentAccountId() != null
					&& (!worldLoaded || lastWorldCount < SoodexApp.getGameStats()
							.getTotalGames())
							) {
				rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.VISIBLE);
				((MainActivity) getActivity()).startScoresFetch();
			}

			break;
		case 2:// Tournament ranking
			rootView.findViewById(R.id.FBRanking_btn_friends).setEnabled(true);
			rootView.findViewById(R.id.FBRanking_btn_world).setEnabled(true);
			rootView.findViewById(R.id.FBRanking_btn_tournament).setEnabled(false);
			((TextView_Soodex) rootView.findViewById(R.id.FBRanking_tv_titulo))
					.setText(getString(R.string.tournament_title));
			rootView.findViewById(R.id.FBRanking_tvTimeLeft).setVisibility(
					View.VISIBLE);
			
			svFriends.setVisibility(View.GONE);
			svWorld.setVisibility(View.GONE);
			svTournament.setVisibility(View.VISIBLE);
			a = AnimationUtils
					.loadAnimation(getActivity(), R.anim.ani_right_in2);

			a.setDuration(500);
			svTournament.startAnimation(a);

			// Same refetch rule as the world tab, using the tournament flag and count.
			if (SoodexApp.getGameStats().getCurrentAccountId() != null
					&& (!tournamentLoaded || lastTournamentCount < SoodexApp
							.getGameStats().getTotalGames()))
			{
				rootView.findViewById(R.id.FBRanking_loadingPanel).setVisibility(View.VISIBLE);
				((MainActivity) getActivity()).startTournamentFetch();
			}

			break;
		}

	}

	/**
	 * Normal looks locked below total score 2 and hard below 3, with the padlock icon. The clicks
	 * still reach their handlers, which show the unlock message instead of starting a game.
	 */
	public void setupDifficultyButtons() {
		try {
			Button_Soodex b;
			b = (Button_Soodex) rootView.findViewById(R.id.FBRanking_btnFacil);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onEasyClick(v);
				}

			});

			b = ((Button_Soodex) rootView.findViewById(R.id.FBRanking_btnNormal));
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onNormalClick(v);
				}

			});
			if (SoodexApp.getGameStats().getTotalScore() >= 2) {
				b.setBackgroundResource(R.drawable.icb_submenu2);
				b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				b.setBackgroundResource(R.drawable.icb_submenu2_off);
				b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_candado,
						0, 0, 0);
				b.setCompoundDrawablePadding(2);
			}

			b = ((Button_Soodex) rootView.findViewById(R.id.FBRanking_btnDificil));
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHardClick(v);
				}

			});

			if (SoodexApp.getGameStats().getTotalScore() >= 3) {
				b.setBackgroundResource(R.drawable.icb_submenu3);
				b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				b.setBackgroundResource(R.drawable.icb_submenu3_off);
				b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_candado,
						0, 0, 0);
				b.setCompoundDrawablePadding(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears all loaded flags and silently switches to the tournament tab, which may start a
	 * tournament fetch. It empties all three tables and adds a placeholder row for the player to
	 * the world and tournament tables, then rewires the listeners.
	 */
	public void refreshRanking() {

		friendsLoaded = false;
		worldLoaded = false;
		tournamentLoaded = false;
		showTab(2, true);
		resetRanking();

		try {
			TableLayout tl = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRanking);
			tl.removeAllViews();

			tl = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingWorld);
			tl.removeAllViews();

			tl = (TableLayout) rootView.findViewById(R.id.FBRanking_tblRankingTournament);
			tl.removeAllViews();

			String keyToSend = null;
			if (SoodexApp.getGameStats().getFacebookId() != null)
				keyToSend = SoodexApp.getGameStats().getFacebookId();
			// When both ids exist, the prefixed account key wins over the Facebook id.
			if (GameStats.getAccountKey() != null)
				keyToSend = GameStats.getAccountKeyPrefixed();
			// The placeholder shows position "?" and score "0". "?" falls back to 1 when parsed,
			// so the row is not striped. Crown 4 hides the crown.
			addRankingRow(keyToSend, SoodexApp.getGameStats().getPlayerName(), "0", 1, "?", 1, false, 1, 4, GameStats.getAccountKey());
			addRankingRow(keyToSend, SoodexApp.getGameStats().getPlayerName(), "0", 1, "?", 1, false, 2, 4, GameStats.getAccountKey());
		} catch (Exception e) {
			SoodexApp.reportError(e);
		}

		setupListeners();
	}



	/**
	 * Clears the current and best hit runs before each new game.
	 */
	protected void resetGameState() {
		SoodexApp.getGameStats().bestHitRun = 0;
		SoodexApp.getGameStats().hitRun = 0;

	}

	/**
	 * Plays only with sound on. The player is created on first use; errors from start are
	 * swallowed.
	 */
	protected void playClickSound() {
		if (SoodexApp.isSoundOn()) {
			if (clickPlayer == null)
				clickPlayer = MediaPlayer.create(getActivity(), R.raw.btn_click);
			try {
				clickPlayer.start();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			permissionListener = (PermissionRequestListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FBRanking_Listener");
		}
	}
	
	/**
	 * hideButtons ensures the layout is looked up and invisible before the slide-in from the
	 * bottom, then it is made visible.
	 */
	public void showButtons() {
		hideButtons();
		Animation a = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ani_bottom_in);
		bottomButtonsLayout.startAnimation(a);
		bottomButtonsLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
	}
	
	/**
	 * The host activity implements this; it receives the permission list when the player answers
	 * Yes.
	 */
	public interface PermissionRequestListener {
		public void requestPermissions(List<String> permissions);
	}
}
