/*
 * Runs a radio playlist screen: a RecyclerView of tracks with play, pause and stop controls.
 * Playback goes through a bound AudioService and downloads through a bound AudioCacheService. The
 * list is either built in onCreate from resource arrays or, when expandable, loaded or expanded by
 * the PlaylistManager service, which returns it through a static slot and a local broadcast.
 * onStart binds both services and registers three local receivers; onStop saves, unbinds and
 * unregisters them. Track info flows from the row menu through wait dialog 3 and a background task
 * to dialog 2.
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
 * Handles clicks on its own control buttons, and row taps and row context-menu creation through
 * the PlaylistAdapter interfaces; bindAdapter passes this activity to the adapter three times,
 * once for each of those roles.
 */
public class Shoutcastradio_1608835486_9347bdb2dd extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean enabled = true;
    /**
     * One checker shared by every instance of this screen; checkAccess asks it with the
     * requirement string "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * A sound-setting request waiting on a permission step: the row-menu group (1 ringtone, 2
     * notification, 3 alarm) and the track index. -1 means nothing is pending. Both are set
     * together by the request methods and reset together after a refusal, a cancel or a final
     * result, so they survive the trip through the system settings page and the permission dialog.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * The list shown and played from. It is null until onCreate builds it or the playlist manager
     * delivers one; onServiceConnected may swap in the service's own matching instance so both
     * sides share one current index and state.
     */
    private Playlist playlist;
    private CacheSession cacheSession;
    /**
     * Replaced from PodcastPreferences on every onStart. Every player type this activity hands to
     * AudioService, in extras or on the service object, is 3 instead.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Background of the controls bar, set only when applyColors is called with a real color rather
     * than -1.
     */
    private int controlsColor;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so it can
     * be saved and restored, and the audio receiver compares it with the no_track string to decide
     * whether to blank the title.
     */
    private String statusText;
    /**
     * Created once and reused, so a new message replaces the text of the toast already on screen
     * instead of queueing another one.
     */
    private Toast toast = null;
    /**
     * Tint for the control icons and texts. applyColors overwrites it; this initial value survives
     * only when applyColors receives -1 and the toolbar_theme attribute resolves to 0.
     * secondaryColor is derived from it at the same time.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;

    /**
     * serviceBound is true from onServiceConnected until onServiceDisconnected or onStop.
     * bindRequested is true from a bindService call until onStop and covers the gap before the
     * connection arrives, so onStart does not bind twice.
     */
    private boolean serviceBound = false;
    /**
     * Set from the bindService result in onStart and again on connection, so onStop unbinds only a
     * connection the system accepted.
     */
    private boolean cacheBound = false;
    private boolean bindRequested = false;
    /**
     * Service instances taken from the binders. audioService keeps its value after
     * onServiceDisconnected and is cleared only in onDestroy.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * At most one sync runs: syncCache cancels the previous task before starting another, and
     * onStop cancels the current one.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Each receiver is non-null exactly while registered with localBroadcastManager: created and
     * registered in onStart, unregistered and set to null in onStop.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks run
     * where dialogs can be shown and removed.
     */
    private final Handler handler = new Handler();
    /**
     * All three are false, so onCreateTrackContextMenu adds no ringtone, notification or alarm
     * items and onContextItemSelected ignores groups 1 to 3.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    /**
     * shareEnabled gates the row Share item (group 4); shareMenuEnabled keeps the toolbar Share
     * action and pins it as always shown.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Which visibility the next blink tick applies; flipped after each tick.
     */
    private boolean blinkVisible = false;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists and saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner start asked for before the menu existed; onCreateOptionsMenu starts it
     * once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;

    private boolean retainingInstance;
    private int displayRotation = -1;

    /**
     * playFirstPending asks for track 0 once both the list and the service exist; autoPlayTrack is
     * a track index from the launching intent, -1 for none. Whichever of onServiceConnected and
     * bindAdapter finds both ready consumes them.
     */
    private boolean playFirstPending;
    private int autoPlayTrack = -1;
    /**
     * True when the resource arrays describe tracks the playlist manager must expand; it chooses
     * between the load-and-expand path and building the list in place, and onRestart and onStop
     * only talk to the manager when it is set.
     */
    private boolean playlistIsExpandable;
    /**
     * Resolved lazily in onCreate and used to look up the app name for share messages.
     */
    int themeId = -1;

    /**
     * State of the track-info dialogs, saved and restored across recreation. showingTrackInfo is
     * true while dialog 2 is up; the trackInfo strings are what onPrepareDialog renders into it;
     * trackInfoScrollY restores the description's scroll offset.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is wanted. It is set by the row menu before dialog 3 opens and cleared when
     * a result or failure arrives or the wait is cancelled; onCreate treats a restored value as a
     * fetch still in progress.
     */
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose info request failed with code -3 or -1.
     * differsFromLastHtml compares against it so the same stream is not queried again; it is saved
     * across recreation.
     */
    volatile String lastBad7Html;
    /**
     * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can
     * read its scroll position.
     */
    private View trackInfoView;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult; it is
     * distinct from the 1 to 3 codes used for the storage permission requests.
     */
    private static final int CHANGE_SETTINGS_REQUEST_CODE = 50;
    /**
     * Preference file that holds the chosen shuffle and repeat mode names.
     */
    private static final String AUDIO_PREFS = "com.solromex.bible.louis.segond1910.AudioActivity";
    /**
     * File the playlist manager loads this screen's list from and saves it to; also named by the
     * reload intent attached to download-and-play requests.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608835486_9347bdb2dd_playlist.json";

    /**
     * Completes the playback bind: takes the service, updates the controls, reconciles the two
     * playlists, then fires any pending autoplay.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The binder carries a reference to the service; the result is checked for null before
            // the playlist work below.
            audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
            serviceBound = true;
            // Controls are updated before the lists are reconciled, so they reflect whatever the
            // service was already playing.
            refreshPlaybackUi();
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                // A paused service playing this list makes the elapsed time blink.
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Same list as the service: adopt the service's object so current index and
                    // playback state are shared, and point the adapter at it.
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // The service has no list yet, so it receives this one without starting
                    // playback.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // Autoplay from the intent never interrupts current playback: it plays only when
                // the service is stopped, or paused on a different list. Example: AutoPlayTrack 2
                // while the service is paused on this same list leaves the pause alone. Either way
                // the request is consumed.
                if (autoPlayTrack >= 0) {
                    boolean matches = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstPending = false;
                    // Returning here keeps playFirstPending from also starting track 0.
                    return;
                }
                if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // Points the cache service at the shared cache file and folds this screen's own cache
            // file into it before the rows are synced against it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835486_9347bdb2dd_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    // Toggles the elapsed time display on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                // Applies the current flag and then flips it, so successive ticks alternate
                // visible and invisible; nothing happens until setTimeText has found the time
                // view.
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar, when one was found, and the elapsed time from the service once per
     * second, rescheduling itself only while the service reports playing, so a pause or stop ends
     * the cycle.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means the service has no position; the time then reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);

                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);

                        setTimeText("0:00");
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

                    // Without a seek bar the next tick is posted on the time view, which is also
                    // where refreshPlaybackUi and onStop add and remove it.
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds controls and list, restores dialog and refresh state, then either asks the playlist
     * manager for the list, builds it in place, or waits on a load already underway; binding to
     * the services waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608835486_9347bdb2dd_activity_title);

        // The controls bar comes from radio_controls inflated into the music_controls stub;
        // View.NO_ID keeps the inflated root's own id, and a failed inflate hides the stub.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only if not yet known, and this activity handles their clicks in
        // onClick.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that adapter changes do not resize the list
        // itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean continuing = false;
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        // Restores what onSaveInstanceState wrote. A saved GettingTrackInfo item means a fetch was
        // in progress, which is treated like an open info dialog when the playlist age is chosen
        // below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            statusText = savedInstanceState.getString("StatusText");
            // The title view is filled again from the saved status text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            if (gettingTrackInfoItem != null) {
                continuing = true;
            }
        }

        Intent intent = getIntent();
        // Autoplay is read only on a fresh start, so a recreated activity does not restart the
        // requested track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstPending = false;

        // When the manager is not already loading, this screen decides how its list is built.
        if (!Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_types, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A fresh visit accepts a saved playlist up to 24 * 60 * 60 * 1000 = 86,400,000 ms
                // old; with the info dialog showing or a fetch in progress the age passed is 0.
                long maxAgeMillisecs = (!showingTrackInfo && !continuing) ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylist(maxAgeMillisecs);
            }
            else {
                // Non-expandable lists are built in place from the track arrays, with automatic
                // expansion, the current shuffle mode, repeat OFF and this class as owner, and are
                // shown right away.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608835486_9347bdb2dd/radio_playlist_77";
                Playlist.PlaylistExpander tracksExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_files, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_titles, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_descriptions, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_types);
                tracksExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracksExpander.shuffleMode = currentShuffleMode();
                tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
                tracksExpander.ownerClassName = getClass().getName();
                playlist = tracksExpander.build();

                bindAdapter();
            }
        }
        else {
            // A load is already underway and its broadcast will deliver the list. Expandability is
            // recomputed only on a fresh start, since recreation restored it, and the spinner
            // shows while the manager is expanding.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_types, R.array.Shoutcastradio_1608835486_9347bdb2dd_track_files);
            }

            if (Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation is recorded at creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 means "take the icon color from the toolbar theme". applyColors later passes a
        // real color.
        applyColors(-1);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835486_9347bdb2dd_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Besides the base refresh, reloads the content ad in this screen's contentAdLayout.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * whichColor -1 leaves the controls background as it is; any other value becomes controlsColor
     * and paints the music_controls layout. The icons and texts are then tinted from primaryColor.
     */
    @Override
    protected final void applyColors(int whichColor, int primaryColor) {
        if (whichColor != -1) {
            controlsColor = whichColor;
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(controlsColor);
            }
        }

        applyColors(primaryColor);
    }

    /**
     * On return to a stopped screen an expandable list is re-synced with the manager's status:
     * EXPANDED starts a fresh expansion, SAVED reloads with the 24-hour age limit, and other
     * statuses leave the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            AdManager.refresh();

            PlaylistStatus resourceStatus = Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.getStatus(this);
            if (resourceStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (resourceStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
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
    public void onPause() {
        super.onPause();

        // The list position and playback state are written on every pause, so
        // restoreScrollPosition finds them next time.
        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Cancels a pending info fetch and clears its item, and stops the blink timer; unbinding
     * already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfoItem = null;

        blinkTimer.stop();

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys match the reads in onCreate. The dialog's scroll offset is captured only while
        // dialog 2 is showing; otherwise no TrackInfoScrollY is written and onCreate reads the
        // default 0.
        super.onSaveInstanceState(savedInstanceState);

        if (gettingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The preferred player type is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first is still pending. Both flags are reset
        // together in onStop whenever a bind was requested.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // START action with player type 3; BIND_AUTO_CREATE creates the service if it is not
            // running.
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Playback broadcasts: state, now-playing text, position, track change and error, all
            // through LocalBroadcastManager and so only from inside this app's process.
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            // Ringtone service results; the receiver takes no action on either.
            IntentFilter ringtoneFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            IntentFilter playlistManagerFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // With no service yet this does nothing; onServiceConnected repeats it once the bind
        // completes.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        // Teardown order: save an expandable list unless a save is already running, cancel the
        // cache sync, unbind, unregister the receivers, stop the time updater, forget cached views
        // and stop the spinner.
        super.onStop();

        if (playlistIsExpandable) {
            if (!Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested also covers a bind whose connection has not arrived yet, which still has
        // to be unbound.
        if (serviceBound || bindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Dropping the title view makes the next refreshPlaybackUi load the title again, since it
        // only sets the title when this reference is null.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /**
     * Share is kept and pinned to the toolbar only when shareMenuEnabled; refresh is kept only
     * when needRefreshAction, and its reference lets startRefreshProgress expand it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed starts now.
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the base class's createOptionsMenu with the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles repeat, shuffle, stop, refresh, current-track and share items; anything not marked
     * handled goes on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        boolean handled = true;
        // Stays SEQUENTIAL unless the shuffle-on case sets SHUFFLE before falling through.
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;

        switch (itemId) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            // shuffle_mode_on falls into shuffle_mode_off with shuffleMode changed, so one call
            // serves both; handled stays false, so the base class also sees the item.
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            case R.id.shuffle_mode_off:
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    // Stop goes as a service intent carrying the service's own stop action.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.refresh:
                // Refresh saves the scroll position, then starts a new expansion together with its
                // spinner.
                saveScrollPosition();

                expandPlaylist();
                recordEvent();
                getString(R.string.Shoutcastradio_1608835486_9347bdb2dd_activity_title);
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.share:
                // Share message: the service's now-playing text, unless empty or no_track, wrapped
                // in listening_to, plus the uri of a remote current item. Without a service track
                // it falls back to the list's current item, then to the app name. Example: now
                // playing "News" on a remote item gives listening_to("News"), a space and the
                // item's uri.
                String message = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isRemote()) {
                            if (message.length() > 0) {
                                message += " ";
                            }
                            message += currentItem.uri;
                        }
                    }
                } else if (playlist != null) {
                    // buildNowPlaying already wraps its result in listening_to.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        message = buildNowPlaying(currentItem);
                    }
                }

                if (message.length() == 0) {
                    String appName = ThemeHelper.getAppName(this, themeId);
                    message = getString(R.string.listening_to, appName);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                break;

            default:
                handled = false;
        }

        // True when handled here; otherwise the base class decides.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Row menu items carry the track index as item id and the action as group id, as
     * onCreateTrackContextMenu adds them. Id -1 and unknown groups go to the base class; every
     * other case returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        boolean startTask = false;
        int type = item.getGroupId();
        switch (type) {
            case 1:
                // Ringtone, notification and alarm (groups 1 to 3) share one flow: the
                // write-settings grant comes first if missing, then the storage permission, and
                // each step keeps the group and index pending.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, id);
                    }
                    else {
                        requestWriteSettingsPermission(1, id);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, id);
                    }
                    else {
                        requestWriteSettingsPermission(2, id);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, id);
                    }
                    else {
                        requestWriteSettingsPermission(3, id);
                    }
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    String message = "";
                    if (playlist != null) {
                        // Sharing a row uses buildNowPlaying, or listening_to with the app name
                        // when that yields nothing; a missing item or playlist is toasted instead.
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            message = buildNowPlaying(audioItem);
                            if (message.length() == 0) {
                                String app_name = ThemeHelper.getAppName(this, themeId);
                                message = getString(R.string.listening_to, app_name);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        // Showing dialog 3 runs onPrepareDialog, which starts the fetch for
                        // gettingTrackInfoItem.
                        gettingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    // Download-then-play applies only to downloadable, non-live items. The play
                    // request becomes a PendingIntent for AudioService carrying track index,
                    // player type 3, playlist id, manager action prefix, the title when non-empty,
                    // and a nested PendingIntent that reloads PLAYLIST_FILENAME; it is handed to
                    // the cache service with the download.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Each PendingIntent gets its own code from RequestCodes.next(), so one
                        // does not replace another with the same intent.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent autoplayIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", id);
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayPendingIntent = PendingIntent.getService(this, requestCode, autoplayIntent, 0);

                        if (autoplayPendingIntent != null) {
                            // A bound cache service queues the download directly; otherwise a
                            // DOWNLOAD intent starts the service with the same uri and autoplay
                            // intent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, autoplayPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
                                startService(downloadIntent);
                            }
                            startTask = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        if (audioCacheService != null) {
                            // Plain download without autoplay, through the bound service or a
                            // DOWNLOAD intent with AUTOPLAY false.
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling a download goes only through the bound cache service.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 14:
            case 15:
                // Both play groups start the chosen row.
                playTrack(id);
                startTask = true;
                break;

            case 16:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the service is on this list and the row is its
                    // current track.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            // Reset to start: for the current track of the service's list, the service position
            // and the cached progress both go to 0; for any other row only the cached progress
            // does, and only while the cache service is bound. Rows are redrawn when anything
            // changed.
            case 18:
                boolean modified = false;
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                        }
                        modified = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                            modified = true;
                        }
                    }
                    if (modified) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // Deletes the cached copy through the bound service, or with a DELETE
                            // intent when unbound.
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent removeIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            removeIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            startService(removeIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Play and download-and-play actions also call recordEvent.
        if (startTask) {
            recordEvent();
            getString(R.string.Shoutcastradio_1608835486_9347bdb2dd_activity_title);
        }

        return true;
    }

    /**
     * -1 means take the primary color from the toolbar_theme attribute's themed context; if the
     * attribute resolves to 0 the current primaryColor is kept. secondaryColor becomes the theme's
     * accent for that primary. Play, pause and stop are tinted with SRC_IN, keeping only their
     * shape, and title and time texts take the same color.
     */
    private void applyColors(int primaryColor) {
        if (primaryColor == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.primaryColor = primaryColor;
            }
        }
        else {
            this.primaryColor = primaryColor;
        }

        secondaryColor = this.primaryColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.primaryColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);

        if (playView != null) {
            playView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.primaryColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.primaryColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Acts only when the service is on this list. With a track, the title is set only if the view
     * reference was dropped, the elapsed time is shown (0:00 for position -1), and while playing
     * the per-second updater is restarted; removing it first keeps a single pending tick. The
     * buttons then follow the playing state.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();

                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            setPlayPauseVisibility(audioService.isPlaying());
        }
    }

    /**
     * Dialog 2 shows track info and dialog 3 is the indeterminate wait while it is fetched. The OK
     * button and cancel of dialog 2 clear showingTrackInfo so it is not shown again after
     * recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView for onPrepareDialog and for saving the scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int which) {
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dlg) {
                                showingTrackInfo = false;
                            }
                        }).
                        create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                // Cancelling the wait cancels the fetch, clears its item and removes dialog 3 so
                // the next request builds it fresh; with no task running nothing is cleared.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dlg) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;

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
     * Runs on every showDialog. For 2 it fills the view from the trackInfo fields; for 3 it starts
     * the fetch for gettingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // A null or empty title shows track_has_no_title.
                    String title = (trackInfoTitle == null || trackInfoTitle.length() == 0) ? getString(R.string.track_has_no_title) : trackInfoTitle;
                    titleTextView.setText(title);
                }
                View headingArtistView = trackInfoView.findViewById(R.id.artist_heading);
                View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast and description sections each show heading,
                // separator line and text only when their string is non-empty and are GONE
                // otherwise, so a stream's info shows just the shoutcast and description parts
                // below the title.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingArtistView != null) {
                        headingArtistView.setVisibility(View.VISIBLE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingArtistView != null) {
                        headingArtistView.setVisibility(View.GONE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View headingAlbumView = trackInfoView.findViewById(R.id.album_heading);
                View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingAlbumView != null) {
                        headingAlbumView.setVisibility(View.VISIBLE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingAlbumView != null) {
                        headingAlbumView.setVisibility(View.GONE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View headingYearView = trackInfoView.findViewById(R.id.year_heading);
                View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingYearView != null) {
                        headingYearView.setVisibility(View.VISIBLE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingYearView != null) {
                        headingYearView.setVisibility(View.GONE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View headingShoutcastView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingShoutcastView != null) {
                        headingShoutcastView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingShoutcastView != null) {
                        headingShoutcastView.setVisibility(View.GONE);
                    }
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View headingDescriptionView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingDescriptionView != null) {
                        headingDescriptionView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // The saved scroll offset is applied in a post so the ScrollView has laid
                        // out the new text first.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingDescriptionView != null) {
                        headingDescriptionView.setVisibility(View.GONE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else {
            if (id == 3) {
                // Live items get server status from StreamInfoTask; other items read file tags
                // through AssetInfoTask or RemoteInfoTask.
                final AudioItem item = gettingTrackInfoItem;
                if (item != null) {
                    if (item.type.isLive()) {
                        // A stream whose last request failed, or a null uri, skips the network and
                        // shows the item with empty server info.
                        if (differsFromLastHtml(item.uri)) {
                            gettingTrackInfoItem = item;
                            StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                                @Override
                                public void onResult(ShoutcastInfo info) {
                                    onTrackInfoReady(item, info);
                                }

                                @Override
                                public void onError(String uri, int code) {
                                    // The info is still shown without the server's data: the task
                                    // follows an error with onResult(ShoutcastInfo.empty()).
                                    if (code == -3 || code == -1) {
                                        lastBad7Html = uri;
                                    }
                                }
                            };
                            StreamInfoTask getTrackInfo = new StreamInfoTask(listener);
                            trackInfoTask = getTrackInfo;
                            getTrackInfo.execute(new String[] {item.uri});
                        }
                        else {
                            onTrackInfoReady(item, ShoutcastInfo.empty());
                        }
                    }
                    else {
                        gettingTrackInfoItem = item;
                        TrackInfoCallback listener = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(final TrackInfo info) {
                                // A null info (the file could not be read) shows the item's own title and
                                // description.
                                final String title = (info != null) ? info.title : item.title;
                                // Missing tags become empty strings, which hides those sections.
                                final String album = (info != null) ? info.album : "";
                                final String artist = (info != null) ? info.artist : "";
                                final String year = (info != null) ? info.year : "";
                                // The in-flight state is cleared at once; the dialog swap is
                                // posted to the main-thread handler, which removes dialog 3 and
                                // shows dialog 2 with the item's description and no shoutcast
                                // section.
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                            trackInfoTitle = title;
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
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
                            trackInfoTask = assetTask;
                            try {
                                String filename = item.uri;
                                String folder = (playlist != null) ? playlist.folder : null;
                                // The asset path joins the playlist folder and the uri: folder
                                // "radio" and uri "a.mp3" give "radio/a.mp3"; a null or empty
                                // folder uses the uri alone.
                                String assetFilename = (folder == null || "".equals(folder)) ? filename : (folder + "/" + filename);
                                final AssetFileDescriptor afd = getAssets().openFd(assetFilename);
                                assetTask.execute(new AssetFileDescriptor[] {afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            onTrackInfoReady(item, ShoutcastInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask getTrackInfo = new RemoteInfoTask(listener);
                            trackInfoTask = getTrackInfo;
                            getTrackInfo.execute(new String[] {item.uri});
                        }
                    }
                }
                else {
                    // No item to fetch, so only the wait dialog is closed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * True only for a non-null uri that differs from lastBad7Html; null gives false, which also
     * routes to the empty-info path.
     */
    private boolean differsFromLastHtml(String html) {
        if (html != null) {
            return !(html.equals(lastBad7Html));
        }
        else {
            return false;
        }
    }

    /**
     * Clears the in-flight state, then on the main thread closes dialog 3, fills the fields,
     * resets the scroll and opens dialog 2.
     */
    private void onTrackInfoReady(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    differsFromLastHtml(item.uri);
                }
            });
        }
    }

    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        String description;
        // ShoutcastInfo.empty() is matched by identity, so a fetch with no result gets the plain
        // item title and no server block.
        if (info != null && info != ShoutcastInfo.empty()) {

            String lineSeparator = System.getProperty("line.separator");
            // With a song title the dialog title is the item title, two line separators and the
            // song: item T and song S give T, a blank line, then S.
            trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            // Status reads online for any non-zero status; then come lines for current and unique
            // listeners, peak, maximum and bitrate.
            description = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            description += lineSeparator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
            description += lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners);
            description += lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners);
            description += lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
        }
        else {
            trackInfoTitle = item.title;
            description = "";
        }

        trackInfoShoutcast = description;
        // Tag sections are cleared so only the shoutcast and description parts show under the
        // title.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Worked results: title T with artist A and year Y gives "T (A, Y)". Album B alone gives "T
     * (B)". No details gives "T". Remote items append a space and the URL. Without a title the
     * path is used. A non-empty result is wrapped in listening_to; otherwise "" is returned.
     */
    private String buildNowPlaying(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    // Artist, album and year together give "T (A, B, Y)"; year alone gives "T
                    // (Y)".
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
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
                // A remote item adds a space and its uri after the title.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A row tap plays that row; negative indexes are ignored.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }

        playTrack(trackIndex);

        recordEvent();
        getString(R.string.Shoutcastradio_1608835486_9347bdb2dd_activity_title);
    }

    /**
     * Builds the row menu read back by onContextItemSelected: each item's id is the row index and
     * its group the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share). Info is added
     * only when the item exists, ringtone only on a device with telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        AudioItem item;

        if (playlist != null && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Sets the mode on this list and on the service's list, which may be the same object, stores
     * its name under PLAYLIST_MODE with a synchronous commit, and toasts only a non-empty message;
     * the options menu passes null and stays silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getAudioPrefs();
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
     * Same pattern for repeat: the service is told through setRepeatMode and the mode name goes
     * under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getAudioPrefs();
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
     * Both buttons report to confirmListener, which tells them apart by its which argument; back
     * or an outside touch goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).
            setMessage(message).
            setPositiveButton(android.R.string.ok, confirmListener).
            setNegativeButton(android.R.string.cancel, confirmListener).
            setOnCancelListener(cancelListener).
            create().
            show();
    }

    /**
     * Pause shows only when the service is playing and on this list; otherwise play shows.
     * Example: the service playing another list leaves play visible here.
     */
    private void setPlayPauseVisibility(boolean playing) {
        boolean isPlaylist = playing && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service is bound and the file at its path for this name exists; false
     * for a null or empty name.
     */
    private boolean isCachedFile(String filename) {
        boolean cached = false;

        if (audioCacheService != null && filename != null && filename.length() > 0) {
            File file = new File(audioCacheService.getFilePath(filename));
            if (file.exists()) {
                cached = true;
            }
        }

        return cached;
    }

    /**
     * Records the request, then: without the storage grant it shows a rationale dialog or asks
     * directly, and onRequestPermissionsResult finishes; with the grant it sets the sound at once.
     * Groups map to sound types 1 to 1, 2 to 2 and 3 to 4, the values getSoundTypeName accepts.
     */
    private void requestStoragePermission(final int requestCode, final int index) {
        boolean permissionGranted = false;

        pendingRequestCode = requestCode;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // The request code is read at click time from
                                        // pendingRequestCode, which carries the group.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608835486_9347bdb2dd.this,
                                                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    default:
                                        // Declining clears the pending request so a later result
                                        // does not act on it.
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dlg) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            permissionGranted = true;
        }

        if (permissionGranted) {
            switch (requestCode) {
                case 1:
                    int ringtoneType = 1;
                    setAsSound(index, ringtoneType);
                    break;

                case 2:
                    ringtoneType = 2;
                    setAsSound(index, ringtoneType);
                    break;

                case 3:
                    ringtoneType = 4;
                    setAsSound(index, ringtoneType);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Sends the user to this package's system write-settings page; the answer comes back in
     * onActivityResult under CHANGE_SETTINGS_REQUEST_CODE, with the group and index left pending.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettingsIntent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(writeSettingsIntent, CHANGE_SETTINGS_REQUEST_CODE);
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dlg) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After the settings page, a granted write permission continues to the storage step with
        // the saved group and index; a refusal drops them.
        if (requestCode == CHANGE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives ringtone service results; both actions are matched and neither updates the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Storage grant results for codes 1 to 3 set the pending row's sound with the same 1, 2, 4
     * mapping; a refusal does nothing. The pending values are cleared for every code, including
     * those passed on to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int ringtoneType = 1;
                    setAsSound(pendingTrackIndex, ringtoneType);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int ringtoneType = 2;
                    setAsSound(pendingTrackIndex, ringtoneType);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int ringtoneType = 4;
                    setAsSound(pendingTrackIndex, ringtoneType);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
    }

    /**
     * The list is handed to the manager through its static setCurrentPlaylist before the SAVE
     * intent goes out, as the intent itself names only the file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.class);
        saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // Created with empty text once; later calls only replace the text.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * statusText is recorded even without a view, so onSaveInstanceState keeps it.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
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
     * Sets the current index, then asks the service to play it only if the adapter returns an item
     * and the service exists; otherwise only the index moves. Dropping trackTitleView makes the
     * next refresh reload the title. Without a binding the same play intent is also bound, and
     * onServiceConnected updates the controls.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Maps sound types 1, 2 and 4 to their names for messages; any other value throws
     * IllegalArgumentException. Callers here pass only those three.
     */
    private String getSoundTypeName(int type) {
        int stringId;

        switch (type) {
            case 1:
                stringId = R.string.ringtone;
                break;

            case 2:
                stringId = R.string.notification_sound;
                break;

            case 4:
                stringId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringId);
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * telephony for ringtones only. Example: type 2 on a device without telephony still goes to
     * SetRingtoneService; type 1 there toasts unable_to_set_ringtone_on_wifi. The service receives
     * the item, the list folder and the type.
     */
    private void setAsSound(int index, int soundType) {

        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (!item.type.isLive()) {
                        boolean hasTelephony = hasTelephony();
                        if (hasTelephony || soundType != 1) {
                            Intent setSoundIntent = new Intent(this, SetRingtoneService.class);
                            setSoundIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                            setSoundIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setSoundIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(setSoundIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * The time view is made visible again so leaving the paused state does not leave it hidden.
     */
    private void stopBlinking() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the seek bar, looking it up if needed, and resets the time text.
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
     * Gives "radio_event" from the activity type.
     */
    private static String recordEvent() {
        return ("Radio").toLowerCase() + "_event";
    }

    /**
     * True when the service's list matches this screen's; most playback UI updates and all audio
     * broadcasts are gated on it.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stores the first fully visible row (0 when none is fully visible), plus the list's playback
     * state name and current index, in this activity's private preferences.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                firstVisibleItemPosition = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItemPosition);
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
     * Before Android M there is no write-settings grant, so it counts as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        else {
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; otherwise any phone type except
     * PHONE_TYPE_NONE does.
     */
    private boolean hasTelephony() {
        boolean telephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            telephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return telephony;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as a spinner, or defers to onCreateOptionsMenu when
     * the menu is not built yet.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the spinner if shown and drops any deferred start.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Attaches the list to a new or existing adapter, restores scroll, syncs cache rows, then,
     * with a service present, runs any pending autoplay. Example: autoPlayTrack 3 with the service
     * stopped plays row 3; the same with the service paused on this list plays nothing. Either way
     * autoPlayTrack is reset to -1.
     */
    private void bindAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835486_9347bdb2dd));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        syncCache();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matches = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // playFirstPending starts track 0 under the same stopped-or-paused-elsewhere rule;
                // with neither request pending the method returns before clearing anything.
                if (playFirstPending) {
                    boolean matches = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                        playTrack(0);
                    }
                } else {
                    return;
                }
            }
            playFirstPending = false;
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // A new request cancels the previous sync so only one runs.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Scrolls to the row saved by saveScrollPosition, 0 by default.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int trackIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(trackIndex);
            }
        }
    }

    /**
     * Asks the manager to read PLAYLIST_FILENAME if younger than maxAgeMillisecs; the
     * PlaylistManagerReceiver then gets PLAYLIST_LOADED with the list in the static slot, or
     * PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent loadIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.class);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(loadIntent);
    }

    /**
     * Publishes an empty template list with name, automatic expansion, current shuffle and repeat
     * OFF through the static slot, sends the four resource array ids and the file name with a
     * request to save afterwards, and starts the spinner until PLAYLIST_EXPANDED or
     * ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608835486_9347bdb2dd/radio_playlist_77";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = currentShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();
        Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835486_9347bdb2dd_track_files);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835486_9347bdb2dd_track_titles);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835486_9347bdb2dd_track_descriptions);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835486_9347bdb2dd_track_types);

        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        startRefreshProgress();
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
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

    /**
     * Play sends the service this list and the current index (0 without a list); pause and stop go
     * as service actions; prev and next use the service when it is on this list, else move this
     * list's index and redraw; the indicators toggle shuffle and cycle repeat.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    recordEvent();
                    getString(R.string.Shoutcastradio_1608835486_9347bdb2dd_activity_title);
                }
            } else {
                if (viewId == R.id.pause) {
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                } else {
                    if (viewId == R.id.stop) {
                        if (audioService != null) {
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    } else {
                        if (viewId == R.id.prev) {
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
                        } else {
                            if (viewId == R.id.next) {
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
                            } else {
                                if (viewId == R.id.indicator_shuffle) {
                                    Playlist.ShuffleMode currentMode = currentShuffleMode();
                                    // Toggle: SEQUENTIAL goes to SHUFFLE with audio_shuffle_is_on;
                                    // any other mode goes to SEQUENTIAL with audio_shuffle_is_off.
                                    Playlist.ShuffleMode newMode = (currentMode == Playlist.ShuffleMode.SEQUENTIAL) ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
                                    int message = (currentMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off;
                                    setShuffleMode(newMode, getString(message));
                                } else {
                                    if (viewId == R.id.indicator_repeat) {
                                        // The cycle starts from the playlist's mode, OFF without
                                        // a playlist.
                                        Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                                        // Cycle: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
                                        // ALL_TRACKS to OFF, each with its own toast.
                                        switch (currentMode) {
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
                        }
                    }
                }
            }
        }
    }

    /**
     * Background pass over every row that reconciles cache records with files on disk and with the
     * player, returning whether anything changed. The activity field must be set before execute;
     * onPostExecute redraws the rows on true.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608835486_9347bdb2dd activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;

            if (playlist != null && activity.audioCacheService != null) {
                // validateFiles lets the file existence check count; with caching disabled,
                // flagged downloads get setItemFlag false and unflagged DOWNLOADED records fall
                // back to NONE.
                boolean validateFiles = CachePreferences.isCacheEnabled();
                boolean queueDownloads = CachePreferences.isAutoDownloadEnabled();

                if (audioService != null) {
                    // isBoundTrack says the service plays this list; otherwise AudioItem.empty()
                    // is the comparison target, and isBoundItem is only acted on together with
                    // isBoundTrack.
                    boolean isBoundTrack = playlist.matches(audioService.getPlaylist());
                    AudioItem boundAudioItem = isBoundTrack ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int index = 0; index < trackCount; ++index) {
                        // A cancel ends the loop at the next row.
                        if (!isCancelled()) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String fileName = item.uri;
                                boolean isBoundItem = item.isSameAs(boundAudioItem);
                                if (activity.audioCacheService.isDownloaded(fileName)) {
                                    CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
                                    // Flagged records lose the flag unless validation is on and
                                    // the file exists; unflagged DOWNLOADED records gain it when
                                    // the file checks out and revert to NONE otherwise.
                                    if (cacheItem.pinned) {
                                        if (!(validateFiles && activity.isCachedFile(cacheItem.fileName))) {
                                            activity.audioCacheService.setItemFlag(fileName, false);
                                            updated = true;
                                        }
                                    }
                                    else {
                                        if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                            if (validateFiles && activity.isCachedFile(cacheItem.fileName)) {
                                                activity.audioCacheService.setItemFlag(fileName, true);
                                            }
                                            else {
                                                activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState.NONE);
                                            }
                                            updated = true;
                                        }
                                    }

                                    CacheItem.CacheState cacheState = cacheItem.state;

                                    // With auto-download on, QUEUED rows that are downloadable and
                                    // not live start downloading now. Rows marked PLAYING or
                                    // STREAMING that are not the service's current item become
                                    // STOPPED.
                                    if (queueDownloads && cacheState == CacheItem.CacheState.QUEUED) {
                                        if (item.isDownloadable() && !item.type.isLive()) {
                                            activity.audioCacheService.download(item.uri);
                                        }
                                    }
                                    else {
                                        if (cacheState == CacheItem.CacheState.PLAYING
                                                || cacheState == CacheItem.CacheState.STREAMING) {
                                            if (!isBoundTrack || !isBoundItem) {
                                                activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState.STOPPED);
                                                updated = true;
                                            }
                                        }
                                    }
                                }
                                // The service's current item gets STREAMING or PLAYING while
                                // playing and PAUSED while paused; a stopped service leaves its
                                // record unchanged.
                                if (isBoundTrack && isBoundItem) {
                                    CacheItem.CacheState state = CacheItem.CacheState.STOPPED;
                                    if (audioService.isPlaying()) {
                                        if (audioService.isStreaming()) {
                                            state = CacheItem.CacheState.STREAMING;
                                        }
                                        else {
                                            state = CacheItem.CacheState.PLAYING;
                                        }
                                        activity.audioCacheService.setItemStatus(fileName, state);
                                        updated = true;
                                    }
                                    else {
                                        if (audioService.isPaused()) {
                                            state = CacheItem.CacheState.PAUSED;
                                            activity.audioCacheService.setItemStatus(fileName, state);
                                            updated = true;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
                else {
                    // No service: only the file checks run.
                    int trackCount = playlist.size();
                    for (int index = 0; index < trackCount; ++index) {
                        if (!isCancelled()) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String fileName = item.uri;
                                if (activity.audioCacheService.isDownloaded(fileName)) {
                                    CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
                                    if (cacheItem.pinned) {
                                        if (!(validateFiles && activity.isCachedFile(cacheItem.fileName))) {
                                            activity.audioCacheService.setItemFlag(fileName, false);
                                            updated = true;
                                        }
                                    }
                                    else {
                                        if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                            if (validateFiles && activity.isCachedFile(cacheItem.fileName)) {
                                                activity.audioCacheService.setItemFlag(fileName, true);
                                            }
                                            else {
                                                activity.audioCacheService.setItemStatus(fileName, CacheItem.CacheState.NONE);
                                            }
                                            updated = true;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
            }
            else {
                if (activity.playlist != null) {
                    if (activity.audioCacheService == null) {
                    }
                }
            }

            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object updated) {
            // A cancelled task changes nothing on screen.
            if (!isCancelled()) {
                if (((Boolean) updated).booleanValue()) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives results from the playlist manager service, which does loading, expanding and saving
     * off the activity. Playlists are handed over through the static getCurrentPlaylist rather than
     * through the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // isBoundPlaylist is computed against the old list before it is replaced: the
                // service has no list, or one matching the old list. The shuffle mode is also read
                // from the old list; repeat is reset to OFF.
                boolean isBoundPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The new list is reconciled with the service, shown in the adapter and saved
                    // back to the manager's file.
                    applyPlaylistToService(playlist);
                    bindAdapter();

                    savePlaylist();

                    if (isBoundPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();

                    // A paused service on this list restarts the time blink.
                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is built by expansion.
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isBoundPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1608835486_9347bdb2dd_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistToService(playlist);
                    bindAdapter();

                    // No save is sent here; the expand request already carried
                    // SAVE_AFTER_EXPANDING.
                    if (isBoundPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner is stopped even when getCurrentPlaylist returned null.
                stopRefreshProgress();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835486_9347bdb2dd.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS holds a PlaylistStatus name; valueOf throws for any other string. Only
                // ERROR_EXPANDING stops the spinner.
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus resourceStatus = PlaylistStatus.valueOf(status);
                    switch (resourceStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored while the service is on another list, so playback of
            // other lists does not touch these controls.
            if (!isPlaylistActive()) {
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must name a PlaybackState constant; Enum.valueOf throws for null
                // or any other string.
                String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");

                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    // Preparing: title from the service, pause button shown, no blink, position 0.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisibility(true);

                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");

                        break;

                    // Stopped: reset progress, show play, stop blinking, and blank the title
                    // unless it already reads no_track.
                    case Stopped:
                        resetProgress();
                        setPlayPauseVisibility(false);

                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;

                    case Playing:
                        refreshPlaybackUi();
                        setPlayPauseVisibility(true);

                        stopBlinking();

                        break;

                    // Paused shows play and blinks the elapsed time.
                    case Paused:
                        setPlayPauseVisibility(false);

                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so the playing row's look follows it.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates default to 0 when the extra is missing and move the seek bar
                // only if one was found.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);

                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While stopped, new text blanks the title unless it
                // already reads no_track: a title "T" becomes empty, while no_track is replaced by
                // the new text.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                // Errors replace the title text; a missing message leaves it as it is.
                String error = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Moves the service onto newPlaylist while keeping its current track. If the service holds a
     * list that differs from this.playlist, which both callers have already set to newPlaylist,
     * and does not match newPlaylist, it returns and the service keeps its own list.
     */
    private void applyPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(Shoutcastradio_1608835486_9347bdb2dd.this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Current index: the service list's index if it still points at the service's
                    // current item; else that item's position in newPlaylist by identity, then by
                    // uri; -1 when there is no item. Example: service index -1 and current item
                    // uri U at row 2 of the new list give 2.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem boundTrack = audioService.getCurrentItem();
                        if (boundTrack != null) {
                            trackIndex = newPlaylist.indexOf(boundTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(boundTrack.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index leaves newPlaylist's own current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list records the service's playback state.
                newPlaylist.playbackState = audioService.getState();
            }

            // Also reached when the service had no list, which simply installs newPlaylist with
            // player type 3.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }
}
