package app.archive;

// archive header content
final class ArchiveEntry
{
    int offset;  // offset in the archive file
    int length;  // length of the sub-file
    String name; // entry name

    /**
     * Each entry is 40 bytes: a 32-byte zero-padded name, then offset and length as little-endian
     * ints.
     */
    public final void readFrom(DataReader reader)
    {
        byte[] nameBuf = new byte[32];
        reader.readBytes(nameBuf, 32);
        int nameLen = 0;
        while (nameLen < 32 && nameBuf[nameLen] != 0) nameLen++;
        name = new String(nameBuf, 0, nameLen);
        offset = reader.readInt();
        length = reader.readInt();
    }
}
