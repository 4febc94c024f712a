/*
 * Holds the server address and number from the "wol" object of a response, as a plain value
 * without Parcel support.
 */
package de.sollario.robot.client.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Wol {
    private String _server_ip;
    private int _server_number;

    public String getServerIp() {
        return _server_ip;
    }

    public int getServerNumber() {
        return _server_number;
    }

    /**
     * A missing key or wrongly typed value throws a RuntimeException wrapping the JSONException.
     */
    public Wol(JSONObject result) {
        try {
            JSONObject obj = result.getJSONObject("wol");
            _server_ip = obj.getString("server_ip");
            _server_number = obj.getInt("server_number");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
