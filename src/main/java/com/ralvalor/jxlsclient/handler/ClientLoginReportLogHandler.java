/*
 * Publishes a client-login report to RabbitMQ by casting the generic bean to its login type,
 * validating it, initialising it, and sending its JSON under the bean's own routing key. Every
 * exception, including a failed cast, is logged and swallowed, so callers get no failure despite
 * the declared JxlsClientException.
 */
package com.ralvalor.jxlsclient.handler;

import com.ralvalor.jxlsclient.bean.clientlogin.ClientLoginReportBean;
import com.ralvalor.jxlsclient.bean.common.AbstractReportLogBean;
import com.ralvalor.jxlsclient.exception.JxlsClientException;
import com.ralvalor.jxlsclient.util.JsonUtil;
import com.ralvalor.jxlsclient.util.SendMsgToRabbitMqUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientLogin日志上报处理
 */
public class ClientLoginReportLogHandler extends AbstractReportLogHandler {
    private static final Logger logger = LoggerFactory.getLogger(ClientLoginReportLogHandler.class);

    @Override
    public void handler(AbstractReportLogBean abstractReportLogBean) throws JxlsClientException {
        try {
            ClientLoginReportBean clientLoginReportBean = (ClientLoginReportBean) abstractReportLogBean;
            logger.debug("simp上报RabbitMq登陆日志>>>ClientLoginReportBean: 【{}】", JsonUtil.toJson(clientLoginReportBean));

            // Validation runs before initialisation, so a bean that fails checkParam is never
            // initialised or sent.
            clientLoginReportBean.checkParam();
            clientLoginReportBean.initParam();

            SendMsgToRabbitMqUtil.sendMessage(clientLoginReportBean.getRoutingKey(), JsonUtil.toJson(clientLoginReportBean));
            logger.debug("simp上报RabbitMq登陆日志<<<");
        } catch (Exception e) {
            logger.error("simp上报登陆登出日志失败: ", e);
        }
    }
}
