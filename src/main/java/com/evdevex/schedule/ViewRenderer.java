/*
 * Builds and drives the Android view tree for a schedule in day, week, work-week or month mode,
 * reading sizes, settings, appointments and event hooks from the owning schedule. Construction
 * runs init, which creates the shared layouts, attaches the month tap overlay and calls
 * refreshView; refreshView picks one builder by mode. The time-based builders expand recurring
 * appointments and keep those on the visible dates. They turn hours and minutes into pixels with
 * intervalHeight and a time strip a tenth of the width wide, while the month builder fills rows of
 * seven cells. Month taps go through one touch listener that maps the down point to a cell, fires
 * the tapped event, tints the cell and can insert a two-cell inline view under the row. Between
 * taps it keeps rowCount, the selection fields, inLineView and the getCalendarIndex field in step,
 * and all touches are intercepted here and handed to every child.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdevex.schedule.enums.ScheduleView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * <p>Class used to render schedule appointment calendar view</p>
 */
public class ViewRenderer extends FrameLayout {

    /**
     * Owning schedule. Every size, setting, appointment list and event hook read in this class
     * comes from it, so it must be assigned before init runs.
     */
    protected SfSchedule sfSchedule;

    Context mContext;

    /**
     * dayViewTimeSlotLayout is the scrolled content of the day, week and work-week views: hour
     * rows first, then appointments, then non-accessible blocks, with later children drawing on
     * top. monthViewTimeSlotLayout stacks the month rows and, above them,
     * monthCellSelectionLayout, the overlay that takes month taps.
     */
    FrameLayout dayViewTimeSlotLayout, monthViewTimeSlotLayout, monthCellSelectionLayout, nonAccessingLayout;

    String[] weekDays;

    /**
     * rowLayout_Month holds the month's week rows in date order, plus the inline view while one is
     * open; the touch handler indexes its children by row number.
     */
    LinearLayout parentLinearLayout_month,rowLayout_Month;

    CustomScrollViewer parentScrollView;

    ArrayList<String> datesText = new ArrayList<>();

    /**
     * Points at this renderer so the anonymous touch listener and the child views built here can
     * be handed it.
     */
    ViewRenderer mViewRenderer;

    /**
     * selectedRect_x and selectedRect_y hold the last accepted ACTION_DOWN point, later shifted to
     * undo inline-view offsets. left_side_width starts at 100 and refreshView replaces it with
     * getLeft_side_width() while laying out non-accessible blocks; header labels read whatever
     * value it holds when they are built.
     */
    float selectedRect_x = 0, selectedRect_y = 0, left_side_width = 100;

    /**
     * rowCount is the month grid's row count; getMonthRow and assignCellParams reset it to the
     * visible dates divided by seven. selectedRow and selectedColumn are the tapped cell, and the
     * previous pair records the cell of the last tap that reached the inline step.
     */
    int mColumnCount = 1, rowCount = 5, timeSlotIndex = 0, selectedRow = 0, selectedColumn = 0, previousSelectedRow = 0, previousSelectedColumn=0;

    /**
     * inLineVisible tells whether an inline view is attached below a row of rowLayout_Month.
     */
    boolean isAppointmentSlot = false, inLineVisible = false;

    /**
     * While this is 0 the same-cell test cannot pass, so the very first tap opens an inline view
     * even on row 0, column 0, which matches the initial previous values.
     */
    int start_Index = 0;

    boolean same_day_inlineVisible = false;

    String daytimeFormat = null, dayViewDayFormat = null, weekViewDayFormat = null, workWeekViewDayFormat = null, monthViewDayFormat = null, dayViewDateFormat = null, weekViewDateFormat = null, workWeekViewDateFormat = null, monthViewDateFormat = null;

    boolean isDisablePast = false;

    // Flag to avoid view getting overlapped on Inline display in lower rows
    boolean isInLineTranslated = false;

    /**
     * Taken once at construction; the day, week and work-week headers paint a date red when its
     * year, month and day of year match this one.
     */
    Calendar currentDate = Calendar.getInstance(Locale.ENGLISH);

    /**
     * The dates shown, in order. The constructor stores the caller's list itself rather than a
     * copy, so later changes to that list are seen here. Month code reads it as rows of seven.
     */
    ArrayList<Calendar> visibleDatesCollection = new ArrayList<Calendar>();

    /**
     * sfSchedule and the dates must be assigned before init, which reads the locale, the
     * appointments and the view mode.
     */
    ViewRenderer(Context context, SfSchedule sfSchedule, ArrayList<Calendar> mDates) {
        super(context);
        this.sfSchedule = sfSchedule;
        visibleDatesCollection = mDates;
        mContext = context;
        mViewRenderer = this;
        init();
    }

    private void init() {
        setWeekDays();
        setAppointmentCollectionChanged();
        // The layouts are created before refreshView because the view builders add their content
        // straight into them.
        dayViewTimeSlotLayout = new FrameLayout(mContext);
        monthViewTimeSlotLayout = new FrameLayout(mContext);
        monthCellSelectionLayout = new FrameLayout(mContext);
        // Handles month taps. A horizontal drag of 10 px or more from the down point pages the
        // schedule. A release maps the down point to a cell, opens or closes the inline view and
        // fires the tapped event.
        monthCellSelectionLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // is_disabled starts true and turns false only when the cell's date matches a
                // blackout date; both the inline step and the tapped event require it to be true.
                boolean is_disabled = true;
                // The index is taken from the stored point as it stands before this event, so on
                // ACTION_UP it is the point recorded at ACTION_DOWN. The call also leaves it in
                // the getCalendarIndex field for the tapped event.
                int ci = getCalendarIndex(selectedRect_x, selectedRect_y);
                Calendar currentCalendar = visibleDatesCollection.get(ci);
                // Dates are compared as day/month/year strings, so a blackout date set to any time
                // of a day matches that day's cell.
                String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(currentCalendar.getTime());
                for (int i = 0; i < sfSchedule.monthViewSettings.getBlackoutDates().size(); i++) {
                    String tempDt = new SimpleDateFormat("dd/MM/yyyy").format(sfSchedule.monthViewSettings.blackoutDates.get(i));

                    if (tempDt.equalsIgnoreCase(CurrentDt)) {
                        is_disabled = false;
                    }
                }
                // A move at least 10 px left of the down point calls next(), and one at least 10
                // px to the right calls previous(), only while enableNavigation is set. The test
                // runs on each move event, and move events end by returning false.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float pointX = event.getX();
                    if (selectedRect_x > pointX) {
                        if (selectedRect_x - pointX >= 10 && sfSchedule.enableNavigation)
                            sfSchedule.next();
                    } else {
                        if (pointX - selectedRect_x >= 10 && sfSchedule.enableNavigation)
                            sfSchedule.previous();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A down inside the week-number strip, half a column of the full width wide,
                    // is declined. Example: width 700 gives a strip 50 px wide, so x 40 is
                    // declined.
                    if (sfSchedule.monthViewSettings.isShowWeekNumber() && event.getX() <= (int) (sfSchedule.scheduleWidth / 7 / 2)) {
                        return false;
                    } else {
                        selectedRect_x = event.getX();
                        selectedRect_y = event.getY();
                        if(sfSchedule.monthViewSettings.showAppointmentsInline){
                            // With inline appointments on, a down inside the open inline view's
                            // vertical span is declined here.
                            if(inLineView!=null && (selectedRect_y > inLineView.getY() && selectedRect_y < inLineView.getY()+inLineView.getHeight())){
                                return false;
                            }
                        }
                        return true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float start_y = 0,end_y=0;
                    // Cell height is the schedule height less both headers, shared by rowCount
                    // rows. Example: height 700, headers 50 and 50 and 6 rows give 100 px, so y
                    // 250 falls in row 2. Bounds are inclusive and the later row wins, so y 200 is
                    // row 2 as well.
                    float cellHeight = (float) ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount);
                    for (int i = 0; i < rowCount; i++) {
                        start_y = i * cellHeight;
                        end_y = (i + 1) * cellHeight;
                        if (selectedRect_y >= start_y && selectedRect_y <= end_y) {
                            selectedRow = i ;
                        }
                    }
                    float start_x = 0, end_x = 0;
                    // Columns are sevenths of the width right of the week-number strip, as the
                    // cells are laid out.
                    float strip = sfSchedule.monthViewSettings.isShowWeekNumber() ? (int) (sfSchedule.scheduleWidth / 7 / 2) : 0;
                    for (int i = 0; i < 7; i++) {
                        // Example: width 700 with the strip gives column edges at 50 + 92.86 × i,
                        // so x 250 lands in column 2; without the strip x 250 is also column 2, as
                        // 250 / 100 = 2.5.
                        start_x = (float) (strip + ((sfSchedule.scheduleWidth - strip) / 7) * i);
                        end_x = (float) (strip + ((sfSchedule.scheduleWidth - strip) / 7) * (i + 1));
                        if (selectedRect_x >= start_x && selectedRect_x <= end_x) {
                            selectedColumn = i ;
                        }
                    }

                    // An open inline view is two cells high and pushes every later row down by
                    // that much, so a tap below the previously tapped row is moved up two cells
                    // and its row found again. Example: inline below row 1 occupies 200 to 400, so
                    // y 450 becomes 250, row 2.
                    if(inLineVisible){
                        if(selectedRow>previousSelectedRow){
                            float newY = selectedRect_y-(2*cellHeight);
                            // The shift is kept only when the result stays above 0.
                            selectedRect_y = newY > 0 ? newY : selectedRect_y;
                            for (int i = 0; i < rowCount; i++) {
                                start_y = i * cellHeight;
                                end_y = (i + 1) * cellHeight;
                                if (selectedRect_y >= start_y && selectedRect_y <= end_y) {
                                    selectedRow = i ;
                                }
                            }
                        }
                    }

                    // When rows 0 and 1 were hidden for an inline view in the last two rows, they
                    // are shown again and the row and y are moved back down two cells, after the
                    // inline shift above. Example: 6 rows, rows 0 and 1 hidden, inline below row
                    // 4: y 550 becomes 350, row 3, then row 5 and y 550.
                    if(isInLineTranslated){
                        rowLayout_Month.getChildAt(0).setVisibility(View.VISIBLE);
                        rowLayout_Month.getChildAt(1).setVisibility(View.VISIBLE);
                        selectedRow = selectedRow + 2;
                        selectedRect_y = selectedRect_y + (2*cellHeight);
                        isInLineTranslated = false;
                    }

                    // The inline step needs a date that is no blackout date, lies within the
                    // display range, and inline appointments turned on. The checked date is the
                    // cell at the stored index, while the inline view uses row × 7 + column after
                    // the shifts.
                    if(is_disabled && isDateFallWithinRange(currentCalendar) && sfSchedule.monthViewSettings.showAppointmentsInline){

                        // Example: row 2, column 3 gives index 17.
                        int app_index =  (selectedRow * 7) + selectedColumn;
                        Calendar cell_calendar = (Calendar) visibleDatesCollection.get(app_index).clone();

                        Inline inline = new Inline();
                        inline.setCalendar((Calendar) cell_calendar.clone());
                        inline.setSfSchedule(sfSchedule);
                        inline.setViewRenderer(mViewRenderer);


                        // InlineTapped gets the Inline data and a freshly built default view; a
                        // non-null return replaces the default, and null falls back to another
                        // default built from the same data.
                        View tempInlineView = sfSchedule.monthViewSettings.InlineTapped(inline, getInlineView(inline));
                        // The inline view shown now, default or the handler's own, is the one to
                        // take away.
                        View shownInline = inLineView;

                        if (tempInlineView != null)
                            inLineView = tempInlineView;
                        else
                            inLineView = getInlineView(inline);
                        // A factor of 2 sizes it two cells high and the full schedule width wide,
                        // and also resets rowCount from the visible dates.
                        inLineView = assignCellParams(inLineView, visibleDatesCollection, 2);

                        // The height is animated from 1 px up to those two cells.
                        expandInlineControl(inLineView);
                        inLineView.setBackgroundColor(Color.parseColor("#479DB1C1"));

                        if(rowLayout_Month != null && inLineView != null){
                            // Removing Inline view if it is already presents
                            for(int _index = 0; _index < rowLayout_Month.getChildCount(); _index++){
                                // Only the view shown before this tap is removed; the new one is
                                // not attached yet.
                                if(rowLayout_Month.getChildAt(_index) == shownInline){
                                    rowLayout_Month.removeViewAt(_index);
                                }
                            }

                            // A second tap on the same cell closes its open inline view, and opens
                            // it again when closed.
                            if(selectedRow == previousSelectedRow && selectedColumn == previousSelectedColumn && start_Index!=0){
                                // Reopening runs the same hide-the-first-rows step as a tap on a
                                // new cell.
                                if(!inLineVisible){
                                    rowLayout_Month.addView(inLineView,selectedRow + 1);
                                    inLineVisible = true;
                                    // Opening under either of the last two rows hides rows 0 and
                                    // 1, so every row shifts up by two cells; isInLineTranslated
                                    // lets the next tap undo that shift. Example: with 6 rows,
                                    // rows 4 and 5 qualify.
                                    if ((selectedRow == (rowCount - 2)) || (selectedRow == (rowCount - 1))) {
                                        rowLayout_Month.getChildAt(0).setVisibility(View.GONE);
                                        rowLayout_Month.getChildAt(1).setVisibility(View.GONE);
                                        isInLineTranslated = true;
                                    }
                                }else{
                                    // The view was already removed above, so clearing the flag is
                                    // all that closing needs.
                                    inLineVisible = false;
                                }
                            }else{
                                if ((selectedRow == (rowCount - 2)) || (selectedRow == (rowCount - 1))) {
                                    rowLayout_Month.getChildAt(0).setVisibility(View.GONE);
                                    rowLayout_Month.getChildAt(1).setVisibility(View.GONE);
                                    isInLineTranslated = true;
                                }
                                // Inserting at selectedRow + 1 puts the view right under the
                                // tapped row; hidden rows stay children, so child indexes still
                                // equal row numbers.
                                rowLayout_Month.addView(inLineView,selectedRow + 1);
                                inLineVisible=true;
                            }
                        }
                        // Counts every tap that reached the inline step. The same-cell check above
                        // reads it.
                        start_Index++;
                        // The previous cell is recorded after the tap, so the next same-cell test
                        // compares against this one.
                        previousSelectedRow = selectedRow;
                        previousSelectedColumn = selectedColumn;

                        // With the rows shifted up, the stored y is moved up two cells to match
                        // where the tapped row now appears.
                        if((isInLineTranslated && selectedRow == (rowCount - 1)) || (isInLineTranslated && selectedRow == (rowCount - 2))){
                            float newY = selectedRect_y-(2*cellHeight);
                            selectedRect_y = newY > 0 ? newY : selectedRect_y;
                        }
                    }

                    // The tapped date is the cell under the original down point, from the index
                    // stored at the start of this event, not from the shifted row and column.
                    Calendar tempCalendar = (Calendar) visibleDatesCollection.get(getCalendarIndex).clone();

                    if(is_disabled && isDateFallWithinRange(tempCalendar)){
                        // ScheduleTapped gets the date and the appointments that start on that
                        // day, taken from the raw Appointments without recurrence expansion.
                        sfSchedule.ScheduleTapped(sfSchedule, tempCalendar, getSelectedDateAppointments(tempCalendar), null);
                        // Reset the selection of all the cells
                        if(rowLayout_Month!=null) {
                            // Each date row's LinearLayout holds the week-number strip at child 0
                            // when it is shown, so its grid is then child 1; the inline view is
                            // skipped since it has no such grid.
                            for (int row = 0; row < rowLayout_Month.getChildCount(); row++) {
                                if (rowLayout_Month.getChildAt(row) != inLineView) {
                                    GridLayout grid_layout;
                                    if (sfSchedule.monthViewSettings.isShowWeekNumber()) {
                                        grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(1);
                                    }else{
                                        grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                                    }
                                    for (int column = 0; column < grid_layout.getChildCount(); column++) {
                                        MonthViewItem monthViewItem = (MonthViewItem) grid_layout.getChildAt(column);
                                        if (monthViewItem != null && monthViewItem._dateText != null)
                                            monthViewItem._dateText.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                }
                            }

                            // Set selection for the Tapped Date cell
                            GridLayout grid_layout;
                            // When the inline step ran in this tap it inserted its view right
                            // after selectedRow, so children 0 to selectedRow are still date rows
                            // and child selectedRow is the tapped one.
                            if (sfSchedule.monthViewSettings.isShowWeekNumber()) {
                                grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(selectedRow)).getChildAt(1);
                            }else{
                                grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(selectedRow)).getChildAt(0);
                            }
                            MonthViewItem month_view_item;
                            if (sfSchedule.monthViewSettings.isShowWeekNumber()) {
                                month_view_item = (MonthViewItem) grid_layout.getChildAt(selectedColumn);
                            } else {
                                month_view_item = (MonthViewItem) grid_layout.getChildAt(selectedColumn);
                            }
                            // The tapped cell's date text gets the same translucent tint as the
                            // inline view's background.
                            if (month_view_item != null)
                                month_view_item._dateText.setBackgroundColor(Color.parseColor("#479DB1C1"));
                        }

                    }
                    // A release is consumed whether or not a date was tapped; actions other than
                    // down and up end with false.
                    return true;
                }
                return false;
            }
        });
        refreshView();
        monthViewTimeSlotLayout.addView(monthCellSelectionLayout);
    }

    /**
     * Checks the date against minDisplayDate and maxDisplayDate, each optional and inclusive; with
     * neither set every date is in range. Whole instants are compared, so a cell at midnight falls
     * before a minimum set later that same day and counts as out of range.
     */
    private boolean isDateFallWithinRange(Calendar clonedDate) {
        boolean color_date = false;
        if (sfSchedule.minDisplayDate != null) {
            if (!clonedDate.getTime().before(sfSchedule.minDisplayDate.getTime())) {
                if (sfSchedule.maxDisplayDate != null) {
                    if (!clonedDate.getTime().after(sfSchedule.maxDisplayDate.getTime()))
                        color_date = true;
                } else {
                    color_date = true;
                }
            }
        } else if (sfSchedule.maxDisplayDate != null) {
            if (!clonedDate.getTime().after(sfSchedule.maxDisplayDate.getTime()))
                color_date = true;
        } else {
            color_date = true;
        }
        return color_date;
    }

    /**
     *
     * @param x x co-ordinate
     * @param y y co-ordinate
     * @return index of the touched cell in the visible dates collection
     */
    public int getCalendarIndex(float x, float y) {
        // Maps a point to a row-major index using sevenths of the width right of the week-number
        // strip and rowCount rows, and also
        // stores the result in the getCalendarIndex field. Bounds are inclusive and the later
        // match wins. A coordinate outside every row or column leaves its counter at 0; no match
        // at all gives (0 − 1) × 7 + 0 − 1 = −8. Example: with width 700 and 120 px rows, point
        // (250, 130) gives row 2, column 3, index 9.
        float start_y = 0, end_y = 0, start_x = 0, end_x = 0;
        float cellHeight = (float) ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount);
        int mY = 0, mX = 0;
        for (int i = 0; i < rowCount; i++) {
            start_y = i * cellHeight;
            end_y = (i + 1) * cellHeight;
            if (y >= start_y && y <= end_y) {
                mY = i + 1;
            }
        }
        float strip = sfSchedule.monthViewSettings.isShowWeekNumber() ? (int) (sfSchedule.scheduleWidth / 7 / 2) : 0;
        for (int i = 0; i < 7; i++) {
            // The strip itself counts as the first column, as the untouched point (0, 0) does.
            start_x = (float) (i == 0 ? 0 : strip + ((sfSchedule.scheduleWidth - strip) / 7) * i);
            end_x = (float) (strip + ((sfSchedule.scheduleWidth - strip) / 7) * (i + 1));
            if (x >= start_x && x <= end_x) {
                mX = i + 1;
            }
        }
        getCalendarIndex = ((mY - 1) * 7) + mX - 1;
        return getCalendarIndex;
    }

    /**
     * Last index stored by getCalendarIndex; the release step reads it to pick the tapped date.
     */
    int getCalendarIndex;

    /**
     * Builds the view for the current mode, with month as the fallback for any other mode, and
     * adds it as a child; for day, week and work-week it then lays that mode's non-accessible
     * blocks over the time slots.
     */
    void refreshView() {
        View view;
        if (sfSchedule.getScheduleView() == ScheduleView.DayView) {
            view = getDayView(visibleDatesCollection);
        } else if (sfSchedule.getScheduleView() == ScheduleView.WeekView) {
            view = getWeekView(visibleDatesCollection);
        } else if (sfSchedule.getScheduleView() == ScheduleView.WorkWeekView) {
            view = getWorkWeekView(visibleDatesCollection);
        } else {
            view = getMonthView(visibleDatesCollection);
        }
        addView(view);
        if (sfSchedule.getScheduleView() == ScheduleView.DayView) {
            if (sfSchedule.dayViewSettings.nonAccessibleBlocks != null) {
                nonAccessingLayout = new FrameLayout(mContext);
                // Each block spans from the time strip's right edge to the full schedule width,
                // and vertically from intervalHeight × startTime to intervalHeight × endTime.
                // Example: intervalHeight 60 with times 12 and 13 gives y 720 to 780.
                for (NonAccessibleBlock block : sfSchedule.dayViewSettings.nonAccessibleBlocks) {
                    left_side_width = getLeft_side_width();
                    float start_y = (float) (sfSchedule.intervalHeight * block.startTime);
                    float end_y = (float) (sfSchedule.intervalHeight * block.endTime);
                    float start_x = (left_side_width);
                    float end_x = (float) sfSchedule.scheduleWidth;
                    NonAccessBlock n_block = new NonAccessBlock(mContext, sfSchedule, block.color, block.text, start_x, start_y, end_x, end_y);
                    nonAccessingLayout.addView(n_block);
                }
                // Added after the hour rows and appointments, so the blocks draw over them.
                dayViewTimeSlotLayout.addView(nonAccessingLayout);
            }
        } else if (sfSchedule.getScheduleView() == ScheduleView.WeekView) {
            if (sfSchedule.weekViewSettings.nonAccessibleBlocks != null) {
                nonAccessingLayout = new FrameLayout(mContext);
                // As in the day view, each block crosses the full width, so it covers every day
                // column at once.
                for (NonAccessibleBlock block : sfSchedule.weekViewSettings.nonAccessibleBlocks) {
                    left_side_width = getLeft_side_width();
                    float start_y = (float) (sfSchedule.intervalHeight * block.startTime);
                    float end_y = (float) (sfSchedule.intervalHeight * block.endTime);
                    float start_x = (left_side_width);
                    float end_x = (float) sfSchedule.scheduleWidth;
                    NonAccessBlock n_block = new NonAccessBlock(mContext, sfSchedule, block.color, block.text, start_x, start_y, end_x, end_y);
                    nonAccessingLayout.addView(n_block);
                }
                dayViewTimeSlotLayout.addView(nonAccessingLayout);
            }
        } else if (sfSchedule.getScheduleView() == ScheduleView.WorkWeekView) {
            if (sfSchedule.workWeekViewSettings.nonAccessibleBlocks != null) {
                nonAccessingLayout = new FrameLayout(mContext);
                for (NonAccessibleBlock block : sfSchedule.workWeekViewSettings.nonAccessibleBlocks) {
                    left_side_width = getLeft_side_width();
                    float start_y = (float) (sfSchedule.intervalHeight * block.startTime);
                    float end_y = (float) (sfSchedule.intervalHeight * block.endTime);
                    float start_x = (left_side_width);
                    float end_x = (float) sfSchedule.scheduleWidth;
                    NonAccessBlock n_block = new NonAccessBlock(mContext, sfSchedule, block.color, block.text, start_x, start_y, end_x, end_y);
                    nonAccessingLayout.addView(n_block);
                }
                dayViewTimeSlotLayout.addView(nonAccessingLayout);
            }
        }
    }

    /**
     * Hands each event to every child in turn and always consumes it; with onInterceptTouchEvent
     * returning true, this is how children receive touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // allows all sub-views to process the touch
        for (int i = 0; i < this.getChildCount(); i++)
            this.getChildAt(i).dispatchTouchEvent(ev);
        // block this view
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Stacks a date and day header, an optional all-day row and a scroll view over
     * dayViewTimeSlotLayout, which holds 24 hour rows and the day's timed appointments. Only the
     * first visible date is used.
     */
    private View getDayView(ArrayList<Calendar> mVisibleDate) {
        FrameLayout mainLayout = new FrameLayout(mContext);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams((int) (sfSchedule.scheduleWidth), ViewGroup.LayoutParams.MATCH_PARENT));
        parentScrollView = new CustomScrollViewer(mContext);
        parentScrollView.setOverScrollMode(CustomScrollViewer.OVER_SCROLL_NEVER);
        String text = "";
        String dayText = "";

        double dateTextSize = sfSchedule.dayViewSettings.dayLabelSettings.getDateLabelSize();
        // Label sizes grow by a factor of 1.4 on tablets, the same factor the other headers use.
        if (sfSchedule != null && sfSchedule.isTablet(getContext())) {
            dateTextSize = sfSchedule.dayViewSettings.dayLabelSettings.getDateLabelSize() * 1.4;
        }
        double dayTextSize = sfSchedule.dayViewSettings.dayLabelSettings.getDayLabelSize();
        if (sfSchedule != null && sfSchedule.isTablet(getContext())) {
            dayTextSize = sfSchedule.dayViewSettings.dayLabelSettings.getDayLabelSize() * 1.4;
        }

        LinearLayout parentLinearLayout = new LinearLayout(mContext);
        parentLinearLayout.setOrientation(1);
        TextView dateTextView = new TextView(mContext);

        float timeIntervalHeight = (float) sfSchedule.intervalHeight;
        dateTextView.setPadding(20, 0, 0, 0);

        dayViewDateFormat = sfSchedule.dayViewSettings.dayLabelSettings.getDateFormat();
        dayViewDayFormat = sfSchedule.dayViewSettings.dayLabelSettings.getDayFormat();

        // Both labels stay empty while mSelectedDate is null. The day name uses the schedule's
        // locale, the date text the default one.
        if (sfSchedule != null && sfSchedule.mSelectedDate != null) {
            text = new SimpleDateFormat(dayViewDateFormat).format(mVisibleDate.get(0).getTime());
            dayText = new SimpleDateFormat(dayViewDayFormat, sfSchedule.locale).format(mVisibleDate.get(0).getTime());
        }
        dateTextView.setText(text);
        dateTextView.setMaxHeight((int) sfSchedule.scheduleWidth / 13);
        dateTextView.setMaxWidth((int) (sfSchedule.scheduleWidth - left_side_width)/7);
        dateTextView.setMinimumWidth((int) (sfSchedule.scheduleWidth - left_side_width)/7);
        // Red marks today: year, month and day of year all match currentDate.
        if (currentDate.get(Calendar.YEAR) == mVisibleDate.get(0).get(Calendar.YEAR)
                && currentDate.get(Calendar.MONTH) == mVisibleDate.get(0).get(Calendar.MONTH)
                && (currentDate.get(Calendar.DAY_OF_YEAR) == mVisibleDate.get(0).get(Calendar.DAY_OF_YEAR))) {
            dateTextView.setTextColor(Color.RED);
        } else {
            dateTextView.setTextColor(Color.parseColor("#FF444444"));
        }
        dateTextView.setTextSize((float) dateTextSize);
        TextView dayTextView = new TextView(mContext);
        dayTextView.setPadding(20, 0, 0, 0);
        dayTextView.setMaxHeight((int) sfSchedule.scheduleWidth / 13);
        dayTextView.setMaxWidth((int) (sfSchedule.scheduleWidth - left_side_width)/7);
        dayTextView.setMinimumWidth((int) (sfSchedule.scheduleWidth - left_side_width)/7);
        dayTextView.setTextSize((float) dayTextSize);
        if (currentDate.get(Calendar.YEAR) == mVisibleDate.get(0).get(Calendar.YEAR)
                && currentDate.get(Calendar.MONTH) == mVisibleDate.get(0).get(Calendar.MONTH)
                && (currentDate.get(Calendar.DAY_OF_YEAR) == mVisibleDate.get(0).get(Calendar.DAY_OF_YEAR))) {
            dayTextView.setTextColor(Color.RED);
        } else {
            dayTextView.setTextColor(Color.parseColor("#FF444444"));
        }
        dayTextView.setText(dayText);
        // Hour rows go in before appointments, so appointments draw over them.
        dayViewTimeSlotLayout.addView(getView(1));
        parentScrollView.addView(dayViewTimeSlotLayout);

        LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(1);
        header.addView(dateTextView);
        header.addView(dayTextView);
        parentLinearLayout.addView(header);

        if (sfSchedule.Appointments != null) {
            FrameLayout tempLayout;

            // Recurrences are expanded first, then cut to the visible date, then sorted longest
            // first as getDayAppointments expects.
            ScheduleAppointmentCollection tempCollection = getRecurreceAppointments(sfSchedule.Appointments);

            ScheduleAppointmentCollection proxyAppointments = getVisibleAppointments(mVisibleDate, tempCollection);
            proxyAppointments = getSortedAppointments(proxyAppointments);
            tempLayout = getDayAppointments(proxyAppointments);
            dayViewTimeSlotLayout.addView(tempLayout);

            if (sfSchedule.dayViewSettings.isShowAllDay()) {
                parentLinearLayout.addView(drawAllDayAppointments(proxyAppointments, 1));
            }
        }


        parentLinearLayout.addView(parentScrollView);
        mainLayout.addView(parentLinearLayout);
        // Scrolls to the work start hour at 100 px per hour, the same 100 passed to each DayView
        // in getView. Example: start hour 9 gives 900.
        parentScrollView.customScrollPosition(0, sfSchedule.dayViewSettings.getWorkStartHour() * 100);
        return mainLayout;
    }

    /**
     * Seven columns: a row of date labels and a row of day names, each padded by the time strip,
     * over the scrolled hour rows and appointments. mVisibleDate must hold at least seven dates,
     * column i showing date i.
     */
    private View getWeekView(ArrayList<Calendar> mVisibleDate) {
        FrameLayout mainLayout = new FrameLayout(mContext);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams((int) (sfSchedule.scheduleWidth), (int) (sfSchedule.scheduleHeight - sfSchedule.scheduleHeaderHeight)));
        String dayText = "";
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        parentScrollView = new CustomScrollViewer(mContext);
        parentScrollView.setOverScrollMode(CustomScrollViewer.OVER_SCROLL_NEVER);
        LinearLayout parentLinearLayout = new LinearLayout(mContext);
        parentLinearLayout.setOrientation(1);

        float verticalLineDistance = getLeft_side_width();
        // Column width is the schedule width less the time strip, over 7. Example: width 1000
        // gives a strip of 102 and columns of about 128.3 px.
        float tempVerticalLineDistance = (float) ((sfSchedule.scheduleWidth - verticalLineDistance) / 7.0);

        LinearLayout weekHeaderLayout = new LinearLayout(mContext);
        weekHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        weekHeaderLayout.setPadding((int) verticalLineDistance, 0, 0, 0);
        for (int i = 0; i < 7; i++) {
            TableRow tableRow = new TableRow(mContext);
            TextView textView = new TextView(mContext);
            tableRow.addView(textView);
            textView.setMaxHeight((int) sfSchedule.scheduleWidth / 10);
            textView.setMaxWidth((int) (sfSchedule.scheduleWidth - left_side_width)/7);
            double weekDateSize = sfSchedule.weekViewSettings.weekLabelSettings.getDateLabelSize();
            if (sfSchedule != null && sfSchedule.isTablet(getContext())) {
                weekDateSize = sfSchedule.weekViewSettings.weekLabelSettings.getDateLabelSize() * 1.4;
            }
            textView.setTextSize((int) weekDateSize);
            if (currentDate.get(Calendar.YEAR) == mVisibleDate.get(i).get(Calendar.YEAR)
                    && currentDate.get(Calendar.MONTH) == mVisibleDate.get(i).get(Calendar.MONTH)
                    && (currentDate.get(Calendar.DAY_OF_YEAR) == mVisibleDate.get(i).get(Calendar.DAY_OF_YEAR))) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(Color.parseColor("#484848"));
            }
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setMinimumWidth((int) (tempVerticalLineDistance));
            textView.setMinHeight(30);

            weekViewDateFormat = sfSchedule.weekViewSettings.weekLabelSettings.getDateFormat();
            if (mVisibleDate.size() > 0) {
                String headerDate = new SimpleDateFormat(weekViewDateFormat).format(mVisibleDate.get(i).getTime());
                textView.setText(headerDate);
            }
            weekHeaderLayout.addView(tableRow);
        }
        headerLayout.addView(weekHeaderLayout);
        weekHeaderLayout = new LinearLayout(mContext);
        weekHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        weekHeaderLayout.setPadding((int) verticalLineDistance, 0, 0, 0);
        for (int i = 0; i < 7; i++) {
            TableRow tableRow = new TableRow(mContext);
            TextView textView = new TextView(mContext);
            tableRow.addView(textView);
            textView.setMaxHeight((int) sfSchedule.scheduleWidth / 13);
            textView.setMaxWidth((int) (sfSchedule.scheduleWidth - left_side_width)/7);
            if (currentDate.get(Calendar.YEAR) == mVisibleDate.get(i).get(Calendar.YEAR)
                    && currentDate.get(Calendar.MONTH) == mVisibleDate.get(i).get(Calendar.MONTH)
                    && (currentDate.get(Calendar.DAY_OF_YEAR) == mVisibleDate.get(i).get(Calendar.DAY_OF_YEAR))) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(Color.parseColor("#484848"));
            }
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setMinimumWidth((int) (tempVerticalLineDistance));

            weekViewDayFormat = sfSchedule.weekViewSettings.weekLabelSettings.getDayFormat();

            if (sfSchedule != null && sfSchedule.mSelectedDate != null) {
                dayText = new SimpleDateFormat(weekViewDayFormat, sfSchedule.locale).format(mVisibleDate.get(i + 0).getTime());
            }
            textView.setText(dayText);
            double weekDaySize = sfSchedule.weekViewSettings.weekLabelSettings.getDayLabelSize();
            if (sfSchedule != null && sfSchedule.isTablet(getContext())) {
                weekDaySize = sfSchedule.weekViewSettings.weekLabelSettings.getDayLabelSize() * 1.4;
            }
            textView.setTextSize((float) weekDaySize);
            weekHeaderLayout.addView(tableRow);
        }
        headerLayout.addView(weekHeaderLayout);
        dayViewTimeSlotLayout.addView(getView(7));
        parentLinearLayout.addView(headerLayout);
        // Appointments are not sorted here; getWeekAppointments draws each in its weekday column,
        // and overlapping ones on one day stack in list order with later ones on top.
        if (sfSchedule.Appointments != null) {
            FrameLayout tempLayout;

            ScheduleAppointmentCollection tempCollection = getRecurreceAppointments(sfSchedule.Appointments);

            ScheduleAppointmentCollection proxyAppointments = getVisibleAppointments(mVisibleDate, tempCollection);

            tempLayout = getWeekAppointments(proxyAppointments);

            dayViewTimeSlotLayout.addView(tempLayout);

            if (sfSchedule.weekViewSettings.isShowAllDay())
                parentLinearLayout.addView(drawAllDayAppointments(proxyAppointments, 7));
        }

        // The scroll is set only when the work hours form a range, and before the scroll view gets
        // its content.
        if(sfSchedule.weekViewSettings.getWorkStartHour() < sfSchedule.weekViewSettings.getWorkEndHour())
            parentScrollView.customScrollPosition(0, sfSchedule.weekViewSettings.getWorkStartHour() * 100);

        parentScrollView.addView(dayViewTimeSlotLayout);
        parentLinearLayout.addView(parentScrollView);
        mainLayout.addView(parentLinearLayout);
        return mainLayout;
    }

    /**
     * Like the week view, but only days outside nonWorkingDays get a column, and the hour rows,
     * headers and appointments all use that column count.
     */
    private View getWorkWeekView(ArrayList<Calendar> mVisibleDate) {
        FrameLayout mainLayout = new FrameLayout(mContext);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams((int) (sfSchedule.scheduleWidth), (int) (sfSchedule.scheduleHeight - sfSchedule.scheduleHeaderHeight)));
        String dayText = null;
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        parentScrollView = new CustomScrollViewer(mContext);
        parentScrollView.setOverScrollMode(CustomScrollViewer.OVER_SCROLL_NEVER);
        LinearLayout parentLinearLayout = new LinearLayout(mContext);
        parentLinearLayout.setOrientation(1);

        // Example: nonWorkingDays {1, 7} leaves 5 columns, each (1000 − 102) / 5 = 179.6 px wide
        // for width 1000.
        int columnCount = 7 - sfSchedule.nonWorkingDays.size();
        float verticalLineDistance = getLeft_side_width();
        float tempVerticalLineDistance = (float) ((sfSchedule.scheduleWidth - verticalLineDistance) / columnCount);

        LinearLayout weekHeaderLayout = new LinearLayout(mContext);
        weekHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        weekHeaderLayout.setPadding((int) verticalLineDistance, 0, 0, 0);

        int dateIndex = 0;
        // i runs over Calendar.SUNDAY (1) to SATURDAY (7); dateIndex advances only for working
        // days, so the first columnCount visible dates label the columns in order.
        for (int i = 1; i <= 7; i++) {
            if (!sfSchedule.nonWorkingDays.contains(i)) {
                TableRow tableRow = new TableRow(mContext);
                TextView textView = new TextView(mContext);
                tableRow.addView(textView);
                textView.setMaxHeight((int) sfSchedule.scheduleWidth / 13);
                textView.setMaxWidth((int) (sfSchedule.scheduleWidth - left_side_width)/8);
                textView.setMinimumWidth((int) (tempVerticalLineDistance));
                double weekDateSize = sfSchedule.workWeekViewSettings.workWeekLabelSettings.getDateLabelSize();
                if (sfSchedule != null && sfSchedule.isTablet(getContext())) {
                    weekDateSize = sfSchedule.workWeekViewSettings.workWeekLabelSettings.getDateLabelSize() * 1.4;
                }
                textView.setTextSize((float) weekDateSize);
                if (currentDate.get(Calendar.YEAR) == mVisibleDate.get(dateIndex).get(Calendar.YEAR)
                        && currentDate.get(Calendar.MONTH) == mVisibleDate.get(dateIndex).get(Calendar.MONTH)
                        && (currentDate.get(Calendar.DAY_OF_YEAR) == mVisibleDate.get(dateIndex).get(Calendar.DAY_OF_YEAR))) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.parseColor("#484848"));
                }
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setMinHeight(30);

                workWeekViewDateFormat = sfSchedule.workWeekViewSettings.workWeekLabelSettings.getDateFormat();
                if (mVisibleDate.size() > 0) {
                    String headerDate = new SimpleDateFormat(workWeekViewDateFormat).format(mVisibleDate.get(dateIndex).getTime());
                    textView.setText(headerDate);
                }
                dateIndex++;
                weekHeaderLayout.addView(tableRow);
            }
        }
        headerLayout.addView(weekHeaderLayout);
        weekHeaderLayout = new LinearLayout(mContext);
        weekHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        weekHeaderLayout.setPadding((int) verticalLineDistance, 0, 0, 0);
        dateIndex = 0;
        for (int i = 1; i <= 7; i++) {
            if (!sfSchedule.nonWorkingDays.contains(i)) {
                TableRow tableRow = new TableRow(mContext);
                TextView textView = new TextView(mContext);
                tableRow.addView(textView);
                if (currentDate.get(Calendar.YEAR) == mVisibleDate.get(dateIndex).get(Calendar.YEAR)
                        && currentDate.get(Calendar.MONTH) == mVisibleDate.get(dateIndex).get(Calendar.MONTH)
                        && (currentDate.get(Calendar.DAY_OF_YEAR) == mVisibleDate.get(dateIndex).get(Calendar.DAY_OF_YEAR))) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.parseColor("#484848"));
                }
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setMinimumWidth((int) (tempVerticalLineDistance));
                weekViewDayFormat = sfSchedule.workWeekViewSettings.workWeekLabelSettings.getDayFormat();

                if (sfSchedule != null && sfSchedule.mSelectedDate != null) {
                    dayText = new SimpleDateFormat(weekViewDayFormat, sfSchedule.locale).format(mVisibleDate.get(dateIndex).getTime());
                }
                double weekDaySize = sfSchedule.workWeekViewSettings.workWeekLabelSettings.getDayLabelSize();
                if (sfSchedule != null && sfSchedule.isTablet(getContext())) {
                    weekDaySize = sfSchedule.workWeekViewSettings.workWeekLabelSettings.getDayLabelSize() * 1.4;
                }
                textView.setTextSize((float) weekDaySize);
                textView.setText(dayText);
                dateIndex++;
                weekHeaderLayout.addView(tableRow);
            }
        }
        headerLayout.addView(weekHeaderLayout);
        // The hour rows get columnCount so their vertical grid lines up with the headers.
        dayViewTimeSlotLayout.addView(getView(columnCount));
        parentLinearLayout.addView(headerLayout);
        if (sfSchedule.Appointments != null) {
            FrameLayout tempLayout;
            ScheduleAppointmentCollection tempCollection = getRecurreceAppointments(sfSchedule.Appointments);

            ScheduleAppointmentCollection proxyAppointments = getVisibleAppointments(mVisibleDate, tempCollection);
            tempLayout = getWorkWeekAppointments(proxyAppointments, columnCount);

            dayViewTimeSlotLayout.addView(tempLayout);

            if (sfSchedule.workWeekViewSettings.isShowAllDay()) {
                parentLinearLayout.addView(drawAllDayAppointments(proxyAppointments, columnCount));
            }
        }

        parentScrollView.addView(dayViewTimeSlotLayout);
        parentLinearLayout.addView(parentScrollView);
        mainLayout.addView(parentLinearLayout);
        parentScrollView.customScrollPosition(0, sfSchedule.workWeekViewSettings.getWorkStartHour() * 100);
        return mainLayout;
    }

    /**
     * Builds a header of seven day names, taken from the first seven visible dates, over the grid
     * of week rows. The selection overlay is added to monthViewTimeSlotLayout afterwards, by init.
     */
    private View getMonthView(ArrayList<Calendar> mVisibleDate) {

        FrameLayout mainLayout = new FrameLayout(mContext);
        String dayText = "";

        parentLinearLayout_month = new LinearLayout(mContext);
        parentLinearLayout_month.setOrientation(LinearLayout.VERTICAL);
        LinearLayout monthHeaderLayout = new LinearLayout(mContext);
        monthHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        int reducedWidth = 0;
        if (sfSchedule.monthViewSettings.showWeekNumber) {
            reducedWidth = (int) ((sfSchedule.scheduleWidth / 7.0) / 2.0);
            monthHeaderLayout.setPadding(reducedWidth, 0, 0, 0);
        }
        for (int i = 0; i < 7; i++) {
            TableRow tableRow = new TableRow(mContext);
            TextView textView = new TextView(mContext);
            int color = Color.WHITE;
            // Header cells copy the schedule's background color when it is a plain ColorDrawable,
            // and are white otherwise.
            Drawable background = sfSchedule.getBackground();
            if (background instanceof ColorDrawable)
                color = ((ColorDrawable) background).getColor();
            textView.setBackgroundColor(color);
            tableRow.addView(textView);
            textView.setTextColor(Color.parseColor("#484848"));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setMaxHeight((int) sfSchedule.scheduleWidth / 13);
            textView.setMinimumWidth((int) (sfSchedule.scheduleWidth - reducedWidth)/7);
            textView.setMaxWidth((int) (sfSchedule.scheduleWidth - reducedWidth)/7);
            textView.setMinHeight((int) (sfSchedule.scheduleWidth) / 13);

            double mMonthDaySize = sfSchedule.monthViewSettings.monthLabelSettings.getDayLabelSize();
            if (sfSchedule.isTablet(getContext())) {
                mMonthDaySize = sfSchedule.monthViewSettings.monthLabelSettings.getDayLabelSize() * 1.4;
            }
            textView.setTextSize((float) mMonthDaySize);

            dayViewDayFormat = sfSchedule.monthViewSettings.monthLabelSettings.getDayFormat();
            if (sfSchedule != null && sfSchedule.mSelectedDate != null) {
                dayText = new SimpleDateFormat(dayViewDayFormat, sfSchedule.locale).format(mVisibleDate.get(i + 0).getTime());
            }
            textView.setText(dayText);

            monthHeaderLayout.addView(tableRow);
        }
        monthViewDateFormat = sfSchedule.monthViewSettings.monthLabelSettings.getDateFormat();
        for (Calendar date : mVisibleDate) {
            datesText.add(new SimpleDateFormat(monthViewDateFormat).format(date.getTime()));
        }

        ArrayList<Calendar> row1 = new ArrayList<>(), row2 = new ArrayList<>(), row3 = new ArrayList<>(),
                row4 = new ArrayList<>(), row5 = new ArrayList<>(), row6 = new ArrayList<>();

        // Resetting date collection into 6 rows of 7 columns each
        for (int i = 0; i < mVisibleDate.size(); i++) {
            if (i >= 0 && i < 7) {
                row1.add((Calendar) mVisibleDate.get(i).clone());
            } else if (i >= 7 && i < 14) {
                row2.add((Calendar) mVisibleDate.get(i).clone());
            } else if (i >= 14 && i < 21) {
                row3.add((Calendar) mVisibleDate.get(i).clone());
            } else if (i >= 21 && i < 28) {
                row4.add((Calendar) mVisibleDate.get(i).clone());
            } else if (i >= 28 && i < 35) {
                row5.add((Calendar) mVisibleDate.get(i).clone());
            } else if (i >= 35 && i < 42) {
                row6.add((Calendar) mVisibleDate.get(i).clone());
            }
        }

        rowLayout_Month = new LinearLayout(mContext);
        rowLayout_Month.setOrientation(LinearLayout.VERTICAL);
        rowLayout_Month.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        // Rows go in at fixed indexes 0 to 5; rows fill in date order, so a non-empty row always
        // follows full ones and each index equals the current child count. Dates past the 42nd are
        // not shown.
        if (row1 != null && row1.size() > 0) {
            View _rowView = getMonthRow(row1);
            // assignCellParams sizes each row one cell high and the schedule width wide, and sets
            // rowCount from the total number of dates.
            rowLayout_Month.addView(assignCellParams(_rowView, mVisibleDate, 1), 0);
        }
        if (row2 != null && row2.size() > 0) {
            View v = getMonthRow(row2);
            rowLayout_Month.addView(assignCellParams(v, mVisibleDate, 1), 1);
        }
        if (row3 != null && row3.size() > 0) {
            View v = getMonthRow(row3);
            rowLayout_Month.addView(assignCellParams(v, mVisibleDate, 1), 2);
        }
        if (row4 != null && row4.size() > 0) {
            View v = getMonthRow(row4);
            rowLayout_Month.addView(assignCellParams(v, mVisibleDate, 1), 3);
        }
        if (row5 != null && row5.size() > 0) {
            View v = getMonthRow(row5);
            rowLayout_Month.addView(assignCellParams(v, mVisibleDate, 1), 4);
        }
        if (row6 != null && row6.size() > 0) {
            View v = getMonthRow(row6);
            rowLayout_Month.addView(assignCellParams(v, mVisibleDate, 1), 5);
        }
        monthViewTimeSlotLayout.addView(rowLayout_Month);

        parentLinearLayout_month.addView(monthHeaderLayout);
        parentLinearLayout_month.addView(monthViewTimeSlotLayout);
        mainLayout.addView(parentLinearLayout_month);

        return mainLayout;
    }

    /**
     * Takes the locale's short weekday names; the array is indexed by the Calendar day constants,
     * 1 for Sunday to 7 for Saturday.
     */
    private void setWeekDays() {
        DateFormatSymbols localisedSymbol = new DateFormatSymbols(sfSchedule.locale);
        weekDays = localisedSymbol.getShortWeekdays();
    }

    /**
     * <p>
     * Get appointments of the visible dates from the original collection
     * </p>
     *
     * @param mVisibleDate         Visible dates
     * @param appointmentCollections Appointments collections
     * @return Visible appointment collection
     */
    ScheduleAppointmentCollection getVisibleAppointments(ArrayList<Calendar> mVisibleDate, ScheduleAppointmentCollection appointmentCollections) {
        // For several dates, keeps appointments whose start lies between the start of the first
        // date and the end of the last, both inclusive. For one date, keeps appointments that
        // start or end on that calendar day. An empty date list gives an empty result.
        ScheduleAppointmentCollection visibleAppointments = new ScheduleAppointmentCollection();
        visibleAppointments.clear();
        Calendar _start, _end;
        int datesCount = mVisibleDate.size();
        if (datesCount > 1) {
            _start = startOfDay(mVisibleDate.get(0));
            // Example: dates from a Sunday to the next Saturday give a range from Sunday
            // 00:00:00.000 to Saturday 23:59:59.999.
            _end = startOfDay(mVisibleDate.get(datesCount - 1));
            _end.add(Calendar.DATE, 1);
            _end.add(Calendar.MILLISECOND, -1);
            for (int i = 0; i < appointmentCollections.size(); i++) {
                // Appointments equal to one already kept are skipped.
                if (!visibleAppointments.contains(appointmentCollections.get(i))) {
                    if (((appointmentCollections.get(i).getStartTime().after(_start)) || (appointmentCollections.get(i).getStartTime().equals(_start))) &&
                            ((appointmentCollections.get(i).getStartTime().before(_end)) || (appointmentCollections.get(i).getStartTime().equals(_end)))) {
                        visibleAppointments.add(appointmentCollections.get(i));
                    }
                }
            }
        } else if (datesCount == 1) {
            // The match is by calendar day only, so an appointment that crosses midnight into the
            // date is kept through its end time.
            for (int i = 0; i < appointmentCollections.size(); i++) {
                if ((!visibleAppointments.contains(appointmentCollections.get(i))
                        && appointmentCollections.get(i).getStartTime().get(Calendar.DATE) == mVisibleDate.get(0).get(Calendar.DATE)
                        && (appointmentCollections.get(i).getStartTime().get(Calendar.MONTH) == mVisibleDate.get(0).get(Calendar.MONTH))
                        && (appointmentCollections.get(i).getStartTime().get(Calendar.YEAR) == mVisibleDate.get(0).get(Calendar.YEAR)))
                        ||
                        (appointmentCollections.get(i).getEndTime().get(Calendar.DATE) == mVisibleDate.get(0).get(Calendar.DATE)
                                && (appointmentCollections.get(i).getEndTime().get(Calendar.MONTH) == mVisibleDate.get(0).get(Calendar.MONTH))
                                && (appointmentCollections.get(i).getEndTime().get(Calendar.YEAR) == mVisibleDate.get(0).get(Calendar.YEAR)))) {
                    visibleAppointments.add(appointmentCollections.get(i));
                }
            }
        }
        return visibleAppointments;
    }

    /**
     * <p>
     * Get appointments of the selected date from the original collection
     * </p>
     *
     * @param mselectedDate Touched date
     * @return Selected date appointment collection
     */
    private ScheduleAppointmentCollection getSelectedDateAppointments(Calendar mselectedDate) {
        // Keeps the appointments that start from the date's midnight up to the next one. The raw
        // Appointments are searched, without recurrence expansion.
        Calendar _start = startOfDay(mselectedDate), _end;
        // Example: a date at 14:30 gives midnight of that day up to, but not including, midnight
        // of the next day.
        _end = (Calendar) _start.clone();
        _end.add(Calendar.DATE, 1);
        ScheduleAppointmentCollection _SelectedDateAppointments = new ScheduleAppointmentCollection();
        if (sfSchedule.Appointments != null) {
            for (int i = 0; i < sfSchedule.Appointments.size(); i++) {
                if (!sfSchedule.Appointments.get(i).getStartTime().before(_start) && sfSchedule.Appointments.get(i).getStartTime().before(_end)) {
                    _SelectedDateAppointments.add(sfSchedule.Appointments.get(i));
                }
            }
        }
        return _SelectedDateAppointments;
    }

    /** A copy of the date at its midnight. */
    private static Calendar startOfDay(Calendar date) {
        Calendar start = (Calendar) date.clone();
        // set(year, month, date, 0, 0, 0) leaves the milliseconds untouched, so they are cleared
        // next for an exact midnight.
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE), 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /**
     * Builds a vertical column of 24 DayView rows, one per hour, each labelled with that hour in
     * the current mode's time format and given the column count.
     */
    private View getView(int count) {
        LinearLayout dayLayout = new LinearLayout(mContext);
        dayLayout.setOrientation(1);
        View v = new View(mContext);
        Calendar time;
        // Only the hour and minute are set on this calendar below, so its date does not affect the
        // labels.
        if (sfSchedule.scheduleCalendar == null) {
            time = Calendar.getInstance(Locale.ENGLISH);
        } else {
            time = (Calendar) sfSchedule.scheduleCalendar.clone();
        }
        for (int i = 0; i < 24; i++) {
            time.set(Calendar.HOUR_OF_DAY, i);
            time.set(Calendar.MINUTE, 0);
            if (sfSchedule.scheduleView == ScheduleView.DayView) {
                daytimeFormat = sfSchedule.dayViewSettings.dayLabelSettings.getTimeFormat();
            } else if (sfSchedule.scheduleView == ScheduleView.WeekView) {
                daytimeFormat = sfSchedule.weekViewSettings.weekLabelSettings.getTimeFormat();
            } else if (sfSchedule.scheduleView == ScheduleView.WorkWeekView) {
                daytimeFormat = sfSchedule.workWeekViewSettings.workWeekLabelSettings.getTimeFormat();
            }
            String timeText = new SimpleDateFormat(daytimeFormat).format(time.getTime());
            View dayView = new DayView(mContext, sfSchedule, mViewRenderer, 100, timeText, count);
            if (sfSchedule.scheduleView == ScheduleView.DayView) {
                // When the start is below the end, hours before the work start and from the work
                // end on are shaded. Example: 9 and 18 shade hours 0 to 8 and 18 to 23. A start
                // not below the end shades nothing.
                if(sfSchedule.dayViewSettings.getWorkStartHour() < sfSchedule.dayViewSettings.getWorkEndHour())
                    if (i >= 0 && i < sfSchedule.dayViewSettings.getWorkStartHour() || (i >= sfSchedule.dayViewSettings.getWorkEndHour() && i <= 24)) {
                        dayView.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    }
            } else if (sfSchedule.scheduleView == ScheduleView.WeekView) {
                if(sfSchedule.weekViewSettings.getWorkStartHour() < sfSchedule.weekViewSettings.getWorkEndHour())
                    if (i >= 0 && i < sfSchedule.weekViewSettings.getWorkStartHour() || (i >= sfSchedule.weekViewSettings.getWorkEndHour() && i <= 24)) {
                        dayView.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    }
            } else if (sfSchedule.scheduleView == ScheduleView.WorkWeekView) {
                if(sfSchedule.workWeekViewSettings.getWorkStartHour() < sfSchedule.workWeekViewSettings.getWorkEndHour())
                    if (i >= 0 && i < sfSchedule.workWeekViewSettings.getWorkStartHour() || (i >= sfSchedule.workWeekViewSettings.getWorkEndHour() && i <= 24)) {
                        dayView.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    }
            }

            dayLayout.addView(dayView);
        }
        return dayLayout;
    }

    /**
     * Width of the time strip: a tenth of the schedule width plus 2. Example: width 1000 gives
     * 102.
     */
    private float getLeft_side_width() {
        return (float) ((sfSchedule.scheduleWidth / 10.0) + 2);
    }

    private void drawMonthSelectionRectangle(float x, float y) {
        monthCellSelectionLayout.removeAllViews();
        float start_y = 0, end_y = 0, start_x = 0, end_x = 0;
        float cellHeight = (float) ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount);
        RectF rectF = new RectF(100f, 100f, 200f, 300f);
        int mY = 0, mX = 0;
        for (int i = 0; i < rowCount; i++) {
            start_y = i * cellHeight;
            end_y = (i + 1) * cellHeight;
            if (y >= start_y && y <= end_y) {
                rectF.top = start_y;
                rectF.bottom = end_y;
                mY = i + 1;
            }
        }
        float reducedWidth = 0;
        if (sfSchedule.monthViewSettings.showWeekNumber) {
            reducedWidth = (float) (sfSchedule.scheduleWidth / 7.0 / 2.0);
        }
        for (int i = 0; i < 7; i++) {
            start_x = (float) (((sfSchedule.scheduleWidth - reducedWidth) / 7.0) * i);
            end_x = (float) (((sfSchedule.scheduleWidth - reducedWidth) / 7.0) * (i + 1));
            start_x = start_x + reducedWidth;
            end_x = end_x + reducedWidth;
            if (x >= start_x && x <= end_x) {
                rectF.left = start_x;
                rectF.right = end_x;
                mX = i + 1;
            }
        }
        getCalendarIndex = ((mY - 1) * 7) + mX - 1;
        SelectionLayout selectionRectangle = new SelectionLayout(mContext, sfSchedule, Color.parseColor("#479DB1C1"), "", rectF.left, rectF.top, rectF.right, rectF.bottom, 1.0);
        monthCellSelectionLayout.addView(selectionRectangle);
    }

    /**
     * Builds a horizontal row of columnCount vertical columns, each sized from the schedule's
     * laid-out width less the time strip, and puts a 35 px button for each all-day appointment in
     * the column of its start day.
     */
    private LinearLayout drawAllDayAppointments(ScheduleAppointmentCollection appointments, int columnCount) {
        ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
        LinearLayout allday_LinearLayout = new LinearLayout(mContext);
        allday_LinearLayout.setOrientation(0);
        for (int j = 0; j < columnCount; j++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(1);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) ((sfSchedule.getWidth() - getLeft_side_width()) / columnCount), LayoutParams.WRAP_CONTENT));
            linearLayouts.add(linearLayout);
            allday_LinearLayout.addView(linearLayout);
        }
        int appointmentsCount = appointments.size();
        if (appointmentsCount > 0) {

            for (int i = 0; i < appointmentsCount; i++) {

                if (((ScheduleAppointment) appointments.get(i)).isAllDay) {
                    Button allDay_appointment = new Button(mContext);
                    allDay_appointment.setText(((ScheduleAppointment) appointments.get(i)).subject);
                    allDay_appointment.setTextColor(Color.WHITE);
                    allDay_appointment.setTextSize(12);
                    GradientDrawable border_drawables = new GradientDrawable();
                    border_drawables.setColor(appointments.get(i).getColor());
                    border_drawables.setCornerRadius(5f);
                    border_drawables.setStroke(1, Color.BLACK);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((sfSchedule.getWidth() - getLeft_side_width()) / columnCount), 35);
                    params.setMargins(0, 2, 0, 2);
                    allDay_appointment.setBackground(border_drawables);
                    allDay_appointment.setPadding((int) ((sfSchedule.scheduleWidth - getLeft_side_width()) * 0.06), 4, 0, 4);
                    allDay_appointment.setGravity(Gravity.LEFT);
                    // The whole row moves right past the time strip; this runs only for an all-day
                    // appointment, so a row with none stays at x 0.
                    allday_LinearLayout.setX(getLeft_side_width());
                    // The column comes from the start's DAY_OF_WEEK, Sunday being 1. With 2 to 6
                    // columns the day is mapped through the working days: nonWorkingDays {1, 7}
                    // leaves 2 to 6, so Wednesday (4) goes to column 2, and appointments on days
                    // off are dropped.
                    int index = appointments.get(i).getStartTime().get(Calendar.DAY_OF_WEEK);
                    if ((columnCount > 1) && (columnCount < 7)) {

                        ArrayList<Integer> workingDaysCollection = new ArrayList<>();
                        for (int workingDay = 1; workingDay <= 7; workingDay++) {
                            workingDaysCollection.add(workingDay);
                        }
                        for (Integer integer : sfSchedule.nonWorkingDays) {
                            // Each non-working day must be a value from 1 to 7 listed once;
                            // otherwise indexOf gives -1 and remove throws.
                            workingDaysCollection.remove(workingDaysCollection.indexOf(integer));
                        }
                        if(workingDaysCollection.contains(index)){
                            int new_index= workingDaysCollection.indexOf(index);
                            linearLayouts.get(new_index).addView(allDay_appointment, params);
                        }

                    } else if (columnCount == 1) {
                        // A single column takes every all-day appointment, whatever its weekday.
                        index = columnCount;
                        linearLayouts.get(index - 1).addView(allDay_appointment, params);
                    } else {
                        // With seven columns DAY_OF_WEEK − 1 is the column, Sunday first.
                        linearLayouts.get(index - 1).addView(allDay_appointment, params);
                    }

                }
            }
        }
        return allday_LinearLayout;
    }

    /**
     * Places each timed appointment in its working-day column, spanning its start to end time of
     * day; all-day ones are skipped, as drawAllDayAppointments shows them.
     */
    private FrameLayout getWorkWeekAppointments(ScheduleAppointmentCollection appointments, int columnCount) {
        FrameLayout tempLayout = new FrameLayout(mContext);
        int startHour, endHour, dayofWeek;
        float startMinute, endMinute;
        int appointmentsCount = appointments.size();
        float timeIntervalHeight = (float) sfSchedule.intervalHeight;
        float leftSideWidth = getLeft_side_width();
        if (appointmentsCount > 0) {

            for (int i = 0; i < appointmentsCount; i++) {
                // A non-working day has no column, so its appointments are not drawn.
                if (!((ScheduleAppointment) appointments.get(i)).isAllDay
                        && !sfSchedule.nonWorkingDays.contains(appointments.get(i).getStartTime().get(Calendar.DAY_OF_WEEK))) {
                    // Positions use intervalHeight per hour plus the minutes' share. Example:
                    // intervalHeight 60 and 9:30 to 11:00 give y 570, bottom 660 and height 90.
                    // Only the hour and minute of each time are read.
                    startHour = appointments.get(i).getStartTime().get(Calendar.HOUR_OF_DAY);
                    endHour = appointments.get(i).getEndTime().get(Calendar.HOUR_OF_DAY);
                    startMinute = appointments.get(i).getStartTime().get(Calendar.MINUTE);
                    endMinute = appointments.get(i).getEndTime().get(Calendar.MINUTE);
                    // Counts the working days up to the start's DAY_OF_WEEK, as the all-day row
                    // places its blocks. With nonWorkingDays {1, 7}, Monday (2) gives 1, column 0,
                    // and Friday (6) gives 5, column 4.
                    dayofWeek = 0;
                    for (int day = 1; day <= appointments.get(i).getStartTime().get(Calendar.DAY_OF_WEEK); day++)
                        if (!sfSchedule.nonWorkingDays.contains(day))
                            dayofWeek++;
                    // The renderer gets the cell's corners, and the view the hook returns is then
                    // placed with the same left edge, top, width and height.
                    AppointmentRenderer appointmentRenderer = new AppointmentRenderer(mContext, sfSchedule, appointments.get(i).getColor(), appointments.get(i).getSubject(), (float) (((sfSchedule.scheduleWidth - leftSideWidth) / columnCount) * (dayofWeek - 1) + leftSideWidth), startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f), (float) (((sfSchedule.scheduleWidth - leftSideWidth) / columnCount) * (dayofWeek) + leftSideWidth), endHour * timeIntervalHeight + ((timeIntervalHeight * endMinute) / 60.0f), ((ScheduleAppointment) appointments.get(i)).alpha);
                    appointmentRenderer.appointment = appointments.get(i);
                    int _height = (int) ((endHour * timeIntervalHeight + ((timeIntervalHeight * endMinute) / 60.0f)) - (startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f)));
                    // _width is one column. Example: 5 columns and width 1000 give about 179 px.
                    int _width = (int) (((sfSchedule.scheduleWidth - leftSideWidth) / columnCount) * (dayofWeek) + leftSideWidth - (((sfSchedule.scheduleWidth - leftSideWidth) / columnCount) * (dayofWeek - 1) + leftSideWidth));
                    sfSchedule.AppointmentTemplateChanged(sfSchedule, appointmentRenderer, appointments.get(i));
                    View tempView = sfSchedule.AppointmentTemplateChanged(sfSchedule, appointmentRenderer, appointments.get(i));
                    tempView.setLayoutParams(new ViewGroup.LayoutParams(_width, _height));
                    tempView.setX((float) (((sfSchedule.scheduleWidth - leftSideWidth) / columnCount) * (dayofWeek - 1) + leftSideWidth));
                    tempView.setY(startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f));
                    tempLayout.addView(tempView);
                }

            }
        }
        return tempLayout;
    }

    /**
     * Same placement as the work-week version but over seven columns, with DAY_OF_WEEK − 1
     * choosing the column so Sunday is first. Example: width 1000, a Tuesday (3) starts at 102 + 2
     * × 128.3 = 358.6.
     */
    private FrameLayout getWeekAppointments(ScheduleAppointmentCollection appointments) {
        FrameLayout tempLayout = new FrameLayout(mContext);
        int startHour, endHour, dayofWeek;
        float startMinute, endMinute;
        int appointmentsCount = appointments.size();
        float timeIntervalHeight = (float) sfSchedule.intervalHeight;
        float leftSideWidth = getLeft_side_width();
        if (appointmentsCount > 0) {

            for (int i = 0; i < appointmentsCount; i++) {
                if (!((ScheduleAppointment) appointments.get(i)).isAllDay) {
                    startHour = appointments.get(i).getStartTime().get(Calendar.HOUR_OF_DAY);
                    endHour = appointments.get(i).getEndTime().get(Calendar.HOUR_OF_DAY);
                    startMinute = appointments.get(i).getStartTime().get(Calendar.MINUTE);
                    endMinute = appointments.get(i).getEndTime().get(Calendar.MINUTE);
                    dayofWeek = appointments.get(i).getStartTime().get(Calendar.DAY_OF_WEEK);
                    AppointmentRenderer appointmentRenderer = new AppointmentRenderer(mContext, sfSchedule, appointments.get(i).getColor(), appointments.get(i).getSubject(), (float) (((sfSchedule.scheduleWidth - leftSideWidth) / 7.0) * (dayofWeek - 1) + leftSideWidth), startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f), (float) (((sfSchedule.scheduleWidth - leftSideWidth) / 7.0) * dayofWeek + leftSideWidth), endHour * timeIntervalHeight + ((timeIntervalHeight * endMinute) / 60.0f), ((ScheduleAppointment) appointments.get(i)).alpha);
                    appointmentRenderer.appointment = appointments.get(i);
                    int _height = (int) ((endHour * timeIntervalHeight + ((timeIntervalHeight * endMinute) / 60.0f)) - (startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f)));
                    int _width = (int) (((sfSchedule.scheduleWidth - leftSideWidth) / 7.0) * dayofWeek + leftSideWidth - (((sfSchedule.scheduleWidth - leftSideWidth) / 7.0) * (dayofWeek - 1) + leftSideWidth));
                    sfSchedule.AppointmentTemplateChanged(sfSchedule, appointmentRenderer, appointments.get(i));
                    View tempView = sfSchedule.AppointmentTemplateChanged(sfSchedule, appointmentRenderer, appointments.get(i));
                    tempView.setLayoutParams(new ViewGroup.LayoutParams(_width, _height));
                    tempView.setX((float) (((sfSchedule.scheduleWidth - leftSideWidth) / 7.0) * (dayofWeek - 1) + leftSideWidth));
                    tempView.setY(startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f));
                    tempLayout.addView(tempView);
                }

            }
        }
        return tempLayout;
    }

    /**
     * Lays out one day's timed appointments side by side where they overlap; all-day ones are
     * left out first, so the lists below share the collection's indexes. The collection is
     * expected longest first. The first pass records top, bottom and height, and resets each
     * appointment's isArranged and index.
     */
    private FrameLayout getDayAppointments(ScheduleAppointmentCollection allAppointments) {
        ScheduleAppointmentCollection appointments = new ScheduleAppointmentCollection();
        for (ScheduleAppointment appointment : allAppointments)
            if (!appointment.isAllDay)
                appointments.add(appointment);
        FrameLayout tempLayout = new FrameLayout(mContext);
        int startHour, endHour;
        float startMinute, endMinute;
        int appointmentsCount = appointments.size();
        float timeIntervalHeight = (float) sfSchedule.intervalHeight;
        float leftSideWidth = getLeft_side_width();

        ArrayList<Float> top_collection = new ArrayList<>();
        ArrayList<Float> bottom_collection = new ArrayList<>();
        ArrayList<Float> widthCollection = new ArrayList<>();
        ArrayList<Float> heightCollection = new ArrayList<>();
        ArrayList<Float> left_collection = new ArrayList<>();

        if (appointmentsCount > 0) {

            float _y1, _y2, _height, _width, _x;
            for (int i = 0; i < appointmentsCount; i++) {
                if (!((ScheduleAppointment) appointments.get(i)).isAllDay) {
                    startHour = appointments.get(i).getStartTime().get(Calendar.HOUR_OF_DAY);
                    endHour = appointments.get(i).getEndTime().get(Calendar.HOUR_OF_DAY);
                    startMinute = appointments.get(i).getStartTime().get(Calendar.MINUTE);
                    endMinute = appointments.get(i).getEndTime().get(Calendar.MINUTE);

                    _y1 = startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f);
                    // The bottom used for the overlap test is the end hour's line, while the
                    // height includes the end minutes.
                    _y2 = (timeIntervalHeight * endHour);
                    _height = (endHour * timeIntervalHeight + ((timeIntervalHeight * endMinute) / 60.0f)) - (startHour * timeIntervalHeight + ((timeIntervalHeight * startMinute) / 60.0f));

                    top_collection.add(_y1);
                    bottom_collection.add(_y2);
                    heightCollection.add(_height);
                    ((ScheduleAppointment) appointments.get(i)).isArranged = false;
                    ((ScheduleAppointment) appointments.get(i)).index = 0;
                }
            }
            ScheduleAppointmentCollection temp_appointment_collection = new ScheduleAppointmentCollection();

            if (appointmentsCount > 0) {
                // Second pass, in list order: each appointment's width is the full width over 1
                // plus the overlapping ones whose index is not above its own. Its left edge is the
                // time strip plus the widths already given to overlapping appointments placed
                // earlier.
                for (int i = 0; i < appointmentsCount; i++) {
                    if (!((ScheduleAppointment) appointments.get(i)).isAllDay) {
                        int interceptCount = 1;
                        _width = (int) ((sfSchedule.scheduleWidth - leftSideWidth));
                        int temp_width = 0;
                        temp_appointment_collection.clear();
                        for (int j = 0; j < top_collection.size(); j++) {
                            if (i != j) {
                                float _startY = top_collection.get(i);
                                float _endY = bottom_collection.get(i);
                                float _next_StartY = top_collection.get(j);
                                float _next_EndY = bottom_collection.get(j);
                                if (isAppointmentIntercepted(_startY, _endY, _next_StartY, _next_EndY)) {
                                    // Only earlier appointments have a width yet, since
                                    // widthCollection grows by one entry per pass.
                                    if (widthCollection.size() > j) {
                                        temp_width = (int) (temp_width + widthCollection.get(j));
                                    }
                                    temp_appointment_collection.add(appointments.get(j));
                                    // index counts arranged overlapping appointments met first.
                                    // Example, width 1000 with A and B overlapping: A gets count
                                    // 2, width 449, x 102; B then sees A arranged, so its index
                                    // becomes 1, count 2, width 449, x 102 + 449 = 551.
                                    if (((ScheduleAppointment) appointments.get(j)).index <= ((ScheduleAppointment) appointments.get(i)).index) {
                                        interceptCount = interceptCount + 1;
                                        if (((ScheduleAppointment) appointments.get(j)).isArranged) {
                                            ((ScheduleAppointment) appointments.get(i)).index = ((ScheduleAppointment) appointments.get(i)).index + 1;
                                        }
                                    }
                                }
                            }

                        }
                        ((ScheduleAppointment) appointments.get(i)).isArranged = true;
                        _width = _width / interceptCount;
                        _x = leftSideWidth + temp_width;

                        widthCollection.add(_width);
                        left_collection.add(_x);

                        // left_collection and widthCollection gain one entry per pass, so index i
                        // reads the values just added.
                        float left = left_collection.get(i);
                        float top = top_collection.get(i);
                        float width = widthCollection.get(i);
                        float height = heightCollection.get(i);

                        // The renderer is built with zero coordinates; the returned view is sized
                        // and placed through its layout params and setX and setY instead.
                        AppointmentRenderer appointmentRenderer = new AppointmentRenderer(mContext, sfSchedule, appointments.get(i).getColor(), appointments.get(i).getSubject(), 0, 0, 0, 0, ((ScheduleAppointment) appointments.get(i)).alpha);
                        appointmentRenderer.appointment = appointments.get(i);
                        sfSchedule.AppointmentTemplateChanged(sfSchedule, appointmentRenderer, appointments.get(i));
                        View tempView = sfSchedule.AppointmentTemplateChanged(sfSchedule, appointmentRenderer, appointments.get(i));
                        tempView.setLayoutParams(new ViewGroup.LayoutParams((int) (width), (int) height));
                        tempView.setX(left);
                        tempView.setY(top);
                        tempLayout.addView(tempView);

                    }
                }

            }
        }
        return tempLayout;
    }

    /**
     * Points the collection and every appointment in it back at the schedule.
     */
    private void setAppointmentCollectionChanged() {
        if (sfSchedule.Appointments != null) {
            sfSchedule.Appointments.sfSchedule = sfSchedule;
            for (ScheduleAppointment appointment : sfSchedule.Appointments) {
                appointment.sfSchedule = sfSchedule;
            }
            sfSchedule.Appointments.setOnCollectionChangedListener(new ObservableArrayList.OnCollectionChangedListener() {
                @Override
                public void onAddIndex(int i, Object obj) {
                }

                @Override
                public void onAddObject(Object obj) {
                }

                @Override
                public void onRemoveIndex(int i, Object obj) {
                }

                @Override
                public void onRemoveObject(Object obj) {
                }

                @Override
                public void onClearList() {
                }

                @Override
                public void onAddAll(int startIndex) {
                }

                @Override
                public void onSetObject(int i, Object obj) {
                }
            });

        }
    }

    /**
     * True when either end of the current span lies within the next one, or the next one starts
     * within the current, which covers every overlap including containment. Bounds are inclusive,
     * so 9:00–10:00 and 10:00–11:00 count as overlapping.
     */
    private boolean isAppointmentIntercepted(float current_y1, float current_y2, float next_y1, float next_y2) {

        return current_y1 >= next_y1 && current_y1 <= next_y2 ||
                current_y2 >= next_y1 && current_y2 <= next_y2 ||
                next_y1 >= current_y1 && next_y1 <= current_y2;
    }

    /**
     * Claims every touch so onTouchEvent can hand it to all children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private PointF getInterceptingRange(float current_y1, float current_y2, float next_y1, float next_y2) {
        PointF rangePoint = new PointF();
        if (current_y1 >= next_y1 && current_y1 <= next_y2) {
            rangePoint.x = current_y1;
            rangePoint.y = next_y2;
        }
        if (current_y2 >= next_y1 && current_y2 <= next_y2) {
            rangePoint.x = next_y1;
            rangePoint.y = current_y2;
        }
        if (next_y1 >= current_y1 && next_y1 <= current_y2) {
            rangePoint.x = next_y1;
            rangePoint.y = next_y2;
        }

        return rangePoint;
    }

    /**
     * Sorts in place, longest first, comparing each position with every later one and swapping
     * when the later one is longer. Durations are whole-hour differences, so 9:50–10:10 counts 1
     * and 9:10–9:50 counts 0. Example: [1, 3, 2] becomes [3, 1, 2], then [3, 2, 1]. The same
     * collection is returned.
     */
    private ScheduleAppointmentCollection getSortedAppointments(ScheduleAppointmentCollection appointments) {

        for (int i = 0; i < appointments.size(); i++) {
            for (int j = i; j < appointments.size(); j++) {
                int i_start = appointments.get(i).getStartTime().get(Calendar.HOUR_OF_DAY);
                int i_end = appointments.get(i).getEndTime().get(Calendar.HOUR_OF_DAY);
                int i_duration = i_end - i_start;

                int j_start = appointments.get(j).getStartTime().get(Calendar.HOUR_OF_DAY);
                int j_end = appointments.get(j).getEndTime().get(Calendar.HOUR_OF_DAY);
                int j_duration = j_end - j_start;

                if (i_duration < j_duration) {
                    Collections.swap(appointments, i, j);
                }
            }
        }
        return appointments;
    }

    /**
     * End minus start in milliseconds, negative when the end comes first. Example: 9:00 to 10:30
     * gives 5,400,000.
     */
    static long getTimespanInMilliseconds(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return (end - start);
    }

    /**
     * <p>
     * Get Recurrence based appointments collection
     * </p>
     *
     * @param originalAppCollection original appointment collection
     * @return Proxy appointment collection including recurrence appointments
     */
    ScheduleAppointmentCollection getRecurreceAppointments(ScheduleAppointmentCollection originalAppCollection) {
        // Non-recurring appointments pass through as the same objects; each recurring one is
        // replaced by one new appointment per occurrence.
        ScheduleAppointmentCollection tempAppCollection = new ScheduleAppointmentCollection();
        for (ScheduleAppointment appointment : originalAppCollection) {
            if (appointment.isRecursive()) {
                // A recurring appointment with neither a rule nor properties is left out.
                if ((appointment.getRecurrenceRule().equals("")) && (appointment.getRecurrenceProperties() == null)) {
                    continue;
                }
                Calendar tempStartTime = (Calendar) appointment.getStartTime().clone();
                Calendar tempEndTime = (Calendar) appointment.getEndTime().clone();
                // The span is kept so that each occurrence lasts as long as the original.
                long appTimeSpan = ViewRenderer.getTimespanInMilliseconds(tempStartTime, tempEndTime);
                // Whichever of rule and properties is missing is built from the other and stored
                // on the original appointment.
                if (appointment.getRecurrenceProperties() == null) {
                    appointment.setRecurrenceProperties(RecurrenceBuilder.RRuleParser(appointment.getRecurrenceRule(), appointment.getStartTime()));
                } else if (appointment.getRecurrenceRule().equals("")) {
                    appointment.setRecurrenceRule(RecurrenceBuilder.RRuleGenerator(appointment.getRecurrenceProperties(), appointment.getStartTime(), appointment.getEndTime()));
                }

                String rule = appointment.getRecurrenceRule();
                if (appointment.getRecurrenceProperties().IsRangeNoEndDate) {
                    // Expand an open-ended recurrence up to the last visible date. No rule gives
                    // more than one occurrence a day, so the count is the days from the series
                    // start to that date, with one to spare for the time of day.
                    int count = 0;
                    for (Calendar visibleDate : visibleDatesCollection)
                        count = (int) Math.max(count, getTimespanInMilliseconds(tempStartTime, visibleDate) / 86400000L + 2);
                    appointment.getRecurrenceProperties().RangeRecurrenceCount = count;
                    // COUNT goes before the first ';', so the rule must contain one. A count of
                    // 42 makes "FREQ=DAILY;INTERVAL=1" "FREQ=DAILY;COUNT=42;INTERVAL=1". The count
                    // is also written to the original appointment's properties.
                    int index = rule.indexOf(';') < 0 ? rule.length() : rule.indexOf(';');
                    String newSubString = ";COUNT=" + String.valueOf(count);
                    StringBuilder sb = new StringBuilder(rule);
                    sb.insert(index, newSubString);
                    rule = sb.toString();
                }
                for (Calendar startCalendar : RecurrenceBuilder.GetRecurrenceCalendarCollection(rule, appointment.getStartTime())) {
                    // Only color, subject, start and end are set on each occurrence.
                    ScheduleAppointment scheduleAppointment = new ScheduleAppointment();
                    scheduleAppointment.setColor(appointment.getColor());
                    scheduleAppointment.setSubject(appointment.getSubject());
                    Calendar tempstartCalendar = (Calendar) startCalendar.clone();
                    scheduleAppointment.setStartTime(tempstartCalendar);
                    Calendar endCalendar = (Calendar) tempstartCalendar.clone();
                    // The span is cast to int milliseconds, which holds spans up to
                    // Integer.MAX_VALUE, about 24.8 days.
                    endCalendar.add(Calendar.MILLISECOND, (int) appTimeSpan);
                    scheduleAppointment.setEndTime(endCalendar);
                    tempAppCollection.add(scheduleAppointment);
                }
            } else {
                tempAppCollection.add(appointment);
            }
        }
        return tempAppCollection;
    }

    private RecurrenceProperties getRecurrenceProperties(ScheduleAppointment appointment) {
        RecurrenceProperties recurrenceProperty = new RecurrenceProperties();
        return recurrenceProperty;
    }

    /**
     * Builds one week row: the optional week-number strip, then a seven-column grid whose cells
     * come from the MonthViewItemChanged hook.
     */
    private View getMonthRow(ArrayList<Calendar> mVisibleDate) {

        LinearLayout main_LinearLayout = new LinearLayout(mContext);
        main_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout WeekNumber_LinearLayout = new LinearLayout(mContext);
        WeekNumber_LinearLayout.setOrientation(1);
        GridLayout gridLayout = new GridLayout(mContext);
        gridLayout.removeAllViews();
        gridLayout.setColumnCount(7);
        gridLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        String dateText = "";
        int reducedWidth = 0;

        monthViewDateFormat = sfSchedule.monthViewSettings.monthLabelSettings.getDateFormat();
        // Week number taken from the last date of the row
        int weekNumber = mVisibleDate.get(6).get(Calendar.WEEK_OF_YEAR);

        // The strip and the cells are sized by the rows of the whole grid, as assignCellParams
        // sizes the row; this row holds mVisibleDate.size() / 7 of them.
        rowCount = (visibleDatesCollection.size() / 7);

        // A row of seven dates gets one label, half a column of the full width wide and the full
        // schedule height over rowCount tall. Example: width 700 gives 50 px.
        if (sfSchedule.monthViewSettings.showWeekNumber) {
            for (int i = 0; i < mVisibleDate.size() / 7; i++) {
                TextView textView = new TextView(mContext);
                textView.setText(String.valueOf(weekNumber));
                textView.setTextColor(Color.DKGRAY);
                textView.setTextSize(10);
                if (sfSchedule.isTablet(getContext())) {
                    textView.setTextSize(12);
                }
                textView.setHeight((int) (sfSchedule.scheduleHeight / rowCount));
                reducedWidth = (int) ((sfSchedule.scheduleWidth / 7.0) / 2.0);
                textView.setWidth(reducedWidth);
                textView.setGravity(Gravity.RIGHT);
                textView.setPadding(5, 5, 0, 5);
                WeekNumber_LinearLayout.addView(textView);
                weekNumber = weekNumber + 1;
            }
        }

        for (int i = 0; i < mVisibleDate.size(); i++) {
            boolean isDisabledDates = false;
            dateText = new SimpleDateFormat(monthViewDateFormat).format(mVisibleDate.get(i).getTime());

            String temptext = new SimpleDateFormat("dd/MM/yyyy").format(mVisibleDate.get(i).getTime());
            String maxDate = "";
            if (sfSchedule.maxDisplayDate != null)
                maxDate = new SimpleDateFormat("dd/MM/yyyy").format(sfSchedule.maxDisplayDate.getTime());
            String minDate = "";
            if (sfSchedule.minDisplayDate != null)
                minDate = new SimpleDateFormat("dd/MM/yyyy").format(sfSchedule.minDisplayDate.getTime());

            if (sfSchedule.minDisplayDate != null && sfSchedule.minDisplayDate.getTime().before(mVisibleDate.get(i).getTime())) {

                String year = String.valueOf(mVisibleDate.get(i).getTime().getYear());
                String month = String.valueOf(mVisibleDate.get(i).getTime().getMonth());
                String day = String.valueOf(mVisibleDate.get(i).getTime().getDate());
                if (day.length() == 1)
                    day = "0" + day;
                if (month.length() == 1)
                    month = "0" + month;
                String visibleDateText = day + "/" + month + "/" + year;

                if (visibleDateText.equalsIgnoreCase(minDate))
                    isDisabledDates = true;
            }
            if (sfSchedule.maxDisplayDate != null && sfSchedule.maxDisplayDate.getTime().after(mVisibleDate.get(i).getTime())) {

                String year = String.valueOf(mVisibleDate.get(i).getTime().getYear());
                String month = String.valueOf(mVisibleDate.get(i).getTime().getMonth());
                String day = String.valueOf(mVisibleDate.get(i).getTime().getDate());
                if (day.length() == 1)
                    day = "0" + day;
                if (month.length() == 1)
                    month = "0" + month;
                String visibleDateText = day + "/" + month + "/" + year;

                if ((visibleDateText.equalsIgnoreCase(maxDate)))
                    isDisabledDates = true;
            }

            // A cell whose dd/MM/yyyy text matches a blackout date is built disabled.
            for (int j = 0; j < sfSchedule.monthViewSettings.getBlackoutDates().size(); j++) {
                String tempDt = new SimpleDateFormat("dd/MM/yyyy").format(sfSchedule.monthViewSettings.blackoutDates.get(j));

                if ((temptext.equalsIgnoreCase(tempDt))) {
                    isDisabledDates = true;
                }
            }

            // The middle visible date decides the shown month; with 42 dates it is index 21.
            // Months are compared without years, but both outside branches give the same gray, so
            // a December cell in a January grid (11 > 0) is gray too.
            int currentMonth = visibleDatesCollection.get((visibleDatesCollection.size()) / 2).get(Calendar.MONTH);
            int monthOfApp = mVisibleDate.get(i).get(Calendar.MONTH);
            Calendar _date_calendar = (Calendar) mVisibleDate.get(i).clone();
            MonthViewItem monthViewItem;

            if (!isDisabledDates) {
                if (monthOfApp < currentMonth) {
                    monthViewItem = new MonthViewItem(mContext, false, rowCount, dateText, Color.parseColor("#A2A2A2"), sfSchedule, _date_calendar, mViewRenderer, reducedWidth, false);
                } else if (monthOfApp > currentMonth) {
                    monthViewItem = new MonthViewItem(mContext, false, rowCount, dateText, Color.parseColor("#A2A2A2"), sfSchedule, _date_calendar, mViewRenderer, reducedWidth, false);
                } else {
                    Calendar calendar;
                    if (sfSchedule.scheduleCalendar == null) {
                        calendar = Calendar.getInstance(Locale.ENGLISH);
                    } else {
                        calendar = (Calendar) sfSchedule.scheduleCalendar.clone();
                    }
                    String tempText = sfSchedule.mSelectedDate == null ? "" : new SimpleDateFormat(monthViewDateFormat).format(sfSchedule.mSelectedDate.getTime());
                    // Today's cell, checked against a fresh calendar, gets white text and true as
                    // the second argument; other cells of the shown month get black.
                    if (mVisibleDate.get(i).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                            && mVisibleDate.get(i).get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                            && (mVisibleDate.get(i).get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE))) {
                        monthViewItem = new MonthViewItem(mContext, true, rowCount, dateText, Color.WHITE, sfSchedule, _date_calendar, mViewRenderer, reducedWidth, false);
                    } else {
                        monthViewItem = new MonthViewItem(mContext, false, rowCount, dateText, Color.BLACK, sfSchedule, _date_calendar, mViewRenderer, reducedWidth, false);
                    }
                }
            } else {
                // Disabled cells pass true as the last argument.
                monthViewItem = new MonthViewItem(mContext, false, rowCount, dateText, Color.BLACK, sfSchedule, _date_calendar, mViewRenderer, reducedWidth, true);
            }

            Calendar calendar = (Calendar) mVisibleDate.get(i).clone();

            ScheduleAppointmentCollection appointments = getSelectedDateAppointments(calendar);
            // The hook gets the default cell, a copy of its date and that day's appointments; the
            // view it returns is what goes into the grid.
            View tempView = sfSchedule.MonthViewItemChanged(sfSchedule, monthViewItem, calendar, appointments);
            float cellHeight = (float) ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount);
            // Each cell is the width less the strip over 7 wide and cellHeight tall. Example:
            // width 700, strip 50 and 100 px rows give 92 × 100.
            tempView.setLayoutParams(new ViewGroup.LayoutParams((int) ((sfSchedule.scheduleWidth - reducedWidth) / 7.0), (int) cellHeight));
            gridLayout.addView(tempView);
        }
        if (sfSchedule.monthViewSettings.showWeekNumber) {
            main_LinearLayout.addView(WeekNumber_LinearLayout);
        }
        gridLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.setBackgroundColor(Color.YELLOW);
                return false;
            }
        });
        main_LinearLayout.addView(gridLayout);
        return main_LinearLayout;
    }

    /**
     * Sizes a row view to the full width and x cells high, resetting rowCount from the dates.
     * Example: 42 dates and 600 px below the headers give 100 px, so x = 2 gives 200.
     */
    private View assignCellParams(View mView, ArrayList<Calendar> mVisibleDate, int x) {
        rowCount = (mVisibleDate.size() / 7);
        int cellHeight = (int) ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount);
        cellHeight = cellHeight * x;
        mView.setLayoutParams(new AbsListView.LayoutParams((int) sfSchedule.scheduleWidth, cellHeight));
        return mView;
    }

    /**
     * Builds the default inline panel from the Inline's calendar, schedule and renderer.
     */
    private View getInlineView(Inline inline) {
        InlineLayout mainLayout = new InlineLayout(mContext, inline.calendar, inline.sfSchedule, inline.viewRenderer);
        return mainLayout;
    }

    /**
     * The inline view currently tied to the month grid; each tap that reaches the inline step
     * replaces it, and the down test and row reset read it.
     */
    View inLineView;

    /**
     * Grows the view from 1 px to two cells high; on the last frame the exact target is set, so
     * truncation of the scaled height cannot leave it short.
     */
    protected void expandInlineControl(final View inline_view) {
        final int cellHeight = (int) (2 * ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount));
        final int targetHeight = cellHeight;
        inline_view.measure(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
        inline_view.getLayoutParams().height = 1;
        inline_view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                inline_view.getLayoutParams().height = interpolatedTime == 1
                        ? cellHeight
                        : (int) (targetHeight * interpolatedTime);
                inline_view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration in milliseconds equals the target height in dp. Example: 200 px at density 2
        // gives 100 ms.
        a.setDuration((int) (targetHeight / inline_view.getContext().getResources().getDisplayMetrics().density));
        inline_view.startAnimation(a);
    }

    private void collapse_inlineViewControl(final View inlineView) {
        final int cellHeight = (int) (2 * ((sfSchedule.scheduleHeight - (sfSchedule.viewHeaderHeight + sfSchedule.scheduleHeaderHeight)) / rowCount));
        final int initialHeight = cellHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    inlineView.setVisibility(View.GONE);
                } else {
                    inlineView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    inlineView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / inlineView.getContext().getResources().getDisplayMetrics().density));
        inlineView.startAnimation(a);
    }
}
