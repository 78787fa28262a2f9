// Stand-in for Google's User Messaging Platform (not served by any registry here). No consent
// server is reachable: the status stays UNKNOWN (so AppUtils.shouldShowAds shows no ads) and the
// privacy options form cannot be fetched, which its listener is told.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return () -> ConsentInformation.ConsentStatus.UNKNOWN;
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Fails at once; UMP would show the form.
        listener.onConsentFormDismissed(new FormError("No consent server is reachable"));
    }
}
