package de.sollario.robot.client.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reset options and the operating status of one server, read from the "reset" wrapper.
 */
public class Reset {
	/**
	 * The status text contains a space, so comparisons must match it exactly.
	 */
	public static final String SHUT_OFF = "shut off";
	
	public Reset(JSONObject json) {
		try {
			json = json.getJSONObject("reset");
			_server_ip = json.getString("server_ip");
			_server_number = json.getInt("server_number");
			
			_operating_status = json.getString("operating_status");
			_types = new ArrayList<String>();
			
			// type is either a single string or an array. A null or absent key gives an empty
			// list, never null.
			if (!json.isNull("type")) {
				Object doc = json.get("type");
				if (doc instanceof JSONArray) {
					JSONArray array = (JSONArray)doc;
					for (int i = 0; i < array.length(); i++)
						_types.add(array.getString(i));
				}
				else if (doc instanceof String)
					_types.add((String)doc);
			}

		}
		catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public String getServerIp() {
		return _server_ip;
	}

	public int getServerNumber() {
		return _server_number;
	}

	public List<String> getTypes() {
		return _types;
	}

	public String getOperatingStatus() {
		return _operating_status;
	}
	
	/**
	 * Changes only this object's copy of the status.
	 */
	public void setOperatingStatus(String status) {
		_operating_status = status;
	}

	private String _server_ip;
	private int _server_number;
	private List<String> _types;
	private String _operating_status;
}
