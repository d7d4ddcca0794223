/*
 * Runs a radio screen that lists a playlist of stream and file tracks, hands that list to a bound
 * AudioService for playback and mirrors the service's state in the play, pause, stop, seek and
 * time controls. The playlist is loaded or expanded by the companion PlaylistManager service. Its
 * results come back as local broadcasts to PlaylistManagerReceiver, which swaps in the new list,
 * syncs it into the audio service and rebinds the RecyclerView. A second bound AudioCacheService
 * tracks downloaded files, and PlaylistCacheTask brings each row's cache state in line with the
 * files on disk and with the player. Services are bound and receivers registered in onStart and
 * released in onStop, while row context menus and the options menu add track info dialogs,
 * sharing, downloads and setting a track as ringtone, notification or alarm sound once the needed
 * permissions are granted.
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
 * Acts as the control bar's click handler and as PlaylistAdapter's row tap and row menu listener;
 * setupList passes this activity to the adapter for all three roles.
 */
public class Shoutcastradio_1608835730_7b54dc9c7c extends AndromoActivity
        implements View.OnClickListener,
                   PlaylistAdapter.TrackClickListener,
                   PlaylistAdapter.TrackMenuListener
{
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Mirrors the audio service's local broadcasts onto the controls; it is registered in onStart
     * and unregistered in onStop, so it sees nothing while the screen is stopped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;
            String status;
            AudioService.PlaybackState state;
            RecyclerView.Adapter adapter;
            String nowPlayingText;
            String msg;
            int seekPosition;

            action = intent.getAction();
            // Broadcasts are dropped while the service plays some other playlist, so playback
            // started from another list does not change these controls.
            if (!isServicePlaylist())
                return;

            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
            {
                status = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException when the extra names no PlaybackState
                // constant, and NullPointerException when the extra is absent.
                state = AudioService.PlaybackState.valueOf(status);
                switch (state)
                {
                case Preparing:
                    // Preparing shows the service's text for the new track, shows pause while the
                    // track loads, and puts the seek bar and time back at zero.
                    if (audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if (seekBar != null)
                    {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");
                    break;
                case Stopped:
                    // Stopped clears progress and shows play; the title is blanked unless it
                    // already shows the no_track placeholder, which is left in place.
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    if (statusText != null &&
                        !statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle("");
                    }
                    break;
                case Playing:
                    // Playing re-reads title and position through refreshControls, which also
                    // restarts the once-a-second progress updates.
                    refreshControls();
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    break;
                case Paused:
                    // Paused shows play and makes the elapsed time blink until a later state calls
                    // stopBlinking.
                    updatePlayPauseButtons(false);
                    startBlinking();
                    break;
                default:
                    break;
                }

                // Every state change redraws all rows, after the controls above are updated.
                adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position extra defaults to 0 when missing; without a seek bar only the time
                // text changes.
                if (seekBar != null)
                {
                    seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else
                {
                    seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                nowPlayingText = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder. While the service is stopped, a
                // new text is shown only when the title currently shows that placeholder;
                // otherwise the title is blanked, matching the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null &&
                         audioService.getState() == AudioService.PlaybackState.Stopped &&
                         statusText != null &&
                         !statusText.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            }
            else if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action) &&
                     "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
            {
                msg = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (msg != null)
                {
                    setTrackTitle(msg);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Applies the manager's broadcasts: a loaded or expanded list replaces the current one, a list
     * that could not be loaded triggers an expansion, and an expansion error ends the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                boolean positionIsAtServicePlaylist;
                Playlist newPlaylist;
                Playlist.RepeatMode repeatMode;
                Playlist.ShuffleMode shuffleMode;

                // Decided before the list is replaced, because afterwards matches would compare
                // against the new list. True when the service has no playlist or holds one
                // matching the old list, so the new list may take its place in the service.
                positionIsAtServicePlaylist = audioService != null &&
                                              (audioService.getPlaylist() == null ||
                                               audioService.getPlaylist().matches(playlist));
                // The new list starts with repeat off but keeps the shuffle mode, which
                // getPlaylistMode reads from the old list because playlist has not been reassigned
                // yet.
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getPlaylistMode();
                newPlaylist = Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    // Order matters: the field is replaced first, syncServicePlaylist carries the
                    // service's current track into it, setupList rebinds the rows and starts a
                    // cache sync, and only then is the list saved back through the manager.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    setupList();
                    // Writes the freshly loaded list back through savePlaylist, which publishes it
                    // through the manager's static setter before starting the SAVE action.
                    savePlaylist();
                    if (positionIsAtServicePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshControls();

                    // refreshControls only switches the buttons, so a service paused on this list
                    // needs the blinking time restarted here.
                    if (audioService != null && isServicePlaylist())
                    {
                        if (audioService.getState() == AudioService.PlaybackState.Paused)
                        {
                            startBlinking();
                        }
                    }
                }
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved list could be loaded, so the list is built again from the track
                // resources; the result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean positionIsAtServicePlaylist;
                Playlist newPlaylist;
                Playlist.RepeatMode repeatMode;
                Playlist.ShuffleMode shuffleMode;

                // Same hand-over test as for a loaded list, taken before the field is replaced.
                positionIsAtServicePlaylist = audioService != null &&
                                              (audioService.getPlaylist() == null ||
                                               audioService.getPlaylist().matches(playlist));
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getPlaylistMode();
                newPlaylist = Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    // Unlike the loaded case, no save is started here, because expandPlaylist
                    // already asks the manager to save after expanding.
                    setupList();
                    if (positionIsAtServicePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs whether or not the manager returned a list, so the refresh animation ends
                // either way.
                stopRefreshAnimation();
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status extra names a PlaylistStatus constant and valueOf throws for any
                // other name; of the statuses, only ERROR_EXPANDING ends the refresh animation.
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");

                if (status != null)
                {
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);

                    switch (ps)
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

    /**
     * Background pass over the playlist that brings each downloaded row's cache flag and state in
     * line with the cache setting, the files on disk and what the audio service is playing. The
     * activity field must be set before execute, as syncCache does. doInBackground returns true
     * when any cache entry was written, and onPostExecute then redraws the rows.
     */
    final class PlaylistCacheTask extends AsyncTask
    {
        Shoutcastradio_1608835730_7b54dc9c7c activity;

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final Object doInBackground(Object[] unused)
        {
            boolean autoDownload;
            boolean result;
            AudioItem current;
            AudioItem audioItem;
            CacheItem cacheItem;
            String url;
            CacheItem.CacheState state;
            boolean keepAudioFiles;
            boolean isPlaying;
            boolean isCurrent;
            int i;
            int count;

            // Stays false unless some cache entry is written, so an unchanged list causes no
            // redraw.
            result = false;

            // The playlist and the audio service are read once into locals; the cache service is
            // read through the activity on each use.
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            // Nothing is done while the cache service is unbound; cacheConnection starts a new
            // sync as soon as it connects.
            if (currentPlaylist != null && activity.audioCacheService != null)
            {
                // Both cache settings are read once per pass and apply to every row of it.
                keepAudioFiles = CachePreferences.isCacheEnabled();
                autoDownload = CachePreferences.isAutoDownloadEnabled();

                if (audioService != null)
                {
                    // isCurrent is true only when the service holds this same list; then current
                    // is the item the service is on.
                    isCurrent = currentPlaylist.matches(audioService.getPlaylist());
                    // AudioItem.empty() stands in when the service plays another playlist, so no
                    // item of this list matches as playing.
                    current = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    count = currentPlaylist.size();

                    // isCancelled is tested before each item, so a cancel from syncCache or onStop
                    // stops an old pass at its next row.
                    for (i = 0; i < count && !isCancelled(); i += 1)
                    {
                        audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null)
                        {
                            url = audioItem.uri;
                            isPlaying = audioItem.isSameAs(current);

                            if (activity.audioCacheService.isDownloaded(url))
                            {
                                cacheItem = activity.audioCacheService.getItem(url);

                                // A pinned entry is unpinned when keeping files is off or its file
                                // is no longer on disk.
                                if (cacheItem.pinned)
                                {
                                    if (!(keepAudioFiles && activity.isCachedFilePresent(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setItemFlag(url, false);
                                        result = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (keepAudioFiles && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }

                                // The state is read from the entry fetched above, after the pin
                                // checks.
                                state = cacheItem.state;
                                // A queued row starts downloading only with auto download on, and
                                // not for a live stream or a non-downloadable item.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive())
                                    {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING ||
                                         state == CacheItem.CacheState.STREAMING)
                                {
                                    if (!isCurrent || !isPlaying)
                                    {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }

                            // The service's current item is marked last, overriding any state set
                            // above: STREAMING or PLAYING while playing, PAUSED while paused, and
                            // left as is in other states. This runs whether or not the item is
                            // downloaded.
                            if (isCurrent && isPlaying)
                            {
                                if (audioService.isPlaying())
                                {
                                    if (audioService.isStreaming())
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
                                    else
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);

                                    result = true;
                                }
                                else if (audioService.isPaused())
                                {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);

                                    result = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without the audio service no row can be marked as playing, so only the pin
                    // and DOWNLOADED reconciliation runs; continue skips rows that need no change,
                    // so result is set only after a write.
                    count = currentPlaylist.size();

                    for (i = 0; i < count && !isCancelled(); i += 1)
                    {
                        audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null)
                        {
                            url = audioItem.uri;

                            if (activity.audioCacheService.isDownloaded(url))
                            {
                                cacheItem = activity.audioCacheService.getItem(url);

                                if (cacheItem.pinned)
                                {
                                    if (keepAudioFiles && activity.isCachedFilePresent(cacheItem.fileName))
                                        continue;

                                    activity.audioCacheService.setItemFlag(url, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;

                                    if (keepAudioFiles && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            }
            else if (currentPlaylist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            RecyclerView.Adapter adapter;

            // The result is the boxed boolean returned by doInBackground; all rows are redrawn
            // when any entry changed.
            if (!isCancelled() && (Boolean) result && activity.recyclerView != null)
            {
                adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Null until audioConnection connects and again after onDestroy, so callers test it before
     * use.
     */
    private AudioService audioService;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            Playlist newPlaylist;
            PlaylistAdapter adapter;

            // The binder carries a reference to the service; the null checks below cover a
            // reference that yields null.
            audioService = (AudioService)((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // The controls are refreshed before any playlist hand-over, so the screen matches the
            // service as soon as it connects.
            refreshControls();
            if (audioService != null && isServicePlaylist())
            {
                if (audioService.getState() == AudioService.PlaybackState.Paused)
                {
                    startBlinking();
                }
            }

            // Playlist hand-over: an empty service takes this list without starting playback,
            // while a service already holding a matching list keeps its own instance and the
            // activity and adapter switch to it, so both show the same current index and state. A
            // service on a different list is left alone.
            if (playlist != null && audioService != null)
            {
                newPlaylist = audioService.getPlaylist();
                if (newPlaylist == null || newPlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else
                {
                    if (playlist.matches(newPlaylist))
                    {
                        playlist = newPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                }

                // An AutoPlayTrack index from the launching intent plays only when the service is
                // stopped, or paused on another list, so a playing service is not interrupted;
                // either way the request is used up.
                if (autoPlayTrack >= 0)
                {
                    boolean isCurrentService = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrentService))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            audioCacheService = (AudioCacheService)((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;

            // The service is pointed at the shared cache file before this screen's own cache file
            // is merged into it and deleted; syncCache then runs against the merged data.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835730_7b54dc9c7c_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // The track info loader is dropped together with the cache service.
            cacheServiceBound = false;
            trackInfoLoader = null;
        }
    };

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        // Each tick flips the time view's visibility; textVisible starts false, so the first tick
        // hides the text.
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(textVisible ? View.VISIBLE : View.INVISIBLE);
                textVisible = !textVisible;
            }
        }
    });
    private boolean textVisible = false;

    private final Handler handler = new Handler();
    /**
     * Posts itself again every 1000 ms while the service is playing, so the chain ends on its own
     * at pause or stop; refreshControls and onStop remove pending runs.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run()
        {
            int position;
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    position = audioService.getPosition();
                    // getPosition returns -1 when there is no position, and the time then reads
                    // 0:00.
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
                        seekBar.postDelayed(progressRunnable, 1000);
                }
                else
                {
                    position = audioService.getPosition();
                    if (position != -1)
                    {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AccessChecker adHelper = new AccessChecker();

    private PlaylistCacheTask cacheTask;

    /**
     * The uri of the last live stream whose info request failed with code -1 or -3; isNewHtml
     * skips a new request for it. It is kept across recreation under the key LastBad7Html.
     */
    private volatile String lastBadHtml;

    /**
     * -1 until onCreate replaces it with ThemeHelper.getThemeId; it is later passed to
     * ThemeHelper.getAppName for the fallback share text.
     */
    int themeColor = -1;

    /**
     * The text last given to setTrackTitle, even when no title view exists; it is saved as
     * StatusText and compared with the no_track string by AudioServiceReceiver.
     */
    private String statusText;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private int controlsColor;

    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private Toast toast = null;
    /**
     * Tint for the controls; applyThemeColor replaces the initial value once a theme color is
     * found.
     */
    private int toolbarColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound is set when audioConnection connects, while bindRequested is set as soon as
     * bindService is called, so onStart does not bind twice while a connection is pending and
     * onStop unbinds in either case.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Gates for the ringtone, notification and alarm menu items and their actions; with these
     * defaults those items are not added.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareTrackEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Index of a track to start once the service and list are ready, or -1 for none; set from the
     * launching intent's AutoPlayTrack extra.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    /**
     * progressWhenReady records a refresh animation asked for before the refresh menu item
     * existed, and onCreateOptionsMenu starts it then; needRefreshAction decides whether the
     * refresh item stays in the menu. Both are saved across recreation.
     */
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * -1 in both fields means no sound request is pending; the two are always set and cleared
     * together.
     */
    private int pendingRequestType = -1;  // Ringtone, notification, alarm.
    private int pendingRequestIndex = -1; // Track index for pending request type.

    private LocalBroadcastManager localBroadcastManager;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Contents of the track info dialog, filled by setShoutcastTrackInfo or the file info callback
     * and shown by onPrepareDialog for dialog 2; all are saved across recreation, the scroll
     * offset being read from the dialog's scroll view.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingTrackItem is the track whose info dialog 3 is fetching, and trackInfoTask the running
     * fetch, cancelled when that dialog is cancelled or the activity is destroyed.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;

    /**
     * True while dialog 2 is up; cleared by its OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    private View trackInfoView;

    /**
     * The list shown in the rows; after onServiceConnected adopts the service's matching list it
     * is the same object the service plays.
     */
    private Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;

    private CacheSession trackInfoLoader;
    private MenuItem refreshMenuItem;

    private boolean configurationChanging;

    /**
     * Display rotation captured near the end of onCreate; -1 until then.
     */
    private int initialRotation = -1;
    private static boolean firstStart = true;

    /**
     * Builds the share line for a track: the title followed by its non-empty artist, album and
     * year in brackets, then the uri for a remote item, all wrapped in the listening_to string.
     * For title Song, artist Band, no album, year 1999 and a remote uri u, the inner text is Song
     * (Band, 1999) u. With no title only the uri is used; with neither, or a null item, the result
     * is empty and callers fall back to the app name.
     */
    private String getShareText(AudioItem item)
    {
        String title;
        String  sTitle;
        String  sArtist;
        String  sAlbum;
        String  sYear;
        String  url;
        String  result;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;

        result = "";
        if (item != null)
        {
            sTitle  = item.title;
            url     = item.uri;

            if (sTitle != null && sTitle.length() > 0)
            {
                sArtist = item.artist;
                sAlbum  = item.album;
                sYear   = item.year;

                hasArtist = sArtist != null && sArtist.length() > 0;
                hasAlbum = sAlbum != null && sAlbum.length() > 0;
                hasYear = sYear != null && sYear.length() > 0;

                title = sTitle;

                if (hasArtist || hasAlbum || hasYear)
                {
                    title += " (";

                    if (hasArtist)
                    {
                        title += sArtist;
                        if (hasAlbum)
                        {
                            title += ", ";
                            title += sAlbum;
                        }
                        if (hasYear)
                        {
                            title += ", ";
                            title += sYear;
                        }
                    }
                    else if (hasAlbum)
                    {
                        title += sAlbum;
                        if (hasYear)
                        {
                            title += ", ";
                            title += sYear;
                        }
                    }
                    else if (hasYear)
                    {
                        title += sYear;
                    }
                    title += ")";
                }

                if (item.isRemote())
                {
                    if (title.length() > 0)
                        title += " ";
                    title += url;
                }
                result = title;
            }
            else
            {
                if (url != null && url.length() > 0)
                    result = item.uri;
            }
        }

        // getString formats result into the listening_to resource; an empty result skips
        // formatting and returns the empty string.
        return (result.length() > 0) ? getString(R.string.listening_to, result) : "";
    }

    /**
     * Starts the manager's LOAD action for the saved JSON list, passing maxAge in milliseconds;
     * PlaylistManagerReceiver handles the LOADED or NOT_LOADED reply.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835730_7b54dc9c7c_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Syncs the controls with the service, but only while the service plays this list; otherwise
     * the controls keep what they show.
     */
    private void refreshControls()
    {
        int p;
        if (audioService != null)
        {
            if (isServicePlaylist())
            {
                if (audioService.hasTrack())
                {
                    // The title is fetched from the service only while the title view field is
                    // empty, the state playTrack and onStop leave by clearing it; setTrackTitle
                    // then looks the view up again.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    p = audioService.getPosition();
                    setTimeText(p != -1 ? TimeFormatter.format(p) : "0:00");

                    if (audioService.isPlaying())
                    {
                        if (currentTimeView != null)
                        {
                            // Removing first keeps a single update chain when this runs while a
                            // run is already posted.
                            currentTimeView.removeCallbacks(progressRunnable);
                            currentTimeView.postDelayed(progressRunnable, 1000);
                        }
                    }
                }
                else
                {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Shows pause in place of play only when playing and the service is on this list; a button not
     * found yet is looked up again on each call.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean showing = isPlaying && isServicePlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (showing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (showing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for a non-empty file name whose path under the cache service exists on disk; false
     * while the cache service is unbound.
     */
    private boolean isCachedFilePresent(String fileName)
    {
        return audioCacheService != null &&
               fileName != null &&
               fileName.length() > 0 &&
               (new File(audioCacheService.getFilePath(fileName))).exists();
    }

    /**
     * Hands newPlaylist to the service, first moving its current index to the track the service is
     * on when the service holds a different but matching list, and copying the service's playback
     * state. A service holding a list that does not match keeps it, because the method returns
     * before the hand-over.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        Playlist currentInService;
        int currentPosition;

        if (audioService != null && newPlaylist != null)
        {
            currentInService = audioService.getPlaylist();
            if (currentInService != null)
            {
                Playlist.prepare();
                // A service list equal to playlist keeps its index, and only the playback state
                // below is copied.
                if (!currentInService.isEqualTo(playlist))
                {
                    if (!currentInService.matches(newPlaylist))
                        return;

                    // The service list's index is trusted only when it points at the item the
                    // service is playing; otherwise that item is looked up in the new list, first
                    // with indexOf and then by uri. Example: index 4 of the service's list holds
                    // item A while the service plays B, and B sits at 7 in the new list, so the
                    // new list's index becomes 7.
                    currentPosition = currentInService.getCurrentIndex();
                    if (currentPosition == -1 ||
                        !AudioItem.areSame(currentInService.getItem(currentPosition), audioService.getCurrentItem()))
                    {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null)
                        {
                            currentPosition = newPlaylist.indexOf(currentTrack);

                            if (currentPosition == -1)
                                currentPosition = newPlaylist.indexOfUri(currentTrack.uri);
                        }
                        else
                        {
                            currentPosition = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(currentPosition))
                        newPlaylist.setCurrentIndex(currentPosition);
                }

                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service had no playlist at all.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The time view is made visible again because the blink may have stopped while it was hidden.
     */
    private void stopBlinking()
    {
        if (blinkHelper != null && currentTimeView != null)
        {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking()
    {
        if (blinkHelper != null)
        {
            blinkHelper.start();
        }
    }

    /**
     * Unlike the Preparing branch of the receiver, this looks the seek bar up when the field is
     * empty.
     */
    private void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * A backgroundColor of -1 keeps the control bar's own background; themeColor goes on to
     * applyThemeColor, where -1 also means take the theme's color.
     */
    @Override
    protected final void applyColors(int backgroundColor, int themeColor)
    {
        LinearLayout layout;

        if (backgroundColor != -1)
        {
            controlsColor = backgroundColor;
            layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
            {
                layout.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColor(themeColor);
    }

    /**
     * Tints play, pause and stop and colors the title and time text. A themeColor of -1 takes the
     * primary color of the toolbar theme attribute, and when that attribute is absent (id 0)
     * toolbarColor keeps its previous value. SRC_IN paints each icon's shape in the tint.
     */
    private void applyThemeColor(int themeColor)
    {
        int id;
        ImageView play;
        ImageView pause;
        ImageView stop;
        TextView time;
        TextView title;

        if (themeColor == -1)
        {
            id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (id != 0)
            {
                themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, id));
                toolbarColor = themeColor;
            }
        }
        else
        {
            toolbarColor = themeColor;
        }
        accentColor = toolbarColor;
        id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (id != 0)
        {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, id), toolbarColor);
        }
        play = (ImageView) findViewById(R.id.play);
        if (play != null)
        {
            play.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
        {
            pause.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        title = (TextView) findViewById(R.id.track_title);
        if (title != null)
        {
            title.setTextColor(toolbarColor);
        }
        time = (TextView) findViewById(R.id.time_current);
        if (time != null)
        {
            time.setTextColor(toolbarColor);
        }
        stop = (ImageView) findViewById(R.id.stop);
        if (stop != null)
        {
            stop.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Makes index current in this list, hands the list to the service and starts the row's item
     * through a play intent. Nothing reaches the service when the adapter has no item at index or
     * the service is not connected.
     */
    private void playTrack(int index)
    {
        PlaylistAdapter adapter;
        AudioItem item;
        Intent intent;

        if (playlist != null)
        {
            // The local index moves even when playback cannot start below.
            playlist.setCurrentIndex(index);
        }

        adapter = (PlaylistAdapter)recyclerView.getAdapter();
        item = null;
        if (adapter != null)
        {
            item = adapter.getItem(index);
        }

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // The play action and class come from the connected service, and TRACK_INDEX tells it
            // which row to play.
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);

            startService(intent);

            // Clearing the view field makes the next refreshControls fetch the title from the
            // service.
            trackTitleView = null;
            // After a disconnect the same play intent is used to bind again; with a live
            // connection the controls are just refreshed.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                refreshControls();
            }
        }
    }

    private void syncCache()
    {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheTask != null)
            cacheTask.cancel(true);
        // An AsyncTask instance runs only once, so each sync gets a new task; the previous one was
        // cancelled first and stops at its next isCancelled check.
        cacheTask = new PlaylistCacheTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    /**
     * The expander is published through the manager's static setCurrentPlaylist before the service
     * starts, since the service is handed only resource ids and a file name.
     */
    private void expandPlaylist()
    {
        // Uses the application context; the service reads the four track arrays through the
        // resource ids below and saves the expanded list to the JSON file. PLAYLIST_EXPANDED, or
        // an ERROR with ERROR_EXPANDING, ends the animation started at the end.
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

        // Same name and modes as the list onCreate builds directly, with repeat off and the
        // current shuffle mode.
        builder.name = "Shoutcastradio_1608835730_7b54dc9c7c/radio_playlist_86";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835730_7b54dc9c7c_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Preferences under one fixed name, written by setPlaylistMode and setRepeatMode.
     */
    private SharedPreferences getAudioPreferences()
    {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Takes the shuffle mode from this list, else from the service, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode pm;

        pm = null;
        if (pm == null)
        {
            if (playlist != null)
            {
                pm = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                pm = audioService.getShuffleMode();
            }
            else
            {
                pm = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return pm;
    }

    /**
     * The list is published through the manager's static setter before the SAVE action starts,
     * because the intent carries only the file name.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835730_7b54dc9c7c_playlist.json");

        Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds playlist to the rows, creating the adapter once and later only swapping its list, then
     * restores the scroll position, starts a cache sync and handles a pending autoplay. Autoplay
     * follows the rule of onServiceConnected: it starts only when the service is stopped, or
     * paused on another list. Without a service the autoplay request is kept for
     * onServiceConnected.
     */
    private void setupList()
    {
        boolean isCurrentService;

        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
        {
            // The adapter gets this activity as its click and menu listener, the list and the row
            // layout; later calls only give it a new list.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835730_7b54dc9c7c));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        syncCache();
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                isCurrentService = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentService))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (!autoPlayPending)
            {
                // Nothing pending: return before autoPlayPending is touched.
                return;
            }
            else
            {
                isCurrentService = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentService))
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when none was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences preferences;
        int position;

        preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            position = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible (-1), plus the list's
     * playback state and current index, in this activity's own preferences; commit writes
     * synchronously.
     */
    private void saveListPosition()
    {
        SharedPreferences preferences;
        int position;

        if (layoutManager != null)
        {
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1)
                position = 0;

            preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);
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

    /**
     * True when the service holds a list that this list matches; the controls act on the service's
     * list only in that case.
     */
    private boolean isServicePlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Routes the control bar: play, pause and stop go to the service as intents, previous and next
     * go to the service only when it plays this list and otherwise move this list's cursor, and
     * the two indicators cycle shuffle and repeat.
     */
    @Override
    public void onClick(View button)
    {
        int id;
        Intent intent;

        // Returns at once for a null view.
        do
        {
            if (button != null)
                break;

            return;
        } while (true);

        id = button.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // Play hands this list to the service first, then plays its current index, or
                // index 0 when there is no list.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

                startService(intent);
                eventName();
                getString(R.string.Shoutcastradio_1608835730_7b54dc9c7c_activity_title);
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev)
        {
            // With the service on another list, previous only moves this list's own cursor and
            // redraws, without playing anything; next below works the same way.
            if (isServicePlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else
            {
                if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.next)
        {
            if (isServicePlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else
            {
                if (playlist != null)
                {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle)
        {
            // Shuffle toggles: SEQUENTIAL turns it on, any other mode switches back to SEQUENTIAL,
            // each with a toast.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat)
        {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no list it starts
            // from OFF.
            Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode)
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

    /**
     * Builds the controls and list, restores dialog and title state from savedInstanceState, then
     * gets the playlist: through the manager when the tracks need expanding, or straight from the
     * track resources otherwise. When the manager is already loading or expanding, the list
     * arrives later through PlaylistManagerReceiver, registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean cacheTaskScheduled;

        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608835730_7b54dc9c7c_activity_title);
        // The ViewStub is swapped for the radio_controls layout; if inflation returns nothing the
        // stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated root's own id instead of replacing it with the
            // stub's.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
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

        // The layout must contain R.id.recycler, since this call and later ones use recyclerView
        // directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1)
        {
            themeColor = ThemeHelper.getThemeId(this);
        }

        // Set when a track info fetch was in progress, which forces a load with max age 0 below.
        cacheTaskScheduled = false;
        // Keys must match those written in onSaveInstanceState, including LastBad7Html.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                cacheTaskScheduled = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                // Restores the last title text before any service broadcast arrives.
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, so recreating the activity does not
        // start the track again.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // While the manager is idle the list is fetched now. An expandable list is loaded from its
        // saved file, with max age 0 when a track info dialog was showing or pending, and
        // otherwise one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
        if (!Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_types, R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || cacheTaskScheduled ? 0 : 24 * 60 * 60 * 1000L);
            }
            else
            {
                // A list that needs no expanding is built straight from the four track arrays and
                // bound at once, with no manager round trip.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Shoutcastradio_1608835730_7b54dc9c7c/radio_playlist_86";
                Playlist.PlaylistExpander tracks = builder.addTracks(this,
                        R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_files,
                        R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_titles,
                        R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_descriptions,
                        R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_types);
                tracks.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracks.shuffleMode = getPlaylistMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.ownerClassName = getClass().getName();

                playlist = tracks.build();
                setupList();
            }
        }
        else
        {
            // The manager is busy: expandability is computed only on a fresh start, as a recreated
            // activity restored it from the saved state.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_types, R.array.Shoutcastradio_1608835730_7b54dc9c7c_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows the refresh animation while an expansion started earlier is still running.
            if (Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            initialRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take the toolbar theme's primary color.
        applyThemeColor(-1);
    }

    /**
     * Dialog 2 shows a track's info and dialog 3 is the indeterminate progress shown while that
     * info is fetched; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result;
        switch (id)
        {
        case 2:
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            result = new android.support.v7.app.AlertDialog.Builder(this)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface d, int i) {
                    // Clearing the flag on OK or cancel means later preparation and state saving
                    // no longer treat the dialog as open.
                    showingTrackInfo = false;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            })
            .create();
            break;
        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            result = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog stops the fetch and removes the dialog, so
                    // the next showDialog(3) builds a fresh one.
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
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    /**
     * For dialog 2, fills each info section and hides a section's heading, line and text when its
     * value is empty. For dialog 3, starts the fetch for pendingTrackItem: live items get stream
     * status info, other items read their file tags from assets or from the remote uri, and each
     * result comes back through a callback that posts to handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        TextView tv;

        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null)
                {
                    // An empty title shows the track_has_no_title text instead.
                    tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted, so the restored trackInfoScrollY is applied after the
                            // dialog's content has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                final public void run()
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
            // A null pending item just removes the progress dialog, posted so it runs after this
            // preparation returns.
            final AudioItem item = pendingTrackItem;
            if (item != null)
            {
                if (item.type.isLive())
                {
                    // A stream that failed before with code -1 or -3 is not asked again; the
                    // dialog then opens with the track's title and description only.
                    if (isNewHtml(item.uri))
                    {
                        pendingTrackItem = item;

                        StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(ShoutcastInfo info)
                            {
                                showTrackInfo(item, info);
                            }

                            @Override
                            public void onError(String uri, int code)
                            {
                                // The task follows an error with onResult(ShoutcastInfo.empty()). An
                                // unreachable server (-1) or a bad status page (-3) is not asked again.
                                if (code == -3 || code == -1)
                                    lastBadHtml = uri;
                            }
                        };
                        // The task is kept in trackInfoTask so cancelling the progress dialog or
                        // destroying the activity can stop it.
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                    else
                    {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else
                {
                    pendingTrackItem = item;

                    TrackInfoCallback listener = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(TrackInfo info)
                        {
                            // A null info (the file could not be read) leaves the item's own title
                            // and description.
                            final String title = (info != null) ? info.title : null;
                            final String artist = (info != null) ? info.artist : null;
                            final String album = (info != null) ? info.album : null;
                            final String year = (info != null) ? info.year : null;
                            // The fetch state is cleared at once; the dialog work is posted to
                            // handler, which was created with the activity on the main thread.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                            {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        removeDialog(3);

                                        // An empty file title falls back to the item's title; the
                                        // description comes from the item and the stream status
                                        // line is cleared.
                                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                };
                                handler.post(runnable);
                            }
                        }
                    };

                    if (item.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try
                        {
                            String path = item.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            // Asset uris are relative to the playlist's folder when it has one:
                            // folder audio and uri a.mp3 open audio/a.mp3.
                            if (folder != null && !"".equals(folder))
                                path = folder + '/' + path;
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            // The item's own title and description are shown, as for a null info.
                            listener.onTrackInfo(null);
                        }
                    }
                    else
                    {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                }
            }
            else
            {
                if (handler != null)
                {
                    Runnable runnable = new Runnable() {
                        @Override
                        final public void run()
                        {
                            removeDialog(3);
                        }
                    };
                    handler.post(runnable);
                }
            }
        }
    }

    /**
     * Clears the pending fetch at once, then posts the switch from the progress dialog to the info
     * dialog so it runs on the main thread.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo si)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null)
        {
            Runnable runnable = new Runnable() {
                @Override
                final public void run()
                {
                    removeDialog(3);
                    setShoutcastTrackInfo(item, si);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            };
            handler.post(runnable);
        }
    }

    /**
     * With real stream info, the title becomes the track title, a blank line and the current song,
     * and the status text lists online state, current and unique listeners, peak, maximum and
     * bitrate, one per line; a status of 0 reads as offline. Without it, null or the shared empty
     * info value, only the title shows. Artist, album and year are cleared so a previous file's
     * tags do not remain.
     */
    private void setShoutcastTrackInfo(AudioItem item, ShoutcastInfo si)
    {
        String line;
        if (si != null && si != ShoutcastInfo.empty())
        {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = si.getSongTitle().length() > 0 ? item.title + separator + separator + si.getSongTitle() : item.title;

            line = new StringBuilder()
                    .append(getString(si.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, si.currentListeners, si.uniqueListeners)).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, si.peakListeners)).append(separator)
                    .append(getString(R.string.metadata_max_listeners, si.maxListeners)).append(separator)
                    .append(getString(R.string.metadata_bitrate, si.bitrate))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.title;
            line = "";
        }
        trackInfoShoutcast = line;

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True when text is non-null and differs from lastBadHtml; with no failure recorded, any
     * non-null uri counts as new.
     */
    private boolean isNewHtml(String text)
    {
        return text != null && !text.equals(lastBadHtml);
    }

    /**
     * OK and Cancel share one listener that tells them apart by its which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Reuses one Toast, so rapid messages such as shuffle toggles replace each other instead of
     * queuing; null or empty messages show nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the radio menu, keeps share as an always-visible action or removes it, and keeps
     * refresh only when needRefreshAction is set; a refresh animation deferred by
     * startRefreshAnimation starts here now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Context items carry the row position as their item id and the action as their group id. An
     * id of -1 and any unknown group go to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index;
        boolean dataChanged;
        Intent intent;
        AudioItem audioItem;

        index = item.getItemId();
        if (index == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
        // Track info: the item becomes pendingTrackItem and dialog 3 starts the fetch from
        // onPrepareDialog.
        case 6:
            if (playlist != null)
            {
                audioItem = playlist.getItem(index);
                if (audioItem != null)
                {
                    pendingTrackItem = audioItem;
                    showDialog(3);
                }
            }
            break;
        // Ringtone, notification and alarm share one path: with write-settings access they go
        // straight to the storage permission check, otherwise that access is asked for first,
        // remembering type and row.
        case 1:
            if (ringtoneAllowed)
            {
                if (canWriteSettings())
                    requestStorageAndSetSound(1, index);
                else
                    requestWriteSettings(1, index);
            }
            break;
        case 2:
            if (notificationAllowed)
            {
                if (canWriteSettings())
                    requestStorageAndSetSound(2, index);
                else
                    requestWriteSettings(2, index);
            }
            break;
        case 3:
            if (alarmAllowed)
            {
                if (canWriteSettings())
                    requestStorageAndSetSound(3, index);
                else
                    requestWriteSettings(3, index);
            }
            break;
        // Sharing a row falls back to the app name when the track gives no text; a missing list or
        // item shows a toast and starts nothing.
        case 4:
            if (shareTrackEnabled)
            {
                String text;
                intent = null;
                if (playlist != null)
                {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        text = getShareText(audioItem);
                        if (text.length() == 0)
                        {
                            text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null)
                    this.startActivity(intent);
            }
            break;
        // Download then play: builds a play intent for this row and list, wrapped in a
        // PendingIntent that goes to the cache service with the download. Each PendingIntent gets
        // its own request code from RequestCodes.next(), so intents for different rows do not
        // collapse into one. A second PendingIntent carries the manager's load intent for the
        // saved JSON list. Without a bound cache service the same request goes out as a DOWNLOAD
        // intent.
        case 11:
            if (playlist != null)
            {
                audioItem = playlist.getItem(index);
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
                {
                    int requestCode = RequestCodes.next();
                    Playlist list = playlist;
                    String title = audioItem.title;
                    Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    if (list != null)
                    {
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", list.id);
                    }
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty())
                    {
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                    }
                    Intent loadIntent = Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.loadIntent(this, "Shoutcastradio_1608835730_7b54dc9c7c_playlist.json");
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (autoPlayIntent != null)
                    {
                        AudioCacheService cacheManager = audioCacheService;
                        if (cacheManager != null)
                        {
                            cacheManager.enqueueDownload(audioItem.uri, false, true, autoPlayIntent);
                        }
                        else
                        {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(intent);
                        }
                        eventName();
                        getString(R.string.Shoutcastradio_1608835730_7b54dc9c7c_activity_title);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        // Plain download with no autoplay, through the bound service when present or a DOWNLOAD
        // intent otherwise; live and non-downloadable items are ignored.
        case 12:
            if (playlist != null)
            {
                audioItem = playlist.getItem(index);
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
                {
                    AudioCacheService cacheManager = audioCacheService;
                    if (cacheManager == null)
                    {
                        intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                    else
                    {
                        cacheManager.download(audioItem.uri);
                    }
                }
            }
            break;
        // Cancelling a download goes only through a bound cache service; while unbound nothing
        // happens.
        case 13:
            if (playlist != null)
            {
                AudioCacheService cacheManager = audioCacheService;
                if (cacheManager != null)
                {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        cacheManager.cancelDownload(audioItem.uri);
                    }
                }
            }
            break;
        // Deletes the cached file, through the bound service or a DELETE intent.
        case 19:
            if (playlist != null)
            {
                audioItem = playlist.getItem(index);
                if (audioItem != null)
                {
                    AudioCacheService cacheManager = audioCacheService;
                    if (cacheManager == null)
                    {
                        intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                    }
                    else
                    {
                        cacheManager.deleteCachedFile(audioItem.uri);
                    }
                }
            }
            break;
        // Both groups play the row.
        case 14:
        case 15:
            playTrack(index);
            eventName();
            getString(R.string.Shoutcastradio_1608835730_7b54dc9c7c_activity_title);
            break;
        // Pause, and stop below, act only when the row is the current track of the list the
        // service is playing.
        case 16:
            if (audioService != null && playlist != null)
            {
                if (playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(index))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            break;
        case 17:
            if (audioService != null && playlist != null)
            {
                if (playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(index))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            break;
        // Reset progress: for the service's current track the player position is reset too, and
        // the stored cache progress is zeroed whenever the cache service is bound. Rows are
        // redrawn only if something changed.
        case 18:
            if (audioService != null && playlist != null)
            {
                dataChanged = false;
                if (playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(index))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.resetPosition();
                    if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                    }
                    dataChanged = true;
                }
                else
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        dataChanged = true;
                    }
                }

                if (dataChanged)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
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
     * Cancels a running info fetch and drops the service reference before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu; items not marked handled go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        Intent intent;
        String text;

        handled = false;
        switch (item.getItemId())
        {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding, so restoreListPosition, run from
            // setupList when the expanded list arrives, returns to it.
            saveListPosition();
            expandPlaylist();
            eventName();
            getString(R.string.Shoutcastradio_1608835730_7b54dc9c7c_activity_title);
            handled = true;
            break;
        // Share builds its text from the service's now-playing text, unless that is the no_track
        // placeholder, plus the uri of a remote current item; without a service track it uses this
        // list's current item, and with neither, the app name.
        case R.id.share:
            text = "";
            if (audioService != null && audioService.hasTrack())
            {
                String nowPlaying = audioService.getNowPlayingText();
                if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track)))
                {
                    text = getString(R.string.listening_to, nowPlaying);
                }

                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.isRemote())
                {
                    if (text.length() > 0)
                        text += " ";

                    text += currentItem.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                text = getShareText(playlist.getCurrentItem());
            }

            if (text.length() == 0)
            {
                text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeColor));
            }

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        default:
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Returns radio_event.
     */
    private static String eventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Looks the time view up lazily; calls are ignored while the view cannot be found.
     */
    private void setTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * statusText is updated even when no title view exists, so the text still reaches
     * onSaveInstanceState.
     */
    private void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Sets the shuffle mode on this list and on the service's list, which may be the same object,
     * stores it as PLAYLIST_MODE and shows the optional toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode playlistMode, String toastMessage)
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (playlist != null)
            playlist.shuffleMode = playlistMode;
        Playlist servicePlaylist;
        servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = playlistMode;

        prefs = getAudioPreferences();
        if (prefs != null)
        {
            editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Repeat mode goes to the service through its setter and to this list directly, then is stored
     * as REPEAT_MODE; a null or empty toast message shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;

        prefs = getAudioPreferences();
        if (prefs != null)
        {
            editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Saves the pending info fetch, dialog state and title under the keys read back in onCreate.
     * The dialog's scroll offset is written only while it is showing; otherwise onCreate reads the
     * default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null)
            {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835730_7b54dc9c7c_activity_title);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Saves the list position each time the screen leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        configurationChanging = false;
    }

    /**
     * On return from the stopped state an expandable list is refreshed: an EXPANDED status expands
     * again and a SAVED status reloads the saved list with a one-day limit, while other statuses
     * change nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdManager.refresh();

            PlaylistStatus ps = Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.getStatus(this);

            if (ps == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (ps == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Called while the activity is recreated for a configuration change, so configurationChanging
     * marks that case.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configurationChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Binds both services and registers the three local receivers, each step undone in onStop;
     * refreshControls at the end shows the service state when audioService is already set.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested blocks a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheServiceBound)
        {
            // The flag takes bindService's result, so a failed bind is tried again at the next
            // start.
            cacheServiceBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835730_7b54dc9c7c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshControls();
    }

    /**
     * Saves an expandable list unless the manager is saving or expanding it, stops the cache pass
     * and the timed UI updates, unbinds both services, unregisters the receivers and drops cached
     * views.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (playlistExpandable)
        {
            // Skipped while the manager is saving or expanding, so a second save is not started
            // alongside.
            if (!Shoutcastradio_1608835730_7b54dc9c7c_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (cacheTask != null)
        {
            // The running pass is asked to stop at its next row, and the field is dropped.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        stopBlinking();
        if (currentTimeView != null)
            currentTimeView.removeCallbacks(progressRunnable);

        // A requested bind is unbound even if its connection never arrived.
        if (serviceBound || bindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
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

        // These views are looked up again by setTrackTitle and resetProgress after a restart.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Writing system settings needs no runtime grant below API 23 (M).
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * If the refresh item does not exist yet, the request is deferred through progressWhenReady to
     * onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Group ids here select the action in onContextItemSelected and the item id carries the
     * position; the ringtone item also needs telephony.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        AudioItem audioItem;

        if (playlist != null)
        {
            if (playlist.isValidIndex(position))
            {
                audioItem = playlist.getItem(position);
                if (audioItem != null)
                {
                    menu.setHeaderTitle(audioItem.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed && hasTelephony())
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                if (notificationAllowed)
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmAllowed)
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareTrackEnabled)
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Negative positions are ignored.
     */
    @Override
    public void onTrackClick(int position)
    {
        if (position >= 0)
        {
            playTrack(position);
            eventName();
            getString(R.string.Shoutcastradio_1608835730_7b54dc9c7c_activity_title);
        }
    }

    @Override
    protected final boolean checkAccess()
    {
        return adHelper.isAllowed(this, "none");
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
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request 50 is the write-settings screen opened by requestWriteSettings; if access is now
     * granted the pending sound request continues, otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingRequestType != -1 && pendingRequestIndex != -1)
                    requestStorageAndSetSound(pendingRequestType, pendingRequestIndex);
            }
            else
            {
                pendingRequestType = -1;
                pendingRequestIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Remembers the request, then asks the user to grant write-settings access; OK opens the
     * system screen for this package with request 50, and any other outcome clears the pending
     * request.
     */
    private void requestWriteSettings(int type, int index)
    {
        pendingRequestType = type;
        pendingRequestIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                          new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  switch (which)
                                  {
                                  case DialogInterface.BUTTON_POSITIVE:
                                      Intent request = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                      request.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                      startActivityForResult(request, 50);
                                      break;
                                  case DialogInterface.BUTTON_NEGATIVE:
                                      pendingRequestType = -1;
                                      pendingRequestIndex = -1;
                                      break;
                                  default:
                                      pendingRequestType = -1;
                                      pendingRequestIndex = -1;
                                      break;
                                  }
                              }
                          },
                          new DialogInterface.OnCancelListener() {
                              @Override
                              public void onCancel(DialogInterface dialog)
                              {
                                  pendingRequestType = -1;
                                  pendingRequestIndex = -1;
                              }
                          });
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE before setting a sound. When it is missing the permission is
     * requested, after an explanation if the system advises one, with the sound type 1, 2 or 3 as
     * request code so onRequestPermissionsResult knows which sound to set. When it is granted,
     * type 1, 2 or 3 maps to the ringtone, notification or alarm type and the pending request is
     * cleared.
     */
    private void requestStorageAndSetSound(int soundType, int position)
    {
        pendingRequestType = soundType;
        pendingRequestIndex = position;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          switch (which)
                                          {
                                          case DialogInterface.BUTTON_POSITIVE:
                                              ActivityCompat.requestPermissions(Shoutcastradio_1608835730_7b54dc9c7c.this,
                                                                                new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                                pendingRequestType);
                                              break;
                                          case DialogInterface.BUTTON_NEGATIVE:
                                              pendingRequestType = -1;
                                              pendingRequestIndex = -1;
                                              break;
                                          default:
                                              pendingRequestType = -1;
                                              pendingRequestIndex = -1;
                                              break;
                                          }
                                      }
                                  },
                                  new DialogInterface.OnCancelListener() {
                                      @Override
                                      public void onCancel(DialogInterface dialog)
                                      {
                                          pendingRequestType = -1;
                                          pendingRequestIndex = -1;
                                      }
                                  });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                                                  new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                  pendingRequestType);
            }
        }
        else
        {
            switch (pendingRequestType)
            {
            case 1:
                setAsSound(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
            }
            pendingRequestType = -1;
            pendingRequestIndex = -1;
        }
    }

    /**
     * Request codes 1 to 3 are the sound types passed by requestStorageAndSetSound; an empty
     * grantResults, as after an interrupted request, sets nothing. The pending request is cleared
     * for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsSound(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsSound(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsSound(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        pendingRequestType = -1;
        pendingRequestIndex = -1;
    }

    /**
     * MEDIA_MOUNTED means external storage is present and writable.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Names the sound type for error toasts; any type other than the three RingtoneManager
     * constants throws.
     */
    private String getSoundTypeName(int type)
    {
        String result;
        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Checks, in order, mounted external storage, a list, a valid row, a non-live track and, for
     * ringtones, telephony, each failure showing its own toast; then SetRingtoneService gets the
     * item, the list's folder and the type.
     */
    private void setAsSound(int trackPosition, int soundType)
    {
        AudioItem item;
        Intent intent;

        if (!isExternalStorageMounted())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        item = null;
        if (playlist.isValidIndex(trackPosition))
        {
            item = playlist.getItem(trackPosition);
        }

        if (item == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLive())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        // A ringtone can only be set on devices with telephony.
        if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }
}
