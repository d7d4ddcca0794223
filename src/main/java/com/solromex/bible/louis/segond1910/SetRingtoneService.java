/*
 * Each intent runs on the IntentService worker thread, one at a time. The track's bytes come from
 * an asset or a URL. From Android 10 the media store row is inserted first and the bytes are
 * streamed into it. On older versions the bytes go to a file in the public folder first, and the
 * row records that file's path. Any IOException or RuntimeException ends in the error broadcast
 * and a failure toast instead of the success ones.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification sound or alarm sound: copies it (asset or URL)
 * to the matching public folder, adds it to the media store and makes it the default sound of
 * that type. Broadcasts RINGTONE_SET or ERROR locally and tells the user with a toast.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Prefixes every extra key and action with this class's name so they cannot clash with other
     * intents.
     */
    private static final String PREFIX = "com.solromex.bible.louis.segond1910.SetRingtoneService.";
    private static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    private static final String ACTION_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    private static final String ACTION_ERROR = PREFIX + "ERROR";

    /**
     * 30,000 ms (30 seconds), used as both the connect and the read timeout for URL sources.
     */
    private static final int TIMEOUT = 30000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        try {
            InputStream in = open(item, folder);
            try {
                // For example, "a/b/song.mp3" gives "song.mp3"; on both branches this is the name
                // the copy is stored under.
                String name = Uri.parse(item.uri).getLastPathSegment();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.title);
                // Only the flag that matches type is set true.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                File file = null;
                // On this branch file stays null, which later sends the bytes into the new media
                // row.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The media store writes the public folder itself and takes the bytes below
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, publicFolder(type) + "/");
                } else {
                    File directory = Environment.getExternalStoragePublicDirectory(publicFolder(type));
                    // The result is ignored; if the folder still does not exist, FileOutputStream
                    // throws FileNotFoundException, an IOException, and the error path runs.
                    directory.mkdirs();
                    file = new File(directory, name);
                    // copy closes the file stream itself; the source stays open until the finally
                    // block.
                    copy(in, new FileOutputStream(file));
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                }
                // On older versions this runs after the copy, so DATA names a complete file.
                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A null uri means no row was created; throwing the exception routes this case to
                // the error broadcast.
                if (uri == null) {
                    throw new IOException("The media store did not take " + name);
                }
                if (file == null) {
                    copy(in, getContentResolver().openOutputStream(uri));
                }
                // Without the write-settings permission this throws SecurityException, a
                // RuntimeException, which leads to the error broadcast.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            } finally {
                // Closes the source on success and on failure; the success broadcast and toast
                // follow only when no exception was thrown.
                in.close();
            }
            broadcast(ACTION_RINGTONE_SET);
            toast(getString(setMessage(type), item.title));
        } catch (IOException | RuntimeException e) {
            broadcast(ACTION_ERROR);
            toast(getString(R.string.unable_to_set_sound, item.title));
        }
    }

    /** The track's bytes: the asset (in its folder, if any) or the URL. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        String uri = item.uri;
        if (item.isAsset()) {
            // The folder is prefixed only when it is non-null and non-empty; for example, folder
            // "audio" and uri "x.mp3" open "audio/x.mp3".
            return getAssets().open((folder != null && !"".equals(folder)) ? folder + "/" + uri : uri);
        }
        // Any uri that is not an asset is opened as a URL, with the same timeout for connecting
        // and reading.
        URLConnection connection = new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream; each pass writes only the count of bytes
            // just read.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Closes the output even when reading or writing fails; the caller closes the input.
            out.close();
        }
    }

    /**
     * Any type other than notification or alarm, ringtone included, maps to the ringtones folder.
     */
    private static String publicFolder(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /**
     * Uses the same mapping as publicFolder: notification and alarm get their own messages, and
     * every other type gets the ringtone message.
     */
    private static int setMessage(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return R.string.notification_sound_set;
            case RingtoneManager.TYPE_ALARM:
                return R.string.alarm_sound_set;
            default:
                return R.string.ringtone_set;
        }
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A local broadcast reaches only receivers in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void toast(final String message) {
        // onHandleIntent runs on a worker thread; a toast needs the main one
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // LENGTH_LONG, since the toast alone tells the user the outcome.
                Toast.makeText(SetRingtoneService.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
