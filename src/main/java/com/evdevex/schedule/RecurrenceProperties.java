/*
 * Carries a recurrence pattern as open fields with no logic. The fields give the type, how the
 * range ends (by end date, with no end, or after a count), the daily, weekly, monthly and yearly
 * interval and day choices, exception dates and a rule string.
 */
package com.evdevex.schedule;

import com.evdevex.schedule.enums.RecurrenceType;

import java.util.ArrayList;
import java.util.Calendar;

public class RecurrenceProperties {
    public RecurrenceType RecurrenceType;
    public boolean IsRangeEndDate;
    public boolean IsRangeNoEndDate;
    public boolean IsRangeRecurrenceCount;
    public int RangeRecurrenceCount;
    public Calendar RangeStartDate;
    public Calendar RangeEndDate;
    boolean hasRangeStartDate;
    public boolean IsDailyEveryNDays;
    public int DailyNDays;
    public boolean IsWeeklySunday;
    public boolean IsWeeklyMonday;
    public boolean IsWeeklyTuesday;
    public boolean IsWeeklyWednesday;
    public boolean IsWeeklyThursday;
    public boolean IsWeeklyFriday;
    public boolean IsWeeklySaturday;
    public int WeeklyEveryNWeeks;
    public boolean IsSpecific;
    public int SpecificMonthDay;
    public int SpecificMonth;
    public int WeekDay;
    public int NthWeek;
    public boolean IsMonthlySpecific;
    public int GenericMonth;
    public int MonthlySpecificMonthDay;
    public int MonthlyEveryNMonths;
    public int MonthlyNthWeek;
    public int MonthlyWeekDay;
    public boolean IsYearlySpecific;
    public int YearlySpecificMonth;
    public int YearlySpecificMonthDay;
    public int YearlyEveryNYears;
    public int YearlyGenericMonth;
    public int YearlyNthWeek;
    public int YearlyWeekDay;
    public int EveryNYears;
    /**
     * Starts as null. The ints default to 0 and the booleans to false, except
     * canUpdateOtherProperty, which starts true.
     */
    ArrayList<Calendar> exceptionDates;
    boolean canUpdateOtherProperty = true;
    public String RecurrenceRule;
}
