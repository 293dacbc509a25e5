/*
 * Tree node for bookmarks. The add methods set the child's parent link before appending, and the
 * remove methods drop the first item whose generated internal name matches. The contained lists
 * are returned as they are, so callers see and can change the live contents.
 */
package de.zallarex.video.tv.cast.browser.lg.bookmarkModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A folder holding sub-folders and bookmarks. Items are found by internal name; adding an item
 * makes this folder its parent.
 */
public class BookmarkFolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String internalName;
    private final String displayName;
    private final List containedFolders = new ArrayList();
    private final List containedBookmarks = new ArrayList();
    /**
     * BookmarksManager's constructor sets this on its root folder; new folders start as false.
     */
    public boolean isRoot;
    public BookmarkFolder parentFolder;

    public BookmarkFolder(String displayName) {
        this.internalName = UUID.randomUUID().toString();
        this.displayName = displayName;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List getContainedFolders() {
        return containedFolders;
    }

    public List getContainedBookmarks() {
        return containedBookmarks;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the folder list.
     */
    public BookmarkFolder getFolder(int position) {
        return (BookmarkFolder) containedFolders.get(position);
    }

    public void addFolder(BookmarkFolder folder) {
        folder.parentFolder = this;
        containedFolders.add(folder);
    }

    /**
     * An unknown name changes nothing; the removed folder keeps its parentFolder.
     */
    public void removeFolder(String internalName) {
        for (int i = 0; i < containedFolders.size(); i++) {
            if (((BookmarkFolder) containedFolders.get(i)).getInternalName().equals(internalName)) {
                containedFolders.remove(i);
                return;
            }
        }
    }

    /**
     * Adding does not take the bookmark out of a previous folder, so a move must also remove it
     * there.
     */
    public void addBookmark(Bookmark bookmark) {
        bookmark.inFolder = this;
        containedBookmarks.add(bookmark);
    }

    public void removeBookmark(String internalName) {
        for (int i = 0; i < containedBookmarks.size(); i++) {
            if (((Bookmark) containedBookmarks.get(i)).getInternalName().equals(internalName)) {
                containedBookmarks.remove(i);
                return;
            }
        }
    }
}
