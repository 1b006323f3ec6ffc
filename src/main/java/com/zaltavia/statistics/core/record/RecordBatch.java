/*
 * Assembles one upload packet: create writes the shared header, tryAppendOneRecord files each
 * record into a sub-package keyed by its network and version attributes, and toBytes joins the
 * header and every sub-package, then patches the sub-package count into the header. The result is
 * cached after the first toBytes call.
 */
package com.zaltavia.statistics.core.record;

import android.content.Context;

import com.zaltavia.statistics.core.header.HeaderBuilder;
import com.zaltavia.statistics.exception.WriteException;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RecordBatch implements Writable {
    private final static String TAG = RecordBatch.class.getSimpleName();
    private ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
    private HashMap<String, EventSubPackage> subPackages = new HashMap<>();
    private byte[] cachedBytes = null;
    private int headerSize = 0;
    /**
     * Full header length, found before the header is written; headerSize is the offset of the
     * 2-byte count slot inside it.
     */
    private int headerLength = 0;

    private RecordBatch() {
    }

    public static RecordBatch create(Context context,
                                     int maxSize,
                                     boolean withPublicInfo)
            throws WriteException, IOException {
        RecordBatch b = new RecordBatch();
        b.writeHeader(context, maxSize, withPublicInfo);
        return b;
    }

    private int computeHeaderLength(Context context, boolean withPublicInfo) {
        return HeaderBuilder.getHeaderLength(context, withPublicInfo);
    }

    public void writeHeader(Context context, int maxSize, boolean withPublicInfo) throws WriteException, IOException {

        this.headerLength = computeHeaderLength(context, withPublicInfo);

        // Fails before writing anything if even the header would not fit in maxSize.
        if (maxSize < this.headerLength) {
            throw new WriteException("write header reached max size ");
        }

        byte[] headBytes = HeaderBuilder.buildHeader(context, withPublicInfo, 0);
        headerStream.write(headBytes);

        // The count occupies the header's last two bytes and is filled in by writeRecordCount.
        headerSize = this.headerLength - 2;
    }

    /**
     * An empty batch gives an empty array. Once bytes are built they are cached, so records
     * appended afterwards do not appear in later calls.
     */
    public byte[] toBytes() {
        if (subPackages.size() == 0) {
            return new byte[0];
        }
        if (cachedBytes != null) {
            return cachedBytes;
        }

        writeSubPackages();

        byte[] b = headerStream.toByteArray();
        writeRecordCount(b);

        cachedBytes = b;
        return cachedBytes;

    }

    public void writeSubPackages() {

        // HashMap order decides the order of sub-packages in the output.
        for (Map.Entry<String, EventSubPackage> entry : subPackages.entrySet()) {

            byte[] pack = entry.getValue().toBytes();
            try {
                headerStream.write(pack);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeRecordCount(byte[] b) {

        // The value written is the number of sub-packages, not the number of records.
        byte[] r = ByteUtils.intToBytes(subPackages.size(), 2);
        System.arraycopy(r, 0, b, headerSize, 2);
    }

    public int getSubPackageCount() {
        return subPackages.size();
    }

    /**
     * Returns the bytes the append added. The first record for a key also counts the new
     * sub-package's header. If creating the sub-package throws IOException, nothing is added and 0
     * is returned.
     */
    public int tryAppendOneRecord(BaseRecord record, int maxSize) throws WriteException {
        RecordKey key = RecordKey.fromRecord(record);

        String eventsSubPackageName = EventSubPackage.getName(key);
        Logger.debug(TAG, Logger.methodPrefix("tryAppendOneRecord") + " eventsSubPackageName = " + eventsSubPackageName);
        if (subPackages.containsKey(eventsSubPackageName)) {
            EventSubPackage subPack = subPackages.get(eventsSubPackageName);
            return subPack.append(record, maxSize);
        } else {
            try {
                EventSubPackage pack = EventSubPackage.create(key, maxSize);

                int size = pack.getHeaderSize() + pack.append(record, maxSize);
                subPackages.put(eventsSubPackageName, pack);
                return size;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public int getHeaderLength() {
        return headerLength;
    }
}
