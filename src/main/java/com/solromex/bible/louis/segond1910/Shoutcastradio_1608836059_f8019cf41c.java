/*
 * Runs one screen that shows a playlist of radio streams and tracks, drives a bound AudioService
 * and AudioCacheService, and keeps a title line, play, pause and stop buttons and a time display
 * in step with them. The playlist is either built straight from resource arrays or loaded,
 * expanded and saved by the companion PlaylistManager service; its broadcasts install the result
 * as currentPlaylist, hand it to the audio service and refresh the list. Service callbacks and
 * local broadcasts for state, position, now-playing text and errors change the UI only while the
 * service's playlist matches currentPlaylist. A per-row context menu leads to a track-info dialog
 * filled by background tasks, to sharing, to cache downloads and to setting a track as a ringtone,
 * notification or alarm sound behind permission prompts. Service bindings and receivers are set up
 * in onStart and released in onStop, and the playlist is saved there too.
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
 * Acts as the click listener for the transport buttons and as PlaylistAdapter's row-click and
 * row-menu listener, so onCreate registers this instance on the buttons and refreshList passes it
 * to the adapter.
 */
public class Shoutcastradio_1608836059_f8019cf41c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean initialized = true;
    /**
     * Shared by every instance of the screen; checkAccess asks it about this activity with the key
     * "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

    /**
     * -1 means not resolved yet. onCreate fills it from ThemeHelper only while it is still -1.
     */
    int themeIndex = -1;
    /**
     * Background color last passed to applyColors for the controls bar; a background of -1 there
     * leaves this value and the bar unchanged.
     */
    private int controlsBackground;
    /**
     * Text last written by setTrackTitle, even when no view was found. It is saved as StatusText,
     * restored in onCreate, and compared with the no_track string to decide whether a stopped
     * player blanks the title.
     */
    private String statusText;
    /**
     * Set in the audio connection callback from the binder's service reference and cleared only in
     * onDestroy; nearly every control path checks it for null before use.
     */
    private AudioService audioService;
    private Shoutcastradio_1608836059_f8019cf41c.AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * The playlist this screen shows. It is replaced by PLAYLIST_LOADED and PLAYLIST_EXPANDED
     * broadcasts, by a directly built playlist in onCreate, or by the service's own instance when
     * that one matches.
     */
    private Playlist currentPlaylist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Menu item for the refresh action, found in onCreateOptionsMenu; null until the menu exists
     * or when the refresh action is removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the refresh item exists. onCreateOptionsMenu starts
     * the spinner once it finds the item, and the flag is saved as StartProgressWhenActionReady
     * across recreation.
     */
    private boolean refreshPending;
    /**
     * At most one sync task is kept here: syncCache cancels the previous task before starting a
     * new one, and onStop cancels it and clears the field.
     */
    private Shoutcastradio_1608836059_f8019cf41c.PlaylistSyncTask syncTask;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView timeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Shoutcastradio_1608836059_f8019cf41c.SetRingtoneReceiver ringtoneReceiver;
    /**
     * Pending sound request from the context menu: 1 ringtone, 2 notification sound, 3 alarm
     * sound, or -1 for none. It doubles as the storage permission request code and is reset to -1
     * once the request is carried out, refused or cancelled.
     */
    private int pendingRingtoneType = -1;
    /**
     * Row index of the track the pending sound request is for, or -1; it travels with
     * pendingRingtoneType through both permission steps.
     */
    private int pendingTrackIndex = -1;
    private Shoutcastradio_1608836059_f8019cf41c.PlaylistManagerReceiver playlistReceiver;
    private PlayerType playerType;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private CacheSession cacheSession;
    /**
     * Root view of the track-info dialog, inflated once in onCreateDialog(2). onPrepareDialog
     * fills it and onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    /**
     * True from showTrackInfo until the info dialog's OK button or a cancel. It decides whether
     * onPrepareDialog fills the view, whether the scroll offset is saved, and whether onCreate
     * loads the playlist with a zero max age.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. Callbacks compare it by reference with the item they were
     * started for, so clearing it, as the progress dialog's cancel does, makes late results be
     * dropped.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task, if any; cancelled by the progress dialog's cancel and by onDestroy, and
     * cleared by showTrackInfo and by each callback.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last stream whose info request gave an error code of -3 or -1 or an empty result;
     * isNewBad7Html compares against it so the same stream is not queried again. It is volatile,
     * so a write from a task callback is seen by the UI thread, and it survives recreation as
     * LastBad7Html.
     */
    volatile String lastBad7Html;
    private Toast toast;
    private int primaryColor;
    private int secondaryColor;
    private boolean audioServiceConnected;
    private boolean audioServiceBinding;
    private boolean playlistExpandable;
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * When set and the service is reachable, track 0 is played once under the same
     * stopped-or-paused-elsewhere rule as autoPlayTrack, and the flag is then cleared.
     */
    private boolean pendingAutoPlay;
    /**
     * Set true when the activity hands back a non-configuration instance and false again in
     * onPause.
     */
    private boolean retainingInstance;
    private boolean needRefreshAction;
    private boolean showShareAction;
    private boolean timeVisible;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity;
     * showTrackInfo and the info error paths post their dialog work through it.
     */
    private final Handler handler;
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int initialRotation;
    /**
     * Track index from the AutoPlayTrack intent extra on a fresh start, or -1. It is consumed
     * once, by the audio connection callback or by refreshList, and reset to -1 whether or not it
     * led to playback.
     */
    private int autoPlayTrack;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Started when the service is found paused on this playlist and stopped on Playing, Preparing
     * and Stopped, each stop making the time view visible again so it is not left hidden.
     */
    private BlinkTimer blinkTimer;
    /**
     * Self-rescheduling position updater; updatePlaybackUi removes any queued copy before posting
     * it, and onStop removes it from the time view.
     */
    private Runnable progressTicker;

    /**
     * Sets the starting field values and builds the two service connections, the blink runnable
     * and the progress ticker. No view exists yet, so each of these looks up or checks its views
     * only when it runs.
     */
    public Shoutcastradio_1608836059_f8019cf41c() {
        super();
        this.themeIndex = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        // Starting value for both tint colors; applyThemeColor replaces the primary once it
        // resolves a theme color or is given one.
        this.primaryColor = -536870913;
        this.secondaryColor = -536870913;
        this.audioServiceConnected = false;
        this.audioServiceBinding = false;
        this.playlistExpandable = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        // Sharing is the only context-menu action enabled by default; ringtone, notification and
        // alarm entries stay out of the menu while their flags are false.
        this.shareAllowed = true;
        this.showShareAction = true;
        this.timeVisible = false;
        this.handler = new Handler();
        this.initialRotation = -1;
        this.autoPlayTrack = -1;
        // Callback for the audio service binding. On connect it records the service, refreshes the
        // UI, reconciles the service's playlist with this screen's, and carries out a pending
        // autoplay request.
        this.audioConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder service) {
                // The binder is cast to ServiceBinder and its service reference read with get();
                // the later null checks on audioService allow for an empty reference.
                Shoutcastradio_1608836059_f8019cf41c.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                Shoutcastradio_1608836059_f8019cf41c.this.audioServiceConnected = true;
                Shoutcastradio_1608836059_f8019cf41c.this.updatePlaybackUi();
                // A reconnect to a player that is paused on this playlist starts the blink of the
                // time display, just as a Paused broadcast would.
                if (Shoutcastradio_1608836059_f8019cf41c.this.audioService != null && Shoutcastradio_1608836059_f8019cf41c.this.isPlayingCurrentPlaylist() && Shoutcastradio_1608836059_f8019cf41c.this.audioService.getState() == AudioService.PlaybackState.Paused && Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer != null) {
                    Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer.start();
                }
                if (Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist != null && Shoutcastradio_1608836059_f8019cf41c.this.audioService != null) {
                    final Playlist audioPlaylist = Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPlaylist();
                    // A service with no playlist, or an empty one, is given this screen's playlist
                    // with player type 3 and autoplay false, so the transport buttons act on these
                    // tracks.
                    if (audioPlaylist == null || audioPlaylist.size() == 0) {
                        Shoutcastradio_1608836059_f8019cf41c.this.audioService.setPlaylist(Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist);
                        Shoutcastradio_1608836059_f8019cf41c.this.audioService.playerType = 3;
                        Shoutcastradio_1608836059_f8019cf41c.this.audioService.setAutoPlay(false);
                    }
                    else if (Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist.matches(audioPlaylist)) {
                        Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist = audioPlaylist;
                        Shoutcastradio_1608836059_f8019cf41c.this.audioService.playerType = 3;
                        Shoutcastradio_1608836059_f8019cf41c.this.audioService.setAutoPlay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1608836059_f8019cf41c.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                    // A requested track starts only if the service is stopped, or paused on a
                    // different playlist; otherwise playback is left alone. Example: autoPlayTrack
                    // 2 while the service plays this playlist starts nothing, and the request is
                    // still cleared to -1.
                    if (Shoutcastradio_1608836059_f8019cf41c.this.autoPlayTrack >= 0) {
                        final boolean samePlaylist = Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist.matches(Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPlaylist());
                        if (Shoutcastradio_1608836059_f8019cf41c.this.audioService.isStopped() || (Shoutcastradio_1608836059_f8019cf41c.this.audioService.isPaused() && !samePlaylist)) {
                            Shoutcastradio_1608836059_f8019cf41c.this.playTrack(Shoutcastradio_1608836059_f8019cf41c.this.autoPlayTrack);
                        }
                        Shoutcastradio_1608836059_f8019cf41c.this.autoPlayTrack = -1;
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingAutoPlay = false;
                    }
                    else if (Shoutcastradio_1608836059_f8019cf41c.this.pendingAutoPlay) {
                        Shoutcastradio_1608836059_f8019cf41c.this.playTrack(0);
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingAutoPlay = false;
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(final ComponentName name) {
                // Only the flag is cleared; audioService keeps its last reference until onDestroy.
                Shoutcastradio_1608836059_f8019cf41c.this.audioServiceConnected = false;
            }
        };
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder service) {
                // Records the cache service and marks it bound, then points it at its cache file
                // and reconciles the list rows with it through syncCache.
                Shoutcastradio_1608836059_f8019cf41c.this.cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
                Shoutcastradio_1608836059_f8019cf41c.this.cacheBound = true;
                // One cache file is shared under a fixed name. The second, named after this
                // activity, is merged into it and deleted.
                Shoutcastradio_1608836059_f8019cf41c.this.cacheService.switchFile("audio_cache.dat");
                Shoutcastradio_1608836059_f8019cf41c.this.cacheService.mergeAndDeleteCache("Shoutcastradio_1608836059_f8019cf41c_cache.dat");
                Shoutcastradio_1608836059_f8019cf41c.this.syncCache();
            }

            @Override
            public final void onServiceDisconnected(final ComponentName name) {
                // With cacheBound false, onStop skips unbinding and the next onStart binds again.
                Shoutcastradio_1608836059_f8019cf41c.this.cacheBound = false;
                Shoutcastradio_1608836059_f8019cf41c.this.cacheSession = null;
            }
        };
        // Toggles the visibility of the elapsed time while playback is paused.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // Does nothing until the time view has been looked up.
                if (Shoutcastradio_1608836059_f8019cf41c.this.timeView != null) {
                    if (Shoutcastradio_1608836059_f8019cf41c.this.timeVisible) {
                        Shoutcastradio_1608836059_f8019cf41c.this.timeView.setVisibility(View.VISIBLE);
                    }
                    else {
                        Shoutcastradio_1608836059_f8019cf41c.this.timeView.setVisibility(View.INVISIBLE);
                    }
                    // The flag flips after every run, so visibility alternates; with the flag
                    // starting false the first run hides the time view, the next shows it, and so
                    // on.
                    Shoutcastradio_1608836059_f8019cf41c.this.timeVisible = !Shoutcastradio_1608836059_f8019cf41c.this.timeVisible;
                }
            }
        });
        // Reads the service position each run and writes it to the seek bar, when there is one,
        // and to the time view. It posts itself again one second later only while the service
        // reports playing, so it ends by itself on pause or stop.
        this.progressTicker = new Runnable() {
            @Override
            public final void run() {
                if (Shoutcastradio_1608836059_f8019cf41c.this.audioService != null) {
                    if (Shoutcastradio_1608836059_f8019cf41c.this.seekBar != null) {
                        final int position = Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPosition();
                        Shoutcastradio_1608836059_f8019cf41c.this.seekBar.setProgress(position);
                        // A position of -1 from the service is shown as 0:00; any other value goes
                        // through TimeFormatter.
                        if (position != -1) {
                            Shoutcastradio_1608836059_f8019cf41c.this.setTimeText(TimeFormatter.format(position));
                        }
                        else {
                            Shoutcastradio_1608836059_f8019cf41c.this.setTimeText("0:00");
                        }
                        if (Shoutcastradio_1608836059_f8019cf41c.this.audioService.isPlaying()) {
                            Shoutcastradio_1608836059_f8019cf41c.this.seekBar.postDelayed(Shoutcastradio_1608836059_f8019cf41c.this.progressTicker, 1000L);
                        }
                    }
                    else {
                        final int position = Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPosition();
                        if (position != -1) {
                            Shoutcastradio_1608836059_f8019cf41c.this.setTimeText(TimeFormatter.format(position));
                        }
                        else {
                            Shoutcastradio_1608836059_f8019cf41c.this.setTimeText("0:00");
                        }
                        if (Shoutcastradio_1608836059_f8019cf41c.this.audioService.isPlaying()) {
                            Shoutcastradio_1608836059_f8019cf41c.this.timeView.postDelayed(Shoutcastradio_1608836059_f8019cf41c.this.progressTicker, 1000L);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608836059_f8019cf41c_activity_title);
    }

    /**
     * Refreshes the title, time text, progress ticker and play/pause buttons from the service. It
     * does nothing unless the service is connected and playing from a playlist that matches
     * currentPlaylist.
     */
    private void updatePlaybackUi() {
        if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
            if (this.audioService.hasTrack()) {
                // The title is reread only after trackTitleView was cleared by playTrack or
                // onStop, because setTrackTitle caches the view again; broadcasts keep the title
                // current in between.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                // Starts the one-second progress ticker when playback is running and the time view
                // exists. A running ticker is removed first, so only one runs.
                if (this.audioService.isPlaying() && this.timeView != null) {
                    this.timeView.removeCallbacks(this.progressTicker);
                    this.timeView.postDelayed(this.progressTicker, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            // Button state follows the service's playing flag, further limited inside to this
            // playlist.
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes currentPlaylist through the manager's static setter before starting the manager
     * service with the SAVE action and this screen's JSON file name.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836059_f8019cf41c_playlist.json");
        Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.setLoadedPlaylist(this.currentPlaylist);
        this.startService(intent);
    }

    /**
     * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)". A shareable uri is appended after a space. With an empty title, only
     * the uri is used. A non-empty result is wrapped in the listening_to string, an empty one is
     * returned as "".
     */
    private String getListeningTo(final AudioItem audioItem) {
        String listeningTo = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String year = audioItem.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Only the parts present go inside the parentheses, comma-separated and in the
                // order artist, album, year. Example: title "Song", album "B", year "1999" and no
                // artist gives "Song (B, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String text = title + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text = text + year;
                    }
                    title = text + ")";
                }
                // Remote items also get their uri appended after a space, so the share text names
                // the stream; non-remote items do not.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }
                listeningTo = title;
            }
            else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                listeningTo = audioItem.uri;
            }
        }
        return listeningTo.length() > 0 ? this.getString(R.string.listening_to, listeningTo) : "";
    }

    @Override
    protected final boolean checkAccess() {
        // Access for this screen is decided by the shared checker with the key "none".
        return Shoutcastradio_1608836059_f8019cf41c.accessChecker.isAllowed(this, "none");
    }

    /**
     * Starts the manager service with the LOAD action, this screen's JSON file name and the given
     * maximum age in milliseconds. The outcome comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836059_f8019cf41c_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Final step of every successful track-info request. The task and item fields are cleared at
     * once, then the dialog data is built on the handler's thread, where the progress dialog (3)
     * is removed and the info dialog (2) shown.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1608836059_f8019cf41c.this.removeDialog(3);
                    String shoutcastText;
                    // Stream data counts only when it is neither null nor the shared empty
                    // instance; the comparison with ShoutcastInfo.empty() is by reference.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        final String lineSeparator = System.getProperty("line.separator");
                        // With a current song the title becomes the item title, a blank line and
                        // the song. Example: item "Radio X" with song "Tune" gives "Radio X", an
                        // empty line, then "Tune".
                        Shoutcastradio_1608836059_f8019cf41c.this.trackInfoTitle = ((info.getSongTitle().length() > 0) ? (item.title + lineSeparator + lineSeparator + info.getSongTitle()) : item.title);
                        // Five lines joined by the platform line separator: online or offline (a
                        // status other than 0 means online), current and unique listeners, peak,
                        // maximum and bitrate.
                        shoutcastText = Shoutcastradio_1608836059_f8019cf41c.this.getString((info.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.metadata_current_listeners, new Object[] { info.currentListeners, info.uniqueListeners }) + lineSeparator + Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.metadata_peak_listeners, new Object[] { info.peakListeners }) + lineSeparator + Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.metadata_max_listeners, new Object[] { info.maxListeners }) + lineSeparator + Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.metadata_bitrate, new Object[] { info.bitrate });
                    }
                    else {
                        Shoutcastradio_1608836059_f8019cf41c.this.trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    Shoutcastradio_1608836059_f8019cf41c.this.trackInfoShoutcast = shoutcastText;
                    // Artist, album and year come from the file's tags. Without tags (radio items,
                    // unreadable files) they are blank, so onPrepareDialog hides those sections.
                    Shoutcastradio_1608836059_f8019cf41c.this.trackInfoArtist = tags != null ? tags.artist : "";
                    Shoutcastradio_1608836059_f8019cf41c.this.trackInfoAlbum = tags != null ? tags.album : "";
                    Shoutcastradio_1608836059_f8019cf41c.this.trackInfoYear = tags != null ? tags.year : "";
                    Shoutcastradio_1608836059_f8019cf41c.this.trackInfoDescription = item.description;
                    // Fresh info starts scrolled to the top; a recreated screen takes its offset
                    // from the saved TrackInfoScrollY instead.
                    Shoutcastradio_1608836059_f8019cf41c.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608836059_f8019cf41c.this.showingTrackInfo = true;
                    Shoutcastradio_1608836059_f8019cf41c.this.showDialog(2);
                    Shoutcastradio_1608836059_f8019cf41c.this.isNewBad7Html(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's, stores its name under
     * PLAYLIST_MODE in getPrefs(), and shows the message only when it is non-empty. Menu calls
     * pass null, so they toast nothing.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String s) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        final SharedPreferences prefs;
        if ((prefs = this.getPrefs()) != null) {
            final SharedPreferences.Editor edit;
            if ((edit = prefs.edit()) != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously and returns only after the preference is stored.
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * Same steps as setShuffleMode, except the service is told through setRepeatMode and the name
     * is stored under REPEAT_MODE.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.currentPlaylist != null) {
            this.currentPlaylist.repeatMode = repeatMode;
        }
        final SharedPreferences prefs;
        if ((prefs = this.getPrefs()) != null) {
            final SharedPreferences.Editor edit;
            if ((edit = prefs.edit()) != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * The same listener serves OK and Cancel, so callers tell them apart by the which argument: -1
     * for the positive button, -2 for the negative one. A back press or outside touch reaches the
     * cancel listener instead.
     */
    private void showConfirmDialog(final String s, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Play and pause swap: pause shows only when playing is true and the service plays this
     * playlist, play shows otherwise. Example: playing true while the service plays another
     * screen's playlist still shows play.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            // Buttons are looked up lazily, so this works before onCreate has cached them and
            // after the layout changes.
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        int playVisibility;
        if (this.playButton != null) {
            if (showPause) {
                playVisibility = View.GONE;
            }
            else {
                playVisibility = View.VISIBLE;
            }
            this.playButton.setVisibility(playVisibility);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        int pauseVisibility;
        if (this.pauseButton != null) {
            if (showPause) {
                pauseVisibility = View.VISIBLE;
            }
            else {
                pauseVisibility = View.GONE;
            }
            this.pauseButton.setVisibility(pauseVisibility);
        }
    }

    /**
     * Returns true only when the uri is non-null and differs from the last failed stream,
     * including when no stream has failed yet; a null uri gives false.
     */
    private boolean isNewBad7Html(final String s) {
        if (s != null) {
            final String lastBad7Html = this.lastBad7Html;
            if (!s.equals(lastBad7Html)) {
                return lastBad7Html != s;
            }
        }
        return false;
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise the file
     * at the service's path for that name must exist on disk.
     */
    private boolean cachedFileExists(final String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0 && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track where possible.
    private void updateServicePlaylist(final Playlist playlist) {
        // Nothing happens without a bound service or a playlist. If the service has no playlist,
        // this one is handed over directly without index matching.
        if (this.audioService != null && playlist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Must run before the isEqualTo()/matches() comparisons below.
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(this.currentPlaylist)) {
                    // A service playlist that neither equals nor matches this one is left in place
                    // and nothing is handed over.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service playlist's own index is kept only while it points at the item
                    // the service is playing. Otherwise the playing item is looked up in the new
                    // playlist, first as an item and then by uri, giving -1 if neither finds it.
                    // Example: index 4 no longer on the playing item X, X at row 2 of the new
                    // playlist, gives 2.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index outside the new playlist, such as -1, leaves the new playlist's
                    // current index as it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state, so a later matches
                // check and the UI agree on play/pause.
                playlist.playbackState = this.audioService.getState();
            }
            // The service gets the playlist with player type 3 both after index matching and when
            // it had no playlist before.
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Second permission step for a sound request: records the request, then either asks for
     * storage permission or, when it is held, sets the sound at once and clears the request.
     */
    private void setAudioWithStoragePermission(final int pendingRingtoneType, final int pendingTrackIndex) {
        this.pendingRingtoneType = pendingRingtoneType;
        this.pendingTrackIndex = pendingTrackIndex;
        // checkSelfPermission returns PERMISSION_GRANTED, which is 0, when the permission is held,
        // so any other value means it must be requested.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When the platform says a rationale should be shown, the user first sees an
            // explanation dialog, and the request is made only after OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // Cancel drops the pending request.
                            case -2: {
                                Shoutcastradio_1608836059_f8019cf41c.this.pendingRingtoneType = -1;
                                Shoutcastradio_1608836059_f8019cf41c.this.pendingTrackIndex = -1;
                                break;
                            }
                            case -1: {
                                // The pending type doubles as the request code, so
                                // onRequestPermissionsResult's case 1, 2 or 3 knows which sound to
                                // set. Example: an alarm request asks with code 3.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608836059_f8019cf41c.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1608836059_f8019cf41c.this.pendingRingtoneType);
                                break;
                            }
                            // Any other button value also drops the request.
                            default: {
                                Shoutcastradio_1608836059_f8019cf41c.this.pendingRingtoneType = -1;
                                Shoutcastradio_1608836059_f8019cf41c.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Dismissing the dialog without a button drops the request too.
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingRingtoneType = -1;
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No rationale needed: the system prompt is shown directly with the pending type as
            // request code.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRingtoneType);
        }
        else {
            // Already granted: the sound is set now. Menu type 3 is passed on as 4, the value
            // getRingtoneTypeName treats as an alarm sound; 1 and 2 pass unchanged.
            switch (pendingRingtoneType) {
                case 1: {
                    this.setAudioAsRingtone(pendingTrackIndex, 1);
                    break;
                }
                case 2: {
                    this.setAudioAsRingtone(pendingTrackIndex, 2);
                    break;
                }
                case 3: {
                    this.setAudioAsRingtone(pendingTrackIndex, 4);
                    break;
                }
            }
            this.pendingRingtoneType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * First permission step for a sound request when this app may not yet write system settings:
     * records the request and explains why settings access is needed.
     */
    private void setWithWriteSettingsPermission(final int pendingRingtoneType, final int pendingTrackIndex) {
        this.pendingRingtoneType = pendingRingtoneType;
        this.pendingTrackIndex = pendingTrackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case -2: {
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingRingtoneType = -1;
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingTrackIndex = -1;
                        break;
                    }
                    case -1: {
                        // Opens the system page where the user can let this package modify system
                        // settings; the result arrives in onActivityResult under request code 50,
                        // which continues to the storage step.
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        Shoutcastradio_1608836059_f8019cf41c.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingRingtoneType = -1;
                        Shoutcastradio_1608836059_f8019cf41c.this.pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Shoutcastradio_1608836059_f8019cf41c.this.pendingRingtoneType = -1;
                Shoutcastradio_1608836059_f8019cf41c.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * A single Toast is created on first use and reused with new text for later messages; null or
     * empty text shows nothing.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Resolves the primary and secondary tint colors and applies the primary to the transport
     * icons, the title and the time text.
     */
    private void applyThemeColor(final int primaryColor) {
        // -1 asks for the toolbar theme's primary color; without a toolbar_theme attribute the
        // previous primaryColor is kept.
        if (primaryColor == -1) {
            final int themeResId;
            if ((themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme)) != 0) {
                this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        }
        else {
            this.primaryColor = primaryColor;
        }
        // The secondary color starts as the primary and, when a toolbar theme exists, is taken
        // from the theme's accent with primaryColor passed as getAccentColor's second argument.
        this.secondaryColor = this.primaryColor;
        final int themeResId;
        if ((themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme)) != 0) {
            this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), this.primaryColor);
        }
        // Icons are tinted with SRC_IN, which keeps each icon's shape and replaces its colors with
        // the primary color; views that are missing from the layout are skipped.
        final ImageView play;
        if ((play = (ImageView)this.findViewById(R.id.play)) != null) {
            play.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause;
        if ((pause = (ImageView)this.findViewById(R.id.pause)) != null) {
            pause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitleView;
        if ((trackTitleView = (TextView)this.findViewById(R.id.track_title)) != null) {
            trackTitleView.setTextColor(this.primaryColor);
        }
        final TextView timeView;
        if ((timeView = (TextView)this.findViewById(R.id.time_current)) != null) {
            timeView.setTextColor(this.primaryColor);
        }
        final ImageView stop;
        if ((stop = (ImageView)this.findViewById(R.id.stop)) != null) {
            stop.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Looks up the time view lazily and writes the text when the view exists; otherwise the text
     * is lost.
     */
    private void setTimeText(final String text) {
        if (this.timeView == null) {
            this.timeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(text);
        }
    }

    /**
     * Makes trackIndex the current row, then, when the adapter has an item there and the service
     * is bound, hands the playlist to the service and asks it to play that index.
     */
    private void playTrack(final int trackIndex) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setCurrentIndex(trackIndex);
        }
        // The adapter supplies the item only to confirm the row exists; the index sent to the
        // service is the same trackIndex.
        final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        final AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && this.audioService != null) {
            // Playlist, player type 3 and autoplay false are set on the service before the play
            // intent is sent, so TRACK_INDEX refers to rows of this playlist.
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Clearing the cached title view makes the next updatePlaybackUi reread the
            // now-playing text.
            this.trackTitleView = null;
            // When not yet connected, the service is bound with flag 1 (BIND_AUTO_CREATE) and the
            // connection callback refreshes the UI; otherwise the UI is refreshed at once.
            if (!this.audioServiceConnected) {
                this.audioServiceBinding = true;
                this.bindService(intent, this.audioConnection, 1);
            }
            else {
                this.updatePlaybackUi();
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid row, not a live
     * stream, and for ringtones a phone-capable device. Each failure shows a long toast; only when
     * all pass is SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setAudioAsRingtone(final int trackIndex, final int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
        }
        else if (this.currentPlaylist != null) {
            AudioItem item = null;
            if (this.currentPlaylist.isValidIndex(trackIndex)) {
                item = this.currentPlaylist.getItem(trackIndex);
            }
            if (item != null) {
                if (item.type.isLive()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
                }
                else if (!this.isPhoneCapable() && ringtoneType == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    // The result comes back as a RINGTONE_SET or ERROR broadcast from
                    // SetRingtoneService.
                    this.startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text still reaches
     * onSaveInstanceState.
     */
    private void setTrackTitle(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Accepts the service values 1, 2 and 4 that setAudioAsRingtone receives; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }

    /**
     * Asks the manager service to expand the playlist from this screen's resource arrays and save
     * it afterwards, seeding it with an empty expander playlist that carries the name, modes and
     * owner class, then starts the refresh spinner.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608836059_f8019cf41c_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608836059_f8019cf41c_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608836059_f8019cf41c_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608836059_f8019cf41c_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836059_f8019cf41c_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // Repeat is always OFF and shuffle comes from getPlaylistMode, matching what the receiver
        // applies after loading.
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608836059_f8019cf41c/radio_playlist_93";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = this.getClass().getName();
        // The seed playlist is published through the static setter before the service is started.
        Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.setLoadedPlaylist(playlistExpander.build());
        this.startService(intent);
        this.startRefreshProgress();
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (this.syncTask != null) {
            // cancel(true) may interrupt the running task; its loops also check isCancelled on
            // each row, and a cancelled task's onPostExecute is not called.
            this.syncTask.cancel(true);
        }
        this.syncTask = new Shoutcastradio_1608836059_f8019cf41c.PlaylistSyncTask();
        // The task reads this activity's playlist, services and views through this reference from
        // its background thread.
        this.syncTask.audioActivity = this;
        this.syncTask.execute();
    }

    /**
     * Shows currentPlaylist in the list, restores the scroll position, resyncs cache states and
     * then handles any pending autoplay.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        // The adapter is created once with this activity as click and menu listener; later calls
        // only swap its playlist.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist, R.layout.audio_list_row_shoutcastradio_1608836059_f8019cf41c));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.currentPlaylist);
            }
        }
        this.restoreListPosition();
        this.syncCache();
        if (this.currentPlaylist != null && this.audioService != null) {
            // A requested track starts only if the service is stopped, or paused on a different
            // playlist, and the request is consumed either way.
            if (this.autoPlayTrack >= 0) {
                final boolean samePlaylist = this.currentPlaylist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                // Without a track request or pending autoplay, nothing more is done.
                if (!this.pendingAutoPlay) {
                    return;
                }
                final boolean samePlaylist = this.currentPlaylist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    this.playTrack(0);
                }
            }
            // Reached only after a track or autoplay decision, so a pending autoplay is used at
            // most once.
            this.pendingAutoPlay = false;
        }
    }

    @Override
    protected final void applyColors(final int backgroundColor, final int foregroundColor) {
        if (backgroundColor != -1) {
            this.controlsBackground = backgroundColor;
            final LinearLayout controls;
            if ((controls = (LinearLayout)this.findViewById(R.id.music_controls)) != null) {
                controls.setBackgroundColor(this.controlsBackground);
            }
        }
        this.applyThemeColor(foregroundColor);
    }

    @Override
    public final String[] getActivityClassNames() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        // Fixed type tag for this screen.
        return "Radio";
    }

    /**
     * Shuffle and repeat modes are stored in this fixed preference file, apart from the
     * activity-private preferences that hold the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", 0);
    }

    /**
     * Shuffle mode comes from the screen's playlist if there is one, else from the service, else
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.currentPlaylist != null) {
                shuffleMode = this.currentPlaylist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls the list to the saved listIndex, which defaults to 0 when none was stored.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row in the activity-private preferences, with the playlist's
     * playback state name and current index when a playlist exists.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible, for example in an empty list, and is stored as 0.
            int firstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPosition == -1) {
                firstCompletelyVisibleItemPosition = 0;
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstCompletelyVisibleItemPosition);
                    if (this.currentPlaylist != null) {
                        edit.putString("playerState", this.currentPlaylist.playbackState.name());
                        edit.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Central guard for UI updates and broadcasts. It stays false until the service is connected
     * and holds a playlist that matches this activity's.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23) WRITE_SETTINGS is granted at install, so only newer versions ask
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    private boolean isPhoneCapable() {
        final TelephonyManager telephonyManager;
        // A missing TelephonyManager is treated as capable. Only PHONE_TYPE_NONE means no phone.
        return (telephonyManager = (TelephonyManager) this.getSystemService("phone")) == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Environment.MEDIA_MOUNTED is the string "mounted"; read-only, removed or missing storage all
     * fail the check.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view to show progress when the menu item exists; otherwise
     * refreshPending is set so onCreateOptionsMenu starts it later.
     */
    private void startRefreshProgress() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.refreshPending = false;
        }
        else {
            this.refreshPending = true;
        }
    }

    /**
     * Collapses the action view when it exists and always clears the pending request.
     */
    private void stopRefreshProgress() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshPending = false;
    }

    @Override
    public final void onTrackClick(final int position) {
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        eventName();
        this.getString(R.string.Shoutcastradio_1608836059_f8019cf41c_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(final ContextMenu contextMenu, final int position) {
        if (this.currentPlaylist != null && this.currentPlaylist.isValidIndex(position)) {
            final AudioItem item = this.currentPlaylist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                // The info entry exists only when the row has an item; otherwise the menu gets a
                // generic title.
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone-capable device.
            if (this.ringtoneAllowed && this.isPhoneCapable()) {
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
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the content ad into the same layout onCreate fills.
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRingtoneType != -1 && this.pendingTrackIndex != -1) {
                    this.setAudioWithStoragePermission(this.pendingRingtoneType, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingRingtoneType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                // Play hands the service this playlist with player type 3 and asks it to play the
                // playlist's current index, or 0 without a playlist.
                this.audioService.setPlaylist(this.currentPlaylist);
                this.audioService.playerType = 3;
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", (this.currentPlaylist != null) ? this.currentPlaylist.getCurrentIndex() : 0);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                this.startService(intent);
                eventName();
                this.getString(R.string.Shoutcastradio_1608836059_f8019cf41c_activity_title);
            }
        }
        else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // While the service plays this playlist, previous and next are service actions;
            // otherwise only the playlist's own cursor moves and the list is redrawn, and without
            // a playlist an error toast is shown.
            if (this.isPlayingCurrentPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            }
            else if (this.currentPlaylist != null) {
                this.currentPlaylist.previous();
                final RecyclerView.Adapter adapter;
                if ((adapter = this.recyclerView.getAdapter()) != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isPlayingCurrentPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            }
            else if (this.currentPlaylist != null) {
                this.currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter;
                if ((adapter = this.recyclerView.getAdapter()) != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
            // counts as on and is switched to SEQUENTIAL.
            if (this.getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
            // cycle starts from OFF.
            final Playlist.RepeatMode repeatMode = (this.currentPlaylist != null) ? this.currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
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

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int position = item.getItemId();
        // An id of -1 is not a row position, so the superclass handles the item.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        // Info: the selected item is remembered and the progress dialog (3) shown; its
        // onPrepareDialog starts the fetch. The event is consumed even without a playlist.
        if (groupId == 6) {
            if (this.currentPlaylist != null) {
                final AudioItem selected = this.currentPlaylist.getItem(position);
                if (selected != null) {
                    this.trackInfoItem = selected;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1: {
                // canWriteSettings picks the path: with settings access the storage step runs at
                // once, otherwise settings access is asked for first. Groups 2 and 3 follow the
                // same pattern.
                if (this.ringtoneAllowed) {
                    if (this.canWriteSettings()) {
                        this.setAudioWithStoragePermission(1, position);
                        break;
                    }
                    this.setWithWriteSettingsPermission(1, position);
                }
                break;
            }
            case 2: {
                if (this.notificationAllowed) {
                    if (this.canWriteSettings()) {
                        this.setAudioWithStoragePermission(2, position);
                        break;
                    }
                    this.setWithWriteSettingsPermission(2, position);
                }
                break;
            }
            case 3: {
                if (this.alarmAllowed) {
                    if (this.canWriteSettings()) {
                        this.setAudioWithStoragePermission(3, position);
                        break;
                    }
                    this.setWithWriteSettingsPermission(3, position);
                }
                break;
            }
            case 4: {
                // Share sends plain text through ACTION_SEND: the item's listening_to text, or
                // listening_to with the app name when that text is empty.
                if (this.shareAllowed) {
                    Intent shareIntent = null;
                    if (this.currentPlaylist != null) {
                        final AudioItem selected = this.currentPlaylist.getItem(position);
                        if (selected != null) {
                            final String listeningTo = this.getListeningTo(selected);
                            final String text = listeningTo.length() == 0 ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeIndex)) : listeningTo;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            }
            // Download and play: builds a pending play intent for the row with player type 3, the
            // playlist id, the manager prefix, the title and a pending load intent, then queues
            // the download with it. Live items and items that are not downloadable are skipped.
            case 11: {
                if (this.currentPlaylist != null) {
                    final AudioItem selected = this.currentPlaylist.getItem(position);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLive()) {
                        // Each pending intent gets its own code from RequestCodes.next, so the
                        // play and load intents do not replace each other.
                        final int requestCode = RequestCodes.next();
                        final Playlist playlist = this.currentPlaylist;
                        final String title = selected.title;
                        final Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.getIntentPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        final Intent loadIntent = Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608836059_f8019cf41c_playlist.json");
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service != null) {
                            // A bound cache service queues the download directly; otherwise the
                            // cache service is started with a DOWNLOAD intent carrying the uri,
                            // autoplay true and the pending play intent.
                            if (this.cacheService != null) {
                                this.cacheService.enqueueDownload(selected.uri, false, true, service);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", service);
                                this.startService(downloadIntent);
                            }
                            eventName();
                            this.getString(R.string.Shoutcastradio_1608836059_f8019cf41c_activity_title);
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download only: the same two routes as group 11, with autoplay false and no play
            // intent.
            case 12: {
                if (this.currentPlaylist != null) {
                    final AudioItem selected = this.currentPlaylist.getItem(position);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLive()) {
                        if (this.cacheService == null) {
                            final Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        }
                        else {
                            this.cacheService.download(selected.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling a download needs a bound cache service; without one nothing happens.
            case 13: {
                if (this.currentPlaylist != null && this.cacheService != null) {
                    final AudioItem selected = this.currentPlaylist.getItem(position);
                    if (selected != null) {
                        this.cacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            }
            case 14:
            // Groups 14 and 15 both play the row.
            case 15: {
                this.playTrack(position);
                eventName();
                this.getString(R.string.Shoutcastradio_1608836059_f8019cf41c_activity_title);
                break;
            }
            case 16: {
                // Pause and stop (group 17) act only when the service plays this playlist and the
                // row is its current index.
                if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(position)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(position)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 18: {
                // Resets progress: for the playing row the service position is reset as well as
                // the cached progress, for any other row only the cached progress, which needs a
                // bound cache service. The list is redrawn only when something changed.
                if (this.audioService != null && this.currentPlaylist != null) {
                    boolean changed = false;
                    if (this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPosition();
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.currentPlaylist.getUri(position), 0);
                        }
                        changed = true;
                    }
                    else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.currentPlaylist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // Deletes the cached file, directly through a bound cache service or by starting
                // the cache service with a DELETE intent.
                if (this.currentPlaylist != null) {
                    final AudioItem selected = this.currentPlaylist.getItem(position);
                    if (selected != null) {
                        if (this.cacheService == null) {
                            final Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selected.uri);
                            this.startService(deleteIntent);
                        }
                        else {
                            this.cacheService.deleteCachedFile(selected.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608836059_f8019cf41c_activity_title);
        final ViewStub viewStub;
        if ((viewStub = (ViewStub)this.findViewById(R.id.music_controls)) != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID (-1) lets the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(-1);
            // If inflation yields no view the stub is hidden.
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

        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        if (this.themeIndex == -1) {
            this.themeIndex = ThemeHelper.getThemeId(this);
        }

        // True when a track-info fetch was in progress at save time; together with
        // showingTrackInfo it selects a zero max age for the playlist load.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
            if ((this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo")) != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // A saved title is shown again at once, before any service connection.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = this.getIntent();
        // Intent extras are read only on a fresh start, so recreation does not repeat an autoplay.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.pendingAutoPlay = false;
        // With the manager idle, an expandable playlist is loaded from its saved JSON; a missing
        // or failed load leads to expansion through the NOT_LOADED broadcast.
        if (!Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836059_f8019cf41c_track_types, R.array.Shoutcastradio_1608836059_f8019cf41c_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge = 0L;
                // A zero max age is passed while the info dialog is showing or being fetched;
                // otherwise 86400000 ms, that is 24 hours.
                if (!this.showingTrackInfo && !restoringTrackInfo) {
                    maxAge = 86400000L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                // A playlist that is not expandable is built here from the same resource arrays
                // and shown at once, without the manager service.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608836059_f8019cf41c/radio_playlist_93";
                final Playlist.PlaylistExpander builder = expander.addTracks(this, R.array.Shoutcastradio_1608836059_f8019cf41c_track_files, R.array.Shoutcastradio_1608836059_f8019cf41c_track_titles, R.array.Shoutcastradio_1608836059_f8019cf41c_track_descriptions, R.array.Shoutcastradio_1608836059_f8019cf41c_track_types);
                builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                builder.shuffleMode = this.getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = this.getClass().getName();
                this.currentPlaylist = builder.build();
                this.refreshList();
            }
        }
        else {
            // With the manager already busy, only the refresh flags are set on a fresh start, and
            // the spinner is started if it is expanding.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836059_f8019cf41c_track_types, R.array.Shoutcastradio_1608836059_f8019cf41c_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        final Display display;
        if ((display = ((WindowManager)getSystemService("window")).getDefaultDisplay()) != null) {
            this.initialRotation = display.getRotation();
        }
        // -1 resolves the colors from the toolbar theme.
        this.applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 2: {
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it on
                // each showing.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // OK and cancel both end the showing state, so onPrepareDialog and
                        // onSaveInstanceState stop treating the dialog as open.
                        Shoutcastradio_1608836059_f8019cf41c.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1608836059_f8019cf41c.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling the progress cancels the running task, clears the item so any
                        // late callback is dropped, and removes the dialog so the next request
                        // builds it anew.
                        if (Shoutcastradio_1608836059_f8019cf41c.this.trackInfoTask != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1608836059_f8019cf41c.this.trackInfoTask = null;
                            Shoutcastradio_1608836059_f8019cf41c.this.trackInfoItem = null;
                            Shoutcastradio_1608836059_f8019cf41c.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item;
            if ((item = menu.findItem(R.id.share)) != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so share stays in the action bar.
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists; a spinner requested earlier is
        // started now that the item exists.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                this.startRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                // This screen has no current-track view, so the item only reports that with a
                // toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.share: {
                // Share text prefers the service's now-playing text, unless it is empty or the
                // no_track string, plus the uri of a remote current item; without a service track
                // it uses the playlist's current item; empty text falls back to the app name.
                String listeningTo = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        listeningTo = this.getString(R.string.listening_to, new Object[] { nowPlaying });
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (listeningTo.length() > 0) {
                            listeningTo += " ";
                        }
                        listeningTo += currentItem.uri;
                    }
                }
                else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
                    listeningTo = this.getListeningTo(this.currentPlaylist.getCurrentItem());
                }
                String shareText = listeningTo;
                if (listeningTo.length() == 0) {
                    shareText = this.getString(R.string.listening_to, new Object[] { ThemeHelper.getAppName(this, this.themeIndex) });
                }
                final Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(shareIntent);
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            }
            case R.id.refresh: {
                // Refresh saves the scroll position first, then re-expands the playlist from its
                // resources with the spinner running.
                this.saveListPosition();
                this.expandPlaylist();
                eventName();
                this.getString(R.string.Shoutcastradio_1608836059_f8019cf41c_activity_title);
                break;
            }
            // Repeat items need a playlist; without one handled is false and the superclass gets
            // the item.
            case R.id.repeat_mode_off: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                // Shuffle items set the mode and then leave handled false, so the superclass also
                // receives the item.
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each section (artist, album, year, Shoutcast, description) has a heading, a divider
            // line and a text view, shown together when its text is non-empty and all set to GONE
            // otherwise; views missing from the layout are skipped.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText;
                if ((titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text)) != null) {
                    // An empty or null title shows the track_has_no_title string.
                    titleText.setText((this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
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
                }
                else {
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
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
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
                }
                else {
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
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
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
                }
                else {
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
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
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
                }
                else {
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
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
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
                            // The scroll is posted so it runs after the dialog is laid out, when
                            // scrollTo can reach the restored offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608836059_f8019cf41c.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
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
        }
        else if (id == 3) {
            final AudioItem selectedItem;
            if ((selectedItem = this.trackInfoItem) != null) {
                // Live streams query stream info unless their uri is the last failed one; files
                // read their tags from assets or from the remote uri.
                if (selectedItem.type.isLive()) {
                    if (this.isNewBad7Html(selectedItem.uri)) {
                        this.trackInfoItem = selectedItem;
                        final StreamInfoTask.ResultListener streamListener = new StreamInfoTask.ResultListener() {
                            // Error codes -3 and -1 mark the uri as failed at once; other codes
                            // leave that to onResult.
                            public final void onError(String uri, int code) {
                                // The task follows an error with onResult(ShoutcastInfo.empty()).
                                if (code == -3 || code == -1) {
                                    Shoutcastradio_1608836059_f8019cf41c.this.lastBad7Html = uri;
                                }
                            }

                            // The dialog is shown only if the request still belongs to the current
                            // item; an empty result then also marks the uri as failed and, still
                            // for the same item, replaces the progress with a not-loaded message.
                            public final void onResult(ShoutcastInfo sc) {
                                Shoutcastradio_1608836059_f8019cf41c.this.trackInfoTask = null;
                                if (Shoutcastradio_1608836059_f8019cf41c.this.trackInfoItem != null && Shoutcastradio_1608836059_f8019cf41c.this.trackInfoItem == selectedItem) {
                                    Shoutcastradio_1608836059_f8019cf41c.this.showTrackInfo(selectedItem, sc, null);
                                }
                                if (sc == null || sc == ShoutcastInfo.empty()) {
                                    Shoutcastradio_1608836059_f8019cf41c.this.lastBad7Html = selectedItem.uri;
                                    if (Shoutcastradio_1608836059_f8019cf41c.this.handler != null) {
                                        Shoutcastradio_1608836059_f8019cf41c.this.handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (Shoutcastradio_1608836059_f8019cf41c.this.trackInfoItem != null && Shoutcastradio_1608836059_f8019cf41c.this.trackInfoItem == selectedItem) {
                                                    Shoutcastradio_1608836059_f8019cf41c.this.removeDialog(3);
                                                    new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1608836059_f8019cf41c.this).setMessage(Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.track_info_not_loaded)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                                                        }
                                                    }).create().show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        final StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[] { selectedItem.uri });
                        return;
                    }
                    // A stream that failed before skips the request and opens the info dialog with
                    // the title and description only.
                    this.showTrackInfo(selectedItem, ShoutcastInfo.empty(), null);
                    return;
                }
                this.trackInfoItem = selectedItem;
                // Shared by the asset and remote paths; the result reaches showTrackInfo only
                // while the item is still the one requested.
                final TrackInfoCallback fileListener = new TrackInfoCallback() {
                    public final void onTrackInfo(TrackInfo info) {
                        Shoutcastradio_1608836059_f8019cf41c.this.trackInfoTask = null;
                        if (Shoutcastradio_1608836059_f8019cf41c.this.trackInfoItem != null && Shoutcastradio_1608836059_f8019cf41c.this.trackInfoItem == selectedItem) {
                            Shoutcastradio_1608836059_f8019cf41c.this.showTrackInfo(selectedItem, ShoutcastInfo.empty(), info);
                        }
                    }
                };
                if (selectedItem.isAsset()) {
                    final AssetInfoTask assetTask = new AssetInfoTask(fileListener);
                    this.trackInfoTask = assetTask;
                    try {
                        final String uri = selectedItem.uri;
                        final String folder = this.currentPlaylist != null ? this.currentPlaylist.folder : null;
                        // The asset path is "<folder>/<uri>" when the playlist has a
                        // non-empty folder. For example, folder "radio" and uri "a.mp3" give
                        // "radio/a.mp3". Otherwise the uri is used alone.
                        final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        // openFd throws IOException, for example for a missing asset, which ends
                        // the request with a not-loaded message.
                        assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // The task and item are cleared so no callback can still show this
                        // request.
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1608836059_f8019cf41c.this.removeDialog(3);
                                    new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1608836059_f8019cf41c.this).setMessage(Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.track_info_not_loaded)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                                        }
                                    }).create().show();
                                }
                            });
                        }
                        return;
                    }
                }
                // Any item that is neither live nor an asset reads its tags from its uri.
                final RemoteInfoTask remoteTask = new RemoteInfoTask(fileListener);
                this.trackInfoTask = remoteTask;
                remoteTask.execute(new String[] { selectedItem.uri });
                return;
            }
            // With no item selected, the progress dialog is replaced by a no_selected_track
            // message.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1608836059_f8019cf41c.this.removeDialog(3);
                        new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1608836059_f8019cf41c.this).setMessage(Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.no_selected_track)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialogInterface, final int which) {
                            }
                        }).create().show();
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                // An empty grantResults array, which the platform gives when the request is
                // interrupted, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAudioAsRingtone(this.pendingTrackIndex, 1);
                    break;
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAudioAsRingtone(this.pendingTrackIndex, 2);
                    break;
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAudioAsRingtone(this.pendingTrackIndex, 4);
                    break;
                }
                break;
            }
        }
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status;
            if ((status = Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.getStatus(this)) == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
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

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The item is saved only while a fetch is in progress, which onCreate reads as
        // restoringTrackInfo.
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog is open;
        // otherwise the last stored offset is written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView;
            if ((scrollView = this.trackInfoView.findViewById(R.id.scrollview)) != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // audioServiceBinding blocks a second bind while one is still pending. It is reset when
        // onStop unbinds.
        if (!this.audioServiceConnected && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            // The service is bound with the START action and player type 3; flag 1 is
            // BIND_AUTO_CREATE.
            final Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, 1);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!this.cacheBound) {
            // cacheBound takes bindService's return value, so a failed bind is tried again on the
            // next onStart.
            this.cacheBound = this.bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, 1);
        }
        // Each receiver is registered only while its field is null; onStop unregisters it and
        // clears the field, so one start and stop pair registers it once.
        if (this.audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Shoutcastradio_1608836059_f8019cf41c.AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Shoutcastradio_1608836059_f8019cf41c.SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Shoutcastradio_1608836059_f8019cf41c.PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // The service may not be connected yet; the connection callback refreshes the UI again
        // later.
        this.updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.syncTask != null) {
            this.syncTask.cancel(true);
            this.syncTask = null;
        }
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        if (this.timeView != null) {
            this.timeView.removeCallbacks(this.progressTicker);
            // The time view is left visible so a blink in progress does not leave it hidden.
            this.timeView.setVisibility(View.VISIBLE);
        }
        // A connected or still pending binding is unbound.
        if (this.audioServiceConnected || this.audioServiceBinding) {
            this.unbindService(this.audioConnection);
            this.audioServiceConnected = false;
            this.audioServiceBinding = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Cleared so the next updatePlaybackUi rereads the title and later lookups find fresh
        // views.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns "radio_event", built from the lower-cased type name and a suffix.
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies PlaylistManager results: a loaded or expanded playlist becomes currentPlaylist and
     * goes to the service, a NOT_LOADED result triggers expansion, and an expansion error stops
     * the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before currentPlaylist is replaced, so it compares the service's
                // playlist with the old one: the new playlist is attached when the service has
                // none or was playing the previous version of this playlist.
                final boolean attachToService = Shoutcastradio_1608836059_f8019cf41c.this.audioService != null && (Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPlaylist() == null || Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPlaylist().matches(Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the swap too, so the previous playlist's shuffle mode carries over
                // to the loaded one.
                final Playlist.ShuffleMode playlistMode = Shoutcastradio_1608836059_f8019cf41c.this.getPlaylistMode();
                final Playlist loadedPlaylist = Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    (Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist = loadedPlaylist).repeatMode = repeatMode;
                    Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist.shuffleMode = playlistMode;
                    // updateServicePlaylist carries the service's current track over where it
                    // matches; attachToService then may hand the playlist over again.
                    Shoutcastradio_1608836059_f8019cf41c.this.updateServicePlaylist(Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist);
                    Shoutcastradio_1608836059_f8019cf41c.this.refreshList();
                    // A freshly loaded playlist is saved back through the manager.
                    Shoutcastradio_1608836059_f8019cf41c.this.savePlaylist();
                    if (attachToService) {
                        Shoutcastradio_1608836059_f8019cf41c.this.audioService.setPlaylist(Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist);
                        Shoutcastradio_1608836059_f8019cf41c.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1608836059_f8019cf41c.this.updatePlaybackUi();
                    // A player paused on this playlist gets its time display blinking again.
                    if (Shoutcastradio_1608836059_f8019cf41c.this.audioService != null && Shoutcastradio_1608836059_f8019cf41c.this.isPlayingCurrentPlaylist() && Shoutcastradio_1608836059_f8019cf41c.this.audioService.getState() == AudioService.PlaybackState.Paused && Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer != null) {
                        Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer.start();
                    }
                }
            }
            else {
                if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    // A missing or unusable saved playlist is rebuilt by expansion from the
                    // resources.
                    Shoutcastradio_1608836059_f8019cf41c.this.expandPlaylist();
                    return;
                }
                if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    final boolean attachToService = Shoutcastradio_1608836059_f8019cf41c.this.audioService != null && (Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPlaylist() == null || Shoutcastradio_1608836059_f8019cf41c.this.audioService.getPlaylist().matches(Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist));
                    final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    final Playlist.ShuffleMode playlistMode = Shoutcastradio_1608836059_f8019cf41c.this.getPlaylistMode();
                    final Playlist loadedPlaylist = Shoutcastradio_1608836059_f8019cf41c_PlaylistManager.getLoadedPlaylist();
                    if (loadedPlaylist != null) {
                        (Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist = loadedPlaylist).repeatMode = repeatMode;
                        Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist.shuffleMode = playlistMode;
                        Shoutcastradio_1608836059_f8019cf41c.this.updateServicePlaylist(Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist);
                        Shoutcastradio_1608836059_f8019cf41c.this.refreshList();
                        if (attachToService) {
                            Shoutcastradio_1608836059_f8019cf41c.this.audioService.setPlaylist(Shoutcastradio_1608836059_f8019cf41c.this.currentPlaylist);
                            Shoutcastradio_1608836059_f8019cf41c.this.audioService.playerType = 3;
                        }
                    }
                    // The spinner stops after an expansion broadcast even when no playlist could
                    // be read from the manager.
                    Shoutcastradio_1608836059_f8019cf41c.this.stopRefreshProgress();
                    return;
                }
                // PLAYLIST_SAVED needs no action; only ERROR is examined further.
                if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836059_f8019cf41c.PlaylistManager.broadcast.ERROR".equals(action)) {
                    final String status;
                    if ((status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS")) != null) {
                        // valueOf throws on a status name that is not a PlaylistStatus constant;
                        // only ERROR_EXPANDING is acted on.
                        switch (PlaylistStatus.valueOf(status)) {
                            case ERROR_EXPANDING: {
                                Shoutcastradio_1608836059_f8019cf41c.this.stopRefreshProgress();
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
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Applies playback broadcasts to the screen, but only while the service plays from a playlist
     * that matches currentPlaylist; everything else is ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Shoutcastradio_1608836059_f8019cf41c.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold a PlaybackState name; Enum.valueOf throws on null or
                // unknown names.
                final String playbackState = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    case Playing: {
                        // Playing restarts the ticker through updatePlaybackUi, shows pause, and
                        // ends any blink.
                        Shoutcastradio_1608836059_f8019cf41c.this.updatePlaybackUi();
                        Shoutcastradio_1608836059_f8019cf41c.this.updatePlayPauseButtons(true);
                        if (Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer != null && Shoutcastradio_1608836059_f8019cf41c.this.timeView != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer.stop();
                            Shoutcastradio_1608836059_f8019cf41c.this.timeView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    }
                    case Preparing: {
                        // Preparing shows the new now-playing text and resets the seek bar and
                        // time to zero.
                        if (Shoutcastradio_1608836059_f8019cf41c.this.audioService != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.setTrackTitle(Shoutcastradio_1608836059_f8019cf41c.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1608836059_f8019cf41c.this.updatePlayPauseButtons(true);
                        if (Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer != null && Shoutcastradio_1608836059_f8019cf41c.this.timeView != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer.stop();
                            Shoutcastradio_1608836059_f8019cf41c.this.timeView.setVisibility(View.VISIBLE);
                        }
                        if (Shoutcastradio_1608836059_f8019cf41c.this.seekBar != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608836059_f8019cf41c.this.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        // Stopped looks up the seek bar, resets position and time, shows play,
                        // ends the blink, and blanks a title that is not the no_track string.
                        if (Shoutcastradio_1608836059_f8019cf41c.this.seekBar == null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.seekBar = (SeekBar) Shoutcastradio_1608836059_f8019cf41c.this.findViewById(R.id.seekbar);
                        }
                        if (Shoutcastradio_1608836059_f8019cf41c.this.seekBar != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608836059_f8019cf41c.this.setTimeText("0:00");
                        Shoutcastradio_1608836059_f8019cf41c.this.updatePlayPauseButtons(false);
                        if (Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer != null && Shoutcastradio_1608836059_f8019cf41c.this.timeView != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer.stop();
                            Shoutcastradio_1608836059_f8019cf41c.this.timeView.setVisibility(View.VISIBLE);
                        }
                        if (Shoutcastradio_1608836059_f8019cf41c.this.statusText != null && !Shoutcastradio_1608836059_f8019cf41c.this.statusText.equals(Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.no_track))) {
                            Shoutcastradio_1608836059_f8019cf41c.this.setTrackTitle("");
                            break;
                        }
                        break;
                    }
                    case Paused: {
                        // Paused shows play and starts the blink of the time display.
                        Shoutcastradio_1608836059_f8019cf41c.this.updatePlayPauseButtons(false);
                        if (Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer != null) {
                            Shoutcastradio_1608836059_f8019cf41c.this.blinkTimer.start();
                            break;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final RecyclerView.Adapter adapter;
                // Every state change redraws the list so rows can show the new state.
                if ((adapter = Shoutcastradio_1608836059_f8019cf41c.this.recyclerView.getAdapter()) != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1608836059_f8019cf41c.this.seekBar != null) {
                    // A missing position extra counts as 0.
                    final int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608836059_f8019cf41c.this.seekBar.setProgress(seekPosition);
                    Shoutcastradio_1608836059_f8019cf41c.this.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    final int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608836059_f8019cf41c.this.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track string; other text is replaced by an empty title
                // when the service is stopped and the current title is not no_track.
                if (text == null || text.length() == 0) {
                    text = Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.no_track);
                }
                else if (Shoutcastradio_1608836059_f8019cf41c.this.audioService != null && Shoutcastradio_1608836059_f8019cf41c.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1608836059_f8019cf41c.this.statusText != null && !Shoutcastradio_1608836059_f8019cf41c.this.statusText.equals(Shoutcastradio_1608836059_f8019cf41c.this.getString(R.string.no_track))) {
                    text = "";
                }
                Shoutcastradio_1608836059_f8019cf41c.this.setTrackTitle(text);
            }
            else {
                if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
                    // Track changes need no action here.
                    return;
                }
                if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                    final String errorMessage;
                    // An error message replaces the title; an error without a message changes
                    // nothing.
                    if ((errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE")) != null) {
                        Shoutcastradio_1608836059_f8019cf41c.this.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    // Reconciles the audio cache entries with the files on disk and the current playback state.
    final class PlaylistSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Activity whose playlist, services and views the task reads; set by syncCache before
         * execute.
         */
        Shoutcastradio_1608836059_f8019cf41c audioActivity;

        @Override
        protected final Boolean doInBackground(final Void... params) {
            final Playlist playlist = this.audioActivity.currentPlaylist;
            final AudioService audioService = this.audioActivity.audioService;
            boolean changed = false;
            if (playlist != null && this.audioActivity.cacheService != null) {
                // storageReady holds the cache-enabled preference and networkAvailable the
                // auto-download preference.
                final boolean storageReady = CachePreferences.isCacheEnabled();
                final boolean networkAvailable = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    final boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                    // Outside the current playlist an empty item stands in for the playing one, so
                    // no row counts as playing.
                    final AudioItem playingItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    final int count = playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isPlayingItem = item.isSameAs(playingItem);
                            // Only rows the cache service reports as downloaded have their entries
                            // reconciled.
                            if (this.audioActivity.cacheService.isDownloaded(uri)) {
                                final CacheItem cacheItem = this.audioActivity.cacheService.getItem(uri);
                                // A pinned entry is unpinned when caching is off or its file is
                                // gone.
                                if (cacheItem.pinned) {
                                    if (!(storageReady && this.audioActivity.cachedFileExists(cacheItem.fileName))) {
                                        this.audioActivity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && this.audioActivity.cachedFileExists(cacheItem.fileName)) {
                                        this.audioActivity.cacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.audioActivity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state read here is the one the cache item held when fetched
                                // above.
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED entry is downloaded unless the
                                // item is live or not downloadable.
                                if (networkAvailable && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        this.audioActivity.cacheService.download(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isPlayingItem)) {
                                    this.audioActivity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The playing row's entry follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused; any other player state leaves it
                            // unchanged.
                            if (isCurrentPlaylist && isPlayingItem) {
                                AudioCacheService cacheService;
                                CacheItem.CacheState cacheState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService = this.audioActivity.cacheService;
                                        cacheState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        cacheService = this.audioActivity.cacheService;
                                        cacheState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheService = this.audioActivity.cacheService;
                                    cacheState = CacheItem.CacheState.PAUSED;
                                }
                                cacheService.setItemStatus(uri, cacheState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only the pin and DOWNLOADED reconciliation runs.
                    final int count = playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.audioActivity.cacheService.isDownloaded(uri)) {
                                final CacheItem cacheItem = this.audioActivity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (storageReady && this.audioActivity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.audioActivity.cacheService.setItemFlag(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && this.audioActivity.cachedFileExists(cacheItem.fileName)) {
                                        this.audioActivity.cacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.audioActivity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.audioActivity.currentPlaylist != null) {
                final AudioCacheService cacheService = this.audioActivity.cacheService;
            }
            // Stays false when no entry was touched, so onPostExecute skips the redraw.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Boolean changed) {
            if (!this.isCancelled() && changed && this.audioActivity.recyclerView != null) {
                final RecyclerView.Adapter adapter;
                if ((adapter = this.audioActivity.recyclerView.getAdapter()) != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
