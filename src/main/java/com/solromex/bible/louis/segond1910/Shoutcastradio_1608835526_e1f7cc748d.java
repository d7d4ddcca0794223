/*
 * Runs a radio playlist screen on Android. It shows a track list with play, pause and stop
 * controls, and drives playback by binding to AudioService and sending it intents. It also binds
 * AudioCacheService and reconciles each row's cache state in a background CacheUpdateTask. In
 * onCreate the playlist is either built directly from resource arrays or requested from the
 * playlist manager service, whose replies arrive as local broadcasts and replace the shared
 * playlist field. onStart binds both services and registers three local broadcast receivers;
 * onStop saves the playlist, stops timers, unbinds and unregisters, so every start is paired with
 * a stop. Track details dialogs, sharing, and setting a track as a ringtone, notification or alarm
 * sound use background info tasks and a chain of permission requests that carries a pending
 * request code and track index.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * Acts as the click listener for the play, pause and stop buttons, and receives row clicks and
 * context menu creation from PlaylistAdapter, so all playlist actions come back into this
 * activity.
 */
public class Shoutcastradio_1608835526_e1f7cc748d extends AndromoActivity implements View.OnClickListener,
    PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	/**
	 * Each receiver field is non-null exactly while that receiver is registered: onStart creates
	 * and registers it when null, and onStop unregisters it and sets it back to null.
	 */
	private AudioServiceReceiver                audioServiceReceiver;
	private SetRingtoneReceiver                 setRingtoneReceiver;
	private PlaylistManagerReceiver             playlistManagerReceiver;

	/**
	 * Obtained in onCreate, which runs before onStart registers receivers with it and before
	 * onStop unregisters them.
	 */
	private LocalBroadcastManager               broadcastManager;
	/**
	 * Holds the last text passed to setTrackTitle, even if no title view existed then. The Stopped
	 * and now-playing handlers compare it with the no_track string, and it is saved and restored
	 * with the instance state.
	 */
	private String                              statusText;
	/**
	 * At most one cache reconciliation task is referenced here: syncCache cancels the previous one
	 * before starting a new one, and onStop cancels and clears it.
	 */
	private CacheUpdateTask                     cacheTask;
	/**
	 * Root view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it,
	 * and onSaveInstanceState reads its scroll offset from it.
	 */
	private View                                trackInfoView;
	/**
	 * Vertical scroll offset of the description in the track info dialog. showTrackInfo resets it
	 * to 0, onSaveInstanceState captures it, and onPrepareDialog scrolls back to it.
	 */
	int                                         trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by setTrackInfo, rendered section by section in
	 * onPrepareDialog, and round-tripped through the saved instance state so the dialog survives
	 * recreation.
	 */
	String                                      trackInfoTitle;
	String                                      trackInfoAlbum;
	String                                      trackInfoArtist;
	String                                      trackInfoYear;
	String                                      trackInfoShoutcast;
	String                                      trackInfoDescription;
	/**
	 * Item whose details are being fetched; it is non-null from the context menu choice until
	 * showTrackInfo runs or the fetch is cancelled. It is saved as a parcelable so a recreated
	 * activity restarts the fetch.
	 */
	AudioItem                                   gettingTrackInfoItem;
	/**
	 * The running details fetch. It is cancelled in onDestroy and when the progress dialog is
	 * cancelled, and cleared once showTrackInfo is reached.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last stream whose status request failed with code -3 or -1. isNewHtml compares
	 * against it, so that stream is shown with empty info instead of being queried again. It is
	 * kept in the instance state under "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * True when the track resources describe a playlist that the manager service expands. In that
	 * case the list arrives by broadcast, onRestart re-syncs it, and onStop saves it.
	 */
	private boolean                             playlistExpandable;
	private boolean                             autoPlayFirst;
	private boolean                             retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager               layoutManager;
	/**
	 * The refresh action item, which shows progress while the playlist expands. It is null before
	 * the options menu is built and whenever needRefreshAction is false.
	 */
	private MenuItem                            refreshMenuItem;
	/**
	 * Records a showRefresh request made before refreshMenuItem existed, so onCreateOptionsMenu
	 * can start the progress once the item is created. It is saved in the instance state.
	 */
	private boolean                             startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps the refresh item. It is set when the playlist is
	 * expandable and is saved in the instance state.
	 */
	private boolean                             needRefreshAction;
	/**
	 * True while the track info dialog should show content. The dialog's OK and cancel handlers
	 * set it false, and onPrepareDialog fills the views only when it is true.
	 */
	boolean                                     showingTrackInfo;

	@Override
	public void onDestroy() {
		// Cancels any pending details fetch and drops the item and service references before the
		// inherited teardown, so a late result finds nothing to show.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
    protected void onUserLeaveHint () {
    }

    @Override
    public void onStart() {
	    super.onStart();

		// Re-reads the player type preference on every start, so a change made while the activity
		// was stopped takes effect here.
		playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked so that a bind already requested, but not yet connected, is not
        // issued a second time. serviceBinding is set first because onServiceConnected arrives
        // later and asynchronously.
        if( ( ! serviceBound ) && ( ! serviceBinding ) ) {
	        serviceBinding = true;

		    // The start action and PLAYER_TYPE_PLAYLIST extra tell the service this binding comes
		    // from a playlist player; BIND_AUTO_CREATE creates the service if it is not running.
		    Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
		    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_PLAYLIST);
		    bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if( ! cacheBound ) {
            // cacheBound takes bindService's return value, so a bind that fails leaves it false
            // and the next onStart tries again.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
	    // Registers for the service's state, now-playing text, position, track and error
	    // broadcasts. The matching unregister is in onStop, so the receiver only updates views
	    // while the activity is started.
	    if( audioServiceReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
	    }
	    // Registers for the ringtone service's success and error broadcasts for the same started
	    // period.
	    if( setRingtoneReceiver == null ) {
		    IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    setRingtoneReceiver = new SetRingtoneReceiver();
		    if (setRingtoneReceiver != null) {
			    broadcastManager.registerReceiver(setRingtoneReceiver, filter);
		    }
	    }
	    // Registers for the playlist manager's loaded, not loaded, saved, expanded and error
	    // broadcasts, which is how asynchronous load and expand results reach this activity.
	    if( playlistManagerReceiver == null ) {
		    IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new PlaylistManagerReceiver();
		    if (playlistManagerReceiver != null) {
			    broadcastManager.registerReceiver(playlistManagerReceiver, filter);
		    }
	    }

	    // Get current status of playback
	    refreshPlaybackUi();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Update the track title, time and button state depending on whether the playlist is currently playing or not
	 */
	private void refreshPlaybackUi() {
		// Does nothing unless the service is bound and plays this same playlist, so another list's
		// playback never overwrites this screen's title, time or buttons.
		if( audioService != null && isActivePlaylist() ) {
			if( audioService.hasTrack() ) {
				// trackTitleView is set to null in onStop and in playTrack, so the title is
				// re-read from the service only after one of those. setTrackTitle then looks the
				// view up again.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				// A position of -1 is shown as 0:00 instead of being formatted.
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// This starts the updater, which posts itself again every 1000 ms while the
					// service reports playing. A running updater is removed first, so only one runs.
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
            // The buttons follow the service's playing flag even when it has no track, so a
            // stopped service shows the play button.
            updatePlayPauseButtons(audioService.isPlaying());
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists depend on the manager's stored status. An EXPANDED status
        // re-runs the expansion, SAVED reloads the file if it is at most one day old, and any
        // other status changes nothing.
        if( playlistExpandable ) {
            AdManager.refresh();

	        PlaylistStatus playlistStatus = Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    public void onStop() {
	    super.onStop();

	    // The list is saved only when the manager is not already saving or expanding, so a stop
	    // during an expansion does not start a save that races with it.
	    if( playlistExpandable && ! Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.isSavingOrExpanding(this) ) {
            // Playlist of track metadata was created dynamically, so save it
		    savePlaylist();
	    }

	    // Stops background work and both periodic updaters before the views and services are
	    // released below, so none of them run against a stopped activity.
	    if ( cacheTask != null ) {
		    cacheTask.cancel(true);
		    cacheTask = null;
	    }

	    stopBlinking();
	    if( timeCurrentView != null ) {
		    timeCurrentView.removeCallbacks(progressUpdater);
	    }

        // Unbinding also covers a bind still waiting for onServiceConnected, because bindService
        // was already called when serviceBinding was set. audioService itself is kept until
        // onDestroy.
        if( serviceBound || serviceBinding ) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if( cacheBound ) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

	    if( audioServiceReceiver != null ) {
		    broadcastManager.unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
	    }
	    if( setRingtoneReceiver != null ) {
		    broadcastManager.unregisterReceiver(setRingtoneReceiver);
		    setRingtoneReceiver = null;
	    }
	    if( playlistManagerReceiver != null ) {
		    broadcastManager.unregisterReceiver(playlistManagerReceiver);
		    playlistManagerReceiver = null;
	    }
	    // The title view and seek bar are looked up again on next use; setTrackTitle,
	    // resetProgress and refreshPlaybackUi rely on these nulls to re-find them.
	    trackTitleView = null;
        seekBar = null;
	    // Collapses any refresh progress and clears the deferred flag; the menu is rebuilt on the
	    // next start.
	    hideRefresh();
    }

	/**
	 * This is true only when the service is bound and its playlist is the same playlist as this
	 * one, according to matches.
	 */
	private boolean isActivePlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Update the player UI with other events from the audio service
	 */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

	        if( ! isActivePlaylist() ) {
		        // Ignore broadcast from another playlist
		        return;
	        }

            // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
            // throws on null or any other name.
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch( state ) {
                // Preparing shows the new now-playing text, switches to the pause button and
                // zeroes the seek bar and time before playback begins.
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");
                    break;
                // On Stopped the title is cleared unless it already shows the no_track text, so
                // that message stays visible while any other title disappears.
                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                // Playing goes through refreshPlaybackUi, which also restarts the one-second
                // progress updater.
                case Playing:
	                refreshPlaybackUi();
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    break;
                // Paused makes the time text blink until a later state calls stopBlinking.
                case Paused:
                    updatePlayPauseButtons(false);
                    startBlinking();
                    break;
	            default:
	            	break;
                }
	            // Every state change redraws the whole list so each row's play state indicator
	            // matches the service; recyclerView is set in onCreate, before any receiver is
	            // registered.
	            RecyclerView.Adapter adapter = recyclerView.getAdapter();
	            if( adapter != null ) {
	                adapter.notifyDataSetChanged();
	            }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches show the position as time text; the seek bar is moved only if it
                // has been looked up. A missing extra counts as position 0.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty or null text becomes no_track. When the service is stopped and the title
                // is not no_track, the text is blanked instead: for example, stopped with
                // statusText "News" and incoming text "Song" gives "".
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                }
                else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
            }
	        else if( "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action) ) {
		        // An error message replaces the title; a broadcast without a message leaves the
		        // title unchanged.
		        String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
		        if( errorMessage != null ) {
			        setTrackTitle(errorMessage);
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
			if( "com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action) ) {
			}
            else if( "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action) ) {
            }
        }
    }

	/**
	 * Update the UI from the manager of the shared playlist
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if( "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
				// Computed before playlist is replaced, so it compares the service with the list
				// shown until now. A service with no playlist at all also counts as active.
				boolean isActivePlaylist = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// getPlaylistMode runs while playlist still holds the old list, so the new list
				// keeps the old list's shuffle mode, while repeat is reset to OFF.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist sharedPlaylist = Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.getSharedPlaylist();
				if( sharedPlaylist != null ) {
					playlist = sharedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The shared list goes to the service first so its current track and state are
					// kept, then to the adapter, and is then saved back through the manager.
					syncServicePlaylist(playlist);
					setupAdapter();
                    savePlaylist();
					if( isActivePlaylist ) {
						audioService.setPlaylist(playlist);
	                    audioService.playerType = PLAYER_TYPE_PLAYLIST;
					}
                    refreshPlaybackUi();
                    // Here the method isActivePlaylist() is called, not the local flag, so
                    // blinking resumes only when the service now matches the new list and is
                    // paused.
                    if (audioService != null && isActivePlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
				}
            }
            else if( "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
                // When no saved list can be used, the list is rebuilt from the resource arrays
                // through the manager's expand action.
                expandPlaylist();
            }
            else if( "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
				// Same adoption steps as for a loaded list, without a save here because
				// expandPlaylist asks the manager to save after expanding. The refresh progress is
				// hidden even if no shared list is available.
				boolean isActivePlaylist = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist sharedPlaylist = Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.getSharedPlaylist();
                if( sharedPlaylist != null ) {
	                playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
	                setupAdapter();
                    if (isActivePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE_PLAYLIST;
                    }
                }
	            hideRefresh();
            }
            else if( "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
            }
            else if( "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.broadcast.ERROR".equals(action) ) {
                // This local statusText hides the field. The value must be a PlaylistStatus
                // constant name, and only ERROR_EXPANDING ends the refresh progress.
                String statusText = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if( statusText != null ) {
	                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                	switch( status ) {
		                case ERROR_EXPANDING:
			                hideRefresh();
			                break;
                		default:
                			break;
                	}
                }
            }
        }
    }

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// With no service or no new list nothing happens. Otherwise the service ends up holding
		// newPlaylist, unless the early return below finds its list unrelated.
		if( audioService != null && newPlaylist != null ) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if( audioServicePlaylist != null ) {
				Playlist.prepare();
				if( ! audioServicePlaylist.isEqualTo(playlist) ) {
					if( ! audioServicePlaylist.matches(newPlaylist) ) {
						// The playlist must have been changed, so don't load the shared one.
						return;
					}
					// The service's current track is carried into the new list. It is found by
					// item first and by URI second: for example, a service playing item 3 of the
					// old order might be found at index 5 after reshuffling, or by URI if the new
					// list holds different item objects.
					int currentTrack = audioServicePlaylist.getCurrentIndex();
					if( currentTrack == -1 || ! AudioItem.areSame(audioServicePlaylist.getItem(currentTrack), audioService.getCurrentItem()) ) {
						// Get the current track from the audio service
						AudioItem audioServiceTrack = audioService.getCurrentItem();
						if( audioServiceTrack != null ) {
							currentTrack = newPlaylist.indexOf(audioServiceTrack);
							if( currentTrack == -1 ) {
								currentTrack = newPlaylist.indexOfUri(audioServiceTrack.uri);
							}
						}
						else {
							currentTrack = -1;
						}
					}
					// An index of -1 or one out of range leaves newPlaylist's own current index
					// unchanged.
					if( newPlaylist.isValidIndex(currentTrack) ) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The new list takes over the service's playback state so its rows show the same
				// playing, paused or stopped state.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PLAYER_TYPE_PLAYLIST;
		}
	}

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            // The binder must be a ServiceBinder, and the service is taken from its
            // serviceRef.
            ServiceBinder binder = (ServiceBinder) iservice;
	        audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

	        // The UI is refreshed as soon as the service is available, and blinking is restored if
	        // this list is paused.
	        refreshPlaybackUi();

            if (audioService != null && isActivePlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if( ( playlist != null ) && ( audioService != null ) ) {
	            Playlist audioServicePlaylist = audioService.getPlaylist();
	            // A service already holding a non-empty matching list keeps it, and the activity
	            // and adapter switch to that same instance so index and state are shared. A
	            // service with no list or an empty list is given this activity's list instead.
	            // Auto-play is turned off in both cases.
	            if( audioServicePlaylist != null && audioServicePlaylist.size() != 0 ) {
	                if( playlist.matches(audioServicePlaylist) ) {
		                // Keep the playlist loaded from the file, change to the playing one
		                playlist = audioServicePlaylist;
		                audioService.playerType = PLAYER_TYPE_PLAYLIST;
	                    audioService.setAutoPlay(false);
		                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		                if( adapter != null ) {
			                // Set the playlist to match the running playlist
			                adapter.setPlaylist(audioServicePlaylist);
		                }
	                }
                }
	            else {
                    audioService.setPlaylist(playlist);
	                audioService.playerType = PLAYER_TYPE_PLAYLIST;
	                audioService.setAutoPlay(false);
	            }
                // autoPlayTrack comes from the launching intent. It plays only when the service is
                // stopped, or paused on a different list (&& binds tighter than ||), so it never
                // interrupts this list's paused track or anything playing. It is then set to -1 so
                // a reconnect does not replay it.
                if( autoPlayTrack >= 0 ) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }
                if( autoPlayFirst ) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			ServiceBinder binder = (ServiceBinder) iservice;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // The service is pointed at the shared cache file, and this activity's own cache file
            // is merged into it and deleted, before the rows are reconciled by syncCache.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835526_e1f7cc748d_cache.dat");
            syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
            // Clearing cacheBound lets the next onStart bind the cache service again.
            cacheBound = false;
            cacheSession = null;
		}
	};


	/**
	 * Created while the activity is constructed on the main thread, so runnables posted through it
	 * run there and may touch views and dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * Each tick shows or hides the time text according to titleVisible and then flips it. Because
	 * titleVisible starts false, the first tick hides the text and the next shows it, alternating
	 * while the timer runs.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				if (titleVisible) {
					timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				titleVisible = ! titleVisible;
			}
		}
	});

	private void startBlinking() {
		if (titleBlinker != null) {
			titleBlinker.start();
		}
	}

	private void stopBlinking() {
		// Forces the time text visible after stopping, so a stop in the middle of a blink never
		// leaves it hidden.
		if (titleBlinker != null && timeCurrentView != null) {
			titleBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing and this is the service's list, and the play
        // button takes the opposite visibility. For example, another playlist playing leaves the
        // play button visible here.
        boolean showPause = playing && isActivePlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
	        if (showPause) {
                playButton.setVisibility(View.GONE);
	        } else {
                playButton.setVisibility(View.VISIBLE);
	        }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
	        if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
	        } else {
                pauseButton.setVisibility(View.GONE);
	        }
        }
    }

	/**
	 * Reposts itself every 1000 ms on the seek bar or the time view while the service reports
	 * playing, and stops reposting when it no longer does. onStop removes it from the time view.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if( audioService != null ) {
				if( seekBar != null ) {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(currentPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						setTimeText(TimeFormatter.format(currentPosition));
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

	private void setTrackTitle(String title) {
        // Stored before the view lookup, so saved state and the Stopped handling see the latest
        // title even when no title view exists yet.
        statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
	    if (timeCurrentView != null) {
		    timeCurrentView.setText(timeText);
	    }
    }

    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
	    }
        int id = view.getId();

        // Play hands this list to the service and starts its play action at the list's current
        // index, or 0 without a list. The action goes through startService rather than a direct
        // call on the binder.
        if (id == R.id.play) {
            if( audioService != null ) {
                audioService.setPlaylist(playlist);
                audioService.playerType = PLAYER_TYPE_PLAYLIST;
                Intent intentPlay = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1608835526_e1f7cc748d.this, audioService.getClass());
                intentPlay.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intentPlay.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_PLAYLIST);
                startService(intentPlay);
                getEventName();
                getString(R.string.Shoutcastradio_1608835526_e1f7cc748d_activity_title);
            }
        } else if (id == R.id.pause) {
            if( audioService != null ) {
                startService(new Intent(audioService.getPauseAction(), null, Shoutcastradio_1608835526_e1f7cc748d.this, audioService.getClass()));
            }

        } else if (id == R.id.stop) {
            if( audioService != null ) {
                startService(new Intent(audioService.getStopAction(), null, Shoutcastradio_1608835526_e1f7cc748d.this, audioService.getClass()));
            }

        } else if (id == R.id.prev) {
            // When this list is playing, the service moves to the previous track. Otherwise only
            // the list's current index moves, with no playback, and the rows are redrawn.
            if (isActivePlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1608835526_e1f7cc748d.this, audioService.getClass()));

            } else {
                if (playlist != null) {
	                playlist.previous();
	                // Force the list to update because the order has changed (if shuffled)
	                RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
	                if( recyclerAdapter != null ) {
		                recyclerAdapter.notifyDataSetChanged();
	                }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (id == R.id.next) {
            // Mirrors the previous button: the service advances when this list is active,
            // otherwise the list advances locally as a MANUAL advance.
            if (isActivePlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, Shoutcastradio_1608835526_e1f7cc748d.this, audioService.getClass()));

            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    // Force the list to update because the order has changed (if shuffled)
                    RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
	                if( recyclerAdapter != null ) {
		                recyclerAdapter.notifyDataSetChanged();
	                }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (id == R.id.indicator_shuffle) {
            // Toggles shuffle: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL,
            // with a toast naming the new state.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
	        // The next repeat mode follows the playlist's current one
	        switch( ( playlist != null ) ? playlist.repeatMode : Playlist.RepeatMode.OFF ) {
	        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the cycle
	        // starts from OFF.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// When visible, the share item is pinned to the action bar with its icon; otherwise it is
		// removed from the menu.
		if( shareVisible ) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// The refresh item exists only for expandable playlists, and a progress request that
		// arrived before the menu existed is applied now.
		if( needRefreshAction ) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if( startProgressWhenReady ) {
				showRefresh();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
        return super.createOptionsMenu(inflater, menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch( item.getItemId() ) {

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.refresh:

			// The scroll position is stored before re-expanding, so setupAdapter can restore it
			// when the rebuilt list arrives.
			saveScrollPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Shoutcastradio_1608835526_e1f7cc748d_activity_title);

			handled = true;

			break;

		case R.id.repeat_mode_all:
			// The repeat items count as handled only when there is a playlist; otherwise the
			// superclass is asked.
			if( playlist != null ) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_off:
			if( playlist != null ) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if( playlist != null ) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.share:
			String chosenCaption = "";
			// Prefers the service's current track: the caption wraps its now-playing text in
			// listening_to and then appends the item's URI after a space when it is remote.
			// Without a service track, the list's current item is described. An empty result falls
			// back to listening_to with the app name.
			if( ( audioService != null ) && audioService.hasTrack() ) {
				String nowPlaying = audioService.getNowPlayingText();
				if( ( nowPlaying != null ) && ( nowPlaying.length() > 0 ) && ! nowPlaying.equals(getString(R.string.no_track)) ) {
					chosenCaption = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem chosenItem = audioService.getCurrentItem();
				if( ( chosenItem != null ) && chosenItem.isRemote() ) {
					if( chosenCaption.length() > 0 ) {
						chosenCaption += " ";
					}
					chosenCaption += chosenItem.uri;
				}
			}
			else if( ( playlist != null ) && ( playlist.getCurrentIndex() != -1 ) ) {
				chosenCaption = describeItem(playlist.getCurrentItem());
			}
			if( chosenCaption.length() == 0 ) {
				chosenCaption = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeIndex));
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, chosenCaption);
			startActivity(sendIntent);
			handled = true;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

        default:
            break;
		}

		// The superclass sees the item only when no case above handled it.
		return handled || super.onOptionsItemSelected(item);
	}

	private void setPlaylistMode(Playlist.ShuffleMode newMode, String message) {
		// The mode is set on both the activity's list and the service's list, which may be the
		// same object, so either path sees it.
		if( playlist != null ) {
			playlist.shuffleMode = newMode;
		}
		Playlist audioServicePlaylist;
		if( audioService != null ) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		else {
			audioServicePlaylist = null;
		}
		if( audioServicePlaylist != null ) {
			audioServicePlaylist.shuffleMode = newMode;
		}
        // Store the preferred mode
		SharedPreferences prefs = getPrefs();
		if( prefs != null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor != null ) {
				prefsEditor.putString("PLAYLIST_MODE", newMode.name());
				prefsEditor.commit();
			}
		}
		if( ( message != null ) && ( message.length() > 0 ) ) {
			showToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
		// The service applies repeat through its own method, while the activity's list field is
		// set directly; both are kept in step and the mode is stored under "REPEAT_MODE".
		if( audioService != null ) {
			audioService.setRepeatMode(newMode);
		}
		if( playlist != null ) {
			playlist.repeatMode = newMode;
		}
		// Store the preferred mode
		SharedPreferences prefs = getPrefs();
		if( prefs != null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor != null ) {
				prefsEditor.putString("REPEAT_MODE", newMode.name());
				prefsEditor.commit();
			}
		}
		if( ( message != null ) && ( message.length() > 0 ) ) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if( ( message != null ) && ( message.length() > 0 ) ) {
			// One Toast is reused, so a new message replaces the text of the one on screen instead
			// of queuing behind it.
			if( toast == null ) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if( toast != null ) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Both buttons share clickListener, which tells them apart by the which argument;
	 * cancelListener covers back or touching outside.
	 */
	private void showPermissionDialog(final String message, final DialogInterface.OnClickListener clickListener,
                               final DialogInterface.OnCancelListener cancelListener) {
		// Display the alert
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private boolean hasCellularRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having a radio. Otherwise any phone type other than
		// PHONE_TYPE_NONE does.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	public void onTrackClick(int trackIndex) {

		// Negative indices, used for clicks that do not map to a track, are ignored.
		if( trackIndex < 0 ) {
			return;
		}

		playTrack(trackIndex);
		getEventName();
		getString(R.string.Shoutcastradio_1608835526_e1f7cc748d_activity_title);
	}

	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {

		// Each menu item's ID is the track index and its group ID is the action.
		// onContextItemSelected decodes both. Ringtone entries also require a cellular radio, and
		// every entry depends on its allowed flag.
		if( ( playlist != null ) && playlist.isValidIndex(trackIndex) ) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if( audioItem != null ) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(TRACK_INFO_GROUP_ID, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if( ringtoneAllowed && hasCellularRadio() ) {
				menu.add(RINGTONE_GROUP_ID, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if( notificationAllowed ) {
				menu.add(NOTIFICATION_GROUP_ID, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if( alarmAllowed ) {
				menu.add(ALARM_GROUP_ID, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if( shareAllowed ) {
				menu.add(SHARE_GROUP_ID, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

    @Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// An item ID of -1 carries no track index, so it is passed to the superclass.
		if( itemId == -1 ) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		// Track info only stores the item and opens the progress dialog; the fetch itself starts
		// in onPrepareDialog.
		if( groupId == TRACK_INFO_GROUP_ID ) {
			if( playlist != null ) {
				AudioItem trackItem = playlist.getItem(itemId);
				if( trackItem != null ) {
					gettingTrackInfoItem = trackItem;
					showDialog(GETTING_TRACK_INFO_DIALOG_ID);
				}
			}
			return true;
		}
		Intent intent;
		boolean handled = false;
		switch( groupId ) {

			case RINGTONE_GROUP_ID:
				if( ringtoneAllowed) {
                    // On API 23 and later, system settings write access is needed first. Without
                    // it the settings screen is requested, and onActivityResult resumes the same
                    // request code and track index.
                    if( canWriteSettings() ) {
	                    setSoundWithPermission(RINGTONE_REQUEST_CODE, itemId);
                    }
                    else {
	                    requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, itemId);
                    }
				}
				break;

			case NOTIFICATION_GROUP_ID:
				if( notificationAllowed ) {
                    if( canWriteSettings() ) {
                        setSoundWithPermission(NOTIFICATION_REQUEST_CODE, itemId);
                    }
                    else {
                        requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, itemId);
                    }
				}
				break;

			case ALARM_GROUP_ID:
				if( alarmAllowed ) {
                    if( canWriteSettings() ) {
                        setSoundWithPermission(ALARM_REQUEST_CODE, itemId);
                    }
                    else {
                        requestWriteSettingsPermission(ALARM_REQUEST_CODE, itemId);
                    }
				}
				break;

			case SHARE_GROUP_ID:
				if( shareAllowed) {
					Intent chooserIntent = null;
					if( playlist != null ) {
						AudioItem track = playlist.getItem(itemId);
						if( track != null ) {
							String details = describeItem(track);
							if( details.length() == 0 ) {
								details = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeIndex));
							}
							chooserIntent = new Intent(Intent.ACTION_SEND);
							chooserIntent.setType("text/plain");
							chooserIntent.putExtra(Intent.EXTRA_TEXT, details);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if( chooserIntent != null ) {
	                    startActivity(chooserIntent);
					}
				}
				break;

			case PLAY_CACHED_GROUP_ID:
				if( playlist != null ) {
					AudioItem track = playlist.getItem(itemId);
					if( ( track != null ) && track.isDownloadable() && ! track.type.isLive() ) {
						// The play intent and the load intent each get their own code from
						// RequestCodes.next, so the two PendingIntents stay distinct instead of
						// one replacing the other.
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String title = track.title;
						Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", PLAYER_TYPE_PLAYLIST);
						if( currentPlaylist != null ) {
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.getActionPrefix());
						if( ( title != null ) && ! title.isEmpty() ) {
							playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
						}
						// A pending load intent for the saved playlist file travels with the play
						// intent, so the service can reload the list when the download finishes
						// and auto-play starts.
						Intent loadIntent = Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1608835526_e1f7cc748d_playlist.json");
						playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if( playPendingIntent != null ) {
							// With the cache service bound, the download is queued directly;
							// otherwise a DOWNLOAD intent with the AUTOPLAY extras starts the
							// service.
							if( audioCacheService != null ) {
								audioCacheService.enqueueDownload(track.uri, false, true, playPendingIntent);
							}
							else {
								intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
								intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Shoutcastradio_1608835526_e1f7cc748d_activity_title);
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case PLAY_GROUP_ID:
			case PLAY_CHOOSER_GROUP_ID:
                playTrack(itemId);
                getEventName();
                getString(R.string.Shoutcastradio_1608835526_e1f7cc748d_activity_title);
                break;

			case PAUSE_GROUP_ID:
				// Pause and stop act only when the selected row is the current track of the list
				// the service is playing.
				if( ( audioService != null ) && ( playlist != null )
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId) ) {
					audioService.playerType = PLAYER_TYPE_PLAYLIST;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case STOP_GROUP_ID:
				if( ( audioService != null ) && ( playlist != null )
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId) ) {
					audioService.playerType = PLAYER_TYPE_PLAYLIST;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case RETRY_DOWNLOAD_GROUP_ID:
				// Retry resets the download progress to 0. If the row is the service's current
				// track, it also resets the playback position. The list is redrawn only when
				// something was reset.
				if( ( audioService != null ) && ( playlist != null ) ) {
					if( playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId) ) {
						audioService.playerType = PLAYER_TYPE_PLAYLIST;
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if( audioCacheService != null ) {
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
						}
						handled = true;
					}
					else if( audioCacheService != null ) {
						audioCacheService.setProgress(playlist.getUri(itemId), 0);
						handled = true;
					}
					if( handled ) {
						RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
						if (recyclerAdapter != null) {
							recyclerAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CACHE_GROUP_ID:
				if( playlist != null ) {
					AudioItem track = playlist.getItem(itemId);
					if( ( track != null ) && track.isDownloadable() && ! track.type.isLive() ) {
						// Downloads without auto-play, through an intent when the cache service is
						// not bound and through a direct call when it is. Live streams and
						// non-downloadable items are skipped.
						if( audioCacheService == null ) {
							intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
							startService(intent);
						}
						else {
							audioCacheService.download(track.uri);
						}
					}
				}
				break;
			case CLEAR_PREBUFFER_GROUP_ID:
				if( ( playlist != null ) && ( audioCacheService != null ) ) {
					AudioItem track = playlist.getItem(itemId);
					if( track != null ) {
						audioCacheService.cancelDownload(track.uri);
					}
				}
				break;
			case DELETE_CACHE_GROUP_ID:
				if( playlist != null ) {
					AudioItem track = playlist.getItem(itemId);
					if( track != null ) {
						if( audioCacheService == null ) {
							intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
							startService(intent);
						}
						else {
							audioCacheService.deleteCachedFile(track.uri);
						}
					}
				}
				break;
            default:
                return super.onContextItemSelected(item);
	    }

		// Every group handled above reports true, even when its conditions were not met and
		// nothing happened.
		return true;
	}

    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
        // The task and item are cleared at once so a cancel or a rotation no longer sees a fetch
        // in progress. The dialog swap is posted through handler so it runs on the main thread.
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    setTrackInfo(item, info, tags);
	                trackInfoScrollY = 0;
	                showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, ShoutcastInfo info, TrackInfo tags) {
        String shoutcastDetails;

        // ShoutcastInfo.empty() is compared by reference; that instance, like null, selects the
        // plain track layout.
        if (info != null && info != ShoutcastInfo.empty()) {

            // Display stream metadata
            String lineBreak = System.getProperty("line.separator");
            // With a song title, it follows the station title after two line breaks. For example,
            // "Radio" and "Tune" give "Radio", a blank line, then "Tune".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + lineBreak + lineBreak + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // A non-zero status selects the online label. The remaining lines show current and
            // unique listeners, peak, maximum and bitrate, one per line.
            shoutcastDetails =
                    getString((info.status != 0) ? R.string.metadata_status_online
                                                    : R.string.metadata_status_offline)
                            + lineBreak
                            + getString(R.string.metadata_current_listeners,
                                                    info.currentListeners, info.uniqueListeners)
                            + lineBreak
                            + getString(R.string.metadata_peak_listeners,
                                                    info.peakListeners)
                            + lineBreak
                            + getString(R.string.metadata_max_listeners,
                                                    info.maxListeners)
                            + lineBreak
                            + getString(R.string.metadata_bitrate, info.bitrate);
        }
        else {
            // Display general track metadata
            trackInfoTitle = item.title;
            shoutcastDetails = "";
        }
        trackInfoShoutcast = shoutcastDetails;
        // Artist, album and year come from the file tags, or are cleared without them so that
        // values from an earlier track never show.
        trackInfoArtist = tags != null ? tags.artist : "";
        trackInfoAlbum = tags != null ? tags.album : "";
        trackInfoYear = tags != null ? tags.year : "";
        trackInfoDescription = item.description;
    }

    private boolean isNewHtml(String html) {
	    // Null is never new. With lastHtml null, any non-null URI counts as new.
	    return ( html != null ) && ( ! html.equals(lastHtml) );
    }

	private void playTrack(int trackIndex) {

        if ( playlist != null ) {
	        // The index is set before the service receives the list, so the list already points at
	        // the chosen track.
	        playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is looked up through the adapter; with no adapter or no item nothing is played.
        AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;

        if ((item != null) && (audioService != null)) {

            audioService.setPlaylist(playlist);

	        audioService.playerType = PLAYER_TYPE_PLAYLIST;
	        audioService.setAutoPlay(false);

	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);

	        // Setting this null makes refreshPlaybackUi re-read the now-playing title.
	        trackTitleView = null;

	        // When not yet bound, the same play intent is used to bind, and onServiceConnected
	        // refreshes the UI later.
	        if( ! serviceBound ) {
		        serviceBinding = true;
		        bindService(intent, audioConnection, BIND_AUTO_CREATE);
		        return;
	        }
            refreshPlaybackUi();
        }
	}

    private void setAsSound(int trackIndex, int ringtoneType) {

	    AudioItem audioItem = null;
	    String    message   = null;
	    Intent    intent    = null;

        // The checks run in order: external storage, then playlist, then a valid item, then not a
        // live stream, then either a cellular radio or a non-ringtone type. Exactly one of intent
        // and message ends up set. For example, a device without a radio can still set a
        // notification sound, but a ringtone gets the Wi-Fi message.
        if( isExternalStorageMounted() ) {
	        if( playlist != null ) {
		        audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
		        if( audioItem != null ) {
					if( audioItem.type.isLive() ) {
				        // Ringtone was not set because this is a live stream.
				        message = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
			        }
					else if( hasCellularRadio() || ( ringtoneType != RingtoneManager.TYPE_RINGTONE ) ) {
						intent = new Intent(this, SetRingtoneService.class);
				        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
				        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			        }
			        else {
                        message = getString(R.string.unable_to_set_ringtone_on_wifi);
			        }

		        }
		        else {
			        message = getString(R.string.error_could_not_get_selected_item);
		        }
	        }
	        else {
		        message = getString(R.string.error_no_playlist);
	        }
        }
        else {
	        message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));
        }


        if (intent != null) {
            startService(intent);
        }
        else {
            if ((message != null) && !message.isEmpty()) {
                Toast.makeText(Shoutcastradio_1608835526_e1f7cc748d.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getTypeLabel(int ringtoneType) {
        String typeText;
        // Only the three RingtoneManager types are accepted; every caller here passes one of them.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeText = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeText = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeText = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeText;
    }

    /**
     * pendingRequestCode is the sound request code and pendingRingtoneType holds the track index,
     * both set from the caller's arguments. -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;

    private void setSoundWithPermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingRingtoneType = trackIndex;
        // Without storage write permission, a rationale dialog or a direct request is shown. The
        // result reaches onRequestPermissionsResult under the same request code, which reuses
        // pendingRingtoneType as the track index.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat
                                            .requestPermissions(Shoutcastradio_1608835526_e1f7cc748d.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                pendingRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingRingtoneType = -1;
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }
        // With permission already granted, the request code is mapped to a sound type and applied
        // at once, and the pending values are cleared.
        switch (requestCode) {
        case RINGTONE_REQUEST_CODE:
            setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
            break;
        case NOTIFICATION_REQUEST_CODE:
            setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case ALARM_REQUEST_CODE:
            setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
            break;
        default:
            break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

	/**
	 * {@inheritDoc}
	 */

    @Override
    protected void applyColors(int backgroundColor, int controlColor) {
        // A background color of -1 keeps the current one; the control color is applied in every
        // case.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
	        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.backgroundColor);
            }
        }
        applyTheme(controlColor);
    }

    /**
     * Colors the player controls; -1 takes the color from the toolbar theme
     */
    private void applyTheme(int color) {
        // When -1 is given and no toolbar theme resolves, controlColor keeps its earlier value.
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                controlColor = color;
            }
        } else {
            controlColor = color;
        }
        // Text color starts as the control color and is replaced by the toolbar theme's accent
        // when a theme resolves.
        controlTextColor = controlColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            controlTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), controlColor);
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
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(controlColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
    }

	@Override
	protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835526_e1f7cc748d_activity_title);
	}

	@Override
	public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Radio";
	}

	@Override
	public void refreshAds() {
		super.refreshAds();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void setContentLayout() {
        setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean checkAccess() {
		return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	private static boolean sFirstRun = true;
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	    broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608835526_e1f7cc748d_activity_title);

        // The control bar is a ViewStub inflated with the radio controls layout. If inflation
        // yields no view, the stub is hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated layout keep its own root id.
            viewStub.setInflatedId(View.NO_ID);
            View controls = viewStub.inflate();
            if (controls == null) {
                viewStub.setVisibility(View.GONE);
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

	    recyclerView = (RecyclerView) findViewById(R.id.recycler);
	    recyclerView.setHasFixedSize(true);
	    layoutManager = new LinearLayoutManager(this);
	    recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }

		boolean restoringTrackInfo;

		// The track info dialog must be restored when it was showing or when a fetch was in
		// progress. In either case the playlist is loaded with a maximum age of 0 below, instead
		// of one day.
		if( savedInstanceState != null ) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if( gettingTrackInfoItem != null ) {
				restoringTrackInfo = true;
			}
			trackInfoTitle       = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum       = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist      = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear        = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast   = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}

	    Intent intent = getIntent();
	    // autoPlayTrack is read only on a fresh start, so a recreation does not start the track
	    // again.
	    if( ( intent != null ) && ( savedInstanceState == null ) ) {
		    autoPlayTrack = intent.getIntExtra("AutoPlayTrack", - 1);
			intent.getBooleanExtra("fromNotification", false);
	    }

		autoPlayFirst = false;

		// When the manager is idle, an expandable list is requested by load. Otherwise the list is
		// built here from the resource arrays and shown at once.
		if( ! Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.isLoadingOrExpanding(this) ) {
		    playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_types, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_files);
            if( playlistExpandable ) {
	            needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
            }
            else {
	            Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
	            playlistExpander.name = getsuffix();
	            playlistExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_files, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_titles, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_descriptions, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_types);
                playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                playlistExpander.shuffleMode = getPlaylistMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.ownerClassName = getClass().getName();
                this.playlist = playlistExpander.build();
                setupAdapter();
            }
	    }
	    else {
	        // While the manager is busy, the flags come from the saved state, or are computed on a
	        // fresh start, and the refresh progress is shown if it is expanding.
	        if( savedInstanceState == null ) {
	            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_types, R.array.Shoutcastradio_1608835526_e1f7cc748d_track_files);
	        }
		    if( Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.isExpanding(this) ) {
                showRefresh();
		    }
	    }

        // Set volume control to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 takes the control color from the toolbar theme.
        applyTheme(-1);
    }

    private void setupAdapter() {

	    if( recyclerView == null ) {
		    return;
	    }

        // The adapter is created once; later lists are swapped into the existing adapter.
        if (recyclerView.getAdapter() == null) {
	        recyclerView.setAdapter(
			        new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835526_e1f7cc748d));
        }
        else {
	        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if( adapter != null ) {
	            adapter.setPlaylist(playlist);
            }
        }
	    // Restores the saved scroll row and reconciles cache states for the new rows.
	    restoreScrollPosition();
	    syncCache();
        // An auto-play request is consumed only while the service is bound. Otherwise
        // autoPlayTrack stays set for onServiceConnected. The condition to play is the same as
        // there.
        if ( ( playlist != null ) && ( audioService != null ) ) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    return;
                }
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// The info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
			// can reach it. OK and cancel both end showingTrackInfo.
			case TRACK_INFO_DIALOG_ID:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
								.setView(trackInfoView)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showingTrackInfo = false;
									}
								}
								)
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										showingTrackInfo = false;
									}
								}
								)
								.create();
				break;
			case GETTING_TRACK_INFO_DIALOG_ID:
				ProgressDialog progressBuilder = new ProgressDialog(this);
				dialog = progressBuilder;
				progressBuilder.setMessage(getString(R.string.getting_track_info));
				progressBuilder.setIndeterminate(true);
				// Cancelling aborts the fetch and removes the dialog, so it is created afresh next
				// time.
				progressBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if( trackInfoTask != null ) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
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
		String trackInfo;
		switch (id) {
			case TRACK_INFO_DIALOG_ID:

				// Content is filled only while showingTrackInfo is true. Each section below
				// (artist, album, year, stream details, description) shows its heading, line and
				// text when its text is non-empty, and hides all three otherwise.
				if ((showingTrackInfo) && (trackInfoView != null)) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						trackInfo = "";
						if (trackInfoTitle != null) {
							trackInfo = trackInfoTitle;
						}
						if ((trackInfo != null) && (trackInfo.length() > 0)) {
							titleText.setText(trackInfo);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View headingView;
					View lineView;
					TextView detailsText;
					headingView = (View) trackInfoView.findViewById(R.id.artist_heading);
					lineView = (View) trackInfoView.findViewById(R.id.artist_line);
					detailsText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					trackInfo = "";
					if (trackInfoArtist != null) {
						trackInfo = trackInfoArtist;
					}
					if ((trackInfo != null) && (trackInfo.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailsText != null) {
							detailsText.setText(trackInfo);
							detailsText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailsText != null) {
							detailsText.setVisibility(View.GONE);
						}
					}
					headingView = (View) trackInfoView.findViewById(R.id.album_heading);
					lineView = (View) trackInfoView.findViewById(R.id.album_line);
					detailsText = (TextView) trackInfoView.findViewById(R.id.album_text);
					trackInfo = "";
					if (trackInfoAlbum != null) {
						trackInfo = trackInfoAlbum;
					}
					if ((trackInfo != null) && (trackInfo.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailsText != null) {
							detailsText.setText(trackInfo);
							detailsText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailsText != null) {
							detailsText.setVisibility(View.GONE);
						}
					}
					headingView = (View) trackInfoView.findViewById(R.id.year_heading);
					lineView = (View) trackInfoView.findViewById(R.id.year_line);
					detailsText = (TextView) trackInfoView.findViewById(R.id.year_text);
					trackInfo = "";
					if (trackInfoYear != null) {
						trackInfo = trackInfoYear;
					}
					if ((trackInfo != null) && (trackInfo.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailsText != null) {
							detailsText.setText(trackInfo);
							detailsText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailsText != null) {
							detailsText.setVisibility(View.GONE);
						}
					}
					headingView = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = (View) trackInfoView.findViewById(R.id.shoutcast_line);
					detailsText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					trackInfo = "";
					if (trackInfoShoutcast != null) {
						trackInfo = trackInfoShoutcast;
					}
					if ((trackInfo != null) && (trackInfo.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailsText != null) {
							detailsText.setText(trackInfo);
							detailsText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailsText != null) {
							detailsText.setVisibility(View.GONE);
						}
					}
					headingView = (View) trackInfoView.findViewById(R.id.description_heading);
					lineView = (View) trackInfoView.findViewById(R.id.description_line);
					detailsText = (TextView) trackInfoView.findViewById(R.id.description_text);
					trackInfo = "";
					if (trackInfoDescription != null) {
						trackInfo = trackInfoDescription;
					}
					if ((trackInfo != null) && (trackInfo.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailsText != null) {
							detailsText.setText(trackInfo);
							detailsText.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the text has been laid out.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if( scrollView != null ) {
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailsText != null) {
							detailsText.setVisibility(View.GONE);
						}
					}
				}

				break;

			case GETTING_TRACK_INFO_DIALOG_ID: {
				// The fetch starts each time this dialog is prepared, which includes after a
				// recreation that restored gettingTrackInfoItem.
				final AudioItem item = gettingTrackInfoItem;
				if( item != null ) {
					if( item.type.isLive() ) {
						// A stream
						if( isNewHtml(item.uri) ) {
							gettingTrackInfoItem = item;
							StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
								@Override
								public void onResult(ShoutcastInfo info) {
									showTrackInfo(item, info, null);
								}

								@Override
								public void onError(String uri, int code) {
									// Remember the stream so its status page is not requested again
									// (the task then delivers ShoutcastInfo.empty() to onResult)
									if( code == -3 || code == -1 ) lastHtml = uri;
								}
							};
							StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
							trackInfoTask = streamInfoTask;
							streamInfoTask.execute(new String[]{item.uri});
						}
						else {
							showTrackInfo(item, ShoutcastInfo.empty(), null);
						}
					} else {
						gettingTrackInfoItem = item;
						TrackInfoCallback listener = new TrackInfoCallback() {
							@Override
							public void onTrackInfo(TrackInfo info) {
								// File tags are shown; a null info (failure) shows none.
								showTrackInfo(item, ShoutcastInfo.empty(), info);
							}
						};
						if ( item.isAsset() ) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
							trackInfoTask = assetInfoTask;
							try {
								String filename = item.uri;
								String folder = ( playlist != null ) ? playlist.folder : null;
								// Assets live under the playlist folder when one is set. For
								// example, folder "music" and uri "a.mp3" open "music/a.mp3".
								if( ( folder != null ) && ! "".equals(folder) ) {
									filename = folder + "/" + filename;
								}
								AssetFileDescriptor assetDescriptor = getAssets().openFd(filename);
								AssetFileDescriptor[] assetDescriptors = new AssetFileDescriptor[]{assetDescriptor};
								assetInfoTask.execute(assetDescriptors);
							} catch (IOException e) {
								// If the asset cannot be opened, the dialog still appears with no
								// tags, posted to the main thread.
								e.printStackTrace();
								trackInfoTask = null;
								gettingTrackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											showTrackInfo(item, ShoutcastInfo.empty(), null);
										}
									});
								}
							}
						} else {
							// Items that are neither live nor assets have their tags read from the
							// URI by RemoteInfoTask.
							RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
							trackInfoTask = remoteInfoTask;
							remoteInfoTask.execute(new String[]{item.uri});
						}
					}
				} else {
					// With no item to fetch, the progress dialog is removed in a posted runnable
					// that runs after preparation returns.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
							}
						});
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * For example, title "Song", album "Live" and year "1999" give "Song (Live, 1999)". A
	 * shareable link is added after a space. With no title, the URI is used, or "" if there is
	 * none. A non-empty result passes through listening_to; an empty one is returned as "".
	 */
	private String  describeItem(AudioItem audioItem) {
		String description = "";
		if( audioItem != null ) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					// Album comes first, then artist, then year. For example, no album, artist
					// "Ann" and year "2001" give "Song (Ann, 2001)".
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}

				if (audioItem.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.uri;
				}
			} else {
				title = audioItem.uri;
				if( ( title == null ) || ( title.length() <= 0 ) ) {
					title = "";
				}
			}
			description = title;
		}

        description = ( description.length() > 0 ) ? getString(R.string.listening_to, description) : "";

		return description;
	}

	private String getsuffix() {
		// onCreate and expandPlaylist use this same name for the list they build.
		return "Shoutcastradio_1608835526_e1f7cc748d/radio_playlist_" + "79";
	}

	// Loads the saved playlist if it is not older than the given age
    private void loadPlaylist(long maxAgeMillisecs) {
        // The manager's reply is handled by PlaylistManagerReceiver as PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.action.LOAD", null, Shoutcastradio_1608835526_e1f7cc748d.this,
                Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835526_e1f7cc748d_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.action.SAVE", null, Shoutcastradio_1608835526_e1f7cc748d.this,
                                   Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835526_e1f7cc748d_playlist.json");
        // The list is placed in the manager's shared slot before the save request is sent.
        Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    private void expandPlaylist() {

	    Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835526_e1f7cc748d.PlaylistManager.action.EXPAND", null,
	                                     getApplicationContext(), Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.class);

        // The shared slot is seeded with a list that has this name, shuffle mode, repeat OFF and
        // owner class. The intent carries the resource IDs of the track arrays and asks for a save
        // after expanding.
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
	    playlistExpander.name = getsuffix();
	    playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();
        Shoutcastradio_1608835526_e1f7cc748d_PlaylistManager.setSharedPlaylist(playlistExpander.build());

        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835526_e1f7cc748d_track_files);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835526_e1f7cc748d_track_titles);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835526_e1f7cc748d_track_descriptions);
		expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835526_e1f7cc748d_track_types);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835526_e1f7cc748d_playlist.json");
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        // The progress stays visible until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides
        // it.
        showRefresh();
    }

    private void showRefresh() {
        // Without the menu item yet, the request is deferred through startProgressWhenReady.
        if( refreshMenuItem != null ) {
	        MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefresh() {
        if (refreshMenuItem != null) {
	        MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

	private boolean isCachedFileExisting(String fileName) {
		// False without a bound cache service or with a null or empty file name; otherwise checks
		// the path the service gives for the name.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

    /**
	 * Brings the cache states of the playlist's tracks in line with the cached files and the player.
	 */
	final class CacheUpdateTask extends AsyncTask {

		/**
		 * Set by syncCache before execute; it is read only inside this task.
		 */
		Shoutcastradio_1608835526_e1f7cc748d activity;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground(Object[] parameters) {
			AudioCacheService cacheService;
			boolean updated = false;
			Playlist currentPlaylist = activity.playlist;
			AudioService audioService = activity.audioService;
			// Without a playlist or a cache service nothing changes and false is returned.
			if (( currentPlaylist != null ) && ( activity.audioCacheService != null )) {
				cacheService = activity.audioCacheService;
				boolean checkFiles = CachePreferences.isCacheEnabled();
				boolean autoPlay = CachePreferences.isAutoDownloadEnabled();
				if (audioService != null) {
					boolean activePlaylist = currentPlaylist.matches(audioService.getPlaylist());
					AudioItem selectedItem = activePlaylist ? (audioService.getCurrentItem()) : (AudioItem.empty());
					int trackCount = currentPlaylist.size();
					// The loop checks isCancelled on each track, so cancelling from syncCache or
					// onStop stops it early.
					for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
						AudioItem track = currentPlaylist.getItem(i);
						if (track != null) {
							String sourceLink = track.uri;
							boolean trackIsSelected = track.isSameAs(selectedItem);
							if (cacheService.isDownloaded(sourceLink)) {
								CacheItem cacheItem = cacheService.getItem(sourceLink);

								// Pinned entries lose the pin when the file is gone. Because
								// isCached also requires checkFiles, a disabled cache unpins every
								// pinned entry.
								if (cacheItem.pinned) {
									boolean isCached = checkFiles && activity.isCachedFileExisting(cacheItem.fileName);
									if (!isCached) {
										cacheService.setItemFlag(sourceLink, false);
										updated = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

									boolean isCached = checkFiles && activity.isCachedFileExisting(cacheItem.fileName);
									if (isCached) {
										cacheService.setItemFlag(sourceLink, true);
									} else {
										cacheService.setItemStatus(sourceLink, CacheItem.CacheState.NONE);
									}
									updated = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// With auto-download on, QUEUED downloadable non-live tracks start
								// downloading. PLAYING or STREAMING marks on any track other than
								// the service's current one are reset to STOPPED.
								if ((autoPlay) && (cacheState == CacheItem.CacheState.QUEUED)) {
									if (track.isDownloadable() && !track.type.isLive()) {
										cacheService.download(track.uri);
									}
								} else if ( ( cacheState == CacheItem.CacheState.PLAYING ) ||
												( cacheState == CacheItem.CacheState.STREAMING ) ) {
									if (!activePlaylist || !trackIsSelected) {
										cacheService.setItemStatus(sourceLink, CacheItem.CacheState.STOPPED);
										updated = true;
									}
								}
							}
							// The current track's mark follows the service: STREAMING or PLAYING
							// while playing, PAUSED when paused. A stopped service leaves the mark
							// unchanged through continue.
							if( activePlaylist && trackIsSelected ) {
								CacheItem.CacheState cacheState;
								if( audioService.isPlaying() ) {
									if( audioService.isStreaming() ) {
										cacheState = CacheItem.CacheState.STREAMING;
									}
									else {
										cacheState = CacheItem.CacheState.PLAYING;
									}
								}
								else if ( audioService.isPaused() ) {
									cacheState = CacheItem.CacheState.PAUSED;
								}
								else {
									continue;
								}
								cacheService.setItemStatus(sourceLink, cacheState);
								updated = true;
							}
						}
					}
				} else {
					// Without the audio service, only the file checks for pinned and DOWNLOADED
					// entries are run.
					int trackCount = currentPlaylist.size();
					for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
						AudioItem track = currentPlaylist.getItem(i);
						if (track != null) {
							String sourceLink = track.uri;
							if (cacheService.isDownloaded(sourceLink)) {
								CacheItem cacheItem = cacheService.getItem(sourceLink);

								if (cacheItem.pinned) {
									boolean isCached = checkFiles && activity.isCachedFileExisting(cacheItem.fileName);
									if( ! isCached ) {
										cacheService.setItemFlag(sourceLink, false);
										updated = true;
									}
								}
								else if ( cacheItem.state == CacheItem.CacheState.DOWNLOADED ) {
									boolean isCached = checkFiles && activity.isCachedFileExisting(cacheItem.fileName);
									if (isCached) {
										cacheService.setItemFlag(sourceLink, true);
									} else {
										cacheService.setItemStatus(sourceLink, CacheItem.CacheState.NONE);
									}
									updated = true;
								}
							}
						}
					}
				}
			} else if (currentPlaylist != null) {
				cacheService = activity.audioCacheService;
			}
			return updated;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean updated = (Boolean) result;
			// The rows are redrawn only when something changed and the task was not cancelled.
			if( ! isCancelled() && updated && ( activity.recyclerView != null ) ) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

    private SharedPreferences getPrefs() {
        // One private preferences file holds both PLAYLIST_MODE and REPEAT_MODE.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaylistMode() {

		Playlist.ShuffleMode playlistMode = null;

        if( playlistMode == null ) {
            // Get the preferred mode
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
	}

    private boolean canWriteSettings() {
        boolean canWriteSettings;
        // Settings.System.canWrite exists from API 23. Earlier versions grant the write at
        // install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        else {
            canWriteSettings = true;
        }
        return canWriteSettings;
    }

	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Opens the system screen for this package. The result returns through
                            // onActivityResult under WRITE_SETTINGS_REQUEST_CODE, which resumes
                            // the pending request.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                            startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = -1;
                            pendingRingtoneType = -1;
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
	}

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
		super.onPause();

        // The scroll position is saved on every pause, so restoreScrollPosition can return to it
        // after recreation or a new list.
        saveScrollPosition();

        retainingInstance = false;
	}

    private void saveScrollPosition() {

	    if( layoutManager != null ) {
		    // The first fully visible row is stored, or 0 when none is fully visible. The playback
		    // state name and current index are stored beside it in the activity's own preferences.
		    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if( firstVisibleItem == RecyclerView.NO_POSITION) {
	            firstVisibleItem = 0;
            }
		    SharedPreferences storage = getPreferences(Context.MODE_PRIVATE);
		    if( storage != null ) {
			    SharedPreferences.Editor editor = storage.edit();
			    if( editor != null ) {
				    editor.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
				    editor.commit();
			    }
		    }
	    }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if( cacheTask != null ) {
            cacheTask.cancel(true);
        }
        // A new task is created each time because an AsyncTask can only be executed once.
        cacheTask = new CacheUpdateTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    private void restoreScrollPosition() {

	    SharedPreferences storage = getPreferences(Context.MODE_PRIVATE);
	    if( storage != null ) {
		    // Defaults to row 0 when nothing was saved.
		    int firstVisibleItem = storage.getInt("listIndex", 0);
		    if( layoutManager != null ) {
			    layoutManager.scrollToPosition(firstVisibleItem);
		    }
	    }
    }

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// These keys must match the reads in onCreate. The dialog scroll offset is stored only
		// while the info dialog is showing.
		if( gettingTrackInfoItem != null ) {
			savedState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		savedState.putString("LastBad7Html", lastHtml);
		savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if( showingTrackInfo && ( trackInfoView != null ) ) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
		    if( scrollView != null ) {
        		trackInfoScrollY = scrollView.getScrollY();
				savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
        }
		savedState.putString("TrackInfoTitle", trackInfoTitle);
		savedState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedState.putString("TrackInfoArtist", trackInfoArtist);
		savedState.putString("TrackInfoYear", trackInfoYear);
		savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedState.putString("TrackInfoDescription", trackInfoDescription);
		savedState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

    /**
     * The request codes double as the context menu group IDs below, so a group ID passes straight
     * through as the permission request code.
     */
    private final static int RINGTONE_REQUEST_CODE = 1;
    private final static int NOTIFICATION_REQUEST_CODE = 2;
    private final static int ALARM_REQUEST_CODE = 3;

    private final static int RINGTONE_GROUP_ID = RINGTONE_REQUEST_CODE;
    private final static int NOTIFICATION_GROUP_ID = NOTIFICATION_REQUEST_CODE;
    private final static int ALARM_GROUP_ID = ALARM_REQUEST_CODE;
    private final static int SHARE_GROUP_ID = 4;
    private final static int TRACK_INFO_GROUP_ID = 6;
    private final static int PLAY_CACHED_GROUP_ID = 11;
    private final static int CACHE_GROUP_ID = 12;
    private final static int CLEAR_PREBUFFER_GROUP_ID = 13;
    private final static int PLAY_GROUP_ID = 14;
    private final static int PLAY_CHOOSER_GROUP_ID = 15;
    private final static int PAUSE_GROUP_ID = 16;
    private final static int STOP_GROUP_ID = 17;
    private final static int RETRY_DOWNLOAD_GROUP_ID = 18;
    private final static int DELETE_CACHE_GROUP_ID = 19;

	/**
	 * IDs for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;

	/**
	 * Sent to the service as its player type whenever this activity hands it a playlist.
	 */
	private static final int PLAYER_TYPE_PLAYLIST = 3;
	/**
	 * 86,400,000 ms is 24 hours, the maximum age for reusing a saved playlist file.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	private TextView timeCurrentView;

	// Theme colors are cached here
    private int backgroundColor;
    /**
     * Starting control colors, used until applyTheme assigns a theme or given color.
     */
    private int controlColor = -536870913;
    private int controlTextColor = -536870913;
    /**
     * -1 means not resolved yet; onCreate fills it from ThemeHelper.
     */
    private int themeIndex = -1;

    /**
     * The title, seek bar and button views are looked up lazily on first use; onStop sets the
     * title and seek bar back to null.
     */
    private TextView trackTitleView;

    private SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

	/**
	 * Set in onServiceConnected and set to null only in onDestroy, so after an unbind it can still
	 * hold the last service until the next connection.
	 */
	private AudioService audioService;
    private AudioCacheService audioCacheService;

	/**
	 * The list shown here. It can be replaced by the service's instance on connect or by the
	 * manager's shared list on load or expand.
	 */
	private Playlist playlist;
	private CacheSession cacheSession;

	/**
	 * These flags gate both the context menu entries and their handlers.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareVisible = true;
    private boolean titleVisible = false;

    private PlayerType playerType = PlayerType.STREAM;
    private Toast    toast = null;

	/**
	 * serviceBinding is true from bindService until onStop; serviceBound becomes true in
	 * onServiceConnected.
	 */
	private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the system write-settings screen is handled here. If access is now granted and a
        // request is pending, the same sound request resumes; otherwise the pending values are
        // cleared.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The request code selects the sound type, and pendingRingtoneType supplies the track
        // index. For example, a grant under NOTIFICATION_REQUEST_CODE calls setAsSound with that
        // index and TYPE_NOTIFICATION. A denial does nothing, and the pending values are cleared
        // after every code, including ones passed to the superclass.
        switch (requestCode) {
        case RINGTONE_REQUEST_CODE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case NOTIFICATION_REQUEST_CODE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case ALARM_REQUEST_CODE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Kept apart from the sound request codes 1 to 3 so onActivityResult cannot confuse them.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    private int lastRotation = -1;
    /**
     * -1 means no auto-play request. It is set from the launching intent and set back to -1 once
     * consumed.
     */
    private int autoPlayTrack = -1;
}
