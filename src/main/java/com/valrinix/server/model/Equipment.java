/*
 * Plain data holder for one equipment unit: serial and name, position, install date and pending
 * action, hardware type and version details, and its last reported state and readings. The action
 * decides whether the sender issues an install or a removal request. toString gives the display
 * label, falling back from the name to the serial.
 */
package com.valrinix.server.model;

import java.util.Date;

public class Equipment {
	
	private long serial;
	private String name;
	private double longitude;
	private double latitude;
	private Date date;
	private Action action;
	private int hw_type;
	private String hw_type_name;
	private boolean service_state;
	private Date last_report;
	private int battery;
	private int air_temp;
	private int soil_moisture;
	private int soil_temp_2;
	private int soil_temp_4;
	private int aux_sensor;
	private int rssi;
	/**
	 * These three fields are package-private, so other classes in the model package can read them
	 * without the getters.
	 */
	int hw_version;
	long hw_options;
	long fw_version;
	
	/**
	 * The sender maps INSTALL to installEquipment and every other value to removeEquipment.
	 */
	public enum Action {
		INSTALL,
		REMOVE
	}
	
	public enum Alert {
		low_battery,
		power_on_reset,
		watchdog_reset,
	}

	public long getSerial() {
		return serial;
	}

	public void setSerial(long serial) {
		this.serial = serial;
	}
	

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
	
	public int getHw_type() {
		return hw_type;
	}

	public void setHw_type(int hw_type) {
		this.hw_type = hw_type;
	}
	
	public String getHw_type_name() {
		return hw_type_name;
	}

	public void setHw_type_name(String hw_type_name) {
		this.hw_type_name = hw_type_name;
	}

	public boolean isService_state() {
		return service_state;
	}

	public void setService_state(boolean service_state) {
		this.service_state = service_state;
	}

	public Date getLast_report() {
		return last_report;
	}

	public void setLast_report(Date last_report) {
		this.last_report = last_report;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getAir_temp() {
		return air_temp;
	}

	public void setAir_temp(int air_temp) {
		this.air_temp = air_temp;
	}

	public int getSoil_moisture() {
		return soil_moisture;
	}

	public void setSoil_moisture(int soil_moisture) {
		this.soil_moisture = soil_moisture;
	}

	public int getSoil_temp_2() {
		return soil_temp_2;
	}

	public void setSoil_temp_2(int soil_temp_2) {
		this.soil_temp_2 = soil_temp_2;
	}

	public int getSoil_temp_4() {
		return soil_temp_4;
	}

	public void setSoil_temp_4(int soil_temp_4) {
		this.soil_temp_4 = soil_temp_4;
	}

	public int getAux_sensor() {
		return aux_sensor;
	}

	public void setAux_sensor(int aux_sensor) {
		this.aux_sensor = aux_sensor;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getHw_version() {
		return hw_version;
	}

	public void setHw_version(int hw_version) {
		this.hw_version = hw_version;
	}

	public long getHw_options() {
		return hw_options;
	}

	public void setHw_options(long hw_options) {
		this.hw_options = hw_options;
	}

	public long getFw_version() {
		return fw_version;
	}

	public void setFw_version(long fw_version) {
		this.fw_version = fw_version;
	}

	@Override
	public String toString() {
		// A null or empty name falls back to the serial, so a unit with serial 1234 and name ""
		// prints as "1234".
		if (name != null && !name.equals("")) {
			return name;
		} else {
			return String.valueOf(serial);
		}
	}
	
	
	
	
}
