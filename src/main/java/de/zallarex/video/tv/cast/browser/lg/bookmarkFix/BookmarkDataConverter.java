package de.zallarex.video.tv.cast.browser.lg.bookmarkFix;

import android.content.Context;

import de.zallarex.video.tv.cast.browser.lg.BookmarksActivity;
import de.zallarex.video.tv.cast.browser.lg.MainActivity;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.Bookmark;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts the old bookmark file ("bookmarkData") into the bookmark tree. The old file is a
 * sequence of records, each a modified-UTF-8 url followed by its title (DataOutputStream.writeUTF).
 * A record cut short ends parse with an EOFException, so the caller keeps the old file.
 */
public class BookmarkDataConverter {

    private final String resultFileName;
    private final List bookmarks = new ArrayList();
    private boolean addedToManager;

    public BookmarkDataConverter(String resultFileName) {
        this.resultFileName = resultFileName;
    }

    /**
     * Reads every record of the old file. With addToBookmarks the bookmarks are also put into the
     * root folder of BookmarksActivity's manager.
     */
    public void parse(InputStream inputStream, boolean addToBookmarks) throws IOException {
        BufferedInputStream buffered = new BufferedInputStream(inputStream);
        DataInputStream in = new DataInputStream(buffered);
        List parsed = new ArrayList();
        while (true) {
            buffered.mark(1);
            if (buffered.read() == -1) {
                break;
            }
            buffered.reset();
            String url = in.readUTF();
            String title = in.readUTF();
            parsed.add(new Bookmark(url, title));
        }
        bookmarks.addAll(parsed);
        if (addToBookmarks) {
            for (int i = 0; i < parsed.size(); i++) {
                BookmarksActivity.bookmarkManager.root.addBookmark((Bookmark) parsed.get(i));
            }
            addedToManager = parsed.size() > 0;
        }
    }

    /**
     * Writes the converted bookmarks, one "title<TAB>url" line each, to the result file in the
     * app's files folder (MainActivity's when context is null), and saves the bookmark tree if
     * parse added to it.
     */
    public void save(Context context) throws IOException {
        if (context == null) {
            context = MainActivity.appContext;
        }
        File file = new File(context.getFilesDir(), resultFileName);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            for (int i = 0; i < bookmarks.size(); i++) {
                Bookmark bookmark = (Bookmark) bookmarks.get(i);
                writer.write(bookmark.getDisplayName() + "\t" + bookmark.getUrl());
                writer.newLine();
            }
        } finally {
            writer.close();
        }
        if (addedToManager) {
            BookmarksActivity.bookmarkManager.saveBookmarksManager();
        }
    }
}
