/*
 * Enumerates system identifiers; getName returns a string identical to each constant's name.
 */
package com.ralvalor.jxlsclient.enums;

public enum SystemNameEnum {
    simp("simp"), sns("sns"), jxms("jxms"), jxsp("jxsp"), android("android"), pc("pc"), web("web")

    ;

    private String name;

    private SystemNameEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
