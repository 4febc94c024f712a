package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.sollario.robot.enums.ServerType;
import de.sollario.robot.interfaces.IServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Account record read from the "server" member of a JSON response. It is parcelled as a fixed
 * sequence of fields, and ServerDetailed appends its own fields after that sequence.
 */
public class Server implements Parcelable, IServer {

	public static final String STATUS_IN_PROCESS = "in process";
	public static final String STATUS_READY = "ready";

	private String _server_ip;
	private int _server_number;
	private String _server_name;
	private String _product;
	private String _dc;
	private String _traffic;
	private String _status;
	private boolean _cancelled;
	private Date _paid_until;

	/**
	 * Only server_ip and server_name may be null. Any other missing key or an unparsable date is
	 * rethrown unchecked, so no partly filled object escapes.
	 */
	public Server(JSONObject object) {
		try {
			JSONObject server = object.getJSONObject("server");
			this._server_ip = (server.isNull("server_ip")) ? null : server.getString("server_ip");
			this._server_number = server.getInt("server_number");
			this._server_name = (server.isNull("server_name")) ? null : server.getString("server_name");
			this._product = server.getString("product");
			this._dc = server.getString("dc");
			this._traffic = server.getString("traffic");
			this._status = server.getString("status");
			this._cancelled = server.getBoolean("cancelled");
			// Date only, read as midnight in the device's default time zone.
			this._paid_until = new SimpleDateFormat("yyyy-MM-dd").parse(server.getString("paid_until"));
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	public String getServerIp() {
		return _server_ip;
	}

	public int getServerNumber() {
		return _server_number;
	}

	public String getServerName() {
		return _server_name;
	}

	@Override
	public String getProduct() {
		return _product;
	}

	@Override
	public String getName() {
		return _server_name;
	}

	@Override
	public int getId() {
		return _server_number;
	}

	public String getDc() {
		return _dc;
	}

	public String getTraffic() {
		return _traffic;
	}

	public String getStatus() {
		return _status;
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	public Date getPaidUntil() {
		return _paid_until;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match Server(Parcel) field for field, because ServerDetailed reads its
	 * extra fields right after these.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._server_ip);
		dest.writeInt(this._server_number);
		dest.writeString(this._server_name);
		dest.writeString(this._product);
		dest.writeString(this._dc);
		dest.writeString(this._traffic);
		dest.writeString(this._status);
		// Written as a one-element array, so the reader must allocate a boolean array of length 1.
		dest.writeBooleanArray(new boolean[] { this._cancelled });
		dest.writeLong(this._paid_until.getTime());
	}

	/**
	 * Placeholder instance; -1 means there is no server number.
	 */
	public Server() {
		_server_ip = "";
		_server_number = -1;
		_server_name = "";
		_product = "";
		_dc = "";
		_traffic = "";
		_status = "";
		_cancelled = false;
		_paid_until = new Date();
	}

	/**
	 * Protected so ServerDetailed can read the base fields first.
	 */
	protected Server(Parcel in) {
		boolean[] booleans = new boolean[1];

		this._server_ip = in.readString();
		this._server_number = in.readInt();
		this._server_name = in.readString();
		this._product = in.readString();
		this._dc = in.readString();
		this._traffic = in.readString();
		this._status = in.readString();
		in.readBooleanArray(booleans);
		this._cancelled = booleans[0];
		this._paid_until = new Date(in.readLong());
	}

	public static final Creator<Server> CREATOR = new Creator<Server>() {
		@Override
		public Server createFromParcel(Parcel source) {
			return new Server(source);
		}

		@Override
		public Server[] newArray(int size) {
			return new Server[size];
		}
	};

	@Override
	public ServerType getType() {
		// Decided by the data-centre string alone. Any value starting with "v", in either case,
		// counts as vServer, and everything else as root server.
		return (_dc.toLowerCase().startsWith("v")) ? ServerType.vServer : ServerType.RootServer;
	}

	@Override
	public String toString() {
		// The name is appended only when non-empty, giving "product | name"; otherwise only the
		// product is shown.
		return (_server_name != null && _server_name.length() > 0) ? _product + " | " + _server_name : _product;
	}
}
