/*
 * Gives the tests a callback that turns every call into one line of text in calls, in arrival
 * order and with its arguments. Raw data goes to tool instead when a tool is set, so an RfidTool
 * joined to this callback gets the reader's answers as an app's callback would pass them.
 */
package com.obsara.android.baracodamanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client callback of the tests: records each call, and hands raw data to an RfidTool when one is set.
 */
class RecordingCallback extends IObsaraReaderServiceCallback.Stub
{
    /**
     * Read by the tests after the calls; raw data handed to a tool is not recorded here.
     */
    final List<String> calls = new ArrayList<String>();
    RfidTool tool;

    @Override public void onDataRead(int dataType, String dataText) { calls.add("onDataRead " + dataType + " " + dataText); }
    @Override public void onImageRead(byte[] imageData) { calls.add("onImageRead"); }
    @Override public void onConnectionStateChanged(int connectionState) { calls.add("onConnectionStateChanged " + connectionState); }
    @Override public void onReaderChanged() { calls.add("onReaderChanged"); }
    @Override public void onAutoConnectChanged() { calls.add("onAutoConnectChanged"); }
    @Override public void onSeparatorChanged() { calls.add("onSeparatorChanged"); }
    @Override public void onPrefixChanged() { calls.add("onPrefixChanged"); }
    @Override public void onSuffixChanged() { calls.add("onSuffixChanged"); }
    @Override public void onApplicationAckChanged() { calls.add("onApplicationAckChanged"); }
    @Override public void onDataReadWithApplicationAck(int dataType, int uniqueId, String data) { calls.add("onDataReadWithApplicationAck " + dataType + " " + uniqueId + " " + data); }
    @Override public void onRawModeChanged() { calls.add("onRawModeChanged"); }

    @Override
    public void onRawDataRead(byte[] buffer)
    {
        // Raw answers can come on the service's sender thread, so tool must be set before the tool
        // sends its first frame.
        if (tool != null) {
            tool.onReceivedData(buffer);
        }
        else {
            calls.add("onRawDataRead " + Arrays.toString(buffer));
        }
    }
}
