/*
 * Parses a JSON-array response into a list of strings and hands it to finish. A JSONException
 * sends control to error, which shows the default error toast.
 */
package de.sollario.robot.client.response;

import android.content.Context;

import de.sollario.robot.classes.Toast;
import de.sollario.robot.interfaces.IRobotResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RobotResponseListString implements IRobotResponse
{
	private Context _context;
	
	public RobotResponseListString(Context context) 
	{
		_context = context;
	}
	
	public void success(String response)
	{
		try 
		{
			List<String> entries = new ArrayList<String>();
            JSONArray resultArray = new JSONArray(response);
            
            int length = resultArray.length();
            // The length is read once before the loop. The array is not modified inside it.
            for (int i = 0; i < length; i++) 
            {
                entries.add(resultArray.getString(i));
            }
            
            finish(entries);
		}
		catch (JSONException e) 
        {
            error(null);
        }
	}
	
	public void error(JSONObject response)
	{
		Toast.showDefaultError(_context);
	}
	
	public abstract void finish(List<String> result);
}
