/*
 * Writes a message through Log.e with tag "CLog" only while isDebug is true; it starts false, so
 * calls are silent until it is set.
 */
package cool.likecrazy.currency.Utils;

import android.util.Log;

public class Logger {
    public static boolean isDebug = false;

    public static void e(String e) {
        if(isDebug) {
            Log.e("CLog", "CLog::" + e);
        }
    }
}
