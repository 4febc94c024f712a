/*
 * Completes a call whose response body is not needed: success ignores the string and calls the
 * parameterless finish. Error ignores its payload and shows the default error toast.
 */
package de.sollario.robot.client.response;

import android.content.Context;

import de.sollario.robot.classes.Toast;
import de.sollario.robot.interfaces.IRobotResponse;

import org.json.JSONObject;

public abstract class RobotResponseNull implements IRobotResponse 
{
	private Context _context;
	
	public RobotResponseNull(Context context) 
	{
		_context = context;
	}
	
	public void success(String response)
	{
        finish();
	}
	
    public void error(JSONObject response)
    {
    	Toast.showDefaultError(_context);
    }
    
    public abstract void finish();
}
