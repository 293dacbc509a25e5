/*
 * Shows a list of bookmarks as rows, starting with the bookmarks of the folder the shared bookmark
 * manager currently displays. setBookmarks swaps in another list, after which the caller must
 * notify the adapter. Each row shows the title and URL, plus a favicon loaded from its file path
 * when one is set, and carries the Bookmark as its tag. getItem and getItemId return null and 0,
 * so listeners must read the bookmark from the row's tag.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.Bookmark;

import java.util.List;

public class BookmarkAdapter extends BaseAdapter {

    List bookmarks;
    /**
     * True when a favicon path is set. Whether the file exists or decodes is only found out in
     * getView.
     */
    public boolean hasFavicon(Bookmark bookmark){
        return bookmark.getPathToFavicon() != null;
    }
    
    public BookmarkAdapter () {
        super ();
        bookmarks = BookmarksActivity.bookmarkManager.displayedFolder.getContainedBookmarks();
    }
    
    public void setBookmarks(List bookmarks){
        this.bookmarks = bookmarks;
    }
    
    @Override
    public int getCount() {
        return bookmarks.size();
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
        // A new row is inflated on every call, and convertView is never reused.
        RelativeLayout bookmarkItem = (RelativeLayout) BookmarksActivity.layoutInflater.inflate(R.layout.bookmark_item,null);
        
        // With the flag on, both text views are drawn white and the default icon below is skipped.
        if (Properties.Flags.enabled) {
            ((TextView) bookmarkItem.findViewById(R.id.bookmark_title)).setTextColor(Color.WHITE);
            ((TextView) bookmarkItem.findViewById(R.id.bookmark_url_title)).setTextColor(Color.WHITE);
        }
        
        // Entries must be Bookmark objects, and position indexes straight into the list.
        Bookmark bookmark = (Bookmark) bookmarks.get(position);
        String titleString = bookmark.getDisplayName();
        String urlString = bookmark.getUrl();
        boolean hasFavicon = hasFavicon(bookmark);
        
        ((TextView) bookmarkItem.findViewById(R.id.bookmark_title)).setText(titleString);
        ((TextView) bookmarkItem.findViewById(R.id.bookmark_url_title)).setText(urlString);
        if (hasFavicon) {
            try {
                ((ImageView) bookmarkItem.findViewById(R.id.bookmark_icon)).setColorFilter(null);
                ((ImageView) bookmarkItem.findViewById(R.id.bookmark_icon)).setImageBitmap(BitmapFactory.decodeFile(bookmark.getPathToFavicon()));
            } catch (Exception e) {

            }
        } else if (!Properties.Flags.enabled) {
            ((ImageView) bookmarkItem.findViewById(R.id.bookmark_icon)).setImageResource(R.drawable.ic_collections_view_as_list);
        }
        
        bookmarkItem.setTag(bookmark);
                
        return bookmarkItem;
    }

    
}
