package de.sollario.robot.client;

import android.os.AsyncTask;

import de.sollario.robot.interfaces.IRobotResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request off the UI thread. It then calls success or error on the callback in
 * onPostExecute.
 */
class RobotClientAsync extends AsyncTask<Void, Void, String> {
	private String _resource;
	private String _method;
	private String _username;
	private String _password;
	private Object _data;
	private IRobotResponse _response;
	private JSONObject _jsonObjectError;

	public RobotClientAsync(String resource, String method, String username, String password, IRobotResponse response) {
		_resource = resource;
		_method = method;
		_username = username;
		_password = password;
		_data = null;
		_response = response;
	}

	public RobotClientAsync(String resource, String method, String username, String password, Object data, IRobotResponse response) {
		_resource = resource;
		_method = method;
		_username = username;
		_password = password;
		_data = data;
		_response = response;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response;

		try {
			response = RobotClient.fetchResource(_resource, _method, _username, _password, _data);
		} catch (RobotClientException robotClientException) {
			try {
				_jsonObjectError = new JSONObject(robotClientException.getJsonString());
			} catch (JSONException e) {
				_jsonObjectError = new JSONObject();
			}
			// A null result is what onPostExecute treats as failure.
			return null;
		}
		return response;
	}

	protected void onPostExecute(String response) {
		if(response == null)
			_response.error(_jsonObjectError);
		else
			_response.success(response);
	}
}
