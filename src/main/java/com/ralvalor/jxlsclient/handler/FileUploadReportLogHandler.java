/*
 * Sends a file-upload report to RabbitMQ in four steps: cast, checkParam, initParam, then publish
 * the JSON under the bean's routing key. Exceptions are only logged, never passed on.
 */
package com.ralvalor.jxlsclient.handler;

import com.ralvalor.jxlsclient.bean.common.AbstractReportLogBean;
import com.ralvalor.jxlsclient.bean.fileupload.FileUploadReportBean;
import com.ralvalor.jxlsclient.exception.JxlsClientException;
import com.ralvalor.jxlsclient.util.JsonUtil;
import com.ralvalor.jxlsclient.util.SendMsgToRabbitMqUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传文件日志上报处理
 */
public class FileUploadReportLogHandler extends AbstractReportLogHandler {
    private static final Logger logger = LoggerFactory.getLogger(FileUploadReportLogHandler.class);

    @Override
    public void handler(AbstractReportLogBean abstractReportLogBean) throws JxlsClientException {
        try {
            // A bean of another type fails this cast with ClassCastException, which the catch
            // below logs like any send failure.
            FileUploadReportBean fileUploadReportBean = (FileUploadReportBean) abstractReportLogBean;
            logger.debug("上传文件日志上报>>>FileUploadReportBean: 【{}】", JsonUtil.toJson(fileUploadReportBean));

            fileUploadReportBean.checkParam();
            fileUploadReportBean.initParam();

            SendMsgToRabbitMqUtil.sendMessage(fileUploadReportBean.getRoutingKey(), JsonUtil.toJson(fileUploadReportBean));

            logger.debug("上传文件日志上报<<<");
        } catch (Exception e) {
            logger.error("上传文件日志上报失败: ", e);
        }
    }
}
