package com.ralvalor.jxlsclient.enums;

public enum BizModuleEnum {
    /**
     * The code is the routing key, the RabbitMq queue name and the suffix of the Redis list.
     */
    login("login"), filedown("filedown"), fileupload("fileupload")

    ;

    private String code;

    private BizModuleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
