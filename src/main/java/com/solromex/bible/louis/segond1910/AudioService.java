package com.solromex.bible.louis.segond1910;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current track of the playlist it was last given, one MediaPlayer at a time. Commands
 * arrive as intents (PLAY, PAUSE, STOP, NEXT, PREVIOUS); the screens bind to read its state and
 * hear about changes through local broadcasts. While a track is loaded it runs in the foreground
 * with a notification that reopens the playlist's screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String ACTION_PLAY = "com.solromex.bible.louis.segond1910.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.solromex.bible.louis.segond1910.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.solromex.bible.louis.segond1910.audio.action.STOP";
    private static final String ACTION_NEXT = "com.solromex.bible.louis.segond1910.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.solromex.bible.louis.segond1910.audio.action.PREVIOUS";

    private static final String EXTRA_TRACK_INDEX = "com.solromex.bible.louis.segond1910.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYLIST_ID = "com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_PLAYER_TYPE = "com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE";
    private static final String EXTRA_STATE = "com.solromex.bible.louis.segond1910.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.solromex.bible.louis.segond1910.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE";

    private static final String BROADCAST_STATE_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.solromex.bible.louis.segond1910.broadcast.ERROR";

    private static final String CHANNEL_ID = "audio_service";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The running service, for the playlist managers' static hooks. Set in onCreate, cleared in
     * onDestroy; only touched on the main thread.
     */
    private static AudioService instance;

    public int playerType;

    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    private boolean streaming;
    private LocalBroadcastManager broadcastManager;

    /**
     * A PLAY for a list the service does not hold waits here until its manager has loaded it.
     */
    private String pendingPlaylistId;
    private int pendingIndex;

    /**
     * A playlist manager loaded a list from its file. If it is the list the service plays, the
     * fresh copy replaces it; if a PLAY was waiting for it, that track starts. The managers call
     * in on their worker thread, so the swap runs on the main thread.
     */
    static void onPlaylistLoaded(final Playlist fresh) {
        if (fresh == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    instance.replacePlaylist(fresh);
                }
            }
        });
    }

    /**
     * A playlist manager expanded a list from its resources. The expanded list is taken over as a
     * loaded one.
     */
    static void onPlaylistExpanded(Playlist playlist) {
        onPlaylistLoaded(playlist);
    }

    private void replacePlaylist(Playlist fresh) {
        if (fresh.id != null && fresh.id.equals(pendingPlaylistId)) {
            pendingPlaylistId = null;
            playlist = fresh;
            playlist.setCurrentIndex((pendingIndex < 0) ? 0 : pendingIndex);
            startTrack();
        } else if (playlist != null && !playlist.isEqualTo(fresh) && playlist.matches(fresh)) {
            // The new copy takes over the cursor and the state of the running list.
            int index = playlist.getCurrentIndex();
            if (fresh.isValidIndex(index)) {
                fresh.setCurrentIndex(index);
            }
            fresh.playbackState = playlist.playbackState;
            playlist = fresh;
        }
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The screens always pass false (their auto-start setting is off), so there is nothing to do.
     */
    public void setAutoPlay(boolean autoPlay) {
    }

    /**
     * Rewinds the loaded track to its start.
     */
    public void resetPosition() {
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            player.seekTo(0);
            broadcastPosition(0);
        }
    }

    public AudioItem getCurrentItem() {
        return (playlist != null) ? playlist.getCurrentItem() : null;
    }

    /**
     * The loaded track's title, or "" when none is loaded.
     */
    public String getNowPlayingText() {
        AudioItem item = getCurrentItem();
        return (hasTrack() && item != null && item.title != null) ? item.title : "";
    }

    public PlaybackState getState() {
        return state;
    }

    /**
     * The position in the loaded track in ms, or -1 while none is ready.
     */
    public int getPosition() {
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * True while the loaded track comes from a URL rather than from the app's assets.
     */
    public boolean isStreaming() {
        return hasTrack() && streaming;
    }

    public boolean hasTrack() {
        return state != PlaybackState.Stopped;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_service_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;

        if (ACTION_PLAY.equals(action)) {
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // Not the list held here: its manager loads it and onPlaylistLoaded plays it.
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                if (loadIntent != null) {
                    pendingPlaylistId = playlistId;
                    pendingIndex = index;
                    try {
                        loadIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        pendingPlaylistId = null;
                    }
                }
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                startTrack();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playlist.previous();
                startTrack();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Resumes the paused track if it is the one asked for (or none is named); otherwise starts
     * the track at index. The track already loaded is not restarted.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (hasTrack() && (index < 0 || playlist.isCurrentIndex(index))) {
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
            startTrack();
        }
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
            broadcastPosition(player.getCurrentPosition());
        }
    }

    private void stop() {
        releasePlayer();
        stopForeground(true);
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
            broadcastNowPlayingText();
        }
        stopSelf();
    }

    /**
     * Loads the playlist's current item into a new player and prepares it; onPrepared starts it.
     * Assets are opened from the playlist's folder, anything else by its URI. With no current
     * item playback stops.
     */
    private void startTrack() {
        releasePlayer();
        AudioItem item = getCurrentItem();
        if (item == null) {
            stop();
            return;
        }

        player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                AssetFileDescriptor fd = getAssets().openFd((folder == null || folder.isEmpty()) ? item.uri : folder + "/" + item.uri);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
                streaming = false;
            } else {
                String local = downloadedFile(item.uri);
                player.setDataSource((local != null) ? local : item.uri);
                streaming = (local == null);
            }
        } catch (IOException e) {
            fail(getString(R.string.audio_service_error_playing, item.title));
            return;
        }

        setState(PlaybackState.Preparing);
        broadcastManager.sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        broadcastNowPlayingText();
        startForeground(NOTIFICATION_ID, buildNotification(item));
        player.prepareAsync();
    }

    /** The downloaded copy of a remote track in the cache the screens share, or null. */
    private static String downloadedFile(String uri) {
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        if (cache == null || !cache.hasItem(uri) || cache.getStatus(uri) == CacheItem.CacheState.DOWNLOADING) {
            return null;
        }
        String path = cache.getFilePath(uri);
        return (path != null && new File(path).exists()) ? path : null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * At the end of a track the playlist moves on by its shuffle and repeat modes; past its end
     * no track is current and startTrack stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playlist.advance(Playlist.AdvanceReason.AUTOMATIC);
        startTrack();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AudioItem item = getCurrentItem();
        fail(getString(R.string.audio_service_error_playing, (item != null) ? item.title : ""));
        return true;
    }

    private void fail(String message) {
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(intent);
        stop();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playbackState = newState;
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPosition(int position) {
        Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        broadcastManager.sendBroadcast(intent);
    }

    private static Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Tapping the notification reopens the playlist's screen, which starts the given track only if
     * nothing else plays by then.
     */
    private Notification buildNotification(AudioItem item) {
        Intent intent = new Intent();
        intent.setClassName(this, playlist.ownerClassName);
        intent.putExtra("fromNotification", true);
        intent.putExtra("AutoPlayTrack", playlist.getCurrentIndex());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, flags);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_audio)
                .setContentTitle(item.title)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build();
    }
}
