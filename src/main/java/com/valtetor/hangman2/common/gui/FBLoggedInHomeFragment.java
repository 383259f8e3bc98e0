/*
 * Shows the Facebook logged-in home screen and can replay an entry animation on its data panel.
 * onCreate starts the Facebook SDK if it is not yet started, retains this instance, and makes the
 * host window full screen. onCreateView only inflates the layout.
 */
package com.valtetor.hangman2.common.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.valtetor.hangman2.R;

public class FBLoggedInHomeFragment extends Fragment {

	/**
	 * Returns without effect unless the fragment is visible, so getView() is only read while a
	 * shown view exists.
	 */
	public void animateDataLayout() {
		if (isVisible()) {
			LinearLayout layData = (LinearLayout) getView().findViewById(R.id.fbLoggedIn_lay_datos);
			// Hiding the panel first makes the top-in animation start from an empty panel, which
			// it then reveals.
			layData.setVisibility(View.INVISIBLE);
			Animation aniData = AnimationUtils.loadAnimation(getActivity(),
					R.anim.ani_top_in);
			layData.startAnimation(aniData);
			layData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the SDK before executing any other operations
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(
					getActivity()
							.getApplicationContext());
		// A retained instance is kept when the activity is recreated, so this setup is not
		// repeated on rotation.
		setRetainInstance(true);
		
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_fb_logged_in, container,
				false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
	}
}
