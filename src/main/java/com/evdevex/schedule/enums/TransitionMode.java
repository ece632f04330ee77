package com.evdevex.schedule.enums;

/**
 * How the schedule animates from one period to the next.
 */
public enum TransitionMode {
    Scroll, Float, Reveal
}
