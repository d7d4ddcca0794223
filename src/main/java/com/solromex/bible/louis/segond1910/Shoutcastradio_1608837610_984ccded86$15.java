/*
 * Receives the result of a stream-info request for one AudioItem. A result is forwarded with the
 * item to the outer object's access$3000. An error with code -3 or -1 stores its text in
 * lastBadHtml, and any other error code is ignored, leaving lastBadHtml unchanged.
 */
package com.solromex.bible.louis.segond1910;

final class Shoutcastradio_1608837610_984ccded86$15 implements StreamInfoTask.ResultListener {
	final Shoutcastradio_1608837610_984ccded86 this$0;
	final AudioItem val$item;

	Shoutcastradio_1608837610_984ccded86$15(Shoutcastradio_1608837610_984ccded86 paramShoutcastradio_1608837610_984ccded86, AudioItem paramAudioItem) {
		this.this$0 = paramShoutcastradio_1608837610_984ccded86;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onResult(ShoutcastInfo paramShoutcastInfo) {
		Shoutcastradio_1608837610_984ccded86.access$3000(this.this$0, this.val$item, paramShoutcastInfo);
	}

	@Override
	public final void onError(String paramString, int paramInt) {
		if ((paramInt == -3) || (paramInt == -1))
			this.this$0.lastBadHtml = paramString;
	}
}
