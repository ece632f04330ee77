/*
 * Builds one row of the month view's inline appointment list. The row holds a bullet in the
 * appointment's color and its subject on a half-width horizontal line, with the time range or
 * "Allday" right-aligned in the same frame. The constructor builds this content first and then
 * adds extra padding on tablets.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

class InlineAppointmentView extends FrameLayout {
    private Context mContext;

    public InlineAppointmentView(Context context, SfSchedule sfSchedule, ScheduleAppointment mScheduleAppointment) {
        super(context);
        mContext = context;
        onDrawInlineAppointment(sfSchedule, mScheduleAppointment);
        if (sfSchedule.isTablet(getContext())) {
            this.setPadding(10, 10, 10, 10);
        }
    }

    public void onDrawInlineAppointment(SfSchedule mSfSchedule, ScheduleAppointment mScheduleAppointment) {
        // A null appointment adds nothing, leaving the view empty.
        if (mScheduleAppointment != null) {
            FrameLayout inline_appointment_layout;
            LinearLayout listViewItemTemplate_Layout;
            TextView appName;
            TextView bullet;
            TextView duration;

            inline_appointment_layout = new FrameLayout(mContext);
            inline_appointment_layout.setPadding(10, 10, 10, 10);

            listViewItemTemplate_Layout = new LinearLayout(mContext);
            // The bullet and subject line take half the schedule width, leaving room on the right
            // for the time text.
            listViewItemTemplate_Layout.setLayoutParams(new ViewGroup.LayoutParams((int) (mSfSchedule.scheduleWidth / 2), ViewGroup.LayoutParams.WRAP_CONTENT));
            listViewItemTemplate_Layout.setOrientation(LinearLayout.HORIZONTAL);


            /**
             * Bullet Template
             * */
            bullet = new TextView(mContext);
            String str = "\u25CF"; // solid round list item marker
            bullet.setText(str);
            // The bullet takes the appointment's color.
            bullet.setTextColor(mScheduleAppointment.color);
            bullet.setTextSize(16);
            // Tablets get larger text throughout, here 20 instead of 16.
            if (mSfSchedule.isTablet(getContext())) {
                bullet.setTextSize(20);
            }
            bullet.setGravity(Gravity.BOTTOM);
            bullet.setPadding(20, 0, 20, 0);

            /**
             * Appointment Template
             * */
            appName = new TextView(mContext);
            appName.setTextSize(16);
            if (mSfSchedule.isTablet(getContext())) {
                appName.setTextSize(20);
            }
            appName.setTextColor(Color.DKGRAY);
            // toString() throws NullPointerException if the appointment has no subject.
            appName.setText(mScheduleAppointment.getSubject().toString());
            appName.setGravity(Gravity.TOP);

            /**
             * Time Template
             * */
            duration = new TextView(mContext);
            duration.setTextSize(10);
            if (mSfSchedule.isTablet(getContext())) {
                duration.setTextSize(14);
            }
            duration.setHeight(50);
            if (mSfSchedule.isTablet(getContext())) {
                duration.setHeight(50);
            }
            duration.setTextColor(Color.GRAY);

            // Twelve-hour format with spaces around the colon, so 21:05 shows as "09 : 05 PM".
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("hh : mm a");
            // Both times are formatted even for all-day appointments, where "Allday" replaces
            // them.
            String duration_text1 = simpleDateFormat1.format(mScheduleAppointment.getStartTime().getTime());
            String duration_text2 = simpleDateFormat1.format(mScheduleAppointment.getEndTime().getTime());
            if (mScheduleAppointment.isAllDay()) {
                duration.setText("Allday");
            } else {
                duration.setText(duration_text1 + " - " + duration_text2);
            }
            duration.setPadding(20, 0, 20, 0);
            duration.setGravity(Gravity.RIGHT);


            /**
             * ListViewItemTemplate layout added to Horizontal Layout
             * */
            listViewItemTemplate_Layout.addView(bullet);
            listViewItemTemplate_Layout.addView(appName);
            // The frame stacks its children, so the duration text overlaps the subject line. Its
            // right gravity puts the time at the row's right side.
            inline_appointment_layout.addView(listViewItemTemplate_Layout);
            inline_appointment_layout.addView(duration);

            addView(inline_appointment_layout);
        }
    }
}
