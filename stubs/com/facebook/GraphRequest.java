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

    /** Runs on the calling thread and calls the callback before returning. */
    public GraphResponse executeAndWait() {
        JSONArray friends = null;
        GraphResponse response;
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            response = new GraphResponse("not logged in");
        } else {
            try {
                JSONObject settings = com.facebook.login.LoginManager.readSettings(FacebookSdk.getApplicationContext());
                friends = settings.optJSONArray("friends");
                if (friends == null) friends = new JSONArray();
                response = new GraphResponse(null);
            } catch (Exception e) {
                response = new GraphResponse(String.valueOf(e.getMessage()));
            }
        }
        if (callback != null) callback.onCompleted(friends, response);
        return response;
    }
}
