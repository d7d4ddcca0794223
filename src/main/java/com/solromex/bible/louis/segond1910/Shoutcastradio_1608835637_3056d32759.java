/*
 * Runs a radio playlist screen: a RecyclerView of tracks and streams with play, pause and stop
 * controls, a track-info dialog, sharing, and per-track context actions. Playback goes to a bound
 * AudioService and downloads to a bound AudioCacheService, and each is reached through a
 * ServiceConnection callback that fills the audioService or audioCacheService field. The playlist
 * is either built from resource arrays or loaded and expanded by the playlist manager service,
 * whose replies arrive as local broadcasts. The fields playlist, audioService and
 * audioCacheService tie these paths together; receivers, click handlers and the background cache
 * task all read them, and isPlaylistActive() decides whether the service is playing this screen's
 * playlist. onStart binds both services and registers three local receivers, while onStop saves,
 * cancels the cache task, unbinds and unregisters, so any code that uses a service must allow for
 * a null reference.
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
 * Besides handling control-button clicks, the activity is passed to PlaylistAdapter as both the
 * track click listener and the track menu listener, so row taps arrive in onTrackClick and
 * long-press menus in onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608835637_3056d32759 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Obtained in onCreate and used by onStart and onStop to register and unregister the three
     * receivers. Receivers registered here only get intents sent through a LocalBroadcastManager
     * in the same process.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    protected RecyclerView recyclerView;
    /**
     * Set from bindService's return value in onStart and again to true when the connection
     * arrives. It goes back to false on unbind in onStop or on disconnect, and guards against a
     * second bind.
     */
    private boolean cacheBound;
    private Shoutcastradio_1608835637_3056d32759.CacheRefreshTask cacheRefreshTask;
    private static boolean firstRun = true;
    /**
     * A single static checker shared by every instance of this activity. checkAccess asks it about
     * this activity with the argument "none".
     */
    private static AndromoActivity.AccessChecker activityHelper = new AndromoActivity.AccessChecker();
    private CacheSession pendingLoader;
    /**
     * Vertical scroll offset of the description ScrollView in the track-info dialog. showTrackInfo
     * resets it to 0 for each new dialog, onSaveInstanceState saves it while the dialog is
     * showing, onCreate restores it, and onPrepareDialog applies it with a posted scrollTo.
     */
    int trackInfoScrollY;
    private SetRingtoneReceiver ringtoneReceiver;
    private View trackInfoView;
    /**
     * serviceBound becomes true only in onServiceConnected. bindRequested is set before
     * bindService, so a second onStart that runs before the connection arrives does not bind
     * again. onStop clears both flags.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags control which sound and share entries onCreateTrackContextMenu adds, and
     * onContextItemSelected checks them again before acting. The ringtone entry also needs
     * hasTelephony().
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareOption = true;
    /**
     * Current phase of the pause blink. Each blinkTimer tick applies this value to timeView and
     * then inverts it.
     */
    private boolean timeVisible = false;
    /**
     * When set, the next service connection or refreshAdapter call starts track 0. onCreate resets
     * it to false, and it is cleared once consumed.
     */
    private boolean autoPlayPending;
    /**
     * -1 means the theme has not been looked up yet; onCreate fills it from ThemeHelper. It is
     * used to get the app name for the fallback share text.
     */
    int themeId = -1;
    private TextView timeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private AudioService audioService;
    private final Handler handler = new Handler();
    protected LinearLayoutManager layoutManager;
    /**
     * Text for the track-info dialog sections. It is kept in fields so onPrepareDialog can fill
     * the view after showDialog and so onSaveInstanceState can carry it across recreation. An
     * empty or null value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog is up. It is saved as a
     * parcelable, and a non-null value at onCreate restarts the fetch and loads the playlist with
     * a 0 timeout. showTrackInfo and the cancel path clear it.
     */
    AudioItem pendingTrack;
    /**
     * Background task currently fetching track info. The progress dialog's cancel listener and
     * onDestroy cancel it, and showTrackInfo drops it once results arrive.
     */
    TrackInfoTask infoTask;
    /**
     * URI of the last live stream whose metadata request failed with code -3 or -1. isNewBadHtml
     * compares against it, so that stream's info dialog opens without a new request. Declared
     * volatile, so a write on one thread is visible to reads on another.
     */
    volatile String lastBadHtml;
    private Playlist playlist;
    /**
     * True while the track-info dialog is meant to be on screen. The dialog's OK button and cancel
     * clear it, and it is saved and restored across recreation. onPrepareDialog fills the view
     * only when it is set.
     */
    boolean showingTrackInfo;
    private SeekBar seekBar;
    private PlaylistManagerReceiver playlistReceiver;
    private int controlsBackgroundColor;
    /**
     * Result of Playlist.isExpandable for this screen's resource arrays. It decides whether
     * onCreate asks the manager to load the playlist or builds it in place, whether onStop saves
     * it, and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    private MenuItem refreshItem;
    /**
     * A refresh-animation request made before the menu item existed; onCreateOptionsMenu replays
     * it. needRefreshAction decides whether the refresh item stays in the menu at all. Both are
     * saved across recreation.
     */
    private boolean refreshSpinning;
    private boolean needRefreshAction;
    /**
     * Last text passed to setTrackTitle, saved and restored with the instance state. The receiver
     * compares it with the no_track string to decide whether a stop clears the title.
     */
    private String statusText;
    /**
     * The request code (sound type) and track index that wait across the system write-settings
     * screen and the permission dialog. -1 in either means nothing is pending. Both are reset
     * after a result, a refusal or a cancel.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retained;
    private AudioCacheService audioCacheService;
    /**
     * Overwritten in onStart from PodcastPreferences, so the initial STREAM value only holds
     * before the first onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused, so each new message replaces the text of the
     * same toast.
     */
    private Toast toast = null;
    /**
     * Starting colours that applyThemeColor replaces from the theme or from the colour the base
     * class passes in.
     */
    private int accentColor = -536870913;
    private int highlightColor = -536870913;
    /**
     * Passed to the manager as MAX_AGE_MILLISECS: 86400000 ms is 24 hours. onCreate passes 0
     * instead when it is restoring a track-info dialog or a pending fetch.
     */
    private static final int PLAYLIST_REFRESH_TIME_OUT = 86400000;
    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     * removeDialog(GETTING_TRACK_INFO_DIALOG) discards the progress dialog, so the next showDialog
     * builds it again.
     */
    protected static final int TRACK_INFO_DIALOG = 2;
    protected static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Context-menu group ids. Each item's id is the track index, so onContextItemSelected switches
     * on the group and uses the item id as the index. Group 15 (PLAY_TRACK_ITEM_GROUP + 1) also
     * plays.
     */
    private static final int SET_RINGTONE_ITEM_GROUP = 1;
    private static final int SET_NOTIFICATION_SOUND_ITEM_GROUP = 2;
    private static final int SET_ALARM_SOUND_ITEM_GROUP = 3;
    private static final int SHARE_TRACK_ITEM_GROUP = 4;
    private static final int GET_TRACK_INFO_ITEM_GROUP = 6;
    private static final int DOWNLOAD_AND_PLAY_TRACK_ITEM_GROUP = 11;
    private static final int DOWNLOAD_TRACK_ITEM_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_TRACK_ITEM_GROUP = 13;
    private static final int PLAY_TRACK_ITEM_GROUP = 14;
    private static final int PAUSE_TRACK_ITEM_GROUP = 16;
    private static final int STOP_TRACK_ITEM_GROUP = 17;
    private static final int RESET_TRACK_ITEM_GROUP = 18;
    private static final int DELETE_TRACK_ITEM_GROUP = 19;
    /**
     * Used both as permission request codes and as pendingRequestCode values.
     * onRequestPermissionsResult and requestStoragePermission map them back to the TYPE_ sound
     * constants.
     */
    private static final int SET_RINGTONE_REQUEST_CODE = 1;
    private static final int SET_NOTIFICATION_SOUND_REQUEST_CODE = 2;
    private static final int SET_ALARM_SOUND_REQUEST_CODE = 3;
    /**
     * Sound type sent to SetRingtoneService as RINGTONE_TYPE. getSoundTypeName accepts only these
     * three values (1, 2 and 4) and throws for any other.
     */
    private static final int TYPE_RINGTONE = 1;
    private static final int TYPE_NOTIFICATION_SOUND = 2;
    private static final int TYPE_ALARM_SOUND = 4;
    /**
     * Display rotation read once in onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. It is read
     * only on a fresh create, not a recreation, and the service connection or refreshAdapter uses
     * it up, whichever first sees both a playlist and a service.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection audioConnection = new ServiceConnection() {
        // The binder is cast to ServiceBinder and its serviceRef dereferenced, so this connection
        // assumes the bound service hands out that binder type. The UI is refreshed at once, and
        // if the service is already paused on this playlist the time text starts blinking again.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Shoutcastradio_1608835637_3056d32759.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1608835637_3056d32759.this.serviceBound = true;
            Shoutcastradio_1608835637_3056d32759.this.updatePlaybackUi();
            if (Shoutcastradio_1608835637_3056d32759.this.audioService != null && Shoutcastradio_1608835637_3056d32759.this.isPlaylistActive()) {
                if (Shoutcastradio_1608835637_3056d32759.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (Shoutcastradio_1608835637_3056d32759.this.blinkTimer != null) {
                        Shoutcastradio_1608835637_3056d32759.this.blinkTimer.start();
                    }
                }
            }

            // Reconciles the two playlists. If the service already holds a non-empty playlist that
            // matches this one, the activity and adapter adopt the service's instance so its
            // current index and state win. If the service holds none or an empty one, it is given
            // ours. A non-empty playlist that does not match is left alone on both sides.
            if (Shoutcastradio_1608835637_3056d32759.this.playlist != null && Shoutcastradio_1608835637_3056d32759.this.audioService != null) {
                Playlist currentPlaylist = Shoutcastradio_1608835637_3056d32759.this.audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (Shoutcastradio_1608835637_3056d32759.this.playlist.matches(currentPlaylist)) {
                        Shoutcastradio_1608835637_3056d32759.this.playlist = currentPlaylist;
                        Shoutcastradio_1608835637_3056d32759.this.audioService.playerType = 3;
                        Shoutcastradio_1608835637_3056d32759.this.audioService.setAutoPlay(false);
                        PlaylistAdapter a = (PlaylistAdapter) Shoutcastradio_1608835637_3056d32759.this.recyclerView.getAdapter();
                        if (a != null) {
                            a.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    Shoutcastradio_1608835637_3056d32759.this.audioService.setPlaylist(Shoutcastradio_1608835637_3056d32759.this.playlist);
                    Shoutcastradio_1608835637_3056d32759.this.audioService.playerType = 3;
                    Shoutcastradio_1608835637_3056d32759.this.audioService.setAutoPlay(false);
                }

                // Same rule as refreshAdapter for autoPlayTrack: play only if the service is
                // stopped, or paused on a different playlist, and clear the request either way.
                // The autoPlayPending branch here plays track 0 without checking the service
                // state.
                if (Shoutcastradio_1608835637_3056d32759.this.autoPlayTrack >= 0) {
                    boolean samePlaylist = Shoutcastradio_1608835637_3056d32759.this.playlist.matches(Shoutcastradio_1608835637_3056d32759.this.audioService.getPlaylist());
                    if (Shoutcastradio_1608835637_3056d32759.this.audioService.isStopped() || Shoutcastradio_1608835637_3056d32759.this.audioService.isPaused() && !samePlaylist) {
                        Shoutcastradio_1608835637_3056d32759.this.playTrack(Shoutcastradio_1608835637_3056d32759.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608835637_3056d32759.this.autoPlayTrack = -1;
                    Shoutcastradio_1608835637_3056d32759.this.autoPlayPending = false;
                } else if (Shoutcastradio_1608835637_3056d32759.this.autoPlayPending) {
                    Shoutcastradio_1608835637_3056d32759.this.playTrack(0);
                    Shoutcastradio_1608835637_3056d32759.this.autoPlayPending = false;
                }
            }
        }

        // Only the bound flag is cleared; audioService keeps its last reference. isPlaylistActive
        // and the other checks therefore still see a non-null service until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1608835637_3056d32759.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // The calls run in a fixed order: switch the service to "audio_cache.dat", merge in this
        // activity's own cache file, and only then start syncCache. The reconciling task therefore
        // reads the cache after both calls have returned.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Shoutcastradio_1608835637_3056d32759.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1608835637_3056d32759.this.cacheBound = true;
            Shoutcastradio_1608835637_3056d32759.this.audioCacheService.switchFile("audio_cache.dat");
            Shoutcastradio_1608835637_3056d32759.this.audioCacheService.mergeAndDeleteCache
                    ("Shoutcastradio_1608835637_3056d32759_cache.dat");
            Shoutcastradio_1608835637_3056d32759.this.syncCache();
        }

        // Clears the bound flag and the pending loader; audioCacheService keeps its reference.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1608835637_3056d32759.this.cacheBound = false;
            Shoutcastradio_1608835637_3056d32759.this.pendingLoader = null;
        }
    };
    // Toggles the elapsed time text on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick applies timeVisible and then flips it. timeVisible starts false, so the
            // first tick hides the time and the second shows it. Callers that stop the timer set
            // the view back to VISIBLE themselves, because the last tick may have left it hidden.
            if (Shoutcastradio_1608835637_3056d32759.this.timeView != null) {
                if (Shoutcastradio_1608835637_3056d32759.this.timeVisible) {
                    Shoutcastradio_1608835637_3056d32759.this.timeView.setVisibility(View.VISIBLE);
                } else {
                    Shoutcastradio_1608835637_3056d32759.this.timeView.setVisibility(View.INVISIBLE);
                }
                Shoutcastradio_1608835637_3056d32759.this.timeVisible = !Shoutcastradio_1608835637_3056d32759.this.timeVisible;
            }
        }
    });
    /**
     * Self-rescheduling progress tick. It posts itself again 1000 ms later only while the service
     * reports playing, so the chain ends by itself after a pause or stop. It posts on the seek bar
     * when there is one, otherwise on the time view.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608835637_3056d32759.this.audioService != null) {
                if (Shoutcastradio_1608835637_3056d32759.this.seekBar != null) {
                    // getPosition returns -1 when there is no position. The text then reads "0:00"
                    // instead of a formatted time.
                    int position = Shoutcastradio_1608835637_3056d32759.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1608835637_3056d32759.this.seekBar.setProgress(position);
                        Shoutcastradio_1608835637_3056d32759.this.setTimeText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1608835637_3056d32759.this.seekBar.setProgress(position);
                        Shoutcastradio_1608835637_3056d32759.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1608835637_3056d32759.this.audioService.isPlaying()) {
                        Shoutcastradio_1608835637_3056d32759.this.seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                int position = Shoutcastradio_1608835637_3056d32759.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1608835637_3056d32759.this.setTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1608835637_3056d32759.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1608835637_3056d32759.this.audioService.isPlaying()) {
                    Shoutcastradio_1608835637_3056d32759.this.timeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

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

    /**
     * Receives the audio service's local broadcasts. Every action is ignored unless
     * isPlaylistActive(), so a service playing another screen's playlist does not touch this UI.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Shoutcastradio_1608835637_3056d32759.this.isPlaylistActive()) {
                if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                    String stateValue = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                    intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                    // valueOf needs the STATE extra to be the exact name of a PlaybackState
                    // constant; a missing or unknown name throws.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateValue);
                    switch (playbackState) {
                        // On Preparing: show the service's now-playing text, switch to the pause
                        // button, stop any blink with the time left visible, and reset the
                        // progress to 0:00.
                        case Preparing:
                            if (Shoutcastradio_1608835637_3056d32759.this.audioService != null) {
                                Shoutcastradio_1608835637_3056d32759.this.setTrackTitle
                                        (Shoutcastradio_1608835637_3056d32759.this.audioService.getNowPlayingText());
                            }

                            Shoutcastradio_1608835637_3056d32759.this.updatePlayPauseButtons(true);
                            if (Shoutcastradio_1608835637_3056d32759.this.blinkTimer != null) {
                                if (Shoutcastradio_1608835637_3056d32759.this.timeView != null) {
                                    Shoutcastradio_1608835637_3056d32759.this.blinkTimer.stop();
                                    Shoutcastradio_1608835637_3056d32759.this.timeView.setVisibility(View.VISIBLE);
                                }
                            }

                            if (Shoutcastradio_1608835637_3056d32759.this.seekBar != null) {
                                Shoutcastradio_1608835637_3056d32759.this.seekBar.setProgress(0);
                            }

                            Shoutcastradio_1608835637_3056d32759.this.setTimeText("0:00");
                            break;
                        // On Playing: updatePlaybackUi restarts the progress tick. The blink is
                        // stopped so the time stays visible.
                        case Playing:
                            Shoutcastradio_1608835637_3056d32759.this.updatePlaybackUi();
                            Shoutcastradio_1608835637_3056d32759.this.updatePlayPauseButtons(true);
                            if (Shoutcastradio_1608835637_3056d32759.this.blinkTimer != null) {
                                if (Shoutcastradio_1608835637_3056d32759.this.timeView != null) {
                                    Shoutcastradio_1608835637_3056d32759.this.blinkTimer.stop();
                                    Shoutcastradio_1608835637_3056d32759.this.timeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // On Paused the play button returns and the time starts blinking until the
                        // next state change, or until onStop stops it.
                        case Paused:
                            Shoutcastradio_1608835637_3056d32759.this.updatePlayPauseButtons(false);
                            if (Shoutcastradio_1608835637_3056d32759.this.blinkTimer != null) {
                                Shoutcastradio_1608835637_3056d32759.this.blinkTimer.start();
                            }
                            break;
                        case Stopped:
                            // onStop nulls seekBar, so it is looked up again here before being
                            // reset.
                            if (Shoutcastradio_1608835637_3056d32759.this.seekBar == null) {
                                Shoutcastradio_1608835637_3056d32759.this.seekBar =
                                        (SeekBar) Shoutcastradio_1608835637_3056d32759.this.findViewById(
                                                com.solromex.bible.louis.segond1910.R.id.seekbar);
                            }

                            if (Shoutcastradio_1608835637_3056d32759.this.seekBar != null) {
                                Shoutcastradio_1608835637_3056d32759.this.seekBar.setProgress(0);
                            }

                            Shoutcastradio_1608835637_3056d32759.this.setTimeText("0:00");
                            Shoutcastradio_1608835637_3056d32759.this.updatePlayPauseButtons(false);
                            if (Shoutcastradio_1608835637_3056d32759.this.blinkTimer != null) {
                                if (Shoutcastradio_1608835637_3056d32759.this.timeView != null) {
                                    Shoutcastradio_1608835637_3056d32759.this.blinkTimer.stop();
                                    Shoutcastradio_1608835637_3056d32759.this.timeView.setVisibility(View.VISIBLE);
                                }
                            }

                            // The title is cleared on stop unless statusText is null or equals the
                            // no_track string, so a "no track" message survives a stop. For
                            // example, statusText "Song" becomes "", while the no_track text stays
                            // as it is.
                            if (Shoutcastradio_1608835637_3056d32759.this.statusText != null &&
                                    !Shoutcastradio_1608835637_3056d32759.this.statusText.equals
                                            (Shoutcastradio_1608835637_3056d32759.this.getString(
                                                    com.solromex.bible.louis.segond1910.R.string.no_track))) {
                                Shoutcastradio_1608835637_3056d32759.this.setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // After any state change the rows are redrawn, so per-row play indicators
                    // follow the service.
                    RecyclerView.Adapter a = Shoutcastradio_1608835637_3056d32759.this.
                            recyclerView.getAdapter();
                    if (a != null) {
                        a.notifyDataSetChanged();
                    }
                } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                    // SEEK_POSITION defaults to 0 when missing, so such a broadcast shows 0:00.
                    if (Shoutcastradio_1608835637_3056d32759.this.seekBar != null) {
                        int position = intent.getIntExtra("com.solromex.bible.louis.segond1910" +
                                ".extra.SEEK_POSITION", 0);
                        Shoutcastradio_1608835637_3056d32759.this.seekBar.setProgress(position);
                        Shoutcastradio_1608835637_3056d32759.this.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.solromex.bible.louis.segond1910" +
                                ".extra.SEEK_POSITION", 0);
                        Shoutcastradio_1608835637_3056d32759.this.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // A missing or empty text becomes the no_track string. A real text is blanked
                    // to "" when the service is stopped and the title does not already read
                    // no_track. Example: "Song" arriving while stopped with statusText "Other"
                    // sets the title to "".
                    String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910" +
                            ".extra.NOW_PLAYING_TEXT");
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = Shoutcastradio_1608835637_3056d32759.this.getString
                                (com.solromex.bible.louis.segond1910.R.string.no_track);
                    } else if (Shoutcastradio_1608835637_3056d32759.this.audioService != null
                            && Shoutcastradio_1608835637_3056d32759.this.audioService.getState()
                            == AudioService.PlaybackState.Stopped && Shoutcastradio_1608835637_3056d32759.this.
                            statusText != null && !Shoutcastradio_1608835637_3056d32759.this.statusText
                            .equals(Shoutcastradio_1608835637_3056d32759.this.getString
                                    (com.solromex.bible.louis.segond1910.R.string.no_track))) {
                        nowPlaying = "";
                    }
                    Shoutcastradio_1608835637_3056d32759.this.setTrackTitle(nowPlaying);
                } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a broadcast without ERROR_MESSAGE
                    // changes nothing.
                    String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910" +
                            ".extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        Shoutcastradio_1608835637_3056d32759.this.setTrackTitle(errorMessage);
                    }
                }

            }
        }
    }

    /**
     * Background pass that brings the cache's per-track state in line with the files on disk and
     * with what the service is playing. It returns Boolean.TRUE if it changed anything, and
     * onPostExecute then redraws the rows. syncCache sets activity before execute, and the pass
     * reads that activity's fields from the worker thread.
     */
    final class CacheRefreshTask extends AsyncTask {
        Shoutcastradio_1608835637_3056d32759 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean modified = false;
            // Needs both a playlist and a bound cache service. The cache and auto-download
            // preferences are read once per pass.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    // The service's current item counts only when the service holds this same
                    // playlist; otherwise AudioItem.empty() is compared against each row instead.
                    AudioItem displayedTrack = samePlaylist ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int k = 0; k < trackCount; ++k) {
                        if (isCancelled()) break;
                        AudioItem audioItem = playlist.getItem(k);
                        if (audioItem != null) {
                            String track = audioItem.uri;
                            boolean displayingTrack = audioItem.isSameAs(displayedTrack);
                            if (activity.audioCacheService.isDownloaded(track)) {
                                CacheItem cachedItem = activity.audioCacheService.getItem(track);
                                // A flagged track whose file is gone, or whose caching is now
                                // turned off, loses its flag. The file check needs a non-empty
                                // fileName that resolves through getFilePath() to an existing
                                // file.
                                if (cachedItem.pinned) {
                                    boolean cacheExists = cacheEnabled && cachedItem.fileName != null &&
                                            cachedItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getFilePath(cachedItem.fileName)).exists();
                                    if (!cacheExists) {
                                        activity.audioCacheService.setItemFlag(track, false);
                                        modified = true;
                                    }
                                } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheExists = cacheEnabled && cachedItem.fileName != null &&
                                            cachedItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getFilePath(cachedItem.fileName)).exists();
                                    if (cacheExists) {
                                        activity.audioCacheService.setItemFlag(track, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(track, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }

                                CacheItem.CacheState cacheState = cachedItem.state;
                                // A QUEUED item starts downloading only with auto-download on, and
                                // only for a downloadable item that is not live.
                                if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)) {
                                    if ((!samePlaylist || !displayingTrack)) {
                                        activity.audioCacheService.setItemStatus(track, CacheItem.CacheState.STOPPED);
                                        modified = true;
                                    }
                                }
                            }

                            // This runs for the current track whether or not it is downloaded.
                            // Playing plus streaming gives STREAMING, playing alone gives PLAYING,
                            // and paused gives PAUSED. Any other state skips the row through
                            // continue.
                            if (samePlaylist && displayingTrack) {
                                CacheItem.CacheState cacheState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        cacheState = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (audioService.isPaused()) {
                                    cacheState = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }

                                activity.audioCacheService.setItemStatus(track, cacheState);
                                modified = true;
                            }
                        }
                    }
                } else {
                    // The audio service is not bound
                    int trackCount = playlist.size();
                    // Without an audio service only the file checks run. A flagged item whose file
                    // still exists, or an item in any state other than DOWNLOADED, is skipped
                    // without counting as a change.
                    for (int k = 0; k < trackCount; ++k) {
                        if (isCancelled()) break;
                        AudioItem audioItem = playlist.getItem(k);
                        if (audioItem != null) {
                            String track = audioItem.uri;
                            if (activity.audioCacheService.isDownloaded(track)) {
                                CacheItem cachedItem = activity.audioCacheService.getItem(track);
                                if (cachedItem.pinned) {
                                    boolean cacheExists = cacheEnabled && cachedItem.fileName != null &&
                                            cachedItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getFilePath(cachedItem.fileName)).exists();
                                    if (cacheExists) {
                                        // cache is still present
                                        continue;
                                    } else {
                                        activity.audioCacheService.setItemFlag(track, false);
                                    }
                                } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheExists = cacheEnabled && cachedItem.fileName != null &&
                                            cachedItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getFilePath(cachedItem.fileName)).exists();
                                    if (cacheExists) {
                                        // cache is still present
                                        activity.audioCacheService.setItemFlag(track, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(track, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }

                                modified = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return Boolean.valueOf(modified);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * A cancelled task or an unchanged cache leaves the list as it is. Otherwise the whole
         * adapter is notified, because the pass does not track which rows changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean modified = (Boolean) result;
            if (isCancelled()) return;
            if (!modified.booleanValue()) return;

            if (activity.recyclerView != null) {
                RecyclerView.Adapter a = activity.recyclerView.getAdapter();
                if (a != null) a.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the local broadcasts about the playlist being loaded, expanded, saved or failing.
     * Loaded and expanded playlists replace this.playlist, and a failed load falls back to
     * expanding.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before this.playlist is replaced, so it compares the service's playlist
                // with the previous one. It is true when the service holds no playlist and false
                // when no service is bound.
                boolean samePlaylist = Shoutcastradio_1608835637_3056d32759.this.audioService != null &&
                        (Shoutcastradio_1608835637_3056d32759.this.audioService.getPlaylist() == null ||
                        Shoutcastradio_1608835637_3056d32759.this.audioService.getPlaylist().matches(
                                Shoutcastradio_1608835637_3056d32759.this.playlist));
                // A newly loaded playlist gets repeat OFF, but keeps the shuffle mode from
                // getPlaylistMode(): the old playlist's mode, else the service's, else SEQUENTIAL.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608835637_3056d32759.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835637_3056d32759_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1608835637_3056d32759.this.playlist = loadedPlaylist;
                    Shoutcastradio_1608835637_3056d32759.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608835637_3056d32759.this.playlist.shuffleMode = shuffleMode;
                    // The order matters: the service is synced first so the new list takes over
                    // its current index and state, then the rows are redrawn, then the list is
                    // saved. If samePlaylist held, the service is also given the new instance.
                    Shoutcastradio_1608835637_3056d32759.this.syncPlaylistWithService(Shoutcastradio_1608835637_3056d32759.this.playlist);
                    Shoutcastradio_1608835637_3056d32759.this.refreshAdapter();
                    Shoutcastradio_1608835637_3056d32759.this.savePlaylist();
                    if (samePlaylist) {
                        Shoutcastradio_1608835637_3056d32759.this.audioService.setPlaylist(Shoutcastradio_1608835637_3056d32759.this.playlist);
                        Shoutcastradio_1608835637_3056d32759.this.audioService.playerType = 3;
                    }

                    Shoutcastradio_1608835637_3056d32759.this.updatePlaybackUi();
                    if (Shoutcastradio_1608835637_3056d32759.this.audioService != null &&
                            Shoutcastradio_1608835637_3056d32759.this.isPlaylistActive()) {
                        if (Shoutcastradio_1608835637_3056d32759.this.audioService.getState()
                                == AudioService.PlaybackState.Paused) {
                            if (Shoutcastradio_1608835637_3056d32759.this.blinkTimer != null) {
                                Shoutcastradio_1608835637_3056d32759.this.blinkTimer.start();
                            }
                        }
                    }

                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When the manager could not load a saved playlist, the activity asks it to expand
                // one from the resource arrays; expandPlaylist also starts the refresh animation.
                Shoutcastradio_1608835637_3056d32759.this.expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same adoption as for a loaded playlist, but without a save here, since
                // expandPlaylist already asks for SAVE_AFTER_EXPANDING.
                boolean samePlaylist = Shoutcastradio_1608835637_3056d32759.this.audioService != null &&
                        (Shoutcastradio_1608835637_3056d32759.this.audioService.getPlaylist() == null ||
                        Shoutcastradio_1608835637_3056d32759.this.audioService.getPlaylist().matches(
                                Shoutcastradio_1608835637_3056d32759.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608835637_3056d32759.this.getPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1608835637_3056d32759_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Shoutcastradio_1608835637_3056d32759.this.playlist = expandedPlaylist;
                    Shoutcastradio_1608835637_3056d32759.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608835637_3056d32759.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608835637_3056d32759.this.syncPlaylistWithService(Shoutcastradio_1608835637_3056d32759.this.playlist);
                    Shoutcastradio_1608835637_3056d32759.this.refreshAdapter();
                    if (samePlaylist) {
                        Shoutcastradio_1608835637_3056d32759.this.audioService.setPlaylist(Shoutcastradio_1608835637_3056d32759.this.playlist);
                        Shoutcastradio_1608835637_3056d32759.this.audioService.playerType = 3;
                    }
                }

                // The spinner stops even when the manager handed back no playlist.
                Shoutcastradio_1608835637_3056d32759.this.stopRefreshAnimation();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // STATUS must name a PlaylistStatus constant exactly. Only ERROR_EXPANDING stops
                // the refresh animation; other statuses change nothing.
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1608835637_3056d32759.this.stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Returns "radio_event": the type name "Radio" lower-cased, with "_event" appended.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * A negative index, such as RecyclerView's NO_POSITION (-1), is ignored; any other index goes
     * to playTrack.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }

        playTrack(trackIndex);

        getEventName();
        getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835637_3056d32759_activity_title);
    }

    /**
     * A background of -1 leaves the controls' colour unchanged. The foreground goes to
     * applyThemeColor, where -1 means "take the theme's colour".
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColor(foregroundColor);
    }

    /**
     * Builds the long-press menu for one row. Each item carries the row index as its id and its
     * action as its group. Nothing is added for a null playlist or an invalid index. The info
     * entry appears only when the item exists, and the ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIdx) {
        if (playlist == null || !playlist.isValidIndex(trackIdx)) return;

        AudioItem audioItem = playlist.getItem(trackIdx);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(GET_TRACK_INFO_ITEM_GROUP, trackIdx, Menu.NONE,
                    com.solromex.bible.louis.segond1910.R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(com.solromex.bible.louis.segond1910.R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && hasTelephony()) {
            menu.add(SET_RINGTONE_ITEM_GROUP, trackIdx, Menu.NONE, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(SET_NOTIFICATION_SOUND_ITEM_GROUP, trackIdx, Menu.NONE, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(SET_ALARM_SOUND_ITEM_GROUP, trackIdx, Menu.NONE, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(SHARE_TRACK_ITEM_GROUP, trackIdx, Menu.NONE, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_share);
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(com.solromex.bible.louis.segond1910.R.array
                .activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835637_3056d32759_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return Shoutcastradio_1608835637_3056d32759.activityHelper.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(com.solromex.bible.louis.segond1910.R.layout.audio_main);
    }

    /**
     * The playlist reaches the manager through setCurrentPlaylist before the SAVE intent is sent;
     * the intent itself carries only the target file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.action.SAVE",
                null, Shoutcastradio_1608835637_3056d32759.this, Shoutcastradio_1608835637_3056d32759_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835637_3056d32759_playlist.json");
        Shoutcastradio_1608835637_3056d32759_PlaylistManager.setCurrentPlaylist(playlist);
        Shoutcastradio_1608835637_3056d32759.this.startService(intent);
    }

    /**
     * Builds the "listening to" text. For example, title "Song", album "A" and year "1999" give
     * "Song (A, 1999)". A remote item adds " " and its URI, and an item without a title falls back
     * to its URI alone. A non-empty result is wrapped in listening_to; otherwise "" is returned.
     */
    private String describeTrack(AudioItem audioItem) {
        String trackDescription = "";

        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                trackDescription = audioItem.title;

                boolean hasAlbum = audioItem.album != null && audioItem.album.length() > 0;
                boolean hasArtist = audioItem.artist != null && audioItem.artist.length() > 0;
                boolean hasYear = audioItem.year != null && audioItem.year.length() > 0;

                // Builds the parenthesised part from whichever of album, artist and year are
                // non-empty, in that order and comma-separated. Album "A", artist "B" and year
                // "1999" give "Song (A, B, 1999)"; year alone gives "Song (1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    trackDescription += " (";
                    if (hasAlbum) {
                        trackDescription += audioItem.album;

                        if (hasArtist) {
                            trackDescription += ", " + audioItem.artist;
                        }

                        if (hasYear) {
                            trackDescription += ", " + audioItem.year;
                        }
                    } else if (hasArtist) {
                        trackDescription += audioItem.artist;
                        if (hasYear) {
                            trackDescription += ", " + audioItem.year;
                        }
                    } else if (hasYear) {
                        trackDescription += audioItem.year;
                    }

                    trackDescription += ")";
                }

                // The URI is appended only on the titled path. An untitled item already uses its
                // URI as the whole text, whether remote or not.
                if (audioItem.isRemote()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }

                    trackDescription += audioItem.uri;
                }
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                trackDescription = audioItem.uri;
            }
        }

        return trackDescription.length() > 0 ? getString(com.solromex.bible.louis.segond1910.R.string.listening_to,
                trackDescription) : "";
    }

    /**
     * The manager receives the file name and a maximum age in milliseconds. Its answer comes back
     * to PlaylistManagerReceiver as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an
     * expand.
     */
    private void loadPlaylist(long timeout) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.action.LOAD",
                null, Shoutcastradio_1608835637_3056d32759.this, Shoutcastradio_1608835637_3056d32759_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835637_3056d32759_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", timeout);
        Shoutcastradio_1608835637_3056d32759.this.startService(intent);
    }

    /**
     * Called with the fetch results. The task and the pending item are dropped at once, and the
     * dialog work is posted to the handler, which was created with the activity and so runs on its
     * thread. There the progress dialog is removed, the dialog fields are filled and the info
     * dialog is shown.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo, final TrackInfo tags) {
        infoTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    // Stream info counts as absent when it is null or is the ShoutcastInfo.empty()
                    // instance, compared by reference. The stream summary is then empty and its
                    // section stays hidden.
                    if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    } else {
                        // The title becomes the item title and, after a blank line, the current
                        // song: "Radio" and "Song" give "Radio\n\nSong" on a "\n" system. The
                        // summary has five lines: online or offline (status non-zero means
                        // online), current and unique listeners, peak, maximum, and bitrate.
                        String newLine = System.getProperty("line.separator");
                        trackInfoTitle = shoutcastInfo.getSongTitle().length() > 0 ? audioItem.title + newLine + newLine +
                                shoutcastInfo.getSongTitle() : audioItem.title;
                        trackInfoShoutcast = getString(shoutcastInfo.status != 0 ? com.solromex.bible.louis.segond1910.R.string.metadata_status_online
                                : com.solromex.bible.louis.segond1910.R.string.metadata_status_offline) + newLine
                                + getString(com.solromex.bible.louis.segond1910.R.string.metadata_current_listeners,
                                shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newLine
                                + getString(com.solromex.bible.louis.segond1910.R.string.metadata_peak_listeners,
                                shoutcastInfo.peakListeners) + newLine
                                + getString(com.solromex.bible.louis.segond1910.R.string.metadata_max_listeners,
                                shoutcastInfo.maxListeners) + newLine
                                + getString(com.solromex.bible.louis.segond1910.R.string.metadata_bitrate,
                                shoutcastInfo.bitrate);
                    }
                    // Artist, album and year come from the file's tags; without tags they are
                    // blank and those dialog sections stay hidden.
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();

        LinearLayout adLayout = (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout);

        AdManager.loadContentAd(this, adLayout);
    }

    /**
     * The mode is set on this playlist and on the service's playlist, which may be the same
     * object, and persisted as PLAYLIST_MODE in the shared player preferences. A toast appears
     * only for a non-empty message.
     */
    private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String messageText) {
        if (playlist != null) {
            playlist.shuffleMode = newShuffleMode;
        }

        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = newShuffleMode;
        }

        SharedPreferences preferences = getPlayerPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newShuffleMode.name());
                editor.commit();
            }
        }

        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * The service is updated through setRepeatMode rather than a field, then this playlist, then
     * REPEAT_MODE in the player preferences. Playlists built in onCreate, expandPlaylist and the
     * receiver still start with repeat OFF.
     */
    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }

        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }

        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Empty or null messages are ignored. The single Toast is created on first use and then just
     * given new text and shown again.
     */
    private void showToast(String messageText) {
        if (messageText != null && messageText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(messageText);
                toast.show();
            }
        }
    }

    /**
     * The same listener serves OK and Cancel and tells them apart by the button constant.
     * Dismissing the dialog another way reaches cancelListener instead.
     */
    private void showConfirmDialog(String messageText, DialogInterface.OnClickListener yesNoListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertBuilder.setMessage(messageText);
        alertBuilder.setPositiveButton(android.R.string.ok, yesNoListener);
        alertBuilder.setNegativeButton(android.R.string.cancel, yesNoListener);
        alertBuilder.setOnCancelListener(cancelListener);
        alertBuilder.create().show();
    }

    /**
     * The pause button replaces play only when isPlaying is true and the service holds this
     * playlist; any other case shows play. Both buttons are looked up lazily, and a missing view
     * is skipped.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (isPlaying && this.isPlaylistActive()) {
            if (Shoutcastradio_1608835637_3056d32759.this.playButton == null) {
                Shoutcastradio_1608835637_3056d32759.this.playButton =
                        (ImageButton) Shoutcastradio_1608835637_3056d32759.this.findViewById(
                                com.solromex.bible.louis.segond1910.R.id.play);
            }

            if (Shoutcastradio_1608835637_3056d32759.this.playButton != null) {
                Shoutcastradio_1608835637_3056d32759.this.playButton.setVisibility(View.GONE);
            }

            if (Shoutcastradio_1608835637_3056d32759.this.pauseButton == null) {
                Shoutcastradio_1608835637_3056d32759.this.pauseButton =
                        (ImageButton) Shoutcastradio_1608835637_3056d32759.this.findViewById(
                                com.solromex.bible.louis.segond1910.R.id.pause);
            }

            if (Shoutcastradio_1608835637_3056d32759.this.pauseButton != null) {
                Shoutcastradio_1608835637_3056d32759.this.pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (Shoutcastradio_1608835637_3056d32759.this.playButton == null) {
                Shoutcastradio_1608835637_3056d32759.this.playButton =
                        (ImageButton) Shoutcastradio_1608835637_3056d32759.this.findViewById(
                                com.solromex.bible.louis.segond1910.R.id.play);
            }

            if (Shoutcastradio_1608835637_3056d32759.this.playButton != null) {
                Shoutcastradio_1608835637_3056d32759.this.playButton.setVisibility(View.VISIBLE);
            }

            if (Shoutcastradio_1608835637_3056d32759.this.pauseButton == null) {
                Shoutcastradio_1608835637_3056d32759.this.pauseButton =
                        (ImageButton) Shoutcastradio_1608835637_3056d32759.this.findViewById(
                                com.solromex.bible.louis.segond1910.R.id.pause);
            }

            if (Shoutcastradio_1608835637_3056d32759.this.pauseButton != null) {
                Shoutcastradio_1608835637_3056d32759.this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Request code 50 is the return from the system write-settings screen opened by
     * requestWriteSettingsPermission. The permission is checked again directly rather than through
     * resultCode. If it was granted and a request is pending, the flow continues to the storage
     * permission; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    requestStoragePermission(this.pendingRequestCode, this.pendingTrackIndex);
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

    /**
     * Play hands this playlist to the service and sends the play action with the current index, or
     * 0 without a playlist. Pause and stop just send their actions. All three need a bound
     * service.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == com.solromex.bible.louis.segond1910.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Shoutcastradio_1608835637_3056d32759.this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835637_3056d32759_activity_title);
                }
            } else if (id == com.solromex.bible.louis.segond1910.R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            Shoutcastradio_1608835637_3056d32759.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.solromex.bible.louis.segond1910.R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Shoutcastradio_1608835637_3056d32759.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.solromex.bible.louis.segond1910.R.id.prev) {
                // With the service on this playlist, previous and next go to the service.
                // Otherwise only the local current index moves and the rows are redrawn, without
                // playback. A missing playlist shows a toast.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            Shoutcastradio_1608835637_3056d32759.this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Shoutcastradio_1608835637_3056d32759.this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == com.solromex.bible.louis.segond1910.R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            Shoutcastradio_1608835637_3056d32759.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Shoutcastradio_1608835637_3056d32759.this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_shuffle) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL, each with its toast.
                Playlist.ShuffleMode currentMode = getPlaylistMode();
                Playlist.ShuffleMode newMode;
                String messageText;
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    newMode = Playlist.ShuffleMode.SHUFFLE;
                    messageText = getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_on);
                } else {
                    newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    messageText = getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_off);
                }
                setShuffleMode(newMode, messageText);
            } else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist
                // the current mode reads as OFF, so a tap sets ONE_TRACK on the service and in
                // preferences only.
                Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(com.solromex.bible.louis.segond1910.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(com.solromex.bible.louis.segond1910.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(com.solromex.bible.louis.segond1910.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An item id of -1 is not a track item and goes to the base class. For a track item the group
     * picks the action and the id is the track index. Handled groups return true, and unknown
     * groups also go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case SET_RINGTONE_ITEM_GROUP:
                    // Setting a sound needs write-settings access first. With it, the storage
                    // permission step runs at once; without it, the user is asked, and
                    // onActivityResult resumes the flow with the stored code and index.
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(SET_RINGTONE_REQUEST_CODE, id);
                        } else {
                            requestWriteSettingsPermission(SET_RINGTONE_REQUEST_CODE, id);
                        }
                    }
                    break;
                case SET_NOTIFICATION_SOUND_ITEM_GROUP:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(SET_NOTIFICATION_SOUND_REQUEST_CODE, id);
                        } else {
                            requestWriteSettingsPermission(SET_NOTIFICATION_SOUND_REQUEST_CODE, id);
                        }
                    }
                    break;
                case SET_ALARM_SOUND_ITEM_GROUP:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(SET_ALARM_SOUND_REQUEST_CODE, id);
                        } else {
                            requestWriteSettingsPermission(SET_ALARM_SOUND_REQUEST_CODE, id);
                        }
                    }
                    break;
                case SHARE_TRACK_ITEM_GROUP:
                    // The share text comes from describeTrack and falls back to listening_to with
                    // the app name when that is empty. The chooser starts only when an item was
                    // found.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(id);
                            if (audioItem != null) {
                                String shareText = describeTrack(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(com.solromex.bible.louis.segond1910.R.string.listening_to,
                                            ThemeHelper.getAppName(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                int messageId = com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            int messageId = com.solromex.bible.louis.segond1910.R.string.error_no_playlist;
                            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case DOWNLOAD_AND_PLAY_TRACK_ITEM_GROUP:
                    // Only downloadable, non-live items qualify. The request builds a
                    // PendingIntent for AudioService's PLAY action that carries the index, player
                    // type, playlist id, manager prefix, optional title and a nested PendingIntent
                    // that reloads the playlist file. It is handed to the cache service as the
                    // autoplay intent. Each PendingIntent gets its own RequestCodes.next() value
                    // so it is not merged with another.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", id);
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1608835637_3056d32759_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1608835637_3056d32759_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1608835637_3056d32759_playlist.json");
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoplayIntent != null) {
                                // With the cache service bound, the download is queued directly.
                                // Otherwise an AudioCacheService DOWNLOAD intent carries the URI,
                                // AUTOPLAY true and the same autoplay PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(audioItem.uri, false, true, autoplayIntent);
                                } else {
                                    Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
                                            autoplayIntent);
                                    startService(intent);
                                }

                                getEventName();
                                getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835637_3056d32759_activity_title);
                            } else {
                                Toast.makeText(this,
                                        com.solromex.bible.louis.segond1910.R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the track.
                case PLAY_TRACK_ITEM_GROUP:
                case PLAY_TRACK_ITEM_GROUP + 1:
                    playTrack(id);
                    getEventName();
                    getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835637_3056d32759_activity_title);
                    break;
                case DOWNLOAD_TRACK_ITEM_GROUP:
                    // A plain download has the same item checks and the same two routes as
                    // download-and-play, but sets AUTOPLAY to false and attaches no PendingIntent.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            } else {
                                String intentStr = "com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD";
                                Intent intent = new Intent(intentStr, null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD_TRACK_ITEM_GROUP:
                    // A download can only be cancelled through the bound cache service; without it
                    // the item is left alone.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case DELETE_TRACK_ITEM_GROUP:
                    // Deletes the cached file directly when the cache service is bound, or through
                    // a DELETE intent otherwise.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            } else {
                                String intentStr = "com.solromex.bible.louis.segond1910.AudioCache.action.DELETE";
                                Intent intent = new Intent(intentStr, null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case PAUSE_TRACK_ITEM_GROUP:
                    // Pause and stop act only when the service holds this playlist and
                    // canPlay(id). Both turn autoplay off before sending the action.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    Shoutcastradio_1608835637_3056d32759.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_TRACK_ITEM_GROUP:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    Shoutcastradio_1608835637_3056d32759.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case RESET_TRACK_ITEM_GROUP:
                    // When the service holds this playlist, its position is reset and the cache's
                    // saved progress for the track's URI is set to 0. Otherwise only the cache
                    // progress is reset, if the cache service is bound. The rows are redrawn when
                    // either happened.
                    if (audioService != null && playlist != null) {
                        boolean refreshAdapter = false;

                        if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                            }

                            refreshAdapter = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                            refreshAdapter = true;
                        }

                        if (refreshAdapter) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case GET_TRACK_INFO_ITEM_GROUP:
                    // Only records the item and opens the progress dialog. onPrepareDialog then
                    // starts the fetch that matches the item's type.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            pendingTrack = audioItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        this.setActivityTitle(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835637_3056d32759_activity_title);

        // The controls are inflated from radio_controls into the ViewStub. With NO_ID the inflated
        // root keeps the id from its own layout, and if inflation yields no view the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub) findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(com.solromex.bible.louis.segond1910.R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // The three control buttons are found and wired to onClick. Prev, next, shuffle and repeat
        // views are not wired here.
        if (playButton == null) {
            this.playButton  = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton =
                    (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton =
                    (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The layout is expected to contain R.id.recycler; the code uses it without a null check.
        recyclerView = (RecyclerView) findViewById(com.solromex.bible.louis.segond1910.R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean needTrackInfo = false;

        // Restores the dialog state. A saved pendingTrack means a fetch was under way, which later
        // makes the playlist load with a 0 timeout.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one onSaveInstanceState writes, spelling included.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                needTrackInfo = true;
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

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay index is taken only on a fresh start, so a recreation does not play the
        // track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is not already loading, an expandable playlist is requested from it and
        // the refresh action is enabled. The timeout is 0 when a track-info dialog or fetch is
        // being restored, and 24 hours otherwise.
        if (!Shoutcastradio_1608835637_3056d32759_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, com.solromex.bible.louis.segond1910.R.array
                    .Shoutcastradio_1608835637_3056d32759_track_types, com.solromex.bible.louis.segond1910.R.array
                    .Shoutcastradio_1608835637_3056d32759_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long refreshTimeout = showingTrackInfo || needTrackInfo ? 0 : PLAYLIST_REFRESH_TIME_OUT;
                loadPlaylist(refreshTimeout);
            } else {
                // A playlist that needs no expansion is built here from the four resource arrays,
                // with automatic expansion, the current shuffle mode and repeat OFF. The adapter
                // is filled at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608835637_3056d32759/radio_playlist_82";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks
                        (this, com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_files,
                                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_titles,
                                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_descriptions,
                                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = this.getClass().getName();
                playlist = resourceExpander.build();
                refreshAdapter();
            }
        } else {
            // The manager is already busy. On a fresh start the flags are recomputed; on a
            // recreation the saved ones stay. A running expansion resumes the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, com.solromex.bible.louis.segond1910.R.array
                        .Shoutcastradio_1608835637_3056d32759_track_types, com.solromex.bible.louis.segond1910.R.array
                        .Shoutcastradio_1608835637_3056d32759_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1608835637_3056d32759_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Routes the hardware volume keys to the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // Applied after the controls are inflated, so the play, pause, stop, title and time views
        // exist to be tinted.
        applyThemeColor(-1);
    }

    /**
     * The info dialog keeps its inflated view in trackInfoView, because onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll position. Its OK button and cancel clear
     * showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(com.solromex.bible.louis.segond1910.R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;

            // Indeterminate progress dialog for the fetch. Cancelling it stops the task and
            // removes the dialog, but only while a task exists.
            case GETTING_TRACK_INFO_DIALOG:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(com.solromex.bible.louis.segond1910.R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrack = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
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
     * Share is shown as an always-visible action with its icon, or removed when sharing is off.
     * Refresh is kept only when needRefreshAction is set, and a spin that was requested before the
     * menu existed is started now.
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
        } else {
            menu.removeItem(com.solromex.bible.louis.segond1910.R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(com.solromex.bible.louis.segond1910.R.id.refresh);
            if (refreshSpinning) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(com.solromex.bible.louis.segond1910.R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingTrack = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Refresh saves the list position before asking the manager to expand again. The shuffle items
     * leave processed false, so the base class also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case com.solromex.bible.louis.segond1910.R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835637_3056d32759_activity_title);
                processed = true;
                break;

            case com.solromex.bible.louis.segond1910.R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Shoutcastradio_1608835637_3056d32759.this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;

            case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                }
                break;

            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;

            case com.solromex.bible.louis.segond1910.R.id.goto_current_track:
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                processed = true;
                break;

            case com.solromex.bible.louis.segond1910.R.id.share:
                // Uses the service's now-playing text when it has a track, with a remote stream's
                // URI appended. Otherwise it describes the playlist's current item, and as a last
                // resort uses the app name. Example: now-playing "Song" from a remote item gives
                // listening_to("Song") + " " + its URI.
                String shareText = "";

                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(
                                    getString(com.solromex.bible.louis.segond1910.R.string.no_track))) {
                        shareText = getString(com.solromex.bible.louis.segond1910.R.string.listening_to,
                                trackTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }

                        shareText += currentItem.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        shareText = describeTrack(audioItem);
                    }
                }

                if (shareText.length() == 0) {
                    shareText = getString(com.solromex.bible.louis.segond1910.R.string.listening_to,
                            ThemeHelper.getAppName(this, themeId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                processed = true;
                break;

            default:
                break;
        }

        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list scroll position and playback snapshot whenever the activity leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retained = false;
    }

    /**
     * For the info dialog, each of the artist, album, year, stream and description sections is
     * shown, with heading and divider, only when its text is non-empty. An empty title shows
     * track_has_no_title instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View headingView;
        View lineView;
        switch (id) {
            default:
                break;
            case TRACK_INFO_DIALOG:
                if (showingTrackInfo && trackInfoView != null) {
                    textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            textView.setText(getString(com.solromex.bible.louis.segond1910.R.string.track_has_no_title));
                        } else {
                            textView.setText(trackInfoTitle);
                        }
                    }

                    headingView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_heading);
                    lineView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_heading);
                    lineView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_heading);
                    lineView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_heading);
                    lineView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The restore is posted so it runs after the pending layout pass, once
                            // the description text has been measured.
                            final ScrollView descrView = (ScrollView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);
                            if (descrView != null) {
                                descrView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        descrView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case GETTING_TRACK_INFO_DIALOG:
                // Without a pending item the progress dialog has nothing to wait for, so its
                // removal is posted.
                final AudioItem track = pendingTrack;
                if (track == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(GETTING_TRACK_INFO_DIALOG);
                            }
                        });
                    }
                    break;
                }

                // Live streams fetch stream metadata, unless the URL is the one remembered in
                // lastBadHtml. In that case the info dialog opens at once with empty stream info.
                if (track.type.isLive()) {
                    if (isNewBadHtml(track.uri)) {
                        pendingTrack = track;
                        StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.ResultListener() {
                            @Override
                            public final void onResult(ShoutcastInfo info) {
                                showTrackInfo(track, info, null);
                            }

                            @Override
                            public final void onError(String uri, int code) {
                                // The failing URL is remembered, so reopening the dialog for it
                                // skips the network request. The task then delivers
                                // onResult(ShoutcastInfo.empty()).
                                if (code == -3 || code == -1) {
                                    lastBadHtml = track.uri;
                                }
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(new String[]{track.uri});
                        break;
                    }
                    showTrackInfo(track, ShoutcastInfo.empty(), null);
                    break;
                }

                // Non-live items re-store the pending item; assets are read through a file
                // descriptor and all others by RemoteInfoTask.
                pendingTrack = track;

                // For assets and remote files the dialog takes the item's own title and
                // description, and artist, album and year from the file's tags.
                TrackInfoCallback listener =
                        new TrackInfoCallback() {
                            @Override
                            public final void onTrackInfo(TrackInfo info) {
                                showTrackInfo(track, null, info);
                            }
                        };

                if (track.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    infoTask = assetTask;
                    try {
                        String assetFile = track.uri;
                        // A non-empty playlist folder is prefixed, so folder "audio" and item
                        // "a.mp3" open "audio/a.mp3".
                        String assetFolder = playlist != null ? playlist.folder : null;
                        if (assetFolder != null && !"".equals(assetFolder)) {
                            assetFile = assetFolder + "/" + assetFile;
                        }
                        // openFd() throws for assets stored compressed. The catch below then
                        // closes the progress dialog and shows the item's own title and
                        // description.
                        AssetFileDescriptor assetFd = getAssets().openFd(assetFile);
                        assetTask.execute(new AssetFileDescriptor[]{assetFd});
                    } catch (IOException e) {
                        e.printStackTrace();

                        infoTask = null;
                        pendingTrack = null;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                                    showTrackInfo(track, null, null);
                                }
                            });
                        }
                    }
                    break;
                }

                RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                infoTask = remoteTask;
                remoteTask.execute(new String[]{track.uri});
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the first grant result is checked, and a grant performs the stored action for
     * pendingTrackIndex. The pending pair is cleared for every request code, including the ones
     * passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_RINGTONE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, TYPE_RINGTONE);
                }
                break;
            case SET_NOTIFICATION_SOUND_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, TYPE_NOTIFICATION_SOUND);
                }
                break;
            case SET_ALARM_SOUND_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, TYPE_ALARM_SOUND);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Only expandable playlists act here. The manager's stored status picks the step: EXPANDED
     * expands again, SAVED reloads with the 24-hour maximum age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus playlistStatus = Shoutcastradio_1608835637_3056d32759_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long refreshTimeout = PLAYLIST_REFRESH_TIME_OUT;
                loadPlaylist(refreshTimeout);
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
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys must match those onCreate reads. The scroll offset is written only while the info
     * dialog shows, so otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binding uses the START action with player type 3. Each receiver is registered only when its
     * field is null, so a second onStart without onStop does not register it twice.
     * updatePlaybackUi runs last, using whatever service reference is already set.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent =
                    new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null,
                            Shoutcastradio_1608835637_3056d32759.this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Listens for state, now-playing text, position, track and error broadcasts.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Listens for the loaded, not-loaded, saved, expanded and error replies.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving it. The cache pass is
     * cancelled because its activity is about to lose both services.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1608835637_3056d32759_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // The service is unbound whether or not onServiceConnected has run. Clearing
        // bindRequested lets the next onStart() bind again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Each receiver is unregistered and its field nulled, which lets onStart register a new
        // one.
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

        // onServiceConnected() starts the blinking again when the service is still paused.
        if (blinkTimer != null) {
            blinkTimer.stop();
            if (timeView != null) {
                timeView.setVisibility(View.VISIBLE);
            }
        }

        // Stops the progress chain posted on the time view.
        if (timeView != null) {
            timeView.removeCallbacks(progressUpdater);
        }

        // Dropping these cached views makes setTrackTitle and the stop handler look them up again
        // after the next start.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Acts only when the service holds this playlist. The title is rewritten only when
     * trackTitleView is null, which happens after playTrack or onStop cleared it. The time shows
     * the position, or 0:00 when there is no track or no position.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (this.audioService.hasTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                } else {
                    this.setTimeText("0:00");
                }
                // Any pending tick is removed before a new one is posted, so only one progress
                // chain runs.
                if (this.audioService.isPlaying())
                    if (this.timeView != null) {
                        this.timeView.removeCallbacks(this.progressUpdater);
                        this.timeView.postDelayed(this.progressUpdater, 1000L);
                    }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Hands a new playlist to the service while keeping its place. Callers pass this.playlist, so
     * isEqualTo compares the service's list with the new one. If the service's list differs and
     * does not match, the method returns and the service keeps its own list. If it matches, the
     * current item is found in the new list by item and then by URI: an item at 3 in the old list
     * and 5 in the new sets index 5.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The playlist has been preserved, but the current track index may not have been
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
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
                // The new list also takes over the service's playback state before the service
                // receives it.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Looks up the time view lazily; without it the text is dropped.
     */
    private void setTimeText(String timeText) {
        if (this.timeView == null) {
            this.timeView =
                    (TextView) this.findViewById(com.solromex.bible.louis.segond1910.R.id.time_current);
        }

        if (this.timeView != null) {
            this.timeView.setText(timeText);
        }
    }

    /**
     * statusText is stored even when the view is missing, so it is still saved and restored.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView =
                    (TextView) this.findViewById(com.solromex.bible.louis.segond1910.R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    /**
     * -1 takes the toolbar theme's primary colour, and leaves the colour unchanged when the theme
     * has none. The highlight uses the theme's accent, falling back to accentColor. Play, pause
     * and stop are tinted, and the title and time text recoloured.
     */
    private void applyThemeColor(int inheritedColor) {
        if (inheritedColor == -1) {
            int resourceId = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
            if (resourceId != 0) {
                Context theme = ThemeUtils.getThemedContext(this, resourceId);
                this.accentColor = ThemeUtils.getPrimaryColor(theme);
            }
        } else {
            this.accentColor = inheritedColor;
        }

        this.highlightColor = this.accentColor;

        int resourceId = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
        if (resourceId != 0) {
            Context theme = ThemeUtils.getThemedContext(this, resourceId);
            this.highlightColor = ThemeUtils.getAccentColor(theme, this.accentColor);
        }

        ImageView imageView = (ImageView) this.findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) this.findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) this.findViewById(com.solromex.bible.louis.segond1910.R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }

        textView = (TextView) this.findViewById(com.solromex.bible.louis.segond1910.R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }

        imageView = (ImageView) this.findViewById(com.solromex.bible.louis.segond1910.R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The index is set on the playlist first; the item is then read from the adapter. Without a
     * bound service only the index moves. Otherwise the play action is sent with TRACK_INDEX, and
     * the title view is cleared so updatePlaybackUi rewrites the title.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(trackIndex) : null;

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Shoutcastradio_1608835637_3056d32759.this,
                    audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);

            startService(intent);
            trackTitleView = null;

            // If the service is not bound yet, it is bound with the same play intent, and the
            // connection callback refreshes the UI. A bound service refreshes at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Stores the pending request and asks the user. OK opens the system write-settings screen for
     * this package with request code 50, which onActivityResult handles. The other button or a
     * cancel forgets the request.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(com.solromex.bible.louis.segond1910.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));

                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }

                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Settings.System.canWrite exists from API 23 (M). Earlier versions grant the permission at
     * install, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Checks run in order: external storage mounted, valid index, not a live stream, and telephony
     * for ringtones. Each failure shows its own toast. The item, the playlist folder and the type
     * then go to SetRingtoneService.
     */
    private void setTrackAsSound(int trackIndex, int type) {
        if (!isStorageMounted()) {
            // External storage is not reachable
            String messageStr = getString(com.solromex.bible.louis.segond1910.R.string
                    .unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, messageStr, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex)
                    : null;
            if (audioItem != null) {
                if (audioItem.type.isLive()) {
                    String messageStr = getString(com.solromex.bible.louis.segond1910.R.string.unable_to_set_live_stream,
                            getSoundTypeName(type));
                    Toast.makeText(this, messageStr, Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && type == TYPE_RINGTONE) {
                    Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Shoutcastradio_1608835637_3056d32759.this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                int messageId = com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item;
                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
            }
        } else {
            int messageId = com.solromex.bible.louis.segond1910.R.string.error_no_playlist;
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a TYPE_ constant to its display name, and throws IllegalArgumentException for any other
     * value.
     */
    private String getSoundTypeName(int type) {
        int messageId;
        switch (type) {
            case TYPE_RINGTONE:
                messageId = com.solromex.bible.louis.segond1910.R.string.ringtone;
                break;
            case TYPE_NOTIFICATION_SOUND:
                messageId = com.solromex.bible.louis.segond1910.R.string.notification_sound;
                break;
            case TYPE_ALARM_SOUND:
                messageId = com.solromex.bible.louis.segond1910.R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(messageId);
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount is false.
     */
    private static boolean isStorageMounted() {
        boolean mounted = false;

        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            mounted = true;
        }

        return mounted;
    }

    /**
     * A playlist without tracks, carrying the name, modes and owner, is made current in the
     * manager. The intent carries the four resource array ids, the target file and
     * SAVE_AFTER_EXPANDING true. The reply comes as PLAYLIST_EXPANDED or an ERROR. The spinner
     * starts as soon as the request is sent.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835637_3056d32759.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608835637_3056d32759_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835637_3056d32759/radio_playlist_82";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608835637_3056d32759_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835637_3056d32759_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835637_3056d32759_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Without the menu item the flag stays set, and onCreateOptionsMenu starts the spin later.
     * With it, the action view expands and the flag is cleared.
     */
    private void startRefreshAnimation() {
        refreshSpinning = true;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshSpinning = false;
        }
    }

    /**
     * Collapses the action view if there is one and clears any deferred request.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        refreshSpinning = false;
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
        }
        cacheRefreshTask = new CacheRefreshTask();
        cacheRefreshTask.activity = this;
        cacheRefreshTask.execute();
    }

    /**
     * The adapter is created once, with this activity as both listeners, and later only given the
     * new playlist. Each call restores the scroll position and starts a cache pass, then handles
     * autoplay if a playlist and a service are both present.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    com.solromex.bible.louis.segond1910.R.layout.audio_list_row_shoutcastradio_1608835637_3056d32759));
        } else {
            PlaylistAdapter a = (PlaylistAdapter) recyclerView.getAdapter();
            if (a != null) {
                a.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();
        syncCache();

        if (playlist == null || audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            // This groups as isStopped() || (isPaused() && !samePlaylist). A paused service that
            // already holds this list is therefore not restarted. Either way the request is
            // consumed.
            if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            autoPlayPending = false;
        } else if (autoPlayPending) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION stored as 0, plus the playlist's
     * playback state name and current index, in this activity's private preferences.
     * restoreScrollPosition reads listIndex back.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);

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
     * Scrolls to the saved row, or to row 0 when none was saved.
     */
    private void restoreScrollPosition() {
        int firstVisible = 0;
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            firstVisible = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisible);
            }
        }
    }

    /**
     * A preferences file separate from getPreferences(): it holds the shuffle and repeat modes
     * written by setShuffleMode and setRepeatMode.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity",
                Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode != null) {
            return shuffleMode;
        }

        // The mode comes from this playlist, else from the bound service, else SEQUENTIAL.
        if (playlist != null) {
            shuffleMode = playlist.shuffleMode;
        } else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
        } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    /**
     * True only when a service is bound, a playlist exists, and the service's playlist matches it.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony present; PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True for any non-null URL that differs from lastBadHtml; a null URL gives false.
     */
    private boolean isNewBadHtml(String url) {
        boolean isNewHtml = false;
        if (url != null && !url.equals(lastBadHtml)) {
            isNewHtml = true;
        }
        return isNewHtml;
    }

    /**
     * Stores the pending pair first, because its code becomes the permission request code. If
     * storage access is missing, a rationale dialog or a direct request follows, and
     * onRequestPermissionsResult finishes the job. If access is already granted, the sound is set
     * at once and the pair cleared.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access external storage has not been granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(com.solromex.bible.louis.segond1910.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608835637_3056d32759.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
            }
        } else {
            // Permission has already been granted

            switch (pendingRequestCode) {
                case SET_RINGTONE_REQUEST_CODE:
                    setTrackAsSound(pendingTrackIndex, TYPE_RINGTONE);
                    break;

                case SET_NOTIFICATION_SOUND_REQUEST_CODE:
                    setTrackAsSound(pendingTrackIndex, TYPE_NOTIFICATION_SOUND);
                    break;

                case SET_ALARM_SOUND_REQUEST_CODE:
                    setTrackAsSound(pendingTrackIndex, TYPE_ALARM_SOUND);
                    break;

                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

}
