/*
 * Runs StreamInfoTask against ShoutcastServer on a free port and returns, in order, what its
 * listener received. The server's answer is steered by the shoutcast.title and shoutcast.page
 * system properties, which are cleared after each test. On success the listener gets one
 * ShoutcastInfo. On each failure it gets the URI and a code through onError, followed by an empty
 * info through onResult.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shoutcast.ShoutcastServer;

/** The status page /7.html of a stream's server, read through StreamInfoTask from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {

    private String stream;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, so these tests need not hold port 8000.
        stream = "http://localhost:" + ShoutcastServer.start(0) + "/stream";
    }

    @After
    public void stopServer() {
        ShoutcastServer.stop();
        System.clearProperty("shoutcast.title");
        System.clearProperty("shoutcast.page");
    }

    /** What the listener got, in order. */
    private List<Object> fetch(String uri) throws Exception {
        final List<Object> got = new ArrayList<>();
        new StreamInfoTask(new StreamInfoTask.ResultListener() {
            @Override
            public void onResult(ShoutcastInfo info) {
                got.add(info);
            }

            @Override
            public void onError(String uri, int code) {
                got.add(uri);
                got.add(code);
            }
        }).execute(uri).get();
        // get() waits for the background work; the idle then delivers the callbacks posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void goodPageGivesTheServerStatusWithTheWholeSongTitle() throws Exception {
        System.setProperty("shoutcast.title", "Genese 1, versets 1-5, Louis Segond");
        List<Object> got = fetch(stream);
        assertEquals(1, got.size());
        ShoutcastInfo info = (ShoutcastInfo) got.get(0);
        // The fields are compared in this order: current listeners, status, peak, maximum, unique,
        // bitrate.
        assertEquals(Arrays.asList(0, 1, 0, 32, 0, 32), Arrays.asList(info.currentListeners, info.status,
                info.peakListeners, info.maxListeners, info.uniqueListeners, info.bitrate));
        // The commas inside the title do not split it: "Genese 1, versets 1-5, Louis Segond" comes
        // back whole.
        assertEquals("Genese 1, versets 1-5, Louis Segond", info.getSongTitle());
    }

    @Test
    public void answerThatIsNoStatusPageIsCodeMinus3() throws Exception {
        // too few fields, a field that is not a number, an HTTP error (no status page)
        for (String page : new String[] {"<html><body>Welcome</body></html>",
                "<html><body>1,1,x,32,1,32,Song</body></html>", ""}) {
            System.setProperty("shoutcast.page", page);
            // The page is the assertion message, so a failure names the case that failed.
            assertEquals(page, Arrays.asList(stream, -3, ShoutcastInfo.empty()), fetch(stream));
        }
    }

    @Test
    public void unreachableServerIsCodeMinus1() throws Exception {
        // Stopping the server started in setup leaves nothing listening, which gives code -1.
        ShoutcastServer.stop();
        assertEquals(Arrays.asList(stream, -1, ShoutcastInfo.empty()), fetch(stream));
    }
}
