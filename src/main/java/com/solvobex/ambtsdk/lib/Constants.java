package com.solvobex.ambtsdk.lib;

/**
 * Response codes are zero for success and negative for failures, except AM_DISCONNECT_TIMEOUT,
 * which is positive. Connection states reuse 0 and 1, so AM_CONNECTION_STATE_CONNECTED equals
 * AM_RESPONSE_OK. Compare a value only against constants from its own group.
 */
public class Constants {

    /** The command was successfully executed. */
    public static final int AM_RESPONSE_OK = 0;

    /** The command is still in progress */
    public static final int AM_RESPONSE_IN_PROGRESS = -1;

    /** The command was cancelled because the client was asked to shutdown */
    public static final int AM_RESPONSE_CLIENT_SHUTDOWN = -2;

    /** A response from the meter was unexpected */
    public static final int AM_RESPONSE_UNEXPECTED_RESPONSE = -3;

    /** A response from the meter was invalid or garbled */
    public static final int AM_RESPONSE_DATA_ERROR = -4;

    /** The requested get data request could not be satisfied */
    public static final int AM_RESPONSE_REQUEST_FAILED = -5;

    /** The function arguments were invalid for the called function */
    public static final int AM_RESPONSE_BAD_ARGUMENT = -6;

    /** The bonding data for the device was deleted */
    public static final int AM_BONDING_DATA_DELETED = -9;

    /** The requested data could not be read or written to the device because the  user was not authenticated */
    public static final int AM_STATUS_NOT_AUTHORIZED = -10;

    /** A command timed out too many times */
    public static final int AM_DISCONNECT_TIMEOUT = 133;

    /** The device is connected */
    public static final int AM_CONNECTION_STATE_CONNECTED = 0;

    /** The device is disconnected and not trying to reconnect */
    public static final int AM_CONNECTION_STATE_DISCONNECTED = 1;
}
