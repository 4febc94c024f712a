package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One firewall rule. Every field may be null, and the rule can be changed through its setters.
 */
public class Rule implements Parcelable {
	/**
	 * Unlike the other objects, the fields are read straight from the given object with no wrapper
	 * key. A null or absent key becomes null.
	 */
	public Rule(JSONObject json) {
		try {
			_ip_version = json.isNull("ip_version") ? null : json.getString("ip_version");
			_name = json.isNull("name") ? null : json.getString("name");
			_dst_ip = json.isNull("dst_ip") ? null : json.getString("dst_ip");
			_src_ip = json.isNull("src_ip") ? null : json.getString("src_ip");
			_dst_port = json.isNull("dst_port") ? null : json.getString("dst_port");
			_src_port = json.isNull("src_port") ? null : json.getString("src_port");
			_protocol = json.isNull("protocol") ? null : json.getString("protocol");
			_tcp_flags = json.isNull("tcp_flags") ? null : json.getString("tcp_flags");
			_action = json.isNull("action") ? null : json.getString("action");
		}
		catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * A new rule starts as ipv4 with action accept, and every other field null.
	 */
	public Rule() {
		_ip_version = "ipv4";
		_action = "accept";
	}

	public String getIpVersion() {
		return _ip_version;
	}

	public String getName() {
		return _name;
	}

	public String getDstIp() {
		return _dst_ip;
	}

	public String getSrcIp() {
		return _src_ip;
	}

	public String getDstPort() {
		return _dst_port;
	}

	public String getSrcPort() {
		return _src_port;
	}

	public String getProtocol() {
		return _protocol;
	}

	public String getTcpFlags() {
		return _tcp_flags;
	}

	public String getAction() {
		return _action;
	}

	public void setIpVersion(String ip_version) {
		_ip_version = ip_version;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setDstIp(String dst_ip) {
		_dst_ip = dst_ip;
	}

	public void setSrcIp(String src_ip) {
		_src_ip = src_ip;
	}

	public void setDstPort(String dst_port) {
		_dst_port = dst_port;
	}

	public void setSrcPort(String src_port) {
		_src_port = src_port;
	}

	public void setProtocol(String protocol) {
		_protocol = protocol;
	}

	public void setTcpFlags(String tcp_flags) {
		_tcp_flags = tcp_flags;
	}

	public void setAction(String action) {
		_action = action;
	}

	/**
	 * writeString accepts null, so null fields come back null. The order here must match
	 * Rule(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_ip_version);
		dest.writeString(_name);
		dest.writeString(_dst_ip);
		dest.writeString(_src_ip);
		dest.writeString(_dst_port);
		dest.writeString(_src_port);
		dest.writeString(_protocol);
		dest.writeString(_tcp_flags);
		dest.writeString(_action);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Rule> CREATOR = new Parcelable.Creator<Rule>() {
		@Override
		public Rule createFromParcel(Parcel source) {
			return new Rule(source);
		}

		@Override
		public Rule[] newArray(int size) {
			return new Rule[size];
		}
	};

	private Rule(Parcel parcel) {
		_ip_version = parcel.readString();
		_name = parcel.readString();
		_dst_ip = parcel.readString();
		_src_ip = parcel.readString();
		_dst_port = parcel.readString();
		_src_port = parcel.readString();
		_protocol = parcel.readString();
		_tcp_flags = parcel.readString();
		_action = parcel.readString();
	}
	
	/**
	 * A non-null name is returned as it is. Otherwise the text is built from the IPs and ports
	 * separated by spaces, each port prefixed with ":", and the protocol appended after " - ". For
	 * example, src_port 1024, dst_port 80 and protocol tcp give ":1024 :80 - tcp". If all of these
	 * fields are null, the result is "".
	 */
	@Override
	public String toString() {
		String str = _name;
		if (str == null) {
			str = "";
			str += _src_ip == null ? "" : _src_ip;
			str += (_dst_ip == null ? "" : (str.length() > 0 ? " " : "") + _dst_ip);
			str += _src_port == null ? "" : (str.length() > 0 ? " " : "") + ":" + _src_port;
			str += _dst_port == null ? "" : (str.length() > 0 ? " " : "") + ":" + _dst_port;
			str += _protocol == null ? "" : (str.length() > 0 ? " - " : "") + _protocol;
		}
		return str;
	}

	private String _ip_version;
	private String _name;
	private String _dst_ip;
	private String _src_ip;
	private String _dst_port;
	private String _src_port;
	private String _protocol;
	private String _tcp_flags;
	private String _action;
}
