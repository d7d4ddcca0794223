/*
 * Runs a radio playlist screen: a RecyclerView of tracks, play/pause/stop controls, and context
 * actions for track info, sharing, caching and setting system sounds. The playlist comes from a
 * PlaylistManager service as a local broadcast (PLAYLIST_LOADED or PLAYLIST_EXPANDED), or is built
 * directly from resource arrays. It is stored in the playlist field, reconciled with the bound
 * AudioService's own playlist, then drawn by refreshList, which also starts a CacheSyncTask
 * against the bound AudioCacheService. Playback state returns through AudioServiceReceiver
 * broadcasts and a once-a-second progressUpdater that drive the title, the time text and the
 * buttons. Services and receivers are bound in onStart and released in onStop, so audioService and
 * audioCacheService may be null at any time and are checked at each use. Permission flows carry
 * their request across dialogs and activity results in pendingType and pendingTrackIndex.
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
 * The activity is its own click listener for the control buttons and receives the adapter's
 * row-click and context-menu callbacks, so one instance owns all UI state for the list and the
 * controls.
 */
public class Shoutcastradio_1608837736_ef9f7ab041 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    private static boolean initialState = true;
    /**
     * Shared by every instance of the class; checkAccess asks it about this activity with the key
     * "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

    /**
     * Managed dialog ids used with showDialog, onCreateDialog and onPrepareDialog. Showing
     * DIALOG_PROGRESS is what starts a track-info lookup, because onPrepareDialog launches the
     * task for trackInfoItem.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    // Request code used when returning from the "modify system settings" screen.
    private static final int WRITE_SETTINGS_REQUEST = 50;

    /**
     * Both pending fields hold -1 when no set-sound request is in flight; onActivityResult resumes
     * a request only when neither is -1.
     */
    private static final int PENDING_TYPE_NONE = -1;
    private static final int PENDING_TRACK_INDEX_NONE = -1;

    /**
     * These three values are used as the sound type, as the permission request code passed to
     * requestPermissions, and as the switch keys in onRequestPermissionsResult, so a permission
     * result maps straight back to the sound to set.
     */
    private final static int SET_SOUND_RINGTONE = 1;
    private static final int SET_SOUND_NOTIFICATION = 2;
    private static final int SET_SOUND_ALARM = 3;

    /**
     * Same file name is sent with the save, load and expand requests, so all three read or write
     * one stored playlist for this screen.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608837736_ef9f7ab041_playlist.json";
    private static final String TEXT_PLAIN = "text/plain";
    /**
     * Keys in the activity's own preferences from getPreferences(MODE_PRIVATE), separate from the
     * shared audio preferences file that holds shuffle and repeat modes.
     */
    private final static String PLAYLIST_INDEX_PREF_NAME = "listIndex";
    private final static String PLAYLIST_STATE_PREF_NAME = "playerState";
    private final static String PLAYLIST_TRACK_PREF_NAME = "currentTrack";

    /**
     * Set by applyColors from the primary color and applied to the music_controls layout.
     */
    private int backgroundColor;
    /**
     * Last text passed to setTrackTitle. Saved in instance state, and compared with the no_track
     * string when deciding whether a stopped player should blank the title.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Becomes true from bindService's return value in onStart, before the connection callback
     * arrives, so onStop unbinds even when the service never connected.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one sync runs; syncCache cancels the old task before starting a new one, and onStop
     * cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * The trackInfo fields are the contents of the track-info dialog. They are filled by the
     * lookup callbacks, read by onPrepareDialog, and saved in onSaveInstanceState so the dialog
     * can be rebuilt after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means a lookup is pending. It is saved as
     * "GettingTrackInfo" so a recreated activity shows the progress dialog again and restarts the
     * lookup.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last stream whose status page failed with code -1 or -3; isNewBadHtml compares
     * against it so that stream is not queried again. Volatile makes the write in the listener
     * visible to later reads on any thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need expanding by PlaylistManager. It decides whether
     * onCreate loads asynchronously, whether onStop saves, and whether onRestart reloads or
     * re-expands.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, the first track is played once both a playlist and the service are available;
     * onServiceConnected or refreshList resets it to false after use.
     */
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Records a startRefreshing call made before the options menu existed; onCreateOptionsMenu
     * replays it by expanding the refresh item's action view.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept; when false, onCreateOptionsMenu removes it and
     * refreshItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be on screen; the dialog's OK button and cancel
     * listener clear it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ThemeHelper, and it is
     * used to look up the app name for share text.
     */
    int themeId = -1;
    private int pendingType = PENDING_TYPE_NONE;
    private int pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * bindRequested is set when bindService is called and serviceBound when the connection
     * arrives. onStop unbinds when either is true, because a requested bind must be released even
     * if it never connected.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean showRingtoneItem = false;
    private boolean showNotificationItem = false;
    private boolean showAlarmItem = false;
    private boolean showShareItem = true;
    private boolean showShareOption = true;
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; task
     * callbacks use it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. It is consumed
     * once, by onServiceConnected or refreshList, whichever finds both a playlist and the service
     * first.
     */
    private int autoPlayTrack = -1;

    /**
     * Runs when the AudioService bind completes: caches the service, refreshes the controls,
     * reconciles the two playlists and then handles any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder is cast to ServiceBinder and its serviceRef read; the service reference
            // can come back null, which is why later steps test audioService again.
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            updateControls();
            // When the service is paused on this screen's playlist the blinking time display is
            // stopped so the paused time stays shown.
            if ((audioService != null) && isPlayingCurrentPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinkTimer != null) {
                    blinkTimer.stop();
                }
            }
            if ((playlist != null) && (audioService != null)) {
                Playlist remotePlaylist = audioService.getPlaylist();
                if ((remotePlaylist != null) && (remotePlaylist.size() != 0)) {
                    // When the service already holds a matching non-empty playlist, that instance
                    // is adopted so both sides share one object and its current index and state; a
                    // non-matching playlist is left with the service so its playback is not
                    // replaced.
                    if (playlist.matches(remotePlaylist)) {
                        playlist = remotePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(remotePlaylist);
                        }
                    }
                }
                else {
                    // The service has no playlist yet, so hand it ours.
                    audioService.setPlaylist(playlist);
                    // These two settings are applied each time the service is handed this screen's
                    // playlist.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Auto-play starts a track only if the service is stopped, or paused on another
                // playlist. Example: paused on this same playlist gives samePlaylist true, so
                // nothing plays, but autoPlayTrack is still cleared and the return skips the
                // autoPlayFirst step.
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }
                // Plays track 0 when no specific track was asked for.
                if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        } // onServiceConnected()

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Runs when the AudioCacheService bind completes: it points the service at its data file,
     * folds in the old per-screen cache file, then syncs the list.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;
            // The switch comes first, then the file named after this screen is merged and deleted;
            // syncCache runs last because CacheSyncTask reads audioCacheService, which is only set
            // above.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837736_ef9f7ab041_cache.dat");
            syncCache();
        } // onServiceConnected()

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clears the session along with the bound flag so a lost service is not used through
            // either field.
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Each tick applies the current flag and then flips it, so the time text alternates. Example:
     * flag false hides the text and sets true; the next tick shows it and sets false.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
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
     * Updates the time text, and the seek bar when present, from the service position, and
     * reschedules itself after 1000 ms only while the service is playing, so the loop ends by
     * itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            String time;
            int currentPosition;
            if (audioService != null) {
                if (seekBar != null) {
                    currentPosition = audioService.getPosition();
                    // A position of -1 means none is known, so the time text falls back to "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        time = TimeFormatter.format(currentPosition);
                    }
                    else {
                        seekBar.setProgress(currentPosition);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        time = TimeFormatter.format(currentPosition);
                    }
                    else {
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Refreshes the title, time and play/pause buttons, but only when the service is playing this
     * screen's playlist; otherwise the controls keep whatever they last showed.
     */
    private void updateControls() {
        if ((audioService != null) && isPlayingCurrentPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is set only while trackTitleView is unresolved; playTrack and onStop
                // null that field, which makes the next call here rewrite the title.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                setCurrentTime(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");
                if (audioService.isPlaying() && (currentTimeView != null)) {
                    // Removing pending callbacks before posting keeps a single progressUpdater
                    // loop; without it each call would add another loop and the updates would
                    // multiply.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist object is handed to PlaylistManager through its static setLoadedPlaylist rather
     * than through intent extras; the SAVE action then writes it under PLAYLIST_FILENAME and
     * answers with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent plIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.class);
        plIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.setLoadedPlaylist(playlist);
        startService(plIntent);
    } // savePlaylist()

    /**
     * Builds the share text for one item. Example: title "Song", no album, artist "Band", year
     * "1999" gives "Song (Band, 1999)"; album "LP" with year only gives "Song (LP, 1999)"; year
     * alone gives "Song (1999)". Remote items then get a space and their URI appended.
     */
    private String describeTrack(AudioItem item) {
        String ret = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean gotAlbum = (album != null) && (album.length() > 0);
                boolean gotArtist = (artist != null) && (artist.length() > 0);
                boolean gotYear = (year != null) && (year.length() > 0);
                // The parenthesised part is added only when at least one of album, artist or year
                // is non-empty, so a bare title stays unchanged.
                if (gotAlbum || gotArtist || gotYear) {
                    String meta = title + " (";
                    if (gotAlbum) {
                        meta += album;
                        if (gotArtist) {
                            meta += ", " + artist;
                        }
                        if (gotYear) {
                            meta += ", " + year;
                        }
                    }
                    else if (!gotArtist) {
                        if (gotYear) {
                            meta += year;
                        }
                    }
                    else {
                        meta += artist;
                        if (gotYear) {
                            meta += ", " + year;
                        }
                    }
                    title = meta + ")";
                }
                if (item.isRemote()) {
                    ret = (title.length() > 0 ? title + " " : title) + item.uri;
                }
                else {
                    ret = title;
                }
            }
            else if ((item.uri != null) && (item.uri.length() > 0)) {
                ret = item.uri;
            }
        }
        // A non-empty result is wrapped in the listening_to string; an empty ret is returned as is.
        return ret.length() > 0 ? getString(com.solromex.bible.louis.segond1910.R.string.listening_to, ret) : "";
    }

    /**
     * Asks PlaylistManager to load the saved playlist if it is no older than ageMillisecs. The
     * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes
     * PlaylistManagerReceiver call expandPlaylist.
     */
    private void requestPlaylistLoad(long ageMillisecs) {
        Intent plIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.class);
        plIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        plIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillisecs);
        startService(plIntent);
    } // requestPlaylistLoad()

    /**
     * Finishes a live-stream lookup: it clears the task and item fields at once so a later
     * onSaveInstanceState does not store the lookup as still pending, then on the handler thread
     * swaps the progress dialog for the info dialog.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing rather than dismissing makes the next showDialog(DIALOG_PROGRESS)
                    // go through onCreateDialog again.
                    removeDialog(DIALOG_PROGRESS);
                    setShoutcastTrackInfo(item, info);
                    // Scroll resets to the top for freshly fetched info; only a restored dialog
                    // uses a saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    } // showTrackInfo()

    /**
     * Sets the shuffle mode on both this screen's playlist and the service's playlist, since they
     * can be separate objects, and stores it under "PLAYLIST_MODE" in the shared audio
     * preferences. Menu paths pass a null message, so no toast appears.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String statusMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the new mode is on disk before this returns.
                editor.commit();
            }
        }
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    } // setShuffleMode()

    /**
     * Same pattern as setShuffleMode for repeat, except the service is told through setRepeatMode
     * instead of a field on its playlist; stored under "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String statusMessage) {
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
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    } // setRepeatMode()

    /**
     * Fills the dialog fields for a live stream. ShoutcastInfo.empty() is compared by reference,
     * so only that exact instance counts as no data. A non-empty song title is added after a blank
     * line below the item title, and the status line reads online when info.status is non-zero.
     */
    private void setShoutcastTrackInfo(AudioItem item, ShoutcastInfo info) {
        String metadata;
        if ((info != null) && (info != ShoutcastInfo.empty())) {
            String lineBreak = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineBreak + lineBreak + info.getSongTitle() : item.title;
            metadata = getString(info.status != 0
                    ? com.solromex.bible.louis.segond1910.R.string.metadata_status_online
                    : com.solromex.bible.louis.segond1910.R.string.metadata_status_offline) + lineBreak
                    + getString(com.solromex.bible.louis.segond1910.R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners) + lineBreak
                    + getString(com.solromex.bible.louis.segond1910.R.string.metadata_peak_listeners,
                    info.peakListeners) + lineBreak
                    + getString(com.solromex.bible.louis.segond1910.R.string.metadata_max_listeners,
                    info.maxListeners) + lineBreak
                    + getString(com.solromex.bible.louis.segond1910.R.string.metadata_bitrate,
                    info.bitrate);
        }
        else {
            trackInfoTitle = item.title;
            metadata = "";
        }
        trackInfoShoutcast = metadata;
        // Artist, album and year are blanked so onPrepareDialog hides those three sections for
        // streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one click listener, which tells them apart by the button id it receives;
     * dismissing with back or outside the dialog goes to the cancel listener instead.
     */
    private void showAlert(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    } // showAlert()

    /**
     * Shows exactly one of play and pause. isPlaying is combined with isPlayingCurrentPlaylist, so
     * playback of another playlist still shows the play button here. Both buttons are looked up
     * lazily and kept.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    } // updatePlayButtons()

    /**
     * True when the URI differs from the last one flagged bad; a null URI gives false, so such an
     * item is never queried.
     */
    private boolean isNewBadHtml(String uri) {
        return (uri != null) && !uri.equals(lastBadHtml);
    }

    /**
     * Requests the storage permission if it hasn't been granted, otherwise sets the sound right away.
     */
    private void requestStoragePermission(int type, int trackIndex) {
        // The request is stored before any dialog or system prompt, because the rationale dialog's
        // click and onRequestPermissionsResult run later and read these fields instead of the
        // arguments.
        pendingType = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The explanation dialog appears only when the platform reports it should; its OK
            // button then issues the permission request using the stored type as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608837736_ef9f7ab041.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;

                            default:
                                pendingType = PENDING_TYPE_NONE;
                                pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
                                break;
                        }
                    } // onClick
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingType = PENDING_TYPE_NONE;
                        pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
                    } // onCancel()
                };

                String message = getString(com.solromex.bible.louis.segond1910.R.string.file_save_permission_request);
                showAlert(message, clickListener, cancelListener);
                return;
            }
            // The type doubles as the request code so onRequestPermissionsResult knows which sound
            // to set once the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            return;
        }
        // Permission already granted: the sound is set at once and the pending request cleared; an
        // unknown type does nothing but is still cleared.
        switch (type) {
            case SET_SOUND_RINGTONE:
                setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case SET_SOUND_NOTIFICATION:
                setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case SET_SOUND_ALARM:
                setSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        pendingType = PENDING_TYPE_NONE;
        pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
    } // requestStoragePermission()

    /**
     * Hands a newly loaded playlist to the service while keeping the service's place in it. If the
     * service holds no playlist, the new one is set directly; if the service holds a playlist that
     * differs from both this screen's and the new one, the method returns and the service keeps
     * its own.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Fix the track index.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that fails isValidIndex, including -1, leaves the new playlist's
                    // own current index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the service state keeps the list's play and pause markers right after
                // the swap.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    } // syncPlaylist()

    /**
     * One Toast is reused, so a new message replaces the visible text instead of queueing behind
     * it; empty or null text shows nothing.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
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
     * -1 asks for the primary color of the toolbar theme; if that theme attribute is missing,
     * primaryColor keeps its previous value. The accent color is derived from the same theme, but
     * only primaryColor tints the play, pause and stop icons (SRC_IN) and colors the title and
     * time text.
     */
    private void applyTheme(int color) {
        if (color == -1) {
            int themeAttr = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
            if (themeAttr != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
                primaryColor = color;
            }
        }
        else {
            primaryColor = color;
        }
        accentColor = primaryColor;
        int accentThemeId = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
        if (accentThemeId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, accentThemeId), primaryColor);
        }
        ImageView view = (ImageView) findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        view = (ImageView) findViewById(com.solromex.bible.louis.segond1910.R.id.stop);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    } // applyTheme()

    /**
     * Explains, then on OK opens the system screen that lets this package modify settings. The
     * answer arrives in onActivityResult under WRITE_SETTINGS_REQUEST, which continues to
     * requestStoragePermission with the stored type and index; any other button or a cancel clears
     * them.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                    }
                    break;

                    default:
                        pendingType = PENDING_TYPE_NONE;
                        pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
                        break;
                }
            } // onClick()
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingType = PENDING_TYPE_NONE;
                pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
            } // onCancel()
        };

        String message = getString(com.solromex.bible.louis.segond1910.R.string.write_settings_permission_request);
        showAlert(message, clickListener, cancelListener);
    } // requestWriteSettingsPermission()

    /**
     * Looks the view up lazily and keeps it; a layout without time_current just drops the text.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    } // setCurrentTime()

    /**
     * Sets the current index locally, reads the item from the adapter, and when both the item and
     * the service exist, hands the service the playlist and sends a play intent with the track
     * index. startService keeps playback running independently of the binding. recyclerView must
     * already be set by onCreate.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Nulling the cached title view lets the next updateControls write the new track's
            // title.
            trackTitleView = null;
            // When not yet bound, the bind is requested and the method returns; onServiceConnected
            // then calls updateControls, so it is not called twice.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index and a non-null
     * item, not a live stream, and for ringtones a phone radio. Each failure shows its own long
     * toast; otherwise SetRingtoneService gets the item, the playlist folder and the ringtone
     * type.
     */
    private void setSound(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        String message = getString(com.solromex.bible.louis.segond1910.R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        String message = getString(com.solromex.bible.louis.segond1910.R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * statusText is updated even when the view cannot be found, so the saved instance state still
     * carries the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings for the toasts; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int typeId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeId = com.solromex.bible.louis.segond1910.R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeId = com.solromex.bible.louis.segond1910.R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                typeId = com.solromex.bible.louis.segond1910.R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(typeId);
    }

    /**
     * Lowercases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    } // getEventName()

    /**
     * Builds an empty playlist shell with this screen's name and modes and passes it through
     * setLoadedPlaylist, while the intent carries the ids of the four resource arrays the manager
     * expands. With SAVE_AFTER_EXPANDING the result is also written to PLAYLIST_FILENAME. The
     * refresh indicator then runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608837736_ef9f7ab041/radio_playlist_129";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshing();
    } // expandPlaylist()

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // cancel(true) makes isCancelled true; the running task checks it before each item,
            // and onPostExecute skips the redraw.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The task reads the playlist and both services through this reference from its background
        // thread.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Creates the adapter on first use, otherwise swaps in the current playlist; then restores the
     * scroll, syncs cache states and handles any pending auto-play. It does nothing without a
     * RecyclerView.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    com.solromex.bible.louis.segond1910.R.layout.audio_list_row_shoutcastradio_1608837736_ef9f7ab041));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();
        syncCache();
        if ((playlist != null) && (audioService != null)) {
            // Auto-play only starts a track when the service is stopped, or is paused on a
            // different playlist, so an active playback is not interrupted. autoPlayTrack is
            // cleared either way.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Same rule as in onServiceConnected. Example: service stopped gives
                // playTrack(autoPlayTrack); paused on this very playlist leaves it alone.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else {
                if (!autoPlayFirst) {
                    // Nothing pending: the method ends here.
                    return;
                }
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    } // refreshList()

    /**
     * A fixed preferences file name, so repeat and shuffle modes live apart from each activity's
     * own getPreferences file.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode ret = null;
        if (ret == null) {
            if (playlist != null) {
                ret = playlist.shuffleMode;
            }
            else if (audioService != null) {
                ret = audioService.getShuffleMode();
            }
            else {
                ret = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return ret;
    } // getShuffleMode()

    private void restoreListIndex() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // The saved first visible row, default 0, so a first run scrolls to the top.
            int index = preferences.getInt(PLAYLIST_INDEX_PREF_NAME, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    } // restoreListIndex()

    private void saveListIndex() {
        if (layoutManager == null) {
            return;
        }
        // Saves the first fully visible row; NO_POSITION, as with an empty list or no fully
        // visible row, becomes 0. The playlist's playback state name and current index are stored
        // beside it.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(PLAYLIST_INDEX_PREF_NAME, index);
                if (playlist != null) {
                    editor.putString(PLAYLIST_STATE_PREF_NAME, playlist.playbackState.name());
                    editor.putInt(PLAYLIST_TRACK_PREF_NAME, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    } // saveListIndex()

    /**
     * False when either side is null; otherwise true only when the service's playlist matches this
     * screen's.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 (M) there is no runtime grant for writing settings, so true is returned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    } // canWriteSettings()

    /**
     * A missing TelephonyManager counts as having telephony; only a manager reporting
     * PHONE_TYPE_NONE disables the ringtone paths.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    } // hasTelephony()

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu already exists; otherwise the flag
     * defers it to onCreateOptionsMenu.
     */
    private void startRefreshing() {
        boolean pending;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        }
        else {
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Collapses the action view if there is one and clears any deferred start.
     */
    private void stopRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608837736_ef9f7ab041_activity_title);
    }

    /**
     * A primary color of -1 leaves the control bar background unchanged. The accentColor argument
     * is what applyTheme receives, so it becomes the control tint, and -1 there means taking the
     * color from the toolbar theme.
     */
    @Override
    protected final void applyColors(int primaryColor, int accentColor) {
        if (primaryColor != -1) {
            backgroundColor = primaryColor;
            LinearLayout layout = (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(backgroundColor);
            }
        }
        applyTheme(accentColor);
    }

    /**
     * Each entry's item id is the row position and its group id is the action, which lets
     * onContextItemSelected recover both. Group 6 (track info) appears only for a non-null item,
     * and group 1 (ringtone) only when the device has telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int itemPosition) {
        if ((playlist == null) || !playlist.isValidIndex(itemPosition)) {
            return;
        }
        AudioItem currentItem = playlist.getItem(itemPosition);
        if (currentItem != null) {
            menu.setHeaderTitle(currentItem.title);
            menu.add(6, itemPosition, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(com.solromex.bible.louis.segond1910.R.string.audio_context_menu_title);
        }
        if (showRingtoneItem && hasTelephony()) {
            menu.add(1, itemPosition, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_ringtone);
        }
        if (showNotificationItem) {
            menu.add(2, itemPosition, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmItem) {
            menu.add(3, itemPosition, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_alarm_sound);
        }
        if (showShareItem) {
            menu.add(4, itemPosition, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_share);
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(com.solromex.bible.louis.segond1910.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608837736_ef9f7ab041_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    } // checkAccess()

    @Override
    protected final void setContentLayout() {
        setContentView(com.solromex.bible.louis.segond1910.R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout));
    }

    /**
     * Runs after the write-settings screen. If the grant is now present and a request is pending,
     * it continues to the storage permission step; if not granted, the request is dropped. The
     * superclass always sees the result too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                if ((pendingType != PENDING_TYPE_NONE) && (pendingTrackIndex != PENDING_TRACK_INDEX_NONE)) {
                    requestStoragePermission(pendingType, pendingTrackIndex);
                }
            }
            else {
                pendingType = PENDING_TYPE_NONE;
                pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    } // onActivityResult()

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control and indicator buttons by view id. Prev and next go to the service
     * when it plays this screen's playlist; otherwise they only move the local current index and
     * redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play hands the service this screen's playlist and restarts at its current index, 0 when
        // there is none.
        if (id == com.solromex.bible.louis.segond1910.R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                startService(serviceIntent);
                getEventName();
                getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608837736_ef9f7ab041_activity_title);
            }
        }
        else if (id == com.solromex.bible.louis.segond1910.R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == com.solromex.bible.louis.segond1910.R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == com.solromex.bible.louis.segond1910.R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == com.solromex.bible.louis.segond1910.R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
            // switches to SEQUENTIAL.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_off));
            }
        }
        else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF when
            // there is no playlist.
            Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.solromex.bible.louis.segond1910.R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.solromex.bible.louis.segond1910.R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(com.solromex.bible.louis.segond1910.R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    } // onClick()

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateTrackContextMenu; -1 marks an entry
        // that is not tied to a row and goes to the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        AudioItem currentItem;
        Intent intent;
        int itemGroup = item.getGroupId();
        switch (itemGroup) {
            case 1:
                // Setting a system sound needs write-settings first; only once that is granted
                // does the storage permission step run.
                if (showRingtoneItem) {
                    if (canWriteSettings()) {
                        requestStoragePermission(SET_SOUND_RINGTONE, position);
                        break;
                    }
                    requestWriteSettingsPermission(SET_SOUND_RINGTONE, position);
                }
                break;

            case 2:
                if (showNotificationItem) {
                    if (canWriteSettings()) {
                        requestStoragePermission(SET_SOUND_NOTIFICATION, position);
                        break;
                    }
                    requestWriteSettingsPermission(SET_SOUND_NOTIFICATION, position);
                }
                break;

            case 3:
                if (showAlarmItem) {
                    if (canWriteSettings()) {
                        requestStoragePermission(SET_SOUND_ALARM, position);
                        break;
                    }
                    requestWriteSettingsPermission(SET_SOUND_ALARM, position);
                }
                break;

            // Shares describeTrack's text, or "listening to" with the app name when the item gives
            // no text.
            case 4:
                if (showShareItem) {
                    intent = null;
                    if (playlist != null) {
                        currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            String meta = describeTrack(currentItem);
                            if (meta.length() == 0) {
                                meta = getString(com.solromex.bible.louis.segond1910.R.string.listening_to,
                                        ThemeHelper.getAppName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType(TEXT_PLAIN);
                            intent.putExtra(Intent.EXTRA_TEXT, meta);
                        }
                        else {
                            Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Stores the item and shows the progress dialog; onPrepareDialog picks up
            // trackInfoItem and starts the lookup.
            case 6:
                if (playlist != null) {
                    currentItem = playlist.getItem(position);
                    if (currentItem != null) {
                        trackInfoItem = currentItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;

            // Queues a download that starts playback when done. The play intent carries the index,
            // playlist id, manager prefix, optional title and a PendingIntent for reloading the
            // playlist. Each PendingIntent gets its own RequestCodes.next() code, because
            // PendingIntents whose intents differ only in extras and share a request code are
            // treated as the same one.
            case 11:
                if (playlist != null) {
                    currentItem = playlist.getItem(position);
                    if ((currentItem != null) && currentItem.isDownloadable() && !currentItem.type.isLive()) {
                        int actionCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = currentItem.title;
                        Intent audioIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
                        audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.getPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        audioIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, actionCode, audioIntent, 0);
                        if (autoPlayIntent != null) {
                            // The bound service is used directly; without it the same request goes
                            // out as a DOWNLOAD intent to AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(currentItem.uri, false, true, autoPlayIntent);
                            }
                            else {
                                intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", currentItem.uri);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(intent);
                            }
                            getEventName();
                            getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608837736_ef9f7ab041_activity_title);
                        }
                        else {
                            Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Plain download without auto-play, for downloadable items that are not live streams.
            case 12:
                if (playlist != null) {
                    currentItem = playlist.getItem(position);
                    if ((currentItem != null) && currentItem.isDownloadable() && !currentItem.type.isLive()) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", currentItem.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else {
                            audioCacheService.download(currentItem.uri);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; without it the entry does nothing.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    currentItem = playlist.getItem(position);
                    if (currentItem != null) {
                        audioCacheService.cancelDownload(currentItem.uri);
                    }
                }
                break;

            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608837736_ef9f7ab041_activity_title);
                break;

            // Pause, and stop below, act only when the service plays this screen's playlist and
            // canPlay accepts the position.
            case 16:
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Resets the saved position to 0. When the service plays this playlist and the
            // position is playable, the service position is reset too; otherwise only the cache
            // record changes, and only if the cache service is bound. The list is redrawn whenever
            // something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean playlistChanged = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        playlistChanged = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        playlistChanged = true;
                    }
                    if (playlistChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes through the bound service if present, else through a DELETE intent.
            case 19:
                if (playlist != null) {
                    currentItem = playlist.getItem(position);
                    if (currentItem != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", currentItem.uri);
                            startService(intent);
                        }
                        else {
                            audioCacheService.deleteCachedFile(currentItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports true, even when a flag or a null check made it do nothing.
        return true;
    } // onContextItemSelected()

    /**
     * Builds the screen: controls first, then the list, then saved state, then the playlist
     * source, and finally theming once the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608837736_ef9f7ab041_activity_title);
        ViewStub stub = (ViewStub) findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
        if (stub != null) {
            // The radio control layout goes into the stub; with an inflated id of NO_ID the
            // inflated root keeps the id from its own layout.
            stub.setLayoutResource(com.solromex.bible.louis.segond1910.R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The layout must contain R.id.recycler; later code calls recyclerView without a null
        // check.
        recyclerView = (RecyclerView) findViewById(com.solromex.bible.louis.segond1910.R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        // update ends true when the info dialog was showing or a lookup was pending, and then the
        // load below asks for a fresh playlist instead of a saved one.
        boolean update;
        if (savedInstanceState != null) {
            update = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = update;
            // These key strings must match those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                update = true;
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
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            update = false;
        }

        Intent intent = getIntent();
        // The auto-play request is read only on a fresh launch, so a recreated activity does not
        // start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        // If PlaylistManager is not already busy: expandable resources start an asynchronous load,
        // and fixed ones are built into a playlist here and drawn at once. If it is busy, the
        // activity waits for its broadcast and shows the refresh indicator while it expands.
        if (!Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_types,
                    com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_files);
            if (playlistIsExpandable) {
                // Makes the options menu keep the refresh item for expandable playlists.
                needRefreshAction = true;
                // A fresh start accepts a saved playlist up to a day old; otherwise force a reload.
                requestPlaylistLoad(!showingTrackInfo && !update ? 86400000L : 0L);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608837736_ef9f7ab041/radio_playlist_129";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_files,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_titles,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_descriptions,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshList();
            }
        }
        else {
            if (savedInstanceState == null) {
                // On a fresh start both flags come from the resource arrays; after recreation the
                // saved values are kept.
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_types,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608837736_ef9f7ab041_track_files);
            }
            if (Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }

        // The volume keys adjust music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout));
        // The rotation at creation time is recorded in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Runs last so the inflated play, pause, stop and text views exist to be tinted.
        applyTheme(-1);
    } // onCreate()

    /**
     * Managed dialogs are created once per id until removed. The track-info dialog's OK and cancel
     * both clear showingTrackInfo. Cancelling the progress dialog cancels the lookup and removes
     * the dialog, so the next request builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(com.solromex.bible.louis.segond1910.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case DIALOG_PROGRESS:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.solromex.bible.louis.segond1910.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    } // onCreateDialog()

    /**
     * Inflates the menu, forces share to show as an action, and keeps the refresh item only when
     * needRefreshAction is set, replaying a deferred refresh indicator. The final call goes to the
     * superclass helper with the same inflater.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.solromex.bible.louis.segond1910.R.menu.radio_list_options_menu, menu);
        if (showShareOption) {
            MenuItem shareItem = menu.findItem(com.solromex.bible.louis.segond1910.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.solromex.bible.louis.segond1910.R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(com.solromex.bible.louis.segond1910.R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(com.solromex.bible.louis.segond1910.R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshing();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(com.solromex.bible.louis.segond1910.R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    } // onCreateOptionsMenu()

    /**
     * Cancels any lookup and stops the blink timer so no callback runs against a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * Returns true for handled items, and otherwise defers to the superclass; the shuffle entries
     * change the mode but still return false, so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean recognized;
        switch (item.getItemId()) {
            case com.solromex.bible.louis.segond1910.R.id.goto_current_track:
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.no_current_track, Toast.LENGTH_LONG).show();
                recognized = true;
                break;

            case com.solromex.bible.louis.segond1910.R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when PLAYLIST_EXPANDED arrives.
                saveListIndex();
                expandPlaylist();
                getEventName();
                getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608837736_ef9f7ab041_activity_title);
                recognized = true;
                break;

            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_all:
                recognized = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    recognized = true;
                }
                break;

            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_off:
                recognized = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    recognized = true;
                }
                break;

            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_single:
                recognized = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    recognized = true;
                }
                break;

            case com.solromex.bible.louis.segond1910.R.id.share:
            {
                String meta = "";
                // Share prefers the service's now-playing text (unless it is the no_track string)
                // plus the URI of a remote item; without a service track it describes the
                // playlist's current item, and with no text at all it names the app.
                if ((audioService != null) && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0)
                            && !title.equals(getString(com.solromex.bible.louis.segond1910.R.string.no_track))) {
                        meta = getString(com.solromex.bible.louis.segond1910.R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isRemote()) {
                        if (meta.length() > 0) {
                            meta += " ";
                        }
                        meta += currentItem.uri;
                    }
                }
                else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    meta = describeTrack(playlist.getCurrentItem());
                }
                String text = meta.length() == 0
                        ? getString(com.solromex.bible.louis.segond1910.R.string.listening_to, ThemeHelper.getAppName(this, themeId))
                        : meta;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(TEXT_PLAIN);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                recognized = true;
            }
            break;

            case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                recognized = false;
                break;

            case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                recognized = false;
                break;

            case com.solromex.bible.louis.segond1910.R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                recognized = true;
                break;

            default:
                recognized = false;
                break;
        } // switch
        return recognized || super.onOptionsItemSelected(item);
    } // onOptionsItemSelected()

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the scroll row and playback state even if the process is killed
        // afterwards.
        saveListIndex();
        retainingInstance = false;
    } // onPause()

    /**
     * Called each time a managed dialog is shown, including re-shows after recreation. For track
     * info it fills the title and toggles each section's heading, divider and text together by
     * emptiness. For progress it starts the lookup for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.title_text);
                if (textView != null) {
                    // An empty or null title falls back to the track_has_no_title string.
                    textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle
                            : getString(com.solromex.bible.louis.segond1910.R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_heading);
                View verticalLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_heading);
                verticalLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_heading);
                verticalLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_heading);
                verticalLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_heading);
                verticalLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (verticalLine != null) {
                        verticalLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position once the dialog has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } // id == DIALOG_TRACK_INFO
        else if (id == DIALOG_PROGRESS) {
            // Picks the lookup by item type: live streams query the stream status unless the URI
            // was flagged bad, assets are read from the APK, and anything else is fetched by URI.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.type.isLive()) {
                    if (isNewBadHtml(item.uri)) {
                        trackInfoItem = item;
                        StreamInfoTask.ResultListener streamListener = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }

                            @Override
                            public void onError(String uri, int code) {
                                // The task follows an error with onResult(ShoutcastInfo.empty()).
                                // An unreachable server (-1) or a bad status page (-3) is not
                                // asked again.
                                if (code == -3 || code == -1) {
                                    lastBadHtml = uri;
                                }
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(streamListener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    // A stream already flagged bad skips the network and shows the dialog with no
                    // stream data.
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                trackInfoItem = item;
                TrackInfoCallback taskListener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                    if (info != null) {
                                        trackInfoTitle = info.title;
                                        trackInfoAlbum = info.album;
                                        trackInfoArtist = info.artist;
                                        trackInfoYear = info.year;
                                    }
                                    else {
                                        trackInfoTitle = item.title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                    }
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(taskListener);
                    trackInfoTask = task;
                    try {
                        String uri = item.uri;
                        String folder = (playlist != null) ? playlist.folder : null;
                        // Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null or
                        // empty folder opens "a.mp3" unchanged.
                        String path = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException ioe) {
                        // If openFd fails, the pending fields are cleared and the user gets a
                        // toast naming the URI instead of the dialog.
                        ioe.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                    String message = getString(com.solromex.bible.louis.segond1910.R.string.unable_to_get_track_info, item.uri);
                                    Toast.makeText(Shoutcastradio_1608837736_ef9f7ab041.this, message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(taskListener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // No pending item, for instance after the lookup finished before a re-show: the
            // progress dialog is removed and a toast explains the info is not loaded.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_PROGRESS);
                        String message = getString(com.solromex.bible.louis.segond1910.R.string.requested_track_info_not_loaded);
                        Toast.makeText(Shoutcastradio_1608837736_ef9f7ab041.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } // id == DIALOG_PROGRESS
    } // onPrepareDialog()

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    } // onPrepareOptionsMenu()

    /**
     * The request code equals the sound type set in requestStoragePermission, and the track comes
     * from pendingTrackIndex. The pending request is cleared in every case, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_SOUND_RINGTONE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case SET_SOUND_NOTIFICATION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case SET_SOUND_ALARM:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = PENDING_TYPE_NONE;
        pendingTrackIndex = PENDING_TRACK_INDEX_NONE;
    } // onRequestPermissionsResult()

    /**
     * Only expandable playlists are re-checked: a status of EXPANDED expands again, and SAVED
     * reloads, accepting a saved file up to a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    } // onRestart()

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the activity is being kept across a configuration change, and cleared again in
        // onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The dialog's current scroll offset is read from the live view just before saving, so a
     * restored dialog returns to where the user was.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);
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
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    } // onSaveInstanceState()

    /**
     * Binds the audio and cache services and registers three local receivers; each step is guarded
     * by its own flag or field, so a repeated onStart does not bind or register twice.
     * updateControls runs last so the controls reflect the service if it is already bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // LocalBroadcastManager delivers only broadcasts sent inside this process.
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
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateControls();
    } // onStart()

    /**
     * Undoes onStart in the same groups. The playlist is saved only when expandable and when
     * PlaylistManager is not already saving or expanding. Cached title and seek bar views are
     * dropped so they are looked up again, and the refresh indicator is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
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
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (currentTimeView != null) {
            // Stops the once-a-second progressUpdater loop while the screen is not visible.
            currentTimeView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshing();
    } // onStop()

    @Override
    protected void onUserLeaveHint() {
    } // onUserLeaveHint()

    /**
     * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService while the screen is
     * started.
     */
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
     * Handles PlaylistManager results: a loaded or expanded playlist replaces the current one, a
     * failed load triggers an expansion, and an ERROR_EXPANDING status stops the refresh
     * indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced, so it tests whether the
                // service held nothing or held the old playlist.
                boolean updateService = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
                // Loaded playlists always start with repeat OFF but keep the shuffle mode
                // currently in effect.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshList();
                    // The result is saved back at once, under the same file name.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateControls();
                    if ((audioService != null) && isPlayingCurrentPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1608837736_ef9f7ab041_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshList();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshing();
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837736_ef9f7ab041.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshing();
                            break;

                        default:
                            break;
                    }
                }
            }
        }

    } // PlaylistManagerReceiver

    /**
     * Declared beside the other receivers; this one acts on no broadcast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    } // AudioCacheServiceReceiver

    /**
     * Reflects AudioService broadcasts in the controls; broadcasts that arrive while the service
     * plays another playlist are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only update UI for music active in the current player.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String serviceState = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // Preparing and Playing show the pause button and start the blink; Stopped resets
                // the time and shows play; Paused shows play and stops the blink. The list is
                // redrawn after each state change.
                switch (AudioService.PlaybackState.valueOf(serviceState)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if ((blinkTimer != null) && (currentTimeView != null)) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(com.solromex.bible.louis.segond1910.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        if ((blinkTimer != null) && (currentTimeView != null)) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A stopped player blanks the title unless it already shows the no_track
                        // text.
                        if ((statusText != null) &&
                                !statusText.equals(getString(com.solromex.bible.louis.segond1910.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updateControls();
                        updatePlayButtons(true);
                        if ((blinkTimer != null) && (currentTimeView != null)) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        break;

                    default:
                        break;
                } // switch
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Uses the SEEK_POSITION extra, 0 when absent, for the time text and the seek bar when
            // present.
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                int newProgress;
                if (seekBar != null) {
                    newProgress = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newProgress);
                    setCurrentTime(TimeFormatter.format(newProgress));
                    return;
                }
                newProgress = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setCurrentTime(TimeFormatter.format(newProgress));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string; text arriving while the service is
                // stopped is blanked unless the title already shows no_track.
                if ((newText == null) || (newText.length() == 0)) {
                    newText = getString(com.solromex.bible.louis.segond1910.R.string.no_track);
                }
                else if ((audioService != null) &&
                        (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) &&
                        !statusText.equals(getString(com.solromex.bible.louis.segond1910.R.string.no_track))) {
                    newText = "";
                }
                setTrackTitle(newText);
                return;
            }
            // Only ERROR broadcasts change anything here: their message, when present, replaces
            // the title.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        } //onReceive()

    } // AudioServiceReceiver

    /**
     * Reconciles each playlist item's cache record with the files on disk and with the service's
     * playback, off the main thread, and returns whether anything changed so onPostExecute redraws
     * the list once.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1608837736_ef9f7ab041 activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist localPlaylist = activity.playlist;
            AudioService localService = activity.audioService;
            boolean playlistChanged = false;
            if ((localPlaylist != null) && (activity.audioCacheService != null)) {
                // With verification off, fileExists always comes out false, so pinned items lose
                // their pin and downloaded ones are reset to NONE.
                boolean canVerify = CachePreferences.isCacheEnabled();
                boolean canAutoDownload = CachePreferences.isAutoDownloadEnabled();
                String itemUri;
                CacheItem itemInfo;
                AudioItem playlistItem;
                if (localService != null) {
                    boolean isPlayingCurrentPlaylist = localPlaylist.matches(localService.getPlaylist());
                    AudioItem currentItem;
                    if (isPlayingCurrentPlaylist) {
                        currentItem = localService.getCurrentItem();
                    }
                    else {
                        // When the service plays another playlist, a placeholder item stands in
                        // for the current one.
                        currentItem = AudioItem.empty();
                    }
                    int count = localPlaylist.size();
                    for (int i = 0; (i < count) && (!isCancelled()); ++i) {
                        playlistItem = localPlaylist.getItem(i);
                        if (playlistItem != null) {
                            itemUri = playlistItem.uri;
                            boolean matchingTrack = playlistItem.isSameAs(currentItem);
                            if (activity.audioCacheService.isDownloaded(itemUri)) {
                                itemInfo = activity.audioCacheService.getItem(itemUri);
                                // A pinned entry whose file is missing is unpinned. An unpinned
                                // DOWNLOADED entry is pinned if its file exists, and otherwise
                                // reset to NONE.
                                if (itemInfo.pinned) {
                                    boolean fileExists = (canVerify && (activity.audioCacheService != null) &&
                                            (itemInfo.fileName != null) && (itemInfo.fileName.length() > 0) &&
                                            (new File(activity.audioCacheService.getFilePath(itemInfo.fileName))).exists());
                                    if (!fileExists) {
                                        activity.audioCacheService.setItemFlag(itemUri, false);
                                        playlistChanged = true;
                                    }
                                }
                                else if (itemInfo.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = (canVerify && (activity.audioCacheService != null) &&
                                            (itemInfo.fileName != null) && (itemInfo.fileName.length() > 0) &&
                                            (new File(activity.audioCacheService.getFilePath(itemInfo.fileName))).exists());
                                    if (fileExists) {
                                        activity.audioCacheService.setItemFlag(itemUri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    playlistChanged = true;
                                }
                                CacheItem.CacheState currentState = itemInfo.state;
                                // A QUEUED entry is downloaded when auto-download is on. A PLAYING
                                // or STREAMING entry that is no longer the service's current track
                                // becomes STOPPED.
                                if (canAutoDownload && (currentState == CacheItem.CacheState.QUEUED)) {
                                    if (playlistItem.isDownloadable() && !playlistItem.type.isLive()) {
                                        activity.audioCacheService.download(playlistItem.uri);
                                    }
                                }
                                else if ((currentState == CacheItem.CacheState.PLAYING) ||
                                        (currentState == CacheItem.CacheState.STREAMING)) {
                                    if (!isPlayingCurrentPlaylist || !matchingTrack) {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.STOPPED);
                                        playlistChanged = true;
                                    }
                                }
                            }
                            // The track the service is on gets STREAMING, PLAYING or PAUSED from
                            // the service; a stopped service leaves its record as it is.
                            if (isPlayingCurrentPlaylist && matchingTrack) {
                                CacheItem.CacheState newState;
                                AudioCacheService targetService;
                                if (localService.isPlaying()) {
                                    if (localService.isStreaming()) {
                                        targetService = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        targetService = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else if (localService.isPaused()) {
                                    targetService = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                else {
                                    continue;
                                }
                                targetService.setItemStatus(itemUri, newState);
                                playlistChanged = true;
                            }
                        }
                    } // for each playlist item
                }
                else { // no audio service, only check the cached files
                    // Without the audio service only the file checks run. An existing pinned file,
                    // or a state other than DOWNLOADED, skips the change flag through continue.
                    int count = localPlaylist.size();
                    for (int i = 0; (i < count) && (!isCancelled()); ++i) {
                        playlistItem = localPlaylist.getItem(i);
                        if (playlistItem != null) {
                            itemUri = playlistItem.uri;
                            if (activity.audioCacheService.isDownloaded(itemUri)) {
                                itemInfo = activity.audioCacheService.getItem(itemUri);
                                if (itemInfo.pinned) {
                                    boolean fileExists = (canVerify && (activity.audioCacheService != null) &&
                                            (itemInfo.fileName != null) && (itemInfo.fileName.length() > 0) &&
                                            (new File(activity.audioCacheService.getFilePath(itemInfo.fileName))).exists());
                                    if (fileExists) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(itemUri, false);
                                }
                                else if (itemInfo.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = (canVerify && (activity.audioCacheService != null) &&
                                            (itemInfo.fileName != null) && (itemInfo.fileName.length() > 0) &&
                                            (new File(activity.audioCacheService.getFilePath(itemInfo.fileName))).exists());
                                    if (fileExists) {
                                        activity.audioCacheService.setItemFlag(itemUri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                else {
                                    continue;
                                }
                                playlistChanged = true;
                            }
                        }
                    } // for each playlist item
                } // if has audio service or not
            }
            return playlistChanged;
        } // doInBackground()

        @Override
        protected final void onCancelled() {
        } // onCancelled()

        /**
         * Redraws only when the task was not cancelled, something changed and the list still
         * exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean playlistChanged = (Boolean) result;
            if (!isCancelled() && playlistChanged && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } // onPostExecute()

    } // CacheSyncTask

} // Shoutcastradio_1608837736_ef9f7ab041
