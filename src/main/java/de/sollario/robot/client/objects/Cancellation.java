package de.sollario.robot.client.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancellation {
	private String _server_ip;
	private int _server_number;
	private String _server_name;
	private Date _earliest_cancellation_date;
	private boolean _cancelled;
	private Date _cancellation_date;
	private String _cancellation_reason;
	private List<String> _possible_cancellation_reasons;

	public Cancellation(JSONObject object) {
		try {
			JSONObject jsonObject = object.getJSONObject("cancellation");
			this._server_ip = jsonObject.getString("server_ip");
			this._server_number = jsonObject.getInt("server_number");
			this._server_name = jsonObject.getString("server_name");
			// Dates are parsed as day-only values, at midnight in the device's default time zone.
			this._earliest_cancellation_date = new SimpleDateFormat("yyyy-MM-dd").parse(jsonObject.getString("earliest_cancellation_date"));
			this._cancelled = jsonObject.getBoolean("cancelled");
			// A JSON null gives a null date.
			this._cancellation_date = jsonObject.isNull("cancellation_date") ? null : new SimpleDateFormat("yyyy-MM-dd").parse(jsonObject.getString("cancellation_date"));
			// The value is either an array of possible reasons, which leaves the chosen reason
			// null, or the chosen reason as a string.
			Object o = jsonObject.get("cancellation_reason");
			_possible_cancellation_reasons = new ArrayList<>();
			if(o instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)o;
				for (int i = 0; i < jsonArray.length(); i++) {
					_possible_cancellation_reasons.add(jsonArray.getString(i));
				}
				this._cancellation_reason = null;
			} else {
				this._cancellation_reason = (String)o;
			}
		} catch (JSONException | ParseException e) {
			// Errors are only printed. Fields assigned before the failure keep their values and
			// the rest stay at defaults. If the failure comes before the list is created, the list
			// stays null.
			e.printStackTrace();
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

	public Date getEarliestCancellationDate() {
		return _earliest_cancellation_date;
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	public Date getCancellationDate() {
		return _cancellation_date;
	}

	public String getCancellationReason() {
		return _cancellation_reason;
	}

	public List<String> getPossibleCancellationReasons() {
		return _possible_cancellation_reasons;
	}
}
