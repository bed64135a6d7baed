package com.obsara.android.baracodamanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * This class is binding between the BluetoothDevice and a classic dialog ui.
 */
public class BluetoothDeviceUI
{
    /**
     * Set only by the constructors, so getDevice always returns the device given at construction.
     */
    private BluetoothDevice device;

    /**
     * Create instance of {@link BluetoothDeviceUI} with provided {@link BluetoothDevice}.
     * @param device The {@link BluetoothDevice} to "bind".
     */
    public BluetoothDeviceUI(BluetoothDevice device)
    {
        this.device = device;
    }

    /**
     * Create instance of {@link BluetoothDeviceUI} with {@link BluetoothDevice}'s MAC address. Throws an
     * exception if the Bluetooth MAC address is incorrect.
     * @param deviceAddress The {@link BluetoothDevice}'s MAC address.
     */
    public BluetoothDeviceUI(String deviceAddress)
    {
        // An address that is not a valid upper-case "00:11:22:AA:BB:CC" string makes
        // getRemoteDevice throw IllegalArgumentException.
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
    }

    /**
     * Create the list's item text. (Device's name and Device's address).
     */
    @Override
    public String toString()
    {
        return toString(device);
    }

    /**
     * Returns the {@link BluetoothDevice} related to this.
     * @return The {@link BluetoothDevice}.
     */
    public BluetoothDevice getDevice()
    {
        return device;
    }

    /**
     * Create the list's item text. (Device's name and Device's address).
     * @param device {@link BluetoothDevice} to stringify.
     */
    public static String toString(BluetoothDevice device)
    {
        // A null device gives a null label instead of an exception.
        if (device == null) {
            return null;
        }

        // Name on the first line, address on the second, e.g. "Reader\n00:11:22:AA:BB:CC"; an
        // unknown name prints as "null".
        return String.format("%s\n%s", device.getName(), device.getAddress());
    }
}
