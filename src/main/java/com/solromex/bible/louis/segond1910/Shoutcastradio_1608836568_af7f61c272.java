/*
 * Runs a radio playlist screen. It shows the tracks in a RecyclerView with play, pause and stop
 * controls, drives a bound AudioService by sending it start intents, and mirrors the service's
 * state from local broadcasts. The playlist is either built at once from resource arrays or
 * obtained from the playlist manager service, which loads, expands and saves it and reports back
 * by broadcast to PlaylistManagerReceiver; each new list goes through syncPlaylist and refreshList
 * before the service gets it. onStart binds the audio and cache services and registers the
 * receivers, onStop saves, unbinds and unregisters, and both connection callbacks refresh the
 * screen. The track context menu leads to an info dialog filled by background tasks through
 * handler posts, to sharing, and to setting a track as a sound, where pendingRequestCode and
 * pendingTrackIndex carry the choice across permission prompts, while CacheSyncTask reconciles
 * each row's cache record with the files on disk and the current playback.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * The activity is its own click listener for the control buttons, and its own track click and
 * track menu listener for the adapter. refreshList passes this for both adapter roles when it
 * first creates the PlaylistAdapter.
 */
public class Shoutcastradio_1608836568_af7f61c272 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * A value of -1 means not resolved yet. onCreate replaces it with ThemeHelper.getThemeId, and
     * both share paths pass it to ThemeHelper.getAppName when there is no track text to share.
     */
    int themeColor = -1;

    /**
     * Unique identifier for a request to write external storage. Sets the sound as a ringtone.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
    /**
     * Unique identifier for a request to write external storage. Sets the sound as a notification.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    /**
     * Unique identifier for a request to write external storage. Sets the sound as an alarm.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;
    /**
     * Unique identifier for a request to write system settings.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Dialog showing the track information.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Progress dialog shown while track information is retrieved.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Player type handed to the audio service.
     */
    private static final int RADIO_PLAYER_TYPE = 3;
    /**
     * Context menu groups.
     */
    private static final int BEGIN_RINGTONE_MENU = 1;
    /**
     * Menu group ids. onContextItemSelected switches on the group id, while each item's own id
     * carries the track position. They are a separate number space from the request codes and
     * dialog ids above, so equal values such as 2 or 3 do not collide. onCreateTrackContextMenu
     * here adds only the ringtone, notification, alarm, share and track info groups; the rest are
     * only handled on selection.
     */
    private static final int BEGIN_NOTIFICATION_MENU = 2;
    private static final int BEGIN_ALARM_MENU = 3;
    private static final int BEGIN_SHARE_MENU = 4;
    private static final int BEGIN_TRACK_INFO_MENU = 6;
    private static final int BEGIN_DOWNLOAD_AND_PLAY_MENU = 11;
    private static final int BEGIN_DOWNLOAD_MENU = 12;
    private static final int BEGIN_CANCEL_MENU = 13;
    private static final int BEGIN_SET_CURRENT_MENU = 14;
    private static final int BEGIN_CONTINUE_MENU = 15;
    private static final int BEGIN_PAUSE_MENU = 16;
    private static final int BEGIN_STOP_MENU = 17;
    private static final int BEGIN_RESET_MENU = 18;
    private static final int BEGIN_DELETE_MENU = 19;
    /**
     * Keeps track of pending request code, if any.
     */
    private int pendingRequestCode = -1;
    /**
     * Keeps track of pending track index, if any.
     */
    private int pendingTrackIndex = -1;
    /**
     * Static instance of access checker to validate access to this activity.
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    private static boolean firstRun = true;
    /**
     * Player type being used.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Current playlist.
     */
    private Playlist playlist;
    /**
     * A toast for showing information.
     */
    private Toast toast = null;
    /**
     * The primary theme color.
     */
    private int primaryColor = -536870913;
    /**
     * The secondary theme color.
     */
    private int secondaryColor = -536870913;
    /**
     * The primary theme background color.
     */
    private int bgColor;
    /**
     * Audio service to handle media playback.
     */
    private AudioService audioService;
    /**
     * Indicates whether the audio service is bound.
     */
    private boolean serviceBound = false;
    /**
     * Indicates whether the audio service bind has been requested.
     */
    private boolean serviceBindRequested = false;
    /**
     * Local Broadcast Manager for receiving events.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Audio receiver to handle broadcasts
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * Ringtone receiver to handle broadcasts
     */
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Playlist manager receiver to handle broadcasts
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * A RecyclerView of all audio files.
     */
    protected RecyclerView recyclerView;
    /**
     * RecyclerView layout manager.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Flag indicating whether setting a track as ringtone is offered.
     */
    private boolean ringtoneAllowed = false;
    /**
     * Flag indicating whether setting a track as notification sound is offered.
     */
    private boolean notificationAllowed = false;
    /**
     * Flag indicating whether setting a track as alarm sound is offered.
     */
    private boolean alarmAllowed = false;
    /**
     * Flag indicating whether to allow option to share current track.
     */
    private boolean shareAllowed = true;
    /**
     * Governs the share action in the options menu: true pins it to the action bar with its icon,
     * false removes it from the menu. The share entry in the track context menu is governed by
     * shareAllowed instead.
     */
    private boolean showShare = true;
    /**
     * Set to true when the custom non-configuration instance is retained, and set back to false in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * A flag used to start the refresh progress when the refresh action becomes available.
     */
    private boolean progressWhenReady;
    /**
     * Options menu item to refresh audio list.
     */
    private MenuItem refreshItem;
    /**
     * Track info title.
     */
    String trackInfoTitle;
    /**
     * Track info album name.
     */
    String trackInfoAlbum;
    /**
     * Track info artist name.
     */
    String trackInfoArtist;
    /**
     * Track info year.
     */
    String trackInfoYear;
    /**
     * Track info ShoutCast data.
     */
    String trackInfoShoutcast;
    /**
     * Track info description.
     */
    String trackInfoDescription;
    /**
     * Indicates whether the refresh action is shown in the options menu.
     */
    private boolean needRefreshAction;
    /**
     * Audio track to autoplay
     */
    private int autoPlayTrack = -1;
    /**
     * Indicates whether to play first item in playlist when audio service connects.
     */
    private boolean playFirstPending;
    /**
     * View of the track information dialog.
     */
    private View infoView;
    /**
     * Keeps track of dialog scroll position.
     */
    int scrollY;
    /**
     * Indicates whether the track information dialog is showing.
     */
    boolean showingTrackInfo;
    /**
     * Play button.
     */
    private ImageButton playButton;
    /**
     * Pause button.
     */
    private ImageButton pauseButton;
    /**
     * Stop button.
     */
    private ImageButton stopButton;
    /**
     * Item whose track information is being retrieved.
     */
    AudioItem pendingItem;
    /**
     * An asynchronous task that gets track information.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A non-empty HTML that triggered a bad request.
     */
    volatile String lastBadHtml;
    /**
     * The current status text.
     */
    private String statusText;
    /**
     * Indicates whether the playlist is expandable and can be refreshed.
     */
    private boolean playlistExpandable;
    /**
     * The current time text.
     */
    private TextView currentTimeView;
    /**
     * The current track title.
     */
    private TextView trackTitleView;
    /**
     * The seekbar.
     */
    private SeekBar seekBar;
    /**
     * Flag to toggle the blinking time text.
     */
    private boolean blinkVisible = false;
    /**
     * Keeps track of the display rotation.
     */
    private int displayRotation = -1;
    /**
     * Handler to post UI updates.
     */
    private final Handler handler = new Handler();
    /**
     * Audio cache service to handle cached audio files.
     */
    private AudioCacheService audioCacheService;
    /**
     * Indicates whether the audio cache service is bound.
     */
    private boolean cacheBound;
    /**
     * An asynchronous task that synchronizes the cache with the playlist.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Current cache session, if any. Released when the cache service is disconnected.
     */
    private CacheSession cacheSession;
    /**
     * Audio service connection.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Runs on the main thread once the bind from onStart or playTrack succeeds. It fills in
        // the controls, adopts or seeds the service playlist, and then carries out any autoplay
        // request left by onCreate.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef, and the result is null-checked
            // below before any status or playlist work.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Populate current status into UI elements
            refreshPlaybackUi();

            // The receiver starts blinking only when a Paused broadcast arrives, so a service that
            // is already paused on this playlist when the connection comes up gets its blinking
            // time started here instead.
            if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Three cases follow. The service has no playlist and takes ours; or its list matches
            // ours and we adopt its object, so both sides share one current index and playback
            // state; or the service is on some other list, which is left untouched and makes
            // isPlaylistActive false for this screen.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Only set the playlist if the service doesn't have one already
                    audioService.setPlaylist(playlist);
                    audioService.playerType = RADIO_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.matches(servicePlaylist)) {
                    // If the playlist being used is the one the service has, use the service's one
                    playlist = servicePlaylist;
                    audioService.playerType = RADIO_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    // The recycler adapter still has a reference to our playlist, so hand it the new one
                    PlaylistAdapter pAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (pAdapter != null) {
                        pAdapter.setPlaylist(servicePlaylist);
                    }
                }
                // autoPlayTrack comes from the launching intent's AutoPlayTrack extra. Whichever
                // of this callback and refreshList first has both a playlist and a service clears
                // both flags, so a launch request is acted on once. Here the playFirstPending
                // branch starts track 0 without the stopped or paused check that refreshList
                // applies.
                if (autoPlayTrack >= 0) {
                    // Auto play the given track
                    boolean sameList = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstPending = false;
                }
                else if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }
        }

        // Only the bound flag is cleared; the audioService field keeps its reference until
        // onDestroy sets it to null.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Audio cache service connection.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Resolves the cache service, points it at the shared cache file, merges this
            // activity's own cache file into it, and then syncs. The merge comes before the sync
            // so the sync task reads the merged records.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836568_af7f61c272_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag and the session are dropped. audioCacheService keeps its
            // reference, and CacheSyncTask and the menu actions test that field for null.
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Blink timer that toggles the time text while paused.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        // Toggles the time text on each BlinkTimer tick. The flag is flipped after it is applied,
        // so when blinkVisible starts false the first tick hides the text and the next shows it.
        // stopBlinking forces the text visible but leaves the flag as it is.
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the playback position once a second while playing.
     */
    private Runnable progressRunnable = new Runnable() {

        // Reads the service position, shows it, and reposts itself one second later only while the
        // service is playing. The loop therefore ends by itself once playback pauses or stops.
        // refreshPlaybackUi is what starts it.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has no position to report, and the time
                    // then reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Shoutcastradio_1608836568_af7f61c272.this.progressRunnable, 1000L);
                    }
                    return;
                }
                // Layouts without a seek bar update only the time text, and the repost goes
                // through the time view instead of the seek bar.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(Shoutcastradio_1608836568_af7f61c272.this.progressRunnable, 1000L);
                }
            }
        }
    };

    /*
     * Handles audio service events.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Does nothing unless this screen's playlist is the service's playlist, so broadcasts
         * about another list leave these controls alone. Each action then maps onto the buttons,
         * the blinking, the progress and the title line.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Do nothing if our playlist is not the service playlist
            if (!isPlaylistActive())
                return;
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the name of a PlaybackState constant. Enum.valueOf
                // throws for any other text, and a missing extra gives null, which it also
                // rejects.
                switch (AudioService.PlaybackState.valueOf(playbackStateString)) {
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A stop clears the title unless the title already shows the no-track
                        // notice, which is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        // refreshPlaybackUi restarts the once-a-second progress loop and refills
                        // the time, and the buttons then switch to pause.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        // Keep the time as is
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    // Preparing shows the service's now playing text and puts the position back to
                    // 0:00 before any position broadcast for the new track arrives. The buttons
                    // show pause, since play has already been asked for.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        // Reset position
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Let the playlist adapter know of new state
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The SEEK_POSITION extra defaults to 0 when absent, which shows as 0:00. It
                    // is in the units that TimeFormatter.format takes.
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
                // An empty or missing text becomes the no-track notice. A non-empty text is
                // blanked while the service is stopped and the current status is something other
                // than that notice. Example: service stopped and status "" gives a title of "";
                // service stopped and status null shows the new text.
                String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                // The error message takes the title slot; a null message leaves the title as it
                // was.
                String msg = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (msg != null)
                    setTrackTitle(msg);
            }
        }
    }

    /*
     * Handles audio cache service events.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /*
     * Handles set ringtone events.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // No-op
            } else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
                // No-op
            }
        }
    }

    /**
     * Handles the playlist manager's replies. A load that finds nothing usable starts an
     * expansion, so a first launch goes load, not loaded, expand, expanded. Loaded and expanded
     * lists both replace the current playlist. An expansion error only stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided against the old playlist before it is replaced. The new list goes to the
                // service only if the service has no list or is on ours, so a service busy with
                // another list keeps it.
                boolean playAfterLoading = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().matches(playlist));
                // Each loaded list starts with repeat off, while the shuffle mode carries over
                // from currentShuffleMode, which reads our list, then the service, then falls back
                // to SEQUENTIAL.
                Playlist.RepeatMode previousRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode previousShuffleMode = currentShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = previousRepeatMode;
                    playlist.shuffleMode = previousShuffleMode;
                    // Order matters here. syncPlaylist first copies the service's current track
                    // and playback state into the new list, then refreshList hands the prepared
                    // list to the adapter, and then the list is saved with the carried-over modes.
                    syncPlaylist(playlist);
                    refreshList();
                    requestSavePlaylist();
                    if (playAfterLoading) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = RADIO_PLAYER_TYPE;
                    }
                    // Populate current status into UI elements
                    refreshPlaybackUi();
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A load reply with no playlist leads straight to rebuilding the list from the
                // resource arrays through the manager.
                startExpandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled as a loaded list, except that no save is requested, since the expand
                // request already asks the manager to save afterwards, and the playback UI is not
                // refreshed. The refresh animation stops whether or not a list came back.
                boolean playAfterLoading = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode previousRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode previousShuffleMode = currentShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = previousRepeatMode;
                    playlist.shuffleMode = previousShuffleMode;
                    syncPlaylist(playlist);
                    refreshList();
                    if (playAfterLoading) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = RADIO_PLAYER_TYPE;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must hold a PlaylistStatus constant name, since valueOf throws
                // for other text. Only ERROR_EXPANDING changes anything here.
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);
                    switch (ps) {
                        case ERROR_EXPANDING:
                            // Stop any pending refresh
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Helper method to build a "now playing" description.
     *
     * @param item the item to describe.
     */
    private String buildTrackDescription(AudioItem item) {
        // Examples: title T, album A, artist R, year Y gives "T (A, R, Y)"; without an album, "T
        // (R, Y)"; with only a year, "T (Y)"; with no metadata, "T". Remote items get " " plus the
        // URI appended. With no title the URI alone is used. With neither, "" is returned.
        String trackDesc = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                String displayName = title;
                if (hasAlbum || hasArtist || hasYear) {
                    displayName += " (";
                    if (hasAlbum) {
                        displayName += album;
                        if (hasArtist) {
                            displayName += ", " + artist;
                        }
                        if (hasYear) {
                            displayName += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            displayName += artist;
                            if (hasYear) {
                                displayName += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                displayName += year;
                            }
                        }
                    }
                    displayName += ")";
                }
                // Remote items add their URI, so the shared text carries the stream address. A
                // title "Jazz" with URI U becomes "Jazz U" before the wrapping below.
                if (item.isRemote())
                    displayName += (displayName.length() > 0 ? " " : "") + item.uri;
                trackDesc = displayName;
            } else {
                // An item without meta data. Use the URI instead
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackDesc = item.uri;
                }
            }
        }
        // The listening_to resource wraps the text. An empty description returns "", and both
        // share paths then substitute the application name.
        return trackDesc.length() > 0 ? getString(R.string.listening_to, trackDesc) : "";
    }

    /**
     * Asks the playlist manager to save the current playlist.
     */
    private void requestSavePlaylist() {
        // The manager takes the playlist from its static holder rather than from the intent, so
        // the holder is set before the service is started. The intent only names the file to
        // write.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608836568_af7f61c272_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836568_af7f61c272_playlist.json");
        Shoutcastradio_1608836568_af7f61c272_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     *
     * @param maxAge maximum age in milliseconds of the saved playlist.
     */
    private void requestPlaylistLoad(long maxAge) {
        // The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes a day
        // when no track info dialog is being restored and 0 when one is; onRestart passes a day.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608836568_af7f61c272_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836568_af7f61c272_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Display dialog with description about the given track.
     *
     * @param audioItem the audio item helping to create the dialog
     * @param info  ShoutCast information of the track, if any.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
        // Since we are no longer getting track info, remove any code that references it
        trackInfoTask = null;
        // Clears the lookup state first, then posts the dialog work to handler, which belongs to
        // the activity's main thread. StreamInfoTask's listener can therefore call this from any
        // thread.
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // removeDialog discards the managed progress dialog, so it is not recreated
                    // and shown again after a configuration change.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // Update track info before creating dialog
                    setTrackInfo(audioItem, info);
                    // A new track's description starts scrolled to the top; onPrepareDialog posts
                    // scrollTo with this value.
                    scrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Sets new shuffle mode.
     *
     * @param shuffleMode the new shuffle mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        // Both our list and the service's list get the mode, even when the service is on a
        // different list. The mode name is committed synchronously under PLAYLIST_MODE in the
        // shared preferences file. A null or empty message shows no toast, which is how the
        // options menu calls it.
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Sets the repeat mode of the current playlist.
     *
     * @param repeatMode the new repeat mode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        // Unlike shuffle, the service receives the repeat mode through its setter rather than by
        // writing its playlist directly. The mode name is committed under REPEAT_MODE, and the
        // toast follows the same rule as in setShuffleMode.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Sets the track info that will be shown in the dialog.
     *
     * @param audioItem the audio item to show track info of
     * @param info ShoutCast information of the track, if any
     */
    private void setTrackInfo(AudioItem audioItem, ShoutcastInfo info) {
        String trackInfoShoutcast = "";
        // An info object identical to ShoutcastInfo.empty() counts as no info and gives the plain
        // item title. With info, a non-empty song title goes under the item title after a blank
        // line, as "Station", separator, separator, "Song". A status of 0 reads as offline and any
        // other value as online.
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + info.getSongTitle() : audioItem.title;
            // The stream section lists status, current and unique listeners, peak, maximum and
            // bitrate on separate lines, each formatted by its own string resource.
            StringBuilder sb = new StringBuilder();
            sb.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
            sb.append(lineSeparator);
            sb.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
            sb.append(lineSeparator);
            sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
            sb.append(lineSeparator);
            sb.append(getString(R.string.metadata_max_listeners, info.maxListeners));
            sb.append(lineSeparator);
            sb.append(getString(R.string.metadata_bitrate, info.bitrate));
            trackInfoShoutcast = sb.toString();
        } else {
            trackInfoTitle = audioItem.title;
        }
        // Artist, album and year are blanked, so onPrepareDialog hides those sections. A stream
        // dialog shows only title, stream data and description.
        this.trackInfoShoutcast = trackInfoShoutcast;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    /**
     * Shows an alert.
     *
     * @param message   the message to display
     * @param listener  the alert listener for processing actions.
     * @param onCancel the cancel listener that handles cancel events.
     */
    private void showAlert(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancel) {
        // Both buttons go to the same listener, which tells them apart by its which argument.
        // Dismissing by back or an outside touch reaches onCancel instead.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    /**
     * Updates the play/pause buttons according to the specified playing state.
     *
     * @param playing true if playing state is active.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playback is on and this screen's list is the service's list; in
        // every other case play shows. Buttons are looked up on first use and then kept in their
        // fields.
        boolean visible = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the cached file at the given path exists.
     *
     * @param filePath the cached file path.
     * @return true if the cache service is available and the file exists.
     */
    private boolean cachedFileExists(String filePath) {
        // Resolves the cache file name to a path through the cache service and checks that the
        // file exists. A null or empty name, or no cache service, gives false. CacheSyncTask calls
        // this from its background thread.
        return audioCacheService != null && filePath != null && filePath.length() > 0
                && new File(audioCacheService.getFilePath(filePath)).exists();
    }

    /**
     * Helper method to determine whether given HTML is not the same last bad HTML.
     *
     * @param html the HTML to test for difference.
     * @return true if the HTML is not the same as the last bad HTML, false otherwise.
     */
    private boolean isNewHtml(String html) {
        // Returns false for null or for the value recorded in lastBadHtml. onPrepareDialog passes
        // a stream URI here and skips the network lookup when it equals the last URI that failed.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Requests the storage permission if needed, then sets the track as a sound.
     *
     * @param requestCode the request code identifying the sound type.
     * @param trackIndex  the index of the track.
     */
    private void requestSetAsSound(int requestCode, int trackIndex) {
        // The pending fields are set first so the rationale dialog, the permission callback and
        // onActivityResult can finish this same request. If permission is held, the sound is set
        // at once. Otherwise a rationale alert asks first when the system wants one, and its OK
        // requests the permission; failing that, the permission is requested directly.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showAlert(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608836568_af7f61c272.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingRequestCode);
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // The request code also names the sound type, so onRequestPermissionsResult can map
            // codes 1, 2 and 3 back to ringtone, notification and alarm.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Cleared here only on the immediate path. The other paths leave them set until the
        // permission result or a dialog answer arrives.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Synchronizes the audio service with the given playlist.
     *
     * @param newPlaylist the playlist to hand to the audio service.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        // Carries the service's playback position into a new list before handing it over. If the
        // service has a list that differs from our playlist field but matches the new one, the
        // service's current item is located in the new list. If the lists do not match, nothing is
        // handed over. With no service list, the new list is handed over unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's current index is kept only if the item there is the
                    // service's current item. Otherwise the item is searched for in the new list,
                    // first as an item and then by URI. Example: the service plays URI U, which
                    // moved from index 3 to 5; indexOf misses and indexOfUri finds 5.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves the new list's own current
                    // index in place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the playback state lets the rows draw the service's state without
                // waiting for a broadcast.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = RADIO_PLAYER_TYPE;
        }
    }

    /**
     * Shows a toast with given message, reusing the same toast.
     */
    private void showToast(String message) {
        // One Toast is reused, so a second message replaces the shown text instead of queuing
        // another toast. Empty or null messages are ignored.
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
     * Sets the theme color for various widgets in the activity.
     *
     * @param color the color to set, or -1 to use the toolbar theme.
     */
    private void applyThemeColor(int color) {
        // A color of -1 asks for the toolbar theme's primary color. If the theme attribute is
        // missing, primaryColor keeps its previous value. Any other value is taken as the color
        // itself.
        if (color == -1) {
            int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attr != 0) {
                Context c = ThemeUtils.getThemedContext(this, attr);
                color = ThemeUtils.getPrimaryColor(c);
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }
        // The secondary color defaults to the primary and takes the theme's accent when the
        // attribute exists. The tints below use only the primary color.
        secondaryColor = primaryColor;
        int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Asks the user to grant the write settings permission.
     *
     * @param requestCode the request code identifying the sound type.
     * @param trackIndex  the index of the track.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        // Stores the pending request as requestSetAsSound does, then explains the need. OK opens
        // the system screen for this package's write-settings access with REQUEST_WRITE_SETTINGS,
        // and onActivityResult resumes from there. Cancel or the negative button drops the
        // request.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showAlert(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        return;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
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

    /**
     * Sets the current time text.
     */
    private void setTimeText(String text) {
        // The time view is looked up on first use. onStop keeps this reference while it clears the
        // title view and the seek bar.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /*
     * Plays track in the playlist at the specified index. If audio
     * service is not bound, bind to it.
     *
     * @param index the index of the track to start playing.
     */
    private void playTrack(int index) {
        // Our list's index is set first so the service, once given this list, starts from it.
        // Nothing is played when there is no adapter, the adapter has no item at the index, or the
        // service is not connected.
        if (playlist != null)
            playlist.setCurrentIndex(index);
        PlaylistAdapter recyclerAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = recyclerAdapter != null ? recyclerAdapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = RADIO_PLAYER_TYPE;
            audioService.setAutoPlay(false);
            // Request for service start so that it explicitly starts playing and will continue
            // beyond our binding
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            startService(playIntent);
            // refreshPlaybackUi sets the title only while trackTitleView is null, so clearing it
            // here makes the next refresh show the new track's text.
            trackTitleView = null;
            // A bind is made only if none is active. The UI is then filled in by
            // onServiceConnected rather than by the refresh below.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            // Repopulate UI elements with new state
            refreshPlaybackUi();
        }
    }

    /**
     * Sets the track with given index as a sound of some type.
     *
     * @param index the index of the track to set as ringtone.
     * @param type  ringtone, notification, or alarm
     */
    private void setTrackAsSound(int index, int type) {
        // Checks run in order: external storage mounted, a playlist, an item at the index, not a
        // live stream, and for ringtones the telephony check. Each failure shows its own long
        // toast. When all pass, SetRingtoneService does the work and reports through the actions
        // that SetRingtoneReceiver listens for.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A ringtone is refused when isNonPhoneDevice returns false, which happens
                    // when telephony exists and reports PHONE_TYPE_NONE.
                    if (!isNonPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the status text shown as track title.
     */
    private void setTrackTitle(String text) {
        // statusText is stored even when no view is found. It is saved with the instance state,
        // and the receiver compares it with the no-track notice.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Gives the label for a RingtoneManager type: ringtone, notification or alarm. Any other
     * value, such as TYPE_ALL, throws IllegalArgumentException, so callers must pass one of the
     * three.
     */
    private String soundTypeName(int type) {
        int id;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    id = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    id = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            id = R.string.alarm_sound;
        }
        return getString(id);
    }

    /**
     * Forces the time text visible so a stop does not leave it hidden in the middle of a blink.
     * Nothing happens until the time view has been found.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Yields "radio_event", built from the activity type name.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Builds an empty playlist shell with this list's name, modes and owner class, and puts it in
     * the manager's holder. The manager fills it from the four resource arrays, saves it to the
     * playlist file, and answers with PLAYLIST_EXPANDED or ERROR. The refresh animation runs until
     * one of those replies stops it.
     */
    private void startExpandPlaylist() {
        // Delegate playlist expanding to the playlist manager
        Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608836568_af7f61c272_PlaylistManager.class);
        // Set a playlist to be used by the manager
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.name = "Shoutcastradio_1608836568_af7f61c272/radio_playlist_102";
        pe.expandMode = Playlist.ExpandMode.AUTOMATIC;
        pe.shuffleMode = currentShuffleMode();
        pe.repeatMode = Playlist.RepeatMode.OFF;
        pe.ownerClassName = getClass().getName();
        Shoutcastradio_1608836568_af7f61c272_PlaylistManager.setCurrentPlaylist(pe.build());
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608836568_af7f61c272_track_files);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608836568_af7f61c272_track_titles);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608836568_af7f61c272_track_descriptions);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608836568_af7f61c272_track_types);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836568_af7f61c272_playlist.json");
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // Indicate we're expanding our playlist
        startRefreshAnimation();
    }

    /**
     * The seek bar may be absent from the radio controls, in which case only the time text resets.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Creates the adapter on the first call, with this activity as both track listeners, and on
     * later calls only swaps its playlist. Does nothing before onCreate has set recyclerView. Once
     * the list is shown it restores the scroll position, starts a cache sync and acts on any
     * pending autoplay.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            int resId = R.layout.audio_list_row_shoutcastradio_1608836568_af7f61c272;
            RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist, resId);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scroll to the last known position
        restoreScrollPosition();
        syncCache();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // Auto play the given track
                boolean sameList = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is stopped, or when it
                // is paused on a different playlist. Example: service paused on this same
                // playlist, so nothing is played and the paused track stays paused. Both pending
                // flags are cleared either way, so a launch request is tried at most once.
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                playFirstPending = false;
            } else if (playFirstPending) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
                playFirstPending = false;
            }
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // Cancelling the previous run means only the newest run refreshes the adapter, since
            // onPostExecute checks isCancelled.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Helper method to obtain shared preferences.
     */
    private SharedPreferences getPrefs() {
        // A named preferences file, unlike the getPreferences file used by saveListPosition, so
        // the shuffle and repeat modes are stored apart from the per-activity scroll position.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Helper method to obtain the shuffle mode.
     *
     * @return the current shuffle mode.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        // Prefers our playlist's mode, then the service's, then SEQUENTIAL. Example: in onCreate,
        // before any list exists and before binding, the result is SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Reads listIndex from this activity's own preferences, 0 when absent, and scrolls there.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when the layout manager reports -1 because none is
     * fully visible. It also stores the playlist's playback state name and current index. commit
     * writes them synchronously before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listPosition == -1)
                listPosition = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listPosition);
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
     * Returns whether our playlist is the audio service's playlist.
     *
     * @return true if playlist is the same as the current service playlist, false otherwise.
     */
    private boolean isPlaylistActive() {
        // True only with a connected service and a playlist that Playlist.matches accepts against
        // the service's list. The receiver and most UI updates are gated by it.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Checks whether the application may write system settings.
     */
    private boolean canWriteSettings() {
        // Below API level M, writing system settings is granted at install, so the result is true.
        // From M on, Settings.System.canWrite decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Helper method to check the device's telephony.
     *
     * @return true if the device has a phone type or the telephony service is unavailable, false otherwise.
     */
    private boolean isNonPhoneDevice() {
        // True when the telephony service is unavailable or reports any phone type other than
        // PHONE_TYPE_NONE, such as GSM or CDMA. It is false only when the device reports
        // PHONE_TYPE_NONE.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks whether external storage is mounted.
     *
     * @return true if external storage is mounted; false otherwise.
     */
    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED passes; a read-only mount fails the check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Before the options menu exists refreshItem is null, so the request is remembered in
     * progressWhenReady and onCreateOptionsMenu starts the animation. The flag also survives
     * recreation through the saved state.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Also drops a remembered start, so a reply that arrives before the menu exists leaves no
     * animation pending.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getString(R.string.Shoutcastradio_1608836568_af7f61c272_activity_title);
    }

    /**
     * A color of -1 leaves the controls background unchanged. alt is forwarded to applyThemeColor,
     * where -1 means the theme's primary color.
     */
    @Override
    protected final void applyColors(int color, int alt) {
        if (color != -1) {
            bgColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(bgColor);
            }
        }
        applyThemeColor(alt);
    }

    /**
     * Each entry uses its action as the group id and the track position as the item id, and
     * onContextItemSelected reads both back. An index with no item gets the generic title and no
     * info entry. Each sound or share entry appears only when its flag allows it, and the ringtone
     * entry also needs isNonPhoneDevice.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(BEGIN_TRACK_INFO_MENU, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isNonPhoneDevice()) {
                menu.add(BEGIN_RINGTONE_MENU, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(BEGIN_NOTIFICATION_MENU, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(BEGIN_ALARM_MENU, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(BEGIN_SHARE_MENU, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608836568_af7f61c272_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        // Access is checked with the shared static checker under the "none" requirement.
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // audio_main holds the list. The radio controls are inflated into its stub afterwards, in
        // onCreate.
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Only the return from the write-settings screen is handled here. With access granted, the
     * stored request resumes through requestSetAsSound, which may still ask for storage
     * permission. Without access, the request is dropped. Every result is also passed on to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // Request has returned. Execute action if permission was given
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestSetAsSound(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands our list to the service and starts the list's current track, or track 0
            // with no list. Pressing play therefore moves the service onto this screen's list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = RADIO_PLAYER_TYPE;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", RADIO_PLAYER_TYPE);
                    startService(playIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608836568_af7f61c272_activity_title);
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
                // When the service is on this list it changes tracks. Otherwise only our list's
                // current index moves and the rows redraw, with no playback.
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
                // Toggles between the two shuffle modes, reading the current mode the way
                // currentShuffleMode does.
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the
                // mode reads as OFF and moves to ONE_TRACK.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position set in onCreateTrackContextMenu. An id of -1 is left
        // to the superclass.
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            int groupId = item.getGroupId();
            // Track info is handled in the else branch below. Every other group goes through this
            // switch, and unknown groups go to the superclass.
            if (groupId != BEGIN_TRACK_INFO_MENU) {
                switch (groupId) {
                    case BEGIN_RINGTONE_MENU:
                        if (ringtoneAllowed) {
                            // Write-settings access is checked before storage permission.
                            // requestWriteSettings resumes into requestSetAsSound when the
                            // settings screen returns.
                            if (canWriteSettings()) {
                                requestSetAsSound(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, menuItemIndex);
                            } else {
                                requestWriteSettings(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, menuItemIndex);
                            }
                        }
                        break;
                    case BEGIN_NOTIFICATION_MENU:
                        if (notificationAllowed) {
                            if (canWriteSettings()) {
                                requestSetAsSound(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, menuItemIndex);
                            } else {
                                requestWriteSettings(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, menuItemIndex);
                            }
                        }
                        break;
                    case BEGIN_ALARM_MENU:
                        if (alarmAllowed) {
                            if (canWriteSettings()) {
                                requestSetAsSound(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, menuItemIndex);
                            } else {
                                requestWriteSettings(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, menuItemIndex);
                            }
                        }
                        break;
                    case BEGIN_SHARE_MENU:
                        if (shareAllowed) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(menuItemIndex);
                                if (audioItem != null) {
                                    // Builds the same text that the options-menu share builds for
                                    // a list item. The application name is used when the item has
                                    // neither title nor URI.
                                    String trackDesc = buildTrackDescription(audioItem);
                                    if (trackDesc.length() == 0) {
                                        trackDesc = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
                                    }
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, trackDesc);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null)
                                startActivity(intent);
                        }
                        break;
                    // Queues a download that starts playback when it finishes. The resume intent
                    // asks AudioService to play this position with this list's id and the manager
                    // prefix. It also carries a second PendingIntent that reloads the saved
                    // playlist file. Two separate RequestCodes.next values keep the two
                    // PendingIntents apart, since PendingIntents that differ only in their extras
                    // are treated as the same.
                    case BEGIN_DOWNLOAD_AND_PLAY_MENU:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuItemIndex);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = playlist;
                                String title = audioItem.title;
                                Intent resumeIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                        null, this, AudioService.class);
                                resumeIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", menuItemIndex);
                                resumeIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", RADIO_PLAYER_TYPE);
                                if (currentPlaylist != null)
                                    resumeIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                                resumeIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608836568_af7f61c272_PlaylistManager.getPrefsPrefix());
                                if (title != null && !title.isEmpty())
                                    resumeIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                                // The pending intent may be used after this activity is gone, so let it reload the playlist
                                Intent loadIntent = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608836568_af7f61c272_playlist.json");
                                resumeIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent cacheResumeInfo = PendingIntent.getService(this, requestCode, resumeIntent, 0);
                                if (cacheResumeInfo != null) {
                                    // A bound cache service queues the download directly.
                                    // Otherwise the cache service is started with a DOWNLOAD
                                    // intent carrying the URI and the autoplay PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.enqueueDownload(audioItem.uri, false, true, cacheResumeInfo);
                                    } else {
                                        Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", cacheResumeInfo);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getString(R.string.Shoutcastradio_1608836568_af7f61c272_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case BEGIN_DOWNLOAD_MENU:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuItemIndex);
                            // Gated like download-and-play, so live streams and items that cannot
                            // be downloaded are skipped, but nothing is played afterwards.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                if (audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    audioCacheService.download(audioItem.uri);
                                }
                            }
                        }
                        break;
                    case BEGIN_CANCEL_MENU:
                        // Cancelling needs a bound cache service; while unbound, this entry does
                        // nothing.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(menuItemIndex);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    case BEGIN_SET_CURRENT_MENU:
                    case BEGIN_CONTINUE_MENU:
                        playTrack(menuItemIndex);
                        getEventName();
                        getString(R.string.Shoutcastradio_1608836568_af7f61c272_activity_title);
                        break;
                    case BEGIN_PAUSE_MENU:
                        // Pause and stop act only on the current track of the list the service is
                        // playing. On any other row nothing happens.
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                            audioService.playerType = RADIO_PLAYER_TYPE;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case BEGIN_STOP_MENU:
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                            audioService.playerType = RADIO_PLAYER_TYPE;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case BEGIN_RESET_MENU:
                        // On the current track of the active list, the service position and the
                        // cached progress both go back to zero. On any other row only the cached
                        // progress is zeroed, and only with a bound cache service. Rows redraw
                        // only when something was reset.
                        if (audioService != null && playlist != null) {
                            boolean reset = false;
                            // Only reset playback if the current playlist is the service's playlist and menu item is current
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                                audioService.playerType = RADIO_PLAYER_TYPE;
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                if (audioCacheService != null)
                                    audioCacheService.setProgress(playlist.getUri(menuItemIndex), 0);
                                reset = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(menuItemIndex), 0);
                                reset = true;
                            }
                            // Let the playlist adapter know of new state
                            if (reset) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case BEGIN_DELETE_MENU:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuItemIndex);
                            if (audioItem != null) {
                                // Unbound, the cache service is started with a DELETE intent;
                                // bound, the cached file is deleted directly.
                                if (audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                    startService(deleteIntent);
                                } else {
                                    audioCacheService.deleteCachedFile(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                // Stores the item and shows the progress dialog. onPrepareDialog for that dialog
                // starts the actual lookup.
                AudioItem audioItem = playlist.getItem(menuItemIndex);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            // Any valid position counts as handled, even when the chosen action did nothing.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The controls stub is inflated before the buttons are looked up, and the
        // recycler and its layout manager exist before any call to refreshList.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608836568_af7f61c272_activity_title);
        ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            // With NO_ID, the inflated controls keep the id from their own layout instead of
            // taking one from the stub.
            musicStub.setLayoutResource(R.layout.radio_controls);
            musicStub.setInflatedId(View.NO_ID);
            View inflated = musicStub.inflate();
            if (inflated == null) {
                musicStub.setVisibility(View.GONE);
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
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1)
            themeColor = ThemeHelper.getThemeId(this);
        boolean getTrackInfo;
        // Retrieve saved state
        if (savedInstanceState != null) {
            // A restored info dialog or an unfinished lookup sets getTrackInfo, which later
            // shortens the playlist load's maximum age to 0.
            getTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = getTrackInfo;
            // These keys must match those written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                getTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            getTrackInfo = false;
        }
        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, so recreation after a rotation does
        // not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstPending = false;
        // While the manager is already loading, no new request is sent. Its reply reaches
        // PlaylistManagerReceiver once onStart has registered it.
        if (!Shoutcastradio_1608836568_af7f61c272_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836568_af7f61c272_track_types,
                    R.array.Shoutcastradio_1608836568_af7f61c272_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a first launch asks for a saved list up to a day old, while a launch
                // that restores a track info dialog passes 0.
                requestPlaylistLoad(!showingTrackInfo && !getTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // Create the playlist from the resources
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608836568_af7f61c272/radio_playlist_102";
                playlistExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608836568_af7f61c272_track_files,
                        R.array.Shoutcastradio_1608836568_af7f61c272_track_titles,
                        R.array.Shoutcastradio_1608836568_af7f61c272_track_descriptions,
                        R.array.Shoutcastradio_1608836568_af7f61c272_track_types);
                playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                playlistExpander.shuffleMode = currentShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.ownerClassName = getClass().getName();
                playlist = playlistExpander.build();
                refreshList();
            }
        } else {
            // A restored instance keeps its saved flags. A fresh one works out expandability from
            // the resource arrays.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608836568_af7f61c272_track_types,
                        R.array.Shoutcastradio_1608836568_af7f61c272_track_files);
            }
            // Since expanding is in progress, show the refresh progress
            if (Shoutcastradio_1608836568_af7f61c272_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Tints the controls with the toolbar theme's primary color.
        applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are managed by id. The info dialog's view is kept in infoView so onPrepareDialog
        // can fill it and onSaveInstanceState can read its scroll position. OK or cancel clears
        // showingTrackInfo, so the dialog is not reshown after recreation.
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setView(infoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the running lookup and clears its state. If
                // no task has been stored yet, only the dialog closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShare) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Show the refresh option if the list can be refreshed, otherwise remove it from the menu
        if (needRefreshAction) {
            // The refresh item is kept so startRefreshAnimation and stopRefreshAnimation can
            // expand and collapse its action view. A start that was requested before the menu
            // existed runs now.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels the lookup so its listener does not open dialogs after the activity is gone. The
        // services were already unbound in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first, so refreshList can scroll back to it once the
                // expanded list arrives.
                saveListPosition();
                startExpandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608836568_af7f61c272_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                String trackDesc = "";
                // The share text prefers the service's now playing text, skipping the no-track
                // notice, followed by a space and the URI of a remote current item. Without a
                // service track it falls back to our list's current item, and then to the
                // application name. Example: a remote track with text T and URI U shares the
                // wrapped T, a space, and U.
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        trackDesc = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (trackDesc.length() > 0) {
                            trackDesc = trackDesc + " ";
                        }
                        trackDesc = trackDesc + audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    trackDesc = buildTrackDescription(playlist.getCurrentItem());
                }
                if (trackDesc.length() == 0) {
                    trackDesc = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackDesc);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                // The shuffle entries report unhandled, so the superclass also receives them.
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so restoreScrollPosition finds it when the list is rebuilt.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before each show. For the info dialog it fills five sections, and each section's
        // heading, divider and text are shown together only when its text is non-empty. For the
        // progress dialog, this is where the lookup starts.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && infoView != null) {
                TextView titleText = (TextView) infoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the track_has_no_title text.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = infoView.findViewById(R.id.artist_heading);
                View artistLine = infoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) infoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = infoView.findViewById(R.id.album_heading);
                View albumLine = infoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) infoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = infoView.findViewById(R.id.year_heading);
                View yearLine = infoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) infoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = infoView.findViewById(R.id.description_heading);
                View descriptionLine = infoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) infoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restore the saved scroll position
                        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, scrollY);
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // Live streams ask the stream for its status info unless their URI was the last
                // one to fail. In that case the dialog opens with empty info and no request is
                // made.
                if (audioItem.type.isLive()) {
                    if (isNewHtml(audioItem.uri)) {
                        pendingItem = audioItem;
                        StreamInfoTask.ResultListener shoutcastListener = new StreamInfoTask.ResultListener() {

                            @Override
                            public void onResult(ShoutcastInfo info) {
                                showTrackInfo(audioItem, info);
                            }

                            @Override
                            public void onError(String uri, int code) {
                                // The task follows an error with onResult(ShoutcastInfo.empty()). An
                                // unreachable server (-1) or a bad status page (-3) is not asked again.
                                if (code == -3 || code == -1) {
                                    lastBadHtml = uri;
                                }
                            }
                        };
                        StreamInfoTask shoutcastTask = new StreamInfoTask(shoutcastListener);
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                pendingItem = audioItem;
                // The listener reads the result on the thread that calls it and posts the dialog
                // work to handler. Asset and remote lookups share it.
                TrackInfoCallback trackInfoListener = new TrackInfoCallback() {

                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // A null info (the file could not be read) leaves the item's own title and description.
                        final String title = (info != null) ? info.title : null;
                        final String album = (info != null) ? info.album : null;
                        final String artist = (info != null) ? info.artist : null;
                        final String year = (info != null) ? info.year : null;
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = audioItem.description;
                                    scrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
                    trackInfoTask = assetTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset paths join the playlist folder and the URI. Folder "radio" and URI
                        // "a.mp3" give "radio/a.mp3"; a null or empty folder leaves "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    setTrackInfo(audioItem, null);
                                    scrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item is looked up from its URI in the background.
                RemoteInfoTask remoteTask = new RemoteInfoTask(trackInfoListener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item there is nothing to fetch, so the progress dialog is removed.
            // The removal is posted so that it runs after the show in progress has finished.
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The track index comes from pendingTrackIndex, stored before the request. An empty
        // grantResults, as when the request is interrupted, counts as denial. The pending fields
        // are cleared after every code, including codes passed to the superclass.
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are refreshed here. A status of EXPANDED expands again, SAVED
        // reloads a saved list up to a day old, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608836568_af7f61c272_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startExpandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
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
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info dialog state and other state needed to restore this activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The scroll position is read from the live dialog, so a rotation keeps the reader's
        // place. The keys mirror those that onCreate reads.
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            // Saving the pending item lets onCreate know that a lookup was in progress.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Only bind service if it hasn't been bound or requested
        if (!serviceBound && !serviceBindRequested) {
            // serviceBindRequested blocks a second bind between this request and
            // onServiceConnected. Both flags are reset in onStop.
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", RADIO_PLAYER_TYPE);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            // cacheBound records whether the bind request was accepted, before the connection
            // arrives, and onStop uses it to decide whether to unbind.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        String[] actions = new String[]{
                "com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED",
                "com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED",
                "com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED",
                "com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED",
                "com.solromex.bible.louis.segond1910.broadcast.ERROR"};
        IntentFilter intentFilter;
        int i = 0;
        // Each receiver is created and registered once per start, then unregistered and nulled in
        // onStop, so it receives only while the screen is started. The filter takes the first
        // action in its constructor and the rest in the loop.
        if (audioReceiver == null) {
            intentFilter = new IntentFilter(actions[i++]);
            for (; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        actions = new String[]{
                "com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET",
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR"};
        i = 0;
        if (ringtoneReceiver == null) {
            intentFilter = new IntentFilter(actions[i++]);
            for (; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        actions = new String[]{
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_LOADED",
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_SAVED",
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836568_af7f61c272.PlaylistManager.broadcast.ERROR"};
        i = 0;
        if (playlistReceiver == null) {
            intentFilter = new IntentFilter(actions[i++]);
            for (; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Has no effect until the service is connected and on our list; onServiceConnected runs it
        // again at that point.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is busy, so the next start can load it.
        if (playlistExpandable && !Shoutcastradio_1608836568_af7f61c272_PlaylistManager.isBusy(this)) {
            requestSavePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbind service
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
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
        if (currentTimeView != null) {
            // Stops the progress loop that was posted through the time view.
            currentTimeView.removeCallbacks(progressRunnable);
        }
        // Dropping these views makes the next refreshPlaybackUi set the title again and makes
        // resetProgress look up the seek bar again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /*
     * Updates the playback user interface from the audio service state.
     */
    private void refreshPlaybackUi() {
        // Acts only when the service is on our list. With a track, the title is set if not yet
        // shown, the time is filled in and, while playing, the progress loop is restarted. Without
        // a track the time reads 0:00. The buttons follow the playing state in both cases.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                String timeText;
                if (position != -1) {
                    timeText = TimeFormatter.format(position);
                } else {
                    timeText = "0:00";
                }
                setTimeText(timeText);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing before posting keeps a single progress loop running when this
                        // method is called repeatedly.
                        currentTimeView.removeCallbacks(progressRunnable);
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            // Display play or pause button based on playback state
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Synchronizes the cache state with the playlist. When sync changes anything,
     * refreshes the recycler.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by syncCache before execute. The task reads the activity's playlist, services and
         * recycler through this field.
         */
        Shoutcastradio_1608836568_af7f61c272 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean enabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean active = currentPlaylist.matches(audioService.getPlaylist());
                    // When our list is not the service's, active is false, so the current-item
                    // block below is skipped for every row.
                    AudioItem currentItem = active ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    // Cancellation is checked before each item, so a cancel from syncCache stops a
                    // long pass early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean current = audioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem item = activity.audioCacheService.getItem(uri);
                                // A pinned record loses its flag when caching is off or its file
                                // is gone. Example: a pinned track whose file was deleted is
                                // unflagged, and that counts as a change.
                                if (item.pinned) {
                                    if (!(enabled && activity.cachedFileExists(item.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enabled && activity.cachedFileExists(item.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState itemStatus = item.state;
                                // itemStatus comes from the item object fetched above. With
                                // auto-download on, a queued item that can be downloaded and is
                                // not live starts downloading. A record marked as playing or
                                // streaming is set to STOPPED unless it is the current item of the
                                // active list.
                                if (autoDownload && itemStatus == CacheItem.CacheState.QUEUED) {
                                    // Start this queued download
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive())
                                        activity.audioCacheService.download(audioItem.uri);
                                } else if ((itemStatus == CacheItem.CacheState.PLAYING || itemStatus == CacheItem.CacheState.STREAMING)
                                        && (!active || !current)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // If this item is current, reflect the current playing state
                            if (active && current) {
                                // The current row of the active list takes STREAMING or PLAYING
                                // while playing, and PAUSED while paused. When neither applies,
                                // its record is left as it is and no change is counted.
                                CacheItem.CacheState state;
                                if (audioService.isPlaying()) {
                                    state = audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(uri, state);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the service, only pinned and downloaded records are reconciled, by
                    // the same rules as the branch above.
                    int count = currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem item = activity.audioCacheService.getItem(uri);
                                if (item.pinned) {
                                    if (enabled && activity.cachedFileExists(item.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (enabled && activity.cachedFileExists(item.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean from doInBackground. Rows redraw only when something
            // changed and the run was not cancelled.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
