/*
 * Sends HTTP POST requests and returns the reply body as text. Each public method builds an
 * HttpEntity (a form, a prepared request, or a JSON body) and hands it, with any headers, to the
 * private post method, which opens an HttpURLConnection, writes the entity, and reads the whole
 * reply as UTF-8. Any exception thrown while building or sending is caught in the public method
 * and turned into the fixed error string.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Blocking HTTP POST helpers, called from AsyncTask.doInBackground. They return the response body
 * as it is, also for HTTP error codes that carry one. They never throw and never return null:
 * any failure returns "Simple HTTP Connection Error" instead.
 */
public class SimpleHTTPConnection {

    private static final String ERROR = "Simple HTTP Connection Error";
    /**
     * The timeouts are in milliseconds: 15 seconds to connect, then up to 30 seconds waiting for
     * data on each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Posts the pairs as a UTF-8 form (application/x-www-form-urlencoded).
     */
    public static String sendByPOST(String url, ArrayList<NameValuePair> params) {
        try {
            // Building the form entity can throw, for example on an unsupported encoding; that is
            // caught below like a network failure.
            return post(url, null, new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (Exception e) {
            Utils.write("SimpleHTTPConnection " + url + " " + e);
            return ERROR;
        }
    }

    /**
     * Sends a prepared request with its headers and body (a multipart entity). A null request is
     * a failure.
     */
    public static String sendByPOST(HttpPost httppost) {
        if (httppost == null) {
            return ERROR;
        }
        try {
            // The request's own headers are copied onto the connection, so a header set on the
            // HttpPost, such as an authorization header, is sent too.
            return post(httppost.getURI().toString(), httppost.getAllHeaders(), httppost.getEntity());
        } catch (Exception e) {
            Utils.write("SimpleHTTPConnection " + httppost.getURI() + " " + e);
            return ERROR;
        }
    }

    /**
     * Posts the object as a UTF-8 JSON body.
     */
    public static String POST(String url, JSONObject jsonObject) {
        try {
            // A null jsonObject throws here and is caught, giving the error string.
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            return post(url, null, entity);
        } catch (Exception e) {
            Utils.write("SimpleHTTPConnection " + url + " " + e);
            return ERROR;
        }
    }

    private static String post(String url, Header[] headers, HttpEntity entity) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            if (headers != null) {
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (entity != null) {
                if (entity.getContentType() != null) {
                    // This runs after the header loop, so the entity's content type, such as a
                    // multipart boundary, replaces any Content-Type header copied above.
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                // setDoOutput is needed before getOutputStream, or the connection refuses to send
                // a body.
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                entity.writeTo(os);
                os.close();
            }
            // getResponseCode also sends the request when no body was written, and waits for the
            // status line.
            int code = connection.getResponseCode();
            // For codes of 400 and above, getInputStream throws, so the error stream is read
            // instead; for example, a 404 with a JSON body returns that JSON.
            InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream returns null when an error reply has no body, which is then reported
            // as a failure.
            if (is == null) {
                return ERROR;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8192 bytes at a time until read returns -1 at the end of the stream.
            while ((n = is.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Disconnect runs even when an exception is thrown, and the exception then reaches the
            // caller's catch.
            connection.disconnect();
        }
    }
}
