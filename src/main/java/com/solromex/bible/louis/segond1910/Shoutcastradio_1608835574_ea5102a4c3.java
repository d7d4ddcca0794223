/*
 * Shows a radio playlist in a RecyclerView and drives a bound AudioService by sending it play,
 * pause, stop, previous and next intents. The playlist is either built straight from four resource
 * arrays, or, when those describe expandable tracks, loaded from a saved JSON file or expanded by
 * the playlist manager service. The manager hands each result back through its static
 * current-playlist slot and announces it with a local broadcast to PlaylistManagerReceiver. Player
 * state, position and now-playing text arrive as broadcasts to AudioServiceReceiver, which changes
 * the controls only while the service plays this playlist. A second bound cache service,
 * reconciled in the background by CacheSyncTask, tracks per-track download and play state, and
 * context-menu actions use it together with ringtone, share and track-info dialogs.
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
import android.content.res.AssetManager;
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
 * Handles its own control buttons as a View.OnClickListener and receives row taps and row
 * context-menu requests from the PlaylistAdapter it creates in setupPlaylistView. Bindings and
 * receivers exist only between onStart and onStop, so service callbacks reach this screen only
 * while it is started.
 */
public class Shoutcastradio_1608835574_ea5102a4c3 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Keys for the saved-instance Bundle, for the launching intent's extras and for the activity's
     * private preferences; each Bundle key written in onSaveInstanceState is read back under the
     * same name in onCreate.
     */
    protected static final String STATUS_TEXT = "StatusText";
    protected static final String LIST_INDEX = "listIndex";
    protected static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    protected static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    protected static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    protected static final String PLAYER_STATE = "playerState";
    protected static final String CURRENT_TRACK = "currentTrack";
    /**
     * Intent extra holding the index of the track to play once both the playlist and the audio
     * service are ready; onCreate reads it as -1 when absent.
     */
    protected static final String AUTO_PLAY_TRACK = "AutoPlayTrack";
    protected static final String FROM_NOTIFICATION = "fromNotification";
    protected static final String LAST_BAD_7_HTML = "LastBad7Html";
    protected static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    protected static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    protected static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    protected static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    protected static final String TRACK_INFO_YEAR = "TrackInfoYear";
    protected static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    protected static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    protected static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    protected static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * File name the playlist manager loads from and saves to; it goes with every load, save and
     * expand intent and with the load intent built for a download-then-play request.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608835574_ea5102a4c3_playlist.json";
    /**
     * Ids for the managed dialogs: GET_TRACK_INFO_DIALOG is the progress dialog whose preparation
     * starts a metadata fetch, and TRACK_INFO_DIALOG shows the fetched result.
     */
    protected static final int TRACK_INFO_DIALOG = 2;
    protected static final int GET_TRACK_INFO_DIALOG = 3;
    private static boolean sEnabled = true;
    final static private String ANALYTICS_CATEGORY = "Radio";
    /**
     * Shared by all instances; checkAccess asks it whether the screen may open.
     */
    private static AndromoActivity.AccessChecker sDialogHelper = new AndromoActivity.AccessChecker();
    /**
     * Request code for the system write-settings screen, matched in onActivityResult; the
     * storage-permission requests use the ringtone type numbers 1 to 3 instead.
     */
    private static final int REQUEST_CODE_MODIFY_SETTINGS = 50;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still be
     * non-null after an unbind; most methods null-check it because clicks and broadcasts can come
     * before the first connection.
     */
    private AudioService audioService;

    /**
     * Lower-cases the category and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsEvent() {
        return ANALYTICS_CATEGORY.toLowerCase() + "_event";
    }

    /**
     * Inflated anew each time onCreateDialog builds the track info dialog; onPrepareDialog fills
     * it and onSaveInstanceState reads its scroll offset.
     */
    private View infoView;
    /**
     * Vertical offset of the info dialog's scroll view; saved while the dialog shows and
     * re-applied after layout in onPrepareDialog, and reset to 0 whenever a new result is shown.
     */
    int infoScrollY;
    /**
     * Contents of the track info dialog, filled by showTrackInfo or by the file-tag callback and
     * saved and restored across recreation; a null or empty field hides that section's heading,
     * divider and text.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * The running metadata task; the progress dialog's cancel listener and onDestroy cancel it
     * through this reference.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Non-null while a metadata fetch is wanted or running. Every result callback first checks it
     * and returns when it has become null, which is how cancelling the progress dialog or
     * destroying the activity stops a late result from opening a dialog.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Uri of the live stream whose last info lookup failed; hasChangedHtml compares against it so
     * the same stream is not queried again straight away. Declared volatile, so a write from any
     * thread is seen by later reads.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe tracks that need expanding; it selects loading over
     * direct building in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, setupPlaylistView or onServiceConnected plays the first track once both the
     * playlist and the service are ready.
     */
    private boolean autoPlayPending;
    private boolean retainingConfig;
    /**
     * Found lazily by setCurrentTimeText; refreshPlaybackState, progressUpdater and the blinker
     * all act on this view.
     */
    private TextView timeCurrentView;

    /**
     * Assigned in onCreate; several methods call getAdapter on it directly.
     */
    protected RecyclerView recyclerView;
    /**
     * Kept so saveScrollPosition and restoreScrollPosition can read and set the first visible row.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Set in onCreateOptionsMenu only when the refresh action is kept; expanding its action view
     * is what shows the refresh spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu honours it,
     * and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is up; the dialog's OK and cancel listeners clear it.
     */
    boolean showingTrackInfo;
    /**
     * Replaced by each playlist the manager publishes, or by the service's own instance when the
     * two match, so the adapter, the service and this screen can share one object.
     */
    private Playlist playlist;
    private TextView trackTitleView;
    private ImageButton playButton;

    /**
     * Listens for the audio service's local broadcasts; onStart registers a new instance and
     * onStop unregisters it.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Drops every broadcast unless the service is bound and plays a playlist matching this
            // one, so playback started from another screen does not change these controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // The STATE extra must be an exact PlaybackState name; valueOf throws on a missing
                // or unknown name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // A track is loading: show the service's now-playing text, show the pause
                    // button, and reset the seek bar and time to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Clears the title on stop, but leaves a null title or the no_track text in
                    // place so that message stays visible.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (trackTitle != null
                                && (!trackTitle.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackState reads the position and restarts the once-a-second
                    // progress updates.
                    case Playing:
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // The time text blinks while paused; every other state calls stopBlinking,
                    // which leaves it visible.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Redraws every row after any state change so each row can show the new player
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the time text from SEEK_POSITION (0 when absent); the seek
                // bar moves only when one was found.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes the no_track string. A non-empty text while the player is
                // stopped blanks the title instead, unless the title currently reads no_track, in
                // which case the new text replaces it.
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                if ((text == null) || (text.length() == 0)) {
                    // No information
                    text = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && (trackTitle != null)
                        && (!trackTitle.equals(getString(R.string.no_track)))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                // A broadcast error message replaces the title; without a message the title is
                // left as it is.
                String error = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Looks the view up once and keeps it; layouts without a time_current view are skipped
     * quietly.
     */
    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Stores the text before touching any view, so onSaveInstanceState and the Stopped check see
     * it even when no title view exists. playTrack and onStop set trackTitleView to null, which
     * forces a fresh lookup here.
     */
    private void setTrackTitle(String text) {
        trackTitle = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when the service is bound, this screen has a playlist, and Playlist.matches
     * accepts the service's playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return ((audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * With title "Song", artist "A", no album and year "1999", the text is "Song (A, 1999)". A
     * remote track also gets " " plus its uri, and a track with no title uses the uri alone. The
     * result is the listening_to format applied to that text, or "" when the text is empty.
     */
    private String buildNowPlayingText(AudioItem track) {
        String text = "";
        if (track != null) {
            String title = track.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = track.artist;
                String album = track.album;
                String musicYear = track.year;
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((musicYear != null) && (musicYear.length() > 0));
                // Parentheses are added only when at least one of artist, album and year is
                // present; with album "B", year "2001" and no artist, "Song" becomes "Song (B,
                // 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    String artistInfo = title + " (";
                    if (hasArtist) {
                        artistInfo += artist;
                        if (hasAlbum) {
                            artistInfo += ", " + album;
                        }
                        if (hasYear) {
                            artistInfo += ", " + musicYear;
                        }
                    } else if (hasAlbum) {
                        artistInfo += album;
                        if (hasYear) {
                            artistInfo += ", " + musicYear;
                        }
                    } else if (hasYear) {
                        artistInfo += musicYear;
                    }
                    title = artistInfo + ")";
                }
                if (track.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + track.uri;
                } else {
                    text = title;
                }
            } else {
                // With no title, the uri is used for local and remote tracks alike; with no uri
                // either, the text stays empty and the method returns "".
                String uri = track.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = track.uri;   // No title, use URL
                }
            }
        }
        // listening_to takes the text as its format argument; callers read "" as "no text" and
        // fall back to the app name.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * setCurrentPlaylist must run before startService, because the manager takes the playlist from
     * that static slot. The result arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING;
     * both stop the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.class);
        // The builder carries no tracks itself; the manager reads them from the resource arrays
        // named in the extras below.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // Unique playlist key for this playlist, that won't change across app launches
        builder.name = "Shoutcastradio_1608835574_ea5102a4c3/radio_playlist_81";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        // Keeps the current shuffle order, taken from this playlist or the service, and forces
        // repeat off, the same settings onCreate and the manager receiver apply.
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.setCurrentPlaylist(builder.build());
        // The same four resource arrays that onCreate passes to addTracks when the playlist needs
        // no expanding.
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835574_ea5102a4c3_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835574_ea5102a4c3_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835574_ea5102a4c3_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835574_ea5102a4c3_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Called from onCreate for a directly built playlist and from the manager receiver for each
     * loaded or expanded one. It creates the adapter on the first call and swaps the playlist into
     * it afterwards, restores the scroll position, starts a cache sync, and then serves any
     * pending auto-play request.
     */
    private void setupPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1608835574_ea5102a4c3);
            recyclerView.setAdapter(adapter);
        } else {
            // Existing adapter, replace the playlist
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        syncCache();
        // When called from onCreate the service is never bound yet, so any auto-play request is
        // left for onServiceConnected.
        if ((playlist == null) || (audioService == null)) {
            return;
        }
        // Plays the requested index only when the service is stopped, or is paused on a different
        // playlist, so playback already on this playlist is not restarted. The index is reset to
        // -1 either way; with AUTO_PLAY_TRACK 2 and the service paused on this playlist, nothing
        // plays and the request is dropped.
        if (autoPlayIndex >= 0) {
            final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                playTrack(autoPlayIndex);
            }
            autoPlayIndex = -1;
        } else if (autoPlayPending) {
            final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                playTrack(0);
            }
        } else {
            // Neither request is pending, so there is nothing to clear.
            return;
        }
        autoPlayPending = false;
    }

    /**
     * Cancels the previous sync before starting a new one; onPostExecute checks isCancelled, so
     * only the newest run can redraw the list. Called from setupPlaylistView and once the cache
     * service connects.
     */
    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * A preferences file under a fixed name rather than this activity's own preferences;
     * setPlaylistMode and setRepeatMode write PLAYLIST_MODE and REPEAT_MODE to it.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Precedence: this playlist's shuffle mode, then the bound service's, then SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * getPreferences is private to this activity class; without a saved LIST_INDEX the list
     * scrolls to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when there is none, for example in an empty list.
     * The playlist's playback state name and current index go into the same commit, which writes
     * synchronously. Called on every pause and before a refresh.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt(LIST_INDEX, listIndex);
                    if (playlist != null) {
                        prefsEditor.putString(PLAYER_STATE, playlist.playbackState.name());
                        prefsEditor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Sets the index on the playlist first, then takes the item from the adapter; without an
     * adapter item or a service only the index changes. The playlist is handed to the service
     * before the play intent so the intent's TRACK_INDEX refers to this playlist.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Forces the next refreshPlaybackState to reload the title from the service.
            trackTitleView = null;    // Old reference now invalid
            // bindRequested stops onStart from binding a second time; when already bound, the
            // controls refresh straight away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Acts only when the service plays this playlist. A position of -1 shows "0:00". While
     * playing, any queued progressUpdater is removed before a new one is posted 1000 ms ahead, so
     * only one update chain runs. The title is reloaded from the service only after its view
     * reference was cleared.
     */
    private void refreshPlaybackState() {
        if ((audioService == null) || !isPlayingCurrentPlaylist()) {
            return;
        }
        if (audioService.hasTrack()) {
            int currentPosition;
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            currentPosition = audioService.getPosition();
            setCurrentTimeText((currentPosition != -1) ? TimeFormatter.format(currentPosition) : "0:00");
            if (audioService.isPlaying() && (timeCurrentView != null)) {
                timeCurrentView.removeCallbacks(progressUpdater);
                timeCurrentView.postDelayed(progressUpdater, 1000);
            }
        } else {
            setCurrentTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index with an
     * item, not a live stream, and a phone radio for the ringtone type; each failure shows a toast
     * and returns. The request then goes to SetRingtoneService with the item, the playlist folder
     * and the type.
     */
    private void startSetRingtone(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLive()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Publishes the playlist through the manager's static slot before starting the service, the
     * same order expandPlaylist needs; the PLAYLIST_SAVED reply needs no action here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * maxFileAge is in milliseconds: onCreate passes 86,400,000 (24 hours) or 0 while a track info
     * dialog is being restored, and onRestart passes 24 * 60 * 60 * 1000, the same 86,400,000. The
     * reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxFileAge) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAge);
        startService(intent);
    }

    /**
     * -1 means no request; onCreate sets it only on a fresh start, so recreating the activity does
     * not replay the track.
     */
    private int autoPlayIndex = -1;
    private int displayRotation = -1;
    /**
     * Connection for the audio service bound in onStart and playTrack.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Refreshes the controls first, then reconciles playlists. A service with no playlist, or
        // an empty one, receives this one; a service holding a matching playlist lends its
        // instance to this screen and the adapter; a service playing a different playlist is left
        // alone.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlaybackState();
            if ((audioService != null) && isPlayingCurrentPlaylist() &&
                    (audioService.getState() == AudioService.PlaybackState.Paused)) {
                startBlinking();
            }
            if ((playlist != null) && (audioService != null)) {
                final Playlist playlistFromService = audioService.getPlaylist();
                if ((playlistFromService == null) || (playlistFromService.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.matches(playlistFromService)) {
                        playlist = playlistFromService;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlistFromService);
                        }
                    }
                }
                // The same rule as in setupPlaylistView; whichever of the two first runs with both
                // a playlist and a service consumes the request. Unlike setupPlaylistView, the
                // first-track request here plays without checking the service state.
                if (autoPlayIndex >= 0) {
                    final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last value until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service bound in onStart. It moves the service to the shared
     * audio_cache.dat file, merges this activity's own cache file into it through
     * mergeAndDeleteCache, and then starts a sync so the rows show the merged states.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835574_ea5102a4c3_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // pendingCacheTask is dropped together with the binding.
            cacheBound = false;
            pendingCacheTask = null;
        }
    };

    /**
     * Each tick flips the current-time view between visible and invisible; stopBlinking always
     * leaves it visible.
     */
    private BlinkTimer titleBlinker =
            new BlinkTimer(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (timeCurrentView != null) {
                                timeCurrentView.setVisibility(
                                        titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                                titleBlinkVisible = !titleBlinkVisible;
                            }
                        }
                    }
            );

    /**
     * Shows the service position and reposts itself 1000 ms later only while the service still
     * plays, so the chain ends by itself after a pause or stop. A position of -1 shows "0:00". It
     * posts on the seek bar when one exists, otherwise on the time view.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    private void startBlinking() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Does nothing before the time view is known; otherwise stops the timer and makes the view
     * visible so a blink tick cannot leave it hidden.
     */
    private void stopBlinking() {
        if ((titleBlinker != null) && (timeCurrentView != null)) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onStop clears seekBar, so it is looked up again here.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Called from the stream info callback, so the UI work is posted to uiHandler. The task and
     * pending item are cleared first so a later cancel of the progress dialog does nothing. A null
     * info, or the very ShoutcastInfo.empty() instance, gives the item title alone and no stream
     * section. Otherwise, with item title "Radio" and song title "Tune", the title becomes
     * "Radio", two line separators, then "Tune".
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GET_TRACK_INFO_DIALOG);
                    String shoutcastInfo;
                    if ((info == null) || (info == ShoutcastInfo.empty())) {
                        infoTitle = item.title;
                        shoutcastInfo = "";
                    } else {
                        String separator = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            infoTitle = item.title
                                    + separator
                                    + separator
                                    + info.getSongTitle();
                        } else {
                            infoTitle = item.title;
                        }
                        // Five lines: online or offline (status non-zero is online), current and
                        // unique listeners, peak listeners, maximum listeners and bitrate, each
                        // from its format string.
                        shoutcastInfo =
                                getString(info.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline)
                                        + separator
                                        + getString(
                                        R.string.metadata_current_listeners, info.currentListeners,
                                        info.uniqueListeners)
                                        + separator
                                        + getString(
                                        R.string.metadata_peak_listeners, info.peakListeners)
                                        + separator
                                        + getString(
                                        R.string.metadata_max_listeners, info.maxListeners)
                                        + separator
                                        + getString(
                                        R.string.metadata_bitrate, info.bitrate);
                    }
                    infoShoutcast = shoutcastInfo;
                    // Streams have no artist, album or year here, so those sections of the dialog
                    // are hidden.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    Shoutcastradio_1608835574_ea5102a4c3.this.showDialog(TRACK_INFO_DIALOG);
                    hasChangedHtml(item.uri);
                }
            });
        }

    }

    /**
     * True only for a non-null uri that differs from the last failed one; a stream that just
     * failed shows empty info instead of being queried again.
     */
    private boolean hasChangedHtml(String html) {
        return (html != null) && (!html.equals(lastBadHtml));
    }

    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not resolved yet; onCreate fills it from ThemeHelper.getThemeId, and the share
     * fallback passes it to ThemeHelper.getAppName.
     */
    int themeColor = -1;
    private int controlsBackgroundColor;
    private SeekBar seekBar;
    /**
     * The last text given to setTrackTitle; saved as STATUS_TEXT and compared with no_track when
     * the player stops.
     */
    private String trackTitle;

    private CacheSession pendingCacheTask;
    private AudioCacheService audioCacheService;
    /**
     * onStart takes bindService's return value here; onServiceConnected sets it true and
     * onServiceDisconnected and onStop set it false.
     */
    private boolean cacheBound;

    /**
     * The group id says which action each item is for, and the item id carries the track index;
     * onContextItemSelected decodes both. Group 6 is track info, 1 ringtone, 2 notification sound,
     * 3 alarm sound and 4 share. Invalid indexes give no items. The allow flags start as false for
     * ringtone, notification and alarm and true for share, and the ringtone item also needs a
     * phone radio.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int selectedIndex) {
        if ((playlist == null) || !playlist.isValidIndex(selectedIndex)) {
            return;
        }
        AudioItem track = playlist.getItem(selectedIndex);
        if (track != null) {
            menu.setHeaderTitle(track.title);
            menu.add(6, selectedIndex, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneAllowed && hasTelephony()) {
            menu.add(1, selectedIndex, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(2, selectedIndex, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, selectedIndex, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, selectedIndex, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * bindRequested is set when bindService is called and serviceBound when the connection
     * arrives; onStop unbinds when either is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private AudioServiceReceiver musicServiceReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private boolean shareVisible = true;
    /**
     * -1 means no request. The ringtone type and track index are kept here across the permission
     * dialog, the system permission prompt and the write-settings screen.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    private CacheSyncTask cacheSyncTask;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One Toast is reused so quick repeated messages replace each other instead of queueing.
     */
    private Toast toast = null;

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // Brings the cache state of each playlist track in line with the player and the files on disk
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the background loop reads the playlist and both
         * services through it.
         */
        Shoutcastradio_1608835574_ea5102a4c3 activity;

        /**
         * Reads the playlist and the audio service once at the start. Returns true when it changed
         * any cache entry, and false when there is no playlist or no bound cache service.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean cacheChanged = false;
            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                final boolean cacheEnabled = CachePreferences.isCacheEnabled();
                final boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null) {
                    // When another playlist is active, the current item is the empty item, so no
                    // row counts as current.
                    boolean playlistIsActive = currentPlaylist.matches(audioService.getPlaylist());
                    AudioItem currentItem = playlistIsActive ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int trackCount = currentPlaylist.size();
                    // Stops early once cancelled; syncCache and onStop cancel it.
                    for (int trackIndex = 0; (trackIndex < trackCount) && !isCancelled(); trackIndex++) {
                        AudioItem item = currentPlaylist.getItem(trackIndex);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentItem);
                            // Only tracks the cache reports as downloaded have their file state
                            // checked.
                            if (activity.audioCacheService.isDownloaded(fromUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                                // A pinned entry whose file is gone, or whose cache is disabled,
                                // has its flag cleared.
                                if (cacheItem.pinned) {
                                    boolean cacheFileExists = cacheEnabled
                                            && activity.isCacheFilePresent(cacheItem.fileName);
                                    if (!cacheFileExists) {
                                        activity.audioCacheService.setItemFlag(fromUri, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheFileExists = cacheEnabled
                                            && activity.isCacheFilePresent(cacheItem.fileName);
                                    if (cacheFileExists) {
                                        activity.audioCacheService.setItemFlag(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, a QUEUED entry starts downloading, but
                                // only for downloadable, non-live items.
                                if (autoDownload && (cacheState == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (((cacheState == CacheItem.CacheState.PLAYING)
                                        || (cacheState == CacheItem.CacheState.STREAMING))
                                        && !(playlistIsActive && isCurrentTrack)) {
                                    // The player started playing elsewhere or it's stopped
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                            // The active current track takes its state from the player: STREAMING
                            // or PLAYING while playing, PAUSED while paused; any other player
                            // state leaves it unchanged.
                            if (playlistIsActive && isCurrentTrack) {
                                CacheItem.CacheState state;
                                if (audioService.isPlaying()) {
                                    state = audioService.isStreaming() ?
                                            CacheItem.CacheState.STREAMING :
                                            CacheItem.CacheState.PLAYING;
                                } else if (audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;   // Current state is neither playing nor paused
                                }
                                activity.audioCacheService.setItemStatus(fromUri, state);
                                cacheChanged = true;
                            }
                        }
                    }
                } else {    // audio service is null
                    // Without an audio service only the file checks run; the continue statements
                    // skip entries needing no change, so cacheChanged stays false for them.
                    int trackCount = currentPlaylist.size();
                    for (int trackIndex = 0; (trackIndex < trackCount) && !isCancelled(); trackIndex++) {
                        AudioItem item = currentPlaylist.getItem(trackIndex);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (activity.audioCacheService.isDownloaded(fromUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                                if (cacheItem.pinned) {
                                    boolean cacheFileExists = cacheEnabled
                                            && activity.isCacheFilePresent(cacheItem.fileName);
                                    if (!cacheFileExists) {
                                        activity.audioCacheService.setItemFlag(fromUri, false);
                                    } else {
                                        continue;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheFileExists = cacheEnabled
                                            && activity.isCacheFilePresent(cacheItem.fileName);
                                    if (cacheFileExists) {
                                        activity.audioCacheService.setItemFlag(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return cacheChanged;
        }

        /**
         * Redraws every row only when the run was not cancelled, something changed, and the list
         * still exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean cacheChanged = (Boolean) result;
            if (!isCancelled() && cacheChanged && (activity.recyclerView != null)) {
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

    /**
     * The stored name is resolved to a path by the cache service; a missing service or an empty
     * name counts as absent.
     */
    private boolean isCacheFilePresent(String filePath) {
        return (audioCacheService != null) && (filePath != null) && (filePath.length() > 0)
                && new File(audioCacheService.getFilePath(filePath)).exists();
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the playlist manager's results; onStart registers it and onStop unregisters it, so
     * replies sent while stopped are not received here.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out from the old playlist before it is replaced: true when the service
                // has no playlist or its playlist matches this one.
                boolean isPlayingThisPlaylist = ((audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().matches(playlist)));
                // Repeat is forced off and the shuffle order carried over from the old playlist or
                // the service.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                // The new playlist is read from the manager's static slot, not from the intent.
                Playlist newPlaylist = Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Carries the service's current index and state into the new instance before
                    // the view shows it.
                    Shoutcastradio_1608835574_ea5102a4c3.syncServicePlaylist(Shoutcastradio_1608835574_ea5102a4c3.this, playlist);
                    setupPlaylistView();
                    // The loaded playlist is saved again through the manager.
                    savePlaylist();
                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    if ((audioService != null) && isPlayingCurrentPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        startBlinking();
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Falls back to expanding from the resource arrays, which shows the refresh
                // spinner.
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingThisPlaylist = ((audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist newPlaylist = Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608835574_ea5102a4c3.syncServicePlaylist(Shoutcastradio_1608835574_ea5102a4c3.this, playlist);
                    setupPlaylistView();
                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops even when the manager published no playlist.
                stopRefreshSpinner();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must be a PlaylistStatus name; only ERROR_EXPANDING needs action here.
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        boolean externalStorageAvailable = false;
        String ext_storage_state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(ext_storage_state)) {
            // We can read and write files
            externalStorageAvailable = true;
        }
        return externalStorageAvailable;
    }

    /**
     * From API 23 the app needs explicit leave to change system settings; before that, the
     * manifest permission is enough, so the answer is true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager is treated as having a phone; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean phone = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return phone;
    }

    /**
     * When the menu item exists, the action view is expanded at once and the request cleared;
     * otherwise onCreateOptionsMenu calls this again after finding the item.
     */
    private void startRefreshSpinner() {
        // Without a menu item yet, remember to start it once the menu is created
        startProgressWhenReady = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
    }

    /**
     * Also drops a pending request, so a spinner stopped before the menu exists never appears.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * applyToolbarTint replaces these with the given or themed color when one is available;
     * accentColorDark then starts from accentColor.
     */
    private int accentColor = -536870913;
    private int accentColorDark = -536870913;

    /**
     * Static helper that moves the service onto a newly published playlist without losing its
     * place. It returns without change when the service holds a different playlist.
     */
    private static void syncServicePlaylist(final Shoutcastradio_1608835574_ea5102a4c3 activity, Playlist playlist) {
        if ((activity.audioService == null) || (playlist == null)) {
            return;
        }
        // A service with no playlist simply receives the new one.
        final Playlist playlistFromService = activity.audioService.getPlaylist();
        if (playlistFromService != null) {
            Playlist.prepare();
            // When the service's playlist is not the activity's current one but matches the new
            // one, the current index is carried over. The service's index is kept when its item
            // there is the one playing; otherwise the playing item is looked up in the new
            // playlist, then by uri. For example, with the service index at -1 and the playing
            // item's uri at row 2 of the new playlist, the index becomes 2.
            if (!playlistFromService.isEqualTo(activity.playlist)) {
                if (!playlistFromService.matches(playlist)) {
                    return;
                }
                int currentIndex = playlistFromService.getCurrentIndex();
                if ((currentIndex == -1) || !AudioItem.areSame(playlistFromService.getItem(currentIndex),
                        activity.audioService.getCurrentItem())) {
                    AudioItem currentItem = activity.audioService.getCurrentItem();
                    if (currentItem != null) {
                        currentIndex = playlist.indexOf(currentItem);
                        if (currentIndex == -1) {
                            // Try matching using the track URI
                            currentIndex = playlist.indexOfUri(currentItem.uri);
                        }
                    } else {
                        currentIndex = -1;
                    }
                }
                // An index of -1 or out of range leaves the new playlist's index as it was.
                if (playlist.isValidIndex(currentIndex)) {
                    playlist.setCurrentIndex(currentIndex);
                }
            }
            // The service's playback state is copied into the new playlist whenever the service
            // had a playlist.
            playlist.playbackState = activity.audioService.getState();
        }
        activity.audioService.setPlaylist(playlist);
        activity.audioService.playerType = 3;
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, stores it under PLAYLIST_MODE,
     * and shows modeText only when non-empty; the options menu passes null, so its changes are
     * silent.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String modeText) {
        if ((playlist != null)) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences settingsPrefs = getPlayerPreferences();
        if (settingsPrefs != null) {
            SharedPreferences.Editor prefsEditor = settingsPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if ((modeText != null) && (modeText.length() > 0)) {
            showToast(modeText);
        }
    }

    /**
     * Changes the service's repeat mode through the service, mirrors it on this playlist and
     * stores it under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences settingsPrefs = getPlayerPreferences();
        if (settingsPrefs != null) {
            SharedPreferences.Editor prefsEditor = settingsPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; Back or a
     * touch outside goes to the cancel listener.
     */
    private void showConfirmDialog(String message,
            DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Exactly one of play and pause is visible when both exist; pause shows only while the service
     * plays this playlist, whatever isPlaying says.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After the base refresh, reloads the content ad into its layout.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return ANALYTICS_CATEGORY;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835574_ea5102a4c3_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return sDialogHelper.isAllowed(this, "none");
    }

    /**
     * The shared audio layout; onCreate then fills its controls stub with the radio controls.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    private void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * A -1 argument means take the primary color of the toolbar theme. accentColorDark comes from
     * the theme's accent color, falling back to accentColor. The play, pause and stop icons and
     * the title and time texts are tinted with accentColor. onCreate passes -1 and applyColors
     * passes the text color.
     */
    private void applyToolbarTint(int themeColor) {
        if (themeColor == -1) {
            int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
                this.accentColor = themeColor;
            }
        } else {
            this.accentColor = themeColor;
        }
        this.accentColorDark = this.accentColor;
        int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            this.accentColorDark = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), this.accentColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A theme color of -1 leaves the controls background alone; the text color goes on to
     * applyToolbarTint, where -1 again means themed.
     */
    @Override
    protected final void applyColors(int themeColor, int textColor) {
        if (themeColor != -1) {
            controlsBackgroundColor = themeColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyToolbarTint(textColor);
    }

    /**
     * Stores the pending request so onActivityResult can resume it. OK opens the system
     * write-settings screen for this package; Cancel, Back or any other button clears the request.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        this.pendingRingtoneType = requestType;
        this.pendingTrackIndex = trackIndex;
        String explanation =
                getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(intent, REQUEST_CODE_MODIFY_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
        DialogInterface.OnCancelListener onCancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };
        showConfirmDialog(explanation, onClickListener, onCancelListener);
    }

    /**
     * Records the request, then takes one of three paths: a rationale dialog followed by the
     * permission request, a direct permission request, or, when storage writing is already
     * granted, startSetRingtone at once. The request type 1, 2 or 3 doubles as the permission
     * request code, which onRequestPermissionsResult maps back to the ringtone type.
     */
    private void setRingtoneWithPermission(int requestType, int trackIndex) {
        this.pendingRingtoneType = requestType;
        this.pendingTrackIndex = trackIndex;
        String explanation;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                explanation =
                        getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1608835574_ea5102a4c3.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        };
                DialogInterface.OnCancelListener onCancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        };
                showConfirmDialog(explanation, onClickListener, onCancelListener);
                return;
            }

            ActivityCompat.requestPermissions(
                    Shoutcastradio_1608835574_ea5102a4c3.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);

        } else {
            // Permission has already been granted
            switch (requestType) {
                // Maps the menu group number to the RingtoneManager type; any other number sets
                // nothing.
                case 1:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException, and every caller passes one of the three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(resId);
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getString(R.string.Shoutcastradio_1608835574_ea5102a4c3_activity_title);
    }

    /**
     * On return from the write-settings screen the request resumes only when both pending values
     * are set; the second pass then goes through the storage permission check. Without write
     * access the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MODIFY_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1)) {
                    setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Play hands this playlist to the service and plays its current index, or index 0 without a
     * playlist. Pause and stop only send intents. Previous and next move the service when it plays
     * this playlist; otherwise they only move the playlist's cursor and redraw, without playing.
     */
    @Override
    public void onClick(View currentFocus) {
        if (currentFocus != null) {
            int clickedViewId = currentFocus.getId();
            if (clickedViewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEvent();
                    getString(R.string.Shoutcastradio_1608835574_ea5102a4c3_activity_title);
                }
            } else if (clickedViewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    startService(intent);
                }
            } else if (clickedViewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    startService(intent);
                }
            } else if (clickedViewId == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (clickedViewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (clickedViewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast naming the new
                // state.
                boolean isSequential = (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL);
                if (isSequential) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (clickedViewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the track index and the group id the action. Group 6 opens the progress
     * dialog, and its preparation starts the metadata fetch. Groups 1 to 3 set a ringtone,
     * notification or alarm sound, 4 shares, and 11 to 19 manage playback, downloads and cached
     * files. Handled groups return true; others go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {    // If the user didn't invoke the menu on an item ...
            return super.onContextItemSelected(item);    // ... cancel the context menu
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                final AudioItem infoItem = playlist.getItem(trackIndex);
                if (infoItem != null) {
                    pendingTrackInfoItem = infoItem;
                    showDialog(GET_TRACK_INFO_DIALOG);
                }
            }
            return true;
        }
        switch (groupId) {
            // The allow flag is checked again, and the write-settings screen comes first when that
            // access is missing.
            case 1:
                if (this.ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            // Shares the built now-playing text, or listening_to with the app name when that text
            // is empty.
            case 4:
                if (this.shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem currentTrack = playlist.getItem(trackIndex);
                        if (currentTrack != null) {
                            String text = buildNowPlayingText(currentTrack);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, themeColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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
            // Download, then play: a service PendingIntent for the PLAY action carries the track
            // index, player type 3, the playlist id, the manager prefix, the title, and a second
            // PendingIntent that reloads the playlist file. Each takes a fresh RequestCodes.next()
            // value, so it is not matched to an earlier PendingIntent with the same code. A bound
            // cache service queues the download with it; otherwise the cache service is started
            // with AUTOPLAY true.
            case 11:
                if (playlist != null) {
                    final AudioItem cacheItem = playlist.getItem(trackIndex);
                    if ((cacheItem != null) && cacheItem.isDownloadable() && !cacheItem.type.isLive()) {
                        int requestCode = RequestCodes.next();
                        String title = cacheItem.title;
                        Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID",
                                    playlist.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.getPackagePrefix());
                        if ((title != null) && !title.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.createIntent(this,
                                PLAYLIST_FILENAME);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode,
                                playIntent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(cacheItem.uri, false, true,
                                        pendingIntent);
                            } else {
                                // Start the audio cache service and download the file
                                Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", cacheItem.uri);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getString(R.string.Shoutcastradio_1608835574_ea5102a4c3_activity_title);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download without playing, through the bound cache service or by starting it with
            // AUTOPLAY false; live and non-downloadable items are ignored.
            case 12:
                if (playlist != null) {
                    final AudioItem cacheItem = playlist.getItem(trackIndex);
                    if ((cacheItem != null) && cacheItem.isDownloadable() && !cacheItem.type.isLive()) {
                        if (audioCacheService == null) {
                            // Start the audio cache service and download the file
                            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", cacheItem.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(cacheItem.uri);
                        }
                    }
                }
                break;
            // Cancelling a download needs the cache service to be bound.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    final AudioItem cacheItem = playlist.getItem(trackIndex);
                    if (cacheItem != null) {
                        audioCacheService.cancelDownload(cacheItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(trackIndex);
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1608835574_ea5102a4c3_activity_title);
                break;
            // Pause and stop act only when the service plays this playlist and the playlist can
            // play that index.
            case 16:
                if ((audioService != null) && (playlist != null)
                        && ((playlist.matches(audioService.getPlaylist())) && playlist.canPlay(trackIndex))) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent =
                            new Intent(audioService.getPauseAction(), null,
                                    Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null)
                        && ((playlist.matches(audioService.getPlaylist())) && playlist.canPlay(trackIndex))) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent =
                            new Intent(audioService.getStopAction(), null,
                                    Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Resets a track's saved position. On the active playlist the service position and the
            // cache progress are reset; otherwise only the cache progress, when the cache service
            // is bound. The rows redraw after either.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean serviceStopped = false;
                    if ((playlist.matches(audioService.getPlaylist())) && playlist.canPlay(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        serviceStopped = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        serviceStopped = true;
                    }
                    if (serviceStopped) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file, through the bound cache service or by starting it with the
            // DELETE action.
            case 19:
                if (playlist != null) {
                    final AudioItem cacheItem = playlist.getItem(trackIndex);
                    if (cacheItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", cacheItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(cacheItem.uri);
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
     * Builds the controls and the list, restores the saved dialog, spinner and title state, then
     * obtains the playlist. When the manager is idle, an expandable playlist is loaded from its
     * file and any other playlist is built at once from the resource arrays. When the manager is
     * busy, its result arrives as a broadcast once onStart registers the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608835574_ea5102a4c3_activity_title);
        // NO_ID makes the inflated root keep the id from its own layout; when inflation yields no
        // view the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeId(this);
        }
        boolean restoringTrackInfo;
        // A pending fetch counts as restoring the info dialog, which onCreate uses to choose the
        // load's age limit.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            infoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            infoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            infoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            infoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            infoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            infoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            infoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            trackTitle = savedInstanceState.getString(STATUS_TEXT);
            if (trackTitle != null) {
                setTrackTitle(trackTitle);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // AUTO_PLAY_TRACK is read only on a fresh start, never after recreation.
        if (intent != null && savedInstanceState == null) {
            autoPlayIndex = intent.getIntExtra(AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra(FROM_NOTIFICATION, false);
        }
        autoPlayPending = false;
        // Only an idle manager is asked to load; while it is loading or expanding, its reply is
        // awaited instead.
        if (!Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608835574_ea5102a4c3_track_types,
                    R.array.Shoutcastradio_1608835574_ea5102a4c3_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Allows a saved file up to 24 hours old (86,400,000 ms); 0 is passed while a
                // track info dialog is being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Shoutcastradio_1608835574_ea5102a4c3/radio_playlist_81";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
                        R.array.Shoutcastradio_1608835574_ea5102a4c3_track_files,
                        R.array.Shoutcastradio_1608835574_ea5102a4c3_track_titles,
                        R.array.Shoutcastradio_1608835574_ea5102a4c3_track_descriptions,
                        R.array.Shoutcastradio_1608835574_ea5102a4c3_track_types);
                resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaybackOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                setupPlaylistView();
            }
        } else {
            // On recreation the expandable and refresh flags were already restored from the
            // Bundle, so they are only worked out on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608835574_ea5102a4c3_track_types,
                        R.array.Shoutcastradio_1608835574_ea5102a4c3_track_files);
            }
            // Shows the spinner when the manager is expanding, since the PLAYLIST_EXPANDED or
            // ERROR reply stops it.
            if (Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // -1 tints the controls with the toolbar theme's primary color.
        applyToolbarTint(-1);
    }

    /**
     * The share item is always shown as an action with its icon, or removed when shareVisible is
     * false. The refresh item stays only when needRefreshAction is set, and a spinner requested
     * earlier starts now that the item exists.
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Handled items return true; all others go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Always shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the scroll position so the reloaded list can return to it, then expands the
            // playlist again.
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Shoutcastradio_1608835574_ea5102a4c3_activity_title);
                handled = true;
                break;
            // The repeat menu items count as handled only when a playlist exists, and change the
            // mode without a toast.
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
            // With a service track, the text is listening_to with its now-playing text, unless
            // that is empty or no_track, and a remote current item adds its uri: text "Song" and
            // uri "u" give listening_to("Song") + " u". Otherwise the playlist's current item goes
            // through buildNowPlayingText; an empty result falls back to the app name.
            case R.id.share:
                String text = "";
                if ((audioService != null) && audioService.hasTrack()) {
                    String playingTitle = audioService.getNowPlayingText();
                    if ((playingTitle != null) && (playingTitle.length() > 0)
                            && !playingTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, playingTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && (currentItem.isRemote())) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem currentTrack = playlist.getCurrentItem();
                    text = buildNowPlayingText(currentTrack);
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to,
                            ThemeHelper.getAppName(this, themeColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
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
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            Shoutcastradio_1608835574_ea5102a4c3.this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return (handled || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Request codes 1 to 3 come from setRingtoneWithPermission. A grant sets that type for the
     * pending track; an empty grant array, as after an interrupted request, counts as a denial.
     * The pending values are cleared in every case, including the base-class path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For TRACK_INFO_DIALOG it fills the reused view from the info fields, hiding each heading,
     * divider and text whose value is empty; an empty title shows track_has_no_title. For
     * GET_TRACK_INFO_DIALOG it starts the fetch for pendingTrackInfoItem and returns at once.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if ((showingTrackInfo) && (infoView != null)) {
                TextView textView = (TextView) infoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title = ((infoTitle != null) && (infoTitle.length() > 0)) ?
                            infoTitle
                            : getString(R.string.track_has_no_title);
                    textView.setText(title);
                }
                View headingView = infoView.findViewById(R.id.artist_heading);
                View lineView = infoView.findViewById(R.id.artist_line);
                textView = (TextView) infoView.findViewById(R.id.artist_text);
                if ((infoArtist != null) && (infoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoArtist);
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
                headingView = infoView.findViewById(R.id.album_heading);
                lineView = infoView.findViewById(R.id.album_line);
                textView = (TextView) infoView.findViewById(R.id.album_text);
                if ((infoAlbum != null) && (infoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoAlbum);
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
                headingView = infoView.findViewById(R.id.year_heading);
                lineView = infoView.findViewById(R.id.year_line);
                textView = (TextView) infoView.findViewById(R.id.year_text);
                if ((infoYear != null) && (infoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoYear);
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
                headingView = infoView.findViewById(R.id.shoutcast_heading);
                lineView = infoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if ((infoShoutcast != null) && (infoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoShoutcast);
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
                headingView = infoView.findViewById(R.id.description_heading);
                lineView = infoView.findViewById(R.id.description_line);
                textView = (TextView) infoView.findViewById(R.id.description_text);
                if ((infoDescription != null) && (infoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scroll to the previous position when the dialog is restored
                            final ScrollView finalScrollView = scrollView;
                            scrollView.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            finalScrollView.scrollTo(0, infoScrollY);
                                        }
                                    }
                            );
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
        } else if (id == GET_TRACK_INFO_DIALOG) {
            // A missing item means there is nothing to fetch; the toast is posted and the progress
            // dialog stays until cancelled.
            if (pendingTrackInfoItem == null) {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    R.string.no_information_about_track, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }
            final AudioItem trackInfoItem = pendingTrackInfoItem;
            // Live items get stream info, unless their uri is the one that failed last, which
            // shows empty info at once.
            if (trackInfoItem.type.isLive()) {
                if (hasChangedHtml(trackInfoItem.uri)) {
                    pendingTrackInfoItem = trackInfoItem;
                    StreamInfoTask.ResultListener listener =
                            new StreamInfoTask.ResultListener() {
                                @Override
                                public void onError(String uri, int code) {
                                    // onResult(ShoutcastInfo.empty()) follows and is handled there.
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = uri;
                                    }
                                }

                                @Override
                                public void onResult(ShoutcastInfo info) {
                                    // A null pending item means the fetch was cancelled or the
                                    // activity destroyed, so the result is dropped.
                                    if (pendingTrackInfoItem == null) {
                                        return;    // Shut down in the meantime ...
                                    }
                                    if ((info == null) || (info == ShoutcastInfo.empty())) {
                                        lastBadHtml = trackInfoItem.uri;
                                    }
                                    showTrackInfo(trackInfoItem, info);
                                }
                            };
                    StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{trackInfoItem.uri});
                } else {
                    showTrackInfo(trackInfoItem, ShoutcastInfo.empty());
                }
                return;
            }
            pendingTrackInfoItem = trackInfoItem;
            final Shoutcastradio_1608835574_ea5102a4c3 activity = Shoutcastradio_1608835574_ea5102a4c3.this;
            // File tags fill the title, artist, album and year; a null result falls back to the
            // item's own title with those fields empty. The description always comes from the
            // item, and the stream section stays empty.
            TrackInfoCallback listener = new TrackInfoCallback() {
                @Override
                public void onTrackInfo(TrackInfo result) {
                    if (pendingTrackInfoItem == null) {
                        return;    // Shut down in the meantime ...
                    }
                    trackInfoTask = null;
                    pendingTrackInfoItem = null;
                    // A null result is the error path. File tags have no description.
                    if (result != null) {
                        infoTitle = result.title;
                        infoArtist = result.artist;
                        infoAlbum = result.album;
                        infoYear = result.year;
                        infoDescription = trackInfoItem.description;
                    } else {
                        infoTitle = trackInfoItem.title;
                        infoArtist = "";
                        infoAlbum = "";
                        infoYear = "";
                        infoDescription = trackInfoItem.description;
                    }
                    infoShoutcast = "";
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(GET_TRACK_INFO_DIALOG);
                                infoScrollY = 0;
                                showingTrackInfo = true;
                                activity.showDialog(TRACK_INFO_DIALOG);
                            }
                        });
                    }
                }
            };
            // Asset paths are joined with the playlist folder: folder "audio" and uri "a.mp3" give
            // "audio/a.mp3". When openFd fails, the fetch state is cleared, the progress dialog
            // removed and file_not_found shown.
            if (trackInfoItem.isAsset()) {
                AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                trackInfoTask = assetInfoTask;
                try {
                    AssetManager assetManager = getAssets();
                    String filePath = trackInfoItem.uri;
                    String folder = (playlist != null) ? playlist.folder : null;
                    if ((folder != null) && !"".equals(folder)) {
                        filePath = folder + '/' + filePath;
                    }
                    AssetFileDescriptor afd = assetManager.openFd(filePath);
                    assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                } catch (IOException e) {
                    e.printStackTrace();
                    trackInfoTask = null;
                    pendingTrackInfoItem = null;
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(GET_TRACK_INFO_DIALOG);
                                Toast.makeText(activity,
                                        R.string.file_not_found, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } else {
                // Any other non-live item has its tags read from its uri by RemoteInfoTask.
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                trackInfoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{trackInfoItem.uri});
            }
        }
    }

    /**
     * showDialog keeps each created dialog, so content changes go in onPrepareDialog. The info
     * dialog's OK button and Back both clear showingTrackInfo. Pressing Back on the progress
     * dialog cancels a running fetch and removes the dialog, so the next request builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG:
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
                break;
            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Set the action run if the user presses the Back button
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // If the track info task is still running, cancel it
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackInfoItem = null;
                                    removeDialog(GET_TRACK_INFO_DIALOG);
                                }
                            }
                        }
                );
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The pending item is saved only when a fetch is wanted, and the scroll offset only while the
     * info dialog shows; the info fields, spinner flags and title text are saved every time.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if ((showingTrackInfo) && (infoView != null)) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, infoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, infoTitle);
        outState.putString(TRACK_INFO_ALBUM, infoAlbum);
        outState.putString(TRACK_INFO_ARTIST, infoArtist);
        outState.putString(TRACK_INFO_YEAR, infoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, infoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, infoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, trackTitle);
    }

    /**
     * Binds the audio service unless a bind is already requested or live, and the cache service
     * when not already bound. Each of the three receivers is created and registered only when its
     * field is null, which onStop restores. Finally the controls are refreshed, which needs a
     * bound service to change anything.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null,
                    Shoutcastradio_1608835574_ea5102a4c3.this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (musicServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            musicServiceReceiver = new AudioServiceReceiver();
            if (musicServiceReceiver != null) {
                localBroadcastManager.registerReceiver(musicServiceReceiver, filter);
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
        // Update playlist tracks when the playlist manager finishes
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835574_ea5102a4c3.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlaybackState();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services and unregisters the receivers. Progress updates, blinking
     * and the spinner stop, and the cached title and seek bar views are cleared so they are looked
     * up again after restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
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
        if (musicServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(musicServiceReceiver);
            musicServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // onStart and onServiceConnected start the updates and the blinking again.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        stopBlinking();
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    /**
     * Cancels a running metadata fetch; clearing the pending item makes any callback still
     * arriving return early.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the scroll position and current track on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingConfig = false;
    }

    /**
     * Only expandable playlists react: the ads refresh, and the manager's saved status decides the
     * next step. EXPANDED expands again, SAVED reloads with the 24-hour limit, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608835574_ea5102a4c3_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }
}
