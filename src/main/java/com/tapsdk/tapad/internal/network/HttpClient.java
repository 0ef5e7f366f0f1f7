/*
 * Sends a request as a POST of the JSON body to baseUrl plus path and reads the answer. The type
 * comes from a ResponseType subclass, and parse walks it. For
 * ResponseType<ApiResponse<AdConfiguration>>, parse sees ApiResponse, takes json's "data" object
 * and calls itself with AdConfiguration, which is built as new AdConfiguration(data). Any other
 * type must be a class with a public JSONObject constructor. Non-2xx statuses throw
 * HttpStatusException with the error body.
 */
package com.tapsdk.tapad.internal.network;

import android.net.Uri;

import com.tapsdk.tapad.internal.network.exception.HttpStatusException;
import com.tapsdk.tapad.internal.network.type.ResponseType;
import com.tapsdk.tapad.internal.report.log.io.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a JSON body to baseUrl + path and reads the JSON answer into the requested type: an
 * ApiResponse gets its "data" object, and a model class is built by its JSONObject constructor.
 */
public class HttpClient {
    /**
     * Ten seconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private final String baseUrl;
    /**
     * Sent as the User-Agent header.
     */
    private final String name;

    public HttpClient(String baseUrl, String name) {
        this.baseUrl = baseUrl;
        this.name = name;
    }

    /**
     * The cast is unchecked: parse returns the shape that responseType.type describes.
     */
    @SuppressWarnings("unchecked")
    public <T> T request(ResponseType<T> responseType, String path, Map<String, String> query,
                         Map<String, String> headers, JSONObject body)
            throws IOException, JSONException, HttpStatusException {
        Uri.Builder uri = Uri.parse(baseUrl + path).buildUpon();
        // query and headers are iterated directly, so callers pass empty maps rather than null.
        for (Map.Entry<String, String> entry : query.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the caller's headers, so a User-Agent entry in headers replaces it.
            connection.setRequestProperty("User-Agent", name);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // The body is closed before getResponseCode, which sends the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Redirects that aren't followed (3xx) count as failures too.
            if (status < 200 || status >= 300) {
                // getErrorStream can be null, and readText turns that into "".
                throw new HttpStatusException(status, readText(connection.getErrorStream()));
            }
            // A 2xx body that isn't a JSON object, such as an empty 204 body, throws
            // JSONException.
            return (T) parse(responseType.type, new JSONObject(readText(connection.getInputStream())));
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static Object parse(Type type, JSONObject json) throws JSONException {
        // Only a parameterized ApiResponse gets this unwrapping, and its type argument is read
        // recursively.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ApiResponse.class) {
            ApiResponse<Object> response = new ApiResponse<>();
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // A missing or non-object "data" leaves response.data null rather than failing.
                response.data = parse(((ParameterizedType) type).getActualTypeArguments()[0], data);
            }
            return response;
        }
        try {
            return ((Class<?>) type).getConstructor(JSONObject.class).newInstance(json);
        } catch (ReflectiveOperationException e) {
            // For a constructor that threw, getCause gives that exception, so its message reaches
            // the caller.
            throw new JSONException("can't read " + type + ": " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream once it has been read to the end.
        try (InputStream stream = in) {
            return new String(FileUtils.readBytes(stream), StandardCharsets.UTF_8);
        }
    }
}
