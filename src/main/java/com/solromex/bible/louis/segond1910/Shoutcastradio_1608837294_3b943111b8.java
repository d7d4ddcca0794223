/*
 * Runs a radio screen that lists a playlist of stream and file tracks in a RecyclerView and drives
 * playback through a bound AudioService, with an AudioCacheService bound beside it for download
 * state. onCreate either builds the playlist directly from resource arrays or, when it is
 * expandable, asks the PlaylistManager service to load a saved JSON file; the manager answers
 * through local broadcasts, which PlaylistManagerReceiver turns into a new playlist, a service
 * sync and a fresh adapter. onStart binds both services and registers three receivers, and onStop
 * saves the playlist, cancels the cache sync and undoes every binding and registration, so the two
 * must stay paired. Playback commands go out to the service as intents, and AudioServiceReceiver
 * mirrors its state, position and title back into the controls only while the service plays this
 * playlist. Context menu entries share a track, fetch its info for a dialog, manage its download,
 * or set it as a sound through a permission chain.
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
 * The activity is the click listener for the play, pause and stop buttons, which onCreate
 * registers. It is also the track click and track context-menu listener for PlaylistAdapter, and
 * setupAdapter passes this three times when it builds the adapter.
 */
public class Shoutcastradio_1608837294_3b943111b8 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so one AccessChecker serves every instance of this activity; checkAccess asks it
     * whether access is allowed, passing the argument "none".
     */
    private static AndromoActivity.AccessChecker licenseChecker = new AndromoActivity.AccessChecker();
    /**
     * -1 means the label resource has not been read yet. onCreate fills it from
     * ThemeHelper.getThemeId, and both share paths hand it to ThemeHelper.getAppName when no track
     * text is available.
     */
    int labelResId = -1;
    /**
     * Menu group of a sound request (1 ringtone, 2 notification, 3 alarm) that is waiting on a
     * permission dialog or on the write-settings screen; -1 when nothing is pending. The same
     * value serves as the permission request code, so onRequestPermissionsResult can switch on it
     * directly.
     */
    private int pendingRequestType = -1;
    /**
     * Playlist index paired with pendingRequestType. Both are set together and reset together to
     * -1 on each outcome, and onActivityResult resumes only when both differ from -1.
     */
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart; the intents and service fields set in
     * this class use the literal player type 3 rather than this field.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single reused Toast. showToast creates it on first use and afterwards only swaps its text,
     * so a quick series of mode changes updates one toast instead of queuing several.
     */
    private Toast toast = null;
    /**
     * Starting colour values. applyThemeColors replaces primaryColor when a colour is passed in or
     * when the toolbar theme attribute resolves, and on every call it rewrites secondaryColor from
     * primaryColor.
     */
    private int primaryColor = -536870913;
    private int accentColor;
    private int secondaryColor = -536870913;
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected; it decides whether
     * playTrack binds and whether onStop unbinds.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection arrives, so a second onStart
     * does not bind again; onStop unbinds when either this or serviceBound is set.
     */
    private boolean bindRequested = false;
    /**
     * Takes the return value of bindService in onStart, so a bind that could not start leaves it
     * false and the next onStart tries again; onServiceConnected also sets it true.
     */
    private boolean cacheBound;
    /**
     * These three flags are false, so onCreateTrackContextMenu adds no ringtone, notification or
     * alarm items, and groups 1 to 3 in onContextItemSelected do nothing. Share stays on for both
     * the context menu and the action bar.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Obtained in onCreate, which runs before onStart registers the three receivers through it;
     * local broadcasts stay inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * At most one sync runs at a time: syncCache cancels the previous task before starting a new
     * one, and onStop cancels and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and reused while that dialog exists; onPrepareDialog
     * fills it and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The info task now in flight. Its result callbacks compare against this field and drop the
     * result once it has been cleared or cancelled, which happens when the progress dialog is
     * cancelled or in onDestroy.
     */
    TrackInfoTask trackInfoTaskRef;
    /**
     * The item whose info is being fetched. Context group 6 sets it before showDialog(3), and
     * onPrepareDialog reads it to start the task. It is saved in the bundle, and a pending request
     * restored in onCreate forces a fresh playlist load.
     */
    AudioItem trackInfoItem;
    /**
     * Uri of the last stream whose info lookup reported one of the two error codes handled in
     * onError; isNewTrack skips fetching for that uri. It is kept across recreation, and volatile
     * makes a write from the listener visible to later reads on other threads.
     */
    volatile String badHtml;
    /**
     * Scroll offset of the info dialog. It is saved while the dialog shows, restored by
     * onPrepareDialog through a posted scrollTo, and reset to 0 whenever new info is built.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the text of the info dialog. They are filled just before
     * showDialog(2), saved in the bundle and read back in onCreate, so onPrepareDialog can rebuild
     * the dialog after recreation. An empty one hides its section, except the title, which falls
     * back to track_has_no_title.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from the moment dialog 2 is requested until its OK button or a cancel; onPrepareDialog
     * fills the view only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Phase used by titleBlinker: each tick shows or hides currentTimeView according to this value
     * and then flips it.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Set when the refresh spinner was asked for before the options menu existed.
     * onCreateOptionsMenu shows it once the item is found, and it is saved across recreation.
     */
    private boolean progressWhenReady;
    private boolean retainingInstance;
    /**
     * Whether the options menu keeps its refresh item; it is true when the playlist is expandable,
     * and it is saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * runnables posted here run on the main thread; the task callbacks use it to touch dialogs and
     * fields.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when there is none. It is
     * consumed by whichever of onServiceConnected and setupAdapter comes last, since playing needs
     * both the service and the playlist.
     */
    private int autoPlayTrack = -1;
    private String trackTitle;
    /**
     * When true and no autoPlayTrack is set, the first track plays once the service and the
     * playlist are both ready; onCreate clears it.
     */
    private boolean autoPlayPending;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The activity's playlist. onServiceConnected may replace it with the service's own object
     * when they match, so position and state changes made by the service show in the list without
     * copying.
     */
    private Playlist playlist;
    /**
     * Whether the track arrays call for expansion through the playlist manager. When false,
     * onCreate builds the playlist in place; when true, the playlist is loaded from or saved to
     * the JSON file.
     */
    private boolean playlistExpandable;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSession cacheSession;
    /**
     * Connection for AudioService. On connect it takes the service, refreshes the controls,
     * reconciles the two playlists and then performs any pending autoplay; the autoplay step must
     * come last because it compares playlists after the reconciliation.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes from the binder's serviceRef. audioService keeps this value
            // until onDestroy clears it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Shows the state the service already holds (time, title, play or pause) without
            // waiting for its next broadcast.
            refreshPlayback();

            // Flash while paused
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }

            // Update service playlist
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A missing or empty service playlist takes ours as it is, with autoplay off, so
                // binding alone starts nothing.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Service has no playlist. Update it
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // Service has a playlist which is the same. Update and keep playing
                    if (playlist.matches(servicePlaylist)) {
                        // When the service already holds the same list, the activity adopts the
                        // service's object and gives it to the adapter, so the row states follow
                        // the copy that is playing.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // Update activity if needed
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Start playback
                if (autoPlayTrack >= 0) {
                    // Example: autoPlayTrack 2 with the service stopped plays track 2; with the
                    // service paused on this same list, the service is left paused. Either way the
                    // request is cleared, so it runs at most once.
                    boolean sameList = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // With no index, autoPlayPending starts the first track without checking the
                    // service state.
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioService itself is kept and only the flag drops, so the next playTrack binds
            // again.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cache service is read from the binder the same way as audioService, through the
            // shared ServiceBinder type.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The cache service is pointed at the shared audio_cache.dat, and this activity's own
            // cache file is merged into it and deleted, before the row states are synced from the
            // result.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608837294_3b943111b8_cache.dat");
            // Rows are reconciled only now, because CacheSyncTask does nothing for the playlist
            // until the cache service is available.
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Updates the time, title and play/pause buttons from the service, but only when the service
     * is playing this playlist; otherwise the controls are left as they are. A position of -1 from
     * the service is shown as 0:00.
     */
    private void refreshPlayback() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is taken from the service only when trackTitleView is null. That holds
                // before the first lookup and after playTrack or onStop have cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // Update progress
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying()) {
                    // Update progress after a delay
                    if (currentTimeView != null) {
                        // Removing the pending updater first keeps a single one-second refresh
                        // chain running, however often refreshPlayback is called.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                // The service is bound to this playlist but has no track loaded, so the time is
                // reset.
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The save intent carries only the file name, so the playlist itself is handed over through
     * the manager's static setCurrentPlaylist before the service starts.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608837294_3b943111b8_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837294_3b943111b8_playlist.json");
        Shoutcastradio_1608837294_3b943111b8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAge is in milliseconds, and
     * onCreate passes 0 while track info is showing. PlaylistManagerReceiver handles the
     * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608837294_3b943111b8_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837294_3b943111b8_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Dispatches the control buttons by view id, and a null view is ignored. Play, pause and stop
     * need a bound service and do nothing without one.
     */
    @Override()
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Refresh the playlist. Start playback.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                // With the service now holding this playlist, the play intent starts it at the
                // playlist's current index, or at 0 when there is no playlist.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                startService(intent);

                getEventName();
                getString(R.string.Shoutcastradio_1608837294_3b943111b8_activity_title);
            }
        }

        else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }

        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }

        else if (id == R.id.prev) {
            // Previous and next go through the service only when it is playing this playlist.
            // Otherwise they just move the local current index and redraw the rows, and with no
            // playlist they report error_no_playlist.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        else if (id == R.id.indicator_shuffle) {
            // Toggles the mode: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL,
            // with a toast naming the new state.
            Playlist.ShuffleMode mode = getPlaylistMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }

        else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the current
            // mode counts as OFF, so a tap sets ONE_TRACK only on the service and in the saved
            // preferences.
            switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's, which may be the
     * same object, then saves its name under PLAYLIST_MODE. A null or empty toastString keeps it
     * silent, as the options-menu path does.
     */
    private void setPlaybackMode(Playlist.ShuffleMode shuffleMode, String toastString) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        // Save the shuffle mode
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes the preference synchronously before returning.
                editor.commit();
            }
        }

        // Notify
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Sets the repeat mode through the service's setter and directly on the activity's playlist,
     * then saves it under REPEAT_MODE. Both playlist branches of PlaylistManagerReceiver later set
     * a newly loaded playlist to OFF.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        // Set the mode in the activity's playlist also
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Save the repeat mode
        SharedPreferences preferences = getAudioPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Notify
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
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
        getEventName();
        getString(R.string.Shoutcastradio_1608837294_3b943111b8_activity_title);
    }

    /**
     * Builds the per-track context menu. Each item's group id names the action and its item id
     * carries the track position, which onContextItemSelected reads back. A missing playlist or an
     * invalid position leaves the menu empty.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The track info entry (group 6) is offered only when the item exists.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtones need a phone
        if (ringtoneMenuEnabled && hasPhoneService()) {
            // A ringtone needs both the flag and a phone, while notification and alarm sounds need
            // only their flags.
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }

        // Show as notification sound
        if (notificationMenuEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }

        // Show as alarm sound
        if (alarmMenuEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        // Share
        if (shareMenuEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Handles the track context menu, where the item id is the playlist position and the group id
     * is the action. An id of -1 goes to the base class, as do unknown groups, and every handled
     * group returns true even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;

        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                if (ringtoneMenuEnabled) {
                    // Write-settings is checked before the storage permission. Without it the user
                    // is sent to the system screen first, and onActivityResult resumes the request
                    // from the saved pending fields.
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, id);
                    } else {
                        requestWriteSettingsPermission(1, id);
                    }
                }
                break;

            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, id);
                    } else {
                        requestWriteSettingsPermission(2, id);
                    }
                }
                break;

            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, id);
                    } else {
                        requestWriteSettingsPermission(3, id);
                    }
                }
                break;

            case 4:
                if (shareMenuEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String shareText = buildTrackLabel(audioItem);
                            // buildTrackLabel returns "" for a track with neither title nor uri,
                            // so the app name is shared instead.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ThemeHelper.getAppName(this, labelResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3), because onPrepareDialog for the
                        // progress dialog reads trackInfoItem to start the fetch.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    // Download-and-play applies only to downloadable items that are not live
                    // streams.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Each PendingIntent gets a fresh request code from RequestCodes.next().
                        // With flag 0, an existing PendingIntent with the same code and an equal
                        // intent would be returned with its old extras, so a new code keeps this
                        // track's index and title.
                        int requestCode = RequestCodes.next();
                        Playlist list = playlist;
                        String track = audioItem.title;

                        Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", id);
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                        // Besides the track index and player type, the play intent carries the
                        // playlist id, the manager prefix, the title when there is one, and a
                        // PendingIntent that reloads the saved playlist file.
                        if (list != null) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", list.id);
                        }
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608837294_3b943111b8_PlaylistManager.getPrefix());
                        if (track != null && !track.isEmpty()) {
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", track);
                        }
                        Intent loadPlaylistIntent = Shoutcastradio_1608837294_3b943111b8_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608837294_3b943111b8_playlist.json");
                        playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (pendingIntent != null) {
                            // Download and play
                            if (audioCacheService != null) {
                                // With the cache service bound, the download is queued directly
                                // with the play PendingIntent. Otherwise the same request goes to
                                // the service as a DOWNLOAD intent, with AUTOPLAY true and the
                                // PendingIntent as AUTOPLAY_INTENT.
                                audioCacheService.enqueueDownload(audioItem.uri,
                                        false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1608837294_3b943111b8_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    // Download only: the same filter as group 11, with AUTOPLAY false in the
                    // unbound case.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service. There is no intent path, so nothing
                // happens while it is unbound.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // Deleting the cached copy works whether or not the service is bound,
                            // through a DELETE intent in the second case.
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            case 14:
            case 15:
                // Groups 14 and 15 both play the track at that position.
                playTrack(id);
                getEventName();
                getString(R.string.Shoutcastradio_1608837294_3b943111b8_activity_title);
                break;

            case 16:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service holds; for any other row they do nothing.
                    boolean isPlayingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    if (isPlayingTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    boolean isPlayingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    if (isPlayingTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean restartPlayback = false;
                    // Group 18 rewinds a track. For the service's current track it resets the
                    // service position and the cached progress. For any other track it resets only
                    // the cached progress, and only with the cache service bound. The rows are
                    // redrawn after either.
                    boolean isPlayingTrack = playlist.matches(audioService.getPlaylist());
                    if (isPlayingTrack && playlist.isCurrentIndex(id)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                        }
                        restartPlayback = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(id), 0);
                        restartPlayback = true;
                    }
                    if (restartPlayback) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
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
     * Maps the RingtoneManager sound types to their labels. Menu group 3 arrives as
     * TYPE_ALARM.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * pendingRequestType doubles as the permission request code (1, 2 or 3), and
     * onRequestPermissionsResult maps it back. Menu type 3 becomes TYPE_ALARM, the value
     * getSoundTypeName expects for alarms.
     */
    private void requestRingtonePermission(int ringtoneType, int trackIndex) {
        pendingRequestType = ringtoneType;
        pendingTrackIndex = trackIndex;
        // With the storage permission already held, the sound is set at once and the pending
        // request is cleared. Group 3 maps to TYPE_ALARM here, as it does in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (ringtoneType) {
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        } else {
            // Explain the need for the permission before requesting
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog uses one listener for both buttons. OK asks for the
                // permission, while Cancel, any other button or a dismissal clears the pending
                // request.
                showChoiceDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestType is read when the button is pressed
                                        // and doubles as the request code, 1 to 3.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608837294_3b943111b8.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestType);
            }
        }
    }

    /**
     * After a confirmation dialog, sends the user to the system write-settings screen for this
     * package with request code 50. The pending fields stay set until onActivityResult, which
     * continues with the storage step if the permission was given.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingRequestType = ringtoneType;
        pendingTrackIndex = trackIndex;
        showChoiceDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Handles the storage permission answer for codes 1 to 3, which are the menu groups. An empty
     * grantResults, as from an interrupted request, counts as refused, and the pending fields are
     * cleared afterwards on every path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Return from the write-settings screen. The result code is not used; canWriteSettings is
        // asked again, and when it allows writing the request resumes with the storage permission
        // step. When it still refuses, the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * type is a RingtoneManager sound type, not a menu group. getSoundTypeName throws
     * IllegalArgumentException for any other value. Each failure is reported with a toast, and
     * nothing is started.
     */
    private void setAsSound(int position, int type) {
        // Storage is checked first. Each failure path in this method only shows a toast, most of
        // them naming the sound type.
        if (!isStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            AudioItem audioItem = item;
            if (audioItem != null) {
                // A live stream cannot be set as a sound.
                if (audioItem.type.isLive()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Only the ringtone needs a phone. Notification and alarm sounds go
                    // ahead on devices without one.
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService does the work from the item, the playlist folder and the
                    // RingtoneManager type.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before Android 6.0 (API 23) there is no runtime write-settings permission, so the check
     * passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means there is
     * none.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only when external storage is mounted with write access; the separate
     * MEDIA_MOUNTED_READ_ONLY state does not pass.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheSyncTask != null) {
            // cancel(true) also marks the task cancelled, which its loops check between items and
            // which onPostExecute checks before redrawing.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // host must be set before execute, because doInBackground reads the activity's playlist
        // and services through it.
        cacheSyncTask.host = this;
        cacheSyncTask.execute();
    }

    /**
     * Shows the current playlist. The first call creates the adapter with this activity as its
     * listeners, and later calls swap the playlist into the existing adapter. It then restores the
     * saved scroll row, resyncs the cache states and runs any pending autoplay if the service is
     * already bound.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608837294_3b943111b8));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();
        syncCache();

        if (playlist != null && audioService != null) {
            // Autoplay starts only when the service is stopped, or paused on another list; as in
            // onServiceConnected, the index is cleared either way.
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                // Unlike in onServiceConnected, the pending first-track play here also respects
                // the service state.
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            } else {
                // Nothing to play
                return;
            }
            // Reached from both autoplay branches, so the flag is cleared once either has been
            // considered.
            autoPlayPending = false;
        }
    }

    /**
     * Shows exactly one of play and pause. A playing service counts only when it is playing this
     * playlist, so while another list plays this screen still shows play. The buttons are looked
     * up lazily if onCreate did not find them.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the time view lazily; without it in the layout the call does nothing.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Create the share text for a track: its name, artist, album and year
     *
     * @param item the item whose information is being retrieved
     * @return the "listening to" text for the name in the form "<trackName> (<artist>, <album>, <year>)"
     */
    private String buildTrackLabel(final AudioItem item) {
        // Create the share text
        String trackInfo = "";
        // Example: title Song, artist Ann and year 1999 with no album give Song (Ann, 1999); with
        // only album Live it is Song (Live). A remote item then gets a space and its source
        // appended. With no title, the source alone is used. The listening_to format is applied
        // only when trackInfo is not empty; otherwise "" is returned.
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    name += " (";
                    if (hasArtist) {
                        name += artist;
                        if (hasAlbum) {
                            name += ", " + album;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            name += album;
                            if (hasYear) {
                                name += ", " + year;
                            }
                        } else if (hasYear) {
                            name += year;
                        }
                    }
                    name += ")";
                }
                trackInfo = name;
                if (item.isRemote()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.uri;
                }
            } else {
                String source = item.uri;
                if (source != null && source.length() > 0) {
                    trackInfo = item.uri;
                }
            }
        }
        return trackInfo.length() > 0 ? getString(R.string.listening_to, trackInfo) : "";
    }

    /**
     * Lowercases the fixed name and appends _event, always giving radio_event.
     */
    private static String getEventName() {
        String activityName = "Radio";
        String eventName = activityName.toLowerCase() + "_event";
        return eventName;
    }

    /**
     * The shared file named after AudioActivity holds the shuffle and repeat modes; the scroll
     * position uses the per-activity getPreferences file instead.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The mode comes from the activity's playlist first, then from the service, and is SEQUENTIAL
     * when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        // Get the mode
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the first fully visible row for restoreScrollPosition, storing -1 (no row fully
     * visible, as in an empty list) as 0, together with the playlist's playback state name and
     * current index. It does nothing before the layout manager exists.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int scrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollIndex == -1) {
                scrollIndex = 0;
            }

            // Save the scroll position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                // Jumps to the saved row, or to 0 when none was saved; setupAdapter calls this
                // after each adapter change.
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * While playback is paused, titleBlinker ticks this runnable to blink the current time.
     * Wherever the blinker is stopped, the view is made visible again, because a tick may have
     * left it hidden.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time from the service position and reposts itself every 1000 ms
     * while the service plays; once playback stops, the chain ends after one more update. A
     * position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // Get the current position
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    // Update progress after a delay
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Get the current position
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    // Update progress after a delay
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * True for a non-null uri that differs from the last failing one. A null uri gives false, so
     * onPrepareDialog shows empty info for it instead of fetching.
     */
    private boolean isNewTrack(final String path) {
        return (path != null && !path.equals(badHtml));
    }

    /**
     * Builds the info dialog text for a stream from ShoutcastInfo and shows it. The task fields
     * are cleared at once, and the rest is posted to the main thread, where the progress dialog is
     * removed before dialog 2 is shown.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
        trackInfoTaskRef = null;
        trackInfoItem = null;

        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(3);
                String shoutcast = "";

                // Only the shared instance from ShoutcastInfo.empty() counts as no data, since the
                // comparison is by identity. A real result lists online status, current and unique
                // listeners, peak and maximum listeners, and bitrate, one per line.
                if (info != null && info != ShoutcastInfo.empty()) {
                    String newLine = System.getProperty("line.separator");
                    // A song title from the stream goes under the item title, separated by a blank
                    // line.
                    if (info.getSongTitle().length() > 0) {
                        trackInfoTitle = audioItem.title + newLine + newLine + info.getSongTitle();
                    } else {
                        trackInfoTitle = audioItem.title;
                    }

                    // Any non-zero status reads as online.
                    shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                    shoutcast += newLine;
                    shoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                    shoutcast += newLine;
                    shoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners);
                    shoutcast += newLine;
                    shoutcast += getString(R.string.metadata_max_listeners, info.maxListeners);
                    shoutcast += newLine;
                    shoutcast += getString(R.string.metadata_bitrate, info.bitrate);

                    trackInfoShoutcast = shoutcast;
                } else {
                    trackInfoTitle = audioItem.title;

                    trackInfoShoutcast = shoutcast;
                }
                // Streams have no tag data here, so artist, album and year stay empty and their
                // sections are hidden.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = audioItem.description;

                trackInfoScrollY = 0;
                showingTrackInfo = true;
                // showingTrackInfo is set before showDialog, so onPrepareDialog fills the view.
                showDialog(2);

                isNewTrack(audioItem.uri);
            }
        });
    }

    /**
     * Shows an OK/Cancel dialog where both buttons call positiveListener, which tells them apart
     * by its which argument; cancelListener handles a dismissal without a button.
     */
    private void showChoiceDialog(String message, DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Colours the controls. A primary of -1 asks for the toolbar theme's primary colour, and any
     * other value is used directly. secondaryColor starts as the primary colour and becomes the
     * theme's accent colour when the toolbar style resolves.
     */
    private void applyThemeColors(int primary) {
        if (primary == -1) {
            // Theme mode
            int stylePrimary = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            // An unresolved style (0) leaves primaryColor unchanged.
            if (stylePrimary != 0) {
                primary = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, stylePrimary));
                primaryColor = primary;
            }
        } else {
            primaryColor = primary;
        }

        secondaryColor = primaryColor;

        // Set secondary normal
        int styleSecondary = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (styleSecondary != 0) {
            Context themedContext = ThemeUtils.getThemedContext(this, styleSecondary);
            secondaryColor = ThemeUtils.getAccentColor(themedContext, primaryColor);
        }

        // Play
        ImageView play = (ImageView) findViewById(R.id.play);
        // The play, pause and stop icons are tinted with SRC_IN, which keeps their shape and
        // replaces their colour; the title and time take the same colour as text.
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Use primary color for title text
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }

        // Current time
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }

        // Stop
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        // The class names come from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608837294_3b943111b8_activity_title);
    }

    @Override
    protected final boolean checkAccess() {
        return licenseChecker.isAllowed(this, "none");
    }

    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        // -1 keeps the controls' background as it is; any other value becomes accentColor and
        // paints the music_controls bar.
        if (backgroundColor != -1) {
            accentColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(accentColor);
            }
        }

        // The foreground colour goes to applyThemeColors, where -1 means use the theme.
        applyThemeColors(foregroundColor);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the content ad into contentAdLayout after the base refresh, as onCreate does at
        // start.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the two managed dialogs: 2 is the track info view, and 3 is the indeterminate
     * progress shown while info is fetched. A managed dialog is created once and reused until
     * removeDialog, which is why each finished fetch removes dialog 3.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo, so a later onPrepareDialog leaves the
                // view alone.
                dialog = new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the running task and forgets it, so its
                // result is dropped.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTaskRef != null) {
                            trackInfoTaskRef.cancel(true);
                            trackInfoTaskRef = null;
                            trackInfoItem = null;
                            removeDialog(3);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu from xml
        MenuInflater inflater = getMenuInflater();
        // Share becomes an always-visible action when it is enabled, and is removed otherwise. The
        // refresh item is kept only when needRefreshAction is set, and a spinner asked for earlier
        // is shown now that the item can be found; otherwise refreshMenuItem stays null and
        // showRefreshAction defers again.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Customize the menu items
        if (shareActionEnabled) {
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
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base activity's createOptionsMenu finishes the menu with the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Handles the action bar. Refresh, share, current track and stop always consume the event, and
     * the repeat items consume it only with a playlist. The shuffle items set the mode but leave
     * consumed false, so the base class sees them too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean consumed = false;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;

        switch (id) {
            case R.id.refresh:
                // The scroll row is saved before expanding, so setupAdapter can return to it when
                // the expanded list arrives.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608837294_3b943111b8_activity_title);
                consumed = true;
                break;

            case R.id.share:
                String shareText = "";
                // Share text comes from the service's now-playing text when it has a track,
                // skipping the no_track placeholder, with the uri added for remote items.
                // Otherwise it is the label of the list's current item, and failing that,
                // listening to the app name. Example: a remote stream now playing Morning Show
                // gives the listening_to text for that title, a space and the stream uri.
                if (audioService != null && audioService.hasTrack()) {
                    // Get the name of the current track
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 &&
                            !trackName.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackName);
                    }

                    // Add the source of a remote track
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    shareText = buildTrackLabel(audioItem);
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            ThemeHelper.getAppName(this, labelResId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                consumed = true;
                break;

            case R.id.goto_current_track:
                // This item does not scroll anywhere; it only shows no_current_track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaybackMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaybackMode(shuffleMode, null);
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    consumed = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                // Stop is consumed even without a service, so the base class never receives it.
                consumed = true;
                break;

            default:
                consumed = false;
                break;
        }

        // Let the base class handle it
        if (consumed == true) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the dialog, menu and title state, and each key must match the one read back in
     * onCreate. The pending info item is saved only while a fetch is running.
     */
    @Override
    public void onSaveInstanceState(@android.support.annotation.NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Waiting for the track info to complete
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Last bad source
        outState.putString("LastBad7Html", badHtml);

        // Is TrackInfo showing
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog shows and its view exists; otherwise no
        // offset is saved and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            // Save the scroll y
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        // TrackInfo text (to populate dialog when restoring activity)
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save the menu state
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the track title
        outState.putString("StatusText", trackTitle);
    }

    /**
     * Sets up the controls and the list, restores the dialog and menu state, and then either
     * builds the playlist from resources or asks the manager for it; in the second case the list
     * appears later through PlaylistManagerReceiver. The services are bound in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        super.onCreate(bundle);

        // Initialize the local broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set the title
        setActivityTitle(R.string.Shoutcastradio_1608837294_3b943111b8_activity_title);

        // Inflate the controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The controls stub is replaced by radio_controls. An inflated id of -1 (View.NO_ID)
            // leaves the inflated root with the id from its own layout.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflatedControls = stub.inflate();
            if (inflatedControls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Set playButton listener
        if (playButton == null) {
            // The buttons are looked up after the stub has been inflated, so views from
            // radio_controls can be found.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Set pauseButton listener
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Set stopButton listener
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size tells RecyclerView that adapter changes do not change its own size, so it
        // can skip a full layout pass on each update.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Get the app label
        if (labelResId == -1) {
            labelResId = ThemeHelper.getThemeId(this);
        }

        // Restore the TrackInfo and source if possible
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            // The field keeps only the saved flag, while the local copy also turns true when a
            // fetch was pending; both feed the maxAge choice below.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // bundle is the same object as savedInstanceState.
            badHtml = bundle.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showingTrackInfo = true;
            }

            // TrackInfo message bits
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Get the text in the TextView
            trackTitle = savedInstanceState.getString("StatusText");
            if (trackTitle != null) {
                // The saved title is put back at once, before any service is bound.
                setTrackTitle(trackTitle);
            }

            // Restore the menu state
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Get any incoming information
        Intent intent = getIntent();
        // Launch extras are read only on first creation, so a recreated activity does not repeat
        // the autoplay.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle, an expandable list is loaded from the saved file and any other
        // list is built here; when the manager is busy, its coming broadcast delivers the list.
        if (!Shoutcastradio_1608837294_3b943111b8_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608837294_3b943111b8_track_types,
                    R.array.Shoutcastradio_1608837294_3b943111b8_track_files);
            if (playlistExpandable) {
                // Load the playlist file; force a fresh one when the track info is showing
                needRefreshAction = true;
                long maxAge = 86400000l; // one day
                // Either flag sets maxAge to 0 instead of one day.
                if (this.showingTrackInfo || showingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylistFile(maxAge);
            } else {
                // Create the new playlist using the expander
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608837294_3b943111b8/radio_playlist_115";
                // addTracks reads files, titles, descriptions and types from four parallel arrays,
                // and the result is configured and built into the playlist, so the adapter can be
                // set up at once.
                Playlist.PlaylistExpander trackExpander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608837294_3b943111b8_track_files,
                        R.array.Shoutcastradio_1608837294_3b943111b8_track_titles,
                        R.array.Shoutcastradio_1608837294_3b943111b8_track_descriptions,
                        R.array.Shoutcastradio_1608837294_3b943111b8_track_types);
                trackExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                trackExpander.shuffleMode = getPlaylistMode();
                // Repeat starts OFF here regardless of the saved REPEAT_MODE. The shuffle mode set
                // above comes from getPlaylistMode, which finds neither a playlist nor a service
                // this early in a new instance and so returns SEQUENTIAL.
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.ownerClassName = getClass().getName();
                playlist = trackExpander.build();
                setupAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // On first creation the expandable flag is worked out afresh; after recreation the
                // saved values stand.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608837294_3b943111b8_track_types,
                        R.array.Shoutcastradio_1608837294_3b943111b8_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1608837294_3b943111b8_PlaylistManager.isExpanding(this)) {
                // The options menu does not exist yet in onCreate, so this only sets
                // progressWhenReady, and the spinner appears in onCreateOptionsMenu.
                showRefreshAction();
            }
        }

        // Volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initialize and start updating the ads
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Remember the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Set theme colors
        applyThemeColors(-1);
    }

    private int lastRotation = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll row is saved on every pause, so setupAdapter can restore it.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Get the playlist status
        if (playlistExpandable) {
            // Only expandable lists check the manager again. An EXPANDED status expands once more,
            // a SAVED one reloads the file with a one-day limit, and other statuses do nothing.
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608837294_3b943111b8_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000l;
                loadPlaylistFile(maxAge);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the AudioService.
        if (!serviceBound && !bindRequested) {
            // bindRequested is set before bindService, so a repeated onStart before the connection
            // arrives does not bind twice.
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Start receiving messages from the services
        if (audioServiceReceiver == null) {
            // One filter covers the five service actions; AudioServiceReceiver ignores them all
            // unless the service plays this playlist.
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Ringtone service messages
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Start receiving messages from the playlist manager
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Update the UI
        refreshPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override()
    public void onStop() {
        super.onStop();

        // Save the playlist as a file
        if (playlistExpandable && !Shoutcastradio_1608837294_3b943111b8_PlaylistManager.isSavingOrExpanding(this)) {
            // The playlist is saved on every stop, unless the manager is already saving or
            // expanding.
            savePlaylistFile();
        }

        // Stop the cache sync task
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Disconnect AudioService
        if (serviceBound || bindRequested) {
            // Unbinds whenever a bind was requested, even if the connection never arrived.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        // Stop receiving broadcasts
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Stop listening to broadcasts from the playlist manager
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again. A null trackTitleView also lets
        // refreshPlayback rewrite the title after the next onStart.
        trackTitleView = null;
        seekBar = null;

        // Make sure the refresh action is closed
        hideRefreshAction();

        // Stop flashing the time
        if (titleBlinker != null) {
            // The time is made visible after the blinker stops, because a tick may have left it
            // hidden.
            titleBlinker.stop();
            if (currentTimeView != null) {
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }

        // Stop updating the time; onStart and onServiceConnected start it again
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
    }

    @Override()
    protected void onRestoreInstanceState(@android.support.annotation.NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override()
    public void onDestroy() {
        // A running info task is cancelled and audioService is dropped before the base teardown,
        // so callbacks that arrive later find no task and no service.
        if (trackInfoTaskRef != null) {
            trackInfoTaskRef.cancel(true);
            trackInfoTaskRef = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override()
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Refills the managed dialogs each time they are shown. For 2, each of the artist, album,
        // year, SHOUTcast and description sections shows its text or, when empty, is hidden along
        // with its heading and separator line. For 3, the fetch for trackInfoItem is started.
        super.onPrepareDialog(id, dialog);

        // Write the TrackInfo
        if (id == 2) {
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                // An empty title shows track_has_no_title instead of hiding the section.
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textView.setText(trackInfoTitle);
                } else {
                    textView.setText(getString(R.string.track_has_no_title));
                }
            }
            View line = null;

            // Artist
            View headingView = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            View separatorView = line;
            int visibility = View.VISIBLE;
            TextView sectionTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setText(trackInfoArtist);
                    sectionTextView.setVisibility(visibility);
                }
            } else {
                visibility = View.GONE;

                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setVisibility(visibility);
                }
            }

            // Album
            headingView = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            separatorView = line;
            visibility = View.VISIBLE;
            sectionTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setText(trackInfoAlbum);
                    sectionTextView.setVisibility(visibility);
                }
            } else {
                visibility = View.GONE;

                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setVisibility(visibility);
                }
            }

            // Year
            headingView = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            separatorView = line;
            visibility = View.VISIBLE;
            sectionTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setText(trackInfoYear);
                    sectionTextView.setVisibility(visibility);
                }
            } else {
                visibility = View.GONE;

                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setVisibility(visibility);
                }
            }

            // SHOUTcast
            headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            separatorView = line;
            visibility = View.VISIBLE;
            sectionTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setText(trackInfoShoutcast);
                    sectionTextView.setVisibility(visibility);
                }
            } else {
                visibility = View.GONE;

                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (sectionTextView != null) {
                    sectionTextView.setVisibility(visibility);
                }
            }

            // Description
            headingView = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            separatorView = line;
            visibility = View.VISIBLE;
            final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (descriptionTextView != null) {
                    descriptionTextView.setText(trackInfoDescription);
                    descriptionTextView.setVisibility(visibility);
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so that it runs after the view has been laid out
                        // with the new text; only the description branch restores it.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Restore the saved scroll position
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                visibility = View.GONE;

                if (headingView != null) headingView.setVisibility(visibility);
                if (separatorView != null) separatorView.setVisibility(visibility);
                if (descriptionTextView != null) {
                    descriptionTextView.setVisibility(visibility);
                }
            }

        }

        // Get TrackInfo and then display it by rewriting the dialog
        else if (id == 3) {
            final AudioItem audioItem = trackInfoItem;
            // With no item to fetch, the last branch below simply removes the progress dialog.
            if (audioItem != null) {
                // A live stream uses StreamInfoTask on its uri. A uri that failed last time skips
                // the network and shows empty info.
                if (audioItem.type.isLive()) {
                    // Get the stream information
                    if (isNewTrack(audioItem.uri)) {
                        trackInfoItem = audioItem;
                        StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                            @Override
                            public void onResult(final ShoutcastInfo audioStream) {
                                // All data has been retrieved
                                TrackInfoTask task = trackInfoTaskRef;
                                // A cleared or cancelled trackInfoTaskRef, from a cancelled
                                // progress dialog or from onDestroy, drops the result.
                                if (task == null || task.isCancelled()) {
                                    return;
                                }
                                trackInfoTaskRef = null;
                                trackInfoItem = null;

                                // Create the TrackInfo screen
                                if (mainHandler == null) {
                                    return;
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(audioItem, (ShoutcastInfo) audioStream);
                                    }
                                });
                            }

                            @Override
                            public void onError(String uri, int code) {
                                // The task follows an error with onResult(ShoutcastInfo.empty()).
                                if (code == -3 || code == -1) {
                                    // Only these two codes record the uri as bad; the empty result
                                    // that follows still shows a dialog.
                                    badHtml = uri;
                                }
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        // The reference is stored before execute, so the callback finds it when
                        // the result arrives.
                        trackInfoTaskRef = task;
                        task.execute(new String[]{audioItem.uri});
                    } else {
                        // The source is known to be bad, show what is known
                        showTrackInfo(audioItem, ShoutcastInfo.empty());
                    }
                    // Live items stop here and never reach the tag readers.
                    return;
                }

                // Start the async task
                trackInfoItem = audioItem;
                // Tag results from either task come through this callback and end in dialog 2. The
                // item's own title wins, and the tag title is used only when the item has none.
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(
                            final TrackInfo tag) {
                        // All data has been retrieved
                        TrackInfoTask task = trackInfoTaskRef;
                        if (task == null || task.isCancelled()) {
                            return;
                        }
                        trackInfoTaskRef = null;
                        trackInfoItem = null;

                        // Create the TrackInfo screen
                        if (mainHandler == null) {
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                                trackInfoTitle = audioItem.title;

                                // Set what information is known without any tag
                                trackInfoTaskRef = null;
                                trackInfoArtist = "";
                                trackInfoAlbum = "";
                                trackInfoYear = "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = audioItem.description;

                                // Add the tag information if available
                                if (tag != null) {
                                    // Use the tag title when the item has none
                                    if (audioItem.title == null || audioItem.title.length() == 0) {
                                        if (tag.title != null && tag.title.length() > 0) {
                                            trackInfoTitle = tag.title;
                                        } else {
                                            trackInfoTitle = audioItem.title;
                                        }
                                    }
                                    String artist = tag.artist;
                                    if (artist != null && artist.length() > 0) {
                                        trackInfoArtist = artist;
                                    }
                                    String album = tag.album;
                                    if (album != null && album.length() > 0) {
                                        trackInfoAlbum = album;
                                    }
                                    String year = tag.year;
                                    if (year != null && year.length() > 0) {
                                        trackInfoYear = year;
                                    }
                                    trackInfoDescription = audioItem.description;
                                }

                                trackInfoScrollY = 0;

                                // Show the dialog
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        });
                    }
                };

                // Read the tags of an asset directly from the asset file
                if (audioItem.isAsset()) {
                    // Asset items are read from the app's assets through a file descriptor; all
                    // other items are read by uri through RemoteInfoTask.
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTaskRef = task;
                    try {
                        String source = audioItem.uri;
                        // A non-empty playlist folder prefixes the asset path: folder radio and
                        // uri a.mp3 open radio/a.mp3.
                        if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                            source = playlist.folder + "/" + source;
                        }
                        task.execute(getAssets().openFd(source));
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTaskRef = null;
                        trackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    showTrackInfo(audioItem, ShoutcastInfo.empty());
                                }
                            });
                        }
                    }
                } else {
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    trackInfoTaskRef = task;
                    task.execute(new String[]{audioItem.uri});
                }
            } else if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Reconciles each playlist row's cache record with the files on disk and with the service, off
     * the main thread. It reads the activity's fields through host and returns whether anything
     * changed, and onPostExecute redraws the list only for a change from a run that was not
     * cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute.
         */
        Shoutcastradio_1608837294_3b943111b8 host;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // Update download status of items in the playlist only
            boolean changed = false;
            Playlist playlist = host.playlist;
            // Both fields are read once here, so a later change on the activity does not affect
            // this run.
            AudioService audioService = host.audioService;
            if (playlist != null && host.audioCacheService != null) {
                // Preferences are read once per run; with caching off, every file existence check
                // below yields false.
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();

                // Sync to current player state
                if (audioService != null) {
                    // thisPlaylist tells whether the service plays this playlist. When it does not,
                    // currentItem is AudioItem.empty() and only file and queue states are synced.
                    boolean thisPlaylist = playlist.matches(audioService.getPlaylist());
                    AudioItem currentItem = (thisPlaylist) ? audioService.getCurrentItem()
                            : AudioItem.empty();

                    // Sync up status
                    final int n = playlist.size();
                    // The loop stops early once the task is cancelled, and the partial result is
                    // then ignored.
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String itemSource = item.uri;
                            boolean match = item.isSameAs(currentItem);
                            if (host.audioCacheService.isDownloaded(itemSource)) {
                                String cachedFile;
                                CacheItem cacheItem = host.audioCacheService.getItem(itemSource);
                                // A pinned item must have its file. With caching on and the file
                                // present nothing changes; a missing file, or caching off, unpins
                                // the item.
                                if (cacheItem.pinned == true) {
                                    boolean exists = false;
                                    if (cachingEnabled && host.audioCacheService != null) {
                                        cachedFile = cacheItem.fileName;
                                        if (cachedFile != null && cachedFile.length() > 0) {
                                            String filePath = host.audioCacheService.getFilePath(cachedFile);
                                            File file = new File(filePath);
                                            exists = file.exists();
                                        }
                                    }
                                    if (exists == false) {
                                        // Cached file exists only if flag is set
                                        host.audioCacheService.setItemFlag(itemSource, false);
                                        changed = true;
                                    }
                                } else {
                                    // If the flag is not set, then the state should not be DOWNLOADED
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    // An unpinned item in DOWNLOADED state is pinned when its file
                                    // exists and set back to NONE otherwise; either way it counts
                                    // as a change.
                                    if (cacheState == CacheItem.CacheState.DOWNLOADED) {
                                        boolean exists = false;
                                        if (cachingEnabled && host.audioCacheService != null) {
                                            cachedFile = cacheItem.fileName;
                                            if (cachedFile != null && cachedFile.length() > 0) {
                                                String filePath = host.audioCacheService.getFilePath(cachedFile);
                                                File file = new File(filePath);
                                                exists = file.exists();
                                            }
                                        }
                                        if (exists == true) {
                                            host.audioCacheService.setItemFlag(itemSource, true);
                                        } else {
                                            host.audioCacheService.setItemStatus(itemSource,
                                                    CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items are downloaded again when auto-download is on,
                                // except live streams. PLAYING or STREAMING on anything but the
                                // service's current track of this list becomes STOPPED.
                                if (autoDownloadEnabled == true
                                        && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        host.audioCacheService.download(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!(thisPlaylist == true && match == true)) {
                                        host.audioCacheService.setItemStatus(itemSource,
                                                CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track's state follows the service: STREAMING or PLAYING
                            // while it plays and PAUSED while it is paused, while a stopped
                            // service leaves the state alone. This runs for the current item
                            // whether or not it is downloaded.
                            if (thisPlaylist == true && match == true) {
                                // Sync the state of the current track
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        host.audioCacheService.setItemStatus(itemSource,
                                                CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        host.audioCacheService.setItemStatus(itemSource,
                                                CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (audioService.isPaused()) {
                                    host.audioCacheService.setItemStatus(itemSource,
                                            CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Sync up status
                    String cachedFile;
                    // Without the service, only the pin and DOWNLOADED checks run, and play states
                    // are left unchanged.
                    final int n = playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String itemSource = item.uri;
                            if (host.audioCacheService.isDownloaded(itemSource)) {
                                CacheItem cacheItem = host.audioCacheService.getItem(itemSource);
                                if (cacheItem.pinned == true) {
                                    boolean exists = false;
                                    if (cachingEnabled && host.audioCacheService != null) {
                                        cachedFile = cacheItem.fileName;
                                        if (cachedFile != null && cachedFile.length() > 0) {
                                            String filePath = host.audioCacheService.getFilePath(cachedFile);
                                            File file = new File(filePath);
                                            exists = file.exists();
                                        }
                                    }
                                    if (exists == false) {
                                        // Cached file exists only if flag is set
                                        host.audioCacheService.setItemFlag(itemSource, false);
                                        changed = true;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    // If the flag is not set, then the state should not be DOWNLOADED
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    if (cacheState == CacheItem.CacheState.DOWNLOADED) {
                                        boolean exists = false;
                                        if (cachingEnabled && host.audioCacheService != null) {
                                            cachedFile = cacheItem.fileName;
                                            if (cachedFile != null && cachedFile.length() > 0) {
                                                String filePath = host.audioCacheService.getFilePath(cachedFile);
                                                File file = new File(filePath);
                                                exists = file.exists();
                                            }
                                        }
                                        if (exists == true) {
                                            host.audioCacheService.setItemFlag(itemSource, true);
                                        } else {
                                            host.audioCacheService.setItemStatus(itemSource,
                                                    CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (host.playlist != null) {
                AudioCacheService service = host.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // doInBackground always returns a Boolean, so the cast holds.
            Boolean changed = (Boolean) result;

            // Update the view only if not cancelled
            if (!isCancelled() && changed) {
                // Update the view
                if (host.recyclerView != null) {
                    RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Starts a fresh expansion by the playlist manager. A playlist with name, modes and owner but
     * no tracks goes through setCurrentPlaylist, and the intent carries the four track arrays and
     * the file name with SAVE_AFTER_EXPANDING set. PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * broadcast later closes the spinner shown at the end.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608837294_3b943111b8_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608837294_3b943111b8/radio_playlist_115";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Playlist playlist = expander.build();
        Shoutcastradio_1608837294_3b943111b8_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608837294_3b943111b8_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608837294_3b943111b8_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608837294_3b943111b8_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608837294_3b943111b8_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608837294_3b943111b8_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    private void showRefreshAction() {
        // Show the refresh progress, or remember to show it once the menu is ready
        boolean delayRefresh = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            delayRefresh = true;
        }

        // Save the progress bar show
        progressWhenReady = delayRefresh;
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressWhenReady = false;
    }

    // Audio
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Stores the text in trackTitle, which onSaveInstanceState keeps as StatusText, and shows it
     * once the view is found.
     */
    private void setTrackTitle(String title) {
        trackTitle = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private boolean isPlayingPlaylist() {
        // Are we playing this playlist? It may be playing another one.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Plays a track of this playlist. It moves the current index first; then, when the adapter has
     * an item at that index and the service exists, it gives the service this playlist and a play
     * intent. Without a service nothing is sent, though the index has moved.
     */
    private void playTrack(int trackIndex) {
        // Update the playlist
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // The title view is looked up again on the next update
            trackTitleView = null;

            // An unbound activity binds with the same play intent so the position can be followed,
            // while a bound one refreshes the controls at once.
            if (!serviceBound) {
                // Bind so we know the current position
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Update the controls
                refreshPlayback();
            }
        }
    }

    /**
     * Brings a newly loaded list in line with what the service is playing, then hands it to the
     * service. The comparison uses the playlist field, which both callers have just set to list.
     */
    private void syncServicePlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service list that differs and does not match the new one belongs to
                    // another playlist, so nothing is handed over.
                    if (!servicePlaylist.matches(list)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // Example: the service list's index is 3, but its item 3 is not the service's
                    // current item. The current item is looked up in the new list, first as an
                    // object and then by uri; if it is found at 5, the new list's index becomes 5.
                    // If it is not found, the result is -1 and the index stays unchanged.
                    if (currentTrack == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = list.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = list.indexOfUri(audioItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // Copy the current track to the playlist if it is valid
                    if (list.isValidIndex(currentTrack)) {
                        list.setCurrentIndex(currentTrack);
                    }
                }
                // The playback state is copied whenever the service has a list, even when the two
                // lists were equal.
                list.playbackState = audioService.getState();
            }

            // Update the audioService
            audioService.setPlaylist(list);
            audioService.playerType = 3;
        }
    }

    /**
     * Mirrors service broadcasts into the controls. Every broadcast is ignored unless the service
     * holds this playlist, so another list playing leaves this screen unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore all broadcasts if the current playlist is not being played by the service
            if (!isPlayingPlaylist()) {
                return;
            }

            // Reflect playback state
            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // valueOf needs a valid PlaybackState name in the STATE extra; a missing or
                // unknown name throws.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    // Preparing shows the new title and the pause button early and resets the time
                    // and seek bar to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);

                        // Stop flashing the time
                        if (titleBlinker != null && currentTimeView != null) {
                            titleBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Playing:
                        // Playing refreshes the controls, which also restarts the one-second
                        // progress updates.
                        refreshPlayback();
                        updatePlayPauseButtons(true);

                        // Stop flashing the time
                        if (titleBlinker != null && currentTimeView != null) {
                            titleBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);

                        // Flash the time when paused
                        if (titleBlinker != null) {
                            // Paused shows play and starts the time blinking.
                            titleBlinker.start();
                        }
                        break;

                    case Stopped:
                        // Reset the seekbar
                        if (seekBar == null) {
                            // Only the Stopped case looks the seek bar up; the other cases use it
                            // only if it has already been found.
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");

                        updatePlayPauseButtons(false);

                        // Stop flashing the time
                        if (titleBlinker != null && currentTimeView != null) {
                            titleBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Change text
                        if (trackTitle != null &&
                                !trackTitle.equals(getString(R.string.no_track))) {
                            // The title is cleared unless it already shows the no_track
                            // placeholder.
                            setTrackTitle("");
                        }
                        break;
                }

                // Update the playlist
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Each state change redraws the rows so the playing row shows its new state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // Reflect play position
            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the seekbar
                int seekPosition;
                if (seekBar != null) {
                    // SEEK_POSITION defaults to 0, and the value is formatted with TimeFormatter
                    // for the time text.
                    seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    seekPosition = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                return;
            }

            // Reflect the title
            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty title becomes no_track. A real title is blanked when the service is
                // already stopped and the shown title is not no_track.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        // Clear the title when stopped
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Stopped &&
                                trackTitle != null &&
                                !trackTitle.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                }
                setTrackTitle(title);
                return;
            }

            // Select the playing track
            if ("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; an error without a message changes nothing.
                String message = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (message != null) {
                    // Show the error message as the title
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Applies playlist manager results. LOADED and EXPANDED both adopt the manager's playlist,
     * sync it with the service and rebuild the adapter. NOT_LOADED starts an expansion instead,
     * and an ERROR_EXPANDING error closes the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Apply the playlist to the UI
            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // restartPlayback is worked out against the old playlist before it is replaced: it
                // is true when the service has no list or one that matches the old list.
                Playlist servicePlaylist;

                // Hand the playlist to the audioService if it is playing this one
                boolean restartPlayback = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // getPlaylistMode also runs before the replacement, so the shuffle mode carries
                // over from the old list, while repeat is reset to OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // Get the playlist file
                servicePlaylist = Shoutcastradio_1608837294_3b943111b8_PlaylistManager.getCurrentPlaylist();
                if (servicePlaylist != null) {
                    playlist = servicePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Update the playing playlist state
                    syncServicePlaylist(playlist);

                    // Refresh the UI
                    setupAdapter();
                    // The loaded list is written back to the file at once.
                    savePlaylistFile();

                    if (restartPlayback == true) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlayback();

                    // Flash while paused
                    if (audioService != null) {
                        // A list already paused in the service makes the time flash, as in
                        // onServiceConnected.
                        boolean isPlayingPlaylist = isPlayingPlaylist();
                        if (isPlayingPlaylist && audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                }
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expand the playlist for display
                expandPlaylist();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Hand the playlist to the service if it is playing this one
                boolean restartPlayback = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // Get the playlist file
                Playlist servicePlaylist;
                servicePlaylist = Shoutcastradio_1608837294_3b943111b8_PlaylistManager.getCurrentPlaylist();
                // Unlike the LOADED branch, this one does not call savePlaylistFile; the expand
                // intent asked for SAVE_AFTER_EXPANDING.
                if (servicePlaylist != null) {
                    playlist = servicePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Sync with service playlist
                    syncServicePlaylist(playlist);

                    // Update the activity
                    setupAdapter();
                    if (restartPlayback == true) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // Close the refresh action
                hideRefreshAction();
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608837294_3b943111b8.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (statusMessage != null) {
                    // STATUS must name a PlaylistStatus; only ERROR_EXPANDING has an effect, which
                    // is to close the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
                    switch (status) {
                        case ERROR_EXPANDING:
                            // Close the spinning circle
                            hideRefreshAction();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered between onStart and onStop for the two SetRingtoneService results; each returns
     * without further action.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }

            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
