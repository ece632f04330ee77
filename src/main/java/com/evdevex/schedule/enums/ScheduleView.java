package com.evdevex.schedule.enums;

/**
 * The views the schedule shows.
 */
public enum ScheduleView {
    DayView, WeekView, WorkWeekView, MonthView
}
