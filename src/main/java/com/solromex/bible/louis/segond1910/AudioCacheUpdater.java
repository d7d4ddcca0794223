/*
 * Records a finished download on the IntentService worker thread, one request at a time. It
 * prefers the map registered with AudioCacheService, so anyone holding that map sees the change at
 * once. Without one, it reads the file, or starts empty when there is no file. The whole map is
 * then written back, and the broadcast carries every extra of the request.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED: marks KEY as downloaded at PATH in the cache file AUDIO_CACHE_FILENAME (the
 * registered cache of that name, else the file's contents) and writes that file. Broadcasts SAVED
 * or ERROR with the request's extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT). Started as a
 * foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String EXTRA_KEY = "com.solromex.bible.louis.segond1910.extra.KEY";
    private static final String EXTRA_PATH = "com.solromex.bible.louis.segond1910.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground(R.id.audio_cache_save_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .build());
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        String result;
        try {
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            File file = getFileStreamPath(fileName);
            if (cache == null) {
                if (file.exists()) {
                    cache = AudioCacheMap.read(file);
                } else {
                    cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            // setStatus comes last, so a status listener on a registered map fires only after the
            // file name and pinned flag are set.
            cache.setFilePath(key, path);
            cache.setAvailable(key, true);
            // A key that was already DOWNLOADED fires no status change.
            cache.setStatus(key, CacheItem.CacheState.DOWNLOADED);
            cache.write(file);
            result = "SAVED";
        } catch (IOException | IllegalArgumentException e) {
            result = "ERROR";
        }
        stopForeground(true);
        Intent broadcast = new Intent("com.solromex.bible.louis.segond1910.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying every extra returns KEY and PATH to the listener.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
