package com.evdevex.schedule;

/**
 * Defines the MonthLabelSettings of the month view of schedule
 */
public class MonthLabelSettings {

    /**
     * Date format of the month view
     */
    String dateFormatting = "dd";

    /**
     * "EEE" gives a short weekday name such as "Mon", and "dd" above gives a two-digit day such as
     * "05".
     */
    String dayFormatting = "EEE";

    /**
     * The default size is 12 for weekday labels and 10 for dates. The setters accept any value.
     */
    double dayLabelSize = 12;

    double dateLabelSize = 10;

    /**
     * To get the dateFormat of month view
     */
    public String getDateFormat() {
        return dateFormatting;
    }

    /**
     * To set the dateFormat of month view
     */
    public void setDateFormat(String _dateFormat) {
        // The pattern is stored as given and is not checked here.
        dateFormatting = _dateFormat;
    }

    /**
     *
     * To get the dayFormat of month view
     */
    public String getDayFormat() {
        return dayFormatting;
    }

    /**
     *
     * To set the dayFormat of month view
     */

    public void setDayFormat(String _dayFormat) {
        dayFormatting = _dayFormat;
    }

    /**
     *
     * To get the dayLabelSize of month view
     */
    public double getDayLabelSize() {
        return dayLabelSize;
    }

    /**
     *
     * To set the dayLabelSize of month view
     */
    public void setDayLabelSize(double _dayLabelSize) {
        dayLabelSize = _dayLabelSize;
    }


    /**
     *
     * To get the dateLabelSize of month view
     */
    public double getDateLabelSize() {
        return dateLabelSize;
    }

    /**
     *
     * To set the dateLabelSize of month view
     */
    public void setDateLabelSize(double _dateLabelSize) {
        dateLabelSize = _dateLabelSize;
    }
}
