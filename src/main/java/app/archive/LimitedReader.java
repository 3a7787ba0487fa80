/*
 * Presents the range from base to base+size inside another DataReader as a file of its own,
 * keeping its cursor in consumed relative to base. Before each read it compares the source's
 * position with base+consumed and seeks the source there when they differ, so several views can
 * share one source and take turns reading. Reported counts are clipped to the end of the range.
 */
package app.archive;

import java.nio.ByteBuffer;

// DataReader subclass that reads a sub-range from another DataReader (offset + length)
public final class LimitedReader extends DataReader
{
    int             base;       // file offset of the sub-file
    DataReader      source;
    /**
     * Bytes read from the range start; getPosition reports it and SEEK_CUR counts from it.
     */
    int             consumed;

    LimitedReader()
    {
        super(null);
        position = 0;
        base = 0;
        size = 0;

        consumed = 0;
    }

    /**
     * The source stream is left open, since other views of the same archive share it.
     */
    @Override
    public final void close() {}

    @Override
    public final int  readInt()
    {
        int    result    = 0;

        int    target    = consumed + base;

        position = source.getPosition();
        if (position != target)
            source.seek(target, SEEK_SET);

        consumed += 4;

        result = source.readInt();

        return result;
    }

    /**
     * Maps the offset into source coordinates and seeks the source absolutely; with base 100 and
     * size 20, SEEK_END -4 targets 116 and leaves consumed at 16.
     */
    @Override
    public final int  seek(int offset, int mode)
    {
        int    target = 0;

        switch (mode)
        {
        case DataReader.SEEK_SET:
            target = base + offset;
            break;

        case DataReader.SEEK_END:
            target = base + size + offset;
            break;

        case DataReader.SEEK_CUR:
            target = consumed + base + offset;
            break;
        }

        consumed = source.seek(target, SEEK_SET) - base;

        return consumed;
    }

    @Override
    public final int  readToBuffer(ByteBuffer buf)
    {
        int    target    = consumed + base;

        position = source.getPosition();
        if (position != target)
            source.seek(target, SEEK_SET);
        int n = source.readToBuffer(buf);
        if (consumed + n > size)
            n = size - consumed;

        consumed += n;

        return n;
    }

    @Override
    public final int  readBytes(byte buf[], int len)
    {
        int    target    = consumed + base;

        position = source.getPosition();
        if (position != target)
            source.seek(target, SEEK_SET);
        source.readBytes(buf, len);
        if (consumed + len > size)
            len = size - consumed;

        consumed += len;

        return len;
    }

    /**
     * Clipping counts whole ints: size 20, consumed 10 and len 4 return (20-10)/4 = 2.
     */
    @Override
    public final int  readInts(int buf[], int len)
    {
        int    target    = consumed + base;

        position = source.getPosition();
        if (position != target)
            source.seek(target, SEEK_SET);
        source.readInts(buf, len);
        if (consumed + len * 4 > size)
            len = (size - consumed) / 4;

        consumed += len * 4;

        return len;
    }

    @Override
    public final short readShort()
    {
        int    target    = consumed + base;

        position = source.getPosition();
        if (position != target)
            source.seek(target, SEEK_SET);
        consumed += 2;

        return source.readShort();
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
