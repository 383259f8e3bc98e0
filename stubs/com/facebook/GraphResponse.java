// Stand-in for com.facebook.GraphResponse (Facebook Android SDK), which cannot be had here. getError() is null when
// the request was served and holds a message when it was not (e.g. nobody is logged in).
package com.facebook;

public final class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
