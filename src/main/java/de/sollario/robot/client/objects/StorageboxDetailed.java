/*
 * Extends the base storage box with quota, usage, protocol flags and server name. These come from
 * the "storagebox" object of an API response or are restored from a Parcel. The base class
 * consumes its share of both sources first. So the JSON constructor passes the whole response up,
 * and the Parcel constructor reads only after super has taken its values. writeToParcel and the
 * private Parcel constructor must keep the same sequence of fields.
 */
package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageboxDetailed extends Storagebox implements Parcelable {
    private int _disk_quota;
    private int _disk_usage;
    private int _disk_usage_data;
    private int _disk_usage_snapshots;
    /**
     * Boxed, but both constructors fill these three flags from primitive booleans, so the unboxing
     * in writeToParcel meets no null.
     */
    private Boolean _webdav;
    private Boolean _samba;
    private Boolean _zfs;
    private String _server;

    public int getDiskQuota() {
        return _disk_quota;
    }

    public int getDiskUsage() {
        return _disk_usage;
    }

    public int getDiskUsageData() {
        return _disk_usage_data;
    }

    public int getDiskUsageSnapshots() {
        return _disk_usage_snapshots;
    }

    public Boolean getWebdav() {
        return _webdav;
    }

    public Boolean getSamba() {
        return _samba;
    }

    public Boolean getZfs() {
        return _zfs;
    }

    public String getServer() {
        return _server;
    }

    /**
     * Any missing key or wrongly typed value surfaces as a RuntimeException wrapping the
     * JSONException, so no half-filled object is returned.
     */
    public StorageboxDetailed(JSONObject result) {
        super(result);
        try {
            JSONObject obj = result.getJSONObject("storagebox");
            _disk_quota = obj.getInt("disk_quota");
            _disk_usage = obj.getInt("disk_usage");
            _disk_usage_data = obj.getInt("disk_usage_data");
            _disk_usage_snapshots = obj.getInt("disk_usage_snapshots");
            _webdav = obj.getBoolean("webdav");
            _samba = obj.getBoolean("samba");
            _zfs = obj.getBoolean("zfs");
            _server = obj.getString("server");

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no keys, so this order must match the Parcel constructor exactly.
        // Reordering one side shifts every later value silently. The base fields come first.
        super.writeToParcel(dest, flags);
        dest.writeInt(_disk_quota);
        dest.writeInt(_disk_usage);
        dest.writeInt(_disk_usage_data);
        dest.writeInt(_disk_usage_snapshots);

        // The three flags go as one array of length 3, in the order webdav, samba, zfs, and the
        // reader must size its array to match.
        dest.writeBooleanArray(new boolean[]{ _webdav, _samba, _zfs });

        dest.writeString(_server);
    }

    public static final Parcelable.Creator<StorageboxDetailed> CREATOR
            = new Parcelable.Creator<StorageboxDetailed>() {
        public StorageboxDetailed createFromParcel(Parcel in) {
            return new StorageboxDetailed(in);
        }

        public StorageboxDetailed[] newArray(int size) {
            return new StorageboxDetailed[size];
        }
    };

    private StorageboxDetailed(Parcel in) {
        super(in);
        _disk_quota = in.readInt();
        _disk_usage = in.readInt();
        _disk_usage_data = in.readInt();
        _disk_usage_snapshots = in.readInt();

        // The length must equal the written array, since readBooleanArray fails when the stored
        // length differs.
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);

        _webdav = booleans[0];
        _samba = booleans[1];
        _zfs = booleans[2];

        _server = in.readString();
    }
}
