/*
 * Sends blocking HTTP GET and form-encoded POST requests and returns the response body as a
 * string. Both public methods first pass the URL through target, which can point it at another
 * server, then hand the request to execute. Each call builds a new client. Any network or read
 * failure is thrown to the caller.
 */
package com.calsavia.utils;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    // System property portal.server (e.g. http://127.0.0.1:8085) replaces the URL's scheme and host
    private static String target(String url) {
        String server = System.getProperty("portal.server");
        if (server == null || server.length() == 0)
            return url;
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static String execute(HttpUriRequest request) throws Exception {
        // UTF-8 is applied only when the response does not declare its own charset.
        return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), "UTF-8");
    }

    public static String apiGETResponse(String url) throws Exception {
        return execute(new HttpGet(target(url)));
    }

    public static String apiPOSTResponse(String url, List<NameValuePair> postParams) throws Exception {
        HttpPost post = new HttpPost(target(url));
        post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        return execute(post);
    }
}
