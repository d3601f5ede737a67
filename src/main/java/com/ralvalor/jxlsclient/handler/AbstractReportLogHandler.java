/*
 * Declares the single abstract entry point each log-report handler implements to process one
 * report bean.
 */
package com.ralvalor.jxlsclient.handler;

import com.ralvalor.jxlsclient.bean.common.AbstractReportLogBean;
import com.ralvalor.jxlsclient.exception.JxlsClientException;

public abstract class AbstractReportLogHandler {
    public abstract void handler(AbstractReportLogBean abstractReportLogBean) throws JxlsClientException;
}
