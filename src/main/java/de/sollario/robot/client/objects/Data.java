package de.sollario.robot.client.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tree of in/out/sum values. A node holds either the three numbers or child nodes, never both.
 */
public class Data {
	private String _key;
	private boolean _singleValues;
	private List<Data> _data = new ArrayList<>();
	private double _in;
	private double _out;
	private double _sum;

	/**
	 * Creates an empty node: no children, all values 0, and isSingleValues false.
	 */
	public Data(String key) {
		_key = key;
	}

	public Data(String key, JSONObject jsonObject) {
		_key = key;
		try {
			// The presence of "in" marks a value node. In that case "out" and "sum" are required
			// too.
			if(jsonObject.has("in")) {
				_in = jsonObject.getDouble("in");
				_out = jsonObject.getDouble("out");
				_sum = jsonObject.getDouble("sum");
			} else {
				// Every other key must hold an object, or parsing fails with a RuntimeException.
				_singleValues = true;
				Iterator iterator = jsonObject.keys();
				while(iterator.hasNext()) {
					String k = (String) iterator.next();
					_data.add(new Data(k, jsonObject.getJSONObject(k)));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Data(String key, JSONArray jsonArray) {
		_key = key;
		_singleValues = true;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Children are keyed by their index as a string: "0", "1", and so on.
				_data.add(new Data(String.valueOf(i), jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getKey() {
		return _key;
	}

	public double getIn() {
		return _in;
	}

	public double getOut() {
		return _out;
	}

	public double getSum() {
		return _sum;
	}

	public boolean isSingleValues() {
		return _singleValues;
	}

	public List<Data> getData() {
		return _data;
	}
}
