// Stand-in for Google Mobile Ads (not served by any registry here): callbacks of a banner.
package com.google.android.gms.ads;

/**
 * The SDK's listener also has onAdOpened, onAdClosed and onAdClicked; this stub lacks them.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
