/*
 * Holds one GPS reading as text, covering time, date, position, speed, course, altitude, fix
 * quality, satellite count, dilution values, status and mode, with a plain getter and setter for
 * each and no parsing or checks.
 */
package com.td.taxi;

public class GpsRecord {
	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null until a
	 * setter stores something else; setters store whatever they are given, null included.
	 */
	private String time = "";
	private String latitude = "";
	private String longitude = "";
	private String speed = "";
	private String course = "";
	private String date = "";
	private String altitude = "";
	private String fixQuality = "";
	private String satelliteCount = "";
	private String hdop = "";
	private String vdop = "";
	private String pdop = "";
	private String status = "";
	private String mode = "";

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getFixQuality() {
		return fixQuality;
	}

	public void setFixQuality(String fixQuality) {
		this.fixQuality = fixQuality;
	}

	public String getSatelliteCount() {
		return satelliteCount;
	}

	public void setSatelliteCount(String satelliteCount) {
		this.satelliteCount = satelliteCount;
	}

	public String getHdop() {
		return hdop;
	}

	public void setHdop(String hdop) {
		this.hdop = hdop;
	}

	public String getVdop() {
		return vdop;
	}

	public void setVdop(String vdop) {
		this.vdop = vdop;
	}

	public String getPdop() {
		return pdop;
	}

	public void setPdop(String pdop) {
		this.pdop = pdop;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}
}
