/*
 * Forwards Shoutcast metadata for one audio item to the activity together with that item. On error
 * codes -3 or -1 it records the failing URL on the activity; every other error code is ignored.
 */
package com.solromex.bible.louis.segond1910;

final class StreamTrackListener implements ShoutcastMetadataReader.TrackListener {

    final Shoutcastradio_1608837816_8c4d54b414 this$0;

    private final AudioItem item;

    StreamTrackListener(
            final Shoutcastradio_1608837816_8c4d54b414 activity_,
            final AudioItem info) {
        this.this$0 = activity_;
        this.item = info;
    }

    @Override
    public final void onShoutcastInfo(final ShoutcastInfo info) {
        Shoutcastradio_1608837816_8c4d54b414.access$3000(this.this$0,
                this.item, info);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        if (errorCode == -3 || errorCode
                == -1) {
            this.this$0.lastFailedUrl = url;
        }
    }
}
