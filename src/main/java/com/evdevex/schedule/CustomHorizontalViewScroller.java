package com.evdevex.schedule;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * !!! INTERNAL CLASS !!!
 */

class CustomHorizontalViewScroller extends HorizontalScrollView {
    SfSchedule sfSchedule;

    CustomHorizontalViewScroller(Context context, SfSchedule sfSchedule) {
        super(context);
        this.sfSchedule = sfSchedule;
    }

    /**
     * Scrolls to the position once the views are laid out.
     */
    void customScrollPosition(final int x, final int y) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(x, y);
            }
        });
    }
}
