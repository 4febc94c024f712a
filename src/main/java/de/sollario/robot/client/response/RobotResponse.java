/*
 * Turns a JSON-object response into one T and passes it to the subclass's finish. T is built
 * through its public constructor that takes a JSONObject. Any failure in parsing or construction
 * goes to error, which logs a non-null payload and shows the default error toast with the stored
 * context.
 */
package de.sollario.robot.client.response;

import android.content.Context;
import android.util.Log;

import de.sollario.robot.classes.Toast;
import de.sollario.robot.interfaces.IRobotResponse;

import org.json.JSONObject;

public abstract class RobotResponse<T> implements IRobotResponse 
{
	private Context _context;
	private Class<T> _typeParameterClass;
	
	public RobotResponse(Context context, Class<T> typeParameterClass) 
	{
		_context = context;
		_typeParameterClass = typeParameterClass;
	}
	
	public void success(String response)
	{
        try 
        {
        	JSONObject content = new JSONObject(response);
            // Reflection needs T to declare a public constructor with exactly one JSONObject
            // parameter. If it is missing, the exception is caught below and finish is never
            // called.
            finish(_typeParameterClass.getConstructor(JSONObject.class).newInstance(content));
        } 
        catch (Exception e) 
        {
        	error(null);
        }
	}
	
    public void error(JSONObject response)
    {
    	if(response != null)
    		Log.d("Error", response.toString());
    	
    	Toast.showDefaultError(_context);
    }
    
    public abstract void finish(T result);
}
