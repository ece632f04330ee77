/*
 * Builds one cell of the month grid. The constructor stores its inputs and sizes the cell from the
 * schedule's dimensions, then init builds the views. Those views are a border layout around a
 * white frame, an optional hatch layer for disabled days, and a layer holding the day number at
 * the top right. init then adds one AppointmentRenderer bar for each of this date's non-recursive
 * appointments, up to the month settings' cap.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * !!! INTERNAL CLASS !!!
 */

class MonthViewItem extends FrameLayout {
    protected SfSchedule sfSchedule;
    private Context mContext;
    private float cellHeight;
    private String text = "";
    private boolean isCurrentDay;
    private boolean isDisabledDay;
    private int reducedWidth;
    private float stripe_width = 0.02f;
    private float stripe_offset = 0.1f;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private ViewRenderer mViewRenderer;
    private Calendar _date_Calendar;
    TextView _dateText;
    private int textColor;

    /**
     * rowCount must be positive, because it divides the space left under the headers.
     */
    MonthViewItem(Context context, boolean isCurrent_day, int rowCount, String date_Text, int date_textColor, SfSchedule sfSchedule, Calendar date_Cal, ViewRenderer mViewRenderer, int reducedWidth, boolean isDisabledDay) {
        super(context);
        this.sfSchedule = sfSchedule;
        this.mContext = context;
        this.text = date_Text;
        this.textColor = date_textColor;
        this.reducedWidth = reducedWidth;
        this.mViewRenderer = mViewRenderer;
        this._date_Calendar = date_Cal;
        // Cell height is the schedule height left after subtracting both header heights, shared
        // equally by rowCount rows: 1000 - (100 + 60) = 840 over 6 rows gives 140. The cast to
        // float happens after the division.
        this.cellHeight = (float) ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount);
        this.setMinimumHeight((int) cellHeight);
        // Minimum width is one seventh of the schedule width, one column per weekday, so 700 gives
        // 100.
        this.setMinimumWidth((int) sfSchedule.scheduleWidth / 7);
        this.isCurrentDay = isCurrent_day;
        this.isDisabledDay = isDisabledDay;
        init();
    }

    private void init() {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setMinimumHeight((int) cellHeight);
        FrameLayout linearLayout = new FrameLayout(mContext);
        // The inner layers are one column wide less reducedWidth, so 700 / 7 - 4 = 96.
        frameLayout.setMinimumWidth((int) (sfSchedule.scheduleWidth / 7.00) - reducedWidth);
        linearLayout.setMinimumWidth((int) (sfSchedule.scheduleWidth / 7.00) - reducedWidth);
        double monthDaySize = sfSchedule.monthViewSettings.monthLabelSettings.getDateLabelSize();
        _dateText = new TextView(mContext);
        _dateText.setText(text);
        _dateText.setMinimumWidth((int) sfSchedule.scheduleWidth);
        _dateText.setPadding(10, 10, 10, 10);
        _dateText.setGravity(Gravity.RIGHT);
        // Tablets get the label size scaled by 1.4, so 12 becomes 16.8.
        if (SfSchedule.isTablet(getContext()))
            _dateText.setTextSize((float) (monthDaySize * 1.4));
        else
            _dateText.setTextSize((float) (monthDaySize));
        _dateText.setTextColor(textColor);
        // For the current day, red replaces the color passed in.
        if (isCurrentDay)
            _dateText.setTextColor(Color.RED);
        // The color starts at 0, which is fully transparent, and takes the schedule's color only
        // when its background is a plain ColorDrawable.
        int color = 0;
        Drawable background = sfSchedule.getBackground();
        if (background instanceof ColorDrawable) color = ((ColorDrawable) background).getColor();
        linearLayout.setBackgroundColor(color);
        if (isDisabledDay) {
            // The hatch view is added before the date layer, so the date layer draws on top of it.
            View stripes = new View(mContext) {
                @Override
                protected void onDraw(Canvas canvas) {
                    Paint mPaint = new Paint();
                    mPaint.setColor(Color.LTGRAY);
                    drawStripes(canvas, 0, (float) sfSchedule.scheduleHeight / 6f, 0, (float) sfSchedule.scheduleWidth / 7f, mPaint);
                }
            };
            frameLayout.addView(stripes);
        }
        linearLayout.addView(_dateText);
        frameLayout.addView(linearLayout);
        // The border layout's 1-pixel padding leaves a 1-pixel rim of its own color around the
        // white frame.
        FrameLayout border = new FrameLayout(mContext);
        border.setBackgroundColor(0xFFE5E5E5);
        frameLayout.setBackgroundColor(Color.WHITE);
        border.setPadding(1, 1, 1, 1);
        border.addView(frameLayout);
        this.addView(border);


        // The collection returned by getRecurreceAppointments is narrowed by
        // getVisibleAppointments to a one-element list that holds this cell's date.
        if (sfSchedule != null && sfSchedule.getAppointments() != null) {
            ArrayList<Calendar> thisDay = new ArrayList<Calendar>();
            thisDay.add(_date_Calendar);
            ScheduleAppointmentCollection tempCollection = mViewRenderer.getRecurreceAppointments(sfSchedule.Appointments);
            ScheduleAppointmentCollection proxyAppointments = mViewRenderer.getVisibleAppointments(thisDay, tempCollection);
            // The field is overwritten here, so from this step on cellHeight holds one sixth of
            // the cell height.
            cellHeight = cellHeight / 6;
            // The double setting is truncated to an int cap, so 2.7 allows 2 bars.
            int mVApp = (int) sfSchedule.monthViewSettings.getVisibleCellAppointmentsCount();
            int i = 0;
            Iterator<ScheduleAppointment> it = proxyAppointments.iterator();
            while (it.hasNext()) {
                ScheduleAppointment appointment = it.next();
                // Recursive appointments get no bar and do not count toward the cap. Once the cap
                // is reached, the loop still runs to the end but adds nothing.
                if (i < mVApp && !appointment.isRecursive) {
                    Calendar _start = (Calendar) appointment.getStartTime().clone();
                    Calendar _end = (Calendar) appointment.getEndTime().clone();
                    // The hour of day is scaled by cellHeight / 25. For a 140 cell, cellHeight is
                    // 23.33 here, so 9:00 to 10:00 maps to top 8.4 and bottom 9.33; minutes are
                    // ignored.
                    float top = cellHeight / 25 * _start.get(Calendar.HOUR_OF_DAY);
                    float bottom = cellHeight / 25 * _end.get(Calendar.HOUR_OF_DAY);
                    float left = 5f;
                    if (SfSchedule.isTablet(getContext()))
                        left = 10f;
                    // Bars reach to half a column width, so 700 / 7 / 2 = 50.
                    float right = (float) ((sfSchedule.scheduleWidth / 7.00) / 2.00);
                    AppointmentRenderer appointmentRenderer = new AppointmentRenderer(mContext, sfSchedule, appointment.getColor(), "", left, top, right, bottom, appointment.alpha);
                    MonthViewItem.this.addView(appointmentRenderer);
                    i += 1;
                }

            }
        }
    }

    /**
     * Draws 50 lines from (0, x) to (x, 0) for x = 0, 10, ..., 490 with stroke width 2, hatching
     * the top-left corner. It returns without drawing when the vertical range is under one pixel,
     * which for the call in init means a schedule height under 6.
     */
    private void drawStripes(Canvas mCanvas, float start_y, float end_y, float start_x, float end_x, Paint _paint) {
        if (end_y - start_y < 1) return;
        _paint.setAntiAlias(true);
        mPath.reset();
        float xPos;
        float stripe_width_def = (end_y - start_y) * stripe_width;
        float stripe_offset_def = (end_y - start_y) * stripe_offset;
        int xAxis = 0;
        mPaint.setColor(Color.parseColor("#DBDDDD"));
        mPaint.setStrokeWidth(2);
        for (int i = 0; i < 50; i++, xAxis = xAxis + 10) {
            xPos = xAxis;
            mCanvas.drawLine(0, xPos, xPos, 0, mPaint);
        }
    }
}
