/*
 * Shows a radio playlist in a RecyclerView and drives playback by sending intents to a bound
 * AudioService, while a bound AudioCacheService tracks which tracks are downloaded, queued or
 * playing. The playlist is either built at once from resource arrays or, when it is expandable,
 * loaded, expanded and saved by the playlist manager service, whose results come back as local
 * broadcasts to PlaylistManagerReceiver. onCreate builds the controls and starts getting the
 * playlist. onStart binds both services and registers the receivers, and onStop saves, unbinds and
 * unregisters them again. The two service connections reconcile this screen's playlist with the
 * service's playlist, run any pending auto-play and sync the cache rows. Track details use two
 * dialogs: id 3 shows progress while a background task fetches information, and id 2 shows the
 * result from fields that are saved across recreation.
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

public class Shoutcastradio_1608836143_87d3069c87 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean sEnabled = true;
    /**
     * One checker is shared by every instance. checkAccess asks it whether this screen may open,
     * using the fixed key "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * -1 means not yet chosen. onCreate fills it from ThemeHelper, and it is only used to look up
     * the app name for share text.
     */
    int categoryId = -1;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private CacheSyncTask cacheSyncTask;
    private Playlist playlist;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) of a permission flow that is still in
     * progress. It is -1 when no flow is running. setSoundWithStoragePermission also passes it as
     * the permission request code, so onRequestPermissionsResult can switch on that code.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Playlist position the pending ringtone, notification or alarm request applies to. It is set
     * and cleared together with pendingPermissionRequest.
     */
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the controls. applyThemeColors replaces it with the given color or the toolbar
     * theme's primary color, and keeps this starting value only when no color is given and the
     * theme attribute is missing.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * True between onServiceConnected and either onServiceDisconnected or the unbind in onStop.
     * updateFromService and the UI handlers use audioService itself rather than this flag.
     */
    private boolean serviceBound = false;
    /**
     * Set before bindService, so a second onStart does not bind again while the connection is
     * still pending. onStop unbinds when either this flag or serviceBound is set, and then clears
     * both.
     */
    private boolean serviceBinding = false;
    /**
     * Together with the two flags below and contextShareMenuEnabled, this decides which sound and
     * share entries onCreateTrackContextMenu adds. onContextItemSelected checks the same flags
     * again before it acts.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean contextShareMenuEnabled = true;
    private boolean shareActionVisible = true;
    /**
     * Only kept when needRefreshAction is true. Otherwise the refresh item is removed from the
     * menu and this stays null, so startRefreshAction and stopRefreshAction do nothing to the
     * menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh started before the options menu existed. onCreateOptionsMenu then
     * expands the refresh item. The flag is saved in the bundle so the progress survives
     * recreation.
     */
    private boolean startProgressWhenReady;
    // Shows the title of the current track
    private TextView trackTitleView;
    // Shows the elapsed time
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Flipped on every blink tick, so the time text alternates between visible and invisible while
     * playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity. Results that arrive from task callbacks are posted through it, so
     * dialog and field updates run as a separate message on its thread.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;
    /**
     * Playlist position to start from when the screen was opened with an "AutoPlayTrack" extra. It
     * is read only on first creation and is reset to -1 once the service connection or the adapter
     * setup has acted on it.
     */
    private int autoPlayTrack = -1;
    private SeekBar seekBar;
    private View trackInfoView;
    /**
     * True while the info dialog (id 2) is open. The OK and cancel handlers clear it, and it is
     * saved so the dialog content is rebuilt after recreation.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo fields hold the text shown in dialog 2. They are filled by prepareTrackInfo
     * and saved and restored through the bundle, so onPrepareDialog can refill a recreated dialog
     * without fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. It is captured in onSaveInstanceState and reapplied after
     * layout in onPrepareDialog. prepareTrackInfo resets it to 0 for a new dialog.
     */
    int trackInfoScrollY;
    /**
     * Stream uri whose status page could not be read. Dialog 3 compares against it to skip
     * querying that stream again. It is volatile because it is written from task result callbacks
     * and read when dialog 3 is prepared.
     */
    volatile String lastFailedUrl;
    /**
     * Item whose information is being fetched. It is set before showDialog(3) and cleared by
     * prepareTrackInfo, by cancelling, or by onDestroy. It is saved as a Parcelable, so after
     * recreation dialog 3 starts the fetch again.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch. Cancelling the progress dialog or destroying the activity cancels
     * it.
     */
    TrackInfoTask trackInfoTask;
    private CacheSession pendingLoadTask;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Whether the refresh menu item is kept. It is true for expandable playlists and saved across
     * recreation.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next service connection or adapter setup plays track 0 if no auto-play track
     * is waiting. onCreate resets it to false.
     */
    private boolean playFirstPending;
    /**
     * Whether the track arrays allow expansion, as decided by Playlist.isExpandable. When true,
     * the playlist comes from the playlist manager service instead of being built directly.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle. It is saved and restored. The receiver compares it with
     * the no_track string to decide whether to blank the title when playback stops.
     */
    private String statusText;
    private ImageButton stopButton;
    private int controlsBackgroundColor;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    private AudioService audioService;
    private boolean cacheServiceBound;
    /**
     * BlinkTimer calls this Runnable for each tick. Each call shows the time if blinkVisible is
     * true and hides it otherwise, then flips the flag. The timer is started when playback is
     * paused. Every stop path also forces the view visible, so the time is never left hidden.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Copies the service's position into the seek bar and time text, showing "0:00" when the
     * position is -1. It posts itself again one second later only while the service is playing, so
     * the chain ends by itself on pause or stop. updateFromService removes any earlier copy before
     * posting, so only one chain runs.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String position_text = TimeFormatter.format(position);
                        setTimeText(position_text);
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
                        String position_text = TimeFormatter.format(position);
                        setTimeText(position_text);
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };
    /**
     * Bound in onStart, and in playTrack when not yet bound. Its callback connects this screen's
     * playlist with whatever the service is already playing.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            // serviceRef.get() may give null, which is why each use of audioService below is
            // checked.
            audioService = (AudioService) sb.serviceRef.get();
            serviceBound = true;
            // Runs before the pause check, so title, time and buttons reflect the service as soon
            // as it is reachable.
            updateFromService();
            if (audioService != null) {
                // The receiver starts blinking only when a Paused broadcast arrives. A pause that
                // happened before this screen bound is picked up here instead.
                if (isPlayingCurrentPlaylist()) {
                    AudioService.PlaybackState playbackState = audioService.getState();
                    if (playbackState == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            }
            if (playlist != null && audioService != null) {
                // Adopt the service's playlist if it is the same one, otherwise hand ours to the service
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // Three cases. The service has a non-empty playlist matching ours: this screen
                // adopts the service's object, so current index and state are shared. It has a
                // non-empty playlist that does not match: both are left alone. It has none or an
                // empty one: ours is handed over.
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    if (playlist.matches(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                } else {
                    // Else, set the same playlist on the audio service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Auto-play starts only when the service is stopped, or paused on a different
                // playlist, so music already playing is never interrupted. Example: opened with
                // AutoPlayTrack 2 while the service plays this same playlist, nothing is
                // restarted. autoPlayTrack still becomes -1, so the request is not retried.
                if (autoPlayTrack >= 0) {
                    boolean playback_playlist_is_playlist =
                            playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playback_playlist_is_playlist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstPending = false;
                } else if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) sb.serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836143_87d3069c87_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // A lost connection drops any pending load, since it depended on the cache service.
            pendingLoadTask = null;
        }
    };
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Gives "radio_event": the lower-cased activity type plus "_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Applies the given color to the player controls, or the toolbar text color if none is given.
     */
    private void applyThemeColors(int color) {
        View v;

        if (color == View.NO_ID) {
            int menu_theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (menu_theme != 0) {
                Context toolbar_text = ThemeUtils.getThemedContext(this, menu_theme);
                int primary = ThemeUtils.getPrimaryColor(toolbar_text);
                primaryColor = primary;
            }
        } else {
            primaryColor = color;
        }

        secondaryColor = primaryColor;

        int menu_theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (menu_theme != 0) {
            Context toolbar_text = ThemeUtils.getThemedContext(this, menu_theme);
            secondaryColor = ThemeUtils.getAccentColor(toolbar_text, primaryColor);
        }

        v = (ImageView) findViewById(R.id.play);
        if (v != null) {
            ((ImageView) v).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        v = (ImageView) findViewById(R.id.pause);
        if (v != null) {
            ((ImageView) v).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        v = (TextView) findViewById(R.id.track_title);
        if (v != null) {
            ((TextView) v).setTextColor(primaryColor);
        }
        v = (TextView) findViewById(R.id.time_current);
        if (v != null) {
            ((TextView) v).setTextColor(primaryColor);
        }
        v = (ImageView) findViewById(R.id.stop);
        if (v != null) {
            ((ImageView) v).setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected String getActivityType() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608836143_87d3069c87_activity_title);
    }

    @Override
    protected void applyColors(int controlsBackground, int tintColor) {
        // The controls background changes only when a real color is given. The tint always goes
        // through applyThemeColors, so NO_ID falls back to the toolbar theme color.
        if (controlsBackground != View.NO_ID) {
            controlsBackgroundColor = controlsBackground;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(tintColor);
    }

    @Override
    protected boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getActivityClassNames() {
        // Class names come from the string array resource activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        // Reloads the content ad into the same container that onCreate fills.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int menuPosition) {
        if (playlist != null && playlist.isValidIndex(menuPosition)) {
            AudioItem item = playlist.getItem(menuPosition);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, menuPosition, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && isPhoneDevice()) {
                menu.add(1, menuPosition, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, menuPosition, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, menuPosition, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (contextShareMenuEnabled) {
                menu.add(4, menuPosition, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order of setup: inflate the controls stub, wire the buttons, set up the list, restore
        // saved state, then get the playlist. Theme colors are applied last, once the inflated
        // controls exist.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608836143_87d3069c87_activity_title);
        // The stub is replaced by the radio_controls layout. setInflatedId(View.NO_ID) leaves the
        // inflated root's own id in place. If inflating gives nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only when not already held. All three report to onClick through
        // this activity.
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

        // The layout must contain this RecyclerView. It is used below without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (categoryId == -1) {
            categoryId = ThemeHelper.getThemeId(this);
        }

        boolean restoringTrackInfo = false;
        // Keys here match onSaveInstanceState. A pending info item also counts as restoring track
        // info, so the playlist load below uses a zero age limit.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored status text is shown at once, before the service reconnects and
                // updates it.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent i = getIntent();
        // Only on first creation. A recreated screen therefore does not repeat an auto-play it
        // already handled.
        if (i != null && savedInstanceState == null) {
            autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
            i.getBooleanExtra("fromNotification", false);
        }

        playFirstPending = false;
        // When the manager is not already loading, this screen decides how to get the playlist.
        // When it is, the result arrives later as a broadcast, and the flags are only set up here.
        if (!Shoutcastradio_1608836143_87d3069c87_PlaylistManager.isLoading(this)) {
            // Expand if tracks can be in different folders
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Shoutcastradio_1608836143_87d3069c87_track_types,
                            R.array.Shoutcastradio_1608836143_87d3069c87_track_files);
            if (playlistExpandable) {
                // Always try to refresh from a saved playlist, if
                // one exists
                needRefreshAction = true;
                // One day is 24*60*60*1000 = 86,400,000 ms. A showing or restoring info dialog
                // sends 0 instead as the age limit to the playlist manager.
                long max_age_millis = 24 * 60 * 60 * 1000L;
                if (showingTrackInfo || restoringTrackInfo) {
                    max_age_millis = 0;
                }
                loadPlaylist(max_age_millis);
            } else {
                // Non-expandable playlists are built at once from the files, titles, descriptions
                // and types arrays. The adapter is set immediately. With neither playlist nor
                // service available yet, getPlaylistOrder gives SEQUENTIAL here.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608836143_87d3069c87/radio_playlist_96";
                Playlist.PlaylistExpander tracksExpander =
                        playlistExpander.addTracks(this, R.array.Shoutcastradio_1608836143_87d3069c87_track_files,
                                R.array.Shoutcastradio_1608836143_87d3069c87_track_titles,
                                R.array.Shoutcastradio_1608836143_87d3069c87_track_descriptions,
                                R.array.Shoutcastradio_1608836143_87d3069c87_track_types);
                tracksExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracksExpander.shuffleMode = getPlaylistOrder();
                tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
                // The class name is the playlist owner.
                tracksExpander.ownerClassName = getClass().getName();
                playlist = tracksExpander.build();
                setupRecyclerAdapter();
            }
        } else {
            // Recreated screens keep the saved playlistExpandable and needRefreshAction. They are
            // only computed on first creation.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Shoutcastradio_1608836143_87d3069c87_track_types,
                                R.array.Shoutcastradio_1608836143_87d3069c87_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows refresh progress, either at once or when the menu
            // is created.
            if (Shoutcastradio_1608836143_87d3069c87_PlaylistManager.isExpanding(this)) {
                startRefreshAction();
            }
        }

        // Volume keys then adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }
        applyThemeColors(View.NO_ID);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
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
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // The request code is the sound type: 1 ringtone, 2 notification, 3 alarm. Each case maps
        // it to the RingtoneManager type once permission is granted. The pending fields are
        // cleared afterwards in every case, including denial and unknown codes.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                        setSoundWithStoragePermission(pendingPermissionRequest, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingTrackIndex = -1;
                }
                break;
            }
            default: {
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only one cache sync runs at a time. The activity must be set before execute, because
     * doInBackground reads this screen's playlist and services through it.
     */
    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * The adapter is created once and later only given the new playlist. The saved scroll position
     * is restored and the cache rows resynced. Pending auto-play or play-first is then started,
     * under the same stopped-or-paused-elsewhere rule as the service connection.
     */
    private void setupRecyclerAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            RecyclerView.Adapter adapter =
                    new PlaylistAdapter(this, this, this, playlist,
                            R.layout.audio_list_row_shoutcastradio_1608836143_87d3069c87);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Get the desired list position and scroll to it
        restoreListPosition();
        syncCache();

        if (playlist != null && audioService != null) {
            // This path only runs once both playlist and service are present. Otherwise the
            // pending request waits for onServiceConnected.
            if (autoPlayTrack >= 0) {
                boolean playback_playlist_is_playlist =
                        playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playback_playlist_is_playlist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playFirstPending) {
                boolean playback_playlist_is_playlist =
                        playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() &&
                        !playback_playlist_is_playlist)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, returning early leaves playFirstPending untouched.
                return;
            }
            playFirstPending = false;
        }
    }

    private SharedPreferences getAudioPreferences() {
        // Shuffle and repeat modes are stored here under "PLAYLIST_MODE" and "REPEAT_MODE". This
        // is a separate file from the one used by getPreferences for the list position.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Order of preference: this screen's playlist, then the service's shuffle mode, then
     * SEQUENTIAL. Example: during onCreate neither exists, so SEQUENTIAL is used.
     */
    private Playlist.ShuffleMode getPlaylistOrder() {
        Playlist.ShuffleMode shuffle_mode = null;
        if (shuffle_mode == null) {
            if (playlist != null) {
                shuffle_mode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle_mode = audioService.getShuffleMode();
            } else {
                shuffle_mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle_mode;
    }

    /**
     * Reads "listIndex" (0 when absent) from this activity's own preferences. saveListPosition
     * writes the same key.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int list_index = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(list_index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, for example while a
     * single tall row fills the screen. With a playlist it also stores its playback state name and
     * current index. commit writes synchronously before returning.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int list_index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (list_index == -1) {
                // No items are fully visible
                list_index = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", list_index);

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
     * Uses matches rather than identity, so an equivalent playlist object held by the service
     * still counts.
     */
    private boolean isPlayingCurrentPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            boolean audioPlaylistPlaying = playlist.matches(audioPlaylist);
            return audioPlaylistPlaying;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless the service is on this screen's playlist. The title is refreshed only
     * when trackTitleView is null, which happens after onStop or playTrack released it. The
     * progress chain is removed before posting, so reconnecting never starts a second one.
     */
    private void updateFromService() {
        if (audioService != null) {
            if (isPlayingCurrentPlaylist()) {
                if (audioService.hasTrack()) {
                    if (trackTitleView == null) {
                        String trackTitle = audioService.getNowPlayingText();
                        setTrackTitle(trackTitle);
                    }
                    int position = audioService.getPosition();
                    String position_text;
                    if (position != -1) {
                        position_text = TimeFormatter.format(position);
                    } else {
                        position_text = "0:00";
                    }
                    setTimeText(position_text);
                    if (audioService.isPlaying() && currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    // Checks that the file of a cached item is present
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Brings the audio service's state into the given playlist and hands it to the service
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.prepare();
                if (!audioServicePlaylist.isEqualTo(playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept when it points at the service's current
                    // item. Otherwise the item is searched in newPlaylist, first as an item and
                    // then by uri. Example: index -1 with a current item whose uri sits at
                    // position 2 in newPlaylist gives 2. No match leaves the new index unset.
                    int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 || !AudioItem.areSame(
                            audioServicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Attach to service for updates from player
        if (serviceBound == false && serviceBinding == false) {
            serviceBinding = true;
            Intent i = new Intent(
                    "com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheServiceBound) {
            // cacheServiceBound takes bindService's return value. It is true once the bind request
            // was accepted, before cacheConnection reports the connection.
            cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Register broadcast receiver to hear audio state changes broadcast
        // by the audio service
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        updateFromService();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608836143_87d3069c87_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here means restoreListPosition, run on the next adapter setup, returns to the
        // same rows.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Shoutcastradio_1608836143_87d3069c87_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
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
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        // Release UI elements
        trackTitleView = null;
        seekBar = null;
        // The blink restarts from onServiceConnected when the screen starts again while paused.
        if (blinkHelper != null) {
            blinkHelper.stop();
            if (currentTimeView != null) {
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
        stopRefreshAction();
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch, so its callback cannot show dialogs on a destroyed screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The playlist object goes to the manager through its static setCurrentPlaylist, not in the
     * intent. It must be set before startService. The intent carries only the JSON file name.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1608836143_87d3069c87_PlaylistManager.class);
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836143_87d3069c87_playlist.json");
        Shoutcastradio_1608836143_87d3069c87_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * The age limit is sent as MAX_AGE_MILLISECS. The result comes back to PlaylistManagerReceiver
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1608836143_87d3069c87_PlaylistManager.class);
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836143_87d3069c87_playlist.json");
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * An empty template with this screen's name, shuffle order, repeat off and owner class goes
     * through setCurrentPlaylist. The intent carries the four track array ids and asks for a save
     * after expanding. Refresh progress stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608836143_87d3069c87_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608836143_87d3069c87/radio_playlist_96";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaylistOrder();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();
        Shoutcastradio_1608836143_87d3069c87_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608836143_87d3069c87_track_files);
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608836143_87d3069c87_track_titles);
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608836143_87d3069c87_track_descriptions);
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608836143_87d3069c87_track_types);
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836143_87d3069c87_playlist.json");
        i.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        startRefreshAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionVisible) {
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
            if (startProgressWhenReady) {
                startRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title_text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title_text != null) {
                    String title = null;
                    // An empty title falls back to the track_has_no_title string, so the title
                    // line is never blank.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    } else {
                        title = getString(R.string.track_has_no_title);
                    }
                    title_text.setText(title);
                }
                final View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
                final View artist_line = trackInfoView.findViewById(R.id.artist_line);
                TextView artist_text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.VISIBLE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.VISIBLE);
                    }
                    if (artist_text != null) {
                        artist_text.setText(trackInfoArtist);
                        artist_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.GONE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.GONE);
                    }
                    if (artist_text != null) {
                        artist_text.setVisibility(View.GONE);
                    }
                }
                final View album_heading = trackInfoView.findViewById(R.id.album_heading);
                final View album_line = trackInfoView.findViewById(R.id.album_line);
                TextView album_text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (album_heading != null) {
                        album_heading.setVisibility(View.VISIBLE);
                    }
                    if (album_line != null) {
                        album_line.setVisibility(View.VISIBLE);
                    }
                    if (album_text != null) {
                        album_text.setText(trackInfoAlbum);
                        album_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (album_heading != null) {
                        album_heading.setVisibility(View.GONE);
                    }
                    if (album_line != null) {
                        album_line.setVisibility(View.GONE);
                    }
                    if (album_text != null) {
                        album_text.setVisibility(View.GONE);
                    }
                }
                final View year_heading = trackInfoView.findViewById(R.id.year_heading);
                final View year_line = trackInfoView.findViewById(R.id.year_line);
                TextView year_text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (year_heading != null) {
                        year_heading.setVisibility(View.VISIBLE);
                    }
                    if (year_line != null) {
                        year_line.setVisibility(View.VISIBLE);
                    }
                    if (year_text != null) {
                        year_text.setText(trackInfoYear);
                        year_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (year_heading != null) {
                        year_heading.setVisibility(View.GONE);
                    }
                    if (year_line != null) {
                        year_line.setVisibility(View.GONE);
                    }
                    if (year_text != null) {
                        year_text.setVisibility(View.GONE);
                    }
                }
                final View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast_text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcast_heading != null) {
                        shoutcast_heading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast_line != null) {
                        shoutcast_line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast_text != null) {
                        shoutcast_text.setText(trackInfoShoutcast);
                        shoutcast_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcast_heading != null) {
                        shoutcast_heading.setVisibility(View.GONE);
                    }
                    if (shoutcast_line != null) {
                        shoutcast_line.setVisibility(View.GONE);
                    }
                    if (shoutcast_text != null) {
                        shoutcast_text.setVisibility(View.GONE);
                    }
                }
                final View description_heading = trackInfoView.findViewById(R.id.description_heading);
                final View description_line = trackInfoView.findViewById(R.id.description_line);
                TextView description_text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (description_heading != null) {
                        description_heading.setVisibility(View.VISIBLE);
                    }
                    if (description_line != null) {
                        description_line.setVisibility(View.VISIBLE);
                    }
                    if (description_text != null) {
                        description_text.setText(trackInfoDescription);
                        description_text.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog is laid out. It gives 0
                        // for a new dialog and the saved offset after recreation. It only happens
                        // when there is a description.
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (description_heading != null) {
                        description_heading.setVisibility(View.GONE);
                    }
                    if (description_line != null) {
                        description_line.setVisibility(View.GONE);
                    }
                    if (description_text != null) {
                        description_text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Three sources. A live stream is queried with StreamInfoTask, an asset file is read
            // through AssetInfoTask, and any other uri goes through RemoteInfoTask. Each path
            // stores its task so cancelling the progress dialog can stop it.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLive()) {
                    // A live stream whose uri equals lastFailedUrl is not queried again. The
                    // dialog shows at once with empty stream information.
                    boolean is_new_url = isNewFailedUrl(item.uri);
                    if (!is_new_url) {
                        prepareTrackInfo(item, ShoutcastInfo.empty(), null);
                        return;
                    }
                    pendingTrackInfoItem = item;
                    StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                        @Override
                        public void onError(String uri, int code) {
                            // Only codes -3 and -1 mark the stream as failed. Other codes leave
                            // lastFailedUrl as it was.
                            if (code == -3 || code == -1) {
                                lastFailedUrl = uri;
                            }
                        }

                        @Override
                        public void onResult(ShoutcastInfo info) {
                            // A null result also marks the stream as failed. prepareTrackInfo
                            // still runs and shows the item's own title without a stream section.
                            if (info == null) {
                                // Remember the stream whose status page could not be read
                                lastFailedUrl = item.uri;
                            }
                            prepareTrackInfo(item, info, null);
                        }
                    };
                    // item is a stream
                    StreamInfoTask myTask = new StreamInfoTask(listener);
                    trackInfoTask = myTask;
                    myTask.execute(new String[]{item.uri});
                    return;
                }
                pendingTrackInfoItem = item;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        prepareTrackInfo(item, ShoutcastInfo.empty(), info);
                    }
                };
                // item is an asset file
                if (item.isAsset()) {
                    AssetInfoTask path = new AssetInfoTask(listener);
                    trackInfoTask = path;
                    try {
                        String rawFilename = item.uri;
                        // Assets are opened relative to the playlist folder when it is non-empty.
                        // Example: folder "radio" and uri "a.mp3" open "radio/a.mp3". A null or
                        // empty folder opens the uri as is.
                        String folderName = playlist != null ? playlist.folder : null;
                        String relativePath = folderName != null && !"".equals(folderName)
                                ? folderName + "/" + rawFilename : rawFilename;
                        path.execute(new AssetFileDescriptor[]{getAssets().openFd(relativePath)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    prepareTrackInfo(item, ShoutcastInfo.empty(), null);
                                }
                            });
                        }
                    }
                    return;
                }
                RemoteInfoTask myTask = new RemoteInfoTask(listener);
                trackInfoTask = myTask;
                myTask.execute(new String[]{item.uri});
                return;
            }
            // With no item to fetch, the progress dialog removes itself through a posted message,
            // after this preparation returns.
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;
        switch (id) {
            case 3:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off: {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
            case R.id.share: {
                // Example: the service plays "Song" from a remote item at uri U, giving the
                // listening_to text for "Song", then a space and U. Without a service track, the
                // playlist's current item is described instead. An empty result falls back to the
                // listening_to text with the app name.
                String share_string = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is not treated as a real title, so it never appears
                    // in shared text.
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        share_string =
                                getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (share_string.length() > 0) {
                            share_string += " ";
                        }
                        share_string += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    share_string = describeItem(currentItem);
                }
                if (share_string.length() == 0) {
                    share_string = getString(R.string.listening_to,
                            ThemeHelper.getAppName(this, categoryId));
                }
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, share_string);
                startActivity(i);
                result = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first, so the adapter setup after expansion scrolls
                // back to the same rows.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608836143_87d3069c87_activity_title);
                result = true;
                break;
            }
            case R.id.stop: {
                // Stop goes through an intent with the service's own stop action and class, so the
                // service handles it like any other command.
                if (audioService != null) {
                    Intent i = new Intent(
                            audioService.getStopAction(), null,
                            Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                    startService(i);
                }
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        Intent i;
        switch (menuItem.getGroupId()) {
            case 1: { // ringtone menu item was selected
                // Sound entries first need permission to write system settings. With it, they go
                // on to the storage permission step. Without it, the settings screen is offered
                // and the flow resumes in onActivityResult.
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            }
            case 2: { // notification sound menu item was selected
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            }
            case 3: { // alarm sound menu item was selected
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            }
            case 4: { // share
                // Share builds its text with describeItem, falling back to the listening_to text
                // with the app name. A missing item or playlist shows an error toast instead of
                // sharing.
                if (contextShareMenuEnabled) {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            String post_title = describeItem(item);
                            if (post_title.length() == 0) {
                                post_title = getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, categoryId));
                            }
                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, post_title);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            i = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        i = null;
                    }
                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;
            }
            case 6: { // track info
                // Opening dialog 3 starts the info fetch in onPrepareDialog for the item stored
                // here.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        pendingTrackInfoItem = item;
                        showDialog(3);
                    }
                }
                break;
            }
            // Builds a service PLAY intent for this position and playlist, with a load intent for
            // the saved playlist. The PLAY intent is wrapped in a PendingIntent so playback starts
            // once the download finishes. Each PendingIntent gets its own RequestCodes.next()
            // value, so the two are kept apart. Live and non-downloadable items are skipped.
            case 11: { // cache and play locally
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isDownloadable() && !item.type.isLive()) {
                        int requestCode = RequestCodes.next();
                        Playlist current_playlist = playlist;
                        String title = item.title;
                        i = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        i.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
                        i.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (current_playlist != null) {
                            i.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", current_playlist.id);
                        }
                        i.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608836143_87d3069c87_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            i.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608836143_87d3069c87_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1608836143_87d3069c87_playlist.json");
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(),
                                loadIntent, 0);
                        i.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                        PendingIntent startPendingIntent = PendingIntent.getService(
                                this,
                                requestCode,
                                i,
                                0);
                        if (startPendingIntent != null) {
                            // When the cache service is bound, the download is queued directly.
                            // Otherwise a DOWNLOAD intent carries the uri, the auto-play flag and
                            // the play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(item.uri, false, true, startPendingIntent);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", startPendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1608836143_87d3069c87_activity_title);
                        } else {
                            // A null PendingIntent means the service could not be prepared, so the
                            // user sees an error instead.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: { // download for later listening
                // Downloads without auto-play, directly when the cache service is bound and
                // through a DOWNLOAD intent otherwise. Live and non-downloadable items are
                // skipped.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isDownloadable() && !item.type.isLive()) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent(
                                    "com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.download(item.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service. Without it this entry does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                playTrack(position);
                getEventName();
                getString(R.string.Shoutcastradio_1608836143_87d3069c87_activity_title);
                break;
            }
            case 16: {
                // Pause, and stop below, act only when the position is the current track of the
                // playlist the service is playing. Other rows are ignored.
                if (audioService != null && playlist != null) {
                    boolean is_current_track = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (is_current_track) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        i = new Intent(audioService.getPauseAction(),
                                null, Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null) {
                    boolean is_current_track = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (is_current_track) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        i = new Intent(audioService.getStopAction(),
                                null, Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            }
            case 18: {
                // Resets saved progress. For the current track the service also rewinds. Example:
                // resetting row 3 while row 5 plays only sets row 3's stored progress to 0. The
                // rows are redrawn whenever a reset happened.
                if (audioService != null && playlist != null) {
                    boolean force_cache = false;
                    boolean is_current_track = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (is_current_track) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // The playing track is rewound before its stored progress is reset.
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        force_cache = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        force_cache = true;
                    }
                    if (force_cache) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: { // delete from cache
                // Deletes directly when the cache service is bound, otherwise through a DELETE
                // intent with the uri.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent(
                                    "com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.deleteCachedFile(item.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent startPlayIntent = new Intent(
                            audioService.getPlayAction(), null,
                            Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                    int track = 0;
                    if (playlist != null) {
                        track = playlist.getCurrentIndex();
                    }
                    startPlayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", track);
                    startPlayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(startPlayIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608836143_87d3069c87_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(),
                            null,
                            Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(
                            audioService.getStopAction(), null,
                            Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(),
                            null,
                            Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        // Update list items
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(),
                            null, Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        // Update list items
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getPlaylistOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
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

    /**
     * True only for a non-null url that differs from lastFailedUrl. Example: with lastFailedUrl
     * null, "x" gives true. A null url always gives false.
     */
    private boolean isNewFailedUrl(String url) {
        boolean retVal = false;
        if (url != null) {
            if (!url.equals(lastFailedUrl)) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * The fetch state is cleared at once, so a late cancel finds nothing to stop. The dialog work
     * is posted to the handler, which removes the progress dialog, fills the fields and shows
     * dialog 2. The empty ShoutcastInfo placeholder is handled like null.
     */
    private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String separator = System.getProperty("line.separator");
                        String trackTitle = info.getSongTitle();
                        // Example: item "Radio X" with song "Tune" gives "Radio X", two line
                        // separators, then "Tune". An empty song title leaves only "Radio X".
                        trackInfoTitle = trackTitle.length() > 0 ? item.title + separator + separator +
                                trackTitle : item.title;
                        int status;
                        int listeners;
                        // A non-zero status counts as online. The five lines after it are
                        // listeners (current and unique), peak, maximum and bitrate, joined with
                        // the line separator.
                        if (info.status != 0) {
                            status = R.string.metadata_status_online;
                        } else {
                            status = R.string.metadata_status_offline;
                        }
                        listeners = info.currentListeners;
                        int uniqueListeners = info.uniqueListeners;
                        int peakListeners = info.peakListeners;
                        int maxListeners = info.maxListeners;
                        int bitRate = info.bitrate;
                        String title = getString(status) +
                                separator + getString(R.string.metadata_current_listeners,
                                listeners, uniqueListeners) +
                                separator + getString(R.string.metadata_peak_listeners,
                                peakListeners) +
                                separator + getString(R.string.metadata_max_listeners,
                                maxListeners) +
                                separator + getString(R.string.metadata_bitrate,
                                bitRate);
                        trackInfoShoutcast = title;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Tag fields come only from file tags. Streams and failed lookups leave
                    // artist, album and year empty, which hides those sections.
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewFailedUrl(item.uri);
                }
            });
        }
    }

    /**
     * Title "T" with artist "A" and year "Y" gives "T (A, Y)"; album "B" alone gives "T (B)". Web
     * items get their uri appended. Without a title, only the uri is used. A non-empty result is
     * wrapped in the listening_to text; otherwise "" is returned.
     */
    private String describeItem(AudioItem item) {
        String post_title = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    title += " (";
                    if (haveArtist) {
                        title += artist;
                        if (haveAlbum) {
                            title += ", " + album;
                        }
                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveAlbum) {
                        title += album;
                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveYear) {
                        title += year;
                    }
                    title += ")";
                }
                post_title = title;
                if (item.isRemote()) {
                    if (post_title.length() > 0) {
                        post_title += " ";
                    }
                    post_title += item.uri;
                }
            } else {
                String filename = item.uri;
                if (filename != null && filename.length() > 0) {
                    post_title = item.uri;
                }
            }
        }
        return post_title.length() > 0 ? getString(R.string.listening_to, post_title) : "";
    }

    /**
     * The playlist index is set first, so the service and the rows agree on the current track. The
     * item is read from the adapter, and nothing is sent without one or without a service.
     * trackTitleView is cleared so the next updateFromService fills the title.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(), null,
                    Shoutcastradio_1608836143_87d3069c87.this, audioService.getClass());
            i.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
            startService(i);
            trackTitleView = null;
            // When not yet bound, the play intent is also used to bind. The connection callback
            // then updates the UI instead of updateFromService.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateFromService();
            }
        }
    }

    /**
     * The view is looked up on first use and again after onStop released it. Nothing is shown if
     * the layout has no time view.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Before API 23 (M) there is no separate write-settings grant, so it counts as allowed.
     */
    private boolean canWriteSettings() {
        boolean permitted_type = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permitted_type = Settings.System.canWrite(this);
        } else {
            permitted_type = true;
        }
        return permitted_type;
    }

    /**
     * Stores the pending request, then asks for confirmation. OK opens this package's
     * write-settings screen with request code 50, handled in onActivityResult. Cancel, negative or
     * any other answer drops the request.
     */
    private void requestWriteSettingsPermission(int permissionType, int position) {
        pendingPermissionRequest = permissionType;
        pendingTrackIndex = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent queryIntent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                queryIntent.setData(Uri.parse(
                                        "package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(queryIntent, 50);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                            }

                            default: {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as a phone. Only a reported PHONE_TYPE_NONE means no
     * phone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The sound type doubles as the permission request code. With rationale needed, a confirm
     * dialog comes first. Without it, the request goes out directly. When permission is already
     * held, types 1, 2 and 3 map to ringtone, notification and alarm, and the pending fields are
     * cleared.
     */
    private void setSoundWithStoragePermission(int soundType, int position) {
        pendingPermissionRequest = soundType;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1608836143_87d3069c87.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }

                                    default: {
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]
                                {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionRequest);
            }
        } else {
            // We have the permission
            switch (soundType) {
                case 1:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for ringtones a phone device. Only then is SetRingtoneService started with the item, the
     * playlist folder and the RingtoneManager type. Each failed check shows its own toast.
     */
    private void setTrackAsSound(int position, int soundType) {
        if (isExternalStorageMounted()) {
            final AudioItem item;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() &&
                            soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        i.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(i);
                    }
                } else {
                    String message =
                            getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have names. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String soundTypeName = null;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    /**
     * statusText is recorded even when no title view exists, so the text still reaches the saved
     * state.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Pause shows only while playing this screen's playlist. Otherwise play shows. Example: the
     * service plays another playlist, so updatePlayButtons(true) still shows play.
     */
    private void updatePlayButtons(boolean playing) {
        boolean updatePlayPause = playing;
        if (updatePlayPause && isPlayingCurrentPlaylist()) {
            updatePlayPause = true;
        } else {
            updatePlayPause = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (updatePlayPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (updatePlayPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both buttons share one listener, and callers tell them apart by the which value. Back or an
     * outside tap goes to cancelListener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Sets the mode on this screen's playlist and on the service's playlist, then stores it under
     * "PLAYLIST_MODE". Menu entries pass a null description and change silently. The shuffle
     * indicator passes text that is shown as a toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String description) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
        }
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * The service gets the mode through setRepeatMode, while this screen's playlist field is set
     * directly. The mode is stored under "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String description) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * One toast is reused, so quick repeated taps replace its text instead of queueing several
     * toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * If the refresh item exists, it is expanded at once. Otherwise startProgressWhenReady records
     * the request for onCreateOptionsMenu.
     */
    private void startRefreshAction() {
        boolean startProgress = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgress = false;
        }
        startProgressWhenReady = startProgress;
    }

    /**
     * Also clears any deferred start, so a later menu creation does not show stale progress.
     */
    private void stopRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608836143_87d3069c87_activity_title);
    }

    /**
     * Receives playback updates broadcast by the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Broadcasts are ignored unless the service is on this screen's playlist. Each handled
         * STATE_CHANGED ends by redrawing the rows, so their play state follows the service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the extra is null or names no PlaybackState.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        // Preparing shows the new title and the pause button, stops blinking and
                        // resets progress to "0:00" before any position arrives.
                        if (audioService != null) {
                            String trackTitle = audioService.getNowPlayingText();
                            setTrackTitle(trackTitle);
                        }
                        updatePlayButtons(true);
                        if (blinkHelper != null) {
                            if (currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        // updateFromService restarts the one-second progress chain for the new
                        // playback.
                        updateFromService();
                        updatePlayButtons(true);
                        if (blinkHelper != null) {
                            if (currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    case Stopped:
                        // Stopped resets the seek bar and time and shows play. It blanks the title
                        // unless it already shows the no_track text.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayButtons(false);
                        if (blinkHelper != null) {
                            if (currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Update list items
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                int position;
                String text;
                // The position defaults to 0 when the extra is missing, and it updates the seek
                // bar only when one is held.
                if (seekBar != null) {
                    position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    text = TimeFormatter.format(position);
                    setTimeText(text);
                } else {
                    position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    text = TimeFormatter.format(position);
                    setTimeText(text);
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string. Example: the service is stopped and
                // statusText is "Song A": new text is replaced by "", so a stopped player shows no
                // stale title.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() ==
                                AudioService.PlaybackState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    text = "";
                                }
                            }
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                // The error text replaces the title. A null message leaves the title unchanged.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives updates from the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives updates from the ringtone service.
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
     * Receives updates from the playlist manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean update_audio_service_playlist = true;
                // The result is pushed to the service only when the service is bound and holds no
                // playlist or one matching the current one. A service busy with another playlist
                // keeps it.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    update_audio_service_playlist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // The order is read before the playlist is replaced, so the old playlist's shuffle
                // mode carries over. Repeat is reset to OFF.
                Playlist.ShuffleMode playlistOrder =
                        getPlaylistOrder();
                Playlist savedPlaylist =
                        Shoutcastradio_1608836143_87d3069c87_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistOrder;
                    syncWithServicePlaylist(playlist);
                    setupRecyclerAdapter();
                    // The loaded copy is saved again right away.
                    savePlaylist();
                    if (update_audio_service_playlist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateFromService();

                    if (audioService != null) {
                        // A service already paused on this playlist produces no new Paused
                        // broadcast, so blinking starts here.
                        if (isPlayingCurrentPlaylist()) {
                            AudioService.PlaybackState playbackState = audioService.getState();
                            if (playbackState == AudioService.PlaybackState.Paused) {
                                if (blinkHelper != null) {
                                    blinkHelper.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handover as a load, without an extra save, because the expand request
                // already asked for saving after expanding. The refresh progress ends at the end
                // of this branch.
                boolean update_audio_service_playlist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    update_audio_service_playlist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode playlistOrder =
                        getPlaylistOrder();
                Playlist savedPlaylist =
                        Shoutcastradio_1608836143_87d3069c87_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistOrder;
                    syncWithServicePlaylist(playlist);
                    setupRecyclerAdapter();
                    if (update_audio_service_playlist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAction();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836143_87d3069c87.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString =
                        intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Enum.valueOf throws for a status name that is not a PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Performs a check of the cache status of the items in the current playlist.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute. doInBackground reads the playlist and both services
         * through it.
         */
        Shoutcastradio_1608836143_87d3069c87 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean retVal = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cacheAvailable = CachePreferences.isCacheEnabled();
                boolean queue_enabled = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean playing_cached_playlist =
                            currentPlaylist.matches(audioService.getPlaylist());
                    // When the service plays a different playlist, AudioItem.empty() stands in, so
                    // no row counts as the current item.
                    AudioItem currentItem = playing_cached_playlist
                            ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    // The loop checks for cancellation on each item, so a new sync or onStop ends
                    // it early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String downloadUrl = item.uri;
                            boolean is_current_item = item.isSameAs(currentItem);

                            if (activity.audioCacheService.isDownloaded(downloadUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(downloadUrl);
                                if (cacheItem.pinned) {
                                    // The file of a persistent cache item may have been moved or deleted
                                    if (!(cacheAvailable && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(downloadUrl, false);
                                        retVal = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(downloadUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(downloadUrl,
                                                CacheItem.CacheState.NONE);
                                    }
                                    retVal = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are downloaded here only when auto-download is
                                // enabled and the item is downloadable and not live.
                                if (queue_enabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING)
                                        && (!playing_cached_playlist || !is_current_item)) {
                                    activity.audioCacheService.setItemStatus(downloadUrl,
                                            CacheItem.CacheState.STOPPED);
                                    retVal = true;
                                }
                            }
                            // The current item's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (playing_cached_playlist && is_current_item) {
                                CacheItem.CacheState state;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }
                                activity.audioCacheService.setItemStatus(downloadUrl, state);
                                retVal = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the pinned and downloaded records are reconciled.
                    // Play states are left as they are.
                    int count = currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String downloadUrl = item.uri;
                            if (activity.audioCacheService.isDownloaded(downloadUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(downloadUrl);
                                if (cacheItem.pinned) {
                                    if (cacheAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(downloadUrl, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(downloadUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(downloadUrl,
                                                CacheItem.CacheState.NONE);
                                    }
                                }
                                retVal = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            return retVal;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object mayBeChanged_obj) {
            Boolean mayBeChanged_bool = (Boolean) mayBeChanged_obj;
            if (!isCancelled()) {
                if (mayBeChanged_bool) {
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
}
