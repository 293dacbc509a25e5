// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads, not served by
// Maven Central). There is no ad service: every load fails with a LoadAdError "no ad service",
// delivered on the main thread as the real SDK delivers its callbacks, so no RewardedAd is ever
// made.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback callback) {
        // 3 is the SDK's "no fill" code: no ad came back.
        final LoadAdError error = new LoadAdError(3, "no ad service", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
