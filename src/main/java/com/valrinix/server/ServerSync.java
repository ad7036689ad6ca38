/*
 * Adds a main-thread ending to the send task: it turns the send's PostSendStatus into a toast,
 * then starts a fetch of server values.
 */
package com.valrinix.server;

import android.support.annotation.MainThread;
import android.widget.Toast;

import com.valrinix.util.ApplicationContextProvider;

/**
 * Sends the queued records, tells the user how many of each kind were sent and how many failed,
 * then fetches the server values again.
 */
public class ServerSync extends AsyncSendServerData {

    @MainThread
    @Override
    protected void onPostExecute(PostSendStatus status) {
        String message = null;
        // An overall error wins over the counts, so its message is the only one shown.
        if (status.getError() != null)
            message = "Sync Failed: " + status.getError().getMessage();
        else if (status.getSentActivities() + status.getFailedActivities() + status.getSentIssues()
                + status.getFailedIssues() + status.getSentEquipment() + status.getFailedEquipment() > 0)
            message = "Sent: " + status.getSentActivities() + " activities, " + status.getSentIssues()
                    + " issues, " + status.getSentEquipment() + " equipment"
                    + "\nFailed: " + status.getFailedActivities() + " activities, " + status.getFailedIssues()
                    + " issues, " + status.getFailedEquipment() + " equipment";
        // When all six counts are zero and there is no error, the message stays null and no toast
        // appears.
        if (message != null)
            Toast.makeText(ApplicationContextProvider.getContext(), message, Toast.LENGTH_LONG).show();
        // The fetch starts after sending has finished, whether or not sending failed.
        new AsyncRetrieveServerValues().execute();
    }
}
