package com.evdevex.schedule;

/**
 *
 * Holds all day view related settings such as time label, work start hour
 * work end hour and non-accessible blocks.
 */

public class DayViewSettings {
    /**
     * Gets or sets the dayLabelSettings of Day View Labels
     */
    DayLabelSettings dayLabelSettings = new DayLabelSettings();

    /**
     * Gets or sets the start hour of work
     */
    int workStartHour = 9;

    /**
     * Gets or sets the end hour of work
     */
    int workEndHour = 18;
    /**
     * Gets or sets the Nonaccessible blocks of day view
     */
    NonAccessibleBlocksCollection nonAccessibleBlocks;

    /**
     * Whether the all-day area is shown. It is off by default.
     */
    boolean showAllDay = false;

    /**
     * To get the dayLabelSettings that holds all the day view time label related settings.
     */
    public DayLabelSettings getDayLabelSettings() {
        return dayLabelSettings;
    }

    /**
     * To set dayLabelSettings that holds all the day view time label related settings.
     */
    public void setDayLabelSettings(DayLabelSettings _dayLabelSettings) {
        // The instance is replaced as given. DayView reads getTimeLabelSize() from it directly,
        // with no null check.
        dayLabelSettings = _dayLabelSettings;
    }

    /**
     * To get work start hour of the day view.
     */
    public int getWorkStartHour() {
        return workStartHour;
    }

    /**
     * To set work start hour of the day view.
     */
    public void setWorkStartHour(int _workStartHour) {
        // Stored as given, with no range check against workEndHour. The default is 9.
        workStartHour = _workStartHour;
    }

    /**
     * To get work end hour of the day view.
     */
    public int getWorkEndHour() {
        return workEndHour;
    }

    /**
     * To set work end hour of the day view.
     */
    public void setWorkEndHour(int _workEndHour) {
        // Stored as given, with no range check against workStartHour. The default is 18.
        workEndHour = _workEndHour;
    }


    /**
     * To get non accessible blocks of day view.
     */
    public NonAccessibleBlocksCollection getNonAccessibleBlocks() {
        // Returns null until setNonAccessibleBlocks is called.
        return nonAccessibleBlocks;
    }

    /**
     * To set non accessible blocks of day view.
     */
    public void setNonAccessibleBlocks(NonAccessibleBlocksCollection _nonAccessibleBlocks) {
        nonAccessibleBlocks = _nonAccessibleBlocks;
    }

    public boolean isShowAllDay() {
        return showAllDay;
    }

    public void setShowAllDay(boolean showAllDay) {
        this.showAllDay = showAllDay;
    }
}
