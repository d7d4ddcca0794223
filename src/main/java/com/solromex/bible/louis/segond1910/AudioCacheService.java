/*
 * Keeps one audio cache map as the current one, tied to a cache file name, and drives separate
 * loader, saver, downloader and updater services through intents, then reacts to their local
 * broadcasts in four inner receivers and reports outcomes in its own AudioCache broadcasts. A
 * static registry maps file names to maps, so a map can be found by name while it is saved, loaded
 * or merged. Shared fields track the current, loading, saving and pending file names, and
 * lastActivityTime against lastSavedTime decides whether a save is due. A count of active
 * downloads keeps the service in the foreground with a progress notification; when it falls to
 * zero the map is saved if changed and the notification is removed. onCreate registers the
 * receivers and attaches the status listener, so it must run before any command is handled.
 */
package com.solromex.bible.louis.segond1910;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheSession {

    /**
     * Handles the saver's outcomes. Each branch acts only when the broadcast names the save in
     * flight (savingFileName), so late broadcasts from an earlier save are ignored. Each matching
     * outcome then clears savingFileName and starts loading pendingFileName if one is waiting.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String fileName;

            if ("com.solromex.bible.louis.segond1910.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                // Audio cache was saved.
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null or different name is ignored. For example, while "b" is being saved, a
                // SAVED broadcast for "a" changes nothing.
                if ((fileName != null) && fileName.equals(savingFileName)) {
                    // Stamping the save time makes hasPendingChanges false until the status
                    // listener stamps a newer lastActivityTime.
                    lastSavedTime = System.currentTimeMillis();
                    Intent notify = new Intent();
                    notify.setAction(INTENT_ACTION_SAVED);
                    notify.addCategory(Intent.CATEGORY_DEFAULT);
                    notify.putExtra(EXTRA_FILENAME, fileName);
                    localBroadcastManager.sendBroadcast(notify);
                    // Clearing the name lets startSaver accept this file again; it refuses any
                    // name equal to savingFileName.
                    savingFileName = "";
                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        // A new cache is pending, load it.
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                // Saving the audio cache was cancelled.
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                if ((fileName != null) && fileName.equals(savingFileName)) {
                    // lastSavedTime is left as it was, so the changes still count as pending and
                    // the next saveIfChanged tries again.
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        // A new cache is pending, load it.
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // Saving the audio cache failed.
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                if ((fileName != null) && fileName.equals(savingFileName)) {
                    // The failure is reported without a file name or message, and lastSavedTime
                    // stays unchanged so a later saveIfChanged retries.
                    broadcastError();
                    savingFileName = "";
                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        // A new cache is pending, load it.
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }

    }

    /**
     * Handles the loader's outcomes in two modes chosen by EXTRA_MERGE_AND_DELETE: a plain load
     * that selects the cache if it is still current, or a merge of another cache file into the
     * current map followed by deletion of that file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String fileName;

            if ("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                // Audio cache was loaded.
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                if ((fileName != null) && (fileName.length() > 0)) {
                    // Merge mode. The loaded map is looked up by name in the static registry; if
                    // none is registered, good stays false and nothing is broadcast.
                    if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                        boolean good = false;
                        // The current file is never merged into itself or deleted, since that
                        // would remove the file that holds the active cache.
                        if (!fileName.equals(currentFileName)) {
                            // Merge this cache and then delete it and its file.
                            final AudioCacheMap cache = getCache(fileName);
                            if (cache != null) {
                                // The loaded map takes over this service's delete and status
                                // listeners, because it is about to become the current map.
                                cache.deleteListener = AudioCacheService.this.cacheListener;
                                cache.statusListener = statusListener;
                                if (cache != currentCache) {
                                    if (currentCache != null) {
                                        // merge is called on the loaded map with the old current
                                        // map as its argument, and the loaded map then replaces
                                        // currentCache.
                                        cache.merge(currentCache);
                                    }
                                }
                                currentCache = cache;

                                // Register the merged cache under the current file name.
                                registerCache(currentFileName, currentCache);

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory, where the merged cache file is stored.
                                final File cacheFile = getFileStreamPath(fileName);
                                final String path = cacheFile.getAbsolutePath();
                                if (cacheFile.exists()) {
                                    // The delete runs as a task, and its result is ignored; the
                                    // merge already happened in memory either way.
                                    FileDeleteTask deleter = new FileDeleteTask(new FileDeleteTask.Callback() {
                                        @Override
                                        public void onDone(boolean success) {
                                            // do nothing
                                        }
                                    });
                                    deleter.execute(path);
                                }
                                // The merged name is recorded as not found, so a later
                                // mergeAndDeleteCache for it returns without starting the loader.
                                markNotFound(AudioCacheService.this, fileName);
                                if (cacheRegistry != null) {
                                    // Dropping the registry entry makes getCache(fileName) return
                                    // null from now on, so the merged map is reachable only under
                                    // the current name.
                                    cacheRegistry.remove(fileName);
                                }
                                good = true;
                            }
                        }
                        if (good) {
                            // Stamping activity makes hasPendingChanges true, so the next
                            // saveIfChanged writes the merged map under the current name.
                            lastActivityTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else if (fileName.equals(currentFileName)) {
                        // Select the loaded cache.
                        final boolean merge = true;
                        // Plain load of the current file. With merge true, selectCache merges the
                        // placeholder map that was current while loading into the loaded map, so
                        // status changes made during the load are kept.
                        selectCache(fileName, merge);
                        if (fileName.equals(pendingFileName)) {
                            pendingFileName = "";
                        }
                        lastActivityTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        // Clearing the name lets startLoader accept this file again. A LOADED
                        // broadcast for a name that is no longer current is ignored by this
                        // branch.
                        loadingFileName = "";
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // Loading the audio cache was cancelled.
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Only the load in flight is reported as cancelled; broadcasts for other names are
                // ignored.
                if ((fileName != null) && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing file in merge mode is only recorded, with no broadcast. In plain mode
                // it is reported as an error when it matches the load in flight.
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    // Remember that the audio cache doesn't exist, to avoid further attempts to access it.
                    markNotFound(AudioCacheService.this, fileName);
                } else {
                    // The instructed loading of the audio cache failed because it was not found.
                    if ((fileName != null) && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                // The instructed loading of the audio cache failed.
                if (!intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    if ((fileName != null) && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }

    }

    /**
     * Handles the outcome of SET_DOWNLOADED requests, which FileDownloaderReceiver sends when a
     * download belongs to a cache file other than the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String key;

            if ("com.solromex.bible.louis.segond1910.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                // The instructed update of a downloaded file's metadata in the cache is done.
                key = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.KEY");
                // An empty or missing key ends the handling at once, and nothing is broadcast.
                if ((key != null) && (key.length() > 0)) {
                    final String path = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.PATH");
                    // Play the downloaded audio file immediately.
                    if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                        // The autoplay PendingIntent is sent before the bookkeeping below, so
                        // playback does not wait for the count of active downloads to change.
                        final PendingIntent notify = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (notify != null) {
                            try {
                                notify.send();
                            } catch (PendingIntent.CanceledException e2) {
                                // Ignored; the user can still play it manually.
                            }
                        }
                    }
                    // Only keys still in pendingDownloads lower activeDownloads. A key that is not
                    // pending is still broadcast as downloaded, but the count stays as it is.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        // Same steps as finishActiveDownload. For example, with one active
                        // download the count goes from 1 to 0, the map is saved if changed, and
                        // the foreground notification is removed.
                        activeDownloads--;
                        // Clamping at zero keeps an extra end event from pushing the count
                        // negative, which would delay stopForeground after the next download.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // The instructed update of a downloaded file's metadata in the cache was cancelled.
                key = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.KEY");
                // A cancelled update only does the bookkeeping for a pending key; no broadcast
                // reaches listeners.
                if ((key != null) && (key.length() > 0) && isPending(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // The instructed update of a downloaded file's metadata in the cache has failed.
                key = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.KEY");
                // A failed update is handled like a cancelled one: it lowers the count for a
                // pending key and sends no broadcast.
                if ((key != null) && (key.length() > 0) && isPending(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }

    }

    /**
     * Handles FileDownloader events keyed by EXTRA_FROM_URI. An event is handled when it names the
     * current cache file or when the current map already holds the key, so downloads started for
     * an earlier file still update matching entries.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean isCurrentFile = false;
            String fileName;
            // The downloader echoes the cache file name that enqueueDownload sent, which is how
            // events are tied to the file that was current when the download began.
            fileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            if ((fileName != null) && fileName.equals(currentFileName)) {
                isCurrentFile = true;
            }

            if ("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                // File download is starting.
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if ((key != null) && (key.length() > 0) &&
                        (isCurrentFile || currentCache.hasItem(key))) {
                    final String path = intent.getStringExtra(EXTRA_TO_PATH);
                    // The key is added to pendingDownloads here as well; enqueueDownload normally
                    // added it already, and the set keeps a single copy.
                    currentCache.setStatus(key, CacheItem.CacheState.DOWNLOADING);
                    addPendingDownload(key);
                    broadcastDownloading(key, path);
                }
            }

            if ("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                // File download is complete.
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if ((key != null) && (key.length() > 0)) {
                    if (isCurrentFile || currentCache.hasItem(key)) {
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        // The item is marked available before its status changes, so anything
                        // reacting to the DOWNLOADED status already sees it as available.
                        currentCache.setAvailable(key, true);
                        currentCache.setStatus(key, CacheItem.CacheState.DOWNLOADED);
                        // Play the downloaded audio file immediately.
                        if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                            final PendingIntent notify = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (notify != null) {
                                try {
                                    notify.send();
                                } catch (PendingIntent.CanceledException e2) {
                                    // Ignored; the user can still play it manually.
                                }
                            }
                        }
                        // Computed before the key leaves pendingDownloads below, since removing it
                        // makes isPending false and the download would then never lower the count.
                        final boolean currentOrPending = isCurrentFile || isPending(key);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // broadcastDownloaded takes the key first and the path second, and sends
                        // them as EXTRA_FROM_URI and EXTRA_TO_PATH.
                        broadcastDownloaded(key, path);
                        if (currentOrPending) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // Runs whenever the event names another cache file, including when the current
                    // map also held the key, so that file's own metadata is updated as well.
                    if (!isCurrentFile) {
                        // The download belongs to a non-current cache file: have its metadata updated there.
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        // The updater is started only when the file name, key and path are all
                        // non-empty.
                        if ((fileName != null) && !fileName.isEmpty() &&
                                (key != null) && !key.isEmpty() &&
                                (path != null) && !path.isEmpty()) {
                            Intent setDownloaded = new Intent(
                                    "com.solromex.bible.louis.segond1910.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(),
                                    AudioCacheUpdater.class);
                            if (intent != null) {
                                // Copies every extra of the downloader broadcast, so the autoplay
                                // flag and PendingIntent travel along; the three puts after it
                                // then set the file, key and path explicitly.
                                setDownloaded.putExtras(intent.getExtras());
                            }
                            setDownloaded.putExtra(EXTRA_AUDIO_CACHE_FILENAME, fileName);
                            setDownloaded.putExtra("com.solromex.bible.louis.segond1910.extra.KEY", key);
                            setDownloaded.putExtra("com.solromex.bible.louis.segond1910.extra.PATH", path);
                            // ContextCompat.startForegroundService uses startForegroundService on
                            // Android O and later, and startService before that.
                            ContextCompat.startForegroundService(AudioCacheService.this, setDownloaded);
                        }
                    }
                }
                return;
            }

            // Progress only updates the shared notification. It shows the file name stripped of
            // its directory: "/a/b/gen1.mp3" becomes "gen1.mp3", and a path with only backslashes
            // is cut at the last backslash.
            if ("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // File download is making progress.
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if ((key != null) && (key.length() > 0) &&
                        (isCurrentFile || currentCache.hasItem(key))) {
                    // Both counts default to 0 when the extra is missing.
                    final long progressBytes = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0L);
                    final long totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0L);
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    if (path == null) {
                        path = "";
                    } else {
                        final int separatorPos;
                        separatorPos = path.lastIndexOf('/');
                        if (separatorPos >= 0) {
                            path = path.substring(separatorPos + 1);
                        } else {
                            int pos;
                            pos = path.lastIndexOf('\\');
                            if (pos >= 0) {
                                path = path.substring(pos + 1);
                            }
                        }
                    }
                    Notification notification = getNotificationBuilder()
                            .setContentText(path)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    // It uses the same id as startForeground, so the foreground notification is
                    // updated in place instead of a second one being posted.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // File download was cancelled.
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if ((key != null) && (key.length() > 0) &&
                        (isCurrentFile || currentCache.hasItem(key))) {
                    currentCache.setStatus(key, CacheItem.CacheState.CANCELLED);
                    // As with a completed download, only current-file or pending keys lower the
                    // count, matching the raise made when the download was enqueued.
                    if (isCurrentFile || isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.ERROR".equals(action)) {
                // File download failed.
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if ((key != null) && (key.length() > 0) &&
                        (isCurrentFile || currentCache.hasItem(key))) {
                    currentCache.setStatus(key, CacheItem.CacheState.ERROR);
                    // A message from the downloader is forwarded as it is; without one the generic
                    // error broadcast is sent instead.
                    final String errorMsg = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if ((errorMsg != null) && (errorMsg.length() > 0)) {
                        final Intent notify = new Intent();
                        notify.setAction(INTENT_ACTION_ERROR);
                        notify.addCategory(Intent.CATEGORY_DEFAULT);
                        // The message travels in EXTRA_ERROR_MESSAGE, as in broadcastErrorMessage.
                        notify.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
                        localBroadcastManager.sendBroadcast(notify);
                    } else {
                        broadcastError();
                    }
                    if (isCurrentFile || isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Android creates services through a public no-argument constructor; all setup happens in
     * onCreate.
     */
    public AudioCacheService() {
    }

    /**
     * Static, so it is shared by every instance of this service and reachable by name through
     * getCache and registerCache. It stays null until the first registerCache call with a
     * non-empty key.
     */
    static private Map<String, AudioCacheMap> cacheRegistry;
    /**
     * A null or empty key is ignored. A null cache removes the entry, because ConcurrentHashMap
     * does not accept null values.
     */
    static public void registerCache(final String key, final AudioCacheMap cache) {
        if ((key == null) || (key.length() <= 0)) {
            return;
        }
        if (cacheRegistry == null) {
            cacheRegistry = new ConcurrentHashMap<>();
        }
        if (cacheRegistry == null) {
            return;
        }
        if (cache != null) {
            cacheRegistry.put(key, cache);
        } else {
            cacheRegistry.remove(key);
        }
    }

    /**
     * Returns null for an empty key, before any registration, or when the name has no map.
     */
    static public AudioCacheMap getCache(final String key) {
        if ((key == null) || (key.length() <= 0) || (cacheRegistry == null)) {
            return null;
        } else {
            return cacheRegistry.get(key);
        }
    }

    private static final String INTENT_PACKAGE = "com.solromex.bible.louis.segond1910";
    /**
     * Broadcasts this service sends to local listeners. The ACTION_ constants below are the
     * commands handled in onStartCommand, and the EXTRA_ constants are the intent keys shared with
     * the helper services.
     */
    private static final String INTENT_ACTION_SAVED =
            INTENT_PACKAGE + ".AudioCache.broadcast.SAVED";
    private static final String INTENT_ACTION_CANCELLED =
            INTENT_PACKAGE + ".AudioCache.broadcast.CANCELLED";
    private static final String INTENT_ACTION_ERROR =
            INTENT_PACKAGE + ".AudioCache.broadcast.ERROR";
    private static final String INTENT_ACTION_LOADED =
            INTENT_PACKAGE + ".AudioCache.broadcast.LOADED";
    private static final String INTENT_ACTION_DOWNLOADING =
            INTENT_PACKAGE + ".AudioCache.broadcast.DOWNLOADING";
    private static final String INTENT_ACTION_DOWNLOADED =
            INTENT_PACKAGE + ".AudioCache.broadcast.DOWNLOADED";
    private static final String INTENT_ACTION_DELETED =
            INTENT_PACKAGE + ".AudioCache.broadcast.DELETED";
    private static final String INTENT_ACTION_STATUS_CHANGE =
            INTENT_PACKAGE + ".AudioCache.broadcast.STATUS_CHANGE";
    private static final String INTENT_ACTION_ALREADY_IN_CACHE =
            INTENT_PACKAGE + ".AudioCache.broadcast.ALREADY_IN_CACHE";
    protected static final String ACTION_START =
            INTENT_PACKAGE + ".AudioCache.action.START";
    protected static final String ACTION_SAVE_CACHE =
            INTENT_PACKAGE + ".AudioCache.action.SAVE_CACHE";
    protected static final String ACTION_LOAD_CACHE =
            INTENT_PACKAGE + ".AudioCache.action.LOAD_CACHE";
    protected static final String ACTION_DOWNLOAD =
            INTENT_PACKAGE + ".AudioCache.action.DOWNLOAD";
    protected static final String ACTION_DELETE =
            INTENT_PACKAGE + ".AudioCache.action.DELETE";
    protected static final String ACTION_SET_ITEM =
            INTENT_PACKAGE + ".AudioCache.action.SET_ITEM";
    public static final String EXTRA_FILENAME = INTENT_PACKAGE + ".extra.FILENAME";
    public static final String EXTRA_FROM_URI = INTENT_PACKAGE + ".extra.FROM_URI";
    public static final String EXTRA_TO_PATH = INTENT_PACKAGE + ".extra.TO_PATH";
    public static final String EXTRA_OVERWRITE = INTENT_PACKAGE + ".extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES = INTENT_PACKAGE + ".extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = INTENT_PACKAGE + ".extra.TOTAL_BYTES";
    public static final String EXTRA_ACCEPT_HEADER = INTENT_PACKAGE + ".extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            INTENT_PACKAGE + ".extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_STATUS = INTENT_PACKAGE + ".extra.STATUS";
    public static final String EXTRA_FILE = INTENT_PACKAGE + ".extra.FILE";
    public static final String EXTRA_ERROR_MESSAGE = INTENT_PACKAGE + ".extra.ERROR_MESSAGE";
    protected static final String EXTRA_AUDIO_CACHE_FILENAME =
            INTENT_PACKAGE + ".extra.AUDIO_CACHE_FILENAME";
    protected static final String EXTRA_AUTOPLAY = INTENT_PACKAGE + ".extra.AUTOPLAY";
    protected static final String EXTRA_AUTOPLAY_INTENT =
            INTENT_PACKAGE + ".extra.AUTOPLAY_INTENT";
    protected static final String EXTRA_MERGE_AND_DELETE =
            INTENT_PACKAGE + ".extra.MERGE_AND_DELETE";
    protected static final String EXTRA_ONLY_IF_CHANGED =
            INTENT_PACKAGE + ".extra.ONLY_IF_CHANGED";
    protected static final String EXTRA_TIMESTAMP = INTENT_PACKAGE + ".extra.TIMESTAMP";

    /**
     * Passed to every AudioCacheMap this service creates, through defaultCacheSize.
     */
    static public final int DEFAULT_CACHE_SIZE = 1024;
    /**
     * Returns CacheItem.empty() once onDestroy has nulled the current map, so callers never get
     * null from this method.
     */
    public final CacheItem getItem(final String key) {
        return ((currentCache != null) ? currentCache.getItem(key) : CacheItem.empty());
    }

    @Override
    public final boolean isDownloaded(String key) {
        // Reports hasItem, which is a different check from isAvailable below; each returns false
        // when there is no current map.
        return ((currentCache != null) && currentCache.hasItem(key));
    }

    @Override
    public final boolean isAvailable(String key) {
        return ((currentCache != null) && currentCache.isAvailable(key));
    }

    @Override
    public final String getFilePath(String key) {
        return (currentCache != null) ? currentCache.getFilePath(key) : "";
    }

    @Override
    public final String getSourceUri(String key) {
        return (currentCache != null) ? currentCache.getSourceUri(key) : "";
    }

    static int defaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Name under which currentCache is registered and saved; an empty string means no file is
     * selected yet. The loader receiver compares LOADED broadcasts against it.
     */
    private String currentFileName = "";
    /**
     * Name of the load in flight, used to drop duplicate loads and stale broadcasts; onCreate sets
     * it to "" and a finished or failed load clears it.
     */
    private String loadingFileName;
    /**
     * Name of the save in flight; startSaver refuses to start a second save for the same name
     * until the saver receiver clears it.
     */
    private String savingFileName;
    /**
     * File to load once the save in flight ends; the saver receiver starts it and then clears it.
     */
    private String pendingFileName = "";
    /**
     * Milliseconds since the epoch. Changes are pending when the last activity is newer than the
     * last save: activity at 1000 and save at 900 means a save is due, and a SAVED at 1200 clears
     * it.
     */
    private long lastActivityTime;
    private long lastSavedTime;
    /**
     * Raised once per enqueueDownload call past the pending check, and lowered by end events for
     * current or pending keys, or when that call starts no download. The foreground notification
     * is removed when it returns to zero.
     */
    private int activeDownloads;
    /**
     * Keys whose download has started. It is set back to null whenever it becomes empty, so
     * isPending checks for null first.
     */
    private Set<String> pendingDownloads;

    /**
     * Shared with every map this service hooks up; a map reports delete results through it, and
     * each result becomes a DELETED broadcast or an error message naming the file.
     */
    private AudioCacheMap.DeleteListener cacheListener = new AudioCacheMap.DeleteListener() {

        @Override
        public void onDeleteResult(String path, String filename, boolean deleted) {
            if (deleted) {
                // File was deleted.
                broadcastDeleted(path, filename);
            } else {
                // File was not deleted.
                broadcastErrorMessage(path, getString(R.string.unable_to_delete_file, filename));
            }
        }

    };

    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Field initializers run in textual order, so cacheListener above is already set here while
     * statusListener, declared further down, is still null; that is why onCreate attaches the
     * status listener.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(defaultCacheSize(), cacheListener);
    LocalBroadcastManager localBroadcastManager;
    private NotificationManager notificationManager;
    /**
     * Built once and reused, so the progress updates only change its text and progress bar.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Optional outside listener; statusListener forwards each status change to it when it is set.
     */
    private CacheSession.StatusListener listener;

    /**
     * Always saves currentCache under the given name, so switchFile calls it before the current
     * map is replaced.
     */
    private void saveCache(final String fileName) {
        startSaver(fileName, currentCache);
    }

    private boolean hasPendingChanges() {
        return (lastActivityTime > lastSavedTime);
    }

    /**
     * With no current file name, startSaver receives an empty name and returns without saving.
     */
    private void saveIfChanged() {
        if (hasPendingChanges()) {
            saveCache(currentFileName);
        }
    }

    /**
     * The channel id "audio_cache" matches the channel onCreate creates on Android O and later.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Each call raises the count once; it is lowered either by finishActiveDownload or by an end
     * event from the downloader or updater.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * When the last download ends, pending changes are saved before the notification is removed.
     */
    private void finishActiveDownload() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager must exist before the receivers below are registered with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        // Channels exist only from Android O onward. This one uses low importance, shows no badge,
        // lights or vibration, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // The map is rebuilt when it is null or the shared EMPTY map, so there is always a map of
        // this service's own to attach listeners to.
        if ((currentCache == null) || (currentCache == AudioCacheMap.EMPTY)) {
            currentCache = new AudioCacheMap(defaultCacheSize(), cacheListener);
        }
        // Done here instead of in the field initializer, because statusListener is still null when
        // currentCache is first created.
        currentCache.statusListener = statusListener;
        // Each receiver is registered with the local broadcast manager, so only broadcasts sent
        // inside this app process reach it; onDestroy unregisters all four.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.solromex.bible.louis.segond1910.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.solromex.bible.louis.segond1910.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // The name is reset at registration, so any earlier save is no longer taken as in
                // flight.
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.solromex.bible.louis.segond1910.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.solromex.bible.louis.segond1910.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every branch returns START_NOT_STICKY, so the system does not restart the service on its
        // own after killing it.
        final String action = intent.getAction();

        if (action.equals(ACTION_START)) {
            // Nothing to do.
            return START_NOT_STICKY;
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            // Instructed to save the cache.
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // An empty name falls back to the current file; if that is empty too, startSaver
            // returns without saving.
            if (((fileName == null) || (fileName.length() == 0)) &&
                    (currentFileName != null) && (currentFileName.length() > 0)) {
                fileName = currentFileName;
            }
            final boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            // With EXTRA_ONLY_IF_CHANGED set, the save runs only when activity is newer than the
            // last save.
            if (!onlyIfChanged || hasPendingChanges()) {
                saveCache(fileName);
            }
            return START_NOT_STICKY;
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            // Instructed to load a different cache.
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (((fileName == null) || (fileName.length() == 0)) &&
                    (currentFileName != null) && (currentFileName.length() > 0)) {
                fileName = currentFileName;
            }
            // Only starts a load; currentFileName is unchanged, so the loaded map becomes current
            // only when it names the current file.
            startLoader(fileName);
            return START_NOT_STICKY;
        } else if (action.equals(ACTION_SET_ITEM)) {
            // Nothing to do.
            return START_NOT_STICKY;
        } else if (action.equals(ACTION_DOWNLOAD)) {
            // Instructed to download a file.
            enqueueDownload(intent.getStringExtra(EXTRA_FROM_URI),
                    intent.getBooleanExtra(EXTRA_OVERWRITE, false),
                    intent.getBooleanExtra(EXTRA_AUTOPLAY, false),
                    (PendingIntent) intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT));
            return START_NOT_STICKY;
        } else if (action.equals(ACTION_DELETE)) {
            // Instructed to delete a downloaded file.
            deleteCachedFile(intent.getStringExtra(EXTRA_FROM_URI));
            return START_NOT_STICKY;
        } else {
            // Unknown action
            return START_NOT_STICKY;
        }
    }

    /**
     * Puts the first argument in EXTRA_FROM_URI and the second in EXTRA_TO_PATH; deleteCachedFile
     * passes the key and the path.
     */
    final void broadcastDeleted(String path, String filename) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, path);
        intent.putExtra(EXTRA_TO_PATH, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Callers pass the download key first and the saved file path second.
     */
    final void broadcastDownloaded(String path, String filename) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, path);
        intent.putExtra(EXTRA_TO_PATH, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String path, String filename) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, path);
        intent.putExtra(EXTRA_TO_PATH, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic failure with an empty EXTRA_FILE and no message; listeners can't tell which file
     * failed.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Same action as broadcastError, plus the message and the file it concerns.
     */
    final void broadcastErrorMessage(String fileName, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String vs, String ws) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, vs);
        intent.putExtra(EXTRA_TO_PATH, ws);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Each status change stamps lastActivityTime, which makes hasPendingChanges true, so the next
     * saveIfChanged writes the map; the change is then broadcast with the enum name and passed to
     * the outside listener.
     */
    private CacheSession.StatusListener statusListener = new CacheSession.StatusListener() {

        @Override
        public void onStatusChanged(String fileName, CacheItem.CacheState newStatus) {
            lastActivityTime = System.currentTimeMillis();
            final Intent intent = new Intent();
            intent.setAction(INTENT_ACTION_STATUS_CHANGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, newStatus.name());
            intent.putExtra(EXTRA_FILE, fileName);
            localBroadcastManager.sendBroadcast(intent);
            if (listener != null) {
                listener.onStatusChanged(fileName, newStatus);
            }
        }

    };

    @Override
    public final void setItemStatus(String key, CacheItem.CacheState newStatus) {
        // Each setter below forwards to the current map and does nothing after onDestroy has
        // nulled it.
        if (currentCache != null) {
            currentCache.setStatus(key, newStatus);
        }
    }

    @Override
    public final void setItemFlag(String key, boolean flag) {
        if (currentCache != null) {
            currentCache.setAvailable(key, flag);
        }
    }

    @Override
    public final void setProgress(String key, int progress) {
        if (currentCache != null) {
            currentCache.setProgress(key, progress);
        }
    }

    @Override
    public final void updateItem(String key, int progress, CacheItem.CacheState newStatus) {
        if (currentCache != null) {
            currentCache.update(key, progress, newStatus);
        }
    }

    /**
     * Returns false for a null key and when no download is pending.
     */
    final boolean isPending(final String key) {
        return (pendingDownloads != null) && (key != null) && (pendingDownloads.contains(key));
    }

    /**
     * The set is created on first use, matching the rule that it is null while empty.
     */
    private void addPendingDownload(final String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    /**
     * A plain request: no overwrite, no autoplay and no PendingIntent.
     */
    @Override
    public final boolean download(String vs) {
        final boolean autoplay = false;
        return enqueueDownload(vs, false, autoplay, null);
    }

    /**
     * Returns true when the key is already pending, already in the cache with its file present, or
     * handed to FileDownloader; false for an empty key, a disabled cache or no map. Example: with
     * no active downloads, a key already cached raises the count to 1, broadcasts
     * ALREADY_IN_CACHE, and drops the count back to 0, which saves and removes the notification.
     */
    public final boolean enqueueDownload(String vs, boolean overwrite, boolean autoplay, PendingIntent notify) {
        // Don't download it twice.
        if (isPending(vs)) {
            return true;
        }

        // This runs before the checks below, so every call past the pending check raises
        // activeDownloads; calls that start no download lower it again before returning.
        final Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        startForegroundNotification(notification);

        // Any path that falls out of these checks reaches finishActiveDownload at the end, which
        // lowers the count raised above.
        if (currentCache != null) {
            if ((vs != null) && (vs.length() > 0)) {
                // With overwrite set, the reuse check is skipped and the file is downloaded again.
                if (!overwrite && currentCache.isAvailable(vs)) {
                    // Audio cache file is already downloaded. Get its full path.
                    final String path = currentCache.getFilePath(vs);
                    final File file = new File(path);
                    // Availability alone is not enough: the file must still exist on disk,
                    // otherwise the item is downloaded again.
                    if (file.exists()) {
                        // File should be available.
                        currentCache.setStatus(vs, CacheItem.CacheState.READY);
                        broadcastAlreadyInCache(vs, path);
                        finishActiveDownload();
                        return true;
                    }
                    // The item is in cache, but the file doesn't exist. Download the file.
                }
                // When caching is off, nothing is downloaded and the method falls through to
                // return false.
                if (CachePreferences.isCacheEnabled()) {
                    // Mark the item as queued.
                    currentCache.setStatus(vs, CacheItem.CacheState.QUEUED);
                    // Ensure that the cache directory exists.
                    new File(currentCache.getDirectory()).mkdirs();
                    // Assign the target file path.
                    final String path = currentCache.createFilePath(vs);
                    currentCache.setFilePath(vs, path);
                    final Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra(EXTRA_FROM_URI, vs);
                    intent.putExtra(EXTRA_TO_PATH, currentCache.getFilePath(vs));
                    intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                    intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                    // The current file name goes with the request, so the downloader's broadcasts
                    // can be matched to the file that was current when the download was queued.
                    intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
                    intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                    if (notify != null) {
                        intent.putExtra(EXTRA_AUTOPLAY_INTENT, notify);
                    }
                    intent.putExtra(EXTRA_OVERWRITE, false);
                    // The downloader is asked for audio and told to reject text/html replies.
                    final ArrayList<String> mimeTypes = new ArrayList<>();
                    mimeTypes.add("text/html");
                    intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, mimeTypes);
                    startService(intent);
                    // Recorded only after the service is started; the pending check at the top
                    // then drops repeated requests for this key.
                    addPendingDownload(vs);
                    return true;
                }
            }
        }
        finishActiveDownload();
        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. The count of active downloads falls later,
     * when the downloader's CANCELLED broadcast arrives.
     */
    @Override
    public final void cancelDownload(String vs) {
        if ((currentCache != null) && (vs != null) && (vs.length() > 0)) {
            final CacheItem.CacheState cacheItemStatus = currentCache.getStatus(vs);
            if ((cacheItemStatus == CacheItem.CacheState.QUEUED) ||
                    (cacheItemStatus == CacheItem.CacheState.DOWNLOADING)) {
                final Intent intent = new Intent("com.solromex.bible.louis.segond1910.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, vs);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Returns true once the preconditions hold, even though the delete itself finishes later and
     * may fail; returns false for an empty key, a disabled cache or an item that is not available.
     */
    @Override
    public final boolean deleteCachedFile(final String key) {
        if ((currentCache != null) && (key != null) && (key.length() > 0) &&
                CachePreferences.isCacheEnabled() && currentCache.isAvailable(key)) {
            final String path = currentCache.getFilePath(key);
            if ((path != null) && (path.length() > 0)) {
                // Delete the file.
                final File file = new File(path);
                if (file.exists()) {
                    FileDeleteTask deleter = new FileDeleteTask(new FileDeleteTask.Callback() {
                        @Override
                        public void onDone(boolean success) {
                            // The map is checked again because the service may have been destroyed
                            // before the delete finished.
                            if (success) {
                                // File deleted.
                                if (currentCache != null) {
                                    currentCache.setAvailable(key, false);
                                    currentCache.setStatus(key, CacheItem.CacheState.READY);
                                }
                                broadcastDeleted(key, path);
                            } else {
                                // File not deleted.
                                broadcastErrorMessage(key,
                                        getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    deleter.execute(path);
                } else {
                    // Mark the cache item as an absent file.
                    currentCache.setAvailable(key, false);
                    currentCache.setStatus(key, CacheItem.CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * An empty name or the current name changes nothing. With no current name yet, the entries of
     * the current map are carried over into the new file's cache.
     */
    public final void switchFile(String newFileName) {
        if (newFileName.length() <= 0) {
            return;
        }
        if (currentCache != null) {
            if (newFileName.equals(currentFileName)) {
                return;
            }
            if ((currentFileName == null) || (currentFileName.length() <= 0)) {
                // No file selected yet: carry the current entries over into the new cache.
                selectCache(newFileName, true);
                return;
            }
            // Save the reference to the old cache.
            registerCache(currentFileName, currentCache);
            // Save the cache.
            saveCache(currentFileName);
        }
        final boolean merge = false;
        selectCache(newFileName, merge);
    }

    /**
     * Ignores empty names and a load already in flight for the same name.
     */
    final void startLoader(final String fileName) {
        if ((fileName == null) || (fileName.length() <= 0)) {
            return;
        }
        if (fileName.equals(loadingFileName)) {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        loadingFileName = fileName;
        startService(intent);
        // The pending name is cleared once its load has started, so the saver receiver does not
        // start it a second time.
        if (fileName.equals(pendingFileName)) {
            pendingFileName = "";
        }
    }

    private void startSaver(final String fileName, final AudioCacheMap cache) {
        // No save is started for an empty name, a null map, or a name whose save is already in
        // flight.
        if ((fileName == null) || (fileName.length() <= 0) || (cache == null) || fileName.equals(savingFileName)) {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheSaver.class);
        // Register the cache so that the saver can find it.
        registerCache(fileName, cache);
        intent.putExtra(EXTRA_FILENAME, fileName);
        savingFileName = fileName;
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Reuses the map registered under the name, or makes a new empty map, registers it and starts
     * a load. currentFileName is set last in both cases, and the loader receiver compares LOADED
     * broadcasts against it. Example: the first switch to "a" finds nothing, registers an empty
     * map as "a" and loads; on LOADED for "a", this runs again with merge true on whatever map is
     * registered under "a" then.
     */
    private void selectCache(final String fileName, final boolean joinIfEmpty) {
        AudioCacheMap cache = getCache(fileName);
        if (cache == null) {
            // Cache not available. We must load it.
            // An empty cache allows displaying metadata about the current file, while it loads.
            currentCache = new AudioCacheMap(defaultCacheSize(), cacheListener);
            currentCache.statusListener = statusListener;
            registerCache(fileName, currentCache);
            startLoader(fileName);
        } else {
            // Hook up the loaded cache.
            cache.deleteListener = cacheListener;
            cache.statusListener = statusListener;
            // Merging happens only when asked and when the two maps are different objects, so a
            // map is never merged into itself.
            if (joinIfEmpty && (currentCache != null) && (cache != currentCache)) {
                cache.merge(currentCache);
            }
            currentCache = cache;
        }
        currentFileName = fileName;
    }

    public final String getCacheDirectory() {
        return ((currentCache != null) ? currentCache.getDirectory() : "");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no broadcast can reach them while the map is being
        // torn down.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Runs while currentCache is still set, since saveCache saves that map; it is nulled only
        // afterward.
        saveIfChanged();

        if (currentCache != null) {
            // Maps can stay reachable in the static registry after the service is gone, so they
            // must not keep calling back into it.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind instead of onBind when a client binds again.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Stores a "notfound_" flag for the name in the "AudioCacheService" preferences; apply writes
     * it in the background. mergeAndDeleteCache reads the flag back.
     */
    private static void markNotFound(Context context, final String fileName) {
        // Do not try to load the cache again.
        if ((fileName != null) && (fileName.length() > 0)) {
            final SharedPreferences prefs =
                    context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * An empty name is ignored. Skips names already flagged as not found and the current file;
     * otherwise it asks the loader to load the file in merge mode, and the loader receiver does
     * the merge and deletion.
     */
    public final void mergeAndDeleteCache(String mergeFileName) {
        if (mergeFileName.length() <= 0) {
            return;
        }
        boolean notFound = false;
        if (mergeFileName.length() > 0) {
            // Skip caches already known to be missing.
            final SharedPreferences prefs =
                    getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                notFound = prefs.getBoolean("notfound_" + mergeFileName, false);
            }
        }
        if (!notFound && !mergeFileName.equals(currentFileName)) {
            // Once loaded, the loader receiver merges the cache and deletes its file.
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, mergeFileName);
            intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
            startService(intent);
        }
    }

}
