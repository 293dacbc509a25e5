/*
 * Drives bookmark browsing over one static BookmarksManager that the whole process shares. The
 * folder being browsed is the manager's displayedFolder, so it outlives the screen and a reopened
 * screen starts where the last one stopped. Taps change displayedFolder and call
 * showDisplayedFolder to refill both lists. Edits add to displayedFolder and go through
 * updateBookmarks, which saves the tree and refreshes whichever screen is registered in
 * shownActivity. onResume registers a screen and onDestroy unregisters it, so saves made while no
 * screen is shown still reach the file.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.Bookmark;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.BookmarkFolder;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.BookmarksManager;

/**
 * The bookmarks screen. It lists the sub-folders and bookmarks of the manager's displayed folder;
 * a tap on a folder enters it, on a bookmark opens it in the browser; a long tap moves it
 * (BookmarkMoveDialog). Extras: "currentWebpageUrl" and "currentWebpageTitle", the page that
 * "add current page" saves.
 */
public class BookmarksActivity extends Activity {

    /**
     * Static and loaded only when null, so it stays set across screens; BookmarkDataConverter also
     * adds to its root, which needs this to be set first.
     */
    public static BookmarksManager bookmarkManager;
    /**
     * Replaced on each onCreate, so it holds the inflater of the newest screen.
     */
    public static LayoutInflater layoutInflater;
    // The screen on display, refreshed by updateBookmarks.
    static BookmarksActivity shownActivity;

    BookmarkFolderAdapter folderAdapter;
    BookmarkAdapter bookmarkAdapter;
    View folderBack;
    TextView currentLocation;
    String currentWebpageUrl;
    String currentWebpageTitle;

    /** Saves the tree and shows the displayed folder again. */
    public static void updateBookmarks() {
        // Saving comes first and runs even when no screen is registered; bookmarkManager must
        // already be set.
        bookmarkManager.saveBookmarksManager();
        if (shownActivity != null) {
            shownActivity.showDisplayedFolder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screens_bookmarks_title);
        setContentView(R.layout.activity_bookmarks);
        layoutInflater = getLayoutInflater();
        // MainActivity loads the tree at its start; this covers the screen being started first.
        if (bookmarkManager == null) {
            bookmarkManager = BookmarksManager.loadBookmarksManager(this);
            // When no tree was saved, or the saved one could not be read, a fresh tree holding
            // only the root folder is used.
            if (bookmarkManager == null) {
                bookmarkManager = new BookmarksManager();
            }
        }
        // Either extra may be absent and then stays null.
        currentWebpageUrl = getIntent().getStringExtra("currentWebpageUrl");
        currentWebpageTitle = getIntent().getStringExtra("currentWebpageTitle");

        Button addCurrent = findViewById(R.id.bookmarks_add_current_button);
        // Disabled without a url, so the click handler below always has a url to save.
        addCurrent.setEnabled(!TextUtils.isEmpty(currentWebpageUrl));
        addCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty title falls back to the url, so a page without a title is
                // listed under its address.
                String title = TextUtils.isEmpty(currentWebpageTitle) ? currentWebpageUrl : currentWebpageTitle;
                // The bookmark goes into the folder being browsed, not into the root.
                bookmarkManager.displayedFolder.addBookmark(new Bookmark(currentWebpageUrl, title));
                updateBookmarks();
                Toast.makeText(BookmarksActivity.this, R.string.screens_bookmarks_added, Toast.LENGTH_SHORT).show();
            }
        });
        ((Button) findViewById(R.id.bookmarks_add_folder_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askFolderName();
            }
        });

        folderBack = findViewById(R.id.bookmarks_folder_back);
        currentLocation = findViewById(R.id.bookmarks_current_location);
        folderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParentFolder();
            }
        });

        ListView folderList = findViewById(R.id.bookmarks_folder_list);
        folderAdapter = new BookmarkFolderAdapter();
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is an index into displayedFolder's contained folders, the list the
                // adapter was given, so entering a folder only means switching displayedFolder.
                bookmarkManager.displayedFolder = bookmarkManager.displayedFolder.getFolder(position);
                showDisplayedFolder();
            }
        });
        folderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BookmarkMoveDialog moveDialog = new BookmarkMoveDialog(BookmarksActivity.this);
                moveDialog.setFolderToMove(bookmarkManager.displayedFolder.getFolder(position));
                moveDialog.show();
                // Returning true consumes the long tap, so the normal tap handler does not also
                // enter the folder.
                return true;
            }
        });

        ListView bookmarkList = findViewById(R.id.bookmarks_list);
        bookmarkAdapter = new BookmarkAdapter();
        bookmarkList.setAdapter(bookmarkAdapter);
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Bookmark is taken from the row view's tag, not looked up by position.
                openBookmark((Bookmark) view.getTag());
            }
        });
        bookmarkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BookmarkMoveDialog moveDialog = new BookmarkMoveDialog(BookmarksActivity.this);
                moveDialog.setBookmarkToMove((Bookmark) view.getTag());
                moveDialog.show();
                return true;
            }
        });
        showDisplayedFolder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume rather than on create, so updateBookmarks refreshes the screen that
        // most recently came to the front.
        shownActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only while this is still the registered screen, so destroying an older screen
        // does not unregister a newer one.
        if (shownActivity == this) {
            shownActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time and leaves the screen only from the root.
        if (!bookmarkManager.displayedFolder.isRoot) {
            showParentFolder();
        } else {
            super.onBackPressed();
        }
    }

    void showDisplayedFolder() {
        BookmarkFolder folder = bookmarkManager.displayedFolder;
        // Both adapters are handed the displayed folder's lists and then notified, so they redraw
        // with its current contents.
        folderAdapter.setFolders(folder.getContainedFolders());
        folderAdapter.notifyDataSetChanged();
        bookmarkAdapter.setBookmarks(folder.getContainedBookmarks());
        bookmarkAdapter.notifyDataSetChanged();
        // The back row is hidden at the root, which has no parent; the location shows the folder's
        // name, which is Bookmarks for a new tree's root.
        folderBack.setVisibility(folder.isRoot ? View.GONE : View.VISIBLE);
        currentLocation.setText(folder.getDisplayName());
    }

    void showParentFolder() {
        // The root has no parent, so this does nothing there.
        if (!bookmarkManager.displayedFolder.isRoot) {
            bookmarkManager.displayedFolder = bookmarkManager.displayedFolder.parentFolder;
            showDisplayedFolder();
        }
    }

    /** Hands the url to MainActivity, which loads it from the intent's data (onNewIntent). */
    void openBookmark(Bookmark bookmark) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(bookmark.getUrl()));
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, closes the activities
        // above it and hands it this intent instead of starting another instance; finish then
        // closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    void askFolderName() {
        final EditText name = new EditText(this);
        name.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.screens_bookmarks_folder_name)
                .setView(name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed and a blank one is ignored; equal names are allowed,
                        // since folders are told apart by their generated internal name.
                        String folderName = name.getText().toString().trim();
                        if (!TextUtils.isEmpty(folderName)) {
                            bookmarkManager.displayedFolder.addFolder(new BookmarkFolder(folderName));
                            updateBookmarks();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
