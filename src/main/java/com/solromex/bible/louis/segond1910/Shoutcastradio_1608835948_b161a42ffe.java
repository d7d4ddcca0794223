/*
 * Shows a list of radio stations from a playlist, with play, pause and stop controls, and drives
 * playback through a bound AudioService. onCreate either builds the playlist from resource arrays
 * or asks the playlist manager service to load a saved copy, and the playlist receiver then sets
 * currentPlaylist, turning to expansion when nothing was saved. onStart binds the audio and cache
 * services and registers local receivers, and onStop undoes each of these, so the service fields
 * are only live between the two. Track info, sound setting and sharing start from the row context
 * menu and run through dialogs, permission requests and background tasks that post results back to
 * the UI thread.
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
import android.widget.AdapterView;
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
 * Radio station list with player controls
 */
public class Shoutcastradio_1608835948_b161a42ffe extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/* members */

	private static boolean restoreAllowed = true;

	// access check
	private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

	// dialog ids
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Shown as an indeterminate progress dialog while track details are fetched. onPrepareDialog
	 * starts the lookup for this id, so showing it is what begins the fetch.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Background color given to the controls bar by applyColors; it stays 0 until a value other
	 * than AdapterView.INVALID_POSITION (-1) arrives.
	 */
	private int controlsBackground;

	// pending ringtone / notification / alarm requests
	private static final int REQUEST_RINGTONE = 1;
	/**
	 * These codes double as runtime permission request codes: requestStoragePermission passes
	 * pendingType to requestPermissions, and onRequestPermissionsResult switches on the same
	 * values 1 to 3 to pick the sound type.
	 */
	private static final int REQUEST_NOTIFICATION = 2;
	private static final int REQUEST_ALARM = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult checks it and resumes
	 * the pending sound request if the grant now holds.
	 */
	private static final int WRITE_SETTINGS = 50;
	/**
	 * A pending sound request across the permission steps is a REQUEST_ constant plus a playlist
	 * index, with -1 meaning none. The dialog listeners, the activity result and the permission
	 * result reset both to -1 when a request ends or is refused.
	 */
	private int pendingType = -1;
	private int pendingTrack = -1;

	// audio service
	private AudioService audioService;
	/**
	 * Registered in onStart and unregistered and nulled in onStop; the null check in onStart keeps
	 * it from being registered twice.
	 */
	private AudioServiceReceiver audioReceiver;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * serviceBound turns true in onServiceConnected and false on disconnect. bindRequested marks a
	 * bindService call made by onStart or playTrack, so no second bind is issued while the first
	 * is pending; onStop clears both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

    // cache service
    private AudioCacheService cacheService;
    /**
     * Set from bindService's return value in onStart and again in onServiceConnected; onStop
     * unbinds only while it is set.
     */
    private boolean cacheBound;
    private CacheSession cacheSession;
    /**
     * Saved in the instance state and put back into the title view by onCreate. The audio receiver
     * compares it with the no_track string to decide whether a stop or a late now-playing text may
     * blank the title.
     */
    private String statusText;                      // last status text
    /**
     * At most one sync is kept: syncCache cancels the previous task before starting a new one, and
     * onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;

    // lifetime notification receivers
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Receives the playlist manager's replies (loaded, not loaded, expanded, saved, error), which
     * decide how currentPlaylist is replaced.
     */
    private PlaylistManagerReceiver playlistReceiver;

    // use this for dispatching local notifications
    private LocalBroadcastManager localBroadcastManager;

    // info dialog
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog. onSaveInstanceState reads it from the live dialog,
     * onPrepareDialog posts a scroll back to it, and showTrackInfo resets it to 0 for each newly
     * shown item.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the content of the info dialog: showTrackInfo fills them,
     * onPrepareDialog copies them into the views, and they survive recreation through the instance
     * state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is set from the context menu, cleared when the
     * fetch finishes, fails or is cancelled, and saved across recreation, where a non-null value
     * makes onCreate treat track info as active.
     */
    AudioItem trackInfoItem;
    /**
     * Running lookup task, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Url of the last failed lookup. isNewHtml compares against it, so a repeated request for the
     * same live stream skips the network. Declared volatile, so a write from a task callback is
     * visible to whichever thread reads it next.
     */
    volatile String lastBadHtml;
    /**
     * True from showTrackInfo until the info dialog's OK button or cancel. onPrepareDialog fills
     * the dialog only while it is set, and a restored true value makes onCreate load the saved
     * playlist with a maximum age of 0 instead of one day.
     */
    boolean showingTrackInfo;

    /**
     * -1 means unset; onCreate fills it from ThemeHelper, and the share paths pass it when looking
     * up the app name.
     */
    int themeColor = -1;

    // features / menu items
    private boolean allowRingtone = false;
    /**
     * Feature switches for the row context menu. The ringtone, notification and alarm entries are
     * added only when their flag is set, and onContextItemSelected checks the same flag again
     * before acting.
     */
    private boolean allowNotification = false;
    private boolean allowAlarm = false;
    /**
     * Gates the share entry in the row context menu and its handling in onContextItemSelected.
     */
    private boolean allowShare = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the action bar or removed
     * from the menu.
     */
    private boolean showShareAction = true;

    // flashing time text
    private boolean blinkVisible = false;

    // playlist
    private Playlist currentPlaylist;
    /**
     * Read from the AutoPlayTrack extra only on a fresh start. Whichever of refreshList or
     * onServiceConnected first sees both the playlist and the service uses it and resets it to -1.
     */
    private int autoPlayTrack = -1;    // request to auto-play track at finish playlist init
    /**
     * True when the resource arrays need expanding by the playlist manager; the playlist then
     * arrives through broadcasts, is saved in onStop and reloaded or re-expanded in onRestart.
     * Kept across recreation in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshList and onServiceConnected start the first track once the playlist and
     * service are both ready, then clear it.
     */
    private boolean expandPending;

    // list
    protected RecyclerView recyclerView;
    /**
     * Used to save the first fully visible row in saveState and to scroll back to it in
     * restoreScrollPosition.
     */
    protected LinearLayoutManager layoutManager;

    // display rotation at creation
    private int rotation = -1;

    // use a handler for posting to the UI thread
    private final Handler handler = new Handler();

    // refresh action
    private boolean retainingInstance;
    /**
     * Refresh menu item, set only when needRefreshAction holds; its action view is expanded while
     * an expansion runs and collapsed when it ends.
     */
    private MenuItem refreshItem;
    /**
     * True when the playlist is expandable, so the options menu keeps the refresh item. Restored
     * from the bundle on recreation.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a progress request made before the menu existed; onCreateOptionsMenu starts the
     * progress once refreshItem is found. Saved across recreation.
     */
    private boolean progressWhenReady;

    // for the player controls
    private ImageButton playButton;
    /**
     * The control views are looked up lazily and cached in these fields.
     */
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Looked up only in the Stopped branch of the audio receiver; while it is null, progress
     * updates set just the time text. onStop clears it.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    /**
     * Besides caching the view, null here marks the title as stale: playTrack clears it,
     * updatePlaybackUi sets the now-playing text only while it is null, and setTrackTitle fills it
     * again.
     */
    private TextView trackTitleView;

    /**
     * One Toast reused by showToast, so quick mode changes replace the shown message instead of
     * queuing new toasts.
     */
    private Toast toast = null;

    // player control colors
    private int primaryColor = 0xdfffffff;
    /**
     * Both colors keep their initial value until applyThemeColor is given a color or finds one in
     * the toolbar theme.
     */
    private int secondaryColor = 0xdfffffff;

	/* private methods */

    // update playback UI controls
    private void updatePlaybackUi()
    {
        // Does nothing unless the service is bound and holds this activity's playlist, so another
        // list's playback never shows on these controls.
        if((audioService != null) && isCurrentPlaylistActive())
        {
            if(audioService.hasTrack())
            {
                // update track title
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                // update progress
                int seekPos = audioService.getPosition();
                // getPosition gives -1 when no position is known; that is shown as 0:00.
                if(seekPos != -1)
                    setTimeText(TimeFormatter.format(seekPos));
                else
                    setTimeText("0:00");

                // start progress updates, if playing
                if(audioService.isPlaying() && (timeCurrentView != null))
                {
                    // Removing before posting keeps a single pending progressUpdater, so repeated
                    // calls do not stack several one-second ticks.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            // update playing / paused button
            showPlayPause(audioService.isPlaying());
        }
    }

    // convenience routines for manipulating playlist
    private void savePlaylist()
    {
        // The intent carries only the action and the file name; the playlist itself is handed over
        // through the manager's static setCurrentPlaylist before the service is started. The
        // receiver takes no action on the PLAYLIST_SAVED reply.
        Intent saveIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.class);
        saveIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835948_b161a42ffe_playlist.json");
        Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(saveIntent);
    }

    // format text
    private String describeItem(AudioItem item)
    {
        // Builds "title (album, artist, year)" with empty parts left out, then the url when the
        // item allows sharing it. Example: title "News", artist "X" and year "1999" give "News (X,
        // 1999)". With no title only the url is used, and a null item gives empty text. A non-empty
        // result is wrapped in the listening_to string; an empty one is returned as is.
        String playing;
        if(item != null)
        {
            if((item.title != null) && (item.title.length() > 0))
            {
                boolean album = (item.album != null) && (item.album.length() > 0);
                boolean artist = (item.artist != null) && (item.artist.length() > 0);
                boolean year = (item.year != null) && (item.year.length() > 0);

                playing = item.title;
                // Example: title "T", album "A", no artist, year "1999" gives "T (A, 1999)"; with
                // none of the three, no brackets are added at all.
                if(album || artist || year)
                {
                    playing += " (";
                    if(album)
                    {
                        playing += item.album;
                        // Artist and year get a leading comma only after something is already
                        // inside the brackets, so a bracket never starts with a comma.
                        if(artist)
                            playing += ", " + item.artist;
                        if(year)
                            playing += ", " + item.year;
                    }
                    else if(artist)
                    {
                        playing += item.artist;
                        if(year)
                            playing += ", " + item.year;
                    }
                    else if(year)
                        playing += item.year;
                    playing += ")";
                }

                // Remote items get their uri appended after a space, so the shared text carries
                // the stream address next to the title.
                if(item.isRemote())
                {
                    if(playing.length() > 0)
                        playing += " ";
                    playing += item.uri;
                }
            }
            else if((item.uri != null) && (item.uri.length() > 0))
                playing = item.uri;
            else
                playing = "";
        }
        else
            playing = "";

        // The wrap happens only for non-empty text, so callers can test the result's length to
        // decide on a fallback.
        return playing.length() > 0 ? getString(R.string.listening_to, playing) : "";
    }

    // convenience routines for manipulating playlist
    private void loadPlaylist(long maxAge)
    {
        // maxAge limits how old the saved file may be; onCreate passes one day, or 0 while track
        // info is active, and onRestart passes one day. The receiver expands the playlist when it
        // gets PLAYLIST_NOT_LOADED.
        Intent loadIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.class);
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835948_b161a42ffe_playlist.json");
        loadIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    // fill the track info fields and show the info dialog
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo icyInfo, final TrackInfo tags)
    {
        // Clearing the fetch fields ends the lookup, so the progress dialog's cancel listener
        // finds no task to cancel and onSaveInstanceState no longer saves the item.
        trackInfoTask = null;
        trackInfoItem = null;

        // The rest runs on the UI thread through the handler, since this is called from task
        // callbacks and dialogs must be shown from that thread.
        if(handler != null)
            handler.post(new Runnable() {
                public void run()
                {
                    // cancel pending dialog if any
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String title;
                    String icyData;

                    // update now playing info (title, station data)
                    if((icyInfo != null) && (icyInfo != ShoutcastInfo.empty()))
                    {
                        // Example: item title "Radio" and song title "Song" give "Radio", two line
                        // separators, then "Song"; an empty song title leaves just the item title.
                        String newLine = System.getProperty("line.separator");
                        if(icyInfo.getSongTitle().length() > 0)
                            title = item.title + newLine + newLine + icyInfo.getSongTitle();
                        else
                            title = item.title;

                        // A status of 0 reads as offline and any other value as online; the
                        // listener, peak, maximum and bitrate lines follow, each ending in a line
                        // separator except the last.
                        icyData = getString(icyInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine;
                        icyData += getString(R.string.metadata_current_listeners, icyInfo.currentListeners, icyInfo.uniqueListeners) + newLine;
                        icyData += getString(R.string.metadata_peak_listeners, icyInfo.peakListeners) + newLine;
                        icyData += getString(R.string.metadata_max_listeners, icyInfo.maxListeners) + newLine;
                        icyData += getString(R.string.metadata_bitrate, icyInfo.bitrate);
                    }
                    else
                    {
                        title = item.title;
                        icyData = "";
                    }

                    // save info for dialog
                    trackInfoTitle = title;
                    trackInfoShoutcast = icyData;

                    // file tags, if any
                    trackInfoArtist = tags != null ? tags.artist : "";
                    // Without tags, as for a live stream, artist, album and year become empty and
                    // their sections are hidden.
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";

                    // The description comes from the playlist item rather than from tags, so it
                    // appears for streams too.
                    trackInfoDescription = item.description;

                    // show dialog
                    trackInfoScrollY = 0;
                    // showingTrackInfo must be true before showDialog, because onPrepareDialog
                    // fills the views only while it is set.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
    }

    // show "play" or "pause"
    private void showPlayPause(boolean playing)
    {
        // only show as playing for the active playlist
        if(playing && isCurrentPlaylistActive())
            playing = true;
        else
            playing = false;

        // Play and pause are exclusive: exactly one is made visible, and a playing state that
        // belongs to another list is shown as not playing. Each button is looked up once and
        // cached.
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if(playButton != null)
        {
            if(playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            if(playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // convenience method to check for new html
    private boolean isNewHtml(String url) {
        // True for a non-null url that differs from the last failed one. Only the most recent
        // failure is remembered, so after a second url fails the first is tried again.
        return ((url != null) && !url.equals(lastBadHtml));
    }

    // true if the cached file for this path exists
    private boolean isAllowedFile(String path)
    {
        // Maps the cache file name through cacheService.getFilePath and checks the disk; false
        // while the cache service is missing or the name is null or empty.
        return (cacheService != null) && (path != null) && (path.length() > 0)
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * Runs the storage step of a sound request: stores type and track in the pending fields, then
     * either acts at once when the permission is held or asks for it, after an explanation dialog
     * when the system says one is due. The request code is pendingType, so
     * onRequestPermissionsResult can tell the three sound types apart and read the track from
     * pendingTrack.
     */
    private void requestStoragePermission(int type, int track)
    {
        // remember requested operation if we need a permission
        pendingType = type;
        pendingTrack = track;

        // check for needed permission
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // see if additional explanation for the permission is needed
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // explanation is needed, so show it to the user and request permission
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        // Both buttons share this listener, so which tells them apart; only the
                        // positive button leaves the pending fields set for the permission result
                        // to use.
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch(which)
                            {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // user rejected request
                                    pendingType = -1;
                                    pendingTrack = -1;
                                    break;

                                case DialogInterface.BUTTON_POSITIVE:
                                    // ask for the needed permission
                                    ActivityCompat.requestPermissions(Shoutcastradio_1608835948_b161a42ffe.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingType);
                                    break;

                                // Any other button value also ends the request.
                                default:
                                    pendingType = -1;
                                    pendingTrack = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        // Dismissing the dialog without a button, for example with back, drops the
                        // pending request as well.
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingType = -1;
                            pendingTrack = -1;
                        }
                    }
                );
            }
            else
            {
                // no explanation needed, just request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
            }
        }
        else
        {
            // permission already granted
            switch(type)
            {
                // With the permission already held, the sound is set at once and the pending
                // fields are reset below.
                case REQUEST_RINGTONE:
                    setAsSound(track, RingtoneManager.TYPE_RINGTONE);
                    break;

                case REQUEST_NOTIFICATION:
                    setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case REQUEST_ALARM:
                    setAsSound(track, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingType = -1;
            pendingTrack = -1;
        }
    }

    /**
     * Used when Settings.System.canWrite is false on API 23 or later: explains the need, then
     * opens the system write-settings screen for this package. onActivityResult with
     * WRITE_SETTINGS continues with requestStoragePermission if the grant was given.
     */
    private void requestWriteSettings(int type, int track)
    {
        // remember requested operation if we need a permission
        pendingType = type;
        pendingTrack = track;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                // dialog with permission request
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // user rejected request
                                pendingType = -1;
                                pendingTrack = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                // ACTION_MANAGE_WRITE_SETTINGS opens a system settings screen, not
                                // a runtime permission prompt, so the answer arrives through
                                // onActivityResult rather than onRequestPermissionsResult.
                                Intent request = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                request.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(request, WRITE_SETTINGS);
                                break;

                            default:
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                },
                // dialog cancelled
                new DialogInterface.OnCancelListener() {
                    // Cancelling the explanation dialog drops the pending request.
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                }
        );
    }

    /**
     * A themeColor of -1 means use the toolbar theme's primary color; if the theme attribute is
     * missing, primaryColor keeps its previous value.
     */
    private void applyThemeColor(int themeColor)
    {
        // use given color or the toolbar theme's color
        if(themeColor != -1)
            primaryColor = themeColor;
        else
        {
            int textTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if(textTheme != 0)
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, textTheme));
        }

        // secondaryColor starts as the primary color and becomes the theme accent only when the
        // toolbar theme attribute resolves.
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if(toolbarTheme != 0)
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);

        // SRC_IN keeps each icon's shape and replaces its pixels with primaryColor; the title and
        // time text take the same color.
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if(playButton != null)
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if(trackTitle != null)
            trackTitle.setTextColor(primaryColor);

        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if(timeCurrent != null)
            timeCurrent.setTextColor(primaryColor);

        ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Caches the time view on first use and does nothing when the layout lacks it.
     */
    private void setTimeText(String timeText)
    {
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);

        if(timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    /**
     * Records the index in the playlist, then gives the service the whole playlist and asks it to
     * play that index through a started intent. If the service is not bound yet, the same intent
     * is used to bind it, and onServiceConnected updates the UI.
     */
    private void playTrack(int trackIndex)
    {
        // save selected index to playlist
        if(currentPlaylist != null)
            currentPlaylist.setCurrentIndex(trackIndex);

        // get item
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        // Without an adapter selectedItem is null and nothing is sent to the service, although the
        // index is already stored in the playlist.
        AudioItem selectedItem = (adapter != null ? adapter.getItem(trackIndex) : null);
        if((selectedItem != null) && (audioService != null))
        {
            // always set playlist and player type to allow user interaction
            audioService.setPlaylist(currentPlaylist);
            // Player type 3 is used for every request from this activity; onStart and onClick put
            // the same value into their intent extras.
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // start up play
            Intent startIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(startIntent);

            // mark title as out-of-date
            trackTitleView = null;

            // implicit service bind
            if(!serviceBound)
            {
                // bindRequested keeps onStart from issuing a second bind while this one is
                // pending.
                bindRequested = true;
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                // update UI status (must happen after track set)
                updatePlaybackUi();
            }
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and for a ringtone a phone radio. Each failed check shows its own toast; passing all of them
     * hands the item, the playlist folder and the sound type to SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int type)
    {
        if(isStorageMounted())
        {
            // retrieve item
            AudioItem item;
            if(currentPlaylist != null)
            {
                item = (currentPlaylist.isValidIndex(trackIndex) ?
                        (AudioItem)currentPlaylist.getItem(trackIndex) :
                        null);
                if(item != null)
                {
                    if(!item.type.isLive())
                    {
                        // Notification and alarm sounds skip the telephony check; hasTelephony
                        // also counts a missing TelephonyManager as present.
                        if(hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE))
                        {
                            // directly start service
                            Intent startIntent = new Intent(this, SetRingtoneService.class);
                            startIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                            startIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                            startIntent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(startIntent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Records the text in statusText even when the view cannot be found, so it can be saved in the
     * bundle and compared by the receivers.
     */
    private void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;

        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if(trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Only the three RingtoneManager types have a label; any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String soundTypeLabel(int type)
    {
        int labelId;
        switch(type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(labelId);
    }

    // evaluate event name
    private static String eventName()
    {
        // Always "radio_event": the lower-cased literal followed by the suffix.
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the resource arrays in the playlist manager service. A playlist
     * built from the settings below is placed in the manager first, and the intent carries the
     * array ids and the save file name. The receiver stops the progress started here on
     * PLAYLIST_EXPANDED or on an ERROR_EXPANDING error.
     */
    private void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.class);

        // describe the playlist to expand
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The same name is used when onCreate builds the list locally, so both paths produce a
        // list with one name.
        expander.name = "Shoutcastradio_1608835948_b161a42ffe/radio_playlist_90";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.setCurrentPlaylist(expander.build());

        // resources for the expander
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835948_b161a42ffe_track_files);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835948_b161a42ffe_track_titles);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835948_b161a42ffe_track_descriptions);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835948_b161a42ffe_track_types);
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835948_b161a42ffe_playlist.json");    // save filename

        // With this flag the expanded list is written to the same file that loadPlaylist reads.
        expandIntent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        // update progress
        startRefreshProgress();
    }

    private void syncCache()
    {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if(cacheSyncTask != null)
        {
            // cancel(true) may interrupt the old task; its loop stops at the next isCancelled
            // check.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The task reads the activity's fields through this reference, so it must be set before
        // execute.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Attaches or updates the adapter, restores the saved scroll row and starts a cache sync;
     * then, once both playlist and service exist, starts any requested track.
     */
    private void refreshList()
    {
        // handle early rotation
        if(recyclerView == null)
            return;

        // create new adapter if needed
        if(recyclerView.getAdapter() == null)
        {
            // The adapter gets this activity as its context and as both the click and the menu
            // listener.
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_shoutcastradio_1608835948_b161a42ffe));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null)
                adapter.setPlaylist(currentPlaylist);
        }

        // restore list position
        restoreScrollPosition();
        syncCache();

        // if playlist initialized and ready, start playing the requested track
        if((currentPlaylist != null) && (audioService != null))
        {
            // Nothing to start unless an explicit track or an expansion is pending. When the
            // service is not bound yet, the pending values are kept for onServiceConnected.
            if(!expandPending && (autoPlayTrack < 0))
                return;

            if(autoPlayTrack >= 0)
            {
                // play a specific track
                boolean playlistActive = currentPlaylist.matches(audioService.getPlaylist());

                // Example: the service is paused in another playlist, so playlistActive is false
                // and the requested track starts; paused in this playlist, the pause is kept and
                // the request is dropped.
                if(audioService.isStopped() || (audioService.isPaused() && !playlistActive))
                {
                    playTrack(autoPlayTrack);
                }
                // Reset even when nothing was played, so each request runs at most once.
                autoPlayTrack = -1;
            }
            else
            {
                // if currently stopped or if paused but playing in another playlist, start playing
                boolean playlistActive = currentPlaylist.matches(audioService.getPlaylist());

                if(audioService.isStopped() || (audioService.isPaused() && !playlistActive))
                {
                    playTrack(0);
                }
            }

            // Cleared after either branch, whether or not a track was started.
            expandPending = false;
        }
    }

    // convenience routines for manipulating playlist
    private SharedPreferences getPrefs()
    {
        // Shared preference file for the shuffle and repeat modes, apart from the per-activity
        // preferences that hold the scroll row and track state.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode currentShuffleMode()
    {
        // Takes the mode from the current playlist first, then from the service, and falls back to
        // SEQUENTIAL when neither exists.
        Playlist.ShuffleMode mode = null;
        if(mode == null)
        {
            if(currentPlaylist != null)
                mode = currentPlaylist.shuffleMode;
            else if(audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    // list position
    private void restoreScrollPosition()
    {
        // Scrolls to the row saved by saveState, or row 0 when none was saved.
        int pos;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        // reassign saved scroll position
        if(prefs != null)
        {
            pos = prefs.getInt("listIndex", 0);
            if(layoutManager != null)
                layoutManager.scrollToPosition(pos);
        }
    }

    /**
     * Writes the scroll row and, with a playlist, its playback state name and current index into
     * this activity's preferences; commit writes synchronously, so the values are stored before
     * the method returns.
     */
    private void saveState()
    {
        if(layoutManager != null)
        {
            // save list index, state, and current track
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, for
            // example in an empty list; that is stored as row 0.
            if(pos == -1)
                pos = 0;

            SharedPreferences.Editor editor;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            // update pref
            if(prefs != null)
            {
                editor = prefs.edit();
                if(editor != null)
                {
                    editor.putInt("listIndex", pos);
                    if(currentPlaylist != null)
                    {
                        editor.putString("playerState", currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isCurrentPlaylistActive()
    {
        // The service's list must be the same list by matches, not necessarily the same object.
        return ((audioService != null) && (currentPlaylist != null) &&
                currentPlaylist.matches(audioService.getPlaylist()));
    }

    // write settings permission - M+
    private boolean canWriteSettings()
    {
        // Below API 23 there is no separate write-settings grant to check, so the result is true.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true);
    }

    // telephony check
    private boolean hasTelephony()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Only PHONE_TYPE_NONE reports a device without a phone radio; a missing TelephonyManager
        // counts as telephony present.
        return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    // external storage check
    private static boolean isStorageMounted()
    {
        // Only MEDIA_MOUNTED passes; read-only or removed storage fails the check.
        return(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    // refresh button progress indicator
    private void startRefreshProgress()
    {
        // If the menu is not built yet, the request is remembered in progressWhenReady and started
        // by onCreateOptionsMenu.
        if(refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        }
        else
            progressWhenReady = true;
    }
    /**
     * Also clears a remembered request, so a progress asked for before the menu existed does not
     * appear later.
     */
    private void stopRefreshProgress()
    {
        if(refreshItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        progressWhenReady = false;
    }

    // permission dialog
    private void showPermissionDialog(String prompt, DialogInterface.OnClickListener permissionClickListener,
        DialogInterface.OnCancelListener cancelListener)
    {
        // The positive and negative buttons share one click listener; the cancel listener covers
        // dismissal without a button.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(prompt)
                .setPositiveButton(android.R.string.ok, permissionClickListener)
                .setNegativeButton(android.R.string.cancel, permissionClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Null or empty messages are skipped, so callers can pass an empty string to change a mode
     * silently.
     */
    private void showToast(String message)
    {
        if((message != null) && (message.length() > 0))
        {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // blink time text while paused
    private void startBlinking()
    {
        // Starts toggling the time text through blinkTimer's runnable.
        if(blinkTimer != null)
            blinkTimer.start();
    }

    // stop blinking and leave time text visible
    private void stopBlinking()
    {
        // The time view is forced visible, since blinking may have stopped on the hidden phase.
        if((blinkTimer != null) && (timeCurrentView != null))
        {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // hand the playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist playlist)
    {
        // Callers pass currentPlaylist. When the service holds some other list, that list is kept:
        // the matches check returns before setPlaylist. When the service holds a different instance
        // of the same list, its current track is first carried into the new instance.
        if((audioService != null) && (playlist != null))
        {
            Playlist current = audioService.getPlaylist();
            if(current != null)
            {
                Playlist.prepare();
                // When isEqualTo holds, no index is carried over and only the playback state is
                // copied into the list.
                if(!current.isEqualTo(currentPlaylist))
                {
                    if(!current.matches(playlist))
                        return;

                    int currentTrack = current.getCurrentIndex();
                    // The service list's stored index is kept only while it still points at the
                    // item the service is playing; otherwise the playing item is looked up in the
                    // new list, first as an item and then by uri.
                    if((currentTrack == -1) ||
                            !AudioItem.areSame(current.getItem(currentTrack), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null)
                        {
                            currentTrack = playlist.indexOf(currentItem);
                            if(currentTrack == -1)
                                currentTrack = playlist.indexOfUri(currentItem.uri);
                        }
                        else
                            currentTrack = -1;
                    }
                    // An item that is not found leaves -1, which fails isValidIndex, so the new
                    // list keeps its own index.
                    if(playlist.isValidIndex(currentTrack))
                        playlist.setCurrentIndex(currentTrack);
                }
                // The list is given the service's current state, so saveState and the UI read the
                // player's real state from it.
                playlist.playbackState = audioService.getState();
            }
            // Reached when the lists match and also when the service had no list at all.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /* Runnable */

    // position updates
    private Runnable progressUpdater = new Runnable()
    {
        // Reposts itself every second only while the service reports playing, so after a pause or
        // stop it ends without explicit removal; updatePlaybackUi starts it again.
        public void run()
        {
            if(audioService != null)
            {
                if(seekBar != null)
                {
                    int pos = audioService.getPosition();
                    if(pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }

                    if(audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                {
                    int pos = audioService.getPosition();
                    if(pos != -1)
                        setTimeText(TimeFormatter.format(pos));
                    else
                        setTimeText("0:00");

                    if(audioService.isPlaying())
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Adapters and listeners
     */
    @Override
    public final void onTrackClick(int trackIndex)
    {
        // Negative indexes, such as RecyclerView.NO_POSITION (-1), are ignored.
        if(trackIndex < 0)
            return;

        // play selected track
        playTrack(trackIndex);

        eventName();
        getString(R.string.Shoutcastradio_1608835948_b161a42ffe_activity_title);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        // Each entry's group id names the action and its item id carries the row position, which
        // onContextItemSelected reads back. Track info is offered only when the item exists; the
        // ringtone entry also needs telephony.
        if((currentPlaylist != null) && currentPlaylist.isValidIndex(position))
        {
            AudioItem item = currentPlaylist.getItem(position);
            if(item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if(allowRingtone && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if(allowNotification)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if(allowAlarm)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if(allowShare)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /* Options menu handling */
    private void setShuffleMode(Playlist.ShuffleMode mode, String shuffleMessage)
    {
        // change playlist shuffle mode
        if(currentPlaylist != null)
        {
            // Both the activity's list and the service's list are changed, as they can be
            // different objects.
            currentPlaylist.shuffleMode = mode;
        }

        // change the shuffle mode of the service's playlist
        Playlist service = (audioService != null ? audioService.getPlaylist() : null);
        if(service != null)
        {
            service.shuffleMode = mode;
        }

        // save
        SharedPreferences prefs = getPrefs();
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                // Stored by enum name under PLAYLIST_MODE in the shared audio preferences.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // show toast
        if(shuffleMessage != null)
        {
            // A null or empty message changes the mode silently, as the options menu items do.
            if(shuffleMessage.length() > 0)
                showToast(shuffleMessage);
        }
    }

    /**
     * Sets the repeat mode on the service through its setter and on the playlist by field, then
     * saves it under REPEAT_MODE; the message rules match setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatMessage)
    {
        // change service repeat mode
        if(audioService != null)
            audioService.setRepeatMode(repeatMode);

        // change playlist repeat mode
        if(currentPlaylist != null)
        {
            currentPlaylist.repeatMode = repeatMode;
        }

        // save
        SharedPreferences prefs = getPrefs();
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // show toast
        if(repeatMessage != null)
        {
            if(repeatMessage.length() > 0)
                showToast(repeatMessage);
        }
    }


    // broadcast receiver for handling player state updates from AudioService
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        /**
         * Every broadcast is dropped while the service plays another list, so that list's state
         * never reaches these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // identify intent
            String action = intent.getAction();

            // ignore if this is not our current playlist
            if(!isCurrentPlaylistActive())
                return;

            if("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
            {
                // valueOf throws when the extra is missing or is not a PlaybackState constant
                // name, so the sender must use one of those names.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(intent.getStringExtra(
                        "com.solromex.bible.louis.segond1910.extra.STATE"));
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                switch(state)
                {
                    // Preparing shows pause at once, before audio starts, and resets the progress
                    // to 0.
                    case Preparing:
                        if(audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        showPlayPause(true);

                        stopBlinking();

                        // reset seek bar
                        if(seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;

                    // Stopped clears the title unless it already shows no_track, so that message
                    // stays visible.
                    case Stopped:
                        // clear seekbar and text
                        if(seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if(seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        showPlayPause(false);

                        stopBlinking();

                        // clear track title
                        if((statusText != null) &&
                                !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    // updatePlaybackUi also restarts the one-second progress updates while
                    // playing.
                    case Playing:
                        // update UI status (must happen after track set)
                        updatePlaybackUi();

                        showPlayPause(true);

                        stopBlinking();
                        break;

                    // Paused starts blinking the time text; every other handled state stops it.
                    case Paused:
                        showPlayPause(false);

                        startBlinking();
                        break;

                    default:
                        break;
                }

                // The list rows are rebound after each state change so they follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates move the seek bar only once it has been looked up; the time
                // text is set either way.
                if(seekBar != null)
                {
                    int seekPos = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setTimeText(TimeFormatter.format(seekPos));
                }
                else
                {
                    int seekPos = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPos));
                }
            }
            else if("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String npText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track string.
                if((npText == null) || (npText.length() == 0))
                    npText = getString(R.string.no_track);
                else if(audioService != null)
                {
                    // special logic for stopped state in case this command is received after TRACK_CHANGED
                    AudioService.PlaybackState state = audioService.getState();
                    // With the player already stopped and the title not showing no_track, a late
                    // now-playing text is replaced by empty so the title stays blank.
                    if((state == AudioService.PlaybackState.Stopped) &&
                            (statusText != null) &&
                            !statusText.equals(getString(R.string.no_track)))
                        npText = "";
                }
                setTrackTitle(npText);
            }
            else if("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action))
            {
                // nothing to do
            }
            else if("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
            {
                // An error message replaces the title; a missing message leaves the title as it
                // was.
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // results are not reported
            String action = intent.getAction();
            if("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Turns the playlist manager's replies into a new currentPlaylist; the list itself is fetched
     * through the manager's static getCurrentPlaylist, not from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // switch to new playlist
                AudioService.PlaybackState state;
                // Judged before currentPlaylist is replaced: true when the service has no list or
                // holds a list matching the one about to be replaced.
                boolean playlistActive = (((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().matches(currentPlaylist))));

                // set loaded playlist shuffle / repeat modes
                Playlist.RepeatMode modifyRepeat = Playlist.RepeatMode.OFF;
                // Read before the swap, so the loaded list takes the shuffle mode of the list it
                // replaces; repeat is reset to OFF.
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // change playlist
                Playlist loadedPlaylist = Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null)
                {
                    currentPlaylist = loadedPlaylist;
                    currentPlaylist.repeatMode = modifyRepeat;
                    currentPlaylist.shuffleMode = shuffleMode;

                    // Synced first, so the service's current track is carried into the loaded list
                    // before the adapter shows it.
                    syncServicePlaylist(currentPlaylist);

                    refreshList();

                    // The loaded list is written back at once, which also stores the modes just
                    // applied.
                    savePlaylist();

                    // Uses the flag taken before the swap, so a service that held the old list, or
                    // none, follows this activity's new list.
                    if(playlistActive)
                    {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }

                    // update UI status (must happen after track set)
                    updatePlaybackUi();

                    // blink if paused
                    if((audioService != null) && isCurrentPlaylistActive())
                    {
                        // A paused player on this list shows a blinking time after the reload.
                        state = audioService.getState();
                        if(state == AudioService.PlaybackState.Paused)
                            startBlinking();
                    }
                }
            }
            else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // nothing saved, so expand the playlist
                expandPlaylist();
            }
            else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // switch to new playlist
                boolean playlistActive = (((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().matches(currentPlaylist))));

                // set loaded playlist shuffle / repeat modes
                Playlist.RepeatMode modifyRepeat = Playlist.RepeatMode.OFF;
                // The expanded list takes the same shuffle and repeat handling as a loaded one,
                // but is not saved here.
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // change playlist
                Playlist loadedPlaylist = Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null)
                {
                    // Without a returned list, currentPlaylist stays as it was.
                    currentPlaylist = loadedPlaylist;
                    currentPlaylist.repeatMode = modifyRepeat;
                    currentPlaylist.shuffleMode = shuffleMode;

                    syncServicePlaylist(currentPlaylist);

                    refreshList();

                    if(playlistActive)
                    {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                }

                // Progress stops even when no list was returned.
                stopRefreshProgress();
            }
            else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // nothing to do
            }
            else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // stop progress display on expansion error
                String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if(statusString != null)
                {
                    // valueOf throws for a status name outside PlaylistStatus.
                    PlaylistStatus state = PlaylistStatus.valueOf(statusString);
                    switch(state)
                    {
                        // Only an expansion error stops the progress; other error states leave it
                        // running.
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /* AudioCacheService support */
    // syncs cache item states with the current playlist and player state
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Set by syncCache before execute; the background loop reads the playlist, the services
         * and the file state through it.
         */
        Shoutcastradio_1608835948_b161a42ffe activity;

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the UI thread with the Boolean from doInBackground, and refreshes the adapter
         * only when some row state changed.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            // update list if needed
            Boolean changed = ((Boolean)result).booleanValue();
            if(!isCancelled() && changed && (activity.recyclerView != null))
            {
                // notify the adapter that the data needs to be refreshed
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        /**
         * Walks every playlist row known to the cache and reconciles it: pinned rows whose file
         * vanished or whose caching is off lose the pin, plain downloaded rows gain the pin or
         * drop to NONE, queued rows download when auto-download is on, and playing or streaming
         * states on rows other than the current one become STOPPED. With a service, the current
         * row's state is then set from the player.
         */
        @Override
        protected final Object doInBackground(Object... args)
        {
            boolean changed = false;
            // The fields are read once, so the loop works on one list even if the UI thread swaps
            // currentPlaylist meanwhile.
            Playlist currentPlaylist = activity.currentPlaylist;
            AudioService audioService = activity.audioService;
            if((currentPlaylist != null) && (activity.cacheService != null))
            {
                boolean retainAudio = CachePreferences.isCacheEnabled();
                boolean downloadEnabled = CachePreferences.isAutoDownloadEnabled();

                int count = 0;
                if(audioService != null)
                {
                    // sync items with latest state
                    boolean playing = currentPlaylist.matches(audioService.getPlaylist());
                    // When another list is playing, playing is false, so the current-row update at
                    // the end of each pass is skipped.
                    AudioItem playNow = (playing ? (AudioItem)audioService.getCurrentItem() : AudioItem.empty());
                    count = currentPlaylist.size();

                    // isCancelled is checked per row, so onStop or a newer sync ends the loop
                    // early.
                    for(int i = 0; (i < count) && !isCancelled(); ++i)
                    {
                        AudioItem item = (AudioItem)currentPlaylist.getItem(i);
                        if(item != null)
                        {
                            String url = item.uri;

                            boolean playNowItem = item.isSameAs(playNow);
                            if(activity.cacheService.isDownloaded(url))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                if(cacheItem.pinned)
                                {
                                    // Example: caching turned off in preferences makes retainAudio
                                    // false, so every pinned row loses its pin.
                                    if(!retainAudio || !activity.isAllowedFile(cacheItem.fileName))
                                    {
                                        activity.cacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                }
                                else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if(retainAudio && activity.isAllowedFile(cacheItem.fileName))
                                    {
                                        activity.cacheService.setItemFlag(url, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // download queued items when downloads are enabled
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Live streams and items that are not downloadable stay queued.
                                if(downloadEnabled && (cacheState == CacheItem.CacheState.QUEUED))
                                {
                                    // download if not streaming
                                    if(item.isDownloadable() && !item.type.isLive())
                                        activity.cacheService.download(item.uri);
                                }
                                else if((cacheState == CacheItem.CacheState.PLAYING) ||
                                        (cacheState == CacheItem.CacheState.STREAMING))
                                {
                                    // stop it if it is not the current item
                                    if(!playing || !playNowItem)
                                    {
                                        // A row left in PLAYING or STREAMING after the player
                                        // moved on is set to STOPPED.
                                        activity.cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // update the state of the current item
                            if(playing && playNowItem)
                            {
                                CacheItem.CacheState cacheState;
                                // A current row that is neither playing nor paused keeps its
                                // state; continue skips setting changed for it.
                                if(audioService.isPlaying())
                                    cacheState = (audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                else if(audioService.isPaused())
                                    cacheState = CacheItem.CacheState.PAUSED;
                                else
                                    continue;

                                activity.cacheService.setItemStatus(url, cacheState);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a service there is no current item, so only the pin and downloaded
                    // states are reconciled.
                    count = currentPlaylist.size();

                    for(int i = 0; (i < count) && !isCancelled(); ++i)
                    {
                        AudioItem item = (AudioItem)currentPlaylist.getItem(i);
                        if(item != null)
                        {
                            String url = item.uri;

                            if(activity.cacheService.isDownloaded(url))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                if(cacheItem.pinned)
                                {
                                    // A pinned row whose file is still allowed is left untouched
                                    // and does not set changed.
                                    if(retainAudio && activity.isAllowedFile(cacheItem.fileName))
                                        continue;

                                    activity.cacheService.setItemFlag(url, false);
                                }
                                else
                                {
                                    if(cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;

                                    if(retainAudio && activity.isAllowedFile(cacheItem.fileName))
                                    {
                                        activity.cacheService.setItemFlag(url, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Any write to a row here sets changed.
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if(currentPlaylist != null)
            {
                AudioCacheService cacheService = activity.cacheService;
            }
            // Boxed to a Boolean for onPostExecute's cast.
            return changed;
        }
    }

    //////////////////////////////////////////////////////////////////
    // ServiceConnection handler
    //////////////////////////////////////////////////////////////////
    // global ServiceConnection object to connect to AudioService
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        // Takes the service instance through ServiceBinder's serviceRef, updates the controls,
        // then adopts or supplies the playlist and runs any pending autoplay.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // save audio service to activity
            Shoutcastradio_1608835948_b161a42ffe.this.audioService =
                    (AudioService)((ServiceBinder)binder).serviceRef.get();
            Shoutcastradio_1608835948_b161a42ffe.this.serviceBound = true;

            // update UI status
            updatePlaybackUi();

            // blink if paused
            if((audioService != null) && isCurrentPlaylistActive() &&
                    (audioService.getState() == AudioService.PlaybackState.Paused))
            {
                startBlinking();
            }

            if((currentPlaylist != null) && (audioService != null))
            {
                Playlist loadedPlaylist = audioService.getPlaylist();
                // A non-empty service list that matches is adopted, so this activity works on the
                // same object the service plays from; an empty or missing one is replaced by this
                // activity's list; a non-empty one that does not match is left alone.
                if(!((loadedPlaylist == null) || (loadedPlaylist.size() == 0)))
                {
                    if(currentPlaylist.matches(loadedPlaylist))
                    {
                        // service already has this playlist, so just switch over
                        currentPlaylist = loadedPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // update playlist
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        // The adapter is pointed at the adopted list so rows reflect the service's
                        // current track.
                        if(adapter != null)
                            adapter.setPlaylist(loadedPlaylist);
                    }
                }
                else
                {
                    // nothing loaded, so give the service the current playlist
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // play if requested
                if(autoPlayTrack >= 0)
                {
                    // Same rule as in refreshList: start the track only if the player is stopped,
                    // or paused in another playlist.
                    boolean playlistActive = currentPlaylist.matches(audioService.getPlaylist());
                    if(audioService.isStopped() || (audioService.isPaused() && !playlistActive))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    // Both pending requests are cleared once the explicit one is handled, so
                    // refreshList does not start a second track.
                    expandPending = false;
                }
                else if(expandPending)
                {
                    // An expansion without a chosen track starts the first row.
                    playTrack(0);
                    expandPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // audioService keeps its reference on disconnect; onDestroy is where it is cleared.
            Shoutcastradio_1608835948_b161a42ffe.this.serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // switchFile runs first, then mergeAndDeleteCache with this activity's own cache file
            // name, and only then syncCache, so the sync reads states after both.
            cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            cacheBound = true;
            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608835948_b161a42ffe_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // cacheService keeps its last value; isAllowedFile and the sync task test it for null
            // rather than testing cacheBound.
            cacheBound = false;
            cacheSession = null;
        }
    };

    //////////////////////////////////////////////////////////////////
    // flashing time text
    //////////////////////////////////////////////////////////////////
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        // Each tick applies blinkVisible and then flips it, so the time text alternates between
        // shown and hidden; ticks do nothing while the time view has not been found.
        @Override
        public void run()
        {
            // toggle time text visibility
            if(Shoutcastradio_1608835948_b161a42ffe.this.timeCurrentView != null)
            {
                if(Shoutcastradio_1608835948_b161a42ffe.this.blinkVisible)
                    Shoutcastradio_1608835948_b161a42ffe.this.timeCurrentView.setVisibility(View.VISIBLE);
                else
                    Shoutcastradio_1608835948_b161a42ffe.this.timeCurrentView.setVisibility(View.INVISIBLE);

                // set next state
                Shoutcastradio_1608835948_b161a42ffe.this.blinkVisible = !Shoutcastradio_1608835948_b161a42ffe.this.blinkVisible;
            }
        }
    });

    /* overloads */

    // life cycle management
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get local broadcast manager for receivers
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608835948_b161a42ffe_activity_title);

        // inflate player controls
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        // The stub is replaced by the radio controls layout. With -1 passed to setInflatedId, the
        // inflated root keeps the id from its own layout instead of taking one from the stub.
        if(controlsView != null)
        {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(AdapterView.INVALID_POSITION);
            View inflatedView = controlsView.inflate();
            if(inflatedView == null)
                controlsView.setVisibility(View.GONE);
        }

        // set image button listeners
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);

        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);

        // setHasFixedSize tells RecyclerView that adapter changes do not change the size of the
        // list view itself.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Filled only while still -1, which holds for each new instance.
        if(themeColor == -1)
            themeColor = ThemeHelper.getThemeId(this);

        // true if track info is shown or being fetched
        boolean trackInfoActive;
        // Restores the dialog fields and the refresh state after recreation; a saved trackInfoItem
        // marks info as active even if its dialog was not yet showing.
        if(savedInstanceState != null)
        {
            // restore instance vars
            trackInfoActive = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoActive;
            // The bundle keys must match those written by onSaveInstanceState exactly.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(trackInfoItem != null)
                trackInfoActive = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);

            // restore refresh action state
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
            trackInfoActive = false;

        // track to play when playlist is ready
        Intent startIntent = getIntent();
        // The autoplay extra is read only on a fresh start, so a rotation does not replay the
        // track.
        if(startIntent != null && savedInstanceState == null)
        {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        expandPending = false;

        // handle loading or expanding of playlist
        if(!Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.isLoading(this))
        {
            // While the manager is idle, an expandable playlist goes through load, and
            // PLAYLIST_NOT_LOADED falls back to expansion; otherwise the list is built here from
            // the arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Shoutcastradio_1608835948_b161a42ffe_track_types, R.array.Shoutcastradio_1608835948_b161a42ffe_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;

                // load saved playlist; accept any age while track info is active
                long cacheAge = (!showingTrackInfo && !trackInfoActive ? android.text.format.DateUtils.DAY_IN_MILLIS : 0);
                loadPlaylist(cacheAge);
            }
            else
            {
                // create a local playlist from resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608835948_b161a42ffe/radio_playlist_90";
                expander = expander.addTracks(this,
                    R.array.Shoutcastradio_1608835948_b161a42ffe_track_files,
                    R.array.Shoutcastradio_1608835948_b161a42ffe_track_titles,
                    R.array.Shoutcastradio_1608835948_b161a42ffe_track_descriptions,
                    R.array.Shoutcastradio_1608835948_b161a42ffe_track_types);

                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                // The local list is complete at build time, so refreshList can show it without
                // waiting for a broadcast.
                currentPlaylist = expander.build();
                refreshList();
            }
        }
        else
        {
            // set playlist expandable state only on first create
            if(savedInstanceState == null)
            {
                // While the manager is busy, a recreated activity keeps the flags from its bundle;
                // a fresh one computes them and then waits for the manager's reply for its list.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608835948_b161a42ffe_track_types, R.array.Shoutcastradio_1608835948_b161a42ffe_track_files);
            }

            // If an expansion is already running, its progress is shown; the EXPANDED or expansion
            // error reply stops it.
            if(Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.isExpanding(this))
                startRefreshProgress();
        }

        // ensure volume control is bound to music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // load ad banner
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
            rotation = display.getRotation();

        // apply default theme color
        applyThemeColor(-1);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1608835948_b161a42ffe_activity_title);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean checkAccess()
    {
        // Uses the one static checker shared by every instance of this class.
        return(Shoutcastradio_1608835948_b161a42ffe.accessChecker.isAllowed(this, "none"));
    }

    @Override
    protected final void applyColors(int back, int icons)
    {
        // A back value of INVALID_POSITION (-1) leaves the background alone; icons goes to
        // applyThemeColor, where -1 selects the theme color.
        if(back != AdapterView.INVALID_POSITION)
        {
            controlsBackground = back;
            LinearLayout controlsView = (LinearLayout)findViewById(R.id.music_controls);
            if(controlsView != null)
                controlsView.setBackgroundColor(controlsBackground);
        }
        applyThemeColor(icons);
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();

        // reload ad banner
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not consulted; the grant itself is checked again with canWriteSettings.
        if(requestCode == WRITE_SETTINGS)
        {
            if(canWriteSettings())
            {
                // continue the pending request
                if((pendingType != -1) && (pendingTrack != -1))
                    requestStoragePermission(pendingType, pendingTrack);
            }
            else
            {
                // Without the grant, the pending sound request is dropped.
                pendingType = -1;
                pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The scroll row and playback state are saved on every pause; restoreScrollPosition reads
        // the row back on the next list refresh.
        saveState();

        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDestroy()
    {
        // cancel queued track info task
        if(trackInfoTask != null)
        {
            // The running lookup is cancelled and dropped along with the activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // clear pending item
        trackInfoItem = null;

        // clear service ref
        audioService = null;

        // Leaves the time text visible with the blink timer stopped.
        stopBlinking();

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // update player type from preferences
        playerType = PodcastPreferences.getPlayerType(this);

        // bind service if needed
        if(!serviceBound && !bindRequested)
        {
            // The audio service is bound with BIND_AUTO_CREATE and the START action; playback
            // requests are sent later with startService.
            bindRequested = true;
            Intent startIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if(!cacheBound)
        {
            // bindService returns false when the service cannot be bound, and cacheBound then
            // stays false so the next onStart tries again.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // start receivers
        if(audioReceiver == null)
        {
            // These receivers only see intents sent through LocalBroadcastManager inside this
            // process.
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, filter);
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if(playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835948_b161a42ffe.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // update UI status
        updatePlaybackUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // save playlist if changed
        if(playlistExpandable && !Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.isSaving(this))
            savePlaylist();

        // cancel pending sync task
        if(cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // unbind service
        if(serviceBound || bindRequested)
        {
            // Unbinds a connected or pending bind; both flags reset so the next onStart binds again.
            unbindService(audioConnection);
            // Clearing both flags lets the next onStart bind again.
            serviceBound = false;
            bindRequested = false;
        }

        if(cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // stop receiving messages
        if(audioReceiver != null)
        {
            // Each receiver is unregistered and nulled so onStart registers a fresh one.
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // stop progress updates; onStart and onServiceConnected start them again
        if(timeCurrentView != null)
            timeCurrentView.removeCallbacks(progressUpdater);

        // clear cached views
        trackTitleView = null;
        // seekBar and trackTitleView are found again on demand after a restart.
        seekBar = null;

        // clear progress indicator
        stopRefreshProgress();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // reload list if needed
        if(playlistExpandable)
        {
            AdManager.refresh();

            // expand or reload playlist
            PlaylistStatus expandState = Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.readStatus(this);
            // An EXPANDED status runs expansion again and SAVED reloads a file at most one day
            // old; any other status leaves the list as it is.
            if(expandState == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(expandState == PlaylistStatus.SAVED)
                loadPlaylist(android.text.format.DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
        super.onSaveInstanceState(saveState);

        // save track info state
        if(trackInfoItem != null)
            saveState.putParcelable("GettingTrackInfo", trackInfoItem);
        // Written on every save, so a null value is restored as null.
        saveState.putString("LastBad7Html", lastBadHtml);
        saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // save scroll position
        if(showingTrackInfo && (trackInfoView != null))
        {
            // The scroll offset is read from the live dialog only while it is showing; otherwise
            // the key is not written and onCreate restores 0.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        saveState.putString("TrackInfoTitle", trackInfoTitle);
        saveState.putString("TrackInfoAlbum", trackInfoAlbum);
        saveState.putString("TrackInfoArtist", trackInfoArtist);
        saveState.putString("TrackInfoYear", trackInfoYear);
        saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        saveState.putString("TrackInfoDescription", trackInfoDescription);

        saveState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        saveState.putBoolean("NeedRefreshAction", needRefreshAction);
        saveState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        saveState.putString("StatusText", statusText);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // Each id is built once by the managed dialog system; per-show content is filled in
        // onPrepareDialog.
        switch(id)
        {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its text and scroll views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Both the OK button and cancel end the shown state, so a later
                                // recreation does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // Its cancel listener also stops the running lookup.
                dialog = new ProgressDialog(this);

                // set message and properties
                ProgressDialog downloadDialog = (ProgressDialog)dialog;
                downloadDialog.setMessage(getString(R.string.getting_track_info));
                downloadDialog.setIndeterminate(true);

                downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog )
                    {
                        // cancel active task and dismiss dialog
                        if(trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;

                            // removeDialog drops the managed dialog, so the next showDialog builds
                            // a new one.
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    // prepare track info dialogs
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch(id)
        {
            case DIALOG_TRACK_INFO:
                // Skips filling when showingTrackInfo is false, as after the dialog was closed;
                // the views then keep their last content.
                if(showingTrackInfo && (trackInfoView != null))
                {
                    TextView text;
                    View lineItem;
                    View headingItem;

                    // title
                    text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(text != null)
                    {
                        String title = (trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                        text.setText(title);
                    }

                    // artist
                    headingItem = trackInfoView.findViewById(R.id.artist_heading);
                    lineItem = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    // Each section's heading, rule line and text are shown together, and only for
                    // a non-empty value. showTrackInfo takes artist, album and year from file
                    // tags only, so without tags (a live stream) those sections stay hidden.
                    if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.VISIBLE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.VISIBLE);
                        if(text != null)
                        {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.GONE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.GONE);
                        if(text != null)
                            text.setVisibility(View.GONE);
                    }

                    // album
                    headingItem = trackInfoView.findViewById(R.id.album_heading);
                    lineItem = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.VISIBLE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.VISIBLE);
                        if(text != null)
                        {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.GONE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.GONE);
                        if(text != null)
                            text.setVisibility(View.GONE);
                    }

                    // year
                    headingItem = trackInfoView.findViewById(R.id.year_heading);
                    lineItem = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if((trackInfoYear != null) && (trackInfoYear.length() > 0))
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.VISIBLE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.VISIBLE);
                        if(text != null)
                        {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.GONE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.GONE);
                        if(text != null)
                            text.setVisibility(View.GONE);
                    }

                    // shoutcast info
                    headingItem = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineItem = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.VISIBLE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.VISIBLE);
                        if(text != null)
                        {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.GONE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.GONE);
                        if(text != null)
                            text.setVisibility(View.GONE);
                    }

                    // description
                    headingItem = trackInfoView.findViewById(R.id.description_heading);
                    lineItem = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.VISIBLE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.VISIBLE);
                        if(text != null)
                        {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            // restore scroll position
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            // The scroll is posted so it runs after layout, when the text height
                            // is known; only the description branch restores the scroll position.
                            if(scrollView != null)
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    }
                    else
                    {
                        if(headingItem != null)
                            headingItem.setVisibility(View.GONE);
                        if(lineItem != null)
                            lineItem.setVisibility(View.GONE);
                        if(text != null)
                            text.setVisibility(View.GONE);
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // fetch track information for the selected item
                if(trackInfoItem != null)
                {
                    final AudioItem item = trackInfoItem;
                    // Live items get station statistics from StreamInfoTask; other items get file
                    // tags from AssetInfoTask for bundled assets or from RemoteInfoTask otherwise.
                    // Each path ends in showTrackInfo or in a failure that removes the progress
                    // dialog.
                    if(item.type.isLive())
                    {
                        // skip fetch if url already failed
                        if(isNewHtml(item.uri))
                        {
                            trackInfoItem = item;
                            StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                                public void onResult(ShoutcastInfo infoText) {
                                    showTrackInfo(item, infoText, null);
                                }

                                // The failed url is kept in lastBadHtml. The next request for that
                                // live stream then skips the network and shows the dialog without
                                // station stats. Fetch state is cleared, and the progress dialog
                                // is removed through the handler. The task then delivers
                                // onResult(ShoutcastInfo.empty()).
                                public void onError(String url, int code) {
                                    // flag as bad
                                    if(code == -1 || code == -3)
                                        lastBadHtml = url;
                                    // The fetch fields are cleared on every error, whatever the
                                    // code.
                                    trackInfoTask = null;
                                    trackInfoItem = null;

                                    // dismiss dialog
                                    if(handler != null)
                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            }
                                        });
                                }
                            };

                            // read station stats from url
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            // Stored so cancelling the progress dialog or onDestroy can stop it.
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                        else
                            showTrackInfo(item, ShoutcastInfo.empty(), null);
                    }
                    else
                    {
                        // read track info from the file
                        trackInfoItem = item;
                        TrackInfoCallback listener = new TrackInfoCallback() {
                            public void onTrackInfo(TrackInfo trackItem) {
                                // A null result is handled as a failure, with the same url
                                // flagging and dialog removal.
                                if(trackItem == null) {
                                    onFailure(item.uri, null);
                                    return;
                                }
                                // The dialog shows the playlist item's own title and description,
                                // the parsed trackItem's artist, album and year, and no station
                                // section.
                                showTrackInfo(item, null, trackItem);
                            }

                            // Any file-tag failure records the url, with no check of an error
                            // code.
                            public void onFailure(String url, Throwable ex) {
                                // flag as bad
                                lastBadHtml = url;
                                trackInfoTask = null;
                                trackInfoItem = null;

                                // dismiss dialog
                                if(handler != null)
                                    handler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                            }
                        };

                        if(item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;

                            try
                            {
                                // track url may be inside a folder
                                String subFolder = (currentPlaylist != null) ? currentPlaylist.folder : null;
                                // Example: folder "stations" and uri "a.mp3" open "stations/a.mp3"
                                // from the assets; a null or empty folder uses the uri alone.
                                String localAudioPath = (subFolder != null && !"".equals(subFolder) ? subFolder + "/" + item.uri : item.uri);

                                // openFd throws FileNotFoundException, an IOException, for a
                                // missing path or a compressed asset; the catch below handles it.
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(localAudioPath)});
                            }
                            catch(IOException ex)
                            {
                                // Same cleanup as onFailure, except the url is not added to
                                // lastBadHtml and the item's own info is shown.
                                ex.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;

                                // dismiss dialog
                                if(handler != null)
                                    handler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            // Runs after the progress dialog is removed, so the
                                            // info dialog still opens with the item's own title
                                            // and description.
                                            showTrackInfo(item, null, null);
                                        }
                                    });
                            }
                        }
                        else
                        {
                            // Items that are not assets are read from their uri by the remote
                            // task.
                            RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else
                    // dismiss dialog
                    if(handler != null)
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                // Without an item to fetch, the progress dialog is just removed.
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    // create and connect options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Share and refresh entries are then kept or removed from the inflated menu by the flags
        // below.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // show share icon on action bar if enabled
        if(showShareAction)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    // The pinned share item gets its action bar icon.
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        if(needRefreshAction)
        {
            // refreshItem is set only when the menu keeps the refresh entry; a progress asked for
            // earlier starts now.
            refreshItem = menu.findItem(R.id.refresh);
            if(progressWhenReady)
                startRefreshProgress();
        }
        else
        {
            // remove refresh button if not needed
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    // player control buttons
    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int id = view.getId();
            // Play hands the whole playlist to the service with its current index, or 0 without a
            // playlist, so playback starts from the list's current row.
            if(id == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                            currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    eventName();
                    getString(R.string.Shoutcastradio_1608835948_b161a42ffe_activity_title);
                }
            }
            else if(id == R.id.pause)
            {
                // Pause and stop go to the service as started intents whenever it is bound,
                // whichever list it plays.
                if(audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if(id == R.id.stop)
            {
                if(audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if(id == R.id.prev)
            {
                // When the service plays this list, previous and next go to the service; otherwise
                // only the list's current index moves and the rows are redrawn.
                if(isCurrentPlaylistActive())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if(currentPlaylist != null)
                {
                    currentPlaylist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if(id == R.id.next)
            {
                if(isCurrentPlaylistActive())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if(currentPlaylist != null)
                {
                    currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if(id == R.id.indicator_shuffle)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                // switches back to SEQUENTIAL.
                if(currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if(id == R.id.indicator_repeat)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
                Playlist.RepeatMode repeatMode = (currentPlaylist != null ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF);
                switch(repeatMode)
                {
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

    // handle selection from context menu
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The group id selects the action and the item id carries the row position, as set in
        // onCreateTrackContextMenu, which adds groups 1 to 4 and 6. Every handled group returns true even
        // when its checks let nothing happen; unknown groups and INVALID_POSITION go to the base
        // class.
        AudioItem currentItem = null;

        // the item id holds the track position
        int position = item.getItemId();
        if(position != AdapterView.INVALID_POSITION)
        {
            int groupId = item.getGroupId();
            switch(groupId)
            {
                default:
                    return super.onContextItemSelected(item);

                case 1:
                    // ringtone
                    if(allowRingtone)
                    {
                        // A sound request first needs the write-settings grant, then storage
                        // permission; both paths end in setAsSound.
                        if(canWriteSettings())
                            requestStoragePermission(REQUEST_RINGTONE, position);
                        else
                            requestWriteSettings(REQUEST_RINGTONE, position);
                    }
                    break;

                case 2:
                    // notification
                    if(allowNotification)
                    {
                        if(canWriteSettings())
                            requestStoragePermission(REQUEST_NOTIFICATION, position);
                        else
                            requestWriteSettings(REQUEST_NOTIFICATION, position);
                    }
                    break;

                case 3:
                    // alarm
                    if(allowAlarm)
                    {
                        if(canWriteSettings())
                            requestStoragePermission(REQUEST_ALARM, position);
                        else
                            requestWriteSettings(REQUEST_ALARM, position);
                    }
                    break;

                case 4:
                    // share
                    if(allowShare)
                    {
                        Intent shareIntent = null;
                        if(currentPlaylist != null)
                        {
                            currentItem = (AudioItem)currentPlaylist.getItem(position);
                            if(currentItem != null)
                            {
                                // describeItem gives empty text for an item with neither title nor
                                // uri, and the app name is shared then.
                                String playing = describeItem(currentItem);
                                if(playing.length() == 0)
                                    playing = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, playing);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if(shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                case 6:
                    // show track info for this item
                    if(currentPlaylist != null)
                    {
                        currentItem = (AudioItem)currentPlaylist.getItem(position);
                        if(currentItem != null)
                        {
                            // The item must be stored before showDialog, since onPrepareDialog
                            // reads trackInfoItem to start the lookup and without it just removes
                            // the progress dialog.
                            trackInfoItem = currentItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Downloads the row to the cache with autoplay: the cache service gets a
                // PendingIntent that plays this row, which carries another that loads the saved
                // playlist. When the cache service is not bound, the same request goes to it as a
                // DOWNLOAD intent.
                case 11:
                    // download to cache and play when done
                    if(currentPlaylist != null)
                    {
                        AudioItem autoplayItem = (AudioItem)currentPlaylist.getItem(position);
                        if(autoplayItem != null && autoplayItem.isDownloadable() && !autoplayItem.type.isLive())
                        {
                            // Two request codes are drawn from RequestCodes so the play
                            // and load PendingIntents stay distinct. With flags 0, an equal
                            // existing PendingIntent would be returned with its old extras.
                            int requestCode = RequestCodes.next();
                            Playlist playlist = currentPlaylist;
                            String itemTitle = autoplayItem.title;
                            Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY",
                                    null, this, AudioService.class);

                            // pass track and playlist id to allow autoplay
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                            if(playlist != null)
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", playlist.id);
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.getNamePrefix());

                            if((itemTitle != null) && !itemTitle.isEmpty())
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", itemTitle);

                            // intent to load the playlist before playing
                            Intent loadPlaylistIntent = Shoutcastradio_1608835948_b161a42ffe_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1608835948_b161a42ffe_playlist.json");
                            // The load intent is wrapped in its own PendingIntent with a second
                            // request code and nested in the play intent's extras.
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
                                    RequestCodes.next(), loadPlaylistIntent, 0));

                            PendingIntent autoplayIntent = PendingIntent.getService(this,
                                    requestCode, playIntent, 0);
                            if(autoplayIntent != null)
                            {
                                if(cacheService != null)
                                    cacheService.enqueueDownload(autoplayItem.uri, false, true, autoplayIntent);
                                else
                                {
                                    Intent download = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", autoplayItem.uri);
                                    download.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                    download.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoplayIntent);

                                    startService(download);
                                }

                                eventName();
                                getString(R.string.Shoutcastradio_1608835948_b161a42ffe_activity_title);
                            }
                            else
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                // The same download without autoplay: direct through the bound service, or as a
                // DOWNLOAD intent with AUTOPLAY false.
                case 12:
                    // download to cache
                    if(currentPlaylist != null)
                    {
                        AudioItem autoplayItem = (AudioItem)currentPlaylist.getItem(position);
                        if((autoplayItem != null) && autoplayItem.isDownloadable() && !autoplayItem.type.isLive())
                        {
                            if(cacheService == null)
                            {
                                Intent download = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", autoplayItem.uri);
                                download.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                startService(download);
                            }
                            else
                                cacheService.download(autoplayItem.uri);
                        }
                    }
                    break;

                // Cancelling a download needs the bound cache service; there is no intent path for
                // it.
                case 13:
                    if((currentPlaylist != null) && (cacheService != null))
                    {
                        AudioItem restartItem = (AudioItem)currentPlaylist.getItem(position);
                        if(restartItem != null)
                            cacheService.cancelDownload(restartItem.uri);
                    }
                    break;

                // Groups 14 and 15 both start the row.
                case 14:
                case 15:
                    // play track
                    playTrack(position);

                    eventName();
                    getString(R.string.Shoutcastradio_1608835948_b161a42ffe_activity_title);
                    break;

                // Pause and stop act only on the row the service is playing from this list; for
                // any other row nothing happens, yet true is still returned.
                case 16:
                    // pause if this is the current track
                    if((audioService != null) && (currentPlaylist != null) &&
                            (currentPlaylist.matches(audioService.getPlaylist()) &&
                                    currentPlaylist.isCurrentIndex(position)))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;

                case 17:
                    // stop if this is the current track
                    if((audioService != null) && (currentPlaylist != null) &&
                            (currentPlaylist.matches(audioService.getPlaylist()) &&
                                    currentPlaylist.isCurrentIndex(position)))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;

                // Resets the row's stored progress to 0; for the row being played the player's
                // position is reset too, even without a bound cache service.
                case 18:
                    // remove cached item, releasing it first if it is the current track
                    {
                        boolean refresh = false;
                        if((audioService != null) && (currentPlaylist != null))
                        {
                            if(currentPlaylist.matches(audioService.getPlaylist()) &&
                                    currentPlaylist.isCurrentIndex(position))
                            {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();

                                if(cacheService != null)
                                    cacheService.setProgress(currentPlaylist.getUri(position), 0);
                                refresh = true;
                            }
                            else if(cacheService != null)
                            {
                                cacheService.setProgress(currentPlaylist.getUri(position), 0);
                                refresh = true;
                            }

                            if(refresh)
                            {
                                // notify the adapter that the data needs to be refreshed
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if(adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached file directly when the service is bound, otherwise through a
                // DELETE intent.
                case 19:
                    // delete from cache
                    if(currentPlaylist != null)
                    {
                        AudioItem restartItem = (AudioItem)currentPlaylist.getItem(position);
                        if(restartItem != null)
                        {
                            if(cacheService == null)
                            {
                                Intent delete = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", restartItem.uri);
                                startService(delete);
                            }
                            else
                                cacheService.deleteCachedFile(restartItem.uri);
                        }
                    }
                    break;
            }
        }
        else
            return super.onContextItemSelected(item);

        // Each handled group reaches this return, whether or not it acted.
        return true;
    }

    // handle option selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // This entry only shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;

            case R.id.refresh:
                // request expansion
                saveState();
                expandPlaylist();

                eventName();
                getString(R.string.Shoutcastradio_1608835948_b161a42ffe_activity_title);

                return true;

            case R.id.repeat_mode_all:
                // Repeat entries return true only with a playlist; without one they fall through
                // to the base class.
                if(currentPlaylist != null)
                {
                    Playlist.RepeatMode modifyRepeat = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(modifyRepeat, null);
                    return true;
                }
                break;

            case R.id.repeat_mode_off:
                if(currentPlaylist != null)
                {
                    Playlist.RepeatMode modifyRepeat = Playlist.RepeatMode.OFF;
                    setRepeatMode(modifyRepeat, null);
                    return true;
                }
                break;

            case R.id.repeat_mode_single:
                if(currentPlaylist != null)
                {
                    Playlist.RepeatMode modifyRepeat = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(modifyRepeat, null);
                    return true;
                }
                break;

            case R.id.share:
                // share current track info using intent
                Intent shareIntent = null;
                String playing = "";
                AudioItem currentItem;
                // With a loaded track, the service's now-playing text is used unless it is the
                // no_track string, plus the uri for remote items; otherwise the playlist's current
                // row is described, and the app name is the last fallback.
                if((audioService != null) && audioService.hasTrack())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track)))
                        playing += getString(R.string.listening_to, trackTitle);

                    currentItem = audioService.getCurrentItem();
                    if((currentItem != null) && currentItem.isRemote())
                    {
                        if(playing.length() > 0)
                            playing += " ";
                        playing += currentItem.uri;
                    }
                }
                else if((currentPlaylist != null) && (currentPlaylist.getCurrentIndex() != AdapterView.INVALID_POSITION))
                {
                    currentItem = (AudioItem)currentPlaylist.getCurrentItem();
                    playing = describeItem(currentItem);
                }

                if(playing.length() == 0)
                    playing = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));

                // A share intent is always sent, at worst with the app name text.
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, playing);

                startActivity(shareIntent);
                return true;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                // The shuffle entries continue to the base class after changing the mode, unlike
                // the repeat entries, which return true.
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                // Stop is sent only while the service is bound, but the item counts as handled
                // either way.
                if(audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                return true;

            default:
                break;
        }

        return(super.onOptionsItemSelected(item));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The request code is the pendingType passed by requestStoragePermission, and the track
        // comes from pendingTrack; grantResults is empty when the request was interrupted, and
        // then nothing is set.
        switch(requestCode)
        {
            case REQUEST_RINGTONE:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                break;

            case REQUEST_NOTIFICATION:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case REQUEST_ALARM:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Reset for every code, including ones passed to the base class, which ends any pending
        // sound request.
        pendingType = -1;
        pendingTrack = -1;
    }

    /**
     * Overridden with an empty body, so the base class's version does not run.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }
}
