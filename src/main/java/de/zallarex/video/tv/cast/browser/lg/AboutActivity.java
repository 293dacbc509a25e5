/*
 * Fills the about screen once, on creation: the app label comes from the package manager, and the
 * version text comes from AppStatus, which is asked with whether LicenseChecker reports the
 * ultimate license unlocked, then placed into the screens_about_version format string.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.license.LicenseChecker;
import app.netstatus.AppStatus;

/** Shows the app's name and its version as AppStatus reports it. */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screens_about_title);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        String version = AppStatus.getInstance(getApplicationContext()).getAppVersion(false, LicenseChecker.isUltimateUnlocked(getApplicationContext()));
        ((TextView) findViewById(R.id.about_app_version)).setText(getString(R.string.screens_about_version, version));
    }
}
