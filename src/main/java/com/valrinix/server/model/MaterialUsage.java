package com.valrinix.server.model;

/**
 * The amount of one inventory material used on an activity.
 */
public class MaterialUsage {
	
	private Inventory inventory;
	private double used;
	
	public Inventory getInventory() {
		return inventory;
	}
	
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}
	
	public double getUsed() {
		return used;
	}
	
	public void setUsed(double used) {
		this.used = used;
	}
}
