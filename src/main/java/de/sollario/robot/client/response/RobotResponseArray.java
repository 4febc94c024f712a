/*
 * Parses a JSON-array response into a List of T by building each element through T's JSONObject
 * constructor, then hands the whole list to finish. Any failure drops the entire list and goes to
 * error. That error toast is skipped when the context is a MainActivity that is finishing.
 */
package de.sollario.robot.client.response;

import android.content.Context;

import de.sollario.robot.MainActivity;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.interfaces.IRobotResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RobotResponseArray<T> implements IRobotResponse 
{
	private Context _context;
	private Class<T> _typeParameterClass;
	
	public RobotResponseArray(Context context, Class<T> typeParameterClass) 
	{
		_context = context;
		_typeParameterClass = typeParameterClass;
	}
	
	public void success(String response)
	{
		try
		{
			JSONArray resultArray = new JSONArray(response);
			
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < resultArray.length(); i++) 
			{
				// resultArray.get(i) returns Object, so an element that is not a JSON object makes
				// newInstance throw. The catch then reports an error instead of returning a
				// partial list.
				list.add(_typeParameterClass.getConstructor(JSONObject.class).newInstance(resultArray.get(i)));
			}
			
			finish(list);
		}
		catch(Exception e)
		{
			error(null);
		}
	}
	
	public void error(JSONObject response)
	{
		// The toast is suppressed only when the context is a finishing MainActivity. A null
		// context or any other Context type still reaches showDefaultError.
		if(_context == null || !(_context instanceof MainActivity) || !((MainActivity)_context).isFinishing())
		{
            Toast.showDefaultError(_context);
        }
	}
    
    public abstract void finish(List<T> result);
}
