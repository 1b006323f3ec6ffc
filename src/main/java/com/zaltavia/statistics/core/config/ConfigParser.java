/*
 * Turns the sync response into a fresh RemoteConfig by reading the whole body as UTF-8 text and
 * overriding only the keys present.
 */
package com.zaltavia.statistics.core.config;

import com.zaltavia.statistics.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body of /stats/sysncfg, a JSON object such as
 * {"version":2,"wifi_min":0,"wifi_max":5242880,"gprs_min":5120,"gprs_max":51200,"upload_limit":500,"event_timeout":300}.
 * A key that is missing keeps its default.
 */
public class ConfigParser {

    public static RemoteConfig parse(InputStream inputStream) throws IOException, JSONException {
        // Malformed JSON throws JSONException, so the caller gets no config rather than a partial
        // one.
        JSONObject json = new JSONObject(new String(HttpUtils.readStream(inputStream), "UTF-8"));
        RemoteConfig config = new RemoteConfig();
        // Each optInt falls back to the field's own default, and a numeric string such as "5" is
        // coerced. Example: {"version":3} yields version 3 with every other value at its default.
        config.version = json.optInt("version", config.version);
        config.wifiMin = json.optInt("wifi_min", config.wifiMin);
        config.wifiMax = json.optInt("wifi_max", config.wifiMax);
        config.gprsMin = json.optInt("gprs_min", config.gprsMin);
        config.gprsMax = json.optInt("gprs_max", config.gprsMax);
        config.uploadLimit = json.optInt("upload_limit", config.uploadLimit);
        config.eventTimeout = json.optLong("event_timeout", config.eventTimeout);
        return config;
    }
}
