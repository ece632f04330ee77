package com.evdevex.schedule;

import java.util.Calendar;

/**
 * Groups a calendar, schedule and renderer. Setters store the references passed in, and getters
 * return them unchanged.
 */
public class Inline {
    Calendar calendar;
    SfSchedule sfSchedule;
    ViewRenderer viewRenderer;

    /**
     *
     * Gets the calendar value of the inline view.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     *
     * Sets the calendar value of the inline view.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     *
     * To get the sfSchedule value
     */
    public SfSchedule getSfSchedule() {
        return sfSchedule;
    }

    /**
     *
     * To set the sfSchedule value
     */
    public void setSfSchedule(SfSchedule sfSchedule) {
        this.sfSchedule = sfSchedule;
    }

    /**
     *
     * To get the viewRenderer value
     */
    public ViewRenderer getViewRenderer() {
        return viewRenderer;
    }

    /**
     *
     * To set the viewRenderer value
     */
    public void setViewRenderer(ViewRenderer viewRenderer) {
        this.viewRenderer = viewRenderer;
    }
}
