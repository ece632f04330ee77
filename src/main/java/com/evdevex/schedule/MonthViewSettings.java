/*
 * Holds the month view's options: inline appointment display, label settings, the per-cell
 * appointment cap, blackout dates, week numbers and two tap callbacks. The package-private tap
 * methods forward to whichever listener is set, so callers need no null check.
 */
package com.evdevex.schedule;

import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonthViewSettings {
    boolean showAppointmentsInline = false;
    inlineTappedListener inlineTappedListener;
    MonthLabelSettings monthLabelSettings = new MonthLabelSettings();
    /**
     * Stored as a double, but MonthViewItem casts it to int, so 10 allows ten bars per cell and
     * any fraction is dropped.
     */
    double visibleCellAppointmentsCount = 10f;
    ArrayList<Date> blackoutDates = new ArrayList<Date>();
    boolean showWeekNumber = false;
    InlineAppointmentTappedListener InlineAppointmentTappedListener;

    public boolean isShowAppointmentsInline() {
        return showAppointmentsInline;
    }

    public void setShowAppointmentsInline(boolean showAppointmentsInline) {
        this.showAppointmentsInline = showAppointmentsInline;
    }

    public MonthLabelSettings getMonthLabelSettings() {
        return monthLabelSettings;
    }

    public void setMonthLabelSettings(MonthLabelSettings mMonthLabelSettings) {
        this.monthLabelSettings = mMonthLabelSettings;
    }

    public double getVisibleCellAppointmentsCount() {
        return visibleCellAppointmentsCount;
    }

    public void setVisibleCellAppointmentsCount(
            double VisibleAppointmentCount) {
        this.visibleCellAppointmentsCount = VisibleAppointmentCount;
    }

    public ArrayList<Date> getBlackoutDates() {
        return blackoutDates;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it are seen here. A null
     * list is stored as is.
     */
    public void setBlackoutDates(ArrayList<Date> disabledDates) {
        this.blackoutDates = disabledDates;
    }

    public boolean isShowWeekNumber() {
        return showWeekNumber;
    }

    public void setShowWeekNumber(boolean showWeekNumber) {
        this.showWeekNumber = showWeekNumber;
    }

    public void setInlineAppointmentTappedListener(
            InlineAppointmentTappedListener val) {
        this.InlineAppointmentTappedListener = val;
    }

    /**
     * Does nothing when no listener is set.
     */
    void InlineAppointmentTapped(Object obj, Calendar Dt, ScheduleAppointment app) {
        if (this.InlineAppointmentTappedListener != null)
            this.InlineAppointmentTappedListener.onInlineAppointmentTapped(obj, Dt, app);
    }

    public void setInlineTappedListener(
            inlineTappedListener val) {
        this.inlineTappedListener = val;
    }

    /**
     * With no listener the view passed in is returned unchanged. Otherwise the listener's return
     * value replaces it, and that may be a different view.
     */
    View InlineTapped(Inline inline, View view) {
        if (inlineTappedListener != null)
            return inlineTappedListener.onInlineTapped(inline, view);
        else
            return view;
    }

    public interface InlineAppointmentTappedListener {
        void onInlineAppointmentTapped(Object obj, Calendar Dt, ScheduleAppointment app);
    }

    public interface inlineTappedListener {
        View onInlineTapped(Inline inline, View view);
    }
}
