/*
 * Holds the signed-in user's credentials and chosen database in a lazily created singleton loaded
 * from a private SharedPreferences file. Credentials and the database choice are saved by separate
 * methods, so the setters change only memory until saveCredentials or saveSettingsPreferences is
 * called.
 */
package com.valrinix.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrinix.util.ApplicationContextProvider;

public class UserAccount {

    private static UserAccount singleton;

    public final String PREFERENCES_NAME = "CERES_DROID_PREFERENCES_USER_ACCOUNT";
    public final String PREFERENCE_USERNAME = "USERNAME";
    public final String PREFERENCE_PASSWORD = "PASSWORD";
    public final String PREFERENCE_DATABASE = "DATABASE";

    private String username;
    private String password;
    private Database database;

    /**
     * Reads the stored values when the singleton is built. Missing credentials become null, and a
     * missing or unknown database id falls back to ceres through fromId.
     */
    private UserAccount() {
        SharedPreferences sharedPreferences = ApplicationContextProvider.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.username = sharedPreferences.getString(PREFERENCE_USERNAME, null);
        this.password = sharedPreferences.getString(PREFERENCE_PASSWORD, null);
        this.database = Database.fromId(sharedPreferences.getInt(PREFERENCE_DATABASE, Database.defaultDatabase.getId()));
    }

    public static UserAccount getInstance() {
        if (singleton == null)
            singleton = new UserAccount();
        return singleton;
    }

    /**
     * Clears both credentials in memory and writes the nulls back, so exists() returns false both
     * now and after the preferences are reloaded.
     */
    public void logout() {
        this.username = null;
        this.password = null;
        saveCredentials();
    }

    /**
     * Returns true only when both username and password are non-null; an empty string still counts
     * as present.
     */
    public boolean exists() {
        return username != null && password != null;
    }

    public void saveCredentials() {
        SharedPreferences.Editor sharedPreferencesEditor = ApplicationContextProvider.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString(PREFERENCE_USERNAME, username);
        sharedPreferencesEditor.putString(PREFERENCE_PASSWORD, password);
        // apply() commits the edit to disk asynchronously, while the in-memory fields are already
        // current.
        sharedPreferencesEditor.apply();
    }

    public void saveSettingsPreferences() {
        SharedPreferences.Editor sharedPreferencesEditor = ApplicationContextProvider.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // Stores the database as its numeric id rather than its name.
        sharedPreferencesEditor.putInt(PREFERENCE_DATABASE, this.database.getId());
        sharedPreferencesEditor.apply();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    /**
     * Ids are fixed by the switches rather than by ordinal, so reordering the constants keeps
     * stored values valid: ceres is 0 and ceresdev is 1.
     */
    public enum Database {
        ceres, ceresdev;
        public static Database defaultDatabase = ceres;
        public static Database fromId(int id) {
            switch (id) {
                case 0:
                    return ceres;
                case 1:
                    return ceresdev;
            }
            // Any other id, such as 5 or -1, maps to defaultDatabase.
            return defaultDatabase;
        }
        public int getId() {
            switch (this) {
                case ceres:
                    return 0;
                case ceresdev:
                    return 1;
            }
            return defaultDatabase.getId();
        }
        @Override
        public String toString() {
            switch (this) {
                case ceres:
                    return "ceres";
                case ceresdev:
                    return "ceresdev";
            }
            return null;
        }
    }
}
