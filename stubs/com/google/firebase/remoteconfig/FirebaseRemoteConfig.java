// Stand-in for Firebase Remote Config, which no registry here serves: defaults come from the XML
// resource, and the "published" values come from Java system properties named remote_config.<key>.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final String PROPERTY_PREFIX = "remote_config.";

    private static FirebaseRemoteConfig instance;

    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> current = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Only logged: unlike the real SDK, developer mode changes nothing here, fetch throttling
        // included.
        Log.d(TAG, "setConfigSettings developerModeEnabled=" + settings.developerModeEnabled);
    }

    /** Reads a defaultsMap XML resource of entry/key/value elements; it replaces earlier defaults. */
    public synchronized void setDefaults(int xmlResId) {
        XmlResourceParser parser = null;
        try {
            parser = currentApplication().getResources().getXml(xmlResId);
            defaults = readDefaults(parser);
        } catch (Exception e) {
            Log.e(TAG, "setDefaults could not read resource " + xmlResId, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /** Copies every remote_config.<key> system property into the fetched values; it always succeeds. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> map = new HashMap<>();
        Properties properties = System.getProperties();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX)) {
                map.put(name.substring(PROPERTY_PREFIX.length()), properties.getProperty(name));
            }
        }
        synchronized (this) {
            fetched = map;
        }
        Log.d(TAG, "fetch found " + map.size() + " value(s)");
        // The task is already complete when returned, and cacheExpirationSeconds is ignored. The
        // real SDK instead fetches from the Remote Config backend asynchronously and honours that
        // expiry.
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values current; returns true when they held at least one value. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        current = fetched;
        fetched = null;
        return !current.isEmpty();
    }

    public String getString(String key) {
        String value = lookUp(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = lookUp(key);
        if (value == null) {
            return false;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equals("1")
                || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on");
    }

    public long getLong(String key) {
        String value = lookUp(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized String lookUp(String key) {
        if (current.containsKey(key)) {
            return current.get(key);
        }
        return defaults.get(key);
    }

    private static Map<String, String> readDefaults(XmlPullParser parser) throws Exception {
        Map<String, String> map = new HashMap<>();
        String tag = null;
        String key = null;
        String value = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("entry".equals(tag)) {
                    key = null;
                    value = null;
                }
            } else if (event == XmlPullParser.TEXT) {
                if ("key".equals(tag)) {
                    key = parser.getText().trim();
                } else if ("value".equals(tag)) {
                    value = parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null) {
                    map.put(key, value == null ? "" : value);
                }
                tag = null;
            }
            event = parser.next();
        }
        return map;
    }

    private static Context currentApplication() throws Exception {
        // ActivityThread.currentApplication() is hidden API; it answers on Android and under Robolectric.
        return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
