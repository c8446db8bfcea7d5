/*
 * Gives the app one shared Random and writes log lines under a single tag, at error level when the
 * flag is set and at info level otherwise.
 */
package app;

import android.app.Application;
import android.util.Log;

import java.util.Random;

public class CoreApplication extends Application {

    private static final String TAG = "Seattle";

    public static Random rand = new Random();

    public static void logMsg(String msg) {
        logMsg(msg, false);
    }

    public static void logMsg(String msg, boolean error) {
        if (error) {
            Log.e(TAG, msg);
        } else {
            Log.i(TAG, msg);
        }
    }
}
