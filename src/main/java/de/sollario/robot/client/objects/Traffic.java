/*
 * Parses a traffic report from the "traffic" object of a response into its type, a from and to
 * date, and one Data entry per key of the "data" object. Header or date errors abort construction,
 * while data errors only cut the list short.
 */
package de.sollario.robot.client.objects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Traffic {
    private List<Data> _data;
    private String _type;
    private Date _from;
    private Date _to;

    public List<Data> getData() {
        return _data;
    }

    public String getType() {
        return _type;
    }

    public Date getFrom() {
        return _from;
    }

    public Date getTo() {
        return _to;
    }

    public Traffic(JSONObject result) {
        _data = new ArrayList<Data>();
        JSONObject obj;

        try {
            obj = result.getJSONObject("traffic");

            _type = obj.getString("type");
            // Year reports carry year and month only, so from and to land on the first day of that
            // month at midnight in the default time zone; other types need full yyyy-MM-dd dates.
            if (_type.equals("year")) { // eg. 2014-5
                _from = new SimpleDateFormat("yyyy-M").parse(obj.getString("from"));
                _to = new SimpleDateFormat("yyyy-M").parse(obj.getString("to"));
            } else {
                _from = new SimpleDateFormat("yyyy-MM-dd").parse(obj.getString("from"));
                _to = new SimpleDateFormat("yyyy-MM-dd").parse(obj.getString("to"));
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        JSONObject dataObj;
        try {
            dataObj  = obj.getJSONObject("data");

            Iterator<String> iter = dataObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Each key goes to Data together with its object, and a value that is not an
                // object throws, ending the loop at that key.
                _data.add(new Data(key, dataObj.getJSONObject(key)));
            }

        } catch (Exception e) {
            // missing or unreadable data leaves the list as far as it got
        }
    }
}
