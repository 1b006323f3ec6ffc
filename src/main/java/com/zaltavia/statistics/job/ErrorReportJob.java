/*
 * Turns a caught Throwable into an error record and inserts it into the local "error_report" table
 * for a later upload. The stack trace text is limited to 5000 bytes. It is hashed with a
 * secret-key prefix and then hashed again. Time, type 1 and common record info are added before
 * the insert.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.record.ErrorRecordFactory;
import com.zaltavia.statistics.database.DataStore;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Md5Utils;

public class ErrorReportJob extends BaseJob {
    private Context context;
    private Throwable throwable;
    private long timestamp;

    public ErrorReportJob(Context context, Throwable throwable, long timestamp) {
        this.throwable = throwable;
        this.timestamp = timestamp;
        this.context = context;
    }

    private boolean isOversized(byte[] stackTraceBytes) {
        // Counts bytes in the platform default charset, so a trace shorter than 5000 characters
        // can still be over the limit when it holds multibyte characters.
        return stackTraceBytes.length > 5000;
    }

    // Keeps only the first 5000 bytes of the trace
    private String truncateToString(byte[] stackTraceBytes) {
        byte[] limitBytes = new byte[5000];
        // Only reached when the length is over 5000, so the copy never reads past the source. For
        // example, a 7200-byte trace keeps bytes 0 to 4999.
        System.arraycopy(stackTraceBytes, 0, limitBytes, 0, 5000);
        String stackTrace = new String(limitBytes);
        return stackTrace;
    }

    @Override
    protected void doWork() {
        ErrorRecordFactory errorRecordFactory = buildRecord();
        sendReport(errorRecordFactory);
    }

    private void sendReport(ErrorRecordFactory errorRecordFactory) {
        DataStore dataStore = DataStore.getInstance(context);
        String tableName = "error_report";
        dataStore.insert(tableName, null, errorRecordFactory.toContentValues());
    }

    private ErrorRecordFactory buildRecord() {
        ErrorRecordFactory errorRecordFactory = new ErrorRecordFactory();
        String stackTrace = stackTraceText();
        errorRecordFactory.setMessage(stackTrace);
        errorRecordFactory.setTime(timestamp);
        // hashReport returns md5(secretKey + trace), and that digest is hashed once more.
        // Identical traces therefore get identical hashes.
        errorRecordFactory.setHash(Md5Utils.md5(hashReport(stackTrace)));
        errorRecordFactory.setType(1);
        CommonUtils.fillRecordInfo(errorRecordFactory, context);
        return errorRecordFactory;
    }

    private String stackTraceText() {
        String trace = CommonUtils.stackTrace(throwable);
        byte[] stackTraceBytes = trace.getBytes();
        if (isOversized(stackTraceBytes)) {
            trace = truncateToString(stackTraceBytes);
        }
        return trace;
    }

    private String hashReport(String trace) {
        String secretKey = CommonUtils.getSecretKey();
        trace = Md5Utils.md5(secretKey + trace);
        return trace;
    }

    @Override
    protected void cleanup() {
        // Only the throwable is released; context and timestamp stay set.
        throwable = null;
    }
}
