// The app's own ad-consent answer, which AdInitListener asks for. No consent library or consent
// record exists in the project, so no consent to personalised ads was ever given and the answer is
// always non-personalised.
package consent;

public final class AdConsent {

    private AdConsent() {
    }

    public static boolean useNonPersonalizedAds() {
        return true;
    }
}
