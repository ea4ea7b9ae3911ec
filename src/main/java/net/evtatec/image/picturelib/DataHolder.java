/*
 * Hands objects between the picker's screens under a key, instead of through an Intent.
 */
package net.evtatec.image.picturelib;

import java.util.HashMap;
import java.util.Map;

public class DataHolder {
    private static final DataHolder sInstance = new DataHolder();
    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return sInstance;
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }
}
