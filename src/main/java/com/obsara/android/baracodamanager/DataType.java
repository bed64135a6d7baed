package com.obsara.android.baracodamanager;

/**
 * Type of the read data.
 */
public class DataType {

    /**
     * Holds int constants only. The values travel as plain ints through the callbacks.
     */
    private DataType() {

    }

    /**
     * Barcode data type.
     */
    public static final int BARCODE = 0;

    /**
     * RFIDTAGID data type.
     */
    public static final int RFIDTAGID = 1;

    /**
     * IMAGE data type.
     */
    public static final int IMAGE = 2;
}
