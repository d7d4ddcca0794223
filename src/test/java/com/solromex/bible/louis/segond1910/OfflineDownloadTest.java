/*
 * Each test starts ShoutcastServer on its fixed port, makes AsyncTask work run inline, and binds
 * audio and cache services the way AppStart does. It then opens the first screen with
 * AppStart.openScreen(0) and works its context menu through select and AppStart.menuItem. Results
 * are read from the cache service's item state for URI and from the file at getFilePath. When a
 * test needs a slow or HTML answer, serve puts a plain HttpServer on the same port, and tearDown
 * stops whichever server is left.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.util.DataSource;
import shoutcast.ShoutcastServer;

/**
 * Offline use of the first screen's remote track, through the row's context menu, with the
 * SHOUTcast stand-in serving the file.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    private static final String URI = "http://localhost:" + ShoutcastServer.PORT + "/media/reading.mp3";
    /**
     * Row positions on the first screen: REMOTE is the row holding URI, and LIVE is the row the
     * tests treat as a live stream.
     */
    private static final int REMOTE = 1;
    private static final int LIVE = 2;
    private static final int QUEUE = Shoutcastradio_1608835091_45c03a2555.CONTEXT_MENU_GROUP_QUEUE;
    private static final int DOWNLOAD = Shoutcastradio_1608835091_45c03a2555.CONTEXT_MENU_GROUP_DOWNLOAD;
    private static final int CANCEL = Shoutcastradio_1608835091_45c03a2555.CONTEXT_MENU_GROUP_CANCEL;
    private static final int DELETE = Shoutcastradio_1608835091_45c03a2555.CONTEXT_MENU_GROUP_DELETE;

    private Application app;
    private AudioService audio;
    private AudioCacheService cache;
    private HttpServer server;
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShoutcastServer.start(ShoutcastServer.PORT);
        // Running each AsyncTask on the calling thread lets that work finish inside the call that
        // starts it, so most assertions can follow select directly.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public MediaInfo get(DataSource source) {
                // Every source handed to a player is recorded, so
                // downloadAndPlayPlaysTheLocalFileWhenDone can check the last one.
                played.add(source);
                return new MediaInfo(60000, 0);
            }
        });
        StartedServices.reset();
        audio = Robolectric.buildService(AudioService.class).create().get();
        AppStart.bind(audio, "com.solromex.bible.louis.segond1910.audio.action.START");
        AppStart.bind(audio, "com.solromex.bible.louis.segond1910.audio.action.PLAY");
        startCacheService();
    }

    @After
    public void tearDown() {
        StartedServices.reset();
        ShoutcastServer.stop();
        if (server != null) {
            server.stop(0);
        }
    }

    /** A cache service as a new process has it: nothing in memory, only the cache file. */
    private void startCacheService() {
        AudioCacheService.registerCache("audio_cache.dat", null);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        AppStart.bind(cache, "com.solromex.bible.louis.segond1910.AudioCache.action.START");
    }

    private static void select(Activity screen, int position, int group) {
        // A handled entry must return true; run then carries out the service starts that the
        // choice sent.
        assertTrue(screen.onContextItemSelected(AppStart.menuItem(screen, position, group)));
        StartedServices.run();
    }

    /** Puts a server in the stand-in's place that answers every request with this type. */
    private void serve(final String type, final boolean slowly) throws IOException {
        ShoutcastServer.stop();
        server = HttpServer.create(new InetSocketAddress("localhost", ShoutcastServer.PORT), 0);
        // A cached thread pool lets a handler sleep while it sends without blocking other requests
        // that arrive meanwhile.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", type);
                // The response announces 1 MiB and sends it in 1024-byte chunks; with slowly, the
                // 20 ms pause after each of the 1024 chunks stretches it to about 20 seconds, long
                // enough to cancel mid-transfer.
                exchange.sendResponseHeaders(200, 1 << 20);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int sent = 0; sent < 1 << 20; sent += 1024) {
                        out.write(new byte[1024]);
                        out.flush();
                        if (slowly) {
                            Thread.sleep(20);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // the download stopped
                }
            }
        });
        server.start();
    }

    private File cachedFile() {
        return new File(cache.getFilePath(URI));
    }

    @Test
    public void downloadSavesTheFileAndKeepsItInTheCacheAcrossARestart() throws IOException {
        Activity screen = AppStart.openScreen(0);
        select(screen, REMOTE, DOWNLOAD);
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(URI).state);
        // The file must lie inside the cache directory, and its bytes must equal those of
        // stubs/media/reading.mp3.
        assertTrue(cachedFile().getPath().startsWith(cache.getCacheDirectory() + "/"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/reading.mp3").toPath()),
                Files.readAllBytes(cachedFile().toPath()));

        // A reset and a new cache service act as a restart; reopening the screen must still find
        // the entry DOWNLOADED and the file available.
        StartedServices.reset();
        startCacheService();
        AppStart.openScreen(0);
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(URI).state);
        assertTrue(cache.isAvailable(URI));
    }

    @Test
    public void downloadingACachedFileAgainLeavesNoDownloadNotification() {
        Activity screen = AppStart.openScreen(0);
        select(screen, REMOTE, DOWNLOAD);
        select(screen, REMOTE, DOWNLOAD);
        // A second download of a file already cached must leave the cache service out of the
        // foreground, so no download notification stays up.
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void liveStreamsOfferNoDownload() {
        Activity screen = AppStart.openScreen(0);
        assertNotNull(AppStart.menuItem(screen, REMOTE, DOWNLOAD));
        // menuItem returns null when the row's menu has no entry of that group, so the live row
        // offers neither Download nor Queue.
        assertNull(AppStart.menuItem(screen, LIVE, DOWNLOAD));
        assertNull(AppStart.menuItem(screen, LIVE, QUEUE));
    }

    @Test
    public void downloadAndPlayPlaysTheLocalFileWhenDone() {
        Activity screen = AppStart.openScreen(0);
        select(screen, REMOTE, QUEUE);
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(URI).state);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        // The last source played must be the cached file's path, not the remote URI.
        assertEquals("the local file plays", DataSource.toDataSource(cachedFile().getPath()), played.get(played.size() - 1));
    }

    @Test
    public void aTrackLeftQueuedIsDownloadedWhenTheScreenOpens() {
        // The QUEUED entry is written to audio_cache.dat before any screen exists, so only opening
        // the screen can start this download.
        cache.switchFile("audio_cache.dat");
        cache.setItemStatus(URI, CacheItem.CacheState.QUEUED);
        StartedServices.run();
        AppStart.openScreen(0);
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(URI).state);
        assertTrue(cachedFile().exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws IOException, InterruptedException {
        serve("audio/mpeg", true);
        Activity screen = AppStart.openScreen(0);
        assertTrue(screen.onContextItemSelected(AppStart.menuItem(screen, REMOTE, DOWNLOAD)));
        StartedServices.deliver();
        // Waits up to 200 rounds of 10 ms for DOWNLOADING, idling the main looper each round so
        // that updates posted there are handled, so the cancel reaches a running transfer.
        for (int i = 0; i < 200 && cache.getItem(URI).state != CacheItem.CacheState.DOWNLOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        select(screen, REMOTE, CANCEL);
        // After the cancel the entry must be CANCELLED and no partial file may remain.
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getItem(URI).state);
        assertFalse(cachedFile().exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        Activity screen = AppStart.openScreen(0);
        select(screen, REMOTE, DOWNLOAD);
        File file = cachedFile();
        select(screen, REMOTE, DELETE);
        assertFalse(file.exists());
        assertFalse(cache.isAvailable(URI));
    }

    @Test
    public void aServerAnsweringHtmlEndsInAnErrorWithoutAFile() throws IOException {
        // Every request is now answered with text/html, so the download must end in ERROR without
        // leaving a file.
        serve("text/html; charset=UTF-8", false);
        Activity screen = AppStart.openScreen(0);
        select(screen, REMOTE, DOWNLOAD);
        assertEquals(CacheItem.CacheState.ERROR, cache.getItem(URI).state);
        assertFalse(cachedFile().exists());
    }
}
