/*
 * Reads the user-improvement setting by calling, through reflection, a static
 * getInt(ContentResolver, String, int) with key "user_experience". A result of 1 means enabled and
 * 0 means disabled. Any other value, or any reflection failure, ends in a RuntimeException.
 * isAvailable runs the same query once and treats that exception as "not available", which is how
 * ImprovementStateProvider decides whether to use this checker.
 */
package com.zaltavia.statistics.core;

import android.content.ContentResolver;
import android.content.Context;

import com.zaltavia.statistics.util.Logger;

import java.lang.reflect.Method;

/**
 * check user improvement state from the AmigoSettings provider
 */
public class AmigoSettingsChecker extends ImprovementStateChecker {

    private static final String TAG = AmigoSettingsChecker.class
            .getSimpleName();

    public AmigoSettingsChecker(Context context) {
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


    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected boolean queryImprovementState() {
        try {
            // -1 is passed as the default, so a missing setting matches neither case and reaches
            // the exception at the end.
            int value = -1;
            Class clas = Class.forName("amigo.provider.AmigoSettings");
            Method m = clas.getMethod("getInt", new Class[]{
                    ContentResolver.class, String.class, int.class});
            value = (Integer) m.invoke(clas, new Object[]{
                    context.getContentResolver(),
                    "user_experience",
                    value});
            switch (value) {
                case 0:
                    return false;
                case 1:
                    return true;
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getImprovementStateFromSetting() " + e.toString());
        }
        throw new RuntimeException("can not get state from setting");
    }

}
