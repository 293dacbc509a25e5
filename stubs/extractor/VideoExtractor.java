// Stand-in for extractor.VideoExtractor (an outside video-extraction library, not served by Maven
// Central). fetchVideo GETs a Vimeo player config URL with OkHttp (the page URL as Referer, plus
// any extra headers) and answers with its stream URLs: each progressive file under its quality,
// and each HLS CDN under "hls_" + its name. The callback runs on OkHttp's thread.
package extractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VideoExtractor {

    private static VideoExtractor instance;

    private final OkHttpClient client = new OkHttpClient();

    private VideoExtractor() {
    }

    public static synchronized VideoExtractor getInstance() {
        if (instance == null) {
            instance = new VideoExtractor();
        }
        return instance;
    }

    public void fetchVideo(String pageUrl, String configUrl, Map<String, String> headers,
                           final ExtractionCallback callback) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(configUrl);
        } catch (IllegalArgumentException e) {
            callback.onFailure(e);
            return;
        }
        if (pageUrl != null) {
            builder.header("Referer", pageUrl);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Map<String, String> streams;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + configUrl);
                    }
                    streams = parseStreams(new JSONObject(body.string()));
                } catch (IOException | JSONException e) {
                    callback.onFailure(e);
                    return;
                }
                if (streams.isEmpty()) {
                    callback.onFailure(new IOException("no streams in " + configUrl));
                    return;
                }
                callback.onSuccess(new ExtractedVideo(streams));
            }
        });
    }

    // {"request":{"files":{"progressive":[{"quality","url"}...],"hls":{"cdns":{name:{"url"}}}}}}
    private static Map<String, String> parseStreams(JSONObject config) {
        Map<String, String> streams = new LinkedHashMap<>();
        JSONObject request = config.optJSONObject("request");
        JSONObject files = request != null ? request.optJSONObject("files") : null;
        if (files == null) {
            return streams;
        }
        JSONArray progressive = files.optJSONArray("progressive");
        if (progressive != null) {
            for (int i = 0; i < progressive.length(); i++) {
                JSONObject file = progressive.optJSONObject(i);
                String url = file != null ? file.optString("url", "") : "";
                if (!url.isEmpty()) {
                    streams.put(file.optString("quality", "file" + i), url);
                }
            }
        }
        JSONObject hls = files.optJSONObject("hls");
        JSONObject cdns = hls != null ? hls.optJSONObject("cdns") : null;
        if (cdns != null) {
            Iterator<String> names = cdns.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject cdn = cdns.optJSONObject(name);
                String url = cdn != null ? cdn.optString("url", "") : "";
                if (!url.isEmpty()) {
                    streams.put("hls_" + name, url);
                }
            }
        }
        return streams;
    }
}
