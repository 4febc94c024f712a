package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.sollario.robot.interfaces.ITrafficWarningObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object for one IP entry, read from the "ip" wrapper of a response and passed between
 * components as a Parcelable.
 */
public class Ip implements Parcelable, ITrafficWarningObject {

	/**
	 * The payload must be wrapped under "ip". A missing required key or a wrong type throws a
	 * RuntimeException that wraps the JSONException.
	 */
	public Ip(JSONObject json) {
		try {
			json = json.getJSONObject("ip");
			_ip = json.getString("ip");
			_server_ip = json.getString("server_ip");
			_server_number = json.getInt("server_number");
			_locked = json.getBoolean("locked");
			// Both an explicit JSON null and an absent key leave the MAC null.
			_separate_mac = json.isNull("separate_mac") ? null : json.getString("separate_mac");
			_traffic_warnings = json.getBoolean("traffic_warnings");
			_traffic_hourly = json.getInt("traffic_hourly");
			_traffic_daily = json.getInt("traffic_daily");
			_traffic_monthly = json.getInt("traffic_monthly");
		}
		catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	public String getIp() {
		return _ip;
	}

	public String getServerIp() {
		return _server_ip;
	}

	public int getServerNumber() {
		return _server_number;
	}

	public boolean isLocked() {
		return _locked;
	}

	public String getSeparateMac() {
		return _separate_mac;
	}

	public void setSeparateMac(String separateMac) {
		_separate_mac = separateMac;
	}

	@Override
	public boolean isTrafficWarnings() {
		return _traffic_warnings;
	}

	@Override
	public int getTrafficHourly() {
		return _traffic_hourly;
	}

	@Override
	public int getTrafficDaily() {
		return _traffic_daily;
	}

	@Override
	public int getTrafficMonthly() {
		return _traffic_monthly;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_ip);
		dest.writeString(_server_ip);
		dest.writeInt(_server_number);
		dest.writeString(_separate_mac);
		dest.writeInt(_traffic_hourly);
		dest.writeInt(_traffic_daily);
		dest.writeInt(_traffic_monthly);
		// The two flags go last, as one two-element array after the ints. Ip(Parcel) must read
		// every field in exactly this order.
		dest.writeBooleanArray(new boolean[] {
			_locked, _traffic_warnings
		});
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		return _ip;
	}
	
	public static final Parcelable.Creator<Ip> CREATOR = new Parcelable.Creator<Ip>() {
		@Override
		public Ip createFromParcel(Parcel source) {
			return new Ip(source);
		}

		@Override
		public Ip[] newArray(int size) {
			return new Ip[size];
		}
	};

	private Ip(Parcel parcel) {
		_ip = parcel.readString();
		_server_ip = parcel.readString();
		_server_number = parcel.readInt();
		_separate_mac = parcel.readString();
		_traffic_hourly = parcel.readInt();
		_traffic_daily = parcel.readInt();
		_traffic_monthly = parcel.readInt();
		
		// The length must stay 2 to match the array written in writeToParcel.
		boolean[] tmp = new boolean[2];
		parcel.readBooleanArray(tmp);
		_locked = tmp[0];
		_traffic_warnings = tmp[1];
	}
	
	private String _ip;
	private String _server_ip;
	private int _server_number;
	private boolean _locked;
	private String _separate_mac;
	
	private boolean _traffic_warnings;
	private int _traffic_hourly;
	private int _traffic_daily;
	private int _traffic_monthly;
}
