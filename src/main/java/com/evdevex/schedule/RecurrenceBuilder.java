package com.evdevex.schedule;

import com.evdevex.schedule.enums.RecurrenceType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Has no fields. RRuleGenerator and GetRecurrenceCalendarCollection work on clones of the
 * Calendars passed in, so the caller's objects keep their values. RRuleParser, however, stores the
 * passed start Calendar itself inside the properties it returns.
 */
public class RecurrenceBuilder {

    /*
    * Recurrence Generator with available properties.
    */
    public static String RRuleGenerator(RecurrenceProperties recurrenceProperties, Calendar appStartTime, Calendar appEndTime) {
        // The start comes from the range start when one is flagged, else from the appointment
        // start, and both are cloned so the walks below can move them freely. endDate stays null
        // unless a Calendar end is set. Calendar.before returns false for a null argument, so a
        // rule without a positive count and without an end falls through to the no-end branch.
        Calendar startDate, endDate = null;

        if (recurrenceProperties.hasRangeStartDate) {
            startDate = (Calendar) recurrenceProperties.RangeStartDate.clone();
        } else {
            startDate = (Calendar) appStartTime.clone();
        }

        if (recurrenceProperties.RangeEndDate instanceof Calendar) {
            endDate = (Calendar) recurrenceProperties.RangeEndDate.clone();
        }

        boolean isValidRecurrence;
        Calendar addDate;
        // Counters and gaps shared by the branches below: recCount is the COUNT value, given or
        // computed, weekDayCount and weekCount steer the scans, and the gap variables hold the
        // INTERVAL numbers. day is the step the weekly scans take after each visited day.
        int recCount = 0, weekGap = 0, weekDayCount = 0;
        int weekCount = 0, monthGap = 0, day = 0;
        int yearGap = 0, monthDate = 0, diffDate = 0;
        // RRule collects the text piece by piece. byDay collects the weekly day codes during a
        // scan and is appended to the text only after the scan ends.
        String RRule = "", byDay = "";
        // prevDate holds the previous occurrence for the spacing checks; each walk overwrites it
        // with the first occurrence it reaches while its counter is still zero, before comparing
        // anything against it.
        Calendar prevDate = Calendar.getInstance();

        // diffTimeSpan is the appointment's length in whole days, rounded down: a three-hour
        // appointment gives 0, and one running from 9:00 on the 1st to 10:00 on the 3rd gives 2.
        // Every spacing test below compares a gap between occurrences, also in whole days, with
        // this number.
        long diffTimeSpan = getTimespanInMilliseconds(appEndTime, appStartTime);
        isValidRecurrence = true;

        //Range Occurrence Count
        if (recurrenceProperties.IsRangeRecurrenceCount) {
            recCount = recurrenceProperties.RangeRecurrenceCount;
        }

        // A positive count selects this branch. COUNT is written straight into the text, and the
        // walks below only decide whether the recurrence is valid; they never change the count
        // that was written.
        if (recCount > 0 && recurrenceProperties.IsRangeRecurrenceCount) {
            // addDate is a clone here, so walking it leaves startDate where it is for the
            // before(startDate) checks in the monthly and yearly walks.
            addDate = (Calendar) startDate.clone();

            if (recurrenceProperties.RecurrenceType == RecurrenceType.Daily) {
                RRule = "FREQ=DAILY;COUNT=" + recCount;

                if (recurrenceProperties.IsDailyEveryNDays == true) {
                    int dayGap = recurrenceProperties.DailyNDays;

                    // With every N days, occurrences start dayGap days apart, so an appointment
                    // lasting dayGap whole days or more would run into the next one. With a gap of
                    // 2, a 2-day appointment fails (2 >= 2); with a gap of 3 it passes.
                    if (diffTimeSpan >= dayGap) {
                        isValidRecurrence = false;
                    }

                    // INTERVAL is written only above 1; RRuleParser reads a counted daily rule of
                    // just four tokens as a one-day gap.
                    if (dayGap > 1) {
                        RRule = RRule + ";INTERVAL=" + dayGap;
                    }
                } else {
                    // Weekday occurrences can fall on consecutive days, so any appointment lasting
                    // one whole day or more is rejected here.
                    if (diffTimeSpan >= 1) {
                        isValidRecurrence = false;
                    }

                    RRule = RRule + ";BYDAY=MO,TU,WE,TH,FR";
                }
            }
            //Weekly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Weekly) {
                RRule = "FREQ=WEEKLY;COUNT=" + recCount;
                boolean isweekly_su = false, isweekly_mo = false, isweekly_tu = false, isweekly_we = false;
                boolean isweekly_th = false, isweekly_fr = false, isweekly_sa = false;
                boolean isweeklyday_selected = false;

                // WeeklyEveryNWeeks both goes into INTERVAL and sets how far the scan jumps after
                // each Saturday.
                weekGap = recurrenceProperties.WeeklyEveryNWeeks;

                if (weekGap > 1) {
                    RRule = RRule + ";INTERVAL=" + weekGap;
                }

                // BYDAY= is written before the scan and the collected codes are appended after it,
                // so the part names stay in the order FREQ, COUNT, INTERVAL, BYDAY that the
                // parser's token positions expect.
                RRule = RRule + ";BYDAY=";

                // The scan can only end by meeting a selected day, a second time or through a
                // failed spacing test. With no day selected it is skipped entirely, and the rule
                // ends with an empty BYDAY= list.
                if (recurrenceProperties.IsWeeklyFriday || recurrenceProperties.IsWeeklyMonday || recurrenceProperties.IsWeeklySaturday
                        || recurrenceProperties.IsWeeklySunday || recurrenceProperties.IsWeeklyThursday || recurrenceProperties.IsWeeklyTuesday
                        || recurrenceProperties.IsWeeklyWednesday) {
                    isweeklyday_selected = true;
                }

                weekDayCount = 0;

                // The scan walks one day at a time from the start. weekDayCount rises to 1 at the
                // first selected day and is pushed to recCount when a selected day comes round a
                // second time, which ends the loop, so each selected day is recorded once in the
                // order met. Starting on a Wednesday with MO and WE selected gives WE,MO, and the
                // next Wednesday stops the scan. With a count of 1, the loop ends right after the
                // first selected day.
                while (weekDayCount < recCount && isValidRecurrence == true && isweeklyday_selected == true) {
                    // Every case runs the same steps for its own day. It skips unless the day is
                    // selected, compares the gap to the previous selected day with the appointment
                    // length from the second day on, stops on a day already recorded, and
                    // otherwise appends the day's code.
                    switch (addDate.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:

                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyMonday) {
                                if (weekDayCount < recCount) {
                                    //Find Timespan
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate;
                                        tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate;
                                        tempPrevDate = (Calendar) prevDate.clone();

                                        // Gap in whole days to the previous selected day. Monday
                                        // to Tuesday is 1, so a 1-day appointment fails the test
                                        // below (1 <= 1) while a same-day appointment (0) passes.
                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            // This break leaves only the switch. The while loop
                                            // then stops on its next test, because
                                            // isValidRecurrence is now false, after addDate has
                                            // moved one more step.
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_mo == true) {
                                        // Meeting an already recorded day means a full cycle of
                                        // selected days has been scanned; raising the counter to
                                        // recCount ends the while loop after this pass.
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    // Codes are written with a trailing comma, except SA, which
                                    // has none, so a code following SA gets a leading comma
                                    // instead. Starting on a Thursday with TH, SA and MO selected
                                    // builds TH, then TH,SA, then TH,SA,MO,.
                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",MO,";
                                    } else {
                                        byDay = byDay + "MO,";
                                    }

                                    isweekly_mo = true;
                                }
                            }
                            break;

                        case Calendar.TUESDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyTuesday) {
                                if (weekDayCount < recCount) {
                                    //Find Timespan
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        // After a Monday occurrence, this gap is 1 day; after a
                                        // Sunday reached through a jump, it is larger.
                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_tu == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",TU,";
                                    } else {
                                        byDay = byDay + "TU,";
                                    }

                                    isweekly_tu = true;
                                }
                            }
                            break;

                        case Calendar.WEDNESDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyWednesday) {
                                if (weekDayCount < recCount) {
                                    //Find Timespan
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_we == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",WE,";
                                    } else {
                                        byDay = byDay + "WE,";
                                    }

                                    isweekly_we = true;
                                }
                            }
                            break;

                        case Calendar.THURSDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyThursday) {
                                if (weekDayCount < recCount) {
                                    //Find Timespan
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_th == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }
                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",TH,";
                                    } else {
                                        byDay = byDay + "TH,";
                                    }

                                    isweekly_th = true;
                                }
                            }
                            break;

                        case Calendar.FRIDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyFriday) {
                                if (weekDayCount < recCount) {
                                    //Find Timespan
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_fr == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }
                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",FR,";
                                    } else {
                                        byDay = byDay + "FR,";
                                    }

                                    isweekly_fr = true;
                                }
                            }
                            break;

                        case Calendar.SATURDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklySaturday) {
                                if (weekDayCount < recCount) {
                                    //Find Timespan
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_sa == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }
                                    // SA goes in with no comma on either side; the ends-with-A
                                    // test in the other cases supplies the separator before the
                                    // next code.
                                    byDay = byDay + "SA";
                                    isweekly_sa = true;
                                }
                            }
                            break;

                        case Calendar.SUNDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklySunday) {
                                if (weekDayCount < recCount) {
                                    //Find Timespan
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        // Sunday is reached only through the Saturday jump, so its
                                        // gap to a Saturday occurrence is 1 day with a gap of 1
                                        // and 8 days with a gap of 2.
                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_su == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",SU,";
                                    } else {
                                        byDay = byDay + "SU,";
                                    }

                                    isweekly_su = true;
                                }
                            }
                            break;
                    }

                    //Week Gap1
                    if (addDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        // After each Saturday the scan jumps over the skipped weeks: ((weekGap -
                        // 1) * 7) + 1 days, which is 1 for a gap of 1 and 8 for a gap of 2. Either
                        // way it lands on the Sunday that begins the next active week, while the
                        // other days move by one.
                        day = ((weekGap - 1) * 7) + 1;
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    } else {
                        day = 1;
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    }
                }

                // byDay goes in exactly as collected, including the trailing comma whenever the
                // last code is not SA.
                RRule = RRule + byDay;
            }
            //Monthly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Monthly) {
                // The monthly text is FREQ=MONTHLY;COUNT=n, then INTERVAL when the gap is above 1,
                // then either BYMONTHDAY or BYDAY with BYSETPOS. RRuleParser finds these parts by
                // token position, so their order must not change.
                RRule = "FREQ=MONTHLY;COUNT=" + recCount;
                monthGap = recurrenceProperties.MonthlyEveryNMonths;
                weekCount = 0;

                if (monthGap > 1) {
                    RRule = RRule + ";INTERVAL=" + monthGap;
                }

                //Check Specific Or Generic
                if (recurrenceProperties.IsMonthlySpecific) {
                    RRule = RRule + ";BYMONTHDAY=" + recurrenceProperties.MonthlySpecificMonthDay;
                    monthDate = recurrenceProperties.MonthlySpecificMonthDay;
                    int currDate = startDate.get(Calendar.DAY_OF_MONTH);
                    // The first occurrence moves to the wanted day of the start month, or of the
                    // next month when that day has already passed. Starting on the 20th with day
                    // 5, addDate goes back 15 days to the 5th and then a month on; starting on the
                    // 3rd with day 10, it moves forward 7 days.
                    diffDate = monthDate - currDate;

                    addDate.add(Calendar.DATE, diffDate);

                    if (monthDate < currDate) {
                        addDate.add(Calendar.MONTH, 1);
                    }

                    // Walks the recCount occurrences one month step apart, only to check their
                    // spacing. This test is strict, so a gap equal to the appointment length still
                    // passes here, while the weekly scans reject it.
                    for (int i = 0; i < recCount; i++) {
                        if (weekCount != 0) {
                            Calendar tempAddDate;
                            tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate;
                            tempPrevDate = (Calendar) prevDate.clone();
                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);
                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            weekCount++;
                        }

                        addDate.add(Calendar.MONTH, monthGap);
                    }
                } else {
                    // The weekday is written as MonthlyWeekDay minus one, so a stored 2 is written
                    // as 1; GetRecurrenceCalendarCollection adds the one back. BYSETPOS carries
                    // MonthlyNthWeek unchanged.
                    RRule = RRule + ";BYDAY=" + (recurrenceProperties.MonthlyWeekDay - 1) + ";BYSETPOS=" + recurrenceProperties.MonthlyNthWeek;

                    // Each pass moves addDate forward, skips a candidate that lies before the
                    // start by moving a month on, then checks spacing against the previous
                    // candidate and steps monthGap months. Passes that skip a candidate do not
                    // count toward recCount.
                    while (weekCount < recCount) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);

                        Calendar weekStartDate;

                        weekStartDate = (Calendar) monthStart.clone();
                        weekStartDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - 1);

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        int nthweekDay = recurrenceProperties.MonthlyWeekDay;
                        int nthWeek;

                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = recurrenceProperties.MonthlyNthWeek - 1;
                        } else {
                            nthWeek = recurrenceProperties.MonthlyNthWeek;
                        }

                        weekStartDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        // This addition and the month steps are all that move addDate, and the
                        // candidates it yields serve only the spacing check; the text written
                        // above does not depend on them.
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.MONTH, 1);

                            continue;
                        }

                        if (weekCount != 0) {
                            Calendar tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate = (Calendar) prevDate.clone();

                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            weekCount++;
                        }

                        addDate.add(Calendar.MONTH, monthGap);
                    }
                }
            }
            //Yearly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Yearly) {
                // Yearly rules are written with an empty FREQ value, and RRuleParser and
                // GetRecurrenceCalendarCollection both recognise a yearly rule by the empty token
                // this leaves after splitting.
                RRule = "FREQ=;COUNT=" + recCount;
                yearGap = recurrenceProperties.EveryNYears;
                weekCount = 0;

                if (yearGap > 1) {
                    RRule = RRule + ";INTERVAL=" + yearGap;
                }

                //Check Specific / Generic
                if (recurrenceProperties.IsSpecific) {
                    // BYMONTHDAY comes before BYMONTH; the parser reads the day one token after
                    // BYMONTHDAY and the month three tokens after it.
                    RRule = RRule + ";BYMONTHDAY=" + recurrenceProperties.SpecificMonthDay + ";BYMONTH=" + recurrenceProperties.SpecificMonth;

                    // SpecificMonth is passed to Calendar.set as a month, so it follows Calendar's
                    // zero-based months, where 0 is January and 11 is December.
                    int monthIndex = recurrenceProperties.SpecificMonth;
                    int dayIndex = recurrenceProperties.SpecificMonthDay;
                    Calendar temp = addDate;
                    // bound is the number of days in the start date's month. When the wanted day
                    // exceeds it, the spacing walk is skipped and the rule is returned as valid.
                    int bound = temp.getActualMaximum(Calendar.DATE);

                    if (bound >= dayIndex) {
                        // specificDate comes from Calendar.getInstance(), so only its year, month
                        // and day are set here and its time of day is the moment of the call. If
                        // the resulting date lies before the start, the first occurrence moves to
                        // the next year.
                        Calendar specificDate = Calendar.getInstance();
                        specificDate.set(temp.get(Calendar.YEAR), monthIndex, dayIndex);

                        if (specificDate.before(temp)) {
                            addDate = specificDate;
                            addDate.add(Calendar.YEAR, 1);
                        } else {
                            addDate = specificDate;
                        }

                        // Walks recCount yearly steps to check spacing; with a step of one year
                        // and any ordinary appointment length, the strict test passes.
                        for (int i = 0; i < recCount; i++) {
                            if (weekCount != 0) {
                                Calendar tempAddDate = (Calendar) addDate.clone();
                                Calendar tempPrevDate = (Calendar) prevDate.clone();

                                long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                if (tempTimeSpan < diffTimeSpan) {
                                    isValidRecurrence = false;
                                    break;
                                } else {
                                    prevDate = (Calendar) addDate.clone();
                                    weekCount++;
                                }
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }

                            addDate.add(Calendar.YEAR, yearGap);
                        }
                    }
                } else {
                    // Writes BYDAY as WeekDay minus one, then BYMONTH, then BYSETPOS; the parser
                    // takes the weekday, month and week number at one, three and five tokens after
                    // BYDAY.
                    RRule = RRule + ";BYDAY=" + (recurrenceProperties.WeekDay - 1) + ";BYMONTH=" + recurrenceProperties.GenericMonth + ";BYSETPOS=" + recurrenceProperties.NthWeek;

                    // Same walk as the generic monthly rule, except that a candidate before the
                    // start and each regular step move by years instead of months.
                    while (weekCount < recCount) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);

                        Calendar weekStartDate;
                        weekStartDate = (Calendar) monthStart.clone();
                        weekStartDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - 1);

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        int nthweekDay = recurrenceProperties.WeekDay;
                        int nthWeek;

                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = recurrenceProperties.NthWeek - 1;
                        } else {
                            nthWeek = recurrenceProperties.NthWeek;
                        }

                        weekStartDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        // Only this addition and the year steps move addDate; GenericMonth is not
                        // read by the walk.
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.YEAR, 1);

                            continue;
                        }

                        if (weekCount != 0) {
                            Calendar tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate = (Calendar) prevDate.clone();

                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            weekCount++;
                        }

                        addDate.add(Calendar.YEAR, yearGap);
                    }
                }
            }
        }
        //Range Occurrence End Date
        else if (startDate.before(endDate)) {
            // Reached with no positive count and an end date later than the start; COUNT is
            // computed here by walking from the start to the end date. addDate is the same object
            // as startDate, not a clone, so every step below also moves startDate, and the
            // before(startDate) tests in this branch compare a date with itself.
            addDate = startDate;

            //Daily
            if (recurrenceProperties.RecurrenceType == RecurrenceType.Daily) {
                RRule = "FREQ=DAILY";

                if (recurrenceProperties.IsDailyEveryNDays == true) {
                    int dayGap = recurrenceProperties.DailyNDays;

                    // The same length-versus-gap test as in the counted rule; a rejected rule
                    // skips counting and ends up empty anyway.
                    if (diffTimeSpan >= dayGap) {
                        isValidRecurrence = false;
                    } else {
                        // Counts how many dayGap steps fit before the end. Starting on the 1st and
                        // ending on the 10th at the same time with a gap of 3, the walk counts the
                        // 1st, 4th and 7th, so COUNT=3; the 10th is not before the end and is left
                        // out.
                        while (addDate.before(endDate)) {
                            addDate.add(Calendar.DATE, dayGap);
                            recCount++;
                        }
                    }

                    // COUNT comes before INTERVAL so that INTERVAL is the fifth token after
                    // splitting, the position RRuleParser checks.
                    RRule = RRule + ";COUNT=" + recCount;

                    if (dayGap > 1) {
                        RRule = RRule + ";INTERVAL=" + dayGap;
                    }
                } else {
                    if (diffTimeSpan >= 1) {
                        isValidRecurrence = false;
                    } else {
                        // Counts Monday-to-Friday dates before the end. From a Friday to the
                        // following Wednesday at the same time, it counts Friday, Monday and
                        // Tuesday, giving 3.
                        while (addDate.before(endDate)) {
                            if (addDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && addDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                                recCount++;
                            }

                            addDate.add(Calendar.DATE, 1);
                        }
                    }

                    RRule = RRule + ";COUNT=" + recCount + ";BYDAY=MO,TU,WE,TH,FR";
                }
            }
            //Weekly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Weekly) {
                RRule = "FREQ=WEEKLY";

                boolean isweekly_su = false, isweekly_mo = false, isweekly_tu = false, isweekly_we = false;
                boolean isweekly_th = false, isweekly_fr = false, isweekly_sa = false;

                weekGap = recurrenceProperties.WeeklyEveryNWeeks;
                // Unlike the counted scan, this one runs all the way to the end date. It adds one
                // to recCount for every selected day it passes, so the written COUNT is the number
                // of occurrences in the range.
                addDate = startDate;

                //Check weekday exists
                while (addDate.before(endDate)) {
                    // The per-day steps match the counted scan, with two differences: recCount is
                    // the counter, raised on every selected day, and a repeated day only skips the
                    // append instead of ending the scan.
                    switch (addDate.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:

                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyMonday) {
                                if (addDate.before(endDate)) {
                                    //Find Timespan
                                    if (recCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        // From the second occurrence on, the whole-day gap to the
                                        // previous one must exceed the appointment length. A
                                        // Friday and the next Monday are 3 days apart, so
                                        // appointments of up to 2 whole days pass.
                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            // This break leaves only the switch. The walk
                                            // continues to the end date, and the invalid flag
                                            // empties the result at the end of the method.
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                            recCount++;
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        recCount++;
                                    }

                                    //Check the day appended or not
                                    if (!isweekly_mo) {
                                        // Appends a day's code only on its first occurrence; later
                                        // weeks just add to recCount. Over two weeks from a Monday
                                        // with MO and TH selected, recCount reaches 4 while byDay
                                        // stays MO,TH,.
                                        if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                            byDay = byDay + ",MO,";
                                        } else {
                                            byDay = byDay + "MO,";
                                        }

                                        isweekly_mo = true;
                                    }
                                }
                            }
                            break;

                        case Calendar.TUESDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyTuesday) {
                                if (addDate.before(endDate)) {
                                    //Find Timespan
                                    if (recCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                            recCount++;
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        recCount++;
                                    }

                                    //Check the day appended or not
                                    if (!isweekly_tu) {
                                        if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                            byDay = byDay + ",TU,";
                                        } else {
                                            byDay = byDay + "TU,";
                                        }

                                        isweekly_tu = true;
                                    }
                                }
                            }
                            break;

                        case Calendar.WEDNESDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyWednesday) {
                                if (addDate.before(endDate)) {
                                    //Find Timespan
                                    if (recCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                            recCount++;
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        recCount++;
                                    }

                                    //Check the day appended or not
                                    if (!isweekly_we) {
                                        if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                            byDay = byDay + ",WE,";
                                        } else {
                                            byDay = byDay + "WE,";
                                        }

                                        isweekly_we = true;
                                    }
                                }
                            }
                            break;

                        case Calendar.THURSDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyThursday) {
                                if (addDate.before(endDate)) {
                                    //Find Timespan
                                    if (recCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                            recCount++;
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        recCount++;
                                    }

                                    //Check the day appended or not
                                    if (!isweekly_th) {
                                        if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                            byDay = byDay + ",TH,";
                                        } else {
                                            byDay = byDay + "TH,";
                                        }

                                        isweekly_th = true;
                                    }
                                }
                            }
                            break;

                        case Calendar.FRIDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyFriday) {
                                if (addDate.before(endDate)) {
                                    //Find Timespan
                                    if (recCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                            recCount++;
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        recCount++;
                                    }

                                    if (!isweekly_fr) {
                                        if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                            byDay = byDay + ",FR,";
                                        } else {
                                            byDay = byDay + "FR,";
                                        }

                                        isweekly_fr = true;
                                    }
                                }
                            }
                            break;

                        case Calendar.SATURDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklySaturday) {
                                if (addDate.before(endDate)) {
                                    //Find Timespan
                                    if (recCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                            recCount++;
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        recCount++;
                                    }

                                    // SA still goes in without a comma; the ends-with-A test in
                                    // the other cases supplies the separator before the next code.
                                    if (!isweekly_sa) {
                                        byDay = byDay + "SA";
                                        isweekly_sa = true;
                                    }
                                }
                            }
                            break;

                        case Calendar.SUNDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklySunday) {
                                if (addDate.before(endDate)) {
                                    //Find Timespan
                                    if (recCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                            recCount++;
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        recCount++;
                                    }

                                    //Check the day appended or not
                                    if (!isweekly_su) {
                                        if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                            byDay = byDay + ",SU,";
                                        } else {
                                            byDay = byDay + "SU,";
                                        }
                                        isweekly_su = true;
                                    }
                                }
                            }
                            break;
                    }

                    //Week Gap1
                    if (addDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        // The Saturday jump works as in the counted scan; with a gap of 3, each
                        // Saturday jumps 15 days ahead.
                        day = ((weekGap - 1) * 7) + 1;
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    } else {
                        day = 1;
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    }
                }

                // The parts follow the order COUNT, INTERVAL, BYDAY, so the token positions
                // RRuleParser uses for counted weekly rules hold here too.
                RRule = RRule + ";COUNT=" + recCount;

                if (weekGap > 1) {
                    RRule = RRule + ";INTERVAL=" + weekGap;
                }

                // If no selected weekday falls inside the range, byDay stays empty and the rule is
                // rejected. For example, a range from a Monday to the Wednesday after it with only
                // Friday selected is rejected.
                if (!byDay.isEmpty()) {
                    RRule = RRule + ";BYDAY=" + byDay;
                } else {
                    isValidRecurrence = false;
                }
            }
            //Monthly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Monthly) {
                RRule = "FREQ=MONTHLY";

                //Check Specific Or Generic
                if (recurrenceProperties.IsMonthlySpecific) {
                    // addDate is again the startDate object itself, so the day shift below also
                    // moves startDate.
                    addDate = startDate;
                    monthGap = recurrenceProperties.MonthlyEveryNMonths;
                    monthDate = recurrenceProperties.MonthlySpecificMonthDay;

                    int currDate = startDate.get(Calendar.DAY_OF_MONTH);
                    // This is the same alignment as the counted rule: the wanted day in this
                    // month, or in the next month if that day is already past.
                    diffDate = monthDate - currDate;

                    addDate.add(Calendar.DATE, diffDate);

                    if (monthDate < currDate) {
                        addDate.add(Calendar.MONTH, 1);
                    }

                    // Counts month steps before the end date. Starting on day 5 of one month with
                    // the end on day 20 three months later and a gap of 1, it counts four dates,
                    // so COUNT=4.
                    while (addDate.before(endDate)) {
                        if (recCount != 0) {
                            Calendar tempAddDate;
                            tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate;
                            tempPrevDate = (Calendar) prevDate.clone();
                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);
                            // This is the same strict test as the counted monthly rule: a gap
                            // equal to the appointment length still passes.
                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                recCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            recCount++;
                        }

                        addDate.add(Calendar.MONTH, monthGap);
                    }

                    // The parts follow the order COUNT, INTERVAL, BYMONTHDAY, matching the counted
                    // layout the parser reads by position.
                    RRule = RRule + ";COUNT=" + recCount;

                    if (monthGap > 1) {
                        RRule = RRule + ";INTERVAL=" + monthGap;
                    }

                    RRule = RRule + ";BYMONTHDAY=" + recurrenceProperties.MonthlySpecificMonthDay;
                } else {
                    addDate = startDate;
                    monthGap = recurrenceProperties.MonthlyEveryNMonths;

                    // Each pass moves addDate forward and, because addDate is startDate here, the
                    // before(startDate) test does not skip anything. recCount counts the passes
                    // made before the end date, with monthGap-month steps between them.
                    while (addDate.before(endDate)) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);

                        Calendar weekStartDate;
                        weekStartDate = (Calendar) monthStart.clone();
                        weekStartDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - 1);

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        int nthweekDay = recurrenceProperties.MonthlyWeekDay;
                        int nthWeek;

                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = recurrenceProperties.MonthlyNthWeek - 1;
                        } else {
                            nthWeek = recurrenceProperties.MonthlyNthWeek;
                        }

                        weekStartDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.MONTH, 1);

                            continue;
                        }

                        if (recCount != 0) {
                            Calendar tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate = (Calendar) prevDate.clone();

                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                recCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            recCount++;
                        }

                        addDate.add(Calendar.MONTH, monthGap);
                    }

                    RRule = RRule + ";COUNT=" + recCount;

                    if (monthGap > 1) {
                        RRule = RRule + ";INTERVAL=" + monthGap;
                    }

                    // The weekday is written as MonthlyWeekDay minus one, followed by BYSETPOS, as
                    // in the counted monthly rule.
                    RRule = RRule + ";BYDAY=" + (recurrenceProperties.MonthlyWeekDay - 1) + ";BYSETPOS=" + recurrenceProperties.MonthlyNthWeek;
                }
            }
            //Yearly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Yearly) {
                yearGap = recurrenceProperties.EveryNYears;

                // The yearly text again starts with an empty FREQ value. Here COUNT comes first,
                // then INTERVAL, then the month and day parts, because the count is known only
                // after the walk.
                RRule = "FREQ=";

                //Check Specific / Generic
                if (!recurrenceProperties.IsSpecific) {
                    // Generic yearly rule: the walk counts yearly steps before the end date, and
                    // the weekday, month and week number are written afterwards.
                    addDate = startDate;

                    while (addDate.before(endDate)) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);

                        Calendar weekStartDate;
                        weekStartDate = (Calendar) monthStart.clone();
                        weekStartDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - 1);

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        int nthweekDay = recurrenceProperties.WeekDay;
                        int nthWeek;

                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = recurrenceProperties.NthWeek - 1;
                        } else {
                            nthWeek = recurrenceProperties.NthWeek;
                        }

                        weekStartDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        // Only this addition and the year steps move addDate, so the count depends
                        // on the start, the end, yearGap and WeekDay.
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.YEAR, 1);
                            continue;
                        }

                        if (recCount != 0) {
                            Calendar tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate = (Calendar) prevDate.clone();

                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                recCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            recCount++;
                        }

                        addDate.add(Calendar.YEAR, yearGap);
                    }

                    RRule = RRule + ";COUNT=" + recCount;

                    if (yearGap > 1) {
                        RRule = RRule + ";INTERVAL=" + yearGap;
                    }

                    // The parts follow the order BYDAY (weekday minus one), BYMONTH and BYSETPOS,
                    // the same layout as the counted yearly rule.
                    RRule = RRule + ";BYDAY=" + (recurrenceProperties.WeekDay - 1) + ";BYMONTH=" + recurrenceProperties.GenericMonth + ";BYSETPOS=" + recurrenceProperties.NthWeek;
                } else {
                    // addDate still refers to startDate from the start of the branch. If the
                    // wanted day exceeds the start month's length, no date is counted and recCount
                    // keeps its starting value.
                    int monthIndex = recurrenceProperties.SpecificMonth;
                    int dayIndex = recurrenceProperties.SpecificMonthDay;
                    Calendar temp = addDate;
                    int bound = temp.getActualMaximum(Calendar.DATE);

                    // The first occurrence is this year's wanted date, or next year's if that date
                    // lies before the start. specificDate comes from Calendar.getInstance(), so
                    // its time of day is the moment of the call rather than the start's.
                    if (bound >= dayIndex) {
                        Calendar specificDate = Calendar.getInstance();
                        specificDate.set(temp.get(Calendar.YEAR), monthIndex, dayIndex);

                        if (specificDate.before(temp)) {
                            addDate = specificDate;
                            addDate.add(Calendar.YEAR, 1);
                        } else {
                            addDate = specificDate;
                        }

                        // Counts yearly steps before the end date. With a gap of 1 and an end
                        // three years and a day after the first occurrence, the dates in years 0,
                        // 1, 2 and 3 all count, giving COUNT=4.
                        while (addDate.before(endDate)) {
                            if (recCount != 0) {
                                Calendar tempAddDate = (Calendar) addDate.clone();
                                Calendar tempPrevDate = (Calendar) prevDate.clone();
                                long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                if (tempTimeSpan < diffTimeSpan) {
                                    isValidRecurrence = false;
                                    break;
                                } else {
                                    prevDate = (Calendar) addDate.clone();
                                    recCount++;
                                }
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                recCount++;
                            }

                            addDate.add(Calendar.YEAR, yearGap);
                        }
                    }

                    RRule = RRule + ";COUNT=" + recCount;

                    if (yearGap > 1) {
                        RRule = RRule + ";INTERVAL=" + yearGap;
                    }

                    // The day part comes before the month, as in the counted yearly layout.
                    RRule = RRule + ";BYMONTHDAY=" + recurrenceProperties.SpecificMonthDay + ";BYMONTH=" + recurrenceProperties.SpecificMonth;
                }
            }
        }
        //Range No End Date
        else if (recurrenceProperties.IsRangeNoEndDate) {
            // Reached only without a positive count and without an end date later than the start,
            // and only when no-end is flagged; otherwise RRule stays empty. addDate is the
            // startDate object again. No COUNT part is written here, and a missing COUNT is how
            // RRuleParser recognises a no-end rule.
            addDate = startDate;

            // Applies the same length checks as the counted daily rule and writes the same text,
            // only without COUNT.
            if (recurrenceProperties.RecurrenceType == RecurrenceType.Daily) {
                RRule = "FREQ=DAILY";

                //Every N Days / Every Week Days
                if (recurrenceProperties.IsDailyEveryNDays == true) {
                    // Without COUNT, the interval value becomes the fourth token, where the
                    // parser's no-count daily path reads it.
                    int dayGap = recurrenceProperties.DailyNDays;

                    if (diffTimeSpan >= dayGap) {
                        isValidRecurrence = false;
                    }

                    if (dayGap > 1) {
                        RRule = RRule + ";INTERVAL=" + dayGap;
                    }
                } else {
                    if (diffTimeSpan >= 1) {
                        isValidRecurrence = false;
                    }

                    // The weekday form writes no INTERVAL; the parser recognises it by the
                    // presence of BYDAY.
                    RRule = RRule + ";BYDAY=MO,TU,WE,TH,FR";
                }
            }
            //Weekly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Weekly) {
                // The text is FREQ=WEEKLY, then INTERVAL if the gap is above 1, then BYDAY= with
                // the codes the scan finds.
                RRule = "FREQ=WEEKLY";

                boolean isweekly_su = false, isweekly_mo = false, isweekly_tu = false, isweekly_we = false;
                boolean isweekly_th = false, isweekly_fr = false, isweekly_sa = false;
                boolean isweeklyday_selected = false;
                // addDate is the startDate object itself, so the scan moves startDate as well;
                // nothing after the scan reads startDate in this branch.
                addDate = startDate;

                weekGap = recurrenceProperties.WeeklyEveryNWeeks;

                if (weekGap > 1) {
                    RRule = RRule + ";INTERVAL=" + weekGap;
                }

                //Check weekday exists
                RRule = RRule + ";BYDAY=";

                // With no day selected, the scan is skipped and BYDAY= stays empty. This guard
                // also keeps the loop from running forever, because with recCount set to
                // Integer.MAX_VALUE nothing else would end it.
                if (recurrenceProperties.IsWeeklyFriday == true || recurrenceProperties.IsWeeklyMonday == true || recurrenceProperties.IsWeeklySaturday == true
                        || recurrenceProperties.IsWeeklySunday == true || recurrenceProperties.IsWeeklyThursday == true || recurrenceProperties.IsWeeklyTuesday == true
                        || recurrenceProperties.IsWeeklyWednesday == true) {
                    isweeklyday_selected = true;
                }

                weekDayCount = 0;
                // With no end there is no count: the scan runs until a selected weekday comes
                // round again.
                recCount = Integer.MAX_VALUE;

                // This runs the same scan as the counted weekly rule. It ends when a selected day
                // comes round again, which raises weekDayCount to Integer.MAX_VALUE, or when a
                // spacing test fails.
                while (weekDayCount < recCount && isValidRecurrence == true && isweeklyday_selected == true) {
                    switch (addDate.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:

                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyMonday) {
                                if (weekDayCount < recCount) {
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_mo == true) {
                                        // Setting the counter to recCount, Integer.MAX_VALUE here,
                                        // is what ends the otherwise unbounded scan.
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",MO,";
                                    } else {
                                        byDay = byDay + "MO,";
                                    }

                                    isweekly_mo = true;
                                }
                            }
                            break;

                        case Calendar.TUESDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyTuesday) {
                                if (weekDayCount < recCount) {
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_tu == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",TU,";
                                    } else {
                                        byDay = byDay + "TU,";
                                    }

                                    isweekly_tu = true;
                                }
                            }
                            break;

                        case Calendar.WEDNESDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyWednesday) {
                                if (weekDayCount < recCount) {
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_we == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",WE,";
                                    } else {
                                        byDay = byDay + "WE,";
                                    }

                                    isweekly_we = true;
                                }
                            }
                            break;

                        case Calendar.THURSDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyThursday) {
                                if (weekDayCount < recCount) {
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_th == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }
                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",TH,";
                                    } else {
                                        byDay = byDay + "TH,";
                                    }

                                    isweekly_th = true;
                                }
                            }
                            break;

                        case Calendar.FRIDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklyFriday) {
                                if (weekDayCount < recCount) {
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_fr == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }
                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",FR,";
                                    } else {
                                        byDay = byDay + "FR,";
                                    }

                                    isweekly_fr = true;
                                }
                            }
                            break;

                        case Calendar.SATURDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklySaturday) {
                                if (weekDayCount < recCount) {
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_sa == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }
                                    // SA goes in without a comma here as well; the next code gets
                                    // its leading comma from the ends-with-A test.
                                    byDay = byDay + "SA";
                                    isweekly_sa = true;
                                }
                            }
                            break;

                        case Calendar.SUNDAY:
                            //Check whether the day is selected
                            if (recurrenceProperties.IsWeeklySunday) {
                                if (weekDayCount < recCount) {
                                    if (weekDayCount != 0) {
                                        Calendar tempAddDate = (Calendar) addDate.clone();
                                        Calendar tempPrevDate = (Calendar) prevDate.clone();

                                        long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                        //If the occurrences overlap, the recurrence is invalid
                                        if (tempTimeSpan <= diffTimeSpan) {
                                            isValidRecurrence = false;
                                            break;
                                        } else {
                                            prevDate = (Calendar) addDate.clone();
                                        }
                                    } else {
                                        prevDate = (Calendar) addDate.clone();
                                        weekDayCount++;
                                    }

                                    //Check the day appended or not
                                    if (isweekly_su == true) {
                                        weekDayCount = recCount;
                                        break;
                                    }

                                    if (byDay.length() > 0 && byDay.substring(byDay.length() - 1).compareTo("A") == 0) {
                                        byDay = byDay + ",SU,";
                                    } else {
                                        byDay = byDay + "SU,";
                                    }

                                    isweekly_su = true;
                                }
                            }
                            break;
                    }

                    //Week Gap1
                    if (addDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        // This is the same Saturday jump, so the days reached after it, and their
                        // gaps, match the counted scan for the same gap.
                        day = ((weekGap - 1) * 7) + 1;
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    } else {
                        day = 1;
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    }
                }

                // byDay is appended as collected, trailing comma included when the last code is
                // not SA.
                RRule = RRule + byDay;
            }
            //Monthly
            else if (recurrenceProperties.RecurrenceType == RecurrenceType.Monthly) {
                // A positive count would have taken the first branch, so recCount is not above
                // zero here. The for and while loops below therefore make no passes, and only the
                // text is built.
                RRule = "FREQ=MONTHLY";

                weekCount = 0;
                monthGap = recurrenceProperties.MonthlyEveryNMonths;

                if (monthGap > 1) {
                    RRule = RRule + ";INTERVAL=" + monthGap;
                }

                //Check Specific Or Generic
                if (recurrenceProperties.IsMonthlySpecific) {
                    // The no-end monthly text is FREQ=MONTHLY, then INTERVAL if needed, then
                    // BYMONTHDAY=d. RRuleParser's no-count path reads the day as the fourth token,
                    // its position when no INTERVAL part comes before it.
                    RRule = RRule + ";BYMONTHDAY=" + recurrenceProperties.MonthlySpecificMonthDay;

                    monthDate = recurrenceProperties.MonthlySpecificMonthDay;
                    int currDate = startDate.get(Calendar.DAY_OF_MONTH);
                    diffDate = monthDate - currDate;

                    // This alignment still moves addDate, which is startDate itself, though no
                    // later step in this branch uses the result.
                    addDate.add(Calendar.DATE, diffDate);

                    if (monthDate < currDate) {
                        addDate.add(Calendar.MONTH, 1);
                    }

                    for (int i = 0; i < recCount; i++) {
                        if (weekCount != 0) {
                            Calendar tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate = (Calendar) prevDate.clone();

                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;

                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            weekCount++;
                        }

                        addDate.add(Calendar.MONTH, monthGap);
                    }
                } else {
                    // The weekday is written as MonthlyWeekDay minus one, followed by BYSETPOS,
                    // with no COUNT before them.
                    RRule = RRule + ";BYDAY=" + (recurrenceProperties.MonthlyWeekDay - 1) + ";BYSETPOS=" + recurrenceProperties.MonthlyNthWeek;

                    while (weekCount < recCount) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);

                        Calendar weekStartDate;
                        weekStartDate = (Calendar) monthStart.clone();
                        weekStartDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - 1);

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        int nthweekDay = recurrenceProperties.MonthlyWeekDay;
                        int nthWeek;

                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = recurrenceProperties.MonthlyNthWeek - 1;
                        } else {
                            nthWeek = recurrenceProperties.MonthlyNthWeek;
                        }

                        weekStartDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.MONTH, 1);

                            continue;
                        }

                        if (weekCount != 0) {
                            Calendar tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate = (Calendar) prevDate.clone();

                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            weekCount++;
                        }

                        addDate.add(Calendar.MONTH, monthGap);
                    }
                }
            } else if (recurrenceProperties.RecurrenceType == RecurrenceType.Yearly) {
                yearGap = recurrenceProperties.EveryNYears;

                // The yearly no-end text is the empty FREQ, then INTERVAL if the gap is above 1,
                // then the day parts, with no COUNT; the parser's no-count yearly path reads these
                // parts by position.
                RRule = "FREQ=";

                if (yearGap > 1) {
                    RRule = RRule + ";INTERVAL=" + yearGap;
                }

                //Check Specific / Generic
                if (recurrenceProperties.IsSpecific) {
                    // BYMONTHDAY comes before BYMONTH, as in the other yearly rules.
                    RRule = RRule + ";BYMONTHDAY=" + recurrenceProperties.SpecificMonthDay + ";BYMONTH=" + recurrenceProperties.SpecificMonth;

                    int monthIndex = recurrenceProperties.SpecificMonth;
                    int dayIndex = recurrenceProperties.SpecificMonthDay;
                    Calendar temp = addDate;
                    int bound = temp.getActualMaximum(Calendar.DATE);

                    if (bound >= dayIndex) {
                        Calendar specificDate = Calendar.getInstance();
                        specificDate.set(temp.get(Calendar.YEAR), monthIndex, dayIndex);

                        if (specificDate.before(temp)) {
                            addDate = specificDate;
                            addDate.add(Calendar.YEAR, 1);
                        } else {
                            addDate = specificDate;
                        }

                        // recCount is not above zero in this branch, so this loop makes no passes
                        // and the checks before it decide nothing about the result.
                        for (int i = 0; i < recCount; i++) {
                            if (weekCount != 0) {
                                Calendar tempAddDate = (Calendar) addDate.clone();
                                Calendar tempPrevDate = (Calendar) prevDate.clone();

                                long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                                if (tempTimeSpan < diffTimeSpan) {
                                    isValidRecurrence = false;
                                    break;
                                } else {
                                    prevDate = (Calendar) addDate.clone();
                                    weekCount++;
                                }
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }

                            addDate.add(Calendar.YEAR, yearGap);
                        }
                    }
                }
                //Generic
                else {
                    // The weekday is written as WeekDay minus one, then BYMONTH, then BYSETPOS;
                    // the parser reads them at one, three and five tokens after BYDAY.
                    RRule = RRule + ";BYDAY=" + (recurrenceProperties.WeekDay - 1) + ";BYMONTH=" + recurrenceProperties.GenericMonth + ";BYSETPOS=" + recurrenceProperties.NthWeek;

                    while (weekCount < recCount) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);

                        Calendar weekStartDate;
                        weekStartDate = (Calendar) monthStart.clone();
                        weekStartDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - 1);

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        int nthweekDay = recurrenceProperties.WeekDay;
                        int nthWeek;

                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = recurrenceProperties.NthWeek - 1;
                        } else {
                            nthWeek = recurrenceProperties.NthWeek;
                        }

                        weekStartDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.YEAR, 1);

                            continue;
                        }

                        if (weekCount != 0) {
                            Calendar tempAddDate = (Calendar) addDate.clone();
                            Calendar tempPrevDate = (Calendar) prevDate.clone();

                            long tempTimeSpan = getTimespanInMilliseconds(tempAddDate, tempPrevDate);

                            if (tempTimeSpan < diffTimeSpan) {
                                isValidRecurrence = false;
                                break;
                            } else {
                                prevDate = (Calendar) addDate.clone();
                                weekCount++;
                            }
                        } else {
                            prevDate = (Calendar) addDate.clone();
                            weekCount++;
                        }

                        addDate.add(Calendar.YEAR, yearGap);
                    }
                }
            }
        }

        // Any failed check empties the whole rule, so callers receive either a complete rule or an
        // empty string. An empty string also comes back when no branch applies, for example when
        // the end date is not after the start and no-end is not flagged.
        if (!isValidRecurrence) {
            RRule = "";
        }

        return RRule;
    }

    //Returns the absolute difference between the two dates in whole days
    static long getTimespanInMilliseconds(Calendar startDate, Calendar endDate) {
        // Because of the absolute value, the argument order does not matter, and toDays drops any
        // remainder, so 47 hours give 1 and 23 hours give 0.
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();

        return (TimeUnit.MILLISECONDS.toDays(Math.abs(end - start)));
    }

    /*
    * Recurrence Parser to parse recurrence rule and minimal properties available in the library.
    */
    public static RecurrenceProperties RRuleParser(String RRule, Calendar RecStartDate) {

        // Starts from a new properties object and fills only the fields the text determines;
        // fields that belong to other recurrence kinds keep whatever the new object starts with.
        RecurrenceProperties recurrenceProperties = new RecurrenceProperties();

        Calendar addDate;

        Calendar startDate = (Calendar) RecStartDate.clone();
        // The caller's start Calendar itself is stored here, not a copy; startDate above is a
        // clone and serves only the weekly scan.
        recurrenceProperties.RangeStartDate = RecStartDate;

        Character[] characters = {'=', ';', ','};

        Character[] weeklycharacters = {';'};

        // Replacing '=', ';' and ',' with spaces and splitting on single spaces yields fixed
        // positions: FREQ=MONTHLY;COUNT=5;BYMONTHDAY=15 becomes FREQ, MONTHLY, COUNT, 5,
        // BYMONTHDAY, 15. The yearly FREQ= leaves an empty second token, and a trailing comma adds
        // nothing, because split drops trailing empty strings.
        String ruleText = RRule.replace(characters[0].toString(), " ");
        ruleText = ruleText.replace(characters[1].toString(), " ");
        ruleText = ruleText.replace(characters[2].toString(), " ");

        String[] RRule_Array = ruleText.split(" ");

        String weekly_RRule = RRule;

        // This second split breaks only on ';', so a weekly day list stays whole in one token,
        // such as BYDAY=MO,WE,; the weekly parse searches that token for day codes.
        weekly_RRule = weekly_RRule.replace(";", " ");

        String[] weekly_RRule_Array = weekly_RRule.split(" ");

        int weekGap = 0, recCount = 0;
        int monthGap = 0;
        int yearGap = 0;

        // An empty rule, which the generator returns for a rejected recurrence, skips all parsing,
        // and the result then carries only the start date. The length test alone would not catch
        // it, because splitting an empty string yields one empty token.
        if (RRule_Array.length != 0 && !RRule.isEmpty()) {
            addDate = (Calendar) startDate.clone();

            // A missing COUNT part marks a no-end rule, which matches the generator's no-end
            // branch.
            if (!RRule.contains("COUNT")) {
                recurrenceProperties.IsRangeNoEndDate = true;
                recurrenceProperties.IsRangeRecurrenceCount = false;
                recurrenceProperties.IsRangeEndDate = false;
            } else {
                // The count is taken from the fourth token, which relies on COUNT coming right
                // after FREQ as the generator writes it; a non-numeric token there makes
                // Integer.parseInt throw NumberFormatException.
                recCount = Integer.parseInt(RRule_Array[3]);
                recurrenceProperties.IsRangeRecurrenceCount = true;
                recurrenceProperties.IsRangeNoEndDate = false;
                recurrenceProperties.IsRangeEndDate = false;
                recurrenceProperties.RangeRecurrenceCount = recCount;
            }

            recurrenceProperties.RangeStartDate = RecStartDate;

            if (RRule_Array[1].equals("DAILY")) {
                recurrenceProperties.RecurrenceType = RecurrenceType.Daily;

                // Without COUNT, the daily text is FREQ, DAILY, then either INTERVAL with its
                // value as the fourth token, or the BYDAY weekday form. Without either, the gap is
                // one day.
                if (!RRule.contains("COUNT")) {
                    if (RRule.contains("INTERVAL")) {
                        recurrenceProperties.DailyNDays = Integer.parseInt(RRule_Array[3]);
                    } else if (RRule.contains("BYDAY")) {
                        recurrenceProperties.IsDailyEveryNDays = false;
                    } else {
                        recurrenceProperties.DailyNDays = 1;
                    }
                } else {
                    // With COUNT, exactly four tokens mean a plain daily rule with a one-day gap.
                    // INTERVAL as the fifth token puts the gap in the sixth, and BYDAY in that
                    // position marks the weekday form.
                    if ((RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) || RRule_Array.length == 4) {
                        recurrenceProperties.DailyNDays = RRule_Array.length == 4 ? 1 : Integer.parseInt(RRule_Array[5]);
                        recurrenceProperties.IsDailyEveryNDays = true;
                    } else if (RRule_Array.length > 4 && RRule_Array[4].equals("BYDAY")) {
                        recurrenceProperties.IsDailyEveryNDays = false;
                    }
                }
            } else if (RRule_Array[1].equals("WEEKLY")) {
                recurrenceProperties.RecurrenceType = RecurrenceType.Weekly;

                // The week gap comes from the sixth token when the fifth is INTERVAL, else it is
                // 1.
                weekGap = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? Integer.parseInt(RRule_Array[5]) : 1;
                recurrenceProperties.WeeklyEveryNWeeks = weekGap;

                // dd indexes the ';'-split array. FREQ=WEEKLY;COUNT=n;BYDAY=... puts the day list
                // at index 2, an INTERVAL part moves it to 3, and the no-end form
                // FREQ=WEEKLY;BYDAY=... has it at 1.
                int dd = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? 3 : 2;

                // With no count, the scan takes seven steps; for a gap of 1, these visit each
                // weekday exactly once.
                if (recurrenceProperties.IsRangeNoEndDate) {
                    recCount = 7;
                    dd = 1;
                }

                recurrenceProperties.IsWeeklySunday = false;

                // Walks recCount steps from the start, including the Saturday jump, and sets the
                // flag for each visited weekday whose code appears in the day-list token. Only
                // weekdays the walk actually visits can be set.
                for (int j = 0; j < recCount; j++) {
                    switch (addDate.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:

                            if (weekly_RRule_Array[dd].contains("MO")) {
                                recurrenceProperties.IsWeeklyMonday = true;
                            }

                            break;

                        case Calendar.TUESDAY:
                            if (weekly_RRule_Array[dd].contains("TU")) {
                                recurrenceProperties.IsWeeklyTuesday = true;
                            }

                            break;

                        case Calendar.WEDNESDAY:
                            if (weekly_RRule_Array[dd].contains("WE")) {
                                recurrenceProperties.IsWeeklyWednesday = true;
                            }

                            break;

                        case Calendar.THURSDAY:
                            if (weekly_RRule_Array[dd].contains("TH")) {
                                recurrenceProperties.IsWeeklyThursday = true;
                            }

                            break;

                        case Calendar.FRIDAY:
                            if (weekly_RRule_Array[dd].contains("FR")) {
                                recurrenceProperties.IsWeeklyFriday = true;
                            }

                            break;

                        case Calendar.SATURDAY:
                            if (weekly_RRule_Array[dd].contains("SA")) {
                                recurrenceProperties.IsWeeklySaturday = true;
                            }

                            break;

                        case Calendar.SUNDAY:
                            if (weekly_RRule_Array[dd].contains("SU")) {
                                recurrenceProperties.IsWeeklySunday = true;
                            }

                            break;
                    }

                    //Week Gap
                    if (addDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        // This is the same jump as in the generator's weekly scans, so the parser
                        // visits the same sequence of days for the same gap.
                        addDate.add(Calendar.DAY_OF_MONTH, 1 + (weekGap - 1) * 7);
                    } else {
                        addDate.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
            } else if (RRule_Array[1].equals("MONTHLY")) {
                recurrenceProperties.RecurrenceType = RecurrenceType.Monthly;

                // Without COUNT, the monthly text is FREQ, MONTHLY, then either BYMONTHDAY with
                // the day as the fourth token, or BYDAY with the weekday code as the fourth token
                // and BYSETPOS's value as the sixth.
                if (!RRule.contains("COUNT")) {
                    if (RRule.contains("BYMONTHDAY")) {
                        recurrenceProperties.IsMonthlySpecific = true;
                        recurrenceProperties.MonthlySpecificMonthDay = Integer.parseInt(RRule_Array[3]);
                    } else if (RRule.contains("BYDAY")) {
                        recurrenceProperties.IsMonthlySpecific = false;
                        recurrenceProperties.MonthlyNthWeek = Integer.parseInt(RRule_Array[5]);
                        recurrenceProperties.MonthlyWeekDay = GetWeekDay(RRule_Array[3]);
                    }
                } else {
                    // The month gap comes from the sixth token when the fifth is INTERVAL, else it
                    // is 1.
                    monthGap = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? Integer.parseInt(RRule_Array[5]) : 1;
                    recurrenceProperties.MonthlyEveryNMonths = monthGap;

                    // With COUNT, the day part starts at the fifth token, or at the seventh after
                    // an INTERVAL pair.
                    int dd = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? 6 : 4;

                    // A four-token rule such as FREQ=MONTHLY;COUNT=3 has no day part; index 2 then
                    // holds COUNT, which matches neither test below, so only the gap is set.
                    if (RRule_Array.length == 4) {
                        dd = 2;
                    }

                    if (RRule_Array[dd].equals("BYMONTHDAY")) {
                        recurrenceProperties.IsMonthlySpecific = true;
                        recurrenceProperties.MonthlySpecificMonthDay = Integer.parseInt(RRule_Array[dd + 1]);
                    } else if (RRule_Array[dd].equals("BYDAY")) {
                        recurrenceProperties.IsMonthlySpecific = false;
                        // In the BYDAY form, the weekday code comes right after BYDAY and
                        // BYSETPOS's value three tokens after it.
                        recurrenceProperties.MonthlyNthWeek = Integer.parseInt(RRule_Array[dd + 3]);
                        recurrenceProperties.MonthlyWeekDay = GetWeekDay(RRule_Array[dd + 1]);
                    }
                }
            } else if (RRule_Array[1].isEmpty()) {
                // The empty second token left by FREQ= marks a yearly rule.
                recurrenceProperties.RecurrenceType = RecurrenceType.Yearly;

                if (!RRule.contains("COUNT")) {

                    // Without COUNT, the specific form splits into FREQ, an empty token,
                    // BYMONTHDAY, day, BYMONTH, month, so the day is at index 3 and the month at
                    // 5. The BYDAY form adds BYSETPOS, putting the weekday at 3, the month at 5
                    // and the week number at 7.
                    if (RRule.contains("BYMONTHDAY")) {
                        recurrenceProperties.IsSpecific = true;
                        recurrenceProperties.SpecificMonth = Integer.parseInt(RRule_Array[5]);
                        recurrenceProperties.SpecificMonthDay = Integer.parseInt(RRule_Array[3]);

                    } else if (RRule.contains("BYDAY")) {
                        recurrenceProperties.IsSpecific = false;
                        recurrenceProperties.GenericMonth = Integer.parseInt(RRule_Array[5]);
                        recurrenceProperties.NthWeek = Integer.parseInt(RRule_Array[7]);
                        recurrenceProperties.WeekDay = GetWeekDay(RRule_Array[3]);
                    }
                } else {
                    // The year gap comes from the sixth token when the fifth is INTERVAL, else it
                    // is 1.
                    yearGap = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? Integer.parseInt(RRule_Array[5]) : 1;
                    recurrenceProperties.EveryNYears = yearGap;

                    //Check Specific / Generic
                    int dd = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? 6 : 4;

                    // With COUNT, the layout shifts by two, or by four with INTERVAL: the month
                    // day is at dd+1 and the month at dd+3, or the weekday is at dd+1, the month
                    // at dd+3 and the week number at dd+5, matching the generator's part order.
                    if (RRule_Array[dd].equals("BYMONTHDAY")) {
                        recurrenceProperties.IsSpecific = true;
                        recurrenceProperties.SpecificMonth = Integer.parseInt(RRule_Array[dd + 3]);
                        recurrenceProperties.SpecificMonthDay = Integer.parseInt(RRule_Array[dd + 1]);
                    } else if (RRule_Array[dd].equals("BYDAY")) {
                        recurrenceProperties.IsSpecific = false;
                        recurrenceProperties.GenericMonth = Integer.parseInt(RRule_Array[dd + 3]);
                        recurrenceProperties.NthWeek = Integer.parseInt(RRule_Array[dd + 5]);
                        recurrenceProperties.WeekDay = GetWeekDay(RRule_Array[dd + 1]);
                    }
                }
            }
        }

        return recurrenceProperties;
    }

    /**
     * Maps the two-letter codes SU to SA onto Calendar's day constants, from SUNDAY (1) to
     * SATURDAY (7). The comparison is exact, so lower-case or padded text does not match.
     */
    private static int GetWeekDay(String weekDay) {
        int value;

        if (weekDay.equals("SU")) {
            value = Calendar.SUNDAY;
        } else if (weekDay.equals("MO")) {
            value = Calendar.MONDAY;
        } else if (weekDay.equals("TU")) {
            value = Calendar.TUESDAY;
        } else if (weekDay.equals("WE")) {
            value = Calendar.WEDNESDAY;
        } else if (weekDay.equals("TH")) {
            value = Calendar.THURSDAY;
        } else if (weekDay.equals("FR")) {
            value = Calendar.FRIDAY;
        } else if (weekDay.equals("SA")) {
            value = Calendar.SATURDAY;
        } else {
            // Any text other than the seven codes gives 8.
            value = 8;
        }

        return value;
    }

    /*
     * RecurrenceBuilder with multiple collections can be obtained through this.
     */
    public static ArrayList<Calendar> GetRecurrenceCalendarCollection(String RRule, Calendar RecStartDate) {
        // Expands a counted rule into a list of dates. Every element is its own clone, so list
        // entries do not change as addDate moves on.
        ArrayList<Calendar> RecDateCollection = new ArrayList<Calendar>();
        Calendar startDate = (Calendar) RecStartDate.clone();
        Calendar tempDate;

        // The rule is split the same two ways as in RRuleParser: one array of all tokens, and one
        // split only on ';' that keeps the weekly day list whole.
        Character[] characters = {'=', ';', ','};
        Character[] weeklycharacters = {';'};

        String ruleText = RRule.replace(characters[0].toString(), " ");
        ruleText = ruleText.replace(characters[1].toString(), " ");
        ruleText = ruleText.replace(characters[2].toString(), " ");

        String[] RRule_Array = ruleText.split(" ");

        String weekly_RRule = RRule;

        weekly_RRule = weekly_RRule.replace(";", " ");

        String[] weekly_RRule_Array = weekly_RRule.split(" ");

        int weekGap = 0, weekCount = 0, recCount = 0, day;
        int monthDate = 0;
        int yearGap = 0, monthGap, nthWeek, genericMonth;

        if (RRule_Array.length != 0 && !RRule.isEmpty()) {
            Calendar addDate;
            addDate = (Calendar) startDate.clone();
            // The count is read from the fourth token, so this method expects COUNT right after
            // FREQ. A non-numeric fourth token makes Integer.parseInt throw NumberFormatException,
            // and fewer than four tokens cause an ArrayIndexOutOfBoundsException.
            recCount = Integer.parseInt(RRule_Array[3]);

            // Any frequency other than DAILY, WEEKLY, MONTHLY or the empty yearly value matches no
            // branch and leaves the list empty.
            if (RRule_Array[1].equals("DAILY")) {

                // Four tokens mean FREQ=DAILY;COUNT=n with a one-day gap; otherwise INTERVAL's
                // value sets the gap. recCount dates are produced that many days apart, starting
                // with the start date itself.
                if ((RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) || RRule_Array.length == 4) {
                    int dayGap = RRule_Array.length == 4 ? 1 : Integer.parseInt(RRule_Array[5]);
                    for (int i = 0; i < recCount; i++) {
                        tempDate = (Calendar) addDate.clone();
                        RecDateCollection.add(tempDate);

                        addDate.add(Calendar.DATE, dayGap);
                    }
                } else if (RRule_Array.length > 4 && RRule_Array[4].equals("BYDAY")) {
                    // The weekday form steps one day at a time and keeps only Monday to Friday
                    // until recCount dates are collected. A count of 3 starting on a Friday yields
                    // Friday, Monday and Tuesday.
                    while (RecDateCollection.size() < recCount) {
                        if (addDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && addDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                            tempDate = (Calendar) addDate.clone();
                            RecDateCollection.add(tempDate);
                        }
                        addDate.add(Calendar.DATE, 1);
                    }
                }
            } else if (RRule_Array[1].equals("WEEKLY")) {
                weekGap = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? Integer.parseInt(RRule_Array[5]) : 1;
                // weekCount is reused here as an index into the ';'-split array: 2 for the
                // day-list token, or 3 when an INTERVAL part comes first.
                weekCount = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? 3 : 2;
                // BYDAY= is six characters long, so a longer token carries at least one code. With
                // none, the loop is skipped and the list stays empty, which also keeps the loop
                // from running without end.
                boolean isweeklyday_selected = weekly_RRule_Array[weekCount].toString().length() > 6 ? true : false;

                // Adds each visited day whose code is in the list until recCount dates exist; the
                // start date counts too if its day is listed.
                while (RecDateCollection.size() < recCount && isweeklyday_selected) {
                    switch (addDate.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:
                            if (weekly_RRule_Array[weekCount].contains("MO") && RecDateCollection.size() < recCount) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                            }
                            break;

                        case Calendar.TUESDAY:
                            if (weekly_RRule_Array[weekCount].contains("TU") && RecDateCollection.size() < recCount) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                            }
                            break;

                        case Calendar.WEDNESDAY:
                            if (weekly_RRule_Array[weekCount].contains("WE") && RecDateCollection.size() < recCount) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                            }
                            break;

                        case Calendar.THURSDAY:
                            if (weekly_RRule_Array[weekCount].contains("TH") && RecDateCollection.size() < recCount) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                            }
                            break;

                        case Calendar.FRIDAY:
                            if (weekly_RRule_Array[weekCount].contains("FR") && RecDateCollection.size() < recCount) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                            }
                            break;

                        case Calendar.SATURDAY:
                            if (weekly_RRule_Array[weekCount].contains("SA") && RecDateCollection.size() < recCount) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                            }
                            break;

                        case Calendar.SUNDAY:
                            if (weekly_RRule_Array[weekCount].contains("SU") && RecDateCollection.size() < recCount) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                            }
                            break;
                    }

                    // This is the same Saturday jump as the generator and parser use, so the
                    // visited days agree for the same gap.
                    if (addDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        day = (((weekGap - 1) * 7) + 1);
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    } else {
                        day = 1;
                        addDate.add(Calendar.DAY_OF_MONTH, day);
                    }
                }

            } else if (RRule_Array[1].equals("MONTHLY")) {
                monthGap = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? Integer.parseInt(RRule_Array[5]) : 1;
                // weekCount is reused as a token index: 4 for the day part, or 6 after an INTERVAL
                // pair.
                weekCount = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? 6 : 4;

                if (RRule_Array[weekCount].equals("BYMONTHDAY")) {
                    monthDate = Integer.parseInt(RRule_Array[weekCount + 1]);

                    // Days up to 29 are aligned as in the generator and clamped in February. A day
                    // of 30 or more skips the alignment and steps whole months from the start date
                    // itself, so those dates follow the start's day of month.
                    if (monthDate < 30) {
                        int currDate = startDate.get(Calendar.DAY_OF_MONTH);
                        Calendar temp = (Calendar) addDate.clone();
                        // The shift is worked out on a clone, so addDate is replaced only once the
                        // target month is chosen. Starting on the 20th with day 5 gives the 5th of
                        // the next month.
                        temp.add(Calendar.DATE, monthDate - currDate);

                        if (monthDate < currDate) {
                            addDate = (Calendar) temp.clone();
                            addDate.add(Calendar.MONTH, 1);
                        } else {
                            addDate = (Calendar) temp.clone();
                        }

                        for (int i = 0; i < recCount; i++) {
                            // February, too short for the day, takes its last day; the next month
                            // goes back to the day itself.
                            if (addDate.get(Calendar.MONTH) == Calendar.FEBRUARY && monthDate > 28) {
                                addDate.set(Calendar.DAY_OF_MONTH, addDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                                addDate.add(Calendar.MONTH, monthGap);
                                addDate.set(Calendar.DAY_OF_MONTH, monthDate);
                            } else {
                                // Other months take the date as it stands. Stepping a 29th out of
                                // January lands on February's last day, because Calendar.add
                                // clamps the day, and the February case above then handles that
                                // pass.
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                                addDate.add(Calendar.MONTH, monthGap);
                            }
                        }
                    } else {
                        // Produces recCount dates, monthGap months apart, starting from the start
                        // date. When Calendar.add clamps a day, for example from the 31st into a
                        // 30-day month, later dates keep the clamped day.
                        for (int i = 0; i < recCount; i++) {
                            tempDate = (Calendar) addDate.clone();
                            RecDateCollection.add(tempDate);

                            addDate.add(Calendar.MONTH, monthGap);
                        }
                    }
                } else if (RRule_Array[weekCount].equals("BYDAY")) {
                    // Each pass finds the wanted weekday in the wanted week of addDate's month;
                    // passes that land before the start add no date.
                    while (RecDateCollection.size() < recCount) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);

                        Calendar weekStartDate;
                        weekStartDate = (Calendar) monthStart.clone();
                        // Going back DAY_OF_WEEK days from the 1st reaches the Saturday before it;
                        // a month starting on a Wednesday (4) goes back four days.
                        weekStartDate.add(Calendar.DAY_OF_MONTH, -monthStart.get(Calendar.DAY_OF_WEEK));

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        // The rule stores one less than the Calendar constant, so one is added
                        // back here; a written 1 becomes 2, Monday.
                        int nthweekDay = Integer.parseInt(RRule_Array[weekCount + 1]) + 1;

                        // When the month's first day falls on or before the wanted weekday, the
                        // first week already contains one, so one week fewer is added. In a month
                        // starting on a Wednesday, the second Friday (6 >= 4) gets one week and
                        // lands on the 10th, and the second Monday (2 < 4) gets two weeks and
                        // lands on the 13th.
                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = Integer.parseInt(RRule_Array[weekCount + 3]) - 1;
                        } else {
                            nthWeek = Integer.parseInt(RRule_Array[weekCount + 3]);
                        }

                        // The candidate is rebuilt from that Saturday rather than from the
                        // previous addDate, so only addDate's month carries over between passes.
                        addDate = (Calendar) weekStartDate.clone();
                        addDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        // A candidate before the start is dropped, and the next pass tries the
                        // following month.
                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.MONTH, 1);
                            continue;
                        }

                        tempDate = (Calendar) addDate.clone();
                        RecDateCollection.add(tempDate);
                        // Because only addDate's month matters to the next pass, stepping monthGap
                        // months moves the search straight to the next wanted month.
                        addDate.add(Calendar.MONTH, monthGap);
                    }
                }
            } else if (RRule_Array[1].isEmpty()) {
                yearGap = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? Integer.parseInt(RRule_Array[5]) : 1;
                // weekCount is again a token index: 4 for the day part, or 6 after an INTERVAL
                // pair.
                weekCount = (RRule_Array.length > 4 && RRule_Array[4].equals("INTERVAL")) ? 6 : 4;

                if (RRule_Array[weekCount].equals("BYMONTHDAY")) {
                    // After BYMONTHDAY come the day, BYMONTH and the month, so the month is three
                    // tokens on and the day one token on.
                    genericMonth = Integer.parseInt(RRule_Array[weekCount + 3]);

                    int monthIndex = genericMonth;
                    int dayIndex = Integer.parseInt(RRule_Array[weekCount + 1]);

                    // Month values outside 0 to 11, the Calendar months, give an empty list.
                    if ((monthIndex >= 0 && monthIndex < 12)) {
                        // bound is the length of the start date's month, so a wanted day beyond it
                        // gives an empty list; day 31 with a start in a 30-day month yields
                        // nothing.
                        int bound = addDate.getActualMaximum(Calendar.DATE);

                        if (bound >= dayIndex) {
                            // The candidate keeps the start's year and time of day with the wanted
                            // month and day; if it falls before the start, the series begins a
                            // year later.
                            Calendar specificDate = (Calendar) addDate.clone();
                            specificDate.set(Calendar.MONTH, monthIndex);
                            specificDate.set(Calendar.DAY_OF_MONTH, dayIndex);

                            if (specificDate.before(addDate)) {
                                addDate = (Calendar) specificDate.clone();
                                addDate.add(Calendar.YEAR, 1);
                            } else {
                                addDate = (Calendar) specificDate.clone();
                            }

                            // Produces recCount dates, yearGap years apart. A series on the 29th
                            // of February drops to the 28th in a non-leap year and stays there,
                            // since Calendar.add clamps the day and nothing sets it back.
                            for (int i = 0; i < recCount; i++) {
                                tempDate = (Calendar) addDate.clone();
                                RecDateCollection.add(tempDate);
                                addDate.add(Calendar.YEAR, yearGap);
                            }
                        }
                    }
                } else if (RRule_Array[weekCount].equals("BYDAY")) {
                    // After BYDAY come the weekday, BYMONTH, the month, BYSETPOS and the week
                    // number, so the month is three tokens on and the week number five.
                    genericMonth = Integer.parseInt(RRule_Array[weekCount + 3]);
                    while (RecDateCollection.size() < recCount) {
                        Calendar monthStart = (Calendar) addDate.clone();
                        // monthStart takes the wanted month in addDate's year, so every pass
                        // recomputes the candidate within whatever year addDate has reached.
                        monthStart.set(addDate.get(Calendar.YEAR), genericMonth, 1);

                        Calendar weekStartDate = (Calendar) monthStart.clone();
                        // As in the monthly case, going back DAY_OF_WEEK days from the 1st reaches
                        // the Saturday before the month.
                        weekStartDate.add(Calendar.DAY_OF_MONTH, -monthStart.get(Calendar.DAY_OF_WEEK));

                        int monthStartWeekday = monthStart.get(Calendar.DAY_OF_WEEK);
                        // One is added back to the written weekday, so 0 becomes 1, Sunday, and 6
                        // becomes 7, Saturday.
                        int nthweekDay = Integer.parseInt(RRule_Array[weekCount + 1]) + 1;

                        // With fewer weeks added when the month starts on or before the wanted
                        // weekday, a week number of 1 lands on the first such day of the month in
                        // both cases.
                        if (monthStartWeekday <= nthweekDay) {
                            nthWeek = Integer.parseInt(RRule_Array[weekCount + 5]) - 1;
                        } else {
                            nthWeek = Integer.parseInt(RRule_Array[weekCount + 5]);
                        }

                        // The date starts from the Saturday before the first week of the month.
                        // It then moves nthWeek whole weeks and nthweekDay more days, where 1
                        // lands on Sunday and 7 on Saturday.
                        addDate = (Calendar) weekStartDate.clone();
                        addDate.add(Calendar.DAY_OF_MONTH, nthWeek * 7);
                        addDate.add(Calendar.DAY_OF_MONTH, nthweekDay);

                        // A candidate before the start moves the search to the next year; the next
                        // pass rebuilds the candidate there, since only addDate's year is reused.
                        if (addDate.before(startDate)) {
                            addDate.add(Calendar.YEAR, 1);
                            continue;
                        }

                        tempDate = (Calendar) addDate.clone();
                        RecDateCollection.add(tempDate);
                        // Stepping yearGap years changes the year the next pass uses; the month
                        // and weekday are recomputed from the rule.
                        addDate.add(Calendar.YEAR, yearGap);
                    }
                }
            }
        }

        // The list is empty for an empty rule, for an unrecognised frequency, and for a weekly
        // rule with no day codes.
        return RecDateCollection;
    }
}
