/*
 * Reads the user-improvement state from the "state" column of the first row of a content-provider
 * query. "Y" counts as enabled and any other value as disabled. A failed query throws
 * RuntimeException, so isAvailable, which runs the same query, reports the provider missing.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.Logger;

/**
 * check user improvement state from customer service provider
 */
public class ProviderImprovementChecker extends ImprovementStateChecker {

    private static final String TAG = ProviderImprovementChecker.class
            .getSimpleName();

    public ProviderImprovementChecker(Context context) {
        super(context);
    }

    public boolean isAvailable() {
        try {
            queryImprovementState();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    protected boolean queryImprovementState() {
        Cursor c = null;
        try {
            // If this returns null, moveToFirst throws a NullPointerException, and the catch turns
            // that into the exception below.
            c = CursorUtils.queryUri(
                    "content://com.obtatec.gncustomerservice/improvement", context);
            c.moveToFirst();
            String state = CursorUtils.getStringColumn(c, "state");
            Logger.warn(TAG, Logger.methodPrefix("getImprovementStateFromCustomerServiceProvider") + " state = " + state);
            if ("Y".equals(state)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getImprovementStateFromCustomerServiceProvider() " + e.toString());
        } finally {
            // Runs even when the try block returns a result, so the cursor is closed on every
            // path.
            CursorUtils.closeCursor(c);
        }
        throw new RuntimeException("can not get state from customer provider");
    }

}
