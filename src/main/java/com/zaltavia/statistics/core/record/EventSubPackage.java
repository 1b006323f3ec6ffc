/*
 * Groups the records of one batch that share a RecordKey into a single block. create writes the
 * key's four strings and a placeholder count, append adds encoded records and counts them, and
 * toBytes patches the final count into the header and joins the header and the records. getName
 * gives the same string for keys whose four fields are equal, so keys can be told apart by it.
 */
package com.zaltavia.statistics.core.record;

import com.zaltavia.statistics.exception.WriteException;
import com.zaltavia.statistics.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The records of one upload batch that share a RecordKey. Integers are big-endian; a string is a
 * 2-byte length followed by that many UTF-8 bytes.
 * <pre>
 * sub-package = string network type, string app version, string Wi-Fi BSSID, string base station,
 *               2-byte record count, then the records
 * record      = 4-byte time in seconds, 1-byte type tag, the tag's 4-byte integers,
 *               2-byte text length, text: the tag's string columns joined by TEXT_SEPARATOR
 * </pre>
 * The tags and their columns are listed at the top of Session (1), ActivityEvent (2), EventSource
 * (3) and ErrorRecordFactory (4).
 */
public class EventSubPackage {
    /** Joins the string columns in a record's text (U+001F, the unit separator). */
    public static final char TEXT_SEPARATOR = (char) 0x1f;

    private final byte[] header;
    private final ByteArrayOutputStream records = new ByteArrayOutputStream();
    /**
     * Counts the appended records; it must stay within the header's 2-byte count.
     */
    private int recordCount = 0;

    private EventSubPackage(byte[] header) {
        this.header = header;
    }

    public static String getName(RecordKey key) {
        return key.getNetworkType() + TEXT_SEPARATOR + key.getAppVersion() + TEXT_SEPARATOR
                + key.getWifiHotSpotMac() + TEXT_SEPARATOR + key.getBaseStationInfo();
    }

    /**
     * The header ends with a zero record count, filled in by toBytes.
     */
    public static EventSubPackage create(RecordKey key, int maxSize) throws IOException, WriteException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteUtils.stringToBytes(key.getNetworkType()));
        out.write(ByteUtils.stringToBytes(key.getAppVersion()));
        out.write(ByteUtils.stringToBytes(key.getWifiHotSpotMac()));
        out.write(ByteUtils.stringToBytes(key.getBaseStationInfo()));
        out.write(ByteUtils.intToBytes(0, 2));
        // The header alone has to fit in the space left; otherwise no sub-package is opened.
        if (out.size() > maxSize) {
            throw new WriteException("sub-package header reached max size");
        }
        return new EventSubPackage(out.toByteArray());
    }

    public int getHeaderSize() {
        return header.length;
    }

    /**
     * @return the record's size in bytes
     * @throws WriteException when the record is larger than maxSize or the 2-byte count is full
     */
    public int append(BaseRecord record, int maxSize) throws WriteException {
        byte[] bytes = record.toBytes();
        // 0xFFFF (65535) is the largest count two bytes can hold, so the 65536th record is refused
        // even when it would fit.
        if (bytes.length > maxSize || recordCount == 0xFFFF) {
            throw new WriteException("record reached max size");
        }
        // The record is written only after both checks pass, so a failed append leaves the
        // sub-package unchanged.
        records.write(bytes, 0, bytes.length);
        recordCount++;
        return bytes.length;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[header.length + records.size()];
        System.arraycopy(header, 0, bytes, 0, header.length);
        // Overwrites the zero placeholder in the header's last two bytes; for 3 records they
        // become 0x00 0x03. The stored header array itself is not changed, so toBytes can be
        // called again after more appends.
        System.arraycopy(ByteUtils.intToBytes(recordCount, 2), 0, bytes, header.length - 2, 2);
        System.arraycopy(records.toByteArray(), 0, bytes, header.length, records.size());
        return bytes;
    }
}
