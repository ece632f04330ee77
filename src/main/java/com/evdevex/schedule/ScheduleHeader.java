/*
 * Creates an empty white header strip whose minimum height is the given value truncated to int, so
 * 48.9 gives 48. Its layout and button fields are left null by this constructor.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * !!! INTERNAL CLASS !!!
 */

class ScheduleHeader extends FrameLayout {
    protected SfSchedule sfSchedule;
    Context mContext;
    protected LinearLayout linearLayout;
    protected Button previousButton;
    protected Button nextButton;
    ScheduleHeader(Context context, SfSchedule sfSchedule, double height) {
        super(context);
        this.sfSchedule = sfSchedule;
        this.mContext = context;
        this.setMinimumHeight((int) height);
        this.setBackgroundColor(Color.parseColor("#ffffff"));
    }
}
