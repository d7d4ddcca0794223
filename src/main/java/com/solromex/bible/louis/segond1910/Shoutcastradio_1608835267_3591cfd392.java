/*
 * Shows a radio playlist in a RecyclerView, drives playback through a bound AudioService, and
 * keeps each row's download and cache state in step through a bound AudioCacheService. onCreate
 * either builds the playlist straight from resource arrays or asks the playlist manager service to
 * load or expand it. The manager's results come back as local broadcasts to
 * PlaylistManagerReceiver, which swaps in the new playlist, pushes it to the audio service and
 * redraws the list. onStart binds both services and registers three local receivers, and onStop
 * saves, unbinds and unregisters them, so those two methods must stay paired. Player broadcasts
 * update the title, the elapsed time text and the play/pause buttons, while context menu actions
 * start services, fetch track info in background tasks, or set a track as a system sound after
 * settings and storage permission checks.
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

@SuppressWarnings({"IfCanBeSwitch", "ThrowableResultOfMethodCallIgnored"})
public class Shoutcastradio_1608835267_3591cfd392 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean firstLaunch = true;
    // Shared by every instance of this activity; checkAccess asks it whether access is allowed
    // under the "none" requirement.
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    // Set by applyColors only when a real color is passed, then painted onto the music_controls
    // layout.
    private int backgroundColor;
    // Last text given to setTrackTitle. It is saved across recreation and restored into the title
    // view in onCreate, and the Stopped and now-playing handlers compare it with the no_track
    // string to decide whether to blank the title.
    private String statusText;
    // Set from the binder in onServiceConnected and cleared in onDestroy; nearly every player
    // action checks it for null first, because it stays null until the asynchronous bind
    // completes.
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    // Set from the return value of bindService in onStart and again when the connection arrives,
    // so onStart does not bind a second time while a bind is still pending.
    private boolean cacheBound;
    // Reached directly once bound; until then, download and delete actions fall back to starting
    // AudioCacheService with an intent.
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    // The CacheSyncTask currently running, if any. syncCache cancels the previous one before
    // starting a new one, and onStop cancels it, so at most one sync is in flight from this field.
    private CacheSyncTask cacheTask;
    // Root view of the track info dialog, inflated in onCreateDialog and read by onPrepareDialog
    // to fill fields and by onSaveInstanceState to capture the scroll offset.
    private View trackInfoView;
    // Vertical scroll of the track info dialog; saved while the dialog shows and reapplied with a
    // posted scrollTo once the description has been laid out.
    int trackInfoScrollY;
    // Track info fields shown in the dialog. showTrackInfoDialog fills them, onPrepareDialog hides
    // the row of any field that is null or empty, and all of them survive recreation through the
    // saved state.
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    // Track whose info is being fetched. A non-null value is saved as a parcelable, and onCreate
    // treats it as an info screen in progress, which makes the playlist load with a zero max age.
    AudioItem pendingTrack;
    // Running info task, cancelled when the progress dialog is cancelled or the activity is
    // destroyed, and cleared by showTrackInfoDialog once a result arrives.
    TrackInfoTask trackInfoTask;
    // Uri of the last live stream whose info lookup failed with error code -1 or -3. isNewBadHtml
    // checks it so that a second info request for the same uri shows empty stream info at once
    // instead of running the task again.
    volatile String lastBadHtml;
    // True when the resource arrays need the playlist manager to build the list. This gates the
    // refresh action, the load in onRestart and the save to disk in onStop.
    private boolean playlistExpandable;
    // Request to start track 0 once both the service and the playlist are ready;
    // onServiceConnected and refreshPlaylistView consume it.
    private boolean autoPlayPending;
    // Set when the activity hands out a non-configuration instance and cleared again in onPause.
    private boolean retainedForConfigChange;
    // Looked up once in onCreate and assumed present afterwards; several handlers call getAdapter
    // on it without a null check.
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    // Records that the refresh spinner was requested before the options menu existed, so
    // onCreateOptionsMenu can start it as soon as the item is created.
    private boolean startProgressWhenReady;
    // Whether the options menu keeps its refresh item; true only for an expandable playlist.
    private boolean needRefreshAction;
    // True while the track info dialog is open. Its OK and cancel handlers clear it, and onCreate
    // reads it to choose the playlist max age.
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSyncTask pendingCacheTask;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    // -1 means the theme has not been read yet; onCreate reads it once from ThemeHelper.
    int themeIndex = -1;
    // Menu group id and track index waiting on a settings or storage permission. -1 means nothing
    // is pending, and every path that finishes or abandons the request resets both values
    // together.
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    // Reloaded from PodcastPreferences on each onStart.
    private PlayerType playerType = PlayerType.STREAM;
    // One Toast is reused so a new message replaces the one on screen instead of queueing behind
    // it.
    private Toast toast = null;
    // Replaced in applyThemeColors, which onCreate calls, before any control is tinted.
    private int toolbarColor = -536870913;
    private int accentColor = -536870913;
    // serviceBound follows the live connection, while bindRequested marks a bindService call whose
    // connection may not have arrived yet. onStart binds only when both are false, and onStop
    // unbinds when either is true, so each bind is matched by exactly one unbind.
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    // Feature switches for the context and options menus. Entries are added and acted on only when
    // their switch is on, and the share switch also decides whether the share item appears in the
    // action bar.
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean contextShareEnabled = true;
    private boolean shareActionEnabled = true;
    // Visibility to apply on the next blink tick.
    private boolean blinkVisible = false;
    // Created with the activity on its thread; background callbacks post to it so that dialog and
    // toast work runs there.
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    // Track index from the launching intent's AutoPlayTrack extra, or -1 when none was given. It
    // is consumed once by whichever of onServiceConnected and refreshPlaylistView runs with both
    // service and playlist ready.
    private int autoPlayTrack = -1;

    // Keys for the saved instance state. Each key is written in onSaveInstanceState and read back
    // in onCreate, so a key renamed on only one side silently loses that value across recreation.
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_IS_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_START_PROGRESS_WHEN_ACTION_RESOURCE_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";
    // String-array resources describing the tracks. They are passed to Playlist.isExpandable, to
    // the expander in onCreate and as extras to the manager's expand action.
    private static final int TRACK_TYPES_RES_ID = R.array.Shoutcastradio_1608835267_3591cfd392_track_types;
    private static final int TRACK_FILES_RES_ID = R.array.Shoutcastradio_1608835267_3591cfd392_track_files;
    private static final int TRACK_TITLES_RES_ID = R.array.Shoutcastradio_1608835267_3591cfd392_track_titles;
    private static final int TRACK_DESCRIPTIONS_RES_ID = R.array.Shoutcastradio_1608835267_3591cfd392_track_descriptions;
    // Name of the JSON file the playlist manager loads from and saves to; the enqueue action also
    // passes it in its embedded load intent.
    private static final String PLAYLIST_JSON_FILE_NAME = "Shoutcastradio_1608835267_3591cfd392_playlist.json";
    // Per-screen cache file that the cache service folds into its shared file and then deletes
    // when the connection is made.
    private static final String CACHE_FILE_NAME = "Shoutcastradio_1608835267_3591cfd392_cache.dat";
    // The same expander name is given to the playlists built in onCreate and in expandPlaylist.
    private static final String EXPANDER_NAME = "Shoutcastradio_1608835267_3591cfd392/radio_playlist_74";

    // Intent extra keys shared with AudioService and the playlist manager, which read them back by
    // the same strings.
    private static final String EXTRA_TRACK_INDEX = "com.solromex.bible.louis.segond1910.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_TITLE = "com.solromex.bible.louis.segond1910.extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT";

    // Context menu group ids. The group picks the action in onContextItemSelected while the item
    // id carries the track index. The ringtone, notification and alarm ids also serve as
    // permission request codes, which onRequestPermissionsResult maps back to a RingtoneManager
    // sound type.
    private static final int RINGTONE_MENU_GROUP_ID = 1;
    private static final int NOTIFICATION_MENU_GROUP_ID = 2;
    private static final int ALARM_MENU_GROUP_ID = 3;
    private static final int SHARE_MENU_GROUP_ID = 4;
    private static final int TRACK_INFO_MENU_GROUP_ID = 6;
    private static final int ENQUEUE_MENU_GROUP_ID = 11;
    private static final int DOWNLOAD_MENU_GROUP_ID = 12;
    private static final int STOP_DOWNLOAD_MENU_GROUP_ID = 13;
    private static final int PLAY_MENU_GROUP_ID = 14;
    private static final int RESUME_MENU_GROUP_ID = 15;
    private static final int PAUSE_MENU_GROUP_ID = 16;
    private static final int STOP_MENU_GROUP_ID = 17;
    private static final int CLEAR_MENU_GROUP_ID = 18;
    private static final int DELETE_FILE_MENU_GROUP_ID = 19;

    // Ids for the managed dialogs handled by onCreateDialog and onPrepareDialog, and the request
    // code for the system write-settings screen.
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_PROGRESS = 3;
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    // On connect this adopts the service's playlist or hands it ours, then starts any pending
    // auto-play. The service reference is taken from the binder, and the null checks below cover
    // the case where it yields nothing.
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            hasTimeDisplay();
            // refreshControls does nothing unless this screen's playlist is the one the service
            // holds.
            refreshControls();
            // A service already paused on our playlist makes the time text blink right away, just
            // as a Paused broadcast would.
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // When the service already holds a non-empty playlist, ours is replaced by it only if
            // the two match, which keeps the service's current index and state. When the service
            // holds nothing, ours is pushed to it. A non-empty but different service playlist is
            // left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isCacheSyncEnabled());
                        isCacheSyncEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheSyncEnabled());
                }
                isCacheSyncEnabled();
                // A requested track index takes precedence over the generic auto-play flag, and
                // the return skips that path. For example, a launch with AutoPlayTrack 2 while the
                // service is paused on another playlist plays track 2. If the service is paused on
                // this same playlist nothing is played, and the request is still dropped.
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its old reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cache service switches to its shared cache file first, then merges and deletes
            // this screen's own file. The sync runs last so the rows reflect the merged data.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache(CACHE_FILE_NAME);
            syncCache();
            isCacheSyncEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Any sync scheduled against the lost connection is forgotten.
            pendingCacheTask = null;
            isCacheSyncEnabled();
        }
    };

    // Toggles the elapsed time text on and off while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                // blinkVisible holds the visibility for the next tick, so the text alternates on
                // each run.
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the elapsed time once a second while the service plays. It reschedules itself only
    // while isPlaying is true, so pausing or stopping ends the chain, and refreshControls starts
    // it again. A position of -1 means no position and is shown as 0:00.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // With a seek bar the bar and the text are both updated; otherwise only the time
                // text is updated and the tick is posted on that text view.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                hasTimeDisplay();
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

    // Lower-cases the activity type and adds a suffix: "Radio" becomes "radio_event".
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    // Fixed capability switches for this radio screen: no seek bar, a time display, now-playing
    // text, and no cache sync step.
    private static boolean hasSeekBar() {
        return false;
    }

    private static boolean hasTimeDisplay() {
        return true;
    }

    private static boolean hasNowPlayingText() {
        return true;
    }

    private static boolean isCacheSyncEnabled() {
        return false;
    }

    // OFF when no playlist has been built yet, so a freshly loaded playlist starts without repeat.
    private Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    // Negative indexes, such as RecyclerView's NO_POSITION of -1, are ignored.
    @Override
    public void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        getAnalyticsEventName();
        getString(R.string.Shoutcastradio_1608835267_3591cfd392_activity_title);
    }

    @Override
    protected void applyColors(int background, int foreground) {
        // -1 keeps the previous background; the foreground goes to applyThemeColors, where -1
        // means take the color from the toolbar theme.
        if (background != -1) {
            backgroundColor = background;
            LinearLayout musicControls =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(foreground);
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        // Items are added only for a valid index, and each item id is the track index so
        // onContextItemSelected can find the track again. The info item needs a real track, and
        // the ringtone item also needs a device that can make phone calls.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(TRACK_INFO_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled) {
                if (isPhoneCapable()) {
                    menu.add(RINGTONE_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationMenuEnabled) {
                menu.add(NOTIFICATION_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(ALARM_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (contextShareEnabled) {
                menu.add(SHARE_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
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
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835267_3591cfd392_activity_title);
    }

    @Override
    protected boolean checkAccess() {
        // Access is checked against the "none" requirement through the shared static checker.
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        // The content ad is reloaded into the same layout that onCreate fills.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome is judged by asking canWriteSettings again rather than by resultCode. If
        // writing is now allowed, the stored ringtone request resumes with its type and track;
        // otherwise the pending pair is cleared.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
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
            // Play hands the service this screen's playlist before starting it, so the tap always
            // plays from this list, at its current index or at 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(intent);
                    getAnalyticsEventName();
                    getString(R.string.Shoutcastradio_1608835267_3591cfd392_activity_title);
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
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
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

    // The item id is the track index and the group id is the action, as set in onCreateTrackContextMenu.
    // An id of -1 goes to super.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            int groupId = item.getGroupId();
            // The track info group is handled in the else branch at the end; every other group is
            // dispatched here.
            if (groupId != TRACK_INFO_MENU_GROUP_ID) {
                switch (groupId) {
                    // Each sound type first needs permission to write system settings. Without it
                    // the user is sent to the settings screen and the request is resumed from
                    // onActivityResult; with it, the storage permission check follows in
                    // setRingtoneWithPermission.
                    case RINGTONE_MENU_GROUP_ID:
                        if (ringtoneMenuEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(RINGTONE_MENU_GROUP_ID, trackIndex);
                            } else {
                                requestWriteSettingsPermission(RINGTONE_MENU_GROUP_ID, trackIndex);
                            }
                        }
                        break;
                    case NOTIFICATION_MENU_GROUP_ID:
                        if (notificationMenuEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(NOTIFICATION_MENU_GROUP_ID, trackIndex);
                            } else {
                                requestWriteSettingsPermission(NOTIFICATION_MENU_GROUP_ID, trackIndex);
                            }
                        }
                        break;
                    case ALARM_MENU_GROUP_ID:
                        if (alarmMenuEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(ALARM_MENU_GROUP_ID, trackIndex);
                            } else {
                                requestWriteSettingsPermission(ALARM_MENU_GROUP_ID, trackIndex);
                            }
                        }
                        break;
                    case SHARE_MENU_GROUP_ID:
                        // Shares a text built from the track's title, tags and uri. An item with
                        // neither title nor uri falls back to listening_to with the app name.
                        if (contextShareEnabled) {
                            Intent shareIntent = null;
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(trackIndex);
                                if (selectedItem != null) {
                                    String shareText = buildListeningText(selectedItem);
                                    if (shareText.length() == 0) {
                                        shareText = getString(R.string.listening_to,
                                                ThemeHelper.getAppName(this, themeIndex));
                                    }
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                    default:
                        // Download, playback and cache actions for the row.
                        switch (groupId) {
                            case ENQUEUE_MENU_GROUP_ID: {
                                if (playlist != null) {
                                    AudioItem track = playlist.getItem(trackIndex);
                                    // Only downloadable tracks that are not live streams can be
                                    // queued.
                                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                                        // Each PendingIntent gets its own request code from
                                        // RequestCodes.next(). With flags 0, an equal
                                        // intent under the same request code returns the existing
                                        // PendingIntent with its old extras, so the track index
                                        // and title of an earlier enqueue would be reused.
                                        int enqueueRequestCode = RequestCodes.next();
                                        // A local copy of the field, so the intents built below
                                        // use the playlist as it is at this moment.
                                        Playlist playlist = this.playlist;
                                        String title = track.title;
                                        Intent autoplayIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                                null, this, AudioService.class);
                                        autoplayIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                                        autoplayIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
                                        if (playlist != null) {
                                            autoplayIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                        }
                                        autoplayIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX,
                                                Shoutcastradio_1608835267_3591cfd392_PlaylistManager.getPrefix());
                                        if (title != null && !title.isEmpty()) {
                                            autoplayIntent.putExtra(EXTRA_TITLE, title);
                                        }
                                        // The load intent is carried inside the play intent so the
                                        // audio service can reload this playlist from its JSON
                                        // file when the queued download fires.
                                        Intent loadIntent = Shoutcastradio_1608835267_3591cfd392_PlaylistManager.createLoadIntent(this,
                                                PLAYLIST_JSON_FILE_NAME);
                                        PendingIntent pendingLoadIntent = PendingIntent.getService(this,
                                                RequestCodes.next(), loadIntent, 0);
                                        autoplayIntent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, pendingLoadIntent);
                                        PendingIntent pendingIntent = PendingIntent.getService(this,
                                                enqueueRequestCode, autoplayIntent, 0);
                                        if (pendingIntent != null) {
                                            // When the cache service is not bound, the same
                                            // request is sent as a DOWNLOAD intent with autoplay
                                            // on; otherwise it is queued directly on the bound
                                            // service.
                                            if (cacheService == null) {
                                                Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                        null, getApplicationContext(), AudioCacheService.class);
                                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
                                                startService(intent);
                                            } else {
                                                cacheService.enqueueDownload(track.uri, false, true, pendingIntent);
                                            }
                                            getAnalyticsEventName();
                                            getString(R.string.Shoutcastradio_1608835267_3591cfd392_activity_title);
                                        } else {
                                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                break;
                            }
                            // Same routing as enqueue, with autoplay off and no play intent.
                            case DOWNLOAD_MENU_GROUP_ID: {
                                if (playlist != null) {
                                    AudioItem track = playlist.getItem(trackIndex);
                                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                                        if (cacheService == null) {
                                            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                            startService(intent);
                                        } else {
                                            cacheService.download(track.uri);
                                        }
                                    }
                                }
                                break;
                            }
                            case STOP_DOWNLOAD_MENU_GROUP_ID: {
                                // Cancelling needs the bound cache service; without it the
                                // selection does nothing.
                                if (playlist != null && cacheService != null) {
                                    AudioItem track = playlist.getItem(trackIndex);
                                    if (track != null) {
                                        cacheService.cancelDownload(track.uri);
                                    }
                                }
                                break;
                            }
                            case PLAY_MENU_GROUP_ID:
                            case RESUME_MENU_GROUP_ID:
                                playTrack(trackIndex);
                                getAnalyticsEventName();
                                getString(R.string.Shoutcastradio_1608835267_3591cfd392_activity_title);
                                break;
                            // Pause and stop act only when the row is the service's current track
                            // in a matching playlist; any other row is ignored. Auto-play is
                            // switched off first so the service does not move on to the next track
                            // by itself.
                            case PAUSE_MENU_GROUP_ID: {
                                if (audioService != null && playlist != null) {
                                    boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                                    if (isCurrent) {
                                        audioService.playerType = 3;
                                        audioService.setAutoPlay(false);
                                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                        startService(intent);
                                    }
                                }
                                break;
                            }
                            case STOP_MENU_GROUP_ID: {
                                if (audioService != null && playlist != null) {
                                    boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                                    if (isCurrent) {
                                        audioService.playerType = 3;
                                        audioService.setAutoPlay(false);
                                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                        startService(intent);
                                    }
                                }
                                break;
                            }
                            case CLEAR_MENU_GROUP_ID: {
                                // For the service's current track the player position is reset and
                                // the row counts as changed even without the cache service. For
                                // other tracks the saved cache progress is zeroed only when the
                                // cache service is bound. For example, clearing a non-current
                                // track while unbound changes nothing and does not redraw.
                                boolean changed = false;
                                if (audioService != null && playlist != null) {
                                    boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                                    if (isCurrent) {
                                        audioService.playerType = 3;
                                        audioService.setAutoPlay(false);
                                        audioService.resetPosition();
                                        if (cacheService != null) {
                                            String streamUri = playlist.getUri(trackIndex);
                                            cacheService.setProgress(streamUri, 0);
                                        }
                                        changed = true;
                                    } else {
                                        if (cacheService != null) {
                                            String streamUri = playlist.getUri(trackIndex);
                                            cacheService.setProgress(streamUri, 0);
                                            changed = true;
                                        }
                                    }
                                    if (changed) {
                                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;
                            }
                            case DELETE_FILE_MENU_GROUP_ID: {
                                // Deletion goes through a DELETE intent when the cache service is
                                // not bound, or directly to the bound service.
                                if (playlist != null) {
                                    AudioItem track = playlist.getItem(trackIndex);
                                    if (track != null) {
                                        if (cacheService == null) {
                                            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                                    null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                            startService(intent);
                                        } else {
                                            cacheService.deleteCachedFile(track.uri);
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                // Groups this screen does not know are passed to the superclass.
                                return super.onContextItemSelected(item);
                        }
                        break;
                }
            } else if (playlist != null) {
                // Track info is fetched in two steps: the track is stored and the progress dialog
                // shown, and onPrepareDialog then starts the matching background task.
                AudioItem selectedItem = playlist.getItem(trackIndex);
                if (selectedItem != null) {
                    pendingTrack = selectedItem;
                    showDialog(GET_TRACK_INFO_PROGRESS);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything after this relies on the superclass having set up the layout, since it looks
        // up views by id.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608835267_3591cfd392_activity_title);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // NO_ID keeps the id that the radio_controls layout gives its root; applyColors later
            // looks up R.id.music_controls as a LinearLayout.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View musicControls = controlsStub.inflate();
            if (musicControls == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up once and kept; the same fields are read later by
        // setPlayPauseButtons.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        boolean wasShowingTrackInfo;
        // A saved pendingTrack means an info fetch was running, so it counts as showing track info
        // even if the dialog had not opened yet.
        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean(STATE_IS_SHOWING_TRACK_INFO);
            showingTrackInfo = wasShowingTrackInfo;
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
            pendingTrack = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (pendingTrack != null) {
                wasShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_RESOURCE_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            wasShowingTrackInfo = false;
        }
        Intent intent = getIntent();
        // Auto-play is read only on a fresh launch, so recreating the activity after a rotation
        // does not restart the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // When the manager is idle, an expandable playlist is loaded from the saved JSON with the
        // refresh spinner showing. Otherwise the playlist is built here from the resource arrays
        // and shown at once.
        if (!Shoutcastradio_1608835267_3591cfd392_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RES_ID, TRACK_FILES_RES_ID);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 hours unless track info is being shown or fetched.
                loadPlaylist(!showingTrackInfo && !wasShowingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = EXPANDER_NAME;
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        TRACK_FILES_RES_ID, TRACK_TITLES_RES_ID, TRACK_DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                // In a new instance both playlist and audioService are still null here, so
                // getPlaylistMode falls back to SEQUENTIAL.
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // Playlist is being loaded by the playlist manager.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RES_ID, TRACK_FILES_RES_ID);
            }
            // A manager that is still expanding gets the spinner; its broadcast will arrive later
            // and collapse it.
            if (Shoutcastradio_1608835267_3591cfd392_PlaylistManager.isExpanding(this)) {
                expandRefreshAction();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes the controls take the primary color of the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in a field because onPrepareDialog fills it again each
                // time the dialog is shown.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                Dialog trackInfoDialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Closing the dialog either way clears the flag, so a later
                                // recreation does not reopen it.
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
                return trackInfoDialog;
            case GET_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the running task and discards the dialog, so the next request
                // builds a fresh one; nothing happens when no task is running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrack = null;
                            removeDialog(GET_TRACK_INFO_PROGRESS);
                        }
                    }
                });
                return progressDialog;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When sharing is enabled the share item always shows as an action with its icon;
        // otherwise it is removed.
        if (shareActionEnabled) {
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
        // The refresh item is kept only when needed, and its reference is stored so
        // expandRefreshAction can spin it. A spin requested before the menu existed is replayed
        // here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                expandRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancelling prevents a late result from posting dialog work to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = false;
        switch (item.getItemId()) {
            // Repeat items count as handled only when a playlist exists. Shuffle items leave done
            // false, so the superclass also sees them and its result is returned.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    done = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    done = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    done = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track:
                done = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                done = true;
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.refresh:
                done = true;
                // The list position is saved before expanding so that refreshPlaylistView can
                // scroll back to the same row after the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getString(R.string.Shoutcastradio_1608835267_3591cfd392_activity_title);
                break;
            case R.id.share: {
                // Text comes first from the service's now-playing title, skipping the no_track
                // placeholder, plus the uri of a remote current item. Failing that it comes from
                // the local current track. For example, now-playing "Song" on a remote item with
                // uri "u" gives listening_to of "Song", then a space and "u".
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) text += " ";
                        text += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    text = buildListeningText(currentItem);
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                done = true;
                break;
            }
            default:
                break;
        }
        return done || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is stored every time the screen leaves the foreground.
        saveListPosition();
        retainedForConfigChange = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the info view on every show: a missing title falls back to track_has_no_title, and
        // each field's heading, separator line and text appear only when the field has text.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the description text has been
                            // laid out; scrolling at once would stop at the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_PROGRESS) {
            // Starts the fetch that matches the track kind: stream info for live tracks, asset
            // tags for bundled files, and remote tags otherwise. A missing track removes the
            // dialog and shows an error toast.
            final AudioItem track = pendingTrack;
            if (track != null) {
                if (track.type.isLive()) {
                    // A live uri that just failed with -1 or -3 is not fetched again; its dialog
                    // opens with empty stream info.
                    if (isNewBadHtml(track.uri)) {
                        pendingTrack = track;
                        StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(ShoutcastInfo info) {
                                showTrackInfoDialog(track, info, null);
                            }
                            @Override
                            public void onError(String uri, int code) {
                                // Only codes -1 and -3 mark the uri as failed; other codes leave
                                // lastBadHtml unchanged.
                                if (code == -1 || code == -3) {
                                    lastBadHtml = uri;
                                }
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{track.uri});
                        return;
                    }
                    showTrackInfoDialog(track, ShoutcastInfo.empty(), null);
                    return;
                }
                pendingTrack = track;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // File tags are shown with title and description (null: unreadable, no tags).
                        showTrackInfoDialog(track, ShoutcastInfo.empty(), info);
                    }
                };
                if (track.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try {
                        String fileName = track.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path is the playlist folder joined to the file name when the
                        // folder is set. For example, folder "music" and uri "a.mp3" give
                        // "music/a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        trackInfoTask = null;
                        pendingTrack = null;
                        // The dialog is removed in a posted runnable, because this code runs while
                        // the same dialog is being prepared.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(GET_TRACK_INFO_PROGRESS);
                                    showToast(getString(R.string.error_could_not_get_selected_item));
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(listener);
                trackInfoTask = task;
                task.execute(new String[]{track.uri});
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(GET_TRACK_INFO_PROGRESS);
                        showToast(getString(R.string.error_could_not_get_selected_item));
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
        switch (requestCode) {
            // The request code is the menu group id that started the request. A grant runs
            // setTrackAsSound with the stored index, and a denial does nothing further.
            case RINGTONE_MENU_GROUP_ID: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case NOTIFICATION_MENU_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case ALARM_MENU_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared whatever the outcome, including unknown request codes.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to the screen an expandable playlist is refreshed according to the manager's
        // stored status: EXPANDED expands again from resources, and SAVED reloads the JSON if it
        // is at most a day old.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1608835267_3591cfd392_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 24 hours.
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
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // flag again.
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A pending fetch is saved so the restored activity still treats track info as in
        // progress.
        if (pendingTrack != null) {
            savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrack);
        }
        savedInstanceState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
        savedInstanceState.putBoolean(STATE_IS_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is captured only while the dialog shows; otherwise the key is not
        // written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_RESOURCE_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is reread on every start, so a changed preference applies on return.
        playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is bound with a START intent that also creates it. bindRequested stops
        // a second bind before the connection arrives.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null,
                    this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, and onStop nulls
        // the fields after unregistering, so each start registers each receiver exactly once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the controls up to date if the service is already connected from a previous
        // start.
        refreshControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved when leaving, unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1608835267_3591cfd392_PlaylistManager.isSaving(this)) {
            savePlaylistToDisk();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Everything onStart set up is undone here: the task is cancelled, both services unbound,
        // the receivers unregistered, blinking and the time ticker stopped, and cached views
        // dropped so they are looked up again on return.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        stopBlinking();
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        collapseRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {}

    // Private preferences file for the repeat and shuffle modes, separate from the activity
    // preferences that store the list position.
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    private void savePlaylistToDisk() {
        // The playlist travels to the manager through its static setCurrentPlaylist, not in the
        // intent, and it is set before the SAVE action is started.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.action.SAVE",
                null,
                this,
                Shoutcastradio_1608835267_3591cfd392_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILE_NAME);
        Shoutcastradio_1608835267_3591cfd392_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // maxAge is in milliseconds and is passed to the manager's LOAD action with the JSON file
    // name; onCreate passes 0 while track info is open.
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.action.LOAD",
                null,
                this,
                Shoutcastradio_1608835267_3591cfd392_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILE_NAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1608835267_3591cfd392_PlaylistManager.class);
        // The expander adds no tracks here; the manager builds the list from the resource ids
        // below, and SAVE_AFTER_EXPANDING tells it to write the result to the JSON file.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = EXPANDER_NAME;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608835267_3591cfd392_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", TRACK_FILES_RES_ID);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", TRACK_TITLES_RES_ID);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", TRACK_DESCRIPTIONS_RES_ID);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", TRACK_TYPES_RES_ID);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILE_NAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner runs until the manager's EXPANDED or ERROR broadcast collapses it.
        expandRefreshAction();
    }

    // Reconciles the rows' cache states with the cached files and the player, in the background.
    private void syncCache() {
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        cacheTask = new CacheSyncTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    private void refreshPlaylistView() {
        // The adapter is created on the first call and reused afterwards; then the saved scroll
        // position and the cache states are restored.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1608835267_3591cfd392));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        syncCache();
        if (playlist != null && audioService != null) {
            // Auto-play happens only when the service is stopped, or paused on a different
            // playlist. autoPlayTrack is consumed either way, so a skipped request is not retried.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    private void refreshControls() {
        // Acts only when the service plays this playlist. The title is read from the service only
        // when no title view is cached, which is after onStop or playTrack has cleared it.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int progress = audioService.getPosition();
                String timeString = (progress != -1) ? TimeFormatter.format(progress) : "0:00";
                setTimeText(timeString);
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing the callback before posting keeps a single ticker chain; without it
                    // each call would add another one-second loop.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            setPlayPauseButtons(audioService.isPlaying());
        }
    }

    private void restoreListPosition() {
        // Defaults to row 0 when nothing has been saved.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is saved, or 0 when none is fully visible. The playback
            // state name and the current index are written too, and commit writes synchronously.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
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
    }

    // Precedence is the local playlist, then the service, then SEQUENTIAL; the saved PLAYLIST_MODE
    // preference is not read here.
    private Playlist.ShuffleMode getPlaylistMode() {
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

    // The mode is set on both the local and the service playlist, which may be the same object,
    // and saved under PLAYLIST_MODE. A null toast, as passed from the options menu, shows nothing.
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    // The service is updated through its setter, the local playlist through its field, and the
    // mode is saved under REPEAT_MODE.
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    // True only when the service is bound, a playlist exists and the service's playlist matches
    // it; most player broadcasts and controls are ignored otherwise.
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    // With no menu item yet, the request is only recorded. For example, onCreate calls this before
    // the menu is built, so startProgressWhenReady becomes true and onCreateOptionsMenu starts the
    // spinner.
    private void expandRefreshAction() {
        boolean updateWhenReady = refreshMenuItem == null;
        if (!updateWhenReady) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        startProgressWhenReady = updateWhenReady;
    }

    private void collapseRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    // The local index moves first. The track is taken from the adapter, so nothing plays when the
    // adapter is missing or the index is out of range. Clearing trackTitleView makes
    // refreshControls read the new title from the service.
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);
            trackTitleView = null;
            // If the service is not bound yet, the play intent is also used to bind it, and the
            // connection callback refreshes the controls.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    // Example: title "Song", artist "Band", album "LP", year "1999" and uri "u" give "Song (Band,
    // LP, 1999) u". Album only gives "Song (LP)". With no title, the uri alone is used. A non-empty
    // result is wrapped in listening_to; otherwise an empty string is returned.
    private String buildListeningText(AudioItem item) {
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
                // A remote track also gets its uri appended after a space.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves both buttons, and its which argument tells OK from Cancel.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void setPlayPauseButtons(boolean playing) {
        // Pause appears only while playing this screen's playlist; otherwise play shows, so
        // exactly one of the two is visible whenever both views exist.
        boolean showPause = playing && isPlaylistActive();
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
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    // A cached file counts only when the cache service is bound and the file it maps the name to
    // exists on disk.
    private boolean cachedFileExists(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    // True for any non-null uri other than the last one that failed. For example, with lastBadHtml
    // "a", uri "b" gives true and uri "a" gives false.
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    // Hands a freshly loaded playlist to the service while keeping its place. At both call sites
    // the playlist field already equals newPlaylist, so the equality check compares the service's
    // list with the new one.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The current index is carried over only when the service's list differs from the
                // new one yet still matches it.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if it still points at the item being
                    // played. Otherwise the item is looked up in the new list, first as an item
                    // and then by uri. For example, if the playing item now sits at position 5,
                    // index 5 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes on the service's playback state so its rows show the
                // right state.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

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

    private void applyThemeColors(int color) {
        // -1 means read the primary color from the toolbar theme; any other value is used as
        // given. The accent is derived from the toolbar color, while the controls below are all
        // tinted with the toolbar color.
        if (color == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
                toolbarColor = color;
            }
        } else {
            toolbarColor = color;
        }
        accentColor = toolbarColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), toolbarColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(toolbarColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(toolbarColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setTimeText(String text) {
        // Views are looked up lazily because they may not exist when the first update arrives;
        // onStop clears some of these cached references.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // The text is recorded even when no title view exists, so it can still be saved and
        // restored.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void stopBlinking() {
        // Stopping also forces the time text visible, so it is never left hidden by a blink tick.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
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

    private boolean isPhoneCapable() {
        // A device without a TelephonyManager counts as phone-capable; only a reported phone type
        // of NONE does not.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings() {
        // Before Android M writing system settings needs no runtime grant, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    // The request is stored first, because the answer comes back later in onActivityResult. OK
    // opens the system write-settings screen for this package, and Cancel or dismissing the dialog
    // clears the request.
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showMessageDialog(message,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            writeSettingsIntent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                            startActivityForResult(writeSettingsIntent, WRITE_SETTINGS_REQUEST_CODE);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    // Second step after settings access: the storage permission. Without it, either an explanation
    // dialog leads to the request or the request is made at once, with the sound type as request
    // code so onRequestPermissionsResult knows which sound to set. With it, the sound is set now
    // and the pending pair cleared.
    private void setRingtoneWithPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showMessageDialog(message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Shoutcastradio_1608835267_3591cfd392.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRequestType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                default:
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
                // Result of the request is handled on the activity method onRequestPermissionsResult.
            }
        } else {
            switch (requestType){
                case RINGTONE_MENU_GROUP_ID:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_MENU_GROUP_ID:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_MENU_GROUP_ID:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    // Checks in order: mounted external storage, a playlist, a valid index, a track that is not
    // live, and for ringtones a phone-capable device. Each failure shows its own message. For
    // example, a notification sound on a device without telephony goes through, while a ringtone
    // there shows unable_to_set_ringtone_on_wifi.
    private void setTrackAsSound(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    if (!audioItem.type.isLive()) {
                        if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // The item, the playlist folder and the type go to SetRingtoneService,
                            // which reports back with RINGTONE_SET or ERROR broadcasts.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Only the three RingtoneManager types used by this screen are accepted; any other value
    // throws IllegalArgumentException.
    private String getSoundTypeName(int ringtoneType) {
        String ringtoneTypeString;
        switch (ringtoneType){
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeString = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return ringtoneTypeString;
    }

    private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
        // The fetch state is cleared first; the dialog work is posted to the handler so it runs on
        // the activity's thread whichever thread delivered the result.
        trackInfoTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GET_TRACK_INFO_PROGRESS);
                    String shoutcast = "";
                    if (info == null || info == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        String newLine = System.getProperty("line.separator");
                        // With stream info the title gains the song title after two line
                        // separators: item "Radio X" and song "Tune" give "Radio X", a blank line,
                        // then "Tune". The stream block lists status, listeners, peak, max and
                        // bitrate, and a status of 0 shows the offline string.
                        trackInfoTitle = info.getSongTitle().length() > 0 ?
                                item.title + newLine + newLine + info.getSongTitle() : item.title;
                        shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + newLine +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    // Artist, album and year come from the file tags. Without tags (streams, or an
                    // unreadable file) those fields are cleared and their rows hidden.
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    // Receives SetRingtoneService result broadcasts; registered in onStart and unregistered in
    // onStop.
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // Handles the playlist manager's results: LOADED and EXPANDED swap in the new playlist,
    // NOT_LOADED falls back to expanding from resources, and ERROR collapses the spinner when
    // expansion failed.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            boolean updateService = true;
            if (loaded) {
                // Decided before the playlist is replaced: the service is updated only when it is
                // bound and either holds no playlist or holds one matching the playlist being
                // replaced.
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    updateService = false;
                }
                // Repeat and shuffle modes are taken from the old playlist and copied onto the new
                // one, so reloading keeps the user's choices.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835267_3591cfd392_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // A loaded playlist is written straight back to disk.
                    savePlaylistToDisk();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    hasSeekBar();
                    hasTimeDisplay();
                    refreshControls();
                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                    isCacheSyncEnabled();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // With no saved playlist to load, the list is built from the resource arrays
                // instead.
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same handling as LOADED except for saving, which SAVE_AFTER_EXPANDING already
                // asked the manager to do; the spinner is collapsed even when no playlist came
                // back.
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1608835267_3591cfd392_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheSyncEnabled();
                }
                collapseRefreshAction();
                return;
            }
            // Only the ERROR action gets here; PLAYLIST_SAVED needs no action. A status name that
            // is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835267_3591cfd392.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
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
            isCacheSyncEnabled();
        }
    }

    // Reflects the audio service's broadcasts in the controls, but only while the service plays
    // this screen's playlist.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // Preparing shows pause and zeros the time; Stopped resets it, shows play and
                // blanks the title unless it is no_track; Playing restarts the ticker through
                // refreshControls; Paused shows play and starts blinking. The rows are then
                // redrawn so their state icons follow.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        setPlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        hasSeekBar();
                        hasTimeDisplay();
                        refreshControls();
                        setPlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0, which shows as 0:00.
                    int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                hasTimeDisplay();
                int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                hasNowPlayingText();
                String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Text that arrives while the service is stopped
                // blanks the title instead, unless the title already reads no_track.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            // Only the ERROR action gets here; its message, when present, replaces the title.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Reconciles the cache state of each track with the cached files and the current playback state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the background pass reads the activity's playlist and
         * services through it.
         */
        Shoutcastradio_1608835267_3591cfd392 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // The playlist and player are read once, so a change during the pass is picked up by
            // the next sync. isCancelled is checked on each track, so the cancel in syncCache
            // stops the loop early.
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean active = currentPlaylist.matches(audioService.getPlaylist());
                    AudioItem currentItem = active ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(currentItem);
                            // For a downloaded track: a pinned entry is unpinned when caching is
                            // off or its file is gone. An unpinned DOWNLOADED entry is pinned when
                            // caching is on and the file exists, and is reset to NONE otherwise.
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state is read from the CacheItem fetched before the
                                // setItemFlag and setItemStatus calls above. Those updates therefore do
                                // not change which branch runs below for this track.
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED track starts downloading. A
                                // track still marked PLAYING or STREAMING that is no longer the
                                // player's current one becomes STOPPED.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.cacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!active || !isCurrent)) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track takes the player's state: STREAMING or PLAYING
                            // while playing, PAUSED while paused. A stopped player leaves the
                            // entry as it is.
                            if (active && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the pin and reset rules run; playback states
                    // are not touched.
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // The result is true when any entry was updated. For example, a pinned track whose
            // file was deleted gets unpinned and produces true, so the rows are redrawn.
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The rows are redrawn only for a pass that finished without being cancelled and
            // changed something.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
