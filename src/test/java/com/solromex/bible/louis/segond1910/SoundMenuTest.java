/*
 * Opens the dashboard's screen 0, reports storage as mounted and sets the screen's three menu
 * flags to true by reflection, so the sound entries of the context menu can be chosen. The alarm
 * test walks the screen's permission path in order. With write-settings denied, a dialog appears
 * whose positive button opens the system settings page for this package. The result coming back
 * with the op now allowed leads to a storage permission request, and granting that starts
 * SetRingtoneService with the track and the type. The other test grants both up front and checks
 * that the live-stream row is refused with a toast.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The ringtone, notification-sound and alarm-sound entries of a track's context menu. The first
 * commit switches them off in every screen, so each test switches them on in the screen the
 * dashboard opened, as the app's maker would, and runs the screen's own checks from there. Tracks:
 * 0 an asset file, 2 the live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundMenuTest {

    /**
     * The extra names the screen puts on the service intent, read back from the started intent.
     */
    private static final String PREFIX = "com.solromex.bible.louis.segond1910.SetRingtoneService.";

    private Activity screen;

    @Before
    public void openScreen() throws Exception {
        AppStart.bindServices();
        screen = AppStart.openScreen(0);
        // Storage is reported as mounted, so the screen's checks go on past it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String flag : new String[] {"ringtoneMenuEnabled", "notificationMenuEnabled", "alarmMenuEnabled"}) {
            // getDeclaredField looks only at the screen's own class, so a flag declared in a
            // superclass would throw NoSuchFieldException and fail setup.
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(screen, true);
        }
    }

    @After
    public void tearDown() {
        // No server is started here, so only the services and the broadcast manager are reset.
        StartedServices.reset();
    }

    /** What the system's "modify system settings" switch says for this app. */
    private static void canWriteSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes the app-op for this uid and package: MODE_ALLOWED when allowed, MODE_ERRORED when
        // not.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void alarmSoundAsksForSettingsThenStorageThenStartsTheService() {
        canWriteSettings(false);
        // Row 0 is the asset track.
        AppStart.choose(screen, 0, R.string.audio_context_menu_alarm_sound);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the button click posted to the main looper run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        // The settings page is aimed at this app through a package: URI.
        assertEquals("package:com.solromex.bible.louis.segond1910", settings.intent.getDataString());

        // The op is allowed before the result is delivered, which is the state after the user
        // turns the switch on.
        canWriteSettings(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest storage = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        screen.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Robolectric only records the start here, so the intent is read from the application's
        // list rather than from a running service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), start.getComponent().getClassName());
        assertEquals("Genèse 1", ((AudioItem) start.getParcelableExtra(PREFIX + "AUDIO_ITEM")).title);
        // The -1 default makes a missing extra fail rather than match.
        assertEquals(RingtoneManager.TYPE_ALARM, start.getIntExtra(PREFIX + "RINGTONE_TYPE", -1));
    }

    @Test
    public void liveStreamIsRefused() {
        canWriteSettings(true);
        // Both permissions are granted, so only the live-stream check can stop the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppStart.choose(screen, 2, R.string.audio_context_menu_notification_sound);
        // The toast names the kind of sound that was asked for.
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }
}
