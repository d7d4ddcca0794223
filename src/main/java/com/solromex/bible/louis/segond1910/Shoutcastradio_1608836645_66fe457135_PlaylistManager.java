/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the latest playlist in a static field that each step reads or replaces. Every step
 * records its progress through setStatus, which updates both a field and a shared-preferences
 * entry, so static helpers such as readStatus and isLoadingOrExpanding can query it from other
 * components. Results go out as local broadcasts carrying the file name, playlist id or status
 * name. Expand and save both work on currentPlaylist, so a load, or setCurrentPlaylist, must fill
 * it first. Cancel requests are caught in onStartCommand on the main thread, where volatile flags
 * stop work already running on the worker thread.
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

public class Shoutcastradio_1608836645_66fe457135_PlaylistManager extends IntentService {
    /**
     * NAME also names the preferences file read by readStatus and written by saveStatus, and
     * getKeyPrefix hands it out with a trailing dot.
     */
    private static final String NAME = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836645_66fe457135.PlaylistManager";
    // Extras use a shorter prefix than actions, broadcasts and preferences
    private static final String EXTRA_PREFIX = "com.solromex.bible.louis.segond1910.PlaylistManager";
    private static final String ACTION_CANCEL = NAME + ".action.CANCEL";
    private static final String ACTION_EXPAND = NAME + ".action.EXPAND";
    private static final String ACTION_LOAD = NAME + ".action.LOAD";
    private static final String ACTION_SAVE = NAME + ".action.SAVE";
    private static final String BROADCAST_ERROR = NAME + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String STATUS_KEY = "STATUS";
    /**
     * A max age of zero or less turns off the age check in loadPlaylist, so a saved playlist of
     * any age is accepted as fresh.
     */
    private static final long EXPIRATION_NONE = 0L;
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    /**
     * Static so it outlives this service instance: a later EXPAND or SAVE intent, possibly handled
     * by a new instance, reads what the LOAD step or setCurrentPlaylist stored here.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Written from onStartCommand on the main thread and read on the worker thread, hence
     * volatile; nothing in this instance resets it to false.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields so onStartCommand and onDestroy can cancel the expand or load that is in
     * progress.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1608836645_66fe457135_PlaylistManager() {
        super("Shoutcastradio_1608836645_66fe457135_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with no age limit; without the max-age extra, onHandleIntent would fall
     * back to a 24-hour limit.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1608836645_66fe457135_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, EXPIRATION_NONE);
        return intent;
    }

    /**
     * Returns the saved playlist only if it loaded and is young enough; otherwise it returns null
     * and leaves the reason in status (STALE, NOT_FOUND or ERROR_LOADING), or keeps the caller's
     * LOADING status when the loader reports cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before loading, so the time spent reading the file is not
                // counted into the playlist's age.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    return playlist;
                }
                long savedAt = this.loader.timestamp;
                long age = now - savedAt;
                // Example: maxAge 86400000 and savedAt one hour before now give an age of 3600000,
                // which is in range, so FRESH; a timestamp later than now gives a negative age and
                // counts as STALE.
                if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                    playlist = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about playlists that passed the age check.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                setStatus(PlaylistStatus.STALE);
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }
        return playlist;
    }

    /**
     * Falls back to UNKNOWN when nothing has been stored yet; stored values come from saveStatus,
     * which writes enum names for valueOf to read back.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(NAME, 0);
        return (sharedPreferences == null || !sharedPreferences.contains(STATUS_KEY)) ? status : PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }

    public static String getKeyPrefix() {
        return NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name is reported as ERROR_SAVING with an error
     * broadcast instead of being attempted.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, (String) null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // A new loader wraps the playlist for writing and replaces any loader left from an earlier
        // load.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, (String) null);
            }
        }
    }

    /**
     * Both copies are kept in step: the field feeds this instance's broadcasts and onDestroy, the
     * preference feeds readStatus in other components.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(NAME, 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, newStatus.name());
                // commit blocks the worker thread until the value is written, so the stored status
                // follows each step in order.
                edit.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // Receivers learn which step failed from the status name, for example CANCELLED_LOADING or
        // ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled when the service is destroyed, except
        // while SAVING, so a write in progress is not flagged as cancelled.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (!(this.expander == null || (!this.expander.isPending() && !this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each branch sets an in-progress status first, so isLoadingOrExpanding and
     * isSavingOrExpanding report it while the work runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        if (!(intent == null || (action = intent.getAction()) == null)) {
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit is 86400000 ms, that is 24 hours.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, (String) null);
                    return;
                }
                Playlist loaded = loadPlaylist(fileName, maxAgeMilliSecs);
                // Cancellation is checked before the result, so a cancel that arrived during the
                // load is reported as CANCELLED_LOADING even when a playlist came back.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, (String) null);
                } else if (loaded == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                } else if (loaded != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // Stored before broadcasting, so receivers that call getCurrentPlaylist see
                    // the new playlist.
                    currentPlaylist = loaded;
                    loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }
                String playlistId = playlist.id;
                // Callers must pass all four array ids; 0 is not a valid resource id, and
                // getStringArray throws Resources.NotFoundException for it.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes the empty check, so with the flag set the save step
                // still runs and reports ERROR_SAVING; an empty name skips saving entirely.
                boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expanded = null;
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the current playlist's id and title, copies its
                        // description, author, category and image, then appends tracks from the
                        // four parallel arrays.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.description = playlist.description;
                            playlistExpander.author = playlist.author;
                            playlistExpander.category = playlist.category;
                            playlistExpander.image = playlist.image;
                            expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // As in the load branch, a cancel during the build wins over any result.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlistId);
                    return;
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        // The expanded playlist replaces the loaded one before the broadcast, so a
                        // later SAVE writes the expanded version.
                        currentPlaylist = expanded;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    if (saveAfterExpanding) {
                        // Saving runs in the same worker call, so the status moves from EXPANDED
                        // through SAVING to SAVED or ERROR_SAVING.
                        savePlaylist(expanded, fileName);
                        return;
                    }
                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, playlistId);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again and does its own checks for a null playlist or
                // file name.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent may still be busy, so a
        // cancel takes effect here instead of waiting in the queue behind the work it cancels.
        if (intent == null || !ACTION_CANCEL.equals(intent.getAction())) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The flags are set before stopSelf, so the worker thread sees them when its current step
        // checks for cancellation.
        this.cancelled = true;
        if (this.loader != null) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
            this.expander.cancel();
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
