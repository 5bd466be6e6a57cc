// Stand-in for Firebase Remote Config, written from its callers: it serves the defaults XML given
// to setDefaults (a defaultsMap of entry/key/value), and a fetch succeeds with nothing newer, so
// activateFetched activates nothing.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<>();
        try {
            XmlResourceParser parser = getApplication().getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) {
                        key = parser.getText().trim();
                    } else if (tag.equals("value") && key != null) {
                        values.put(key, parser.getText().trim());
                    }
                }
                event = parser.next();
            }
            parser.close();
        } catch (Exception e) {
            return;
        }
        defaults.clear();
        defaults.putAll(values);
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public synchronized boolean getBoolean(String key) {
        // Only "true" counts here; the SDK also accepts values such as 1, yes or on.
        return "true".equalsIgnoreCase(getString(key));
    }

    /**
     * cacheExpirationSeconds is ignored and nothing is requested.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(true);
    }

    public Task<Void> fetch() {
        return new Task<>(true);
    }

    public boolean activateFetched() {
        return false;
    }

    private static Application getApplication() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
