/*
 * A plain record of one activity that Gson serializes field by field, both into the queue files
 * and as the record in a server request.
 */
package com.valrinix.server.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * A recorded field activity: where, what, on which crops, who worked how long, what was used.
 */
public class Activity {
	
	private Farm farm;
	private ActivityType activityType;
	/**
	 * The three lists are ArrayList, matching their setters.
	 */
	private ArrayList<Crop> crops;
	private ArrayList<Labor> labor;
	private ArrayList<MaterialUsage> material;
	private String notes;
	/**
	 * There is a setter but no getter. Gson reads the field directly, so the date is still
	 * serialized.
	 */
	private Date date;
	
	public Farm getFarm() {
		return farm;
	}
	
	public void setFarm(Farm farm) {
		this.farm = farm;
	}
	
	public ActivityType getActivityType() {
		return activityType;
	}
	
	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}
	
	public ArrayList<Crop> getCrops() {
		return crops;
	}
	
	public void setCrops(ArrayList<Crop> crops) {
		this.crops = crops;
	}
	
	public ArrayList<Labor> getLabor() {
		return labor;
	}
	
	public void setLabor(ArrayList<Labor> labor) {
		this.labor = labor;
	}
	
	public ArrayList<MaterialUsage> getMaterial() {
		return material;
	}
	
	public void setMaterial(ArrayList<MaterialUsage> material) {
		this.material = material;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
}
