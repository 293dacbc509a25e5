package de.zallarex.video.tv.cast.browser.lg;

import java.util.HashMap;
import java.util.Map;

/**
 * A media URL found on a page, with the request headers (referer, user agent, origin) it must be
 * fetched with and its content type when known.
 */
public class MediaSource {

    private final String url;
    private final String mimeType;
    private final Map<String, String> headers = new HashMap<>();

    public MediaSource(String url) {
        this(url, "", null);
    }

    public MediaSource(String url, String mimeType, Map headers) {
        this.url = url;
        this.mimeType = mimeType == null ? "" : mimeType;
        if (headers != null) {
            for (Object key : headers.keySet()) {
                Object value = headers.get(key);
                if (key != null && value != null) {
                    this.headers.put(key.toString(), value.toString());
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getContentType() {
        return mimeType;
    }

    // The page the media was found on stands for its title
    public String getTitle() {
        String referer = getReferer();
        return referer == null ? "" : referer;
    }

    public String getReferer() {
        return headers.get("Referer");
    }

    public void setReferer(String referer) {
        headers.put("Referer", referer);
    }

    public String getUserAgent() {
        return headers.get("User-Agent");
    }

    public void setUserAgent(String userAgent) {
        headers.put("User-Agent", userAgent);
    }

    public String getOrigin() {
        return headers.get("Origin");
    }

    public void setOrigin(String origin) {
        headers.put("Origin", origin);
    }

    // Two sources are the same media when their URLs are equal
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaSource)) {
            return false;
        }
        String other = ((MediaSource) o).url;
        return url == null ? other == null : url.equals(other);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
