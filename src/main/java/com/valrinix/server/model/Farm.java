/*
 * A farm as Gson builds it from the server's reply. The list of all farms is cached in farms.json
 * through toDisk and fromDisk.
 */
package com.valrinix.server.model;

import java.io.IOException;
import java.util.List;

/**
 * A farm with its fields, field groups, users, inventory and equipment.
 */
public class Farm extends NamedServletDataModel {
	
	private static final String FILE_NAME = "farms.json";
	
	/**
	 * These have no setters and are filled only by Gson, so any list missing from the JSON stays
	 * null.
	 */
	private List<Field> fields;
	private List<FieldGroup> fieldGroups;
	private List<User> users;
	private List<Inventory> inventory;
	private List<Equipment> equipment;
	
	/**
	 * An instance method that ignores its own farm and replaces the file with the whole given
	 * list.
	 */
	public void toDisk(List<Farm> farms) throws IOException {
		writeList(FILE_NAME, farms);
	}
	
	public static List<Farm> fromDisk() {
		return readList(FILE_NAME, Farm.class);
	}
	
	public List<Field> getFields() {
		return fields;
	}
	
	public List<FieldGroup> getFieldGroups() {
		return fieldGroups;
	}
	
	public List<User> getUsers() {
		return users;
	}
	
	public List<Inventory> getInventory() {
		return inventory;
	}
	
	public List<Equipment> getEquipment() {
		return equipment;
	}
}
