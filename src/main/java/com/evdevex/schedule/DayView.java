/*
 * Draws one hour row of the day, week or work-week grid and turns taps on it into a selected time
 * slot. The constructor sizes a time label for the left column from the active view's label
 * settings. onDraw paints that column, a top border and the day-column separators. A tap that
 * never swiped clears SelectionLayout overlays from every row, dims the appointment renderers,
 * adds a new overlay through drawSelection, and reports the tapped date and hour through
 * ScheduleTapped. drawSelection writes mColumnCount and getWeekIndex; later draws and the date
 * lookup read these values.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.schedule.enums.ScheduleView;

import java.util.Calendar;

class DayView extends FrameLayout {
    private Context mContext;
    private SfSchedule sfSchedule;
    private ViewRenderer viewRenderer;
    private int mColumnCount;
    private String text = "";
    private float intervalHeight;
    /**
     * Row-local slot index found by the last drawSelection call, which also returns it.
     */
    private int timeSlotIndex;
    /**
     * Column index of the last selection, used by the tap handler to pick the date from
     * visibleDatesCollection. It is reset to 0 only when a tap lands right of the label column.
     */
    private int getWeekIndex;

    /**
     * Value the touch listener returns: false after a move, true for every other action.
     */
    private boolean touched = false;

    /**
     * Point of the last ACTION_DOWN. It is the origin for the swipe distance and the point
     * selected on release.
     */
    private float selectedRect_x = 0, selectedRect_y = 0;
    /** Set once a gesture has swiped, so it pages once and its release selects nothing. */
    private boolean swiped = false;
    /**
     * Width of the time-label column; onDraw and drawSelection recompute it as scheduleWidth / 10
     * + 2 before they use it.
     */
    private float left_side_width = 100;

    DayView(Context context, SfSchedule _sfSchedule, ViewRenderer _viewRenderer, int hourHeight, String _text, int column_count) {
        super(context);
        mContext = context;
        viewRenderer = _viewRenderer;
        sfSchedule = _sfSchedule;
        mColumnCount = column_count;
        intervalHeight = hourHeight;
        text = _text;
        // A row is never laid out shorter than one interval.
        this.setMinimumHeight((int) intervalHeight);
        // FrameLayout skips onDraw by default; without this the label background, border and
        // separators would not be drawn.
        setWillNotDraw(false);

        // The label column is a tenth of the schedule width plus 2, so a width of 1000 gives 102.
        float verticalLineDistance = (float) (this.sfSchedule.scheduleWidth / 10) + 2;
        double daytimeSize = 0;
        // The label size comes from whichever of the three view settings is active, scaled by 1.4
        // on a tablet; any other view leaves it 0.
        if (sfSchedule.scheduleView == ScheduleView.DayView) {
            daytimeSize = this.sfSchedule.dayViewSettings.dayLabelSettings.getTimeLabelSize();
            if (this.sfSchedule != null) {
                if (this.sfSchedule.isTablet(getContext())) {
                    daytimeSize = this.sfSchedule.dayViewSettings.dayLabelSettings.getTimeLabelSize() * 1.4;
                }
            }
        } else if (sfSchedule.scheduleView == ScheduleView.WeekView) {
            daytimeSize = this.sfSchedule.weekViewSettings.weekLabelSettings.getTimeLabelSize();
            if (this.sfSchedule != null) {
                if (this.sfSchedule.isTablet(getContext())) {
                    daytimeSize = this.sfSchedule.weekViewSettings.weekLabelSettings.getTimeLabelSize() * 1.4;
                }
            }
        } else if (sfSchedule.scheduleView == ScheduleView.WorkWeekView) {
            daytimeSize = this.sfSchedule.workWeekViewSettings.workWeekLabelSettings.getTimeLabelSize();
            if (this.sfSchedule != null) {
                if (this.sfSchedule.isTablet(getContext())) {
                    daytimeSize = this.sfSchedule.workWeekViewSettings.workWeekLabelSettings.getTimeLabelSize() * 1.4;
                }
            }
        }


        TextView timeText = new TextView(mContext);
        timeText.setText(text);
        // The size is truncated to whole scale-independent pixels, so 12 * 1.4 = 16.8 becomes 16.
        timeText.setTextSize((int) daytimeSize);
        timeText.setTextColor(Color.GRAY);
        timeText.setGravity(Gravity.CENTER);
        timeText.setMinimumWidth((int) verticalLineDistance);
        timeText.setMaxWidth((int) verticalLineDistance);
        // The label's height follows the schedule's interval height, not the hourHeight argument.
        timeText.setLayoutParams(new ViewGroup.LayoutParams(
                (int) verticalLineDistance,
                (int) sfSchedule.intervalHeight));
        this.addView(timeText);
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // A new press clears swiped, so this gesture can page again and its release can
                // select.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedRect_x = motionEvent.getX();
                    selectedRect_y = motionEvent.getY();
                    touched = true;
                    swiped = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && !swiped) {
                    // Walks a fixed child path from the schedule down to the scroll viewer that
                    // holds all rows. Each cast throws ClassCastException if that hierarchy is
                    // built differently.
                    CustomScrollViewer customScrollViewer = (CustomScrollViewer) ((LinearLayout) ((FrameLayout) ((ViewRenderer) ((LinearLayout) ((CustomHorizontalViewScroller) ((LinearLayout) ((DayView) view).sfSchedule.getChildAt(0)).getChildAt(1)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(1);
                    // Removes any earlier selection overlay from each row before a new one is
                    // added.
                    LinearLayout linearLayout = (LinearLayout) ((FrameLayout) customScrollViewer.getChildAt(0)).getChildAt(0);
                    if (linearLayout != null) {
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            if (linearLayout.getChildAt(i) instanceof DayView) {
                                for (int j = 0; j < ((DayView) linearLayout.getChildAt(i)).getChildCount(); j++) {
                                    if (((DayView) linearLayout.getChildAt(i)).getChildAt(j) instanceof SelectionLayout) {
                                        ((DayView) linearLayout.getChildAt(i)).removeViewAt(j);
                                    }
                                }
                            }
                        }
                    }

                    // The scroll viewer's second child holds the appointment renderers, which are
                    // dimmed to 70% opacity while a slot is selected.
                    FrameLayout frameLayout = (FrameLayout) ((FrameLayout) customScrollViewer.getChildAt(0)).getChildAt(1);
                    if (frameLayout != null) {
                        for (int i = 0; i < frameLayout.getChildCount(); i++) {
                            if (frameLayout.getChildAt(i) instanceof AppointmentRenderer) {
                                frameLayout.getChildAt(i).setAlpha(0.7f);
                            }
                        }
                    }


                    // Must run before the date lookup, because drawSelection sets getWeekIndex,
                    // the column whose visible date is read next.
                    drawSelection(selectedRect_x, selectedRect_y);
                    Calendar temp_Calendar = (Calendar) ((DayView) view).viewRenderer.visibleDatesCollection.get(getWeekIndex).clone();
                    // Calendar.set with five fields keeps the seconds and milliseconds of the
                    // visible date.
                    Calendar tempCalendar = (Calendar) temp_Calendar.clone();
                    // The hour is this row's Y offset divided by the interval height, so Y 900
                    // gives hour 9 with rows 100 high. Minutes are set to 0.
                    tempCalendar.set(temp_Calendar.get(Calendar.YEAR), temp_Calendar.get(Calendar.MONTH), temp_Calendar.get(Calendar.DAY_OF_MONTH), (int) (((DayView) view).getY() / ((DayView) view).sfSchedule.intervalHeight), 0);

                    ((DayView) view).sfSchedule.ScheduleTapped(((DayView) view).sfSchedule, tempCalendar, null, null);

                    touched = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                    float pointX = motionEvent.getX();
                    float pointY = motionEvent.getY();

                    // A move of 10 px or more to the left, drifting no more than 10 px up or down,
                    // calls next(), and to the right calls previous(), once a gesture. Both happen
                    // only when navigation is enabled.
                    if (selectedRect_x > pointX) {
                        if (selectedRect_x - pointX >= 10) {
                            if (Math.abs(selectedRect_y - pointY) <= 10) {
                                if (((DayView) view).sfSchedule.enableNavigation && !swiped) {
                                    ((DayView) view).sfSchedule.next();
                                }
                                // Swiped is set even when navigation is off, so the release of a
                                // horizontal drag still selects nothing.
                                swiped = true;
                            }

                        }
                    } else {
                        if (pointX - selectedRect_x >= 10) {
                            if (Math.abs(selectedRect_y - pointY) <= 10) {
                                if (((DayView) view).sfSchedule.enableNavigation && !swiped) {
                                    ((DayView) view).sfSchedule.previous();
                                }
                                swiped = true;
                            }
                        }
                    }

                    // Returning false for a move lets the view's own onTouchEvent receive it.
                    touched = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedRect_x = motionEvent.getX();
                    selectedRect_y = motionEvent.getY();
                    touched = true;
                } else {
                    // Cancel and other actions leave the recorded point and swipe flag as they are
                    // and report the event handled.
                    touched = true;
                }

                return touched;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {


        Paint mPaint = new Paint();
        float verticalLineDistance = (float) (this.sfSchedule.scheduleWidth / 10) + 2;

        // The label size is worked out as in the constructor and becomes the paint's text size.
        double daytimeSize = 0;
        if (sfSchedule.scheduleView == ScheduleView.DayView) {
            daytimeSize = this.sfSchedule.dayViewSettings.dayLabelSettings.getTimeLabelSize();
            if (this.sfSchedule != null) {
                if (this.sfSchedule.isTablet(getContext())) {
                    daytimeSize = this.sfSchedule.dayViewSettings.dayLabelSettings.getTimeLabelSize() * 1.4;
                }
            }
        } else if (sfSchedule.scheduleView == ScheduleView.WeekView) {
            daytimeSize = this.sfSchedule.weekViewSettings.weekLabelSettings.getTimeLabelSize();
            if (this.sfSchedule != null) {
                if (this.sfSchedule.isTablet(getContext())) {
                    daytimeSize = this.sfSchedule.weekViewSettings.weekLabelSettings.getTimeLabelSize() * 1.4;
                }
            }
        } else if (sfSchedule.scheduleView == ScheduleView.WorkWeekView) {
            daytimeSize = this.sfSchedule.workWeekViewSettings.workWeekLabelSettings.getTimeLabelSize();
            if (this.sfSchedule != null) {
                if (this.sfSchedule.isTablet(getContext())) {
                    daytimeSize = this.sfSchedule.workWeekViewSettings.workWeekLabelSettings.getTimeLabelSize() * 1.4;
                }
            }
        }
        if (this.sfSchedule != null && this.sfSchedule.isTablet(getContext())) {
            mPaint.setTextSize((int) daytimeSize);
        } else {
            mPaint.setTextSize((int) daytimeSize);
        }

        Rect r = new Rect();
        r.set(0, 0, (int) verticalLineDistance, (int) intervalHeight);
        mPaint.setTextAlign(Paint.Align.CENTER);
        int width = r.width();
        int numOfChars = mPaint.breakText(text, true, width, null);
        int start = (text.length() - numOfChars);

        // Falls back to a light grey when the schedule background is not a plain color drawable.
        int color = Color.parseColor("#eeeeee");
        Drawable background = this.sfSchedule.getBackground();
        if (background instanceof ColorDrawable)
            color = ((ColorDrawable) background).getColor();

        mPaint.setColor(color);
        // Fills the label column with the schedule background color.
        canvas.drawRect(r, mPaint);
        mPaint.setColor(Color.GRAY);


        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GRAY);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        // A one-pixel line across the full width separates this row from the one above.
        canvas.drawLine(0, 0, (float) this.sfSchedule.scheduleWidth, 0, mPaint);


        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        // Outlines the label column in grey over its filled background.
        canvas.drawRect(r, mPaint);

        mPaint.setColor(Color.parseColor("#ffe5e5e5"));
        mPaint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < mColumnCount; i++) {

            // A separator sits at the start of each day column. With width 1000 and 7 columns,
            // each column is (1000 - 102) / 7 ≈ 128.29 wide, so lines fall at 102, 230.29 and so
            // on up to 871.71, with none at the right edge.
            float tempVerticalLineDistance = (float) (verticalLineDistance + ((this.sfSchedule.scheduleWidth - verticalLineDistance) / mColumnCount) * i);
            mPaint.setColor(Color.parseColor("#ffe5e5e5"));
            canvas.drawLine(tempVerticalLineDistance, 0, tempVerticalLineDistance, intervalHeight, mPaint);

        }

        left_side_width = (float) verticalLineDistance;
        super.onDraw(canvas);
    }

    /**
     * Finds the hour slot and day column under a point, adds a translucent SelectionLayout
     * covering that cell, and returns the slot index. A point on or left of the label column adds
     * nothing and leaves getWeekIndex from the previous call.
     */
    private int drawSelection(float x, float y) {

        left_side_width = (float) (this.sfSchedule.scheduleWidth / 10) + 2;
        timeSlotIndex = 0;


        if (x > left_side_width) {
            if (this.sfSchedule.getScheduleView() == ScheduleView.DayView) {
                mColumnCount = 1;
            } else if (this.sfSchedule.getScheduleView() == ScheduleView.WorkWeekView) {
                // A work week shows 7 days minus the configured non-working days, so two
                // non-working days give 5 columns.
                mColumnCount = 7 - this.sfSchedule.nonWorkingDays.size();
            } else {
                mColumnCount = 7;
            }

            // These starting bounds stay in place only where the point matches no slot or column.
            RectF rectF = new RectF(100, 100, 200, 300);

            // Slots are intervalHeight tall and are compared with the row-local y; with height
            // 100, y 50 picks slot 0, spanning 0 to 100. A y exactly on a boundary matches two
            // slots, and the later one wins.
            for (int i = 0; i < 24; i++) {
                float valueStart = (float) (this.sfSchedule.intervalHeight * i);
                float valueEnd = (float) (this.sfSchedule.intervalHeight * (i + 1));
                if (y >= valueStart && y <= valueEnd) {
                    rectF.top = valueStart;
                    rectF.bottom = valueEnd;
                    timeSlotIndex = i;
                }
            }
            getWeekIndex = 0;
            // Columns split the width right of the label column evenly. With width 1000 and 7
            // columns, x 300 lies in column 1, from 230.29 to 358.57, so getWeekIndex becomes 1.
            for (int i = 0; i < mColumnCount; i++) {
                float valueStart = (float) (left_side_width + ((this.sfSchedule.scheduleWidth - left_side_width) / mColumnCount) * i);
                float valueEnd = (float) (left_side_width + ((this.sfSchedule.scheduleWidth - left_side_width) / mColumnCount) * (i + 1));
                if (x >= valueStart && x <= valueEnd) {
                    rectF.left = valueStart;
                    rectF.right = valueEnd;
                    getWeekIndex = i;
                }
            }

            // The overlay takes the cell bounds found above and is added to this row.
            SelectionLayout selectionRectangle = new SelectionLayout(mContext, sfSchedule, Color.parseColor("#479DB1C1"), "", rectF.left, rectF.top, rectF.right, rectF.bottom, 1.0);
            this.addView(selectionRectangle);
        }
        return timeSlotIndex;
    }
}
