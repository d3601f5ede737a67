/*
 * Download log record. It adds a file name to the shared report fields, requires user ID, IP and
 * file name to be non-empty, and routes to the filedown module.
 */
package com.ralvalor.jxlsclient.bean.filedown;

import com.ralvalor.jxlsclient.bean.common.AbstractReportLogBean;
import com.ralvalor.jxlsclient.enums.BizModuleEnum;
import com.ralvalor.jxlsclient.exception.JxlsClientException;

/**
 * 下载文件日志上报Bean
 */
public class FileDownLoadReportBean extends AbstractReportLogBean {

    /**
     * 文件名称
     */
    private String fileName;

    @Override
    public void checkParam() throws JxlsClientException {
        checkNotEmpty(getUserId(), "userId");
        checkNotEmpty(getIp(), "ip");
        // The first empty field in this order is the one named in the exception.
        checkNotEmpty(fileName, "fileName");
    }

    @Override
    protected BizModuleEnum getBizModuleEnum() {
        return BizModuleEnum.filedown;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
