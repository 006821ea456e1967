/*
 * Stand-in for d.c.a.h_2, a crash/debug reporting service that nothing here serves.
 * It reports nothing: both calls only write a debug log line.
 */
package d.c.a;

import android.content.Context;
import android.util.Log;

public class h_2 {

    private static final String TAG = "h_2";

    public static void a(Context context) {
        Log.d(TAG, "crash reporting stand-in started");
    }

    public static void a(String value) {
        Log.d(TAG, "crash reporting stand-in: " + value);
    }
}
