/*
 * Checks that a purchase payload was signed by the holder of a given RSA key. verifyPurchase
 * rejects empty inputs, decodes the Base64 X.509 public key, and verifies a Base64 signature over
 * the data with SHA1withRSA. Each failure it handles is logged and returns false, except a missing
 * algorithm, which is rethrown as RuntimeException. Since the class is abstract, verifyPurchase is
 * called statically without creating an instance.
 */
package de.zallarex.video.tv.cast.browser.lg.iab;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

abstract class IabSecurity {
	private static String TAG = "de.zallarex.castbrowser.iab/Security";

		private static PublicKey decodePublicKey(String encodedPublicKey)
				throws IOException {
			try {
				// Base64.decode throws IllegalArgumentException for malformed input. That
				// exception is not caught here or in verifyPurchase, so it reaches the caller.
				byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				PublicKey publicKey = keyFactory
						.generatePublic(new X509EncodedKeySpec(decodedKey));
				return publicKey;
			} catch (NoSuchAlgorithmException e) {
				// "RSA" is guaranteed to be available.
				throw new RuntimeException(e);
			} catch (InvalidKeySpecException e) {
				String msg = "Invalid key specification: " + e;
				Log.w(TAG, msg);
				// Wrapping the error as IOException lets verifyPurchase's single catch turn a bad
				// key into a false result.
				throw new IOException(msg);
			}
		}

		private static Boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
			Signature signatureAlgorithm;
			byte[] signatureBytes;

			try {
				// A malformed signature is caught here and treated as a failed verification,
				// unlike a malformed key.
				signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Base64 decoding failed.");
				return false;
			}

			try {
				signatureAlgorithm = Signature.getInstance("SHA1withRSA");
				signatureAlgorithm.initVerify(publicKey);
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				signatureAlgorithm.update(signedData.getBytes());
				if (!signatureAlgorithm.verify(signatureBytes)) {
					Log.w(TAG, "Signature verification failed...");
					return false;
				}
				return true;
			} catch (NoSuchAlgorithmException e) {
				// "SHA1withRSA" is expected to be available.
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				Log.e(TAG, "Invalid key specification.");
			} catch (SignatureException e) {
				Log.e(TAG, "Signature exception.");
			}
			// Reached after an InvalidKeyException or SignatureException, both already logged.
			return false;
		}

	public static boolean verifyPurchase(String signedData, String signature, String publicKey) {

		// TextUtils.isEmpty is true for null as well as "", so null inputs also return false here.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey)
				|| TextUtils.isEmpty(signature)) {
			Log.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}

		PublicKey key;
		try {
			key = decodePublicKey(publicKey);
			return verifySignature(key, signedData, signature);
		} catch (IOException e) {
			Log.e(TAG, "Error generating PublicKey from encoded key: "
					+ e.getMessage());
		}

		return false;
	}
}
