/*
 * Shares a static list of activities and a counter across the whole app.
 */
package com.calsatix.homer.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
    public static List<Activity> activityList = new ArrayList<Activity>();
    public static int num = 1;
}
