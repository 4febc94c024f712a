/*
 * Response callback: success receives content as a String, error receives a JSONObject.
 */
package de.sollario.robot.interfaces;

import org.json.JSONObject;

public interface IRobotResponse {
	
	void success(String content);
	void error(JSONObject json);
}
