// Stand-in for consent.AdConsent, the ad-consent answer AdInitListener asks for. No consent library
// or consent record exists in the project (the class looks like the app's own, in a package of its
// own), so no consent to personalised ads was ever given and the answer is always non-personalised.
package consent;

public final class AdConsent {

    private AdConsent() {
    }

    public static boolean useNonPersonalizedAds() {
        return true;
    }
}
