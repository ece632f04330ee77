/*
 * Static key-value store shared across the process: setData replaces any earlier value under a
 * key, and getData returns null for an unknown key.
 */
package com.melletix.k9.synccalendar;

import java.util.HashMap;

public class ActivitiesBridge
{
    private static String key;

    private static Object object;

    static HashMap<String, Object> data = new HashMap<>();

    public static void setData(String key, Object object)
    {
        data.put(key, object);
    }

    public static Object getData(String key)
    {
        return data.get(key);
    }
}
