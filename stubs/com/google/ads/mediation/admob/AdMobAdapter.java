// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads, not served by Maven
// Central). Only its class is used, as the key of a network extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
