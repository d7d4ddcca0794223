/*
 * Runs a radio playlist screen: a RecyclerView of tracks, play, pause and stop controls, and
 * per-row context actions, with playback handed to a bound AudioService and downloaded-file state
 * kept by a bound AudioCacheService. The playlist is either built at once from four resource
 * arrays or loaded and expanded by the playlist-manager service. That service's local broadcasts
 * install the playlist, reconcile it with the audio service and refresh the adapter. onStart binds
 * both services and registers three receivers, and onStop saves, unbinds and unregisters them.
 * Connection callbacks, receivers and CacheSyncTask all read and write the shared playlist,
 * audioService and audioCacheService fields.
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

public class Shoutcastradio_1608837717_309a24952a extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean sDefaultFlag = true;
    /**
     * Shared by every instance of this class; checkAccess returns its isAllowed answer for this
     * activity with the literal argument "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * Stored by applyColors only for a value other than -1, and then used as the background of the
     * controls row.
     */
    private int backgroundColor;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so
     * onSaveInstanceState can save it under StatusText. The audio receiver compares it with the
     * no_track string to decide whether a stop or a new now-playing text should blank the title.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy. A disconnect clears
     * serviceBound but leaves this reference, so the code here tests this field, not serviceBound,
     * before calling the service.
     */
    private AudioService audioService;
    /**
     * Non-null exactly while registered with the local broadcast manager: onStart creates and
     * registers it, and onStop unregisters it and sets it back to null. The ringtone and
     * playlist-manager receivers follow the same pattern.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from the bindService return value in onStart and again in onServiceConnected. onStop
     * unbinds only while it is true, and a disconnect clears it.
     */
    private boolean cacheServiceBound;
    /**
     * Bound cache service. While it is null, the download and delete actions send intents to
     * AudioCacheService instead of calling it directly, and cancel does nothing.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Obtained in onCreate. All three receivers are registered on it, so they only see broadcasts
     * sent within this app's process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * At most one sync task is kept: syncCache cancels the previous task before starting a new
     * one, and onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root of the track-info dialog layout, inflated when dialog 2 is created. onPrepareDialog
     * fills its sections, and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog. It is saved on recreation, applied through a
     * posted scrollTo, and reset to 0 whenever fresh info is shown.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the dialog's content. They are filled by updateTrackInfo or by the
     * track-info callback, read by onPrepareDialog, and carried through the saved-state bundle so
     * the dialog can be refilled after recreation. A null or empty string hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Row item whose details are being fetched. It is set before the progress dialog (id 3) is
     * shown, saved as GettingTrackInfo, and cleared when a result arrives or the fetch is
     * cancelled.
     */
    AudioItem trackInfoPendingItem;
    /**
     * The single running info fetch, whether stream, asset or remote. The progress dialog's cancel
     * handler and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose info fetch reported error -1 or -3. isNewTrackTitle
     * returns false for that uri, so opening its info again shows the dialog without a new fetch.
     * volatile makes a write from another thread visible to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays need the playlist-manager service. It decides loading in
     * onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshAdapter or audio connection that sees both playlist and service
     * may start track 0. onCreate starts it false, and both paths clear it once they act.
     */
    private boolean refreshPending;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, kept only when refreshNeeded. Its expanded action view serves as the
     * busy indicator while the playlist is being expanded.
     */
    private MenuItem refreshMenuItem;
    /**
     * True means the refresh indicator should appear as soon as the menu exists. It is saved as
     * StartProgressWhenActionReady.
     */
    private boolean refreshShowing;
    /**
     * Whether the menu keeps the refresh item. It is set for expandable playlists and saved as
     * NeedRefreshAction.
     */
    private boolean refreshNeeded;
    /**
     * True while the track-info dialog is meant to be visible. The dialog's OK button and cancel
     * clear it, and it is saved so a recreated activity knows to refill the dialog.
     */
    boolean showingTrackInfo;
    /**
     * The activity's playlist. When the bound service already holds a matching one, this field is
     * replaced by the service's instance, so both sides share the current index and state.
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
     * Theme id from ThemeHelper, read once in onCreate while the field is still -1. It is passed
     * to getAppName for the share fallback text.
     */
    int savedWindowFlag = -1;
    /**
     * -1 in both pending fields means no permission flow is waiting. Type holds the menu group (1
     * to 3).
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the play, pause and stop icons and for the title and time text; applyThemeColor
     * replaces it.
     */
    private int toolbarColor = -536870913;
    /**
     * Derived from the theme and toolbarColor in applyThemeColor.
     */
    private int accentColor = -536870913;
    /**
     * serviceBound is true from onServiceConnected until a disconnect or onStop. serviceBinding
     * marks a bind request that has been made and not yet undone by onStop.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate both the context-menu entries and their handling in onContextItemSelected,
     * so an entry is acted on only when its flag is set at the time it is selected.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showContextShare = true;
    private boolean showShareAction = true;
    /**
     * Next visibility the blinker applies. It starts false, so the first tick hides the time text
     * and the second shows it again.
     */
    private boolean titleVisibilityFlag = false;
    /**
     * Created along with the activity, so it posts to the main thread. The info-task callbacks use
     * it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int rotationAtStartValue = -1;
    /**
     * Track index from the AutoPlayTrack extra on a fresh start, or -1 for none. It is consumed
     * once, by whichever of onServiceConnected or refreshAdapter first sees both the playlist and
     * the service.
     */
    private int autoPlayTrack = -1;

    /**
     * Bound in onStart, and in playTrack if still unbound. Its connect callback is where the
     * activity first learns the service's state and reconciles playlists.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            // The binder is a ServiceBinder whose serviceRef yields the AudioService instance.
            Shoutcastradio_1608837717_309a24952a.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1608837717_309a24952a.this.serviceBound = true;
            // The controls are updated before the playlists are reconciled. refreshPlayback itself
            // does nothing unless the service already holds a playlist matching this one.
            Shoutcastradio_1608837717_309a24952a.this.refreshPlayback();
            if (Shoutcastradio_1608837717_309a24952a.this.audioService != null && Shoutcastradio_1608837717_309a24952a.this.isPlayingThisRadio() && Shoutcastradio_1608837717_309a24952a.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1608837717_309a24952a.this.startTitleBlink();
            }
            // With no playlist loaded yet, reconciliation waits for the playlist-manager
            // broadcast, which calls syncPlaylistWithService.
            if (Shoutcastradio_1608837717_309a24952a.this.playlist != null && Shoutcastradio_1608837717_309a24952a.this.audioService != null) {
                final Playlist playlist = Shoutcastradio_1608837717_309a24952a.this.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    // When the service already has tracks, only a matching playlist is adopted,
                    // and in the service's own instance, so the activity and the adapter show the
                    // service's current index. A playlist that doesn't match is left playing
                    // untouched.
                    if (Shoutcastradio_1608837717_309a24952a.this.playlist.matches(playlist)) {
                        Shoutcastradio_1608837717_309a24952a.this.playlist = playlist;
                        Shoutcastradio_1608837717_309a24952a.this.audioService.playerType = 3;
                        Shoutcastradio_1608837717_309a24952a.this.audioService.setAutoPlay(false);
                        // The adapter is missing if the list was never filled. In that case the
                        // next refreshAdapter picks up the adopted playlist from the field.
                        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) Shoutcastradio_1608837717_309a24952a.this.recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(playlist);
                        }
                    }
                }
                else {
                    // The service has no tracks, so it receives this playlist with autoplay off
                    // and plays nothing yet.
                    Shoutcastradio_1608837717_309a24952a.this.audioService.setPlaylist(Shoutcastradio_1608837717_309a24952a.this.playlist);
                    Shoutcastradio_1608837717_309a24952a.this.audioService.playerType = 3;
                    Shoutcastradio_1608837717_309a24952a.this.audioService.setAutoPlay(false);
                }
                // Example: with AutoPlayTrack 2 and the service stopped, track 2 plays. With the
                // service paused on this same playlist, nothing starts. Either way the request is
                // spent and refreshPending is cleared.
                if (Shoutcastradio_1608837717_309a24952a.this.autoPlayTrack >= 0) {
                    final boolean sameAs = Shoutcastradio_1608837717_309a24952a.this.playlist.matches(Shoutcastradio_1608837717_309a24952a.this.audioService.getPlaylist());
                    if (Shoutcastradio_1608837717_309a24952a.this.audioService.isStopped() || (Shoutcastradio_1608837717_309a24952a.this.audioService.isPaused() && !sameAs)) {
                        Shoutcastradio_1608837717_309a24952a.this.playTrack(Shoutcastradio_1608837717_309a24952a.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608837717_309a24952a.this.autoPlayTrack = -1;
                    Shoutcastradio_1608837717_309a24952a.this.refreshPending = false;
                }
                else if (Shoutcastradio_1608837717_309a24952a.this.refreshPending) {
                    // Without an autoplay index, a pending refresh starts the first track whatever
                    // state the service is in.
                    Shoutcastradio_1608837717_309a24952a.this.playTrack(0);
                    Shoutcastradio_1608837717_309a24952a.this.refreshPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // Only the flag is cleared, and audioService keeps its reference. The next onStart
            // binds again only if serviceBinding is also false.
            Shoutcastradio_1608837717_309a24952a.this.serviceBound = false;
        }
    };

    /**
     * Bound in onStart with BIND_AUTO_CREATE and unbound in onStop.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            Shoutcastradio_1608837717_309a24952a.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1608837717_309a24952a.this.cacheServiceBound = true;
            // The service is first pointed at the shared audio_cache.dat file. This screen's own
            // cache file is then merged into it and deleted, and only after that are the rows
            // reconciled by syncCache.
            Shoutcastradio_1608837717_309a24952a.this.audioCacheService.switchFile("audio_cache.dat");
            Shoutcastradio_1608837717_309a24952a.this.audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837717_309a24952a_cache.dat");
            Shoutcastradio_1608837717_309a24952a.this.syncCache();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            Shoutcastradio_1608837717_309a24952a.this.cacheServiceBound = false;
            // The session is dropped together with the connection it belonged to.
            Shoutcastradio_1608837717_309a24952a.this.cacheSession = null;
        }
    };

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (Shoutcastradio_1608837717_309a24952a.this.currentTimeView != null) {
                // Alternates between VISIBLE and INVISIBLE. INVISIBLE keeps the text's space, so the
                // controls don't shift while blinking.
                Shoutcastradio_1608837717_309a24952a.this.currentTimeView.setVisibility(Shoutcastradio_1608837717_309a24952a.this.titleVisibilityFlag ? View.VISIBLE : View.INVISIBLE);
                Shoutcastradio_1608837717_309a24952a.this.titleVisibilityFlag = !Shoutcastradio_1608837717_309a24952a.this.titleVisibilityFlag;
            }
        }
    });

    /**
     * Reschedules itself every 1000 ms only while the service reports playing, so a pause or stop
     * ends the chain after its last update. refreshPlayback restarts it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (Shoutcastradio_1608837717_309a24952a.this.audioService != null) {
                if (Shoutcastradio_1608837717_309a24952a.this.seekBar != null) {
                    final int position = Shoutcastradio_1608837717_309a24952a.this.audioService.getPosition();
                    // getPosition returns -1 when no position is known. The text then shows 0:00,
                    // and the SeekBar, which clamps progress into its range, shows its start.
                    if (position != -1) {
                        Shoutcastradio_1608837717_309a24952a.this.seekBar.setProgress(position);
                        Shoutcastradio_1608837717_309a24952a.this.setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        Shoutcastradio_1608837717_309a24952a.this.seekBar.setProgress(position);
                        Shoutcastradio_1608837717_309a24952a.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1608837717_309a24952a.this.audioService.isPlaying()) {
                        Shoutcastradio_1608837717_309a24952a.this.seekBar.postDelayed(Shoutcastradio_1608837717_309a24952a.this.progressUpdater, 1000L);
                    }
                }
                else {
                    // Without a seek bar, the same once-a-second schedule runs on the time view,
                    // updating only the elapsed text.
                    final int position = Shoutcastradio_1608837717_309a24952a.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1608837717_309a24952a.this.setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        Shoutcastradio_1608837717_309a24952a.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1608837717_309a24952a.this.audioService.isPlaying()) {
                        Shoutcastradio_1608837717_309a24952a.this.currentTimeView.postDelayed(Shoutcastradio_1608837717_309a24952a.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Brings the title, time text and play/pause buttons in line with the service, but only when
     * the service holds this screen's playlist.
     */
    private void refreshPlayback() {
        if (this.audioService == null || !this.isPlayingThisRadio()) {
            return;
        }
        if (this.audioService.hasTrack()) {
            // The title is rewritten only when the view reference has been dropped, which
            // playTrack and onStop do. Otherwise the now-playing text arrives through broadcasts.
            if (this.trackTitleView == null) {
                this.setTrackTitle(this.audioService.getNowPlayingText());
            }
            final int position = this.audioService.getPosition();
            String text;
            if (position != -1) {
                text = TimeFormatter.format(position);
            }
            else {
                text = "0:00";
            }
            this.setTimeText(text);
            if (this.audioService.isPlaying() && this.currentTimeView != null) {
                // Removing before posting keeps at most one pending updater, even when this method
                // runs several times in a row.
                this.currentTimeView.removeCallbacks(this.progressUpdater);
                this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
            }
        }
        else {
            this.setTimeText("0:00");
        }
        // Reached even with no track, so a stopped service shows the play button.
        this.setPlayPauseVisible(this.audioService.isPlaying());
    }

    /**
     * The intent carries only the file name. The playlist itself goes through the static
     * setCurrentPlaylist call made just before startService.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608837717_309a24952a_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837717_309a24952a_playlist.json");
        Shoutcastradio_1608837717_309a24952a_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Builds share text from whichever metadata is present. Example: title Morning, artist Ann,
     * empty album and year 1999 give Morning (Ann, 1999), and a remote item appends a space and
     * its uri. With no title the uri alone is used, and with neither the result is empty.
     */
    private String describeTrack(final AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String year = audioItem.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                String text = title;
                if (hasArtist || hasAlbum || hasYear) {
                    text = title + " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                description = text;
                if (audioItem.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    description = text + audioItem.uri;
                }
            }
            else {
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    description = audioItem.uri;
                }
            }
        }
        // The assembled text is only the argument of the listening_to string resource; an empty
        // text gives "".
        return description.length() > 0 ? this.getString(R.string.listening_to, new Object[] { description }) : "";
    }

    /**
     * onCreate passes one day (86400000 ms) on a normal start and 0 when a track-info dialog is
     * being restored; onRestart passes one day. The outcome arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608837717_309a24952a_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837717_309a24952a_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Reached from the info fetch result paths. The task fields are cleared at once, while the
     * dialog swap runs on the main thread: progress dialog 3 is removed, the fields are filled,
     * the scroll is reset and dialog 2 is shown.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.trackInfoTask = null;
        this.trackInfoPendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Shoutcastradio_1608837717_309a24952a.this.removeDialog(3);
                    Shoutcastradio_1608837717_309a24952a.this.updateTrackInfo(audioItem, shoutcastInfo);
                    Shoutcastradio_1608837717_309a24952a.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608837717_309a24952a.this.showingTrackInfo = true;
                    Shoutcastradio_1608837717_309a24952a.this.showDialog(2);
                    Shoutcastradio_1608837717_309a24952a.this.isNewTrackTitle(audioItem.uri);
                }
            });
        }
    }

    /**
     * The mode is set on both the activity's and the service's playlist objects, which may be one
     * object, and is stored by enum name under PLAYLIST_MODE; commit writes synchronously. Only
     * the shuffle button passes a message, so only it shows a toast.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Unlike shuffle, the service is updated through setRepeatMode rather than through its
     * playlist field. The mode name is stored under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Fills the dialog fields for a live stream. Example: item title Station and song title Tune
     * give Station, a blank line, then Tune. Status 0 reads offline and anything else online,
     * followed by listener counts, peak, maximum and bitrate on separate lines. Artist, album and
     * year are emptied so those sections stay hidden.
     */
    private void updateTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        String shoutcastText;
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                this.trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
            }
            else {
                this.trackInfoTitle = audioItem.title;
            }
            String status;
            if (shoutcastInfo.status != 0) {
                status = this.getString(R.string.metadata_status_online);
            }
            else {
                status = this.getString(R.string.metadata_status_offline);
            }
            shoutcastText = status + lineSeparator + this.getString(R.string.metadata_current_listeners, new Object[] { shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners }) + lineSeparator + this.getString(R.string.metadata_peak_listeners, new Object[] { shoutcastInfo.peakListeners }) + lineSeparator + this.getString(R.string.metadata_max_listeners, new Object[] { shoutcastInfo.maxListeners }) + lineSeparator + this.getString(R.string.metadata_bitrate, new Object[] { shoutcastInfo.bitrate });
        }
        else {
            // A null info, or the object empty() returns, gives the plain item title and no stream
            // section.
            this.trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        // The same listener is passed twice, so it must tell the buttons apart by its which
        // argument. Callers treat DialogInterface.BUTTON_POSITIVE as yes and anything else as no.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    private void setPlayPauseVisible(final boolean playing) {
        // The pause button shows only while this station is playing; otherwise play shows. GONE
        // frees the space, so exactly one of the two buttons takes space.
        final boolean showPause = playing && this.isPlayingThisRadio();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the sync task's background thread. It returns false without a bound cache service or
     * a file name; otherwise it is true only when the service's path for that name exists on disk.
     */
    private boolean isCacheFileReady(final String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Also false for a null uri. onPrepareDialog then shows the dialog at once with empty stream
     * info instead of fetching.
     */
    private boolean isNewTrackTitle(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * Storage step of the set-as-sound chain. The pending pair is stored first because the
     * permission callback receives only the request code, which is the type itself, so
     * onRequestPermissionsResult cases 1 to 3 line up with the menu groups. If the permission is
     * already granted, the sound is set at once and the pair cleared; otherwise a rationale dialog
     * comes before the system request when the platform asks for one.
     */
    private void requestStoragePermission(final int type, final int index) {
        this.pendingPermissionType = type;
        this.pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Uses the stored type as the request code. The pair stays set
                                // until onRequestPermissionsResult clears it.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608837717_309a24952a.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1608837717_309a24952a.this.pendingPermissionType);
                                return;
                            }
                            default: {
                                Shoutcastradio_1608837717_309a24952a.this.pendingPermissionType = -1;
                                Shoutcastradio_1608837717_309a24952a.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1608837717_309a24952a.this.pendingPermissionType = -1;
                        Shoutcastradio_1608837717_309a24952a.this.pendingTrackIndex = -1;
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, type);
            }
        }
        else {
            switch (type) {
                case 1: {
                    this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    this.setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default: {
                    break;
                }
            }
            this.pendingPermissionType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Carries the service's current position over to a freshly loaded or expanded playlist before
     * giving it to the service. If the service's playlist doesn't match the new one, the method
     * returns without touching the service. Callers pass the playlist field itself.
     */
    private void syncPlaylistWithService(final Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // prepare runs before the comparisons below.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's stored index is trusted only if its item is the one actually
                    // playing. Otherwise the playing item is searched for in the new playlist,
                    // first as an item, then by uri. Example: the service plays item X and X is at
                    // position 6 in the new list, so the index becomes 6; if X isn't found the
                    // result is -1 and the index is left as it was.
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
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whether the two playlists were equal or only
                // matching.
                playlist.playbackState = this.audioService.getState();
            }
            // A service without a playlist also ends up here and receives the new one.
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 3;
        }
    }

    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            // One Toast is reused, so rapid toggles replace its text instead of queueing several
            // toasts.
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
     * Passing -1 takes the primary color of the toolbar theme; with no such theme attribute,
     * toolbarColor keeps its earlier value. SRC_IN replaces each icon's colors with the tint while
     * keeping its shape.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            final int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
                this.toolbarColor = color;
            }
        }
        else {
            this.toolbarColor = color;
        }
        // accentColor starts as toolbarColor and is replaced by the theme's accent when the theme
        // exists. Only toolbarColor is applied to the views below.
        this.accentColor = this.toolbarColor;
        final int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), this.toolbarColor);
        }
        final ImageView play = (ImageView)this.findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause = (ImageView)this.findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView title = (TextView)this.findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.toolbarColor);
        }
        final TextView time = (TextView)this.findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(this.toolbarColor);
        }
        final ImageView stop = (ImageView)this.findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Settings step of the set-as-sound chain on API 23 and later. The system write-settings
     * screen for this package opens with request code 50, and onActivityResult continues to the
     * storage step if the user granted the permission there.
     */
    private void requestWriteSettingsPermission(final int pendingPermissionType, final int pendingTrackIndex) {
        this.pendingPermissionType = pendingPermissionType;
        this.pendingTrackIndex = pendingTrackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        Shoutcastradio_1608837717_309a24952a.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Shoutcastradio_1608837717_309a24952a.this.pendingPermissionType = -1;
                        Shoutcastradio_1608837717_309a24952a.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                Shoutcastradio_1608837717_309a24952a.this.pendingPermissionType = -1;
                Shoutcastradio_1608837717_309a24952a.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Looks the view up lazily. onStop doesn't clear this reference, so it is reused across
     * restarts.
     */
    private void setTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Marks the index as current on the activity's playlist, then plays only if the adapter has an
     * item there and the service is known. The service gets this playlist with autoplay off and a
     * play intent carrying TRACK_INDEX.
     */
    private void playTrack(final int currentIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentIndex);
        }
        AudioItem item = null;
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if (playlistAdapter != null) {
            item = playlistAdapter.getItem(currentIndex);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", currentIndex);
            this.startService(intent);
            // Dropping the cached title view makes the next refreshPlayback write the now-playing
            // text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // onServiceConnected then refreshes the controls and reconciles playlists.
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.refreshPlayback();
            }
        }
    }

    private void setAsSound(final int index, final int type) {
        // The checks run in order: storage mounted, playlist present, valid index, not live, and
        // telephony when a ringtone is requested. Each failure shows a long toast.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.describeRingtoneType(type) }), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The service receives the item, the playlist folder and the ringtone type,
                    // and reports back through RINGTONE_SET or ERROR broadcasts.
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.describeRingtoneType(type) }), Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the text before looking up the view, so it is kept for saving even when the layout
     * has no title view.
     */
    private void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Accepts only the three RingtoneManager types that setAsSound uses; any other value throws
     * IllegalArgumentException.
     */
    private String describeRingtoneType(final int type) {
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }

    /**
     * Does nothing until the time view has been looked up, since both stopping the blinker and
     * resetting visibility are tied to that view here.
     */
    private void resetTitleBlink() {
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the string radio_event from the literal Radio.
     */
    private static String createEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist-manager service to rebuild the playlist from the four track arrays. The
     * skeleton playlist carries the name, modes and owner class through the static setter, and the
     * intent supplies the array resource ids, the json file name and a request to save after
     * expanding. The result arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING; both
     * hide the refresh indicator.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608837717_309a24952a_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // This name must match the one used in onCreate for fixed playlists.
        playlistExpander.name = "Shoutcastradio_1608837717_309a24952a/radio_playlist_128";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.getPlaybackMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608837717_309a24952a_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837717_309a24952a_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837717_309a24952a_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837717_309a24952a_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837717_309a24952a_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837717_309a24952a_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshAction();
    }

    /**
     * Used on a Stopped broadcast. It zeroes the seek bar if the layout has one and resets the
     * time text.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist. It then
     * restores the saved scroll, starts a cache sync and settles any autoplay. Nothing happens
     * before onCreate has set recyclerView.
     */
    private void refreshAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608837717_309a24952a));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        // The scroll comes from the position that saveListPosition stored in this activity's
        // preferences.
        this.restoreListPosition();
        this.syncCache();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean sameAs = this.playlist.matches(this.audioService.getPlaylist());
                // Autoplay starts only when the service is stopped, or paused on another playlist.
                // A service paused on this same playlist stays paused.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameAs)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                if (!this.refreshPending) {
                    return;
                }
                final boolean sameAs = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameAs)) {
                    this.playTrack(0);
                }
            }
            // refreshPending is cleared on both paths once service and playlist are present.
            // Without them, the pending values wait for onServiceConnected.
            this.refreshPending = false;
        }
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (this.cacheSyncTask != null) {
            // cancel(true) lets the old task stop between items. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so it won't redraw the list.
            this.cacheSyncTask.cancel(true);
        }
        this.cacheSyncTask = new CacheSyncTask();
        this.cacheSyncTask.activity = this;
        this.cacheSyncTask.execute();
    }

    private SharedPreferences getPrefs() {
        // A file opened by name, unlike getPreferences below, which is private to this activity
        // class. PLAYLIST_MODE and REPEAT_MODE hold enum names.
        return this.getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Order of precedence: the activity's playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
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

    private void startTitleBlink() {
        if (this.titleBlinker != null) {
            this.titleBlinker.start();
        }
    }

    /**
     * Uses this activity's own preferences; a missing key scrolls to row 0.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible (-1), together with
     * the playlist's playback state name and current index.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The audio receiver, the play/pause display and the prev and next buttons use this to ignore
     * a service that is busy with another playlist.
     */
    private boolean isPlayingThisRadio() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 the permission is granted at install time, so the settings step is skipped
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // When no manager is returned, the device is treated as having telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The literal mounted is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu is already built, expands the refresh item's action view and leaves
     * refreshShowing false. Before the menu exists, it only sets refreshShowing, which
     * onCreateOptionsMenu applies later.
     */
    private void showRefreshAction() {
        boolean refreshShowing = true;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            refreshShowing = false;
        }
        this.refreshShowing = refreshShowing;
    }

    /**
     * Also clears the deferred request, so a later menu build shows no indicator.
     */
    private void hideRefreshAction() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshShowing = false;
    }

    /**
     * Negative positions are ignored. Any other index goes to playTrack, which only plays when the
     * adapter has an item at that index.
     */
    @Override
    public void onTrackClick(final int currentIndex) {
        if (currentIndex < 0) {
            return;
        }
        this.playTrack(currentIndex);
        createEventName();
        this.getString(R.string.Shoutcastradio_1608837717_309a24952a_activity_title);
    }

    /**
     * A background of -1 leaves the controls row unchanged. The foreground goes to
     * applyThemeColor, where -1 means the theme color.
     */
    @Override
    protected void applyColors(final int backgroundColor, final int foregroundColor) {
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.backgroundColor);
            }
        }
        this.applyThemeColor(foregroundColor);
    }

    /**
     * Each entry's item id is the row position and its group id is the action, which is how
     * onContextItemSelected knows both. Track info is offered only for an existing item, and the
     * ringtone entry also needs telephony.
     */
    @Override
    public void onCreateTrackContextMenu(final ContextMenu contextMenu, final int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.showRingtoneOption && this.hasTelephony()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationOption) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmOption) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showContextShare) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public String[] getActivityClassNames() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608837717_309a24952a_activity_title);
    }

    /**
     * Delegates to the shared checker with the literal none.
     */
    @Override
    protected boolean checkAccess() {
        return Shoutcastradio_1608837717_309a24952a.accessChecker.isAllowed((AndromoActivity)this, "none");
    }

    @Override
    protected void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the write-settings screen. If the permission was granted and a pending
     * pair exists, the flow continues to the storage step; if it wasn't granted, the pair is
     * dropped. Every result still reaches super.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionType != -1 && this.pendingTrackIndex != -1) {
                    this.requestStoragePermission(this.pendingPermissionType, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingPermissionType = -1;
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
     * Play hands this playlist to the service and starts it at the playlist's current index, or 0
     * without a playlist. It does nothing before the service is known.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Example: a playlist whose current index is 3 plays track 3. The PLAYER_TYPE
                    // extra carries the same value 3 that was written to the service field.
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    createEventName();
                    this.getString(R.string.Shoutcastradio_1608837717_309a24952a_activity_title);
                    return;
                }
            }
            else {
                if (id == R.id.pause) {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                }
                if (id == R.id.stop) {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                }
                // When the service is playing this playlist, prev and next are forwarded to it.
                // Otherwise only the local current index moves and the rows are redrawn, without
                // starting playback.
                if (id == R.id.prev) {
                    if (this.isPlayingThisRadio()) {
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
                else if (id == R.id.next) {
                    if (this.isPlayingThisRadio()) {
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
                else if (id == R.id.indicator_shuffle) {
                    // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the mode
                    // getPlaybackMode reports, and a toast names the new state.
                    if (this.getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    }
                    return;
                }
                else if (id == R.id.indicator_repeat) {
                    // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                    // with a toast. With no playlist it starts from OFF.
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
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // Item id -1 is not a row position, so such items go to super.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        // Groups 1 to 4 and 6 are the entries added in onCreateTrackContextMenu: ringtone, notification
        // sound, alarm, share and track info. Groups 11 to 19 are download, cache and playback
        // actions keyed by the same track index.
        switch (groupId) {
            // Groups 1 to 3 form the set-as-sound chain: write-settings permission if missing,
            // then storage permission, then setAsSound. Example: group 2 on a device without
            // write-settings access opens the settings screen. Returning with the permission
            // granted leads to requestStoragePermission(2, row), and once storage is granted, to
            // setAsSound(row, TYPE_NOTIFICATION).
            case 1: {
                if (this.showRingtoneOption) {
                    if (this.canWriteSettings()) {
                        this.requestStoragePermission(1, itemId);
                        break;
                    }
                    this.requestWriteSettingsPermission(1, itemId);
                }
                break;
            }
            case 2: {
                if (this.showNotificationOption) {
                    if (this.canWriteSettings()) {
                        this.requestStoragePermission(2, itemId);
                        break;
                    }
                    this.requestWriteSettingsPermission(2, itemId);
                }
                break;
            }
            case 3: {
                if (this.showAlarmOption) {
                    if (this.canWriteSettings()) {
                        this.requestStoragePermission(3, itemId);
                        break;
                    }
                    this.requestWriteSettingsPermission(3, itemId);
                }
                break;
            }
            // Shares the described track as plain text. When the description is empty, it falls
            // back to listening_to with the app name.
            case 4: {
                if (this.showContextShare) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            final String description = this.describeTrack(item);
                            final String text = description.length() == 0 ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.savedWindowFlag)) : description;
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
            // Only records the item and opens the progress dialog; onPrepareDialog for id 3 starts
            // the actual fetch.
            case 6: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.trackInfoPendingItem = item;
                        this.showDialog(3);
                    }
                }
                break;
            }
            // Download, then play. The play intent for AudioService and a load intent for the
            // saved playlist are wrapped in PendingIntents for the cache service to fire after the
            // download. Each gets its own code from RequestCodes.next; otherwise equal intents
            // with the same code would resolve to one PendingIntent that keeps its first extras.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.type.isLive()) {
                        final int nextCode = RequestCodes.next();
                        final Playlist currentPlaylist = this.playlist;
                        final String title = item.title;
                        final Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837717_309a24952a_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        final Intent loadIntent = Shoutcastradio_1608837717_309a24952a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837717_309a24952a_playlist.json");
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent autoplayIntent = PendingIntent.getService(this, nextCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // With the cache service bound, the download is queued directly.
                            // Otherwise the same request goes out as a DOWNLOAD intent with
                            // autoplay on.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.enqueueDownload(item.uri, false, true, autoplayIntent);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);
                                this.startService(downloadIntent);
                            }
                            createEventName();
                            this.getString(R.string.Shoutcastradio_1608837717_309a24952a_activity_title);
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download only, for downloadable items that aren't live, with autoplay off.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.type.isLive()) {
                        if (this.audioCacheService == null) {
                            final Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        }
                        else {
                            this.audioCacheService.download(item.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound service; there is no intent fallback.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                this.playTrack(itemId);
                createEventName();
                this.getString(R.string.Shoutcastradio_1608837717_309a24952a_activity_title);
                break;
            }
            // Pause and stop act only when this row is the service's current track on this same
            // playlist.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Resets the saved position. For the service's current track, both the player position
            // and the cached progress are reset; for any other row, only the cached progress, and
            // only with the cache service bound. Rows are redrawn only when something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPosition();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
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
            // Deletes the cached file, directly or through a DELETE intent when the service isn't
            // bound.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        if (this.audioCacheService == null) {
                            final Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", item.uri);
                            this.startService(deleteIntent);
                        }
                        else {
                            this.audioCacheService.deleteCachedFile(item.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        // Handled groups return true even when a guard skipped the action.
        return true;
    }

    /**
     * The setup order matters. Controls are inflated and wired before the list, saved state is
     * restored before the playlist source is chosen, and the theme color comes last, once all
     * control views exist.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608837717_309a24952a_activity_title);
        // The controls area is a ViewStub that becomes the radio_controls layout. If inflation
        // yields nothing, the stub is hidden.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated root keep the id from its own layout instead of taking one
            // from the stub.
            viewStub.setInflatedId(View.NO_ID);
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
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes don't alter its own size, so it
        // can skip relaying out the list itself.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // -1 means not yet read, so a value that is already set is kept.
        if (this.savedWindowFlag == -1) {
            this.savedWindowFlag = ThemeHelper.getThemeId(this);
        }
        boolean trackInfoActive;
        // trackInfoActive is true when the dialog was visible or a fetch was in progress at save
        // time. It selects the zero max age for the playlist load below.
        if (bundle != null) {
            trackInfoActive = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoActive;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.trackInfoPendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoPendingItem != null) {
                trackInfoActive = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // The saved status text goes straight back onto the title view.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            // These three are restored here, but the branches below may overwrite refreshNeeded
            // and playlistExpandable.
            this.refreshShowing = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoActive = false;
        }
        final Intent intent = this.getIntent();
        // Autoplay is read only on a fresh start, so recreation, as after rotation, doesn't
        // restart a track.
        if (intent != null && bundle == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.refreshPending = false;
        // If the manager is already loading for this screen, no second load is started; its
        // pending broadcast delivers the playlist.
        if (!Shoutcastradio_1608837717_309a24952a_PlaylistManager.isLoading(this)) {
            // An expandable playlist is loaded from the saved json, with a max age of one day on a
            // plain start and 0 while track info is being restored. refreshNeeded keeps the
            // refresh item in the menu.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837717_309a24952a_track_types, R.array.Shoutcastradio_1608837717_309a24952a_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                this.loadPlaylist((!this.showingTrackInfo && !trackInfoActive) ? 86400000L : 0L);
            }
            else {
                // A fixed, non-expandable playlist is built synchronously from the four resource
                // arrays and shown at once; refreshNeeded isn't set on this path. The name
                // string must match the one used in expandPlaylist.
                final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608837717_309a24952a/radio_playlist_128";
                final Playlist.PlaylistExpander trackExpander = playlistExpander.addTracks(this, R.array.Shoutcastradio_1608837717_309a24952a_track_files, R.array.Shoutcastradio_1608837717_309a24952a_track_titles, R.array.Shoutcastradio_1608837717_309a24952a_track_descriptions, R.array.Shoutcastradio_1608837717_309a24952a_track_types);
                trackExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                trackExpander.shuffleMode = this.getPlaybackMode();
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.ownerClassName = this.getClass().getName();
                this.playlist = trackExpander.build();
                this.refreshAdapter();
            }
        }
        else {
            // While the manager is busy, a fresh start computes the expandable flags here, since
            // no bundle supplies them, and an expansion in progress shows the refresh indicator.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608837717_309a24952a_track_types, R.array.Shoutcastradio_1608837717_309a24952a_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Shoutcastradio_1608837717_309a24952a_PlaylistManager.isExpanding(this)) {
                this.showRefreshAction();
            }
        }
        // The hardware volume keys change media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotationAtStartValue = defaultDisplay.getRotation();
        }
        this.applyThemeColor(-1);
    }

    /**
     * Managed dialogs: id 2 is the track-info view and id 3 the indeterminate progress shown
     * during a fetch. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // Closing the dialog either way clears showingTrackInfo, so it isn't
                        // refilled after recreation.
                        Shoutcastradio_1608837717_309a24952a.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1608837717_309a24952a.this.showingTrackInfo = false;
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
                    public void onCancel(final DialogInterface dialogInterface) {
                        // Cancel cleans up only while a task is running. removeDialog discards the
                        // dialog, so the next showDialog(3) builds a fresh one.
                        if (Shoutcastradio_1608837717_309a24952a.this.trackInfoTask != null) {
                            Shoutcastradio_1608837717_309a24952a.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1608837717_309a24952a.this.trackInfoTask = null;
                            Shoutcastradio_1608837717_309a24952a.this.trackInfoPendingItem = null;
                            Shoutcastradio_1608837717_309a24952a.this.removeDialog(3);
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

    /**
     * Share is forced into the action bar. The refresh item is kept only when refreshNeeded, and a
     * deferred indicator request from showRefreshAction is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshShowing) {
                this.showRefreshAction();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels any info fetch and drops the service reference before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoPendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * handled decides whether super also sees the item: the shuffle entries, and the repeat
     * entries when there is no playlist, are passed on, while the rest are consumed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            // Always shows the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            }
            // Share text priority: the service's now-playing text unless it equals no_track, plus
            // the uri for a remote item; then the playlist's current track through describeTrack;
            // then listening_to with the app name.
            case R.id.share: {
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.describeTrack(this.playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.savedWindowFlag));
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                break;
            }
            // The scroll position is saved before expansion rebuilds the list.
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                createEventName();
                this.getString(R.string.Shoutcastradio_1608837717_309a24952a_activity_title);
                break;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Scroll position and playback index are saved on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainedInstance = false;
    }

    /**
     * For id 2, each section (artist, album, year, stream and description) has a heading, a rule
     * and a text. All three are shown when the text is non-empty and removed with GONE otherwise.
     * A missing title shows track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        titleText.setText(R.string.track_has_no_title);
                    }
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
                        // The scroll is posted so it runs after the text has been laid out.
                        // ScrollView clamps scrollTo to its content, so scrolling earlier would
                        // stop at the unmeasured height.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608837717_309a24952a.this.trackInfoScrollY);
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
            // For id 3, starts the fetch that fits the item: stream info for live items, and
            // embedded tags for asset and remote files. Each path that delivers a result removes
            // this dialog and shows dialog 2.
            final AudioItem audioItem = this.trackInfoPendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLive()) {
                    if (this.isNewTrackTitle(audioItem.uri)) {
                        this.trackInfoPendingItem = audioItem;
                        final StreamInfoTask shoutcastInfoTask = new StreamInfoTask(new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(final ShoutcastInfo shoutcastInfo) {
                                Shoutcastradio_1608837717_309a24952a.this.showTrackInfo(audioItem, shoutcastInfo);
                            }

                            @Override
                            public void onError(final String uri, final int code) {
                                // The task follows an error with onResult(ShoutcastInfo.empty()).
                                if (code == -3 || code == -1) {
                                    Shoutcastradio_1608837717_309a24952a.this.lastBadHtml = uri;
                                }
                            }
                        });
                        this.trackInfoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[] { audioItem.uri });
                        return;
                    }
                    // A stream known to fail, or one with a null uri, gets the dialog at once with
                    // empty stream info.
                    this.showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                this.trackInfoPendingItem = audioItem;
                final TrackInfoCallback trackInfoListener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        // A null info (the file could not be read) leaves the item's own title and description.
                        final String title = (info != null) ? info.title : null;
                        final String artist = (info != null) ? info.artist : null;
                        final String album = (info != null) ? info.album : null;
                        final String year = (info != null) ? info.year : null;
                        Shoutcastradio_1608837717_309a24952a.this.trackInfoTask = null;
                        Shoutcastradio_1608837717_309a24952a.this.trackInfoPendingItem = null;
                        if (Shoutcastradio_1608837717_309a24952a.this.handler != null) {
                            Shoutcastradio_1608837717_309a24952a.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Shoutcastradio_1608837717_309a24952a.this.removeDialog(3);
                                    // The item's own title stands in when the tags have none.
                                    // Artist, album and year may be null, which hides those
                                    // sections.
                                    Shoutcastradio_1608837717_309a24952a.this.trackInfoTitle = (title != null && title.length() > 0) ? title : audioItem.title;
                                    Shoutcastradio_1608837717_309a24952a.this.trackInfoArtist = artist;
                                    Shoutcastradio_1608837717_309a24952a.this.trackInfoAlbum = album;
                                    Shoutcastradio_1608837717_309a24952a.this.trackInfoYear = year;
                                    Shoutcastradio_1608837717_309a24952a.this.trackInfoShoutcast = "";
                                    Shoutcastradio_1608837717_309a24952a.this.trackInfoDescription = audioItem.description;
                                    Shoutcastradio_1608837717_309a24952a.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1608837717_309a24952a.this.showingTrackInfo = true;
                                    Shoutcastradio_1608837717_309a24952a.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (audioItem.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        final String path = audioItem.uri;
                        final String folder = (this.playlist != null) ? this.playlist.folder : null;
                        // The asset path is relative to the playlist folder. Example: folder music
                        // and uri a.mp3 open music/a.mp3; an empty or null folder opens the uri as
                        // it is.
                        final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                        assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        return;
                    }
                    catch (IOException ex) {
                        // An asset that can't be opened still ends in the dialog, showing the
                        // item's own title and description.
                        ex.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoPendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Shoutcastradio_1608837717_309a24952a.this.showTrackInfo(audioItem, null);
                                }
                            });
                        }
                        return;
                    }
                }
                final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                this.trackInfoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[] { audioItem.uri });
                return;
            }
            // Without a pending item, as when the fetch has already finished, the progress dialog
            // is simply removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Shoutcastradio_1608837717_309a24952a.this.removeDialog(3);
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
            case 1: {
                // Request codes 1 to 3 are the pending types. An empty array means the request was
                // interrupted. Type 3 maps to ringtone type 4.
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
        // The pair is cleared after any result, including other request codes handled by super.
        this.pendingPermissionType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only expandable playlists react here. An EXPANDED status runs expansion again, SAVED reloads
     * with a one-day max age, and any other status leaves the current list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Shoutcastradio_1608837717_309a24952a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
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
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys here must match the ones onCreate reads, including LastBad7Html as spelled. The
     * scroll offset is taken from the live dialog view only while the dialog is showing; otherwise
     * no offset is saved and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.trackInfoPendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoPendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshShowing);
        bundle.putBoolean("NeedRefreshAction", this.refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START action, binds the cache service and registers the three
     * receivers, each only if not already done. It then refreshes the controls from whatever
     * service state is known.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding stays true from bindService until onStop, so a repeated onStart before
        // the connection arrives doesn't bind twice.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!this.cacheServiceBound) {
            // The flag takes bindService's return value, so a failed bind leaves it false and
            // onStop won't unbind.
            this.cacheServiceBound = this.bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only while null. onStop unregisters them and sets
        // them to null, so each start registers exactly one of each.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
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
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        this.refreshPlayback();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving. It then stops the sync
     * task, unbinds both services, unregisters all receivers, stops the blinker and the position
     * updater, and drops the cached title and seek views so the next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1608837717_309a24952a_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound || this.serviceBinding) {
            // Unbinding a connection that was never bound throws IllegalArgumentException, hence
            // the check; a bind still pending is unbound too.
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.resetTitleBlink();
        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.progressUpdater);
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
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
     * Installs playlists coming from the manager service. LOADED adopts, reconciles, saves and
     * refreshes; NOT_LOADED triggers expansion; EXPANDED adopts and hides the refresh indicator;
     * ERROR with ERROR_EXPANDING also hides it.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            boolean syncService = true;
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // syncService is decided against the current playlist before it is replaced. It is
                // false with no service, or when the service holds a playlist that doesn't match.
                if (Shoutcastradio_1608837717_309a24952a.this.audioService == null || Shoutcastradio_1608837717_309a24952a.this.audioService.getPlaylist() != null && !Shoutcastradio_1608837717_309a24952a.this.audioService.getPlaylist().matches(Shoutcastradio_1608837717_309a24952a.this.playlist)) {
                    syncService = false;
                }
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837717_309a24952a.this.getPlaybackMode();
                // The new playlist is read from the manager's static holder. Repeat is forced to
                // OFF and the current shuffle mode is kept.
                final Playlist loaded = Shoutcastradio_1608837717_309a24952a_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Shoutcastradio_1608837717_309a24952a.this.playlist = loaded;
                    Shoutcastradio_1608837717_309a24952a.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608837717_309a24952a.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608837717_309a24952a.this.syncPlaylistWithService(Shoutcastradio_1608837717_309a24952a.this.playlist);
                    Shoutcastradio_1608837717_309a24952a.this.refreshAdapter();
                    // The adopted playlist is saved back through the manager.
                    Shoutcastradio_1608837717_309a24952a.this.savePlaylist();
                    if (syncService) {
                        Shoutcastradio_1608837717_309a24952a.this.audioService.setPlaylist(Shoutcastradio_1608837717_309a24952a.this.playlist);
                        Shoutcastradio_1608837717_309a24952a.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1608837717_309a24952a.this.refreshPlayback();
                    if (Shoutcastradio_1608837717_309a24952a.this.audioService != null && Shoutcastradio_1608837717_309a24952a.this.isPlayingThisRadio() && Shoutcastradio_1608837717_309a24952a.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1608837717_309a24952a.this.startTitleBlink();
                    }
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
                Shoutcastradio_1608837717_309a24952a.this.expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as LOADED but without saving, since the expand request already
                // asked for a save after expanding.
                if (Shoutcastradio_1608837717_309a24952a.this.audioService == null || Shoutcastradio_1608837717_309a24952a.this.audioService.getPlaylist() != null && !Shoutcastradio_1608837717_309a24952a.this.audioService.getPlaylist().matches(Shoutcastradio_1608837717_309a24952a.this.playlist)) {
                    syncService = false;
                }
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608837717_309a24952a.this.getPlaybackMode();
                final Playlist expanded = Shoutcastradio_1608837717_309a24952a_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    Shoutcastradio_1608837717_309a24952a.this.playlist = expanded;
                    Shoutcastradio_1608837717_309a24952a.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608837717_309a24952a.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608837717_309a24952a.this.syncPlaylistWithService(Shoutcastradio_1608837717_309a24952a.this.playlist);
                    Shoutcastradio_1608837717_309a24952a.this.refreshAdapter();
                    if (syncService) {
                        Shoutcastradio_1608837717_309a24952a.this.audioService.setPlaylist(Shoutcastradio_1608837717_309a24952a.this.playlist);
                        Shoutcastradio_1608837717_309a24952a.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1608837717_309a24952a.this.hideRefreshAction();
                return;
            }
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837717_309a24952a.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a string that isn't an
                    // PlaylistStatus name. Only ERROR_EXPANDING changes the UI.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            Shoutcastradio_1608837717_309a24952a.this.hideRefreshAction();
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Mirrors the service's broadcasts onto the controls, but only while the service holds this
     * screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Shoutcastradio_1608837717_309a24952a.this.isPlayingThisRadio()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state string.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing already shows the pause button, with progress and time zeroed and
                    // blinking stopped.
                    case Preparing: {
                        if (Shoutcastradio_1608837717_309a24952a.this.audioService != null) {
                            Shoutcastradio_1608837717_309a24952a.this.setTrackTitle(Shoutcastradio_1608837717_309a24952a.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1608837717_309a24952a.this.setPlayPauseVisible(true);
                        Shoutcastradio_1608837717_309a24952a.this.resetTitleBlink();
                        if (Shoutcastradio_1608837717_309a24952a.this.seekBar != null) {
                            Shoutcastradio_1608837717_309a24952a.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1608837717_309a24952a.this.setTimeText("0:00");
                        break;
                    }
                    // On stop, a real title is blanked, while the no_track text is left as it is.
                    case Stopped: {
                        Shoutcastradio_1608837717_309a24952a.this.resetProgress();
                        Shoutcastradio_1608837717_309a24952a.this.setPlayPauseVisible(false);
                        Shoutcastradio_1608837717_309a24952a.this.resetTitleBlink();
                        if (Shoutcastradio_1608837717_309a24952a.this.statusText != null && !Shoutcastradio_1608837717_309a24952a.this.statusText.equals(Shoutcastradio_1608837717_309a24952a.this.getString(R.string.no_track))) {
                            Shoutcastradio_1608837717_309a24952a.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Shoutcastradio_1608837717_309a24952a.this.refreshPlayback();
                        Shoutcastradio_1608837717_309a24952a.this.setPlayPauseVisible(true);
                        Shoutcastradio_1608837717_309a24952a.this.resetTitleBlink();
                        break;
                    }
                    case Paused: {
                        Shoutcastradio_1608837717_309a24952a.this.setPlayPauseVisible(false);
                        Shoutcastradio_1608837717_309a24952a.this.startTitleBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The rows are redrawn after every state change so they reflect the new state.
                final RecyclerView.Adapter adapter = Shoutcastradio_1608837717_309a24952a.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Position broadcasts update the seek bar when there is one, and always the time text;
            // a missing extra reads as 0.
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1608837717_309a24952a.this.seekBar != null) {
                    final int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1608837717_309a24952a.this.seekBar.setProgress(position);
                    Shoutcastradio_1608837717_309a24952a.this.setTimeText(TimeFormatter.format(position));
                    return;
                }
                final int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                Shoutcastradio_1608837717_309a24952a.this.setTimeText(TimeFormatter.format(position));
                return;
            }
            // Empty or missing text shows no_track. While the service is stopped and a real title
            // is showing, the new text is replaced by an empty one.
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Shoutcastradio_1608837717_309a24952a.this.audioService != null && Shoutcastradio_1608837717_309a24952a.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1608837717_309a24952a.this.statusText != null && !Shoutcastradio_1608837717_309a24952a.this.statusText.equals(Shoutcastradio_1608837717_309a24952a.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                else {
                    nowPlaying = Shoutcastradio_1608837717_309a24952a.this.getString(R.string.no_track);
                }
                Shoutcastradio_1608837717_309a24952a.this.setTrackTitle(nowPlaying);
                return;
            }
            // An ERROR broadcast shows its message in the title view.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action) && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1608837717_309a24952a.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute. The loop reads the activity's fields from the
         * background thread.
         */
        Shoutcastradio_1608837717_309a24952a activity;

        /**
         * Returns whether any cache entry was changed. Both branches fix pinning: a pinned entry
         * loses its pin when the cache is disabled or its file is gone, and an unpinned DOWNLOADED
         * entry is pinned if its file exists or reset to NONE if not. With a service, queued
         * entries are downloaded again and play states follow the player.
         */
        @Override
        protected final Object doInBackground(final Object[] params) {
            final Playlist currentPlaylist = activity.playlist;
            final AudioService audioService = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // storageAvailable holds the cache-enabled setting and networkAvailable holds the
                // auto-download setting.
                final boolean storageAvailable = CachePreferences.isCacheEnabled();
                final boolean networkAvailable = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    final boolean samePlaylist = currentPlaylist.matches(audioService.getPlaylist());
                    // When the service is playing another playlist, an empty item stands in for
                    // the current one. isCurrent is only used together with samePlaylist.
                    final AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    final int size = currentPlaylist.size();
                    changed = false;
                    // isCancelled is checked before each item, so a cancel from syncCache or
                    // onStop ends the scan between items.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String path = item.uri;
                            final boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.audioCacheService.isDownloaded(path)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(path);
                                if (cacheItem.pinned) {
                                    if (!(storageAvailable && activity.isCacheFileReady(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(path, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCacheFileReady(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(path, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState status = cacheItem.state;
                                // Queued entries are downloaded again only with auto-download on,
                                // and only for downloadable items that aren't live. A PLAYING or
                                // STREAMING mark on any other item becomes STOPPED.
                                if (networkAvailable && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's state follows the player: STREAMING or PLAYING
                            // while playing, PAUSED when paused. A stopped player leaves it
                            // unchanged by way of continue.
                            if (samePlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(path, newStatus);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without a service, only the pinning fix-ups run, and play states are left
                    // alone.
                    final int size = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String path = item.uri;
                            if (activity.audioCacheService.isDownloaded(path)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(path);
                                if (cacheItem.pinned) {
                                    if (storageAvailable && activity.isCacheFileReady(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(path, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCacheFileReady(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(path, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                final AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws only when doInBackground reported a change and the task wasn't cancelled.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
