package com.evdevex.schedule;

/**
 * The appointments a schedule shows; a change to it refreshes the schedule that renders it.
 */
public class ScheduleAppointmentCollection extends ObservableArrayList<ScheduleAppointment> {
}
