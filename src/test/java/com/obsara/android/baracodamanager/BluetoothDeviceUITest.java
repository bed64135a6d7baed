/*
 * Checks BluetoothDeviceUI's two-line label and its refusal of bad addresses, with Robolectric
 * supplying the Bluetooth adapter.
 */
package com.obsara.android.baracodamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceUITest
{
    @Test
    public void labelIsTheNameAndTheAddressOnTwoLines()
    {
        // Names the remote device through its Robolectric shadow, so the label has a name to show.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC")).setName("Reader");

        assertEquals("Reader\n00:11:22:AA:BB:CC", new BluetoothDeviceUI("00:11:22:AA:BB:CC").toString());
    }

    @Test
    public void badAddressesThrowAndNoDeviceHasNoLabel()
    {
        // A lower-case address and one with only five pairs must both throw
        // IllegalArgumentException.
        for (String address : new String[] {"00:11:22:aa:bb:cc", "00:11:22:AA:BB"}) {
            try {
                new BluetoothDeviceUI(address);
                throw new AssertionError("IllegalArgumentException expected for " + address);
            }
            catch (IllegalArgumentException expected) {
            }
        }
        // The static toString gives null when there is no device.
        assertNull(BluetoothDeviceUI.toString(null));
    }
}
