// Stand-in for com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback
// (PiracyChecker, not served by Maven Central).
package com.github.javiersantos.piracychecker.callbacks;

import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

public abstract class PiracyCheckerCallback {

    public abstract void allow();

    public abstract void doNotAllow(PiracyCheckerError error, PirateApp pirateApp);
}
