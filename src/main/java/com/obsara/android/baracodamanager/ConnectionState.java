package com.obsara.android.baracodamanager;

/**
 * Connection state of the reader service.
 */
public class ConnectionState
{

    /**
     * The reader is disconnected.
     */
    public static final int DISCONNECTED = 0;

    /**
     * The reader is connecting.
     */
    public static final int CONNECTING = 1;

    /**
     * The reader is connected.
     */
    public static final int CONNECTED = 2;

    /**
     * Holds int constants only and is never instantiated. The values travel as plain ints through
     * onConnectionStateChanged, so they must not change.
     */
    private ConnectionState() {}
}
