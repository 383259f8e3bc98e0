// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK), which cannot be had here. It is a sign-in
// service stand-in: nobody is logged in until logIn... is called. Log-in finishes before the call returns and logs in
// the user named in the stand-in settings file assets/standin_facebook.json
// ({"id": .., "name": .., "friends": [{"id": .., "name": ..}, ...]}), granting the permissions asked for.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final String SETTINGS_ASSET = "standin_facebook.json";
    private static LoginManager instance;

    private LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        try {
            JSONObject settings = readSettings(activity);
            String id = settings.getString("id");
            Set<String> granted = new HashSet<>();
            AccessToken current = AccessToken.getCurrentAccessToken();
            // Asking again for more permissions keeps those granted before.
            if (current != null && id.equals(current.getUserId())) granted.addAll(current.getPermissions());
            if (permissions != null) granted.addAll(permissions);
            AccessToken.setCurrentAccessToken(new AccessToken(id, granted));
            Profile.setCurrentProfile(new Profile(id, settings.optString("name", null)));
        } catch (Exception e) {
            Log.w("LoginManager", "stand-in log-in failed: " + e.getMessage());
        }
    }

    /** Reads the stand-in settings file from the app's assets. */
    public static JSONObject readSettings(Context context) throws Exception {
        // readSettings has no SDK counterpart; a missing asset or bad JSON throws.
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
