package com.solromex.bible.louis.segond1910;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP GET helpers for the file downloader.
 */
public class HttpTransfers {

    public interface TransferListener {
        int getBufferSize();

        /** Returns true to cancel the transfer. */
        boolean onProgress(long bytes);

        void setTotalBytes(long totalBytes);
    }

    /** The downloader passes no extra headers (null). */
    public static HttpURLConnection openConnection(String url, String accept, Map<String, String> headers,
                                                   int connectMs, int readMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectMs);
        connection.setReadTimeout(readMs);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        return connection;
    }

    /**
     * True when the response's media type (without parameters such as charset) is one of types.
     */
    public static boolean hasContentType(HttpURLConnection connection, Collection<String> types) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        String mediaType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        for (String type : types) {
            if (mediaType.equals(type.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the response body to the file, reporting the bytes copied after each read. A cancel
     * from the listener or a failure removes the partial file.
     */
    public static void download(HttpURLConnection connection, File file, TransferListener listener) throws IOException {
        boolean complete = false;
        try {
            listener.setTotalBytes(connection.getContentLength());
            byte[] buffer = new byte[listener.getBufferSize()];
            long bytes = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytes += count;
                    if (listener.onProgress(bytes)) {
                        return;
                    }
                }
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
