/*
 * RecyclerView that swaps in a null adapter once it is detached from its window, so the old
 * adapter is released and, because true is passed, its existing item views are removed and
 * recycled.
 */
package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

	public DetachingRecyclerView(Context context) {
		super(context);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		swapAdapter(null, true);
	}

}
