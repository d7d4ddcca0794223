/*
 * Screen that lists a playlist of audio tracks and streams, drives playback through a bound
 * AudioService, and keeps each row's cache state in step through a bound AudioCacheService. In
 * onCreate the playlist is either built at once from resource arrays or requested from the
 * playlist manager service. The manager's PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast later
 * installs it, hands it to the service through syncServicePlaylist and refills the list through
 * updateListAdapter. onStart binds both services and registers three local broadcast receivers,
 * and onStop unbinds and unregisters them, so the bound flags reset on every stop. Service
 * broadcasts drive the play and pause buttons, elapsed time, title text and blinking time view,
 * while the row context menu starts track info dialogs, permission-gated set-as requests, sharing
 * and cache actions.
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

public class Shoutcastradio_1608835918_fbf2c5f1b0
extends AndromoActivity
implements View.OnClickListener,
PlaylistAdapter.TrackClickListener,
PlaylistAdapter.TrackMenuListener
{
    
    private static boolean firstLaunch = true;
    
    /**
     * Static, so one checker serves every instance of this screen; checkAccess asks it about this
     * activity with the key "none".
     */
    private static AccessChecker accessChecker = new AccessChecker();
    
    /**
     * Names the preferences file that getAudioPreferences opens for the shuffle and repeat modes.
     * List position and player state go instead to getPreferences, the file private to this
     * activity class, so the two groups of keys live in separate files.
     */
    private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910.AudioActivity";
    
    /**
     * Key for the first fully visible row; saveListPosition writes it and restoreListPosition
     * scrolls back to it, defaulting to row 0 when it was never stored.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    
    /**
     * Written by saveListPosition beside the list index: the enum name of the playlist's playback
     * state and, under CURRENT_TRACK_KEY, its current index.
     */
    private static final String PLAYER_STATE_KEY = "playerState";
    
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    
    /**
     * The two mode keys store enum names, such as SHUFFLE or ONE_TRACK, written with commit by
     * setShuffleMode and setRepeatMode.
     */
    private static final String PLAYLIST_PREFERENCES_MODE = "PLAYLIST_MODE";
    
    private static final String PLAYLIST_PREFERENCES_REPEAT = "REPEAT_MODE";
    
    /**
     * One file name serves the manager's LOAD, SAVE and EXPAND requests and the reload intent
     * attached to download-and-play, so all of them refer to the same saved playlist file.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608835918_fbf2c5f1b0_playlist.json";
    
    /**
     * This key and the ones down to NOW_PLAYING_TEXT are Bundle keys: onSaveInstanceState writes
     * each one and onCreate reads them back when the activity is recreated with saved state.
     */
    private static final String SHOW_TRACK_INFO = "ShowingTrackInfo";
    
    private static final String LAST_BAD_7HTML = "LastBad7Html";
    
    /**
     * Holds pendingItem as a Parcelable, written only while a track info fetch is running. When
     * onCreate finds it, the info counts as pending and an expandable playlist is reloaded with a
     * max age of 0 instead of one day.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    
    /**
     * Written only while the info dialog is open with its scroll view present; otherwise onCreate
     * reads the default 0.
     */
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    
    /**
     * Carries startRefreshWhenReady, so a refresh spinner asked for before the menu existed still
     * starts after recreation.
     */
    private static final String REFRESH_START_PENDING = "StartProgressWhenActionReady";
    
    private static final String REFRESH_ACTION_ENABLED = "NeedRefreshAction";
    
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    private static final String NOW_PLAYING_TEXT = "StatusText";
    
    /**
     * Last background colour applied to the music controls row; applyColors leaves it unchanged
     * when passed -1.
     */
    private int backgroundColor;
    
    /**
     * Text last passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation and compared with the no_track string when playback stops or the now
     * playing text changes.
     */
    private String statusText;
    
    /**
     * Set from the binder in onServiceConnected. Unbinding in onStop leaves it in place and only
     * onDestroy clears it, so the null checks across the class guard the time before the first
     * connection.
     */
    private AudioService audioService;
    
    /**
     * Each of the three receivers is created and registered in onStart only while null, and onStop
     * unregisters it and sets it back to null, so every start registers a fresh instance.
     */
    private AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Set from the result of bindService in onStart, so a failed bind is neither treated as bound
     * nor unbound later; it is also set true on connect and false on disconnect or stop.
     */
    private boolean cacheBound;
    
    private AudioCacheService audioCacheService;
    
    private SetRingtoneReceiver ringtoneReceiver;
    
    private PlaylistManagerReceiver playlistReceiver;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * At most one sync task is kept: syncCache cancels the previous one before starting another,
     * and onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    
    /**
     * Content view of the track info dialog, inflated in onCreateDialog(2) and filled by
     * onPrepareDialog from the trackInfo fields.
     */
    private View trackInfoView;
    
    /**
     * Vertical scroll of the info dialog. showTrackInfo resets it to 0 for new info,
     * onSaveInstanceState reads it from the scroll view, and onPrepareDialog scrolls back to it
     * after layout.
     */
    int trackInfoScrollY;
    
    /**
     * The six trackInfo strings are the dialog's sections, filled by setTrackInfo and kept across
     * recreation; a null or empty one hides its section, and an empty title shows
     * track_has_no_title.
     */
    String trackInfoTitle;
    
    String trackInfoAlbum;
    
    String trackInfoArtist;
    
    String trackInfoYear;
    
    String trackInfoShoutcast;
    
    String trackInfoDescription;
    
    /**
     * Item whose info is being fetched. It is set before showDialog(3) and cleared by
     * showTrackInfo, by cancelling the progress dialog, and in onDestroy.
     */
    AudioItem pendingItem;
    
    /**
     * Background task fetching info for pendingItem; cancelled with interruption when the progress
     * dialog is cancelled or the activity is destroyed.
     */
    TrackInfoTask pendingTask;
    
    /**
     * Uri of the last stream whose info fetch reported error code -1 or -3. isNewBadPage compares
     * against it so the same uri is not fetched again, and it survives recreation through
     * LAST_BAD_7HTML.
     */
    volatile String lastBadPage;
    
    /**
     * True when Playlist.isExpandable says the track resources go through the playlist manager. It
     * chooses loading over building in onCreate, and gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    
    /**
     * When set, the first track starts as soon as both the service and the playlist are ready.
     * onServiceConnected and updateListAdapter each consume and clear it.
     */
    private boolean playPending;
    
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    
    protected RecyclerView recycler;
    
    protected LinearLayoutManager layoutManager;
    
    /**
     * Refresh action item; null until onCreateOptionsMenu keeps it, and null whenever
     * needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Records a spinner request made while refreshMenuItem was null; onCreateOptionsMenu starts
     * the spinner once the item exists.
     */
    private boolean startRefreshWhenReady;
    
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it together with
     * playlistExpandable.
     */
    private boolean needRefreshAction;
    
    /**
     * True while the info dialog is to be shown. The dialog's OK button and cancel clear it, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    
    /**
     * This screen's playlist. After onServiceConnected finds a matching playlist in the service,
     * it is replaced by the service's instance, so index and mode changes on one are seen through
     * the other.
     */
    private Playlist playlist;
    
    /**
     * Dropped when the cache service disconnects.
     */
    private CacheSession cacheSession;
    
    /**
     * The seek bar and the view fields below are looked up lazily with findViewById and stay null
     * when the layout lacks them; onStop drops seekBar and trackTitleView so they are looked up
     * again.
     */
    private SeekBar seekBar;
    
    private TextView currentTimeView;
    
    private TextView trackTitleView;
    
    private ImageButton playButton;
    
    private ImageButton pauseButton;
    
    private ImageButton stopButton;
    
    /**
     * -1 until onCreate fills it from ThemeHelper.getThemeId; used to get the app name for share
     * text when there is no track text.
     */
    int themeColor = -1;
    
    /**
     * With pendingTrackIndex, remembers which set-as request waits on a permission step: 1
     * ringtone, 2 notification, 3 alarm, as mapped in requestStorageAndSet. -1 in either means
     * nothing is pending.
     */
    private int pendingRequestCode = -1;
    
    private int pendingTrackIndex = -1;
    
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Reused Toast, created on first use by showToast.
     */
    private Toast toast = null;
    
    /**
     * Default tint for the controls until applyThemeColors replaces it with the theme's or the
     * given colour.
     */
    private int foregroundColor = 0xdfffffff;
    
    private int highlightColor = 0xdfffffff;
    
    /**
     * serviceBound is true only between onServiceConnected and a disconnect or stop. bindRequested
     * covers the gap after bindService returns, so onStart and playTrack do not bind twice, and
     * onStop unbinds when either is set.
     */
    private boolean serviceBound = false;
    
    private boolean bindRequested = false;
    
    /**
     * Each of these flags gates both adding its context menu entry and acting on the chosen entry
     * in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    
    private boolean notificationAllowed = false;
    
    private boolean alarmAllowed = false;
    
    private boolean shareAllowed = true;
    
    /**
     * Keeps the share item in the action bar; when false the item is removed from the menu.
     */
    private boolean showShareAction = true;
    
    /**
     * Visibility the next blink tick applies to the time view; flipped on every tick.
     */
    private boolean titleBlinkVisible = false;
    
    /**
     * Created with the activity; dialog changes from fetch callbacks are posted here so they run
     * on this handler's thread after the current callback returns.
     */
    private final Handler handler = new Handler();
    
    /**
     * Rotation of the default display, read once in onCreate; stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;
    
    /**
     * Track index from the AutoPlayTrack intent extra, read only when the activity is created
     * without saved state. -1 means none, and it is reset to -1 after its one use.
     */
    private int autoPlayTrack = -1;
    
    /**
     * Connection to AudioService. On connect it reconciles the service's playlist with this one
     * and may start a track; on disconnect only serviceBound drops.
     */
    private ServiceConnection audioConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder exposes the service through serviceRef; the null checks below allow for
            // get returning null.
            Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService = (AudioService)((ServiceBinder)iBinder).serviceRef.get();
            Shoutcastradio_1608835918_fbf2c5f1b0.this.serviceBound = true;
            // Refreshing before the playlists are reconciled compares the service against this
            // screen's own playlist as it was loaded.
            Shoutcastradio_1608835918_fbf2c5f1b0.this.refreshPlaybackState();
            // A service already paused on this playlist starts the blinking time view, the same as
            // a Paused broadcast would.
            if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService != null && Shoutcastradio_1608835918_fbf2c5f1b0.this.isCurrentPlaylistPlaying() && Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1608835918_fbf2c5f1b0.this.startBlinking();
            }
            if (Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist != null && Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService != null) {
                Playlist servicePlaylist = Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // On a match the service's instance replaces this screen's, so both hold one
                    // object with the service's current index and state, and the adapter is
                    // pointed at it to show that state.
                    if (Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist.matches(servicePlaylist)) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist = servicePlaylist;
                        // Player type 3 is set, and autoplay turned off, each time this screen
                        // hands the service a playlist or adopts its playlist.
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.playerType = 3;
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter)Shoutcastradio_1608835918_fbf2c5f1b0.this.recycler.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // A missing or empty service playlist is replaced by this screen's own, which
                    // makes it the service's current playlist.
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.setPlaylist(Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.playerType = 3;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.setAutoPlay(false);
                }
                // A track from the AutoPlayTrack extra takes precedence over playPending. Both
                // flags are cleared after use so a later reconnect does not start playback a
                // second time. As in updateListAdapter, the track starts only when the service is
                // stopped, or paused on another playlist.
                if (Shoutcastradio_1608835918_fbf2c5f1b0.this.autoPlayTrack >= 0) {
                    boolean samePlaylist = Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist.matches(Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPlaylist());
                    if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.isStopped() || Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.isPaused() && !samePlaylist) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.playTrack(Shoutcastradio_1608835918_fbf2c5f1b0.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.autoPlayTrack = -1;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playPending = false;
                    return;
                }
                // playPending starts from track 0 and is cleared so a later reconnect does not
                // start it again.
                if (Shoutcastradio_1608835918_fbf2c5f1b0.this.playPending) {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playTrack(0);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // audioService is kept; only serviceBound drops, and onStop still unbinds when
            // bindRequested remains set.
            Shoutcastradio_1608835918_fbf2c5f1b0.this.serviceBound = false;
        }
    };
    
    /**
     * Connection to AudioCacheService; the connect callback prepares the cache file and then
     * reconciles the rows, and the disconnect callback drops the binding state.
     */
    private ServiceConnection cacheConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Shoutcastradio_1608835918_fbf2c5f1b0.this.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceRef.get();
            Shoutcastradio_1608835918_fbf2c5f1b0.this.cacheBound = true;
            // Order matters on connect: switchFile names the shared cache file,
            // mergeAndDeleteCache is then given this screen's own cache file, and syncCache runs
            // last so row states are computed after both calls.
            Shoutcastradio_1608835918_fbf2c5f1b0.this.audioCacheService.switchFile("audio_cache.dat");
            Shoutcastradio_1608835918_fbf2c5f1b0.this.audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835918_fbf2c5f1b0_cache.dat");
            Shoutcastradio_1608835918_fbf2c5f1b0.this.syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Shoutcastradio_1608835918_fbf2c5f1b0.this.cacheBound = false;
            // With cacheBound false, the next onStart binds again.
            Shoutcastradio_1608835918_fbf2c5f1b0.this.cacheSession = null;
        }
    };
    
    // Toggles the elapsed time view on and off while playback is paused.
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable(){

        @Override
        public final void run() {
            if (Shoutcastradio_1608835918_fbf2c5f1b0.this.currentTimeView != null) {
                // INVISIBLE keeps the view's space, so the
                // controls row does not shift while blinking.
                Shoutcastradio_1608835918_fbf2c5f1b0.this.currentTimeView.setVisibility(Shoutcastradio_1608835918_fbf2c5f1b0.this.titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                // Flipped after applying, so ticks alternate: from the initial false the first
                // tick hides the view and the next shows it.
                Shoutcastradio_1608835918_fbf2c5f1b0.this.titleBlinkVisible = !Shoutcastradio_1608835918_fbf2c5f1b0.this.titleBlinkVisible;
            }
        }
    });
    
    /**
     * Tick that copies the service position into the seek bar and time text once a second. It
     * posts itself again only while the service reports playing, so after a pause or stop it ends
     * on its own and must be posted again to resume.
     */
    private Runnable progressUpdater = new Runnable(){

        @Override
        public final void run() {
            if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService != null) {
                if (Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar != null) {
                    int position = Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPosition();
                    // -1 means the service has no position; the text then shows 0:00.
                    if (position != -1) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar.setProgress(position);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.setTimeText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar.setProgress(position);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.setTimeText("0:00");
                    }
                    // With a seek bar the next tick is posted on it; without one it is posted on
                    // the time view below.
                    if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.isPlaying()) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar.postDelayed(Shoutcastradio_1608835918_fbf2c5f1b0.this.progressUpdater, 1000L);
                    }
                    return;
                }
                int position = Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.setTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.isPlaying()) {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.currentTimeView.postDelayed(Shoutcastradio_1608835918_fbf2c5f1b0.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * True whenever the service holds a playlist that matches this one, playing or not; callers
     * that need the playing state ask isPlaying separately.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Copies the service's state into the title, time text and buttons, and restarts the
     * once-a-second tick while playing. Does nothing while the service holds another screen's
     * playlist.
     */
    private void refreshPlaybackState() {
        if (this.audioService != null && this.isCurrentPlaylistPlaying()) {
            if (this.audioService.hasTrack()) {
                // The title is reloaded only when trackTitleView is null, which playTrack and
                // onStop use to mark it stale.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                this.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // Removing first keeps repeated refreshes from starting several tick chains
                    // that would each repost themselves.
                    this.currentTimeView.removeCallbacks(this.progressUpdater);
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static setCurrentPlaylist, set before
     * startService; the intent carries only the action and the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Details follow the title in parentheses, joined by ", ". For example: title "Song", artist
     * "A", year "1999" gives "Song (A, 1999)", and title "Song" with album "B" gives "Song (B)".
     * With no title the uri is used. A non-empty result is wrapped in the listening_to string;
     * otherwise "" is returned.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        String withArtist = details + artist;
                        details = hasAlbum ? withArtist + ", " + album : withArtist;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // Remote items also get their uri after a space, e.g. title "Song (A)" and uri u
                // give "Song (A) u"; local items show the title alone.
                text = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        // The listening_to format wraps the text; an empty text returns "" so callers can fall
        // back, as both share paths do with the app name.
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
    }

    /**
     * maxAgeMillis goes through to the manager's LOAD request; onCreate and onRestart pass
     * 86400000 ms, one day, and onCreate passes 0 when track info was showing or being fetched.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Ends a fetch by clearing pendingTask and pendingItem at once, then, on the handler's thread,
     * removes progress dialog 3, stores the texts, resets the scroll to 0 and shows info dialog 2,
     * whose onPrepareDialog fills the views.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo, final TrackInfo tags) {
        // Cleared before the post so onSaveInstanceState no longer saves the item as pending.
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable(){

                @Override
                public final void run() {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.removeDialog(3);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.setTrackInfo(audioItem, shoutcastInfo, tags);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.showingTrackInfo = true;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.showDialog(2);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.isNewBadPage(audioItem.uri);
                }
            });
        }
    }

    /**
     * Only the shared ShoutcastInfo.empty() instance counts as no info, since the comparison is by
     * reference. With a song title the dialog title becomes the item title, a blank line, then the
     * song title, e.g. "Station", "", "Song". Artist, album and year come from the file's tags;
     * without tags they are blanked, so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo, TrackInfo tags) {
        String shoutcastText;
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            this.trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? audioItem.title + separator + separator + shoutcastInfo.getSongTitle() : audioItem.title;
            // Five lines joined by the line separator with none at the end: online or offline by
            // whether status is nonzero, current and unique listeners, peak, maximum and bitrate.
            shoutcastText = new StringBuilder()
                    .append(this.getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(this.getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners)).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners)).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners)).append(separator)
                    .append(this.getString(R.string.metadata_bitrate, shoutcastInfo.bitrate)).toString();
        } else {
            this.trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = tags != null ? tags.artist : "";
        this.trackInfoAlbum = tags != null ? tags.album : "";
        this.trackInfoYear = tags != null ? tags.year : "";
        // The description comes from the playlist item itself, so it shows even when the fetch
        // found nothing.
        this.trackInfoDescription = audioItem.description;
    }

    /**
     * Writes the mode into both this playlist and the service's, which may be one object, stores
     * its enum name under PLAYLIST_MODE, and toasts only a non-empty message, so menu callers pass
     * null to stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_PREFERENCES_MODE, shuffleMode.name());
                // commit writes synchronously before returning.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Same pattern as setShuffleMode, except the service is updated through its setRepeatMode
     * while the playlist's field is set directly.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_PREFERENCES_REPEAT, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Both buttons share one listener that switches on which; dismissing with back reaches only
     * the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Pause shows only while playing with this playlist in the service. Otherwise play shows.
     * Exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Narrowed so a service playing another screen's playlist still shows play here.
        playing = playing && this.isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False with no cache service or an empty path. The path is mapped through getFilePath
     * before the existence check.
     */
    private boolean isCachedFilePresent(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0 && new File(this.audioCacheService.getFilePath(path)).exists();
    }

    /**
     * True for any non-null uri other than lastBadPage; while lastBadPage is null every non-null
     * uri counts as new, and a null uri never does.
     */
    private boolean isNewBadPage(String uri) {
        return uri != null && !uri.equals(this.lastBadPage);
    }

    /**
     * Second permission step for set-as requests. The code and track are stored first because the
     * system dialog answers later in onRequestPermissionsResult, which reads pendingTrackIndex.
     * When storage is already granted the track is set at once and the pending fields are cleared.
     */
    private void requestStorageAndSet(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the explanation dialog comes first and the system request
            // is made only from its positive button, using the stored pendingRequestCode.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button goes on to the system permission request, and
                        // every other button clears the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingRequestCode = -1;
                                Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1608835918_fbf2c5f1b0.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingRequestCode);
                                return;
                            }
                            default: {
                                Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingRequestCode = -1;
                                Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // The request code is one of 1 to 3, so onRequestPermissionsResult can map it back to
            // the ringtone type.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Codes map to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm; any other code
        // does nothing but still clears the pending fields below.
        switch (requestCode) {
            case 1: {
                this.setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setTrackAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default: {
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    // Points the service at the loaded playlist, keeping the current track and player state.
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Without a service or a loaded playlist nothing changes.
        if (this.audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds this screen's playlist the loaded index is kept
                // as is; only the state and the playlist itself are handed over below.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    // A service playlist belonging to some other list is left alone.
                    if (!servicePlaylist.matches(loadedPlaylist)) {
                        return;
                    }
                    // The service's current index is used only while it still points at the
                    // service's current item; otherwise the item is searched in the loaded list
                    // with indexOf, then by uri. For example, an item at index 4 in the old list
                    // and index 2 in the loaded one sets index 2.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves the loaded list's own current index.
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied into the loaded playlist before it
                // replaces the old one.
                loadedPlaylist.playbackState = this.audioService.getState();
            }
            // Reached also when the service had no playlist, in which case the loaded one is
            // installed without any index matching.
            this.audioService.setPlaylist(loadedPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                // Created empty once; setText then changes the message, so a quick second call
                // replaces the text instead of queueing another toast.
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * -1 means take the primary colour of the toolbar_theme attribute; when that attribute is
     * missing, foregroundColor keeps its current value. The highlight is the theme's accent,
     * falling back to the foreground, and the foreground tints the play, pause and stop icons and
     * the title and time texts.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeResource = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResource != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResource));
                this.foregroundColor = color;
            }
        } else {
            this.foregroundColor = color;
        }
        this.highlightColor = this.foregroundColor;
        int themeResource = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeResource != 0) {
            this.highlightColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResource), this.foregroundColor);
        }
        ImageView playView = (ImageView)this.findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps the icon's shape and replaces its colour with the tint.
            playView.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView)this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView)this.findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.foregroundColor);
        }
        TextView timeView = (TextView)this.findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.foregroundColor);
        }
        ImageView stopView = (ImageView)this.findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * First permission step for set-as when canWriteSettings is false. Its confirm dialog opens
     * the system write settings screen for this package with request code 50, and onActivityResult
     * resumes from there with the stored code and track.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingRequestCode = -1;
                Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTrackIndex = -1;
            }
        });
    }

    private void setTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Sets the playlist's current index even without a service; then, only if the adapter has a
     * row at index and the service exists, hands over the playlist and sends the service's play
     * action with TRACK_INDEX.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)this.recycler.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Nulling trackTitleView makes refreshPlaybackState reload the title text from the
            // service.
            this.trackTitleView = null;
            // When not yet bound, the same play intent is used to bind; onServiceConnected then
            // refreshes the screen.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
                return;
            }
            this.refreshPlaybackState();
        }
    }

    /**
     * Checks run in this order: storage mounted, playlist present, valid index, not a live stream,
     * then phone service for ringtones only. Each failure shows its own long toast. The type is
     * passed through unchanged to SetRingtoneService.
     */
    private void setTrackAs(int index, int type) {
        if (Shoutcastradio_1608835918_fbf2c5f1b0.isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!this.hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The item, the playlist's folder and the type go to SetRingtoneService; its
                    // RINGTONE_SET or ERROR broadcast comes back to SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * statusText is updated even when the view is missing, so the text is still saved and
     * restored.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts; any other type throws
     * IllegalArgumentException, e.g. "Invalid type: 0".
     */
    private String getRingtoneTypeName(int type) {
        int stringId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE: {
                    stringId = R.string.ringtone;
                    break;
                }
                case RingtoneManager.TYPE_NOTIFICATION: {
                    stringId = R.string.notification_sound;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
                }
            }
        } else {
            stringId = R.string.alarm_sound;
        }
        return this.getString(stringId);
    }

    /**
     * Forces the time view visible, since stopping mid-blink could otherwise leave it hidden.
     */
    private void stopBlinking() {
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns "radio_event".
     */
    private static String getEventPrefix() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The name is fixed, so matches finds the service's playlist across rebuilds.
     * Repeat is always OFF. The manager saves the result itself, and the spinner runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.class);
        // The manager reads the target playlist through its static setCurrentPlaylist, so it is
        // set before startService, with shuffle taken from getPlaylistMode.
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608835918_fbf2c5f1b0/radio_playlist_89";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        // The four resource arrays are passed by id for the manager to read the tracks from.
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Puts the seek bar at 0 and the text at 0:00, looking up the seek bar first if needed.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * Installs the playlist in the list, creating the adapter on first use with this activity as
     * its context and listeners, then scrolls to the saved row and starts a cache sync. With a
     * service present it also consumes autoPlayTrack or playPending.
     */
    private void updateListAdapter() {
        if (this.recycler == null) {
            return;
        }
        if (this.recycler.getAdapter() == null) {
            this.recycler.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608835918_fbf2c5f1b0));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recycler.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        this.syncCache();
        if (this.playlist != null && this.audioService != null) {
            // Same start rule as onServiceConnected: a track starts only if the service is
            // stopped, or paused on another playlist, so a paused session on this list is not
            // restarted.
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.playPending) {
                    return;
                }
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }
            this.playPending = false;
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (this.cacheSyncTask != null) {
            // cancel(true) may interrupt the old task; its loop stops at the next isCancelled
            // check.
            this.cacheSyncTask.cancel(true);
        }
        this.cacheSyncTask = new CacheSyncTask();
        this.cacheSyncTask.activity = this;
        this.cacheSyncTask.execute();
    }

    private SharedPreferences getAudioPreferences() {
        return this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Priority: this playlist's mode, then the service's, then SEQUENTIAL; the stored
     * PLAYLIST_MODE preference is not read here.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void startBlinking() {
        if (this.titleBlinker != null) {
            this.titleBlinker.start();
        }
    }

    /**
     * getPreferences opens the file private to this activity class, the same one saveListPosition
     * writes.
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            int position = sharedPreferences.getInt(LIST_INDEX_KEY, 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Called from onPause and before a refresh. Stores row 0 when no row is fully visible, and the
     * playlist's state and index only when there is a playlist.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_KEY, position);
                    if (this.playlist != null) {
                        editor.putString(PLAYER_STATE_KEY, this.playlist.playbackState.name());
                        editor.putInt(CURRENT_TRACK_KEY, this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so it counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * PHONE_TYPE_NONE means no phone radio. A missing TelephonyManager counts
     * as having one.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise sets
     * startRefreshWhenReady so onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        this.startRefreshWhenReady = pending;
    }

    /**
     * Collapses the action view and clears any pending start, so a menu created later does not
     * start the spinner.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startRefreshWhenReady = false;
    }

    /**
     * Negative positions, such as -1 for a row no longer in the list, are ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        this.playTrack(index);
        Shoutcastradio_1608835918_fbf2c5f1b0.getEventPrefix();
        this.getString(R.string.Shoutcastradio_1608835918_fbf2c5f1b0_activity_title);
    }

    /**
     * A background of -1 keeps the current controls colour; the foreground goes to
     * applyThemeColors, where -1 means the theme colour.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.backgroundColor);
            }
        }
        this.applyThemeColors(foregroundColor);
    }

    /**
     * Builds the row menu. The group id names the action and the item id carries the row position,
     * which onContextItemSelected reads back: 6 info, 1 ringtone, 2 notification sound, 3 alarm, 4
     * share. Info needs a non-null item; ringtone also needs a phone radio.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasPhoneService()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608835918_fbf2c5f1b0_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Request 50 comes back from the write settings screen. The result code is not used:
     * canWriteSettings decides, and on success the storage step continues with the stored request,
     * otherwise the pending fields are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                // Both pending fields must still be set; cancelling the confirm dialog would have
                // cleared them.
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.requestStorageAndSet(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes control taps. Play hands this playlist to the service and plays its current index, or
     * 0 without a playlist. Pause and stop send service actions. Previous and next go to the
     * service while it holds this playlist; otherwise they move this playlist's index and redraw
     * the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    Shoutcastradio_1608835918_fbf2c5f1b0.getEventPrefix();
                    this.getString(R.string.Shoutcastradio_1608835918_fbf2c5f1b0_activity_title);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new mode.
                if (this.getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist the
                // current mode counts as OFF, so the first tap gives ONE_TRACK.
                Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        return;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id is the row position set when the menu was built; -1 goes to the base class. Each
     * group is handled here and returns true even when its checks stop it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int trackIndex = menuItem.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        switch (groupId) {
            // Info: the item is parked in pendingItem and progress dialog 3 is shown;
            // onPrepareDialog then starts the fetch for it.
            case 6: {
                if (this.playlist == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null) return true;
                this.pendingItem = audioItem;
                this.showDialog(3);
                return true;
            }
            // Set-as requests go through write settings first, then storage, and only then
            // setTrackAs.
            case 1: {
                if (!this.ringtoneAllowed) return true;
                if (this.canWriteSettings()) {
                    this.requestStorageAndSet(1, trackIndex);
                    return true;
                }
                this.requestWriteSettingsPermission(1, trackIndex);
                return true;
            }
            case 2: {
                if (!this.notificationAllowed) return true;
                if (this.canWriteSettings()) {
                    this.requestStorageAndSet(2, trackIndex);
                    return true;
                }
                this.requestWriteSettingsPermission(2, trackIndex);
                return true;
            }
            case 3: {
                if (!this.alarmAllowed) return true;
                if (this.canWriteSettings()) {
                    this.requestStorageAndSet(3, trackIndex);
                    return true;
                }
                this.requestWriteSettingsPermission(3, trackIndex);
                return true;
            }
            // Share falls back to the listening_to text with the app name when the item yields no
            // text.
            case 4: {
                if (!this.shareAllowed) return true;
                Intent intent = null;
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String nowPlayingText = this.getNowPlayingText(audioItem);
                        String shareText = nowPlayingText.length() == 0 ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeColor)) : nowPlayingText;
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    this.startActivity(intent);
                }
                return true;
            }
            // Download then play, for downloadable items that are not live. A PendingIntent for
            // the play action carries the track, the playlist id, the manager prefix, the title
            // and a second PendingIntent that reloads the saved playlist. The cache service gets
            // it directly when bound, otherwise through a DOWNLOAD intent with AUTOPLAY set.
            case 11: {
                if (this.playlist == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLive()) return true;
                // Separate request codes keep the two service PendingIntents distinct, since
                // extras do not count when PendingIntents are matched.
                int playRequestCode = RequestCodes.next();
                Playlist currentPlaylist = this.playlist;
                String title = audioItem.title;
                Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                if (currentPlaylist != null) {
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.getPrefix());
                if (title != null && !title.isEmpty()) {
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                }
                Intent loadIntent = Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent service = PendingIntent.getService(this, playRequestCode, intent, 0);
                if (service != null) {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.enqueueDownload(audioItem.uri, false, true, service);
                    } else {
                        Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", service);
                        this.startService(downloadIntent);
                    }
                    Shoutcastradio_1608835918_fbf2c5f1b0.getEventPrefix();
                    this.getString(R.string.Shoutcastradio_1608835918_fbf2c5f1b0_activity_title);
                    return true;
                }
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                return true;
            }
            // Download only: through the bound cache service, or through a DOWNLOAD intent with
            // AUTOPLAY false when unbound.
            case 12: {
                if (this.playlist == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLive()) return true;
                if (this.audioCacheService == null) {
                    Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                    this.startService(intent);
                    return true;
                }
                this.audioCacheService.download(audioItem.uri);
                return true;
            }
            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                return true;
            }
            case 14:
            case 15: {
                this.playTrack(trackIndex);
                Shoutcastradio_1608835918_fbf2c5f1b0.getEventPrefix();
                this.getString(R.string.Shoutcastradio_1608835918_fbf2c5f1b0_activity_title);
                return true;
            }
            // Pause and stop act only on the row the service is currently playing from this
            // playlist.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                return true;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                return true;
            }
            // Rewinds to 0: the service's position too when the row is its current track, and the
            // cached progress whenever the cache service is bound. Rows are redrawn only if
            // something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPosition();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            }
            // Deletes the cached file, directly or through a DELETE intent when unbound.
            case 19: {
                if (this.playlist == null) return true;
                AudioItem audioItem = this.playlist.getItem(trackIndex);
                if (audioItem == null) return true;
                if (this.audioCacheService == null) {
                    Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                    this.startService(intent);
                    return true;
                }
                this.audioCacheService.deleteCachedFile(audioItem.uri);
                return true;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
    }

    /**
     * Builds the screen: inflates the controls, wires the buttons and list, restores saved fields,
     * reads the autoplay extra, and then gets the playlist by loading it, building it, or waiting
     * on a manager already at work.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608835918_fbf2c5f1b0_activity_title);
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated layout's own id. If inflation yields
            // nothing, the stub is hidden.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recycler = (RecyclerView)this.findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size.
        this.recycler.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recycler.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = ThemeHelper.getThemeId(this);
        }
        boolean trackInfoPending;
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean(SHOW_TRACK_INFO);
            this.showingTrackInfo = trackInfoPending;
            this.lastBadPage = bundle.getString(LAST_BAD_7HTML);
            this.pendingItem = (AudioItem)bundle.getParcelable(GETTING_TRACK_INFO);
            // A fetch that was running when the activity went away counts as pending, so the load
            // below gets a max age of 0.
            if (this.pendingItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString(TRACK_INFO_TITLE);
            this.trackInfoAlbum = bundle.getString(TRACK_INFO_ALBUM);
            this.trackInfoArtist = bundle.getString(TRACK_INFO_ARTIST);
            this.trackInfoYear = bundle.getString(TRACK_INFO_YEAR);
            this.trackInfoShoutcast = bundle.getString(TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = bundle.getString(TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = bundle.getInt(TRACK_INFO_SCROLLY, 0);
            this.statusText = bundle.getString(NOW_PLAYING_TEXT);
            if (this.statusText != null) {
                // The title view is filled at once so the restored text shows before the service
                // connects.
                this.setTrackTitle(this.statusText);
            }
            this.startRefreshWhenReady = bundle.getBoolean(REFRESH_START_PENDING);
            this.needRefreshAction = bundle.getBoolean(REFRESH_ACTION_ENABLED);
            this.playlistExpandable = bundle.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        Intent intent = this.getIntent();
        if (intent != null && bundle == null) {
            // Read only without saved state, so recreation, such as after a rotation, does not
            // autoplay again. The fromNotification extra is read but not stored.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Cleared here; onServiceConnected and updateListAdapter act on it only when it is set.
        this.playPending = false;
        // When the manager is already loading, no new request is sent; its broadcast reaches the
        // receiver registered in onStart.
        if (!Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_types, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is one day; a showing or pending info dialog asks for 0 instead.
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A fixed playlist is built synchronously from the resource arrays. Name and id
                // must match those in expandPlaylist so matches treats both as the same
                // playlist.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608835918_fbf2c5f1b0/radio_playlist_89";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_files, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_titles, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_descriptions, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_types);
                loadedExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                loadedExpander.shuffleMode = this.getPlaylistMode();
                loadedExpander.repeatMode = Playlist.RepeatMode.OFF;
                loadedExpander.ownerClassName = this.getClass().getName();
                // Built synchronously, so updateListAdapter fills the list before onStart binds
                // the service.
                this.playlist = loadedExpander.build();
                this.updateListAdapter();
            }
        } else {
            if (bundle == null) {
                // Only on a fresh start; after recreation both flags come from the bundle.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_types, R.array.Shoutcastradio_1608835918_fbf2c5f1b0_track_files);
            }
            // A refresh already under way in the manager gets its spinner back.
            if (Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The volume keys change media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // "window" is Context.WINDOW_SERVICE.
        Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 picks the theme's primary colour for the controls.
        this.applyThemeColors(-1);
    }

    /**
     * Managed dialogs: 2 is the track info dialog, 3 the indeterminate progress shown while info
     * is fetched. Each is created once and reused until removeDialog, and onPrepareDialog runs on
     * every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // OK clears showingTrackInfo so the dialog is no longer restored after
                        // recreation.
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch and removes dialog 3, so
                        // a later showDialog(3) builds a fresh one.
                        if (Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTask != null) {
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTask.cancel(true);
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingTask = null;
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.pendingItem = null;
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * The refresh item exists only when needRefreshAction is set. A
     * refresh started before the menu existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is forced into the action bar with a share icon; when showShareAction is
        // false it is removed.
        if (this.showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startRefreshWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels any running info fetch and drops the service reference; unbinding already happened
     * in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handled items return true; the shuffle items and unknown ids fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The list position is saved before the playlist is rebuilt, and updateListAdapter
            // restores it when the new list arrives.
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                Shoutcastradio_1608835918_fbf2c5f1b0.getEventPrefix();
                this.getString(R.string.Shoutcastradio_1608835918_fbf2c5f1b0_activity_title);
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            // While the service has a track, the text is listening_to with its now playing text,
            // unless that equals no_track, plus the uri for a remote item: "Song" and uri u give
            // the wrapped text, a space and u. Otherwise the playlist's current item is used, and
            // with nothing the app name.
            case R.id.share: {
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.getNowPlayingText(this.playlist.getCurrentItem());
                }
                String text = shareText.length() == 0 ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeColor)) : shareText;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position is saved on every pause so restoreListPosition can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Each section's heading, divider and text are shown only when its text is non-empty, and
     * hidden (GONE) otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The dialog is filled only while showingTrackInfo is set and its view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or null title shows track_has_no_title.
                    titleView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has laid out its
                            // text.
                            scrollView.post(new Runnable(){

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608835918_fbf2c5f1b0.this.trackInfoScrollY);
                                }
                            });
                        }
                        // The description is the last section, so returning here skips nothing.
                        return;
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
        } else if (id == 3) {
            // Starts the info fetch for pendingItem. A live stream uses StreamInfoTask unless its
            // uri is lastBadPage, in which case the dialog shows at once with empty info; other
            // items read file tags from an asset or a remote uri. With no pending item, dialog 3
            // is removed on the handler.
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLive()) {
                    if (this.isNewBadPage(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.ResultListener(){

                            @Override
                            public final void onResult(ShoutcastInfo shoutcastInfo) {
                                Shoutcastradio_1608835918_fbf2c5f1b0.this.showTrackInfo(audioItem, shoutcastInfo, null);
                            }

                            @Override
                            public final void onError(String uri, int code) {
                                // onResult(ShoutcastInfo.empty()) follows; only -1 and -3 mark the page bad.
                                if (code == -3 || code == -1) {
                                    Shoutcastradio_1608835918_fbf2c5f1b0.this.lastBadPage = uri;
                                }
                            }
                        });
                        // pendingTask is kept so cancelling dialog 3 or onDestroy can stop the
                        // task.
                        this.pendingTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    this.showTrackInfo(audioItem, ShoutcastInfo.empty(), null);
                    return;
                }
                this.pendingItem = audioItem;
                TrackInfoCallback listener = new TrackInfoCallback(){

                    @Override
                    public final void onTrackInfo(TrackInfo trackInfo) {
                        // File tags carry no server data; a null trackInfo (the error path) shows no tags.
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.showTrackInfo(audioItem, ShoutcastInfo.empty(), trackInfo);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                    this.pendingTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Asset paths are relative to the playlist folder when one is set, e.g.
                        // folder "radio" and uri "a.mp3" give "radio/a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable(){

                                @Override
                                public final void run() {
                                    Shoutcastradio_1608835918_fbf2c5f1b0.this.removeDialog(3);
                                    Shoutcastradio_1608835918_fbf2c5f1b0.this.showTrackInfo(audioItem, ShoutcastInfo.empty(), null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are neither live nor assets fetch tags from their uri.
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                this.pendingTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            if (this.handler != null) {
                this.handler.post(new Runnable(){

                    @Override
                    public final void run() {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 are the set-as requests from requestStorageAndSet; only the first grant result
     * is checked. The pending fields are cleared afterwards in every case, including codes passed
     * to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAs(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAs(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAs(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only an expandable playlist reacts, refreshing ads first. An EXPANDED status rebuilds the
     * playlist, and SAVED reloads it with a one-day max age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus loadStatus = Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.loadStatus(this);
            if (loadStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (loadStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * pendingItem is saved only while a fetch is running, and the scroll only while the info
     * dialog is open, read from its scroll view.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable(GETTING_TRACK_INFO, this.pendingItem);
        }
        bundle.putString(LAST_BAD_7HTML, this.lastBadPage);
        bundle.putBoolean(SHOW_TRACK_INFO, this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt(TRACK_INFO_SCROLLY, this.trackInfoScrollY);
            }
        }
        bundle.putString(TRACK_INFO_TITLE, this.trackInfoTitle);
        bundle.putString(TRACK_INFO_ALBUM, this.trackInfoAlbum);
        bundle.putString(TRACK_INFO_ARTIST, this.trackInfoArtist);
        bundle.putString(TRACK_INFO_YEAR, this.trackInfoYear);
        bundle.putString(TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        bundle.putString(TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        bundle.putBoolean(REFRESH_START_PENDING, this.startRefreshWhenReady);
        bundle.putBoolean(REFRESH_ACTION_ENABLED, this.needRefreshAction);
        bundle.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
        bundle.putString(NOW_PLAYING_TEXT, this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // BIND_AUTO_CREATE makes binding create the service if it is not running.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The bind intent carries the START action and player type 3.
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!this.cacheBound) {
            this.cacheBound = this.bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        // Receivers go through the local broadcast manager, so only broadcasts sent within this
        // app reach them.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        // Brings the controls up to date with a service that is already bound from before.
        this.refreshPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on each stop unless the manager is already saving.
        if (this.playlistExpandable && !Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // bindRequested covers a bind still in flight, so that one is unbound too.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.stopBlinking();
        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.progressUpdater);
        }
        // View references are dropped so the next start looks them up again and
        // refreshPlaybackState reloads the title.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {}

    public class SetRingtoneReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the manager's results. LOADED and EXPANDED both install the manager's current
     * playlist with repeat OFF and the shuffle mode read before the swap, sync the service and
     * refill the list; only LOADED saves it afterwards, since EXPAND was asked to save. NOT_LOADED
     * triggers an expand, and an ERROR whose status is ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean pushToService = true;
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // No push when there is no service, or when the service holds a non-null playlist
                // other than the old one shown here, so another screen's session is left alone.
                if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService == null || Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPlaylist() != null && !Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPlaylist().matches(Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist)) {
                    pushToService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before this.playlist is replaced, so the shuffle mode carries over from the
                // old playlist, then the service, then SEQUENTIAL.
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608835918_fbf2c5f1b0.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist = loadedPlaylist;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.syncServicePlaylist(Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.updateListAdapter();
                    // Saved through the manager under the file name shared with LOAD.
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.savePlaylist();
                    if (pushToService) {
                        // pushToService is false whenever audioService was null above, so this
                        // call always has a service.
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.setPlaylist(Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.refreshPlaybackState();
                    if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService != null && Shoutcastradio_1608835918_fbf2c5f1b0.this.isCurrentPlaylistPlaying() && Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Shoutcastradio_1608835918_fbf2c5f1b0.this.expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService == null || Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPlaylist() != null && !Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getPlaylist().matches(Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist)) {
                    pushToService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608835918_fbf2c5f1b0.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835918_fbf2c5f1b0_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist = loadedPlaylist;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.syncServicePlaylist(Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.updateListAdapter();
                    if (pushToService) {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.setPlaylist(Shoutcastradio_1608835918_fbf2c5f1b0.this.playlist);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.playerType = 3;
                    }
                }
                // The spinner stops even when the manager's playlist was null.
                Shoutcastradio_1608835918_fbf2c5f1b0.this.stopRefreshAnimation();
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835918_fbf2c5f1b0.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is an enum name of PlaylistStatus.
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors the service's broadcasts on screen, ignoring all of them while the service holds
     * another screen's playlist.
     */
    public class AudioServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1608835918_fbf2c5f1b0.this.isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title and pause, with the time at 0:00. Stopped resets
                // progress, shows play and blanks the title unless it already reads no_track.
                // Playing refreshes everything and restarts the tick. Paused shows play and blinks
                // the time.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService != null) {
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.setTrackTitle(Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.stopBlinking();
                        if (Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar != null) {
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.resetProgress();
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.stopBlinking();
                        if (Shoutcastradio_1608835918_fbf2c5f1b0.this.statusText != null && !Shoutcastradio_1608835918_fbf2c5f1b0.this.statusText.equals(Shoutcastradio_1608835918_fbf2c5f1b0.this.getString(R.string.no_track))) {
                            Shoutcastradio_1608835918_fbf2c5f1b0.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.refreshPlaybackState();
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.stopBlinking();
                        break;
                    }
                    case Paused: {
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1608835918_fbf2c5f1b0.this.startBlinking();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Rows are redrawn after every state change so their play state follows.
                RecyclerView.Adapter adapter = Shoutcastradio_1608835918_fbf2c5f1b0.this.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar != null) {
                    // SEEK_POSITION defaults to 0 when missing.
                    int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.seekBar.setProgress(position);
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                Shoutcastradio_1608835918_fbf2c5f1b0.this.setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes no_track. A text arriving while the service is
                // stopped is blanked unless the title already reads no_track, matching the Stopped
                // case above.
                if (text != null && text.length() != 0) {
                    if (Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService != null && Shoutcastradio_1608835918_fbf2c5f1b0.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1608835918_fbf2c5f1b0.this.statusText != null && !Shoutcastradio_1608835918_fbf2c5f1b0.this.statusText.equals(Shoutcastradio_1608835918_fbf2c5f1b0.this.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = Shoutcastradio_1608835918_fbf2c5f1b0.this.getString(R.string.no_track);
                }
                Shoutcastradio_1608835918_fbf2c5f1b0.this.setTrackTitle(text);
                return;
            }
            // TRACK_CHANGED leaves the screen as it is; an ERROR with a message replaces the title
            // with it.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action) && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1608835918_fbf2c5f1b0.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Reconciles the cache state of every playlist item with the files on disk and the player.
    final class CacheSyncTask
    extends AsyncTask {
        /**
         * Set before execute; the task reads the playlist and both services through it.
         */
        Shoutcastradio_1608835918_fbf2c5f1b0 activity;

        /**
         * With a service, each downloaded item's flag and state are reconciled with its file and
         * the cache setting, queued items are downloaded when auto download is on, stale PLAYING
         * or STREAMING states become STOPPED, and the current item of a shared playlist takes the
         * service's state. Without a service only the flag and file checks run. Returns whether
         * anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            AudioService audioService = this.activity.audioService;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                boolean cacheAvailable = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    // With another screen's playlist in the service, AudioItem.empty() is compared
                    // instead, and samePlaylist keeps every row from being treated as current.
                    AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            // Only items the cache reports as downloaded get the flag and state
                            // checks.
                            if (this.activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                // A pinned item loses the flag when caching is off or its file is
                                // gone. An unpinned DOWNLOADED item gets the flag when its file is
                                // present, otherwise it falls back to NONE.
                                if (cacheItem.pinned) {
                                    if (!(cacheAvailable && this.activity.isCachedFilePresent(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheAvailable && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                        this.activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row takes STREAMING or PLAYING while the service plays,
                            // PAUSED while paused, and is left alone when stopped.
                            if (samePlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = playlist.size();
                    changed = false;
                    // Same flag and file checks as above, without any player states.
                    for (int i = 0; i < count && !this.isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (this.activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (cacheAvailable && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAvailable && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * Redraws the rows only when the task was not cancelled and something changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && this.activity.recycler != null) {
                RecyclerView.Adapter adapter = this.activity.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
