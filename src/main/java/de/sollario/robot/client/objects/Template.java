/*
 * Models a firewall template with an id, a name, two flags and an ordered list of rules. It is
 * built from a "firewall_template" response, from a name and rule list for a new unsaved template,
 * or from a Parcel. templates() supplies four preset templates assembled from shared Rule
 * instances. writeToParcel and the Parcel constructor must agree on order: id, name, the two flags
 * as one array, then the rule list.
 */
package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template implements Parcelable {
    private int _id;
    private String _name;
    private boolean _whitelist_hos;
    private boolean _is_default;
    /**
     * Stays null until a constructor runs; the JSON and Parcel constructors assign a new list,
     * while the name-and-rules constructor stores whatever list it is given.
     */
    private List<Rule> _rules = null;

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public boolean isWhitelistHos() {
        return _whitelist_hos;
    }

    public boolean isDefault() {
        return _is_default;
    }

    public List<Rule> getRules() {
        return _rules;
    }

    public Template(JSONObject result) {
        try {
            JSONObject obj = result.getJSONObject("firewall_template");

            _id = obj.getInt("id");
            _name = obj.getString("name");
            _whitelist_hos = obj.getBoolean("whitelist_hos");
            _is_default = obj.getBoolean("is_default");

            // Assigned before the has check, so a template without rules gets an empty list rather
            // than null.
            _rules = new ArrayList<Rule>();
            if (obj.has("rules")) {
                // Only the "input" array inside "rules" is read, and any other entries under
                // "rules" are ignored.
                JSONObject rules = obj.getJSONObject("rules");
                JSONArray arr = rules.getJSONArray("input");
                for (int i = 0; i < arr.length(); i++) {
                    _rules.add(new Rule(arr.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks a template not yet saved with id -1. is_default stays false from the field default,
     * and the list is kept by reference, so later changes by the caller show through.
     */
    public Template(String name, List<Rule> rules) {
        _id = -1;
        _name = name;
        _whitelist_hos = true;
        _rules = rules;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_name);
        dest.writeBooleanArray(new boolean[]{ _whitelist_hos, _is_default });
        dest.writeTypedList(_rules);
    }

    public static final Parcelable.Creator<Template> CREATOR
            = new Parcelable.Creator<Template>() {
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    private Template(Parcel in) {
        // readTypedList fills an existing list, so the list must exist before that call.
        _rules = new ArrayList<Rule>();

        _id = in.readInt();
        _name = in.readString();

        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        _whitelist_hos = booleans[0];
        _is_default = booleans[1];

        // Rule.CREATOR must read exactly what Rule writes for each element of the typed list.
        in.readTypedList(_rules, Rule.CREATOR);
    }

    /**
     * Returns a new list on each call, but the rule objects are shared among the templates built
     * in one call, so changing a rule in one template changes it in the others. Each rule is an
     * anonymous Rule subclass set up in an instance initializer.
     */
    public static List<Template> templates() {
        List<Template> ret = new ArrayList<Template>();

        final Rule icmp = new Rule() {{
                setName("icmp");
                setProtocol("icmp");
                setAction("accept");
        }};
        final Rule ssh = new Rule() {{
                setName("ssh");
                setDstPort("22");
                setProtocol("tcp");
                setAction("accept");
        }};
        // Accepts TCP packets that carry the ack flag on destination ports 32768 to 65535.
        final Rule tcp_established = new Rule() {{
                setName("tcp established");
                setDstPort("32768-65535");
                setProtocol("tcp");
                setTcpFlags("ack");
                setAction("accept");
        }};
        final Rule http = new Rule() {{
                setName("http");
                setDstPort("80,443");
                setProtocol("tcp");
                setAction("accept");
        }};
        final Rule smtp = new Rule() {{
                setName("smtp");
                setDstPort("25,465,587");
                setProtocol("tcp");
                setAction("accept");
        }};
        final Rule pop3 = new Rule() {{
                setName("pop3");
                setDstPort("110,995");
                setProtocol("tcp");
                setAction("accept");
        }};
        final Rule imap = new Rule() {{
                setName("imap");
                setDstPort("143,993");
                setProtocol("tcp");
                setAction("accept");
        }};
        final Rule ftp = new Rule() {{
                setName("ftp");
                setDstPort("20,21");
                setProtocol("tcp");
                setAction("accept");
        }};
        final Rule ftp_passive = new Rule() {{
                setName("ftp passive");
                setDstPort("32768-65535");
                setProtocol("tcp");
                setAction("accept");
        }};

        // SSH gets 3 rules, Webserver 4, Mailserver 6 and FTP 4, and each list starts with icmp
        // and ssh.
        ret.add(new Template("SSH", new ArrayList<Rule>() {{
            add(icmp);
            add(ssh);
            add(tcp_established);
        }}));
        ret.add(new Template("Webserver", new ArrayList<Rule>() {{
            add(icmp);
            add(ssh);
            add(http);
            add(tcp_established);
        }}));
        ret.add(new Template("Mailserver", new ArrayList<Rule>() {{
            add(icmp);
            add(ssh);
            add(smtp);
            add(pop3);
            add(imap);
            add(tcp_established);
        }}));
        // FTP omits tcp established; ftp passive already accepts all TCP on the same port range
        // without the ack condition.
        ret.add(new Template("FTP", new ArrayList<Rule>() {{
            add(icmp);
            add(ssh);
            add(ftp);
            add(ftp_passive);
        }}));

        return ret;
    }
}
