/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as one string. It
 * offers a form-encoded POST of a parameter map, and a GET whose final URL part is a URL-encoded
 * value. Both share readResponse, which keeps the body only on status 200. Both turn any
 * IOException into an empty string, so a caller gets the same empty reply for a network failure as
 * for a non-200 answer.
 */
package com.velvirio.edmc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler {

    //Posts the parameters form-encoded and returns the server's reply
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Each timeout is 15 seconds. When one runs out, an IOException follows and the method
            // returns an empty string.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            return readResponse(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    //Gets the url with the value appended, e.g. URL_GET_OPTION_VALUE + option name
    public String sendGetRequestParam(String requestURL, String id) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL + URLEncoder.encode(id, "UTF-8")).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            return readResponse(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined into one line
            // with no separators.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        }
        conn.disconnect();
        return sb.toString();
    }

    private String getPostDataString(HashMap<String, String> params) throws IOException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Puts an ampersand only between pairs. HashMap order is unspecified, so the order of
            // parameters in the body can vary. A null value is sent as empty, e.g. {name=null}
            // gives "name=".
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
