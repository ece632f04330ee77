/*
 * Shows the appointments of one day as a scrollable vertical list of InlineAppointmentView rows,
 * or a "No Appointments" label when there are none. Recurring appointments are expanded by the
 * view renderer and then filtered to this layout's day. A lift on a row finds the appointment by
 * the row's position in the list. It then reports the appointment through the month view settings'
 * InlineAppointmentTapped.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class InlineLayout extends FrameLayout {
    LinearLayout inline_collection_linearLayout;
    Context mContext;
    Calendar mCalendar;
    SfSchedule mSfSchedule;
    ViewRenderer mViewRenderer;

    /**
     * The day's appointments in list order; row i of the list shows element i, which the tap
     * handler relies on.
     */
    ScheduleAppointmentCollection proxyAppointments;

    public InlineLayout(Context context, Calendar calendar, SfSchedule sfSchedule, ViewRenderer viewRenderer) {
        super(context);
        mContext = context;
        // Cloned so later changes to the caller's calendar do not move this layout to another day.
        mCalendar = (Calendar) calendar.clone();
        mSfSchedule = sfSchedule;
        mViewRenderer = viewRenderer;

        init();
    }

    private void init() {
        ScrollView parentScrollView = new ScrollView(mContext);
        parentScrollView.setOverScrollMode(OVER_SCROLL_NEVER);

        inline_collection_linearLayout = new LinearLayout(mContext);

        if (proxyAppointments != null)
            proxyAppointments.clear();

        inline_collection_linearLayout.setOrientation(LinearLayout.VERTICAL);

        // With no schedule or no appointments collection, the layout stays empty, with neither a
        // list nor a label.
        if (mSfSchedule != null) {
            if (mSfSchedule.getAppointments() != null) {
                ArrayList<Calendar> thisDay = new ArrayList<>();
                thisDay.add(mCalendar);

                // Recurring appointments are expanded into occurrences first, so repeats that fall
                // on this day pass the next filter.
                ScheduleAppointmentCollection tempCollection = mViewRenderer.getRecurreceAppointments(mSfSchedule.Appointments);
                // The visible-date list holds only this day.
                proxyAppointments = mViewRenderer.getVisibleAppointments(thisDay, tempCollection);

                if (proxyAppointments != null && proxyAppointments.size() > 0) {
                    for (ScheduleAppointment appointment : proxyAppointments) {
                        // Each row is wrapped in its own frame, which is the child whose index the
                        // tap handler looks up.
                        FrameLayout app_border = new FrameLayout(mContext);
                        InlineAppointmentView inlineAppointmentView = new InlineAppointmentView(mContext, mSfSchedule, appointment);
                        app_border.addView(inlineAppointmentView);
                        inline_collection_linearLayout.addView(app_border);

                        app_border.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // The index is -1 when the view is not a row of this list, and
                                // then nothing is reported.
                                int index = inline_collection_linearLayout.indexOfChild(view);
                                if (index >= 0 && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    ScheduleAppointment app = proxyAppointments.get(index);
                                    if (app != null) {
                                        Calendar calendar = Calendar.getInstance();
                                        // Only year, month and day are copied from the start time;
                                        // the other fields keep the current time from getInstance.
                                        calendar.set(app.getStartTime().get(Calendar.YEAR), app.getStartTime().get(Calendar.MONTH), app.getStartTime().get(Calendar.DAY_OF_MONTH));
                                        mSfSchedule.monthViewSettings.InlineAppointmentTapped(this, calendar, app);
                                    }
                                }
                                // Returning true consumes the whole gesture; the callback runs
                                // once, on its lift.
                                return true;
                            }
                        });
                    }

                    parentScrollView.addView(inline_collection_linearLayout);
                    drawInline(parentScrollView);
                } else {
                    TextView textView = new TextView(mContext);
                    textView.setTextSize(15);
                    textView.setPadding(10, 10, 10, 10);
                    // Tablets get larger text and padding.
                    if (mSfSchedule.isTablet(getContext())) {
                        textView.setTextSize(20);
                        textView.setPadding(20, 20, 20, 10);
                    }
                    textView.setTextColor(Color.DKGRAY);
                    textView.setText("No Appointments");
                    drawInline(textView);
                }
            }
        }
    }

    public void drawInline(View view) {
        addView(view);
    }
}
