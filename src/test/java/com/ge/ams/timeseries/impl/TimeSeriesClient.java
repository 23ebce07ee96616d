/*
 * Starts the service in-process once, through BundleLauncher, on a port the OS picks as free, then
 * sends HTTP requests to it and keeps each reply's status, parsed JSON body and connection. The
 * base URL is static, so every test class in the JVM reuses the same running service. call builds
 * a request with optional Basic credentials, a Range header and a JSON body. get and post fix the
 * method and sign in as the first test user.
 */
package com.ge.ams.timeseries.impl;

import com.ge.dsp.core.BundleLauncher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/** Starts the service once, as the launcher does, on a free local port, and calls it over HTTP. */
final class TimeSeriesClient {
    /**
     * These are user:password pairs, sent Base64-encoded as Basic credentials, for two separate
     * users so tests can compare what each one sees.
     */
    static final String ALICE = "alice:alice-secret";
    static final String BOB = "bob:bob-secret";
    private static String base;

    final int status;
    final JsonNode body;
    final HttpURLConnection connection;

    private TimeSeriesClient(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on error statuses, so replies of 400 and
        // above are read from the error stream, which can be null when there is no body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes next() return the whole stream as one token. An empty stream, as
        // for a 204 reply, leaves hasNext false and the body null.
        Scanner text = new Scanner(in == null ? new ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
        this.body = text.hasNext() ? new ObjectMapper().readTree(text.next()) : null;
    }

    /**
     * Synchronized so that concurrent first calls start the service only once.
     */
    static synchronized String base() throws IOException {
        if (base == null) {
            // Binding port 0 lets the OS choose a free port. The socket is closed again so the
            // service can bind that same number.
            try (ServerSocket socket = new ServerSocket(0)) {
                // The launched service reads dsp.http.port when it publishes, so the property must
                // be set before start.
                System.setProperty("dsp.http.port", String.valueOf(socket.getLocalPort()));
            }
            BundleLauncher.start();
            base = "http://localhost:" + System.getProperty("dsp.http.port") + "/timeseries/";
        }
        return base;
    }

    static TimeSeriesClient call(String method, String path, String user, String json, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setRequestMethod(method);
        if (user != null) {
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        }
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // setDoOutput must come before the write. The constructor's getResponseCode then sends the
        // request together with the body written here.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new TimeSeriesClient(connection);
    }

    static TimeSeriesClient get(String path) throws IOException {
        return call("GET", path, ALICE, null, null);
    }

    static TimeSeriesClient post(String tag, String json) throws IOException {
        return call("POST", tag, ALICE, json, null);
    }

    /**
     * Builds one record's JSON by plain concatenation, so time and value must contain no quotes or
     * backslashes.
     */
    static String record(String time, String value) {
        return "{\"time\":\"" + time + "\",\"value\":\"" + value + "\"}";
    }
}
