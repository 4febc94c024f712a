package de.sollario.robot.client.objects;

import de.sollario.robot.interfaces.IBootObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Linux install settings for a server, read from the "linux" wrapper.
 */
public class Linux implements IBootObject {

	public Linux(JSONObject json) {
		try {
			json = json.getJSONObject("linux");
			_server_ip = json.getString("server_ip");
			_server_number = json.getInt("server_number");
			
			// dist, arch and lang each accept either a single value or an array, and both shapes
			// end up as a list. A null or absent key leaves the list empty, never null. A value of
			// any other type is skipped silently.
			if (!json.isNull("dist")) {
				Object doc = json.get("dist");
				if (doc instanceof JSONArray) {
					JSONArray array = (JSONArray)doc;
					for (int i = 0; i < array.length(); i++)
						_dist.add(array.getString(i));
				}
				else if (doc instanceof String)
					_dist.add((String)doc);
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
			
			if (!json.isNull("lang")) {
				Object doc = json.get("lang");
				if (doc instanceof JSONArray) {
					JSONArray array = (JSONArray)doc;
					for (int i = 0; i < array.length(); i++)
						_lang.add(array.getString(i));
				}
				else if (doc instanceof String)
					_lang.add((String)doc);
			}
			
			_active = json.getBoolean("active");
			_password = json.getString("password");
			
			// Unlike dist, authorized_key and host_key must be arrays when present. A single
			// string makes getJSONArray throw, which ends up as a RuntimeException.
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
	
	@Override
	public String getServerIp() {
		return _server_ip;
	}

	@Override
	public int getServerNumber() {
		return _server_number;
	}

	@Override
	public List<String> getDist() {
		return _dist;
	}

	@Override
	public List<Integer> getArch() {
		return _arch;
	}

	@Override
	public List<String> getLang() {
		return _lang;
	}

	@Override
	public boolean isActive() {
		return _active;
	}

	@Override
	public String getPassword() {
		return _password;
	}

	@Override
	public BootType getType() {
		return BootType.LINUX;
	}

	public List<String> getAuthorizedKey() {
		return _authorized_key;
	}

	public List<String> getHostKey() {
		return _host_key;
	}
	
	private String _server_ip;
	private int _server_number;
	private List<String> _dist = new ArrayList<String>();
	private List<Integer> _arch = new ArrayList<Integer>();
	private List<String> _lang = new ArrayList<String>();
	private boolean _active;
	private String _password;
	private List<String> _authorized_key = new ArrayList<String>();
	private List<String> _host_key = new ArrayList<String>();
}
