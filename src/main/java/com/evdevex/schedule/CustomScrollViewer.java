package com.evdevex.schedule;

import android.content.Context;
import android.widget.ScrollView;

/**
 * !!! INTERNAL CLASS !!!
 */

class CustomScrollViewer extends ScrollView {
    CustomScrollViewer(Context context) {
        super(context);
    }

    /**
     * Scrolls to the position once the content is laid out, so that a view built before its
     * first layout still opens at the given hour.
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
