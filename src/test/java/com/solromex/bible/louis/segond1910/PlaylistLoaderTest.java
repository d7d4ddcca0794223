/*
 * Sends save, load, expand and cancel intents to the first screen's playlist manager service and
 * checks the status it records. run builds the service with one intent and handles it
 * synchronously on the test thread, then reads the stored status back through the application
 * context. The manager's loaded playlist is static state shared across calls, so the tests set it
 * before SAVE or EXPAND and clear it before LOAD, which proves the loaded playlist came from the
 * file. The last test drives Playlist.PlaylistLoader directly with a preset state.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/** The first screen's PlaylistManager saving and loading its playlist file, as the screen asks it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLoaderTest {

    /**
     * Name of the file in the app's private file directory; SAVE and writeFile write it and LOAD
     * reads it.
     */
    private static final String FILE = "Shoutcastradio_1608835091_45c03a2555_playlist.json";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used as the maximum age for LOAD.
     */
    private static final long DAY = 86400000L;

    private final Context context = RuntimeEnvironment.getApplication();

    private PlaylistStatus run(Intent intent) {
        // create() only builds the service, and handleIntent() then processes the intent given to
        // buildIntentService, before the status is read.
        Robolectric.buildIntentService(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class, intent).create().handleIntent();
        return Shoutcastradio_1608835091_45c03a2555_PlaylistManager.readStatus(RuntimeEnvironment.getApplication());
    }

    /**
     * maxAge is compared with the timestamp stored in the file's header; see
     * missingStaleAndBadFiles for how DAY and 0 behave.
     */
    private PlaylistStatus load(long maxAge) {
        Intent intent = new Intent(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_FILENAME, FILE);
        intent.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAge);
        return run(intent);
    }

    private void writeFile(String text) throws Exception {
        // MODE_PRIVATE truncates any existing file, so each call replaces whatever a save or an
        // earlier write left.
        OutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void savedPlaylistLoadsBackFresh() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.name = "Shoutcastradio_1608835091_45c03a2555/radio_playlist_67";
        expander.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // The tracks come from the screen's own resource arrays, the same ones the screen tests
        // use.
        Playlist saved = expander.addTracks(context, R.array.Shoutcastradio_1608835091_45c03a2555_track_files, R.array.Shoutcastradio_1608835091_45c03a2555_track_titles, R.array.Shoutcastradio_1608835091_45c03a2555_track_descriptions, R.array.Shoutcastradio_1608835091_45c03a2555_track_types).build();
        // SAVE writes whatever playlist the manager holds, so this must be set before the intent
        // runs.
        Shoutcastradio_1608835091_45c03a2555_PlaylistManager.setLoadedPlaylist(saved);
        Intent save = new Intent(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.ACTION_SAVE, null, context, Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class);
        save.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_FILENAME, FILE);
        assertEquals(PlaylistStatus.SAVED, run(save));
        // After clearing, the only way getLoadedPlaylist can return a playlist is for LOAD to
        // rebuild it from the file.
        Shoutcastradio_1608835091_45c03a2555_PlaylistManager.setLoadedPlaylist(null);

        // The file was written a moment ago, well within one day, so it loads as FRESH.
        assertEquals(PlaylistStatus.FRESH, load(DAY));
        Playlist loaded = Shoutcastradio_1608835091_45c03a2555_PlaylistManager.getLoadedPlaylist();
        // matches alone is not enough: repeat mode, folder, count and each item's identity and
        // type are checked separately below.
        assertTrue(loaded.matches(saved));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(saved.folder, loaded.folder);
        assertEquals(3, loaded.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(loaded.getItem(i).isSameAs(saved.getItem(i)));
            assertEquals(saved.getItem(i).type, loaded.getItem(i).type);
        }
    }

    /** The age check reads only the header: a stale file's (here unreadable) body is never read. */
    @Test
    public void missingStaleAndBadFiles() throws Exception {
        // No file has been written in this test yet, so LOAD finds nothing.
        assertEquals(PlaylistStatus.NOT_FOUND, load(DAY));

        // The header line holds a timestamp two days old and is followed by a body that is not
        // JSON. Its age of 2 × 86400000 = 172800000 ms is over DAY.
        writeFile("{\"timestamp\":" + (System.currentTimeMillis() - 2 * DAY) + "}\nnot json\n");
        // STALE rather than ERROR_LOADING shows that the bad body was never parsed.
        assertEquals(PlaylistStatus.STALE, load(DAY));
        // With a max age of 0 the same file yields ERROR_LOADING instead of STALE, so in this case
        // the body is read and fails.
        assertEquals(PlaylistStatus.ERROR_LOADING, load(0));

        // Without a JSON header line the load fails whatever the max age.
        writeFile("not json\n");
        assertEquals(PlaylistStatus.ERROR_LOADING, load(DAY));
    }

    /** An EXPAND that the manager takes after a CANCEL reports the cancellation once. */
    @Test
    public void anExpandAfterACancelReportsOneCancellation() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.name = "Shoutcastradio_1608835091_45c03a2555/radio_playlist_67";
        // A named playlist with no tracks, for EXPAND to fill from the resource arrays below.
        Shoutcastradio_1608835091_45c03a2555_PlaylistManager.setLoadedPlaylist(expander.build());
        final List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.BROADCAST_ACTION_ERROR);
        // An intent filter only matches broadcasts whose categories it contains, so the default
        // category is added to catch error broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                errors.add(intent.getAction());
            }
        }, filter);

        Intent expand = new Intent(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.ACTION_EXPAND, null, context, Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class);
        expand.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Shoutcastradio_1608835091_45c03a2555_track_files);
        expand.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Shoutcastradio_1608835091_45c03a2555_track_titles);
        expand.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Shoutcastradio_1608835091_45c03a2555_track_descriptions);
        expand.putExtra(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Shoutcastradio_1608835091_45c03a2555_track_types);
        IntentServiceController<Shoutcastradio_1608835091_45c03a2555_PlaylistManager> manager =
                Robolectric.buildIntentService(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class, expand).create();
        // The CANCEL arrives through onStartCommand with start id 1, before the queued EXPAND is
        // handled.
        manager.get().onStartCommand(new Intent(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.ACTION_CANCEL), 0, 1);
        // EXPAND now runs after the cancel and ends as CANCELLED_EXPANDING.
        manager.handleIntent();
        // LocalBroadcastManager delivers on the main looper, so it must be idled before the
        // receiver sees anything.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Shoutcastradio_1608835091_45c03a2555_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
        // Exactly one error broadcast: the cancellation is reported once, not once for the CANCEL
        // and again for the EXPAND.
        assertEquals(1, errors.size());
    }

    @Test
    public void cancelledLoaderReadsNothing() throws Exception {
        // A well-formed header (timestamp 1) and an empty JSON body, so any failure would come
        // from the cancelled state, not the file.
        writeFile("{\"timestamp\":1}\n{}\n");
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        loader.load(context, FILE);
        // The timestamp stays 0, so a cancelled loader does not read even the header.
        assertEquals(0, loader.timestamp);
        assertTrue(loader.isCancelled());
        // Cancelled and failed are separate outcomes: a cancelled load does not count as a
        // failure.
        assertFalse(loader.hasFailed());
    }
}
