package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A separate MAC bound to one IP, read from the "mac" wrapper.
 */
public class MacIp implements Parcelable {

	public MacIp(JSONObject json) {
		try {
			json = json.getJSONObject("mac");
			_ip = json.getString("ip");
			_mac = json.getString("mac");
		}
		catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public String getIp() {
		return _ip;
	}

	public String getMac() {
		return _mac;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_ip);
		dest.writeString(_mac);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<MacIp> CREATOR = new Parcelable.Creator<MacIp>() {
		@Override
		public MacIp createFromParcel(Parcel source) {
			return new MacIp(source);
		}

		@Override
		public MacIp[] newArray(int size) {
			return new MacIp[size];
		}
	};
	/**
	 * Reads ip and then mac, the same order writeToParcel writes them.
	 */
	private MacIp(Parcel parcel) {
		_ip = parcel.readString();
		_mac = parcel.readString();
	}
	
	private String _ip;
	private String _mac;
}
