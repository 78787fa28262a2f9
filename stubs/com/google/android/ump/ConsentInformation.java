// Stand-in for Google's User Messaging Platform (not served by any registry here): the user's ad
// consent status.
package com.google.android.ump;

/**
 * Only the status getter, unlike UMP.
 */
public interface ConsentInformation {
    int getConsentStatus();

    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }
}
