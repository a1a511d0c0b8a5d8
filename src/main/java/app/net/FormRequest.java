/*
 * Sends a request as a POST body: either a raw string set by setBody or the params encoded as a
 * URL query. Callers run init first, then add params, headers or a body. On the worker thread,
 * setupConnection checks init, sets headers, writes the bytes and records their count in
 * contentLength. A non-null body always wins over params.
 */
package app.net;

import android.content.Context;

import app.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Form-based HTTP network utility class.
 */
public abstract class FormRequest extends NetRequest {
    protected HashMap<String, String> params;
    protected String contentType;
    /**
     * When non-null, this is the whole request body, and contentType travels with it.
     */
    protected String body;

    /**
     * Joins pairs as a=1&b=2, each key and value URL-encoded as UTF-8; HashMap order is not fixed,
     * and a null value appears as "null".
     */
    private byte[] buildQuery() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            Set<String> keys = params.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                // URLEncoder turns spaces into '+' and reserved characters into %XX, so key "a b"
                // with value "x&y" becomes a+b=x%26y.
                query.append(URLEncoder.encode(key, "UTF-8"));
                query.append("=");
                query.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                if (iter.hasNext()) {
                    query.append("&");
                }
            }
        }

        Logger.debug("query:"+ query.toString());
        return query.toString().getBytes("UTF8");
    }

    public void init(Context context, String url, int what) {
        super.init(context, url, what);
        // Mode 2 marks a form request; MultipartRequest sets 3 instead.
        this.mode = 2;
    }

    public void setupConnection(HttpURLConnection conn) throws IOException {
        if (url == null || what == 0) {
            throw new RuntimeException("NetObj is not inited!");
        }
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // Set before the custom headers, so a "Content-Type" entry in headers replaces it.
        conn.setRequestProperty("Content-Type",
            contentType == null
                ? "application/x-www-form-urlencoded"
                : contentType);

        if (headers != null) {
            for (String key: headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }

        // A raw body is encoded with the platform default charset, unlike the query, which is
        // UTF-8.
        byte[] queryData = body != null ? body.getBytes() : buildQuery();

        // Set after the custom headers, so the length always matches the bytes actually written.
        conn.setRequestProperty("Content-Length", String.valueOf(queryData.length));
        OutputStream os = conn.getOutputStream();
        try {
            os.write(queryData);
        } finally {
            os.close();
        }
        this.contentLength = queryData.length;
    }

    public void setParams(HashMap<String, String> params) {
        // Keeps the caller's map itself, so later changes to it show in the request until it is
        // sent.
        this.params = params;
    }

    public void addParam(String key, String val) {
        if (params == null)
            params = new HashMap<String, String>();
        params.put(key, val);
    }

    public void setBody(String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
    }

}
