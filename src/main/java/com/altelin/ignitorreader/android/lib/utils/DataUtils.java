/*
 * Turns a string map into flat JSON object text, quoting and escaping every key and value.
 */
package com.altelin.ignitorreader.android.lib.utils;

import java.util.HashMap;

public class DataUtils {

    public static String getObjectString(HashMap<String, String> map) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        for (String key : map.keySet()) {
            buffer.append(constructPair(key, map.get(key)));
            buffer.append(",");
        }
        // Needed because, for an empty map, the buffer holds only "{" and the byte swap below
        // would turn it into "}".
        if (map.isEmpty()) {
            return "{}";
        }
        byte[] bytes = buffer.toString().getBytes();
        // The loop leaves a trailing comma, and this replaces it. Example: {a=b} builds {"a":"b",
        // which becomes {"a":"b"}.
        bytes[bytes.length - 1] = '}';

        return new String(bytes);
    }

    public static String constructPair(String key, String value) {
        return getQuoted(key) + ":" + getQuoted(value);
    }

    public static String getQuoted(String str) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // just added before each quote would be doubled too. A null becomes the quoted text null.
        return "\"" + String.valueOf(str).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
