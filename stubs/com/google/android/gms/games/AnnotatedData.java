// Stand-in for com.google.android.gms.games.AnnotatedData (Google Play Games Services v2), not served here.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    /**
     * The SDK class also has isStale(), missing here.
     */
    public T get() {
        return data;
    }
}
