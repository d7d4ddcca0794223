/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService, while
 * AudioCacheService tracks the download state of each track. The playlist is built straight from
 * resource arrays, or, when Playlist.isExpandable says so, it comes from the playlist manager
 * service. That service answers with load, expand and error broadcasts, which
 * PlaylistManagerReceiver turns into a new currentPlaylist for both the service and the list.
 * onStart binds both services and registers three local receivers, and onStop undoes all of it;
 * AudioServiceReceiver and syncPlaybackState touch the buttons, title and time only while the
 * service plays a playlist matching currentPlaylist. Track details go through
 * showDialog(CMD_GET_AUDIO_INFO): its onPrepareDialog starts a lookup task whose callback fills
 * the trackInfo fields and opens DIALOG_TRACK_INFO, and those fields survive recreation through
 * the saved-state bundle.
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
 * Implements the button click, row click and row context-menu callbacks itself;
 * refreshPlaylistView passes this activity to the PlaylistAdapter constructor for all three
 * listener slots.
 */
public class Shoutcastradio_1608835665_99f8d9f77b extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    /**
     * Extras on intents sent to AudioService: the playlist index to start at and the player type,
     * which is PLAYER_TYPE_ID wherever this activity sets it.
     */
    private static final String EXTRA_TRACK_INDEX = "com.solromex.bible.louis.segond1910.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE";
    /**
     * Read from the launching intent only when onCreate has no saved state, so a rotation never
     * triggers auto-play again; -1 means no track was asked for.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    // player type passed to the audio service
    private static final int PLAYER_TYPE_ID = 3;

    /**
     * Keys of the saved-state bundle, written in onSaveInstanceState and read in onCreate. This
     * one holds pendingTrackItem, so a non-null value on restore means a track-info lookup was
     * still running when the activity went away.
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Holds lastBadHtml, so a live stream whose info lookup failed is still skipped after the
     * activity is recreated.
     */
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * These three keep the refresh-menu state: a progress request made before the menu existed,
     * whether the refresh item is kept, and whether the playlist comes from the manager.
     */
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Dialog id of the indeterminate progress dialog shown while track info loads. It must stay
     * different from DIALOG_TRACK_INFO, because onCreateDialog and onPrepareDialog choose the
     * dialog by this id alone.
     */
    private static final int CMD_GET_AUDIO_INFO = 3;

    // context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Each context-menu entry uses one of these as its group id and the track's list position as
     * its item id, so onContextItemSelected reads the action from getGroupId and the track from
     * getItemId. onCreateTrackContextMenu adds entries only from groups 1, 2, 3, 4 and 6.
     */
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_INFO = 6;
    /**
     * These groups follow the same rule in onContextItemSelected: the group id picks the action
     * and the item id is the playlist position it acts on.
     */
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_TRACK = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_REMOVE_DOWNLOAD = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;

    /**
     * Actions for the playlist manager service, which reads the extras of each intent and answers
     * with one of the broadcasts below; PlaylistManagerReceiver, registered in onStart, listens
     * for all five broadcasts.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_SAVE = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.action.SAVE";
    private static final String ACTION_PLAYLIST_EXPAND = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.action.EXPAND";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835665_99f8d9f77b.PlaylistManager.broadcast.ERROR";
    /**
     * File the manager loads from or saves to; this activity passes PLAYLIST_FILENAME every time.
     */
    private static final String EXTRA_PLAYLIST_FILENAME = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME";

    /**
     * Broadcasts from the audio service, delivered through LocalBroadcastManager to
     * AudioServiceReceiver while the activity is started.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.broadcast.ERROR";

    /**
     * Result broadcasts of SetRingtoneService after applySound starts it; SetRingtoneReceiver is
     * registered for both.
     */
    private static final String BROADCAST_RINGTONE_SET = "com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_RINGTONE_ERROR = "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR";

    /**
     * Shared by all instances; checkAccess asks it with the key "none" on each call.
     */
    private static final AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

    /**
     * PLAYLIST_FILENAME is where the manager keeps this playlist, CACHE_FILENAME is handed to the
     * cache service when it connects, and PLAYLIST_ID is the name given to each playlist built in
     * onCreate and expandPlaylist.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608835665_99f8d9f77b_playlist.json";
    private static final String CACHE_FILENAME = "Shoutcastradio_1608835665_99f8d9f77b_cache.dat";
    private static final String PLAYLIST_ID = "Shoutcastradio_1608835665_99f8d9f77b/radio_playlist_83";

    private static boolean firstLaunch = true;

    /**
     * Last background color that applyColors put on the music controls.
     */
    private int backgroundColor;
    /**
     * -1 until onCreate resolves it through ThemeHelper; both share actions use it to get the app
     * name for their fallback text.
     */
    int themeId = -1;
    /**
     * Last text passed to setTrackTitle. It is saved and restored, and the audio receiver compares
     * it with the no_track string to decide whether to blank the title while playback is stopped.
     */
    private String statusText;

    /**
     * A sound request carried across the write-settings screen and the storage permission prompt:
     * code 1 ringtone, 2 notification, 3 alarm, plus the track index; -1 in either field means
     * nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Set in onServiceConnected and cleared only in onDestroy, so it keeps the last service
     * reference between onStop and the next connection; playback actions check it for null before
     * use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set from the return value of bindService in onStart and again in onServiceConnected; onStop
     * unbinds the cache service only while it is true.
     */
    private boolean audioCacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Playlist shown in the list. Once onServiceConnected finds a matching non-empty service
     * playlist, this field and the service hold the same object, so index and modes are shared.
     */
    private Playlist currentPlaylist;
    private CacheSession cacheSession;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    private Toast toast = null;

    /**
     * At most one sync runs at a time: syncCache cancels the previous task before starting a new
     * one, and onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;

    /**
     * Starting colors, kept until applyThemeColor, called at the end of onCreate, replaces them
     * with theme colors.
     */
    private int themeColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;

    /**
     * serviceBound turns true on connection, bindRequested from the bindService call on. onStart
     * binds only if both are false and onStop unbinds if either is true, so a connection still on
     * its way is released too and no second binding is made.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * These flags gate both the context-menu entries and their handlers in onContextItemSelected;
     * with the values set here only the share entry is offered for a track.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShareTrack = true;
    /**
     * When true, onCreateOptionsMenu keeps the share item as an always-visible action; when false
     * it removes the item.
     */
    private boolean showShareAction = true;

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * These views are looked up lazily; onStop sets seekBar and trackTitleView to null so they are
     * found again after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Flipped on every progressHider tick so the time label alternates between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created along with the activity on the main thread, so the Runnables that task callbacks
     * post to it run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;

    /**
     * Index from the launching intent, consumed once by onServiceConnected or refreshPlaylistView,
     * whichever first sees both a playlist and the service, then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and filled again on each
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Text of the track-info dialog, kept in fields so onSaveInstanceState can save it and a
     * recreated activity shows the same content and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being looked up. It is set before showDialog(CMD_GET_AUDIO_INFO), read
     * by onPrepareDialog, and cleared when the lookup finishes, fails or is cancelled.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info lookup; it is cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose info lookup reported error -1 or -3. isNewHtml compares
     * against it, so asking again about the same stream opens the dialog with empty stream info
     * instead of starting another lookup.
     */
    volatile String lastBadHtml;

    /**
     * True when Playlist.isExpandable finds that the resource arrays need expanding; the playlist
     * is then loaded, expanded and saved through the manager service instead of being built in
     * onCreate.
     */
    private boolean playlistExpandable;
    /**
     * When set, the first track starts as soon as a playlist and the service are both available.
     */
    private boolean autoPlayPending;
    private boolean resumingFromConfigChange;

    /**
     * Refresh menu item whose action view is expanded while the manager works; null before the
     * menu exists or after needRefreshAction made onCreateOptionsMenu remove it.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a showProgressAction call made before the menu existed, so onCreateOptionsMenu can
     * replay it.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be visible; OK and cancel clear it. When
     * onCreate restores it as true, loadPlaylist gets a max age of 0 instead of one day.
     */
    boolean showingTrackInfo;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stores the service and marks the binding done, then refreshes buttons and time at
            // once in case the service already plays this playlist.
            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            syncPlaybackState();

            // A paused service would otherwise show a steady time; starting progressHider makes
            // the time blink, as a Paused broadcast does in AudioServiceReceiver.
            if ((audioService != null) && isPlayingPlaylist()) {
                if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                    if (Shoutcastradio_1608835665_99f8d9f77b.this.progressHider != null) {
                        Shoutcastradio_1608835665_99f8d9f77b.this.progressHider.start();
                    }
                }
            }

            // Reconciles the two playlists. A non-empty service playlist that matches ours is
            // adopted, so index and state are shared with the service; an empty or missing one is
            // replaced by ours; a non-empty one that does not match is left alone and keeps
            // playing.
            if ((currentPlaylist != null) && (audioService != null)) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    final boolean samePlaylist = currentPlaylist.matches(servicePlaylist);
                    if (samePlaylist) {
                        currentPlaylist = servicePlaylist;
                        // The adapter gets the service's object as well, so its rows follow the
                        // service's current index.
                        audioService.playerType = PLAYER_TYPE_ID;
                        audioService.setAutoPlay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = PLAYER_TYPE_ID;
                    audioService.setAutoPlay(false);
                }

                // Pending auto-play from the launching intent starts only when the service is
                // stopped, or is paused on another playlist. Example: AutoPlayTrack=2 with the
                // service stopped calls playTrack(2); with the service paused on this same
                // playlist nothing restarts. The index is consumed either way.
                if (autoPlayTrack >= 0) {
                    final boolean synced = currentPlaylist.matches(audioService.getPlaylist());
                    if ((audioService.isStopped()) || ((audioService.isPaused()) && !synced)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    // Without an explicit index the first track plays, and here without the
                    // stopped-or-paused check applied to autoPlayTrack.
                    playTrack(0);
                    autoPlayPending = false;
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            final ServiceBinder binder = (ServiceBinder) service;
            // Cache state for the list can be read only from this point on, so switchFile,
            // mergeAndDeleteCache with this activity's CACHE_FILENAME and the first syncCache run
            // all follow right after the reference is stored.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            audioCacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache(CACHE_FILENAME);
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            // The cache session is dropped together with the binding flag.
            cacheSession = null;
        }
    };

    // blinks the current time while playback is paused
    private BlinkTimer progressHider = new BlinkTimer(
            new Runnable() {
                @Override
                public void run() {
                    // Each tick applies the current blinkVisible value and then flips it; how
                    // often ticks come is up to BlinkTimer.
                    if (currentTimeView != null) {
                        if (blinkVisible) {
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        else {
                            currentTimeView.setVisibility(View.INVISIBLE);
                        }
                        blinkVisible = !blinkVisible;
                    }
                }
            });

    /**
     * Refreshes seek bar and time once a second while the service is playing. After the first tick
     * where isPlaying is false it stops posting itself, and syncPlaybackState starts it again
     * later. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(seekPosition);
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText("0:00");
                    }

                    final boolean loading = audioService.isPlaying();
                    if (loading) {
                        // Reposts on the seek bar when there is one, otherwise on the time label;
                        // onStop removes callbacks from both views for that reason.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText("0:00");
                    }

                    final boolean loading = audioService.isPlaying();
                    if (loading) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    @Override
    public String[] getActivityClassNames() {
        // Class names come from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        // Also the base of getEventName, which lowercases it to "radio_event".
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835665_99f8d9f77b_activity_title);
    }

    @Override
    protected boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected void setContentLayout() {
        // audio_main supplies the recycler, time and title views and the music_controls stub that
        // onCreate inflates.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        // Reloads the content ad into contentAdLayout after the base refresh, as onCreate does on
        // first display.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Mirrors the service's state, position, now-playing text and errors into the controls; it is
     * registered in onStart and unregistered in onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Broadcasts are dropped while the service plays another playlist, so this screen
            // never shows the state of a playlist it does not own.
            if (!isPlayingPlaylist()) {
                return;
            }

            if (BROADCAST_STATE_CHANGED.equals(action)) {
                final String playbackStateKey = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // Enum valueOf throws if the extra is missing or is not a PlaybackState name, so
                // each STATE_CHANGED broadcast must carry a valid state name.
                switch (AudioService.PlaybackState.valueOf(playbackStateKey)) {
                    case Stopped:
                        // The seek bar is looked up again here because onStop cleared it; it can
                        // still be null, which the next check allows.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if ((progressHider != null) && (currentTimeView != null)) {
                            progressHider.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no_track text, so a
                        // stopped player shows no stale track name.
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            Shoutcastradio_1608835665_99f8d9f77b.this.setTrackTitle("");
                        }
                        break;

                    // Preparing counts as playing for the buttons, the title takes the service's
                    // now-playing text, and time and seek bar restart from zero.
                    case Preparing:
                        if (audioService != null) {
                            Shoutcastradio_1608835665_99f8d9f77b.this.setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if ((progressHider != null) && (currentTimeView != null)) {
                            progressHider.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText("0:00");
                        break;

                    case Playing:
                        // syncPlaybackState restarts progressUpdater, which stops posting itself
                        // whenever playback is not running.
                        Shoutcastradio_1608835665_99f8d9f77b.this.syncPlaybackState();
                        updatePlayPauseButtons(true);
                        if ((progressHider != null) && (currentTimeView != null)) {
                            progressHider.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // The time stays at the paused position and starts blinking until a later
                        // state stops the timer.
                        updatePlayPauseButtons(false);
                        if (progressHider != null) {
                            progressHider.start();
                        }
                        break;

                    default:
                        break;
                }
                // Rows are redrawn on every state change so each row's playing indicator follows
                // the service.
                final RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0, which prints as 0:00 when missing.
                    final int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    final int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. A non-empty text sent while the service
                // is stopped is blanked unless the title currently shows no_track; e.g. title
                // "Song A", service stopped, text "Song A" gives an empty title.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                Shoutcastradio_1608835665_99f8d9f77b.this.setTrackTitle(nowPlayingText);
            }
            else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            }
            else if (BROADCAST_ERROR.equals(action)) {
                // The error text replaces the title; a broadcast without a message changes
                // nothing.
                final String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1608835665_99f8d9f77b.this.setTrackTitle(errorMessage);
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
            final String action = intent.getAction();
            if (BROADCAST_RINGTONE_SET.equals(action)) {
            }
            else if (BROADCAST_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    /**
     * Applies the manager's results: a loaded or expanded playlist replaces currentPlaylist, a
     * failed load falls back to expanding, and an expand error ends the progress action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // Computed before currentPlaylist is replaced: true when the service has no
                // playlist or holds one matching the old currentPlaylist, so only then is the new
                // playlist pushed to it further down.
                boolean needServiceRefresh = ((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                         audioService.getPlaylist().matches(currentPlaylist)));

                // Repeat goes back to OFF on every load, while shuffle is read through
                // getPlaylistMode from the old playlist, the service or SEQUENTIAL before the new
                // object takes over; swapping these steps would lose the mode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // The manager hands the playlist over through a static slot, not in the broadcast;
                // null leaves everything as it was.
                final Playlist newPlaylist = Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    // syncServicePlaylist carries the service's current track into the new
                    // playlist when the two match, so the current row stays on the playing track.
                    Shoutcastradio_1608835665_99f8d9f77b.this.syncServicePlaylist(currentPlaylist);

                    Shoutcastradio_1608835665_99f8d9f77b.this.refreshPlaylistView();
                    // The loaded playlist, with its new modes, is written back through the
                    // manager.
                    Shoutcastradio_1608835665_99f8d9f77b.this.savePlaylist();

                    if (needServiceRefresh) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = PLAYER_TYPE_ID;
                    }

                    // Buttons and time are refreshed next, and a paused service starts the blink.
                    syncPlaybackState();

                    if ((audioService != null) && isPlayingPlaylist()) {
                        if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                            if (Shoutcastradio_1608835665_99f8d9f77b.this.progressHider != null) {
                                Shoutcastradio_1608835665_99f8d9f77b.this.progressHider.start();
                            }
                        }
                    }
                }
            }
            else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // Nothing was loaded, so the playlist is rebuilt from the resource arrays; the
                // EXPANDED broadcast then applies the result.
                Shoutcastradio_1608835665_99f8d9f77b.this.expandPlaylist();
            }
            else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                // Same steps as for a load but without a save here, since expandPlaylist already
                // sets SAVE_AFTER_EXPANDING; the progress action ends even when no playlist came
                // back.
                boolean needServiceRefresh = ((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                         audioService.getPlaylist().matches(currentPlaylist)));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                final Playlist newPlaylist = Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    Shoutcastradio_1608835665_99f8d9f77b.this.syncServicePlaylist(currentPlaylist);

                    Shoutcastradio_1608835665_99f8d9f77b.this.refreshPlaylistView();

                    if (needServiceRefresh) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = PLAYER_TYPE_ID;
                    }
                }
                Shoutcastradio_1608835665_99f8d9f77b.this.hideProgressAction();
            }
            else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
            }
            else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING ends the
                // progress action; other statuses leave it running.
                final String playlistStatusKey = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (playlistStatusKey != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusKey);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1608835665_99f8d9f77b.this.hideProgressAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reconciles the cache entry of each row with the cached files, the cache settings and what
     * the service plays, off the main thread; onPostExecute redraws the list only if something
     * changed.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by syncCache before execute; doInBackground reads this activity's fields from the
         * worker thread.
         */
        Shoutcastradio_1608835665_99f8d9f77b activity;

        @Override
        protected Object doInBackground(Object[] args) {
            final Playlist playlist = activity.currentPlaylist;
            // Turns true when any entry changes and is the task's result.
            boolean updated = false;
            if ((playlist != null) && (activity.audioCacheService != null)) {
                final boolean enableCopyToCache = CachePreferences.isCacheEnabled();
                final boolean enableAutoQueue = CachePreferences.isAutoDownloadEnabled();
                final AudioService playbackService = activity.audioService;
                if (playbackService != null) {
                    final boolean synced = playlist.matches(playbackService.getPlaylist());
                    // When the service plays another playlist, no track here counts as now
                    // playing. AudioItem.empty() serves as a value that matches no track.
                    final AudioItem nowPlayingTrack = synced ? playbackService.getCurrentItem() : AudioItem.empty();
                    final int trackCount = playlist.size();
                    updated = false;
                    // The loop ends early once the task is cancelled, which syncCache does
                    // whenever it starts a newer task.
                    for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
                        final AudioItem track = playlist.getItem(i);
                        if (track != null) {
                            final String originalFilename = track.uri;
                            final boolean isNowPlaying = track.isSameAs(nowPlayingTrack);
                            if (activity.audioCacheService.isDownloaded(originalFilename)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(originalFilename);
                                // A pinned entry loses its pin when cache copies are disabled or
                                // its file is gone; an unpinned DOWNLOADED entry is pinned if
                                // copying is on and the file exists, and otherwise falls back to
                                // NONE.
                                if (cacheItem.pinned) {
                                    if (!enableCopyToCache || !activity.isCachedFileExisting(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(originalFilename, false);
                                        updated = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enableCopyToCache && activity.isCachedFileExisting(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(originalFilename, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(originalFilename, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                final CacheItem.CacheState status = cacheItem.state;
                                // With auto-download on, a QUEUED entry for a downloadable,
                                // non-live track is passed to download; an entry still marked
                                // PLAYING or STREAMING that is not the service's current track is
                                // set to STOPPED.
                                if (enableAutoQueue && (status == CacheItem.CacheState.QUEUED)) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                }
                                else if ((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING)) {
                                    if (!synced || !isNowPlaying) {
                                        activity.audioCacheService.setItemStatus(originalFilename, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The track the service is on gets STREAMING or PLAYING, depending on
                            // isStreaming, or PAUSED; this runs whether or not the track had a
                            // cache entry.
                            if (synced && isNowPlaying) {
                                if (playbackService.isPlaying()) {
                                    if (playbackService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(originalFilename, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(originalFilename, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                }
                                else if (playbackService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(originalFilename, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a playback service only the pin and DOWNLOADED checks run, and
                    // playing states are left as they are.
                    final int trackCount = playlist.size();
                    updated = false;
                    for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
                        final AudioItem track = playlist.getItem(i);
                        if (track != null) {
                            final String originalFilename = track.uri;
                            if (activity.audioCacheService.isDownloaded(originalFilename)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(originalFilename);
                                if (cacheItem.pinned) {
                                    if (!enableCopyToCache || !activity.isCachedFileExisting(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(originalFilename, false);
                                        updated = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enableCopyToCache && activity.isCachedFileExisting(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(originalFilename, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(originalFilename, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.currentPlaylist != null) {
                final AudioCacheService service = activity.audioCacheService;
            }
            // Autoboxed to Boolean; onPostExecute casts it back.
            return updated;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A cancelled task must not redraw the list on behalf of a newer sync.
            if (isCancelled()) {
                return;
            }
            if ((Boolean) result) {
                if (activity.playlistView != null) {
                    final RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {}
    }

    /**
     * True for any non-null uri other than the last failed one; e.g. with lastBadHtml "x",
     * isNewHtml("x") is false, and null is false as well.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * False while the cache service is unbound or the name is null or empty; otherwise the name is
     * resolved through getFilePath and checked on disk.
     */
    private boolean isCachedFileExisting(String path) {
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    //
    // BEGIN OnClickListener implementation
    //
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Play hands currentPlaylist to the service even if it held another playlist, then
                // asks it to start at the playlist's current index, or 0 without a playlist; while
                // no service is bound the press does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = PLAYER_TYPE_ID;
                    final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra(EXTRA_TRACK_INDEX, (currentPlaylist != null) ? currentPlaylist.getCurrentIndex() : 0);
                    serviceIntent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_ID);
                    startService(serviceIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608835665_99f8d9f77b_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.prev) {
                // If the service plays this playlist it moves to the previous track; otherwise
                // only the playlist's current index moves and the rows redraw, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    final Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (currentPlaylist != null) {
                    currentPlaylist.previous();
                    final RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Next works the same way, advancing with reason MANUAL when the service plays
                // something else.
                if (isPlayingPlaylist()) {
                    final Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (currentPlaylist != null) {
                    currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Only SEQUENTIAL turns into SHUFFLE; any other mode turns into SEQUENTIAL, and
                // the toast confirms the new state.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
                // counts as OFF, so the first press picks ONE_TRACK.
                switch ((currentPlaylist != null) ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF) {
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
    //
    // END OnClickListener implementation
    //

    //
    // BEGIN TrackClickListener implementation
    //
    @Override
    public void onTrackClick(int position) {
        // Negative positions such as -1 are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608835665_99f8d9f77b_activity_title);
    }
    //
    // END TrackClickListener implementation
    //

    //
    // BEGIN TrackMenuListener implementation
    //
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Entry item ids are the position, which onContextItemSelected reads back; an invalid
        // position gets no entries, and a null item gets a generic title and no info entry.
        if (currentPlaylist != null) {
            if (currentPlaylist.isValidIndex(position)) {
                final AudioItem item = currentPlaylist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(MENU_GROUP_INFO, position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs isPhoneIdle, which is true when no
                // TelephonyManager exists or the phone type is anything other than
                // PHONE_TYPE_NONE.
                if (canSetRingtone && isPhoneIdle()) {
                    menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (canSetNotification) {
                    menu.add(MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (canSetAlarm) {
                    menu.add(MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (canShareTrack) {
                    menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    //
    // END TrackMenuListener implementation
    //

    private SharedPreferences getPlaylistPreferences() {
        // Private preferences file holding the PLAYLIST_MODE and REPEAT_MODE names written below.
        return this.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Mode precedence: currentPlaylist first, then the service, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Sets the mode on both the activity's and the service's playlist objects, which may be one
     * object, persists its name, and shows the toast only for a non-empty message, so menu callers
     * passing null change it silently.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
        }
        final Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        final SharedPreferences prefs = getPlaylistPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Like setPlaylistMode, but the service gets the mode through its own setter before the
     * activity's playlist is updated.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        final SharedPreferences prefs = getPlaylistPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Both buttons report to yesClickListener, which tells them apart by the which argument; back
     * or an outside touch goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, yesClickListener)
            .setNegativeButton(android.R.string.cancel, yesClickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * The pause button replaces play only while playing and while the service plays this playlist;
     * both buttons are found lazily because the controls come from an inflated stub.
     */
    private void updatePlayPauseButtons(boolean playing) {
        final boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void applyColors(int backgroundColorId, int themeColorId) {
        // -1 keeps the current background; only music_controls is recolored, while themeColorId
        // goes on to applyThemeColor under the same -1 rule.
        if (backgroundColorId != -1) {
            backgroundColor = backgroundColorId;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColor(themeColorId);
    }

    private void applyThemeColor(int themeColor) {
        // -1 takes the primary color of the toolbar theme, and with no toolbar theme the previous
        // themeColor stays. accentColor starts as themeColor and becomes the theme's accent when a
        // toolbar theme exists.
        if (themeColor == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        }
        else {
            this.themeColor = themeColor;
        }
        accentColor = this.themeColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.themeColor);
        }

        // SRC_IN paints each control icon solidly in themeColor while keeping its shape; title and
        // time text get the same color.
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.themeColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.themeColor);
        }
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Starts an expansion of the resource arrays by the manager. A playlist with only name, modes
     * and owner set is published first, the array ids go in the intent, and the manager saves to
     * PLAYLIST_FILENAME afterwards; the progress action runs until an EXPANDED or ERROR_EXPANDING
     * broadcast.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(ACTION_PLAYLIST_EXPAND, null, this.getApplicationContext(), Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.class);
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = PLAYLIST_ID;
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835665_99f8d9f77b_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835665_99f8d9f77b_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835665_99f8d9f77b_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835665_99f8d9f77b_track_types);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showProgressAction();
    }

    /**
     * The current index is set first, so it moves even when no service is bound. Playback starts
     * only with an adapter item at that position and a service reference.
     */
    private void playTrack(int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        final AudioItem track = (adapter != null) ? adapter.getItem(position) : null;
        if ((track != null) && (audioService != null)) {
            audioService.setPlaylist(currentPlaylist);
            audioService.playerType = PLAYER_TYPE_ID;
            audioService.setAutoPlay(false);
            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra(EXTRA_TRACK_INDEX, position);
            startService(serviceIntent);
            // Clearing trackTitleView makes the next syncPlaybackState write the service's
            // now-playing text, since that method sets the title only while the view is null.
            trackTitleView = null;
            if (serviceBound) {
                syncPlaybackState();
            }
            else {
                // If the connection is not up yet, binding with the play intent lets
                // onServiceConnected do the sync once it arrives.
                bindRequested = true;
                bindService(serviceIntent,
                        audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * saved scroll row and starts a cache sync.
     */
    private void refreshPlaylistView() {
        if (playlistView == null) {
            return;
        }
        if (playlistView.getAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_shoutcastradio_1608835665_99f8d9f77b);
            playlistView.setAdapter(adapter);
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        syncCache();
        if ((currentPlaylist != null) && (audioService != null)) {
            // Auto-play is settled here as in onServiceConnected: the requested index starts only
            // if the service is stopped, or paused on another playlist. The pending first-track
            // case uses the same check, and when neither is requested the method returns early and
            // leaves autoPlayPending as it was.
            if (autoPlayTrack >= 0) {
                final boolean synced = currentPlaylist.matches(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && !synced)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                final boolean synced = currentPlaylist.matches(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && !synced)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            autoPlayPending = false;
        }
    }

    // hands the given playlist to the audio service, keeping the service's current track
    private void syncServicePlaylist(Playlist playlist) {
        if ((audioService != null) && (playlist != null)) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist differs from currentPlaylist but matches the given
                // one, the given playlist takes over the service's current track; a service
                // playlist that does not match is left in place and not replaced.
                if (!servicePlaylist.isEqualTo(currentPlaylist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int newCurrentTrack = servicePlaylist.getCurrentIndex();
                    // The service's index is kept if it still points at the service's current
                    // item; otherwise that item is searched in the new playlist, first with
                    // indexOf and then by uri. Example: service index 4 no longer holds the
                    // playing item, which sits at index 2 of the new playlist, so the result is 2.
                    if ((newCurrentTrack == -1) ||
                        !AudioItem.areSame(servicePlaylist.getItem(newCurrentTrack), audioService.getCurrentItem())) {
                        final AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            newCurrentTrack = playlist.indexOf(track);
                            if (newCurrentTrack == -1) {
                                newCurrentTrack = playlist.indexOfUri(track.uri);
                            }
                        }
                        else {
                            newCurrentTrack = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if (playlist.isValidIndex(newCurrentTrack)) {
                        playlist.setCurrentIndex(newCurrentTrack);
                    }
                }
                // Whenever the service has a playlist, the given one takes on the service's state;
                // it then replaces the service playlist, also when the service had none.
                playlist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE_ID;
        }
    }

    /**
     * False while unbound or without a playlist; code that drives the shared controls checks this
     * first.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (currentPlaylist != null) && currentPlaylist.matches(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 writing system settings needs no runtime grant, so the answer there is
        // always true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
    }

    private boolean isPhoneIdle() {
        final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null) || (TelephonyManager.PHONE_TYPE_NONE != telephony.getPhoneType());
    }

    /**
     * applySound refuses each sound type unless external storage is mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * This builds the share text for a track. Title "Song", album "A" and year "1999" give "Song
     * (A, 1999)", and a remote track also gets " " plus its uri. Without a title only the uri is
     * used. A non-empty result is wrapped in the listening_to string; otherwise "" is returned.
     */
    private String getNowPlayingText(AudioItem track) {
        String nowPlayingText = "";
        if (track != null) {
            final String title = track.title;
            if ((title != null) && (title.length() > 0)) {
                final String album = track.album;
                final String artist = track.artist;
                final String year = track.year;
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);
                String titleInfo = title;
                if (hasAlbum || hasArtist || hasYear) {
                    titleInfo += " (";
                    // Without an album the artist leads; e.g. title "Song", artist "B", year
                    // "1999" give "Song (B, 1999)", and a year alone gives "Song (1999)".
                    if (hasAlbum) {
                        titleInfo += album;
                        if (hasArtist) {
                            titleInfo += ", " + artist;
                        }
                        if (hasYear) {
                            titleInfo += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        titleInfo += artist;
                        if (hasYear) {
                            titleInfo += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        titleInfo += year;
                    }
                    titleInfo += ")";
                }
                if (track.isRemote()) {
                    if (titleInfo.length() > 0) {
                        titleInfo += " ";
                    }
                    titleInfo += track.uri;
                }
                nowPlayingText = titleInfo;
            }
            else {
                // A track without a title falls back to its uri, local or remote alike, so the uri
                // is never added twice.
                final String filename = track.uri;
                if ((filename != null) && (filename.length() > 0)) {
                    nowPlayingText = track.uri;
                }
            }
        }
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * The label is looked up lazily because it lives in the inflated controls; with no label the
     * text is dropped.
     */
    private void setTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private void setTrackTitle(String trackTitle) {
        // statusText is kept even when the view is missing, so onSaveInstanceState can still
        // restore the title.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Remembers the request, then asks the user to open the system write-settings screen for this
     * package with request code 50, which onActivityResult picks up. Declining or cancelling
     * clears the pending request.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                Shoutcastradio_1608835665_99f8d9f77b.this.startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code of the settings screen that requestWriteSettings opens. If
        // writing is now allowed the pending request continues through setAsSound, otherwise it is
        // dropped; super gets the result either way.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
                    setAsSound(pendingRequestCode, pendingTrackIndex);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the ones setAsSound passes to requestPermissions, mapped
        // here to ringtone, notification and alarm. The pending request is cleared afterwards in
        // every case, granted or not.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the request first so the permission callback knows what to apply. With
     * WRITE_EXTERNAL_STORAGE already granted the sound is applied at once; otherwise a rationale
     * dialog or a direct permission request follows, reusing requestCode as the permission request
     * code.
     */
    private void setAsSound(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestCode is read at click time, so it holds
                                        // the value setAsSound stored just before the dialog
                                        // opened.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608835665_99f8d9f77b.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
        else {
            switch (requestCode) {
                case 1:
                    applySound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    applySound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    applySound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        } // end if
    } // end setAsSound

    /**
     * Checks run in order: mounted storage, a playlist, a valid index, no live stream, and for
     * ringtones isPhoneIdle. Only then is SetRingtoneService started with the item, the playlist
     * folder and the sound type; each failed check shows its own toast.
     */
    private void applySound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                final AudioItem track = currentPlaylist.isValidIndex(trackIndex) ? currentPlaylist.getItem(trackIndex) : null;
                if (track == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
                if (track.type.isLive()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getOutputTypeName(type)),
                            Toast.LENGTH_LONG).show();
                }
                else if (!isPhoneIdle() && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getOutputTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types that applySound passes; any other type throws
     * IllegalArgumentException.
     */
    private String getOutputTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    /**
     * One Toast is kept and reused, so quick repeats replace its text instead of queueing new
     * toasts; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // receives the stream information of a live stream
    private class PlaybackListener implements StreamInfoTask.ResultListener
    {
        private Shoutcastradio_1608835665_99f8d9f77b activity;
        private AudioItem track;

        public PlaybackListener(Shoutcastradio_1608835665_99f8d9f77b activity, AudioItem track) {
            this.activity = activity;
            this.track = track;
        }

        @Override
        public void onResult(ShoutcastInfo shoutcastInfo)
        {
            // Stream info arrived; showTrackInfo builds the title and the stream section from it.
            activity.showTrackInfo(track, shoutcastInfo);
        }

        // The task follows an error with onResult(ShoutcastInfo.empty()), which shows the info.
        @Override
        public void onError(String uri, int code) {
            // Only codes -1 and -3 record the uri in lastBadHtml, which makes later info requests
            // for that stream skip the lookup.
            if ((code == -1) || (code == -3)) {
                activity.lastBadHtml = uri;
            }
        }
    }

    // receives the metadata of a file track
    private class TrackInfoLoadedCallback implements TrackInfoCallback
    {
        private Shoutcastradio_1608835665_99f8d9f77b activity;
        private AudioItem trackItem;

        public TrackInfoLoadedCallback(Shoutcastradio_1608835665_99f8d9f77b activity, AudioItem item) {
            this.activity = activity;
            this.trackItem = item;
        }

        @Override
        public void onTrackInfo(TrackInfo info)
        {
            // Missing metadata is handled like an error: the dialog opens with the playlist item's
            // own title and description.
            if (info == null) {
                onTrackInfoError();
                return;
            }
            // The fields are copied and the task references cleared before posting, and the dialog
            // work runs on the main thread through handler.
            final String title = info.title, album = info.album, artist = info.artist, year = info.year;
            activity.trackInfoTask = null;
            activity.pendingTrackItem = null;
            if (activity.handler != null) {
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeDialog(CMD_GET_AUDIO_INFO);
                        // An empty metadata title falls back to the playlist title; the stream
                        // section is cleared because this path carries no stream info, and the
                        // scroll starts at the top.
                        activity.trackInfoTitle = ((title != null) && (title.length() > 0)) ? title : trackItem.title;
                        activity.trackInfoAlbum = album;
                        activity.trackInfoArtist = artist;
                        activity.trackInfoYear = year;
                        activity.trackInfoShoutcast = "";
                        activity.trackInfoDescription = trackItem.description;
                        activity.trackInfoScrollY = 0;
                        activity.showingTrackInfo = true;
                        activity.showDialog(DIALOG_TRACK_INFO);
                    }
                });
            }
        }

        public void onTrackInfoError() {
            activity.showTrackInfo(trackItem, null);
        }
    }

    /**
     * Posted when the asset for an info lookup cannot be opened: it closes the progress dialog and
     * opens the info dialog with the item's own data.
     */
    private class ShowTrackInfoRunnable implements Runnable
    {
        private Shoutcastradio_1608835665_99f8d9f77b activity;
        private AudioItem item;

        public ShowTrackInfoRunnable(Shoutcastradio_1608835665_99f8d9f77b activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void run() {
            activity.removeDialog(CMD_GET_AUDIO_INFO);
            activity.showTrackInfo(item, null);
        }
    }

    /**
     * Posted when the progress dialog is prepared without a pending item; it only closes that
     * dialog.
     */
    private class ShowTrackInfoErrorRunnable implements Runnable
    {
        private Shoutcastradio_1608835665_99f8d9f77b activity;

        public ShowTrackInfoErrorRunnable(Shoutcastradio_1608835665_99f8d9f77b activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.removeDialog(CMD_GET_AUDIO_INFO);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onStart registers the local receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608835665_99f8d9f77b_activity_title);
        // The controls stub is filled with the radio layout; NO_ID lets the inflated root keep the
        // id from its own layout.
        ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(ViewStub.NO_ID);
            View controls = controlsView.inflate();
            if (controls == null) {
                controlsView.setVisibility(View.GONE);
            }
        }
        // Only play, pause and stop get click listeners here; the fields also serve
        // updatePlayPauseButtons later.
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

        // Tells the RecyclerView that adapter changes do not alter its own size.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        // The theme id is resolved once and reused by the share fallback text.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean gettingTrackInfo = false;
        // After recreation the track-info state, status text and menu flags are restored; a saved
        // pendingTrackItem marks a lookup that was still running.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            gettingTrackInfo = (pendingTrackItem != null);
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                Shoutcastradio_1608835665_99f8d9f77b.this.setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // Auto-play is read only on a fresh start, so the same request is not replayed after
        // recreation.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded from PLAYLIST_FILENAME with a
        // one-day max age, or 0 while track info is shown or pending; any other playlist is built
        // straight from the resource arrays and shown at once, and the service gets it when it
        // connects.
        if (!Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835665_99f8d9f77b_track_types, R.array.Shoutcastradio_1608835665_99f8d9f77b_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = showingTrackInfo || gettingTrackInfo
                        ? 0
                        : 86400000; // = 24 * 60 * 60 * 1000 milliseconds, or 1 day
                loadPlaylist(maxAge);
            }
            else {
                final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = PLAYLIST_ID;
                final Playlist.PlaylistExpander playlistExpander =
                        builder.addTracks(this, R.array.Shoutcastradio_1608835665_99f8d9f77b_track_files, R.array.Shoutcastradio_1608835665_99f8d9f77b_track_titles, R.array.Shoutcastradio_1608835665_99f8d9f77b_track_descriptions, R.array.Shoutcastradio_1608835665_99f8d9f77b_track_types);
                playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                playlistExpander.shuffleMode = getPlaylistMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.ownerClassName = this.getClass().getName();
                currentPlaylist = playlistExpander.build();
                refreshPlaylistView();
            }
        }
        else {
            // When the manager is busy its broadcast supplies the playlist later; the flags are
            // computed only on a fresh start, since a restored activity already read them, and the
            // progress action resumes if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1608835665_99f8d9f77b_track_types,
                        R.array.Shoutcastradio_1608835665_99f8d9f77b_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        // -1 picks the toolbar theme's primary color for the controls.
        applyThemeColor(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a restart caused by a configuration change; onPause clears it again.
        resumingFromConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first fully visible row and the playlist's state and index are saved every time the
        // activity pauses.
        saveListPosition();
        resumingFromConfigChange = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dialog id of the track-info dialog; it must differ from CMD_GET_AUDIO_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs: each id is created here once and reused by later showDialog calls until
        // removeDialog drops it.
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing clears showingTrackInfo, so the dialog is not restored
                                // after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
                break;
            case CMD_GET_AUDIO_INFO:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops the lookup, drops the pending item and discards the
                        // dialog; with no task running nothing happens.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(CMD_GET_AUDIO_INFO);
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
        // Runs before every showing of a managed dialog, so the content reflects the current
        // fields.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each of the five sections, artist, album, year, stream and description, shows
                // its heading, divider and text only when its field is non-empty, and hides all
                // three otherwise.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        // An empty title is replaced by the track_has_no_title text.
                        String titleText = (trackInfoTitle != null) && (trackInfoTitle.length() > 0)
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title);
                        titleView.setText(titleText);
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoArtist);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    infoText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoAlbum);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    infoText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoYear);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    infoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoShoutcast);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    infoText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoDescription);
                            infoText.setVisibility(View.VISIBLE);

                            // The saved scroll offset is applied in a posted Runnable, after the
                            // dialog has laid out the description.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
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
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case CMD_GET_AUDIO_INFO: {
                // The lookup starts here, so each showDialog(CMD_GET_AUDIO_INFO) with a
                // pendingTrackItem set launches one task.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Live streams use StreamInfoTask unless this uri failed before, in which case
                    // the dialog opens with empty stream info.
                    if (item.type.isLive()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrackItem = item;
                            final StreamInfoTask.ResultListener callback = new PlaybackListener(this, item);
                            final StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        }
                        else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    }
                    else {
                        pendingTrackItem = item;
                        final TrackInfoCallback callback = new TrackInfoLoadedCallback(this, item);
                        // Assets are opened relative to the playlist folder: folder "audio" and
                        // uri "a.mp3" give "audio/a.mp3", while a null or empty folder uses the
                        // uri alone.
                        if (item.isAsset()) {
                            final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                            trackInfoTask = assetInfoTask;
                            try {
                                final String filename = item.uri;
                                final String path = (currentPlaylist != null) ? currentPlaylist.folder : null;
                                final String assetPath = ((path != null) && !"".equals(path)) ? path + "/" + filename : filename;
                                final AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                            }
                            catch (IOException e) {
                                // If the asset cannot be opened, the lookup is abandoned and the
                                // basic info is shown through a posted runnable.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new ShowTrackInfoRunnable(this, item));
                                }
                            }
                        }
                        else {
                            // Any non-asset track goes to RemoteInfoTask with the item's uri.
                            final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                            trackInfoTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    if (handler != null) {
                        handler.post(new ShowTrackInfoErrorRunnable(this));
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Clears the lookup state at once and posts the dialog work to the main thread. Without stream
     * info, or with the shared empty instance compared by reference, only the item title appears;
     * otherwise the song title follows after a blank line and the stream section lists status,
     * listeners, peak, maximum and bitrate.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String infoHeader = "";
                    removeDialog(CMD_GET_AUDIO_INFO);
                    if ((shoutcastInfo == null) || (shoutcastInfo == ShoutcastInfo.empty())) {
                        trackInfoTitle = item.title;
                        infoHeader = "";
                    }
                    else {
                        final String newline = System.getProperty("line.separator");
                        trackInfoTitle = (shoutcastInfo.getSongTitle().length() > 0)
                                ? item.title + newline + newline + shoutcastInfo.getSongTitle()
                                : item.title;
                        // Any non-zero status counts as online.
                        infoHeader = getString((shoutcastInfo.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                                getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    }
                    // Album, artist and year are blanked because this path has only the playlist
                    // item and the stream info to go on.
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = infoHeader;
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Shoutcastradio_1608835665_99f8d9f77b.this.showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the max age is passed along
     * unchanged.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        final Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, this, Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    private void savePlaylist() {
        final Intent intent = new Intent(ACTION_PLAYLIST_SAVE, null, this, Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        // The manager reads the playlist from its static slot, so it must be set before the
        // service is started.
        Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION, e.g. for an empty list, is stored as row 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            // getPreferences is private to this activity class; restoreListPosition reads
            // listIndex back from the same file.
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // Reconciles the rows' cache states with the cached files and the player, in the background.
    private void syncCache() {
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        cacheTask = new CacheSyncTask();
        // The activity must be set before execute, because doInBackground reads it at once.
        cacheTask.activity = this;
        cacheTask.execute();
    }

    private void restoreListPosition() {
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Without a saved row the list scrolls to the top.
            final int itemPos = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(itemPos);
            }
        }
    }

    private void showProgressAction() {
        // The options menu may not exist yet; then the request is kept in startProgressWhenReady
        // until onCreateOptionsMenu replays it.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    private void hideProgressAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        // The flag is cleared either way, so a deferred request that was never shown is dropped
        // too.
        startProgressWhenReady = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        // The binding is requested only once until onStop releases it, and the start intent
        // carries the player type.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_ID);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!audioCacheBound) {
            audioCacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once and removed again in onStop, so null means
        // not registered.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(BROADCAST_STATE_CHANGED);
            intentFilter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(BROADCAST_POSITION_CHANGED);
            intentFilter.addAction(BROADCAST_TRACK_CHANGED);
            intentFilter.addAction(BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(BROADCAST_RINGTONE_SET);
            intentFilter.addAction(BROADCAST_RINGTONE_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            intentFilter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intentFilter.addAction(BROADCAST_PLAYLIST_SAVED);
            intentFilter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            intentFilter.addAction(BROADCAST_PLAYLIST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // audioService survives onStop, so this refreshes the controls from the last known service
        // right away, before the new connection arrives.
        syncPlaybackState();
    }

    private void syncPlaybackState() {
        // Does nothing unless the service plays this playlist.
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasTrack()) {
                    // The title is taken from the service only while trackTitleView is null, that
                    // is after onStop or playTrack cleared it.
                    if (trackTitleView == null) {
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText("0:00");
                    }
                    final boolean loading = audioService.isPlaying();
                    if (loading && (currentTimeView != null)) {
                        // Removing first keeps a single update chain when this runs several times
                        // in a row.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    Shoutcastradio_1608835665_99f8d9f77b.this.setTimeText("0:00");
                }
                final boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved when the screen goes out of view, unless the manager is
        // already saving or expanding.
        if (playlistExpandable) {
            if (!Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // bindRequested also covers a binding whose connection has not arrived yet.
        if (serviceBound || bindRequested)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // progressUpdater may sit on either view's queue, so both are cleared, and the time is
        // left visible once blinking stops.
        if (progressHider != null) {
            progressHider.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
            currentTimeView.setVisibility(View.VISIBLE);
        }
        if (seekBar != null) {
            seekBar.removeCallbacks(progressUpdater);
        }
        // Cleared so the next start looks these views up again and rewrites the title.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Back from the background, ads refresh and an expandable playlist follows the manager's
        // status: EXPANDED expands again, SAVED reloads with a one-day max age, and any other
        // status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }


    @Override
    public void onDestroy() {
        // The running lookup is cancelled and the service reference dropped before the base class
        // tears down.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The scroll offset is read and saved only while the info dialog shows; otherwise it is
        // not written.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackItem);
        }
        savedInstanceState.putString(KEY_LAST_BAD7_HTML, lastBadHtml);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share stays as an always-shown action with its icon. Refresh stays only with
        // needRefreshAction, and a deferred progress request is replayed now that the item exists.
        if (showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Returns the base class's result for the filled menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items leave handled false after changing the mode, so the base class
                // receives them as well.
                handled = false;
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                handled = false;
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                handled = false;
                // Repeat choices count as handled only when a playlist exists.
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                handled = false;
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                handled = false;
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.share:
                String nowPlayingText = "";
                // Share text prefers the service's current track, whichever playlist it comes
                // from, framed by listening_to unless it is empty or no_track, with the uri of a
                // remote track added. Otherwise the playlist's current item goes through
                // getNowPlayingText, and with no text at all the app name is used.
                if ((audioService != null) && audioService.hasTrack()) {
                    final String statusTitle = audioService.getNowPlayingText();
                    if ((statusTitle != null) && (statusTitle.length() > 0) && !statusTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, statusTitle);
                    }
                    final AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if ((nowPlayingItem != null) && nowPlayingItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += nowPlayingItem.uri;
                    }
                }
                else if ((currentPlaylist != null) && (currentPlaylist.getCurrentIndex() != -1)) {
                    nowPlayingText = getNowPlayingText(currentPlaylist.getCurrentItem());
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                handled = true;
                // Refresh stores the scroll row and then starts a new expansion.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608835665_99f8d9f77b_activity_title);
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            default:
                handled = false;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position set in onCreateTrackContextMenu; -1 goes straight to
        // the base class.
        final int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    // Sound entries need write-settings access first. E.g. on API 23+ without it,
                    // requestWriteSettings(1, position) opens the settings screen,
                    // onActivityResult calls setAsSound(1, position), and after the storage grant
                    // applySound sets a ringtone.
                    if (canSetRingtone) {
                        if (canWriteSettings()) {
                            setAsSound(1, position);
                        }
                        else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (canSetNotification) {
                        if (canWriteSettings()) {
                            setAsSound(2, position);
                        }
                        else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (canSetAlarm) {
                        if (canWriteSettings()) {
                            setAsSound(3, position);
                        }
                        else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;
                case MENU_GROUP_SHARE:
                    // Share uses the track's own text or, if that is empty, the app-name fallback;
                    // a missing playlist or item shows a toast instead.
                    if (canShareTrack) {
                        Intent intent = null;
                        if (currentPlaylist != null) {
                            final AudioItem track = currentPlaylist.getItem(position);
                            if (track != null) {
                                String nowPlayingText = getNowPlayingText(track);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case MENU_GROUP_PLAY:
                case MENU_GROUP_PLAY_TRACK:
                    playTrack(position);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608835665_99f8d9f77b_activity_title);
                    break;
                case MENU_GROUP_PAUSE:
                    // Pause and stop act only when the service plays this playlist and the
                    // position is its current track.
                    if ((audioService != null) && (currentPlaylist != null)) {
                        boolean isPlaying = currentPlaylist.matches(audioService.getPlaylist());
                        isPlaying = isPlaying && currentPlaylist.isCurrentIndex(position);
                        if (isPlaying) {
                            audioService.playerType = PLAYER_TYPE_ID;
                            audioService.setAutoPlay(false);
                            final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case MENU_GROUP_STOP:
                    if ((audioService != null) && (currentPlaylist != null)) {
                        boolean isPlaying = currentPlaylist.matches(audioService.getPlaylist());
                        isPlaying = isPlaying && currentPlaylist.isCurrentIndex(position);
                        if (isPlaying) {
                            audioService.playerType = PLAYER_TYPE_ID;
                            audioService.setAutoPlay(false);
                            final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case MENU_GROUP_INFO:
                    // The track is stored as pending before showDialog, since onPrepareDialog
                    // starts the lookup from it.
                    if (currentPlaylist != null) {
                        final AudioItem track = currentPlaylist.getItem(position);
                        if (track != null) {
                            pendingTrackItem = track;
                            showDialog(CMD_GET_AUDIO_INFO);
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD_AND_PLAY:
                    // Only downloadable, non-live tracks are queued. The play-after-download
                    // intent carries index, player type, playlist id, manager prefix, optional
                    // title and a PendingIntent that reloads the playlist. Extras do not count
                    // toward PendingIntent identity, so each one gets a fresh RequestCodes value;
                    // otherwise a request for another track would reuse the earlier one.
                    if (currentPlaylist != null) {
                        final AudioItem track = currentPlaylist.getItem(position);
                        if ((track != null) && track.isDownloadable() && (!track.type.isLive())) {
                            final int requestCode = RequestCodes.next();
                            final Playlist playlist = currentPlaylist;
                            final String playTitle = track.title;
                            // Create a pending intent to play when downloaded
                            final Intent service = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                            service.putExtra(EXTRA_TRACK_INDEX, position);
                            service.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_ID);
                            if (playlist != null) {
                                service.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
                            }
                            service.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.getPrefix());
                            if ((playTitle != null) && !playTitle.isEmpty()) {
                                service.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", playTitle);
                            }
                            // Create a pending intent to load playlist when service receives intent
                            final Intent load = Shoutcastradio_1608835665_99f8d9f77b_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            final PendingIntent loadIntent = PendingIntent.getService(this, RequestCodes.next(), load, 0);
                            service.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", loadIntent);
                            final PendingIntent playIntent = PendingIntent.getService(this, requestCode, service, 0);
                            if (playIntent != null) {
                                // A bound cache service queues the download directly; otherwise
                                // the same request goes out as a DOWNLOAD intent with autoplay on.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(track.uri, false, true, playIntent);
                                }
                                else {
                                    final Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                    cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getString(R.string.Shoutcastradio_1608835665_99f8d9f77b_activity_title);
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD:
                    if (currentPlaylist != null) {
                        final AudioItem track = currentPlaylist.getItem(position);
                        if ((track != null) && track.isDownloadable() && (!track.type.isLive())) {
                            // A plain download takes the same two routes without autoplay.
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri);
                            }
                            else {
                                final Intent service = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                service.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                startService(service);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if ((currentPlaylist != null) && (audioCacheService != null)) {
                        final AudioItem track = currentPlaylist.getItem(position);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.uri);
                        }
                    }
                    break;
                case MENU_GROUP_DELETE_DOWNLOAD:
                    if (currentPlaylist != null) {
                        final AudioItem track = currentPlaylist.getItem(position);
                        if (track != null) {
                            // Deletion goes to the bound service, or through a DELETE intent when
                            // it is unbound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(track.uri);
                            }
                            else {
                                final Intent service = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                startService(service);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_REMOVE_DOWNLOAD:
                    // For the service's current track the playback position is reset too; either
                    // way the cache progress goes to 0 and the rows redraw. Without a cache
                    // service, for any other track, it leaves before the redraw.
                    if ((audioService != null) && (currentPlaylist != null)) {
                        boolean isPlaying = currentPlaylist.matches(audioService.getPlaylist());
                        isPlaying = isPlaying && currentPlaylist.isCurrentIndex(position);
                        if (isPlaying) {
                            audioService.playerType = PLAYER_TYPE_ID;
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                        }
                        else {
                            break;
                        }
                        final RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the base class; known ones return true.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
