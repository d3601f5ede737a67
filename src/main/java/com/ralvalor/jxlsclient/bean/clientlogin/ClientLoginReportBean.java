/*
 * Login or logout log record. It adds a login type to the shared report fields, requires user ID,
 * IP and login type to be non-empty, and routes to the login module.
 */
package com.ralvalor.jxlsclient.bean.clientlogin;

import com.ralvalor.jxlsclient.bean.common.AbstractReportLogBean;
import com.ralvalor.jxlsclient.enums.BizModuleEnum;
import com.ralvalor.jxlsclient.exception.JxlsClientException;

/**
 * 客户端登陆登出日志上报Bean
 */
public class ClientLoginReportBean extends AbstractReportLogBean {

    /**
     * 登陆类型：login登陆，logout登出
     */
    private String loginType;

    @Override
    public void checkParam() throws JxlsClientException {
        // Fields are checked in this order, and the first empty one is named in the exception; any
        // non-empty loginType passes.
        checkNotEmpty(getUserId(), "userId");
        checkNotEmpty(getIp(), "ip");
        checkNotEmpty(loginType, "loginType");
    }

    @Override
    protected BizModuleEnum getBizModuleEnum() {
        return BizModuleEnum.login;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
