/*
 * Carries a chat request's id and target user, parsed from JSON.
 */
package com.elmetia.model;

import org.json.JSONObject;

public class ChatRequestInfo implements JsonModel{
	public boolean targetChatActive;
	public String targetUserId;
	public String requestId;
	public String extra;

	@Override
	public void fromJSON(JSONObject obj, String jsonStr) {
		if (null != obj) {
			// Any positive target_chat_active value means active; 0 or a missing field means
			// inactive.
			targetChatActive = obj.optInt("target_chat_active") > 0;
			targetUserId = obj.optString("target_user_id");
			requestId = obj.optString("request_id");
		}
	}
}
