package de.sollario.robot.client.objects;

import de.sollario.robot.interfaces.IBootObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cPanel boot option. dist, arch and lang each accept either an array or a single value.
 */
public class Cpanel implements IBootObject {
	private String _server_ip;
	private int _server_number;
	/**
	 * These lists start empty and are only appended to, so the getters never return null.
	 */
	private List<String> _dist = new ArrayList<>();
	private List<Integer> _arch = new ArrayList<>();
	private List<String> _lang = new ArrayList<>();
	private boolean _active;
	private String _password;
	private String _hostname;

	public Cpanel(JSONObject object) {
		try {
			JSONObject jsonObject = object.getJSONObject("cpanel");
			this._server_ip = jsonObject.getString("server_ip");
			this._server_number = jsonObject.getInt("server_number");
			// isNull is also true for a missing key, so an absent dist leaves the list empty.
			if(!jsonObject.isNull("dist")) {
				Object o = jsonObject.get("dist");
				if(o instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray)o;
					for (int i = 0; i < jsonArray.length(); i++) {
						_dist.add(jsonArray.getString(i));
					}
				} else if (o instanceof String) {
					_dist.add((String)o);
				}
			}
			if(!jsonObject.isNull("arch")) {
				Object o = jsonObject.get("arch");
				if(o instanceof JSONArray) {
					JSONArray jsonArray = jsonObject.getJSONArray("arch");
					for (int i = 0; i < jsonArray.length(); i++) {
						_arch.add(jsonArray.getInt(i));
					}
				} else if (o instanceof Integer) {
					_arch.add((int)o);
				}
			}
			if(!jsonObject.isNull("lang")) {
				Object o = jsonObject.get("lang");
				if(o instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) o;
					for (int i = 0; i < jsonArray.length(); i++) {
						_lang.add(jsonArray.getString(i));
					}
				} else if (o instanceof String) {
					_lang.add((String)o);
				}
			}
			// active, password and hostname are required. If any is missing, a RuntimeException is
			// thrown.
			this._active = jsonObject.getBoolean("active");
			this._password = jsonObject.getString("password");
			this._hostname = jsonObject.getString("hostname");
		} catch (JSONException e) {
			throw new RuntimeException(e);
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
		return BootType.CPANEL;
	}

	public String getHostname() {
		return _hostname;
	}
}
