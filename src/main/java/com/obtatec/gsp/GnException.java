/*
 * Checked exception that carries only a message; serialVersionUID is fixed because Exception is
 * Serializable.
 */
package com.obtatec.gsp;

/**
 * SDK的业务异常，getMessage()原样返回构造时的信息（如创建订单时服务器返回的json）。
 */
public class GnException extends Exception {
    private static final long serialVersionUID = 1L;

    public GnException(String message) {
        super(message);
    }
}
