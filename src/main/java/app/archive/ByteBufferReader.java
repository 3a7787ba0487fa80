package app.archive;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads one entry from a ByteBuffer that holds archive data and may be shared with other readers.
 */
public final class ByteBufferReader extends DataReader
{
    int             base;       // file offset of the sub-file
    int             consumed;   // number of bytes read so far
    ByteBuffer      buffer;

    ByteBufferReader()
    {
        super(null);
        position = 0;
        base = 0;
        size = 0;
        consumed = 0;
    }

    @Override
    public final void close() {}

    @Override
    public final int  seek(int offset, int mode)
    {
        int target = 0;
        switch (mode)
        {
            case SEEK_SET:
                target = offset + base;
                break;

            case SEEK_END:
                target = base + size + offset;
                break;

            case SEEK_CUR:
                target = base + consumed + offset;
                break;
        }

        // Only moves the cursor. No bounds check is made here, and the result is relative to base.
        return (consumed = target - base);
    }

    @Override
    public final int  readBytes(byte buf[], int len)
    {
        // The buffer's position is set absolutely on every read because other readers may have
        // moved it.
        int start = consumed + base;
        ((Buffer) buffer).position(start);
        if (consumed + len > size) len = size - consumed;
        buffer.get(buf, 0, len);
        consumed += len;
        return len;
    }

    @Override
    public final int  readInts(int buf[], int len)
    {
        int start = consumed + base;
        ((Buffer) buffer).position(start);
        // The int view starts at the buffer's current position and decodes ints in the buffer's
        // byte order, which ArchivePack sets to little-endian.
        if (consumed + len * 4 > size) len = (size - consumed) / 4;
        buffer.asIntBuffer().get(buf, 0, len);
        // Progress is counted in bytes, 4 per int.
        consumed += (len * 4);
        return len;
    }

    @Override
    public final int  readInt()
    {
        // This reader has no stream; the value comes from the buffer at the cursor.
        int n = buffer.getInt(consumed + base);
        consumed += 4;
        return n;
    }

    @Override
    public final short readShort()
    {
        short n = buffer.getShort(consumed + base);
        consumed += 2;
        return n;
    }

    @Override
    public final int getPosition()
    {
        return consumed;
    }

    @Override
    public final int getSize()
    {
        return size;
    }
}
