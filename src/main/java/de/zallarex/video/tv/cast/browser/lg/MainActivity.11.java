package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.netstatus.AppStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;
import de.zallarex.video.tv.cast.browser.lg.util.KeepAwakeService;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
	private static String playingMovieUrl;
	public static Context appContext;
	private static boolean castPending;
	private boolean firstLaunch = true;

	public static EditText urlInput;
	RelativeLayout introWrapper;
	private boolean connectionFailed;
	boolean autoNavigate;

	/**
	 * This is a fixed port. The receiver must be able to reach this number on the device.
	 */
	private int serverPort = 49080;
	public WebView webView;
	private ArrayList bookmarks;
	public int sdkVersion;
	private boolean browserStarted;
	private boolean isPaused2;
	private boolean isLoading2;
	private int retryCount2 = 0;
	boolean hasTouched;
	long introRating;
	boolean isBuffering;
	private boolean adBlockerActive;
	private boolean adBlockerOn;
	private int currentTabIndex = 0;
	int historyIndex;
	private boolean adBlockEnabled2Default = false;
	String lastError;
	int castState;
	public String currentUrl3;
	String connectedDeviceName;
	boolean castPaused;
	private boolean castSetupDone;
	boolean loadFailed;
	private ReadWriteLock mediaListWriteLock;
	public static boolean backgroundStartRestricted;
	public static MainActivity instance;
	public boolean castAvailable;
	private FrameLayout customViewContainer;
	public static boolean isMutedFlag;
	private ReadWriteLock cacheLock;
	boolean snackbarShown;
	public ArrayList blockedUrls;
	private Button buttonRetry;

	private TextView statusText;
	private SeekBar seekBar;
	private final int maxVolume;
	private ProgressDialog progressDialog;
	private RelativeLayout browserContainer;
	boolean seekbarTracking;

	private RelativeLayout layoutBuffer;
	private boolean autoCastTriggered;
	Button goButton;
	private k2.a_2 adManager;
	public static boolean keepAwakeRunning;
	private OkHttpClient httpClient3;
	private LocalProxyServer httpServer;
	private FirebaseCrashlytics crashlytics;
	private HorizontalScrollView tabScroll;
	private AsyncServer asyncServer2;
	private OkHttpClient httpClient4;
	private FrameLayout videoContainer;
	private boolean adShown;
	int adBlockCheckCount;
	private static Uri currentUri;
	private WebChromeClient.CustomViewCallback customViewCallback;
	boolean snackbarVisible;
	private ImageButton clearButton;
	private View.OnClickListener clickListener;
	private View.OnClickListener homeClickListener;
	private ReviewInfo reviewInfo;
	private String parserUrl;
	private MainChromeClient chromeClient;
	private int launchCount;
	private AsyncServer asyncServer;
	private k2.a_2 bannerAdHelper;

	/**
	 * YouTube addresses go to the YouTube app first, then to its store page in the market app, and
	 * last to the store page in the browser. They never reach the web view.
	 */
	public void navigate(boolean defaultUrl, boolean intent, boolean searchDefault) {
		String url = urlInput.getText().toString();
		if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("youtube.com")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.setPackage(AppStatus.youtubePackage);
			try {
				startActivity(i);
				return;
			} catch (ActivityNotFoundException e) {
				Uri marketUri = Uri.parse("market://details?id=" + AppStatus.youtubePackage);
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(marketIntent);
					return;
				} catch (ActivityNotFoundException ex) {
					Intent webMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppStatus.youtubePackage));
					startActivity(webMarketIntent);
					return;
				}
			}
		}
		// This changes only the visible field. The local url was read at the top of the method, so
		// this call still loads the text typed before the reset.
		if (this.autoNavigate &&
				!TextUtils.isEmpty(this.currentUrl3) &&
				this.currentUrl3.contains("/tv-cast") &&
				this.currentUrl3.contains("/index.html") &&
				!this.currentUrl3.equals(buildHomepageUrl())
		) {
			if (urlInput != null && urlInput.getText() != null && urlInput.getText().toString() != null) {
				if (urlInput.getText().toString().contains("/tv-cast") &&
						urlInput.getText().toString().contains("/index.html")) {
					urlInput.setText(buildHomepageUrl());
				}
			}
		}
		closeWebView();
		setNavigating(false);
		clearButton.setVisibility(View.GONE);
		this.statusText.setOnClickListener(this.homeClickListener);
		playingMovieUrl = "";
		if (searchDefault) {
			if (url.contains(".") && !url.contains(" ")) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = String.format("http://%s", url);
				}
			} else {
				url = "http://www.google.com/search?q=" + url;
			}
		}

		// Loads the page unless the request is handled before reaching the web view
		if (intent || !interceptRequest(url, null, true, null, null)) {
			// Repeating the current address with a fragment rebuilds the web view, so the page
			// loads into a fresh view.
			if (!TextUtils.isEmpty(url) && url.equals(this.currentUrl3) && url.contains("#")) {
				destroyWebView();
				setupWebView(false);
			}

			this.currentUrl3 = url;

			this.historyIndex = 0;
			this.castState = 0;
			this.snackbarShown = false;
			this.snackbarVisible = false;
			this.adBlockCheckCount = 0;
			if (this.blockedUrls != null) {
				// The write lock keeps readers of blockedUrls from seeing the list while it is
				// being cleared. The unlock sits after the catch, so an Exception from clear()
				// still releases it.
				this.cacheLock.writeLock().lock();
				try {
					this.blockedUrls.clear();
				} catch (Exception e) {
				}
				this.cacheLock.writeLock().unlock();
			}
			this.lastError = "";
			this.hasTouched = true;
			this.loadFailed = false;
			this.adShown = false;

			if (this.webView == null) {
				setupWebView(false);
			}
			if (this.crashlytics == null) {
				this.crashlytics = FirebaseCrashlytics.getInstance();
			}

			// Crashlytics gets at most the first 99 characters. A 150-character address is cut to
			// 99.
			this.crashlytics.setCustomKey("last_website_before_crash", (url != null) ? url.substring(0, Math.min(url.length(), 99)) : "unknown");

			if (intent) {
				// Loads started from an intent carry Referer and Origin headers built from the
				// same address.
				HashMap<String, String> extraHeaders = new HashMap();
				extraHeaders.put("Referer", this.currentUrl3);
				try {
					URL u = new URL(this.currentUrl3);
					extraHeaders.put("Origin", u.getProtocol() + "://" + u.getHost());
				} catch (MalformedURLException e) {
					e.printStackTrace();
					extraHeaders.put("Origin", this.currentUrl3);
				}
				try {
					this.webView.loadUrl(url, extraHeaders);
				} catch (IllegalArgumentException e) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
						builder
								.setTitle(getResources().getString(R.string.browser_load_url_error_unsupported_characters_title))
								.setMessage(String.format(getResources().
										getString(R.string.browser_load_url_error_unsupported_characters_msg), this.currentUrl3))
								.setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
							}
						}).setNegativeButton(getResources().
								getString(R.string.browser_load_url_error_unsupported_characters_btn_support), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								MainActivity.this.openSupportPage();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialogInterface) {
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} catch (WindowManager.BadTokenException e1) {
						Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
					}
				}
			} else {
				this.webView.loadUrl(url);
			}
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
					hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
		}
	}


	protected void startRefreshLoop() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (MainActivity.isCastEnabled() && !castPaused) {
							MainActivity.setCastAvailable(true);
						} else {
							MainActivity.setCastAvailable(false);
							supportInvalidateOptionsMenu();
						}

						MainActivity.setCastEnabled(false);
						// The flag is cleared on every tick, and the /videoList.xml handler sets
						// it again. So the cast button stays available only while a receiver has
						// polled within the last 6 s window. The menu is rebuilt only when
						// availability drops.
						handler.postDelayed(this, 6000L);
					}
				});
			}
		}, 6000L);

		// The flag is set at once, before the first tick runs 6 s later.
		castPending = true;
	}


	public void startKeepAliveService() {
		if (!keepAwakeRunning) {
			// On SDK 32 and above, a restricted background start is not attempted at all. The user
			// is told, and isMutedFlag records it.
			if (backgroundStartRestricted && sdkVersion >= 32) {
				Toast.makeText(instance.getApplicationContext(), getResources().getString(R.string.cast_background_service_not_yet_started_toast), 1).show();
				isMutedFlag = true;
			} else {
				Intent intent = new Intent(appContext.getApplicationContext(), KeepAwakeService.class);

				try {
					// From API 26 a service started from the background must use
					// startForegroundService.
					if (Build.VERSION.SDK_INT < 26) {
						startService(intent);
					} else {
						ContextCompat.startForegroundService(this, intent);
					}
				} catch (Exception e) {
					Toast.makeText(instance.getApplicationContext(), getResources().getString(R.string.cast_background_service_not_yet_started_toast), 1).show();
					isMutedFlag = true;

					if (Build.VERSION.SDK_INT < 26) {
						stopService(intent);
					} else {
						appContext.stopService(intent);
					}
				}
			}
		}
	}


	public void startBrowserServer() {
		// Each of the three guards blocks a second start, so the server and its route are
		// registered only once per activity.
		if (!this.browserStarted && this.asyncServer2 == null && this.adManager == null) {
			this.asyncServer2 = new AsyncServer();
			this.adManager = new k2.a_2();
			this.adManager.j(new i2.a_2() {
				public void d(Exception exception) {
					if (exception != null) {
						MainActivity.setFullscreen(MainActivity.this, false);
						MainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									// The callback does not run on the UI thread, so the dialog is
									// posted with runOnUiThread.
									AlertDialog.Builder builder = new AlertDialog.Builder(instance);
									builder
											.setTitle(MainActivity.appContext.getResources().
													getString(R.string.cast_connection_port_blocked_error_title))
											.setMessage(MainActivity.appContext.getResources().
													getString(R.string.cast_connection_port_blocked_error_msg))
											.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int which) {
											MainActivity.resetPlayerState(MainActivity.this);
										}
									});
									AlertDialog dialog = builder.create();
									dialog.show();
								} catch (WindowManager.BadTokenException e) {
									Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
								}
							}
						});
					}
				}
			});
			// The port is always serverPort (49080). A failure reported through the callback above
			// shows the port-blocked dialog and leaves fullscreen.
			this.adManager.e(this.asyncServer2, this.serverPort);
			this.browserStarted = true;
			this.adManager.c("/videoList.xml", new k2.h_2() {
				public void a(k2.c_2 request, final k2.e_2 response) {
					// Each receiver poll re-arms the flag that startRefreshLoop clears every 6 s.
					MainActivity.setCastEnabled(true);
					boolean ratingShown = MainActivity.getPrefs(MainActivity.this).getBoolean("ratingShownAfterFistConnect", false);
					long storedRating = MainActivity.getPrefs(MainActivity.this).getLong("introRating", -5L);

					// -5 is the "never stored" default, so the stored rating is adopted only after
					// a value has been written.
					if (storedRating > -5L) {
						introRating = storedRating;
					}

					// Offer the rating prompt once, after the first connection from a receiver
					if (!ratingShown) {
						if (introRating == 0L && introWrapper.getVisibility() == View.GONE) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (MainActivity.getAlertDialog(MainActivity.this) != null) {
										MainActivity.getAlertDialog(MainActivity.this).dismiss();
									}
									MainActivity.resetCast(MainActivity.this);
								}
							});
							// The flag is committed here, on the server thread, before the posted
							// UI work runs. The prompt is offered at most once, even if that work
							// never shows.
							MainActivity.getPrefsEditor(MainActivity.this).putBoolean("ratingShownAfterFistConnect", true);
							MainActivity.getPrefsEditor(MainActivity.this).commit();
						}
					}

					// The wildcard CORS header lets the receiver's page script read this response
					// from another origin.
					response.b().a("Access-Control-Allow-Origin", "*");
					response.send(MainActivity.getCachedWebUrl());

					// The receiver name is taken only once, from the first poll's User-Agent, and
					// is stored lower-cased. Values of 100 or more characters are replaced through
					// resolveDeviceName.
					if (TextUtils.isEmpty(MainActivity.getCurrentUrl2(MainActivity.this))) {
						if (request.b() != null && !TextUtils.isEmpty(request.b().c("User-Agent"))) {
							MainActivity.setCurrentUrl(MainActivity.this, request.b().c("User-Agent"));
						}

						MainActivity.setCurrentUrl(MainActivity.this, MainActivity.getCurrentUrl2(MainActivity.this).toLowerCase());

						MainActivity.setReceiverName(MainActivity.this, MainActivity.resolveUrl(MainActivity.this, MainActivity.getCurrentUrl2(MainActivity.this)));

						if (MainActivity.getCurrentUrl2(MainActivity.this).length() >= 100) {
							MainActivity.setCurrentUrl(MainActivity.this, MainActivity.resolveDeviceName(MainActivity.this, MainActivity.getCurrentUrl2(MainActivity.this)));
						}
					}
				}
			});
		}
	}

	protected void initWebView() {
		ViewTreeObserver obs = this.tabScroll.getViewTreeObserver();
		if (obs.isAlive()) {
			obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// 66 is View.FOCUS_RIGHT. After every layout the tab strip is scrolled to its
					// right end, so the newest tab stays visible.
					getTabScroll(MainActivity.this).fullScroll(66);
				}
			});
		}
		// appContext must be an Activity here, otherwise the cast throws. Its decor view is kept
		// as customViewContainer.
		this.customViewContainer = (FrameLayout) ((Activity)appContext).getWindow().getDecorView();
		this.videoContainer = (FrameLayout) findViewById(R.id.webViewPlaceholder);
		try {
			// Without a working web view the browser cannot run. Both the OK button and cancelling
			// the dialog close the activity.
			setupWebView(true);
		} catch (Exception e) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder
						.setTitle(getResources().getString(R.string.webview_init_error_title))
						.setMessage(getResources().getString(R.string.webview_init_error_msg) + e.getMessage())
						.setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								MainActivity.this.finish();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialogInterface) {
								MainActivity.this.finish();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} catch (WindowManager.BadTokenException e1) {
				Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
			}
		}
	}


	public void startVideoServer() {
		// Setup runs only when nothing from an earlier attempt exists. castSetupDone becomes true
		// only after the route, the callback and the e(...) call have all succeeded.
		if (!this.castSetupDone && this.asyncServer == null && this.bannerAdHelper == null) {
			try {
				this.asyncServer = new AsyncServer();
				this.bannerAdHelper = new k2.a_2();
			} catch (Exception e) {
				this.castSetupDone = false;
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder
									.setTitle(MainActivity.appContext.getResources().
											getString(R.string.cast_local_videos_server_setup_error_title))
									.setMessage(MainActivity.appContext.getResources().
											getString(R.string.cast_local_videos_server_setup_error_msg))
									.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						} catch (WindowManager.BadTokenException e3) {
							Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
						}
					}
				});
			}
			if (this.bannerAdHelper != null) {
				try {
					// Streams the selected local video to the receiver
					this.bannerAdHelper.c("/video", new k2.h_2() {
						public void a(k2.c_2 request, k2.e_2 response) {
							// The content type is set before the body is written. The body is read
							// from the content resolver for getVideoUri(), with its size from
							// getLocalFileSize.
							response.g("video/*");
							try {
								response.e(MainActivity.appContext.getContentResolver().
										openInputStream(MainActivity.getVideoUri()), getLocalFileSize(MainActivity.getVideoUri()));
							} catch (FileNotFoundException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(instance);
											builder
													.setTitle(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_title))
													.setMessage(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_msg))
													.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface, int which) {
												}
											});
											AlertDialog dialog = builder.create();
											dialog.show();
										} catch (WindowManager.BadTokenException e2) {
											Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
										}
									}
								});
							}
						}
					});
					this.bannerAdHelper.j(new i2.a_2() {
						public void d(Exception exception) {
							if (exception != null) {
								MainActivity.setVideoPlaying(MainActivity.this, false);
								MainActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(instance);
											builder
													.setTitle(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_title))
													.setMessage(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_msg))
													.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface, int which) {
												}
											});
											AlertDialog dialog = builder.create();
											dialog.show();
										} catch (WindowManager.BadTokenException e) {
											Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
										}
									}
								});
							}
						}
					});
					// currentTabIndex is 0 on the first run and is replaced by the value from a().
					this.currentTabIndex = this.bannerAdHelper.e(this.asyncServer, this.currentTabIndex).a();
					this.castSetupDone = true;
				} catch (Exception e) {
					this.castSetupDone = false;
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(instance);
								builder
										.setTitle(MainActivity.appContext.getResources().
												getString(R.string.cast_local_videos_server_setup_error_title))
										.setMessage(MainActivity.appContext.getResources().
												getString(R.string.cast_local_videos_server_setup_error_msg))
										.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int which) {
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();
							} catch (WindowManager.BadTokenException e2) {
								Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
							}
						}
					});
				}
			}
		}
	}
	public boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra info. Only the existence of the package matters.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public void startHttpServer() {
		// isPaused2 acts as the "already started" mark. It is set after the start attempt,
		// whatever the outcome.
		if (!this.isPaused2) {
			if (this.httpServer == null) {
				this.httpServer = new LocalProxyServer();
			}
			if (this.httpClient4 == null) {
				OkHttpClient.Builder builder = new OkHttpClient.Builder();
				// Each phase has a 10 s timeout, and there is no response cache. Redirects are
				// followed, including switches between http and https.
				builder.connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).cache(null);
				builder.followRedirects(true).followSslRedirects(true);
				this.httpClient4 = builder.build();
			}

			try {
				this.httpServer.start();
				// The listening port reported by the server is stored in retryCount2.
				this.retryCount2 = this.httpServer.getListeningPort();
			} catch (IOException e) {
			}
			this.isPaused2 = true;
		}
	}

	// Placeholder clips, notification sounds and ad media that are not offered for casting
	public boolean isAdUrl(String url) {
		// url must not be null. All tests ignore case. Except "_blank", which must match exactly,
		// these are prefix or substring tests, so "mypreroll.mp4" also matches. data: and blob:
		// addresses are always excluded.
		return  url.toLowerCase().startsWith("data:")
				|| url.toLowerCase().startsWith("blob:")
				|| url.toLowerCase().equals("_blank")
				|| url.toLowerCase().contains("blank.mp4")
				|| url.toLowerCase().contains("blank2.mp4")
				|| url.toLowerCase().contains("stub.mp4")
				|| url.toLowerCase().contains("empty.mp4")
				|| url.toLowerCase().contains("play.m4a")
				|| url.toLowerCase().contains("play.mp4")
				|| url.toLowerCase().contains("404.mp4")
				|| url.toLowerCase().contains("autoplay.mp4")
				|| url.toLowerCase().contains("black.mp4")
				|| url.toLowerCase().contains("preroll.mp4")
				|| url.toLowerCase().contains("prerollinit.mp4")
				|| url.toLowerCase().contains("nolink.mp4")
				|| url.toLowerCase().contains("universal.mp4")
				|| url.toLowerCase().contains("backscreen60.mp4")
				|| url.toLowerCase().contains("null.mp4")
				|| url.toLowerCase().contains("null.html")
				|| url.toLowerCase().contains("chat_sound.wav")
				|| url.toLowerCase().contains("message_received.mp3")
				|| url.toLowerCase().contains("warner.mp4")
				|| url.toLowerCase().contains("columbia.mp4")
				|| url.toLowerCase().contains("video1s.mp4")
				|| url.toLowerCase().contains("ping.mp4")
				|| url.toLowerCase().contains("ping.m4v")
				|| url.toLowerCase().contains("error.mp4")
				|| url.toLowerCase().contains("prescreen.15s.mp4")
				|| url.toLowerCase().contains("white.mp4")
				|| url.toLowerCase().contains("video_short.mp4")
				|| url.toLowerCase().contains("/creative") || url.toLowerCase().contains("creative/") || url.toLowerCase().contains("creatives/")
				|| url.toLowerCase().contains(".2mdn.net/") || url.toLowerCase().contains(".celtra.com/")
				|| url.toLowerCase().contains("/bitz/")
				|| url.toLowerCase().contains("video_ads")
				|| url.toLowerCase().contains("hd/img/")
				|| url.toLowerCase().contains("stream/agl/")
				|| url.toLowerCase().contains("/ads.") || url.toLowerCase().contains(".ads.") || url.toLowerCase().contains("/ads/")
			;
	}
}
