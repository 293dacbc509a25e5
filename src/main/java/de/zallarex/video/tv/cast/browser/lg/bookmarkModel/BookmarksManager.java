package de.zallarex.video.tv.cast.browser.lg.bookmarkModel;

import android.content.Context;

import de.zallarex.video.tv.cast.browser.lg.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The bookmark tree: the root folder and the folder the bookmarks screen shows. The whole tree is
 * kept as one serialized object in the app's private file "bookmarksManager".
 */
public class BookmarksManager implements Serializable {

    private static final long serialVersionUID = 1L;

    static final String FILE_NAME = "bookmarksManager";

    // The file of the last load or save, used when no context is at hand.
    private static File dataFile;

    public BookmarkFolder root;
    public BookmarkFolder displayedFolder;

    public BookmarksManager() {
        root = new BookmarkFolder("Bookmarks");
        root.isRoot = true;
        displayedFolder = root;
    }

    private static File getDataFile(Context context) {
        if (context != null) {
            dataFile = new File(context.getFilesDir(), FILE_NAME);
        } else if (MainActivity.appContext != null) {
            dataFile = new File(MainActivity.appContext.getFilesDir(), FILE_NAME);
        }
        return dataFile;
    }

    /** Returns the saved tree, shown from its root, or null when none was saved or it is unreadable. */
    public static BookmarksManager loadBookmarksManager() {
        return loadBookmarksManager(null);
    }

    public static BookmarksManager loadBookmarksManager(Context context) {
        File file = getDataFile(context);
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            BookmarksManager manager = (BookmarksManager) in.readObject();
            manager.displayedFolder = manager.root;
            return manager;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveBookmarksManager() {
        File file = getDataFile(null);
        if (file == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
