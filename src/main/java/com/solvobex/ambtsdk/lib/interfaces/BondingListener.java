/*
 * A single callback reporting a bonding failure with an int operation code.
 */
package com.solvobex.ambtsdk.lib.interfaces;

public interface BondingListener {

    public void onBondingError(int operation);

}
