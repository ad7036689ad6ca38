package com.valrinix.server.model;

/**
 * Hours one user worked on an activity.
 */
public class Labor {
	
	private User user;
	private double hours;
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public double getHours() {
		return hours;
	}
	
	public void setHours(double hours) {
		this.hours = hours;
	}
}
