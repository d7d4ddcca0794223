/*
 * Runs a radio screen that lists stream and file tracks in a RecyclerView, binds an AudioService
 * for playback and an AudioCacheService for downloads, and keeps both in step with the list. The
 * playlist is either built here from resource arrays or loaded, expanded and saved to a JSON file
 * by a playlist manager service, whose local broadcasts PlaylistManagerReceiver turns into a new
 * list that is handed to the audio service. Player state comes back as local broadcasts to
 * AudioServiceReceiver, which updates the title, time, buttons and rows only while the service
 * plays this activity's list. Bindings and receivers are set up in onStart and released in onStop.
 * Track info lookups and cache reconciliation run in AsyncTasks whose results reach the UI thread
 * through a Handler or onPostExecute, while context menu actions go through permission flows and
 * managed dialogs 2 and 3.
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
 * Activity that is also the click listener for its control buttons and the adapter's callback for
 * row clicks and row context menus, so all list and button input arrives in the methods below.
 */
public class Shoutcastradio_1608836533_bb6df6a4d9 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
    private static boolean sEnabled = true;
    /**
     * Shared by every instance; checkAccess passes this activity and "none" to its isAllowed.
     */
    private static AndromoActivity.AccessChecker sAdHelper = new AndromoActivity.AccessChecker();

    /**
     * Background color last given to the music controls by applyColors; only set when a value
     * other than -1 is passed.
     */
    private int controlsColor;
    /**
     * Text last passed to setTrackTitle. It is saved as StatusText and compared with the no_track
     * string when playback stops or the now-playing text changes.
     */
    private String statusText;
    /**
     * Instance taken from the binder in audioConnection; null before the first connection and
     * again after onDestroy, so callers test it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * True once bindService for the cache service succeeded; onStart uses it to avoid binding
     * twice and onStop to decide whether to unbind.
     */
    private boolean cacheBound;
    /**
     * Null while unbound; download and delete actions then fall back to starting AudioCacheService
     * with an intent.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Only one reconciliation runs at a time: syncCache cancels the previous task before starting
     * a new one, and onStop cancels it.
     */
    private CacheStateTask cacheStateTask;
    /**
     * Content view of the track info dialog, created in onCreateDialog and read again by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved in instance state and reapplied when the
     * dialog is prepared; every new lookup resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Track info fields are written by the lookup callbacks and read by onPrepareDialog; a null or
     * empty field hides its section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set while the progress dialog is up and saved as
     * GettingTrackInfo, so a recreated activity reopens the progress dialog and restarts the
     * lookup.
     */
    AudioItem gettingTrackItem;
    /**
     * Running lookup task, kept so that cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask trackInfoTaskRef;
    /**
     * Stream uri whose info lookup reported error -1 or -3; isNewHtml stops a second lookup for
     * it. Volatile, so a value written on another thread is seen when read on the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need the playlist manager to build the list; it drives loading
     * in onCreate and onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When set, track 0 is played once both the list and the service are ready; cleared after the
     * attempt.
     */
    private boolean autoPlayPending;
    /**
     * Set while the platform retains a non-configuration instance and reset in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action of the options menu; null before the menu is created and when the menu has no
     * refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh request made before the menu existed, so onCreateOptionsMenu can show it
     * then; saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh action; it is set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be visible; its OK button and cancel clear it, and
     * it survives recreation through instance state.
     */
    boolean showingTrackInfo;
    /**
     * List shown by this activity. When the service already plays a matching list, this field is
     * switched to the service's instance so that both share one object with one current index.
     */
    private Playlist playlist;
    private CacheSession cacheListener;
    /**
     * Null means the text-only time display; progressUpdater then updates just the time text.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Filled from ThemeHelper.getThemeId in onCreate and used to pick the app name in share text.
     */
    int languageIndex = -1;
    /**
     * Action waiting for a permission: 1 ringtone, 2 notification, 3 alarm, or -1 for none. The
     * same value is the runtime permission request code.
     */
    private int pendingPermissionType = -1;
    /**
     * List position the pending action applies to, or -1 when nothing is pending.
     */
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences each time the activity starts.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the shown toast instead
     * of queueing another one.
     */
    private Toast toast = null;
    /**
     * Color for the play, pause and stop icons and the time and title text; applyThemeColors
     * replaces this start value with the given or themed color.
     */
    private int accentColor = -536870913;
    /**
     * Derived from the toolbar theme in applyThemeColors, starting from accentColor.
     */
    private int toolbarColor = -536870913;
    /**
     * True between onServiceConnected and onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService was called and the connection may not have arrived yet; it prevents a
     * second bind in onStart and makes onStop unbind anyway.
     */
    private boolean bindRequested = false;
    /**
     * The ringtone, notification and alarm entries of the row context menu are offered, and acted
     * on, only while their flag is true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Gates the share entry of the row context menu and its handling.
     */
    private boolean shareAllowed = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action stays and is shown as an action
     * button.
     */
    private boolean shareMenuVisible = true;
    /**
     * Visibility the next blink tick applies; each tick flips it.
     */
    private boolean timeVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted to it run on the UI
     * thread; lookup callbacks use it to touch dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int startRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra on a fresh start, or -1; consumed by
     * whichever of onServiceConnected and refreshList first finds both the list and the service
     * ready.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles the audio service binding requested in onStart or playTrack.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder must be a ServiceBinder, otherwise this cast throws; the reference it
            // yields may still be null, which the checks below allow for.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Title, time and buttons are brought up to date as soon as the service is known,
            // before the lists are reconciled.
            refreshPlaybackUi();
            // A service paused on this list makes the time blink straight away, as the Paused
            // broadcast would.
            if (audioService != null && isCurrentPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                startBlinking();
            }

            if (playlist != null && audioService != null)
            {
                // Three cases: the service holds a non-empty list matching ours, and ours is
                // replaced by its instance; it holds a non-empty list that does not match, and
                // neither changes; it holds none or an empty one, and it gets ours.
                Playlist playerPlaylist = audioService.getPlaylist();
                if (playerPlaylist != null && playerPlaylist.size() != 0)
                {
                    // the service already plays this list, use its instance
                    if (playlist.matches(playerPlaylist))
                    {
                        playlist = playerPlaylist;
                        // Player type 3 is the same value this class sends as PLAYER_TYPE in its
                        // play and start intents.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // The adapter is pointed at the same instance so rows show the service's
                        // current index and state.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(playerPlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // The match test runs after the adoption above, so a list just handed to the
                // service counts as matching. Example: service stopped, autoPlayTrack 2, so track
                // 2 plays; service paused on the same list, so nothing starts, but the request is
                // still used up.
                if (autoPlayTrack >= 0)
                {
                    boolean updatePlaylist = !playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && updatePlaylist))
                    {
                        playTrack(autoPlayTrack);
                    }
                    // Both requests are dropped here even when nothing was played, so a later
                    // refreshList does not start playback again.
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }

                // With no explicit track, a pending request starts the first track regardless of
                // the service's state.
                if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Handles the cache service binding made in onStart.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder must be a ServiceBinder, otherwise this cast throws.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // switchFile selects audio_cache.dat before mergeAndDeleteCache is given this
            // activity's own cache file name, and syncCache runs last so the rows are reconciled
            // after both calls.
            cacheService.switchFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Shoutcastradio_1608836533_bb6df6a4d9_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // The listener is dropped together with the binding.
            cacheListener = null;
        }
    };

    // blinks the current time while playback is paused
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // Each tick shows or hides the time. timeVisible starts false, so the first tick hides
            // it, the second shows it and so on; stopBlinking forces it visible at the end.
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    // this task updates the Current time field in the UI
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            // The loop ends when no service is known; nothing reposts it here.
            if (audioService == null)
                return;

            if (seekBar != null) // full mode, we have Seek Bar
            {
                // getPosition returns -1 when there is no position; the time text then shows 0:00.
                int progress = audioService.getPosition();
                if (progress != -1)
                {
                    seekBar.setProgress(progress);
                    setTimeText(TimeFormatter.format(progress));
                }
                else
                {
                    seekBar.setProgress(progress);
                    setTimeText("0:00");
                }

                // Reposting once a second keeps the loop alive while playing; once playback pauses
                // or stops, the next run does not repost and the loop ends.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
                return;
            }

            // text-only player
            int progress = audioService.getPosition();
            if (progress != -1)
                setTimeText(TimeFormatter.format(progress));
            else
                setTimeText("0:00");

            // The text-only path reposts on the time view, the view refreshPlaybackUi and onStop
            // remove callbacks from.
            if (audioService.isPlaying())
                currentTimeView.postDelayed(progressUpdater, 1000L);
        }
    };

    /**
     * Redraws title, time and buttons from the service, but only while the service plays this
     * activity's list; otherwise the controls stay as they are.
     */
    private void refreshPlaybackUi()
    {
        if (audioService != null && isCurrentPlaylistActive())
        {
            if (audioService.hasTrack())
            {
                // The title is only rewritten while trackTitleView is cleared, which playTrack and
                // onStop do; at other times NOW_PLAYING_TEXT_CHANGED broadcasts keep it current.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int progress = audioService.getPosition();
                // Example: 75000 from getPosition is formatted by TimeFormatter, while -1 gives
                // 0:00.
                setTimeText(progress != -1 ? TimeFormatter.format(progress) : "0:00");

                if (audioService.isPlaying() && currentTimeView != null)
                {
                    // Removing before posting keeps a single update loop when this method runs
                    // again during playback.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
            else
                setTimeText("0:00");

            // Button state follows the service's playing flag even when it has no track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The list is handed over through the manager's static setCurrent before the service starts,
     * so the SAVE action finds it; the FILENAME extra names the JSON file that loading and
     * expanding also use.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.class);

        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836533_bb6df6a4d9_playlist.json");

        Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.setCurrent(playlist);

        startService(intent);
    }

    /**
     * With title "Song", artist "A" and year "1999" the label is "Song (A, 1999)". A remote item
     * gets " " plus its uri appended. Without a title only the uri is used. A non-empty result is
     * wrapped in the listening_to string, and an empty one is returned as is.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String trackLabel = "";
        if (item != null)
        {
            String title = item.title;

            if (title != null && title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Only present parts are joined. Example: title "Song", no artist, album "Alb",
                // year "1999" gives "Song (Alb, 1999)"; with none of the three, no parentheses are
                // added.
                if (hasArtist || hasAlbum || hasYear)
                {
                    title += " (";

                    if (hasArtist)
                    {
                        title += artist;
                        if (hasAlbum)
                            title += ", " + album;
                        if (hasYear)
                            title += ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        title += album;
                        if (hasYear)
                            title += ", " + year;
                    }
                    else if (hasYear)
                    {
                        title += year;
                    }

                    title += ")";
                }

                boolean isRemote = item.isRemote();
                if (isRemote)
                {
                    if (title.length() > 0)
                        title += " ";
                    title += item.uri;
                }

                trackLabel = title;
            }
            else
            {
                // With no title, a null or empty uri leaves the label empty and the method returns
                // an empty string.
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    trackLabel = item.uri;
            }
        }

        return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
    }

    /**
     * Asks the playlist manager to read the JSON file, passing olderThanMillis as
     * MAX_AGE_MILLISECS. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long olderThanMillis)
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.class);

        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836533_bb6df6a4d9_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", olderThanMillis);

        startService(intent);
    }

    /**
     * Shows stream info for a live item. The dialog work is posted to the UI thread handler; the
     * task references are cleared first so cancelling the progress dialog afterwards no longer
     * cancels a finished task.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        trackInfoTaskRef = null;
        gettingTrackItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Dismisses and discards the progress dialog, so the next showDialog(3) builds
                    // and prepares a fresh one.
                    removeDialog(3);

                    String shoutcast;
                    // The check compares against the instance empty() returns, by reference. A
                    // song title from the stream goes under the item title, separated by a blank
                    // line made of two line separators.
                    if (info != null && info != ShoutcastInfo.empty())
                    {
                        String lineSeparator = System.getProperty("line.separator");

                        if (info.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
                        else
                            trackInfoTitle = item.title;

                        // Five lines: online when status is non-zero and offline otherwise,
                        // current and unique listeners, peak listeners, maximum listeners and
                        // bitrate.
                        shoutcast =
                                getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                                        getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
                                        getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
                                        getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
                                        getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }

                    trackInfoShoutcast = shoutcast;
                    // Stream info has no artist, album or year, so onPrepareDialog hides those
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Dialog 2 is filled from the fields set above when onPrepareDialog runs.
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the mode on this list and on the service's list, which may be the same object, then
     * stores its name under PLAYLIST_MODE. A null or empty message shows no toast, which is what
     * the options menu passes.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
    {
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;

        Playlist playerPlaylist;
        if (audioService != null)
            playerPlaylist = audioService.getPlaylist();
        else
            playerPlaylist = null;

        if (playerPlaylist != null)
            playerPlaylist.shuffleMode = shuffleMode;

        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * The repeat mode reaches the service through setRepeatMode and this list directly, and is
     * stored under REPEAT_MODE; a null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Both buttons go to the same listener, which tells them apart by its which argument; a back
     * press or outside touch calls cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        DialogInterface.OnClickListener yesClickListener = clickListener;
        DialogInterface.OnClickListener noClickListener = clickListener;

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, yesClickListener)
                .setNegativeButton(android.R.string.cancel, noClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service plays this list, so playback of another list shows play here.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isCurrentPlaylistActive();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the path through the cache service and checks the disk; false when the service is
     * unbound or the argument is null or empty. CacheStateTask calls this from its background
     * thread.
     */
    private boolean cachedFileExists(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * False for null and for the uri held in lastBadHtml, so a stream whose info lookup failed is
     * not queried again; lastBadHtml survives recreation through instance state.
     */
    private boolean isNewHtml(String uri)
    {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Runs the sound action once storage write access is granted. The pending fields are set first
     * because the outcome may come later, through the rationale dialog, onRequestPermissionsResult
     * or onActivityResult. The request code is the pending type, 1 to 3, which
     * onRequestPermissionsResult switches on.
     */
    private void handlePermissionRequest(int code, int position)
    {
        pendingPermissionType = code;
        pendingTrackIndex = position;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the platform says an explanation is due, the request is made only after the
            // user confirms; declining or cancelling clears the pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response!
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE: // Yes
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1608836533_bb6df6a4d9.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE: // No
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
                return;
            }

            // No explanation needed: ask directly; the answer comes to onRequestPermissionsResult
            // with the pending type as request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    pendingPermissionType);
            return;
        }

        // Already granted: act at once. Type 3 maps to sound type 4, which getSoundTypeName
        // matches as RingtoneManager.TYPE_ALARM, while 1 and 2 pass through as ringtone and
        // notification.
        switch (pendingPermissionType)
        {
            case 1:
                setAsSound(pendingTrackIndex, 1);
                break;
            case 2:
                setAsSound(pendingTrackIndex, 2);
                break;
            case 3:
                setAsSound(pendingTrackIndex, 4);
                break;
            default:
                break;
        }

        // The pending action is cleared whether or not a case matched.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    // hands the loaded list to the audio service, keeping the track that is currently playing
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Hands a newly loaded or expanded list to the service; a null list or missing service
        // leaves everything as it was.
        if (audioService != null && newPlaylist != null)
        {
            Playlist playerPlaylist = audioService.getPlaylist();
            if (playerPlaylist != null)
            {
                Playlist.prepare();
                // When the service already holds this activity's list nothing is moved. Otherwise
                // the new list is taken only if it matches the service's list, and the current
                // position is carried across.
                if (!playerPlaylist.isEqualTo(playlist))
                {
                    if (!playerPlaylist.matches(newPlaylist))
                        return;

                    // The service list's index is used only if its item is the one the service
                    // reports as current; otherwise the current item is searched in the new list,
                    // first by item and then by uri. Example: index -1, current uri X at position
                    // 4 of the new list, so index becomes 4.
                    int index = playerPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(playerPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                            index = -1;
                    }

                    // An index outside the new list, such as -1 when nothing was found, leaves the
                    // new list's current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }

                // Copying the playback state lets rows and saveListPosition reflect what the
                // service is doing.
                newPlaylist.playbackState = audioService.getState();
            }

            // Also reached when the service had no list yet.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void showToast(String message)
    {
        // Null or empty messages are ignored.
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

    /**
     * A themeColor of -1 means the accent comes from the primary color of the toolbar_theme
     * attribute's themed context; without that attribute accentColor keeps its previous value.
     * toolbarColor comes from ThemeUtils.getAccentColor on that context, given accentColor, or
     * stays equal to accentColor.
     */
    private void applyThemeColors(int themeColor)
    {
        if (themeColor == -1)
        {
            int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeAttr != 0)
            {
                themeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
                accentColor = themeColor;
            }
        }
        else
            accentColor = themeColor;

        toolbarColor = accentColor;
        int toolbarAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarAttr != 0)
        {
            toolbarColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarAttr), accentColor);
        }

        // SRC_IN paints the icon's shape in the accent color.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
        {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
        {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null)
        {
            title.setTextColor(accentColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
        {
            timeCurrent.setTextColor(accentColor);
        }

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null)
        {
            stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Used when canWriteSettings is false. The pending action is stored, and after the user agrees
     * the system write-settings screen opens for this package with request code 50, where
     * onActivityResult picks the action up again.
     */
    private void requestWriteSettingsPermission(int code, int position)
    {
        pendingPermissionType = code;
        pendingTrackIndex = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE: // Yes
                            {
                                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                permissionIntent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                startActivityForResult(permissionIntent, 50);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE: // No
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * The view is looked up on first use and after onStop clears no field for it, so it stays
     * cached.
     */
    private void setTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Makes position current on this list, hands the list to the service and sends a play intent
     * with TRACK_INDEX. Nothing happens when the adapter has no item at position or no service
     * instance is known.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // Starting the service, not only binding it, lets playback go on after onStop unbinds.
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);

            startService(intent);

            // Clearing the cached title view makes the next refreshPlaybackUi rewrite the title.
            trackTitleView = null;

            // If the binding was lost it is requested again with the same intent, and the UI
            // refresh waits for onServiceConnected.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            refreshPlaybackUi();
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid position, a non-live item,
     * and telephony when type 1 (ringtone) is asked; each failure shows its own long toast.
     * Otherwise SetRingtoneService gets the item, the playlist folder and the type, and
     * SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsSound(int position, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position))
                    selectedItem = playlist.getItem(position);

                if (selectedItem != null)
                {
                    boolean isLive = selectedItem.type.isLive();
                    if (isLive)
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    }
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
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The text is kept in statusText so it can be saved and compared even when no title view
     * exists.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Only 1, 2 and 4, the RingtoneManager types, are accepted; any other value throws, so callers
     * map the permission codes first, as handlePermissionRequest does.
     */
    private String getSoundTypeName(int type)
    {
        int resId;
        switch (type)
        {
            case RingtoneManager.TYPE_ALARM:
            {
                resId = R.string.alarm_sound;
                break;
            }

            case RingtoneManager.TYPE_RINGTONE:
            {
                resId = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                resId = R.string.notification_sound;
                break;
            }

            default:
            {
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        }

        return getString(resId);
    }

    private void stopBlinking()
    {
        // Stopping the timer can leave the time hidden mid-blink, so it is made visible again.
        if (blinkTask != null && currentTimeView != null)
        {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private static String getEventName()
    {
        // Evaluates to "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the list from the track resources through the playlist manager and shows refresh
     * progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Shoutcastradio_1608836533_bb6df6a4d9/radio_playlist_101";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        // The shuffle mode is kept from the current list or service, while repeat is reset to OFF.
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        // The template goes through setCurrent and the intent carries the ids of the files,
        // titles, descriptions and track types arrays; PlaylistManagerReceiver takes the result
        // from getCurrent on PLAYLIST_EXPANDED, and SAVE_AFTER_EXPANDING asks for the JSON file to
        // be written too.
        Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.setCurrent(builder.build());

        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608836533_bb6df6a4d9_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshProgress();
    }

    private void resetProgress()
    {
        // Unlike the other paths, this one looks the seek bar up, so a layout with a seek bar gets
        // it cached here.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setTimeText("0:00");
    }

    /**
     * Shows the current list: the adapter is created on first use and given the new list
     * afterwards, then the scroll position is restored and cache reconciliation starts. Does
     * nothing before onCreate has set up the view.
     */
    private void refreshList()
    {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608836533_bb6df6a4d9));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();
        syncCache();

        // Auto-play needs both the list and the service; otherwise the requests wait for
        // onServiceConnected.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean updatePlaylist = !playlist.matches(audioService.getPlaylist());
                // A paused service starts the track only if it plays a different list. Example:
                // service paused on this list, autoPlayTrack 1, nothing starts and the request is
                // dropped.
                if (audioService.isStopped() || (audioService.isPaused() && updatePlaylist))
                {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else
            {
                // With no explicit track and no pending request there is nothing to start.
                if (!autoPlayPending)
                    return;

                boolean updatePlaylist = !playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && updatePlaylist))
                {
                    playTrack(0);
                }
            }

            autoPlayPending = false;
        }
    }

    /**
     * Preferences file named after AudioActivity that holds PLAYLIST_MODE and REPEAT_MODE; the
     * list position uses this activity's own getPreferences file instead.
     */
    SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Prefers the activity list's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    private void startBlinking()
    {
        if (blinkTask != null)
            blinkTask.start();
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to 0 when none was saved.
     */
    private void restoreListPosition()
    {
        // Read the list view position
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            int firstVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // No completely visible row, as with an empty list, gives -1, which is stored as 0.
            if (firstVisibleItemIndex == -1)
                firstVisibleItemIndex = 0;

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisibleItemIndex);

                    if (playlist != null)
                    {
                        // The playback state name and current index are stored beside the scroll
                        // position.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private void syncCache()
    {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheStateTask != null)
            cacheStateTask.cancel(true);
        // The task is given the activity directly and reads its fields from a background thread.
        cacheStateTask = new CacheStateTask();
        cacheStateTask.activity = this;
        cacheStateTask.execute();
    }

    /**
     * Gate for most UI updates: true only when both exist and the service's list matches this one.
     */
    private boolean isCurrentPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean canWriteSettings()
    {
        // Before API 23 there is no runtime write-settings grant, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        else
            return true;
    }

    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE gives
        // false.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * When the menu exists the refresh item's action view is expanded; otherwise the request is
     * kept in refreshInProgress for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        }
        else
            refreshInProgress = true;
    }

    private void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        // Cleared even without a menu, so a recreated menu does not show progress again.
        refreshInProgress = false;
    }

    @Override
    public final void onTrackClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0)
            return;

        playTrack(position);

        getEventName();
        getString(R.string.Shoutcastradio_1608836533_bb6df6a4d9_activity_title);
    }

    @Override
    protected final void applyColors(int controlsColor, int toolbarColor)
    {
        // -1 leaves the controls background unchanged; the toolbar color is always passed on to
        // applyThemeColors, where -1 means use the theme.
        if (controlsColor != -1)
        {
            this.controlsColor = controlsColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(this.controlsColor);
        }

        applyThemeColors(toolbarColor);
    }

    /**
     * Each entry's item id is the row position and its group id the action: 6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share; onContextItemSelected decodes both. An invalid position adds
     * nothing, and the ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null)
            {
                menu.setHeaderTitle(selectedItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneAllowed && hasTelephony())
            {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClassNames()
    {
        // Class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1608836533_bb6df6a4d9_activity_title);
    }

    @Override
    protected final boolean checkAccess()
    {
        return sAdHelper.isAllowed(this, "none");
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

        // The content ad is reloaded into contentAdLayout after the base refresh.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // returning from the system "modify system settings" screen
        if (requestCode == 50)
        {
            // Only resumes when an action is still pending; when the grant is still missing the
            // pending action is dropped.
            if (canWriteSettings())
            {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1)
                    handlePermissionRequest(pendingPermissionType, pendingTrackIndex);
            }
            else
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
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
            if (id == R.id.play)
            {
                // Play always targets this activity's list, starting at its current index or at 0
                // without a list; with no service the click does nothing.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1608836533_bb6df6a4d9_activity_title);
                    return;
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return;
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return;
                }
            }
            else
            {
                // When the service plays this list, previous and next go to the service; otherwise
                // only the list's own index moves and the rows are redrawn, without starting
                // playback.
                if (id == R.id.prev)
                {
                    if (isCurrentPlaylistActive())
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

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }

                if (id == R.id.next)
                {
                    if (isCurrentPlaylistActive())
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

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }

                // Toggles between SEQUENTIAL and SHUFFLE with a toast for each.
                if (id == R.id.indicator_shuffle)
                {
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }

                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                }

                if (id == R.id.indicator_repeat)
                {
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                    // step; with no list it starts from OFF.
                    Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (repeatMode)
                    {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // The item id carries the list position given to menu.add in onCreateTrackContextMenu. The group
        // id selects the action.
        int position = item.getItemId();
        if (position != -1)
        {
            int groupId = item.getGroupId();
            // Group 6 (track info) is handled after the switch; every other group is an action on
            // the row at position.
            if (groupId != 6)
            {
                switch (groupId)
                {
                    case 1: // set as ringtone
                        if (ringtoneAllowed)
                        {
                            // Once system settings may be written, the storage permission step
                            // runs; otherwise the write-settings grant is asked for first. Alarm
                            // and notification below follow the same path.
                            if (canWriteSettings())
                                handlePermissionRequest(1, position);
                            else
                                requestWriteSettingsPermission(1, position);
                        }
                        break;

                    case 2: // set as notification
                        if (notificationAllowed)
                        {
                            if (canWriteSettings())
                                handlePermissionRequest(2, position);
                            else
                                requestWriteSettingsPermission(2, position);
                        }
                        break;

                    case 3: // set as alarm
                        if (alarmAllowed)
                        {
                            if (canWriteSettings())
                                handlePermissionRequest(3, position);
                            else
                                requestWriteSettingsPermission(3, position);
                        }
                        break;

                    case 4: // share
                        if (shareAllowed)
                        {
                            Intent sendIntent = null;
                            // Share text is built from the row's item; an item with no usable
                            // title or uri falls back to the app name.
                            if (playlist != null)
                            {
                                AudioItem selectedItem = playlist.getItem(position);
                                if (selectedItem != null)
                                {
                                    String trackLabel = buildTrackLabel(selectedItem);
                                    if (trackLabel.length() == 0)
                                    {
                                        trackLabel = getString(R.string.listening_to,
                                                ThemeHelper.getAppName(this, languageIndex));
                                    }

                                    sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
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

                            if (sendIntent != null)
                                startActivity(sendIntent);
                        }
                        break;

                    // Queues a download with a PendingIntent that starts playback when it
                    // finishes, so playback can begin even after this activity has gone. Live and
                    // non-downloadable items are skipped.
                    case 11: // download, then play when done
                    {
                        if (playlist != null)
                        {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive())
                            {
                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next, so two intents for the same service and
                                // action are not matched and reused by the platform.
                                int requestCode = RequestCodes.next();

                                Playlist currentPlaylist = playlist;
                                String title = selectedItem.title;
                                Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null,
                                        this, AudioService.class);

                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

                                if (currentPlaylist != null)
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);

                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.getActionPrefix());

                                if (title != null && !title.isEmpty())
                                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);

                                // A second PendingIntent that reloads this playlist's JSON file
                                // travels inside the play intent as PLAYLIST_LOAD_INTENT.
                                Intent loadPlaylistIntent = Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608836533_bb6df6a4d9_playlist.json");
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));

                                PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                                if (autoPlayIntent != null)
                                {
                                    // A bound cache service takes the download directly; otherwise
                                    // the service is started with a DOWNLOAD intent carrying the
                                    // same uri and auto-play request.
                                    if (cacheService != null)
                                    {
                                        cacheService.enqueueDownload(selectedItem.uri, false, true, autoPlayIntent);
                                    }
                                    else
                                    {
                                        Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);

                                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                        intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", autoPlayIntent);

                                        startService(intent);
                                    }

                                    getEventName();
                                    getString(R.string.Shoutcastradio_1608836533_bb6df6a4d9_activity_title);
                                }
                                else
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    }

                    // Plain download without playback; live and non-downloadable items are
                    // skipped, and an unbound cache service is started with a DOWNLOAD intent.
                    case 12: // download
                    {
                        if (playlist != null)
                        {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive())
                            {
                                if (cacheService == null)
                                {
                                    Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);

                                    startService(intent);
                                }
                                else
                                    cacheService.download(selectedItem.uri);
                            }
                        }
                        break;
                    }

                    case 13: // cancel download
                    {
                        // Cancelling needs the bound cache service; otherwise nothing happens.
                        if (playlist != null && cacheService != null)
                        {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null)
                                cacheService.cancelDownload(selectedItem.uri);
                        }
                        break;
                    }

                    case 14:
                    case 15: // play
                        // Groups 14 and 15 both play the row.
                        playTrack(position);

                        getEventName();
                        getString(R.string.Shoutcastradio_1608836533_bb6df6a4d9_activity_title);
                        break;

                    case 16: // pause
                        // Pause and stop are sent only when the service plays this list and the
                        // row can play.
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;

                    case 17: // stop
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;

                    case 18: // reset progress (and if playing, clear playback)
                    {
                        // The position is reset on the service only when it plays this list; the
                        // saved progress for the uri is set to 0 whenever the cache service is
                        // bound. Rows are redrawn if either happened.
                        if (audioService != null && playlist != null)
                        {
                            boolean changed = false;

                            if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(position))
                            {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();

                                if (cacheService != null)
                                    cacheService.setProgress(playlist.getUri(position), 0);

                                changed = true;
                            }
                            else if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getUri(position), 0);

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
                    }

                    case 19: // delete (from cache)
                    {
                        if (playlist != null)
                        {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null)
                            {
                                // A bound cache service deletes the file directly; otherwise it is
                                // started with a DELETE intent.
                                if (cacheService == null)
                                {
                                    Intent intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", selectedItem.uri);

                                    startService(intent);
                                }
                                else
                                    cacheService.deleteCachedFile(selectedItem.uri);
                            }
                        }
                        break;
                    }

                    default:
                        return super.onContextItemSelected(item);
                }
            }
            else if (playlist != null) // track info
            {
                // The item is stored and the progress dialog opened; onPrepareDialog(3) starts the
                // lookup for it.
                AudioItem selectedItem = playlist.getItem(position);
                if (selectedItem != null)
                {
                    gettingTrackItem = selectedItem;
                    showDialog(3);
                }
            }

            // Every valid position is reported as handled, even when the action found nothing to
            // do.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608836533_bb6df6a4d9_activity_title);

        // The controls area is a ViewStub filled with radio_controls; if inflation gives no view,
        // the stub is hidden.
        ViewStub vsMusicControls = (ViewStub) findViewById(R.id.music_controls);
        if (vsMusicControls != null)
        {
            vsMusicControls.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id that the inflated layout's root declares.
            vsMusicControls.setInflatedId(ViewStub.NO_ID);
            View controlsView = vsMusicControls.inflate();
            if (controlsView == null)
                vsMusicControls.setVisibility(View.GONE);
        }

        // Buttons are found after inflating the controls, since they live in radio_controls.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // relayout.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (languageIndex == -1)
            languageIndex = ThemeHelper.getThemeId(this);

        boolean startProgressDialog = false;
        // Restores the track info state, the status text and the refresh flags saved by
        // onSaveInstanceState.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved lookup item means the progress dialog was up; it also makes loadPlaylist use
            // a max age of 0.
            startProgressDialog = gettingTrackItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // auto-play track
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so recreation does not play the track
        // again.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable list is loaded from the JSON file with a max age
        // of 86400000 ms, one day, or 0 while a track info dialog is showing or pending; a fixed
        // list is built here from the four resource arrays and shown at once.
        if (!Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_types, R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !startProgressDialog ? 86400000L : 0L);
            }
            else
            {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Shoutcastradio_1608836533_bb6df6a4d9/radio_playlist_101";
                Playlist.PlaylistExpander sourcesBuilder = builder.addTracks(this,
                        R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_files,
                        R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_titles,
                        R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_descriptions,
                        R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_types);
                sourcesBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                sourcesBuilder.shuffleMode = getPlaylistMode();
                sourcesBuilder.repeatMode = Playlist.RepeatMode.OFF;
                sourcesBuilder.ownerClassName = getClass().getName();
                // The built list only gets the repeat and shuffle modes set here; saved
                // preferences are not applied.
                playlist = sourcesBuilder.build();

                refreshList();
            }
        }
        else
        {
            // The manager is already working. On a fresh start only the refresh flags are set, and
            // a running expansion shows progress; results arrive through PlaylistManagerReceiver
            // once onStart registers it.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_types, R.array.Shoutcastradio_1608836533_bb6df6a4d9_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            startRotation = display.getRotation();
        }

        // -1 makes the accent color come from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs: 2 is the track info view and 3 the indeterminate progress shown while info
     * is fetched. The platform calls this once per id until removeDialog discards it, and
     * onPrepareDialog runs on every showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case 2: // track info
            {
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        }
                ).setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        }
                ).create();

                break;
            }

            case 3: // getting track info
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress stops the running lookup and discards the dialog; with
                // no task running the dialog just closes.
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                if (trackInfoTaskRef != null)
                                {
                                    trackInfoTaskRef.cancel(true);
                                    trackInfoTaskRef = null;
                                    gettingTrackItem = null;

                                    removeDialog(3);
                                }
                            }
                        }
                );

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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When visible, the share item is pinned as an action button with the share icon;
        // otherwise it is removed.
        if (shareMenuVisible)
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

        // The refresh item stays only for an expandable list, and a refresh requested before the
        // menu existed is shown now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the lookup stops its callback from touching dialogs of a destroyed activity
        // through the handler.
        if (trackInfoTaskRef != null)
        {
            trackInfoTaskRef.cancel(true);
            trackInfoTaskRef = null;
        }

        gettingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The position is saved first so refreshList can scroll back once the expanded
                // list arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608836533_bb6df6a4d9_activity_title);
                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Repeat menu items act only when a list exists; otherwise they go to the base
                // class.
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.share:
            {
                String message = "";
                // Prefers the service's now-playing text, skipped when it equals no_track, plus
                // the uri for a remote item; without a service track, the list's current item is
                // used. Example: now playing "Hymn" on a remote item gives the listening_to text
                // for "Hymn" followed by a space and the uri.
                if (audioService != null && audioService.hasTrack())
                {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track)))
                    {
                        message = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote())
                    {
                        if (message.length() > 0)
                            message = message + " ";
                        message = message + currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    message = buildTrackLabel(playlist.getCurrentItem());
                }

                // An empty message falls back to listening_to with the app name.
                String text = message.length() == 0
                        ? getString(R.string.listening_to, ThemeHelper.getAppName(this, languageIndex))
                        : message;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);
                handled = true;
                break;
            }

            // Shuffle items report not handled, so the base class also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        // Unhandled items go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The scroll position and playback state are written each time the activity pauses.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // For 2 the trackInfo fields are copied into the view; for 3 the lookup for
        // gettingTrackItem starts.
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty or null title shows track_has_no_title.
                    titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each optional section shows its heading, divider and text only when its value is
                // non-empty; album, year, stream info and description below follow the same
                // pattern.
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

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

                        // The scroll is restored only when a description is shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        // in case we came here from resume state, set the previous scroll value at the end of
                        // UI thread's queue of actions
                        if (scrollView != null)
                            scrollView.post(new Runnable()
                                            {
                                                @Override
                                                public final void run()
                                                {
                                                    scrollView.scrollTo(0, trackInfoScrollY);
                                                }
                                            }
                            );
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
            // Starts the lookup that matches the item: stream info for live items, asset info for
            // packaged files and remote info otherwise; each path ends by opening dialog 2 through
            // the UI thread handler.
            final AudioItem item = gettingTrackItem;
            if (item != null)
            {
                if (item.type.isLive())
                {
                    // A stream that failed before is not queried again and opens with empty stream
                    // info instead.
                    if (isNewHtml(item.uri))
                    {
                        gettingTrackItem = item;
                        StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener()
                        {
                            @Override
                            public void onResult(ShoutcastInfo info)
                            {
                                showTrackInfo(item, info);
                            }

                            @Override
                            public void onError(String uri, int code)
                            {
                                // The dialog still opens: the task follows an error
                                // with onResult(ShoutcastInfo.empty()).
                                if (code == -3 || code == -1)
                                    lastBadHtml = uri;
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        // Stored so the progress dialog's cancel can stop it.
                        trackInfoTaskRef = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                        return;
                    }

                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }

                gettingTrackItem = item;

                // Shared by the asset and remote lookups; a null result falls back to the item's
                // own title with artist, album and year left empty.
                TrackInfoCallback listener = new TrackInfoCallback()
                {
                    @Override
                    public void onTrackInfo(final TrackInfo info)
                    {
                        gettingTrackItem = null;
                        trackInfoTaskRef = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    // The progress dialog is discarded before the info dialog
                                    // opens.
                                    removeDialog(3);

                                    if (info != null)
                                    {
                                        trackInfoTitle = info.title;
                                        trackInfoArtist = info.artist;
                                        trackInfoAlbum = info.album;
                                        trackInfoYear = info.year;
                                        trackInfoDescription = item.description;
                                    }
                                    else
                                    {
                                        trackInfoTitle = item.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoDescription = item.description;
                                    }

                                    trackInfoShoutcast = "";
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };

                if (item.isAsset())
                {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                    trackInfoTaskRef = assetInfoTask;
                    try
                    {
                        String fileName = item.uri;
                        String assetPath = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
                        // empty folder opens "a.mp3".
                        String location = (assetPath != null && !"".equals(assetPath)) ? assetPath + "/" + fileName : fileName;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(location)});
                        return;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();

                        // If the asset cannot be opened, the item's own fields fill the dialog
                        // instead.
                        trackInfoTaskRef = null;
                        gettingTrackItem = null;

                        if (handler != null)
                        {
                            // fall back to the info the playlist has for the item
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    removeDialog(3);

                                    trackInfoTitle = item.title;
                                    trackInfoArtist = item.artist;
                                    trackInfoAlbum = item.album;
                                    trackInfoYear = item.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }

                // Any other non-live item is looked up by its uri.
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                trackInfoTaskRef = remoteInfoTask;
                remoteInfoTask.execute(new String[]{item.uri});
                return;
            }

            // No item to look up, for example after a restore without GettingTrackInfo, so the
            // progress dialog is removed.
            if (handler != null)
            {
                handler.post(new Runnable()
                {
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
        // If request is cancelled, the result arrays are empty.
        switch (requestCode)
        {
            // Request codes 1 to 3 are the pending types from handlePermissionRequest; type 3 maps
            // to sound type 4, the alarm type.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, 1);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, 2);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending action is cleared after every result, granted or not.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable lists are refreshed on restart: an EXPANDED status expands again, and a
        // SAVED status reloads the file with a one-day max age.
        if (playlistExpandable)
        {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // The flag is reset in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only a running lookup is saved, so onCreate reopens progress only when one was active.
        if (gettingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);

        // The key must stay the same as the one onCreate reads.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll is read from the live dialog so it can be restored after recreation.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Saves refreshInProgress so a refresh shown before recreation shows again once the menu
        // is rebuilt.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The player type preference is read again on every start.
        playerMode = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first connection is still on its way.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound)
        {
            // cacheBound takes bindService's return, so a failed bind is tried again on the next
            // start.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are registered once per start and set to null in onStop, so each start
        // registers fresh ones with the local broadcast manager.
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            filter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Brings the controls up to date with a service that is already bound.
        refreshPlaybackUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable list is written to its JSON file unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.isSaving(this))
            savePlaylist();

        // The cache task is cancelled so it stops reading activity fields after the screen is
        // gone.
        if (cacheStateTask != null)
        {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        stopBlinking();
        if (currentTimeView != null)
            currentTimeView.removeCallbacks(progressUpdater);

        // Unbinds also when only a bind request is outstanding, since bindService already
        // registered the connection.
        if (serviceBound || bindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are cleared; the next start looks them up again and refreshPlaybackUi
        // rewrites the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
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
     * Applies the playlist manager's results: loaded and expanded lists replace the shown one and
     * reach the service, a missing file triggers expansion, and an expansion error ends the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean updateService = true;

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the list is replaced: the service is not given the new list when
                // there is no service or it plays a list that does not match the current one.
                // Example: service with no list keeps updateService true.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
                {
                    updateService = false;
                }

                // Repeat is reset to OFF and shuffle keeps the mode of the list being replaced,
                // since getPlaylistMode runs before the swap.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.getCurrent();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // The loaded list is saved again right after being shown.
                    savePlaylist();

                    if (updateService)
                    {
                        // Safe to dereference here because updateService stays true only when
                        // audioService is non-null.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved list: it is rebuilt from the resources.
                expandPlaylist();
                return;
            }

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
                {
                    updateService = false;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // Same handling as a loaded list, but without saving here, since the expand
                // request already asked for SAVE_AFTER_EXPANDING; the refresh progress then ends.
                Playlist expandedPlaylist = Shoutcastradio_1608836533_bb6df6a4d9_PlaylistManager.getCurrent();
                if (expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();

                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                hideRefreshProgress();
                return;
            }

            // Only ERROR is handled here; its STATUS extra ends the refresh progress when it is
            // ERROR_EXPANDING.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608836533_bb6df6a4d9.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws when the status is not a PlaylistStatus name.
                    switch (PlaylistStatus.valueOf(status))
                    {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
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
     * Updates the controls from the audio service's broadcasts, but only while the service plays
     * this activity's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isCurrentPlaylistActive())
                return;

            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);
                // The STATE extra must be an AudioService.PlaybackState name, because valueOf throws
                // otherwise.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // Preparing shows the new title and pause, stops blinking and resets the time
                    // to 0:00.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;

                    case Stopped:
                        // Stopped resets progress and shows play; a title other than no_track is
                        // cleared.
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    case Playing:
                        // Playing refreshes title, time and the update loop from the service.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        // Paused shows play and starts the time blinking.
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Every state change also redraws the rows so their state icons follow.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek position is a time in the same unit TimeFormatter formats, defaulting
                // to 0.
                int position = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                if (seekBar != null)
                    seekBar.setProgress(position);
                setTimeText(TimeFormatter.format(position));
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. While the service is stopped and the title shows
                // something other than no_track, a new text blanks the title instead of showing
                // it.
                if (nowPlaying != null && nowPlaying.length() != 0)
                {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                    {
                        nowPlaying = "";
                    }
                }
                else
                {
                    nowPlaying = getString(R.string.no_track);
                }

                setTrackTitle(nowPlaying);
                return;
            }

            // Only ERROR is acted on: its message, when present, replaces the title.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    // brings the cache states of the playlist's items in line with the files and the player
    final class CacheStateTask extends AsyncTask
    {
        /**
         * Set by syncCache before execute; the task reads the playlist, services and views through
         * it.
         */
        Shoutcastradio_1608836533_bb6df6a4d9 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // The list and service are read once, so a list swapped while the task runs is not
            // seen until the next syncCache.
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;

            if (currentPlaylist != null && activity.cacheService != null)
            {
                // checkFiles makes downloaded entries depend on their file being on disk;
                // resumeQueued restarts queued downloads.
                boolean checkFiles = CachePreferences.isCacheEnabled();
                boolean resumeQueued = CachePreferences.isAutoDownloadEnabled();

                if (audioService != null)
                {
                    boolean isPlayerList = currentPlaylist.matches(audioService.getPlaylist());
                    // Only rows of the list the service plays can be the player's item; otherwise
                    // AudioItem.empty() is what each row is compared with.
                    AudioItem playerItem = isPlayerList ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null)
                        {
                            String uri = audioItem.uri;
                            boolean isPlayerItem = audioItem.isSameAs(playerItem);

                            // For a downloaded entry: a flagged entry without its file, or with
                            // file checks off, is unflagged; an unflagged DOWNLOADED entry is
                            // flagged when its file exists and reset to NONE otherwise.
                            if (activity.cacheService.isDownloaded(uri))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned)
                                {
                                    if (!(checkFiles && activity.cachedFileExists(cacheItem.fileName)))
                                    {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (checkFiles && activity.cachedFileExists(cacheItem.fileName))
                                        activity.cacheService.setItemFlag(uri, true);
                                    else
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);

                                    changed = true;
                                }

                                // The state is read from the cacheItem fetched above. QUEUED
                                // entries restart when auto-download is on; PLAYING or STREAMING
                                // entries that are not the player's item become STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (resumeQueued && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive())
                                        activity.cacheService.download(audioItem.uri);
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isPlayerList || !isPlayerItem))
                                {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The player's item gets STREAMING, PLAYING or PAUSED from the
                            // service; when the service neither plays nor is paused, the row is
                            // left as it is.
                            if (isPlayerList && isPlayerItem)
                            {
                                AudioCacheService service;
                                CacheItem.CacheState playerState;
                                if (audioService.isPlaying())
                                {
                                    if (audioService.isStreaming())
                                    {
                                        service = activity.cacheService;
                                        playerState = CacheItem.CacheState.STREAMING;
                                    }
                                    else
                                    {
                                        service = activity.cacheService;
                                        playerState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else
                                {
                                    if (!audioService.isPaused())
                                        continue;

                                    service = activity.cacheService;
                                    playerState = CacheItem.CacheState.PAUSED;
                                }

                                service.setItemStatus(uri, playerState);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the file reconciliation runs; playback states are
                    // left alone.
                    int count = currentPlaylist.size();
                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null)
                        {
                            String uri = audioItem.uri;
                            if (activity.cacheService.isDownloaded(uri))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned)
                                {
                                    if (checkFiles && activity.cachedFileExists(cacheItem.fileName))
                                        continue;

                                    activity.cacheService.setItemFlag(uri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;

                                    if (checkFiles && activity.cachedFileExists(cacheItem.fileName))
                                        activity.cacheService.setItemFlag(uri, true);
                                    else
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }

            // changed tells onPostExecute whether the rows need redrawing.
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            // Runs on the UI thread; a cancelled task or no changes leaves the rows as they are.
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
