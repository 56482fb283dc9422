/*
 * Serializable holder that keeps and returns the same byte array reference, without copying it.
 */
package com.cybevel.config;

import java.io.Serializable;

public class PayloadHolder implements Serializable {
	private static final long serialVersionUID = 0L;

	private byte[] payload;

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return this.payload;
	}
}
