package de.zallarex.video.tv.cast.browser.lg.bookmarkModel;

import java.io.Serializable;
import java.util.UUID;

/**
 * One saved page. The internal name is a unique id that folders use to find and remove it; the
 * display name is the page title.
 */
public class Bookmark implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String internalName;
    private final String url;
    private final String displayName;
    BookmarkFolder inFolder;

    public Bookmark(String url, String displayName) {
        this.internalName = UUID.randomUUID().toString();
        this.url = url;
        this.displayName = displayName;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public BookmarkFolder getInFolder() {
        return inFolder;
    }

    /** No favicon is stored with a bookmark, so the list shows its default icon. */
    public String getPathToFavicon() {
        return null;
    }
}
