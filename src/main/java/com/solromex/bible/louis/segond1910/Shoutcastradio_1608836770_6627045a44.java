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
import android.content.res.Resources;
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

public class Shoutcastradio_1608836770_6627045a44 extends AndromoActivity implements
    View.OnClickListener,
    PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean sActive = true;
    /**
     * One checker is shared by every instance of this activity; checkAccess asks it with the
     * argument "none".
     */
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();

    /**
     * These three flags gate both the entries added in onCreateTrackContextMenu and the matching
     * branches of onContextItemSelected. With these initial values the ringtone, notification and
     * alarm entries are not added, so the sound-setting paths are reached only if a flag is set to
     * true.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    /**
     * canShare gates the share entry of the track context menu and its handler; showShareAction
     * decides in onCreateOptionsMenu whether the toolbar share action is pinned as an action with
     * an icon or removed from the menu.
     */
    private boolean canShare = true;
    private boolean showShareAction = true;
    /**
     * Created in onCreate. All three receivers are registered on this manager in onStart and
     * unregistered in onStop, so they hear only broadcasts sent through LocalBroadcastManager
     * inside this process, and only while the activity is started.
     */
    private LocalBroadcastManager mBroadcastMgr;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The refresh action found in onCreateOptionsMenu. It stays null until the menu is built, and
     * also when needRefreshAction is false, in which case the refresh item is removed from the
     * menu.
     */
    private MenuItem refreshItem;
    /**
     * Records that refresh progress was requested before the menu existed. startRefreshProgress
     * sets it when refreshItem is still null, and onCreateOptionsMenu replays the request once the
     * item is found. It is saved in the instance state so a recreated activity keeps showing
     * progress.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh action stays in the options menu. onCreate sets it to true when the
     * resource arrays are expandable, so the user can rebuild the list from its sources.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable over the track type and file arrays. When true the list
     * reaches the screen only through the playlist manager's broadcasts, is saved in onStop, and
     * is reloaded or re-expanded in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, track 0 is started once the service connection arrives or updateList runs with a
     * bound service; both consume it. onCreate sets it to false.
     */
    private boolean autoPlayFirst;

    /**
     * -1 means no theme id yet; onCreate replaces it with ThemeHelper.getThemeId. The value is
     * passed to ThemeHelper.getAppName when a share needs the app name as fallback text.
     */
    int themeColor = -1;
    private int backgroundColor;
    /**
     * The list on screen. It is replaced wholesale by the playlist manager's LOADED and EXPANDED
     * broadcasts, and by the service's own instance when the connection finds that the two match.
     */
    private Playlist playlist;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;

    private PlayerType playerType = PlayerType.STREAM;
    private CacheSession cacheSession;
    /**
     * The sound type (1 ringtone, 2 notification, 3 alarm) and track index held while a permission
     * dialog or the system settings screen is open; -1 in either means nothing is pending.
     * pendingType doubles as the request code for requestPermissions, which is how
     * onRequestPermissionsResult maps cases 1 to 3 back to a sound type.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;

    /**
     * Created with the looper of the thread that constructs the activity. showTrackInfo and
     * onPrepareDialog post dialog changes through it rather than touching the dialogs inside the
     * task callbacks directly.
     */
    private final Handler handler = new Handler();

    /**
     * Stores the request in pendingType and pendingIndex, then asks for confirmation. OK opens the
     * system screen that grants this package permission to modify system settings, with
     * REQUEST_WRITE_SETTINGS as request code; onActivityResult then resumes the request. Cancel or
     * dismissing the dialog drops the pending values.
     */
    private void requestWriteSettings(final int type, final int index) {
        pendingType = type;
        pendingIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent;
                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" URI limits the settings screen to this application's own
                        // entry instead of the full list of apps.
                        intent.setData(Uri.parse("package:" + "com.solromex.bible.louis.segond1910"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    // default shares the negative branch, so any button value other than positive
                    // also drops the pending request.
                    default:
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingIndex = -1;
            }
        });
    }

    /**
     * Before API 23 (M) the write-settings permission is granted at install time, so only newer
     * versions need Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(this);
    }

    /**
     * The settings screen returns no useful result code, so the permission is re-checked directly.
     * If it is now granted and both pending values are set, the flow continues into
     * setWithPermission, which next checks the storage permission; if it is still refused, the
     * pending request is dropped. Other request codes go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingIndex != -1) {
                        setWithPermission(pendingType, pendingIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both start as the same literal and are replaced by applyThemeColor, which onCreate calls
     * with -1 and applyColors calls with the foreground color.
     */
    private int toolbarColor = 0xdfffffff;
    private int toolbarAccent = 0xdfffffff;
    /**
     * Set in onServiceConnected and cleared only in onDestroy, so it can stay non-null after
     * onStop unbinds; every use checks it for null rather than relying on the bind flags.
     */
    private AudioService mBoundService;
    private boolean mIsBound = false;
    /**
     * Set whenever bindService is called with mConnection, so onStart does not issue a second bind
     * while the first connection is still on its way. onStop clears it after unbinding.
     */
    private boolean bindRequested = false;

    /**
     * -1 asks for the primary color of the theme named by the toolbar_theme attribute; when that
     * attribute does not resolve, toolbarColor keeps its previous value. Any other color is used
     * as is. The chosen color then tints the play, pause and stop icons and colors the title and
     * elapsed-time text, skipping any view missing from the layout.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0) {
                toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            toolbarColor = color;
        }

        // The accent starts equal to the toolbar color and is replaced only when the toolbar theme
        // attribute resolves, so without that theme both fields hold the same value.
        toolbarAccent = toolbarColor;

        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0) {
            toolbarAccent = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), toolbarColor);
        }

        ImageView playImageView = (ImageView) findViewById(R.id.play);

        if (playImageView != null) {
            // SRC_IN keeps the icon's own alpha shape and replaces every drawn pixel with the
            // given color, so the icon takes the color without changing its outline.
            playImageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);

        if (pauseImageView != null) {
            pauseImageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        TextView statusView = (TextView) findViewById(R.id.track_title);

        if (statusView != null) {
            statusView.setTextColor(toolbarColor);
        }

        TextView timeView = (TextView) findViewById(R.id.time_current);

        if (timeView != null) {
            timeView.setTextColor(toolbarColor);
        }

        ImageView stopImageView = (ImageView) findViewById(R.id.stop);

        if (stopImageView != null) {
            stopImageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop. playTrack
     * uses it to choose between binding again and just refreshing the controls.
     */
    private boolean audioServiceBoundFlag = false;
    /**
     * On connection the service reference is read from the binder, the controls are refreshed, and
     * the service's playlist is reconciled with the displayed one before any auto-play request
     * runs, so the requested track is resolved against the reconciled list.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Get the AudioService instance held by the binder.
            mBoundService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            audioServiceBoundFlag = true;
            refreshPlayback();

            // A reconnect does not replay the Paused broadcast, so the blinking time display is
            // restarted here when the service is already paused on this list.
            if (mBoundService != null && isPlayingPlaylist()) {
                if (mBoundService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            if (playlist != null && mBoundService != null) {
                Playlist servicePlaylist = mBoundService.getPlaylist();

                // An empty service lets this activity hand over its playlist without starting
                // playback. The literal 3 is the player type that every assignment and intent
                // extra in this class uses.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    mBoundService.setPlaylist(playlist);
                    mBoundService.playerType = 3;
                    mBoundService.setAutoPlay(false);
                } else {
                    // When the lists match, the service's instance is adopted so the displayed
                    // current index and playback state come from the object the service advances.
                    // A non-matching service playlist is left untouched and the service keeps
                    // playing its own list.
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        mBoundService.playerType = 3;
                        mBoundService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // A track requested by the launch intent wins over autoPlayFirst. Both are reset
                // so a later rebind in onStart doesn't start playback again. As in updateList, the
                // track starts only when the service is stopped or paused on another list.
                if (mAutoPlayTrack >= 0) {
                    boolean isCurrentPlaylist = playlist.matches(mBoundService.getPlaylist());
                    if (mBoundService.isStopped() || (mBoundService.isPaused() && !isCurrentPlaylist)) {
                        playTrack(mAutoPlayTrack);
                    }
                    mAutoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    // Unlike the branch in updateList, this starts track 0 without checking
                    // whether the service is stopped or paused on another list.
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        // Only the flag is cleared; mBoundService keeps its last value, and the next playTrack
        // sees the flag down and binds again.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioServiceBoundFlag = false;
        }
    };
    private boolean cacheServiceBound = false;
    private AudioCacheService cacheService;
    /**
     * On connection the cache service is first switched to "audio_cache.dat", then given this
     * activity's own cache file name through mergeAndDeleteCache, and only after both calls does
     * syncCache read the cache state for the rows.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Get the AudioCacheService instance held by the binder.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            // onStart also assigns this flag from the return value of bindService, so true means a
            // bind was accepted, not necessarily that the connection has arrived.
            cacheServiceBound = true;
            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608836770_6627045a44_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheSession = null;
        }
    };

    /**
     * Each tick flips the elapsed-time view between visible and invisible. It is started when the
     * service pauses on this list and stopped, with the view forced visible, when playback
     * prepares, plays or stops. timeVisible holds the state the next tick applies: starting from
     * false, the first tick hides the view and the second shows it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeView != null) {
                timeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Looked up lazily by setTimeText and kept until the activity is gone. The blink timer and
     * progressUpdater do nothing with the view until setTimeText has found it at least once.
     */
    private TextView timeView;
    private boolean timeVisible = false;
    private void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }

        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * The last status text requested, kept even when the title view is missing. It is saved in the
     * instance state and compared against the no_track string to decide whether a stop clears the
     * status.
     */
    private String mStatusText;
    /**
     * Cached title view. playTrack and onStop reset it to null, which is the signal
     * refreshPlayback uses to fetch the service's now-playing text again, since it only writes the
     * status while this field is null.
     */
    private TextView statusView;

    private void setStatusText(String text) {
        mStatusText = text;

        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.track_title);
        }

        if (statusView != null) {
            statusView.setText(text);
        }
    }

    private int displayRotation = -1;

    /**
     * Sets the current index on the displayed playlist, then reads the item through the adapter;
     * nothing is sent when the adapter or service is missing, although the index has already
     * moved. With both present the service gets this playlist and a play intent carrying
     * TRACK_INDEX, the cached title view is dropped so the next refresh rewrites the status, and
     * the service is either bound or just refreshed.
     */
    private void playTrack(int newIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(newIndex);
        }

        PlaylistAdapter recyclerAdapter = (PlaylistAdapter) mRecyclerView.getAdapter();
        AudioItem item = recyclerAdapter != null ? recyclerAdapter.getItem(newIndex) : null;

        if (item != null && mBoundService != null) {
            mBoundService.setPlaylist(playlist);
            mBoundService.playerType = 3;
            mBoundService.setAutoPlay(false);
            Intent intent = new Intent(mBoundService.getPlayAction(),
                                       null, this, mBoundService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", newIndex);
            startService(intent);
            statusView = null;

            // Binding with the same play intent brings the connection callback, which refreshes
            // the controls and reconciles the playlist once the service is reachable.
            if (!audioServiceBoundFlag) {
                bindRequested = true;
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayback();
            }
        }
    }

    /**
     * Only acts when the service is bound and playing this activity's playlist. A position of -1
     * means the service has no position, shown as "0:00". While playing, any queued
     * progressUpdater is removed before a new one is posted 1000 ms ahead, so repeated refreshes
     * never leave two update loops running.
     */
    private void refreshPlayback() {
        if (mBoundService != null && isPlayingPlaylist()) {
            if (mBoundService.hasTrack()) {
                if (statusView == null) {
                    setStatusText(mBoundService.getNowPlayingText());
                }

                int currentPosition = mBoundService.getPosition();
                setTimeText(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");

                if (mBoundService.isPlaying() && timeView != null) {
                    timeView.removeCallbacks(progressUpdater);
                    timeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(mBoundService.isPlaying());
        }
    }

    /**
     * Runs once a second while the service plays: it reads the position, shows it in the time view
     * and, when the seek bar has been found, in the seek bar too, then posts itself again 1000 ms
     * later. When the service is no longer playing it does not repost, so the loop ends by itself
     * until refreshPlayback starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mBoundService != null) {
                int currentPosition;

                if (seekBar != null) {
                    currentPosition = mBoundService.getPosition();

                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }

                    if (mBoundService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    currentPosition = mBoundService.getPosition();

                    if (currentPosition != -1) {
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }

                    if (mBoundService.isPlaying()) {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * The playlist travels to the manager through its static setCurrentPlaylist, not through the
     * intent; the intent only names the JSON file to write. The receiver takes no action on the
     * PLAYLIST_SAVED reply.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608836770_6627045a44_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836770_6627045a44_playlist.json");
        Shoutcastradio_1608836770_6627045a44_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share text. Title "Song", artist "Ann", no album and year "1999" give "Song (Ann,
     * 1999)". A remote item then gets a space and its URI appended. Without a title the URI alone
     * is used, and with neither, "" is returned.
     */
    private String listeningText(AudioItem item) {
        String listening = "";

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parenthesised part joins whatever of artist, album and year is present with
                // ", ": album "Live" and year "2001" without an artist give "Song (Live, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";

                    if (hasArtist) {
                        title += artist;

                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.uri;
                }

                listening = title;
            } else {
                // Without a title the item's URI is used on its own, whether or not the item is
                // remote; an empty or null URI leaves the text empty.
                String filename = item.uri;

                if (filename != null && filename.length() > 0) {
                    listening = item.uri;
                }
            }
        }

        // Non-empty text is passed into the listening_to format string, so the result is that
        // resource's wording around the built text; only an empty build returns "" unchanged.
        return listening.length() > 0 ? getString(R.string.listening_to, listening) : "";
    }

    /**
     * Asks the manager to read the saved JSON playlist, passing the accepted age in milliseconds;
     * onCreate and onRestart pass 86400000, which is 24 hours, and onCreate passes 0 while track
     * info is being shown or fetched. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608836770_6627045a44_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836770_6627045a44_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * These fields are the content of the track info dialog. They are written by showTrackInfo,
     * read by onPrepareDialog, and saved and restored across recreation so the dialog can be
     * rebuilt with the same text and scroll position.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcastInfo;
    String trackDescription;
    /**
     * Non-null only while a track info fetch is pending: set when the info menu entry is chosen,
     * cleared by showTrackInfo or a cancelled progress dialog, and saved in the instance state so
     * a recreated activity can start the fetch again.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * The URI of the last live stream whose status query failed with code -1 or -3; isNewBadHtml
     * skips querying that URI again. volatile makes a write from the task callback visible to the
     * thread that later reads it.
     */
    volatile String lastBadHtml;

    /**
     * Clears the pending task and item first, so a later save and restore does not restart the
     * fetch, then posts the dialog work to the handler. There the progress dialog is removed, the
     * track fields are filled from the stream info or the file tags, and DIALOG_TRACK_INFO is
     * shown, whose onPrepareDialog lays the fields out.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info, final TrackInfo tags) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS_GET_TRACK_INFO);

                    String shoutcastText;

                    // ShoutcastInfo.empty() is compared by reference, so only that exact instance,
                    // like null, counts as having no stream info.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        // A known song title is placed after a blank line: item "Radio X" playing
                        // "Tune" gives "Radio X", two line separators, then "Tune". An empty song
                        // title leaves the item title alone.
                        trackTitle = info.getSongTitle().length() > 0 ? item.title + newline + newline + info.getSongTitle() : item.title;
                        // A non-zero status selects the online text, zero the offline text,
                        // followed by one line each for current and unique listeners, peak
                        // listeners, maximum listeners and bitrate.
                        shoutcastText = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                                        getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newline +
                                        getString(R.string.metadata_peak_listeners, info.peakListeners) + newline +
                                        getString(R.string.metadata_max_listeners, info.maxListeners) + newline +
                                        getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackTitle = item.title;
                        shoutcastText = "";
                    }

                    trackShoutcastInfo = shoutcastText;
                    // Artist, album and year come from the file tags. Without tags they are
                    // blank, so those sections of the dialog stay hidden.
                    trackArtist = tags != null ? tags.artist : "";
                    trackAlbum = tags != null ? tags.album : "";
                    trackYear = tags != null ? tags.year : "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Updates the displayed playlist and the service's playlist, which can be the same object,
     * then stores the mode's enum name under PLAYLIST_MODE with commit, which writes
     * synchronously. A toast appears only for a non-empty message, so menu callers pass null to
     * change the mode silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist;

        if (mBoundService != null) {
            servicePlaylist = mBoundService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = audioPreferences();

        if (prefs != null) {
            SharedPreferences.Editor spe = prefs.edit();

            if (spe != null) {
                spe.putString("PLAYLIST_MODE", shuffleMode.name());
                spe.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service is told through setRepeatMode while the displayed playlist's field is set
     * directly, and the mode name is stored under REPEAT_MODE. The load and expand broadcasts
     * reset the playlist's repeat mode to OFF regardless of this stored value.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (mBoundService != null) {
            mBoundService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = audioPreferences();

        if (prefs != null) {
            SharedPreferences.Editor spe = prefs.edit();

            if (spe != null) {
                spe.putString("REPEAT_MODE", repeatMode.name());
                spe.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument; back or
     * a touch outside the dialog reaches the cancel listener instead, so callers clear their
     * pending state in both places.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button shows only while playing this activity's own playlist; otherwise the play
     * button shows. Exactly one of the two is visible after each call when both views exist.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingPlaylist();

        if (play == null) {
            play = (ImageButton) findViewById(R.id.play);
        }

        if (play != null) {
            play.setVisibility(showPauseButton ? View.GONE : View.VISIBLE);
        }

        if (pause == null) {
            pause = (ImageButton) findViewById(R.id.pause);
        }

        if (pause != null) {
            pause.setVisibility(showPauseButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null is never new. Otherwise any URI other than the last failing one is new, so with no
     * failure recorded every non-null URI passes.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Every broadcast is ignored unless the service is playing this activity's playlist, which
     * also covers the time before the service is bound.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a playback
                // state and NullPointerException when the extra is missing, so the sender must
                // always include a valid state.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

                switch (state) {
                    // The pause button is shown as soon as a track starts preparing, and the seek
                    // bar and time are reset to zero before any position broadcast arrives.
                    case Preparing:
                        if (mBoundService != null) {
                            setStatusText(mBoundService.getNowPlayingText());
                        }

                        updatePlayButtons(true);

                        if (blinkTimer != null && timeView != null) {
                            blinkTimer.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        break;

                    // The seek bar is looked up only in this branch. A stop clears the status text
                    // unless it already shows the no_track message, so that message survives a
                    // stop.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayButtons(false);

                        if (blinkTimer != null && timeView != null) {
                            blinkTimer.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }

                        if (mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }

                        break;

                    case Playing:
                        refreshPlayback();
                        updatePlayButtons(true);

                        if (blinkTimer != null && timeView != null) {
                            blinkTimer.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }

                        break;

                    // Pausing hands the time view to the blink timer; the other states stop the
                    // timer and make the view visible again.
                    case Paused:
                        updatePlayButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }

                        break;

                    default:
                        break;
                }

                // Every state change redraws all rows so the adapter can refresh its per-row
                // indicators from the playlist.
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing position extra is read as 0 and shown as the start of the track.
                int position;

                if (seekBar != null) {
                    position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text becomes the no_track string. A non-empty text arriving
                // while the service is stopped is blanked, unless the status already shows
                // no_track: stopped with status "Song" and new text "Other" gives "".
                String statusText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");

                if (statusText != null && statusText.length() != 0) {
                    if (mBoundService != null && mBoundService.getState() == AudioService.PlaybackState.Stopped &&
                        mStatusText != null &&
                        !mStatusText.equals(getString(R.string.no_track))) {
                        statusText = "";
                    }
                } else {
                    statusText = getString(R.string.no_track);
                }

                setStatusText(statusText);
            } else if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                // A missing message leaves the status unchanged; otherwise the error text replaces
                // whatever was shown.
                String error = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");

                if (error != null) {
                    setStatusText(error);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Hands the newly loaded playlist to the AudioService, keeping the current
     * track and play state when it is the playlist being played.
     */
    private void updateServicePlaylist(Playlist loadedPlaylist) {
        if (mBoundService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = mBoundService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepare();

                // Callers assign the field before calling, so playlist here is loadedPlaylist; the
                // index carry-over runs only when the service holds a different instance that
                // still matches the loaded list. The service's own current index is kept when it
                // still points at the service's current item; otherwise the item is looked up in
                // the loaded list by identity and then by URI, for example index 4 becoming 7
                // after the list was reordered.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(loadedPlaylist)) {
                        // The service is playing an unrelated list, so the loaded list is neither
                        // given to it nor aligned with it.
                        return;
                    }

                    int currentIndex = servicePlaylist.getCurrentIndex();

                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex),
                                                                mBoundService.getCurrentItem())) {
                        AudioItem currentAudioItem = mBoundService.getCurrentItem();

                        if (currentAudioItem != null) {
                            currentIndex = loadedPlaylist.indexOf(currentAudioItem);

                            if (currentIndex == -1) {

                                // If the currently playing item was not found by simple
                                // lookup, try matching by file name.

                                currentIndex = loadedPlaylist.indexOfUri(currentAudioItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // isValidIndex keeps a failed lookup (-1) from being set as the current index
                    // of the loaded list.
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Mirror the play/pause state of the AudioService so the list
                // shows the correct icons for the current track.

                loadedPlaylist.playbackState = mBoundService.getState();
            }

            // Reached whenever the method did not return early, including when the service had no
            // playlist at all.
            mBoundService.setPlaylist(loadedPlaylist);
            mBoundService.playerType = 3;
        }
    }

    /**
     * LOADED and EXPANDED replace the displayed list with the manager's static current playlist,
     * forcing repeat to OFF and keeping the current shuffle mode. NOT_LOADED triggers a rebuild
     * from resources, and an ERROR carrying the ERROR_EXPANDING status ends the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playlistIsPlaying;

                // Computed against the old list before it is replaced; a service with no playlist
                // yet also counts as playing this list, so it receives the new one.
                if (mBoundService != null && (mBoundService.getPlaylist() == null || mBoundService.getPlaylist().matches(playlist))) {
                    playlistIsPlaying = true;
                } else {
                    playlistIsPlaying = false;
                }

                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                // Read before the field is replaced, so the loaded list inherits the shuffle mode
                // of the list that was on screen, or the service's, or SEQUENTIAL.
                Playlist.ShuffleMode newShuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1608836770_6627045a44_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    updateServicePlaylist(playlist);
                    updateList();
                    // The freshly loaded list is saved straight back to the same JSON file, so the
                    // stored copy carries the modes just applied.
                    savePlaylist();

                    if (playlistIsPlaying) {

                        // If we're playing the loaded playlist, replace the AudioService's
                        // playlist reference.

                        mBoundService.setPlaylist(playlist);
                        mBoundService.playerType = 3;
                    }

                    // After the swap the controls are refreshed, and the blink timer restarts if
                    // the service was left paused on this list.
                    refreshPlayback();

                    if (mBoundService != null && isPlayingPlaylist()) {
                        if (mBoundService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy was usable, so the list is rebuilt from the resource arrays; the
                // reply then comes as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistIsPlaying;

                if (mBoundService != null && (mBoundService.getPlaylist() == null || mBoundService.getPlaylist().matches(playlist))) {
                    playlistIsPlaying = true;
                } else {
                    playlistIsPlaying = false;
                }

                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1608836770_6627045a44_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    // Same steps as the LOADED branch except for savePlaylist, since the expand
                    // intent already asked the manager to save after expanding.
                    updateServicePlaylist(playlist);
                    updateList();

                    if (playlistIsPlaying) {

                        // If we're playing the expanded playlist, replace the AudioService's
                        // playlist reference.

                        mBoundService.setPlaylist(playlist);
                        mBoundService.playerType = 3;
                    }
                }

                // Progress ends here even when the manager handed back no playlist, so the refresh
                // action never stays expanded after an expand reply.
                stopRefreshProgress();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");

                if (status != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus, so the sender
                    // must use the enum's names.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * After the base refresh the content ad is loaded again into contentAdLayout, the same layout
     * onCreate fills.
     */
    @Override
    public void refreshAds() {
        super.refreshAds();

        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
    }

    /**
     * False without a service or a list. Otherwise the answer comes from Playlist.matches against
     * the service's list, which may itself be null.
     */
    private boolean isPlayingPlaylist() {
        if (mBoundService == null || playlist == null) {
            return false;
        }

        Playlist servicePlaylist = mBoundService.getPlaylist();

        return playlist.matches(servicePlaylist);
    }

    /**
     * A missing telephony manager is treated as phone-capable; only a reported phone type of
     * PHONE_TYPE_NONE returns false. The result decides whether the ringtone entry is offered and
     * whether setSound accepts a ringtone.
     */
    private boolean isPhoneCapable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only media and every other storage state return false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean retainingInstance;

    /**
     * The file name does not include this activity's name, so the shuffle and repeat modes stored
     * here are not tied to this one screen.
     */
    private SharedPreferences audioPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The displayed playlist's mode wins, then the bound service's mode, and SEQUENTIAL applies
     * when neither exists, as on a fresh create before any list is built.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (mBoundService != null) {
                shuffleMode = mBoundService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * getPreferences is private to this activity class, so the saved row index belongs to this
     * screen alone; a missing value scrolls to row 0.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int index = prefs.getInt(STATE_LIST_INDEX, 0);

            if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
     * with an empty list, and that is stored as 0. The playlist's playback state and current track
     * are stored beside the row index, all in one synchronous commit.
     */
    private void saveScroll() {
        if (mLayoutManager != null) {
            int firstVisible = mLayoutManager.findFirstCompletelyVisibleItemPosition();

            if (firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor spe = settings.edit();

                if (spe != null) {
                    spe.putInt(STATE_LIST_INDEX, firstVisible);

                    if (playlist != null) {
                        spe.putString(STATE_PLAYER_STATE, playlist.playbackState.name());
                        spe.putInt(STATE_CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    spe.commit();
                }
            }
        }
    }

    /**
     * The adapter is created only once and later just re-pointed at the new playlist. Scroll
     * restore and cache sync run on every update, and then a pending auto-play request is
     * consumed.
     */
    private void updateList() {
        if (mRecyclerView == null) {
            return;
        }

        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                                                         R.layout.audio_list_row_shoutcastradio_1608836770_6627045a44));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScroll();
        syncCache();

        if (playlist != null && mBoundService != null) {
            if (mAutoPlayTrack >= 0) {

                // Start the requested track if the service is stopped, or
                // paused on another playlist.

                boolean isCurrentPlaylist = playlist.matches(mBoundService.getPlaylist());

                // The requested track starts only if the service is stopped, or paused on a
                // different list; either way the request is consumed so it cannot fire again.
                if (mBoundService.isStopped() || (mBoundService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(mAutoPlayTrack);
                }

                mAutoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean isCurrentPlaylist = playlist.matches(mBoundService.getPlaylist());

                if (mBoundService.isStopped() || (mBoundService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
            } else {
                // With no request pending, autoPlayFirst is left as is and nothing below runs.
                return;
            }

            autoPlayFirst = false;
        }
    }

    /**
     * Request codes 1 to 3 are the pendingType values that setWithPermission passed to
     * requestPermissions. A grant continues with setSound for the pending track; a denial or an
     * empty result array, which an interrupted request produces, does nothing. The pending values
     * are cleared in every case, including codes handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts; any other type throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int soundType) {
        int nameID;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameID = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                nameID = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                nameID = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return getString(nameID);
    }

    /**
     * Checks run in this order, each ending with a toast: external storage mounted, a playlist
     * exists, the index gives an item, the item is not a live stream, and the device can take
     * calls unless the type is not a ringtone. A tablet without telephony is refused a ringtone
     * but can still set a notification or alarm sound. Only then does SetRingtoneService receive
     * the item, the playlist folder and the tone type.
     */
    private void setSound(int trackIndex, int toneType) {
        // Setting a sound needs mounted external storage.

        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           soundTypeName(toneType)),
                           Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;

        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        if (item != null) {
            if (item.type.isLive()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                               soundTypeName(toneType)),
                               Toast.LENGTH_LONG).show();
                return;
            }

            if (isPhoneCapable() || toneType != RingtoneManager.TYPE_RINGTONE) {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", toneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The pending values are stored first because both the rationale dialog and the permission
     * request finish asynchronously. With storage write permission missing, the rationale dialog
     * is shown when the system asks for it, otherwise the request goes out directly, and either
     * path ends in onRequestPermissionsResult. With the permission already held the sound is set
     * at once and the pending values are cleared.
     */
    private void setWithPermission(int toneType, int trackIndex) {
        pendingType = toneType;
        pendingIndex = trackIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608836770_6627045a44.this,
                                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                  pendingType);
                                break;

                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                              pendingType);
            return;
        }

        switch (pendingType) {
            case 1:
                setSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }

        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Expands the refresh action's view when the menu item exists; otherwise the request is
     * remembered and onCreateOptionsMenu replays it.
     */
    private void startRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any remembered request, so progress requested before the menu existed is not
     * shown later.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The expander built here gets no tracks, unlike the one in onCreate; it only carries the
     * name, modes and owner class and is handed to the manager through its static
     * setCurrentPlaylist. The intent passes the resource ids of the file, title, description and
     * type arrays so the manager can build the tracks, names the JSON file and asks for a save
     * afterwards. The reply arrives as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.action.EXPAND",
                                   null, getApplicationContext(), Shoutcastradio_1608836770_6627045a44_PlaylistManager.class);

        Playlist.PlaylistExpander expander;
        expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608836770_6627045a44/radio_playlist_106";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608836770_6627045a44_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608836770_6627045a44_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608836770_6627045a44_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608836770_6627045a44_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608836770_6627045a44_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836770_6627045a44_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * A single Toast is reused so a new message replaces the text on screen instead of queueing
     * behind the previous toast.
     */
    private Toast toast = null;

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
     * The share item is either pinned as an action with its icon or removed. The refresh item is
     * kept only when needRefreshAction is true, and a progress request made before the menu
     * existed is replayed here. The result comes from the base class's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(mi, menu);
    }

    /**
     * Each entry's item id is the track index and its group id names the action;
     * onContextItemSelected reads both back. An invalid index leaves the menu empty, and the
     * ringtone entry also needs a device that can take calls.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int itemIndex) {
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_INFO, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (canSetRingtone && isPhoneCapable()) {
                menu.add(MENU_GROUP_RINGTONE_SOUND, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if (canSetNotification) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if (canSetAlarm) {
                menu.add(MENU_GROUP_ALARM_SOUND, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (canShare) {
                menu.add(MENU_GROUP_SHARE, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index set in onCreateTrackContextMenu. An id of -1 is passed on to the
        // superclass.
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int menuGroupID = item.getGroupId();

        switch (menuGroupID) {
            // Only the item is recorded and the progress dialog shown; onPrepareDialog, which runs
            // on every showDialog, starts the actual fetch.
            case MENU_GROUP_INFO: {
                // Get the track info for the selected item, and if we have it, show the track info dialog.

                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        trackInfoItem = selectedItem;
                        showDialog(DIALOG_PROGRESS_GET_TRACK_INFO);
                    }
                }
            }
            break;

            // The write-settings permission is checked first; once it is held, setWithPermission
            // checks the storage permission before setting the sound.
            case MENU_GROUP_RINGTONE_SOUND: {
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        setWithPermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
            }
            break;

            case MENU_GROUP_NOTIFICATION_SOUND: {
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        setWithPermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
            }
            break;

            case MENU_GROUP_ALARM_SOUND: {
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        setWithPermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
            }
            break;

            // When the item yields no text, the share falls back to the listening_to string built
            // around the app name.
            case MENU_GROUP_SHARE: {
                if (canShare) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            String listeningText = listeningText(selectedItem);

                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
            }
            break;

            case MENU_GROUP_DOWNLOAD_TRACK: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        // Two request codes are taken from RequestCodes.next(). PendingIntents that
                        // differ only in extras count as the same, so a shared code would make
                        // them share extras.
                        int requestCode = RequestCodes.next();
                        Playlist selectedPlaylist = playlist;
                        String itemTitle = selectedItem.title;
                        // The play intent carries the track index, the player type, the playlist
                        // id, the manager's action prefix and, when known, the title, so the
                        // service can start this track once the download completes.
                        Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this,
                                                         AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

                        if (selectedPlaylist != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", selectedPlaylist.id);
                        }

                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608836770_6627045a44_PlaylistManager.getActionPrefix());

                        if (itemTitle != null && !itemTitle.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", itemTitle);
                        }

                        // A pending intent for loading this playlist's JSON file is attached too;
                        // PendingIntent flags of 0 mean an existing matching pending intent is
                        // reused with its extras.
                        Intent loadIntent = Shoutcastradio_1608836770_6627045a44_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608836770_6627045a44_playlist.json");
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                              PendingIntent.getService(this, RequestCodes.next(),
                                                                       loadIntent, 0));
                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode,
                                                                                     playIntent, 0);

                        if (pendingPlayIntent != null) {
                            // With the cache service bound the download is queued directly;
                            // without it, AudioCacheService is started with a DOWNLOAD intent
                            // carrying the URI and the pending play intent as auto-play target.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(selectedItem.uri,
                                                             false, true,
                                                             pendingPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                                        null, getApplicationContext(),
                                                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI",
                                                             selectedItem.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT",
                                                             pendingPlayIntent);
                                startService(downloadIntent);
                            }

                            eventName();
                            getString(R.string.Shoutcastradio_1608836770_6627045a44_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;

            case MENU_GROUP_PLAY_TRACK_NO_BACKUP:
            case MENU_GROUP_PLAY_TRACK: {
                playTrack(position);
                eventName();
                getString(R.string.Shoutcastradio_1608836770_6627045a44_activity_title);
            }
            break;

            // Pause is sent only when the tapped row is the current track of the list the service
            // is playing.
            case MENU_GROUP_PAUSE_TRACK: {
                if (mBoundService != null && playlist != null &&
                    playlist.matches(mBoundService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    mBoundService.playerType = 3;
                    mBoundService.setAutoPlay(false);

                    Intent intent = new Intent(mBoundService.getPauseAction(), null, this, mBoundService.getClass());
                    startService(intent);
                }
            }
            break;

            // Stop follows the same rule as pause: the tapped row must be the current track of the
            // service's list.
            case MENU_GROUP_STOP_TRACK: {
                if (mBoundService != null && playlist != null &&
                    playlist.matches(mBoundService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    mBoundService.playerType = 3;
                    mBoundService.setAutoPlay(false);
                    Intent intent = new Intent(mBoundService.getStopAction(), null, this, mBoundService.getClass());
                    startService(intent);
                }
            }
            break;

            // Without a service or playlist the selection is consumed with no effect. For the
            // current track the service position is reset; for any track the cache service's
            // stored progress for its URI goes back to 0 when that service is bound. Rows are
            // redrawn only when one of these changes happened.
            case MENU_GROUP_RESTART_TRACK: {
                if (mBoundService == null || playlist == null) {
                    return true;
                }

                boolean isCurrent = playlist.matches(mBoundService.getPlaylist()) && playlist.isCurrentIndex(position);

                if (isCurrent) {
                    mBoundService.playerType = 3;
                    mBoundService.setAutoPlay(false);
                    mBoundService.resetPosition();

                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                    }
                } else if (cacheService != null) {
                    cacheService.setProgress(playlist.getUri(position), 0);
                }

                if (isCurrent || cacheService != null) {
                    RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

            // A downloadable, non-live item is queued without auto-play, through the bound cache
            // service or, failing that, by starting the service with a DOWNLOAD intent.
            case MENU_GROUP_QUEUE_FOR_BACKUP: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        Intent intent;

                        if (cacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.download(selectedItem.uri);
                        }
                    }
                }
            }
            break;

            // Cancelling needs the bound cache service; without it the selection is consumed and
            // nothing happens.
            case MENU_GROUP_CANCEL_BACKUP: {
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        cacheService.cancelDownload(selectedItem.uri);
                    }
                }
            }
            break;

            // Deleting falls back to starting the cache service with a DELETE intent when it is
            // not bound.
            case MENU_GROUP_DELETE_BACKUP_FROM_CONTEXT: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        Intent intent;

                        if (cacheService == null) {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(selectedItem.uri);
                        }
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
     * Returns "radio_event", the lower-cased activity type followed by "_event".
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * handled decides whether the superclass also sees the item. The repeat items need a playlist;
     * share prefers the service's now-playing text and appends the remote stream URI, falling back
     * to the displayed list's current item and then to the app name. The shuffle items leave
     * handled false, so the superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // This item shows the no_current_track message every time.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;

            // The scroll position is saved before the rebuild so updateList, through
            // restoreScroll, returns to the same row when the expanded list arrives.
            case R.id.refresh: {
                saveScroll();
                expandPlaylist();
                eventName();
                getString(R.string.Shoutcastradio_1608836770_6627045a44_activity_title);
                handled = true;
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.share: {
                String listeningText = "";

                if (mBoundService != null && mBoundService.hasTrack()) {
                    String trackTitle = mBoundService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem playingTrack = mBoundService.getCurrentItem();

                    if (playingTrack != null && playingTrack.isRemote()) {
                        if (listeningText.length() > 0) {
                            listeningText += " ";
                        }

                        listeningText += playingTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningText = listeningText(playlist.getCurrentItem());
                }

                if (listeningText.length() == 0) {
                    listeningText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(shareIntent);
                handled = true;
            }
            break;

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
            }
            break;

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
            }
            break;

            case R.id.stop: {
                if (mBoundService != null) {
                    Intent intent = new Intent(mBoundService.getStopAction(), null,
                                               this, mBoundService.getClass());
                    startService(intent);
                }
                handled = true;
            }
            break;

            default: {
                handled = false;
            }
            break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * trackInfoItem is present only while a fetch is pending, since showTrackInfo clears it. The
     * dialog's scroll offset is read from its live view only while the dialog is showing;
     * otherwise the last stored offset goes out with the other fields. The refresh flags and
     * status text are saved so onCreate can restore the menu progress and the title line.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
        }

        savedInstanceState.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);
        savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackTitle);
        savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackAlbum);
        savedInstanceState.putString(STATE_TRACK_INFO_ARTIST, trackArtist);
        savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackYear);
        savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST, trackShoutcastInfo);
        savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION, trackDescription);
        savedInstanceState.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
        savedInstanceState.putString(STATE_RADIO_STATUS_TEXT, mStatusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the activity is being kept across a configuration change; onPause clears the mark
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Track index from the launch intent, -1 when none. It is consumed by onServiceConnected or
     * updateList, whichever first sees both a bound service and a playlist.
     */
    private int mAutoPlayTrack = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastMgr = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608836770_6627045a44_activity_title);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);

        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of taking a
            // new one from the stub.
            musicControls.setInflatedId(View.NO_ID);

            View controls = musicControls.inflate();

            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (play == null) {
            play = (ImageButton) findViewById(R.id.play);
        }

        if (play != null) {
            play.setOnClickListener(this);
        }

        if (pause == null) {
            pause = (ImageButton) findViewById(R.id.pause);
        }

        if (pause != null) {
            pause.setOnClickListener(this);
        }

        if (stop == null) {
            stop = (ImageButton) findViewById(R.id.stop);
        }

        if (stop != null) {
            stop.setOnClickListener(this);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeId(this);
        }

        boolean retaining;

        if (savedInstanceState != null) {
            // retaining becomes true when the track info dialog was showing or a fetch was
            // pending, and it makes the playlist load below pass 0 instead of a one-day age.
            retaining = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            showingTrackInfo = retaining;
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);

            if (trackInfoItem != null) {
                retaining = true;
            }

            trackTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackShoutcastInfo = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            mStatusText = savedInstanceState.getString(STATE_RADIO_STATUS_TEXT);

            if (mStatusText != null) {
                setStatusText(mStatusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            retaining = false;
        }

        Intent intent = getIntent();

        // Read only on a fresh launch, so recreation after rotation does not start the requested
        // track again.
        if (intent != null && savedInstanceState == null) {
            mAutoPlayTrack = intent.getIntExtra(KEY_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra(KEY_FROM_NOTIFICATION, false);
        }

        autoPlayFirst = false;

        if (!Shoutcastradio_1608836770_6627045a44_PlaylistManager.isLoadingOrExpanding(this)) {

            // If the playlist manager is idle, fetch a currently saved playlist, or
            // build the playlist from the resources.

            playlistIsExpandable = Playlist.isExpandable(this,
                                                R.array.Shoutcastradio_1608836770_6627045a44_track_types,
                                                R.array.Shoutcastradio_1608836770_6627045a44_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;

                // Don't refetch the list if we're showing track info.

                long maxAge;

                if (!showingTrackInfo && !retaining) {
                    maxAge = 86400000L;
                } else {
                    maxAge = 0;
                }

                loadPlaylist(maxAge);
            } else {
                // Non-expandable arrays are turned into tracks right here, synchronously, and the
                // list is shown without going through the playlist manager.
                Playlist.PlaylistExpander expander;
                expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608836770_6627045a44/radio_playlist_106";
                expander = expander.addTracks(this,
                                      R.array.Shoutcastradio_1608836770_6627045a44_track_files,
                                      R.array.Shoutcastradio_1608836770_6627045a44_track_titles,
                                      R.array.Shoutcastradio_1608836770_6627045a44_track_descriptions,
                                      R.array.Shoutcastradio_1608836770_6627045a44_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                updateList();
            }
        } else {

            // The playlist manager is busy; wait for its broadcast before showing the list.

            if (savedInstanceState == null) {
                // Both flags are derived from the arrays only on a fresh create; after recreation
                // their saved values from the instance state stand.
                playlistIsExpandable = needRefreshAction = Playlist.isExpandable(this,
                                                                          R.array.Shoutcastradio_1608836770_6627045a44_track_types,
                                                                          R.array.Shoutcastradio_1608836770_6627045a44_track_files);
            }

            // While the manager is expanding, the refresh progress is shown until its EXPANDED or
            // ERROR broadcast ends it.
            if (Shoutcastradio_1608836770_6627045a44_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front, even
        // when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take the colors from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * These are managed dialogs: each is created once per id and reused by showDialog until
     * removeDialog discards it. The track info view is kept in trackInfoView so onPrepareDialog
     * and onSaveInstanceState can reach it. Cancelling the progress dialog cancels the running
     * task and removes the dialog, so the next request creates a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case DIALOG_PROGRESS_GET_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs on every showDialog. For the progress dialog it starts the fetch suited to the item: a
     * stream status query for live items, tag reading for assets through a file descriptor, and
     * remote tag reading otherwise. Without a pending item, for example after a restore with no
     * fetch, the progress dialog is dismissed. For the info dialog it lays out the stored fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_PROGRESS_GET_TRACK_INFO: {
                if (trackInfoItem != null) {
                    final AudioItem item = trackInfoItem;

                    if (item.type.isLive()) {
                        // Live stream: query its Shoutcast status unless this URL
                        // already gave a bad page.

                        if (isNewBadHtml(item.uri)) {
                            trackInfoItem = item;
                            StreamInfoTask.ResultListener resultListener =
                                new StreamInfoTask.ResultListener() {
                                @Override
                                public void onResult(ShoutcastInfo info) {
                                    showTrackInfo(item, info, null);
                                }

                                @Override
                                public void onError(String uri, int code) {
                                    // The task follows an error with onResult(ShoutcastInfo.empty()).
                                    // An unreachable server (-1) or a bad page (-3) is not asked again.
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = uri;
                                    }
                                }
                            };

                            StreamInfoTask task = new StreamInfoTask(resultListener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                            return;
                        } else {
                            showTrackInfo(item, ShoutcastInfo.empty(), null);
                            return;
                        }
                    } else {
                        // Not live: read an asset through its file descriptor, anything else by its URI.

                        trackInfoItem = item;
                        TrackInfoCallback resultListener =
                            new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                showTrackInfo(item, null, info);
                            }
                        };

                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(resultListener);
                            trackInfoTask = task;

                            try {
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;

                                // Asset paths are relative to the playlist folder: folder "audio"
                                // and URI "a.mp3" open "audio/a.mp3", while an empty or null
                                // folder leaves the URI as is.
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }

                                task.execute(getAssets().openFd(filename));
                                return;
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_PROGRESS_GET_TRACK_INFO);
                                            showTrackInfo(item, null, null);
                                        }
                                    });
                                }

                                return;
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(resultListener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                            return;
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_PROGRESS_GET_TRACK_INFO);
                        }
                    });
                }
            }
            break;

            // Each section, artist, album, year, stream status and description, shows its heading,
            // divider and text only when its field is non-empty, and hides all three otherwise. A
            // missing title falls back to the track_has_no_title string.
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleView != null) {
                        String title = trackTitle != null && trackTitle.length() > 0
                                       ? trackTitle
                                       : getString(R.string.track_has_no_title);
                        titleView.setText(title);
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }

                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }

                        if (artistText != null) {
                            artistText.setText(trackArtist);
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

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }

                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }

                        if (albumText != null) {
                            albumText.setText(trackAlbum);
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

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }

                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }

                        if (yearText != null) {
                            yearText.setText(trackYear);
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

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackShoutcastInfo != null && trackShoutcastInfo.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastText != null) {
                            shoutcastText.setText(trackShoutcastInfo);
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

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            // The scroll is posted so it runs after the dialog has laid out its
                            // text; scrolling before layout would have no content height to move
                            // through.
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
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The menu group ids name the context-menu action while the item id carries the track index.
     * REQUEST_WRITE_SETTINGS is kept apart from 1 to 3, which serve as permission request codes,
     * and the dialog ids feed showDialog and onCreateDialog.
     */
    protected final static int
        REQUEST_WRITE_SETTINGS = 50,

        MENU_GROUP_RINGTONE_SOUND = 1,
        MENU_GROUP_NOTIFICATION_SOUND = 2,
        MENU_GROUP_ALARM_SOUND = 3,
        MENU_GROUP_SHARE = 4,
        MENU_GROUP_INFO = 6,
        MENU_GROUP_DOWNLOAD_TRACK = 11,
        MENU_GROUP_QUEUE_FOR_BACKUP = 12,
        MENU_GROUP_CANCEL_BACKUP = 13,
        MENU_GROUP_PLAY_TRACK_NO_BACKUP = 14,
        MENU_GROUP_PLAY_TRACK = 15,
        MENU_GROUP_PAUSE_TRACK = 16,
        MENU_GROUP_STOP_TRACK = 17,
        MENU_GROUP_RESTART_TRACK = 18,
        MENU_GROUP_DELETE_BACKUP_FROM_CONTEXT = 19,

        DIALOG_TRACK_INFO = 2,
        DIALOG_PROGRESS_GET_TRACK_INFO = 3;

    /**
     * Keys for the instance state bundle, except STATE_LIST_INDEX, STATE_PLAYER_STATE and
     * STATE_CURRENT_TRACK, which saveScroll writes to the activity's own preferences.
     */
    protected final static String
        STATE_LAST_BAD_7_HTML = "LastBad7Html",
        STATE_GETTING_TRACK_INFO = "GettingTrackInfo",
        STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo",
        STATE_TRACK_INFO_TITLE = "TrackInfoTitle",
        STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum",
        STATE_TRACK_INFO_ARTIST = "TrackInfoArtist",
        STATE_TRACK_INFO_YEAR = "TrackInfoYear",
        STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription",
        STATE_LIST_INDEX = "listIndex",
        STATE_PLAYER_STATE = "playerState",
        STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY",
        STATE_CURRENT_TRACK = "currentTrack",
        STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast",
        STATE_RADIO_STATUS_TEXT = "StatusText",
        STATE_NEED_REFRESH_ACTION = "NeedRefreshAction",
        STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable",
        STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";

    /**
     * Launch intent extras: the track to start on a fresh launch, and a flag that onCreate reads
     * but does not keep.
     */
    protected static final String KEY_AUTO_PLAY_TRACK = "AutoPlayTrack";
    protected static final String KEY_FROM_NOTIFICATION = "fromNotification";

    private ImageButton play;
    private ImageButton pause;
    private ImageButton stop;
    private SeekBar seekBar;

    /**
     * A negative index, such as a row without a valid adapter position, is ignored.
     */
    @Override
    public void onTrackClick(int itemIndex) {
        if (itemIndex < 0) {
            return;
        }

        playTrack(itemIndex);
        eventName();
        getString(R.string.Shoutcastradio_1608836770_6627045a44_activity_title);
    }

    /**
     * A background of -1 keeps the current one; the foreground goes to applyThemeColor, where -1
     * likewise means the theme's colors.
     */
    @Override
    protected final void applyColors(int background, int foreground) {
        if (background != -1) {
            backgroundColor = background;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);

            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColor(foreground);
    }

    /**
     * Binding happens here and unbinding in onStop, so the service connection exists only while
     * the activity is started. Receivers are registered once per start and the controls are
     * refreshed at the end, which matters when mBoundService survived from an earlier start.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBoundFlag && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheServiceBound) {
            // The result of bindService is kept, so a refused bind leaves the flag false and the
            // next onStart tries again.
            cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {
                mBroadcastMgr.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                mBroadcastMgr.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836770_6627045a44.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                mBroadcastMgr.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        refreshPlayback();
    }

    /**
     * For expandable lists the manager's stored status decides what happens on return: EXPANDED
     * rebuilds from resources, SAVED reloads the JSON copy with a one-day age, and other states
     * leave the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608836770_6627045a44_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The visible row is saved on every pause so a reload or rebuild can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScroll();
        retainingInstance = false;
    }

    /**
     * The list is saved unless the manager is already saving or expanding. The cache sync is
     * cancelled before unbinding so it cannot run on a released service; both bindings end, all
     * receivers are removed, the progress loop stops, and the cached views are dropped so the next
     * start looks them up again and rewrites the status.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Shoutcastradio_1608836770_6627045a44_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested covers a bind whose connection has not arrived yet, so that pending
        // binding is released as well.
        if (audioServiceBoundFlag || bindRequested) {
            // Detach our existing connection.
            unbindService(mConnection);
            audioServiceBoundFlag = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (audioReceiver != null) {
            mBroadcastMgr.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            mBroadcastMgr.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            mBroadcastMgr.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (timeView != null) {
            timeView.removeCallbacks(progressUpdater);
        }

        statusView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * Cancels a pending track info fetch and the blink timer, then drops the service reference
     * before the base class finishes.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        blinkTimer.stop();
        mBoundService = null;
        super.onDestroy();
    }

    /**
     * Play hands this playlist to the service with its current index, or 0 without a playlist.
     * Next and previous go to the service when it is playing this list; otherwise they only move
     * the displayed list's current index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewID = v.getId();

        if (viewID == R.id.play) {
            if (mBoundService != null) {
                mBoundService.setPlaylist(playlist);
                mBoundService.playerType = 3;
                Intent intent = new Intent(mBoundService.getPlayAction(),
                                           null, this, mBoundService.getClass());
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                startService(intent);
                eventName();
                getString(R.string.Shoutcastradio_1608836770_6627045a44_activity_title);
            }
        } else if (viewID == R.id.pause) {
            if (mBoundService != null) {
                Intent intent = new Intent(mBoundService.getPauseAction(),
                                           null, this, mBoundService.getClass());
                startService(intent);
            }
        } else if (viewID == R.id.stop) {
            if (mBoundService != null) {
                Intent intent = new Intent(mBoundService.getStopAction(),
                                           null, this, mBoundService.getClass());
                startService(intent);
            }
        } else if (viewID == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(mBoundService.getNextAction(),
                                           null, this, mBoundService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewID == R.id.prev) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(mBoundService.getPreviousAction(),
                                           null, this, mBoundService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewID == R.id.indicator_repeat) {
            // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode; without a playlist the cycle starts from OFF.
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        } else if (viewID == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches back
            // to SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = currentShuffleMode();

            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        }
    }

    /**
     * The names come from the activity_000_classes string array resource.
     */
    @Override
    public String[] getActivityClassNames() {
        Resources resources = getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean checkAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608836770_6627045a44_activity_title);
    }

    private CacheSyncTask cacheSyncTask;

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
     * Brings the cache states of the playlist's items in line with the
     * stored files and the AudioService's playback state.
     */
    final class CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Set by syncCache before execute; the task reads the activity's playlist, service and
         * cache service through this reference from its background thread.
         */
        Shoutcastradio_1608836770_6627045a44 activity;

        @Override
        protected void onCancelled() {
        }

        /**
         * True only with a bound cache service and a non-empty file name whose path, as given by
         * the cache service, exists on disk.
         */
        private boolean cachedFileExists(String fileName) {
            return activity.cacheService != null && fileName != null && fileName.length() > 0 &&
                   (new File(activity.cacheService.getFilePath(fileName))).exists();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean playlistChanged = false;
            Playlist playlist = activity.playlist;
            AudioService boundService = activity.mBoundService;

            // Without a playlist or a bound cache service nothing is checked and the result is
            // false, so no redraw follows.
            if (playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

                if (boundService != null) {
                    boolean isCurrentPlaylist = playlist.matches(boundService.getPlaylist());
                    AudioItem currentItem;

                    // When another playlist is playing, AudioItem.empty() is compared against
                    // instead. isCurrent is never used without isCurrentPlaylist, so no row of
                    // this list gets a playing state.
                    if (isCurrentPlaylist) {
                        currentItem = boundService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }

                    int playlistCount = playlist.size();

                    for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);

                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                // Drop flags and states whose cached files are gone.

                                if (cacheItem.pinned) {
                                    // A pinned item loses its flag when caching is disabled or its
                                    // file is missing.
                                    if (!(cacheEnabled && cachedFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        playlistChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unpinned downloaded item is pinned when its file is
                                    // present with caching enabled, and reset to NONE otherwise.
                                    if (cacheEnabled && cachedFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    playlistChanged = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Start queued downloads, and stop items shown as
                                // playing that are no longer being played.

                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    // Queued items start downloading only when auto-download is on
                                    // and the item is downloadable and not live.
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                        (!isCurrentPlaylist || !isCurrent)) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    playlistChanged = true;
                                }
                            }

                            // Reflect the state of the current audio in the list.

                            if (isCurrentPlaylist && isCurrent) {
                                if (boundService.isPlaying()) {
                                    // The current item is marked STREAMING or PLAYING while the
                                    // service plays and PAUSED while it is paused; any other
                                    // service state leaves its cache state alone.
                                    if (boundService.isStreaming()) {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }

                                    playlistChanged = true;
                                } else if (boundService.isPaused()) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the AudioService only the cached files are checked.

                    int playlistCount = playlist.size();

                    for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;

                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                if (cacheItem.pinned) {
                                    if (!(cacheEnabled && cachedFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        playlistChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && cachedFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                }
            }

            return playlistChanged;
        }

        /**
         * The rows are redrawn only when the background pass changed something and the task was
         * not cancelled in the meantime.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled() && result && activity.mRecyclerView != null) {
                RecyclerView.Adapter adapter = activity.mRecyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
