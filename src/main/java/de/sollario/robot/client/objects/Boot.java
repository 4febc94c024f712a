package de.sollario.robot.client.objects;

import de.sollario.robot.interfaces.IBootObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Boot {
	private Rescue _rescue;
	private Linux _linux;
	private Vnc _vnc;
	private Windows _windows;
	private Plesk _plesk;
	private Cpanel _cpanel;
	private List<IBootObject> _list;

	public Boot(JSONObject json) {
		try {
			JSONObject jsonObject = json.getJSONObject("boot");
			// Each section's constructor takes the whole boot object and reads its own key from
			// it. A missing or null key leaves that section null.
			if(!jsonObject.isNull("rescue"))
				_rescue = new Rescue(jsonObject);
			if(!jsonObject.isNull("linux"))
				_linux = new Linux(jsonObject);
			if(!jsonObject.isNull("vnc"))
				_vnc = new Vnc(jsonObject);
			if(!jsonObject.isNull("windows"))
				_windows = new Windows(jsonObject);
			if(!jsonObject.isNull("plesk"))
				_plesk = new Plesk(jsonObject);
			if(!jsonObject.isNull("cpanel"))
				_cpanel = new Cpanel(jsonObject);
			// Rescue is kept out of this list. It is reached only through getRescue, so
			// isAnyActive checks it separately.
			_list = new ArrayList<>();
			if(_linux != null)
				_list.add(_linux);
			if(_vnc != null)
				_list.add(_vnc);
			if(_windows != null)
				_list.add(_windows);
			if(_plesk != null)
				_list.add(_plesk);
			if(_cpanel != null)
				_list.add(_cpanel);
		} catch (JSONException e) {
			// Malformed JSON surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public Rescue getRescue() {
		return _rescue;
	}

	public Linux getLinux() {
		return _linux;
	}

	public Vnc getVnc() {
		return _vnc;
	}

	public Windows getWindows() {
		return _windows;
	}

	public Plesk getPlesk() {
		return _plesk;
	}

	public Cpanel getCpanel() {
		return _cpanel;
	}

	public List<IBootObject> getObjects() {
		return _list;
	}

	public boolean isAnyActive() {
		boolean isActive = false;
		for(IBootObject bootObject : _list) {
			if(bootObject.isActive()) {
				isActive = true;
				break;
			}
		}
		// Rescue is checked on its own because the list loop never sees it.
		isActive = (_rescue != null && _rescue.isActive()) ? true : isActive;
		return isActive;
	}
}
