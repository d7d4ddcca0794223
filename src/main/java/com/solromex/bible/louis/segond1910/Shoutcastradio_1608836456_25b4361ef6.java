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

public class Shoutcastradio_1608836456_25b4361ef6
extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/**
	 * Background pass that reconciles each playlist track's cache entry with the files on disk and
	 * with the service's playback state. It yields a Boolean that is true when any entry changed,
	 * and onPostExecute then redraws the list. It does nothing and yields false when there is no
	 * playlist or no cache service.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		@Override
		protected final Object doInBackground(Object aobj[])
		{
			Playlist currentPlaylist = activity.playlist;
			AudioService audioservice = activity.audioService;
			boolean flag6 = false;
			if(currentPlaylist != null && activity.audioCacheService != null)
			{
				boolean flag = CachePreferences.isCacheEnabled();
				boolean flag1 = CachePreferences.isAutoDownloadEnabled();
				if(audioservice != null)
				{
					// Cache states can only follow live playback when the service is playing this
					// same playlist. Otherwise the current item is AudioItem.empty(), which no
					// track matches.
					boolean flag2 = currentPlaylist.matches(audioservice.getPlaylist());
					AudioItem audioitem5 = flag2 ? audioservice.getCurrentItem() : AudioItem.empty();
					int i7 = currentPlaylist.size();
					flag6 = false;
					// The loop checks isCancelled() on every track, so onStop's cancel(true) ends
					// the pass early.
					for(int j7 = 0; j7 < i7 && !isCancelled(); j7++)
					{
						AudioItem audioitem6 = currentPlaylist.getItem(j7);
						if(audioitem6 == null)
							continue;
						String s4 = audioitem6.uri;
						boolean flag5 = audioitem6.isSameAs(audioitem5);
						if(activity.audioCacheService.isDownloaded(s4))
						{
							CacheItem cacheitem = activity.audioCacheService.getItem(s4);
							if(cacheitem.pinned)
							{
								// A track flagged present loses the flag when downloads are no
								// longer kept or when its file has disappeared from disk.
								if(!(flag && activity.isCachedFilePresent(cacheitem.fileName)))
								{
									activity.audioCacheService.setItemFlag(s4, false);
									flag6 = true;
								}
							} else
							if(cacheitem.state == CacheItem.CacheState.DOWNLOADED)
							{
								// A finished download that is not flagged present is flagged again
								// if its file is still there and downloads are kept. Otherwise it
								// falls back to NONE so the list stops showing it as downloaded.
								if(flag && activity.isCachedFilePresent(cacheitem.fileName))
									activity.audioCacheService.setItemFlag(s4, true);
								else
									activity.audioCacheService.setItemStatus(s4, CacheItem.CacheState.NONE);
								flag6 = true;
							}
							CacheItem.CacheState status = cacheitem.state;
							// Queued tracks start downloading only when auto-download is on. Live
							// streams and non-cacheable items are never fetched, even when queued.
							if(flag1 && status == CacheItem.CacheState.QUEUED)
							{
								if(audioitem6.isDownloadable() && !audioitem6.type.isLive())
									activity.audioCacheService.download(audioitem6.uri);
							} else
							if((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!flag2 || !flag5))
							{
								// A PLAYING or STREAMING mark left on a track that the service is
								// no longer playing is reset to STOPPED.
								activity.audioCacheService.setItemStatus(s4, CacheItem.CacheState.STOPPED);
								flag6 = true;
							}
						}
						// The service's current track gets STREAMING, PLAYING or PAUSED to match
						// the player. When the player is in none of those states, the entry is
						// left as it is and nothing is counted as changed.
						if(flag2 && flag5)
						{
							AudioCacheService service;
							CacheItem.CacheState newStatus;
							if(audioservice.isPlaying())
							{
								if(audioservice.isStreaming())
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
								if(!audioservice.isPaused())
									continue;
								service = activity.audioCacheService;
								newStatus = CacheItem.CacheState.PAUSED;
							}
							service.setItemStatus(s4, newStatus);
							flag6 = true;
						}
					}
				} else
				{
					int l5 = currentPlaylist.size();
					flag6 = false;
					// Without a bound audio service, only the file-presence rules apply. No state
					// is derived from playback.
					for(int k5 = 0; k5 < l5 && !isCancelled(); k5++)
					{
						AudioItem audioitem4 = currentPlaylist.getItem(k5);
						if(audioitem4 == null)
							continue;
						String s3 = audioitem4.uri;
						if(!activity.audioCacheService.isDownloaded(s3))
							continue;
						CacheItem cacheitem1 = activity.audioCacheService.getItem(s3);
						if(cacheitem1.pinned)
						{
							if(flag && activity.isCachedFilePresent(cacheitem1.fileName))
								continue;
							activity.audioCacheService.setItemFlag(s3, false);
						} else
						{
							if(cacheitem1.state != CacheItem.CacheState.DOWNLOADED)
								continue;
							if(flag && activity.isCachedFilePresent(cacheitem1.fileName))
								activity.audioCacheService.setItemFlag(s3, true);
							else
								activity.audioCacheService.setItemStatus(s3, CacheItem.CacheState.NONE);
						}
						flag6 = true;
					}
				}
			} else
			if(activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			return flag6;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object obj)
		{
			// doInBackground always returns a Boolean, so this cast holds. Cancelled passes never
			// touch the adapter.
			Boolean changed = (Boolean)obj;
			if(!isCancelled() && changed && activity.playlistView != null)
			{
				RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Host activity whose fields the background pass reads. It must be set before execute().
		 */
		Shoutcastradio_1608836456_25b4361ef6 activity;
	}

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String s = intent.getAction();
			// All player broadcasts are ignored while the service plays some other playlist.
			if(!isPlayingThisPlaylist())
				return;
			if("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(s))
			{
				String s2 = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant, because valueOf throws on
				// null or unknown names.
				switch(AudioService.PlaybackState.valueOf(s2))
				{
				case Preparing:
					if(audioService != null)
						setTitleText(audioService.getNowPlayingText());
					updatePlayPauseButtons(true);
					stopBlinking();
					if(seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					break;

				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					// The title is blanked on stop, except when it already reads "no track".
					if(nowPlayingText != null && !nowPlayingText.equals(getString(R.string.no_track)))
						setTitleText("");
					break;

				case Playing:
					showsTrackDuration();
					isLiveRadio();
					refreshPlayback();
					updatePlayPauseButtons(true);
					stopBlinking();
					break;

				case Paused:
					updatePlayPauseButtons(false);
					startBlinking();
					break;

				default:
					break;
				}
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			} else
			if("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(s))
			{
				if(seekBar != null)
				{
					// Positions are in the unit used by the seek bar and TimeFormatter.
					int l1 = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(l1);
					setTimeText(formatTime(l1));
				} else
				{
					isLiveRadio();
					int k1 = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(formatTime(k1));
				}
			} else
			if("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
			{
				showsNowPlayingText();
				String s1 = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
				// An empty now-playing text shows "no track". While stopped, any other text is
				// blanked unless the title already reads "no track".
				if(s1 == null || s1.length() == 0)
				{
					s1 = getString(R.string.no_track);
				} else
				if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && nowPlayingText != null && !nowPlayingText.equals(getString(R.string.no_track)))
				{
					s1 = "";
				}
				setTitleText(s1);
			} else
			if(!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(s) && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(s))
			{
				String s6 = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				if(s6 != null)
					setTitleText(s6);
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
			String s = intent.getAction();
			if(!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(s))
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(s);
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String s = intent.getAction();
			boolean flag2 = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s);
			boolean flag6 = true;
			if(flag2)
			{
				// This decides whether the service should be handed the new playlist: only when a
				// service is bound and it either holds no playlist or already holds one matching
				// the current list. It is computed before the playlist field is replaced, so the
				// comparison uses the old list.
				if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
					flag6 = false;
				Playlist.RepeatMode repeatmode = getDefaultRepeatMode();
				Playlist.ShuffleMode shufflemode1 = currentPlaylistMode();
				// The manager hands back its result through this static slot instead of through
				// the broadcast extras. A null result leaves the screen unchanged.
				Playlist playlist2 = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.getLastPlaylist();
				if(playlist2 != null)
				{
					playlist = playlist2;
					// Repeat and shuffle come from this screen's settings, not from the loaded
					// file.
					playlist.repeatMode = repeatmode;
					playlist.shuffleMode = shufflemode1;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					// Only the LOADED path saves here. An expansion is already saved by the
					// manager, because expandPlaylist requests SAVE_AFTER_EXPANDING.
					savePlaylist();
					if(flag6)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					showsTrackDuration();
					isLiveRadio();
					refreshPlayback();
					if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
						startBlinking();
					isCacheEnabled();
				}
				return;
			}
			// With no saved playlist to load, it is rebuilt from the bundled resources.
			if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
			{
				expandPlaylist();
				return;
			}
			if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
			{
				if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
					flag6 = false;
				Playlist.RepeatMode repeatmode1 = getDefaultRepeatMode();
				Playlist.ShuffleMode shufflemode = currentPlaylistMode();
				Playlist playlist1 = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.getLastPlaylist();
				if(playlist1 != null)
				{
					playlist = playlist1;
					playlist.repeatMode = repeatmode1;
					playlist.shuffleMode = shufflemode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					if(flag6)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isCacheEnabled();
				}
				// The refresh indicator stops whether or not an expanded playlist came back.
				disableRefresh();
				return;
			}
			// PLAYLIST_SAVED needs no reaction. Only ERROR reads a status.
			if(!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.ERROR".equals(s))
			{
				String s1 = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if(s1 != null)
				{
					// The STATUS extra must name a PlaylistStatus constant, because valueOf throws
					// on unknown names. Of the error statuses, only ERROR_EXPANDING has a visible
					// effect: it stops the refresh indicator.
					PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
					switch(playliststatus)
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
	 * This does nothing unless the service plays this playlist. A seek position of -1 means
	 * unknown and shows as "0:00". The progress updater is scheduled only while playing, one
	 * second out.
	 */
	private void refreshPlayback()
	{
		if(audioService == null || !isPlayingThisPlaylist())
			return;
		if(audioService.hasTrack())
		{
			if(titleText == null)
				setTitleText(audioService.getNowPlayingText());
			int i = audioService.getPosition();
			String s;
			if(i != -1)
				s = TimeFormatter.format(i);
			else
				s = "0:00";
			setTimeText(s);
			if(audioService.isPlaying() && timeText != null)
			{
				timeText.removeCallbacks(progressUpdater);
				timeText.postDelayed(progressUpdater, 1000L);
			}
		} else
		{
			setTimeText("0:00");
		}
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * The manager saves whatever was stored as the last playlist, so it must be set before the
	 * service starts.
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
	private String describeTrack(AudioItem audioitem)
	{
		String s = "";
		if(audioitem != null)
		{
			String s1 = audioitem.title;
			if(s1 == null || s1.length() <= 0)
			{
				String s2 = audioitem.uri;
				if(s2 != null && s2.length() > 0)
					s = audioitem.uri;
			} else
			{
				String s3 = audioitem.artist;
				String s4 = audioitem.album;
				String s5 = audioitem.year;
				boolean flag;
				boolean flag1;
				boolean flag2;
				if(s3 != null && s3.length() > 0)
					flag = true;
				else
					flag = false;
				if(s4 != null && s4.length() > 0)
					flag1 = true;
				else
					flag1 = false;
				if(s5 != null && s5.length() > 0)
					flag2 = true;
				else
					flag2 = false;
				String s6 = s1;
				if(flag || flag1 || flag2)
				{
					String s7 = s1 + " (";
					if(flag)
					{
						s7 = s7 + s3;
						if(flag1)
							s7 = s7 + ", " + s4;
						if(flag2)
							s7 = (new StringBuilder()).append(s7).append(", ").append(s5).toString();
					} else
					if(flag1)
					{
						s7 = s7 + s4;
						if(flag2)
							s7 = (new StringBuilder()).append(s7).append(", ").append(s5).toString();
					} else
					if(flag2)
						s7 = (new StringBuilder()).append(s7).append(s5).toString();
					s6 = s7 + ")";
				}
				if(audioitem.isRemote())
				{
					String s9 = s6;
					if(s9.length() > 0)
						s9 = s9 + ' ';
					s = s9 + audioitem.uri;
				} else
				{
					s = s6;
				}
			}
		}
		return s.length() > 0 ? getString(R.string.listening_to, new Object[] {
			s
		}) : "";
	}

	private void loadPlaylist(long l)
	{
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836456_25b4361ef6_playlist.json");
		// Maximum age in milliseconds of a saved playlist that the manager may reuse.
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
		startService(intent);
	}

	/**
	 * The task and pending item are cleared first so that a later save does not persist a finished
	 * lookup. The dialog work is posted to the handler created with the activity, so it runs on
	 * that thread.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		trackInfoTask = null;
		pendingTrackItem = null;
		if(handler != null)
			handler.post(new Runnable() {

				@Override
				public final void run()
				{
					removeDialog(3);
					String s1;
					// With no stream info, only the title and the item's own description are
					// shown.
					if(info != null && info != ShoutcastInfo.empty())
					{
						String s = System.getProperty("line.separator");
						if(info.getSongTitle().length() > 0)
							trackInfoTitle = item.title + s + s + info.getSongTitle();
						else
							trackInfoTitle = item.title;
						// A non-zero status selects the "online" text. The lines are joined
						// by the platform line separator.
						StringBuilder stringbuilder = (new StringBuilder()).append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(s);
						StringBuilder stringbuilder1 = stringbuilder.append(getString(R.string.metadata_current_listeners, new Object[] {
							info.currentListeners, info.uniqueListeners
						})).append(s);
						StringBuilder stringbuilder2 = stringbuilder1.append(getString(R.string.metadata_peak_listeners, new Object[] {
							info.peakListeners
						})).append(s);
						StringBuilder stringbuilder3 = stringbuilder2.append(getString(R.string.metadata_max_listeners, new Object[] {
							info.maxListeners
						})).append(s);
						StringBuilder stringbuilder4 = stringbuilder3.append(getString(R.string.metadata_bitrate, new Object[] {
							info.bitrate
						}));
						s1 = stringbuilder4.toString();
					} else
					{
						trackInfoTitle = item.title;
						s1 = "";
					}
					trackInfoShoutcast = s1;
					// These are emptied so that onPrepareDialog hides their sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewBadUrl(item.uri);
				}
			});
	}

	/**
	 * Both the local and the service playlist are updated, because they may be separate objects.
	 * The mode is persisted as PLAYLIST_MODE. A null or empty message shows no toast, which the
	 * menu items use.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shufflemode, String s)
	{
		if(playlist != null)
			playlist.shuffleMode = shufflemode;
		Playlist playlist1;
		if(audioService != null)
			playlist1 = audioService.getPlaylist();
		else
			playlist1 = null;
		if(playlist1 != null)
			playlist1.shuffleMode = shufflemode;
		SharedPreferences sharedpreferences = getPrefs();
		if(sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", shufflemode.name());
				editor.commit();
			}
		}
		if(s != null && s.length() > 0)
			showToast(s);
	}

	/**
	 * Goes through the service's setter and persists the mode as REPEAT_MODE. A null or empty
	 * message shows no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatmode, String s)
	{
		if(audioService != null)
			audioService.setRepeatMode(repeatmode);
		if(playlist != null)
			playlist.repeatMode = repeatmode;
		SharedPreferences sharedpreferences = getPrefs();
		if(sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}
		if(s != null && s.length() > 0)
			showToast(s);
	}

	private void showConfirmDialog(String s, DialogInterface.OnClickListener onclicklistener, DialogInterface.OnCancelListener oncancellistener)
	{
		(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(s).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).setOnCancelListener(oncancellistener).create().show();
	}

	/**
	 * Pause shows only while playing this playlist, and exactly one of play and pause is visible.
	 */
	private void updatePlayPauseButtons(boolean flag)
	{
		boolean flag1 = false;
		if(flag && isPlayingThisPlaylist())
			flag1 = true;
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
			if(flag1)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
			if(flag1)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * This is false with no cache service or an empty path, so callers treat the file as missing.
	 */
	private boolean isCachedFilePresent(String s)
	{
		return audioCacheService != null && s != null && s.length() > 0 && new File(audioCacheService.getFilePath(s)).exists();
	}

	/**
	 * A null URI never counts as new, and neither does the URI equal to lastBadUrl.
	 */
	private boolean isNewBadUrl(String s)
	{
		return s != null && !s.equals(lastBadUrl);
	}

	private static String formatTime(int i)
	{
		return TimeFormatter.format(i);
	}

	/**
	 * Remembers the request and track so that the rationale dialog or permission result can resume
	 * the action later. Request codes 1, 2 and 3 become sound types 1 (ringtone), 2 (notification)
	 * and 4 (alarm). Every exit path except a live request resets both pending fields to -1.
	 */
	private void ensureStoragePermission(int requestCode, int trackIndex)
	{
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		// Once the permission is held, the sound is set at once.
		if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialoginterface, int j)
					{
						// Only the positive button goes on to the system prompt, and its answer arrives in
						// onRequestPermissionsResult under the same code.
						switch(j)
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
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * This hands newPlaylist to the service and carries over the track the service is on. If the
	 * service holds a different but matching playlist, its current track is found in newPlaylist.
	 * The service's index is tried first, then the item itself, then its URI. The index is applied
	 * only if it is valid in newPlaylist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if(audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.prepare();
				// The service playlist is compared with the activity's field. The only caller has
				// already set that field to newPlaylist.
				if(!servicePlaylist.isEqualTo(playlist))
				{
					// A service playing some other playlist keeps its own playback state. The new
					// list is still installed below.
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
					if(newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new list inherits the player's state, so the UI shows it as playing, paused
				// or stopped straight away.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * A single Toast is reused, so rapid messages replace each other instead of queueing.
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
	 * -1 means the tint is derived from the toolbar theme. If that attribute is missing, the
	 * previous tintColor stays. The secondary tint falls back to the main tint.
	 */
	private void applyThemeColor(int i)
	{
		if(i == -1)
		{
			int k = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(k != 0)
			{
				i = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, k));
				tintColor = i;
			}
		} else
		{
			tintColor = i;
		}
		secondaryTintColor = tintColor;
		int j = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if(j != 0)
			secondaryTintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, j), tintColor);
		ImageView imageview = (ImageView)findViewById(R.id.play);
		if(imageview != null)
			imageview.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		ImageView imageview1 = (ImageView)findViewById(R.id.pause);
		if(imageview1 != null)
			imageview1.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		TextView textview = (TextView)findViewById(R.id.track_title);
		if(textview != null)
			textview.setTextColor(tintColor);
		TextView textview1 = (TextView)findViewById(R.id.time_current);
		if(textview1 != null)
			textview1.setTextColor(tintColor);
		ImageView imageview2 = (ImageView)findViewById(R.id.stop);
		if(imageview2 != null)
			imageview2.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Sends the user to the system "modify system settings" screen for this package. On return,
	 * onActivityResult (code 50) continues with the storage permission step.
	 */
	private void requestWriteSettings(int requestCode, int trackIndex)
	{
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialoginterface, int j)
			{
				switch(j)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					return;

				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
					// 50 must match the check in onActivityResult.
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

	private void setTimeText(String s)
	{
		if(timeText == null)
			timeText = (TextView)findViewById(R.id.time_current);
		if(timeText != null)
			timeText.setText(s);
	}

	/**
	 * The current index is set before the playlist goes to the service, so the service starts at
	 * the right track. titleText is cleared so that the next refresh takes the title from the
	 * service. If the service is not bound yet, binding is requested, and onServiceConnected then
	 * refreshes the screen.
	 */
	private void playTrack(int i)
	{
		if(playlist != null)
			playlist.setCurrentIndex(i);
		PlaylistAdapter playlistadapter = (PlaylistAdapter)playlistView.getAdapter();
		AudioItem audioitem = null;
		if(playlistadapter != null)
			audioitem = (AudioItem)playlistadapter.getItem(i);
		if(audioitem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", i);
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
	 * The type must be 1 (ringtone), 2 (notification) or 4 (alarm), because soundTypeName throws
	 * for anything else. It is refused when external storage is not mounted, when the track is a
	 * live stream, or when a ringtone is requested on a device without telephony.
	 */
	private void setSoundFromTrack(int i, int j)
	{
		if(!isExternalStorageMounted())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
				soundTypeName(j)
			}), Toast.LENGTH_LONG).show();
		} else
		{
			if(playlist != null)
			{
				AudioItem audioitem = null;
				if(playlist.isValidIndex(i))
					audioitem = playlist.getItem(i);
				if(audioitem != null)
				{
					if(audioitem.type.isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
							soundTypeName(j)
						}), Toast.LENGTH_LONG).show();
						return;
					}
					if(!hasTelephony() && j == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioitem);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", j);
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

	private void setTitleText(String s)
	{
		nowPlayingText = s;
		if(titleText == null)
			titleText = (TextView)findViewById(R.id.track_title);
		if(titleText != null)
			titleText.setText(s);
	}

	/**
	 * Accepts only 1, 2 and 4. Any other value throws IllegalArgumentException.
	 */
	private String soundTypeName(int i)
	{
		int j;
		if(i != RingtoneManager.TYPE_ALARM)
		{
			switch(i)
			{
			case RingtoneManager.TYPE_RINGTONE:
				j = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				j = R.string.notification_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(i)));
			}
		} else
		{
			j = R.string.alarm_sound;
		}
		return getString(j);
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
	 * The skeleton playlist carries the id and modes for the manager to fill from the resource
	 * arrays. It is stored before the service starts.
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
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute(new Object[0]);
	}

	/**
	 * The adapter is created once and afterwards only given the new playlist. Auto-play runs once:
	 * the track from the launch intent takes priority over the pending flag. Either starts only
	 * when the service is idle, or paused on a different playlist, so current playback is never
	 * interrupted.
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
			if(autoPlayTrack >= 0)
			{
				boolean flag = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() || audioService.isPaused() && !flag)
					playTrack(autoPlayTrack);
				// This is cleared whether or not the track started, so a later refresh cannot
				// replay it.
				autoPlayTrack = -1;
			} else
			{
				if(!autoPlayPending)
					return;
				boolean flag1 = playlist.matches(audioService.getPlaylist());
				if(audioService.isStopped() || audioService.isPaused() && !flag1)
					playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
	}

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
	 * The list position is stored under "listIndex" in this activity's private preferences. 0
	 * means the top.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
		if(sharedpreferences != null)
		{
			int i = sharedpreferences.getInt("listIndex", 0);
			if(layoutManager != null)
				layoutManager.scrollToPosition(i);
		}
	}

	private void saveScrollPosition()
	{
		if(layoutManager != null)
		{
			int i = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no item is fully visible, and it is stored as the top.
			if(i == -1)
				i = 0;
			SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
			if(sharedpreferences != null)
			{
				SharedPreferences.Editor editor = sharedpreferences.edit();
				if(editor != null)
				{
					editor.putInt("listIndex", i);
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

	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean canWriteSettings()
	{
		// Before API 23, writing system settings needs no runtime grant.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	private boolean hasTelephony()
	{
		TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
		// A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE rules it
		// out.
		return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted()
	{
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * If the menu item does not exist yet, progressPending records the request and
	 * onCreateOptionsMenu replays it.
	 */
	private void enableRefresh()
	{
		boolean flag;
		if(refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			flag = false;
		} else
		{
			flag = true;
		}
		progressPending = flag;
	}

	private void disableRefresh()
	{
		if(refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		progressPending = false;
	}

	@Override
	public final void onTrackClick(int i)
	{
		if(i < 0)
			return;
		playTrack(i);
		analyticsEventName();
		getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
	}

	@Override
	protected final void applyColors(int i, int j)
	{
		if(i != -1)
		{
			highlightColor = i;
			LinearLayout linearlayout = (LinearLayout)findViewById(R.id.music_controls);
			if(linearlayout != null)
				linearlayout.setBackgroundColor(highlightColor);
		}
		applyThemeColor(j);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextmenu, int i)
	{
		if(playlist == null)
			return;
		if(!playlist.isValidIndex(i))
			return;
		AudioItem audioitem = playlist.getItem(i);
		if(audioitem != null)
		{
			contextmenu.setHeaderTitle(audioitem.title);
			// Each item's id is the track index, which onContextItemSelected reads back. The
			// ringtone entry also requires telephony.
			contextmenu.add(6, i, 0, R.string.audio_context_menu_track_info);
		} else
		{
			contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if(ringtoneEnabled && hasTelephony())
			contextmenu.add(1, i, 0, R.string.audio_context_menu_ringtone);
		if(notificationEnabled)
			contextmenu.add(2, i, 0, R.string.audio_context_menu_notification_sound);
		if(alarmEnabled)
			contextmenu.add(3, i, 0, R.string.audio_context_menu_alarm_sound);
		if(shareEnabled)
			contextmenu.add(4, i, 0, R.string.audio_context_menu_share);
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

	@Override
	public void onActivityResult(int i, int j, Intent intent)
	{
		// After the settings screen, the stored action resumes only if the grant was given and a
		// request is still pending. Otherwise the pending request is dropped.
		if(i == 50)
			if(canWriteSettings())
			{
				if(pendingRequestCode != -1 && pendingTrackIndex != -1)
					ensureStoragePermission(pendingRequestCode, pendingTrackIndex);
			} else
			{
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		super.onActivityResult(i, j, intent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if(view == null)
			return;
		int i = view.getId();
		// Play starts at the playlist's current index, or at 0 when there is no playlist.
		if(i == R.id.play)
		{
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent5 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int l = 0;
				if(playlist != null)
					l = playlist.getCurrentIndex();
				intent5.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", l);
				intent5.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				startService(intent5);
				analyticsEventName();
				getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
			}
		} else
		if(i == R.id.pause)
		{
			if(audioService != null)
			{
				Intent intent4 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent4);
			}
		} else
		if(i == R.id.stop)
		{
			if(audioService != null)
			{
				Intent intent3 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent3);
			}
		} else
		if(i == R.id.prev)
		{
			if(isPlayingThisPlaylist())
			{
				Intent intent2 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent2);
			} else
			if(playlist != null)
			{
				// When the service plays another list, prev and next only move the local
				// selection.
				playlist.previous();
				RecyclerView.Adapter adapter1 = playlistView.getAdapter();
				if(adapter1 != null)
					adapter1.notifyDataSetChanged();
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
		if(i == R.id.next)
		{
			if(isPlayingThisPlaylist())
			{
				Intent intent1 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent1);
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
		if(i == R.id.indicator_shuffle)
		{
			if(currentPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else
		if(i == R.id.indicator_repeat)
		{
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
	public boolean onContextItemSelected(MenuItem menuitem)
	{
		int i = menuitem.getItemId();
		if(i == -1)
			return super.onContextItemSelected(menuitem);
		int j = menuitem.getGroupId();
		// Group ids are the menu groups added in onCreateTrackContextMenu, plus 11–19 for cache and
		// playback actions. The item id is always the track index.
		if(j == 6)
		{
			if(playlist != null)
			{
				AudioItem audioitem4 = playlist.getItem(i);
				if(audioitem4 != null)
				{
					pendingTrackItem = audioitem4;
					showDialog(3);
				}
			}
			return true;
		}
		switch(j)
		{
		case 1:
			if(ringtoneEnabled)
			{
				if(canWriteSettings())
					ensureStoragePermission(1, i);
				else
					requestWriteSettings(1, i);
			}
			break;

		case 2:
			if(notificationEnabled)
			{
				if(canWriteSettings())
					ensureStoragePermission(2, i);
				else
					requestWriteSettings(2, i);
			}
			break;

		case 3:
			if(alarmEnabled)
			{
				if(canWriteSettings())
					ensureStoragePermission(3, i);
				else
					requestWriteSettings(3, i);
			}
			break;

		case 4:
			if(shareEnabled)
			{
				Intent intent1 = null;
				if(playlist != null)
				{
					AudioItem audioitem1 = playlist.getItem(i);
					if(audioitem1 != null)
					{
						String s = describeTrack(audioitem1);
						if(s.length() == 0)
							s = getString(R.string.listening_to, new Object[] {
								ThemeHelper.getAppName(this, themeIndex)
							});
						intent1 = new Intent("android.intent.action.SEND");
						intent1.setType("text/plain");
						intent1.putExtra("android.intent.extra.TEXT", s);
					} else
					{
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if(intent1 != null)
					startActivity(intent1);
			}
			break;

		case 11:
			if(playlist != null)
			{
				AudioItem audioitem5 = playlist.getItem(i);
				if(audioitem5 != null && audioitem5.isDownloadable() && !audioitem5.type.isLive())
				{
					// Two separate request codes are needed. PendingIntent identity ignores
					// extras, so a shared code could make the load intent and the play intent
					// replace each other.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = audioitem5.title;
					Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", i);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
					if(currentPlaylist != null)
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.getPackagePrefix());
					if(title != null && !title.isEmpty())
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
					Intent loadIntent = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608836456_25b4361ef6_playlist.json");
					// The play intent carries a way to reload this playlist from its saved file.
					// The cache service fires the play intent once the download finishes, even if
					// this screen has gone.
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent pendingintent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if(pendingintent != null)
					{
						// When the cache service is bound it is called directly. Otherwise the
						// same request goes out as a DOWNLOAD intent with AUTOPLAY set.
						if(audioCacheService != null)
						{
							audioCacheService.enqueueDownload(audioitem5.uri, false, true, pendingintent);
						} else
						{
							Intent intent4 = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent4.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioitem5.uri);
							intent4.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
							intent4.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingintent);
							startService(intent4);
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

		case 12:
			if(playlist != null)
			{
				AudioItem audioitem3 = playlist.getItem(i);
				if(audioitem3 != null && audioitem3.isDownloadable() && !audioitem3.type.isLive())
					if(audioCacheService == null)
					{
						Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioitem3.uri);
						intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
						startService(intent);
					} else
					{
						audioCacheService.download(audioitem3.uri);
					}
			}
			break;

		case 13:
			if(playlist != null && audioCacheService != null)
			{
				AudioItem audioitem2 = playlist.getItem(i);
				if(audioitem2 != null)
					audioCacheService.cancelDownload(audioitem2.uri);
			}
			break;

		case 14:
		case 15:
			playTrack(i);
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
			break;

		case 16:
			if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(i))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent2);
			}
			break;

		case 17:
			if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(i))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent2);
			}
			break;

		case 18:
			if(audioService != null && playlist != null)
			{
				boolean flag1 = false;
				// For this playlist's playing track, the player is reset as well as the stored
				// position. For any other track, only the cached resume position goes back to 0.
				// The list is redrawn only if something was reset.
				if(playlist.matches(audioService.getPlaylist()) && playlist.canPlay(i))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.resetPosition();
					if(audioCacheService != null)
						audioCacheService.setProgress2(playlist.getUri(i), 0);
					flag1 = true;
				} else
				if(audioCacheService != null)
				{
					audioCacheService.setProgress2(playlist.getUri(i), 0);
					flag1 = true;
				}
				if(flag1)
				{
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;

		case 19:
			if(playlist != null)
			{
				AudioItem audioitem = playlist.getItem(i);
				if(audioitem != null)
				{
					if(audioCacheService == null)
					{
						Intent intent3 = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent3.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioitem.uri);
						startService(intent3);
					} else
					{
						audioCacheService.deleteCachedFile(audioitem.uri);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(menuitem);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
		ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
		if(viewstub != null)
		{
			viewstub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated root keeps the id from its own layout.
			viewstub.setInflatedId(View.NO_ID);
			if(viewstub.inflate() == null)
				viewstub.setVisibility(View.GONE);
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
		playlistView = (RecyclerView)findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);
		if(themeIndex == -1)
			themeIndex = ThemeHelper.getThemeId(this);
		boolean flag;
		if(bundle != null)
		{
			flag = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = flag;
			// The key must stay identical to the one used in onSaveInstanceState.
			lastBadUrl = bundle.getString("LastBad7Html");
			pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			if(pendingTrackItem != null)
				flag = true;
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
			flag = false;
		}
		Intent intent = getIntent();
		if(intent != null && bundle == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// If the manager is already loading, no second load starts. PlaylistManagerReceiver
		// applies the result when it arrives.
		if(!Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.isLoading(this))
		{
			// A bundled playlist is loaded through the manager and can be refreshed. Otherwise the
			// list is built directly from the resource arrays, and no refresh action is offered.
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836456_25b4361ef6_track_types, R.array.Shoutcastradio_1608836456_25b4361ef6_track_files);
			if(playlistExpandable)
			{
				refreshActionPending = true;
				// flag is true when the track-info dialog was showing or a lookup was in progress.
				// In that case the load asks for a max age of 0. Otherwise the saved file may be
				// up to 86,400,000 ms (24 × 60 × 60 × 1000, one day) old.
				loadPlaylist(!showingTrackInfo && !flag ? 86400000L : 0L);
			} else
			{
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.name = "Shoutcastradio_1608836456_25b4361ef6/radio_playlist_98";
				Playlist.PlaylistExpander builder1 = builder.addTracks(this, R.array.Shoutcastradio_1608836456_25b4361ef6_track_files, R.array.Shoutcastradio_1608836456_25b4361ef6_track_titles, R.array.Shoutcastradio_1608836456_25b4361ef6_track_descriptions, R.array.Shoutcastradio_1608836456_25b4361ef6_track_types);
				builder1.expandMode = Playlist.ExpandMode.AUTOMATIC;
				builder1.shuffleMode = currentPlaylistMode();
				builder1.repeatMode = Playlist.RepeatMode.OFF;
				builder1.ownerClassName = getClass().getName();
				playlist = builder1.build();
				refreshPlaylistView();
			}
		} else
		{
			// After a restore, these flags were already read from the bundle, so they are
			// recomputed only on a fresh start.
			if(bundle == null)
				refreshActionPending = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836456_25b4361ef6_track_types, R.array.Shoutcastradio_1608836456_25b4361ef6_track_files);
			if(Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.isExpanding(this))
				enableRefresh();
		}
		// The volume keys adjust media volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
		if(display != null)
			initialRotation = display.getRotation();
		applyThemeColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int i)
	{
		Dialog dialog;
		switch(i)
		{
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialoginterface, int j)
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
					// Cancelling the progress dialog stops the lookup, so showTrackInfo never
					// opens the info dialog afterwards.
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
			dialog = super.onCreateDialog(i);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuinflater = getMenuInflater();
		menuinflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareOptionVisible)
		{
			MenuItem menuitem1 = menu.findItem(R.id.share);
			if(menuitem1 != null)
			{
				menuitem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(menuitem1 != null)
				{
					menuitem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuitem1.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		// The refresh item exists only for refreshable playlists. A refresh started before the
		// menu existed is shown now.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		boolean flag;
		int i = menuitem.getItemId();
		if(i == R.id.goto_current_track)
		{
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			flag = true;
		} else
		if(i == R.id.refresh)
		{
			saveScrollPosition();
			expandPlaylist();
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608836456_25b4361ef6_activity_title);
			flag = true;
		} else
		if(i == R.id.repeat_mode_all)
		{
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				flag = true;
			} else
			{
				flag = false;
			}
		} else
		if(i == R.id.repeat_mode_off)
		{
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				flag = true;
			} else
			{
				flag = false;
			}
		} else
		if(i == R.id.repeat_mode_single)
		{
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				flag = true;
			} else
			{
				flag = false;
			}
		} else
		if(i == R.id.share)
		{
			String s = "";
			if(audioService != null && audioService.hasTrack())
			{
				String s1 = audioService.getNowPlayingText();
				if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
					s = getString(R.string.listening_to, new Object[] {
						s1
					});
				AudioItem audioitem = audioService.getCurrentItem();
				if(audioitem != null && audioitem.isRemote())
				{
					if(s.length() > 0)
						s = s + " ";
					s = s + audioitem.uri;
				}
			} else
			if(playlist != null && playlist.getCurrentIndex() != -1)
				s = describeTrack(playlist.getCurrentItem());
			String s3 = s;
			if(s3.length() == 0)
				s3 = getString(R.string.listening_to, new Object[] {
					ThemeHelper.getAppName(this, themeIndex)
				});
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", s3);
			startActivity(intent);
			flag = true;
		} else
		if(i == R.id.shuffle_mode_off)
		{
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			flag = false;
		} else
		if(i == R.id.shuffle_mode_on)
		{
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			flag = false;
		} else
		if(i == R.id.stop)
		{
			if(audioService != null)
			{
				Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent1);
			}
			flag = true;
		} else
		{
			flag = false;
		}
		return flag || super.onOptionsItemSelected(menuitem);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		saveScrollPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int i, Dialog dialog)
	{
		super.onPrepareDialog(i, dialog);
		// Dialog 2 is track info and 3 is the "getting info" progress dialog. Each info section,
		// with its heading and line, is hidden when its value is null or empty.
		if(i == 2)
		{
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(textview != null)
				{
					String s;
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						s = trackInfoTitle;
					else
						s = getString(R.string.track_has_no_title);
					textview.setText(s);
				}
				View view = trackInfoView.findViewById(R.id.artist_heading);
				View view1 = trackInfoView.findViewById(R.id.artist_line);
				TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(view != null)
						view.setVisibility(View.VISIBLE);
					if(view1 != null)
						view1.setVisibility(View.VISIBLE);
					if(textview1 != null)
					{
						textview1.setText(trackInfoArtist);
						textview1.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(view != null)
						view.setVisibility(View.GONE);
					if(view1 != null)
						view1.setVisibility(View.GONE);
					if(textview1 != null)
						textview1.setVisibility(View.GONE);
				}
				View view2 = trackInfoView.findViewById(R.id.album_heading);
				View view3 = trackInfoView.findViewById(R.id.album_line);
				TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(view2 != null)
						view2.setVisibility(View.VISIBLE);
					if(view3 != null)
						view3.setVisibility(View.VISIBLE);
					if(textview2 != null)
					{
						textview2.setText(trackInfoAlbum);
						textview2.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(view2 != null)
						view2.setVisibility(View.GONE);
					if(view3 != null)
						view3.setVisibility(View.GONE);
					if(textview2 != null)
						textview2.setVisibility(View.GONE);
				}
				View view4 = trackInfoView.findViewById(R.id.year_heading);
				View view5 = trackInfoView.findViewById(R.id.year_line);
				TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(view4 != null)
						view4.setVisibility(View.VISIBLE);
					if(view5 != null)
						view5.setVisibility(View.VISIBLE);
					if(textview3 != null)
					{
						textview3.setText(trackInfoYear);
						textview3.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(view4 != null)
						view4.setVisibility(View.GONE);
					if(view5 != null)
						view5.setVisibility(View.GONE);
					if(textview3 != null)
						textview3.setVisibility(View.GONE);
				}
				View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
				View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(view6 != null)
						view6.setVisibility(View.VISIBLE);
					if(view7 != null)
						view7.setVisibility(View.VISIBLE);
					if(textview4 != null)
					{
						textview4.setText(trackInfoShoutcast);
						textview4.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(view6 != null)
						view6.setVisibility(View.GONE);
					if(view7 != null)
						view7.setVisibility(View.GONE);
					if(textview4 != null)
						textview4.setVisibility(View.GONE);
				}
				View view8 = trackInfoView.findViewById(R.id.description_heading);
				View view9 = trackInfoView.findViewById(R.id.description_line);
				TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(view8 != null)
						view8.setVisibility(View.VISIBLE);
					if(view9 != null)
						view9.setVisibility(View.VISIBLE);
					if(textview5 != null)
					{
						textview5.setText(trackInfoDescription);
						textview5.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// The scroll is posted so it runs after the text has been laid out. The
						// earlier return skips nothing, because description is the last section.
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
					if(view8 != null)
						view8.setVisibility(View.GONE);
					if(view9 != null)
						view9.setVisibility(View.GONE);
					if(textview5 != null)
						textview5.setVisibility(View.GONE);
				}
			}
			return;
		}
		if(i == 3)
		{
			final AudioItem item = pendingTrackItem;
			if(item != null)
			{
				// For live streams, info is fetched unless the URI equals the last bad URL. In
				// that case the dialog opens at once without stream info.
				if(item.type.isLive())
				{
					if(isNewBadUrl(item.uri))
					{
						pendingTrackItem = item;
						StreamInfoTask.ResultListener streamCallback = new StreamInfoTask.ResultListener() {

							@Override
							public final void onResult(ShoutcastInfo info)
							{
								showTrackInfo(item, info);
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
					showTrackInfo(item, ShoutcastInfo.empty());
					return;
				}
				pendingTrackItem = item;
				TrackInfoCallback trackCallback = new TrackInfoCallback() {

					@Override
					public final void onTrackInfo(TrackInfo info)
					{
						showTrackInfo(item, null);
					}
				};
				// Assets are opened relative to the playlist folder when one is set, for example
				// folder "a" and uri "b.mp3" give "a/b.mp3". Other non-live items go through
				// RemoteInfoTask.
				if(item.isAsset())
				{
					AssetInfoTask assetinfotask = new AssetInfoTask(trackCallback);
					trackInfoTask = assetinfotask;
					try
					{
						String s2 = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						String s1 = folder != null && !"".equals(folder) ? folder + "/" + s2 : s2;
						assetinfotask.execute(new AssetFileDescriptor[] {
							getAssets().openFd(s1)
						});
						return;
					}
					catch(IOException ioexception)
					{
						// If the asset cannot be opened, the dialog still appears with the item's
						// own title, artist, album and description.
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
			// With no item to look up, the progress dialog is closed so it cannot stay on screen.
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

	@Override
	public void onRequestPermissionsResult(int i, String as[], int ai[])
	{
		switch(i)
		{
		case 1:
			// An empty result array means the request was interrupted, and it is treated like a
			// denial. Request codes 1, 2 and 3 map to sound types 1, 2 and 4, as in
			// ensureStoragePermission.
			if(ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED)
				setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			break;

		case 2:
			if(ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED)
				setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;

		case 3:
			if(ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED)
				setSoundFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			break;

		default:
			super.onRequestPermissionsResult(i, as, ai);
			break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if(playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus playliststatus = Shoutcastradio_1608836456_25b4361ef6_PlaylistManager.readStatus(this);
			if(playliststatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			// A saved playlist is reloaded if it is at most one day old. An expanded one is
			// expanded again.
			if(playliststatus == PlaylistStatus.SAVED)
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
	 * Marks a configuration change in progress, and onPause clears the mark.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		if(pendingTrackItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
		bundle.putString("LastBad7Html", lastBadUrl);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll position is kept so that onPrepareDialog can restore it.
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

	@Override
	public void onStart()
	{
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// Binding happens once per start. onStop clears both flags, and playTrack may already have
		// asked.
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
		// Receivers are registered once per start and set to null in onStop, so a restart
		// registers them again.
		if(audioServiceReceiver == null)
		{
			IntentFilter intentfilter3 = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			intentfilter3.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter3.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			intentfilter3.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			intentfilter3.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			intentfilter3.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentfilter3);
		}
		if(ringtoneReceiver == null)
		{
			IntentFilter intentfilter2 = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			intentfilter2.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentfilter2);
		}
		if(playlistReceiver == null)
		{
			IntentFilter intentfilter1 = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter1.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter1.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter1.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter1.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836456_25b4361ef6.PlaylistManager.broadcast.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, intentfilter1);
		}
		refreshPlayback();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The playlist is not saved while a save is already running.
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
		// These views are looked up again after the next start.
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
	int themeIndex = -1;
	/**
	 * -1 means no permission-gated action is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private int highlightColor;
	private String nowPlayingText;
	private PlaylistManagerReceiver playlistReceiver;
	protected RecyclerView playlistView;
	private boolean playlistExpandable;
	protected LinearLayoutManager layoutManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int tintColor = -536870913;
	private int secondaryTintColor = -536870913;
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareOptionVisible = true;
	private LocalBroadcastManager localBroadcastManager;
	private boolean cacheBound;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private Playlist playlist;
	private CacheSession metadataLoader;
	private boolean configChanging;
	private final Handler handler = new Handler();
	private CacheSyncTask cacheSyncTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView timeText;
	private SeekBar seekBar;
	private TextView titleText;
	private boolean blinkVisible = false;
	private int initialRotation = -1;
	/**
	 * -1 means there is no track to auto-play.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayPending;
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean refreshActionPending;
	boolean showingTrackInfo;
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	volatile String lastBadUrl;
	/**
	 * On bind, if the service already holds a non-empty playlist matching this one, the activity
	 * adopts the service's object, so both share index and state. If the service holds nothing,
	 * this screen's playlist is installed. A non-matching service playlist is left alone.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			// The binder holds the service through a reference whose get() may return null. The
			// checks below allow for that.
			audioService = (AudioService)((ServiceBinder)ibinder).serviceRef.get();
			serviceBound = true;
			isLiveRadio();
			refreshPlayback();
			if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
				startBlinking();
			if(playlist != null && audioService != null)
			{
				Playlist playlist1 = audioService.getPlaylist();
				if(playlist1 != null && playlist1.size() != 0)
				{
					if(playlist.matches(playlist1))
					{
						playlist = playlist1;
						audioService.playerType = 3;
						audioService.setAutoPlay(isCacheEnabled());
						isCacheEnabled();
						PlaylistAdapter playlistadapter = (PlaylistAdapter)playlistView.getAdapter();
						if(playlistadapter != null)
							playlistadapter.setPlaylist(playlist1);
					}
				} else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(isCacheEnabled());
				}
				isCacheEnabled();
				// The launch intent's track wins over the generic pending auto-play, and both are
				// consumed here.
				if(autoPlayTrack >= 0)
				{
					boolean flag = playlist.matches(audioService.getPlaylist());
					if(audioService.isStopped() || audioService.isPaused() && !flag)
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
			serviceBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).serviceRef.get();
			cacheBound = true;
			// The shared index file name must match the other players, and the playlist index file
			// must match this screen.
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836456_25b4361ef6_cache.dat");
			syncCache();
			isCacheEnabled();
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentname)
		{
			cacheBound = false;
			metadataLoader = null;
			isCacheEnabled();
		}
	};
	// Toggles the elapsed-time text on and off while playback is paused.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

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
	 * Redraws the position every 1000 ms for as long as the service reports it is playing. It uses
	 * the seek bar when one exists, and otherwise only the time text.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public final void run()
		{
			if(audioService != null)
			{
				if(seekBar != null)
				{
					int i = audioService.getPosition();
					if(i != -1)
					{
						seekBar.setProgress(i);
						setTimeText(formatTime(i));
					} else
					{
						seekBar.setProgress(i);
						setTimeText("0:00");
					}
					if(audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
					return;
				}
				isLiveRadio();
				int j = audioService.getPosition();
				if(j != -1)
					setTimeText(formatTime(j));
				else
					setTimeText("0:00");
				if(audioService.isPlaying())
					timeText.postDelayed(progressUpdater, 1000L);
			}
		}
	};
}
