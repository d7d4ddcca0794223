/*
 * Receives the outcome of a StreamInfoTask for one track of the activity. A result is passed with
 * that track to updateTrackInfo, while an error only records its message on the activity when the
 * code is -3 or -1; other codes are dropped.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608836770_6627045a44$15 implements
        com.solromex.bible.louis.segond1910.StreamInfoTask.ResultListener {
    final Shoutcastradio_1608836770_6627045a44 activity;
    final AudioItem val$track;

    Shoutcastradio_1608836770_6627045a44$15(Shoutcastradio_1608836770_6627045a44 a, AudioItem audiotrack)
    {
        activity = a;
        val$track = audiotrack;
    }

    @Override
    public final void onResult(ShoutcastInfo si)
    {
                Shoutcastradio_1608836770_6627045a44.updateTrackInfo(activity, val$track, si);
    }

    @Override
    public final void onError(String errorMessage, int analyzeError)
    {
        switch (analyzeError) {
            case -3:
            case -1:
                activity.streamErrorMessage = errorMessage;
                break;
        }
    }
}
