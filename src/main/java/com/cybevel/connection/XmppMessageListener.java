/*
 * Receives Base64-decoded incoming chat bytes and every connection state change from the XMPP
 * manager.
 */
package com.cybevel.connection;

public interface XmppMessageListener {
    public void onMessageReceived(byte[] data);
    public void onStatusChanged(ConnectionStatus status);
}
