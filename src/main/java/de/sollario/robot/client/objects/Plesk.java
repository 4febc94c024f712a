package de.sollario.robot.client.objects;

import de.sollario.robot.interfaces.IBootObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plesk install settings, read from the "plesk" wrapper. dist, arch and lang are handled the same
 * way as in Linux, and there is an added hostname.
 */
public class Plesk implements IBootObject {

	public Plesk(JSONObject json) {
		try {
			json = json.getJSONObject("plesk");
			_server_ip = json.getString("server_ip");
			_server_number = json.getInt("server_number");
			
			// Either a single string or an array is accepted. A null or absent key leaves the list
			// empty, and any other type is ignored.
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
			// hostname is required; if it is missing, the whole constructor fails with a
			// RuntimeException.
			_hostname = json.getString("hostname");
			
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
		return BootType.PLESK;
	}

	public String getHostname() {
		return _hostname;
	}
	
	private String _server_ip;
	private int _server_number;
	private List<String> _dist = new ArrayList<String>();
	private List<Integer> _arch = new ArrayList<Integer>();
	private List<String> _lang = new ArrayList<String>();
	private boolean _active;
	private String _password;
	private String _hostname;
}
