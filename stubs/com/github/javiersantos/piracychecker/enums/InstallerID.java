// Stand-in for com.github.javiersantos.piracychecker.enums.InstallerID (PiracyChecker, not served
// by Maven Central): the installer packages each allowed source stands for. Which packages
// GOOGLE_REV stands for is not known here, so it allows none.
package com.github.javiersantos.piracychecker.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum InstallerID {

    GOOGLE_PLAY("com.android.vending", "com.google.android.feedback"),

    GOOGLE_REV();

    private final List<String> packages;

    InstallerID(String... packages) {
        this.packages = Collections.unmodifiableList(Arrays.asList(packages));
    }

    public List<String> toIDs() {
        return packages;
    }
}
