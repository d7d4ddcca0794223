/*
 * Activity screen that lists a radio playlist and controls playback through a bound AudioService,
 * with a bound AudioCacheService keeping each row's download and play state. onStart binds both
 * services and registers three local broadcast receivers, and onStop saves the playlist, unbinds
 * and unregisters them. Service and broadcast work therefore only happens between those two calls.
 * The playlist is either built at once from resource arrays or loaded and expanded by a separate
 * playlist manager service. Its broadcasts replace the playlist field, hand it to the audio
 * service and refresh the RecyclerView. Taps and menu choices become intents to the audio or cache
 * service, permission flows before a track is set as a system sound, or a track info dialog filled
 * by background tasks.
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

public class Shoutcastradio_1608836426_323f653771 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Read only by buildEventName, which lowercases it and appends "_event", giving "radio_event".
     */
    private static final String EVENT = "Radio";
    private static boolean firstRun = true;
    /**
     * Static, so every instance of this screen shares one checker; checkAccess asks it with the
     * key "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

    /**
     * Taken from the binder's serviceRef when the connection comes up and cleared in onDestroy.
     * serviceRef.get() can yield null, so nearly every use checks for null first.
     */
    private AudioService audioService;
    /**
     * True only after onServiceConnected and false again after a disconnect or onStop;
     * refreshPlaybackState calls from playTrack depend on it.
     */
    private boolean serviceBound = false;
    /**
     * Marks a bindService call already made, so onStart and playTrack do not bind twice. onStop
     * unbinds when either this or serviceBound is set, then clears both.
     */
    private boolean bindRequested = false;
    /**
     * Holds bindService's return value from onStart and is set again when the connection arrives;
     * onStop unbinds only while it is true.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Whether the track resources need expanding by the playlist manager. It picks the onCreate
     * path, and enables the reload in onRestart and the save in onStop; it is kept across
     * recreation.
     */
    private boolean playlistExpandable;

    /**
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers any null one, and onStop unregisters it and nulls it.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private CacheSession pendingLoader;
    /**
     * At most one sync runs at a time, because syncCache cancels the previous task before starting
     * a new one; onStop cancels it too.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * The list the rows show. It is built in onCreate, replaced by playlist manager broadcasts, or
     * swapped for the service's own instance when the two match, so that both share one current
     * index.
     */
    private Playlist playlist;
    /**
     * Reused by showToast, so a new message replaces the text of the toast already on screen
     * instead of queueing another.
     */
    private Toast statusToast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; it is saved across
     * recreation and compared with the no_track string to decide whether a stop clears the title.
     */
    private String statusText;
    /**
     * Starting tint values; applyThemeColors replaces primaryColor only when a colour is given or
     * the toolbar theme attribute resolves.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int backgroundColor;
    /**
     * Inflated once when dialog 2 is first created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * The track info fields are filled by showTrackInfo, drawn by onPrepareDialog and saved and
     * restored with the instance state, so an open info dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. Async callbacks drop any result whose uri differs
     * from it or arrives after it was cleared, and a non-null value is saved so the fetch restarts
     * after recreation.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared by showTrackInfo.
     */
    TrackInfoTask trackInfoTask;
    private LocalBroadcastManager broadcastManager;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Set when the refresh animation is asked for before the refresh menu item exists;
     * onCreateOptionsMenu starts the animation then. It is saved across recreation.
     */
    private boolean startProgressOnReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable.
     */
    private boolean needsRefreshAction;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share paths use it to
     * fetch the app name.
     */
    int themeId = -1;
    /**
     * The request code (1 ringtone, 2 notification, 3 alarm) and track index carried through the
     * permission dialogs and the system settings screen; -1 means nothing pending, and each flow
     * resets both when it ends.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * These flags are not changed in this class. With ringtone, notification and alarm false,
     * onCreateTrackContextMenu adds no entries for them and their onContextItemSelected cases do
     * nothing; share stays on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareOption = true;
    /**
     * onCreate sets this false, so the play-first branches in the connection and refreshList only
     * run if something sets it later.
     */
    private boolean playFirstOnConnect;
    /**
     * Visibility the blink runnable applies on its next tick; it flips after each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the constructing thread's looper, the main thread for an activity, and used to
     * post dialog work from callbacks onto it.
     */
    private final Handler mainHandler = new Handler();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Rotation of the default display, read in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and null again when that item is
     * removed; the refresh animation methods test it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Index from the "AutoPlayTrack" extra on a fresh start. It is used once, when both the
     * playlist and the service exist, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * True while the track info dialog is meant to be open; its OK button and cancel clear it, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Uri of the last live stream whose info query reported error -3 or -1. A later info request
     * for the same uri skips the query and shows the dialog without server data. Volatile so a
     * write from a callback thread is seen by the main thread.
     */
    volatile String lastBadHtml;

    /**
     * Bound from onStart or playTrack; on connect it aligns the service's playlist with this
     * screen's and runs any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder wraps a reference to the service, and get() may hand back null, which the
            // later checks allow for.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Draws the title, time and buttons for the state the service already has, for example
            // when returning to a station that is still playing.
            refreshPlaybackState();

            // A paused service on this playlist should show a steady time, so the blink timer is
            // stopped.
            if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkHelper != null) {
                    blinkHelper.stop();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service without tracks takes this screen's list, with autoplay turned off so
                // handing it over starts nothing.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // A pending autoplay starts only when the service is stopped, or paused on a
                // different playlist. A service paused on this same list keeps its pause. Both
                // flags are cleared so this runs at most once.
                if (autoPlayTrack >= 0) {
                    boolean isCurrent = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playFirstOnConnect = false;
                } else if (playFirstOnConnect) {
                    playTrack(0);
                    playFirstOnConnect = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // audioService is kept; bindRequested stays set, so onStart does not bind again until
            // onStop has unbound and cleared it.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Once connected, the cache service is moved to the shared "audio_cache.dat" file,
            // this screen's own cache file is merged into it and deleted, and the rows are synced
            // against the result.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836426_323f653771_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Dropping pendingLoader together with the flag leaves nothing that points at the lost
            // service.
            cacheBound = false;
            pendingLoader = null;
        }
    };

    /**
     * Each tick flips the time view between visible and invisible. Preparing, Stopped and Playing
     * broadcasts start it; Paused, a paused state on connect and onDestroy stop it.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Before setTimeText has looked up the time view nothing blinks, and blinkVisible does
            // not change either.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Shows the service position each time it runs and posts itself again one second later while
     * the service reports playing, so updates stop by themselves once playback ends or pauses.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, and "0:00" is shown instead;
                    // the seek bar receives the raw value either way.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posting on the seek bar view runs the next update on the UI thread.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Without a seek bar, the time view carries the repeating post.
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Does nothing unless the service is bound and is running this playlist, so another screen's
     * playback never changes this one.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                // The title is read from the service only while the view reference is unset;
                // playTrack and onStop clear it to force this refresh.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                // For example a position that formats as "1:05" is shown as is, and -1 shows
                // "0:00".
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing before posting keeps a single pending update, however often this
                    // method runs.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            // Shows pause while playing, play otherwise.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    //--------------------------------------------------------------------------------------------
    // Helper Methods
    //--------------------------------------------------------------------------------------------
    private void savePlaylist() {
        // Asks the playlist manager service to write the list to its json file. The list itself
        // goes through the manager's static slot, set just before the intent is sent, because the
        // intent carries only the file name.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608836426_323f653771_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836426_323f653771_playlist.json");
        Shoutcastradio_1608836426_323f653771_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty, then appends the
     * source uri. Example: "Song", "A", "", "1990" gives "Song (A, 1990)". With no title, the uri
     * alone is used. A null item, or one with neither title nor uri, yields "".
     */
    private String buildListeningText(AudioItem item) {
        String listeningText = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Present parts are joined with ", " in album, artist, year order, skipping empty
                // ones. For example artist "B" and year "1990" with no album give "Song (B,
                // 1990)".
                if (hasAlbum || hasArtist || hasYear) {
                    String listeningTo = title + " (";

                    if (hasAlbum) {
                        listeningTo = listeningTo + album;
                        if (hasArtist) {
                            listeningTo = listeningTo + ", " + artist;
                        }
                        if (hasYear) {
                            listeningTo = listeningTo + ", " + year;
                        }
                    } else if (hasArtist) {
                        listeningTo = listeningTo + artist;
                        if (hasYear) {
                            listeningTo = listeningTo + ", " + year;
                        }
                    } else if (hasYear) {
                        listeningTo = listeningTo + year;
                    }

                    title = listeningTo + ")";
                }
                listeningText = title;
                // A remote item also gets its uri after a space, so a shared text points to the
                // stream.
                if (item.isRemote()) {
                    if (listeningText.length() > 0) {
                        listeningText = listeningText + " ";
                    }
                    listeningText = listeningText + item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    listeningText = item.uri;
                }
            }
        }
        // A non-empty result passes through the listening_to format string.
        return listeningText.length() > 0 ? getString(R.string.listening_to, listeningText) : "";
    }

    private void loadPlaylist(long maxAgeMilliseconds) {
        // The manager gets the file name and an age limit in milliseconds; callers pass 86400000
        // (one day) or 0. PlaylistManagerReceiver handles a PLAYLIST_LOADED broadcast by showing
        // the list, and PLAYLIST_NOT_LOADED by expanding from resources.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608836426_323f653771_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836426_323f653771_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
        // Clearing these before anything is shown makes any later callback from the same fetch
        // find pendingItem null and return early, so the dialog is not shown twice.
        trackInfoTask = null;
        pendingItem = null;

        if (mainHandler != null) {
            // Callbacks may reach this from other threads and from inside onPrepareDialog, so the
            // dialog swap is posted to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing dialog 3 drops the progress dialog entirely rather than just hiding
                    // it.
                    removeDialog(3);
                    String shoutcastText;
                    // ShoutcastInfo.empty() is a sentinel compared by identity. Only real server
                    // info adds online state, listener counts and bitrate.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // When the server reports a song, the title becomes the item title, a
                        // blank line, then that song, for example "Station" then "Artist - Song".
                        trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newLine + newLine + info.getSongTitle() : item.title;
                        // A non-zero status reads as online; the listener, peak, max and bitrate
                        // lines follow, one per line, in that order.
                        shoutcastText = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + newLine +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year come from the file's tags. Without tags they are
                    // emptied so onPrepareDialog hides those rows for this dialog.
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = item.description;
                    // A fresh dialog starts at the top; a saved scroll offset only comes back
                    // through onCreate after recreation.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // The first showDialog(2) builds the dialog in onCreateDialog; every call runs
                    // onPrepareDialog, which fills the rows from the fields set above.
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    private void setPlaylistMode(Playlist.ShuffleMode mode, String notificationMessage) {
        // Both this list and the service's list get the mode; when they are not the same instance,
        // both need it.
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        // Stored by enum name under "PLAYLIST_MODE" in the preferences from getAudioPreferences;
        // commit writes synchronously before returning.
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu callers pass null and get no toast; the shuffle indicator passes a message.
        if (notificationMessage != null && notificationMessage.length() > 0) {
            showToast(notificationMessage);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String notificationMessage) {
        // The service is told through its own method, then this list's field is set, and the mode
        // is stored under "REPEAT_MODE" next to the shuffle mode.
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

        if (notificationMessage != null && notificationMessage.length() > 0) {
            showToast(notificationMessage);
        }
    }

    // Copies the service's current track position into a freshly loaded playlist and hands it to the service
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before comparing playlists below.
                Playlist.prepare();
                // Identity-style check against the old playlist field, compared to the looser
                // matches used just below.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service busy with an unrelated playlist is left alone, and the new list is
                    // not handed over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is trusted only if its item is the one the
                    // service plays. Otherwise the playing item is searched for in the new list,
                    // first as an item, then by uri. For example X at index 4 in the old list and
                    // index 6 in the new one gives 6.
                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            servicePlaylistIndex = newPlaylist.indexOf(currentItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // An index that is not valid in the new list, such as -1 when nothing is
                    // playing, leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(servicePlaylistIndex)) {
                        newPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // The new list takes the service's playback state, so rows drawn from it show the
                // real play or pause state.
                newPlaylist.playbackState = audioService.getState();
            }
            // A service that had no playlist at all also receives the new list here.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons go to the same listener, which tells them apart by the button constant;
        // back or a touch outside goes to cancelListener instead.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of the two buttons shows: pause only while playing on this playlist, play in
        // every other case, including when another list is playing.
        boolean albumPlaying = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(albumPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(albumPlaying ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isCachedFileAvailable(String fileName) {
        // False when the cache service is not bound or the name is null or empty; otherwise the
        // file at the service's path is checked on disk. CacheSyncTask calls this off the main
        // thread.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    private boolean isNewBadHtml(String html) {
        // True for any non-null uri that differs from the last failed stream; with lastBadHtml
        // null every non-null uri counts as new.
        return html != null && !html.equals(lastBadHtml);
    }

    private void requestStoragePermission(int pendingCode, int trackIndex) {
        // Stored first, so a dialog button, the permission result or the granted branch below can
        // read the index later.
        pendingRequestCode = pendingCode;
        pendingTrackIndex = trackIndex;

        // When not yet granted, an explanation dialog shows first if the system asks for one;
        // otherwise the system prompt opens at once, and the answer arrives in
        // onRequestPermissionsResult under the same code.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608836426_323f653771.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingCode);
            }
        } else {
            // Already granted: codes 1, 2 and 3 map to ringtone, notification and alarm, the same
            // numbers used as context menu groups and permission request codes.
            switch(pendingCode) {
                case 1:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            // The request is complete, so nothing stays pending.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                // Created once with empty text and then reused, so later messages only change its
                // text.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private void requestWriteSettingsPermission(int pendingCode, int trackIndex) {
        // The pending values must survive the trip to the system settings screen, since
        // onActivityResult continues from them.
        pendingRequestCode = pendingCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    switch (whichButton) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Opens the system page where the user allows this package to write
                            // settings; the result returns to onActivityResult under request code
                            // 50.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                            startActivityForResult(intent, 50);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;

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
            }
        );
    }

    private void setTimeText(String timeText) {
        // The view is looked up on first use and cached; onStop does not clear this one.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void applyThemeColors(int color) {
        // A colour of -1 asks for the toolbar theme's primary colour. If that theme attribute does
        // not resolve, primaryColor keeps its earlier value.
        int themeAttributeResourceId;
        if (color == -1) {
            themeAttributeResourceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeAttributeResourceId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttributeResourceId));
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }
        // The secondary colour starts equal to the primary and is replaced by the toolbar theme's
        // accent when the attribute resolves.
        secondaryColor = primaryColor;

        themeAttributeResourceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeAttributeResourceId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttributeResourceId), primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            // SRC_IN keeps each icon's shape and paints it fully in the given colour.
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setTrackTitle(String title) {
        // Recorded even when no view exists yet, so the text is saved across recreation and
        // restored in onCreate.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void playTrack(int trackIndex) {
        // The list's index moves first, so the service sees the chosen track as current when it
        // gets the list.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The track comes from the adapter, so an index beyond the shown rows, or a missing
        // adapter, means nothing plays.
        AudioItem track = adapter != null ? ((AudioItem) adapter.getItem(trackIndex)) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // The play intent names the track index explicitly. The service is also bound with
            // this same intent if no binding exists yet, and its connection callback then redraws
            // the state.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Clearing the cached view makes refreshPlaybackState fetch the new now-playing text.
            trackTitleView = null;
            if (serviceBound) {
                refreshPlaybackState();
            } else {
                bindRequested = true;
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    private void setTrackAsSound(final int trackIndex, int type) {
        // The checks run in this order: external storage mounted, a playlist present, a valid
        // index, not a live stream, telephony present for ringtones. Each failure shows its own
        // toast and returns.
        String typeName;
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(trackIndex) ? ((AudioItem)playlist.getItem(trackIndex)) : null;
                if (item != null) {
                    String errorMessage;
                    if (item.type.isLive()) {
                        typeName = getSoundTypeName(type);
                        errorMessage = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService receives the item, the playlist folder and the
                    // RingtoneManager type, and does the work off this screen.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            typeName = getSoundTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int type) {
        // Only the three RingtoneManager types used in this class are accepted; any other value
        // throws IllegalArgumentException.
        int stringResourceId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                stringResourceId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringResourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringResourceId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringResourceId);
    }

    private static String buildEventName() {
        return (EVENT.toLowerCase() + "_event");
    }

    private void expandPlaylist() {
        // A playlist shell carrying only the name, modes and owner goes into the manager's static
        // slot. The intent carries the resource ids of the four track arrays and asks the manager
        // to save after expanding, and the result arrives as PLAYLIST_EXPANDED.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608836426_323f653771_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Shoutcastradio_1608836426_323f653771/radio_playlist_97";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = currentPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1608836426_323f653771_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608836426_323f653771_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608836426_323f653771_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608836426_323f653771_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608836426_323f653771_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836426_323f653771_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshAnimation();
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // Cancelling the old task stops its loop at the next row, and onPostExecute skips a
            // cancelled task, so only the newest run redraws the rows.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The task reads the playlist, services and views through this field, so it must be set
        // before execute.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    private void refreshList() {
        // Before onCreate has found the RecyclerView there is nothing to fill.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // The first call creates the adapter with this activity as click and context menu
            // listener; later calls only swap its playlist.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608836426_323f653771));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The list scrolls back to the saved first row and cache states are synced for the new
        // contents.
        restoreListScroll();
        syncCache();

        // Autoplay needs both a list and a connected service; without the service, the connection
        // callback runs the same check later.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrent = playlist.matches(audioService.getPlaylist());
                // Autoplay fires only when the service is stopped, or paused on a different
                // playlist. A service paused on this same list keeps its pause.
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrack(autoPlayTrack);
                }
                // The request is consumed whether or not it played, so it never fires again.
                autoPlayTrack = -1;
            } else if (playFirstOnConnect) {
                boolean isCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrack(0);
                }
            } else {
                // With nothing requested the method ends here.
                return;
            }
            playFirstOnConnect = false;
        }
    }

    //--------------------------------------------------------------------------------------------
    // Activity Basic Info Methods
    //--------------------------------------------------------------------------------------------
    @Override
    public final String[] getActivityClassNames() {
        // The class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608836426_323f653771_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        // The checker receives this screen and the key "none".
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final void applyColors(int background, int foreground) {
        // A background of -1 leaves the control bar's own background; the foreground goes to
        // applyThemeColors, where -1 means the theme colour.
        if (background != -1) {
            backgroundColor = background;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(foreground);
    }

    //--------------------------------------------------------------------------------------------
    // Activity Lifecycle Methods
    //--------------------------------------------------------------------------------------------
    @Override
    public final void refreshAds() {
        super.refreshAds();
        // After the base refresh, the content ad is reloaded into this screen's ad container.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 50 is the request code used for the write settings page. If writing is now allowed and a
        // sound request is pending, the flow continues with the storage permission step; otherwise
        // the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        // The base class sees every result, including this one.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id;

        if (v != null) {
            id = v.getId();
            // Play hands this list to the service and plays its current index, or index 0 without
            // a list; without a bound service the tap does nothing.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    buildEventName();
                    getString(R.string.Shoutcastradio_1608836426_323f653771_activity_title);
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
                // When the service plays this list it moves tracks itself. Otherwise only the
                // local current index moves and the rows are redrawn, with nothing played.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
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
                // Toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL, each
                // with its toast.
                if (currentPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF. With no playlist the
                // start is OFF, so the first tap asks for ONE_TRACK.
                Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch(mode) {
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
     * The menu item id carries the track position and the group id carries the action. onCreateTrackContextMenu
     * builds items this way. An id of -1 belongs to other menus and is passed up.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        AudioItem track;
        int trackIndex = item.getItemId();

        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Groups 1 to 3 first need permission to write system settings, then storage permission.
        // The group number also serves as the pending request code, so the later steps know which
        // sound type to set.
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;

            case 4:
                // Shares the track's listening text through the system chooser; when
                // buildListeningText gives "", the app name fills the listening_to string instead.
                if (shareAllowed) {
                    intent = null;
                    if (this.playlist != null) {
                        track = this.playlist.getItem(trackIndex);
                        if (track != null) {
                            String title = buildListeningText(track);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", title);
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

            // Track info
            case 6:
                if (this.playlist != null) {
                    track = this.playlist.getItem(trackIndex);
                    if (track != null) {
                        pendingItem = track;
                        showDialog(3);
                    }
                }
                break;

            // Download to cache and play
            case 11:
                if (this.playlist != null) {
                    track = this.playlist.getItem(trackIndex);
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        // Each PendingIntent gets a fresh request code from RequestCodes.next(),
                        // so it does not reuse or overwrite an earlier one built from an equal
                        // intent.
                        int requestCode = RequestCodes.next();
                        Playlist playlistRef = this.playlist;
                        String title = track.title;
                        // The play intent goes straight to AudioService and carries the track
                        // index, player type, playlist id, the manager's action prefix, an
                        // optional title and a PendingIntent that reloads the playlist file.
                        Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (playlistRef != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlistRef.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608836426_323f653771_PlaylistManager.getActionPrefix());

                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608836426_323f653771_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608836426_323f653771_playlist.json");
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        // Wrapped as a PendingIntent so the cache service can start playback after
                        // the download finishes.
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service takes the download directly; otherwise the
                            // service is started with a DOWNLOAD intent carrying the uri and the
                            // autoplay intent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(track.uri, false, true, autoplayIntent);
                            } else {
                                intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(intent);
                            }
                            buildEventName();
                            getString(R.string.Shoutcastradio_1608836426_323f653771_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download to cache
            case 12:
                if (this.playlist != null) {
                    track = this.playlist.getItem(trackIndex);
                    // Only downloadable, non-live tracks are fetched, with autoplay off. The call
                    // goes through the bound service when there is one, or through a
                    // started-service intent.
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(track.uri);
                        }
                    }
                }
                break;

            // Cancel download
            case 13:
                // Cancelling needs the bound cache service; without it this does nothing.
                if (this.playlist != null && audioCacheService != null) {
                    track = this.playlist.getItem(trackIndex);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;

            // Play
            case 14:
            case 15:
                playTrack(trackIndex);
                buildEventName();
                getString(R.string.Shoutcastradio_1608836426_323f653771_activity_title);
                break;

            // Pause
            case 16:
                // Pause and stop only act when the service is running this playlist and the chosen
                // index is playable, so a row's menu cannot pause another screen's playback.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.canPlay(trackIndex)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;

            // Stop
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.canPlay(trackIndex)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;

            // Reset queue and cached position
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean cachePositionChanged = false;

                    // When the service runs this list, its position is reset as well as the cached
                    // progress; otherwise only the cached progress goes back to 0. Rows are
                    // redrawn whenever something changed.
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.canPlay(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                        }
                        cachePositionChanged = true;

                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                        cachePositionChanged = true;
                    }

                    if (cachePositionChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Delete cached file
            case 19:
                if (this.playlist != null) {
                    track = this.playlist.getItem(trackIndex);
                    if (track != null) {
                        // Deletion goes through the bound service when present, otherwise through
                        // a DELETE intent to the cache service.
                        if (audioCacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(track.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group reports the item as consumed, even when a permission flag or check
        // made it do nothing.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers registered in onStart use this manager, so it must exist before onStart runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608836426_323f653771_activity_title);

        // The control bar stub is filled with the radio controls layout; NO_ID lets the inflated
        // root keep whatever id that layout gives it.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // Play, pause and stop all route to onClick.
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
        // Fixed size lets RecyclerView skip relayout of itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        // Restore state
        boolean gettingTrackInfo;
        // Restores the track info and refresh state. A saved pendingItem means a fetch was in
        // progress, which counts like an open dialog when choosing the load age limit below.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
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
            // A restored title is put back into the view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreation does not replay the
        // autoplay.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.playFirstOnConnect = false;

        // When the manager is idle: an expandable list is loaded from its saved file, with limit 0
        // while track info is showing or being fetched and one day otherwise; any other list is
        // built from the four resource arrays and shown at once.
        if (!Shoutcastradio_1608836426_323f653771_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836426_323f653771_track_types, R.array.Shoutcastradio_1608836426_323f653771_track_files);
            if (this.playlistExpandable) {
                this.needsRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Shoutcastradio_1608836426_323f653771/radio_playlist_97";
                builder = builder.addTracks(
                    this,
                    R.array.Shoutcastradio_1608836426_323f653771_track_files,
                    R.array.Shoutcastradio_1608836426_323f653771_track_titles,
                    R.array.Shoutcastradio_1608836426_323f653771_track_descriptions,
                    R.array.Shoutcastradio_1608836426_323f653771_track_types
                );
                builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                builder.shuffleMode = currentPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                this.playlist = builder.build();
                refreshList();
            }
        } else {
            // The manager is already busy, so its broadcast will deliver the list. After
            // recreation the restored flags are kept, and a running expansion restarts the
            // spinner.
            if (savedInstanceState == null) {
                this.needsRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836426_323f653771_track_types, R.array.Shoutcastradio_1608836426_323f653771_track_files);
            }

            if (Shoutcastradio_1608836426_323f653771_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // "window" is the window manager's service name; the current rotation is recorded.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 applies the toolbar theme's colours to the controls.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The info layout is kept in trackInfoView, since onPrepareDialog fills it each
                // time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // OK and cancel both mark the dialog closed, so a later save does not
                        // bring it back after recreation.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the wait cancels the fetch and clears pendingItem, so a late
                        // result is dropped. Removing the dialog makes the next request build a
                        // fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        MenuItem shareItem;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.showShareOption) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, keeping share in the action bar with its
                // icon.
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable lists. A spinner asked for earlier starts
        // now that the item exists.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressOnReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.createOptionsMenu(inflater, menu);
        return result;
    }

    @Override
    public void onDestroy() {
        // Cancelling the fetch and dropping pendingItem means no late callback shows a dialog on a
        // destroyed screen.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        // This screen reports that there is no current track to jump to.
        if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;

        } else if (id == R.id.refresh) {
            // The scroll position is saved before the list is rebuilt by expansion.
            saveListPosition();
            expandPlaylist();

            buildEventName();
            getString(R.string.Shoutcastradio_1608836426_323f653771_activity_title);
            handled = true;

        } else if (id == R.id.repeat_mode_off) {
            // Repeat choices need a playlist; without one the item goes to the base class.
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            } else {
                handled = false;
            }

        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else {
                handled = false;
            }

        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            } else {
                handled = false;
            }

        } else if (id == R.id.share) {
            String text = "";
            // Prefers the service's now-playing text unless it is the no_track placeholder, then
            // appends the uri of a remote current item. Otherwise it uses this list's current
            // item, and finally the app name.
            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, title);
                }
                AudioItem track = audioService.getCurrentItem();
                if (track != null && track.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + track.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = buildListeningText(playlist.getCurrentItem());
            }

            if (text.length() == 0) {
                text = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId));
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);
            startActivity(intent);
            handled = true;

        } else if (id == R.id.shuffle_mode_off) {
            // The mode is set, and the item is still passed to the base class since handled stays
            // false.
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;

        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;

        } else if (id == R.id.stop) {
            // Stop reaches the service only when it is bound, but the item counts as handled
            // either way.
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }

            handled = true;
        } else {
            handled = false;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row so refreshList can scroll back to it.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View heading;
        View line;
        // Dialog 2 is filled only while showingTrackInfo is set. Each of the artist, album, year,
        // server and description rows has a heading, a divider line and text, shown only when its
        // text is non-empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title string.
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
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
                            // Posted so the scroll runs after the new text has been laid out; it
                            // restores the offset saved across recreation.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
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

        } else if (id == 3) {
            // Dialog 3 is the wait dialog, and showing it starts the fetch for pendingItem.
            final AudioItem item = pendingItem;

            if (item != null) {
                // For a live stream the server is queried unless this uri failed last time, in
                // which case the dialog shows at once with the empty server info.
                if (item.type.isLive()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask.ResultListener uriListener = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onError(String uri, int code) {
                                // onResult(ShoutcastInfo.empty()) follows and shows the dialog.
                                if (code == -3 || code == -1) {
                                    lastBadHtml = uri;
                                }
                            }

                            @Override
                            public void onResult(ShoutcastInfo info) {
                                // Any real result, as opposed to the ShoutcastInfo.empty()
                                // sentinel, clears lastBadHtml so the stream will be queried again
                                // next time.
                                if (info != ShoutcastInfo.empty()) {
                                    lastBadHtml = null;
                                }

                                String uri = item != null ? item.uri : null;
                                // Drops results for a fetch that was cancelled or replaced, since
                                // pendingItem no longer holds this uri.
                                if (pendingItem == null || uri == null || !uri.equals(pendingItem.uri)) {
                                    return;
                                }
                                showTrackInfo(item, info, null);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(uriListener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }

                    showTrackInfo(item, ShoutcastInfo.empty(), null);
                    return;
                }

                pendingItem = item;
                TrackInfoCallback uriListener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo tags) {
                        // File tags carry no server data; a null tags is the error path.
                        ShoutcastInfo info = ShoutcastInfo.empty();
                        // Any tags read clear the failed-stream marker.
                        if (tags != null) {
                            lastBadHtml = null;
                        }

                        String uri = item != null ? item.uri : null;
                        if (pendingItem == null || uri == null || !uri.equals(pendingItem.uri)) {
                            return;
                        }
                        showTrackInfo(item, info, tags);
                    }
                };
                // Bundled tracks are read from the app's assets and other tracks by a remote task;
                // both report to the same callback.
                if (item.isAsset()) {
                    AssetInfoTask infoTask = new AssetInfoTask(uriListener);
                    trackInfoTask = infoTask;
                    try {
                        String assetName = item.uri;
                        String folder = (playlist != null) ? playlist.folder : null;
                        // The playlist folder prefixes the asset name, for example folder "music"
                        // and uri "a.mp3" open "music/a.mp3".
                        if (folder != null && !"".equals(folder)) {
                            assetName = folder + "/" + assetName;
                        }
                        AssetFileDescriptor descriptor = getAssets().openFd(assetName);
                        infoTask.execute(new AssetFileDescriptor[] { descriptor });
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(id);
                                    showTrackInfo(item, ShoutcastInfo.empty(), null);
                                }
                            });
                        }
                        return;
                    }

                } else {
                    RemoteInfoTask remoteTask = new RemoteInfoTask(uriListener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { item.uri });
                }

                return;
            }

            // With no pending item there is nothing to fetch, and the wait dialog is removed after
            // this showDialog call has finished.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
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
        int trackIndex;
        int ringtoneType;

        // Codes 1 to 3 come from requestStoragePermission. On a grant the stored track index is
        // used; a denial or an empty result array sets nothing.
        switch(requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    trackIndex = pendingTrackIndex;
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setTrackAsSound(trackIndex, ringtoneType);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    trackIndex = pendingTrackIndex;
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setTrackAsSound(trackIndex, ringtoneType);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    trackIndex = pendingTrackIndex;
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setTrackAsSound(trackIndex, ringtoneType);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared for every code, including those passed to the base class.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists are refreshed on return. An EXPANDED status expands again from
        // resources, and a SAVED status reloads the file with a one-day limit.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608836426_323f653771_PlaylistManager.readStatus(this);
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
        // Marks that the instance is being kept for a configuration change; onPause clears it
        // again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving pendingItem lets onCreate treat the fetch as still running after recreation.
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        // The key "LastBad7Html" must match the one read in onCreate.
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the open dialog only while it shows; otherwise the stored
        // value is saved.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View trackInfoScrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                this.trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressOnReady);
        outState.putBoolean("NeedRefreshAction", this.needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is re-read from preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // One bind per start; the START intent carries the player type used throughout this
        // screen.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process arrive.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // If the service has not connected yet this does nothing, and the connection callback
        // draws the state instead.
        refreshPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The list is saved on each stop unless the manager is already saving it.
        if (playlistExpandable && !Shoutcastradio_1608836426_323f653771_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds even when only a bind request was made, then clears both flags so onStart binds
        // again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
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

        // Stops the one-second updater posted on the time view.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // Forgetting these views makes the next start look them up again and lets
        // refreshPlaybackState fetch the title anew.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    //--------------------------------------------------------------------------------------------
    // Track Menu/Click Listener Methods
    //--------------------------------------------------------------------------------------------
    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);
        buildEventName();
        getString(R.string.Shoutcastradio_1608836426_323f653771_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Each entry uses the action as its group and the row position as its id, which is how
        // onContextItemSelected decodes the choice. The ringtone entry also needs telephony.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track;

            track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhoneCapable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // Utility Methods
    //--------------------------------------------------------------------------------------------
    private SharedPreferences getAudioPreferences() {
        // Private preferences shared by the shuffle and repeat mode settings.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode currentPlaylistMode() {
        // Order of precedence: this screen's list, then the service, then SEQUENTIAL when neither
        // exists.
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

    private void restoreListScroll() {
        // getPreferences is private to this activity; a missing "listIndex" scrolls to the top.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            SharedPreferences prefs;
            // The first fully visible row is saved, and NO_POSITION (-1), as with an empty list,
            // is stored as 0.
            int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleIndex == RecyclerView.NO_POSITION) {
                firstVisibleIndex = 0;
            }
            prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleIndex);
                    // The list's playback state name and current index are stored with the scroll
                    // position.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlaylistActive() {
        // The check used across this screen: true only when the service is bound and plays a list
        // matching this one.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 writing settings needs no runtime grant, so it counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean isPhoneCapable() {
        // A missing telephony manager counts as capable; PHONE_TYPE_NONE means the device has no
        // voice radio.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startRefreshAnimation() {
        // Expands the refresh item's action view to show the spinner. Without the item yet, the
        // flag is left set so onCreateOptionsMenu can start it later.
        boolean startLater = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startLater = false;
        }
        startProgressOnReady = startLater;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clears any pending start too, so a menu built later does not spin.
        startProgressOnReady = false;
    }

    //--------------------------------------------------------------------------------------------
    // Inner Class
    //--------------------------------------------------------------------------------------------
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * Set by syncCache before execute; the task reads the screen's playlist, services and
         * views through it.
         */
        Shoutcastradio_1608836426_323f653771 activity;

        // Executes on a background thread
        @Override
        protected final Object doInBackground(Object... params) {
            // Fields are read once at the start. With a bound service the loop also marks play
            // states; without one it only reconciles the downloaded entries.
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean hasChanged = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean deleteOnFullCache = CachePreferences.isCacheEnabled();
                boolean queueDownloads = CachePreferences.isAutoDownloadEnabled();

                if (audioService != null) {
                    boolean isActivePlaylist = playlist.matches(audioService.getPlaylist());
                    // When the service is on another list, currentTrack is the empty item, so no
                    // row counts as current.
                    AudioItem currentTrack = isActivePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    hasChanged = false;
                    // The loop checks for cancellation at every row, so a newer sync or onStop
                    // ends it early.
                    for (int tracksIndex = 0; tracksIndex < trackCount && !isCancelled(); tracksIndex++) {
                        AudioItem track = playlist.getItem(tracksIndex);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrentTrack = track.isSameAs(currentTrack);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A pinned entry keeps its flag only while
                                // CachePreferences.isCacheEnabled() is true and the file exists;
                                // otherwise the flag is cleared.
                                if (cacheItem.pinned) {
                                    if (!(deleteOnFullCache && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        hasChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (deleteOnFullCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    hasChanged = true;
                                }

                                // state is read from the item fetched before the changes above.
                                CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED entry starts downloading when auto-download is on and
                                // the track is downloadable and not live. PLAYING or STREAMING
                                // rows that are not the current track of the active list are set
                                // to STOPPED.
                                if (queueDownloads && (state == CacheItem.CacheState.QUEUED)) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && (!isActivePlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    hasChanged = true;
                                }
                            }

                            // The current track's row gets STREAMING, PLAYING or PAUSED from the
                            // service, whether or not it is downloaded.
                            if (isActivePlaylist && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    hasChanged = true;

                                } else if (audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    hasChanged = true;
                                }
                            }
                        }
                    }

                } else {
                    // Without a service only the pin and download reconciliation runs, the same
                    // rules as above.
                    int trackCount = playlist.size();
                    hasChanged = false;
                    for (int tracksIndex = 0; tracksIndex < trackCount && !isCancelled(); tracksIndex++) {
                        AudioItem track = playlist.getItem(tracksIndex);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    boolean fileFound = deleteOnFullCache && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (fileFound) {
                                        // A pinned entry whose file is found is left as it is and
                                        // does not count as a change.
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);

                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean fileFound = deleteOnFullCache && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (fileFound) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                hasChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            // The Boolean result decides in onPostExecute whether rows are redrawn.
            return hasChanged;
        }

        // Executes on the UI thread.
        @Override
        protected final void onPostExecute(Object result) {
            boolean hasChanged = (Boolean) result;
            // A cancelled or unchanged sync leaves the rows as they are.
            if (!isCancelled() && hasChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Executes on the UI thread.
        @Override
        protected final void onCancelled() {
        }
    }

    //--------------------------------------------------------------------------------------------
    // Inner Classes
    //--------------------------------------------------------------------------------------------

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the list is replaced: true when the service has no list or its
                // list matches the old one here, meaning the loaded list should become the
                // service's.
                boolean autoPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the replacement, so the old list's shuffle mode carries over; repeat
                // always resets to OFF.
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608836426_323f653771_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service keeps its track position in the new list, the rows are redrawn,
                    // and the list is saved back to its file.
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    // Same as on connect: a paused service on this list shows a steady time.
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.stop();
                        }
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so the list is rebuilt from the track resources.
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a load, except nothing is saved here, since the expand request
                // asked the manager to save; the spinner stops even when no list came back.
                boolean autoPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608836426_323f653771_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836426_323f653771.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner. valueOf throws IllegalArgumentException
                // on a status name that is not a PlaylistStatus.
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else {
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is playing this screen's list.
            if (isPlaylistActive()) {
                if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                    // The STATE extra must hold a PlaybackState name, because valueOf throws on
                    // anything else.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE"));
                    intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                    switch (state) {
                        // Paused shows play and stops the blink, leaving the time visible as it
                        // was.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkHelper != null) {
                                blinkHelper.stop();
                            }
                            break;

                        case Preparing:
                            // Preparing takes the new title, shows pause, blinks the time and
                            // resets progress to "0:00".
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (!(blinkHelper == null || currentTimeView == null)) {
                                blinkHelper.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;

                        case Stopped:
                            // Stopped looks up the seek bar if needed, resets to "0:00", shows
                            // play and blinks. It blanks the title unless the title is the
                            // no_track placeholder.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if (!(blinkHelper == null || currentTimeView == null)) {
                                blinkHelper.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;

                        case Playing:
                            // Playing redraws the state, which also restarts the one-second time
                            // updater, shows pause and blinks.
                            refreshPlaybackState();
                            updatePlayPauseButtons(true);
                            if (!(blinkHelper == null || currentTimeView == null)) {
                                blinkHelper.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        default:
                            break;
                    }
                    // Any state change redraws the rows, so each row's play icon follows the
                    // service.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // A missing position extra counts as 0 and shows "0:00".
                        int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText(TimeFormatter.format(intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0)));
                    }
                } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                    // Empty text shows the no_track string. While stopped, text arriving with a
                    // real title on screen blanks it instead.
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }

                    setTrackTitle(text);
                } else if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action) && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
