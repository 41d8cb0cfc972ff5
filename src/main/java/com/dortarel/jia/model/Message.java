package com.dortarel.jia.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Message {
    private Sender sender;
    private String message;
    private boolean isOpMessage;
    private boolean isGuestMessage;
    private long timestamp;
    private JsonObject jsonObj;

    // Hide constructor
    protected Message() {
        message = "";
    }

    /**
     * Returns null, after printing the trace, if any key is missing or mistyped or if Sender.build
     * throws. A non-null result therefore always has a sender.
     */
    public static Message build(JsonElement el) {
        Message m = new Message();
        try {
            JsonObject obj = el.getAsJsonObject();
            m.jsonObj = obj;
            m.message = obj.get("message").getAsString();
            m.isOpMessage = obj.get("is_op_msg").getAsBoolean();
            m.isGuestMessage = obj.get("is_guest_msg").getAsBoolean();
            m.sender = Sender.build(obj.get("user"));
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

    public boolean hasSameSender(Message msg) {
        // Compares user ids only; names and images play no part.
        return sender.getId() == msg.sender.getId();
    }

    public void mergeWith(Message mergee) {
        // Only the text changes. For example, "hi" merged with "there" becomes "hi\nthere", while
        // the timestamp, flags and stored JSON keep this message's values, so toJson still returns
        // the unmerged object.
        message += "\n" + mergee.getMessage();
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSenderName() {
        return sender == null ? "" : sender.getName();
    }

    public boolean isOpMessage() {
        return isOpMessage;
    }

    private static class Sender {
        private long id;
        private String name;
        private String imageUrl;

        // Hide default constructors
        protected Sender() {
            id = -1;
            name = "";
            imageUrl = "";
        }

        /**
         * Rethrows after printing, so the failure aborts Message.build as well.
         */
        public static Sender build(JsonElement el) throws Exception {
            Sender s = new Sender();
            try {
                JsonObject obj = el.getAsJsonObject();
                s.id = obj.get("id").getAsLong();
                s.name = obj.get("name").getAsString();
                s.imageUrl = obj.get("image").getAsString();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            return s;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
