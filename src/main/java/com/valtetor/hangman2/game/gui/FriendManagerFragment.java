/*
 * Builds a dialog that lists people so the player can pick one. The people come from Facebook
 * friends in SoodexApp.jsonData, from names in the app's permissions list, or from both, chosen by
 * the "listType" integer taken from the arguments or saved state. onAttach takes the host as the
 * listener, onCreateView styles the window and reads listType, and onViewCreated wires the buttons
 * and fills the container with items laid out two per row. A tap on any item goes through one
 * shared handler that keeps a single selection in three fields, and OK hands that id and name to
 * the listener before dismissing.
 */
package com.valtetor.hangman2.game.gui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.fragment.app.DialogFragment;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;
import com.valtetor.library.views.Button_Soodex;
import com.valtetor.library.views.TextView_Soodex;

import app.util.MiscUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendManagerFragment extends DialogFragment {
	private FriendManagerListener listener;
	/**
	 * List type codes read from the "listType" argument: 0 shows friends, 1 shows app users, 2
	 * shows both lists in that order.
	 */
	public static int FRIENDS_LIST_TYPE = 0;
	public static int APP_USERS_LIST_TYPE = 1;
	public static int ALL_FRIENDS_LIST_TYPE = 2;
	private int listType = 0;
	/**
	 * Tag of the selected item's check image: "HF" plus the index for friends and "OF" plus the
	 * index for app users. The distinct prefixes keep tags unique when both lists share one
	 * container.
	 */
	private String selectedItemTag;
	private String selectedFriendId;
	private String selectedFriendName;
	
	/**
	 * Moves the single selection to the tapped item: the old check image is found by its stored
	 * tag and reset before the new one is marked. A missing friendItem_ivCheck means the tapped
	 * view is a taggable app user item.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoodexApp.playClick();
			ImageView ivCheck = (ImageView) v.findViewById(R.id.friendItem_ivCheck);
			if(ivCheck != null) {
				if (selectedItemTag != null && selectedItemTag.length() > 0)
					((ImageView) getView().findViewWithTag(selectedItemTag)).setImageResource(R.drawable.checkbox_cold);
				ivCheck.setImageResource(R.drawable.checkbox_hot2);
				selectedItemTag = ivCheck.getTag().toString();
				selectedFriendName = ((TextView_Soodex) v.findViewById(R.id.friendItem_tvName)).getText().toString();
				// Friend items yield the profile id that was set on their picture view.
				selectedFriendId = ((ProfilePictureView) v.findViewById(R.id.friendItem_profilePic)).getProfileId();
			}
			else {
				ImageView ivCheckTag = (ImageView) v.findViewById(R.id.friendTaggableItem_ivCheck);
				if (selectedItemTag != null && selectedItemTag.length() > 0)
					((ImageView) getView().findViewWithTag(selectedItemTag)).setImageResource(R.drawable.checkbox_cold);
				ivCheckTag.setImageResource(R.drawable.checkbox_hot2);
				selectedItemTag = ivCheckTag.getTag().toString();
				selectedFriendName = ((TextView_Soodex) v.findViewById(R.id.friendTaggableItem_tvName)).getText().toString();
				// App user items carry no id, so OK reports only a name with a null id.
				selectedFriendId = null;
			}
		}
	};
	
	/**
	 * Adds a separator, then one item per readable friend object, then the inviter layout at the
	 * end. An empty or missing array puts the no-friends layout between them instead.
	 */
	private void populateFriends(){
		JSONArray data = SoodexApp.jsonData;
		LinearLayout parentLayout = null;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.friendManager_layFriends);

		LinearLayout friendsSeparator = (LinearLayout) inflater.inflate(R.layout.fmd_separator, null, false);
		container.addView(friendsSeparator);
		
		if (data != null && data.length() > 0){
			for (int i=0; i< data.length(); i++){
				JSONObject user = null;
				try {
					// An entry that is not a JSON object stays null and is skipped without a
					// report.
					user = data.getJSONObject(i);
				} catch (JSONException e) {}
				
				if (user != null) {

					LinearLayout friendItem = (LinearLayout) inflater.inflate(R.layout.fmd_friend_item, null, false);
					LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
					params.setMargins(2, 2, 2, 2);
					friendItem.setLayoutParams(params);
					friendItem.setOnClickListener(itemClickListener);
					// The tag index follows the array position, so skipped entries leave gaps but
					// never duplicate tags.
					friendItem.findViewById(R.id.friendItem_ivCheck).setTag("HF" + String.valueOf(i));
					
					// Each missing field falls back to a placeholder name or a null profile id and
					// is reported. Only an entry with both fields missing reaches a count of 2 and
					// is dropped.
					int errorsCount = 0;
					try {
						((TextView_Soodex) friendItem.findViewById(R.id.friendItem_tvName)).setText(user.getString("first_name"));
					} catch (JSONException e) {
						((TextView_Soodex) friendItem.findViewById(R.id.friendItem_tvName)).setText(getString(R.string.usuario_sinNombre));
						SoodexApp.reportError(e);
						errorsCount ++;
					}
					
					try {
						((ProfilePictureView) friendItem.findViewById(R.id.friendItem_profilePic)).setProfileId(user.getString("id"));
					} catch (JSONException e) {
						((ProfilePictureView) friendItem.findViewById(R.id.friendItem_profilePic)).setProfileId(null);
						errorsCount ++;
						SoodexApp.reportError(e);
					}
					
					if (errorsCount < 2) {
						// Items are laid out two per row; a dropped entry takes no place in a row
						if (parentLayout == null) {
							parentLayout = new LinearLayout(getActivity());
							parentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							parentLayout.setGravity(Gravity.CENTER);
							parentLayout.addView(friendItem);
						}
						else {
							parentLayout.addView(friendItem);
							container.addView(parentLayout);
							parentLayout = null;
						}
					}

				}
			}
			
			// An odd count leaves a half-filled row that still has to be added; for example, three
			// valid friends give one full row and one single row.
			if (parentLayout != null) {
				container.addView(parentLayout);
			}
		}
		else{
			LinearLayout noFriends= (LinearLayout) inflater.inflate(R.layout.fmd_no_friends, null, false);
			container.addView(noFriends);

		}

		LinearLayout friendSeparator = (LinearLayout) inflater.inflate(R.layout.fmd_inviter, null, false);
		container.addView(friendSeparator);
		
	}

	
	/**
	 * Shows up to ten names from the app's permissions list. Any failure while reading its size
	 * counts as zero and shows the no-friends layout.
	 */
	private void populateAppUsers(){
		int usersCount = 0;
		try {
			usersCount = ((SoodexApp) getActivity().getApplication()).getPermissions().size();
		}
		catch(Exception e){}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.friendManager_layFriends);

		if (usersCount > 0){
			List<String> userList;
			LinearLayout parentLayout = null;
			// Longer lists show a random window of ten. With 25 names, nextInt(15) gives a start
			// from 0 to 14 and subList(start, start+10) takes ten names; a failure here falls back
			// to the first ten.
			if (usersCount > 10) {
				try {
					int startIndex = (new Random()).nextInt(usersCount-10);
					userList = ((SoodexApp) getActivity().getApplication()).getPermissions().subList(startIndex, startIndex+10);
				}
				catch(Exception e) {
					SoodexApp.reportError(e);
					userList = ((SoodexApp) getActivity().getApplication()).getPermissions().subList(0, 10);
				}
			}
			else
				userList = ((SoodexApp) getActivity().getApplication()).getPermissions();
			
			// This extra heading appears only when this list follows the friends list.
			if (listType == ALL_FRIENDS_LIST_TYPE){
				LinearLayout separator = (LinearLayout) inflater.inflate(R.layout.fmd_taggable_separator, null, false);
				container.addView(separator);
			}
			
			for (int i=0; i< userList.size(); i++){
				LinearLayout taggableItem = (LinearLayout) inflater.inflate(R.layout.fmd_taggable_item, null, false);
				taggableItem.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
				taggableItem.setOnClickListener(itemClickListener);
				taggableItem.findViewById(R.id.friendTaggableItem_ivCheck).setTag("OF" + String.valueOf(i));

				// Names of 15 characters or more are cut to their first 15 plus an ellipsis, so a
				// 20-character name shows 15 characters and "…".
				if (userList.get(i).toString().length() < 15)
					((TextView_Soodex) taggableItem.findViewById(R.id.friendTaggableItem_tvName)).setText(userList.get(i).toString());
				else
					((TextView_Soodex) taggableItem.findViewById(R.id.friendTaggableItem_tvName)).setText(userList.get(i).toString().substring(0, 15) + "…");

				
				// Items are laid out two per row
				if (MiscUtils.modTwo(i) == 0) {
					// A new row starts whenever modTwo(i) is 0; the next item closes that row and
					// adds it to the container.
					parentLayout = new LinearLayout(getActivity());
					parentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					parentLayout.setGravity(Gravity.CENTER);
					parentLayout.addView(taggableItem);
				}
				else {
					parentLayout.addView(taggableItem);
					container.addView(parentLayout);
					parentLayout = null;
				}
			}
			
			if (parentLayout != null) {
				container.addView(parentLayout);
			}
		}
		else{
			LinearLayout noFriends= (LinearLayout) inflater.inflate(R.layout.fmd_no_friends, null, false);
			container.addView(noFriends);
		}
	}
	
	/**
	 * Close dismisses with no result. OK reports the current selection, which is a null id and a
	 * null name if nothing was tapped.
	 */
	private void bindButtons(){
		((Button_Soodex) getView().findViewById(R.id.friendManager_btnClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoodexApp.playClick();
				dismiss();
			}
		});
		
		// An empty listener makes the root consume taps so they do nothing.
		getView().findViewById(R.id.friendManager_rootView).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {}
		});
		
		getView().findViewById(R.id.friendManager_btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is set in onAttach, which runs before this view exists.
				listener.onFriendSelected(selectedFriendId, selectedFriendName);
				dismiss();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the list type across recreation; onCreateView reads it back ahead of the
		// arguments.
		outState.putInt("listType", listType);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindButtons();

		// ALL_FRIENDS_LIST_TYPE passes both tests, so friends are listed first and app users after
		// them in the same container.
		if (listType == FRIENDS_LIST_TYPE || listType == ALL_FRIENDS_LIST_TYPE)
			populateFriends();
		if (listType == APP_USERS_LIST_TYPE || listType == ALL_FRIENDS_LIST_TYPE)
			populateAppUsers();
	}
	
	/**
	 * Requires the host activity to implement FriendManagerListener; otherwise it throws a
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            listener = (FriendManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FriendManager_Listener");
        }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK if needed before any ProfilePictureView is inflated.
        if (!FacebookSdk.isInitialized()) {
        	FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		}
        SoodexApp.getLanguageManager().applyLocale(null);
        // The window is made fullscreen, untitled, animated and transparent. requestFeature has to
        // run before content is set, so this all happens before the layout is inflated and
        // returned.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_in);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
        
        View view = inflater.inflate(R.layout.dialog_friend_manager, container, false);
        
        // listType must be known before onViewCreated runs the populate methods. A restored bundle
        // takes precedence, and the arguments are expected to hold it on first creation.
        if (savedInstanceState != null) {
        	listType = savedInstanceState.getInt("listType");
		}
        else
        	listType = getArguments().getInt("listType");
        
        return view;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Any failure while recycling the views is ignored.
			SoodexApp.recycleView(getView().findViewById(R.id.friendManager_rootView));
		} catch (Exception e) {}
		System.gc();
	}

	/**
	 * Implemented by the host activity to receive the chosen entry; friendId is null for app user
	 * entries.
	 */
	public interface FriendManagerListener {
		public void onFriendSelected(String friendId, String friendName);
	}
	
}
