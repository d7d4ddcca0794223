/*
 * Shows a radio playlist screen, a list of tracks with play, pause and stop controls, driven by an
 * audio playback service and an audio cache service that it binds in onStart and releases in
 * onStop. The playlist either comes straight from resource arrays or, when expandable, from a
 * playlist manager service that loads, expands and saves it. That service replies with local
 * broadcasts, which PlaylistManagerReceiver handles. The playlist, audioService and
 * audioCacheService fields are shared across these paths, and each may be null until its source
 * arrives, so most methods check them; isPlayingThisPlaylist limits what the service's broadcasts
 * may change. Row context menus lead to track-info dialogs, sharing, cache downloads and, through
 * a write-settings then storage-permission sequence, setting a track as a system sound, while
 * CacheSyncTask brings cache records up to date in the background.
 */
package com.solromex.bible.louis.segond1910;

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

/**
 * Implements the click listener for the transport buttons and the PlaylistAdapter callbacks for
 * row taps and row context menus; refreshPlaylistView passes this activity to the adapter for its
 * context and listener arguments.
 */
public class Shoutcastradio_1608836456_25b4361ef6
extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/**
	 * Walks the playlist off the main thread and brings each row's cache record into line with the
	 * cached file on disk and with what the audio service is doing, returning whether any record
	 * changed. syncCache fills the activity field before execute, and doInBackground uses it from
	 * its first line.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		@Override
		protected final Object doInBackground(Object params[])
		{
			// The playlist and the audio service are read once into locals for the whole pass; the
			// cache service is read from the activity on each use.
			Playlist currentPlaylist = activity.playlist;
			AudioService audioService = activity.audioService;
			boolean statusChanged = false;
			if(currentPlaylist != null && activity.audioCacheService != null)
			{
				// Both preference switches are read once per pass, so a change made during a pass
				// takes effect on the next syncCache.
				boolean cachingEnabled = CachePreferences.isCacheEnabled();
				boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
				if(audioService != null)
				{
					// Cache states can only follow live playback when the service is playing this
					// same playlist. Otherwise the current item is AudioItem.empty(), which no
					// track matches.
					boolean thisPlaylist = currentPlaylist.matches(audioService.getPlaylist());
					AudioItem currentItem = thisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int numTracks = currentPlaylist.size();
					statusChanged = false;
					// The cancelled check lets syncCache and onStop stop an old pass between rows;
					// a cancelled task hands its result to onCancelled, not onPostExecute.
					for(int i = 0; i < numTracks && !isCancelled(); i++)
					{
						AudioItem item = currentPlaylist.getItem(i);
						if(item == null)
							continue;
						String uri = item.uri;
						boolean thisItem = item.isSameAs(currentItem);
						// Only rows with a download record in the cache service go through the
						// file checks; rows without one can still receive a play state below when
						// they are the current track.
						if(activity.audioCacheService.isDownloaded(uri))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							if(cacheItem.pinned)
							{
								// A pinned row keeps its flag only while caching is on and its
								// file exists; otherwise setItemFlag(uri, false) clears it and the
								// pass reports a change.
								if(!(cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName)))
								{
									activity.audioCacheService.setItemFlag(uri, false);
									statusChanged = true;
								}
							} else
							if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								// An unpinned DOWNLOADED row gets its flag set when caching is on
								// and the file exists, and is reset to NONE otherwise; both
								// outcomes count as a change.
								if(cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName))
									activity.audioCacheService.setItemFlag(uri, true);
								else
									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								statusChanged = true;
							}
							// A QUEUED row starts downloading only with auto-download on, and only
							// for downloadable, non-live items.
							CacheItem.CacheState status = cacheItem.state;
							if(autoDownloadEnabled && status == CacheItem.CacheState.QUEUED)
							{
								if(item.isDownloadable() && !item.type.isLive())
									activity.audioCacheService.download(item.uri);
							} else
							if((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!thisPlaylist || !thisItem))
							{
								// A row still marked PLAYING or STREAMING that is not the
								// service's current track, or whose playlist the service is not
								// playing, is marked STOPPED, so an old play state does not stay
								// on a row the player has left.
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
								statusChanged = true;
							}
						}
						// The service's current track gets a state that mirrors the player:
						// STREAMING or PLAYING while playing, PAUSED while paused. When the player
						// is stopped, continue leaves the row as it is and reports no change.
						if(thisPlaylist && thisItem)
						{
							AudioCacheService service;
							CacheItem.CacheState newStatus;
							if(audioService.isPlaying())
							{
								if(audioService.isStreaming())
								{
									service = activity.audioCacheService;
									newStatus = CacheItem.CacheState.STREAMING;
								} else
								{
									service = activity.audioCacheService;
									newStatus = CacheItem.CacheState.PLAYING;
								}
							} else
							{
								if(!audioService.isPaused())
									continue;
								service = activity.audioCacheService;
								newStatus = CacheItem.CacheState.PAUSED;
							}
							service.setItemStatus(uri, newStatus);
							statusChanged = true;
						}
					}
				} else
				{
					// Without an audio service only the disk checks run; no play states are
					// written, so rows keep the play state they last had.
					int numTracks = currentPlaylist.size();
					statusChanged = false;
					for(int i = 0; i < numTracks && !isCancelled(); i++)
					{
						AudioItem item = currentPlaylist.getItem(i);
						if(item == null)
							continue;
						String uri = item.uri;
						if(!activity.audioCacheService.isDownloaded(uri))
							continue;
						CacheItem cacheItem = activity.audioCacheService.getItem(uri);
						if(cacheItem.pinned)
						{
							if(cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName))
								continue;
							activity.audioCacheService.setItemFlag(uri, false);
						} else
						{
							if(cacheItem.state != CacheItem.CacheState.DOWNLOADED)
								continue;
							if(cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName))
								activity.audioCacheService.setItemFlag(uri, true);
							else
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
						}
						statusChanged = true;
					}
				}
			} else
			if(activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			// Stays false when there is no playlist or no cache service, so no redraw follows; it
			// is boxed to Boolean for the raw AsyncTask, and onPostExecute casts it back.
			return statusChanged;
		}

		@Override
		protected final void onCancelled()
		{
		}

		/**
		 * Runs on the main thread; the rows are redrawn only when the pass changed a record and
		 * the list view exists.
		 */
		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			if(!isCancelled() && changed && activity.playlistView != null)
			{
				RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Owning activity, assigned by syncCache right after construction and before execute.
		 */
		Shoutcastradio_1608836456_25b4361ef6 activity;
	}

	/**
	 * Reflects the audio service's local broadcasts in the controls and rows. The
	 * isPlayingThisPlaylist test comes before the action is read, so every broadcast, errors
	 * included, is dropped while the service reference is null or the service plays another
	 * playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(!isPlayingThisPlaylist())
				return;
			if("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; valueOf throws on an unknown
				// name and on null.
				switch(AudioService.PlaybackState.valueOf(stateName))
				{
				// Preparing: the title takes the service's now-playing text, the pause button
				// shows, and the seek bar and time are zeroed before the new track reports a
				// position.
				case Preparing:
					if(audioService != null)
						setTitleText(audioService.getNowPlayingText());
					updatePlayPauseButtons(true);
					stopBlinking();
					if(seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					break;

				// Stopped: progress resets and play shows. The title is blanked only when it holds
				// something other than the no_track string, so a track title becomes empty, while
				// no_track or a null text stays as it is.
				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					if(nowPlayingText != null && !nowPlayingText.equals(getString(R.string.no_track)))
						setTitleText("");
					break;

				// Playing: refreshPlayback re-reads position and title and restarts the one-second
				// progressUpdater, then pause shows and any blink stops.
				case Playing:
					showsTrackDuration();
					isLiveRadio();
					refreshPlayback();
					updatePlayPauseButtons(true);
					stopBlinking();
					break;

				// Paused: play shows and the time text starts blinking; the next Preparing,
				// Stopped or Playing state calls stopBlinking, which makes the text visible again.
				case Paused:
					updatePlayPauseButtons(false);
					startBlinking();
					break;

				default:
					break;
				}
				// Every state change redraws the rows so their play indicators follow the player.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			} else
			if("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar field is filled only by resetProgress and is cleared in onStop, so
				// after a restart the position goes to the time text alone until a Stopped state
				// looks the bar up again.
				if(seekBar != null)
				{
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(formatTime(position));
				} else
				{
					isLiveRadio();
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(formatTime(position));
				}
			} else
			if("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// An empty or missing text shows no_track. A real text gives way to an empty title
				// when the service is already stopped and the title is not showing no_track, so a
				// text that arrives after a stop leaves the title blank.
				showsNowPlayingText();
				String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				if(text == null || text.length() == 0)
				{
					text = getString(R.string.no_track);
				} else
				if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && nowPlayingText != null && !nowPlayingText.equals(getString(R.string.no_track)))
				{
					text = "";
				}
				setTitleText(text);
			} else
			if(!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action) && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
			{
				// TRACK_CHANGED takes no branch; ERROR shows its message in the title when one is
				// sent.
				String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if(errorMessage != null)
					setTitleText(errorMessage);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			isCacheEnabled();
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * Handles the replies to the LOAD, EXPAND and SAVE requests sent to the playlist manager
	 * service. A loaded or expanded list replaces the playlist field and is given to the audio
	 * service unless that service holds a different list. NOT_LOADED falls back to expanding from
	 * resources, and an ERROR carrying ERROR_EXPANDING ends the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean playlistLoaded = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
			boolean updateService = true;
			if(playlistLoaded)
			{
				// && binds tighter than ||, so the service is left alone when its reference is
				// null or when it holds a non-null list that does not match this one. A service
				// with a null list is updated.
				if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
					updateService = false;
				// The adopted list gets repeat OFF from getDefaultRepeatMode rather than the
				// stored repeat mode. It keeps the shuffle mode of the current playlist, else the
				// service's, else SEQUENTIAL. Both modes are read before the field is replaced.
				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
				// The manager returns the list through a static slot rather than the intent; when
				// that slot is null the broadcast changes nothing.
				Playlist loadedPlaylist = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.getLastPlaylist();
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// syncServicePlaylist runs after playlist already points at the new list, so
					// its isEqualTo test compares the service's list with the new one.
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					// The loaded list is written back at once; the expand branch below skips this
					// because its request asked the manager to save after expanding.
					savePlaylist();
					// updateService being true implies audioService is non-null, since a null
					// service made it false above.
					if(updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					showsTrackDuration();
					isLiveRadio();
					refreshPlayback();
					// A service already paused on this playlist makes the time text blink, as a
					// Paused broadcast would.
					if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
						startBlinking();
					isCacheEnabled();
				}
				return;
			}
			if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With nothing to load, the list is rebuilt from the resource arrays;
				// expandPlaylist also starts the refresh progress, which the EXPANDED or ERROR
				// reply ends.
				expandPlaylist();
				return;
			}
			if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
					updateService = false;
				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.getLastPlaylist();
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					if(updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isCacheEnabled();
				}
				// Progress ends even when the manager's slot held no list.
				disableRefresh();
				return;
			}
			// PLAYLIST_SAVED needs no action here. For ERROR, the STATUS extra must name a
			// PlaylistStatus constant, and only ERROR_EXPANDING has a handler, which ends the
			// progress started by expandPlaylist.
			if(!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if(statusString != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status)
					{
					case ERROR_EXPANDING:
						disableRefresh();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Brings the title, time text and buttons in line with the service, and does nothing while the
	 * service reference is null or it plays another playlist. The title is reloaded only when
	 * titleText is null, which playTrack and onStop arrange, so a new track or a restart picks up
	 * fresh text.
	 */
	private void refreshPlayback()
	{
		if(audioService == null || !isPlayingThisPlaylist())
			return;
		if(audioService.hasTrack())
		{
			if(titleText == null)
				setTitleText(audioService.getNowPlayingText());
			int position = audioService.getPosition();
			String s;
			// A position of -1 from the service shows as 0:00.
			if(position != -1)
				s = TimeFormatter.format(position);
			else
				s = "0:00";
			setTimeText(s);
			// Removing first keeps at most one pending progressUpdater on timeText, so repeated
			// calls do not stack one-second tickers.
			if(audioService.isPlaying() && timeText != null)
			{
				timeText.removeCallbacks(progressUpdater);
				timeText.postDelayed(progressUpdater, 1000L);
			}
		} else
		{
			setTimeText("0:00");
		}
		// updatePlayPauseButtons checks isPlayingThisPlaylist again, so pause shows only for this
		// playlist.
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * The playlist travels to the manager through the static setLastPlaylist slot, while the
	 * intent carries only the action and the JSON file name, so the slot must be filled before
	 * startService. The reply arrives as PLAYLIST_SAVED or ERROR.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836456_25b4361ef6_playlist.json");
		Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.setLastPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds the share text "title (artist, album, year)", leaving out empty parts. Artist "A"
	 * with year "1999" gives "Song (A, 1999)", and album "B" alone gives "Song (B)". Remote items
	 * get " " plus the URI appended. An untitled item falls back to its URI alone, and a null item
	 * gives "". A non-empty result is wrapped in listening_to.
	 */
	private String describeTrack(AudioItem item)
	{
		String s = "";
		if(item != null)
		{
			String title = item.title;
			if(title == null || title.length() <= 0)
			{
				String uri = item.uri;
				if(uri != null && uri.length() > 0)
					s = item.uri;
			} else
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist;
				boolean hasAlbum;
				boolean hasYear;
				if(artist != null && artist.length() > 0)
					hasArtist = true;
				else
					hasArtist = false;
				if(album != null && album.length() > 0)
					hasAlbum = true;
				else
					hasAlbum = false;
				if(year != null && year.length() > 0)
					hasYear = true;
				else
					hasYear = false;
				String fullTitle = title;
				if(hasArtist || hasAlbum || hasYear)
				{
					String details = title + " (";
					if(hasArtist)
					{
						details = details + artist;
						if(hasAlbum)
							details = details + ", " + album;
						if(hasYear)
							details = (new StringBuilder()).append(details).append(", ").append(year).toString();
					} else
					if(hasAlbum)
					{
						details = details + album;
						if(hasYear)
							details = (new StringBuilder()).append(details).append(", ").append(year).toString();
					} else
					if(hasYear)
						details = (new StringBuilder()).append(details).append(year).toString();
					fullTitle = details + ")";
				}
				if(item.isRemote())
				{
					String prefix = fullTitle;
					if(prefix.length() > 0)
						prefix = prefix + ' ';
					s = prefix + item.uri;
				} else
				{
					s = fullTitle;
				}
			}
		}
		return s.length() > 0 ? getString(R.string.listening_to, new Object[] {
			s
		}) : "";
	}

	/**
	 * The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. maxAge is passed through as
	 * MAX_AGE_MILLISECS: one day from onCreate and onRestart, or 0 when onCreate is restoring
	 * track info.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836456_25b4361ef6_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Called from the info tasks' callbacks. Clearing trackInfoTask and pendingTrackItem first
	 * means onSaveInstanceState stops recording a lookup in progress and the progress dialog's
	 * cancel does nothing. The dialog work is posted to the handler, which was built when the
	 * activity was constructed, so it runs on that thread.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags)
	{
		trackInfoTask = null;
		pendingTrackItem = null;
		if(handler != null)
			handler.post(new Runnable() {

				@Override
				public final void run()
				{
					removeDialog(3);
					String shoutcastText;
					// With no stream info, only the title, the item's own description and any
					// file tags are shown.
					if(info != null && info != ShoutcastInfo.empty())
					{
						// Example: song title "X" with item title "Radio" gives "Radio", two line
						// separators, then "X"; an empty song title leaves just "Radio".
						String newline = System.getProperty("line.separator");
						if(info.getSongTitle().length() > 0)
							trackInfoTitle = item.title + newline + newline + info.getSongTitle();
						else
							trackInfoTitle = item.title;
						// A non-zero status selects the "online" text. The lines are joined
						// by the platform line separator.
						StringBuilder stringbuilder = (new StringBuilder()).append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline);
						// Listener counts, peak, maximum and bitrate follow, one per line, with no
						// separator after the bitrate.
						StringBuilder stringbuilder1 = stringbuilder.append(getString(R.string.metadata_current_listeners, new Object[] {
							info.currentListeners, info.uniqueListeners
						})).append(newline);
						StringBuilder stringbuilder2 = stringbuilder1.append(getString(R.string.metadata_peak_listeners, new Object[] {
							info.peakListeners
						})).append(newline);
						StringBuilder stringbuilder3 = stringbuilder2.append(getString(R.string.metadata_max_listeners, new Object[] {
							info.maxListeners
						})).append(newline);
						StringBuilder stringbuilder4 = stringbuilder3.append(getString(R.string.metadata_bitrate, new Object[] {
							info.bitrate
						}));
						shoutcastText = stringbuilder4.toString();
					} else
					{
						trackInfoTitle = item.title;
						shoutcastText = "";
					}
					trackInfoShoutcast = shoutcastText;
					// These come from the file's tags. Without tags they are emptied so that
					// onPrepareDialog hides their sections.
					trackInfoArtist = tags != null ? tags.artist : "";
					trackInfoAlbum = tags != null ? tags.album : "";
					trackInfoYear = tags != null ? tags.year : "";
					trackInfoDescription = item.description;
					// A fresh dialog starts at the top; onPrepareDialog posts a scroll to this
					// offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// showDialog(2) runs onPrepareDialog, which fills the views from the fields
					// set above.
					showDialog(2);
					isNewBadUrl(item.uri);
				}
			});
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, which can be
	 * separate objects, and stores its name under PLAYLIST_MODE in getPrefs. The indicator button
	 * passes a message to toast, while the options menu passes null and gets no toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		if(playlist != null)
			playlist.shuffleMode = shuffleMode;
		Playlist servicePlaylist;
		if(audioService != null)
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if(servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffleMode;
		SharedPreferences sharedpreferences = getPrefs();
		if(sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Unlike shuffle, the service is told through setRepeatMode instead of having a playlist field
	 * set. The name is stored under REPEAT_MODE, though lists adopted from the manager are reset
	 * to OFF.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if(audioService != null)
			audioService.setRepeatMode(repeatMode);
		if(playlist != null)
			playlist.repeatMode = repeatMode;
		SharedPreferences sharedpreferences = getPrefs();
		if(sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Both buttons report to the same listener, which tells them apart by its which argument; the
	 * cancel listener covers dismissal by the back key.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Pause shows only while playing this playlist, and exactly one of play and pause is visible.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = false;
		if(playing && isPlayingThisPlaylist())
			showPause = true;
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
			if(showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
			if(showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * Also called from CacheSyncTask's worker thread. False when the cache service is unbound or
	 * the name is null or empty; otherwise true only if a file exists at the path the service
	 * builds for that name.
	 */
	private boolean isCachedFilePresent(String fileName)
	{
		return audioCacheService != null && fileName != null && fileName.length() > 0 && new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Null gives false. onPrepareDialog uses a false result to skip the network lookup for a live
	 * URL whose last lookup failed.
	 */
	private boolean isNewBadUrl(String uri)
	{
		return uri != null && !uri.equals(lastBadUrl);
	}

	private static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	/**
	 * Second step of setting a track as ringtone, notification or alarm sound, reached once
	 * write-settings access is held. Request codes 1, 2 and 3 are the context-menu groups and
	 * select the sound type. Code and index are kept in the pending fields because the rationale
	 * dialog and the system prompt answer later.
	 */
	private void ensureStoragePermission(int requestCode, int trackIndex)
	{
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		// Once the permission is held, the sound is set at once.
		if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			// When the platform says a rationale is due, the confirmation dialog comes first;
			// otherwise the system prompt is raised at once with the same request code.
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialoginterface, int which)
					{
						// Only the positive button goes on to the system prompt, and its answer arrives in
						// onRequestPermissionsResult under the same code.
						switch(which)
						{
						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							return;

						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Shoutcastradio_1608836456_25b4361ef6.this, new String[] {
								"android.permission.WRITE_EXTERNAL_STORAGE"
							}, pendingRequestCode);
							return;

						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							return;
						}
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(DialogInterface dialoginterface)
					{
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[] {
				"android.permission.WRITE_EXTERNAL_STORAGE"
			}, requestCode);
			return;
		}
		switch(requestCode)
		{
		case 1:
			setSoundFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;

		case 2:
			setSoundFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;

		case 3:
			setSoundFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
			break;

		default:
			break;
		}
		// Clearing here ends the request on the direct path; the prompt paths keep the pending
		// values for onRequestPermissionsResult.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Gives newPlaylist to the audio service while keeping the track it is on. A null service
	 * list, or one equal to the activity's list, gets no index step. A matching but unequal list
	 * passes its current track across: the service's index when that slot holds its current item,
	 * else indexOf on that item in newPlaylist, then its URI. Example: service on index 4, item
	 * found at 2, so newPlaylist's current index becomes 2. A list that does not match returns
	 * without handing anything over.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if(audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.prepare();
				if(!servicePlaylist.isEqualTo(playlist))
				{
					if(!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem audioitem = audioService.getCurrentItem();
						if(audioitem != null)
						{
							index = newPlaylist.indexOf(audioitem);
							if(index == -1)
								index = newPlaylist.indexOfUri(audioitem.uri);
						} else
						{
							index = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves newPlaylist's current
					// index as it was.
					if(newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new list takes the service's playback state, which saveScrollPosition later
				// stores as playerState.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * One Toast is created on first use and reused, its text replaced for each message; empty or
	 * null text shows nothing.
	 */
	private void showToast(String s)
	{
		if(s != null && s.length() > 0)
		{
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * A color of -1 asks for the toolbar theme's primary color; if the theme attribute is missing,
	 * tintColor keeps its earlier value. secondaryTintColor takes getAccentColor's result for that
	 * theme, or equals the tint without it. The tint is laid over the play, pause and stop icons
	 * with SRC_IN and used as the title and time text color.
	 */
	private void applyThemeColor(int color)
	{
		if(color == -1)
		{
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(themeId != 0)
			{
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
				tintColor = color;
			}
		} else
		{
			tintColor = color;
		}
		secondaryTintColor = tintColor;
		int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if(themeId != 0)
			secondaryTintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), tintColor);
		ImageView play = (ImageView)findViewById(R.id.play);
		if(play != null)
			play.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if(pause != null)
			pause.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		TextView title = (TextView)findViewById(R.id.track_title);
		if(title != null)
			title.setTextColor(tintColor);
		TextView time = (TextView)findViewById(R.id.time_current);
		if(time != null)
			time.setTextColor(tintColor);
		ImageView stop = (ImageView)findViewById(R.id.stop);
		if(stop != null)
			stop.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * First step when the app may not write system settings. The positive button opens the
	 * platform's write-settings screen for this package with request code 50, after which
	 * onActivityResult resumes at ensureStoragePermission with the pending values; the negative
	 * button or a cancel clears them.
	 */
	private void requestWriteSettings(int requestCode, int trackIndex)
	{
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialoginterface, int which)
			{
				switch(which)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					return;

				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
					startActivityForResult(intent, 50);
					return;

				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					return;
				}
			}
		}, new DialogInterface.OnCancelListener() {

			@Override
			public final void onCancel(DialogInterface dialoginterface)
			{
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * The view is looked up on first use and kept; onStop clears titleText and seekBar but not
	 * timeText.
	 */
	private void setTimeText(String s)
	{
		if(timeText == null)
			timeText = (TextView)findViewById(R.id.time_current);
		if(timeText != null)
			timeText.setText(s);
	}

	/**
	 * Makes index current on the activity's list, hands that list to the service with autoplay
	 * off, and starts the service's play action with TRACK_INDEX. The adapter must have an item at
	 * index and the service reference must exist; otherwise only the list's current index moves.
	 * When not yet bound, the play intent doubles as the bind intent, and the connection callback
	 * refreshes the controls.
	 */
	private void playTrack(int index)
	{
		if(playlist != null)
			playlist.setCurrentIndex(index);
		PlaylistAdapter playlistadapter = (PlaylistAdapter)playlistView.getAdapter();
		AudioItem item = null;
		if(playlistadapter != null)
			item = (AudioItem)playlistadapter.getItem(index);
		if(item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
			startService(intent);
			titleText = null;
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else
			{
				refreshPlayback();
			}
		}
	}

	/**
	 * Checks, in order: external storage mounted, a playlist, a valid index, a non-live item, and
	 * telephony when the type is ringtone; each failure shows a long toast and stops. The work
	 * itself goes to SetRingtoneService with the item, the playlist folder and the type.
	 */
	private void setSoundFromTrack(int index, int type)
	{
		if(!isExternalStorageMounted())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
				soundTypeName(type)
			}), Toast.LENGTH_LONG).show();
		} else
		{
			if(playlist != null)
			{
				AudioItem item = null;
				if(playlist.isValidIndex(index))
					item = playlist.getItem(index);
				if(item != null)
				{
					if(item.type.isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
							soundTypeName(type)
						}), Toast.LENGTH_LONG).show();
						return;
					}
					if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * nowPlayingText is stored even when the view is missing, so onSaveInstanceState keeps the
	 * text and the receivers can compare against it.
	 */
	private void setTitleText(String s)
	{
		nowPlayingText = s;
		if(titleText == null)
			titleText = (TextView)findViewById(R.id.track_title);
		if(titleText != null)
			titleText.setText(s);
	}

	/**
	 * Only the three RingtoneManager types used here are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int type)
	{
		int resId;
		if(type != RingtoneManager.TYPE_ALARM)
		{
			switch(type)
			{
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
			}
		} else
		{
			resId = R.string.alarm_sound;
		}
		return getString(resId);
	}

	private static boolean showsTrackDuration()
	{
		return false;
	}

	private static boolean isLiveRadio()
	{
		return true;
	}

	private static boolean showsNowPlayingText()
	{
		return true;
	}

	private static boolean isCacheEnabled()
	{
		return false;
	}

	private static Playlist.RepeatMode getDefaultRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * The blink may stop on its hidden phase, so the time text is made visible again; nothing
	 * happens before timeText has been looked up.
	 */
	private void stopBlinking()
	{
		if(blinkTimer != null && timeText != null)
		{
			blinkTimer.stop();
			timeText.setVisibility(View.VISIBLE);
		}
	}

	private static String analyticsEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Asks the manager to rebuild the list from four resource arrays (files, titles, descriptions
	 * and types) and to save it to the JSON file afterwards. A template with name, expand mode,
	 * shuffle, repeat OFF and owner class goes through the static setLastPlaylist slot first. The
	 * reply is PLAYLIST_EXPANDED or ERROR, and enableRefresh shows progress until then.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.name = "Shoutcastradio_1608836456_25b4361ef6/radio_playlist_98";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		builder.shuffleMode = currentPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.setLastPlaylist(builder.build());
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608836456_25b4361ef6_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608836456_25b4361ef6_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608836456_25b4361ef6_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608836456_25b4361ef6_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836456_25b4361ef6_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		enableRefresh();
	}

	/**
	 * Looks the seek bar up again, which refills the field onStop cleared, then zeroes it and the
	 * time text.
	 */
	private void resetProgress()
	{
		if(seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	private void syncCache()
	{
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if(cacheSyncTask != null)
			cacheSyncTask.cancel(true);
		// An AsyncTask can run only once, so each call builds a new one; cancelling the old one
		// keeps its result from redrawing the list.
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute(new Object[0]);
	}

	/**
	 * Creates the adapter on the first call and otherwise hands it the current playlist, then
	 * restores the saved scroll row and starts a cache sync. With both a playlist and a service
	 * reference, it also runs any pending auto-play.
	 */
	private void refreshPlaylistView()
	{
		if(playlistView == null)
			return;
		if(playlistView.getAdapter() == null)
		{
			playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608836456_25b4361ef6));
		} else
		{
			PlaylistAdapter playlistadapter = (PlaylistAdapter)playlistView.getAdapter();
			if(playlistadapter != null)
				playlistadapter.setPlaylist(playlist);
		}
		restoreScrollPosition();
		syncCache();
		if(playlist != null && audioService != null)
		{
			// autoPlayTrack comes from the launching intent. It plays when the service is stopped,
			// or paused on another playlist, since && binds tighter than ||. Example: a service
			// paused on this playlist starts nothing, so the pause stands. The value is consumed
			// either way.
			if(autoPlayTrack >= 0)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			} else
			{
				// Without autoPlayTrack, an autoPlayPending request plays track 0 under the same
				// rule, and the flag is cleared afterwards.
				if(!autoPlayPending)
					return;
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
					playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	/**
	 * A named preferences file holding the shuffle and repeat modes, separate from the activity's
	 * own getPreferences file that holds the scroll and track state.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * The local starts null, so the chain always runs: the activity playlist's mode, else the
	 * service's, else SEQUENTIAL.
	 */
	private Playlist.ShuffleMode currentPlaylistMode()
	{
		Playlist.ShuffleMode shufflemode = null;
		if(shufflemode == null)
			if(playlist != null)
				shufflemode = playlist.shuffleMode;
			else
			if(audioService != null)
				shufflemode = audioService.getShuffleMode();
			else
				shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
		return shufflemode;
	}

	private void startBlinking()
	{
		if(blinkTimer != null)
			blinkTimer.start();
	}

	/**
	 * Scrolls to the row saved under listIndex, or to row 0 when nothing was saved.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
		if(sharedpreferences != null)
		{
			int index = sharedpreferences.getInt("listIndex", 0);
			if(layoutManager != null)
				layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * Saves the first fully visible row, storing -1 (no row fully visible) as 0, plus the
	 * playlist's playback state and current index. Nothing is saved before the layout manager
	 * exists.
	 */
	private void saveScrollPosition()
	{
		if(layoutManager != null)
		{
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(index == -1)
				index = 0;
			SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
			if(sharedpreferences != null)
			{
				SharedPreferences.Editor editor = sharedpreferences.edit();
				if(editor != null)
				{
					editor.putInt("listIndex", index);
					if(playlist != null)
					{
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True only with a service reference, a playlist, and a service list that matches it; the
	 * receivers, refreshPlayback and the prev and next buttons depend on it.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Writing system settings is a runtime grant only from API 23 (M); earlier versions count as
	 * allowed.
	 */
	private boolean canWriteSettings()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means none. A
	 * false result hides the ringtone menu entry and blocks setting a ringtone.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
		return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED.
	 */
	private static boolean isExternalStorageMounted()
	{
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Before the options menu exists refreshMenuItem is null, so the request is kept in
	 * progressPending and onCreateOptionsMenu replays it; once the item exists, its action view is
	 * expanded at once and the flag cleared.
	 */
	private void enableRefresh()
	{
		boolean pending;
		if(refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		} else
		{
			pending = true;
		}
		progressPending = pending;
	}

	/**
	 * Also drops a progress request still waiting for the menu.
	 */
	private void disableRefresh()
	{
		if(refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		progressPending = false;
	}

	/**
	 * Negative positions are ignored; any other position goes to playTrack.
	 */
	@Override
	public final void onTrackClick(int position)
	{
		if(position < 0)
			return;
		playTrack(position);
		analyticsEventName();
		getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
	}

	/**
	 * A background of -1 keeps the control bar's current color; the foreground goes to
	 * applyThemeColor, where -1 means the theme's color.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int foregroundColor)
	{
		if(backgroundColor != -1)
		{
			highlightColor = backgroundColor;
			LinearLayout linearlayout = (LinearLayout)findViewById(R.id.music_controls);
			if(linearlayout != null)
				linearlayout.setBackgroundColor(highlightColor);
		}
		applyThemeColor(foregroundColor);
	}

	/**
	 * Each entry carries its group id and the track position as item id, and onContextItemSelected
	 * reads both back. Track info is offered only for a real item. Ringtone, notification and
	 * alarm entries need their enable fields, which start false, and ringtone also needs
	 * telephony.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextmenu, int position)
	{
		if(playlist == null)
			return;
		if(!playlist.isValidIndex(position))
			return;
		AudioItem item = playlist.getItem(position);
		if(item != null)
		{
			contextmenu.setHeaderTitle(item.title);
			contextmenu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else
		{
			contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if(ringtoneEnabled && hasTelephony())
			contextmenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		if(notificationEnabled)
			contextmenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		if(alarmEnabled)
			contextmenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		if(shareEnabled)
			contextmenu.add(4, position, 0, R.string.audio_context_menu_share);
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType()
	{
		return "Radio";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
	}

	@Override
	protected final boolean checkAccess()
	{
		return accessHelper.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void refreshAds()
	{
		super.refreshAds();
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Request code 50 is the write-settings screen opened by requestWriteSettings. If access now
	 * holds and a request is pending, it resumes at the storage-permission step; if access is
	 * still missing, the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == 50)
			if(canWriteSettings())
			{
				if(pendingRequestCode != -1 && pendingTrackIndex != -1)
					ensureStoragePermission(pendingRequestCode, pendingTrackIndex);
			} else
			{
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Play gives the service this activity's playlist and plays its current index, or 0 without a
	 * playlist. Pause and stop send the service's own actions. Prev and next go through the
	 * service while it plays this playlist; otherwise they only move the local list's current
	 * index and redraw. The shuffle and repeat indicators cycle their modes.
	 */
	@Override
	public void onClick(View view)
	{
		if(view == null)
			return;
		int id = view.getId();
		if(id == R.id.play)
		{
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int index = 0;
				if(playlist != null)
					index = playlist.getCurrentIndex();
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
				intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				startService(intent);
				analyticsEventName();
				getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
			}
		} else
		if(id == R.id.pause)
		{
			if(audioService != null)
			{
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else
		if(id == R.id.stop)
		{
			if(audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else
		if(id == R.id.prev)
		{
			if(isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else
			if(playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
		if(id == R.id.next)
		{
			if(isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else
			if(playlist != null)
			{
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
		if(id == R.id.indicator_shuffle)
		{
			if(currentPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else
		if(id == R.id.indicator_repeat)
		{
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
			// counts as OFF, so the first press asks for ONE_TRACK.
			Playlist.RepeatMode repeatmode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch(repeatmode)
			{
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;

			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				return;

			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Track menu items use the track position as item id; -1 is not a track position, so the
		// item goes to the base class.
		int position = item.getItemId();
		if(position == -1)
			return super.onContextItemSelected(item);
		int group = item.getGroupId();
		// Group ids are the menu groups added in onCreateTrackContextMenu, plus 11–19 for cache and
		// playback actions. The item id is always the track index.
		if(group == 6)
		{
			// Track info parks the item in pendingTrackItem and shows the progress dialog;
			// onPrepareDialog for that dialog starts the lookup.
			if(playlist != null)
			{
				AudioItem track = playlist.getItem(position);
				if(track != null)
				{
					pendingTrackItem = track;
					showDialog(3);
				}
			}
			return true;
		}
		switch(group)
		{
		// Groups 1 to 3 double as the request codes of the permission steps: write-settings access
		// first, then storage permission, then setSoundFromTrack.
		case 1:
			if(ringtoneEnabled)
			{
				if(canWriteSettings())
					ensureStoragePermission(1, position);
				else
					requestWriteSettings(1, position);
			}
			break;

		case 2:
			if(notificationEnabled)
			{
				if(canWriteSettings())
					ensureStoragePermission(2, position);
				else
					requestWriteSettings(2, position);
			}
			break;

		case 3:
			if(alarmEnabled)
			{
				if(canWriteSettings())
					ensureStoragePermission(3, position);
				else
					requestWriteSettings(3, position);
			}
			break;

		// The share text comes from describeTrack, or names the app when that is empty.
		case 4:
			if(shareEnabled)
			{
				Intent shareIntent = null;
				if(playlist != null)
				{
					AudioItem track = playlist.getItem(position);
					if(track != null)
					{
						String s = describeTrack(track);
						if(s.length() == 0)
							s = getString(R.string.listening_to, new Object[] {
								ThemeHelper.getAppName(this, themeIndex)
							});
						shareIntent = new Intent("android.intent.action.SEND");
						shareIntent.setType("text/plain");
						shareIntent.putExtra("android.intent.extra.TEXT", s);
					} else
					{
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if(shareIntent != null)
					startActivity(shareIntent);
			}
			break;

		// Download, then play: one PendingIntent plays this track in AudioService with the
		// playlist id and manager prefix, and it carries a second one that reloads the saved JSON.
		// RequestCodes.next gives each its own request code. Only downloadable, non-live tracks
		// qualify, and the download is queued with autoplay through the bound cache service, or
		// through a DOWNLOAD intent when there is none.
		case 11:
			if(playlist != null)
			{
				AudioItem track = playlist.getItem(position);
				if(track != null && track.isDownloadable() && !track.type.isLive())
				{
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = track.title;
					Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					if(currentPlaylist != null)
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.getPackagePrefix());
					if(title != null && !title.isEmpty())
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
					Intent loadIntent = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608836456_25b4361ef6_playlist.json");
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if(autoplayIntent != null)
					{
						if(audioCacheService != null)
						{
							audioCacheService.enqueueDownload(track.uri, false, true, autoplayIntent);
						} else
						{
							Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(downloadIntent);
						}
						analyticsEventName();
						getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
					} else
					{
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		// Download only: same eligibility and the same two routes, with autoplay off.
		case 12:
			if(playlist != null)
			{
				AudioItem track = playlist.getItem(position);
				if(track != null && track.isDownloadable() && !track.type.isLive())
					if(audioCacheService == null)
					{
						Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
						startService(intent);
					} else
					{
						audioCacheService.download(track.uri);
					}
			}
			break;

		// Cancelling needs the bound cache service; without it nothing is sent.
		case 13:
			if(playlist != null && audioCacheService != null)
			{
				AudioItem track = playlist.getItem(position);
				if(track != null)
					audioCacheService.cancelDownload(track.uri);
			}
			break;

		// Both groups start the track the same way a row tap does.
		case 14:
		case 15:
			playTrack(position);
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
			break;

		// Pause acts only when the service plays this playlist and canPlay accepts the position;
		// stop below uses the same test.
		case 16:
			if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case 17:
			if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		// When this playlist is playing and the row can play, both the service position and the
		// cached progress for the row's URI are zeroed; otherwise only the cached progress, which
		// needs the cache service. Rows redraw only if something was reset.
		case 18:
			if(audioService != null && playlist != null)
			{
				boolean reset = false;
				if(playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.resetPosition();
					if(audioCacheService != null)
						audioCacheService.setProgress(playlist.getUri(position), 0);
					reset = true;
				} else
				if(audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getUri(position), 0);
					reset = true;
				}
				if(reset)
				{
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;

		// Delete goes through the bound cache service, or through a DELETE intent when there is
		// none.
		case 19:
			if(playlist != null)
			{
				AudioItem track = playlist.getItem(position);
				if(track != null)
				{
					if(audioCacheService == null)
					{
						Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
						startService(deleteIntent);
					} else
					{
						audioCacheService.deleteCachedFile(track.uri);
					}
				}
			}
			break;

		// Groups not listed go to the base class; handled groups return true.
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds the controls and the list, restores dialog and status state from the bundle, and
	 * obtains the playlist. If the manager is not loading, an expandable list is loaded from its
	 * saved file and a fixed one is built from resources at once; while the manager is loading,
	 * its broadcast delivers the list later.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null)
		{
			// The stub becomes the radio control bar; inflate returns the new view, and a null
			// result hides the stub.
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated root keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			if(stub.inflate() == null)
				stub.setVisibility(View.GONE);
		}
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if(stopButton != null)
			stopButton.setOnClickListener(this);
		// The list view and its layout manager are set up here, before any refreshPlaylistView
		// call, which needs both.
		playlistView = (RecyclerView)findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);
		// themeIndex feeds the app name used in share text.
		if(themeIndex == -1)
			themeIndex = ThemeHelper.getThemeId(this);
		boolean trackInfoPending;
		if(bundle != null)
		{
			// An open track-info dialog and a running lookup both count as pending, which makes
			// the reload below ask for a max age of 0.
			trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			// Keys must match those written in onSaveInstanceState.
			lastBadUrl = bundle.getString("LastBad7Html");
			pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			if(pendingTrackItem != null)
				trackInfoPending = true;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			nowPlayingText = bundle.getString("StatusText");
			if(nowPlayingText != null)
				setTitleText(nowPlayingText);
			progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			refreshActionPending = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else
		{
			trackInfoPending = false;
		}
		Intent intent = getIntent();
		// Only a fresh start reads AutoPlayTrack, so recreation after a configuration change does
		// not start playback again.
		if(intent != null && bundle == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		if(!Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.isLoading(this))
		{
			// Expandability is decided from the track types and files arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836456_25b4361ef6_track_types, R.array.Shoutcastradio_1608836456_25b4361ef6_track_files);
			if(playlistExpandable)
			{
				refreshActionPending = true;
				// trackInfoPending is true when the track-info dialog was showing or a lookup was in progress.
				// In that case the load asks for a max age of 0. Otherwise the saved file may be
				// up to 86,400,000 ms (24 × 60 × 60 × 1000, one day) old.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else
			{
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.name = "Shoutcastradio_1608836456_25b4361ef6/radio_playlist_98";
				Playlist.PlaylistExpander resourceExpander = builder.addTracks(this, R.array.Shoutcastradio_1608836456_25b4361ef6_track_files, R.array.Shoutcastradio_1608836456_25b4361ef6_track_titles, R.array.Shoutcastradio_1608836456_25b4361ef6_track_descriptions, R.array.Shoutcastradio_1608836456_25b4361ef6_track_types);
				resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				resourceExpander.shuffleMode = currentPlaylistMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.ownerClassName = getClass().getName();
				// A fixed list is built in place and shown at once, with no manager round trip.
				playlist = resourceExpander.build();
				refreshPlaylistView();
			}
		} else
		{
			// On a fresh start while the manager loads, expandability is computed so the refresh
			// item appears, and progress starts, or waits for the menu, if the manager is
			// expanding.
			if(bundle == null)
				refreshActionPending = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836456_25b4361ef6_track_types, R.array.Shoutcastradio_1608836456_25b4361ef6_track_files);
			if(Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.isExpanding(this))
				enableRefresh();
		}
		// The volume keys adjust media volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		// initialRotation keeps the display rotation at creation.
		Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
		if(display != null)
			initialRotation = display.getRotation();
		// -1 applies the toolbar theme's color to the controls.
		applyThemeColor(-1);
	}

	/**
	 * Dialog 2 shows track info, and both OK and cancel clear showingTrackInfo so it is not
	 * restored after recreation. Dialog 3 is an indeterminate progress dialog whose cancel stops
	 * the running lookup and forgets the pending item.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialoginterface, int which)
				{
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public final void onCancel(DialogInterface dialoginterface)
				{
					showingTrackInfo = false;
				}
			}).create();
			break;

		case 3:
			ProgressDialog progressdialog = new ProgressDialog(this);
			dialog = progressdialog;
			progressdialog.setMessage(getString(R.string.getting_track_info));
			progressdialog.setIndeterminate(true);
			progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public final void onCancel(DialogInterface dialoginterface)
				{
					if(trackInfoTask != null)
					{
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackItem = null;
						removeDialog(3);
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
	 * The share item goes into the action bar, or is removed when hidden. The refresh item stays
	 * only when refreshActionPending is set; its reference lets enableRefresh and disableRefresh
	 * show progress, and a progress request made before the menu existed starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuinflater = getMenuInflater();
		menuinflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareOptionVisible)
		{
			MenuItem item = menu.findItem(R.id.share);
			if(item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		if(refreshActionPending)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending)
				enableRefresh();
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(menuinflater, menu);
	}

	/**
	 * Cancels a running lookup and stops the blink timer; the service was already unbound in
	 * onStop, so only the reference is dropped here.
	 */
	@Override
	public void onDestroy()
	{
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		blinkTimer.stop();
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Refresh saves the scroll row first so the rebuilt list, shown through refreshPlaylistView,
	 * returns to it, then expands from resources. Repeat entries need a playlist. The shuffle
	 * entries leave handled false, so the base class still receives them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		int id = item.getItemId();
		if(id == R.id.goto_current_track)
		{
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		} else
		if(id == R.id.refresh)
		{
			saveScrollPosition();
			expandPlaylist();
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
			handled = true;
		} else
		if(id == R.id.repeat_mode_all)
		{
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else
			{
				handled = false;
			}
		} else
		if(id == R.id.repeat_mode_off)
		{
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			} else
			{
				handled = false;
			}
		} else
		if(id == R.id.repeat_mode_single)
		{
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			} else
			{
				handled = false;
			}
		} else
		if(id == R.id.share)
		{
			// Share prefers the service's now-playing text, skipping no_track, plus the URI of a
			// remote current item; without a service track it describes the playlist's current
			// item, and with nothing to describe it names the app.
			String s = "";
			if(audioService != null && audioService.hasTrack())
			{
				String nowPlaying = audioService.getNowPlayingText();
				if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
					s = getString(R.string.listening_to, new Object[] {
						nowPlaying
					});
				AudioItem currentItem = audioService.getCurrentItem();
				if(currentItem != null && currentItem.isRemote())
				{
					if(s.length() > 0)
						s = s + " ";
					s = s + currentItem.uri;
				}
			} else
			if(playlist != null && playlist.getCurrentIndex() != -1)
				s = describeTrack(playlist.getCurrentItem());
			String shareText = s;
			if(shareText.length() == 0)
				shareText = getString(R.string.listening_to, new Object[] {
					ThemeHelper.getAppName(this, themeIndex)
				});
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", shareText);
			startActivity(intent);
			handled = true;
		} else
		if(id == R.id.shuffle_mode_off)
		{
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
		} else
		if(id == R.id.shuffle_mode_on)
		{
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
		} else
		if(id == R.id.stop)
		{
			if(audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		} else
		{
			handled = false;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll row is saved whenever the screen leaves the foreground, and configChanging is
	 * reset.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveScrollPosition();
		configChanging = false;
	}

	/**
	 * Dialog 2: each section has a heading, a divider line and a text view, all shown when its
	 * field is non-empty and all hidden otherwise. Dialog 3: starts the lookup for
	 * pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if(id == 2)
		{
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleView != null)
				{
					String s;
					// An empty or null title shows track_has_no_title.
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						s = trackInfoTitle;
					else
						s = getString(R.string.track_has_no_title);
					titleView.setText(s);
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if(artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if(artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if(artistLine != null)
						artistLine.setVisibility(View.GONE);
					if(artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if(albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if(albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if(albumLine != null)
						albumLine.setVisibility(View.GONE);
					if(albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if(yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if(yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if(yearLine != null)
						yearLine.setVisibility(View.GONE);
					if(yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if(shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if(shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if(shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if(shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if(descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if(descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the new description text is laid
						// out; the method returns here because description is the last section.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
							scrollView.post(new Runnable() {

								@Override
								public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						return;
					}
				} else
				{
					if(descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if(descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if(descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
			return;
		}
		if(id == 3)
		{
			final AudioItem item = pendingTrackItem;
			if(item != null)
			{
				// A live item gets a network stream-info lookup unless its URL matches the last
				// failed one, in which case empty info is shown without a request.
				if(item.type.isLive())
				{
					if(isNewBadUrl(item.uri))
					{
						pendingTrackItem = item;
						StreamInfoTask.ResultListener streamCallback = new StreamInfoTask.ResultListener() {

							@Override
							public final void onResult(ShoutcastInfo info)
							{
								showTrackInfo(item, info, null);
							}

							@Override
							public final void onError(String uri, int code)
							{
								// The task follows an error with onResult(ShoutcastInfo.empty()).
								if(code == -3 || code == -1)
									lastBadUrl = uri;
							}
						};
						StreamInfoTask streaminfotask = new StreamInfoTask(streamCallback);
						trackInfoTask = streaminfotask;
						streaminfotask.execute(new String[] {
							item.uri
						});
						return;
					}
					showTrackInfo(item, ShoutcastInfo.empty(), null);
					return;
				}
				pendingTrackItem = item;
				// A non-live item has its file tags read: assets through a file descriptor,
				// anything else through RemoteInfoTask on the URI.
				TrackInfoCallback trackCallback = new TrackInfoCallback() {

					@Override
					public final void onTrackInfo(TrackInfo info)
					{
						showTrackInfo(item, null, info);
					}
				};
				if(item.isAsset())
				{
					AssetInfoTask assetinfotask = new AssetInfoTask(trackCallback);
					trackInfoTask = assetinfotask;
					try
					{
						String fileName = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Example: folder "radio" and uri "a.mp3" give "radio/a.mp3"; a null or
						// empty folder uses the uri alone.
						String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
						assetinfotask.execute(new AssetFileDescriptor[] {
							getAssets().openFd(path)
						});
						return;
					}
					catch(IOException ioexception)
					{
						// If the asset cannot be opened, the dialog still opens, filled from the
						// item's own fields with no year or stream section.
						ioexception.printStackTrace();
						trackInfoTask = null;
						pendingTrackItem = null;
						if(handler != null)
							handler.post(new Runnable() {

								@Override
								public final void run()
								{
									removeDialog(3);
									if(item != null)
									{
										trackInfoTitle = item.title;
										trackInfoArtist = item.artist;
										trackInfoAlbum = item.album;
										trackInfoYear = "";
										trackInfoDescription = item.description;
										trackInfoShoutcast = "";
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}
								}
							});
						return;
					}
				}
				RemoteInfoTask remoteinfotask = new RemoteInfoTask(trackCallback);
				trackInfoTask = remoteinfotask;
				remoteinfotask.execute(new String[] {
					item.uri
				});
				return;
			}
			// With no pending item, the progress dialog is only dismissed.
			if(handler != null)
				handler.post(new Runnable() {

					@Override
					public final void run()
					{
						removeDialog(3);
					}
				});
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Codes 1 to 3 come from ensureStoragePermission. A first result of PERMISSION_GRANTED sets
	 * the sound for pendingTrackIndex; a denial or an empty result does nothing. The pending
	 * values are cleared for every code, including those passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
	{
		switch(requestCode)
		{
		case 1:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			break;

		case 2:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;

		case 3:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Only for expandable lists: a stored manager status of EXPANDED expands the list again, SAVED
	 * reloads it with a one-day max age, and any other status leaves it alone.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if(playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if(status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Marks a configuration change in progress; onPause resets the flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Keys mirror those read in onCreate. The dialog's scroll offset is captured only while track
	 * info is showing; otherwise no offset is written and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		if(pendingTrackItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
		bundle.putString("LastBad7Html", lastBadUrl);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null)
			{
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", refreshActionPending);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", nowPlayingText);
	}

	/**
	 * Binds the audio service with its START action unless it is bound or a bind is pending, binds
	 * the cache service and records whether that succeeded, and registers each of the three local
	 * receivers if it is not already registered; onStop undoes all of it. refreshPlayback acts
	 * only once a service reference exists.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if(!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection syncs the list.
		if(!cacheBound)
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		if(audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		if(ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		if(playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}
		refreshPlayback();
	}

	/**
	 * Saves an expandable list unless the manager is already saving, cancels the cache sync,
	 * unbinds both services, unregisters the receivers and stops the progress ticker on timeText.
	 * titleText and seekBar are cleared so the next start looks them up again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if(playlistExpandable && !Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.isSaving(this))
			savePlaylist();
		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if(serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if(audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if(timeText != null)
			timeText.removeCallbacks(progressUpdater);
		titleText = null;
		seekBar = null;
		disableRefresh();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	private static boolean enabledByDefault = true;
	private static AndromoActivity.AccessChecker accessHelper = new AndromoActivity.AccessChecker();
	/**
	 * -1 until onCreate resolves the theme through ThemeHelper.
	 */
	int themeIndex = -1;
	/**
	 * Permission flow state: -1 in both fields means no ringtone, notification or alarm request is
	 * under way.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private int highlightColor;
	/**
	 * Last text given to setTitleText; saved across recreation as StatusText.
	 */
	private String nowPlayingText;
	private PlaylistManagerReceiver playlistReceiver;
	protected RecyclerView playlistView;
	/**
	 * True when the list comes from the manager's load and expand services instead of being built
	 * in onCreate; it decides whether the refresh progress is used, whether onStop saves and
	 * whether onRestart reloads.
	 */
	private boolean playlistExpandable;
	protected LinearLayoutManager layoutManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int tintColor = -536870913;
	private int secondaryTintColor = -536870913;
	/**
	 * bindRequested turns true when bindService is called, serviceBound when the connection
	 * arrives; onStop unbinds if either is set and clears both.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Switches for the track context menu: ringtone, notification and alarm entries start
	 * disabled, share starts enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Keeps the share item in the options menu.
	 */
	private boolean shareOptionVisible = true;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Result of bindService for the cache service, also set by its connection callbacks.
	 */
	private boolean cacheBound;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * The list this screen shows. Manager broadcasts replace it, as does the service's matching
	 * list on connect, and it may be null until one of these arrives.
	 */
	private Playlist playlist;
	private CacheSession metadataLoader;
	private boolean configChanging;
	/**
	 * Built with the activity, so its posts run on the thread that constructed it.
	 */
	private final Handler handler = new Handler();
	private CacheSyncTask cacheSyncTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView timeText;
	private SeekBar seekBar;
	private TextView titleText;
	/**
	 * Phase of the blink: true means the next tick shows the time text.
	 */
	private boolean blinkVisible = false;
	private int initialRotation = -1;
	/**
	 * Track index from the launching intent, -1 when none; the first refreshPlaylistView or
	 * service connection that can act on it consumes it.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayPending;
	private MenuItem refreshMenuItem;
	/**
	 * progressPending: refresh progress requested before the options menu existed.
	 * refreshActionPending: whether the options menu keeps the refresh item.
	 */
	private boolean progressPending;
	private boolean refreshActionPending;
	/**
	 * True while the track-info dialog should be showing; saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info lookup is pending; saved across recreation so the lookup can start again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running lookup, kept so a cancel or onDestroy can stop it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState and reapplied in
	 * onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info dialog contents, filled by showTrackInfo and read by onPrepareDialog; each is
	 * saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Last live URL whose stream-info lookup reported one of the handled error codes; volatile, so
	 * a write made on one thread is visible to reads on another.
	 */
	volatile String lastBadUrl;
	/**
	 * Takes the service from the binder's serviceRef and refreshes the controls. If the service
	 * already holds a non-empty list matching this one, that list replaces the activity's, so both
	 * share one object; if it holds no list or an empty one, it receives this activity's list. Any
	 * auto-play request is handled afterwards.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			audioService = (AudioService)((ServiceBinder)ibinder).serviceRef.get();
			serviceBound = true;
			isLiveRadio();
			refreshPlayback();
			// A service already paused on this playlist makes the time text blink right away.
			if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
				startBlinking();
			if(playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() != 0)
				{
					// A non-empty list for another playlist stays in the service, and this
					// activity keeps its own list.
					if(playlist.matches(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(isCacheEnabled());
						isCacheEnabled();
						PlaylistAdapter playlistadapter = (PlaylistAdapter)playlistView.getAdapter();
						if(playlistadapter != null)
							playlistadapter.setPlaylist(servicePlaylist);
					}
				} else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(isCacheEnabled());
				}
				isCacheEnabled();
				// Same rule as refreshPlaylistView: play when stopped, or when paused on another
				// playlist; the request is consumed either way. An autoPlayPending request below
				// plays track 0 without that test.
				if(autoPlayTrack >= 0)
				{
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}
				if(autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentname)
		{
			// Only the flag is cleared; audioService keeps its last reference.
			serviceBound = false;
		}
	};
	/**
	 * Points the cache service at audio_cache.dat and passes this activity's own cache file name
	 * to mergeAndDeleteCache before syncCache, so the sync starts after both calls return.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).serviceRef.get();
			cacheBound = true;
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836456_25b4361ef6_cache.dat");
			syncCache();
			isCacheEnabled();
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentname)
		{
			// The metadata loader is dropped along with the service.
			cacheBound = false;
			metadataLoader = null;
			isCacheEnabled();
		}
	};
	// Toggles the elapsed-time text on and off while playback is paused.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

		// Each tick shows or hides the time text according to blinkVisible, then flips it; nothing
		// happens while timeText is unset.
		@Override
		public final void run()
		{
			if(timeText != null)
			{
				if(blinkVisible)
					timeText.setVisibility(View.VISIBLE);
				else
					timeText.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Ticks once per second while the service plays. With a seek bar, it moves the bar and the
	 * time text and reposts on the bar; without one, it updates the time text and reposts on that
	 * view. A position of -1 shows 0:00, and the ticker stops reposting once the service is not
	 * playing.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public final void run()
		{
			if(audioService != null)
			{
				if(seekBar != null)
				{
					int position = audioService.getPosition();
					if(position != -1)
					{
						seekBar.setProgress(position);
						setTimeText(formatTime(position));
					} else
					{
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					if(audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
					return;
				}
				isLiveRadio();
				int position = audioService.getPosition();
				if(position != -1)
					setTimeText(formatTime(position));
				else
					setTimeText("0:00");
				if(audioService.isPlaying())
					timeText.postDelayed(progressUpdater, 1000L);
			}
		}
	};
}
