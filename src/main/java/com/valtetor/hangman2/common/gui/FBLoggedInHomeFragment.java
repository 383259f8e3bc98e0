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

	public void animateDataLayout() {
		if (j0()) {
			LinearLayout layData = (LinearLayout) T().findViewById(R.id.fbLoggedIn_lay_datos);
			// Hidden before the animation starts and shown right after it, so the layout does not
			// sit in its final place before sliding in from the top.
			layData.setVisibility(View.INVISIBLE);
			Animation aniData = AnimationUtils.loadAnimation(l(),
					R.anim.ani_top_in);
			layData.startAnimation(aniData);
			layData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void r0(Bundle savedInstanceState) {
		super.r0(savedInstanceState);

		// Initialize the SDK before executing any other operations
		if (!FacebookSdk.y())
			FacebookSdk.E(
					l()
							.getApplicationContext());
		F1(true);
		
		// FLAG_FULLSCREEN is both the value and the mask, so only that flag changes and the other
		// window flags keep their values.
		l().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public View v0(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_fb_logged_in, container,
				false);
		return view;
	}

	@Override
	public void N0(Bundle savedState) {
	}
}
