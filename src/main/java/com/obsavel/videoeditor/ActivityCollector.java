/*
 * Keeps one process-wide list of activities that callers add and remove. remove drops only the
 * first matching entry, so an activity added twice stays listed after one remove.
 */
package com.obsavel.videoeditor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活的Activity
 */
public class ActivityCollector {
    private static final ActivityCollector instance = new ActivityCollector();

    final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityCollector getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
