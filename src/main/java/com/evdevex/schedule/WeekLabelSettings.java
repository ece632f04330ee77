package com.evdevex.schedule;

/**
 * Holds the format patterns and label sizes for the week view. Every setter stores its argument
 * unchanged, with no check for null, empty or negative values.
 */
public class WeekLabelSettings {
    /**
     * Each new instance starts with these patterns until a setter replaces them.
     */
    String timeFormatting = "hh a";
    String dateFormatting = "dd";
    String dayFormatting = "EEE";
    /**
     * Sizes are plain doubles with no unit fixed in this class, and zero or negative values are
     * kept as given.
     */
    double dayLabelSize = 12;
    double dateLabelSize = 20;
    double timeLabelSize = 12;

    /**
     * Returns the time format
     */
    public String getTimeFormat()
    {
        return timeFormatting;
    }

    /**
     * Sets the time format
     */
    public void setTimeFormat(String _timeFormatting)
    {
        timeFormatting = _timeFormatting;
    }

    /**
     * Returns the date format
     */
    public String getDateFormat()
    {
        return dateFormatting;
    }

    /**
     * Sets the date format
     */
    public void setDateFormat(String _dateFormatting)
    {
        dateFormatting = _dateFormatting;
    }

    /**
     * Returns the day format
     */
    public String getDayFormat()
    {
        return dayFormatting;
    }

    /**
     * Sets the day format
     */
    public void setDayFormat(String _dayFormatting)
    {
        dayFormatting = _dayFormatting;
    }

    /**
     * Returns the day label size
     */
    public double getDayLabelSize()
    {
        return dayLabelSize;
    }

    /**
     * Sets the day label size
     */
    public void setDayLabelSize(double _dayLabelSize)
    {
        dayLabelSize = _dayLabelSize;
    }

    /**
     * Returns the date label size
     */
    public double getDateLabelSize()
    {
        return dateLabelSize;
    }

    /**
     * Sets the date label size
     */
    public void setDateLabelSize(double _dateLabelSize)
    {
        dateLabelSize = _dateLabelSize;
    }

    /**
     * Returns the time label size
     */
    public double getTimeLabelSize()
    {
        return timeLabelSize;
    }

    /**
     * Sets the time label size
     */
    public void setTimeLabelSize(double _timeLabelSize)
    {
        timeLabelSize = _timeLabelSize;
    }
}
