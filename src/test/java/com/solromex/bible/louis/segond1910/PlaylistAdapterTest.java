/*
 * Checks which context-menu items a playlist row offers for three tracks built from plain arrays:
 * a bundled asset, a remote file and a live stream. The adapter's menu listener records each
 * position it is called for. menuGroups creates and binds a row for one position, has the row's
 * view fill a fresh ContextMenuBuilder, and returns each item's group id. Along the way it asserts
 * that every item id equals that position.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextMenu;
import android.widget.FrameLayout;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    @Test
    public void contextMenuOffersDownloadItemsOnlyForDownloadableNonLiveTracks() {
        Context context = RuntimeEnvironment.getApplication();
        // The four arrays are parallel (files, titles, descriptions, types), so index 1 is the
        // only remote track whose type is not live.
        Playlist playlist = new Playlist.PlaylistExpander("id", "name").addTracks(
                new String[] { "song.mp3", "http://localhost:8000/song.mp3", "http://localhost:8000/live" },
                new String[] { "Asset", "Remote", "Live" }, new String[] { "", "", "" },
                new String[] { "asset", "remote", "live" }).build();
        final List<Integer> asked = new ArrayList<Integer>();
        // The listener runs for every row, even rows that get no items, so asked ends up holding
        // 0, 1 and 2 in the order the menus are built below.
        PlaylistAdapter adapter = new PlaylistAdapter(context, null, new PlaylistAdapter.TrackMenuListener() {
            @Override
            public void onCreateTrackContextMenu(ContextMenu menu, int position) {
                asked.add(position);
            }
        }, playlist, R.layout.audio_list_row_shoutcastradio_1608835091_45c03a2555);

        // Only row 1, the remote non-live file, gets items: eight of them, whose group ids run
        // from 11 to 19 but skip 15. The asset row and the live row get none.
        assertEquals(Collections.emptyList(), menuGroups(context, adapter, 0));
        assertEquals(Arrays.asList(11, 12, 13, 14, 16, 17, 18, 19), menuGroups(context, adapter, 1));
        assertEquals(Collections.emptyList(), menuGroups(context, adapter, 2));
        assertEquals(Arrays.asList(0, 1, 2), asked);
    }

    /** The group ids of the items the row's context menu gets; each item's id is the position. */
    private static List<Integer> menuGroups(Context context, PlaylistAdapter adapter, int position) {
        // Each call makes and binds its own holder, so the menu for one position does not depend
        // on an earlier call.
        PlaylistAdapter.TrackViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, position);
        ContextMenuBuilder menu = new ContextMenuBuilder(context);
        row.itemView.createContextMenu(menu);
        List<Integer> groups = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            // The row's position is the item id of every entry, so a handler can tell from the id
            // alone which track was chosen.
            assertEquals(position, menu.getItem(i).getItemId());
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }
}
