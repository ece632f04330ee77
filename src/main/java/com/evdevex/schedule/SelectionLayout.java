/*
 * Places a rectangle at (left, top), sized from its corner coordinates and truncated to int as in
 * NonAccessBlock. init adds one inner frame filled with the color. The text and alpha are kept in
 * fields, but init draws only the color.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SelectionLayout extends FrameLayout {


    private float left;
    private float top;
    private float bottom;
    private float right;
    private SfSchedule sfSchedule;
    private String text;
    private Context mContext;
    private int color;
    /**
     * Package-visible, so code in this package can reach the fill after construction.
     */
    FrameLayout frameLayout;
    private double mAlpha;

    SelectionLayout(Context context, SfSchedule sfSchedule, int color, String text, float left, float top, float right, float bottom, double alpha) {
        super(context);
        this.mContext = context;
        this.sfSchedule = sfSchedule;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.text = text;
        this.color = color;
        this.setLayoutParams(new ViewGroup.LayoutParams((int) (right - left), (int) (bottom - top)));
        setX(left);
        setY(top);
        this.mAlpha = alpha;
        init();
    }

    private void init() {
        frameLayout = new FrameLayout(mContext);
        frameLayout.setBackgroundColor(color);
        addView(frameLayout);
    }


}
