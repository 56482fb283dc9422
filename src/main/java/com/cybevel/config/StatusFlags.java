/*
 * Serializable holder of a flag, two counters and two strings, which start as false, zero and
 * empty.
 */
package com.cybevel.config;

import java.io.Serializable;

public class StatusFlags implements Serializable {
	private static final long serialVersionUID = 0L;
	private boolean enabled = false;
	private int count = 0;
	private int limit = 0;
	private String title = "";
	private String subtitle = "";

	/**
	 * No setter checks its input, so count may go past limit or below zero, and the titles may be
	 * set to null.
	 */
	public void setCount(int count) { this.count = count; }

	public void setTitle(String title) { this.title = title; }

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public boolean isEnabled() { return this.enabled; }

	public int getCount() { return this.count; }

	public void setLimit(int limit) { this.limit = limit; }

	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

	public int getLimit() {
		return this.limit;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}
}
