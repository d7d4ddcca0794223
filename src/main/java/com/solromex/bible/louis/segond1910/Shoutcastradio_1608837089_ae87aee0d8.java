/*
 * Runs a screen that lists radio tracks and drives their playback through a bound audio service,
 * with a second bound service that tracks cached copies. onCreate either builds the playlist from
 * resource arrays or asks a playlist manager service to load it. onStart binds both services and
 * registers three local broadcast receivers, and onStop saves, unbinds and unregisters them. On
 * connection the audio service either adopts this screen's list or hands over its own matching
 * list, and pending autoplay runs then or in refreshList. Buttons and menus become intents started
 * on the services, broadcasts update the controls and rows, and CacheSync reconciles row cache
 * states in the background.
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

public class Shoutcastradio_1608837089_ae87aee0d8 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	private static boolean sFirstLaunch = true;

	/**
	 * Shared by every instance; checkAccess asks it with the key "none" whether this screen may
	 * open.
	 */
	private static AndromoActivity.AccessChecker sDefaults = new AndromoActivity.AccessChecker();
	
	/**
	 * Obtained in onCreate, before onStart registers the receivers on it and onStop unregisters
	 * them, so both lifecycle methods rely on it being set.
	 */
	private LocalBroadcastManager broadcastManager;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The list shown in the rows. It is null until it is built in onCreate or arrives from the
	 * playlist manager, and it can be swapped for the service's own instance when that instance
	 * matches.
	 */
	private Playlist playlist;
	/**
	 * Kept only while the options menu holds a refresh item; it is null when needRefreshAction is
	 * false or before the menu exists.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the menu item existed; onCreateOptionsMenu replays it
	 * and saved state carries it across rotation.
	 */
	private boolean refreshSpinning;
	/**
	 * Decides whether the refresh item stays in the options menu; it is set for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Looked up lazily by setTrackTitle. playTrack and onStop set it to null so that the next use
	 * looks the view up again, and updateControls uses the null as a cue to refresh the title.
	 */
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Set from the binder in onServiceConnected and cleared in onDestroy. Most controls do nothing
	 * while it is null.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	
	/**
	 * Becomes true only once the connection callback has run.
	 */
	private boolean serviceBound = false;
	/**
	 * Set from bindService's return value in onStart and again on connection, so onStop unbinds
	 * even if the connection never arrived.
	 */
	private boolean cacheBound;
	/**
	 * Marks a bindService call whose connection may not have arrived yet, so onStart does not bind
	 * twice and onStop still unbinds.
	 */
	private boolean bindRequested = false;
	/**
	 * At most one sync runs at a time: syncCache cancels the previous task and onStop cancels it
	 * and clears the reference.
	 */
	private CacheSync cacheTask;

	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is
	 * consumed once, either on service connection or in refreshList.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Asks for track 0 to start once both the list and the service are ready; onCreate resets it
	 * to false.
	 */
	private boolean autoPlayPending;

	/** True while a configuration change retains this instance */
	private boolean retainingInstance;
	
	private CacheSession cacheSession;
	
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Item whose info the progress dialog 3 is fetching. It is saved as a parcelable across
	 * rotation, and a restored value reopens the info flow.
	 */
	AudioItem pendingItem;
	/**
	 * Running info lookup. onDestroy cancels it, and so does cancelling the progress dialog.
	 */
	TrackInfoTask infoTask;
	/**
	 * Uri of the last stream whose info lookup failed with -1 or -3. isDifferentTitle compares
	 * against it so that the same stream is not queried again, and it is saved across rotation.
	 */
	volatile String lastBadHtml;
	private String statusText; // What to re-show on rotate

	/**
	 * True when the track resource arrays mark the list as expandable. The list is then loaded,
	 * expanded and saved through the playlist manager, and onRestart refreshes it.
	 */
	private boolean playlistExpandable;

	/**
	 * Sound type 1, 2 or 3 (ringtone, notification, alarm) waiting for a permission, or -1 when
	 * nothing is pending. It survives the dialogs and the system settings round trip.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Row position paired with pendingRequestCode; both are reset to -1 together once the request
	 * ends.
	 */
	private int pendingTrackIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Inflated in onCreateDialog(2) and kept so that onPrepareDialog and onSaveInstanceState can
	 * reach its child views.
	 */
	private View trackInfoView;
	/**
	 * True from showTrackInfo until the info dialog is dismissed with OK or cancelled.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog, saved in onSaveInstanceState and reapplied in
	 * onPrepareDialog; showTrackInfo resets it to 0 for a new item.
	 */
	int trackInfoScrollY; // To restore on rotate
	
	// Track info data, for rotations
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Reused by showToast so that rapid mode toggles replace the visible message instead of
	 * queueing new ones.
	 */
	private Toast toast = null;

	/**
	 * An ARGB value of mostly opaque white, used until applyToolbarColor picks a color from the
	 * theme or an accent.
	 */
	private int textColor = 0xDFFFFFFF;
	private int iconColor = 0xDFFFFFFF;
	private int toolbarColor;
	/**
	 * Theme resource id, looked up once in onCreate while it is still -1; the share fallback
	 * passes it to getAppName.
	 */
	int labelResId = -1;
	
	/** True to offer setting a track as ringtone */
	private boolean showRingtoneOption = false;
	/** True to offer setting a track as notification sound */
	private boolean showNotificationOption = false;
	/** True to offer setting a track as alarm sound */
	private boolean showAlarmOption = false;
	/** True to show menu button for sharing */
	private boolean showShareContextItem = true;
	/** True to show action bar button for sharing */
	private boolean showShareMenu = true;

	/**
	 * Flipped by titleBlinker on each tick so that the elapsed time alternates between visible and
	 * invisible.
	 */
	private boolean titleVisible = false;

	/**
	 * Created with the activity; task callbacks post dialog changes through it rather than
	 * touching the dialogs directly.
	 */
	private final Handler handler = new Handler();

	// Display rotation at creation
	private int rotation = -1;

	/**
	 * Our service connection class.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		// Takes the service from the binder's reference and refreshes the controls. It then
		// reconciles playlists: a non-empty service list that matches this one replaces the local
		// instance so both share one selection, and otherwise the local list is handed to the
		// service. Pending autoplay runs last.
		@Override
	    public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Called when the connection with the service is established
			
			audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
			// Set before updateControls so that anything it triggers sees the service as bound.
			serviceBound = true;
			
			updateControls();
			
			// A service already paused on this list sends no new Paused broadcast, so the blink
			// that the receiver would start is started here.
			if (audioService != null && isPlayingThisList() &&
					audioService.getState() == AudioService.PlaybackState.Paused)
			{
				if (titleBlinker != null)
					titleBlinker.start();
			}
			
			// Without a list, autoplay stays pending; refreshList runs it once the playlist
			// manager delivers the list.
			if (playlist == null || audioService == null)
				return;

			// If the service is using the same playlist ...
			Playlist serviceList = audioService.getPlaylist();
			// An empty service list counts as no list, so the else branch gives it this one.
			if (serviceList != null && serviceList.size() != 0)
			{
				if (playlist.matches(serviceList))
				{
					// Re-point the active playlist to the service list
					playlist = serviceList;
					
					// Every path that hands a list to the service also sets this player type and
					// turns service autoplay off.
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					// Update the shown list
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(serviceList);
				}
			}
			else
			{
				// The service had no usable list, so this screen's list becomes the one it plays
				// from.
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
			}
			
			// If any track to autoplay ...
			if (autoPlayTrack >= 0)
			{
				// Plays only when the service is stopped, or paused on a different list. A service
				// paused on this list or playing anything is left as it is. Both autoplay flags
				// are cleared either way, so the request fires at most once.
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
				autoPlayPending = false;
				
				return;
			}

			// Unlike the explicit track, a pending start of track 0 runs without checking the
			// service state.
			if (autoPlayPending)
			{
				playTrack(0);
				autoPlayPending = false;
			}
		}

		// Only the flag is cleared; audioService keeps its last reference until onDestroy.
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Called when the connection with the service disconnects
			// unexpectedly
			serviceBound = false;
		}
	};

	/**
	 * Our service connection class for audio cache service.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		// Switches the cache service to audio_cache.dat and merges this screen's own cache file
		// into it. syncCache then runs so the rows reflect the merged state.
		@Override
	    public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Called when the connection with the service is established
			
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
			cacheBound = true;
			
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837089_ae87aee0d8_cache.dat");
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Called when the connection with the service disconnects
			// unexpectedly
			cacheBound = false;
			// The cache service has gone, so the session tied to it is dropped as well.
			cacheSession = null;
		}
	};
	
	/** Blinks the elapsed time while paused */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() { public void run() {

		// titleVisible starts false, so the first tick hides the time, the second shows it, and so
		// on; no view means no toggle.
		if (timeCurrentView != null)
		{
			timeCurrentView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
			titleVisible = !titleVisible;
		}
	}});
	
	/**
	 * Reads the service position once per second and reposts itself only while the service is
	 * playing, so the loop stops by itself on pause or stop. The seek bar is used as the posting
	 * view when it exists; otherwise the time label is used.
	 */
	private Runnable progressUpdater = new Runnable() { public void run()
	{
		if (audioService != null)
		{
			if (seekBar != null)
			{
				int curpos = audioService.getPosition();
				// A position of -1 means there is nothing to report; it is shown as "0:00".
				if (curpos != -1)
				{
					seekBar.setProgress(curpos);
					setTimeText(TimeFormatter.format(curpos));
				}
				else
				{
					seekBar.setProgress(curpos);
					setTimeText("0:00");
				}
				// Reposting here keeps exactly one pending update as long as playback continues.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				int curpos = audioService.getPosition();
				if (curpos != -1)
					setTimeText(TimeFormatter.format(curpos));
				else
					setTimeText("0:00");

				if (audioService.isPlaying())
					timeCurrentView.postDelayed(progressUpdater, 1000);
			}
		}
	}};

	/**
	 * Restores the current track and reflects player state in controls.
	 */
	private void updateControls()
	{
		// Touches the controls only when the service is playing this list, so the controls never
		// show the state of another screen's list.
		if (audioService != null && isPlayingThisList())
		{
			if (audioService.hasTrack())
			{
				// The title is read from the service only after the cached view has been dropped,
				// which playTrack and onStop do.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int curpos = audioService.getPosition();
				// For example, a position that TimeFormatter turns into "1:05" is shown as is,
				// while -1 becomes "0:00".
				setTimeText(curpos != -1 ? TimeFormatter.format(curpos) : "0:00");

				if (audioService.isPlaying() && timeCurrentView != null)
				{
					// Removing before posting keeps a single updater chain when updateControls
					// runs several times.
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			
			// setPlayPauseVisible checks again that this list is the one playing.
			setPlayPauseVisible(audioService.isPlaying());
		}
	}

	// -------------------------------------------------------------------------------------------------
	// View.OnClickListener implementation
	// -------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View view)
	{
		// Dispatches on the view id. Play, pause and stop send intents to the bound service.
		// Previous and next go to the service only when it plays this list, and otherwise just
		// move the local selection. The shuffle and repeat indicators cycle modes.
		if (view == null)
			return;

		int id = view.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				// The service's list is replaced before the play intent is sent, so the intent's
				// track index refers to this list.
				audioService.setPlaylist(playlist);

				audioService.playerType = 3;
				
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				// A null playlist starts track 0.
				playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				
				// Playback is started through startService, not only through the binding, so it
				// keeps running after onStop unbinds.
				startService(playIntent);
				
				logEventName();
				getString(R.string.Shoutcastradio_1608837089_ae87aee0d8_activity_title);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				// Pause and stop act on whatever the service is playing, even another list, unlike
				// previous and next.
				Intent i = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
				startService(i);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent i = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(i);
			}
		}
		else if (id == R.id.prev)
		{
			// When the service plays this list it moves the track; otherwise only the highlighted
			// row moves and nothing starts playing.
			if (isPlayingThisList())
			{
				Intent i = new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass());
				startService(i);
			}
			else if (playlist != null)
			{
				// Just update the view
				playlist.previous();
				// The rows are redrawn because the current index changed without a broadcast from
				// the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			if (isPlayingThisList())
			{
				Intent i = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());
				startService(i);
			}
			else if (playlist != null)
			{
				// Just update the view
				playlist.advance(Playlist.AdvanceReason.MANUAL);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle)
		{
			// Any mode other than SEQUENTIAL counts as on, so one tap turns it off.
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat)
		{
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no playlist the
			// mode reads as OFF, so the first tap asks for ONE_TRACK.
			Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (mode)
			{
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}
	
	/** Saves and applies the changed playlist mode */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toastText)
	{
		// Sets the mode on both lists because the service's list may be a separate instance. The
		// mode is then stored by name under PLAYLIST_MODE with a synchronous commit.
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
		}
		
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null)
			serviceList.shuffleMode = mode;
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		
		// A null or empty message changes the mode silently, which is how the options menu calls
		// it.
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}
	
	/** Saves and applies the changed repeat mode */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
	{
		// Goes through the service's own setter, unlike shuffle. The mode is then copied to the
		// local list and stored by name under REPEAT_MODE.
		if (audioService != null)
			audioService.setRepeatMode(mode); 
		
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/** Shows a short message, reusing the same toast */
	private void showToast(String text)
	{
		// Null or empty text shows nothing. The single toast is created once and then only has its
		// text replaced.
		if (text != null && text.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/** Shows a confirmation dialog with the given message and listeners */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener)
	{
		// One listener handles both buttons and tells them apart by the button code. Dismissing by
		// back or by touching outside goes to the cancel listener instead.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/** True if our service thinks it is playing this list */
	private boolean isPlayingThisList()
	{
		// Compares with matches, not identity, so a reloaded copy of the same list still counts
		// as this list.
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Only MEDIA_MOUNTED counts. For example, a read-only mount returns false, and setTrackAsSound
	 * then refuses.
	 */
	private static boolean isStorageMounted()
	{
		String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/** Returns true if settings may be written */
	private boolean canWriteSettings()
	{
		// The runtime check exists from Android M (API 23) on; older versions always return true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this))
			return false;
		
		return true;
	}
	
	/** Returns true if device supports ringtones */
	private boolean canSetRingtone()
	{
		// A device with no telephony service counts as able to ring; only PHONE_TYPE_NONE blocks
		// the ringtone entry.
		TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Stores the request, then asks the user. OK opens the system write-settings page with request
	 * code 50, which onActivityResult answers. Any other answer, or a dismissal, clears the
	 * pending values.
	 */
	private void requestWriteSettings(final int requestCode, final int trackIndex)
	{
		// Remember the request params for after permission is granted
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				// OK button: open the system settings page
				
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				// Targets this app's own package so that the settings page opens on its entry.
				intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
	            startActivityForResult(intent, 50);

    			// Returning keeps the pending values for onActivityResult, which continues with
    			// the storage permission.
    			return;
			case DialogInterface.BUTTON_NEGATIVE:
			default:
				break;
			}
			
			// Cancel (no button)
			pendingRequestCode = -1;
			pendingTrackIndex = -1;

		}};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface dialog)
		{
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}};
		
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				positiveListener, cancelListener);
	}
	
    /**
     * Called by the PlaylistAdapter when a track is clicked.
     * @param position List position of touched item
	 */
	@Override
	public void onTrackClick(int position)
	{
		// Negative positions are ignored. Otherwise the row starts playing through playTrack.
		if (position < 0)
			return;
		
		playTrack(position);
		
		logEventName();
		getString(R.string.Shoutcastradio_1608837089_ae87aee0d8_activity_title);
	}

	/** Fills the context menu of a track */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		// The group id carries the action (1 ringtone, 2 notification, 3 alarm, 4 share, 6 info)
		// and the item id carries the row position; onContextItemSelected reads both back. No menu
		// is built for an invalid position.
		if (playlist == null || !playlist.isValidIndex(position))
			return;

		AudioItem item = playlist.getItem(position);
		if (item != null)
		{
			menu.setHeaderTitle(item.title);
			// The info entry is added only when the row's item exists.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);			
		}

		int order = 0;
		int defaultId = position;

		// The ringtone entry needs both the option and a device with a phone radio.
		if (showRingtoneOption && canSetRingtone())
			menu.add(1, defaultId, order, R.string.audio_context_menu_ringtone);

		if (showNotificationOption)
			menu.add(2, defaultId, order, R.string.audio_context_menu_notification_sound);

		if (showAlarmOption)
			menu.add(3, defaultId, order, R.string.audio_context_menu_alarm_sound);

		if (showShareContextItem)
			menu.add(4, defaultId, order, R.string.audio_context_menu_share);
	}

	/**
	 * Requests permission to write external storage, then sets the track as a sound
	 * @param requestCode Type of sound requested
	 * @param trackIndex Track position in list
	 */
	private void requestRingtonePermission(final int requestCode, final int trackIndex)
	{
		// Remember the request params for after permission is granted
		pendingRequestCode = requestCode;
		// Saved first so that the permission result and the rationale dialog can recover the
		// request after the system prompt returns.
		pendingTrackIndex = trackIndex;

		// See if we already have the permission
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED)
		{
			// No permission, check if we need to show the rationale for requesting
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// OK launches the system prompt with pendingRequestCode as its request code, so
				// onRequestPermissionsResult maps it back to the sound type. Any other answer
				// clears the pending request.
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
						// OK button: launch permission request
						
						String[] permissionList = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(Shoutcastradio_1608837089_ae87aee0d8.this,
								permissionList, pendingRequestCode);
						return;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						break;
					}
					
					// Cancel (no button)
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface dialog)
				{
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}};
				
				showConfirmDialog(getString(R.string.file_save_permission_request),
						positiveListener, cancelListener);
				// Returning here leaves the request pending while the rationale dialog is open.
				return;
			}
			
			// No rationale to show: just request the permission
			String[] permissionList = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			// The sound type doubles as the permission request code, so onRequestPermissionsResult
			// knows what was asked for.
			ActivityCompat.requestPermissions(this, permissionList, requestCode);
			return;
		}
		
		// We already have permission: do the work and clear the pending vars
		switch (requestCode)
		{
		// With the permission already held, the sound is set at once: 1 ringtone, 2 notification,
		// 3 alarm, the same numbers as the menu groups.
		case 1:
			setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		// Cleared after the work so that a later settings result cannot repeat it.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}
	
	/**
	 * Codes 1 to 3 set the pending track as the matching sound when the first result is granted;
	 * other codes go to the base class. The pending values are cleared in every case, whether the
	 * permission was granted, denied or belongs to another request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case 1:
	       	// An interrupted request delivers an empty results array, so the length is checked
	       	// before the first entry is read.
	       	if (grantResults.length > 0 &&
	       			grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
	    	}
	    	break;

		case 2:
	       	if (grantResults.length > 0 &&
	       			grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
	    	}
	    	break;

		case 3:
	       	if (grantResults.length > 0 &&
	       			grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
	    	}
	    	break;

		default:
	    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		
		// Clear pending after either saving or in case of an error
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

    @Override
	public String[] getActivityClassNames()
    {
		// Names come from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
   	protected String getActivityType()
    {
   		return "Radio";
   	}

    @Override
   	protected String getActivityTitle()
    {
   		return getString(R.string.Shoutcastradio_1608837089_ae87aee0d8_activity_title);
   	}

    @Override
   	protected boolean checkAccess()
       {
       	// Delegates to the shared checker with the key "none".
       	return sDefaults.isAllowed(this, "none");
       }

    @Override
	protected void setContentLayout()
    {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void refreshAds()
	{
		// Initialize the ad banner
		super.refreshAds();
		
		// After the base refresh, the content ad is reloaded into contentAdLayout.
		AdManager.loadContentAd(this,
				(LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 50 is the write-settings page opened by requestWriteSettings. If the permission is
		// now held and a request is pending, the flow continues to the storage permission;
		// otherwise the request is dropped. The base class sees every result.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				// Permission was granted
				if (pendingRequestCode != -1 && pendingTrackIndex != -1)
					requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
			}
			else
			{
				// Permission was not granted: abort the operation
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the row position set when the menu was built; -1 marks an item that this
		// screen did not add.
		int position = item.getItemId();
		if (position == -1)
			return super.onContextItemSelected(item);

		AudioItem selItem;
		int id = item.getGroupId();
		switch (id)
		{
		case 1:
			// A disabled option breaks out and still returns true, consuming the selection without
			// acting.
			if (!showRingtoneOption)
				break;
			
			// Handle Ringtone menu item
			if (!canWriteSettings())
				requestWriteSettings(1, position);
			else
			{
				// With write-settings allowed, the next step is the storage permission, which then
				// sets the sound.
				requestRingtonePermission(1, position);
			}
			break;

		case 2:
			if (!showNotificationOption)
				break;
			
			// Handle Notification menu item
			if (!canWriteSettings())
				requestWriteSettings(2, position);
			else
			{
				requestRingtonePermission(2, position);
			}
			break;

		case 3:
			if (!showAlarmOption)
				break;
			
			// Handle Alarm menu item
			if (!canWriteSettings())
				requestWriteSettings(3, position);
			else
			{
				requestRingtonePermission(3, position);
			}
			break;

		case 4: // Share
			if (!showShareContextItem)
				break;
			
    		// Sharing acts on the selected row rather than on the playing track, unlike the share
    		// action in the options menu.
    		Intent i = null;

    		if (playlist != null)
    		{
    			if ((selItem = playlist.getItem(position)) != null)
    			{
    				// describeItem returns "" when the item has neither a title nor a uri; the app
    				// name then fills the message.
    				String text = describeItem(selItem);
    				if (text.length() == 0)
    				{
    				    String title = ThemeHelper.getAppName(this, labelResId);
    					text = getString(R.string.listening_to, title);
    				}

					i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, text);
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_could_not_get_selected_item,
    						Toast.LENGTH_LONG).show();
    			}
    		}
    		else
    		{
    			Toast.makeText(this, R.string.error_no_playlist,
    					Toast.LENGTH_LONG).show();
    		}
    		
    		if (i != null)
    			startActivity(i);
    		
    		break;
    		
		case 6: // Show info
			if (playlist != null)
			{
				AudioItem track;
				if ((track = playlist.getItem(position)) != null)
				{
					// Stored before showDialog(3), because onPrepareDialog reads it to start the
					// info lookup.
					pendingItem = track;
					showDialog(3);
				}
			}
			break;

		case 11: // Download, then play
			// Only downloadable, non-live items qualify. A play intent carrying the track,
			// playlist id, manager prefix and a pending reload intent is wrapped in a
			// PendingIntent for the cache service to fire once the download finishes.
			if (playlist != null && (selItem = playlist.getItem(position)) != null &&
					selItem.isDownloadable() && !selItem.type.isLive())
			{
				// Each PendingIntent gets a fresh request code so that, with flags 0, the load and
				// play intents are not treated as one and the same.
				int autoPlayRequest = RequestCodes.next();
				Playlist currentList = playlist;
				String title = selItem.title;
				Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
						null, this, AudioService.class);
				playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
				playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
				if (currentList != null)
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentList.id);
				playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
						Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.getPrefix());
				if (title != null && !title.isEmpty())
					playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);

				Intent loadIntent = Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.createLoadIntent(this,
						"Shoutcastradio_1608837089_ae87aee0d8_playlist.json");
				playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
						PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

				PendingIntent autoPlayIntent = PendingIntent.getService(this, autoPlayRequest, playIntent, 0);
				if (autoPlayIntent != null)
				{
					// Start the download
					if (audioCacheService != null)
					{
						audioCacheService.enqueueDownload(selItem.uri, false, true, autoPlayIntent);
					}
					else
					{
						Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selItem.uri);
						downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
						downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
								autoPlayIntent);
						startService(downloadIntent);
					}

					logEventName();
					getString(R.string.Shoutcastradio_1608837089_ae87aee0d8_activity_title);
				}
				else
				{
					Toast.makeText(this, R.string.error_unable_to_start_audio_service,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
			
		case 12: // Download
			if (playlist != null && (selItem = playlist.getItem(position)) != null &&
					selItem.isDownloadable() && !selItem.type.isLive())
			{
				// Start the download
				if (audioCacheService != null)
				{
					// Plain download, with no follow-up playback, by the same bound-or-intent
					// rule.
					audioCacheService.download(selItem.uri);
				}
				else
				{
					Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selItem.uri);
					downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
			}
			break;
			
		case 13: // Cancel
			// Cancelling needs the bound service; there is no intent fallback.
			if (playlist != null && audioCacheService != null && (selItem = playlist.getItem(position)) != null)
			{
				audioCacheService.cancelDownload(selItem.uri);
			}
			break;
			
		case 14:
		case 15: // Play
			// Groups 14 and 15 both start the row.
			playTrack(position);

			logEventName();
			getString(R.string.Shoutcastradio_1608837089_ae87aee0d8_activity_title);
			break;
			
		case 16: // Pause
			// Pause and stop act only when the row is the current track of the list the service is
			// playing.
			if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			break;
			
		case 17: // Stop
			if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			break;
			
		case 18: // Remove from cache
			// Resets the stored progress of the row to 0. When the row is the current track of the
			// service's list, the service's position is reset too. The rows are redrawn only when
			// something was reset.
			if (audioService != null && playlist != null)
			{
				boolean removed = false;
				if (playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.resetPosition();

					if (audioCacheService != null)
						audioCacheService.setProgress(playlist.getUri(position), 0);
					removed = true;
				}
				else if (audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getUri(position), 0);
					removed = true;
				}

				if (removed)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
			
		case 19: // Delete from cache
			if (playlist != null && (selItem = playlist.getItem(position)) != null)
			{
				// A bound cache service deletes directly; otherwise a DELETE intent with the uri
				// is started.
				if (audioCacheService != null)
					audioCacheService.deleteCachedFile(selItem.uri);
				else
				{
					Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selItem.uri);
					startService(deleteIntent);
				}
			}
			break;
			
		default:
			// If we don't recognize the group, let the base activity have a try
			return super.onContextItemSelected(item);
		}
		
		// Every handled group reports the selection as consumed, including those that broke out
		// early.
		return true;
	}
	
	/**
	 * Selects the row first, so the adapter and any later service call agree on the index. Nothing
	 * starts without an adapter item and a service. The play intent is started, then either used
	 * to bind or followed by a controls refresh.
	 */
	private void playTrack(int position)
	{
		if (playlist != null)
			playlist.setCurrentIndex(position);

		// The item comes from the adapter rather than from the playlist field; the cast assumes
		// the recycler holds a PlaylistAdapter.
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem selItem;
		if (adapter != null)
			selItem = adapter.getItem(position);
		else
			selItem = null;

		if (selItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			// Restart the player service
			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
			startService(playIntent);
			
			// Dropping the cached view lets updateControls fetch the new track's title.
			trackTitleView = null;
			// When not yet bound, the same play intent binds, and onServiceConnected refreshes the
			// controls later.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateControls();
			}
		}
	}
	
	/**
	 * Checks run in order: storage mounted, a playlist, a valid index, a non-live item, then phone
	 * capability for ringtones only. Each failure shows a toast and stops. On success,
	 * SetRingtoneService receives the item, the playlist folder and the sound type.
	 */
	private void setTrackAsSound(int position, int type)
	{
		if (!isStorageMounted())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		AudioItem item = null;
		if (playlist != null)
		{
			// An out-of-range position leaves item null, which leads to the could-not-get-item
			// message.
			if (playlist.isValidIndex(position))
				item = playlist.getItem(position);

			if (item != null)
			{
				if (item.type.isLive())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		// Notification and alarm sounds are still allowed on devices without a phone radio.
		if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE)
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names and throws for any other value;
	 * the callers here pass only those three.
	 */
	private String getSoundTypeName(int type)
	{
		int resId;
		switch (type)
		{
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
	
	private static String logEventName()
	{
		// "Radio" lowercased plus "_event" gives "radio_event".
		return ("Radio").toLowerCase() + "_event";
	}

	/**
	 * Order matters: the broadcast manager and views are set up first, then saved state is
	 * restored, autoplay is read from the intent, and the playlist is built or requested. The
	 * volume stream, ad, rotation and colors come last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Shoutcastradio_1608837089_ae87aee0d8_activity_title);

		// Inflate playback controls if they weren't included in the layout
		ViewStub mediaControlsStub = (ViewStub)findViewById(R.id.music_controls);
		// The stub exists only when the layout does not already contain the controls; it is then
		// filled with radio_controls.
		if (mediaControlsStub != null)
		{
			mediaControlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id declared in its own layout.
			mediaControlsStub.setInflatedId(-1);
			View view = mediaControlsStub.inflate();
			if (view == null)
			{
				// If the view failed to get inflated, hide it
				mediaControlsStub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		// audio_main is expected to contain the recycler, since the next calls are not
		// null-checked.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// Set to true to improve performance if changes in content do not change the layout size
		recyclerView.setHasFixedSize(true);
		// Use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (labelResId == -1)
			labelResId = ThemeHelper.getThemeId(this);

		boolean wasShowingTrackInfo = false;
		// Restores the dialog and title state after rotation. A restored pendingItem counts as
		// showing info, which later makes the load ask with a max age of 0 instead of one day.
		if (savedInstanceState != null)
		{
			// Restore on rotate
			wasShowingTrackInfo = showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
				wasShowingTrackInfo = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent startingIntent = getIntent();
		// Read only on a fresh start, so rotation does not replay the autoplay request.
		if (startingIntent != null && savedInstanceState == null)
		{
			// Pick up any track to be played
			autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
			startingIntent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		
		// When the manager is already loading or expanding, its broadcast will bring the list, so
		// no second request starts.
		if (!Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Load the saved list or build the normal playlist
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1608837089_ae87aee0d8_track_types,
					R.array.Shoutcastradio_1608837089_ae87aee0d8_track_files);
			if (playlistExpandable)
			{
				// Load from saved
				needRefreshAction = true;

				// 86400000 ms is one day, passed as the saved list's maximum age; 0 is passed
				// while track info was showing.
				loadPlaylist(wasShowingTrackInfo ? 0L : 86400000L);
			}
			else
			{
				// Non-expandable lists are built at once from the four resource arrays and shown
				// immediately. A fresh instance has neither a playlist nor a service yet, so
				// getPlaylistMode gives SEQUENTIAL here.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1608837089_ae87aee0d8/radio_playlist_109";
				expander = expander.addTracks(this,
						R.array.Shoutcastradio_1608837089_ae87aee0d8_track_files,
						R.array.Shoutcastradio_1608837089_ae87aee0d8_track_titles,
						R.array.Shoutcastradio_1608837089_ae87aee0d8_track_descriptions,
						R.array.Shoutcastradio_1608837089_ae87aee0d8_track_types);
				expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				expander.shuffleMode = getPlaylistMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();
				
				// Populate the list
				refreshList();
			}
		}
		else
		{
			// Wait for a load or expand broadcast to arrive
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1608837089_ae87aee0d8_track_types,
						R.array.Shoutcastradio_1608837089_ae87aee0d8_track_files);
			
			// The menu does not exist yet, so this records the spinner request for
			// onCreateOptionsMenu to replay.
			if (Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.isExpanding(this))
				startRefreshSpinner();
		}
		
		// Indicate that this activity uses volume keys to control music stream volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Initialize the ad banner
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		// Stores the display's current rotation in the rotation field.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
		
		// Pick reasonable icon color based on toolbar color
		applyToolbarColor(-1);
	}
	
	/**
	 * A background of -1 leaves the controls' background unchanged. The accent is passed on, and
	 * -1 there means a color is chosen from the theme.
	 */
	@Override
	protected void applyColors(int backgroundColor, int accentColor)
	{
		if (backgroundColor != -1)
		{
			toolbarColor = backgroundColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(toolbarColor);
		}

		applyToolbarColor(accentColor);
	}
	
	/**
	 * textColor comes from the given color, or for -1 from the toolbar theme's primary color when
	 * that theme exists. iconColor is then the theme's accent, with textColor as the fallback. The
	 * play, pause and stop icons and both labels are tinted with textColor.
	 */
	private void applyToolbarColor(int color)
	{
		if (color == -1)
		{
			// Use a suitable color picked from the toolbar color
			int titleThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (titleThemeId != 0)
			{
				textColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, titleThemeId));
			}
		}
		else
		{
			textColor = color;
		}
		
		iconColor = textColor;
		
		int appearanceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (appearanceId != 0)
		{
			iconColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, appearanceId), textColor);
		}
		
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null)
			playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		
		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setTextColor(textColor);

		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setTextColor(textColor);

		ImageView stopButton = (ImageView)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
	}
	
	private void setTimeText(String text)
	{
		// Looked up lazily because the controls may come from the inflated stub.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog 2 shows track info and dialog 3 is the progress dialog shown while the info is
		// fetched. removeDialog(3) discards dialog 3 so that the next showDialog rebuilds it and
		// runs onPrepareDialog again.
		switch (id)
		{
		case 2:

			// Inflated without a parent because the dialog becomes its parent.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			return new android.support.v7.app.AlertDialog.Builder(this)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int button)
						{
							// Clearing the flag stops onSaveInstanceState from reopening the
							// dialog after rotation.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					})
					.create();

		case 3:

			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog)
	        {
	        	// Acts only while a lookup is running. The task is cancelled, the pending item
	        	// dropped and the dialog discarded.
	        	if (infoTask != null)
	        	{
	        		infoTask.cancel(true);
	        		infoTask = null;
	        		pendingItem = null;
	        		
	        		removeDialog(3);
	        	}
	        }});
	        return progressDialog;
		}
		
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs on every showDialog, so the dialog is refilled from the fields each time, including
		// when it is recreated after rotation.
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
			case 2:
				// Each optional section (heading, divider and text) is shown only when its value
				// is non-empty. For example, an empty year hides all three year views.
				if (showingTrackInfo && trackInfoView != null)
				{
					// Display track info in the dialog
					TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (title != null)
					{
						// A missing title falls back to the track_has_no_title text rather than
						// leaving the line blank.
						title.setText(
								trackInfoTitle != null && trackInfoTitle.length() > 0 ?
										trackInfoTitle :
										getString(R.string.track_has_no_title));
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artist != null)
						{
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artist != null)
							artist.setVisibility(View.GONE);
					}
	
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (album != null)
						{
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (album != null)
							album.setVisibility(View.GONE);
					}
	
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (year != null)
						{
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (year != null)
							year.setVisibility(View.GONE);
					}
	
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcast != null)
						{
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcast != null)
							shoutcast.setVisibility(View.GONE);
					}
	
					View descHeading = trackInfoView.findViewById(R.id.description_heading);
					View descLine = trackInfoView.findViewById(R.id.description_line);
					TextView desc = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descHeading != null)
							descHeading.setVisibility(View.VISIBLE);
						if (descLine != null)
							descLine.setVisibility(View.VISIBLE);
						if (desc != null)
						{
							desc.setText(trackInfoDescription);
							desc.setVisibility(View.VISIBLE);

							// Also restore scroll position
							final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview); 
							if (scroll != null)
							{
								// Posting defers the scroll until the text has been laid out;
								// before that, the view would have no height to scroll within.
								scroll.post(new Runnable() { public void run(){scroll.scrollTo(0, trackInfoScrollY);} });
							}
						}
					}
					else
					{
						if (descHeading != null)
							descHeading.setVisibility(View.GONE);
						if (descLine != null)
							descLine.setVisibility(View.GONE);
						if (desc != null)
							desc.setVisibility(View.GONE);
					}
				}
				break;
				
			case 3:
				if (pendingItem != null)
				{
					final AudioItem item = pendingItem;
					
					// For live streams, a uri that failed last time is not queried again. For
					// example, after stream A failed with -1, lastBadHtml is A, and the next info
					// request for A shows the item details at once with empty stream data.
					if (item.type.isLive())
					{
						// For streams, query the server only when the address differs
						// from the last one that failed
						
						if (isDifferentTitle(item.uri))
						{
							pendingItem = item;
							final StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
								public void onResult(ShoutcastInfo info) { showTrackInfo(item, info, null); }

								public void onError(String uri, int code)
								{
									// The task follows an error with onResult(ShoutcastInfo.empty()). An
									// unreachable server (-1) or a bad page (-3) is not asked again.
									if (code == -3 || code == -1)
										lastBadHtml = uri;
								}
							};
							
							// The task is recorded so that cancelling the dialog or destroying the
							// screen can stop it.
							StreamInfoTask streamTask = new StreamInfoTask(listener);
							infoTask = streamTask;
							streamTask.execute(new String[] {item.uri});
						}
						else
						{
							showTrackInfo(item, ShoutcastInfo.empty(), null);
						}
						break;
					}
					
					pendingItem = item;
					final TrackInfoCallback listener = new TrackInfoCallback() { public void onTrackInfo(TrackInfo info)
					{
						showTrackInfo(item, null, info);
					}};

					// Asset files are read from an opened file descriptor, with the playlist
					// folder prefixed. For example, folder "music" and uri "a.mp3" open
					// "music/a.mp3".
					if (item.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						infoTask = assetTask;
						
						try
						{
							// Prepend asset path to file name

							String uri = item.uri;
							String path = (playlist != null) ? playlist.folder : null;
							if (path != null && !"".equals(path))
								uri = path + "/" + uri;

							AssetFileDescriptor afd = getAssets().openFd(uri);
							assetTask.execute(new AssetFileDescriptor[] {afd});
						}
						catch (IOException e)
						{
							// On failure the dialog still opens with only the item's own fields;
							// the call is posted so it runs after this prepare finishes.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
			
							if (handler != null)
								handler.post(new Runnable() { public void run()
								{
									showTrackInfo(item, null, null);
								}});
						}
					}
					else
					{
						// Other non-live items are read by uri in the background.
						RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
						infoTask = remoteTask;
						remoteTask.execute(new String[] {item.uri});
					}
				}
				else if (handler != null)
				{
					handler.post(new Runnable() { public void run()
					{
						removeDialog(3);
					}});
				}

				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Share and refresh are kept or removed by the flags. A spinner requested before the menu
		// existed is replayed once refreshItem is known.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

    	if (showShareMenu)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
				startRefreshSpinner();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		// The base class finishes the menu with the same inflater.
		return super.createOptionsMenu(inflater, menu);
	}
	
	@Override
	public void onDestroy()
	{		
		// Cancelling the info task and dropping the pending item keep late callbacks from opening
		// dialogs on a destroyed screen.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;

		if (titleBlinker != null)
			titleBlinker.stop();

		// Only the reference is dropped; unbinding already happened in onStop.
		audioService = null;
		
		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Expandable lists are brought up to date after the screen returns. An expanded list is
		// expanded again, and a saved list is reloaded if it is older than one day.
		if (playlistExpandable)
		{
			AdManager.refresh();

			PlaylistStatus status = Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// Reload if the saved playlist is more than one day old
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items that leave result false are also offered to the base class. This includes the
		// shuffle items, even though they have already applied the mode.
		boolean result = true;

		switch (item.getItemId())
		{
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		case R.id.refresh:
			// The scroll is saved so that refreshList returns to the same row after the expansion
			// arrives.
			saveScroll();
			expandPlaylist();

			logEventName();
			getString(R.string.Shoutcastradio_1608837089_ae87aee0d8_activity_title);
			break;
			
		case R.id.stop:
			if (audioService != null)
			{
				Intent i = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(i);
			}
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			else
				result = false;
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			else
				result = false;
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			else
				result = false;
			break;

		case R.id.share:
			// Prefers the service's now-playing title, unless it equals the no_track text, and
			// appends the uri for remote items. Without a service track, the current row is
			// described. If everything is empty, the app name is used.
			String text = "";
			// If the service has a now-playing track, prefer it
			if (audioService != null && audioService.hasTrack())
			{
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(
						getString(R.string.no_track)))
				{
					text = getString(R.string.listening_to, title);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote())
				{
					if (text.length() > 0)
						text += " ";
					text += currentItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				// describeItem already wraps its text in listening_to, so it is not wrapped again
				// here.
				text = describeItem(playlist.getCurrentItem());
			}
			
			if (text.length() == 0)
			{
			    String title = ThemeHelper.getAppName(this, labelResId);
				text = getString(R.string.listening_to, title);
			}

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(i);

			break;
			
		default:
			result = false;
		}

		return result || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds "title (artist, album, year)", omitting any empty part and its comma, and appends the
	 * uri for URL items. For example, title "Song", album "Live", year "1999" gives "Song (Live,
	 * 1999)". With no title only the uri is used. A non-empty result is wrapped in listening_to;
	 * otherwise "" is returned.
	 */
	private String describeItem(AudioItem item)
	{
		String text = "";
		
		if (item != null && item.title != null && item.title.length() > 0)
		{
			// Add details to the track title
			
			String artist = item.artist;
			String album = item.album;
			String year = item.year;

			boolean haveArtist = artist != null && artist.length() > 0;
			boolean haveAlbum = album != null && album.length() > 0;
			boolean haveYear = year != null && year.length() > 0;

			// For example, artist "Band" alone gives "Song (Band)", and artist plus year gives
			// "Song (Band, 1999)".
			text = item.title;
			if (haveArtist || haveAlbum || haveYear)
			{
				text += " (";
				if (haveArtist)
				{
					text += artist;
					if (haveAlbum)
						text += ", " + album;
					if (haveYear)
						text += ", " + year;
				}
				else if (haveAlbum)
				{
					text += album;
					if (haveYear)
						text += ", " + year;
				}
				else if (haveYear)
					text += year;
				
				text += ")";
			}
			
			if (item.isRemote())
			{
				if (text.length() > 0)
					text += " ";
				text += item.uri;
			}
		}
		else if (item != null && item.uri != null && item.uri.length() > 0)
		{
			text = item.uri;
		}
		
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Asks the playlist manager to load the saved playlist
	 */
	private void loadPlaylist(long maxAge)
	{
		// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which starts an
		// expansion instead.
		Intent intent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.action.LOAD",
				null, this,
				Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.class);

		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608837089_ae87aee0d8_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Asks the playlist manager to save the current playlist
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.action.SAVE",
				null, this,
				Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.class);

		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608837089_ae87aee0d8_playlist.json");
		// The current list is handed to the manager before the service starts, so the save writes
		// this object.
		Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}
	

	/**
	 * Expands the playlist in the background
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.class);

		// The manager is seeded with a list that carries only the name, modes and owner. The
		// service fills it from the four resource arrays, saves it, and broadcasts
		// PLAYLIST_EXPANDED, which stops the spinner.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1608837089_ae87aee0d8/radio_playlist_109";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.setLoadedPlaylist(expander.build());

		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1608837089_ae87aee0d8_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1608837089_ae87aee0d8_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1608837089_ae87aee0d8_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1608837089_ae87aee0d8_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1608837089_ae87aee0d8_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startRefreshSpinner();
	}

	private void syncCache()
	{
		// Reconciles the rows' cache states with the cached files and the player, in the background.
		if (cacheTask != null)
			cacheTask.cancel(true);
		// The activity is set before execute because doInBackground reads the list and both
		// services from it.
		cacheTask = new CacheSync();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	/**
	 * Shows the expanded playlist.
	 */
	private void refreshList()
	{
		// The adapter is created once and afterwards only given the new list. Scroll and cache
		// state are refreshed, and then any autoplay waiting for the list runs, by the same rule
		// as on service connection.
		if (recyclerView == null)
			return;

		// Give the playlist to the list adapter
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this,
					this, this,
					playlist,
					R.layout.audio_list_row_shoutcastradio_1608837089_ae87aee0d8));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		
		restoreScroll();
		syncCache();

		// Start any pending autoplay
		if (playlist == null || audioService == null)
			return;
		
		if (autoPlayTrack >= 0)
		{
			// Pick up the playlist if it wasn't playing yet
			boolean samePlaylist = playlist.matches(audioService.getPlaylist());

			// For example, a stopped service plays the requested track, while a service paused on
			// this same list is left paused; the request is cleared in both cases.
			if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				playTrack(autoPlayTrack);
				
			autoPlayTrack = -1;
		}
		else if (autoPlayPending)
		{
			// Pick up the playlist if it wasn't playing yet
			boolean samePlaylist = playlist.matches(audioService.getPlaylist());

			if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				playTrack(0);
		}
		else
		{
			// No autoplay is pending, so the flag is left as it is.
			return;
		}
		autoPlayPending = false;
	}
	
	private void stopRefreshSpinner()
	{
		if (refreshItem != null)
		{
			// Collapsing the action view ends the spinner; the pending flag is cleared either way.
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}

		refreshSpinning = false;
	}
	
	private void startRefreshSpinner()
	{
		// Expands the item's action view when the menu exists. Otherwise the request is stored,
		// and onCreateOptionsMenu calls this method again once refreshItem is known.
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			refreshSpinning = false;
		}
		else
		{
			refreshSpinning = true;
		}
	}
	
	private SharedPreferences getPrefs()
	{
		// A named preferences file shared by name, unlike getPreferences, which is private to this
		// activity class.
		return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
	}

	/** Returns the shuffle mode to use */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		// Falls back in order: the local list's mode, the service's mode, then SEQUENTIAL.
		Playlist.ShuffleMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		
		return mode;
	}
	
	private void restoreScroll()
	{
		// Uses the activity-private preferences that saveScroll writes; with nothing saved it
		// scrolls to row 0.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(index);
		}
	}

	private void saveScroll()
	{
		// Stores the first fully visible row together with the list's playback state name and
		// current index, with a synchronous commit.
		if (layoutManager != null)
		{
			// NO_POSITION, when no row is fully visible, is stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
				listIndex = 0;
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor ed = prefs.edit();
				if (ed != null)
				{
					ed.putInt("listIndex", listIndex);
					
					if (playlist != null)
					{
						ed.putString("playerState", playlist.playbackState.name());
						ed.putInt("currentTrack", playlist.getCurrentIndex());
					}

					ed.commit();
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Saving here means that any later refreshList, such as after a refresh or a reload,
		// restores the row the user last saw.
		saveScroll();

		retainingInstance = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Other restoring occurs in onCreate
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// The flag stays true from here until the next onPause.
		retainingInstance = true;
		
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The pending item and the info fields are saved so that onCreate can restore the dialog
		// and its scroll. The scroll is read from the live view only while the dialog is showing;
		// otherwise onCreate uses 0.
		super.onSaveInstanceState(outState);

		// If info is coming up ...
		if (pendingItem != null)
		{
			// Preserve it
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		// If track info is being shown ...
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			// Preserve scroll position
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null)
			{
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart()
	{
		// The activity is about to become visible.
		
		super.onStart();
		
		// Reads the player type preference each time the screen becomes visible.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service if not already bound
		if (!serviceBound && !bindRequested)
		{
			// Binding uses a START intent, so connecting alone does not start a track.
			bindRequested = true;
			Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound beside the audio service; its connection syncs the list.
		if (!cacheBound)
		{
			// bindService returns true when the bind was accepted, so onStop knows it must unbind.
			cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop clears the fields, so
		// every start registers fresh receivers.
		if (audioReceiver == null)
		{
			// Set up an intent filter to register our receiver to handle
			// audio service events

			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
			filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null)
		{
			// Set up an intent filter that will receive ringtone service broadcasts
			
			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			// Set up an intent filter to register our receiver to handle
			// playlist manager broadcasts

			IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}
		
		// Runs once the receivers are in place. A service bound during an earlier start is
		// reflected at once; a new bind refreshes the controls again when it connects.
		updateControls();
	}

	@Override
	public void onStop()
	{
		// Activity is about to become invisible.
		
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding.
		if (playlistExpandable &&
				!Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Stop syncing the cache if it was running
		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		// bindRequested covers a bind whose connection has not arrived yet, which still has to be
		// undone.
		if (serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}

		// Disconnect the audio service receiver
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Disconnect the set ringtone receiver
		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Disconnect the playlist manager receiver
		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Stops the once-per-second position updates that were posted on the time label.
		if (timeCurrentView != null)
			timeCurrentView.removeCallbacks(progressUpdater);
		
		// Views are dropped so that lookups after the next start find them again.
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	/**
	 * Receiver for ringtone service broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	/**
	 * Handles audio service broadcasts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Ignores every broadcast unless the service is playing this list, so other lists'
			// events never change these controls.
			if (!isPlayingThisList())
				return;

			if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
				intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

				switch (AudioService.PlaybackState.valueOf(stateName))
				{
				// Preparing shows the pause button, stops the blink, and resets the progress and
				// time for the new track.
				case Preparing:
					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					
					setPlayPauseVisible(true);
					
					if (titleBlinker != null && timeCurrentView != null)
					{
						titleBlinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (seekBar != null)
						seekBar.setProgress(0);

					setTimeText("0:00");
					
					break;

				case Stopped:
					if (seekBar == null)
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					if (seekBar != null)
						seekBar.setProgress(0);

					setTimeText("0:00");
					
					setPlayPauseVisible(false);

					if (titleBlinker != null && timeCurrentView != null)
					{
						titleBlinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					// A stopped track's title is blanked unless the no_track text is shown.
					if (Shoutcastradio_1608837089_ae87aee0d8.this.statusText != null &&
							!Shoutcastradio_1608837089_ae87aee0d8.this.statusText.equals(
									getString(R.string.no_track)))
					{
						setTrackTitle("");
					}
					break;

				case Playing:
					updateControls();
					
					setPlayPauseVisible(true);

					if (titleBlinker != null && timeCurrentView != null)
					{
						titleBlinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				// Paused shows the play button and blinks the elapsed time.
				case Paused:
					setPlayPauseVisible(false);

					if (titleBlinker != null)
						titleBlinker.start();
					break;

				default:
					break;
				}
				
				// The rows are redrawn after every state change so that their play indicators
				// follow.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// The position comes from the broadcast rather than from the service, and the
					// seek bar is optional.
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Update the track title
				
				String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
	    		// An empty text becomes no_track. A real title arriving while the service is
	    		// stopped is blanked instead, matching the Stopped handling above.
	    		if (text == null || text.length() == 0)
	    			text = getString(R.string.no_track);
	    		else if (audioService != null &&
	    				audioService.getState() == AudioService.PlaybackState.Stopped &&
	    				statusText != null && !statusText.equals(getString(R.string.no_track)))
				{
	    			text = "";
				}
	    		
				setTrackTitle(text);
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
			{
				// Display the error message
				
				String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
				// Errors replace the title line; a null message is ignored.
				if (message != null)
					setTrackTitle(message);
			}
		}
	}

	/**
	 * Clears the task state at once, then posts the dialog work. The progress dialog is removed,
	 * the info fields are filled from the item, the stream data and the tags, and dialog 2 is
	 * shown.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags)
	{
		infoTask = null;
		pendingItem = null;
		
		if (handler != null)
			handler.post(new Runnable() { public void run()
			{
				removeDialog(3);
				String shoutcastText;
				// ShoutcastInfo.empty() is compared by identity and means "no stream data". The
				// title then becomes, for example, "Station", a blank line, then "Song".
				if (info != null && info != ShoutcastInfo.empty())
				{
					// Streaming track info is in item name, ShoutcastInfo

					String newline = System.getProperty("line.separator");

					if (info.getSongTitle().length() > 0)
						trackInfoTitle = item.title + newline + newline + info.getSongTitle();				
					else
						trackInfoTitle = item.title;

					shoutcastText = "";
					// A non-zero status reads as online; the listener and bitrate lines follow,
					// one per line.
					shoutcastText = getString(info.status != 0 ?
							R.string.metadata_status_online : R.string.metadata_status_offline) +
							newline;
					shoutcastText += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
							newline;
					shoutcastText += getString(R.string.metadata_peak_listeners, info.peakListeners) +
							newline;
					shoutcastText += getString(R.string.metadata_max_listeners, info.maxListeners) +
							newline;
					shoutcastText += getString(R.string.metadata_bitrate, info.bitrate);
				}
				else
				{
					trackInfoTitle = item.title;
					shoutcastText = "";
				}
				
				trackInfoShoutcast = shoutcastText;

				// Stream info has no tags, so artist, album and year become empty and their
				// sections are hidden.
				trackInfoArtist = tags != null ? tags.artist : "";
				trackInfoAlbum = tags != null ? tags.album : "";
				trackInfoYear = tags != null ? tags.year : "";
				trackInfoDescription = item.description;
				
				// A new item always starts at the top, unlike a dialog restored after rotation.
				trackInfoScrollY = 0; // Start at the top
				showingTrackInfo = true;
				
				showDialog(2);
				
				isDifferentTitle(item.uri);
			}});
	}

	/**
	 * True when the uri differs from the last one that failed. A null uri returns false, so its
	 * info is shown without a lookup; for example, with lastBadHtml "x", the uri "y" gives true
	 * and "x" gives false.
	 */
	private boolean isDifferentTitle(String newHtml)
	{
		boolean different;

		if (newHtml != null)
		{
			different = !newHtml.equals(lastBadHtml);
		}
		else
		{
			different = false;
		}
		
		return different;
	}
	
	private void setTrackTitle(String text)
	{
		// statusText keeps the text so that onSaveInstanceState and onCreate can show it again
		// after rotation.
		statusText = text;

		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(text);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
	/**
	 * Pause shows only when playback is on and it is this list that plays. For example, playing
	 * true while the service plays another list still shows the play button.
	 */
	private void setPlayPauseVisible(boolean playing)
	{
		// Only show the playing state if it's this list playing
		boolean playingThis = playing && isPlayingThisList();
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(playingThis ? View.GONE : View.VISIBLE);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(playingThis ? View.VISIBLE : View.GONE);
	}

	/**
	 * Gives the audio service the new playlist, keeping the selected track if the
	 * service was playing an equivalent list.
	 */
	private void syncServicePlaylist(Playlist newList)
	{
		// Both playlist receivers assign the new list to playlist before calling here, so the
		// equality test compares the service's list with the new one. A service list that differs
		// and does not even match is left alone, so the service keeps its own list. When it
		// matches, the selection is carried over to the new list.
		if (audioService != null && newList != null)
		{
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null)
			{
				Playlist.prepare();
				if (!serviceList.isEqualTo(playlist))
				{
					if (!serviceList.matches(newList))
						return;

					// Try to re-select the same item
					int index = serviceList.getCurrentIndex();
					// The service's index is kept when the item there is the one the service is
					// playing. Otherwise the playing item is searched for in the new list, first
					// as an item and then by uri, and -1 results when it is absent.
					if (index == -1 || !AudioItem.areSame(serviceList.getItem(index),
							audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newList.indexOf(item);				
							if (index == -1)
								index = newList.indexOfUri(item.uri);
						}
						else
							index = -1;
					}

					// An index that is not found leaves the new list's selection unchanged.
					if (newList.isValidIndex(index))
						newList.setCurrentIndex(index);
				}

				// The new list takes over the service's playback state so that its rows show what
				// is actually playing.
				newList.playbackState = audioService.getState();
			}

			audioService.setPlaylist(newList);
			audioService.playerType = 3;
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}
	
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Loaded and expanded lists replace the playlist, are synced with the service and
			// shown. NOT_LOADED starts an expansion, and ERROR_EXPANDING stops the spinner.
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Remember if we were playing the same list, even if stopped
				boolean samePlaylist = !(audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));
				
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Read before the playlist is replaced, so the old list's shuffle mode carries
				// over, while repeat is reset to OFF.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist savedPlaylist = Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.getLoadedPlaylist();
				if (savedPlaylist != null)
				{
					playlist = savedPlaylist;

					// Update certain details
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					syncServicePlaylist(playlist);

					refreshList();
					
					// The loaded list is saved back through the manager.
					savePlaylist();
					
					if (samePlaylist)
					{
						// samePlaylist is false whenever the service is null, so the service is
						// present here.
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updateControls();
					
					if (audioService != null &&
							isPlayingThisList() &&
							audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (titleBlinker != null)
							titleBlinker.start();
					}
				}
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved list, start expanding the normal one
				expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Remember if we were playing the same list, even if stopped
				boolean samePlaylist = !(audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				
				Playlist savedPlaylist = Shoutcastradio_1608837089_ae87aee0d8_PlaylistManager.getLoadedPlaylist();
				if (savedPlaylist != null)
				{
					// Replace the existing playlist with the new one and make some updates
					playlist = savedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();
					
					if (samePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				
				// The spinner stops even when the manager returned no list.
				stopRefreshSpinner();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Do nothing
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837089_ae87aee0d8.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusText = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
				if (statusText != null)
				{
					// The status text names a PlaylistStatus constant; only ERROR_EXPANDING is
					// acted on.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status)
					{
					case ERROR_EXPANDING:
						stopRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Background task for syncing the cache.
	 */
	final class CacheSync extends AsyncTask<Void, Void, Object>
	{
		/**
		 * Set to the activity to process.
		 */
		Shoutcastradio_1608837089_ae87aee0d8 activity;

		/**
		 * Runs in the background and reads the list and both services through the activity. It
		 * returns a Boolean reporting whether any row's cache state changed, so that onPostExecute
		 * knows whether to redraw.
		 */
		@Override
		protected Object doInBackground(Void[] params)
		{
			boolean changed = false;

			Playlist currentList = activity.playlist;
			AudioService audioService = activity.audioService;
			if (currentList == null || activity.audioCacheService == null)
			{
				// With no list or no cache service there is nothing to reconcile, and false is
				// returned.
				return changed;
			}
			
			boolean cacheFiles = CachePreferences.isCacheEnabled();
			boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();

			int index;
			CacheItem dbItem;
			if (audioService != null)
			{
				// currentItem is the playing item only when the service plays this list. Otherwise
				// an empty placeholder is used, so the playing-state branch below does not apply.
				boolean topList = currentList.matches(audioService.getPlaylist());
				AudioItem currentItem = topList ? audioService.getCurrentItem() : AudioItem.empty();

				int count = currentList.size();
				for (index = 0; index < count && !isCancelled(); index += 1)
				{
					AudioItem item = currentList.getItem(index);
					if (item == null)
						continue;
					
					String uri = item.uri;
					boolean isCurrent = item.isSameAs(currentItem);
					
					// A downloaded item marked pinned whose file is gone, or whose caching is off,
					// loses its flag. A DOWNLOADED item regains the flag when its file is present,
					// and otherwise falls back to NONE.
					if (activity.audioCacheService.isDownloaded(uri))
					{
						// The item is already in the cache

						dbItem = activity.audioCacheService.getItem(uri);
						
						if (dbItem.pinned)
						{
							boolean validSdCard = cacheFiles && activity.audioCacheService != null &&
									dbItem.fileName != null && dbItem.fileName.length() > 0 &&
									(new File(activity.audioCacheService.getFilePath(dbItem.fileName))).exists() == true;
									
							if (!validSdCard)
							{
								activity.audioCacheService.setItemFlag(uri, false);
								changed = true;
							}
						}
						else if (dbItem.state == CacheItem.CacheState.DOWNLOADED)
						{							
							if (cacheFiles && activity.audioCacheService != null &&
									dbItem.fileName != null && dbItem.fileName.length() > 0 &&
									(new File(activity.audioCacheService.getFilePath(dbItem.fileName))).exists() == true)
							{
								// File and cache are still valid
								activity.audioCacheService.setItemFlag(uri, true);
							}
							else
							{
								// File or cache is invalid - clean up cache
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
							}
							
							changed = true;
						}

						CacheItem.CacheState state = dbItem.state;

						// With auto-download on, a queued item is downloaded if it is downloadable
						// and not live.
						if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED)
						{
							if (item.isDownloadable() && !item.type.isLive())
								activity.audioCacheService.download(item.uri);
						}
						else if (state == CacheItem.CacheState.PLAYING ||
								state == CacheItem.CacheState.STREAMING)
						{
							// If list is not playing track or the track is not selected ...
							if (!topList || !isCurrent)
							{
								// Nothing is playing it
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}
					}
					
					// Handle play and pause states
					if (topList && isCurrent)
					{
						if (audioService.isPlaying())
						{
							if (audioService.isStreaming())
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
							else
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
							changed = true;
						}
						else if (audioService.isPaused())
						{
							activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
			else // Service doesn't exist so nothing can be playing
			{
				// Without a service nothing can be playing, so only the stored files are checked
				// and play states are left untouched.
				int count = currentList.size();
				for (index = 0; index < count && !isCancelled(); index += 1)
				{
					AudioItem item = currentList.getItem(index);
					if (item == null)
						continue;
					
					String uri = item.uri;
					
					if (activity.audioCacheService.isDownloaded(uri))
					{
						// The item is already in the cache

						dbItem = activity.audioCacheService.getItem(uri);

						if (dbItem.pinned)
						{
							boolean validSdCard = cacheFiles && activity.audioCacheService != null &&
									dbItem.fileName != null && dbItem.fileName.length() > 0 &&
									(new File(activity.audioCacheService.getFilePath(dbItem.fileName))).exists() == true;
											
							// A valid pinned item needs no change and does not count as changed.
							if (validSdCard)
								continue;

							activity.audioCacheService.setItemFlag(uri, false);
						}
						else if (dbItem.state == CacheItem.CacheState.DOWNLOADED)
						{
							boolean validSdCard = cacheFiles && activity.audioCacheService != null &&
									dbItem.fileName != null && dbItem.fileName.length() > 0 &&
									(new File(activity.audioCacheService.getFilePath(dbItem.fileName))).exists() == true;
									
							if (validSdCard)
							{
								// File and cache are still valid
								activity.audioCacheService.setItemFlag(uri, true);
							}
							else
							{
								// Actual file is invalid
								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
							}
						}
						else
						{
							// Items in any other state are skipped without counting as a change.
							continue;
						}
						
						changed = true;
					}
				}
			}
			
			return changed;
		}		

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The rows are redrawn only when the sync finished uncancelled and changed something.
			Boolean changed = (Boolean)result;
			if (isCancelled() || !changed)
				return;
			
			if (activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

}
