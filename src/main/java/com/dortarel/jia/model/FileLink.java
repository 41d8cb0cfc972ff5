package com.dortarel.jia.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FileLink {
	private Sender sender;
	private boolean isOpMessage;
	private boolean isGuestMessage;
	private long timestamp;
	private FileInfo fileInfo;
    private JsonObject jsonObj;

	/**
	 * Any failure, including one rethrown by Sender.build, prints the trace and returns null
	 * rather than a partial FileLink.
	 */
	public static FileLink build(JsonElement el) {
		FileLink m = new FileLink();
		try {
			JsonObject obj = el.getAsJsonObject();
			m.jsonObj = obj;
			m.sender = Sender.build(obj.get("user"));
			m.isOpMessage = obj.get("is_op_msg").getAsBoolean();
			m.isGuestMessage = obj.get("is_guest_msg").getAsBoolean();
			m.timestamp = obj.get("ts").getAsLong();
			String url = obj.get("url").getAsString();
			// Only "name" is optional and defaults to "File". Every other key must be present or
			// the build fails.
			String name = obj.has("name") ? obj.get("name").getAsString() : "File";
			int size = obj.get("size").getAsInt();
			String type = obj.get("type").getAsString();
			String custom = obj.get("custom").getAsString();
			m.fileInfo = FileInfo.build(url, name, type, size, custom);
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

	// Hide default constructor
	protected FileLink() {

	}

	public boolean isOpMessage() {
		return isOpMessage;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getSenderName() {
		// Falls back to an empty string when no sender is set. A FileLink returned by build always
		// has one, because Sender.build either returns an object or throws.
		return sender == null ? "" : sender.getName();
	}

	public FileInfo getFileInfo() {
		return fileInfo;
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
		 * Rethrows after printing, so a bad "user" object makes the enclosing build fail. On
		 * success the constructor's -1 and empty defaults are overwritten.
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
