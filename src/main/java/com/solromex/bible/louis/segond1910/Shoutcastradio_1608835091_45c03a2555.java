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
 * Serves as the click listener for the control buttons and as the row click and row context-menu
 * listener for PlaylistAdapter, so user input arrives through onClick, onTrackClick and
 * onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608835091_45c03a2555 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Restores saved dialog and refresh state before choosing how to obtain the playlist, because
     * whether a track info dialog was open decides how old a saved playlist may be. The services
     * are not bound yet here, so any playback set up now waits for onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set up a LocalBroadcastReceiver and manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608835091_45c03a2555_activity_title);

        // Initialize the music controls if present
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is null when the content layout has no music_controls placeholder; the controls
        // are then simply absent and later lookups of their views return null.
        if(stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID makes the inflated controls keep the id from their own layout instead
            // of taking a new one.
            stub.setInflatedId(View.NO_ID);
            // ViewStub.inflate replaces the stub in the view tree, so the stub itself is only
            // hidden if inflation produced no view.
            View controls = stub.inflate();
            if(controls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
        // Each button is looked up only while its field is still null, and setPlayPauseVisible
        // repeats this lazy lookup, so the same view objects are reused.
        if (playButton != null) { playButton.setOnClickListener(this); }

        // Pause
        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
        if (pauseButton != null) { pauseButton.setOnClickListener(this); }

        // Stop
        if (stopButton == null) { stopButton = (ImageButton) findViewById(R.id.stop); }
        if (stopButton != null) { stopButton.setOnClickListener(this); }

        // The view that represents the playlist contents
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        // The rows never change the RecyclerView's own size, which lets it skip a full layout when
        // the adapter reports changes.
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        // A themeColor of -1 means no theme has been resolved yet; the field starts at -1, so the
        // first onCreate resolves it.
        if(themeColor == -1) { themeColor = ThemeHelper.getThemeId(this); }

        // Is info about a file being shown or retrieved?
        boolean trackInfoPending;
        // After recreation, trackInfoPending becomes true if the info dialog was open or a
        // metadata request was still running, and that flag later shortens the playlist's allowed
        // age to zero.
        if(savedInstanceState != null) {
            // Is info about a file being shown?
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;

            // Keeping the last failing stream URI across recreation stops the info dialog from
            // asking the same server again after a rotation.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // Is info about a file being retrieved?
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingTrackItem means the progress dialog was waiting for metadata when the
            // activity was torn down.
            if(pendingTrackItem != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // With no saved value the description starts scrolled to the top.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            trackTitleText = savedInstanceState.getString("StatusText");
            // setTrackTitle stores the text as well as showing it, so it survives the next save
            // even if the title view is missing.
            if(trackTitleText != null) {
                setTrackTitle(trackTitleText);
            }

            // progressWhenReady records that the refresh spinner should run once
            // onCreateOptionsMenu has created the refresh item.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // Handle intent sent by notification or just started
        final Intent intent = getIntent();
        // The launch extras are read only on a fresh start; after recreation the same intent is
        // still returned by getIntent, and reading it again would repeat the auto-play.
        if(intent != null && savedInstanceState == null) {
            // -1 means no track was requested; setupPlaylistAdapter and onServiceConnected act
            // only when the value is 0 or more, then reset it to -1.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        // With autoPlayPending false, setupPlaylistAdapter returns before its
        // play-from-first-track branch, so only an explicit AutoPlayTrack starts playback.
        autoPlayPending = false;

        // No old playlist data or the manager is inactive?
        if(!Shoutcastradio_1608835091_45c03a2555_PlaylistManager.isLoadingOrExpanding(this)) {
            // This branch runs when the manager is idle; when it is already loading or expanding,
            // its PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast will deliver the playlist to
            // PlaylistManagerReceiver instead.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835091_45c03a2555_track_types, R.array.Shoutcastradio_1608835091_45c03a2555_track_files);

            // The playlist is expandable?
            if (playlistExpandable) {
                // needRefreshAction keeps the refresh item in the options menu. The age limit
                // passed to the manager is in milliseconds: a fresh start with no info dialog
                // gives 86400000 (24 × 60 × 60 × 1000, one day), while returning with a dialog
                // open or pending gives 0.
                needRefreshAction = true;

                // If we are returning to the activity don't wait a long time to expand the playlist.
                long maxAge = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;

                // Load the existing playlist (if any)
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays, with
                // no manager involved, and handed straight to the adapter.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1608835091_45c03a2555/radio_playlist_67";
                // The shuffle, repeat and owner settings are applied to the expander returned by
                // addTracks, which is the one that builds the playlist.
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Shoutcastradio_1608835091_45c03a2555_track_files, R.array.Shoutcastradio_1608835091_45c03a2555_track_titles, R.array.Shoutcastradio_1608835091_45c03a2555_track_descriptions, R.array.Shoutcastradio_1608835091_45c03a2555_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                // In onCreate neither playlist nor audioService has been assigned yet, so
                // getPlaylistMode yields SEQUENTIAL here.
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();

                playlist = resourceExpander.build();

                // audioService is still null at this point, so setupPlaylistAdapter skips its
                // auto-play part; onServiceConnected handles AutoPlayTrack once the service
                // arrives.
                setupPlaylistAdapter();
            }
        }
        else {
            // Don't do anything unless the user manually starts the refresh.
            if(savedInstanceState == null) {
                // Only a fresh start recomputes these flags; after recreation the values restored
                // from the bundle are kept.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608835091_45c03a2555_track_types, R.array.Shoutcastradio_1608835091_45c03a2555_track_files);
            }

            // If already expanding let the user know
            if(Shoutcastradio_1608835091_45c03a2555_PlaylistManager.isExpanding(this)) {
                // The options menu does not exist yet during onCreate, so showRefreshAction only
                // sets progressWhenReady and onCreateOptionsMenu starts the spinner later.
                showRefreshAction();
            }
        }

        // Set player volume based on initial state of media volume control.
        // This is also linked with volume buttons on the hardware.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load and display ads
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The starting rotation is stored in lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }

        // Passing -1 makes applyControlsColor take the primary color from the toolbar theme.
        applyControlsColor(-1);
    }

    /**
     * Dispatches by view id. Play, pause and stop need the bound service and do nothing without
     * it; previous and next fall back to moving the local playlist; shuffle and repeat cycle
     * through their modes.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Handing the activity's playlist to the service first ensures the play
                    // command applies to this list; the index is the playlist's current one, or 0
                    // with no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    // The action string and target class come from the running service object, so
                    // the command reaches that same service class.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;

                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

                    startService(playIntent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608835091_45c03a2555_activity_title);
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
                // If music is playing then send a previous action to the audio service
                if (isPlayingThisPlaylist()) {
                    // When the service holds this playlist it changes track itself; otherwise only
                    // the local current index moves and every row is rebound to show it.
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                // Otherwise update the playlist and associated UI
                else if(playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Reached only when the service is not playing this playlist and no playlist
                    // has been loaded yet.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                // If music is playing then send a next action to the audio service
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                // Otherwise update the playlist and associated UI
                else if(playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                // Change shuffle mode from sequential - to random - to sequential ...
                Playlist.ShuffleMode mode = getPlaylistMode();
                // Example: SEQUENTIAL becomes SHUFFLE; any other mode, SHUFFLE included, becomes
                // SEQUENTIAL, each with its toast.
                if(mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat)
            {
                // Change repeat mode from off - to one song - to all songs - off ...
                Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. With no playlist the mode counts as OFF,
                // so a tap sets ONE_TRACK on the service only, since setRepeatMode skips a null
                // playlist.
                switch(mode) {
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
    }

    /**
     * Inflates the options menu, keeping or removing the share and refresh items by their flags
     * before the base class adds its own items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When shown, share is forced into the action bar with its own icon; otherwise it is
        // removed from the menu.
        if(shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Add the refresh action, which may or may not be enabled
        if(needRefreshAction) {
            // refreshMenuItem is kept so showRefreshAction and hideRefreshAction can expand or
            // collapse its action view later.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // User has enabled the refresh action - make sure it's running
            if(progressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            // Clearing the reference makes showRefreshAction only record progressWhenReady, since
            // there is no item to expand.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class receives the same inflater and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Returns true for actions it handled; the rest, including both shuffle items and repeat items
     * with no playlist, go on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        int id = item.getItemId();
        if (id == R.id.stop)
        {
            // Stop
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }

            handled = true;
        }
        else if (id == R.id.shuffle_mode_on)
        {
            // Shuffle mode on
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        }
        else if (id == R.id.shuffle_mode_off)
        {
            // Shuffle mode off
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        }
        else if (id == R.id.repeat_mode_all)
        {
            // Repeat mode on (all songs)
            if(playlist != null) {
                // The repeat items act only when a playlist exists; without one they count as
                // unhandled and pass to the base class.
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_single)
        {
            // Repeat mode on (single song)
            if(playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_off)
        {
            // Repeat mode off
            if(playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (id == R.id.goto_current_track)
        {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        else if (id == R.id.refresh)
        {
            // The list position is saved first, so the restoreListPosition call made when the
            // expanded playlist arrives scrolls back to the same row.
            savePlaybackState();
            expandPlaylist();
            getEventName();
            getString(R.string.Shoutcastradio_1608835091_45c03a2555_activity_title);
            handled = true;
        }
        else if (id == R.id.share)
        {
            String info = "";
            // Share text comes from the service's now-playing text plus the stream URI for a
            // remote item; without a service track it falls back to describeTrack of the
            // playlist's current item.
            if (audioService != null && audioService.hasTrack()) {
                String trackTitle = audioService.getNowPlayingText();
                // The no_track text is what AudioServiceReceiver shows for an empty title, so it
                // is not shared as a track name.
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                    info = getString(R.string.listening_to, trackTitle);
                }

                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.isRemote()) {
                    if (info.length() > 0) {
                        info += " ";
                    }
                    info += currentItem.uri;
                }
            }
            else if(playlist != null && playlist.getCurrentIndex() != -1) {
                // A current index of -1 means no track is selected, and the share text stays
                // empty.
                info = describeTrack(playlist.getCurrentItem());
            }

            // Example: with no service track and no selected item, the text becomes listening_to
            // filled with the app name.
            if(info.length() == 0) {
                info = getString(R.string.listening_to,
                        ThemeHelper.getAppName(this, themeColor));
            }

            // A plain-text ACTION_SEND intent opens the system share chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, info);
            startActivity(shareIntent);
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Creates the two managed dialogs. The info dialog is created once and filled anew by
     * onPrepareDialog at each showing; the progress dialog cancels the metadata task when
     * dismissed with back.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch(id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);

                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both the OK button and cancelling clear showingTrackInfo, so a
                                // later recreation does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

                break;
            case GET_TRACK_INFO_DIALOG: {
                // An indeterminate spinner is shown while onPrepareDialog's background task
                // fetches the metadata.
                ProgressDialog d = new ProgressDialog(this);

                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);

                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                       // Cancelling the task and clearing pendingTrackItem keeps a late result
                       // from opening the info dialog and keeps onSaveInstanceState from saving
                       // the request; removeDialog makes the next request create a fresh dialog.
                       if(metadataLoader != null) {
                            metadataLoader.cancel(true);

                            metadataLoader = null;
                            pendingTrackItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                });

                dialog = d;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Builds the row's context menu. Each entry carries the row position as its item id and its
     * action as its group id, which onContextItemSelected reads back.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if(playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                // The info entry is offered only for a row that has an item.
                menu.add(CONTEXT_MENU_GROUP_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A ringtone can be set only on a device with a telephony radio, so the entry is
            // hidden elsewhere.
            if (ringtoneMenuEnabled && isPhoneDevice()) {
                menu.add(CONTEXT_MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Returns true for every context-menu group it recognizes, even when nothing could be done,
     * and passes other groups and item id -1 to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = null;

        // The item id is the row position set by onCreateTrackContextMenu.
        int trackIndex = menuItem.getItemId();
        if(trackIndex != -1) {
            int id = menuItem.getGroupId();
            switch(id) {
                case CONTEXT_MENU_GROUP_INFO: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            // pendingTrackItem must be set before showDialog, because
                            // onPrepareDialog for GET_TRACK_INFO_DIALOG reads it to start loading.
                            pendingTrackItem = track;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_RINGTONE:
                    if(ringtoneMenuEnabled) {
                        // Write-settings access is checked before storage permission; when it is
                        // missing, requestWriteSettings sends the user to the system screen and
                        // onActivityResult resumes with requestStoragePermission.
                        if (canWriteSettings()) {
                            // Write the audio file to the external storage card if requested and set the ringtone
                            requestStoragePermission(RINGTONE_REQUEST_CODE, trackIndex);
                        } else {
                            requestWriteSettings(RINGTONE_REQUEST_CODE, trackIndex);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_NOTIFICATION:
                    if(notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(NOTIFICATION_REQUEST_CODE, trackIndex);
                        } else {
                            requestWriteSettings(NOTIFICATION_REQUEST_CODE, trackIndex);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_ALARM:
                    if(alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(ALARM_REQUEST_CODE, trackIndex);
                        } else {
                            requestWriteSettings(ALARM_REQUEST_CODE, trackIndex);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    if(shareMenuEnabled) {
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null) {
                                // describeTrack returns an empty string for an item with neither
                                // title nor URI, which triggers the app-name fallback below.
                                String info = describeTrack(item);

                                if (info.length() == 0) {
                                    info = getString(R.string.listening_to,
                                            ThemeHelper.getAppName(this, themeColor));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, info);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_QUEUE: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);

                        // Make sure the audio source is valid for downloading
                        if(track != null && track.isDownloadable() && !track.type.isLive()) {
                            // Use a new request code so a new PendingIntent is created each time
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = track.title;

                            // The play intent carries the track index, player type, playlist id,
                            // playlist manager prefix and title, plus a PendingIntent for the
                            // manager's load action on the saved playlist file.
                            Intent playIntent = new Intent("com.solromex.bible.louis.segond1910.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608835091_45c03a2555_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1608835091_45c03a2555_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608835091_45c03a2555_playlist.json");
                            // The load PendingIntent takes a second fresh request code, so it
                            // stays separate from the play PendingIntent created next.
                            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingPlayIntent != null) {
                                // If the cache service has been bound then call its method now,
                                // otherwise use an intent to call it after it's started.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(track.uri, false, true, pendingPlayIntent);
                                } else {
                                    intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", true);
                                    intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                    startService(intent);
                                }

                                getEventName();
                                getString(R.string.Shoutcastradio_1608835091_45c03a2555_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_DOWNLOAD: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);

                        // Make sure the audio source is valid for downloading
                        if(track != null && track.isDownloadable() && !track.type.isLive()) {
                            // Without a bound cache service the download is started by intent with
                            // AUTOPLAY false; with one it is called directly.
                            if (audioCacheService == null) {
                                intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.download(track.uri);
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_CANCEL: {
                    // Cancelling needs the bound cache service; with no service nothing happens.
                    if(playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(trackIndex);

                        if(track != null) {
                            // Tell the audio cache service to stop the download
                            audioCacheService.cancelDownload(track.uri);
                        }
                    }
                    break;
                }
                // A play entry and a selected row both start the chosen track through playTrack.
                case CONTEXT_MENU_GROUP_PLAY:
                case CONTEXT_MENU_GROUP_ITEM_SELECTED: {
                    // Start playing the selected track
                    playTrack(trackIndex);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608835091_45c03a2555_activity_title);
                    break;
                }
                case CONTEXT_MENU_GROUP_PAUSE:
                    // NB: Pausing or stopping the current playlist is possible, but nothing else.
                    if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(trackIndex)) {
                        // Pause and stop apply only when the service holds this playlist and the
                        // row can be played; auto-play is switched off first.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case CONTEXT_MENU_GROUP_STOP:
                    if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.canPlay(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Resetting progress resets the player position only when the service holds this
                // playlist and the row can play; otherwise only the cache service's stored
                // progress for the URI goes back to 0.
                case CONTEXT_MENU_SET_PROGRESS: {
                    if (audioService != null && playlist != null) {
                        boolean handled = false;

                        if (playlist.matches(audioService.getPlaylist()) && playlist.canPlay(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            audioService.resetPosition();

                            // Reset the progress map entry
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }

                            handled = true;
                        } else if (audioCacheService != null) {
                            // This branch covers a track outside the service's playlist while the
                            // cache service is bound.
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            handled = true;
                        }

                        // Update the item state in the view
                        if (handled) {
                            // Every row is rebound so the cleared progress shows.
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_DELETE: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);

                        if(track != null) {
                            // Tell the audio cache service to delete any local file.
                            if(audioCacheService == null) {
                                intent = new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.solromex.bible.louis.segond1910.extra.FROM_URI", track.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCachedFile(track.uri);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(menuItem);
            }
        }
        else {
            return super.onContextItemSelected(menuItem);
        }

        // Reached for all recognized groups, whether or not an action could be taken.
        return true;
    }

    /**
     * Fills the info dialog from the trackInfo fields, or, for the progress dialog, starts the
     * background task that produces those fields. Each metadata path returns right after starting
     * its task; the dialog stays up until a callback removes it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Pass on to the default implementation.
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case TRACK_INFO_DIALOG:
                // The fields are copied into the view only while showingTrackInfo is set;
                // otherwise the view keeps its earlier contents.
                if(showingTrackInfo && (trackInfoView != null)) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if(tv != null) {
                        // A null or empty title shows the track_has_no_title text in its place.
                        tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section, here artist and below album, year, stream information and
                    // description, shows its heading, divider and text together only when the
                    // value is non-empty, and hides all three with GONE otherwise.
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
                        if(artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(artistHeading != null) { artistHeading.setVisibility(View.GONE); }
                        if(artistLine != null) { artistLine.setVisibility(View.GONE); }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(albumHeading != null) { albumHeading.setVisibility(View.VISIBLE); }
                        if(albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(albumHeading != null) { albumHeading.setVisibility(View.GONE); }
                        if(albumLine != null) { albumLine.setVisibility(View.GONE); }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(yearHeading != null) { yearHeading.setVisibility(View.VISIBLE); }
                        if(yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(yearHeading != null) { yearHeading.setVisibility(View.GONE); }
                        if(yearLine != null) { yearLine.setVisibility(View.GONE); }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    // trackInfoShoutcast holds the multi-line stream status built by
                    // fillStreamTrackInfo, and is empty for files.
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(shoutcastHeading != null) { shoutcastHeading.setVisibility(View.VISIBLE); }
                        if(shoutcastLine != null) { shoutcastLine.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(shoutcastHeading != null) { shoutcastHeading.setVisibility(View.GONE); }
                        if(shoutcastLine != null) { shoutcastLine.setVisibility(View.GONE); }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    // Only the description section restores a scroll position, since the scroll
                    // view is looked up there.
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(descriptionHeading != null) { descriptionHeading.setVisibility(View.VISIBLE); }
                        if(descriptionLine != null) { descriptionLine.setVisibility(View.VISIBLE); }
                        if(tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            // Restore the scroll position of the description
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null) {
                                // Posting defers the scroll until after the pending layout pass,
                                // when the new text has a height to scroll within.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if(descriptionHeading != null) { descriptionHeading.setVisibility(View.GONE); }
                        if(descriptionLine != null) { descriptionLine.setVisibility(View.GONE); }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case GET_TRACK_INFO_DIALOG: {
                // The item is captured in a final local so the callbacks below can use it after
                // pendingTrackItem is cleared.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Live streams get their details from the stream's server; files and remote
                    // tracks get tag metadata from an asset or URI task.
                    if (item.type.isLive()) {
                        // Only request the Shoutcast server if a different source is specified
                        if(isNewHtml(item.uri)) {
                            pendingTrackItem = item;

                            // On success, showTrackInfo clears the request and opens the dialog on
                            // the UI handler.
                            StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener() {
                                @Override
                                public void onResult(final ShoutcastInfo info) {
                                    showTrackInfo(item, info);
                                }

                                @Override
                                public void onError(String uri, int code) {
                                    // The info is still shown without the server's data: the task
                                    // follows an error with onResult(ShoutcastInfo.empty()).
                                    if (code == -3 || code == -1) {
                                        // Recording the URI makes isNewHtml return false for it,
                                        // so later requests for that stream skip the server.
                                        lastBadHtml = uri;
                                    }
                                }
                            };

                            // Start a task to get track info for a stream from its server
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            // metadataLoader is kept so the progress dialog's cancel listener and
                            // onDestroy can cancel the task.
                            metadataLoader = streamTask;
                            streamTask.execute(new String[]{item.uri});
                            return;
                        }

                        // Reached when isNewHtml is false. Example: if the last failing request
                        // was for stream URI U, a new request for U opens the dialog at once with
                        // ShoutcastInfo.empty(), showing only the title and description.
                        showTrackInfo(item, ShoutcastInfo.empty());
                        return;
                    }

                    // Start a task to get the file's metadata in the background
                    this.pendingTrackItem = item;

                    // Results are handled through uiHandler, a Handler created with the activity
                    // on its thread, so the dialog and the fields change there.
                    TrackInfoCallback infoListener = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(final TrackInfo info) {
                            // A null result is treated as an error for the item's URI.
                            if (info == null) {
                                error(item.uri);
                                return;
                            }
                            // The request is cleared before the post, so a save in between does
                            // not store a finished request.
                            metadataLoader = null;
                            pendingTrackItem = null;

                            // Show track info if requested
                            if(uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(GET_TRACK_INFO_DIALOG);

                                        // Missing artist, album or year become empty strings,
                                        // which onPrepareDialog hides; the stream and description
                                        // fields are cleared since tag metadata has none.
                                        trackInfoTitle = item.title;

                                        String value = info.artist;
                                        trackInfoArtist = (value != null) ? value : "";

                                        value = info.album;
                                        trackInfoAlbum = (value != null) ? value : "";

                                        value = info.year;
                                        trackInfoYear = (value != null) ? value : "";

                                        trackInfoShoutcast = "";
                                        trackInfoDescription = "";

                                        // showingTrackInfo must be true before showDialog, since
                                        // onPrepareDialog fills the view only when it is set.
                                        showingTrackInfo = true;
                                        showDialog(TRACK_INFO_DIALOG);
                                    }
                                });
                            }
                        }

                        // Both the error callback and a null result clear the request, close the
                        // progress dialog and show the failing URI in a toast.
                        public void error(String message) {
                            metadataLoader = null;
                            pendingTrackItem = null;
                            if(uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(GET_TRACK_INFO_DIALOG);

                                        Toast.makeText(Shoutcastradio_1608835091_45c03a2555.this, getString(R.string.error_getting_track_info, item.uri), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    };

                    // An asset is read through an AssetFileDescriptor, while anything else goes to
                    // RemoteInfoTask by URI.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        metadataLoader = assetTask;
                        try {
                            // Include asset folder if necessary
                            String uri = item.uri;
                            // Example: folder "music" and uri "a.mp3" give "music/a.mp3". A null
                            // or empty folder, or no playlist yet, leaves the uri as it is.
                            String folder = (playlist != null) ? playlist.folder : null;
                            String path = (folder != null && !"".equals(folder)) ? folder + "/" + uri : uri;

                            // Get the track's metadata in the background
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            // The asset task is running; its callback closes the dialog.
                            return;
                        } catch (IOException e) {
                            // openFd fails with IOException when the path cannot be opened as an
                            // asset, and the request ends with the same error toast as the
                            // callback.
                            e.printStackTrace();

                            // Report that there was a problem
                            metadataLoader = null;
                            pendingTrackItem = null;
                            if(uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(GET_TRACK_INFO_DIALOG);

                                        Toast.makeText(Shoutcastradio_1608835091_45c03a2555.this, getString(R.string.error_getting_track_info, item.uri), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            return;
                        }
                    }

                    // Non-asset items are read from their URI by a background task.
                    RemoteInfoTask uriTask = new RemoteInfoTask(infoListener);
                    metadataLoader = uriTask;
                    uriTask.execute(new String[]{item.uri});
                    return;
                }

                // With no pending item there is nothing to load, so the dialog is closed and an
                // error toast shown.
                if(uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(GET_TRACK_INFO_DIALOG);

                            Toast.makeText(Shoutcastradio_1608835091_45c03a2555.this, getString(R.string.error_no_track), Toast.LENGTH_LONG).show();

                            pendingTrackItem = null;
                        }
                    });
                }

                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the list position and playback state at every pause, and clears retainedInstance after
     * any configuration-change retain has passed.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        savePlaybackState();
        retainedInstance = false;
    }

    /**
     * Cancels any metadata task so its callback cannot open a dialog for a destroyed activity,
     * then drops the request and the service reference.
     */
    @Override
    public void onDestroy()
    {
        // Cancel any metadata load task in progress
        if(metadataLoader != null) {
            metadataLoader.cancel(true);
            metadataLoader = null;
        }

        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * retainedInstance marks that the activity is being kept across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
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

    // This is called when the activity is interrupted and might be killed by the OS
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save the state of the activity so it can be quickly restored if it is killed by the OS
        super.onSaveInstanceState(savedInstanceState);

        // Is track info being retrieved or shown?
        if(pendingTrackItem != null) {
            // The item is saved only while a metadata request is in flight; onCreate treats its
            // presence as a pending info request.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is saved only while the info dialog is open and inflated; otherwise
        // no value is written and onCreate falls back to 0.
        if(showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if(v != null) {
                trackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // The title text is restored in onCreate through setTrackTitle.
        savedInstanceState.putString("StatusText", trackTitleText);
    }

    /**
     * Only an expandable playlist is refreshed on restart: EXPANDED triggers a fresh expansion,
     * SAVED a reload with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if(playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608835091_45c03a2555_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if(status == PlaylistStatus.SAVED)  {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Binds both services and registers three local receivers, each guarded so a repeated onStart
     * does not bind or register twice; onStop undoes each step.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // The player type preference is read again at every start.
        streamMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            // bindRequested is set before bindService, so playTrack and a second onStart do not
            // bind again before the connection arrives; onStop unbinds when either flag is set.
            bindRequested = true;

            Intent intent = new Intent("com.solromex.bible.louis.segond1910.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound beside the audio service; its connection syncs the list.
        if (!cacheBound)
        {
            // cacheBound takes bindService's return value, so a failed bind stays false and the
            // next onStart tries again.
            cacheBound = bindService(new Intent("com.solromex.bible.louis.segond1910.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            // These five audio service broadcasts drive AudioServiceReceiver's updates of the
            // title, time and buttons.
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
            {
                // The receivers are registered on LocalBroadcastManager, so only broadcasts sent
                // inside this app through it reach them.
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if(playlistReceiver == null) {
            // The playlist manager reports loading, missing file, saving, expansion and errors
            // through these actions.
            IntentFilter intentFilter = new IntentFilter("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Make sure the current playback position is displayed in the UI
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache task, unbinds both services, unregisters receivers and stops the time animations.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Skipping the save while the manager is busy avoids starting a second save or overwriting
        // an expansion in progress.
        if(playlistExpandable && !Shoutcastradio_1608835091_45c03a2555_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if(cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound || bindRequested)
        {
            // Unbinding when only bindRequested is set covers a bind whose connection has not
            // arrived yet.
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
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // onServiceConnected starts the blinking again when the service is still paused.
        stopBlinking();
        // Removing the callbacks stops the once-a-second position updates started from
        // refreshPlaybackUi.
        if (currentTimeView != null)
        {
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // Clearing the title view makes refreshPlaybackUi look it up again and reload the
        // now-playing text from the service.
        trackTitleView = null;

        seekBar = null;

        // Make sure the refresh action is hidden
        hideRefreshAction();
    }

    /**
     * Handles the return from the system write-settings screen; the result code is ignored and
     * Settings.System.canWrite is checked directly instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_PERMISSION_SETTING) {
            // With write access now granted, the request remembered by requestWriteSettings
            // continues to the storage permission step.
            if(canWriteSettings()) {
                // User has granted the permission, continue with the request
                if(pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                // User has not granted the permission, clear pending info
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps each ringtone request code to its RingtoneManager type and applies it when the storage
     * permission was granted. An empty grantResults array, as for an interrupted request, counts
     * as denied.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            case RINGTONE_REQUEST_CODE:
                // If the permission is granted then set the track as the ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingTrackIndex was stored by requestStoragePermission before the
                    // permission dialog opened.
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared whatever the outcome, so a stale index cannot be applied
        // by a later result.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Row taps start that track; a negative index, such as RecyclerView.NO_POSITION (-1) for a row
     * no longer bound, is ignored.
     */
    @Override
    public final void onTrackClick(int index)
    {
        if(index < 0) {
            return;
        }

        playTrack(index);
        getEventName();
        getString(R.string.Shoutcastradio_1608835091_45c03a2555_activity_title);
    }

    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        // A background of -1 leaves the controls' background alone; the foreground is passed on,
        // where -1 means the theme's primary color.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyControlsColor(foregroundColor);
    }

    /**
     * The class names come from a string array resource.
     */
    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608835091_45c03a2555_activity_title);
    }

    /**
     * Access is checked through the shared AccessChecker with the "none" requirement.
     */
    @Override
    protected final boolean checkAccess() {
        return helper.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Example: "Radio" lower-cased gives "radio", so the result is "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * These fixed switches shape playback: no auto-start means onServiceConnected passes false to
     * setAutoPlay.
     */
    private static boolean isSeekBarEnabled() {
        return false;
    }

    private static boolean isElapsedTimeEnabled() {
        return true;
    }

    private static boolean isNowPlayingTextEnabled() {
        return true;
    }

    private static boolean isAutoStartEnabled() {
        return false;
    }

    /**
     * Every loaded or expanded playlist gets this repeat mode, replacing whatever its file held.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Shuffle and repeat modes are stored in this shared preference file, while the list position
     * and player state go to the activity's own preferences from getPreferences.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.solromex.bible.louis.segond1910.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Scrolls to the row saved by savePlaybackState, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void savePlaybackState() {
        // Remember the list position, playback state and song index
        if(layoutManager != null) {
            // NO_POSITION means no row is fully visible. Position 0 is stored instead.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Example: while the list scrolls so that only partial rows show, 0 is stored rather
            // than -1.
            if(firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);

                    // Save the player state to restore if the activity restarts abnormally.
                    if(playlist != null) {
                        // The state is stored by enum name so it can be read back with valueOf.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before the pause
                    // completes.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Picks the shuffle mode from the activity's playlist first, then from the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffle = null;

        if(shuffle == null) {
            // Use playlist mode if available
            if(playlist != null) {
                shuffle = playlist.shuffleMode;
            }
            // Failing that use player mode
            else if(audioService != null) {
                shuffle = audioService.getShuffleMode();
            }
            else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    /**
     * Applies the mode to the activity's playlist and the service's playlist, which may be the
     * same object, stores it under PLAYLIST_MODE, and shows the message when non-empty; the
     * options menu passes null for no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        // The mode is stored by enum name.
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode through the service's setter and on the local playlist, then stores it under
     * REPEAT_MODE; as with shuffle, a null message gives no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A single Toast is reused, so rapid mode changes replace its text instead of queuing several
     * toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Requests a rebuild of the playlist from the resource arrays by the manager service, which
     * saves the result and answers with PLAYLIST_EXPANDED; the refresh spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1608835091_45c03a2555/radio_playlist_67";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        // The starting playlist, with its name and modes, reaches the manager through its static
        // slot, which must be filled before startService so the service finds it.
        Shoutcastradio_1608835091_45c03a2555_PlaylistManager.setLoadedPlaylist(expander.build());

        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608835091_45c03a2555_track_files);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608835091_45c03a2555_track_titles);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608835091_45c03a2555_track_descriptions);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608835091_45c03a2555_track_types);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835091_45c03a2555_playlist.json");
        // The manager is asked to save the expanded playlist to the same file loadPlaylist reads.
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshAction();
    }

    /**
     * Saves the current playlist through the manager; the static slot is filled before the service
     * is started, as in expandPlaylist.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835091_45c03a2555_playlist.json");
        Shoutcastradio_1608835091_45c03a2555_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * The answer arrives as PLAYLIST_LOADED with the playlist in the manager's static slot, or as
     * PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608835091_45c03a2555_PlaylistManager.class);
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608835091_45c03a2555_playlist.json");
        intent.putExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    // Builds the "listening to" text for a track: title (artist, album, year) and optionally its URI
    private String describeTrack(AudioItem item) {
        // Stays empty for a null item or one with neither title nor URI, and then the method
        // returns an empty string.
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Details are added in parentheses only when at least one exists. Example: title T
                // with artist A and year Y gives "T (A, Y)"; album B and year Y without artist
                // give "T (B, Y)"; year Y alone gives "T (Y)".
                if (hasArtist || hasAlbum || hasYear) {
                    String text = title + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            text = text + year;
                        }
                    } else {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    title = text + ")";
                }

                // For a remote item the URI follows the text after a space, for example "T (A)"
                // then a space and the URI.
                description = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                // A track with no title is described by its URI alone, if it has one.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    description = item.uri;
                }
            }
        }
        // Non-empty text is wrapped in the listening_to string.
        return description.length() > 0 ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Ends a stream info request and shows the result. The fields are filled inside the posted
     * runnable, on the UI thread, right before the dialog opens.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        metadataLoader = null;
        pendingTrackItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(GET_TRACK_INFO_DIALOG);
                    fillStreamTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void fillStreamTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        // Only a real result adds the server's status; the empty result object is recognized by
        // identity.
        if (info != null && info != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // Example: station title "S" with current song "X" gives "S", two line breaks, then
            // "X"; an empty song title leaves just "S".
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newline + newline + info.getSongTitle() : item.title;
            // Lists online or offline status, current and unique listeners, peak and maximum
            // listeners, and bitrate, one per line.
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(newline)
                    .append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The pause button shows only while playing and the service holds this playlist; in every
     * other case the play button shows. Example: the service is playing another playlist, so play
     * is shown.
     */
    private void setPlayPauseVisible(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Colors the play, pause and stop icons and the title and time texts. A color of -1 takes the
     * toolbar theme's primary color; if the theme attribute is missing, controlsColor keeps its
     * previous value.
     */
    private void applyControlsColor(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
                controlsColor = color;
            }
        } else {
            controlsColor = color;
        }

        // The accent color is derived from the toolbar theme with controlsColor passed alongside,
        // and stays equal to controlsColor when there is no theme.
        accentColor = controlsColor;
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), controlsColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(controlsColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(controlsColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The view is looked up lazily and then kept; onStop leaves this field set.
     */
    private void setElapsedText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The text is kept in trackTitleText even when the view cannot be found, so
     * onSaveInstanceState still saves it.
     */
    private void setTrackTitle(String text) {
        trackTitleText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Blinking may have left the time text INVISIBLE, so it is made visible again when stopped.
     */
    private void stopBlinking() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkHelper != null) {
            blinkHelper.start();
        }
    }

    /**
     * Sets the seek bar to 0 and the time to "0:00"; this is also where the seek bar field is
     * first looked up.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }

    /**
     * False without a bound cache service or with a null or empty name; otherwise checks the file
     * at the service's path for that name.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Expands the refresh item's action view when the item exists; otherwise sets
     * progressWhenReady so onCreateOptionsMenu starts it.
     */
    private void showRefreshAction() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // Start the progress once the action is available
            pending = true;
        }
        progressWhenReady = pending;
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Checks in order for mounted external storage, a playlist, a valid row, a non-live track and,
     * for the ringtone type, a phone device, toasting the first failure; only then does
     * SetRingtoneService receive the item, folder and type.
     */
    private void setRingtone(int position, int type) {
        if (isExternalStorageMounted())
        {
            if(playlist != null)
            {
                // An out-of-range position gives a null item and the could-not-get toast.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

                if (item != null)
                {
                    // A live stream can't be set as a ringtone
                    if(item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A ringtone can only be set on a phone
                    if(!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Start service to set as ringtone in background
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    // The audio folder is passed because asset items are stored relative to the
                    // playlist's folder.
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Remembers the request so onRequestPermissionsResult can finish it. Without storage
     * permission it either explains the need first or asks at once; with permission it sets the
     * sound immediately and clears the pending request.
     */
    private void requestStoragePermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;

        // Once shouldShowRequestPermissionRationale is true, the user is shown an explanation and
        // must press OK before the system dialog opens.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If permission to write to external storage was denied explain why this is necessary
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608835091_45c03a2555.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }

            // The result arrives in onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }

        // Already have permission to write to external storage, just set the ringtone
        switch(requestCode) {
            case RINGTONE_REQUEST_CODE:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case NOTIFICATION_REQUEST_CODE:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case ALARM_REQUEST_CODE:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        // The request is complete, so the pending values are reset to -1.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    // Request permission to modify system settings on newer versions of Android
    private void requestWriteSettings(int type, int index) {
        // Remember what the user requested
        pendingRequestCode = type;
        // The pending values survive the trip to the settings screen and are read back in
        // onActivityResult.
        pendingTrackIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the write-settings screen for this app.
                                intent.setData(Uri.parse("package:com.solromex.bible.louis.segond1910"));
                                // On return, onActivityResult receives REQUEST_PERMISSION_SETTING
                                // and checks the access again.
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Settings.System.canWrite exists only from API 23 (M), where write-settings access became a
     * separate user-granted permission.
     */
    private boolean canWriteSettings() {
        // On previous versions of Android the permission is automatically granted
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A device reporting PHONE_TYPE_NONE has no telephony radio, so it cannot take a ringtone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Assume the device is a phone if can't access TELEPHONY_SERVICE
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps a RingtoneManager type to its display name; the only callers pass TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String ringtoneTypeName(int type) {
        int stringId;

        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }

        return getString(stringId);
    }

    /**
     * Example: with lastBadHtml null, any non-null URI counts as new; after a failure for U, only
     * U is refused.
     */
    private boolean isNewHtml(String html) {
        // Is the current HTML different from before?
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Makes the row current, then, when both the row's item and the service exist, gives the
     * service this playlist and a play command for the index. Without the item or the service,
     * only the current index changes.
     */
    private void playTrack(int index)
    {
        // Update the current playlist if necessary and notify the audio service
        if(playlist != null) { playlist.setCurrentIndex(index); }

        // The item is taken from the adapter, so an index outside its rows gives no item and no
        // playback.
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();

        AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.solromex.bible.louis.segond1910.extra.TRACK_INDEX", index);

            startService(playIntent);

            // Clearing the title view makes refreshPlaybackUi load the new track's now-playing
            // text.
            trackTitleView = null;

            // When the service is not bound yet, the same play intent is used to bind, and the UI
            // refresh waits for onServiceConnected.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
                return;
            }

            refreshPlaybackUi();
        }
    }

    /**
     * Updates the title, elapsed time and play/pause buttons, but only when the service holds this
     * playlist. The title is replaced only while the title view has not been looked up yet or was
     * cleared.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // A position of -1 from the service shows as "0:00".
                int pos = audioService.getPosition();
                setElapsedText((pos != -1) ? TimeFormatter.format(pos) : "0:00");

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing first keeps repeated calls from stacking several updaters on the
                    // view.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setElapsedText("0:00");
            }

            setPlayPauseVisible(audioService.isPlaying());
        }
    }

    /**
     * A running sync is cancelled before a new one starts, so at most the newest task updates the
     * rows.
     */
    private void syncCache() {
        // Reconciles the rows' cache states with the cached files and the player, in the background.
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        cacheTask = new CacheSyncTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }

    /**
     * True whenever the service holds a playlist matching this one, whatever its playback state.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Installs the playlist in the adapter, restores the scroll position, starts a cache sync and,
     * when the service is bound, performs any requested auto-play.
     */
    private void setupPlaylistAdapter() {
        if (playlistView == null) {
            return;
        }
        // The adapter is created once and afterwards only given the new playlist.
        if(playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608835091_45c03a2555));
        }
        else {
            // Set the playlist associated with the adapter
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scroll to last place viewed in list, if any
        restoreListPosition();
        syncCache();

        if(playlist != null && audioService != null) {
            // If an intent specified a specific song start playing it now
            if (autoPlayTrack >= 0) {
                // Example: AutoPlayTrack 2 with the service paused on another playlist plays track
                // 2; paused on this playlist it does not, but the request is still cleared.
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else {
                // Without a pending play-from-start, nothing more happens and autoPlayPending
                // keeps its value.
                if(!autoPlayPending) {
                    return;
                }

                // Start playing from the first song
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Prepares a newly loaded playlist for the service: it keeps the service's current track
     * selected when the lists match, copies the service's playback state, and installs it as the
     * service's playlist.
     */
    private void loadPlaylistFromIntent(Playlist newPlaylist) {
        if(audioService != null && newPlaylist != null) {
            // Get the service playlist
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {
                Playlist.prepare();

                // When the service's list differs from the activity's, the new one must match the
                // service's, or the method returns without replacing it.
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }

                    // Find the service's current track in the new playlist
                    int serviceIndex = serviceList.getCurrentIndex();
                    // The service's index is trusted only if its list's item there is the item it
                    // is playing; otherwise that item is searched in the new list, first by item,
                    // then by URI.
                    if (serviceIndex == -1 || !AudioItem.areSame(serviceList.getItem(serviceIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            serviceIndex = newPlaylist.indexOf(item);
                            if (serviceIndex == -1) {
                                // Item comparison failed, compare URIs
                                serviceIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }

                    // An index not found in the new list, -1, leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(serviceIndex)) {
                        newPlaylist.setCurrentIndex(serviceIndex);
                    }
                }

                // The service's playback state is copied whenever the service holds a playlist,
                // even when no index was moved.
                newPlaylist.playbackState = audioService.getState();
            }

            // Replace the service's playlist
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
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

            if ("com.solromex.bible.louis.segond1910.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.solromex.bible.louis.segond1910.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Reacts to the playlist manager: a loaded or expanded playlist is installed, a missing file
     * triggers an expansion, and an expansion error hides the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean updateService = true;

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // The service's playlist is replaced only when the service exists and its current
                // playlist is null or matches this one. Example: the service is playing another
                // activity's list, so updateService becomes false.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    updateService = false;
                }

                // The shuffle mode is read before playlist is replaced, so the loaded list
                // inherits the previous list's mode; repeat always resets to the default.
                Playlist.RepeatMode repMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1608835091_45c03a2555_PlaylistManager.getLoadedPlaylist();
                if(loadedPlaylist != null) {
                    // Assign the loaded playlist, keeping the current repeat and shuffle mode values.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repMode;
                    playlist.shuffleMode = shuffleMode;

                    loadPlaylistFromIntent(playlist);
                    setupPlaylistAdapter();
                    // The loaded playlist, now carrying the current modes and the service's index,
                    // is saved back through the manager.
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    isSeekBarEnabled();
                    isElapsedTimeEnabled();
                    refreshPlaybackUi();

                    // A paused service makes the elapsed time blink, as onServiceConnected does.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }

                    isAutoStartEnabled();
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No playlist file is present, expand the playlist which forces a rebuild
                expandPlaylist();
                return;
            }

            if ("com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // The same test as for a loaded playlist decides whether the service gets the
                // expanded one.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    updateService = false;
                }

                Playlist.RepeatMode repMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1608835091_45c03a2555_PlaylistManager.getLoadedPlaylist();
                if(loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repMode;
                    playlist.shuffleMode = shuffleMode;

                    loadPlaylistFromIntent(playlist);
                    setupPlaylistAdapter();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    isAutoStartEnabled();
                }

                // The spinner is hidden even when the manager's slot is empty.
                hideRefreshAction();
                return;
            }

            // Only ERROR broadcasts are examined; their status names a PlaylistStatus.
            if (!"com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.solromex.bible.louis.segond1910.Shoutcastradio_1608835091_45c03a2555.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.solromex.bible.louis.segond1910.PlaylistManager.extra.STATUS");

                if(statusString != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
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
            isAutoStartEnabled();
        }
    }

    /**
     * Updates the playback UI from the audio service's broadcasts. Every broadcast is ignored
     * unless the service holds this playlist, so another activity's playback does not change this
     * screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if(!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.STATE_CHANGED".equals(action))
            {
                // The state arrives as the name of an AudioService.PlaybackState constant.
                String stateName = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.STATE");
                intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(stateName))
                {
                    // Preparing shows the new title and the pause button and resets the time to
                    // "0:00".
                    case Preparing:
                    {
                        if(audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        setPlayPauseVisible(true);
                        stopBlinking();

                        if (seekBar != null) { seekBar.setProgress(0); }
                        setElapsedText("0:00");
                        break;
                    }
                    // Stopped resets progress, shows play and stops the blink.
                    case Stopped:
                    {
                        resetProgress();

                        setPlayPauseVisible(false);
                        stopBlinking();

                        // Clear the title unless it already shows that there is no track
                        if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // refreshPlaybackUi restarts the once-a-second position updates.
                    case Playing:
                    {
                        isSeekBarEnabled();
                        isElapsedTimeEnabled();
                        refreshPlaybackUi();

                        setPlayPauseVisible(true);
                        stopBlinking();
                        break;
                    }
                    // Paused shows play and makes the time blink.
                    case Paused:
                    {
                        setPlayPauseVisible(false);
                        startBlinking();
                        break;
                    }
                    default:
                        break;
                }

                // Every row is rebound after a state change, so the current row's state icon
                // updates.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null)
                {
                    // Update the row for the current item
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.POSITION_CHANGED".equals(action))
            {
                // seekBar is set only after resetProgress has looked it up; until then only the
                // time text follows the position.
                if (seekBar != null)
                {
                    int pos = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(pos);
                    setElapsedText(TimeFormatter.format(pos));
                    return;
                }

                isElapsedTimeEnabled();
                int pos = intent.getIntExtra("com.solromex.bible.louis.segond1910.extra.SEEK_POSITION", 0);
                setElapsedText(TimeFormatter.format(pos));
                return;
            }

            if ("com.solromex.bible.louis.segond1910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                isNowPlayingTextEnabled();
                // Example: an empty text shows no_track; a non-empty text while the service is
                // stopped blanks the title unless it already shows no_track.
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.NOW_PLAYING_TEXT");
                if(text != null && text.length() != 0) {
                    // If the audio service is stopped and the title doesn't show "No track", clear the text.
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (trackTitleText != null) && !trackTitleText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                else {
                    text = getString(R.string.no_track);
                }

                setTrackTitle(text);
                return;
            }

            // Only ERROR broadcasts reach this block, and their message replaces the title.
            if (!"com.solromex.bible.louis.segond1910.broadcast.TRACK_CHANGED".equals(action)
                    && "com.solromex.bible.louis.segond1910.broadcast.ERROR".equals(action))
            {
                String text = intent.getStringExtra("com.solromex.bible.louis.segond1910.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    /**
     * Walks the playlist in the background to bring each row's cache state into line with the
     * files on disk and the player's state, and returns whether any state changed. The activity
     * field must be set before execute, as syncCache does.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608835091_45c03a2555 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean statusChanged = false;

            if(currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();

                if(audioService != null) {
                    // Only when the service holds this playlist can a row be the service's current
                    // item; otherwise AudioItem.empty() is compared instead.
                    boolean thisPlaylist = currentPlaylist.matches(audioService.getPlaylist());

                    AudioItem currentItem = thisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                    int numTracks = currentPlaylist.size();
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            // The loop checks isCancelled at each row, so a newer sync or onStop
                            // ends it early.
                            boolean thisItem = item.isSameAs(currentItem);

                            // Only URIs the cache service already knows as downloaded have their
                            // stored state checked.
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                // A pinned entry loses its flag when caching is off or its file is
                                // gone.
                                if (cacheItem.pinned) {
                                    if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        statusChanged = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unpinned DOWNLOADED entry is pinned when its file exists
                                    // with caching on; otherwise its state drops to NONE.
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    // Otherwise no file corresponds to the URI - so delete its state.
                                    else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    statusChanged = true;
                                }

                                // A QUEUED entry starts downloading when auto-download is on and
                                // the source is downloadable and not live; a PLAYING or STREAMING
                                // entry that is no longer the service's current item becomes
                                // STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    // Start downloading a queued item, but not for live sources
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!thisPlaylist || !thisItem)) {
                                    // This item is no longer the one being played
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    statusChanged = true;
                                }
                            }

                            // Update state for the current audio item
                            if (thisPlaylist && thisItem) {
                                // The current item gets STREAMING or PLAYING while playing and
                                // PAUSED while paused; in any other state the row is left as it
                                // is.
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(uri, newState);
                                statusChanged = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the pinned and DOWNLOADED states are checked, since
                    // no row can be playing.
                    int numTracks = currentPlaylist.size();
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                // A pinned entry with caching on and its file present needs no
                                // change and is skipped.
                                if (cacheItem.pinned) {
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }

                                statusChanged = true;
                            }
                        }
                    }
                }
            }
            else if(activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return statusChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean statusChanged = (Boolean) result;

            // A cancelled task or one that changed nothing leaves the rows alone.
            if(!isCancelled() && statusChanged && activity.playlistView != null) {
                // Update the UI now
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * When the audio service connects, the playlists are reconciled: the activity adopts the
     * service's playlist if it matches, or gives its own to a service with none, and then any
     * requested auto-play runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder holds a reference to the service, which is read and kept for direct
            // calls.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            isElapsedTimeEnabled();

            // Refresh the Play/Pause button and status text after the service connection is established.
            refreshPlaybackUi();

            // A paused service makes the elapsed time blink, restarting the blink that onStop
            // stopped.
            if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if(playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();

                // A service with a non-empty playlist keeps it; the activity only adopts it when
                // it matches.
                if (serviceList != null && serviceList.size() != 0) {
                    // If the service's playlist matches use it as the activity's playlist
                    if (playlist.matches(serviceList)) {
                        // Adopting the service's object means both sides share one playlist, so
                        // mode and index changes made here reach the service.
                        playlist = serviceList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isAutoStartEnabled());
                        isAutoStartEnabled();

                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // A service with no playlist, or an empty one, is given the activity's.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isAutoStartEnabled());
                }

                isAutoStartEnabled();

                // If an intent specified a specific song start playing it now
                if (autoPlayTrack >= 0) {
                    // As in setupPlaylistAdapter, AutoPlayTrack plays only when the service is
                    // stopped, or paused on another playlist, and the request is cleared either
                    // way.
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }

                // Start playing from the first song
                if (autoPlayPending) {
                    // A pending play-from-start begins with track 0 whatever the service's state.
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        // Only the bound flag is cleared; the audioService reference is kept until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, it is moved to the shared cache file, this activity's older
     * cache file is merged into it, and the row states are synchronized.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The service reference is read from the binder, as for the audio service.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // The service has a single cache file for all apps
            audioCacheService.switchFile("audio_cache.dat");
            // The merge must follow switchFile so the old entries land in the shared file.
            audioCacheService.mergeAndDeleteCache("Shoutcastradio_1608835091_45c03a2555_cache.dat");
            syncCache();

            isAutoStartEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // The session is dropped along with the connection.
            cacheSession = null;

            isAutoStartEnabled();
        }
    };

    // Toggles the elapsed time text on and off while playback is paused
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Example: titleBlinkOn starts false, so the first tick hides the time, the next shows
            // it, and so on.
            if (currentTimeView != null) {
                if (titleBlinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    // Updates the playback position once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                // With a seek bar the updater reposts itself on the seek bar's queue, otherwise on
                // the time text's, and it stops reposting once the service is no longer playing.
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setElapsedText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setElapsedText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // A position of -1 from the service shows as "0:00".
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }

                isElapsedTimeEnabled();
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setElapsedText(TimeFormatter.format(pos));
                } else {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    private static boolean sInfoCacheEnabled = true;
    /**
     * checkAccess asks this shared checker whether the activity may open.
     */
    private static AndromoActivity.AccessChecker helper = new AndromoActivity.AccessChecker();

    private int toolbarColor;
    private String trackTitleText;
    /**
     * Set by audioConnection and cleared only in onDestroy, so after a disconnect it still refers
     * to the old service.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the newest cache sync; syncCache cancels the previous one and onStop cancels it.
     */
    private Shoutcastradio_1608835091_45c03a2555.CacheSyncTask cacheTask;

    // Track info dialog
    private View trackInfoView;
    /**
     * These fields are what onPrepareDialog shows in the info dialog; they are saved and restored
     * with the instance state, so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while metadata for a track is being fetched, from the context menu until a result,
     * error or cancel.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task, so it can be cancelled from the progress dialog or onDestroy.
     */
    TrackInfoTask metadataLoader;
    /**
     * Written by the stream info listener; volatile makes that write visible to the thread that
     * later calls isNewHtml.
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog is showing; onPrepareDialog fills the view only when it is set.
     */
    boolean showingTrackInfo;

    /**
     * True when the resource arrays describe a playlist that the manager must expand, which turns
     * on loading, saving and refreshing through it.
     */
    private boolean playlistExpandable;
    /**
     * Requests play from the first track in setupPlaylistAdapter or onServiceConnected; onCreate
     * sets it false.
     */
    private boolean autoPlayPending;
    private boolean retainedInstance;

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null whenever the options menu lacks the refresh item or has not been created yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner should run but the refresh item is missing, and saved across
     * recreation.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;

    /**
     * Replaced whenever the manager delivers a playlist, and by the service's own object when
     * onServiceConnected finds that the two match.
     */
    private Playlist playlist;
    private CacheSession cacheSession;

    /**
     * These view fields are looked up lazily; onStop clears the title view and seek bar so they
     * are found again later.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate resolves the theme.
     */
    int themeColor = -1;
    /**
     * -1 means no ringtone request is pending; both values are set together and cleared together.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType streamMode = PlayerType.STREAM;
    private Toast statusToast = null;

    // Toolbar color info
    private int controlsColor = -536870913;
    private int accentColor = -536870913;

    /**
     * serviceBound follows the live connection, while bindRequested covers the time between
     * bindService and the connection callback.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * With ringtone, notification and alarm off, their context-menu entries are never added and
     * their handlers do nothing.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareMenuVisible = true;
    private boolean titleBlinkOn = false;
    /**
     * Created at construction on the activity's thread, so posted runnables run on that thread.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launch intent to play once the playlist and service are ready, or -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Request code for the write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 50;

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
     */
    public static final int TRACK_INFO_DIALOG = 2;
    public static final int GET_TRACK_INFO_DIALOG = 3;

    /**
     * Used both as permission request codes and as pendingRequestCode values, and mapped to
     * RingtoneManager types when the permission result arrives.
     */
    public static final int RINGTONE_REQUEST_CODE = 1;
    public static final int NOTIFICATION_REQUEST_CODE = 2;
    public static final int ALARM_REQUEST_CODE = 3;

    /**
     * Context-menu group ids: the group picks the action in onContextItemSelected, while the item
     * id carries the row position.
     */
    public static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    public static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
    public static final int CONTEXT_MENU_GROUP_ALARM = 3;
    public static final int CONTEXT_MENU_GROUP_SHARE = 4;
    public static final int CONTEXT_MENU_GROUP_INFO = 6;
    public static final int CONTEXT_MENU_GROUP_QUEUE = 11;
    public static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    public static final int CONTEXT_MENU_GROUP_CANCEL = 13;
    public static final int CONTEXT_MENU_GROUP_PLAY = 14;
    public static final int CONTEXT_MENU_GROUP_ITEM_SELECTED = 15;
    public static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    public static final int CONTEXT_MENU_GROUP_STOP = 17;
    public static final int CONTEXT_MENU_SET_PROGRESS = 18;
    public static final int CONTEXT_MENU_GROUP_DELETE = 19;
}
