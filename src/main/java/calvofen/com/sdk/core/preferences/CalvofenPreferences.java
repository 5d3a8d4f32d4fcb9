/*
 * Opens the private SharedPreferences file "calvofen" into a static field shared by the process;
 * the field stays null until init runs.
 */
package calvofen.com.sdk.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class CalvofenPreferences {
    private static SharedPreferences _preferences;

    public static void init(Context context) {
        _preferences = context.getSharedPreferences("calvofen", Context.MODE_PRIVATE);
    }
}
