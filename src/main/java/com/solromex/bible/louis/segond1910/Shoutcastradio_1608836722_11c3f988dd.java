/*
 * Runs a radio playlist screen: a RecyclerView of tracks with play, pause, stop, previous and next
 * controls, bound in onStart to AudioService for playback and to AudioCacheService for downloads,
 * with local broadcast receivers that onStop unregisters again. The playlist is built straight
 * from resource arrays, or is loaded and expanded by the playlist manager service, whose
 * broadcasts replace the playlist field, hand the play position to the audio service and redraw
 * the list. Row context menus set ringtones (after a write-settings step and a storage-permission
 * step), share, download, play and open a track-info dialog filled by background tasks. The
 * dialog's text, scroll offset and pending fetch live in fields that are written to the instance
 * bundle, so the dialog is rebuilt after recreation. A CacheSyncTask reconciles each row's cache
 * state with the cached files and the player.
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
 * Acts as the click listener for the control buttons and as the adapter's track-click and
 * context-menu listener, so each row's tap and long-press call back into this activity with the
 * row position.
 */
public class Shoutcastradio_1608836722_11c3f988dd
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener,
        PlaylistAdapter.TrackMenuListener {
    private static boolean enabled = true;
    /**
     * One checker is shared by every instance of the screen; checkAccess asks it with the key
     * "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * Dialog ids for the legacy showDialog/removeDialog API. The progress dialog (3) is shown
     * while information is fetched, and the result then opens the information dialog (2).
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Holds the accent colour given to applyColors, which paints the controls bar with it.
     */
    private int backgroundColor;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing so
     * onSaveInstanceState can store it. AudioServiceReceiver compares it with the no_track string.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean audioCacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one sync runs at a time, because syncCache cancels the previous task before it
     * starts a new one.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated once by onCreateDialog for the information dialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll view's offset.
     */
    private View trackInfoView;
    /**
     * This and the following trackInfo strings are the dialog's content. showTrackInfo or the tag
     * callback writes them, onPrepareDialog reads them, and the bundle keeps them so a recreated
     * activity can show the same dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched. It is non-null while the progress dialog waits,
     * and it is saved as a parcelable so that onPrepareDialog can start the fetch again after
     * recreation.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Holds the uri of the last live stream whose status fetch failed with code -1 or -3. When the
     * same uri is chosen again, onPrepareDialog skips the network and shows the dialog without
     * stream details.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources can be expanded by the playlist manager. It decides whether
     * onCreate loads or builds the list, whether onRestart reloads it, and whether onStop saves
     * it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or list refresh plays track 0 if the service is idle;
     * it is cleared once acted on.
     */
    private boolean startPlayOnConnect;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * refreshItem exists only after onCreateOptionsMenu keeps the refresh entry. refreshAnimating
     * records a refresh animation requested before that happened, so the menu can replay it.
     * needRefreshAction decides whether the entry is kept at all.
     */
    private MenuItem refreshItem;
    private boolean refreshAnimating;
    private boolean needRefreshAction;
    /**
     * True while the information dialog should be visible. The dialog's OK button and cancel
     * listener clear it, and showTrackInfo and the tag callback set it.
     */
    boolean trackInfoShowing;
    /**
     * The list this screen shows. When it matches the service's list, the connection code replaces
     * it with the service's own instance, so both then share one current index and playback state.
     */
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not resolved yet; onCreate fills it from ThemeHelper, and the share fallback uses
     * it to look up the app name.
     */
    int themeResId = -1;
    /**
     * The repeat and shuffle keys live in the shared audio preferences file. The list-position,
     * state and track keys below live in this activity's own getPreferences file.
     */
    private final static String REPEAT_MODE_PREF = "REPEAT_MODE";
    private final static String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private final static String PLAYLIST_POSITION_PREF = "listIndex";
    private final static String PLAYLIST_STATE_PREF = "playerState";
    private final static String PLAYLIST_TRACK_PREF = "currentTrack";
    /**
     * These keys name the entries onSaveInstanceState writes and onCreate reads back, so renaming
     * one drops that value on the next recreation.
     */
    private final static String SHOWING_TRACK_INFO_STATE = "ShowingTrackInfo";
    private final static String LAST_BAD_HTML_STATE = "LastBad7Html";
    private final static String TRACK_INFO_TITLE_STATE = "TrackInfoTitle";
    private final static String TRACK_INFO_ARTIST_STATE = "TrackInfoArtist";
    private final static String TRACK_INFO_ALBUM_STATE = "TrackInfoAlbum";
    private final static String TRACK_INFO_YEAR_STATE = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST_STATE = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION_STATE = "TrackInfoDescription";
    private final static String TRACK_INFO_SCROLL_STATE = "TrackInfoScrollY";
    private final static String GETTING_TRACK_INFO_STATE = "GettingTrackInfo";
    private final static String STATUS_TEXT_STATE = "StatusText";
    private final static String NEEDS_REFRESH_STATE = "NeedRefreshAction";
    private final static String START_PROGRESS_STATE = "StartProgressWhenActionReady";
    private final static String IS_EXPANDABLE_STATE = "PlaylistIsExpandable";
    /**
     * Codes 1 to 3 serve both as runtime permission request codes and as the value of
     * pendingPermissionRequest. Code 50 marks the return from the system write-settings screen.
     */
    private final static int MY_PERMISSIONS_REQUEST_SET_RINGTONE = 1;
    private final static int MY_PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND = 2;
    private final static int MY_PERMISSIONS_REQUEST_SET_ALARM_SOUND = 3;
    private final static int REQUEST_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * Context-menu group ids pick the action, while the item id carries the playlist position. For
     * example, group 4 with id 7 shares the eighth track.
     */
    private final static int setRingtoneContextMenuGroupId = 1;
    private final static int setNotificationSoundContextMenuGroupId = 2;
    private final static int setAlarmSoundContextMenuGroupId = 3;
    private final static int shareContextMenuGroupId = 4;
    private final static int trackInfoContextMenuGroupId = 6;
    private final static int playNowContextMenuGroupId = 11;
    private final static int downloadContextMenuGroupId = 12;
    private final static int cancelDownloadContextMenuGroupId = 13;
    private final static int playContextMenuGroupId = 14;
    private final static int playAlternateContextMenuGroupId = 15;
    private final static int pauseContextMenuGroupId = 16;
    private final static int stopContextMenuGroupId = 17;
    private final static int resetProgressContextMenuGroupId = 18;
    private final static int removeFromCacheContextMenuGroupId = 19;
    /**
     * Hold the permission step and the track position while a dialog, a permission request or the
     * settings screen is in flight. -1 means nothing is pending, and every branch that ends the
     * flow resets both.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Starting colours that applyThemeColor replaces from the toolbar theme or from the colour
     * passed in.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBinding is true from the bindService call until onStop. onStart checks both flags so
     * it does not bind twice, and onStop unbinds when either is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * While a flag is false, the matching context-menu entry is not added and its handler in
     * onContextItemSelected does nothing.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    private boolean showShareAction = true;
    /**
     * Flips on each blink tick, so the time view alternates between visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created by the activity on the main thread, so tasks posted to it from background callbacks
     * touch dialogs and views on the UI thread.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;
    /**
     * The track index from the launching intent's AutoPlayTrack extra, read only on a fresh start;
     * -1 means none. The service connection or refreshPlaylistView consumes it, whichever has both
     * a playlist and a service first.
     */
    private int autoPlayTrack = -1;
    /**
     * On connect it stores the service and redraws the controls, resumes blinking if this list is
     * paused, then reconciles the two playlists before acting on any requested auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The binder's reference can yield null, which is why the code after this checks
            // audioService before each use.
            audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
            serviceBound = true;

            updatePlaybackViews();

            // A paused player survives recreation of the activity, so the blinking time display is
            // restarted to show the paused state again.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no tracks takes this screen's list. A service whose list matches
                // ours keeps its own instance, and the activity and adapter adopt it, so the
                // current index and state stay in one object.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = ((PlaylistAdapter) recyclerView.getAdapter());
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Example: launched with AutoPlayTrack 2, track 2 plays when the service is
                // stopped, or when it is paused on a different list; if it is already playing,
                // nothing changes. The early return keeps startPlayOnConnect from also playing
                // track 0.
                if (autoPlayTrack >= 0) {
                    boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPlayOnConnect = false;
                    return;
                }

                // Reached only without an auto-play request; playTrack(0) starts from the first
                // row.
                if (startPlayOnConnect) {
                    playTrack(0);
                    startPlayOnConnect = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * On connect it switches the cache service to the shared cache file and merges this screen's
     * older cache file into it, then reconciles the list with the cache.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
            audioCacheBound = true;

            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608836722_11c3f988dd_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            // The session belongs to the bound service, so it is dropped when the connection is
            // lost.
            cacheSession = null;
        }
    };
    /**
     * Each tick swaps the time view between visible and invisible. It runs while playback is
     * paused, and stopBlinking leaves the view visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Shows the service's position once a second. It reposts itself only while the service is
     * playing, so it ends after a pause or stop without being removed. A position of -1 means
     * there is none, and 0:00 is shown.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {

                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String timeString = TimeFormatter.format(position);
                        setTimeText(timeString);
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The seek bar is used as the posting view when one is known; otherwise
                        // the time view is, and onStop removes the callback from the time view.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {

                    int position = audioService.getPosition();
                    if (position != -1) {
                        String timeString = TimeFormatter.format(position);
                        setTimeText(timeString);
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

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
        return getString(R.string.Shoutcastradio_1608836722_11c3f988dd_activity_title);
    }

    /**
     * The shared checker is asked with the key "none"; the base activity decides what a refusal
     * does.
     */
    @Override
    protected final boolean checkAccess() {

        return accessChecker.isAllowed(this, "none");

    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));
    }

    /**
     * Redraws the time and the play/pause buttons only while the service is playing this screen's
     * list. The title is re-read only when trackTitleView is null, which playTrack and onStop
     * arrange, and the one-second updater is restarted when playing.
     */
    private void updatePlaybackViews() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                String timeText = (position != -1) ? TimeFormatter.format(position) : "0:00";
                setTimeText(timeText);
                if (audioService.isPlaying() && currentTimeView != null) {
                    // The callback is removed before it is posted again, so repeated calls keep a
                    // single pending update instead of stacking several timers.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            setControlsPlaying(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the manager's static setter before the SAVE intent
     * starts the service, so the service finds it when it handles the request.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836722_11c3f988dd_playlist.json");
        Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the manager with a LOAD action, the JSON file name and a maximum age in milliseconds.
     * PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts that
     * answer it.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836722_11c3f988dd_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Builds the share text as title, then album, artist and year in brackets, then the uri for
     * remote items. Examples: title Song, album A, year 1999 gives "Song (A, 1999)"; title Song
     * with artist B gives "Song (B)". With no title, only the uri is used. An empty result stays
     * empty, so callers can fall back to the app name.
     */
    private String buildTrackDescription(AudioItem item) {
        String trackInfo = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                boolean hasAlbumInfo = album != null && album.length() > 0;
                String artist = item.artist;
                boolean hasArtistInfo = artist != null && artist.length() > 0;
                String year = item.year;
                boolean hasYearInfo = year != null && year.length() > 0;
                if (hasAlbumInfo || hasArtistInfo || hasYearInfo) {
                    trackInfo = title + " (";
                    if (hasAlbumInfo) {
                        trackInfo += album;
                        if (hasArtistInfo) {
                            trackInfo += ", " + artist;
                        }
                        if (hasYearInfo) {
                            trackInfo += ", " + year;
                        }
                    } else if (hasArtistInfo) {
                        trackInfo += artist;
                        if (hasYearInfo) {
                            trackInfo += ", " + year;
                        }
                    } else {
                        if (hasYearInfo) {
                            trackInfo += year;
                        }
                    }
                    trackInfo += ")";
                } else {
                    trackInfo = title;
                }
                if (item.isRemote()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.uri;
                }
            } else {
                String source = item.uri;
                if (source != null && source.length() > 0) {
                    trackInfo = item.uri;
                }
            }
        }
        // The listening_to string wraps the text only when there is any, so an item with neither
        // title nor uri yields an empty string.
        return trackInfo.length() > 0 ? getString(R.string.listening_to, trackInfo) : "";
    }

    /**
     * Clears the task and pending item at once, then posts the dialog work to the handler, because
     * the stream-info callback may arrive off the UI thread. Artist, album and year are blanked so
     * onPrepareDialog hides those rows for live streams.
     */
    private void showTrackInfo(final AudioItem item,
                               final ShoutcastInfo info) {

        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutcastInfo;
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // The empty marker instance comes back after an error or when the fetch was
                    // skipped, and it produces no status text. Otherwise a non-empty song title is
                    // appended below the item title after two line separators.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String sep = System.getProperty("line.separator");
                        trackInfoTitle = (info.getSongTitle().length() > 0) ?
                                (item.title + sep + sep + info.getSongTitle()) :
                                item.title;
                        // A non-zero status picks the online text. The listener, peak, maximum and
                        // bitrate lines follow, one per line separator.
                        shoutcastInfo = getString(info.status != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline) + sep +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + sep +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + sep +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + sep +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        shoutcastInfo = "";
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastInfo;

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;

                    trackInfoShowing = true;

                    showDialog(DIALOG_TRACK_INFO);

                    differsFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the mode on this screen's list and on the service's list (often the same object), then
     * stores the mode name so later sessions start with it. A null or empty message shows no
     * toast, as with the options-menu entries.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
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
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service is told through setRepeatMode, and the local list's field is set directly. The
     * name is stored under REPEAT_MODE_PREF.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument. Back
     * or a tap outside the dialog goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Play and pause share one spot, with exactly one visible. The flag is masked by
     * isPlayingCurrentPlaylist, so when another list is playing this screen still offers play.
     */
    private void setControlsPlaying(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingCurrentPlaylist();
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

    /**
     * A null uri counts as not differing, which sends the caller down the no-fetch path.
     */
    private boolean differsFromLastBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Records the pending step, then takes one of three paths: a rationale dialog before asking, a
     * direct request, or, when permission is already held, the action itself. In the first two,
     * onRequestPermissionsResult finishes the work using the stored track.
     */
    private void requestStoragePermission(int requestCode, int menuItemId) {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = menuItemId;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608836722_11c3f988dd.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Shoutcastradio_1608836722_11c3f988dd.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Permission is already held, so the ringtone type is chosen from the request code and
            // the pending fields are cleared.
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_SET_RINGTONE:
                    setRingtone(menuItemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MY_PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND:
                    setRingtone(menuItemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MY_PERMISSIONS_REQUEST_SET_ALARM_SOUND:
                    setRingtone(menuItemId, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Asks before opening the system screen that lets this package change system settings. The
     * return comes to onActivityResult with REQUEST_WRITE_SETTINGS_PERMISSION, which then
     * continues with the storage step.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int menuItemId) {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = menuItemId;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the settings screen, the permission is read again. If it was granted
        // and a step is still pending, the flow goes on to the storage permission; otherwise the
        // pending step is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
                    requestStoragePermission(pendingPermissionRequest, pendingPermissionTrack);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The stored track and the request code choose what to set. A denial, an empty result or an
     * unknown code sets nothing. The pending fields are cleared in every case, including codes
     * passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SET_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_SET_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * One Toast is reused, so a quick series of messages replaces the text on screen instead of
     * queueing several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * A themeColor of -1 takes the primary colour from the toolbar theme, and if the theme has no
     * toolbar attribute the previous primaryColor stays. The accent is derived from the primary
     * the same way. Play, pause, stop, the title and the time are tinted with the primary colour.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
                primaryColor = themeColor;
            }
        } else {
            primaryColor = themeColor;
        }

        secondaryColor = primaryColor;

        int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeId), primaryColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackText = (TextView) findViewById(R.id.track_title);
        if (trackText != null) {
            trackText.setTextColor(primaryColor);
        }

        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(primaryColor);
        }

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Looks the view up only once; after onStop clears other cached views this one stays cached.
     */
    private void setTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * statusText is recorded before the view lookup, so the text survives in the bundle even when
     * the layout has no title view.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Acts only when the time view is known, and leaves it visible so a stop in the middle of a
     * blink does not hide the time.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the list's current index, then needs both the adapter's item and a connected service;
     * otherwise only the index changes. recyclerView must already be set, which onCreate does.
     * Clearing trackTitleView makes updatePlaybackViews read the new title, and if the service is
     * unbound, binding makes the connection callback redraw.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = ((PlaylistAdapter) recyclerView.getAdapter());
        AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackViews();
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks run in this order: mounted external storage, a playlist, a valid position, a non-live
     * item, and for the ringtone type a phone service. Only then does SetRingtoneService get the
     * item, the playlist folder and the type; each failure shows its own toast.
     */
    private void setRingtone(int menuItemId, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(menuItemId)) {
                    item = playlist.getItem(menuItemId);
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Negative positions are ignored; any other index is handed to playTrack.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getString(R.string.Shoutcastradio_1608836722_11c3f988dd_activity_title);
    }

    /**
     * Each entry uses the row position as its item id, so onContextItemSelected can find the track
     * again. Invalid positions add nothing, and the ringtone entry also needs a phone service.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(trackInfoContextMenuGroupId, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && hasPhoneService()) {
                menu.add(setRingtoneContextMenuGroupId, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (canSetNotificationSound) {
                menu.add(setNotificationSoundContextMenuGroupId, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound) {
                menu.add(setAlarmSoundContextMenuGroupId, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(shareContextMenuGroupId, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Play starts the list's current index, or 0 without a list. Previous and next go through the
     * service when it is playing this list; otherwise they only move the local index and redraw
     * the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {

                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Sending the index explicitly lets the service start at the highlighted row
                    // even if its own list pointed elsewhere.
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608836722_11c3f988dd_activity_title);
                }
            } else if (id == R.id.pause) {

                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {

                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {

                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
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

                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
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
                // Toggles between sequential and shuffle; any mode other than SEQUENTIAL counts as
                // on, so the next tap turns shuffle off.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
                // mode is treated as OFF, so the first tap asks for ONE_TRACK.
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * An item id of -1 carries no track and goes to super. The track-information group only
     * records the item and shows the progress dialog, whose onPrepareDialog starts the fetch. The
     * other groups are dispatched below, and any handled item returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id != -1) {
            int groupId = item.getGroupId();
            if (groupId != trackInfoContextMenuGroupId) {
                Intent intent = null;
                boolean updateVisibleViews = false;
                switch (groupId) {
                    case setRingtoneContextMenuGroupId:
                        // Ringtone, notification and alarm sounds all need the write-settings step
                        // first when it is missing, then the storage permission, carrying the row
                        // position through both.
                        if (canSetRingtone) {
                            if (canWriteSettings()) {
                                requestStoragePermission(MY_PERMISSIONS_REQUEST_SET_RINGTONE, id);
                            } else {
                                requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_SET_RINGTONE, id);
                            }
                        }
                        break;
                    case setNotificationSoundContextMenuGroupId:
                        if (canSetNotificationSound) {
                            if (canWriteSettings()) {
                                requestStoragePermission(MY_PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND, id);
                            } else {
                                requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND, id);
                            }
                        }
                        break;
                    case setAlarmSoundContextMenuGroupId:
                        if (canSetAlarmSound) {
                            if (canWriteSettings()) {
                                requestStoragePermission(MY_PERMISSIONS_REQUEST_SET_ALARM_SOUND, id);
                            } else {
                                requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_SET_ALARM_SOUND, id);
                            }
                        }
                        break;
                    // Shares the row's description as plain text with ACTION_SEND. An empty
                    // description falls back to listening_to with the app name.
                    case shareContextMenuGroupId:
                        if (canShare) {
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(id);
                                if (audioItem != null) {
                                    String trackInfo = buildTrackDescription(audioItem);

                                    if (trackInfo.length() == 0) {
                                        trackInfo = getString(R.string.listening_to,
                                                ThemeHelper.getAppName(this, themeResId));
                                    }
                                    intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(android.content.Intent.EXTRA_TEXT, trackInfo);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    case playNowContextMenuGroupId:
                        // Downloads the track into the cache and starts playback once it is ready
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(id);
                            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                                // A fresh request code keeps this PendingIntent from matching an
                                // earlier one with the same action, which with flags 0 would
                                // otherwise give back the earlier token and its old extras.
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = playlist;
                                String title = selectedItem.title;

                                Intent serviceIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                        null, this, AudioService.class);
                                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", id);
                                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                                // currentPlaylist is a copy of playlist, which was already checked for
                                // null above.
                                if (currentPlaylist != null) {
                                    serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }
                                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                                }
                                // A second PendingIntent wraps the manager's load intent under
                                // another fresh code, so the play request can carry a way to
                                // reload this playlist file.
                                Intent loadIntent = Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608836722_11c3f988dd_playlist.json");
                                serviceIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                                PendingIntent onDownloadIntent = PendingIntent.getService(this,
                                        requestCode, serviceIntent, 0);
                                if (onDownloadIntent != null) {

                                    // A bound cache service queues the download directly with the
                                    // autoplay PendingIntent. Otherwise a DOWNLOAD intent with
                                    // AUTOPLAY set starts the cache service and carries the same
                                    // PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.enqueueDownload(selectedItem.uri, false,
                                                true, onDownloadIntent);
                                    } else {
                                        intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI",
                                                selectedItem.uri);
                                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
                                                onDownloadIntent);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getString(R.string.Shoutcastradio_1608836722_11c3f988dd_activity_title);
                                } else {

                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Same download path without autoplay, for downloadable non-live items only.
                    case downloadContextMenuGroupId:
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(id);
                            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {

                                if (audioCacheService == null) {

                                    intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI",
                                            selectedItem.uri);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                    startService(intent);
                                } else {

                                    audioCacheService.download(selectedItem.uri);
                                }
                            }
                        }
                        break;
                    // Cancelling needs the bound cache service; with it unbound the request is
                    // dropped.
                    case cancelDownloadContextMenuGroupId:
                        if (playlist != null && audioCacheService != null) {
                            AudioItem selectedItem = playlist.getItem(id);
                            if (selectedItem != null) {
                                audioCacheService.cancelDownload(selectedItem.uri);
                            }
                        }
                        break;
                    case playContextMenuGroupId:
                    case playAlternateContextMenuGroupId:
                        playTrack(id);
                        getEventName();
                        getString(R.string.Shoutcastradio_1608836722_11c3f988dd_activity_title);
                        break;
                    // Pause and stop act only on the track the service is on in this same list; on
                    // any other row they do nothing.
                    case pauseContextMenuGroupId:
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                        break;
                    case stopContextMenuGroupId:
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                        break;
                    // On the service's current track the player position is reset as well as the
                    // cache progress. On other rows only the cache progress is zeroed, and only
                    // when the cache service is bound. The rows are redrawn only if something
                    // changed.
                    case resetProgressContextMenuGroupId:
                        if (audioService != null && playlist != null) {
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(id), 0);
                                }
                                updateVisibleViews = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                                updateVisibleViews = true;
                            }
                            if (updateVisibleViews) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case removeFromCacheContextMenuGroupId:
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(id);
                            if (selectedItem != null) {

                                // Without a bound cache service the delete is sent as a DELETE
                                // intent that starts the service; with one, the cached file is
                                // deleted directly.
                                if (audioCacheService == null) {

                                    intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI",
                                            selectedItem.uri);
                                    startService(intent);
                                } else {

                                    audioCacheService.deleteCachedFile(selectedItem.uri);
                                }
                            }
                        }
                        break;
                    default:

                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null) {
                    pendingTrackInfoItem = audioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int nameResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(nameResId);
    }

    private static String getEventName() {
        // Gives "radio_event".
        String name = "Radio".toLowerCase() + "_event";
        return name;
    }

    /**
     * Hands an empty expander playlist to the manager as the current one, passes the resource ids
     * of the file, title, description and type arrays, and asks for a save after expanding. The
     * refresh animation runs until the PLAYLIST_EXPANDED or ERROR broadcast stops it.
     */
    private void startPlaylistExpansion() {

        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608836722_11c3f988dd/radio_playlist_105";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608836722_11c3f988dd_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608836722_11c3f988dd_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608836722_11c3f988dd_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608836722_11c3f988dd_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608836722_11c3f988dd_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and swaps its playlist afterwards, then restores the
     * scroll position and syncs the cache. Auto-play is decided here only when the service is
     * already connected; otherwise the connection callback decides.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {

            recyclerView.setAdapter(new PlaylistAdapter(this, this
                    , this, playlist, R.layout.audio_list_row_shoutcastradio_1608836722_11c3f988dd));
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
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                // Plays only when the service is stopped, or paused on a different list, so a
                // user's ongoing playback is not interrupted.
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (startPlayOnConnect) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            startPlayOnConnect = false;
        }
    }

    // Moves the service's play position and state over to a newly loaded playlist
    private void transferState(Playlist newPlaylist) {
        // Both callers assign the playlist field first, so this compares the service's list with
        // the new list itself. Example: the service is on item X, its index no longer points at X,
        // and the new list holds X at 6, so index 6 is found by identity, or failing that by uri.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // This runs before the isEqualTo/matches checks that follow.
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        // A service list that neither equals nor matches the new one belongs to
                        // another screen, so it is left untouched.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the state lets the rows show playing or paused on the right track before
                // the next state broadcast.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * A private preferences file with a fixed name, shared by the audio screens for repeat and
     * shuffle modes.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Takes the mode from this screen's list first, then from the service, and falls back to
     * SEQUENTIAL.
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

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // cancel(true) may interrupt the running task, and the loop checks isCancelled for
            // each item, so an old sync stops soon after a newer one starts.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The activity must be set before execute, because doInBackground reads its playlist and
        // services through it.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Scrolls back to the first fully visible row that saveListPosition stored, or to row 0 when
     * nothing was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(PLAYLIST_POSITION_PREF, 0);

            if (layoutManager != null) {

                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {

            // -1 means no row is fully visible, for example when a single row is taller than the
            // list. That case is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(PLAYLIST_POSITION_PREF, index);

                    // The playback state name and the current index are stored too, under the
                    // activity's own preferences.
                    if (playlist != null) {
                        editor.putString(PLAYLIST_STATE_PREF, playlist.playbackState.name());
                        editor.putInt(PLAYLIST_TRACK_PREF, playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is connected and its list matches this screen's. Controls,
     * broadcasts and blinking use it to ignore playback from other lists.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before API 23 apps need no special grant to write system settings, so the check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.System.canWrite(Shoutcastradio_1608836722_11c3f988dd.this);
    }

    /**
     * A device with no telephony manager is treated as having a phone; only PHONE_TYPE_NONE makes
     * this false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager =
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Without a menu item yet, the request is remembered, and onCreateOptionsMenu replays it once
     * the refresh entry exists.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshAnimating = false;
        } else {
            refreshAnimating = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshAnimating = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    /**
     * Share is always shown as an action when enabled. The refresh entry is kept only for
     * expandable playlists, and an animation requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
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
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemClickHandled = false;

        int id = item.getItemId();
        switch (id) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    itemClickHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    itemClickHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    itemClickHandled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                itemClickHandled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                itemClickHandled = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemClickHandled = true;
                break;
            case R.id.share: {
                String trackInfo = "";
                // With a track in the service, the share text is its now-playing text, unless that
                // text is the no_track placeholder, followed by the uri for remote items. Without
                // a track it is the list's current item description, and an empty result falls
                // back to the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        trackInfo = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (trackInfo.length() > 0) {
                            trackInfo += " ";
                        }
                        trackInfo += audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        trackInfo = buildTrackDescription(playlist.getCurrentItem());
                    }
                }

                if (trackInfo.length() == 0) {
                    trackInfo = getString(R.string.listening_to,
                            ThemeHelper.getAppName(Shoutcastradio_1608836722_11c3f988dd.this, themeResId));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, trackInfo);
                startActivity(intent);
                itemClickHandled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so refreshPlaylistView returns to the same
                // rows after the list is expanded again.
                saveListPosition();
                startPlaylistExpansion();
                getEventName();
                getString(R.string.Shoutcastradio_1608836722_11c3f988dd_activity_title);
                itemClickHandled = true;
                break;
            }
            case R.id.stop:

                if (audioService != null) {
                    Intent svcIntent = new Intent(audioService.getStopAction(), null,
                            Shoutcastradio_1608836722_11c3f988dd.this, audioService.getClass());
                    startService(svcIntent);
                }
                itemClickHandled = true;
                break;
        }
        return itemClickHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608836722_11c3f988dd_activity_title);

        // Inflates the radio controls into the stub before the buttons are looked up below, so the
        // play, pause and stop lookups find the inflated views.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View controls = viewStub.inflate();
            if (controls == null) {
                viewStub.setVisibility(View.GONE);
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

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeResId == -1) {
            themeResId = ThemeHelper.getThemeId(this);
        }

        boolean restoringInfo = false;

        // Restores the track-information state and the refresh flags. A saved pending item means a
        // fetch was under way, and restoringInfo then makes the load below skip the cached copy.
        if (savedInstanceState != null) {
            this.trackInfoShowing =
                    savedInstanceState.getBoolean(SHOWING_TRACK_INFO_STATE);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_STATE);
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_STATE);
            if (pendingTrackInfoItem != null) {
                restoringInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_STATE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_STATE);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_STATE);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_STATE);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_STATE);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_STATE);
            trackInfoScrollY =
                    savedInstanceState.getInt(TRACK_INFO_SCROLL_STATE, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_STATE);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean(START_PROGRESS_STATE);
            needRefreshAction = savedInstanceState.getBoolean(NEEDS_REFRESH_STATE);
            playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE_STATE);
        }

        Intent intent = getIntent();
        // Read only on a fresh start, so rotating the screen does not auto-play the same track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.startPlayOnConnect = false;

        // When no load is running, expandable resources are loaded from the saved file and other
        // resources are built directly. When a load is running, its broadcast delivers the list,
        // and the refresh animation resumes if the manager is expanding.
        if (!Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.isLoading(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608836722_11c3f988dd_track_types,
                    R.array.Shoutcastradio_1608836722_11c3f988dd_track_files);

            if (playlistExpandable) {

                needRefreshAction = true;

                // 86400000 milliseconds is 24 hours, the accepted age of the saved file. Showing
                // or restoring track information passes 0 instead.
                loadPlaylist(!trackInfoShowing && !restoringInfo ? 86400000L :
                        0L);
            } else {

                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608836722_11c3f988dd/radio_playlist_105";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Shoutcastradio_1608836722_11c3f988dd_track_files,
                        R.array.Shoutcastradio_1608836722_11c3f988dd_track_titles,
                        R.array.Shoutcastradio_1608836722_11c3f988dd_track_descriptions,
                        R.array.Shoutcastradio_1608836722_11c3f988dd_track_types);
                tracks.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracks.shuffleMode = getPlaylistMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.ownerClassName = getClass().getName();
                playlist = tracks.build();

                refreshPlaylistView();
            }
        } else {

            if (savedInstanceState == null) {
                // Recomputed only on a fresh start; after recreation the bundle already supplied
                // both flags.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608836722_11c3f988dd_track_types,
                        R.array.Shoutcastradio_1608836722_11c3f988dd_track_files);
            }

            if (Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.isExpanding(this)) {

                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        applyThemeColor(-1);
    }

    /**
     * Cancels a running information fetch and drops the service reference, then leaves the time
     * view visible.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        stopBlinking();
        super.onDestroy();
    }

    /**
     * The scroll offset is read from the live dialog only while it is showing; otherwise the
     * stored field is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_STATE, pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD_HTML_STATE, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_STATE, trackInfoShowing);
        if (trackInfoShowing && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {

                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_STATE, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_STATE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_STATE, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_STATE, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_STATE, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_STATE, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_STATE, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_STATE, refreshAnimating);
        outState.putBoolean(NEEDS_REFRESH_STATE, needRefreshAction);
        outState.putBoolean(IS_EXPANDABLE_STATE, playlistExpandable);
        outState.putString(STATUS_TEXT_STATE, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * For expandable lists the manager's stored status decides: EXPANDED expands the list again,
     * SAVED reloads the file with a 24-hour limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {

            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {

                startPlaylistExpansion();
            } else if (status == PlaylistStatus.SAVED) {

                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The serviceBinding flag stops a second bind while the first connection is still pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent svcIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
                    null, this, AudioService.class);
            svcIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!audioCacheBound) {
            // bindService's result is stored, so a failed bind leaves the flag false and the next
            // onStart tries again.
            audioCacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and sets the field back to null, so every start registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackViews();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves only expandable lists, and not while a save is already in progress.
        if (playlistExpandable && !Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {

            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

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

        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // Dropping the cached views makes the next updatePlaybackViews or state broadcast look
        // them up and refresh the title.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The legacy dialog API builds each id once and reuses it until removeDialog. The information
     * dialog keeps its inflated view, while the progress dialog is removed each time and so is
     * rebuilt.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                trackInfoShowing = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                trackInfoShowing = false;
                            }
                        }).create();
            }
            break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops a running fetch and clears the pending
                // item, so the result never opens the information dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:

                // Each optional section (artist, album, year, stream status, description) shows
                // its heading, divider and text only when its string is non-empty, and is hidden
                // otherwise.
                if (trackInfoShowing && trackInfoView != null) {
                    TextView textView =
                            (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {

                        String titleText = (trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                                trackInfoTitle :
                                getString(R.string.track_has_no_title);
                        textView.setText(titleText);
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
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
                                // Posting the scroll waits until the text has been laid out, so
                                // the restored offset is not clamped to an empty view.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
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
                break;
            // Starts the fetch for the pending item. Live streams use the stream-info task unless
            // their uri last failed; other items read tags from a packaged asset or from a remote
            // file.
            case DIALOG_GETTING_TRACK_INFO:
                if (pendingTrackInfoItem != null) {
                    final AudioItem item = pendingTrackInfoItem;
                    if (item.type.isLive()) {

                        if (differsFromLastBadHtml(item.uri)) {

                            pendingTrackInfoItem = item;
                            StreamInfoTask.ResultListener listener =
                                    new StreamInfoTask.ResultListener() {
                                        @Override
                                        public void onResult(final ShoutcastInfo info) {
                                            showTrackInfo(item, info);
                                        }

                                        @Override
                                        public void onError(String uri, int code) {
                                            // The task follows an error with onResult(ShoutcastInfo.empty()).
                                            // An unreachable server (-1) or a bad status page (-3)
                                            // is remembered here; lastBadHtml is volatile because it
                                            // is written from this callback and read elsewhere.
                                            if (code == -3 || code == -1) {
                                                lastBadHtml = uri;
                                            }
                                        }
                                    };

                            StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                            trackInfoTask = streamInfoTask;

                            streamInfoTask.execute(new String[]{item.uri});
                        } else {

                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {

                        pendingTrackInfoItem = item;
                        TrackInfoCallback listener =
                                new TrackInfoCallback() {
                                    @Override
                                    public void onTrackInfo(final TrackInfo tags) {

                                        // Cleared first, so onSaveInstanceState after this point
                                        // does not save a finished fetch as still pending.
                                        trackInfoTask = null;
                                        pendingTrackInfoItem = null;

                                        if (handler != null) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                                    if (tags != null) {
                                                        trackInfoTitle = item.title;
                                                        trackInfoAlbum = tags.album;
                                                        trackInfoArtist = tags.artist;
                                                        trackInfoYear = tags.year;
                                                        trackInfoShoutcast = "";
                                                        trackInfoDescription = item.description;
                                                        trackInfoScrollY = 0;

                                                        trackInfoShowing = true;

                                                        showDialog(DIALOG_TRACK_INFO);
                                                    } else {

                                                        Toast.makeText(Shoutcastradio_1608836722_11c3f988dd.this,
                                                                R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };

                        if (item.isAsset()) {

                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String filename = item.uri;
                                // A non-empty playlist folder is put before the asset name.
                                // Example: folder audio and uri a.mp3 open audio/a.mp3.
                                String audioFolder = (playlist != null) ? playlist.folder : null;
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    filename = audioFolder + "/" + filename;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filename);
                                assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();

                                // An asset that cannot be opened ends the fetch at once: the
                                // progress dialog is removed and an error toast is shown on the UI
                                // thread.
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            Toast.makeText(Shoutcastradio_1608836722_11c3f988dd.this,
                                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {

                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                            trackInfoTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retaining = false;
    }

    /**
     * An accent of -1 leaves the controls background unchanged, and the toolbar text colour tints
     * the controls through applyThemeColor.
     */
    @Override
    protected final void applyColors(final int accentColor, final int toolbarTextColor) {

        if (accentColor != -1) {
            backgroundColor = accentColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColor(toolbarTextColor);
    }

    /**
     * Every broadcast is ignored unless the service is playing this screen's list, so another
     * screen's playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

                // Stopped resets the seek bar and time and clears the title; Preparing shows the
                // new title; Playing redraws from the service; Paused starts the blinking time.
                // The rows are then redrawn to show the new state.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    case Stopped:
                        if (seekBar == null) {

                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");

                        setControlsPlaying(false);

                        stopBlinking();

                        // The title is blanked only when it holds something other than the
                        // no_track placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        setControlsPlaying(true);

                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        updatePlaybackViews();

                        setControlsPlaying(true);

                        stopBlinking();
                        break;
                    case Paused:
                        setControlsPlaying(false);

                        startBlinking();
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {

                // The position comes from the broadcast extra, or 0 without it, and the seek bar
                // moves only when one is known.
                if (seekBar != null) {
                    int position = intent.
                            getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String timeString = TimeFormatter.format(position);
                    setTimeText(timeString);
                } else {
                    int position = intent.
                            getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    String timeString = TimeFormatter.format(position);
                    setTimeText(timeString);
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".
                    equals(action)) {

                String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no_track placeholder. Non-empty text that arrives while
                // the service is stopped, with a real title showing, is replaced by a blank,
                // matching the Stopped handling.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {

                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {

                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            } else {
                if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                    // A service error message replaces the title text; a broadcast without a
                    // message is ignored.
                    String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                    if (message != null) {

                        setTrackTitle(message);
                    }
                }
            }
        }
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            boolean syncAudio = false;
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Computed before the field is replaced, so this compares the service's list with
                // the previous list: the service follows only when it had no list or was on this
                // screen's list.
                syncAudio = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {

                    // A loaded list starts with repeat OFF and keeps the current shuffle mode. The
                    // state handover comes before the refresh, so auto-play decisions see the
                    // service's position.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    transferState(playlist);

                    refreshPlaylistView();
                    savePlaylist();

                    if (syncAudio) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackViews();

                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // No usable saved file means the list is rebuilt from the resources by expanding
                // it.
                startPlaylistExpansion();
            } else {
                if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                        .equals(action)) {
                    // Expansion is handled like a load without the save, which the expand request
                    // already asked for. The refresh animation stops whether or not a list
                    // arrived.
                    syncAudio = audioService != null &&
                            (audioService.getPlaylist() == null ||
                                    audioService.getPlaylist().matches(playlist));
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                    Playlist expandedPlaylist = Shoutcastradio_1608836722_11c3f988dd_PlaylistManager.getCurrentPlaylist();
                    if (expandedPlaylist != null) {

                        playlist = expandedPlaylist;
                        playlist.repeatMode = repeatMode;
                        playlist.shuffleMode = shuffleMode;
                        transferState(playlist);
                        refreshPlaylistView();

                        if (syncAudio) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 3;
                        }
                    }
                    stopRefreshAnimation();
                } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.PLAYLIST_SAVED"
                        .equals(action)) {

                } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836722_11c3f988dd.PlaylistManager.broadcast.ERROR"
                        .equals(action)) {
                    PlaylistStatus status = null;
                    String statusString = intent.
                            getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                    if (statusString != null) {
                        // The status extra names a PlaylistStatus. Only ERROR_EXPANDING stops the
                        // refresh animation; the other statuses change nothing.
                        status = PlaylistStatus.valueOf(statusString);
                        switch (status) {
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
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reads the activity's playlist and services from a background thread and returns whether any
     * cache entry changed, so onPostExecute can redraw the rows only when needed.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1608836722_11c3f988dd activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;

            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            if (playlist != null && activity.audioCacheService != null) {
                boolean prefsCacheEnabled = CachePreferences.isCacheEnabled();
                boolean prefsDownloadEnabled = CachePreferences.isAutoDownloadEnabled();

                if (audioService != null) {

                    boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                    // An item from another list is never current here, since the empty item stands
                    // in when the lists differ.
                    AudioItem currentAudioItem = isSamePlaylist ? audioService.getCurrentItem() :
                            AudioItem.empty();

                    int nitems = playlist.size();
                    for (int i = 0; i < nitems; i++) {
                        if (isCancelled()) {
                            return updated;
                        }
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;

                            boolean isCurrentItem = audioItem.isSameAs(currentAudioItem);

                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A flagged entry keeps its flag only while caching is enabled and
                                // its file exists. Example: with caching turned off in
                                // preferences, the flag is cleared even though the file is still
                                // on disk.
                                if (cacheItem.pinned) {

                                    boolean hasFile = prefsCacheEnabled &&
                                            activity.audioCacheService != null &&
                                            cacheItem.fileName != null &&
                                            cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (!hasFile) {

                                        activity.audioCacheService.setItemFlag(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                    boolean hasFile = prefsCacheEnabled &&
                                            activity.audioCacheService != null &&
                                            cacheItem.fileName != null &&
                                            cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (hasFile) {

                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {

                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;

                                // With auto-download on, QUEUED downloadable non-live items are
                                // started here. A PLAYING or STREAMING mark on any row other than
                                // the service's current one is turned into STOPPED.
                                if (prefsDownloadEnabled && status == CacheItem.CacheState.QUEUED) {

                                    if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {

                                    if (!isSamePlaylist || !isCurrentItem) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                        updated = true;

                                    }
                                }
                            }
                            // The current item's entry mirrors the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused. A stopped player leaves the
                            // entry as it is.
                            if (isSamePlaylist && isCurrentItem) {

                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {

                    // Without a connected service only the file checks run, and play states are
                    // left unchanged.
                    int nitems = playlist.size();
                    for (int i = 0; i < nitems; i++) {
                        if (isCancelled()) {
                            return updated;
                        }

                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;

                            if (activity.audioCacheService.isDownloaded(uri)) {

                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                if (cacheItem.pinned) {

                                    boolean hasFile = prefsCacheEnabled &&
                                            activity.audioCacheService != null &&
                                            cacheItem.fileName != null &&
                                            cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (!hasFile) {

                                        activity.audioCacheService.setItemFlag(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                    boolean hasFile = prefsCacheEnabled &&
                                            activity.audioCacheService != null &&
                                            cacheItem.fileName != null &&
                                            cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (hasFile) {

                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {

                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {

                AudioCacheService audioCacheService = activity.audioCacheService;

            }

            return updated;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A cancelled task or one that changed nothing does not redraw, so a superseded sync
            // cannot overwrite fresher rows.
            boolean updated = (Boolean) result;
            if (!isCancelled() && updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }
}
