/*
 * Opens the dashboard's screen 0 in each test, chooses the track-info or share entry on a row, and
 * checks the latest dialog's rows, the toast or the started share intent. Tags come from
 * ShadowMediaMetadataRetriever for each data source. The stream's status comes from
 * ShoutcastServer on port 8000, which is started only by the tests that need it and stopped in
 * tearDown. shown treats a row that is not visible as null, so assertNull checks that a row is
 * hidden.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import shoutcast.ShoutcastServer;

/**
 * Track info and share from a track's context menu, on the screen as the dashboard opens it. Its
 * tracks: 0 the asset audio/genese_1.wav, 1 the remote file and 2 the live stream of the stand-in
 * server on localhost:8000.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * The URI of row 1's remote track, as the share assertion confirms.
     */
    private static final String REMOTE = "http://localhost:8000/media/reading.mp3";

    @Before
    public void setUp() {
        AppStart.bindServices();
        // A task's background work runs as it starts; its result still goes through the looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void tearDown() {
        StartedServices.reset();
        ShoutcastServer.stop();
    }

    /** The text of a row of the track info dialog, or null when the row is hidden. */
    private static String shown(int id) {
        TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        // A row counts as shown only when VISIBLE; an invisible or gone row gives null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void assetTrackShowsItsTags() {
        // Maps every descriptor to the one key, so the asset the screen opens by descriptor finds
        // the tags below.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "genese_1.wav";
            }
        });
        DataSource asset = DataSource.toDataSource("genese_1.wav");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Louis Segond");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1910");
        AppStart.choose(AppStart.openScreen(0), 0, R.string.audio_context_menu_track_info);
        // The title is shown even though no title tag was registered for this source.
        assertEquals("Genèse 1", shown(R.id.title_text));
        assertEquals("Louis Segond", shown(R.id.artist_text));
        assertNull(shown(R.id.album_text));
        assertEquals("1910", shown(R.id.year_text));
        assertNull(shown(R.id.shoutcast_text));
    }

    @Test
    public void remoteTrackShowsItsTagsOrSaysItCannotBeRead() {
        // A remote source is keyed by its URI string, so no descriptor transform is needed.
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_ALBUM, "La Bible");
        Activity screen = AppStart.openScreen(0);
        AppStart.choose(screen, 1, R.string.audio_context_menu_track_info);
        assertEquals("Jean 1", shown(R.id.title_text));
        assertEquals("La Bible", shown(R.id.album_text));
        assertNull(shown(R.id.artist_text));

        // A second request for the same source now throws, and the screen answers with a toast
        // naming the URI.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(REMOTE), new IllegalArgumentException());
        AppStart.choose(screen, 1, R.string.audio_context_menu_track_info);
        assertEquals(screen.getString(R.string.error_getting_track_info, REMOTE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamShowsItsServerStatus() throws Exception {
        System.setProperty("shoutcast.title", "Genese 1, versets 1-5");
        ShoutcastServer.start(8000);
        // An open connection that has read a byte counts as one listener while the dialog is
        // built, which gives "Listeners: 1 (1 unique)". The finally block closes it and clears the
        // property even if choose fails.
        InputStream listener = new URL("http://localhost:8000/stream").openStream();
        try {
            listener.read();
            AppStart.choose(AppStart.openScreen(0), 2, R.string.audio_context_menu_track_info);
        } finally {
            listener.close();
            System.clearProperty("shoutcast.title");
        }
        // The title row joins the track name and the stream title with a blank line.
        assertEquals("Radio en direct\n\nGenese 1, versets 1-5", shown(R.id.title_text));
        assertEquals("Server online\nListeners: 1 (1 unique)\nPeak listeners: 1\nMaximum listeners: 32\n"
                + "Bitrate: 32 kbit/s", shown(R.id.shoutcast_text));
        assertEquals("Émission en direct", shown(R.id.description_text));
    }

    @Test
    public void streamWhoseServerIsDownShowsTheTrackAloneAndIsNotAskedAgain() {
        // No server is running, so fetching the status fails and the status row stays hidden.
        Activity screen = AppStart.openScreen(0);
        AppStart.choose(screen, 2, R.string.audio_context_menu_track_info);
        assertEquals("Radio en direct", shown(R.id.title_text));
        assertNull(shown(R.id.shoutcast_text));
        assertEquals("Émission en direct", shown(R.id.description_text));

        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server is up now, yet the test expects the status to stay empty.
        ShoutcastServer.start(8000);
        AppStart.choose(screen, 2, R.string.audio_context_menu_track_info);
        // Robolectric prepares a managed dialog only once, so the screen's own field tells
        assertEquals("", ((Shoutcastradio_1608835091_45c03a2555) screen).trackInfoShoutcast);
    }

    @Test
    public void shareSendsTheTitleAndTheUriOfARemoteTrack() {
        Activity screen = AppStart.openScreen(0);
        AppStart.choose(screen, 0, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The asset's share text holds only the title; the remote one below appends a space and
        // the URI.
        assertEquals(screen.getString(R.string.listening_to, "Genèse 1"), share.getStringExtra(Intent.EXTRA_TEXT));
        AppStart.choose(screen, 1, R.string.audio_context_menu_share);
        assertEquals(screen.getString(R.string.listening_to, "Jean 1 " + REMOTE), shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
