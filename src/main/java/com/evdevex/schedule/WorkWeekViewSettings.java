package com.evdevex.schedule;

public class WorkWeekViewSettings {
    /**
     * Each instance owns a fresh label settings object. The getter returns it directly, so edits
     * through it change this view, and the setter accepts null.
     */
    WorkWeekLabelSettings workWeekLabelSettings = new WorkWeekLabelSettings();
    /**
     * Hours default to 9 and 18. Neither setter checks the range or that start stays below end.
     */
    int workStartHour = 9;
    int workEndHour = 18;
    /**
     * Left null until a collection is set, so callers of the getter must allow for null.
     */
    NonAccessibleBlocksCollection nonAccessibleBlocks;
    boolean showAllDay = false;

    /**
     * Returns the work week label settings
     */
    public WorkWeekLabelSettings getWorkWeekLabelSettings() {
        return workWeekLabelSettings;
    }

    /**
     * Sets the work week label settings
     */
    public void setWorkWeekLabelSettings(WorkWeekLabelSettings _workWeekLabelSettings) {
        this.workWeekLabelSettings = _workWeekLabelSettings;
    }

    /**
     * Returns the work start hour
     */
    public int getWorkStartHour() {
        return workStartHour;
    }

    /**
     * Sets the work start hour
     */
    public void setWorkStartHour(int _workStartHour) {
        workStartHour = _workStartHour;
    }

    /**
     * Returns the work end hour
     */
    public int getWorkEndHour() {
        return workEndHour;
    }

    /**
     * Sets the work end hour
     */
    public void setWorkEndHour(int _workEndHour) {
        workEndHour = _workEndHour;
    }

    /**
     * Returns the non accessible block collection
     */
    public NonAccessibleBlocksCollection getNonAccessibleBlocks() {
        return nonAccessibleBlocks;
    }

    /**
     * Sets the Non accessible block collection
     */
    public void setNonAccessibleBlocks(NonAccessibleBlocksCollection _nonAccessibleBlocks) {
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
