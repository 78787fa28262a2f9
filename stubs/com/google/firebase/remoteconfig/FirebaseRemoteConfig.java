// Stand-in for Firebase Remote Config (Google's back-end service, not served by any registry
// here). Nothing has been fetched, so every flag has its static default, false.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the key; Firebase would return any set default.
     */
    public boolean getBoolean(String key) {
        return false;
    }
}
