/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.ralvalor.jxlsclient.bean.common;

public class ReportBaseResponseBean {
}
