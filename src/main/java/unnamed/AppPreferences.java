/*
 * Lazily created singleton around one private SharedPreferences file, offering long reads and
 * writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrilio.downloader.videodownloader.video.VideoApplication;

/**
 * The app's default preferences file, opened on the application context.
 */
public class AppPreferences {

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(VideoApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply makes the value visible to getLong at once and writes the file in the background,
        // without returning a result.
        preferences.edit().putLong(key, value).apply();
    }
}
