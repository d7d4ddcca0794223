/*
 * Runs every test once for each screen named in the activity_000_classes string-array of
 * arrays.xml, or only for those listed in -Dscreens, passing the screen's index in that array.
 * setUp starts ShoutcastServer on port 8000 and registers shadow tags, a 60-second duration for
 * every source and a synchronous AsyncTask executor. It then binds the services and opens the
 * screen at that index. Each test drives the screen by clicks and context-menu choices, and each
 * action is followed by StartedServices.run so that started services get their intents and the
 * loopers drain before the assertions. tearDown resets StartedServices and stops the server.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import shoutcast.ShoutcastServer;

/**
 * Every job of every screen on the dashboard (or of those named by -Dscreens=a,b), through the
 * screen's own code as the dashboard opens it. Each screen's tracks: 0 an asset, 1 a remote file
 * and 2 a live stream of the stand-in server on localhost:8000.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() throws IOException {
        // Wrapping the list in commas makes a name match only as a whole entry: -Dscreens=Foo
        // gives ",Foo,", which holds ",Foo," but not ",FooBar,". An unset property gives ",,",
        // which selects every screen.
        String only = "," + System.getProperty("screens", "") + ",";
        List<Object[]> screens = new ArrayList<>();
        // The relative path resolves against the working directory, so the runner must start in
        // the module directory or this throws before any test runs.
        String arrays = new String(Files.readAllBytes(new File("src/main/res/values/arrays.xml").toPath()), "UTF-8");
        // (?s) lets the dot cross newlines, and the lazy group stops at the first closing tag
        // after this array.
        Matcher list = Pattern.compile("(?s)name=\"activity_000_classes\">(.*?)</string-array>").matcher(arrays);
        // The result of find is not checked: if the array is absent, group(1) below throws
        // IllegalStateException.
        list.find();
        // \w+ matches only letters, digits and underscores, so an item holding any other character
        // is skipped and is not counted as a position.
        Matcher item = Pattern.compile("<item>(\\w+)</item>").matcher(list.group(1));
        // The position counts every matched item, even those filtered out, so each screen keeps
        // its true index: for items A,B,C with -Dscreens=C the only parameter is ("C", 2).
        for (int position = 0; item.find(); position++) {
            if (only.equals(",,") || only.contains("," + item.group(1) + ",")) {
                screens.add(new Object[]{item.group(1), position});
            }
        }
        return screens;
    }

    /**
     * The index passed to AppStart.openScreen. It is the same in each of this run's tests.
     */
    private final int position;
    private AudioService audio;
    private AudioCacheService cache;
    private Activity screen;

    /**
     * The name is used only by the runner's {0} pattern, to label each run.
     */
    public ScreensTest(String name, int position) {
        this.position = position;
    }

    @Before
    public void setUp() throws IOException {
        // Each test restarts the stand-in: no connection may outlive it.
        System.setProperty("http.keepAlive", "false");
        // Only a bind failure on port 8000 is tolerated; any other startup error is rethrown.
        try {
            ShoutcastServer.start(8000);
        } catch (RuntimeException e) {
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
            // another run's stand-in serves the same files
        }
        // The asset holds a title and an artist tag; every source holds a minute of audio.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "genese_1.wav";
            }
        });
        // These two tags are what showsTrackInfoAndShares later reads back in the dialog's title
        // and artist rows.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("genese_1.wav"),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Genèse 1");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("genese_1.wav"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Louis Segond");
        // Every source, whether asset, remote or stream, reports 60000 ms of duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Runs each task's background work on the calling thread as soon as it is submitted.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        AudioCacheService.registerCache("audio_cache.dat", null);
        AppStart.bindServices();
        // StartedServices.get returns null for a class that has no instance in its map, so these
        // lookups rely on bindServices having stored one.
        audio = StartedServices.get(AudioService.class);
        cache = StartedServices.get(AudioCacheService.class);
        screen = AppStart.openScreen(position);
    }

    @After
    public void tearDown() {
        // Destroying the services and dropping the broadcast manager comes before stopping the
        // server. The next test then opens fresh receivers against a fresh server.
        StartedServices.reset();
        ShoutcastServer.stop();
    }

    private void click(int id) {
        // After the click, run delivers any service the click started and idles the loopers, so
        // the caller's assertion sees the settled state.
        screen.findViewById(id).performClick();
        StartedServices.run();
    }

    /** The entry of a group in a row's context menu, chosen as a user does. */
    private void choose(int row, int group) {
        // This is null when the row has no entry in that group; the assertion names the group so
        // the failure says which one.
        MenuItem chosen = AppStart.menuItem(screen, row, group);
        assertNotNull("menu group " + group, chosen);
        screen.onContextItemSelected(chosen);
        StartedServices.run();
    }

    private static String dialogText(int id) {
        // This reads the most recently shown dialog, whichever it is, and assumes the id names a
        // TextView in it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void showsItsPlaylistAndPlaysIt() {
        // Three rows: the asset, the remote file and the live stream.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(AppStart.shownText(screen).contains("Genèse 1"));

        AppStart.tap(screen, 0);
        // The tap does not go through click(), so the started services are run here explicitly.
        StartedServices.run();
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        click(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, audio.getState());
        click(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        // Next from row 0 moves the playlist to index 1.
        click(R.id.next);
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        click(R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());

        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        // One run after both menu clicks delivers whatever the two of them started.
        StartedServices.run();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);
        // The indicators go on from the current modes: shuffle off, and repeat from all to off.
        click(R.id.indicator_shuffle);
        click(R.id.indicator_repeat);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.OFF, audio.getPlaylist().repeatMode);
    }

    @Test
    public void showsTrackInfoAndShares() {
        // Group 6 on the asset row leads to the dialog whose title and artist rows come from the
        // tags registered in setUp.
        choose(0, 6);
        assertTrue(dialogText(R.id.title_text).startsWith("Genèse 1"));
        assertTrue(dialogText(R.id.artist_text).contains("Louis Segond"));
        // Robolectric prepares a managed dialog only when it is first shown: a new screen shows the next
        screen = AppStart.openScreen(position);
        // Row 2 is the live stream; with the server up on port 8000, the status row starts with
        // the online text.
        choose(2, 6);
        assertTrue(dialogText(R.id.shoutcast_text), dialogText(R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));

        // Group 4 on the remote row starts an ACTION_SEND whose text carries the remote URI.
        choose(1, 4);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:8000/media/reading.mp3"));
    }

    @Test
    public void downloadsTheRemoteTrack() throws IOException {
        // The state is checked as soon as choose returns, so the download must finish inside
        // StartedServices.run.
        choose(1, 12);
        String uri = "http://localhost:8000/media/reading.mp3";
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(uri).state);
        // Only the lengths are compared: the file the server serves against the file the cache
        // wrote.
        assertEquals(new File("stubs/media/reading.mp3").length(), new File(cache.getFilePath(uri)).length());
    }
}
