package com.solromex.bible.louis.segond1910;

/** Hands the result of a lookup for an item back to the activity. */
final class StreamResolveListener implements StreamInfoTask.ResultListener {
    /**
     * Keeps the item so the result is shown for the item that started the lookup.
     */
    final Shoutcastradio_1608836510_d5b7b596db outer;
    final AudioItem item;

    StreamResolveListener(Shoutcastradio_1608836510_d5b7b596db outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void onResult(ShoutcastInfo info) {
      this.outer.showTrackInfo(this.item, info);
    }

    /**
     * Any other code is ignored, and lastBadHtml keeps its earlier value.
     */
    @Override
    public final void onError(String text, int code) {
      // only these two error codes keep the returned text
      if (code == -3 || code == -1)
        this.outer.lastBadHtml = text; 
    }
  }
