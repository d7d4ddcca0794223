package shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for a SHOUTcast v1 server, which can't be had here: the app's live streams, their
 * /7.html status pages and its remote audio files come from this small server on localhost.
 *
 * <ul>
 * <li>/stream: an endless audio stream (the first media file's bytes, looped at the bitrate);
 * each client counts as a listener while it is connected.</li>
 * <li>/7.html: the v1 status page, {@code <body>current,status,peak,max,unique,bitrate,songtitle</body>},
 * computed from its own state: listeners now, the most seen at once, the max setting, the client
 * addresses seen, and the bitrate and song title settings.</li>
 * <li>/media/NAME: the files of the media folder.</li>
 * </ul>
 *
 * Settings (system properties; the port is read once, the others at each request): shoutcast.port
 * (8000), shoutcast.media (stubs/media), shoutcast.max (32), shoutcast.bitrate (32, in kbps),
 * shoutcast.title (the song title), shoutcast.page (when set, /7.html answers with this text
 * instead, as a server with a broken status page would; when empty, it answers 404, as a server
 * without one would).
 * Run alone: {@code java shoutcast.ShoutcastServer [port]}.
 */
public final class ShoutcastServer {

    /** The port setting. */
    public static final int PORT = Integer.getInteger("shoutcast.port", 8000);

    private static HttpServer server;
    private static ExecutorService executor;
    private static int currentListeners;
    private static int peakListeners;
    private static final Set<String> addresses = new HashSet<>();

    private ShoutcastServer() {
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("SHOUTcast stand-in on http://localhost:" + port + "/ (stream, 7.html, media/)");
    }

    /** Starts the server on a port (0: a free one) with fresh counts, and returns its port. */
    public static synchronized int start(int port) {
        stop();
        currentListeners = 0;
        peakListeners = 0;
        addresses.clear();
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "shoutcast");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/stream", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stream(exchange);
            }
        });
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                statusPage(exchange);
            }
        });
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(media(), new File(exchange.getRequestURI().getPath()).getName());
                if (file.isFile()) {
                    send(exchange, 200, type(file), Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void stream(HttpExchange exchange) throws IOException {
        File[] files = media().listFiles();
        Arrays.sort(files);
        byte[] audio = Files.readAllBytes(files[0].toPath());
        int bitrate = Integer.getInteger("shoutcast.bitrate", 32);
        synchronized (ShoutcastServer.class) {
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            addresses.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", type(files[0]));
            exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
            exchange.getResponseHeaders().set("icy-name", songTitle());
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            // A quarter of a second of audio at a time, at the bitrate's pace
            int chunk = Math.max(1, bitrate * 1000 / 8 / 4);
            for (int offset = 0; ; ) {
                int count = Math.min(chunk, audio.length - offset);
                out.write(audio, offset, count);
                out.flush();
                offset = (offset + count) % audio.length;
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            // The listener left, or the server stops
        } finally {
            synchronized (ShoutcastServer.class) {
                // A listener of a server stopped since then no longer counts
                if (exchange.getHttpContext().getServer() == server) {
                    currentListeners--;
                }
            }
            exchange.close();
        }
    }

    private static void statusPage(HttpExchange exchange) throws IOException {
        String page = System.getProperty("shoutcast.page");
        if (page == null) {
            synchronized (ShoutcastServer.class) {
                page = "<html><body>" + currentListeners + ",1," + peakListeners + ","
                        + Integer.getInteger("shoutcast.max", 32) + "," + addresses.size() + ","
                        + Integer.getInteger("shoutcast.bitrate", 32) + "," + songTitle() + "</body></html>";
            }
        }
        if (page.isEmpty()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static File media() {
        return new File(System.getProperty("shoutcast.media", "stubs/media"));
    }

    private static String songTitle() {
        return System.getProperty("shoutcast.title", "Genese 1");
    }

    private static String type(File file) {
        return file.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }
}
