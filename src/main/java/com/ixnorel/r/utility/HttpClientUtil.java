/*
 * The three public senders each build an HttpEntity and hand it to post. post opens the
 * connection, writes the body, maps 401 and 403 to AuthenticationException and parses any other
 * reply as a JSON object. Every URL passes through resolve first, so the backend override applies
 * to all calls. All other failures are wrapped in a SEVERE GPRException that carries the name of
 * the public method.
 */
package com.ixnorel.r.utility;

import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * Posts JSON (or a file) to the backend and returns the JSON response. When the system property
 * "ixnorel.backend.url" is set, scheme, host and port of every URL are replaced by it.
 * Bodies are built with httpcore/httpmime; the transport is HttpURLConnection, because Android's
 * own copies of org.apache.http.conn.ssl.* break HttpClient 4.5's client builder.
 */
public class HttpClientUtil {

    public static final String CLASS_NAME = "HttpClientUtil";

    /**
     * Authenticated post. HTTP 401/403 throw AuthenticationException, every other failure
     * GPRException.
     */
    public static JSONObject sendHttpPost(String url, String token, JSONObject json) throws GPRException, AuthenticationException {
        // The result of json.toString is sent as the body with an application/json content type.
        return post(url, token, new StringEntity(json.toString(), ContentType.APPLICATION_JSON), "sendHttpPost");
    }

    public static JSONObject sendNoAuthHttpPost(String url, JSONObject json) throws GPRException {
        try {
            // With a null token no Authorization header is sent. A 401 or 403 here is still
            // wrapped as GPRException, so callers only ever see that one exception type.
            return post(url, null, new StringEntity(json.toString(), ContentType.APPLICATION_JSON), "sendNoAuthHttpPost");
        } catch (AuthenticationException e) {
            throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "sendNoAuthHttpPost");
        }
    }

    /**
     * Posts the file as the multipart part "file". True when the server answers status SUCCESS.
     */
    public static boolean sendImageAsHttpPost(String url, String imageFileWithPath, String token) throws GPRException, AuthenticationException {
        File file = new File(imageFileWithPath);
        HttpEntity entity = MultipartEntityBuilder.create()
                .addBinaryBody("file", file, ContentType.create("image/jpeg"), file.getName()).build();
        JSONObject response = post(url, token, entity, "sendImageAsHttpPost");
        // A missing status gives an empty string, so the result is false; the comparison ignores
        // case.
        return "SUCCESS".equalsIgnoreCase(response.optString("status"));
    }

    private static JSONObject post(String url, String token, HttpEntity entity, String method) throws GPRException, AuthenticationException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            Log.i(CLASS_NAME, "POST " + conn.getURL());
            // Connecting waits up to 15 seconds and each read up to 30 seconds; a timeout surfaces
            // as GPRException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The content type is taken from the entity, so multipart bodies keep their boundary.
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            conn.setRequestProperty("Accept", "application/json");
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthenticationException("HTTP " + code + " from " + conn.getURL());
            }
            // Codes of 400 and above read the error stream, so an error reply with a JSON body is
            // returned just like a success. If that stream is null the body stays empty, the
            // JSONObject constructor throws, and the failure becomes GPRException.
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            if (in != null) {
                in.close();
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, method);
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, whether the call succeeded or failed.
                conn.disconnect();
            }
        }
    }

    /**
     * Keeps path and query, swapping scheme+host(+port) for the ixnorel.backend.url setting.
     */
    static String resolve(String url) {
        String base = System.getProperty("ixnorel.backend.url");
        if (base == null || base.trim().isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = (uri.getRawPath() == null ? "" : uri.getRawPath())
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        // Trailing slashes are stripped from the base before the path is added. For example, a
        // base ending in "//" loses both slashes, and appending "/r/list?page=2" then leaves a
        // single slash between them. Any fragment of the original URL is dropped, and an empty
        // path and query return the bare base.
        return base.trim().replaceAll("/+$", "") + rest;
    }
}
