package com.evdevex.schedule;

/**
 * A separate class from WeekLabelSettings with the same defaults, so changing the work week labels
 * leaves the week labels untouched.
 */
public class WorkWeekLabelSettings {
    /**
     * Setters store each pattern as given, and null or malformed patterns are not rejected here.
     */
    String timeFormatting = "hh a";
    String dateFormatting = "dd";
    String dayFormatting = "EEE";
    /**
     * Sizes are plain doubles with no range check, and zero or negative values are stored
     * unchanged.
     */
    double dayLabelSize = 12;
    double dateLabelSize = 20;
    double timeLabelSize = 12;

    /**
     * Returns the time format
     */
    public String getTimeFormat() {
        return timeFormatting;
    }

    /**
     * Sets the time format
     */
    public void setTimeFormat(String _timeFormat) {
        this.timeFormatting = _timeFormat;
    }

    /**
     * Returns the date format
     */
    public String getDateFormat() {
        return dateFormatting;
    }

    /**
     * Sets the date format
     */
    public void setDateFormat(String dateFormatting) {
        this.dateFormatting = dateFormatting;
    }

    /**
     * Returns the day format
     */
    public String getDayFormat() {
        return dayFormatting;
    }

    /**
     * Sets the day format
     */
    public void setDayFormat(String _dayFormat) {
        this.dayFormatting = _dayFormat;
    }

    /**
     * Returns the day label size
     */
    public double getDayLabelSize() {
        return dayLabelSize;
    }

    /**
     * Sets the day label size
     */
    public void setDayLabelSize(double _dayLabelSize) {
        this.dayLabelSize = _dayLabelSize;
    }

    /**
     * Returns the date label size
     */
    public double getDateLabelSize() {
        return dateLabelSize;
    }

    /**
     * Sets the date label size
     */
    public void setDateLabelSize(double _dateLabelSize) {
        this.dateLabelSize = _dateLabelSize;
    }

    /**
     * Returns the time label size
     */
    public double getTimeLabelSize() {
        return timeLabelSize;
    }

    /**
     * Sets the time label size
     */
    public void setTimeLabelSize(double _timeLabelSize) {
        this.timeLabelSize = _timeLabelSize;
    }
}
