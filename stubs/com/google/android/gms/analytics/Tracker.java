/*
 * Stand-in for Google Analytics' Tracker, whose package is not served here: it sends nothing and
 * only keeps the values set on it, the screen name under "&cd" as the real one does.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker
{
    private final Map<String, String> values = new HashMap<String, String>();

    public void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    public String get(String key) {
        return values.get(key);
    }
}
