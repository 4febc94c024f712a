package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Failover implements Parcelable {
	private String _ip;
	private String _netmask;
	private String _server_ip;
	private int _server_number;
	private String _active_server_ip;

	/**
	 * All five fields are required. A missing one throws a RuntimeException.
	 */
	public Failover(JSONObject object) {
		try {
			JSONObject jsonObject = object.getJSONObject("failover");
			this._ip = jsonObject.getString("ip");
			this._netmask = jsonObject.getString("netmask");
			this._server_ip = jsonObject.getString("server_ip");
			this._server_number = jsonObject.getInt("server_number");
			this._active_server_ip = jsonObject.getString("active_server_ip");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A placeholder with empty strings and server number -1.
	 */
	public Failover() {
		this._ip = "";
		this._netmask = "";
		this._server_ip = "";
		this._server_number = -1;
		this._active_server_ip = "";
	}

	public String getIp() {
		return _ip;
	}

	public String getNetmask() {
		return _netmask;
	}

	public String getServerIp() {
		return _server_ip;
	}

	public int getServerNumber() {
		return _server_number;
	}

	public String getActiveServerIp() {
		return _active_server_ip;
	}

	@NonNull
	@Override
	public String toString() {
		// For example, server number 321 gives "#321 - " followed by the active server IP.
		return "#" + getServerNumber() + " - " + getActiveServerIp();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in Failover(Parcel).
		dest.writeString(_ip);
		dest.writeString(_netmask);
		dest.writeString(_server_ip);
		dest.writeInt(_server_number);
		dest.writeString(_active_server_ip);
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them.
	 */
	private Failover(Parcel parcel) {
		_ip = parcel.readString();
		_netmask = parcel.readString();
		_server_ip = parcel.readString();
		_server_number = parcel.readInt();
		_active_server_ip = parcel.readString();
	}

	public static final Parcelable.Creator<Failover> CREATOR = new Parcelable.Creator<Failover>() {
		public Failover createFromParcel(Parcel in) {
			return new Failover(in);
		}

		public Failover[] newArray(int size) {
			return new Failover[size];
		}
	};
}
