/*
 * Wraps a web service behind one shared client object. Each public request method turns its
 * arguments into a resource path, an optional query string and optional form fields. It then
 * creates and executes a RobotClientAsync with the stored credentials and the caller's response
 * handler. fetchResource performs one blocking HTTPS request: it adds Basic authentication and
 * JSON accept headers, writes a URL-encoded body for POST and PUT, and returns the whole response
 * body as a string. Form maps are flattened by urlEncodeData and firewall rules by addRulesToMap.
 * The credentials are the only mutable state and must be set before the first asynchronous call.
 */
package de.sollario.robot.client;

import android.util.Base64;

import de.sollario.robot.client.objects.Boot;
import de.sollario.robot.client.objects.Cancellation;
import de.sollario.robot.client.objects.Cpanel;
import de.sollario.robot.client.objects.Failover;
import de.sollario.robot.client.objects.Firewall;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.client.objects.Linux;
import de.sollario.robot.client.objects.MacIp;
import de.sollario.robot.client.objects.MacSubnet;
import de.sollario.robot.client.objects.Plesk;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.objects.Rescue;
import de.sollario.robot.client.objects.Reset;
import de.sollario.robot.client.objects.Rule;
import de.sollario.robot.client.objects.Server;
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.client.objects.Snapshot;
import de.sollario.robot.client.objects.StorageboxDetailed;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.client.objects.Template;
import de.sollario.robot.client.objects.Traffic;
import de.sollario.robot.client.objects.Vnc;
import de.sollario.robot.client.objects.Windows;
import de.sollario.robot.client.objects.Wol;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.interfaces.IRobotResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RobotClient {
    /**
     * Path segments for resource addresses. Methods join them with "/" onto the base URI, so a
     * value such as _SERVER plus an IP gives a path like "server/<ip>" below that base.
     */
    private static final String _BOOT = "boot";
    private static final String _CANCELLATION = "cancellation";
    private static final String _COMMAND = "command";
    private static final String _CPANEL = "cpanel";
    private static final String _FAILOVER = "failover";
    private static final String _FEEDBACK = "feedback";
    private static final String _FIREWALL = "firewall";
    private static final String _CHECK = "check";
    private static final String _IP = "ip";
    private static final String _KEY = "key";
    private static final String _LAST = "last";
    private static final String _LINUX = "linux";
    private static final String _MAC = "mac";
    private static final String _ORDER = "order";
    private static final String _PLESK = "plesk";
    private static final String _PRODUCT = "product";
    private static final String _RDNS = "rdns";
    private static final String _RESCUE = "rescue";
    private static final String _RESET = "reset";
    private static final String _SERVER = "server";
    /**
     * Contains an underscore because it is used verbatim as a path segment, giving
     * order/server_market/product and order/server_market/transaction.
     */
    private static final String _SERVERMARKET = "server_market";
    private static final String _SNAPSHOT = "snapshot";
    private static final String _STORAGEBOX = "storagebox";
    /**
     * Form values for booleans: traffic warnings send one of these two strings, while the order
     * methods send only the "true" literal and only when test is set.
     */
    private static final String _STRING_FALSE = "false";
    private static final String _STRING_TRUE = "true";
    private static final String _SUBNET = "subnet";
    private static final String _TEMPLATE = "template";
    private static final String _TRAFFIC = "traffic";
    private static final String _TRANSACTION = "transaction";
    private static final String _VNC = "vnc";
    private static final String _VSERVER = "vserver";
    private static final String _WINDOWS = "windows";
    private static final String _WOL = "wol";

    /**
     * Message for a RobotClientException raised when there is no connection or no error stream to
     * read a server response from; its response body is then the empty string.
     */
    private static final String _UNKNOWN_ERROR = "Unknown error.";

    /*
     * Url
     */
    private static final String _URI = "https://robot-ws.your-server.de/";

    /*
     * string value
     */
    private static final String _SCANNER_DELIMITER = "\\A";

    /*
     * Request method
     */
    private static final String _HTTP_METHOD_GET = "GET";
    /**
     * Only POST and PUT can carry a body; fetchResource compares requestMethod against these two
     * constants to decide whether to write one.
     */
    private static final String _HTTP_METHOD_POST = "POST";
    private static final String _HTTP_METHOD_PUT = "PUT";
    private static final String _HTTP_METHOD_DELETE = "DELETE";

    /*
     * Request property
     */
    private static final String _UTF_8 = "UTF-8";

    /**
     * The Authorization, Accept, User-Agent and charset headers are set on every request, whatever
     * the method.
     */
    private static final String _AUTHORIZATION = "Authorization";
    private static final String _HTTP_AUTH_PREAMBLE = "Basic " ;
    private static final String _HTTP_AUTH_DELIMITER = ":" ;
    private static final String _REQUEST_PROPERTY_ACCEPT = "Accept";
    private static final String _REQUEST_APPLICATION_JSON = "application/json";
    /**
     * Content type sent only with POST and PUT bodies, which urlEncodeData or the caller's string
     * already formats as key=value pairs joined by "&".
     */
    private static final String _REQUEST_PROPERTY_APPLICATION_URL_ENCODED = "application/x-www-form-urlencoded";
    private static final String _REQUEST_PROPERTY_CHARSET = "charset";
    private static final String _REQUEST_PROPERTY_CONTENT_TYPE = "Content-Type";
    private static final String _REQUEST_PROPERTY_CONTENT_LENGTH = "Content-length";
    private static final String _USER_AGENT = "User-Agent";
    private static final String _USER_AGENT_VERSION = "HetznerRobotClientAndroid Version 2.1.11.46";

    /**
     * Shared by every asynchronous call on the singleton. Both stay null until setCredentials
     * runs, and each request copies the values current at the moment it is created.
     */
    private String _username;
    private String _password;

    // Synchronized is not required, since class loading is already sequential.
    private static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched, which is the first getInstance call, so
         * merely loading RobotClient creates no client.
         */
        static final RobotClient INSTANCE = new RobotClient();
    }

    /**
     * Private so the holder's INSTANCE is the only object; callers reach it through getInstance.
     */
    private RobotClient() { }

    public static RobotClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * No validation happens here; isUserValid can be used beforehand. Requests already created
     * keep the credentials they were given, and only later calls see the new pair.
     */
    public void setCredentials(String username, String password) {
        _username = username;
        _password = password;
    }

    public String getUsername() {
        return _username;
    }

    /**
     * Form encoding with UTF-8: a space becomes "+" and reserved characters become percent
     * escapes, so "a b&c" gives "a+b%26c".
     */
    private static String urlEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, RobotClient._UTF_8);
    }
    /**
     * Flattens a map into a form body. A plain value becomes key=value through toString. A List
     * value becomes one key[]=item pair per element, and an empty list adds nothing. The delimiter
     * stays "" until the first pair is written, so the body never starts with "&". HashMap
     * iteration order is unspecified, so field order in the body is not fixed.
     */
    private static String urlEncodeData(Map<String, ?> postData) {
        StringBuilder sb = new StringBuilder();
        String delimiter = "";
        for (Map.Entry<String, ?> entry: postData.entrySet()) {
            try {
                if(entry.getValue() instanceof List<?>) {
                    // The list is cast to List<String>, so its elements are taken to be strings.
                    // For example, key "authorized_key" with ["k1","k2"] yields
                    // "authorized_key[]=k1&authorized_key[]=k2".
                    for (String s : (List<String>) entry.getValue()) {
                        // Only the value is URL-encoded. Keys are appended as they are, which lets
                        // bracketed keys such as rules[input][0][action] reach the server
                        // unescaped.
                        sb.append(delimiter).append(entry.getKey()).append("[]=").append(urlEncode(s));
                        delimiter ="&";
                    }
                }else {
                    // Non-list values go through toString, so an Integer 4 becomes "4" and a
                    // Boolean becomes "true" or "false" before encoding.
                    sb.append(delimiter).append(entry.getKey()).append("=").append(urlEncode(entry.getValue().toString()));
                    delimiter = "&";
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this checked exception
                // is rewrapped as unchecked rather than declared.
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Performs one blocking request on the calling thread and returns the full response body. On
     * an HTTP error it throws a RobotClientException carrying the server's error body when one can
     * be read. It is static and takes the credentials as parameters, so it uses no instance state.
     */
    static String fetchResource(String resourceAddress, String requestMethod, String username
            , String password, Object urlData) throws RobotClientException {
        HttpsURLConnection urlConnection = null;
        try {
            urlConnection
                    = (HttpsURLConnection) new URL(_URI + resourceAddress)
                        .openConnection();
            urlConnection.setRequestMethod(requestMethod);
            // Basic authentication: "username:password" as UTF-8 bytes, Base64-encoded. NO_WRAP
            // stops Android's encoder from appending line breaks, which would otherwise end up
            // inside the header value.
            String encodedValue = Base64.encodeToString(
                    (username + _HTTP_AUTH_DELIMITER +
                            password).getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP);
            urlConnection.setRequestProperty(_AUTHORIZATION, _HTTP_AUTH_PREAMBLE
                    + encodedValue);
            urlConnection.setRequestProperty(_REQUEST_PROPERTY_ACCEPT, _REQUEST_APPLICATION_JSON);
            urlConnection.setRequestProperty(_USER_AGENT, _USER_AGENT_VERSION);
            urlConnection.setRequestProperty(
                    _REQUEST_PROPERTY_CHARSET, _UTF_8);
            // A body is written only for POST or PUT with non-null urlData. GET, DELETE and the
            // no-body POST and PUT helpers send just the headers.
            if ((requestMethod.equals(_HTTP_METHOD_POST) //NOSONAR
                    || requestMethod.equals(_HTTP_METHOD_PUT)) && urlData != null) {
                // Stays empty when urlData is neither a Map nor a String. The request is then sent
                // with a form content type and a length of "0".
                String data = "";
                if (urlData instanceof Map<?,?>) {
                    // Map keys are taken to be strings; the unchecked cast hands the map to
                    // urlEncodeData.
                    data = urlEncodeData((Map<String,?>) urlData); //NOSONAR
                } else if (urlData instanceof String) {
                    // In this case I'll accept that the user is sending a well-formed
                    // HTTP POST string value.
                    data = (String)urlData; //NOSONAR
                }
                urlConnection.setRequestProperty(_REQUEST_PROPERTY_CONTENT_TYPE,
                        _REQUEST_PROPERTY_APPLICATION_URL_ENCODED);
                urlConnection.setRequestProperty(_REQUEST_PROPERTY_CONTENT_LENGTH,
                        String.valueOf(data.length()));
                // Output must be enabled before getOutputStream is called; otherwise the
                // connection refuses to provide a stream for the body.
                urlConnection.setDoOutput(true);
                OutputStreamWriter writer
                        = new OutputStreamWriter(urlConnection.getOutputStream());
                // The writer is flushed and closed before getInputStream so the whole body is sent
                // before the response is requested.
                writer.write(data);
                writer.flush();
                writer.close();
            }
            // Reading the input stream makes the connection send the request and read the status.
            // For a status of 400 or above, HttpURLConnection throws an IOException here, which
            // leads to the error-stream branch.
            InputStreamReader inputStreamReader
                    = new InputStreamReader(urlConnection.getInputStream());
            Scanner scanner = new Scanner(inputStreamReader);
            // "\A" matches only at the start of input, so the whole stream is a single token and
            // next returns the entire body. An empty body has no token and raises
            // NoSuchElementException.
            return scanner.useDelimiter(_SCANNER_DELIMITER).next();

        } catch (IOException e) {
            // If there is an error, the proper diagnostics can be read from this stream.
            // Therefore I will handle only the error stream and will ignore the input stream
            // in case of a fault.
            if (urlConnection != null) {
                // Null when the server sent no error body or the failure happened before any
                // response, such as when the connection could not be opened.
                InputStream errorStream = urlConnection.getErrorStream();
                if(errorStream != null) {
                    InputStreamReader inputStreamReader
                            = new InputStreamReader(errorStream);
                    String response;
                    try {
                        Scanner scanner = new Scanner(inputStreamReader);
                        response = scanner.useDelimiter(_SCANNER_DELIMITER).next();
                    } catch (Exception f) {
                        // Covers both read failures and an empty error body; the latter makes next
                        // throw NoSuchElementException, which this catch also handles.
                        response = "{error: \"Unknown Error\"}";
                    }
                    // Carries the IOException message together with the raw error body, so callers
                    // can parse the server's own error JSON.
                    throw new RobotClientException(e.getMessage(),response);
                }
            }
            // Reached when the URL could not be opened at all or no error stream exists. The
            // exception then has the generic message and an empty body.
            throw new RobotClientException(_UNKNOWN_ERROR,"");
        } catch (NoSuchElementException nsee) {
            // Only the success path gets here. An empty response body, such as from a DELETE,
            // becomes "" instead of an error.
            return "";
        }
    }
    /**
     * The current credentials are copied into the new RobotClientAsync at creation. This overload
     * sends no body, used for GET, DELETE and POST without form data.
     */
    private void fetchResourceAsync(String resourceAddress, String requestMethod
            , IRobotResponse iRobotResponse) {
        new RobotClientAsync(resourceAddress, requestMethod, _username, _password
                ,iRobotResponse).execute();
    }
    /**
     * Body-carrying overload. urlData may be a form map, a preformatted string or null, and null
     * produces a request without a body.
     */
    private void fetchResourceAsync(String resourceAddress
            , String requestMethod, Object urlData, IRobotResponse iRobotResponse) {
        new RobotClientAsync(
                resourceAddress, requestMethod, _username, _password
                , urlData, iRobotResponse).execute();
    }
    /**
     * The private GET, POST, PUT and DELETE helpers only fix the method name; every public request
     * method goes through one of them.
     */
    private void getResourceAsync(String resourceAddress, IRobotResponse iRobotResponse) {
        fetchResourceAsync(resourceAddress, _HTTP_METHOD_GET, iRobotResponse);
    }
    /**
     * POST without body data. Used where the path alone selects the action, as for creating
     * snapshots.
     */
    private void postResourceAsync(String resourceAddress, IRobotResponse iRobotResponse) {
        fetchResourceAsync(resourceAddress, _HTTP_METHOD_POST, iRobotResponse);
    }
    private void postResourceAsync(String resourceAddress
            , Map<String, ?> postData, IRobotResponse iRobotResponse) {
        fetchResourceAsync(resourceAddress, _HTTP_METHOD_POST, postData, iRobotResponse);
    }
    private void postResourceAsync(String resourceAddress
            , String postStringData, IRobotResponse iRobotResponse) {
        fetchResourceAsync(resourceAddress, _HTTP_METHOD_POST, postStringData, iRobotResponse);
    }
    private void putResourceAsync(String resourceAddress
            , Map<String, ?> postData, IRobotResponse iRobotResponse) {
        fetchResourceAsync(resourceAddress, _HTTP_METHOD_PUT, postData, iRobotResponse);
    }
    private void deleteResourceAsync(String resourceAddress
            , IRobotResponse iRobotResponse) {
        fetchResourceAsync(resourceAddress, _HTTP_METHOD_DELETE, iRobotResponse);
    }

    /*
     * User
     */
    public static boolean isUserValid(String username, String password) throws RobotClientException {
        // Runs synchronously with the given credentials rather than the stored ones. The calling
        // thread blocks until the check response or an exception arrives.
        String check = fetchResource(_CHECK, _HTTP_METHOD_GET
                , username, password, null);
        // Only a body of exactly "true" counts as valid. "TRUE", "true\n" or an empty body all
        // give false, and HTTP errors surface as RobotClientException instead.
        return check.equals(_STRING_TRUE); //NOSONAR
    }

    /*
     * Server
     */
    public void getServerAsync(RobotResponseArray<Server> robotResponseArray) {
        // Lists all servers; the array handler receives the parsed list of Server entries.
        getResourceAsync(_SERVER, robotResponseArray);
    }
    public void getServerByIpAsync(String ip, RobotResponse<ServerDetailed> robotResponse) {
        // The IP is put into the path as given, without URL encoding, so it must already be a
        // valid path segment.
        getResourceAsync(_SERVER + "/" + ip , robotResponse);
    }
    public void postServerByIpAsync(String ip, String serverName
            , RobotResponse<ServerDetailed> robotResponse) {
        // Double-brace initialization creates an anonymous HashMap subclass whose initializer
        // captures serverName. The result is sent as the single field server_name.
        Map<String, String> postData = new HashMap<>() {{
                put("server_name", serverName);
            }};
        postResourceAsync(_SERVER + "/" + ip , postData, robotResponse);
    }
    public void postServerCancellationByIpAsync(
            String ip, Date cancellationDate, String reason
            , RobotResponse<Cancellation> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The Date is rendered as year-month-day in the default time zone, so 5 March of a
                // year is sent as "<year>-03-05". A date near midnight can shift a day depending
                // on that zone.
                put("cancellation_date"
                        , new SimpleDateFormat("yyyy-MM-dd").format(cancellationDate));
                // The reason is optional: null and "" both leave cancellation_reason out of the
                // body entirely.
                if(reason != null && !reason.isEmpty()) {
                    put("cancellation_reason", reason);
                }
            }};
        postResourceAsync(_SERVER + "/" + ip + "/" + _CANCELLATION, postData, robotResponse);
    }
    public void getServerCancellationByIpAsync(String ip, RobotResponse<Cancellation> robotResponse) {
        getResourceAsync(_SERVER + "/" + ip + "/" + _CANCELLATION, robotResponse);
    }
    public void deleteServerCancellationByIpAsync(String ip, IRobotResponse robotResponse) {
        // DELETE on the same cancellation address that the GET and POST above use.
        deleteResourceAsync(_SERVER + "/" + ip + "/" + _CANCELLATION, robotResponse);
    }
    /*
     * IP
     */
    public void getIpAsync(RobotResponseArray<Ip> robotResponseArray) {
        getResourceAsync(_IP, robotResponseArray);
    }
    public void getIpAsync(String serverIp, RobotResponseArray<Ip> robotResponseArray) {
        // Filter by server through a query parameter. The value is not URL-encoded, so it must
        // contain no "&", "#" or spaces.
        getResourceAsync(_IP + "?server_ip=" + serverIp, robotResponseArray);
    }
    public void getIpByAddressAsync(String ipAddress, RobotResponse<Ip> robotResponse) {
        getResourceAsync(_IP + "/" + ipAddress, robotResponse);
    }
    public void postIpByAddressAsync(String ipAddress
            , boolean trafficWarnings, int trafficHourly, int trafficDaily, int trafficMonthly
            , RobotResponse<Ip> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // Booleans become the literal strings "true" or "false", and the three limits
                // become decimal strings, so a daily limit of 2000 is sent as "2000".
                put("traffic_warnings", trafficWarnings ? _STRING_TRUE : _STRING_FALSE );
                put("traffic_hourly", String.valueOf(trafficHourly));
                put("traffic_daily", String.valueOf(trafficDaily));
                put("traffic_monthly", String.valueOf(trafficMonthly));
            }};
        postResourceAsync(_IP + "/" + ipAddress, postData , robotResponse);
    }
    public void getIpMacAsync(String ipAddress, RobotResponse<MacIp> robotResponse) {
        getResourceAsync(_IP + "/" + ipAddress
                + "/" + _MAC, robotResponse);
    }
    public void putIpMacAsync(String ipAddress, RobotResponse<MacIp> robotResponse) {
        // Passing null as postData makes fetchResource skip the body, so this PUT carries only
        // headers and no Content-Type.
        putResourceAsync(_IP + "/" + ipAddress
                + "/" + _MAC, null, robotResponse);
    }
    public void deleteIpMacAsync(String ipAddress, RobotResponse<MacIp> robotResponse) {
        deleteResourceAsync(_IP + "/" + ipAddress
                + "/" + _MAC, robotResponse);
    }
    /*
     * Subnet
     */
    public void getSubnetAsync(RobotResponseArray<Subnet> robotResponseArray) {
        getResourceAsync(_SUBNET, robotResponseArray);
    }
    public void getSubnetAsync(String serverIp, RobotResponseArray<Subnet> robotResponseArray) {
        // Same filter mechanism as getIpAsync with a server IP: the raw value follows
        // "?server_ip=".
        getResourceAsync(_SUBNET + "?server_ip=" + serverIp, robotResponseArray);
    }
    public void getSubnetByIpAsync(String ip, RobotResponse<Subnet> robotResponse) {
        getResourceAsync(_SUBNET + "/" + ip, robotResponse);
    }
    public void postSubnetByIpAsync(String ip
            , boolean trafficWarnings, int trafficHourly, int trafficDaily, int trafficMonthly
            , RobotResponse<Subnet> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // Same traffic-warning field set as the single-IP update, posted against the
                // subnet address instead.
                put("traffic_warnings", trafficWarnings ? _STRING_TRUE : _STRING_FALSE);
                put("traffic_hourly", String.valueOf(trafficHourly));
                put("traffic_daily", String.valueOf(trafficDaily));
                put("traffic_monthly", String.valueOf(trafficMonthly));
            }};
        postResourceAsync(_SUBNET + "/" + ip, postData, robotResponse);
    }
    public void getSubnetMacAsync( String ip, RobotResponse<MacSubnet> robotResponse) {
        getResourceAsync(_SUBNET + "/" + ip + "/" + _MAC, robotResponse);
    }
    public void putSubnetMacAsync(String ip, String mac, RobotResponse<MacSubnet> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The MAC travels in the body under "mac", unlike the IP PUT, which sends none.
                put("mac", mac);
            }};
        putResourceAsync(_SUBNET + "/" + ip + "/" + _MAC, postData, robotResponse);
    }
    public void deleteSubnetMacAsync(String ip, RobotResponse<MacSubnet> robotResponse) {
        deleteResourceAsync(_SUBNET + "/" + ip + "/" + _MAC, robotResponse);
    }
    /*
     * Reset
     */
    public void getResetAsync(RobotResponse<JSONArray> robotResponse) {
        // The reset list is handed over as a raw JSONArray instead of typed Reset objects.
        getResourceAsync(_RESET, robotResponse);
    }
    public void getResetByIpAsync(String ip, RobotResponse<Reset> robotResponse) {
        getResourceAsync(_RESET + "/" + ip, robotResponse);
    }
    public void postResetByIpAsync(String ip, String type, RobotResponse<Reset> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The reset type string is forwarded unchanged; no values are checked here.
                put("type", type);
            }};
        postResourceAsync(_RESET + "/" + ip, postData, robotResponse);
    }
    /*
     * Failover
     */
    public void getFailoverAsync(RobotResponseArray<Failover> robotResponseArray) {
        getResourceAsync(_FAILOVER, robotResponseArray);
    }
    public void getFailoverByIpAsync(String ip, RobotResponse<JSONObject> robotResponse) {
        // Returns the raw JSONObject for one failover address.
        getResourceAsync(_FAILOVER + "/" + ip, robotResponse);
    }
    public void getFailoverByIpWithTargetsAsync(String ip, RobotResponse<JSONObject> robotResponse) {
        // Adding possible_targets=1 asks for the same failover record along with its possible
        // targets, still delivered as a raw JSONObject.
        getResourceAsync(_FAILOVER + "/" + ip + "?possible_targets=1", robotResponse);
    }
    public void postFailoverByIpAsync(String ip, String target, RobotResponse<Failover> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The new target server's IP goes into active_server_ip, while the failover IP
                // itself is in the path.
                put("active_server_ip", target);
            }};
        postResourceAsync(_FAILOVER + "/" + ip, postData, robotResponse);
    }
    /*
     * Wol
     */
    public void getWolByIpAsync(String ip, RobotResponse<Wol> robotResponse) {
        getResourceAsync(_WOL + "/" + ip, robotResponse);
    }
    public void postWolByIpAsync(String ip, RobotResponse<Wol> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The server IP appears both in the path and as the server_ip field.
                put("server_ip", ip);
            }};
        postResourceAsync(_WOL + "/" + ip, postData, robotResponse);
    }
    /*
     * Boot
     */
    public void getBootByIpAsync(String ip, RobotResponse<Boot> robotResponse) {
        getResourceAsync(_BOOT + "/" + ip, robotResponse);
    }
    public void getBootByIpRescueAsync(String ip, RobotResponse<Rescue> robotResponse) {
        // The rescue, linux, vnc, windows, plesk and cpanel boot options all live below boot/<ip>/
        // and share the GET, POST and DELETE pattern.
        getResourceAsync(_BOOT + "/" + ip + "/" + _RESCUE, robotResponse);
    }

    public void postBootByIpRescueAsync(String ipAddress, String os, int arch
            , RobotResponse<Rescue> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The architecture is sent as a decimal string, e.g. 64 becomes "64".
                put("os", os);
                put("arch", String.valueOf(arch));
            }};
        postResourceAsync(_BOOT + "/" + ipAddress + "/" + _RESCUE, postData, robotResponse);
    }
    public void postBootByIpRescueAsync(String ipAddress, String os, int arch, List<String> SSHKeys
            , RobotResponse<Rescue> robotResponse) {
        Map<String, Object> postData = new HashMap<>() {{
                put("os", os);
                put("arch", String.valueOf(arch));
            }};
        // Keys are added only when the list is non-empty. The list itself is stored, so
        // urlEncodeData emits one authorized_key[] pair per key.
        if(SSHKeys.size() > 0) {
            postData.put("authorized_key", SSHKeys);
        }
        postResourceAsync(_BOOT + "/" + ipAddress + "/" + _RESCUE, postData, robotResponse);

    }
    public void deleteBootByIpRescueAsync(String ip, RobotResponse<JSONObject> robotResponse) {
        deleteResourceAsync(_BOOT + "/" + ip + "/" + _RESCUE, robotResponse);
    }
    public void getBootByIpRescueLastAsync(String ip, RobotResponse<JSONObject> robotResponse) {
        // The "last" sub-path reads the data of the most recent rescue activation rather than the
        // current configuration.
        getResourceAsync(_BOOT + "/" + ip
                + "/" + _RESCUE + "/" + _LAST, robotResponse);
    }
    public void getBootByIpLinuxAsync(String ip, RobotResponse<JSONObject> robotResponse) {
        getResourceAsync(_BOOT + "/" + ip + "/" + _LINUX, robotResponse);
    }
    public void postBootByIpLinuxAsync(String ip, String dist, int arch, String lang
            , RobotResponse<Linux> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                put("dist", dist);
                put("arch", String.valueOf(arch));
                put("lang", lang);
            }};
        postResourceAsync(_BOOT + "/" + ip + "/" + _LINUX
                , postData, robotResponse);
    }
    public void postBootByIpLinuxAsync(String ip, String dist, int arch, String lang, List<String> ssh_keys
            , RobotResponse<Linux> robotResponse) {
        // Unlike the rescue variant, authorized_key is always put. An empty list contributes no
        // pairs in urlEncodeData, so the body then matches the keyless overload.
        Map<String, Object> postData = new HashMap<>() {{
                put("dist", dist);
                put("arch", String.valueOf(arch));
                put("lang", lang);
                put("authorized_key", ssh_keys);
            }};
        postResourceAsync(_BOOT + "/" + ip + "/" + _LINUX
                , postData, robotResponse);
    }
    public void deleteBootByIpLinuxAsync(String ip, RobotResponse<Linux> robotResponse) {
        deleteResourceAsync(_BOOT + "/" + ip + "/" + _LINUX, robotResponse);
    }
    public void getBootByIpLinuxLastAsync(String ip, RobotResponse<Linux> robotResponse) {
        getResourceAsync(_BOOT + "/" + ip
                + "/" + _LINUX + "/" + _LAST, robotResponse);
    }
    public void getBootByIpVncAsync(String ip, RobotResponse<Vnc> robotResponse) {
        getResourceAsync(_BOOT + "/" + ip + "/" + _VNC, robotResponse);
    }
    public void postBootByIpVncAsync(String ip, String dist, int arch, String lang
            , RobotResponse<Vnc> robotResponse) {
        // Same dist, arch and lang field set as the Linux installation, sent to the vnc sub-path.
        Map<String, String> postData = new HashMap<>() {{
                put("dist", dist);
                put("arch", String.valueOf(arch));
                put("lang", lang);
            }};
        postResourceAsync(_BOOT + "/" + ip + "/" + _VNC
                , postData, robotResponse);
    }
    public void deleteBootByIpVncAsync(String ip, RobotResponse<Vnc> robotResponse) {
        deleteResourceAsync(_BOOT + "/" + ip + "/" + _VNC, robotResponse);
    }
    public void getBootByIpWindowsAsync(String ip, RobotResponse<Windows> robotResponse) {
        getResourceAsync(_BOOT + "/" + ip + "/" + _WINDOWS, robotResponse);
    }
    public void postBootByIpWindowsAsync(String ip, String lang, RobotResponse<Windows> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The Windows installation takes only a language; no distribution or architecture
                // is sent.
                put("lang", lang);
            }};
        postResourceAsync(_BOOT + "/" + ip + "/" + _WINDOWS
                , postData, robotResponse);
    }
    public void deleteBootByIpWindowsAsync(String ip, RobotResponse<Windows> robotResponse) {
        deleteResourceAsync(_BOOT + "/" + ip + "/" + _WINDOWS, robotResponse);
    }
    public void getBootByIpPleskAsync(String ip, RobotResponse<Plesk> robotResponse) {
        getResourceAsync(_BOOT + "/" + ip + "/" + _PLESK, robotResponse);
    }
    public void postBootByIpPleskAsync(String ip, String dist, int arch, String lang, String hostname
            , RobotResponse<Plesk> robotResponse) {
        // Plesk and cPanel installations additionally send a hostname alongside dist, arch and
        // lang.
        Map<String, String> postData = new HashMap<>() {{
                put("dist", dist);
                put("arch", String.valueOf(arch));
                put("lang", lang);
                put("hostname", hostname);
            }};
        postResourceAsync(_BOOT + "/" + ip + "/" + _PLESK
                , postData, robotResponse);
    }
    public void deleteBootByIpPleskAsync(String ip, RobotResponse<Plesk> robotResponse) {
        deleteResourceAsync(_BOOT + "/" + ip + "/" + _PLESK, robotResponse);
    }
    public void getBootByIpCpanelAsync(String ip, RobotResponse<Cpanel> robotResponse) {
        getResourceAsync(_BOOT + "/" + ip + "/" + _CPANEL, robotResponse);
    }
    public void postBootByIpCpanelAsync(String ip, String dist, int arch, String lang, String hostname
            , RobotResponse<Cpanel> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                put("dist", dist);
                put("arch", String.valueOf(arch));
                put("lang", lang);
                put("hostname", hostname);
            }};
        postResourceAsync(_BOOT + "/" + ip + "/" + _CPANEL
                , postData, robotResponse);
    }
    public void deleteBootByIpCpanelAsync(String ip, RobotResponse<Cpanel> robotResponse) {
        deleteResourceAsync(_BOOT + "/" + ip + "/" + _CPANEL, robotResponse);
    }

    /*
     * Rdns
     */
    public void getRdnsAsync(RobotResponseArray<Rdns> robotResponseArray) {
        getResourceAsync(_RDNS, robotResponseArray);
    }
    public void getRdnsByIpAsync(String ip, RobotResponse<JSONObject> robotResponse) {
        getResourceAsync(_RDNS + "/" + ip, robotResponse);
    }
    public void putRdnsByIpAsync(String ip, String ptrName, RobotResponse<Rdns> robotResponse) {
        // The body is identical to postRdnsByIpAsync; only the HTTP method differs, PUT here and
        // POST below, against the same rdns/<ip> address.
        Map<String, String> postData = new HashMap<>() {{
                put("ptr", ptrName);
            }};
        putResourceAsync(_RDNS + "/" + ip, postData, robotResponse);
    }
    public void postRdnsByIpAsync(String ip, String ptrName, RobotResponse<Rdns> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                put("ptr", ptrName);
            }};
        postResourceAsync(_RDNS + "/" + ip, postData, robotResponse);
    }
    public void deleteRdnsByIpAsync(String ip, IRobotResponse robotResponse) {
        deleteResourceAsync(_RDNS + "/" + ip, robotResponse);
    }

    /*
     * Traffic
     */
    public void postTrafficAsync(String singleItem, String from, String to, String type
            , boolean isIp, boolean single_values, RobotResponse<Traffic> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // isIp picks the field name: "ip" when true, "subnet" otherwise. single_values is
                // sent as "1" or "0". from, to and type are passed through unchanged.
                put(isIp ? _IP : _SUBNET, singleItem);
                put("from", from);
                put("to", to);
                put("type", type);
                put("single_values", single_values ? "1" : "0");
            }};
        postResourceAsync(_TRAFFIC, postData, robotResponse);
    }
    public void postTrafficAsync(List<String> ipAddresses, String from, String to, String type
            , boolean isIp, boolean single_values, RobotResponse<Traffic> robotResponse) {
        Map<String, Object> postData = new HashMap<>() {{
                // The list is stored as is, so urlEncodeData expands it into repeated fields, e.g.
                // ip[]=a&ip[]=b, with the key chosen by isIp.
                put(isIp ? _IP : _SUBNET, ipAddresses);
                put("from", from);
                put("to", to);
                put("type", type);
                put("single_values", single_values ? "1" : "0");
            }};
        postResourceAsync(_TRAFFIC, postData, robotResponse);
    }

    /*
     * Key
     */
    public void getKeyAsync(RobotResponse<JSONArray> robotResponse) {
        getResourceAsync(_KEY, robotResponse);
    }
    public void postKeyAsync(String name, String keyData, RobotResponse<JSONObject> robotResponse) {
        // A new key is created from a display name and the key material, both form-encoded.
        Map<String, String> postData = new HashMap<>() {{
                put("name", name);
                put("data", keyData);
            }};
        postResourceAsync(_KEY, postData, robotResponse);
    }
    public void getKeyByFingerprintAsync(String fingerprint, RobotResponse<JSONObject> robotResponse) {
        getResourceAsync(_KEY + "/" + fingerprint, robotResponse);
    }
    public void postKeyByFingerprintAsync(String fingerprint, String Name
            , RobotResponse<JSONObject> robotResponse) {
        // Only the name is sent for the key identified by its fingerprint in the path.
        Map<String, String> postData = new HashMap<>() {{
                put("name", Name);
            }};
        postResourceAsync(_KEY + "/" + fingerprint, postData, robotResponse);
    }
    public void deleteKeyByFingerprintAsync(
            String fingerprint, IRobotResponse robotResponse) {
        // The fingerprint is placed in the path unencoded, so it must be usable as a path segment.
        deleteResourceAsync(_KEY + "/" + fingerprint, robotResponse);
    }

    /*
     * Order - server
     */
    public void getOrderServerProductAsync(RobotResponse<JSONArray> robotResponse) {
        // Unfiltered product list; the overload below appends an optional query built from the
        // non-empty filters.
        getResourceAsync(_ORDER + "/" + _SERVER + "/" + _PRODUCT, robotResponse);
    }
    /**
     * Builds the query from the filters that are neither null nor the empty string. The first one
     * added is prefixed with '?' and later ones with '&'. For example, type "x" and maxPrice "50"
     * with the rest empty give "?type=x&max_price=50". Values are appended without URL encoding.
     */
    public void getOrderServerProductAsync(String type, String minPrice, String maxPrice
            , String minPriceSetup, String maxPriceSetup, RobotResponse<JSONArray> robotResponse) {
        String query = "";
        String delimiter = "?";
        if(type != null && !type.equals("")) {
            query += delimiter + "type=" + type;
            delimiter = "&";
        }
        if(minPrice != null && !minPrice.equals("")) {
            query += delimiter + "min_price=" + minPrice;
            delimiter = "&";
        }
        if(maxPrice != null && !maxPrice.equals("")) {
            query += delimiter + "max_price=" + maxPrice;
            delimiter = "&";
        }
        if(minPriceSetup != null && !minPriceSetup.equals("")) {
            query += delimiter + "min_price_setup=" + minPriceSetup;
            delimiter = "&";
        }
        if(maxPriceSetup != null && !maxPriceSetup.equals("")) {
            query += delimiter + "max_price_setup=" + maxPriceSetup;
        }
        getResourceAsync(_ORDER + "/" + _SERVER + "/" + _PRODUCT + query, robotResponse);
    }
    public void getOrderServerProductById(String id, RobotResponse<JSONObject> robotResponse) {
        getResourceAsync(_ORDER + "/" + _SERVER + "/" + _PRODUCT + "/" + id, robotResponse);
    }
    public void getOrderServerTransaction(RobotResponse<JSONArray> robotResponse) {
        getResourceAsync(_ORDER + "/" + _SERVER + "/" + _TRANSACTION, robotResponse);
    }
    public void postOrderServerTransaction(String product_id, String password, String dist, Integer arch, String lang, String comment
            , boolean test, boolean isAuthorizedKey, RobotResponse<JSONObject> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // product_id is always sent; every other field is added only when it carries a
                // value.
                put("product_id", product_id);
            }};
        if(password != null && !password.equals("")) {
            // One string serves as either a password or a key. With isAuthorizedKey it is stored
            // under the literal key "authorized_key[]", which urlEncodeData sends with its
            // brackets as written.
            postData.put(isAuthorizedKey ? "authorized_key[]" : "password", password);
        }
        if(dist != null && !dist.equals("")) {
            postData.put("dist", dist);
        }
        // Only 32 and 64 are forwarded. For example, 16 or null leave arch out of the body.
        if(arch != null && (arch.equals(32) || arch.equals(64))) {
            postData.put("arch", String.valueOf(arch));
        }
        if(lang != null && !lang.equals("")) {
            postData.put("lang", lang);
        }
        if(comment != null && !comment.equals("")) {
            postData.put("comment", comment);
        }
        // test is sent only when true; false omits the field rather than sending "false".
        if(test) {
            postData.put("test", "true");
        }
        postResourceAsync(_ORDER + "/" + _SERVER + "/" + _TRANSACTION, postData, robotResponse);
    }
    public void postOrderServerTransaction(String product_id, List<String> password, String dist, Integer arch, String lang, String comment
            , boolean test, boolean isAuthorizedKey, RobotResponse<JSONObject> robotResponse) {
        Map<String, Object> postData = new HashMap<>() {{
                put("product_id", product_id);
            }};
        // Null or empty lists omit the field entirely. Otherwise one pair is sent per element.
        if(password != null && password.size() > 0) {
            // urlEncodeData adds the [] to each list element's key itself.
            postData.put(isAuthorizedKey ? "authorized_key" : "password", password);
        }
        if(dist != null && !dist.equals("")) {
            postData.put("dist", dist);
        }
        if(arch != null && (arch.equals(32) || arch.equals(64))) {
            postData.put("arch", String.valueOf(arch));
        }
        if(lang != null && !lang.equals("")) {
            postData.put("lang", lang);
        }
        if(comment != null && !comment.equals("")) {
            postData.put("comment", comment);
        }
        if(test) {
            postData.put("test", "true");
        }
        postResourceAsync(_ORDER + "/" + _SERVER + "/" + _TRANSACTION, postData, robotResponse);
    }
    public void getOrderServerTransactionById(String id, RobotResponse<JSONObject> robotResponse) {
        getResourceAsync(_ORDER + "/" + _SERVER + "/" + _TRANSACTION + "/" + id, robotResponse);
    }

    /*
     * Order - server_market
     */
    public void getOrderServerMarketProduct(RobotResponse<JSONArray> robotResponse) {
        getResourceAsync(_ORDER + "/" + _SERVERMARKET + "/" + _PRODUCT, robotResponse);
    }
    public void getOrderServerMarketProduct(String type, Integer minCpu, Integer maxCpu, Integer minMem
            , Integer maxMem, Integer minHdd, Integer maxHdd, Integer minHddCount, Integer maxHddCount
            , String search, String minPrice, String maxPrice, RobotResponse<JSONArray> robotResponse) {
        String query = "";
        String delimiter = "?";
        // String filters are included when non-null and non-empty. Integer filters are included
        // whenever non-null, so 0 is sent. The first included filter gets "?" and later ones "&",
        // e.g. minCpu 100 and search "ssd" give "?min_cpu_benchmark=100&search=ssd".
        if(type != null && !type.equals("")) {
            query += delimiter + "type=" + type;
            delimiter = "&";
        }
        if(minCpu != null) {
            query += delimiter + "min_cpu_benchmark=" + minCpu;
            delimiter = "&";
        }
        if(maxCpu != null) {
            query += delimiter + "max_cpu_benchmark=" + maxCpu;
            delimiter = "&";
        }
        if(minMem != null) {
            query += delimiter + "min_memory_size=" + minMem;
            delimiter = "&";
        }
        if(maxMem != null) {
            query += delimiter + "max_memory_size=" + maxMem;
            delimiter = "&";
        }
        if(minHdd != null) {
            query += delimiter + "min_hdd_size=" + minHdd;
            delimiter = "&";
        }
        if(maxHdd != null) {
            query += delimiter + "max_hdd_size=" + maxHdd;
            delimiter = "&";
        }
        if(minHddCount != null) {
            query += delimiter + "min_hdd_count=" + minHddCount;
            delimiter = "&";
        }
        if(maxHddCount != null) {
            query += delimiter + "max_hdd_count=" + maxHddCount;
            delimiter = "&";
        }
        if(search != null && !search.equals("")) {
            // The search text is appended without URL encoding, so spaces or "&" in it go into the
            // query unescaped.
            query += delimiter + "search=" + search;
            delimiter = "&";
        }
        if(minPrice != null && !minPrice.equals("")) {
            query += delimiter + "min_price=" + minPrice;
            delimiter = "&";
        }
        if(maxPrice != null && !maxPrice.equals("")) {
            // As the last filter, this one does not update the delimiter.
            query += delimiter + "max_price=" + maxPrice;
        }
        getResourceAsync(_ORDER + "/" + _SERVERMARKET + "/" + _PRODUCT + query, robotResponse);
    }
    public void getOrderServerMarketProductById(Integer id, RobotResponse<JSONObject> robotResponse) {
        // The Integer id becomes the last path segment through string concatenation.
        getResourceAsync(_ORDER + "/" + _SERVERMARKET + "/" + _PRODUCT + "/" + id, robotResponse);
    }
    public void getOrderServerMarketTransaction(RobotResponse<JSONArray> robotResponse) {
        getResourceAsync(_ORDER + "/" + _SERVERMARKET + "/" + _TRANSACTION, robotResponse);
    }
    public void postOrderServerMarketTransaction(String product_id, String password, String dist, Integer arch, String lang, String comment
            , boolean test, boolean isAuthorizedKey, RobotResponse<JSONObject> robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // Same field rules as the server order: optional fields only when present, arch
                // only 32 or 64, test only when true.
                put("product_id", product_id);
            }};
        if(password != null && !password.equals("")) {
            // Same dual-use field as the server order, with "authorized_key[]" or "password"
            // chosen by isAuthorizedKey.
            postData.put(isAuthorizedKey ? "authorized_key[]" : "password", password);
        }
        if(dist != null && !dist.equals("")) {
            postData.put("dist", dist);
        }
        if(arch != null && (arch.equals(32) || arch.equals(64))) {
            postData.put("arch", String.valueOf(arch));
        }
        if(lang != null && !lang.equals("")) {
            postData.put("lang", lang);
        }
        if(comment != null && !comment.equals("")) {
            postData.put("comment", comment);
        }
        if(test) {
            postData.put("test", "true");
        }
        postResourceAsync(_ORDER + "/" + _SERVERMARKET + "/" + _TRANSACTION, postData, robotResponse);
    }
    public void postOrderServerMarketTransaction(String product_id, List<String> password, String dist, Integer arch, String lang, String comment
            , boolean test, boolean isAuthorizedKey, RobotResponse<JSONObject> robotResponse) {
        Map<String, Object> postData = new HashMap<>() {{
                put("product_id", product_id);
            }};
        // An empty or null list omits the credential field. The list key has no brackets because
        // urlEncodeData adds them to each element.
        if(password != null && password.size() > 0) {
            // urlEncodeData adds the [] to each list element's key itself.
            postData.put(isAuthorizedKey ? "authorized_key" : "password", password);
        }
        if(dist != null && !dist.equals("")) {
            postData.put("dist", dist);
        }
        if(arch != null && (arch.equals(32) || arch.equals(64))) {
            postData.put("arch", String.valueOf(arch));
        }
        if(lang != null && !lang.equals("")) {
            postData.put("lang", lang);
        }
        if(comment != null && !comment.equals("")) {
            postData.put("comment", comment);
        }
        if(test) {
            postData.put("test", "true");
        }
        postResourceAsync(_ORDER + "/" + _SERVERMARKET + "/" + _TRANSACTION, postData, robotResponse);
    }
    public void getOrderServerMarketTransactionById(String id, RobotResponse<JSONObject> robotResponse) {
        getResourceAsync(_ORDER + "/" + _SERVERMARKET + "/" + _TRANSACTION + "/" + id, robotResponse);
    }

    /*
     * Snapshot
     */
    public void getSnapshotByIp(String ip, RobotResponseArray<Snapshot> robotResponseArray) {
        // Lists the snapshots of one server into a Snapshot array.
        getResourceAsync(_SNAPSHOT + "/" + ip, robotResponseArray);
    }
    public void postSnapshotByIp(String ip, RobotResponse<Snapshot> robotResponse) {
        // A POST with no body creates a snapshot; the path alone selects the action.
        postResourceAsync(_SNAPSHOT + "/" + ip, robotResponse);
    }
    public void deleteSnapshotByIpAndId(
            String ip, String id, IRobotResponse robotResponse) {
        // The snapshot is identified by the server IP and the snapshot id, both in the path.
        deleteResourceAsync(_SNAPSHOT + "/" + ip + "/" + id, robotResponse);
    }
    public void postSnapshotByIpAndId(String ip, String id, IRobotResponse robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // The same snapshot address as the DELETE, but a POST with revert=true asks for a
                // revert.
                put("revert", "true");
            }};
        postResourceAsync(_SNAPSHOT + "/" + ip + "/" + id, postData, robotResponse);
    }

    /*
     * vServer
     */
    public void postVserverByIpAndCommand(String ip, String type, IRobotResponse robotResponse) {
        // The command type string is forwarded unchanged to vserver/<ip>/command.
        Map<String, String> postData = new HashMap<>() {{
                put("type", type);
            }};
        postResourceAsync(_VSERVER + "/" + ip + "/" + _COMMAND, postData, robotResponse);
    }

    /*
     * Storagebox
     */
    public void getStoragebox(IRobotResponse robotResponse) {
        // Uses the generic IRobotResponse rather than a typed array handler, so parsing is left to
        // the caller.
        getResourceAsync(_STORAGEBOX, robotResponse);
    }
    public void getStorageboxById(int id, RobotResponse<StorageboxDetailed> robotResponse) {
        getResourceAsync(_STORAGEBOX + "/" + id, robotResponse);
    }
    public void postStorageboxById(int id, String name, IRobotResponse robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // Renames the storage box through the storagebox_name field.
                put("storagebox_name", name);
            }};
        postResourceAsync(_STORAGEBOX + "/" + id, postData, robotResponse);
    }
    public void getStorageboxByIdSnapshot(int id, RobotResponseArray<Snapshot> robotResponseArray) {
        getResourceAsync(_STORAGEBOX + "/" + id + "/" + _SNAPSHOT, robotResponseArray);
    }
    public void postStorageboxByIdSnapshot(int id, RobotResponse<Snapshot> robotResponse) {
        // As with server snapshots, a body-less POST on the snapshot collection creates one.
        postResourceAsync(_STORAGEBOX + "/" + id + "/" + _SNAPSHOT
                , robotResponse);
    }
    public void deleteStorageboxByIdSnapshotByName(
            int id, String name, IRobotResponse robotResponse) {
        // The snapshot name becomes the last path segment, unencoded.
        deleteResourceAsync(_STORAGEBOX + "/" + id + "/" + _SNAPSHOT
                + "/" + name, robotResponse);
    }
    public void postStorageboxByIdSnapshotByName(int id, String name, IRobotResponse robotResponse) {
        Map<String, String> postData = new HashMap<>() {{
                // A revert uses the same revert=true body as the server snapshot revert, against
                // the named snapshot.
                put("revert", "true");
            }};
        postResourceAsync(_STORAGEBOX + "/" + id + "/" + _SNAPSHOT
                + "/" + name, postData, robotResponse);
    }

    /*
     * Feedback
     */
    public void postFeedback(String mainreason_app_usage_today
            , int app_usability_score, String desired_features, String other, IRobotResponse robotResponse) {
        postResourceAsync(_FEEDBACK, new HashMap<String, Object>() {{
            put("mainreason_app_usage_today", mainreason_app_usage_today);
            // The score is put as an int, and urlEncodeData turns it into its decimal text through
            // toString, e.g. 4 becomes "4".
            put("app_usability_score", app_usability_score);
            put("desired_features", desired_features);
            put("other", other);
        }}, robotResponse);
    }
    public void getFeedback(IRobotResponse robotResponse) {
        getResourceAsync(_FEEDBACK, robotResponse);
    }

    /*
     * Firewall
     */
    public void getFirewall(String ip, RobotResponse<Firewall> robotResponse){
        // Reads the firewall configuration of one server IP into a Firewall object.
        getResourceAsync(_FIREWALL + "/" + ip, robotResponse);
    }
    public void postFirewall(
            String ip, String status, boolean whitelist_hos, int template_id
            , RobotResponse<Firewall> robotResponse) {
        // A raw Map holds strings, a boolean and an int. urlEncodeData sends them through
        // toString, e.g. whitelist_hos true as "true" and template_id 7 as "7".
        Map postData = new HashMap() {{
            put("status", status);
            put("whitelist_hos", whitelist_hos);
            put("template_id", template_id);
        }};
        postResourceAsync(_FIREWALL + "/" + ip, postData, robotResponse);
    }
    private void postFirewall(
            String ip, String status, boolean whitelist_hos, List<Rule> rules
            , RobotResponse<Firewall> robotResponse) {
        // Same status and whitelist fields as the template-based variant, with explicit rules
        // added below instead of a template id.
        Map postData = new HashMap() {{
            put("status", status);
            put("whitelist_hos", whitelist_hos);
        }};
        // Adds the indexed rule fields to the same map before it is posted.
        addRulesToMap(postData, rules);
        postResourceAsync(_FIREWALL + "/" + ip, postData, robotResponse);
    }
    public void postFirewall(String ip, Firewall firewall
            , RobotResponse<Firewall> robotResponse) {
        // Unpacks an existing Firewall into status, whitelist flag and rule list so its
        // configuration can be posted back to the given IP.
        postFirewall(ip,firewall.getStatus(),firewall.isWhitelistHos()
                ,firewall.getRules(), robotResponse);
    }
    public void deleteFirewall(String ip, RobotResponse<Firewall> robotResponse){
        deleteResourceAsync(_FIREWALL + "/" + ip, robotResponse);
    }
    public void getFirewallTemplate(RobotResponseArray<Template> robotResponseArray) {
        // Lists all firewall templates into Template objects.
        getResourceAsync(_FIREWALL + "/" + _TEMPLATE, robotResponseArray);
    }
    public void postFirewallTemplate(
            String name, boolean whitelist_hos, boolean is_default, List<Rule> rules
            , RobotResponse<Template> robotResponse) {
        // A template carries a name and two flags; the flags reach the body as "true" or "false"
        // through toString.
        Map postData = new HashMap() {{
            put("name", name);
            put("whitelist_hos", whitelist_hos);
            put("is_default", is_default);
        }};
        addRulesToMap(postData, rules);
        postResourceAsync(_FIREWALL + "/" + _TEMPLATE, postData, robotResponse);
    }
    private void getFirewallTemplateById(int id, RobotResponse<Template> robotResponse){
        getResourceAsync(_FIREWALL + "/" + _TEMPLATE + "/" + id, robotResponse);
    }
    private void postFirewallTemplateById(
            int id, String name, boolean whitelist_hos, boolean is_default, List<Rule> rules
            , RobotResponse<Template> robotResponse) {
        Map postData = new HashMap() {{
            put("name", name);
            put("whitelist_hos", whitelist_hos);
            put("is_default", is_default);
        }};
        addRulesToMap(postData, rules);
        postResourceAsync(_FIREWALL + "/" + _TEMPLATE + "/" + id, postData, robotResponse);
    }
    private void deleteFirewallTemplateById(int id, IRobotResponse robotResponse){
        deleteResourceAsync(_FIREWALL + "/" + _TEMPLATE + "/" + id, robotResponse);
    }
    /**
     * Writes one group of keys per rule, indexed by its position: rule 0 gets
     * rules[input][0][ip_version], rules[input][0][action] and so on. The keys go into the map as
     * they are, and urlEncodeData sends them unescaped.
     */
    private void addRulesToMap(Map<String, String> postDataAsMap, List<Rule> rules) {
        for (int i = 0; i < rules.size(); i++) {
            String baseRuleName = "rules[input][" + i + "]";
            Rule rule = rules.get(i);
            // ip_version and action are put for every rule, even when null. The remaining fields
            // are added only when non-null.
            postDataAsMap.put(baseRuleName + "[ip_version]", rule.getIpVersion());
            postDataAsMap.put(baseRuleName + "[action]", rule.getAction());
            if(rule.getName() != null) {
                postDataAsMap.put(baseRuleName + "[name]", rule.getName());
            }
            if(rule.getDstIp() != null) {
                postDataAsMap.put(baseRuleName + "[dst_ip]", rule.getDstIp());
            }
            if(rule.getSrcIp() != null) {
                postDataAsMap.put(baseRuleName + "[src_ip]", rule.getSrcIp());
            }
            if(rule.getDstPort() != null) {
                postDataAsMap.put(baseRuleName + "[dst_port]", rule.getDstPort());
            }
            if(rule.getSrcPort() != null) {
                postDataAsMap.put(baseRuleName + "[src_port]", rule.getSrcPort());
            }
            if(rule.getProtocol() != null) {
                postDataAsMap.put(baseRuleName + "[protocol]", rule.getProtocol());
            }
            // tcp_flags is sent only when the protocol is exactly "tcp". A rule with protocol
            // "udp" or null drops its flags, even if they are set.
            if (rule.getTcpFlags() != null && "tcp".equals(rule.getProtocol())) {
                postDataAsMap.put(baseRuleName + "[tcp_flags]",  rule.getTcpFlags());
            }
        }
    }
    private String firewallToString(String status, boolean whitelist_hos, List<Rule> rules) {
        StringBuilder sb;
        try {
            sb = new StringBuilder("status=" + urlEncode(status)
                    + "&whitelist_hos=" + whitelist_hos
                    + "&");
            for(int i = 0; i < rules.size(); i++) {
                String baseRuleName = "rules[input][" + i + "]";
                Rule rule = rules.get(i);
                sb.append(urlEncode(baseRuleName + "[ip_version]")).append("=")
                        .append(urlEncode(rule.getIpVersion())).append("&");
                sb.append(urlEncode(baseRuleName + "[action]")).append("=")
                        .append(urlEncode(rule.getAction())).append("&");
                if(rule.getName() != null) {
                    sb.append(urlEncode(baseRuleName + "[name]")).append("=")
                            .append(urlEncode(rule.getName())).append("&");
                }
                if(rule.getDstIp() != null) {
                    sb.append(urlEncode(baseRuleName + "[dst_ip]")).append("=")
                            .append(urlEncode(rule.getDstIp())).append("&");
                }
                if(rule.getSrcIp() != null) {
                    sb.append(urlEncode(baseRuleName + "[src_ip]")).append("=")
                            .append(urlEncode(rule.getSrcIp())).append("&");
                }
                if(rule.getDstPort() != null) {
                    sb.append(urlEncode(baseRuleName + "[dst_port]")).append("=")
                            .append(urlEncode(rule.getDstPort())).append("&");
                }
                if(rule.getSrcPort() != null) {
                    sb.append(urlEncode(baseRuleName + "[src_port]")).append("=")
                            .append(urlEncode(rule.getSrcPort())).append("&");
                }
                if(rule.getProtocol() != null) {
                    sb.append(urlEncode(baseRuleName + "[protocol]")).append("=")
                            .append(urlEncode(rule.getProtocol())).append("&");
                }
                if(rule.getTcpFlags() != null && "tcp".equals(rule.getProtocol())) {
                    sb.append(urlEncode(baseRuleName + "[tcp_flags]")).append("=")
                            .append(urlEncode(rule.getTcpFlags())).append("&");
                }
            }
            sb = new StringBuilder(sb.toString().replaceAll("&+$", ""));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

}
