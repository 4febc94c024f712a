package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A separate MAC for a subnet: the ip with its mask, the current MAC and the possible_mac choices.
 */
public class MacSubnet implements Parcelable {

	public MacSubnet(JSONObject json) {
		try {
			json = json.getJSONObject("mac");
			_ip = json.getString("ip");
			_mask = json.getInt("mask");
			// A subnet without a separate MAC answers "mac": null.
			_mac = json.isNull("mac") ? null : json.getString("mac");
			
			_possible_mac = new HashMap<String, String>();
			// possible_mac is required and must be a JSON object. Every value in it is read with
			// getString.
			JSONObject json_possible_mac = json.getJSONObject("possible_mac");
			
			Iterator<String> iterator = json_possible_mac.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				_possible_mac.put(key, json_possible_mac.getString(key));
			}
		}
		catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public String getIp() {
		return _ip;
	}

	public int getMask() {
		return _mask;
	}

	public String getMac() {
		return _mac;
	}

	public Map<String, String> getPossibleMac() {
		return _possible_mac;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_ip);
		dest.writeInt(_mask);
		dest.writeString(_mac);
		// The map is written as an entry count followed by key/value pairs. MacSubnet(Parcel)
		// depends on this exact layout.
		dest.writeInt(_possible_mac.size());
		for (Map.Entry<String, String> entry : _possible_mac.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<MacSubnet> CREATOR = new Parcelable.Creator<MacSubnet>() {
		@Override
		public MacSubnet createFromParcel(Parcel source) {
			return new MacSubnet(source);
		}

		@Override
		public MacSubnet[] newArray(int size) {
			return new MacSubnet[size];
		}
	};
	private MacSubnet(Parcel parcel) {
		_possible_mac = new HashMap<String, String>();
		
		_ip = parcel.readString();
		_mask = parcel.readInt();
		_mac = parcel.readString();
		
		// A count of zero still leaves an empty map, never null.
		int possibleMacCount = parcel.readInt();
		for (int i = 0; i < possibleMacCount; i++) {
			String key = parcel.readString();
			String value = parcel.readString();
			_possible_mac.put(key, value);
		}
	}
	
	private String _ip;
	private int _mask;
	private String _mac;
	private Map<String, String> _possible_mac;
}
