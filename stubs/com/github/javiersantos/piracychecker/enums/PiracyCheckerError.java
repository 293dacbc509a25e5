// Stand-in for com.github.javiersantos.piracychecker.enums.PiracyCheckerError (PiracyChecker, not
// served by Maven Central): why a check refused, with a readable text.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {

    NOT_LICENSED("This app is not licensed: no licensing service confirmed a purchase."),

    SIGNATURE_NOT_VALID("This app is signed with another certificate than the expected one."),

    INVALID_INSTALLER_ID("This app was installed from a source that is not allowed.");

    private final String text;

    PiracyCheckerError(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
