/*
 * Uploads locally stored activities, issues and equipment records to the server on a background
 * thread and archives each record the server accepts. doInBackground reads the credentials and
 * database once from the account singleton. It then walks the pending lists from FilePojoBridge in
 * a fixed order: activities, then issues, then equipment. Each record goes to its own
 * ServiceRequester call, and the JSON reply is parsed with Gson into a GenericServletDataModel.
 * Per-kind sent and failed counts, plus any error that stopped the run, are collected in a
 * PostSendStatus and handed to onPostExecute, which does nothing here.
 */
package com.valrinix.server;

import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.valrinix.core.FilePojoBridge;
import com.valrinix.core.UserAccount;
import com.valrinix.server.model.Activity;
import com.valrinix.server.model.Equipment;
import com.valrinix.server.model.GenericServletDataModel;
import com.valrinix.server.model.Issue;

import java.io.IOException;

public class AsyncSendServerData extends AsyncTask<Void, Void, AsyncSendServerData.PostSendStatus> {
	
	@MainThread
	@Override
	protected void onPreExecute() {
		
	}
	
	@WorkerThread
	@Override
	protected final PostSendStatus doInBackground(Void... params) {
		
		// Counters start at zero and the error stays null unless the outer catch fires, so a run
		// with nothing pending returns all zeros.
		PostSendStatus status = new PostSendStatus();
		// Credentials are read once before the loops, so every request in this run uses the same
		// username, password and database.
		String username = UserAccount.getInstance().getUsername();
		String password = UserAccount.getInstance().getPassword();
		UserAccount.Database database = UserAccount.getInstance().getDatabase();
		try {
			
			/**
			 * Send activities
			 */
			for (int i = 0; i < FilePojoBridge.getInstance().getActivities().size(); i++) {
				Activity activity = FilePojoBridge.getInstance().getActivities().get(i);
				try {
					String response = ServiceRequester.addActivity(
							username, password, database, activity);
					
					// Gson returns null for a null or empty reply, and the null check below counts
					// that as a failure instead of crashing.
					GenericServletDataModel gsdm = new Gson().fromJson(response, GenericServletDataModel.class);
					if (gsdm != null && !gsdm.hasError()) {
						// Archive the activity and decrement the for loop i so's not to skip the next one
						FilePojoBridge.getInstance().archiveActivity(activity);
						// With pending [A, B, C], accepting A at i = 0 sets i to -1, and the loop
						// increment brings it back to 0, where B now sits.
						i -= 1;
						status.sentActivities += 1;
					} else {
						// A rejected record is not archived, so it stays pending and is tried
						// again on the next run.
						status.failedActivities += 1;
					}
				} catch (IOException|NullPointerException e) {
					e.printStackTrace();
					status.failedActivities += 1;
				}
			}
			
			/**
			 * Send issues
			 */
			for (int i = 0; i < FilePojoBridge.getInstance().getIssues().size(); i++) {
				Issue issue = FilePojoBridge.getInstance().getIssues().get(i);
				try {
					String response = ServiceRequester.addIssue(
							username, password, database, issue);
					
					GenericServletDataModel gsdm = new Gson().fromJson(response, GenericServletDataModel.class);
					if (gsdm != null && !gsdm.hasError()) {
						// Archive the issue and decrement the for loop i so's not to skip the next one
						FilePojoBridge.getInstance().archiveIssue(issue);
						i -= 1;
						status.sentIssues += 1;
					} else {
						status.failedIssues += 1;
					}
				} catch (IOException|NullPointerException e) {
					e.printStackTrace();
					status.failedIssues += 1;
				}
			}
			
			/**
			 * Send equipment
			 */
			for (int i = 0; i < FilePojoBridge.getInstance().getEquipment().size(); i++) {
				Equipment equipment = FilePojoBridge.getInstance().getEquipment().get(i);
				try {
					String response;
					
					// Any action other than INSTALL, including a null action, is sent as a
					// removal.
					if (equipment.getAction() == Equipment.Action.INSTALL) {
						response = ServiceRequester.installEquipment(
								username, password, database, equipment);
					} else {
						response = ServiceRequester.removeEquipment(
								username, password, database, equipment);
					}
					
					GenericServletDataModel gsdm = new Gson().fromJson(response, GenericServletDataModel.class);
					if (gsdm != null && !gsdm.hasError()) {
						// Archive the equipment and decrement the for loop i so's not to skip the next one
						FilePojoBridge.getInstance().archiveEquipment(equipment);
						i -= 1;
						status.sentEquipment += 1;
					} else {
						status.failedEquipment += 1;
					}
				} catch (IOException|NullPointerException e) {
					e.printStackTrace();
					status.failedEquipment += 1;
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			status.setError(e);
		}
		
		return status;
	}
	
	@MainThread
	@Override
	protected void onPostExecute(PostSendStatus status) {
		
	}
	
	/**
	 * Result object built only inside doInBackground; the setters are not used there, since the
	 * fields are incremented directly.
	 */
	protected final class PostSendStatus {
		
		private Exception error;
		private int sentActivities;
		private int failedActivities;
		private int sentIssues;
		private int failedIssues;
		private int sentEquipment;
		private int failedEquipment;
		
		public Exception getError() {
			return error;
		}
		
		public void setError(Exception error) {
			this.error = error;
		}
		
		public int getSentActivities() {
			return sentActivities;
		}
		
		public void setSentActivities(int sentActivities) {
			this.sentActivities = sentActivities;
		}
		
		public int getFailedActivities() {
			return failedActivities;
		}
		
		public void setFailedActivities(int failedActivities) {
			this.failedActivities = failedActivities;
		}
		
		public int getSentIssues() {
			return sentIssues;
		}
		
		public void setSentIssues(int sentIssues) {
			this.sentIssues = sentIssues;
		}
		
		public int getFailedIssues() {
			return failedIssues;
		}
		
		public void setFailedIssues(int failedIssues) {
			this.failedIssues = failedIssues;
		}
		
		public int getSentEquipment() {
			return sentEquipment;
		}
		
		public void setSentEquipment(int sentEquipment) {
			this.sentEquipment = sentEquipment;
		}
		
		public int getFailedEquipment() {
			return failedEquipment;
		}
		
		public void setFailedEquipment(int failedEquipment) {
			this.failedEquipment = failedEquipment;
		}
	}
	
}
