/*
 * Stand-in for the ThinkingData analytics SDK's TDFirstEvent: an event the server keeps only
 * the first time per first-check id (the device id by default).
 */
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent {
    final String eventName;
    final JSONObject properties;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }
}
