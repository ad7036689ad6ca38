package com.valrinix.server.model;

import java.util.Comparator;

/**
 * A server value with an id and a name. The name is what a chooser row or group header shows,
 * and what the lists are sorted by.
 */
public class NamedServletDataModel extends GenericServletDataModel {
	
	/**
	 * Orders by name, ignoring case.
	 */
	public static final Comparator<NamedServletDataModel> alphabeticComparator = new Comparator<NamedServletDataModel>() {
		@Override
		public int compare(NamedServletDataModel o1, NamedServletDataModel o2) {
			return String.valueOf(o1.name).compareToIgnoreCase(String.valueOf(o2.name));
		}
	};
	
	private long id;
	private String name;
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
