package com.obsara.android.baracodamanager;

import android.os.RemoteException;

/**
 * Interface of the reader service, as {@link RfidTool} uses it. The service is reached over
 * Binder, and the app hands it in through RfidTool's constructor.
 */
public interface IObsaraReaderService
{
    /**
     * Sets or unsets the raw mode. The service calls back onRawModeChanged.
     * @param rawMode true to set the raw mode, false to unset it
     * @throws RemoteException
     */
    public void setRawMode(boolean rawMode) throws RemoteException;

    /**
     * Sends raw bytes to the reader. Its answer comes back through onRawDataRead.
     * @param buffer The bytes to send
     * @param offset The index of the first byte to send
     * @param length The number of bytes to send
     * @return The number of bytes sent, negative when it fails
     * @throws RemoteException
     */
    public int rawWrite(byte[] buffer, int offset, int length) throws RemoteException;

}
