/*
 * Runs a radio-station screen: a RecyclerView of playlist tracks above play, pause and stop
 * controls, driven by a bound AudioService and a bound AudioCacheService. onStart binds both
 * services and registers three local broadcast receivers, and onStop saves, unbinds and
 * unregisters them, so work that needs a service happens between those calls or inside the
 * connection callbacks. The playlist is either built at once from string-array resources or, when
 * those arrays are expandable, loaded or expanded by a separate playlist manager service that
 * hands results back through a static getter and broadcasts. Service broadcasts then drive the
 * title, time text, seek bar, play/pause buttons and a blinking time while paused, and a
 * background CacheSyncTask reconciles each row's cache state with the files on disk and the
 * player. Context-menu groups route a row to sharing, track-info dialogs, ringtone-style sounds
 * behind permission prompts, or cache downloads.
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

/**
 * Acts as the view over three shared objects: its own playlist, the AudioService reference and the
 * AudioCacheService reference. Most methods check each for null because the services arrive
 * asynchronously through the ServiceConnection callbacks, are unbound in onStop and, for the audio
 * service, cleared in onDestroy.
 */
public class Shoutcastradio_1608837701_e60e5c5d81 extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.TrackClickListener,
        PlaylistAdapter.TrackMenuListener {

    /**
     * Lower-cased by getEventName, so "Radio" becomes "radio_event"; getActivityType also returns
     * it unchanged.
     */
    private static final String EVENT_LABEL = "Radio";
    /**
     * Preferences file opened by getPrefs, where setShuffleMode and setRepeatMode store
     * PLAYLIST_MODE and REPEAT_MODE. It is separate from the per-activity preferences that
     * saveListPosition uses for the scroll position.
     */
    private static final String PREFS_NAME = "com.solromex.bible.louis.segond1910." + "AudioActivity";

    private static boolean enabled = true;
    /**
     * One checker serves every instance; checkAccess asks it with the requirement string "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

    /**
     * Prefix for the playlist and cache file names below and for the playlist name
     * "<folder>/radio_playlist_127" that both playlist builders in this class use.
     */
    private static final String PLAYLIST_FOLDER = "Shoutcastradio_1608837701_e60e5c5d81";
    /**
     * -1 means not looked up yet; onCreate fills it from ThemeHelper once, and the share fallbacks
     * pass it to ThemeHelper.getAppName.
     */
    private int themeId = -1;
    /**
     * Last background colour given to applyColors other than -1; it is painted onto the controls
     * bar.
     */
    private int backgroundColor;

    // Resource ID of playlist arrays.
    private static final int PLAYLIST_FILES_RES =
            R.array.Shoutcastradio_1608837701_e60e5c5d81_track_files; // required
    private static final int PLAYLIST_TITLES_RES =
            R.array.Shoutcastradio_1608837701_e60e5c5d81_track_titles; // optional
    private static final int PLAYLIST_DESCRIPTIONS_RES =
            R.array.Shoutcastradio_1608837701_e60e5c5d81_track_descriptions; // optional
    /**
     * Playlist.isExpandable inspects the types and files arrays in onCreate to choose between
     * building the list here and sending it through the playlist manager; startExpandPlaylist
     * passes all four array ids to the manager.
     */
    private static final int PLAYLIST_TYPES_RES =
            R.array.Shoutcastradio_1608837701_e60e5c5d81_track_types; // required

    // File name for the player activity's playlist persistance file
    private static final String ACTIVITY_PLAYLIST_FILENAME =
            PLAYLIST_FOLDER + "_playlist.json";

    // File name for the playback cache persistance file
    private static final String CACHE_FILENAME = "audio_cache.dat";

    // File name for the activity's cache persistance file
    private static final String ACTIVITY_CACHE_FILENAME =
            PLAYLIST_FOLDER + "_cache.dat";

    // Max age of a saved playlist before it is expanded again
    private static final long EXPIRE_24_HRS_MILLISECS = 86400000L;

    /** Menu constants */
    // Used in the context menu
    private boolean ringtoneAllowed = false;
    /**
     * Together with ringtoneAllowed and shareAllowed these flags gate both which entries
     * onCreateTrackContextMenu adds and whether onContextItemSelected acts on groups 1 to 4. As
     * initialised, sharing is the only one of the four that is enabled.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    // Show the share action button on the action bar
    private boolean showShareAction = true;

    /**
     * Set in onCreate; saveListPosition and restoreListPosition use it to record and scroll back
     * to the first fully visible row.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * serviceBound turns true in onServiceConnected, while bindRequested turns true as soon as
     * bindService is called. onStart skips binding while either is set, and onStop unbinds when
     * either is set, so a bind that has not yet connected is undone too.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Holds the visibility the next blink tick applies; it flips on every tick.
     */
    private boolean textBlinkVisible = false;

    /**
     * Created on the thread that constructs the activity, the main thread, so callbacks from the
     * info tasks post their dialog work onto it.
     */
    private final Handler handler = new Handler();

    /**
     * May be replaced by the service's own Playlist object when the two match, after which changes
     * made through either reference are seen by both.
     */
    private Playlist playlist;
    private CacheSession cacheSession;

    /**
     * Taken from the binder in onServiceConnected and set to null only in onDestroy;
     * onServiceDisconnected leaves it set.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Last text given to setTrackTitle, kept even when the view is absent, saved under
     * STATUS_TEXT_KEY and compared against the no_track string by the receivers.
     */
    private String statusText;

    /**
     * Holds bindService's return value from onStart and is set again in onServiceConnected; onStop
     * unbinds only when it is true.
     */
    private boolean cacheBound;

    /**
     * Each receiver field is non-null exactly while registered: onStart creates and registers it,
     * and onStop unregisters it and clears the field.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Sound kind (1 ringtone, 2 notification, 3 alarm) and row waiting on a permission; -1 in both
     * means nothing is pending. onActivityResult and onRequestPermissionsResult read them once the
     * system screens return.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Saved and restored with instance state; when true, onStop saves the playlist and onRestart
     * may reload or re-expand it.
     */
    private boolean playlistIsExpandable;
    /**
     * Request to play track 0 once both a list and a connected service exist; onCreate resets it
     * to false, and updateList and onServiceConnected clear it after acting.
     */
    private boolean startPlaybackPending;

    private boolean retainingConfig;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none; updateList or
     * onServiceConnected consumes it once and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Reused by showToast so a new message replaces the text of the one already on screen.
     */
    private Toast toast = null;

    /**
     * Starting colours until applyColors replaces them; there secondaryColor is first set equal to
     * primaryColor and then to the theme's accent when a toolbar theme exists.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Refresh item kept from onCreateOptionsMenu, null while the menu has none.
     * startProgressWhenActionReady defers the spinner until the item exists, needRefreshAction
     * decides whether the menu keeps the item, and both flags go into instance state.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenActionReady;
    private boolean needRefreshAction;

    /**
     * Looked up lazily with findViewById. onStop clears trackTitleView and seekBar, and playTrack
     * clears trackTitleView, so the next use fetches them again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView timeCurrentView;
    private SeekBar seekBar;
    private TextView trackTitleView;

    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;

    /**
     * At most one sync runs: syncCache cancels the previous task before starting a new one, and
     * onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Track-info dialog state. The trackInfo strings, the scroll offset, showingTrackInfo,
     * lastBadHtml and pendingTrackInfoItem all go into instance state so a recreated activity can
     * show the dialog again or resume the fetch.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose info request failed with code -1 or -3; isDifferentFrom
     * uses it to skip a repeat request for that stream. Volatile so a write from the task's error
     * callback is seen by reads on other threads.
     */
    volatile String lastBadHtml;
    boolean showingTrackInfo;

    /**
     * Ids of the managed dialogs built in onCreateDialog and filled or started in onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Bundle keys for the values written in onSaveInstanceState and read back in onCreate.
     */
    private static final String TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
    private static final String GETTING_TRACK_INFO_FLAG = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Adopts or supplies the playlist once the audio service connects, then starts any auto-play
     * or pending playback.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service; the later null checks on audioService
            // cover a reference that yields null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist hand-off below, so it only updates the screen when the
            // service already holds a matching list.
            refreshPlaybackState();
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                // A paused service keeps its position, so the time text blinks until playback
                // resumes or stops.
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service list that matches ours replaces ours, so the adapter and the
                // service share one object; a null or empty one is replaced by ours; a non-empty
                // list that does not match is left alone and ours is not handed over.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // Auto-play starts the track only when the service is stopped, or paused on a
                // different list, so a paused copy of this list is not restarted. The early return
                // also drops any startPlaybackPending request.
                if (autoPlayTrack >= 0) {
                    boolean samePl = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePl)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPlaybackPending = false;
                    return;
                }
                // A pending start plays from the first row.
                if (startPlaybackPending) {
                    playTrack(0);
                    startPlaybackPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps pointing at the old service until
            // onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The cache file is switched first so the activity's own cache file is merged into the
            // shared one, and the rows are synced only after both steps.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchFile(CACHE_FILENAME);
            audioCacheService.mergeAndDeleteCache(ACTIVITY_CACHE_FILENAME);
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    // Toggles the visibility of the current time while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The first tick hides the text because textBlinkVisible starts false: tick one sets
            // INVISIBLE and flips the flag to true, tick two sets VISIBLE, and so on.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });

    /**
     * Redraws the seek bar and time once a second while the service plays; it stops rescheduling
     * itself once the service reports it is no longer playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means the service has no position, which shows as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posting on the seek bar's queue keeps one update a second until
                        // isPlaying turns false.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text is updated, and the time view's queue
                // carries the next tick.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Hand this activity's playlist to the service and start playing the specified track.
     * @param index Index of the track in the playlist to play
     */
    private void playTrack(int index) {
        // The index is set on the playlist before the list is handed to the service so both agree
        // on the current track.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter, so nothing plays before updateList has installed one,
        // and nothing happens when the service is not connected.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            // Carries the row to play with the service's own play action.
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);

            // Starting the service, not only binding it, lets playback continue after this
            // activity unbinds.
            startService(intent);

            // Clearing the cached view makes refreshPlaybackState write the new now-playing title,
            // since it only sets the title while this field is null.
            trackTitleView = null;

            // If the connection is not up yet, binding with the same intent defers the screen
            // refresh to onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackState();
        }
    }

    /**
     * Updates the screen only when the service holds this activity's playlist; otherwise nothing
     * changes.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isCurrentPlaylistPlaying()) {
            if (audioService.hasTrack()) {
                // The title is rewritten only after the view reference was dropped, as after
                // playTrack or onStop, so titles set by broadcasts are not overwritten on every
                // refresh.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int progress = audioService.getPosition();
                setTimeText(progress != -1 ? TimeFormatter.format(progress) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing before posting leaves a single pending update even when this runs
                    // several times.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Records the text even when the view is missing, so it is saved in instance state and
     * restored in onCreate.
     */
    private void setTrackTitle(String name) {
        statusText = name;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(name);
        }
    }

    /**
     * Finds the time view on first use and keeps it for the blink timer and progress updates.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Used when playback stops: the bar goes to 0 and the text to 0:00.
     */
    private void resetSeekBarAndTime() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Acts only once the time view is known; the view is made visible again because the timer may
     * have left it hidden mid-blink.
     */
    private void stopBlinking() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: "Radio" gives "radio_event".
     */
    private static String getEventName() {
        return EVENT_LABEL.toLowerCase() + "_event";
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // Cancelling with interruption keeps only the newest sync running; a cancelled task
            // stops its loop at the next row and does not redraw the list.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The task reads the playlist and both services through this reference, so it must be set
        // before execute.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Update the view for the list and start any pending playback.
     */
    private void updateList() {
        // Does nothing until onCreate has found the RecyclerView.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            // The adapter is created once, with this activity as context, click listener and menu
            // listener; later calls only swap its playlist.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608837701_e60e5c5d81));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The saved scroll position and the cache states are reapplied after every list change.
        restoreListPosition();
        syncCache();
        if (playlist != null && audioService != null) {
            // Same rule as in onServiceConnected: auto-play takes precedence over a pending start,
            // and a paused copy of this list is left paused.
            if (autoPlayTrack >= 0) {
                boolean samePl = playlist.matches(audioService.getPlaylist());
                if (   audioService.isStopped()
                   || (audioService.isPaused() && !samePl)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without auto-play or a pending start there is nothing more to do, and the flag
                // stays false.
                if (!startPlaybackPending) {
                    return;
                }
                boolean samePl = playlist.matches(audioService.getPlaylist());
                if (   audioService.isStopped()
                   || (audioService.isPaused() && !samePl)) {
                    playTrack(0);
                }
            }

            startPlaybackPending = false;
        }
    }

    /**
     * Play the specified track.
     */
    @Override
    public final void onTrackClick(int index) {
        // Negative indices are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);

        getEventName();
        getString(R.string.Shoutcastradio_1608837701_e60e5c5d81_activity_title);
    }

    @Override
    protected final void applyColors(int background, int foreground) {
        if (background != -1) {
            backgroundColor = background;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(backgroundColor);
            }
        }
        applyColors(foreground);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a device with a phone radio, as isPhoneCapable
            // reports.
            if (ringtoneAllowed && isPhoneCapable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return EVENT_LABEL;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608837701_e60e5c5d81_activity_title);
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
    public final void refreshAds() {
        super.refreshAds();
        // After the base refresh, the content ad in contentAdLayout is loaded again.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * True whenever the service's playlist matches this one, whatever the playback state; paused
     * and stopped count as well.
     */
    private boolean isCurrentPlaylistPlaying() {
        return      audioService != null
                &&  playlist != null
                &&  playlist.matches(audioService.getPlaylist());
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608837701_e60e5c5d81_activity_title);

        // The controls layout replaces the stub; NO_ID leaves the inflated root with the id its
        // own layout gives it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Only play, pause and stop get this activity as their click listener here.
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

        // Resolved once per instance; later calls keep the first value.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean trackInfoPending;

        if (instanceState != null) {
            // A pending info fetch also counts as track info pending, which changes the load age
            // chosen below.
            trackInfoPending = instanceState.getBoolean(TRACK_INFO_KEY);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = instanceState.getString(LAST_BAD_HTML_KEY);
            pendingTrackInfoItem = (AudioItem) instanceState.getParcelable(GETTING_TRACK_INFO_FLAG);
            if (pendingTrackInfoItem != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = instanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = instanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = instanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = instanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = instanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = instanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = instanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            // Restores the title shown before recreation; statusText is kept even if the view is
            // not found.
            statusText = instanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenActionReady = instanceState.getBoolean(START_PROGRESS_KEY);
            needRefreshAction = instanceState.getBoolean(NEED_REFRESH_KEY);

            playlistIsExpandable = instanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Extras are read only on a fresh start, so recreation after a rotation does not auto-play
        // again.
        if (intent != null && instanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared so that at startup only autoPlayTrack can start a track.
        startPlaybackPending = false;

        // When the manager is idle the resource arrays decide the route: expandable lists go to
        // the manager, whose answers reach PlaylistManagerReceiver, and fixed lists are built here
        // and shown at once.
        if (!Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.isLoading(this)) {
            playlistIsExpandable =
                    Playlist.isExpandable(this, PLAYLIST_TYPES_RES, PLAYLIST_FILES_RES);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // The saved list may be up to 24 hours old; when a track-info dialog was showing
                // or pending, the age passed is 0 instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? EXPIRE_24_HRS_MILLISECS : 0L);
            } else {
                // The fixed list gets every track from the four arrays, automatic expansion, the
                // current shuffle mode and repeat OFF, and is owned by this class name.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = PLAYLIST_FOLDER + "/radio_playlist_127";
                expander = expander.addTracks(
                        this, PLAYLIST_FILES_RES, PLAYLIST_TITLES_RES,
                        PLAYLIST_DESCRIPTIONS_RES, PLAYLIST_TYPES_RES);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = this.getClass().getName();
                playlist = expander.build();
                // The built list goes straight to updateList; no manager or broadcast is involved.
                updateList();
            }
        } else {
            // A load is already running: only a fresh start recomputes the flags, because a
            // restored bundle already holds them, and the spinner is shown while the manager
            // expands.
            if (instanceState == null) {
                playlistIsExpandable =
                        Playlist.isExpandable(this, PLAYLIST_TYPES_RES, PLAYLIST_FILES_RES);
                needRefreshAction = playlistIsExpandable;
            }
            if (Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load the content ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks the overload to take the theme's primary colour.
        applyColors(-1);
    }

    /**
     * With -1 the primary colour comes from the toolbar theme; if that attribute is missing,
     * primaryColor keeps its previous value. The chosen colour tints the play, pause and stop
     * icons and the title and time text.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (id != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, id));
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }
        // secondaryColor falls back to the primary colour when no toolbar theme is set.
        secondaryColor = primaryColor;
        int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (id != 0) {
            secondaryColor = ThemeUtils.getAccentColor(
                    ThemeUtils.getThemedContext(this, id), primaryColor);
        }
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }

        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        iv = (ImageView) findViewById(R.id.stop);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            // Check for an expanded list & re-expand it if necessary
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startExpandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(EXPIRE_24_HRS_MILLISECS);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && ! bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
                    null, this, AudioService.class);
            serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            // cacheBound takes bindService's result, so a bind that fails is tried again on the
            // next onStart.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Audio service broadcasts for state, now-playing text, position, track change and
            // errors, all handled by AudioServiceReceiver.
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            // Results of setting a sound, handled by SetRingtoneReceiver.
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Playlist manager results for loaded, not loaded, saved, expanded and error, handled
            // by PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter(
                    "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the screen up to date if the service is already connected; otherwise
        // onServiceConnected does it.
        refreshPlaybackState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // onStart and onServiceConnected start the updates and the blinking again.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        stopBlinking();
        // Dropped view references are found again on next use; clearing trackTitleView also lets
        // refreshPlaybackState rewrite the title.
        trackTitleView = null;
        seekBar = null;

        // Collapses the spinner and clears any deferred start.
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration-change retain; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The item is saved only while a fetch is pending; onCreate treats its presence as a
        // pending track-info request.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_FLAG, pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
        outState.putBoolean(TRACK_INFO_KEY, showingTrackInfo);

        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is left out and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_KEY, startProgressWhenActionReady);
        outState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistIsExpandable);

        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setSoundWithStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the current playlist to the service and asks for its current
                    // index, or 0 without a list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1608837701_e60e5c5d81_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service holds this list the service moves the track; otherwise only the
                // local current index moves and the rows are redrawn.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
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
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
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
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the playlist's
                // mode, then the service's, then SEQUENTIAL.
                Playlist.ShuffleMode serviceShuffleMode = getShuffleMode();
                if (serviceShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the mode
                // from the playlist, or OFF without one.
                Playlist.RepeatMode serviceRepeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                switch (serviceRepeatMode) {
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;

                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the share text for a track. Title "T", album "A", artist "R", year "Y" give "T (A, R,
     * Y)"; with only artist and year, "T (R, Y)"; with none, "T". An item with a display name gets
     * its URI appended after a space. With no title the URI alone is used, and with neither ""
     * is returned.
     */
    private String formatNowPlaying(AudioItem trackInfo) {
        String displayText;
        String trackName = "";
        if (trackInfo != null) {
            displayText = trackInfo.title;
            if (displayText != null && displayText.length() > 0) {
                String album = trackInfo.album;
                String artist = trackInfo.artist;
                String year = trackInfo.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Example: title "T" with only artist "R" gives "T (R)"; with album "A" and year
                // "Y" but no artist it gives "T (A, Y)".
                if (hasAlbum || hasArtist || hasYear) {
                    displayText += " (";
                    if (hasAlbum) {
                        displayText += album;
                        if (hasArtist) {
                            displayText += ", " + artist;
                        }
                        if (hasYear) {
                            displayText += ", " + year;
                        }
                    } else if (hasArtist) {
                        displayText += artist;
                        if (hasYear) {
                            displayText += ", " + year;
                        }
                    } else if (hasYear) {
                        displayText += year;
                    }
                    displayText += ")";
                }
                // Only remote items get their URI added, after a space.
                if (trackInfo.isRemote()) {
                    if (displayText.length() > 0) {
                        displayText += " ";
                    }
                    displayText += trackInfo.uri;
                }
                trackName = displayText;
            } else {
                // Without a title the URI stands alone; a null or empty URI leaves the name empty.
                String path = trackInfo.uri;
                if (path != null && path.length() > 0) {
                    trackName = trackInfo.uri;
                }
            }
        }

        // A non-empty name is wrapped in the listening_to string; empty input yields "" so callers
        // can substitute the app name.
        return trackName.length() > 0 ? getString(R.string.listening_to, trackName) : "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() { }

    /**
     * Inflate the menu so it appears on the screen
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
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

        if (!handled && item.getItemId() == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
            }
            handled = true;
        }

        if (!handled && item.getItemId() == R.id.share) {
            String msg = "";
            // Share text prefers the service's now-playing text, unless it is the no_track string,
            // plus the URI of a remote current item; without a service track the playlist's
            // current item is formatted instead, and the app name is the last fallback.
            if (audioService != null && audioService.hasTrack()) {
                String trackName = audioService.getNowPlayingText();
                if (trackName != null && trackName.length() > 0
                        && !trackName.equals(getString(R.string.no_track))) {
                    msg = getString(R.string.listening_to, trackName);
                }
                AudioItem trackInfo = audioService.getCurrentItem();
                if (trackInfo != null && trackInfo.isRemote()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += trackInfo.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem trackInfo = playlist.getCurrentItem();
                msg = formatNowPlaying(trackInfo);
            }

            if (msg.length() == 0) {
                msg = getString(R.string.listening_to,
                        ThemeHelper.getAppName(this, themeId));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(intent);
            handled = true;
        }

        // Repeat items act only when a playlist exists; without one they fall through to the base
        // class.
        if (!handled && item.getItemId() == R.id.repeat_mode_all) {
            if (playlist != null) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatMode, null);
                handled = true;
            }
        }

        if (!handled && item.getItemId() == R.id.repeat_mode_single) {
            if (playlist != null) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(repeatMode, null);
                handled = true;
            }
        }

        if (!handled && item.getItemId() == R.id.repeat_mode_off) {
            if (playlist != null) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                setRepeatMode(repeatMode, null);
                handled = true;
            }
        }

        if (!handled && item.getItemId() == R.id.shuffle_mode_on) {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(shuffleMode, null);
        }

        if (!handled && item.getItemId() == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffleMode, null);
        }

        // Answers with a no-current-track toast every time.
        if (!handled && item.getItemId() == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }

        // The scroll position is saved first so updateList can restore it once the expanded list
        // arrives.
        if (!handled && item.getItemId() == R.id.refresh) {
            saveListPosition();
            startExpandPlaylist();
            getEventName();
            getString(R.string.Shoutcastradio_1608837701_e60e5c5d81_activity_title);
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int pos = item.getItemId();
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        boolean logEvent = false;

        switch (groupId) {
            case 1: {
                // Sound groups 1 to 3 run only when their flag allows. Without write-settings
                // access the user is sent to the system screen first, and the request is kept for
                // onActivityResult.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(1, pos);
                    } else {
                        requestWriteSettingsThen(1, pos);
                    }
                }
                break;
            }

            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(2, pos);
                    } else {
                        requestWriteSettingsThen(2, pos);
                    }
                }
                break;
            }

            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(3, pos);
                    } else {
                        requestWriteSettingsThen(3, pos);
                    }
                }
                break;
            }

            case 4: {
                Intent intent = null;
                // Shares the formatted row, falling back to the app name; a missing row or
                // playlist shows an error toast instead.
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem trackInfo = playlist.getItem(pos);
                        if (trackInfo != null) {
                            String msg = formatNowPlaying(trackInfo);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }

            case 6:
                // Stores the row and shows the progress dialog; onPrepareDialog then starts the
                // fetch for it.
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(pos);
                    if (selected != null) {
                        pendingTrackInfoItem = selected;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                break;

            // Group 11 downloads a non-live downloadable row and plays it when done: the download
            // carries a PendingIntent that plays this row, and that intent carries a second
            // PendingIntent that reloads the saved playlist file.
            case 11: {
                if (playlist != null) {
                    AudioItem itemToDownload = playlist.getItem(pos);
                    if (itemToDownload != null
                        && itemToDownload.isDownloadable()
                        && !itemToDownload.type.isLive())
                    {
                        // Each PendingIntent gets its own code from RequestCodes.next(), so the
                        // two are not treated as the same PendingIntent.
                        int requestCode = RequestCodes.next();
                        Playlist downloadPlaylist = playlist;
                        String title = itemToDownload.title;
                        Intent actionIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                null, this, AudioService.class);
                        actionIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", pos);
                        actionIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (downloadPlaylist != null) {
                            actionIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID",
                                    downloadPlaylist.id);
                        }
                        actionIntent.putExtra(
                                "com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.getActionPrefix());
                        // A null or empty title is left out of the play intent.
                        if (title != null && !title.isEmpty()) {
                            actionIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent intent = Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.createLoadIntent(
                                this, ACTIVITY_PLAYLIST_FILENAME);
                        actionIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), intent, 0));
                        PendingIntent action = PendingIntent.getService(this,
                                requestCode, actionIntent, 0);
                        if (action != null) {
                            // A bound cache service takes the download directly; otherwise the
                            // cache service is started with a DOWNLOAD action, the source URI,
                            // autoplay on and the same PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(itemToDownload.uri, false, true,
                                        action);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI",
                                        itemToDownload.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra(
                                        "com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
                                        action);
                                startService(downloadIntent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // Group 12 downloads without playing, directly when the cache service is bound,
            // otherwise by starting it with a DOWNLOAD action and autoplay off.
            case 12: {
                if (playlist != null) {
                    AudioItem itemToDownload = playlist.getItem(pos);
                    if (itemToDownload != null
                        && itemToDownload.isDownloadable()
                        && !itemToDownload.type.isLive()) {

                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI",
                                    itemToDownload.uri);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(itemToDownload.uri);
                        }
                    }
                }
                break;
            }

            case 13: {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem itemToCancel = playlist.getItem(pos);
                    if (itemToCancel != null) {
                        audioCacheService.cancelDownload(itemToCancel.uri);
                    }
                }
                break;
            }

            // Groups 14 and 15 both play the row.
            case 14:
            case 15:
                playTrack(pos);
                logEvent = true;
                break;

            // Pause and stop act only when the service holds this list and the row is playable.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.canPlay(pos)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            case 17: {
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.canPlay(pos)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }

            // Group 18 rewinds: the service position is reset only when it holds this list and the
            // row is playable, and the row's cached progress is set to 0 whenever the cache
            // service is bound. The rows redraw only if something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(pos)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(pos), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Group 19 deletes the row's cached file, through the bound service or a started
            // DELETE action.
            case 19: {
                if (playlist != null) {
                    AudioItem itemToDelete = playlist.getItem(pos);
                    if (itemToDelete != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI",
                                    itemToDelete.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteCachedFile(itemToDelete.uri);
                        }
                    }
                }
                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }
        if (logEvent) {
            getEventName();
            getString(R.string.Shoutcastradio_1608837701_e60e5c5d81_activity_title);
        }
        return true;
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Only the file name travels in the intent; the playlist goes through the manager's static
     * setCurrentPlaylist just before the service starts.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.class);
        saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                ACTIVITY_PLAYLIST_FILENAME);
        Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Asks the manager to read ACTIVITY_PLAYLIST_FILENAME with the given maximum age;
     * PlaylistManagerReceiver adopts the list on PLAYLIST_LOADED and starts an expansion on
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long expireMillisecs) {
        Intent loadIntent = new Intent(
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.class);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                ACTIVITY_PLAYLIST_FILENAME);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS",
                expireMillisecs);
        startService(loadIntent);
    }

    /**
     * Seeds the manager with a playlist built here without tracks but with the name, modes and
     * owner class, passes the four resource array ids, asks for a save after expanding, and shows
     * the spinner until PLAYLIST_EXPANDED or an expand error hides it.
     */
    private void startExpandPlaylist() {
        Intent exploderIntent = new Intent(
                "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = PLAYLIST_FOLDER + "/radio_playlist_127";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.setCurrentPlaylist(expander.build());
        exploderIntent.putExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                PLAYLIST_FILES_RES);
        exploderIntent.putExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                PLAYLIST_TITLES_RES);
        exploderIntent.putExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                PLAYLIST_DESCRIPTIONS_RES);
        exploderIntent.putExtra(
                "com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                PLAYLIST_TYPES_RES);
        exploderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                ACTIVITY_PLAYLIST_FILENAME);
        exploderIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(exploderIntent);
        showRefreshAction();
    }

    /**
     * Precedence: the playlist's mode, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode rv = null;
        if (rv == null) {
            if (playlist != null) {
                rv = playlist.shuffleMode;
            } else if (audioService != null) {
                rv = audioService.getShuffleMode();
            } else {
                rv = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return rv;
    }

    /**
     * Applies the mode to both the activity's list and the service's, which may be the same
     * object, and stores its name under PLAYLIST_MODE with a synchronous commit. A null or empty
     * message shows no toast, as the menu passes null.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist pl = (audioService != null) ? audioService.getPlaylist() : null;
        if (pl != null) {
            pl.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service gets the mode through setRepeatMode rather than a field write; the name is
     * stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; dismissing
     * the dialog goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message,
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
     * Pause shows only when the service is playing this list; when both buttons are found, exactly
     * one is visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without a bound cache service or for a null or empty name; otherwise it checks that
     * the file at the service's path for that name exists.
     */
    private boolean isCachedFilePresent(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE counts as not.
     */
    private boolean isPhoneCapable() {
        TelephonyManager pMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return pMgr == null || pMgr.getPhoneType()
                        != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * False for a null URI or the URI of the last failed stream request, which makes
     * onPrepareDialog show empty stream info instead of fetching again.
     */
    private boolean isDifferentFrom(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * The request code doubles as the sound kind: 1 ringtone, 2 notification, 3 alarm. With
     * storage permission the sound is set at once and the pending pair cleared; without it, the
     * rationale dialog or the system prompt runs and onRequestPermissionsResult finishes the job
     * using pendingTrackIndex.
     */
    private void setSoundWithStoragePermission(int requestCode, int pos) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = pos;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1608837701_e60e5c5d81.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining keeps nothing pending, so a later grant cannot
                                        // set a sound by itself.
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
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Codes other than 1 to 3 do nothing here but still clear the pending pair.
            switch (requestCode) {
                case 1: {
                    setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(pos, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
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
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private void showToast(String message) {
        // Null or empty messages are ignored.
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
     * Refuses with a toast when external storage is not mounted, the row is invalid, the track is
     * live, or a ringtone is requested on a device without a phone; otherwise SetRingtoneService
     * receives the item, the playlist folder and the type.
     */
    private void setAsSound(int pos, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(pos)) {
                item = playlist.getItem(pos);
            }
            if (item != null) {
                if (item.type.isLive()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER",
                        playlist.folder);
                intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int nameResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(nameResId);
    }

    /**
     * Write-settings access is a runtime grant from Android 6.0 (M) on; earlier versions report
     * true.
     */
    private boolean canWriteSettings() {
        boolean rv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rv = Settings.System.canWrite(this);
        } else {
            rv = true;
        }
        return rv;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Keeps the request, then offers the system write-settings screen for this package; its result
     * returns through onActivityResult with code 50, and declining or cancelling clears the
     * request.
     */
    private void requestWriteSettingsThen(int requestCode, int pos) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = pos;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Display the system activity where permissions
                                // can be set for the app.
                                Intent settingsIntent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                settingsIntent.setData(Uri.parse(
                                        "package:com.solromex.bible.louis.segond1910"));

                                startActivityForResult(settingsIntent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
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
                });
    }

    /**
     * Hands the loaded playlist to the service, keeping the service's current track selected.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a list. Callers assign playlist before calling, so the
        // equality check compares the service's list with the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service list that differs and does not match the new one stays in place,
                    // and the method returns without handing anything over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the item the service is
                    // playing; otherwise that item is looked up in the new list, first as an item
                    // and then by URI, giving -1 when neither finds it. Example: service index 4
                    // holds Y while X plays, and the new list has X at 2, so index 2 is selected.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list inherits the service's playback state before it replaces the
                // service's list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Registered in onStart; both outcomes are received but change nothing on screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to update once the sound was set.
            } else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not shown here.
            }
        }
    }

    /**
     * Reacts to the playlist manager: adopts loaded or expanded lists, expands when no saved list
     * loads, and hides the spinner after an expansion error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // autoPlay stays true when the service exists and has either no list or one
                // matching the current one; in that case the new list is pushed to the service
                // once more after updateServicePlaylist.
                boolean autoPlay = true;
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    autoPlay = false;
                }
                // A loaded list gets repeat OFF but keeps the current shuffle mode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedp = Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.getCurrentPlaylist();
                if (loadedp != null) {
                    playlist = loadedp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    updateList();
                    // A loaded list is saved straight back to the file.
                    savePlaylist();
                    if (autoPlay) {
                        // The service is playing the same playlist. Refresh the playlist in the service.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // With no usable saved list, the list is rebuilt by expansion.
                startExpandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean autoPlay = true;
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    autoPlay = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedp = Shoutcastradio_1608837701_e60e5c5d81_PlaylistManager.getCurrentPlaylist();
                if (expandedp != null) {
                    playlist = expandedp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    updateList();
                    if (autoPlay) {
                        // Make sure updates to the playlist (such as shuffle mode) are
                        // propagated to the service.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
                return;
            }
            // Only ERROR broadcasts reach this block, and ERROR_EXPANDING hides the spinner.
            // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is not one of
            // its constants.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837701_e60e5c5d81.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusAsString =
                        intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusAsString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusAsString);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Drops every service broadcast unless the service holds this activity's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            // The service is playing the current list.
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra is parsed with valueOf, so it has to name an
                // AudioService.PlaybackState constant.
                String stateAsString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(
                        stateAsString);
                switch (state) {
                    // Preparing shows the pause button and the new title, stops blinking and
                    // zeroes the time.
                    case Preparing: {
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
                    }

                    // Stopped resets the bar and time, shows play, and blanks the title unless it
                    // is null or already the no_track string.
                    case Stopped:
                        resetSeekBarAndTime();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null
                                && ! statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Playing refreshes from the service, which also restarts the per-second
                    // updates.
                    case Playing: {
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }

                    // Paused shows play and starts the time blinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }
                // Every state change redraws the rows.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position extra defaults to 0 when absent.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string; a real title arriving while
                // the service is stopped blanks the display instead, unless the current text is
                // null or no_track.
                if (title != null && title.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && ! statusText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                } else {
                    title = getString(R.string.no_track);
                }
                setTrackTitle(title);
                return;
            }
            // Only ERROR reaches this block, where a present message replaces the title;
            // TRACK_CHANGED is received but changes nothing.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the service's playback state.
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608837701_e60e5c5d81 activity;

        /**
         * Runs off the main thread and reads the activity's fields there. It returns a Boolean
         * telling onPostExecute whether any row's cache entry changed, and the loop stops at the
         * next row once the task is cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] variableArgs) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean dataSetChanged = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // When the cache preference is off, every pinned or downloaded entry fails the
                // file check below and is cleared.
                boolean staleCleanupEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean isServicePlaylist = currentPlaylist.matches(audioService.getPlaylist());
                    // Outside the service's list the comparison item is AudioItem.empty(), so rows
                    // are compared with it instead of a playing track.
                    AudioItem serviceItem = isServicePlaylist
                            ? audioService.getCurrentItem() : AudioItem.empty();
                    for (int x = 0, len = currentPlaylist.size();
                         x < len && !isCancelled();
                         x++) {
                        AudioItem listItem = currentPlaylist.getItem(x);
                        if (listItem != null) {
                            String url = listItem.uri;
                            boolean isPlaying = listItem.isSameAs(serviceItem);
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem itemState = activity.audioCacheService.getItem(url);
                                // A pinned entry loses its pin when its file is gone or caching is
                                // off; a downloaded unpinned entry is pinned if its file exists,
                                // else reset to NONE.
                                if (itemState.pinned) {
                                    boolean pass = staleCleanupEnabled
                                            && activity.isCachedFilePresent(itemState.fileName);
                                    if (!pass) {
                                        activity.audioCacheService.setItemFlag(url, false);
                                        dataSetChanged = true;
                                    }
                                } else if (itemState.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean pass = staleCleanupEnabled
                                            && activity.isCachedFilePresent(itemState.fileName);
                                    if (pass) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    dataSetChanged = true;
                                }
                                // The state read before the writes above decides the next step: a
                                // QUEUED non-live downloadable row is downloaded again when
                                // auto-download is on, and a PLAYING or STREAMING row that the
                                // service is not playing becomes STOPPED.
                                CacheItem.CacheState state = itemState.state;
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    // Kick off the download again.
                                    if (listItem.isDownloadable()
                                            && !listItem.type.isLive()) {
                                        activity.audioCacheService.download(listItem.uri);
                                    }
                                } else if    ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && (!isServicePlaylist || !isPlaying)) {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    dataSetChanged = true;
                                }
                            }
                            // The service's current row gets STREAMING or PLAYING while playing
                            // and PAUSED while paused, and each such write counts as a change.
                            if (isServicePlaylist && isPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(url,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    dataSetChanged = true;
                                } else if (audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(url,
                                            CacheItem.CacheState.PAUSED);
                                    dataSetChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // No service yet. Just process the cache.
                    for (int x = 0, len = currentPlaylist.size();
                         x < len && !isCancelled();
                         x++) {
                        AudioItem listItem = currentPlaylist.getItem(x);
                        if (listItem != null) {
                            String url = listItem.uri;
                            // Without a service only the pin and file checks run; downloaded rows
                            // in other states are skipped, and a pinned row that passes is left as
                            // it is.
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem itemState = activity.audioCacheService.getItem(url);
                                if (itemState.pinned) {
                                    boolean pass = staleCleanupEnabled
                                            && activity.isCachedFilePresent(itemState.fileName);
                                    if (pass) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(url, false);
                                } else {
                                    if (itemState.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean pass = staleCleanupEnabled
                                            && activity.isCachedFilePresent(itemState.fileName);
                                    if (pass) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                dataSetChanged = true;
                            }
                        }
                    }
                }
            }
            return dataSetChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object param) {
            Boolean dataSetChanged = (Boolean) param;
            if (!isCancelled() && dataSetChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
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
                        }).create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel acts only when a fetch task exists; then it drops the task and
                        // the pending item and removes the dialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the track_has_no_title string.
                    String newValue = (trackInfoTitle == null || trackInfoTitle.length() == 0)
                            ? getString(R.string.track_has_no_title) : trackInfoTitle;
                    titleText.setText(newValue);
                }

                View separator = trackInfoView.findViewById(R.id.artist_heading);
                View separatorLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream info and description each show their heading, line
                // and text only when non-empty, and are hidden otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                separator = trackInfoView.findViewById(R.id.album_heading);
                separatorLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                separator = trackInfoView.findViewById(R.id.year_heading);
                separatorLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                separator = trackInfoView.findViewById(R.id.shoutcast_heading);
                separatorLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                separator = trackInfoView.findViewById(R.id.description_heading);
                separatorLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Restores the saved offset, which onSaveInstanceState captured while the
                        // dialog was showing.
                        if (scrollView != null) {
                            // Restore the scroll position once the dialog is laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // Returns after scheduling the scroll; the description is the last
                        // section.
                        return;
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (separatorLine != null) {
                        separatorLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live items fetch stream info unless the last failed request was for this URI, in
                // which case the dialog opens with empty stream info.
                if (item.type.isLive()) {
                    if (isDifferentFrom(item.uri)) {
                        pendingTrackInfoItem = item;
                        StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }

                            @Override
                            public void onError(String uri, int code) {
                                // The task follows an error with onResult(ShoutcastInfo.empty()).
                                if (code == -3 || code == -1) {
                                    lastBadHtml = uri;
                                }
                            }
                        };
                        // The task is kept in trackInfoTask so cancelling the progress dialog or
                        // destroying the activity can stop it.
                        StreamInfoTask infoTask = new StreamInfoTask(listener);
                        trackInfoTask = infoTask;
                        infoTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                pendingTrackInfoItem = item;
                // Recorded files report album, artist and year through this callback; it posts to
                // the main thread to swap the progress dialog for the info dialog, using empty
                // strings when info is null and no stream text.
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                                    trackInfoTitle = item.title;
                                    trackInfoAlbum = info != null ? info.album : "";
                                    trackInfoArtist = info != null ? info.artist : "";
                                    trackInfoYear = info != null ? info.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(TRACK_INFO_DIALOG);
                                }
                            });
                        }
                    }
                };
                // Assets are read through a file descriptor, with the playlist folder in front
                // when one is set.
                if (item.isAsset()) {
                    AssetInfoTask infoTask = new AssetInfoTask(listener);
                    trackInfoTask = infoTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "radio" and uri "a.mp3" give "radio/a.mp3"; a null or
                        // empty folder leaves "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        infoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // openFd throws IOException when the asset can't be opened as a
                        // descriptor. The progress dialog is then removed and the item's own info
                        // is shown, as for a null info.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                                    listener.onTrackInfo(null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Anything neither live nor an asset goes to RemoteInfoTask with its URI.
                RemoteInfoTask infoTask = new RemoteInfoTask(listener);
                trackInfoTask = infoTask;
                infoTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item the progress dialog is simply removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Clears the fetch state right away, then on the main thread swaps the progress dialog for the
     * info dialog with the stream info applied.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    setTrackInfo(item, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isDifferentFrom(item.uri);
                }
            });
        }
    }

    /**
     * Compares with ShoutcastInfo.empty() by reference, so only that exact object or null counts
     * as no info. With info, the title gains the song title after a blank line, e.g. "Station",
     * two separators, then "Song", and the stream text lists status, listeners, peak, maximum and
     * bitrate on separate lines.
     */
    private void setTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        String shoutcastText;
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String NL = System.getProperty("line.separator");
            trackInfoTitle = (shoutcastInfo.getSongTitle().length() > 0)
                    ? item.title + NL + NL + shoutcastInfo.getSongTitle() : item.title;
            // A status of 0 reads as offline and any other value as online.
            shoutcastText = getString(
                    (shoutcastInfo.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + NL
                    + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners,
                                shoutcastInfo.uniqueListeners)
                    + NL
                    + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners)
                    + NL
                    + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners)
                    + NL
                    + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Stream items carry no album, artist or year, so those sections are hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Per-activity preferences; a missing entry scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is, plus the playlist's playback state name
     * and current index, with a synchronous commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState",
                                playlist.playbackState.name());
                        editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu already exists; otherwise the flag
     * makes onCreateOptionsMenu do it later.
     */
    private void showRefreshAction() {
        boolean refreshResumeSchedule = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshResumeSchedule = false;
        }
        // Without a menu item yet, show the progress once the action is created.
        startProgressWhenActionReady = refreshResumeSchedule;
    }

    /**
     * Collapses the action view if present and cancels any deferred start.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }
}
