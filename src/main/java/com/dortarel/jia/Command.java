/*
 * Encodes and decodes line-protocol messages: a four-character command code immediately followed
 * by its payload, usually Gson-serialized JSON, and a newline. The static b* builders assemble the
 * JSON for login, join, message, file and ping commands, and parse turns a received line back into
 * a Command.
 */
package com.dortarel.jia;

import com.dortarel.jia.model.FileInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Command {
    private static Gson gson = new Gson();

    public static Command parse(String line) {
        return new Command(line);
    }

    private String command;
    private String payload;

    public Command(String command, String payload) {
        this.command = command;
        this.payload = payload;
    }

    public Command(String command, JsonElement payloadObject) {
        this(command, gson.toJson(payloadObject));
    }

    public Command(String line) {
        this.decode(line);
    }

    /**
     * Inverse of decode: there is no separator between code and payload, so the code must be
     * exactly four characters; for example PING plus {"id":5} gives PING{"id":5} followed by a
     * newline.
     */
    public String encode() {
        return this.command + this.payload + "\n";
    }

    private void decode(String line) {
        line = line.trim();
        // trim drops the newline added by encode; a line shorter than four characters makes
        // substring throw StringIndexOutOfBoundsException.
        this.command = line.substring(0, 4);
        this.payload = line.substring(4);
    }

    public String getCommand() {
        return this.command;
    }

    public String getPayload() {
        return this.payload;
    }

    public JsonElement getJsonElement() {
        // Parses the payload anew on every call; a non-JSON payload makes Gson throw.
        return (new JsonParser()).parse(this.getPayload());
    }

    public static Command bLogin(String key) {
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        return new Command("LOGI", json);

    }

    public static Command bJoin(long channelId, long lastMessageTs) {
        JsonObject json = new JsonObject();
        json.addProperty("channel_id", channelId);
        json.addProperty("last_message_ts", lastMessageTs);
        return new Command("JOIN", json);
    }

    public static Command bMessage(long channelId, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("channel_id", channelId);
        json.addProperty("message", message);
        return new Command("MESG", json);
    }

    public static Command bFile(long channelId, FileInfo fileInfo) {
        JsonObject json = new JsonObject();
        json.addProperty("channel_id", channelId);
        // File Info
        json.addProperty("url", fileInfo.getUrl());
        json.addProperty("name", fileInfo.getName());
        json.addProperty("type", fileInfo.getType());
        json.addProperty("size", fileInfo.getSize());
        json.addProperty("custom", fileInfo.getCustomField());

        return new Command("FILE", json);
    }

    public static Command bPing() {
        JsonObject json = new JsonObject();
        // The current time in milliseconds serves as the ping id.
        json.addProperty("id", System.currentTimeMillis());
        return new Command("PING", json);
    }
}
