/*
 * Runs a radio-style audio screen: a RecyclerView of playlist rows with play, pause and stop
 * controls, a time display and a context menu for each track. onCreate either builds the playlist
 * straight from resource arrays or asks the playlist manager service to load it.
 * PlaylistManagerReceiver then installs the result and calls populateList. onStart binds
 * AudioService and AudioCacheService and registers local broadcast receivers. The audio service
 * connection reconciles this screen's playlist with the service's, and AudioServiceReceiver
 * mirrors playback state into the controls. onStop unbinds both services, unregisters the
 * receivers and saves an expandable playlist.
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
 * Acts as the click listener for the transport buttons and as the adapter's row-click and
 * row-context-menu callback. The adapter reports each row as an index into playlist, and these
 * callbacks read and act on playlist by that index.
 */
public class Shoutcastradio_1608837505_bf4702a03d extends AndromoActivity implements View.OnClickListener,
                                  PlaylistAdapter.TrackClickListener,
                                  PlaylistAdapter.TrackMenuListener {

    private static boolean ready = true;
    /**
     * Static, so every instance of this screen asks the same gate; checkAccess passes it this
     * activity and "none".
     */
    private static AccessChecker startupGate = new AccessChecker();

    protected RecyclerView recyclerView;
    /**
     * Used to restore and save the first fully visible row, under the key "listIndex" in this
     * activity's own preferences.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * The metadata lookup behind progress dialog 3. It is cancelled when that dialog is cancelled
     * or the activity is destroyed, and set to null once the lookup reports a result or a failure.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set by cacheServiceConnection. While it is null, the download and delete actions fall back
     * to sending intents to AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    /**
     * The options-menu refresh entry whose action view is expanded as a busy indicator. It is null
     * until the menu is built, and also when the refresh action has been removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides in onCreateOptionsMenu whether the refresh entry stays in the menu. It becomes true
     * for an expandable playlist and is carried across recreation in the saved state.
     */
    private boolean needRefreshAction;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The list shown in the RecyclerView. When it matches the service's list, onServiceConnected
     * replaces it with the service's own instance, so index and state changes made by the service
     * are seen here too.
     */
    private Playlist playlist;
    private CacheSession cacheConnectionState;

    /**
     * -1 means not resolved yet. onCreate fills it from ThemeHelper, and the share actions use it
     * to fetch the app name for their fallback text.
     */
    int themeId = -1;

    /**
     * Background color for the music controls strip, kept from the last applyColors call that
     * passed a value other than -1.
     */
    private int musicControlsColor;

    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy. It stays null until a
     * binding completes, which is why the methods that use it test it first.
     */
    private AudioService audioService;
    /**
     * True from a successful bindService call in onStart or from a completed connection. While it
     * is false, onStart tries to bind the cache service again.
     */
    private boolean cacheBound;

    /**
     * The last text passed to setTrackTitle. It is saved in the instance state and compared with
     * R.string.no_track to decide whether a stop should blank the title.
     */
    private String statusText;

    /**
     * A single toast reused for every status message, so a quick run of mode changes replaces the
     * shown text instead of queuing one toast per change.
     */
    private Toast statusToast = null;

    /**
     * The starting color is kept when applyThemeColors gets -1 and no toolbar theme attribute is
     * found. Otherwise it holds the explicit or theme-derived primary color.
     */
    private int primaryColor = -536870913;
    /**
     * Recomputed by applyThemeColors from the toolbar theme and primaryColor; it equals
     * primaryColor when there is no toolbar theme.
     */
    private int accentColor = -536870913;

    private boolean serviceBound = false;
    /**
     * bindRequested is set when bindService is called and serviceBound when the connection
     * arrives. onStart binds only when both are false, and onStop unbinds when either is true, so
     * a bind still waiting for its connection is also undone.
     */
    private boolean bindRequested = false;
    /**
     * Non-null exactly while registered with broadcastManager: onStart creates and registers it,
     * and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * These three flags gate the ringtone, notification and alarm entries in the track context
     * menu, and their handling in onContextItemSelected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;

    /**
     * showShareMenuItem controls the share entry in each track's context menu; showShareAction
     * controls the share action in the options menu.
     */
    private boolean showShareMenuItem = true;
    private boolean showShareAction = true;

    /**
     * Current phase of the blink: the next blinkTimer tick applies this visibility to the time
     * text and then flips the flag.
     */
    private boolean trackInfoBlinkVisible = false;

    /**
     * Created with the activity, so it posts to the main thread. Lookup callbacks use it to show
     * and remove dialogs from there.
     */
    private final Handler handler = new Handler();

    /**
     * The one cache sync allowed to run at a time: syncCache cancels the previous task before
     * starting a new one, and onStop cancels it.
     */
    private CacheSyncTask cacheTask;

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Row index from the launch intent's "AutoPlayTrack" extra, or -1 for none. Whichever of
     * onServiceConnected and populateList first sees both the service and the playlist acts on it,
     * then resets it to -1 so it runs once.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayFirst;

    /**
     * True when the track resource arrays describe an expandable playlist. The list then comes
     * from the playlist manager service, is saved in onStop and may be reloaded or expanded again
     * in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set when the framework asks for a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * True while track info dialog 2 is meant to be visible. onPrepareDialog fills the dialog only
     * while this is set, and onCreate loads the playlist with no age limit when it was set before
     * recreation.
     */
    boolean showingTrackInfo;
    /**
     * Remembers a request to start the refresh animation made before the menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is available.
     */
    private boolean startProgressWhenReady;

    /**
     * These fields hold the text of dialog 2. setShoutcastTrackInfo or the lookup callback fills
     * them, onPrepareDialog copies them into the views, and onSaveInstanceState keeps them so a
     * recreated dialog shows the same content.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the dialog 2 scroll view. It is saved on recreation and applied again
     * after the description has been laid out.
     */
    int trackInfoScrollY;

    /**
     * Content view of dialog 2, inflated in onCreateDialog and searched by onPrepareDialog and
     * onSaveInstanceState.
     */
    View trackInfoView;
    /**
     * The track whose info is being looked up for dialog 3. It is non-null while a lookup is
     * pending and is saved as "GettingTrackInfo" so a lookup interrupted by recreation can be
     * started again.
     */
    AudioItem pendingTrackItem;

    /**
     * Uri of the last live stream whose lookup failed with code -3 or -1. A stream with this uri
     * skips the network query, and its dialog shows no station data.
     */
    volatile String lastBadHtml;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The cached views are looked up lazily through findViewById. onStop clears trackTitleView and
     * seekBar, so the next access finds them again in the current layout.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;

    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and row index kept while a permission
     * prompt or the system settings screen is open; -1 in both means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;

    /**
     * Connection to AudioService. On connect it redraws the controls, merges playlists in one
     * direction or the other and runs any queued auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {

            // The binder must be a ServiceBinder; its serviceRef supplies the AudioService
            // instance, and the result can be null, so later steps test audioService.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // Redraws at once so a track already running in the service shows its title, position
            // and buttons without waiting for a broadcast.
            refreshPlaybackState();

            // onStop stopped the blinking, so a service still paused on this screen's list starts
            // it again here.
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {

                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist != null && servicePlaylist.size() != 0) {

                    // The service already holds this same list, so its instance is adopted and the
                    // adapter is pointed at it. The current index and playback state then come
                    // from the service.
                    if (playlist.matches(servicePlaylist)) {

                        playlist = servicePlaylist;

                        // Player type 3 is the same value that the play intents from this screen
                        // send in PLAYER_TYPE; auto-play is switched off.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }

                } else {

                    // The service has no list or an empty one, so it takes this screen's list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // The requested row starts only if the service is stopped, or paused on a
                // different list; a pause on this same list is left alone. For example,
                // autoPlayTrack 2 with the service paused on another list plays row 2. Both
                // auto-play requests are then cleared, and the method returns so row 0 is not
                // started as well.
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }

                // Starts row 0 without the stopped-or-paused test that populateList applies to the
                // same request.
                if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only serviceBound is cleared. bindRequested stays set, so onStart will not bind
            // again until onStop has reset both flags.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. Once connected, it switches the service to the shared cache
     * file and then reconciles the rows.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {

            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            // The service is switched to "audio_cache.dat" before the file named after this class
            // is merged into it and deleted. syncCache runs last, so it reads the merged entries.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837505_bf4702a03d_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            cacheBound = false;
            // Cleared together with the bound flag, so onStart binds the cache service again.
            cacheConnectionState = null;
        }
    };

    // Toggles the visibility of the current time text while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {

                currentTimeView.setVisibility(trackInfoBlinkVisible ? View.VISIBLE : View.INVISIBLE);

                trackInfoBlinkVisible = !trackInfoBlinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time text from the service once a second. It posts itself again
     * only while the service is playing, so it stops by itself after a pause or stop. A position
     * of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            // The first branch updates the seek bar as well as the time; the second, used when the
            // layout has no seek bar, updates only the time text.
            if (audioService != null) {

                if (seekBar != null) {

                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);

                        String positionText = TimeFormatter.format(seekPosition);
                        setTimeText(positionText);

                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }

                    return;
                }

                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {

                    String positionText = TimeFormatter.format(seekPosition);
                    setTimeText(positionText);

                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Redraws the title, time and play/pause buttons from the service, but only when the service
     * is playing this screen's list; otherwise nothing changes.
     */
    private void refreshPlaybackState() {

        if (audioService != null && isPlaylistActive()) {

            if (audioService.hasTrack()) {

                // onStop and playTrack set trackTitleView to null, so after either one the title
                // is reloaded from the service here; setTrackTitle finds the view again.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();
                setTimeText(seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00");

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing the pending copy first keeps a single update loop, because this
                    // method runs on every connect, start, state broadcast and list load.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }

            } else {

                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the playlist in the manager's static slot before sending the SAVE action with the JSON
     * file name. The manager answers with a PLAYLIST_SAVED broadcast, which this screen ignores.
     */
    private void savePlaylist() {

        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837505_bf4702a03d_playlist.json");

        Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Builds the share text. Example: title "Song", artist "A", no album, year "1999", file
     * "song.mp3" gives "Song (A, 1999) song.mp3", which is then passed through
     * R.string.listening_to. With no title, only the file name is used, without tags. A null item
     * gives "" without the format.
     */
    private String describeTrack(AudioItem item) {

        String description = "";

        if (item != null) {

            if (item.title == null || item.title.length() == 0) {

                if (item.uri != null && item.uri.length() > 0) {
                    description = item.uri;
                }

            } else {
                description = item.title;

                boolean hasArtist = item.artist != null && item.artist.length() > 0;
                boolean hasAlbum = item.album != null && item.album.length() > 0;
                boolean hasYear = item.year != null && item.year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {

                    description += " (";
                    if (hasArtist) {
                        description += item.artist;
                        if (hasAlbum) {
                            description += ", " + item.album;
                        }
                        if (hasYear) {
                            description += ", " + item.year;
                        }
                    } else if (hasAlbum) {
                        description += item.album;
                        if (hasYear) {
                            description += ", " + item.year;
                        }
                    } else if (hasYear) {
                        description += item.year;
                    }
                    description += ")";
                }
                if (item.isRemote()) {

                    if (description.length() > 0) {
                        description += " ";
                    }

                    description += item.uri;
                }
            }
        }

        description = description.length() > 0 ? getString(R.string.listening_to, description) : "";
        return description;

    }

    /**
     * Asks the manager service to load the saved JSON list, passing maxAge in milliseconds. The
     * result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
     * expand the list instead.
     */
    private void loadPlaylist(long maxAge) {

        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837505_bf4702a03d_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Called when a lookup finishes. It clears the pending lookup and posts to the main thread the
     * switch from progress dialog 3 to info dialog 2, with the scroll reset to the top.
     */
    private void showTrackInfo(final AudioItem trackItem, final ShoutcastInfo info) {

        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    removeDialog(3);

                    setShoutcastTrackInfo(trackItem, info);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isDifferentFromLastBad(trackItem.uri);
                }
            });
        }
    }

    /**
     * The mode is written to both lists because they can be separate objects. It is also stored
     * under PLAYLIST_MODE. Callers pass a null message from the options menu for a silent change,
     * and a text from the shuffle button to show a toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {

        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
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
     * Same pattern as setPlaylistMode: the service gets the mode through its setter, the local
     * list through the field, and the preference key is REPEAT_MODE.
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
     * Fills the dialog 2 fields for a live stream. With station data, a title "Radio" and song
     * "Tune" give "Radio", two line separators, then "Tune". The station block has five lines:
     * online or offline, current and unique listeners, peak, maximum and bitrate. Artist, album
     * and year are set to "" so their rows are hidden.
     */
    private void setShoutcastTrackInfo(AudioItem trackItem, ShoutcastInfo info) {

        String shoutcast;

        // The second test compares references, so only the exact object returned by
        // ShoutcastInfo.empty() counts as no data.
        if (info != null && info != ShoutcastInfo.empty()) {

            String endLine = System.getProperty("line.separator");

            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = trackItem.title + endLine + endLine + info.getSongTitle();
            } else {
                trackInfoTitle = trackItem.title;
            }

            // A non-zero status selects the online text and zero selects the offline text.
            shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + endLine + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                    + endLine + getString(R.string.metadata_peak_listeners, info.peakListeners)
                    + endLine + getString(R.string.metadata_max_listeners, info.maxListeners)
                    + endLine + getString(R.string.metadata_bitrate, info.bitrate);

        } else {
            trackInfoTitle = trackItem.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.description;
    }

    /**
     * One listener serves both the OK and Cancel buttons, and callers tell them apart by the
     * button argument. Dismissing with back goes to onCancel instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onOkAndCancelClick,
                                   DialogInterface.OnCancelListener onCancel) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkAndCancelClick)
                .setNegativeButton(android.R.string.cancel, onOkAndCancelClick)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    /**
     * Shows exactly one of the play and pause buttons: pause only when the service is playing this
     * screen's list, play in every other case.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

        boolean showPauseButton = isPlaying && isPlaylistActive();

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
     * Returns true when the cache service is bound, the name is non-empty and the path the service
     * gives for it points at an existing file. It returns false in every other case, including
     * while the service is unbound.
     */
    private boolean isCachedFileUnused(String fileName) {

        boolean cacheFileExists = false;

        if (audioCacheService != null && fileName != null && fileName.length() > 0) {
            String filePath = audioCacheService.getFilePath(fileName);
            cacheFileExists = new File(filePath).exists();
        }

        return cacheFileExists;
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a null uri gives false.
     */
    private boolean isDifferentFromLastBad(String fileName) {
        return fileName != null && !fileName.equals(lastBadHtml);
    }

    /**
     * Type 1, 2 or 3 selects ringtone, notification or alarm. The type and row are stored first so
     * they survive a permission round trip. Without storage permission, either a rationale dialog
     * is shown or the permission is requested with the type as request code, and
     * onRequestPermissionsResult continues. With permission, the sound is set at once and the
     * pending values are cleared.
     */
    private void setTrackAsSound(int type, int track) {

        pendingPermissionType = type;
        pendingPermissionTrack = track;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Shoutcastradio_1608837505_bf4702a03d.this,
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                            pendingPermissionType);
                                    // Returning here keeps the pending type and row for
                                    // onRequestPermissionsResult; declining or cancelling clears
                                    // them.
                                    return;
                                }
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
                return;
            }

            // The request code is the sound type, which lets onRequestPermissionsResult choose the
            // RingtoneManager type.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }

        switch (type) {
            case 1:
                setTrackAsSoundType(track, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSoundType(track, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSoundType(track, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Hands a freshly loaded or expanded list to the service while keeping the service's position.
     * Both callers assign playlist before calling, so the playlist field is newPlaylist here. If
     * the service list matches neither, the method returns before setPlaylist and the service
     * keeps its own list.
     */
    private void inlineSync(Playlist newPlaylist) {

        if (audioService != null && newPlaylist != null) {

            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {

                Playlist.prepare();

                if (!servicePlaylist.isEqualTo(playlist)) {

                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service list's index is kept only if it still points at the item the
                    // service is playing. Otherwise the playing item is searched in the new list,
                    // first as an item and then by uri. Example: the playing item sits at row 6 of
                    // the new list, so the new index becomes 6.
                    int currentIndex = servicePlaylist.getCurrentIndex();

                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {

                        AudioItem currentTrack = audioService.getCurrentItem();

                        if (currentTrack != null) {

                            currentIndex = newPlaylist.indexOf(currentTrack);

                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index that is -1 or out of range is not applied, and the new list keeps
                    // its own index.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The new list takes over the service's playback state, so later saves and redraws
                // report it.
                newPlaylist.playbackState = audioService.getState();
            }

            // the loaded playlist becomes the active one
            audioService.setPlaylist(newPlaylist);
            // Player type 3, as in every other hand-over to the service from this screen.
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty messages. The single toast is created on first use and its text
     * replaced each time.
     */
    private void showToast(String message) {

        if (message != null && message.length() > 0) {

            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * -1 means: take the primary color from the toolbar theme attribute, if the theme has one. The
     * play, pause and stop icons are tinted with SRC_IN, which replaces their color and keeps
     * their shape. The title and time text get the same color.
     */
    private void applyThemeColors(int primary) {

        if (primary == -1) {

            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primary = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                primaryColor = primary;
            }
        } else {
            primaryColor = primary;
        }

        accentColor = primaryColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }

        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Explains the need in a dialog. OK opens the system write-settings screen for this package
     * with request code 50, and onActivityResult picks up the pending type and row when it
     * returns.
     */
    private void requestWriteSettingsPermission(int type, int track) {

        pendingPermissionType = type;
        pendingPermissionTrack = track;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                            startActivityForResult(intent, 50);
                            return;
                        }
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    /**
     * Looks the time view up once and keeps it; does nothing if the layout has no such view.
     */
    private void setTimeText(String value) {

        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * Sets the list index and then, when the adapter has an item at that row and the service
     * reference exists, hands the list to the service and sends a play intent with TRACK_INDEX.
     */
    private void playTrack(int position) {

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(position) : null;

        if (item != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);

            startService(intent);

            // Dropping the cached title view makes refreshPlaybackState reload the title for the
            // new track.
            trackTitleView = null;
            // Reached when a service reference exists but its connection was reported lost. The
            // play intent is reused for bindService, and onServiceConnected redraws later.
            if (serviceBound == false) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            refreshPlaybackState();
        }
    }

    /**
     * Checks in order: storage mounted, a playlist, a valid row, not a live stream, and a phone
     * radio for ringtones. Each failure shows its own toast. On success, SetRingtoneService gets
     * the item, the playlist folder and the RingtoneManager type, and reports back through
     * RINGTONE_SET or ERROR broadcasts.
     */
    private void setTrackAsSoundType(int trackIndex, int soundType) {

        if (isExternalStorageMounted()) {

            AudioItem item = null;

            if (playlist != null) {

                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {

                    if (item.type.isLive()) {

                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();

                    } else if (hasCellularPhone() == false && soundType == RingtoneManager.TYPE_RINGTONE) {

                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                    } else {

                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);

                        startService(intent);
                    }

                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {

            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the text in statusText even when the view cannot be found, so the saved state and the
     * no_track tests stay in step with what was asked for.
     */
    private void setTrackTitle(String value) {

        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException; the callers in this class pass only the three types handled here.
     */
    private String soundTypeName(int soundType) {

        int resId;

        switch (soundType) {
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }

        return getString(resId);
    }

    /**
     * Makes the time visible again after stopping, so a blink halted in its hidden phase does not
     * leave the time invisible.
     */
    private void stopBlinking() {

        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the manager to rebuild the list from the resource arrays. An expander carrying only the
     * name, modes and owner is placed in the static slot, then EXPAND is sent with the array IDs,
     * the file name and a save-after-expanding flag. The refresh animation runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608837505_bf4702a03d/radio_playlist_119";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = currentPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608837505_bf4702a03d_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608837505_bf4702a03d_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608837505_bf4702a03d_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608837505_bf4702a03d_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837505_bf4702a03d_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshAnimation();
    }

    private void resetSeekBar() {

        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Creates the adapter the first time and afterwards only swaps in the current list, then
     * restores the scroll position and starts a cache sync. If the service is already bound, a
     * queued auto-play request is handled with the same stopped-or-paused rule as
     * onServiceConnected.
     */
    private void populateList() {

        if (recyclerView == null) {
            return;
        }

        boolean adapterCreated = recyclerView.getAdapter() == null;
        if (adapterCreated) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608837505_bf4702a03d);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();
        syncCache();

        if (playlist != null) {

            if (audioService != null) {

                if (autoPlayTrack >= 0) {

                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }

                    // The request is cleared whether or not it played, so a later list reload does
                    // not start it again.
                    autoPlayTrack = -1;
                } else if (autoPlayFirst) {

                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                } else {
                    // No auto-play request is queued; returning leaves autoPlayFirst as it is.
                    return;
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * A named file shared under "AudioActivity", unlike getPreferences, which saveListPosition and
     * restoreScrollPosition use for this activity alone.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Falls back from the local list's mode to the service's mode, and then to SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode currentPlaylistMode() {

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

        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Scrolls to the row saved under "listIndex", or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }

    }

    /**
     * Stores the first fully visible row, with NO_POSITION stored as 0. When a list exists, its
     * playback state name and current index are stored too. Nothing is written before the layout
     * manager exists.
     */
    private void saveListPosition() {

        if (layoutManager != null) {

            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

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

    /**
     * Cancelling with interruption stops the old loop at its next isCancelled test. The new task
     * copies the activity's fields in onPreExecute.
     */
    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        cacheTask = new CacheSyncTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    /**
     * True only when the service is bound and holds a list that matches this screen's list. Most
     * playback UI updates and broadcasts are gated on this test.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * From API 23 (M) onward, changing system sounds needs the user to grant write-settings access
     * in system settings. Before that it was granted at install time, so the result is true.
     */
    private boolean canWriteSettings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);

        } else {
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone, so the ringtone option is hidden only
     * on devices that report PHONE_TYPE_NONE.
     */
    private boolean hasCellularPhone() {

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu item exists, its action view is expanded now. Otherwise the request is
     * remembered in startProgressWhenReady and replayed by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {

        boolean startAnimationNow = true;

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startAnimationNow = false;
        }
        startProgressWhenReady = startAnimationNow;
    }

    /**
     * Also drops a remembered request, so a menu built later does not start the animation.
     */
    private void stopRefreshAnimation() {

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Negative indexes, such as RecyclerView.NO_POSITION, are ignored; any other row is played
     * through playTrack.
     */
    @Override
    public void onTrackClick(int selectedIndex) {

        if (selectedIndex < 0) {
            return;
        }

        playTrack(selectedIndex);

        getEventName();
        getString(R.string.Shoutcastradio_1608837505_bf4702a03d_activity_title);
    }

    /**
     * A controlsColor of -1 keeps the current background of the controls strip. themeColor is
     * passed on, where -1 means the color comes from the theme.
     */
    @Override
    protected void applyColors(int controlsColor, int themeColor) {

        if (controlsColor != -1) {

            musicControlsColor = controlsColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(musicControlsColor);
            }
        }

        applyThemeColors(themeColor);
    }

    /**
     * Builds a track's menu with the group id naming the action and the item id carrying the row:
     * 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share. The ringtone entry also needs a phone
     * radio. A row without an item gets a generic header and no info entry.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {

        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {

                menu.setHeaderTitle(selectedItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (canSetRingtone && hasCellularPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (canSetNotificationSound) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (canSetAlarmSound) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareMenuItem) {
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

        return getString(R.string.Shoutcastradio_1608837505_bf4702a03d_activity_title);
    }

    /**
     * Asks the shared startup gate whether this activity may be used.
     */
    @Override
    protected final boolean checkAccess() {

        return startupGate.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();

        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the return from the write-settings screen. If access is now granted and a
     * sound is pending, setTrackAsSound continues and may still ask for storage permission;
     * otherwise the pending values are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 50) {

            if (canWriteSettings() == true) {

                if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                    setTrackAsSound(pendingPermissionType, pendingPermissionTrack);
                }
            } else {

                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play, pause and stop are sent to the service as intents.
     * Previous and next go to the service when it plays this list; otherwise they only move the
     * local index and redraw the rows, without starting playback. Shuffle toggles, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        int viewId = view.getId();

        if (viewId == R.id.play) {

            if (audioService != null) {

                // Play always hands this screen's list to the service first, so the button plays
                // this list even if the service held another one.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

                startService(intent);

                getEventName();
                getString(R.string.Shoutcastradio_1608837505_bf4702a03d_activity_title);
            }

        } else if (viewId == R.id.pause) {

            if (audioService != null) {

                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (viewId == R.id.stop) {

            if (audioService != null) {

                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (viewId == R.id.prev) {

            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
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

        } else if (viewId == R.id.next) {

            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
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

        } else if (viewId == R.id.indicator_shuffle) {

            Playlist.ShuffleMode shuffleMode = currentPlaylistMode();

            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

        } else if (viewId == R.id.indicator_repeat) {

            // Without a playlist the cycle starts from OFF, so the first press selects ONE_TRACK.
            Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (mode) {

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

    /**
     * Dispatches on the group id. Ringtone, notification and alarm go straight to setTrackAsSound
     * when write-settings access exists, or ask for it first. Group 6 opens the info lookup, and
     * group 4 shares the row's description. Groups 11 to 19 drive the cache and the player for the
     * row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean bHandled = true;

        // The item id is the row index set in onCreateTrackContextMenu. -1 marks entries that do not
        // belong to this menu.
        int selectedIndex = item.getItemId();

        if (selectedIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {

            case 1:

                if (canSetRingtone) {

                    if (canWriteSettings()) {

                        setTrackAsSound(1, selectedIndex);

                    } else {

                        requestWriteSettingsPermission(1, selectedIndex);
                    }
                }
                break;

            case 2:

                if (canSetNotificationSound) {

                    if (canWriteSettings()) {

                        setTrackAsSound(2, selectedIndex);

                    } else {

                        requestWriteSettingsPermission(2, selectedIndex);
                    }
                }
                break;

            case 3:

                if (canSetAlarmSound) {

                    if (canWriteSettings()) {

                        setTrackAsSound(3, selectedIndex);

                    } else {

                        requestWriteSettingsPermission(3, selectedIndex);
                    }
                }
                break;

            // Storing the track and calling showDialog(3) is enough: onPrepareDialog for dialog 3
            // starts the lookup for pendingTrackItem.
            case 6:

                if (playlist != null) {

                    AudioItem selectedTrack = playlist.getItem(selectedIndex);

                    if (selectedTrack != null) {
                        pendingTrackItem = selectedTrack;
                        showDialog(3);
                    }
                }
                break;

            // Shares the row's describeTrack text, or an app-name line when that text is empty. A
            // missing playlist or item shows an error toast instead.
            case 4:

                if (showShareMenuItem) {

                    Intent shareIntent = null;

                    int errorResId = 0;

                    if (playlist != null) {

                        AudioItem trackItem = playlist.getItem(selectedIndex);

                        if (trackItem != null) {

                            String text = describeTrack(trackItem);

                            if ("".equals(text)) {
                                text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                        } else {

                            errorResId = R.string.error_could_not_get_selected_item;
                        }
                    } else {

                        errorResId = R.string.error_no_playlist;
                    }

                    if (shareIntent != null) {

                        startActivity(shareIntent);

                    } else if (errorResId != 0) {

                        Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
                    }
                }

                break;

            default:

                switch (item.getGroupId()) {

                    // Download-then-play for a downloadable, non-live row. A play intent for this
                    // row, carrying the playlist id, the manager's action prefix, the title and a
                    // pending load intent, is wrapped in a PendingIntent. The cache service runs
                    // it once the download completes.
                    case 11: {

                        if (playlist != null) {

                            AudioItem selectedTrack = playlist.getItem(selectedIndex);

                            if (selectedTrack != null && selectedTrack.isDownloadable() && selectedTrack.type.isLive() == false) {

                                Intent cacheIntent = null;

                                // Playback intent handed to AudioCacheService to start the track once downloaded.
                                PendingIntent playbackIntent = null;
                                // Each PendingIntent gets a fresh request code, because
                                // PendingIntents that differ only in their extras are treated as
                                // the same one and would be reused with the old extras.
                                int playbackIntentRequestCode = RequestCodes.next();

                                Playlist currentPlaylist = playlist;
                                String trackTitle = selectedTrack.title;

                                Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", selectedIndex);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                                }

                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.getActionPrefix());

                                if (trackTitle != null && !trackTitle.isEmpty()) {
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", trackTitle);
                                }

                                Intent loadIntent = Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837505_bf4702a03d_playlist.json");

                                PendingIntent loadPlaylistIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);

                                playbackIntent = PendingIntent.getService(this, playbackIntentRequestCode, playIntent, 0);

                                if (playbackIntent != null) {

                                    if (audioCacheService != null) {

                                        audioCacheService.enqueueDownload(selectedTrack.uri, false, true, playbackIntent);

                                    } else {
                                        cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedTrack.uri);
                                        cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", playbackIntent);

                                        startService(cacheIntent);
                                    }

                                    getEventName();
                                    getString(R.string.Shoutcastradio_1608837505_bf4702a03d_activity_title);

                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;

                    // Download only: no auto-play is requested, and an intent to the cache service
                    // is used when it is not bound.
                    case 12: {

                        if (playlist != null) {

                            AudioItem selectedTrack = playlist.getItem(selectedIndex);

                            if (selectedTrack != null && selectedTrack.isDownloadable() && selectedTrack.type.isLive() == false) {

                                Intent cacheIntent = null;

                                if (audioCacheService == null) {
                                    cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedTrack.uri);
                                    cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);

                                    startService(cacheIntent);

                                } else {
                                    audioCacheService.download(selectedTrack.uri);
                                }
                            }
                        }
                    }
                    break;

                    // Cancelling needs the bound cache service; there is no intent fallback here.
                    case 13: {

                        if (playlist != null && audioCacheService != null) {

                            AudioItem selectedTrack = playlist.getItem(selectedIndex);

                            if (selectedTrack != null) {

                                audioCacheService.cancelDownload(selectedTrack.uri);
                            }
                        }
                    }
                    break;

                    // Deletes the row's cached file, directly or through a DELETE intent when the
                    // cache service is not bound.
                    case 19: {

                        if (playlist != null) {

                            AudioItem selectedTrack = playlist.getItem(selectedIndex);

                            if (selectedTrack != null) {

                                if (audioCacheService == null) {

                                    Intent cacheIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedTrack.uri);

                                    startService(cacheIntent);

                                } else {
                                    audioCacheService.deleteCachedFile(selectedTrack.uri);
                                }
                            }
                        }
                    }
                    break;

                    case 14:
                    case 15: {

                        playTrack(selectedIndex);

                        getEventName();
                        getString(R.string.Shoutcastradio_1608837505_bf4702a03d_activity_title);
                    }
                    break;

                    // Pause and stop (groups 16 and 17) act only when the row is the current track
                    // of the list the service is playing; for other rows nothing happens.
                    case 16: {

                        if (audioService != null && playlist != null) {

                            boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);

                            if (isCurrentTrack) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                    case 17: {

                        if (audioService != null && playlist != null) {
                            boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);

                            if (isCurrentTrack) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                    // Rewinds a row. For the current track of the active list, the service
                    // position is reset as well as the cached progress; for any other row, only
                    // the cached progress is set to 0. Rows are redrawn when something changed.
                    case 18: {

                        boolean viewUpdateNeeded = false;

                        if (audioService != null && playlist != null) {

                            boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);

                            if (isCurrentTrack) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);

                                audioService.resetPosition();

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                                }

                                viewUpdateNeeded = true;

                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                                viewUpdateNeeded = true;
                            }

                            if (viewUpdateNeeded) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                    // Unknown groups are left to the base class.
                    default:
                        bHandled = false;
                }
                break;
        }

        return bHandled || super.onContextItemSelected(item);
    }

    /**
     * Sets up the controls and list, restores the dialog and refresh state from a recreation, and
     * then picks the playlist source. A non-expandable list is built at once from the resource
     * arrays. An expandable one is loaded through the manager and arrives later through
     * PlaylistManagerReceiver, unless a load is already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608837505_bf4702a03d_activity_title);

        // The controls placeholder is replaced with radio_controls. NO_ID keeps the id given in
        // that layout instead of assigning a new one.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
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

        // The layout must contain R.id.recycler; it is used here without a null test.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        // True when recreation interrupted an open info dialog or a pending lookup; it forces a
        // playlist load with no age limit.
        boolean savedInfoSought = false;

        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            savedInfoSought = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                savedInfoSought = true;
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
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so a rotation does not play the track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;

        // Only when the manager is not already loading does this screen choose how to get the
        // list.
        if (Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.isLoading(this) == false) {

            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Shoutcastradio_1608837505_bf4702a03d_track_types,
                                                       R.array.Shoutcastradio_1608837505_bf4702a03d_track_files);

            if (playlistExpandable) {

                needRefreshAction = true;

                // Max age is 0 if an info dialog was open or pending before recreation. Otherwise
                // it is 86400000 ms, which is 24 hours.
                long maxAge = 0;

                if (showingTrackInfo == false && savedInfoSought == false) {
                    maxAge = 86400000L;
                }

                loadPlaylist(maxAge);

            } else {

                // A list that cannot be expanded is built straight from the track arrays and shown
                // at once, with no manager round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608837505_bf4702a03d/radio_playlist_119";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                                       R.array.Shoutcastradio_1608837505_bf4702a03d_track_files,
                                       R.array.Shoutcastradio_1608837505_bf4702a03d_track_titles,
                                       R.array.Shoutcastradio_1608837505_bf4702a03d_track_descriptions,
                                       R.array.Shoutcastradio_1608837505_bf4702a03d_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = currentPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();

                populateList();
            }

        } else {

            // A load is already running and its broadcast will deliver the list. On a fresh start
            // the refresh action is still decided here.
            if (savedInstanceState == null) {

                playlistExpandable = Playlist.isExpandable(this,
                                                           R.array.Shoutcastradio_1608837505_bf4702a03d_track_types,
                                                           R.array.Shoutcastradio_1608837505_bf4702a03d_track_files);

                needRefreshAction = playlistExpandable;
            }

            // Shows the busy indicator for an expansion already in progress.
            if (Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }

        applyThemeColors(-1);
    }

    /**
     * Dialog 3 is an indeterminate progress dialog shown during a lookup; cancelling it cancels
     * the task and removes the dialog so the next lookup builds a new one. Dialog 2 shows the
     * track info, and OK or cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {

            case 3: {

                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;

                            pendingTrackItem = null;

                            removeDialog(3);
                        }
                    }
                });
            }
            break;

            case 2: {

                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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
            }
            break;

            default: {
                dialog = super.onCreateDialog(id);
            }
            break;

        }

        return dialog;
    }

    /**
     * Shows or removes the share and refresh actions. The refresh item is stored for the
     * animation, and an animation requested earlier is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean bResult = true;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {

            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                startRefreshAnimation();
            }

        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class receives the inflater and menu and decides the method's result.
        bResult = super.createOptionsMenu(inflater, menu);
        return bResult;
    }

    /**
     * Cancels a running lookup and drops the service reference before the base teardown.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Share builds its text from the service when it has a track: the now-playing text unless it
     * equals no_track, plus the uri for a remote item. Otherwise the list's current item is passed
     * to describeTrack. When both give an empty string, an app-name line is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bHandled = true;

        switch (item.getItemId()) {

            case R.id.share:
                String description = "";

                if (audioService != null && audioService.hasTrack()) {

                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && trackTitle.equals(getString(R.string.no_track)) == false) {
                        description = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isRemote()) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += trackItem.uri;
                    }

                } else {

                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        description = describeTrack(playlist.getCurrentItem());
                    }
                }

                if ("".equals(description)) {
                    description = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, description);

                startActivity(shareIntent);

                break;

            case R.id.refresh:

                // The list position is saved before expanding, so populateList after the expansion
                // scrolls back to it.
                saveListPosition();

                expandPlaylist();

                getEventName();
                getString(R.string.Shoutcastradio_1608837505_bf4702a03d_activity_title);
                break;

            case R.id.stop:

                if (audioService != null) {

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // The shuffle and repeat entries return false here, so the base class also gets these
            // items through super.onOptionsItemSelected.
            case R.id.shuffle_mode_on:

                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);

                bHandled = false;

                break;

            case R.id.shuffle_mode_off:

                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);

                bHandled = false;
                break;

            // Without a playlist, the repeat entries are left entirely to the base class.
            case R.id.repeat_mode_off:

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);

                } else {
                    bHandled = false;
                }
                break;

            case R.id.repeat_mode_single:

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);

                } else {
                    bHandled = false;
                }
                break;

            case R.id.repeat_mode_all:

                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);

                } else {
                    bHandled = false;
                }
                break;

            case R.id.goto_current_track:

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                break;

            default:
                bHandled = false;
                break;
        }

        bHandled = bHandled || super.onOptionsItemSelected(item);

        return bHandled;
    }

    /**
     * Saves the list position and playback state each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {

        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Runs on every showDialog. For dialog 2 it fills the rows from the trackInfo fields. For
     * dialog 3 it starts the lookup for pendingTrackItem and picks the task by track type: stream,
     * asset or remote file.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {

            case 2:

                // Returns when dialog 2 is shown without the flag or before its view was inflated.
                if (showingTrackInfo == false || trackInfoView == null) {
                    return;
                }

                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {

                    String title = (trackInfoTitle == null || trackInfoTitle.length() == 0) ? getString(R.string.track_has_no_title) : trackInfoTitle;
                    titleTextView.setText(title);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each optional row (artist, album, year, station, description) shows its heading,
                // divider and text only when its text is non-empty. A Shoutcast stream therefore
                // never shows artist, album or year, and a file never shows station data.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting delays the scroll until the description has been laid out,
                            // so the saved offset can be reached.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;

            case 3: {

                final AudioItem trackItem = pendingTrackItem;
                // No pending item, for example after the lookup was cleared. Posting the removal
                // lets showDialog finish before dialog 3 is taken down.
                if (trackItem == null) {

                    if (handler != null) {

                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                removeDialog(3);
                            }
                        });
                    }

                } else {

                    if (trackItem.type.isLive()) {

                        // Streams that recently failed skip the network query and show only the
                        // item's own title and description.
                        if (isDifferentFromLastBad(trackItem.uri)) {

                            pendingTrackItem = trackItem;

                            StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {

                                @Override
                                public void onError(String uri, int code) {

                                    // Records the failing stream. The task then still shows the
                                    // dialog without station data: onResult(ShoutcastInfo.empty()).
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = uri;
                                    }
                                }

                                @Override
                                public void onResult(final ShoutcastInfo result) {

                                    showTrackInfo(trackItem, result);
                                }
                            };

                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            trackInfoTask = streamTask;
                            // The stream uri is queried in the background. An error first records
                            // the uri and then, as the existing note says, still ends in onResult.
                            streamTask.execute(new String[]{trackItem.uri});

                        } else {

                            showTrackInfo(trackItem, ShoutcastInfo.empty());
                        }

                    } else {

                        pendingTrackItem = trackItem;

                        TrackInfoCallback listener = new TrackInfoCallback() {

                            // Failure path: it clears the pending lookup and closes the progress
                            // dialog without opening dialog 2.
                            protected void setException(Exception exception) {

                                trackInfoTask = null;
                                pendingTrackItem = null;

                                if (handler != null) {

                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            removeDialog(3);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTrackInfo(final TrackInfo result) {

                                // A null result counts as a failure.
                                if (result == null) {
                                    setException(null);
                                    return;
                                }
                                trackInfoTask = null;
                                pendingTrackItem = null;

                                if (handler != null) {

                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            removeDialog(3);

                                            // The title and description come from the playlist
                                            // item; artist, album and year come from the file's
                                            // tags. The station text is cleared.
                                            trackInfoTitle = trackItem.title;
                                            trackInfoArtist = result.artist;
                                            trackInfoAlbum = result.album;
                                            trackInfoYear = result.year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = trackItem.description;
                                            trackInfoScrollY = 0;

                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };

                        // Assets are opened relative to the playlist folder: folder "audio" and
                        // uri "a.mp3" give "audio/a.mp3"; an empty or null folder uses the uri
                        // alone.
                        if (trackItem.isAsset()) {

                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;

                            try {

                                String assetFile = trackItem.uri;
                                String assetFolder = (playlist != null) ? playlist.folder : null;

                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    assetFile = assetFolder + "/" + assetFile;
                                }

                                assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetFile)});

                            } catch (IOException ioe) {

                                // A missing asset ends the lookup and closes the progress dialog,
                                // then shows the item's own title and description.
                                ioe.printStackTrace();

                                trackInfoTask = null;
                                pendingTrackItem = null;

                                if (handler != null) {

                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            removeDialog(3);
                                            showTrackInfo(trackItem, ShoutcastInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {

                            // Any other non-live track is looked up from its uri by
                            // RemoteInfoTask.
                            RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{trackItem.uri});
                        }
                    }
                }
            }
            break;

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean bResult = super.onPrepareOptionsMenu(menu);

        return bResult;
    }

    /**
     * The request code is the sound type set by setTrackAsSound. A grant sets the pending row as
     * that sound. A denial, or the empty result arrays of an interrupted request, does nothing.
     * The pending values are cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSoundType(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSoundType(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSoundType(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Only an expandable list is refreshed on return. If the manager last reported EXPANDED, the
     * list is expanded again; if SAVED, it is loaded with the 24-hour age limit.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {

            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {

                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {

                loadPlaylist(86400000L);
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
     * The info dialog's scroll is read from the live view just before saving. Every dialog field,
     * the refresh flags and statusText are saved so onCreate can rebuild the same screen.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {

            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {

                trackInfoScrollY = scrollView.getScrollY();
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
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService with a START intent carrying player type 3, unless a bind is bound or
     * pending. Binds the cache service and registers the three receivers. Then redraws the
     * controls if the service is already available.
     */
    @Override
    public void onStart() {

        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (serviceBound == false && bindRequested == false) {

            bindRequested = true;

            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            // cacheBound takes bindService's return value, so a failed bind is tried again on the
            // next start.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {

            IntentFilter audioActions = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            audioActions.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioActions.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            audioActions.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            audioActions.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            audioActions.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, audioActions);
            }
        }

        if (setRingtoneReceiver == null) {

            IntentFilter setRingtoneFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {

            IntentFilter playlistManagerFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        refreshPlaybackState();

    }

    /**
     * Undoes onStart. An expandable list is saved unless a save is already running. The cache sync
     * is cancelled, both services are unbound, the receivers are unregistered, the timers stopped
     * and the cached views dropped.
     */
    @Override
    public void onStop() {

        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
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
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // onStart and onServiceConnected start the updates and the blinking again.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        stopBlinking();

        // The next lookup then finds the views in the current layout.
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
     * Receives the playlist manager's results. LOADED and EXPANDED install the manager's list with
     * repeat OFF and the previous shuffle mode, then sync it into the service and redraw.
     * NOT_LOADED falls back to expanding. An ERROR with status ERROR_EXPANDING stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean autoPlay = false;

            String action = intent.getAction();

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Decided before playlist is replaced: the service gets the new list if it has
                // none or still holds a list matching the old one.
                autoPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before playlist is replaced, so the old list's shuffle mode carries over to
                // the new one.
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {

                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    inlineSync(playlist);

                    populateList();
                    // The loaded list is written back through the manager after it has been
                    // installed.
                    savePlaylist();

                    if (autoPlay) {

                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackState();

                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }

            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No usable saved list, so the list is rebuilt from the resource arrays;
                // PLAYLIST_EXPANDED follows.
                expandPlaylist();

            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                autoPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1608837505_bf4702a03d_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {

                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    inlineSync(playlist);

                    populateList();

                    if (autoPlay) {

                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The animation stops whether or not the manager supplied a list.
                stopRefreshAnimation();

            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837505_bf4702a03d.PlaylistManager.broadcast.ERROR".equals(action)) {

                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");

                if (status != null) {

                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not define.
                    PlaylistStatus statusValue = PlaylistStatus.valueOf(status);

                    switch (statusValue) {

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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors the service's broadcasts into the controls, but only while the service plays this
     * screen's list; other broadcasts are ignored. State changes switch buttons, blinking and the
     * title, and then redraw every row.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String trackTitle = null;

            if (isPlaylistActive() == false) {
                return;
            }

            boolean stateChanged = "com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action);

            if (stateChanged) {

                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

                // valueOf throws for a missing or unknown state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {

                    case Preparing:

                        if (audioService != null) {
                            trackTitle = audioService.getNowPlayingText();
                            setTrackTitle(trackTitle);
                        }

                        // Preparing already shows pause and clears the old position, so the
                        // controls react before playback actually starts.
                        updatePlayPauseButtons(true);

                        stopBlinking();

                        // Reset seek bar and time text to skip stale data from previous track
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");

                        break;

                    case Stopped:

                        resetSeekBar();

                        updatePlayPauseButtons(false);

                        stopBlinking();

                        // A stop blanks the title unless it already shows the no_track text.
                        if (statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                            setTrackTitle("");
                        }

                        break;

                    case Playing:

                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // A pause keeps the position and makes the time blink.
                    case Paused:

                        updatePlayPauseButtons(false);

                        startBlinking();

                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change, since rows can reflect the playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {

                int seekPosition;

                if (seekBar != null) {
                    // A missing position extra counts as 0, which shows "0:00".
                    seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    String positionText = TimeFormatter.format(seekPosition);
                    setTimeText(positionText);

                } else {
                    seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    String positionText = TimeFormatter.format(seekPosition);
                    setTimeText(positionText);
                }

            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                trackTitle = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                if (trackTitle == null || trackTitle.length() == 0) {

                    // An empty now-playing text shows no_track. A real text that arrives while the
                    // service is stopped is replaced by "", unless no_track is already showing.
                    trackTitle = getString(R.string.no_track);

                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && statusText.equals(getString(R.string.no_track)) == false) {

                    // The player is stopped, so the track title is cleared
                    trackTitle = "";
                }

                setTrackTitle(trackTitle);

            } else if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {

                // An error message replaces the title. TRACK_CHANGED broadcasts match no branch
                // here.
                String errorText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");

                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }

    }

    // Brings the cache state of each playlist item in line with the cached files and the playback state.
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * Set by syncCache before execute; the task reads the activity's fields and cache-file
         * checks through it.
         */
        Shoutcastradio_1608837505_bf4702a03d activity;

        // Taken from the activity on the main thread before the background work starts.
        private Playlist playlist;
        private AudioService audioService;
        private AudioCacheService audioCacheService;

        /**
         * Copies the activity's references on the main thread, so the background loop works on a
         * fixed playlist and fixed services even if the activity changes its fields meanwhile.
         */
        @Override
        protected void onPreExecute() {
            playlist = activity.playlist;
            audioService = activity.audioService;
            audioCacheService = activity.audioCacheService;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Walks every row whose file the cache service lists as downloaded and rechecks its cached
         * file. A flagged entry whose file is gone loses the flag; a DOWNLOADED entry gets the
         * flag if its file exists and goes back to NONE if not. With the service bound, queued
         * rows may start downloading, stale PLAYING or STREAMING rows become STOPPED, and the
         * current track gets its live state. Returns whether anything changed.
         */
        @Override
        protected Object doInBackground(Object... params) {

            boolean changed = false;

            if (playlist != null && audioCacheService != null) {

                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

                if (audioService != null) {

                    String fileName;
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    boolean sameTrack;
                    // When the lists differ, the current item is AudioItem.empty(), and the
                    // PLAYING or STREAMING reset below applies through samePlaylist alone.
                    AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                    CacheItem item;
                    CacheItem.CacheState state;

                    AudioItem audioItem;
                    int count = playlist.size();

                    for (int index = 0; (index < count) && (isCancelled() == false); index++) {

                        audioItem = playlist.getItem(index);

                        if (audioItem != null) {

                            fileName = audioItem.uri;
                            sameTrack = audioItem.isSameAs(currentItem);

                            if (audioCacheService.isDownloaded(fileName)) {

                                item = audioCacheService.getItem(fileName);

                                if (item.pinned) {
                                    // Requires both the cache setting and an existing file;
                                    // failing either clears the flag.
                                    if (!(cacheEnabled && activity.isCachedFileUnused(item.fileName))) {
                                        // File disappeared; no longer pinned
                                        audioCacheService.setItemFlag(fileName, false);
                                        changed = true;
                                    }

                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileUnused(item.fileName)) {
                                        audioCacheService.setItemFlag(fileName, true);

                                    } else {
                                        // File was removed; set it to not downloaded
                                        audioCacheService.setItemStatus(fileName, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                state = item.state;

                                // Queued rows are downloaded only with auto-download enabled, and
                                // only if the item is downloadable and not a live stream.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {

                                    if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                        audioCacheService.download(audioItem.uri);
                                    }

                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (samePlaylist == false || sameTrack == false)) {

                                    audioCacheService.setItemStatus(fileName, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The track the service is on gets STREAMING or PLAYING while playing,
                            // or PAUSED while paused. When it is stopped, continue leaves its
                            // status as set above.
                            if (samePlaylist && sameTrack) {

                                if (audioService.isPlaying()) {

                                    if (audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }

                                } else {

                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    state = CacheItem.CacheState.PAUSED;
                                }

                                audioCacheService.setItemStatus(fileName, state);
                                changed = true;
                            }
                        }
                    }

                } else {

                    String fileName;
                    CacheItem cacheItem;
                    AudioItem audioItem;
                    boolean exists;

                    int count = playlist.size();

                    for (int index = 0; (index < count) && (isCancelled() == false); index++) {

                        audioItem = playlist.getItem(index);

                        if (audioItem != null) {

                            fileName = audioItem.uri;

                            if (audioCacheService.isDownloaded(fileName)) {

                                cacheItem = audioCacheService.getItem(fileName);

                                exists = cacheEnabled && activity.isCachedFileUnused(cacheItem.fileName);

                                if (cacheItem.pinned) {
                                    if (exists) {
                                        // A flagged entry whose file still exists needs no change,
                                        // and continue skips the changed flag.
                                        continue;
                                    }
                                    // File disappeared; no longer pinned
                                    audioCacheService.setItemFlag(fileName, false);

                                } else {

                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        // Unflagged entries in any state other than DOWNLOADED are
                                        // left as they are.
                                        continue;
                                    }

                                    if (exists) {
                                        audioCacheService.setItemFlag(fileName, true);

                                    } else {
                                        // File was removed; set it to not downloaded
                                        audioCacheService.setItemStatus(fileName, CacheItem.CacheState.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        /**
         * Redraws the rows only when the background pass changed a cache entry and the task was
         * not cancelled.
         */
        @Override
        protected void onPostExecute(Object result) {

            Boolean changed = (Boolean) result;

            if (isCancelled() == false && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
