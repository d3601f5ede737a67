/*
 * Sends a file-download report to RabbitMQ: the bean is cast, checked, initialised, serialised and
 * published under its own routing key. Any exception along this path is logged and swallowed
 * rather than rethrown to the caller.
 */
package com.ralvalor.jxlsclient.handler;

import com.ralvalor.jxlsclient.bean.common.AbstractReportLogBean;
import com.ralvalor.jxlsclient.bean.filedown.FileDownLoadReportBean;
import com.ralvalor.jxlsclient.exception.JxlsClientException;
import com.ralvalor.jxlsclient.util.JsonUtil;
import com.ralvalor.jxlsclient.util.SendMsgToRabbitMqUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 下载文件日志上报处理
 */
public class FileDownLoadReportLogHandler extends AbstractReportLogHandler {
    private static final Logger logger = LoggerFactory.getLogger(FileDownLoadReportLogHandler.class);

    @Override
    public void handler(AbstractReportLogBean abstractReportLogBean) throws JxlsClientException {
        try {
            FileDownLoadReportBean fileDownLoadReportBean = (FileDownLoadReportBean) abstractReportLogBean;
            logger.debug("下载文件日志上报>>>FileDownReportBean: 【{}】", JsonUtil.toJson(fileDownLoadReportBean));

            fileDownLoadReportBean.checkParam();
            fileDownLoadReportBean.initParam();

            // The bean is serialised again after initParam, so the sent JSON includes whatever
            // initParam set, unlike the debug line above.
            SendMsgToRabbitMqUtil.sendMessage(fileDownLoadReportBean.getRoutingKey(), JsonUtil.toJson(fileDownLoadReportBean));

            logger.debug("下载文件日志上报<<<");
        } catch (Exception e) {
            logger.error("下载文件日志上报失败: ", e);
        }
    }
}
