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

public class Shoutcastradio_1608835546_d0b9e8edf9
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    /**
     * Background pass that walks every playlist item and reconciles its cache entry with the cache
     * preferences, the files on disk and what the audio service is playing, returning whether
     * anything changed. syncCache sets activity before execute, and doInBackground reads the
     * activity's fields directly from the worker thread. onPostExecute redraws the list only when
     * the pass reported a change.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * Set by syncCache before execute; every read of playlist, services and views goes through
         * it.
         */
        Shoutcastradio_1608835546_d0b9e8edf9 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Playlist and audio service are read once into locals, so the whole pass works on the
            // same two objects even if the fields are replaced meanwhile.
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            // Without both a playlist and a bound cache service nothing is reconciled, changed
            // stays false and onPostExecute does not redraw.
            if (currentPlaylist != null && activity.audioCacheService != null)
            {
                // Both preferences are read once per pass and apply to every item.
                boolean keepDownloaded = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (audioService != null)
                {
                    // samePlaylist is true when the service holds a list matching this one; only
                    // then is its current item used, otherwise every item is compared with
                    // AudioItem.empty().
                    boolean samePlaylist = currentPlaylist.matches(audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    changed = false;
                    // isCancelled is checked before each item, so the cancel(true) in syncCache or
                    // onStop ends the pass between items.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null)
                        {
                            String url = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            // Only entries the cache service reports as downloaded are reconciled
                            // here; the current-item step below runs for every item.
                            if (activity.audioCacheService.isDownloaded(url))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // A pinned entry is unpinned when caching is off or its file is
                                // gone. Example: caching on but the file deleted gives
                                // setItemFlag(url, false) and marks the list changed.
                                if (cacheItem.pinned)
                                {
                                    if (!(keepDownloaded && activity.cachedFileExists(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (keepDownloaded && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED entry whose item is downloadable
                                // and not live is handed to download(). Otherwise an entry still
                                // marked PLAYING or STREAMING that is not the service's current
                                // item of this playlist is set to STOPPED, so a row left from an
                                // earlier track loses its playback mark.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive())
                                    {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isCurrent))
                                {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // For the service's current item of this playlist the cache state
                            // follows the player: STREAMING while streaming, PLAYING while playing
                            // otherwise, PAUSED while paused. This runs whether or not the url was
                            // found downloaded above.
                            if (samePlaylist && isCurrent)
                            {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying())
                                {
                                    if (audioService.isStreaming())
                                    {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else
                                    {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else
                                {
                                    // Neither playing nor paused: continue moves on without
                                    // writing a state or marking a change.
                                    if (!audioService.isPaused())
                                    {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(url, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a bound audio service only pinned and downloaded entries are
                    // reconciled, by the same rules as above, and no playback state is written.
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null)
                        {
                            String url = audioItem.uri;
                            if (activity.audioCacheService.isDownloaded(url))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.pinned)
                                {
                                    // A pinned entry whose file is still present with caching on
                                    // needs nothing, so continue skips marking the list changed.
                                    if (keepDownloaded && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(url, false);
                                }
                                else
                                {
                                    // Unpinned entries in any state other than DOWNLOADED are left
                                    // alone here.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (keepDownloaded && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Reached only after setItemFlag or setItemStatus ran for this
                                // url.
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            // The boolean is boxed into the Object result and unboxed in onPostExecute; false
            // means no row needs redrawing.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            // Redraws only when something changed and the list view exists; notifyDataSetChanged
            // rebinds every row so the adapter shows the new cache states.
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        /**
         * A cancelled pass leaves the list as drawn; updates the loop already made in the cache
         * service stay in place.
         */
        @Override
        protected final void onCancelled()
        {
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts. A loaded list is installed, handed to the service
     * and saved back. A list that could not be loaded is expanded instead. An expanded list is
     * installed and ends the refresh animation, and an ERROR carrying status ERROR_EXPANDING also
     * ends it. The new list is read from the manager's static getCurrentPlaylist, not from the
     * intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean loaded = "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean updateService = true;
            if (loaded)
            {
                // updateService is worked out before playlist is replaced, so it compares the
                // service's list with the old one. It is false with no service, or when the
                // service holds a non-null list that does not match this screen's. In that case
                // the setPlaylist call below is skipped, and it is never reached with a null
                // service.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
                    updateService = false;
                // Every load resets repeat to OFF. Shuffle comes from getShuffleMode, which at
                // this point still reads the old playlist first, then the service, then
                // SEQUENTIAL.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs before refreshAdapter, so the new list already
                    // carries the service's current index and playback state when the rows are
                    // bound.
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // Only the load path saves here; the expand path asks the manager to save
                    // through SAVE_AFTER_EXPANDING in expandPlaylist.
                    savePlaylist();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateControls();
                    // The time text starts blinking again when the service is paused on this
                    // playlist, the same check onServiceConnected makes.
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                }
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // With no stored list to load, the manager is asked to build one from the resource
                // arrays; this receiver then handles PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
                return;
            }
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same service rule as for a loaded list. The expanded list is not saved here, and
                // the refresh animation is stopped whether or not a list was returned.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            // The combined test passes only for the ERROR action; PLAYLIST_SAVED takes no step
            // here.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // Enum.valueOf throws IllegalArgumentException for a name the enum lacks. Only
                    // ERROR_EXPANDING has an effect, ending the animation that expandPlaylist
                    // started.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Updates the controls from the audio service's broadcasts. Every broadcast is dropped unless
     * the service is playing this screen's playlist, so playback started elsewhere does not move
     * these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingPlaylist())
                return;
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // Preparing shows the service's now-playing text and the pause button, stops
                    // blinking, and resets seek bar and time to zero.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    // The title is cleared unless it already reads no_track, so that message stays
                    // after a stop.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(com.solromex.bible.louis.segond1910.R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Each state change redraws all rows so the per-row play indicators follow the
                // service. This relies on recyclerView, which onCreate sets.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            // One position value feeds both the seek bar progress and TimeFormatter, so bar and
            // text move together; without a seek bar only the text changes.
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            // A missing or empty text becomes the no_track string. A real text is blanked when the
            // service is already Stopped and the title is not no_track, so a text arriving after a
            // stop does not bring the old title back.
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(com.solromex.bible.louis.segond1910.R.string.no_track);
                else
                if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(com.solromex.bible.louis.segond1910.R.string.no_track)))
                    nowPlayingText = "";
                setTrackTitle(nowPlayingText);
                return;
            }
            // Only ERROR has an effect here: its message, when present, replaces the track title.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Runs before onCreate. The value -1 marks nothing chosen for themeId, the pending permission
     * request, rotation and autoPlayTrack. Both colors start at the same fixed value until
     * applyTheme sets them.
     */
    public Shoutcastradio_1608835546_d0b9e8edf9()
    {
        themeId = -1;
        pendingType = -1;
        pendingIndex = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        textColor = -536870913;
        accentColor = -536870913;
        serviceBound = false;
        serviceBinding = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        showShareAction = true;
        timeVisible = false;
        handler = new Handler();
        rotation = -1;
        autoPlayTrack = -1;
        // On connection the service is stored, the controls are refreshed and the two playlists
        // are reconciled before any auto-play starts.
        audioConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder)
            {
                // The binder exposes the service through serviceRef; the null checks that follow
                // cover a reference that yields null.
                audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
                serviceBound = true;
                updateControls();
                if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                    startBlinking();
                if (playlist != null && audioService != null)
                {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // If the service already holds a non-empty list that matches this one, the
                    // activity adopts the service's instance so both share one current index and
                    // state, and the adapter is pointed at it. A non-empty list that does not
                    // match is left untouched. A null or empty service list is replaced with this
                    // screen's playlist, with auto-play off.
                    if (servicePlaylist != null && servicePlaylist.size() != 0)
                    {
                        if (playlist.matches(servicePlaylist))
                        {
                            playlist = servicePlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.setPlaylist(servicePlaylist);
                        }
                    }
                    else
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    // autoPlayTrack comes from the launching intent. It plays only when the
                    // service is stopped, or paused on another list, so running or paused playback
                    // of this list is not restarted. Example: AutoPlayTrack 2 with the service
                    // stopped gives playTrack(2). It is reset to -1 either way so it fires once,
                    // and the return skips the pendingAutoPlay check.
                    if (autoPlayTrack >= 0)
                    {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                            playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        pendingAutoPlay = false;
                        return;
                    }
                    // pendingAutoPlay starts from the first track and is cleared so it fires once.
                    if (pendingAutoPlay)
                    {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
            }

            // Only the bound flag is cleared; the audioService reference is kept.
            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                serviceBound = false;
            }
        };
        // On connection the cache service switches to audio_cache.dat and merges in and deletes
        // this screen's own cache file, then syncCache reconciles the rows against the result.
        cacheConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder)
            {
                audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
                cacheBound = true;
                audioCacheService.switchFile("audio_cache.dat");
                audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835546_d0b9e8edf9_cache.dat");
                syncCache();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                // Both the bound flag and the cache session are dropped; onStart binds again while
                // cacheBound is false.
                cacheBound = false;
                cacheSession = null;
            }
        };
        // Toggles the visibility of the elapsed time while playback is paused
        blinkTimer = new BlinkTimer(new Runnable() {

            @Override
            public final void run()
            {
                // Each tick flips timeVisible, so the time text alternates between shown and
                // hidden; stopBlinking forces it back to VISIBLE.
                if (timeCurrentView != null)
                {
                    timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                    timeVisible = !timeVisible;
                }
            }
        });
        // Polls the service position and reposts itself every 1000 ms only while the service
        // reports playing, so pausing or stopping ends the chain. updateControls removes a pending
        // copy from the time view before posting a new one, and onStop removes it there as well.
        progressUpdater = new Runnable() {

            @Override
            public final void run()
            {
                if (audioService != null)
                {
                    if (seekBar != null)
                    {
                        int position = audioService.getPosition();
                        // A position of -1 means none is known: the time shows 0:00 and the seek
                        // bar receives -1, which ProgressBar clamps to its minimum.
                        if (position != -1)
                        {
                            seekBar.setProgress(position);
                            setTimeText(TimeFormatter.format(position));
                        }
                        else
                        {
                            seekBar.setProgress(position);
                            setTimeText("0:00");
                        }
                        if (audioService.isPlaying())
                            seekBar.postDelayed(progressUpdater, 1000L);
                        return;
                    }
                    int position = audioService.getPosition();
                    if (position != -1)
                        setTimeText(TimeFormatter.format(position));
                    else
                        setTimeText("0:00");
                    if (audioService.isPlaying())
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        };
    }

    /**
     * Runs only while the service plays this playlist. The title is written only when
     * trackTitleView is still null, as after playTrack or onStop clear it; otherwise the
     * broadcasts keep it current. removeCallbacks before postDelayed keeps repeated calls from
     * stacking extra progress chains on the time view.
     */
    private void updateControls()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasTrack())
            {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
            else
            {
                // Without a track the time still resets to 0:00, and the buttons follow
                // isPlaying() in both cases.
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through its static setCurrentPlaylist, so it is set before
     * startService; the intent carries only the SAVE action and the JSON file name.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835546_d0b9e8edf9_playlist.json");
        Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share text. Example: title "Song", album "A", year "1999" gives "Song (A, 1999)".
     * An artist alone gives "Song (B)". With isRemote() the URL is appended after a space. A
     * missing title leaves the URL alone, and an empty URL gives "".
     */
    private String describeTrack(AudioItem item)
    {
        String s = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear)
                {
                    // Parts follow in the order album, artist, year, separated by commas, with
                    // missing ones skipped; title "Song", album "A", artist "B" and year "1999"
                    // give "Song (A, B, 1999)".
                    String fullTitle = title + " (";
                    if (hasAlbum)
                    {
                        fullTitle = fullTitle + album;
                        if (hasArtist)
                            fullTitle = fullTitle + ", " + artist;
                        if (hasYear)
                            fullTitle = fullTitle + ", " + year;
                    } else
                    if (hasArtist)
                    {
                        fullTitle = fullTitle + artist;
                        if (hasYear)
                            fullTitle = fullTitle + ", " + year;
                    } else
                    if (hasYear)
                        fullTitle = fullTitle + year;
                    title = fullTitle + ")";
                }
                s = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else
            {
                // Without a title the uri is used alone when non-empty, whether or not the item is
                // remote.
                String url = item.uri;
                if (url != null && url.length() > 0)
                    s = item.uri;
            }
        }
        // Wrapped in the listening_to string unless s is empty.
        return s.length() > 0 ? getString(com.solromex.bible.louis.segond1910.R.string.listening_to, s) : "";
    }

    /**
     * maxAgeMillis goes to the manager with the file name. Callers pass 86400000, which is 24 × 60
     * × 60 × 1000 ms or one day, or 0 from onCreate when a track info dialog is being restored.
     * The receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835546_d0b9e8edf9_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called with a stream info result. The task and pending item are cleared at once, and the
     * dialog work is posted to handler, which was created with the activity, so it runs on that
     * looper. The posted step removes progress dialog 3, fills the fields and shows info dialog 2
     * with its scroll reset.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null)
        {
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
        }
    }

    /**
     * The mode goes to both this playlist and the service's, which may be one object after
     * onServiceConnected adopts it, and is stored as its enum name under PLAYLIST_MODE with a
     * synchronous commit. A null or empty toastText, as the options menu passes, shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
    {
        if (playlist != null)
            playlist.shuffleMode = mode;
        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * The service gets the mode through its own setRepeatMode rather than through its playlist.
     * The mode is stored under REPEAT_MODE in the same preferences file as the shuffle mode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * The statistics block is built only for a non-null ShoutcastInfo that is not the shared empty()
     * instance, compared by identity. Otherwise the block is empty and onPrepareDialog hides that
     * section. item must be non-null.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info)
    {
        String s;
        if (info != null && info != ShoutcastInfo.empty())
        {
            String newline = System.getProperty("line.separator");
            // With a song title the dialog title stacks the item title, a blank line and the song:
            // item "Station" and song "Tune" give "Station", two line separators, then "Tune".
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newline + newline + info.getSongTitle() : item.title;
            // Five lines follow. The first is online when info.status is non-zero and offline
            // otherwise. The others are current and unique listeners, peak listeners, max
            // listeners and bitrate, each formatted by its string resource.
            s = new StringBuilder()
                    .append(getString(info.status != 0
                            ? com.solromex.bible.louis.segond1910.R.string.metadata_status_online
                            : com.solromex.bible.louis.segond1910.R.string.metadata_status_offline)).append(newline)
                    .append(getString(com.solromex.bible.louis.segond1910.R.string.metadata_current_listeners,
                            info.currentListeners, info.uniqueListeners)).append(newline)
                    .append(getString(com.solromex.bible.louis.segond1910.R.string.metadata_peak_listeners,
                            info.peakListeners)).append(newline)
                    .append(getString(com.solromex.bible.louis.segond1910.R.string.metadata_max_listeners,
                            info.maxListeners)).append(newline)
                    .append(getString(com.solromex.bible.louis.segond1910.R.string.metadata_bitrate,
                            info.bitrate)).toString();
        }
        else
        {
            trackInfoTitle = item.title;
            s = "";
        }
        trackInfoShoutcast = s;
        // Artist, album and year are blanked, so onPrepareDialog hides those sections for stream
        // info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        // Both buttons share one listener that tells them apart by which; the cancel listener
        // covers back or an outside touch.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * playing counts only while the service plays this playlist. Exactly one of play and pause is
     * shown.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        // The buttons are looked up once and kept for later calls.
        boolean showPause;
        if (playing && isPlayingPlaylist())
            showPause = true;
        else
            showPause = false;
        if (playButton == null)
            playButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The cache service resolves the name to a full path. A missing service or a null or empty
     * name gives false without touching the disk.
     */
    private boolean cachedFileExists(String path)
    {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * lastUrl holds the last stream URL whose info lookup failed with code -1 or -3. A false
     * result makes onPrepareDialog show empty info instead of fetching again. A null url is never
     * new.
     */
    private boolean isNewUrl(String url)
    {
        return url != null && !url.equals(lastUrl);
    }

    /**
     * type is the context menu group (1 ringtone, 2 notification, 3 alarm) and also serves as the
     * permission request code, so onRequestPermissionsResult can map the answer back. type and
     * index are kept in the pending fields for that answer.
     */
    private void setTrackAsIfPermitted(int type, int index)
    {
        pendingType = type;
        pendingIndex = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // When the system asks for a rationale, a dialog explains first, and only its positive
            // button requests the permission, with pendingType as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showMessageDialog(getString(com.solromex.bible.louis.segond1910.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // Anything other than positive drops the pending request.
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608835546_d0b9e8edf9.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingType);
                                return;
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
                return;
            }
            // No rationale needed, so the permission is requested directly; the answer arrives in
            // onRequestPermissionsResult with type as its code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Permission already held: the menu type maps to a RingtoneManager type, so 3 becomes
        // TYPE_ALARM, whose value is 4, and any other type does nothing. The pending request is
        // cleared either way.
        switch (type)
        {
            case 1:
                setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAs(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Copies the service's current position and playback state onto newPlaylist and installs it in
     * the service. With no service list, newPlaylist is installed directly. If the service list
     * differs from this screen's playlist and does not match newPlaylist, the method returns
     * without touching the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                        return;
                    // The service list's own index is kept when it still points at the service's
                    // current item. Otherwise the current item is looked up in newPlaylist by
                    // item, then by uri. Example: the item sat at 4 but is at 2 in the reordered
                    // list, so index becomes 2; a failed lookup leaves -1 and no index is set.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The playback state is copied even when the index step was skipped because the
                // lists were equal.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * A single Toast is reused so rapid messages replace each other instead of queueing.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A color of -1 asks for the toolbar theme's primary color; if that attribute is missing,
     * textColor keeps its previous value. The accent is derived from the same themed context, with
     * textColor as its fallback. SRC_IN replaces the icons' color while keeping their shape.
     */
    private void applyTheme(int color)
    {
        if (color == -1)
        {
            int themeAttr = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
            if (themeAttr != 0)
            {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
                textColor = color;
            }
        }
        else
        {
            textColor = color;
        }
        accentColor = textColor;
        int accentAttr = ThemeUtils.getAttributeResourceId(this, com.solromex.bible.louis.segond1910.R.attr.toolbar_theme);
        if (accentAttr != 0)
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, accentAttr), textColor);
        ImageView playView = (ImageView) findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        if (playView != null)
            playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseView = (ImageView) findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        if (pauseView != null)
            pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        TextView titleView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.track_title);
        if (titleView != null)
            titleView.setTextColor(textColor);
        TextView timeView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.time_current);
        if (timeView != null)
            timeView.setTextColor(textColor);
        ImageView stopView = (ImageView) findViewById(com.solromex.bible.louis.segond1910.R.id.stop);
        if (stopView != null)
            stopView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Used when canWriteSettings is false. The positive button opens the system screen that lets
     * this package write settings, with request code 50, and onActivityResult then checks again
     * and resumes the pending request. The negative button or a cancel drops the request.
     */
    private void requestWriteSettings(int type, int index)
    {
        pendingType = type;
        pendingIndex = index;
        showMessageDialog(getString(com.solromex.bible.louis.segond1910.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingType = -1;
                pendingIndex = -1;
            }
        });
    }

    private void setTimeText(String text)
    {
        // The view is looked up once and kept; without it the text is not set.
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * The index is set on the playlist before it goes to the service, so the service starts at the
     * chosen row. recyclerView must be non-null. The service is started and, if not yet bound,
     * also bound with the same intent.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // Playback starts only when the adapter has an item at that index and a service reference
        // exists; otherwise only the playlist's index moves.
        if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing trackTitleView makes the next updateControls write the now-playing title.
            trackTitleView = null;
            // When not bound yet, binding with the same play intent lets onServiceConnected run
            // updateControls, so that call is skipped here.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    /**
     * type must be 1, 2 or 4 (see typeLabel). The checks run in order: storage mounted, playlist
     * present, item found, not a live stream, and a phone-capable device for ringtones. Each
     * failure shows its own toast.
     */
    private void setTrackAs(int trackIndex, int type)
    {
        if (isStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex))
                    item = playlist.getItem(trackIndex);
                else
                    item = null;
                if (item != null)
                {
                    if (item.type.isLive())
                    {
                        Toast.makeText(this, getString(com.solromex.bible.louis.segond1910.R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed on any device.
                    if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService gets the item as a parcelable, the playlist folder and
                    // the RingtoneManager type.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(com.solromex.bible.louis.segond1910.R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
    }

    private void setTrackTitle(String title)
    {
        // statusText keeps the last title even without a view, so the receivers can compare it
        // with no_track and onSaveInstanceState can save it.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(com.solromex.bible.louis.segond1910.R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private String typeLabel(int type)
    {
        // Maps a RingtoneManager type to its label. Any other value throws
        // IllegalArgumentException; for example, 3 (a menu type, not a RingtoneManager type) gives
        // "Invalid type: 3".
        int nameResId;
        if (type != RingtoneManager.TYPE_ALARM)
        {
            switch (type)
            {
                case RingtoneManager.TYPE_RINGTONE:
                    nameResId = com.solromex.bible.louis.segond1910.R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    nameResId = com.solromex.bible.louis.segond1910.R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        }
        else
        {
            nameResId = com.solromex.bible.louis.segond1910.R.string.alarm_sound;
        }
        return getString(nameResId);
    }

    private void stopBlinking()
    {
        // Stops the timer and forces the time back to visible so it is not left hidden mid-blink;
        // without the view nothing is done, the timer included.
        if (blinkTimer != null && timeCurrentView != null)
        {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking()
    {
        // BlinkTimer drives the Runnable set in the constructor.
        if (blinkTimer != null)
            blinkTimer.start();
    }

    private void resetProgress()
    {
        // The seek bar is looked up again when onStop has cleared it, then bar and time go to
        // zero.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(com.solromex.bible.louis.segond1910.R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    private static String eventName()
    {
        // Yields "radio_event": the lower-cased activity type with a suffix.
        return "Radio".toLowerCase() + "_event";
    }

    private void expandPlaylist()
    {
        // The manager gets the four resource arrays (files, titles, descriptions, types) and the
        // JSON file name, and is asked to save through SAVE_AFTER_EXPANDING. The receiver handles
        // PLAYLIST_EXPANDED or ERROR. The refresh animation runs until one of them or onStop stops
        // it.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835546_d0b9e8edf9/radio_playlist_80";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        // Set before the service starts so the manager works on a playlist carrying this screen's
        // key, shuffle and repeat modes and owner. The owner is the class name, the same as the
        // resource-built playlist in onCreate, so both paths tag their playlist alike.
        Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835546_d0b9e8edf9_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void syncCache()
    {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null)
            cacheSyncTask.cancel(true);
        // cancel(true) on the previous pass makes its loop stop at the next item check, and a
        // cancelled AsyncTask does not run onPostExecute, so only the newest pass redraws.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    private void refreshAdapter()
    {
        // Creates the adapter on first use, with this activity as click and context-menu listener,
        // and later only swaps in the current playlist. The scroll is then restored from the saved
        // index and the cache states synced. The auto-play rules of onServiceConnected apply only
        // when a service is already connected; otherwise onServiceConnected handles them.
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    com.solromex.bible.louis.segond1910.R.layout.audio_list_row_shoutcastradio_1608835546_d0b9e8edf9));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreScroll();
        syncCache();
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else
            {
                if (!pendingAutoPlay)
                    return;
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(0);
            }
            // Reached only after one of the two auto-play requests was considered.
            pendingAutoPlay = false;
        }
    }

    private SharedPreferences getPrefs()
    {
        // Named preferences file that holds PLAYLIST_MODE and REPEAT_MODE; it is separate from the
        // getPreferences file used for scroll state.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        // Order of precedence: this playlist's mode, else the service's, else SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private void restoreScroll()
    {
        // Scrolls to the index saveScroll stored under listIndex, or to the top when none was
        // stored.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * RecyclerView reports NO_POSITION when no row is fully visible, and that is stored as 0.
     * playbackState must be non-null because name() is called on it.
     */
    private void saveScroll()
    {
        if (layoutManager != null)
        {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
                index = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", index);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingPlaylist()
    {
        // True only with a service, a playlist, and matches() holding between this playlist and
        // the service's.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean canWriteSettings()
    {
        // Before API 23 writing system settings needs no runtime grant, so the answer is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean isPhoneCapable()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // A missing TelephonyManager is treated as phone-capable.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted()
    {
        // Environment reports "mounted" (MEDIA_MOUNTED) when external storage is readable and
        // writable.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private void startRefreshAnimation()
    {
        boolean startLater;
        // Before the options menu exists refreshItem is null, so progressWhenReady is set and
        // onCreateOptionsMenu starts the animation later; the flag is also saved with the instance
        // state.
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startLater = false;
        } else
        {
            startLater = true;
        }
        progressWhenReady = startLater;
    }

    private void stopRefreshAnimation()
    {
        // Clears the deferred start too, so a menu created later does not start spinning.
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        progressWhenReady = false;
    }

    @Override
    public final void onTrackClick(int trackIndex)
    {
        // Negative indexes, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (trackIndex < 0)
            return;
        playTrack(trackIndex);
        eventName();
        getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835546_d0b9e8edf9_activity_title);
    }

    @Override
    protected final void applyColors(int colorPrimary, int colorCaption)
    {
        // A primary of -1 leaves the control bar background alone; the caption color goes to
        // applyTheme, where -1 means the theme's own color.
        if (colorPrimary != -1)
        {
            backgroundColor = colorPrimary;
            LinearLayout musicControls = (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(backgroundColor);
        }
        applyTheme(colorCaption);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex)
    {
        // The group id names the action and the item id carries the track index;
        // onContextItemSelected reads both back. The info entry needs an item. With the allow
        // flags as the constructor sets them, the share entry is the only other entry added.
        if (playlist != null && playlist.isValidIndex(trackIndex))
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(com.solromex.bible.louis.segond1910.R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneCapable())
                menu.add(1, trackIndex, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(2, trackIndex, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(3, trackIndex, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(4, trackIndex, 0, com.solromex.bible.louis.segond1910.R.string.audio_context_menu_share);
        }
    }

    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(com.solromex.bible.louis.segond1910.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835546_d0b9e8edf9_activity_title);
    }

    @Override
    protected final boolean checkAccess()
    {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(com.solromex.bible.louis.segond1910.R.layout.audio_main);
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 50 is the settings screen opened by requestWriteSettings. With the grant
        // now held and a request pending, setTrackAsIfPermitted resumes it and moves on to the
        // storage permission; without the grant the request is dropped.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingType != -1 && pendingIndex != -1)
                    setTrackAsIfPermitted(pendingType, pendingIndex);
            }
            else
            {
                pendingType = -1;
                pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            // Play hands this playlist to the service and starts at its current index, or 0
            // without a playlist, with player type 3.
            if (id == com.solromex.bible.louis.segond1910.R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    eventName();
                    getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835546_d0b9e8edf9_activity_title);
                }
            }
            else if (id == com.solromex.bible.louis.segond1910.R.id.pause)
            {
                // Pause and stop go to the service whatever list it is playing.
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (id == com.solromex.bible.louis.segond1910.R.id.stop)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (id == com.solromex.bible.louis.segond1910.R.id.prev)
            {
                // When the service plays this list it moves to the previous track. Otherwise only
                // the local index moves and the rows redraw, without starting playback. Next
                // behaves the same way.
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    return;
                }
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == com.solromex.bible.louis.segond1910.R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null)
                {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    return;
                }
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_shuffle)
            {
                // Two-way toggle between SEQUENTIAL and SHUFFLE, each with its own toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.solromex.bible.louis.segond1910.R.string.audio_shuffle_is_off));
            }
            else if (id == com.solromex.bible.louis.segond1910.R.id.indicator_repeat)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; without a playlist the
                // cycle starts from OFF.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.solromex.bible.louis.segond1910.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.solromex.bible.louis.segond1910.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(com.solromex.bible.louis.segond1910.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The item id is the track index, and -1 goes to the superclass. Group 6 opens track info,
        // the other groups select an action below, and unknown groups go to the superclass.
        if (itemId != -1)
        {
            int groupId = item.getGroupId();
            if (groupId != 6)
            {
                switch (groupId)
                {
                    case 1:
                        // Setting a ringtone first needs the write-settings grant, asked for
                        // through the system screen when missing, then the storage permission in
                        // setTrackAsIfPermitted; notification and alarm follow the same path.
                        if (ringtoneAllowed)
                        {
                            if (canWriteSettings())
                                setTrackAsIfPermitted(1, itemId);
                            else
                                requestWriteSettings(1, itemId);
                        }
                        break;
                    case 2:
                        if (notificationAllowed)
                        {
                            if (canWriteSettings())
                                setTrackAsIfPermitted(2, itemId);
                            else
                                requestWriteSettings(2, itemId);
                        }
                        break;
                    case 3:
                        if (alarmAllowed)
                        {
                            if (canWriteSettings())
                                setTrackAsIfPermitted(3, itemId);
                            else
                                requestWriteSettings(3, itemId);
                        }
                        break;
                    case 4:
                        if (shareAllowed)
                        {
                            Intent intent = null;
                            if (playlist != null)
                            {
                                AudioItem audioItem = playlist.getItem(itemId);
                                if (audioItem != null)
                                {
                                    // An empty description falls back to listening_to with the app
                                    // name.
                                    String s = describeTrack(audioItem);
                                    String text = s.length() == 0
                                            ? getString(com.solromex.bible.louis.segond1910.R.string.listening_to,
                                            ThemeHelper.getAppName(this, themeId)) : s;
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", text);
                                }
                                else
                                {
                                    Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null)
                                startActivity(intent);
                        }
                        break;
                    case 11:
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
                            {
                                // Each PendingIntent gets its own RequestCodes.next() code.
                                // PendingIntents are matched by request code and intent but not by
                                // extras, so distinct codes keep an earlier one from being reused
                                // with its old extras.
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = playlist;
                                String title = audioItem.title;
                                // The play intent names the track, player type 3, the playlist id,
                                // the manager prefix and the title, and nests a PendingIntent for
                                // the manager's load intent on the JSON file. It is then handed to
                                // the cache service as the auto-play intent of the download.
                                Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                                if (currentPlaylist != null)
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty())
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                                Intent loadIntent = Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608835546_d0b9e8edf9_playlist.json");
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (playPendingIntent != null)
                                {
                                    // A bound cache service queues the download directly;
                                    // otherwise the service is started with the DOWNLOAD action
                                    // and the same auto-play intent.
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
                                    }
                                    else
                                    {
                                        Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", playPendingIntent);
                                        startService(downloadIntent);
                                    }
                                    eventName();
                                    getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835546_d0b9e8edf9_activity_title);
                                    break;
                                }
                                // Reached only when PendingIntent.getService returned null.
                                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case 12:
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
                            {
                                // Download without auto-play; the started service gets AUTOPLAY
                                // false when it is not bound.
                                if (audioCacheService == null)
                                {
                                    Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                    break;
                                }
                                audioCacheService.download(audioItem.uri);
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs the bound cache service; otherwise nothing happens.
                        if (playlist != null && audioCacheService != null)
                        {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null)
                                audioCacheService.cancelDownload(audioItem.uri);
                        }
                        break;
                    case 14:
                    case 15:
                        playTrack(itemId);
                        eventName();
                        getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835546_d0b9e8edf9_activity_title);
                        break;
                    case 16:
                        // Pause, and stop below, act from a row only when that row is the
                        // service's current track of this playlist.
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 18:
                        if (audioService != null && playlist != null)
                        {
                            boolean changed = false;
                            // The service's position is reset only for the current track. The
                            // cached progress is zeroed whenever the cache service is bound, and
                            // the rows redraw after either change.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                            {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                if (audioCacheService != null)
                                    audioCacheService.setProgress(playlist.getUri(itemId), 0);
                                changed = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(itemId), 0);
                                changed = true;
                            }
                            if (changed)
                            {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 19:
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null)
                            {
                                // Deletion goes straight to the bound service, or through a
                                // started DELETE intent when not bound.
                                if (audioCacheService == null)
                                {
                                    Intent deleteIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                    startService(deleteIntent);
                                    break;
                                }
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            }
            else if (playlist != null)
            {
                // The item is kept in pendingTrackItem and the progress dialog shown;
                // onPrepareDialog for id 3 starts the lookup.
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null)
                {
                    pendingTrackItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Sets up the control bar, buttons and list, and restores the saved dialog and title
        // state. It then gets a playlist: from the manager when the track data is expandable, or
        // built directly from resource arrays otherwise. If the manager is already busy, its
        // broadcast delivers the list instead.
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835546_d0b9e8edf9_activity_title);
        ViewStub stub = (ViewStub) findViewById(com.solromex.bible.louis.segond1910.R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(com.solromex.bible.louis.segond1910.R.layout.radio_controls);
            // NO_ID makes the inflated layout keep the id from its own root instead of taking the
            // stub's id.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
                stub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(com.solromex.bible.louis.segond1910.R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(com.solromex.bible.louis.segond1910.R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so
        // updates skip a full relayout of the view.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeId == -1)
            themeId = ThemeHelper.getThemeId(this);
        boolean trackInfoActive;
        if (bundle != null)
        {
            trackInfoActive = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoActive;
            // Restored under the same keys onSaveInstanceState writes.
            lastUrl = bundle.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A lookup in progress counts as active track info, which makes the load below use a
            // max age of 0.
            if (pendingTrackItem != null)
                trackInfoActive = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoActive = false;
        }
        Intent intent = getIntent();
        if (intent != null && bundle == null)
        {
            // Read only on a fresh start, so recreation after rotation does not auto-play again;
            // -1 means none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // While the manager is loading or expanding, no new request starts; its broadcast will
        // install the list.
        if (!Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_types,
                    com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Example: a normal start gives loadPlaylist(86400000), one day; with a track info
                // dialog showing or being fetched it gives loadPlaylist(0).
                loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            }
            else
            {
                // Not expandable: the list is built here from the four resource arrays, with the
                // same name, modes and owner that expandPlaylist uses, and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608835546_d0b9e8edf9/radio_playlist_80";
                Playlist.PlaylistExpander loaded = expander.addTracks(this,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_files,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_titles,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_descriptions,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_types);
                loaded.expandMode = Playlist.ExpandMode.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                refreshAdapter();
            }
        }
        else
        {
            // On recreation the saved flags are kept; a fresh start recomputes them, with
            // needRefreshAction following playlistExpandable.
            if (bundle == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_types,
                        com.solromex.bible.louis.segond1910.R.array.Shoutcastradio_1608835546_d0b9e8edf9_track_files);
            }
            // The refresh animation resumes while an expansion is still running.
            if (Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        // The hardware volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.solromex.bible.louis.segond1910.R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
        applyTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // Managed dialogs: 2 is the track info dialog and 3 the progress dialog while info is
        // fetched. Each is created once per id until removeDialog, while onPrepareDialog runs on
        // every show.
        switch (id)
        {
            case 2:
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // children.
                trackInfoView = LayoutInflater.from(this).inflate(com.solromex.bible.louis.segond1910.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which)
                    {
                        // Closing by OK or by cancel clears showingTrackInfo, so it is no longer
                        // saved as showing.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.solromex.bible.louis.segond1910.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di)
                    {
                        // Cancelling the progress dialog stops a running lookup and removes dialog
                        // 3, so the next show builds it fresh.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.solromex.bible.louis.segond1910.R.menu.radio_list_options_menu, menu);
        // With showShareAction, which the constructor sets true, share is pinned to the action bar
        // with its icon; otherwise the item is removed.
        if (showShareAction)
        {
            MenuItem shareItem = menu.findItem(com.solromex.bible.louis.segond1910.R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.solromex.bible.louis.segond1910.R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(com.solromex.bible.louis.segond1910.R.id.share);
        }
        // Refresh exists only for expandable lists; a start requested before the menu existed is
        // replayed here.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(com.solromex.bible.louis.segond1910.R.id.refresh);
            if (progressWhenReady)
                startRefreshAnimation();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(com.solromex.bible.louis.segond1910.R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // Stops any info lookup and the blink timer and drops the service reference; unbinding is
        // done in onStop.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        if (blinkTimer != null)
            blinkTimer.stop();
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case com.solromex.bible.louis.segond1910.R.id.goto_current_track:
                Toast.makeText(this, com.solromex.bible.louis.segond1910.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case com.solromex.bible.louis.segond1910.R.id.refresh:
                // Saves the scroll position, then rebuilds the list through the manager.
                saveScroll();
                expandPlaylist();
                eventName();
                getString(com.solromex.bible.louis.segond1910.R.string.Shoutcastradio_1608835546_d0b9e8edf9_activity_title);
                handled = true;
                break;
            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_all:
                // Repeat items count as handled only with a playlist; otherwise the superclass
                // sees them.
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case com.solromex.bible.louis.segond1910.R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case com.solromex.bible.louis.segond1910.R.id.share:
            {
                String s = "";
                // The share text prefers the service: listening_to with its now-playing text
                // unless that is no_track, then the uri after a space for a remote item. Otherwise
                // the current playlist item is described, and an empty result falls back to the
                // app name.
                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(com.solromex.bible.louis.segond1910.R.string.no_track)))
                        s = getString(com.solromex.bible.louis.segond1910.R.string.listening_to, title);
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote())
                    {
                        if (s.length() > 0)
                            s = s + " ";
                        s = s + currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    s = describeTrack(playlist.getCurrentItem());
                }
                String text = s.length() == 0
                        ? getString(com.solromex.bible.louis.segond1910.R.string.listening_to,
                        ThemeHelper.getAppName(this, themeId)) : s;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                startActivity(intent);
                handled = true;
                break;
            }
            case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                // handled stays false, so the superclass also receives the shuffle items.
                handled = false;
                break;
            case com.solromex.bible.louis.segond1910.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case com.solromex.bible.louis.segond1910.R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The scroll position and current track are saved whenever the screen leaves the
        // foreground.
        saveScroll();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // For dialog 2, each section shows its heading, divider and text only when its field
            // is non-empty; otherwise all three are GONE.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.title_text);
                if (titleText != null)
                {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(com.solromex.bible.louis.segond1910.R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Scrolling is posted so it runs after the dialog is laid out, when
                            // the ScrollView can reach trackInfoScrollY.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // Dialog 3 starts the lookup that fits the pending item: live streams use
            // StreamInfoTask, assets use AssetInfoTask, and anything else uses RemoteInfoTask.
            final AudioItem pending = this.pendingTrackItem;
            if (pending != null)
            {
                if (pending.type.isLive())
                {
                    // A stream whose URL failed before skips the network and shows empty info.
                    if (isNewUrl(pending.uri))
                    {
                        this.pendingTrackItem = pending;
                        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(ShoutcastInfo info)
                            {
                                showTrackInfo(pending, info);
                            }

                            @Override
                            public void onError(String uri, int code)
                            {
                                // Codes -1 and -3 remember the URL, so the next request for it
                                // shows empty info without fetching.
                                if (code == -3 || code == -1)
                                    lastUrl = uri;
                            }
                        });
                        trackInfoTask = task;
                        task.execute(new String[]{pending.uri});
                        return;
                    }
                    showTrackInfo(pending, ShoutcastInfo.empty());
                    return;
                }
                this.pendingTrackItem = pending;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info)
                    {
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        removeDialog(3);
                        // The tag title wins when non-empty, otherwise the item title is used. A
                        // null info leaves artist, album and year empty, which hides their
                        // sections.
                        trackInfoTitle = info != null && info.title.length() > 0 ? info.title : pending.title;
                        trackInfoArtist = info != null ? info.artist : "";
                        trackInfoAlbum = info != null ? info.album : "";
                        trackInfoYear = info != null ? info.year : "";
                        trackInfoShoutcast = "";
                        trackInfoDescription = pending.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                if (pending.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try
                    {
                        String url = pending.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
                        // empty folder opens "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException e)
                    {
                        // When the asset cannot be opened, the dialog still shows the item title
                        // and description through fillTrackInfo with no info.
                        e.printStackTrace();
                        trackInfoTask = null;
                        this.pendingTrackItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable() {
                                @Override
                                public final void run()
                                {
                                    removeDialog(3);
                                    fillTrackInfo(pending, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask urlTask = new RemoteInfoTask(listener);
                trackInfoTask = urlTask;
                urlTask.execute(new String[]{pending.uri});
                return;
            }
            // No item to look up: the progress dialog is removed in a posted step, after this
            // prepare call returns.
            if (handler != null)
            {
                handler.post(new Runnable() {
                    @Override
                    public final void run()
                    {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request codes 1 to 3 are the menu types setTrackAsIfPermitted used, mapped to
        // RingtoneManager types. An empty grantResults, as when the request is interrupted, does
        // nothing. The pending request is cleared in every case.
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAs(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAs(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAs(pendingIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable lists are refreshed on return. EXPANDED status leads to a new expansion,
        // SAVED to a reload with a one-day max age, and any other status to nothing.
        if (playlistExpandable)
        {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // retaining marks that a configuration change keeps the instance; onPause clears it.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putString("LastBad7Html", lastUrl);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(com.solromex.bible.louis.segond1910.R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding guards against binding twice while a connection is pending; the START
        // intent carries player type 3.
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound)
        {
            // cacheBound takes the result of bindService, so a failed bind is tried again on the
            // next onStart.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers go through LocalBroadcastManager, so only broadcasts from this process arrive.
        // Each one is created and registered once per start and dropped in onStop.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835546_d0b9e8edf9.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
        updateControls();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Shoutcastradio_1608835546_d0b9e8edf9_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        // The sync task is cancelled so its loop stops before the services are unbound below.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Stops the progress chain and drops the title and seek bar views; they are looked up
        // again when next needed.
        if (timeCurrentView != null)
            timeCurrentView.removeCallbacks(progressUpdater);
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    private int backgroundColor;
    private static boolean enabled = true;
    private static AndromoActivity.AccessChecker accessChecker = new AndromoActivity.AccessChecker();
    /**
     * Last text given to setTrackTitle; it is saved with the instance state and compared with
     * no_track by the receivers.
     */
    private String statusText;
    /**
     * Set when the audio connection comes up and set to null in onDestroy; many paths check it for
     * null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from a successful bindService until onStop or a disconnect; it can be true before the
     * connection callback has set audioCacheService.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one pass runs at a time, because syncCache cancels the previous one before starting
     * the next.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * -1 until onCreate asks ThemeHelper; it is used to get the app name for share text.
     */
    int themeId;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * The trackInfo fields hold the contents of dialog 2; fillTrackInfo or the tag lookup fills
     * them, and they survive recreation through the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while dialog 2 is meant to show; the OK button and cancel clear it.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched; it is non-null while dialog 3 waits and is saved so a
     * recreated activity resumes the lookup.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * volatile, so a write from a task callback on another thread is seen by later reads here.
     */
    volatile String lastUrl;
    /**
     * Whether the options menu keeps the refresh item; it follows playlistExpandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private boolean pendingAutoPlay;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Set when the refresh animation was asked for before the menu item existed.
     */
    private boolean progressWhenReady;
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * pendingType and pendingIndex hold the ringtone request awaiting a permission answer; -1 in
     * both means none.
     */
    private int pendingType;
    private int pendingIndex;
    private PlayerType playerType;
    private Toast toast;
    private int textColor;
    private int accentColor;
    /**
     * serviceBound is set on connection; serviceBinding is set when a bind is requested. onStop
     * clears both after unbinding.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Allow flags for the context menu entries; the constructor enables only sharing and the share
     * action.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean showShareAction;
    private boolean timeVisible;
    /**
     * Created on the thread that constructs the activity and used to post dialog work there.
     */
    private final Handler handler;
    private int rotation;
    /**
     * Track to play once the service and list are ready; -1 means none, and it is reset after one
     * use.
     */
    private int autoPlayTrack;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private BlinkTimer blinkTimer;
    /**
     * Reposts itself every second while the service plays; see the constructor.
     */
    private Runnable progressUpdater;

}
