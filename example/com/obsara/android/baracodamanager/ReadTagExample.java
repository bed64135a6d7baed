/*
 * Joins an RfidTool to a StandInReaderService the way an app would, with the callback's
 * onRawDataRead handing the reader's answers to the tool. The run reads the tag's type and ID with
 * TAG_ANY, writes ten ASCII bytes to sector 1, reads that sector back and prints a Bluetooth
 * device label. rfidTool has to be assigned before the first read or write, because the callback
 * forwards to that field.
 */
package com.obsara.android.baracodamanager;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reads and writes a Mifare 1K tag as an app does, through the stand-in reader service.
 * Run it with: mvn -B -q test -Dtest=ReadTagExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTagExample
{
    /**
     * Upper-case hex pairs joined by colons; the tests show BluetoothDeviceUI throwing
     * IllegalArgumentException for a lower-case or five-pair address.
     */
    private static final String READER_ADDRESS = "00:11:22:AA:BB:CC";

    private RfidTool rfidTool;

    /** The app's callback: the reader's raw answers go to the RfidTool. */
    private final IObsaraReaderServiceCallback.Stub callback = new IObsaraReaderServiceCallback.Stub()
    {
        @Override public void onDataRead(int dataType, String dataText) { System.out.println("Data read: " + dataText); }
        @Override public void onImageRead(byte[] imageData) {}
        @Override public void onConnectionStateChanged(int connectionState) { System.out.println("Connection state: " + connectionState); }
        @Override public void onReaderChanged() {}
        @Override public void onAutoConnectChanged() {}
        @Override public void onSeparatorChanged() {}
        @Override public void onPrefixChanged() {}
        @Override public void onSuffixChanged() {}
        @Override public void onApplicationAckChanged() {}
        @Override public void onDataReadWithApplicationAck(int dataType, int uniqueId, String data) { System.out.println("Data read: " + data); }
        @Override public void onRawModeChanged() {}
        // Answers arrive on the service's own sender thread. rfidTool is already set by then,
        // because the service queues nothing until the tool sends a frame.
        @Override public void onRawDataRead(byte[] buffer) { rfidTool.onReceivedData(buffer); }
    };

    @Test
    public void run()
    {
        IObsaraReaderService service = new StandInReaderService(callback.asBinder(), RfidTool.TAG_MIFARE_1K,
                new byte[] {0x04, (byte)0xA2, 0x3B, 0x7C});
        rfidTool = new RfidTool(service);
        byte[] buffer = new byte[1024];

        int type = rfidTool.ReadTagData(RfidTool.TAG_ANY, (byte)0, (byte)0, buffer);
        StringBuilder id = new StringBuilder();
        // buffer[0] holds the ID's length and the ID follows it, so the 4-byte ID prints as eight
        // hex digits.
        for (int i = 1; i <= buffer[0]; i++) {
            id.append(String.format("%02X", buffer[i]));
        }
        System.out.println("Tag type: " + type + ", ID: " + id);

        byte[] text = "Hello, tag".getBytes(StandardCharsets.US_ASCII);
        System.out.println("Write to sector 1: " + rfidTool.WriteTagData(RfidTool.TAG_MIFARE_1K, (byte)1, text.length, text));

        int ret = rfidTool.ReadTagData(RfidTool.TAG_MIFARE_1K, (byte)1, (byte)1, buffer);
        // The data read follows the length byte and the ID, so the text starts at 1 + buffer[0],
        // which is index 5 here.
        System.out.println("Read sector 1: " + ret + ", text: " + new String(buffer, 1 + buffer[0], text.length, StandardCharsets.US_ASCII));

        System.out.println("Reader's label in a Bluetooth pick list:\n" + new BluetoothDeviceUI(READER_ADDRESS));
    }
}
