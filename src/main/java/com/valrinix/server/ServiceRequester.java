/*
 * Each public method only names a service path and forwards to post. post builds a JSON body,
 * sends it over its own HttpURLConnection, and reads the whole reply into a string. Every call
 * blocks until the reply is read or a timeout fires, so callers run it off the main thread, as the
 * AsyncTask subclasses do.
 */
package com.valrinix.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.UserAccount;
import com.valrinix.server.model.Activity;
import com.valrinix.server.model.Equipment;
import com.valrinix.server.model.Issue;
import com.valrinix.util.ApplicationContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the server's services. Each posts the credentials, and the record where there is one, as
 * JSON to the service of the given database, and returns the response text (JSON). The server's
 * address is the server_address string resource.
 */
public class ServiceRequester {

    public static String getAuthenticationService(String username, String password, UserAccount.Database database) throws IOException {
        // Without a record, the body holds only username and password.
        return post(database, "authenticate", username, password, null);
    }

    public static String getFarms(String username, String password, UserAccount.Database database) throws IOException {
        return post(database, "farms", username, password, null);
    }

    public static String getActivityTypes(String username, String password, UserAccount.Database database) throws IOException {
        return post(database, "activity-types", username, password, null);
    }

    public static String getIssueTypes(String username, String password, UserAccount.Database database) throws IOException {
        return post(database, "issue-types", username, password, null);
    }

    public static String addActivity(String username, String password, UserAccount.Database database, Activity activity) throws IOException {
        return post(database, "activities", username, password, activity);
    }

    public static String addIssue(String username, String password, UserAccount.Database database, Issue issue) throws IOException {
        return post(database, "issues", username, password, issue);
    }

    public static String installEquipment(String username, String password, UserAccount.Database database, Equipment equipment) throws IOException {
        return post(database, "equipment/install", username, password, equipment);
    }

    public static String removeEquipment(String username, String password, UserAccount.Database database, Equipment equipment) throws IOException {
        // Installing and removing send the same record shape and differ only in the service path.
        return post(database, "equipment/remove", username, password, equipment);
    }

    /**
     * A refused request still returns the server's text, which names the error. Only a failed
     * connection throws.
     */
    private static String post(UserAccount.Database database, String service, String username, String password, Object record) throws IOException {
        // Gson escapes the values, so quotes or backslashes in a password keep the body valid
        // JSON.
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        // With a null record, the record key is left out rather than sent as null.
        if (record != null)
            body.add("record", new Gson().toJsonTree(record));

        // The URL is server_address, then the database's string form, a slash and the service, as
        // in <server_address>ceres/farms. server_address must therefore supply its own trailing
        // separator.
        URL url = new URL(ApplicationContextProvider.getContext().getString(R.string.server_address) + database + "/" + service);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // The times are in milliseconds: 10 s to connect and 30 s between reads. A timeout
            // throws like any other failed connection.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream so that the connection will send a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Closing the stream ends the body before the response code is requested.
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(body.toString().getBytes("UTF-8"));
            }
            // Codes below 400 are read from the normal stream, and 400 and above from the error
            // stream. A refusal such as a 401 with an error message therefore comes back as text
            // instead of throwing.
            InputStream inputStream = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            // The error stream can be null when the server sent no body, and the result is then
            // the empty string.
            if (inputStream != null) {
                try (InputStream in = inputStream) {
                    // Reads 8 KB at a time until end of stream. All bytes are collected before
                    // decoding, so a multi-byte UTF-8 character split across two reads stays
                    // whole.
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; )
                        response.write(buffer, 0, read);
                }
            }
            return response.toString("UTF-8");
        } finally {
            // The connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }
}
