/*
 * Shows a radio playlist, controls its playback through a bound AudioService and keeps each row's
 * cache marker in step with a bound AudioCacheService. onCreate builds the playlist in one of two
 * ways. It builds it directly from array resources, or it asks the playlist-manager service to
 * load or expand it. The manager's LOADED, NOT_LOADED and EXPANDED broadcasts then replace the
 * playlist field, pass it to the audio service and refresh the RecyclerView. onStart binds both
 * services and registers three local broadcast receivers, and onStop unbinds and unregisters them.
 * Local broadcasts from the audio service update the buttons, seek bar, time text and title, and a
 * one-second runnable polls the position while audio plays. Context-menu group ids send per-track
 * actions to track info, sharing, downloads, cache clearing or the permission steps for setting a
 * ringtone.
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

public class Shoutcastradio_1608835249_3ffb5918f3 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener,
        PlaylistAdapter.TrackMenuListener {

    private static String analyticsEventName()
    {
        // Lower-cases the type string and appends a suffix, so the result is "radio_event".
        return "Radio".toLowerCase() + "_event";
    }
    
    /**
     * Update the shuffle mode and persist the setting
     * 
     * @param shuffleMode	Mode to set
     * @param statusText	Text to display as a "toast"
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusText)
    {
        // The mode is written to the activity's list and to the service's list, because they can
        // be two separate objects; after onServiceConnected adopts the service's list they are one
        // object and the second write repeats the first.
        if (playlist != null)
        	playlist.shuffleMode = shuffleMode;
        
        Playlist serviceList = null;
        if (audioService != null)
        	serviceList = audioService.getPlaylist();
        if (serviceList != null)
        	serviceList.shuffleMode = shuffleMode;

        // Save the mode in preferences
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name, so renaming a ShuffleMode constant changes the value
                // written here; the key sits in the shared player preference file, not in the
                // activity's own preferences used for the list scroll.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously before returning; its boolean result is not checked.
                editor.commit();
            }
        }

        // The menu entries pass null here and so show no toast, while the shuffle indicator button
        // passes a message.
        if (statusText != null && statusText.length() > 0)
            showToast(statusText);
    }
    
    /**
     * Update the repeat mode and persist the setting
     * 
     * @param repeatMode	Mode to set
     * @param statusText	Text to display as a "toast"
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusText)
    {
    	// Repeat mode reaches the service through setRepeatMode instead of a field write on the
    	// service's list, as setShuffleMode does; the local list is then updated as well, so the
    	// indicator cycle in onClick reads the new value.
    	if (audioService != null)
    		audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;

    	// Save the mode in preferences
    	SharedPreferences prefs = getPlayerPreferences();
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
    	
        if (statusText != null && statusText.length() > 0)
            showToast(statusText);
    }
    
    /**
     * Request code for the system write-settings screen; it is kept apart from the permission
     * request codes 1, 2 and 3, which onRequestPermissionsResult maps to sound types.
     */
    private static final int REQUEST_CODE_FOR_SETTING_RINGTONE = 50;
    
    /**
     * The activity's current list, null until it is built or loaded; it is replaced by the
     * playlist-manager broadcasts and by the service's own list when onServiceConnected finds the
     * two lists match.
     */
    private Playlist playlist;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    
    private CacheSession cacheSession;
    
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView trackTitle;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set in onServiceConnected and cleared in onDestroy; onServiceDisconnected leaves the
     * reference in place, so most callers test it for null rather than relying on audioBound.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Holds the one cache reconciliation that may run; syncCache cancels it before starting
     * another, and onStop cancels and clears it.
     */
    private CacheSyncTask cacheSyncTask;
    
    private View trackInfoView;
	/**
	 * Static, so one checker serves every instance of this activity; checkAccess asks it about the
	 * "none" key.
	 */
	static private AccessChecker dialogHelper = new AccessChecker();

	/**
	 * A value of -1 means the theme colour has not been looked up yet; onCreate fills it in from
	 * ThemeHelper, and the share paths pass it when building the fallback app-name text.
	 */
	int themeColor = -1;
	/**
	 * The permission flow spans dialogs, the system settings screen and callbacks, so the sound
	 * request and row index are parked here; -1 means nothing is pending, and each ending of the
	 * flow resets both fields.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast statusToast = null;
	/**
	 * Starting control colours, kept until applyThemeColors replaces them with the theme's primary
	 * and accent colours.
	 */
	private int controlColor = -536870913;
	private int controlAccentColor = -536870913;
	private String statusText;
	/**
	 * Created with the activity, so work posted from the track-info task callbacks runs on the
	 * thread that created the activity, where dialogs may be shown and removed.
	 */
	private final Handler handler = new Handler();
	/**
	 * Flipped on each blink tick; starting at false, the first tick makes the time text invisible.
	 */
	private boolean blinkVisible = false;
	
	/**
	 * Tracks whether the show track info dialog is showing
	 */
	boolean showingTrackInfo;
	/**
	 * Value to be restored into the scroll view on dialog prep
	 */
	int trackInfoScrollY;
	/**
	 * Saved title to be restored into the show track info dialog
	 */
	String trackInfoTitle;
	/**
	 * Saved album info to be restored into the show track info dialog
	 */
	String trackInfoAlbum;
	/**
	 * Saved artist info to be restored into the show track info dialog
	 */
	String trackInfoArtist;
	/**
	 * Saved publication year to be restored into the show track info dialog
	 */
	String trackInfoYear;
	/**
	 * Saved shoutcast status to be restored into the show track info dialog
	 */
	String trackInfoShoutcast;
	/**
	 * Saved description to be restored into the show track info dialog
	 */
	String trackInfoDescription;
    /**
     * Media item whose track info is being loaded
     */
	AudioItem pendingItem;
	/**
	 * Async task used to load information about the current track
	 */
	TrackInfoTask pendingTask;
	/**
	 * Last stream URI that returned no shoutcast info
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the type and file arrays say the list must be built by the playlist-manager
	 * service; it is saved across recreation and decides whether onStop saves the list and whether
	 * onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Cleared in onCreate; while true, refreshList and onServiceConnected start track 0 once both
	 * the playlist and the service exist.
	 */
	private boolean autoPlayPending; 
	private boolean retainingInstance;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh entry; it is true whenever the list is
	 * expandable and is carried across recreation.
	 */
	private boolean needRefreshAction;
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Saves a copy of the current playlist in a file via the playlist manager service
	 */
	private void savePlaylist() {
		// The playlist itself does not travel in the intent; it is handed over through the
		// manager's static setCurrentPlaylist, which therefore must run before startService, while
		// the intent carries only the action and the target file name.
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835249_3ffb5918f3_playlist.json");
		Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
    
    /**
     * Shorthand for getting preferences
     * 
     * @return	Preferences object for the player
     */
    private SharedPreferences getPlayerPreferences()
    {
    	// A fixed preference file name rather than this activity's own preferences, so the shuffle
    	// and repeat keys live in a file that is independent of this class name.
    	return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Get the playlist mode as an enum constant
     * 
     * @return	Current playlist mode
     */
    private Playlist.ShuffleMode currentPlaylistMode()
    {
    	// Default is sequential
    	Playlist.ShuffleMode mode = null;
        // The lookup order is the activity's playlist, then the bound service, then SEQUENTIAL; in
        // onCreate neither exists yet, so the resource-built list always starts sequential.
        if (mode == null) {
        	// See if the playlist has a mode
        	if (playlist != null)
        		mode = playlist.shuffleMode;
        	else {
        		// If we don't have a playlist (yet), see if the service has a mode
        		if (audioService != null)
        			mode = audioService.getShuffleMode();
        		else
        			mode = Playlist.ShuffleMode.SEQUENTIAL;
        	}
        }
    	
    	return mode;
    }
    
    /**
     * Called when playback of this list is paused, so the time text blinks until stopTimeBlink.
     */
    private void startTimeBlink() {
        if (visibilityBlinker != null)
            visibilityBlinker.start();
    }

    /**
     * The view is forced visible after stopping, because the blinker may have stopped on its
     * invisible phase and would otherwise leave the time hidden.
     */
    private void stopTimeBlink() {
        if ((visibilityBlinker != null) && (timeCurrent != null)) {
            visibilityBlinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up again when needed, because onStop clears the field.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Only one reconciliation runs at a time: the earlier task is cancelled with interruption
     * before a fresh one starts, and a cancelled task skips its list redraw.
     */
    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The activity reference must be set before execute, because doInBackground reads the
        // playlist and both services through it.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * On the first call the adapter is created; on later calls the current playlist is swapped
     * into the adapter. The method then restores the saved scroll, starts a cache sync and, once
     * both the list and the service exist, handles any pending autoplay request.
     */
    private void refreshList()
    {
    	if (recyclerView == null)
        	return;

        // See if we have an existing adapter; if not, create one
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835249_3ffb5918f3);
            recyclerView.setAdapter(adapter);
        }
        else {
        	PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        	if (adapter != null)
        		adapter.setPlaylist(playlist);
        }
        
    	// Restore the previous list scroll
    	restoreListScroll();
    	syncCache();

    	// Go directly to playback if that was requested when created
    	if (playlist != null && audioService != null) {
    		if (autoPlayTrack >= 0) {
            	// The track starts when the service is stopped, or when it is paused and
            	// matches is false for the service's list. autoPlayTrack is cleared whether
            	// or not the track started.
            	boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        		if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist)))
        			playTrack(autoPlayTrack);
        		autoPlayTrack = -1;
        	}
        	else {
        		// With no requested track and no pending autoplay the method returns here;
        		// autoPlayPending is cleared only after the track-0 check below has run.
        		if (!autoPlayPending)
        			return;
            	boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        		if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist)))
        			playTrack(0);
        	}
    		autoPlayPending = false;
        }
    }
    
    /**
     * Get the last scroll offset and set the current item to it
     */
    private void restoreListScroll()
    {
    	// Reads the activity-private preferences, the same store saveListScroll writes; with no
    	// saved value the list scrolls to position 0.
    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    	if (prefs != null) {
    		// Get the last scroll offset
    		int scrollPos = prefs.getInt("listIndex",  0);
    		
    		// Set that as the list position so it is restored
    		if (layoutManager != null)
    			layoutManager.scrollToPosition(scrollPos);
    	}
    }

    /**
     * Save the current scroll offset, player state, etc
     */
    private void saveListScroll()
    {
    	if (layoutManager != null) {
    		// Returns NO_POSITION when no row is fully on screen, for example with an empty list
    		// or a row taller than the view, and that case is saved as 0.
    		int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
    		if (firstVisiblePos == RecyclerView.NO_POSITION)
    			firstVisiblePos = 0;
    		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    		if (prefs != null) {
    			SharedPreferences.Editor editor = prefs.edit();
    			if (editor != null) {
    				// Set the first visible position
    				editor.putInt("listIndex", firstVisiblePos);

    				// Save the player state and current track
    				if (playlist != null) {
    					// The state is stored by enum name and the index as returned by the
    					// playlist, next to the scroll index, in one commit.
    					editor.putString("playerState", playlist.playbackState.name());
    					editor.putInt("currentTrack", playlist.getCurrentIndex());
    				}

    				editor.commit();
    			}
    		}
    	}
    }
    
    /**
     * Holds the display rotation captured at the end of onCreate, or -1 when no display was
     * returned.
     */
    private int displayRotation = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		// The order matters here: the controls must be inflated before the buttons are looked up,
		// the recycler must exist before any refreshList, and colours are applied last because
		// applyThemeColors looks up the inflated views.
		super.onCreate(savedInstanceState);

		// Create a local broadcast manager for intents within the application that we don't want sent globally
		broadcastManager = LocalBroadcastManager.getInstance(this);
        
        setActivityTitle(R.string.Shoutcastradio_1608835249_3ffb5918f3_activity_title);
		
		// The radio controls layout replaces the stub; if inflation returns nothing, the stub is
		// hidden so no empty control area remains.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated root keeps the id given in its own layout instead of
			// taking a new one.
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null)
				viewStub.setVisibility(View.GONE);
		}
		
		// Each button is looked up only while its field is null and gets this activity as its
		// click listener; onClick tells the buttons apart by view id.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Set up the recycler view for the dynamic audio content
        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Used without a null check, so the content layout must contain a recycler with this id by
        // now; setHasFixedSize tells the RecyclerView that item changes do not resize the view
        // itself.
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
		if (themeColor == -1)
			themeColor = ThemeHelper.getThemeId(this);
		
		// justRestored becomes true when the saved state held an open track-info dialog or a
		// track-info load in progress; it forces a zero maxAge when the playlist is reloaded
		// below.
		boolean justRestored = false;
		if (savedInstanceState != null) {
			// See if we were showing the track info dialog
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo)
        		justRestored = true;

			// See if we had marked any stream URLs as not containing shoutcast info
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// See if we were getting track info
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
        		justRestored = true;

			// Get the track info values, if any
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// See if we need to restore the footer text
			statusText = savedInstanceState.getString("StatusText");
			// The saved status text goes back into the title view; setTrackTitle also stores it in
			// statusText again.
			if (statusText != null)
				setTrackTitle(statusText);

			// If we had a pending action bar item, restore that too
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Get the start options
        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, so recreating the activity after
        // rotation does not restart the requested track.
        if (intent != null && savedInstanceState == null) {
        	autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        	intent.getBooleanExtra("fromNotification", false);
        }

		autoPlayPending = false;

		// See if we have saved playlist info
		boolean loading = Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.isLoading(this);

		// If we don't, see if we need to get tracks from the resource
		if (!loading) {
			// See if we are expandable by resources
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_types, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_files);

    		// The manager's isLoading answer picks the path. When it is false and the list is
    		// expandable, the saved file is loaded and the answer comes back as a LOADED or
    		// NOT_LOADED broadcast; NOT_LOADED leads to expandPlaylist. The maxAge is
    		// 1000*60*60*24 = 86,400,000 ms, which is one day and fits in an int before widening
    		// to long; it is 0 when a track-info dialog is being restored.
    		if (playlistExpandable) {
				needRefreshAction = true;

    			// Reload at most once a day unless restoring a track info dialog
    			loadPlaylist(showingTrackInfo || justRestored ? 0 : 1000*60*60*24);
    		}
    		else {
				// A list that is not expandable is built synchronously from the four track arrays
				// and shown at once, with no manager service involved.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1608835249_3ffb5918f3/radio_playlist_73";
				// addTracks returns an expander, and that returned object is the one configured
				// and built below.
				expander = expander.addTracks(this, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_files, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_titles, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_descriptions, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_types);
				expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				// In onCreate both the playlist field and the service are still null, so this
				// yields SEQUENTIAL.
				expander.shuffleMode = currentPlaylistMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();
	        	refreshList();
    		}
		}
		else {
			// If we aren't restoring from existing state, see if we are expandable by resources
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_types, R.array.Shoutcastradio_1608835249_3ffb5918f3_track_files);

			// If the manager is still expanding from an earlier start, the refresh progress is
			// shown; before the options menu exists this only sets the deferred flag.
			if (Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// See if we have ad banners
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
        // Get the current display rotation
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay can give null, and then displayRotation keeps -1.
        Display display = wm.getDefaultDisplay();
        if (display != null)
        	displayRotation = display.getRotation();

		// Passing -1 makes applyThemeColors take the control colour from the toolbar theme.
		applyThemeColors(-1);
    }
        
    /**
     * Hand the new playlist to the audio service, keeping its current track if it serves the same playlist
     * 
     * @param	newList	The new playlist instance
     */
    private void syncPlaylist(Playlist newList)	
    {
    	// Gives the incoming list the service's current position and playback state before handing
    	// it over, so swapping list objects does not lose the playing track. If the service's list
    	// is not equal to the field and does not match newList, the method returns without handing
    	// anything over.
    	if ((audioService != null) && (newList != null)) {
    		Playlist serviceList = audioService.getPlaylist();
    		if (serviceList != null) {
    			Playlist.prepare();
    			if (!serviceList.isEqualTo(playlist)) {
    				if (!serviceList.matches(newList))
    					return;

    				// See if the new list contains the current item and set that as the new list's current position
    				int currentPos = serviceList.getCurrentIndex();
    				// Example: the service list's index 4 holds item X, and the service's current
    				// item is also X, so currentPos stays 4. If the index is -1 or points at
    				// another item, the service's current item is looked up in newList, first by
    				// item and then by URI. A miss leaves -1, and setCurrentIndex runs only when
    				// isValidIndex accepts the position.
    				if ((currentPos == -1) || (!(AudioItem.areSame(serviceList.getItem(currentPos), audioService.getCurrentItem())))) {
    					// Get the current audio item and try to find it in the new list
    					AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						currentPos = newList.indexOf(item);
    						if (currentPos == -1)
    							currentPos = newList.indexOfUri(item.uri);
    					}
    					else
    						currentPos = -1;
    				}

    				if (newList.isValidIndex(currentPos))
    					newList.setCurrentIndex(currentPos);
    			}
    			
				// The playback state is copied even when the lists were equal, so the new object
				// shows the same state in its rows.
				newList.playbackState = audioService.getState();
    		}
    		
			// Set the new playlist on the audio service
			audioService.setPlaylist(newList);
			// Player type 3 is the value this activity uses at each hand-over to the service and
			// in its PLAYER_TYPE extras.
			audioService.playerType = 3;
    	}
    }
    
    /**
     * Index from the AutoPlayTrack extra, or -1 for none; whichever of refreshList and
     * onServiceConnected first runs with both a playlist and a service uses it and resets it to
     * -1.
     */
    private int autoPlayTrack = -1;
    
    /**
     * Connection to the audio service; syncs the playlist and starts any requested track
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)	
        {
            // Get the audio service from the binder
            audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            // audioService can still be null if the binder's reference yields nothing, so the
            // later steps check it again.
            audioBound = true;
            refreshPlaybackState();
            // onStop stops the blinking, so reconnecting to a paused playback of this list starts
            // it again.
            if ((audioService != null) && (isPlayingThisPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused))
            	startTimeBlink();
            
            if ((playlist != null) && (audioService != null)) {
            	Playlist servicePlaylist = audioService.getPlaylist();
				// A non-empty service list that matches this one replaces the local object, so the
				// activity and the service then share one instance with one current index. An
				// empty or missing service list gets this activity's list instead. A non-empty
				// list that does not match is left alone on both sides.
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
					if (playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						// The adapter can be null if refreshList has not run yet, and then only
						// the field changes.
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

    			// A requested track takes precedence over a pending autoplay; the return skips the
    			// track-0 branch, so at most one track is started here.
    			if (autoPlayTrack >= 0) {
            		// If a particular track is requested, start it
            		boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            		if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist)))
            			playTrack(autoPlayTrack);
            		autoPlayTrack = -1;
            		autoPlayPending = false;
            		return;
            	}
            	if (autoPlayPending) {
            		// Go directly to playback if that was requested when created
            		playTrack(0);
            		autoPlayPending = false;
            	}
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference stays until onDestroy, so calls
            // on it may still run after the service has gone.
            audioBound = false;
        }
    };
    /**
     * bindRequested stops a second bindService between the request and the connection. onStop
     * unbinds and resets it when a bind was requested, connected or not.
     */
    private boolean audioBound = false;
    /**
     * Set just before each bindService call on the audio connection and cleared in onStop.
     */
    private boolean bindRequested = false;
    
    private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)	{
            // Get the cache service from the binder
			audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
			// The service first switches to the shared cache file and then merges this activity's
			// own cache file into it, before the first reconciliation reads cache states.
			cacheBound = true;

			// Initialize the cache files
			audioCacheService.switchFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835249_3ffb5918f3_cache.dat");
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The cacheSession is dropped here, but the audioCacheService reference is kept, just
			// as the audio connection keeps audioService.
			cacheBound = false;
			cacheSession = null;
		}
    };
    private boolean cacheBound = false;
    
    private BlinkTimer visibilityBlinker = new BlinkTimer(new Runnable() {
        private void blinkSeekTime() {
            if (timeCurrent != null) {
                // Each tick flips the visibility, so two ticks make one full blink cycle.
                timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }

        @Override
        public void run() {
            blinkSeekTime();
        }
    });
    
    /**
     * Looked up lazily, because the field can be null before the controls are found.
     */
    private void setTimeText(String text)
    {
    	if (timeCurrent == null)
    		timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(text);
    }
    
    /**
     * Remember the status text and show it in the track title view
     * 
     * @param title	Text to display
     */
    private void setTrackTitle(String title)
    {
    	// Stored even when no title view is found, so onSaveInstanceState can still save the text
    	// and onCreate can restore it.
    	statusText = title;
    	
    	if (trackTitle == null)
    		trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
    		trackTitle.setText(title);
        }
    }
    
	/**
	 * These flags gate the share entries: shareAllowed controls the row context menu, and
	 * shareVisible controls the toolbar share item.
	 */
	private boolean shareAllowed = true; 
	private boolean shareVisible = true;
	private int backgroundColor;
    
    /**
     * True if the audio service holds this activity's playlist
     */
    private boolean isPlayingThisPlaylist()
    {
        // True only when both objects exist and the service's list passes matches against
        // this one.
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }
    
    /**
     * Set when progress is asked for before the refresh menu item exists; onCreateOptionsMenu
     * starts the progress once the item is found, and the flag is saved with the instance state.
     */
    private boolean startProgressWhenReady;
	private MenuItem refreshItem;
    
	private boolean canWriteSettings()
	{
		boolean canWrite = true;

		// Before Android M the permission is granted at install, so only M and later ask
		// Settings.System.canWrite.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			canWrite = Settings.System.canWrite(this);
		
		return canWrite;
	}

    /**
     * Determines if this device can use cellular services
     * 
     * @return True if it has a phone type (or no telephony manager), false if not
     */
    private boolean isPhoneDevice()
    {
    	boolean isPhone = true;

    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	if (manager != null)
    		isPhone = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    	
    	return isPhone;
    }
    
    private static boolean ready = true;

    private static boolean isExternalStorageMounted()
   	{
   		boolean isMounted = false;
   		String state = Environment.getExternalStorageState();
   		// Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
   		isMounted = Environment.MEDIA_MOUNTED.equals(state);
   		return isMounted;
   	}

	/**
	 * All three start false; they gate both the context-menu entries and the handling of groups 1
	 * to 3.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
    	// One listener handles both buttons and switches on which one was pressed; the cancel
    	// listener covers back presses and taps outside the dialog.
    	new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void requestWriteSettings(int requestCode, int trackIndex)
    {
    	// The pending request is stored before the dialog opens, because the answer comes back
    	// later through onActivityResult with code 50.
    	pendingRequestCode = requestCode;
    	pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                        	// Opens the system screen where the user grants this package the right
                        	// to change system settings; the package URI limits that screen to
                        	// this app.
                        	Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        	intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        	startActivityForResult(intent, REQUEST_CODE_FOR_SETTING_RINGTONE);
                            break;

                        case Dialog.BUTTON_NEGATIVE:
                        default:
                        	// Any answer other than OK drops the pending request.
                        	pendingRequestCode = -1;
                        	pendingTrackIndex = -1;
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
                        	pendingRequestCode = -1;
                        	pendingTrackIndex = -1;
					}
				});
    }
    
    private void requestRingtoneSet(final int requestCode, final int trackIndex)
    {
        // Group ids 1, 2 and 3 from the context menu are also used as permission request codes, so
        // onRequestPermissionsResult can tell which sound type to set.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        
    	// Three outcomes are possible: with storage permission the sound is set now; without it, a
    	// rationale dialog is shown first or the system request is made directly, and the answer
    	// arrives in onRequestPermissionsResult.
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; after the user
                // sees the explanation, try again to request the permission.
    			showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    // Uses the stored pendingRequestCode, which equals requestCode
                                    // unless another request replaced it while the dialog was
                                    // open.
                                    ActivityCompat.requestPermissions(Shoutcastradio_1608835249_3ffb5918f3.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                    break;

                                case Dialog.BUTTON_NEGATIVE:
                                default:
                                	pendingRequestCode = -1;
                                	pendingTrackIndex = -1;
                                    break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
                            	pendingRequestCode = -1;
                            	pendingTrackIndex = -1;
							}
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Permission has already been granted
            switch (requestCode) {
            // Example: group 2 calls setAsSound with TYPE_NOTIFICATION for the stored row; any
            // other code sets nothing.
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            
            // Cleared after the attempt, since no callback follows when the permission was already
            // held.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch (requestCode) {
    	case REQUEST_CODE_FOR_SETTING_RINGTONE:
    		// Returning from the settings screen carries no grant result, so the right is checked
    		// again. If granted, the flow goes on to the storage permission step; if not, the
    		// pending request is dropped.
    		if (canWriteSettings()) {
    			if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
    				requestRingtoneSet(pendingRequestCode, pendingTrackIndex);
    			}
    		}
    		else {
            	pendingRequestCode = -1;
            	pendingTrackIndex = -1;
    		}
    		break;
    	}
    	
    	// super is called for every request code, including the one handled above.
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	void expandPlaylist()
	{
		// Ask the playlist manager to expand the playlist from resources and save it
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.class);

		// The playlist is built without tracks and carries only the name, modes and owner class;
		// the manager fills it from the array ids in the extras and saves it because
		// SAVE_AFTER_EXPANDING is true.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1608835249_3ffb5918f3/radio_playlist_73";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = currentPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Playlist list = expander.build();
		// The static hand-over must come before startService, as in savePlaylist.
		Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.setCurrentPlaylist(list);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835249_3ffb5918f3_track_files);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835249_3ffb5918f3_track_titles);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835249_3ffb5918f3_track_descriptions);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835249_3ffb5918f3_track_types);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835249_3ffb5918f3_playlist.json");
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
    	// The progress shown here is hidden by the PLAYLIST_EXPANDED broadcast or by an ERROR
    	// broadcast with status ERROR_EXPANDING.
    	showProgressAction();
	}

    /**
     * Ask the playlist manager to load the persisted playlist
     *  
     * @param maxAge	Maximum age of the persisted playlist, in milliseconds
     */
	private void loadPlaylist(long maxAge)
	{
		// The manager answers by broadcast, not by return value; callers pass 0 or one day as the
		// maximum age in milliseconds.
		Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.class);
		intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835249_3ffb5918f3_playlist.json");
    	intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void playTrack(int index)
	{
		// Set the item we're playing as the current item
		if (playlist != null)
			playlist.setCurrentIndex(index);
        // The item is taken from the adapter rather than the playlist, so an index outside the
        // adapter's range ends the method after only the current index has been moved.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
		// Nothing starts without a bound service, even though the playlist's current index has
		// already been set.
		if ((item != null) && (audioService != null)) {
			// Send our playlist to the audio service
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
    
			// Start the audio service to play this item
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
			// The service plays the track with this index in the playlist it was just given;
			// clearing trackTitle next makes refreshPlaybackState look the view up again and
			// rewrite the now-playing text.
			startService(intent);

			// Must null the title since we have not established it's different yet
			trackTitle = null;
			
			// Bind to the audio service if not already bound
			if (!audioBound) {
				// The same play intent is used for the bind, and bindRequested stops onStart from
				// binding a second time before the connection arrives.
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
	            refreshPlaybackState();
		}
		
	}

    /**
     * Get a string description of the audio item's information
     * 
     * @param item	Audio item or null
     * @return		"Listening to" text for the item, or "" when it has no title and no URI
     */
    private String describeItem(AudioItem item)
    {
    	// Example: title "Song", artist "A", year "1999", no album gives "Song (A, 1999)". Album
    	// alone gives "Song (Album)". The URI is appended when isRemote is true. Without a
    	// title the URI is used. A non-empty result is wrapped in listening_to.
    	String track = "";
    	
    	// An item that has a title but no artist, album or year keeps just the title, and the URI
    	// is added after it only for remote items.
    	if ((item != null) && (item.title != null) && (item.title.length() > 0)) {
    		boolean haveArtist = ((item.artist != null) && (item.artist.length() > 0));
    		boolean haveAlbum = ((item.album != null) && (item.album.length() > 0));
    		boolean haveYear = ((item.year != null) && (item.year.length() > 0));
    		if (haveArtist || haveAlbum || haveYear) {
    			String info = item.title + " (";
    			if (haveArtist) {
    				info += item.artist;
    				if (haveAlbum)
    					info += ", " + item.album;
    				if (haveYear)
    					info += ", " + item.year;
    			}
    			else {
    				if (haveAlbum) {
    					info += item.album;
    					if (haveYear)
    						info += ", " + item.year;
    				}
    				else if (haveYear)
    					info += item.year;
    			}
    			info += ")";
    			track = info;
    		}
    		else
    			track = item.title;
    			
    		if (item.isRemote()) {
    			if (track.length() > 0)
    				track += " ";
    			track += item.uri;
    		}
    	}
    	else if ((item != null) && (item.uri != null) && (item.uri.length() > 0))
    		track = item.uri;
    	else
    		track = "";

    	// An empty description stays empty, so callers can fall back to a text built from the app
    	// name.
    	track = track.length() > 0 ? getString(R.string.listening_to, track) : "";

    	return track;
    }
    
    /**
     * Show the "play" or "pause" button, as required
     * 
     * @param playing	True if the audio is playing, false if not
     */
    private void updatePlayPauseButtons(boolean playing)	
    {
    	// The pause button is shown only when audio is playing and the service holds this list; if
    	// another list is playing, this screen shows play.
    	boolean hasPlayMenu = ((playing) && (isPlayingThisPlaylist()));

    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        	if (hasPlayMenu)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        	if (hasPlayMenu)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
    }

    /**
     * Change the track title plus playtime
     */
	private void refreshPlaybackState()	
	{
		// Nothing changes unless the service holds this list, so another list's playback does not
		// change this screen's controls.
		if ((audioService != null) && (isPlayingThisPlaylist())) {
			boolean playing = audioService.hasTrack();
			if (playing) {
				if (trackTitle == null)		// Set to null when the view is released or a new track is started
					setTrackTitle(audioService.getNowPlayingText());

				int position = audioService.getPosition();
				// A position of -1 from the service is shown as "0:00".
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

				if (audioService.isPlaying() && (timeCurrent != null)) {
					// Removing any queued run before posting a new one keeps repeated refreshes
					// from stacking several one-second updaters.
					timeCurrent.removeCallbacks(progressUpdater);
					timeCurrent.postDelayed(progressUpdater, 1000);
				}
			}
			else
				setTimeText("0:00");
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
    }
		
    /**
     * Updates the seekbar and timetext views
     */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run()	{
			// The runnable posts itself again only while the service is playing, so pause or stop
			// ends the polling after one more run.
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 still reaches the seek bar, but the time text shows "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
        			if (audioService.isPlaying())
            			seekBar.postDelayed(progressUpdater, 1000);
				}
				else {
					int position = audioService.getPosition();
					if (position != -1)
						setTimeText(TimeFormatter.format(position));
					else
						setTimeText("0:00");
        			if (audioService.isPlaying())
            			timeCurrent.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};
	
	/**
     * Synchronize the state of the UI with stuff that can change without a UI
     * event, such as switching tracks, changing playback states, etc.
     */
    public class AudioServiceReceiver extends BroadcastReceiver	{
		@Override
		public void onReceive(Context context, Intent intent)	{
			String action = intent.getAction();
			// Every broadcast is ignored unless the service holds this list, so state, position
			// and title changes of another list do not reach this screen.
			if (isPlayingThisPlaylist()) {
				if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
					intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
					// Each playback state sets the buttons and the blinking its own way: Preparing
					// clears the progress and shows pause, Stopped resets everything, Playing
					// refreshes the time, and Paused starts the blinking.
					switch (AudioService.PlaybackState.valueOf(state)) {
                        case Preparing:
                        	if (audioService != null)
                        		setTrackTitle(audioService.getNowPlayingText());
                            updatePlayPauseButtons(true);
                            stopTimeBlink();
                            if (seekBar != null)
                            	seekBar.setProgress(0);
                            setTimeText("0:00");
                            break;

                        case Stopped:
                        	resetSeekBar();
                            updatePlayPauseButtons(false);
                            stopTimeBlink();
                        	// On stop the title is cleared unless it already shows the no-track
                        	// text, which is left in place.
                        	if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                        		setTrackTitle("");
                            break;

                        case Playing:
                        	refreshPlaybackState();
                        	updatePlayPauseButtons(true);
                        	stopTimeBlink();
                            break;

                        case Paused:
                            updatePlayPauseButtons(false);
                            startTimeBlink();
                            break;

                        default:
                            break;
					}
                    // Update the list
    			    RecyclerView.Adapter adapter = recyclerView.getAdapter();
			        // Rows are redrawn after any state change so their playing or paused
			        // indicators follow the service.
			        if (adapter != null)
			            adapter.notifyDataSetChanged();
				}
				else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                    	// The position extra falls back to 0 when it is missing.
                    	int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    	seekBar.setProgress(position);
                		setTimeText(TimeFormatter.format(position));
                    }
                    else {
                    	int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                		setTimeText(TimeFormatter.format(position));
                    }
				}
				else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String title = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
					// Example: an empty text becomes the no-track string. A text that arrives
					// while the service is stopped and the title shows something else is replaced
					// with an empty title, so stale now-playing text is not shown after a stop.
					if ((title == null) || (title.length() == 0))
						title = getString(R.string.no_track);
					else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track))))
						title = "";
					setTrackTitle(title);
				}
			    else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
			    }
			    else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
					String error = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
					if (error != null) {
						// Error messages take the title's place, and statusText keeps them for
						// restoring.
						setTrackTitle(error);
					}
			    }
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

    /**
     * Handling of the status and results from the playlist manager service
     */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // updateService is computed before the playlist field is replaced, so it compares
                // against the old list. It is true when the service has no list or holds the same
                // playlist as before.
                boolean updateService = ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist))));
                // Get loaded playlist and set it
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // This reads the old playlist field, because the assignment comes later, so the
                // loaded list takes the shuffle mode currently on screen while repeat is always
                // set to OFF.
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
	        		playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Order matters: syncPlaylist gives the list the service's position first,
					// then refreshList draws it and runs the autoplay checks, and savePlaylist
					// writes it back with the modes just set.
					syncPlaylist(playlist);
	                refreshList();
	                savePlaylist();
			        // updateService can only be true when audioService is non-null, so these calls
			        // need no further check.
			        if (updateService) {
			        	audioService.setPlaylist(playlist);
			        	audioService.playerType = 3;
			        }

			        // Update UI
				    refreshPlaybackState();

			        // The blinking restarts if the service is paused on this list, because the
			        // list swap did not go through a Paused broadcast.
			        if ((audioService != null) && (isPlayingThisPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused))
	                    startTimeBlink();
                }
            }
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand from resources
                expandPlaylist();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED but without saving, since the manager already saved
                // the expanded list; progress is hidden even when no list came back.
                boolean updateService = ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist))));
                // Get expanded playlist and set it
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
	        		playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(playlist);
	                refreshList();
			        if (updateService) {
			        	audioService.setPlaylist(playlist);
			        	audioService.playerType = 3;
			        }
                }
                
    			hideProgressAction();
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Get the error from the extra info
				String statusStr = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // Only ERROR_EXPANDING changes anything here: it hides the progress started by
                    // expandPlaylist.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusStr);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                        	hideProgressAction();
                            break;

                        default:
                            break;
                    }
                }
			}
		}
	}
    
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
    	ProgressDialog dlg;
    	Dialog dialog;

    	// These are the legacy managed dialogs: id 2 shows the track info and id 3 waits while it
    	// loads; the framework calls onPrepareDialog each time showDialog is used.
    	switch (dialogId) {
    	case 2:		// TrackInfoDialog
            // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // Both closing paths clear the flag, so a closed dialog is not restored
                        // after recreation.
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

    	case 3:		// TrackInfoWaitDialog
    		dlg = new ProgressDialog(this);
    		dialog = dlg;
    		dlg.setMessage(getString(R.string.getting_track_info));
    		dlg.setIndeterminate(true);
    		// Cancelling stops the running load and removes the dialog, so the next showDialog(3)
    		// builds a new one and onPrepareDialog starts a fresh load.
    		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (pendingTask != null) {
						pendingTask.cancel(true);
						pendingTask = null;
						pendingItem = null;
						removeDialog(3);
					}
				}
			});
    		break;
    		
    	default:
            dialog = super.onCreateDialog(dialogId);
    		break;
    	}
    	
    	return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)	{
        super.onPrepareDialog(id, dialog);
        // For id 2 the dialog is filled from the saved fields. The title always shows, and each of
        // artist, album, year, stream info and description shows its heading, divider and text
        // only when that field is non-empty.
        if (id == 2) {
        	// TrackInfo Dialog
            if ((showingTrackInfo) && (trackInfoView != null)) {
            	// Update the dialog with the saved track info
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                	// A null or empty title shows the no-title string instead.
                	String title = (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                	tv.setText(title);
                }

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
	                if (headingView != null)
	                	headingView.setVisibility(View.VISIBLE);
	                if (lineView != null)
	                	lineView.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
                	}
                }
				else {
	                if (headingView != null)
	                	headingView.setVisibility(View.GONE);
	                if (lineView != null)
	                	lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
	                if (headingView != null)
	                	headingView.setVisibility(View.VISIBLE);
	                if (lineView != null)
	                	lineView.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
                	}
                }
				else {
	                if (headingView != null)
	                	headingView.setVisibility(View.GONE);
	                if (lineView != null)
	                	lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
	                if (headingView != null)
	                	headingView.setVisibility(View.VISIBLE);
	                if (lineView != null)
	                	lineView.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
                	}
                }
				else {
	                if (headingView != null)
	                	headingView.setVisibility(View.GONE);
	                if (lineView != null)
	                	lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
	                if (headingView != null)
	                	headingView.setVisibility(View.VISIBLE);
	                if (lineView != null)
	                	lineView.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
                	}
                }
				else {
	                if (headingView != null)
	                	headingView.setVisibility(View.GONE);
	                if (lineView != null)
	                	lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
	                if (headingView != null)
	                	headingView.setVisibility(View.VISIBLE);
	                if (lineView != null)
	                	lineView.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the dialog has laid out its text;
						// scrolling earlier would have no height to move within.
						final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
	                        scroller.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                scroller.scrollTo(0, trackInfoScrollY);
	                            }
	                        });
						}
	                }
                }
				else {
	                if (headingView != null)
	                	headingView.setVisibility(View.GONE);
	                if (lineView != null)
	                	lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
            }
        }
        else if (id == 3) {
        	// TrackInfoWait Dialog
        	final AudioItem item = pendingItem;
        	// Preparing dialog 3 starts a load. Live streams use StreamInfoTask, unless the URI is
        	// the remembered bad one. Asset items use AssetInfoTask, and other items use
        	// RemoteInfoTask. With no item, the dialog is just removed.
        	if (item != null) {
                if (item.type.isLive()) {
                	// Only query streams that have not already returned no shoutcast info
                	if (isNewHtml(item.uri)) {
                		pendingItem = item;
                		StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.ResultListener() {
                			@Override
                			public void onResult(ShoutcastInfo shoutcastInfo) {
                				// Compared by reference with the empty singleton; either null or
                				// that object marks the URI so the next request for it skips the
                				// network.
                				if ((shoutcastInfo == null) || (shoutcastInfo == ShoutcastInfo.empty()))
                					lastBadHtml = item.uri;
                				showTrackInfo(item, shoutcastInfo);
                			}

                			@Override
                			public void onError(String uri, int code) {
                				// The task follows an error with onResult(ShoutcastInfo.empty()).
                				if (code == -3 || code == -1)
                					lastBadHtml = uri;
                			}
                		});
                		pendingTask = streamTask;
                		streamTask.execute(new String[] {item.uri});
                		return;
                	}
                	// A URI already known to be bad shows the dialog at once with empty stream
                	// info and makes no request.
                	showTrackInfo(item, ShoutcastInfo.empty());
                	return;
                }

                pendingItem = item;
                TrackInfoCallback listener = new TrackInfoCallback() {
                	@Override
                	public void onTrackInfo(final TrackInfo trackInfo) {
                		// The pending fields are cleared as soon as the result arrives, so
                		// onSaveInstanceState stops saving a load that has finished.
                		pendingTask = null;
                		pendingItem = null;
                		if (handler != null) {
                			handler.post(new Runnable() {
                				@Override
                				public void run() {
                					removeDialog(3);
                					// Each field falls back to the item's own value when the task
                					// returns no info; the stream section is emptied so it stays
                					// hidden for non-stream items.
                					trackInfoTitle = trackInfo != null ? trackInfo.title : item.title;
                					trackInfoArtist = trackInfo != null ? trackInfo.artist : item.artist;
                					trackInfoAlbum = trackInfo != null ? trackInfo.album : item.album;
                					trackInfoYear = trackInfo != null ? trackInfo.year : item.year;
                					trackInfoShoutcast = "";
                					trackInfoDescription = item.description;
                					trackInfoScrollY = 0;
                					showingTrackInfo = true;
                					showDialog(2);
                				}
                			});
                		}
                	}
                };
                if (item.isAsset()) {
                	AssetInfoTask assetTask = new AssetInfoTask(listener);
                	pendingTask = assetTask;
                	try {
                		String uri = item.uri;
                		// Example: folder "radio" and uri "a.mp3" give "radio/a.mp3". A null or
                		// empty folder, or no playlist yet, uses the uri alone.
                		String folder = playlist != null ? playlist.folder : null;
                		String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
                		// openFd throws IOException when the asset is missing or cannot be opened
                		// as a file descriptor, and that case shows the dialog from the item's own
                		// fields instead.
                		assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                		return;
                	}
                	catch (IOException e) {
                		e.printStackTrace();
                		pendingTask = null;
                		pendingItem = null;
                		if (handler != null) {
                			handler.post(new Runnable() {
                				@Override
                				public void run() {
                					removeDialog(3);
                					applyTrackInfo(item, null);
                					trackInfoScrollY = 0;
                					showingTrackInfo = true;
                					showDialog(2);
                				}
                			});
                		}
                		return;
                	}
                }
                // Items that are neither live nor assets are read from their URI by
                // RemoteInfoTask, with the same callback as the asset task.
                RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                pendingTask = remoteTask;
                remoteTask.execute(new String[] {item.uri});
                return;
        	}
    		// With no pending item, for example after the wait dialog was cancelled, the wait
    		// dialog is just removed.
    		if (handler != null) {
    			handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
    		}
        }
    }

    /**
     * Show the track info dialog for an item
     * 
     * @param loadedItem	Audio item
     * @param shoutcastInfo	Info received about the item, or null
     */
    private void showTrackInfo(final AudioItem loadedItem, final ShoutcastInfo shoutcastInfo) {
        // The pending state is cleared before posting, so a save that happens before the post runs
        // no longer records the load.
        pendingTask = null;
        pendingItem = null;
        
        if (handler != null) {
        	handler.post(new Runnable() {
				@Override
				public void run() {
		            removeDialog(3);
		            applyTrackInfo(loadedItem, shoutcastInfo);
		            trackInfoScrollY = 0;
		            showingTrackInfo = true;
		            showDialog(2);
		            isNewHtml(loadedItem.uri);
				}
			});
     	}
	}

	private void showToast(String text)
    {
	    if ((text != null) && (text.length() > 0)) {
	        // One toast is reused, so quick toggles replace the shown text instead of queueing
	        // several toasts.
	        if (statusToast == null) {
	        	statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }

	        if (statusToast != null) {
	        	statusToast.setText(text);
	        	statusToast.show();
	        }
	    }
    }

	/**
	 * Store the item fields to be displayed in the track info dialog
	 * 
	 * @param loadedItem	Audio item
	 * @param shoutcastInfo	Shoutcast info, can be null
	 */
    private void applyTrackInfo(AudioItem loadedItem, ShoutcastInfo shoutcastInfo) {
        // Without stream info only the item title is kept and the stream section stays empty.
        if ((shoutcastInfo == null) || (shoutcastInfo == ShoutcastInfo.empty())) {
       		trackInfoTitle = loadedItem.title;
       		trackInfoShoutcast = "";
        }
    	else {
            String newline = System.getProperty("line.separator");
       		// Example: item title "Radio A" with song title "Song B" gives "Radio A", two line
       		// separators, then "Song B"; an empty song title leaves just "Radio A".
       		trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? loadedItem.title + newline + newline + shoutcastInfo.getSongTitle() : loadedItem.title;
       		// A status of 0 is shown as offline; any other value is shown as online.
       		trackInfoShoutcast = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
       				             getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newline +
       				             getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newline +
       				             getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newline +
       				             getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
        }
       	// The artist, album and year sections are always emptied on this path, so the dialog shows
       	// only title, stream info and description.
       	trackInfoArtist = "";
       	trackInfoAlbum = "";
       	trackInfoYear = "";
       	trackInfoDescription = loadedItem.description;
    }

    /**
     * Apply the control color to the player buttons and texts
     * 
     * @param color	Color to use, or -1 to take it from the toolbar theme
     */
    private void applyThemeColors(int color)
    {
    	// With -1, the colour comes from the toolbar theme's primary colour; if that theme
    	// attribute is missing, controlColor keeps its earlier value.
    	if (color == -1) {
    		int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    		if (theme != 0) {
    			color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
    			controlColor = color;
    		}
    	}
    	else
    		controlColor = color;

    	// The accent colour starts equal to the control colour and is replaced only when a toolbar
    	// theme is found.
    	controlAccentColor = controlColor;
    	int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    	if (theme != 0)
    		controlAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), controlColor);

    	// SRC_IN tints each icon with the control colour while keeping its transparency, and the
    	// two text views use the same colour.
    	ImageView play = (ImageView)findViewById(R.id.play);
    	if (play != null)
    		play.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    	ImageView pause = (ImageView)findViewById(R.id.pause);
    	if (pause != null)
    		pause.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    	TextView title = (TextView)findViewById(R.id.track_title);
    	if (title != null)
    		title.setTextColor(controlColor);
    	TextView time = (TextView)findViewById(R.id.time_current);
    	if (time != null)
    		time.setTextColor(controlColor);
    	ImageView stop = (ImageView)findViewById(R.id.stop);
    	if (stop != null)
    		stop.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
    /**
     * Checks whether the cached file for a URI exists
     * 
     * @param uri	URI of the audio item to test the cache for
     * @return		True if the cache file exists
     */
	private boolean isCachedFile(String uri) {
		boolean cached = false;
		
		// With no cache service, or a null or empty name, the answer is false without touching the
		// file system.
		if ((audioCacheService != null) && (uri != null) && (uri.length() > 0)) {
			File file = new File(audioCacheService.getFilePath(uri));
			cached = file.exists();
		}
		
		return cached;
	}
    
	private boolean isNewHtml(String html) {
    	boolean isNewHtml = true;
    	
    	// Only one bad URI is remembered, so marking a second URI as bad frees the first again.
    	// Example: with lastBadHtml "u1", "u1" gives false, "u2" gives true and null gives false.
    	if ((html == null) || (html.equals(lastBadHtml)))
    			isNewHtml = false;
    	
    	return isNewHtml;
    }
    
    private void setAsSound(int position, int soundType)
    {
    	// The checks run in order and each failure shows its own toast: storage mounted, playlist
    	// present, valid row, not a live stream, and ringtones only on a phone.
    	if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
    	}
        else if (playlist != null) {
            // isValidIndex guards the lookup, so a row index that is out of range ends in the
            // could-not-get-item toast.
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
            	// A live stream cannot be set as a sound
            	if (item.type.isLive()) {
            		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
            		return;
            	}
            	
                // Ringtones can only be set on phones
                if ((soundType == RingtoneManager.TYPE_RINGTONE) && (!isPhoneDevice())) {
            		// Only the ringtone type needs a phone; notification and alarm sounds pass
            		// this check on any device.
            		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                	return;
                }
            	
        		// The actual setting happens in SetRingtoneService, which gets the item, the
        		// playlist folder and the RingtoneManager type.
        		Intent setter = new Intent(this, SetRingtoneService.class);
        		setter.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
        		// The folder travels with the item, as it does for asset lookups in
        		// onPrepareDialog.
        		setter.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        		setter.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
        		startService(setter);
            }
            else
    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    
    private String soundTypeName(int type)
    {
    	String typeName;
    	
    	// Maps the three RingtoneManager types to their display strings for the error toasts.
    	switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		typeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		typeName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		typeName = getString(R.string.alarm_sound);
    		break;
		// Any other type throws IllegalArgumentException; the callers here pass only the three
		// types above.
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
    	}
    	
    	return typeName;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // With sharing visible the item is forced onto the toolbar with its share icon; otherwise
        // it is removed from the menu.
        if (shareVisible) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
        	}
        }
        else
        	menu.removeItem(R.id.share);

    	// The refresh item is kept only when needed, and held in refreshItem so the progress can
    	// expand its action view; a progress request made before the menu existed is replayed
    	// here.
    	if (needRefreshAction) {
    		refreshItem = menu.findItem(R.id.refresh);
        	if (startProgressWhenReady)
        		showProgressAction();
    	}
    	else {
	    	refreshItem = null;
        	menu.removeItem(R.id.refresh);
    	}

        return super.createOptionsMenu(menuInflater, menu);
    }
    
    /**
     * Show the refresh item's progress, or remember to do so once the item exists
     */
    private void showProgressAction()
    {
        // Without a menu item the request is only remembered, and onCreateOptionsMenu carries it
        // out later.
        if (refreshItem != null) {
        	android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        	startProgressWhenReady = false;
        }
        else
        	startProgressWhenReady = true;
    }

    private void hideProgressAction()
    {
        // The deferred flag is cleared in both cases, so a hide also cancels a progress that had
        // not been shown yet.
        if (refreshItem != null)
        	android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        startProgressWhenReady = false;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
    	
        // Shuffle entries set handled to false, so the base class also gets these items through
        // the final super call.
        switch (item.getItemId()) {
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
            
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;
            
        // This entry only shows a toast.
        case R.id.goto_current_track:
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.share:
            String track = "";
            // While the service has a track, the share text comes from its now-playing text plus
            // the URI of a remote item. Otherwise it comes from the playlist's current item, and
            // if that gives nothing, from the app name.
            if ((audioService != null) && (audioService.hasTrack())) {
            	String trackTitle = audioService.getNowPlayingText();
            	if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
            		track = getString(R.string.listening_to, trackTitle);
            	}

				AudioItem currentItem = audioService.getCurrentItem();
				if ((currentItem != null) && (currentItem.isRemote())) {
					if (track.length() > 0)
        	    		track += " ";
					track += currentItem.uri;
            	}
            }
            else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            	// Used when the service has no track, as long as the playlist has a current index.
            	track = describeItem(playlist.getCurrentItem());
            }
            
            // Example: with nothing playing and no current index the text is the listening-to
            // string built from the app name.
            if (track.length() == 0)
        		track = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
            
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, track);
            startActivity(sendIntent);            
            break;
            
        case R.id.repeat_mode_off:
            // Each repeat entry needs a playlist; without one the item goes on to the base class.
            if (playlist != null)
            	setRepeatMode(Playlist.RepeatMode.OFF, null);
            else
            	handled = false;
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null)
            	setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            else
            	handled = false;
            break;
        
        case R.id.repeat_mode_all:
            if (playlist != null)
            	setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            else
            	handled = false;
            break;
            
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;
            
        case R.id.refresh:
        	// Refresh the playlist by expanding it again
            saveListScroll();
        	// The scroll is saved first so refreshList can restore it when the expanded list
        	// arrives.
        	expandPlaylist();
			analyticsEventName();
			getString(R.string.Shoutcastradio_1608835249_3ffb5918f3_activity_title);
        	break;
        
        default:
        	handled = false;
        	break;
        }

        // The base class sees the item only when this switch did not fully handle it.
        return handled || super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onClick(View v)	{
        if (v != null) {
            int id = v.getId();
            // Play hands the whole list to the service along with the current index as
            // TRACK_INDEX; with no playlist the index sent is 0.
            if (id == R.id.play) {
            	if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                	intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                	intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                	startService(intent);
            		
                    analyticsEventName();
                    getString(R.string.Shoutcastradio_1608835249_3ffb5918f3_activity_title);
                }
            }
            else if (id == R.id.pause) {
            	if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
            	}
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            
            // Seek buttons are handled by the AudioService when it plays this playlist
            else if (id == R.id.prev) {
                // When the service holds this list it moves to the previous track; otherwise only
                // the local cursor moves and the rows redraw to show it.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                	playlist.previous();
        	        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        	        if (adapter != null)
        	            adapter.notifyDataSetChanged();
                }
                else
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                	// Moves the local cursor forward as a manual advance and redraws the rows.
                	playlist.advance(Playlist.AdvanceReason.MANUAL);
        	        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        	        if (adapter != null)
        	            adapter.notifyDataSetChanged();
                }
                else
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            else if (id == R.id.indicator_shuffle) {
            	// Toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new mode.
            	Playlist.ShuffleMode mode = currentPlaylistMode();
            					
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

            else if (id == R.id.indicator_repeat) {
                // Step to the next repeat mode
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
                // cycle starts from OFF, so the first press picks ONE_TRACK.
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
    public final void onTrackClick(int position) {
    	// Negative positions, such as a row with no adapter position, are ignored.
    	if (position >= 0) {
    		playTrack(position);
    		
    		analyticsEventName();
    		getString(R.string.Shoutcastradio_1608835249_3ffb5918f3_activity_title);
    	}
    }

    @Override
    protected final void applyColors(int background, int foreground) {
    	// A background of -1 leaves the controls' background unchanged, while the foreground goes
    	// to applyThemeColors, where -1 means the theme colour.
    	if (background != -1) {
    		backgroundColor = background;
    		LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
    		if (layout != null)
    			layout.setBackgroundColor(backgroundColor);
    	}
    	applyThemeColors(foreground);
    }

    @Override
    public final String[] getActivityClassNames() {
    	// The class names come from a string-array resource rather than from code.
    	return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
    	return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
    	return getString(R.string.Shoutcastradio_1608835249_3ffb5918f3_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
    	// Access is decided by the shared static checker with the "none" key.
    	return dialogHelper.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
    	// Sets the audio_main layout, which onCreate relies on for the recycler, the controls stub
    	// and the ad container.
    	setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
    	super.refreshAds();
    	// After the base refresh, the content ad in this layout is loaded again.
    	AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
    
	@Override
	public void onPause() {
    	super.onPause();
        // The scroll is saved on every pause so the next refreshList, in this instance or a
        // recreated one, returns to the same row.
        saveListScroll();
        retainingInstance = false;
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        // Get the item from the playlist
        int index = item.getItemId();
        // Rows add their entries with the row index as item id and the action as group id, so the
        // group id picks the action and the item id picks the row; an item id of -1 goes to the
        // base class.
        if (index != -1) {
			int type = item.getGroupId();
	        switch (type) {
	        // Group 6 opens the track-info wait dialog; pendingItem must be set before showDialog,
	        // because onPrepareDialog reads it to start the load.
	        case 6:	// Get track info
	            AudioItem loadedItem = playlist != null ? playlist.getItem(index) : null;
	            if (loadedItem != null) {
	                pendingItem = loadedItem;
	                showDialog(3);
	            }
	            break;
	        		
	            case 1:	// Set as ringtone
	            	// Sound groups run only when allowed; they first get the write-settings right
	            	// and then go through the storage permission in requestRingtoneSet.
	            	if (ringtoneAllowed) {
		                if (!(canWriteSettings()))
		                	requestWriteSettings(type, index);
		                else
		                	requestRingtoneSet(type, index);
	            	}
	                break;
	
	            case 2:	// Set as notification sound
	            	if (notificationAllowed) {
		                if (!(canWriteSettings()))
		                	requestWriteSettings(type, index);
		                else
		                	requestRingtoneSet(type, index);
	            	}
	                break;
	
	            case 3: // Set as alarm sound
	            	if (alarmAllowed) {
		                if (!(canWriteSettings()))
		                	requestWriteSettings(type, index);
		                else
		                	requestRingtoneSet(type, index);
	            	}
	                break;

	            case 4:	// Share the item
	            	// Shares the row's description, or the app-name text when the description is
	            	// empty, as plain text through ACTION_SEND.
	            	if (shareAllowed) {
	    				String track = "";
	    				if (playlist != null) {
	    					AudioItem audioItem = playlist.getItem(index);
	    					if (audioItem != null) {
	    						track = describeItem(audioItem);
	    		    			if (track.length() == 0)
	    		            		track = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
	    						
	    						Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    						sendIntent.setType("text/plain");
	    						sendIntent.putExtra(Intent.EXTRA_TEXT, track);
	    						startActivity(sendIntent);
	    					}
	    					else
	    						Toast.makeText(Shoutcastradio_1608835249_3ffb5918f3.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    				}
	    				else
	    					Toast.makeText(Shoutcastradio_1608835249_3ffb5918f3.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            	}
	                break;

	            case 11:	// Download and play
	            	if (playlist != null) {
	            		AudioItem audioItem = playlist.getItem(index);
	            		// Download-and-play applies only to downloadable items that are not live
	            		// streams; the play request is built now and wrapped in a PendingIntent
	            		// that the cache side fires after the download.
	            		if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLive())) {
		            		// Each PendingIntent takes its own request code from
		            		// RequestCodes.next, so the play and load intents do not replace each
		            		// other.
		            		int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null)
                            	intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.getActionPrefix());
                            if ((title != null) && (!title.isEmpty()))
                            	intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                            // A second PendingIntent lets the service reload the saved playlist
                            // file itself when it starts playback.
                            Intent loadIntent = Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835249_3ffb5918f3_playlist.json");
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
                            
                            if (pendingPlayIntent != null) {
	                			// A bound cache service queues the download directly; otherwise
	                			// the cache service is started with a DOWNLOAD intent carrying the
	                			// same autoplay PendingIntent.
	                			if (audioCacheService != null)
	                                audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingPlayIntent);
	                			else {
	                    			Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                        	downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
		                        	downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
	                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingPlayIntent);
	                        	    startService(downloadIntent);
	                			}

	                    		analyticsEventName();
	                    		getString(R.string.Shoutcastradio_1608835249_3ffb5918f3_activity_title);
							}
                            else
                            	Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
	            		}
	            	}
	            	break;
	            	
	            case 12:	// Download
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(index);
		            	if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLive())) {
			            	// Plain download follows the same item test as download-and-play but
			            	// passes AUTOPLAY false when the service must be started.
			            	if (audioCacheService == null) {
                            	Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                        	    startService(intent);
			            	}
			            	else
								audioCacheService.download(audioItem.uri);
			            }
	            	}
	               	break;
	
	            case 13:	// Stop download
	            	// Stopping a download needs the bound cache service; otherwise nothing
	            	// happens.
	            	if ((playlist != null) && (audioCacheService != null)) {
	            		AudioItem audioItem = playlist.getItem(index);
	            		if (audioItem != null)
	            			audioCacheService.cancelDownload(audioItem.uri);
	            	}
	               	break;
	
	            case 14:
	            case 15:	// Play 
	            	// Groups 14 and 15 both start the row's track through playTrack.
	            	playTrack(index);
	            	analyticsEventName();
	            	getString(R.string.Shoutcastradio_1608835249_3ffb5918f3_activity_title);
	                break;
	
	            case 16:	// Pause
	                // Pause and stop act only when the service holds this list and the row is its
	                // current track, so other rows cannot pause someone else's playback.
	                if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
    					audioService.playerType = 3;
    					audioService.setAutoPlay(false);
	                    
	                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	                break;
	
	            case 17:	// Stop
	                if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
    					audioService.playerType = 3;
    					audioService.setAutoPlay(false);
	                    
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
					break;
	
	            case 18:	// Clear cache
	                if ((audioService != null) && (playlist != null)) {
	                	boolean cleared = false;
	                	// Example: clearing the row that is playing resets the service's position
	                	// before its cache progress is set to 0. Clearing any other row only
	                	// zeroes its progress, and only when the cache service is bound.
	                	if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
	                		// The item is the current one: release the player before clearing its cache
	    					audioService.playerType = 3;
	    					audioService.setAutoPlay(false);
	                        audioService.resetPosition();
		                	if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUri(index), 0);
		                	cleared = true;
	                	}
	                	else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
		                	cleared = true;
	                	}

	                	// Rows redraw only when a progress value was actually reset.
	                	if (cleared) {
		    		        RecyclerView.Adapter adapter = recyclerView.getAdapter();
		    		        if (adapter != null)
		    		            adapter.notifyDataSetChanged();
	                	}
	                }
	                break;
	                	
	            case 19:	// Delete cached file
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(index);
		            	if (audioItem != null) {
			            	// Deleting goes through the bound cache service when it exists, or
			            	// through a DELETE intent to start it.
			            	if (audioCacheService == null) {
                            	Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                        	    startService(intent);
			            	}
			            	else
								audioCacheService.deleteCachedFile(audioItem.uri);
		            	}
	            	}
	               	break;

	            default:
	            	// Group ids not handled here go to the base class.
	            	result = super.onContextItemSelected(item);
	            	break;
	        }
        }
        else
        	result = super.onContextItemSelected(item);
                    
        return result;
    }
    
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int rowPosition) {
        // Entries are added only for a valid row; the group ids match the cases in
        // onContextItemSelected, and the track-info entry needs a non-null item.
        if ((playlist != null) && (playlist.isValidIndex(rowPosition))) {
            AudioItem audioItem = playlist.getItem(rowPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, rowPosition, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Ringtone needs both the allowed flag and a phone, matching the check in setAsSound.
            if ((ringtoneAllowed) && (isPhoneDevice()))
			    menu.add(1, rowPosition, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
			    menu.add(2, rowPosition, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
			    menu.add(3, rowPosition, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
			    menu.add(4, rowPosition, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public void onDestroy() {
    	// Cancelling the track-info task keeps its callback from posting dialog work after the
    	// activity is gone.
    	if (pendingTask != null) {
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}
    	pendingItem = null;
    	audioService = null;
    	super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch (requestCode) {
    	case 1:
    		// The grant result does not carry the row, so the stored pendingTrackIndex supplies
    		// it; a denial or an empty result sets nothing.
    		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    			setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
    		break;

    	case 2:
    		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    			setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
    		break;

    	case 3:
    		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    			setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
    		break;

    	default:
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		break;
    	}
    	// Cleared after every result, including codes passed to the base class.
    	pendingRequestCode = -1;
    	pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only expandable lists are checked again on restart: an EXPANDED status expands once
    	// more, and a SAVED status reloads with a one-day limit of 24*60*60*1000 = 86,400,000 ms.
    	if (playlistExpandable) {
    		AdManager.refresh();
    		PlaylistStatus status = Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    			return;
    		}
    		if (status == PlaylistStatus.SAVED)
    			loadPlaylist(86400000L);
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
    	// Marks that the activity is being recreated with retained state; onPause sets the flag
    	// back to false.
    	retainingInstance = true;
    	return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Each key must match the reads in onCreate; the scroll position is captured only while
    	// the info dialog is showing.
    	if (pendingItem != null)
    		outState.putParcelable("GettingTrackInfo", pendingItem);
    	outState.putString("LastBad7Html", lastBadHtml);
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if ((showingTrackInfo) && (trackInfoView != null)) {
    		View scroller = trackInfoView.findViewById(R.id.scrollview);
    		if (scroller != null) {
    			trackInfoScrollY = scroller.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
    	super.onStart();
    	// The player type is read from preferences on each start.
    	playerType = PodcastPreferences.getPlayerType(this);

    	// Bind to the audio service if not already bound or binding
    	if (!audioBound && !bindRequested) {
    		// The flag is set before bindService so a later playTrack does not bind again while
    		// this connection is still pending.
    		bindRequested = true;
    		Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}

    	// The cache service is bound beside the audio service; its connection syncs the list.
    	if (!cacheBound)
    		cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

    	// Each receiver is registered at most once per start; onStop unregisters it and sets it to
    	// null, so the next start registers a new one.
    	if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
    		filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
    		filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
    		filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
    		filter.addCategory("android.intent.category.DEFAULT");
    		audioServiceReceiver = new AudioServiceReceiver();
    		if (audioServiceReceiver != null)
    			broadcastManager.registerReceiver(audioServiceReceiver, filter);
    	}

    	if (setRingtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
    		filter.addCategory("android.intent.category.DEFAULT");
    		setRingtoneReceiver = new SetRingtoneReceiver();
    		if (setRingtoneReceiver != null)
    			broadcastManager.registerReceiver(setRingtoneReceiver, filter);
    	}

    	if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3.PlaylistManager.broadcast.ERROR");
    		filter.addCategory("android.intent.category.DEFAULT");
    		playlistManagerReceiver = new PlaylistManagerReceiver();
    		if (playlistManagerReceiver != null)
    			broadcastManager.registerReceiver(playlistManagerReceiver, filter);
    	}

    	// Updates the controls right away from a service that is already bound; a new binding
    	// refreshes them in onServiceConnected.
    	refreshPlaybackState();
    }

    @Override
    public void onStop() {
    	super.onStop();
    	// The list is saved on stop only when expandable and no save is already running in the
    	// manager.
    	if (playlistExpandable && !Shoutcastradio_1608835249_3ffb5918f3_PlaylistManager.isSaving(this))
    		savePlaylist();

    	// A running reconciliation is cancelled so it does not touch the adapter after the screen
    	// is gone.
    	if (cacheSyncTask != null) {
    		cacheSyncTask.cancel(true);
    		cacheSyncTask = null;
    	}

    	// The service is unbound when a bind was requested, even if the connection never arrived,
    	// and both flags reset so onStart binds again.
    	if (audioBound || bindRequested) {
    		unbindService(audioConnection);
    		audioBound = false;
    		bindRequested = false;
    	}

    	if (cacheBound) {
    		unbindService(cacheConnection);
    		cacheBound = false;
    	}

    	if (audioServiceReceiver != null) {
    		broadcastManager.unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
    	if (setRingtoneReceiver != null) {
    		broadcastManager.unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
    	}
    	if (playlistManagerReceiver != null) {
    		broadcastManager.unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}

    	// onServiceConnected starts the blinking again after the next start binds.
    	stopTimeBlink();

    	// Removes the pending position update; the next start schedules it again through
    	// refreshPlaybackState.
    	if (timeCurrent != null)
    		timeCurrent.removeCallbacks(progressUpdater);
    	// The view fields are cleared so the next use looks them up again.
    	trackTitle = null;
    	seekBar = null;
    	hideProgressAction();
    }

    /**
     * Brings the cache states of the playlist items in line with the cached files and the player state
     */
    final class CacheSyncTask extends AsyncTask {
    	/**
    	 * Set by syncCache before execute; doInBackground reads the list and both services through
    	 * it on a worker thread.
    	 */
    	Shoutcastradio_1608835249_3ffb5918f3 activity;

    	@Override
    	protected final Object doInBackground(Object[] params) {
    		// The list and service are read once into locals, so replacing the fields during the
    		// loop does not change what this pass works on.
    		Playlist list = activity.playlist;
    		AudioService audioService = activity.audioService;
    		boolean changed = false;
    		if (list != null && activity.audioCacheService != null) {
    			// Both preference flags are read once per pass and steer the pin and re-queue
    			// choices below.
    			boolean cachingEnabled = CachePreferences.isCacheEnabled();
    			boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
    			if (audioService != null) {
    				// When another list is playing, an empty item stands in for the current one,
    				// so the current-item checks do not match rows of this list.
    				boolean playingList = list.matches(audioService.getPlaylist());
    				AudioItem current = playingList ? audioService.getCurrentItem() : AudioItem.empty();
    				int count = list.size();
    				changed = false;
    				// The loop also stops when cancelled, so a newer syncCache does not wait for a
    				// full pass.
    				for (int i = 0; i < count && !isCancelled(); i++) {
    					AudioItem audioItem = list.getItem(i);
    					if (audioItem != null) {
    						String uri = audioItem.uri;
    						boolean isCurrent = audioItem.isSameAs(current);
    						if (activity.audioCacheService.isDownloaded(uri)) {
    							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
    							// A pinned item loses its pin when caching is off or its file no
    							// longer exists.
    							if (cacheItem.pinned) {
    								if (!(cachingEnabled && activity.isCachedFile(cacheItem.fileName))) {
    									activity.audioCacheService.setItemFlag(uri, false);
    									changed = true;
    								}
    							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
    								// An unpinned downloaded item is pinned if its file still
    								// exists and caching is on; otherwise its state goes back to
    								// NONE.
    								if (cachingEnabled && activity.isCachedFile(cacheItem.fileName))
    									activity.audioCacheService.setItemFlag(uri, true);
    								else
    									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
    								changed = true;
    							}
    							// Example: with auto-download on, a QUEUED downloadable non-stream
    							// item is downloaded again. A PLAYING or STREAMING item that is
    							// not the service's current one of this list is set to STOPPED.
    							CacheItem.CacheState state = cacheItem.state;
    							// Re-queueing needs auto-download turned on and a downloadable item that
    							// is not a stream, the same test the Download menu entry uses.
    							if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
    								if (audioItem.isDownloadable() && !audioItem.type.isLive())
    									activity.audioCacheService.download(audioItem.uri);
    							} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingList || !isCurrent)) {
    								// Clears a playing or streaming mark that outlived its
    								// playback, such as one left after the service switched
    								// tracks.
    								activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
    								changed = true;
    							}
    						}
    						// The current item of the list the service plays gets STREAMING,
    						// PLAYING or PAUSED from the service; a stopped service leaves its
    						// state as it is.
    						if (playingList && isCurrent) {
    							AudioCacheService service;
    							CacheItem.CacheState newState;
    							if (audioService.isPlaying()) {
    								if (audioService.isStreaming()) {
    									service = activity.audioCacheService;
    									newState = CacheItem.CacheState.STREAMING;
    								} else {
    									service = activity.audioCacheService;
    									newState = CacheItem.CacheState.PLAYING;
    								}
    							} else {
    								// Neither playing nor paused means stopped, and the row is
    								// skipped without changing its state.
    								if (!audioService.isPaused())
    									continue;
    								service = activity.audioCacheService;
    								newState = CacheItem.CacheState.PAUSED;
    							}
    							service.setItemStatus(uri, newState);
    							changed = true;
    						}
    					}
    				}
    			} else {
    				// Without an audio service only the pin corrections run; queue and play states
    				// are left alone.
    				int count = list.size();
    				changed = false;
    				for (int i = 0; i < count && !isCancelled(); i++) {
    					AudioItem audioItem = list.getItem(i);
    					if (audioItem != null) {
    						String uri = audioItem.uri;
    						if (activity.audioCacheService.isDownloaded(uri)) {
    							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
    							if (cacheItem.pinned) {
    								if (cachingEnabled && activity.isCachedFile(cacheItem.fileName))
    									continue;
    								activity.audioCacheService.setItemFlag(uri, false);
    							} else {
    								// Unpinned items that are not DOWNLOADED are left as they are.
    								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
    									continue;
    								if (cachingEnabled && activity.isCachedFile(cacheItem.fileName))
    									activity.audioCacheService.setItemFlag(uri, true);
    								else
    									activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
    							}
    							// Every correction on this path marks the pass as changed.
    							changed = true;
    						}
    					}
    				}
    			}
    		} else if (activity.playlist != null) {
    			AudioCacheService service = activity.audioCacheService;
    		}
    		// The result is boxed into a Boolean for onPostExecute; a pass with no corrections
    		// returns false.
    		return changed;
    	}

    	@Override
    	protected final void onCancelled() {
    	}

    	@Override
    	protected final void onPostExecute(Object result) {
    		Boolean changed = (Boolean)result;
    		// Runs on the main thread; rows are redrawn only when the pass finished and changed at
    		// least one cache state.
    		if (!isCancelled() && changed && activity.recyclerView != null) {
    			RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
    			if (adapter != null)
    				adapter.notifyDataSetChanged();
    		}
    	}
    }
}
