/*
 * Background service that downloads one URL per request intent into a file and reports each stage
 * through local broadcasts whose extras copy the request's extras. onHandleIntent reads the
 * extras. downloadFile then resolves the target file, holds a wifi lock, broadcasts DOWNLOADING
 * and hands the transfer to HttpTransfers, while the inner listener broadcasts PROGRESS. After
 * that, onHandleIntent sends DOWNLOADED or CANCELLED, or downloadFile has already sent ERROR.
 * Cancel intents are handled in onStartCommand, outside the worker thread, by setting volatile
 * flags that the worker reads. onCreate must run first so broadcastManager exists before any
 * broadcast.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Cancel requests act in onStartCommand rather than waiting in the work queue, so they can
	 * reach a download already running.
	 */
	public static final String ACTION_CANCEL_DOWNLOAD = "com.solromex.bible.louis.segond1910.FileDownloader.action.CANCEL";
    public static final String BROADCAST_CANCELLED = "com.solromex.bible.louis.segond1910.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADED = "com.solromex.bible.louis.segond1910.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.solromex.bible.louis.segond1910.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_PROGRESS = "com.solromex.bible.louis.segond1910.FileDownloader.broadcast.PROGRESS";
    public static final String EXTRA_ACCEPT_HEADER = "com.solromex.bible.louis.segond1910.extra.ACCEPT_HEADER";
	public static final String EXTRA_ERROR_MESSAGE = "com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE";
	public static final String EXTRA_FROM_URI = "com.solromex.bible.louis.segond1910.extra.FROM_URI";
	public static final String EXTRA_OVERWRITE = "com.solromex.bible.louis.segond1910.extra.OVERWRITE";
	public static final String EXTRA_PROGRESS_BYTES = "com.solromex.bible.louis.segond1910.extra.PROGRESS_BYTES";
	public static final String EXTRA_TIMESTAMP = "com.solromex.bible.louis.segond1910.extra.TIMESTAMP";
    public static final String EXTRA_TO_PATH = "com.solromex.bible.louis.segond1910.extra.TO_PATH";
    public static final String EXTRA_TOTAL_BYTES = "com.solromex.bible.louis.segond1910.extra.TOTAL_BYTES";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.solromex.bible.louis.segond1910.extra.UNACCEPTABLE_MIME_TYPES";
	/**
	 * Assigned in onCreate and used by every broadcast.
	 */
	LocalBroadcastManager broadcastManager;
	/**
	 * Set by a matching cancel or by onDestroy, and nothing in this class resets it, so any later
	 * request handled by this instance also reports CANCELLED.
	 */
	private volatile boolean cancelled;
	/**
	 * URI and timestamp of the request being handled, written on the worker thread and compared by
	 * onStartCommand against cancel intents.
	 */
	private volatile String fromUri;
	private volatile long timestamp;
	/**
	 * Listener of the latest download, whose own cancelled flag is set by onStartCommand and
	 * onDestroy.
	 */
	DownloadTransferListener transferListener;

	/**
	 * Passed to HttpTransfers.download; it broadcasts PROGRESS and returns the cancel state to the
	 * transfer.
	 */
	final class DownloadTransferListener implements HttpTransfers.TransferListener {
		private Intent intent;
		volatile boolean cancelled;
        private String fromUri;
		private long totalBytes;

		DownloadTransferListener(String fromURI, Intent intent) {
			this.fromUri = fromURI;
			this.intent = intent;
		}
		
		@Override
		public final int getBufferSize() {
			// The buffer is 5% of the total size but at least 2097152 bytes. For example,
			// 100,000,000 bytes gives 5,000,000, while 10,000,000 bytes gives 500,000 and so falls
			// back to 2097152. Before setTotalBytes runs, totalBytes is 0, which also gives the
			// minimum.
			return Math.max((int) (totalBytes * .05), 2097152);
		}
		
		@Override
		public final boolean onProgress(long progressBytes) {
			if (!cancelled) {
                // Create an extended intent, setting the FROM URI and progress byte values.
                FileDownloader downloader = FileDownloader.this;
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PROGRESS);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Request extras are copied first, so the URI and byte counts put afterwards
                // replace any keys with the same names.
                Intent callerIntent = intent;
                if (callerIntent != null) {
                    broadcastIntent.putExtras(callerIntent.getExtras());
                }

                broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
                broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

                downloader.broadcastManager.sendBroadcast(broadcastIntent);
			}
			
			// Returns true once cancelled, and from then on no more PROGRESS is sent.
			return cancelled;
		}
		
		@Override
		public final void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}
	}

	public FileDownloader() {
		super("FileDownloader");
	}

	private File downloadFile(String fromURI, String toPath, String acceptHeader, Collection<String> unacceptableContentTypes, boolean overwrite, Intent intent) {
		// Returns null with no broadcast.
		if (fromURI == null || toPath == null) {
			return null;
		}

		File toFile = new File(toPath);

		// When toPath is a directory, the name is guessed from the URI, so a URI ending in
		// /book.pdf gives book.pdf inside it. A null guess throws IllegalArgumentException, which
		// the IOException handler below does not catch.
		if (toFile.isDirectory()) {
			String filename = URLUtil.guessFileName(fromURI, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			toFile = new File(toFile, filename);
		}

        // Without overwrite, an existing file is returned unchanged, with no network access and no
        // DOWNLOADING broadcast, and the caller still reports DOWNLOADED.
        if (!overwrite && toFile.exists())
            return toFile;

		// Get a wifi lock
		WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        
		// Download the URL
		try {
			if (wifiLock != null) {
				// The lock is not reference counted, so the single release in finally frees it. A
				// failed acquire is logged and the download continues without the lock.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace(); // ignore
				}
			}

			String toPathString = toFile.getAbsolutePath();
            // Create an extended intent with the FROM URI and TO path.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_DOWNLOADING);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			Intent callerIntent = intent;
			if (callerIntent != null) {
				broadcastIntent.putExtras(callerIntent.getExtras());
			}

			broadcastIntent.putExtra(EXTRA_FROM_URI, fromURI);
			broadcastIntent.putExtra(EXTRA_TO_PATH, toPathString);

			broadcastManager.sendBroadcast(broadcastIntent);

			// A fresh listener is made for each download and stored in the field so cancel
			// requests reach the current transfer.
			transferListener = new DownloadTransferListener(fromURI, new Intent(intent));
			if (fromURI == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpTransfers.openConnection(fromURI, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				// A response whose content type is on the unacceptable list is disconnected and
				// turned into a FileNotFoundException, so it is reported through the same ERROR
				// path as other I/O failures.
				if (unacceptableContentTypes != null && HttpTransfers.hasContentType(connection, unacceptableContentTypes)) {
					connection.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpTransfers.download(connection, toFile, transferListener);
			}
			return toFile;
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromURI, e.getMessage(), intent);
		} finally {
			// Release the wifi lock
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}

		return null;
	}

    /**
     * Sends CANCELLED with the request extras, copied only when present, plus the URI.
     */
    private void broadcastCancelled(String fromPath, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Intent subIntent = intent;
        if (subIntent != null && subIntent.getExtras() != null) {
            broadcastIntent.putExtras(subIntent.getExtras());
        }

        broadcastIntent.putExtra(EXTRA_FROM_URI, fromPath);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends ERROR with the request extras, the URI and a message taken from either a string
     * resource or an exception.
     */
    private void broadcastError(String fromPath, String errorMessage, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Intent subIntent = intent;
        if (subIntent != null) {
            broadcastIntent.putExtras(subIntent.getExtras());
        }

        broadcastIntent.putExtra(EXTRA_FROM_URI, fromPath);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

	@Override
    public void onCreate() {
        super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

    @Override
    public void onDestroy() {
        // Flags both the service and the current listener, so the listener returns true at its
        // next progress report.
        cancelled = true;
        if (transferListener != null) {
            transferListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		// A cancel is handled in onStartCommand; it is no download request.
		if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) return;
		fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		// A missing timestamp reads as 0, which turns off the age check in onStartCommand.
		timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Without the extra, an existing file is overwritten.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		if (fromUri == null || toPath == null) {
			// Missing URI or target path ends the request with ERROR and no download.
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
		} else {
			File downloadFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableContentTypes, overwrite, intent);
			// Cancellation is checked before the result, so a cancelled request reports CANCELLED
			// even if a file came back. A null result here can only follow an IOException, which
			// downloadFile has already broadcast.
			if (cancelled) {
				broadcastCancelled(fromUri, intent);
			} else if (downloadFile != null) {
                String fromPath = fromUri;
                String absoluteFilePath = downloadFile.getAbsolutePath();
                // Create an extended intent with the FROM URI and destination absolute file path.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_DOWNLOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                Intent subIntent = intent;
                if (subIntent != null) {
                    broadcastIntent.putExtras(subIntent.getExtras());
                }

                broadcastIntent.putExtra(EXTRA_FROM_URI, fromPath);
                broadcastIntent.putExtra(EXTRA_TO_PATH, absoluteFilePath);

                broadcastManager.sendBroadcast(broadcastIntent);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL_DOWNLOAD)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
				boolean proceed = true;
				// When both timestamps are non-zero, a cancel counts only if it is not older than
				// the current request. For example, a cancel stamped 1000 against a current 1500
				// is ignored, while 1500 or later cancels. A zero on either side skips this check.
				if (timestamp != 0 && this.timestamp != 0) {
					proceed = timestamp >= this.timestamp;
				}
				// A cancel without a URI stops whatever is running. One with a URI must equal the
				// current fromUri, and an empty URI never matches.
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && proceed)) {
					this.cancelled = true;
					if (transferListener != null) {
						transferListener.cancelled = true;
					}
					// The broadcast carries the current request's URI, not the cancel intent's,
					// and the service then asks to stop.
					this.broadcastCancelled(this.fromUri, intent);
					this.stopSelf();
				}
			}
		}
		// Every intent, cancels included, is also queued for onHandleIntent, which is why that
		// method returns early on the cancel action.
		return super.onStartCommand(intent, flags, startId);
	}
}
