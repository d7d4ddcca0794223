/*
 * Checkbox preference that differs from the support-library CheckBoxPreference only when it binds
 * its row: after the superclass fills in the row, the title TextView is taken out of single-line
 * mode so a long title wraps instead of being cut off.
 */
package com.solromex.bible.louis.segond1910;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {
    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRstyleAttrRes) {
        super(context, attrs, defStyleAttr, defStyleRstyleAttrRes);
    }

    /**
     * Declared final, so subclasses cannot change this binding step.
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        // This runs first so the title view already holds its text when its line mode is changed.
        super.onBindViewHolder(holder);

        // Let the title wrap onto multiple lines.
        TextView source = (TextView) holder.findViewById(android.R.id.title);
        // The row layout may have no view with the platform title id, and then the row is left as
        // the superclass bound it.
        if (source != null) {
            source.setSingleLine(false);
        }
    }
}
