/*
 * Stand-in for the analytics SDK, under the obfuscated name its callers use (no served package
 * has it): a(Context, String) counts an event and b(Context) marks a page resumed, both by logging.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class b_2 {
    public static final String TAG = "Analytics";

    public static void a(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
