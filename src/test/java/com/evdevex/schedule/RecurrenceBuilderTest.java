package com.evdevex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdevex.schedule.enums.RecurrenceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** Rules written by RRuleGenerator, read back by RRuleParser and expanded into their dates. */
public class RecurrenceBuilderTest {
    /** Wednesday 6 January 2027, 10:00, for an hour. */
    private static final Calendar START = start();

    private static Calendar start() {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2027, Calendar.JANUARY, 6, 10, 0);
        return start;
    }

    private static RecurrenceProperties counted(RecurrenceType type, int count) {
        RecurrenceProperties properties = new RecurrenceProperties();
        properties.RecurrenceType = type;
        properties.IsRangeRecurrenceCount = true;
        properties.RangeRecurrenceCount = count;
        return properties;
    }

    private static String rule(RecurrenceProperties properties) {
        Calendar end = (Calendar) START.clone();
        end.add(Calendar.HOUR, 1);
        return RecurrenceBuilder.RRuleGenerator(properties, START, end);
    }

    private static List<String> dates(String rule) {
        List<String> dates = new ArrayList<String>();
        for (Calendar date : RecurrenceBuilder.GetRecurrenceCalendarCollection(rule, START))
            dates.add(new SimpleDateFormat("EEE yyyy-MM-dd").format(date.getTime()));
        return dates;
    }

    @Test
    public void dailyRulesStepByTheirIntervalOrByWeekdays() {
        RecurrenceProperties everyOther = counted(RecurrenceType.Daily, 4);
        everyOther.IsDailyEveryNDays = true;
        everyOther.DailyNDays = 2;
        String rule = rule(everyOther);
        assertEquals("FREQ=DAILY;COUNT=4;INTERVAL=2", rule);
        assertEquals("[Wed 2027-01-06, Fri 2027-01-08, Sun 2027-01-10, Tue 2027-01-12]", dates(rule).toString());
        RecurrenceProperties read = RecurrenceBuilder.RRuleParser(rule, START);
        assertEquals(RecurrenceType.Daily, read.RecurrenceType);
        assertEquals(4, read.RangeRecurrenceCount);

        assertEquals("[Wed 2027-01-06, Thu 2027-01-07, Fri 2027-01-08, Mon 2027-01-11]",
                dates(rule(counted(RecurrenceType.Daily, 4))).toString());

        // A three-day appointment every other day would overlap itself.
        Calendar end = (Calendar) START.clone();
        end.add(Calendar.DATE, 3);
        assertEquals("", RecurrenceBuilder.RRuleGenerator(everyOther, START, end));
    }

    @Test
    public void weeklyRuleTakesItsDaysEveryNthWeek() {
        RecurrenceProperties weekly = counted(RecurrenceType.Weekly, 4);
        weekly.IsWeeklyMonday = true;
        weekly.IsWeeklyFriday = true;
        weekly.WeeklyEveryNWeeks = 2;
        String rule = rule(weekly);
        assertTrue(rule, rule.startsWith("FREQ=WEEKLY;COUNT=4;INTERVAL=2;BYDAY="));
        assertEquals("[Fri 2027-01-08, Mon 2027-01-18, Fri 2027-01-22, Mon 2027-02-01]", dates(rule).toString());
        assertEquals(RecurrenceType.Weekly, RecurrenceBuilder.RRuleParser(rule, START).RecurrenceType);

        // Until an end date, and with no end, the rule keeps both days.
        weekly.IsRangeRecurrenceCount = false;
        weekly.IsRangeEndDate = true;
        weekly.RangeEndDate = (Calendar) START.clone();
        weekly.RangeEndDate.add(Calendar.DATE, 25);
        rule = rule(weekly);
        assertTrue(rule, rule.matches("FREQ=WEEKLY;COUNT=\\d+;INTERVAL=2;BYDAY=.*") && rule.contains("MO") && rule.contains("FR"));
        weekly.IsRangeEndDate = false;
        weekly.IsRangeNoEndDate = true;
        rule = rule(weekly);
        assertTrue(rule, rule.contains("MO") && rule.contains("FR"));
    }

    @Test
    public void monthlyRulesTakeADayOfTheMonthOrTheNthWeekday() {
        RecurrenceProperties later = counted(RecurrenceType.Monthly, 3);
        later.IsMonthlySpecific = true;
        later.MonthlySpecificMonthDay = 15;
        later.MonthlyEveryNMonths = 1;
        assertEquals("[Fri 2027-01-15, Mon 2027-02-15, Mon 2027-03-15]", dates(rule(later)).toString());
        // A day already past in the start month begins in the next month.
        later.MonthlySpecificMonthDay = 3;
        assertEquals("[Wed 2027-02-03, Wed 2027-03-03, Sat 2027-04-03]", dates(rule(later)).toString());

        RecurrenceProperties secondTuesday = counted(RecurrenceType.Monthly, 3);
        secondTuesday.MonthlyWeekDay = Calendar.TUESDAY;
        secondTuesday.MonthlyNthWeek = 2;
        secondTuesday.MonthlyEveryNMonths = 1;
        assertEquals("[Tue 2027-01-12, Tue 2027-02-09, Tue 2027-03-09]", dates(rule(secondTuesday)).toString());
        // With no end, the schedule gives the rule its count before expanding it.
        secondTuesday.IsRangeRecurrenceCount = false;
        secondTuesday.IsRangeNoEndDate = true;
        assertEquals("[Tue 2027-01-12, Tue 2027-02-09, Tue 2027-03-09]",
                dates(rule(secondTuesday).replace("FREQ=MONTHLY", "FREQ=MONTHLY;COUNT=3")).toString());

        // The 29th falls back to the end of February, then comes back.
        later.MonthlySpecificMonthDay = 29;
        assertEquals("[Fri 2027-01-29, Sun 2027-02-28, Mon 2027-03-29]", dates(rule(later)).toString());
    }

    @Test
    public void yearlyRulesTakeADateOrTheNthWeekdayOfAMonth() {
        RecurrenceProperties date = counted(RecurrenceType.Yearly, 3);
        date.IsSpecific = true;
        date.SpecificMonthDay = 20;
        date.SpecificMonth = Calendar.MARCH;
        date.EveryNYears = 1;
        String rule = rule(date);
        assertEquals("[Sat 2027-03-20, Mon 2028-03-20, Tue 2029-03-20]", dates(rule).toString());
        assertEquals(RecurrenceType.Yearly, RecurrenceBuilder.RRuleParser(rule, START).RecurrenceType);
        date.SpecificMonth = Calendar.JANUARY;
        assertEquals("[Wed 2027-01-20, Thu 2028-01-20, Sat 2029-01-20]", dates(rule(date)).toString());

        RecurrenceProperties firstMonday = counted(RecurrenceType.Yearly, 3);
        firstMonday.WeekDay = Calendar.MONDAY;
        firstMonday.GenericMonth = Calendar.MAY;
        firstMonday.NthWeek = 1;
        firstMonday.EveryNYears = 1;
        assertEquals("[Mon 2027-05-03, Mon 2028-05-01, Mon 2029-05-07]", dates(rule(firstMonday)).toString());
    }
}
