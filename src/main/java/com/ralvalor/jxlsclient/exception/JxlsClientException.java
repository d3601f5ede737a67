/*
 * Checked exception carrying only a message, thrown when a report field is empty or a message can
 * be neither sent nor cached.
 */
package com.ralvalor.jxlsclient.exception;

/**
 * 类名：JxlsClientException
 * 描述：日志上报客户端异常
 */
public class JxlsClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public JxlsClientException(String message) {
        super(message);
    }
}
