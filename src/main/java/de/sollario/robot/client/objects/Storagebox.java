package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.sollario.robot.enums.ServerType;
import de.sollario.robot.interfaces.IServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Storage box account from a "storagebox" JSON object. A missing key or unparsable date becomes a
 * RuntimeException.
 */
public class Storagebox implements IServer, Parcelable {

	private int _id;
	private String _login;
	private String _name;
	private String _product;
	/**
	 * Boxed. writeToParcel unboxes it, so it must not be null at that point.
	 */
	private Boolean _cancelled;
	private Date _paid_until;

	public Storagebox(JSONObject jsonObject) {
		try {
			JSONObject storagebox = jsonObject.getJSONObject("storagebox");
			this._id = storagebox.getInt("id");
			this._login = storagebox.getString("login");
			this._name = storagebox.getString("name");
			this._product = storagebox.getString("product");
			this._cancelled = storagebox.getBoolean("cancelled");
			this._paid_until = new SimpleDateFormat("yyyy-MM-dd").parse(storagebox.getString("paid_until"));
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	@Override
	public int getId() {
		return _id;
	}

	public String getLogin() {
		return _login;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getProduct() {
		return _product;
	}

	public Boolean getCancelled() {
		return _cancelled;
	}

	public Date getPaidUntil() {
		return _paid_until;
	}

	/**
	 * Maps the capacity in the product name to a snapshot limit that is one fifth of it: "10"
	 * gives 2 and "60" gives 12. For example, a product ending in "30" allows 6. A null product, a
	 * product shorter than two characters, or an unknown suffix falls back to 2.
	 */
	public int getMaxSnapshots() {
		int numberOfSnapshots = 2;

		try {
			// the product name carries the box capacity after its two-letter prefix
			String boxCapacity = _product.substring(2);
			switch (boxCapacity) {
				case "10":
					numberOfSnapshots = 2;
					break;
				case "20":
					numberOfSnapshots = 4;
					break;
				case "30":
					numberOfSnapshots = 6;
					break;
				case "40":
					numberOfSnapshots = 8;
					break;
				case "50":
					numberOfSnapshots = 10;
					break;
				case "60":
					numberOfSnapshots = 12;
					break;
				default:
					numberOfSnapshots = 2;
			}
		} catch (Exception e) {
			return numberOfSnapshots;
		}

		return numberOfSnapshots;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Placeholder instance; -1 means there is no id.
	 */
	public Storagebox() {
		_id = -1;
		_login = "";
		_name = "";
		_product = "";
		_cancelled = false;
		_paid_until = new Date();
	}

	/**
	 * Reads in the same order writeToParcel writes. cancelled comes back through a one-element
	 * array.
	 */
	protected Storagebox(Parcel in) {
		boolean[] booleans = new boolean[1];

		_id = in.readInt();
		_login = in.readString();
		_name = in.readString();
		_product = in.readString();
		in.readBooleanArray(booleans);
		_cancelled = booleans[0];
		_paid_until = new Date(in.readLong());
	}

	public static final Creator<Storagebox> CREATOR = new Creator<Storagebox>() {
		@Override
		public Storagebox createFromParcel(Parcel source) {
			return new Storagebox(source);
		}

		@Override
		public Storagebox[] newArray(int size) {
			return new Storagebox[size];
		}
	};

	/**
	 * Order must match Storagebox(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(_login);
		dest.writeString(_name);
		dest.writeString(_product);
		dest.writeBooleanArray(new boolean[] { _cancelled });
		dest.writeLong(_paid_until.getTime());
	}

	@Override
	public ServerType getType() {
		return ServerType.StorageBox;
	}

	/**
	 * _name must be non-null. It is appended only when non-empty.
	 */
	@Override
	public String toString() {
		return (_name.length() > 0) ? _product + " | " + _name : _product;
	}
}
