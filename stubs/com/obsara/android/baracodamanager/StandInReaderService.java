/*
 * Stand-in of the reader service and of the RFID reader behind it, with one tag on the reader.
 * The real service is another app and the reader a Bluetooth device, and neither can be had here.
 * It answers RfidTool's raw frames as the reader does, through the client's callback.
 */
package com.obsara.android.baracodamanager;

import android.os.IBinder;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reader service whose reader holds one tag. Its answers reach the client through
 * onRawDataRead, from a thread of its own, in pieces as a serial link brings them.
 */
public class StandInReaderService implements IObsaraReaderService
{
    /** Reader's type code of each RfidTool TAG_* type (the index); -1 for none. */
    private static final int[] TYPE_CODES = {-1, -1, 1, 2, 3, 7, 8, 9, 11, 12, 13, 14, 16, 20};

    /** Size of a block or sector of each RfidTool TAG_* type; 4K's sectors 32 to 39 hold 240. */
    private static final int[] BLOCK_SIZES = {0, 0, 4, 48, 48, 4, 4, 4, 4, 4, 4, 4, 1, 4};

    /** Number of blocks or sectors of each RfidTool TAG_* type. */
    private static final int[] BLOCK_COUNTS = {0, 0, 16, 16, 40, 28, 8, 40, 64, 64, 11, 12, 14, 64};

    private static final int PIECE_SIZE = 64;
    private static final int PIECE_DELAY_MS = 20;

    private final IObsaraReaderServiceCallback callback;
    private final int tagType;
    private final byte[] tagId;
    private final byte[] memory;
    private final BlockingQueue<byte[]> pieces = new LinkedBlockingQueue<byte[]>();

    /**
     * Starts the service with one tag on its reader, its memory zeroed.
     * @param callback The client's callback binder.
     * @param tagType The tag's type, one of RfidTool's TAG_* constants.
     * @param tagId The tag's identifier.
     */
    public StandInReaderService(IBinder callback, int tagType, byte[] tagId)
    {
        this.callback = IObsaraReaderServiceCallback.Stub.asInterface(callback);
        this.tagType = tagType;
        this.tagId = tagId.clone();
        this.memory = new byte[offset(BLOCK_COUNTS[tagType])];

        Thread sender = new Thread(this::send, "stand-in reader");
        sender.setDaemon(true);
        sender.start();
    }

    @Override
    public void setRawMode(boolean rawMode) throws RemoteException
    {
        callback.onRawModeChanged();
    }

    @Override
    public int rawWrite(byte[] buffer, int offset, int length) throws RemoteException
    {
        byte[] frame = Arrays.copyOfRange(buffer, offset, offset + length);
        int code = frame[7];
        if (frame[3] == (byte)0x82) {
            boolean stored = code == TYPE_CODES[tagType];
            if (stored) {
                int dataLength = ((frame[9] & 0xff) << 8) | (frame[10] & 0xff);
                System.arraycopy(frame, 11, memory, offset(frame[8] & 0xff), dataLength);
            }
            answer(new byte[] {(byte)0xDE, 0, 2, (byte)0x82, (byte)(stored ? 1 : 0)});
        }
        else if (code == 0 || code == TYPE_CODES[tagType]) {
            answer(readAnswer(frame[8] & 0xff, Math.min(frame[9] & 0xff, BLOCK_COUNTS[tagType] - 1)));
        }
        else {
            answer(new byte[] {1, 0, 0});
        }
        return length;
    }

    // Status, family, ID, type code, blocks start to stop, then the closing answer.
    private byte[] readAnswer(int start, int stop)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(TYPE_CODES[tagType] <= 3 ? 1 : 4);
        out.write(tagId.length);
        out.write(tagId, 0, tagId.length);
        out.write(TYPE_CODES[tagType]);
        for (int block = start; block <= stop; block++) {
            if (tagType == RfidTool.TAG_MIFARE_1K || tagType == RfidTool.TAG_MIFARE_4K) {
                // A sector comes as rows of 2 bytes then 16 data bytes.
                for (int row = offset(block); row < offset(block + 1); row += 16) {
                    out.write(0);
                    out.write(row / 16);
                    out.write(memory, row, 16);
                }
            }
            else {
                // A block comes as 1 byte then its data.
                out.write(0);
                out.write(memory, offset(block), BLOCK_SIZES[tagType]);
            }
        }
        out.write(new byte[] {(byte)0xDE, 0, 2, (byte)0x81, 0}, 0, 5);
        return out.toByteArray();
    }

    // Offset in the tag's memory of a block or sector.
    private int offset(int block)
    {
        if (tagType == RfidTool.TAG_MIFARE_4K && block > 32) {
            return 32 * 48 + (block - 32) * 240;
        }
        return block * BLOCK_SIZES[tagType];
    }

    private void answer(byte[] bytes)
    {
        for (int i = 0; i < bytes.length; i += PIECE_SIZE) {
            pieces.add(Arrays.copyOfRange(bytes, i, Math.min(i + PIECE_SIZE, bytes.length)));
        }
    }

    private void send()
    {
        try {
            while (true) {
                callback.onRawDataRead(pieces.take());
                Thread.sleep(PIECE_DELAY_MS);
            }
        }
        catch (InterruptedException | RemoteException ex) {
            // The reader is gone.
        }
    }
}
