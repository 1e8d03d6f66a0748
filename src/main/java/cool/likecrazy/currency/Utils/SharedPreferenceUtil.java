package cool.likecrazy.currency.Utils;

import android.content.Context;

/**
 * Strings kept in the app's one preferences file.
 */
public class SharedPreferenceUtil {
    private static final String PREF_NAME = "currency";

    /**
     * Returns "" when nothing is stored under key.
     */
    public static String getStringSharedPreference(Context mContext, String key) {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putStringSharedPreference(Context mContext, String key, String value) {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
