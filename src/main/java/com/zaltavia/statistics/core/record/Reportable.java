/*
 * Contract for a record source that reports counted records into a writer.
 */
package com.zaltavia.statistics.core.record;

import java.util.HashMap;

public interface Reportable {
    int getCount();

    int reportTo(Writable writer, int maxSize, HashMap<String, String> ids);

    String getName();
}
