package com.dortarel.jia.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Channel {
	private long id;
	private JsonObject jsonObj;
	private String url;
	private String name;
	private String coverUrl;
	private int memberCount;

	/**
	 * All five keys are required. Any missing or mistyped one prints a stack trace and yields null
	 * instead of a partly filled Channel.
	 */
	public static Channel build(JsonElement el) {
		Channel c = new Channel();
		try {
			JsonObject obj = el.getAsJsonObject();
			c.jsonObj = obj;
			c.id = obj.get("id").getAsLong();
			c.memberCount = obj.get("member_count").getAsInt();
			c.url = obj.get("channel_url").getAsString();
			c.name = obj.get("name").getAsString();
			c.coverUrl = obj.get("cover_img_url").getAsString();
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}

	public String toJson() {
		return new Gson().toJson(jsonObj);
	}

	public JsonElement toJsonElement() {
		return jsonObj;
	}

	// Hide default constructor
	protected Channel() {
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the text after the first dot and before any second one: "app.room" gives "room" and
	 * "a.b.c" gives "b". "room." splits into a single part, so the whole URL is returned.
	 */
	public String getUrlWithoutAppPrefix() {
		String url = getUrl();
		if (url.contains(".") && url.split("\\.").length > 1) {
			return url.split("\\.")[1];
		}
		return url;
	}

	public String getName() {
		return name;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getMemberCount() {
		return memberCount;
	}

}
