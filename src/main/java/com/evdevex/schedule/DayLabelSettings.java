package com.evdevex.schedule;

/**
 * Day label settings
 */
public class DayLabelSettings {
    /**
     * Default "hh a" reads as a two-digit 12-hour hour with an AM/PM marker, for example 09 AM.
     */
    String timeFormatting = "hh a";

    /**
     * Get the TimeFormat
     *
     * @return string   Get time format
     */
    public String getTimeFormat() {
        return timeFormatting;
    }

    /**
     * Set the TimeFormat
     *
     * @param _timeFormat Set time format
     */
    public void setTimeFormat(String _timeFormat) {
        timeFormatting = _timeFormat;
    }


    /**
     * Default "dd" is the two-digit day of month, for example 05.
     */
    String dateFormatting = "dd";

    /**
     * Get the DateFormat
     *
     * @return string  Get Date format
     */
    public String getDateFormat() {
        return dateFormatting;
    }

    /**
     * Set the DateFormat
     *
     * @param _dateFormat Set Date format
     */
    public void setDateFormat(String _dateFormat) {
        dateFormatting = _dateFormat;
    }


    /**
     * Default "EEE" is the short weekday name, for example Mon.
     */
    String dayFormatting = "EEE";

    /**
     * Get the DayFormat
     *
     * @return string   Get Day format
     */
    public String getDayFormat() {
        return dayFormatting;
    }

    /**
     * Set the DayFormat
     *
     * @param _dayFormat Set Day format
     */
    public void setDayFormat(String _dayFormat) {
        dayFormatting = _dayFormat;
    }


    /**
     * Label sizes are stored as given, with no range check; defaults are 18 for day, 25 for date
     * and 12 for time.
     */
    double dayLabelSize = 18;

    public double getDayLabelSize() {
        return dayLabelSize;
    }

    /**
     * Set the DayLabelSize
     *
     * @param _dayLabelSize Set Day Label Size
     */
    public void setDayLabelSize(double _dayLabelSize) {
        dayLabelSize = _dayLabelSize;
    }

    double dateLabelSize = 25;

    /**
     * Get the DateLabelSize
     *
     * @return double   Get Date Label Size
     */
    public double getDateLabelSize() {
        return dateLabelSize;
    }

    public void setDateLabelSize(double _dateLabelSize) {
        dateLabelSize = _dateLabelSize;
    }

    double timeLabelSize = 12;

    /**
     * Get the TimeLabelSize
     *
     * @return double   Get Time Label Size
     */
    public double getTimeLabelSize() {
        return timeLabelSize;
    }

    /**
     * Set the TimeLabelSize
     *
     * @param _timeLabelSize Set Time Label Size
     */
    public void setTimeLabelSize(double _timeLabelSize) {
        timeLabelSize = _timeLabelSize;
    }
}
