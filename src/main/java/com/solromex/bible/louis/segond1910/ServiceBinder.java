package com.solromex.bible.louis.segond1910;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder the app's services return from onBind. Clients read the service back through
 * serviceRef; the weak reference lets a stopped service be collected while a client still holds
 * the binder.
 */
public class ServiceBinder<S> extends Binder {

    public final WeakReference<S> serviceRef;

    public ServiceBinder(S service) {
        serviceRef = new WeakReference<>(service);
    }
}
