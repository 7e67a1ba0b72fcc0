package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Crosswalk (org.xwalk.core, a web runtime, not served), handing on to Android's WebView: settings shared by every XWalkView, applied as each view loads. */
public final class XWalkPreferences {

    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";

    private static final Map<String, Boolean> VALUES = new HashMap<>();

    private XWalkPreferences() {
    }

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    static synchronized boolean getValue(String key) {
        return Boolean.TRUE.equals(VALUES.get(key));
    }
}
