package com.zaltavia.statistics.core.callback;

import java.util.HashMap;

/**
 * Told by UploadDataJob whether an upload payload was built.
 */
public abstract class DataListener {

    /**
     * @param payload        the compressed and encoded payload
     * @param payloadLength  the payload size before compression
     * @param maxIds         the last _id packed per table, "-1" for a table with none
     * @param publicInfoHash the MD5 of the public info when it is part of the payload, else null
     */
    public abstract void onDataReady(byte[] payload, int payloadLength, HashMap<String, String> maxIds,
                                     String publicInfoHash);

    /**
     * Nothing is to be sent: no records, too little data, or the build failed.
     */
    public abstract void onEmpty();
}
