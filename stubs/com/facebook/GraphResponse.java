// Stand-in for com.facebook.GraphResponse (Facebook Android SDK), which cannot be had here. The project reads
// nothing from it; it only completes the callback's signature.
package com.facebook;

public final class GraphResponse {
    GraphResponse() {}
}
