package de.sollario.robot.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the raw response body next to the message.
 */
public class RobotClientException extends Exception {
	private String _json;

	RobotClientException(String message, String json) {
		super(message);
		_json = json;
	}

	public String getJsonString() {
		return _json;
	}

	/**
	 * Parses again on each call. Returns null when the body is not valid JSON.
	 */
	public JSONObject getJson() {
		try {
			return new JSONObject(_json);
		} catch (JSONException jsonException) {
			return null;
		}
	}
}
