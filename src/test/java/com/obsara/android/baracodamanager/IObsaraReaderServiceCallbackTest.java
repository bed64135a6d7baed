/*
 * Checks that IObsaraReaderServiceCallback.Stub carries calls through Binder transactions to the
 * client and refuses a parcel written for another interface. It also checks that asInterface
 * returns null for null and the stub itself for the stub's own binder. Every test records into one
 * RecordingCallback and compares its list of calls.
 */
package com.obsara.android.baracodamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IObsaraReaderServiceCallbackTest
{
    private final RecordingCallback client = new RecordingCallback();

    /** The service's view of the client, as from another process: a binder that isn't local. */
    private IObsaraReaderServiceCallback remoteClient()
    {
        // A plain Binder has no local interface, so asInterface returns a proxy that writes each
        // call into a Parcel. onTransact then hands that parcel to the client's transact, as it
        // would across processes.
        return IObsaraReaderServiceCallback.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                return client.transact(code, data, reply, flags);
            }
        });
    }

    @Test
    public void serviceCallsReachTheClientThroughTheProxy() throws RemoteException
    {
        IObsaraReaderServiceCallback service = remoteClient();
        assertTrue(service != client);

        service.onDataRead(DataType.BARCODE, "3700123456789");
        service.onDataReadWithApplicationAck(DataType.RFIDTAGID, 42, "E004015012345678");
        service.onConnectionStateChanged(ConnectionState.CONNECTED);
        // Byte arrays, null among them, must come through the parcel unchanged; with no tool set,
        // the client records them.
        service.onRawDataRead(new byte[] {(byte)0xDE, 0, 2});
        service.onRawDataRead(null);

        // The numbers are the DataType and ConnectionState constants as they arrive, for example
        // BARCODE as 0.
        assertEquals(Arrays.asList(
                "onDataRead 0 3700123456789",
                "onDataReadWithApplicationAck 1 42 E004015012345678",
                "onConnectionStateChanged 2",
                "onRawDataRead [-34, 0, 2]",
                "onRawDataRead null"), client.calls);
    }

    @Test
    public void dataForAnotherInterfaceIsRefused() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        // The token names the service's interface rather than the callback's, so the stub's token
        // check must throw SecurityException before any method runs.
        data.writeInterfaceToken("com.obsara.android.baracodamanager.IObsaraReaderService");
        data.writeInt(DataType.BARCODE);
        data.writeString("3700123456789");
        // Rewinds the parcel so onTransact reads it from the start.
        data.setDataPosition(0);
        try {
            client.onTransact(IObsaraReaderServiceCallback.Stub.TRANSACTION_onDataRead, data, null, Binder.FLAG_ONEWAY);
            throw new AssertionError("SecurityException expected");
        }
        catch (SecurityException expected) {
            assertTrue(client.calls.isEmpty());
        }
        finally {
            data.recycle();
        }
    }

    @Test
    public void asInterfaceGivesNullForNullAndTheStubForItsOwnBinder()
    {
        assertNull(IObsaraReaderServiceCallback.Stub.asInterface(null));
        assertSame(client, IObsaraReaderServiceCallback.Stub.asInterface(client.asBinder()));
    }
}
