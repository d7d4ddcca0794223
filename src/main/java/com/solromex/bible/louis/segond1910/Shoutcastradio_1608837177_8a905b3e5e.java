/*
 * Runs a radio screen: a RecyclerView list of stream tracks with play, pause and stop controls,
 * driven by a bound AudioService and a bound AudioCacheService. onCreate either builds the
 * playlist directly from resource arrays or asks the playlist manager service to load or expand
 * it; PlaylistManagerReceiver then adopts the result, pushes it to the audio service and rebuilds
 * the adapter. onStart binds both services and registers three local broadcast receivers, and
 * onStop saves the playlist, unbinds and unregisters them, so each start is paired with a stop.
 * Playback state reaches the screen through AudioServiceReceiver and the progressUpdater tick, and
 * only while the service holds a playlist matching this screen's, as isPlaybackActive checks. Row
 * context menus lead to a track-info dialog filled by background tasks, to share, cache and
 * playback actions, and to a ringtone flow that first passes the write-settings and storage
 * permission checks.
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
 * Serves as the click listener for the control buttons and as the row click and row context-menu
 * listener; setupAdapter passes this activity into the PlaylistAdapter constructor so rows call
 * back here.
 */
public class Shoutcastradio_1608837177_8a905b3e5e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    private static boolean firstRun = true;
    /**
     * Shared by every instance; checkAccess asks it whether this screen may open, passing the
     * fixed key "none".
     */
    private static AccessChecker themeHelper = new AccessChecker();
    private int controlsColor;
    private String trackTitleText;
    /**
     * Filled by audioServiceConnection once the bind completes and set back to null in onDestroy;
     * nearly every method tests it for null because user actions and broadcasts can arrive before
     * the connection or after teardown.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from the return value of bindService in onStart and again on connection, and cleared on
     * disconnect and in onStop, so onStart binds at most once per start and onStop only unbinds
     * what it bound.
     */
    private boolean audioCacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one sync runs at a time: syncCache cancels the previous task before starting a new
     * one, and onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, saved only while that dialog is showing and restored
     * after layout in onPrepareDialog; showTrackInfo resets it to 0 for each new dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Holds the multi-line listener and bitrate block built by applyTrackInfo; an empty value
     * hides that whole section of the dialog.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while track info is being fetched for this row; it is saved as "GettingTrackInfo"
     * so a rotation during the fetch makes onCreate load the playlist with no age limit.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch; the progress dialog's cancel handler and onDestroy cancel it, and
     * showTrackInfo clears it when results come in.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewHtml treats a uri equal to this value as already handled, so onPrepareDialog shows
     * empty stream info for it instead of starting a new stream fetch; it survives rotation under
     * the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need the playlist manager to load or expand them; this
     * decides whether onRestart reloads, onStop saves and the refresh action is kept.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track starts as soon as both the playlist and the audio service are
     * available; whichever of setupAdapter or the service connection sees both first consumes it.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh animation that was asked for before the menu item existed, so
     * onCreateOptionsMenu can start it later; it is also carried across rotation.
     */
    private boolean progressRunning;
    /**
     * Controls whether the options menu keeps the refresh item; set for expandable playlists in
     * onCreate and restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment the info dialog is shown until its OK button or cancel clears it;
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The playlist this screen displays; it may be replaced by the service's own object when the
     * two match, so both share one current index and playback state.
     */
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Starts at -1 as a marker, replaced in onCreate by the value from ThemeHelper.getThemeId and
     * later passed to ThemeHelper.getAppName when share text needs a fallback.
     */
    int labelResId = -1;
    /**
     * Carries the chosen action (1 ringtone, 2 notification sound, 3 alarm sound) across the
     * permission dialog, the system settings screen and the permission result; -1 means nothing is
     * pending and each outcome resets it.
     */
    private int pendingRequestCode = -1;
    /**
     * The playlist row the pending action applies to; it is set and cleared together with
     * pendingRequestCode, and -1 means none.
     */
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop; playTrack uses it
     * to decide whether to bind before refreshing the controls.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind is requested and cleared only in onStop, which keeps onStart from binding
     * twice while the first connection is still on its way.
     */
    private boolean serviceBinding = false;
    /**
     * These three flags gate both the context-menu entries and their handlers in
     * onContextItemSelected, so the menu and the actions stay in step.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShareTrack = true;
    private boolean showShareAction = true;
    /**
     * Phase of the blink cycle; textBlinker shows the time when it is true and hides it when
     * false, then flips it.
     */
    private boolean timeBlinkOn = false;
    /**
     * Created with the activity, so posted runnables run on the thread that built the activity;
     * showTrackInfo uses it to move result handling off the fetch callback.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Row index requested through the "AutoPlayTrack" launch extra, read only on a fresh start; -1
     * means none, and it is cleared once consumed so it never plays twice.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the running service; this is the only place
            // audioService is assigned a live value.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Refreshing here, before the playlists are reconciled, restores the title, time and
            // buttons from a service that was already playing when the screen came back.
            refreshPlaybackState();
            // A paused service that holds this screen's playlist makes the time text blink,
            // matching what the Paused broadcast does.
            if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service already plays an equivalent list, the screen takes the
                    // service's object so both share one current index and state, and the adapter
                    // is pointed at it.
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
                    // A service with no playlist, or an empty one, receives this screen's list so
                    // later play commands have tracks to work on.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A requested track plays only if the service is stopped, or paused on a different
                // list. For example, if the service is paused on this same playlist, autoPlayTrack
                // 2 is dropped and the paused track stays put.
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    // Returning here skips the autoPlayPending branch, so a specific requested
                    // track wins over starting at the first track.
                    return;
                }
                if (autoPlayPending) {
                    // Starts row 0 without the stopped or paused check that setupAdapter applies.
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // serviceBinding is left set, so onStart will not bind again until onStop clears both
            // flags.
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // Once bound, the service is pointed at the shared cache file "audio_cache.dat", the
            // screen's own cache file is folded into it, and only then are the rows' cache states
            // reconciled.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            audioCacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837177_8a905b3e5e_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioCacheBound = false;
            // Clearing the session together with the bound flag keeps later code from using a
            // cache session of a service that has gone.
            cacheSession = null;
        }
    };

    /**
     * Each tick flips the time view between visible and invisible. Invisible keeps its
     * layout space, so the controls do not shift while blinking.
     */
    private BlinkTimer textBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (timeBlinkOn) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Ticks the seek bar and time text once a second from the service position; it reschedules
     * itself only while the service is playing, so pausing or stopping ends the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    // A position of -1 means the service has none to report, so the text falls
                    // back to "0:00".
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posting to the seek bar ties the next tick to that view; onStop removes
                        // callbacks only from timeCurrentView.
                        seekBar.postDelayed(Shoutcastradio_1608837177_8a905b3e5e.this.progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar the time text alone is updated, and the next tick is posted
                // to the time view instead.
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(Shoutcastradio_1608837177_8a905b3e5e.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Brings the title, time and play/pause buttons in line with the service, but only when the
     * service holds this screen's playlist; otherwise the controls are left untouched.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isPlaybackActive()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    // The title is rewritten only when the title view has not been looked up yet,
                    // which playTrack and onStop force by nulling it; setTrackTitle then looks the
                    // view up again.
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing any pending tick first keeps two progressUpdater chains from
                    // running at once, which would double the update rate.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                // The service has no track, so the time resets while the buttons still follow
                // isPlaying below.
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the current playlist through the manager's static slot, then starts the manager
     * with the SAVE action and the JSON file name; completion comes back later as a PLAYLIST_SAVED
     * broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837177_8a905b3e5e_playlist.json");
        // The manager reads the playlist from this static slot rather than from the intent, so it
        // has to be set before startService.
        Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share or now-playing text. For example, title "Song" with album "A", artist "B"
     * and year "1990" gives "Song (A, B, 1990)". Artist only gives "Song (B)". URL items get " "
     * and their URI appended. Without a title, the URI alone is used. A non-empty result is
     * wrapped in the listening_to string; otherwise "" is returned.
     */
    private String buildNowPlayingText(AudioItem item) {
        String baseMessage = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            boolean haveAlbum;
            boolean haveArtist;
            boolean haveYear;
            if (item.album != null && item.album.length() > 0) {
                haveAlbum = true;
            } else {
                haveAlbum = false;
            }
            if (item.artist == null || item.artist.length() <= 0) {
                haveArtist = false;
            } else {
                haveArtist = true;
            }
            if (item.year == null || item.year.length() <= 0) {
                haveYear = false;
            } else {
                haveYear = true;
            }
            baseMessage = item.title;
            if (haveAlbum || haveArtist || haveYear) {
                baseMessage = baseMessage + " (";
                if (haveAlbum) {
                    baseMessage = baseMessage + item.album;
                    if (haveArtist) {
                        baseMessage = baseMessage + ", " + item.artist;
                    }
                    if (haveYear) {
                        baseMessage = baseMessage + ", " + item.year;
                    }
                } else if (haveArtist) {
                    baseMessage = baseMessage + item.artist;
                    if (haveYear) {
                        baseMessage = baseMessage + ", " + item.year;
                    }
                } else if (haveYear) {
                    baseMessage = baseMessage + item.year;
                }
                baseMessage = baseMessage + ")";
            }
            if (item.isRemote()) {
                if (baseMessage.length() > 0) {
                    baseMessage = baseMessage + " ";
                }
                baseMessage = baseMessage + item.uri;
            }
        } else if (!(item == null || item.uri == null || item.uri.length() <= 0)) {
            baseMessage = item.uri;
        }
        return baseMessage.length() > 0 ? getString(R.string.listening_to, baseMessage) : "";
    }

    /**
     * Asks the playlist manager to read the saved JSON playlist, passing the largest age in
     * milliseconds it may have; onCreate and onRestart pass 86400000, which is one day, and
     * onCreate passes 0 when track info was showing or being fetched. PlaylistManagerReceiver
     * handles the LOADED or NOT_LOADED reply.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837177_8a905b3e5e_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Entry point for the info-fetch results: it drops the task and pending item at once, then
     * posts the dialog work to the handler, where the progress dialog (id 3) is removed, the
     * fields are filled and the info dialog (id 2) is shown.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    applyTrackInfo(item, info);
                    // Each new dialog starts scrolled to the top; only a rotation restores a saved
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Writes the mode into both the screen's playlist and the service's playlist, since they can
     * be separate objects, then stores its name under PLAYLIST_MODE in the shared audio
     * preferences and shows the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously on this thread, so the value is on disk before the
                // toast appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sends the mode to the service through setRepeatMode rather than touching its playlist,
     * updates the screen's playlist, and stores the name under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Fills the dialog fields for a track. The title gains the stream's current song after a blank
     * line; for example, title "Station" and song "News" give "Station", two line breaks, then
     * "News". The stats block is built only when info is non-null and is not the
     * ShoutcastInfo.empty() instance, compared by reference. Artist, album and year are always
     * cleared, so those sections stay hidden.
     */
    private void applyTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastString = "";
        if (info != null && info != ShoutcastInfo.empty()) {
            String eol = System.getProperty("line.separator");
            this.trackInfoTitle = item.title;
            if (info.getSongTitle().length() > 0) {
                this.trackInfoTitle += eol + eol + info.getSongTitle();
            }
            // A non-zero status reads as online and zero as offline.
            String statusString = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            String listenersString = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
            String peakListenersString = getString(R.string.metadata_peak_listeners, info.peakListeners);
            String maxListenersString = getString(R.string.metadata_max_listeners, info.maxListeners);
            String bitrateString = getString(R.string.metadata_bitrate, info.bitrate);
            shoutcastString = statusString + eol + listenersString + eol + peakListenersString + eol + maxListenersString + eol + bitrateString;
        } else {
            this.trackInfoTitle = item.title;
        }
        this.trackInfoShoutcast = shoutcastString;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers back presses and taps outside, so every path can clear the pending action.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is shown. Pause shows only when playing and
     * the service holds this screen's playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing && isPlaybackActive()) {
            showPause = true;
        }
        if (playButton == null) {
            // Looked up once and cached, since onCreate may run before the controls exist.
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
                // Returning here skips hiding the pause button, so exactly one of the two ends up
                // visible.
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * A cached file counts only when the cache service is bound, the name is non-empty and the
     * file exists at the path the service builds for it; otherwise false.
     */
    private boolean isCachedFile(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getFilePath(filename)).exists();
    }

    /**
     * Returns false for a null uri and for one equal to lastBadHtml, true for anything else.
     */
    private boolean isNewHtml(String current) {
        return current != null && !current.equals(lastBadHtml);
    }

    /**
     * Second step of the set-as-sound flow, after the write-settings check. It records the action
     * first so the dialog and the permission result know what to finish. Without storage
     * permission it either explains and asks through a dialog or asks directly, using the action
     * code 1, 2 or 3 as the request code so onRequestPermissionsResult can map it back. With
     * permission it sets the sound at once.
     */
    private void checkStoragePermissionAndSet(int requestCode, int positionIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = positionIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the platform reports that the user has
            // already declined once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // pendingRequestCode is read when the button is pressed, so the
                                // request code is still the action code stored above.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608837177_8a905b3e5e.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                return;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showPermissionDialog(getString(R.string.file_save_permission_request), dialogListener, cancelListener);
                return;
            }
            // The request code is the action code, so onRequestPermissionsResult maps 1, 2 and 3
            // to ringtone, notification and alarm.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Maps action codes to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm; any
        // other code does nothing.
        switch (requestCode) {
            case 1: {
                setTrackAsSound(positionIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                setTrackAsSound(positionIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                setTrackAsSound(positionIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping its place. If the
     * service's list equals the screen's old list, the index work is skipped. If it differs and
     * does not match the new list, the service keeps its own list untouched. Otherwise the current
     * index is carried over, and the service's state is copied into the new list before the
     * hand-over.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        // Returning here skips setPlaylist, so a service playing some other
                        // screen's list is never overwritten.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when the item at that index is the item
                    // actually playing; otherwise the new list is searched for that item, first as
                    // an object and then by its uri.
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
                    // An index that could not be found stays at -1 and is never applied, so the
                    // new list keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the service's state keeps the rows' playing or paused marks right after
                // the list is swapped.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * One Toast is reused, so quick messages replace each other instead of queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // Built empty once and then only its text changes.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Tints the controls. A color of -1 means taking the primary color of the toolbar theme; if
     * the theme attribute is missing, accentColor keeps its earlier value. toolbarColor is derived
     * from the themed accent but is only stored here.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
                // The theme's primary color becomes the accent used for the buttons and text
                // below.
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        toolbarColor = accentColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            toolbarColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), accentColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN replaces the icon's pixels with the accent while keeping its alpha, so the
            // shape stays and only the color changes.
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(accentColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(accentColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * First step when writing system settings is not yet allowed. It stores the action and row,
     * explains why, and on OK opens the system write-settings screen for this package with request
     * code 50; onActivityResult picks the flow up from there.
     */
    private void requestWriteSettingsPermission(int actionId, int positionIndex) {
        this.pendingRequestCode = actionId;
        this.pendingTrackIndex = positionIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The screen is opened for this app's package, so the user only sees the
                        // toggle for this app.
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        Shoutcastradio_1608837177_8a905b3e5e.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Looks the time view up lazily and caches it; if the layout has no such view the text is
     * dropped.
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
     * Starts a row through the service. The index is set on the playlist even if nothing plays.
     * The adapter must have an item at that row and the service must be connected; then the
     * playlist goes to the service and a play intent carries the row index. A screen not yet bound
     * binds with that same intent and refreshes once connected; otherwise it refreshes now.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the title view makes the next refreshPlaybackState rewrite the title from
            // the service.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                // BIND_AUTO_CREATE creates the service if needed, and the connection callback
                // refreshes the controls, so this path returns without refreshing here.
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackState();
        }
    }

    /**
     * Final step of the set-as-sound flow. Checks run in order: storage mounted, playlist present,
     * valid row, not a live stream, and for ringtones a phone radio. Each failure shows a long
     * toast and stops. On success SetRingtoneService receives the item, the playlist's folder and
     * the ringtone type; its RINGTONE_SET or ERROR broadcast goes to setRingtoneReceiver.
     */
    private void setTrackAsSound(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live streams cannot be stored as a sound; the message names the sound type
                    // through getRingtoneTypeName.
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A ringtone is refused on devices without a phone radio. Notification and
                    // alarm sounds are still allowed there.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * The text is kept even when the view is missing, so onSaveInstanceState can save it as
     * "StatusText" and onCreate can show it again.
     */
    private void setTrackTitle(String text) {
        trackTitleText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Any type other than RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * With no playlist the mode counts as OFF, so the repeat button then moves to ONE_TRACK.
     */
    private Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    /**
     * Forcing the view visible after stopping means a blink halted mid-cycle never leaves the time
     * hidden.
     */
    private void stopBlinking() {
        if (textBlinker != null && timeCurrentView != null) {
            textBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "Radio" lowercased with the suffix gives "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the manager to rebuild the playlist from the track resource arrays. An empty list
     * carrying the name, AUTOMATIC expand mode, the current shuffle mode, repeat OFF and this
     * class as owner is published first; the intent then carries the array resource ids and asks
     * for a save after expanding. The refresh animation runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        // The application context ties the service start to the app rather than to this activity
        // instance.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608837177_8a905b3e5e/radio_playlist_112";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        // Keeping the current shuffle mode means an expansion does not undo the user's shuffle
        // choice.
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608837177_8a905b3e5e_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608837177_8a905b3e5e_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608837177_8a905b3e5e_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608837177_8a905b3e5e_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837177_8a905b3e5e_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Sets the seek bar and time text back to zero; it is used when the service reports Stopped.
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

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // cancel(true) asks the old task to stop; its loop checks isCancelled and
            // onPostExecute ignores a cancelled run, so a stale result cannot redraw the list.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The task reaches the playlist and both services through this reference and reads them
        // from its background thread.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
     * scroll position and starts a cache sync. If the service is already connected it also
     * consumes any pending auto-play request; otherwise the flags stay set for
     * audioServiceConnection.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            // Without a list view there is nothing to set up, and the auto-play flags are left for
            // the connection callback.
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608837177_8a905b3e5e));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        syncCache();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Plays only if the service is stopped, or paused on another list. For example, a
                // service paused on this same playlist keeps its place and the request is dropped.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    // Without a pending request there is nothing to play, and the flags are left
                    // alone.
                    return;
                }
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Mode 0 opens a private preferences file shared by name across activities, unlike the
     * per-activity file used for the list position.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", 0);
    }

    /**
     * Chooses the shuffle mode from the screen's playlist first, then from the service, and falls
     * back to SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void startBlinking() {
        if (textBlinker != null) {
            textBlinker.start();
        }
    }

    /**
     * Reads the saved first visible row from this activity's own preferences file and scrolls
     * there; when nothing was saved it scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first completely visible row, using 0 when none is (for example, when one row is
     * taller than the screen), together with the playlist's state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        // The state and current track are stored beside the scroll position.
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Gate for most playback UI: true only with a connected service and a playlist that matches
     * the one the service holds.
     */
    private boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 the write-settings permission is granted at install, so the check is
     * needed only from API 23.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // A missing manager is treated as having telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the state string Environment reports for readable and writable shared
        // storage.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists. If the menu is not built yet,
     * progressRunning stays true so onCreateOptionsMenu can start the animation later; once
     * started, the flag is cleared.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        progressRunning = pending;
    }

    /**
     * Collapses the refresh view if the item exists and always clears the pending flag, so a later
     * menu build will not restart it.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    @Override
    public final void onTrackClick(int position) {
        // A negative position, such as a row no longer in the adapter, is ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        // event name and label are built but not reported anywhere
        getEventName();
        getString(R.string.Shoutcastradio_1608837177_8a905b3e5e_activity_title);
    }

    /**
     * A background color of -1 leaves the control bar's existing background; the foreground is
     * passed on, where -1 means taking the toolbar theme color.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            controlsColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    /**
     * Builds the row's long-press menu. Each entry's group id names the action (6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share) and its item id is the row position, which
     * onContextItemSelected decodes. For example, sharing row 4 is added as group 4, item 4.
     * Invalid rows get no entries.
     */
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
            // The ringtone entry also requires a phone radio, matching the check in
            // setTrackAsSound.
            if (canSetRingtone && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotificationSound) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShareTrack) {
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
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608837177_8a905b3e5e_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        // The activity may open only if the shared AccessChecker allows it under the key "none".
        return themeHelper.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Loads the content ad into its container again after the base refresh.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the return from the write-settings screen opened by
        // requestWriteSettingsPermission. If writing is now allowed and an action is still
        // pending, the flow moves on to the storage check; otherwise the pending action is
        // dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (!(pendingRequestCode == -1 || pendingTrackIndex == -1)) {
                    checkStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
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

    /**
     * Handles the control bar and indicator buttons. Play, pause and stop need a connected
     * service. Previous and next go through the service when it plays this playlist; otherwise
     * they only move the local index and redraw the rows. Shuffle toggles between SEQUENTIAL and
     * SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the screen's list to the service first, so play starts this
                    // playlist even if the service was holding another.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current row, or row 0 when there is no playlist.
                    play.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    play.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(play);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608837177_8a905b3e5e_activity_title);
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
                if (isPlaybackActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // With no matching service playback, the move only changes the highlighted
                    // row, and the rows are redrawn to show it.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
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
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                switch (getRepeatMode()) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Decodes a context-menu choice: the item id is the row and the group id is the action. Ids of
     * -1 go to the superclass. Groups 1 to 3 first need write-settings, then storage permission.
     * Group 4 shares, group 6 fetches track info, groups 11 to 19 act on caching and playback, and
     * any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                Intent intent = null;
                switch (groupId) {
                    case 1: {
                        if (canSetRingtone) {
                            // Write-settings comes first; only then does the storage check run,
                            // and the same action code travels through both steps.
                            if (canWriteSettings()) {
                                checkStoragePermissionAndSet(1, index);
                            } else {
                                requestWriteSettingsPermission(1, index);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (canSetNotificationSound) {
                            if (canWriteSettings()) {
                                checkStoragePermissionAndSet(2, index);
                            } else {
                                requestWriteSettingsPermission(2, index);
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (canSetAlarmSound) {
                            if (canWriteSettings()) {
                                checkStoragePermissionAndSet(3, index);
                            } else {
                                requestWriteSettingsPermission(3, index);
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (canShareTrack) {
                            if (playlist != null) {
                                AudioItem track = playlist.getItem(index);
                                if (track != null) {
                                    String message = buildNowPlayingText(track);
                                    // buildNowPlayingText returns "" for a track without title or
                                    // uri, so the share text falls back to the app name.
                                    if (message.length() == 0) {
                                        message = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.labelResId));
                                    }
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", message);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
                    default: {
                        boolean reportEvent = false;
                        switch (groupId) {
                            case 11: {
                                if (playlist != null) {
                                    AudioItem track = playlist.getItem(index);
                                    // Caching is allowed only for downloadable, non-live tracks;
                                    // any other row does nothing.
                                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                                        // Separate request codes from RequestCodes.next keep the
                                        // play and load PendingIntents from replacing each other,
                                        // since PendingIntents that differ only in extras count as
                                        // the same.
                                        int clickRequestCode = RequestCodes.next();
                                        Playlist currentPlaylist = playlist;
                                        String trackTitle = track.title;
                                        // This play intent is stored inside a PendingIntent and
                                        // fired later, once the download finishes, with the
                                        // playlist id, the manager prefix and a way to reload the
                                        // playlist.
                                        Intent clickAction = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                                        clickAction.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                                        clickAction.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                                        if (currentPlaylist != null) {
                                            clickAction.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                                        }
                                        clickAction.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.getPrefix());
                                        if (trackTitle != null && !trackTitle.isEmpty()) {
                                            clickAction.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", trackTitle);
                                        }
                                        Intent loadIntent = Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837177_8a905b3e5e_playlist.json");
                                        clickAction.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                        PendingIntent pendingClickAction = PendingIntent.getService(this, clickRequestCode, clickAction, 0);
                                        if (pendingClickAction != null) {
                                            if (audioCacheService != null) {
                                                // A bound cache service receives the download
                                                // directly; otherwise an explicit DOWNLOAD intent
                                                // starts the service with the same uri and autoplay
                                                // data.
                                                audioCacheService.enqueueDownload(track.uri, false, true, pendingClickAction);
                                            } else {
                                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingClickAction);
                                                startService(downloadIntent);
                                            }
                                            reportEvent = true;
                                        } else {
                                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                break;
                            }
                            case 12: {
                                if (playlist != null) {
                                    AudioItem track = playlist.getItem(index);
                                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                                        // Group 12 downloads without autoplay, again choosing
                                        // between the bound service and a start intent.
                                        if (audioCacheService == null) {
                                            Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                            startService(downloadIntent);
                                        } else {
                                            audioCacheService.download(track.uri);
                                        }
                                    }
                                }
                                break;
                            }
                            case 13: {
                                // Cancelling requires a bound cache service; without one, the
                                // choice is ignored.
                                if (playlist != null && audioCacheService != null) {
                                    AudioItem track = playlist.getItem(index);
                                    if (track != null) {
                                        audioCacheService.cancelDownload(track.uri);
                                    }
                                }
                                break;
                            }
                            case 14:
                            case 15: {
                                playTrack(index);
                                reportEvent = true;
                                break;
                            }
                            case 16: {
                                // Pause and stop act only when the row is the current row of the
                                // playlist the service is playing.
                                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                                }
                                break;
                            }
                            case 17: {
                                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                                }
                                break;
                            }
                            // Group 18 rewinds to 0. On the playing row the service position
                            // resets and the cache progress is cleared; on other rows only the
                            // cache progress is cleared when the cache service is bound. The rows
                            // are redrawn only if something changed.
                            case 18: {
                                boolean changed = false;
                                if (audioService != null && playlist != null) {
                                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                        audioService.playerType = 3;
                                        audioService.setAutoPlay(false);
                                        audioService.resetPosition();
                                        if (audioCacheService != null) {
                                            audioCacheService.setProgress(playlist.getUri(index), 0);
                                        }
                                        changed = true;
                                    } else if (audioCacheService != null) {
                                        audioCacheService.setProgress(playlist.getUri(index), 0);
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
                            }
                            // Group 19 deletes the cached file, either through the bound service
                            // or through a DELETE start intent.
                            case 19: {
                                if (playlist != null) {
                                    AudioItem track = playlist.getItem(index);
                                    if (track != null) {
                                        if (audioCacheService == null) {
                                            Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                            deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                            startService(deleteIntent);
                                        } else {
                                            audioCacheService.deleteCachedFile(track.uri);
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                return super.onContextItemSelected(item);
                            }
                        }
                        // The event name and title are built here just as in onTrackClick.
                        if (reportEvent) {
                            getEventName();
                            getString(R.string.Shoutcastradio_1608837177_8a905b3e5e_activity_title);
                        }
                        break;
                    }
                }
            } else if (playlist != null) {
                AudioItem track = playlist.getItem(index);
                if (track != null) {
                    // The item is stored before showing the progress dialog, because
                    // onPrepareDialog for id 3 reads trackInfoItem to choose and start the fetch.
                    trackInfoItem = track;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the screen. The control bar stub is inflated and the buttons are wired, then the
     * list and its layout manager are created and saved state is restored. The playlist is then
     * built directly, requested from the manager, or, if the manager is already busy, awaited with
     * the refresh animation. Finally the volume stream, ad, display rotation and theme colors are
     * set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608837177_8a905b3e5e_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, which leaves the inflated controls with their own root id; the
            // stub shared that id, so findViewById(R.id.music_controls) then finds the controls.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        // Fixed size tells the RecyclerView that item changes never resize it, which saves layout
        // passes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (labelResId == -1) {
            labelResId = ThemeHelper.getThemeId(this);
        }
        boolean haveTrackInfo = false;
        if (savedInstanceState != null) {
            // The dialog text, the pending info item, the title and the refresh flags all come
            // back from the keys written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                haveTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackTitleText = savedInstanceState.getString("StatusText");
            if (trackTitleText != null) {
                setTrackTitle(trackTitleText);
            }
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent startIntent = getIntent();
        // The auto-play extra is read only on a fresh start, so a rotation does not start the
        // track again.
        if (startIntent != null && savedInstanceState == null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // A manager that is already loading or expanding is left to finish, and its broadcast
        // delivers the playlist; this screen only starts new work when the manager is idle.
        if (!Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837177_8a905b3e5e_track_types, R.array.Shoutcastradio_1608837177_8a905b3e5e_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A normal start accepts a saved playlist up to 86400000 ms (one day) old. If the
                // info dialog was showing or being fetched, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !haveTrackInfo ? 86400000L : 0L);
            } else {
                // Playlists that need no expansion are built synchronously from the four resource
                // arrays and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608837177_8a905b3e5e/radio_playlist_112";
                Playlist.PlaylistExpander filled = expander.addTracks(this,
                        R.array.Shoutcastradio_1608837177_8a905b3e5e_track_files,
                        R.array.Shoutcastradio_1608837177_8a905b3e5e_track_titles,
                        R.array.Shoutcastradio_1608837177_8a905b3e5e_track_descriptions,
                        R.array.Shoutcastradio_1608837177_8a905b3e5e_track_types);
                filled.expandMode = Playlist.ExpandMode.AUTOMATIC;
                filled.shuffleMode = getPlaylistMode();
                filled.repeatMode = Playlist.RepeatMode.OFF;
                filled.ownerClassName = getClass().getName();
                playlist = filled.build();
                setupAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837177_8a905b3e5e_track_types, R.array.Shoutcastradio_1608837177_8a905b3e5e_track_files);
                // On a fresh start the refresh action is offered only for expandable playlists;
                // after rotation the saved flags are kept instead.
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The current rotation is recorded in displayRotation at creation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyThemeColors take the accent from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Builds the two dialogs this screen manages: id 2 shows track info through a kept view that
     * onPrepareDialog fills, and id 3 is an indeterminate progress dialog shown while the info is
     * fetched. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its text and scroll views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                ProgressDialog updateDialog = new ProgressDialog(this);
                dialog = updateDialog;
                updateDialog.setMessage(getString(R.string.getting_track_info));
                updateDialog.setIndeterminate(true);
                updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the wait stops the fetch and removes the dialog, so the next
                        // request builds a fresh one and its fetch starts again in
                        // onPrepareDialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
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
        // The refresh item exists only when a refresh action is needed; keeping a reference lets
        // the animation methods find it, and a start requested before the menu existed happens
        // now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The inflater and menu go on to the superclass, whose return value decides whether the
        // menu is shown.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch and drops the service reference, so callbacks arriving after
     * destruction find nothing to act on.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the scroll position and expands the playlist again.
     * The repeat items need a playlist, otherwise the superclass gets them. Share builds text from
     * the service's now-playing line or the current row, with the app name as fallback. Both
     * shuffle items set the mode and still pass the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent trackIntent;
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // This item always shows the "no current track" message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608837177_8a905b3e5e_activity_title);
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.share: {
                String trackInfo = "";
                // When the service has no track, the text comes from the playlist's current row
                // through buildNowPlayingText.
                if (audioService == null || !audioService.hasTrack()) {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        trackInfo = buildNowPlayingText(playlist.getCurrentItem());
                    }
                } else {
                    String trackTitle = audioService.getNowPlayingText();
                    // The service's placeholder text is not shared; a stream uri is then appended,
                    // separated by a space when text is already there.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        trackInfo = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.isRemote()) {
                        if (trackInfo.length() > 0) {
                            trackInfo = trackInfo + " ";
                        }
                        trackInfo = trackInfo + currentTrack.uri;
                    }
                }
                if (trackInfo.length() == 0) {
                    trackInfo = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.labelResId));
                }
                trackIntent = new Intent("android.intent.action.SEND");
                trackIntent.setType("text/plain");
                trackIntent.putExtra("android.intent.extra.TEXT", trackInfo);
                startActivity(trackIntent);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saving the list position on every pause means a later restart or a refresh returns to
        // the same rows.
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills or starts the two managed dialogs. For id 2 it copies the stored fields into the view,
     * hiding each empty section. For id 3 it starts the fetch that fits the stored item: stream
     * details for live tracks, asset tags for tracks bundled in the app, and a remote fetch
     * otherwise; the results arrive through showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    // An empty or missing title shows the "no title" text instead of a blank line.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        view.setText(getString(R.string.track_has_no_title));
                    } else {
                        view.setText(trackInfoTitle);
                    }
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // An empty section hides its heading, divider and text together.
                // A filled section shows all three.
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                    return;
                }
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.VISIBLE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Scrolling is posted so it runs after the dialog's layout gives the text
                        // its height; scrolling earlier would be clamped to 0.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            return;
        } else if (id != 3) {
            return;
        }
        AudioItem item = trackInfoItem;
        if (item != null) {
            // Live streams whose uri matches lastBadHtml are not fetched again and show empty
            // stream info at once.
            if (item.type.isLive()) {
                if (isNewHtml(item.uri)) {
                    trackInfoItem = item;
                    Shoutcastradio_1608837177_8a905b3e5e$15 streamCallback = new Shoutcastradio_1608837177_8a905b3e5e$15(this, item);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(streamCallback);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{item.uri});
                    return;
                }
                showTrackInfo(item, ShoutcastInfo.empty());
                return;
            }
            trackInfoItem = item;
            Shoutcastradio_1608837177_8a905b3e5e$16 callback = new Shoutcastradio_1608837177_8a905b3e5e$16(this, item);
            if (item.isAsset()) {
                AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                trackInfoTask = assetInfoTask;
                try {
                    String trackFile = item.uri;
                    String srcDir = playlist != null ? playlist.folder : null;
                    // Asset paths are relative to the playlist's folder: folder "radio" and uri
                    // "a.mp3" open "radio/a.mp3", while a null or empty folder opens the uri as it
                    // is.
                    String path = srcDir != null && !"".equals(srcDir) ? srcDir + "/" + trackFile : trackFile;
                    assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    return;
                } catch (IOException ex) {
                    // A missing asset clears the pending fetch, and the follow-up work is posted
                    // to the handler instead of running inside onPrepareDialog.
                    ex.printStackTrace();
                    trackInfoTask = null;
                    trackInfoItem = null;
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1608837177_8a905b3e5e$17(this, item));
                    }
                    return;
                }
            }
            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
            trackInfoTask = remoteInfoTask;
            remoteInfoTask.execute(new String[]{item.uri});
            return;
        }
        // With no stored item the follow-up is likewise posted to the handler.
        if (handler != null) {
            handler.post(new Shoutcastradio_1608837177_8a905b3e5e$18(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 are the action codes sent by checkStoragePermissionAndSet, so a
     * grant maps straight to the sound type. Only the first result is checked, since only one
     * permission was asked. The pending action is cleared after every result, whether granted or
     * not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists refresh on return: an EXPANDED status rebuilds the list from
        // the resource arrays, and a SAVED status reloads the file with a one-day age limit.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
        // The flag records a configuration-change restart; onPause clears it again.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view, because trackInfoScrollY is
        // otherwise updated only when a new dialog starts at 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", trackTitleText);
    }

    /**
     * serviceBinding prevents a second bind before the first connection arrives. Each receiver is
     * registered only if it is not already registered, which pairs with onStop setting them back
     * to null.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!audioCacheBound) {
            audioCacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved on stop unless the manager is already saving or expanding, when
        // its own work will write the file.
        if (playlistExpandable && !Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancelling the sync keeps a background task from reading the services after they are
        // unbound below.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // A bind still in flight counts too, so a connection requested but not yet delivered is
        // released as well.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioCacheBound) {
            unbindService(audioCacheServiceConnection);
            audioCacheBound = false;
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
        // Blinking and progress ticks stop while the screen is hidden; onStart's
        // refreshPlaybackState starts the ticks again.
        stopBlinking();
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        // Dropping the cached views makes refreshPlaybackState look them up again and rewrite the
        // title after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the playlist manager's results. LOADED and EXPANDED both replace the playlist while
     * keeping the user's repeat and shuffle modes, sync it with the service and rebuild the
     * adapter; LOADED also saves and refreshes the controls, while EXPANDED ends the refresh
     * animation. NOT_LOADED starts an expansion, and an ERROR whose status is ERROR_EXPANDING ends
     * the animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it tells whether the service held
                // nothing or held the old version of this list, in which case the new list is
                // pushed to it below.
                boolean playerActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837177_8a905b3e5e.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The modes read from the old playlist are copied onto the loaded one, so a
                    // load never resets the user's choices.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    setupAdapter();
                    // Saving right after a load rewrites the file with the current modes.
                    savePlaylist();
                    if (playerActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved file, the list is rebuilt from the resource arrays.
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playerActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837177_8a905b3e5e.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608837177_8a905b3e5e_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    setupAdapter();
                    if (playerActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837177_8a905b3e5e.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING changes the screen.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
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
     * Mirrors the service's broadcasts on the controls, but ignores every broadcast while the
     * service holds a different playlist. State changes set the buttons, blinking and title and
     * then redraw all rows. Position changes move the seek bar and time, text changes update the
     * title, and errors replace the title with the message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1608837177_8a905b3e5e.this.isPlaybackActive()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // The STATE extra must name an AudioService.PlaybackState constant, since valueOf
                // throws for any other string.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button ahead of time and resets the time, so the
                    // controls react before audio starts.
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
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is cleared unless it already shows the placeholder
                        // text.
                        if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        // Paused makes the time text blink until a Preparing, Playing or Stopped
                        // broadcast or onStop ends it.
                        startBlinking();
                        break;
                    }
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
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty text shows the placeholder; a non-empty text that arrives after a stop
                // is blanked unless the title already shows the placeholder, so a finished track's
                // name does not come back.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles the cache records of every playlist row in the background. With a connected
     * service it also resumes queued downloads, marks rows no longer playing as STOPPED and stamps
     * the current row as STREAMING, PLAYING or PAUSED. Without a service it only fixes pinned and
     * downloaded records. It returns whether anything changed, and onPostExecute redraws the rows
     * only then.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608837177_8a905b3e5e activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean isCurrentPlaylist = currentPlaylist.matches(audioService.getPlaylist());
                    // Outside this playlist the current item is the AudioItem.empty() placeholder,
                    // and the PLAYING or STREAMING cleanup also checks isCurrentPlaylist.
                    AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    changed = false;
                    // isCancelled is checked on every row, so a replaced or stopped sync ends
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    // A record marked cached whose file has gone missing, or with
                                    // caching turned off, is downgraded to uncached.
                                    if (!(cachingEnabled && activity.isCachedFile(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads resume only with auto-download enabled, and
                                // never for live streams or items that are not cacheable.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                // The current row takes STREAMING or PLAYING from the service, or
                                // PAUSED; when the service is stopped the row keeps its state,
                                // which the continue skips.
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the pinned and downloaded records are checked, and a
                    // pinned record whose file still exists with caching on is left as it is.
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (cachingEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.isCachedFile(cacheItem.fileName)) {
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
            Boolean changed = (Boolean) result;
            // A cancelled run never redraws, and neither does a run that changed nothing.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
