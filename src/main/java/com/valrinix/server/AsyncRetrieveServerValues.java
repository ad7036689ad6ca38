/*
 * On a worker thread, fetches the three lists one after another into fields, and returns true if
 * anything went wrong. onPostExecute then reads those fields on the main thread. Only a fully
 * successful fetch replaces the lists.
 */
package com.valrinix.server;

import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valrinix.core.UserAccount;
import com.valrinix.server.model.ActivityType;
import com.valrinix.server.model.Farm;
import com.valrinix.server.model.GenericServletDataModel;
import com.valrinix.server.model.IssueType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the farms, activity types and issue types for the saved account. The result tells
 * whether it failed; on success onPostExecute puts the lists into ServerValues and saves them, and
 * a failed fetch keeps what ServerValues had.
 */
public class AsyncRetrieveServerValues extends AsyncTask<Void, Void, Boolean> {

    /**
     * Written by doInBackground and read only by onPostExecute, which AsyncTask runs after it, on
     * the main thread.
     */
    private List<Farm> farms;
    private List<ActivityType> activityTypes;
    private List<IssueType> issueTypes;

    @WorkerThread
    @Override
    protected Boolean doInBackground(Void... params) {
        // The credentials and database are read once, so all three requests use the same account.
        String username = UserAccount.getInstance().getUsername();
        String password = UserAccount.getInstance().getPassword();
        UserAccount.Database database = UserAccount.getInstance().getDatabase();
        Gson gson = new Gson();
        try {
            // Gson gives null for an empty response body, and hasError counts a null list as a
            // failure.
            farms = gson.fromJson(ServiceRequester.getFarms(username, password, database),
                    new TypeToken<ArrayList<Farm>>() {}.getType());
            activityTypes = gson.fromJson(ServiceRequester.getActivityTypes(username, password, database),
                    new TypeToken<ArrayList<ActivityType>>() {}.getType());
            issueTypes = gson.fromJson(ServiceRequester.getIssueTypes(username, password, database),
                    new TypeToken<ArrayList<IssueType>>() {}.getType());
        } catch (IOException | JsonParseException e) {
            // An error object where a list belongs is a refusal.
            e.printStackTrace();
            // The remaining requests are skipped, and any lists already parsed are left unused
            // because the result is true.
            return true;
        }
        // Short-circuits at the first bad list: a farms list with one error element returns true
        // without checking the other two.
        return hasError(farms) || hasError(activityTypes) || hasError(issueTypes);
    }

    private static boolean hasError(List<? extends GenericServletDataModel> values) {
        if (values == null)
            return true;
        // One element with a non-empty error fails the whole list, while an empty list passes.
        for (GenericServletDataModel value : values)
            if (value.hasError())
                return true;
        return false;
    }

    @MainThread
    @Override
    protected void onPostExecute(Boolean error) {
        // All three lists are stored together, so ServerValues never mixes new lists with old
        // ones.
        if (error == null || !error) {
            ServerValues.getInstance().setFarms(farms);
            ServerValues.getInstance().setActivityTypes(activityTypes);
            ServerValues.getInstance().setIssueTypes(issueTypes);
            try {
                // A failed save is only logged, and the new lists still stay in ServerValues.
                ServerValues.getInstance().save();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
