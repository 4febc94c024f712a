package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server plus IP list, subnets and feature flags, all read from the same "server" object as the
 * base fields.
 */
public class ServerDetailed extends Server implements Parcelable {
	
	private List<String> _ip;
	private List<SubnetServer> _subnetServer;
	private boolean _reset;
	private boolean _rescue;
	private boolean _vnc;
	private boolean _windows;
	private boolean _plesk;
	private boolean _cpanel;
	private boolean _wol;

	/**
	 * Both lists are never null. Subnets and flags are read only when the "ip" key exists. Without
	 * it, both lists stay empty and every flag stays false.
	 */
	public ServerDetailed(JSONObject jsonObject) {
		super(jsonObject);
		this._ip = new ArrayList<String>();
		this._subnetServer = new ArrayList<SubnetServer>();
		try {
			JSONObject server = jsonObject.getJSONObject("server");
			if (server.has("ip")) {
				if (!server.isNull("ip")) {
					JSONArray ip = server.getJSONArray("ip");
					for (int i = 0; i < ip.length(); i++) {
						this._ip.add(ip.getString(i));
					}
				}
				if (!server.isNull("subnet")) {
					JSONArray subnetArray = server.getJSONArray("subnet");
					for (int i = 0; i < subnetArray.length(); i++) {
						this._subnetServer.add(new SubnetServer(subnetArray.getJSONObject(i)));
					}
				}
				// Once "ip" is present these seven keys are required; a missing one throws.
				this._reset = server.getBoolean("reset");
				this._rescue = server.getBoolean("rescue");
				this._vnc = server.getBoolean("vnc");
				this._windows = server.getBoolean("windows");
				this._plesk = server.getBoolean("plesk");
				this._cpanel = server.getBoolean("cpanel");
				this._wol = server.getBoolean("wol");
			}
		} catch (JSONException exception) {
			throw new RuntimeException(exception);
		}
	}
	
	public List<String> getIp() {
		return this._ip;
	}
	
	public List<SubnetServer> getSubnet() {
		return this._subnetServer;
	}
	
	public boolean isReset() {
		return this._reset;
	}
	
	public boolean isRescue() {
		return this._rescue;
	}
	
	public boolean isVnc() {
		return this._vnc;
	}
	
	public boolean isWindows() {
		return this._windows;
	}
	
	public boolean isPlesk() {
		return this._plesk;
	}
	
	public boolean isCpanel() {
		return this._cpanel;
	}
	
	public boolean isWol() {
		return this._wol;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Base fields go first. The Parcel constructor calls super(in) before reading, so the two
	 * sides stay aligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeStringList(this._ip);
		dest.writeTypedList(this._subnetServer);
		
		// Each index is a fixed slot, and the reader below must use the same positions.
		boolean[] booleans = new boolean[7];
		booleans[0] = this._reset;
		booleans[1] = this._rescue;
		booleans[2] = this._vnc;
		booleans[3] = this._windows;
		booleans[4] = this._plesk;
		booleans[5] = this._cpanel;
		booleans[6] = this._wol;
		
		dest.writeBooleanArray(booleans);
	}
	
	/**
	 * Base fields get the placeholder values from Server().
	 */
	public ServerDetailed() {
		this._ip = new ArrayList<String>();
		this._subnetServer = new ArrayList<SubnetServer>();
	}

	private ServerDetailed(Parcel in) {
		super(in);
		boolean[] booleans = new boolean[7];
		this._ip = new ArrayList<String>();
		this._subnetServer = new ArrayList<SubnetServer>();
		
		in.readStringList(this._ip);
		// Each entry is rebuilt through SubnetServer.CREATOR, so it must read back what
		// writeTypedList wrote.
		in.readTypedList(this._subnetServer, SubnetServer.CREATOR);
		in.readBooleanArray(booleans);
		
		this._reset = booleans[0];
		this._rescue = booleans[1];
		this._vnc = booleans[2];
		this._windows = booleans[3];
		this._plesk = booleans[4];
		this._cpanel = booleans[5];
		this._wol = booleans[6];
	}
	
	public static final Creator<ServerDetailed> CREATOR = new Creator<ServerDetailed>() {
		
		@Override
		public ServerDetailed createFromParcel(Parcel source) {
			return new ServerDetailed(source);
		}
		
		@Override
		public ServerDetailed[] newArray(int size) {
			return new ServerDetailed[size];
		}
	};
}
