/*
 * Shows a radio playlist in a RecyclerView and controls playback through a bound audio service,
 * with a bound cache service tracking downloaded files. A playlist is either built at once from
 * resource arrays or requested from the playlist manager service. The manager's loaded or expanded
 * broadcast then installs that playlist, hands it to the audio service and fills the list.
 * Playback commands go out as service intents, and state comes back through local broadcasts that
 * update the title, time, buttons and blinking. The track context menu opens an info dialog, sets
 * sounds after permission prompts, shares text, and manages downloads.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * The activity is its own click, track-click and track-menu listener, so populateList passes this
 * three times to the adapter. The fields playlist, audioService and cacheService are shared with
 * CacheSyncTask, which reads them from a background thread.
 */
public class Shoutcastradio_1608835710_3911e9498d extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private String statusText;
    private static boolean enabled = true;
    /**
     * Static, so every instance of this activity shares one checker; checkAccess asks it with the
     * key "none".
     */
    private static AndromoActivity.AccessChecker adHelper = new AndromoActivity.AccessChecker();

    /**
     * Kept only when applyColors receives a value other than -1, and then painted on the music
     * controls bar.
     */
    private int backgroundColor;
    /**
     * Taken from the binder in onServiceConnected and dropped in onDestroy; it is null before the
     * first connection, so callers test it before use.
     */
    private AudioService audioService;
    /**
     * Set when the cache connection arrives; while it is null, download and delete requests fall
     * back to intents started against AudioCacheService.
     */
    private AudioCacheService cacheService;

    /**
     * Holds bindService's return value from onStart and is set again on connect; it stops onStart
     * from binding twice and tells onStop whether to unbind.
     */
    private boolean cacheBound;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private LocalBroadcastManager localBroadcast;

    /**
     * At most one sync runs at a time: syncCache cancels the previous task before starting
     * another, and onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private Playlist playlist;
    private CacheSession cacheSession;
    /**
     * Refreshed from PodcastPreferences in each onStart; the intents built here send player type 3
     * to the service.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private TextView titleView;
    private TextView timeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Together with pendingTrackIndex, remembers a ringtone (1), notification (2) or alarm (3)
     * request across the write-settings and storage permission prompts; -1 in either means no
     * request is waiting.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    /**
     * One Toast is reused so that quickly repeated mode changes replace the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;

    /**
     * Replaced by applyThemeColor, which onCreate calls with -1 so that the toolbar theme supplies
     * the color when it defines one.
     */
    private int toolbarColor = -536870913;
    private int tintColor = -536870913;

    // Whether the track context menu offers each sound type.
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is shown as an action or removed.
     */
    private boolean shareMenuVisible = true;

    /**
     * Created on the thread that constructs the activity; task callbacks post dialog work through
     * it so that dialogs are touched on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Flipped on each blink tick, so consecutive ticks alternate between showing and hiding the
     * time text.
     */
    private boolean blinkVisible = false;

    // Makes the time text blink while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The view may not be looked up yet; until setTimeText finds it, the ticks do nothing.
            if (timeView != null) {
                timeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the time, and the seek bar when present, once per second while the service plays, by
     * posting itself again 1000 ms later. When the service is not playing it stops rescheduling,
     * so a pause ends the chain until refreshPlaybackState starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means no position is known; the text then reads "0:00",
                    // while the seek bar still receives -1.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // The chain continues only while playing; callers that restart it remove
                    // pending callbacks first so that two chains never tick together.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text is updated, and the next tick is posted on
                // the time view instead.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Recorded from the default display in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Resolved once in onCreate when still -1; the share paths use it to look up the app name for
     * the fallback text.
     */
    int themeResId = -1;

    /**
     * The running info fetch; it is cancelled when the progress dialog is cancelled and in
     * onDestroy, and cleared once a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The info dialog's scroll offset, saved only while that dialog is showing and restored after
     * the description is laid out.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Written from the stream task's error callback, so it is volatile. It holds the URI of the
     * last stream whose info fetch failed with code -3 or -1, and a later request for that same
     * URI skips the network and shows empty stream info.
     */
    volatile String lastBadHtml;
    /**
     * The trackInfo strings are what dialog 2 displays; fillTrackInfo sets them, and they are
     * saved and restored so a recreated dialog shows the same text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved as a parcelable, so after recreation
     * onCreate sees a fetch was in progress and loads the playlist without a maximum age.
     */
    AudioItem pendingTrackItem;
    private View trackInfoView;

    /**
     * Set when the refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu replays the request.
     */
    private boolean startProgressPending;
    /**
     * True only for expandable playlists; otherwise the refresh menu item is removed.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * Set when the framework asks for a non-configuration instance and reset in the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start so
     * recreation does not restart playback. Whichever of populateList and onServiceConnected first
     * has both a playlist and a service consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;

    // When set, the first track is played once the playlist and the service are both ready.
    private boolean playlistLoadPending;
    /**
     * Whether the playlist comes from the playlist manager (load, expand, save) instead of being
     * built from resource arrays.
     */
    private boolean playlistExpandable;

    /**
     * Set once bindService has been called, before the connection arrives; it keeps onStart from
     * binding again and makes onStop unbind a binding still in progress.
     */
    private boolean bindRequested;

    // True between onServiceConnected() and onServiceDisconnected().
    private boolean serviceBound;

    /**
     * True only when the service holds a playlist that matches this activity's playlist; broadcast
     * handling and button state both depend on it, so another playlist's playback leaves this
     * screen alone.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * True for a non-null URI that is not the last URI whose stream info failed; a null URI gives
     * false.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Brings the title, time, progress chain and buttons in line with the service, but only when
     * the service plays this playlist. A service with no track shows "0:00". When playing, the
     * progress chain is removed and posted again so exactly one chain runs.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // A null titleView marks the title as stale, because playTrack and onStop clear
                // it; setTrackTitle looks the view up again and writes the service's now-playing
                // text.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                String pos = (position != -1) ? TimeFormatter.format(position) : "0:00";
                setTimeText(pos);

                if (audioService.isPlaying() && timeView != null) {
                    timeView.removeCallbacks(progressUpdater);
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * On Android 6.0 (API 23) and later, writing system settings needs the user's separate grant,
     * checked with Settings.System.canWrite; older versions count as allowed.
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
     * A device without a TelephonyManager counts as having telephony; only a reported phone type
     * of NONE gives false. This decides whether ringtones are offered and accepted.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Sound files can only be set while external storage reports MEDIA_MOUNTED; any other state,
     * including read-only, fails this test.
     */
    private static boolean isExternalStorageMounted() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    // Class for interacting with the main interface of the service.
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and the service is taken from its serviceRef;
            // the checks below tolerate a null result.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            refreshPlaybackState();

            // A service already paused on this playlist makes the time text blink at once, as the
            // Paused broadcast would.
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service already holds a non-empty matching playlist, its instance is
                // adopted so both sides share one current index and state. A non-matching service
                // playlist is left alone. An empty or missing one is replaced by this activity's
                // playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        // Use the service's copy of the same playlist
                        playlist = servicePlaylist;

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

                // An auto-play request starts only when the service is stopped, or paused on a
                // different playlist; it is consumed either way, and returning here also clears
                // the pending first-track play.
                if (autoPlayTrack >= 0) {
                    boolean sameAsService = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameAsService)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playlistLoadPending = false;
                    return;
                }
                // With no specific track requested, a pending playlist load starts from the first
                // track once the service is connected.
                if (playlistLoadPending) {
                    playTrack(0);
                    playlistLoadPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cache file audio_cache.dat is selected first, then this activity's own cache
            // file name is passed for merging and deletion, and only then are the rows' cache
            // states reconciled against it.
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;

            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608835710_3911e9498d_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            // Dropping the session with the connection keeps it from outliving the service that
            // owns it.
            cacheSession = null;
        }
    };

    /**
     * Asks the playlist manager service to load the saved playlist JSON, passing freshMS as the
     * maximum age. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * PlaylistManagerReceiver expands from resources on the latter.
     */
    private void loadPlaylist(long freshMS) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608835710_3911e9498d_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835710_3911e9498d_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", freshMS);
        startService(intent);
    }

    /**
     * The playlist is published through the manager's static setter before the SAVE intent is
     * started, so the service finds this playlist when it handles the request.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608835710_3911e9498d_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835710_3911e9498d_playlist.json");
        Shoutcastradio_1608835710_3911e9498d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds an expander playlist with the same name and modes as onCreate's path but adds no
     * tracks itself. The four resource array ids go to the manager, which builds the tracks, saves
     * afterwards and broadcasts PLAYLIST_EXPANDED; the spinner shown here is hidden by that
     * broadcast or by an expanding error.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608835710_3911e9498d_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835710_3911e9498d/radio_playlist_85";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = currentPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608835710_3911e9498d_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608835710_3911e9498d_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608835710_3911e9498d_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608835710_3911e9498d_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608835710_3911e9498d_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608835710_3911e9498d_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshItem();
    }

    /**
     * Stores the first fully visible row, falling back to 0 when none is fully visible, plus the
     * playlist's playback state name and current index. commit() writes synchronously, so the
     * values are on disk before the activity goes further into the background.
     */
    private void savePosition() {
        if (layoutManager != null) {
            int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (itemIndex == -1) {
                itemIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", itemIndex);

                    if (playlist != null) {
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    edit.commit();
                }
            }
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // cancel(true) lets a running sync be interrupted; the new task is given this activity
            // because it reads the activity's fields directly.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Only the row index is read back, defaulting to 0 when nothing was saved.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int scrollItem = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollItem);
            }
        }
    }

    /**
     * Attaches an adapter on the first call and swaps the playlist into it afterwards, then
     * restores the scroll row and resyncs cache states. Auto-play runs here only when the service
     * is already bound; otherwise onServiceConnected handles the same request.
     */
    private void populateList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1608835710_3911e9498d);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScroll();
        syncCache();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameAsService = playlist.matches(audioService.getPlaylist());
                // Auto-play starts only while the service is stopped, or when it is paused on a
                // different playlist. A service that is playing is left alone. The
                // request is consumed either way.
                if (audioService.isStopped() || (audioService.isPaused() && !sameAsService)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no auto-play request, nothing further happens unless a playlist load asked
                // to start from the first track.
                if (!playlistLoadPending) {
                    return;
                }
                boolean sameAsService = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameAsService)) {
                    playTrack(0);
                }
            }
            // Reached only when both playlist and service exist, so a pending first-track play
            // survives until the service connects.
            playlistLoadPending = false;
        }
    }

    /**
     * Lower-cases the activity type and appends a suffix: "Radio" gives "radio_event".
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * A named preferences file holding REPEAT_MODE and PLAYLIST_MODE, separate from the
     * activity-private preferences used for the scroll row.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The shuffle mode comes from this playlist first, then from the service, and is SEQUENTIAL
     * when neither exists.
     */
    private Playlist.ShuffleMode currentPlaylistMode() {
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
     * Pause is shown only when playback runs and the service is on this playlist; in every other
     * case play is shown. Buttons are looked up lazily because the controls come from an inflated
     * stub.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = (playing && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Stopping also forces the text visible, since the last tick may have left it hidden; without
     * a time view the timer is not stopped.
     */
    private void stopBlinking() {
        if (blinkTimer != null && timeView != null) {
            blinkTimer.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up again when onStop has cleared it.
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
     * A cached entry counts as present only with a bound cache service, a non-empty name, and a
     * file at the path the service reports; CacheSyncTask calls this from its worker thread.
     */
    private boolean isCachedFileOnDisk(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Builds the share text. Example: title "Song", artist "A" and year "1999" give "Song (A,
     * 1999)". Album "B" alone gives "Song (B)". A remote item adds a space and its URL. An item
     * with no title shows just its URL. The result is wrapped in the listening_to string; an item
     * with neither title nor URL gives "", so the callers share the app name.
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
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The text is inserted into the listening_to format string; an empty result stays empty so
        // callers can substitute the app name.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    @Override
    public void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        // Plays the item in the currently active playlist
        playTrack(trackIndex);

        eventName();
        getString(R.string.Shoutcastradio_1608835710_3911e9498d_activity_title);
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtones are offered only when allowed and the device reports telephony; setAsSound
            // applies the same telephony test again.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        // The activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835710_3911e9498d_activity_title);
    }

    @Override
    protected final void applyColors(int backgroundColor, int toolbarColor) {
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColor(toolbarColor);
    }

    @Override
    protected final boolean checkAccess() {
        return adHelper.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        // After the base class refreshes its ads, the content ad in this layout is loaded again.
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        localBroadcast = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608835710_3911e9498d_activity_title);

        // The music controls stub is inflated with the radio layout; if inflation gives nothing,
        // the stub is hidden so no empty bar remains.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID lets the inflated root keep the id from its own layout.
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // The play, pause and stop buttons all route to onClick, which tells them apart by view
        // id.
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
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // so it can skip relayout of itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeResId == -1) {
            themeResId = ThemeHelper.getThemeId(this);
        }

        boolean trackInfoPending;
        // A track-info dialog is being restored if it was showing or if an item's info was still
        // being fetched; either forces a fresh playlist load.
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // The key "LastBad7Html" must stay identical to the one written in
            // onSaveInstanceState, or the failing URI is lost across recreation.
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Read only on a fresh launch; a recreated activity keeps autoPlayTrack at -1 so rotation
        // does not restart the track.
        if (intent != null && bundle == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playlistLoadPending = false;

        // When the manager is idle, an expandable playlist is loaded from JSON and a fixed one is
        // built from the four resource arrays and shown at once.
        if (!Shoutcastradio_1608835710_3911e9498d_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608835710_3911e9498d_track_types,
                    R.array.Shoutcastradio_1608835710_3911e9498d_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A 24-hour maximum age (86400000 ms) normally; 0 while a track-info dialog is
                // being restored.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608835710_3911e9498d/radio_playlist_85";
                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608835710_3911e9498d_track_files,
                        R.array.Shoutcastradio_1608835710_3911e9498d_track_titles,
                        R.array.Shoutcastradio_1608835710_3911e9498d_track_descriptions,
                        R.array.Shoutcastradio_1608835710_3911e9498d_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = currentPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                populateList();
            }
        } else {
            // The manager is already busy, so no new request is sent; on a fresh start
            // expandability is recomputed, while a recreated activity already restored it from the
            // bundle. A running expansion shows the spinner.
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608835710_3911e9498d_track_types, R.array.Shoutcastradio_1608835710_3911e9498d_track_files);
            }

            if (Shoutcastradio_1608835710_3911e9498d_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

        // The rotation is taken from the default display; a null display leaves lastRotation at
        // -1.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take the toolbar theme's primary color.
        applyThemeColor(-1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Shoutcastradio_1608835710_3911e9498d_PlaylistManager.readStatus(this);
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
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePosition();
        retainingInstance = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
            // audioConnection.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            // The cache service is bound beside the audio service, and its connection syncs the
            // rows.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcast.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1608835710_3911e9498d_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // bindRequested also covers a binding whose connection has not arrived yet, so it is
        // unbound too.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        stopBlinking();
        if (timeView != null) {
            timeView.removeCallbacks(progressUpdater);
        }
        titleView = null;
        seekBar = null;
        hideRefreshItem();
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Moves this playlist's cursor, hands the playlist to the service and starts the play action
     * with the index. Nothing is sent unless the adapter has an item at that index and the service
     * is bound. When not yet connected, it binds with the same intent and returns;
     * onServiceConnected then refreshes the UI.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Make sure we'll next update the text
            titleView = null;
            if (! serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackState();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling cancels the fetch, forgets the item and removes dialog 3, so
                        // the next showDialog(3) builds a fresh dialog and onPrepareDialog fetches
                        // again.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (title != null) {
                // A missing or empty title shows the track_has_no_title string.
                String titleText = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                title.setText(titleText);
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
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

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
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

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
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

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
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

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posting waits until the new text is laid out, so scrolling to
                        // trackInfoScrollY can reach positions beyond the old content height.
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
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Live streams with a URI not marked as failing get a StreamInfoTask, and a failing
            // URI shows empty stream info at once. Assets get an AssetInfoTask on their file
            // descriptor, and other items get a RemoteInfoTask. Each result goes through
            // prepareTrackInfo.
            final AudioItem requested = pendingTrackItem;
            if (requested != null) {
                if (requested.type.isLive()) {
                    if (isNewHtml(requested.uri)) {
                        pendingTrackItem = requested;
                        StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(final ShoutcastInfo info) {
                                prepareTrackInfo(requested, info, null);
                            }

                            @Override
                            public void onError(String uri, int code) {
                                // The info is still shown without the server's data: the task
                                // follows an error with onResult(ShoutcastInfo.empty()).
                                if (code == -3 || code == -1) {
                                    lastBadHtml = uri;
                                }
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{requested.uri});
                        return;
                    }
                    prepareTrackInfo(requested, ShoutcastInfo.empty(), null);
                    return;
                }
                pendingTrackItem = requested;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        prepareTrackInfo(requested, null, info);
                    }
                };
                if (requested.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = requested.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // With folder "radio" and uri "a.mp3" the asset path is "radio/a.mp3"; a
                        // null or empty folder leaves "a.mp3".
                        String fullPath = folder != null && ! "".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    prepareTrackInfo(requested, null, null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are neither live nor assets have their tags read from the URI.
                RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{requested.uri});
                return;
            }
            // With no item to fetch, the progress dialog is removed in a posted runnable, after
            // preparation has returned.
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

    /**
     * Clears the fetch state at once, then posts the UI work: it swaps the progress dialog for the
     * filled info dialog. Task callbacks call this, so the handler keeps the dialog work on the
     * activity's thread.
     */
    private void prepareTrackInfo(final AudioItem playAfter, final ShoutcastInfo info, final TrackInfo tags) {
        trackInfoTask = null;
        pendingTrackItem = null;
        // Fill in and show the dialog on the UI thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(playAfter, info, tags);
                    // New info opens at the top; a saved offset is used only when a showing dialog
                    // is restored.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(playAfter.uri);
                }
            });
        }
    }

    /**
     * Stream info compared by reference to empty() counts as no info. A non-empty stream
     * description is appended to the title after a blank line. A non-zero status shows as online.
     * Artist, album and year come from the file's tags; without tags they are emptied, so their
     * sections stay hidden.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info, TrackInfo tags) {
        String shoutcastText;
        if (info != null && info != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // With title "Radio X" and song "Tune" the dialog title becomes "Radio X", a blank
            // line, then "Tune"; an empty song title leaves "Radio X".
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newline + newline + info.getSongTitle()
                    : item.title;
            shoutcastText = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newline + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                    + newline + getString(R.string.metadata_peak_listeners, info.peakListeners)
                    + newline + getString(R.string.metadata_max_listeners, info.maxListeners)
                    + newline + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = tags != null ? tags.artist : "";
        trackInfoAlbum = tags != null ? tags.album : "";
        trackInfoYear = tags != null ? tags.year : "";
        trackInfoDescription = item.description;
    }

    /**
     * Gives the service a newly loaded or expanded playlist while keeping its place. If the
     * service's playlist differs from the current one but matches the new one, its current index
     * is carried over. When that index no longer points at the playing item, the item is found by
     * identity, then by URI. A service playlist that matches neither is left in place, and the
     * method returns without handing over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // For example, a service index of 4 whose entry is not the service's current
                    // item is replaced by that item's position in the new playlist, or -1 when it
                    // is not found.
                    if (currentIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentIndex = newPlaylist.indexOf(serviceItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new playlist takes the service's playback state so the rows show the right
                // status.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void clearPendingRequest() {
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the request, then asks for confirmation; OK opens the system write-settings screen
     * for this package with request code 50, and onActivityResult resumes from there.
     * showConfirmDialog gives Cancel the same listener, so the default branch clears the request.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                clearPendingRequest();
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        clearPendingRequest();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setAudioAs(pendingRequestType, pendingTrackIndex);
                }
            }
            else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * -1 takes the primary color of the toolbar_theme attribute; without that attribute the
     * previous toolbarColor is kept. The play, pause and stop icons and the title and time texts
     * are tinted with toolbarColor, while tintColor receives the theme's accent color.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int themeAttribute = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeAttribute != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttribute));
                this.toolbarColor = color;
            }
        } else {
            this.toolbarColor = color;
        }

        tintColor = this.toolbarColor;
        int themeAttribute = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeAttribute != 0) {
            tintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttribute), this.toolbarColor);
        }

        ImageView icon = (ImageView) findViewById(R.id.play);
        if (icon != null) {
            icon.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView) findViewById(R.id.pause);
        if (icon != null) {
            icon.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(this.toolbarColor);
        }
        text = (TextView) findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(this.toolbarColor);
        }
        icon = (ImageView) findViewById(R.id.stop);
        if (icon != null) {
            icon.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * statusText records the title so onSaveInstanceState can restore it; the view is looked up
     * lazily because onStop and playTrack clear it.
     */
    private void setTrackTitle(String newTitle) {
        statusText = newTitle;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(newTitle);
        }
    }

    private void setTimeText(String time) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                startService(intent);

                eventName();
                getString(R.string.Shoutcastradio_1608835710_3911e9498d_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (currentPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Without a playlist the mode counts as OFF, so the first press turns on ONE_TRACK;
            // presses then go ONE_TRACK to ALL_TRACKS, then back to OFF.
            Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingTrackItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1:
                // Each sound type is re-checked against its flag, since the menu may have been
                // built while it was allowed.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setAudioAs(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setAudioAs(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setAudioAs(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String trackInfo = describeTrack(audioItem);
                            // An item with neither title nor URL shares the app name instead.
                            if (trackInfo.length() == 0) {
                                trackInfo = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeResId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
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
            case 11:
                // Download the track, then play it
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // The play request is wrapped in a PendingIntent for the cache to fire
                        // once the download finishes. It carries the playlist id, the manager's
                        // action prefix and a pending load of the playlist JSON, each
                        // PendingIntent with its own code from RequestCodes.next().
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608835710_3911e9498d_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608835710_3911e9498d_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1608835710_3911e9498d_playlist.json");
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playPending = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPending != null) {
                            // A bound cache service queues the download directly; otherwise a
                            // DOWNLOAD intent with autoplay and the same pending play intent is
                            // started.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, playPending);
                            } else {
                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", playPending);
                                startService(downloadIntent);
                            }
                            eventName();
                            getString(R.string.Shoutcastradio_1608835710_3911e9498d_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Plain download without playback, by direct call when bound or by an
                        // intent with AUTOPLAY false otherwise.
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            cacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it the request is ignored.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                eventName();
                getString(R.string.Shoutcastradio_1608835710_3911e9498d_activity_title);
                break;
            case 16:
                // Pause, like stop below, is sent only when the chosen row is the current track of
                // the playlist the service is playing.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Resetting the current track rewinds the service and clears its cached progress; any
            // other row only has its cached progress set to 0. Rows are redrawn only when
            // something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(itemId), 0);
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
            // Deleting goes through the bound cache service or, without it, a DELETE intent
            // carrying the item's URI.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * With the menu item present the spinner is expanded now; otherwise startProgressPending stays
     * true so onCreateOptionsMenu expands it once the item exists.
     */
    private void showRefreshItem() {
        boolean showProgress = true;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            showProgress = false;
        }
        startProgressPending = showProgress;
    }

    private void hideRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressPending = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);

        // Show or hide the share menu item
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                showRefreshItem();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(mi, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The mode goes to the service and the playlist and is stored under REPEAT_MODE; a null or
     * empty toast text, as from the options menu, shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The shuffle mode is applied to this playlist and to the service's playlist, whichever exist,
     * and is stored under PLAYLIST_MODE.
     */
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
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Empty or null text shows nothing; otherwise the shared toast gets the new text and is shown
     * again.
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
     * OK and Cancel share okListener, which tells them apart by the button argument; dismissing by
     * back or outside touch goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share:
                String trackInfo = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(
                            getString(R.string.no_track))) {
                        trackInfo = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (trackInfo.length() > 0) {
                            trackInfo += " ";
                        }
                        trackInfo += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    trackInfo = describeTrack(playlist.getCurrentItem());
                }
                if (trackInfo.length() == 0) {
                    trackInfo = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeResId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);

                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.refresh:
                // The scroll row is saved before the playlist is rebuilt, so populateList can
                // restore it after expansion.
                savePosition();
                expandPlaylist();
                eventName();
                getString(R.string.Shoutcastradio_1608835710_3911e9498d_activity_title);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (pendingTrackItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", startProgressPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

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
     * Without WRITE_EXTERNAL_STORAGE it asks for it, through a rationale dialog when the system
     * advises one. The request type doubles as the permission request code, and
     * onRequestPermissionsResult finishes the job. With the permission, types 1 to 3 map to
     * ringtone, notification and alarm, and the request is cleared.
     */
    private void setAudioAs(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608835710_3911e9498d.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                        break;
                                    default:
                                        clearPendingRequest();
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                clearPendingRequest();
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            return;
        }
        switch (requestType) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Refuses, with a toast, when storage is not mounted, there is no playlist, the index is
     * invalid, the track is a live stream, or a ringtone is asked for on a device without
     * telephony. Otherwise SetRingtoneService receives the item, the playlist folder and the sound
     * type.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (! isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = (playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLive()) {
            String message = getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (! hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Only the three RingtoneManager types have names; any other type throws, so callers pass only
     * those three.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    // SetRingtoneReceiver: receives messages from SetRingtoneService
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // PlaylistManagerReceiver: receives messages from PlaylistManager
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // updateService compares the service's playlist with the old playlist, before it
                // is replaced, so a service on another playlist is not switched over.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));

                // A loaded playlist always starts with repeat OFF and the shuffle mode that was
                // current before the load.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608835710_3911e9498d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    populateList();
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();

                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A playlist that could not be loaded is rebuilt from the resource arrays.
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Handled like a load, except it is not saved here, since the expansion request
                // asked the manager to save, and the spinner is hidden.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1608835710_3911e9498d_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    populateList();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshItem();
                return;
            }
            // Only the ERROR action reaches this block, and only an ERROR_EXPANDING status acts,
            // by hiding the spinner. Enum.valueOf throws for a status name that PlaylistStatus
            // lacks.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835710_3911e9498d.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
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
     * Every broadcast is ignored unless the service is playing this playlist. State changes update
     * title, buttons, blinking and progress, then redraw the rows so their status follows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing already shows the pause button and resets the time, so the display
                    // looks active before playback begins.
                    case Preparing:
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
                    // A stopped service blanks the title unless it already shows the no_track
                    // text.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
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
                    // A missing position extra counts as 0, which formats as the start of the
                    // track.
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                    return;
                }
                int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(seekPosition));
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string; a real text arriving while stopped,
                // with a title already shown, is blanked.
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
            // TRACK_CHANGED changes nothing here; ERROR shows its message in the title when one is
            // supplied.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the task reads the activity's playlist, services and
         * views through it.
         */
        Shoutcastradio_1608835710_3911e9498d activity;

        @Override
        protected Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService currentAudio = activity.audioService;
            boolean listChanged = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean keepCached = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (currentAudio != null) {
                    // Only when the service plays this playlist does its current item count;
                    // otherwise a placeholder that matches no row is used.
                    boolean isPlaying = currentPlaylist.matches(currentAudio.getPlaylist());
                    // A placeholder item that never matches, when this playlist isn't playing
                    AudioItem playingItem = isPlaying ? currentAudio.getCurrentItem() : AudioItem.empty();
                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String filePath = item.uri;
                        boolean isPlayingItem = item.isSameAs(playingItem);
                        // Only downloaded entries are reconciled. A pinned entry stays pinned only
                        // while caching is enabled and its file exists. An unpinned DOWNLOADED
                        // entry is pinned under the same test, and otherwise reset to NONE.
                        if (activity.cacheService.isDownloaded(filePath)) {
                            CacheItem cachedItem = activity.cacheService.getItem(filePath);
                            if (cachedItem.pinned) {
                                if (!(keepCached && activity.isCachedFileOnDisk(cachedItem.fileName))) {
                                    activity.cacheService.setItemFlag(filePath, false);
                                    listChanged = true;
                                }
                            } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (keepCached && activity.isCachedFileOnDisk(cachedItem.fileName)) {
                                    activity.cacheService.setItemFlag(filePath, true);
                                } else {
                                    activity.cacheService.setItemStatus(filePath, CacheItem.CacheState.NONE);
                                }
                                listChanged = true;
                            }
                            CacheItem.CacheState state = cachedItem.state;
                            // With auto-download on, a QUEUED entry starts downloading if it is
                            // downloadable and not live. A PLAYING or STREAMING mark on a row that
                            // is no longer playing becomes STOPPED.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLive()) {
                                    activity.cacheService.download(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!isPlaying || !isPlayingItem)) {
                                activity.cacheService.setItemStatus(filePath, CacheItem.CacheState.STOPPED);
                                listChanged = true;
                            }
                        }

                        // The playing row is marked STREAMING or PLAYING while audio runs, PAUSED
                        // when paused, and left alone in any other state.
                        if (isPlaying && isPlayingItem) {
                            // Mark now playing for that file
                            if (currentAudio.isPlaying()) {
                                if (currentAudio.isStreaming()) {
                                    activity.cacheService.setItemStatus(filePath, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setItemStatus(filePath, CacheItem.CacheState.PLAYING);
                                }
                            } else {
                                if (!currentAudio.isPaused()) {
                                    continue;
                                }
                                activity.cacheService.setItemStatus(filePath, CacheItem.CacheState.PAUSED);
                            }
                            listChanged = true;
                        }
                    }
                } else {
                    // Without a service only the pinning is reconciled; no play marks are touched.
                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String filePath = item.uri;
                        if (activity.cacheService.isDownloaded(filePath)) {
                            CacheItem cachedItem = activity.cacheService.getItem(filePath);
                            if (cachedItem.pinned) {
                                if (keepCached && activity.isCachedFileOnDisk(cachedItem.fileName)) {
                                    continue;
                                }
                                activity.cacheService.setItemFlag(filePath, false);
                            } else {
                                if (cachedItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (keepCached && activity.isCachedFileOnDisk(cachedItem.fileName)) {
                                    activity.cacheService.setItemFlag(filePath, true);
                                } else {
                                    activity.cacheService.setItemStatus(filePath, CacheItem.CacheState.NONE);
                                }
                            }
                            listChanged = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cache = activity.cacheService;
            }
            return listChanged;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object param) {
            Boolean listChanged = (Boolean) param;
            if (!isCancelled() && listChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
