package com.solromex.bible.louis.segond1910;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets the status of a live stream's SHOUTcast server from its v1 status page /7.html, whose body
 * reads "current,status,peak,max,unique,bitrate,songtitle". On failure the listener gets
 * onError(uri, code) and then onResult(ShoutcastInfo.empty()), so that a waiting dialog still
 * closes.
 */
public class StreamInfoTask extends TrackInfoTask<String, ShoutcastInfo> {

    /** The server could not be reached, the connection failed or the stream URI is malformed. */
    private static final int ERROR_UNREACHABLE = -1;
    /** Any other failure, such as a stream URI that is no http URL. */
    private static final int ERROR_OTHER = -2;
    /** The server answered, but not with a usable status page. */
    private static final int ERROR_BAD_PAGE = -3;

    public interface ResultListener {
        void onResult(ShoutcastInfo info);

        void onError(String uri, int code);
    }

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    private final ResultListener listener;
    private String uri;
    private int errorCode;

    public StreamInfoTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastInfo doInBackground(String... uris) {
        uri = uris[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(uri);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = HttpTransfers.openConnection(page.toString(), null, null, CONNECT_TIMEOUT, READ_TIMEOUT);
            // SHOUTcast v1 servers send the stream, not the page, to clients that are no browser
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_BAD_PAGE;
                return null;
            }
            ShoutcastInfo info = parse(read(connection.getInputStream()));
            if (info == null) {
                errorCode = ERROR_BAD_PAGE;
            }
            return info;
        } catch (IOException e) {
            errorCode = ERROR_UNREACHABLE;
            return null;
        } catch (RuntimeException e) {
            errorCode = ERROR_OTHER;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        if (info == null) {
            listener.onError(uri, errorCode);
            info = ShoutcastInfo.empty();
        }
        listener.onResult(info);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The info in a 7.html page, or null when the page does not hold it. */
    private static ShoutcastInfo parse(String html) {
        String lower = html.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>", start);
        if (start < 0 || end < 0) {
            return null;
        }
        // The song title comes last and may itself hold commas
        String[] fields = html.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new ShoutcastInfo(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], fields[6]);
    }
}
