package com.evdevex.schedule;

public class WeekViewSettings {

    /**
     * Each settings object creates its own label settings. The getter hands back this same
     * instance, so changes made through it apply here. The setter accepts null without a check.
     */
    WeekLabelSettings weekLabelSettings = new WeekLabelSettings();
    /**
     * Hours default to 9 and 18. Neither setter checks the range or that start stays below end.
     */
    int workStartHour = 9;
    int workEndHour = 18;
    /**
     * Never initialised here, so the getter returns null until a collection is set.
     */
    NonAccessibleBlocksCollection nonAccessibleBlocks;
    boolean showAllDay = false;

    /**
     * Returns the week label settings
     */
    public WeekLabelSettings getWeekLabelSettings()
    {
        return weekLabelSettings;
    }

    /**
     * Sets the week label settings
     */
    public void setWeekLabelSettings(WeekLabelSettings _weekLabelSettings)
    {
        weekLabelSettings = _weekLabelSettings;
    }

    /**
     * Returns the work start hour
     */
    public int getWorkStartHour()
    {
        return workStartHour;
    }

    /**
     * Sets the work start hour
     */
    public void setWorkStartHour(int _workStartHour)
    {
        workStartHour = _workStartHour;
    }

    /**
     * Returns the work end hour
     */
    public int getWorkEndHour()
    {
        return workEndHour;
    }

    /**
     * Sets the work end hour
     */
    public void setWorkEndHour(int _workEndHour)
    {
        workEndHour = _workEndHour;
    }

    /**
     * Returns the non accessible block collection
     */
    public NonAccessibleBlocksCollection getNonAccessibleBlocks()
    {
        return nonAccessibleBlocks;
    }

    /**
     * Sets the non accessible block collection
     */
    public void setNonAccessibleBlocks(NonAccessibleBlocksCollection _nonAccessibleBlocks)
    {
        nonAccessibleBlocks = _nonAccessibleBlocks;
    }

    /**
     * Returns the show all day
     */
    public boolean isShowAllDay() {
        return showAllDay;
    }

    /**
     * Sets the show all day
     */
    public void setShowAllDay(boolean showAllDay) {
        this.showAllDay = showAllDay;
    }
}
