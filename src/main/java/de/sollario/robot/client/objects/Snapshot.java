package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * One snapshot from a "snapshot" JSON object. A missing key or unparsable timestamp becomes a
 * RuntimeException.
 */
public class Snapshot implements Parcelable {

	private Date _timestamp;
	private String _name;
	private int _size;

	public Snapshot(JSONObject object) {
		try {
			JSONObject snapshot = object.getJSONObject("snapshot");
			this._name = snapshot.getString("name");
			// The Z pattern expects a numeric offset such as +0100 at the end of the timestamp.
			this._timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(snapshot.getString("timestamp"));
			this._size = snapshot.getInt("size");
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	public String getName() {
		return _name;
	}

	public Date getTimestamp() {
		return _timestamp;
	}

	public int getSize() {
		return _size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match Snapshot(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._name);
		dest.writeLong(this._timestamp.getTime());
		dest.writeInt(this._size);
	}

	private Snapshot(Parcel in) {
		this._name = in.readString();
		this._timestamp = new Date(in.readLong());
		this._size = in.readInt();
	}

	public static final Creator<Snapshot> CREATOR = new Creator<Snapshot>() {
		@Override
		public Snapshot createFromParcel(Parcel source) {
			return new Snapshot(source);
		}

		@Override
		public Snapshot[] newArray(int size) {
			return new Snapshot[size];
		}
	};
}
