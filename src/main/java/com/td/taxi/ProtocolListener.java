/*
 * Receives typed packets or raw byte buffers and reports connected, busy and error state.
 */
package com.td.taxi;

public interface ProtocolListener {
    void onPacket(byte packetType, byte[] data, int packetTransId);
    void onBytes(byte[] buffer, int size);
    boolean isConnected();
    boolean isBusy();
    boolean hasError();
}
