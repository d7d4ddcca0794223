package com.solromex.bible.louis.segond1910;

	// Code relatif à l'affichage des informations d'un flux shoutcast 

	/**
	 * Classe interne pour obtenir des informations sur un flux de données.
	 */
	    final class Shoutcastradio_1608835249_3ffb5918f3$15 implements StreamInfoTask.ResultListener {
	    
		    Shoutcastradio_1608835249_3ffb5918f3$15(com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 parent, AudioItem currentItem1) {
		    	this$0 = parent; 
		    	item = currentItem1;
		    }
		    
			final com.solromex.bible.louis.segond1910.Shoutcastradio_1608835249_3ffb5918f3 this$0;

			final AudioItem item;
				
			@Override
			public final void onInfo(ShoutcastInfo info) {
				this$0.showTrackInfo(item, info);
			}

			@Override
			public final void onError(String html, int errorCode) {
				// Only codes -3 and -1 keep the returned HTML in lastBadHtml. Any other error is
				// dropped without a trace.
				if (errorCode == -3 || errorCode == -1) {
					this$0.lastBadHtml = html;
				}
			}
	}
