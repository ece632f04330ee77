/*
 * Plain data for a blocked range: integer start and end, a label and a fill color, defaulting to
 * 0, 0, a fixed label and a fixed color.
 */
package com.evdevex.schedule;

import android.graphics.Color;

public class NonAccessibleBlock {
    int startTime = 0;
    int endTime = 0;
    String text = "Non Accessible Block";
    int color = Color.parseColor("#444444");
    int index = 0;

    public int getStartTime() {
        return startTime;
    }

    /**
     * The setters do not check start and end against each other.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
