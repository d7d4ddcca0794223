/*
 * Base class for dashboard screens on top of AndromoRecyclerActivity, with two abstract hooks that
 * let each subclass choose whether the action bar is hidden and whether a content ad is loaded.
 * When the bar is shown, onCreate finds this class's position in getActivityClassNames() and
 * stores it in classIndex. The options menu gets a share item whose taps start a share intent. Any
 * other item goes first to ThemeHelper and then to the superclass. On destroy, the drawables held
 * by imageView are dropped.
 */
package com.solromex.bible.louis.segond1910;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends AndromoRecyclerActivity {
    private ImageView imageView;
	/**
	 * Position of this class in getActivityClassNames(), or -1; it stays -1 when the action bar is
	 * hidden or no entry matches.
	 */
	int classIndex = -1;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldHideActionBar()) {
            ActionBar toolbar = getSupportActionBar();
            if (toolbar != null) {
                toolbar.hide();
            }
        } else if (classIndex == -1) {
			String[] classes = getActivityClassNames();
			String className = getClass().getName();
			// Entries are relative to the package, so an entry X matches only when the full class
			// name equals getPackageName() + "." + X.
			String packageName = getPackageName() + ".";
			for (int i = 0, l = classes.length; i < l; ++i) {
				if (className.equals(packageName + classes[i])) {
					classIndex = i;
					break;
				}
			}
		}

        if (shouldShowContentAd()) {
            // The layout must provide contentAdLayout, but it is looked up only when the subclass
            // asks for a content ad.
            LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdManager.loadContentAd(this, contentAdLayout);
        }

        // This is called on every creation, whether or not a content ad was requested.
        AdManager.onActivityCreated();
    }

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowContentAd();

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // The share item is added in code after the menu resource is inflated, so it sits next to
        // the inflated items.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(2/*MenuItem.SHOW_AS_ACTION_ALWAYS*/);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            startActivity(ShareIntents.createShareIntent(this));
            return true;
        }

        // ThemeHelper gets the first chance at non-share items, and the superclass is asked only
        // when ThemeHelper returns false.
        return ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    public void onDestroy() {
        super.onDestroy();

        // Clearing both drawables and the field means the view no longer holds its images after
        // the activity is destroyed.
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onResume() {
        super.onResume();
    }

}
