/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and reports each
 * outcome through app-local broadcasts. A loaded playlist goes into the static sharedPlaylist.
 * Expansion reads that playlist, rebuilds it from resource string arrays and stores the result
 * back in sharedPlaylist. Saving writes sharedPlaylist to a file. Every step records a
 * PlaylistStatus both in a volatile field and in shared preferences, so other components can poll
 * progress through readStatus and the is* helpers. A CANCEL intent is caught in onStartCommand on
 * the main thread, before it is queued, so it can stop a loader or expander while another request
 * is still running.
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

public class Shoutcastradio_1608836610_c04493c8d2_PlaylistManager extends IntentService {
    /**
     * ACTION_PREFIX also names the shared preferences file that holds the status, and getPrefix
     * returns it with a trailing dot; extras use the separate EXTRA_PREFIX.
     */
    private static final String ACTION_PREFIX = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836610_c04493c8d2.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager";

    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    private static final String PREFS_STATUS = "STATUS";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which is one day; this is under the int limit of about 2.1
     * billion, so the int multiplication does not overflow before widening to long.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000;

    /**
     * This is static so the playlist outlives each service instance, since an IntentService stops
     * once its queue is empty; setSharedPlaylist and getSharedPlaylist give other classes access.
     */
    private static Playlist sharedPlaylist = null;

    /**
     * These fields are volatile because the worker thread assigns them while onStartCommand and
     * onDestroy read them on the main thread; savePlaylist also reuses loader for the saving job.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL intent; LOAD checks it after loading, and EXPAND checks it before doing
     * any work.
     */
    private volatile boolean cancelled = false;

    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1608836610_c04493c8d2_PlaylistManager() {
        super("Shoutcastradio_1608836610_c04493c8d2_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while status is SAVING, because loader then holds the saver
        // created in savePlaylist, and a save in progress would otherwise be cut short.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is saved to preferences before the file is read, so isLoadingOrExpanding
                // reports it during the load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the limit is one day; createLoadIntent passes 0, which
                // turns off the staleness check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation wins over a result: even a playlist that loaded is dropped, and
                    // an error is broadcast instead.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so
                            // receivers that call getSharedPlaylist get the new one.
                            sharedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // With no playlist and no cancellation, the status set inside loadPlaylist
                        // (such as STALE, NOT_FOUND or ERROR_LOADING) travels as an extra, so
                        // receivers can tell why nothing was loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached when the filename extra is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The playlist is read once into a local, so the expansion works on one snapshot
                // even if setSharedPlaylist is called meanwhile.
                final Playlist playlist = sharedPlaylist;
                Playlist expandedPlaylist = null;

                if (playlist != null) {
                    final String playlistId = playlist.id;

                    // Callers must supply all four IDs, because 0 is never a valid resource ID and
                    // Resources.getStringArray throws NotFoundException for it.
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off the save. A null filename passes this test but
                    // is then rejected by savePlaylist with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename))
                            && intent.getBooleanExtra(Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checking for cancellation first skips reading the resource arrays and
                    // returns without any EXPANDED broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else {
                        expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId,
                                descriptionsResId, trackTypesResId);
                    }

                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // AudioService learns of the expanded playlist before the broadcast is
                        // sent and before any save.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            sharedPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A null shared playlist or a null or empty filename ends in ERROR_SAVING and an
                // error broadcast.
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while the worker may be busy, so the flag and the
                // cancel calls reach a load or expansion already in progress. The intent is still
                // queued by super, and onHandleIntent ignores it.
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps the in-memory status and the preference copy in step. Every caller runs on the worker
     * thread, so the blocking commit does not stall the UI.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREFS_STATUS, status);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // The saver goes in the shared loader field, which is why onDestroy skips cancelling
            // it while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Builds a new playlist with the same id and name from four resource string arrays, and copies
     * description, category, author and image from the source. It returns null if the playlist or
     * the resources are null.
     */
    private Playlist expandPlaylist(final Playlist playlist,
            final int filesResId, final int titlesResId,
            final int descriptionsResId, final int trackTypesResId) {
        Playlist expandedPlaylist = null;

        if (playlist != null) {
            Resources resources = this.getResources();

            if (resources != null) {
                expander = new Playlist.PlaylistExpander(playlist.id,
                        playlist.name);

                if (expander != null) {
                    final String[] files = resources
                            .getStringArray(filesResId);
                    final String[] titles = resources
                            .getStringArray(titlesResId);
                    final String[] descriptions = resources
                            .getStringArray(descriptionsResId);
                    final String[] trackTypes = resources
                            .getStringArray(trackTypesResId);

                    expander.description = playlist.description;
                    expander.category = playlist.category;
                    expander.author = playlist.author;
                    expander.image = playlist.image;

                    expandedPlaylist = expander.addTracks(files, titles, descriptions,
                            trackTypes).build();
                }
            }
        }

        return expandedPlaylist;
    }

    /**
     * Returns the playlist only when the load succeeds and the data is fresh; in every other case
     * it returns null, and the reason is in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loading, so age is measured from the start of the call
                // rather than after the file I/O.
                final long currentTimeMillis = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // For example, with the one-day default of 86,400,000 ms, a file stamped
                    // 90,000,000 ms ago gives an age over the limit, so the status becomes STALE
                    // and null is returned. A timestamp in the future gives a negative age and
                    // counts as stale too, and a maxAgeMillis of 0 or less accepts any age.
                    final long playlistAge = currentTimeMillis - loader.timestamp;

                    if ((maxAgeMillis > 0)
                            && ((playlistAge < 0) || (playlistAge > maxAgeMillis))) {
                        // Stale list
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about fresh playlists.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                // Load failed due to IO error
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The current status name is always attached; filename and playlist id are added only when
     * they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    public static String getPrefix() {
        return ACTION_PREFIX + ".";
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored text is always written from
     * status.name() in saveStatusPref, so valueOf maps it back.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(ACTION_PREFIX,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS))
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Builds an explicit intent for this service. It sets the age limit to 0, so cached data of
     * any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1608836610_c04493c8d2_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Ignore staleness

        return intent;
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * component even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper context) {
        return Shoutcastradio_1608836610_c04493c8d2_PlaylistManager
                .readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Shoutcastradio_1608836610_c04493c8d2_PlaylistManager
                .readStatus(context);

        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Shoutcastradio_1608836610_c04493c8d2_PlaylistManager
                .readStatus(context);

        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    private void saveStatusPref(String prefKey, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(
                ACTION_PREFIX,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(prefKey, status.name());
                editor.commit();
            }
        }
    }
}
