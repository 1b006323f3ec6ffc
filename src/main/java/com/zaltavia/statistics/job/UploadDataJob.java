/*
 * Builds one compressed, encoded upload payload from the local record stores and hands it to a
 * DataListener. doWork refreshes stale session info and credentials and builds the public info
 * header. It compares the header's MD5 with the stored hash to decide whether to send it. It then
 * sizes an event batch from the network-dependent byte budget and lets each store write records
 * into it. Batches that are empty, or below the network minimum, are rejected. A suitable batch is
 * assembled as header (when changed) plus event bytes, compressed, encoded and sent to
 * onDataReady; otherwise onEmpty is called.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.callback.DataListener;
import com.zaltavia.statistics.core.config.RemoteConfig;
import com.zaltavia.statistics.core.config.SdkConfig;
import com.zaltavia.statistics.core.record.RecordBatch;
import com.zaltavia.statistics.core.record.Reportable;
import com.zaltavia.statistics.core.record.Writable;
import com.zaltavia.statistics.core.header.HeaderBuilder;
import com.zaltavia.statistics.core.header.HeaderInfo;
import com.zaltavia.statistics.exception.WriteException;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CompressUtils;
import com.zaltavia.statistics.util.DeviceInfo;
import com.zaltavia.statistics.util.EncodeUtils;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.Md5Utils;

import java.io.IOException;
import java.util.HashMap;

public class UploadDataJob extends BaseJob {
    private Context context;
    private Writable eventPackage;
    private RemoteConfig limits;
    private PreferenceOperator store;
    private Reportable[] dataTables;
    private DataListener callback;
    /**
     * Each table starts at "-1". The map is passed to every store's reportTo and then to the
     * listener, which saves it only after a successful upload.
     */
    private HashMap<String, String> maxIds = new HashMap<String, String>(4);
    private byte[] payload;
    private int payloadLength = 0;

    private byte[] publicInfo;
    /**
     * Read by the size and append steps, so preparePublicInfo must run before prepareEventData to
     * set it.
     */
    private boolean publicInfoChanged = true;
    /**
     * Holds the stored hash of the last sent header, and is replaced by the new hash when the
     * header changes.
     */
    private String publicInfoHash = "";

    public UploadDataJob(Context context, DataListener callback, Reportable[] dataTables) {
        this.context = context;
        store = PreferenceOperator.getInstance(context);
        publicInfoHash = store.getPublicInfoMd5();
        SdkConfig config = SdkConfig.getInstance(context);
        limits = config.getRemoteConfig();
        this.dataTables = dataTables;
        this.callback = callback;
        initMaxIds();
    }

    private void initMaxIds() {
        maxIds.put("activity", "-1");
        maxIds.put("session", "-1");
        maxIds.put("app_event", "-1");
        maxIds.put("error_report", "-1");
    }

    private boolean isFirstUpload(Context context) {
        // A stored upload time of zero or less means no upload has ever succeeded.
        if (store.getPreviousUploadTime() > 0) {
            return false;
        }
        return true;
    }

    private int appendEventData(Writable eventPackage, int position) {
        Logger.debug("UploadDataMaker", Logger.methodPrefix("appendEventDataPackages") + "--- total package size ( N ) =  " + eventPackage.getSubPackageCount());
        byte[] eventData = eventPackage.toBytes();
        int dataLength = eventData.length;
        // payload must already have been sized by totalLength, or the copy throws.
        System.arraycopy(eventData, 0, payload, position, dataLength);
        // cal new position value after append event data package
        position = position + dataLength;
        return position;
    }

    private int appendPublicInfo(int position) {
        int publicInfoLength = publicInfo.length;
        System.arraycopy(publicInfo, 0, payload, position, publicInfoLength);
        // cal new position value after append public info
        position = position + publicInfoLength;
        return position;
    }

    private int totalLength() {
        // Serializes the batch again each time it is called, so the batch must not change between
        // the length check and appendEventData.
        return publicInfoLength() + eventPackage.toBytes().length;
    }

    private int publicInfoLength() {
        return publicInfoChanged ? publicInfo.length : 0;
    }

    private boolean hasPublicInfoChanged(byte[] newInfo) {
        // On the first upload the header is always sent and the hash is not recomputed, so the
        // listener receives the value read from preferences.
        if (isFirstUpload(context)) {
            return true;
        }

        String newHash = Md5Utils.md5(newInfo);
        // Equal hashes mean the server already has this header, so it is left out and the URL
        // carries d=0.
        if (newHash.equals(publicInfoHash)) {
            return false;
        } else {
            publicInfoHash = newHash;
            return true;
        }
    }

    private int minSizeCanUpload() {
        int minSize = 0;
        // A connection that is neither WiFi nor GPRS gives a minimum of 0.
        if (DeviceInfo.isWifi(context)) {
            minSize = limits.getWifiMin();
        } else if (DeviceInfo.isGprs(context)) {
            minSize = limits.getGprsMin();
        }
        return minSize;
    }

    private int maxSizeCanUpload() {
        int maxSize = 0;
        if (DeviceInfo.isWifi(context)) {
            maxSize = limits.getWifiMax();
        } else if (DeviceInfo.isGprs(context)) {
            // On GPRS the budget is the daily cap minus bytes already counted today. For example,
            // a cap of 100000 with 70000 used gives 30000. Any other network gives 0, and a budget
            // of zero or less skips the stores entirely.
            int occupiedSpace = store.getUploadedBytesToday();
            maxSize = limits.getGprsMax() - occupiedSpace;
        }
        return maxSize;
    }

    private void appendAllTables(Writable eventPackage, int maxSize) {
        Logger.debug("UploadDataMaker", Logger.methodPrefix("getDataFromAllTables") + "maxSizeCanUpload = " + maxSize);
        if (maxSize <= 0) {
            return;
        }
        int left = maxSize;
        for (Reportable table : dataTables) {
            // Stores fill in array order, each given what is left and returning the bytes it used,
            // so earlier stores take precedence.
            int consumed = table.reportTo(eventPackage, left, maxIds);
            left = left - consumed;
        }
    }

    private void prepareEventData() throws WriteException, IOException {
        int totalSize = maxSizeCanUpload();
        // The header's share comes off the budget first. For example, a WiFi max of 50000 with a
        // changed 400-byte header leaves 49600; the batch's own header length is then taken off
        // before the stores fill it.
        int maxSize = totalSize - publicInfoLength();
        Logger.debug("UploadDataMaker", Logger.methodPrefix("prepareEventData") + " maxSizeCanUpload = " + maxSize);
        eventPackage = RecordBatch.create(context, maxSize, publicInfoChanged);
        int left = maxSize - eventPackage.getHeaderLength();
        appendAllTables(eventPackage, left);
    }

    private boolean isSuitableData() {
        boolean isSuitable = true;
        if (eventPackage.getSubPackageCount() == 0) {
            Logger.debug("UploadDataMaker", Logger.methodPrefix("isSuitableData") + " event count is 0");
            return false;
        }

        boolean firstUpload = isFirstUpload(context);
        int totalLength = totalLength();
        int minSize = minSizeCanUpload();
        // On the first upload the minimum is not applied, so the first data goes out however small
        // it is.
        if (totalLength < minSize && !firstUpload) {
            Logger.debug("UploadDataMaker", Logger.methodPrefix("isSuitableData") + " totalLength = " + totalLength + " minSizeCanUpload = " + minSize);
            isSuitable = false;
        }
        return isSuitable;
    }

    private void appendAllData(Writable eventPackage) {
        int totalLength = totalLength();
        // Keeps the uncompressed size; UploadCallback counts this value, not the encoded size,
        // against the GPRS total.
        payloadLength = totalLength;
        payload = new byte[totalLength];
        int position = 0;
        Logger.debug("UploadDataMaker", Logger.methodPrefix("appendAllData") + "totalLength = " + totalLength);
        position = appendPublicIfEnabled(position);
        position = appendEventData(eventPackage, position);

        // Compression runs before encoding; the order of these two steps must be kept.
        payload = CompressUtils.compress(payload);
        payload = EncodeUtils.encode(payload);
    }

    private int appendPublicIfEnabled(int position) {
        if (publicInfoChanged) {
            position = appendPublicInfo(position);
        }
        return position;
    }

    private void notifySuccess() {
        if (callback != null) {
            // Passing null tells DataCallback that no header was included, so the URL gets d=0 and
            // no hash is saved.
            if (publicInfoChanged) {
                callback.onDataReady(payload, payloadLength, maxIds, publicInfoHash);
            } else {
                callback.onDataReady(payload, payloadLength, maxIds, null);
            }
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onEmpty();
        }
    }

    private int preparePublicInfo() {
        publicInfo = HeaderBuilder.build(context);
        if (hasPublicInfoChanged(publicInfo)) {
            publicInfoChanged = true;
            Logger.debug("UploadDataMaker", Logger.methodPrefix("preparePublicInfo") + " public info changed " + new HeaderInfo(context));
            return publicInfo.length;
        } else {
            publicInfoChanged = false;
            return 0;
        }
    }

    private void refreshCredentials() {
        if (CommonUtils.isCredentialStale(CommonUtils.today())) {
            CommonUtils.saveCredentials(context);
        }
    }

    private void refreshSessionInfo() {
        if (CommonUtils.isSessionStale(CommonUtils.today())) {
            CommonUtils.saveSessionInfo(context);
        }
    }

    @Override
    protected void doWork() {
        boolean success = true;
        try {
            refreshSessionInfo();

            refreshCredentials();

            preparePublicInfo();

            prepareEventData();

            success = isSuitableData();

            if (success) {
                appendAllData(eventPackage);
                notifySuccess();
                return;
            }
        } catch (Exception e) {
            // Any failure in refreshing, building or compressing ends in onEmpty, the same as an
            // unsuitable batch.
            e.printStackTrace();
        }
        notifyFailure();
    }

    @Override
    protected void cleanup() {
        context = null;
        limits = null;
        payload = null;
        callback = null;
        store = null;
    }
}
