/*
 * Describes the VNC boot option of a server from the "vnc" object of a response. It holds the
 * server address and number, the offered distributions, architectures and languages, the active
 * flag and the password. getType lets callers handling any IBootObject tell it apart as VNC. Each
 * of the three lists accepts either a JSON array or one bare value.
 */
package de.sollario.robot.client.objects;

import de.sollario.robot.interfaces.IBootObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vnc implements IBootObject {
    private String _server_ip;
    private int _server_number;
    private List<String> _dist;
    private List<Integer> _arch;
    private List<String> _lang;
    private boolean _active;
    private String _password;

    public String getServerIp() {
        return _server_ip;
    }

    public int getServerNumber() {
        return _server_number;
    }

    public List<String> getDist() {
        return _dist;
    }

    public List<Integer> getArch() {
        return _arch;
    }

    public List<String> getLang() {
        return _lang;
    }

    public boolean isActive() {
        return _active;
    }

    public String getPassword() {
        return _password;
    }

    @Override
    public BootType getType() {
        return BootType.VNC;
    }

    /**
     * The lists are created before parsing, so an absent or null entry leaves them empty, not
     * null.
     */
    public Vnc(JSONObject result) {
        _dist = new ArrayList<String>();
        _arch = new ArrayList<Integer>();
        _lang = new ArrayList<String>();

        try {
            JSONObject obj = result.getJSONObject("vnc");
            _server_ip = obj.getString("server_ip");

            _server_number = obj.getInt("server_number");

            // isNull is true for a missing key as well as for a JSON null, so both skip the entry.
            if (!obj.isNull("dist")) {
                Object objVal = obj.get("dist");
                if (objVal instanceof JSONArray) {
                    JSONArray arr = (JSONArray) objVal;
                    for (int i = 0; i < arr.length(); i++) {
                        _dist.add(arr.getString(i));
                    }
                } else if (objVal instanceof String) {
                    _dist.add((String) objVal);
                }
            }

            if (!obj.isNull("arch")) {
                Object objVal = obj.get("arch");
                if (objVal instanceof JSONArray) {
                    JSONArray arr = obj.getJSONArray("arch");
                    for (int i = 0; i < arr.length(); i++) {
                        _arch.add(arr.getInt(i));
                    }
                } else if (objVal instanceof Integer) {
                    _arch.add((int) objVal);
                }
            }

            if (!obj.isNull("lang")) {
                Object objVal = obj.get("lang");
                if (objVal instanceof JSONArray) {
                    JSONArray arr = (JSONArray) objVal;
                    for (int i = 0; i < arr.length(); i++) {
                        _lang.add(arr.getString(i));
                    }
                } else if (objVal instanceof String) {
                    _lang.add((String) objVal);
                }
            }

            // These are read after the lists, so a missing active or password key still throws and
            // discards the lists already parsed.
            _active = obj.getBoolean("active");
            _password = obj.getString("password");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
