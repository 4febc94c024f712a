/*
 * Holds one subnet entry read from the "subnet" object of a response. It serves its hourly, daily
 * and monthly traffic values and warning flag through the traffic-warning interface. As a
 * Parcelable, writeToParcel and the private Parcel constructor mirror each other field for field.
 * Their order is the strings, the server number, the traffic values, then the three flags as one
 * array, which differs from the field declaration order.
 */
package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.sollario.robot.interfaces.ITrafficWarningObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Subnet implements Parcelable, ITrafficWarningObject {
    private String _ip;
    private String _mask;
    private String _gateway;
    private String _server_ip;
    private int _server_number;
    private boolean _failover;
    private boolean _locked;
    private boolean _traffic_warnings;
    private int _traffic_hourly;
    private int _traffic_daily;
    private int _traffic_monthly;

    @Override
    public String getIp() {
        return _ip;
    }

    public String getMask() {
        return _mask;
    }

    public String getGateway() {
        return _gateway;
    }

    public String getServerIp() {
        return _server_ip;
    }

    public int getServerNumber() {
        return _server_number;
    }

    public boolean isFailover() {
        return _failover;
    }

    public boolean isLocked() {
        return _locked;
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

    /**
     * Expects the response wrapper, not the subnet object itself, and a missing key among the
     * eleven fields aborts with a RuntimeException.
     */
    public Subnet(JSONObject result) {
        try {
            JSONObject obj = result.getJSONObject("subnet");
            _ip = obj.getString("ip");
            _mask = obj.getString("mask");
            _gateway = obj.getString("gateway");
            _server_ip = obj.getString("server_ip");
            _server_number = obj.getInt("server_number");
            _failover = obj.getBoolean("failover");
            _locked = obj.getBoolean("locked");
            _traffic_warnings = obj.getBoolean("traffic_warnings");
            _traffic_hourly = obj.getInt("traffic_hourly");
            _traffic_daily = obj.getInt("traffic_daily");
            _traffic_monthly = obj.getInt("traffic_monthly");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values carry no keys, so any change here needs the same change at the same position
     * in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ip);
        dest.writeString(_mask);
        dest.writeString(_gateway);

        dest.writeString(_server_ip);
        dest.writeInt(_server_number);

        dest.writeInt(_traffic_hourly);
        dest.writeInt(_traffic_daily);
        dest.writeInt(_traffic_monthly);

        // The packed flags are read back as failover, locked and traffic warnings at indexes 0 to
        // 2.
        dest.writeBooleanArray(new boolean[]{ _failover, _locked, _traffic_warnings });
    }

    public static final Parcelable.Creator<Subnet> CREATOR
            = new Parcelable.Creator<Subnet>() {
        public Subnet createFromParcel(Parcel in) {
            return new Subnet(in);
        }

        public Subnet[] newArray(int size) {
            return new Subnet[size];
        }
    };

    /**
     * Reads in exactly the write order; swapping, say, gateway and server ip here would swap their
     * values silently, since both are strings.
     */
    private Subnet(Parcel in) {
        _ip = in.readString();
        _mask = in.readString();
        _gateway = in.readString();

        _server_ip = in.readString();
        _server_number = in.readInt();

        _traffic_hourly = in.readInt();
        _traffic_daily = in.readInt();
        _traffic_monthly = in.readInt();

        // Size 3 matches the written array, and a different length makes readBooleanArray fail.
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);

        _failover = booleans[0];
        _locked = booleans[1];
        _traffic_warnings = booleans[2];
    }
}
