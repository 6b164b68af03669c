package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP request over HttpConnection: method, headers and body, redirects followed, and the
 * cookies of each host kept for the next requests to it.
 */
public final class UrlUtil {
    // host -> (cookie name -> value)
    private static Hashtable cookies = new Hashtable();

    private HttpConnection connection;
    private InputStream stream;
    private String finalUrl;
    private int status;

    /**
     * Sends the request and returns the answer's body, or null when it could not be sent or the
     * server answered with an error (400 and above). bodyType is the Content-Type of body. When
     * copyTo is given, the whole body is read and also written to it.
     */
    public InputStream open(String url, String method, HttpHeader[] headers, byte[] body, String bodyType, OutputStream copyTo) {
        try {
            for (int redirects = 0; redirects < 5; redirects++) {
                finalUrl = url = normalize(url);
                connection = (HttpConnection) Connector.open(url);
                connection.setRequestMethod(method.toUpperCase());
                for (int i = 0; headers != null && i < headers.length; i++) {
                    connection.setRequestProperty(headers[i].name, headers[i].value);
                }
                String host = connection.getHost().toLowerCase();
                Hashtable jar = (Hashtable) cookies.get(host);
                if (jar != null && !jar.isEmpty()) {
                    StringBuffer line = new StringBuffer();
                    for (Enumeration e = jar.keys(); e.hasMoreElements(); ) {
                        String name = (String) e.nextElement();
                        line.append(line.length() > 0 ? "; " : "").append(name).append('=').append(jar.get(name));
                    }
                    connection.setRequestProperty("Cookie", line.toString());
                }
                if (body != null) {
                    if (bodyType != null) {
                        connection.setRequestProperty("Content-Type", bodyType);
                    }
                    OutputStream os = connection.openOutputStream();
                    os.write(body);
                    os.close();
                }
                status = connection.getResponseCode();
                for (int i = 0; connection.getHeaderFieldKey(i) != null; i++) {
                    String value = connection.getHeaderField(i);
                    int eq = value.indexOf('=');
                    if (connection.getHeaderFieldKey(i).equalsIgnoreCase("set-cookie") && eq > 0) {
                        if (jar == null) {
                            cookies.put(host, jar = new Hashtable());
                        }
                        int end = value.indexOf(';');
                        jar.put(value.substring(0, eq).trim(), value.substring(eq + 1, end < 0 ? value.length() : end).trim());
                    }
                }
                String location = connection.getHeaderField("location");
                if (status >= 300 && status < 400 && location != null) {
                    connection.close();
                    url = Utils.resolveUrl(location, url);
                    method = "GET";
                    body = null;
                    continue;
                }
                if (status >= 400) {
                    break;
                }
                stream = connection.openInputStream();
                if (copyTo != null) {
                    byte[] data = Utils.readFully(stream);
                    copyTo.write(data);
                    stream.close();
                    stream = new ByteArrayInputStream(data);
                }
                return stream;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return null;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    /** The status code of the (final) answer. */
    public int getResponseCode() {
        return status;
    }

    /** A header of the answer by its lower-case name, or null. */
    public String getHeader(String name) {
        try {
            return connection.getHeaderField(name);
        } catch (Exception e) {
            return null;
        }
    }

    public String getContentType() {
        return getHeader("content-type");
    }

    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        stream = null;
    }

    public static void clearCookies() {
        cookies.clear();
    }

    /** The URL with a scheme ("http://" when it has none) and a path ("/" when it has none). */
    public static String normalize(String url) {
        url = url.indexOf("://") < 0 ? "http://" + url : url;
        int start = url.indexOf("://") + 3, query = url.indexOf('?', start);
        if (url.indexOf('/', start) < 0) {
            url = query < 0 ? url + "/" : url.substring(0, query) + "/" + url.substring(query);
        }
        return url;
    }
}
