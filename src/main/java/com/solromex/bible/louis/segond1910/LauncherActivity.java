/*
 * Fills the dashboard's recycler view with one row per name from getActivityClassNames, each
 * titled from a string resource or the raw name, and starts the tapped screen as an activity class
 * in the app's package. The class-name array is captured once in onCreate and shared by the
 * adapter's binding and click handlers.
 */
package com.solromex.bible.louis.segond1910;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The app's start: lists the screens of {@code activity_000_classes} and opens the one tapped. */
public class LauncherActivity extends DashboardActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] classes = getActivityClassNames();
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row; binding
                // reaches the TextView through itemView.
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                String name = classes[position];
                // getIdentifier returns 0 when no such string exists, so the row shows the class
                // name instead; for "Radio" the lookup is "Radio_activity_title".
                int titleId = getResources().getIdentifier(name + "_activity_title", "string", getPackageName());
                ((TextView) holder.itemView).setText(titleId != 0 ? getString(titleId) : name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScreen(classes[position]);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return classes.length;
            }
        });
    }

    void openScreen(String className) {
        // Names are relative to the package: "Radio" starts "<package>.Radio".
        startActivity(new Intent().setClassName(this, getPackageName() + "." + className));
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowContentAd() {
        return true;
    }
}
