package de.sollario.robot.client.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rescue system settings, read from the "rescue" wrapper. This class is not an IBootObject, and it
 * has os where the boot objects have dist and lang.
 */
public class Rescue {

	public Rescue(JSONObject json) {
		try {
			json = json.getJSONObject("rescue");
			_server_ip = json.getString("server_ip");
			_server_number = json.getInt("server_number");
			
			// os and arch each take either a single value or an array. A null or absent key leaves
			// the list empty, and other types are ignored.
			if (!json.isNull("os")) {
				Object doc = json.get("os");
				if (doc instanceof JSONArray) {
					JSONArray array = (JSONArray)doc;
					for (int i = 0; i < array.length(); i++)
						_os.add(array.getString(i));
				}
				else if (doc instanceof String)
					_os.add((String)doc);
			}
			if (!json.isNull("arch")) {
				Object doc = json.get("arch");
				if (doc instanceof JSONArray) {
					JSONArray array = json.getJSONArray("arch");
					for (int i = 0; i < array.length(); i++)
						_arch.add(array.getInt(i));
				}
				else if (doc instanceof Integer)
					_arch.add((Integer)doc);
			}
			
			_active = json.getBoolean("active");
			_password = json.getString("password");
			// authorized_key and host_key must be arrays when present. A null or absent key leaves
			// the list empty.
			if (!json.isNull("authorized_key")) {
				JSONArray array = json.getJSONArray("authorized_key");
				for (int i = 0; i < array.length(); i++)
					_authorized_key.add(array.getString(i));
			}
			if (!json.isNull("host_key")) {
				JSONArray array = json.getJSONArray("host_key");
				for (int i = 0; i < array.length(); i++)
					_host_key.add(array.getString(i));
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

	public List<String> getOs() {
		return _os;
	}

	public List<Integer> getArch() {
		return _arch;
	}

	public boolean isActive() {
		return _active;
	}

	public String getPassword() {
		return _password;
	}

	public List<String> getAuthorizedKey() {
		return _authorized_key;
	}

	public List<String> getHostKey() {
		return _host_key;
	}
	
	private String _server_ip;
	private int _server_number;
	private List<String> _os = new ArrayList<String>();
	private List<Integer> _arch = new ArrayList<Integer>();
	private boolean _active;
	private String _password;
	private List<String> _authorized_key = new ArrayList<String>();
	private List<String> _host_key = new ArrayList<String>();
}
