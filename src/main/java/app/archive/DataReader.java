/*
 * Reads and writes little-endian binary values over a file or an already open InputStream, keeping
 * the byte cursor in position. A reader is either built around a stream, or built empty and then
 * given a file by open, whose mode picks an output stream or an input stream with its FileChannel.
 * seek uses the channel when there is one and otherwise rewinds the stream to its mark and skips
 * forward. Most I/O errors are caught and turned into a 0 result.
 */
package app.archive;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

// file I/O abstraction
public class DataReader
{
    public InputStream   input;      // source stream (filesystem or APK asset)
    public String        path;       // path key for archive lookup
    int                  position;   // current read position
    /**
     * Set only when open reads a file; seek then moves it directly instead of rewinding the
     * stream, and because it shares its file position with fileInput, input reads from there next.
     */
    FileChannel          channel;

    FileOutputStream     output;     // file streams

    FileInputStream      fileInput;
    int                  mode;       // file mode
    /**
     * Byte count taken from available() at construction or open; SEEK_END counts from it.
     */
    int                  size;
    boolean              closed;
    byte                 scratch[];  // scratch buffer for I/O
    public DataReader()
    {
        input = null;
        fileInput = null;
        closed = false;
        scratch = new byte[4];
    }

    // construct from an InputStream (for APK asset loading)
    public DataReader(InputStream is)
    {
        input = is;
        closed = false;
        fileInput = null;
        scratch = new byte[4];
        // Marks the start with the available count as read limit so seek can reset to byte 0
        // later; an exception here leaves size at 0.
        try {
            size = input.available();
            input.mark(size);
            input.reset();
        } catch (Exception e) {}
    }

    /**
     * Lowest byte first: bytes 01 02 03 04 give 0x04030201. When a read throws, 0 is returned and
     * position stays put.
     */
    public int  readInt()
    {
        int n = 0;
        try {
            n = (input.read()) |
                (input.read() <<  8) |
                (input.read() << 16) |
                (input.read() << 24);
            position += 4;
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    public final int writeByte(byte x)
    {
        scratch[0] = (byte) (x & 0xff);
        
        try { output.write(scratch, 0, 1); } catch (Exception e) { return 0; }
        
        return 1;
    }

    /**
     * Mirror of readInt: 0x04030201 is written as 01 02 03 04. Returns 4, or 0 when the write
     * throws.
     */
    public final int writeInt(int x)
    {
        scratch[0] = (byte) (x & 0xff);
        scratch[1] = (byte) ((x >> 8) & 0xff);
        scratch[2] = (byte) ((x >> 16) & 0xff);
        scratch[3] = (byte) ((x >> 24) & 0xff);

        try { output.write(scratch, 0, 4); } catch (Exception e) { return 0; }
        
        return 4;
    }

    public static final int     SEEK_SET     = 1;
    public static final int     SEEK_END     = 2;
    public static final int     SEEK_CUR     = 3;
    /**
     * Returns the new position, or 0 when a step throws; an unknown mode moves nothing and returns
     * position unchanged.
     */
    public int seek(int offset, int mode)
    {
        if (channel != null){
            switch (mode)
            {
            case SEEK_SET:
                try { channel.position(offset); } catch (Exception e) { return 0; }
                break;
            case SEEK_END:
                try { channel.position(size + offset); } catch (Exception e) { return 0; }
                break;
            case SEEK_CUR:
                try { channel.position(position + offset); } catch (Exception e) { return 0; }
                break;
            }
            try { position = (int) channel.position(); } catch (Exception e) { return 0; }

        } else {
            // Without a channel, rewind to the mark and skip forward to the absolute target, so
            // from position 10, seek(6, SEEK_CUR) resets and skips 16.
            switch (mode)
            {
                case SEEK_SET:
                    try { input.reset(); input.skip(offset); position = offset; } catch (Exception e) { return 0; }
                    break;
                case SEEK_END:
                {
                    try {  int target = size + offset; input.reset(); input.skip(target); position = target;}catch (Exception e) { return 0; }
                    break;
                }
                case SEEK_CUR:
                {
                    try {  int target = position+offset; input.reset(); input.skip(target); position = target;}catch (Exception e) { return 0; }
                    break;
                }
            }
        }
        return (position);
    }

    /**
     * Tested as bits of mode; any mode lacking WRITE_ONLY opens for reading.
     */
    public static final int     READ_ONLY    = 0x0000001;
    public static final int     WRITE_ONLY    = 0x0000004;
    /**
     * Resets position and stores path and mode before opening. Returns 0 when creating the stream
     * throws and 1 otherwise.
     */
    public final int open(String path_, int accessMode)
    {
        path = path_;
        position = 0;
        mode = accessMode;
        if ((mode & WRITE_ONLY) != 0)
        {
            try  {
                output = new FileOutputStream(path);
            } catch (Exception e) { return 0; }
        }
        else
        {
            try  {
                fileInput = new FileInputStream(path);
                input = fileInput;
                channel = fileInput.getChannel();
                size = input.available();
            } catch (Exception e) { return 0; }
            if (input != null) return 1;
        }
        return 1;
    }

    public void close()
    {
        if ((mode & WRITE_ONLY) != 0) {
            try { output.close(); } catch (Exception e) {}
        } else {
            try { input.close(); } catch (Exception e) {}
        }
    }

    /**
     * Low byte first; returns 2, or 0 when the write throws.
     */
    public final int writeShort(short x)
    {
        scratch[0] = (byte) (x & 0xff);
        scratch[1] = (byte) ((x >> 8) & 0xff);

        try { output.write(scratch, 0, 2); } catch (Exception e) { return 0; }
        
        return 2;
    }

    /**
     * Returns what one read call delivered, which may be under limit; position moves by that
     * count, and an exception gives 0.
     */
    public int readToBuffer(ByteBuffer buf)
    {
        int n = 0;
        try {
            // Fills the buffer from index 0 up to limit, through an array since a direct buffer has
            // none. The buffer's own position is not moved.
            byte[] bytes       = new byte[buf.limit()];
            n = input.read(bytes, 0, buf.limit());
            for (int i = 0; i < n; i++)
                buf.put(i, bytes[i]);
            position += n;
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    /**
     * Shifting left then right by 16 sign-extends bit 15: bytes 00 80 give -32768, bytes FF 7F
     * give 32767.
     */
    public short readShort()
    {
        short n = 0;
        try {
            n = (short) (((input.read()) |
                          (input.read() << 8)) << 16 >> 16);
            position += 2;
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    /**
     * One read call fills buf from index 0 and position moves by its count. On an exception buf[0]
     * becomes -1 and 0 is returned.
     */
    public int  readBytes(byte buf[], int len)
    {
        try {
            int n = input.read(buf, 0, len);
            position += n;
        } catch (Exception e) {
            buf[0] = -1;
            len    = 0;
        }
        return len;
    }

    /**
     * Each element goes through readInt, so a failed one reads as 0.
     */
    public int  readInts(int buf[], int len)
    {
        for (int i = 0; i < len; i++)
            buf[i] = readInt();
        return len;
    }

    public final int writeShorts(short x[])
    {
        for (int i = 0; i < 2; i++)
        {
            scratch[0] = (byte) (x[i] & 0xff);
            scratch[1] = (byte) ((x[i] >> 8) & 0xff);
            try { output.write(scratch, 0, 2); } catch (Exception e) { return 0; }
        }
        return 2;
    }

    public final int readShorts(short x[], int num)
    {
        for (int i = 0; i < num; i++)
            x[i] = readShort();
        return num;
    }

    public final byte readByte()
    {
        byte n = 0;
        try {
            n = (byte) input.read();
            position++;
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    public final int writeBytes(byte x[], int size)
    {
        try { output.write(x, 0, size); } catch (Exception e) { return 0; }

        return size;
    }

    /**
     * Stops at the first failed write and returns 0, with earlier ints already written.
     */
    public final int writeInts(int x[], int num)
    {
        for (int i = 0; i < num; i++)
        {
            scratch[0] = (byte) (x[i] & 0xff);
            scratch[1] = (byte) ((x[i] >> 8) & 0xff);
            scratch[2] = (byte) ((x[i] >> 16) & 0xff);
            scratch[3] = (byte) ((x[i] >> 24) & 0xff);

            try { output.write(scratch, 0, 4); } catch (Exception e) { return 0; }
        
        }

        return num;
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * Write mode reports 0 because size is measured only when reading.
     */
    public int getSize()
    {
        return (mode & WRITE_ONLY) != 0 ? 0 : size;
    }
};
