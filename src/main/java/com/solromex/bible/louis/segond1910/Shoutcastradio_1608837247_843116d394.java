package com.solromex.bible.louis.segond1910;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the control buttons and as the click and context-menu listener
 * for the playlist rows, which the PlaylistAdapter created in populateList calls back into.
 */
public class Shoutcastradio_1608837247_843116d394 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener,
        PlaylistAdapter.TrackMenuListener {

	/**
	 * Storage-permission request codes. Each one also picks the RingtoneManager type that
	 * setAsSound is given once the permission is granted, both in onRequestPermissionsResult and
	 * on the already-granted path of requestStoragePermission.
	 */
	private static final int PERMISSION_REQUEST_TO_SET_RINGTONE = 1;
	private static final int PERMISSION_REQUEST_TO_SET_NOTIFICATION_SOUND = 2;
	private static final int PERMISSION_REQUEST_TO_SET_ALARM_SOUND = 3;
	/**
	 * Request code for the system write-settings screen, which comes back through onActivityResult
	 * rather than onRequestPermissionsResult. It is distinct from the three sound codes above.
	 */
	private static final int PERMISSION_REQUEST_TO_WRITE_SYSTEM_SETTINGS = 50;
	
	/**
	 * Ids for the managed dialogs that go through showDialog, onCreateDialog and onPrepareDialog.
	 * DIALOG_PROGRESS is where the info fetch starts, and DIALOG_TRACK_INFO shows its result.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	private static boolean firstRun = true;
	/**
	 * Static, so one checker is shared by every instance of this screen; checkAccess asks it with
	 * the key "none".
	 */
	private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

	/**
	 * Stays -1 until onCreate resolves it through ThemeHelper; the share actions pass it to
	 * ThemeHelper.getAppName for their fallback text.
	 */
	int labelResId = -1;

	private int controlsBackgroundColor;

	/**
	 * These two hold a set-as-sound request while it waits on a permission dialog, the
	 * write-settings screen or a permission result. -1 means nothing is pending, and every outcome
	 * path resets both to -1.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerMode = PlayerType.STREAM;

	private Toast toast = null;

	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private AudioService audioService;

	/**
	 * State of the track-info dialog. It is written by startTrackInfoDialog, read by
	 * onPrepareDialog, and saved to and restored from the instance bundle, so the dialog can be
	 * rebuilt with the same text and scroll offset after re-creation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Non-null while an info fetch is pending for this item. It is saved to the bundle, so a
	 * re-created activity that still has the progress dialog showing restarts the fetch in
	 * onPrepareDialog.
	 */
	AudioItem gettingTrackItem;
	TrackInfoTask trackInfoTask;
	/**
	 * The URI of the last live stream whose info request failed with code -1 or -3.
	 * canShowSettingMessage returns false for it, so a repeat request skips the network task and
	 * opens the dialog with empty info. It is volatile, so a write is visible to every thread that
	 * reads it.
	 */
	volatile String lastBadHtml;

	private int toolbarColor = -536870913;
	private int toolbarTextColor = -536870913;
	
	/**
	 * True when the playlist comes from the playlist-manager service rather than being built in
	 * onCreate. It decides whether onStop saves the list and whether onRestart reloads or
	 * re-expands it.
	 */
	private boolean playlistExpandable;

	private boolean needRefreshAction;
	/**
	 * Records that showRefreshAction was called before the options menu existed;
	 * onCreateOptionsMenu replays the request once refreshItem is known. The value is kept in the
	 * instance bundle.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshItem;
	
	private Playlist playlist;
	/**
	 * When set, index 0 is played once both the service and the list are ready. onCreate clears
	 * it, and the two places that play a track from it clear it after one use.
	 */
	private boolean playFirstPending;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView timeCurrentView;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private String statusText;

	private boolean retainingInstance;
	
	/**
	 * Created with the activity on the main thread. Runnables posted to it run there, which lets
	 * dialog work started from task callbacks touch views and call showDialog.
	 */
	private final Handler handler = new Handler();

	private AudioCacheService cacheService;
	private boolean cacheBound;
	
	private CacheSession cacheSession;
	private CacheSyncTask cacheTask;

	private int initialRotation = -1;
	
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start.
	 * Whichever of onServiceConnected and populateList first sees both a playlist and a service
	 * consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	private boolean serviceBound = false;
	/**
	 * bindRequested is set as soon as bindService is called, before the connection callback sets
	 * serviceBound. This keeps onStart from binding twice, and onStop unbinds when either flag is
	 * set.
	 */
	private boolean bindRequested = false;

	/**
	 * These flags decide which entries onCreateTrackContextMenu adds, whether
	 * onContextItemSelected acts on groups 1 to 4, and whether the share action stays in the
	 * options menu.
	 */
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showContextShareOption = true;
	private boolean showShareAction = true;
	
	/**
	 * Blinks the time label while playback is paused: each tick applies blinkOn and then flips it.
	 * It is started on the Paused state and stopped on Preparing, Stopped, Playing and in
	 * onDestroy, and those stop paths also force the label back to visible.
	 */
	private BlinkTimer indicatorBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});
	private boolean blinkOn = false;

	/**
	 * Polls the service position once a second and writes it to the seek bar and the time label.
	 * It re-posts itself only while the service reports playing, so the loop ends after a pause or
	 * stop until refreshPlayback or a Playing broadcast starts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					// A position of -1 means the service has none. The bar is still set to -1 and
					// the label shows "0:00" instead of a formatted time.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Posted on the seek bar when one exists and on the time label otherwise.
						// onStop and refreshPlayback remove callbacks only from the time label.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeCurrentView.postDelayed(progressUpdater, 1000);	
					}
				}
			}
		}
	};

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Takes the service instance out of the binder's reference. The null checks that
			// follow allow for get() returning null.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			refreshPlayback();
			if (audioService != null) {
				if (isPlaylistActive()) {
					if (audioService.getState() == AudioService.PlaybackState.Paused) {
						if (indicatorBlinker != null) {
							indicatorBlinker.start();
						}
					}
				}
			}
			// Playlist handoff on connect. If the service holds no list, or an empty one, it
			// receives this screen's list. If it already holds a matching list, the activity
			// adopts the service's instance, which keeps the service's current index and state,
			// and pushes it into the adapter. Any other list is left playing untouched.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.matches(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// A requested auto-play track is started only when the service is stopped, or is
				// paused on a different list. For example, with autoPlayTrack 2 and the service
				// paused on this same list, nothing is played, and the request is still discarded.
				if (autoPlayTrack >= 0) {
					boolean sameList = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					playFirstPending = false;
				} else if (playFirstPending) {
					playTrackAt(0);
					playFirstPending = false;
				}
			}
		}
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// On connect the service is pointed at the shared "audio_cache.dat" file and this
			// screen's own cache file is merged into it. syncCache then reconciles the list rows
			// with the cache contents.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			cacheService.switchFile("audio_cache.dat");
			cacheService.mergeAndDeleteCache("Shoutcastradio_1608837247_843116d394_cache.dat");
			syncCache();
		}
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheSession = null;
		}
	};

	/**
	 * Brings the controls in line with the service, but only when the service is on this screen's
	 * playlist. The title is rewritten only when the cached title view has been cleared, which
	 * playTrackAt and onStop do; otherwise broadcasts keep it current. The old updater is removed
	 * before a new one is posted, so two loops never run at once.
	 */
	private void refreshPlayback() {
		if (audioService != null && isPlaylistActive()) {
    		if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				setTimeText((seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00"));
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);	
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Counts the device as having telephony when no TelephonyManager is returned, and otherwise
	 * unless it reports PHONE_TYPE_NONE. The result hides the ringtone menu entry and refuses the
	 * ringtone type in setAsSound.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyService = 
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyService == null 
				|| telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Settings.System.canWrite exists from API 23. On older releases the write-settings grant is
	 * decided at install time, so the method reports true.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts, which is a read-write mount; a read-only mount returns false.
	 */
	private static boolean isStorageMounted() {
		String externalStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(externalStorageState);
	}

	/**
	 * Moves the list's current index first, so the rows reflect the choice even if no service is
	 * available. The play intent goes through startService, which keeps the service running apart
	 * from the binding, and carries the index in TRACK_INDEX. The cached title view is then
	 * cleared so the next refreshPlayback rewrites the title. The same intent is used to bind when
	 * no binding exists yet.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
    		audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, 
					Shoutcastradio_1608837247_843116d394.this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
			startService(intent);

			trackTitleView = null;
			
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlayback();
			}
		}
	}

	/**
	 * The list is not put into the intent. It is left in the manager's static shared slot, and
	 * only the file name travels with the SAVE action.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1608837247_843116d394_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608837247_843116d394_playlist.json");
		Shoutcastradio_1608837247_843116d394_PlaylistManager.setSharedPlaylist(playlist);
		startService(intent);
	}

	
	/**
	 * Builds "title (album, artist, year)", leaving out empty parts and adding the URI for remote
	 * items. For example title "T", album "A" and year "Y" give "T (A, Y)". An item without a
	 * title falls back to its URI. An empty name gives "" rather than the listening_to text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.title;
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ')';
				}
				if (item.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += ' ';
					}
					nowPlaying += item.uri;
				}
			} else {
				nowPlaying = "";
				String streamUrl = item.uri;
				if (streamUrl != null && streamUrl.length() > 0) {
					nowPlaying = item.uri;
				}
			}
		}
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Sends a LOAD action with the file name and a maximum age in milliseconds. onCreate passes
	 * 86400000 (24 × 60 × 60 × 1000, one day), or 0 while a track-info dialog is being restored;
	 * onRestart passes one day. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608837247_843116d394_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608837247_843116d394_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Reconciles each row's cache record with the files on disk and with the player, off the main
	 * thread. It reads the activity's fields through the activity reference that syncCache sets
	 * before execute, and it returns whether any record changed, so onPostExecute refreshes the
	 * rows only when needed.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Shoutcastradio_1608837247_843116d394 activity;

		@Override
		protected Boolean doInBackground(Void[] params) {
			boolean needsUpdate = false;
			Playlist playlist = activity.playlist;
			AudioService audioService = activity.audioService;
			if (playlist != null && activity.cacheService != null) {
				// When the cache preference is off, the file-existence checks below are skipped.
				// Every pinned item then loses its flag, and every unpinned DOWNLOADED item is
				// reset to NONE.
				boolean checkForDeleted = CachePreferences.isCacheEnabled();
				boolean checkQueued = CachePreferences.isAutoDownloadEnabled();
				// First check currently playing track
				if (audioService != null) {
					boolean isServicePlaylist = playlist.matches(audioService.getPlaylist());
					// When the service is playing another list, a placeholder item is used, so the
					// isSameAs comparison below runs without a null.
					AudioItem currentItem = isServicePlaylist ? audioService.getCurrentItem() : AudioItem.empty();

					int numTracks = playlist.size();
					for (int i = 0; i < numTracks; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (activity.cacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								// A pinned item keeps its flag only if its file name is non-empty
								// and the file exists at the service's path. Otherwise the flag is
								// cleared and the rows are marked for refresh.
								if (cacheItem.pinned) {
									boolean isValidFlag = false;
									if (checkForDeleted) {
										isValidFlag = activity.cacheService != null && cacheItem.fileName != null 
												&& cacheItem.fileName.length() > 0 
												&& new File(activity.cacheService.getFilePath(cacheItem.fileName))
														.exists();
									}
									if (!isValidFlag) {
										activity.cacheService.setItemFlag(uri, false);
										needsUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isDownloadedFlag = false;
									if (checkForDeleted) {
										isDownloadedFlag = activity.cacheService != null && cacheItem.fileName != null 
												&& cacheItem.fileName.length() > 0 
												&& new File(activity.cacheService.getFilePath(cacheItem.fileName))
														.exists();
									}
									if (isDownloadedFlag) {
										activity.cacheService.setItemFlag(uri, true);
									} else {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									needsUpdate = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// With auto-download on, a QUEUED item starts downloading unless
								// it is a live stream or not downloadable. A PLAYING or STREAMING
								// mark on anything other than the service's current item is reset
								// to STOPPED, so only one row shows as active.
								if (checkQueued && state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLive()) {
										activity.cacheService.download(item.uri);
									}
								}
								else if (state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING) {
									if (!isServicePlaylist || !isCurrentItem) {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
										needsUpdate = true;
									}
								}
							}
							// The service's current item takes its status from the live player:
							// STREAMING or PLAYING while playing, and PAUSED while paused. Any
							// other player state leaves the record as it is.
							if (isServicePlaylist && isCurrentItem) {
								boolean updateStatus = false;
								CacheItem.CacheState state = CacheItem.CacheState.NONE;
								if (audioService.isPlaying()) {
									state = audioService.isStreaming() 
											? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
									updateStatus = true;
								} else if (audioService.isPaused()) {
									state = CacheItem.CacheState.PAUSED;
									updateStatus = true;
								}
								if (updateStatus) {
									activity.cacheService.setItemStatus(uri, state);
									needsUpdate = true;
								}
							}
						}
					}
				} else {
					// Without a bound audio service only the file checks run. There is no queue
					// handling and no playback status.
					int numTracks = playlist.size();
					for (int i = 0; i < numTracks; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.cacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								if (cacheItem.pinned) {
									boolean isValidFlag = false;
									if (checkForDeleted) {
											isValidFlag = activity.cacheService != null && cacheItem.fileName != null 
													&& cacheItem.fileName.length() > 0
													&& new File(activity.cacheService.getFilePath(cacheItem.fileName))
															.exists();
									}
									if (!isValidFlag) {
										activity.cacheService.setItemFlag(uri, false);
										needsUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isDownloadedFlag = false;
									if (checkForDeleted) {
										isDownloadedFlag = activity.cacheService != null && cacheItem.fileName != null 
												&& cacheItem.fileName.length() > 0
												&& new File(activity.cacheService.getFilePath(cacheItem.fileName))
														.exists();
									}
									if (isDownloadedFlag) {
										activity.cacheService.setItemFlag(uri, true);
									} else {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									needsUpdate = true;
								}
							}
						}
					}
				}
			}
			return needsUpdate;
		}
		
		@Override
		protected void onCancelled() {
		
		}
		
		@Override
		protected void onPostExecute(Boolean needsUpdate) {
			// Skipped when the task was cancelled, which happens when syncCache starts a newer
			// task or onStop tears it down. That way a stale result never refreshes the rows.
			if (!isCancelled() && needsUpdate && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored while the service is on some other list, so playback
			// started from another screen does not move these controls.
			if (!isPlaylistActive()) {
				return;
			}
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
				// name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					// A new track is loading: the service's title is shown, the pause button
					// appears, blinking stops and the time resets to 0:00.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if (indicatorBlinker != null && timeCurrentView != null) {
							indicatorBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						if (seekBar == null) {
							// The seek bar is looked up again, because onStop clears the cached
							// reference.
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						updatePlayPauseButtons(false);
						if (indicatorBlinker != null && timeCurrentView != null) {
							indicatorBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						// After a stop the title is blanked, unless it already shows the no_track
						// text, which is then kept.
						if (statusText != null 
								&& !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						// refreshPlayback restarts the one-second updater, which had stopped
						// re-posting while the service was not playing.
						refreshPlayback();
						updatePlayPauseButtons(true);
						if (indicatorBlinker != null && timeCurrentView != null) {
							indicatorBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (indicatorBlinker != null) {
							indicatorBlinker.start();
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so their per-track indicators follow
				// the player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, which the label shows as the
					// formatted zero time.
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no_track string. While the service is stopped,
				// any other text is replaced by "" unless the title currently shows no_track. For
				// example, stopped with the title showing a track name gives "", while a title of
				// no_track lets the new text through.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
			} else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				// The service's error message takes the title slot; a missing message leaves the
				// title unchanged.
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Hands a newly loaded list to the service without losing its place. In the callers shown, the
	 * playlist field already holds newPlaylist, so the first test compares the service's list with
	 * the new one. If they differ and do not match, the method returns and the service keeps its
	 * own list. With no service list, the new list is handed over directly.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Preserve the current track position.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 
							|| !AudioItem.areSame(servicePlaylist
									.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrackIndex = newPlaylist.indexOf(item);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);	
					}
				}
				// The new list takes over the service's live playback state before it is
				// installed.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}
	
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// samePlaylist is computed before the playlist field is replaced below, so it
				// compares the service's list with the playlist this activity held until now.
				// Moving it after the assignment would change the result.
				boolean samePlaylist = audioService != null 
						? audioService.getPlaylist() == null 
							|| audioService.getPlaylist().matches(playlist)
					: false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Read before the field is replaced below, so the new list inherits the old list's
				// shuffle mode, or the service's, or SEQUENTIAL. Repeat mode is reset to OFF.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist pl = Shoutcastradio_1608837247_843116d394_PlaylistManager.getSharedPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					// populateList installs the list in the adapter, restores the scroll position,
					// starts a cache sync and may auto-play. The freshly loaded list is then
					// written back to its file.
					populateList();
					savePlaylist();
					// If the service held no list or held the previous one, it is given the new
					// instance even when syncServicePlaylist has already installed it.
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					refreshPlayback();
					if (audioService != null) {
						if (isPlaylistActive()) {
							if (audioService.getState() == AudioService.PlaybackState.Paused) {
								if (indicatorBlinker != null) {
									indicatorBlinker.start();
								}
							}
						}
					}
				}
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved list was found, so the list is rebuilt from the resource arrays.
				// The result arrives later as PLAYLIST_EXPANDED.
				expandPlaylist();
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same adoption as for PLAYLIST_LOADED, except that nothing is saved here, since
				// the EXPAND request asks the manager to save, and playback is not refreshed. The
				// refresh progress is hidden even when no list came back.
				boolean samePlaylist = audioService != null 
						? audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)
					: false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist pl = Shoutcastradio_1608837247_843116d394_PlaylistManager.getSharedPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					populateList();
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				hideRefreshAction();
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// An unknown status name makes valueOf throw. Only ERROR_EXPANDING changes the
					// screen, by ending the refresh progress.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Gives "radio_event".
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608837247_843116d394_activity_title);
	}

	@Override
	protected final boolean checkAccess() {
		return accessChecker.isAllowed(this, "none");
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * A background of -1 leaves the controls strip as it is. The text color goes to
	 * applyToolbarColor, where -1 means that the theme's primary color is used.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int textColor) {
		if (backgroundColor != -1) {
			controlsBackgroundColor = backgroundColor;
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(controlsBackgroundColor);
			}
		}
		applyToolbarColor(textColor);
	}
	
	/**
	 * With -1, the color comes from the toolbar theme's primary color; if the theme attribute is
	 * absent, toolbarColor keeps its previous value. toolbarTextColor is derived as the theme's
	 * accent for that color. The buttons are tinted with SRC_IN, so only their shape takes the
	 * color, and the title and time text also use toolbarColor.
	 */
	private void applyToolbarColor(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				toolbarColor = color;
			}
		} else {
			toolbarColor = color; 
		}
		toolbarTextColor = toolbarColor;
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			toolbarTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), toolbarColor);
		}
		ImageView playButtonView = (ImageView) findViewById(R.id.play);
		if (playButtonView != null) {
			playButtonView.setColorFilter(toolbarColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButtonView = (ImageView) findViewById(R.id.pause);
		if (pauseButtonView != null) {
			pauseButtonView.setColorFilter(toolbarColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(toolbarColor);
		}
		TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setTextColor(toolbarColor);
		}
		ImageView stopButtonView = (ImageView) findViewById(R.id.stop);
		if (stopButtonView != null) {
			stopButtonView.setColorFilter(toolbarColor, android.graphics.PorterDuff.Mode.SRC_IN);			
		}
	}
	
	/**
	 * The pause button shows only while the service is playing this screen's list; in every other
	 * case the play button shows. For example, while the service plays another screen's list, the
	 * play button is visible here. Both buttons are looked up lazily because the controls come
	 * from a ViewStub.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False for null and for the URI whose last info request failed. Otherwise a network info
	 * request may be made.
	 */
	private boolean canShowSettingMessage(String message) {
		return message != null && !message.equals(lastBadHtml);
	}

	/**
	 * A single Toast is created and reused, so a new message replaces the text of the one on
	 * screen instead of queuing behind it. Null and empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The same listener receives both buttons; callers tell them apart by checking for
	 * BUTTON_POSITIVE. Dismissing the dialog by back or by touching outside goes to cancelListener
	 * instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608837247_843116d394_activity_title);
		// The controls are inflated from a ViewStub into radio_controls. With NO_ID the inflated
		// root keeps the id from its own layout. The button lookups that follow depend on this
		// inflation having happened.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// Assumed present in audio_main; no null check follows, unlike the other views.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (labelResId == -1) {
			labelResId = ThemeHelper.getThemeId(this);
		}
		boolean restoringTrackInfo;
		// The dialog counts as being restored when it was showing or when a fetch was in flight.
		// In that case the playlist is loaded with a maximum age of 0 instead of one day.
		if (bundle != null) {
			restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = bundle.getString("LastBad7Html");
			gettingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (gettingTrackItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		Intent intent = getIntent();
		// The launching intent is read only on a fresh start, so a rotation does not trigger the
		// auto-play again.
		if (intent != null && bundle == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		playFirstPending = false;
		// There are three start paths. With the manager idle and an expandable list, the saved
		// list is loaded, and a missing one is expanded through the PLAYLIST_NOT_LOADED broadcast.
		// With the manager idle and a fixed list, the list is built right here. With the manager
		// busy, the screen waits for its broadcasts and shows refresh progress while it expands.
		if (!Shoutcastradio_1608837247_843116d394_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608837247_843116d394_track_types,
					R.array.Shoutcastradio_1608837247_843116d394_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A fixed list is built synchronously from four parallel resource arrays of files,
				// titles, descriptions and types. It starts in the current shuffle mode with
				// repeat off.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1608837247_843116d394/radio_playlist_114";
				Playlist.PlaylistExpander tracksExpander = expander.addTracks(this,
						R.array.Shoutcastradio_1608837247_843116d394_track_files,
						R.array.Shoutcastradio_1608837247_843116d394_track_titles,
						R.array.Shoutcastradio_1608837247_843116d394_track_descriptions,
						R.array.Shoutcastradio_1608837247_843116d394_track_types);
				tracksExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				tracksExpander.shuffleMode = getShuffleMode();
				tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
				tracksExpander.ownerClassName = getClass().getName();
				playlist = tracksExpander.build();
				populateList();
			}
		} else {
			// On re-creation these flags come from the bundle instead, so they are recomputed only
			// on a fresh start.
			if (bundle == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1608837247_843116d394_track_types,
						R.array.Shoutcastradio_1608837247_843116d394_track_files);
			}
			if (Shoutcastradio_1608837247_843116d394_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			initialRotation = defaultDisplay.getRotation();
		}
		// -1 asks for the theme's toolbar color, since no explicit color has been applied yet.
		applyToolbarColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset. Both the OK button and
				// cancelling clear showingTrackInfo, so a later re-creation does not reopen the
				// dialog.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			case DIALOG_PROGRESS:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog stops the fetch and forgets the item.
						// removeDialog discards the dialog, so the next showDialog builds a new
						// one.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackItem = null;
							removeDialog(DIALOG_PROGRESS);
						}
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 
							? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted instead of being applied at once, so it runs
							// after the pending layout of the just-filled text. The saved offset
							// then lands where it was.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);	
								}
							});
							
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			// The progress dialog is where the fetch starts. A live item queries its stream for
			// statistics, unless its URI failed before, in which case the dialog opens at once
			// with empty info. Any other item reads tags, from the app's assets or from the remote
			// file, and the tags fill artist, album and year.
			if (gettingTrackItem != null) {
				final AudioItem item = gettingTrackItem;
				if (item.type.isLive()) {
					if (canShowSettingMessage(item.uri)) {
						gettingTrackItem = item;
						StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.ResultListener() {
							public void onResult(final ShoutcastInfo streamInfo) {
								startTrackInfoDialog(item, streamInfo, null);
							}

							public void onError(String uri, int code) {
								// The task follows an error with onResult(ShoutcastInfo.empty()).
								if (code == -3 || code == -1) {
									lastBadHtml = uri;
								}
							}
						});
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] {item.uri});
					} else {
						startTrackInfoDialog(item, ShoutcastInfo.empty(), null);
					}
				} else {
					gettingTrackItem = item;
					TrackInfoCallback streamInfoHandler = 
							new TrackInfoCallback() {
								public void onTrackInfo(final TrackInfo streamInfo) {
									// The file's tags, or none when it could not be read.
									startTrackInfoDialog(item, ShoutcastInfo.empty(), streamInfo);
								}
					};
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(streamInfoHandler);
						trackInfoTask = assetInfoTask;
						try {
							String uri = item.uri;
							String folder = (playlist != null) ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								// Asset paths are relative to the playlist's folder. For example,
								// folder "music" and uri "a.mp3" open "music/a.mp3"; a null or
								// empty folder leaves the uri as it is.
								uri = folder + '/' + uri;
							}
							assetInfoTask.execute(new AssetFileDescriptor[] {getAssets().openFd(uri)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										removeDialog(DIALOG_PROGRESS);
										startTrackInfoDialog(item, ShoutcastInfo.empty(), null);
									}
								});
							}
						}
					} else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(streamInfoHandler);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(new String[] {item.uri});
					}
				}
			} else if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						removeDialog(DIALOG_PROGRESS);
					}
				});
			}
		}
	}

	/**
	 * Clears the fetch state at once, so a later onSaveInstanceState no longer saves a pending
	 * fetch, then builds the dialog fields on the main thread and opens the info dialog. The info
	 * is compared by reference, so only the exact instance returned by empty() counts as no stream
	 * data. A non-empty song title is appended to the item title after two line separators.
	 */
	private void startTrackInfoDialog(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
		trackInfoTask = null;
		gettingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(DIALOG_PROGRESS);

					String shoutcastInfo = "";
					if (info != null && info != ShoutcastInfo.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						trackInfoTitle = info.getSongTitle().length() > 0
									? item.title + lineSeparator + lineSeparator + info.getSongTitle()
									: item.title;
						// Builds one text block of five lines: online or offline depending on
						// whether status is non-zero, then current and unique listeners, peak
						// listeners, maximum listeners and bitrate, joined with the platform line
						// separator.
						shoutcastInfo = getString(info.status != 0
									? R.string.metadata_status_online
									: R.string.metadata_status_offline)
									+ lineSeparator
									+ getString(R.string.metadata_current_listeners,
											info.currentListeners, info.uniqueListeners)
									+ lineSeparator
									+ getString(R.string.metadata_peak_listeners, info.peakListeners)
									+ lineSeparator
									+ getString(R.string.metadata_max_listeners, info.maxListeners)
									+ lineSeparator
									+ getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = shoutcastInfo;

					// Artist, album and year come from the file's tags; without tags they are blank
					// and those sections of the dialog stay hidden.
					trackInfoArtist = tags != null ? tags.artist : "";
					trackInfoAlbum = tags != null ? tags.album : "";
					trackInfoYear = tags != null ? tags.year : "";
					
					trackInfoDescription = item.description;
					// The scroll offset is reset, so a fresh dialog opens at the top; only a
					// restored dialog uses a saved offset.
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					canShowSettingMessage(item.uri);
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this screen's list to the service and starts it at the list's current
			// index, or 0 when there is no list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					startService(intent);
					getEventName();
					getString(R.string.Shoutcastradio_1608837247_843116d394_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// isPlaylistActive also guarantees that audioService is non-null. When the service
				// is on another list, only the local index moves and the rows are redrawn, and
				// nothing is played.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE; any other mode
				// also switches to SEQUENTIAL.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to
				// OFF, and toasts the new mode each time.
				Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The fetch item is stored only while a fetch is pending, and onCreate treats its presence
		// as a dialog to restore.
		if (gettingTrackItem != null) {
			bundle.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is up. Otherwise the
		// key is omitted and the restore defaults it to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onPause() {
		super.onPause();
		// The top visible row and the playback position are saved each time the screen leaves the
		// foreground.
		saveListPosition();
		retainingInstance = false;
	}

    @Override
    protected void onRestart() {
        super.onRestart();
		// A fixed list needs no reloading. For an expandable one, the manager's stored status
		// decides: EXPANDED expands again, SAVED reloads with a one-day maximum age, and any other
		// status does nothing.
		if (playlistExpandable) {
        	AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608837247_843116d394_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
    }

    private void restoreListPosition() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			// Defaults to row 0 when no position has been saved.
			int trackNumber = settings.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(trackNumber);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			// Stores the first completely visible row, or 0 when none is fully visible. With a
			// list it also stores the playback state name and the current index. commit writes
			// synchronously before returning.
			int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstPosition == RecyclerView.NO_POSITION) {
				firstPosition = 0;
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstPosition);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The gate used throughout: true only when the service is bound, a list exists, and the
	 * service's list matches it.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	@Override
	public void onStart() {
        super.onStart();
      	playerMode = PodcastPreferences.getPlayerType(this);
		// Binding uses the START action with a player-type extra. The connection callback then
		// finishes the playlist handoff.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound) {
			// cacheBound records bindService's return value, true when the binding was started.
			// cacheConnection then merges and syncs the cache once it connects.
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only if onStop has nulled it since the last start, so a
		// repeated onStart cannot register a second copy.
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
           		broadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);	
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
           		broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		// Uses any service reference kept from an earlier binding, since the new connection may
		// not have arrived yet.
		refreshPlayback();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// An expandable list is saved unless the manager is already saving it.
			if (!Shoutcastradio_1608837247_843116d394_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// The audio connection is unbound even when only the bind request was made and the
		// callback had not yet arrived.
		if (serviceBound || bindRequested) {
    		unbindService(audioConnection);
    		serviceBound = false;
    		bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// The cached title view and seek bar are dropped, so the next use looks them up again. A
		// null title view also makes refreshPlayback rewrite the title.
		trackTitleView = null;
        seekBar = null;
		hideRefreshAction();
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		int resId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: 
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION: 
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM: 
				resId = R.string.alarm_sound;
				break;
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is either pinned to the action bar with its icon or removed from the
		// menu.
		if (showShareAction) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        		if (shareItem != null) {
        			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        			shareItem.setIcon(R.drawable.ic_share_black_24dp);
        		}
	        }
		} else {
           menu.removeItem(R.id.share);
		}

		// refreshItem is kept only when a refresh action applies. A progress request that arrived
		// before the menu existed is replayed here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);	
		}

        return super.createOptionsMenu(inflater, menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Shoutcastradio_1608837247_843116d394_activity_title);
				handled = true;
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			}
			// Prefers the service's now-playing text when it has a track, treating the no_track
			// text as empty. The URI of a remote current item is appended. Without a service
			// track, the text is built from the list's current item, and an empty result falls
			// back to listening_to with the app name.
			case R.id.share: {
				// Get text describing what we're playing
				String nowPlayingText = "";
				if (audioService != null && audioService.hasTrack()) {
					nowPlayingText = audioService.getNowPlayingText();
					if (nowPlayingText == null || nowPlayingText.length() <= 0 
							|| nowPlayingText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					} else {
						nowPlayingText = getString(R.string.listening_to,
								nowPlayingText);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (currentItem.isRemote()) {
							if (nowPlayingText.length() > 0) {
								nowPlayingText += ' ';
							}
							nowPlayingText += currentItem.uri;
						}
					}
				} else if (playlist != null) {
					if (playlist.getCurrentIndex() != -1) {
						AudioItem currentItem = playlist.getCurrentItem();
						nowPlayingText = buildNowPlayingText(currentItem);
					}
				}
				if (nowPlayingText.length() == 0) {
					String title = ThemeHelper.getAppName(this, labelResId);
					nowPlayingText = getString(R.string.listening_to, title);
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
				startActivity(shareIntent);
				handled = true;
				break;
			}
			// The two shuffle cases leave handled false, so super.onOptionsItemSelected also
			// receives them.
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, 
							Shoutcastradio_1608837247_843116d394.this, audioService.getClass()));
				}
				handled = true;
				break;
			}
		}
		return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending info fetch so its callbacks find no activity state to fill. The
        // service reference is dropped and blinking stops before the base class tears down.
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (indicatorBlinker != null) {
        	indicatorBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The menu item's id carries the track index and its group id selects the action. Groups 1
    	// to 3 go straight to the storage prompt when system settings are already writable, and
    	// otherwise to the write-settings screen first. An id of -1 and unknown groups go to the
    	// base class.
    	int id = item.getItemId();
    	if (id != -1) {
	    	int groupId = item.getGroupId();
	    	switch (groupId) {
				case 1: {
					// Ringtone
					if (showRingtoneOption) {
						if (canWriteSettings()) {
							requestStoragePermission(PERMISSION_REQUEST_TO_SET_RINGTONE, id);
						} else {
							requestWriteSettingsPermission(PERMISSION_REQUEST_TO_SET_RINGTONE, id);
						}
					}
					break;
				}
				case 2: {
					// Notification
					if (showNotificationOption) {
						if (canWriteSettings()) {
							requestStoragePermission(PERMISSION_REQUEST_TO_SET_NOTIFICATION_SOUND, id);
						} else {
							requestWriteSettingsPermission(PERMISSION_REQUEST_TO_SET_NOTIFICATION_SOUND, id);
						}
					}
					break;
				}
				case 3: {
					// Alarm
					if (showAlarmOption) {
						if (canWriteSettings()) {
							requestStoragePermission(PERMISSION_REQUEST_TO_SET_ALARM_SOUND, id);
						} else {
							requestWriteSettingsPermission(PERMISSION_REQUEST_TO_SET_ALARM_SOUND, id);
						}
					}
					break;
				}
				case 4: {
					if (showContextShareOption) {
						Intent shareIntent = null;
						if (playlist != null) {
							// The share text is built from the chosen row rather than the playing
							// track. An empty result falls back to listening_to with the app name.
							AudioItem track = playlist.getItem(id);
							if (track != null) {
								String nowPlayingText = buildNowPlayingText(track);
								if (nowPlayingText.length() == 0) {
									String title = ThemeHelper.getAppName(this, labelResId);
									nowPlayingText = getString(R.string.listening_to, title);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);	
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(id);
						if (trackItem != null) {
							// Sets the item to fetch before showing the progress dialog, because
							// onPrepareDialog starts the fetch from it.
							gettingTrackItem = trackItem;
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(id);
						boolean downloadable = trackItem != null && trackItem.isDownloadable();
						if (downloadable && !trackItem.type.isLive()) {
							// Download-then-play. A PLAY intent for this track and list, together
							// with a pending intent that reloads the saved playlist file, is
							// wrapped in a PendingIntent and given to the cache service, or to a
							// DOWNLOAD start with AUTOPLAY when the cache service is not bound.
							// The two PendingIntents get separate request codes from
							// RequestCodes.next().
							int requestCode = RequestCodes.next();
							Playlist currentPlaylist = playlist;
							String cacheKey = trackItem.uri;
							String title = trackItem.title;
							Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
									null, this, AudioService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", id);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
							if (currentPlaylist != null) {
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
							}
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
									Shoutcastradio_1608837247_843116d394_PlaylistManager.getKeyPrefix());
							if (title != null && !title.isEmpty()) {
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
							}
							Intent loadPlaylistIntent = Shoutcastradio_1608837247_843116d394_PlaylistManager.createLoadIntent(this,
									"Shoutcastradio_1608837247_843116d394_playlist.json");
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
							PendingIntent pendingIntent = 
									PendingIntent.getService(this, 
											requestCode, intent, 0);
							if (pendingIntent != null) {
								if (cacheService != null) {
									cacheService.enqueueDownload(cacheKey, false, true,
											pendingIntent);
								} else {
									Intent downloadIntent = 
											new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
													null, getApplicationContext(),
													AudioCacheService.class);
									downloadIntent.putExtra(
											"com.solromex.bible.louis.segond1910.extra.FROM_URI", 
											cacheKey);
									downloadIntent.putExtra(
											"com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
									downloadIntent.putExtra(
											"com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", 
											pendingIntent);
									startService(downloadIntent);
								}
								getEventName();
								getString(R.string.Shoutcastradio_1608837247_843116d394_activity_title);
							} else {
								Toast.makeText(this, 
										R.string.error_unable_to_start_audio_service, 
										Toast.LENGTH_LONG).show();									
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(id);
						// Download only, with no autoplay. Live and non-downloadable items are
						// ignored, and the request goes through the bound cache service when there
						// is one and a DOWNLOAD start otherwise.
						boolean downloadable = trackItem != null && trackItem.isDownloadable();
						if (downloadable && !trackItem.type.isLive()) {
							if (cacheService == null) {
								Intent intent = 
										new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(),
												AudioCacheService.class);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", 
										trackItem.uri);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", 
										false);
								startService(intent);
							} else {
								cacheService.download(trackItem.uri);
							}
						}
					}
					break;
				}
				case 13: {
					// Cancelling a download needs the bound cache service; without it, nothing
					// happens.
					if (playlist != null && cacheService != null) {
						AudioItem trackItem = playlist.getItem(id);
						if (trackItem != null) {
							cacheService.cancelDownload(trackItem.uri);
						}
					}
					break;
				}
				case 14:
				case 15: {
					playTrackAt(id);
					getEventName();
					getString(R.string.Shoutcastradio_1608837247_843116d394_activity_title);
					break;
				}
				case 16: {
					if (audioService != null) {
						if (playlist != null) {
							boolean playingPlaylist = 
										playlist.matches(audioService.getPlaylist());
							// Pause and stop from a row act only when that row is the current
							// track of the list the service is playing. For any other row they do
							// nothing.
							if (playingPlaylist &&
									playlist.isCurrentIndex(id)) {
								audioService.playerType = 3;
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getPauseAction(),
										null, Shoutcastradio_1608837247_843116d394.this,
										audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				}
				case 17: {
					if (audioService != null) {
						if (playlist != null) {
							boolean playingPlaylist = 
										playlist.matches(audioService.getPlaylist());
							if (playingPlaylist &&
									playlist.isCurrentIndex(id)) {
								audioService.playerType = 3;
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getStopAction(),
										null, Shoutcastradio_1608837247_843116d394.this,
										audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				}
				case 18: {
					if (audioService != null) {
						if (playlist != null) {
							boolean updateList = false;
							boolean playingPlaylist = 
										playlist.matches(audioService.getPlaylist());
							// For the current track of the active list, the service's position is
							// reset as well as the cached progress. For any other row, only the
							// cached progress is set to 0, which requires a bound cache service.
							if (playingPlaylist &&
									playlist.isCurrentIndex(id)) {
								audioService.playerType = 3;
								audioService.setAutoPlay(false);
								audioService.resetPosition();
								if (cacheService != null) {
									cacheService.setProgress(
											playlist.getUri(id), 0);
								}
								updateList = true;
							} else {
								if (cacheService != null) {
									cacheService.setProgress(
											playlist.getUri(id), 0);
									updateList = true;
								}
							}
							if (updateList) {
								RecyclerView.Adapter adapter = recyclerView.getAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				}
				case 19: {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(id);
						if (trackItem != null) {
							// Without a bound cache service the delete is sent as a DELETE action
							// carrying the URI.
							if (cacheService == null) {
								Intent intent = 
										new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
												null, getApplicationContext(),
												AudioCacheService.class);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", 
										trackItem.uri);
								startService(intent);
							} else {
								cacheService.deleteCachedFile(trackItem.uri);
							}
						}
					}
					break;
				}
				default: {
            		return super.onContextItemSelected(item);	
				}
			}
    	} else {
    		return super.onContextItemSelected(item);
    	}
    	return true;
    }

    @Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
    	// Builds the row menu only for a valid index. The group ids used here, 6 for info and 1 to
    	// 4 for the sounds and share, are the ones onContextItemSelected switches on. The ringtone
    	// entry also requires telephony.
    	if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (showRingtoneOption) {
				if (hasTelephony()) {
					menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (showNotificationOption) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showContextShareOption) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	   // Only the first grant result is checked. Whatever the outcome, the pending request is
	   // cleared after the switch.
	   switch (requestCode) {
	   		case PERMISSION_REQUEST_TO_SET_RINGTONE: {
	   			if (grantResults.length > 0
	                   && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	   				setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
	           	}
	           	break;
	   		}
	   		case PERMISSION_REQUEST_TO_SET_NOTIFICATION_SOUND: {
	           	if (grantResults.length > 0
	                   && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	           		setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
	           	}
	           	break;
	   		}
	   		case PERMISSION_REQUEST_TO_SET_ALARM_SOUND: {
	           	if (grantResults.length > 0
	                   && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	           		setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
	           	}
	           	break;
	   		}
	   		default: {
	   			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	   		}
	   }
	   permissionRequestCode = -1;
	   pendingTrackIndex = -1;
   }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Coming back from the write-settings screen, the flow moves on to the storage prompt
			// only if writing is now allowed and a request is still pending; otherwise the request
			// is dropped.
			case PERMISSION_REQUEST_TO_WRITE_SYSTEM_SETTINGS: {
				if (canWriteSettings()) {
					if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
						requestStoragePermission(permissionRequestCode, pendingTrackIndex);
					}
				} else {
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
				}
				break;
			}
		}
    	super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestStoragePermission(int request, int index) {
		// The request is stored first, because the rationale dialog, the system prompt and the
		// result callback all finish later and read it back.
		permissionRequestCode = request;
		pendingTrackIndex = index;
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            	showConfirmDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							switch (id) {
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat.requestPermissions(Shoutcastradio_1608837247_843116d394.this,
										new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
									break;
								}
								default: {
									permissionRequestCode = -1;
									pendingTrackIndex = -1;
									break;
								}
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
						}
					});
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
		} else {
			// With the permission already held, the sound is set at once and the pending request
			// is cleared here, since no result callback will arrive.
			switch (request) {
				case PERMISSION_REQUEST_TO_SET_RINGTONE: {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case PERMISSION_REQUEST_TO_SET_NOTIFICATION_SOUND: {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case PERMISSION_REQUEST_TO_SET_ALARM_SOUND: {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
					break;
				}
			}
			permissionRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	private void requestWriteSettingsPermission(int request, int index) {
		permissionRequestCode = request;
		pendingTrackIndex = index;
		// Confirming opens the system write-settings screen for this package. Declining or
		// cancelling drops the pending request.
		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					switch (id) {
						case DialogInterface.BUTTON_POSITIVE: {
	    					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
	    					intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
	    					startActivityForResult(intent, PERMISSION_REQUEST_TO_WRITE_SYSTEM_SETTINGS);
							break;
						}
						default: {
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
				}
			});
	}

	private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837247_843116d394.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837247_843116d394_PlaylistManager.class);
        // Puts an empty list template, carrying the screen's name, shuffle mode and repeat off, in
        // the shared slot. The intent carries the resource array ids that the manager expands it
        // from, and asks the manager to save the result. Progress stays up until an EXPANDED or
        // ERROR_EXPANDING broadcast arrives.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1608837247_843116d394/radio_playlist_114";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608837247_843116d394_PlaylistManager.setSharedPlaylist(expander.build());
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1608837247_843116d394_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1608837247_843116d394_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1608837247_843116d394_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1608837247_843116d394_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
        		"Shoutcastradio_1608837247_843116d394_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
	}

	private void showRefreshAction() {
		// Before the options menu exists, the request is only remembered; onCreateOptionsMenu
		// replays it.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	@Override
	public final void onTrackClick(int trackNumber) {
        // A negative index comes back when a click has no valid row, and it is ignored.
        if (trackNumber < 0) {
            return;
        }
    	playTrackAt(trackNumber);
        getEventName();
	    getString(R.string.Shoutcastradio_1608837247_843116d394_activity_title);
	}
	
	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheTask != null) {
			// The previous task is cancelled, so only the newest result can refresh the rows.
			cacheTask.cancel(true);
		}
		cacheTask = new CacheSyncTask();
		cacheTask.activity = this;
		cacheTask.execute();
	}

    private void populateList() {
    	if (recyclerView == null) {
    		return;
    	}
    	// The adapter is created once and later given new lists through setPlaylist. The list
    	// scroll position, cache sync and auto-play then follow.
    	if (recyclerView.getAdapter() == null) {
    		// Create the adapter/backend data
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_shoutcastradio_1608837247_843116d394));
    	} else {
    		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    		if (adapter != null) {
    			adapter.setPlaylist(playlist);
    		}
    	}
    	restoreListPosition();
    	syncCache();
    	if (playlist != null && audioService != null) {
			// Both branches play only when the service is stopped, or paused on a different list.
			// The request is consumed either way.
			if (autoPlayTrack >= 0) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() 
						|| (audioService.isPaused() && !sameList)) {
					playTrackAt(autoPlayTrack);	
				}
				autoPlayTrack = -1;
				playFirstPending = false;
			} else if (playFirstPending) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() 
						|| (audioService.isPaused() && !sameList)) {
					playTrackAt(0);
				}
				playFirstPending = false;
			}
		}
	}

    private SharedPreferences getAppPrefs() {
    	return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
	}

    private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		// Falls back in order: the list's mode, then the service's, then SEQUENTIAL.
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;	
	}
	
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
    	// The mode is set on both this list and the service's list, then saved under
    	// "PLAYLIST_MODE". Menu callers pass a null message, so only the shuffle indicator shows a
    	// toast.
    	if (playlist != null) {
    		playlist.shuffleMode = shuffleMode;
	    }
	    Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
	    if (servicePlaylist != null) {
	    	servicePlaylist.shuffleMode = shuffleMode;
	    }
		SharedPreferences settings = getAppPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);			
		}
    }
    
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
	    // The service gets the mode through its setter, and this list directly. The mode is saved
	    // under "REPEAT_MODE", although PlaylistManagerReceiver resets repeat to OFF on each load.
	    if (audioService != null) {
	    	audioService.setRepeatMode(repeatMode);
	    }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
		SharedPreferences settings = getAppPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);			
		}
    }
    
	private void setAsSound(int index, int type) {
		// The checks run in order: mounted storage, a list, a valid index, not a live stream, and
		// telephony for the ringtone type. The first that fails shows its own toast. The item, the
		// list folder and the type go to SetRingtoneService.
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.type.isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
										Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
		
						startService(intent);	
					} else {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void setTimeText(String timeText) {
		// The time label is looked up lazily, because the controls come from a ViewStub.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
	
	private void setTrackTitle(String trackTitle) {
		// statusText is recorded even when no title view exists. It is saved in the bundle and
		// checked by the Stopped and NOW_PLAYING_TEXT_CHANGED handlers.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

}
