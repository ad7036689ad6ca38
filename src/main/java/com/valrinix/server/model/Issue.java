/*
 * A plain record of one logged issue that Gson serializes field by field, into the queue files and
 * the server request.
 */
package com.valrinix.server.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * A logged crop issue: where, which category and issue, on which crops.
 */
public class Issue {
	
	private Farm farm;
	private IssueType issueType;
	/**
	 * Stored next to its type, and nothing here checks that the subtype belongs to that type.
	 */
	private IssueSubtype issueSubtype;
	private ArrayList<Crop> crops;
	private String notes;
	/**
	 * Has a setter but no getter, and Gson still serializes the field.
	 */
	private Date date;
	
	public Farm getFarm() {
		return farm;
	}
	
	public void setFarm(Farm farm) {
		this.farm = farm;
	}
	
	public IssueType getIssueType() {
		return issueType;
	}
	
	public void setIssueType(IssueType issueType) {
		this.issueType = issueType;
	}
	
	public IssueSubtype getIssueSubtype() {
		return issueSubtype;
	}
	
	public void setIssueSubtype(IssueSubtype issueSubtype) {
		this.issueSubtype = issueSubtype;
	}
	
	public ArrayList<Crop> getCrops() {
		return crops;
	}
	
	public void setCrops(ArrayList<Crop> crops) {
		this.crops = crops;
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
