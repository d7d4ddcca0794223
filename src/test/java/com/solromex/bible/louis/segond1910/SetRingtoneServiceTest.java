/*
 * Starts SetRingtoneService directly with the three extras the screen sends, once for an asset
 * item and once for a remote item served by ShoutcastServer. It then checks the bytes behind the
 * default sound URI, the MediaStore values of the last insert, the toast and the broadcasts.
 * listen registers a receiver before each test that records each action with the prefix removed.
 * set handles one intent synchronously and then idles the main looper, so toasts and local
 * broadcasts have landed before anything is checked. Each test starts the server on a free port,
 * and it is stopped afterwards.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import shoutcast.ShoutcastServer;

/**
 * SetRingtoneService, started with the extras the screen sends. (The screen's own menu entries for
 * it are switched off in the first commit; SoundMenuTest switches them on to run the screen's side.)
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Shared by the extra names and the two action names; recorded broadcasts keep only the part
     * after it.
     */
    private static final String PREFIX = "com.solromex.bible.louis.segond1910.SetRingtoneService.";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @After
    public void stopServer() {
        ShoutcastServer.stop();
    }

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        // An intent filter matches only if it holds every category the intent carries, so
        // broadcasts sent with the default category still arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This records, for example, "RINGTONE_SET" for the full action name.
                broadcasts.add(intent.getAction().substring(PREFIX.length()));
            }
        }, filter);
    }

    /** Runs the service as the screen starts it, and returns the content values it stored. */
    private ContentValues set(AudioItem item, String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", item);
        intent.putExtra(PREFIX + "AUDIO_FOLDER", folder);
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        // handleIntent runs the service's work on the test thread. The idle then runs the toast
        // and the broadcast delivery it posted to the main looper.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // The resolver keeps every insert of the test, so the last one belongs to this call; the
        // second call in the first test therefore gets the alarm's values. It returns null when
        // nothing was inserted.
        return inserts.isEmpty() ? null : inserts.get(inserts.size() - 1).getContentValues();
    }

    /** The bytes of the default sound of a type. */
    private byte[] sound(int type) throws Exception {
        // This reads back through the URI the service set as default for the type, so it compares
        // what was actually stored.
        InputStream in = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void copiesTheAssetOrTheRemoteFileToThePublicFolderOfItsType() throws Exception {
        // Empty strings fill the fields the service does not check here; the file name is resolved
        // under the folder argument "audio".
        ContentValues values = set(new AudioItem("Genèse 1", "", "", "", "", "genese_1.wav", AudioItem.Type.ASSET),
                "audio", RingtoneManager.TYPE_NOTIFICATION);
        // Opening the same path under assets gives the expected bytes.
        InputStream asset = app.getAssets().open("audio/genese_1.wav");
        assertArrayEquals(asset.readAllBytes(), sound(RingtoneManager.TYPE_NOTIFICATION));
        asset.close();
        assertEquals(Environment.DIRECTORY_NOTIFICATIONS + "/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Genèse 1", values.getAsString(MediaStore.MediaColumns.TITLE));
        // The flags are in the order ringtone, notification, alarm; only the requested
        // notification type is true.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE),
                values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION), values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM)));
        assertEquals(app.getString(R.string.notification_sound_set, "Genèse 1"), ShadowToast.getTextOfLatestToast());

        // Port 0 takes a free port; start returns the one it bound.
        String remote = "http://localhost:" + ShoutcastServer.start(0) + "/media/reading.mp3";
        values = set(new AudioItem("Jean 1", "", "", "", "", remote, AudioItem.Type.REMOTE), "audio", RingtoneManager.TYPE_ALARM);
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/reading.mp3").toPath()), sound(RingtoneManager.TYPE_ALARM));
        assertEquals(Environment.DIRECTORY_ALARMS + "/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // One broadcast for each successful set, and no errors.
        assertEquals(Arrays.asList("RINGTONE_SET", "RINGTONE_SET"), broadcasts);
    }

    @Test
    public void fileThatCannotBeHadIsAnError() {
        // The server serves no file at this path, so the download fails.
        String remote = "http://localhost:" + ShoutcastServer.start(0) + "/media/missing.mp3";
        set(new AudioItem("Jean 1", "", "", "", "", remote, AudioItem.Type.REMOTE), "audio", RingtoneManager.TYPE_RINGTONE);
        assertEquals(Arrays.asList("ERROR"), broadcasts);
        assertEquals(app.getString(R.string.unable_to_set_sound, "Jean 1"), ShadowToast.getTextOfLatestToast());
        // After the failure, no default ringtone is set.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
