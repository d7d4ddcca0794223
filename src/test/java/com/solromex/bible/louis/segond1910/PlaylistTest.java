/*
 * Checks how Playlist builds tracks from parallel arrays, given either as resource ids or as plain
 * strings, and how its cursor moves under each shuffle and repeat mode. The list helper builds
 * size tracks named t0.mp3, t1.mp3 and so on with the given modes. The cursor tests set an index,
 * call advance or previous, and read getCurrentIndex back, where -1 means there is no current
 * track.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The first screen's resource arrays give an asset, a remote file and a live stream. */
    @Test
    public void screenResourcesGiveOneTrackOfEachKind() throws Exception {
        // The screen's type and file arrays must pass isExpandable before they are used to build a
        // playlist.
        assertTrue(Playlist.isExpandable(context, R.array.Shoutcastradio_1608835091_45c03a2555_track_types, R.array.Shoutcastradio_1608835091_45c03a2555_track_files));
        Playlist playlist = new Playlist.PlaylistExpander(context).addTracks(context, R.array.Shoutcastradio_1608835091_45c03a2555_track_files, R.array.Shoutcastradio_1608835091_45c03a2555_track_titles, R.array.Shoutcastradio_1608835091_45c03a2555_track_descriptions, R.array.Shoutcastradio_1608835091_45c03a2555_track_types).build();
        assertEquals(3, playlist.size());

        AudioItem asset = playlist.getItem(0);
        assertTrue(asset.isAsset() && !asset.isRemote() && !asset.isDownloadable() && !asset.type.isLive());
        // The asset is bundled under the playlist's folder.
        context.getAssets().open(playlist.folder + "/" + asset.uri).close();

        AudioItem remote = playlist.getItem(1);
        assertTrue(!remote.isAsset() && remote.isRemote() && remote.isDownloadable() && !remote.type.isLive());
        AudioItem live = playlist.getItem(2);
        assertTrue(!live.isAsset() && live.isRemote() && live.type.isLive());
        // The live track keeps its stream URI from the resource array as given.
        assertEquals("http://localhost:8000/stream", live.uri);
    }

    /** The files decide the tracks; missing titles, descriptions and types are tolerated. */
    @Test
    public void unequalArrays() {
        // There are four files, one title, no description array, and types only for the first two
        // entries.
        Playlist playlist = new Playlist.PlaylistExpander("id", "name").addTracks(
                new String[]{"a.mp3", "http://host/b.mp3", "", "http://host/c"},
                new String[]{"A"}, null, new String[]{"live", "unknown"}).build();
        assertEquals(3, playlist.size());
        // The type comes from the types array by index even when the file looks like a plain
        // asset.
        assertTrue(playlist.getItem(0).type.isLive());
        assertEquals("A", playlist.getItem(0).title);
        assertTrue(playlist.getItem(1).isRemote());
        // With a null description array, each description is an empty string rather than null.
        assertEquals("", playlist.getItem(1).description);
        // A track with no matching type entry is still classed as remote from its URI.
        assertTrue(playlist.getItem(2).isRemote());
    }

    private static Playlist list(int size, Playlist.ShuffleMode shuffle, Playlist.RepeatMode repeat) {
        String[] files = new String[size];
        for (int i = 0; i < size; i++) {
            files[i] = "t" + i + ".mp3";
        }
        // Null titles, descriptions and types are allowed here, as unequalArrays shows.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "name").addTracks(files, null, null, null);
        expander.shuffleMode = shuffle;
        expander.repeatMode = repeat;
        return expander.build();
    }

    @Test
    public void sequentialCursorFollowsRepeatMode() {
        Playlist off = list(3, Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
        off.setCurrentIndex(2);
        // With OFF, advancing past the last index (2) leaves no current track.
        off.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(-1, off.getCurrentIndex());
        // previous from -1 lands on the first track, and at 0 it stays at 0 without wrapping.
        off.previous();
        assertEquals(0, off.getCurrentIndex());
        off.previous();
        assertEquals(0, off.getCurrentIndex());

        Playlist all = list(3, Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // With ALL_TRACKS the cursor wraps both ways: 2 advances to 0, and 0 steps back to 2.
        all.advance(Playlist.AdvanceReason.AUTOMATIC);
        assertEquals(0, all.getCurrentIndex());
        all.previous();
        assertEquals(2, all.getCurrentIndex());

        Playlist one = list(3, Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // With ONE_TRACK an automatic advance replays track 1, while a manual one still moves on
        // to 2.
        one.advance(Playlist.AdvanceReason.AUTOMATIC);
        assertEquals(1, one.getCurrentIndex());
        one.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOncePerRound() {
        for (Playlist.RepeatMode repeat : new Playlist.RepeatMode[]{Playlist.RepeatMode.OFF, Playlist.RepeatMode.ALL_TRACKS}) {
            Playlist playlist = list(6, Playlist.ShuffleMode.SHUFFLE, repeat);
            // Starting at 4, five manual advances must visit each of the other five tracks once,
            // giving six distinct indices.
            playlist.setCurrentIndex(4);
            Set<Integer> played = new HashSet<Integer>();
            played.add(4);
            for (int i = 0; i < 5; i++) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                played.add(playlist.getCurrentIndex());
            }
            assertEquals(6, played.size());
            int last = playlist.getCurrentIndex();
            // After a full round, OFF ends playback (-1). ALL_TRACKS starts a new round at a valid
            // index that is not the track just played.
            playlist.advance(Playlist.AdvanceReason.AUTOMATIC);
            if (repeat == Playlist.RepeatMode.OFF) {
                assertEquals(-1, playlist.getCurrentIndex());
            } else {
                assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()) && playlist.getCurrentIndex() != last);
            }
        }
    }
}
