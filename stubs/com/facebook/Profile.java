// Stand-in for com.facebook.Profile (Facebook Android SDK), which cannot be had here. The current profile is set by the
// stand-in LoginManager at log-in and cleared at log-out; it is null until someone logs in.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;

    /**
     * The SDK constructor also takes first, middle and last names and a link.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
