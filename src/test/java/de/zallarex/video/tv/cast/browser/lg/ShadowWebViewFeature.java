package de.zallarex.video.tv.cast.browser.lg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no WebView provider to ask for its features: none is supported. */
@Implements(androidx.webkit.WebViewFeature.class)
public class ShadowWebViewFeature {
    @Implementation
    public static boolean isFeatureSupported(String feature) {
        return false;
    }
}
