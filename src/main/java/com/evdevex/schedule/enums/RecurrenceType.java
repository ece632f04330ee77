package com.evdevex.schedule.enums;

/**
 * How often a recurring appointment repeats.
 */
public enum RecurrenceType {
    Daily, Weekly, Monthly, Yearly
}
