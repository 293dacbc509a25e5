/*
 * Runs two checks, a store license check through the PiracyChecker library and a test for an
 * unlocking companion package, and records their results in the default shared preferences.
 * startLicenseCheck configures a checker and attaches a callback: an allowed result stores flag
 * "l" and sets MainActivity.adsShown, while a denied result builds an error text, shows one dialog
 * on MainActivity's UI thread and sends a single analytics event. isUltimateUnlocked reads the
 * companion app's flag, signature and installer and stores the outcome under "a". Both methods
 * rewrite the shared appVersion that getAppVersion returns, so one of them must run before the
 * dialog text is built.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

import app.netstatus.AppStatus;
import de.zallarex.video.tv.cast.browser.lg.MainActivity;
import de.zallarex.video.tv.cast.browser.lg.R;

import fr.marvinlabs.unlocker.core.provider.UnlockerProvider;

public abstract class LicenseChecker {

    /**
     * Set to true right after a license dialog is shown and back to false by each of its buttons
     * and cancel listeners; doNotAllow shows no new dialog while it is true, and being static it
     * is shared by every caller in the process.
     */
    public static boolean dialogShowing;
    /**
     * Holds "versionName.versionCode", e.g. "2.1.57" for versionName "2.1" and versionCode 57;
     * both public methods rewrite it, and the error dialog reads it through getAppVersion.
     */
    private static String appVersion;
    /**
     * Kept in a static field so the checker stays referenced after startLicenseCheck returns and
     * its callback fires later.
     */
    private static PiracyChecker piracyChecker;

    static String getAppVersion() {
        return appVersion;
    }

    /**
     * Results arrive later through the callback, not as a return value. forceExit decides whether
     * a failed check offers only the store page or exit, or also lets the user continue. The
     * listeners cast context to Activity, so context must be an Activity once a button or cancel
     * path that finishes is reached.
     */
    public static void startLicenseCheck(final Context context, final boolean forceExit){

        appVersion = "?";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            /*skip*/
        }
        appVersion = pInfo.versionName + "." + pInfo.versionCode;

        piracyChecker = new PiracyChecker(context);
        // The chained calls configure the checker, including two accepted installer IDs, before
        // the callback is attached.
        piracyChecker.r("GOOGLE_PLAY_LICENSE_KEY_PLACEHOLDER")
                .t("KKZFo6CpQGswPAv+ZcmGoZGXuMg=")
                .enableInstallerId(InstallerID.GOOGLE_PLAY)
                .enableInstallerId(InstallerID.GOOGLE_REV)
                .q();

        // The callback has to be registered before the last call on piracyChecker at the end of
        // this method so that the result reaches it.
        piracyChecker.callback(new PiracyCheckerCallback() {
            @Override
            public void allow() {
                // commit writes "l" synchronously, so the flag is on disk before adsShown changes.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("l", true);
                editor.commit();
                MainActivity.adsShown = true;

            }

            @Override
            public void doNotAllow(PiracyCheckerError error, PirateApp pirateApp) {
                // Starts from the error's string form; only INVALID_INSTALLER_ID gets installer
                // details appended.
                String errorMsg = error.toString();
                if(error.equals(PiracyCheckerError.INVALID_INSTALLER_ID)) {
                    String installer = "N/A";
                    String initiator = "N/A";

                    // From API 30 the install source info gives both the installing and the
                    // initiating package; below that only the installer is read, so initiator
                    // stays empty and its line is left out of the message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
                            initiator = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInitiatingPackageName();
                            if(TextUtils.isEmpty(initiator)){
                                initiator = "Not Set";
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            installer = "N/A";
                            initiator = "N/A";
                        }
                    } else {
                        installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        initiator = "";
                    }

                    if(TextUtils.isEmpty(installer)){
                        installer = "Not Set";
                    }

                    // Example: a null installer becomes "Not Set", giving "<error>\n\nInstaller:
                    // Not Set" plus, on API 30 and up, an Initiator line.
                    errorMsg += "\n\nInstaller: " + installer;

                    if(!TextUtils.isEmpty(initiator)) {
                        errorMsg += "\nInitiator: " + initiator;
                    }

                }

                // The flag is read here on the callback's thread but set to true only after show()
                // on the UI thread, so it guards against a dialog that is already up, not against
                // one still queued.
                if(!LicenseChecker.dialogShowing) {

                    final String errorText = errorMsg;

                    // Dialogs must be shown on the UI thread; MainActivity.instance only posts the
                    // work, while the dialog itself is built on the given context.
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(context.getResources().getString(R.string.app_license_check_error_title));
                                String msg = "Error: " + errorText + "\n\n" + context.getResources().getString(R.string.app_verson) + " " + getAppVersion() + "\n\n";
                                String text = context.getResources().getString(R.string.app_license_check_error_btn_google);
                                alertDialog.setMessage(msg + context.getResources().getString(R.string.app_license_check_error_msg_google));
                                // With forceExit back cannot dismiss the dialog; the store button
                                // opens the listing, and exit or any cancel finishes the Activity.
                                if (forceExit) {
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton(text, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LicenseChecker.dialogShowing = false;
                                            try {
                                                // Opens the store listing via the market scheme; if
                                                // no app handles that intent, the Activity is
                                                // finished instead.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                                                context.startActivity(intent);
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                if (!((Activity) context).isFinishing()) {
                                                    ((Activity) context).finish();
                                                }
                                            }
                                        }
                                    });

                                    String text_no = context.getResources().getString(R.string.app_license_check_error_btn_exit);
                                    alertDialog.setNeutralButton(text_no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LicenseChecker.dialogShowing = false;
                                            if (!((Activity) context).isFinishing()) {
                                                ((Activity) context).finish();
                                            }

                                        }
                                    });
                                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            LicenseChecker.dialogShowing = false;
                                            if (!((Activity) context).isFinishing()) {
                                                ((Activity) context).finish();
                                            }
                                        }
                                    });
                                } else {
                                    // Without forceExit the dialog can be dismissed or continued
                                    // past; only the store button can finish the Activity, and
                                    // only when no app handles the market link.
                                    alertDialog.setCancelable(true);
                                    alertDialog.setPositiveButton(context.getResources().getString(R.string.app_license_check_error_btn_google), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LicenseChecker.dialogShowing = false;
                                            try {

                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                                                context.startActivity(intent);

                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                if (!((Activity) context).isFinishing()) {
                                                    ((Activity) context).finish();
                                                }
                                            }
                                        }
                                    });

                                    alertDialog.setNeutralButton(context.getResources().getString(R.string.app_license_check_error_btn_continue), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LicenseChecker.dialogShowing = false;

                                        }
                                    });

                                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            LicenseChecker.dialogShowing = false;
                                        }
                                    });
                                }
                                // dialogShowing is set only after show() returns, so a
                                // BadTokenException, thrown when the window can't be added, leaves
                                // it false and a later failure can try again.
                                alertDialog.create().show();
                                LicenseChecker.dialogShowing = true;

                            } catch (WindowManager.BadTokenException e) {
                                Log.e("LicenseChecker", "Fail to display Dialog (BadTokenException)");
                            }
                        }
                    });
                }


                // The analytics event uses the bare error string, without the installer details
                // added for the dialog.
                String errorEventMsg = error.toString();

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                // "l_logged" is stored only after an event is actually sent, so when MainActivity
                // or its analytics is not available yet, a later failure reports again.
                boolean logged = sharedPreferences.getBoolean("l_logged", false);

                // report the license error only once
                if(!logged) {

                    MainActivity mainActivity = MainActivity.instance;
                    if (mainActivity != null && MainActivity.instance.analytics != null) {

                        Bundle bundle = new Bundle();
                        bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                        bundle.putString("android_os", AppStatus.getInstance(context).getAndroidVersionInfo());
                        // Each value is cut to at most 99 characters; a 150-character string keeps
                        // characters 0 to 98, a shorter one is kept whole.
                        bundle.putString("error_type", errorEventMsg != null ? errorEventMsg.substring(0, Math.min(errorEventMsg.length(), 99)) : "errorMsg is null");
                        String installerPackage = AppStatus.getInstance(context).getInstallerPackageName2();
                        String initPackage = AppStatus.getInstance(context).getInitiatingPackageName2();
                        bundle.putString("installer_package", !TextUtils.isEmpty(installerPackage) ? installerPackage.substring(0, Math.min(installerPackage.length(), 99)) : "installer unknown");
                        bundle.putString("initiating_package", !TextUtils.isEmpty(initPackage) ? initPackage.substring(0, Math.min(initPackage.length(), 99)) : "initiator unknown");

                        MainActivity.instance.analytics.logEvent("license_error", bundle);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("l_logged", true);
                        editor.commit();
                    }
                }
             }
        });

        piracyChecker.w();

    }

    /**
     * Returns whether the companion package unlocks this app and stores the answer under "a" in
     * the default preferences; it also refreshes appVersion as a side effect.
     */
    public static boolean isUltimateUnlocked(final Context context){

        appVersion = "?";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            /*skip*/
        }
        appVersion = pInfo.versionName + "." + pInfo.versionCode;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // fall back to the flag stored by the ultimate app
        if(!UnlockerProvider.e(context, "de.zallarex.video.tv.cast.browser.ultimate")){

            try {
                Context appUltimateContext = context.createPackageContext("de.zallarex.video.tv.cast.browser.ultimate", 0);
                SharedPreferences shared = appUltimateContext.getSharedPreferences("ultimate", Context.MODE_PRIVATE);
                shared.contains("a");
                // key = "a"
                boolean isAppAccessAllowed = shared.getBoolean("a", false);
                if(!isAppAccessAllowed){
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
               return false;
            }
        }

        if(context != null){

            // The companion package must be signed with the same certificates as this app; any
            // other result, including an unknown package, skips to the false path.
            if(context.getPackageManager().checkSignatures
                    (
                        context.getPackageName(),"de.zallarex.video.tv.cast.browser.ultimate")

                        ==
                    PackageManager.SIGNATURE_MATCH)

            {
                // The installer must equal one of the two store package names exactly; any other
                // value, null included, falls through to false.
                String installer = context.getPackageManager().getInstallerPackageName("de.zallarex.video.tv.cast.browser.ultimate");
                if(
                        TextUtils.equals("com.android.vending", installer) ||
                                TextUtils.equals("com.huawei.appmarket", installer )
                ) {
                    editor.putBoolean("a", true);
                    editor.commit();
                    return true;
                }

            }
       }

        // Every path that reaches here records false, overwriting an earlier true.
        editor.putBoolean("a", false);
        editor.commit();
        return false;
    }
}
