/*
 * Sets up Firebase Remote Config with in-app defaults read from an XML file in the assets, then
 * fetches and activates server values and reads them by key. Construction initializes FirebaseApp,
 * takes the Remote Config instance and registers the defaults. Until a fetch has been activated,
 * the getters return those defaults. fetchAll must be called for server values to apply. Each
 * getter accepts either a string resource id, resolved to its text, or the key itself.
 */
package com.dralevo.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dralevo.log.NbbLog;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;

public class NbbRemoteConfigManager {

    private static final String REMOTE_CONFIG_DEFAULTS_XML_FILE_NAME = "nbb_remote_config_defaults.xml";

    private final Context _context;
    private final boolean debugMode;

    private final FirebaseRemoteConfig _remoteConfig;

    private static volatile NbbRemoteConfigManager _instance;

    /**
     * Creates the instance on first call only; the context and debugMode given on later calls are
     * ignored, so the first caller decides the fetch interval.
     */
    public static NbbRemoteConfigManager getInstance(Context context, boolean debugMode) {
        if (_instance == null) {
            _instance = new NbbRemoteConfigManager(context, debugMode);
        }
        return _instance;
    }


    private NbbRemoteConfigManager(Context context, boolean debugMode) {
        this._context = context.getApplicationContext();

        FirebaseApp.initializeApp(_context);
        _remoteConfig = FirebaseRemoteConfig.getInstance();
        // The assets XML is parsed synchronously on the calling thread before the map is handed
        // over; setDefaultsAsync then stores it in the background.
        _remoteConfig.setDefaultsAsync(getDefaultsWithMap(context));

        this.debugMode = debugMode;
    }

    public void fetchAll() {
        // Minimum fetch interval in seconds: 3 * 3600 = 10800. A fetch within three hours of the
        // last successful one is therefore served from cache.
        long cacheExpiration = 3 * 3600;
        if (debugMode) {
            cacheExpiration = 0;  // 0 초면 즉시 업데이트 앱 실행마다 1번씩 업데이트 가능
        }

        // The listener runs later, when the fetch completes. Values reach the getters only after
        // activate() on success; on failure the previously active or default values stay in use.
        _remoteConfig.fetch(cacheExpiration).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                _remoteConfig.activate();
            } else {
                NbbLog.i("Fetch failed.");
                Log.e("NbbRemoteConfig", "Fetch failed! debugMode: " + debugMode);
            }

        });
    }

    private String getKeyString(int resId) {
        return _context.getString(resId);
    }

    public long getLong(int resId) {
        return _remoteConfig.getLong(getKeyString(resId));
    }

    public long getLong(String keyName) {
        return _remoteConfig.getLong(keyName);
    }

    public double getDouble(int resId) {
        return _remoteConfig.getDouble(getKeyString(resId));
    }

    public double getDouble(String keyName) {
        return _remoteConfig.getDouble(keyName);
    }

    public String getString(int resId) {
        return _remoteConfig.getString(getKeyString(resId));
    }

    public String getString(String keyName) {
        return _remoteConfig.getString(keyName);
    }

    public boolean getBoolean(int resId) {
        return _remoteConfig.getBoolean(getKeyString(resId));
    }

    public boolean getBoolean(String keyName) {
        return _remoteConfig.getBoolean(keyName);
    }

    /**
     * Visits every element of the XML at any depth and keeps those tagged item, in any letter
     * case, that carry a key attribute. Each key maps to the element's full text content as a
     * String. For <item key="a">5</item> the map gets a -> "5", and a repeated key keeps the last
     * value. If the file is missing or malformed, the parser prints the error and makes no
     * callbacks, so the map comes back empty.
     */
    public Map<String, Object> getDefaultsWithMap(Context context) {

        Map<String, Object> defaults = new HashMap<>();

        NbbXmlParser.parseXml(context, REMOTE_CONFIG_DEFAULTS_XML_FILE_NAME, new NbbXmlParser.OnParseElementListener() {
            @Override
            public void onParseElement(Element element) {

                String content = element.getTextContent();
                String tagName = element.getTagName();

                if (tagName.equalsIgnoreCase("item") && element.hasAttribute("key")) {
                    String key = element.getAttribute("key");
                    defaults.put(key, content);
                }

            }

            @Override
            public void onParseComment(Comment comment) {
                NbbLog.i("Comment content: " + comment.getTextContent());
            }
        });

        return defaults;
    }

}
