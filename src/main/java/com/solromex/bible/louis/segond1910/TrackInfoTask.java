package com.solromex.bible.louis.segond1910;

import android.os.AsyncTask;

/**
 * Base of the tasks that get a track's info in the background: the screens keep the running one
 * in a single field and cancel it through this type.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
