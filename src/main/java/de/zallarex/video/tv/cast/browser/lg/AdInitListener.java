/*
 * Builds an ad request once the ads SDK reports that initialization is done, and hands it to
 * MainActivity to keep for later ad loads. The initialization status is never inspected, so the
 * request is built whatever the adapters reported.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import consent.AdConsent;

class AdInitListener
        implements OnInitializationCompleteListener {

    final MainActivity mainActivity;

    AdInitListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {

        // Create an ad request.
        AdRequest.Builder builder = new AdRequest.Builder();

        // Request non-personalized ads if required
        if (AdConsent.useNonPersonalizedAds()) {
            // The extras bundle is keyed to the AdMob adapter class, so the flag goes only to that
            // adapter.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Set Request
        MainActivity.setAdRequest(mainActivity, builder.build());
    }
}
