package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of every screen: sets the content through {@link #setContentLayout()}, makes the layout's
 * toolbar the action bar, titles it, checks access, then loads ads and applies colours.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Access rules of a screen; "none" means the screen has no restriction. */
    public static class AccessChecker {
        public boolean isAllowed(Context context, String accessType) {
            return "none".equals(accessType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String title = getActivityTitle();
        if (title != null) {
            setTitle(title);
        }
        if (!checkAccess()) {
            finish();
        }
        refreshAds();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The screens' controls are inflated by then; -1 takes the colours from the theme.
        applyColors(-1, -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createOptionsMenu(getMenuInflater(), menu);
    }

    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void setActivityTitle(int resId) {
        setTitle(resId);
    }

    protected String getActivityTitle() {
        return null;
    }

    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityType() {
        return null;
    }

    protected boolean checkAccess() {
        return true;
    }

    protected void setContentLayout() {
    }

    public void refreshAds() {
    }

    protected void applyColors(int backgroundColor, int foregroundColor) {
    }
}
