/*
 * Checks that AudioCacheService keeps its entries in files: each test fills a cache, saves it with
 * ACTION_SAVE_CACHE, destroys the service and calls freshProcess before starting a new service on
 * the same file, so what the second service returns has to come back from disk. Every service goes
 * through StartedServices.use and StartedServices.run so that the starts it triggers actually run,
 * and StartedServices is reset both before and after each test.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    private static final String URI = "http://localhost:8000/media/reading.mp3";

    @After
    public void stopServices() {
        StartedServices.reset();
    }

    @Before
    public void freshProcess() {
        StartedServices.reset();
        // Both file names are registered again with null here, and freshProcess is also called
        // between the two halves of each test, so the second service starts as a new process
        // would.
        AudioCacheService.registerCache("audio_cache.dat", null);
        AudioCacheService.registerCache("screen_cache.dat", null);
    }

    private static AudioCacheService startCacheService(String fileName) {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        StartedServices.use(service);
        service.switchFile(fileName);
        StartedServices.run();
        return service;
    }

    @Test
    public void theCacheFileKeepsItsEntriesAcrossARestart() {
        AudioCacheService service = startCacheService("audio_cache.dat");
        service.setItemFlag(URI, true);
        service.updateItem(URI, 42, CacheItem.CacheState.DOWNLOADED);
        // Saving is asked for as a start command, and the StartedServices.run after it lets that
        // work happen before onDestroy.
        service.onStartCommand(new Intent(AudioCacheService.ACTION_SAVE_CACHE), 0, 1);
        StartedServices.run();
        service.onDestroy();
        freshProcess();

        // A new service on the same file must give back all three values set above: state
        // DOWNLOADED, pinned from setItemFlag(URI, true) and progress 42 from updateItem.
        CacheItem item = startCacheService("audio_cache.dat").getItem(URI);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.pinned);
        assertEquals(42, item.progress);
    }

    @Test
    public void aScreensOwnCacheFileIsMergedIntoTheSharedOneAndDeleted() throws InterruptedException {
        AudioCacheService screenCache = startCacheService("screen_cache.dat");
        screenCache.setItemStatus(URI, CacheItem.CacheState.QUEUED);
        screenCache.onStartCommand(new Intent(AudioCacheService.ACTION_SAVE_CACHE), 0, 1);
        StartedServices.run();
        screenCache.onDestroy();
        freshProcess();

        AudioCacheService service = startCacheService("audio_cache.dat");
        service.mergeAndDeleteCache("screen_cache.dat");
        StartedServices.run();
        // The merge may finish on another thread, so this polls for the file's removal up to 100
        // times at 20 ms, about two seconds, before asserting.
        for (int i = 0; i < 100 && service.getFileStreamPath("screen_cache.dat").exists(); i++) {
            Thread.sleep(20);
        }
        // QUEUED can only have come from screen_cache.dat, since this test never gives the URI a
        // state in audio_cache.dat.
        assertEquals(CacheItem.CacheState.QUEUED, service.getItem(URI).state);
        assertFalse(service.getFileStreamPath("screen_cache.dat").exists());
    }
}
