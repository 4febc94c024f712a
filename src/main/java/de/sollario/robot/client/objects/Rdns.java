package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reverse DNS entry: an IP and its PTR, read from the "rdns" wrapper.
 */
public class Rdns implements Parcelable {

	public Rdns(JSONObject json) {
		try {
			json = json.getJSONObject("rdns");
			_ip = json.getString("ip");
			_ptr = json.getString("ptr");
		}
		catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public String getIp() {
		return _ip;
	}

	public String getPtr() {
		return _ptr;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_ip);
		dest.writeString(_ptr);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Rdns> CREATOR = new Parcelable.Creator<Rdns>() {
		@Override
		public Rdns createFromParcel(Parcel source) {
			return new Rdns(source);
		}

		@Override
		public Rdns[] newArray(int size) {
			return new Rdns[size];
		}
	};

	/**
	 * The read order must match writeToParcel: ip, then ptr.
	 */
	private Rdns(Parcel parcel) {
		_ip = parcel.readString();
		_ptr = parcel.readString();
	}
	
	private String _ip;
	private String _ptr;
}
