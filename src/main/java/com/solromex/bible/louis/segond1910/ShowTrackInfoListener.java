/*
 * Receives Shoutcast info for one audio item and hands it to the owner's showTrackInfo; through
 * onResponse it also stores the raw reply text in the owner for two specific codes.
 */
package com.solromex.bible.louis.segond1910;

final class ShowTrackInfoListener implements ShoutcastInfoFetcher.ResultListener {
	
	final ShoutcastradioActivity owner;
	final AudioItem item;
	ShowTrackInfoListener(ShoutcastradioActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult(ShoutcastInfo info) {
		owner.showTrackInfo(item, info);
	}

	@Override
	public final void onResponse(String html, int msg) {
		// Keep the text reported with codes -3 and -1
		
		if (msg == -3 || msg == -1) {
			owner.lastBadHtml = html;
		}
		
	}
}
