package app.archive;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ArchivePack
{
    int               count;    // number of loaded archives
    int               lastError;
    ByteBuffer[]      directBuffers;
    ArchiveEntry      entries[][];
    int               entryCounts[];
    boolean           useDirect;      // read archive contents into direct buffers
    DataReader        readers[];
    boolean           usedFallback;   // last newly loaded archive lacked the requested entry
    AssetSource       assets;         // Android asset source, used instead of the file system when set
    String            root;           // optional base directory

    public ArchivePack()
    {
        root = null;
        count = 0;
        // Slot arrays are fixed at 16, so at most 16 archives can be loaded.
        readers = new DataReader[16];
        entries = new ArchiveEntry[16][];
        entryCounts = new int[16];
        useDirect = false;
        directBuffers = new ByteBuffer[16];
        usedFallback = false;
    }

    // find entry by name within a loaded archive
    private int findEntry(String target, int archiveSlot)
    {
        // Linear, case-insensitive match. With duplicate names the first entry wins.
        for (int i = 0; i < entryCounts[archiveSlot]; i++)
        {
            if (target.compareToIgnoreCase(entries[archiveSlot][i].name) == 0)
                return i;
        }
        return -1;
    }

    // open a sub-file from a loaded archive slot
    private DataReader openEntry(int archiveSlot, int entryIndex)
    {
        ArchiveEntry entry = entries[archiveSlot][entryIndex];
        // need to create a new reader at this entry's location
        if (useDirect)
        {
            ByteBufferReader reader = new ByteBufferReader();
            reader.buffer = directBuffers[archiveSlot];
            // The buffer starts after the header and the 40-byte entries, where the file's offsets
            // count from the file's start.
            reader.base = entry.offset - (12 + 40 * entryCounts[archiveSlot]);
            reader.size = entry.length;
            // Every call builds a new reader, so callers never share cursor state.
            reader.position = readers[archiveSlot].position;
            return reader;
        }
        else
        {
            LimitedReader reader = new LimitedReader();
            reader.base = entry.offset;
            reader.size = entry.length;
            reader.position = readers[archiveSlot].position;
            // Shares the archive's stream and reader. Reads seek it to this entry's offset each
            // time.
            reader.input = readers[archiveSlot].input;
            reader.source = readers[archiveSlot];
            return reader;
        }
    }

    // open a loose file from source directory
    private DataReader openAsset(String filename, String directory)
    {
        DataReader reader = new DataReader();
        String fullPath;
        // Built like loadEntry's archive path: the root only when one is set.
        String base = (root != null) ? root+"/" : "";
        if (directory != "")
            fullPath = base+directory+"/"+filename;
        else
            fullPath = base+filename;
        // Like the archives, loose files come from the assets when an asset source is set.
        if (assets != null)
        {
            InputStream is = assets.openStream(fullPath);
            return (is != null) ? new DataReader(is) : null;
        }
        // open returns 0 on failure, which becomes null.
        int result = reader.open(fullPath, 0);
        return (result != 0) ? reader : null;
    }

    // main loadEntry logic
    public final DataReader loadEntry(String filename,
                                      String directory,
                                      String archiveName)
    {
        String archivePath;
        // This path is the cache key. It is compared case-insensitively with each reader's path.
        if (root != null)
            archivePath = root+"/"+directory+"/"+archiveName;
        else
            archivePath = directory+"/"+archiveName;
        // check if this archive is already loaded
        for (int i = 0; i < count; i++)
        {
            if (readers[i].path.compareToIgnoreCase(archivePath) == 0)
            {
                // already loaded - look for the entry
                int entryIndex = findEntry(filename, i);
                if (entryIndex != -1)
                {
                    lastError = 0;
                    return openEntry(i, entryIndex);
                }
                // entry not found within archive - fall back to loose file
                lastError = 0x80000001;
                return openAsset(filename, directory);
            }
        }
        // not found - need to load and parse the archive file
        int archIndex = count;
        // The slot is used even if the header check below fails. A later request for the same path
        // then finds no entries and goes to the loose file.
        count++;
        DataReader reader;
        if (assets == null)
        {
            reader = new DataReader();
            reader.open(archivePath, DataReader.READ_ONLY);
        }
        else
        {
            InputStream is = assets.openStream(archivePath);
            reader = new DataReader(is);
            // Stream readers get no path from open(), so it is set here for the cache lookup.
            reader.path = new String(archivePath);
        }
        readers[archIndex] = reader;
        // Header is two little-endian ints, 0 then 0x102, then the entry count, then 40-byte
        // entries.
        int terminator = reader.readInt();
        int hdrMagic = reader.readInt();
        if ((terminator == 0) && (hdrMagic == 0x102))
        {
            entryCounts[archIndex] = reader.readInt();
            entries[archIndex] = new ArchiveEntry[entryCounts[archIndex]];
            for (int i = 0; i < entryCounts[archIndex]; i++)
            {
                entries[archIndex][i] = new ArchiveEntry();
                entries[archIndex][i].readFrom(reader);
            }
            // set up direct reading
            if (useDirect)
            {
                int size = reader.getSize();
                int offset = reader.getPosition();
                // Everything after the entry table. Example: 3 entries end at 12 + 3*40 = 132, so
                // a 1132-byte file gives 1000.
                int blocksize = size - offset;
                directBuffers[archIndex] = ByteBuffer.allocateDirect(blocksize).order(ByteOrder.LITTLE_ENDIAN);
                reader.readToBuffer(directBuffers[archIndex]);
            }
            // look up requested entry
            int entryIndex  = findEntry(filename, archIndex);
            if (entryIndex != -1)
            {
                usedFallback = false;
                return openEntry(archIndex, entryIndex);
            }
            // entry not in archive - fall back to loose file
            lastError   = 0x80000003;
            usedFallback = true;
            return openAsset(filename, directory);
        }
        else
        {
            // Bad header: no entries are parsed, the file is closed and the caller gets null.
            lastError = 0x80000004;
            reader.close();
            return null;
        }
    }

    /**
     * Must be set before loadEntry for new archives to come from assets rather than files.
     */
    public final void setAssets(AssetSource source)
    {
        assets = source;
    }
}
