package com.solromex.bible.louis.segond1910;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Delivers the services the app started (Robolectric only records them) as the system would: one
 * instance per service class gets each intent in onStartCommand; an IntentService handles it on
 * its own worker thread and is destroyed once it stops itself.
 */
final class StartedServices {

    private static final Map<Class<?>, Service> running = new LinkedHashMap<>();

    private StartedServices() {
    }

    /** Uses this instance (e.g. a bound one) for the intents its class is started with. */
    static void use(Service service) {
        running.put(service.getClass(), service);
    }

    /** The running instance of a service class, or null. */
    static <T extends Service> T get(Class<T> type) {
        return type.cast(running.get(type));
    }

    /**
     * Destroys the services still running and drops the local broadcast manager, a static that
     * outlives Robolectric's per-test application: receivers of an earlier test's screens and
     * services would otherwise still get this test's broadcasts.
     */
    static void reset() {
        for (Service service : running.values()) {
            service.onDestroy();
        }
        running.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers the started intents without waiting for the workers. */
    static void deliver() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service(intent).onStartCommand(intent, 0, 1);
        }
    }

    /** Delivers and waits until every started service and the main thread are idle. */
    static void run() {
        do {
            deliver();
            for (Service service : new ArrayList<>(running.values())) {
                if (service instanceof IntentService) {
                    shadowOf(workerLooper((IntentService) service)).idle();
                    if (shadowOf(service).isStoppedBySelf()) {
                        service.onDestroy();
                        running.remove(service.getClass());
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
    }

    private static Service service(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = running.get(type);
            if (service == null) {
                service = IntentService.class.isAssignableFrom(type)
                        ? Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().get()
                        : Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                running.put(type, service);
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Looper workerLooper(IntentService service) {
        try {
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            return (Looper) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
