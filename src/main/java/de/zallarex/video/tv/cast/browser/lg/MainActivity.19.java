package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {

	//----------------------------------------------------------------------------------------------
	// Static fields.
	//----------------------------------------------------------------------------------------------

	public static Context appContext;		// The context of this activity.
	public static EditText urlInput;

	//----------------------------------------------------------------------------------------------
	// Instance fields.
	//----------------------------------------------------------------------------------------------

	private k2.a_2 primaryModule;
	public boolean activityVisible;
	boolean autoNavigate;
	private de.zallarex.video.tv.cast.browser.lg.iab.BillingManager billingHelper;
	RelativeLayout pageButton;
	RelativeLayout controlsLayout;
	private AdRequest adRequest;
	boolean fullscreenActive;
	private RewardedAd rewardedAd;
	RelativeLayout mainLayout;
	Button navButton;
	private View customView;
	private HorizontalScrollView tabScroll;
	boolean menuOpen;
	private ProgressBar progressBar;
	public WebView webView;					// The WebView object used to render web pages.
	Button menuButton;
	RelativeLayout rootLayout;
	private FirebaseCrashlytics crashlytics;
	public int sdkVersion;
	private AsyncServer asyncServer2;
	private k2.a_2 secondaryModule;
	public boolean adsEnabled;
	private InterceptingWebViewClient webClient;
	public AdBlockList adFilter;
	boolean castPending;
	Uri intentUri;
	boolean receiverConnected;
	private boolean firstLaunch = true;
	private int serverPort = 49080;
	private String pendingUrl = "";
	private OkHttpClient httpClient4 = null;
	private int currentTabIndex = 0;
	long lastPlayTime;
	private boolean autoCastEnabled;
	public String currentUrl3;
	boolean isLoading2;
	boolean pageStarted;

	class MainChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grows the quota to cover the pending write: with 5 MB already used and 2 MB
			// requested, the new quota is 7 MB. The request is never refused.
			quotaUpdater.updateQuota(totalUsedQuota + estimatedSize);
		}

		@Override
		public void onHideCustomView() {
			exitFullscreen();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (MainActivity.isSeeking(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "alert");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsAlert: " + ex.toString());
				}
			}
			// The result is always settled, whether or not a prompt was shown. Returning true
			// keeps WebView from showing its own dialog, and the script is told the alert was
			// dismissed.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
			if (MainActivity.isSeeking(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "message");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsBeforeUnload: " + ex.toString());
				}
			}
			// Confirming lets the page unload, so navigation is never held up by a beforeunload
			// handler.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			if (MainActivity.isSeeking(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "confirmation");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsConfirm: " + ex.toString());
				}
			}
			// The page always sees the confirmation as declined.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			if (MainActivity.isSeeking(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "prompt");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsPrompt: " + ex.toString());
				}
			}
			// The page always sees the prompt as cancelled, so it gets no input value.
			result.cancel();
			return true;
		}

		@Override
		public void onPermissionRequest(PermissionRequest request) {
			// All requested resources are granted only when protected media ID is among them. Any
			// other request gets the default handling.
			String[] requestedResources = request.getResources();
			int i = 0;
			while (i < requestedResources.length) {
				if ("android.webkit.resource.PROTECTED_MEDIA_ID".equals(requestedResources[i])) {
					request.grant(requestedResources);
					return;
				}
				i++;
			}
			super.onPermissionRequest(request);
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is shown again whenever a new load reports under 100. It is hidden only
			// after the final value has been set.
			if (newProgress < 100 && MainActivity.getProgressBar(MainActivity.this).getVisibility() == ProgressBar.GONE) {
				MainActivity.getProgressBar(MainActivity.this).setVisibility(ProgressBar.VISIBLE);
			}
			MainActivity.getProgressBar(MainActivity.this).setProgress(newProgress);
			if (newProgress == 100) {
				MainActivity.getProgressBar(MainActivity.this).setVisibility(ProgressBar.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView webViewx, String title) {
			super.onReceivedTitle(webViewx, title);
			// Repeated or empty titles are ignored. Generic YouTube titles skip the cast-state
			// reset but still become the session id.
			if (!title.equals(MainActivity.getVideoTitle2(MainActivity.this)) && title.length() > 0) {
				if (currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com")
						&& !title.toLowerCase().equals("youtube") && !title.toLowerCase().equals("- youtube")) {
					if (MainActivity.getPendingItems(MainActivity.this) != null) {
						// The clear is wrapped so that any exception is swallowed and the unlock
						// below always runs.
						MainActivity.getStateLock(MainActivity.this).writeLock().lock();
						try {
							MainActivity.getPendingItems(MainActivity.this).clear();
						} catch (Exception ex) {
						}
						MainActivity.getStateLock(MainActivity.this).writeLock().unlock();
					}
					MainActivity.getCastIconButton(MainActivity.this).setVisibility(View.GONE);
					if (MainActivity.getPendingItems(MainActivity.this).size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + title);
							}
						});
					}
					MainActivity.showStatus(MainActivity.this, currentUrl3);
				}
				MainActivity.setSessionId(MainActivity.this, title);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			((Activity) MainActivity.appContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			MainActivity.setWebViewPaused(MainActivity.this, true);
			MainActivity.setCustomViewCallback(MainActivity.this, callback);
			if (view instanceof FrameLayout) {
				ViewGroup viewGroup = (FrameLayout) view;
				// Before KitKat the video address is read by reflection from the platform's
				// fullscreen view. Honeycomb up to Jelly Bean goes through the outer instance
				// ("this$0") of the surface view and its superclass's mUri. Gingerbread reads mUri
				// straight from VideoView. Any failure is only printed, and no pending URL is set.
				if (sdkVersion < Build.VERSION_CODES.KITKAT) {
					if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
						try {
							Class<?> mClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
							Object mObject = mClass.getDeclaredField("this$0");
							((Field) mObject).setAccessible(true);
							Object mField = ((Field) mObject).get(((FrameLayout) view).getFocusedChild());
							Class<?> tmpclass = ((Field) mObject).getType().getSuperclass();
							Object uri = tmpclass.getDeclaredField("mUri");
							((Field) uri).setAccessible(true);
							Uri mUri = (Uri) ((Field) uri).get(mField);
							MainActivity.setPendingUrl(MainActivity.this, mUri.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
						if ((viewGroup).getFocusedChild() instanceof android.widget.VideoView) {
							VideoView video = (VideoView) viewGroup.getFocusedChild();
							try {
								Field intentVideoUri = VideoView.class.getDeclaredField("mUri");
								intentVideoUri.setAccessible(true);
								Uri uri = (Uri) intentVideoUri.get(video);
								MainActivity.setPendingUrl(MainActivity.this, uri.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// A VideoView is detached from the WebView's container before it is reparented,
				// because a view can have only one parent. Any other custom view is shown as it
				// is.
				if ((viewGroup).getFocusedChild() instanceof android.widget.VideoView) {
					VideoView video = (VideoView) (viewGroup).getFocusedChild();
					viewGroup.removeView(video);
					showFullscreenView(video);
					MainActivity.setVideoView(MainActivity.this, video);
					MainActivity.getVideoView(MainActivity.this).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp0) {
							exitFullscreen();
						}
					});
					MainActivity.getVideoView(MainActivity.this).setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Returning false makes MediaPlayer call the completion listener
							// afterwards, so a playback error also leaves fullscreen.
							return false;
						}
					});
				} else {
					showFullscreenView(view);
				}
			}
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The deprecated overload ignores requestedOrientation and delegates.
			onShowCustomView(view, callback);
		}
	}

	public class MyJavaScriptInterface {

		private Context ctx;

		public MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void iframes(final String[] urls) {
			if (urls != null && urls.length > 0) {
				ArrayList<String> iframes = new ArrayList<String>(Arrays.asList(urls));
				// Skips known non-video frames (other players, comments, captchas, blank and
				// inline documents) and the page's own URL.
				for (String url : iframes) {
					if (url.contains("youtube.com")) continue;
					if (url.contains("disqus")) continue;
					if (url.contains("dailymotion.com/embed")) continue;
					if (url.contains("dailymotion.com/player")) continue;
					if (url.contains("about:blank")) continue;
					if (url.contains("data:text/html")) continue;
					if (url.contains("/recaptcha/")) continue;
					if (url.equals(currentUrl3)) continue;

					// Only frames whose URL looks like an embedded player or stream are collected.
					if (url.contains("/embed") || url.contains("/video/") || url.contains("/videoembed/")
							|| url.contains("/stream/") || url.contains("/player/") || url.contains("/player.php")
							|| url.contains("/services/viewer") || url.contains("media.mtvnservices.com") || url.contains("autoplay")
							|| (url.contains("/film.php?idFilm=") && !url.contains("download"))
							|| url.contains("/watch/") || url.contains("dood.so")) {
						if (MainActivity.getHistoryList(MainActivity.this) == null) {
							MainActivity.setVideoList(MainActivity.this, new ArrayList<String>());
						}
						// Keeps each frame URL once.
						if (!MainActivity.getHistoryList(MainActivity.this).contains(url))
							MainActivity.getHistoryList(MainActivity.this).add(url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (MainActivity.getHistoryList(MainActivity.this) != null && MainActivity.getHistoryList(MainActivity.this).size() > 0) {
									if (MainActivity.getRootLayout2(MainActivity.this) != null) {
										// The bar stays hidden on castapp.example pages.
										if (!currentUrl3.contains("castapp.example/"))
											MainActivity.getRootLayout2(MainActivity.this).setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
				}
			}
		}

		@JavascriptInterface
		public void mediaSrc(String mediaSrc) {
			// Blob and empty sources cannot be opened by URL and are dropped.
			if (mediaSrc.startsWith("blob:")) return;
			if (mediaSrc.equals("")) return;
			// While isSeeking is true, sources matched by the ad filter are dropped. Otherwise
			// every source is opened.
			if (MainActivity.isSeeking(MainActivity.this)) {
				if (!adFilter.isBlocked(mediaSrc)) {
					openVideoUrl(mediaSrc, "", false);
				}
			} else {
				openVideoUrl(mediaSrc, "", false);
			}
		}

		@JavascriptInterface
		public void videos(final String[] urls, String backGroundUrl, String userAgent) {
			if (urls != null && urls.length > 0) {
				ArrayList<String> videos = new ArrayList<String>(Arrays.asList(urls));
				for (final String url : urls) {
					if (url.startsWith("blob:")) {
					} else {
						// When the unsupported dialog is shown for a URL, that URL is not offered
						// for casting.
						if (tryShowUnsupportedDialog(url, "", false)) {
							continue;
						}
						// On YouTube pages other than a watch page, detected videos are ignored.
						if (currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com")
								&& !currentUrl3.contains("watch?v=")) {
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Referer and user agent are attached only when the page URL
									// is an http(s) address. Otherwise the source carries the bare
									// URL.
									if (!TextUtils.isEmpty(backGroundUrl) && backGroundUrl.startsWith("http")) {
										MediaSource ms = new MediaSource(url);
										ms.setReferer(backGroundUrl);
										ms.setUserAgent(userAgent);
										onMediaDetected(ms, false);
									} else {
										onMediaDetected(new MediaSource(url), false);
									}
								}
							});
						}
					}
				}
			}
		}
	}

	class InterceptingWebViewClient extends WebViewClient {

		/**
		 * Builds the certificate warning for one reason code and leaves the choice to the user: OK
		 * proceeds, Cancel aborts the load.
		 */
		private void showSslErrorDialog(final WebView view, final SslErrorHandler handler, final SslError error, int reason_code) {
			String title = getResources().getString(R.string.sslErrorTitle);
			String message;
			String current_url = error.getUrl();
			String warning_message = getResources().getString(R.string.sslWebsiteWarning);
			String question_message = getResources().getString(R.string.sslProceedQuestion);
			// SSL_DATE_INVALID covers both cases. If now is past notAfter, the certificate has
			// expired. Otherwise it is not yet valid and the notBefore date is shown.
			if (reason_code == SslError.SSL_DATE_INVALID) {
				Date current_date = Calendar.getInstance().getTime();
				Date valid_date = error.getCertificate().getValidNotAfterDate();
				if (current_date.after(valid_date)) {
					message = String.format(getResources().getString(R.string.sslExpiredMessage), current_url, valid_date.toString());
				} else {
					Date valid_from_date = error.getCertificate().getValidNotBeforeDate();
					message = String.format(getResources().getString(R.string.sslNotYetValidMessage), current_url, valid_from_date.toString());
				}
			} else if (reason_code == SslError.SSL_EXPIRED) {
				Date valid_date = error.getCertificate().getValidNotAfterDate();
				message = String.format(getResources().getString(R.string.sslExpiredMessage), current_url, valid_date.toString());
			} else if (reason_code == SslError.SSL_IDMISMATCH) {
				message = String.format(getResources().getString(R.string.sslIdMismatchMessage), current_url, error.getCertificate().getIssuedTo().getCName());
			} else if (reason_code == SslError.SSL_INVALID) {
				message = String.format(getResources().getString(R.string.sslInvalidMessage), current_url);
			} else if (reason_code == SslError.SSL_NOTYETVALID) {
				Date valid_date = error.getCertificate().getValidNotBeforeDate();
				message = String.format(getResources().getString(R.string.sslNotYetValidMessage), current_url, valid_date.toString());
			} else if (reason_code == SslError.SSL_UNTRUSTED) {
				message = String.format(getResources().getString(R.string.sslUntrustedMessage), current_url);
			} else {
				// An unknown reason code shows only the generic warning and question.
				message = "";
			}

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
				builder.setMessage(message + " " + warning_message + "\n\n" + question_message)
						.setTitle(title)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.proceed();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				Dialog dialog = builder.create();
				// The dialog cannot be dismissed without a button, so the handler is always given
				// proceed or cancel once the dialog is shown.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} catch (WindowManager.BadTokenException ex) {
				Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean reload) {
			super.doUpdateVisitedHistory(view, url, reload);
			// Internal data: and about:blank loads neither replace the current URL nor show up in
			// the address bar.
			if (url.startsWith("data:")) return;
			if (url.startsWith("about:blank")) return;
			currentUrl3 = url;
			// The address bar is not overwritten while the user is typing in it.
			if (!urlInput.hasFocus()) urlInput.setText(currentUrl3);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// Form data is always resent, without asking the user.
			resend.sendToTarget();
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (url.startsWith("data:")) return;
			if (url.startsWith("about:blank")) return;

			// The check runs only when a receiver address is set.
			if (!TextUtils.isEmpty(MainActivity.getReceiverAddress(MainActivity.this)) && !url.startsWith("data:")) {
				String encoded_url;
				String encoded_receiver;
				try {
					// Both addresses are compared in encoded form. If encoding fails, the raw
					// strings are compared instead.
					encoded_url = encodeUrl(url);
					encoded_receiver = encodeUrl(MainActivity.getReceiverAddress(MainActivity.this));
				} catch (Exception ex) {
					// Fall back to the raw addresses when they can't be encoded.
					encoded_receiver = MainActivity.getReceiverAddress(MainActivity.this);
					encoded_url = url;
				}
				// The load is stopped and the redirect popup is shown only when the receiver
				// address differs from the page URL and the receiver id equals that URL.
				if (webView != null && !TextUtils.isEmpty(encoded_url) && !TextUtils.isEmpty(encoded_receiver)
						&& !encoded_url.equals(encoded_receiver) && MainActivity.getReceiverId(MainActivity.this).equals(url)) {
					view.stopLoading();
					showPopupRedirectDialog(url, MainActivity.getReceiverAddress(MainActivity.this));
				}
			}

			// Set only after the redirect check, so that check still sees the old value of
			// currentUrl3.
			currentUrl3 = url;

			// Show Cast status.
			if (view != null && view.getTitle() != null && view.getTitle().length() > 0) {
				if (!view.getTitle().toLowerCase().equals("youtube")) {
					MainActivity.setSessionId(MainActivity.this, view.getTitle());
					if (MainActivity.getPendingItems(MainActivity.this) != null && MainActivity.getPendingItems(MainActivity.this).size() > 0
							&& MainActivity.getCastLabel(MainActivity.this).getVisibility() == View.VISIBLE) {
						MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " "
								+ (TextUtils.isEmpty(MainActivity.getVideoTitle2(MainActivity.this)) ? "Video" : MainActivity.getVideoTitle2(MainActivity.this)));
					}
				}
			}
			// Gives the session a generic name when no video title is known.
			if (TextUtils.isEmpty(MainActivity.getVideoTitle2(MainActivity.this))) MainActivity.setSessionId(MainActivity.this, "Web Page");
			isLoading2 = false;
			MainActivity.setRemoteMode(MainActivity.this, false);
			MainActivity.syncCookies(MainActivity.this);
			if (!MainActivity.isSyncingFor(MainActivity.this)) {
				if (currentUrl3 != null) {
					// Warn about DRM protected video sites.
					if (currentUrl3.toLowerCase().contains("//www.netflix")
							|| (currentUrl3.toLowerCase().contains("//www.amazon") && (currentUrl3.toLowerCase().contains("amazon-video")
							|| currentUrl3.toLowerCase().contains("gp/video")
							|| currentUrl3.toLowerCase().contains("url-prime-video")))) {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
							builder.setCancelable(true);
							builder.setTitle(appContext.getString(R.string.browser_drm_popup_title));
							builder.setMessage(appContext.getString(R.string.browser_drm_popup_msg));
							builder.setPositiveButton(appContext.getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											MainActivity.setConnected(MainActivity.this, false);
										}
									});
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									MainActivity.setConnected(MainActivity.this, false);
								}
							});
							builder.create().show();
							// Connected stays true only while the warning is open. Both OK and
							// cancel reset it to false.
							MainActivity.setConnected(MainActivity.this, true);
						} catch (WindowManager.BadTokenException ex) {
							Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
						}
					}
				}
			}
		}
	}

}
