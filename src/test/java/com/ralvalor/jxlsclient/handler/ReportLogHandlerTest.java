/*
 * Checks that each report handler publishes a valid bean to its module's queue as JSON with the
 * shared fields filled in, and sends nothing for a bean that lacks a required field. The three
 * tests cover a missing login type, an empty IP and a null user ID. Queues are recreated before
 * the tests and removed after them, so messages from earlier runs cannot distort the counts.
 */
package com.ralvalor.jxlsclient.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.GetResponse;
import com.ralvalor.jxlsclient.TestServers;
import com.ralvalor.jxlsclient.bean.clientlogin.ClientLoginReportBean;
import com.ralvalor.jxlsclient.bean.common.AbstractReportLogBean;
import com.ralvalor.jxlsclient.bean.common.Consts;
import com.ralvalor.jxlsclient.bean.filedown.FileDownLoadReportBean;
import com.ralvalor.jxlsclient.bean.fileupload.FileUploadReportBean;
import com.ralvalor.jxlsclient.enums.BizModuleEnum;
import com.ralvalor.jxlsclient.util.RabbitMqInit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 三种日志上报Handler：合法Bean进入对应队列，缺少必填字段的Bean不发送
 */
public class ReportLogHandlerTest {

    @BeforeAll
    static void declareQueues() throws Exception {
        TestServers.configure();
        for (BizModuleEnum bizModuleEnum : BizModuleEnum.values()) {
            // Removing and then declaring each queue gives it a fresh, empty start.
            RabbitMqInit.getInstance().removeQueue(bizModuleEnum.getCode());
            RabbitMqInit.getInstance().declareQueue(bizModuleEnum.getCode());
        }
    }

    @AfterAll
    static void removeQueues() throws Exception {
        for (BizModuleEnum bizModuleEnum : BizModuleEnum.values()) {
            RabbitMqInit.getInstance().removeQueue(bizModuleEnum.getCode());
        }
    }

    /**
     * 功能描述：先上报缺字段的Bean，再上报合法Bean，队列里只应有合法Bean的一条消息
     */
    private JsonObject report(AbstractReportLogHandler handler, AbstractReportLogBean invalid, AbstractReportLogBean valid,
            String queueName) throws Exception {
        // The invalid bean is reported first, so a wrongly sent message would sit ahead of the
        // valid one in the queue.
        handler.handler(invalid);
        handler.handler(valid);
        GetResponse response = TestServers.poll(queueName);
        // The message count is what remains after this message was taken. A count of 0 therefore
        // proves exactly one message was queued, and it is the one checked next.
        assertEquals(0, response.getMessageCount());
        JsonObject json = JsonParser.parseString(TestServers.body(response)).getAsJsonObject();
        // The test never sets systemName, routingKey or reportTime, so these checks show the
        // handler stamped them, with routingKey equal to the queue name.
        assertEquals(Consts.systemName, json.get("systemName").getAsString());
        assertEquals(queueName, json.get("routingKey").getAsString());
        assertFalse(json.get("reportTime").getAsString().isEmpty());
        assertEquals("u1", json.get("userId").getAsString());
        assertEquals("10.0.0.1", json.get("ip").getAsString());
        return json;
    }

    /**
     * Returns the same bean typed as its subclass, so callers can go on setting subclass fields.
     */
    private static <T extends AbstractReportLogBean> T fill(T bean, String userId, String ip) {
        bean.setUserId(userId);
        bean.setIp(ip);
        return bean;
    }

    @Test
    void clientLoginReportGoesToLoginQueue() throws Exception {
        ClientLoginReportBean valid = fill(new ClientLoginReportBean(), "u1", "10.0.0.1");
        valid.setLoginType("logout");
        // Invalid because loginType is never set.
        ClientLoginReportBean invalid = fill(new ClientLoginReportBean(), "u1", "10.0.0.1");
        JsonObject json = report(new ClientLoginReportLogHandler(), invalid, valid, "login");
        assertEquals("logout", json.get("loginType").getAsString());
    }

    @Test
    void fileDownLoadReportGoesToFiledownQueue() throws Exception {
        FileDownLoadReportBean valid = fill(new FileDownLoadReportBean(), "u1", "10.0.0.1");
        valid.setFileName("a.xlsx");
        // An empty IP fails the check just as null would.
        FileDownLoadReportBean invalid = fill(new FileDownLoadReportBean(), "u1", "");
        invalid.setFileName("a.xlsx");
        JsonObject json = report(new FileDownLoadReportLogHandler(), invalid, valid, "filedown");
        assertEquals("a.xlsx", json.get("fileName").getAsString());
    }

    @Test
    void fileUploadReportGoesToFileuploadQueue() throws Exception {
        FileUploadReportBean valid = fill(new FileUploadReportBean(), "u1", "10.0.0.1");
        valid.setFileName("b.xlsx");
        // A null user ID covers the null case of the same check.
        FileUploadReportBean invalid = fill(new FileUploadReportBean(), null, "10.0.0.1");
        invalid.setFileName("b.xlsx");
        JsonObject json = report(new FileUploadReportLogHandler(), invalid, valid, "fileupload");
        assertEquals("b.xlsx", json.get("fileName").getAsString());
    }
}
