/*
 * Creates one AppOpenManager when the application process starts and keeps it in a static field.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.Application;

public class VerbApplication extends Application {
    private static AppOpenManager appOpenManager;

    public VerbApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
