/*
 * Builds small archives in a temporary folder and checks how ArchivePack.loadEntry finds an entry
 * and returns a DataReader positioned on its bytes, both through the cached path and with
 * useDirect set. writeArchive is the shared fixture. The last test drives DataReader alone to
 * check seek arithmetic after a single-byte read.
 */
package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The archive lookup that every texture, font, mesh and sound load goes through. */
public class ArchivePackTest
{
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** Writes an .xmf: 0, 0x102, the entry count, 40-byte entries, then the blobs in reverse order. */
    private void writeArchive(String name, int magic, String[] names, byte[][] blobs) throws Exception
    {
        // With two names and blobs of 4 and 8 bytes, table is 12 + 80 = 92 and size is 104; blobs
        // fill from the end, so the first lands at 100 and the second at 92.
        int table = 12 + 40 * names.length, size = table;
        for (byte[] b : blobs) size += b.length;
        ByteBuffer buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(0).putInt(magic).putInt(names.length);
        int offset = size;
        for (int i = 0; i < names.length; i++)
        {
            offset -= blobs[i].length;
            // Names are zero-padded to 32 bytes; a name longer than 32 bytes makes arraycopy
            // throw.
            byte[] n = new byte[32];
            byte[] s = names[i].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(s, 0, n, 0, s.length);
            buf.put(n).putInt(offset).putInt(blobs[i].length);
            // The indexed put writes at offset without moving the buffer's position, so the next
            // table entry still follows this one.
            buf.put(offset, blobs[i]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), name)))
        {
            out.write(buf.array());
        }
    }

    @Test
    public void findsEntriesCaseInsensitivelyAndReadsThemAtTheirOffset() throws Exception
    {
        writeArchive("res.xmf", 0x102, new String[] {"First.tga", "second.FNT"},
                new byte[][] {{1, 2, 3, 4}, {5, 6, 7, 8, 9, 10, 11, 12}});
        ArchivePack pack = new ArchivePack();
        // The requested name and the stored name differ in case, so only a case-insensitive match
        // finds the entry.
        DataReader second = pack.loadEntry("SECOND.fnt", dir.getRoot().getPath(), "res.xmf");
        assertNotNull(second);
        // Bytes 5, 6, 7, 8 read little-endian give 0x08070605.
        assertEquals(0x08070605, second.readInt());
        byte[] rest = new byte[4];
        second.readBytes(rest, 4);
        assertArrayEquals(new byte[] {9, 10, 11, 12}, rest);
        // The archive is cached now; an entry read after another starts at its own offset.
        DataReader first = pack.loadEntry("first.TGA", dir.getRoot().getPath(), "RES.XMF");
        assertEquals(0x04030201, first.readInt());
    }

    @Test
    public void badHeaderGivesNull() throws Exception
    {
        // 0x103 in the second header word, instead of 0x102, is the only difference from a good
        // archive.
        writeArchive("bad.xmf", 0x103, new String[] {"a"}, new byte[][] {{1}});
        assertNull(new ArchivePack().loadEntry("a", dir.getRoot().getPath(), "bad.xmf"));
    }

    @Test
    public void directReadingGivesEachEntrysOwnLittleEndianData() throws Exception
    {
        writeArchive("res.xmf", 0x102, new String[] {"first", "second"},
                new byte[][] {{1, 2, 3, 4}, {5, 6, 7, 8, 9, 10, 11, 12}});
        ArchivePack pack = new ArchivePack();
        pack.useDirect = true;
        DataReader second = pack.loadEntry("second", dir.getRoot().getPath(), "res.xmf");
        int[] ints = new int[1];
        assertEquals(1, second.readInts(ints, 1));
        assertEquals(0x08070605, ints[0]);
        // 8 asked for, 4 left: the first entry's bytes, next in the file, are not copied
        byte[] rest = new byte[8];
        // The destination array is new, so its last four bytes stay zero after the short read.
        assertEquals(4, second.readBytes(rest, 8));
        assertArrayEquals(new byte[] {9, 10, 11, 12, 0, 0, 0, 0}, rest);
        assertEquals(0x04030201, pack.loadEntry("first", dir.getRoot().getPath(), "res.xmf").readInt());
    }

    @Test
    public void aRelativeSeekAfterReadByteCountsTheByte() throws Exception
    {
        writeArchive("res.xmf", 0x102, new String[0], new byte[0][]);
        DataReader r = new DataReader();
        r.open(new File(dir.getRoot(), "res.xmf").getPath(), DataReader.READ_ONLY);
        r.readByte();
        // seek returns the new absolute position: one byte already read plus three gives 4.
        assertEquals(4, r.seek(3, DataReader.SEEK_CUR));
        assertEquals(2, r.readByte()); // the low byte of 0x102
    }
}
