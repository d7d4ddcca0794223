/*
 * Gives list screens the audio_main layout and a recycler in it that lays its rows out as a linear
 * list.
 */
package com.solromex.bible.louis.segond1910;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** A screen whose content is one list, in the recycler of {@code audio_main}. */
public abstract class AndromoRecyclerActivity extends AndromoActivity {
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This works only after super.onCreate, which calls setContentLayout; before that the
        // recycler is not in the view tree.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }
}
