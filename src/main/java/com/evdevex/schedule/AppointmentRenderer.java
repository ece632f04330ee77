/*
 * Draws one appointment as a coloured block with a white text label, placed at the given left and
 * top and sized from the given edges. Its touch listener follows each gesture: a down records
 * where it started, a move of 10 px or more sideways pages the schedule once, and a release
 * without a swipe clears earlier highlights and reports a tap. A tap reports the start time and
 * the block's `appointment`, so that field has to be set before the block can be tapped.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

class AppointmentRenderer extends FrameLayout {
    private Context mContext;
    private SfSchedule sfSchedule;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private String text;
    private int color;
    /**
     * The block's resting transparency, applied in init; a tap resets every block in the layer to
     * the tapped block's value.
     */
    private double mAlpha;

    AppointmentRenderer(Context context, SfSchedule view, int color, String text, float left, float top, float right, float bottom, double alpha) {
        super(context);
        mContext = context;
        appointmentRenderer = this;
        sfSchedule = view;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.text = text;
        this.color = color;
        // Width and height come from the edges and are cut to whole pixels: left 10.5, right
        // 110.9, top 0, bottom 60 gives 100.4 by 60, so 100 by 60.
        setLayoutParams(new ViewGroup.LayoutParams((int)(this.right - this.left),(int)(this. bottom - this.top)));
        setX(this.left);
        setY(this.top);
        mAlpha = alpha;
        init();
    }

    AppointmentRenderer appointmentRenderer;
    /** The appointment, or the occurrence of a recurring one, that this block draws. */
    ScheduleAppointment appointment;
    private void init(){
        setBackgroundColor(color);
        setAlpha((float) mAlpha);
        TextView dateText = new TextView(mContext);
        dateText.setText(text);
        dateText.setPadding(10, 10, 10 , 10);
        // Label text is 14 on tablets and 9 otherwise, including when no schedule was passed.
        if(sfSchedule != null && SfSchedule.isTablet(getContext()))
        {
            dateText.setTextSize(14);
        }
        else{
            dateText.setTextSize(9);
        }

        dateText.setTextColor(Color.WHITE);
        addView(dateText);

        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on down keeps the rest of the gesture coming to this listener,
                // and clearing swiped lets a new gesture page again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedRect_x = event.getX();
                    selectedRect_y = event.getY();
                    swiped = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && !swiped) {
                    // Walk down the schedule's view hierarchy to the appointment and day rows
                    LinearLayout scheduleLayout = (LinearLayout)((AppointmentRenderer)v).sfSchedule.getChildAt(0);
                    CustomHorizontalViewScroller hSfSchedulerScroller = (CustomHorizontalViewScroller)scheduleLayout.getChildAt(1);
                    ViewRenderer viewRenderer = (ViewRenderer)((LinearLayout)hSfSchedulerScroller.getChildAt(0)).getChildAt(0);
                    LinearLayout linearLayout = (LinearLayout)((FrameLayout)viewRenderer.getChildAt(0)).getChildAt(0);
                    CustomScrollViewer scrollViewer = (CustomScrollViewer)linearLayout.getChildAt(1);
                    FrameLayout frameLayout = (FrameLayout)scrollViewer.getChildAt(0);
                    // The casts rely on a fixed child order: child 1 of the scroll content holds
                    // the appointment blocks and child 0 holds the row of days.
                    FrameLayout frameLayout1 = (FrameLayout)frameLayout.getChildAt(1);
                    if(frameLayout1 != null){
                        for (int i = 0; i < frameLayout1.getChildCount(); i++)
                            if(frameLayout1.getChildAt(i) instanceof AppointmentRenderer){
                                // Every block goes back to the tapped block's resting alpha, which
                                // undoes an earlier tap's highlight before this block is raised at
                                // the end.
                                frameLayout1.getChildAt(i).setAlpha((float) ((AppointmentRenderer)v).mAlpha);
                            }
                    }

                    LinearLayout linearLayout_row = (LinearLayout)frameLayout.getChildAt(0);

                    if(linearLayout_row != null){
                        for(int index = 0; index < linearLayout_row.getChildCount(); index++)
                        {
                            if(linearLayout_row.getChildAt(index) instanceof DayView){
                                for (int selectIdx = 0; selectIdx < ((DayView) linearLayout_row.getChildAt(index)).getChildCount(); selectIdx++)
                                {
                                    // A SelectionLayout inside a DayView is a cell selection,
                                    // removed here so a tapped appointment and a selected cell are
                                    // not shown together.
                                    if(((DayView) linearLayout_row.getChildAt(index)).getChildAt(selectIdx) instanceof SelectionLayout)
                                    {
                                        ((DayView) linearLayout_row.getChildAt(index)).removeViewAt(selectIdx);
                                    }
                                }
                            }
                        }
                    }
                    // Fully opaque, the tapped block stands out against the others just reset to
                    // the resting alpha.
                    v.setAlpha(1f);

                    ScheduleAppointment app = ((AppointmentRenderer) v).appointment;
                    // The listener gets a copy of the start time, so changes it makes to that
                    // calendar leave the appointment's own start time unchanged.
                    Calendar tempCalendar = (Calendar) app.getStartTime().clone();
                    // The schedule is told of the tap with this start time, a collection holding
                    // only this appointment, and the appointment itself.
                    ScheduleAppointmentCollection apps = new ScheduleAppointmentCollection();
                    apps.add(app);
                    ((AppointmentRenderer) v).sfSchedule.ScheduleTapped(sfSchedule,tempCalendar,apps, app);
                    return true;
                } else if (event.getAction() == event.ACTION_MOVE) {
                    // Swipe of 10 px or more pages the schedule once a gesture: down at x=200, move
                    // to 185 gives 15, so next(); moving right gives previous(). Its release taps
                    // nothing.
                    float x = event.getX();
                    if (selectedRect_x > x) {
                        if (selectedRect_x - x >= 10) {
                            if (((AppointmentRenderer) v).sfSchedule.enableNavigation && !swiped) {
                                ((AppointmentRenderer) v).sfSchedule.next();
                            }
                            swiped = true;
                        }

                    } else {
                        if (x - selectedRect_x >= 10) {
                            if (((AppointmentRenderer) v).sfSchedule.enableNavigation && !swiped) {
                                ((AppointmentRenderer) v).sfSchedule.previous();
                            }
                            swiped = true;
                        }
                    }
                    // Returning false leaves move events unconsumed by the listener.
                    return false;
                }  else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedRect_x = event.getX();
                    selectedRect_y = event.getY();
                    return true;
                }
                return true;
            }


        });



    }
    /**
     * The x and y of the last down, in this block's own coordinates; only x is compared against
     * later moves.
     */
    float selectedRect_x = 0.0f;
    float selectedRect_y = 0.0f;
    /** Set once a gesture has swiped, so it pages once and its release taps nothing. */
    boolean swiped = false;

    /**
     * Returning true keeps every touch away from the text label, so the listener set in init sees
     * the whole gesture.
     */
    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev){
        onTouchEvent(ev);
        return true;
    }
}
