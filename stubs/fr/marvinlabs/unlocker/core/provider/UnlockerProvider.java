// Stand-in for fr.marvinlabs.unlocker.core.provider.UnlockerProvider (the unlocker library, not
// served by Maven Central), with the obfuscated name its caller uses: e = the package-level
// authorisation query. The check stays in force: no unlocker answers here, so every package is
// not authorised.
package fr.marvinlabs.unlocker.core.provider;

import android.content.Context;

public final class UnlockerProvider {

    private UnlockerProvider() {
    }

    public static boolean e(Context context, String packageName) {
        return false;
    }
}
