/*
 * Checks RfidTool's reads and writes, first against a StandInReaderService holding one tag and
 * then against readers that answer with fixed bytes. Each write is read back and compared with the
 * tag's memory, which holds zeros wherever nothing was written. The read's output must start with
 * the ID's length and the ID. Expected returns are 0 on success, the tag's type for TAG_ANY, and
 * -1, -2, -3, -7 or -100 when a call is refused or fails.
 */
package com.obsara.android.baracodamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfidToolTest
{
    private static final byte[] TAG_ID = {0x04, (byte)0xA2, 0x3B, 0x7C};

    private final RecordingCallback client = new RecordingCallback();
    /**
     * Large enough for every read here; the largest needs 1 + 4 + 288 bytes.
     */
    private final byte[] buffer = new byte[4000];

    /** An RfidTool on the stand-in service, joined as an app joins them. */
    private RfidTool toolOn(int tagType)
    {
        // The callback gets the tool before any frame is sent, since the service answers through
        // onRawDataRead on its own thread.
        client.tool = new RfidTool(new StandInReaderService(client.asBinder(), tagType, TAG_ID));
        return client.tool;
    }

    /** Bytes 1 to n. */
    private static byte[] data(int n)
    {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte)(i + 1);
        }
        return bytes;
    }

    /** n bytes: zeros, with data at offset. */
    private static byte[] tagBytes(int n, int offset, byte[] data)
    {
        byte[] bytes = new byte[n];
        System.arraycopy(data, 0, bytes, offset, data.length);
        return bytes;
    }

    /** The read's output: the ID's length, the ID, then the bytes read. */
    private void assertRead(byte[] expected)
    {
        assertEquals(TAG_ID.length, buffer[0]);
        assertArrayEquals(TAG_ID, Arrays.copyOfRange(buffer, 1, 1 + TAG_ID.length));
        assertArrayEquals(expected, Arrays.copyOfRange(buffer, 1 + TAG_ID.length, 1 + TAG_ID.length + expected.length));
    }

    @Test
    public void mifare1KWrittenSectorsReadBack()
    {
        RfidTool tool = toolOn(RfidTool.TAG_MIFARE_1K);
        // A Mifare 1K sector holds 48 bytes, so reading sectors 2 to 3 gives 96 bytes, and the 60
        // written bytes come first.
        assertEquals(0, tool.WriteTagData(RfidTool.TAG_MIFARE_1K, (byte)2, 60, data(60)));
        assertEquals(0, tool.ReadTagData(RfidTool.TAG_MIFARE_1K, (byte)2, (byte)3, buffer));
        assertRead(tagBytes(96, 0, data(60)));
    }

    @Test
    public void staleReaderBytesDoNotSpoilAWrite()
    {
        RfidTool tool = toolOn(RfidTool.TAG_MIFARE_1K);
        // Twenty bytes that answer no frame reach the tool first; the write and the read after
        // them must still succeed.
        tool.onReceivedData(new byte[20]);
        assertEquals(0, tool.WriteTagData(RfidTool.TAG_MIFARE_1K, (byte)2, 16, data(16)));
        assertEquals(0, tool.ReadTagData(RfidTool.TAG_MIFARE_1K, (byte)2, (byte)2, buffer));
        assertRead(tagBytes(48, 0, data(16)));
    }

    @Test
    public void mifare4KReadsAcrossTheSmallAndLargeSectors()
    {
        RfidTool tool = toolOn(RfidTool.TAG_MIFARE_4K);
        // Sectors below 32 hold 48 bytes and sectors from 32 hold 240. The 100 bytes written at
        // sector 31 therefore fill its 48 bytes and the first 52 of sector 32, and the read gives
        // 48 + 240 bytes.
        assertEquals(0, tool.WriteTagData(RfidTool.TAG_MIFARE_4K, (byte)31, 100, data(100)));
        assertEquals(0, tool.ReadTagData(RfidTool.TAG_MIFARE_4K, (byte)31, (byte)32, buffer));
        assertRead(tagBytes(48 + 240, 0, data(100)));
    }

    @Test
    public void mifare4KReadsOnlyTheSmallSectorsAsked()
    {
        RfidTool tool = toolOn(RfidTool.TAG_MIFARE_4K);
        assertEquals(0, tool.WriteTagData(RfidTool.TAG_MIFARE_4K, (byte)5, 20, data(20)));
        // Six 48-byte sectors are read, so the 20 bytes written to sector 5 sit at offset 5 * 48 =
        // 240.
        assertEquals(0, tool.ReadTagData(RfidTool.TAG_MIFARE_4K, (byte)0, (byte)5, buffer));
        assertRead(tagBytes(6 * 48, 5 * 48, data(20)));
    }

    @Test
    public void iCodeWrittenBlocksReadBack()
    {
        RfidTool tool = toolOn(RfidTool.TAG_ICODE_SLI);
        assertEquals(0, tool.WriteTagData(RfidTool.TAG_ICODE_SLI, (byte)3, 10, data(10)));
        // ICode SLI blocks hold 4 bytes, so blocks 2 to 5 give 16 bytes, and the data written at
        // block 3 starts 4 bytes in.
        assertEquals(0, tool.ReadTagData(RfidTool.TAG_ICODE_SLI, (byte)2, (byte)5, buffer));
        assertRead(tagBytes(16, 4, data(10)));
    }

    @Test
    public void lri64WrittenBytesReadBack()
    {
        RfidTool tool = toolOn(RfidTool.TAG_LRI64);
        assertEquals(0, tool.WriteTagData(RfidTool.TAG_LRI64, (byte)4, 5, data(5)));
        // LRI64 blocks hold one byte, so blocks 3 to 9 give 7 bytes, with block 4's data one byte
        // in.
        assertEquals(0, tool.ReadTagData(RfidTool.TAG_LRI64, (byte)3, (byte)9, buffer));
        assertRead(tagBytes(7, 1, data(5)));
    }

    @Test
    public void anyTagGivesItsTypeAndId()
    {
        RfidTool tool = toolOn(RfidTool.TAG_ICODE_SLIL);
        // With TAG_ANY and no blocks, the call returns the tag's type and writes only the length
        // and the ID.
        assertEquals(RfidTool.TAG_ICODE_SLIL, tool.ReadTagData(RfidTool.TAG_ANY, (byte)0, (byte)0, buffer));
        assertRead(new byte[0]);
    }

    @Test
    public void limitsAndUnsupportedTypesAreRefused()
    {
        RfidTool tool = toolOn(RfidTool.TAG_MIFARE_1K);
        // A 257-byte write and a write to sector 16 return -2, and a read up to sector 16 returns
        // -1; TAG_NOT_SUPPORTED returns -1 for both reads and writes.
        assertEquals(-2, tool.WriteTagData(RfidTool.TAG_MIFARE_1K, (byte)0, 257, new byte[257]));
        assertEquals(-2, tool.WriteTagData(RfidTool.TAG_MIFARE_1K, (byte)16, 1, data(1)));
        assertEquals(-1, tool.ReadTagData(RfidTool.TAG_MIFARE_1K, (byte)0, (byte)16, buffer));
        assertEquals(-1, tool.ReadTagData(RfidTool.TAG_NOT_SUPPORTED, (byte)0, (byte)0, buffer));
        assertEquals(-1, tool.WriteTagData(RfidTool.TAG_NOT_SUPPORTED, (byte)0, 1, data(1)));
    }

    @Test
    public void aTypeThatIsNotOnTheReaderFails()
    {
        RfidTool tool = toolOn(RfidTool.TAG_MIFARE_1K);
        // The reader holds a Mifare 1K tag, so a read or write of another type must return -3.
        assertEquals(-3, tool.ReadTagData(RfidTool.TAG_ICODE_SLI, (byte)0, (byte)-1, buffer));
        assertEquals(-3, tool.WriteTagData(RfidTool.TAG_MIFARE_4K, (byte)0, 4, data(4)));
    }

    @Test
    public void aServiceThatCannotBeReachedFails()
    {
        RfidTool tool = new RfidTool(new IObsaraReaderService() {
            @Override public void setRawMode(boolean rawMode) throws RemoteException { throw new RemoteException(); }
            @Override public int rawWrite(byte[] buffer, int offset, int length) { return length; }
        });
        // When setRawMode throws RemoteException, both calls must return -100.
        assertEquals(-100, tool.ReadTagData(RfidTool.TAG_MIFARE_1K, (byte)0, (byte)0, buffer));
        assertEquals(-100, tool.WriteTagData(RfidTool.TAG_MIFARE_1K, (byte)0, 4, data(4)));
    }

    /** An RfidTool on a reader that answers each frame with the given bytes. */
    private static RfidTool toolAnswering(final byte[] answer)
    {
        // The one-element array lets the service reach the tool built around it. The answer is
        // handed over inside rawWrite, before that call returns.
        final RfidTool[] tool = new RfidTool[1];
        tool[0] = new RfidTool(new IObsaraReaderService() {
            @Override public void setRawMode(boolean rawMode) {}
            @Override public int rawWrite(byte[] frame, int offset, int length)
            {
                tool[0].onReceivedData(answer);
                return length;
            }
        });
        return tool[0];
    }

    @Test
    public void iCodeBlocksOfSixBytesAreRead()
    {
        // A reader that sends each ICode SLI block as 2 bytes then its 4 data bytes, block n holding n.
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // The header holds status, family, ID length, the ID and a type code, followed by all 28
        // blocks whatever range was asked and then the closing answer. The tool must pick blocks 2
        // and 3 out of them.
        answer.write(new byte[] {0, 4, 4, 0x04, (byte)0xA2, 0x3B, 0x7C, 7}, 0, 8);
        for (int block = 0; block < 28; block++) {
            answer.write(new byte[] {0, (byte)block, (byte)block, (byte)block, (byte)block, (byte)block}, 0, 6);
        }
        answer.write(new byte[] {(byte)0xDE, 0, 2, (byte)0x81, 0}, 0, 5);
        assertEquals(0, toolAnswering(answer.toByteArray()).ReadTagData(RfidTool.TAG_ICODE_SLI, (byte)2, (byte)3, buffer));
        assertRead(new byte[] {2, 2, 2, 2, 3, 3, 3, 3});
    }

    @Test
    public void blockDataThatNeverComesFails()
    {
        // Of the LRI64 tag's block data, only the first 5 bytes come.
        RfidTool tool = toolAnswering(new byte[] {0, 4, 4, 0x04, (byte)0xA2, 0x3B, 0x7C, 16, 0, 0, 0, 0, 0});
        // The answer stops there with no closing answer, and the read must return -7.
        assertEquals(-7, tool.ReadTagData(RfidTool.TAG_LRI64, (byte)0, (byte)-1, buffer));
    }
}
