/*
 * Handles each save on the IntentService worker thread. It takes the map registered under the
 * request's file name, writes it in AudioCacheMap's binary format to private app storage, and
 * reports SAVED or ERROR by local broadcast.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache registered with AudioCacheService under FILENAME to that file in app storage
 * and broadcasts SAVED or ERROR with FILENAME. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The notification id is the same one AudioCacheUpdater uses.
        startForeground(R.id.audio_cache_save_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .build());
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        String result = "ERROR";
        // A name with no registered cache writes nothing and reports ERROR.
        if (cache != null) {
            try {
                // write holds the map's lock, so changes from other threads wait until the file is
                // complete.
                cache.write(getFileStreamPath(fileName));
                result = "SAVED";
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        // The notification is removed before the broadcast, whatever the result.
        stopForeground(true);
        Intent broadcast = new Intent("com.solromex.bible.louis.segond1910.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
