// Stand-in for Google's User Messaging Platform (not served by any registry here).
package com.google.android.ump;

/**
 * Lacks show(), unlike the UMP interface.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
