package com.solromex.bible.louis.segond1910;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app the way Android would, with Robolectric as its host: launches the activity that
 * the manifest marks MAIN/LAUNCHER and prints what it shows. With a number, it then taps that row
 * of the list and prints the screen it opens.
 */
public class AppStart {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.tap", args[0]);
        }
        shoutcast.ShoutcastServer.start(shoutcast.ShoutcastServer.PORT);
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Run.class, "start"));
        shoutcast.ShoutcastServer.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            // The decoder stand-in: every data source holds a minute of audio, ready at once.
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                    return new ShadowMediaPlayer.MediaInfo(60000, 0);
                }
            });
            bindServices();
            Activity dashboard = launch();
            print(dashboard);
            String tap = System.getProperty("start.tap");
            if (tap != null) {
                print(open(tap(dashboard, Integer.parseInt(tap))));
            }
        }
    }

    /**
     * Hosts the services the screens bind to, as the system would (Robolectric only records binds
     * and starts): one audio and one cache service, for the intents the screens bind with.
     */
    public static void bindServices() {
        StartedServices.reset();
        Service audio = Robolectric.buildService(AudioService.class).create().get();
        Service cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bind(audio, "com.solromex.bible.louis.segond1910.audio.action.START");
        bind(audio, "com.solromex.bible.louis.segond1910.audio.action.PLAY");
        bind(cache, "com.solromex.bible.louis.segond1910.AudioCache.action.START");
    }

    /** Hands this service to the screens that bind with the action, and runs its starts. */
    static void bind(Service service, String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, null, app, service.getClass());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
        StartedServices.use(service);
    }

    /** Launches the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(main.getPackage(), found.get(0).activityInfo.name);
        return open(main);
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen at this row of the dashboard and runs the services it starts. */
    public static Activity openScreen(int position) {
        Activity screen = open(tap(launch(), position));
        StartedServices.run();
        return screen;
    }

    /** The entry of a group in the context menu of a row, or null. */
    public static MenuItem menuItem(Activity activity, int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(activity, position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** A row of the screen's list, scrolled into view as a user would. */
    public static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a row and picks the entry of its context menu with this text, as a user does. */
    public static void choose(Activity activity, int position, int entry) {
        row(activity, position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (activity.getString(entry).equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the screen's list and returns the intent that the tap started. */
    public static Intent tap(Activity activity, int position) {
        row(activity, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> shownText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static void print(Activity activity) {
        StartedServices.run();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        for (String text : shownText(activity)) {
            System.out.println("  " + text);
        }
    }
}
