/*
 * Lists folders, by default the subfolders of the folder the shared bookmark manager currently
 * displays. A folder set with setFolderToExclude, matched by internal name, still counts as a row
 * but is drawn with an empty placeholder layout, so row positions keep matching list indexes.
 * Ordinary rows show the display name and a folder icon and carry the folder's internal name
 * String as their tag.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.BookmarkFolder;

import java.util.List;

public class BookmarkFolderAdapter extends BaseAdapter {

    List folders;
    /**
     * Compared by internal name rather than by identity; while it is null, every folder is shown
     * normally.
     */
    BookmarkFolder folderToExclude;

    public BookmarkFolderAdapter() {
        folders = BookmarksActivity.bookmarkManager.displayedFolder.getContainedFolders();
    }

    public void setFolders(List folders) {
        this.folders = folders;
    }

    public void setFolderToExclude(BookmarkFolder folder) {
        folderToExclude = folder;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkFolder folder = (BookmarkFolder) folders.get(position);
        if (folderToExclude != null && folderToExclude.getInternalName().equals(folder.getInternalName())) {
            LinearLayout nullItem = (LinearLayout) BookmarksActivity.layoutInflater.inflate(R.layout.null_item, null);
            return nullItem;
        } else {
            RelativeLayout folderItem = (RelativeLayout) BookmarksActivity.layoutInflater.inflate(R.layout.bookmarkfolder_item, null);
            ((TextView) folderItem.findViewById(R.id.bookmark_title)).setText(folder.getDisplayName());
            // The tag is the internal name, not the folder object as in the bookmark adapter.
            folderItem.setTag(folder.getInternalName());
            ((ImageView) folderItem.findViewById(R.id.bookmark_icon)).setImageResource(R.drawable.ic_action_collection);
            return folderItem;
        }
    }
}
