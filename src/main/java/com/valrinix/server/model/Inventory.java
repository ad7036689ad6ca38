package com.valrinix.server.model;

/**
 * A material a farm keeps, with the quantity on hand in its unit.
 */
public class Inventory extends NamedServletDataModel {
	
	private String unit;
	private double quantity;
	
	public String getUnit() {
		return unit;
	}
	
	public double getQuantity() {
		return quantity;
	}
}
