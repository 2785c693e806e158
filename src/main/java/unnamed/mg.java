/*
 * Reads and writes app settings in the private preferences file named settings, and tells from the
 * device clock whether the current month is December.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.Calendar;

/**
 * The app's settings.
 */
public class mg {

    private static SharedPreferences a(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // the player has praised (rated) us
    public static boolean p(Context context) {
        return a(context).getBoolean("isPraiseUs", false);
    }

    // the Christmas theme was applied once
    public static boolean x(Context context) {
        return a(context).getBoolean("isChristmasThemeApplied", false);
    }

    public static void w(Context context) {
        // apply writes to disk asynchronously, but later reads see the new value at once.
        a(context).edit().putBoolean("isChristmasThemeApplied", true).apply();
    }

    // it is Christmas season
    public static boolean bt() {
        // Uses the default time zone; MONTH is zero-based and is compared with the DECEMBER
        // constant.
        return Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
    }
}
