package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server's firewall setting with its rule list. It is Parcelable, so the field order in
 * writeToParcel must match Firewall(Parcel).
 */
public class Firewall implements Parcelable {
	private String _server_ip;
	private int _server_number;
	private String _status;
	private boolean _whitelist_hos;
	private String _port;
	private List<Rule> _rules;

	public Firewall(JSONObject object) {
		try {
			JSONObject jsonObject = object.getJSONObject("firewall");
			_server_ip = jsonObject.getString("server_ip");
			_server_number = jsonObject.getInt("server_number");
			_status = jsonObject.getString("status");
			_whitelist_hos = jsonObject.getBoolean("whitelist_hos");
			_port = jsonObject.getString("port");
			_rules = new ArrayList<>();
			// "rules" is required, but only its "input" array is read. A missing "input" gives an
			// empty list.
			JSONObject rules = jsonObject.getJSONObject("rules");
			if(rules.has("input")) {
				JSONArray input = rules.getJSONArray("input");
				for (int i = 0; i < input.length(); i++) {
					_rules.add(new Rule(input.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Built from a template: the status is active and whitelist_hos is true. The server IP, port
	 * and number stay at null/0.
	 */
	public Firewall(Template template) {
		_whitelist_hos = true;
		_status = STATUS_ACTIVE;
		_rules = template.getRules();
	}

	public String getServerIp() {
		return _server_ip;
	}

	public int getServerNumber() {
		return _server_number;
	}

	public String getStatus() {
		return _status;
	}

	public boolean isWhitelistHos() {
		return _whitelist_hos;
	}

	public String getPort() {
		return _port;
	}

	public List<Rule> getRules() {
		return _rules;
	}

	public void setStatus(String status) {
		this._status = status;
	}

	public void setWhitelistHos(boolean whitelist_hos) {
		this._whitelist_hos = whitelist_hos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_server_ip);
		dest.writeInt(_server_number);
		dest.writeString(_status);
		// The boolean is written as a one-element array and read back the same way.
		dest.writeBooleanArray(new boolean[]{_whitelist_hos});
		dest.writeString(_port);
		// Rule must be Parcelable with a CREATOR, which the constructor uses to read the list
		// back.
		dest.writeTypedList(_rules);
	}

	private Firewall(Parcel parcel) {
		_rules = new ArrayList<>();
		_server_ip = parcel.readString();
		_server_number = parcel.readInt();
		_status = parcel.readString();
		boolean[] values = new boolean[1];
		parcel.readBooleanArray(values);
		_whitelist_hos = values[0];
		_port = parcel.readString();
		// Rules are read last, matching their position in writeToParcel.
		parcel.readTypedList(_rules = new ArrayList<>(), Rule.CREATOR);
	}

	public static final Parcelable.Creator<Firewall> CREATOR = new Parcelable.Creator<Firewall>() {
		public Firewall createFromParcel(Parcel in) {
			return new Firewall(in);
		}

		public Firewall[] newArray(int size) {
			return new Firewall[size];
		}
	};

	/**
	 * Values of the status field.
	 */
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_DISABLED = "disabled";
	public static final String STATUS_IN_PROCESS = "in process";

	/**
	 * Values of the port field.
	 */
	public static final String PORT_MAIN = "main";
	public static final String PORT_KVM = "kvm";

	/**
	 * Rule action values.
	 */
	public static final String ACTION_DISCARD = "discard";
	public static final String ACTION_ACCEPT = "accept";

	/**
	 * Rule protocol values.
	 */
	public static final String PROTOCOL_TCP = "tcp";
	public static final String PROTOCOL_UDP = "udp";
	public static final String PROTOCOL_GRE = "gre";
	public static final String PROTOCOL_ESP = "esp";
	public static final String PROTOCOL_IPIP = "ipip";
	public static final String PROTOCOL_ICMP = "icmp";

	/**
	 * TCP flag values for rules.
	 */
	public static final String TCP_FLAG_ACK = "ack";
	public static final String TCP_FLAG_SYN = "syn";
	public static final String TCP_FLAG_RST = "rst";
	public static final String TCP_FLAG_PSH = "psh";
	public static final String TCP_FLAG_URG = "urg";
	public static final String TCP_FLAG_FIN = "fin";
}
