/*
 * Models one appointment: subject, start and end, color, all-day and recurrence flags, notes and
 * location. Every public setter stores the value and, when the appointment holds a schedule
 * reference, calls updateSchedule so the view redraws. The package-private setRecurrenceProperties
 * only stores its value.
 */
package com.evdevex.schedule;

import android.graphics.Color;

import java.util.Calendar;

public class ScheduleAppointment {
    String subject = "";
    /**
     * Both times default to the moment of creation, taken from two separate getInstance calls.
     */
    Calendar startTime = Calendar.getInstance();
    Calendar endTime = Calendar.getInstance();
    int color = Color.parseColor("#7F2D6BF9");
    int index = 0;
    float width = 0 ;
    boolean isAllDay = false;
    /**
     * MonthViewItem skips appointments with this flag set when it places bars.
     */
    boolean isRecursive;
    /**
     * MonthViewItem passes this opacity to AppointmentRenderer along with the color.
     */
    double alpha = 0.6;
    String recurrenceRule;
    String notes;
    String location;
    RecurrenceProperties recurrenceProperties;
    boolean isArranged = false;
    /**
     * Defaults to this object's identity hash, which Java does not guarantee to be unique.
     */
    double recurrenceID = System.identityHashCode(this);
    SfSchedule sfSchedule;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }

    /**
     * Returns the stored Calendar itself, so changing it in place triggers no refresh.
     * MonthViewItem clones it before reading.
     */
    public Calendar getStartTime() {

        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setIsAllDay(boolean isAllDay) {
        this.isAllDay = isAllDay;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }


    public boolean isRecursive() {
        return isRecursive;
    }

    public void setIsRecursive(boolean isRecursive) {
        this.isRecursive = isRecursive;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    public void setRecurrenceRule(String recurrenceRule) {

        this.recurrenceRule = recurrenceRule;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }

    public double getRecurrenceID() {
        return recurrenceID;
    }


    RecurrenceProperties getRecurrenceProperties() {
        return this.recurrenceProperties;
    }

    void setRecurrenceProperties(RecurrenceProperties recurrenceProperty) {

        this.recurrenceProperties =recurrenceProperty;
        if (sfSchedule != null) {
        }
    }


    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
        if (sfSchedule != null)
            sfSchedule.updateSchedule();
    }
}
