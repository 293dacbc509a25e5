/*
 * A dialog for choosing a destination folder for one bookmark or folder, starting at the root of
 * the shared bookmark manager. Tapping a row descends into that subfolder. The back row climbs to
 * the parent and hides itself at the root, and both actions refresh the adapter and location label
 * from currentFolder. Move here detaches the chosen item from its current folder by internal name,
 * adds it to currentFolder, refreshes the bookmarks screen and closes the dialog. The item is set
 * through setBookmarkToMove or setFolderToMove after construction.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.Bookmark;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.BookmarkFolder;

public class BookmarkMoveDialog extends Dialog {

    Context context;
    RelativeLayout contentLayout;
    /**
     * Navigation state shared by all the listeners below: the folder whose subfolders are listed
     * and where Move here puts the item.
     */
    BookmarkFolder currentFolder = BookmarksActivity.bookmarkManager.root;
    BookmarkFolderAdapter folderAdapter;
    BookmarkFolder folderToMove;
    Bookmark bookmarkToMove;
    
    public BookmarkMoveDialog(Context baseContext) {
        super(baseContext);
        context = baseContext;
        contentLayout = (RelativeLayout) ((LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookmarks_move_dialog, null);
        setContentView(contentLayout);
        setTitle(MainActivity.instance.getResources().getString(R.string.bookmark_move) + "...");
        ListView folderList = findViewById(R.id.bookmarksfolder_list);
        folderList.setCacheColorHint(0);
        folderAdapter = new BookmarkFolderAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
            
        };
        // Replaces the displayed-folder list that the base constructor picked with the root's
        // subfolders, the starting point for navigation.
        folderAdapter.setFolders(currentFolder.getContainedFolders());
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly to a subfolder index because the adapter keeps a row for
                // every folder, including the placeholder one.
                currentFolder = currentFolder.getFolder(position);
                folderAdapter.setFolders(currentFolder.getContainedFolders());
                folderAdapter.notifyDataSetChanged();
                ((TextView) contentLayout.findViewById(R.id.current_location)).setText(currentFolder.getDisplayName());
                ((RelativeLayout)contentLayout.findViewById(R.id.folder_back)).setVisibility(View.VISIBLE);
            }
        });
        ((RelativeLayout)contentLayout.findViewById(R.id.folder_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing at the root, which has no parent to go to.
                if (!currentFolder.isRoot) {
                    currentFolder = currentFolder.parentFolder;
                    if (currentFolder.isRoot) {
                        ((RelativeLayout) contentLayout.findViewById(R.id.folder_back)).setVisibility(View.GONE);
                    }
                    folderAdapter.setFolders(currentFolder.getContainedFolders());
                    folderAdapter.notifyDataSetChanged();
                    ((TextView) contentLayout.findViewById(R.id.current_location)).setText(currentFolder.getDisplayName());
                }
            }
        });
        ((Button) contentLayout.findViewById(R.id.btn_move_here)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The two branches are independent, so if both items were set, both would move
                // into currentFolder.
                if (folderToMove != null) {
                    folderToMove.parentFolder.removeFolder(folderToMove.getInternalName());
                    currentFolder.addFolder(folderToMove);
                    BookmarksActivity.updateBookmarks();
                    BookmarkMoveDialog.this.dismiss();
                }
                if (bookmarkToMove != null) {
                    System.out.println(bookmarkToMove.getInFolder().getDisplayName());
                    bookmarkToMove.getInFolder().removeBookmark(bookmarkToMove.getInternalName());
                    currentFolder.addBookmark(bookmarkToMove);
                    BookmarksActivity.updateBookmarks();
                    BookmarkMoveDialog.this.dismiss();
                }
            }
        });
    }
    
    public void setBookmarkToMove(Bookmark bookmark){
        bookmarkToMove = bookmark;
    }
    
    public void setFolderToMove(BookmarkFolder folder){
        folderToMove = folder;
        // Also makes the adapter draw this folder as a blank placeholder wherever it appears in
        // the list.
        folderAdapter.setFolderToExclude(folder);
    }
    
}
