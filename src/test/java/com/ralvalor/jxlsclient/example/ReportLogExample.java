/*
 * Shows the set-up an application performs before reporting. It configures the system name, the
 * Redis switch and the Redis connection, connects to RabbitMq, declares one queue per module and
 * starts the Redis cache consumer. It then reports one login, one download and one upload record.
 * Because the switch is on, reports made while RabbitMq is unreachable go to Redis instead of
 * failing.
 */
package com.ralvalor.jxlsclient.example;

import com.ralvalor.jxlsclient.bean.clientlogin.ClientLoginReportBean;
import com.ralvalor.jxlsclient.bean.common.Consts;
import com.ralvalor.jxlsclient.bean.filedown.FileDownLoadReportBean;
import com.ralvalor.jxlsclient.bean.fileupload.FileUploadReportBean;
import com.ralvalor.jxlsclient.enums.BizModuleEnum;
import com.ralvalor.jxlsclient.enums.SystemNameEnum;
import com.ralvalor.jxlsclient.handler.ClientLoginReportLogHandler;
import com.ralvalor.jxlsclient.handler.FileDownLoadReportLogHandler;
import com.ralvalor.jxlsclient.handler.FileUploadReportLogHandler;
import com.ralvalor.jxlsclient.handler.ReportLogRedisCacheHandler;
import com.ralvalor.jxlsclient.util.JedisPoolConfigConst;
import com.ralvalor.jxlsclient.util.RabbitMqInit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例：接入方初始化客户端并上报登陆、下载、上传日志各一条
 * <br> 参数：[RabbitMq host] [RabbitMq port]，默认127.0.0.1 5672
 */
public class ReportLogExample {
    private static final Logger logger = LoggerFactory.getLogger(ReportLogExample.class);

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        // A non-numeric second argument makes parseInt throw NumberFormatException.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5672;

        Consts.systemName = SystemNameEnum.web.getName();
        // With this on, reports made while RabbitMq is disconnected are cached in Redis rather
        // than rejected.
        Consts.switchRedis = true;
        // Redis stays on the local host whatever RabbitMq host is passed.
        JedisPoolConfigConst.host = "127.0.0.1";
        JedisPoolConfigConst.port = 6379;
        JedisPoolConfigConst.password = "";

        RabbitMqInit rabbitMqInit = RabbitMqInit.getInstance();
        rabbitMqInit.init(host, port, "guest", "guest");
        // Queues are declared only when connected. The default exchange routes by queue name, so
        // each module code needs its queue before messages can reach it.
        if (Consts.rabbitMqConnnectionSuccess) {
            for (BizModuleEnum bizModuleEnum : BizModuleEnum.values()) {
                rabbitMqInit.declareQueue(bizModuleEnum.getCode());
            }
        }
        // Started before any report, so messages cached in Redis can later be forwarded to
        // RabbitMq, as the cache handler test expects.
        ReportLogRedisCacheHandler.start();

        ClientLoginReportBean clientLoginReportBean = new ClientLoginReportBean();
        clientLoginReportBean.setUserId("10001");
        clientLoginReportBean.setIp("192.168.1.10");
        clientLoginReportBean.setLoginType("login");
        new ClientLoginReportLogHandler().handler(clientLoginReportBean);

        FileDownLoadReportBean fileDownLoadReportBean = new FileDownLoadReportBean();
        fileDownLoadReportBean.setUserId("10001");
        fileDownLoadReportBean.setIp("192.168.1.10");
        fileDownLoadReportBean.setFileName("report-2026.xlsx");
        new FileDownLoadReportLogHandler().handler(fileDownLoadReportBean);

        FileUploadReportBean fileUploadReportBean = new FileUploadReportBean();
        fileUploadReportBean.setUserId("10001");
        fileUploadReportBean.setIp("192.168.1.10");
        fileUploadReportBean.setFileName("template.xlsx");
        new FileUploadReportLogHandler().handler(fileUploadReportBean);

        logger.info("上报完成, RabbitMq连接状态: {}", Consts.rabbitMqConnnectionSuccess);
        if (Consts.rabbitMqConnnectionSuccess) {
            // The connection is closed only when one was made; closing it also closes its
            // channels.
            rabbitMqInit.getChannel().getConnection().close();
        }
    }
}
