/*
 * Serializable holder of eight string settings, read and written only through plain getters and
 * setters that do no checks on the values.
 */
package com.cybevel.config;

import java.io.Serializable;

public class ConfigData implements Serializable {
	private static final long serialVersionUID = 0L;
	private String primary;
	private String secondary;
	private String tertiary;
	private String first = "";
	private String second = "";
	/**
	 * Unlike every other field, sixth has no initializer and the constructor skips it, so it stays
	 * null until setSixth is called.
	 */
	private String sixth;
	private String seventh = "";
	private String eighth = "";

	/**
	 * Sets the three remaining fields to the empty string, so a new instance returns "" from every
	 * getter except getSixth.
	 */
	public ConfigData() {
		primary = secondary = tertiary = "";
	}

	public String getPrimary() { return primary; }

	public void setPrimary(String primary) { this.primary = primary; }

	public String getSecondary() { return secondary; }

	public void setSecondary(String secondary) { this.secondary = secondary; }

	public String getTertiary() { return tertiary; }

	public void setTertiary(String tertiary) { this.tertiary = tertiary;	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getSixth() {
		return sixth;
	}

	public void setSixth(String sixth) {
		this.sixth = sixth;
	}

	public String getSeventh() {
		return seventh;
	}

	public void setSeventh(String seventh) {
		this.seventh = seventh;
	}

	public String getEighth() {
		return eighth;
	}

	public void setEighth(String eighth) {
		this.eighth = eighth;
	}
}
