package com.android.obtevik.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FontNameReader {

    /**
     * Opened per call and closed before the call returns.
     */
    private RandomAccessFile file = null;

    private int readUnsignedByte() throws IOException {
        // read() returns -1 at end of file, which masks to 0xff instead of signalling the end.
        return file.read() & 0xff;
    }

    private int readUnsignedShort() throws IOException {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    private int readInt() throws IOException {
        // Reads big-endian; a first byte of 0x80 or above gives a negative int.
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    private static int unsignedShortAt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 8) | (bytes[offset+1] & 0xff);
    }

    /**
     * @param filename path of the font file
     * @return the font name (null if no name could be read)
     */
    public final String readFontName(String filename) {
        // Reads the first name record with name ID 4 and platform ID 1 from the font's name table.
        try {
            file = new RandomAccessFile(filename, "r");

            int signature = readInt();
            // Accepts only the two sfnt version tags shown; any other file gives null.
            if (signature != 0x74727565 /* true */ && signature != 0x00010000)
                return null;

            int numTables = readUnsignedShort();
            readUnsignedShort(); // searchRange
            readUnsignedShort(); // entrySelector
            readUnsignedShort(); // rangeShift

            for (int i = 0; i < numTables; ++i) {
                int tag = readInt();
                /* int checkSum = */ readInt();
                int offset = readInt();
                int length = readInt();
                // Offset and length come from the directory entry and are used without range
                // checks; a bad length throws when the buffer is allocated.
                if (tag == 0x6e616d65 /* name */) {
                    /*
                     Table format
                     All numbers are unsigned

                     Type     Length      Description
                     ushort      2        format: must be 0
                     ushort      2        number of records
                     ushort      2        string storage offset
                     nameRecord  12       record
                     --------------------
                     NameRecord format
                     Type     Length      Description
                     ushort      2        platform ID (3=Win, 1=Mac)
                     ushort      2        specific encoding (0=Win, 0=Mac)
                     ushort      2        language (0x409=US English)
                     ushort      2        name ID (0x1=font name)
                     ushort      2        string length (bytes)
                     ushort      2        string offset (rel to storage offset)
                     */

                    byte[] buf = new byte[length];
                    file.seek(offset);
                    // A short read means the table is incomplete, so the IOException path returns
                    // null.
                    if (file.read(buf) != buf.length)
                        throw new IOException(); // couldn't read the whole table so can't do anything

                    int numRecords = unsignedShortAt(buf, 2);
                    int stringStorageOffset = unsignedShortAt(buf, 4);

                    // Read some strings
                    for (int j = 0; j < numRecords; ++j) {
                        // Each name record is 12 bytes, after a 6-byte header.
                        int recOffset = 6+j*12;
                        int platformID = unsignedShortAt(buf, recOffset);
                        int nameID = unsignedShortAt(buf, recOffset+6);
                        
                        // Only platform 1 is matched, so fonts with Windows name records alone
                        // give null.
                        if (nameID == 4 && platformID == 1) {
                            // we have a font name
                            int len = unsignedShortAt(buf, recOffset+8);
                            int strOffset = stringStorageOffset + unsignedShortAt(buf, recOffset+10);
                            // A string may end exactly at the end of the table.
                            if (strOffset >= 0 && strOffset+len <= buf.length)
                                return new String(buf, strOffset, len);
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }

        return null;
    }
}
