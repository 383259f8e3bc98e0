// Stand-in for com.facebook.GraphRequest (Facebook Android SDK), which cannot be had here. Only the "my friends"
// request exists: it answers from the friends list of the stand-in settings file assets/standin_facebook.json, and
// only for the token of the user who is logged in.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Runs on the calling thread and calls the callback before returning; friends is null when not served. */
    public void executeAndWait() {
        // The SDK's executeAndWait queries the server and returns its GraphResponse; this one
        // returns nothing and reads local settings.
        JSONArray friends = null;
        if (accessToken != null && accessToken == AccessToken.getCurrentAccessToken()) {
            try {
                JSONObject settings = com.facebook.login.LoginManager.readSettings(FacebookSdk.getApplicationContext());
                friends = settings.optJSONArray("friends");
                if (friends == null) friends = new JSONArray();
            } catch (Exception e) {
                // not served: friends stays null
            }
        }
        callback.onCompleted(friends, new GraphResponse());
    }
}
