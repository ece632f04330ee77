/*
 * Declares an empty class with no fields or methods.
 */
package com.melletix.k9.synccalendar;

public class ScheduleCalendar {
}
