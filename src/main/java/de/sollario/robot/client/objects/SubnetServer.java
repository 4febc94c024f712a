/*
 * Holds an address and mask pair. It is parsed from a flat JSON object holding "ip" and "mask",
 * restored from a Parcel, or left as two empty strings, and toString joins the two for display.
 */
package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubnetServer implements Parcelable {
    private String _ip;
    private String _mask;

    public String getIp() {
        return _ip;
    }

    public String getMask() {
        return _mask;
    }

    /**
     * Reads the keys straight from the given object without unwrapping a named child.
     */
    public SubnetServer(JSONObject result) {
        try {
            _ip = result.getString("ip");
            _mask = result.getString("mask");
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
        dest.writeString(_ip);
        dest.writeString(_mask);
    }

    public static final Parcelable.Creator<SubnetServer> CREATOR
            = new Parcelable.Creator<SubnetServer>() {
        public SubnetServer createFromParcel(Parcel in) {
            return new SubnetServer(in);
        }

        public SubnetServer[] newArray(int size) {
            return new SubnetServer[size];
        }
    };

    public SubnetServer(Parcel in) {
        _ip = in.readString();
        _mask = in.readString();
    }

    /**
     * Empty strings keep the getters from returning null, and toString then gives " /".
     */
    public SubnetServer() {
        _ip = "";
        _mask = "";
    }

    @Override
    public String toString() {
        return _ip + " /" + _mask;
    }
}
