/*
 * Each row is inflated from the layout given at construction and bound to one position of the held
 * playlist; a null playlist gives zero rows, and getItem then returns null. On bind, the row's tap
 * and context-menu listeners are tied to that position. The menu callback first lets the screen
 * add its own items, then adds the download items for that same position.
 */
package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each, with the current track highlighted. A tap and a long
 * press (context menu) go to the screen; the menu then gets the offline-use items of a
 * downloadable track, which the screen handles in onContextItemSelected.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder> {

    /**
     * Receives the adapter position of the tapped row, as captured when the row was last bound.
     */
    public interface TrackClickListener {
        void onTrackClick(int position);
    }

    /**
     * Called while a row's context menu is built, before this adapter adds its download items, so
     * the screen's items come first in the menu.
     */
    public interface TrackMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    // Context menu groups of the screens' onContextItemSelected; the item id is the position.
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESTART = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * Looks up the two text views once for each inflated row, so binding does not search the view
     * tree again.
     */
    static class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        TrackViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.track_row_title);
            description = (TextView) row.findViewById(R.id.track_row_description);
        }
    }

    private final Context context;
    private final TrackClickListener clickListener;
    private final TrackMenuListener menuListener;
    /**
     * The layout must contain track_row_title and track_row_description; otherwise findViewById
     * returns null and binding fails with a NullPointerException.
     */
    private final int rowLayoutRes;
    /**
     * Not final, so setPlaylist can replace it; null stands for an empty list.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, TrackClickListener clickListener, TrackMenuListener menuListener,
            Playlist playlist, int rowLayoutRes) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Redraws every row, because no per-item change is known.
        notifyDataSetChanged();
    }

    /** The AudioItem at a position, or null when there is none. */
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        // Zero rows when there is no playlist, so onBindViewHolder never runs against a null
        // playlist.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent applies its layout params to the row's root; attachToRoot is false
        // because the RecyclerView adds the row itself.
        return new TrackViewHolder(LayoutInflater.from(context).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, final int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // Marks the current track through the row's activated state.
        holder.itemView.setActivated(playlist.isCurrentIndex(position));
        // The position is fixed at bind time, so a click reports the position from the row's last
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onTrackClick(position);
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menuListener.onCreateTrackContextMenu(menu, position);
                // Runs after the screen's callback, so the download items go below the screen's
                // items.
                addDownloadItems(menu, position);
            }
        });
    }

    private void addDownloadItems(ContextMenu menu, int position) {
        AudioItem item = getItem(position);
        // Only a downloadable track that is not live gets these items; a null item adds nothing.
        if (item == null || !item.isDownloadable() || item.type.isLive()) {
            return;
        }
        // The group names the action and the item id is the position, so onContextItemSelected
        // reads both from the chosen item; with Menu.NONE order the items appear in the order they
        // are added.
        menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
        menu.add(MENU_GROUP_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_download);
        menu.add(MENU_GROUP_CANCEL_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
        menu.add(MENU_GROUP_PLAY, position, Menu.NONE, R.string.audio_context_menu_play);
        menu.add(MENU_GROUP_PAUSE, position, Menu.NONE, R.string.audio_context_menu_pause);
        menu.add(MENU_GROUP_STOP, position, Menu.NONE, R.string.audio_context_menu_stop);
        menu.add(MENU_GROUP_RESTART, position, Menu.NONE, R.string.audio_context_menu_restart);
        menu.add(MENU_GROUP_DELETE, position, Menu.NONE, R.string.audio_context_menu_delete);
    }
}
