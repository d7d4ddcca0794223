/*
 * Runs playlist work on the service's single worker thread: loading a saved playlist from a file,
 * expanding the current playlist with tracks from string-array resources, or saving the current
 * playlist to a file. The intent's action picks a branch of onHandleIntent. Progress is kept as a
 * PlaylistStatus both in a field and in private shared preferences, so other components can poll
 * it through readStatus and the is* helpers. Results go out as local broadcasts carrying the
 * filename, playlist id or status name. Loaded and expanded playlists also go to AudioService and
 * into a static current playlist. A cancel intent is caught in onStartCommand on the main thread,
 * so it reaches work that is already running.
 */
package com.solromex.bible.louis.segond1910;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1608837786_aca58b974e_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX =
            "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager.";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOAD_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Extras use a shorter prefix than the actions and broadcasts
    private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager.extra.";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Preference key and preferences file name under which only the latest status is kept; every
     * action overwrites the same entry.
     */
    private static final String KEY_STATUS = "STATUS";
    private static final String PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608837786_aca58b974e.PlaylistManager";

    /**
     * Returns UNKNOWN when nothing has been stored yet, otherwise the enum named by the stored
     * string; because the value lives in shared preferences, any component can read it without a
     * handle to the service.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        final SharedPreferences prefs =
                context.getSharedPreferences(PREFIX, MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            final String statusString = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            return PlaylistStatus.valueOf(statusString);
        }
        return PlaylistStatus.UNKNOWN;
    }

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so the playlist outlives a single service instance and is shared with callers using
     * the static accessors below.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * reads and writes these on the worker thread.
     */
    private volatile boolean mCancelled;
    private volatile Playlist.PlaylistLoader mPlaylistLoader;
    private volatile Playlist.PlaylistExpander mPlaylistExpander;
    private volatile PlaylistStatus mCurrentStatus = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1608837786_aca58b974e_PlaylistManager() {
        super("Shoutcastradio_1608837786_aca58b974e_PlaylistManager");
    }

    /**
     * Passes a maximum age of 0, which loadPlaylist treats as "accept any age"; an intent without
     * this extra would fall back to the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent i = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608837786_aca58b974e_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // Load maximum-age arg
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so while expanding both
     * helpers return true.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null on cancellation, loader failure, a stale file, a missing file or an I/O error;
     * only the last three set a status, so a cancelled or failed load leaves the status at
     * LOADING. Example: start 10,000 ms, file timestamp 4,000 ms gives age 6,000; with a maximum
     * of 5,000 the playlist is rejected as STALE.
     */
    private final Playlist loadPlaylist(final String filename,
            final long maxAgeMillisecs) {
        final long startTime = System.currentTimeMillis();
        Playlist playlist = null;

        mPlaylistLoader = new Playlist.PlaylistLoader();
        if (mPlaylistLoader == null) {
            return null;
        }

        try {
            mPlaylistLoader.load(this, filename);
            if (mPlaylistLoader.isCancelled()
                    || mPlaylistLoader.hasFailed()) {
                return null;
            }
            // A timestamp later than the start time gives a negative age, which is rejected unless
            // the maximum age is non-positive.
            final long age = startTime
                    - mPlaylistLoader.timestamp;
            // A non-positive maximum age accepts a saved playlist of any age
            if (maxAgeMillisecs <= 0
                    || (age >= 0 && age <= maxAgeMillisecs)) {
                playlist = mPlaylistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before onHandleIntent sends PLAYLIST_LOADED, so it holds
                // the playlist by the time receivers react.
                AudioService.onPlaylistLoaded(playlist);
            } else {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
        } catch (final FileNotFoundException ffe) {
            setStatus(PlaylistStatus.NOT_FOUND);
            playlist = null;
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            playlist = null;
        }

        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is left alone so the file write can finish; a running or pending load is
     * cancelled by setting the loader state directly, and any active expander is cancelled
     * whatever the status.
     */
    @Override
    public void onDestroy() {
        if (mCurrentStatus != PlaylistStatus.SAVING) {
            if (mPlaylistLoader != null
                    && (mPlaylistLoader.isRunning()
                    || mPlaylistLoader.isPending())) {
                mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (mPlaylistExpander != null
                && (mPlaylistExpander.isRunning()
                || mPlaylistExpander.isPending())) {
            mPlaylistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent != null)
        {
            String filename;
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Status is set before the filename is checked, so pollers see LOADING even for a
                // request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs;
                maxAgeMillisecs =
                            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                    60L * 60L * 24L * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loading because a cancel arrives on the main thread while
                // loadPlaylist runs; a cancelled request broadcasts an error instead of a result.
                if (mCancelled
                    || (mPlaylistLoader != null && mPlaylistLoader.isCancelled())
                    || (mPlaylistExpander != null && mPlaylistExpander.isCancelled())) {
                    // onDestroy() may have cancelled playlist download/expanding
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {

                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent(
                                PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before the broadcast goes out, so
                        // receivers calling getCurrentPlaylist see the new one.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    final Intent broadcastIntent = new Intent(
                            PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status name explains the failure, such as STALE or NOT_FOUND, or LOADING
                    // when the loader itself failed.
                    broadcastIntent.putExtra(EXTRA_STATUS,
                            mCurrentStatus.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding needs an existing current playlist; with none it ends in
                // ERROR_EXPANDING with no filename or id in the broadcast.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    // Kept so the error broadcasts below can name the playlist even when expansion
                    // produced nothing.
                    String currentPlaylistId = currentPlaylist.id;
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs the flag and a non-empty filename; a null
                    // filename still passes here and then ends in ERROR_SAVING inside
                    // savePlaylist.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                    false);
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            mPlaylistExpander = new Playlist.PlaylistExpander(
                                    currentPlaylist.id,
                                    currentPlaylist.title);
                            if (mPlaylistExpander != null) {
                                final String[] files = res
                                        .getStringArray(filesResId);
                                final String[] titles = res
                                        .getStringArray(titlesResId);
                                final String[] descriptions = res
                                        .getStringArray(descriptionsResId);
                                final String[] trackTypes = res
                                        .getStringArray(trackTypesResId);

                                // Title, description, author, category and image are copied from
                                // the current playlist so the expanded playlist keeps them
                                // alongside the added tracks.
                                final Playlist.PlaylistExpander expander = mPlaylistExpander;
                                expander.description = currentPlaylist.description;
                                expander.author = currentPlaylist.author;
                                expander.category = currentPlaylist.category;
                                expander.image =
                                        currentPlaylist.image;
                                playlist = expander.addTracks(files, titles,
                                        descriptions, trackTypes).build();

                            }
                        }
                    }

                    // Cancellation is checked before success, so a playlist built after a cancel
                    // is dropped rather than published.
                    if (mPlaylistExpander != null
                            && mPlaylistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent(
                                    PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            localBroadcastManager.sendBroadcast(
                                    (broadcastIntent));
                        }
                        // Saving runs after the EXPANDED broadcast and moves the status on to
                        // SAVED or ERROR_SAVING, so readers of the status no longer see EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static current playlist is at this moment; a null playlist or
                // a missing or empty filename ends in ERROR_SAVING.
                savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }

        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mPlaylistLoader != null) {
                    mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (mPlaylistExpander != null) {
                    mPlaylistExpander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Wraps the playlist in a new loader and stores it in the shared loader field, so a later
     * cancel or onDestroy acts on this save; onDestroy skips it while the status is SAVING. Any
     * invalid input or IOException falls through to ERROR_SAVING and an error broadcast carrying
     * the filename.
     */
    private final void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            mPlaylistLoader = new Playlist.PlaylistLoader(playlist);

            if (mPlaylistLoader == null) {
                return;
            }

            try {
                mPlaylistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }

        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field feeds broadcasts and onDestroy inside this instance; the preference copy serves
     * readStatus from elsewhere.
     */
    private final void setStatus(final PlaylistStatus status) {
        mCurrentStatus = status;
        putStatus(KEY_STATUS, status);
    }

    private final void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs =
                getSharedPreferences(PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call after setStatus returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    private final void broadcastSaved(final String filename) {
        final Intent broadcastIntent = new Intent(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Always carries the current status name; filename and playlist id are added only when
     * non-null, so receivers must allow for either being absent.
     */
    private final void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent(PLAYLIST_LOAD_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, mCurrentStatus.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
