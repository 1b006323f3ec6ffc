/*
 * Operation log entry whose package name is taken from the given context at construction, so the
 * context must not be null; toString lists every field for log output.
 */
package com.obtatec.gsp.data;

import android.content.Context;

import com.obtatec.gsp.result.GnOperatorType;

/**
 * 一条运营日志
 */
public class GnLogInfo {
    public String packageName;
    public GnOperatorType type;
    public String id;
    public String info;
    public boolean isError;

    public GnLogInfo(Context context, GnOperatorType type, String id, String info, boolean isError) {
        this.packageName = context.getPackageName();
        this.type = type;
        this.id = id;
        this.info = info;
        this.isError = isError;
    }

    @Override
    public String toString() {
        return "GnLogInfo [packageName=" + packageName + ", type=" + type + ", id=" + id + ", info=" + info
                + ", isError=" + isError + "]";
    }
}
