/*
 * A single callback passing a connection status, the new state and the affected device address.
 */
package com.solvobex.ambtsdk.lib.interfaces;

public interface ConnectionStateListener {
    public void onConnectionStateChange(int status, int newState, String address);
}
