/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: records
 * op-log events with the service, which saves and "uploads" them.
 */
package com.iflytek.blc.log;

import com.iflytek.blc.core.BlcServiceImpl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpLogProxy {

    public static void addEventWithTime(String opCode, long startTime, long endTime, String result,
            String pkg, Map<String, String> customParams, LogPriority priority) {
        JSONObject event = new JSONObject();
        try {
            event.put("op", opCode).put("start", startTime).put("end", endTime).put("result", result)
                    .put("pkg", pkg).put("priority", String.valueOf(priority));
            if (null != customParams) {
                event.put("params", new JSONObject(customParams));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        BlcServiceImpl.getInstance().addEvent(event);
    }
}
