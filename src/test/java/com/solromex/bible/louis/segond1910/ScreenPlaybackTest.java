/*
 * Opens the first screen through AppStart as the dashboard does, with the audio and cache services
 * bound, then drives its list, buttons and options menu. Results are read from the AudioService,
 * the screen's views, toasts and the audio shared preferences. setUp makes media players and
 * background tasks complete at once, so each helper can follow an action with
 * StartedServices.run() and then assert on settled state. The service instances captured in setUp
 * are the ones the screen talks to throughout each test.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.concurrent.Executor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The first screen as the dashboard opens it, with the audio and cache services it binds to and
 * the services it starts run by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPlaybackTest {

    private Application app;
    private AudioService audio;
    private AudioCacheService cache;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source holds a minute of audio that is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public MediaInfo get(DataSource source) {
                return new MediaInfo(60000, 0);
            }
        });
        // Background tasks (the cache sync) run at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The cache service starts as in a new process: nothing in memory.
        AudioCacheService.registerCache("audio_cache.dat", null);
        AppStart.bindServices();
        // These lookups only work after bindServices, which starts the instances the screen binds
        // to.
        audio = StartedServices.get(AudioService.class);
        cache = StartedServices.get(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        StartedServices.reset();
    }


    private Shoutcastradio_1608835091_45c03a2555 openScreen() {
        // Index 0 opens the first screen; the cast fails if AppStart returns another type.
        return (Shoutcastradio_1608835091_45c03a2555) AppStart.openScreen(0);
    }

    private Shoutcastradio_1608835091_45c03a2555 playFirstTrack() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        AppStart.tap(screen, 0);
        // Tapping only sends a request; the started services must run before playback state can be
        // checked.
        StartedServices.run();
        return screen;
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        StartedServices.run();
    }

    private void chooseOption(Activity screen, int id) {
        // Picks an item from the screen's options menu by id, as a user would from the overflow
        // menu.
        shadowOf(screen).clickMenuItem(id);
        StartedServices.run();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences audioPreferences() {
        // These are the shared preferences the audio player keeps its modes in; mode 0 is
        // MODE_PRIVATE.
        return app.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", 0);
    }

    @Test
    public void opensWithItsPlaylist() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        // One row per track: the list and the service's playlist both hold the three tracks from
        // the screen's resources.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(AppStart.shownText(screen).contains("Genèse 1"));
        assertEquals(3, audio.getPlaylist().size());
    }

    @Test
    public void tappingATrackPlaysIt() {
        Shoutcastradio_1608835091_45c03a2555 screen = playFirstTrack();
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals("Genèse 1", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // After 2100 ms of playback the clock reads "0:02": elapsed time is shown as minutes and
        // whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(screen, R.id.time_current));
    }

    @Test
    public void playStartsTheFirstTrackWhenNoneIsChosen() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        // With no track chosen, play starts index 0.
        click(screen, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals("Genèse 1", text(screen, R.id.track_title));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Shoutcastradio_1608835091_45c03a2555 screen = playFirstTrack();
        click(screen, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        click(screen, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        // Resuming keeps the same track rather than moving on.
        assertEquals(0, audio.getPlaylist().getCurrentIndex());
    }

    @Test
    public void stopEndsPlayback() {
        Shoutcastradio_1608835091_45c03a2555 screen = playFirstTrack();
        // Playing for two seconds first makes the reset of the clock to "0:00" visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        click(screen, R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
        // After stop the title falls back to the no_track string instead of the last track's
        // title.
        assertEquals(screen.getString(R.string.no_track), text(screen, R.id.track_title));
        assertEquals("0:00", text(screen, R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void nextPlaysTheFollowingTrack() {
        Shoutcastradio_1608835091_45c03a2555 screen = playFirstTrack();
        // next moves from index 0 to 1, whose title is "Jean 1".
        click(screen, R.id.next);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        assertEquals("Jean 1", text(screen, R.id.track_title));
    }

    @Test
    public void previousPlaysTheTrackBefore() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        // Starting on row 1 gives previous a track before it to go back to.
        AppStart.tap(screen, 1);
        StartedServices.run();
        click(screen, R.id.prev);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals("Genèse 1", text(screen, R.id.track_title));
    }

    @Test
    public void shuffleFromTheMenuIsKept() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        chooseOption(screen, R.id.shuffle_mode_on);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
        // The mode is saved under PLAYLIST_MODE as the enum constant's name.
        assertEquals("SHUFFLE", audioPreferences().getString("PLAYLIST_MODE", null));
        chooseOption(screen, R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertEquals("SEQUENTIAL", audioPreferences().getString("PLAYLIST_MODE", null));
    }

    @Test
    public void repeatFromTheMenuIsKept() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        chooseOption(screen, R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);
        // The repeat mode is saved under REPEAT_MODE, also as the enum constant's name.
        assertEquals("ALL_TRACKS", audioPreferences().getString("REPEAT_MODE", null));
        chooseOption(screen, R.id.repeat_mode_single);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getPlaylist().repeatMode);
        chooseOption(screen, R.id.repeat_mode_off);
        assertEquals("OFF", audioPreferences().getString("REPEAT_MODE", null));
    }

    @Test
    public void shuffleAndRepeatButtonsSayWhatTheySet() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        // One tap on the shuffle indicator turns shuffle on and shows a toast naming the new mode.
        click(screen, R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
        click(screen, R.id.indicator_repeat);
        // One tap on the repeat indicator, from the mode the screen opened with, sets ONE_TRACK
        // and says so.
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getPlaylist().repeatMode);
    }

    @Test
    public void refreshRebuildsAndSavesTheList() {
        Shoutcastradio_1608835091_45c03a2555 screen = openScreen();
        Playlist shown = audio.getPlaylist();
        chooseOption(screen, R.id.refresh);
        // Refresh writes the same file the playlist manager saves to.
        assertTrue(app.getFileStreamPath("Shoutcastradio_1608835091_45c03a2555_playlist.json").exists());
        // The rebuilt playlist is a new object with the same content as the one it replaces.
        assertTrue(audio.getPlaylist() != shown);
        assertTrue(audio.getPlaylist().matches(shown));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void gotoCurrentTrackOnlySaysThereIsNone() {
        Shoutcastradio_1608835091_45c03a2555 screen = playFirstTrack();
        chooseOption(screen, R.id.goto_current_track);
        // Even while track 0 is playing, this option shows the no_current_track toast.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadWhoseFileIsGoneIsResetWhenTheScreenOpens() {
        openScreen();
        // Track 1 is the remote file, the only kind the cache downloads.
        String uri = audio.getPlaylist().getUri(1);
        // The entry is marked downloaded although nothing in this test writes its file.
        cache.setItemStatus(uri, CacheItem.CacheState.DOWNLOADED);
        openScreen();
        // Opening the screen again finds the file absent and sets the entry back to NONE.
        assertEquals(CacheItem.CacheState.NONE, cache.getItem(uri).state);
    }
}
