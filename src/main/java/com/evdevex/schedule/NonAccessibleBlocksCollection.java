package com.evdevex.schedule;

/**
 * The non-accessible blocks of a day, week or work week view.
 */
public class NonAccessibleBlocksCollection extends ObservableArrayList<NonAccessibleBlock> {
}
