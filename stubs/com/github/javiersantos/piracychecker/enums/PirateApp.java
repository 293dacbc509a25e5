// Stand-in for com.github.javiersantos.piracychecker.enums.PirateApp (PiracyChecker, not served by
// Maven Central). Only the type is used; this stand-in never detects one and passes null.
package com.github.javiersantos.piracychecker.enums;

public final class PirateApp {

    private PirateApp() {
    }
}
