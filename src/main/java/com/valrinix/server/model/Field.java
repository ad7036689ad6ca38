package com.valrinix.server.model;

import java.util.List;

/**
 * A farm's field and the crops growing in it.
 */
public class Field extends NamedServletDataModel {
	
	private List<Crop> crops;
	
	public List<Crop> getCrops() {
		return crops;
	}
}
