/*
 * Result holder that reads as success until GnResultCode.addResult overwrites both fields.
 */
package com.obtatec.gsp.data;

import com.obtatec.gsp.result.GnResultCode;

/**
 * 请求的结果码和描述，默认成功
 */
public class GnBaseAd {
    public int resultCode = GnResultCode.COM_PLATFORM_SUCCESS;
    public String resultDesc;
}
