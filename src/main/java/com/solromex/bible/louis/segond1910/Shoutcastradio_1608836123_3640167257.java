/*
 * Shows a radio playlist, built from resource arrays, as a RecyclerView list with play, pause and
 * stop controls, and drives playback by sending intents to a bound AudioService. onCreate either
 * builds the list directly or asks the playlist manager service to load or expand a saved JSON
 * copy; that result comes back as a local broadcast, which PlaylistManagerReceiver hands to
 * setupAdapter. onStart binds the audio and cache services and registers three local receivers,
 * and onStop unbinds and unregisters them again. The service connections, the receivers and
 * CacheSyncTask share the fields currentPlaylist, audioService and audioCacheService, and most
 * player UI updates happen only while isPlayingThisPlaylist holds. Ringtone, notification and
 * alarm options pass through a write-settings check and a storage-permission check before
 * SetRingtoneService is started.
 */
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
import android.graphics.PorterDuff;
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

public class Shoutcastradio_1608836123_3640167257 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share actions use it
	 * to look up the app name when there is no track text.
	 */
	int themeId = -1;

  	/**
  	 * A partner colour of -1 means none, so the controls' background is left alone. The app bar
  	 * colour always goes to applyThemeColor, where -1 instead means derive the colour from the
  	 * toolbar theme.
  	 */
  	@Override
  	protected final void applyColors(int partnerAppThemeColor, int appBarThemeColor) {
    	if (partnerAppThemeColor != -1) {
      		layoutColor = partnerAppThemeColor;
      		LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
      		if (musicControls != null) {
        		musicControls.setBackgroundColor(layoutColor);
      		}
    	}
    	applyThemeColor(appBarThemeColor);
  	}


	/**
	 * Background colour of the music_controls row, set only from a partner theme colour.
	 */
	private int layoutColor;

	private AudioService audioService;

	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
	/**
	 * Runs each time the audio service binding completes, including after every onStart. It adopts
	 * or seeds the service's playlist and then handles any one-shot auto-play request.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// Later steps test audioService for null before they use it, so a failed lookup leaves
			// the connection a no-op apart from audioBound.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

			audioBound = true;
			// refreshPlayback checks for a null service itself, so it is called before the null
			// test below.
			refreshPlayback();
			if (audioService != null) {
				// onStop stops the blink and makes the time visible, so a paused player has to
				// restart the blink after each reconnect.
				if (isPlayingThisPlaylist()) {
					if (audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			}

			if (currentPlaylist != null) {
				if (audioService != null) {
					Playlist audioPlaylist = audioService.getPlaylist();
					// The service holds no tracks, so it is given this list without auto-play; a
					// later press on play then starts this playlist.
					if (audioPlaylist == null || audioPlaylist.size() == 0) {
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
					} else {
						// The service already holds an equal playlist. The activity switches to
						// the service's own instance so the adapter shows its live current index
						// and state instead of a stale copy.
						if (currentPlaylist.matches(audioPlaylist)) {
							currentPlaylist = audioPlaylist;
							audioService.playerType = 3;
							audioService.setAutoPlay(false);

							PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
							if (adapter != null) {
								adapter.setPlaylist(currentPlaylist);
							}
						}
					}
					// autoPlayTrack comes from the launching intent. The track starts only if the
					// service is stopped, or paused on a different playlist, so playback that is
					// already running is never interrupted. Example: autoPlayTrack 2 with the
					// service paused on another list calls playTrack(2); with this list paused,
					// nothing happens. Both flags are then cleared so a reconnect does not replay.
					if (autoPlayTrack >= 0) {
						boolean isPlaying = currentPlaylist.matches(audioService.getPlaylist());
						if (audioService.isStopped() || (audioService.isPaused() && !isPlaying))
							playTrack(autoPlayTrack);
						autoPlayTrack = -1;
						autoPlay = false;
					} else {
						// Requests playback from the first row once, then clears the flag.
						if (autoPlay) {
							playTrack(0);
							autoPlay = false;
						}
					}
				}
			}
		}

	    // Only the flag is cleared; audioService keeps its last reference until onDestroy.
	    @Override
	    public final void onServiceDisconnected(ComponentName className)
	    {
		    audioBound = false;
	    }
	};
	/**
	 * True from onServiceConnected until onServiceDisconnected or onStop; playTrack uses it to
	 * choose between binding and just refreshing.
	 */
	private boolean audioBound = false;

	private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * On connect, selects the shared cache file audio_cache.dat, merges in and deletes the cache
     * file named after this activity class, and only then reconciles the rows with syncCache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // cacheBound was already set from the bindService result in onStart; it is set again
            // here once the service is actually available.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();

            cacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836123_3640167257_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            cacheBound = false;
            adapterSettings = null;
        }
    };

    /**
     * Reconciles each row's cache record with the files on disk and with the player's state, off
     * the main thread. activity must be assigned before execute, as syncCache does. doInBackground
     * reports whether any record changed, and onPostExecute redraws the list only in that case.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1608836123_3640167257 activity;

        /**
         * Runs on a background thread. The playlist and service are read into locals once, so the
         * whole pass works on one playlist even if the main thread replaces the fields meanwhile.
         */
        @Override
		protected final Object doInBackground(Object[] params)
        {
            boolean updated = false;
            Playlist playlist = activity.currentPlaylist;
            AudioService audioService = activity.audioService;

            if (playlist != null && activity.audioCacheService != null) {

				// Both preferences are read once per pass. When cache files are not kept, every
				// pinned or downloaded record is treated as invalid below.
				boolean keepCacheFiles = CachePreferences.isCacheEnabled();
				boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

				if (audioService != null) {
                    // Local flag that shadows the field name: true when the service holds a
                    // playlist matching this one. When it is false, now is the empty item, so
                    // isSameAs matches no row and no row is treated as current.
                    boolean currentPlaylist = playlist.matches(audioService.getPlaylist());
                    AudioItem now = (currentPlaylist
                            ? audioService.getCurrentItem() : AudioItem.empty());

                    int trackCount = playlist.size();
                    // isCancelled is checked each iteration, so a newer syncCache call or onStop
                    // stops the pass between rows.
                    for (int i=0; (i < trackCount) && (!isCancelled()); i++) {
                        AudioItem item = playlist.getItem(i);
						if (item != null) {

							String fromUri = item.uri;
							boolean isCurrent = item.isSameAs(now);

							// Only rows that have a downloaded cache record are validated; other
							// rows skip straight to the playing-state update below.
							if (activity.audioCacheService.isDownloaded(fromUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
								// A pinned record stays pinned only if cache files are kept and
								// its file name is non-empty and exists on disk. Otherwise the pin
								// is removed. Example: caching turned off leaves isValid false, so
								// every pinned row is unpinned and updated becomes true.
								if (cacheItem.pinned) {
									// the cached file only counts when cache files are kept and it still exists
									boolean isValid = false;
									if (keepCacheFiles) {
										if (activity.audioCacheService != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												File file = new File(
														activity.audioCacheService.getFilePath(cacheItem.fileName));
												if (file.exists())
													isValid = true;
												else
													isValid = false;
											} else {
												isValid = false;
											}
										}
										else {
											isValid = false;
										}
									}
									if (!isValid) {
										activity.audioCacheService.setItemFlag(fromUri, false);
										updated = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isValid = false;
									if (keepCacheFiles) {
										if (activity.audioCacheService != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
												if (file.exists())
													isValid = true;
												else
													isValid = false;
											} else {
												isValid = false;
											}
										} else {
											isValid = false;
										}

									}
									if (isValid) {
										activity.audioCacheService.setItemFlag(fromUri, true);
									} else {
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
									}
									updated = true;
								}

								// The state is taken from the record fetched before the changes
								// above.
								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued records are sent for download only when auto-download is
								// on and the item is downloadable and not a live stream.
								if (autoDownload) {
									if (cacheState == CacheItem.CacheState.QUEUED) {
										if (item.isDownloadable() && !item.type.isLive()) {
											activity.audioCacheService.download(item.uri);
										}
									}
								}

								// A row still marked as playing or streaming that is not the
								// service's current item of this playlist is set to STOPPED, which
								// clears an indicator left over from earlier playback.
								if (cacheState == CacheItem.CacheState.PLAYING
										|| cacheState == CacheItem.CacheState.STREAMING) {
									if (!currentPlaylist || !isCurrent) {
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.STOPPED);
										updated = true;
									}
								}
							}

							// The service's current row mirrors the player: STREAMING or PLAYING
							// while it plays, PAUSED while it is paused. A stopped player leaves
							// the record as it is.
							if (isCurrent && currentPlaylist) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.PLAYING);
									}
									updated = true;
								} else if (audioService.isPaused()) {
									activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.PAUSED);
									updated = true;
								}
							}
						}
                    }
                } else {
					// Without a bound audio service, only the files are validated; playing-state
					// markers are left untouched.
					boolean cacheUpdated = false;
					int trackCount = playlist.size();
					for (int i=0; (i < trackCount) && (!isCancelled()); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String fromUri = item.uri;
							if (activity.audioCacheService.isDownloaded(fromUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
								if (cacheItem.pinned) {
									boolean isValid = false;
									if (keepCacheFiles) {
										if (activity.audioCacheService != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
												if (file.exists()) {
													isValid = true;
												} else {
													isValid = false;
												}
											} else {
												isValid = false;
											}
										}
										else {
											isValid = false;
										}
									}
                                    if (!isValid) {
                                        activity.audioCacheService.setItemFlag(fromUri, false);
										cacheUpdated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isValid = false;
									if (keepCacheFiles) {
										if (activity.audioCacheService != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
												if (file.exists()) {
													isValid = true;
												} else {
													isValid = false;
												}
											} else {
												isValid = false;
											}
										}
									}
									if (isValid) {
										activity.audioCacheService.setItemFlag(fromUri, true);
									}
                                    else {
                                        activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
									}
									cacheUpdated = true;
								}
							}
						}
					}
					if (cacheUpdated) {
						updated = true;
					}
				}
            } else if (activity.currentPlaylist != null) {
                if (activity.audioCacheService != null) {

                }
            }
            // Autoboxed to Boolean; onPostExecute unboxes it.
            return updated;
        }

		@Override
		protected final void onPostExecute(final Object result)
		{
			// doInBackground returns a boolean on every path, so this cast holds.
			boolean updated = (boolean) result;

            // A cancelled pass does not redraw, because a newer pass or onStop has replaced it.
            if (!isCancelled()) {
                if (updated) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
		}

		@Override
		protected final void onCancelled()
		{
		}
    }
    /**
     * At most one pass is tracked: syncCache cancels the previous task before starting another,
     * and onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;

	private CacheSession adapterSettings;

	private TextView timeView;

	private TextView trackTitleView;
	/**
	 * Flipped on each blink tick; which value comes first depends only on its state when the timer
	 * starts.
	 */
	private boolean blinkVisible = false;

	private final Handler handler = new Handler();
    /**
     * Hides and shows the time text in turn to signal a paused player. It is started on Paused,
     * and it is stopped, with the view forced visible, on every other state and in onStop.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run()
		{
			if (timeView != null) {
				timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
    });
	/**
	 * Updates the seek bar and the time text once per second. It reposts itself only while the
	 * service reports playing, so it ends on its own after a pause or stop; refreshPlayback and
	 * the Playing broadcast start it again. A position of -1 shows 0:00.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run()
		{
			if (audioService != null) {
				if (seekBar != null) {
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(pos);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {

						seekBar.postDelayed(this, 1000);
					}
				} else {
					int pos = audioService.getPosition();
					if (pos != -1) {
						setTimeText(TimeFormatter.format(pos));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeView.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	/**
	 * Looks the view up on first use and keeps it; if the layout has no such view the text is
	 * silently dropped.
	 */
	private void setTimeText(String text) {
		if (timeView == null) {
			timeView = (TextView)findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, because onSaveInstanceState saves it
	 * and the audio receiver compares against it.
	 */
	private void setTrackTitle(String text) {
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Updates the controls only while the service holds this playlist. The position is shown at
	 * once, and the per-second ticker is restarted while playing.
	 */
	private void refreshPlayback() {
		if (audioService != null)
		{
			if (isPlayingThisPlaylist()) {
				if (audioService.hasTrack()) {
					// trackTitleView is null only before the first lookup or after playTrack or
					// onStop cleared it, so the title is rewritten from the service just then;
					// setTrackTitle caches the view again.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						setTimeText(TimeFormatter.format(pos));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
                        if (timeView != null) {
							// Removing the callback first keeps a single ticker, even when this
							// runs on every state broadcast.
							timeView.removeCallbacks(progressRunnable);
							timeView.postDelayed(progressRunnable, 1000);
                        }
					}
				} else {
					setTimeText("0:00");
				}
				setPlayingState(audioService.isPlaying());
			}
		}
	}

	private String statusText;

	/**
	 * Shows exactly one of play and pause. Playback of some other playlist counts as not playing
	 * here, so this list still offers its play button.
	 */
	private void setPlayingState(boolean isPlaying) {
		boolean isTargetPlaying = (isPlaying && isPlayingThisPlaylist());

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {

			if (isTargetPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {

			if (isTargetPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses matches rather than identity, so a reloaded copy of the same playlist still counts. It
	 * is false when either the service or the list is missing.
	 */
	private boolean isPlayingThisPlaylist() {
		if (audioService != null && currentPlaylist != null) {
			return (currentPlaylist.matches(audioService.getPlaylist()));
		}
		return false;
	}

	/**
	 * Holds the first argument of the last stream-info error reported with code -3 or -1. It is
	 * written from the StreamInfoTask listener, hence volatile.
	 */
	private volatile String lastBadHtml;
	/**
	 * True for any non-null value different from the stored one. Example: after a failure stored
	 * for URI A, asking again for A returns false, so onPrepareDialog shows empty stream info
	 * instead of fetching again.
	 */
	private boolean isNewBadHtml(String html) {
		return (html != null && !html.equals(lastBadHtml));
	}


	/**
	 * Dialog contents live in fields so onPrepareDialog can redraw the info dialog and
	 * onSaveInstanceState and onCreate can carry them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	boolean showingTrackInfo;

	/**
	 * True when the playlist is produced by the playlist manager service; onStop then saves it and
	 * onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	private Playlist currentPlaylist;
	private boolean autoPlay;
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private MenuItem refreshItem;
	/**
	 * A progress request that arrived before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressPending;

	/**
	 * Keeps the refresh menu item; without it onCreateOptionsMenu removes the item.
	 */
	private boolean needRefresh;

	/**
	 * The sound type (1 ringtone, 2 notification, 3 alarm) and row that wait across the settings
	 * and permission dialogs, or -1 for none. pendingType also serves as the permission request
	 * code.
	 */
	private int pendingType = -1;
	private int pendingTrackIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * Initial tint values; applyThemeColor replaces controlColor and secondaryColor.
	 */
	private int controlColor = -536870913;
	private int secondaryColor = -536870913;

	/**
	 * Before Android M, writing system settings needs no runtime grant, so it is reported as
	 * allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * A missing TelephonyManager is treated as a phone. PHONE_TYPE_NONE means no phone radio, and
	 * setAsSound and the context menu then refuse the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null) {
			return true;
		} else {
			int phoneType = manager.getPhoneType();
			return (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; read-only or absent storage is treated as no storage.
	 */
	private static boolean hasExternalStorage() {
		String externalStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(externalStorageState);
	}

	/**
	 * Checks run in a fixed order (storage, playlist, valid row, not live, telephony for
	 * ringtones), and each failure shows a toast and returns. On success the item, its folder and
	 * the type go to SetRingtoneService.
	 */
	private void setAsSound(int index, int type) {

		if (!hasExternalStorage()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (currentPlaylist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

        AudioItem item = null;
        if (currentPlaylist.isValidIndex(index)) {
            item = currentPlaylist.getItem(index);
        }
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.type.isLive()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		// Only the ringtone type needs telephony; notification and alarm sounds are allowed on any
		// device.
		if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
		intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}

	/**
	 * Accepts only the three RingtoneManager types and throws IllegalArgumentException for
	 * anything else, so callers must pass one of them.
	 */
	private String getTypeName(int type) {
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
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * Row index from the launching intent's AutoPlayTrack extra, or -1; it is consumed once by the
	 * audio connection or by setupAdapter.
	 */
	private int autoPlayTrack = -1;

	private void syncCache() {
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheSyncTask != null) {
			// cancel(true) also interrupts the old pass, so only the newest pass updates the list.
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	/**
	 * Defaults to row 0 when nothing was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when there is none (RecyclerView.NO_POSITION), plus
	 * the playlist's state name and current index. commit writes synchronously, so the values are
	 * stored before onPause returns.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (currentPlaylist != null) {
						editor.putString("playerState", currentPlaylist.playbackState.name());
						editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The playlist goes through the manager's static setter; the intent carries only the action
	 * and the target file name.
	 */
	private void saveCurrentPlaylist() {
		Intent saveIntent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.action.SAVE",
				null,
				this,
				Shoutcastradio_1608836123_3640167257_PlaylistManager.class);
		saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608836123_3640167257_playlist.json");
		Shoutcastradio_1608836123_3640167257_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(saveIntent);
	}

	/**
	 * A single Toast is reused, so quick repeated toggles replace its text instead of queueing
	 * several toasts. Null or empty messages are ignored.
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
	 * A colour of -1 means take the primary colour of the toolbar theme; if the theme attribute is
	 * absent, controlColor keeps its previous value. The result tints the play, pause and stop
	 * icons and the title and time text.
	 */
	private void applyThemeColor(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				controlColor = color;
			}
		} else {
			controlColor = color;
		}
		// The accent colour is derived from the toolbar theme, falling back to controlColor.
		secondaryColor = controlColor;
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), controlColor);
		}
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(controlColor);
		}
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(controlColor);
		}
		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if (stopView != null) {
			stopView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Managed dialog ids: the activity recreates them after a configuration change and calls
	 * onPrepareDialog before each showing.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The info dialog's view is kept in trackInfoView for onPrepareDialog to fill. Closing it with
	 * OK or by cancelling clears showingTrackInfo. Cancelling the progress dialog cancels the
	 * running lookup and removes the dialog, so the next showDialog builds a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

        android.support.v7.app.AlertDialog.Builder builder;

		switch (id) {
		case DIALOG_TRACK_INFO:

            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			builder = new android.support.v7.app.AlertDialog.Builder(this);

			builder.setView(trackInfoView);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					showingTrackInfo = false;
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface dialog)
				{
					showingTrackInfo = false;
				}
			});

            dialog = builder.create();

			break;

		case DIALOG_GETTING_TRACK_INFO:

			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface dialog)
				{
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);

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

	/**
	 * For the info dialog, fills the views from the trackInfo fields. For the progress dialog,
	 * preparing it is what starts the lookup, so every showDialog of DIALOG_GETTING_TRACK_INFO
	 * launches one task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO:

			// Each optional section below (artist, album, year, stream details, description) shows
			// its heading, separator and text only when its value is non-empty, and hides all
			// three otherwise.
			if (showingTrackInfo && trackInfoView != null) {

				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(
							(trackInfoTitle != null && trackInfoTitle.length() > 0)
									? trackInfoTitle
									: getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						final ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the new text has
							// been laid out.
							scrollView.post(new Runnable() {
								@Override
								public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
			break;

		// Three paths: a live stream asks StreamInfoTask for server details unless its URI last
		// failed; a bundled asset is read through AssetInfoTask; anything else goes to
		// RemoteInfoTask. With no item, the progress dialog is just dismissed.
		case DIALOG_GETTING_TRACK_INFO:
			final AudioItem trackAudioItem = trackInfoItem;
			if (trackAudioItem != null) {

				if (trackAudioItem.type.isLive()) {
					if (isNewBadHtml(trackAudioItem.uri)) {
						trackInfoItem = trackAudioItem;
						StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener()
						{
							@Override
							public final void onError(String html, int code) {
								// Codes -3 and -1 record the stream as bad, so the next request
								// for it skips the network lookup.
								if (code == -3 || code == -1) {
									lastBadHtml = html;
								}
							}

							@Override
							public final void onResult(final ShoutcastInfo info) {
								// A null result is replaced by the empty info, so the dialog still
								// opens with the item's own title.
								showTrackInfo(trackAudioItem, (info != null ? info : ShoutcastInfo.empty()));
							}
						};
						StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[]{trackAudioItem.uri});
					} else {
						showTrackInfo(trackAudioItem, ShoutcastInfo.empty());
					}

				} else {

					trackInfoItem = trackAudioItem;

					TrackInfoCallback listener = new TrackInfoCallback()
					{
						// The tags are copied before the fields are cleared. The dialog work is
						// then posted to the handler, created with the activity, so it runs on the
						// main thread.
						@Override
						public final void onTrackInfo(final TrackInfo info)
						{
							// A null info (the file could not be read) leaves the tags empty.
							final String title = (info != null) ? info.title : "";
							final String artist = (info != null) ? info.artist : "";
							final String album = (info != null) ? info.album : "";
							final String year = (info != null) ? info.year : "";
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public final void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);

										// A missing or empty title tag falls back to the playlist
										// title; stream details are blank for files.
										trackInfoTitle = (title != null && title.length() > 0)
												? title : trackAudioItem.title;
										trackInfoArtist = artist;
										trackInfoAlbum = album;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = trackAudioItem.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;

										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};

					if (trackAudioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
						try {

							String fromUri = trackAudioItem.uri;
							String folderName = (currentPlaylist != null) ? currentPlaylist.folder : null;
							// Asset paths are relative to the playlist folder: folder "radio" and
							// URI "a.mp3" open "radio/a.mp3". An empty or missing folder leaves
							// the URI unchanged.
							if (folderName != null && !"".equals(folderName)) {
								fromUri = folderName + "/" + fromUri;
							}

							AssetFileDescriptor fileDescriptor = getAssets().openFd(fromUri);
							assetTask.execute(fileDescriptor);
						} catch (IOException ex) {

                            ex.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public final void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										listener.onTrackInfo(null);
									}
								});
							}

						}
					} else {
						RemoteInfoTask runtimeInfoTask = new RemoteInfoTask(listener);
						trackInfoTask = runtimeInfoTask;
						runtimeInfoTask.execute(new String[]{trackAudioItem.uri});
					}
				}

			} else {
				// No item to look up, so the progress dialog is dismissed in a posted runnable
				// that runs after this callback.
				if (handler != null) {
					handler.post(new Runnable() {
						public final void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Clears the lookup state right away, then builds the dialog text on the main thread. With
	 * real stream info the title becomes the item title, a blank line and the current song, and
	 * the details list online status, listeners, peak, maximum and bitrate on separate lines.
	 * Artist, album and year stay blank for streams.
	 */
	private void showTrackInfo(AudioItem item, ShoutcastInfo info) {

		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			final AudioItem trackAudioItem = item;
			final ShoutcastInfo latestInfo = info;
			handler.post(new Runnable()
			{
				public final void run() 
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					String properties = "";
					// The empty info is recognised by reference, so only the object returned by
					// empty() counts as no info.
					if (latestInfo != null && latestInfo != ShoutcastInfo.empty()) {
						String NEWLINE = System.getProperty("line.separator");

						String streamTitle;
						if (latestInfo.getSongTitle().length() > 0) {
							streamTitle = trackAudioItem.title
										+ NEWLINE + NEWLINE + latestInfo.getSongTitle();
						} else {
							streamTitle = trackAudioItem.title;
						}
						trackInfoTitle = streamTitle;

						String statusLine = getString
								(latestInfo.status != 0
								? R.string.metadata_status_online
								: R.string.metadata_status_offline);
						String listenersLine = getString
								(R.string.metadata_current_listeners,
										latestInfo.currentListeners, latestInfo.uniqueListeners);
						String peakListenersLine = getString
								(R.string.metadata_peak_listeners,
										latestInfo.peakListeners);
						String maxListenersLine = getString
								(R.string.metadata_max_listeners,
										latestInfo.maxListeners);
						String bitrateLine = getString
								(R.string.metadata_bitrate,
										latestInfo.bitrate);
						properties = statusLine
								+ NEWLINE + listenersLine
								+ NEWLINE + peakListenersLine
								+ NEWLINE + maxListenersLine
								+ NEWLINE + bitrateLine;
					} else {
						trackInfoTitle = trackAudioItem.title;
					}
					trackInfoShoutcast = properties;

					String artist = "";
					String album = "";
					String year = "";

					String description = trackAudioItem.description;

					trackInfoArtist = artist;
					trackInfoAlbum = album;
					trackInfoYear = year;
					trackInfoDescription = description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);

					isNewBadHtml(trackAudioItem.uri);
				}
			});
		}
	}

	/**
	 * These flags both decide which context-menu entries appear and are checked again when an
	 * entry is chosen.
	 */
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	private boolean showShareMenu = true;

	/**
	 * Each entry's item id carries the row position and its group id selects the action;
	 * onContextItemSelected decodes both. Track info is offered only for a real item, and the
	 * ringtone entry also needs telephony.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
			AudioItem item = currentPlaylist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);

				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (showRingtoneOption) {
				if (hasTelephony()) {
					menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (showNotificationOption) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareOption) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Group ids map to actions: 1 to 3 set a sound, 4 shares, 6 shows track info, 11 downloads
	 * then plays, 12 downloads, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18
	 * resets the position and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = item.getItemId();
		if (position != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId()) {
			case 1:

				// When settings cannot be written, the user is sent to the system screen first,
				// and onActivityResult resumes with the storage permission step; otherwise the
				// chain starts at that step.
				if (showRingtoneOption) {
					if (canWriteSettings()) {
						requestStoragePermission(1, position);
					} else {
						requestWriteSettings(1, position);
					}
				}
				return true;

			case 2:

				if (showNotificationOption) {
					if (canWriteSettings()) {
						requestStoragePermission(2, position);
					} else {
						requestWriteSettings(2, position);
					}
				}
				return true;

			case 3:

				if (showAlarmOption) {
					if (canWriteSettings()) {
						requestStoragePermission(3, position);
					} else {
						requestWriteSettings(3, position);
					}
				}
				return true;

			case 4:

				if (showShareOption) {
					Intent intent = null;

                    int toastResId = -1;

					if (currentPlaylist != null) {
						AudioItem aItem = currentPlaylist.getItem(position);
						if (aItem != null) {
							String statusText =
									getNowPlayingText(aItem);

							// getNowPlayingText returns "" for an item with neither title nor URI,
							// and the share then falls back to the app name.
							if (statusText.length() == 0) {
								statusText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, statusText);
						} else {
                            toastResId = R.string.error_could_not_get_selected_item;
                        }
					} else {
                        toastResId = R.string.error_no_playlist;
                    }
                    if (toastResId != -1) {
                        Toast.makeText(this, toastResId, Toast.LENGTH_LONG).show();
                    }
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;

			// Only the item is recorded here; showing the progress dialog triggers
			// onPrepareDialog, which starts the lookup.
			case 6:

				if (currentPlaylist != null) {
					AudioItem aItem = currentPlaylist.getItem(position);
					if (aItem != null) {
						trackInfoItem = aItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				return true;

			// Downloads the row and then plays it. The play intent carries the row, the playlist
			// id, the manager prefix, the title and a pending load intent for the saved playlist.
			// Each PendingIntent gets its own RequestCodes.next() value, so the two are not merged
			// by the system. A bound cache service queues the download directly; otherwise a
			// DOWNLOAD intent with auto-play goes to the service.
			case 11:

				if (currentPlaylist != null) {
					AudioItem aItem = currentPlaylist.getItem(position);
					if (aItem != null && aItem.isDownloadable() && !aItem.type.isLive()) {
						int requestCode = RequestCodes.next();
						Playlist playlist = currentPlaylist;
						String title = aItem.title;
						Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
						if (playlist != null) {
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
						}
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608836123_3640167257_PlaylistManager.getPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1608836123_3640167257_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1608836123_3640167257_playlist.json");
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.enqueueDownload(aItem.uri, false, true, playPendingIntent);
							} else {
								Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", aItem.uri);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
										playPendingIntent);
								startService(downloadIntent);
							}
							getEventName();
							getString(R.string.Shoutcastradio_1608836123_3640167257_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				return true;

			// Live streams and non-downloadable items are skipped; without a binding the request
			// goes to the cache service as an intent.
			case 12:

				if (currentPlaylist != null) {
					AudioItem aItem = currentPlaylist.getItem(position);
					if (aItem != null && aItem.isDownloadable() && !aItem.type.isLive()) {
						if (audioCacheService == null) {
							Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", aItem.uri);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
							startService(downloadIntent);
						} else {
							audioCacheService.download(aItem.uri);
						}
					}
				}
				return true;

			// Cancelling requires the cache service to be bound; otherwise the choice is ignored.
			case 13:

				if (currentPlaylist != null && audioCacheService != null) {
					AudioItem aItem = currentPlaylist.getItem(position);
					if (aItem != null) {
						audioCacheService.cancelDownload(aItem.uri);
					}
				}
				return true;

			case 14:
			case 15:

				playTrack(position);
				getEventName();
				getString(R.string.Shoutcastradio_1608836123_3640167257_activity_title);
				return true;

			// Pause and stop act only when this row is the service's current track of this
			// playlist, so they never affect other playback.
			case 16:

				if (audioService != null && currentPlaylist != null
						&& currentPlaylist.matches(audioService.getPlaylist())
						&& currentPlaylist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				return true;

			case 17:

				if (audioService != null && currentPlaylist != null
						&& currentPlaylist.matches(audioService.getPlaylist())
						&& currentPlaylist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;

			// For the current row the player's position and the stored progress both return to 0;
			// for any other row only the stored progress is reset, which needs the cache service.
			// The list is redrawn only if something changed.
			case 18:

				if (audioService != null && currentPlaylist != null) {
					boolean changed = false;
					if (currentPlaylist.matches(audioService.getPlaylist())
							&& currentPlaylist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return true;

			case 19:

				if (currentPlaylist != null) {
					AudioItem aItem = currentPlaylist.getItem(position);
					if (aItem != null) {
						if (audioCacheService == null) {
							Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", aItem.uri);
							startService(deleteIntent);
						} else {
							audioCacheService.deleteCachedFile(aItem.uri);
						}
					}
				}
				return true;

			default:
				return super.onContextItemSelected(item);
			}
		}
		// An item id of NO_POSITION is not a row, so it goes to the base class.
		return super.onContextItemSelected(item);
	}

    /**
     * Records the request first, because the permission callback and the rationale dialog read it
     * back from the fields. If access is missing, the rationale dialog or a direct request
     * follows, using pendingType as the request code so onRequestPermissionsResult maps it back.
     * If access is held, the sound is set at once and the pending request cleared.
     */
    private void requestStoragePermission(int type, int position) {

        pendingType = type;
        pendingTrackIndex = position;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[] { permission };

        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showAlertDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions
                                            (Shoutcastradio_1608836123_3640167257.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            } else {
                ActivityCompat.requestPermissions(this, permissions, pendingType);
                return;
            }
        }
        switch (type) {
            case 1:
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;
        }

        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button id it receives.
     */
    private void showAlertDialog(String message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Positive opens the system write-settings screen for this package with request code 50;
     * onActivityResult picks the request up from the pending fields. Negative or cancel drops it.
     */
    private void requestWriteSettings(int type, int position) {

        pendingType = type;
        pendingTrackIndex = position;

        showAlertDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                            startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingType = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Request 50 returns from the settings screen. If writing is now allowed and a request is
     * still pending, the chain continues with the storage permission; otherwise the request is
     * dropped. Other codes only reach the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 50:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingTrackIndex != -1) {
                        requestStoragePermission(pendingType, pendingTrackIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingTrackIndex = -1;
                }
				break;
		}
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code is the pending sound type. An empty grantResults array counts as denial,
     * and the pending request is cleared in every case, including unknown codes passed to the base
     * class.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
		    default:
        	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
        pendingType = -1;
        pendingTrackIndex = -1;
	}

	private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

	private static boolean enabled = true;

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1608836123_3640167257_activity_title);
	}

	@Override
	protected final String getActivityType() {
		return "Radio";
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
    public final void refreshAds()
    {
        super.refreshAds();

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * A separate preference file for the shuffle and repeat modes, distinct from getPreferences,
	 * which holds the list position.
	 */
	private SharedPreferences getAudioPrefs() {
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Resolution order: this activity's playlist, then the service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (currentPlaylist != null) {
				shuffleMode = currentPlaylist.shuffleMode;
			} else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

    private Playlist.RepeatMode getRepeatModeDefault() {
        return Playlist.RepeatMode.OFF;
    }

	/**
	 * The mode is applied to both this list and the service's list, which can be different
	 * objects, then saved by name; a non-empty message is shown as a toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (currentPlaylist != null) {
			currentPlaylist.shuffleMode = shuffleMode;
		}
		Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (audioPlaylist != null) {
			audioPlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The service is updated through its setter, and the local playlist and preferences follow;
	 * the message rule matches setShuffleMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (currentPlaylist != null) {
			currentPlaylist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private SeekBar seekBar;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			return super.onPrepareOptionsMenu(menu);
		}

    /**
     * Share is pinned to the action bar or removed, depending on showShareMenu. The refresh item
     * is kept only when needRefresh is set, and a progress request that arrived before the menu
     * existed is replayed now that the item can be found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        int menuResource = R.menu.radio_list_options_menu;

        MenuInflater inflater = getMenuInflater();
    	inflater.inflate(menuResource, menu);

        if (showShareMenu) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
        } else {
            menu.removeItem(R.id.share);
        }

		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}
    /**
     * The shuffle entries leave handled false, so the base class also receives them. Repeat
     * entries act only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = false;
    	switch (item.getItemId())
    	{

			case R.id.shuffle_mode_on:
			Playlist.ShuffleMode shuffleMode;
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.shuffle_mode_off: //顺序模式
			 shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
        	case R.id.repeat_mode_off: //顺序播放
        	Playlist.RepeatMode repeatMode= null;
				repeatMode = Playlist.RepeatMode.OFF;
				if (repeatMode != null && currentPlaylist != null) {
					setRepeatMode(repeatMode, null);
					handled = true;
                }
				break;
			case R.id.repeat_mode_all: //重复播放
                repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                if (repeatMode != null && currentPlaylist != null) {
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
			case R.id.repeat_mode_single://单曲播放
                repeatMode = Playlist.RepeatMode.ONE_TRACK;
                if (repeatMode != null && currentPlaylist != null) {
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
		
        	case R.id.goto_current_track:
				handled = true;
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			// Saves the scroll position before the list is rebuilt by expanding the playlist
			// again.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Shoutcastradio_1608836123_3640167257_activity_title);
				handled = true;
				break;
        	// Prefers the service's now-playing text, unless it is the no-track string, and
        	// appends the current item's URI when it is remote. Otherwise it uses this playlist's
        	// current item, and it falls back to the app name when there is still no text.
        	case R.id.share:
        {
            String statusText = "";
            if (audioService != null && audioService.hasTrack()) {
                String trackName = audioService.getNowPlayingText();
                if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                    statusText = getString(R.string.listening_to, trackName);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.isRemote()) {
                    if (statusText.length() > 0) {
                        statusText += " ";
                    }
                    statusText += audioItem.uri;
                }
            } else if (currentPlaylist != null) {
                if (currentPlaylist.getCurrentIndex() != -1) {
                    AudioItem audioItem = currentPlaylist.getCurrentItem();
                    statusText = getNowPlayingText(audioItem);
                }
            }
            if (statusText.length() == 0) {
                statusText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, statusText);
            startActivity(sendIntent);
        }
            handled = true;
            break;

        	case R.id.stop:

				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
    	}
    	
    	return (handled || super.onOptionsItemSelected(item));
	}
	/**
	 * Play hands this playlist to the service and starts its current index, or 0 when there is no
	 * playlist. Pause and stop only send actions. Previous and next use the service only while it
	 * holds this playlist; otherwise they move the list's own current index and redraw. Shuffle
	 * toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 3;
					Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", (currentPlaylist != null
							? currentPlaylist.getCurrentIndex() : 0));
					audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					startService(audioIntent);

					String eventName = getEventName();
					String activityName = getString(R.string.Shoutcastradio_1608836123_3640167257_activity_title);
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
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (currentPlaylist != null) {
						currentPlaylist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (currentPlaylist != null) {
						currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = (currentPlaylist != null
						? currentPlaylist.repeatMode : getRepeatModeDefault());
				switch (repeatMode)
				{
				case OFF:
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}
	/**
	 * Marks the row as current, then starts it through the service if the adapter has an item
	 * there. If the service is not bound yet, the same play intent is used to bind, and
	 * onServiceConnected then refreshes the controls. recyclerView must already exist.
	 */
	private void playTrack(int position) {
		if (currentPlaylist != null) {
			currentPlaylist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(position) : null);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(currentPlaylist);
                audioService.playerType = 3;
				audioService.setAutoPlay(false);

				Intent audioIntent = new Intent
						(audioService.getPlayAction(), null, this, audioService.getClass());

                audioIntent.putExtra
						("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);

				startService(audioIntent);

				// Clearing the cached view makes refreshPlayback rewrite the title for the new
				// track.
				trackTitleView = null;

				if (!audioBound) {
					audioBinding = true;
					bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {

					refreshPlayback();
				}
			}
		}
	}

	@Override
	public final void onTrackClick(int position)
	{
		// Negative positions, such as a row that is no longer bound, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		String eventName = getEventName();
		String activityName = getString(R.string.Shoutcastradio_1608836123_3640167257_activity_title);
	}

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

	/**
	 * Set while a bind request is pending, so onStart and playTrack do not bind twice; onStop
	 * clears it together with the binding.
	 */
	private boolean audioBinding = false;

    /**
     * Reads the player type preference, binds the audio and cache services unless already bound or
     * binding, and registers the three local receivers. localBroadcastManager is assigned in
     * onCreate, which runs first. The final refreshPlayback covers a service that is still bound.
     */
    @Override
    public void onStart()
    {
    	super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

		if (!audioBound) {
      		if (!audioBinding) {
        		audioBinding = true;

        		Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
        		intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
        		bindService(intent, audioConnection, BIND_AUTO_CREATE);
      		}
    	}

		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound) {
			// bindService returns whether the bind was accepted, so a failed bind is tried again
			// on the next onStart.
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
      		IntentFilter receiverFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
      		receiverFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
      		receiverFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
      		receiverFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
      		receiverFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
      		receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, receiverFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			receiverFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, receiverFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_LOADED");
			receiverFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			receiverFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_SAVED");
			receiverFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			receiverFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, receiverFilter);
			}
       	}

	   	refreshPlayback();
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The list position is saved on every pause, so it survives even if the activity is then
	 * killed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * A running lookup is cancelled so its callback does not try to show a dialog on a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Builds an empty, named playlist, places it with the manager through its static setter, and
	 * asks the manager service to fill it from the resource arrays and save it afterwards. The
	 * result arrives as PLAYLIST_EXPANDED or ERROR, both of which hide the progress started here.
	 */
	private void expandPlaylist() {

		Intent expandPlaylist = new Intent
				("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.action.EXPAND",
						null, getApplicationContext(), Shoutcastradio_1608836123_3640167257_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		String audioFolder = "Shoutcastradio_1608836123_3640167257/radio_playlist_95";
		expander.name = audioFolder;
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;

		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Playlist playlist = expander.build();
		Shoutcastradio_1608836123_3640167257_PlaylistManager.setCurrentPlaylist(playlist);

        expandPlaylist.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608836123_3640167257_track_files);
        expandPlaylist.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608836123_3640167257_track_titles);
		expandPlaylist.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608836123_3640167257_track_descriptions);
		expandPlaylist.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608836123_3640167257_track_types);
		expandPlaylist.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836123_3640167257_playlist.json");
		expandPlaylist.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(expandPlaylist);
		showProgress();
	}

	/**
	 * Creates the adapter the first time or swaps in the current playlist, restores the scroll
	 * position and starts a cache sync. Auto-play then follows the same rule as the audio
	 * connection, and autoPlay is cleared whether or not a track started.
	 */
	private void setupAdapter() {

		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {

			PlaylistAdapter adapter = new PlaylistAdapter(this, this,
					this, currentPlaylist, R.layout.audio_list_row_shoutcastradio_1608836123_3640167257);

			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(currentPlaylist);
			}
		}

		restoreListPosition();
		syncCache();

		if (currentPlaylist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isPlaying = currentPlaylist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaying))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else if (autoPlay == true) {
				boolean isPlaying = currentPlaylist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaying))
					playTrack(0);
			}
			autoPlay = false;
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver
	 * expand the playlist instead. onCreate and onRestart pass 86400000 as the maximum age, and
	 * onCreate passes 0 when a track info dialog is being restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {

		startService(new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1608836123_3640167257_PlaylistManager.class)
				.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
						"Shoutcastradio_1608836123_3640167257_playlist.json")
				.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis));

	}

	/**
	 * Builds share text such as title "Song", artist "A", year "1999", giving "Song (A, 1999)",
	 * plus the URI if shareable, all wrapped in listening_to. Without a title the URI alone is
	 * used; with neither, "" is returned.
	 */
	private String getNowPlayingText(AudioItem item) {

  		String trackTitle = "";

  		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
	  			trackTitle = item.title;
	  			String extraInfo = "";
	  			boolean needComma = false;
	  			String artist = item.artist;
	  			String album = item.album;
	  			String year = item.year;
	  			boolean hasArtist = (artist != null && artist.length() > 0);
	  			boolean hasAlbum = (album != null && album.length() > 0);
	  			boolean hasYear = (year != null && year.length() > 0);
	    
	  			if (hasArtist || hasAlbum || hasYear) {
	  				extraInfo = trackTitle + " (";
	  				if (hasArtist) {
	  					extraInfo += artist;
	  					needComma = true;
	  				}
	  				if (hasAlbum) {
	  					if (needComma) {
	  						extraInfo += ", ";
	  					}
	  					extraInfo += album;
	  					needComma = true;
	  				}
	  				if (hasYear) {
	  					if (needComma) {
	  						extraInfo += ", ";
	  					}
	  					extraInfo += year;
	  					needComma = true;
	  				}
	  				extraInfo += ")";
	  				trackTitle = extraInfo;
	  			}
	  			if (item.isRemote()) {
	  				if (trackTitle.length() > 0) {
	  					trackTitle += " ";
	  				}
	  				trackTitle += item.uri;
	  			}
			}
			else {
                String fromUri = item.uri;
                if (fromUri != null && fromUri.length() > 0) {
                    trackTitle = item.uri;
                }
			}
  		}
  		trackTitle = trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";

    	return trackTitle;
  	}

	/**
	 * If the refresh item does not exist yet, the request stays pending and onCreateOptionsMenu
	 * replays it.
	 */
	private void showProgress() {

		progressPending = true;
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			progressPending = false;
		}
	}

	/**
	 * Always clears the pending flag, even when there is no menu item to collapse.
	 */
	private void hideProgress() {

		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}

		progressPending = false;
	}

	/**
	 * For a manager-built playlist, reloads according to the last status: EXPANDED expands again,
	 * SAVED loads the saved copy, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {

			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608836123_3640167257_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Undoes onStart in order: saves the playlist unless a save is already running, cancels the
	 * cache sync, stops the blink with the time left visible, unbinds both services and
	 * unregisters the receivers. It then stops the ticker and drops the cached title and seek-bar
	 * views so they are looked up again.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Shoutcastradio_1608836123_3640167257_PlaylistManager.isSaving(this)) {
				saveCurrentPlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// The blink is started again by onServiceConnected when the service is rebound on start.
		if (blinkTimer != null) {
			blinkTimer.stop();
			if (timeView != null) {
				timeView.setVisibility(View.VISIBLE);
			}
		}
		// audioBinding is included, so a bind that has not connected yet is undone as well.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null) {
      		localBroadcastManager.unregisterReceiver(audioReceiver);
	  		audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// onStart starts the updates again.
		if (timeView != null) {
			timeView.removeCallbacks(progressRunnable);
		}
		trackTitleView = null;
		seekBar = null;
		hideProgress();
	}

    /**
     * A non-null trackInfoItem means a lookup was still running, and onCreate treats it as a
     * dialog to restore. The scroll offset is read from the live dialog view. The key strings must
     * match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null) {
      		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
	    outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if (showingTrackInfo) {
	    	if (trackInfoView != null) {
	    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    		if (scrollView != null) {
	    			trackInfoScrollY = scrollView.getScrollY();
	    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    		}
	    	}
	    }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);

		outState.putBoolean("NeedRefreshAction", needRefresh);

      	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

    }

	@Override
    public Object onRetainCustomNonConfigurationInstance() {
      retainingInstance = true;
      return(super.onRetainCustomNonConfigurationInstance());
    }

    /**
     * Order matters: the broadcast manager is fetched before onStart uses it, the controls stub is
     * inflated before its buttons are wired, and the recycler exists before setupAdapter can run.
     * Saved state is restored, and autoPlayTrack is read only on a fresh launch. The playlist is
     * then either loaded or expanded by the manager, built directly from the arrays, or awaited
     * when the manager is already loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1608836123_3640167257_activity_title);

		boolean showTrackInfo = false;

    	ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
    	if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
    		// -1 is View.NO_ID, so the inflated layout keeps its own root id.
    		musicControls.setInflatedId(-1);
    		if (musicControls.inflate() == null) {
    			musicControls.setVisibility(View.GONE);
    		}
		}

		if (playButton == null) {
      		playButton = (ImageButton)findViewById(R.id.play);
		}
    	if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {

      		pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {

      		stopButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);

		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeId == -1) {
        	themeId = ThemeHelper.getThemeId(this);
		}

	  	if (savedInstanceState != null) {
			showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
					savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

    	Intent intent = getIntent();
    	if (intent != null && savedInstanceState == null) {

			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			boolean fromNotification = intent.getBooleanExtra
					("fromNotification", false);
		}
    	autoPlay = false;

    	// While the manager is already loading, no second load is started; the PLAYLIST_LOADED
    	// broadcast will deliver the list. On a fresh launch the refresh and expandable flags are
    	// still worked out from the arrays.
    	if (!Shoutcastradio_1608836123_3640167257_PlaylistManager.isLoading(this)) {

			playlistExpandable =
					Playlist.isExpandable(this,
							R.array.Shoutcastradio_1608836123_3640167257_track_types,
							R.array.Shoutcastradio_1608836123_3640167257_track_files);

			if (playlistExpandable) {
				needRefresh = true;
		  		// Restoring a track info dialog asks for a maximum age of 0; otherwise 86400000 is
		  		// passed.
		  		loadPlaylist((!showingTrackInfo && !showTrackInfo)
		  				? 86400000L : 0L);
			} else {
                // A playlist that cannot be expanded is built here from the resource arrays and
                // shown at once, without the manager service.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608836123_3640167257/radio_playlist_95";

                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608836123_3640167257_track_files,
                        R.array.Shoutcastradio_1608836123_3640167257_track_titles,
                        R.array.Shoutcastradio_1608836123_3640167257_track_descriptions,
                        R.array.Shoutcastradio_1608836123_3640167257_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                Playlist playlist = expander.build();
                currentPlaylist = playlist;

                setupAdapter();
            }
		} else {

			if (savedInstanceState == null) {

				needRefresh = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1608836123_3640167257_track_types,
						R.array.Shoutcastradio_1608836123_3640167257_track_files);
				playlistExpandable = needRefresh;
			}
			if (Shoutcastradio_1608836123_3640167257_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

      	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      	if (display != null) {
        	displayRotation = display.getRotation();
      	}
        // -1 makes the controls take the toolbar theme's colours.
        applyThemeColor(-1);
  	}
  	private int displayRotation = -1;

	// keeps the service's playlist position in step with a freshly loaded copy of the same playlist
	private void syncServicePlaylist(Playlist playlist) {
		// When the service holds a different but matching playlist, its position is carried over:
		// the service's index is kept if it still points at the current item, otherwise the item
		// is found by identity and then by URI. Example: the index points at row 3, but the
		// playing item is now row 5, so the new list becomes current at row 5. A service playing
		// some other playlist is left untouched.
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.prepare();
				if (!audioPlaylist.isEqualTo(currentPlaylist)) {
					if (!audioPlaylist.matches(playlist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The playback state is copied and the service is given the new list, including
				// when it held no playlist before.
				playlist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
		}
	}

    /**
     * Ignores every broadcast unless the service holds this playlist. A state change updates the
     * buttons, the blink and the time, and redraws the list so rows can show the new state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
        
		    if (!isPlayingThisPlaylist()) {
			  	return;
    	    }
			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {

				String playbackStateName = intent.getStringExtra
						("com.solromex.bible.louis.segond1910.extra.STATE");
				int playerType = intent.getIntExtra
						("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
        
				// The STATE extra must name a PlaybackState constant for valueOf to accept it.
				AudioService.PlaybackState playbackState
						= AudioService.PlaybackState.valueOf(playbackStateName);
				switch (playbackState) {
					case Stopped:

						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");

						setPlayingState(false);
						if (blinkTimer != null) {
							if (timeView != null) {
								blinkTimer.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}

						// The title is cleared on stop unless it already shows the no-track text.
						if (statusText != null) {
							if (!statusText.equals(getString(R.string.no_track))) {

								setTrackTitle("");
							}
						}
						break;

					case Paused:
						setPlayingState(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;

					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						setPlayingState(true);
						if (blinkTimer != null) {
							if (timeView != null) {
								blinkTimer.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;

					case Playing:

						// refreshPlayback restarts the per-second ticker, which stopped itself
						// during the pause or preparation.
						refreshPlayback();
						setPlayingState(true);
						if (blinkTimer != null) {
							if (timeView != null) {
								blinkTimer.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						break;

					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
				int pos;
				if (seekBar != null) {
					// A missing position extra is read as 0 and shown as 0:00.
					pos = intent.getIntExtra
							("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setTimeText(TimeFormatter.format(pos));

				} else {
					pos = intent.getIntExtra
							("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText
						= intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track string. With a stopped player, new text is blanked
				// unless the title already shows the no-track string, so a late update cannot
				// bring back a finished track's title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if (audioService != null) {
						if (audioService.getState() == AudioService.PlaybackState.Stopped) {
							if (statusText != null) {
								if (!statusText.equals(getString(R.string.no_track))) {
									nowPlayingText = "";
								}
							}
						}
					}
				}
				setTrackTitle(nowPlayingText);
			} else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
				// Errors replace the track title, and a later title change overwrites them.
				String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
  	}

  	public class AudioCacheServiceReceiver extends BroadcastReceiver
  	{
  		@Override
  		public void onReceive(Context context, Intent intent)
  		{
  		}
  	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
			}
		}


	}

	/**
	 * LOADED and EXPANDED both adopt the manager's playlist, reset repeat to OFF while keeping the
	 * current shuffle mode, sync the service's position into it and rebuild the adapter. LOADED
	 * also saves the list, refreshes the controls and restarts the blink for a paused player.
	 * EXPANDED hides the progress. NOT_LOADED falls back to expanding.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
      	@Override
      	public void onReceive(Context context, Intent intent)
      	{
      		String action = intent.getAction();
      		if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

      			// Decided before currentPlaylist is replaced, because the match has to be made
      			// against the old list. A service without any playlist also counts as active.
      			boolean wasActive = false;
         
				if (audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().matches(currentPlaylist))) {
					wasActive = true;
				}
			  
				Playlist.RepeatMode repeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1608836123_3640167257_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					currentPlaylist = newPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;

					syncServicePlaylist(currentPlaylist);

					setupAdapter();

					saveCurrentPlaylist();

					if (wasActive) {
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 3;
					}

					refreshPlayback();

					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinkTimer != null) {
								blinkTimer.start();
							}
						}
					}
				}
			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

				expandPlaylist();

			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				boolean wasActive = false;

				if (audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().matches(currentPlaylist))) {
					wasActive = true;
				}

				Playlist.RepeatMode repeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1608836123_3640167257_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					currentPlaylist = newPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;

					syncServicePlaylist(currentPlaylist);

					setupAdapter();

					if (wasActive) {
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 3;
					}
				}
				hideProgress();

			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836123_3640167257.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra
						("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// needs handling, to stop the progress that expandPlaylist started.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING:

							hideProgress();
							break;

						default:
							break;
					}
				}
			}
      	}
  	}
}
