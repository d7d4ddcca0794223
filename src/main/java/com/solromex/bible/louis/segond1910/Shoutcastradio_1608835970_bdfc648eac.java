/*
 * Shows a radio track list and drives playback through a bound AudioService, while a bound
 * AudioCacheService tracks downloaded copies of tracks. The playlist is built straight from
 * resource arrays, or loaded and expanded by the PlaylistManager service. Its results come back as
 * local broadcasts that replace the activity's playlist, reconcile it with the service's and
 * refresh the list. onStart binds both services and registers three local receivers, and onStop
 * saves, unbinds and unregisters. Service broadcasts drive the play and pause buttons and the
 * blinking elapsed time, and context menu entries open track info, set sounds, share and manage
 * downloads.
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

public class Shoutcastradio_1608835970_bdfc648eac extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener,
                                                                                      PlaylistAdapter.TrackMenuListener {
    private static boolean defaultFlag = true;
    /**
     * Static, so every instance of this activity shares one checker; checkAccess asks it with the
     * "none" argument.
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    private int backgroundColor;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and the receiver compares it with the no_track string before blanking the
     * title on stop.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still
     * hold the old instance after onStop unbinds; most callers test it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Set from the return value of bindService in onStart and again on connection; onStop unbinds
     * only while it is true.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * At most one cache sync runs at a time: syncCache cancels the previous task before starting a
     * new one, and onStop cancels and drops it.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated once when dialog 2 is created; onPrepareDialog fills its rows, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved with the instance state and applied by a
     * posted scrollTo when the dialog is prepared, so a rotated dialog reopens at the same place.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings hold the content of the track info dialog. They are written by
     * setTrackInfo or the file info callback, saved and restored across recreation, and a null or
     * empty value hides that row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog (id 3) is up. Non-null means a
     * fetch is pending; it is saved as "GettingTrackInfo" so the fetch restarts after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task. Cancelling the progress dialog or destroying the activity cancels it;
     * the result callbacks set it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose info fetch reported error code -1 or -3. isNewHtml returns
     * false for it, so a second request for that stream skips the network and shows empty stream
     * info.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need expansion by the manager service. It decides
     * between loading and building in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private boolean pendingAutoPlay;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu. It is null before the menu exists or when
     * needRefreshAction removed it, so enableRefresh cannot expand it yet.
     */
    private MenuItem refreshItem;
    /**
     * Records that enableRefresh was called before the menu existed, so onCreateOptionsMenu
     * expands the refresh action once it is built. It is saved with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh entry; set when the playlist is expandable and
     * saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be open; the dialog's OK and cancel clear it.
     * onCreate uses it to pick a zero max age when loading the playlist.
     */
    boolean showingTrackInfo;
    /**
     * Activity-side playlist. When the audio service already holds a matching playlist, this field
     * is switched to the service's instance, so index and state changes made by either side are
     * seen by both.
     */
    private Playlist playlist;
    private CacheSession cacheSession;
    /**
     * Looked up lazily by resetProgress and dropped in onStop. While it is null, the progress
     * runnable and POSITION_CHANGED only update the time text.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    /**
     * Cached title view. playTrack and onStop set it to null, which makes the next updateControls
     * rewrite the title from the service's now-playing text.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate asks ThemeHelper for the theme; it is later passed to
     * ThemeHelper.getAppName for the share fallback text.
     */
    int themeColor;
    /**
     * pendingRequestCode and pendingTrackIndex remember a sound request across permission dialogs
     * and the settings screen. -1 in either means nothing is pending, and every exit from the
     * permission flow resets both.
     */
    private int pendingRequestCode;
    private int pendingTrackIndex;
    private PlayerType streamingMode;
    /**
     * A single Toast is created on first use and reused, so each new message replaces the previous
     * text.
     */
    private Toast toast;
    /**
     * Tint colours filled in by applyThemeColor; the accent is derived from the primary colour.
     */
    private int primaryColor;
    private int accentColor;
    /**
     * serviceBound turns true on connection; serviceBindRequested turns true as soon as
     * bindService is called, so onStop can unbind a connection that has not completed yet.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * Fixed by the constructor; they decide which context menu entries appear and whether their
     * selections act.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean shareMenuVisible;
    /**
     * Visibility that the next blink tick applies to the time text.
     */
    private boolean blinkVisible;
    /**
     * Created with the activity, so runnables posted from task callbacks run on the thread that
     * built the activity.
     */
    private final Handler handler;
    private int displayRotation;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra on a fresh start, -1 when absent.
     * It is used once, by whichever of onServiceConnected or refreshList first sees both a
     * playlist and the service, and then reset to -1.
     */
    private int autoPlayTrack;
    private ServiceConnection serviceConnection;
    private ServiceConnection cacheConnection;
    private BlinkTimer blinkTimer;
    /**
     * Refreshes the seek bar and time text, then reposts itself every 1000 ms while the service
     * reports playing; it stops on its own once playback stops, and onStop removes any queued run.
     */
    private Runnable progressRunnable;

    /**
     * The -1 values are the "none" markers that later code tests for: no theme colour yet, no
     * pending sound request, no rotation read and no auto-play track.
     */
    public Shoutcastradio_1608835970_bdfc648eac() {
        this.themeColor = -1;
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
        this.streamingMode = PlayerType.STREAM;
        this.toast = null;
        this.primaryColor = 0xDFFFFFFF;
        this.accentColor = 0xDFFFFFFF;
        this.serviceBound = false;
        this.serviceBindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareMenuVisible = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        this.serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                // serviceRef.get() can give null, which is why each use of audioService below is
                // guarded.
                audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                serviceBound = true;
                // Runs before the playlist reconcile below, so the controls reflect the service
                // only when it already holds a playlist matching the activity's.
                updateControls();
                // A service found paused on this playlist starts the time text blinking at once,
                // as a Paused broadcast would.
                if (audioService != null && Shoutcastradio_1608835970_bdfc648eac.this.isServicePlayingPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlinking();
                }
                // If the service already holds a non-empty playlist that matches ours, the
                // activity adopts the service's instance, so both sides share one current index
                // and player state. If the service holds nothing or an empty list, ours is pushed
                // to it. A different non-empty service playlist is left untouched.
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.matches(servicePlaylist)) {
                            playlist = servicePlaylist;
                            // The activity's playlist and its player type are pushed here with
                            // auto-play turned off, so binding by itself does not start playback.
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
                    // Example: launched with AutoPlayTrack 2 while the service is paused on this
                    // same playlist, nothing restarts and the paused track stays; if the service
                    // is stopped, or paused on another list, track 2 starts.
                    if (autoPlayTrack >= 0) {
                        final boolean same = playlist.matches(audioService.getPlaylist());
                        if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        pendingAutoPlay = false;
                    } else if (pendingAutoPlay) {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                // Only the flag is reset; audioService keeps the last instance until onDestroy.
                serviceBound = false;
            }
        };
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
                cacheBound = true;
                // switchFile is called before mergeAndDeleteCache, which is handed the
                // activity-named cache file; syncCache then runs against the resulting state.
                cacheService.switchFile("audio_cache.dat");
                cacheService.mergeAndDeleteCache("Shoutcastradio_1608835970_bdfc648eac_cache.dat");
                syncCache();
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                cacheBound = false;
                // Dropping the session here keeps a disconnected cache service from being used
                // through it.
                cacheSession = null;
            }
        };
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    TextView view;
                    int visibility;
                    // The view is hidden with INVISIBLE rather than GONE so it keeps its
                    // space and the surrounding controls do not shift on each blink. blinkVisible
                    // records which state the next tick applies.
                    if (blinkVisible) {
                        view = currentTimeView;
                        visibility = View.VISIBLE;
                    } else {
                        view = currentTimeView;
                        visibility = View.INVISIBLE;
                    }
                    view.setVisibility(visibility);
                    blinkVisible = !blinkVisible;
                }
            }
        });
        this.progressRunnable = new Runnable() {
            @Override
            public final void run() {
                // With no service nothing is updated and the runnable is not reposted, so the
                // updates stop until updateControls posts it again.
                if (audioService != null) {
                    if (seekBar != null) {
                        int position = audioService.getPosition();
                        // -1 marks a service with no usable position; the seek bar still receives
                        // it, while the text shows "0:00".
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(position);
                            setCurrentTime("0:00");
                        }
                        // Reposting only while playing means a pause or stop ends the chain
                        // without an explicit remove.
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressRunnable, 1000L);
                        }
                        return;
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        };
    }

    /**
     * Does nothing unless the service holds this activity's playlist, so controls never show
     * another playlist's playback. Otherwise it sets time, title when needed, the play and pause
     * buttons, and restarts the one-second progress loop while playing.
     */
    private void updateControls() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is rewritten only when the cached view was dropped (after playTrack or
                // onStop); at other times NOW_PLAYING_TEXT_CHANGED broadcasts keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing before posting keeps a single progress chain; two chains would each
                    // repost and double the update rate.
                    currentTimeView.removeCallbacks(progressRunnable);
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager service to write the playlist to the JSON file. The playlist is not put in
     * the intent but handed over through the static setCurrentPlaylist, which is set before the
     * service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.action.SAVE", null, this,
            Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835970_bdfc648eac_playlist.json");
        Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Builds the share text for one item. An item with no title falls back to its URI. A null
     * item, or one with neither title nor URI, gives "" rather than the listening_to text, so the
     * callers share the app title.
     */
    private String describeTrack(AudioItem item) {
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
                // Example: title "Song" with artist "A" and year "1999" but no album gives "Song
                // (A, 1999)"; album "B" alone gives "Song (B)"; year alone gives "Song (1999)".
                // With none of the three, the bare title stays.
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
                // A remote item gets its URI appended after a space, so the share text carries a
                // playable address.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The non-empty text is wrapped by the listening_to format string.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing the maximum age the saved
     * copy may have. 86400000 ms is 24 hours; onCreate passes 0 when the track info dialog was
     * showing or pending.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.action.LOAD", null, this,
            Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835970_bdfc648eac_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called from an info task's result callback. The task fields are cleared at once, while
     * dialog work is posted to the handler, so the progress dialog (id 3) is removed before the
     * info dialog (id 2) is shown.
     */
    private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, info);
                    // Scroll is reset so fresh info opens at the top rather than at a previous
                    // dialog's offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        // ShoutcastInfo.empty() is compared by identity, so only that shared empty instance, or
        // null, takes the title-only branch.
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio X" with song title "Artist - Track" gives "Radio X", a
            // blank line, then "Artist - Track"; an empty song title leaves just "Radio X".
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            // A non-zero status reads as online. The text lists status, current and unique
            // listeners, peak, maximum and bitrate, one per line.
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    info.peakListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    info.maxListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    info.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are emptied so onPrepareDialog hides those rows for a stream.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Applies the order to the activity's playlist and the service's (possibly the same object),
     * stores the enum name under PLAYLIST_MODE, and shows the message only when it is non-empty,
     * so menu callers passing null stay silent.
     */
    private void setPlaybackOrder(Playlist.ShuffleMode order, String message) {
        if (playlist != null) {
            playlist.shuffleMode = order;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = order;
        }
        SharedPreferences pref = preferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes synchronously, so the stored mode is on disk before the toast
                // appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both shuffle and repeat settings are stored in this one file.
     */
    private SharedPreferences preferences() {
        return this.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The activity's playlist wins, then the service's mode, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode currentPlaybackOrder() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Mirror of setPlaybackOrder for repeat mode, stored under REPEAT_MODE in the same preferences
     * file; a null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences pref = this.preferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * Null or empty messages are dropped before any toast is created.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers dismissal by back or an outside tap, so every exit reaches a handler.
     */
    private void showConfirmDialog(String s, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing and the service
     * holds this playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Example: the service is playing another playlist, so playing is true but the match fails
        // and the play button stays visible.
        int showPause = (playing && this.isServicePlayingPlaylist()) ? 1 : 0;
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause != 0) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause != 0) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise the file
     * path from the cache service is checked on disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Decides whether a live stream's info should be fetched: any non-null URI other than the one
     * that last failed.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Sets a track as ringtone, notification or alarm sound once write access to external storage
     * is granted. soundType 1, 2 or 3 doubles as the permission request code, so
     * onRequestPermissionsResult can map the answer back. The pending fields are stored first,
     * because the granted path reads pendingTrackIndex later.
     */
    private void setRingtoneWithPermission(final int soundType, final int trackIndex) {
        this.pendingRequestCode = soundType;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // When a rationale is due, the explanation dialog comes first and only its OK
                // button goes on to the system request.
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Only the positive button keeps the pending request alive, for the permission
                        // result.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Shoutcastradio_1608835970_bdfc648eac.this.pendingRequestCode = -1;
                                Shoutcastradio_1608835970_bdfc648eac.this.pendingTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1608835970_bdfc648eac.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        Shoutcastradio_1608835970_bdfc648eac.this.pendingRequestCode);
                                return;
                            }
                            default: {
                                Shoutcastradio_1608835970_bdfc648eac.this.pendingRequestCode = -1;
                                Shoutcastradio_1608835970_bdfc648eac.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1608835970_bdfc648eac.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835970_bdfc648eac.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // Without a rationale the system prompt is shown directly; the result arrives in
            // onRequestPermissionsResult with soundType as its code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, soundType);
            return;
        }
        // Permission already held: 1 maps to ringtone, 2 to notification and 3 to alarm. Example:
        // alarm on track 5 calls setAsSound(5, RingtoneManager.TYPE_ALARM), then the pending
        // request is cleared.
        switch (soundType) {
            case 1: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Hands the incoming playlist to the audio service while keeping its place. A null service or
     * null playlist does nothing; a service holding no playlist just receives the new one.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The index carry-over runs only when the service holds a playlist other than the
                // activity's current one but matches the incoming one. If the service playlist
                // is unrelated to the incoming one, the method returns without replacing it, so
                // another playlist's playback is left alone.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if it still points at the item the service
                    // is playing. Otherwise the playing item is looked up in the new playlist, by
                    // item and then by URI. Example: the playing item was at index 3 and sits at
                    // index 1 after a reload, so index 1 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's own current
                    // index alone.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied even when the service already holds the activity's
                // playlist, so the new list shows playing or paused correctly.
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Looks the view up lazily and caches it; before the controls exist the text is simply not
     * shown.
     */
    private void setCurrentTime(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Sends the user to the system screen that grants this package permission to modify system
     * settings. Its result returns to onActivityResult under request code 50, which resumes the
     * sound request; only the OK button keeps the pending fields.
     */
    private void requestWriteSettingsPermission(final int soundType, final int trackIndex) {
        this.pendingRequestCode = soundType;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Shoutcastradio_1608835970_bdfc648eac.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835970_bdfc648eac.this.pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        Shoutcastradio_1608835970_bdfc648eac.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Shoutcastradio_1608835970_bdfc648eac.this.pendingRequestCode = -1;
                        Shoutcastradio_1608835970_bdfc648eac.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Shoutcastradio_1608835970_bdfc648eac.this.pendingRequestCode = -1;
                Shoutcastradio_1608835970_bdfc648eac.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Tints the player controls. -1 means take the primary colour of the theme named by the
     * toolbar_theme attribute; without that attribute primaryColor keeps its earlier value. The
     * accent starts equal to the primary and is replaced when the toolbar theme exists.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            final int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
                this.primaryColor = color;
            }
        } else {
            this.primaryColor = color;
        }
        this.accentColor = this.primaryColor;
        final int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), this.primaryColor);
        }
        final ImageView playView = (ImageView) this.findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps each icon's shape and replaces its colour with the primary colour.
            playView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseView = (ImageView) this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleView = (TextView) this.findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.primaryColor);
        }
        final TextView timeView = (TextView) this.findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.primaryColor);
        }
        final ImageView stopView = (ImageView) this.findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The index is set on the activity playlist before it goes to the service, so the service
     * starts at track index. With no adapter item at index, nothing is sent, but the index is still
     * moved.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // recyclerView is used without a null check, so this must not run before onCreate sets it.
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((playlistAdapter != null ? playlistAdapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached title view makes the following updateControls rewrite the title
            // for the new track.
            this.trackTitleView = null;
            // When the service is not yet bound, binding with the same intent is requested, and
            // onServiceConnected refreshes the controls instead of the updateControls call below.
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
                return;
            }
            this.updateControls();
        }
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid index, item
     * present, not a live stream, and telephony available for ringtones. type must be 1, 2 or 4, or
     * soundTypeName throws.
     */
    private void setAsSound(final int index, final int type) {
        if (isStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream is refused before the telephony check, so even on a device
                    // without telephony it gets the live-stream message.
                    if (item.type.isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.soundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the RingtoneManager type go to
                        // SetRingtoneService, which answers with RINGTONE_SET or ERROR broadcasts.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is stored even when the view is not found, so the text survives to
     * onSaveInstanceState and is shown again after recreation.
     */
    private void setTrackTitle(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(final int type) {
        int stringId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                stringId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                stringId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                stringId = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return this.getString(stringId);
    }

    /**
     * After the timer stops, the time text is forced visible, since the last tick may have left it
     * invisible.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Zeroes the seek bar, found lazily, and the time text.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Starts a full expansion by the manager service from the four track resource arrays, saving
     * the result afterwards. The playlist settings travel through the static setCurrentPlaylist
     * with the current shuffle order and repeat forced OFF; the refresh action expands until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast collapses it.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608835970_bdfc648eac/radio_playlist_91";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.currentPlaybackOrder();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835970_bdfc648eac_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835970_bdfc648eac_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835970_bdfc648eac_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835970_bdfc648eac_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835970_bdfc648eac_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.enableRefresh();
    }

    // Reconciles the rows' cache states with the cached files and the player, in the background.
    private void syncCache() {
        // cancel(true) may interrupt the old run, and its onPostExecute checks isCancelled, so
        // only the newest sync redraws the list.
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
        }
        this.cacheTask = new CacheSyncTask();
        this.cacheTask.execute();
    }

    /**
     * Attaches a new adapter on the first call and swaps the playlist into the existing one
     * afterwards. It then restores the saved scroll, restarts the cache sync, and uses
     * autoPlayTrack if the service is already bound; otherwise onServiceConnected uses it later.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    this.playlist, R.layout.audio_list_row_shoutcastradio_1608835970_bdfc648eac));
        } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        this.syncCache();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean same = this.playlist.matches(this.audioService.getPlaylist());
                // Same rule as on connection: start the track only when the service is stopped, or
                // paused on a different playlist.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !same)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.pendingAutoPlay) {
                    return;
                }
                final boolean same = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !same)) {
                    this.playTrack(0);
                }
            }
            this.pendingAutoPlay = false;
        }
    }

    /**
     * getPreferences is the activity's own preferences file; the default 0 scrolls to the top when
     * nothing was saved.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final int i = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(i);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, plus the playlist's
     * playback state name and current index. Nothing is stored before the layout manager exists.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPosition == -1) {
                firstCompletelyVisibleItemPosition = 0;
            }
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstCompletelyVisibleItemPosition);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Uses matches rather than identity, so a service playlist built from the same tracks counts
     * as this activity's.
     */
    private boolean isServicePlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime check for writing system settings, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as capable.
     */
    private boolean hasTelephony() {
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        // Only a device reporting PHONE_TYPE_NONE counts as lacking telephony, which blocks the
        // ringtone entry and action.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise startProgressWhenReady
     * defers the expansion to onCreateOptionsMenu.
     */
    private void enableRefresh() {
        this.startProgressWhenReady = (this.refreshItem == null);
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    /**
     * Clears the deferred flag too, so a menu built later does not expand the action view.
     */
    private void disableRefresh() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    @Override
    public final void onTrackClick(final int index) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (index < 0) {
            return;
        }
        this.playTrack(index);
        eventName();
        this.getString(R.string.Shoutcastradio_1608835970_bdfc648eac_activity_title);
    }

    @Override
    protected final void applyColors(final int backgroundColor, final int foregroundColor) {
        // -1 keeps the current background; the foreground colour always goes to applyThemeColor,
        // where -1 means use the theme.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.backgroundColor);
            }
        }
        this.applyThemeColor(foregroundColor);
    }

    /**
     * The group id names the action and the item id carries the track index; onContextItemSelected
     * decodes both. Group 6 is track info and appears only for an existing item; groups 1 to 4
     * follow the allow flags, with the ringtone entry also requiring telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu contextMenu, final int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasTelephony()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608835970_bdfc648eac_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // 50 is the request code used by requestWriteSettingsPermission. canWrite is checked again
        // because the user may come back without granting; if granted, the stored request
        // continues with the storage permission step.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.setRingtoneWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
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
        if (view != null) {
            switch (view.getId()) {
                case R.id.play: {
                    // Play sends the current index of the activity's playlist, or 0 when there is
                    // none, after pushing that playlist to the service.
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 3;
                        final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        this.startService(intent);
                        eventName();
                        this.getString(R.string.Shoutcastradio_1608835970_bdfc648eac_activity_title);
                        return;
                    }
                    break;
                }
                case R.id.pause: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    break;
                }
                case R.id.stop: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    break;
                }
                case R.id.prev: {
                    // When the service plays this playlist it moves tracks itself; otherwise only
                    // the activity's current index moves and the rows redraw, without starting
                    // playback.
                    if (this.isServicePlayingPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.previous();
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                case R.id.next: {
                    if (this.isServicePlayingPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                case R.id.indicator_shuffle: {
                    // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and shows a
                    // toast either way.
                    if (this.currentPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                        this.setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    this.setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    return;
                }
                case R.id.indicator_repeat: {
                    // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF;
                    // with no playlist it starts from OFF.
                    final Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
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
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // An item id of -1 carries no track index and goes to the base class.
        if (itemId != -1) {
            final int groupId = menuItem.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1: {
                        if (this.ringtoneAllowed) {
                            // When system settings can be written, the storage permission step
                            // follows at once; otherwise the settings screen comes first and
                            // onActivityResult resumes the request.
                            if (this.canWriteSettings()) {
                                this.setRingtoneWithPermission(1, itemId);
                                break;
                            }
                            this.requestWriteSettingsPermission(1, itemId);
                        }
                        break;
                    }
                    case 2: {
                        if (this.notificationAllowed) {
                            if (this.canWriteSettings()) {
                                this.setRingtoneWithPermission(2, itemId);
                                break;
                            }
                            this.requestWriteSettingsPermission(2, itemId);
                        }
                        break;
                    }
                    case 3: {
                        if (this.alarmAllowed) {
                            if (this.canWriteSettings()) {
                                this.setRingtoneWithPermission(3, itemId);
                                break;
                            }
                            this.requestWriteSettingsPermission(3, itemId);
                        }
                        break;
                    }
                    case 4: {
                        if (this.shareAllowed) {
                            Intent intent = null;
                            if (this.playlist != null) {
                                final AudioItem item = this.playlist.getItem(itemId);
                                if (item != null) {
                                    final String description = this.describeTrack(item);
                                    // An empty description falls back to the listening_to text
                                    // with the app name.
                                    final String text = description.length() == 0
                                            ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeColor)) : description;
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", text);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                this.startActivity(intent);
                            }
                        }
                        break;
                    }
                    case 11: {
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null && item.isDownloadable() && !item.type.isLive()) {
                                // A fresh request code per PendingIntent keeps the system from
                                // reusing an earlier one with different extras.
                                final int requestCode = RequestCodes.next();
                                final Playlist currentPlaylist = this.playlist;
                                final String title = item.title;
                                // The play intent names the track, player type, playlist id,
                                // manager prefix and title, and carries a pending load intent for
                                // the saved playlist file, so it is self-contained when fired
                                // later.
                                final Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                                }
                                final Intent loadIntent = Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608835970_bdfc648eac_playlist.json");
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                // The pending play intent is handed to the download, to be fired
                                // once the download allows it.
                                final PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (service != null) {
                                    if (this.cacheService != null) {
                                        // A bound cache service is called directly; otherwise the
                                        // cache service is started with a DOWNLOAD intent carrying
                                        // the URI and the same pending play intent.
                                        this.cacheService.enqueueDownload(item.uri, false, true, service);
                                    } else {
                                        final Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", service);
                                        this.startService(downloadIntent);
                                    }
                                    eventName();
                                    this.getString(R.string.Shoutcastradio_1608835970_bdfc648eac_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    }
                    case 12: {
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null && item.isDownloadable() && !item.type.isLive()) {
                                // With no bound cache service, the download is requested by intent
                                // with auto-play off.
                                if (this.cacheService == null) {
                                    final Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                    this.startService(downloadIntent);
                                    break;
                                }
                                this.cacheService.download(item.uri);
                            }
                        }
                        break;
                    }
                    case 13: {
                        if (this.playlist != null && this.cacheService != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                this.cacheService.cancelDownload(item.uri);
                            }
                        }
                        break;
                    }
                    case 14:
                    case 15: {
                        this.playTrack(itemId);
                        eventName();
                        this.getString(R.string.Shoutcastradio_1608835970_bdfc648eac_activity_title);
                        break;
                    }
                    case 16: {
                        // Pause (16) and stop (17) act only when the service holds this playlist
                        // and the chosen row is its current track, so they never touch another
                        // track's playback.
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    case 17: {
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    case 18: {
                        if (this.audioService != null && this.playlist != null) {
                            boolean changed = false;
                            // On the current track both the player position and the cached
                            // progress are reset; on any other track only the cached progress, and
                            // only when the cache service is bound.
                            if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                this.audioService.resetPosition();
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                                }
                                changed = true;
                            } else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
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
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                // Without a bound cache service, deletion is requested through a
                                // DELETE intent carrying the URI.
                                if (this.cacheService == null) {
                                    final Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                                    this.startService(deleteIntent);
                                    break;
                                }
                                this.cacheService.deleteCachedFile(item.uri);
                            }
                        }
                        break;
                    }
                    default: {
                        return super.onContextItemSelected(menuItem);
                    }
                }
            } else if (this.playlist != null) {
                // Group 6 stores the item and opens the progress dialog; onPrepareDialog for id 3
                // starts the matching info fetch.
                final AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    this.trackInfoItem = item;
                    this.showDialog(3);
                }
            }
            // Handled groups return true, including when their allow flag or a null check stopped
            // the action.
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The base class sets the content view, so the controls stub and the list can be looked up
        // only after this call.
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608835970_bdfc648eac_activity_title);
        // The control layout is inflated into the stub before the buttons are looked up, since
        // they live inside it.
        final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated layout's own root id.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = ThemeHelper.getThemeId(this);
        }
        boolean hasTrackInfo;
        // Restoring the dialog state first lets the playlist load below see whether track info was
        // on screen or pending.
        if (savedInstanceState != null) {
            hasTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = hasTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved in-flight item counts as track info in progress even when the dialog was not
            // yet showing.
            if (this.trackInfoItem != null) {
                hasTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            hasTrackInfo = false;
        }
        final Intent intent = this.getIntent();
        // The launch extras are read only on a fresh start; a recreated activity must not
        // auto-play again.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.pendingAutoPlay = false;
        // If the manager service is not busy, an expandable playlist is loaded from its saved
        // file, and a plain one is built synchronously from the resource arrays and shown at once.
        if (!Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608835970_bdfc648eac_track_types,
                    R.array.Shoutcastradio_1608835970_bdfc648eac_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Example: a fresh start with no dialog asks for a copy up to 86400000 ms (24
                // hours) old; with the track info dialog showing or pending, 0 is passed.
                this.loadPlaylist(!this.showingTrackInfo && !hasTrackInfo ? 86400000L : 0L);
            } else {
                final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608835970_bdfc648eac/radio_playlist_91";
                final Playlist.PlaylistExpander resourceExpander = playlistExpander.addTracks(this,
                        R.array.Shoutcastradio_1608835970_bdfc648eac_track_files,
                        R.array.Shoutcastradio_1608835970_bdfc648eac_track_titles,
                        R.array.Shoutcastradio_1608835970_bdfc648eac_track_descriptions,
                        R.array.Shoutcastradio_1608835970_bdfc648eac_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = this.currentPlaybackOrder();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = this.getClass().getName();
                this.playlist = resourceExpander.build();
                this.refreshList();
            }
        } else {
            // While the manager is still busy, the expandable flag is recomputed only on a fresh
            // start, since a recreated activity restored it from the bundle.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608835970_bdfc648eac_track_types,
                        R.array.Shoutcastradio_1608835970_bdfc648eac_track_files);
            }
            // An expansion in progress keeps the refresh action expanded, deferred until the menu
            // exists.
            if (Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.isExpanding(this)) {
                this.enableRefresh();
            }
        }
        // The hardware volume keys adjust playback volume on
        // this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // "window" is the value of Context.WINDOW_SERVICE.
        final Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 takes the colours from the toolbar theme.
        this.applyThemeColor(-1);
    }

    /**
     * Id 2 is the track info dialog, filled in onPrepareDialog; id 3 is the indeterminate progress
     * dialog shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Both the OK button and cancelling clear the flag, so recreation does not
                        // reopen a dismissed dialog.
                        Shoutcastradio_1608835970_bdfc648eac.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1608835970_bdfc648eac.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling stops the fetch and forgets the item, then removes the dialog
                        // so the next request builds it again.
                        if (Shoutcastradio_1608835970_bdfc648eac.this.trackInfoTask != null) {
                            Shoutcastradio_1608835970_bdfc648eac.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1608835970_bdfc648eac.this.trackInfoTask = null;
                            Shoutcastradio_1608835970_bdfc648eac.this.trackInfoItem = null;
                            Shoutcastradio_1608835970_bdfc648eac.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * The share entry is forced onto the action bar with its own icon when shown. The refresh
     * entry stays only when needRefreshAction is set, and a deferred expansion is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu options) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, options);
        if (this.shareMenuVisible) {
            final MenuItem item = options.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            options.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = options.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.enableRefresh();
            }
        } else {
            this.refreshItem = null;
            options.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, options);
    }

    @Override
    public void onDestroy() {
        // The fetch task is cancelled so its callbacks stop posting dialog work for a destroyed
        // activity.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                // Always handled with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expansion replaces the playlist, so
                // refreshList can scroll back to it.
                this.saveListPosition();
                this.expandPlaylist();
                eventName();
                this.getString(R.string.Shoutcastradio_1608835970_bdfc648eac_activity_title);
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.share: {
                String s = "";
                // With a loaded track, the share text uses the service's now-playing text unless
                // it equals no_track, then appends the URI of a remote item. Example: "Song" from
                // a remote item gives the listening_to text for "Song", a space and the URI.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        s = this.getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem current = this.audioService.getCurrentItem();
                    if (current != null && current.isRemote()) {
                        if (s.length() > 0) {
                            s = s + " ";
                        }
                        s = s + current.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    s = this.describeTrack(this.playlist.getCurrentItem());
                }
                final String text = s.length() == 0
                        ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeColor)) : s;
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        // Unhandled items go to the base class.
        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on each pause keeps the list position and playlist state stored even if the
        // process is ended later.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Runs each time a dialog is shown. Id 2 fills the info rows from the trackInfo* fields; id 3
     * starts the fetch for trackInfoItem, and with no item it removes itself.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows the track_has_no_title text; the other rows are hidden
                    // entirely when empty.
                    titleView.setText((this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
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
                } else {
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
                final TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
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
                } else {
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
                final TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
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
                } else {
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
                final TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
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
                } else {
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
                final TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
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
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted because the new text is not laid out yet, and
                            // scrollTo before layout would be clamped.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608835970_bdfc648eac.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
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
                return;
            }
        } else if (id == 3) {
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                // Live streams get stream info, unless their URI failed before, in which case
                // empty info is shown at once.
                if (item.type.isLive()) {
                    if (this.isNewHtml(item.uri)) {
                        this.trackInfoItem = item;
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(final ShoutcastInfo info) {
                                // The result reaches prepareTrackInfo, which posts the dialog
                                // switch to the handler.
                                Shoutcastradio_1608835970_bdfc648eac.this.prepareTrackInfo(item, info);
                            }

                            // The task follows an error with onResult(ShoutcastInfo.empty()).
                            @Override
                            public void onError(final String uri, final int code) {
                                if (code == -1 || code == -3) {
                                    Shoutcastradio_1608835970_bdfc648eac.this.lastBadHtml = uri;
                                }
                            }
                        });
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                        return;
                    }
                    this.prepareTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                this.trackInfoItem = item;
                final TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        // A null info (the file could not be read) shows the item's own title and
                        // description.
                        final String title = (info != null) ? info.title : item.title;
                        final String artist = (info != null) ? info.artist : "";
                        final String album = (info != null) ? info.album : "";
                        final String year = (info != null) ? info.year : "";
                        Shoutcastradio_1608835970_bdfc648eac.this.trackInfoTask = null;
                        Shoutcastradio_1608835970_bdfc648eac.this.trackInfoItem = null;
                        if (Shoutcastradio_1608835970_bdfc648eac.this.handler != null) {
                            Shoutcastradio_1608835970_bdfc648eac.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    trackInfoTitle = title;
                                    trackInfoArtist = artist;
                                    trackInfoAlbum = album;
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
                // Bundled assets are read through an asset file descriptor; any other item goes to
                // RemoteInfoTask by URI.
                if (item.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        final String uri = item.uri;
                        final String folder = (this.playlist != null) ? this.playlist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null or
                        // empty folder uses the uri alone.
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // On a failed open the progress dialog is removed and the item's own info
                        // is shown, as for a null info.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Shoutcastradio_1608835970_bdfc648eac.this.removeDialog(3);
                                    listener.onTrackInfo(null);
                                }
                            });
                        }
                        return;
                    }
                }
                final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                this.trackInfoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{item.uri});
                return;
            }
            // With no item to fetch, the progress dialog is removed in a posted runnable rather
            // than inside the show call.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Shoutcastradio_1608835970_bdfc648eac.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the soundType values. grantResults can be empty when the request is
     * interrupted.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending request is cleared whatever the answer, so a later result cannot reuse the
        // old track index.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to the activity, an expandable playlist is refreshed: a finished expansion is
        // run again, and a saved playlist is reloaded if it is at most 86400000 ms (24 hours) old.
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that this instance is being carried into a configuration change.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The in-flight item is saved only while a fetch is pending, so onCreate can treat it as
        // track info in progress.
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        // The key "LastBad7Html" must match the one read in onCreate.
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read from the live dialog view, so the dialog reopens at
                // the same position.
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
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read from PodcastPreferences on each start.
        this.streamingMode = PodcastPreferences.getPlayerType(this);
        // serviceBindRequested blocks a second bindService call in the window before
        // onServiceConnected sets serviceBound.
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            // The bind intent names the START action and player type; BIND_AUTO_CREATE creates the
            // service if needed, and onServiceConnected finishes the setup.
            final Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!this.cacheBound) {
            this.cacheBound = this.bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered with the LocalBroadcastManager only when the field is null,
        // and onStop unregisters and nulls it, keeping one registration per start.
        if (this.audioReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        // The controls are refreshed with whatever service is still referenced; the new connection
        // refreshes them again.
        this.updateControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved only when it came from the manager and the manager is not already
        // saving or expanding it.
        if (this.playlistExpandable && !Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // Unbinding is also needed when the bind was requested but never connected, since
        // bindService was already called.
        if (this.serviceBound || this.serviceBindRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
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
        // The progress loop is stopped before the cached views are dropped; later lookups find
        // them again.
        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.progressRunnable);
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.disableRefresh();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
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
     * Receives the PlaylistManager broadcasts for this activity and applies loaded or expanded
     * playlists.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean attach = true;
                // attach is decided against the old playlist, before it is replaced: true when the
                // service is bound and holds either no playlist or one matching the activity's.
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))) {
                    attach = false;
                }
                // A loaded playlist always gets repeat OFF and keeps the activity's current
                // shuffle order.
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = currentPlaybackOrder();
                final Playlist loaded = Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service playlist is reconciled before the list refreshes, so
                    // refreshList's auto-play check sees the service's up-to-date playlist.
                    syncServicePlaylist(playlist);
                    refreshList();
                    // Saving straight away puts the applied repeat and shuffle settings into the
                    // JSON file.
                    savePlaylist();
                    if (attach) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateControls();
                    // A service already paused on this playlist makes the time text blink at once.
                    if (audioService != null && isServicePlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved copy, the playlist is expanded from the resources instead.
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean attach = true;
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))) {
                    attach = false;
                }
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = currentPlaybackOrder();
                final Playlist expanded = Shoutcastradio_1608835970_bdfc648eac_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (attach) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The refresh action collapses even when no expanded playlist came back.
                disableRefresh();
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835970_bdfc648eac.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING is acted on, by collapsing the refresh action.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            disableRefresh();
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
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Receives the audio service broadcasts; all of them are ignored while the service is not on
     * this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isServicePlayingPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button at once and zeroes the time, since the new
                    // track has not started yet.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is blanked, unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // updateControls restarts the one-second progress loop while playing.
                    case Playing: {
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after each state change so their playing markers follow the
                // service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                    return;
                }
                // Without a seek bar only the text follows the reported position.
                final int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setCurrentTime(TimeFormatter.format(position));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track; a text arriving while the service is
                // stopped is blanked unless the title already reads no_track.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title; a broadcast without one changes
                // nothing.
                final String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache index in line with the cached files and the current playback state.
    final class CacheSyncTask extends AsyncTask<Void, AudioItem, Boolean> {
        /**
         * Works on snapshots of the playlist and service taken at the start, so a later change
         * does not alter this run; cacheService is read from the outer field. It returns whether
         * any cache entry changed, which decides the redraw.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            final Playlist current = Shoutcastradio_1608835970_bdfc648eac.this.playlist;
            final AudioService audioService = Shoutcastradio_1608835970_bdfc648eac.this.audioService;
            boolean changed = false;
            if (current != null && cacheService != null) {
                final boolean fileCacheEnabled = CachePreferences.isCacheEnabled();
                final boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    // Only when the service plays this playlist is its current item compared;
                    // otherwise the empty item matches no row.
                    final boolean playingThis = current.matches(audioService.getPlaylist());
                    final AudioItem playingItem = playingThis ? audioService.getCurrentItem() : AudioItem.empty();
                    final int size = current.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        final AudioItem item = current.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isPlayingItem = item.isSameAs(playingItem);
                            if (cacheService.isDownloaded(uri)) {
                                final CacheItem cacheItem = cacheService.getItem(uri);
                                // For a downloaded item: with its flag set but the cache disabled
                                // or the file missing, the flag is cleared; without the flag, a
                                // DOWNLOADED entry gets the flag when the file exists, or falls
                                // back to NONE.
                                if (cacheItem.pinned) {
                                    if (!(fileCacheEnabled && isCachedFileAvailable(cacheItem.fileName))) {
                                        cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (fileCacheEnabled && isCachedFileAvailable(cacheItem.fileName)) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED downloadable, non-live item
                                // starts downloading. A row still marked PLAYING or STREAMING that
                                // is not the service's current item is set to STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThis || !isPlayingItem)) {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The row the service is on copies its state: STREAMING or PLAYING
                            // while playing, depending on isStreaming, or PAUSED while paused.
                            if (playingThis && isPlayingItem) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = cacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = cacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        // A service that is neither playing nor paused leaves the
                                        // row's state as it is.
                                        continue;
                                    }
                                    service = cacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file and flag checks run; playback states are not
                    // touched.
                    final int size = current.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        final AudioItem item = current.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (cacheService.isDownloaded(uri)) {
                                final CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (fileCacheEnabled && isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    cacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (fileCacheEnabled && isCachedFileAvailable(cacheItem.fileName)) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                final AudioCacheService service = cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // The list is redrawn only for a run that was not cancelled and changed something, and
            // only while the list view exists.
            if (!this.isCancelled() && result && recyclerView != null) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
