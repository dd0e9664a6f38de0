/*
 * A single callback telling whether a connection is now established.
 */
package com.solvobex.ambtsdk.lib.interfaces;

public interface ConnectionEstablishedListener {
    public void onConnectionEstablished(boolean isConnected);
}
