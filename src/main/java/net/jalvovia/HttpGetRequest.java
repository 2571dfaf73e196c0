/*
 * Sends an HTTPS GET and returns the status code with the body as text. Parameters are put into
 * the URL's query string, and headers added through addHeader before execute are sent with the
 * request. Bodies of error responses (status 400 and up) are read from the error stream.
 */
package net.jalvovia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.Logger;

public class HttpGetRequest {

    private final String baseUrl;
    
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> parameters) {
        baseUrl = url;
        params = parameters;
        headers = new HashMap<String, String>();
    }
    
    /**
     * Keys are written as given and values are URL-encoded as UTF-8. A null value gives an empty
     * value, and the order follows the map's iteration. For example, q="a b" and n=null give
     * "q=a+b&n=". An empty map gives "".
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry<String, String> nextPair = iterator.next();
        
        result.append(nextPair.getKey());
        result.append("=");
        result.append(nextPair.getValue() != null ? URLEncoder.encode(nextPair.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            nextPair = iterator.next();
            
            result.append("&");
            result.append(nextPair.getKey());
            result.append("=");
            result.append(nextPair.getValue() != null ? URLEncoder.encode(nextPair.getValue(), "UTF-8") : "");
        }
        
        return result.toString();
    }
    
    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);
        if (query.isEmpty()) {
            return url;
        }
        
        if (url.contains("?")) {
            if (url.endsWith("&") == false) {
                url += "&";
            }
            return url + query;
        }
        return url += "?" + query;
    }
    
    /**
     * Decodes the whole stream as UTF-8, 8192 chars at a time, until end of stream.
     */
    private String readStream(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder response = new StringBuilder();
        
        for (;;) {
            int count;
            if ((count = reader.read(buffer)) == -1) {
                break;
            }
            response.append(buffer, 0, count);
        }
        
        return response.toString();
    }
    
    public HttpResponse execute() throws IOException {
        InputStream in = null;
        String response = null;
        HttpsURLConnection connection = null;
        int responseCode;
        
        try {
            String url = appendQuery(baseUrl, params);
            Logger.getLogger().i("GET Request URL: " + url);
            
            URL requestURL = new URL(url);
            // The cast requires the URL to open an HTTPS connection.
            connection = (HttpsURLConnection) requestURL.openConnection();
            // Both the connect timeout and the read timeout are 10 seconds.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            
            for (Map.Entry<String, String> param : headers.entrySet()) {
                connection.addRequestProperty(param.getKey(), param.getValue());
            }
            
            connection.connect();
            responseCode = connection.getResponseCode();
            in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            
            // The chosen stream can be null, for example when an error response has no body, and
            // then the body stays null.
            if (in != null) {
                response = readStream(in);
            }
        } finally {
            // The stream is closed and the connection released even when reading throws.
            if (in != null) {
                in.close();
            }
            
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        return new HttpResponse(responseCode, response);
    }
    
    /**
     * Returns this for chaining. A repeated key replaces the earlier value, and only headers added
     * before execute are sent.
     */
    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }
}
