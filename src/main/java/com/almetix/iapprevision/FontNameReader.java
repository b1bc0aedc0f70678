/*
 * Walks the OpenType table directory to the name table and returns the string of its first record
 * with name ID 1, the family name. It throws IOException when the file has no name table or no
 * such record.
 */
package com.almetix.iapprevision;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** Reads a TrueType/OpenType font file's family name from its "name" table. */
public class FontNameReader {
    private final String path;

    public FontNameReader(String path) {
        this.path = path;
    }

    public String readFontName() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // numTables is stored at byte 4 of the font header.
            file.seek(4);
            int tables = file.readUnsignedShort();
            for (int i = 0; i < tables; i++) {
                // Table records start at byte 12 and are 16 bytes each: tag, checksum, offset,
                // length.
                file.seek(12 + 16L * i);
                byte[] tag = new byte[4];
                file.readFully(tag);
                if (!"name".equals(new String(tag, StandardCharsets.US_ASCII))) {
                    continue;
                }
                // The checksum is skipped to reach the table offset, which is read as unsigned.
                file.readInt();
                long table = file.readInt() & 0xFFFFFFFFL;
                file.seek(table + 2);
                int count = file.readUnsignedShort();
                // stringOffset is relative to the start of the table; the name records follow at
                // byte 6, 12 bytes each.
                long strings = table + file.readUnsignedShort();
                for (int j = 0; j < count; j++) {
                    file.seek(table + 6 + 12L * j);
                    int platform = file.readUnsignedShort();
                    file.readUnsignedShort();
                    file.readUnsignedShort();
                    int nameId = file.readUnsignedShort();
                    int length = file.readUnsignedShort();
                    int offset = file.readUnsignedShort();
                    if (nameId == 1) {
                        byte[] bytes = new byte[length];
                        file.seek(strings + offset);
                        file.readFully(bytes);
                        // Strings from platform 1 are read as single-byte ISO-8859-1, and all
                        // others as UTF-16BE.
                        return new String(bytes, platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
                    }
                }
            }
        }
        throw new IOException("no font name in " + path);
    }
}
