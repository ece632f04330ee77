package com.melletix.k9;

/**
 * State that the notes, tasks and contacts screens share, and the address of the hosted API.
 */
public class K9 {
    /**
     * Base address of the hosted API, ending in "/user/"; every screen's BASE_URL reads it. The
     * system property k9.api.url points the app at another server.
     */
    public static final String API_URL =
            System.getProperty("k9.api.url", "https://apps.rackspace.com/api/2.0.2/user/");

    /** Set when an item was added or changed, so the list screen downloads again on resume. */
    public static boolean NOTEADDED = false;
    /** Set while the next request of a screen's worker thread is a delete. */
    public static boolean DELETE = false;
    /** Set while the next request of the task list screen adds a list. */
    public static boolean ADDTASKLIST = false;
    /** Id of the item that the pending delete removes. */
    public static String IDFORDELETE = null;
    /** Id of the task list whose tasks are shown. */
    public static String ID = null;
    /** Set once the tasks of a list were downloaded. */
    public static boolean TasksVisited = false;
    /** Set once the contacts were downloaded. */
    public static boolean contactVisited = false;
}
