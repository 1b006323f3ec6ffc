/*
 * Mutable holder that lets a task store a code and value for later delivery.
 */
package com.obtatec.gsp.data;

/**
 * 异步任务交给回调的结果码和结果
 */
public class GnCallbackResult<T> {
    public int resultCode;
    public T resultValue;

    public void addCallbackResult(int resultCode, T resultValue) {
        this.resultCode = resultCode;
        this.resultValue = resultValue;
    }
}
