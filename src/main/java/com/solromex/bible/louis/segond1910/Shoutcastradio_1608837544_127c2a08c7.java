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

public class Shoutcastradio_1608837544_127c2a08c7 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so every instance shares it; checkAccess asks it with the key "none" whether this
     * screen may open.
     */
    private static AndromoActivity.AccessChecker adManager = new AndromoActivity.AccessChecker();
    private int controlsColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * under StatusText, and the receiver compares it with the no_track string to decide whether a
     * stopped player should blank the title.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Set from the return value of bindService in onStart and again when the connection arrives;
     * onStop only unbinds the cache service while this is true.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheTask;
    /**
     * Layout of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog;
     * onSaveInstanceState reads the scroll offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info description, saved only while the dialog shows and reset to
     * 0 each time new info is shown.
     */
    int trackInfoScrollY;
    /**
     * These strings hold the dialog contents. setStreamTrackInfo or the file-info callback fills
     * them before showDialog(2), onPrepareDialog reads them, and all are saved and restored across
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means a request is in flight. It is saved as
     * GettingTrackInfo, and on restore it makes onCreate load the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task, cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose info query failed with code -3 or -1; isNewBadHtml
     * compares against it so that stream is not queried again. Being volatile, a write from the
     * task callback is visible to later reads on the main thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist goes through the manager service (load, expand, save) instead of
     * being built in place; it decides saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first service connection or list refresh plays track 0; onCreate always
     * starts it at false.
     */
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Set by expandRefreshAction when the refresh menu item does not exist yet, so
     * onCreateOptionsMenu starts the progress action once the menu is built.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; true whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is up; both ways of closing it clear the flag.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession dialogCacheService;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share fallback uses
     * it to get the app name.
     */
    int themeId = -1;
    /**
     * Sound request waiting on a permission: 1 ringtone, 2 notification, 3 alarm, with the track
     * index below. -1 in both means nothing is pending, and every permission outcome resets them.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Replaced in each onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Color for the control icons and texts; applyThemeColors replaces this initial value when a
     * color is passed in or the toolbar theme attribute resolves.
     */
    private int toolbarColor = -536870913;
    private int toolbarTint = -536870913;
    /**
     * audioServiceBound is true between connection and disconnection; bindRequested stops a second
     * bind while one is pending. onStop unbinds when either is set, then clears both.
     */
    private boolean audioServiceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches for the context-menu entries and their handlers. With these values only track info
     * and share are offered, since nothing in this class sets the others.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShareTrack = true;
    /**
     * When true the share item is pinned to the action bar; when false it is removed from the
     * menu.
     */
    private boolean shareVisible = true;
    /**
     * Next visibility of the elapsed time for the blink runnable.
     */
    private boolean textVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there; task
     * callbacks use it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;
    /**
     * Track index from the AutoPlayTrack extra on a fresh launch; it is played at most once, by
     * the service connection or refreshList, then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Links this screen to AudioService once bound, merges the playlists, and runs any pending
     * auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the service object out of the binder's reference, so calls go straight to the
            // local service.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            audioServiceBound = true;
            // Updates title, time and buttons first; the blink starts only when the service is
            // paused on this playlist.
            refreshPlayerState();
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // A non-empty service playlist that matches ours replaces our object, so list and
            // service share one index and state. An empty or missing service playlist gets ours
            // instead. A different non-empty one is left alone.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (playlist.matches(audioPlaylist)) {
                        playlist = audioPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(audioPlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // The requested track plays only if the service is stopped, or paused on another
                // playlist; a playing service is never interrupted. samePlaylist is read after any
                // hand-off above, so a list just given to the service counts as the same. The
                // request is dropped either way, and the early return skips the play-first step.
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }
                if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            audioServiceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Points the cache service at audio_cache.dat, hands it this screen's own cache file
            // to merge, and then reconciles the row states with syncCache.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608837544_127c2a08c7_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag so onStart binds again and onStop skips the unbind.
            cacheBound = false;
            dialogCacheService = null;
        }
    };
    // Blinks the elapsed time while playback is paused.
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                // Each tick flips the flag, so the time is visible on every other tick;
                // stopBlinking leaves it visible.
                timeCurrentView.setVisibility(textVisible ? View.VISIBLE : View.INVISIBLE);
                textVisible = !textVisible;
            }
        }
    });

    /**
     * Shows the playback position once a second. It reposts itself only while the service reports
     * playing, so the chain ends by itself on pause or stop; a position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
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
                int position = audioService.getPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Acts only while the service holds this playlist. The title is reloaded only when the cached
     * title view is null, which playTrack and onStop arrange; removing callbacks before posting
     * keeps a single timer chain alive.
     */
    private void refreshPlayerState() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            setPlayPauseVisibility(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the action and file name; the playlist itself goes to the manager
     * through setCurrentPlaylist before the service starts. The file name matches loadPlaylist and
     * expandPlaylist.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837544_127c2a08c7_playlist.json");
        Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share text. Example: title "Song", album "Best", year "1999" and composer "Bach"
     * give "Song (Best, 1999, Bach)", and a remote item adds a space and its uri. With no title,
     * only the uri is used. A null item gives "", not wrapped in listening_to.
     */
    private String describeTrack(AudioItem item) {
        String what = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String albumTitle = item.album;
                String year = item.year;
                String composer = item.artist;
                boolean hasAlbum = (albumTitle != null && albumTitle.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                boolean hasComposer = (composer != null && composer.length() > 0);
                what = item.title;
                if (hasAlbum || hasYear || hasComposer) {
                    what = what + " (";
                    if (hasAlbum) {
                        what = what + albumTitle;
                        if (hasYear) {
                            what = what + ", " + year;
                        }
                        if (hasComposer) {
                            what = what + ", " + composer;
                        }
                    } else if (hasYear) {
                        what = what + year;
                        if (hasComposer) {
                            what = what + ", " + composer;
                        }
                    } else if (hasComposer) {
                        what = what + composer;
                    }
                    what = what + ")";
                }
                if (item.isRemote()) {
                    if (what.length() > 0) {
                        what = what + " ";
                    }
                    what = what + item.uri;
                }
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    what = item.uri;
                }
            }
        }
        return what.length() > 0 ? getString(R.string.listening_to, what) : "";
    }

    /**
     * Asks the manager service to read the saved playlist file, passing maxAgeMillis. The reply
     * comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837544_127c2a08c7_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Clears the in-flight markers at once, then posts the dialog work to the main thread,
     * whatever thread the stream callback used. Dialog 3 is removed before dialog 2 opens.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setStreamTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Example: title "Radio", song title "Tune" gives "Radio", two line breaks and "Tune"; an
     * empty song title leaves "Radio". A nonzero status picks the online text. The info is
     * compared with empty() by reference. Artist, album and year are cleared so values from an
     * earlier file track do not linger.
     */
    private void setStreamTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        if (info != null && info != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + newline + newline + info.getSongTitle()
                    : item.title;
            shoutcastText = getString(info.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + newline
                    + getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners) + newline
                    + getString(R.string.metadata_peak_listeners, info.peakListeners) + newline
                    + getString(R.string.metadata_max_listeners, info.maxListeners) + newline
                    + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Writes the mode to both the screen's playlist and the service's, which may be separate
     * objects, and stores its name under PLAYLIST_MODE. Menu callers pass null, so no toast
     * appears for them.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) playlist.shuffleMode = mode;
        Playlist activePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (activePlaylist != null) activePlaylist.shuffleMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service goes through setRepeatMode, the local playlist
     * is set directly, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Both buttons report to the same listener, so callers switch on the button id; the cancel
     * listener covers back and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener action, DialogInterface.OnCancelListener cancel) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, action).setNegativeButton(android.R.string.cancel, action).setOnCancelListener(cancel).create().show();
    }

    /**
     * Keeps exactly one of play and pause visible. Pause shows only when playing is true and the
     * service holds this playlist; the buttons are looked up on first use.
     */
    private void setPlayPauseVisibility(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False without a bound cache service or with an empty name; otherwise a file-system check.
     * CacheSyncTask calls it from its background thread.
     */
    private boolean isCachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null uri other than the last failed one. A null uri gives false, so no stream
     * query is made for it.
     */
    private boolean isNewBadHtml(String trackId) {
        return trackId != null && !trackId.equals(lastBadHtml);
    }

    /**
     * Records the pending request, then takes one of three paths: with storage permission it sets
     * the sound now; after an earlier refusal it explains first; otherwise it asks directly. The
     * sound type doubles as request code. Example: type 2 for track 5 without permission asks with
     * code 2, and onRequestPermissionsResult then calls setAsSound(5, TYPE_NOTIFICATION).
     */
    private void requestRingtonePermission(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int buttonId) {
                                switch (buttonId) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608837544_127c2a08c7.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        return;
                                    default:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                pendingType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // Maps 1, 2 and 3 to the RingtoneManager types; any other type does nothing, and the
        // pending state is cleared in every case.
        switch (type) {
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
        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Request codes 1 to 3 come from requestRingtonePermission. An empty result array, as after an
     * interrupted request, sets nothing. The pending request is cleared on every path, including
     * codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingTrackIndex = -1;
    }

    // Hands the loaded playlist to the audio service, keeping the current track if it is the same list.
    private void setPlaylistFromAudio(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                // When the service still holds this screen's previous playlist object, the index
                // step is skipped and only the state is copied. A different, non-matching service
                // playlist makes the method return without any hand-off.
                Playlist.prepare();
                if (!audioPlaylist.isEqualTo(this.playlist)) {
                    if (!audioPlaylist.matches(playlist)) {
                        return;
                    }
                    // Carries the playing position into the new list. The service's index is kept
                    // if it still points at the playing item; otherwise that item is looked up by
                    // identity, then by uri. Example: index 4 holds another item after a reload
                    // and the playing item is found at 6, so the new list gets index 6. An index
                    // that is not valid leaves the new list's own index.
                    int newTrack = audioPlaylist.getCurrentIndex();
                    if (newTrack == -1 || !AudioItem.areSame(audioPlaylist.getItem(newTrack), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            newTrack = playlist.indexOf(currentTrack);
                            if (newTrack == -1) newTrack = playlist.indexOfUri(currentTrack.uri);
                        } else {
                            newTrack = -1;
                        }
                    }
                    if (playlist.isValidIndex(newTrack)) playlist.setCurrentIndex(newTrack);
                }
                playlist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * Reuses one Toast, so quick calls replace the text instead of queuing toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * -1 takes the primary color of the toolbar theme; any other value is used as is. The color
     * tints the play, pause and stop icons (SRC_IN) and colors the title and time texts;
     * toolbarTint becomes the theme's accent for that color.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            toolbarColor = color;
        }
        toolbarTint = toolbarColor;
        int contrastThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (contrastThemeId != 0) {
            toolbarTint = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, contrastThemeId), toolbarColor);
        }
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) textView.setTextColor(toolbarColor);
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) textView.setTextColor(toolbarColor);
        view = (ImageView) findViewById(R.id.stop);
        if (view != null) {
            view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Used when WRITE_SETTINGS is missing: after the user confirms, it opens the system
     * write-settings screen for this package with request code 50, and onActivityResult continues
     * the request. Declining or cancelling clears the pending request.
     */
    private void requestWriteSettingsPermission(int pendingType, int pendingTrackIndex) {
        this.pendingType = pendingType;
        this.pendingTrackIndex = pendingTrackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int buttonId) {
                        switch (buttonId) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1608837544_127c2a08c7.this.pendingType = -1;
                                Shoutcastradio_1608837544_127c2a08c7.this.pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(intent, 50);
                                return;
                            default:
                                Shoutcastradio_1608837544_127c2a08c7.this.pendingType = -1;
                                Shoutcastradio_1608837544_127c2a08c7.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1608837544_127c2a08c7.this.pendingType = -1;
                        Shoutcastradio_1608837544_127c2a08c7.this.pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Looks the time view up on first use and skips it if the layout has none.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Sets the index on the local playlist first so the service receives it with the list. It
     * proceeds only when the adapter has a row at that index and the service is known. The title
     * view is reset so refreshPlayerState reloads the title. If not yet bound it binds, and the
     * connection refreshes the screen.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            trackTitleView = null;
            if (!audioServiceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerState();
        }
    }

    /**
     * Checks in order: storage mounted, a playlist, a valid index, not a live stream, and
     * telephony for ringtones, each failure with its own toast. The work is done by
     * SetRingtoneService, given the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the text even when there is no title view, so it survives in saved state.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Does nothing until the time view has been looked up; otherwise it stops the timer and leaves
     * the text visible.
     */
    private void stopBlinking() {
        if (blinkController != null && timeCurrentView != null) {
            blinkController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Looks the seek bar up on first use, then zeroes it and the time.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Negative indexes, such as a row with no position, are ignored.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        eventName();
        getString(R.string.Shoutcastradio_1608837544_127c2a08c7_activity_title);
    }

    /**
     * A background of -1 leaves the controls bar as it is; the foreground goes to
     * applyThemeColors, where -1 means the theme color.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            controlsColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    /**
     * Class names from the activity_000_classes string array resource.
     */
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
        return getString(R.string.Shoutcastradio_1608837544_127c2a08c7_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return adManager.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Besides the superclass refresh, loads the content ad into contentAdLayout.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The key "LastBad7Html" must match the one read in onCreate. The scroll offset is written
     * only while the dialog shows, so a restore without it reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Only for expandable playlists: a manager status of EXPANDED re-expands, SAVED reloads with a
     * 24-hour limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Pairs with onStop: binds the audio service with PLAYER_TYPE 3 unless bound or pending, binds
     * the cache service, and registers the three local receivers when they are null. The final
     * refresh uses any service object kept from earlier binding.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            // cacheBound takes the bindService result, so a failed bind leaves it false and the
            // next onStart tries again.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Local broadcasts only reach receivers in this process; each receiver is registered once
        // and nulled in onStop.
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
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlayerState();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the first fully visible row on every pause, so refreshList can scroll back to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * The playlist is saved first unless the manager is already saving. The sync task is cancelled
     * because it reads this activity's fields. Then the services are unbound and the receivers
     * unregistered.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (audioServiceBound || bindRequested) {
            unbindService(audioConnection);
            audioServiceBound = false;
            bindRequested = false;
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
        // Ends the once-a-second timer; the cleared views are looked up again later, which also
        // makes refreshPlayerState reload the title.
        if (timeCurrentView != null)
            timeCurrentView.removeCallbacks(progressUpdater);
        trackTitleView = null;
        seekBar = null;
        collapseRefreshAction();
    }

    // Brings the cache state of every playlist item in line with the files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the task reads its playlist, services and helpers from
         * the background thread.
         */
        Shoutcastradio_1608837544_127c2a08c7 activity;

        /**
         * Returns true when any cache entry changed. For every item the cache marks as downloaded:
         * a pinned entry is unpinned when caching is off or its file is gone; an unpinned
         * DOWNLOADED entry is pinned when caching is on and the file exists, otherwise reset to
         * NONE. Example: an unpinned DOWNLOADED item whose file was deleted becomes NONE. Without
         * a service only this step runs.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean isCachingEnabled = CachePreferences.isCacheEnabled();
                boolean isQueueingEnabled = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean isCurrentPlaylist = currentPlaylist.matches(audioService.getPlaylist());
                    // For another playlist, items are compared with AudioItem.empty() instead of
                    // the playing item, and the current-item step below also needs
                    // isCurrentPlaylist.
                    AudioItem audioItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean current = item.isSameAs(audioItem);
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (!(isCachingEnabled && activity.isCachedFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isCachingEnabled && activity.isCachedFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // QUEUED entries start downloading when auto-download is on and
                                // the item is downloadable and not live. A PLAYING or STREAMING
                                // mark on an item that is not playing becomes STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (isQueueingEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !current)) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The playing item gets STREAMING, PLAYING or PAUSED from the service
                            // state; a stopped service leaves its entry unchanged.
                            if (isCurrentPlaylist && current) {
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setItemStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (isCachingEnabled && activity.isCachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isCachingEnabled && activity.isCachedFileExists(cacheItem.fileName)) {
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
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws all rows only if the pass changed something and was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here because onStart, which runs after onCreate, registers the receivers
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608837544_127c2a08c7_activity_title);
        // Fills the music_controls stub with radio_controls; NO_ID lets the inflated view keep the
        // id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View result = stub.inflate();
            if (result == null)
                stub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeId == -1)
            themeId = ThemeHelper.getThemeId(this);
        boolean gettingTrackInfo = false;
        // Restores dialog state, status text and menu flags; a saved in-flight item marks that
        // info was being fetched.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // Auto-play is read only on a fresh launch, so recreation such as rotation does not
        // restart a track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        // If the manager is not already loading, an expandable list is loaded from its file and a
        // fixed one is built at once from the resource arrays and shown. If a load is running, the
        // screen waits for its broadcast, recomputing the flags only on a fresh launch and showing
        // progress while an expansion runs.
        if (!Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837544_127c2a08c7_track_types,
                    R.array.Shoutcastradio_1608837544_127c2a08c7_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours; a pending or open info dialog asks for a max age of 0
                // instead.
                long maxAge = (showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608837544_127c2a08c7/radio_playlist_121";
                expander = expander.addTracks(this, R.array.Shoutcastradio_1608837544_127c2a08c7_track_files,
                        R.array.Shoutcastradio_1608837544_127c2a08c7_track_titles,
                        R.array.Shoutcastradio_1608837544_127c2a08c7_track_descriptions,
                        R.array.Shoutcastradio_1608837544_127c2a08c7_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608837544_127c2a08c7_track_types,
                        R.array.Shoutcastradio_1608837544_127c2a08c7_track_files);
            }
            if (Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.isExpanding(this))
                expandRefreshAction();
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }
        // -1 makes the controls use the toolbar theme color.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info from trackInfoView; dialog 3 is the progress spinner. Cancelling
     * the spinner cancels the task and removes the dialog, so the next showDialog(3) builds a new
     * one and onPrepareDialog starts a new fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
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
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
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

    /**
     * onPrepareDialog runs on every showDialog, so opening dialog 3 starts the fetch here. Live
     * streams use StreamInfoTask unless the uri is known bad, in which case empty info is shown at
     * once. Assets use AssetInfoTask; anything else uses RemoteInfoTask on the uri.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3:
                final AudioItem trackItem = trackInfoItem;
                if (trackItem != null) {
                    if (trackItem.type.isLive()) {
                        if (isNewBadHtml(trackItem.uri)) {
                            trackInfoItem = trackItem;
                            StreamInfoTask.ResultListener streamCallback = new StreamInfoTask.ResultListener() {
                                @Override
                                public void onResult(ShoutcastInfo info) {
                                    showTrackInfo(trackItem, info);
                                }

                                @Override
                                public void onError(String uri, int code) {
                                    // Remembered so the next request for this uri skips the query. The task
                                    // follows an error with onResult(ShoutcastInfo.empty()).
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = trackItem.uri;
                                    }
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(streamCallback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{trackItem.uri});
                            return;
                        }
                        showTrackInfo(trackItem, ShoutcastInfo.empty());
                        return;
                    }
                    trackInfoItem = trackItem;
                    // Clears the in-flight markers, then posts to the main thread to swap the
                    // spinner for dialog 2. An empty or missing title falls back to the item's
                    // title.
                    TrackInfoCallback fnCompleted = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(TrackInfo info) {
                            // A null info (the file could not be read) leaves the item's own title.
                            final String title = (info != null) ? info.title : null;
                            final String album = (info != null) ? info.album : null;
                            final String artist = (info != null) ? info.artist : null;
                            final String year = (info != null) ? info.year : null;
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        trackInfoTitle = (title != null && title.length() > 0) ? title : trackItem.title;
                                        trackInfoAlbum = album;
                                        trackInfoArtist = artist;
                                        trackInfoYear = year;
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
                    // The asset path is folder/uri when the playlist has a folder: folder "music"
                    // and uri "a.mp3" give "music/a.mp3", an empty folder gives "a.mp3". If the
                    // file cannot be opened, the callback gets null, so the dialog shows only the
                    // item's own title and description.
                    if (trackItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(fnCompleted);
                        trackInfoTask = assetTask;
                        try {
                            String assetFileName = trackItem.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            String path = (folder != null && !"".equals(folder)) ? (folder + "/" + assetFileName) : assetFileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        fnCompleted.onTrackInfo(null);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    RemoteInfoTask remoteTask = new RemoteInfoTask(fnCompleted);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{trackItem.uri});
                    return;
                }
                // No item to fetch: the spinner is removed on the next main-thread turn.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
            // Fills each section; an empty value hides its heading, divider and text. An empty
            // title shows track_has_no_title.
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text = null;
                    View heading = null;
                    View line = null;
                    text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        String title = trackInfoTitle;
                        if (title == null || title.length() <= 0)
                            title = getString(R.string.track_has_no_title);
                        text.setText(title);
                        text = null;
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // The scroll is restored only when a description exists, posted so it
                            // runs after the dialog's layout.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share is pinned to the action bar or removed. The refresh item is kept only for expandable
     * lists, and an expansion that started before the menu existed shows its progress now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                expandRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Items not marked handled, including the two shuffle items, also go to the superclass. Repeat
     * items need a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                eventName();
                getString(R.string.Shoutcastradio_1608837544_127c2a08c7_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                // The service's now-playing text is used unless it is empty or no_track, with the
                // uri appended for remote items. Otherwise the local current track is described,
                // and the app name is the last fallback.
                String whatAreWeListeningTo = "";
                if (audioService != null && audioService.hasTrack()) {
                    String when = audioService.getNowPlayingText();
                    if (when != null && when.length() > 0 && !when.equals(getString(R.string.no_track))) {
                        whatAreWeListeningTo = getString(R.string.listening_to, when);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.isRemote()) {
                        if (whatAreWeListeningTo.length() > 0)
                            whatAreWeListeningTo += " ";
                        whatAreWeListeningTo += current.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    whatAreWeListeningTo = describeTrack(playlist.getCurrentItem());
                }
                if (whatAreWeListeningTo.length() == 0) {
                    whatAreWeListeningTo = getString(R.string.listening_to,
                            ThemeHelper.getAppName(this, this.themeId));
                }
                Intent sharing_intent = new Intent(Intent.ACTION_SEND);
                sharing_intent.setType("text/plain");
                sharing_intent.putExtra(Intent.EXTRA_TEXT, whatAreWeListeningTo);
                startActivity(sharing_intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
        }
        handled = handled || super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Code 50 comes back from the write-settings screen; the result code says nothing, so the
     * permission is checked again. If granted, the storage permission step follows; if not, the
     * request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingType, pendingTrackIndex);
                }
            } else {
                pendingType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops any info task and the blinking before the superclass tears down the views.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        stopBlinking();
        super.onDestroy();
    }

    /**
     * Play hands the service this playlist and the current index, or 0 without a playlist. Prev
     * and next move the service when it holds this playlist; otherwise they move only the local
     * index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    eventName();
                    getString(R.string.Shoutcastradio_1608837544_127c2a08c7_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles from the mode getPlaylistMode reports. Repeat cycles OFF,
                // ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast each time.
                boolean shuffle = (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL);
                setPlaylistMode((shuffle ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL),
                        shuffle ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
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
    }

    /**
     * The item id is the track index and the group picks the action; id -1 goes to the superclass.
     * Group 6 stores the item and opens dialog 3, which starts the info fetch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null) {
                    trackInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        // Groups 1 to 3 set a sound: with write-settings access they go to the storage step,
        // otherwise to the settings screen first.
        switch (groupId) {
            case 1:
                if (canSetRingtone) {
                    if (canWriteSettings())
                        requestRingtonePermission(1, id);
                    else
                        requestWriteSettingsPermission(1, id);
                }
                break;
            case 2:
                if (canSetNotification) {
                    if (canWriteSettings())
                        requestRingtonePermission(2, id);
                    else
                        requestWriteSettingsPermission(2, id);
                }
                break;
            case 3:
                if (canSetAlarm) {
                    if (canWriteSettings())
                        requestRingtonePermission(3, id);
                    else
                        requestWriteSettingsPermission(3, id);
                }
                break;
            case 4:
                if (canShareTrack) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String description = describeTrack(audioItem);
                            String shareText = description.length() == 0
                                    ? getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId))
                                    : description;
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
            // Download, then play: builds a PendingIntent that plays this index on AudioService,
            // with the playlist id and a nested PendingIntent that reloads the playlist file. The
            // two RequestCodes.next() codes keep the PendingIntents apart. The bound cache service
            // queues it; without one a DOWNLOAD intent is sent.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        int autoplayRequestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String description = audioItem.title;
                        Intent autoplayIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                null, this, AudioService.class);
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", id);
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (playlist != null)
                            autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.getActionPrefix());
                        if (description != null && !description.isEmpty())
                            autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", description);
                        Intent loadIntent = Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1608837544_127c2a08c7_playlist.json");
                        autoplayIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplay = PendingIntent.getService(this, autoplayRequestCode, autoplayIntent, 0);
                        if (autoplay != null) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, autoplay);
                            } else {
                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplay);
                                startService(downloadIntent);
                            }
                            eventName();
                            getString(R.string.Shoutcastradio_1608837544_127c2a08c7_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, through the bound cache service or a DOWNLOAD intent; live and
            // non-downloadable items are skipped.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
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
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(id);
                eventName();
                getString(R.string.Shoutcastradio_1608837544_127c2a08c7_activity_title);
                break;
            // Pause (16) and stop (17) act only when this track is the current one in the
            // service's matching playlist.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Clears saved progress: for the playing track the service position is reset too;
            // other tracks are reset only through the cache service. Rows redraw when something
            // was reset.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean removed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(id), 0);
                        }
                        removed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(id), 0);
                        removed = true;
                    }
                    if (removed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, through the bound service or a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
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
     * Uses the group ids onContextItemSelected handles; the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && isPhoneCapable()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShareTrack) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hands the manager an expander carrying name, modes and owner, with no tracks; the intent
     * carries the resource ids of the four arrays, the file name and a save-after flag. Uses the
     * application context; the PLAYLIST_EXPANDED or ERROR broadcast later ends the progress.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608837544_127c2a08c7/radio_playlist_121";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608837544_127c2a08c7_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608837544_127c2a08c7_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608837544_127c2a08c7_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608837544_127c2a08c7_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608837544_127c2a08c7_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        expandRefreshAction();
    }

    /**
     * Creates the adapter once, then only swaps its playlist; restores the scroll and starts a
     * cache sync. Auto-play follows the same rules as the service connection. Without a requested
     * track and with autoPlayFirst false it returns early.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this,
                    this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608837544_127c2a08c7));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreScrollPosition();
        syncCache();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    return;
                }
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheTask != null) {
            // Only the newest pass may update rows; cancel(true) interrupts, and the loops stop at
            // isCancelled.
            cacheTask.cancel(true);
        }
        cacheTask = new CacheSyncTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    /**
     * Holds PLAYLIST_MODE and REPEAT_MODE; the scroll position lives in getPreferences instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity",
                MODE_PRIVATE);
    }

    /**
     * Precedence: this playlist, then the service, then SEQUENTIAL. The stored PLAYLIST_MODE is
     * not read here.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Scrolls to the row stored by saveScrollPosition, or 0 if none.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * -1 means no row is fully visible and is stored as 0. The playback state name and current
     * index are stored beside it when a playlist exists.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playbackState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds a matching playlist, whatever its playback state.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Below API 23 the permission is granted at install, so only newer systems need the check.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWriteSettings = Settings.System.canWrite(this);
        return canWriteSettings;
    }

    /**
     * A missing telephony manager is treated as phone-capable.
     */
    private boolean isPhoneCapable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Without the menu item yet, startProgressWhenReady makes onCreateOptionsMenu expand it later.
     */
    private void expandRefreshAction() {
        boolean handled = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            handled = true;
        }
        startProgressWhenReady = !handled;
    }

    /**
     * Always clears the deferred start, so a new menu does not show stale progress.
     */
    private void collapseRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Only the three RingtoneManager types have names; any other throws IllegalArgumentException.
     */
    private String soundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return getString(resId);
    }

    private static String eventName() {
        return ("Radio").toLowerCase() + "_event";
    }

    /**
     * Registered for the ringtone service's result and error broadcasts; neither changes state
     * here.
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
     * LOADED and EXPANDED install the manager's playlist with repeat OFF and the current shuffle
     * mode. same is read before the swap, so it compares the service's list with the old one. Only
     * the LOADED path saves the list back; the expand request already asked to save. NOT_LOADED
     * starts an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean same = (audioService != null) &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist pl = Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromAudio(playlist);
                    refreshList();
                    savePlaylist();
                    if (same) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlayerState();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean same = (audioService != null) &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist pl = Shoutcastradio_1608837544_127c2a08c7_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromAudio(playlist);
                    refreshList();
                    if (same) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                collapseRefreshAction();
                return;
            }
            // For ERROR the STATUS extra must name a PlaylistStatus constant, since valueOf throws
            // otherwise; ERROR_EXPANDING ends the refresh progress.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837544_127c2a08c7.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
        }
    }

    /**
     * Every broadcast is ignored unless the service holds this playlist. After each state change
     * all rows redraw.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist())
                return;
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // The STATE extra must name an AudioService.PlaybackState constant; valueOf throws on null
                // or an unknown name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    // A stop blanks the title unless it already shows no_track.
                    case Stopped:
                        resetProgress();
                        setPlayPauseVisibility(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlayerState();
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayPauseVisibility(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            // SEEK_POSITION defaults to 0, so an intent without it shows "0:00".
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int newPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);
                    setTimeText(TimeFormatter.format(newPosition));
                    return;
                }
                int newPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(newPosition));
                return;
            }
            // Empty text becomes no_track; on a stopped service, new text is blanked while the
            // title is not no_track.
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String whatsPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                if (whatsPlaying != null && whatsPlaying.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        whatsPlaying = "";
                    }
                } else {
                    whatsPlaying = getString(R.string.no_track);
                }
                setTrackTitle(whatsPlaying);
                return;
            }
            // An ERROR broadcast shows its message in the title line; a missing message leaves the
            // title as it is.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
}
