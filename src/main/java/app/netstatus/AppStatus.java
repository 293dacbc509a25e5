/*
 * Tracks the device's network state and shows setup dialogs for an Android app, all through one
 * shared AppStatus instance. getInstance(Context) must be called first, because it stores the
 * static appContext and, once, the ConnectivityManager that almost every instance method reads.
 * checkNetworkConnection and checkVpn fill the public status flags. getIpAddress and
 * getConnectionSummary then read hotspotActive and vpnActive to choose how they look up addresses.
 * Each dialog has its own boolean, set after show() succeeds and cleared by the dialog's buttons
 * or by cancel, so repeated checks do not stack copies.
 */
package app.netstatus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.R;

public class AppStatus {

	/**
	 * Created eagerly and never reassigned, so every getInstance call returns this same object and
	 * all callers share its flags.
	 */
	private static AppStatus instance = new AppStatus();
	/**
	 * Overwritten by each getInstance call, so instance methods read services and strings from
	 * whichever context was passed last.
	 */
	static Context appContext;
	/**
	 * Fetched only on the first getInstance call and kept afterwards, even when later calls pass a
	 * different context.
	 */
	private static ConnectivityManager connectivityManager;

	public static String screenMirrorPackage = "de.zallarex.screen.mirroring.app";
	public static String screenMirrorProPackage = "de.zallarex.screen.mirroring.app.pro";
	/**
	 * isRemoteAppInstalled probes this name and remoteControlProPackage.
	 */
	public static String remoteControlPackage = "de.zallarex.roku.tv.remote.control";
	public static String remoteControlProPackage = "de.zallarex.roku.tv.remote.control.pro";
	public static String youtubePackage = "com.google.android.youtube";

	/**
	 * Cache for isGooglePlayServicesAvailable2: once googlePlayChecked is true,
	 * googlePlayAvailable is returned without asking again.
	 */
	static boolean googlePlayChecked = false;
	static boolean googlePlayAvailable = false;

	/**
	 * checkNetworkConnection writes these flags, including hotspotActive, and checkVpn writes
	 * vpnActive; hotspotActive switches getIpAddress and getConnectionSummary to the interface
	 * scan.
	 */
	public boolean hasAnyConnection = false;
	public boolean wifiConnected = false;
	public boolean ethernetConnected = false;
	public boolean mobileConnected = false;
	public boolean hotspotActive = false;
	public boolean vpnActive = false;

	/**
	 * Each is true while its dialog is on screen; vpnDialogDismissed stays true once the VPN
	 * dialog's negative button is pressed, which suppresses that dialog for this instance's
	 * lifetime.
	 */
	boolean noNetworkDialogShown = false;
	boolean webViewDialogShown = false;
	boolean powerSaveDialogShown = false;
	boolean vpnDialogShown = false;
	boolean vpnDialogDismissed = false;


	/**
	 * On Android 10 and later this opens the system internet connectivity panel, otherwise the
	 * Wi-Fi settings screen.
	 */
	public static void openNetworkSettings(Context context) {
		Intent intent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
		}else {
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		}
		context.startActivity(intent);
	}

	/**
	 * Returns every match in order, as raw strings in an untyped List; an input with no match
	 * gives an empty list.
	 */
	public static List extractUrls(String input) {
		List result = new ArrayList();
		Pattern pattern = Pattern.compile("((https?|content|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			result.add(input.substring(matcher.start(0), matcher.end(0)));
		}
		return result;
	}

	public String getAndroidVersionInfo() {
		int sdk = Build.VERSION.SDK_INT;
		String release = Build.VERSION.RELEASE;

		// For SDK 30 with release "11" this gives "Android SDK: 30 (11)".
		return "Android SDK: " + sdk + " (" + release + ")";
	}

	public static boolean isAmazonDevice() {
		// True when manufacturer and model match one fixed pair, when any model starts with "KF",
		// or when isWindowsSubsystem() holds.
		return ((Build.MANUFACTURER.equals("Amazon") &&
				(Build.MODEL.equals("Kindle Fire"))) ||
				Build.MODEL.startsWith("KF") || isWindowsSubsystem());
	}

	public static boolean isEuCountry() {
		// Compares the default locale's two-letter country code with this fixed list; a locale
		// with no country gives an empty string and so false.
		List<String> euCountries = Arrays.asList("AT","BE", "BG","CY","CZ","DE","DK","EE","ES","FI","FR","GB","GR","HR","HU","IE","IS","IT","LI","LT","LU","LV","MT","NL","NO","PL","PT","RO","SE","SI","SK","CH");
		return euCountries.contains(Locale.getDefault().getCountry());
	}

	/**
	 * Returns true as soon as one of the fingerprint, model, manufacturer, brand, device or
	 * product checks below matches; only the "p30" and "p40" checks lower-case the model first.
	 */
	public static boolean isEmulator() {
		if (Build.FINGERPRINT.startsWith("generic")) {
			return true;
		}
		if (Build.MODEL.toLowerCase(Locale.ROOT).contains("p30") || Build.MODEL.toLowerCase(Locale.ROOT).contains("p40")){
			return true;
		}
		if (Build.FINGERPRINT.contains("emulator")) {
			return true;
		}
		if (Build.FINGERPRINT.startsWith("unknown")) {
			return true;
		}
		if (Build.MODEL.contains("google_sdk")) {
			return true;
		}
		if (Build.MODEL.contains("Emulator")) {
			return true;
		}
		if (Build.MODEL.contains("Android SDK built for x86")) {
			return true;
		}
		if (Build.MANUFACTURER.contains("Genymotion")) {
			return true;
		}
		if ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
			return true;
		}
		if ("google_sdk".equals(Build.PRODUCT)) {
			return true;
		}
		return false;
	}

	/**
	 * Both the manufacturer and the model must match exactly.
	 */
	public static boolean isWindowsSubsystem() {
		return (Build.MANUFACTURER.equals("Microsoft Corporation") && Build.MODEL.equals("Subsystem for Android(TM)"));
	}

	public static boolean isGooglePlayServicesAvailable2(Context context) {
		// Later calls return the cached answer even if Play services are installed or updated in
		// the meantime.
		if (googlePlayChecked) return googlePlayAvailable;

		// With a null context googlePlayAvailable keeps its current value, yet googlePlayChecked
		// is still set, so that value stays cached from then on.
		if (context != null) {
			googlePlayAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
		}
		googlePlayChecked = true;
		return googlePlayAvailable;
	}

	/**
	 * Must run before any instance method, since they read appContext and connectivityManager
	 * without a null check.
	 */
	public static AppStatus getInstance(Context ctx) {
		appContext = ctx;
		if (connectivityManager == null) connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return instance;
	}

	public static String getFormattedIpAddress() {
		String tmp = getInstance(appContext).getIpAddress();
		if (tmp != null && tmp.contains(".")) {
			tmp = tmp.replace(".", "] . [");
			tmp = "[" + tmp + "]";
			return tmp;
		}
		return tmp;
	}

	/**
	 * Prefixes "u." when full is true and "p" when promo is true, then appends versionName, a dot
	 * and versionCode; with both true, name "2.1" and code 34 give "u.p2.1.34", and a failed
	 * lookup gives "u.p?".
	 */
	public String getAppVersion(boolean promo, boolean full) {
		String version = "";
		String str = "";

		if (full) str = "u.";

		if (promo) str += "p";

		PackageInfo pInfo;
		try {
			pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
		}

		if (pInfo != null) {
			version = pInfo.versionName +"."+ pInfo.versionCode;
		}else {
			version = "?";
		}

		return str + version;
	}

	public String getIpAddress() {
		String ip = "0.0.0.0";

		// When hotspotActive is set by checkNetworkConnection, only interfaces whose display name
		// contains "rmnet" count, and the last IPv4, non-loopback address on such an interface
		// wins.
		if (hotspotActive) {
			try {
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface iface = interfaces.nextElement();

					Enumeration<InetAddress> addrs = iface.getInetAddresses();
					while (addrs.hasMoreElements()) {
						InetAddress addr = addrs.nextElement();
						if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
							if (iface.getDisplayName().contains("rmnet")) {
								ip = addr.getHostAddress().toString();
							}
						}
					}
				}
				return ip;
			} catch (SocketException ex) {
				return ex.toString();
			}
		}

		// From Android 12 the address comes from the active network's LinkProperties instead of
		// the Wi-Fi manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			try {
				LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
				if (linkProperties != null) {
					ip = linkProperties.getLinkAddresses()
							.stream()
							.filter(address -> address.getAddress().getAddress().length == 4)
							.findFirst()
							.map(LinkAddress::getAddress)
							.get()
							.getHostAddress();
					return ip;
				}
			} catch (Exception ex) {
				return ex.toString();
			}
		}else {

			WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
			if (ipAddress != 0) {
				// The Wi-Fi address int holds the first octet in its lowest byte, so 0x0501A8C0
				// unpacks to 192.168.1.5.
				ip = String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
			}else {
				// With no Wi-Fi address, every interface is scanned and the last non-loopback IPv4
				// address seen is kept, so the result depends on enumeration order.
				try {
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces.hasMoreElements()) {
						NetworkInterface iface = interfaces.nextElement();

						Enumeration<InetAddress> addrs = iface.getInetAddresses();
						while (addrs.hasMoreElements()) {
							InetAddress addr = addrs.nextElement();
							if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) ip = addr.getHostAddress();
						}
					}
				} catch (SocketException ex) {
					ip = ex.toString();
				}
			}
		}
		return ip;
	}

	/**
	 * Returns "link states | tag addresses". The left part lists Wi-Fi, Ethernet and Mobile states
	 * plus Hotspot and VPN flags, and the tag names the lookup used: (h) hotspot scan, (a) Wi-Fi
	 * manager address, (b) interface scan, (c) per-network link properties.
	 */
	public String getConnectionSummary() {
		String ip_addr = "";
		String conn_str = "";

		try {
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo ethInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			String val = "";
			// A connected or connecting link reads "OK"; otherwise its state is shown, with the
			// detailed state after a slash only when it differs, such as
			// "Wi-Fi:DISCONNECTED/BLOCKED".
			if (wifiInfo != null) {
				if (wifiInfo.isAvailable() && wifiInfo.isConnectedOrConnecting()) {
					val = "Wi-Fi:OK";
				} else {
					val = "Wi-Fi:";
					if (wifiInfo.getState().toString().equals(wifiInfo.getDetailedState().toString())) {
						val += wifiInfo.getState().toString();
					} else {
						val += wifiInfo.getState().toString() + "/" + wifiInfo.getDetailedState().toString();
					}
				}
			}
			// Wi-Fi is appended with no separator because it comes first; each later part adds ",
			// " only when conn_str already holds text, so a missing Wi-Fi entry leaves no leading
			// comma.
			conn_str += val;

			if (ethInfo != null) {
				String val2 = "";
				if (ethInfo.isAvailable() && ethInfo.isConnectedOrConnecting()) {
					val2 = "Ethernet:OK";
				} else {
					val2 = "Ethernet:";
					if (ethInfo.getState().toString().equals(ethInfo.getDetailedState().toString())) {
						val2 += ethInfo.getState().toString();
					} else {
						val2 += ethInfo.getState().toString() + "/" + ethInfo.getDetailedState().toString();
					}
				}

				conn_str += (TextUtils.isEmpty(conn_str) ? val2 : ", " + val2);

			}

			if (mobileInfo != null) {
				String val2 = "";
				if (mobileInfo.isAvailable() && mobileInfo.isConnectedOrConnecting()) {
					val2 = "Mobile:OK";
				} else {
					val2 = "Mobile:";
					if (mobileInfo.getState().toString().equals(mobileInfo.getDetailedState().toString())) {
						val2 += mobileInfo.getState().toString();
					} else {
						val2 += mobileInfo.getState().toString() + "/" + mobileInfo.getDetailedState().toString();
					}
				}

				conn_str += (TextUtils.isEmpty(conn_str) ? val2 : ", " + val2);

			}

			// Hotspot and VPN come from the flags left by the last checkNetworkConnection and
			// checkVpn calls and are not measured here.
			if (hotspotActive) conn_str += (TextUtils.isEmpty(conn_str) ? "Hotspot:OK" : ", Hotspot:OK");

			if (vpnActive) conn_str += (TextUtils.isEmpty(conn_str) ? "VPN:OK" : ", VPN:OK");

		} catch (Exception ex) {
			// Any failure replaces the whole link part with the exception text, but the address
			// part below is still built.
			conn_str = "Connection Error:" + ex.toString();
		}

		// Collects two lists of "name:address" entries, one with rmnet-named interfaces only and
		// one with all interfaces, and uses the rmnet list whenever it has any entry.
		if (hotspotActive) {
			try {
				String tmp_ip = "";
				String tmp_if = "";
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface iface = interfaces.nextElement();

					Enumeration<InetAddress> addrs = iface.getInetAddresses();
					while (addrs.hasMoreElements()) {
						InetAddress addr = addrs.nextElement();
						if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
							if (iface.getDisplayName().contains("rmnet")) {
								tmp_ip += (TextUtils.isEmpty(tmp_ip) ? "" : ", ") + iface.getDisplayName() + ":" + addr.getHostAddress().toString();
							}
						}
						if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
							tmp_if += (TextUtils.isEmpty(tmp_if) ? "" : ", ") + iface.getDisplayName() + ":" + addr.getHostAddress().toString();
						}
					}
				}
				ip_addr = TextUtils.isEmpty(tmp_ip) ? tmp_if : tmp_ip;
			} catch (SocketException ex) {
				ip_addr = ex.toString();
			}
			ip_addr = "(h) " + ip_addr;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
			if (ipAddress != 0) {
				ip_addr = String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
				ip_addr = "(a) " + (TextUtils.isEmpty(ip_addr) ? "No ip found" : ip_addr);
			}else {
				try {
					String tmp_ip = "";
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces.hasMoreElements()) {
						NetworkInterface iface = interfaces.nextElement();

						Enumeration<InetAddress> addrs = iface.getInetAddresses();
						while (addrs.hasMoreElements()) {
							InetAddress addr = addrs.nextElement();
							if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
								tmp_ip += (TextUtils.isEmpty(tmp_ip) ? "" : ", ") + iface.getDisplayName() + ":" + addr.getHostAddress().toString();
							}
						}
					}
					ip_addr = tmp_ip;
				} catch (SocketException ex) {
					ip_addr = ex.toString();
				}
				ip_addr = "(b) " + (TextUtils.isEmpty(ip_addr) ? "No ip found" : ip_addr);
			}
		} else {
			try {
				String tmp_ip = "";
				Network[] networks = connectivityManager.getAllNetworks();
				for (Network network: networks) {
					LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
					String str = linkProperties.getInterfaceName();
					String tmp_ip2 = "";
					List<LinkAddress> addrs_list = linkProperties.getLinkAddresses();
					for (int i=0; i<addrs_list.size(); i++) {
						InetAddress addr = null;
						if (addrs_list.get(i) != null) {
							if (addrs_list.get(i).getAddress() != null) {
								addr = addrs_list.get(i).getAddress();
								if (addr != null) {
									if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
										tmp_ip2 += (TextUtils.isEmpty(tmp_ip2) ? "" : "+") + addrs_list.get(i).getAddress().getHostAddress().toString();
									}
								}
							}
						}
					}
					if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(tmp_ip2)) tmp_ip += (TextUtils.isEmpty(tmp_ip) ? "" : ", ") + str + ":" + tmp_ip2;
				}
				ip_addr += (TextUtils.isEmpty(ip_addr) ? "" : ", ") + tmp_ip;
			} catch (Exception ex) {
				ip_addr = ex.toString();
			}
			ip_addr = "(c) " + (TextUtils.isEmpty(ip_addr) ? "No ip found" : ip_addr);
		}

		return conn_str + " | " + ip_addr;
	}

	/**
	 * Reports the package that started the app's install, which is only available from Android 11;
	 * older versions and a failed lookup give "N/A", and an empty or null name gives "Not Set".
	 */
	public String getInitiatingPackageName2() {
		String package_name = "N/A";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return package_name;
		}

		try {
			InstallSourceInfo installSourceInfo = appContext.getPackageManager()
					.getInstallSourceInfo(appContext.getPackageName());
			package_name = installSourceInfo.getInitiatingPackageName();
			if (TextUtils.isEmpty(package_name)) {
				package_name = "Not Set";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return package_name;
	}

	/**
	 * Reports the installing package through the older PackageManager call below Android 11 and
	 * through InstallSourceInfo from 11 on; a lookup failure leaves "N/A", and an empty or null
	 * name becomes "Not Set".
	 */
	public String getInstallerPackageName2() {
		String package_name = "N/A";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			package_name = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
		} else {
			try {
				InstallSourceInfo installSourceInfo = appContext.getPackageManager()
						.getInstallSourceInfo(appContext.getPackageName());
				package_name = installSourceInfo.getInstallingPackageName();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(package_name)) {
			package_name = "Not Set";
		}

		return package_name;
	}

	/**
	 * Falls back to "US" when the default locale has no country.
	 */
	public String getCountryCode() {
		String id = Locale.getDefault().getCountry();
		if (!TextUtils.isEmpty(id)) return id;
		return "US";
	}

	/**
	 * Resets the link flags and refreshes hotspotActive, then requires a usable address before
	 * checking Wi-Fi, Ethernet and Mobile in that order. The first connected link sets its own
	 * flag and returns true, so at most one of the three is true after a call. Returning false
	 * shows the no-network dialog only when showDialog is set and none is already open.
	 */
	@SuppressLint("DiscouragedPrivateApi")
	public boolean checkNetworkConnection(Context context, boolean showDialog) {
		// hotspotActive and vpnActive are not reset here.
		hasAnyConnection = false;
		wifiConnected = false;
		ethernetConnected = false;
		mobileConnected = false;

		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

		// The target method's name is stored Base64-encoded and decoded at runtime before the
		// reflective lookup on the WifiManager class.
		String key = "aXNXaWZpQXBFbmFibGVk";
		key = new String(Base64.decode(key.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
		try {
			// getDeclaredMethod looks only at methods declared on the runtime class itself; if the
			// lookup or the call fails, the error is printed and hotspotActive keeps its value
			// from the previous call.
			Method method = wifiManager.getClass().getDeclaredMethod(key);
			method.setAccessible(true);
			try {
				hotspotActive = (boolean) method.invoke(wifiManager);
				if (hotspotActive) hasAnyConnection = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (StackOverflowError e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// The address is read after the hotspot check, so it uses this call's hotspotActive.
		String addr = AppStatus.getInstance(appContext).getIpAddress();

		if (TextUtils.isEmpty(addr) || addr.equals("0.0.0.0")) {
			if (showDialog && noNetworkDialogShown == false) showNoNetworkDialog(context);
			return false;
		}

		try {
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo ethInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// In power save mode a blocked Wi-Fi network still counts as a connection
			if (checkPowerSaveMode(false) && wifiInfo != null && wifiInfo.getDetailedState().name().equals("BLOCKED")) {
				hasAnyConnection = true;
				return true;
			}

			if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnectedOrConnecting()) {
				hasAnyConnection = true;
				wifiConnected = true;
				return true;
			}

			if (ethInfo != null && ethInfo.isAvailable() && ethInfo.isConnectedOrConnecting()) {
				hasAnyConnection = true;
				ethernetConnected = true;
				return true;
			}

			if (mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnectedOrConnecting()) {
				hasAnyConnection = true;
				mobileConnected = true;
				return true;
			}

			// Reached when no link reports connected; a true result from the reflective hotspot
			// call still counts as a connection.
			if (hasAnyConnection) return true;

			if (showDialog && noNetworkDialogShown == false) showNoNetworkDialog(context);
			return false;

		} catch (Exception e) {
			// Any exception clears hasAnyConnection and reports no connection.
			e.printStackTrace();
			hasAnyConnection = false;
			if (showDialog && noNetworkDialogShown == false) showNoNetworkDialog(context);
			return false;
		}
	}

	/**
	 * Returns whether the device is in power save mode, and shows a notice only when showDialog is
	 * set and no such notice is open; the dialog is built on appContext rather than on an activity
	 * context.
	 */
	public boolean checkPowerSaveMode(boolean showDialog) {
		PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		if (pm.isPowerSaveMode()) {
			if (showDialog && powerSaveDialogShown == false) {
				try {
					AlertDialog.Builder b = new AlertDialog.Builder(appContext);
					b.setCancelable(true);
					b.setTitle(appContext.getString(R.string.a_title));
					b.setMessage(appContext.getString(R.string.a_text));
					b.setPositiveButton(appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							powerSaveDialogShown = false;
						}
					});
					b.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							powerSaveDialogShown = false;
						}
					});

					final Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
					final ResolveInfo powerUsageInfo = appContext.getPackageManager().resolveActivity(powerUsageIntent, 0);
					// The manage button is added only when some activity resolves the power usage
					// summary intent, so it is left out on devices without that screen.
					if (powerUsageInfo != null) {
						b.setNegativeButton(appContext.getString(R.string.a_text_manage), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								powerSaveDialogShown = false;
								appContext.startActivity(powerUsageIntent);
							}
						});
					}
					final AlertDialog alert = b.create();
					alert.show();
					// Set only after show() returns, so a BadTokenException leaves the flag false
					// and a later call may try again.
					powerSaveDialogShown = true;
				} catch (WindowManager.BadTokenException ex) {
					Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns 1 if the remoteControlPackage or remoteControlProPackage app is installed, otherwise
	 * 0; a missing package shows up as NameNotFoundException, which is ignored.
	 */
	public int isRemoteAppInstalled() {
		try {
			appContext.getPackageManager().getPackageInfo(AppStatus.remoteControlPackage, 0);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			appContext.getPackageManager().getPackageInfo(AppStatus.remoteControlProPackage, 0);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return 0;
	}

	/**
	 * Sets vpnActive from the active network's VPN transport and, if that is false, from interface
	 * names; getConnectionSummary also reads the result.
	 */
	public boolean checkVpn(Context context, boolean showDialog) {
		vpnActive = false;

		int sdkVersion = Build.VERSION.SDK_INT;

		Network activeNetwork = connectivityManager.getActiveNetwork();
		if (activeNetwork != null) {
			NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
			if (caps != null) {
				vpnActive = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
			}
		}

		if (!vpnActive) {
			// Below Android 12, any non-loopback IPv4 interface whose name contains tun, ppp,
			// pptp, p2tp or ipsec counts; from 12 on, only tun or ppp in the interface names of
			// all known networks count. Errors are swallowed, which leaves vpnActive false.
			if (sdkVersion < Build.VERSION_CODES.S) {
				try {
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces.hasMoreElements()) {
						NetworkInterface iface = interfaces.nextElement();

						Enumeration<InetAddress> addrs = iface.getInetAddresses();
						while (addrs.hasMoreElements()) {
							InetAddress addr = addrs.nextElement();
							if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
								if (iface.getDisplayName() != null
										&& (iface.getDisplayName().contains("tun")
										|| iface.getDisplayName().contains("ppp")
										|| iface.getDisplayName().contains("pptp")
										|| iface.getDisplayName().contains("p2tp")
										|| iface.getDisplayName().contains("ipsec"))) {
									vpnActive = true;
								}
							}
						}
					}
				} catch (SocketException e) {
				}
			}else {
				try {
					Network[] networks = connectivityManager.getAllNetworks();
					for (Network network: networks) {
						LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
						String intName = linkProperties.getInterfaceName();
						if (intName != null && (intName.contains("tun") || intName.contains("ppp"))) {
							vpnActive = true;
						}
					}
				} catch (Exception ex) {
				}
			}
		}

		// The dialog appears only while no copy is open and the user has not pressed its negative
		// button.
		if (vpnActive && showDialog == true) {
			if (vpnDialogShown == false && vpnDialogDismissed == false) {
				try {
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					b.setCancelable(true);
					b.setTitle(appContext.getString(R.string.a_title2));
					b.setMessage(appContext.getString(R.string.a_text2));
					// The positive button and cancel only clear vpnDialogShown, so the dialog can
					// come back on a later call.
					b.setPositiveButton(appContext.getString(R.string.a_text_settings), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							vpnDialogShown = false;
						}
					});
					b.setNegativeButton(appContext.getString(R.string.a_btn_dismiss), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This lasts for the instance's lifetime, because nothing in this
							// class resets vpnDialogDismissed.
							vpnDialogDismissed = true;
							vpnDialogShown = false;
						}
					});
					b.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							vpnDialogShown = false;
						}
					});

					final AlertDialog alert = b.create();
					alert.show();
					vpnDialogShown = true;
				} catch (WindowManager.BadTokenException ex) {
					Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
				}
			}
		}
		return vpnActive;
	}

	/**
	 * Acts only when sdkVersion is in Lollipop through Marshmallow (API 21 to 23) and no WebView
	 * dialog is open; if the WebView package is installed it returns at once, otherwise it offers
	 * a store link.
	 */
	public void checkWebView(Context context, int sdkVersion) {
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP && sdkVersion <= Build.VERSION_CODES.M) {
			if (webViewDialogShown == true) return;
			try {
				context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
				return;
			} catch (PackageManager.NameNotFoundException e) {
			}
			try {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setCancelable(true);
				b.setTitle(appContext.getString(R.string.a_title3));
				b.setMessage(appContext.getString(R.string.a_text3));
				b.setPositiveButton(appContext.getString(R.string.a_text_googleplay), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						webViewDialogShown = false;
						// Tries the market scheme first, and opens the web store URL instead when
						// no app handles it.
						Uri uri = Uri.parse("market://details?id=com.google.android.webview");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							uri = Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.webview");
							context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					}
				});
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						webViewDialogShown = false;
					}
				});
				final AlertDialog alert = b.create();
				alert.show();
				webViewDialogShown = true;
			} catch (WindowManager.BadTokenException ex) {
				Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
			}
		}
	}

	/**
	 * Shows the dialog every time it is called, since callers check noNetworkDialogShown
	 * themselves; the positive button opens network settings through openNetworkSettings before
	 * clearing the flag.
	 */
	public void showNoNetworkDialog(Context context) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setCancelable(true);
			b.setTitle(appContext.getString(R.string.a_title1));
			b.setMessage(appContext.getString(R.string.a_text1));
			b.setPositiveButton(appContext.getString(R.string.a_text_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppStatus.openNetworkSettings(context);
					noNetworkDialogShown = false;
				}
			});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					noNetworkDialogShown = false;
				}
			});
			final AlertDialog alert = b.create();
			alert.show();
			// As with the other dialogs, the flag is set only after show() succeeds.
			noNetworkDialogShown = true;
		} catch (WindowManager.BadTokenException ex) {
			Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
		}
	}
}
