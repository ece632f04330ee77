/*
 * Draws a blocked time range as an absolutely placed rectangle. The constructor sizes it from its
 * corner coordinates and moves it to (left, top). init then stacks a colored frame, a
 * hatch-drawing view and centered white text. The hatch is painted on each onDraw through
 * drawStripes, using that view's current size.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * !!! INTERNAL CLASS !!!
 */

class NonAccessBlock extends FrameLayout {
    private float left;
    private float top;
    private float bottom;
    private float right;
    private SfSchedule sfSchedule;
    private String text;
    private Context mContext;
    private int color;
    private float stripe_width = 0.02f;
    private float stripe_offset = 0.2f;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();

    NonAccessBlock(Context context, SfSchedule sfSchedule, int color, String text, float left, float top, float right, float bottom) {

        super(context);
        this.mContext = context;
        this.sfSchedule = sfSchedule;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.text = text;
        this.color = color;
        // Size is truncated to int, so left 10.5 and right 100.9 give width 90. Right must not be
        // below left: Android reads a size of -1 as MATCH_PARENT and -2 as WRAP_CONTENT.
        this.setLayoutParams(new ViewGroup.LayoutParams((int) (right - left), (int) (bottom - top)));
        setX(left);
        setY(top);
        init();
    }

    private void init() {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setBackgroundColor(color);
        TextView dateText = new TextView(mContext);
        dateText.setText(text);
        View view = new View(sfSchedule.context) {
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawStripes(canvas, 0, this.getHeight(), 0, this.getWidth(), mPaint);
            }
        };
        dateText.setPadding(10, 10, 10, 10);
        if (sfSchedule != null && SfSchedule.isTablet(getContext()))
            dateText.setTextSize(18f);
        else
            dateText.setTextSize(9f);
        dateText.setGravity(Gravity.CENTER);
        dateText.setTextColor(Color.WHITE);
        // The hatch view goes in before the text, so the text draws over it.
        frameLayout.addView(view);
        frameLayout.addView(dateText);
        addView(frameLayout);

    }

    /**
     * Draws 150 lines from (0, x) to (x, 0), with x stepping by 16 up to 2384 and stroke width 3.
     * A view height under one pixel, as before layout, draws nothing.
     */
    private void drawStripes(Canvas mCanvas, float start_y, float end_y, float start_x, float end_x, Paint _paint) {
        if (end_y - start_y < 1) return;
        _paint.setAntiAlias(true);
        mPath.reset();

        float xPos;

        float stripe_width_def = (end_y - start_y) * stripe_width;
        float stripe_offset_def = (end_y - start_y) * stripe_offset;
        int xAxis = 0;
        mPaint.setColor(Color.parseColor("#232323"));
        mPaint.setStrokeWidth(3);
        for (int i = 0; i < 150; i++, xAxis = xAxis + 16) {
            xPos = xAxis;
            mCanvas.drawLine(0, xPos, xPos, 0, mPaint);
        }

    }
}
