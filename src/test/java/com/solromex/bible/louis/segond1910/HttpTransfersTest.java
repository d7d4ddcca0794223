package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpTransfersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; open reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean page = exchange.getRequestURI().getPath().endsWith(".html");
                // 1 << 20 is 1,048,576 bytes, far more than the 4096-byte buffer the download test
                // asks for, so a transfer stopped after its first report cannot have finished.
                byte[] body = new byte[page ? 100 : 1 << 20];
                exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=UTF-8" : "audio/mpeg");
                exchange.sendResponseHeaders(200, body.length);
                try {
                    exchange.getResponseBody().write(body);
                } catch (IOException e) {
                    // the client stopped reading
                }
                // The exchange is closed even when the write failed, so the server does not keep a
                // half-finished exchange open.
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpURLConnection open(String path) throws IOException {
        return HttpTransfers.openConnection("http://localhost:" + server.getAddress().getPort() + path,
                "audio/*", null, 5000, 5000);
    }

    @Test
    public void cancelFromProgressStopsTheTransferAndDropsThePartialFile() throws IOException {
        File file = new File(folder.getRoot(), "track.mp3");
        // A one-element array lets the anonymous listener count its calls.
        final int[] reports = {0};
        HttpTransfers.download(open("/track.mp3"), file, new HttpTransfers.TransferListener() {
            @Override
            public int getBufferSize() {
                return 4096;
            }

            @Override
            public boolean onProgress(long bytes) {
                reports[0]++;
                // Returning true from onProgress cancels the transfer: the test expects exactly
                // one report and no file left behind.
                return true;
            }

            @Override
            public void setTotalBytes(long totalBytes) {
            }
        });
        assertEquals(1, reports[0]);
        assertFalse(file.exists());
    }

    @Test
    public void contentTypeMatchesItsMediaTypeWithoutParameters() throws IOException {
        // The page's header is "text/html; charset=UTF-8", so a match on "text/html" shows that
        // parameters after the semicolon are ignored; the audio/mpeg response does not match.
        assertTrue(HttpTransfers.hasContentType(open("/page.html"), Collections.singletonList("text/html")));
        assertFalse(HttpTransfers.hasContentType(open("/track.mp3"), Collections.singletonList("text/html")));
    }
}
