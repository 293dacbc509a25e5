// Stand-in for com.github.javiersantos.piracychecker.PiracyChecker (PiracyChecker, not served by
// Maven Central), with the obfuscated names its caller uses: r = enableGooglePlayLicensing,
// t = enableSigningCertificate, q = an extra check that cannot be identified, w = start.
// The licence check stays in force: there is no licensing service here, so start() always ends in
// doNotAllow. It checks, in the library's order, the signing certificate against the expected hash
// and the installer against the allowed sources, and reports the first that fails; if both pass it
// reports NOT_LICENSED.
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PiracyChecker {

    private final Context context;

    private String licenseKey;

    private String signature;

    private final List<InstallerID> installerIds = new ArrayList<>();

    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public PiracyChecker r(String licenseKeyBase64) {
        this.licenseKey = licenseKeyBase64;
        return this;
    }

    public PiracyChecker t(String signatureBase64) {
        this.signature = signatureBase64;
        return this;
    }

    public PiracyChecker enableInstallerId(InstallerID installerId) {
        installerIds.add(installerId);
        return this;
    }

    public PiracyChecker q() {
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void w() {
        if (callback == null) {
            return;
        }
        PiracyCheckerError error;
        if (signature != null && !signatureMatches()) {
            error = PiracyCheckerError.SIGNATURE_NOT_VALID;
        } else if (!installerIds.isEmpty() && !installerAllowed()) {
            error = PiracyCheckerError.INVALID_INSTALLER_ID;
        } else {
            // No licensing service answers for licenseKey here.
            error = PiracyCheckerError.NOT_LICENSED;
        }
        callback.doNotAllow(error, null);
    }

    @SuppressWarnings("deprecation")
    private boolean signatureMatches() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature s : info.signatures) {
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(s.toByteArray());
                if (signature.equals(Base64.encodeToString(sha1, Base64.NO_WRAP))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return false;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private boolean installerAllowed() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        for (InstallerID id : installerIds) {
            if (installer != null && id.toIDs().contains(installer)) {
                return true;
            }
        }
        return false;
    }
}
