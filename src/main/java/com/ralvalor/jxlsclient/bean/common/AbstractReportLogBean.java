/*
 * Holds the fields every report log shares and the steps each concrete report runs. A subclass
 * supplies checkParam for its required fields and getBizModuleEnum for its module. initParam then
 * stamps the system name from Consts, the current time and the module code as the routing key.
 * Because initParam overwrites those three fields, values set through their setters before it runs
 * are lost.
 */
package com.ralvalor.jxlsclient.bean.common;

import com.ralvalor.jxlsclient.enums.BizModuleEnum;
import com.ralvalor.jxlsclient.exception.JxlsClientException;
import com.ralvalor.jxlsclient.util.CommonUtil;

import java.util.Date;

/**
 * 日志上报Bean的公共字段
 */
public abstract class AbstractReportLogBean extends ReportBaseRequestBean {

    /**
     * 系统名称
     */
    private String systemName;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 客户端ip
     */
    private String ip;

    /**
     * 上报时间
     */
    private Date reportTime;

    /**
     * 路由key
     */
    private String routingKey;

    /**
     * 功能描述：校验必填参数
     */
    public abstract void checkParam() throws JxlsClientException;

    /**
     * 功能描述：上报日志所属业务模块，其code即routingKey
     */
    protected abstract BizModuleEnum getBizModuleEnum();

    /**
     * 功能描述：初始化系统名称、上报时间和routingKey
     */
    public void initParam() {
        // Read from Consts at call time, so Consts.systemName must be set first or this stays
        // null.
        this.systemName = Consts.systemName;
        this.reportTime = new Date();
        this.routingKey = getBizModuleEnum().getCode();
    }

    /**
     * 功能描述：参数为空时抛出异常
     *
     * @param value 参数值
     * @param name  参数名称
     */
    protected void checkNotEmpty(String value, String name) throws JxlsClientException {
        // Both null and the empty string fail; a blank string such as " " passes.
        if (CommonUtil.isEmpty(value)) {
            throw new JxlsClientException(name + "不能为空");
        }
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public String getRoutingKey() {
        return routingKey;
    }

    public void setRoutingKey(String routingKey) {
        this.routingKey = routingKey;
    }
}
