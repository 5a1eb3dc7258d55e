/*
 * Null-tolerant readers for org.json objects. Each getter checks the key through hasJsonKey and
 * returns a fallback when the object or key is missing or the value won't convert. The fallbacks
 * are "", -1 and false, and the getters print the stack trace instead of throwing.
 */
package dradazo.itaffy.me.dradazo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放一些json帮助用到的方法集合
 */
public class JsonUtils {

    public static boolean hasJsonKey(JSONObject jObj, String jsonKey) {
        if (jObj != null && jsonKey != null && jObj.has(jsonKey))
            return true;
        else
            return false;
    }

    public static String getJsonString(JSONObject jObj, String jsonKey) {
        String value = "";
        try {
            if (hasJsonKey(jObj, jsonKey))
                value = jObj.getString(jsonKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getJsonInt(JSONObject jObj, String jsonKey) {
        // -1 is also what a stored -1 returns. A numeric string such as "7" is coerced to 7, while
        // "abc" throws and yields -1.
        int value = -1;
        try {
            if (hasJsonKey(jObj, jsonKey))
                value = jObj.getInt(jsonKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getJsonBoolean(JSONObject jObj, String jsonKey) {
        // getBoolean also accepts the strings "true" and "false", ignoring case.
        boolean value = false;
        try {
            if (hasJsonKey(jObj, jsonKey))
                value = jObj.getBoolean(jsonKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
