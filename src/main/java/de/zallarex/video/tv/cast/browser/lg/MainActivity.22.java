package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;

import fi.iki.elonen.NanoHTTPD;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import app.netstatus.AppStatus;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
    public static Context appContext;
    private String pendingText;
    private FirebaseCrashlytics crashlytics;
    private View.OnClickListener clickListener;
    private ImageButton imageButton;
    private AsyncServer asyncServer;
    public boolean enabled;
    public boolean shown;
    private boolean loaded;
    boolean started;
    private boolean firstStart = true;
    private int proxyPort = 49080;
    private boolean pending = false;
    private boolean running = false;
    private boolean connected = false;
    boolean finished = false;
    private OkHttpClient httpClient;
    public boolean playing;
    boolean waiting;
    private final int requestCode;
    private String currentText;
    int counter;
    private BroadcastReceiver receiver;

    // local proxy server for relaying all traffic to cast device

    private class LocalProxyServer extends NanoHTTPD {
        public LocalProxyServer() {
            super(MainActivity.getAttempts(MainActivity.this));
        }

        @Override
        public Response serve(IHTTPSession session) {
            OkHttpClient client = null;
            Uri uri = Uri.parse(session.getUri());
            if (uri != null) {
                if (!TextUtils.isEmpty(session.c())) {
                    String address = session.c();
                }
                // restore the original scheme encoded in the proxy path
                String url = uri.toString();
                String strUrl2 = url.replace("/dlnaproxys/", "https://");
                String strUrl3 = strUrl2.replace("/dlnaproxy/", "http://");
                String strUrl4 = strUrl3.replace(" ", "+");
                if (strUrl4.startsWith("http") == false) {

                    if (strUrl4.startsWith("/") == true) {
                        strUrl4 = MainActivity.getPageTitle2(MainActivity.this) + strUrl4;
                    }
                    else {
                        strUrl4 = MainActivity.getPageTitle2(MainActivity.this) + "/" + strUrl4;
                    }


                }

                Request.Builder request = new Request.Builder();
                request.url(strUrl4);
                boolean req_header_set = false;
                int i = 0;
                while (true) {
                    if (i >= MainActivity.getPendingItems(MainActivity.this).size()) {
                        break;
                    }
                    Uri hUri = Uri.parse(strUrl4);
                    Uri hUri2 = Uri.parse(((MediaSource) MainActivity.getPendingItems(MainActivity.this).get(i)).getUrl());
                    if (hUri.getHost().equals(hUri2.getHost()) == true) {
                        if (TextUtils.isEmpty(((MediaSource) MainActivity.getPendingItems(MainActivity.this).get(i)).getReferer()) == false) {
                            MainActivity.setPageUrl(MainActivity.this, ((MediaSource) MainActivity.getPendingItems(MainActivity.this).get(i)).getReferer());
                            request.addHeader("Referer", MainActivity.getPageTitle(MainActivity.this));
                            req_header_set = true;
                        }
                        if (TextUtils.isEmpty(((MediaSource) MainActivity.getPendingItems(MainActivity.this).get(i)).getOrigin()) == false) {
                            MainActivity.setCastDeviceUrl(MainActivity.this, ((MediaSource) MainActivity.getPendingItems(MainActivity.this).get(i)).getOrigin());
                            request.addHeader("Origin", MainActivity.getCastPageUrl(MainActivity.this));
                            req_header_set = true;
                        }
                        if (req_header_set == true) {
                            break;
                        }
                    }
                    i++;
                }
                if (req_header_set == false) {
                    if (TextUtils.isEmpty(MainActivity.getPageTitle(MainActivity.this)) == false) {
                        request.addHeader("Referer", MainActivity.getPageTitle(MainActivity.this));
                    }
                    if (TextUtils.isEmpty(MainActivity.getCastPageUrl(MainActivity.this)) == false) {
                        request.addHeader("Origin", MainActivity.getCastPageUrl(MainActivity.this));
                    }


                }

                if (TextUtils.isEmpty(session.getHeaders().get("range")) == false) {
                    request.addHeader("Range", session.getHeaders().get("range"));
                }
                if (strUrl4.contains("mediadelivery.net") == true) {
                    if (strUrl4.contains("p.drmkey") == true) {
                        request.addHeader("user-agent", MainActivity.getDesktopUserAgent());
                    }
                    else {
                        request.addHeader("user-agent", MainActivity.getUserAgent());
                    }
                }
                else {
                    if (TextUtils.isEmpty(session.getHeaders().get("user-agent")) == false) {
                        request.addHeader("user-agent", session.getHeaders().get("user-agent"));
                    }
                }


                if (TextUtils.isEmpty(MainActivity.getLastPageUrl(MainActivity.this)) == false) {
                    request.addHeader("Authorization", MainActivity.getLastPageUrl(MainActivity.this));
                }
                request.addHeader("Accept", "*/*");

                Request request2 = null;
                if (session.getMethod() == Method.GET) {
                    request2 = request.get().build();
                }
                else {
                    if (session.getMethod() == Method.HEAD) {
                        request2 = request.head().build();
                    }
                    else {
                        request2 = request.build();
                    }

                }


                okhttp3.Response finalRes = null;
                try {

                    client = MainActivity.getOkHttpClient(MainActivity.this);
                    final okhttp3.Response finalRes1 = client.newCall(request2).execute();
                    finalRes = finalRes1;
                    if (null == finalRes1) {
                        return NanoHTTPD.newFixedLengthResponse("Error (proxy): received response is null: ");
                    }


                    Response proxyResponse = null;

                    String mime = finalRes1.header("Content-Type", "");
                    Response.IStatus status = Response.Status.lookup(finalRes1.code());
                    if (status == null) {
                        status = new Response.IStatus() {
                            @Override
                            public String getDescription() {
                                return finalRes1.message();
                            }

                            @Override
                            public int getRequestStatus() {
                                return finalRes1.code();
                            }
                        };
                    }

                    long contentLength = 0;


                    if (session.getMethod() == Method.HEAD) {
                        Response.Status responseCode = Response.Status.OK;
                        if (finalRes1.body().contentType() != null) {
                            proxyResponse = NanoHTTPD.newFixedLengthResponse(responseCode, finalRes1.body().contentType().toString(), "");

                        }
                        else {
                            proxyResponse = NanoHTTPD.newFixedLengthResponse(responseCode, "", "");
                        }

                    }
                    else {
                        if (mime.toLowerCase().equals("video/mp4")) {
                            contentLength = finalRes1.body().contentLength();
                            proxyResponse = NanoHTTPD.newFixedLengthResponse(status, finalRes1.body().contentType().toString(), finalRes1.body().byteStream(), contentLength);
                        }
                        else {
                            if (mime.toLowerCase().contains("text/html") == true || mime.toLowerCase().contains("mpegurl") == true || mime.toLowerCase().contains("text/plain") == true) {

                                contentLength = finalRes1.body().contentLength();
                                byte data[] = finalRes1.body().bytes();
                                String str2 = new String(data);
                                if (str2.contains("http://") == true || (str2.contains("https://") == true && str2.contains("\ufffd") == false)) {

                                    // route absolute links in text responses back through this proxy
                                    try {
                                        str2 = str2.replace("http://", "http://" + AppStatus.getInstance(appContext).getIpAddress2() + ":" + MainActivity.getAttempts(MainActivity.this) + "/dlnaproxy/");
                                        str2 = str2.replace("https://", "http://" + AppStatus.getInstance(appContext).getIpAddress2() + ":" + MainActivity.getAttempts(MainActivity.this) + "/dlnaproxys/");
                                    }
                                    catch (Exception e) {

                                    }

                                    proxyResponse = NanoHTTPD.newFixedLengthResponse(status, finalRes1.body().contentType().toString(), str2);
                                }
                                else {
                                    contentLength = finalRes1.body().contentLength();
                                    proxyResponse = NanoHTTPD.newFixedLengthResponse(status, finalRes1.body().contentType().toString(), new ByteArrayInputStream(data), contentLength);
                                }


                            }
                            else {

                                contentLength = finalRes1.body().contentLength();
                                if (finalRes1.body().contentType() != null) {
                                    finalRes1.body().contentType().toString();
                                }

                                proxyResponse = NanoHTTPD.newFixedLengthResponse(status, "", finalRes1.body().byteStream(), contentLength);


                            }

                        }

                    }


                    if (null == proxyResponse) {
                        return NanoHTTPD.newFixedLengthResponse("Error (proxy): created response is null");
                    }
                    if (session.getMethod() != Method.HEAD) {
                        if (!TextUtils.isEmpty(finalRes1.header("Content-Type"))) {
                            proxyResponse.addHeader("Content-Type", finalRes1.header("Content-Type"));
                        }
                    }
                    if (!TextUtils.isEmpty(finalRes1.header("Accept-Ranges"))) {
                        proxyResponse.addHeader("Accept-Ranges", finalRes1.header("Accept-Ranges"));
                    }
                    if (!TextUtils.isEmpty(finalRes1.header("Content-Range"))) {
                        proxyResponse.addHeader("Content-Range", finalRes1.header("Content-Range"));
                    }
                    if (mime.toLowerCase().contains("video/") == true && contentLength > 0) {
                        proxyResponse.addHeader("Content-Length", "" + contentLength);
                    }
                    proxyResponse.addHeader("Access-Control-Allow-Origin", "*");
                    proxyResponse.addHeader("Connection", "close");

                    return proxyResponse;


                }
                catch (IOException ex) {
                    if (finalRes != null && finalRes.body() != null) {
                        finalRes.body().close();
                    }
                    ex.printStackTrace();
                    return NanoHTTPD.newFixedLengthResponse("Error (proxy): " + ex.getMessage());
                }



            }

            return NanoHTTPD.newFixedLengthResponse("Error (proxy): getting proxy response: url is null ");

        }


    }




    //supporting adaptive streams

    public class StreamVariant {
        String bandwidth;
        String label;
        String source;
        public String getBandwidth() {
            return bandwidth;
        }

        public String describe() {
            try {
                float bits = (Float.parseFloat(bandwidth) / 1000.0f / 1000.0f);
                if (!TextUtils.isEmpty(label)) {
                    return String.format("%1s (%2.1f Mbps)", label, bits);
                }
                return String.format("%1.1f Mbps", bits);

            }
            catch (Exception ex) {
                return "Unknown Quality";
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;
            if (describe().equals(((StreamVariant) o).describe())) {
                return true;
            }
            return false;
        }

        public String getUrl2() {
            return source;
        }

    }
}
