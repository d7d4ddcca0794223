/*
 * Shows a radio playlist in a list and controls playback by sending action intents to a bound
 * AudioService. A second binding, to AudioCacheService, keeps each row's cache state in step with
 * the cached files. The playlist is either built at once from string-array resources or, when
 * those resources call for it, loaded, expanded and saved as JSON by a separate playlist manager
 * service that reports back through local broadcasts. Service callbacks, three local receivers and
 * a one-second progress runnable all write into the same title, time and button views. Bindings
 * and receivers are set up in onStart and released in onStop.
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
 * Radio activity that shows the playlist and controls playback through AudioService.
 */
public class Shoutcastradio_1608835220_8ec541dbbb extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Theme resource id, -1 until onCreate reads it through ThemeHelper; the check there keeps a
     * value already set. It is later passed to ThemeHelper.getAppName for the fallback share text.
     */
    int themeId = -1;
    private int lastRotation = -1;
    /**
     * The list and its layout manager; the manager is kept in a field because saveScrollPosition
     * and restoreScrollPosition read and set the first visible row through it.
     */
    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;
    /**
     * Root view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills its
     * rows and onSaveInstanceState reads its scroll offset. It stays null until that dialog is
     * first created.
     */
    private View trackInfoView;
    /**
     * Looked up lazily on the first setTimeText call. The progress runnable is posted on it and
     * the blink timer toggles its visibility; the blink runnable and refreshPlaybackState skip
     * their work while it is still null.
     */
    private TextView timeCurrentView;
    /**
     * Play and pause are shown one at a time by updatePlayPauseButtons; onCreate and that method
     * look the buttons up only while these fields are null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Found only in the Stopped branch of AudioServiceReceiver and cleared in onStop, so while it
     * is null, progress updates go to the time text alone.
     */
    private SeekBar seekBar;
    /**
     * The activity's own playlist. It may be swapped for the service's instance when the two
     * match, or for the playlist manager's result on a load or expand broadcast, so a reference
     * taken earlier may no longer be the one shown.
     */
    private Playlist playlist;
    /**
     * At most one cache sync runs: syncCache cancels this task before starting the next, and
     * onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Cleared in onStop and in playTrack. refreshPlaybackState copies the service's now-playing
     * text into the title only while this is null, so the title is re-read from the service once
     * after each of those.
     */
    private TextView trackTitleView;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Replaced by applyThemeColors when the toolbar theme attribute resolves or an explicit color
     * is passed; otherwise this initial value tints the controls.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Background of the music controls, set by applyColors only when it receives a background
     * color other than -1.
     */
    private int controlsColor;

    /**
     * serviceBound follows the connection callbacks. bindRequested is set before bindService is
     * called, so onStart does not bind a second time while a connection is still pending. onStop
     * unbinds when either flag is set, since a bind that is still pending must be undone too.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean retainingInstance;
    /**
     * These flags gate both the context menu entries added in onCreateTrackContextMenu and their
     * handling in onContextItemSelected; a false flag hides the entry and turns its handler into a
     * no-op.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean shareMenuVisible = true;
    /**
     * Visibility applied by the next blink tick and flipped after each tick, so the time text
     * alternates between shown and hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Records a refresh animation requested before the refresh menu item exists;
     * onCreateOptionsMenu replays it once the item is found. It is saved under REFRESH_VISIBLE
     * across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean autoPlayPending;
    /**
     * True when the track resources need the playlist manager. It decides between loading and
     * building in onCreate, enables the save in onStop and gates the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be shown. Its OK and cancel listeners clear it,
     * and it is saved across recreation. While it is set, the next playlist load uses a max age of
     * zero.
     */
    boolean showingTrackInfo;

    /**
     * Posts dialog changes from the track-info callbacks. It is created with the activity, so it
     * posts to the thread the activity was built on, the main thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Scroll offset of the track-info dialog: taken from its ScrollView when state is saved,
     * reapplied in onPrepareDialog, and reset to 0 for each newly fetched dialog.
     */
    int trackInfoScrollY;

    /**
     * The sound type and track waiting on a permission step, -1 when none. They survive the trip
     * through the system settings screen or the permission prompt, so the result callbacks know
     * what to apply.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    /**
     * These values are both the sound-type codes kept in pendingPermissionType and the request
     * codes passed to requestPermissions, so onRequestPermissionsResult can map the code straight
     * back to a sound type.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Keys for the values written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    private static final String REFRESH_PENDING = "NeedRefreshAction";
    private static final String REFRESH_VISIBLE = "StartProgressWhenActionReady";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD_HTML = "LastBad7Html";

    /**
     * Text shown in the track-info dialog. fillTrackInfo fills it, and it is saved in the bundle
     * so a recreated dialog can be refilled without fetching again. A null or empty value hides
     * its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. If it survives recreation, onCreate treats the dialog as
     * being restored, and onPrepareDialog of the progress dialog starts a new fetch for it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running fetch; it is cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose info request failed with code -3 or -1. For that uri,
     * onPrepareDialog skips the network fetch and shows the dialog with empty stream info.
     */
    volatile String lastBadHtml;

    /**
     * Refresh item from the current options menu. It is null before the menu is built or after the
     * item was removed, and startRefreshAnimation then defers its work.
     */
    private MenuItem refreshMenuItem;
    /**
     * Last text given to setTrackTitle. It is saved under STATUS_TEXT and compared against the
     * no_track string when playback stops.
     */
    private String currentTrackTitle;

    /**
     * Each receiver is registered with the local broadcast manager in onStart only while its field
     * is null. onStop unregisters it and sets the field back to null, so each is registered at
     * most once per start.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Taken from the binder on connect and set to null only in onDestroy, so it can still be
     * non-null after onStop has unbound.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Set from the return value of bindService, so it is true once the bind was accepted, before
     * onServiceConnected runs; it is cleared on disconnect and in onStop.
     */
    private boolean cacheServiceBound;
    private static boolean autoplayEnabled = true;
    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * Track index from the AutoPlayTrack extra, -1 for none. Whichever of onServiceConnected and
     * refreshTrackList first runs with both a playlist and a service consumes it and resets it to
     * -1.
     */
    private int autoPlayTrack = -1;
    private CacheSession cacheSession;


    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef; the null checks on audioService
            // that follow also cover an empty reference.
            ServiceBinder binder = (ServiceBinder) service;
            Shoutcastradio_1608835220_8ec541dbbb.this.audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Views are refreshed before any playlist is reconciled, so a service already playing
            // this playlist is reflected at once.
            refreshPlaybackState();
            // A service found paused on this playlist makes the time text blink, as the Paused
            // broadcast does.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) blinkTimer.start();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service takes this playlist. A matching one is adopted in its place, so
                // the activity and the service share one instance with one current index, and the
                // adapter is pointed at it. A service holding some other playlist is left as it
                // is.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                }
                // Autoplay runs when the service is stopped, or when it is paused on a different
                // playlist. Because && binds tighter than ||, a service paused on this same
                // playlist is not restarted. Example: with autoPlayTrack 2 and a stopped service,
                // track 2 plays.
                if (autoPlayTrack >= 0) {
                    boolean isExistingPlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !isExistingPlaylist) {
                        playTrack(autoPlayTrack);
                    }
                    // Cleared after one attempt, so reconnecting or refreshing the list does not
                    // replay it.
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Updates title, time and buttons from the service, but only when the service holds a playlist
     * matching this one.
     */
    private void refreshPlaybackState() {
        if (audioService == null || !isCurrentPlaylistPlaying()) return;
        // The title is pulled from the service only while trackTitleView is null. A position of -1
        // means none and shows 0:00.
        if (audioService.hasTrack()) {
            if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
            int position = audioService.getPosition();
            setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
            if (audioService.isPlaying() && timeCurrentView != null) {
                // Removing before posting keeps a single one-second update chain running even when
                // this method is called repeatedly.
                timeCurrentView.removeCallbacks(progressUpdater);
                timeCurrentView.postDelayed(progressUpdater, 1000);
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            // switchFile selects audio_cache.dat and mergeAndDeleteCache is given this activity's
            // own cache file name before the rows are synced, so the sync runs against the file
            // those two calls set up.
            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608835220_8ec541dbbb_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            onCacheServiceDisconnected();
        }
    };

    private void onCacheServiceDisconnected() {
        cacheSession = null;
    }

    // Toggles the visibility of the current time while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView == null) return;
            // Applies the current flag, then flips it, so successive ticks alternate between
            // visible and invisible. A null view skips both steps and leaves the phase unchanged.
            timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;
        }
    });

    /**
     * The playlist object travels through the manager's static setter, not the intent; the intent
     * only names the SAVE action and the JSON file.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835220_8ec541dbbb_playlist.json");
        Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the playlist manager to read the JSON file, passing the age limit in milliseconds. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver
     * expand the playlist from resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835220_8ec541dbbb_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Ticks once a second while the service is playing. Each tick writes the position to the seek
     * bar, when present, and to the time text, then reposts itself on the same view. Once the
     * service is no longer playing, the runnable stops reposting and the chain ends.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if (audioService == null) return;
            if (seekBar != null) {
                int position = audioService.getPosition();
                // -1 means no position; the seek bar still gets -1, but the time shows 0:00.
                if (position == -1) {
                    seekBar.setProgress(position);
                    setTimeText("0:00");
                } else {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before onStart, which registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608835220_8ec541dbbb_activity_title);

        // The stub is replaced by the radio controls. With NO_ID the inflated root keeps the id
        // from its own layout rather than taking one from the stub, and a failed inflate hides the
        // stub.
        final ViewStub musicViews = (ViewStub) findViewById(R.id.music_controls);
        if (musicViews != null) {
            musicViews.setLayoutResource(R.layout.radio_controls);
            musicViews.setInflatedId(View.NO_ID);
            View inflatedView = musicViews.inflate();
            if (inflatedView == null) musicViews.setVisibility(View.GONE);
        }

        // Each button is looked up only if not yet set and is wired only if present, so layouts
        // that lack one still work.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        trackList = (RecyclerView) findViewById(R.id.recycler);
        // Tells the list that its own size does not depend on the adapter contents.
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);

        if (themeId == -1) themeId = ThemeHelper.getThemeId(this);

        boolean restoringTrackInfo = false;
        // restoringTrackInfo becomes true when the dialog was showing or a fetch was in flight;
        // either case later forces a zero max age on the playlist load.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            pendingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackInfoItem != null) restoringTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            // The saved title is reapplied at once, before any service connects.
            currentTrackTitle = savedInstanceState.getString(STATUS_TEXT);
            if (currentTrackTitle != null) {
                setTrackTitle(currentTrackTitle);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(REFRESH_VISIBLE);
            needRefreshAction = savedInstanceState.getBoolean(REFRESH_PENDING);
            playlistExpandable = savedInstanceState.getBoolean(STATE_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // Extras are read only on a fresh start, so a rotation does not replay the autoplay
        // request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // If the manager is not already busy with this playlist, the choice is made here:
        // expandable resources go through the manager, and others are built at once. If it is
        // busy, no new request is sent; the flags are recomputed only on a fresh start, and the
        // spinner resumes if an expand is running. The result then comes by broadcast once onStart
        // has registered the receiver.
        if (!Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608835220_8ec541dbbb_track_types, R.array.Shoutcastradio_1608835220_8ec541dbbb_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, the same limit onRestart uses; 0
                // is used while track info is shown or being restored.
                long maxAgeMillis = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoringTrackInfo) maxAgeMillis = 0;
                loadPlaylist(maxAgeMillis);
            } else {
                // Built in place from the four string arrays. With no playlist and no service yet,
                // as in onCreate, getShuffleMode returns SEQUENTIAL, and repeat always starts OFF.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608835220_8ec541dbbb/radio_playlist_72";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608835220_8ec541dbbb_track_files, R.array.Shoutcastradio_1608835220_8ec541dbbb_track_titles,
                        R.array.Shoutcastradio_1608835220_8ec541dbbb_track_descriptions, R.array.Shoutcastradio_1608835220_8ec541dbbb_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                // Creating the adapter here also restores the scroll position and starts a cache
                // sync. Autoplay waits for the connection, because audioService is still null in a
                // newly created activity.
                refreshTrackList();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608835220_8ec541dbbb_track_types, R.array.Shoutcastradio_1608835220_8ec541dbbb_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.isExpanding(this)) startRefreshAnimation();
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();

        // -1 asks applyThemeColors to take the primary color from the toolbar theme.
        applyThemeColors(-1);
    }

    private void applyThemeColors(int color) {
        // -1 means use the theme. A theme attribute id of 0 means it did not resolve, which keeps
        // the previous primaryColor.
        if (color == -1) {
            int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
            }
        } else {
            primaryColor = color;
        }
        // secondaryColor starts equal to the primary color and is replaced by the theme's accent,
        // derived from the primary, when the attribute resolves.
        secondaryColor = primaryColor;
        int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), primaryColor);
        }

        // SRC_IN keeps each icon's shape and fills its pixels with the primary color; the title
        // and time text take the same color.
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) playImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) pauseImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setTextColor(primaryColor);
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) timeView.setTextColor(primaryColor);
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) stopImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void applyColors(int backgroundColor, int contentColor) {
        // A background of -1 leaves the controls background as it was. The content color goes to
        // applyThemeColors, where -1 again means the theme color.
        if (backgroundColor != -1) {
            controlsColor = backgroundColor;
            LinearLayout musicControlsBox = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsBox != null) musicControlsBox.setBackgroundColor(controlsColor);
        }
        applyThemeColors(contentColor);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835220_8ec541dbbb_activity_title);
    }

    @Override
    protected String getActivityType() {
        // Constant type string; getEventName lowercases the same word to build "radio_event".
        return "Radio";
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean checkAccess() {
        // Delegates to the shared static checker with the key "none".
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected void setContentLayout() {
        // Layout that supplies the ids onCreate looks up, such as recycler, music_controls and
        // contentAdLayout.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void refreshAds() {
        // The content ad is reloaded after the superclass refresh, into the same container as in
        // onCreate.
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private void startTrackInfoDialog(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo, final TrackInfo tags) {
        // Clearing the task and the pending item first means a state save from here on no longer
        // records a fetch in flight, so a recreation will not start another.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            // The dialog swap is posted, so it runs on the handler's thread after the calling
            // callback returns. The progress dialog is removed, not just dismissed, so the next
            // showDialog builds a fresh one. showingTrackInfo is set before showDialog because
            // onPrepareDialog returns early without it.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    fillTrackInfo(audioItem, shoutcastInfo, tags);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewErrorHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Builds the strings that onPrepareDialog shows. Artist, album and year come from the file
     * tags; without tags (radio items, unreadable files) they are emptied and those rows stay hidden.
     */
    private void fillTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo, TrackInfo tags) {
        String shoutcastText;
        // The test uses reference inequality against the object empty() returns; any other info,
        // even with empty fields, produces the status block.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                // Example: item title "Morning Show" with song title "Song A" gives "Morning
                // Show", a blank line, then "Song A"; an empty song title leaves just the item
                // title.
                trackInfoTitle = audioItem.title + newline + newline + shoutcastInfo.getSongTitle();
            } else {
                trackInfoTitle = audioItem.title;
            }

            // Any nonzero status counts as online.
            String status =
                    (shoutcastInfo.status != 0) ?
                            getString(R.string.metadata_status_online) :
                            getString(R.string.metadata_status_offline);

            // Five lines joined with the platform line separator: status, current and unique
            // listeners, peak listeners, maximum listeners and bitrate, each formatted by its
            // string resource.
            shoutcastText = status + newline
                    + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newline
                    + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newline
                    + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newline
                    + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = tags != null ? tags.artist : "";
        trackInfoAlbum = tags != null ? tags.album : "";
        trackInfoYear = tags != null ? tags.year : "";
        // The description comes from the playlist item rather than the tags, so it shows even
        // without tags.
        trackInfoDescription = audioItem.description;
    }

    private boolean isNewErrorHtml(String audioUrl) {
        // A null uri counts as not new, and so does one equal to the last failed uri; while
        // lastBadHtml is null, every non-null uri is new.
        return audioUrl != null && !audioUrl.equals(lastBadHtml);
    }

    private boolean isCachedFileExisting(String fileName) {
        // True only with a bound cache service and a non-empty name whose path, resolved by the
        // service, exists on disk. The sync task calls this from its background thread.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs: the system calls this once per id, keeps the result until removeDialog,
        // and calls onPrepareDialog before each showing.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its rows and its ScrollView.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both OK and a back-press cancel clear the flag, so a later state
                                // save no longer restores the dialog.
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
            case DIALOG_PROGRESS:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch with interruption and removes the dialog so the next
                // request starts clean; with no task in flight, cancelling only dismisses the
                // dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            default:
                // Other ids fall through to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Runs before every showing, including the automatic re-show after recreation; without
            // showingTrackInfo or the inflated view it leaves the dialog untouched.
            if (!showingTrackInfo) return;
            if (trackInfoView == null) return;
            TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null) {
                // An empty title falls back to the track_has_no_title string instead of hiding the
                // row.
                if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                    titleTextView.setText(getString(R.string.track_has_no_title));
                } else {
                    titleTextView.setText(trackInfoTitle);
                }
            }
            String line;
            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            View artistView = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            // Each of the five info rows (artist, album, year, stream info and description)
            // follows the same rule. A null or empty value sets the heading, line and text to
            // GONE; otherwise all three become VISIBLE and the text is filled in. Views missing
            // from the layout are skipped.
            if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
                if (artistView != null) artistView.setVisibility(View.GONE);
                if (artistTextView != null) artistTextView.setVisibility(View.GONE);
            } else {
                line = trackInfoArtist;
                if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
                if (artistView != null) artistView.setVisibility(View.VISIBLE);
                if (artistTextView != null) {
                    artistTextView.setText(line);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            }
            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            View albumView = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
                if (albumView != null) albumView.setVisibility(View.GONE);
                if (albumTextView != null) albumTextView.setVisibility(View.GONE);
            } else {
                line = trackInfoAlbum;
                if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
                if (albumView != null) albumView.setVisibility(View.VISIBLE);
                if (albumTextView != null) {
                    albumTextView.setText(line);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            }
            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            View yearView = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
                if (yearView != null) yearView.setVisibility(View.GONE);
                if (yearTextView != null) yearTextView.setVisibility(View.GONE);
            } else {
                line = trackInfoYear;
                if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
                if (yearView != null) yearView.setVisibility(View.VISIBLE);
                if (yearTextView != null) {
                    yearTextView.setText(line);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            }
            View shoutcastHeadingView =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastView =
                    trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView =
                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
                if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
                if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
            } else {
                line = trackInfoShoutcast;
                if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
                if (shoutcastView != null) shoutcastView.setVisibility(View.VISIBLE);
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(line);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            }
            View descriptionHeadingView =
                    trackInfoView.findViewById(R.id.description_heading);
            View descriptionView =
                    trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView =
                    (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
                if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
            } else {
                line = trackInfoDescription;
                if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
                if (descriptionView != null) descriptionView.setVisibility(View.VISIBLE);
                if (descriptionTextView != null) {
                    descriptionTextView.setText(line);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    // The scroll is restored inside the description branch and is posted, so it
                    // runs after the dialog has laid out its content; without a description the
                    // saved offset is not applied.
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

        } else if (id == DIALOG_PROGRESS) {
            // The progress dialog has no content of its own; preparing it is what starts the fetch
            // for pendingTrackInfoItem.
            final AudioItem item = pendingTrackInfoItem;
            // Without an item, the dialog is removed by a posted call, so the removal happens
            // outside this prepare.
            if (item == null) {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_PROGRESS);
                        }
                    });
                }
                return;
            }
            // Live streams get server info through StreamInfoTask, and file tracks get their tags.
            // Live items carry no tags, so null is passed for them.
            if (item.type.isLive()) {
                // A uri that last failed with -3 or -1 skips the network, and the dialog opens at
                // once with empty info.
                if (isNewErrorHtml(item.uri)) {
                    pendingTrackInfoItem = item;
                    StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                        @Override
                        public void onResult(ShoutcastInfo info) {
                            startTrackInfoDialog(item, info, null);
                        }

                        @Override
                        public void onError(String uri, int code) {
                            // The task follows an error with onResult(ShoutcastInfo.empty()).
                            if (code == -3 || code == -1) lastBadHtml = uri;
                        }
                    };
                    StreamInfoTask streamTask = new StreamInfoTask(listener);
                    // Stored before execute, so cancelling the progress dialog can reach the task.
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.uri});
                } else {
                    startTrackInfoDialog(item, ShoutcastInfo.empty(), null);
                }
                return;
            }
            pendingTrackInfoItem = item;
            TrackInfoCallback listener = new TrackInfoCallback() {
                @Override
                public void onTrackInfo(TrackInfo info) {
                    // File tags carry no server data; a null info (the error path) shows no tags.
                    startTrackInfoDialog(item, ShoutcastInfo.empty(), info);
                }
            };
            // Assets are opened as a file descriptor, with the playlist folder prefixed when set:
            // folder "music" and uri "a.mp3" give "music/a.mp3". If opening fails, the fetch state
            // is cleared and the dialog is shown without tags.
            if (item.isAsset()) {
                AssetInfoTask assetTask = new AssetInfoTask(listener);
                trackInfoTask = assetTask;
                try {
                    String fileName = item.uri;
                    String subdir = (playlist != null) ? playlist.folder : null;
                    if (subdir != null && !"".equals(subdir)) {
                        fileName = subdir + "/" + fileName;
                    }
                    AssetFileDescriptor afd = getAssets().openFd(fileName);
                    assetTask.execute(new AssetFileDescriptor[]{afd});
                } catch (IOException e) {
                    e.printStackTrace();
                    trackInfoTask = null;
                    pendingTrackInfoItem = null;
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                                startTrackInfoDialog(item, ShoutcastInfo.empty(), null);
                            }
                        });
                    }
                }
            } else {
                // Any other item is read from its uri by RemoteInfoTask.
                RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
            }
        }
    }

    @Override
    public void onDestroy() {
        // The fetch is cancelled and the pending item dropped, so no callback posts a dialog to
        // this finished activity; the blink timer is stopped for the same reason.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        if (blinkTimer != null) blinkTimer.stop();
        // Dropping the service reference ends the time after onStop during which it could still be
        // used.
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when set, so onCreate reads null and treats no fetch as pending.
        if (pendingTrackInfoItem != null) outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's live scroll offset is captured only while the dialog is showing; otherwise
        // the key is absent and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        // All info text is saved whether or not the dialog shows, so a restored dialog is filled
        // without a new fetch.
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // The spinner, refresh-item and expandable flags are saved so onCreate can rebuild the
        // menu state even when the manager is still busy and the flags are not recomputed.
        outState.putBoolean(REFRESH_VISIBLE, startProgressWhenReady);
        outState.putBoolean(REFRESH_PENDING, needRefreshAction);
        outState.putBoolean(STATE_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, currentTrackTitle);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When shown, share is forced into the action bar with its icon; otherwise it is removed.
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is started now that the item is found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The inflater and the menu are handed to the superclass's createOptionsMenu, whose result
        // is returned.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        String message;
        switch (item.getItemId()) {
            // This item always answers with the no_current_track toast.
            case R.id.goto_current_track:
                message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Repeat choices need a playlist; without one they are left unhandled and go to the
            // superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.share:
                // The share text is chosen in order. First comes the service's now-playing title,
                // wrapped in listening_to unless it is empty or the no_track text, with the uri
                // appended for remote items. Next comes the playlist's current item through
                // buildNowPlayingText, and last listening_to with the app name.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        String spacer = (nowPlayingText.length() > 0) ? " " : "";
                        nowPlayingText += spacer + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlayingText = buildNowPlayingText(currentItem);
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                }
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                // Stop goes through a service intent with the stop action; without a service the
                // item is still reported as handled.
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the expand, so refreshTrackList can return
                // to it when the expanded playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608835220_8ec541dbbb_activity_title);
                handled = true;
                break;
        }
        return (handled || super.onOptionsItemSelected(item));
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType =
                PodcastPreferences.getPlayerType(this);

        // Binds once: a request already made or a connection already live is not repeated.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent bindIntent =
                    new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
                            null, this, AudioService.class);
            bindIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            // The bind intent carries player type 3, the same value written to playerType
            // wherever this activity hands over its playlist.
            bindService(bindIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheServiceBound) {
            // cacheServiceBound takes the result of bindService, so a refused bind leaves it false
            // and the next onStart tries again.
            cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Five service broadcasts, all handled by AudioServiceReceiver, which drops them while the
        // service holds another playlist.
        if (audioServiceReceiver == null) {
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

        // Result broadcasts from SetRingtoneService.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist manager results under this activity's own action prefix: loaded, not loaded,
        // saved, expanded and error.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // If audioService is still set from an earlier connection, the views update now; in a new
        // activity it is null, and onServiceConnected does this later.
        refreshPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved on leaving unless the manager is already saving or expanding, so
        // no save is queued while one of those is running.
        if (playlistExpandable && !Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.isSavingOrExpanding(this)) savePlaylistToFile();

        // A running sync is cancelled so its result does not redraw the list after the activity
        // stops.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding when the bind was only requested also drops a bind still waiting to connect;
        // both flags are reset so onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        // Receivers are unregistered and nulled, so onStart registers fresh ones next time.
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Pending progress ticks posted on the time view are dropped.
        if (timeCurrentView != null) timeCurrentView.removeCallbacks(progressUpdater);

        // Cached views are dropped so the setters look them up again, and the next refresh
        // re-reads the title from the service.
        trackTitleView = null;
        seekBar = null;
        // This also clears startProgressWhenReady, so the spinner is not replayed when the menu is
        // next built.
        stopRefreshAnimation();
    }

    private static String getEventName() {
        // Always returns "radio_event".
        String entityType = "Radio".toLowerCase();
        String eventName = entityType + "_event";
        return eventName;
    }

    private void expandPlaylist() {
        // The manager receives a playlist with no tracks through its static setter, carrying the
        // name, modes and owner class. The intent holds the ids of the four resource arrays to
        // fill it from, the JSON file name and SAVE_AFTER_EXPANDING set to true. The spinner
        // started at the end is stopped by the EXPANDED broadcast, or by an ERROR broadcast with
        // status ERROR_EXPANDING.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835220_8ec541dbbb/radio_playlist_72";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608835220_8ec541dbbb_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608835220_8ec541dbbb_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608835220_8ec541dbbb_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608835220_8ec541dbbb_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835220_8ec541dbbb_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void refreshTrackList() {
        if (trackList == null) return;
        // The adapter is created once, with this activity as click and menu listener; later calls
        // only swap in the current playlist.
        if (trackList.getAdapter() == null) {
            int layoutId = R.layout.audio_list_row_shoutcastradio_1608835220_8ec541dbbb;
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                    this,
                    this, playlist, layoutId);
            trackList.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        // Every refresh restores the scroll position from preferences and syncs the cache states.
        restoreScrollPosition();
        syncCache();
        // Autoplay follows the same rule as in onServiceConnected: a stopped service, or one
        // paused on a different playlist, starts the requested track, and the request is cleared
        // either way.
        if (playlist == null || audioService == null) return;
        if (autoPlayTrack >= 0) {
            boolean isExistingPlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    audioService.isPaused() && !isExistingPlaylist) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else {
            if (!autoPlayPending) return;
            boolean isExistingPlaylist =
                    playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    audioService.isPaused() && !isExistingPlaylist) {
                playTrack(0);
            }
        }
        autoPlayPending = false;
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // Cancelling the previous task means its onPostExecute is not called, so only the
            // newest sync redraws the list.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The activity is set before execute because doInBackground reads the playlist and the
        // services through it.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    // Hands the newly loaded playlist to the service, keeping its current track.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) return;
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepare();
            // When the service already holds a playlist equal to this one, the index carry-over is
            // skipped. Otherwise the service's playlist must at least match the new one, or the
            // service is left untouched.
            if (!servicePlaylist.isEqualTo(playlist)) {
                if (!servicePlaylist.matches(newPlaylist)) {
                    return;
                }
                // The service's index is kept only if it still points at the item the service
                // reports as current. Otherwise that item is looked up in the new playlist, first
                // with indexOf, then by uri; if it is found at position 4, index 4 is set. An
                // index that stays -1 or is out of range is not applied.
                int currentTrack = servicePlaylist.getCurrentIndex();
                if (currentTrack == -1 ||
                        !AudioItem.areSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null) {
                        currentTrack = newPlaylist.indexOf(serviceItem);
                        if (currentTrack == -1) {
                            currentTrack = newPlaylist.indexOfUri(serviceItem.uri);
                        }
                    } else {
                        currentTrack = -1;
                    }
                }
                if (newPlaylist.isValidIndex(currentTrack)) {
                    newPlaylist.setCurrentIndex(currentTrack);
                }
            }
            // The service's playback state is copied onto the new playlist before the new playlist
            // replaces the old one.
            newPlaylist.playbackState = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 3;
    }

    /**
     * LOADED and EXPANDED both adopt the manager's playlist, with repeat reset to OFF. updateService
     * is true when the service has no playlist or an equal one, and the new playlist is then
     * handed over to it.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // updateService is computed before the playlist field is replaced, so it compares
                // the service's playlist with the old activity playlist.
                boolean updateService = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null) {
                        updateService = true;
                    } else if (servicePlaylist.matches(playlist)) {
                        updateService = true;
                    }
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist comes through the manager's static getter; a null result
                // changes nothing.
                Playlist loadedPlaylist = Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    // The loaded playlist, with repeat reset and the current shuffle mode, is
                    // saved straight back to the JSON file.
                    savePlaylistToFile();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    // Views and blinking are brought in line with the service, as on connect.
                    refreshPlaybackState();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) blinkTimer.start();
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null) {
                        updateService = true;
                    } else if (servicePlaylist.matches(playlist)) {
                        updateService = true;
                    }
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshTrackList();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops whether or not a playlist came back.
                stopRefreshAnimation();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835220_8ec541dbbb.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusCode = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING is acted on, by stopping the
                    // spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to the top row when nothing was saved.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager == null) return;
        // The first fully visible row is stored; NO_POSITION, as with an empty list, becomes 0.
        // The playback state name and the current index are stored beside it in the activity's
        // private preferences, and commit writes synchronously.
        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private boolean isCurrentPlaylistPlaying() {
        // True when the service holds a playlist matching this one, whatever its playback state; a
        // paused or stopped service on this playlist still counts.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                // Back from the write-settings screen: if access is now granted and a request is
                // pending, the flow continues to the storage permission step; otherwise the
                // pending request is dropped.
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                        requestRingtonePermission(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only while this playlist is playing; afterwards exactly one of the two
        // buttons is visible, when both exist.
        boolean showPause = playing && isCurrentPlaylistPlaying();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored while the service holds a different playlist.
            if (!isCurrentPlaylistPlaying()) return;
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateCode = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateCode);
                switch (state) {
                    case Stopped:
                        // Stopped resets the seek bar and time and shows play. It stops the blink
                        // and makes the time visible again, since a blink tick may have left it
                        // hidden. The title is blanked unless it already reads no_track.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (currentTrackTitle != null) {
                            String noTrack = getString(R.string.no_track);
                            if (!currentTrackTitle.equals(noTrack)) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    case Playing:
                        // Playing refreshes the state, which also restarts the one-second updates.
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused leaves the time text blinking until the next state change stops
                        // it.
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Preparing:
                        // Preparing shows the new title and the pause button at once and resets
                        // the position to 0:00.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so the row indicators follow the service.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                int position;
                if (seekBar != null) {
                    // The position is taken from the broadcast, 0 if absent, rather than from the
                    // service.
                    position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A non-empty text received while the service is
                // stopped is blanked when the current title is something other than no_track,
                // matching the Stopped handling; with no current title it is shown as sent.
                if (newText == null || newText.length() == 0) {
                    newText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (currentTrackTitle != null) {
                        String noTrack = getString(R.string.no_track);
                        if (!currentTrackTitle.equals(noTrack)) {
                            newText = "";
                        }
                    }
                }
                setTrackTitle(newText);
            } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                // Error messages replace the title; a broadcast without a message leaves the title
                // as it is.
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private void setTrackTitle(String title) {
        // The text is stored even when the view is missing, so it is still saved in the bundle.
        currentTrackTitle = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Example: title "Song" with album "A" and year "1999" gives "Song (A, 1999)". A web url is
     * added after a space. Without a title, the uri is used. A non-empty result is wrapped in the
     * listening_to string; otherwise "" is returned.
     */
    private String buildNowPlayingText(AudioItem playingTrack) {
        String text = "";
        if (playingTrack != null) {
            String title = playingTrack.title;
            if (title != null && title.length() > 0) {
                text = title;
                String album = playingTrack.album;
                String artist = playingTrack.artist;
                String year = playingTrack.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Parts keep the order album, artist, year: artist and year alone give "Song (B,
                // 1999)", and all three give "Song (A, B, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) text += ", " + artist;
                        if (hasYear) text += ", " + year;
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) text += ", " + year;
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // A remote item that has a title gets its uri after a space.
                if (playingTrack.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += playingTrack.uri;
                }
            } else {
                // Without a title the uri alone is used, with no details, so a remote uri is not
                // added twice.
                title = playingTrack.uri;
                if (title != null && title.length() > 0) {
                    text = playingTrack.uri;
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Priority order: the activity's playlist, then the service, then SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void setPlaylistMode(Playlist.ShuffleMode newMode, String message) {
        // The activity's and the service's playlists both get the mode, since they may be separate
        // objects. The choice is stored by name under PLAYLIST_MODE, and a toast appears only for
        // a non-empty message, so menu choices, which pass null, are silent.
        if (playlist != null) playlist.shuffleMode = newMode;
        Playlist activePlaylist = null;
        if (audioService != null) activePlaylist = audioService.getPlaylist();
        if (activePlaylist != null) activePlaylist.shuffleMode = newMode;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        // The service gets the mode through its setter and the activity's playlist through its
        // field. The name is stored under REPEAT_MODE, with the same toast rule as shuffle.
        if (audioService != null) audioService.setRepeatMode(newMode);
        if (playlist != null) playlist.repeatMode = newMode;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast =
                        Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, so refreshTrackList can return to the same row.
        saveScrollPosition();
        retainingInstance = false;
    }

    private SharedPreferences getAppPrefs() {
        // A named preferences file, separate from the activity-private one used for scroll state.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    // Brings the cache states of the playlist's tracks in line with the cached files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the task reaches the playlist, the services and the
         * list through it.
         */
        Shoutcastradio_1608835220_8ec541dbbb activity;

        @Override
        protected Object doInBackground(Object[] args) {
            // The playlist and the audio service are read once into locals, so a later swap of
            // those fields does not change this pass.
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean modified = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    // Now-playing is the service's current item only when the service holds this
                    // playlist; otherwise AudioItem.empty() is used, so no row matches.
                    boolean isCurrentPlaylist =
                            currentPlaylist.matches(audioService.getPlaylist());
                    AudioItem nowPlaying =
                            (isCurrentPlaylist) ?
                                    audioService.getCurrentItem() :
                                    AudioItem.empty();
                    int count = currentPlaylist.size();
                    // The loop checks for cancellation before each track, so a cancelled sync
                    // stops early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem == null) continue;
                        String mediaKey = trackItem.uri;
                        boolean isActiveTrack = trackItem.isSameAs(nowPlaying);
                        if (activity.cacheService.isDownloaded(mediaKey)) {
                            CacheItem cacheItem =
                                    activity.cacheService.getItem(mediaKey);
                            // Pins are reconciled with the disk. A pinned entry is unpinned when
                            // caching is off or its file is gone. An unpinned DOWNLOADED entry is
                            // pinned if its file exists and caching is on; otherwise it is reset
                            // to NONE.
                            if (cacheItem.pinned) {
                                if (!(cachingEnabled && activity.isCachedFileExisting(cacheItem.fileName))) {
                                    activity.cacheService.setItemFlag(mediaKey, false);
                                    modified = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachingEnabled && activity.isCachedFileExisting(cacheItem.fileName)) {
                                    activity.cacheService.setItemFlag(mediaKey, true);
                                } else {
                                    activity.cacheService.setItemStatus(mediaKey, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }
                            // QUEUED entries start downloading when auto-download is on and the
                            // track is downloadable and not live. A PLAYING or STREAMING mark left
                            // on any track that is not the active one becomes STOPPED.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (trackItem.isDownloadable() && !trackItem.type.isLive()) {
                                    activity.cacheService.download(trackItem.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isActiveTrack)) {
                                activity.cacheService.setItemStatus(mediaKey, CacheItem.CacheState.STOPPED);
                                modified = true;
                            }
                        }
                        // The active track takes its mark from the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and unchanged otherwise.
                        if (isCurrentPlaylist && isActiveTrack) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    activity.cacheService.setItemStatus(mediaKey, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setItemStatus(mediaKey, CacheItem.CacheState.PLAYING);
                                }
                                modified = true;
                            } else if (audioService.isPaused()) {
                                activity.cacheService.setItemStatus(mediaKey, CacheItem.CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the pin and file reconciliation runs. Entries that
                    // already agree are skipped with continue, so modified is set only for entries
                    // that changed.
                    int count = currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem == null) continue;
                        String mediaKey = trackItem.uri;
                        if (activity.cacheService.isDownloaded(mediaKey)) {
                            CacheItem cacheItem =
                                    activity.cacheService.getItem(mediaKey);
                            if (cacheItem.pinned) {
                                if (cachingEnabled && activity.isCachedFileExisting(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.cacheService.setItemFlag(mediaKey, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cachingEnabled && activity.isCachedFileExisting(cacheItem.fileName)) {
                                    activity.cacheService.setItemFlag(mediaKey, true);
                                } else {
                                    activity.cacheService.setItemStatus(mediaKey, CacheItem.CacheState.NONE);
                                }
                            }
                            modified = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return modified;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean modified = (Boolean) result;
            // The list is redrawn only when the pass changed something and was not cancelled.
            if (!isCancelled() && modified && activity.trackList != null) {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        Intent intent = null;
        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // Play hands this playlist to the service and asks it to play the current
                    // index, 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608835220_8ec541dbbb_activity_title);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.prev:
                // With the service on this playlist, previous and next go through service actions.
                // Otherwise only the local index moves and the list is redrawn, and with no
                // playlist a toast reports it.
                boolean livePlaylist = isCurrentPlaylistPlaying();
                if (livePlaylist) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                livePlaylist = isCurrentPlaylistPlaying();
                if (livePlaylist) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode goes back to
                // SEQUENTIAL.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setPlaylistMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setPlaylistMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist it
                // starts from OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
                break;
            default:
                break;
        }
    }

    @Override
    public void onTrackClick(int position) {
        // Negative positions are ignored.
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608835220_8ec541dbbb_activity_title);
    }

    private void playTrack(int index) {
        // The index is set on the playlist first, then the item is read through the adapter.
        // Without an item or a service nothing more happens, and only the local selection has
        // changed.
        if (playlist != null) playlist.setCurrentIndex(index);
        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        }
        if (audioItem != null && audioService != null) {
            // Autoplay is turned off on the service before the play request with the chosen index
            // is sent.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the view reference makes the next refresh pull the new title from the
            // service.
            trackTitleView = null;
            // If not yet bound, the same play intent is used to bind, with bindRequested set so
            // onStop unbinds it.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        // The group id encodes the action and the item id the track index, which
        // onContextItemSelected reads back; an invalid index gets no entries.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem trackItem = playlist.getItem(index);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.title);
                menu.add(6, index, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only where hasPhoneService reports a phone.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, index, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, index, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, index, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        // The item id is the track index placed there by onCreateTrackContextMenu; -1 is passed to the
        // superclass.
        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 6: // track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // The fetch itself starts in onPrepareDialog of the progress dialog, which
                        // reads pendingTrackInfoItem.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                handled = true;
                break;
            case 1: // ringtone
                if (ringtoneAllowed) {
                    // Without write-settings access the user is sent to the system screen first,
                    // and onActivityResult then resumes with the storage permission step.
                    if (canWriteSettings()) {
                        requestRingtonePermission(PERMISSION_REQUEST_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, index);
                    }
                }
                handled = true;
                break;
            case 2: // notification sound
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PERMISSION_REQUEST_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, index);
                    }
                }
                handled = true;
                break;
            case 3: // alarm sound
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PERMISSION_REQUEST_ALARM, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM, index);
                    }
                }
                handled = true;
                break;
            case 11: // download into the cache, then play
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() &&
                            !track.type.isLive()) {
                        // Two PendingIntents are made with separate request codes from
                        // RequestCodes.next(): one plays the track, and the other reloads this
                        // playlist from its JSON file. The distinct codes keep them apart.
                        int playRequestCode =
                                RequestCodes.next();
                        Playlist currentPlaylist = playlist;

                        String title = track.title;
                        Intent playIntent =
                                new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                        null, this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            // The play intent carries the playlist id, the manager's action
                            // prefix, the title when non-empty, and the pending load intent.
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835220_8ec541dbbb_playlist.json");
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingLoadIntent;
                        pendingLoadIntent = PendingIntent.getService(this, requestCode, loadIntent, 0);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                        if (pendingPlayIntent != null) {
                            // Without a bound cache service the download is requested by intent
                            // with autoplay extras; with one, it is queued directly together with
                            // the play intent.
                            if (cacheService == null) {
                                intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(intent);
                            } else {
                                cacheService.enqueueDownload(track.uri, false, true, pendingPlayIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1608835220_8ec541dbbb_activity_title);
                        } else {
                            String message = getString(R.string.error_unable_to_start_audio_service);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                handled = true;
                break;
            case 12: // download into the cache
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() &&
                            !track.type.isLive()) {
                        // Download without autoplay, again by intent when the cache service is not
                        // bound.
                        if (cacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.download(track.uri);
                        }
                    }
                }
                handled = true;
                break;
            case 19: // delete the cached file
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        // Deletion falls back to an intent when the cache service is not bound.
                        if (cacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(track.uri);
                        }
                    }
                }
                handled = true;
                break;
            case 13: // cancel the download
                // Cancelling needs the bound cache service; without one the item is still reported
                // as handled.
                if (playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        cacheService.cancelDownload(track.uri);
                    }
                }
                handled = true;
                break;
            case 16: // pause
            {
                // Pause and stop apply only when the chosen row is the current track of the
                // service's matching playlist; otherwise they only report the item as handled.
                boolean isCurrent = false;
                if (audioService != null && playlist != null) {
                    Playlist activePlaylist = audioService.getPlaylist();
                    if (playlist.matches(activePlaylist)) {
                        isCurrent = playlist.isCurrentIndex(index);
                    }
                }
                if (isCurrent) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case 17: // stop
            {
                boolean isCurrent = false;
                if (audioService != null && playlist != null) {
                    Playlist activePlaylist = audioService.getPlaylist();
                    if (playlist.matches(activePlaylist)) {
                        isCurrent = playlist.isCurrentIndex(index);
                    }
                }
                if (isCurrent) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case 18: // rewind to the start
            {
                if (audioService != null && playlist != null) {
                    boolean update = false;
                    // For the current track the playback position is reset and its cached progress
                    // set to 0. For any other track only the cached progress is set to 0, and only
                    // when the cache service is bound. The list is redrawn after a change.
                    boolean isCurrent = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isCurrent) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        update = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        update = true;
                    }
                    if (update) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                handled = true;
                break;
            }
            case 14:
            case 15: // play the track
                playTrack(index);
                getEventName();
                getString(R.string.Shoutcastradio_1608835220_8ec541dbbb_activity_title);
                handled = true;
                break;
            case 4: // share
                // Shares the row's track text, falling back to listening_to with the app name; a
                // missing playlist or item is reported by toast and nothing is sent.
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String nowPlayingText = buildNowPlayingText(audioItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            String message = getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }
                handled = true;
                break;
            default:
                // Unknown groups go to the superclass.
                return super.onContextItemSelected(item);
        }
        return handled;

    }

    private String getSoundTypeName(int type) {
        int resId = 0;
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
                // Types other than the three RingtoneManager constants throw.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    private void setAsSoundType(int trackIndex, int type) {
        // Checks run in order: external storage mounted, a playlist present, a valid index, not a
        // live stream, and for ringtones a phone. Each failure shows a toast and stops.
        if (!isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = null;
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                audioItem = playlist.getItem(trackIndex);
            }
        } else {
            String message = getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioItem == null) {
            String message = getString(R.string.error_could_not_get_selected_item);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem.type.isLive()) {
            String message = getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            String message = getString(R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // The item, the playlist folder and the type go to SetRingtoneService; SetRingtoneReceiver
        // listens for its RINGTONE_SET and ERROR broadcasts.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);

    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; only an explicit
        // PHONE_TYPE_NONE returns false.
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void requestRingtonePermission(int ringtoneType, int trackIndex) {
        // The pending pair is stored first so the permission result can finish the job.
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system advises a rationale, a confirm dialog explains first. OK requests
            // the permission with the pending type as request code, while Cancel or back clears
            // the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener yesListener =
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608835220_8ec541dbbb.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog
                        (
                                getString(R.string.file_save_permission_request),
                                yesListener,
                                cancelListener
                        );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // With the permission already held, the sound is set at once and the pending pair
            // cleared; the mapping from type to RingtoneManager constant matches
            // onRequestPermissionsResult.
            switch (ringtoneType) {
                case PERMISSION_REQUEST_RINGTONE:
                    setAsSoundType(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_REQUEST_NOTIFICATION:
                    setAsSoundType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_REQUEST_ALARM:
                    setAsSoundType(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;
        // OK opens the system write-settings page for this package under
        // REQUEST_CODE_WRITE_SETTINGS; Cancel or back drops the pending pair.
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent =
                                new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog
                (
                        getString(R.string.write_settings_permission_request),
                        yesListener,
                        cancelListener
                );
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime check, so true is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE: {
                // An empty result array, as from an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSoundType(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERMISSION_REQUEST_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSoundType(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERMISSION_REQUEST_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSoundType(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending pair is cleared after every result, including codes passed to the
        // superclass.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return.
        if (!playlistExpandable) return;
        AdManager.refresh();
        // An EXPANDED status expands again from resources, and SAVED reloads the file with a
        // one-day max age of 86,400,000 ms. Any other status does nothing.
        PlaylistStatus status = Shoutcastradio_1608835220_8ec541dbbb_PlaylistManager.getStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
        }
    }

    private void startRefreshAnimation() {
        // Without the menu item the request is remembered for onCreateOptionsMenu; with it, the
        // item's action view is expanded now.
        if (refreshMenuItem == null) {
            startProgressWhenReady = true;
        } else {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
    }

    private void stopRefreshAnimation() {
        // Collapses the action view if present and clears any remembered request.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }
}
