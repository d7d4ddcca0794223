/*
 * Drives AudioService directly. play builds a three-track Playlist, hands it over with setPlaylist
 * and starts the given index through a play intent sent to onStartCommand. endTrack then advances
 * the main looper by one track length so that the track's completion runs. Each test afterwards
 * reads the list's current index and whether the service is playing or stopped.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The service's own rules: what follows a track that ends, and where its notification leads.
 * Every data source is a one-second track that prepares at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Must match what endTrack idles for: the provider gives every source this duration, so idling
     * TRACK_MS ends exactly one track.
     */
    private static final int TRACK_MS = 1000;

    private AudioService service;

    @Before
    public void setUp() {
        // The provider is set in setUp before the service is built, so every player the service
        // creates gets the one-second length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0);
            }
        });
        service = Robolectric.buildService(AudioService.class).create().get();
    }

    @Test
    public void endOfTrackAdvancesByRepeatMode() {
        // Starting at index 1 with repeat OFF, the first end moves to 2, the last track; the next
        // end finds no track after it and the service stops.
        Playlist list = play(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL, 1);
        endTrack();
        assertEquals(2, list.getCurrentIndex());
        assertTrue(service.isPlaying());
        endTrack();
        assertTrue(service.isStopped());

        // With ALL_TRACKS, the end of index 2, the last track, wraps around to 0 and playback goes
        // on.
        list = play(Playlist.RepeatMode.ALL_TRACKS, Playlist.ShuffleMode.SEQUENTIAL, 2);
        endTrack();
        assertEquals(0, list.getCurrentIndex());
        assertTrue(service.isPlaying());

        // ONE_TRACK replays index 2 instead of advancing.
        list = play(Playlist.RepeatMode.ONE_TRACK, Playlist.ShuffleMode.SEQUENTIAL, 2);
        endTrack();
        assertEquals(2, list.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shufflePlaysEachTrackOnceThenStops() {
        Playlist list = play(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SHUFFLE, 1);
        Set<Integer> played = new HashSet<>();
        played.add(list.getCurrentIndex());
        endTrack();
        played.add(list.getCurrentIndex());
        endTrack();
        played.add(list.getCurrentIndex());
        // Three distinct indices show that the three plays covered the three tracks without
        // repeating one; with repeat OFF, the fourth end then stops playback.
        assertEquals(3, played.size());
        assertTrue(service.isPlaying());
        endTrack();
        assertTrue(service.isStopped());
    }

    @Test
    public void notificationReopensOwnerAtCurrentTrack() {
        play(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL, 1);
        PendingIntent content = shadowOf(service).getLastForegroundNotification().contentIntent;
        assertTrue(shadowOf(content).isActivityIntent());
        Intent opened = shadowOf(content).getSavedIntent();
        // The content intent must open the owner named by ownerClassName in play, flagged as
        // coming from the notification, with the started index 1 in AutoPlayTrack.
        assertEquals(Shoutcastradio_1608835091_45c03a2555.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("fromNotification", false));
        assertEquals(1, opened.getIntExtra("AutoPlayTrack", -1));
    }

    /** Gives the service a three-track list and plays the track at index. */
    private Playlist play(Playlist.RepeatMode repeatMode, Playlist.ShuffleMode shuffleMode, int index) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("test/list", "Test");
        expander.addTracks(new String[] {"http://localhost/a.mp3", "http://localhost/b.mp3", "http://localhost/c.mp3"},
                new String[] {"A", "B", "C"}, new String[] {"", "", ""}, new String[] {"remote", "remote", "remote"});
        // notificationReopensOwnerAtCurrentTrack expects this class as the target of the
        // notification's content intent.
        expander.ownerClassName = Shoutcastradio_1608835091_45c03a2555.class.getName();
        expander.repeatMode = repeatMode;
        expander.shuffleMode = shuffleMode;
        Playlist list = expander.build();

        service.setPlaylist(list);
        Intent intent = new Intent(service.getPlayAction(), null, service, AudioService.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        // Idling lets preparation and the start of playback run, so isPlaying already holds when
        // play returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        return list;
    }

    private void endTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
    }
}
