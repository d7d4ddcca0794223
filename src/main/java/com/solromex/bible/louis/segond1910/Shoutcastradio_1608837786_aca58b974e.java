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

/**
 * Audio Activity
 */

public class Shoutcastradio_1608837786_aca58b974e extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    /**
     * Group ids for track context menu entries; onContextItemSelected switches on the group id
     * while the item id carries the track's list position, so these values only need to differ
     * from one another, not be contiguous. Only the info, ringtone, notification, alarm and share
     * groups are added by onCreateTrackContextMenu; the cache, play, pause, stop and start-over
     * groups are still handled if a menu item carries them.
     */
    private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_SET_AS_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_CACHE = 11;
    private static final int CONTEXT_MENU_QUEUE_FOR_CACHING = 12;
    private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;
    private static final int CONTEXT_MENU_CANCEL_CACHE = 13;
    private static final int CONTEXT_MENU_START_ON_TRACK = 14;
    private static final int CONTEXT_MENU_PLAY_ON_TRACK = 15;
    private static final int CONTEXT_MENU_PAUSE_ON_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_ON_TRACK = 17;
    private static final int CONTEXT_MENU_START_OVER_ON_TRACK = 18;

    /**
     * Kinds of pending "set as sound" request; each value doubles as the runtime permission
     * request code, so onRequestPermissionsResult maps the code straight back to a RingtoneManager
     * type. They share values with the context menu and dialog ids, but each set is compared only
     * within its own callback.
     */
    private static final int REQUEST_SELECT_RINGTONE_SET_PERMISSION = 1;
    private static final int REQUEST_SELECT_NOTIFICATION_SET_PERMISSION = 2;
    private static final int REQUEST_SELECT_ALARM_SET_PERMISSION = 3;

    /**
     * Ids for the managed dialogs: showDialog creates each once through onCreateDialog and fills
     * it on every show through onPrepareDialog, while removeDialog forces a fresh create next
     * time.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult watches for it to resume
     * a pending ringtone, notification or alarm request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Name of the playlist file the PlaylistManager loads, saves and expands into; the same name
     * goes into the load intent attached to cache-and-play requests.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608837786_aca58b974e_playlist.json";

    /**
     * Cache data file selected in the cache service as soon as it is bound, before the
     * per-activity cache file is passed on for merging.
     */
    private static final String CACHE_DATA_FILE = "audio_cache.dat";

    private static boolean keepAlive = true;
    /**
     * Shared across instances; checkAccess asks it whether this screen may open, passing "none".
     */
    private static AndromoActivity.AccessChecker adsHelper = new AndromoActivity.AccessChecker();
    private int backgroundColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
     * with the instance state and compared to the no_track string when playback stops.
     */
    private String statusText;

    /**
     * Set from the binder in the connection callback and cleared only in onDestroy, so after
     * onStop it may still refer to the last bound service.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * At most one cache reconciliation runs at a time; syncCache cancels the previous one before
     * starting another, and onStop cancels and clears it.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * View inflated for the track info dialog; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, restored after the dialog is laid out and reset to 0
     * whenever a track's details are freshly fetched.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are being fetched; saved as a parcelable so a recreated activity treats
     * the fetch as still in progress.
     */
    AudioItem pendingItem;
    /**
     * Background fetch in flight for pendingItem; cancelled when the progress dialog is cancelled
     * or the activity is destroyed.
     */
    TrackInfoTask pendingTask;
    /**
     * URI of the last live stream whose info request failed; volatile because the fetch callbacks
     * write it, possibly off the main thread. A matching URI makes the next info request show
     * empty stream data without querying again.
     */
    volatile String lastFailedUrl;

    /**
     * True when the track resources must be expanded by the PlaylistManager; decides between
     * loading a saved playlist and building one directly, and keeps the refresh action in the
     * menu.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track starts once both the service and the playlist are present; reset
     * after one use and set to false in onCreate.
     */
    private boolean playFirstOnConnect;
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh menu item, held so its action view can be expanded as a progress indicator; null
     * when the menu is not built yet or the refresh action was removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a progress request made before the menu existed; onCreateOptionsMenu replays it
     * once refreshItem is found.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set when the playlist is expandable and saved
     * across recreation.
     */
    private boolean refreshActionNeeded;
    /**
     * True while the track info dialog is up; cleared by its OK button or by cancelling, and saved
     * so the dialog is refilled after recreation.
     */
    boolean showingTrackInfo;

    /**
     * The list shown in the RecyclerView; after adoption it is the very object the audio service
     * holds, so index and mode changes made here reach the service too.
     */
    private Playlist playlist;
    private CacheSession cacheProgress;

    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Theme resolved once in onCreate and used to look up the app name for share texts.
     */
    int themeId = -1;
    /**
     * Sound request waiting on a permission or settings round trip; -1 in both fields means none
     * is pending.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * Defaults kept until applyThemeColors finds a colour in the toolbar theme or is passed one.
     */
    private int toolbarColor = -536870913;
    private int accentColor = -536870913;

    /**
     * serviceBound is set when the connection arrives and bindPending once bindService has been
     * called; onStart binds only when both are false and onStop unbinds when either is true, so
     * one binding is made per start.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Each flag decides both whether the matching context menu entry is offered and whether
     * selecting it does anything.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    /**
     * Visibility flag the blink runnable flips on every tick.
     */
    private boolean timeBlinkOn = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there; used to
     * move dialog work out of fetch callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured in onCreate; stays -1 if no display is returned.
     */
    private int rotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when none; consumed by
     * whichever path first sees both playlist and service.
     */
    private int autoPlayTrack = -1;

    /**
     * Audio service connection: adopts or hands over the playlist and starts any pending
     * auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        // Runs on the main thread once the binding is made. It refreshes the controls, starts the
        // blink if this list is paused, then decides which playlist object the activity and the
        // service should share.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Service instance pulled from the binder; the code below and elsewhere guards against
            // a null result.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // refresh the buttons based on the current playback state
            refreshPlaybackState();

            // Show play button as blinking if paused
            if (audioService != null && isPlaylistPlaying() &&
                    audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (blinkHelper != null)
                {
                    blinkHelper.start();
                }
            }

            // If the service already holds a non-empty playlist that matches ours, the activity
            // adopts the service's object so both see the same current index and state; if the
            // service holds no playlist or an empty one, ours is handed over. A non-empty but
            // different service playlist is left alone.
            if (playlist != null && audioService != null)
            {
                Playlist p = audioService.getPlaylist();
                if (p != null && p.size() != 0)
                {
                    if (playlist.matches(p))
                    {
                        // playlists are same; keep managed playlist
                        playlist = p;
                        // The same player type value is written before every hand-over in this
                        // activity, with the service's auto-play turned off.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // The adapter is repointed at the adopted object so row states follow the
                        // service's list.
                        PlaylistAdapter a = (PlaylistAdapter) recyclerView.getAdapter();
                        if (a != null)
                        {
                            a.setPlaylist(p);
                        }
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // If we are to auto-play a track, play the track and return immediately.
                // Otherwise, start playing the first item in the list if requested.
                if (autoPlayTrack >= 0)
                {
                    // play the track only if the service is stopped, or paused on another list
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    // && binds tighter than ||, so the track starts when the service is stopped,
                    // or when it is paused on a different list; a list that is playing, or paused
                    // on this same list, is not interrupted. Example: paused on another list gives
                    // samePlaylist false, so autoPlayTrack starts.
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    {
                        playTrack(autoPlayTrack);
                    }
                    // The request is cleared even when playback was not started, so it never fires
                    // twice; the return below skips the play-first step.
                    autoPlayTrack = -1;
                    playFirstOnConnect = false;
                    return;
                }

                if (playFirstOnConnect)
                {
                    // play first track
                    playTrack(0);
                    // Cleared after use so a later reconnection does not restart track 0.
                    playFirstOnConnect = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        // Cache service connection; once bound, the data file is chosen and a reconciliation of
        // the rows' cache states is started.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // get the AudioCacheService instance
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // set the cache data file
            cacheService.switchFile(CACHE_DATA_FILE);

            // Called after switchFile, so the per-activity cache file named here is handled with
            // the shared data file already selected; syncCache comes last because CacheSyncTask
            // does nothing while cacheService is null.
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608837786_aca58b974e_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // cacheBound false lets the next onStart bind again.
            cacheBound = false;
            cacheProgress = null;
        }
    };

    /**
     * Blink helper for the paused state: each run flips the current-time text between visible and
     * invisible. It is started on Paused and stopped on Preparing, Playing and Stopped and in
     * onStop, each of which also makes the text visible again.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (timeCurrentView != null)
            {
                // blink the time text
                timeCurrentView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Ticks once a second while the service plays: reads the position, updates the seek bar if
     * present and the time text, then reposts itself. When playback is not running it posts
     * nothing, so the loop ends by itself; refreshPlaybackState restarts it.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    // seekbar is available; update that
                    int position = audioService.getPosition();
                    // -1 means the service has no position yet; the text then reads "0:00".
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // Reposting only while playing ends the loop when playback pauses or stops;
                    // refreshPlaybackState removes a queued copy from the time view before it
                    // posts one.
                    if (audioService.isPlaying())
                    {
                        // post another runnable
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    // update time text only
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // post another runnable
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Class names for the base activity, read from a string array resource.
     */
    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1608837786_aca58b974e_activity_title);
    }

    /**
     * Access decision delegated to the shared helper.
     */
    @Override
    protected final boolean checkAccess()
    {
        return adsHelper.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Base refresh first, then a content ad into the layout's ad container.
     */
    @Override
    public final void refreshAds()
    {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * On Android 6.0 (API 23) and later, changing system settings such as the ringtone needs the
     * user's grant, checked through Settings.System.canWrite; earlier releases have no such
     * runtime check, so true is returned.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        return true;

    }

    /**
     * True when the device reports a phone radio, and also when no TelephonyManager is available.
     * Example: a Wi-Fi-only tablet reports PHONE_TYPE_NONE, so false, which hides and refuses the
     * ringtone option.
     */
    private boolean isPhoneDevice()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the fully mounted state counts; read-only or removed media return false, so setAsSound
     * stops with a toast.
     */
    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Shows progress in the refresh action if the menu item exists; otherwise records the wish so
     * onCreateOptionsMenu can apply it once the menu is built.
     */
    private void expandRefreshAction()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * The pending flag is cleared even when there is no item, so a later menu build does not start
     * progress that is no longer wanted.
     */
    private void collapseRefreshAction()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file; maxAge is in milliseconds.
     * The reply arrives asynchronously as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, the
     * latter leading to expandPlaylist.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1608837786_aca58b974e_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The playlist is placed in the manager's static slot before the service is started, since the
     * SAVE intent carries only the file name.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1608837786_aca58b974e_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1608837786_aca58b974e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a fresh playlist shell carrying name, modes and owner, stores it in the manager's
     * slot, then asks the manager to expand it from the four resource arrays and save afterwards.
     * The result comes back as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING; both collapse
     * the progress indicator started here.
     */
    private void expandPlaylist()
    {
        // expand the playlist
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608837786_aca58b974e_PlaylistManager.class);
        Playlist.PlaylistExpander e = new Playlist.PlaylistExpander(this);
        e.name = "Shoutcastradio_1608837786_aca58b974e/radio_playlist_131";
        e.expandMode = Playlist.ExpandMode.AUTOMATIC;
        // Shuffle is carried over from the current playlist or service, while repeat always
        // restarts at OFF.
        e.shuffleMode = getPlaybackMode();
        e.repeatMode = Playlist.RepeatMode.OFF;
        e.ownerClassName = getClass().getName();
        Shoutcastradio_1608837786_aca58b974e_PlaylistManager.setCurrentPlaylist(e.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837786_aca58b974e_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837786_aca58b974e_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837786_aca58b974e_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837786_aca58b974e_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        expandRefreshAction();
    }

    /**
     * Scrolls to the index saved by saveListPosition in this activity's private preferences,
     * defaulting to the top.
     */
    private void restoreListPosition()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row together with the playlist's playback state and current
     * index. RecyclerView.NO_POSITION (-1) is stored as 0; for example, when no row fits
     * completely on screen the list returns to the top next time. commit writes synchronously, so
     * the value is stored before onPause returns.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            // save the position of the first item visible in the list
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            position = position != RecyclerView.NO_POSITION ? position : 0;

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    // set list position and playlist state
                    editor.putInt("listIndex", position);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Picks the shuffle mode in order of preference: the activity's playlist, then the bound
     * service, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaybackMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            // shuffle mode has not been set yet; get current one from playlist, if any
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Named preferences file where repeat and shuffle choices are stored under REPEAT_MODE and
     * PLAYLIST_MODE.
     */
    private SharedPreferences getAudioPrefs()
    {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * True when the bound service's playlist matches this activity's; despite the name it says
     * nothing about whether audio is running. Most UI updates check it so that events for another
     * list are ignored.
     */
    private boolean isPlaylistPlaying()
    {
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Looks the title view up lazily and caches it; statusText is set first so the text survives
     * even when the view is not there.
     */
    private void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Shows exactly one of play or pause: pause only when started is true and the service is on
     * this playlist. Example: started true while the service plays another list still gives the
     * play button.
     */
    private void updatePlayPauseButtons(boolean started)
    {
        boolean isPlaying = started && isPlaylistPlaying();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the share text. For example, title "Song", artist "A", no album and year "1999" give
     * "Song (A, 1999)". A shareable URI is appended after a space. With no title, the URI alone is
     * used, and with neither, an empty string. A non-empty result is wrapped in the listening_to
     * format.
     */
    private String describeItem(AudioItem item)
    {
        String result = "";

        if (item != null && item.title != null && item.title.length() > 0)
        {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            String trackInfo = item.title;
            if (hasArtist || hasAlbum || hasYear)
            {
                trackInfo += " (";
                if (hasArtist)
                {
                    trackInfo += artist;
                    trackInfo += hasAlbum ? ", " + album : "";
                    trackInfo += hasYear ? ", " + year : "";
                }
                else if (hasAlbum)
                {
                    trackInfo += album;
                    trackInfo += hasYear ? ", " + year : "";
                }
                else if (hasYear)
                {
                    trackInfo += year;
                }
                trackInfo += ")";
            }
            // Only remote items get the URI; since the title is non-empty in this branch, the
            // space separator is always added.
            if (item.isRemote())
            {
                // add separator if needed
                trackInfo += trackInfo.length() > 0 ? " " : "";
                trackInfo += item.uri;
            }
            result = trackInfo;
        }
        else if (item != null && item.uri != null && item.uri.length() > 0)
        {
            result = item.uri;
        }
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    /**
     * Called from the cache connection callback and from refreshPlaylistView; rows are redrawn
     * only when the background pass reports a change.
     */
    private void syncCache()
    {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null)
        {
            // cancel(true) makes the old loop stop at its next isCancelled check and skips its
            // onPostExecute, so only the newest pass updates the rows.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The activity must be set before execute, because doInBackground reads its playlist and
        // service fields straight away.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Creates the adapter on first use with this activity as click and menu listener, and later
     * only swaps the playlist into it; then restores scroll, resyncs cache states and applies any
     * pending auto-play. This covers a playlist that arrives after the service was bound, which
     * the connection callback cannot see.
     */
    private void refreshPlaylistView()
    {
        PlaylistAdapter adapter;

        if (recyclerView == null)
        {
            // Without a list view there is nothing to show, and auto-play is not attempted.
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1608837786_aca58b974e);

            // set the list adapter for the RecyclerView
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                // Set the playlist in the PlaylistAdapter.
                adapter.setPlaylist(playlist);
            }
        }

        // restore the list position
        restoreListPosition();
        // Resync after each playlist change, since row cache states are looked up per URI.
        syncCache();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                // play the track
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Same start rule as in the connection callback: only when stopped, or when paused
                // on a different list.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                playFirstOnConnect = false;
            }
            else if (playFirstOnConnect)
            {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                {
                    // start playing the first track if stopped, or if paused on a different list
                    playTrack(0);
                }
                playFirstOnConnect = false;
            }
        }
    }

    /**
     * Lazily finds and caches the current-time view; silently skips when the layout has none.
     */
    private void setTimeText(String s)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(s);
        }
    }

    /**
     * The playlist's current index moves first, even if nothing ends up playing.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        // create an Intent to start playback
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        // recyclerView is dereferenced without a check, so this must not run before onCreate sets
        // it. Play proceeds only when the adapter has a row at the position and the service is
        // bound.
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
            startService(intent);

            // Reset track title text view so it will be set up again when the new track is shown.
            trackTitleView = null;
            if (!serviceBound)
            {
                // the connection callback refreshes the playback state after the service is bound
                bindPending = true;
                // The play intent itself is used to bind when the connection has not arrived yet;
                // the connection callback then refreshes the controls.
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Updates title, time and buttons only when the service is on this playlist. The title is
     * re-read only after trackTitleView was cleared, for example by playTrack or onStop, so a
     * title set by a broadcast is not replaced on every refresh.
     */
    private void refreshPlaybackState()
    {
        if (isPlaylistPlaying())
        {
            if (audioService.hasTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int progress = audioService.getPosition();
                // -1 from getPosition means no position yet, shown as "0:00".
                setTimeText(progress != -1 ? TimeFormatter.format(progress) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    // Any queued tick is removed before posting a new one, so repeated refreshes
                    // keep a single once-a-second loop on this view.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // hand the loaded playlist to the audio service, keeping the position of the current track
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a bound service or a new list. With no service playlist the new
        // list is handed over directly; otherwise the service's playback state is copied into it
        // first, and when the service holds a list other than the activity's, the new list is
        // handed over only if it matches, with its index moved to the track the service is on.
        if (audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();
            if (current != null)
            {
                Playlist.prepare();
                // Callers have already stored the new list in the playlist field, so this compares
                // the service's list with the new one; when they are equal no index transfer is
                // needed and only state is copied.
                if (!current.isEqualTo(playlist))
                {
                    if (!current.matches(newPlaylist))
                    {
                        // The service plays an unrelated list, so it keeps that list and nothing
                        // is handed over.
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's own index is trusted only if it still points at the item
                    // actually playing; otherwise the item is searched for in the new list, first
                    // as an item and then by URI. Example: the service plays an item at index 4
                    // and the reloaded list has it at index 2, so index becomes 2.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // Only an index the new list accepts as valid is applied; otherwise its
                    // current index stays as it was.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Handles the PlaylistManager's replies: LOADED adopts and re-saves the loaded list,
     * NOT_LOADED falls back to expanding from the resources, EXPANDED adopts the expanded list and
     * stops the progress indicator, SAVED needs nothing, and ERROR stops progress after a failed
     * expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided against the old playlist before it is replaced: the service is updated
                // only when bound and holding either no playlist or one matching the old list. &&
                // binds tighter than ||, so a null service always yields false.
                boolean updateService = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist))
                {
                    updateService = false;
                }
                // getPlaybackMode still reads the old playlist here, so the user's shuffle choice
                // carries into the loaded list, while repeat is reset to OFF.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();

                // Find the new playlist
                Playlist loaded = Shoutcastradio_1608837786_aca58b974e_PlaylistManager.getCurrentPlaylist();
                // A null slot means nothing was loaded, and the activity keeps its old list.
                if (loaded != null)
                {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Runs before the hand-over below, moving the new list's index to the
                    // service's current track and copying its playback state.
                    syncServicePlaylist(playlist);

                    // Rebinds the adapter, resyncs cache states and may start an auto-play track
                    // now that list and service can both be present.
                    refreshPlaylistView();

                    // Save the new playlist.
                    savePlaylist();

                    // updateService was decided before the swap, so a service that played the old
                    // list gets the new one here even if syncServicePlaylist already handed it
                    // over.
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Refreshing and blinking make a list that is paused in the service look
                    // paused here too.
                    refreshPlaybackState();

                    // show blinking Play icon if paused
                    if (audioService != null && isPlaylistPlaying() &&
                            audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkHelper != null)
                        {
                            blinkHelper.start();
                        }
                    }
                }
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // expand the playlist
                expandPlaylist();
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same guard as for a loaded list, evaluated against the list before replacement.
                boolean updateService = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();

                Playlist expanded = Shoutcastradio_1608837786_aca58b974e_PlaylistManager.getCurrentPlaylist();
                if (expanded != null)
                {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Unlike the loaded case, no save is requested here: the expand intent already
                    // asked the manager to save after expanding.
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // stop progress indicator
                collapseRefreshAction();
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // nothing to do
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status name is turned back into a PlaylistStatus; valueOf throws
                // IllegalArgumentException for an unknown name. Only ERROR_EXPANDING has an
                // effect, stopping the progress shown since expandPlaylist.
                String name = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (name != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(name);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            // stop progress indicator
                            collapseRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; dismissal with
     * back or an outside touch goes to the cancel listener instead, so both must clear any pending
     * state.
     */
    private void showAlertDialog(String message, DialogInterface.OnClickListener listener,
                                        DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Builds the event name from the activity type, giving "radio_event".
     */
    private static String getEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * True for a non-null URI other than the last failed one. Example: with lastFailedUrl null any
     * non-null URI is new; once a URI U is recorded as failed, U is no longer new while any other
     * URI still is.
     */
    private boolean isNewFailedUrl(String location)
    {
        if (location != null && !location.equals(lastFailedUrl))
        {
            return true;
        }
        return false;
    }

    /**
     * True only with a bound cache service and a non-empty file name whose resolved path exists;
     * readability is not checked.
     */
    private boolean isCachedFileAvailable(String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    // request write permission for external storage
    private void requestWritePermission(int requestType, int trackIndex)
    {
        // Remembers the request so the permission callback can finish it. Without storage
        // permission, either a rationale dialog precedes the system prompt or the prompt is shown
        // directly with requestType as request code; with permission already granted, the sound is
        // set at once and the pending values are cleared.
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // permission has not been granted; ask if needed

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // The rationale appears when the user declined before; OK forwards the saved type
                // as request code, while Cancel or dismissal drops the pending request.
                showAlertDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // ask for write permission
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608837786_aca58b974e.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // reset request type and track index
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // reset request type and track index
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });

                // wait for callback
                return;
            }

            // request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);

            // wait for callback
            return;
        }
        // permission was already granted, so just set sound
        switch (requestType)
        {
            // Unrecognised types fall through without action; the pending values are cleared
            // either way.
            case REQUEST_SELECT_RINGTONE_SET_PERMISSION:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case REQUEST_SELECT_ALARM_SET_PERMISSION:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

            case REQUEST_SELECT_NOTIFICATION_SET_PERMISSION:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    // request write settings permission
    private void requestWriteSettingsPermission(final int requestType, final int trackIndex)
    {
        // Keeps the request pending across the trip to the system settings screen;
        // onActivityResult checks canWriteSettings again and continues with the storage permission
        // step.
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        showAlertDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // ask for write permission
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // Opens this package's own entry in the write-settings screen.
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // reset request type and track index
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // reset request type and track index
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The request code is the pending type, and the track comes from pendingTrackIndex saved
        // before the prompt. An empty grant array, as when the request is interrupted, counts as
        // denial. Pending values are cleared in every case, including codes handled by the base
        // class.
        switch (requestCode)
        {
            case REQUEST_SELECT_RINGTONE_SET_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case REQUEST_SELECT_NOTIFICATION_SET_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case REQUEST_SELECT_ALARM_SET_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * After the settings screen: with permission granted and a complete pending request, continues
     * into requestWritePermission, which may prompt again or set the sound; otherwise the request
     * is dropped. The base class still sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // result from Settings.ACTION_MANAGE_WRITE_SETTINGS
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            // check permission again
            if (canWriteSettings())
            {
                // try again
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                {
                    requestWritePermission(pendingRequestType, pendingTrackIndex);
                }
            }
            else
            {
                // clear requested permission and track
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Maps a RingtoneManager type to its display name for messages; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        int resId;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(resId);
    }

    private void setAsSound(int trackNum, int type)
    {
        // Checks run in order and each failure shows its own toast: storage mounted, playlist
        // present, index valid, track not live, and for ringtones a phone device. Only then is
        // SetRingtoneService started with the item, the playlist folder and the sound type.
        if (!isExternalStorageMounted())
        {
            // can't set ringtone without external storage
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item;
        if (playlist != null)
        {
            item = playlist.isValidIndex(trackNum) ? playlist.getItem(trackNum) : null;
            if (item == null)
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLive())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Notification and alarm sounds are allowed on non-phone devices; only ringtones are
        // refused there.
        if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets up views and the playlist; binding to the services waits for onStart, and the
        // playlist receiver is registered there too.
        super.onCreate(savedInstanceState);

        // get the local broadcast manager reference
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608837786_aca58b974e_activity_title);

        // inflate the player controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            // The stub swaps in the radio controls layout; NO_ID as inflated id lets the inflated
            // root keep the id its own layout gives it.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);

            if (stub.inflate() == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // initialize button click listeners
        if (playButton == null)
        {
            // Only play, pause and stop get this activity as click listener here.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // Initialize RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list view must exist in the layout; later code such as playTrack uses it unchecked.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean gettingTrackInfo;
        // Restores the fields written by onSaveInstanceState under the same keys. A saved
        // pendingItem means a track info fetch was under way, which counts as getting track info.
        if (savedInstanceState != null)
        {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            gettingTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null)
        {
            // The auto-play extra is read only on a fresh start, so recreating the activity, for
            // example after rotation, does not start the track again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstOnConnect = false;
        // If the manager is not already loading, an expandable list is requested from the saved
        // file, while a plain one is built synchronously from the resource arrays and shown at
        // once. If a load is already running, the activity waits for its broadcast.
        if (!Shoutcastradio_1608837786_aca58b974e_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Shoutcastradio_1608837786_aca58b974e_track_types,
                R.array.Shoutcastradio_1608837786_aca58b974e_track_files);

            if (playlistExpandable)
            {
                refreshActionNeeded = true;
                // refresh the playlist if it's more than twenty-four hours old, unless track info
                // is being shown or fetched
                long maxAge = !showingTrackInfo && !gettingTrackInfo
                        ? 24 * 60 * 60 * 1000L : 0L;
                // maxAge is 86,400,000 ms (24 × 60 × 60 × 1000) normally, and 0 while track info
                // is shown or being fetched.
                loadPlaylist(maxAge);
            }
            else
            {
                // build the playlist from the track resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Same name as the one expandPlaylist gives its playlist.
                expander.name = "Shoutcastradio_1608837786_aca58b974e/radio_playlist_131";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Shoutcastradio_1608837786_aca58b974e_track_files,
                        R.array.Shoutcastradio_1608837786_aca58b974e_track_titles,
                        R.array.Shoutcastradio_1608837786_aca58b974e_track_descriptions,
                        R.array.Shoutcastradio_1608837786_aca58b974e_track_types);
                tracks.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracks.shuffleMode = getPlaybackMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.ownerClassName = getClass().getName();
                playlist = tracks.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // already loading
            if (savedInstanceState == null)
            {
                // Expandability is recomputed only on a fresh start; after recreation it came from
                // the saved state.
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608837786_aca58b974e_track_types,
                    R.array.Shoutcastradio_1608837786_aca58b974e_track_files);
                refreshActionNeeded = playlistExpandable;
            }

            // if playlist is expanding, set refresh item as progress indicator
            if (Shoutcastradio_1608837786_aca58b974e_PlaylistManager.isExpanding(this))
            {
                // Puts the refresh action into progress mode, or records the request for when the
                // menu is built.
                expandRefreshAction();
            }
        }

        // set audio volume to the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // create and load ad
        AdManager.loadContentAd(this, ((LinearLayout)findViewById(R.id.contentAdLayout)));

        // set initial rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }

        // -1 asks for the colour to come from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onDestroy()
    {
        // Cancels any pending track info fetch so its callback does not open a dialog for a
        // finished activity; unbinding and unregistering are done in onStop.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are rechecked on restart: EXPANDED status leads to another
        // expansion, SAVED to a reload with a 24-hour maximum age, and other statuses do nothing.
        if (playlistExpandable)
        {
            AdManager.refresh();

            // check status of playlist
            PlaylistStatus status = Shoutcastradio_1608837786_aca58b974e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onStart()
    {
        // Ends with refreshPlaybackState, which has an effect only if audioService is still set
        // from an earlier binding; otherwise the connection callback refreshes later.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds once per start; the START action and player type extra travel with the bind
        // intent, and the connection callback later shares the playlist and applies auto-play.
        if (!serviceBound && !bindPending)
        {
            bindPending = true;

            // bind to AudioService, passing in player type
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound)
        {
            // bindService returns false when the service cannot be bound, leaving cacheBound false
            // so the next onStart tries again.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // create a filter for broadcasts from the service
        if (audioReceiver == null)
        {
            // Receivers go through LocalBroadcastManager, so only broadcasts sent inside this
            // process arrive; each is created and registered once per start and removed in onStop.
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            // register the BroadcastReceiver with the filter
            if (audioReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        // create a filter for broadcasts from the SetRingtoneService
        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            // register the BroadcastReceiver with the intent values to be matched
            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // create a filter for broadcasts from the playlist manager
        if (playlistReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            // register the BroadcastReceiver with the intent values to be matched
            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // update player controls
        refreshPlaybackState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Position is saved every time the activity leaves the foreground, so restoreListPosition
        // sees the latest value.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Skipped while the manager is already saving, so no second save request is sent while one
        // runs.
        if (playlistExpandable)
        {
            // make sure playlist is saved before we stop listening for playlist save messages
            if (!Shoutcastradio_1608837786_aca58b974e_PlaylistManager.isSaving(this))
            {
                savePlaylist();
            }
        }
        // Stopping the reconciliation keeps it from using the cache service after unbinding.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A bind still pending is undone too, since bindService was already called for it.
        if (serviceBound || bindPending)
        {
            // Detach our existing connection.
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null)
        {
            // unregister the BroadcastReceiver
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            // unregister the BroadcastReceiver
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            // unregister the BroadcastReceiver
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Stopping the blink can leave the time text hidden, so it is made visible again and the
        // update loop removed.
        if (blinkHelper != null)
        {
            blinkHelper.stop();
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setVisibility(View.VISIBLE);
            timeCurrentView.removeCallbacks(progressUpdater);
        }

        // Cached views are dropped so they are looked up again, and so refreshPlaybackState
        // re-reads the now-playing title on the next start.
        trackTitleView = null;
        seekBar = null;

        // make sure progress indicator is stopped
        collapseRefreshAction();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        super.onSaveInstanceState(savedState);

        // Keys must match those read in onCreate. The scroll offset is read live from the dialog
        // only while it shows; otherwise the last stored value is kept.
        if (pendingItem != null)
        {
            savedState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedState.putString("LastBad7Html", lastFailedUrl);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        savedState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        // Play hands this playlist to the service and plays its current index, 0 without a
        // playlist, even when the service was on another list. Pause and stop only send actions.
        // Prev and next move the service when it plays this list, otherwise just the list cursor.
        // Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
        int resId = view.getId();

        if (resId == R.id.play)
        {
            if (audioService != null)
            {
                // audio service is bound; send intent
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                startService(intent);

                getEventName();
                getString(R.string.Shoutcastradio_1608837786_aca58b974e_activity_title);
            }

        }
        else if (resId == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }

        }
        else if (resId == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        }
        else if (resId == R.id.prev)
        {
            // Only when the service is on this list does previous go to the service; otherwise the
            // local cursor moves and all rows redraw to show the new current item.
            if (isPlaylistPlaying())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                // just move the playlist
                playlist.previous();

                // notify that the list changed
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null)
                {
                    a.notifyDataSetChanged();
                }
            }
            else
            {
                // can't do anything without a playlist; tell the user
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (resId == R.id.next)
        {
            if (isPlaylistPlaying())
            {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                // just move the playlist
                playlist.advance(Playlist.AdvanceReason.MANUAL);

                // notify that the list changed
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null)
                {
                    a.notifyDataSetChanged();
                }
            }
            else
            {
                // can't do anything without a playlist; tell the user
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (resId == R.id.indicator_shuffle)
        {
            Playlist.ShuffleMode mode = getPlaybackMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (resId == R.id.indicator_repeat)
        {
            // Without a playlist the cycle starts from OFF, so the first click selects ONE_TRACK.
            Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode)
            {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reuses one Toast so quick repeated clicks replace the text instead of queuing messages.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            // show toast if text is a non-empty String
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                // set text
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String text)
    {
        // send message to audio service if bound
        if (audioService != null)
        {
            // The service gets the repeat mode through its own setter, whereas shuffle is written
            // into the service's playlist object.
            audioService.setRepeatMode(mode);
        }

        // update the playlist
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        // update the shared preferences
        SharedPreferences prefs = getAudioPrefs();
        // Saved by enum name, for example "ONE_TRACK", under REPEAT_MODE.
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // show toast if text is a non-empty String
        if (text != null && text.length() > 0)
        {
            showToast(text);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String text)
    {
        // update the playlist
        if (playlist != null)
        {
            // Both the activity's list and the service's list are updated; they may be the same
            // object after adoption, or different lists.
            playlist.shuffleMode = mode;
        }

        // update the service playlist if bound
        Playlist p = null;
        if (audioService != null)
        {
            p = audioService.getPlaylist();
        }
        if (p != null)
        {
            p.shuffleMode = mode;
        }

        // update the shared preferences
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // show toast if text is a non-empty String
        if (text != null && text.length() > 0)
        {
            showToast(text);
        }

    }

    /**
     * Handle button clicks on the context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Each context item encodes the track position as its id and the action as its group id;
        // -1 ids belong to other menus and go to the base class.
        int trackNum = item.getItemId();
        if (trackNum == -1)
        {
            return super.onContextItemSelected(item);
        }

        AudioItem audioItem;
        Intent serviceIntent;
        boolean changed = false;

        int id = item.getGroupId();
        switch (id)
        {
            // Stores the item and opens the progress dialog; onPrepareDialog then starts the fetch
            // for pendingItem.
            case CONTEXT_MENU_TRACK_INFO:
                if (playlist != null)
                {
                    audioItem = playlist.getItem(trackNum);
                    if (audioItem != null)
                    {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case CONTEXT_MENU_SET_AS_RINGTONE:
                if (ringtoneAllowed)
                {
                    // Without write-settings permission the settings screen comes first; otherwise
                    // the storage permission step and then setAsSound follow.
                    if (canWriteSettings())
                    {
                        requestWritePermission(REQUEST_SELECT_RINGTONE_SET_PERMISSION, trackNum);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_SELECT_RINGTONE_SET_PERMISSION, trackNum);
                    }
                }
                break;

            case CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND:
                if (notificationAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestWritePermission(REQUEST_SELECT_NOTIFICATION_SET_PERMISSION, trackNum);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_SELECT_NOTIFICATION_SET_PERMISSION, trackNum);
                    }
                }
                break;

            case CONTEXT_MENU_SET_AS_ALARM_SOUND:
                if (alarmAllowed)
                {
                    if (canWriteSettings())
                    {
                        requestWritePermission(REQUEST_SELECT_ALARM_SET_PERMISSION, trackNum);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_SELECT_ALARM_SET_PERMISSION, trackNum);
                    }
                }
                break;

            case CONTEXT_MENU_SHARE:
                if (shareAllowed)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        audioItem = playlist.getItem(trackNum);
                        if (audioItem != null)
                        {
                            String message = describeItem(audioItem);
                            // An empty description, when the item has neither title nor URI, is
                            // replaced with a message naming the app.
                            message = message.length() == 0
                                    ? getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, themeId))
                                    : message;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;

            case CONTEXT_MENU_CACHE:
                if (playlist != null)
                {
                    audioItem = playlist.getItem(trackNum);
                    // Caching is offered only for downloadable, non-live items; others are ignored
                    // without a message.
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.type.isLive())
                    {
                        // build a PendingIntent to start the audio service once the track is cached
                        int requestCode = RequestCodes.next();
                        // Builds a PendingIntent that plays this track with the same player type
                        // once the download finishes, carrying playlist id, manager action prefix,
                        // title and a nested PendingIntent that reloads the playlist file, so
                        // playback can start even when this activity is gone.
                        Playlist list = playlist;
                        String title = audioItem.title;
                        serviceIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                null, this, AudioService.class);
                        serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackNum);
                        serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (list != null)
                        {
                            serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID",
                                    list.id);
                        }
                        serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608837786_aca58b974e_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                        {
                            serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608837786_aca58b974e_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        // Each PendingIntent gets its own request code from RequestCodes.next();
                        // PendingIntents that differ only in extras would otherwise be treated as
                        // one and share extras.
                        serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent intent = PendingIntent.getService(this, requestCode,
                                serviceIntent, 0);
                        if (intent != null)
                        {
                            // When bound, the download is queued directly with the play intent;
                            // otherwise a DOWNLOAD intent with AUTOPLAY carries it to the service.
                            if (cacheService != null)
                            {
                                // queue download and save the PendingIntent so service can start audio
                                cacheService.enqueueDownload(audioItem.uri,
                                        false, true, intent);
                            }
                            else
                            {
                                // queue download and save information so service can start audio
                                serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", intent);
                                startService(serviceIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1608837786_aca58b974e_activity_title);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case CONTEXT_MENU_QUEUE_FOR_CACHING:
                if (playlist != null)
                {
                    audioItem = playlist.getItem(trackNum);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.type.isLive())
                    {
                        // Same queueing without auto-play; the intent path is used while the cache
                        // service is not bound.
                        if (cacheService == null)
                        {
                            // en-queue the download request
                            serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                        else
                        {
                            // queue the download request
                            cacheService.download(audioItem.uri);
                        }
                    }
                }
                break;

            // Cancelling needs a bound cache service; otherwise nothing happens.
            case CONTEXT_MENU_CANCEL_CACHE:
                if (playlist != null && cacheService != null)
                {
                    audioItem = playlist.getItem(trackNum);
                    if (audioItem != null)
                    {
                        // cancel the download
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case CONTEXT_MENU_START_ON_TRACK:
            case CONTEXT_MENU_PLAY_ON_TRACK:
                // play the selected track
                playTrack(trackNum);

                getEventName();
                getString(R.string.Shoutcastradio_1608837786_aca58b974e_activity_title);
                break;

            // Acts only when the chosen row is the current track of the list the service is
            // playing; other rows are ignored.
            case CONTEXT_MENU_PAUSE_ON_TRACK:
                // pause playing on selected track if playing same folder
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;

            case CONTEXT_MENU_STOP_ON_TRACK:
                // stop playing on selected track if playing same folder
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;

            case CONTEXT_MENU_START_OVER_ON_TRACK:
                if (audioService != null && playlist != null)
                {
                    // For the current track of the service's list the playback position is reset,
                    // and its cache progress zeroed when the cache is bound; for other tracks only
                    // the cache progress is reset. Rows redraw only if something changed.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(trackNum), 0);
                        }
                        changed = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getUri(trackNum), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null)
                        {
                            a.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletion goes to the bound service directly, or through a DELETE intent when not
            // bound.
            case CONTEXT_MENU_DELETE_FROM_CACHE:
                if (playlist != null)
                {
                    audioItem = playlist.getItem(trackNum);
                    if (audioItem != null)
                    {
                        if (cacheService == null)
                        {
                            serviceIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            startService(serviceIntent);
                        }
                        else
                        {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // True marks the item as consumed for every handled group, even when a guard skipped the
        // action.
        return true;
    }

    @Override
    public final void onTrackClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
        {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608837786_aca58b974e_activity_title);
    }

    /**
     * Create the context menu for the list.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        // Each entry gets the action as group id and the position as item id, which
        // onContextItemSelected decodes. The info entry appears only when the item exists, and
        // ringtone additionally requires a phone device.
        if (playlist == null || !playlist.isValidIndex(position))
        {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null)
        {
            // set track title as context menu title
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && isPhoneDevice())
        {
            menu.add(CONTEXT_MENU_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed)
        {
            menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND, position, 0,
                    R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed)
        {
            menu.add(CONTEXT_MENU_SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed)
        {
            // add menu item for sharing track
            menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected final void applyColors(int background, int foreground)
    {
        // set color of player controls
        if (background != -1)
        {
            // -1 leaves the player background unchanged; the foreground colour is always passed
            // on, where -1 means use the toolbar theme.
            backgroundColor = background;
            LinearLayout player = (LinearLayout) findViewById(R.id.music_controls);
            if (player != null)
            {
                player.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(foreground);
    }

    private void applyThemeColors(int color)
    {
        // Theme lookup happens only for -1; if the theme attribute is missing, the previous
        // toolbarColor stays. The accent colour comes from the same theme with toolbarColor as
        // fallback. Play, pause and stop are tinted with SRC_IN and the title and time texts
        // coloured, all with toolbarColor.
        if (color == -1)
        {
            // get color from toolbar theme
            int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (id != 0)
            {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, id));
                toolbarColor = color;
            }
        }
        else
        {
            toolbarColor = color;
        }

        // set accent color to toolbar color
        accentColor = toolbarColor;

        // get accent color from toolbar theme
        int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (id != 0)
        {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, id), toolbarColor);
        }

        // set image color of ImageButtons
        ImageView button = (ImageView)findViewById(R.id.play);
        if (button != null)
        {
            button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.pause);
        if (button != null)
        {
            button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView label = (TextView)findViewById(R.id.track_title);
        if (label != null)
        {
            label.setTextColor(toolbarColor);
        }
        label = (TextView)findViewById(R.id.time_current);
        if (label != null)
        {
            label.setTextColor(toolbarColor);
        }
        button = (ImageView)findViewById(R.id.stop);
        if (button != null)
        {
            button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Share is pinned as an action or removed; refresh stays only when refreshActionNeeded is
        // set, and a progress request made before the menu existed is applied now that refreshItem
        // is known.
        MenuInflater inflater = getMenuInflater();

        // inflate the menu resource
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            // remove item
            menu.removeItem(R.id.share);
        }

        // if refreshActionNeeded is true, show the refresh action;
        // otherwise, hide it.
        if (refreshActionNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);

            // if progressWhenReady is true, start the progress indicator
            if (progressWhenReady)
            {
                expandRefreshAction();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Menu creation finishes through the base class's createOptionsMenu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection. Return true from a case if handled here; otherwise, false.
        boolean handled;
        switch(item.getItemId())
        {
            // Always answers with a no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.share:
                String message = "";
                // Prefers the service's now-playing text unless it is empty or the no_track
                // placeholder, then appends the current item's URI for remote items. Without a
                // service track the playlist's current item is described, and failing that the app
                // name is shared. Example: now-playing "Song" on a remote item gives
                // listening_to("Song"), a space, then the URI.
                if (audioService != null && audioService.hasTrack())
                {
                    // get the title of the currently playing track
                    String titleName = audioService.getNowPlayingText();
                    message = titleName != null && titleName.length() > 0 &&
                            !titleName.equals(getString(R.string.no_track))
                            ? getString(R.string.listening_to, titleName)
                            : "";

                    // append the track URI if it may be shared
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote())
                    {
                        message += message.length() > 0 ? " " : "";
                        message += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    // describe the current track
                    AudioItem currentItem = playlist.getCurrentItem();
                    message = describeItem(currentItem);
                }
                // if no track has started yet, share station information
                String messageText = message.length() == 0
                        ? getString(R.string.listening_to,
                            ThemeHelper.getAppName(this, themeId))
                        : message;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            // Repeat choices count as handled only when a playlist exists; otherwise the base
            // class gets the item.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            // Shuffle choices are applied and then still passed to the base class as unhandled.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            // Saves the scroll position first, because expansion replaces the list and
            // refreshPlaylistView restores that position.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608837786_aca58b974e_activity_title);

                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog d;
        // Only when a fetch is in flight does cancelling the progress dialog stop it, clear the
        // pending item and remove the dialog. The info dialog's view is kept in trackInfoView for
        // onPrepareDialog and state saving, and both its OK and cancel clear showingTrackInfo.
        switch (id)
        {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (pendingTask != null)
                        {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                d = pd;
                break;

            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);

                // create the dialog
                d = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d)
    {
        super.onPrepareDialog(id, d);
        switch (id)
        {
            case DIALOG_GETTING_TRACK_INFO:
            {
                // Chooses the fetcher: live streams query stream info unless their URI last
                // failed, assets read tags from the asset file, and other items fetch remote tags.
                // Each path sets pendingTask and returns; with no pending item the progress dialog
                // is removed.
                final AudioItem item = pendingItem;
                if (item != null)
                {
                    if (item.type.isLive())
                    {
                        // get stream metadata
                        if (isNewFailedUrl(item.uri))
                        {
                            // Reassigning pendingItem keeps it saved if the activity is recreated
                            // during the fetch.
                            pendingItem = item;
                            StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener()
                            {
                                @Override
                                public void onError(String uri, int code)
                                {
                                    // The task follows an error with onResult(ShoutcastInfo.empty()).
                                    if (code == -3 || code == -1)
                                    {
                                        // Only these two error codes record the URI as failed; any
                                        // other error leaves a retry possible next time.
                                        lastFailedUrl = uri;
                                    }
                                }

                                @Override
                                public void onResult(ShoutcastInfo info)
                                {
                                    showTrackInfo(item, info, null);
                                    // Success clears the failed URI, while an empty result stores
                                    // it so the next request for this stream skips the query.
                                    lastFailedUrl = info != ShoutcastInfo.empty()
                                            ? null : item.uri;
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(listener);
                            pendingTask = task;
                            task.execute(item.uri);
                            return;
                        }
                        // show empty ShoutcastInfo info
                        showTrackInfo(item, ShoutcastInfo.empty(), null);
                        // A stream that failed before shows the dialog with empty stream data
                        // straight away.
                        return;
                    }

                    pendingItem = item;
                    TrackInfoCallback listener = new TrackInfoCallback()
                    {
                        @Override
                        public void onTrackInfo(TrackInfo info)
                        {
                            // File tags carry no server data; a null info (the error path) shows no tags.
                            showTrackInfo(item, ShoutcastInfo.empty(), info);
                        }
                    };
                    if (item.isAsset())
                    {
                        // get asset track metadata
                        AssetInfoTask task = new AssetInfoTask(listener);
                        pendingTask = task;
                        try
                        {
                            String name = item.uri;
                            String f = playlist != null ? playlist.folder : null;
                            // Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
                            // or empty folder uses the URI alone.
                            String pathName = f != null && !"".equals(f)
                                    ? f + "/" + name : name;
                            // openFd throws IOException when the asset cannot be opened, handled
                            // below by showing the dialog without tags.
                            task.execute(getAssets().openFd(pathName));
                            return;
                        }
                        catch (IOException ex)
                        {
                            // The dialog work is posted so it happens after onPrepareDialog
                            // returns.
                            ex.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showTrackInfo(item, ShoutcastInfo.empty(), null);
                                    }
                                });
                            }
                            return;
                        }
                    }

                    // get remote track metadata
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    // Items that are neither live nor assets end up here.
                    pendingTask = task;
                    task.execute(item.uri);
                    return;
                }

                // Posted rather than done at once, because the dialog is still being prepared when
                // this runs.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // remove "Getting Track Info..." dialog
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            }

            case DIALOG_TRACK_INFO:
                // Fills the info dialog from the stored fields; each optional section's heading,
                // divider and text show only when its text is non-empty, and the title falls back
                // to track_has_no_title.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null)
                    {
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null)
                        {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null)
                        {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null)
                        {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null)
                        {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null)
                        {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null)
                        {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null)
                        {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null)
                        {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null)
                        {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            final ScrollView scrollView =
                                    (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The saved scroll offset is applied in a posted runnable so it
                                // runs after the dialog's layout; it is applied only when a
                                // description is present.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null)
                        {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags)
    {
        // Clears the pending fetch at once, then does the dialog work through the main-thread
        // handler, since fetch callbacks may not run on the main thread.
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // remove "Getting Track Info..." dialog
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // Stream data is used only when it is not the empty placeholder.
                    if (info != null && info != ShoutcastInfo.empty())
                    {
                        String newline = System.getProperty("line.separator");
                        // Example: item title "Station" and song title "Song" give "Station", two
                        // line separators, then "Song"; an empty song title leaves just "Station".
                        trackInfoTitle = info.getSongTitle().length() > 0
                                ? item.title + newline + newline + info.getSongTitle() : item.title;
                        // A non-zero status reads as online and zero as offline; then current and
                        // unique listeners, peak, maximum and bitrate each take a line.
                        String statusText = getString(
                                info.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline);
                        trackInfoShoutcast = statusText + newline +
                                getString(R.string.metadata_current_listeners,
                                        info.currentListeners, info.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners,
                                        info.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners,
                                        info.maxListeners) + newline +
                                getString(R.string.metadata_bitrate,
                                        info.bitrate);
                    }
                    else
                    {

                        trackInfoTitle = item.title;

                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year come from the file's tags; without tags they are
                    // cleared, so only title, stream data and description rows can appear.
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = item.description;
                    // Freshly fetched details always open at the top.
                    trackInfoScrollY = 0;

                    // showingTrackInfo must be true before showDialog, since onPrepareDialog fills
                    // the view only when it is set.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewFailedUrl(item.uri);
                }
            });
        }
    }

    /**
     * Registered for the ringtone service's success and error broadcasts; neither changes anything
     * on screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                // nothing to do
            }
            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action))
            {
                // nothing to do
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Reflects the audio service's broadcasts in the controls, ignoring all of them while the
     * service is on another list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlaylistPlaying())
            {
                // ignore updates from another playlist
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
            {
                // get the new state
                String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or names no PlaybackState.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state)
                {
                    // Preparing shows the pause button, stops the blink, and zeroes the seek bar
                    // and time for the new track.
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkHelper != null && timeCurrentView != null)
                        {
                            blinkHelper.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null)
                        {
                            // reset seekbar
                            seekBar.setProgress(0);
                        }

                        // reset time text
                        setTimeText("0:00");
                        break;

                    // refreshPlaybackState restarts the once-a-second time updates.
                    case Playing:
                        refreshPlaybackState();

                        // show solid Pause button
                        updatePlayPauseButtons(true);
                        if (blinkHelper != null && timeCurrentView != null)
                        {
                            blinkHelper.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows play and starts blinking the time text.
                    case Paused:
                        // show solid Play button
                        updatePlayPauseButtons(false);

                        // blink the time text
                        if (blinkHelper != null)
                        {
                            blinkHelper.start();
                        }
                        break;

                    // Stopped resets position and buttons and clears the title unless it already
                    // shows the no-track placeholder; this is the only place the seek bar is
                    // looked up.
                    case Stopped:
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null)
                        {
                            // reset seekbar
                            seekBar.setProgress(0);
                        }

                        // reset time text
                        setTimeText("0:00");

                        // show solid Play button
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null && timeCurrentView != null)
                        {
                            blinkHelper.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // Every state change redraws all rows, since each row shows its track's playback
                // state.
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null)
                {
                    a.notifyDataSetChanged();
                }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
            {
                // update seek progress
                int progress = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                // The position extra defaults to 0 when missing.
                if (seekBar != null)
                {
                    // seekbar is available; update that
                    seekBar.setProgress(progress);
                    setTimeText(TimeFormatter.format(progress));
                }
                else
                {
                    progress = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    // update time text only
                    setTimeText(TimeFormatter.format(progress));
                }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String trackTitle = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track placeholder; a non-empty text
                // arriving while the service is stopped blanks the title unless it already shows
                // the placeholder.
                if (trackTitle == null || trackTitle.length() == 0)
                {
                    trackTitle = getString(R.string.no_track);
                }
                else if (audioService != null &&
                    audioService.getState() == AudioService.PlaybackState.Stopped &&
                    statusText != null &&
                    !statusText.equals(getString(R.string.no_track)))
                {
                    trackTitle = "";
                }

                // set track title
                setTrackTitle(trackTitle);
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action))
            {
                // nothing to do for now
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
            {
                // A service error message replaces the track title; a missing message leaves the
                // title as it is.
                String errorText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorText != null)
                {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    /**
     * Reconciles each row's cache record with the files on disk and with the audio service in the
     * background, returning Boolean true when any record changed so onPostExecute can redraw. It
     * reads activity fields from the worker thread and does nothing unless both playlist and cache
     * service are present.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Object>
    {
        Shoutcastradio_1608837786_aca58b974e activity;

        @Override
        protected Object doInBackground(Object[] params)
        {
            Playlist p = activity.playlist;
            AudioService player = activity.audioService;
            boolean changed = false;

            if (p != null && activity.cacheService != null)
            {
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

                if (player != null)
                {
                    // synchronize cache states with the audio service state
                    boolean samePlaylist = p.matches(player.getPlaylist());
                    // When the service plays another list an empty item stands in, and the
                    // current-track branch below is skipped because samePlaylist is false.
                    AudioItem currentItem = samePlaylist ? player.getCurrentItem() : AudioItem.empty();
                    int count = p.size();
                    // Each loop checks isCancelled, so syncCache or onStop stops it between rows.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem ai = p.getItem(i);
                        if (ai != null)
                        {
                            String uri = ai.uri;
                            boolean isCurrentTrack = ai.isSameAs(currentItem);

                            if (activity.cacheService.isDownloaded(uri))
                            {
                                CacheItem item = activity.cacheService.getItem(uri);
                                // Pinned records lose their flag when caching is disabled or their
                                // file is gone.
                                if (item.pinned)
                                {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(item.fileName)))
                                    {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (item.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // An unpinned DOWNLOADED record gets its flag when the file
                                    // exists and caching is on, and drops to NONE otherwise; both
                                    // count as a change.
                                    if (cacheEnabled && activity.isCachedFileAvailable(item.fileName))
                                    {
                                        // the file can be read; set 'downloaded' flag
                                        activity.cacheService.setItemFlag(uri, true);
                                    }
                                    else
                                    {
                                        // the file cannot be read; set NONE state
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // The state comes from the record fetched before the updates
                                // above.
                                CacheItem.CacheState state = item.state;
                                // With auto-download on, records still QUEUED are queued again, as
                                // long as the item is downloadable and not live.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                                {
                                    // re-queue the download if the audio item can be downloaded
                                    if (ai.isDownloadable() && !ai.type.isLive())
                                    {
                                        activity.cacheService.download(ai.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) &&
                                        (!samePlaylist || !isCurrentTrack))
                                {
                                    // fix the playing/streaming state
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // store audio service state in cache state for the current track
                            if (samePlaylist && isCurrentTrack)
                            {
                                // For the track the service is on, playing sets STREAMING or
                                // PLAYING and paused sets PAUSED; any other state skips the row
                                // without counting a change for it.
                                if (player.isPlaying())
                                {
                                    // set playing or streaming state
                                    if (player.isStreaming())
                                    {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else
                                {
                                    if (!player.isPaused())
                                    {
                                        continue;
                                    }
                                    // set paused state
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // no audio service; if downloaded file can't be read, set the NONE state
                    int count = p.size();
                    // Without a bound audio service only file availability is checked; pinned
                    // records with a readable file and unpinned ones not in DOWNLOADED state are
                    // skipped.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem ai = p.getItem(i);
                        if (ai != null)
                        {
                            String uri = ai.uri;

                            if (activity.cacheService.isDownloaded(uri))
                            {
                                CacheItem item = activity.cacheService.getItem(uri);
                                if (item.pinned)
                                {
                                    if (cacheEnabled && activity.isCachedFileAvailable(item.fileName))
                                    {
                                        continue;
                                    }
                                    activity.cacheService.setItemFlag(uri, false);
                                }
                                else
                                {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(item.fileName))
                                    {
                                        // the file can be read; set 'downloaded' flag
                                        activity.cacheService.setItemFlag(uri, true);
                                    }
                                    else
                                    {
                                        // the file cannot be read; set NONE state
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            // Boxed into a Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Object result)
        {
            Boolean changed = (Boolean)result;
            // Runs on the main thread; a cancelled pass, no change or a missing list view skips
            // the redraw.
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter a = activity.recyclerView.getAdapter();
                if (a != null)
                {
                    a.notifyDataSetChanged();
                }
            }
        }
    }
}
