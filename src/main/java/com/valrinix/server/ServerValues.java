/*
 * Holds the farm, activity-type and issue-type lists in one lazily created instance, loaded from
 * disk when it is first requested. Each setter replaces one list and then re-sorts all three
 * alphabetically, along with their nested users, field groups, fields, crops and issue subtypes.
 * The lists loaded from disk are not sorted until a setter runs. save writes the three lists back,
 * hasError reports whether any entry is flagged, and getFarmsWithCrops filters farms down to those
 * with at least one crop.
 */
package com.valrinix.server;

import com.valrinix.server.model.ActivityType;
import com.valrinix.server.model.Crop;
import com.valrinix.server.model.Farm;
import com.valrinix.server.model.Field;
import com.valrinix.server.model.FieldGroup;
import com.valrinix.server.model.IssueSubtype;
import com.valrinix.server.model.IssueType;
import com.valrinix.server.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerValues {
	
	private static ServerValues singleton;
	private List<Farm> farms = new ArrayList<Farm>();
	private List<ActivityType> activityTypes = new ArrayList<ActivityType>();
	private List<IssueType> issueTypes = new ArrayList<IssueType>();
	
	/**
	 * The first call builds the instance and so triggers the disk reads in the constructor; later
	 * calls return that same object.
	 */
	public static ServerValues getInstance() {
		if (singleton == null) {
			singleton = new ServerValues();
		}
		return singleton;
	}
	
	/**
	 * Sorts are done in place on the list objects themselves, so a list handed to a setter is
	 * reordered under the caller. Collections.sort is stable, so entries that compare equal keep
	 * their previous order.
	 */
	private void alphabetize() {
		if (activityTypes != null) {
			Collections.sort(activityTypes, ActivityType.alphabeticComparator);
		}
		
		if (issueTypes != null) {
			Collections.sort(issueTypes, IssueType.alphabeticComparator);
			for (IssueType issueType : issueTypes) {
				if (issueType.getSubtypes() != null) {
					Collections.sort(issueType.getSubtypes(), IssueSubtype.alphabeticComparator);
				}
			}
		}
		
		if (farms != null) {
			Collections.sort(farms, Farm.alphabeticComparator);
			for (Farm farm : farms) {
				if (farm.getUsers() != null) {
					Collections.sort(farm.getUsers(), User.alphabeticComparator);
				}
				if (farm.getFieldGroups() != null) {
					Collections.sort(farm.getFieldGroups(), FieldGroup.alphabeticComparator);
				}
				if (farm.getFields() != null) {
					Collections.sort(farm.getFields(), Field.alphabeticComparator);
					for (Field field : farm.getFields()) {
						if (field.getCrops() != null) {
							Collections.sort(field.getCrops(), Crop.alphabeticComparator);
						}
					}
				}
			}

		}
	}
	
	/**
	 * Starts from what save() last wrote, so a restart without a connection keeps the lists.
	 */
	private ServerValues() {
		farms = Farm.fromDisk();
		activityTypes = ActivityType.fromDisk();
		issueTypes = IssueType.fromDisk();
	}
	
	/**
	 * Stops at the first flagged entry; with all three lists empty it returns false.
	 */
	public boolean hasError() {
		// Check farm errors
		for (Farm farm : farms) {
			if (farm.hasError()) {
				return true;
			}
		}
		
		// Check activity type errors
		for (ActivityType activityType : activityTypes) {
			if (activityType.hasError()) {
				return true;
			}
		}
		
		// Check issue type errors
		for (IssueType issueType : issueTypes) {
			if (issueType.hasError()) {
				return true;
			}
		}
		
		return false;
	}
	
	public void save() throws IOException {
		
		// Writes run in this order, and an IOException from one write leaves the later lists
		// unwritten. Each new instance is only a receiver for toDisk.
		new Farm().toDisk(farms);
		new ActivityType().toDisk(activityTypes);
		new IssueType().toDisk(issueTypes);
	}
	
	
	
	/**
	 * Returns a list of farms with crops to farm.
	 */
	public List<Farm> getFarmsWithCrops() {
		// Get the farms
		ArrayList<Farm> farmsWithCrops = new ArrayList<Farm>();
		
		if (farms != null) {
			// Farm-level
			for (Farm farm : farms) {
				
				// Field-level
				if (farm.getFields() != null) {
					for (Field field : farm.getFields()) {
						
						// Crop-level
						if (field.getCrops() != null && !field.getCrops().isEmpty()) {
							// The break adds each farm at most once: a farm whose fields are [no
							// crops, [corn], [wheat]] is added on reaching the second field, and
							// its third field is never checked.
							farmsWithCrops.add(farm);
							break; // Break out of the loop
						}
					}
				}
				
				
			}
		}
		// A new list in the same order as farms, empty when farms is null or no field has crops.
		return farmsWithCrops;
	}

	public List<Farm> getFarms() {
		// Returns the live list, not a copy, so changes through it affect this shared instance.
		return farms;
	}

	public void setFarms(List<Farm> farms) {
		this.farms = farms;
		// Re-sorts all three lists, not only the one just set.
		alphabetize();
	}

	public List<ActivityType> getActivityTypes() {
		return activityTypes;
	}

	public void setActivityTypes(List<ActivityType> activityTypes) {
		this.activityTypes = activityTypes;
		alphabetize();
	}

	public List<IssueType> getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
		alphabetize();
	}
	
	
}
