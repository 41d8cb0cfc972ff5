package com.dortarel.jia.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SystemMessage {
    private String message = "";
    private long timestamp;
    private JsonObject jsonObj;

    // Hide constructor
    protected SystemMessage() {
    }

    /**
     * On a non-object element or a missing or mistyped key, prints the stack trace and returns
     * null rather than a partial instance.
     */
    public static SystemMessage build(JsonElement el) {
        SystemMessage m = new SystemMessage();
        try {
            JsonObject obj = el.getAsJsonObject();
            m.jsonObj = obj;
            m.message = obj.get("message").getAsString();
            m.timestamp = obj.get("ts").getAsLong();
        } catch (Exception e) {
            e.printStackTrace();
            m = null;
        }
        return m;
    }

    public String toJson() {
        return new Gson().toJson(jsonObj);
    }

    public JsonElement toJsonElement() {
        return jsonObj;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
