/*
 * Called after each setStatus, with an object that already holds the new code.
 */
package com.cybevel.connection;

public interface ConnectionStatusListener {
    public void onStatusChanged(ConnectionStatus status);
}
