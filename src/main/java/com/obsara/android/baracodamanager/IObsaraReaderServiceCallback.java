/*
 * Defines the callback contract through which a reader service reports read data, images, raw
 * bytes, connection state and settings changes to a client over Binder. On the sending side, Proxy
 * packs each call into a Parcel, writing the interface token and then the arguments, and fires a
 * one-way transaction. On the receiving side, Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the matching abstract method that the receiver
 * implements. asInterface picks between the local Stub and a new Proxy. Both sides rely on the
 * same transaction codes and on the same argument order per call.
 */
package com.obsara.android.baracodamanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both the receiver, through Stub, and the sender, through Proxy, implement this interface, so
 * code holding a reference can call it without knowing whether the call crosses processes.
 */
public interface IObsaraReaderServiceCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IObsaraReaderServiceCallback
    {
        /**
         * Every Proxy call writes this token first and every onTransact case checks it with
         * enforceInterface, so a peer using a different string has its calls rejected.
         */
        private static final String DESCRIPTOR = "com.obsara.android.baracodamanager.IObsaraReaderServiceCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when the binder is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IObsaraReaderServiceCallback interface, generating a proxy if needed.
         */
        public static IObsaraReaderServiceCallback asInterface(IBinder obj)
        {
            // A null binder gives a null callback rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }

            // A binder from this process hands back the Stub itself, so calls run directly with no
            // parceling; any other binder, or one registered under another descriptor, gets
            // wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IObsaraReaderServiceCallback))) {
                return ((IObsaraReaderServiceCallback) iin);
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // A Stub is its own Binder, unlike Proxy, which returns the remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the framework's descriptor query, and it is the only case that writes to
                // reply, because every call the Proxy makes is one-way with no reply parcel.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onDataRead: {
                    // The token sits ahead of the arguments in the parcel, so it must be checked
                    // and consumed before the first read.
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read before the string, mirroring the write order in
                    // Proxy.onDataRead; swapping either side would misread the stream.
                    final int _arg0 = data.readInt();
                    final String _arg1 = data.readString();
                    this.onDataRead(_arg0, _arg1);
                    return true;
                }

                case TRANSACTION_onImageRead: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length-prefixed array that writeByteArray
                    // produced, so a null array sent by the Proxy arrives here as null.
                    final byte[] _arg0 = data.createByteArray();
                    this.onImageRead(_arg0);
                    return true;
                }

                case TRANSACTION_onConnectionStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    this.onConnectionStateChanged(_arg0);
                    return true;
                }

                case TRANSACTION_onReaderChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Notification-only calls carry just the token, and the receiver is expected
                    // to query the new value itself.
                    this.onReaderChanged();
                    return true;
                }

                case TRANSACTION_onAutoConnectChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAutoConnectChanged();
                    return true;
                }

                case TRANSACTION_onSeparatorChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSeparatorChanged();
                    return true;
                }

                case TRANSACTION_onPrefixChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPrefixChanged();
                    return true;
                }

                case TRANSACTION_onSuffixChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuffixChanged();
                    return true;
                }

                case TRANSACTION_onApplicationAckChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onApplicationAckChanged();
                    return true;
                }

                case TRANSACTION_onDataReadWithApplicationAck: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads dataType, then the id, then the text, the same order
                    // Proxy.onDataReadWithApplicationAck writes them.
                    final int _arg0 = data.readInt();
                    final int _arg1 = data.readInt();
                    final String _arg2 = data.readString();
                    this.onDataReadWithApplicationAck(_arg0, _arg1, _arg2);
                    return true;
                }

                case TRANSACTION_onRawModeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRawModeChanged();
                    return true;
                }

                case TRANSACTION_onRawDataRead: {
                    data.enforceInterface(DESCRIPTOR);
                    // Raw bytes use the same length-prefixed array format as images.
                    final byte[] _arg0 = data.createByteArray();
                    this.onRawDataRead(_arg0);
                    return true;
                }

                // Codes not listed here go to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Each call's code is FIRST_CALL_TRANSACTION plus a fixed index from 0 to 11. A Proxy and
         * Stub built with different indexes would route calls to the wrong method, for example
         * index 1 landing as an image on a receiver expecting a state change.
         */
        static final int TRANSACTION_onDataRead = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onImageRead = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onConnectionStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onReaderChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onAutoConnectChanged = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onSeparatorChanged = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onPrefixChanged = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onSuffixChanged = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onApplicationAckChanged = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onDataReadWithApplicationAck = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onRawModeChanged = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onRawDataRead = (IBinder.FIRST_CALL_TRANSACTION + 11);

        /** Proxy to be used from a remote process. */
        private static class Proxy implements IObsaraReaderServiceCallback
        {
            /**
             * This is the binder of the receiving object, usually in another process, and every
             * call is sent through it.
             */
            private IBinder mRemote;

            /**
             * Only asInterface constructs a Proxy, and only when no local interface was found.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * This accessor is not part of the callback interface and is used by none of the calls
             * here.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onDataRead(int dataType, String dataText) throws RemoteException
            {
                // The Parcel is taken from the shared pool, and recycling it in finally returns it
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(dataType);
                    _data.writeString(dataText);
                    // With FLAG_ONEWAY, transact returns without waiting for the receiver and
                    // takes no reply parcel. An exception thrown by the receiver's method does not
                    // come back here, and the boolean result of transact is ignored.
                    mRemote.transact(TRANSACTION_onDataRead, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onImageRead(byte[] imageData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array is written with its length first, so onTransact can rebuild it
                    // with createByteArray.
                    _data.writeByteArray(imageData);
                    mRemote.transact(TRANSACTION_onImageRead, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onConnectionStateChanged(int connectionState) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The value is sent as a bare int and is not range-checked on either side.
                    _data.writeInt(connectionState);
                    mRemote.transact(TRANSACTION_onConnectionStateChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onReaderChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The token alone tells the receiver which interface the call belongs to,
                    // since the call has no arguments.
                    mRemote.transact(TRANSACTION_onReaderChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAutoConnectChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onAutoConnectChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSeparatorChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onSeparatorChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPrefixChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPrefixChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSuffixChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onSuffixChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onApplicationAckChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onApplicationAckChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDataReadWithApplicationAck(int dataType, int id, String dataText) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    // The order of writes, token then dataType, id and text, must match the reads
                    // in the onDataReadWithApplicationAck case of onTransact.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(dataType);
                    _data.writeInt(id);
                    _data.writeString(dataText);
                    mRemote.transact(TRANSACTION_onDataReadWithApplicationAck, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRawModeChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRawModeChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRawDataRead(byte[] buffer) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The buffer goes over unchanged as a length-prefixed byte array, with no size
                    // check on this side.
                    _data.writeByteArray(buffer);
                    mRemote.transact(TRANSACTION_onRawDataRead, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Called with the type of the read data as a DataType value and its text, delivered one-way
     * from the service.
     */
    public void onDataRead(int dataType, String dataText) throws RemoteException;

    /**
     * Called with the bytes of a read image, delivered one-way; the bytes arrive as a
     * length-prefixed array.
     */
    public void onImageRead(byte[] imageData) throws RemoteException;

    /**
     * Called when the connection state changes.
     * @param connectionState new connection state ({@link ConnectionState})
     * @throws RemoteException
     */
    public void onConnectionStateChanged(int connectionState) throws RemoteException;

    /**
     * Called when the reader changes.
     * @throws RemoteException
     */
    public void onReaderChanged() throws RemoteException;

    /**
     * Called when the auto-connect mode changes.
     * @throws RemoteException
     */
    public void onAutoConnectChanged() throws RemoteException;

    /**
     * Called when the separator changes.
     * @throws RemoteException
     */
    public void onSeparatorChanged() throws RemoteException;

    /**
     * Called when the prefix changes.
     * @throws RemoteException
     */
    public void onPrefixChanged() throws RemoteException;

    /**
     * Called when the suffix changes.
     * @throws RemoteException
     */
    public void onSuffixChanged() throws RemoteException;

    /**
     * Called when the applicationAck mode changes.
     * @throws RemoteException
     */
    public void onApplicationAckChanged() throws RemoteException;

    /**
     * Called when data is read with application acknowledgement.
     * @param dataType The type of the data ({@link DataType}).
     * @param uniqueId The uniqueId of the data
     * @param data The data part
     * @throws RemoteException
     */
    public void onDataReadWithApplicationAck(int dataType, int uniqueId, String data) throws RemoteException;

    /**
     * Called when the raw mode changes.
     * @throws RemoteException
     */
    public void onRawModeChanged() throws RemoteException;

    /**
     * Called when raw data is read.
     * @param buffer The data part
     * @throws RemoteException
     */
    public void onRawDataRead(byte[] buffer) throws RemoteException;

}
