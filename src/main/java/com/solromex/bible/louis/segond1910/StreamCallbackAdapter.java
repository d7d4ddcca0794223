package com.solromex.bible.louis.segond1910;

/** An adapter class to separate method implementations associated with a specific result listener for StreamInfo tasks. */
final class StreamCallbackAdapter implements StreamInfoTask.ResultListener {
	final Shoutcastradio_1608836456_25b4361ef6 owner;
	final AudioItem item;
	
	StreamCallbackAdapter(Shoutcastradio_1608836456_25b4361ef6 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStreamResolved(ShoutcastInfo result) {
		owner.showTrackInfo(item, result);
	}

	// Remembers the stream URL for error codes -3 and -1.
	@Override
	public final void onStreamError(String playingStreamUrl, int what) {
		// Other codes are ignored, and lastBadUrl keeps its earlier value.
		if ((what == -3) || (what == -1)) {
			owner.lastBadUrl = playingStreamUrl;
		}
	}
}
