/*
 * Drives the bookmarks and settings screens from MainActivity's menu under Robolectric. Each test
 * starts an app whose intro is done, builds a screen from the intent the menu started, and checks
 * the static bookmark manager or the shared preferences. Clearing the manager before each test
 * makes it load again from the app's files, which is how the tests cover a restart and the
 * conversion of an old bookmark file. A changed setting is shown to take effect when MainActivity
 * resumes.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.Bookmark;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.BookmarkFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The bookmarks and settings screens as the menu opens them. */
public class BookmarksTest extends AppTest {

    /** A new process: the manager is loaded again from the app's files. */
    @Before
    public void newProcess() {
        // The manager is static, so without this it would carry over from one test to the next in
        // the same class loader.
        BookmarksActivity.bookmarkManager = null;
    }

    MainActivity startUsed() {
        // commit writes synchronously, so the flag is in place before start reads the preferences.
        MenuTest.prefs().edit().putBoolean("showIntroDone", true).commit();
        return start(null);
    }

    BookmarksActivity openBookmarks() {
        // Under Robolectric the menu only records the intent it starts, and the screen is then
        // built from that intent.
        shadowOf(activity).clickMenuItem(R.id.browser_open_bookmarks);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarksActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(BookmarksActivity.class, i).setup().get();
    }

    static List titles(BookmarkFolder folder) {
        List names = new java.util.ArrayList();
        for (Object b : folder.getContainedBookmarks()) names.add(((Bookmark) b).getDisplayName());
        return names;
    }

    /**
     * Builds a row view from the list's adapter, so that click and long-click handlers receive a
     * real view for that position.
     */
    static View row(BookmarksActivity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theMenuOpensBookmarksWhereTheCurrentPageIsAddedAndABookmarkOpensInTheBrowser() {
        startUsed();
        // A page is shown, as the WebView reports it.
        String page = "https://example.org/page";
        shadowOf(activity.webView).getWebViewClient().doUpdateVisitedHistory(activity.webView, page, false);
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "A page");
        BookmarksActivity screen = openBookmarks();
        // The first start's default bookmarks.
        assertEquals(List.of("Rumble", "Vimeo", "Dailymotion"), titles(BookmarksActivity.bookmarkManager.root));
        screen.findViewById(R.id.bookmarks_add_current_button).performClick();
        // Index 3 holds the added page, which follows the three default bookmarks.
        Bookmark added = (Bookmark) BookmarksActivity.bookmarkManager.root.getContainedBookmarks().get(3);
        assertEquals(page, added.getUrl());
        assertEquals("A page", added.getDisplayName());

        ListView list = screen.findViewById(R.id.bookmarks_list);
        // Row 1 is Vimeo; tapping it starts MainActivity with that bookmark and finishes the
        // bookmarks screen.
        list.performItemClick(row(screen, R.id.bookmarks_list, 1), 1, 0);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        // Hands the started intent back to the running MainActivity.
        controller.newIntent(back);
        // MainActivity loads an incoming url after 2.5 s.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("https://vimeo.com/watch", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void foldersHoldMovedBookmarksAndSurviveARestart() {
        startUsed();
        BookmarksActivity screen = openBookmarks();
        screen.findViewById(R.id.bookmarks_add_folder_button).performClick();
        // The add-folder button shows a dialog whose view is the name field.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("News");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Long tap on "Vimeo", enter "News" in the move dialog, move here.
        ListView list = screen.findViewById(R.id.bookmarks_list);
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, R.id.bookmarks_list, 1), 1, 0);
        BookmarkMoveDialog move = (BookmarkMoveDialog) ShadowDialog.getLatestDialog();
        ListView folders = move.findViewById(R.id.bookmarksfolder_list);
        // Position 0 is the only folder in the move dialog's list, the News folder just created.
        folders.performItemClick(null, 0, 0);
        move.findViewById(R.id.btn_move_here).performClick();
        // Moving removes Vimeo from the root and keeps the other bookmarks in their order.
        assertEquals(List.of("Rumble", "Dailymotion"), titles(BookmarksActivity.bookmarkManager.root));

        // Into the folder and back out.
        ListView folderList = screen.findViewById(R.id.bookmarks_folder_list);
        folderList.performItemClick(null, 0, 0);
        assertEquals(List.of("Vimeo"), titles(BookmarksActivity.bookmarkManager.displayedFolder));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bookmarks_folder_back).getVisibility());
        // Back leaves the folder for its parent, which here is the root.
        screen.onBackPressed();
        assertTrue(BookmarksActivity.bookmarkManager.displayedFolder.isRoot);

        // Stopping the app and clearing the static manager act as a restart, so the folder and its
        // bookmark must come back from the saved files.
        stopApp();
        newProcess();
        startUsed();
        BookmarkFolder root = BookmarksActivity.bookmarkManager.root;
        assertEquals(List.of("Rumble", "Dailymotion"), titles(root));
        assertEquals("News", root.getFolder(0).getDisplayName());
        assertEquals(List.of("Vimeo"), titles(root.getFolder(0)));
    }

    @Test
    public void theOldBookmarkFileIsConvertedOnce() throws Exception {
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        // The file holds one bookmark as two writeUTF strings, the url followed by the title.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "bookmarkData")))) {
            out.writeUTF("https://old.example/a");
            out.writeUTF("Old A");
        }
        startUsed();
        List names = titles(BookmarksActivity.bookmarkManager.root);
        assertTrue(names.toString(), names.contains("Old A"));
        // After conversion the old file is gone, and a text file holds the bookmark as title, tab
        // and url.
        assertFalse(new File(dir, "bookmarkData").exists());
        assertEquals("Old A\thttps://old.example/a", Files.readAllLines(new File(dir, "bookmarkDataResult.txt").toPath()).get(0));
    }

    @Test
    public void aChangedSettingChangesWhatTheBrowserDoesOnResume() {
        startUsed();
        shadowOf(activity).clickMenuItem(R.id.settings_menu_item);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        // The settings screen receives the homepage that MainActivity builds as an extra.
        assertEquals(activity.buildHomepageUrl(), i.getStringExtra("defaultHomepageUrl"));
        controller.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, i).setup();
        // A free user sees the paid controls but cannot change them.
        for (int paid : new int[] {R.id.settings_adblocker_checkbox, R.id.settings_useragent_checkbox, R.id.settings_playbar_checkbox,
                R.id.settings_playbar_interval_10, R.id.settings_homepage_save_on_exit_checkbox}) {
            assertFalse(settings.get().findViewById(paid).isEnabled());
        }
        // Clearing history here only sets a preference flag; the browser acts on it when it
        // resumes.
        settings.get().findViewById(R.id.settings_clear_history_button).performClick();
        settings.pause().stop();
        assertTrue(MenuTest.prefs().getBoolean("browserClearHistoryFlag", false));

        controller.resume();
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());
        // Once the history is cleared, the flag is reset to false, so it takes effect only once.
        assertFalse(MenuTest.prefs().getBoolean("browserClearHistoryFlag", true));
    }
}
