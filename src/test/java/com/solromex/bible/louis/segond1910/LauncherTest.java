/*
 * Starts the app through AppStart the way Android would and checks the dashboard. Each class named
 * in R.array.activity_000_classes must have its title shown and must open when its row is tapped.
 * The share option must send the app name.
 */
package com.solromex.bible.louis.segond1910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startListsEveryScreenAndOpensTheOneTapped() {
        AppStart.bindServices();
        Activity dashboard = AppStart.launch();
        assertTrue(dashboard instanceof DashboardActivity);
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classes.length; i++) {
            // Titles are looked up by name, the class name plus "_activity_title", so every class
            // in the array needs such a string.
            int title = dashboard.getResources().getIdentifier(classes[i] + "_activity_title", "string", dashboard.getPackageName());
            Intent opened = AppStart.tap(dashboard, i);
            assertTrue(classes[i], AppStart.shownText(dashboard).contains(dashboard.getString(title)));
            // The tap's intent must name the package plus the array entry, and open must then
            // start an activity whose class name ends with it.
            assertEquals(dashboard.getPackageName() + "." + classes[i], opened.getComponent().getClassName());
            assertTrue(AppStart.open(opened).getClass().getName().endsWith(classes[i]));
        }
    }

    @Test
    public void shareOptionSharesTheApp() {
        Activity dashboard = AppStart.launch();
        // RoboMenuItem carries only the id, which is all onOptionsItemSelected needs to pick
        // share.
        assertTrue(dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(dashboard.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
