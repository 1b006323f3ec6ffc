/*
 * The batch contract that BaseRecordStore.reportTo fills; a WriteException from tryAppendOneRecord
 * is its signal to stop packing that table.
 */
package com.zaltavia.statistics.core.record;

import com.zaltavia.statistics.exception.WriteException;

/**
 * An upload batch that records are appended to until its space runs out.
 */
public interface Writable {

    int getSubPackageCount();

    byte[] toBytes();

    int getHeaderLength();

    /**
     * @return the bytes the record took, its sub-package header included when it opened one
     * @throws WriteException when the record does not fit in maxSize
     */
    int tryAppendOneRecord(BaseRecord record, int maxSize) throws WriteException;
}
