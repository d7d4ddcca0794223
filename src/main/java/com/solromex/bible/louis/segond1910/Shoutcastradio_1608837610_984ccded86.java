/*
 * Runs a radio-style playlist screen: it gets a playlist from the playlist manager service or
 * builds one from resource arrays, shows it in a RecyclerView, and drives a bound audio service
 * with play, pause and stop intents. Local broadcasts from the audio service and the playlist
 * manager update the title, elapsed time, buttons and rows. A background task reconciles each
 * row's cache state with a bound cache service and the player. Both services are bound and the
 * receivers registered in onStart, and all of them are released in onStop. Auto-play requests wait
 * until both a playlist and the service are present.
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
 * Handles the play, pause and stop buttons through onClick. It also receives the playlist
 * adapter's row callbacks: a tap calls onTrackClick, and a long press calls
 * onCreateTrackContextMenu, whose choices return through onContextItemSelected.
 */
public class Shoutcastradio_1608837610_984ccded86 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean enabledFlag = true;
    /**
     * Shared by all instances; checkAccess passes it this activity and the string "none".
     */
    private static AndromoActivity.AccessChecker themeHelper = new AndromoActivity.AccessChecker();

    /**
     * Walks the playlist off the main thread and returns a Boolean telling whether any cache
     * item's pin flag or state was changed. onPostExecute redraws the list only in that case.
     * syncCache creates a new instance for each run.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute(), because doInBackground dereferences it without a null
         * check.
         */
        Shoutcastradio_1608837610_984ccded86 activity;
        @Override
        protected final Object doInBackground(Object[] params){
            // The playlist and cache service references are copied into locals once, so the whole
            // walk uses the same objects even if the activity replaces its fields meanwhile.
            Playlist playlist = activity.playlist;
            AudioCacheService acsService = activity.cacheService;
            boolean bolNeedUpdate = false;
            // With no playlist or no bound cache service, nothing is checked and false is
            // returned, so the list is not redrawn.
            if((playlist != null) && (acsService != null)){
                // Both preferences are read once per run. With caching turned off, every pinned or
                // downloaded item fails the file check below and is unpinned or reset to NONE.
                boolean bolKeepCache = CachePreferences.isCacheEnabled();
                boolean bolAutoDownload = CachePreferences.isAutoDownloadEnabled();
                AudioService audioService = activity.audioService;
                int intCount;
                if(audioService != null){
                    // bolPlaying is true only when the service's playlist matches this one.
                    // Otherwise current is AudioItem.empty(), so no row is treated as the playing
                    // track.
                    boolean bolPlaying = playlist.matches(audioService.getPlaylist());
                    AudioItem current = bolPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    intCount = playlist.size();
                    for(int n = 0; n < intCount; n++){
                        // Checked per track, so the walk ends early when syncCache starts a newer
                        // run or onStop cancels this one. AsyncTask then calls onCancelled, which
                        // is empty here, instead of onPostExecute, and the partial result is
                        // dropped.
                        if(isCancelled()){
                            break;
                        }
                        AudioItem track = playlist.getItem(n);
                        if(track != null){
                            String url = track.uri;
                            boolean bolIsCurrentTrack = track.isSameAs(current);
                            if(acsService.isDownloaded(url)){
                                CacheItem item = acsService.getItem(url);
                                // A pinned item stays pinned only while caching is on and its file
                                // name is non-empty and names an existing file under the service's
                                // path. For example, a pinned item with an empty fileName is
                                // unpinned and the row is flagged for redraw.
                                if(item.pinned){
                                    boolean valid = bolKeepCache && (item.fileName != null)
                                            && (item.fileName.length() > 0)
                                            && (new File(acsService.getFilePath(item.fileName)).exists());
                                    if(!valid){
                                        acsService.setItemFlag(url, false);
                                        bolNeedUpdate = true;
                                    }
                                } else if(item.state == CacheItem.CacheState.DOWNLOADED){
                                    if(bolKeepCache && (item.fileName != null)
                                            && (item.fileName.length() > 0)
                                            && (new File(acsService.getFilePath(item.fileName)).exists())){
                                        acsService.setItemFlag(url, true);
                                    } else {
                                        acsService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    bolNeedUpdate = true;
                                }
                                // This reads the state of the item object fetched before the
                                // setItemFlag and setItemStatus calls above, so a change made
                                // earlier in this pass is not seen here.
                                CacheItem.CacheState state = item.state;
                                // A queued item starts downloading only when auto-download is on
                                // and the track is downloadable and not live.
                                if(bolAutoDownload && (state == CacheItem.CacheState.QUEUED)){
                                    if((track.isDownloadable()) && !(track.type.isLive())){
                                        acsService.download(track.uri);
                                    }
                                } else if((state == CacheItem.CacheState.PLAYING)
                                        || (state == CacheItem.CacheState.STREAMING)){
                                    if(!bolPlaying || !bolIsCurrentTrack){
                                        acsService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                        bolNeedUpdate = true;
                                    }
                                }
                            }
                            // The service's current track gets its live state whether or not it
                            // was downloaded: STREAMING or PLAYING while playing, PAUSED while
                            // paused. When the service is neither playing nor paused, continue
                            // leaves the state as it was and flags no redraw for this row.
                            if(bolPlaying && bolIsCurrentTrack){
                                CacheItem.CacheState state;
                                if(audioService.isPlaying()){
                                    if(audioService.isStreaming()){
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if(audioService.isPaused()){
                                    state = CacheItem.CacheState.PAUSED;
                                } else continue;
                                acsService.setItemStatus(url, state);
                                bolNeedUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the pin and downloaded checks run. No
                    // playing state is changed and no download is started.
                    intCount = playlist.size();
                    for(int n = 0; n < intCount; n++){
                        if(isCancelled()){
                            break;
                        }
                        AudioItem track = playlist.getItem(n);
                        if(track != null){
                            String url = track.uri;
                            if(acsService.isDownloaded(url)){
                                CacheItem item = acsService.getItem(url);
                                if(item.pinned){
                                    boolean valid = bolKeepCache && (item.fileName != null)
                                            && (item.fileName.length() > 0)
                                            && (new File(acsService.getFilePath(item.fileName)).exists());
                                    if(!valid){
                                        acsService.setItemFlag(url, false);
                                        bolNeedUpdate = true;
                                    }
                                } else if(item.state == CacheItem.CacheState.DOWNLOADED){
                                    if(bolKeepCache && (item.fileName != null)
                                            && (item.fileName.length() > 0)
                                            && (new File(acsService.getFilePath(item.fileName)).exists())){
                                        acsService.setItemFlag(url, true);
                                    } else {
                                        acsService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    bolNeedUpdate = true;
                                }
                            }
                        }
                    }
                }
            } else if(activity.playlist != null){
                AudioCacheService acs = activity.cacheService;
            }
            return bolNeedUpdate;
        }
        @Override
        protected final void onPostExecute(Object result){
            // Every path of doInBackground returns a boolean, so the cast yields true or false.
            boolean bolNeedUpdate = (Boolean)result;
            if(isCancelled()) return;
            // The code does not track which rows changed, so the whole list is redrawn.
            if(bolNeedUpdate){
                if(activity.recyclerView != null){
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        @Override
        protected final void onCancelled(){
        }
    }


    /**
     * Last background colour given to applyColors, other than -1.
     */
    private int controlsBackground;
    /**
     * Text last passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state and compared with the no_track string to decide whether to blank the title on
     * stop.
     */
    private String statusText;
    private AudioService audioService;
    /**
     * The three receivers are created and registered in onStart only while null, and they are
     * unregistered and set back to null in onStop, so none is registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * Set from the return value of bindService in onStart, set again on connection, and cleared on
     * disconnect or in onStop.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the sync task in flight. syncCache cancels the previous one before starting another,
     * so only the newest result can redraw the list.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated in onCreateDialog for dialog 2. onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the text shown by the track info dialog. showTrackInfo or the
     * asset error path fills them, onPrepareDialog renders them, and they survive recreation
     * through the saved instance state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before showDialog(3) and cleared once the
     * info is shown or the fetch is cancelled. It is saved as a Parcelable, so after recreation
     * the fetch runs again when the progress dialog is prepared.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose info lookup failed. isNewBadHtml compares against it so
     * the same stream is not queried again. It is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays describe an expandable playlist. It chooses between
     * loading the saved JSON and building the list directly, and it gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate. When true, refreshList or the service connection plays track 0 once
     * both a playlist and the service exist.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    /**
     * Set in onCreate. Several methods call getAdapter on it without a null check, so they rely on
     * onCreate having run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Found in onCreateOptionsMenu only when refreshActionReady is true, and null otherwise.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when an animation was requested while no refresh menu item existed, so
     * onCreateOptionsMenu can start it once the menu is built. It is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshAnimating;
    /**
     * Whether the refresh action belongs in the menu. It is set when the playlist is expandable
     * and saved as "NeedRefreshAction".
     */
    private boolean refreshActionReady;
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession playlistLoader;
    private android.widget.SeekBar seekBar;
    private android.widget.TextView timeText;
    private android.widget.TextView trackTitleText;
    private android.widget.ImageButton playButton;
    private android.widget.ImageButton pauseButton;
    private android.widget.ImageButton stopButton;
    /**
     * -1 until onCreate asks ThemeHelper for the theme id. It is used to look up the app name for
     * share messages.
     */
    int themeId = -1;
    /**
     * Together with pendingTrackPosition, this carries the sound request code (1 ringtone, 2
     * notification, 3 alarm) and the row index across the permission dialogs and the system
     * settings screen. -1 means no request is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackPosition = -1;
    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Replaced in onCreate by applyThemeColors(-1) whenever the toolbar theme attribute resolves.
     */
    private int tintColor = -536870913;
    private int textColor = -536870913;
    /**
     * serviceBindRequested is set when bindService is called and serviceBound when the connection
     * arrives. onStop unbinds when either is set, so a bind still waiting to connect is also
     * released.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    /**
     * Flipped on each blinker tick to alternate the time text between visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the thread that constructs the activity, the main thread. Task callbacks use it
     * to run dialog work there.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * Read once from the "AutoPlayTrack" extra on first creation. It is consumed and reset to -1
     * the first time both a playlist and the service exist.
     */
    private int autoPlayTrack = -1;
    /**
     * Receives the audio service once the bind completes and attaches this screen's playlist to
     * it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service){
            // The binder carries a reference to the service. get() can yield null, which is why
            // the code below checks audioService again.
            audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
            serviceBound = true;
            // The UI is refreshed from the service first. If the service is paused on this
            // playlist, the elapsed time then starts blinking.
            refreshPlaybackState();
            if((audioService != null)
                    && isServicePlayingPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)){
                if(blinker != null) blinker.start();
            }
            // If the service has no tracks, it adopts this playlist. If it already holds a
            // matching playlist, the activity adopts the service's instance, so both share one
            // current index and playback state, and the adapter is pointed at it. A different
            // playlist is left alone.
            if((playlist != null) && (audioService != null)){
                Playlist serviceList = audioService.getPlaylist();
                if((serviceList == null) || (serviceList.size() == 0)){
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if(playlist.matches(serviceList)){
                    playlist = serviceList;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if(adapter != null) adapter.setPlaylist(serviceList);
                }
                // The requested track plays when the service is stopped, or when it is paused and
                // its playlist does not match this one (&& binds tighter than ||). Example: with
                // autoPlayTrack 2 and the service paused on this same playlist, nothing plays, but
                // the request is still cleared.
                if(autoPlayTrack >= 0){
                    boolean bolInitialAdd = playlist.matches(audioService.getPlaylist());
                    if(audioService.isStopped() || audioService.isPaused() && !bolInitialAdd){
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if(autoPlayPending){
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }
        @Override
        public final void onServiceDisconnected(ComponentName name){
            // Only the flag is cleared. audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection(){
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service){
            // The service is switched to the shared cache file, this screen's own cache file is
            // merged in and deleted, and only then is the cache sync run, so the sync sees the
            // result of both steps.
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
            cacheBound = true;
            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608837610_984ccded86_cache.dat");
            syncCache();
        }
        @Override
        public final void onServiceDisconnected(ComponentName name){
            cacheBound = false;
            // Only the flags are reset. cacheService keeps its last reference.
            playlistLoader = null;
        }
    };

    /**
     * Each tick toggles the elapsed-time text. The blinker is started while paused and stopped,
     * with the text forced visible, on prepare, play and stop.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable(){
        @Override
        public final void run(){
            if(timeText != null){
                timeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reads the service position and shows it on the seek bar and in the time text. It reposts
     * itself one second later only while the service is playing, so the loop ends when playback
     * stops. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable(){
        @Override
        public final void run(){
            if(audioService != null){
                if(seekBar != null){
                    int position = audioService.getPosition();
                    if(position != -1){
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if(audioService.isPlaying()){
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if(position != -1){
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if(audioService.isPlaying()){
                        timeText.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Does nothing unless the service is playing this playlist. Otherwise it shows the current
     * position or "0:00" and sets the play/pause buttons.
     */
    private void refreshPlaybackState(){

        if((audioService != null) && isServicePlayingPlaylist()){

            if(audioService.hasTrack()){
                // The title is set only when trackTitleText is still unresolved. playTrack clears
                // that reference on purpose, so the title is refreshed after a new track starts.
                if(trackTitleText == null) setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                setTimeText((position != -1) ? TimeFormatter.format(position): "0:00");
                if(audioService.isPlaying()) if(timeText != null){
                    // Pending callbacks are removed before posting, so at most one progress loop
                    // runs even when this is called repeatedly.
                    timeText.removeCallbacks(progressUpdater);
                    timeText.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Called from the info task callbacks. It clears the task and pending item at once, then on
     * the main thread closes the progress dialog (3), fills the info fields and shows the info
     * dialog (2), which onPrepareDialog renders from those fields.
     */
    private void showTrackInfo(final AudioItem aliTrackItem, final ShoutcastInfo ssiInfo, final TrackInfo tags){
        trackInfoTask = null;
        pendingTrackItem = null;
        if(handler == null) return;
        handler.post(new Runnable(){
            @Override
            public void run(){
                removeDialog(3);
                String shoutcastInfo;
                // Null info, or the very object ShoutcastInfo.empty() returns, gives the plain
                // item title and no stream section.
                if((ssiInfo == null) || (ssiInfo == (ShoutcastInfo.empty()))){
                    trackInfoTitle = aliTrackItem.title;
                    shoutcastInfo = "";
                } else {
                    String newline = System.getProperty("line.separator");
                    // With a song title, the heading becomes the item title, two line separators,
                    // then the song title. With none, it is the item title alone.
                    trackInfoTitle = (ssiInfo.getSongTitle().length() > 0) ? (aliTrackItem.title + newline + newline + ssiInfo.getSongTitle()) : aliTrackItem.title;
                    // Five lines joined by the line separator: online or offline status, current
                    // and unique listeners, peak, maximum listeners and bitrate.
                    shoutcastInfo = getString((ssiInfo.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + newline + getString(R.string.metadata_current_listeners, ssiInfo.currentListeners, ssiInfo.uniqueListeners) + newline
                            + getString(R.string.metadata_peak_listeners, ssiInfo.peakListeners) + newline
                            + getString(R.string.metadata_max_listeners, ssiInfo.maxListeners) + newline
                            + getString(R.string.metadata_bitrate, ssiInfo.bitrate);
                }
                trackInfoShoutcast = shoutcastInfo;
                // Without file tags, artist, album and year become empty strings, so
                // onPrepareDialog hides those sections.
                trackInfoArtist = (tags != null) ? tags.artist : "";
                trackInfoAlbum = (tags != null) ? tags.album : "";
                trackInfoYear = (tags != null) ? tags.year : "";
                trackInfoDescription = aliTrackItem.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);
                isNewBadHtml(aliTrackItem.uri);
            }
        });
    }

    /**
     * Publishes the playlist through the manager's static setter, then starts the manager's SAVE
     * action naming the JSON file.
     */
    private void savePlaylist(){
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837610_984ccded86_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837610_984ccded86_playlist.json");
        Shoutcastradio_1608837610_984ccded86_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Adopts the loaded playlist in the service, keeping its current track when the service already plays it.
    private void syncServicePlaylist(Playlist newPlaylist){
        if((audioService != null) && (newPlaylist != null)){
            Playlist serviceList = audioService.getPlaylist();
            if(serviceList != null){
                Playlist.prepare();
                // If the service's playlist is not the current one, the new playlist is adopted
                // only when it matches the service's. Otherwise the method returns and leaves the
                // service untouched.
                if(!serviceList.isEqualTo(playlist)){
                    if(!serviceList.matches(newPlaylist)) return;
                    // The service's current index is kept while it still points at the playing
                    // item. Otherwise the new playlist is searched for the playing item, first by
                    // item and then by URI. A result of -1 fails isValidIndex, so the new playlist
                    // keeps its own index.
                    int index = serviceList.getCurrentIndex();
                    if((index == -1) || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())){
                        AudioItem current = audioService.getCurrentItem();
                        if(current != null){
                            index = newPlaylist.indexOf(current);
                            if(index == -1) index = newPlaylist.indexOfUri(current.uri);
                        } else {
                            index = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                // The playback state is copied whenever the service had a playlist, so the new
                // list's rows show the live state.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Applies the shuffle mode to both the activity's and the service's playlist objects and
     * stores its name under "PLAYLIST_MODE" with a synchronous commit. The menu passes null, so no
     * toast is shown.
     */
    private void setPlaylistMode(Playlist.ShuffleMode ePlayMode, String sbReport){
        if(playlist != null){
            playlist.shuffleMode = ePlayMode;
        }
        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if(serviceList != null){
            serviceList.shuffleMode = ePlayMode;
        }
        SharedPreferences theSharedPreferences = getAppPreferences();
        if(theSharedPreferences != null){
            SharedPreferences.Editor theSpEditor = theSharedPreferences.edit();
            if(theSpEditor != null){
                theSpEditor.putString("PLAYLIST_MODE", ePlayMode.name());
                theSpEditor.commit();
            }
        }
        if(sbReport != null && sbReport.length() > 0) showToast(sbReport);
    }

    /**
     * Precedence: the activity's playlist, then the service's mode, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlaylistMode(){
        Playlist.ShuffleMode eMode = null;
        if(eMode == null){
            if(playlist != null){
                eMode = playlist.shuffleMode;
            } else if(audioService != null){
                eMode = audioService.getShuffleMode();
            } else {
                eMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return eMode;
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist and stores it under
     * "REPEAT_MODE". Loaded and expanded playlists are given RepeatMode.OFF in
     * PlaylistManagerReceiver, so a mode set here lasts on the current playlist object until the
     * next load.
     */
    private void setRepeatMode(Playlist.RepeatMode eMode, String sbReport){
        if(audioService != null){
            audioService.setRepeatMode(eMode);
        }
        if(playlist != null){
            playlist.repeatMode = eMode;
        }
        SharedPreferences theSharedPreferences = getAppPreferences();
        if(theSharedPreferences != null){
            SharedPreferences.Editor theSpEditor = theSharedPreferences.edit();
            if(theSpEditor != null){
                theSpEditor.putString("REPEAT_MODE", eMode.name());
                theSpEditor.commit();
            }
        }
        if(sbReport != null && sbReport.length() > 0) showToast(sbReport);
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument. Back
     * or a touch outside goes to the cancel listener instead.
     */
    private void showConfirmDialog(String sMessage,
                                     DialogInterface.OnClickListener onClickListener,
                                     DialogInterface.OnCancelListener onCancelListener){
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(sMessage)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Uses the activity's private preferences (getPreferences), separate from getAppPreferences. A
     * missing "listIndex" scrolls to row 0.
     */
    private void restoreScrollPosition(){
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if(sp != null){
            int listIndex = sp.getInt("listIndex", 0);
            if(layoutManager != null) layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (NO_POSITION). It also
     * stores the playlist's playback state name and current index. It runs on pause and before a
     * refresh.
     */
    private void saveScrollPosition(){
        if(layoutManager != null){
            int intListIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(intListIndex == RecyclerView.NO_POSITION) intListIndex = 0;
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if(sp != null){
                SharedPreferences.Editor spe = sp.edit();
                if(spe != null){
                    spe.putInt("listIndex", intListIndex);
                    if(playlist != null){
                        spe.putString("playerState", playlist.playbackState.name());
                        spe.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    spe.commit();
                }
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and the playlist matches the one the
     * service holds.
     */
    private boolean isServicePlayingPlaylist(){
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Shows the pause button only while the service plays this playlist, and the play button
     * otherwise. Both views are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean isPlaying){
        boolean bolPlaying = isPlaying && isServicePlayingPlaylist();
        if(playButton == null) playButton = (android.widget.ImageButton)findViewById(R.id.play);
        if(playButton != null){
            playButton.setVisibility(bolPlaying ? View.GONE : View.VISIBLE);
        }
        if(pauseButton == null) pauseButton = (android.widget.ImageButton)findViewById(R.id.pause);
        if(pauseButton != null){
            pauseButton.setVisibility(bolPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True for a non-null URI different from the last failed one. A null URI gives false.
     */
    private boolean isNewBadHtml(String sUrl){
        return ((sUrl != null) && !(sUrl.equals(lastBadHtml)));
    }

    /**
     * Records the request so the permission result or rationale dialog can finish it. Without
     * storage permission, it shows the rationale or asks directly. With permission, it applies the
     * sound at once: code 1 ringtone, 2 notification, 3 alarm. Any other code only clears the
     * pending values.
     */
    private void setSoundWithStoragePermission(int intRequestCode, int intTrackPosition){
        pendingRequestCode = intRequestCode;
        pendingTrackPosition = intTrackPosition;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public final void onClick(DialogInterface dialog, int which){
                                switch(which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses pendingRequestCode set at the top of the method.
                                        // The answer arrives in onRequestPermissionsResult, which
                                        // reads pendingTrackPosition.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608837610_984ccded86.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackPosition = -1;
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener(){
                            @Override
                            public final void onCancel(DialogInterface dialog){
                                pendingRequestCode = -1;
                                pendingTrackPosition = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, intRequestCode);
            }
        } else { // permission granted
            switch(intRequestCode){
                case 1:
                    setAsSound(intTrackPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(intTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(intTrackPosition, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackPosition = -1;
        }
    }

    /**
     * Looks up the time view on first use. Calls made before the layout has the view are dropped.
     */
    private void setTimeText(String sText){
        if(timeText == null) timeText = (android.widget.TextView)findViewById(R.id.time_current);
        if(timeText != null) timeText.setText(sText);
    }


    /**
     * -1 means "derive from the toolbar theme's primary colour". If that attribute does not
     * resolve, tintColor keeps its previous value. The tint is applied to the play, pause and stop
     * icons with SRC_IN and to the title and time texts.
     */
    private void applyThemeColors(int newTintColor){

        if(newTintColor == -1){
            int trTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if(trTheme != 0){
                newTintColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, trTheme));
                tintColor = newTintColor;
            }
        } else {
            tintColor = newTintColor;
        }
        // textColor starts as the tint and is replaced by the theme's accent colour, with the tint
        // as fallback, when the toolbar theme resolves.
        textColor = tintColor;
        int trTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if(trTheme != 0){
            textColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, trTheme), tintColor);
        }
        ImageView ivw = (ImageView)findViewById(R.id.play);
        if(ivw != null) ivw.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        ivw = (ImageView)findViewById(R.id.pause);
        if(ivw != null) ivw.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        android.widget.TextView tvw = (android.widget.TextView)findViewById(R.id.track_title);
        if(tvw != null) tvw.setTextColor(tintColor);
        tvw = (android.widget.TextView)findViewById(R.id.time_current);
        if(tvw != null) tvw.setTextColor(tintColor);
        ivw = (ImageView)findViewById(R.id.stop);
        if(ivw != null) ivw.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }


    /**
     * Asks the user to allow writing system settings. OK opens the system screen for this package
     * with request code 50, and onActivityResult resumes the stored request when the user returns.
     */
    private void requestWriteSettingsPermission(int intRequestCode, int intTrackPosition){
        pendingRequestCode = intRequestCode;
        pendingTrackPosition = intTrackPosition;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener(){
                    @Override
                    public final void onClick(DialogInterface dialog, int which){
                        switch(which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackPosition = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener(){
                    @Override
                    public final void onCancel(DialogInterface dialog){
                        pendingRequestCode = -1;
                        pendingTrackPosition = -1;
                    }
                });
    }

    /**
     * Before API 23 (M) this permission is granted at install, so true is returned.
     */
    private boolean canWriteSettings(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the text in statusText even when the view is not found yet, so it can be restored
     * after recreation.
     */
    private void setTrackTitle(String sText){
        statusText = sText;
        if(trackTitleText == null) trackTitleText = (android.widget.TextView)findViewById(R.id.track_title);
        if(trackTitleText != null) trackTitleText.setText(sText);
    }

    @Override
    public final void onTrackClick(int intIndex){
        // A negative index, such as RecyclerView.NO_POSITION (-1), is ignored.
        if(intIndex < 0) return;
        playTrack(intIndex);
        getEventPrefix();
        getString(R.string.Shoutcastradio_1608837610_984ccded86_activity_title);
    }

    @Override
    protected final void applyColors(int backgroundColor, int newTintColor){
        if(backgroundColor != -1){
            controlsBackground = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if(controls != null){
                controls.setBackgroundColor(controlsBackground);
            }
        }
        applyThemeColors(newTintColor);
    }

    /**
     * Moves the playlist's current index, hands the playlist to the service and starts its play
     * action with TRACK_INDEX. Without a service or a row item, only the index moves.
     */
    private void playTrack(int intIndex){
        if(playlist != null){
            playlist.setCurrentIndex(intIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(intIndex) : null;
        if(item != null){
            if(audioService != null){
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", intIndex);
                startService(playIntent);
                // Clearing the cached title view makes refreshPlaybackState fetch the new
                // now-playing text.
                trackTitleText = null;
                // When not bound, it binds with the same intent, and the connection callback
                // refreshes the UI. When bound, the UI is refreshed now.
                if(!serviceBound){
                    serviceBindRequested = true;
                    bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackState();
                }
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * a phone for ringtones. It then starts SetRingtoneService with the item, the playlist folder
     * and the type. getSoundTypeName throws for any type other than ringtone, notification or
     * alarm.
     */
    private void setAsSound(int intPosition, int ringtoneType){

        if(!(isExternalStorageMounted())){
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if(playlist != null){
            AudioItem item = null;
            if(playlist.isValidIndex(intPosition)) item = playlist.getItem(intPosition);
            if(item != null){
                if(item.type.isLive()){
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                } else if(!(hasPhoneService()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)){
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasPhoneService(){
        // A missing telephony manager counts as having a phone. Only PHONE_TYPE_NONE, as on a
        // Wi-Fi-only device, gives false.
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted(){
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
        }
    }

    /**
     * Mirrors audio service broadcasts in the controls. Every broadcast is ignored unless the
     * service is playing this playlist, so playback started from elsewhere does not change this
     * screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if(isServicePlayingPlaylist()){
                if("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)){
                    String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                    intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be the name of a PlaybackState constant. valueOf throws
                    // for null or for an unknown name.
                    AudioService.PlaybackState ePlayback = AudioService.PlaybackState.valueOf(state);

                    switch(ePlayback){
                        // Preparing already shows the pause button and resets the seek bar and
                        // time to zero before audio starts.
                        case Preparing:
                            if(audioService != null) setTrackTitle(audioService.getNowPlayingText());
                            updatePlayPauseButtons(true);
                            if((blinker != null) && (timeText != null)){
                                blinker.stop();
                                timeText.setVisibility(View.VISIBLE);
                            }
                            if(seekBar != null) seekBar.setProgress(0);
                            setTimeText("0:00");
                            break;
                        case Playing: refreshPlaybackState();
                            updatePlayPauseButtons(true);
                            if((blinker != null) && (timeText != null)){
                                blinker.stop();
                                timeText.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            if(blinker != null) blinker.start();
                            break;
                        // Stopped finds the seek bar if needed, resets position and time, and
                        // blanks the title unless it is showing the no_track text.
                        case Stopped:
                            if(seekBar == null){
                                seekBar = (android.widget.SeekBar)findViewById(R.id.seekbar);
                            }
                            if(seekBar != null) seekBar.setProgress(0);
                            setTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if((blinker != null) && (timeText != null)){
                                blinker.stop();
                                timeText.setVisibility(View.VISIBLE);
                            }
                            if((statusText != null)
                                    && !(statusText.equals(getString(R.string.no_track)))){
                                setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // After any state change, the whole list is redrawn so the row indicators
                    // follow the player.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null) adapter.notifyDataSetChanged();
                } else if("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)){
                    if(seekBar != null){
                        // A missing SEEK_POSITION extra counts as 0, which shows "0:00".
                        int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(position));
                    }
                } else if("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
                    String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track. While the service is stopped, a non-empty text
                    // blanks the title unless the title already shows no_track. Example: stopped
                    // with "Song A" showing, the broadcast "Song A" sets "".
                    if((text == null) || (text.length() == 0)){
                        text = getString(R.string.no_track);
                    } else if(audioService != null){
                        if(audioService.getState() == AudioService.PlaybackState.Stopped){
                            if((statusText != null) && !(statusText.equals(getString(R.string.no_track)))){
                                text = "";
                            }
                        }
                    }
                    setTrackTitle(text);
                } else if("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)){
                } else if("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)){
                    String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                    // The error message replaces the title. A missing message leaves the title
                    // unchanged.
                    if(message != null) setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)){

            } else if("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)){

            }
        }
    }

    /**
     * Handles the playlist manager's results: a loaded or expanded playlist becomes the current
     * one, a missing save triggers expansion, and an expansion error ends the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
                // Computed before the playlist is replaced. It is true when the service has no
                // playlist or still holds one matching the old playlist, and then the service gets
                // the new one below.
                boolean bolSwitchingToNewPlaylist = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
                // The new playlist always starts with repeat OFF and the shuffle mode read from
                // the old playlist, because getPlaylistMode runs before the replacement.
                Playlist.RepeatMode eRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode ePlayMode = getPlaylistMode();
                Playlist reloaded = Shoutcastradio_1608837610_984ccded86_PlaylistManager.getCurrentPlaylist();
                if(reloaded != null){
                    playlist = reloaded;
                    playlist.repeatMode = eRepeatMode;
                    playlist.shuffleMode = ePlayMode;
                    // Order: the service's index and state are carried over first, then the list
                    // is rebuilt (which may auto-play), then the playlist is saved and handed to
                    // the service.
                    syncServicePlaylist(playlist);
                    refreshList();

                    savePlaylist();

                    if(bolSwitchingToNewPlaylist){
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackState();
                    // When the service sits paused on this playlist, the time text starts blinking
                    // again, as it does on connect.
                    if((audioService != null) && isServicePlayingPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)){
                        if(blinker != null) blinker.start();
                    }
                }
            } else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
                // No saved playlist exists, so one is expanded from the resource arrays.
                expandPlaylist();
            } else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
                // Same steps as a load but without saving or refreshing playback. The refresh
                // animation stops even when no playlist came back.
                boolean bolSwitchingToNewPlaylist = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode eRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode ePlayMode = getPlaylistMode();
                Playlist reloaded = Shoutcastradio_1608837610_984ccded86_PlaylistManager.getCurrentPlaylist();
                if(reloaded != null){
                    playlist = reloaded;
                    playlist.repeatMode = eRepeatMode;
                    playlist.shuffleMode = ePlayMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if(bolSwitchingToNewPlaylist){
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
            } else if("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.ERROR".equals(action)){
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if(status != null){
                    // STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING acts,
                    // ending the refresh animation.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus){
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

    private void startRefreshAnimation(){
        // With the menu item present, its action view is expanded and no deferred start is
        // recorded. Without it, refreshAnimating is set so onCreateOptionsMenu starts the
        // animation later.
        if(refreshMenuItem != null){
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        refreshAnimating = refreshMenuItem == null;
    }

    private void stopRefreshAnimation(){
        if(refreshMenuItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshAnimating = false;
    }

    /**
     * Returns the user-visible name of a RingtoneManager type. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType){
        String name = null;
        switch (soundType){
            case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound);
                break;
            default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return name;
    }

    /**
     * Builds "radio_event".
     */
    private static String getEventPrefix(){
        StringBuilder sb = new StringBuilder();
        sb.append("Radio".toLowerCase());
        sb.append("_event");
        return sb.toString();
    }

    /**
     * Publishes an empty playlist described by an expander (name, automatic expansion, current
     * shuffle, repeat off, owner class) to the manager. It then starts the EXPAND action with the
     * four track resource arrays and the JSON file name, and asks for a save after expanding.
     * PlaylistManagerReceiver handles the resulting PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist(){

        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837610_984ccded86_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Shoutcastradio_1608837610_984ccded86/radio_playlist_123";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = this.getClass().getName();
        Playlist p1 = playlistExpander.build();

        Shoutcastradio_1608837610_984ccded86_PlaylistManager.setCurrentPlaylist(p1);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837610_984ccded86_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837610_984ccded86_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837610_984ccded86_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837610_984ccded86_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837610_984ccded86_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist. It then restores
     * the scroll, re-syncs the cache and serves any auto-play request, but only once the service
     * exists, so a request survives until then.
     */
    private void refreshList(){
        if(recyclerView == null) return;
        if(recyclerView.getAdapter() == null){
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608837610_984ccded86));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null) adapter.setPlaylist(playlist);
        }

        restoreScrollPosition();
        syncCache();
        if((playlist != null) && (audioService != null)){
            // A track request plays when the service is stopped, or when it is paused on a
            // different playlist, and is cleared after one attempt. Example: a stopped service
            // with autoPlayTrack 3 plays track 3.
            if(autoPlayTrack >= 0){
                boolean bolInitialAdd = playlist.matches(audioService.getPlaylist());
                if(audioService.isStopped()){
                    playTrack(autoPlayTrack);
                } else if(audioService.isPaused() && !bolInitialAdd){
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if(autoPlayPending){
                boolean bolInitialAdd = playlist.matches(audioService.getPlaylist());
                if(audioService.isStopped()){
                    playTrack(0);
                } else if(audioService.isPaused() && !bolInitialAdd){
                    playTrack(0);
                }
            } else return;
            autoPlayPending = false;
        }
    }

    private void syncCache(){
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if(cacheTask != null){
            // Cancelling the old task means its result never reaches onPostExecute, so a stale
            // pass cannot overwrite the newer one's redraw.
            cacheTask.cancel(true);
        }
        cacheTask = new CacheSyncTask();
        // Assigned before execute, because doInBackground dereferences activity.
        cacheTask.activity = this;
        cacheTask.execute();
    }

    /**
     * Asks the manager to load the saved JSON, passing the maximum age in milliseconds. onCreate
     * passes 0 when track info was restored, otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms, one
     * day.
     */
    private void loadPlaylist(long lMaxAge){
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837610_984ccded86_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837610_984ccded86_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", lMaxAge);
        startService(intent);
    }

    private SharedPreferences getAppPreferences(){
        // A named private preferences file shared by this package's audio screens, separate from
        // the activity-only file used for the scroll position.
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    private void showToast(String sMessage){
        // A null or empty message shows nothing. One Toast object is reused and its text replaced
        // on each call.
        if((sMessage == null) || (sMessage.length() == 0)) return;
        if(toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if(toast != null){
            toast.setText(sMessage);
            toast.show();
        }
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int intIndex){
        if(playlist != null){
            if(!(playlist.isValidIndex(intIndex)))
                return;
            AudioItem item = playlist.getItem(intIndex);
            if(item != null){
                menu.setHeaderTitle(item.title);
                menu.add(6, intIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneAllowed && hasPhoneService()){
                menu.add(1, intIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationAllowed){
                menu.add(2, intIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmAllowed){
                menu.add(3, intIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareAllowed){
                menu.add(4, intIndex, 0, R.string.audio_context_menu_share);
            }
        }

    }


    @Override
    protected final boolean checkAccess(){
        // Delegates to the shared checker with the argument "none".
        return themeHelper.isAllowed(this, "none");
    }

    @Override
    public final void refreshAds(){
        super.refreshAds();
        // After the base refresh, it reloads the content ad into the contentAdLayout container.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public final String[] getActivityClassNames(){
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void setContentLayout(){
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final String getActivityType(){
        return "Radio";
    }

    @Override
    protected final String getActivityTitle(){
        return getString(R.string.Shoutcastradio_1608837610_984ccded86_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608837610_984ccded86_activity_title);
        // The ViewStub is replaced by the radio_controls layout. With NO_ID, the inflated view
        // keeps its own id. If inflation yields nothing, the stub is hidden.
        final ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if(controls != null){
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            if(controls.inflate() == null){
                controls.setVisibility(View.GONE);
            }
        }
        if(playButton == null) playButton = (android.widget.ImageButton)findViewById(R.id.play);
        if(playButton != null) playButton.setOnClickListener(this);
        if(pauseButton == null) pauseButton = (android.widget.ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) pauseButton.setOnClickListener(this);
        if(stopButton == null) stopButton = (android.widget.ImageButton)findViewById(R.id.stop);
        if(stopButton != null) stopButton.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if(themeId == -1) themeId = ThemeHelper.getThemeId(this);
        boolean bolRestoredTrackInfo = false;
        if(savedInstanceState != null){
            bolRestoredTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = bolRestoredTrackInfo;
            // These keys must match the ones written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress counts as restored track info, which makes loadPlaylist below
            // pass a maximum age of 0.
            if(pendingTrackItem != null) bolRestoredTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) setTrackTitle(statusText);
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionReady = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        // Read only on first creation, so recreating the activity does not repeat the auto-play.
        if(intent != null && savedInstanceState == null){
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the manager is idle, an expandable playlist is loaded from its saved JSON, and any
        // other playlist is built directly from the resource arrays and shown. If the manager is
        // already busy, the screen waits for its broadcasts and resumes the refresh animation when
        // it is expanding.
        if(!Shoutcastradio_1608837610_984ccded86_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608837610_984ccded86_track_types,
                    R.array.Shoutcastradio_1608837610_984ccded86_track_files);
            if(playlistExpandable){
                refreshActionReady = true;
                loadPlaylist((bolRestoredTrackInfo || showingTrackInfo) ? 0 : 24 * 60 * 60 * 1000);
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Shoutcastradio_1608837610_984ccded86/radio_playlist_123";
                playlistExpander = playlistExpander.addTracks(this,
                        R.array.Shoutcastradio_1608837610_984ccded86_track_files,
                        R.array.Shoutcastradio_1608837610_984ccded86_track_titles,
                        R.array.Shoutcastradio_1608837610_984ccded86_track_descriptions,
                        R.array.Shoutcastradio_1608837610_984ccded86_track_types);
                playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                playlistExpander.shuffleMode = getPlaylistMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.ownerClassName = this.getClass().getName();
                playlist = playlistExpander.build();
                refreshList();
            }
        } else {
            if(savedInstanceState == null){
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608837610_984ccded86_track_types,
                        R.array.Shoutcastradio_1608837610_984ccded86_track_files);
                refreshActionReady = playlistExpandable;
            }
            if(Shoutcastradio_1608837610_984ccded86_PlaylistManager.isExpanding(this)) startRefreshAnimation();
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null) displayRotation = display.getRotation();
        // -1 takes the tint from the toolbar theme.
        applyThemeColors(-1);

    }
    @Override
    protected void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 1:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    setAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    setAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    setAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackPosition = -1;
    }


    @Override
    public void onStart(){

        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binding is skipped while a bind is already bound or requested, so a repeated onStart
        // does not bind twice.
        if(!serviceBound && !serviceBindRequested){
            serviceBindRequested = true;
            Intent svc = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            svc.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service; its connection syncs the list.
        if(!cacheBound){
            // cacheBound takes bindService's result, so a failed bind is retried on the next
            // onStart.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioReceiver == null){
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if(ringtoneReceiver == null){
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if(playlistReceiver == null){
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837610_984ccded86.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // This runs with whatever service reference is still held. A fresh bind refreshes again in
        // onServiceConnected.
        refreshPlaybackState();
    }

    @Override
    protected void onUserLeaveHint(){
    }

    @Override
    protected Dialog onCreateDialog(int intDialogId){
        Dialog dialog = null;
        switch(intDialogId){
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            @Override
                            public final void onClick(DialogInterface dialog, int which){
                                // OK and cancel both clear the flag, so instance state no longer
                                // records the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){
                            @Override
                            public final void onCancel(DialogInterface dialog){
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public final void onCancel(DialogInterface dialog){
                        // Cancelling the progress dialog cancels the fetch and discards the
                        // dialog, so a late result does not open the info dialog.
                        if(trackInfoTask != null){
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(intDialogId);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int intDialogId, Dialog dialog){
        super.onPrepareDialog(intDialogId, dialog);
        if(intDialogId == 2){
            if(showingTrackInfo && (trackInfoView != null)){
                android.widget.TextView text = (android.widget.TextView)trackInfoView.findViewById(R.id.title_text);
                if(text != null) text.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (android.widget.TextView)trackInfoView.findViewById(R.id.artist_text);
                if((trackInfoArtist != null) && trackInfoArtist.length() > 0){
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(text != null){
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(text != null) text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (android.widget.TextView)trackInfoView.findViewById(R.id.album_text);
                if((trackInfoAlbum != null) && trackInfoAlbum.length() > 0){
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(text != null){
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(text != null) text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (android.widget.TextView)trackInfoView.findViewById(R.id.year_text);
                if((trackInfoYear != null) && trackInfoYear.length() > 0){
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(text != null){
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(text != null) text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (android.widget.TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if((trackInfoShoutcast != null) && trackInfoShoutcast.length() > 0){
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(text != null){
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(text != null) text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (android.widget.TextView)trackInfoView.findViewById(R.id.description_text);
                if((trackInfoDescription != null) && trackInfoDescription.length() > 0){
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(text != null){
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null){
                            // Posted so the scroll applies after layout, restoring the offset
                            // saved across recreation.
                            scrollView.post(new Runnable(){
                                @Override
                                public void run(){
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(text != null) text.setVisibility(View.GONE);
                }
            }
        } else if(intDialogId == 3){
            // Live items query the stream status page unless the same URI failed last time, in
            // which case empty info is shown at once. Asset items read tags from the opened asset
            // and other items from the URI.
            final AudioItem infoItem = pendingTrackItem;
            if(infoItem != null){
                if(infoItem.type.isLive()){
                    if(isNewBadHtml(infoItem.uri)){
                        pendingTrackItem = infoItem;
                        StreamInfoTask.ResultListener streamListener = new StreamInfoTask.ResultListener(){
                            @Override
                            public void onResult(ShoutcastInfo result){
                                ShoutcastInfo info = (ShoutcastInfo)result;
                                // A null result records the URI as failed so it is not queried
                                // again.
                                if(info == null) lastBadHtml = infoItem.uri;
                                showTrackInfo(infoItem, info, null);
                            }
                            @Override
                            public void onError(String uri, int code){
                                // The task follows an error with onResult(ShoutcastInfo.empty()). An
                                // unreachable server (-1) or a bad status page (-3) is not asked again.
                                if((code == -3) || (code == -1)) lastBadHtml = uri;
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{infoItem.uri});
                    } else {
                        ShoutcastInfo info = ShoutcastInfo.empty();
                        showTrackInfo(infoItem, info, null);
                    }
                } else {
                    pendingTrackItem = infoItem;
                    TrackInfoCallback fileListener = new TrackInfoCallback(){
                        @Override
                        public void onTrackInfo(TrackInfo result){
                            showTrackInfo(infoItem, null, result);
                        }
                    };
                    if(infoItem.isAsset()){
                        AssetInfoTask assetTask = new AssetInfoTask(fileListener);
                        trackInfoTask = assetTask;

                        try {
                            String path = infoItem.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            // The playlist folder prefixes the asset path: folder "audio" and URI
                            // "a.mp3" give "audio/a.mp3". A null or empty folder uses the URI
                            // alone.
                            if((folder != null) && !("".equals(folder))) path = folder + "/" + path;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch(IOException ex){
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if(handler != null) handler.post(new Runnable(){
                                @Override
                                public void run(){
                                    removeDialog(3);

                                    String newline = System.getProperty("line.separator");
                                    trackInfoTitle = infoItem.title;
                                    trackInfoShoutcast = getString(R.string.track_unable_to_get_info);
                                    trackInfoArtist = "";
                                    trackInfoAlbum = "";
                                    trackInfoYear = "";
                                    trackInfoDescription = newline + newline + infoItem.uri;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(fileListener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{infoItem.uri});
                    }
                }
            } else {
                // No pending item (for example after a cancel) shows a toast and closes the
                // progress dialog.
                if(handler != null) handler.post(new Runnable(){
                    @Override
                    public void run(){
                        Toast.makeText(Shoutcastradio_1608837610_984ccded86.this, getString(R.string.track_unable_to_get_info), Toast.LENGTH_LONG).show();
                        removeDialog(3);
                    }
                });
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(showShareAction){
            MenuItem item = menu.findItem(R.id.share);
            if(item != null){
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if(refreshActionReady){
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshAnimating){
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        boolean done = false;
        switch(item.getItemId()){
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                done = true;
                break;
            case R.id.repeat_mode_off:
                if(playlist != null){
                    done = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null){
                    done = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null){
                    done = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.shuffle_mode_off: done = false;
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                done = false;
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it when
                // the expanded playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                done = true;
                getEventPrefix();
                getString(R.string.Shoutcastradio_1608837610_984ccded86_activity_title);
                break;
            case R.id.share:
                done = true;
                String message = "";
                // With a service track, the message is listening_to with the now-playing text,
                // plus the URI for remote items. Otherwise it is built from the playlist's current
                // item. If the result is empty, listening_to with the app name is used.
                if((audioService != null) && audioService.hasTrack()){
                    String serviceTitle = audioService.getNowPlayingText();
                    if((serviceTitle != null) && (serviceTitle.length() > 0)
                            && !(serviceTitle.equals(getString(R.string.no_track)))){
                        message = getString(R.string.listening_to, serviceTitle);
                    }
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if((serviceItem != null) && serviceItem.isRemote()){
                        if(message.length() > 0) message += " ";
                        message += serviceItem.uri;
                    }
                } else {
                    if((playlist != null) && (playlist.getCurrentIndex() != -1)){
                        message = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if(message.length() == 0){
                    String title = ThemeHelper.getAppName(this, themeId);
                    message = getString(R.string.listening_to, title);
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(share);
                break;
            case R.id.stop:
                if(audioService != null){
                    // The stop action goes to the service. done is set even without a service, so
                    // the base class never receives this item.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                done = true;
                break;
            default:
                break;
        }
        if(!done) done = super.onOptionsItemSelected(item);
        return done;
    }

    /**
     * Builds "title (artist, album, year)" from whichever of the three are present; title
     * "Song" with artist "C" and year "P" gives "Song (C, P)". Remote items append " " and
     * the URI. Without a title the URI is used, and a non-empty result is wrapped in the
     * listening_to string; otherwise "" is returned.
     */
    private String buildNowPlayingText(AudioItem aliItem){
        String serviceTitle = "";
        if(aliItem != null){
            String itemTitle = aliItem.title;
            if((itemTitle != null) && (itemTitle.length() > 0)){
                String artist = aliItem.artist;
                String album = aliItem.album;
                String year = aliItem.year;
                boolean bolHasArtist = (artist != null) && (artist.length() > 0);
                boolean bolHasAlbum = (album != null) && (album.length() > 0);
                boolean bolHasYear = (year != null) && (year.length() > 0);
                if(bolHasArtist || bolHasAlbum || bolHasYear){
                    String info = itemTitle + " (";
                    if(bolHasArtist){
                        info += artist;
                        if(bolHasAlbum) info += ", " + album;
                        if(bolHasYear) info += ", " + year;
                    } else if(bolHasAlbum){
                        info += album;
                        if(bolHasYear) info += ", " + year;
                    } else if(bolHasYear) info += year;
                    info += ")";
                    itemTitle = info;
                }
                if(aliItem.isRemote()) serviceTitle = (itemTitle.length() > 0) ? (itemTitle + " " + aliItem.uri) : (itemTitle + aliItem.uri);
                else serviceTitle = itemTitle;
            } else {
                String uri = aliItem.uri;
                if((uri != null) && (uri.length() > 0)){
                    serviceTitle = aliItem.uri;
                }
            }
        }
        return serviceTitle.length() > 0 ? getString(R.string.listening_to, serviceTitle) : "";
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if(pendingTrackItem != null){
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && (trackInfoView != null)){
            View vw = trackInfoView.findViewById(R.id.scrollview);
            if(vw != null){
                trackInfoScrollY = vw.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", refreshActionReady);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance(){
        // Set when the system retains state across a configuration change, and cleared in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){

        int trackIndex = item.getItemId();

        if(trackIndex == -1) return super.onContextItemSelected(item);

        boolean trackSelected = false;
        int groupId = item.getGroupId();
        switch(groupId){
            case 11:
                if(playlist != null){
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    // Only downloadable, non-live tracks can be downloaded for playback.
                    if((trackItem != null)
                            && trackItem.isDownloadable()
                            && !(trackItem.type.isLive())){
                        int requestCode = RequestCodes.next();
                        Playlist currentList = playlist;
                        String trackTitle = trackItem.title;
                        // The play intent carries the track index, player type, playlist id, the
                        // manager's action prefix, the title, and a PendingIntent that reloads the
                        // saved JSON. It is wrapped in a PendingIntent for the download to fire
                        // when it completes.
                        Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null,
                                this, AudioService.class);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        if(currentList != null) intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentList.id);
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608837610_984ccded86_PlaylistManager.getActionPrefix());
                        if((trackTitle != null) && !(trackTitle.isEmpty())){
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", trackTitle);
                        }
                        Intent loadIntent = Shoutcastradio_1608837610_984ccded86_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837610_984ccded86_playlist.json");
                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if(pendingIntent != null){
                            // With the cache service bound, the download is queued directly.
                            // Otherwise a DOWNLOAD intent with AUTOPLAY true carries the play
                            // PendingIntent.
                            if(cacheService != null){
                                cacheService.enqueueDownload(trackItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", trackItem.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventPrefix();
                            getString(R.string.Shoutcastradio_1608837610_984ccded86_activity_title);
                        } else Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 12:
                if(playlist != null){
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if((trackItem != null)
                            && trackItem.isDownloadable()
                            && !(trackItem.type.isLive())){
                        if(cacheService != null){
                            cacheService.download(trackItem.uri);
                        } else {
                            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", trackItem.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if(playlist != null){
                    if(cacheService != null){
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if(trackItem != null){
                            cacheService.cancelDownload(trackItem.uri);
                        }
                    }
                }
                break;
            case 19:
                if(playlist != null){
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if(trackItem != null){
                        if(cacheService != null){
                            cacheService.deleteCachedFile(trackItem.uri);
                        } else {
                            Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(trackIndex);
                getEventPrefix();
                getString(R.string.Shoutcastradio_1608837610_984ccded86_activity_title);
                break;
            case 6:
                if(playlist != null){
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if(trackItem != null){
                        pendingTrackItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            case 16:
                if(audioService != null){
                    // Pause and stop act only when the row is the service's current track on this
                    // playlist, so other rows cannot pause the playback.
                    if((playlist != null)
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex)){
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if(audioService != null){
                    if((playlist != null)
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex)){
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                if(audioService != null){
                    if(playlist != null){
                        // For the current track, the service position is also reset. Either way
                        // the stored progress for the track's URI becomes 0 when the cache service
                        // is bound. The list is redrawn only when something was reset.
                        boolean bolCurrent = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex);
                        if(bolCurrent){
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if(cacheService != null){
                                cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            trackSelected = true;
                        } else if(cacheService != null){
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            trackSelected = true;
                        }
                        if(trackSelected){
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if(adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 1:
                if(ringtoneAllowed){
                    // When the app may not write system settings, it asks for that first. The same
                    // code 1, 2 or 3 then continues the storage step.
                    if(canWriteSettings()) setSoundWithStoragePermission(1, trackIndex);
                    else requestWriteSettingsPermission(1, trackIndex);
                }
                break;
            case 2:
                if(notificationAllowed){
                    if(canWriteSettings()) setSoundWithStoragePermission(2, trackIndex);
                    else requestWriteSettingsPermission(2, trackIndex);
                }
                break;
            case 3:
                if(alarmAllowed){
                    if(canWriteSettings()) setSoundWithStoragePermission(3, trackIndex);
                    else requestWriteSettingsPermission(3, trackIndex);
                }
                break;
            case 4:
                Intent sendIntent = null;
                // The share text comes from buildNowPlayingText, with listening_to and the app
                // name when that is empty. Failures show a toast and send nothing.
                if(shareAllowed){
                    if(playlist != null){
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if(trackItem != null){
                            String message = buildNowPlayingText(trackItem);
                            if(message.length() == 0){
                                String title = ThemeHelper.getAppName(this, themeId);
                                message = getString(R.string.listening_to, title);
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(sendIntent != null){
                        startActivity(sendIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int intRequestCode, int intResultCode, Intent intent){
        // Code 50 is the return from the write-settings screen. With access granted, the stored
        // request continues only if both a code and a row were recorded. Otherwise the pending
        // request is dropped.
        if(intRequestCode == 50){
            if(canWriteSettings()){
                if((pendingRequestCode != -1) && (pendingTrackPosition != -1)){
                    setSoundWithStoragePermission(pendingRequestCode, pendingTrackPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackPosition = -1;
            }
        }
        super.onActivityResult(intRequestCode, intResultCode, intent);
    }

    @Override
    public void onPause(){
        super.onPause();

        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    public void onStop(){
        super.onStop();
        if(playlistExpandable && !Shoutcastradio_1608837610_984ccded86_PlaylistManager.isSavingOrExpanding(this)){
            savePlaylist();
        }

        if(cacheTask != null){
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if(serviceBound || serviceBindRequested){
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if(cacheBound){
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if(audioReceiver != null){
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null){
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null){
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if(timeText != null) timeText.removeCallbacks(progressUpdater);
        // Cached view references are dropped so the next lookup finds them again after a restart.
        trackTitleText = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        if(playlistExpandable){
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608837610_984ccded86_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED){
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED){
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void onDestroy(){

        // Cancels an info fetch in progress, stops the blinker and drops the service reference
        // before the base teardown.
        if(trackInfoTask != null){
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        blinker.stop();
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view){
        if(view != null){
            int id = view.getId();
            if(id == R.id.play){
                if(audioService != null){
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventPrefix();
                    getString(R.string.Shoutcastradio_1608837610_984ccded86_activity_title);
                }
            } else if(id == R.id.pause){
                if(audioService != null){
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.stop){
                if(audioService != null){
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.prev){
                if(isServicePlayingPlaylist()){
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if(playlist != null){
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next){
                if(isServicePlayingPlaylist()){
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if(playlist != null){
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle){
                if(getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL){
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat){
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // mode counts as OFF, so a tap sets ONE_TRACK.
                Playlist.RepeatMode eRepeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch(eRepeatMode){
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:break;
                }
            }
        }
    }
}
