/*
 * Mutable holder of three strings, each starting empty, and a KeyValue handler that stays null
 * until setHandler is called; unlike its sibling holders it is not Serializable.
 */
package com.cybevel.config;

public class SessionInfo {
	private String first = "";
	private String second = "";
	private String third = "";
	private KeyValue handler;

	public String getFirst() { return first; }

	public void setHandler(KeyValue handler) { this.handler = handler; }

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public KeyValue getHandler() {
		return handler;
	}
}
